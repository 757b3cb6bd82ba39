/*
 * The constructor builds a SimpleExoPlayer with adaptive track selection and a SimpleExoPlayerView
 * with its own controls hidden. prepare checks the streamType inherited from VideoPlayer, builds
 * an HlsMediaSource, resets the position clock, applies autoStart and posts onPrepared through the
 * handler. start, pause and the attached controller all go through setPlaying, which keeps
 * basePosition and playStartTime in step with the playing flag. release stops, frees and nulls the
 * player and drops any pending posts; after that, prepare, stop and setPlaying do nothing.
 */
package com.minedor.tvnet.components.videoplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.MediaController;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.minedor.tvnet.components.videoplayer.FilmnetMediaController;
import com.minedor.tvnet.components.videoplayer.VideoPlayer;

/**
 * Plays HLS streams (stream type 4) with ExoPlayer, in the way LivePlayerActivity does. prepare()
 * starts playback when autoStart is set, start() resumes, pause() pauses; the listener's onPrepared
 * reports that playback is ready. Progressive streams (type 1) are reported as an error, so
 * VideoPlayerView moves on to the legacy player.
 * The player reports no position, so the position is the time played since the last seek.
 */
public class ExoVideoPlayer extends VideoPlayer {

    private Context context;
    /**
     * Created on the constructing thread's looper; every listener callback is posted here.
     */
    private Handler handler = new Handler();
    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;
    private FilmnetMediaController controller;
    private Uri source;
    private boolean playing = false;
    /**
     * True only after the posted onPrepared runnable runs; stop clears it.
     */
    private boolean prepared = false;
    /**
     * Position model: basePosition is the millisecond position at the last seek or pause, and
     * playStartTime is the elapsedRealtime when the clock last started.
     */
    private long basePosition = 0;
    private long playStartTime = 0;

    public ExoVideoPlayer(Context context) {
        super(context);
        this.context = context;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
        playerView = new SimpleExoPlayerView(context, null);
        // Hidden because the controls come from the FilmnetMediaController attached through
        // attachController.
        playerView.setUseController(false);
        playerView.setPlayer(player);
    }

    @Override
    public void setSource(Uri uri) {
        source = uri;
    }

    @Override
    public void prepare() {
        // Does nothing before setSource or after release.
        if (player == null || source == null) {
            return;
        }
        if (streamType != 4) {
            // Posted rather than called, so the listener gets the error after prepare returns, the
            // same way it gets onPrepared.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(ExoVideoPlayer.this, new Exception("Only HLS streams are played by this player"));
                    }
                }
            });
            return;
        }
        // ExoPlayer's Util builds the user agent from the package name and the app's version name.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "com.minedor.tvnet"));
        HlsMediaSource mediaSource = new HlsMediaSource(source, dataSourceFactory, handler, null);
        player.prepare(mediaSource);
        // Restarts the clock at zero before autoStart, so after retry the time played counts from
        // the beginning again.
        seekTo(0);
        setPlaying(autoStart);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Until this runnable runs, isPrepared stays false even though the player already
                // has its source.
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(ExoVideoPlayer.this);
                }
            }
        });
    }

    /**
     * Prepares the current source again after an error.
     */
    public void retry() {
        prepare();
    }

    @Override
    public void seekTo(long time) {
        // Negative times clamp to 0. The clock restarts now, so playing after seekTo(20000) reads
        // 25000 five seconds later.
        basePosition = Math.max(0, time);
        playStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void attachController(FilmnetMediaController controller) {
        if (controller != null) {
            this.controller = controller;
        } else {
            // Without a controller, one is created, so getController is non-null after any
            // attachment.
            this.controller = new FilmnetMediaController(context);
        }
        this.controller.setMediaPlayer(mediaPlayerControl);
    }

    /**
     * Resumes playback.
     */
    @Override
    public void start() {
        setPlaying(true);
    }

    /**
     * Pauses playback.
     */
    @Override
    public void pause() {
        setPlaying(false);
    }

    @Override
    public void stop() {
        if (player != null) {
            // The position is frozen before playing is cleared, because getCurrentPosition adds
            // elapsed time only while playing is true.
            basePosition = getCurrentPosition();
            playing = false;
            prepared = false;
            player.stop();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // stop runs first so the final position is kept; the clear of pending callbacks below
            // runs even when the player is already gone.
            stop();
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public long getCurrentPosition() {
        // Example: after seeking to 0, with playStartTime 1000 and now 6000 while playing, this
        // gives 5000 ms; when paused, the frozen basePosition is returned.
        return playing ? basePosition + SystemClock.elapsedRealtime() - playStartTime : basePosition;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public View getView() {
        return playerView;
    }

    /**
     * 2: HLS streams can be played; not 1, so VideoPlayerView offers no quality list.
     */
    @Override
    public int getSupportedStreams() {
        return 2;
    }

    @Override
    public FilmnetMediaController getController() {
        return controller;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    private void setPlaying(boolean play) {
        if (player == null) {
            return;
        }
        // Only changes of state touch the clock, so calling start twice does not restart it, and
        // pausing twice does not count the time twice.
        if (play && !playing) {
            playStartTime = SystemClock.elapsedRealtime();
        } else if (!play && playing) {
            // Read before playing is set to false, while the elapsed time still counts.
            basePosition = getCurrentPosition();
        }
        playing = play;
        player.setPlayWhenReady(play);
    }

    /**
     * The controller's buttons, under their usual meanings.
     */
    private MediaController.MediaPlayerControl mediaPlayerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            setPlaying(true);
        }

        @Override
        public void pause() {
            setPlaying(false);
        }

        @Override
        public int getDuration() {
            // Long milliseconds are narrowed to int for the platform controller interface.
            return (int) ExoVideoPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) ExoVideoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            ExoVideoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Reads the same flag that ExoVideoPlayer.isPlaying returns.
            return playing;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
}
