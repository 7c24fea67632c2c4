/*
 * Stand-in for ExoPlayer 2's DataSource (com.google.android.exoplayer2 is not served): what opens
 * a media address, with only the members the stand-in player calls.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the address of dataSpec and returns its length in bytes, -1 if unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** The address being read, after any redirect. */
    Uri getUri();

    void close() throws IOException;
}
