/*
 * Hosts the mall's home screen. onCreate inflates the layout, sets up focus tracking and gives the
 * fragment manager to the tab group. After that the screen switches among a loading view, an error
 * view that is only inflated when first needed, and the shortcut and tab content, through
 * showMainLayout and showErrorLayout. A static reference set in onCreate lets other code reach the
 * running instance, for example to add a video view to the root. Lifecycle callbacks are forwarded
 * to the HomeTab singleton and the analytics agent, and the back key opens a quit dialog unless
 * the error view is showing.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnolix.commontrack.TrackBaseActivity;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.presentation.FocusFactory;
import com.selnolix.tvmall.presentation.ui.others.QuitDialog;
import com.selnolix.tvmall.presentation.ui.player.TVMallVideoView;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

public class DynamicActivity extends TrackBaseActivity{

    /**
     * Assigned in onCreate and returned by getInstance; nothing in this class resets it.
     */
    private static DynamicActivity SInstance;
    private FrameLayout mRoot;
    private ShortcutLayout mShortcutRoot;
    private TabGroup mTabRoot;
    /**
     * Stays null until showErrorLayout inflates the stub, so null here means the error view has
     * never been shown.
     */
    private RelativeLayout mRetryRoot;
    private LinearLayout mLoadingLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.Info("onCreate");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        FocusFactory focusFactory = new FocusFactory();
        focusFactory.initFocus(getTrackBuilder(), getApplicationContext());
        // Set before setContentView, so getInstance already returns this activity while the view
        // fields below are still unassigned.
        SInstance = this;
        setContentView(R.layout.dynamic_main);
        mRoot = (FrameLayout) findViewById(R.id.main_root);
        mShortcutRoot = (ShortcutLayout) findViewById(R.id.shortcut_root);
        mTabRoot = (TabGroup) findViewById(R.id.tab_root);
        mLoadingLayout = (LinearLayout) findViewById(R.id.load_layout);
        // The tab group receives the support fragment manager once here, after its view has been
        // found.
        mTabRoot.setFragmentManager(this.getSupportFragmentManager());
        Trace.Info("taskid = " + getTaskId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Trace.Info("##### onResume");
        MobclickAgent.onResume(this);
        HomeTab.getInstance().onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if(level == TRIM_MEMORY_UI_HIDDEN) {
            Trace.Info("onTrimMemory");
        }
    }

    public static DynamicActivity getInstance(){
        return SInstance;
    }

    /**
     * Each view is null-checked because the error view may never have been inflated; the shortcut
     * and tab views are only made visible together.
     */
    public void showMainLayout(){
        if(mRetryRoot != null) {
            mRetryRoot.setVisibility(View.GONE);
        }
        if(mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if(mShortcutRoot != null && mTabRoot != null) {
            mShortcutRoot.setVisibility(View.VISIBLE);
            mTabRoot.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorLayout(){
        Trace.Info("show error UI");
        if(mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        // The first call inflates the ViewStub and wires the retry button; later calls only show
        // the existing view again, since a ViewStub can be inflated only once.
        if(mRetryRoot == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.main_error_root);
            stub.inflate();
            mRetryRoot = (RelativeLayout) findViewById(R.id.error_root);
            Button retry = (Button) findViewById(R.id.retry);
            retry.setVisibility(View.VISIBLE);
            retry.setTag(R.id.track_type_id, "TabTrack");
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Trace.Info("重新尝试获取数据");
                    // Retry requests the tab data and upgrade info again, then swaps the error
                    // view for the loading view, which stays up until showMainLayout or
                    // showErrorLayout runs again.
                    KKServerService.getInstance().getDynamicTabData(getApplicationContext());
                    KKServerService.getInstance().getAppUpgradeInfo(true, getApplicationContext());
                    mRetryRoot.setVisibility(View.GONE);
                    if(mLoadingLayout != null) {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Puts focus on retry so a key press can activate it without navigating first.
            retry.requestFocus();
        } else {
            mRetryRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mRoot is assigned in onCreate, so this must not be called before the activity has been
     * created.
     */
    public void InitVideoView(TVMallVideoView videoView, FrameLayout.LayoutParams layoutParams){
        mRoot.addView(videoView,layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Trace.Info("##### onStart");
        HomeTab.getInstance().onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Trace.Info("onKeyDown=======");
            // The quit dialog appears when the error view was never inflated or is hidden; while
            // the error view shows, back falls through to the default handling.
            if(mRetryRoot == null || (mRetryRoot != null && mRetryRoot.getVisibility() != View.VISIBLE)) {
                QuitDialog quitDialog = new QuitDialog(this, R.style.MallDialog);
                quitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setTrackVisibility(true);
                    }
                });
                // Tracking visibility is switched off while the dialog is open and switched back
                // on in its dismiss listener.
                setTrackVisibility(false);
                quitDialog.show();
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Returning true consumes the back key, so the default handling does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Trace.Info("##### onStop");
        HomeTab.getInstance().onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Trace.Info("##### onPause");
        MobclickAgent.onPause(this);
        HomeTab.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // System.exit ends the process and does not return normally, so the super call after it is
        // not reached.
        System.exit(0);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Trace.Info("onNewIntent");
    }


}
