/*
 * Shows a payment web page and turns a credit-card transaction that the server accepts into an
 * activation, which loads the channel list and opens VideoViewActivity. On start, a background
 * thread reads the saved activation line from a private file. If the line contains "|cre", the
 * thread asks the server whether the code is still valid, then either activates or clears the
 * file. CodigoTransacao.CallAtualizaStatus uses the static CodigoTransacao.Tela, which onCreate
 * sets. Each server reply is "status|message", where status "1" means success.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CartaoCreditoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartaocredito);
        // Must be set before CallAtualizaStatus runs, because that method calls Consulta,
        // SalvaCodigoAtivacao and Ativar through this reference.
        CodigoTransacao.Tela = this;

        //Pagina de pagamento (o JavaScript devolve o codigo da transacao por Android.showToast)
        WebView webViewPagamento = (WebView) findViewById(R.id.webViewPagamento);
        webViewPagamento.getSettings().setJavaScriptEnabled(true);
        webViewPagamento.addJavascriptInterface(new WebAppInterface(this), "Android");
        webViewPagamento.loadUrl("http://203.0.113.10/portal/php/cartaocredito/pagamento.php");

        // Network and file work run off the UI thread, so any screen update has to go through
        // MostraMensagem.
        new Thread(new Runnable() {
            public void run() {
                //Verificar se possui codigo de ativacao de cartao de credito
                String codigoAtivacao = LerCodigoAtivacao().trim();
                if (codigoAtivacao.contains("|cre")) {
                    try {
                        // For a saved line "ABC123|cre" this takes "ABC123".
                        String codigoAux = codigoAtivacao.substring(0, codigoAtivacao.indexOf("|"));
                        // A reply of "1|Ativado" gives aux[0]="1" and aux[1]="Ativado". A reply of
                        // "1" with no "|" makes aux[1] throw, which the catch below absorbs.
                        String[] aux = Consulta("http://203.0.113.10/portal/php/prepago/app/verificavalidade.php?verificavalidadecre=verificavalidadecre&codigo=" + codigoAux).split("\\|");
                        if (aux[0].equals("1")) {
                            Ativar(aux[1]);
                        } else {
                            // Any status other than "1" empties the file, so the next start skips
                            // this check.
                            SalvaCodigoAtivacao("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //mostrar mensagem, pegar lista de canais e entrar na videoviewactivity
    void Ativar(String mensagem) throws IOException {
        MostraMensagem(mensagem);
        String codigoAtivacao = LerCodigoAtivacao();
        // Expects the file to already hold "CODIGO|cre". Without a "|", indexOf returns -1 and
        // substring throws.
        codigoAtivacao = codigoAtivacao.substring(0, codigoAtivacao.indexOf("|"));
        // The code serves as both username and password, and the reply is kept in
        // ListaCanais.Lista for the player.
        ListaCanais.Lista = Consulta("http://203.0.113.10:8999/get.php?username=" + codigoAtivacao + "&password=" + codigoAtivacao + "&type=m3u&output=mpegts");
        VideoViewActivity.canalInicial = 5;
        Intent myIntent = new Intent(CartaoCreditoActivity.this, VideoViewActivity.class);
        startActivity(myIntent);
        // Removes this screen so going back does not return to payment.
        finish();
    }

    void MostraMensagem(final String mensagem) {
        // Both callers run on background threads, and the TextView may only be changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.mensagemCodigoAtivacao1)).setText(mensagem);
            }
        });
    }

    //resposta do servidor, linhas juntadas
    String Consulta(String endereco) throws IOException {
        String response = "";
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(endereco).openConnection();
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
        String s;
        // readLine drops line terminators, so a multi-line reply comes back as one string with its
        // lines run together.
        while ((s = buffer.readLine()) != null) {
            response += s;
        }
        urlConnection.disconnect();
        return response;
    }

    //salvar codigo de ativacao ("CODIGO|cre", ou vazio)
    public void SalvaCodigoAtivacao(String conteudo) {
        try {
            // MODE_PRIVATE replaces the previous content, so passing "" empties the file.
            FileOutputStream fos = openFileOutput("config_clicktvlatino", Context.MODE_PRIVATE);
            fos.write(conteudo.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ler codigo de ativacao
    public String LerCodigoAtivacao() {
        String codigo = null;
        try {
            FileInputStream fis = openFileInput("config_clicktvlatino");
            // Only the first line is read.
            codigo = new BufferedReader(new InputStreamReader(fis)).readLine();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file throws FileNotFoundException, which is caught above, and the null is
        // replaced here.
        if (codigo == null) {
            codigo = "";
        }
        return codigo;
    }

    /**
     * Passes the channel list text from this screen to VideoViewActivity.
     */
    public static class ListaCanais {
        public static String Lista = "";
    }

    public static class CodigoTransacao {
        static CartaoCreditoActivity Tela;

        /**
         * Saves code+"|cre" before calling Ativar, because Ativar reads the code back from the
         * file. A failed status only shows the server's message.
         */
        public static void CallAtualizaStatus(final String codigo) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] aux = Tela.Consulta("http://203.0.113.10/portal/php/cartaocredito/atualizastatus.php?atualizastatus=atualizastatus&codigoTransacao=" + codigo).split("\\|");
                        if (aux[0].equals("1")) {
                            Tela.SalvaCodigoAtivacao(codigo + "|cre");
                            Tela.Ativar(aux[1]);
                        } else {
                            Tela.MostraMensagem(aux[1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
