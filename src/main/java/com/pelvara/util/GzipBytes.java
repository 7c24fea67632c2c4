/*
 * Gzip-compresses and decompresses whole byte arrays in memory, with compressToByte and uncompress
 * as inverse operations. Both return null for null or empty input. Both also return null when an
 * IOException occurs, after printing its stack trace.
 */
package com.pelvara.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipBytes {
    public static byte[] compressToByte(byte[] bufferbytes) {
        if ((bufferbytes == null) || (bufferbytes.length == 0)) {
            return null;
        }
        ByteArrayOutputStream byteOut = null;
        GZIPOutputStream zipOutGzip = null;
        byte[] buffer = null;
        try {
            byteOut = new ByteArrayOutputStream();
            zipOutGzip = new GZIPOutputStream(byteOut);
            zipOutGzip.write(bufferbytes);
            // The gzip stream must be closed before byteOut is read, because closing finishes the
            // deflate data and writes the gzip trailer; reading earlier would give a truncated
            // stream.
            zipOutGzip.close();
            buffer = byteOut.toByteArray();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
            } catch (Exception e2) {
            }
        }

        return buffer;
    }

    public static byte[] uncompress(byte[] item) {
        if ((item == null) || (item.length == 0)) {
            return null;
        }
        ByteArrayOutputStream byteOut = null;
        ByteArrayInputStream byteIn = null;
        GZIPInputStream zipInGzip = null;
        byte[] buffer = null;
        try {
            byteOut = new ByteArrayOutputStream();
            byteIn = new ByteArrayInputStream(item);
            zipInGzip = new GZIPInputStream(byteIn);
            // The compressed length only sets the chunk size, for example 200-byte input is read
            // in chunks of up to 200 bytes, while byteOut grows to the full decompressed size.
            int buffsize = item.length;
            byte[] tmpbuffer = new byte[buffsize];
            int len = 0;
            // The loop ends when read returns -1 at end of stream.
            while ((len = zipInGzip.read(tmpbuffer)) >= 0) {
                byteOut.write(tmpbuffer, 0, len);
            }
            // An IOException in the loop, for example on input that is not gzip, skips this line,
            // so the caller gets null rather than partial output.
            buffer = byteOut.toByteArray();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
                if (byteIn != null) {
                    byteIn.close();
                }
                if (zipInGzip != null) {
                    zipInGzip.close();
                }
            } catch (Exception e2) {

            }
        }

        return buffer;
    }

}
