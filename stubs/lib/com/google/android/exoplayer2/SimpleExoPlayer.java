/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the player LivePlayerActivity drives. It renders nothing; it keeps the media source and
 * state it is given, so a test can see what was asked to play.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private MediaSource mediaSource;
    private int prepareCount;
    private boolean playWhenReady;
    private boolean stopped;
    private boolean released;

    SimpleExoPlayer() {
    }

    /** Replaces whatever was playing with this source. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        prepareCount++;
        stopped = false;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Stop: playback ends until the next prepare. */
    public void c() {
        stopped = true;
    }

    /** Release: the player is not used again. */
    public void d() {
        released = true;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getPrepareCount() {
        return prepareCount;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isReleased() {
        return released;
    }
}
