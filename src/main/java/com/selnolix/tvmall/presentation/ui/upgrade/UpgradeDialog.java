/*
 * Offers an app upgrade described by an UpgradeInfo, downloads the package with FileDownloader
 * when the user presses the button, shows progress on a circular bar, and then hands the file to
 * the system package installer. The button click, back press and download outcome each send an
 * analytics event through KKBigDataHelper. mUpgradeState moves from idle to downloading and then
 * to success or fail, and onBackPressed reads it to report only while nothing has started. The
 * download and failure panels are ViewStubs that are inflated lazily, at most once each. When
 * upgrade_mode is 0, the process exits shortly after a successful download.
 */
package com.selnolix.tvmall.presentation.ui.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.domain.kkserver.model.upgrade.UpgradeInfo;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import iapp.eric.utils.base.Trace;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpgradeDialog extends Dialog {

    private LinearLayout mAttentionView;
    private LinearLayout mDownloadView;
    private LinearLayout mFailView;
    private Button mUpdateBtn;
    private CircleProgressBar progressBar;
    /**
     * Lifecycle states for mUpgradeState; only UPGRADE_IDLE is read back (in onBackPressed), the
     * others are written as the download progresses.
     */
    private final int UPGRADE_IDLE = 1, UPGRADE_DOWNLODING = 2, UPGRADE_DOWNLODE_SUCCESS = 3, UPGRADE_DOWNLODE_FAIL = 4;
    private int mUpgradeState = UPGRADE_IDLE;

    private UpgradeInfo upgradeInfo;
    /**
     * Application context, so the toast, analytics, files directory and installer launch do not
     * depend on the dialog's own window context.
     */
    private Context mContext;

    /**
     * info may be null; onCreate then logs and dismisses instead of building the views.
     */
    public UpgradeDialog(@NonNull Context context, @StyleRes int themeResId,UpgradeInfo info) {
        super(context,themeResId);
        upgradeInfo = info;
        mContext = context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide the title, content, attention, button and both ViewStub ids used
        // below, or findViewById returns null and the casts or calls fail.
        setContentView(R.layout.upgrade_layout);
        if (upgradeInfo != null) {

            if (upgradeInfo.upgrade_mode == 0) {
            }

            // Title and description replace the layout's text only when non-empty, so blank server
            // fields leave the layout defaults visible.
            if(!TextUtils.isEmpty(upgradeInfo.upgrade_name)) {
                TextView upgradeTitle = (TextView) findViewById(R.id.upgrade_title);
                upgradeTitle.setText(upgradeInfo.upgrade_name);
            }
            if(!TextUtils.isEmpty(upgradeInfo.description)) {
                TextView upgradeContent = (TextView) findViewById(R.id.upgrade_content);
                upgradeContent.setText(upgradeInfo.description);
            }

            mAttentionView = (LinearLayout) findViewById(R.id.upgrade_attention);
            mUpdateBtn = (Button) findViewById(R.id.upgrade_button);
            mUpdateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (upgradeInfo == null) {
                        CommonUi.getInstance().showToast(mContext, "相关数据不完整，无法升级", 1000);
                        UpgradeDialog.this.dismiss();
                        return;
                    } else {
                        // progressBar doubles as the marker that the download stub is already
                        // inflated, so a second click reuses the views instead of inflating again.
                        mAttentionView.setVisibility(View.GONE);
                        if (progressBar == null) {
                            ViewStub viewStub = (ViewStub) findViewById(R.id.upgrade_downloading); //载入
                            viewStub.inflate();
                            mDownloadView = (LinearLayout) findViewById(R.id.upgrade_download);
                            progressBar = (CircleProgressBar) findViewById(R.id.circle_progress_bar);
                        }
                        // Back and outside touches cannot close the dialog while downloading; both
                        // failure paths set it cancelable again.
                        UpgradeDialog.this.setCancelable(false);
                        startDownload();

                        //大数据 开始升级
                        HashMap<String ,String > map = new HashMap<>();
                        // Click event: user_operation marks the upgrade choice, and upgrade_mode
                        // gets one label for mode 0 and another for every other value.
                        map.put("version_name", upgradeInfo.version_name);
                        map.put("user_operation", "升级");
                        if(upgradeInfo.upgrade_mode == 0) {
                            map.put("upgrade_mode", "强制升级");
                        }else{
                            map.put("upgrade_mode", "非强制升级");
                        }
                        KKBigDataHelper.send(mContext,"yigou_upgrade_show", map);
                    }
                }
            });

        } else {
            //相关数据不存在，没有升级字段。
            Trace.Fatal("upgrade info null");
            // Without upgrade data the dialog closes itself right after creation.
            this.dismiss();
        }
    }

    private void startDownload() {
        // An empty URL is handled as an immediate failure, with the same UI change, state and
        // analytics as the listener's error callback.
        if (TextUtils.isEmpty(upgradeInfo.download_url)){
            Trace.Fatal("下载链接为空");
            setCancelable(true);
            if(mDownloadView != null) {
                mDownloadView.setVisibility(View.GONE);
            }
            // A ViewStub is removed from the hierarchy once inflated, so the stub lookup works
            // only the first time; the mFailView null check keeps it to one inflate.
            if (mFailView == null){
                ViewStub failViewStub = (ViewStub) findViewById(R.id.upgrade_download_failed);
                failViewStub.inflate();
                mFailView = (LinearLayout) findViewById(R.id.upgrade_failed);
            }

            mUpgradeState = UPGRADE_DOWNLODE_FAIL;

            //大数据 下载失败
            HashMap<String ,String > map = new HashMap<>();
            map.put("version_name", upgradeInfo.version_name);
            map.put("is_success", "失败");
            // Failure reuses the download_success event name; the is_success value carries the
            // outcome.
            KKBigDataHelper.send(mContext,"yigou_upgrade_download_success", map);

        }else{
            mUpgradeState = UPGRADE_DOWNLODING;
            String downloadUrl = "";
            // URLs starting with "http" are used as given; otherwise server_addr is prefixed, e.g.
            // server_addr "A" and download_url "/b.apk" give "A/b.apk".
            if (upgradeInfo.download_url.startsWith("http")){
             downloadUrl = upgradeInfo.download_url; // 使用绝对路径
            }else{
             downloadUrl = upgradeInfo.server_addr + upgradeInfo.download_url;
            }

            FileDownloadListener downloadListener = new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                    Trace.Debug("soFarBytes = " + soFarBytes);
                    // Widening to long before multiplying keeps large files from overflowing int:
                    // 30,000,000 bytes times 100 exceeds the int range. Example: 512 of 2048 bytes
                    // gives 25; results of 0 or above 100 are not shown.
                    int percent = (int) ((long) soFarBytes * 100 / totalBytes);
                    if(percent > 0 && percent <= 100) {
                        progressBar.setProgress(percent);
                    }
                }

                @Override
                protected void completed(BaseDownloadTask baseDownloadTask) {
                    // On completion the bar is forced to 100, the installer is launched, the state
                    // and analytics are updated, and the dialog is dismissed.
                    Trace.Info("thread = id = " + Thread.currentThread().getId());
                    progressBar.setProgress(100);

                    installApk(mContext.getApplicationContext(),mContext.getFilesDir() + File.separator + "tvmall.apk");
                    mUpgradeState = UPGRADE_DOWNLODE_SUCCESS;
                    //大数据 下载成功
                     HashMap<String ,String > map = new HashMap<>();
                    map.put("version_name", upgradeInfo.version_name);
                    map.put("is_success", "成功");
                    KKBigDataHelper.send(mContext,"yigou_upgrade_download_success", map);
                    UpgradeDialog.this.dismiss();
                    // For mode 0 the process is terminated 300 ms later on an io thread, after the
                    // installer activity has been requested and the dialog dismissed.
                    if(upgradeInfo.upgrade_mode == 0) {
                        Observable.just(1).delay(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                                .subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        System.exit(0);
                                    }
                                });
                    }
                }

                @Override
                protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                    Trace.Fatal("error +" + throwable.toString());
                    // Mirrors the empty-URL branch: the dialog becomes cancelable, the progress
                    // panel is hidden and the failure panel is shown.
                    mUpgradeState = UPGRADE_DOWNLODE_FAIL;
                    setCancelable(true);
                    if(mDownloadView != null) {
                        mDownloadView.setVisibility(View.GONE);
                    }
                    if (mFailView == null){
                        ViewStub failViewStub = (ViewStub) findViewById(R.id.upgrade_download_failed);
                        failViewStub.inflate();
                        mFailView = (LinearLayout) findViewById(R.id.upgrade_failed);
                    }

                    //大数据 下载失败
                    HashMap<String ,String > map = new HashMap<>();
                    map.put("version_name", upgradeInfo.version_name);
                    map.put("is_success", "失败");
                    KKBigDataHelper.send(mContext,"yigou_upgrade_download_success", map);
                }

                @Override
                protected void warn(BaseDownloadTask baseDownloadTask) {
                }
            };
            // The file is written into the app's private files directory under
            // Constant.APP_UPGRADE_APK_NAME; start() runs asynchronously and reports only through
            // downloadListener.
            FileDownloader
                    .getImpl()
                    .create(downloadUrl)
                    .setPath(mContext.getFilesDir() + File.separator + Constant.APP_UPGRADE_APK_NAME)
                    .setListener(downloadListener)
                    .start();
        }
    }

    public void installApk(Context context, String storePath) {
        Trace.Debug("install Apk path : " + storePath);
        File apkFile = new File(storePath);

        if (apkFile.exists()) {
            String command = "chmod 644 " + storePath;
            Trace.Debug("command: " + command);
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                Trace.Debug("chmod failed");
                e.printStackTrace();
            }
            Trace.Debug("apkFile toString : " + apkFile.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in is an application
            // context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                    "application/vnd.android.package-archive");
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
                Trace.Fatal("installApk catch throwable " + e.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super closes the dialog only while it is cancelable, which is false during a download.
        super.onBackPressed();

        // A back press is reported only before the download starts; upgrade_mode is labelled the
        // same way as in the click event.
        if (mUpgradeState == UPGRADE_IDLE) {
            //大数据 立即升级弹框点击返回
            HashMap<String ,String > map = new HashMap<>();
            map.put("version_name", upgradeInfo.version_name);
            map.put("user_operation", "返回");
            if(upgradeInfo.upgrade_mode == 0) {
                map.put("upgrade_mode", "强制升级");
            }else{
                map.put("upgrade_mode", "非强制升级");
            }
            KKBigDataHelper.send(mContext,"yigou_upgrade_show", map);
        }
    }
}
