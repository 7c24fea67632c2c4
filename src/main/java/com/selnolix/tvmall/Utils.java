/*
 * Device and app lookups that fall back to 0 or empty strings instead of throwing, date text
 * relative to today, and play-address resolution whose result is posted as a GetPlayUrlEvent on
 * EventBus rather than returned.
 */
package com.selnolix.tvmall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;

import com.selnolix.tvmall.model.event.GetPlayUrlEvent;
import com.zalveno.opensdk.DLBService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 本机 MAC 地址（有线优先），取不到时为空串
     */
    public static String getLocalMac() {
        // eth0 is tried before wlan0, so a wired MAC wins when both exist; an interface that is
        // missing, has no address or throws moves on to the next.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface networkInterface = NetworkInterface.getByName(name);
                byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // %02x prints a byte unsigned in two lower-case hex digits, so bytes 0x0a
                        // and 0xff join as 0a:ff.
                        sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            } catch (SocketException e) {
                // 试下一个网卡
            }
        }
        return "";
    }

    /**
     * 渠道名：清单中的 UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Empty when the manifest has no meta-data or no such key.
            return metaData == null ? "" : metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 当前平台名，如 hisiv500、mstar6a638
     */
    public static String getCurPlatform(Context context) {
        // The ro.board.platform system property, or Build.HARDWARE when it is unset.
        return SystemProperties.get("ro.board.platform", Build.HARDWARE);
    }

    public static int dip2px(Context context, float dpValue) {
        return CommonFunction.dip2px(context, dpValue);
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        return getBeforeDate(0);
    }

    /**
     * 相对今天 days 天的时间，yyyy-MM-dd HH:mm:ss；days 为负表示之前
     */
    public static String getBeforeDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Shifts by whole days and keeps the clock time: -7 gives the same time a week earlier,
        // across month ends.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // A new SimpleDateFormat on each call, because one instance must not be used by several
        // threads at once.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
    }

    /**
     * 获取播放地址：partnerId 为1时通过 DLBService 解析，其余直接使用 url；结果以 GetPlayUrlEvent 发出
     */
    public static void doJson(int partnerId, String url) {
        // Only partner 1 needs resolving; any other id posts the given url back unchanged as a
        // success.
        if (partnerId != 1) {
            EventBus.getDefault().post(new GetPlayUrlEvent(Constant.ReturnType.SUCCESS, url));
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("contentid", url);
            DLBService.getInstance().GetOpenContentTVPlayUrl(object.toString(), new DLBService.OnDataFetchListener() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray tags = new JSONObject(s).getJSONArray("tags");
                        // One tag uses index 0, and two or more use index 1; an empty array also
                        // asks for index 1, which throws JSONException and ends as FAIL.
                        JSONObject tag = tags.getJSONObject(tags.length() == 1 ? 0 : 1);
                        // series holds a JSON array encoded as a string, so it is parsed a second
                        // time before the first entry's play_url is taken.
                        String playUrl = new JSONArray(tag.getString("series")).getJSONObject(0).getString("play_url");
                        EventBus.getDefault().post(new GetPlayUrlEvent(Constant.ReturnType.SUCCESS, playUrl));
                    } catch (JSONException e) {
                        EventBus.getDefault().post(new GetPlayUrlEvent(Constant.ReturnType.FAIL, null));
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    EventBus.getDefault().post(new GetPlayUrlEvent(Constant.ReturnType.FAIL, null));
                }
            });
        } catch (JSONException e) {
            // Reached only if building the request object fails; the fetch itself reports through
            // the listener.
            EventBus.getDefault().post(new GetPlayUrlEvent(Constant.ReturnType.FAIL, null));
        }
    }
}
