/*
 * Handles clicks on recommendation icons by reading the Content attached to the clicked
 * RecommendIcon, opening the target chosen by its open_content_type, and reporting the click as a
 * "yigou_main_click" analytics event. One shared listener instance serves every icon. Every launch
 * goes through the activity returned by DynamicActivity.getInstance(), so that activity must exist
 * when a click arrives. Types 1001 to 1005 and "00" hand the content's stored intent to openApk,
 * which picks an activity start, a broadcast or a package launch from apk_start_type. The
 * remaining known types open a web page, an image dialog, or a goods, topic, video or category
 * screen.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Content;
import com.selnolix.tvmall.presentation.ui.dynamic.web.WebPageActivity;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.Map;

public class IconClickListener implements View.OnClickListener {

    /**
     * Lazily created singleton using double-checked locking; volatile makes sure other threads see
     * a fully constructed instance.
     */
    private static volatile IconClickListener iconClickListener = null;

    private IconClickListener() {

    }

    public static IconClickListener getInstance() {
        if (iconClickListener == null) {
            synchronized (IconClickListener.class) {
                if (iconClickListener == null)
                    iconClickListener = new IconClickListener();
            }
        }
        return iconClickListener;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes this listener is only set on RecommendIcon views; any other view throws
        // ClassCastException here.
        RecommendIcon recommendIcon = (RecommendIcon) v;
        Content content = recommendIcon.getContent();
        if (content == null) {
            Trace.Info("poster content null");
        } else {
            Trace.Info("click poster = " + recommendIcon.getContent().first_title + " open type = " + content.open_content_type);

            // Every non-null click records content_name and tab_name; the matched branch then adds
            // content_id, which repeats the open type code, and a fixed content_type label.
            Map<String, String> map = new HashMap<>();
            map.put("content_name", content.first_title);
            map.put("tab_name", recommendIcon.getTabName());

            // open_content_type must be non-null, because a string switch on null throws
            // NullPointerException before any event is sent.
            switch (content.open_content_type) {
                case "1001":
                    Trace.Info("打开浏览历史");
                    openApk(content);
                    map.put("content_id", "1001");
                    map.put("content_type", "历史记录");
                    break;
                case "1002":
                    Trace.Info("打开全部分类");
                    openApk(content);
                    map.put("content_id", "1002");
                    map.put("content_type", "全部分类");
                    break;
                case "1004":
                    Trace.Info("打开搜索");
                    openApk(content);
                    map.put("content_id", "1004");
                    map.put("content_type", "搜索");
                    break;
                case "1003":
                    Trace.Info("打开收藏");
                    openApk(content);
                    map.put("content_id", "1003");
                    map.put("content_type", "收藏");
                    break;
                case "1005":
                    Trace.Info("打开设置");
                    openApk(content);
                    map.put("content_id", "1005");
                    map.put("content_type", "设置");
                    break;
                case "00":
                    openApk(content);
                    map.put("content_id", "00");
                    map.put("content_type", "apk拉起");
                    break;
                case "10":
                    // The intent carries the current process id and content.name as the page id.
                    // setPackage limits resolution to this app's own package.
                    Intent intent = new Intent(DynamicActivity.getInstance(), WebPageActivity.class);
                    intent.putExtra("web_pid", android.os.Process.myPid());
                    intent.putExtra("webid", content.name);
                    intent.setPackage("com.selnolix.tvmall");
                    DynamicActivity.getInstance().startActivity(intent);
                    map.put("content_id", "10");
                    map.put("content_type", "网页");
                    break;

                case "20":
                    // content.name holds the image URL, which PicDialog loads when the dialog
                    // starts.
                    PicDialog dialog =
                            new PicDialog(DynamicActivity.getInstance(), R.style.ImageFullDialog, content.name);
                    dialog.show();
                    map.put("content_id", "20");
                    map.put("content_type", "纯图片");
                    break;
                case "41":
                    // The null argument and the fixed label are passed through unchanged to
                    // LaunchHelper.
                    LaunchHelper.startGoodsDetailActivity(DynamicActivity.getInstance(), content.id, null
                            , "应用TAB推荐位");
                    map.put("content_id", "41");
                    map.put("content_type", "商品详情");
                    break;
                case "42":
                    LaunchHelper.startTopicActivity(DynamicActivity.getInstance(), content.id);
                    map.put("content_id", "42");
                    map.put("content_type", "专题");
                    break;
                case "43":
                    LaunchHelper.startVideoPlayActivity(DynamicActivity.getInstance(), true, content.id);
                    map.put("content_id", "43");
                    map.put("content_type", "轮播");
                    break;
                case "44":
                    LaunchHelper.startCategoriesActivity(DynamicActivity.getInstance(), content.id, null);
                    map.put("content_id", "44");
                    map.put("content_type", "商品分类");
                    break;
                // Unrecognised types open nothing, but they are still reported with content_id
                // "-1000".
                default:
                    map.put("content_id", "-1000");
                    map.put("content_type", "unknown");
                    break;
            }

            // This runs after the switch, so the event is sent even when openApk caught and logged
            // a launch failure.
            KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(),"yigou_main_click",map);
        }
    }

    /**
     * Does nothing when start_intent is null or when apk_start_type is not "0", "1" or "2". Each
     * branch catches its own exception and logs it, so a failed launch never escapes to onClick.
     */
    private void openApk(Content content) {
        if (content.start_intent != null) {
            switch (content.apk_start_type) {
                case "0":
                    try {
                        DynamicActivity.getInstance().startActivity(content.start_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace.Fatal("启动activity出错");
                    }
                    break;
                case "1":
                    try {
                        DynamicActivity.getInstance().sendBroadcast(content.start_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace.Fatal("启动broadcast出错");
                    }
                    break;
                case "2":
                    try {
                        // Only the stored intent's package name is used here; its action,
                        // component and extras are ignored.
                        startAppByPackageName(content.start_intent.getPackage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Trace.Fatal("启动 app by packageName 出错");
                    }
                    break;
            }
        }
    }

    private void startAppByPackageName(String pkgName) {
        PackageManager packageManager = DynamicActivity.getInstance().getApplicationContext().getPackageManager();
        // getLaunchIntentForPackage returns null when the package has no launchable activity or is
        // not installed, and in that case the method logs and returns without starting anything.
        Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            Trace.Info("APP package name not found!");
            return;
        }
        DynamicActivity.getInstance().startActivity(intent);
    }
}
