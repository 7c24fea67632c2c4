/*
 * Full-screen TV player Activity that runs in one of three modes picked from the launch intent: a
 * per-category rotation that plays through a rotate list, a single recommended video, or a product
 * video list. Data comes from the in-memory DataHolderHelper cache when present. Otherwise it is
 * requested from KKServerService, and the results arrive as EventBus events on the main thread.
 * Every step funnels through MyHandler messages: doJson resolves a link into adUrl, CANPLAY hands
 * it to a worker-thread PlayRunable, and the MediaPlayer listeners report back as ONPREPARED,
 * ONCOMPLETION, PLAYERROR or ERROR_PLAYER. The player only exists after surfaceCreated, so CANPLAY
 * re-queues itself until it does. The playing index and resume position are stored per category
 * name in preferences when leaving or switching categories.
 */
package com.selnolix.tvmall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.opensdk.DLBService;
import com.selnolix.android.kkui.KKToast;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.model.event.CloseAppEvent;
import com.selnolix.tvmall.model.event.GetAllSortInfoDoneEvent;
import com.selnolix.tvmall.model.event.GetGoodsVideoListDoneEvent;
import com.selnolix.tvmall.model.event.GetRotateInfoDoneEvent;
import com.selnolix.tvmall.model.event.IEvent;
import com.selnolix.tvmall.model.helper.BroadcastHelper;
import com.selnolix.tvmall.model.helper.DataHolderHelper;
import com.selnolix.tvmall.model.helper.PreferencesHelper;
import com.selnolix.tvmall.model.helper.UmengHelper;
import com.selnolix.tvmall.model.metadata.Category;
import com.selnolix.tvmall.model.metadata.Item;
import com.selnolix.tvmall.model.metadata.RotateInfo;
import com.selnolix.tvmall.model.metadata.RotateModule;
import com.selnolix.tvmall.view.adapter.ChangeAdapter;
import com.selnolix.tvmall.view.adapter.OnItemClickListener;
import com.selnolix.tvmall.view.adapter.OnItemFocusChangeListener;
import com.selnolix.tvmall.view.adapter.TurnsAdapter;
import com.selnolix.tvmall.presentation.ui.search.view.AppRecyclerView;
import com.selnolix.tvmall.view.ui.DividerGridItemDecoration;
import com.selnolix.tvmall.presentation.component.ScaleRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity to play video
 */
public class VideoPlayActivity extends Activity implements OnItemClickListener, OnItemFocusChangeListener, View
        .OnClickListener {
    /**
     * Public, but it shares the msg.what space with the private codes below; 6 falls in the gap
     * between OK_DATA_CATEGORIES (5) and OK_DATA_ROTATEINFOS (7), so every code handled by
     * MyHandler stays distinct.
     */
    public static final int PLAYERROR = 6;
    // for switch video
    private final int CANPLAY = 0x1;
    /**
     * Message codes switched on in MyHandler.handleMessage; any new code must not reuse one of
     * these values or PLAYERROR.
     */
    private final int ONCOMPLETION = 0x2;
    private final int ONPREPARED = 0x3;
    private final int GETFOCUS = 0x4;
    private final int OK_DATA_CATEGORIES = 0x5;
    private final int OK_DATA_ROTATEINFOS = 0x7;
    private final int HIDE_VIEW = 0x8;
    private final int HIDE_VIEW_RV = 0x9;
    private final int SHOW_VIEW = 0xa;
    private final int HIDE_LOADING = 0xb;
    private final int TIME_OUT = 0xc;
    private final int DO_VIDEO = 0xd;
    private final int OK_POSITION = 0xe;
    private final int UNKNOW_ERROR = 0xf;
    private final int ERROR_PLAYER = 0x10;
    // single recyclerView
    private ChangeAdapter changeAdapter;
    /**
     * One horizontal manager serves whichever list the mode uses; OK_DATA_CATEGORIES attaches it
     * to rvTurns in rotate mode and to rvChange otherwise, and changeRv scrolls through it.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Product list, used when isTurns is false; its rows are items indexed by mPosition.
     */
    private AppRecyclerView rvChange;
    // double rotatinfos
    private TurnsAdapter turnsAdapter;
    /**
     * Category list, used in rotate mode; its rows are categories indexed by mPosition.
     */
    private AppRecyclerView rvTurns;
    // button
    private Button buttonBack;
    /**
     * Takes focus at startup instead of either list.
     */
    private Button buttonForRv;
    // surfaceView and mediaPlayer
    private SurfaceView surfaceView;
    private MediaPlayer player;
    /**
     * Playable link produced by doJson, either directly or from parseJson; CANPLAY plays it and
     * onError compares it with url to decide whether to retry.
     */
    private String adUrl = null;
    /**
     * Sort id the data is fetched for; 1 until the intent supplies sort_id.
     */
    private int mContentId = 1;
    // data from intent
    private List<Category> categories = new ArrayList<>();  //分类
    private List<RotateInfo> rotateInfos = new ArrayList<>();  //轮播
    private List<Item> items = new ArrayList<>(); //商品
    /**
     * Rotate mode; stays true unless play_type is type_recommend or type_video.
     */
    private boolean isTurns = true;
    private boolean isRecommended = false;
    /**
     * Index of the video now playing: into rotateInfos in rotate mode, into items otherwise. It
     * wraps to 0 after the last entry and is saved under the category name.
     */
    private int currentPosition = 0;
    /**
     * Milliseconds to seek to once prepared; onPrepared only honours values above 5000 and then
     * clears it.
     */
    private long playPosition = 0;
    /**
     * Row to highlight in the visible list: a category index in rotate mode, an item index
     * otherwise.
     */
    private int mPosition = 0;
    /**
     * Count of successful prepares, kept in preferences; the switch hint is scheduled only while
     * it is below 5.
     */
    private int count = 0; // 切台次数
    /**
     * Set by onError for the four handled codes so ONCOMPLETION does not auto-advance; itemClick
     * clears it.
     */
    private boolean playError = false;
    /**
     * Marks that this activity asked for rotate info; GetRotateInfoDoneEvent is ignored unless it
     * is set, and handling clears it, so each request is consumed once.
     */
    private boolean fromMyActivity = false;
    /**
     * False when the intent's source extra is anything but "tvmall"; such launches register the
     * broadcast helper and end the process in onDestroy.
     */
    private boolean isFromApp = true;
    private String playVideoName = null;
    private String categoriesName = null;
    // data from external source
    private String videoNameRec = null;
    /**
     * Link and partner id handed in by the intent for recommended or external plays; partner id 1
     * sends the link through the SDK lookup in doJson.
     */
    private String videoUrl = null;
    private int videoPartnerId = -1;
    /**
     * Last position sampled by onInfo while playing; saved as the resume point and reused by
     * ERROR_PLAYER.
     */
    private long videoPlayerPosition = 0;
    // runnable
    Thread mThread;
    private PlayRunable playRunable;
    // handler
    private MyHandler myHandler;
    /**
     * Re-opens switching after the 5 s lock set in itemClick; ONPREPARED removes it because
     * switching is re-enabled there already.
     */
    private Runnable mToggleSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            canChangeVideo = true;
        }
    };
    // mediaplayer
    private MySurfaceHolderCallback surfaceHolder;
    // changeView
    private RelativeLayout hintLayout;
    private TextView textViewhint;
    // loading
    private RelativeLayout layoutLoading;
    private RelativeLayout layoutVideoLoading;
    // error
    private RelativeLayout layoutError;

    // relayout
    private ScaleRelativeLayout layout;
    // intent
    private Intent intent;
    // video_name
    private TextView videoName;
    // toast
    private String toast;
    /**
     * True while an SDK link lookup is pending; onFailed only acts while it is set, and onSuccess
     * clears it.
     */
    private boolean isfailed = false;
    /**
     * Set when the 60 s TIME_OUT fires, so a lookup that succeeds later no longer schedules
     * CANPLAY.
     */
    private boolean timeOut = false;
    /**
     * Checked with playError in ONCOMPLETION; auto-advance runs only while both are false.
     */
    private boolean changeFast = false;
    /**
     * Gate for itemClick. It is cleared for 5 s after a switch or an auto-advance, and it is set
     * again on prepare, on error, or by the delayed runnables.
     */
    private boolean canChangeVideo = true;
    private boolean errorPlayer = false;
    /**
     * Link that was last retried via ERROR_PLAYER. Starting empty means the first player error on
     * any product link differs from adUrl and earns one retry.
     */
    private String url = "";
    private boolean isPrepared = false;
    /**
     * Retry counters: category and goods list requests allow 5 retries each, rotate info requests
     * allow 5, and SDK lookups failing with code 28 allow 3.
     */
    private int getHttpCount = 0;
    private int getRotateHttpCount = 0;
    private int getdoJsonCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Created before anything else because the event subscriber, doJson and getDataOrUrl all
        // post to it.
        myHandler = new MyHandler();
        // Registered before any server request is sent, since a plain EventBus post only reaches
        // subscribers already registered.
        EventBus.getDefault().register(this);

        // initData fixes the mode and ids and initView binds videoName; getDataOrUrl needs both,
        // so the order matters.
        initData();
        initView();
        getDataOrUrl();
        // The matching unregister is in onDestroy under the same condition.
        if (!isFromApp) {
            BroadcastHelper.getInstance().registBroadcast();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start, paired with onPause.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a queued CANPLAY so nothing tries to play once the player is being released.
        myHandler.removeMessages(CANPLAY);
        if (player != null) {
            // Release runs on a worker thread, so the main thread does not wait on it; the field
            // is cleared from that thread afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    player.release();
                    player = null;
                }
            }).start();
        }
        // Stops the thread that may still be preparing the previous link.
        if (mThread != null) {
            try {
                mThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        // Rotate mode stores the index under the category name and the last sampled position under
        // name + PLAYPOSITION, which getDataOrUrl and itemClick read back for that category.
        if (isTurns) {
            Trace.Info("####PreferencesHelper = " + categoriesName);
            Trace.Info("####PreferencesHelper = " + currentPosition);
            Trace.Info("####PreferencesHelper = " + videoPlayerPosition);
            PreferencesHelper.save(categoriesName, currentPosition);
            PreferencesHelper.save(categoriesName + Constant.PLAYPOSITION, videoPlayerPosition);
        }
        // The activity finishes itself on every stop, so leaving the screen ends playback instead
        // of pausing it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Trace.Info("#chaos: onDestroy");
        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
        if (!isFromApp) {
            BroadcastHelper.getInstance().unRegistBroadcast();
            // 强制停止当前进程
            DataHolderHelper.getInstance().clearAllData();
            // An external launch also drops the cached data and ends its own process here.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 获取服务器数据或者直接播放视频
     */
    private void getDataOrUrl() {
        // Rotate mode needs categories plus the rotate list for mContentId, each taken from the
        // cache or requested. The other modes need the item list for mContentId and then start a
        // link right away.
        if (isTurns) {
            Trace.Info("#chao: send to getAllSortInfo");
            // With no cached categories only the category request is sent; the reply comes back as
            // GetAllSortInfoDoneEvent.
            if (DataHolderHelper.getInstance().getCategories() == null) {
                Trace.Info("#chao: send to getAllSortInfo " + null);
                KKServerService.getInstance().getAllSortInfo();
            } else {
                Trace.Info("#chao: send to getAllSortInfo ! = null");
                categories = DataHolderHelper.getInstance().getCategories();
                Trace.Info("#chaos: categories.size = " + categories.size());
                // A cached but empty category list is refetched just like a missing one.
                if (categories.size() == 0) {
                    KKServerService.getInstance().getAllSortInfo();
                } else {
                    myHandler.sendEmptyMessage(OK_DATA_CATEGORIES);
                }
                if (DataHolderHelper.getInstance().getRotateModuleBySortId(mContentId) == null) {
                    Trace.Info("#chaos: getRotateModuleBySortId = " + null);
                    // Set before the request so the matching GetRotateInfoDoneEvent is accepted.
                    fromMyActivity = true;
                    KKServerService.getInstance().getRotateInfo(mContentId, null);
                } else {
                    Trace.Info("#chaos: getRotateModuleBySortId != " + null);
                    rotateInfos = DataHolderHelper.getInstance().getRotateModuleBySortId(mContentId).getRotateInfos();
                    categories = DataHolderHelper.getInstance().getCategories();
                    // mPosition here is sort_id - 1, so sort_id 3 reads categories.get(2).
                    categoriesName = categories.get(mPosition).getSortName();
                    currentPosition = PreferencesHelper.getInt(categoriesName);
                    playPosition = PreferencesHelper.getLong(categoriesName + Constant.PLAYPOSITION);
                    // -1 read from preferences is mapped to 0, so the first video plays.
                    if (currentPosition == -1) {
                        currentPosition = 0;
                    }
                    Trace.Info("###PreferencesHelper = " + playPosition);
                    Trace.Info("###PreferencesHelper = " + currentPosition);
                    Map<String, String> map = new HashMap<>();
                    map.put("sort_name", DataHolderHelper.getInstance().getRotateModuleBySortId(mContentId)
                            .getRotateName());
                    UmengHelper.sendUmengData("Event_Rotate_Full", map);
                    // Playback of the rotate list starts in the handler, at currentPosition.
                    myHandler.sendEmptyMessage(OK_DATA_ROTATEINFOS);
                }
            }
        } else {
            // With no cached items the list is requested, but an external launch does not wait for
            // it and plays the link it was given.
            if (DataHolderHelper.getInstance().getItemsBySortId(mContentId) == null) {
                Trace.Info("#chaos: getItemsBySortId = " + null);
                KKServerService.getInstance().getGoodsVideoList(mContentId, null);
                if (!isFromApp) {
                    Trace.Info("###########setText");
                    videoName.setText(getResources().getString(R.string.will_play) + videoNameRec);
                    doJson(videoPartnerId, videoUrl);
                }
            } else {
                // Cached items: a recommended play uses the passed link, an in-app list play uses
                // the item at currentPosition, and an external launch uses its passed link.
                items = DataHolderHelper.getInstance().getItemsBySortId(mContentId);
                Trace.Debug("########not null");
                Trace.Debug("########not null" + isFromApp);
                Trace.Debug("########not null" + isRecommended);
                Trace.Debug("########not null" + videoPartnerId);
                Trace.Debug("########not null" + videoUrl);
                if (isFromApp) {
                    if (isRecommended) {
                        doJson(videoPartnerId, videoUrl);
                        Trace.Info("###########setText");
                        videoName.setText(getResources().getString(R.string.will_play) + videoNameRec);
                    } else {
                        // video_position from the intent selects the item; an empty list starts
                        // nothing.
                        if (items.size() != 0) {
                            doJson(items.get(currentPosition).getPartnerId(), items.get(currentPosition).getVideoUrl());
                            Trace.Info("###########setText");
                            videoName.setText(getResources().getString(R.string.will_play) + items.get(currentPosition)
                                    .getVideoName());
                        }
                    }
                } else {
                    Trace.Info("###########setText");
                    videoName.setText(getResources().getString(R.string.will_play) + videoNameRec);
                    doJson(videoPartnerId, videoUrl);
                }
                // Builds the product list adapter once the items are known.
                myHandler.sendEmptyMessage(OK_DATA_CATEGORIES);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Running count of prepares, compared against 5 in ONPREPARED.
        count = PreferencesHelper.getInt(Constant.COUNT);
        intent = getIntent();
        toast = getResources().getString(R.string.data_loading);
        Trace.Info("####toast = " + toast);
        String play_type = "";
        if (intent.hasExtra("play_type")) {
            play_type = intent.getStringExtra("play_type");
        } else {
            // finish() only marks the activity to close; execution continues, and an empty
            // play_type then falls to the default case.
            finish();
        }
        if (intent.hasExtra("source")) {
            // Only the exact value "tvmall" counts as an in-app launch; with no source extra the
            // default true stays.
            isFromApp = intent.getStringExtra("source").equals("tvmall");
        }
        switch (play_type) {
            // Rotate play: rotate_index picks the video and seek_duration the resume point.
            // mPosition is sort_id - 1 because categories are indexed that way, so sort_id 1
            // highlights row 0.
            case "type_rotate":
                isTurns = true;
                isRecommended = false;
                mContentId = intent.getIntExtra("sort_id", 0);
                Trace.Info("#chaos: mContentId = " + mContentId);
                currentPosition = intent.getIntExtra("rotate_index", 0);
                mPosition = mContentId - 1;
                playPosition = intent.getLongExtra("seek_duration", 0);
                Trace.Info("#chaos: playPosition = " + playPosition);
                break;
            // Recommended play carries its own name, link and partner id, which getDataOrUrl plays
            // instead of a list item.
            case "type_recommend":
                isTurns = false;
                isRecommended = true;
                mContentId = intent.getIntExtra("sort_id", 0);
                Trace.Info("#chaos: mContentId = " + mContentId);
                currentPosition = intent.getIntExtra("video_position", 0);
                Trace.Info("#chao: currentPosition" + currentPosition);
                mPosition = currentPosition;
                Trace.Info("#chaos: playPosition = " + playPosition);
                videoNameRec = intent.getStringExtra("recommend_name");
                videoUrl = intent.getStringExtra("video_url");
                videoPartnerId = intent.getIntExtra("partner_id", 0);
                Trace.Info("#chaos: videoPartnerId = " + videoPartnerId);
                break;
            // List play; only external launches carry their own name, link and partner id.
            case "type_video":
                isTurns = false;
                isRecommended = false;
                mContentId = intent.getIntExtra("sort_id", 0);
                Trace.Info("#chaos: mContentId = " + mContentId);
                currentPosition = intent.getIntExtra("video_position", 0);
                Trace.Info("#chao: currentPosition" + currentPosition);
                mPosition = currentPosition;
                Trace.Info("#chaos: playPosition = " + playPosition);
                if (!isFromApp) {
                    videoNameRec = intent.getStringExtra("video_name");
                    videoUrl = intent.getStringExtra("video_url");
                    videoPartnerId = intent.getIntExtra("partner_id", 0);
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 转链
     *
     * @param partnerId
     * @param contentId
     */
    private void doJson(final int partnerId, final String contentId) {
        // Resolves a link into adUrl and schedules CANPLAY 500 ms later. Partner id 1 goes through
        // an async SDK lookup, and any other id uses contentId as the URL itself. Each call arms a
        // fresh 60 s TIME_OUT, which CANPLAY or PLAYERROR remove.
        Trace.Debug("#chaos:  doJson ");
        Trace.Debug("#chaos:" + partnerId);
        timeOut = false;
        myHandler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 60);
        if (partnerId == 1) {
            // Marks the lookup as pending so onFailed acts only on an outstanding request.
            isfailed = true;
            try {
                JSONObject object = new JSONObject();
                object.put("contentid", contentId);
                DLBService.getInstance().GetOpenContentTVPlayUrl(object.toString(), new DLBService.OnDataFetchListener
                        () {
                    @Override
                    public void onSuccess(String s) {
                        Trace.Info("#chaos: onSuccess");
                        Trace.Info("#chaos: onSuccess: " + s);
                        // parseJson yields an empty string when the reply cannot be read, and that
                        // string is still queued for playback.
                        adUrl = parseJson(s);
                        isfailed = false;
                        // After TIME_OUT has fired the error page is already up, so a late success
                        // does not start playback.
                        if (!timeOut) {
                            Trace.Info("#CHAOS: DOJSON");
                            myHandler.sendEmptyMessageDelayed(CANPLAY, 500);
                        }
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        Trace.Info("#chaos: onFailed");
                        Trace.Info("#chaos: onFailed" + i);
                        Trace.Info("#chaos: onFailed" + s);
                        if (isfailed) {
                            // Only failure code 28 is retried, at most 3 times: with
                            // getdoJsonCount at 0, 1 and 2 the lookup repeats, and at 3 it falls
                            // to PLAYERROR.
                            if (getdoJsonCount < 3 && i == 28) {
                                Trace.Info("重试doJson = " + getdoJsonCount);
                                getdoJsonCount++;
                                doJson(partnerId, contentId);
                                myHandler.removeMessages(TIME_OUT);
                            } else {
                                // Giving up routes to PLAYERROR, which skips ahead in rotate mode
                                // and shows the error page otherwise.
                                myHandler.sendEmptyMessage(PLAYERROR);
                                canChangeVideo = true;
                            }
                        }
                        // Every failure is reported, including ones that are retried.
                        Map<String, String> map = new HashMap<>();
                        map.put("error_type", "duoleboi=" + i + " s=" + s);
                        UmengHelper.sendUmengData("Event_Play_Error", map);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Links from other partners are played as given.
            adUrl = contentId;
            myHandler.sendEmptyMessageDelayed(CANPLAY, 500);
        }

    }

    /**
     * 解析json,返回播放链接
     *
     * @param s
     * @return
     */
    private String parseJson(String s) {
        // Reads the "tags" array and takes element 0 when there is exactly one, else element 1.
        // Its "series" text is parsed as an array, and that array's first entry's play_url is
        // returned. For tags [a, b] the link comes from b. An empty tags array makes get(1) throw
        // JSONException, so "" comes back.
        String url = "";
        Trace.Info("#chaos: timeStart = " + System.currentTimeMillis());
        try {
            JSONArray jsonArray = new JSONObject(s).getJSONArray("tags");
            Trace.Info("########" + jsonArray.length());
            JSONObject object;
            if (jsonArray.length() == 1) {
                object = (JSONObject) jsonArray.get(0);
            } else {
                object = (JSONObject) jsonArray.get(1);
            }
            // series is read as text and parsed again into an array.
            JSONArray jArray = new JSONArray(object.getString("series"));
            JSONObject play_url = (JSONObject) jArray.get(0);
            url = play_url.getString("play_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Trace.Info("#chaos: timeEnd = " + System.currentTimeMillis());
        return url;
    }

    /**
     * 初始化View
     */
    private void initView() {

        // Binds the views and hooks the surface; the player is only created once the surface
        // exists.
        surfaceView = (SurfaceView) findViewById(R.id.tv_mall_player);

        buttonForRv = (Button) findViewById(R.id.video_for_rv);
        // Initial focus sits on this button rather than on either list.
        buttonForRv.requestFocus();

        rvChange = (AppRecyclerView) findViewById(R.id.change_play);
        rvTurns = (AppRecyclerView) findViewById(R.id.turns_play);

        hintLayout = (RelativeLayout) findViewById(R.id.video_toast);
        textViewhint = (TextView) findViewById(R.id.tips_name2);
        // The hint starts hidden; SHOW_VIEW reveals it after the first prepares.
        hintLayout.setVisibility(View.GONE);

        layoutLoading = (RelativeLayout) findViewById(R.id.video_loading_page);
        videoName = (TextView) findViewById(R.id.video_name);
        // The loading page covers the screen from launch until HIDE_LOADING, PLAYERROR or TIME_OUT
        // hides it.
        layoutLoading.setVisibility(View.VISIBLE);
        layoutVideoLoading = (RelativeLayout) findViewById(R.id.video_loading);

        layoutError = (RelativeLayout) findViewById(R.id.video_error_page);
        buttonBack = (Button) findViewById(R.id.video_back);
        buttonBack.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(VideoPlayActivity.this, LinearLayoutManager.HORIZONTAL, false);

        Trace.Info("#chaos: surfaceView");
        // Keeps the screen awake while the surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceCreated on this callback creates the MediaPlayer that CANPLAY waits for.
        surfaceHolder = new MySurfaceHolderCallback(VideoPlayActivity.this);
        surfaceView.getHolder().addCallback(surfaceHolder);
    }

    /**
     * 隐藏切台提示view
     */
    private void hideView() {
        // Only animates when the hint is actually showing, so repeated HIDE_VIEW messages do
        // nothing.
        if (hintLayout.getVisibility() == View.VISIBLE) {
            hintLayout.setVisibility(View.GONE);
            hintLayout.setAnimation(moveToViewBottom());
        }
    }

    /**
     * 隐藏recyclerView
     */
    private void hideViewRv() {
        // Hides whichever list is showing, whether started by HIDE_VIEW_RV or by a click.
        if (rvChange.getVisibility() == View.VISIBLE) {
            rvChange.setVisibility(View.GONE);
            rvChange.setAnimation(moveToViewBottom());
        }
        if (rvTurns.getVisibility() == View.VISIBLE) {
            rvTurns.setVisibility(View.GONE);
            rvTurns.setAnimation(moveToViewBottom());
        }
    }

    /**
     * 向下滑出的隐藏动画
     *
     * @return
     */
    private TranslateAnimation moveToViewBottom() {
        // Moves from the view's own place to 1.4 times its height below over 500 ms; a 100 px bar
        // ends 140 px lower, past its own height.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.4f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * 从下方滑入的显示动画
     */
    private TranslateAnimation moveToViewLocation() {
        // Slides in from one full height below its place to its place over 500 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * 显示或者隐藏RecyclerView
     *
     * @param view
     */
    private void changeRv(final AppRecyclerView view) {
        // Toggles the list. Any pending auto-hide is dropped first so an older timer cannot close
        // a list just shown.
        myHandler.removeMessages(HIDE_VIEW_RV);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view.setAnimation(moveToViewBottom());
            // If the error page is behind the list, focus returns to its back button.
            if (layoutError.getVisibility() == View.VISIBLE) {
                buttonBack.requestFocus();
            }
            // Closing the list counts as a cancel event for the current mode.
            if (isTurns) {
                Map<String, String> map = new HashMap<>();
                map.put("sort_name", "取消");
                UmengHelper.sendUmengData("Event_Rotate_Change_Sort", map);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("product_name", "取消");
                UmengHelper.sendUmengData("Event_Play_Change_Product", map);
            }
        } else {
            view.setVisibility(View.VISIBLE);
            view.setAnimation(moveToViewLocation());
            // The hint is hidden so it does not overlap the list.
            hideView();
            // The list hides itself after 5 s; itemFocusChange restarts this timer while the user
            // moves.
            myHandler.sendEmptyMessageDelayed(HIDE_VIEW_RV, 1000 * 5);
            /*
            调用这个方法可能会有问题，当AppRecyclerView中的Item很多的时候，很可能还没有初始化
            所以一开始focus会在第一个，而不是mPosition指定的
            */
            RecyclerView.ViewHolder viewHolder = view.findViewHolderForAdapterPosition(mPosition);
            // When the row for mPosition is bound it is focused at once.
            if (viewHolder != null) {
                if (viewHolder instanceof ChangeAdapter.MyHolder) {
                    ((ChangeAdapter.MyHolder) viewHolder).layout.requestFocus();
                } else if (viewHolder instanceof TurnsAdapter.MyHolder) {
                    ((TurnsAdapter.MyHolder) viewHolder).layout.requestFocus();
                }
            } else {
                // Otherwise the list is scrolled to mPosition after 100 ms and the row looked up
                // again at 500 ms. If it is still unbound the instanceof checks fail on null and
                // nothing is focused.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延时获取
                        linearLayoutManager.scrollToPositionWithOffset(mPosition, 0);
                    }
                }, 100);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延时获取
                        RecyclerView.ViewHolder viewHolder = view.findViewHolderForAdapterPosition(mPosition);
                        if (viewHolder instanceof ChangeAdapter.MyHolder) {
                            ((ChangeAdapter.MyHolder) viewHolder).layout.requestFocus();
                        } else if (viewHolder instanceof TurnsAdapter.MyHolder) {
                            ((TurnsAdapter.MyHolder) viewHolder).layout.requestFocus();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * 监听返回键以及下键，分别处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stores the rotate state before the default handling reaches onBackPressed, and Down
        // toggles the mode's list only when its data is loaded. Every key is still passed to
        // super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Trace.Info("KEYCODE_BACK");
                // Index and current position go to the shared holder only in rotate mode with a
                // live player.
                if (isTurns && player != null) {
                    DataHolderHelper.getInstance().setRotatePosition(currentPosition);
                    DataHolderHelper.getInstance().setDuration(player.getCurrentPosition());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isTurns) {
                    Trace.Info("#############isTurn");
                    // With no data a toast shows the current toast text: loading, or failure once
                    // retries ran out.
                    if (categories == null || categories.size() == 0) {
                        Trace.Info("#############isTurn null");
                        KKToast.makeText(this, toast, Toast.LENGTH_SHORT).show();
                    } else {
                        Trace.Info("#############isTurn not null");
                        if (categories.size() != 0) {
                            changeRv(rvTurns);
                        }
                    }
                } else {
                    if (items == null || items.size() == 0) {
                        KKToast.makeText(this, toast, Toast.LENGTH_SHORT).show();
                    } else {
                        if (items.size() != 0) {
                            changeRv(rvChange);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击列表项，切换轮播分类或商品视频
     *
     * @param v
     * @param position
     */
    @Override
    public void itemClick(View v, int position) {
        // While switching is locked a toast is shown instead; the platform Toast is used if the
        // custom one throws an Error.
        if (!canChangeVideo) {
            try {
                KKToast.makeText(this, "视频切换过快，请稍后...", Toast.LENGTH_SHORT).show();
            } catch (Error e) {
                Toast.makeText(this, "视频切换过快，请稍后...", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Pauses the current video so it stops while the next link resolves.
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
            mPosition = position;
            playError = false;
            if (layoutError.getVisibility() == View.VISIBLE) {
                layoutError.setVisibility(View.GONE);
            }
            if (layoutVideoLoading.getVisibility() == View.VISIBLE) {
                layoutVideoLoading.setVisibility(View.GONE);
            }
            // Locks switching for 5 s. The previous unlock is removed first so only the newest
            // schedule stands, and ONPREPARED can unlock earlier.
            canChangeVideo = false;
            myHandler.removeCallbacks(mToggleSwitchRunnable);
            myHandler.postDelayed(mToggleSwitchRunnable, 5000);
            hideViewRv();
            // In rotate mode position is a category index, and the click changes category.
            if (isTurns) {
                Trace.Debug("#chaos: " + categories.get(position).getSortId());
                Trace.Debug("#chaos: " + categories.get(position).getSortName());
                // The outgoing category's index and position are saved under its name before
                // categoriesName changes.
                PreferencesHelper.save(categoriesName, currentPosition);
                PreferencesHelper.save(categoriesName + Constant.PLAYPOSITION, videoPlayerPosition);
                Trace.Debug("#####Preference.currentPosition: " + categoriesName);
                Trace.Debug("#####Preference.currentPosition: " + currentPosition);
                Trace.Debug("#####Preference.currentPosition: " + videoPlayerPosition);
                DataHolderHelper.getInstance().setSortId(categories.get(position).getSortId());
                layoutLoading.setVisibility(View.VISIBLE);
                fromMyActivity = true;
                categoriesName = categories.get(position).getSortName();
                // Restores the new category's saved index and resume point, with -1 mapped to 0.
                currentPosition = PreferencesHelper.getInt(categoriesName);
                playPosition = PreferencesHelper.getLong(categoriesName + Constant.PLAYPOSITION);
                if (currentPosition == -1) {
                    currentPosition = 0;
                }
                Trace.Info("#####PreferencesHelper.currentPosition = " + currentPosition);
                Trace.Info("#####PreferencesHelper.playPosition = " + playPosition);
                Trace.Info("###########setText");
                videoName.setText(getResources().getString(R.string.will_play));
                // On a cache miss rotate info is requested and mContentId becomes the new sort id,
                // which the FAIL retry path refetches. On a hit, OK_DATA_ROTATEINFOS plays
                // straight away.
                if (DataHolderHelper.getInstance().getRotateModuleBySortId(categories.get(position).getSortId()) == null) {
                    KKServerService.getInstance().getRotateInfo(categories.get(position).getSortId(), categories.get(position).getSortName());
                    mContentId = categories.get(position).getSortId();
                } else {
                    Trace.Info("#chaos: not null" + position);
                    rotateInfos = DataHolderHelper.getInstance().getRotateModuleBySortId
                            (categories.get(position).getSortId()).getRotateInfos();
                    for (RotateInfo info : rotateInfos) {
                        Trace.Info("###############" + info.getVideoName());
                    }
                    myHandler.sendEmptyMessage(OK_DATA_ROTATEINFOS);
                }
                // Two analytics events per category change: the switch and the full-screen view.
                Map<String, String> map = new HashMap<>();
                map.put("sort_name", categories.get(position).getSortName());
                UmengHelper.sendUmengData("Event_Rotate_Change_Sort", map);
                Map<String, String> fullScreenMap = new HashMap<>();
                fullScreenMap.put("sort_name", categories.get(position).getSortName());
                UmengHelper.sendUmengData("Event_Rotate_Full", fullScreenMap);
            } else {
                // In product mode position is an item index; currentPosition follows it so
                // auto-advance continues from the clicked item.
                Trace.Debug("#chaos: " + position);
                layoutLoading.setVisibility(View.VISIBLE);
                currentPosition = position;
                Trace.Info("###########setText");
                videoName.setText(getResources().getString(R.string.will_play) + items.get(position).getVideoName());
                doJson(items.get(mPosition).getPartnerId(), items.get(mPosition).getVideoUrl());
                Map<String, String> map = new HashMap<>();
                map.put("product_name", items.get(position).getVideoName());
                UmengHelper.sendUmengData("Event_Play_Change_Product", map);
            }

        }
    }


    /**
     * 列表项焦点变化时，重新计时隐藏列表
     *
     * @param v
     * @param position
     */
    @Override
    public void itemFocusChange(View v, int position) {
        // Moving focus inside the list restarts the 5 s auto-hide.
        Trace.Info("#chaos: itemFocusChange");
        myHandler.removeMessages(HIDE_VIEW_RV);
        myHandler.sendEmptyMessageDelayed(HIDE_VIEW_RV, 5000);
    }

    /**
     * 监听返回键，如果显示了recyclerview，优先隐藏recyclerview
     */
    @Override
    public void onBackPressed() {
        // The first Back closes a visible list; only when neither is showing does the default Back
        // handling run.
        if (rvChange.getVisibility() == View.VISIBLE) {
            rvChange.setVisibility(View.GONE);
            rvChange.setAnimation(moveToViewBottom());
        } else if (rvTurns.getVisibility() == View.VISIBLE) {
            rvTurns.setVisibility(View.GONE);
            rvTurns.setAnimation(moveToViewBottom());
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 错误页返回按钮点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The error page's back button finishes the activity and reports the action.
        switch (v.getId()) {
            case R.id.video_back:
                finish();
                Map<String, String> map = new HashMap<>();
                map.put("action", "返回键");
                UmengHelper.sendUmengData("Event_ERROR_BACK", map);
                break;
            default:
                break;
        }
    }

    /**
     * toMainThread handle eventbus from server
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IEvent event) {
        // Runs on the main thread, so it updates fields, views and the handler directly. Each
        // event type drives a retry loop that feeds the same handler messages as the cached path.
        if (event instanceof GetAllSortInfoDoneEvent) {
            Trace.Info("#chaos: GetAllSortInfoDoneEvent");
            // The category for mContentId is read at index mContentId - 1, so sort_id 2 uses
            // categories.get(1); its saved index and resume point are then restored.
            if (((GetAllSortInfoDoneEvent) event).getReturnType().equals(Constant.ReturnType.SUCCESS)) {
                categories = DataHolderHelper.getInstance().getCategories();
                Trace.Info("#chaos: categories.size = " + categories.size());
                categoriesName = categories.get(mContentId - 1).getSortName();
                getHttpCount = 0;
                myHandler.sendEmptyMessage(OK_DATA_CATEGORIES);
                currentPosition = PreferencesHelper.getInt(categoriesName);
                playPosition = PreferencesHelper.getLong(categoriesName + Constant.PLAYPOSITION);
                if (currentPosition == -1) {
                    currentPosition = 0;
                }
                Trace.Info("###PreferencesHelper = " + playPosition);
                Trace.Info("###PreferencesHelper = " + currentPosition);
            } else if (((GetAllSortInfoDoneEvent) event).getReturnType().equals(Constant.ReturnType.FAIL)) {
                if (getHttpCount < 5) {
                    Trace.Info("#chaos: 再次请求次数 = " + getHttpCount);
                    getHttpCount++;
                    if (DataHolderHelper.getInstance().getCategories().size() == 0) {
                        Trace.Info("#chaos: getCategories = " + null);
                        KKServerService.getInstance().getAllSortInfo();
                    } else {
                        categories = DataHolderHelper.getInstance().getCategories();
                        Trace.Info("#chaos: getCategories = " + categories.size());
                        myHandler.sendEmptyMessage(OK_DATA_CATEGORIES);
                        getHttpCount = 0;
                    }
                } else {
                    // Once retries are exhausted the toast text changes, and the error path only
                    // runs when nothing is playing.
                    toast = getResources().getString(R.string.data_fail);
                    if (!player.isPlaying()) {
                        myHandler.sendEmptyMessage(PLAYERROR);
                        canChangeVideo = true;
                    }
                }
            }
        } else if (event instanceof GetRotateInfoDoneEvent) {
            Trace.Info("#chaos: GetRotateInfoDoneEvent");
            // Only replies to this activity's own requests are handled, and the flag is cleared
            // before processing.
            if (fromMyActivity) {
                fromMyActivity = false;
                if (((GetRotateInfoDoneEvent) event).getReturnType().equals(Constant.ReturnType.SUCCESS)) {
                    // The rotate list is looked up by the sort id carried in the event.
                    RotateModule rotateModule = DataHolderHelper.getInstance().getRotateModuleBySortId
                            (((GetRotateInfoDoneEvent) event).getSortid());
                    rotateInfos = rotateModule.getRotateInfos();
                    getRotateHttpCount = 0;
                    myHandler.sendEmptyMessage(OK_DATA_ROTATEINFOS);
                    Map<String, String> map = new HashMap<>();
                    map.put("sort_name", rotateModule.getRotateName());
                    UmengHelper.sendUmengData("Event_Rotate_Full", map);
                } else if (((GetRotateInfoDoneEvent) event).getReturnType().equals(Constant.ReturnType.FAIL)) {
                    // Failure retries use mContentId, up to 5 times, unless the holder already has
                    // a non-empty list for it.
                    if (getRotateHttpCount < 5) {
                        Trace.Info("#chaos: 再次请求次数 = " + getRotateHttpCount);
                        getRotateHttpCount++;
                        if (DataHolderHelper.getInstance().getRotateModuleBySortId(mContentId) == null || DataHolderHelper.getInstance()
                                .getRotateModuleBySortId(mContentId).getRotateInfos().size() == 0) {
                            Trace.Info("#chaos: getRotateModuleBySortId = " + null);
                            fromMyActivity = true;
                            KKServerService.getInstance().getRotateInfo(mContentId, null);
                        } else {
                            rotateInfos = DataHolderHelper.getInstance().getRotateModuleBySortId(mContentId).getRotateInfos();
                            Trace.Info("#chaos: getRotateModuleBySortId = " + rotateInfos.size());
                            myHandler.sendEmptyMessage(OK_DATA_ROTATEINFOS);
                            getRotateHttpCount = 0;
                        }
                    } else {
                        toast = getResources().getString(R.string.data_fail);
                        // After 5 failed retries PLAYERROR runs; with no rotate list it shows the
                        // error page.
                        myHandler.sendEmptyMessage(PLAYERROR);
                        canChangeVideo = true;
                    }
                }
            }
        } else if (event instanceof GetGoodsVideoListDoneEvent) {
            Trace.Info("#chaos: GetGoodsVideoListDoneEvent");
            // Items are reloaded for mContentId; an external launch then finds the row matching
            // its passed link.
            if (((GetGoodsVideoListDoneEvent) event).getReturnType().equals(Constant.ReturnType.SUCCESS)) {
                items = DataHolderHelper.getInstance().getItemsBySortId(mContentId);
                for (Item item : items) {
                    Trace.Info("#chaos:  " + item.getVideoUrl());
                }
                getHttpCount = 0;
                myHandler.sendEmptyMessage(OK_DATA_CATEGORIES);
                if (!isFromApp) {
                    Trace.Info("###########setText");
                    getPosition(items, videoUrl);
                }
            } else if (((GetGoodsVideoListDoneEvent) event).getReturnType().equals(Constant.ReturnType.FAIL)) {
                // Only external launches retry a failed goods list, up to 5 times; in-app launches
                // go straight to PLAYERROR.
                if (!isFromApp) {
                    if (getHttpCount < 5) {
                        Trace.Info("#chaos: 再次请求次数 = " + getHttpCount);
                        getHttpCount++;
                        if (DataHolderHelper.getInstance().getItemsBySortId(mContentId) != null && DataHolderHelper.getInstance().getItemsBySortId(mContentId).size() != 0) {
                            items = DataHolderHelper.getInstance().getItemsBySortId(mContentId);
                            Trace.Info("#chaos: getItemsBySortId = " + items.size());
                            myHandler.sendEmptyMessage(OK_DATA_CATEGORIES);
                            getHttpCount = 0;
                        } else {
                            Trace.Info("#chaos: getItemsBySortId = " + null);
                            KKServerService.getInstance().getGoodsVideoList(mContentId, null);
                        }
                    } else {
                        // Once retries are exhausted only the toast text changes.
                        toast = getResources().getString(R.string.data_fail);
                    }

                } else {
                    myHandler.sendEmptyMessage(PLAYERROR);
                    canChangeVideo = true;
                }
            }
        } else if (event instanceof CloseAppEvent) {
            // In-app rotate plays save sort id, index and current position; every case then
            // finishes, clears cached data and ends the process.
            Trace.Info("收到退出广播");
            if (isFromApp) {
                if (isTurns) {
                    PreferencesHelper.save("rotateType", "sortid", DataHolderHelper.getInstance().getSortId());
                    PreferencesHelper.save(categoriesName, currentPosition);
                    if (player != null) {
                        PreferencesHelper.save(categoriesName + Constant.PLAYPOSITION, player.getCurrentPosition());
                    }
                }
            }
            finish();
            DataHolderHelper.getInstance().clearAllData();
            android.os.Process.killProcess(android.os.Process.myPid());

        }
    }

    /**
     * 获取Item数组中播放视频链接与服务器给的url相同的position
     *
     * @param items
     * @param videoUrl
     */
    private void getPosition(final List<Item> items, final String videoUrl) {
        // Scans items on a worker thread for the first entry whose link equals videoUrl and posts
        // its index as OK_POSITION. For links [a, b, c] and videoUrl b the index is 1, and no
        // match gives 0. An empty or null list posts nothing.
        Trace.Debug("#chaos: videoUrl = " + videoUrl);
        if (items != null && items.size() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int positon = 0;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getVideoUrl().equals(videoUrl)) {
                            positon = i;
                            Trace.Debug("#chao: positon = " + positon);
                            break;
                        }
                    }
                    Message message = new Message();
                    message.what = OK_POSITION;
                    message.arg1 = positon;
                    myHandler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * 播放线程，避免prepare造成ui线程阻塞
     */
    public class PlayRunable implements Runnable {
        /**
         * Link prepared by this run; set by play() before the thread starts.
         */
        private String url;
        private Context context;

        public PlayRunable(Context context) {
            super();
            this.context = context;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Stops and resets the player, then sets the source and prepares synchronously on this
         * worker thread; onPrepared continues once it returns. A null link, or any Exception,
         * posts PLAYERROR.
         */
        @Override
        public synchronized void run() {
            Trace.Info("#chaos:" + "timeStart = " + System.currentTimeMillis());
            try {
                Trace.Info("#chaos: PlayUrl = " + url);
                if (player.isPlaying()) {
                    player.stop();
                }
                // reset returns the player to its idle state, which setDataSource requires.
                player.reset();
                if (url == null) {
                    myHandler.sendEmptyMessage(PLAYERROR);
                } else {
                    player.setDataSource(context, Uri.parse(url));
                    player.prepare();
                }
            } catch (IOException e) {
                e.printStackTrace();
                myHandler.sendEmptyMessage(PLAYERROR);
            } catch (Exception e) {
                e.printStackTrace();
                myHandler.sendEmptyMessage(PLAYERROR);
            } catch (Error e) {
                e.printStackTrace();
            }
            Trace.Info("#chaos:" + "timeEnd = " + System.currentTimeMillis());
        }
    }

    /**
     * mediaplayer接口实现
     */
    public class MySurfaceHolderCallback implements
            SurfaceHolder.Callback,
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnInfoListener {
        private Context context;

        public MySurfaceHolderCallback(Context context) {
            super();
            this.context = context;
        }

        /**
         * Each play builds a new runnable for the link and interrupts the previous thread before
         * starting the next.
         */
        public void play(String url) {
            playRunable = new PlayRunable(context);
            playRunable.setUrl(url);
            if (mThread != null) {
                try {
                    mThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            mThread = new Thread(playRunable);
            mThread.start();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Trace.Info("#chaos: surfaceCreated");
            // The player is built once, with this object as every listener. When the surface is
            // re-created the same player just gets the new holder.
            if (player == null) {
                Trace.Info("#chaos: surfaceCreated: null");
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDisplay(holder);
                player.setOnBufferingUpdateListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnPreparedListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnInfoListener(this);

            } else {
                Trace.Info("#chaos: surfaceCreated: ! null");
                player.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Trace.Info("#chaos: onCompletion ");
            myHandler.sendEmptyMessage(ONCOMPLETION);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Trace.Info("#chaos: onError what = " + what + " extra = " + extra);
            // Any error unlocks switching and clears changeFast. what == -38 goes no further than
            // the report below.
            changeFast = false;
            canChangeVideo = true;
            errorPlayer = true;
            if (what == -38) {
                changeFast = false;
            } else {
                Trace.Info("#chaos: onError");
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    Trace.Info("######MediaPlayer.MEDIA_ERROR_IO");
                }
                if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                    Trace.Info("######MediaPlayer.MEDIA_ERROR_MALFORMED");
                }
                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    Trace.Info("######MediaPlayer.MEDIA_ERROR_TIMED_OUT");
                }
                if (extra == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    Trace.Info("#####MediaPlayer.MEDIA_ERROR_UNKNOWN");
                }
                // Only these four extra codes reset the player and leave the current video. Any
                // other extra only resets the flags and is reported.
                if (extra == MediaPlayer.MEDIA_ERROR_IO ||
                        extra == MediaPlayer.MEDIA_ERROR_MALFORMED ||
                        extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ||
                        extra == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    // playError stops ONCOMPLETION from auto-advancing after the reset.
                    playError = true;
                    player.reset();
                    if (isTurns) {
                        myHandler.sendEmptyMessage(PLAYERROR);
                    } else {
                        // errorPlayer was just set, so only url decides. For the first error on
                        // link x, url is not x and ERROR_PLAYER retries with url = x; a second
                        // error on x then goes to PLAYERROR.
                        if (errorPlayer && !url.equals(adUrl)) {
                            myHandler.sendEmptyMessage(ERROR_PLAYER);
                        } else {
                            myHandler.sendEmptyMessage(PLAYERROR);
                        }
                    }
                }
            }
            Map<String, String> map = new HashMap<>();
            map.put("error_type", "what=" + what + " extra=" + extra);
            UmengHelper.sendUmengData("Event_Play_Error", map);
            // Returning true marks the error handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Trace.Info("#chaos: onPrepared ");
            isPrepared = true;
            // A resume point over 5 s seeks first and leaves start to onSeekComplete; 12000 ms
            // seeks to 12 s, while 3000 ms starts from the beginning.
            if (playPosition > 5 * 1000) {
                player.seekTo((int) playPosition);
                playPosition = 0;
            } else {
                player.start();
                myHandler.sendEmptyMessage(ONPREPARED);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            Trace.Info("#chaos: onSeekComplete ");
            // Starts playback after the resume seek and reports it the same way as a plain
            // prepare.
            player.start();
            isPrepared = true;
            playPosition = 0;
            myHandler.sendEmptyMessage(ONPREPARED);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Each info callback samples the position while playing; this is where
            // videoPlayerPosition is updated for saving and retries.
            if (player != null) {
                if (player.isPlaying()) {
                    videoPlayerPosition = player.getCurrentPosition();
                }
            }
            switch (what) {
                // Buffering start and end toggle the small indicator, but only once the full
                // loading page is gone.
                case 701:
                    Trace.Info("#chaos: MEDIA_INFO_BUFFERING_START");
                    if (layoutLoading.getVisibility() == View.GONE) {
                        layoutVideoLoading.setVisibility(View.VISIBLE);
                    }
                    break;
                case 702:
                    Trace.Info("#chaos: MEDIA_INFO_BUFFERING_END");
                    if (layoutLoading.getVisibility() == View.GONE) {
                        layoutVideoLoading.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // what 3 hides the loading page 500 ms later.
                    myHandler.sendEmptyMessageDelayed(HIDE_LOADING, 500);
            }
            if (what == 704 && extra == 0) {
                myHandler.sendEmptyMessage(UNKNOW_ERROR);
            }
            return true;
        }
    }

    /**
     * Created on the main thread in onCreate, so messages from worker threads and SDK callbacks
     * are handled on the main looper.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANPLAY:
                    // Clears the 60 s link timeout. If the surface has not produced a player yet,
                    // it checks again every 500 ms.
                    myHandler.removeMessages(TIME_OUT);
                    if (player == null) {
                        myHandler.sendEmptyMessageDelayed(CANPLAY, 500);
                    } else {
                        Trace.Debug("#chaos: handleMessage  play");
                        surfaceHolder.play(adUrl);
                    }
                    break;
                case DO_VIDEO:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    if (isTurns) {
                        // Re-requests the selected category's rotate info in rotate mode, or
                        // re-resolves the selected item otherwise.
                        KKServerService.getInstance().getRotateInfo(categories.get(mPosition).getSortId(), categories.get(mPosition)
                                .getSortName());
                    } else {
                        doJson(items.get(mPosition).getPartnerId(), items.get(mPosition).getVideoUrl());
                    }
                    break;
                case ONCOMPLETION:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    Trace.Debug("###" + playError + " " + changeFast);
                    Trace.Debug("#########" + player.isPlaying());
                    Trace.Debug("#########" + isPrepared);
                    Trace.Debug("#########" + videoPlayerPosition);
                    // Auto-advance after a video ends, skipped after a handled error; switching is
                    // locked for 5 s meanwhile.
                    if (!playError && !changeFast) {
                        layoutLoading.setVisibility(View.VISIBLE);
                        // 5秒内禁止再次切换视频
                        canChangeVideo = false;
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canChangeVideo = true;
                            }
                        }, 5000);
                        if (isTurns) {
                            // Wraps to the start: with 4 rotate entries index 3 becomes 4 and then
                            // 0. The new index is saved with a zero resume point, and nothing
                            // plays unless a prepare has happened.
                            currentPosition = currentPosition + 1;
                            if (currentPosition == rotateInfos.size()) {
                                currentPosition = 0;
                            }
                            if (rotateInfos != null && rotateInfos.size() != 0) {
                                if (isPrepared) {
                                    Trace.Info("###########setText");
                                    videoName.setText(getResources().getString(R.string.will_play) + rotateInfos.get
                                            (currentPosition).getVideoName());
                                    PreferencesHelper.save(categoriesName, currentPosition);
                                    PreferencesHelper.save(categoriesName + Constant.PLAYPOSITION, 0);
                                    Trace.Debug("#####Preference.currentPosition: " + categoriesName);
                                    Trace.Debug("#####Preference.currentPosition: " + currentPosition);
                                    Trace.Debug("#####Preference.currentPosition: 0");
                                    doJson(rotateInfos.get(currentPosition).getPartnerId(), rotateInfos.get(currentPosition)
                                            .getVideoUrl());
                                    Map<String, String> map = new HashMap<>();
                                    map.put("product_name", rotateInfos.get(currentPosition).getVideoName());
                                    UmengHelper.sendUmengData("Event_Rotate_Product_Play", map);
                                }
                            }
                        } else {
                            if (items != null && items.size() != 0) {
                                // Same wrap over items; mPosition follows so the list highlights
                                // the playing item.
                                currentPosition = currentPosition + 1;
                                if (currentPosition == items.size()) {
                                    currentPosition = 0;
                                }
                                mPosition = currentPosition;
                                if (items != null && items.size() != 0) {
                                    Trace.Info("###########setText");
                                    videoName.setText(getResources().getString(R.string.will_play) + items.get
                                            (currentPosition).getVideoName());
                                    doJson(items.get(currentPosition).getPartnerId(), items.get(currentPosition)
                                            .getVideoUrl());
                                    // A partner 1 link is looked up first; doJson plays it once found.
                                    if (items.get(currentPosition).getPartnerId() != 1) {
                                        myHandler.sendEmptyMessage(CANPLAY);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case ONPREPARED:
                    // Counts prepares. The hint is scheduled only while the new count is below 5,
                    // so counting from 0 it appears after the first four prepares.
                    count = count + 1;
                    PreferencesHelper.save(Constant.COUNT, count);
                    // A started video unlocks switching at once, so the pending 5 s unlock is
                    // removed.
                    canChangeVideo = true;
                    myHandler.removeCallbacks(mToggleSwitchRunnable);
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    if (layoutVideoLoading.getVisibility() == View.VISIBLE) {
                        layoutVideoLoading.setVisibility(View.GONE);
                    }
                    if (layoutError.getVisibility() == View.VISIBLE) {
                        layoutError.setVisibility(View.GONE);
                    }
                    if (count < 5) {
                        if (isTurns) {
                            textViewhint.setText(getResources().getString(R.string
                                    .diff_channel));
                        } else {
                            textViewhint.setText(getResources().getString(R.string.diff_goods));
                        }
                        myHandler.sendEmptyMessageDelayed(SHOW_VIEW, 1000 * 5);
                    }
                    break;
                case PLAYERROR:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    myHandler.removeMessages(TIME_OUT);
                    // With rotate data, an error skips to the next video, wrapping and saving the
                    // index. Without it, the error page shows and its button takes focus unless a
                    // list is open.
                    if (isTurns && categories != null && categories.size() != 0
                            && rotateInfos != null && rotateInfos.size() != 0) {
                        currentPosition = currentPosition + 1;
                        if (currentPosition == rotateInfos.size()) {
                            currentPosition = 0;
                        }
                        if (rotateInfos != null && rotateInfos.size() != 0) {
                            Trace.Info("###########setText");
                            videoName.setText(getResources().getString(R.string.will_play) + rotateInfos.get
                                    (currentPosition).getVideoName());
                            PreferencesHelper.save(categoriesName, currentPosition);
                            PreferencesHelper.save(categoriesName + Constant.PLAYPOSITION, 0);
                            Trace.Debug("#####Preference.currentPosition: " + categoriesName);
                            Trace.Debug("#####Preference.currentPosition: " + currentPosition);
                            Trace.Debug("#####Preference.currentPosition: 0");
                            doJson(rotateInfos.get(currentPosition).getPartnerId(), rotateInfos.get(currentPosition)
                                    .getVideoUrl());
                        }
                    } else {
                        canChangeVideo = true;
                        if (layoutLoading.getVisibility() == View.VISIBLE) {
                            layoutLoading.setVisibility(View.GONE);
                        }
                        layoutError.setVisibility(View.VISIBLE);
                        if (rvChange.getVisibility() != View.VISIBLE && rvTurns.getVisibility() != View.VISIBLE) {
                            buttonBack.requestFocus();
                        }
                    }
                    break;
                case HIDE_VIEW:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    hideView();
                    break;
                case HIDE_VIEW_RV:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    hideViewRv();
                    break;
                case SHOW_VIEW:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    // The hint slides in and hides itself 5 s later.
                    hintLayout.setVisibility(View.VISIBLE);
                    hintLayout.setAnimation(moveToViewLocation());
                    myHandler.sendEmptyMessageDelayed(HIDE_VIEW, 5 * 1000);
                    break;
                case OK_DATA_CATEGORIES:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    // Builds the mode's adapter over the current data and routes clicks and focus
                    // changes back to this activity; product mode skips an empty item list.
                    if (isTurns) {
                        turnsAdapter = new TurnsAdapter(VideoPlayActivity.this, categories);
                        rvTurns.setLayoutManager(linearLayoutManager);
                        rvTurns.setChangeType(1);
                        rvTurns.addItemDecoration(new DividerGridItemDecoration(VideoPlayActivity.this, 6, 0));
                        rvTurns.setAdapter(turnsAdapter);
                        turnsAdapter.setOnItemClickListener(VideoPlayActivity.this);
                        turnsAdapter.setOnItemFocusChangeListener(VideoPlayActivity.this);
                    } else {
                        if (items.size() != 0) {
                            changeAdapter = new ChangeAdapter(VideoPlayActivity.this, items);
                            rvChange.setLayoutManager(linearLayoutManager);
                            rvChange.setChangeType(1);
                            rvChange.addItemDecoration(new DividerGridItemDecoration(VideoPlayActivity.this, 6, 0));
                            rvChange.setAdapter(changeAdapter);
                            changeAdapter.setOnItemClickListener(VideoPlayActivity.this);
                            changeAdapter.setOnItemFocusChangeListener(VideoPlayActivity.this);
                        }
                    }
                    break;
                case GETFOCUS:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    if (isTurns) {
                        Trace.Info("#chaos: " + mPosition);
                        // Maps mPosition to a child of the visible rotate rows. Rows 0 and 1 are
                        // focused directly, and other rows use child 2 once five children exist.
                        // Near the end the child is 5 minus the distance to the end: with 10
                        // categories, mPosition 9 gives child 4.
                        if (mPosition <= 1) {
                            Trace.Info("#chao: 1");
                            rvTurns.getChildAt(mPosition).requestFocus();
                        } else if (mPosition == items.size() - 1 || mPosition == items.size() - 2) {
                            Trace.Info("#chao: 2:" + (5 - (categories.size() - mPosition)));
                            rvTurns.getChildAt(5 - (categories.size() - mPosition)).requestFocus();
                        } else {
                            if (rvTurns.getChildCount() >= 5) {
                                Trace.Info("#chao: 3");
                                rvTurns.getChildAt(2).requestFocus();
                            }
                        }
                    } else {
                        // Product rows: positions up to 2 are focused directly, and other rows use
                        // child 3 once seven children exist. In the last three, with more than
                        // seven children, the child is 6 minus the distance to the end: 20 items
                        // and mPosition 18 give child 4.
                        if (mPosition <= 2) {
                            Trace.Info("#chao: 1");
                            rvChange.getChildAt(mPosition).requestFocus();
                        } else if (mPosition >= (items.size() - 3) && rvChange.getChildCount() > 7) {
                            Trace.Info("#chao: 2: " + (6 - (items.size() - mPosition)));
                            rvChange.getChildAt(6 - (items.size() - mPosition)).requestFocus();
                        } else {
                            if (rvChange.getChildCount() >= 7) {
                                Trace.Info("#chao: 3");
                                rvChange.getChildAt(3).requestFocus();
                            }
                        }
                    }
                    break;
                case HIDE_LOADING:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    layoutLoading.setVisibility(View.GONE);
                    break;
                case OK_DATA_ROTATEINFOS:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    if (rotateInfos == null || rotateInfos.size() == 0) {
                        Trace.Debug("#chaos: onError");
                        myHandler.sendEmptyMessage(PLAYERROR);
                    } else {
                        // An index at or past the last entry restarts at 0; with 5 entries a saved
                        // index of 4 plays entry 0. An empty list goes to PLAYERROR instead.
                        if (currentPosition >= rotateInfos.size() - 1) {
                            currentPosition = 0;
                        }
                        Trace.Info("###########setText");
                        videoName.setText(getResources().getString(R.string.will_play) + rotateInfos.get(currentPosition).getVideoName());
                        doJson(rotateInfos.get(currentPosition).getPartnerId(), rotateInfos.get(currentPosition)
                                .getVideoUrl());
                        Map<String, String> map = new HashMap<>();
                        map.put("product_name", rotateInfos.get(currentPosition).getVideoName());
                        UmengHelper.sendUmengData("Event_Rotate_Product_Play", map);
                    }
                    break;
                case TIME_OUT:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    // Marks the lookup as timed out and shows the error page in place of the
                    // loading page.
                    timeOut = true;
                    if (layoutLoading.getVisibility() == View.VISIBLE) {
                        layoutLoading.setVisibility(View.GONE);
                    }
                    layoutError.setVisibility(View.VISIBLE);
                    buttonBack.requestFocus();
                    break;
                case OK_POSITION:
                    Trace.Debug("#chaos: handleMessage " + msg.what);
                    // Index found by getPosition; only the list highlight moves, not the playing
                    // index.
                    mPosition = msg.arg1;
                    Trace.Debug("#chao: mPosition = " + mPosition);
                    break;
                case ERROR_PLAYER:
                    // Retries the same adUrl once from the last sampled position. url records the
                    // link so a second failure on it goes to PLAYERROR, and switching is locked
                    // for 5 s meanwhile.
                    playPosition = videoPlayerPosition;
                    videoPlayerPosition = 0;
                    errorPlayer = false;
                    url = adUrl;
                    layoutLoading.setVisibility(View.VISIBLE);
                    // 5秒内禁止再次切换视频
                    canChangeVideo = false;
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canChangeVideo = true;
                        }
                    }, 5000);
                    Trace.Info("###########setText");
                    // The title is set only while currentPosition lies inside items.
                    if (currentPosition < items.size()) {
                        videoName.setText(getResources().getString(R.string.will_play) + items.get
                                (currentPosition).getVideoName());
                    }
                    myHandler.sendEmptyMessage(CANPLAY);
                    break;
                default:
                    break;
            }
        }
    }
}
