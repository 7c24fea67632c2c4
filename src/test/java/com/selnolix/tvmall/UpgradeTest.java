/*
 * Exercises the upgrade path against the local ShopServer. A dialog built from info() downloads
 * the APK with a progress view and then asks for its install. The home page shows an upgrade
 * dialog; dismissing it leaves the home open, or finishes it under the server's promotions
 * variant, where the upgrade is forced.
 */
package com.selnolix.tvmall;

import android.content.Intent;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.selnolix.tvmall.domain.kkserver.model.upgrade.UpgradeInfo;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.others.SettingsActivity;
import com.selnolix.tvmall.presentation.ui.upgrade.UpgradeDialog;
import com.selnolix.tvmall.stubs.AppStart;
import com.selnolix.tvmall.stubs.ShopServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpgradeTest extends AppTest {

    private static UpgradeInfo info() {
        UpgradeInfo info = new UpgradeInfo();
        info.upgrade_name = "电视商城 2.0";
        info.version_name = "2.0";
        // The download comes from the test server's /files/tvmall.apk, so the test needs no
        // outside network.
        info.download_url = "http://127.0.0.1:" + ShopServer.PORT + "/files/tvmall.apk";
        info.upgrade_mode = 1;
        return info;
    }

    @Test
    public void upgradeDownloadsWithProgressThenStartsTheInstall() throws Exception {
        // The system's part: the app's declared services run, as they would in their own process.
        AppStart.runDeclaredServices(RuntimeEnvironment.getApplication());
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        UpgradeDialog dialog = new UpgradeDialog(settings, R.style.MallDialog, info());
        dialog.show();
        dialog.findViewById(R.id.upgrade_button).performClick();
        assertTrue(dialog.findViewById(R.id.circle_progress_bar) instanceof CircleProgressBar);
        // Four seconds is the time allowed for the download to finish and for the dialog to close
        // itself.
        run(4000);
        assertFalse(dialog.isShowing());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(settings.getFilesDir(), Constant.APP_UPGRADE_APK_NAME);
        // The install intent must point at the file the download wrote,
        // Constant.APP_UPGRADE_APK_NAME under the files directory; a non-empty length shows that
        // bytes actually arrived.
        assertEquals("file://" + apk, install.getDataString());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void leavingAnOfferedUpgradeKeepsTheHome() {
        DynamicActivity home = launch(DynamicActivity.class, new Intent());
        run(2500);
        shownDialog().dismiss();
        // The short run lets the dismissal take effect before isFinishing is checked.
        run(100);
        assertFalse(home.isFinishing());
    }

    @Test
    public void leavingAForcedUpgradeClosesTheHome() throws Exception {
        shop.useVariant("promotions");
        DynamicActivity home = launch(DynamicActivity.class, new Intent());
        run(2500);
        UpgradeDialog forced = (UpgradeDialog) shownDialog();
        assertTrue(texts(forced.getWindow().getDecorView()).contains("必须升级后才能继续使用"));
        forced.dismiss();
        run(100);
        assertTrue(home.isFinishing());
    }
}
