/* Stand-in for ExoPlayer 2 (r2.1 API), which no registry here serves: only what VideoViewActivity calls.
   It plays the part of a player and no more: it opens the prepared stream over HTTP and reports a failure
   to every listener on the main thread, while that source is still the prepared one. Nothing is decoded. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, listeners get only onPlayerError, and prepare loads nothing while
 * playWhenReady is false.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile MediaSource source;
    private boolean playWhenReady;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        if (playWhenReady) {
            open(mediaSource);
        }
    }

    /**
     * Setting false does not pause here, unlike ExoPlayer.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady && !this.playWhenReady && source != null) {
            open(source);
        }
        this.playWhenReady = playWhenReady;
    }

    public void release() {
        source = null;
    }

    private void open(final MediaSource mediaSource) {
        final ExtractorMediaSource stream = (ExtractorMediaSource) ((LoopingMediaSource) mediaSource).childSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(stream.uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", stream.dataSourceFactory.userAgent);
                    InputStream in = connection.getInputStream();
                    in.read(new byte[188]);
                    connection.disconnect();
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (source == mediaSource) {
                                for (EventListener listener : listeners) {
                                    listener.onPlayerError(new ExoPlaybackException(e));
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
