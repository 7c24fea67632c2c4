/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served): its data sources pass http(s)
 * addresses to the base factory's and open the others (file, content) through the ContentResolver.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The TransferListener is ignored in this stub, while the library's factory passes it on to
     * the sources it creates.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource http;
            private AssetFileDescriptor file;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    http = baseDataSourceFactory.createDataSource();
                    return http.open(dataSpec);
                }
                // In this stub every scheme other than http and https goes through the
                // ContentResolver; the library's source has separate readers for schemes such as
                // asset.
                uri = dataSpec.uri;
                file = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (file == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                return file.getLength();
            }

            @Override
            public Uri getUri() {
                return http != null ? http.getUri() : uri;
            }

            @Override
            public void close() throws IOException {
                if (http != null) {
                    http.close();
                }
                if (file != null) {
                    file.close();
                }
            }
        };
    }
}
