/*
 * Stand-in for ExoPlayer 2's VideoListener (not served): the first frame drawn.
 */
package com.google.android.exoplayer2.video;

public interface VideoListener {

    default void onRenderedFirstFrame() {
    }
}
