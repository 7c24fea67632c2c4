/*
 * Covers the shop screens against the stub server and the local SQLite tables: all categories, a
 * single category's goods, goods details, the collection, watch history and search. Collected and
 * watched goods are written directly through CollectSQLUtils, WatchSQLUtils or raw SQL before a
 * screen opens, so each test controls what the screen merges with the server's answers. Clicks,
 * key presses and started intents show the navigation, and the tables are read back to confirm
 * what a screen changed.
 */
package com.selnolix.tvmall;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.selnolix.tvmall.data.event.CategoryGoodsListEvent;
import com.selnolix.tvmall.domain.database.CollectSQLUtils;
import com.selnolix.tvmall.domain.database.WatchSQLUtils;
import com.selnolix.tvmall.domain.kkserver.model.Goods;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodList;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.presentation.ui.category.AllCategoriesActivity;
import com.selnolix.tvmall.presentation.ui.category.AllCategoriesAdapter;
import com.selnolix.tvmall.presentation.ui.category.CategoriesActivity;
import com.selnolix.tvmall.presentation.ui.collect.CollectActivity;
import com.selnolix.tvmall.presentation.ui.collect.CollectClearDialog;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.details.GoodsImageFullDialog;
import com.selnolix.tvmall.presentation.ui.details.QrDialog;
import com.selnolix.tvmall.presentation.ui.history.WatchActivity;
import com.selnolix.tvmall.presentation.ui.search.SearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopScreensTest extends AppTest {

    /**
     * The Robolectric application, used as the context for the SQL helpers.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps only the goods ids, in list order, so both order and membership can be compared in one
     * assertEquals.
     */
    private static ArrayList<Integer> ids(ArrayList<GoodsState> states) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (GoodsState s : states) {
            ids.add(s.goods_id);
        }
        return ids;
    }

    @Test
    public void allCategoriesOpenTheCategoryPicked() {
        AllCategoriesActivity all = launch(AllCategoriesActivity.class, new Intent());
        run(1500);
        RecyclerView grid = all.findViewById(R.id.all_categories);
        // The stub server has two categories, so there are two tiles; the first one opens id 1.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        Intent category = nextStarted();
        assertEquals(CategoriesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(1, category.getIntExtra("category_id", -1));

        AllCategoriesAdapter adapter = (AllCategoriesAdapter) grid.getAdapter();
        List<GoodsCategory> shown = adapter.getGoodsCategories();
        // Rebuilds the list as second, first, second; the middle tile still opens id 1, so a click
        // uses the item at that position, duplicates included.
        adapter.setGoodsCategories(new ArrayList<>(Arrays.asList(shown.get(1), shown.get(0), shown.get(1))), null);
        run(500);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertEquals(1, nextStarted().getIntExtra("category_id", -1));
    }

    @Test
    public void categoryPageShowsTheFocusedCategorysGoodsAndOpensOne() {
        CategoriesActivity page = launch(CategoriesActivity.class, new Intent().putExtra("category_id", 1));
        run(2000);
        String goods = texts(page.findViewById(R.id.goods_rv));
        // texts follows each text with a "|": the three goods of category 1, each name followed by
        // its price.
        assertEquals("实木餐桌|￥ 1299.0|布艺沙发|￥ 2599.0|记忆枕|￥ 199.0|", goods);
        // A result for category 2, posted while category 1 is focused, must not replace the list,
        // so the text is unchanged 500 ms later.
        CategoryGoodsListEvent late = new CategoryGoodsListEvent();
        late.isSuccess = true;
        late.data = new GoodList();
        late.data.category_id = "2";
        late.data.list = new ArrayList<>();
        late.data.list.add(new Goods());
        late.data.list.get(0).goods_name = "榨汁机";
        late.data.list.get(0).goods_poster = "p";
        EventBus.getDefault().post(late);
        run(500);
        assertEquals(goods, texts(page.findViewById(R.id.goods_rv)));
        // Down moves to the next category, whose goods start with 智能电饭煲 once loaded.
        press(page, KeyEvent.KEYCODE_DPAD_DOWN);
        run(1500);
        assertTrue(texts(page.findViewById(R.id.goods_rv)).startsWith("智能电饭煲"));
        press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(((RecyclerView) page.findViewById(R.id.goods_rv)).hasFocus());
        press(page, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(((RecyclerView) page.findViewById(R.id.categories_rv)).hasFocus());
        // Right and then Enter open the first goods of the focused category, id 201.
        press(page, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201, detail.getIntExtra("goods_id", -1));
    }

    @Test
    public void imageGoodsShowsItsImagesIsCollectedHasItsQrAndIsRemembered() {
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 102));
        run(2000);
        String texts = texts(detail);
        assertTrue(texts, texts.contains("布艺沙发") && texts.contains("400-800-0102") && texts.contains("加入收藏"));
        assertEquals(3, ((ViewFlipper) detail.findViewById(R.id.photo_list)).getChildCount());
        // Opening the details alone records the goods in the watch table.
        assertTrue(WatchSQLUtils.isWatch(context(), 102));

        // mark_layout toggles: one click adds the goods to the collection and switches the label,
        // and a second click removes it again.
        detail.findViewById(R.id.mark_layout).performClick();
        assertTrue(CollectSQLUtils.isCollect(context(), 102));
        assertTrue(texts(detail).contains("取消收藏"));
        detail.findViewById(R.id.mark_layout).performClick();
        assertFalse(CollectSQLUtils.isCollect(context(), 102));

        detail.findViewById(R.id.qr_layout).performClick();
        assertTrue(shownDialog() instanceof QrDialog);
        shownDialog().dismiss();

        ((android.view.ViewGroup) detail.findViewById(R.id.video_photo_rv)).getChildAt(0).requestFocus();
        // Enter on the first media tile opens GoodsImageFullDialog with its page indicator
        // showing.
        press(detail, KeyEvent.KEYCODE_ENTER);
        run(500);
        assertTrue(shownDialog() instanceof GoodsImageFullDialog);
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.pre_magic_indicator).getVisibility());
    }

    @Test
    public void collectionMergesServerStatesEditsAndClearsOffShelfGoods() throws Exception {
        // Four goods are collected; the stub server reports 104 with state 0 and 205 with state 2.
        CollectSQLUtils.addCollect(context(), 101, "实木餐桌", "p", 1299.0);
        CollectSQLUtils.addCollect(context(), 104, "旧款衣柜", "p", 899.0);
        CollectSQLUtils.addCollect(context(), 201, "智能电饭煲", "p", 399.0);
        CollectSQLUtils.addCollect(context(), 205, "下架的烤箱", "p", 599.0);
        CollectActivity collect = launch(CollectActivity.class, new Intent());
        run(2500);
        // After the merge, 205 is gone from the table, and 104 is kept with state 0 but placed
        // after the others, giving 101, 201, 104 and a count of (3).
        assertEquals(Arrays.asList(101, 201, 104), ids(CollectSQLUtils.getCollect(context())));
        assertEquals(0, CollectSQLUtils.getCollect(context()).get(2).state);
        assertTrue(texts(collect).contains("(3)"));
        RecyclerView list = collect.findViewById(R.id.collect_list);
        assertTrue(texts(list.getChildAt(2)).startsWith("旧款衣柜"));

        // Cancel leaves the table unchanged; confirm then deletes 104, the entry with state 0.
        collect.findViewById(R.id.collect_clear).performClick();
        shownDialog().findViewById(R.id.clear_cancel).performClick();
        assertEquals(Arrays.asList(101, 201, 104), ids(CollectSQLUtils.getCollect(context())));
        collect.findViewById(R.id.collect_clear).performClick();
        CollectClearDialog confirm = (CollectClearDialog) shownDialog();
        confirm.findViewById(R.id.clear_confirm).performClick();
        run(1000);
        assertEquals(Arrays.asList(101, 201), ids(CollectSQLUtils.getCollect(context())));

        list.getChildAt(0).performClick();
        assertEquals(101, nextStarted().getIntExtra("goods_id", -1));
        list.getChildAt(0).requestFocus();
        // Menu and then Enter on the focused first row remove it, leaving only 201.
        press(collect, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_ENTER);
        run(500);
        assertEquals(Arrays.asList(201), ids(CollectSQLUtils.getCollect(context())));

        // A second instance, closed through finish and the full lifecycle, must have left the
        // EventBus by the time destroy returns.
        ActivityController<CollectActivity> closed = start(CollectActivity.class, null);
        closed.get().finish();
        closed.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));
    }

    @Test
    public void historyShowsTheLastThirtyDaysUnderTheirDates() throws Exception {
        WatchSQLUtils.addWatch(context(), 201, "智能电饭煲", "p", 399.0);
        WatchSQLUtils.addWatch(context(), 202, "电热水壶", "p", 129.0);
        WatchSQLUtils.addWatch(context(), 203, "榨汁机", "p", 199.0);
        // The date column takes several dates joined by commas, so each row's history is rewritten
        // directly in the database.
        android.database.sqlite.SQLiteDatabase db = com.selnolix.tvmall.domain.database.SQLiteInstanceHelper
                .getInstance(context()).getWritableDatabase();
        ContentValues old = new ContentValues();
        // 201 was watched 2 and 40 days ago, 202 only 45 days ago, and 203 3 and 41 days ago.
        old.put("date", Utils.getBeforeDate(-2) + "," + Utils.getBeforeDate(-40));
        db.update("watchTb", old, "goodsid=?", new String[]{"201"});
        ContentValues older = new ContentValues();
        older.put("date", Utils.getBeforeDate(-45));
        db.update("watchTb", older, "goodsid=?", new String[]{"202"});
        ContentValues later = new ContentValues();
        later.put("date", Utils.getBeforeDate(-3) + "," + Utils.getBeforeDate(-41));
        db.update("watchTb", later, "goodsid=?", new String[]{"203"});

        WatchActivity history = launch(WatchActivity.class, new Intent());
        run(1000);
        String texts = texts(history);
        // split(" ")[0] keeps the part of the date string before its first space.
        assertTrue(texts, texts.contains(Utils.getBeforeDate(-2).split(" ")[0]) && texts.contains("智能电饭煲"));
        // 202 has no date within thirty days, so it is left out, and 203's 41-day date does not
        // appear as a heading.
        assertFalse(texts, texts.contains("电热水壶") || texts.contains(Utils.getBeforeDate(-41).split(" ")[0]));
        RecyclerView list = history.findViewById(R.id.watch_rv);
        // Child 0 is the newest date heading, so child 1 is 201 beneath it.
        list.getChildAt(1).performClick();
        assertEquals(201, nextStarted().getIntExtra("goods_id", -1));
    }

    @Test
    public void searchTypesOnTheKeypadAndFindsGoods() {
        SearchActivity search = launch(SearchActivity.class, new Intent().putExtra("name", "test"));
        run(1500);
        EditText input = search.findViewById(R.id.search_edittext);
        // A number key pops up key_suspend and a direction then picks a letter: three then left
        // gives D, three then right F, two then top B, making DFB.
        search.findViewById(R.id.three).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.key_suspend).getVisibility());
        search.findViewById(R.id.left).performClick();
        search.findViewById(R.id.three).performClick();
        search.findViewById(R.id.right).performClick();
        search.findViewById(R.id.two).performClick();
        search.findViewById(R.id.top).performClick();
        assertEquals("DFB", input.getText().toString());
        // After the wait, the results for DFB include 智能电饭煲.
        run(1500);
        assertTrue(texts(search.findViewById(R.id.search_result_list)).contains("智能电饭煲"));
        search.findViewById(R.id.backspace).performClick();
        assertEquals("DF", input.getText().toString());
        search.findViewById(R.id.clear).performClick();
        assertEquals("", input.getText().toString());
        // Seventeen presses leave sixteen characters, because the field stops at 16.
        for (int i = 0; i < 17; i++) {
            search.findViewById(R.id.one).performClick();
        }
        assertEquals("1111111111111111", input.getText().toString());
    }

    @Test
    public void hotKeywordSearchesWithItsLetters() {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        run(1500);
        RecyclerView hot = search.findViewById(R.id.recent_search_list);
        // Child 1 is the second hot keyword, whose letters DFB fill the field and start the
        // search.
        hot.getChildAt(1).performClick();
        run(1500);
        assertEquals("DFB", ((EditText) search.findViewById(R.id.search_edittext)).getText().toString());
        assertTrue(texts(search.findViewById(R.id.search_result_list)).contains("智能电饭煲"));
    }
}
