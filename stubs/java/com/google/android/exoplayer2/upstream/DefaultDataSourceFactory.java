/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served): see DataSource.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
