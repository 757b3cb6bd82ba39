/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the track selector LivePlayerActivity builds the player with. Selects nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.b.a_2;

public class DefaultTrackSelector {
    public DefaultTrackSelector(a_2.a_3 trackSelectionFactory) {
    }
}
