/*
 * Stand-in for ExoPlayer 2's TransferListener (not served): the type the data source factories take.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
