/*
 * Checks the app's start: the launcher entry is the splash, which opens the home after a delay
 * unless back is pressed, and the platform and firmware properties read at start set
 * Configuration's flags and the grid scroll speed.
 */
package com.selnolix.tvmall;

import android.content.Intent;

import com.selnolix.tvmall.presentation.ui.WelcomeActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    @Test
    public void launcherEntryOpensTheHomeAfterTwoSeconds() {
        // Asks the package manager which activity of this package answers a launcher intent,
        // taking the first match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(WelcomeActivity.class.getName(), entry);

        WelcomeActivity welcome = launch(WelcomeActivity.class, main);
        // Nothing is started after one second; by 2.5 seconds the home has been started and the
        // splash is finishing.
        run(1000);
        assertNull(nextStarted());
        run(1500);
        Intent next = nextStarted();
        assertEquals(DynamicActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Constant.isFromWelcomePage);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backDuringTheSplashCancelsTheJump() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent());
        welcome.onBackPressed();
        run(2500);
        assertNull(nextStarted());
    }

    /** A TV's platform and firmware, as its properties give them when the application starts. */
    private static void startOn(String platform, String firmware) {
        ShadowSystemProperties.override("ro.board.platform", platform);
        // A null firmware leaves that property as the runner sets it.
        if (firmware != null) {
            ShadowSystemProperties.override("ro.build.version.incremental", firmware);
        }
        // With LazyApplication on, this call creates the application, so the overrides above are
        // in place when it starts.
        RuntimeEnvironment.getApplication();
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void anMstarPlatformScrollsWithADelay() {
        startOn("mst628d", null);
        // An MStar platform name turns on the scroll delay and lowers the grid scroll time from
        // 100 to 50 ms per inch.
        assertTrue(Configuration.SCROLL_DELAY);
        assertEquals(50f, com.selnolix.tvmall.view.ui.GridLayoutManagerWithSmoothScroller.MILLISECONDS_PER_INCH, 0f);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aHisiliconFirmwareAbove2RotatesThroughExoPlayer() {
        startOn("hisiv500", "V2.1.3");
        // On a HiSilicon platform firmware V2.1.3 turns on ExoPlayer for rotation while V2.0.0
        // below leaves it off; both turn TextureView off.
        assertTrue(Configuration.EXOPLAYER_FOR_ROTATE);
        assertFalse(Configuration.USE_TEXTUREVIEW);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aHisiliconFirmware2KeepsTheMediaPlayer() {
        startOn("hisiv500", "V2.0.0");
        assertFalse(Configuration.EXOPLAYER_FOR_ROTATE);
        assertFalse(Configuration.USE_TEXTUREVIEW);
    }
}
