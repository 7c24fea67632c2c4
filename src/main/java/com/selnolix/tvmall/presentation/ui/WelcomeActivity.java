/*
 * Splash screen that fires the dynamic-tab and upgrade requests, then after a 2000 ms timer
 * replaces its whole task with the dynamic main activity. The timer is an Rx subscription kept in
 * a field, so pressing back or destroying the activity cancels the pending jump.
 */
package com.selnolix.tvmall.presentation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/***
 * 从TV启动的欢迎界面。
 * 启动时请求数据，显示2s后进入主界面，并销毁本界面
 */
public class WelcomeActivity extends Activity {

    private Subscription subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KKServerService.getInstance().getDynamicTabData(getApplicationContext()); // 请求接口数据，数据完成后，动态界面的数据才会被加载，不阻塞主线程
        KKServerService.getInstance().getAppUpgradeInfo(true,getApplicationContext()); // 获取最新的版本信息
        // Observable.just(1) emits once; delay holds it for 2000 ms, and observeOn moves the
        // callback to the main thread, where startActivity and finish are called.
        subscription = Observable.just(1).delay(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        Intent intent = new Intent();
                        intent.setPackage("com.selnolix.tvmall");
                        intent.setClassName("com.selnolix.tvmall", "com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity");
                        // NEW_TASK together with CLEAR_TASK empties the existing task, so the main
                        // activity becomes its root and pressing back there does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Set before startActivity so the flag is already true when the main
                        // activity starts.
                        Constant.isFromWelcomePage = true; // 标记从欢迎界面跳入动态界面的
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0); // 去除跳转动画效果
                    }
                });
        Trace.Info("taskid = " + getTaskId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each resume of this screen is matched
        // by a pause.
        MobclickAgent.onResume(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Trace.Info("onBackPressed");
        // By this point super has begun finishing the activity; unsubscribing stops the delayed
        // callback from starting the main activity afterwards.
        if (subscription != null && !subscription.isUnsubscribed()) {
            Trace.Info("onBackPressed unsubscribe");
            subscription.unsubscribe(); // 解除绑定数据
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Trace.Info("onDestroy");
        // Also cancels the timer on any other destroy path, so a pending callback cannot start the
        // main activity after this activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            Trace.Info("onDestroy isUnsubscribed");
            subscription.unsubscribe(); // 解除绑定数据
        }
    }
}
