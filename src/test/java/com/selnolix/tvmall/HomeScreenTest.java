/*
 * Drives the home screen against the shop server's data: tabs and tiles, the upgrade dialog, the
 * flipping tile, focus and zoom under D-pad keys, where each tile type leads, the web page,
 * recovery after a failed load, and the quit and promotion dialogs. Tiles are found by walking the
 * view tree for visible RecommendIcons and matching their content's open_content_type; after
 * startHome the upgrade dialog is up, and tests close it by click or back before using the home.
 */
package com.selnolix.tvmall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.tvmall.presentation.ui.WelcomeActivity;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.PicDialog;
import com.selnolix.tvmall.presentation.ui.dynamic.RecommendFlipView;
import com.selnolix.tvmall.presentation.ui.dynamic.RecommendIcon;
import com.selnolix.tvmall.presentation.ui.dynamic.TabGroup;
import com.selnolix.tvmall.presentation.ui.others.ActivityPopDialog;
import com.selnolix.tvmall.presentation.ui.others.QuitDialog;
import com.selnolix.tvmall.presentation.ui.upgrade.UpgradeDialog;
import com.selnolix.tvmall.stubs.ShopServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTest {

    /** The app's start: the splash, then the home once its data is in. */
    private DynamicActivity startHome() throws Exception {
        // The splash needs over two seconds to start the home; openStarted launches the started
        // DynamicActivity and runs 1.5 seconds, and 1.5 more give its data time to come in.
        launch(WelcomeActivity.class, new Intent());
        run(2500);
        DynamicActivity home = (DynamicActivity) openStarted();
        run(1500);
        return home;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only visible views are collected, but the walk still descends into an invisible group's
        // children.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static RecommendIcon tile(Activity home, String type) {
        for (RecommendIcon icon : find(home.getWindow().getDecorView(), RecommendIcon.class)) {
            if (icon.getContent() != null && type.equals(icon.getContent().open_content_type)) {
                return icon;
            }
        }
        // Throwing AssertionError fails the test with the missing type named, rather than
        // returning null.
        throw new AssertionError("no tile of type " + type);
    }

    @Test
    public void homeShowsTheServersTabsAndTiles() throws Exception {
        DynamicActivity home = startHome();
        String texts = texts(TabGroup.sInstance);
        // The tab bar's texts, joined by '|', must begin with the server's first two tab titles;
        // tile type 41 carries a goods title, and the upgrade dialog names the new version.
        assertTrue(texts, texts.startsWith("推荐|厨电|"));
        assertEquals("实木餐桌", tile(home, "41").getContent().first_title);
        Dialog dialog = shownDialog();
        assertTrue(dialog instanceof UpgradeDialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("电视商城 2.0"));
    }

    @Test
    public void flipTileChangesItsPosterEverySixSeconds() throws Exception {
        DynamicActivity home = startHome();
        RecommendFlipView flip = find(home.getWindow().getDecorView(), RecommendFlipView.class).get(0);
        View first = flip.getCurrentView();
        // Checks every 500 ms for up to 24 rounds, 12 seconds, so one six-second flip has room to
        // happen.
        for (int i = 0; i < 24 && flip.getCurrentView() == first; i++) {
            run(500);
        }
        assertNotSame(first, flip.getCurrentView());
    }

    @Test
    public void focusedTileZoomsAndTheFrameFollows() throws Exception {
        DynamicActivity home = startHome();
        // Back closes the upgrade dialog, as press sends keys to a showing dialog first; down and
        // right then move focus onto a tile.
        press(home, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        View focused = focus(home);
        assertTrue(focused instanceof RecommendIcon);
        // The scale tag is checked before the 500 ms run that lets the zoom show.
        assertNotNull(focused.getTag(R.id.focus_view_scale));
        run(500);
        assertTrue(focused.getScaleX() > 1f);
    }

    @Test
    public void rightOnTheTabBarShowsTheNextTab() throws Exception {
        DynamicActivity home = startHome();
        press(home, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_RIGHT);
        run(1000);
        // Right from the first tab moves focus to the second tab, and down from it lands on a
        // goods tile of that tab.
        assertEquals("厨电", ((android.widget.TextView) focus(home)).getText());
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("智能电饭煲", ((RecommendIcon) focus(home)).getContent().first_title);
    }

    @Test
    public void tilesOpenTheirTargets() throws Exception {
        DynamicActivity home = startHome();
        shownDialog().dismiss();
        // Each row: tile type, activity under presentation.ui, then an extra's key and expected
        // value, or nulls when no extra is checked; the web tile's URL points at the shop server's
        // port.
        String[][] expected = {
                {"41", "details.GoodsDetailActivity", "goods_id", "101"},
                {"42", "others.TopicActivity", "specialid", "1"},
                {"1001", "history.WatchActivity", null, null},
                {"1002", "category.AllCategoriesActivity", null, null},
                {"1003", "collect.CollectActivity", null, null},
                {"1004", "search.SearchActivity", null, null},
                {"1005", "others.SettingsActivity", null, null},
                {"10", "dynamic.web.WebPageActivity", "webid", "http://127.0.0.1:" + ShopServer.PORT + "/files/page.html"},
        };
        for (String[] e : expected) {
            tile(home, e[0]).performClick();
            // nextStarted takes the intent off Robolectric's queue, so each row sees only what its
            // own click started; the type is the assertion message.
            Intent intent = nextStarted();
            assertEquals(e[0], "com.selnolix.tvmall.presentation.ui." + e[1], intent.getComponent().getClassName());
            if (e[2] != null) {
                assertEquals(e[0], e[3], String.valueOf(intent.getExtras().get(e[2])));
            }
        }
        // Type 20 opens a picture dialog in place of an activity, and type 00 starts nothing.
        tile(home, "20").performClick();
        assertTrue(shownDialog() instanceof PicDialog);
        shownDialog().dismiss();
        tile(home, "00").performClick();
        assertEquals(null, nextStarted());
    }

    @Test
    public void webTileShowsItsPage() {
        com.selnolix.tvmall.presentation.ui.dynamic.web.WebPageActivity page = launch(
                com.selnolix.tvmall.presentation.ui.dynamic.web.WebPageActivity.class,
                new Intent().putExtra("web_pid", 1).putExtra("webid", "http://127.0.0.1:8090/files/page.html"));
        // The page's WebView is the first child of the content frame; its Robolectric shadow
        // records the last URL it was asked to load.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:8090/files/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void retryAfterAFailedLoadShowsTheHome() throws Exception {
        ShopServer.stop();
        DynamicActivity home = launch(DynamicActivity.class, new Intent());
        run(2500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_root).getVisibility());
        // Reassigning shop lets AppTest's cleanup reach the restarted server.
        shop = ShopServer.start();
        home.findViewById(R.id.retry).performClick();
        run(2500);
        assertEquals(View.GONE, home.findViewById(R.id.error_root).getVisibility());
        assertTrue(texts(TabGroup.sInstance).startsWith("推荐|厨电|"));
    }

    @Test
    public void backOpensTheQuitDialogWithGoodsToPick() throws Exception {
        DynamicActivity home = startHome();
        shownDialog().dismiss();
        press(home, KeyEvent.KEYCODE_BACK);
        Dialog quit = shownDialog();
        assertTrue(quit instanceof QuitDialog);
        run(1000);
        // After one second the quit dialog lists goods from the server; the no button closes it
        // and leaves the home open.
        assertTrue(texts(quit.getWindow().getDecorView()).contains("实木餐桌"));
        quit.findViewById(R.id.quit_no).performClick();
        assertFalse(quit.isShowing());
        assertFalse(home.isFinishing());

        press(home, KeyEvent.KEYCODE_BACK);
        quit = shownDialog();
        run(1000);
        // The second time, clicking the dialog's focused view opens a goods detail; the third
        // time, the yes button finishes the home.
        quit.getWindow().getDecorView().findFocus().performClick();
        assertEquals(GoodsDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        press(home, KeyEvent.KEYCODE_BACK);
        shownDialog().findViewById(R.id.quit_yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void promotionShowsWhenNoUpgradeIsDueAndOpensItsGoods() throws Exception {
        // A version code of 99 means no upgrade is due, so after four seconds the promotion dialog
        // shows instead; its check button opens a goods detail.
        Constant.sVersionCode = 99;
        DynamicActivity home = launch(DynamicActivity.class, new Intent());
        run(4000);
        Dialog pop = shownDialog();
        assertTrue(pop instanceof ActivityPopDialog);
        pop.findViewById(R.id.pop_check).performClick();
        assertEquals(GoodsDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // AppTest's cleanup does not reset sVersionCode, so it is put at 1 here for later tests.
        Constant.sVersionCode = 1;
    }
}
