package com.fenbetec.clicktvlatino;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the tests and the start share: waiting while the app's threads run, and its saved activation. */
class Apoio {

    /** Lets the app's own threads and timers run for a while, running on the main looper what they post to it. */
    static void espera(long milissegundos) throws InterruptedException {
        long fim = System.currentTimeMillis() + milissegundos;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < fim);
        shadowOf(getMainLooper()).idle();
    }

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
