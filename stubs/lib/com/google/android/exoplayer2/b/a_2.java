/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the obfuscated adaptive track selection, of which LivePlayerActivity uses the factory a_3.
 */
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class a_2 {

    /**
     * The adaptive track selection factory. Adapts nothing.
     */
    public static class a_3 {
        public a_3(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
