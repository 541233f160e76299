/*
 * Plays a list of live streams full screen in one ExoPlayer and lets the user change channel with
 * D-pad keys, typed four-digit channel numbers, horizontal flings or a picker dialog. onCreate
 * reads the stored activation line "code|type", takes the channel list from one of three other
 * activities' static lists according to the type, splits it on '#', and starts playback at the
 * static index canalInicial. Every channel change sets canalInicial and VideoURL and then calls
 * rodaStreaming, which re-prepares the shared player and replaces its error listener so a failing
 * stream steps on in the last fling direction. For the "pre" and "cre" types a background thread
 * fetches a validity text into response[0], which is shown in the window title and in the picker
 * title.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoViewActivity extends Activity implements GestureDetector.OnGestureListener  {
    private static final String TAG = "VideoViewActivity";
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simpleExoPlayerView;
    ProgressDialog pDialog;
    VideoView videoview,videoview2;
    ViewFlipper viewFlipper;
    /**
     * Index into canais of the entry now playing; being static, its value carries over between
     * instances of this activity and is read in onCreate before this class assigns it.
     */
    public static int canalInicial;
    Animation slide_in_down,slide_out_up,slide_out_down,slide_in_up;
    AlertDialog alerta;
    /**
     * Channel entries split on '#'; only entries containing "http" are playable, with the URL
     * taken from "http" to the end and the name from after the first comma up to "http".
     */
    String [] canais;
    TextView labelCanal;
    /**
     * Countdown for the tutorial image, decremented once per second; starting at 7, the image is
     * hidden on the seventh tick, about seven seconds after launch.
     */
    int segundos = 7;
    /**
     * Digits typed on the remote, at most four; shorter input is left-padded with zeros before
     * mudaCanal looks it up.
     */
    String numeroCanal = "";
    /**
     * One-element array so the anonymous network thread can append to it; stays empty for "pos"
     * activations.
     */
    final String[] response = {""};
    /**
     * Stream address read by rodaStreaming; it must be set before each call.
     */
    String VideoURL = "";
    Handler mHandler = new Handler();
    /**
     * Direction of the last fling, '+' until the first one; onPlayerError uses it to keep skipping
     * failing channels the same way.
     */
    Character flagControlaCanais = '+';
    /**
     * Listener currently attached to the player, kept so rodaStreaming can remove it before
     * attaching a new one.
     */
    ExoPlayer.EventListener ouvintePlayer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exoplayer);

        // Keeps the screen on and hides the navigation bar while streams play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ImageView img;
        img = (ImageView) findViewById(R.id.imgtutorial);
        img.setImageResource(R.drawable.totorialtela);
        img.setVisibility(View.VISIBLE);
        // The tutorial image shown just above stays up until TimerTutorial's countdown ends.
        TimerTutorial();
            // The player is built once here and reused for every channel through prepare in
            // rodaStreaming; onDestroy releases it.
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(VideoViewActivity.this, trackSelector, loadControl);
            simpleExoPlayerView=(SimpleExoPlayerView) findViewById(R.id.player_view);
            // No on-screen controls; channels are changed only by keys, gestures and the picker.
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.requestFocus();
            simpleExoPlayerView.setPlayer(player);
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            labelCanal = (TextView) findViewById(R.id.labelCanal);
            labelCanal.setVisibility(View.INVISIBLE);

        String codigo = LerCodigoAtivacao();
        // aux[1] is the activation type and selects which activity's static list feeds canais; it
        // is compared untrimmed, unlike tipoAtivacao below.
        String[] aux = codigo.split("\\|");

            if(aux[1].equals("pos")) {
                canais = TelaInicialPosActivity.ListaCanais.Lista.split("#");
            }else if(aux[1].equals("pre")){
                canais = TelaInicialActivity.ListaCanais.Lista.split("#");
            }else if(aux[1].equals("cre")){
                canais = CartaoCreditoActivity.ListaCanais.Lista.split("#");
            }


        // Blocks the calling thread for one second before resolving the starting channel's URL; an
        // interrupt skips the lookup and leaves VideoURL empty.
        try {
            Thread.sleep(1000);
            VideoURL = getUrlCanal(canais[canalInicial]);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        rodaStreaming();
        // Splits at the first '|' again: "ABC123|pre" gives finalCodigo "ABC123" and tipoAtivacao
        // "pre", with spaces removed from the type.
        final int posFim = codigo.indexOf("|");
        final String tipoAtivacao = codigo.substring(posFim+1).replace(" ","");
        final String finalCodigo = codigo.substring(0, posFim);
        // The validity request runs off the UI thread; each response line is appended to
        // response[0], which then becomes the window title.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL url = null;
                    if (tipoAtivacao.equals("pre")) {
                         url = new URL("http://203.0.113.10/servidor/php/prepago/app/verificavalidade.php?getexpiracao=getexpiracao&codigo="+finalCodigo);
                    }else if(tipoAtivacao.equals("cre")) {
                        url = new URL("http://203.0.113.10/servidor/php/prepago/app/verificavalidade.php?getexpiracaocre=getexpiracaocre&codigo="+finalCodigo);
                    }else if(tipoAtivacao.equals("pos")) {
                        // Type "pos" makes no request, so response[0] stays empty and the picker
                        // shows no validity text.
                        return;
                    }
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(in));

                    String s;
                    while ((s = buffer.readLine()) != null) {
                        response[0] += s;
                    }
                    urlConnection.disconnect();
                    setTitle(response[0]);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Routes touches from onTouchEvent to the OnGestureListener methods of this class.
        this.mDetector = new GestureDetectorCompat(this,this);


    }

    /**
     * Ticks every second after a one-second delay and runs AtualizaTempo on the UI thread; once it
     * returns false the timer is cancelled and the tutorial image removed.
     */
    private void TimerTutorial(){
        Timer timer = new Timer();
        TimerTask tarefa = new TimerTask() {
            public void run() {
                try{
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(AtualizaTempo() == false) {
                            timer.cancel();
                            ImageView img = (ImageView)findViewById(R.id.imgtutorial);
                            img.setVisibility(View.GONE);
                        }
                    }
                });
            }catch (Exception e) {
                    e.printStackTrace();
    }
            }
        };
        timer.scheduleAtFixedRate(tarefa, 1000, 1000);
           }

    /**
     * Returns false only on the call that brings segundos to exactly zero, so the seventh call
     * ends the countdown.
     */
    public boolean AtualizaTempo() {
        segundos--;
        if(segundos == 0) {
            return false;
        }
        return true;
    }
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        // Only here is the shared player released.
        player.release();
    }

    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()...");


    }

    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");

    }




    /**
     * Builds the picker from every entry except empty ones and "EXTM3U"; item "which" plays
     * canais[which + 2], so item 0 plays canais[2], an offset that matches lists whose first two
     * entries are the skipped ones.
     */
    private void ControlaMenu() {
        final ArrayList<String> Lista = new ArrayList<>();
        for (String canal : canais) {
            if(!canal.equals("") &&!canal.equals("EXTM3U")) {
                Lista.add(getNomeCanal(canal));
            }
        }
            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.itens_menu, Lista);
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this);
         String codigo = LerCodigoAtivacao();
        String[] aux = codigo.split("\\|");
        // Prepaid and credit activations show the fetched validity text after the title.
        if(aux[1].equals("pos")) {
            builder.setTitle("CLICK tv");
        }else if(aux[1].equals("pre") ||aux[1].equals("cre")){
            builder.setTitle("CLICK tv" + " - "  +response[0]);
        }
        // The first item is always preselected, whatever channel is playing.
        builder.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                canalInicial = which + 2;
                VideoURL = getUrlCanal(canais[canalInicial]);
                rodaStreaming();
                alerta.dismiss();
            }
        });
        alerta = builder.create();
        alerta.show();
    }

 //Controle remoto

    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        
        // Next channel; past the last entry it wraps to the first entry containing "http".
        // Returning true consumes the key, so no number timer is started.
        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
           canalInicial++;
            if(canalInicial < canais.length) {
                VideoURL = getUrlCanal(canais[canalInicial]);
            } else if(canalInicial >= canais.length){
                canalInicial = getCanalIni(canais);
                VideoURL = getUrlCanal(canais[canalInicial]);
            }
            rodaStreaming();
            return true;
        }
        // Previous channel; below the first "http" entry it wraps to the last entry. It does not
        // return, so the key also reaches the digit switch and the timer below.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            canalInicial--;
            if(canalInicial >= getCanalIni(canais)) {
            VideoURL = getUrlCanal(canais[canalInicial]);
            } else if(canalInicial < getCanalIni(canais)){
                canalInicial = canais.length-1;
                VideoURL = getUrlCanal(canais[canalInicial]);
            }
            rodaStreaming();
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            ControlaMenu();
        }
        // Each digit key extends numeroCanal and shows the number typed so far.
        switch (keyCode) {
                // numbers
                case KeyEvent.KEYCODE_0:
                    montaNumeroCanal("0");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_1:
                    montaNumeroCanal("1");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_2:
                    montaNumeroCanal("2");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_3:
                    montaNumeroCanal("3");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_4:
                    montaNumeroCanal("4");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_5:
                    montaNumeroCanal("5");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_6:
                    montaNumeroCanal("6");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_7:
                    montaNumeroCanal("7");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_8:
                    montaNumeroCanal("8");
                    labelCanal.setText(numeroCanal);
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                case KeyEvent.KEYCODE_9:
                    montaNumeroCanal("9");
                    labelCanal.setText(numeroCanal);                  
                    labelCanal.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Each key press that gets here starts its own two-second one-shot timer. Typing "1"
            // then "2" within two seconds: the first timer pads "12" to "0012", mudaCanal clears
            // it, and the second timer finds an empty string, which matches no case and does
            // nothing.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(numeroCanal.length() == 4) {
                                mudaCanal();
                            }else if(numeroCanal.length() < 4) {
                                int cont = numeroCanal.length();
                                switch (cont) {
                                    case 1:
                                        numeroCanal = "000"+numeroCanal;
                                        mudaCanal();
                                        break;
                                    case 2:
                                        numeroCanal = "00"+numeroCanal;
                                        mudaCanal();
                                        break;
                                    case 3:
                                        numeroCanal = "0"+numeroCanal;
                                        mudaCanal();
                                        break;

                                }
                            }
                        }
                    });
                }
            }, 2000); // 2 * 1000 = 2 seconds
            // Unhandled keys, including Back, still get the default handling.
            return super.onKeyDown(keyCode, event);           

} 

    /**
     * Keeps only the first four digits: "1234" plus "5" stays "1234".
     */
    private void montaNumeroCanal(String numero) {
        numeroCanal = numeroCanal+numero;
        if(numeroCanal.length() > 4){
            numeroCanal = numeroCanal.substring(0,4);
        }
    }
    /**
     * Scans every entry and compares the part of its name before the first '-' with numeroCanal;
     * cont counts entries, so cont - 1 is the matching index.
     */
    private void mudaCanal() {
        int cont = 0;
        for(String canal: canais) {
            cont++;
            if(!canal.equals("") &&!canal.equals("EXTM3U")) {
                // For an entry whose name is "0012 - News ", aux[0].trim() is "0012", which
                // matches typed input "12" after padding.
                String[] aux = getNomeCanal(canal).split("\\-");
                if (aux[0].trim().equals(numeroCanal)) {
                    canalInicial = cont - 1;
                    VideoURL = getUrlCanal(canais[canalInicial]);
                    // Clearing the number here stops later entries from matching it and suppresses
                    // the not-found toast below.
                    numeroCanal = "";
                    rodaStreaming();
                }
            }

        }
        // A number still set here matched no entry, so the user is told that channel does not
        // exist.
        if(!numeroCanal.equals("")) {
            Toast.makeText(getApplicationContext(), "O canal "+ numeroCanal +" n\u00e3o existe!", Toast.LENGTH_SHORT).show();
        }
        numeroCanal = "";
        labelCanal.setText(numeroCanal);
        labelCanal.setVisibility(View.INVISIBLE);
    }

    /**
     * Wraps VideoURL in a looping extractor source, so the stream restarts whenever it ends, and
     * prepares the shared player to start at once.
     */
    private void rodaStreaming() {
        Uri videoUri = Uri.parse(VideoURL);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(VideoViewActivity.this,
                Util.getUserAgent(VideoViewActivity.this, "exoplayer2example"), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource videoSource = new ExtractorMediaSource(videoUri,
                dataSourceFactory, extractorsFactory, null, null);
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        player.prepare(loopingSource);
        player.setPlayWhenReady(true);
        // Removing the previous listener before adding a new one keeps exactly one error handler,
        // so one failure steps only one channel.
        player.removeListener(ouvintePlayer);
        ouvintePlayer = new ExoPlayer.EventListener() {
            

            @Override
            public void onTimelineChanged(Timeline timeline, Object o) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onPlayerStateChanged(boolean b, int i) {

            }

            // A failing stream moves to the next or previous channel according to the last fling;
            // a run of failures keeps stepping the same way.
            @Override
            public void onPlayerError(ExoPlaybackException e) {
                if(flagControlaCanais == '+') {
                    AvancaCanal();
                } else if(flagControlaCanais == '-') {
                    RetornaCanal();
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }


        };
        player.addListener(ouvintePlayer);
    }
    /**
     * Counts entries containing "http", that is, the playable channels.
     */
    private int contaCanais(String [] canais) {
        int qtdCanais = 0;
        for(int i = 0;i < canais.length;i++) {
            if(canais[i].indexOf("http") != -1){
            qtdCanais++;
             }
        }
        return qtdCanais;
    }

    private int getCanalIni(String [] canais) {
        int canalIni = 0;
        for(int i = 0;i < canais.length;i++) {
            if(canais[i].indexOf("http") != -1) {
                canalIni = i;
                break;
            }
        }
        return canalIni;
    }
    /**
     * Returns the text from the first "http" to the end; an entry without it makes substring(-1)
     * throw StringIndexOutOfBoundsException.
     */
    private String getUrlCanal(String canal) {
        int iniUrl = canal.indexOf("http");
        String urlCanal = canal.substring(iniUrl);
        return urlCanal;
    }
    private String getNomeCanal(String canal) {
        int iniNome = canal.indexOf(",")+1;
        int fimNome = canal.indexOf("http");
        String nomeCanal = canal.substring(iniNome,fimNome);
        return nomeCanal;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * A long press opens the channel picker, the touch equivalent of the D-pad center key.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        ControlaMenu();
    }

    /**
     * Only horizontal movement counts: a right-to-left fling of more than 50 px advances, a
     * left-to-right one goes back, and the direction is recorded for the error listener.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float sensitvity = 50;
        if((e1.getX() - e2.getX()) > sensitvity){
            flagControlaCanais ='+';
           AvancaCanal();

        }else if((e2.getX() - e1.getX()) > sensitvity){
            flagControlaCanais ='-';
            RetornaCanal();
        }

        return true;
    }
    private GestureDetectorCompat mDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector first and then to the default handling.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * With six entries, the first "http" one at index 2: from index 5 the counter reaches 6, which
     * is past the end, so it wraps to 2.
     */
    public void AvancaCanal()   {
        canalInicial++;
        if (canalInicial < canais.length) {
            VideoURL = getUrlCanal(canais[canalInicial]);
        } else if (canalInicial >= canais.length) {
            canalInicial = getCanalIni(canais);
            VideoURL = getUrlCanal(canais[canalInicial]);
        }
        rodaStreaming();
    }

    /**
     * With the same list, from index 2 the counter drops to 1, below the first playable index, so
     * it wraps to index 5.
     */
    public void RetornaCanal()  {
        canalInicial--;
        if (canalInicial >= getCanalIni(canais)) {
            VideoURL = getUrlCanal(canais[canalInicial]);
        } else if (canalInicial < getCanalIni(canais)) {
            canalInicial = canais.length-1;
            VideoURL = getUrlCanal(canais[canalInicial]);
        }
        rodaStreaming();
    }

    /**
     * Reads the first line of the app-private file; a missing file or an empty one yields "",
     * never null.
     */
    private String LerCodigoAtivacao(){
        String codigo = new String();
        try {
            FileInputStream inputStream = openFileInput("config_clicktvlatino");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            codigo = bufferedReader.readLine();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (codigo == null){codigo = "";}
        return codigo;
    }
    }
