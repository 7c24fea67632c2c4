/*
 * Shows the watch history as a six-column grid. onCreate sets up the grid, then initData asks the
 * presenter for the history grouped by date and either hands it to WatchAdapter or inflates the
 * empty-state stub. Items whose view type is 1 span the whole row, and every other item takes one
 * cell. Focus is placed on the second visible child shortly after creation and again when a new
 * intent reuses the activity. Clicking an item opens that goods' detail page.
 */
package com.selnolix.tvmall.presentation.ui.history;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.presentation.ui.history.adapter.WatchAdapter;
import com.selnolix.tvmall.presentation.ui.mvp.MVPBaseActivity;
import com.selnolix.tvmall.presentation.ui.search.adapter.OnItemKeyListener;
import com.selnolix.tvmall.presentation.ui.search.view.AppRecyclerView;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WatchActivity extends MVPBaseActivity<WatchContract.View, WatchPresenter> implements WatchContract.View, WatchAdapter.OnItemClickListener, OnItemKeyListener, WatchAdapter.OnItemFocusListener {
    private AppRecyclerView historyRv;
    private WatchAdapter historyAdapter;
    GridLayoutManager layoutManager;
    /**
     * Static, so shared by every instance; onDestroy resets both to 0 so the next instance starts
     * fresh.
     */
    public static int firstPosition = 0, secondPosition = 0;
    ViewStub emptyView;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);
        historyRv = (AppRecyclerView) findViewById(R.id.watch_rv);
        historyRv.mFlyableTop = false;
        layoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        // View type 1 returns 6 and fills the row; any other type returns 1, so six such items fit
        // on one row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = historyAdapter.getItemViewType(position);
                return type != 1 ? 1 : 6;
            }
        });
        historyRv.setLayoutManager(layoutManager);
        //每项底部留10dp间距
        historyRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, Utils.dip2px(getApplicationContext(), 10f));
            }
        });

        // This activity serves as the click, key and focus listener for the adapter.
        historyAdapter = new WatchAdapter(this, this, this, this);
        historyRv.setAdapter(historyAdapter);
        emptyView = (ViewStub) findViewById(R.id.data_empty);
        historyRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Trace.Info("#### onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Trace.Info("#### onScrolled");
            }
        });
        initData();
        // After 250 ms, so the grid has laid out its children, focus goes to child index 1, the
        // second attached view rather than adapter position 1. Nothing happens when fewer than two
        // children exist.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (historyRv.getChildAt(1) != null) {
                    historyRv.getChildAt(1).requestFocus();
                    Trace.Info("##getChildAt(1)requestFocus");
                }
            }
        }, 250l);
    }

    /**
     * getWatchHistory calls setCount on this view before it returns, so the adapter's count is
     * already set when setList runs. ViewStub.inflate may be called only once, and this method
     * runs only from onCreate.
     */
    private void initData() {
        ArrayList<WatchPresenter.DateList> list = mPresenter.getWatchHistory(getApplicationContext());
        if (list != null && list.size() > 0) {
            historyAdapter.setList(list);
        } else {
            emptyView.inflate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        // Clears the static positions so they do not carry over to the next instance.
        firstPosition = 0;
        secondPosition = 0;
        //释放资源
        historyAdapter = null;
        layoutManager = null;
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Trace.Info("###onNewIntent");
        if (historyAdapter != null && historyRv != null) {
            // Both subscription and delivery are on the main thread. The 100 ms delay lets the
            // reused activity settle before focus returns to child index 1.
            Observable.just(1).delay(100l, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    View view = historyRv.getChildAt(1);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            });
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onItemClick(int goodsId) {
        // An id of -1 is ignored; any other id opens the goods detail page, tagged with the
        // history page label.
        if (goodsId != -1) {
            LaunchHelper.startGoodsDetailActivity(this, goodsId, null, "历史记录页");
        }
    }

    @Override
    public boolean onItemKey(int direction, int keyFlag, int currentRow, KeyEvent event) {
        return false;
    }

    @Override
    public void setCount(int count) {
        historyAdapter.count = count;
    }

    @Override
    public void onItemFocus(int currentRow, boolean nextFlyShow) {
    }
}
