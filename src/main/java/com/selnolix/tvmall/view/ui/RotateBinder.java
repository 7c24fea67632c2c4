/*
 * Runs the home-page rotating video slot: it inflates the slot's views, puts a video surface in
 * the surface container, and plays the entries of a RotateInfo list one after another, moving to
 * the next entry when one ends or fails. Configuration.EXOPLAYER_FOR_ROTATE picks the back end:
 * RotateExoPlayer, which reports back through the OnEXOPlayerCallBack methods, or a
 * MallMediaPlayer that is built once its surface exists and reports through MediaPlayerListener.
 * Both paths share mCurrentPosition, mCurrentUrl and mDuration, and DataHolderHelper keeps the
 * index and offset across stops. Callers must run onCreate before any method that touches the
 * views, and must pair onStart with onStop. Playback begins with setRotateInfos.
 */
package com.selnolix.tvmall.view.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.tvmall.Configuration;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.Utils;
import com.selnolix.tvmall.model.event.GetPlayUrlEvent;
import com.selnolix.tvmall.model.helper.DataHolderHelper;
import com.selnolix.tvmall.model.helper.UmengHelper;
import com.selnolix.tvmall.model.metadata.RotateInfo;
import com.selnolix.tvmall.view.exoplayer.RotateExoPlayer;

import iapp.eric.utils.base.Trace;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 首页轮播的管理类
 */
public class RotateBinder implements RotateExoPlayer.OnEXOPlayerCallBack {
    /**
     * Set only in the SurfaceView branch of onCreate; toggleSurfaceView reuses it to add the same
     * view back, so on that path it must not be null.
     */
    RelativeLayout.LayoutParams layoutParams;
    SurfaceView surfaceView;
    private RotateExoPlayer mExoPlayer;
    private View mRotateView;
    private RotateRecyclerView mRotateRecyclerView; //首页展示
    private RelativeLayout mSurRoot; //surfaceView容器
    private TextView mRotateTextView;//轮播广告位（显示）
    /**
     * Thread that releases the player handed over by onStop. Interrupting it only sets its
     * interrupt flag.
     */
    private Thread mThread;//后台线程 用于释放播放器
    /**
     * Resume offset in milliseconds. onStop fills it from MediaPlayer.getCurrentPosition, and
     * rePlay and setRotateInfos read it back from DataHolderHelper. onPrepared seeks to it only
     * when it is above 0 and below the media length, and onCompletion sets it back to 0.
     */
    private int mDuration;// 视频断点时间
    private MallMediaPlayer mMediaPlayer;// 播放器
    private Surface mSurface;//更新视频数据源
    private SurfaceHolder mSurfaceHolder;// 视频显示容器
    private Context mContext;
    /**
     * Index into mRotateInfos. configurePlayUrl advances it and wraps it to 0.
     */
    private int mCurrentPosition = 0;//当前轮播视频的顺序在list里的位置
    /**
     * Cleared by setRotateInfos and set again only once a URL is known, so rePlay has nothing to
     * replay until then.
     */
    private String mCurrentUrl;//当前轮播视频url(正在播放)
    private List<RotateInfo> mRotateInfos; //轮播广告列表数据
    private int mSortId; // 轮播广告位类别
    private RelativeLayout mLoadingLayout;
    /**
     * Set by rePlay so that the next onPrepared seeks and starts even when mIsTextureViewVisible
     * is false.
     */
    private boolean mIsSeekTo = false;// 是否需要重置到当前位置

    /**
     * 暂停后为false，此时准备完成不自动播放
     */
    private boolean mIsTextureViewVisible = true;
    /**
     * Built once and reused for every MallMediaPlayer that initMediaPlayer creates.
     */
    private MediaPlayerListener mMediaPlayerListener;

    /**
     * mExoPlayer exists only when the ExoPlayer flag is set. That is why every later use of it is
     * behind the same flag.
     */
    public RotateBinder(Application application) {
        mContext = application.getApplicationContext();
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            mExoPlayer = new RotateExoPlayer(application);
            mExoPlayer.setOnEXOPlayerCallBack(this);
        }
    }

    /**
     * Inflates without attaching, so the caller adds getRotateView to the list. Each branch then
     * inserts a centred 514.7 x 292 dp surface at child index 1 of mSurRoot. The fixed width and
     * height replace FILL_PARENT. Insertion at index 1 requires that the inflated container
     * already holds at least one child.
     */
    public void onCreate(RecyclerView root) {
        mRotateView = LayoutInflater.from(mContext)
                .inflate(R.layout.goods_rotate_item, root, false);
        mRotateRecyclerView = (RotateRecyclerView) mRotateView
                .findViewById(R.id.rotate_recyclerview);
        mRotateTextView = (TextView) mRotateView.findViewById(R.id.browse_rotate_title);
        mSurRoot = (RelativeLayout) mRotateView.findViewById(R.id.browse_surface_root);
        mLoadingLayout = (RelativeLayout) mRotateView.findViewById(R.id.rotate_loading_layout);
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            if (Configuration.USE_TEXTUREVIEW) {
                TextureView textureView = new TextureView(mContext);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.height = Utils.dip2px(mContext, 292f);
                layoutParams.width = Utils.dip2px(mContext, 514.7f);
                mSurRoot.addView(textureView, 1, layoutParams);
                // On the ExoPlayer path the player takes over the surface, and no listener is set
                // here.
                mExoPlayer.onCreate(textureView);
            }else{
                surfaceView=new SurfaceView(mContext);
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.height = Utils.dip2px(mContext, 292f);
                layoutParams.width = Utils.dip2px(mContext, 514.7f);
                mSurRoot.addView(surfaceView, 1, layoutParams);
                mExoPlayer.onCreate(surfaceView);
            }
        } else {
            if (Configuration.USE_TEXTUREVIEW) {
                TextureView textureView = new TextureView(mContext);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.height = Utils.dip2px(mContext, 292f);
                layoutParams.width = Utils.dip2px(mContext, 514.7f);
                // The MediaPlayer is not built yet. BrowseSurfaceTextureListener builds it once
                // the texture becomes available.
                textureView.setSurfaceTextureListener(new BrowseSurfaceTextureListener());
                mSurRoot.addView(textureView, 1, layoutParams);
            } else {
                surfaceView=new SurfaceView(mContext);
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.height = Utils.dip2px(mContext, 292f);
                layoutParams.width = Utils.dip2px(mContext, 514.7f);
                // Keeps the screen on while the surface is shown and places the SurfaceView in the
                // media-overlay layer above the window. BrowseSurfaceHolderCallback creates the
                // player when the surface exists.
                surfaceView.getHolder().setKeepScreenOn(true);
                surfaceView.setZOrderMediaOverlay(true);
                surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                surfaceView.getHolder().addCallback(new BrowseSurfaceHolderCallback());
                mSurRoot.addView(surfaceView, 1, layoutParams);
            }
        }
    }

    /**
     * Does something only with MediaPlayer and SurfaceView. It removes the SurfaceView and adds it
     * again at index 1 with the layout params saved by onCreate.
     */
    public void toggleSurfaceView(){
        Trace.Info("toggle");
        if (!Configuration.EXOPLAYER_FOR_ROTATE) {
            if (!Configuration.USE_TEXTUREVIEW) {
                //把视频放到最前面
                mSurRoot.removeView(surfaceView);
                mSurRoot.addView(surfaceView, 1, layoutParams);
            }
        }
    }

    public void onStart() {
        // Registration is undone in onStop, so onStart and onStop must alternate; EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);//注册EventBus
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            mExoPlayer.onStart();
        }
    }

    /**
     * Only the ExoPlayer is told about the lifecycle here. The MediaPlayer path relies on pause
     * and start instead.
     */
    public void onResume() {
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            mExoPlayer.onResume();
        }
    }

    public void onPause() {
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            mExoPlayer.onPause();
        }
    }

    /**
     * On the MediaPlayer path, this interrupts any earlier release thread and hands the current
     * player to a new thread. That thread stores the playback offset in DataHolderHelper and then
     * pauses, stops and releases the player. After this, start() does nothing until play or rePlay
     * builds a new player.
     */
    public void onStop() {
        EventBus.getDefault().unregister(this);
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            mExoPlayer.onStop();
        } else {
            if (mMediaPlayer == null) {
                Trace.Info("mediaplayer == null");
            } else {
                Trace.Info("statue = " + mMediaPlayer.mStatue);
                if (null != mMediaPlayer) {
                    if (null != mThread) {
                        try {
                            mThread.interrupt();
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }

                    // The thread releases its own reference. With the field null at once, play
                    // and rePlay build a fresh player instead of using the one being released.
                    final MallMediaPlayer player = mMediaPlayer;
                    mMediaPlayer = null;
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Trace.Info("onstop release");
                                // The saved offset is what rePlay and setRotateInfos later load
                                // into mDuration.
                                mDuration = player.getCurrentPosition();
                                DataHolderHelper.getInstance().setDuration(mDuration);
                                player.pause();
                                player.stop();
                                player.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If pause or stop throws, release still runs here. Pause throws,
                                // for example, on a player that was prepared but never started.
                                player.release();
                            }

                        }
                    });
                    mThread.start();
                }
            }
        }
    }

    public void onDestroy() {
    }

    /**
     * A null or blank URL counts as a bad entry and moves on to the next one. The ExoPlayer path
     * seeks to the saved offset before it sets the URI. The MediaPlayer path rebuilds a released
     * player, then runs reset, setDataSource and prepareAsync, and onPrepared decides whether to
     * start. If any of these calls throws, the error is only logged: the loading layer stays
     * visible and nothing moves on.
     */
    public void play(String url) {
        if (null == url || url.trim().isEmpty()) {
            configurePlayUrl(true);
        } else {
            if (Configuration.EXOPLAYER_FOR_ROTATE) {
                Trace.Info("duration=" + mDuration);
                mExoPlayer.seekTo(mDuration);
                mExoPlayer.setUri(url);
            } else {
                if (null == mMediaPlayer) {//mediaplayer 被释放了
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    Trace.Info("mediaplayer == null  重新初始化");
                    initMediaPlayer();
                }
                if (null != mMediaPlayer) {
                    Trace.Info("statue = " + mMediaPlayer.mStatue + " play url = " + url);
                    try {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mContext, Uri.parse(url));
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Trace.Info("error = " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * On the MediaPlayer path, mIsTextureViewVisible becomes false even when the player is not
     * STARTED. A prepare that is still running therefore ends in PREPARED and does not start. Only
     * a STARTED player is actually paused.
     */
    public void pause() {
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mExoPlayer.setPlayWhenReady(false);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            if (null == mMediaPlayer) {
                Trace.Info("mediaplayer == null");
            } else {
                Trace.Info("pause statue = " + mMediaPlayer.mStatue);
                mIsTextureViewVisible = false;
                if (mMediaPlayer.mStatue == Statue.STARTED) {
                    if (null != mMediaPlayer) {
                        Trace.Info("pause");
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        try {
                            mMediaPlayer.pause();
                        } catch (IllegalStateException e) {
                            Trace.Info("error = " + e.toString());
                            e.printStackTrace();

                        }
                    }
                }
            }
        }
    }

    /**
     * ExoPlayer resumes if it is ready or buffering. Otherwise it reloads the current entry
     * without moving on. The MediaPlayer path acts on the tracked state: IDLE reattaches the
     * surface and reloads, RELEASE goes to rePlay, and PREPARED or PAUSED starts at once.
     * PREPARING waits, because the flag set here lets onPrepared start the player. STARTED and a
     * null player do nothing.
     */
    public void start() {
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            // 3 就绪  2 缓冲中
            if (mExoPlayer.getPlayBackState() == 3 || mExoPlayer.getPlayBackState() == 2) {
                mExoPlayer.setPlayWhenReady(true);
            } else {
                configurePlayUrl(false);
            }
        } else {
            if (null == mMediaPlayer) {
                Trace.Info("mediaplayer == null");
            } else {
                Trace.Info("start statue = " + mMediaPlayer.mStatue);
                mIsTextureViewVisible = true;
                if (mMediaPlayer.mStatue == Statue.IDLE) {// 此时没有播放源 重播当前视频
                    try {
                        setSurfaceTexture();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    configurePlayUrl(false);
                } else if (mMediaPlayer.mStatue == Statue.RELEASE) {
                    rePlay();
                } else if (mMediaPlayer.mStatue == Statue.PREPARED
                        || mMediaPlayer.mStatue == Statue.PAUSED) {
                    if (null != mMediaPlayer) {
                        Trace.Info("start");
                        mLoadingLayout.setVisibility(View.INVISIBLE);
                        try {
                            setSurfaceTexture();
                            mMediaPlayer.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mMediaPlayer.mStatue == Statue.PREPARING) {
                }

            }
        }
    }

    /**
     * Restores the title and reads the saved index and offset. If the index differs, it switches
     * entries without moving on. For example, with a saved index of 2 and a current index of 0,
     * entry 2 is loaded. If the index is the same, it replays mCurrentUrl. On the MediaPlayer path
     * it sets mIsSeekTo, so onPrepared seeks and starts even after pause. With the same index and
     * a null mCurrentUrl, nothing happens.
     */
    public void rePlay() {
        if (null != mRotateTextView) {
            if (null != DataHolderHelper.getInstance().getCategoryMap()) {
                mRotateTextView.setText(DataHolderHelper.getInstance().getCategoryMap().get(mSortId));
            } else {
                mRotateTextView.setText("");
            }
        }
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            int pos = DataHolderHelper.getInstance().getRotatePosition();
            this.mDuration = DataHolderHelper.getInstance().getDuration();
            if (pos != mCurrentPosition) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mCurrentPosition = pos;
                configurePlayUrl(false);
            } else if (null != mCurrentUrl) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                play(mCurrentUrl);
            }
        } else {
            int pos = DataHolderHelper.getInstance().getRotatePosition();
            this.mDuration = DataHolderHelper.getInstance().getDuration();

            if (pos != mCurrentPosition) {
                mLoadingLayout.setVisibility(View.VISIBLE);

                mCurrentPosition = pos;
                configurePlayUrl(false);
            } else if (null != mCurrentUrl) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                if (null == mMediaPlayer) {//mediaplayer 被释放了
                    Trace.Info("mediaplayer == null  重新初始化");
                    initMediaPlayer();
                }
                if (null != mMediaPlayer) {
                    try {
                        mIsSeekTo = true;
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(mContext, Uri.parse(mCurrentUrl));
                        mMediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Trace.Info("error = " + e.toString());
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Replaces the list, title and sort id, takes the index and offset from DataHolderHelper and
     * clears the current URL. Playback begins only when startRotate is true, and an analytics
     * event is sent first. Its sort_name is null when no category map exists. startRotate is
     * unboxed, so it must not be null.
     */
    public void setRotateInfos(List<RotateInfo> infos, int sortId, Boolean startRotate) {
        mRotateInfos = infos;
        Trace.Info("sortid = " + sortId + " toplay=" + startRotate);
        if (null != mRotateTextView) {
            if (null != DataHolderHelper.getInstance().getCategoryMap()) {
                mRotateTextView.setText(DataHolderHelper.getInstance().getCategoryMap().get(sortId));
            } else {
                mRotateTextView.setText("");
            }
        }
        mSortId = sortId;
        mCurrentPosition = DataHolderHelper.getInstance().getRotatePosition();
        mCurrentUrl = null;
        mDuration = DataHolderHelper.getInstance().getDuration();

        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            if (startRotate) {
                Map<String, String> kv = new HashMap<>();
                kv.put("sort_name", null != DataHolderHelper.getInstance().getCategoryMap()
                        ? DataHolderHelper.getInstance().getCategoryMap().get(sortId) : null);
                UmengHelper.sendUmengData("Event_Rotate_Small", kv);

                mExoPlayer.setPlayWhenReady(startRotate);
                configurePlayUrl(false);
            }
        } else {
            if (startRotate) {
                Map<String, String> kv = new HashMap<>();
                kv.put("sort_name", null != DataHolderHelper.getInstance().getCategoryMap()
                        ? DataHolderHelper.getInstance().getCategoryMap().get(sortId) : null);
                UmengHelper.sendUmengData("Event_Rotate_Small", kv);

                if (null != mThread) {
                    try {
                        mThread.interrupt();
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                }
                configurePlayUrl(false);
            }
        }
    }

    /**
     * 设置轮播url
     */
    private void configurePlayUrl(boolean isCompeletion) {
        // A null list does nothing. A true argument advances the index and wraps when it equals
        // the size: with 3 entries, index 2 becomes 3 and then 0. An empty list plays nothing.
        if (null != mRotateInfos) {
            if (isCompeletion) {
                mCurrentPosition++;
                if (mCurrentPosition == mRotateInfos.size()) {
                    mCurrentPosition = 0;
                }
            }
            if (mRotateInfos.size() > 0) {
                //partnerId为1时先获取播放地址 然后再调用播放
                if (mRotateInfos.get(mCurrentPosition).getPartnerId() == 1) {
                    // For partnerId 1, mCurrentUrl is not set here. onMessageEvent sets it and
                    // plays when a successful GetPlayUrlEvent arrives.
                    Utils.doJson(mRotateInfos.get(mCurrentPosition).getPartnerId(), mRotateInfos.get(mCurrentPosition).getVideoUrl());
                } else {
                    mCurrentUrl = mRotateInfos.get(mCurrentPosition).getVideoUrl();
                    play(mCurrentUrl);
                }
            }
        }
    }

    /**
     * Null in ExoPlayer mode, before a surface exists, and after onStop.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Reports IDLE when no MediaPlayer exists.
     */
    public Statue getStatue() {
        if (null != mMediaPlayer) {
            return mMediaPlayer.mStatue;
        } else {
            return Statue.IDLE;
        }
    }

    public View getRotateView() {
        return mRotateView;
    }

    public RelativeLayout getSurRoot() {
        return mSurRoot;
    }

    public RotateRecyclerView getRotateRecyclerView() {
        return mRotateRecyclerView;
    }

    public TextView getRotateTextView() {
        return mRotateTextView;
    }

    public int getSortId() {
        return mSortId;
    }

    /**
     * ExoPlayer returns its position directly. On the MediaPlayer path the result is 0 unless the
     * player is STARTED or PAUSED, and also 0 when the call throws.
     */
    public long getMeidaPlayerCurrentPosition() {
        if (Configuration.EXOPLAYER_FOR_ROTATE) {
            return mExoPlayer.getCurrentPosition();
        } else {
            if (null != mMediaPlayer
                    && ((mMediaPlayer.mStatue == Statue.STARTED) || (mMediaPlayer.mStatue == Statue.PAUSED))) {
                int currentPosition = 0;
                try {
                    currentPosition = mMediaPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.Info("error = " + e.toString());
                }
                return currentPosition;
            } else {
                return 0;
            }
        }
    }

    public int getPlayIndex() {
        return this.mCurrentPosition;
    }

    /**
     * Releases only the ExoPlayer. A MediaPlayer is released only by onStop.
     */
    public void release(){
        if (Configuration.EXOPLAYER_FOR_ROTATE){
            mExoPlayer.releasePlayer();
        }
    }


    /**
     * 接收获取播放地址的结果
     *
     * @param event 播放地址获取结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetPlayUrlEvent event) {
        // Delivered on the main thread, so play can change view visibility. It is received only
        // between onStart and onStop. The enums are compared by ordinal. A failure skips to the
        // next entry.
        Trace.Info("RotateBinder GetPlayUrlEvent");
        if (event.getReturnType().ordinal() == Constant.ReturnType.SUCCESS.ordinal()) {
            mCurrentUrl = event.getUrl();
            play(event.getUrl());
        } else {
            Trace.Info("获取播放视频地址失败");
            configurePlayUrl(true);
        }
    }

    /**
     * Does nothing if a player already exists. It attaches whichever surface the callbacks have
     * stored. Before those callbacks fire, that surface is still null, and setSurfaceTexture must
     * attach it again before the player starts.
     */
    private void initMediaPlayer() {
        if (null == mMediaPlayer) {
            mMediaPlayer = new MallMediaPlayer();
            if (Configuration.USE_TEXTUREVIEW) {
                mMediaPlayer.setSurface(mSurface);
            } else {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (null == mMediaPlayerListener) {
                mMediaPlayerListener = new MediaPlayerListener();
            }
            mMediaPlayer.setOnBufferingUpdateListener(mMediaPlayerListener);
            mMediaPlayer.setOnCompletionListener(mMediaPlayerListener);
            mMediaPlayer.setOnErrorListener(mMediaPlayerListener);
            mMediaPlayer.setOnPreparedListener(mMediaPlayerListener);
            mMediaPlayer.setOnInfoListener(mMediaPlayerListener);
            mMediaPlayer.setOnSeekCompleteListener(mMediaPlayerListener);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a non-null mMediaPlayer. Callers call it just before the player starts.
     */
    private void setSurfaceTexture() {
        if (Configuration.USE_TEXTUREVIEW) {
            mMediaPlayer.setSurface(mSurface);
        } else {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    /**
     * State codes follow the comment inside. Ready hides the loading layer only when playWhenReady
     * is set, so a paused player keeps the layer shown. Ended moves on to the next entry.
     */
    @Override
    public void onPlayStateChange(boolean playWhenReady, int state) {
        // 2 缓冲中  3 就绪  4 播放结束
        switch (state) {
            case 2:
                mLoadingLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (mExoPlayer.getPlayWhenReady()) {
                    mLoadingLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                mLoadingLayout.setVisibility(View.VISIBLE);
                configurePlayUrl(true);
                break;
            default:
                break;
        }
    }

    /**
     * Any ExoPlayer error skips to the next entry.
     */
    @Override
    public void onPlayError() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        configurePlayUrl(true);
    }

    /**
     * Stores the holder and builds the MediaPlayer once the SurfaceView's surface exists.
     * Destruction is ignored.
     */
    class BrowseSurfaceHolderCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            initMediaPlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Wraps the SurfaceTexture in a Surface for the MediaPlayer. Returning false from
     * onSurfaceTextureDestroyed means the TextureView does not release the texture itself.
     */
    class BrowseSurfaceTextureListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Trace.Info("onSurfaceTextureAvailable width=" + width + " height=" + height);
            mSurface = new Surface(surface);
            initMediaPlayer();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Trace.Info("onSurfaceTextureSizeChanged width=" + width + " height=" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Trace.Info("onSurfaceTextureDestroyed");
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    class MediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Trace.Info("==xyy onCompletion ");
            // The next entry starts at its beginning, not at the offset this one resumed from.
            mDuration = 0;
            configurePlayUrl(true);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false makes MediaPlayer call onCompletion next, so an error also moves on
            // to the next entry.
            Trace.Info("==xyy onError what=" + what + " extra=" + extra);
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // The loading layer is hidden when rendering starts and when buffering ends, and shown
            // when buffering starts.
            Trace.Info("==xyy onInfo what=" + what + " extra=" + extra);
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                mLoadingLayout.setVisibility(View.INVISIBLE);
            }
            if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                mLoadingLayout.setVisibility(View.INVISIBLE);
            }

            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Uses mMediaPlayer, not mp. A seek from rePlay always starts. Otherwise the player
            // starts only while mIsTextureViewVisible is true, and if not it is marked PREPARED so
            // start() can start it later. The seek needs 0 < mDuration < duration: with 45000 and
            // 30000, no seek happens and playback starts at 0.
            Trace.Info("==xyy onPrepared  duration=" + mDuration);
            if (mIsSeekTo) {
                if (mDuration > 0
                        && mDuration < mMediaPlayer
                        .getDuration()) {
                    mMediaPlayer.seekTo(mDuration);
                }
                mIsSeekTo = false;
                setSurfaceTexture();
                mMediaPlayer.start();
            } else {
                if (mIsTextureViewVisible) {
                    if (mDuration > 0
                            && mDuration < mMediaPlayer
                            .getDuration()) {// 保存的播放点小于视频最长时间
                        mMediaPlayer.seekTo(mDuration);
                    }
                    //mediaplayer 初始化完成了  设置TextureView 显示
                    setSurfaceTexture();
                    mMediaPlayer.start();
                } else {
                    mMediaPlayer.setStatue(Statue.PREPARED);
                }
            }
        }

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Trace.Info("==xyy onSeekComplete ");
		}
    }
}
