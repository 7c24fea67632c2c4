/*
 * Runs a TV shopping screen with a vertical category list on the left and a five-column goods grid
 * on the right, moved between with D-pad focus. Categories come from GoodsDataManager's cache, or
 * from a server request whose reply arrives as an EventBus GoodsCategoryEvent. Focusing a category
 * schedules a debounced goods load. That load reads GoodsDataManager's per-category cache or asks
 * KKServerService page by page. CategoryGoodsListEvent replies go through mHandler, so the views
 * change on the main thread. The focus indexes, page counter and current category are shared by
 * the adapter listeners, onMessage and mHandler, and initData must run before initView because
 * initView reads the list and position it sets.
 */
package com.selnolix.tvmall.presentation.ui.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.BaseEvent;
import com.selnolix.tvmall.data.event.CategoryGoodsListEvent;
import com.selnolix.tvmall.data.event.GoodsCategoryEvent;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodList;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;
import com.selnolix.tvmall.presentation.component.CategoryRecyclerView;
import com.selnolix.tvmall.presentation.component.FastScrolLayoutManager;
import com.selnolix.tvmall.presentation.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoriesActivity extends BaseActivity {

    private final String TAG = "#CategoriesActivity";

    private CategoryRecyclerView categoriesRv;
    private CategoryRecyclerView goodsRv;
    private CategoriesListAdapter listAdapter;
    private GoodsAdapter goodsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private ViewStub stubList;
    private ViewStub stubGoods;
    private ViewStub stubLoading;
    /**
     * Each flag records whether its ViewStub was already inflated. A ViewStub can be inflated once
     * only, so later shows just set its visibility.
     */
    private boolean isStubListShow = false;
    private boolean isStubGoodsShow = false;
    private boolean isStubLoadingShow = false;     //加载动画是否已显示过
    /**
     * Cleared when a new category gains focus and set by GOODS_POSTER_CAN_FOCUS once goods are
     * shown. Being static, its value is shared by every instance of this activity.
     */
    public static boolean canRight = false;

    /**
     * Adapter position, not list index: category i sits at position i+1, and position 0 never maps
     * to a category, so the default 1 selects the first category.
     */
    private int mListPosition = 1;      //当前列表位置
    /**
     * Restored by the right key so focus returns to the same goods card; reset to 0 whenever a
     * newly loaded goods list gains focus rights.
     */
    private int mGoodsPosition = 0;     //当前商品位置
    /**
     * Set only by a right key press, so a finished load moves focus into the grid only if the user
     * already asked to go right.
     */
    private boolean canGoodsRequestFocus = false;
    private int categoryId = -1;            //上个页面传入的商品目录ID
    private GoodsCategory mCurrentCategory;     //当前的商品目录
    private List<GoodsCategory> goodsCategories = new ArrayList<>();
    private GoodList goodList;
    /**
     * Holds a later page until UPDATA_GOODS appends it on the main thread.
     */
    private GoodList updataGoosList;
    /**
     * Next page to request; it is incremented right after each request, so when a reply arrives,
     * pagenum == 2 means the first page answered.
     */
    private int pagenum = 1;
    private int pageSize = 200;
    /**
     * Set when a later page comes back empty; it stops getNewData from requesting more until
     * another category resets it.
     */
    private boolean hasNodata = false;
    private LinearLayout loadLayout;
    private TextView categoryName;

    //大数据统计
    private long startTime;         //开始时间

    /*
        跳转到本页面
        传参:category_id
     */
    public static void intentTo(Context context, int category_id, List<GoodsCategory> goodsCategories) {
        Intent intent = new Intent(context, CategoriesActivity.class);
        intent.putExtra("category_id", category_id);
        // The list is only attached when non-empty; the cast needs the passed List to be
        // Serializable at runtime.
        if (goodsCategories != null && goodsCategories.size() != 0) {
            intent.putExtra("category_list", (Serializable) goodsCategories);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.categories_activity);

        // initData must come first: initView fills the list and places focus from goodsCategories,
        // mListPosition and mCurrentCategory.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData() {

        //获取上个页面传递的分类参数
        Intent intent = getIntent();
        // Without the extra, categoryId stays -1 and the first category is selected.
        if (intent.hasExtra("category_id")) {
            categoryId = intent.getIntExtra("category_id", -1);
            Trace.Info(TAG + " category_id = " + categoryId);
        }

        //获取商品类目请求
        goodsCategories = GoodsDataManager.getIstance().getGoodsCategories();
        Trace.Info(TAG + " goodsCategories.size = " + goodsCategories.size());
        // With cached categories the id is looked up directly: categoryId 42 at index 3 gives
        // mListPosition 4. If no id matches, mListPosition stays 1 and mCurrentCategory stays
        // null.
        if (goodsCategories != null && goodsCategories.size() != 0){
            Trace.Info(TAG + " has ok goodsCategories ");
            if (categoryId != -1) {
                for (int i = 0; i < goodsCategories.size(); i++) {
                    if (goodsCategories.get(i).category_id == categoryId) {
                        mListPosition = i + 1;
                        mCurrentCategory = goodsCategories.get(i);
                        break;
                    }
                }
            } else {
                mListPosition = 1;
            }
            Trace.Info(TAG + " mListPosition = " + mListPosition);
        } else {
            // With no cache the list is requested, and initView leaves the loading layout up until
            // onMessage answers with OK_DATA_LIST or FAIL_DATA_LIST.
            KKServerService.getInstance().getGoodsCategoryList();
        }

        // Seconds, compared in onItemFocus and sendData to measure time spent on a category.
        startTime = System.currentTimeMillis() / 1000;  //获取当前时间，单位秒

        // Registration is undone in onDestroy; onMessage receives the category and goods replies.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        //初始化适配器
        listAdapter = new CategoriesListAdapter(this);
        goodsAdapter = new GoodsAdapter(this);
        //返回一个新的缺省方向LinearLayoutManager，每行一个item
        linearLayoutManager = new LinearLayoutManager(this);
        //每行5个item，纵向滚动
        gridLayoutManager = new FastScrolLayoutManager(this, 5,
                GridLayoutManager.VERTICAL, false);

        stubList = (ViewStub) findViewById(R.id.list_failed);
        stubGoods = (ViewStub) findViewById(R.id.goods_failed);
        stubLoading = (ViewStub) findViewById(R.id.goods_load_layout);

        loadLayout = (LinearLayout) findViewById(R.id.load_layout);
        categoryName = (TextView) findViewById(R.id.category_name);

        //绑定属性
        categoriesRv = (CategoryRecyclerView) findViewById(R.id.categories_rv);
        categoriesRv.setChangeType(2);
        categoriesRv.setLayoutManager(linearLayoutManager);
        categoriesRv.setHasFixedSize(true);
        // Zero offsets on every side keep category rows flush against each other.
        categoriesRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        });
        // Only these two platform values get 70px of extra bottom padding on the category list.
        if (Constant.mCurrentPlatform.equalsIgnoreCase("realtek2969d")
                || Constant.mCurrentPlatform.equalsIgnoreCase("rtd2982")){
            categoriesRv.setPadding(0, 0, 0, 70);
        }
        categoriesRv.setAdapter(listAdapter);
        // Only cached categories are shown here; otherwise the list is filled later by
        // OK_DATA_LIST.
        if (goodsCategories != null && goodsCategories.size() != 0){
            listAdapter.setGoodsCategories(goodsCategories);
            loadLayout.setVisibility(View.GONE);
        }
        if (mCurrentCategory != null){
            categoryName.setText(mCurrentCategory.category_name);
        }

        goodsRv = (CategoryRecyclerView) findViewById(R.id.goods_rv);
        goodsRv.setChangeType(2);
        goodsRv.setLayoutManager(gridLayoutManager);
        goodsRv.setFlyDistance(40);
        // 15px on every side puts 30px between neighbouring cards and 15px at the grid edges.
        goodsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 15;      //单位px
                outRect.right = 15;
                outRect.top = 15;
                outRect.bottom = 15;
            }
        });
        goodsRv.setAdapter(goodsAdapter);

        setAdapterListener();

        // 如果上一个页面传来请求的id，则需要默认选中该item，延时50ms后请求焦点
        if (mListPosition != 0) {
            int rightPos = mListPosition;
            if (rightPos > 8) {
                categoriesRv.scrollToPosition(rightPos);
            }
            categoriesRv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listAdapterRequestFocus(mListPosition);
                }
            }, 50L);
        }

        // 设置Recycler滚动监听，目的很简单，为了在Recycler滚动的时候，禁用Glide，停止加载图片。
        goodsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause while a fling settles and resume once scrolling stops;
                // dragging changes neither.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(CategoriesActivity.this.getApplicationContext()).pauseRequests();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(CategoriesActivity.this.getApplicationContext()).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached goods lists are dropped with the screen, so a later visit fetches them again.
        GoodsDataManager.getIstance().getGoodsData().clear();
        EventBus.getDefault().unregister(this);
    }

    //大数据统计
    private void sendData() {
        Trace.Info(TAG + " sendData");
        // Reports the category still held in mCurrentCategory, so it must run before that field
        // changes. For example, startTime 100 and now 112 give stay_time "12". Nothing is sent
        // while it is null.
        Map<String, String> map = new HashMap<>();
        if (mCurrentCategory != null) {
            map.put("category_name", mCurrentCategory.category_name);
            map.put("category_id", String.valueOf(mCurrentCategory.category_id));
            map.put("stay_time", String.valueOf(System.currentTimeMillis() / 1000 - startTime));
            KKBigDataHelper.send(this, "yigou_goods_category_browse", map);
        }
    }

    /**
     * POSTING runs on the thread that posted the event, which may not be the main thread, so view
     * work goes through mHandler messages.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)    //  Handle in post thread
    public void onMessage(BaseEvent event) {
        if (event instanceof GoodsCategoryEvent) {
            Trace.Info(TAG + " get all categories data = " + event.isSuccess);
            if (event.isSuccess) {
                // Caching the list lets later openings of this screen skip the category request.
                goodsCategories = ((GoodsCategoryEvent) event).categorys;
                GoodsDataManager.getIstance().setGoodsCategories(goodsCategories);
                Trace.Info(TAG + " goodsCategories.size = " + (goodsCategories == null ? 0 : goodsCategories.size()));
                Trace.Info(TAG + " categoryId = " + categoryId);

                if (goodsCategories != null && goodsCategories.size() != 0){
                    // Same id lookup as initData, repeated because this reply may come after
                    // initData found no cache.
                    if (categoryId != -1) {
                        for (int i = 0; i < goodsCategories.size(); i++) {
                            if (goodsCategories.get(i).category_id == categoryId) {
                                mListPosition = i + 1;
                                mCurrentCategory = goodsCategories.get(i);
                                break;
                            }
                        }
                    } else {
                        mListPosition = 1;
                    }
                    mHandler.sendEmptyMessage(OK_DATA_LIST);
                } else {
                    mHandler.sendEmptyMessage(FAIL_DATA_LIST);
                }

            }
            else {
                mHandler.sendEmptyMessage(FAIL_DATA_LIST);
            }
        } else if (event instanceof CategoryGoodsListEvent) {
            Trace.Info(TAG + " get goods data = " + event.isSuccess);
            if (event.isSuccess && !String.valueOf(mCurrentCategory.category_id).equals(((CategoryGoodsListEvent) event).data.category_id)) {
                // A late reply for a category that focus has already left is dropped.
                return;
            }
            // Because pagenum was already incremented after the request, 2 identifies the first
            // page and anything higher a follow-up page.
            if (event.isSuccess) {
                goodList = ((CategoryGoodsListEvent) event).data;
                Trace.Warning(TAG + " goodList.list.size() = " + (goodList.list == null ? 0 : goodList.list.size()));
                // An empty first page shows the goods failure view; an empty later page only marks
                // the end of the data.
                if (goodList.list == null || goodList.list.size() == 0) {
                    if (pagenum == 2) {
                        mHandler.sendEmptyMessage(FAIL_DATA_GOODS);
                    } else {
                        Trace.Info(TAG + " 没有更多数据");
                        hasNodata = true;
                    }
                }else {
                    Trace.Warning(TAG + " mCurrentCategory.category_id = " + mCurrentCategory.category_id);
                    // Later pages are appended without touching the cache; only the first page is
                    // stored with putGoodsDataMap before the grid is rebuilt.
                    if (pagenum != 2) {
                        updataGoosList = ((CategoryGoodsListEvent) event).data;
                        mHandler.sendEmptyMessage(UPDATA_GOODS);
                    } else {
                        GoodsDataManager.getIstance().putGoodsDataMap(mCurrentCategory.category_id, ((CategoryGoodsListEvent) event).data);
                        mHandler.sendEmptyMessage(OK_DATA_GOODS);
                    }
                }
            } else {
                mHandler.sendEmptyMessage(FAIL_DATA_GOODS);
            }

        }
    }

    /**
     * Wires the two adapters: list focus triggers loads, the right and left keys move focus
     * between the grids, and the goods adapter pulls further pages.
     */
    private void setAdapterListener() {
        listAdapter.setListener(new CategoriesListAdapter.ItemListener() {
            @Override
            public void onKeyRight(int position) {
                Trace.Info(TAG + " position = " + position);
                // Position 0 has no category, so a right key from it is treated as coming from the
                // first category.
                if (position == 0) {
                    mListPosition = 1;
                } else {
                    mListPosition = position;
                }
                // Focus goes back to the remembered goods card; if a load is still running,
                // GOODS_POSTER_CAN_FOCUS later focuses card 0 because of this flag.
                canGoodsRequestFocus = true;
                goodsAdapterRequestFocus(mGoodsPosition);
            }

            @Override
            public void onItemFocus(int position) {
                canRight = false;
                // Only positions 1..size map to a category, at index position - 1; position 0 is
                // ignored.
                if (goodsCategories != null && position <= goodsCategories.size() && position != 0) {

                    Trace.Info(TAG + " get new goods");

                    //计算在该页面停留的时间，超过5s发送一次大数据
                    if (System.currentTimeMillis() / 1000 - startTime > 5){
                        sendData();
                    }

                    startTime = System.currentTimeMillis() / 1000;

                    mCurrentCategory = goodsCategories.get(position - 1);
                    Trace.Info(TAG + " mCurrentCategory.name = " + mCurrentCategory.category_name);

                    // Paging restarts for the new category. Removing the pending message debounces
                    // loads: moving across three categories within 500ms loads only the last one.
                    pagenum = 1;
                    hasNodata = false;
                    mHandler.removeMessages(GET_GOODS_DATE);
                    mHandler.sendEmptyMessageDelayed(GET_GOODS_DATE, 500);   //500ms不动显示数据
                }
            }
        });

        goodsAdapter.setItemListener(new GoodsAdapter.GoodsItemListener() {
            @Override
            public void keyLeft(int position) {
                // Saving the position lets the next right key return to this card.
                mGoodsPosition = position;
                if (mListPosition != 0 ){
                    listAdapterRequestFocus(mListPosition);
                }else {
                    listAdapterRequestFocus(1);
                }
            }

            @Override
            public void getNewData() {
                // The adapter asks for the next page; it sends the current pagenum and then
                // increments it, and does nothing once hasNodata is set.
                if (!hasNodata) {
                    KKServerService.getInstance().getGoodsListByCategory(mCurrentCategory.category_id, pagenum, pageSize);
                    pagenum++;
                }
            }
        });
    }

    /**
     * Message codes for mHandler; each handler case below acts on one of them.
     */
    private final int GOODS_POSTER_CAN_FOCUS = 1;
    private final int OK_DATA_LIST = 2;
    private final int FAIL_DATA_LIST = 3;
    private final int GET_GOODS_DATE = 4;
    private final int OK_DATA_GOODS = 5;
    private final int FAIL_DATA_GOODS = 6;
    private final int UPDATA_GOODS = 7;
    /**
     * Created as a field on the main thread, so it runs messages on the main looper, including
     * those sent from onMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs 500ms after a goods list is shown: it resets the goods position, allows the
                // right key, and focuses card 0 only if a right key was pressed meanwhile.
                case GOODS_POSTER_CAN_FOCUS:
                    mGoodsPosition = 0;
                    canRight = true;
                    if (canGoodsRequestFocus)
                        goodsRv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goodsAdapterRequestFocus(0);
                            }
                        }, 32);
                    break;

                // The same delayed focus as initView, here with 32ms, for categories that arrived
                // from the server.
                case OK_DATA_LIST:
                    loadLayout.setVisibility(View.GONE);
                    listAdapter.setGoodsCategories(goodsCategories);
                    if (mListPosition != 0) {
                        int rightPos = mListPosition;
                        if (rightPos > 8){
                            categoriesRv.scrollToPosition(rightPos);
                        }
                        categoriesRv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listAdapterRequestFocus(mListPosition);
                            }
                        }, 32);
                    }
                    break;

                // A failed category load hides the whole screen behind the list failure stub.
                case FAIL_DATA_LIST:
                    loadLayout.setVisibility(View.GONE);
                    listDataFailed();
                    break;

                case GET_GOODS_DATE:
                    // Removing again drops any duplicate queued while this one was waiting.
                    mHandler.removeMessages(GET_GOODS_DATE);
                    showLoading();
                    Trace.Info(TAG + " GET_GOODS_DATE");
                    if (mCurrentCategory != null && mCurrentCategory.category_id != -1) {
                        categoryName.setText(mCurrentCategory.category_name);

                        //如果已经拿过该目录下的商品就直接显示，不重新拉取
                        if (GoodsDataManager.getIstance().containsGoods(mCurrentCategory.category_id)) {
                            goodList = GoodsDataManager.getIstance().getGoodsDataMap(mCurrentCategory.category_id);
                            if (goodList == null) {
                                KKServerService.getInstance().getGoodsListByCategory(mCurrentCategory.category_id, pagenum, pageSize);
                                pagenum++;
                            }else {
                                Trace.Info(TAG + " 数据已经保存起来了" + goodList.list.size());
                                // Cached data skips the network, so the loading and failure views
                                // are hidden directly.
                                stubLoading.setVisibility(View.GONE);
                                stubGoods.setVisibility(View.GONE);
                                goodsRv.setVisibility(View.VISIBLE);
                                goodsRv.scrollToPosition(0);
                                // Restores the next page number from the cached item count. For
                                // example, 150 or 200 cached items give page 2, 201 gives page 3.
                                pagenum = (goodList.list.size() + pageSize - 1) / pageSize + 1;
                                Trace.Info(TAG + " pagenum = " + pagenum);
                                // The old category's cards are cleared before the new list is set,
                                // so items from two categories never mix.
                                goodsAdapter.reMoveData();
                                goodsAdapter.setGoodList(goodList);
                                // Focus rights reset until GOODS_POSTER_CAN_FOCUS fires, so the
                                // grid takes focus only after a right key.
                                canGoodsRequestFocus = false;
                                goodsRv.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(GOODS_POSTER_CAN_FOCUS);
                                    }
                                }, 500);       //500ms后允许RIGHT键
                            }
                        } else {
                            KKServerService.getInstance().getGoodsListByCategory(mCurrentCategory.category_id, pagenum, pageSize);
                            pagenum++;
                        }
                    }
                    break;

                // Shows the first page stored in goodList by onMessage, with the same reset and
                // 500ms focus delay as the cached path.
                case OK_DATA_GOODS:
                    Trace.Info(TAG + " OK_DATA_GOODS");

                    stubLoading.setVisibility(View.GONE);
                    stubGoods.setVisibility(View.GONE);
                    goodsRv.setVisibility(View.VISIBLE);
                    goodsRv.scrollToPosition(0);
                    goodsAdapter.reMoveData();
                    goodsAdapter.setGoodList(goodList);
                    canGoodsRequestFocus = false;
                    goodsRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(GOODS_POSTER_CAN_FOCUS);
                        }
                    }, 500);       //500ms后允许RIGHT键

                    break;

                case FAIL_DATA_GOODS:
                    Trace.Info(TAG + " FAIL_DATA_GOODS");
                    goodsDataFailed();
                    break;

                // Appends a follow-up page after the cards already shown, leaving scroll position
                // and focus alone.
                case UPDATA_GOODS:
                    goodsAdapter.insertData(updataGoosList);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The first call inflates the loading stub; later calls only show it. It also hides the goods
     * failure view if it is visible.
     */
    private void showLoading() {
        if (isStubLoadingShow) {
            stubLoading.setVisibility(View.VISIBLE);
        } else {
            stubLoading.inflate();
            isStubLoadingShow = true;
        }
        if (stubGoods.getVisibility() == View.VISIBLE) {
            stubGoods.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list, grid and title, so only the failure stub remains.
     */
    private void listDataFailed() {
        if (isStubListShow) {
            stubList.setVisibility(View.VISIBLE);
        } else {
            stubList.inflate();
            isStubListShow = true;
        }
        loadLayout.setVisibility(View.GONE);
        goodsRv.setVisibility(View.GONE);
        categoriesRv.setVisibility(View.GONE);
        categoryName.setVisibility(View.GONE);
    }

    /**
     * Only the goods side changes; the category list stays usable so another category can be
     * chosen.
     */
    private void goodsDataFailed() {
        if (isStubGoodsShow) {
            stubGoods.setVisibility(View.VISIBLE);
        } else {
            stubGoods.inflate();
            isStubGoodsShow = true;
        }
        stubLoading.setVisibility(View.GONE);
        goodsRv.setVisibility(View.GONE);
    }

    /**
     * An item that is not laid out gives a null holder, and the resulting NullPointerException is
     * caught, so the focus request is simply skipped.
     */
    private void goodsAdapterRequestFocus(int position){
        try {
            Trace.Info(TAG + " position = " + position);
            RecyclerView.ViewHolder viewHolder = goodsRv.findViewHolderForAdapterPosition(position);
            ((GoodsAdapter.GoodsHolder) viewHolder).itemView.requestFocus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same null-holder handling as goodsAdapterRequestFocus; callers delay it so rows exist first.
     */
    private void listAdapterRequestFocus(int position){
        try {
            RecyclerView.ViewHolder viewHolder = categoriesRv.findViewHolderForAdapterPosition(position);
            ((CategoriesListAdapter.CategoriesListHolder) viewHolder).itemView.requestFocus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
