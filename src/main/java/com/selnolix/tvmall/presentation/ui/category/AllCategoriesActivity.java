/*
 * Shows all goods categories as a four-column grid of poster cells on a TV screen. onCreate builds
 * the views, registers this activity on the default EventBus and asks KKServerService for the
 * category list. The reply arrives as a GoodsCategoryEvent in onMessage, which sorts the list by
 * order_num, stores it in GoodsDataManager and sends OK_DATA or FAIL_DATA to mHandler. The handler
 * then hides the loading layout and either gives the list to the adapter and focuses the first
 * cell, or shows the failure stub. Registration in initData is paired with unregistration in
 * onDestroy.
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

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.event.BaseEvent;
import com.selnolix.tvmall.data.event.GoodsCategoryEvent;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;
import com.selnolix.tvmall.presentation.component.CategoryRecyclerView;
import com.selnolix.tvmall.presentation.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllCategoriesActivity extends BaseActivity {

    private final String TAG = "#AllCategoriesActivity";
    private LinearLayout loadLayout;
    private CategoryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AllCategoriesAdapter adapter;
    /**
     * Starts empty so it is non-null before any reply, but a successful event may set it to null,
     * which onMessage sends to the FAIL_DATA path.
     */
    private List<GoodsCategory> goodsCategories = new ArrayList<>();
    private String urlHead;
    private View view;
    private ViewStub viewFailed;
    private final int OK_DATA = 1;
    private final int FAIL_DATA = 2;

    /**
     * Built with the looper of the thread that creates the activity, so view changes requested
     * from onMessage, which may run on another thread, are done on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OK_DATA:
                    Trace.Info(TAG + " OK_DATA");
                    loadLayout.setVisibility(View.GONE);
                    adapter.setGoodsCategories(goodsCategories, urlHead);
                    // The 32 ms delay gives the RecyclerView time to lay out cells after
                    // notifyDataSetChanged, so the holder at position 0 can be found when focus is
                    // requested.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapterRequestFocus(0);
                        }
                    }, 32);
                    break;
                case FAIL_DATA:
                    Trace.Info(TAG + " FAIL_DATA");
                    recyclerView.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    // A ViewStub inflates only once and is then removed from its parent, so a
                    // second FAIL_DATA here would throw IllegalStateException.
                    viewFailed.inflate();
                    break;
                default:
                    Trace.Info(TAG + " NO");
                    break;
            }
        }
    };

    /**
     * Starts the activity with no extras; all data is fetched after creation.
     */
    public static void intentTo(Context context) {
        Intent intent = new Intent(context, AllCategoriesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_categories_activity);
        iniView();
        initData();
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

    /**
     * Subscribing before the request means a reply posted while the request is running is still
     * delivered.
     */
    private void initData() {
        EventBus.getDefault().register(this);
        KKServerService.getInstance().getGoodsCategoryList();
    }

    private void iniView() {
        loadLayout = (LinearLayout) findViewById(R.id.load_layout);
        // Four columns that scroll vertically, so adapter position 5 sits in row 1, column 1.
        layoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        adapter = new AllCategoriesAdapter(this);
        viewFailed = (ViewStub) findViewById(R.id.failed_layout);
        view = findViewById(R.id.all_categories_name);
        TextView viewById = (TextView) view.findViewById(R.id.activity_name);
        viewById.setText(getResources().getString(R.string.all_categories));
        recyclerView = (CategoryRecyclerView) findViewById(R.id.all_categories);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFlyable(true, true);//设置飞行物开启
        recyclerView.setChangeType(1);
        // Every cell gets 20 px on each side, so neighbouring cells end up 40 px apart and outer
        // cells 20 px from the edge.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                //当recycleView为横向的时候，left和right决定子view之间的间距，top和bottom会填充父view
                //当recycleView为竖向的时候，top和bottom决定子view之间的间距，left和right会填充父view
                outRect.left = 20;
                outRect.right = 20;
                outRect.top = 20;
                outRect.bottom = 20;
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param position 调整焦点在指定位置
     */
    private void adapterRequestFocus(int position) {
        try {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            ((AllCategoriesAdapter.CategoriesHolder) viewHolder).itemView.requestFocus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTING runs on whichever thread posts the event, so results are passed to mHandler instead
     * of touching views here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(BaseEvent event) {
        if (event instanceof GoodsCategoryEvent) {//获取商品分类返回的值
            Trace.Info(TAG + " get all categories data = " + event.isSuccess);
            if (event.isSuccess) {
                goodsCategories = ((GoodsCategoryEvent) event).categorys;
                urlHead = ((GoodsCategoryEvent) event).url;
                Trace.Info(TAG + " goodsCategories.size = " + (goodsCategories == null ? 0 : goodsCategories.size()));
                // A null or empty list is treated the same as a failed request.
                if (goodsCategories == null || goodsCategories.size() == 0) {
                    mHandler.sendEmptyMessage(FAIL_DATA);
                    return;
                }
                // Sorts in place; the same list object is then shared with GoodsDataManager and,
                // through OK_DATA, with the adapter.
                Collections.sort(goodsCategories, new SortG());
                GoodsDataManager.getIstance().setGoodsCategories(goodsCategories);
                mHandler.sendEmptyMessage(OK_DATA);
            } else {
                mHandler.sendEmptyMessage(FAIL_DATA);
            }
        }
    }


    /**
     * Orders by order_num, highest first: with values 5 and 2, compare returns -1, so 5 comes
     * before 2; equal values return 0.
     */
    private class SortG implements Comparator<GoodsCategory> {        // 实现该接口的排序方法
        public int compare(GoodsCategory p1, GoodsCategory p2) {
            return p1.order_num > p2.order_num ? -1 : (p1.order_num < p2.order_num ? 1 : 0);
        }
    }
}
