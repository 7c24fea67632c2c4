/*
 * Calls KKServerService directly against the stub server and checks the EventBus events it posts,
 * the data they carry, and the legacy and new data holders it fills. A Catcher registered on the
 * default bus collects every BaseEvent and IEvent, and await hands a test the first event of a
 * given type, waiting while none has arrived. catcher() drops sticky events first, so nothing left
 * over from an earlier call can satisfy a wait.
 */
package com.selnolix.tvmall;

import com.selnolix.tvmall.data.event.ActivityEvent;
import com.selnolix.tvmall.data.event.AppUpgradeEvent;
import com.selnolix.tvmall.data.event.BaseEvent;
import com.selnolix.tvmall.data.event.CategoryGoodsListEvent;
import com.selnolix.tvmall.data.event.GoodsCategoryEvent;
import com.selnolix.tvmall.data.event.GoodsDetailsEvent;
import com.selnolix.tvmall.data.event.GoodsStateEvent;
import com.selnolix.tvmall.data.event.PopSearchEvent;
import com.selnolix.tvmall.data.event.RotateInfoEvent;
import com.selnolix.tvmall.data.event.SearchEvent;
import com.selnolix.tvmall.data.event.SpecialDetailsEvent;
import com.selnolix.tvmall.data.event.TabDataDoneEvent;
import com.selnolix.tvmall.data.helper.DataHolderHelper;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Content;
import com.selnolix.tvmall.model.event.GetAllSortInfoDoneEvent;
import com.selnolix.tvmall.model.event.GetGoodsVideoListDoneEvent;
import com.selnolix.tvmall.model.event.GetPlayUrlEvent;
import com.selnolix.tvmall.model.event.GetRotateInfoDoneEvent;
import com.selnolix.tvmall.model.event.IEvent;
import com.selnolix.tvmall.model.metadata.BrowseModule;
import com.selnolix.tvmall.presentation.ui.dynamic.HomeTab;
import com.selnolix.tvmall.presentation.ui.dynamic.RecommendTab;
import com.selnolix.tvmall.stubs.ShopServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShopServiceTest extends AppTest {

    /**
     * The shared service instance, fetched once per test object.
     */
    private final KKServerService service = KKServerService.getInstance();

    /** Catches the events the service posts, sticky ones included. */
    public static class Catcher {
        /**
         * Guarded by the Catcher's monitor: both subscribers add to it and await scans and removes
         * from it, all while holding the monitor.
         */
        final ArrayList<Object> events = new ArrayList<>();

        /**
         * sticky = true makes register deliver any BaseEvent already stuck on the bus.
         */
        @Subscribe(sticky = true)
        public synchronized void on(BaseEvent event) {
            events.add(event);
        }

        @Subscribe
        public synchronized void on(IEvent event) {
            events.add(event);
        }

        /**
         * Takes the first event of the type and removes it, so a later await of the same type gets
         * the next one; otherwise it waits 50 ms, up to 100 times (about 5 s), before failing.
         * wait releases the monitor, so the subscribers can add events meanwhile.
         */
        synchronized <T> T await(Class<T> type) {
            for (int i = 0; i < 100; i++) {
                for (Object e : events) {
                    if (type.isInstance(e)) {
                        // Returning right after the removal keeps the for-each from iterating over
                        // the changed list.
                        events.remove(e);
                        return type.cast(e);
                    }
                }
                try {
                    wait(50);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    private Catcher catcher() {
        // Without this, a sticky event from an earlier test would be delivered on register and
        // taken by await as this call's answer.
        EventBus.getDefault().removeAllStickyEvents();
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        return catcher;
    }

    @Test
    public void homeTabsAreBuiltWithTheirTilesTypes() {
        Catcher catcher = catcher();
        service.getDynamicTabData(RuntimeEnvironment.getApplication());
        TabDataDoneEvent event = catcher.await(TabDataDoneEvent.class);
        assertTrue(event.isSuccess);
        assertEquals(2, event.tabs.size());
        // The first tab is the HomeTab singleton itself, and the second is a RecommendTab.
        assertSame(HomeTab.getInstance(), event.tabs.get(0));
        assertTrue(event.tabs.get(1) instanceof RecommendTab);
        assertEquals("推荐", event.tabs.get(0).getTabTitle());

        java.util.List<Adver> advers = event.result.tabs.get(0).advers;
        Adver video = advers.get(0);
        // adverType 3 is the video tile with a channel and its two videos; type 1 is a goods tile
        // pointing at goods 101.
        assertEquals(3, video.adverType);
        assertEquals("家居频道", video.content.get(0).channel.channel_name);
        assertEquals(2, video.content.get(0).channel.videos.size());
        Adver goods = advers.get(1);
        assertEquals(1, goods.adverType);
        assertEquals(101, goods.content.get(0).id);
        assertEquals(2, advers.get(2).adverType);
        Content history = advers.get(3).content.get(0);
        // apk_start_type "0" gives an explicit intent for a screen in this app, here
        // WatchActivity, while "2" targets another package.
        assertEquals("0", history.apk_start_type);
        assertEquals("com.selnolix.tvmall.presentation.ui.history.WatchActivity",
                history.start_intent.getComponent().getClassName());
        Content otherApp = advers.get(10).content.get(0);
        assertEquals("2", otherApp.apk_start_type);
        assertEquals("com.example.tvapp", otherApp.start_intent.getPackage());
        // The carousel tile of the second tab has no videos with it: a plain tile that opens the
        // full-screen carousel of its channel.
        Adver carousel = event.result.tabs.get(1).advers.get(1);
        assertEquals(1, carousel.adverType);
        assertEquals(2, carousel.content.get(0).id);
    }

    @Test
    public void upgradeIsNeededOnlyForANewerVersion() {
        Catcher catcher = catcher();
        // Version 1 is older than the server's, so needUpgrade holds and the home flag passes
        // through; with version 2 no upgrade is needed.
        Constant.sVersionCode = 1;
        service.getAppUpgradeInfo(true, RuntimeEnvironment.getApplication());
        AppUpgradeEvent home = catcher.await(AppUpgradeEvent.class);
        assertTrue(home.isSuccess && home.needUpgrade && home.isFromeHome);
        assertEquals("http://127.0.0.1:" + ShopServer.PORT + "/files/tvmall.apk", home.info.download_url);
        Constant.sVersionCode = 2;
        service.getAppUpgradeInfo(false, RuntimeEnvironment.getApplication());
        AppUpgradeEvent settings = catcher.await(AppUpgradeEvent.class);
        assertTrue(settings.isSuccess);
        assertFalse(settings.needUpgrade || settings.isFromeHome);
        // Put back to 1, because Constant.sVersionCode is static and outlives this test.
        Constant.sVersionCode = 1;
    }

    @Test
    public void eachCallPostsTheDataTheServerComputed() {
        Catcher catcher = catcher();
        service.getActivityPopInfo();
        ActivityEvent pop = catcher.await(ActivityEvent.class);
        assertEquals(101, pop.data.goodsDetails.goods_id);

        service.getRotatePlayInfo();
        assertEquals(2, catcher.await(RotateInfoEvent.class).data.size());

        service.getGoodsCategoryList();
        GoodsCategoryEvent categories = catcher.await(GoodsCategoryEvent.class);
        assertEquals("厨电", categories.categorys.get(1).category_name);

        service.getGoodsListByCategory(2, 1, 2);
        assertEquals(201, catcher.await(CategoryGoodsListEvent.class).data.list.get(0).goods_id);

        service.getSpecialDetails(2);
        assertEquals(3, catcher.await(SpecialDetailsEvent.class).data.content.size());

        service.getGoodsDetails(102);
        GoodsDetailsEvent details = catcher.await(GoodsDetailsEvent.class);
        assertEquals(2, details.data.goods.type);
        assertEquals(3, details.data.goods.images.size());

        // The ids are sent as strings; the states come back as 0 for 104 and 2 for 205.
        service.getGoodsState(new ArrayList<>(Arrays.asList("104", "205")));
        GoodsStateEvent states = catcher.await(GoodsStateEvent.class);
        assertEquals(0, states.data.data.list.get(0).state);
        assertEquals(2, states.data.data.list.get(1).state);

        service.getSearch("DFB", 1, 30);
        SearchEvent search = catcher.await(SearchEvent.class);
        assertTrue(search.isSuccess && search.isFirstPage);
    }

    @Test
    public void hotSearchIsKeptWithTheLettersItsKeywordsAreTypedWith() {
        Catcher catcher = catcher();
        service.getPopSearch();
        PopSearchEvent event = catcher.await(PopSearchEvent.class);
        // The hot keywords are kept as their typed letters, and DataHolderHelper then reports hot
        // search as available.
        assertEquals(Arrays.asList("CZ", "DFB", "SF"), event.data.keyword_pinyin);
        assertTrue(DataHolderHelper.INSTANCE.isHotSearchAvailable());
    }

    @Test
    public void legacyCallsFillTheOldDataHolder() {
        Catcher catcher = catcher();
        service.getAllSortInfo();
        assertEquals(Constant.ReturnType.SUCCESS, catcher.await(GetAllSortInfoDoneEvent.class).getReturnType());
        com.selnolix.tvmall.model.helper.DataHolderHelper holder = com.selnolix.tvmall.model.helper.DataHolderHelper.getInstance();
        // Seven categories land in the legacy holder; id 3 maps to 厨具, which sits at index 2 with
        // TYPE_KITCHEN.
        assertEquals(7, holder.getCategories().size());
        assertEquals("厨具", holder.getCategoryMap().get(3));
        assertEquals(Constant.CategoryType.TYPE_KITCHEN, holder.getCategories().get(2).getType());

        // A null second argument is accepted, and the list is stored as the BrowseModule of sort
        // 3.
        service.getGoodsVideoList(3, null);
        GetGoodsVideoListDoneEvent list = catcher.await(GetGoodsVideoListDoneEvent.class);
        assertEquals("厨具", list.getSortName());
        BrowseModule module = holder.getBrowseModuleBySortId(3);
        assertEquals(3, module.getItems().size());
        assertEquals(2, module.getRecommendInfos().size());
        assertEquals(1, module.getItems().get(0).getOrderId());
        // Picture addresses point at the local stub server.
        assertTrue(module.getItems().get(0).getPic().startsWith("http://127.0.0.1"));

        service.getRotateInfo(3, "厨具");
        assertEquals(Constant.ReturnType.SUCCESS, catcher.await(GetRotateInfoDoneEvent.class).getReturnType());
        assertEquals(3, holder.getRotateModuleBySortId(3).getRotateInfos().size());
    }

    @Test
    public void playAddressesOfPartnerOneComeFromTheDlbService() {
        Catcher catcher = catcher();
        // Partner 1 turns dlb42 into an address through the dlb service; partner 0 passes the
        // given URL through unchanged.
        Utils.doJson(1, "dlb42");
        GetPlayUrlEvent dlb = catcher.await(GetPlayUrlEvent.class);
        assertEquals(Constant.ReturnType.SUCCESS, dlb.getReturnType());
        Utils.doJson(0, "http://x/y.mp4");
        assertEquals("http://x/y.mp4", catcher.await(GetPlayUrlEvent.class).getUrl());
    }

    @Test
    public void aServerThatIsDownGivesFailedEvents() throws Exception {
        Catcher catcher = catcher();
        // The stub server is stopped inside this test, so each call fails and posts its failure
        // event.
        ShopServer.stop();
        try {
            service.getDynamicTabData(RuntimeEnvironment.getApplication());
            TabDataDoneEvent tabs = catcher.await(TabDataDoneEvent.class);
            assertFalse(tabs.isSuccess);
            // A failed tab load carries null tabs rather than an empty list.
            assertNull(tabs.tabs);
            service.getGoodsDetails(101);
            assertFalse(catcher.await(GoodsDetailsEvent.class).isSuccess);
            service.getAllSortInfo();
            assertEquals(Constant.ReturnType.FAIL, catcher.await(GetAllSortInfoDoneEvent.class).getReturnType());
        } finally {
            // Restarts the server even if an assertion failed, and stores the new instance in
            // shop.
            shop = ShopServer.start();
        }
    }
}
