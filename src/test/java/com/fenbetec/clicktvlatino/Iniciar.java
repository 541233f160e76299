/*
 * Walks the app with no input: it starts MainActivity, lets it run 5 s, and prints its title and
 * visible texts. It then builds whichever activity that screen started, from the same intent, and
 * repeats until a screen starts nothing.
 */
package com.fenbetec.clicktvlatino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import provedor.ServidorProvedor;

/** The start: `mvn -B test -Dtest=Iniciar`. Robolectric is the host: it launches MainActivity, then each activity
 *  that the app asks for, and prints each screen's visible texts. It asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    public void inicia() throws Exception {
        ServidorProvedor.inicia();
        Activity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (tela != null) {
            Apoio.espera(5000);
            System.out.println("== " + tela.getClass().getSimpleName() + " " + tela.getTitle());
            imprime(tela.getWindow().getDecorView());
            Intent proxima = shadowOf(tela).getNextStartedActivity();
            // Building from the received intent keeps its extras. Class.forName resolves whichever
            // activity class the app named.
            tela = proxima == null ? null : Robolectric.buildActivity(
                    Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
        }
    }

    /**
     * Prints depth-first. A view that is not VISIBLE hides its whole subtree, and an empty
     * TextView prints nothing.
     */
    static void imprime(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("   " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprime(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
