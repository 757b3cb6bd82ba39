/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the buffering policy LivePlayerActivity builds the player with. Holds nothing.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
