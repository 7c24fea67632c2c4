package com.selnolix.tvmall;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Robolectric starts this in place of the manifest's GlobalData: it sets the native library
 * folder that a device always sets and Robolectric leaves null (Fresco's SoLoader needs it), then
 * runs the real GlobalData.onCreate.
 */
public class TestGlobalData extends GlobalData {

    @Override
    public void onCreate() {
        try {
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("native").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
