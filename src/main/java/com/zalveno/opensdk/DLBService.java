/*
 * Singleton that sends content play-URL requests as JSON to a native library and routes the native
 * callbacks to one listener. init must run first to set the app id and the native context. Pending
 * content ids are tracked, and results for anything other than the most recent content id are
 * dropped.
 */
package com.zalveno.opensdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DLBService {

	private static final String TAG = "DLBService";

	private static DLBService instance;
	private Context context;
	private String appId;
	private OnDataFetchListener dataFetchListener;
	/**
	 * Content ids that were sent and not yet answered. The value stored is always "0", so only the
	 * keys matter.
	 */
	private Map<String, String> requestQueue = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * The most recently requested content id. It is volatile because callbacks arrive on threads
	 * other than the caller's.
	 */
	private volatile String contentId;

	public static final int ACTION_PLAY_URL = 10;

	public static final String KEY_appid = "appid";
	public static final String KEY_contentid = "contentid";

	public static DLBService getInstance() {
		if (instance == null)
			instance = new DLBService();
		return instance;
	}

	public void init(Context c, String appId) {
		this.context = c;
		this.appId = appId;
		OpenSdkJni.setAppContext(context);
	}

	public void GetOpenContentTVPlayUrl(final String jsonContent, OnDataFetchListener listener) {
		try {
			JSONObject jo = new JSONObject(jsonContent);
			String cid = jo.getString(KEY_contentid);
			if (requestQueue.containsKey(cid) && listener.equals(dataFetchListener)) {//每次相同的请求只处理第一个请求，后面的请求不处理，直到第一个处理完才处理新的请求
				Log.i(TAG, "request already exist:" + cid);
				return;
			}
			// The new id is marked pending and becomes the current one, so any answer still
			// outstanding for an earlier id will be discarded.
			requestQueue.put(cid, "0");
			contentId = cid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataFetchListener = listener;
		// The native call runs on a new thread with appid added to the caller's JSON, so the
		// caller is not blocked. The result arrives later through dataFetchCallback.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonContent);
					jsonObject.put(KEY_appid, DLBService.this.appId);
					OpenSdkJni.getContentTVPlayUrl(jsonObject.toString(), DLBService.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void dataFetchCallback(int action, final String value) {
		if (dataFetchListener != null) {
			// Action 0 carries a full response. Any other action is an error JSON holding
			// contentid and msg.
			if (action == 0) {
				processResponse(value);
			} else {
				try {
					JSONObject jo = new JSONObject(value);
					String cid = jo.optString(KEY_contentid);
					String msg = jo.optString("msg");
					if (!TextUtils.isEmpty(cid)) {
						// The id stops being pending whether or not it is current, but only a
						// current id reaches onFailed.
						requestQueue.remove(cid);
						if (cid.equals(contentId))
							dataFetchListener.onFailed(action, msg);
						else
							Log.i(TAG, "request's contentid is changed, so drop this error message");
					} else
						Log.i(TAG, "unknown error");
				} catch (Exception e) {
						dataFetchListener.onFailed(action, "unknown error");
						// If the error payload cannot be parsed, the listener gets "unknown error"
						// and every pending id is forgotten.
						requestQueue.clear();
				}
			}

		}
	}

	private void processResponse(String rsp) {
		try {
			JSONObject jo = new JSONObject(rsp);
			JSONObject response = jo.optJSONObject("response");
			JSONObject body = null;
			int resultCode = -1;
			String errMsg = "normal error";
			boolean validContentId = false;
			if (response != null) {
				JSONObject header = response.optJSONObject("header");
				body = response.optJSONObject("body");
				if (header != null) {
					String sequence = header.optString("sequence");
					if (!TextUtils.isEmpty(sequence)) {
						// The content id is the part after the first "$" in the sequence, for
						// example "abc$42" gives "42". It is removed from pending whether or not
						// it is current.
						String[] ss = sequence.split("\\$");
						if (ss.length > 1) {
							Log.i(TAG, "sequence:" + ss[1] + " " + contentId);
							if (ss[1].equals(contentId))
								validContentId = true;
							requestQueue.remove(ss[1]);
						}
					}
					JSONObject result = header.optJSONObject("result");
					if (result != null) {
						resultCode = result.optInt("code");
						errMsg = result.optString("desc");
					}
				}
			}
			// Result code 0 with a body sends the body JSON to onSuccess. Otherwise onFailed gets
			// the code and desc, or -1 and "normal error" when the header or result is missing.
			if (validContentId) {
				if (resultCode == 0 && body != null)
					dataFetchListener.onSuccess(body.toString());
				else
					dataFetchListener.onFailed(resultCode, errMsg);
			} else
				Log.i(TAG, "request's contentid is changed, so drop this response");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnDataFetchListener {
		void onSuccess(String json);

		void onFailed(int exception, String msg);
	}

}
