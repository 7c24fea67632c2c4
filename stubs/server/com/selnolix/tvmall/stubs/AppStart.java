/*
 * The start command's host (a stand-in for the TV): starts the stand-in servers, lets Robolectric
 * create the application and launch the manifest's MAIN/LAUNCHER activity, or the intent given
 * by -Dstart.component / -Dstart.action / -Dstart.data / -Dstart.extras, runs the main looper on
 * past the splash, presses -Dstart.keys (comma separated: DPAD_UP, ENTER, BACK, MENU, 0-9 …) and
 * prints each screen: its activity, the visible texts, list and grid items in view-tree order,
 * and the image addresses fetched. It supplies only what a device would: media info for
 * Robolectric's MediaPlayer and surfaces for surface views (the native library folder comes from
 * the build).
 */
package com.selnolix.tvmall.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;

import com.selnolix.tvmall.presentation.ui.dynamic.RecommendIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final List<Activity> stack = new ArrayList<>();

    /**
     * Media info for every address, as a device's decoder would find it: 30 s long, prepared in
     * 0.2 s, its first frame drawn as it starts.
     */
    public static void supplyMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 200);
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return info;
            }
        });
    }

    private static final List<Activity> screens = new ArrayList<>();
    private static final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());

    /** Screens whose surface views get their surfaces, as the device's window system gives them. */
    public static void watch(Activity activity) {
        screens.add(activity);
    }

    /** Lets the main looper and the app's background threads run for the given real time. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screens.removeIf(Activity::isDestroyed);
            for (Activity screen : new ArrayList<>(screens)) {
                createSurfaces(screen.getWindow().getDecorView());
            }
        }
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView && surfaces.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        ShopServer shop = ShopServer.start();
        LogServer.start();
        supplyMediaInfo();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = startIntent(app);
        launch(intent);
        run(3000);
        follow(app);
        print(shop);
        String keys = System.getProperty("start.keys", "");
        for (String key : keys.split(",")) {
            if (key.trim().isEmpty()) {
                continue;
            }
            press(key.trim());
            run(1500);
            follow(app);
            System.out.println("\n-- after " + key.trim());
            print(shop);
        }
    }

    private static Intent startIntent(Application app) {
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String component = System.getProperty("start.component");
        String data = System.getProperty("start.data");
        if (component != null) {
            intent.setClassName(app, component);
        } else if (data != null) {
            intent.setAction(System.getProperty("start.action", Intent.ACTION_VIEW));
        } else if (System.getProperty("start.action") == null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else if (kv[1].matches("true|false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        if (intent.getComponent() == null) {
            intent.setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no activity answers " + intent);
            }
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup().get());
        watch(stack.get(stack.size() - 1));
    }

    /** Opens every activity the app has started, and drops the finished ones. */
    private void follow(Application app) throws ClassNotFoundException {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(next, 0);
                if (found.isEmpty() || !app.getPackageName().equals(found.get(0).activityInfo.packageName)) {
                    System.out.println("(starts outside the app: " + next + ")");
                    continue;
                }
                next.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
            }
            launch(next);
            run(1500);
        }
        stack.removeIf(Activity::isFinishing);
    }

    private void press(String key) {
        int code = KeyEvent.keyCodeFromString(key.matches("\\d") ? "KEYCODE_" + key : "KEYCODE_" + key.toUpperCase());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity top = stack.get(stack.size() - 1);
        pressKey(dialog != null && dialog.isShowing() ? dialog.getWindow() : top.getWindow(), code);
    }

    /**
     * Presses a key in a window as the device's input system does: the window's callback
     * (activity or dialog) gets it first; an arrow key nobody took moves the focus.
     */
    public static void pressKey(Window window, int code) {
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        handled |= window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(ShopServer shop) {
        if (stack.isEmpty()) {
            System.out.println("== no screen (the app finished)");
            return;
        }
        Activity top = stack.get(stack.size() - 1);
        System.out.println("== screen: " + top.getClass().getName());
        printTree(top.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            printTree(dialog.getWindow().getDecorView(), "  ");
        }
        synchronized (shop.requests) {
            for (String path : shop.requests) {
                if (path.startsWith("/files/") || path.startsWith("/video/")) {
                    System.out.println("  image/file fetched: " + path);
                }
            }
            shop.requests.clear();
        }
    }

    private static void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecommendIcon && ((RecommendIcon) view).getContent() != null) {
            System.out.println(indent + "[tile " + ((RecommendIcon) view).getContent().open_content_type + "] "
                    + ((RecommendIcon) view).getContent().first_title + (view.isFocused() ? "   <- focus" : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' ')
                    + (view.isFocused() ? "   <- focus" : ""));
        } else if (view instanceof ImageView && view.getTag() instanceof GenericRequest) {
            System.out.println(indent + "[image] " + ReflectionHelpers.getField(view.getTag(), "model")
                    + (view.isFocused() ? "   <- focus" : ""));
        } else if (view.isFocused()) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "]   <- focus");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent);
            }
        }
    }
}
