/*
 * Runs the postpaid activation screen, sharing the config file name with TelaInicialActivity but
 * tagging saved codes with '|pos'. A background thread reads the stored code. If one exists, the
 * server is asked for its status: status '1' leads, after a three-second pause, to loading the
 * channel list and opening VideoViewActivity, while status '0' only shows the server's messages.
 * With no stored code, the server issues a new activation code, which is saved and displayed.
 * Channel loading and App Indexing follow the same steps as the prepaid screen.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TelaInicialPosActivity extends Activity {

    /**
     * Parallel channel name and URL arrays filled by this class's GetCanal, separate from the
     * same-named arrays in TelaInicialActivity.
     */
    static String[] Canais;
    static String[] UrlCanais;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telainicialpos);


        // All network and file work stays on this thread; text changes are posted to the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {


                //Ler arquivo de config (retornar codigo de ativacao)
                String codigoAtivacao = LerCodigoAtivacao().trim();
                // Three message lines: the first labels a new code, and the second and third carry
                // server messages or the code itself.
                final TextView mensagemCodigoAtivacao1 = (TextView) findViewById(R.id.mensagemCodigoAtivacao1);
                final TextView mensagemCodigoAtivacao2 = (TextView) findViewById(R.id.mensagemCodigoAtivacao2);
                final TextView mensagemCodigoAtivacao3 = (TextView) findViewById(R.id.mensagemCodigoAtivacao3);


                //Verificar se possui codigo de ativacao
                if (!codigoAtivacao.equals("")) {
                    // Unlike the prepaid screen, any stored code is checked whatever its suffix;
                    // 'ABC123|pos' is sent as 'ABC123'.
                    int posFim = codigoAtivacao.indexOf("|");
                    String codigoAux = codigoAtivacao.substring(0, posFim);
                    String response = "";
                    try {
                        URL url = new URL("http://203.0.113.10/portal/php/verificacodigoativacao_teste2.php?verificacodigoativacao=verificacodigoativacao&codigoativacao=" + codigoAux);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

                        String s = "";
                        while ((s = buffer.readLine()) != null) {
                            response += s;
                        }
                        urlConnection.disconnect();
                        // aux[0] is the status: '1' means active, with the expiry text in aux[1];
                        // '0' means inactive, with messages in aux[1] and aux[2]; any other value
                        // changes no text.
                        final String[] aux = response.split("\\|");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (aux[0].equals("1")) {//Ativo
                                    //Mensagem mensagemCodigoAtivacao2: Vencimento,
                                    mensagemCodigoAtivacao2.setText(aux[1]);
                                } else if (aux[0].equals("0")) {//Inativo
                                    mensagemCodigoAtivacao2.setText(aux[1]);
                                    mensagemCodigoAtivacao3.setText(aux[2]);
                                }

                            }
                        });
                        // Only an active code moves on; the pause lets the expiry message be read,
                        // and an interrupted sleep falls into the outer catch.
                        if (aux[0].equals("1")) {
                            Thread.sleep(3000);
                            // GetCanal blocks until the playlist thread finishes and fills the
                            // static arrays before VideoViewActivity starts with canalInicial set
                            // to 5.
                            GetCanal();
                            VideoViewActivity.canalInicial = 5;
                            //Encerrar a activity e iniciar a outra
                            Intent myIntent = new Intent(TelaInicialPosActivity.this, VideoViewActivity.class);
                            TelaInicialPosActivity.this.startActivity(myIntent);
                            TelaInicialPosActivity.this.finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{ //primeira vez
                    // First run with no saved code: a new code is requested, and the first
                    // pipe-separated field of the reply is that code.
                    String response = "";
                    try {
                        URL url = new URL("http://203.0.113.10/portal/php/solicitaativacao.php?solicitacaoAtivacao=solicitacaoAtivacao&");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

                        String s = "";
                        while ((s = buffer.readLine()) != null) {
                            response += s;
                        }
                        urlConnection.disconnect();
                        final String[] aux = response.split("\\|");

                        // Saved as '<code>|pos' before it is shown, so the next launch takes the
                        // verification branch.
                        SalvaCodigoAtivacao(aux[0]);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label is fixed text; the code itself goes into the third
                                // line.
                                mensagemCodigoAtivacao1.setText("Su c\u00f3digo de activaci\u00f3n es ");
                                mensagemCodigoAtivacao3.setText(aux[0]);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    //salvar codigo de ativacao
    public void SalvaCodigoAtivacao(String codigoAtivacao) {
        // Overwrites the file with the code plus '|pos', so 'ABC123' becomes 'ABC123|pos';
        // failures are only logged.
        String FILENAME = "config_clicktvlatino";
        String string = codigoAtivacao + "|pos";
        try {
            FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //ler codigo de ativacao
    public String LerCodigoAtivacao() {
        // Returns the first line only; a missing file and an empty file both yield ''.
        String codigo = new String();

        try {
            FileInputStream fis = openFileInput("config_clicktvlatino");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            codigo = bufferedReader.readLine();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (codigo == null) {
            codigo = "";
        }
        return codigo;
    }

    //Pegar lista de canais
    public void GetCanal() {
        // Waits on the download thread, then splits on '#' and skips the first two pieces, parsing
        // the same way as the prepaid screen.
        try {
            GetLista().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String[] aux = ListaCanais.Lista.split("#");

        try {
            int cont = 0;
            Canais = new String[aux.length - 2];
            UrlCanais = new String[aux.length - 2];

            for (int i = 2; i < aux.length; i++) {
                // The name is the text after the first comma and before 'http'; the URL is 'http'
                // plus what follows it.
                String[] aux2 = aux[i].split("http");
                int pos = aux2[0].indexOf(',');
                Canais[cont] = aux2[0].substring(pos + 1);
                UrlCanais[cont] = "http" + aux2[1];
                cont++;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Starts and returns the download thread; the code before the pipe is both username and
     * password.
     */
    private Thread GetLista() {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {

                    String codigoAtivacao = LerCodigoAtivacao();
                    int posFim = codigoAtivacao.indexOf("|");
                    codigoAtivacao = codigoAtivacao.substring(0, posFim);

                    // Reset before the fetch; failures are swallowed, leaving the text empty or
                    // partial.
                    ListaCanais.Lista = "";
                    try {

                        URL url = new URL("http://203.0.113.10:8999/get.php?username=" + codigoAtivacao + "&password=" + codigoAtivacao + "&type=m3u&output=mpegts");
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

                        String s = "";
                        while ((s = buffer.readLine()) != null) {
                            ListaCanais.Lista += s;
                        }
                        urlConnection.disconnect();


                    } catch (Exception ex) {
                        ex.getMessage().toString();
                    }


                } catch (Exception ex) {
                    ex.getMessage().toString();
                }
            }
        });
        thread.start();
        return thread;
    }

    /**
     * Raw playlist text written by the download thread and read by GetCanal after join.
     */
    public static class ListaCanais {
        public static String Lista = "";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same view action as the prepaid screen, started once connected and ended in onStop
        // before disconnecting.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "TelaInicial Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.fenbetec.clicktvlatino/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "TelaInicial Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.fenbetec.clicktvlatino/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }


}
