/*
 * Loads the dlbservice native library when the class initializes, and declares its two static
 * native entry points.
 */
package com.zalveno.opensdk;

import android.content.Context;

public class OpenSdkJni {

	static {
		try {
			System.loadLibrary("dlbservice");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public native static void getContentTVPlayUrl(String jsonContent, DLBService service);
	public native static void setAppContext(Context context);

}
