/*
 * Settings screen with two rows: checking for an app upgrade and opening the About dialog. On
 * creation it logs an entry event, asks the server for upgrade info and shows the default
 * up-to-date hint. onMessageEvent keeps only a successful result that needs an upgrade and changes
 * the hint to match. onClick reads that kept result to choose between the upgrade dialog and an
 * up-to-date toast, and logs which one it chose. EventBus registration in onCreate is paired with
 * unregistration in onDestroy, and the Umeng session calls are paired in onResume and onPause.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.AppUpgradeEvent;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.ui.upgrade.UpgradeDialog;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置主界面
 */

public class SettingsActivity extends Activity implements  View.OnClickListener {

    private RelativeLayout      mUpgradeBtn;
    private RelativeLayout      mAboutBtn;

    /**
     * Created on the first About click and reused after that, so repeated clicks show the same
     * dialog instance.
     */
    private AboutDialog mAboutDialog;
    private TextView    mVersionText;
    private TextView    mUpgradeHint;
    /**
     * Set only by onMessageEvent, and only for a successful result that needs an upgrade. While it
     * is null, including before any result arrives, onClick treats the app as up to date.
     */
    private AppUpgradeEvent mAppUpgradeEvent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Registering before the upgrade request means any AppUpgradeEvent posted from this point
        // on can reach onMessageEvent.
        EventBus.getDefault().register(this);

        Map<String, String> map = new HashMap<>();
        // The entry event carries an empty parameter map.
        KKBigDataHelper.send(this,"yigou_setting_enter",map);
        KKServerService.getInstance().getAppUpgradeInfo(false,getApplicationContext());

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called as a pair for each
        // visible period.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops bus events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews(){
        mUpgradeHint = (TextView) findViewById(R.id.setting_upgrade_hint);

        // Default hint text, which stays until onMessageEvent reports a needed upgrade.
        mUpgradeHint.setText("已是最新版本");

        mUpgradeBtn = (RelativeLayout) findViewById(R.id.setting_upgrade);
        mAboutBtn = (RelativeLayout) findViewById(R.id.setting_about);
        mUpgradeBtn.setOnClickListener(this);
        mAboutBtn.setOnClickListener(this);
        mVersionText = (TextView) findViewById(R.id.setting_version);
        // The version name gets a "V " prefix, so a version name of 1.2 shows as "V 1.2".
        mVersionText.setText("V "+Constant.mAppVersionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_upgrade:{
                Map<String,String> map = new HashMap<>();
                // With no stored event, the else branch shows the up-to-date toast. Because only
                // events that need an upgrade are stored, the inner needUpgrade check passes
                // whenever this branch runs.
                if(mAppUpgradeEvent != null){
                    if(mAppUpgradeEvent.needUpgrade){
                        UpgradeDialog upgradeDialog = new UpgradeDialog(this,R.style.MallDialog,mAppUpgradeEvent.info);
                        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(mAppUpgradeEvent.info!= null){
                                    if(mAppUpgradeEvent.info.upgrade_mode == 0){
                                    }
                                }
                            }
                        });
                       upgradeDialog.show();
                        // The click log records whether an upgrade was offered, plus the offered
                        // version name, or fixed placeholder values when it was not.
                        map.put("need_upgrade","需要");
                        map.put("version_name",mAppUpgradeEvent.info.version_name);
                    }
                }else{
                    CommonUi.getInstance().showToast(SettingsActivity.this,new SpannableStringBuilder("已是最新版本"),1500);
                    map.put("need_upgrade","不需要");
                    map.put("version_name","无");
                }
                // The click event is sent in both branches, carrying whichever values the branch
                // put into the map.
                KKBigDataHelper.send(this,"yigou_setting_click_ver",map);
                break;
            }
            case R.id.setting_about:{

                if(mAboutDialog == null){
                    mAboutDialog = new AboutDialog(this,R.style.AppTheme);
                }
                mAboutDialog.show();
                Map<String,String> map = new HashMap<>();
                KKBigDataHelper.send(this,"yigou_setting_click_about",map);

                break;
            }
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUpgradeEvent event) {
        Trace.Info("##onMessageEvent");
        // A failed result, or one that needs no upgrade, leaves both the hint and the stored event
        // unchanged.
        if(event.isSuccess){
            if(event.needUpgrade){
                mUpgradeHint.setText("发现新版本");
                mAppUpgradeEvent = event;
            }
        }
    }
}
