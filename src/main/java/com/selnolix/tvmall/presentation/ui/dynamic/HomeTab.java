/*
 * Lays out the home tab's server-supplied advert slots on a frame layout and runs one small
 * embedded video window on top of a poster slot. drawAdver walks mTabData.advers and places pooled
 * icon or flip views, or the video poster. removeAdver returns the pooled views and empties the
 * layout. The first qualifying video slot creates mVideoPoster and mVideoView, and
 * setVideoPosition later attaches the video view over the poster's on-screen position. Tab
 * selection, scroll-to-top events and lifecycle callbacks start or pause playback, and every start
 * goes through delayToStartVideo, which keeps at most one pending timer; drawAdver must have
 * created the video objects before any of these run.
 */
package com.selnolix.tvmall.presentation.ui.dynamic;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.TabData;
import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;
import com.selnolix.tvmall.presentation.component.TVMallScrollView;
import com.selnolix.tvmall.presentation.ui.player.MediaPlayerManager;
import com.selnolix.tvmall.presentation.ui.player.TVMallVideoView;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 首页
 */
public class HomeTab extends RecommendTab {
    /**
     * Volatile so the unsynchronized first null check in getInstance never sees a partly
     * constructed object.
     */
    private volatile static HomeTab mInstance = null;
    /**
     * Channel of the first qualifying video slot, handed to the video view on its first playback.
     */
    private RotateChannel mChannel;
    /**
     * mLeftMargin, mTopMargin, mVideoWidth and mVideoHeight are copied once in setVideoPosition
     * and used by the back key to shrink the enlarged video back onto the poster's rectangle.
     */
    private int mLeftMargin;
    private int mTopMargin;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Sized from the poster's params in drawAdver; its margins are overwritten with the poster's
     * window location in setVideoPosition.
     */
    private FrameLayout.LayoutParams mVideoLayoutParams;
    private TVMallVideoView mVideoView;
    private ImageView mVideoPoster;
    private boolean isSetVideoView = false; // 视频控件是否已设置位置
    private boolean isSelected = false; // 首页是否被选中
    /**
     * Set by onPause and cleared by onStart, onResume and onStop, so onResume resumes directly
     * only straight after an onPause.
     */
    private boolean isPause = false;   //onResume ==> onPause ==> onResume
    /**
     * Tab selection and scroll-to-top use half of this (500 ms); onStart uses the full 1000 ms.
     */
    private final long DEFAULT_VIDEO_DELAY = 1000;   //视频播放的统一延迟时间
    /**
     * Set once the first qualifying video slot is drawn and gates every video action; later draws
     * reuse the existing poster instead of building a second player.
     */
    public boolean hasVideo = false;
    /**
     * The first playback initialises the video view with mChannel; later ones only resume it.
     */
    private boolean isFirst = true;
    /**
     * Pending delayed start; delayToStartVideo and cancelToStartVideo unsubscribe it so at most
     * one start is queued.
     */
    private Subscription mVideoSubscription;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each constructing one.
     */
    public static HomeTab getInstance() {
        if (mInstance == null) {
            synchronized (HomeTab.class) {
                if (mInstance == null) {
                    mInstance = new HomeTab();
                }
            }
        }

        return mInstance;
    }

    private HomeTab() {
    }

    /**
     * Call this before drawAdver, which iterates mTabData.advers.
     */
    public void setData(TabData data) {
        mTabData = data;
        computeEdge();
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Does nothing unless a video slot was drawn and the manager currently holds a player.
        if (hasVideo && MediaPlayerManager.getIstance().getmMediaPlayer() != null) {
            MediaPlayerManager.getIstance().getmMediaPlayer().release(true);
        }
    }

    /**
     * 释放原先播放出来的视频
     * @param isFullScreen 为false时同时隐藏视频控件
     */
    public void exitSafely(boolean isFullScreen){
        // When leaving for full screen the view is kept visible and only the player is released.
        if (hasVideo && mVideoView != null){

            if (!isFullScreen) {
                mVideoView.setVisibility(View.INVISIBLE);
            }
            if(MediaPlayerManager.getIstance().getmMediaPlayer() !=null) {
                MediaPlayerManager.getIstance().getmMediaPlayer().release(true);
            }
        }
    }

    @Override
     public synchronized void removeAdver() {
        // Removes every child, the video poster included, but the poster and video view stay
        // referenced and hasVideo stays true, so the next draw re-adds the same poster.
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();

            // Hands each pooled view back so a later drawAdver can reuse it rather than inflate
            // new ones.
            for (int i = 0; i < mRecommendIcons.size(); i++) {
                RecommendIcon recommendIcon = mRecommendIcons.get(i);
                RecommendIconPool.getInstance().releaseRecommendIcon(recommendIcon);
            }

            for (int i = 0; i < mRecommendFlipViews.size(); i++) {
                RecommendFlipView recommendFlip = mRecommendFlipViews.get(i);
                RecommendFlipViewPool.getInstance().releaseRecommendFlip(recommendFlip);
            }

            // The lists are cleared after release so the next drawAdver starts from empty and
            // never releases a view twice.
            mRecommendIcons.clear();
            mRecommendFlipViews.clear();

            // Resetting mIsShow lets onVisible call showPosterImage again when the tab returns.
            mIsDraw = false;
            mIsShow = false;
        }
    }

    @Override
    public synchronized void drawAdver() {
        // Does nothing until the fragment's layout exists; callers are expected to have run
        // removeAdver first, since this only appends views.
        if (mFrameLayout != null) {
            mIsDraw = true;

            for (int j = 0; j < mTabData.advers.size(); j++) {
                Adver adver = mTabData.advers.get(j);
                int width;
                // Slot coordinates are in a design space whose right edge is x = 1800, and a slot
                // running past it is clipped; for x = 1500 and width 400, 1900 > 1800 gives width
                // 300, which is then scaled by convertCoordinate.
                if (adver.coordinate_x + adver.adver_width > 1800) {
                    width = 1800 - adver.coordinate_x;
                } else {
                    width = adver.adver_width;
                }

                width = CommonFunction.convertCoordinate(true, width);
                int height = CommonFunction.convertCoordinate(false, adver.adver_height);

                // Type 0 is an icon without content, type 1 an icon fed its first content item
                // (content must be non-empty), type 2 a flip view, and type 3 the video slot.
                if (adver.adverType == 0) {
                    // 图文
                    RecommendIcon recommendIcon = RecommendIconPool.getInstance().requireRecommendIcon(DynamicActivity.getInstance());
                    recommendIcon.initViews(adver, null, this, mFragment);
                    // A pooled view may already carry params from earlier use; they are updated in
                    // place, otherwise new top-left anchored params are made.
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) recommendIcon.getLayoutParams();
                    if (param == null) {
                        param = new FrameLayout.LayoutParams(width, height);
                        param.gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        param.width = width;
                        param.height = height;
                    }
                    param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                    param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                    mRecommendIcons.add(recommendIcon);
                    mFrameLayout.addView(recommendIcon, param);
                } else if (adver.adverType == 1) {
                    // 原来的幻灯
                    RecommendIcon recommendIcon = RecommendIconPool.getInstance().requireRecommendIcon(DynamicActivity.getInstance());
                    recommendIcon.initViews(adver, adver.content.get(0), this, mFragment);
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) recommendIcon.getLayoutParams();
                    if (param == null) {
                        param = new FrameLayout.LayoutParams(width, height);
                        param.gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        param.width = width;
                        param.height = height;
                    }
                    param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                    param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                    mRecommendIcons.add(recommendIcon);
                    mFrameLayout.addView(recommendIcon, param);
                } else if (adver.adverType == 2) {
                    // 轮播海报
                    RecommendFlipView recommendFlipView = RecommendFlipViewPool.getInstance().requireRecommendFlip(DynamicActivity.getInstance());
                    recommendFlipView.setFlipData(adver, this, mFragment);
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) recommendFlipView.getLayoutParams();
                    if (param == null) {
                        param = new FrameLayout.LayoutParams(width, height);
                        param.gravity = Gravity.LEFT | Gravity.TOP;
                    } else {
                        param.width = width;
                        param.height = height;
                    }
                    param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                    param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                    mRecommendFlipViews.add(recommendFlipView);
                    mFrameLayout.addView(recommendFlipView, param);
                } else if (adver.adverType == 3) {
                    // 视频海报位
                    if (hasVideo) {  // 已经添加了视频，不在继续添加，防止视频控件重复生成
                        Trace.Info("已经添加了视频控件，不在继续添加");

                        // The same test as for the first video slot: if it still qualifies, the
                        // existing poster is re-added at the new size; otherwise the slot is drawn
                        // as a plain icon.
                        if (adver.content != null && adver.content.size() == 1 && adver.content.get(0) != null
                                && adver.content.get(0).channel != null &&
                                adver.content.get(0).channel.videos != null && adver.content.get(0).channel.videos.size() > 0
                                && adver.coordinate_y == 18) {
                            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mVideoPoster.getLayoutParams();
                            if (param == null) {
                                param = new FrameLayout.LayoutParams(width, height);
                                param.gravity = Gravity.LEFT | Gravity.TOP;
                            } else {
                                param.width = width;
                                param.height = height;
                            }
                            param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                            param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                            mFrameLayout.addView(mVideoPoster, param);
                        } else {
                            RecommendIcon recommendIcon = RecommendIconPool.getInstance().requireRecommendIcon(DynamicActivity.getInstance());
                            recommendIcon.initViews(adver, null, this, mFragment);
                            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) recommendIcon.getLayoutParams();
                            if (param == null) {
                                param = new FrameLayout.LayoutParams(width, height);
                                param.gravity = Gravity.LEFT | Gravity.TOP;
                            } else {
                                param.width = width;
                                param.height = height;
                            }
                            param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                            param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                            mRecommendIcons.add(recommendIcon);
                            mFrameLayout.addView(recommendIcon, param);
                        }

                        // Skips the branch below, which would create a second poster and video
                        // view.
                        continue;
                    }

                    // A slot qualifies only with exactly one non-null content item whose channel
                    // has at least one video and whose top coordinate is exactly 18.
                    if (adver.content != null && adver.content.size() == 1 && adver.content.get(0) != null
                            && adver.content.get(0).channel != null &&
                            adver.content.get(0).channel.videos != null && adver.content.get(0).channel.videos.size() > 0
                            && adver.coordinate_y == 18) {
                        hasVideo = true;
                        Trace.Info("有视频海报位，准备播放视频");
                        mChannel = adver.content.get(0).channel;
                        mVideoPoster = new ImageView(DynamicActivity.getInstance());
                        mVideoPoster.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The memory cache is skipped and only the transformed result is cached on
                        // disk; the bundled background shows until the image loads.
                        Glide.with(DynamicActivity.getInstance()).load(adver.content.get(0).poster_bottom)
                                .placeholder(R.mipmap.video_main_bg)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .skipMemoryCache(true).dontAnimate()
                                .into(mVideoPoster);
                        mVideoPoster.setFocusable(true);
                        mVideoPoster.setClickable(true);
                        mVideoPoster.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击海报后视频全屏并获取焦点
                                mVideoView.fullScreenWithoutAnimation();
                                mVideoView.setFocusable(true);
                                DynamicActivity.getInstance().setTrackVisibility(false);
                                mVideoView.requestFocus();

                                // Focus can fail to land at once, so the request is retried, at
                                // most six more times (j = 0 to 5), without waiting between tries.
                                int j = 0;
                                while (!mVideoView.isFocused()) {
                                    DynamicActivity.getInstance().setTrackVisibility(false);
                                    mVideoView.requestFocus();
                                    Trace.Debug("##tester+ get focus again");
                                    if (j >= 5) {
                                        break;
                                    }
                                    j++;
                                }

                                // The click analytics event is sent whether or not focus was
                                // gained.
                                Map<String, String> map = new HashMap<>();
                                map.put("content_name", "首页小窗口");
                                map.put("tab_name", mTabData.menu_item_name);
                                map.put("content_id", "45");
                                map.put("content_type", "首页视频");
                                KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_main_click", map);
                            }
                        });

                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mVideoPoster.getLayoutParams();
                        if (param == null) {
                            param = new FrameLayout.LayoutParams(width, height);
                            param.gravity = Gravity.LEFT | Gravity.TOP;
                        } else {
                            param.width = width;
                            param.height = height;
                        }
                        param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                        param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                        mFrameLayout.addView(mVideoPoster, param);
                        // Copies only size and gravity; the margins are filled in later from the
                        // poster's window position.
                        mVideoLayoutParams = new FrameLayout.LayoutParams(param.width, param.height);
                        mVideoLayoutParams.gravity = param.gravity;
                        // Created here but not attached; setVideoPosition hands it to the
                        // activity.
                        mVideoView = new TVMallVideoView(DynamicActivity.getInstance());
                    } else {
                        // 防止上面的条件没有满足
                        Trace.Fatal("当前的轮播海报不在顶部");
                        // Fallback when the slot does not qualify: a non-clickable placeholder
                        // image is drawn and hasVideo stays false, so no video view exists and
                        // later draws come back here.
                        mVideoPoster = new ImageView(DynamicActivity.getInstance());
                        mVideoPoster.setImageResource(R.mipmap.video_main_bg);
                        mVideoPoster.setScaleType(ImageView.ScaleType.FIT_XY);
                        mVideoPoster.setFocusable(true);
                        mVideoPoster.setClickable(false);
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mVideoPoster.getLayoutParams();
                        if (param == null) {
                            param = new FrameLayout.LayoutParams(width, height);
                            param.gravity = Gravity.LEFT | Gravity.TOP;
                        } else {
                            param.width = width;
                            param.height = height;
                        }
                        param.leftMargin = CommonFunction.convertCoordinate(true, adver.coordinate_x);
                        param.topMargin = CommonFunction.convertCoordinate(false, adver.coordinate_y);
                        mFrameLayout.addView(mVideoPoster, param);
                    }
                }
            }
        }
    }

    /**
     * 添加视频控件
     *
     * @param flag 是否立即显示
     */
    public void initVideoView(boolean flag) {
        // With flag false nothing happens here, and positioning waits until delayToStartVideo's
        // first run.
        Trace.Info("initVideoView hasVideo=" + hasVideo + " showNow=" + flag);
        if (hasVideo && flag) {
            setVideoPosition();
        }
    }

    private void setVideoPosition() {
        // The guard flag is never cleared here, so the position is taken only once, from wherever
        // the poster sits at that moment.
        if (!isSetVideoView) {
            isSetVideoView = true;
            int[] location = new int[2];
            // The window location is used instead of the poster's own margins because the video
            // view is added to the activity, not to this tab's scrolling frame.
            mVideoPoster.getLocationInWindow(location);
            mVideoLayoutParams.leftMargin = location[0];
            mVideoLayoutParams.topMargin = location[1];
            mLeftMargin = mVideoLayoutParams.leftMargin;
            mTopMargin = mVideoLayoutParams.topMargin;
            mVideoHeight = mVideoLayoutParams.height;
            mVideoWidth = mVideoLayoutParams.width;
            Trace.Info("videoView param mLeftMargin=" + mLeftMargin
                    + " mTopMargin=" + mTopMargin + " mVideoHeight=" + mVideoHeight
                    + " mVideoWidth=" + mVideoWidth);
            // The activity adds the video view using the computed params.
            DynamicActivity.getInstance().InitVideoView(mVideoView, mVideoLayoutParams);
            mVideoView.setVisibility(View.VISIBLE);
            // always setFalse
            mVideoView.setFocusable(false);
            mVideoView.setClickable(false);
            // Back restores the small window only while enlarged; focus returns to the poster and
            // the track is shown again, reversing the poster's click handler.
            mVideoView.setKeyListener(new TVMallVideoView.OnKeyListener() {
                @Override
                public void onkeyBack() {
                    if (mVideoView.isEnlarged()) {
                        mVideoView.originalSizeWithoutAnimation(mVideoWidth, mVideoHeight, mLeftMargin, mTopMargin);
                        mVideoPoster.requestFocus();
                        DynamicActivity.getInstance().setTrackVisibility(true);
                        mVideoView.setFocusable(false);
                    }
                }
            });
        }
    }

    @Override
    public void tabSelected(boolean tFlag) {
        // Runs the inherited selection handling before this tab's video logic.
        super.tabSelected(tFlag);
        Trace.Warning("#tester tabSelected " + tFlag);
        isSelected = tFlag;
        if (hasVideo) {  // 如果有视频海报
            if (tFlag) {  // 如果是本界面被选中
                if (isTop) { // 如果在当前界面时最顶端
                    // Playback starts only when the tab is scrolled to the top, where the poster
                    // is.
                    delayToStartVideo(DEFAULT_VIDEO_DELAY / 2, false);
                }
            } else {
                // 去另外一个界面先暂停播放
                mVideoView.setVisibility(View.INVISIBLE);
                cancelToStartVideo();
                mVideoView.removeStartMessageONRTK();
                mVideoView.pausePlay();
            }
        }
    }

    @Override
    public synchronized void initLayout() {
        // The fragment and its callback are created once; later calls are ignored.
        if (mFragment == null) {
            mFragment = new RecommendFragment();
            mFragment.setRecommendCallBack(new RecommendFragment.RecommendCallBack() {
                @Override
                public void onCreateViewCallBack(TVMallScrollView scrollView) {
                    // The scroll view and its listener are set up only once, even if the fragment
                    // recreates its view; initView still runs on every creation.
                    if (mScrollView == null) {
                        mScrollView = scrollView;

                        mScrollView.setOnScrollActionListener(new TVMallScrollView.OnScrollActionListener() {
                            @Override
                            public void onScroll(int action) {
                                // Action 11 is handled as reaching the top and any other value as
                                // leaving it; leaving stops playback the same way as deselecting
                                // the tab.
                                if (action == 11) {
                                    Trace.Debug(mTabData.menu_item_name + " on top");
                                    if (hasVideo) {
                                        delayToStartVideo(DEFAULT_VIDEO_DELAY / 2, false);
                                        Trace.Warning("#tester on top");
                                    }
                                    isTop = true;
                                } else {
                                    Trace.Debug(mTabData.menu_item_name + " not on top");
                                    isTop = false;
                                    if (hasVideo) {
                                        mVideoView.setVisibility(View.INVISIBLE);
                                        cancelToStartVideo();
                                        mVideoView.removeStartMessageONRTK();
                                        mVideoView.pausePlay();
                                    }
                                }
                            }
                        });
                    }

                    initView();
                }

                @Override
                public void onVisible() {
                    Trace.Info("visible tab = " + mTabData.menu_item_name);
                    // Redraws only if the posters are not already shown; removeAdver clears that
                    // flag.
                    if (!mIsShow){
                        showPosterImage();
                    }
                }

                @Override
                public void onInvisible() {
                    Trace.Info("invisible tab = " + mTabData.menu_item_name);
                    // Hiding the tab returns its pooled views, so they are redrawn on the next
                    // onVisible.
                    removeAdver();
                }
            });
        }
    }

    public void onStart() {
        // Clearing isPause here makes onResume skip its direct start: after onPause, onStop,
        // onStart and onResume, only the 1000 ms delayed start runs.
        isPause = false;
        if (hasVideo && isSelected && isTop) {
            Trace.Info("恢复首页视频播放");
            if (mVideoView != null) {
                delayToStartVideo(DEFAULT_VIDEO_DELAY, false);
            }
        }
    }

    public void onResume() {
        // After onPause followed straight by onResume, isPause is still true, so play resumes at
        // once with no delay.
        if (hasVideo && isSelected && isPause && isTop && mVideoView != null) {
            mVideoView.starPlay();
        }
        isPause = false;

    }

    public void onPause() {
        // isPause is set even when no video is playing, so it only records the order of lifecycle
        // calls.
        isPause = true;
        if (hasVideo && isSelected && isTop) {
            cancelToStartVideo();
            if (mVideoView != null) {
                mVideoView.pausePlay();
            }
        }
    }

    public void onStop() {
        // onStop clears isPause so a full stop and restart goes through onStart's delayed path
        // instead.
        isPause = false;
    }

    // 延时启动视频播放
    private void delayToStartVideo(long delayTime, boolean switchNextProgram) {
        // Cancels any earlier pending start so repeated triggers, such as scrolling back to the
        // top, queue only one.
        if (mVideoSubscription != null && !mVideoSubscription.isUnsubscribed()) {
            mVideoSubscription.unsubscribe();
        }

        // The delay runs on the computation scheduler and the result is delivered on the main
        // thread, because the callback touches views.
        mVideoSubscription = Observable.just(1).delay(delayTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        Trace.Fatal("#tester 启动轮播小窗口 " + isFirst);
                        // Covers starts that happen before initVideoView(true) has placed the
                        // view.
                        if (!isSetVideoView) {
                            setVideoPosition();
                        }

                        // The first run binds the channel to the view before playing; later runs
                        // only resume and make sure the view is visible, because pausing paths
                        // hide it.
                        if (isFirst) {
                            mVideoView.iniVideoView(mChannel.channel_id, mChannel);
                            mVideoView.starPlay();
                            isFirst = false;
                        } else {
                            if (switchNextProgram) {
                                // When switchNextProgram is true, setRender(1) is applied to the
                                // view before play resumes.
                                mVideoView.setRender(1);
                            }
                            mVideoView.starPlay();
                            if (mVideoView.getVisibility() != View.VISIBLE) {
                                mVideoView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    private void cancelToStartVideo() {
        // Stops a start that has not fired yet; a playback that has already begun is left alone.
        if (mVideoSubscription != null && !mVideoSubscription.isUnsubscribed()) {
            mVideoSubscription.unsubscribe();
        }
    }
}
