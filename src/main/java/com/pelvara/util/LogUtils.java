package com.pelvara.util;

import android.util.Log;

/**
 * The SDK's log; debug and info lines are written only when the client was started with debug on.
 */
public class LogUtils {

	private static final String TAG = "BigDataSDK";
	private static boolean debug = false;

	public static void setLogLevel(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
