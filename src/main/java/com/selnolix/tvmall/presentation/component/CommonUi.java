/*
 * Shows one custom toast at a time and keeps it up for a chosen time by showing it again every 3
 * seconds. show inflates the layout and passes the toast to showMyToast. showMyToast starts a
 * repeating timer, which shows the toast while isDismiss is false, and a one-shot delayed cancel
 * that ends it. dismissToast cancels after 500 ms and dismissToastImm cancels at once. All state
 * lives in a singleton created on first use.
 */
package com.selnolix.tvmall.presentation.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;

import iapp.eric.utils.base.Trace;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CommonUi {
    private CommonUi(){

    }
    private static CommonUi instance = null;
    /**
     * The toast being shown, or null when none is.
     */
    Toast t = null;
    /**
     * True whenever no toast should be visible; every timer tick checks it before showing the
     * toast.
     */
    boolean isDismiss = true;
    Subscription defCancelSub;
    Subscription manCancelSub;
    Subscription timer;
    public static CommonUi getInstance(){
        if(instance==null){
            instance = new CommonUi();
        }
        return instance;
    }

    /**
     * Drops the singleton, so the next getInstance starts with no toast or subscriptions.
     */
    public static void clear(){
        instance = null;
    }

    public void showToast(Context context,String toast,int duration){
        show(context,toast,duration);
    }

    public void showToast(Context context,int toast,int duration){
        show(context,context.getResources().getString(toast),duration);
    }

    public void showToast(Context context,SpannableStringBuilder builder,int duration){
        show(context,builder,duration);
    }

    private void show(Context context, String text, int duration){
        // 0 and 1 are the values of Toast.LENGTH_SHORT and LENGTH_LONG and are mapped to 3000 and
        // 5000 ms; any other value is taken as milliseconds.
        if(duration==0){
            duration = 3000;
        }else if(duration==1){
            duration = 5000;
        }
        // Ends the previous toast and its timers before the new one is built.
        dismissToastImm();
        isDismiss = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toast);
        t = new Toast(context);
        tv.setText(text);
        t.setDuration(Toast.LENGTH_LONG);
        // The toast sits centered horizontally, 82 dp above the bottom.
        t.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, Utils.dip2px(context,82));
        t.setView(v);
        showMyToast(t,duration);
    }

    /**
     * Unlike the String overload, duration is used as milliseconds exactly as given, so 0 and 1
     * are not mapped to 3000 and 5000.
     */
    private void show(Context context, SpannableStringBuilder builder, int duration){
        dismissToastImm();
        isDismiss = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toast);
        t = new Toast(context);
        tv.setText(builder);
        t.setDuration(Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, Utils.dip2px(context,82));
        t.setView(v);
        showMyToast(t,duration);
    }

    private void showMyToast(final Toast toast, int cnt){
        // Stops any pending cancels and the old timer, so that an earlier scheduled cancel cannot
        // close this new toast.
        if(manCancelSub!=null&&!manCancelSub.isUnsubscribed()){
            manCancelSub.unsubscribe();
        }
        if(defCancelSub!=null&&!defCancelSub.isUnsubscribed()){
            defCancelSub.unsubscribe();
        }
        if(timer!=null&&!timer.isUnsubscribed()){
            timer.unsubscribe();
        }

        // Emits at once and then every 3000 ms; with cnt 5000 the toast is shown at 0 and at 3000
        // ms and cancelled at 5000.
        timer = Observable
                .timer(0, 3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Trace.Info("call##show");
                if(!isDismiss){
                    toast.show();
                }
            }
        });
        // After cnt ms on the main thread, marks the toast dismissed, cancels it, clears t and
        // stops the repeating timer.
        defCancelSub = Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .delay(cnt, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        Trace.Info("call##defCancel");
                        isDismiss = true;
                        toast.cancel();
                        t = null;
                        if(timer!=null&&!timer.isUnsubscribed()){
                            timer.unsubscribe();
                        }
                    }
                });
    }

    public void dismissToast(){
        // Set first, so timer ticks stop showing the toast even before the delayed cancel runs.
        isDismiss = true;
        if(t!=null){
            manCancelSub = Observable.just(1)
                    .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            Trace.Info("call##manCancel");
                            // t is checked again because dismissToastImm may have cleared it
                            // during the 500 ms delay.
                            if(t!=null){
                                t.cancel();
                                t = null;
                            }
                        }
                    });
        }

        // The timer and the default cancel stop at once, so only the delayed cancel above can
        // close the toast.
        if(timer!=null&&!timer.isUnsubscribed()){
            timer.unsubscribe();
        }
        if(defCancelSub!=null&&!defCancelSub.isUnsubscribed()){
            defCancelSub.unsubscribe();
        }
    }

    public void dismissToastImm(){
        // Cancels at once and stops both subscriptions; show calls it before each new toast.
        isDismiss = true;
        if(t!=null){
            t.cancel();
            t = null;
        }
        if(timer!=null&&!timer.isUnsubscribed()){
            timer.unsubscribe();
        }
        if(defCancelSub!=null&&!defCancelSub.isUnsubscribed()){
            defCancelSub.unsubscribe();
        }
    }
}
