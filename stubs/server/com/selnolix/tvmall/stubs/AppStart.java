/*
 * The start command's host (a stand-in for the TV): starts the stand-in servers, sets the device's
 * properties (-Dstart.props) and installs other apps (-Dstart.apps), then lets Robolectric create
 * the application and launch the manifest's MAIN/LAUNCHER activity, or the intent given by
 * -Dstart.component / -Dstart.action / -Dstart.data / -Dstart.extras, runs the main looper on past
 * the splash, presses -Dstart.keys (comma separated: DPAD_UP, ENTER, BACK, MENU, 0-9 …; 30s lets
 * the app run 30 seconds), sends
 * -Dstart.broadcast, and prints each screen: its activity, the visible texts, list and grid items
 * in view-tree order, the image addresses fetched, the video addresses players were given or
 * play, and at the end the logs the log server
 * received. It plays only a device's part: a screen stack that pauses, stops, restarts and
 * destroys its activities as the TV's does, the app's declared services when it binds them, media
 * info for Robolectric's MediaPlayer, surfaces for surface and texture views, key releases sent
 * where the TV sends them, and System.exit or killProcess taken as the end of the app's process.
 */
package com.selnolix.tvmall.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.pelvara.common.beans.LogData;

import com.selnolix.tvmall.presentation.ui.dynamic.RecommendIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    /** The activities on the screen stack, the top last, and those of them that are stopped. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();

    /** The addresses players were given, in order, and the players. */
    private static final Set<String> videos = new LinkedHashSet<>();
    private static final Set<MediaPlayer> players = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Media info for every address, as a device's decoder would find it: 30 s long, prepared in
     * 0.2 s, its first frame drawn as it starts.
     */
    public static void supplyMediaInfo() {
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                synchronized (videos) {
                    players.add(player);
                }
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                synchronized (videos) {
                    videos.add(ReflectionHelpers.getField(source, "dataSource"));
                }
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 200);
                info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return info;
            }
        });
    }

    private static final List<Activity> screens = new ArrayList<>();
    private static final Set<View> surfaces = Collections.newSetFromMap(new WeakHashMap<>());

    /** Screens whose surface and texture views get their surfaces, as the device's window system gives them. */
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
        if (view instanceof SurfaceView && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null
                && surfaces.add(view)) {
            ((TextureView) view).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The end of the app's process: System.exit stops the JVM no further than this. */
    private static final class ProcessEnd extends SecurityException {
    }

    /** Stops System.exit, which ends the app's process on a device, and counts the calls. */
    public static final class ExitGuard extends SecurityManager {
        public volatile int exits;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            exits++;
            throw new ProcessEnd();
        }
    }

    private ExitGuard guard;

    private boolean ended() {
        return guard.exits > 0 || ShadowProcess.wasKilled(Process.myPid());
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs a step of the app; the end of its process ends the step. */
    private void step(Step step) throws Exception {
        try {
            step.run();
        } catch (RuntimeException e) {
            for (Throwable cause = e; !(cause instanceof ProcessEnd); cause = cause.getCause()) {
                if (cause == null) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void start() throws Exception {
        ShopServer shop = ShopServer.start();
        LogServer.start();
        supplyMediaInfo();
        for (String[] property : pairs(System.getProperty("start.props", ""))) {
            ShadowSystemProperties.override(property[0], property[1]);
        }
        guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            Application app = RuntimeEnvironment.getApplication();
            installApps(app);
            runDeclaredServices(app);
            step(() -> {
                launch(startIntent(app));
                run(3000);
                follow(app);
            });
            print(shop);
            for (String key : System.getProperty("start.keys", "").split(",")) {
                if (key.trim().isEmpty()) {
                    continue;
                }
                if (ended() || stack.isEmpty()) {
                    break;
                }
                step(() -> {
                    if (key.trim().matches("\\d+s")) {
                        run(1000 * Long.parseLong(key.trim().replace("s", "")));
                    } else {
                        press(key.trim());
                    }
                    run(1500);
                    follow(app);
                });
                System.out.println("\n-- after " + key.trim());
                print(shop);
            }
            String broadcast = System.getProperty("start.broadcast");
            if (broadcast != null && !ended()) {
                step(() -> {
                    app.sendBroadcast(withExtras(new Intent(broadcast.split(",")[0]), broadcast));
                    run(1500);
                    follow(app);
                });
                System.out.println("\n-- after the broadcast " + broadcast);
                print(shop);
            }
            printLogs();
        } finally {
            System.setSecurityManager(null);
        }
    }

    private static List<String[]> pairs(String list) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : list.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                pairs.add(kv);
            }
        }
        return pairs;
    }

    /** Other apps on the TV: each a plain app with one launchable activity. */
    private static void installApps(Application app) {
        for (String pkg : System.getProperty("start.apps", "").split(",")) {
            if (pkg.trim().isEmpty()) {
                continue;
            }
            ComponentName main = new ComponentName(pkg.trim(), pkg.trim() + ".MainActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** The services the app's manifest declares run, and answer the app when it binds them. */
    @SuppressWarnings("unchecked")
    public static void runDeclaredServices(Application app) throws Exception {
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services != null ? services : new ServiceInfo[0]) {
            ComponentName name = new ComponentName(app, info.name);
            Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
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
        withExtras(intent, System.getProperty("start.extras", ""));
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

    /** key=value pairs as extras: numbers become ints, true/false booleans. */
    private static Intent withExtras(Intent intent, String list) {
        for (String[] kv : pairs(list)) {
            if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else if (kv[1].matches("true|false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Opens a screen over the top one, which is paused, then stopped once the new one shows. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = top();
        if (below != null && !stopped.contains(below.get())) {
            below.pause();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        stack.add(screen);
        screen.setup();
        watch(screen.get());
        if (below != null && stopped.add(below.get())) {
            below.stop();
        }
    }

    /**
     * Destroys the finished screens. When the top one finishes, it is paused, the one beneath is
     * restarted and resumed, and then the finished one is stopped and destroyed.
     */
    private boolean dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = stack.get(i);
            if (!screen.get().isFinishing() || screen.get().isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop && !stopped.contains(screen.get())) {
                screen.pause();
                ActivityController<? extends Activity> below = top();
                if (below != null && stopped.remove(below.get())) {
                    below.restart().resume().visible();
                }
            }
            if (stopped.add(screen.get())) {
                screen.stop();
            }
            screen.destroy();
            stopped.remove(screen.get());
            dropped = true;
        }
        return dropped;
    }

    /** Opens every activity the app has started, and drops the finished ones. */
    private void follow(Application app) throws ClassNotFoundException {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                if (dropFinished()) {
                    run(1500);
                }
                if (shadowOf(app).peekNextStartedActivity() == null) {
                    break;
                }
                continue;
            }
            ComponentName target = next.getComponent();
            if (target == null) {
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(next, 0);
                if (!found.isEmpty()) {
                    target = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
                    next.setComponent(target);
                }
            }
            if (target == null || !app.getPackageName().equals(target.getPackageName())) {
                System.out.println("(starts outside the app: " + next + (next.getData() != null ? " " + next.getData() : "") + ")");
                continue;
            }
            launch(next);
            run(1500);
        }
    }

    private void press(String key) {
        int code = KeyEvent.keyCodeFromString(key.matches("\\d") ? "KEYCODE_" + key : "KEYCODE_" + key.toUpperCase());
        Dialog dialog = ShadowDialog.getLatestDialog();
        pressKey(dialog != null && dialog.isShowing() ? dialog.getWindow() : top().get().getWindow(), code);
    }

    /**
     * Presses a key in a window as the device's input system does: the window's callback
     * (activity or dialog) gets it first; when the DOWN opened a dialog, the window that took it
     * gets its UP canceled; an arrow key nobody took moves the focus.
     */
    public static void pressKey(Window window, int code) {
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != window) {
            up = KeyEvent.changeFlags(up, KeyEvent.FLAG_CANCELED);
        }
        handled |= window.getCallback().dispatchKeyEvent(up);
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
        if (ended()) {
            System.out.println("== the app ended its process");
        } else if (stack.isEmpty()) {
            System.out.println("== no screen (the app finished)");
        } else {
            Activity top = top().get();
            System.out.println("== screen: " + top.getClass().getName());
            printTree(top.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog: " + dialog.getClass().getName());
                printTree(dialog.getWindow().getDecorView(), "  ");
            }
        }
        synchronized (shop.requests) {
            for (String path : shop.requests) {
                if (path.startsWith("/files/") || path.startsWith("/video/")) {
                    System.out.println("  image/file fetched: " + path);
                }
            }
            shop.requests.clear();
        }
        synchronized (videos) {
            for (MediaPlayer player : players) {
                if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                    videos.add(ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
                }
            }
            for (String video : videos) {
                if (!ended()) {
                    System.out.println("  [video] " + video);
                }
            }
            videos.clear();
        }
    }

    /** Lets the app run on until its logs have reached the log server (at most 40 s), and prints them. */
    private void printLogs() {
        long last = System.currentTimeMillis();
        int count = -1;
        for (long waited = 0; !ended() && waited < 40000 && System.currentTimeMillis() - last < 12000; waited += 1000) {
            run(1000);
            synchronized (LogServer.received) {
                if (LogServer.received.size() != count) {
                    count = LogServer.received.size();
                    last = System.currentTimeMillis();
                }
            }
        }
        synchronized (LogServer.received) {
            System.out.println("\n== the log server received " + LogServer.received.size() + " logs");
            for (LogData log : LogServer.received) {
                System.out.println("  " + log.getLogName() + " (" + log.getAppName() + ")");
                for (String row : log.getData().split("\n")) {
                    System.out.println("    " + row);
                }
            }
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
