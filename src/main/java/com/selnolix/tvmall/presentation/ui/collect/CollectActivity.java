/*
 * Shows the user's collected goods in a six-column grid driven by the remote's D-pad, and keeps
 * focus on a sensible cell whenever the list changes. Each onStart calls initData, which asks the
 * presenter for the goods off the main thread. Lists come back along two paths. updateList
 * receives a list through the view contract. handleEventMessage receives a GoodsStateEvent, runs
 * its list through checkAndUpdate, then swaps it into the adapter. isLoading gates the clear
 * button and the spinner, and each Subscription field holds the latest run of one pipeline,
 * cancelled before a rerun and in onDestroy.
 */
package com.selnolix.tvmall.presentation.ui.collect;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.GoodsStateEvent;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.domain.kkserver.model.collect.GoodsState;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.ui.collect.adapter.CollectAdapter;
import com.selnolix.tvmall.presentation.ui.collect.animator.LandingAnimator;
import com.selnolix.tvmall.presentation.ui.collect.view.GridLayoutManagerWrapper;
import com.selnolix.tvmall.presentation.ui.mvp.MVPBaseActivity;
import com.selnolix.tvmall.presentation.ui.search.view.AppRecyclerView;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CollectActivity extends MVPBaseActivity<CollectContract.View, CollectPresenter>
        implements CollectContract.View, CollectAdapter.OnItemClickListener {
    public Button but_clear;

    public TextView collectNumText;
    AppRecyclerView collectRecycler;
    View emptyView;
    ProgressBar loadingView;
    CollectAdapter adapter;
    GridLayoutManager manager;
    /**
     * initSub, webUpdateSub and sqlUpdateSub are each unsubscribed before being replaced, so only
     * the newest run of each pipeline reaches the views.
     */
    Subscription initSub;
    Subscription webUpdateSub;
    Subscription sqlUpdateSub;

    /**
     * This is true from onCreate until a GoodsStateEvent is handled, or until updateList
     * subscribes while the presenter reports isWebUpdated. While it is true, the clear button only
     * shows a toast.
     */
    private boolean isLoading = false;

    /**
     * Used by onItemClick to defer the empty-view check until the current click has finished being
     * handled.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_layout);
        EventBus.getDefault().register(this);

        // key = yigou_fav_enter        收藏进入时候的埋点
        HashMap<String, String> hashMap = new HashMap<>();
        KKBigDataHelper.send(getApplicationContext(), "yigou_fav_enter", hashMap);

        isLoading = true;

        but_clear = (Button) findViewById(R.id.collect_clear);
        emptyView = findViewById(R.id.empty_view);
        collectNumText = (TextView) findViewById(R.id.collect_num);
        collectRecycler = (AppRecyclerView) findViewById(R.id.collect_list);
        // mFlyableTop stays false here, while mFlyableBottom is switched in updateList according
        // to list size.
        collectRecycler.mFlyableTop = false;
        collectRecycler.setHasFixedSize(true);
        collectRecycler.setItemAnimator(new LandingAnimator());

        collectRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets an 18dp bottom offset, converted to pixels, and no other margin,
                // which spaces the grid rows apart.
                outRect.set(0, 0, 0, Utils.dip2px(getApplicationContext(), 18.0F));
            }
        });

        loadingView = (ProgressBar) findViewById(R.id.recom_loading);

        adapter = new CollectAdapter(this, this);
        // With six columns, the 18-item threshold in updateList means more than three full rows.
        manager = new GridLayoutManagerWrapper(this, 6, GridLayoutManager.VERTICAL, false);
        collectRecycler.setLayoutManager(manager);

        collectRecycler.setAdapter(adapter);

        but_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // key = yigou_fav_expire_empty     清空收藏记录的埋点
                HashMap<String, String> hashMap = new HashMap<>();
                KKBigDataHelper.send(getApplicationContext(), "yigou_fav_expire_empty", hashMap);

                // Clearing is refused while data is loading, with a "please wait" toast.
                if (isLoading) {
                    // 正在更新已收藏的数据，请稍后
                    CommonUi.getInstance().showToast(getApplicationContext(), "正在更新商品数据，请稍后", Toast.LENGTH_SHORT);
                    return;
                }

                final CollectClearDialog dialog = new CollectClearDialog(CollectActivity.this, R.style.MallDialog, new CollectClearDialog.ClickListener() {
                    @Override
                    public void confirm() {
                        // The off-shelf goods leave the database and the adapter only on
                        // confirm; cancel leaves both unchanged.
                        mPresenter.clearOffSelves(getApplicationContext());
                        adapter.clearOffSelve();
                        // 清除下架商品成功
                        CommonUi.getInstance().showToast(getApplicationContext(), "清除下架商品成功", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void cancel() {
                    }
                });

                dialog.show();
            }
        });

        but_clear.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes D-pad down only when the grid is empty, so focus cannot leave the clear
                // button toward nothing. Other keys, and down with items present, return false and
                // keep their normal handling.
                return keyCode == KeyEvent.KEYCODE_DPAD_DOWN && adapter.getItemCount() <= 0;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate reloads the list each time the activity comes back
        // to the foreground, for example after returning from a goods detail page.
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

    private void initData() {
        Trace.Info("initData##begin");
        setLoading(true);

        if (initSub != null && !initSub.isUnsubscribed())
            initSub.unsubscribe();

        // The emitted 1 is ignored; it only triggers getCollectGoods on an io thread, whose
        // results arrive through updateList or the event bus.
        initSub = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        mPresenter.getCollectGoods(getApplicationContext());
                    }
                });
    }

    @Override
    public void onItemClick(int pos, boolean isMenuClick) {
        // A plain click opens the detail page of the goods at pos, but only when the state list is
        // non-empty and that entry is non-null.
        if (!isMenuClick) {
            if (adapter.getStateList() != null && adapter.getStateList().size() > 0 && adapter.getStateList().get(pos) != null) {
                LaunchHelper.startGoodsDetailActivity(this, adapter.getStateList().get(pos).goods_id, null, "收藏页");
            }
        } else {
            // Posting runs the check after the current click handling returns, so the item count
            // is read once that handling is done.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //展示空view
                    if (adapter.getItemCount() <= 0)
                        emptyView.setVisibility(View.VISIBLE);
                }
            });
        }

        // When the state list held one item or none at a menu click, focus moves to the clear
        // button because no grid cell may remain.
        if (isMenuClick && adapter.getStateList().size() <= 1)
            but_clear.requestFocus();
        Trace.Info("onItemClick##pos:" + pos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventMessage(final GoodsStateEvent event) {
        // A failed event and an event without data both end loading; only the failure shows a
        // toast.
        if (!event.isSuccess) {
            //toast网络错误信息
            setLoading(false);
            CommonUi.getInstance().showToast(getApplicationContext(), "更新数据失败", Toast.LENGTH_SHORT);
            return;
        }

        if (event.data == null) {
            setLoading(false);
            return;
        }

        Trace.Info("Test##" + mPresenter.getList().get(0).goods_id);
        if (webUpdateSub != null && !webUpdateSub.isUnsubscribed())
            webUpdateSub.unsubscribe();

        // Runs checkAndUpdate on an io thread, then on the main thread replaces the adapter data
        // and returns the cell that had focus, or -1. The clear button is made unfocusable while
        // items rebuild, so focus cannot jump to it, and every final branch makes it focusable
        // again.
        webUpdateSub = Observable.just(1)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<ArrayList<GoodsState>>>() {
                    @Override
                    public Observable<ArrayList<GoodsState>> call(Integer integer) {
                        return Observable.just(mPresenter.checkAndUpdate(getApplicationContext(), event.data.data.list));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ArrayList<GoodsState>, Integer>() {
                    @Override
                    public Integer call(ArrayList<GoodsState> goodsStates) {
                        if (adapter != null && manager != null) {
                            setLoading(false);

                            but_clear.setFocusable(false);
                            adapter.setStateList(goodsStates);
                            View v = manager.getFocusedChild();
                            int pos = (v == null) ? -1 : manager.getPosition(v);

                            adapter.notifyDataSetChanged();
                            return pos;
                        }

                        return null;
                    }
                })
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer pos) {
                        Trace.Info("Rx#webUpdate#finish");

                        // onDestroy nulls adapter, so a result arriving after teardown stops here.
                        if (adapter == null || collectRecycler == null || but_clear == null) {
                            return;
                        }

                        // Focus returns to the old position if it still exists, otherwise to the
                        // first cell, otherwise to the clear button. Example: focus on cell 7 and
                        // a new list of 5 gives 7 ≥ 5, so cell 0 gets focus.
                        if (pos < adapter.getItemCount() && pos >= 0) {
                            collectNumText.setVisibility(View.VISIBLE);
                            collectNumText.setText("(" + adapter.getItemCount() + ")");
                            collectRecycler.findViewHolderForAdapterPosition(pos).itemView.requestFocus();
                            but_clear.setFocusable(true);

                        } else if (adapter.getItemCount() > 0) {
                            collectNumText.setVisibility(View.VISIBLE);
                            collectNumText.setText("(" + adapter.getItemCount() + ")");
                            collectRecycler.findViewHolderForAdapterPosition(0).itemView.requestFocus();
                            but_clear.setFocusable(true);

                        } else {
                            collectNumText.setVisibility(View.INVISIBLE);
                            emptyView.setVisibility(View.VISIBLE);
                            but_clear.setFocusable(true);
                            but_clear.requestFocus();
                        }
                    }
                });
    }

    @Override
    public void updateList(final ArrayList<GoodsState> stateList) {
        if (sqlUpdateSub != null && !sqlUpdateSub.isUnsubscribed())
            sqlUpdateSub.unsubscribe();

        // The first source emits -2 for a null or empty list, after showing the empty view and
        // clearing the adapter. Otherwise it emits null. filter drops nulls and take(1) keeps the
        // first remaining value, so after a -2 the second source is never subscribed.
        sqlUpdateSub = Observable
                .concat(
                        Observable.just(stateList)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Func1<ArrayList<GoodsState>, Integer>() {
                                    @Override
                                    public Integer call(ArrayList<GoodsState> goodsStates) {
                                        if (stateList == null || stateList.size() <= 0) {
                                            Log.i("CollectActivity", "call#list is null!");
                                            emptyView.setVisibility(View.VISIBLE);
                                            collectNumText.setVisibility(View.INVISIBLE);
                                            adapter.setStateList(new ArrayList<GoodsState>());
                                            adapter.notifyDataSetChanged();

                                            return -2;
                                        }

                                        return null;
                                    }
                                }),
                        Observable.just(stateList)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(new Func1<ArrayList<GoodsState>, Integer>() {
                                    @Override
                                    public Integer call(ArrayList<GoodsState> goodsStates) {
                                        if (manager != null && adapter != null) {
                                            // finalPos is -2 when the count is unchanged. In that
                                            // case the adapter keeps its current data and the
                                            // subscriber leaves focus alone. Otherwise the focused
                                            // position is clamped into the new range. Example: 10
                                            // items with focus on 9, then a new list of 8, gives
                                            // finalPos 7. With nothing focused it stays -1.
                                            int preCount = adapter.getItemCount();
                                            int curCount = stateList.size();

                                            View v = manager.getFocusedChild();
                                            int pos = (v != null) ? manager.getPosition(v) : -1;
                                            int finalPos = (curCount != preCount) ? (pos >= curCount ? (curCount - 1) : pos) : -2;

                                            Trace.Info("Rx:pos:" + pos + "/" + finalPos + "/" + (curCount != preCount));
                                            // More than 18 goods, that is more than three rows of
                                            // six, sets mFlyableBottom.
                                            if (stateList != null && stateList.size() > 18)
                                                collectRecycler.mFlyableBottom = true;
                                            else
                                                collectRecycler.mFlyableBottom = false;

                                            // When the count differs, the adapter takes the new
                                            // list and the clear button loses focusability until
                                            // the subscriber restores it.
                                            if (finalPos == -1 && (curCount != preCount)) {
                                                but_clear.setFocusable(false);
                                                adapter.setStateList(stateList);
                                                adapter.notifyDataSetChanged();
                                            } else if (curCount != preCount) {
                                                but_clear.setFocusable(false);
                                                adapter.setStateList(stateList);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                return finalPos;
                                            }

                                            return finalPos;
                                        }

                                        // A null adapter or manager, as after onDestroy, yields
                                        // null, which the filter drops, so the stream completes
                                        // with no value.
                                        return null;
                                    }
                                })
                )
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer pos) {
                        Trace.Info("Rx:filter##" + pos);
                        return pos != null;
                    }
                })
                .take(1)
                .delay(100, TimeUnit.MILLISECONDS)
                .delaySubscription(100, TimeUnit.MILLISECONDS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Log.i("CollectActivity", "call#thread id --- " + Thread.currentThread());
                        // Loading ends here only after the presenter reports the web update done;
                        // otherwise handleEventMessage ends it.
                        if (mPresenter.isWebUpdated())
                            setLoading(false);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer pos) {
                        Trace.Info("Rx:call##" + pos);
                        // -2 covers both the empty list and an unchanged count, so neither touches
                        // the count label or focus. A position of 0 or more focuses that cell if
                        // it is laid out; -1 focuses the first cell; an empty adapter leaves focus
                        // on the clear button.
                        if (pos > -2) {
                            collectNumText.setVisibility(View.VISIBLE);
                            collectNumText.setText("(" + adapter.getItemCount() + ")");
                            if (adapter.getItemCount() > 0 && pos >= 0) {
                                View item = manager.findViewByPosition(pos);
                                if (item != null) {
                                    item.requestFocus();
                                }
                                but_clear.setFocusable(true);

                            } else if (adapter.getItemCount() > 0 && pos < 0) {
                                View first = manager.findViewByPosition(0);
                                if (first != null) {
                                    first.requestFocus();
                                }
                                but_clear.setFocusable(true);

                            } else {
                                but_clear.setFocusable(true);
                                but_clear.requestFocus();
                            }

                        }
                    }
                });
    }

    private void setLoading(boolean isLoading) {
        // Keeps the flag and the spinner in step; loadingView is null-checked because it is
        // assigned only partway through onCreate.
        this.isLoading = isLoading;
        if (loadingView != null)
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The event bus registration and all three subscriptions are released however the
        // activity ends.
        EventBus.getDefault().unregister(this);

        if (initSub != null && !initSub.isUnsubscribed())
            initSub.unsubscribe();
        if (webUpdateSub != null && !webUpdateSub.isUnsubscribed())
            webUpdateSub.unsubscribe();
        if (sqlUpdateSub != null && !sqlUpdateSub.isUnsubscribed())
            sqlUpdateSub.unsubscribe();
        // Nulling adapter and manager after unsubscribing makes any callback that was already
        // queued take its null-check exit instead of touching a torn-down list.
        adapter = null;
        manager = null;
        super.onDestroy();
        System.gc();
    }
}
