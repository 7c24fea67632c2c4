/*
 * Writes messages to android.util.Log at info, debug, warning and error level, all under one
 * static tag that setTag replaces for every later call.
 */
package iapp.eric.utils.base;

import android.util.Log;

/**
 * The app's log, on android.util.Log under one tag.
 */
public class Trace {

    private static String sTag = "Trace";

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void Info(String msg) {
        Log.i(sTag, msg);
    }

    public static void Debug(String msg) {
        Log.d(sTag, msg);
    }

    public static void Warning(String msg) {
        Log.w(sTag, msg);
    }

    public static void Fatal(String msg) {
        Log.e(sTag, msg);
    }
}
