package com.pelvara.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.pelvara.SDK.ConfigRead;

import java.util.Map;

/**
 * The fields sent with every log: the device's serial number, its Android id as open id, the app's
 * version, and the version of the server configuration stored in ComFields.properties.
 */
public class ComFields {

	private final String sn;
	private final String open_id;
	private final String app_version;
	private final int cVersion;

	public ComFields(Context context, ContentResolver resolver, String confSavePath) {
		sn = Build.SERIAL;
		open_id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		app_version = version;
		int conf = 0;
		Map pop = new ConfigRead().ReadProperties("ComFields", confSavePath);
		if (pop != null && pop.get("cVersion") != null) {
			try {
				conf = Integer.parseInt(pop.get("cVersion").toString().trim());
			} catch (NumberFormatException e) {
				LogUtils.e("bad cVersion: " + pop.get("cVersion"));
			}
		}
		cVersion = conf;
	}

	public String getSn() {
		return sn;
	}

	public String getOpen_id() {
		return open_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public int getCVersion() {
		return cVersion;
	}
}
