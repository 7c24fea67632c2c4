/*
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served): the listener GlobalData hands to
 * its data source factories; it measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
