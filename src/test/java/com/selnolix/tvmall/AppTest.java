package com.selnolix.tvmall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.tvmall.stubs.AppStart;
import com.selnolix.tvmall.stubs.LogServer;
import com.selnolix.tvmall.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the stand-in servers, media info for Robolectric's
 * MediaPlayer, and a clean slate of the app's process-wide singletons between tests (Robolectric
 * keeps one class loader for all of them, where a device would start a new process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ShopServer shop;

    @Before
    public void startServers() throws Exception {
        shop = ShopServer.start();
        synchronized (shop.requests) {
            shop.requests.clear();
        }
        LogServer.start();
        AppStart.supplyMediaInfo();
    }

    @After
    public void newProcess() throws Exception {
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clear("com.selnolix.tvmall.presentation.ui.player.MediaPlayerManager", "instance");
        clear("com.selnolix.tvmall.presentation.ui.dynamic.RecommendFlipViewPool", "instance");
        clear("com.selnolix.tvmall.presentation.ui.dynamic.RecommendIconPool", "instance");
        clear("com.selnolix.tvmall.presentation.ui.dynamic.TabGroup", "sInstance");
        clear("com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity", "SInstance");
        clear("com.selnolix.tvmall.presentation.ui.dynamic.HomeTab", "mInstance");
        clear("com.selnolix.tvmall.presentation.component.CommonUi", "instance");
        clear("com.selnolix.tvmall.model.helper.DataHolderHelper", "mInstance");
        clear("com.selnolix.tvmall.model.helper.BroadcastHelper", "mInstance");
        clear("com.selnolix.tvmall.data.helper.BroadcastReceiverHelper", "mInstance");
        clear("com.selnolix.tvmall.domain.database.SQLiteInstanceHelper", "helper");
        for (String held : new String[]{"specialData", "goodsDetails", "popSearchData"}) {
            ReflectionHelpers.setField(com.selnolix.tvmall.data.helper.DataHolderHelper.INSTANCE, held, null);
        }
        ReflectionHelpers.setField(com.selnolix.tvmall.data.helper.FileDownloadHelper.INSTANCE, "isInit", false);
        Configuration.EXOPLAYER_FOR_ROTATE = false;
        Configuration.USE_TEXTUREVIEW = true;
        Configuration.SCROLL_DELAY = false;
        com.selnolix.tvmall.view.ui.GridLayoutManagerWithSmoothScroller.MILLISECONDS_PER_INCH = 100f;
        shop.useVariant(null);
        Constant.isFromWelcomePage = false;
        Constant.isFromOtherActivity = false;
        Constant.tabIndex = 0;
    }

    private static void clear(String type, String name) throws Exception {
        ReflectionHelpers.setStaticField(Class.forName(type), name, null);
    }

    /** Lets the main looper and the app's threads run for this much real time. */
    protected static void run(long millis) {
        AppStart.run(millis);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** As launch, keeping the controller for the test to pause or stop the screen. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller;
        // A TV runs onCreate, onStart and onResume in one go, before a server across the network
        // answers what onCreate asked for (BrowseActivity registers for its answer in onStart), so
        // the stand-in server holds its answers until the screen is up.
        synchronized (shop.requests) {
            controller = Robolectric.buildActivity(type, intent).setup();
        }
        AppStart.watch(controller.get());
        return controller;
    }

    /** Opens the activity the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity openStarted() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = launch(type, intent);
        run(1500);
        return activity;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void press(Activity activity, int... keys) {
        for (int key : keys) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            AppStart.pressKey(dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow(), key);
            run(300);
        }
    }

    /** The visible texts under a view, in view-tree order, separated by '|'. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
