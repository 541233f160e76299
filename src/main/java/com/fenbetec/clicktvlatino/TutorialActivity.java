/*
 * Shows the tutorial layout for about five seconds, then closes itself: a Timer fires once a
 * second, and each tick posts AtualizaTempo to the UI thread, which counts down and lets the tick
 * cancel the timer and finish the activity.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TutorialActivity extends Activity {

    /**
     * Remaining ticks: five one-second ticks after a one-second delay close the screen about five
     * seconds after creation.
     */
    int segundos = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.tutorial);
        }catch(Exception ex){ex.printStackTrace();}

        final Timer timer = new Timer();
        TimerTask tarefa = new TimerTask() {
            @Override
            public void run () {
                try {
                    // posta uma Runnable a thread principal
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(AtualizaTempo()==false) {
                                timer.cancel();
                                TutorialActivity.this.finish();
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each tick only posts work, so the counter changes on the UI thread, never on the Timer
        // thread.
        timer.scheduleAtFixedRate(tarefa, 1000, 1000);
    }

    public boolean AtualizaTempo(){
        segundos = segundos - 1;
        TextView timerTextView = (TextView)findViewById(R.id.textViewTimer);
        // Counts 5 down to 0, so the fifth call returns false and tells the caller to stop.
        if(segundos==0) {
            return false;
        }else{
            return true;
        }
    }
}
