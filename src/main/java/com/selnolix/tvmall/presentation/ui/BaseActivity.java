/*
 * Reads the killprocess and backmain boolean extras once in onCreate into two fields, which
 * onBackPressed and onDestroy consult later; extras changed after onCreate have no effect.
 */
package com.selnolix.tvmall.presentation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import iapp.eric.utils.base.Trace;

/***
 * 界面的父类。
 * 读取启动Intent中的killprocess与backmain参数：
 * backmain为true时，返回键会先启动动态主界面；
 * killprocess为true时，界面销毁后结束进程。
 */
public class BaseActivity extends Activity {

    private boolean isNeedKillProcess = false; // 是否需要完成此界面后，销毁进程
    private boolean isBackMain = false; // 是否需要返回主界面

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra leaves its flag false.
        if (intent.hasExtra("killprocess")) {
            isNeedKillProcess = intent.getBooleanExtra("killprocess", false);
        }
        if (intent.hasExtra("backmain")) {
            isBackMain = intent.getBooleanExtra("backmain", false);
        }
    }

    @Override
    public void onBackPressed() {
        Trace.Info("base onBackPressed");
        if (isBackMain) {
            Intent intent = new Intent();
            intent.setPackage("com.selnolix.tvmall");
            intent.setClassName("com.selnolix.tvmall", "com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity");
            // The main activity is started before super.onBackPressed finishes this one, so it
            // comes up in its place.
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isNeedKillProcess) {
            // Runs after super.onDestroy, so the destroy callbacks finish before the process is
            // killed.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
