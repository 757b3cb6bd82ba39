/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the listener type of HlsMediaSource's last argument (LivePlayerActivity passes null).
 */
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
