/*
 * Checks how the app answers broadcasts: each test opens a screen, sends an intent through the
 * application, and then asserts on the video player or the page. Before every test an
 * AppStart.ExitGuard becomes the JVM's SecurityManager, and after every test the manager is
 * cleared. An attempt to end the process therefore surfaces as a SecurityException, and the test
 * reads the guard's exits count instead of losing the run.
 */
package com.selnolix.tvmall;

import android.content.Intent;

import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.player.TVMallVideoView;
import com.selnolix.tvmall.stubs.AppStart;
import com.selnolix.tvmall.view.BrowseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SystemBroadcastTest extends AppTest {

    private AppStart.ExitGuard guard;

    @Before
    public void guardExit() {
        guard = new AppStart.ExitGuard();
        System.setSecurityManager(guard);
    }

    @After
    public void releaseExit() {
        // Without clearing it here, the guard would stay installed for any test classes that run
        // next in the same JVM.
        System.setSecurityManager(null);
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The SecurityException comes out of run when the app tries to exit; catching it lets the
        // test go on to its assertions.
        try {
            run(1500);
        } catch (SecurityException exited) {
            // the process ends here on a device
        }
    }

    @Test
    public void goToTvStopsTheGoodsVideoAndEndsTheApp() {
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 101));
        run(2000);
        TVMallVideoView video = detail.findViewById(R.id.tvmall_videoview);
        // Playback is confirmed first, so the later false result is due to the broadcast and not
        // to a video that never started.
        assertTrue(video.getMediaPlayer().isPlaying());
        broadcast(new Intent("com.selnolix.GO_TO_TV"));
        assertFalse(video.getMediaPlayer().isPlaying());
        assertEquals(1, guard.exits);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void screenOffOnARealtekSetStopsTheGoodsVideoAndKeepsTheProcess() {
        // With the application loaded lazily, this override is in place before the application
        // object is created, so startup code that reads the board platform sees the Realtek value.
        ShadowSystemProperties.override("ro.board.platform", "realtek2969d");
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 101));
        run(2000);
        TVMallVideoView video = detail.findViewById(R.id.tvmall_videoview);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(video.getMediaPlayer().isPlaying());
        assertEquals(0, guard.exits);
    }

    @Test
    public void homeKeyClosesTheBrowsePage() {
        ActivityController<BrowseActivity> controller =
                start(BrowseActivity.class, new Intent("com.selnolix.tvall.action.browse"));
        BrowseActivity browse = controller.get();
        run(5000);
        // A window that partly covers the page pauses it without stopping it.
        controller.pause().resume();
        // The reason extra homekey is the value Android puts on this broadcast when the Home key
        // is pressed.
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(browse.isFinishing());
    }
}
