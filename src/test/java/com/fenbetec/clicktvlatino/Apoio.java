package com.fenbetec.clicktvlatino;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests and the start share: waiting while the app's threads run, and its saved activation. */
class Apoio {

    /** Lets the app's own threads and timers run for a while, running on the main looper what they post to it. */
    static void espera(long milissegundos) throws InterruptedException {
        // At least one round runs even for a zero wait; each round runs what was posted, then
        // gives background threads 20 ms.
        long fim = System.currentTimeMillis() + milissegundos;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < fim);
        // Runs what the threads posted during the last sleep.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits up to 10 s for the screen to start its next activity, and returns the activity's class name. */
    static String esperaProxima(Activity tela) throws InterruptedException {
        Intent proxima = null;
        // 100 tries of 100 ms give the 10 s; each try takes the intent off Robolectric's queue,
        // and null comes back if none came.
        for (int i = 0; i < 100 && (proxima = shadowOf(tela).getNextStartedActivity()) == null; i++) {
            espera(100);
        }
        return proxima == null ? null : proxima.getComponent().getClassName();
    }

    /** Opens the prepaid card screen as the app does: its own thread binds the Ativar button before the first layout pass. */
    static ActivityController<TelaInicialActivity> abreTelaInicial() throws InterruptedException {
        ActivityController<TelaInicialActivity> controle = Robolectric.buildActivity(TelaInicialActivity.class).create();
        // Gives the activity's thread time to bind Ativar before start, resume and the first
        // layout.
        espera(500);
        return controle.start().resume().visible();
    }

    /** Types the card code and presses Ativar; the server's answer shows within 0.8 s. */
    static void ativaCartao(TelaInicialActivity tela, String cartao) throws InterruptedException {
        ((EditText) tela.findViewById(R.id.campoCodigoCartao)).setText(cartao);
        tela.findViewById(R.id.btnAtivar).performClick();
        espera(800);
    }

    /**
     * Overwrites the saved activation, a line such as "55555|pre"; an empty line means nothing is
     * saved.
     */
    static void salvaConfig(String linha) throws IOException {
        Context contexto = RuntimeEnvironment.getApplication();
        try (FileOutputStream saida = contexto.openFileOutput("config_clicktvlatino", Context.MODE_PRIVATE)) {
            saida.write(linha.getBytes());
        }
    }

    static String leConfig() throws IOException {
        Context contexto = RuntimeEnvironment.getApplication();
        try (FileInputStream entrada = contexto.openFileInput("config_clicktvlatino")) {
            return new String(entrada.readAllBytes());
        }
    }
}
