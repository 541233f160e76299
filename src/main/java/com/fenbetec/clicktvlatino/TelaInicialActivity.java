/*
 * Runs the prepaid activation screen. A background thread reads the saved activation code from a
 * private config file and, if it is marked prepaid, asks the server whether it is still valid. A
 * valid code, or a card code the server accepts after the button is pressed, leads to downloading
 * the channel playlist, splitting it into the static name and URL arrays, and switching to
 * VideoViewActivity. A rejected code brings back the input field. Server replies are
 * pipe-separated, with a status flag first and a message second; the App Indexing client is
 * connected in onStart and disconnected in onStop.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.net.URLEncoder;

public class TelaInicialActivity extends Activity {


    /**
     * Channel names and their stream URLs, filled in parallel by GetCanal so index i of one
     * matches index i of the other; static so they outlive this activity, which finishes right
     * after filling them.
     */
    static String[] Canais;
    static String[] UrlCanais;

    /**
     * Built in onCreate and connected only between onStart and onStop.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telainicial);

        // Network calls and the file read run off the main thread; every view change is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {

                //Ler arquivo de config (retornar codigo de ativacao)
                final String codigoAtivacao = LerCodigoAtivacao().trim();
                // The code read just above is '' when the file is missing or was cleared,
                // otherwise something like 'ABC123|pre'; the views are looked up here so the later
                // runnables can capture them as finals.
                final TextView mensagemCodigoAtivacao1 = (TextView) findViewById(R.id.mensagemCodigoAtivacao1);
                final EditText campoCodigoCartao = (EditText) findViewById(R.id.campoCodigoCartao);
                final Button btnAtivar = (Button) findViewById(R.id.btnAtivar);

                // Posted to the UI thread because views may only be changed there; the button
                // starts grey and unselected, and focus turns it orange and selected so focus
                // navigation shows where it is.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnAtivar.setSelected(false);
                        btnAtivar.setFocusable(true);
                        btnAtivar.setBackgroundColor(Color.GRAY);
                        btnAtivar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (hasFocus) {
                                    btnAtivar.setSelected(true);
                                    btnAtivar.setBackgroundColor(Color.rgb(255, 165, 0));
                                } else {
                                    btnAtivar.setSelected(false);
                                    btnAtivar.setBackgroundColor(Color.GRAY);
                                }

                            }
                        });
                    }
                });

                //Verificar se possui codigo de ativacao pre-pago
                if (!codigoAtivacao.equals("") && codigoAtivacao.contains("pre")) {
                    // Only codes saved by this screen carry the 'pre' suffix; the part before the
                    // first pipe is the bare code, so 'ABC123|pre' gives 'ABC123'.
                    int posFim = codigoAtivacao.indexOf("|");
                    String codigoAux = codigoAtivacao.substring(0, posFim);
                    try {
                        String response = "";
                        // The reply is read line by line and joined into one string before being
                        // split.
                        URL url = new URL("http://203.0.113.10/portal/php/prepago/app/verificavalidade.php?verificavalidade=verificavalidade&codigo=" + codigoAux);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

                        String s = "";
                        while ((s = buffer.readLine()) != null) {
                            response += s;
                        }
                        urlConnection.disconnect();
                        // Split on a literal pipe, escaped because split takes a regex: aux[0] is
                        // the status, '1' meaning valid, and aux[1] is the validity message shown
                        // to the user.
                        final String[] aux = response.split("\\|");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnAtivar.setVisibility(View.INVISIBLE);
                                campoCodigoCartao.setVisibility(View.INVISIBLE);
                                //Validade
                                mensagemCodigoAtivacao1.setText(aux[1]);
                            }
                        });
                        // The three-second pause keeps the validity message on screen before the
                        // activity either leaves or resets.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // GetCanal blocks this background thread until the playlist download ends
                        // and the arrays are filled; only then is canalInicial set to 5 and
                        // VideoViewActivity started.
                        if (aux[0].equals("1")) {
                            GetCanal();
                            VideoViewActivity.canalInicial = 5;
                            //Encerrar activity atual e entrar na videoviewactivity
                            Intent myIntent = new Intent(TelaInicialActivity.this, VideoViewActivity.class);
                            TelaInicialActivity.this.startActivity(myIntent);
                            TelaInicialActivity.this.finish();
                        } else {
                            //Voltar conteudo inicial (ativar, digitar codigo e expirado)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnAtivar.setVisibility(View.VISIBLE);
                                    campoCodigoCartao.setText("");
                                    campoCodigoCartao.setVisibility(View.VISIBLE);
                                    mensagemCodigoAtivacao1.setText("");
                                    // Writing an empty file makes the next LerCodigoAtivacao
                                    // return '', so the next launch skips this validity check and
                                    // waits for a new card code.
                                    SalvaCodigoAtivacao();
                                }
                            });

                        }

                    } catch (Exception e) {
                        // Network and parse failures are only logged; the screen does not move on.
                        e.printStackTrace();
                    }
                }

                // The listener is attached on this thread only after the stored-code check,
                // including its pause, so until then a click does nothing.
                btnAtivar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Spaces are stripped before URL-encoding, so 'AB 12 34' is sent
                                // as 'AB1234'.
                                final String codigoCartao = campoCodigoCartao.getText().toString().replace(" ", "");
                                try {
                                    String response = "";

                                    URL url = new URL("http://203.0.113.10/portal/php/prepago/app/validacodigocartao.php?codigoCartao=" + URLEncoder.encode(codigoCartao, "UTF-8") + "&validacartao=validacartao");
                                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

                                    String s = "";
                                    while ((s = buffer.readLine()) != null) {
                                        response += s;
                                    }
                                    urlConnection.disconnect();
                                    // Status '1' means the card code was accepted; aux[1] holds
                                    // the message shown in either case.
                                    final String[] aux = response.split("\\|");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (aux[0].equals("1")) {
                                                // Saved as '<code>|pre', the form both the startup
                                                // check and GetLista expect.
                                                SalvaCodigoAtivacao(codigoCartao);
                                            }
                                            btnAtivar.setVisibility(View.INVISIBLE);
                                            campoCodigoCartao.setVisibility(View.INVISIBLE);
                                            mensagemCodigoAtivacao1.setText(aux[1]);
                                        }
                                    });

                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // GetLista reads the code back from the config file that the
                                    // runnable above writes, rather than using codigoCartao.
                                    if (aux[0].equals("1")) {
                                        GetCanal();
                                        VideoViewActivity.canalInicial = 5;
                                        //Encerrar a activity e iniciar a outra
                                        Intent myIntent = new Intent(TelaInicialActivity.this, VideoViewActivity.class);
                                        TelaInicialActivity.this.startActivity(myIntent);
                                        TelaInicialActivity.this.finish();

                                    } else {
                                        //Voltar conteudo inicial (ativar, digitar codigo e expirado)
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A rejected code clears the field for another try
                                                // but, unlike the startup path, leaves the config
                                                // file untouched.
                                                btnAtivar.setVisibility(View.VISIBLE);
                                                campoCodigoCartao.setText("");
                                                campoCodigoCartao.setVisibility(View.VISIBLE);
                                                mensagemCodigoAtivacao1.setText("");
                                            }
                                        });

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }
        }).start();

        // Only built here; onStart connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    //salvar codigo de ativacao
    public void SalvaCodigoAtivacao(String codigoAtivacao) {
        // Overwrites the whole file, as MODE_PRIVATE does not append, with the code plus '|pre',
        // so 'ABC123' becomes 'ABC123|pre'; failures are only logged.
        String FILENAME = "config_clicktvlatino";
        String string = codigoAtivacao + "|pre";
        try {
            FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(string.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //salvar vazio no arquivo (codigo de ativacao)
    public void SalvaCodigoAtivacao() {
        // Truncates the same file to zero bytes; readLine then returns null, which
        // LerCodigoAtivacao maps to ''.
        String FILENAME = "config_clicktvlatino";
        String string = "";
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
        // Only the first line is returned; a missing file raises FileNotFoundException, an
        // IOException, so both a missing and an empty file give ''.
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
        // Runs the download on its own thread and waits with join, so this call blocks its caller
        // until the fetch ends.
        try {
            GetLista().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The joined playlist is split on '#'; lines '#EXTM3U', '#EXTINF:-1,Canal A' and a URL
        // line starting with 'http' join to one string whose pieces are '', 'EXTM3U' and
        // 'EXTINF:-1,Canal A' followed by the URL.
        String[] aux = ListaCanais.Lista.split("#");

        try {
            int cont = 0;
            // One entry per piece after the first two, so the example gives arrays of length 1; an
            // empty list splits into a single piece, the size becomes negative, and the exception
            // reaches the caller's catch, so no screen change happens.
            Canais = new String[aux.length - 2];
            UrlCanais = new String[aux.length - 2];

            for (int i = 2; i < aux.length; i++) {
                // Splitting on 'http' separates the name text from the URL, and the prefix is put
                // back; the name is everything after the first comma, so 'EXTINF:-1,Canal A'
                // yields 'Canal A'.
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
     * Starts and returns the download thread so GetCanal can join it; the stored code before the
     * pipe serves as both username and password of the playlist request.
     */
    private Thread GetLista() {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {

                    String codigoAtivacao = LerCodigoAtivacao();
                    int posFim = codigoAtivacao.indexOf("|");
                    codigoAtivacao = codigoAtivacao.substring(0, posFim);

                    // Cleared first so an earlier list is not mixed in; on a failure the exception
                    // is swallowed and the text stays empty or partly filled.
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
     * Raw playlist text as one string, written by the download thread and read by GetCanal; the
     * join makes the finished text visible to GetCanal.
     */
    public static class ListaCanais {
        public static String Lista = "";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects before starting the view action; onStop ends the same action, with the same
        // title and URIs.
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
        // The action is ended while the client is still connected, then the client is
        // disconnected.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
