/*
 * Stand-in for ExoPlayer 2's HttpDataSource (not served): see DataSource.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
