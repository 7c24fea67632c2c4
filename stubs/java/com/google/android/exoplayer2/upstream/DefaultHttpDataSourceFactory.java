/*
 * Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (not served): its data sources open an
 * http(s) address with the user agent, following redirects, and fail on an error status.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;

    /**
     * The listener is ignored in this stub.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private HttpURLConnection connection;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                // A status outside 2xx throws a plain IOException in this stub, where the library
                // throws its InvalidResponseCodeException.
                if (code < 200 || code > 299) {
                    close();
                    throw new IOException("Response code: " + code);
                }
                return connection.getContentLengthLong();
            }

            @Override
            public Uri getUri() {
                return connection == null ? null : Uri.parse(connection.getURL().toString());
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
