/*
 * Stand-in for ExoPlayer 2's data source types (com.google.android.exoplayer2 is not served): only
 * the names GlobalData uses; nothing in the app reads through them.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
