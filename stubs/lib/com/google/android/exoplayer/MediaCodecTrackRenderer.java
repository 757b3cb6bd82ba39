/*
 * Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by the registry this build
 * uses): only the decoder error type VideoPlayerView checks with instanceof.
 */
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    /**
     * No decoder could be set up for the stream; retrying does not help.
     */
    public static class DecoderInitializationException extends Exception {
    }
}
