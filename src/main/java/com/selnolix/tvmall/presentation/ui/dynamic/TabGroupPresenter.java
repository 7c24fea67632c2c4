/*
 * Drives the home screen's tab setup, upgrade prompt and activity popup through sticky events on
 * the default EventBus, all handled on the main thread. The constructor registers this object.
 * Unless Constant shows the screen was reached from another activity or the welcome page, it also
 * requests tab data and upgrade info itself. A successful tab result fills TabGroup, and short
 * delays later restore the saved tab and start the home video. An upgrade result either shows
 * UpgradeDialog or requests activity pop info, whose result prefetches a poster and then shows
 * ActivityPopDialog. Each handler removes its sticky event once handled, except upgrade events
 * whose isFromeHome is false.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.event.ActivityEvent;
import com.selnolix.tvmall.data.event.AppUpgradeEvent;
import com.selnolix.tvmall.data.event.TabDataDoneEvent;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabContent;
import com.selnolix.tvmall.presentation.ui.others.ActivityPopDialog;
import com.selnolix.tvmall.presentation.ui.upgrade.UpgradeDialog;

import iapp.eric.utils.base.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TabGroupPresenter {

    /**
     * Replaced by the event's list whenever a non-empty tab result arrives.
     */
    private List<TabContent> recommendTabs = new ArrayList<>();
    /**
     * Set as soon as a TabDataDoneEvent arrives, whether or not it succeeded.
     */
    private boolean isGetDynamicDataDone = false;
    /**
     * Set only for upgrade events whose isFromeHome is true.
     */
    private boolean isgetUpgradeDone = false;
    /**
     * Set when any ActivityEvent arrives, successful or not.
     */
    private boolean isGetActivityDone = false;

    public TabGroupPresenter() {
        // EventBus throws if the same subscriber registers twice, hence the check; registering
        // also delivers any sticky events already posted to the handlers below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // When either flag is set, no request is made here, and the handlers act only on sticky
        // events posted elsewhere.
        if (!Constant.isFromOtherActivity && !Constant.isFromWelcomePage) {
            Trace.Info("从别处启动，主动获取数据");
            KKServerService.getInstance().getDynamicTabData(DynamicActivity.getInstance().getApplicationContext());
            KKServerService.getInstance().getAppUpgradeInfo(true, DynamicActivity.getInstance().getApplicationContext());
        }
    }

    /**
     * A null, empty or failed result shows the error layout after 300 ms. Otherwise each tab is
     * added with a RecommendTabButton whose first flag is true only for the first tab and whose
     * second flag is true only for the last; a single tab gets both.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(final TabDataDoneEvent event) {
        Trace.Info("recieve TabDataDoneEvent");
        isGetDynamicDataDone = true;
        if (event.isSuccess && event.tabs != null && event.tabs.size() > 0) {
            //加载目录数据
            recommendTabs = event.tabs;
            if (event.tabs.size() == 1) {

                TabContent tabContent = event.tabs.get(0);
                TabGroup.sInstance.addTab(tabContent.getTabTitle(), tabContent,
                                          new RecommendTabButton(tabContent.getTabTitle(), true, true));
            } else {

                TabContent tabContent = event.tabs.get(0);
                TabGroup.sInstance.addTab(tabContent.getTabTitle(), tabContent,
                                          new RecommendTabButton(tabContent.getTabTitle(), true, false));
                // Covers indexes 1 to size-2 only, so with two tabs it never runs; with four tabs
                // it adds indexes 1 and 2.
                for (int i = 1; i < event.tabs.size() - 1; i++) {

                    TabContent middleTabContent = event.tabs.get(i);
                    TabGroup.sInstance.addTab(middleTabContent.getTabTitle(), middleTabContent,
                                              new RecommendTabButton(middleTabContent.getTabTitle(), false, false));
                }
                TabContent lastTabContent = event.tabs.get(event.tabs.size() - 1);
                TabGroup.sInstance.addTab(lastTabContent.getTabTitle(), lastTabContent,
                                          new RecommendTabButton(lastTabContent.getTabTitle(), false, true));
            }

            TabGroup.sInstance.updateTabGroupView();
            // Waits 200 ms, then on the main thread clamps Constant.tabIndex into 0..size-1,
            // selects that tab, focuses its button and shows the main layout. With four tabs,
            // tabIndex 7 gives 3 and -2 gives 0.
            Observable.just(1).delay(200l, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    int pos = 0;
                    if (Constant.tabIndex <= 0) {
                        pos = 0;
                    } else if (Constant.tabIndex >= event.tabs.size()) {
                        pos = event.tabs.size() - 1;
                    } else {
                        pos = Constant.tabIndex;
                    }
                    TabGroup.sInstance.setCurrentTab(event.tabs.get(pos).getTabTitle(), false);
                    View tView = TabGroup.sInstance.getCurrentTabButtonView();
                    if (tView != null) {
                        tView.requestFocus();
                    }
                    DynamicActivity.getInstance().showMainLayout();//延迟加载页面
                }
            });
            // Fires 100 ms after the selection step and clamps tabIndex the same way. The video
            // view is initialised with true only when the clamped position is the first tab.
            Observable.just(1).delay(300l, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    int pos = 0;
                    if (Constant.tabIndex <= 0) {
                        pos = 0;
                    } else if (Constant.tabIndex >= event.tabs.size()) {
                        pos = event.tabs.size() - 1;
                    } else {
                        pos = Constant.tabIndex;
                    }
                    if (pos == 0) {
                        HomeTab.getInstance().initVideoView(true);
                    } else {
                        HomeTab.getInstance().initVideoView(false);
                    }
                }
            });
        } else {
            Observable.just(1).delay(300l, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    //显示预留界面
                    DynamicActivity.getInstance().showErrorLayout();
                }
            });
        }
        // Without this, the sticky event would be delivered again to the next registered presenter
        // and the tabs would be added twice.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Handles only events whose isFromeHome is true; other upgrade events are left sticky. When no
     * upgrade is needed or the check failed, it requests the activity pop info, so the popup never
     * appears alongside the upgrade dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(final AppUpgradeEvent event) {
        Trace.Info("recieve AppUpgradeEvent");
        if (event.isFromeHome) {
            isgetUpgradeDone = true;
            if (event.isSuccess && event.needUpgrade) {
                UpgradeDialog dialog = new UpgradeDialog(DynamicActivity.getInstance(), R.style.MallDialog, event.info);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        // When the dialog is dismissed and info's upgrade_mode is 0, the whole
                        // activity closes.
                        if (event.info != null && event.info.upgrade_mode == 0) {
                            DynamicActivity.getInstance().finish();
                        }
                    }
                });
                dialog.show();
            } else {
                KKServerService.getInstance().getActivityPopInfo();
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * A successful result waits 1 second, downloads the poster on the io scheduler, then shows the
     * popup on the main thread. The sticky event is removed in every case.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(final ActivityEvent event) {
        Trace.Info("recieve ActivityEvent");
        isGetActivityDone = true;
        if (event.isSuccess) {
            Observable.just(event).delay(1000l, TimeUnit.MILLISECONDS).subscribeOn(
                    Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Func1<ActivityEvent, Observable<ActivityEvent>>() {
                @Override
                public Observable<ActivityEvent> call(ActivityEvent activityEvent) {
                    // future.get() below blocks until the download ends, so this step has to stay
                    // on the io scheduler; the log confirms the thread.
                    Trace.Info("is main thread = " + (Looper.getMainLooper() == Looper.myLooper()));

                    // The target size is 1280 by 513.33 dp, converted to pixels for this device.
                    FutureTarget<File> future =
                            Glide.with(DynamicActivity.getInstance()).
                                    load(activityEvent.data.activity_poster).
                                    downloadOnly(CommonFunction.dip2px(DynamicActivity.getInstance().getApplicationContext(), 1280f), CommonFunction.dip2px(DynamicActivity.getInstance().getApplicationContext(), 513.33f));
                    File cacheFile = null;
                    try {
                        // Interruption or download failure is swallowed, and the event still
                        // passes on, so the popup shows even when the poster was not cached.
                        cacheFile = future.get();
                    } catch (InterruptedException e) {

                    } catch (ExecutionException e) {
                    }
                    return Observable.just(activityEvent);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ActivityEvent>() {
                @Override
                public void call(ActivityEvent activityEvent) {
                    new ActivityPopDialog(DynamicActivity.getInstance(), R.style.MallDialog, activityEvent.data).show();
                }
            });
        }
        EventBus.getDefault().removeStickyEvent(event);
    }
}
