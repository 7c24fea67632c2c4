/*
 * Topic page that shows a poster background and a six-column grid of the topic's goods. Data
 * reaches it only as a SpecialDetailsEvent on EventBus. The request is made either by the topic id
 * passed in the intent, or through DataHolderHelper when no id extra is present. A successful
 * result fills TopicAdapter, hides the loading view and moves focus to the first cell after a
 * short delay. A failed result inflates an error view once. On destroy it logs the topic id, name,
 * source and time spent on the page, then detaches drawables and child views from the layout tree.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.SpecialDetailsEvent;
import com.selnolix.tvmall.data.helper.DataHolderHelper;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.special.SpecialData;
import com.selnolix.tvmall.presentation.component.CategoryRecyclerView;
import com.selnolix.tvmall.presentation.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专题界面
 */

public class TopicActivity extends BaseActivity {

    private final String TAG = "TopicActivity##";
    private LinearLayout mLoadingLayout;
    private RelativeLayout mDataFailedView;
    /**
     * Main-thread handler used only to delay the initial focus request.
     */
    private Handler mHandler = new Handler();

    private ImageView specialBg;
    private CategoryRecyclerView specialRv;
    private TopicAdapter mAdapter;
    private SpecialData mSpecialData;
    /**
     * Holds a six-span GridLayoutManager, a subclass of LinearLayoutManager, which is also passed
     * to the adapter.
     */
    private LinearLayoutManager layoutManager;
    /**
     * 路由传过来的专题ID
     */
    private int mSpecialId = -1;
    /**
     * Filled only from a successful event, so onDestroy logs null if no data arrived.
     */
    private String mSpecialName;
    /**
     * Start time in milliseconds, used to compute stay_time in onDestroy.
     */
    private long mStartTime;
    /**
     * Comes from the intent's "source" extra, or is a fixed popup label when the intent has no
     * topic id extra.
     */
    private String mFromSource;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.topic_activity);


        // Registration happens before either request below, so the resulting event can be
        // delivered to onMessageEvent.
        EventBus.getDefault().register(this);

        mStartTime = System.currentTimeMillis();

        mLoadingLayout = (LinearLayout) findViewById(R.id.topic_loading_layout);
        // Loading view stays visible until onMessageEvent handles either a success or a failure.
        mLoadingLayout.setVisibility(View.VISIBLE);

        layoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        specialRv = (CategoryRecyclerView) findViewById(R.id.topic_rv);
        specialRv.setLayoutManager(layoutManager);
        specialRv.setFlyable(true, true);
        specialRv.setChangeType(1);

        specialRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets 10 px on every side, so neighbouring cells end up 20 px apart.
                outRect.left = 10;
                outRect.right = 10;
                outRect.top = 10;
                outRect.bottom = 10;
            }
        });

        mAdapter = new TopicAdapter(this);
        specialRv.setAdapter(mAdapter);
        specialBg = (ImageView) findViewById(R.id.topic_pic);


        Intent intent = getIntent();
        // If the extra is present but missing or not an int, getIntExtra returns -1, and the
        // activity finishes without making a request.
        if (intent.hasExtra("specialid")) {
            mSpecialId = intent.getIntExtra("specialid", -1);
            mFromSource = intent.getStringExtra("source");
            Trace.Info(TAG+"mSpecialId" + mSpecialId);
            if (mSpecialId == -1) {
                finish();
            } else {
                KKServerService.getInstance().getSpecialDetails(mSpecialId);
            }
        }else{
            mFromSource = "活动弹窗";
            // Without an id extra, the topic data is requested from DataHolderHelper instead of
            // from the server by id.
            DataHolderHelper.INSTANCE.sendSpecialData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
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

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Map<String, String> map = new HashMap<>();
        // The logged id stays -1 when no id was given and no successful event replaced it.
        map.put("special_id", String.valueOf(mSpecialId));
        map.put("special_name", mSpecialName);
        // Whole seconds, truncated: a stay of 95,400 ms is logged as "95".
        map.put("stay_time", String.valueOf((System.currentTimeMillis() - mStartTime) / 1000));
        map.put("source",mFromSource);
        KKBigDataHelper.send(this, "yigou_special_enter", map);

        // Runs after the analytics event and before super.onDestroy, while the view tree still
        // exists.
        unbindDrawables(findViewById(R.id.root));
        super.onDestroy();
    }

    /**
     * Recursively clears each background's callback so the drawable no longer points back to its
     * view. AdapterView subclasses are skipped because they do not support removeAllViews. Each
     * group's children are processed before the group removes them.
     */
    public void unbindDrawables(View view) {

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpecialDetailsEvent event) {

        Trace.Info(TAG + "onMessageEvent");
        if (event.isSuccess) {

            // Id and name are overwritten from the server data, so onDestroy logs them even when
            // the page was opened through the popup path.
            mSpecialData = event.data;
            mSpecialName = mSpecialData.special_name;
            mSpecialId  = mSpecialData.special_id;
            Trace.Info(TAG + "专题ID和名字"+mSpecialData.special_id+mSpecialName);

            Glide.with(this)
                    .load(mSpecialData.special_poster)
                    .skipMemoryCache(true)
                    .into(specialBg);
            mLoadingLayout.setVisibility(View.GONE);
            // setSpecialData does not notify on its own, so the explicit notifyDataSetChanged is
            // what makes the grid bind the items.
            mAdapter.setSpecialData(mSpecialData,layoutManager);
            mAdapter.notifyDataSetChanged();
            // The 300 ms wait gives the grid time to lay out. If no child exists yet, getChildAt
            // returns null and the resulting exception is caught and printed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        specialRv.getChildAt(0).requestFocus();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },300);
        } else {
            mLoadingLayout.setVisibility(View.GONE);

            // A ViewStub can be inflated only once, so the inflated root is cached and later
            // failures just make it visible again.
            if (mDataFailedView == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.topic_data_failed);
                stub.inflate();
                mDataFailedView = (RelativeLayout) findViewById(R.id.error_root);
            }
            mDataFailedView.setVisibility(View.VISIBLE);
        }
    }

}
