/*
 * Runs the TV goods browsing page: a vertical category list on the left and a five-span goods grid
 * on the right, with a rotating video window managed by RotateBinder. Startup is a chain of server
 * callbacks over EventBus. The sort list is requested in initViews, then each category's goods are
 * fetched one after another. Once every category has a module, the flat row list is assembled and
 * a RefreshDataEvent builds the grid and requests rotate videos for the chosen sort. Focus moves
 * between the two lists through adapter callbacks, which expand or collapse the category panel and
 * scroll the grid using the category-to-row map held in DataHolderHelper.
 */
package com.selnolix.tvmall.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.selnolix.android.kkui.KKToast;
import com.selnolix.tvmall.Configuration;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.model.event.CloseAppEvent;
import com.selnolix.tvmall.model.event.GetAllSortInfoDoneEvent;
import com.selnolix.tvmall.model.event.GetGoodsVideoListDoneEvent;
import com.selnolix.tvmall.model.event.GetRotateInfoDoneEvent;
import com.selnolix.tvmall.model.event.IEvent;
import com.selnolix.tvmall.model.event.RefreshDataEvent;
import com.selnolix.tvmall.model.helper.BroadcastHelper;
import com.selnolix.tvmall.model.helper.DataHolderHelper;
import com.selnolix.tvmall.model.helper.PreferencesHelper;
import com.selnolix.tvmall.model.helper.UmengHelper;
import com.selnolix.tvmall.model.metadata.BrowseItem;
import com.selnolix.tvmall.model.metadata.BrowseModule;
import com.selnolix.tvmall.model.metadata.RotateInfo;
import com.selnolix.tvmall.model.metadata.RotateModule;
import com.selnolix.tvmall.view.adapter.CategoryAdapter;
import com.selnolix.tvmall.view.adapter.GoodsBrowseAdapter;
import com.selnolix.tvmall.view.ui.BackDialog;
import com.selnolix.tvmall.view.ui.CustomRecyclerView;
import com.selnolix.tvmall.presentation.ui.search.view.ExpandableLayout;
import com.selnolix.tvmall.view.ui.FocusView;
import com.selnolix.tvmall.view.ui.GoodsSpanSizeLookup;
import com.selnolix.tvmall.view.ui.GridLayoutManagerWithSmoothScroller;
import com.selnolix.tvmall.view.ui.RotateBinder;
import com.selnolix.tvmall.view.ui.Statue;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品列表页
 */
public class BrowseActivity extends Activity
        implements CategoryAdapter.OnCategoryItemKeyListener,
        GoodsBrowseAdapter.OnLeftEdgeOutListener,
        GoodsBrowseAdapter.OnItemFocusChangeListener,
        CategoryAdapter.OnCategoryItemFocusListener {

    private CustomRecyclerView mCategoryRecyclerView;
    private CustomRecyclerView mBrowseRecyclerView;
    private CategoryAdapter mCategoryAdapter;
    private FocusView mFocusView;
    private ExpandableLayout mCategoryLayout;
    private GoodsBrowseAdapter mGoodsBrowseAdapter;
    private BackDialog mBackDialog;
    private BackDialog mNetWorkDialog;
    private ImageView mLauncherImageView;
    private RotateBinder mRotateBinder;
    /**
     * Sort id taken from the launching intent, or -1 when absent. When it is not -1 and is at most
     * the category count, it is used both as a child index in the category list and as a key into
     * the category-to-row map.
     */
    private int mSortIdFromLauncher = -1;
    /**
     * Handler message code for a deferred grid scroll, not a time; the delay itself comes from
     * Configuration.SCROLL_DELAY_TIME.
     */
    private final int SCROLL_DELAY = 1000;
    /**
     * Handler message code that shows the "busy" toast. It is sent from the background retry
     * handler so that the toast is made on the main thread.
     */
    private final int TOAST_BUSY = 1001;
    /**
     * Handshake flag between the 3-second launcher timer and the RefreshDataEvent. Whichever of
     * the two runs first sets it, and whichever runs second hides the launcher image.
     */
    private boolean mIsReadyToShow = false;
    private final long LAUNCHER_PAGE_SHOWING_TIME = 3000;
    private final long START_DELAY = 3000;
    /**
     * Restarts rotate playback. Every scheduling path first removes any pending copy, so at most
     * one restart is queued at a time.
     */
    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            Trace.Info("重启轮播小窗口");
            mRotateBinder.start();
        }
    };
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Posting to it from any thread runs the work on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Scrolls the grid to the title row of the category whose position is in arg1. The
            // position is looked up in the category-to-row map built when the goods data was
            // assembled.
            if (msg.what == SCROLL_DELAY) {
                if (null != mBrowseRecyclerView) {
                    if (Configuration.SCROLL_SMOOTH_ENABLE) {
                        mBrowseRecyclerView.smoothScrollToPosition((int) DataHolderHelper.getInstance().getCat2BrowseMap().get(msg.arg1));
                    } else {
                        ((GridLayoutManagerWithSmoothScroller) mBrowseRecyclerView.getLayoutManager()).scrollToPositionWithOffset(
                                DataHolderHelper.getInstance().getCat2BrowseMap().get(msg.arg1), 0);
                    }
                }

            } else if (msg.what == TOAST_BUSY) {
                // KKToast is tried first; any Exception or Error it throws falls back to the
                // platform Toast with the same text.
                try {
                    KKToast.makeText(getApplicationContext(), "正在努力获取数据，请稍等！", Toast.LENGTH_SHORT).show();
                } catch (Exception | Error e) {
                    Toast.makeText(getApplicationContext(), "正在努力获取数据，请稍等！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Only the layout, the views and the first server request are set up here. The goods grid gets
     * its layout manager and adapter later, when RefreshDataEvent arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.Info("BrowseActivity onCreate");
        // When the rotate player is not drawn through a TextureView, the window is given a
        // translucent pixel format so that content on a separate surface can composite with it.
        if (!Configuration.USE_TEXTUREVIEW) {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }

        setContentView(R.layout.activity_browse);
        mSortIdFromLauncher = parseIntent(getIntent());
        initViews();
        BroadcastHelper.getInstance().registBroadcast();
    }

    /**
     * Returns the "sort_id" extra only when the intent action equals the browse action tested
     * here. A missing intent, a missing action, another action or a missing extra all give -1.
     */
    private int parseIntent(Intent intent) {
        int sortId = -1;
        if (null != intent && null != intent.getAction() && "com.selnolix.tvall.action.browse".equals(intent.getAction())) {
            if (intent.hasExtra("sort_id")) {
                sortId = intent.getIntExtra("sort_id", -1);
            }
        }
        return sortId;
    }

    private void initViews() {
        mCategoryRecyclerView = (CustomRecyclerView) findViewById(R.id.goods_category);
        mBrowseRecyclerView = (CustomRecyclerView) findViewById(R.id.goods_browse);
        mFocusView = (FocusView) findViewById(R.id.focusview);
        mLauncherImageView = (ImageView) findViewById(R.id.launcher_image);
        // The binder is created with the application context. It gets the grid only in
        // RefreshDataEvent, through onCreate(mBrowseRecyclerView).
        mRotateBinder = new RotateBinder(getApplication());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCategoryRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given the shared category list before it is filled.
        // GetAllSortInfoDoneEvent later calls notifyDataSetChanged to show the loaded entries.
        mCategoryAdapter = new CategoryAdapter(this, DataHolderHelper.getInstance().getCategories());
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
        mCategoryRecyclerView.setFlyable(true, true);
        mCategoryAdapter.setOnCategoryItemKeyListener(this);
        mCategoryAdapter.setOnCategoryItemFocusListener(this);
        mCategoryLayout = (ExpandableLayout) findViewById(R.id.goods_category_parent);
        mBrowseRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback follows the grid's scroll state. Any movement pauses the rotate window
                // and drops a queued restart, and an idle state near the top schedules a restart.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Trace.Info("==xyy ######暂停播放小窗口视频");
                        mRotateBinder.pause();
                        mHandler.removeCallbacks(mStartRunnable);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mRotateBinder.pause();
                        mHandler.removeCallbacks(mStartRunnable);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Row 0 is the featured title and row 1 the header item in the assembled
                        // list, so a first visible position of 0 or 1 means the top of the grid is
                        // on screen.
                        int firstId = ((GridLayoutManager) mBrowseRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstId == 0 || firstId == 1) {
                            Trace.Info("==xyy ######继续播放小窗口视频");
                            // Removing before posting keeps a single pending restart. For example,
                            // two idle states 1 s apart still yield one start, 3 s after the later
                            // one.
                            mHandler.removeCallbacks(mStartRunnable);
                            mHandler.postDelayed(mStartRunnable, START_DELAY);
                            if (null != mRotateBinder) {
                                mRotateBinder.toggleSurfaceView();
                            }
                        }
                        break;
                }
            }
        });
        // Hides the launcher image after LAUNCHER_PAGE_SHOWING_TIME (3000 ms), but only if the
        // data is already shown. Otherwise it just sets the flag and leaves the hiding to
        // RefreshDataEvent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsReadyToShow) {
                    mLauncherImageView.setVisibility(View.GONE);
                } else {
                    mIsReadyToShow = true;
                }
            }
        }, LAUNCHER_PAGE_SHOWING_TIME);
        // Starts the data chain. The answer arrives as a GetAllSortInfoDoneEvent once this
        // activity is registered with EventBus in onStart.
        KKServerService.getInstance().getAllSortInfo();

    }


    /**
     * On the first start the grid has no layout manager yet, so only registration happens. On
     * later starts the rotate window is brought in line with the sort id held by DataHolderHelper.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mRotateBinder.onStart();
        EventBus.getDefault().register(this);
        if (mBrowseRecyclerView.getLayoutManager() != null) {
            final int id = DataHolderHelper.getInstance().getSortId();
            Trace.Info("id=" + id + "  rotateid=" + mRotateBinder.getSortId());
            // A different sort id in DataHolderHelper than in the binder means another channel was
            // chosen while the page was stopped.
            if (id != mRotateBinder.getSortId()) {
                Trace.Info("change to another channel ");
                // With no cached rotate module, the request's GetRotateInfoDoneEvent handler later
                // feeds the binder instead of this method.
                if (DataHolderHelper.getInstance().getRotateModuleBySortId(id) == null) { // 在商品页单独请求轮播数据
                    KKServerService.getInstance().getRotateInfo(id, DataHolderHelper.getInstance().getCategoryMap().get(id));
                } else {
                    int firstId = ((GridLayoutManager) mBrowseRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // The last setRotateInfos argument is false when the top rows are scrolled
                    // away and true when row 0 or 1 is the first visible.
                    if (firstId != 0 && firstId != 1) {
                        mGoodsBrowseAdapter.refreshRotateItemsAndFocus(id);

                        if (Configuration.EXOPLAYER_FOR_ROTATE) {
                            mRotateBinder.setRotateInfos(DataHolderHelper.getInstance().getRotateModuleBySortId(id).getRotateInfos(), id, false);
                        } else {
                            // Without ExoPlayer the infos are applied at once only when a media
                            // player exists and is in RELEASE state. Otherwise they are applied
                            // after a 1000 ms delay.
                            if (mRotateBinder.getMediaPlayer() != null && mRotateBinder.getStatue() == Statue.RELEASE) {
                                mRotateBinder.setRotateInfos(DataHolderHelper.getInstance().getRotateModuleBySortId(id).getRotateInfos(), id, false);
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRotateBinder.setRotateInfos(DataHolderHelper.getInstance().getRotateModuleBySortId(id).getRotateInfos(), id, false);
                                    }
                                }, 1000);
                            }
                        }


                    } else {
                        mGoodsBrowseAdapter.refreshRotateItemsAndFocus(id);
                        if (Configuration.EXOPLAYER_FOR_ROTATE) {
                            mRotateBinder.setRotateInfos(DataHolderHelper.getInstance().getRotateModuleBySortId(id).getRotateInfos(), id, true);

                        } else {
                            if (mRotateBinder.getMediaPlayer() != null && mRotateBinder.getStatue() == Statue.RELEASE) {
                                mRotateBinder.setRotateInfos(DataHolderHelper.getInstance().getRotateModuleBySortId(id).getRotateInfos(), id, true);

                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRotateBinder.setRotateInfos(DataHolderHelper.getInstance().getRotateModuleBySortId(id).getRotateInfos(), id, true);

                                    }
                                }, 1000);
                            }
                        }

                    }
                }
            } else {
                // Same channel as before: only resume playback, and only if the top of the grid is
                // visible.
                int firstId = ((GridLayoutManager) mBrowseRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstId == 0 || firstId == 1) {
                    Trace.Info("onStart ######恢复小窗口视频");
                    if (Configuration.EXOPLAYER_FOR_ROTATE) {
                        mRotateBinder.rePlay();
                    } else {
                        // Without ExoPlayer, replay runs at once when the player exists and is
                        // released, and otherwise after a 500 ms delay.
                        if (mRotateBinder.getMediaPlayer() != null && mRotateBinder.getStatue() == Statue.RELEASE) {
                            mRotateBinder.rePlay();
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRotateBinder.rePlay();
                                }
                            }, 500);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mRotateBinder.onResume();
    }

    /**
     * Each lifecycle callback is forwarded to the rotate binder and to the Umeng session counter.
     * Resume and pause must stay paired for the analytics to balance.
     */
    @Override
    protected void onPause() {
        Trace.Info("onPause");
        super.onPause();
        MobclickAgent.onPause(this);
        mRotateBinder.onPause();
    }


    @Override
    protected void onStop() {
        Trace.Info("onStop");
        super.onStop();
        // Registered in onStart and unregistered in onStop, so events still arrive while a window
        // partly covers the page.
        EventBus.getDefault().unregister(this);
        mRotateBinder.onStop();

    }

    /**
     * Clears the shared data holder and Fresco caches, unregisters the broadcast helper and then
     * kills the process. Any singleton state is therefore rebuilt by a fresh process on the next
     * launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRotateBinder.onDestroy();
        Trace.Info("BrowseActivity onDestroy");
        DataHolderHelper.getInstance().clearAllData();
        BroadcastHelper.getInstance().unRegistBroadcast();
        Fresco.getImagePipeline().clearCaches();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the launcher image is still visible, Back is swallowed without a dialog.
            if (null == mLauncherImageView || mLauncherImageView.getVisibility() != View.VISIBLE) {
                // The dialog and its listener are built once and then reused for later Back
                // presses.
                if (mBackDialog == null) {
                    mBackDialog = new BackDialog(BrowseActivity.this);
                    mBackDialog.setOnConfirmListener(new BackDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Saves the current sort id under "rotateType"/"sortid".
                            // RefreshDataEvent reads it back on the next launch to pick the rotate
                            // channel.
                            PreferencesHelper.save("rotateType", "sortid",
                                    DataHolderHelper.getInstance().getSortId());
                            // The play index and player position are stored under the binder's
                            // category name, with the position using that name plus
                            // Constant.PLAYPOSITION as its key. The same three saves are done in
                            // the CloseAppEvent branch.
                            PreferencesHelper.save(
                                    DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()),
                                    mRotateBinder.getPlayIndex());
                            Trace.Info("duration = " + mRotateBinder.getMeidaPlayerCurrentPosition());
                            Trace.Info("duration = " + mRotateBinder.getSortId());
                            Trace.Info("duration = " + DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()));
                            PreferencesHelper.save(
                                    DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()) + Constant.PLAYPOSITION,
                                    mRotateBinder.getMeidaPlayerCurrentPosition());
                            DataHolderHelper.getInstance().clearAllData();
                            mBackDialog.dismiss();
                            Fresco.getImagePipeline().clearCaches();

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("action", "退出");
                            UmengHelper.sendUmengData("Event_Back_Dialog", params);

                            BrowseActivity.this.finish();
                        }

                        // Cancel only closes the dialog and records the choice. The page stays
                        // open.
                        @Override
                        public void onCancel() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("action", "再看看");
                            UmengHelper.sendUmengData("Event_Back_Dialog", params);

                            mBackDialog.dismiss();
                        }
                    });
                }
                mBackDialog.show();
            }
            // Back is consumed, so only the dialog's confirm closes the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when a key moves focus out of the category list into the grid. It cancels any pending
     * deferred scroll, collapses the category panel and shows the focus frame again.
     */
    @Override
    public boolean onCategoryItemKeyEvent(View v, int keyCode, KeyEvent event, int position) {
        mHandler.removeMessages(SCROLL_DELAY);
        mCategoryLayout.collapse();
        mCategoryAdapter.expand(false);
        mFocusView.setVisibility(View.VISIBLE);
        // When the move was not key-driven, the adapter restores its own focused child. Otherwise
        // the first focusable row on screen is looked up after the scroll settles.
        if (!mCategoryAdapter.isKeyMove()) {
            mGoodsBrowseAdapter.requestFocusOnChild();
        } else {
            boolean isScrolling = mBrowseRecyclerView.getLayoutManager().isSmoothScrolling();
            ((GridLayoutManagerWithSmoothScroller) mBrowseRecyclerView.getLayoutManager()).isSmoothScrollbarEnabled();
            Trace.Info("isScrolling = " + isScrolling);
            // With no smooth scroll running, a 100 ms wait lets the layout settle. A running
            // scroll is stopped first and given 400 ms instead.
            if (!isScrolling) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Searches up to 10 holders from the first completely visible one. Title
                        // rows match none of the holder types and are skipped. The search stops at
                        // the first row with no bound holder.
                        int childIndex = ((GridLayoutManagerWithSmoothScroller) mBrowseRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        Trace.Info("childIndex = " + childIndex);
                        for (int i = childIndex; i < childIndex + 10; i++) {
                            RecyclerView.ViewHolder viewHolder = mBrowseRecyclerView.findViewHolderForAdapterPosition(i);
                            if (viewHolder == null) {
                                break;
                            } else if ((viewHolder instanceof GoodsBrowseAdapter.RecommendHolder)) {
                                ((GoodsBrowseAdapter.RecommendHolder) viewHolder).recommend1_root.requestFocus();
                                break;
                            } else if (viewHolder instanceof GoodsBrowseAdapter.GoodsItemHolder) {
                                ((GoodsBrowseAdapter.GoodsItemHolder) viewHolder).itemRoot.requestFocus();
                                break;
                            } else if (viewHolder instanceof GoodsBrowseAdapter.RotateViewHolder) {
                                ((GoodsBrowseAdapter.RotateViewHolder) viewHolder).surfaceViewRoot.requestFocus();
                                break;
                            }
                        }
                    }
                }, 100);
            } else {
                mBrowseRecyclerView.stopScroll();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int childIndex = ((GridLayoutManagerWithSmoothScroller) mBrowseRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        Trace.Info("childIndex = " + childIndex);
                        for (int i = childIndex; i < childIndex + 10; i++) {
                            RecyclerView.ViewHolder viewHolder = mBrowseRecyclerView.findViewHolderForAdapterPosition(i);
                            if (viewHolder == null) {
                                break;
                            } else if ((viewHolder instanceof GoodsBrowseAdapter.RecommendHolder)) {
                                ((GoodsBrowseAdapter.RecommendHolder) viewHolder).recommend1_root.requestFocus();
                                break;
                            } else if (viewHolder instanceof GoodsBrowseAdapter.GoodsItemHolder) {
                                ((GoodsBrowseAdapter.GoodsItemHolder) viewHolder).itemRoot.requestFocus();
                                break;
                            } else if (viewHolder instanceof GoodsBrowseAdapter.RotateViewHolder) {
                                ((GoodsBrowseAdapter.RotateViewHolder) viewHolder).surfaceViewRoot.requestFocus();
                                break;
                            }
                        }
                    }
                }, 400);
            }

        }
        // The surface view is toggled 200 ms after the panel change, when the panel animation is
        // under way. onLeftEdgeOut uses the same delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRotateBinder.toggleSurfaceView();
            }
        }, 200);

        return true;
    }

    /**
     * Called when focus leaves the grid's left edge. It expands the category panel, hides the
     * grid's focus frame and resets the adapter's move flags so that the next key-out uses
     * requestFocusOnChild.
     */
    @Override
    public void onLeftEdgeOut() {
        mCategoryLayout.expand();
        mCategoryAdapter.expand(true);
        mFocusView.setVisibility(View.INVISIBLE);
        mCategoryAdapter.setIsFirst(true);
        mCategoryAdapter.setIsKeyMove(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Trace.Info("position == " + mCategoryAdapter.getFocusPosition());
                // getChildAt takes an index among the attached children, not an adapter position.
                // If no child exists at the saved focus position, focus falls back to the first
                // attached child.
                if (mCategoryRecyclerView.getChildAt(mCategoryAdapter.getFocusPosition()) != null) {
                    mCategoryRecyclerView.getChildAt(mCategoryAdapter.getFocusPosition()).requestFocus();
                } else if (mCategoryRecyclerView.getChildAt(0) != null) {
                    mCategoryRecyclerView.getChildAt(0).requestFocus();
                }
            }
        }, 100);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRotateBinder.toggleSurfaceView();
            }
        }, 200);
    }

    /**
     * Last position handled by onItemFocusChange, starting at -1 so that the first focus is always
     * handled.
     */
    private int mCurrentCatPosition = -1;

    @Override
    public void onItemFocusChange(View v, boolean hasFocus, int position) {
        // A focus event at the same position is repeated work unless the adapter's own focus
        // position has drifted from it; in that case it is handled again.
        if (hasFocus && (mCurrentCatPosition != position || position != mCategoryAdapter.getFocusPosition())) {
            mCurrentCatPosition = position;
            mFocusView.setVisibility(View.VISIBLE);
            mCategoryAdapter.setFocusPosition(position);
            // Here position is a category adapter position. The focus frame follows the holder at
            // that position, wherever the list has scrolled.
            mFocusView.focusAnimator(((CategoryAdapter.CategoryHolder) mCategoryRecyclerView.
                    findViewHolderForAdapterPosition(position)).root);


            // Position 0 has no entry in the category list, so category n is reported for position
            // n+1. For example, position 3 reports the name at index 2; position 0 sends nothing.
            if (position > 0 && (position - 1) < DataHolderHelper.getInstance().getCategories().size()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sort_name", DataHolderHelper.getInstance().getCategories().get(position - 1).getSortName());
                UmengHelper.sendUmengData("Event_Browse_Navigate", params);
            }
        }
    }

    /**
     * With Configuration.SCROLL_DELAY on, focus changes are debounced. Each one removes the
     * pending message and posts a new one, so quickly stepping through five categories scrolls the
     * grid once, to the last one, SCROLL_DELAY_TIME after the final step.
     */
    @Override
    public void onCategoryItemFocusChange(View v, int position) {
        Trace.Info("onCategoryItemFocusChange=" + position);
        if (Configuration.SCROLL_DELAY) {
            mHandler.removeMessages(SCROLL_DELAY);
            Message message = Message.obtain();
            message.what = SCROLL_DELAY;
            message.arg1 = position;
            mHandler.sendMessageDelayed(message, Configuration.SCROLL_DELAY_TIME);
        } else {
            // Without the debounce the grid scrolls at once, either smoothly or by jumping the
            // title row to the top with offset 0.
            if (Configuration.SCROLL_SMOOTH_ENABLE) {
                mBrowseRecyclerView.smoothScrollToPosition((int) DataHolderHelper.getInstance().getCat2BrowseMap().get(position));

            } else {
                ((GridLayoutManagerWithSmoothScroller) mBrowseRecyclerView.getLayoutManager()).scrollToPositionWithOffset(
                        DataHolderHelper.getInstance().getCat2BrowseMap().get(position), 0);
            }
        }
    }


    /**
     * Main-thread handler for sort info, rotate info, refresh and close events.
     * GetGoodsVideoListDoneEvent is only logged here; its processing is in the BACKGROUND handler
     * below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final IEvent event) { // 获取所有分类信息后，继续获取第一个分类下的商品展示信息
        Trace.Info("onMessageEvent trigger");

        if (event instanceof GetAllSortInfoDoneEvent) {
            Trace.Info("get sort info done");
            // The category list is refreshed before the result is checked, so it shows whatever
            // categories were stored.
            mCategoryAdapter.notifyDataSetChanged();
            GetAllSortInfoDoneEvent sortInfoEvent = (GetAllSortInfoDoneEvent) event;
            // A failed call and an empty category list are handled alike, as a failure.
            if (sortInfoEvent.getReturnType().equals(Constant.ReturnType.FAIL) || DataHolderHelper.getInstance().getCategories().size() <= 0) {
                // The shared counter starts at 1, and each failure raises it while it is at most
                // 4. The initial request plus four retries make five attempts, and the busy toast
                // appears on the fourth retry, when the count reaches 5. A further failure at
                // count 5 opens the network dialog.
                if (mGetDataRetryCount <= GET_DATA_RETRY_COUNT) {
                    mGetDataRetryCount++;
                    Trace.Info("尝试第" + mGetDataRetryCount + "次请求数据");
                    if (mGetDataRetryCount == GET_DATA_RETRY_COUNT + 1) {
                        mHandler.sendEmptyMessage(TOAST_BUSY);
                    }
                    KKServerService.getInstance().getAllSortInfo();
                } else {
                    Trace.Info("获取数据失败，即将退出应用");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("error_code", sortInfoEvent.getErrorCode());
                    UmengHelper.sendUmengData("Event_Network_Error", params);
                    // Built once and not cancelable, so the only ways out are its two buttons.
                    // Both of them finish the page.
                    if (mNetWorkDialog == null) {
                        mNetWorkDialog = new BackDialog(BrowseActivity.this);
                        mNetWorkDialog.setCancelable(false);
                        mNetWorkDialog.setCanceledOnTouchOutside(false);
                        mNetWorkDialog.setContent("获取数据失败", "现在去设置网络?", "设置", "退出");
                        mNetWorkDialog.setOnConfirmListener(new BackDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("action", "退出");
                                UmengHelper.sendUmengData("Event_Network_Dialog", params);
                                mNetWorkDialog.dismiss();
                                BrowseActivity.this.finish();
                            }

                            // Sends a broadcast asking system settings to show the "net_lan" menu,
                            // then finishes this page.
                            @Override
                            public void onCancel() {
                                String menuName = "net_lan";
                                Intent tIntent = new Intent("com.selnolix.systemsetting.action.SHOW_MENU");
                                tIntent.putExtra("menu_name", menuName);
                                sendBroadcast(tIntent);
                                mNetWorkDialog.dismiss();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("action", "设置");
                                UmengHelper.sendUmengData("Event_Network_Dialog", params);
                                BrowseActivity.this.finish();
                            }
                        });
                    }
                    mNetWorkDialog.show();
                }
            } else {
                // Success resets the shared counter and starts the goods chain with the first
                // category. Each later category is requested from the background handler.
                mGetDataRetryCount = 1;
                KKServerService.getInstance().getGoodsVideoList(DataHolderHelper.getInstance().getCategories().get(0).getSortId(),
                        DataHolderHelper.getInstance().getCategories().get(0).getSortName());
            }
        } else if (event instanceof GetRotateInfoDoneEvent) {
            GetRotateInfoDoneEvent rotateInfoEvent = (GetRotateInfoDoneEvent) event;
            final int id = rotateInfoEvent.getSortid();
            RotateModule rotateModule;
            Trace.Info("id = " + id);
            // Rotate failures use the same shared counter. After the last retry the window is
            // simply left without new rotate infos.
            if (rotateInfoEvent.getReturnType() == Constant.ReturnType.FAIL) {
                if (mGetDataRetryCount <= GET_DATA_RETRY_COUNT) {
                    mGetDataRetryCount++;
                    Trace.Info("尝试第" + mGetDataRetryCount + "次请求数据");
                    KKServerService.getInstance().getRotateInfo(rotateInfoEvent.getSortid(), DataHolderHelper.getInstance().getCategoryMap().get(rotateInfoEvent.getSortid()));
                } else {
                    Trace.Info("获取轮播数据失败");
                }
            } else {
                mGetDataRetryCount = 1;
                rotateModule = DataHolderHelper.getInstance().getRotateModuleBySortId(rotateInfoEvent.getSortid());
                Trace.Info("size = " + rotateModule.getRotateInfos().size());
                for (int i = 0; i < rotateModule.getRotateInfos().size(); i++) {
                    RotateInfo rotateInfo = rotateModule.getRotateInfos().get(i);
                    Trace.Info("name = " + rotateInfo.getVideoName());
                    Trace.Info("partner = " + rotateInfo.getPartnerId());
                    Trace.Info("url = " + rotateInfo.getVideoUrl());
                    Trace.Info("order = " + rotateInfo.getOrderId());
                }
                // A valid launcher sort id means focus is moved into the category list and grid,
                // so the infos are applied with false. Otherwise they are applied with true.
                if (mSortIdFromLauncher != -1 && mSortIdFromLauncher <= DataHolderHelper.getInstance().getCategories().size()) {
                    mRotateBinder.setRotateInfos(rotateModule.getRotateInfos(), id, false);
                } else {
                    mRotateBinder.setRotateInfos(rotateModule.getRotateInfos(), id, true);
                }
            }
        } else if (event instanceof GetGoodsVideoListDoneEvent) {
            Trace.Info("GetGoodsVideoListDoneEvent");
        } else if (event instanceof RefreshDataEvent) {
            Trace.Info("RefreshDataEvent");

            // The grid's layout manager, span lookup, adapter and rotate binder are all created
            // only now, from the rows assembled in the background handler. This is why onStart
            // checks for a null layout manager.
            GridLayoutManagerWithSmoothScroller mLayoutManager = new GridLayoutManagerWithSmoothScroller(this, 5);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mLayoutManager.setSpanSizeLookup(new GoodsSpanSizeLookup(mLayoutManager, DataHolderHelper.getInstance().getItems()));
            mBrowseRecyclerView.setIsNeedIncrease(true);
            mBrowseRecyclerView.setLayoutManager(mLayoutManager);
            mGoodsBrowseAdapter = new GoodsBrowseAdapter(this, DataHolderHelper.getInstance().getItems(), mLayoutManager);
            mGoodsBrowseAdapter.setOnLeftEdgeOutListener(this);
            mGoodsBrowseAdapter.setOnItemFocusChangeListener(this);
            mRotateBinder.onCreate(mBrowseRecyclerView);
            mGoodsBrowseAdapter.setRotateBinder(mRotateBinder);
            mBrowseRecyclerView.setAdapter(mGoodsBrowseAdapter);
            // Second half of the launcher handshake; if the timer has already run, the image is
            // hidden here.
            if (mIsReadyToShow) {
                mLauncherImageView.setVisibility(View.INVISIBLE);
            } else {
                mIsReadyToShow = true;
            }
            // Picks the sort whose rotate videos are shown. A stored id that is -1 falls back to
            // the last category, and one above the category count is clamped to it. With 6
            // categories, stored 3 gives 3, stored 8 gives 6, and -1 gives 6.
            int pre_sortid = PreferencesHelper.getInt("rotateType", "sortid");
            Trace.Info("sortid=" + pre_sortid);
            int categorySize = DataHolderHelper.getInstance().getCategories().size();
            int final_sortid = -1;
            if (pre_sortid != -1) {
                if (pre_sortid <= categorySize) {
                    final_sortid = pre_sortid;
                } else if (categorySize > 0) {
                    final_sortid = categorySize;
                }

            } else {
                if (categorySize > 0) {
                    final_sortid = categorySize;
                }
            }
            Trace.Info("sortid final=" + final_sortid);
            // With no stored id and no categories, final_sortid stays -1 and no rotate request is
            // made.
            if (final_sortid != -1) {
                DataHolderHelper.getInstance().setSortId(final_sortid);
                KKServerService.getInstance().getRotateInfo(final_sortid, DataHolderHelper.getInstance().getCategoryMap().get(final_sortid));
                mGoodsBrowseAdapter.setCurrentSortId(final_sortid);
            }
            mGoodsBrowseAdapter.refreshRotateItems();


            // For a launcher sort id, the focus frame moves to that category child, the grid jumps
            // to its title row after 300 ms, and after 1000 ms focus goes to the first focusable
            // row from that title.
            if (mSortIdFromLauncher != -1 && mSortIdFromLauncher <= DataHolderHelper.getInstance().getCategories().size()) {
                //执行相关操作，指定页跳转到某个ID列表的位置
                mFocusView.focusAnimator(((CategoryAdapter.CategoryHolder) mCategoryRecyclerView.
                        getChildViewHolder(mCategoryRecyclerView.getChildAt(mSortIdFromLauncher))).root);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((GridLayoutManagerWithSmoothScroller) mBrowseRecyclerView.getLayoutManager()).scrollToPositionWithOffset(
                                DataHolderHelper.getInstance().getCat2BrowseMap().get(mSortIdFromLauncher), 0);
                    }
                }, 300);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The change type passed to the custom RecyclerView is set before the
                        // focus request below.
                        mBrowseRecyclerView.setChangeType(3);
                        int childIndex = DataHolderHelper.getInstance().getCat2BrowseMap().get(mSortIdFromLauncher);
                        Trace.Info("childIndex = " + childIndex);
                        for (int i = childIndex; i < childIndex + 10; i++) {
                            RecyclerView.ViewHolder viewHolder = mBrowseRecyclerView.findViewHolderForAdapterPosition(i);
                            if (viewHolder == null) {
                                break;
                            } else if ((viewHolder instanceof GoodsBrowseAdapter.RecommendHolder)) {
                                ((GoodsBrowseAdapter.RecommendHolder) viewHolder).recommend1_root.requestFocus();
                                break;
                            } else if (viewHolder instanceof GoodsBrowseAdapter.GoodsItemHolder) {
                                ((GoodsBrowseAdapter.GoodsItemHolder) viewHolder).itemRoot.requestFocus();
                                break;
                            } else if (viewHolder instanceof GoodsBrowseAdapter.RotateViewHolder) {
                                ((GoodsBrowseAdapter.RotateViewHolder) viewHolder).surfaceViewRoot.requestFocus();
                                break;
                            }
                        }
                    }
                }, 1000);

            } else {
                // Without a launcher sort id, focus is placed on the rotate surface after 500 ms,
                // if the binder has created it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mRotateBinder.getSurRoot()) {
                            mRotateBinder.getSurRoot().requestFocus();
                        }
                    }
                }, 500);
            }

        } else if (event instanceof CloseAppEvent) {
            // Saves the same sort id, play index and position as the Back dialog does, so the next
            // launch restores the same channel.
            Trace.Info("收到退出广播");
            PreferencesHelper.save("rotateType", "sortid",
                    DataHolderHelper.getInstance().getSortId());
            PreferencesHelper.save(
                    DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()),
                    mRotateBinder.getPlayIndex());
            PreferencesHelper.save(
                    DataHolderHelper.getInstance().getCategoryMap().get(mRotateBinder.getSortId()) + Constant.PLAYPOSITION,
                    mRotateBinder.getMeidaPlayerCurrentPosition());
            finish();
            mRotateBinder.release();
            // The process is killed right after finish, without waiting for onDestroy. The cleanup
            // there may therefore not run on this path.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Retry counter shared by the sort, rotate and goods requests. It starts at 1, is reset to 1
     * on any success, and lets a chain try up to five times in all.
     */
    private int mGetDataRetryCount = 1;
    private final int GET_DATA_RETRY_COUNT = 4;

    /**
     * Runs off the main thread. UI work is routed through mHandler or a posted RefreshDataEvent,
     * which EventBus delivers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final GetGoodsVideoListDoneEvent event) {
        // Failed goods requests are retried with the same sort id and name while the shared
        // counter allows it.
        if (event.getReturnType() == Constant.ReturnType.FAIL && mGetDataRetryCount <= GET_DATA_RETRY_COUNT) { //请求商品数据失败，重试
            mGetDataRetryCount++;
            Trace.Info("尝试第" + mGetDataRetryCount + "次请求数据");
            if (mGetDataRetryCount == GET_DATA_RETRY_COUNT + 1) {
                mHandler.sendEmptyMessage(TOAST_BUSY);
            }
            KKServerService.getInstance().getGoodsVideoList(event.getSortId(), event.getSortName());

        } else if (event.getReturnType() == Constant.ReturnType.FAIL) {
            // The retries are used up and TOAST_BUSY has been shown, so the chain stops here.
            mGetDataRetryCount = 1;
        } else {
            mGetDataRetryCount = 1;
            if (event instanceof GetGoodsVideoListDoneEvent) {
                // Rows are assembled only when one module has been stored for every category.
                // Otherwise the next category is requested.
                if (DataHolderHelper.getInstance().getBrowseModules() != null && DataHolderHelper.getInstance().getBrowseModules().size() == DataHolderHelper.getInstance().getCategories().size()) {
                    // 组装数据
                    Trace.Info("get data done");

                    // Flattens the modules into grid rows: the featured title and a header, then
                    // per module a title, an optional recommend row and one row per goods item.
                    // The map records each sort id's title row.
                    ArrayList<BrowseItem> items = new ArrayList<BrowseItem>();
                    Map<Integer, Integer> browsemap = new HashMap<Integer, Integer>();
                    // Example: with module 1 having recommends and three goods, and module 2
                    // having no recommends and two goods, the rows are title(0) at 0, header 1,
                    // title(1) 2, recommend 3, goods 4–6, title(2) 7 and goods 8–9. The map is
                    // {0:0, 1:2, 2:7}.
                    BrowseItem browseItem = new BrowseItem(Constant.BrowseViewType.TYPE_TITLE, "精选", 0);
                    items.add(browseItem);
                    browsemap.put(0, items.size() - 1);
                    BrowseItem headerItem = new BrowseItem(Constant.BrowseViewType.TYPE_HEADER);
                    headerItem.setSortid(0);
                    items.add(headerItem);
                    for (int i = 0; i < DataHolderHelper.getInstance().getBrowseModules().size(); i++) {
                        BrowseModule browseModule = DataHolderHelper.getInstance().getBrowseModules().get(i);
                        String categoryName = browseModule.getSortName();
                        int sortid = browseModule.getSortId();
                        BrowseItem titleItem = new BrowseItem(Constant.BrowseViewType.TYPE_TITLE, categoryName, sortid);
                        items.add(titleItem);
                        browsemap.put(sortid, items.size() - 1);
                        if (browseModule.getRecommendInfos().size() > 0) {
                            BrowseItem recommendItem = new BrowseItem(Constant.BrowseViewType.TYPE_RECOMMEND);
                            recommendItem.setSortid(sortid);
                            recommendItem.setRecommendSize(browseModule.getRecommendInfos().size());
                            items.add(recommendItem);
                        }
                        for (int j = 0; j < browseModule.getItems().size(); j++) {
                            BrowseItem goodsItem = new BrowseItem(Constant.BrowseViewType.TYPE_GOODITEM);
                            goodsItem.setSortid(sortid);
                            goodsItem.setPosition(j);
                            items.add(goodsItem);
                        }
                    }
                    // The map and row list are stored before the event is posted, because the
                    // RefreshDataEvent handler reads both from DataHolderHelper.
                    DataHolderHelper.getInstance().setCat2BrowseMap(browsemap);
                    DataHolderHelper.getInstance().setItems(items);
                    RefreshDataEvent refreshEvent = new RefreshDataEvent();
                    EventBus.getDefault().post(refreshEvent);
                } else {
                    // Requests sort id n+1 with the name at list index n, which pairs only when
                    // the category at index k has sort id k+1. The chain then runs from the first
                    // category to the last, one reply at a time.
                    KKServerService.getInstance().getGoodsVideoList(event.getSortId() + 1, DataHolderHelper.getInstance().getCategories().get(event.getSortId()).getSortName());
                }
            } else {
                Trace.Info("unknown event");
            }
        }
    }


}
