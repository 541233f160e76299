/*
 * Drives each activation path through real activities under Robolectric against a provider server
 * started once for the class, then reads the result back through Apoio's saved config. That config
 * is one line of a code and a plan suffix: "777|pos" leads to the postpaid screen, "T1|cre" to the
 * credit card screen, and "55555|pre" comes from the prepaid screen. Each test first sets the
 * server state it relies on (a paid code, a sold card, or how the next channel list is answered).
 * The Apoio.espera waits let the app's own threads and the main looper run before each assertion.
 */
package com.fenbetec.clicktvlatino;

import static com.fenbetec.clicktvlatino.TelasTest.proxima;
import static com.fenbetec.clicktvlatino.TelasTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import provedor.ServidorProvedor;

/** Resuming a saved activation, the postpaid, prepaid and credit card activations, and the channel grid, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AtivacaoTest {

    /**
     * Runs once before any test in the class. From then on, tests change the server only through
     * ServidorProvedor's static calls.
     */
    @BeforeClass
    public static void iniciaServidor() throws Exception {
        ServidorProvedor.inicia();
    }

    @Test
    public void retomaAAtivacaoSalva() throws Exception {
        // The next started activity is read with no wait, so a saved cre line sends MainActivity
        // to the credit card screen during setup itself.
        Apoio.salvaConfig("T1|cre");
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CartaoCreditoActivity.class.getName(), proxima(tela));

        // Code 999 is never paid in this test. After the 1 s background check, the saved line is
        // emptied instead of followed.
        Apoio.salvaConfig("999|pos");
        Robolectric.buildActivity(MainActivity.class).setup();
        Apoio.espera(1000);
        assertEquals("", Apoio.leConfig());

        // Once 777 is paid, the same start, after the same wait, goes on to the postpaid screen.
        ServidorProvedor.pagaCodigo("777", 30);
        Apoio.salvaConfig("777|pos");
        tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoio.espera(1000);
        assertEquals(TelaInicialPosActivity.class.getName(), proxima(tela));
    }

    @Test
    public void ativaOPosPago() throws Exception {
        // A fresh postpaid screen gets a code and saves it with the pos suffix. The code shown in
        // mensagemCodigoAtivacao3 is exactly the saved one.
        TelaInicialPosActivity tela = Robolectric.buildActivity(TelaInicialPosActivity.class).setup().get();
        Apoio.espera(1000);
        assertEquals("Su c\u00f3digo de activaci\u00f3n es ", texto(tela, R.id.mensagemCodigoAtivacao1));
        String codigo = texto(tela, R.id.mensagemCodigoAtivacao3);
        assertEquals(codigo + "|pos", Apoio.leConfig());

        // Opened again, the screen reuses the saved code rather than asking for a new one. While
        // that code is unpaid, it says the code is not active.
        tela = Robolectric.buildActivity(TelaInicialPosActivity.class).setup().get();
        Apoio.espera(1000);
        assertTrue(texto(tela, R.id.mensagemCodigoAtivacao2).contains("no est\u00e1 activo"));
        assertEquals(codigo, texto(tela, R.id.mensagemCodigoAtivacao3));

        // an active code whose channel list can't be had stays here; a slow list is waited for
        ServidorProvedor.pagaCodigo(codigo, 30);
        // With the next channel list answered by 503, the paid code still shows its expiry line.
        // No activity starts, even 4 s later.
        ServidorProvedor.proximaLista(0, 503);
        tela = Robolectric.buildActivity(TelaInicialPosActivity.class).setup().get();
        Apoio.espera(1000);
        assertTrue(texto(tela, R.id.mensagemCodigoAtivacao2).startsWith("Vencimiento: "));
        Apoio.espera(4000);
        assertNull(shadowOf(tela).getNextStartedActivity());
        // A list delayed 1.5 s is still waited for. esperaProxima polls for up to 10 s, sees the
        // video screen start, and finds the static ListaCanais.Lista filled.
        ServidorProvedor.proximaLista(1500, 200);
        tela = Robolectric.buildActivity(TelaInicialPosActivity.class).setup().get();
        assertEquals(VideoViewActivity.class.getName(), Apoio.esperaProxima(tela));
        assertTrue(TelaInicialPosActivity.ListaCanais.Lista.contains("0001 - Noticias"));
        // Built with no intent, VideoViewActivity still finds the saved code. Its stream URL ends
        // with the code twice and channel 4's stream.
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        assertTrue(video.VideoURL.endsWith("/live/" + codigo + "/" + codigo + "/4.ts"));
    }

    @Test
    public void ativaOCartaoPrePago() throws Exception {
        // 12345 is not a sold card. The screen shows the error and hides Ativar; about 3 s later
        // it clears the field and shows Ativar again.
        TelaInicialActivity tela = Apoio.abreTelaInicial().get();
        Apoio.ativaCartao(tela, "12345");
        assertEquals("C\u00f3digo inv\u00e1lido", texto(tela, R.id.mensagemCodigoAtivacao1));
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.btnAtivar).getVisibility());
        Apoio.espera(3000);
        assertEquals("", texto(tela, R.id.campoCodigoCartao));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btnAtivar).getVisibility());
        // An empty code gets the same error. The 3 s wait lets the screen reset before the next
        // try.
        Apoio.ativaCartao(tela, "");
        assertEquals("C\u00f3digo inv\u00e1lido", texto(tela, R.id.mensagemCodigoAtivacao1));
        Apoio.espera(3000);

        // Typed as "55 555", the card is accepted and saved as "55555|pre", so spaces are dropped
        // before the code is checked and stored.
        ServidorProvedor.vendeCartao("55555", 30);
        ServidorProvedor.proximaLista(1500, 200);
        Apoio.ativaCartao(tela, "55 555");
        assertTrue(texto(tela, R.id.mensagemCodigoAtivacao1).startsWith("Tarjeta activada"));
        assertEquals("55555|pre", Apoio.leConfig());
        assertEquals(VideoViewActivity.class.getName(), Apoio.esperaProxima(tela));
        assertTrue(TelaInicialActivity.ListaCanais.Lista.contains("0006 - Musica"));

        // the saved card is checked on the next start; without its channel list it stays here,
        // and a card that is not valid (any more) is cleared
        ServidorProvedor.proximaLista(0, 503);
        // abreTelaInicial spends 0.5 s before the screen is shown. The 4.5 s that follow cover the
        // background check of the saved card and its list request.
        tela = Apoio.abreTelaInicial().get();
        Apoio.espera(4500);
        assertNull(shadowOf(tela).getNextStartedActivity());
        // The 503 held for one list request only. The next start gets the list and moves on to the
        // video screen.
        tela = Apoio.abreTelaInicial().get();
        Apoio.espera(4500);
        assertEquals(VideoViewActivity.class.getName(), proxima(tela));
        // A saved card the server does not accept is wiped from the config, and the screen stays
        // where it is.
        Apoio.salvaConfig("12345|pre");
        tela = Apoio.abreTelaInicial().get();
        Apoio.espera(3500);
        assertEquals("", Apoio.leConfig());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void pagaComCartaoDeCredito() throws Exception {
        // The empty config is the baseline that the pending step checks is left unchanged.
        Apoio.salvaConfig("");
        CartaoCreditoActivity tela = Robolectric.buildActivity(CartaoCreditoActivity.class).setup().get();
        WebView pagina = tela.findViewById(R.id.webViewPagamento);
        assertEquals("http://203.0.113.10/portal/php/cartaocredito/pagamento.php", shadowOf(pagina).getLastLoadedUrl());
        // The test calls the page's JavaScript interface directly, just as the page's script does.
        WebAppInterface android = (WebAppInterface) shadowOf(pagina).getJavascriptInterface("Android");

        // An unpaid transaction shows Pago pendiente and saves nothing.
        String transacao = enviaPagamento();
        android.showToast(transacao);
        Apoio.espera(1000);
        assertEquals("Pago pendiente", texto(tela, R.id.mensagemCodigoAtivacao1));
        assertEquals("", Apoio.leConfig());

        // Once the transaction is paid for 30 days, the same call saves it with cre and opens the
        // video screen. That screen's title is the date 30 days from today, in dd/MM/yyyy.
        ServidorProvedor.pagaTransacao(transacao, 30);
        android.showToast(transacao);
        Apoio.espera(1000);
        assertEquals("Pago aprobado", texto(tela, R.id.mensagemCodigoAtivacao1));
        assertEquals(transacao + "|cre", Apoio.leConfig());
        assertEquals(VideoViewActivity.class.getName(), proxima(tela));
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        Apoio.espera(500);
        assertTrue(video.VideoURL.endsWith("/live/" + transacao + "/" + transacao + "/4.ts"));
        assertEquals(LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), video.getTitle());
    }

    /** What the payment page's form does: posts, and the answer's script hands the transaction code to Android.showToast. */
    static String enviaPagamento() throws Exception {
        // The regex takes everything up to the next quote inside the showToast call. assertTrue
        // fails the test if the reply has no such call.
        HttpURLConnection conexao = (HttpURLConnection) new URL("http://203.0.113.10/portal/php/cartaocredito/pagamento.php").openConnection();
        conexao.setRequestMethod("POST");
        conexao.setDoOutput(true);
        conexao.getOutputStream().write("numero=4111111111111111".getBytes());
        try (InputStream entrada = conexao.getInputStream()) {
            Matcher m = Pattern.compile("Android\\.showToast\\('([^']+)'\\)").matcher(new String(entrada.readAllBytes()));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /**
     * Builds a new GradeCanaisActivity on each call, so each count reflects the config and list at
     * that moment.
     */
    static Adapter grade() {
        return ((GridView) Robolectric.buildActivity(GradeCanaisActivity.class).setup().get().findViewById(R.id.gridview)).getAdapter();
    }

    @Test
    public void gradeMostraOsCanais() throws Exception {
        Apoio.salvaConfig("55555|pre");
        // grade() reads the adapter right after setup, with no wait, yet the 1.5 s delayed list is
        // already in it.
        ServidorProvedor.proximaLista(1500, 200);
        Adapter grade = grade();
        assertEquals(6, grade.getCount());
        assertEquals("0001 - Noticias", grade.getItem(0));
        assertEquals("0006 - Musica", grade.getItem(5));
        // opened again it lists each channel once; with no list it is empty
        assertEquals(6, grade().getCount());
        Apoio.salvaConfig("");
        assertEquals(0, grade().getCount());
    }
}
