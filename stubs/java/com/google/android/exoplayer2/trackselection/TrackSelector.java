/*
 * Stand-in for ExoPlayer 2's TrackSelector (not served): the stand-in player plays the one track
 * that MediaPlayer chooses.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
