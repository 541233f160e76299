/*
 * Tests the watching screen as a viewer uses it. assiste sells a card, activates it on the prepaid
 * screen, and builds VideoViewActivity from the intent that screen started. Keys, swipes, touches
 * and number keys change the channel, which is read from the activity's VideoURL.
 * ServidorProvedor.ultimaTransmissao tells which stream was last fetched. The player classes used
 * here only open the stream over HTTP and report a failure on the main thread, so an unreachable
 * channel surfaces as onPlayerError. Each test sells its own card number.
 */
package com.fenbetec.clicktvlatino;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import provedor.ServidorProvedor;

/** Watching TV, behind the activation check: a card sold by the test is activated on the prepaid screen first. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        ServidorProvedor.inicia();
    }

    /**
     * The 4 s wait lets the activation, its list request and the start of the video screen finish,
     * so the intent is there to build from.
     */
    static VideoViewActivity assiste(String cartao) throws Exception {
        ServidorProvedor.vendeCartao(cartao, 30);
        TelaInicialActivity ativacao = Apoio.abreTelaInicial().get();
        Apoio.ativaCartao(ativacao, cartao);
        Apoio.espera(4000);
        return Robolectric.buildActivity(VideoViewActivity.class, shadowOf(ativacao).getNextStartedActivity()).setup().get();
    }

    static void tecla(VideoViewActivity tela, int codigo) {
        tela.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
    }

    /**
     * All events of a gesture share one down time and y 300, so the activity sees one gesture in
     * which only x moves.
     */
    static void toque(VideoViewActivity tela, long inicio, int acao, float x) {
        tela.dispatchTouchEvent(MotionEvent.obtain(inicio, SystemClock.uptimeMillis(), acao, x, 300, 0));
    }

    /**
     * A swipe is down, a move half way, then up, 10 ms apart. For example, 600 to 100 moves
     * through 350.
     */
    static void desliza(VideoViewActivity tela, float de, float ate) {
        long inicio = SystemClock.uptimeMillis();
        toque(tela, inicio, MotionEvent.ACTION_DOWN, de);
        SystemClock.sleep(10);
        toque(tela, inicio, MotionEvent.ACTION_MOVE, (de + ate) / 2);
        SystemClock.sleep(10);
        toque(tela, inicio, MotionEvent.ACTION_UP, ate);
    }

    /**
     * The failure message is the actual URL, so a wrong channel shows what was tuned.
     */
    static void canal(VideoViewActivity tela, String numero) {
        assertTrue(tela.VideoURL, tela.VideoURL.endsWith("/" + numero + ".ts"));
    }

    @Test
    public void assisteEMudaDeCanal() throws Exception {
        VideoViewActivity tela = assiste("30001");
        Apoio.espera(1000);
        assertTrue(ServidorProvedor.ultimaTransmissao().endsWith("/live/30001/30001/4.ts"));
        assertEquals(LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), tela.getTitle());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imgtutorial).getVisibility());

        // Up and right step forward, down and left step back, wrapping between 6 and 1. Traced
        // from 4: up gives 5, right 6, right 1, left 6, down 5.
        tecla(tela, KeyEvent.KEYCODE_DPAD_UP);
        canal(tela, "5");
        tecla(tela, KeyEvent.KEYCODE_DPAD_RIGHT);
        tecla(tela, KeyEvent.KEYCODE_DPAD_RIGHT);
        canal(tela, "1");
        tecla(tela, KeyEvent.KEYCODE_DPAD_LEFT);
        canal(tela, "6");
        tecla(tela, KeyEvent.KEYCODE_DPAD_DOWN);
        canal(tela, "5");
        // A right-to-left swipe from 600 to 100 steps forward to 6. A left-to-right swipe from 100
        // to 600 steps back to 5.
        desliza(tela, 600, 100);
        canal(tela, "6");
        desliza(tela, 100, 600);
        canal(tela, "5");

        // After 6.5 s more, the tutorial image is gone and the last stream fetched is channel 5's.
        Apoio.espera(6500);
        assertEquals(View.GONE, tela.findViewById(R.id.imgtutorial).getVisibility());
        assertTrue(ServidorProvedor.ultimaTransmissao().endsWith("/5.ts"));
    }

    @Test
    public void menuDeCanaisENumeros() throws Exception {
        VideoViewActivity tela = assiste("30002");
        // The center key opens a menu titled "CLICK tv - ..." that lists all 6 channels. Picking
        // the sixth tunes it and closes the menu.
        tecla(tela, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(menu).getTitle().toString().startsWith("CLICK tv - "));
        assertEquals(6, menu.getListView().getAdapter().getCount());
        assertEquals("0006 - Musica", menu.getListView().getAdapter().getItem(5));
        shadowOf(menu).clickOnItem(5);
        canal(tela, "6");
        assertFalse(menu.isShowing());

        // A touch down held, with no up, for 1 s of looper time opens a second, new dialog. That
        // dialog is then dismissed.
        toque(tela, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != menu && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A number key only shows the digit at first. About 2.5 s later the channel is tuned and
        // the label is hidden.
        tecla(tela, KeyEvent.KEYCODE_3);
        assertEquals("3", ((TextView) tela.findViewById(R.id.labelCanal)).getText().toString());
        Apoio.espera(2500);
        canal(tela, "3");
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.labelCanal).getVisibility());

        // Two 9s build 99, shown padded as 0099. No such channel exists, so a toast says so and
        // channel 3 stays tuned.
        tecla(tela, KeyEvent.KEYCODE_9);
        tecla(tela, KeyEvent.KEYCODE_9);
        Apoio.espera(2500);
        assertEquals("O canal 0099 n\u00e3o existe!", ShadowToast.getTextOfLatestToast());
        canal(tela, "3");
    }

    @Test
    public void canalForaDoArPulaParaOProximo() throws Exception {
        VideoViewActivity tela = assiste("30003");
        // Two lefts from 4 land on 2. Within 1.5 s, the failure reported for channel 2's stream
        // moves the screen on to 3, which the server then serves.
        tecla(tela, KeyEvent.KEYCODE_DPAD_LEFT);
        tecla(tela, KeyEvent.KEYCODE_DPAD_LEFT);
        canal(tela, "2");
        Apoio.espera(1500);
        canal(tela, "3");
        assertTrue(ServidorProvedor.ultimaTransmissao().endsWith("/3.ts"));
    }
}
