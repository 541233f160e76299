/*
 * Checks screens that work without the server, through Robolectric's record of started activities.
 * proxima and texto are also statically imported by AtivacaoTest.
 */
package com.fenbetec.clicktvlatino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that need no server: plan choice, payment choice, tutorial and demo user. */
@RunWith(RobolectricTestRunner.class)
public class TelasTest {

    /**
     * Takes the oldest recorded started intent off Robolectric's record. With none recorded, the
     * dereference throws a NullPointerException and the test fails.
     */
    static String proxima(Activity tela) {
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void escolheOPlanoPorToqueOuControleRemoto() {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("\uf073", texto(tela, R.id.textView3));
        assertEquals("\uf09d", texto(tela, R.id.textView4));
        assertEquals("Pospago", texto(tela, R.id.textView5));
        assertEquals("Prepago", texto(tela, R.id.textView6));
        // Pospago is selected before any input.
        assertTrue(tela.findViewById(R.id.textView5).isSelected());

        // A single ACTION_DOWN on either icon is enough to start that plan's screen. The prepaid
        // touch also moves the selection from Pospago to Prepago.
        tela.findViewById(R.id.textView3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(TelaInicialPosActivity.class.getName(), proxima(tela));
        tela.findViewById(R.id.textView4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(TelaInicialActivity.class.getName(), proxima(tela));
        assertTrue(tela.findViewById(R.id.textView6).isSelected());
        assertFalse(tela.findViewById(R.id.textView5).isSelected());

        // With the prepaid icon focused, the remote's center key starts the prepaid screen and
        // finishes MainActivity.
        tela.findViewById(R.id.textView4).requestFocus();
        tela.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(TelaInicialActivity.class.getName(), proxima(tela));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void escolheAFormaDePagamento() {
        FormaPagamentoActivity tela = Robolectric.buildActivity(FormaPagamentoActivity.class).setup().get();
        // Each start is checked before the next click, since proxima takes the oldest recorded
        // intent.
        tela.findViewById(R.id.btnCartaoPrePago).performClick();
        assertEquals(TelaInicialActivity.class.getName(), proxima(tela));
        tela.findViewById(R.id.btnCartaoCredito).performClick();
        assertEquals(CartaoCreditoActivity.class.getName(), proxima(tela));
    }

    @Test
    public void tutorialFechaDepoisDeCincoSegundos() throws Exception {
        // Checking at 3.5 s and again at 6 s brackets the five-second close.
        TutorialActivity tela = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Apoio.espera(3500);
        assertFalse(tela.isFinishing());
        Apoio.espera(2500);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void usuarioDemoVoltaPeloBotao() {
        UsuarioDemoActivity tela = Robolectric.buildActivity(UsuarioDemoActivity.class).setup().get();
        tela.findViewById(R.id.button3).performClick();
        assertTrue(tela.isFinishing());
    }
}
