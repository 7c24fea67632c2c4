package com.selnolix.tvmall;

import android.content.Intent;
import android.net.Uri;

import com.selnolix.tvmall.presentation.ui.LauncherJumpActivity;
import com.selnolix.tvmall.presentation.ui.category.AllCategoriesActivity;
import com.selnolix.tvmall.presentation.ui.category.CategoriesActivity;
import com.selnolix.tvmall.presentation.ui.collect.CollectActivity;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.others.TopicActivity;
import com.selnolix.tvmall.presentation.ui.player.VideoPlayActivity;
import com.selnolix.tvmall.presentation.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LauncherJumpTest extends AppTest {

    private static Intent jump(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tvmall://launcher?" + query));
        LauncherJumpActivity activity = Robolectric.buildActivity(LauncherJumpActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return nextStarted();
    }

    @Test
    public void eachActionOpensItsScreenThatLeavesTheAppOnClose() {
        // Each row holds the query, the expected screen, the extra to check (null skips the check)
        // and its expected value. The query key and the extra key can differ: goodsid arrives as
        // goods_id and rotateid as channel_id.
        Object[][] cases = {
                {"action=2&specialid=1", TopicActivity.class, "specialid", 1},
                {"action=3&goodsid=101", GoodsDetailActivity.class, "goods_id", 101},
                {"action=4&rotateid=2", VideoPlayActivity.class, "channel_id", 2},
                {"action=5", SearchActivity.class, "name", "Launcher TAB页"},
                {"action=6", CollectActivity.class, null, null},
                {"action=7&categoryid=2", CategoriesActivity.class, "category_id", 2},
                {"action=8", AllCategoriesActivity.class, null, null},
                {"action=9", DynamicActivity.class, null, null},
        };
        for (Object[] c : cases) {
            Intent started = jump((String) c[0]);
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            if (c[2] != null) {
                assertEquals((String) c[0], c[3], started.getExtras().get((String) c[2]));
            }
            // Rows for DynamicActivity skip this check; every other screen must carry killprocess
            // set to true.
            if (c[1] != DynamicActivity.class) {
                assertTrue((String) c[0], started.getBooleanExtra("killprocess", false));
            }
        }
    }

    @Test
    public void tabActionSelectsTheTabOfTheHome() {
        Intent started = jump("action=1&tabid=1");
        assertEquals(DynamicActivity.class.getName(), started.getComponent().getClassName());
        // tabid=1 is read back from the shared static Constant.tabIndex, which the jump set.
        assertEquals(1, Constant.tabIndex);
    }

    @Test
    public void backmainScreensReturnToTheHomeAndItsDataIsAskedFor() throws Exception {
        // backmain=1 changes how the screen closes: backmain is set, killprocess is not, and
        // Constant.isFromOtherActivity is raised.
        Intent started = jump("action=6&backmain=1");
        assertTrue(started.getBooleanExtra("backmain", false));
        assertFalse(started.getBooleanExtra("killprocess", false));
        assertTrue(Constant.isFromOtherActivity);
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, started).setup().get();
        collect.onBackPressed();
        assertEquals(DynamicActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Waits 1000 ms after the home opens so its tab data request reaches the stub server.
        run(1000);
        assertTrue(shop.requests.contains("/kkshoppingServer/tab/getTabInfo.do"));
    }

    @Test
    public void categoryWithoutAnIdOpensTheFirstCategory() {
        // With no categoryid in the query, category_id falls back to 1, the first category.
        assertEquals(1, jump("action=7").getIntExtra("category_id", -1));
    }
}
