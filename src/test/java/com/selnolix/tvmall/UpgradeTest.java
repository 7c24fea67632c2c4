package com.selnolix.tvmall;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.selnolix.tvmall.domain.kkserver.model.upgrade.UpgradeInfo;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.others.SettingsActivity;
import com.selnolix.tvmall.presentation.ui.upgrade.UpgradeDialog;
import com.selnolix.tvmall.stubs.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTest {

    /** The system's part: FileDownloader's service runs, as it would in its own process. */
    private static void runDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                service.onBind(new Intent()));
    }

    private static UpgradeInfo info(int mode) {
        UpgradeInfo info = new UpgradeInfo();
        info.upgrade_name = "电视商城 2.0";
        info.version_name = "2.0";
        info.download_url = "http://127.0.0.1:" + ShopServer.PORT + "/files/tvmall.apk";
        info.upgrade_mode = mode;
        return info;
    }

    @Test
    public void upgradeDownloadsWithProgressThenStartsTheInstall() {
        runDownloadService();
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        UpgradeDialog dialog = new UpgradeDialog(settings, R.style.MallDialog, info(1));
        dialog.show();
        dialog.findViewById(R.id.upgrade_button).performClick();
        assertTrue(dialog.findViewById(R.id.circle_progress_bar) instanceof CircleProgressBar);
        run(4000);
        assertFalse(dialog.isShowing());
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(settings.getFilesDir(), Constant.APP_UPGRADE_APK_NAME);
        assertEquals("file://" + apk, install.getDataString());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void leavingAnOfferedUpgradeKeepsTheHome() {
        DynamicActivity home = launch(DynamicActivity.class, new Intent());
        run(2500);
        shownDialog().dismiss();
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
