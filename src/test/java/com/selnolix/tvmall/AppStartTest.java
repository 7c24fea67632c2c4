package com.selnolix.tvmall;

import android.content.Intent;

import com.selnolix.tvmall.presentation.ui.WelcomeActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTest {

    @Test
    public void launcherEntryOpensTheHomeAfterTwoSeconds() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(WelcomeActivity.class.getName(), entry);

        WelcomeActivity welcome = launch(WelcomeActivity.class, main);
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

    @Test
    public void playerSettingsFollowThePlatformAndFirmware() throws Exception {
        GlobalData app = (GlobalData) RuntimeEnvironment.getApplication();
        Method configure = GlobalData.class.getDeclaredMethod("configurePlayerType");
        configure.setAccessible(true);

        Constant.sPlatform = "mst628d";
        Configuration.SCROLL_DELAY = false;
        configure.invoke(app);
        assertTrue(Configuration.SCROLL_DELAY);
        assertEquals(50f, com.selnolix.tvmall.view.ui.GridLayoutManagerWithSmoothScroller.MILLISECONDS_PER_INCH, 0f);

        Constant.sPlatform = "hisiv500";
        Configuration.EXOPLAYER_FOR_ROTATE = false;
        org.robolectric.shadows.ShadowSystemProperties.override("ro.build.version.incremental", "V2.1.3");
        configure.invoke(app);
        assertTrue(Configuration.EXOPLAYER_FOR_ROTATE);
        assertFalse(Configuration.USE_TEXTUREVIEW);

        Configuration.EXOPLAYER_FOR_ROTATE = false;
        org.robolectric.shadows.ShadowSystemProperties.override("ro.build.version.incremental", "V2.0.0");
        configure.invoke(app);
        assertFalse(Configuration.EXOPLAYER_FOR_ROTATE);
        Configuration.USE_TEXTUREVIEW = true;
    }
}
