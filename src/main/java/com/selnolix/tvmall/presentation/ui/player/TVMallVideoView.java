/*
 * Plays video inside a RelativeLayout through an IJKPlayer, in one of two modes: a carousel that
 * rotates through the videos of a chosen channel, or a single goods video that loops. Sources come
 * either straight from a video's play_param URI or, for vendor_id 1, from DLBService, whose JSON
 * reply is parsed into a play URL. Loading, error, progress bar, QR code, recommended goods and
 * channel list overlays are ViewStubs inflated on first use and toggled after that. A main-thread
 * Handler sequences the timed work: overlay timeouts, progress refresh, error retry, the pause and
 * resume around render switches, and delayed seeks. Channel and goods lists arrive as EventBus
 * events; the view registers in initView and unregisters on detach, and it handles keys only while
 * enlarged.
 */
package com.selnolix.tvmall.presentation.ui.player;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalveno.opensdk.DLBService;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.BaseEvent;
import com.selnolix.tvmall.data.event.CategoryGoodsListEvent;
import com.selnolix.tvmall.data.event.GoodsDetailsEvent;
import com.selnolix.tvmall.data.event.RotateInfoEvent;
import com.selnolix.tvmall.data.helper.QRCodeHelper;
import com.selnolix.tvmall.data.helper.SPHelper;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.Goods;
import com.selnolix.tvmall.domain.kkserver.model.category.GoodList;
import com.selnolix.tvmall.domain.kkserver.model.details.GoodDetailsData;
import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateChannel;
import com.selnolix.tvmall.domain.kkserver.model.rotate.RotateVideo;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.component.CustomRecyclerView;
import com.selnolix.tvmall.presentation.ui.category.GoodsDataManager;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;

import iapp.eric.utils.base.Trace;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 用来播放视频的view
 */

public class TVMallVideoView extends RelativeLayout implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener {
    //正常播放信息

    private IJKPlayer ijkPlayer;
    private IRenderView videoRender;
    private ImageView imageShade;
    private ProgressBar loading;
    private TextView videoName;
    private TextView goodsNameText;
    private LinearLayout loadingLayout;
    private TextView speedText;
    /**
     * Each overlay stub below pairs with an is...Infate flag, set once inflate() has run, so later
     * shows only change visibility; calling inflate() a second time on a ViewStub would throw.
     */
    private ViewStub progressBar;
    private ViewStub channelList;
    private ViewStub recommendGoods;
    private ViewStub qrLayout;
    private ViewStub playError;
    //recommend
    private CustomRecyclerView goodsRv;
    private LinearLayoutManager layoutManagerG;
    private RecommendAdapter adapter;
    //channel list
    private CustomRecyclerView channelRv;
    private ChannelListAdapter channelListAdapter;
    private LinearLayoutManager layoutManagerC;
    //qr image
    private ImageView qrImage;
    //recommed pic
    private boolean isRecommedInfate = false;
    private boolean isRecommedShow = false;
    //channel
    private boolean isChannelInfate = false;
    private boolean isChannelShow = false;
    //progress
    private boolean isProgressInfate = false;
    private boolean isProressShow = false;
    //qr
    private boolean isQrInfate = false;
    private boolean isQrShow = false;
    //error
    private boolean isErrorInfate = false;
    private boolean isErrorShow = false;
    /**
     * Shared by showLoading, showTransparentLoading, hideLoading and showError, so whichever runs
     * last decides whether loadingLayout counts as visible.
     */
    private boolean isLoadingShow = false;

    /**
     * Ten seconds without input on an overlay before VIEW_TIME_OUT hides it; item focus changes
     * restart the countdown through sendMessageDelay.
     */
    private final int SHOW_TIME = 10*1000;
    /**
     * Selects carousel mode (true) or goods detail mode (false); this changes what MENU shows,
     * whether D-pad and ENTER act, how errors are retried and what happens when a video ends.
     */
    private boolean isCarousel = false;
    /**
     * Set by the full-screen methods and cleared by the original-size methods; onKeyDown handles
     * keys itself only while this is true.
     */
    private boolean isEnlarged = false;
    private Context context;
    private OnKeyListener keyListener;

    private ImageView playIcon;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    /**
     * Pause state as driven by this view (ENTER, a seek bar click, starPlay and pausePlay); it
     * decides whether the progress bar auto-hides and whether the QR code is shown.
     */
    private boolean isPause = false;
    /**
     * True from onPrepared until onCompletion; setCurrentTime converts seek progress to a time
     * only while it is true, because the duration is needed.
     */
    private boolean isPrepare = false;
    private boolean isSeeking = false;
    /**
     * Latest SeekBar progress on the 0..1000 scale, copied into the SEEK_DELAY message when a left
     * or right key is released.
     */
    private int seekToPosition = 0;
    /**
     * Focus changes are recorded only while showDialog is false, so a dialog opened over the video
     * does not overwrite the stored value.
     */
    private boolean mHasWindowFocus = true;
    private boolean showDialog = false;
    /**
     * Both flags are set only by the two-argument constructor, from the host context's toString,
     * and they pick which player-creation path initView takes.
     */
    private boolean isDetail = false;
    private boolean isVideoActivity = false;
    private TextView errorInfo;
    private RelativeLayout errorlayout;
    /**
     * -1 means no channel or category chosen yet; the channel id is matched against channel_id
     * when a channel list arrives.
     */
    private int channelID = -1;
    private int categoryID = -1;
    private List<RotateChannel> rotateChannels = new ArrayList<>();
    private GoodList goodList = new GoodList();
    private final String TAG = "##TVMallVideoView ";
    //多乐播
    private int rotateVideoPosition = 0;
    /**
     * Index of the playing channel in rotateChannels, -1 until a match is found; it sets the
     * channel list's focus and makes clicks on the playing channel do nothing.
     */
    private int rotateChannelPosition = -1;
    private List<Goods> goods = new ArrayList<>();
    private GoodDetailsData mDetailsData;
    private RotateChannel mCurrentRotateChannel;
    private RotateVideo mCurrentRotateVideo;
    private String dlbUrl;
    /**
     * Created on first use by getFetchListener and reused for every DLBService request made by
     * this view.
     */
    private DLBService.OnDataFetchListener listener;
    /**
     * What codes for mHandler. NOT_CHANGE_FAST has no case in handleMessage and is used only as a
     * one-second marker checked with hasMessages.
     */
    private final int SET_PROGRESS = 1;
    private final int VIEW_TIME_OUT = 2;
    private final int ERROR = 3;
    private final int SHOW_TOAST = 4;
    private final int OK_ROTATE_DATA = 5;
    private final int PAUSE_AND_SHOW = 6;
    private final int START_AND_HIDE  = 7;
    private final int ERROR_PLAYER_NEXT = 8;
    private final int NOT_CHANGE_FAST = 9;
    private final int SWITCH_ROOT = 10;
    private final int HIDE_LOADING = 11;
    private final int SEEK_DELAY = 12;
    private String currentUrl;
    /**
     * Prefix for bottom-bar and QR image paths that do not start with http; it comes from the
     * details' server_addr or from a goods list event.
     */
    private String urlHead;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Trace.Info("##TVMallVideoView handleMessage = "+msg.what);
            switch (msg.what){
                // Reschedules itself so each tick lands on a whole second of playback: at position
                // 3400 ms the next refresh comes after 1000 - 400 = 600 ms. The loop stops once
                // the progress bar is hidden.
                case SET_PROGRESS:
                    int pos = setProgress();
                    if (isProressShow && ijkPlayer!=null){
                        mHandler.sendEmptyMessageDelayed(SET_PROGRESS,1000-(pos%1000));
                    }
                    break;
                // Hides whichever overlays are still up. When the recommendations close while
                // paused, the progress bar comes back so the paused state stays visible.
                case VIEW_TIME_OUT:
                    if (isProressShow){
                        hideProgress();
                    }
                    if (isChannelShow){
                        hideChannel();
                    }
                    if (isRecommedShow){
                        hideRecommend();
                        if (isPause){
                            showProgress();
                        }
                    }
                    break;
                // In detail mode the error overlay replaces the video and playback stops. Both
                // modes schedule ERROR_PLAYER_NEXT four seconds later, but only carousel mode acts
                // on it.
                case ERROR:
                    if (!isCarousel){
                        showError();
                        ijkPlayer.stopPlayback();
                    }
                    mHandler.sendEmptyMessageDelayed(ERROR_PLAYER_NEXT,4000);
                    break;

                // Shows the "other channel" or "other goods" hint, counting shows in SPHelper
                // under a separate key per mode. Trace: key missing shows and stores 1; stored 1,
                // 2 and 3 each show and store one more; stored 4 no longer shows, so each hint
                // appears four times in all.
                case SHOW_TOAST:
                    if (isCarousel){
                        boolean hasKey = SPHelper.contains(null, "toast_times_channel");
                        if (hasKey){
                            int times = (int) SPHelper.get(null, "toast_times_channel",0);
                            if (times <= 3){
                                CommonUi.getInstance().showToast(context, context.getResources().getString(R.string.other_channel),Toast.LENGTH_SHORT);
                                SPHelper.put(null, "toast_times_channel",times+1);
                            }
                        }else{
                            CommonUi.getInstance().showToast(context, context.getResources().getString(R.string.other_channel),Toast.LENGTH_SHORT);
                            SPHelper.put(null, "toast_times_channel",1);
                        }
                    }else{
                        boolean hasKey = SPHelper.contains(null, "toast_times_detail");
                        if (hasKey){
                            int times = (int) SPHelper.get(null, "toast_times_detail",0);
                            if (times <= 3){
                                CommonUi.getInstance().showToast(context, context.getResources().getString(R.string.other_goods),Toast.LENGTH_SHORT);
                                SPHelper.put(null, "toast_times_detail",times+1);
                            }
                        }else{
                            CommonUi.getInstance().showToast(context, context.getResources().getString(R.string.other_goods),Toast.LENGTH_SHORT);
                            SPHelper.put(null, "toast_times_detail",1);
                        }
                    }
                    break;

                // Posted after a successful RotateInfoEvent in the video activity; it starts
                // playback from the channel list that the event stored in rotateChannels.
                case OK_ROTATE_DATA:
                    iniVideoView(isCarousel,channelID,rotateChannels);
                    break;
                // PAUSE_AND_SHOW and START_AND_HIDE bracket a render or size switch: pause behind
                // a transparent loading overlay, then resume once START_AND_HIDE fires two seconds
                // later.
                case PAUSE_AND_SHOW:
                    showTransparentLoading(context.getResources().getString(R.string.data_loading));
                    pausePlay();
                    break;
                case START_AND_HIDE:
                    hideLoading();
                    starPlay();
                    break;
                // Retries carousel playback with the next video of the current channel, since
                // rotateVideoPosition was already advanced; with no channel yet it starts over
                // from the cached or requested channel list.
                case ERROR_PLAYER_NEXT:
                    if (isCarousel){
                        if (mCurrentRotateChannel == null){
                            iniVideoView(true,channelID);
                        }else{
                            iniVideoView(mCurrentRotateChannel);
                        }
                    }
                    break;
                case HIDE_LOADING:
                    hideLoading();
                    break;
                case SEEK_DELAY:
                    // The seek target travels in arg1 as progress on the 0..1000 scale.
                    int position = msg.arg1;
                    seekTo(position);
                    break;
            }
        }
    };

    /**
     * Constructor for code use: isDetail and isVideoActivity stay false, so initView takes the
     * shared-player path.
     */
    public TVMallVideoView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tvmall_texture_videoview, this);
        Trace.Info("##TVMallVideoView TVMallVideoView");
        initView();
    }


    /**
     * Constructor for XML inflation: the host activity is detected from the context's toString
     * before initView, because initView chooses how to create the player from those two flags.
     */
    public TVMallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tvmall_texture_videoview, this);
        Trace.Info("##TVMallVideoView TVMallVideoView ");
        if (context.toString().indexOf("GoodsDetailActivity")>0){
            isDetail = true;
        }
        if (context.toString().indexOf("VideoPlayActivity")>0){
            isVideoActivity = true;
        }
        initView();
    }

    /**
     * Like the code-only constructor, these leave both mode flags false and use the shared player.
     */
    public TVMallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tvmall_texture_videoview, this);
        Trace.Info("##TVMallVideoView TVMallVideoView");
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TVMallVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tvmall_texture_videoview, this);
        Trace.Info("##TVMallVideoView TVMallVideoView");
        initView();
    }


    /**
     * Must run after the layout is inflated: it looks up the child views, builds the formatter
     * that stringForTime relies on, creates or attaches the player and registers for EventBus,
     * which onDetachedFromWindow undoes.
     */
    private void initView() {
        Trace.Info("##TVMallVideoView initView");
        imageShade = (ImageView) findViewById(R.id.image_shade);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loading = (ProgressBar) findViewById(R.id.loading);
        videoName = (TextView) findViewById(R.id.video_name);
        speedText = (TextView) findViewById(R.id.video_speed);
        progressBar = (ViewStub) findViewById(R.id.progress_bar);
        channelList = (ViewStub) findViewById(R.id.channel_list);
        recommendGoods = (ViewStub) findViewById(R.id.recommend_goods);
        qrLayout = (ViewStub) findViewById(R.id.qr_video_layout);
        playError = (ViewStub) findViewById(R.id.play_error);

        mFormatBuilder = new StringBuilder();
        mFormatter = new java.util.Formatter(mFormatBuilder, Locale.getDefault());

        if (isDetail){
            initPlayerDetail();
        }else if (isVideoActivity){
            initPlayerActivity();
        }else{
            initPlayer();
        }

        EventBus.getDefault().register(this);
    }

    /**
     * The video activity gets a player of its own with the default render type; it is not shared
     * through MediaPlayerManager.
     */
    private void initPlayerActivity() {
        Trace.Info("##TVMallVideoView create new player activity");
        ijkPlayer = new IJKPlayer(getContext(),this);
        ijkPlayer.initRenders(Constant.IJK_RENDER_VIEW);
        setMediaListener();
    }

    /**
     * Reuses the IJKPlayer held by MediaPlayerManager across views, so the first view to get here
     * creates and stores it. An existing render is moved into this view with switchRoot instead of
     * being created again.
     */
    private void initPlayer() {
        if (MediaPlayerManager.getIstance().getmMediaPlayer() == null){
            Trace.Info("##TVMallVideoView create new player");
            ijkPlayer  = new IJKPlayer(getContext(),this);
            MediaPlayerManager.getIstance().setmMediaPlayer(ijkPlayer);
        }else{
            Trace.Info("##TVMallVideoView use old player");
            ijkPlayer = MediaPlayerManager.getIstance().getmMediaPlayer();
        }

        if (ijkPlayer.getRender() == null){
            Trace.Info("##TVMallVideoView create new render");
            ijkPlayer.initRenders(Constant.IJK_RENDER_VIEW);
        }else{
            Trace.Info("##TVMallVideoView use old render");
            ijkPlayer.switchRoot(this,Constant.IJK_RENDER_VIEW);
        }
        setMediaListener();
    }

    /**
     * The detail page uses its own player with the detail render type, separate from the shared
     * one.
     */
    private void initPlayerDetail() {
        Trace.Info("##TVMallVideoView create new player detail");
        ijkPlayer  = new IJKPlayer(getContext(),this);
        ijkPlayer.initRenders(Constant.IJK_RENDER_VIEW_DETAIL);
        setMediaListener();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Builds a render of the given type on the current player; does nothing before a player
     * exists.
     */
    public void setRender(int currentRender){
        if (ijkPlayer != null){
            ijkPlayer.initRenders(currentRender);
        }
    }

    /**
     * Moves the player's render back under this view with the default render type, such as after
     * another view used the shared player.
     */
    public void switchRoot(){
        if (ijkPlayer != null){
            ijkPlayer.switchRoot(TVMallVideoView.this,Constant.IJK_RENDER_VIEW);
        }
    }

    public IRenderView getRender(){
        return videoRender;
    }

    public boolean isCarousel() {
        return isCarousel;
    }

    public void setCarousel(boolean carousel) {
        isCarousel = carousel;
    }

    public boolean isEnlarged() {
        return isEnlarged;
    }

    public void setEnlarged(boolean enlarged) {
        isEnlarged = enlarged;
    }

    public void setKeyListener(OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Also makes the bottom-bar image visible as a side effect of getting it.
     */
    public ImageView getImageShade() {
        if (imageShade != null){
            imageShade.setVisibility(VISIBLE);
        }
        return imageShade;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * starPlay and pausePlay keep isPause in step with the player; both do nothing when there is
     * no player.
     */
    public void starPlay(){
        if (ijkPlayer != null){
            ijkPlayer.start();
            isPause = false;
        }
    }

    public void pausePlay(){
        if (ijkPlayer != null){
            ijkPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Hides every overlay that is up so the show flags and pending timeouts are cleared, then
     * stops playback; the player object itself is kept.
     */
    public void releasePlay(){
        if (isProressShow){
            hideProgress();
        }
        if (isChannelShow){
            hideChannel();
        }
        if (isRecommedShow){
            hideRecommend();
        }
        if (isLoadingShow){
            hideLoading();
        }
        if (ijkPlayer != null){
            ijkPlayer.stopPlayback();
        }
    }


    /**
     * Reloads the player's current URI from position 0 behind the loading overlay, which stays
     * until rendering starts or an error replaces it.
     */
    public void rePlay(){
        if (ijkPlayer != null){
            ijkPlayer.setVideoURI(ijkPlayer.getmUri(),0);
            showLoading(null);
        }
    }



    /**
     * Grows the view to 1280x720 dp. The SBRTK and shouldChangeRender builds jump straight there;
     * other builds animate over 50 ms from a 60 dp left margin to 0. The hint toast is rescheduled
     * for one second later.
     */
    public void fullScreen() {
        if (Constant.SBRTK){
            scanlFullNoAnimation();
        }else if (Constant.shouldChangeRender){
            scanlFullNoAnimation();
        }else{
            int leftMarginTo = 0;
            scanlAnimation(CommonFunction.dip2px(context, 60), 0, leftMarginTo, CommonFunction.dip2px(context, 720), CommonFunction.dip2px(context, 1280), 50);
        }

        isEnlarged  = true;
        changeB_BottomImage();

        mHandler.removeMessages(SHOW_TOAST);
        mHandler.sendEmptyMessageDelayed(SHOW_TOAST,1000);
    }
    /**
     * Returns to the 663x396 dp window at margins 60 dp left and 100 dp top, and cancels any
     * pending or visible hint toast.
     */
    public void originalSize() {

        if (Constant.SBRTK){
            scanlOriginalNoAnimation(CommonFunction.dip2px(context, 60),CommonFunction.dip2px(context, 100),CommonFunction.dip2px(context, 396), CommonFunction.dip2px(context, 663));
        }else if (Constant.shouldChangeRender){
            scanlOriginalNoAnimation(CommonFunction.dip2px(context, 60),CommonFunction.dip2px(context, 100),CommonFunction.dip2px(context, 396), CommonFunction.dip2px(context, 663));
        }else {
            // scanlAnimation derives the top margin as left times 1.67, so ending at 60 dp left
            // gives about 100 dp top, matching the no-animation path.
            scanlAnimation(0, 0, CommonFunction.dip2px(context, 60), CommonFunction.dip2px(context, 396), CommonFunction.dip2px(context, 663), 50);
        }

        isEnlarged = false;
        changeS_BottomImage();
        if (mHandler.hasMessages(SHOW_TOAST)){
            mHandler.removeMessages(SHOW_TOAST);
        }
        CommonUi.getInstance().dismissToast();
    }

    /**
     * Margins are reset only when the parent uses RelativeLayout.LayoutParams; width and height
     * are applied in every case. setScreen may then switch the render, which is why loading
     * overlays follow.
     */
    private void scanlFullNoAnimation() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        int leftMarginTo = 0;
        int topMarginTo = 0;

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.leftMargin = leftMarginTo;
            lp.topMargin = topMarginTo;
        }
        layoutParams.height = CommonFunction.dip2px(context, 720);
        layoutParams.width = CommonFunction.dip2px(context, 1280);
        setLayoutParams(layoutParams);
        setScreen();

        if ( Constant.IJK_RENDER_VIEW_DETAIL == 1){
            if (Constant.SBRTK){
                // Removing any pending resume first means playback restarts only once, two seconds
                // after the latest switch.
                mHandler.removeMessages(START_AND_HIDE);
                mHandler.sendEmptyMessage(PAUSE_AND_SHOW);
                mHandler.sendEmptyMessageDelayed(START_AND_HIDE,2000);
            }else if (Constant.shouldChangeRender){
               showTransparentLoading(context.getResources().getString(R.string.data_loading));
               mHandler.removeMessages(HIDE_LOADING);
               mHandler.sendEmptyMessageDelayed(HIDE_LOADING,1500);
            }
        }
    }
    /**
     * Arguments come as left, top, height, width; callers pass 396 dp as the height and 663 dp as
     * the width.
     */
    private void scanlOriginalNoAnimation(int leftMargin, int topMargin, int height, int width) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        int leftMarginTo = leftMargin;
        int topMarginTo = topMargin;

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
            lp.leftMargin = leftMarginTo;
            lp.topMargin = topMarginTo;
        }
        layoutParams.height = height;
        layoutParams.width = width;
        setLayoutParams(layoutParams);
        setScreen();

        if ( Constant.IJK_RENDER_VIEW_DETAIL == 1){
            if (Constant.SBRTK){
                // A pending resume means the player is still paused from an earlier switch, so
                // only the resume is pushed back. For example, full screen then original size
                // within two seconds gives one pause and one resume two seconds after the second
                // change.
                if (mHandler.hasMessages(START_AND_HIDE)){
                    mHandler.removeMessages(START_AND_HIDE);
                }else{
                    mHandler.sendEmptyMessage(PAUSE_AND_SHOW);
                }
                mHandler.sendEmptyMessageDelayed(START_AND_HIDE,2000);
            }else if (Constant.shouldChangeRender){
               showTransparentLoading(context.getResources().getString(R.string.data_loading));
               mHandler.removeMessages(HIDE_LOADING);
               mHandler.sendEmptyMessageDelayed(HIDE_LOADING,1500);
            }
        }
    }



    /**
     * Full-screen variant for a FrameLayout parent, whose margins are reset. It also requests the
     * carousel channel list when none is cached, and brackets the render switch for the SBRTK or
     * shouldChangeRender builds without checking the detail render type.
     */
    public void fullScreenWithoutAnimation() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        int leftMarginTo = 0;
        int topMarginTo = 0;

        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            lp.leftMargin = leftMarginTo;
            lp.topMargin = topMarginTo;
        }
        layoutParams.height = CommonFunction.dip2px(context, 720);
        layoutParams.width = CommonFunction.dip2px(context, 1280);
        setLayoutParams(layoutParams);
        setScreen();

        isEnlarged = true;
        changeB_BottomImage();
        mHandler.removeMessages(SHOW_TOAST);
        mHandler.sendEmptyMessageDelayed(SHOW_TOAST,1000);

        // The channel list fetched here arrives later as a RotateInfoEvent, so the channel overlay
        // can be built on a later MENU press.
        if (GoodsDataManager.getIstance().getRatateInfoData() == null || GoodsDataManager.getIstance().getRatateInfoData().size() == 0){
            Trace.Warning(TAG+" 获取新的轮播列表");
            KKServerService.getInstance().getRotatePlayInfo();
        }

        if (Constant.SBRTK){
           mHandler.removeMessages(START_AND_HIDE);
           mHandler.sendEmptyMessage(PAUSE_AND_SHOW);
           mHandler.sendEmptyMessageDelayed(START_AND_HIDE,2000);
        }else if (Constant.shouldChangeRender){
           showTransparentLoading(context.getResources().getString(R.string.data_loading));
           mHandler.removeMessages(HIDE_LOADING);
           mHandler.sendEmptyMessageDelayed(HIDE_LOADING,1500);
        }

    }

    /**
     * Only the shouldChangeRender builds move the render, with render type 1, each time the size
     * changes.
     */
    private void setScreen() {
        if (Constant.shouldChangeRender){
            Trace.Info(TAG+"change video render");
            ijkPlayer.switchRoot(this,1);
        }
    }

    /**
     * Cancels a pending resume and hides the loading overlay; the player stays paused because only
     * START_AND_HIDE would restart it. hideLoading is posted so it runs on the handler's thread.
     */
    public void removeStartMessageONRTK(){
        if (mHandler.hasMessages(START_AND_HIDE)){
            mHandler.removeMessages(START_AND_HIDE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Argument order is width, height, left, top, unlike scanlOriginalNoAnimation. The bottom bar
     * here takes the 53 dp carousel height.
     */
    public void originalSizeWithoutAnimation(int width,int height,int leftMargin,int topMargin) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int leftMarginTo = leftMargin;
        int topMarginTo = topMargin;

        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            lp.leftMargin = leftMarginTo;
            lp.topMargin = topMarginTo;
        }
        layoutParams.height = height;
        layoutParams.width = width;
        setLayoutParams(layoutParams);
        isEnlarged = false;
        setScreen();
        changeS_BottomImageRo();
        if (mHandler.hasMessages(SHOW_TOAST)){
            mHandler.removeMessages(SHOW_TOAST);
        }
        CommonUi.getInstance().dismissToast();

        if (Constant.SBRTK){
            if (mHandler.hasMessages(START_AND_HIDE)){
                mHandler.removeMessages(START_AND_HIDE);
            }else{
                mHandler.sendEmptyMessage(PAUSE_AND_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(START_AND_HIDE,2000);
        }else if (Constant.shouldChangeRender){
            showTransparentLoading(context.getResources().getString(R.string.data_loading));
            mHandler.removeMessages(HIDE_LOADING);
            mHandler.sendEmptyMessageDelayed(HIDE_LOADING,1500);
        }
    }

    /**
     * Bottom-bar heights: 169 dp when enlarged, 93 dp in the detail window, 53 dp in the carousel
     * window, each 1280 dp wide. A hidden bar is not resized.
     */
    private void changeB_BottomImage() {
        if (imageShade.getVisibility() == VISIBLE){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageShade.getLayoutParams();
            layoutParams.width = CommonFunction.dip2px(context, 1280);
            layoutParams.height = CommonFunction.dip2px(context, 169);
            imageShade.setLayoutParams(layoutParams);
        }
    }

    private void changeS_BottomImageRo() {
        if (imageShade.getVisibility() == VISIBLE){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageShade.getLayoutParams();
            layoutParams.width = CommonFunction.dip2px(context, 1280);
            layoutParams.height = CommonFunction.dip2px(context, 53);
            imageShade.setLayoutParams(layoutParams);
        }
    }

    private void changeS_BottomImage() {
        if (imageShade.getVisibility() == VISIBLE){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageShade.getLayoutParams();
            layoutParams.width = CommonFunction.dip2px(context, 1280);
            layoutParams.height = CommonFunction.dip2px(context, 93);
            imageShade.setLayoutParams(layoutParams);
        }
    }

    public IJKPlayer getMediaPlayer() {
        return ijkPlayer;
    }

    public void setmCurrentRotateChannel(RotateChannel rotateChannel) {
        mCurrentRotateChannel = rotateChannel;
    }

    /**
     * Picks the channel whose channel_id matches; if none matches and no channel was already
     * current, it uses the first one, otherwise the current channel is kept. A null or empty list
     * goes through the ERROR path.
     */
    public void iniVideoView(boolean isCarousel, int channelID, List<RotateChannel> rotateChannels) {
        this.isCarousel = isCarousel;
        this.channelID = channelID;
        this.rotateChannels = rotateChannels;
        if (rotateChannels == null || rotateChannels.size() == 0){
            Trace.Fatal(TAG+" 数据为空");
            mHandler.sendEmptyMessage(ERROR);
            return;
        }
        for (int i = 0; i < rotateChannels.size(); i++) {
            if (rotateChannels.get(i).channel_id == channelID){
                mCurrentRotateChannel = rotateChannels.get(i);
                rotateChannelPosition = i;
                break;
            }
        }
        if (mCurrentRotateChannel == null){
            mCurrentRotateChannel = rotateChannels.get(0);
        }
        iniVideoView(mCurrentRotateChannel);
    }


    /**
     * Uses the channel list cached in GoodsDataManager; if it is empty, it requests one and
     * playback waits for the RotateInfoEvent, which starts it only in the video activity.
     * startTime is the base for the carousel viewing time reports.
     */
    public void iniVideoView(boolean isCarousel, int channelID) {
        this.isCarousel = isCarousel;
        this.channelID = channelID ;
        rotateChannels = GoodsDataManager.getIstance().getRatateInfoData();
        if (rotateChannels == null || rotateChannels.size() == 0){
            KKServerService.getInstance().getRotatePlayInfo();
        }else{
            iniVideoView(isCarousel,channelID,rotateChannels);
            startTime = System.currentTimeMillis()/1000;
        }
    }

    /**
     * Plays the next video of the channel. For example, with three videos and position 3, the
     * position wraps to 0, video 0 plays and the position becomes 1. Vendor 1 videos resolve their
     * URL through DLBService first; the others use play_param as the URI directly, and an empty
     * one is reported as an error.
     */
    private void iniVideoView(RotateChannel channel) {
        Trace.Info(TAG+" 初始化播放器 轮播条件");
        if (channel == null){
            Trace.Info(TAG+" 初始化播放器 变量为空");
            return;
        }
        Trace.Info(TAG+" channel.videos.size() = " + (channel.videos == null ? 0 : channel.videos.size()));
        if (channel.videos == null || channel.videos.size() == 0){
            Trace.Fatal(TAG+" 数据为空");
            mHandler.sendEmptyMessage(ERROR);
            return;
        }
        if (rotateVideoPosition >= channel.videos.size()){
            rotateVideoPosition = 0;
        }
        mCurrentRotateVideo = channel.videos.get(rotateVideoPosition);
        rotateVideoPosition++;
        if (mCurrentRotateVideo.vendor_id == 1){
            Trace.Info(TAG+" 播放多乐播视频");
            getTVPlayUrl(mCurrentRotateVideo.play_param);
            showLoading(mCurrentRotateChannel.channel_name);
        }else{
            Trace.Info(TAG+" 播放其他视频");
            showLoading(mCurrentRotateChannel.channel_name);
            if (mCurrentRotateVideo.play_param == null || mCurrentRotateVideo.play_param.equals("")){
                mHandler.sendEmptyMessage(ERROR);
                return;
            }
            ijkPlayer.setVideoURI(Uri.parse(mCurrentRotateVideo.play_param),0);
        }
        if (mCurrentRotateVideo.bottom_bar == null || mCurrentRotateVideo.bottom_bar.equals("")){
            hideBottomBar();
        }else{
            showBottomBar(mCurrentRotateVideo.bottom_bar);
        }
    }

    /**
     * Public entry for a channel chosen outside this view: it forces carousel mode and restarts
     * the viewing timer. It keeps rotateVideoPosition, so playback continues from the channel's
     * next video.
     */
    public void iniVideoView(int channelID, RotateChannel channel){
        this.isCarousel = true;
        this.channelID = channelID ;
        mCurrentRotateChannel = channel;
        Trace.Info(TAG+" 初始化播放器 轮播条件");
        if (channel == null || channel.videos == null || channel.videos.size() == 0){
            Trace.Fatal(TAG+" 数据为空");
            mHandler.sendEmptyMessage(ERROR);
            return;
        }
        if (rotateVideoPosition >= channel.videos.size()){
            rotateVideoPosition = 0;
        }
        mCurrentRotateVideo = channel.videos.get(rotateVideoPosition);
        rotateVideoPosition++;
        if (mCurrentRotateVideo.vendor_id == 1){
            Trace.Info(TAG+" 播放多乐播视频");
            getTVPlayUrl(mCurrentRotateVideo.play_param);
            showLoading(mCurrentRotateChannel.channel_name);
        }else{
            Trace.Info(TAG+" 播放其他视频");
            if (mCurrentRotateVideo.play_param == null || mCurrentRotateVideo.play_param.equals("")){
                mHandler.sendEmptyMessage(ERROR);
                return;
            }
            ijkPlayer.setVideoURI(Uri.parse(mCurrentRotateVideo.play_param),0);
            showLoading(mCurrentRotateChannel.channel_name);
        }

        startTime = System.currentTimeMillis()/1000;

        if (mCurrentRotateVideo.bottom_bar == null || mCurrentRotateVideo.bottom_bar.equals("")){
            hideBottomBar();
        }else{
            showBottomBar(mCurrentRotateVideo.bottom_bar);
        }
    }

    /**
     * Switches to detail mode for one goods. It takes the category's goods for the recommendation
     * row from GoodsDataManager; if that list is empty, or the category is not cached and this
     * view holds no goods yet, it requests page 1 with up to 200 goods, which arrives as a
     * CategoryGoodsListEvent.
     */
    public void iniVideoView(GoodDetailsData detailsData) {
        isCarousel = false;

        categoryID = detailsData.goods.category_id;
        mDetailsData = detailsData;
        urlHead = detailsData.server_addr;
        Trace.Warning(TAG+"  this.categoryID = " + categoryID);
        if (GoodsDataManager.getIstance().containsGoods(categoryID)){
            goods = GoodsDataManager.getIstance().getGoodsDataMap(categoryID).list;
            if (goods == null || goods.size()==0){
                Trace.Warning(TAG+" get new data");
                KKServerService.getInstance().getGoodsListByCategory(categoryID,1,200);
            }
        }else {
            if (goods == null || goods.size()==0){
                Trace.Warning(TAG+" get new data");
                KKServerService.getInstance().getGoodsListByCategory(categoryID,1,200);
            }
        }

        Trace.Warning("##TVMallVideoView  "+ "supplier_id = " + detailsData.goods.supplier_id);
        // Vendor 1 goods resolve their play URL through DLBService asynchronously; the loading
        // overlay shows the goods name until rendering starts.
        if (detailsData.goods.vendor_id == 1){
            Trace.Warning(TAG+" 点播播放多乐播");
            getTVPlayUrl(detailsData.goods.play_param);
            showLoading(detailsData.goods.goods_name);
        }else {
            Trace.Warning(TAG+" 点播播放其他");
            ijkPlayer.setVideoURI(Uri.parse(detailsData.goods.play_param),0);
            showLoading(detailsData.goods.goods_name);
        }
        if (detailsData.goods.bottom_bar == null || detailsData.goods.bottom_bar.equals("")){
            hideBottomBar();
        }else{
            Trace.Info(TAG+" 显示遮罩");
            showBottomBar(detailsData.goods.bottom_bar);
        }
    }

    /**
     * Plays a URL resolved at run time, such as the DLBService result, and records it in
     * currentUrl.
     */
    public void iniVideoView(String url) {
        Trace.Info(TAG+" 初始化播放器");
        currentUrl = url;
        ijkPlayer.setVideoURI(Uri.parse(url),0);
    }


    /**
     * Routes all four player callbacks to this view; it runs after each player creation, so for
     * the shared player the most recently built view receives them.
     */
    public void setMediaListener(){
        ijkPlayer.setOnPreparedListener(this);
        ijkPlayer.setOnCompletionListener(this);
        ijkPlayer.setOnErrorListener(this);
        ijkPlayer.setOnInfoListener(this);
    }

    /**
     * 多乐播 播放地址
     * @param videoParam vodid
     */
    private void getTVPlayUrl(String videoParam) {
        Trace.Warning("##TVMallVideoView  "+ "获取多乐播地址");
        Trace.Warning("##TVMallVideoView  "+ "videoParam = " + videoParam);
        // An empty id goes straight to the ERROR path without calling the service.
        if (videoParam.equals("")) {
            mHandler.sendEmptyMessage(ERROR);
        }else{
            try {
                // The request body is a JSON object whose only field, contentid, carries the video
                // id.
                JSONObject object = new JSONObject();
                object.put("contentid",videoParam);
                DLBService.getInstance().GetOpenContentTVPlayUrl(object.toString(),getFetchListener());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onSuccess plays whatever URL parseJson extracts; onFailed logs the code and message and
     * takes the ERROR path.
     */
    private DLBService.OnDataFetchListener getFetchListener() {
        if (listener == null){
            listener = new DLBService.OnDataFetchListener() {
                @Override
                public void onSuccess(String s) {
                    dlbUrl = parseJson(s);
                    iniVideoView(dlbUrl);
                }

                @Override
                public void onFailed(int i, String s) {
                    Trace.Fatal("##TVMallVideoView  "+"DLB onFailed");
                    Trace.Fatal("##TVMallVideoView  "+"i = "+i+"  s = "+s);
                    mHandler.sendEmptyMessage(ERROR);
                }
            };
        }
        return listener;
    }

    /**
     * Reads tags[0] when there is exactly one tag and tags[1] otherwise, parses that tag's
     * "series" string as a JSON array and returns the first entry's play_url. A JSONException is
     * printed and "" is returned.
     */
    private String parseJson(String json){
        String url = "";
        try {
            JSONObject data = new JSONObject(json);
            JSONArray tags = data.getJSONArray("tags");
            Trace.Info("########"+tags.length());
            JSONObject dataBean;
            if (tags.length()==1){
                dataBean = (JSONObject) tags.get(0);
            }else{
                dataBean = (JSONObject) tags.get(1);
            }
            JSONArray dataBeen = new JSONArray(dataBean.getString("series"));
            JSONObject urlp = (JSONObject) dataBeen.get(0);
            url = urlp.getString("play_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * While not enlarged every key goes to the default handling. When enlarged, BACK notifies the
     * key listener and closes the toast, and MENU opens the channel list or the recommendations.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (!isEnlarged){
            result = super.onKeyDown(keyCode, event);
        }else{
            switch (keyCode){

                case KeyEvent.KEYCODE_BACK:
                    Trace.Info(TAG+"响应返回键");
                    if (keyListener != null){
                        keyListener.onkeyBack();
                    }
                    CommonUi.getInstance().dismissToast();
                    result = true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    Trace.Info(TAG+"菜单键");
                    if (isCarousel){
                        showChannel();
                    }else{
                        showRecommed();
                    }
                    sendPlayerOp("按菜单键");
                    result = true;
                    break;
                // Key codes 20, 21 and 22 are KEYCODE_DPAD_DOWN, LEFT and RIGHT; in detail mode
                // they bring up the progress bar only while the video is playing.
                case 20:
                case 21:
                case 22:
                    if (!isCarousel){
                        if (ijkPlayer.isPlaying()){
                            showProgress();
                        }
                    }
                    sendPlayerOp("按下键");
                    result = true;
                    break;
                // In detail mode ENTER toggles pause: resuming hides the progress bar, pausing
                // shows it together with the QR code.
                case KeyEvent.KEYCODE_ENTER:
                    Trace.Info(TAG+"确定键");
                    if (!isCarousel){
                        if (ijkPlayer != null){
                            if (isPause){
                                ijkPlayer.start();
                                isPause = false;
                                hideProgress();
                                sendPlayerOp("开始");
                            } else{
                                ijkPlayer.pause();
                                isPause = true;
                                showProgress();
                                sendPlayerOp("暂停");
                            }
                        }
                    }
                    result = true;
                    break;
                default:
                    super.onKeyDown(keyCode, event);
                    result = super.onKeyDown(keyCode, event);
                    break;
            }

        }
        return result;
    }


    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Trace.Info(TAG+"onPrepared");
        // isPrepare lets setCurrentTime use the duration while the user drags the seek bar.
        isPrepare = true;
        // Starts playback when the player's target state is playing. In detail mode playback
        // always starts on prepare, and the bar icon shows pause.
        if (ijkPlayer.getmTargetState() == IJKPlayer.STATE_PLAYING) {
            Trace.Info(TAG+" onPrepared");
            iMediaPlayer.start();
        }
        if (!isCarousel){
            iMediaPlayer.start();
            if (playIcon != null){
                playIcon.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            }
        }
    }

    /**
     * Carousel mode moves on to the channel's next video. Detail mode reloads the same URI from
     * position 0, so the goods video loops, and closes the progress bar.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Trace.Info(TAG+"onCompletion");
        Trace.Info(TAG+this);
        isPrepare = false;
        if (isCarousel){
            if (mCurrentRotateChannel == null){
                iniVideoView(true,channelID);
            }else{
                iniVideoView(mCurrentRotateChannel);
            }
        }else {
            showLoading(mDetailsData.goods.goods_name);
            ijkPlayer.setVideoURI(ijkPlayer.getmUri(),0);
            if (isProressShow){
                hideProgress();
            }
        }
    }

    /**
     * Removing a pending ERROR first collapses a burst of player errors into one; returning true
     * tells the player the error is handled.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Trace.Info(TAG + " onError what = " + what+" extra = "+extra);
        mHandler.removeMessages(ERROR);
        mHandler.sendEmptyMessage(ERROR);
        return true;
    }


    /**
     * Buffering uses the transparent overlay so the last frame stays visible; the first rendered
     * frame clears it and refreshes the progress bar if it is up. Returning false leaves the event
     * to other handlers.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                showTransparentLoading(context.getResources().getString(R.string.data_loading));
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                hideLoading();
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                hideLoading();
                if (isProressShow){
                    setProgress();
                }
                break;
        }
        return false;
    }

    /**
     * Any visibility change brings up the transparent loading overlay if it is not already shown;
     * in detail mode it is hidden again at once when the window becomes visible, so only carousel
     * mode keeps it until rendering starts.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Trace.Info(TAG+"visibility = "+visibility);
        if (!isLoadingShow){
            Trace.Warning(TAG + " 显示loading");
            showTransparentLoading(context.getResources().getString(R.string.data_loading));
        }
        if (visibility == VISIBLE && !isCarousel){
            hideLoading();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!showDialog){
            mHasWindowFocus = hasWindowFocus;
        }
    }

    /**
     * Reports the carousel viewing time, unregisters from EventBus and drops every pending handler
     * message, so no delayed message reaches a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Trace.Info(TAG+" "+this+" onDetachedFromWindow");

        if (isCarousel){
            sendCarouselEnter();
        }
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * POSTING delivers on the poster's thread, which is why playback starts and errors are sent
     * through mHandler rather than handled here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(BaseEvent event) {
        if (event instanceof GoodsDetailsEvent) {
            Trace.Debug(TAG + " GoodsDetailsEvent TvMallView");
        } else if (event instanceof RotateInfoEvent) {
            Trace.Debug(TAG+" RotateInfoEvent TvMallView");
            // A successful list is cached in GoodsDataManager and the playing channel's index is
            // looked up; only the video activity starts playback from it, other hosts just keep it
            // for the channel overlay.
            if (event.isSuccess) {
                rotateChannels = ((RotateInfoEvent) event).data;
                GoodsDataManager.getIstance().setRatateInfoData(rotateChannels);
                for (int i = 0; i < rotateChannels.size(); i++) {
                    if (rotateChannels.get(i).channel_id == channelID){
                        rotateChannelPosition = i;
                        break;
                    }
                }
                if (isVideoActivity){
                    mHandler.sendEmptyMessage(OK_ROTATE_DATA);
                }
            } else {
                Trace.Warning(TAG + " RotateInfoEvent TvMallView failed");
                if (isVideoActivity){
                    mHandler.sendEmptyMessage(ERROR);
                }
            }
        }else if (event instanceof CategoryGoodsListEvent){
            Trace.Debug(TAG+" CategoryGoodsListEvent TvMallView");
            // Replaces the goods and image URL prefix used by the recommendation row; a row that
            // is already inflated keeps the list its adapter was given.
            if (event.isSuccess){
                goodList = ((CategoryGoodsListEvent) event).data;
                goods = goodList.list;
                urlHead = goodList.server_addr;
            }else{
                Trace.Warning(TAG+" CategoryGoodsListEvent TvMallView failed");
            }
        }
    }

    /**
     * The first show needs goods data and only shows a loading toast without it. It then inflates
     * the row and wires the adapter, spacing, scroll and key callbacks; later shows reuse that
     * adapter and only focus the current goods and restart the timeout.
     */
    private void showRecommed() {
        if (isRecommedInfate){
            recommendGoods.setVisibility(VISIBLE);
        }else {
            if (goods == null || goods.size() == 0){
                Trace.Warning(TAG+" 推荐数据为空");
                CommonUi.getInstance().showToast(context, context.getResources().getString(R.string.data_loading),Toast.LENGTH_SHORT);
                return;
            }
            recommendGoods.inflate();
            goodsRv = (CustomRecyclerView) findViewById(R.id.recommend_goods_rv);
            layoutManagerG = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            goodsRv.setLayoutManager(layoutManagerG);
            goodsRv.setChangeType(1);
            adapter = new RecommendAdapter(context);
            adapter.setListener(new RecommendAdapter.ItemListener() {
                @Override
                public void itemClick(int goodsId) {
                    // Picking the goods already playing does nothing. NOT_CHANGE_FAST works as a
                    // one-second debounce: a click while it is pending only pushes the window out,
                    // and the first click pauses the video and requests the new goods' details.
                    if (goodsId == mDetailsData.goods.goods_id){
                        Trace.Info(TAG + " same video");
                    }else{
                        if (mHandler.hasMessages(NOT_CHANGE_FAST)){
                            Trace.Info(TAG + " can not change fast");
                            mHandler.removeMessages(NOT_CHANGE_FAST);
                            mHandler.sendEmptyMessageDelayed(NOT_CHANGE_FAST,1000);
                        }else{
                            mHandler.sendEmptyMessageDelayed(NOT_CHANGE_FAST,1000);
                            if (ijkPlayer != null){
                                ijkPlayer.pause();
                            }
                            isPause = false;
                            KKServerService.getInstance().getGoodsDetails(goodsId);
                        }
                    }
                }

                @Override
                public void keyBack() {
                    hideRecommend();
                    if (isPause){
                        showProgress();
                    }
                }

                @Override
                public void keyDown() {
                    // The 100 ms delay lets the key event finish in the list before focus moves to
                    // the seek bar.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideRecommend();
                            showProgress();
                        }
                    },100);
                }

                @Override
                public void itemFocus() {
                    sendMessageDelay(VIEW_TIME_OUT,SHOW_TIME);
                }

                @Override
                public void keyMenu() {
                    hideRecommend();
                }
            });
            // Puts 10 px on each side of every item and no vertical gap.
            goodsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                    outRect.left = 10;
                    outRect.right = 10;
                }
            });
            // Glide loading pauses while a fling settles and resumes when the list is idle, which
            // keeps scrolling smooth.
            goodsRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Glide.with(context.getApplicationContext()).pauseRequests();
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(context.getApplicationContext()).resumeRequests();
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            adapter.setGoods(goods,urlHead);
            goodsRv.setAdapter(adapter);
            isRecommedInfate = true;
        }
        recommendPosition = getGoodsPosition();
        requestFocusRv(goodsRv,recommendPosition);
        isRecommedShow = true;
        sendMessageDelay(VIEW_TIME_OUT, SHOW_TIME);
    }

    private int recommendPosition = -1;
    /**
     * Returns the index of the goods now playing, or -1 when there is none or no details are set;
     * requestFocusRv treats -1 as 0.
     */
    private int getGoodsPosition() {
        int position = -1;
        if (goods != null && mDetailsData!=null && mDetailsData.goods!=null){
            for (Goods good : goods) {
                if (good.goods_id == mDetailsData.goods.goods_id){
                    position = goods.indexOf(good);
                }
            }
        }
        Trace.Info(TAG+"Goods position = "+position);
        return position;
    }

    /**
     * Focus goes back to this view so onKeyDown receives the next keys.
     */
    private void hideRecommend() {
        isRecommedShow  = false;
        mHandler.removeMessages(VIEW_TIME_OUT);
        recommendGoods.setVisibility(GONE);
        requestFocus();
    }

    /**
     * Loading and the bottom bar are cleared first so the error overlay shows alone; its text and
     * background are set only on the first inflation.
     */
    private void showError(){
        if (isLoadingShow){
            loadingLayout.setVisibility(GONE);
            isLoadingShow = false;
        }
        if (imageShade.getVisibility() == VISIBLE){
            hideBottomBar();
        }
        if (isErrorInfate){
            playError.setVisibility(VISIBLE);
            isErrorShow = true;
        }else {
            playError.inflate();
            errorlayout = (RelativeLayout) findViewById(R.id.error_root);
            errorInfo = (TextView) findViewById(R.id.failed_msg);
            errorlayout.setBackgroundColor(context.getResources().getColor(R.color.video_loading_bg));
            errorInfo.setText(context.getResources().getString(R.string.video_failed));
            isErrorShow = true;
            isErrorInfate = true;
        }
    }

    private void hideError(){
        isErrorShow = false;
        playError.setVisibility(GONE);
    }


    /**
     * A path that does not start with http is joined to urlHead. In detail mode the bar first
     * takes the 93 dp window height, and when enlarged the 169 dp height then overrides it.
     */
    private void showBottomBar(String url) {
        if (!url.startsWith("http")){
            url = urlHead + url;
        }
        Trace.Warning(TAG+" isCarousel = "+isCarousel+" isEnlarged = "+isEnlarged);
        try {
            Glide.with(context.getApplicationContext()).load(url).fitCenter().into(imageShade);
            imageShade.setVisibility(VISIBLE);
            if (!isCarousel){
                changeS_BottomImage();
            }
            if (isEnlarged){
                changeB_BottomImage();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    private void hideBottomBar(){
        imageShade.setVisibility(GONE);
    }

    /**
     * Scrolls only when the target is outside the visible range, then waits 50 ms for layout
     * before focusing. If the target holder is not laid out yet, it focuses the middle visible
     * item: first 2 and last 6 give item 4.
     */
    private void requestFocusRv(RecyclerView rv, final int position) {
        int firstPosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
        int finalPosition = position == -1 ? 0 : position;
        if (finalPosition < firstPosition || finalPosition > lastPosition) {
            rv.scrollToPosition(finalPosition);
        }
        rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(finalPosition);
                if (null == holder){
                    holder = rv.findViewHolderForAdapterPosition((lastPosition + firstPosition) / 2);
                }
                try {
                    holder.itemView.requestFocus();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    /**
     * The first show needs the cached channel list; without it a request goes out and nothing is
     * shown until MENU is pressed again after the list arrives.
     */
    private void showChannel(){
        if (isChannelInfate){
            channelList.setVisibility(VISIBLE);
        }else {
            rotateChannels = GoodsDataManager.getIstance().getRatateInfoData();
            if (rotateChannels == null || rotateChannels.size() == 0){
                KKServerService.getInstance().getRotatePlayInfo();
                return;
            }
            channelList.inflate();
            channelRv = (CustomRecyclerView) findViewById(R.id.channel_list_rv);
            layoutManagerC = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
            channelRv.setLayoutManager(layoutManagerC);
            channelListAdapter = new ChannelListAdapter(context);
            channelListAdapter.setRotateChannels(rotateChannels);
            channelListAdapter.setListener(new ChannelListAdapter.ItemListener() {
                @Override
                public void itemClick(int position) {
                    String bName = mCurrentRotateChannel.channel_name;
                    String bId = String.valueOf(mCurrentRotateChannel.channel_id);
                    mCurrentRotateChannel = rotateChannels.get(position);
                    if (position != rotateChannelPosition){
                        if (ijkPlayer != null){
                            ijkPlayer.stopPlayback();
                        }
                        if (mHandler.hasMessages(ERROR_PLAYER_NEXT)){
                            mHandler.removeMessages(ERROR_PLAYER_NEXT);
                            Trace.Info(TAG+"remove message ERROR_PLAYER_NEXT");
                        }
                        rotateChannelPosition = position;
                        rotateVideoPosition = 0;
                        iniVideoView(mCurrentRotateChannel);
                        sendBeforCarouseClick(bName,bId,mCurrentRotateChannel.channel_name,String.valueOf(mCurrentRotateChannel.channel_id));
                        startTime = System.currentTimeMillis()/1000;
                    }
                }

                @Override
                public void keyBack() {
                    hideChannel();
                }

                @Override
                public void itemFocus() {
                    sendMessageDelay(VIEW_TIME_OUT, SHOW_TIME);
                }

                @Override
                public void keyMenu() {
                    hideChannel();
                    sendPlayerOp("按菜单键");
                }
            });
            channelRv.setAdapter(channelListAdapter);
            isChannelInfate = true;
        }
        isChannelShow = true;
        Trace.Info(TAG+" rotateChannelPosition = "+rotateChannelPosition);
        requestFocusRv(channelRv,rotateChannelPosition);
        sendMessageDelay(VIEW_TIME_OUT, SHOW_TIME);
    }
    private void hideChannel(){
        isChannelShow = false;
        mHandler.removeMessages(VIEW_TIME_OUT);
        channelList.setVisibility(GONE);
        requestFocus();
    }

    /**
     * The first call inflates the bar with a 0..1000 scale, so progress is per-mille of duration,
     * and wires its key, change and click listeners. Each call refreshes the position and goods
     * name; paused it shows the QR code and the play icon with no auto-hide, playing it shows the
     * pause icon and hides after SHOW_TIME.
     */
    private void showProgress(){
        if (isProgressInfate){
            progressBar.setVisibility(VISIBLE);
            seekBar.requestFocus();
        }else {
            progressBar.inflate();
            seekBar = (SeekBar) findViewById(R.id.play_bar);
            goodsNameText = (TextView) findViewById(R.id.msg_text);
            playIcon = (ImageView) findViewById(R.id.play_icon);
            currentTime = (TextView) findViewById(R.id.play_time);
            totalTime = (TextView) findViewById(R.id.total_time);
            seekBar.setMax(1000);
            seekBar.setFocusable(true);
            seekBar.requestFocus();
            seekBar.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // BACK while paused resumes playback, closes the bar and also passes BACK
                        // to the key listener.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (!isPause){
                                hideProgress();
                            }else{
                                starPlay();
                                hideProgress();
                                if (keyListener != null){
                                    keyListener.onkeyBack();
                                }
                            }
                            return true;
                        }
                        // D-pad down hides the bar only while playing; a paused bar stays up.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (!isPause){
                                hideProgress();
                            }
                            sendPlayerOp("按下键");
                            return true;
                        }
                        // Holding left or right stops the timeout and the progress refresh so the
                        // refresh does not pull the thumb back; returning false lets the SeekBar
                        // move its own progress.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            Trace.Info(TAG+"快退Down");
                            mHandler.removeMessages(VIEW_TIME_OUT);
                            mHandler.removeMessages(SET_PROGRESS);
                            isSeeking = true;
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            Trace.Info(TAG+"快进Down");
                            mHandler.removeMessages(VIEW_TIME_OUT);
                            mHandler.removeMessages(SET_PROGRESS);
                            isSeeking = true;
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_MENU) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    showRecommed();
                                }
                            }, 100);
                            sendPlayerOp("按菜单键");
                            return true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        // On release the seek is queued for one second later, replacing any
                        // earlier one, so a series of quick presses ends in a single seek to the
                        // last position; the timeout and refresh restart.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            Trace.Info(TAG+"快退Up = "+seekToPosition);
                            mHandler.removeMessages(SEEK_DELAY);
                            Message message = new Message();
                            message.what = SEEK_DELAY;
                            message.arg1 = seekToPosition;
                            mHandler.sendMessageDelayed(message, 1000);

                            isSeeking = false;
                            sendMessageDelay(VIEW_TIME_OUT, SHOW_TIME);
                            sendMessageDelay(SET_PROGRESS, 1000);
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            Trace.Info(TAG+"快进Up = "+seekToPosition);
                            mHandler.removeMessages(SEEK_DELAY);
                            Message message = new Message();
                            message.what = SEEK_DELAY;
                            message.arg1 = seekToPosition;
                            mHandler.sendMessageDelayed(message, 1000);

                            isSeeking = false;
                            sendMessageDelay(VIEW_TIME_OUT, SHOW_TIME);
                            sendMessageDelay(SET_PROGRESS, 1000);
                            return true;
                        }
                    }
                    return false;
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for programmatic updates from setProgress as well as key moves, so
                    // seekToPosition tracks the latest value from either source.
                    setCurrentTime(progress);
                    seekToPosition = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Clicking the seek bar toggles pause; on pause the timeout is dropped so the bar
            // stays up.
            seekBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Trace.Info(TAG+"seekBar onClick");
                    if (ijkPlayer != null){
                        if (isPause){
                            starPlay();
                            hideProgress();
                            sendPlayerOp("开始");
                        }else {
                            pausePlay();
                            showProgress();
                            mHandler.removeMessages(VIEW_TIME_OUT);
                            sendPlayerOp("暂停");
                        }
                    }
                }
            });

            isProgressInfate = true;
        }
        isProressShow = true;
        setProgress();
        // Reads mDetailsData, so the bar can only be shown after detail data has been set.
        goodsNameText.setText(mDetailsData.goods.goods_name);
        if (!isPause){
            sendMessageDelay(VIEW_TIME_OUT, SHOW_TIME);
            playIcon.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        }else {
            showQr();
            playIcon.setImageDrawable(getResources().getDrawable(R.drawable.play));
        }

        sendMessageDelay(SET_PROGRESS, 1000);
    }

    private void hideProgress(){
        isProressShow = false;
        mHandler.removeMessages(VIEW_TIME_OUT);
        progressBar.setVisibility(GONE);
        hideQr();
        requestFocus();
    }

    /**
     * qr_code_type 0 shows nothing, 1 loads qr_code as an image URL, 2 generates a QR code from
     * its text. The content is set only on the first inflation; later calls only change
     * visibility.
     */
    private void showQr() {
        Trace.Warning(TAG+" mDetailsData.goods.qr_code_type = "+mDetailsData.goods.qr_code_type);
        Trace.Warning(TAG+" mDetailsData.goods.qr_code = "+mDetailsData.goods.qr_code.equals(""));
        if (isQrInfate){
            if (mDetailsData.goods.qr_code_type == 0){
                qrLayout.setVisibility(GONE);
                isQrShow = false;
                return;
            }else {
                qrLayout.setVisibility(VISIBLE);
            }
        }else {
            if (mDetailsData.goods.qr_code_type == 0 || mDetailsData.goods.qr_code.equals("")){
                return;
            }
            qrLayout.inflate();
            qrImage = (ImageView) findViewById(R.id.qr_image);
            if (mDetailsData != null){
                if (mDetailsData.goods.qr_code_type == 1){
                    showImage(mDetailsData.goods.qr_code);
                }
                if (mDetailsData.goods.qr_code_type == 2){
                    createShowImage(mDetailsData.goods.qr_code);
                }
            }
            isQrInfate = true;
        }
        isQrShow = true;
    }

    private void hideQr() {
        if (isQrShow){
            qrLayout.setVisibility(GONE);
            isQrShow = false;
        }
    }


    /**
     * A relative path is prefixed with urlHead; the default background stands in while loading and
     * after a failure.
     */
    private void showImage(String url) {
        String imageUrl = url;
        if (imageUrl != null && !url.startsWith("http")){
                imageUrl = urlHead + url;
        }
        Glide.with(context).load(imageUrl)
                .placeholder(R.mipmap.default_recommend_bg)
                .error(R.mipmap.default_recommend_bg)
                .into(qrImage);
    }

    /**
     * Generates a 500 px QR bitmap on the io scheduler and sets it on the main thread; a null
     * bitmap shows the failure drawable, and errors are dropped.
     */
    private void createShowImage(final String url) {
        Observable.just(1)
                .map(new Func1<Integer, Bitmap>() {
                    @Override
                    public Bitmap call(Integer integer) {
                        return QRCodeHelper.createQRCode(url, 500);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (bitmap != null){
                            qrImage.setImageBitmap(bitmap);
                        }else{
                            qrImage.setImageDrawable(context.getResources().getDrawable(R.drawable.data_failed));
                        }
                    }
                });
    }

    /**
     * Opaque loading view used while a new video loads; it also clears the error view.
     * showTransparentLoading uses a transparent background so the video stays visible.
     */
    private void showLoading(String text) {
        if (!isLoadingShow){
            if (isErrorShow){
                hideError();
            }
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.setBackgroundColor(context.getResources().getColor(R.color.video_loading_bg));
            videoName.setText(text);
            isLoadingShow = true;
        }else{
            loadingLayout.setBackgroundColor(context.getResources().getColor(R.color.video_loading_bg));
            videoName.setText(text);
        }
    }


    /**
     * Unlike showLoading it leaves any error overlay as it is, and the clear background lets the
     * video show through while it buffers.
     */
    private void showTransparentLoading(String text) {
       if (!isLoadingShow){
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            videoName.setText(text);
            isLoadingShow = true;
        }else{
            loadingLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            videoName.setText(text);
        }
    }

    /**
     * Hides the overlay regardless of which variant showed it and resets the shared flag.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(GONE);
        isLoadingShow = false;
    }

    /**
     * A full turn from 0 to 359 degrees around the view's center every 1.5 s, repeated without
     * end.
     */
    private RotateAnimation rotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0.0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        animation.setDuration(1500);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数
        animation.setInterpolator(lin);
        return animation;
    }


    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * Formats milliseconds as H:MM:SS from one hour up, otherwise MM:SS: 3725000 gives 1:02:05 and
     * 65000 gives 01:05. The shared builder is cleared first because the Formatter appends to it.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Maps the position to the 0..1000 scale: 30000 ms of 120000 ms gives 250. Buffer percent
     * times 10 fits the same scale. It returns the position in ms so SET_PROGRESS can align its
     * next tick.
     */
    private int setProgress() {
        int position = 0;
        if (ijkPlayer == null ) {
            return position;
        }
        position = ijkPlayer.getCurrentPosition();
        int duration = ijkPlayer.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                seekBar.setProgress( (int) pos);
            }
            int percent = ijkPlayer.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTime != null){
            totalTime.setText(stringForTime(duration));
        }
        if (currentTime != null){
            currentTime.setText(stringForTime(position));
        }
        Trace.Info(TAG+" currentTime = "+stringForTime(position));


        return position;
    }

    /**
     * Converts progress to a time label while the user drags, dividing first: a duration of 125000
     * ms at progress 400 gives 125 * 400 = 50000 ms, shown as 00:50.
     */
    private void setCurrentTime(int progress){
        long pos;
        if (ijkPlayer == null) {
            return;
        }
        if (isPrepare){
            int duration = ijkPlayer.getDuration();
            pos = duration / 1000 * (long)progress;
            if (currentTime != null){
                currentTime.setText(stringForTime((int)pos));
            }
        }
    }

    /**
     * Target is duration/1000 times progress; with 60000 ms at progress 1000 that gives 60000,
     * then 58000. Comparing against the current position chooses whether a fast-forward or a
     * rewind is reported.
     */
    private void seekTo(int progress){
        if (ijkPlayer == null) {
            return;
        }
        int duration = ijkPlayer.getDuration();
        int currentPosition = ijkPlayer.getCurrentPosition();
        long pos = duration / 1000 * (long)progress;
        // seeking to the very end stops two seconds short of it
        if (progress == 1000){
            pos -= 2000;
        }
        Trace.Info(TAG+"seekTime = "+stringForTime((int)pos));
        if (ijkPlayer.canSeekBackward() || ijkPlayer.canSeekForward()){
            ijkPlayer.seekTo((int)pos);
        }
        if (pos > currentPosition){
            sendPlayerOp("快进");
        }else{
            sendPlayerOp("快退");
        }
    }



    /**
     * Animates the left margin between the two values, with the top margin following at 1.67 times
     * it, while the wrapper animates width and height to their targets, all over the same
     * duration.
     */
    private  void scanlAnimation(int marginFormX, int marginFromY, int marginTo, int heightY, int widthX, int time) {
        GoodsDetailActivity.ViewWrapper wrapper = new GoodsDetailActivity.ViewWrapper(this);
        ValueAnimator animator = ValueAnimator.ofInt(marginFormX, marginTo);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                layoutParams.topMargin = (int) (((Integer) animation.getAnimatedValue()) * 1.67);
                layoutParams.leftMargin = ((Integer) animation.getAnimatedValue());
                setLayoutParams(layoutParams);
            }
        });
        animator.setTarget(this);
        ObjectAnimator width = ObjectAnimator.ofInt(wrapper, "width", widthX);
        ObjectAnimator height = ObjectAnimator.ofInt(wrapper, "height", heightY);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animator).with(width).with(height);
        animSet.setDuration(time);
        animSet.start();
    }

    private long startTime;

    /**
     * Removing the pending message first makes a repeated call restart the countdown instead of
     * queueing a second message.
     */
    private void sendMessageDelay(int token, int timeout) {
        mHandler.removeMessages(token);
        mHandler.sendEmptyMessageDelayed(token, timeout);
    }

    /**
     * Reports a player key action with the goods and category fields; without detail data nothing
     * is sent.
     */
    private void sendPlayerOp(String operation) {
        Map<String,String> map = new HashMap<>();
        if (mDetailsData == null || mDetailsData.goods == null){
            return;
        }
        map.put("goods_name",mDetailsData.goods.goods_name);
        map.put("goods_id",String.valueOf(mDetailsData.goods.goods_id));
        map.put("goods_price",String.valueOf(mDetailsData.goods.price));
        map.put("category_id",String.valueOf(mDetailsData.goods.category_id));
        String name = GoodsDataManager.getIstance().getCategoryName(mDetailsData.goods.category_id);
        map.put("category_name",name);
        map.put("user_operation",operation);
        KKBigDataHelper.send(context,"yigou_player_operation",map);
    }

    /**
     * play_time is whole seconds since startTime was last set; without a current channel nothing
     * is sent.
     */
    private void sendCarouselEnter() {
        Map<String,String> map = new HashMap<>();
        if (mCurrentRotateChannel == null){
            return;
        }
        map.put("channel_name",mCurrentRotateChannel.channel_name);
        map.put("channel_id",String.valueOf(mCurrentRotateChannel.channel_id));
        map.put("play_time",String.valueOf(System.currentTimeMillis()/1000-startTime));
        KKBigDataHelper.send(context,"yigou_carousel_enter",map);
    }

    /**
     * Reports a channel switch with both channels and the seconds spent on the previous one.
     */
    private void sendBeforCarouseClick(String beforeName,String beforeId,String afterName,String afterId) {
        Map<String,String> map = new HashMap<>();
        map.put("before_channel_name",beforeName);
        map.put("before_channel_id",beforeId);
        map.put("after_channel_name",afterName);
        map.put("after_channel_id",afterId);
        map.put("before_play_time",String.valueOf(System.currentTimeMillis()/1000-startTime));
        KKBigDataHelper.send(context,"yigou_carousel_channel_click",map);
    }

    /**
     * Implemented by the host to handle BACK while the view is enlarged or paused in its progress
     * bar.
     */
    public interface OnKeyListener{
        void onkeyBack();
    }
}
