/*
 * Stand-in for the TV maker's system library (com.selnolix.android.tv, not served): the device's
 * firmware version, read from the system property ro.build.version.incremental ("V2.1.0"-style on
 * the maker's sets).
 */
package com.selnolix.android.tv;

import android.content.Context;
import android.os.SystemProperties;

public class KKCommonManager {

    private static KKCommonManager sInstance;

    public static synchronized KKCommonManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KKCommonManager();
        }
        return sInstance;
    }

    public String getVersion() {
        return SystemProperties.get("ro.build.version.incremental", null);
    }
}
