/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the player LivePlayerActivity drives. It renders nothing; it keeps the media source and
 * whether to play it, so a test can see what was asked to play.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private MediaSource mediaSource;
    private boolean playWhenReady;

    SimpleExoPlayer() {
    }

    /** Replaces whatever was playing with this source. */
    public void prepare(MediaSource mediaSource) {
        // Only stores the source here; ExoPlayer's prepare also starts loading it.
        this.mediaSource = mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** Stop: playback ends until the next prepare. */
    public void stop() {
    }

    /** Release: the player is not used again. */
    public void release() {
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }
}
