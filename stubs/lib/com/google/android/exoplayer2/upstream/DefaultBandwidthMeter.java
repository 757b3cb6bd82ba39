/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by the registry this build
 * uses): the bandwidth meter LivePlayerActivity hands to the track selection factory. Measures
 * nothing.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
