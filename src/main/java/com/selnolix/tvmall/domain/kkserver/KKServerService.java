/*
 * Calls the mall server and turns each answer into an EventBus event. One lazily built instance
 * holds two Retrofit interfaces over one OkHttp client: KKServerApi for the current calls and
 * KKServerServiceApi for the older category calls. Each public method builds its parameters with
 * params and passes the Rx call to request; its callback then gets the decoded answer, or null
 * after any failure, and posts an event, which is sticky for tabs, the activity pop and
 * home-started upgrade checks. Tab data, hot searches and the older answers are reworked before
 * posting, and the older ones are also stored in the model-layer DataHolderHelper.
 */
package com.selnolix.tvmall.domain.kkserver;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.data.CommonComparator;
import com.selnolix.tvmall.data.event.ActivityEvent;
import com.selnolix.tvmall.data.event.AppUpgradeEvent;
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
import com.selnolix.tvmall.domain.kkserver.model.activitypop.GetActivityPopResult;
import com.selnolix.tvmall.domain.kkserver.model.category.GetGoodsCategoryResult;
import com.selnolix.tvmall.domain.kkserver.model.category.GetGoodsListByCategoryResult;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsStateResult;
import com.selnolix.tvmall.domain.kkserver.model.details.GetGoodsDetailsResult;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Content;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.GetTabContentResult;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.GetTabInfoResult;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.IntentParams;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.MallOpenContent;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.TabData;
import com.selnolix.tvmall.domain.kkserver.model.rotate.GetRotatePlayInfoResult;
import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;
import com.selnolix.tvmall.domain.kkserver.model.search.PopSearchData;
import com.selnolix.tvmall.domain.kkserver.model.search.PopSearchResult;
import com.selnolix.tvmall.domain.kkserver.model.search.SearchResult;
import com.selnolix.tvmall.domain.kkserver.model.special.GetSpecialDetailsResult;
import com.selnolix.tvmall.domain.kkserver.model.upgrade.GetAppUpgradeResult;
import com.selnolix.tvmall.domain.okhttp.OkHttpClientFactory;
import com.selnolix.tvmall.domain.okhttp.RetryWithDelay;
import com.selnolix.tvmall.model.event.GetAllSortInfoDoneEvent;
import com.selnolix.tvmall.model.event.GetGoodsVideoListDoneEvent;
import com.selnolix.tvmall.model.event.GetRotateInfoDoneEvent;
import com.selnolix.tvmall.model.helper.FileComparator;
import com.selnolix.tvmall.model.metadata.BrowseModule;
import com.selnolix.tvmall.model.metadata.Category;
import com.selnolix.tvmall.model.metadata.Item;
import com.selnolix.tvmall.model.metadata.RecommendInfo;
import com.selnolix.tvmall.model.metadata.RotateInfo;
import com.selnolix.tvmall.model.metadata.RotateModule;
import com.selnolix.tvmall.presentation.ui.dynamic.HomeTab;
import com.selnolix.tvmall.presentation.ui.dynamic.RecommendTab;
import com.selnolix.tvmall.presentation.ui.dynamic.base.TabContent;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import iapp.eric.utils.base.Trace;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商城服务器接口：每个请求在 io 线程上执行，结果以 EventBus 事件发布。
 * 服务器地址由系统属性 tvmall.server 给出。
 */
public class KKServerService {

    /**
     * Used when the JVM system property tvmall.server is unset; Retrofit requires a base URL that
     * ends in '/', so any value given there must end in '/' too.
     */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";

    /**
     * volatile, so no thread sees the reference before the constructor has finished; the double
     * check in getInstance relies on this.
     */
    private static volatile KKServerService mInstance;

    /**
     * Both interfaces come from one Retrofit, so they share the base URL, the client and the Gson
     * converter.
     */
    private final KKServerApi mApi;
    private final KKServerServiceApi mOldApi;

    private KKServerService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("tvmall.server", DEFAULT_SERVER))
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mApi = retrofit.create(KKServerApi.class);
        mOldApi = retrofit.create(KKServerServiceApi.class);
    }

    public static KKServerService getInstance() {
        // Double-checked locking: the first test skips the lock once the instance is built, and
        // the second stops two racing threads from each building a client.
        if (mInstance == null) {
            synchronized (KKServerService.class) {
                if (mInstance == null) {
                    mInstance = new KKServerService();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return OkHttpClientFactory.INSTANCE.getOkHttpClient();
    }

    /**
     * Builds the map from a flat list of key and value pairs; a null value drops its pair, so an
     * optional parameter such as a null sortName is simply not sent. For example, params("a", 1,
     * "b", null) gives {a=1}.
     */
    private static Map<String, String> params(Object... keyValues) {
        Map<String, String> map = new HashMap<>();
        // The test i + 1 < length ignores a trailing key that has no value; keys must be Strings
        // or the cast throws.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                // String.valueOf turns ints into decimal text and a StringBuilder into its
                // content.
                map.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
        }
        return map;
    }

    private static String timestamp() {
        // Milliseconds since the epoch, as text.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Runs the request on the io scheduler; onResult gets the answer, or null when it failed.
     */
    private static <T> void request(Observable<T> observable, final Action1<T> onResult) {
        // There is no observeOn, so both callbacks run on an io thread and every event is posted
        // from that thread.
        observable.subscribeOn(Schedulers.io()).subscribe(onResult, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Trace.Warning("request failed: " + throwable);
                // Failure is reported as null, so every onResult must test for null before reading
                // the answer.
                onResult.call(null);
            }
        });
    }

    /**
     * 获取首页 tab 数据：先取 content_url，再取 tab 内容
     */
    public void getDynamicTabData(final Context context) {
        // Two calls in sequence: the tab info gives content_url, and that URL is then fetched for
        // the tab content.
        Observable<GetTabContentResult> observable = mApi.getTabInfo(params("timestamp", timestamp(),
                "version_code", Constant.sVersionCode, "platform", Constant.sPlatform))
                .flatMap(new Func1<GetTabInfoResult, Observable<GetTabContentResult>>() {
                    @Override
                    public Observable<GetTabContentResult> call(GetTabInfoResult result) {
                        // A missing data throws here; Rx turns that into an error, which goes to
                        // the retry and, if it still fails, ends as request's null.
                        return mApi.getTabContent(result.data.content_url);
                    }
                })
                .retryWhen(new RetryWithDelay(1, 500));
        request(observable, new Action1<GetTabContentResult>() {
            @Override
            public void call(GetTabContentResult result) {
                TabDataDoneEvent event = new TabDataDoneEvent();
                event.result = result;
                // isSuccess stays false when there is no answer or no tabs; result is attached
                // either way.
                if (result != null && result.tabs != null) {
                    event.tabs = buildTabs(context, result.tabs);
                    event.isSuccess = true;
                }
                // Sticky, so a screen that registers after the answer has arrived still gets the
                // latest event.
                EventBus.getDefault().postSticky(event);
            }
        });
    }

    /**
     * The first tab (by CommonComparator.SortTabByWeight) is the home tab; the others are
     * recommend tabs.
     */
    static List<TabContent> buildTabs(Context context, List<TabData> tabDatas) {
        // Sorts the caller's list in place before building.
        Collections.sort(tabDatas, CommonComparator.SortTabByWeight);
        List<TabContent> tabs = new ArrayList<>();
        for (int i = 0; i < tabDatas.size(); i++) {
            TabData tabData = tabDatas.get(i);
            // Each tab's adverts are filled before the tab is handed to HomeTab or RecommendTab.
            fillAdvers(context, tabData);
            // HomeTab is one shared object; each build overwrites its data, so every list that is
            // built holds that same object first.
            if (i == 0) {
                HomeTab.getInstance().setData(tabData);
                tabs.add(HomeTab.getInstance());
            } else {
                tabs.add(new RecommendTab(tabData));
            }
        }
        return tabs;
    }

    /**
     * Fills what Gson leaves empty: each content's id, name, channel and start intent from its
     * open_content, and each advert's type (0 poster only, 1 one content, 2 flipper, 3 carousel
     * video) and flip delay (flippers of one tab start one second apart).
     */
    static void fillAdvers(Context context, TabData tabData) {
        if (tabData.advers == null) {
            return;
        }
        // Counts flippers within this tab only, giving delays 0, 1, 2 in list order; with adverts
        // of 3, 1 and 2 contents, the first is type 2 with delay 0, the second type 1 or 3, and
        // the third type 2 with delay 1.
        int flippers = 0;
        Gson gson = new Gson();
        for (Adver adver : tabData.advers) {
            // An advert with no content becomes a poster and skips the parsing below.
            if (adver.content == null || adver.content.isEmpty()) {
                adver.adverType = 0;
                continue;
            }
            for (Content content : adver.content) {
                MallOpenContent open = null;
                try {
                    // Gson returns null for a null open_content; malformed JSON throws a
                    // RuntimeException, which is logged and leaves that content unfilled.
                    open = gson.fromJson(content.open_content, MallOpenContent.class);
                } catch (RuntimeException e) {
                    Trace.Warning("bad open_content: " + content.open_content);
                }
                if (open != null) {
                    fillContent(context, content, open);
                }
            }
            if (adver.content.size() > 1) {
                adver.adverType = 2;
                adver.flipDelay = flippers++;
            } else {
                // Exactly one content here; whether fillContent gave it a channel decides between
                // a carousel video and a single content.
                Content content = adver.content.get(0);
                adver.adverType = content.channel != null ? 3 : 1;
                if (adver.adverType == 3) {
                    // The tab-wide flag is only ever set by this loop, never cleared.
                    tabData.hasRotateVideo = true;
                }
            }
        }
    }

    /**
     * Copies id and name, builds a carousel channel when the content type and list allow it, then
     * builds at most one start intent; the early returns leave start_intent and apk_start_type as
     * they were.
     */
    private static void fillContent(Context context, Content content, MallOpenContent open) {
        content.id = open.id;
        content.name = open.name;
        // The channel needs a non-empty list; its videos are a new list, so later edits to it
        // leave open.list untouched.
        if ("43".equals(content.open_content_type) && open.list != null && !open.list.isEmpty()) {
            RotateChannel channel = new RotateChannel();
            channel.channel_id = open.id;
            channel.channel_name = open.name;
            channel.videos = new ArrayList<>(open.list);
            content.channel = channel;
        }
        Intent intent;
        // The order of the branches decides: start_type "3" wins over any flag or class name; flag
        // "1" with no class name needs a package name; any other class name makes an explicit
        // component; with none of these, no intent is made.
        if ("3".equals(open.start_type)) {
            // 广播
            intent = new Intent(open.action);
            content.apk_start_type = "1";
        } else if ("1".equals(open.flag) && (open.class_name == null || open.class_name.isEmpty())) {
            // 只有包名的 apk，用其启动入口
            if (open.package_name == null) {
                return;
            }
            intent = new Intent();
            intent.setPackage(open.package_name);
            content.apk_start_type = "2";
        } else if (open.class_name != null && !open.class_name.isEmpty()) {
            intent = new Intent();
            // Flag "2" points at a class in this app, so this app's package replaces
            // open.package_name.
            intent.setClassName("2".equals(open.flag) ? context.getPackageName() : open.package_name, open.class_name);
            // NEW_TASK lets the intent be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            content.apk_start_type = "0";
        } else {
            return;
        }
        // The uri and the extras below apply to whichever branch built the intent.
        if (open.uri != null && !open.uri.isEmpty()) {
            intent.setData(android.net.Uri.parse(open.uri));
        }
        if (open.params != null) {
            for (IntentParams param : open.params) {
                if ("int".equals(param.type)) {
                    // A value that is not a decimal int throws NumberFormatException, which is
                    // caught neither here nor in fillAdvers.
                    intent.putExtra(param.key, Integer.parseInt(param.value));
                } else if ("boolean".equals(param.type)) {
                    // Any text except "true", in any letter case, gives false.
                    intent.putExtra(param.key, Boolean.parseBoolean(param.value));
                } else {
                    intent.putExtra(param.key, param.value);
                }
            }
        }
        content.start_intent = intent;
    }

    /**
     * 版本升级信息；needUpgrade 为服务器版本号大于本地版本号。从首页发起的以 sticky 发布。
     */
    public void getAppUpgradeInfo(final boolean fromHome, Context context) {
        request(mApi.getAppUpgradeInfo(params("timestamp", timestamp(), "version_code", Constant.sVersionCode,
                "platform", Constant.sPlatform)), new Action1<GetAppUpgradeResult>() {
            @Override
            public void call(GetAppUpgradeResult result) {
                AppUpgradeEvent event = new AppUpgradeEvent();
                event.isFromeHome = fromHome;
                event.isSuccess = result != null && result.data != null;
                if (event.isSuccess) {
                    event.info = result.data;
                    // An upgrade is needed only when the server's version code is strictly
                    // greater: server 42 against local 42 gives false.
                    event.needUpgrade = result.data.version_code > Constant.sVersionCode;
                }
                // Sticky when started from home, so a later subscriber still receives it;
                // otherwise only current subscribers do.
                if (fromHome) {
                    EventBus.getDefault().postSticky(event);
                } else {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    public void getActivityPopInfo() {
        request(mApi.getActivityPopInfo(params("timestamp", timestamp())),
                new Action1<GetActivityPopResult>() {
            @Override
            public void call(GetActivityPopResult result) {
                ActivityEvent event = new ActivityEvent();
                // Success needs the activity object itself, not only data.
                event.isSuccess = result != null && result.data != null && result.data.activity != null;
                if (event.isSuccess) {
                    event.data = result.data.activity;
                }
                // Sticky, like the tab data.
                EventBus.getDefault().postSticky(event);
            }
        });
    }

    public void getRotatePlayInfo() {
        request(mApi.getRotatePlayInfo(timestamp()), new Action1<GetRotatePlayInfoResult>() {
            @Override
            public void call(GetRotatePlayInfoResult result) {
                RotateInfoEvent event = new RotateInfoEvent();
                event.isSuccess = result != null && result.data != null && result.data.list != null;
                if (event.isSuccess) {
                    event.data = result.data.list;
                }
                // A plain post, so a subscriber that registers later misses it.
                EventBus.getDefault().post(event);
            }
        });
    }

    public void getGoodsCategoryList() {
        request(mApi.getGoodsCategoryList(timestamp()), new Action1<GetGoodsCategoryResult>() {
            @Override
            public void call(GetGoodsCategoryResult result) {
                GoodsCategoryEvent event = new GoodsCategoryEvent();
                event.isSuccess = result != null && result.data != null && result.data.list != null;
                if (event.isSuccess) {
                    event.categorys = result.data.list;
                    // server_addr travels with the categories in url.
                    event.url = result.data.server_addr;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    public void getGoodsListByCategory(int categoryId, int page, int pageSize) {
        // All three parameters are ints, so params drops none of them.
        request(mApi.getGoodsListByCategory(params("category_id", categoryId, "page", page, "page_size", pageSize)),
                new Action1<GetGoodsListByCategoryResult>() {
            @Override
            public void call(GetGoodsListByCategoryResult result) {
                CategoryGoodsListEvent event = new CategoryGoodsListEvent();
                event.isSuccess = result != null && result.data != null;
                if (event.isSuccess) {
                    event.data = result.data;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    public void getSpecialDetails(int specialId) {
        request(mApi.getSpecialDetails(params("special_id", specialId)),
                new Action1<GetSpecialDetailsResult>() {
            @Override
            public void call(GetSpecialDetailsResult result) {
                SpecialDetailsEvent event = new SpecialDetailsEvent();
                event.isSuccess = result != null && result.data != null;
                if (event.isSuccess) {
                    event.data = result.data;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    public void getGoodsDetails(int goodsId) {
        request(mApi.getGoodsDetails(params("goods_id", goodsId)),
                new Action1<GetGoodsDetailsResult>() {
            @Override
            public void call(GetGoodsDetailsResult result) {
                GoodsDetailsEvent event = new GoodsDetailsEvent();
                // Success needs data.goods as well as data.
                event.isSuccess = result != null && result.data != null && result.data.goods != null;
                if (event.isSuccess) {
                    event.data = result.data;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    public void getGoodsState(ArrayList<String> goodsIds) {
        StringBuilder ids = new StringBuilder();
        // Joins the ids with commas, so ["12", "34"] gives "12,34"; an empty list sends an empty
        // goods_ids.
        for (String id : goodsIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        request(mApi.getGoodsState(params("goods_ids", ids)),
                new Action1<GoodsStateResult>() {
            @Override
            public void call(GoodsStateResult result) {
                GoodsStateEvent event = new GoodsStateEvent();
                event.isSuccess = result != null && result.data != null && result.data.list != null;
                if (event.isSuccess) {
                    // The whole answer goes into the event, not only data.
                    event.data = result;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 热门搜索：同时缓存到 DataHolderHelper，并给每个关键词配上搜索键盘输入的字母
     */
    public void getPopSearch() {
        request(mApi.getPopSearch(timestamp()), new Action1<PopSearchResult>() {
            @Override
            public void call(PopSearchResult result) {
                PopSearchEvent event = new PopSearchEvent();
                event.isSuccess = result != null && result.data != null;
                if (event.isSuccess) {
                    PopSearchData data = result.data;
                    // keyword_pinyin is rebuilt on each call and runs parallel to keyword: entry i
                    // holds the letters for keyword i.
                    data.keyword_pinyin = new ArrayList<>();
                    if (data.keyword != null) {
                        for (String keyword : data.keyword) {
                            data.keyword_pinyin.add(keyLetters(keyword));
                        }
                    }
                    // Cached before the event is posted, so a subscriber that reads
                    // DataHolderHelper in its handler sees this data.
                    DataHolderHelper.INSTANCE.setPopSearchData(data);
                    event.data = data;
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The letters the search keypad types for a keyword: the pinyin initial of each Chinese
     * character, letters and digits as they are, in upper case; anything else is left out.
     */
    static String keyLetters(String keyword) {
        StringBuilder letters = new StringBuilder();
        for (char c : keyword.toCharArray()) {
            // pinyin4j returns null for characters that are not Chinese; when a character has
            // several readings, only the first letter of the first reading is used, and the tone
            // digit is ignored.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                letters.append(Character.toUpperCase(pinyin[0].charAt(0)));
            } else if (c < 128 && Character.isLetterOrDigit(c)) {
                letters.append(Character.toUpperCase(c));
            }
        }
        return letters.toString();
    }

    /**
     * Returns true at once whatever happens; the outcome comes only through SearchEvent.
     */
    public boolean getSearch(final String keyword, final int page, int pageSize) {
        request(mApi.getSearch(params("keyword", keyword, "page", page, "page_size", pageSize)),
                new Action1<SearchResult>() {
            @Override
            public void call(SearchResult result) {
                SearchEvent event = new SearchEvent();
                // Carries the keyword that was asked for and whether this was page 1, so a
                // subscriber can tell which query and page the answer belongs to.
                event.key = keyword;
                event.isFirstPage = page == 1;
                event.isSuccess = result != null && result.data != null;
                if (event.isSuccess) {
                    event.data = result;
                }
                EventBus.getDefault().post(event);
            }
        });
        return true;
    }

    /**
     * 旧版：获取全部一级分类，存入 model.helper.DataHolderHelper
     */
    public void getAllSortInfo() {
        request(mOldApi.getAllSortInfo(params("timestamp", timestamp())), new Action1<GetAllSortInfoResult>() {
            @Override
            public void call(GetAllSortInfoResult result) {
                // An empty list fails just as no answer does; the code is the server's return
                // code, or "network" when there was no answer at all.
                if (result == null || result.data == null || result.data.isEmpty()) {
                    String code = result != null && result.ret != null ? result.ret.getRetCode() : "network";
                    EventBus.getDefault().post(new GetAllSortInfoDoneEvent(Constant.ReturnType.FAIL, code));
                    return;
                }
                com.selnolix.tvmall.model.helper.DataHolderHelper holder = com.selnolix.tvmall.model.helper.DataHolderHelper.getInstance();
                Map<Integer, String> categoryMap = new HashMap<>();
                // The shared list is cleared before it is refilled, so repeated calls do not pile
                // up duplicates; when a sort id repeats, the map keeps the last name.
                holder.getCategories().clear();
                for (Category category : result.data) {
                    holder.getCategories().add(category);
                    categoryMap.put(category.getSortId(), category.getSortName());
                }
                holder.setCategoryMap(categoryMap);
                // The success code is null when the answer has no ret.
                EventBus.getDefault().post(new GetAllSortInfoDoneEvent(Constant.ReturnType.SUCCESS, result.ret != null ? result.ret.getRetCode() : null));
            }
        });
    }

    /**
     * A null sortName falls back to the name stored by getAllSortInfo; it stays null if that call
     * has not run or the id is not in its map.
     */
    private static String sortName(int sortId, String sortName) {
        if (sortName == null && com.selnolix.tvmall.model.helper.DataHolderHelper.getInstance().getCategoryMap() != null) {
            return com.selnolix.tvmall.model.helper.DataHolderHelper.getInstance().getCategoryMap().get(sortId);
        }
        return sortName;
    }

    /**
     * 旧版：获取分类的轮播列表，存入 model.helper.DataHolderHelper
     */
    public void getRotateInfo(final int sortId, final String sortName) {
        // params leaves a null sortName out of the request.
        request(mOldApi.getRotateInfo(params("sort_id", sortId, "sort_name", sortName)), new Action1<GetRotateInfoResult>() {
            @Override
            public void call(GetRotateInfoResult result) {
                GetRotateInfoDoneEvent event = new GetRotateInfoDoneEvent();
                event.setSortid(sortId);
                // Only a missing answer or missing data fails; an empty list still succeeds and
                // stores an empty module.
                if (result == null || result.data == null) {
                    event.setReturnType(Constant.ReturnType.FAIL);
                } else {
                    RotateModule module = new RotateModule();
                    module.setSortid(sortId);
                    module.setRotateName(sortName(sortId, sortName));
                    for (GoodsDatum datum : result.data) {
                        RotateInfo info = new RotateInfo();
                        info.setVideoName(datum.getVideo_name());
                        info.setPartnerId(datum.getPartner_id());
                        info.setOrderId(datum.getOrder_id());
                        info.setVideoUrl(datum.getVideo_url());
                        info.setSortid(sortId);
                        // Rows keep the server's order.
                        module.getRotateInfos().add(info);
                    }
                    com.selnolix.tvmall.model.helper.DataHolderHelper.getInstance().addRotateModule(module, sortId);
                    event.setReturnType(Constant.ReturnType.SUCCESS);
                }
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 旧版：获取分类的商品视频及推荐位，存入 model.helper.DataHolderHelper
     */
    public void getGoodsVideoList(final int sortId, final String sortName) {
        request(mOldApi.getGoodsVideoList(params("sort_id", sortId, "sort_name", sortName)), new Action1<GetGoodsVideoListResult>() {
            @Override
            public void call(GetGoodsVideoListResult result) {
                // Resolved before the null check, so the failure event carries the name too.
                String name = sortName(sortId, sortName);
                if (result == null || result.getData() == null) {
                    EventBus.getDefault().post(new GetGoodsVideoListDoneEvent(Constant.ReturnType.FAIL, sortId, name));
                    return;
                }
                BrowseModule module = new BrowseModule(sortId, name);
                for (GoodsDatum datum : result.getData()) {
                    // A relative pic gets the server address prepended by plain concatenation,
                    // with no separator added: address A and "img/1.jpg" give A followed directly
                    // by "img/1.jpg", so the slash must come from one of them.
                    String pic = datum.getPic() != null && !datum.getPic().startsWith("http") && result.getServerAddr() != null
                            ? result.getServerAddr() + datum.getPic() : datum.getPic();
                    Integer position = datum.getRecommend_position();
                    // Null is tested first because comparing with 0 unboxes the value.
                    if (position != null && position > 0) {
                        module.getRecommendInfos().add(new RecommendInfo(datum.getVideo_name(), pic, datum.getVideo_url(),
                                datum.getPartner_id(), position));
                    } else {
                        module.getItems().add(new Item(datum.getVideo_name(), pic, datum.getPartner_id(), datum.getVideo_url(), datum.getOrder_id()));
                    }
                }
                // Both lists are sorted with FileComparator's comparators before the module is
                // stored and the event is posted.
                Collections.sort(module.getItems(), new FileComparator.SortItem());
                Collections.sort(module.getRecommendInfos(), new FileComparator.SortRecommend());
                com.selnolix.tvmall.model.helper.DataHolderHelper.getInstance().addBrowseModule(module, sortId);
                EventBus.getDefault().post(new GetGoodsVideoListDoneEvent(Constant.ReturnType.SUCCESS, sortId, name));
            }
        });
    }
}
