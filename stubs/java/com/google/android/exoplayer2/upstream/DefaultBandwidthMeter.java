/*
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served): see DataSource.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
