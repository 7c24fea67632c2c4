/*
 * Shows the detail screen for one goods item on a TV with D-pad navigation. Detail data arrives as
 * an EventBus event, either after a server request by goods id or when a shared holder re-sends
 * data it already has; the subscriber only posts codes to a main-thread Handler, which fills the
 * views or shows an error. Goods of type 1 play in a video view with a thumbnail strip; type 2
 * goods show their images in a ViewFlipper that auto-advances while a side button has focus. The
 * collect and QR buttons update local collect and watch tables and open dialogs, and analytics
 * maps are sent on entry, stop, window clicks, collect and buy. onCreate must run initView before
 * initListener, because listeners are attached to the views found there, and initListener before
 * initData, because the data request can produce the first event.
 */
package com.selnolix.tvmall.presentation.ui.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.selnolix.tvmall.CommonFunction;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.BaseEvent;
import com.selnolix.tvmall.data.event.GoodsDetailsEvent;
import com.selnolix.tvmall.data.event.SystemEvent;
import com.selnolix.tvmall.data.helper.DataHolderHelper;
import com.selnolix.tvmall.domain.database.CollectSQLUtils;
import com.selnolix.tvmall.domain.database.WatchSQLUtils;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.domain.kkserver.model.details.GoodDetailsData;
import com.selnolix.tvmall.presentation.component.CommonUi;
import com.selnolix.tvmall.presentation.component.CustomRecyclerView;
import com.selnolix.tvmall.presentation.ui.BaseActivity;
import com.selnolix.tvmall.presentation.ui.category.GoodsDataManager;
import com.selnolix.tvmall.presentation.ui.player.IRenderView;
import com.selnolix.tvmall.presentation.ui.player.TVMallVideoView;
import com.umeng.analytics.MobclickAgent;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsDetailActivity extends BaseActivity {
    /**
     * Prefix for every Trace log line written by this screen.
     */
    private final String TAG = "#GoodsDetailActivity ";

    /**
     * Source screen name taken from the intent; it is sent as the "source" analytics value and
     * stays null when the extra is absent.
     */
    private String fromName;

    private RelativeLayout rootlayout;
    private RelativeLayout layout;
    private RelativeLayout layoutInfo;
    /**
     * Full-image dialog; a new instance is built on every showImageFull call.
     */
    private GoodsImageFullDialog goodsImageFullDialog;
    /**
     * QR dialog, created lazily on the first QR click and reused after that.
     */
    private QrDialog qrDialog;
    /**
     * Current render surface of the player; no code in this class assigns or reads it.
     */
    private IRenderView mCurrentRender;


    /**
     * A ViewStub can be inflated only once, so this flag switches showFailedData from inflate() to
     * plain setVisibility after the first failure.
     */
    private boolean isFailedShow = false;
    /**
     * Same once-only inflate guard, for the no-video-or-photo placeholder stub.
     */
    private boolean isNoVideoPhotoShoe = false;

    //data
    private GoodDetailsData detailsData;
    /**
     * Starts true and is recomputed in setData from goods.type == 1, so initListener, which runs
     * before any data, always sees true.
     */
    private boolean hasVideo = true;
    /**
     * Index of the flipper child and strip item that are currently highlighted; it wraps back to 0
     * after the last image.
     */
    private int flipperPosition = 0;
    /**
     * Goods id used for the collect and watch lookups; -1 means none, and a successful event with
     * state 1 overwrites it with the server's goods_id.
     */
    private int goodsId = -1;
    /**
     * Set when no usable goods id or held detail data exists; together with noGoodsDetail it
     * triggers DATA_FAILED.
     */
    private boolean noGoodsId = false;
    /**
     * Set when the intent carries no details_data extra; initData only checks for the extra and
     * never reads its value.
     */
    private boolean noGoodsDetail = false;
    /**
     * True while the video fills the screen; setData then skips refocusing and resetting the strip
     * so the full-screen view is not disturbed.
     */
    private boolean fullScreen = false;
    /**
     * Viewing start time in whole seconds, subtracted from the current time to get the stay_time
     * analytics value.
     */
    private long startTime;
    /**
     * Ensures the video margins are applied only on the first showDataView call.
     */
    private boolean isFirst = true;
    /**
     * Whether the goods is in the local collect table; it chooses the mark icon pair and the
     * collect analytics label.
     */
    private boolean isCollect = false;
    /**
     * Whether a watch record already exists, which decides between updating and adding that record
     * in setData.
     */
    private boolean isWatch = false;
    /**
     * Result of the QR check in updataUI; setData gives initial focus to the QR button when true
     * and to the mark button otherwise.
     */
    private boolean hasQr = true;
    /**
     * Set only when onPause paused the video, so onResume restarts playback only for a pause it
     * caused.
     */
    private boolean isPause = false;

    /**
     * Builds the launch intent and adds each extra only when it carries a value, so initData can
     * test with hasExtra; passing -1 leaves out goods_id, and a null fromName leaves out
     * from_name.
     */
    public static void intentTo(Context context, int goods_id, GoodDetailsData detailsData, String fromName) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        if (goods_id != -1) {
            intent.putExtra("goods_id", goods_id);
        }
        if (detailsData != null) {
            intent.putExtra("details_data", (Parcelable) detailsData);
        }
        if (fromName != null) {
            intent.putExtra("from_name", fromName);
        }
        context.startActivity(intent);
    }

    /**
     * Order matters: the subscriber is registered before initData, because initData can trigger
     * the detail event, and the views must exist before listeners are attached to them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trace.Info(TAG + " onCreate");
        setContentView(R.layout.goods_detail_activity);
        EventBus.getDefault().register(this);
        initView();
        initListener();
        initData();
    }

    /**
     * Picks the data source. A goods_id extra other than -1 starts a server request. Without that
     * extra, data held by DataHolderHelper is re-sent. When neither source is usable and there is
     * also no details_data extra, the screen fails at once.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        if (intent.hasExtra("goods_id")) {
            goodsId = intent.getIntExtra("goods_id", -1);
            Trace.Info(TAG + " has goods_id = " + goodsId);
            if (goodsId != -1) {
                KKServerService.getInstance().getGoodsDetails(goodsId);
            } else {
                noGoodsId = true;
            }
        } else {
            Trace.Info(TAG + " get detailData");
            // Held data is re-sent, and startTime is set here because no server round trip marks
            // the start of viewing.
            if (DataHolderHelper.INSTANCE.isDetailsDataAvailable()) {
                DataHolderHelper.INSTANCE.sendDetailsData();
                startTime = System.currentTimeMillis() / 1000;
            } else {
                Trace.Info(TAG + " has no goods_id");
                noGoodsId = true;
            }
        }

        if (intent.hasExtra("from_name")) {
            fromName = intent.getStringExtra("from_name");
            Trace.Info(TAG + " from_name = " + fromName);
        }

        if (intent.hasExtra("details_data")) {
            Trace.Info(TAG + " has details_data");
        } else {
            Trace.Info(TAG + " has no details_data");
            noGoodsDetail = true;
        }

        // Failure needs both flags. For example, intentTo(ctx, -1, null, name) with an empty
        // holder sets both and posts DATA_FAILED, while a caller passing details data without an
        // id does not fail here.
        if (noGoodsDetail && noGoodsId) {
            Trace.Info(TAG + " has no data");
            handler.sendEmptyMessage(DATA_FAILED);
        }

    }

    /**
     * Reads collect and watch state from the local tables by goodsId and shows the unfocused mark
     * icon. It also decides QR visibility: type 0 or any type other than 1 and 2 hides the QR
     * button, and types 1 and 2 show it only when qr_code is not empty.
     */
    private void updataUI() {
        isCollect = CollectSQLUtils.isCollect(this, goodsId);
        Trace.Info(TAG + "goodsId = " + goodsId);
        if (isCollect) {
            markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark21));
            markInfo.setText(getResources().getString(R.string.cancel_collect));
        } else {
            markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark1));
            markInfo.setText(getResources().getString(R.string.join_collect));
        }
        Trace.Info(TAG + " isCollect = " + isCollect);
        isWatch = WatchSQLUtils.isWatch(this, goodsId);
        Trace.Info(TAG + " isWatch = " + isWatch);

        if (detailsData.goods != null) {
            Trace.Info(TAG + "detailsData.goods.qr_code_type = " + detailsData.goods.qr_code_type);
            if (detailsData.goods.qr_code_type == 0) {
                Trace.Info(TAG + " has GR = no");
                layoutQr.setVisibility(View.GONE);
                noQr.setVisibility(View.VISIBLE);
                hasQr = false;
            } else if (detailsData.goods.qr_code_type == 1 || detailsData.goods.qr_code_type == 2) {
                if (detailsData.goods.qr_code.equals("")) {
                    Trace.Info(TAG + " has GR = no");
                    layoutQr.setVisibility(View.GONE);
                    noQr.setVisibility(View.VISIBLE);
                    hasQr = false;
                } else {
                    Trace.Info(TAG + " has GR = yes");
                    layoutQr.setVisibility(View.VISIBLE);
                    noQr.setVisibility(View.GONE);
                    hasQr = true;
                }
            } else {
                Trace.Info(TAG + " has GR = no");
                layoutQr.setVisibility(View.GONE);
                noQr.setVisibility(View.VISIBLE);
                hasQr = false;
            }
        }

    }

    /**
     * Message codes for the handler below; DATA_FAILED, DATA_OK and GOODS_DOWN come from the event
     * path, and SHOW_NEXT drives the image auto-advance.
     */
    private final int GET_FOCUES = 1;
    private final int DATA_FAILED = 2;
    private final int DATA_OK = 3;
    private final int GOODS_DOWN = 4;
    private final int SHOW_NEXT = 5;
    /**
     * Runs on the main thread, so results posted from the EventBus subscriber, whatever its
     * posting thread, can safely change views here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Besides showing the error, this releases the player and hides the strip, info
                // panel, flipper and video, so no stale content stays behind the message.
                case DATA_FAILED:
                    showFailedData(getResources().getString(R.string.data_error));
                    if (videoView != null) {
                        if (videoView.getMediaPlayer() != null) {
                            videoView.getMediaPlayer().release(true);
                        }
                        recyclerView.setVisibility(View.GONE);
                        layoutInfo.setVisibility(View.GONE);
                        flipper.setVisibility(View.GONE);
                        videoView.setVisibility(View.GONE);
                    }
                    break;
                case DATA_OK:
                    setData();
                    break;
                case GOODS_DOWN:
                    showFailedData(getResources().getString(R.string.goods_down));
                    break;
                // Advances the flipper and moves the strip highlight to match. With 3 images the
                // position goes 0, 1, 2; at 2, showNext wraps the flipper to child 0 and the
                // position resets to 0, and the highlight is applied after 50 ms so the
                // scrolled-to item has a view holder. The message reposts itself every 6000 ms
                // until itemFocus or onDestroy removes it.
                case SHOW_NEXT:
                    flipper.showNext();
                    if (flipperPosition == detailsData.goods.images.size() - 1) {
                        recyclerView.scrollToPosition(0);
                        flipperPosition = 0;
                        flipper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getAdapterHolder(flipperPosition);
                            }
                        }, 50);
                    } else {
                        flipperPosition++;
                        recyclerView.scrollToPosition(flipperPosition);
                        getAdapterHolder(flipperPosition);
                    }
                    handler.sendEmptyMessageDelayed(SHOW_NEXT, 6000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called only for DATA_OK. It fills text and rating, runs updataUI, derives hasVideo, sets
     * focus and the strip contents, records the watch entry, and then calls showDataView. Any
     * goods that is not of type 1 forces fullScreen off.
     */
    @SuppressLint("SetTextI18n")
    private void setData() {
        if (detailsData.goods != null) {
            phoneNum.setText(" " + detailsData.goods.telephone);
            goodsName.setText(detailsData.goods.goods_name);
            goodsPrice.setText("￥ " + String.valueOf(detailsData.goods.price));
            Trace.Info(TAG + " detailsData.goods.star_score = " + detailsData.goods.star_score);
            Trace.Info(TAG + " detailsData.goods.type = " + detailsData.goods.type);
            opinions.setRating(detailsData.goods.star_score);
            // Must run before the focus choice below, because it sets hasQr.
            updataUI();

            hasVideo = (detailsData.goods.type == 1);
            if (!hasVideo) {
                fullScreen = false;
            }
            Trace.Info(TAG + " hasVideo = " + hasVideo);
            if (!fullScreen) {
                if (hasQr) {
                    layoutQr.requestFocus();
                } else {
                    layoutMark.requestFocus();
                }

                if (hasVideo) {
                    // In video mode the adapter also gets the poster and a true flag; otherClick
                    // subtracts one from positions in this mode, so the strip has one leading
                    // entry before the images.
                    adapter.setImageList(detailsData.goods.images, detailsData.server_addr, true, detailsData.goods.goods_poster);
                } else if (detailsData.goods.images != null && detailsData.goods.images.size() != 0) {
                    adapter.setImageList(detailsData.goods.images, detailsData.server_addr);
                }
            }

            // An existing watch record is updated and a missing one is added, so each goods keeps
            // at most one record kept by this screen.
            if (isWatch) {
                boolean watch = WatchSQLUtils.updateWatchDetail(this, detailsData.goods.goods_id, detailsData.goods.goods_name,
                        detailsData.goods.goods_poster, detailsData.goods.price);
                Trace.Info(TAG + " watch = " + watch);
            } else {
                boolean watch = WatchSQLUtils.addWatch(this, detailsData.goods.goods_id, detailsData.goods.goods_name,
                        detailsData.goods.goods_poster, detailsData.goods.price);
                Trace.Info(TAG + " watch = " + watch);
            }
            showDataView();
        }
    }

    private LinearLayoutManager layoutManager;
    private LinearLayout loadLayout;
    private ViewStub failLayout;
    private ViewStub noVideoPhoto;
    private RelativeLayout layoutMark;
    private RelativeLayout layoutQr;
    private TextView noQr;
    private GoodsDetailAdapter adapter;
    private CustomRecyclerView recyclerView;
    private ViewFlipper flipper;
    private TVMallVideoView videoView;

    private TextView phoneNum;
    private TextView goodsName;
    private TextView goodsPrice;
    private RatingBar opinions;

    private ImageView markIcon;
    private TextView markInfo;

    private ImageView qrIcon;
    private TextView qrInfo;


    //in failed layout
    private TextView failed_msg;
    private TextView message;

    /**
     * Finds views and sets up the thumbnail strip as a horizontal list. Each item gets 10 px of
     * left and right spacing and 25 px of top and bottom spacing.
     */
    private void initView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = new GoodsDetailAdapter(this);

        loadLayout = (LinearLayout) findViewById(R.id.load_layout);
        failLayout = (ViewStub) findViewById(R.id.detail_data_failed);
        noVideoPhoto = (ViewStub) findViewById(R.id.no_video_photo);
        layout = (RelativeLayout) findViewById(R.id.layout);
        flipper = (ViewFlipper) findViewById(R.id.photo_list);
        videoView = (TVMallVideoView) findViewById(R.id.tvmall_videoview);
        phoneNum = (TextView) findViewById(R.id.number);
        goodsName = (TextView) findViewById(R.id.good_name);
        goodsPrice = (TextView) findViewById(R.id.good_price);
        opinions = (RatingBar) findViewById(R.id.ratingBar);

        flipper.setInAnimation(this, R.anim.left_in);
        flipper.setOutAnimation(this, R.anim.left_out);

        recyclerView = (CustomRecyclerView) findViewById(R.id.video_photo_rv);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setChangeType(1);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 10;
                outRect.right = 10;
                outRect.top = 25;
                outRect.bottom = 25;
            }
        });
        recyclerView.setAdapter(adapter);

        layoutInfo = (RelativeLayout) findViewById(R.id.good_detail);
        phoneNum = (TextView) findViewById(R.id.number);
        goodsName = (TextView) findViewById(R.id.good_name);
        goodsPrice = (TextView) findViewById(R.id.good_price);
        opinions = (RatingBar) findViewById(R.id.ratingBar);

        layoutMark = (RelativeLayout) findViewById(R.id.mark_layout);
        markIcon = (ImageView) findViewById(R.id.mark_icon);
        markInfo = (TextView) findViewById(R.id.mark_describe);

        layoutQr = (RelativeLayout) findViewById(R.id.qr_layout);
        qrIcon = (ImageView) findViewById(R.id.qr_icon);
        qrInfo = (TextView) findViewById(R.id.qr_describe);

        noQr = (TextView) findViewById(R.id.no_qr);
    }

    /**
     * Wires the video back key, the strip item callbacks, and the key, focus and click handling of
     * the mark (collect) and QR buttons.
     */
    private void initListener() {
        if (hasVideo) {
            videoView.setKeyListener(new TVMallVideoView.OnKeyListener() {
                @Override
                public void onkeyBack() {
                    // Leaves full screen: the video returns to its original size and stops taking
                    // focus, and the strip is reset to position 0. Focus goes to item 0 after 50
                    // ms, once the item has been laid out and has a holder.
                    videoView.originalSize();
                    videoView.setFocusable(false);
                    fullScreen = false;
                    visibleView();
                    if (detailsData != null && detailsData.goods != null && detailsData.goods.images != null) {
                        recyclerView.scrollToPosition(0);
                        adapter.setImageList(detailsData.goods.images, detailsData.server_addr, true, detailsData.goods.goods_poster);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listAdapterRequestFocus(0);
                            }
                        }, 50);
                    }
                }
            });
        }
        adapter.setListener(new GoodsDetailAdapter.ItemListener() {
            // The first strip item either switches the video to full screen and hides the strip
            // and info, or, for image goods, opens the full-image dialog at image 0;
            // sendWindowsData records 1 for video and 2 for images.
            @Override
            public void firstClick() {   //全屏视频
                if (hasVideo) {
                    videoView.fullScreen();
                    videoView.setFocusable(true);
                    videoView.requestFocus();
                    fullScreen = true;
                    goneView();
                    sendWindowsData(1);
                } else {   //点击图片，全屏显示
                    if (detailsData.goods.images != null && detailsData.goods.images.size() != 0) {
                        showImageFull(0, detailsData.goods.images);
                        sendWindowsData(2);
                    }
                }
            }

            // Other items open the full-image dialog. In video mode the video is paused first and
            // the index is shifted by one to skip the leading entry; for example, item 3 opens
            // image 2. The dialog's dismiss listener restarts playback.
            @Override
            public void otherClick(int position) {  //点击图片全屏显示
                if (hasVideo) {
                    videoView.setShowDialog(true);
                    videoView.pausePlay();
                    if (detailsData.goods.images != null && detailsData.goods.images.size() != 0) {
                        showImageFull(position - 1, detailsData.goods.images);
                    }
                } else {
                    if (detailsData.goods.images != null && detailsData.goods.images.size() != 0) {
                        showImageFull(position, detailsData.goods.images);
                    }
                }
                sendWindowsData(2);
            }

            // For image goods, the flipper jumps to the focused item and the auto-advance stops,
            // and every saved holder gets its imageView2 shown again. In all modes the focused
            // holder is stored as viewHolder2 for the button focus handlers.
            @Override
            public void itemFocus(int position) {
                if (!hasVideo) {
                    flipper.setDisplayedChild(position);
                    flipperPosition = position;
                    if (viewHolder2 != null && viewHolder2.imageView2.getVisibility() == View.GONE) {
                        viewHolder2.imageView2.setVisibility(View.VISIBLE);
                    }
                    if (viewHolder != null) {
                        viewHolder.imageView2.setVisibility(View.VISIBLE);
                        viewHolder = null;
                    }
                    handler.removeMessages(SHOW_NEXT);
                }
                justGetAdapterHolder(position);
            }
        });

        // Consumes D-pad left when there are no images and no video, so focus cannot move onto an
        // empty strip; any other key returns false and gets default handling.
        layoutMark.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if ((detailsData == null || detailsData.goods == null || detailsData.goods.images == null ||
                                detailsData.goods.images.size() == 0)
                                && !hasVideo) { //图片，没有
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        layoutMark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the mark icon switches to its focused form (mark2 when
                // collected, mark11 when not), and the image auto-advance starts if it is not
                // already pending and there are more than one image.
                if (hasFocus) {
                    handler.removeMessages(GET_FOCUES);
                    if (isCollect) {
                        markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark2));
                    } else {
                        markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark11));
                    }
                    markInfo.setTextColor(getResources().getColor(R.color.white));
                    if (!handler.hasMessages(SHOW_NEXT)) {
                        if (!hasVideo &&
                                detailsData.goods.images != null &&
                                detailsData.goods.images.size() > 1) {
                            handler.sendEmptyMessageDelayed(SHOW_NEXT, 6000);
                        }
                    }
                    Trace.Info(TAG + " flipperPosition = " + flipperPosition);
                    // Hides the overlay on the last focused strip item for image goods, or for
                    // video goods only when the position is 0.
                    if (viewHolder2 != null) {
                        if (!hasVideo || flipperPosition == 0) {
                            viewHolder2.imageView2.setVisibility(View.GONE);
                        }
                    }
                    if (Constant.surfaceNoLoading && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (isCollect) {
                        markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark21));
                    } else {
                        markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark1));
                    }

                    markInfo.setTextColor(getResources().getColor(R.color.not_focus));
                }
            }
        });
        // Toggles collection. On success the icon uses its focused form, since this button still
        // holds focus, and the text and isCollect flip; on failure only a toast is shown. The
        // analytics event is sent either way.
        layoutMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCollect) {   //删除
                    boolean isDelete = CollectSQLUtils.cancelCollect(GoodsDetailActivity.this, goodsId);
                    if (isDelete) {
                        CommonUi.getInstance().showToast(GoodsDetailActivity.this, getResources().getString(R.string.ok_cancel_collect), Toast.LENGTH_SHORT);
                        markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark11));
                        markInfo.setText(getResources().getString(R.string.join_collect));
                        isCollect = false;
                    } else {
                        CommonUi.getInstance().showToast(GoodsDetailActivity.this, getResources().getString(R.string.failed_cancel_collect), Toast.LENGTH_SHORT);
                    }
                    sendCollectData("取消收藏");
                } else {    //添加
                    boolean isSuccess = false;
                    // Adding stores the goods_id from the loaded data, while cancelling above uses
                    // the goodsId field.
                    if (detailsData != null && detailsData.goods != null) {
                        isSuccess = CollectSQLUtils.addCollect(GoodsDetailActivity.this, detailsData.goods.goods_id,
                                detailsData.goods.goods_name, detailsData.goods.goods_poster, detailsData.goods.price);
                    }
                    if (isSuccess) {
                        CommonUi.getInstance().showToast(GoodsDetailActivity.this, getResources().getString(R.string.ok_join_collect), Toast.LENGTH_SHORT);
                        markIcon.setImageDrawable(getResources().getDrawable(R.drawable.mark2));
                        markInfo.setText(getResources().getString(R.string.cancel_collect));
                        isCollect = true;
                    } else {
                        CommonUi.getInstance().showToast(GoodsDetailActivity.this, getResources().getString(R.string.failed_join_collect), Toast.LENGTH_SHORT);
                    }
                    sendCollectData("收藏");
                }
            }
        });

        // Same left-key rule as the mark button: with no images and no video, moving left is
        // consumed.
        layoutQr.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if ((detailsData.goods.images == null || detailsData.goods.images.size() == 0)
                                && !hasVideo) { //图片，没有
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Mirrors the mark button's focus handling: focused QR icon and white text, auto-advance
        // start, and overlay hiding on the stored holder.
        layoutQr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handler.removeMessages(GET_FOCUES);
                    qrIcon.setImageDrawable(getResources().getDrawable(R.drawable.qr_icon2));
                    qrInfo.setTextColor(getResources().getColor(R.color.white));
                    if (!handler.hasMessages(SHOW_NEXT)) {
                        if (!hasVideo &&
                                detailsData.goods.images != null &&
                                detailsData.goods.images.size() > 1) {
                            handler.sendEmptyMessageDelayed(SHOW_NEXT, 6000);
                        }
                    }
                    if (viewHolder2 != null) {
                        if (!hasVideo || flipperPosition == 0) {
                            viewHolder2.imageView2.setVisibility(View.GONE);
                        }
                    }
                    if (Constant.surfaceNoLoading && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    qrIcon.setImageDrawable(getResources().getDrawable(R.drawable.qr_icon1));
                    qrInfo.setTextColor(getResources().getColor(R.color.not_focus));
                }
            }
        });
        layoutQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trace.Info(TAG + " layoutQr onClick");
                // Tells the video view a dialog is showing; the QR dialog's dismiss listener
                // clears this flag again.
                if (hasVideo) {
                    videoView.setShowDialog(true);
                }
                showDialog();
                sendBuyData();
            }
        });
    }

    /**
     * Shows the images full screen starting at the given index. Closing the dialog resumes video
     * playback when the goods has video.
     */
    private void showImageFull(int positon, List<String> images) {
        goodsImageFullDialog = new GoodsImageFullDialog(this, R.style.ImageFullDialog, this, positon, images);
        goodsImageFullDialog.show();
        goodsImageFullDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (hasVideo) {
                    videoView.starPlay();
                }
            }
        });
    }

    /**
     * The QR content is set only when the dialog is first created; later calls just show the same
     * dialog again.
     */
    private void showDialog() {
        if (qrDialog == null) {
            qrDialog = new QrDialog(this, R.style.MallDialog);
            qrDialog.show();
            qrDialog.setQrInfo(detailsData.goods.qr_code_type, detailsData.goods.qr_code, detailsData.server_addr);
            qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (hasVideo) {
                        videoView.setShowDialog(false);
                    }
                }
            });
        } else {
            qrDialog.show();
        }
    }

    /**
     * Inflates the placeholder stub the first time and shows it again after that. It hides the
     * message text found under the failed_msg id and gives the root the video-loading background
     * color.
     */
    private void showNoPhoto() {
        if (isNoVideoPhotoShoe) {
            noVideoPhoto.setVisibility(View.VISIBLE);
        } else {
            noVideoPhoto.inflate();
            rootlayout = (RelativeLayout) findViewById(R.id.error_root);
            message = (TextView) findViewById(R.id.failed_msg);
            message.setVisibility(View.GONE);
            rootlayout.setBackgroundColor(getResources().getColor(R.color.video_loading_bg));
            isNoVideoPhotoShoe = true;
        }
    }

    private GoodsDetailAdapter.DetailHolder viewHolder;
    private GoodsDetailAdapter.DetailHolder viewHolder2;

    /**
     * Moves the highlight: the previous holder gets imageView2 shown and the holder at position
     * gets it hidden. An item that is not laid out yields a null holder, and the resulting
     * NullPointerException is caught, which leaves viewHolder null.
     */
    private void getAdapterHolder(int position) {
        Trace.Info(TAG + " position = " + position);
        try {
            if (viewHolder != null) {
                viewHolder.imageView2.setVisibility(View.VISIBLE);
            }
            viewHolder = (GoodsDetailAdapter.DetailHolder) recyclerView.findViewHolderForAdapterPosition(position);
            viewHolder.imageView2.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the holder at position, which is null when the item is not laid out; the focus
     * handlers check for null before using it.
     */
    private void justGetAdapterHolder(int position) {
        try {
            viewHolder2 = (GoodsDetailAdapter.DetailHolder) recyclerView.findViewHolderForAdapterPosition(position);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null holder, for an item that is not laid out yet, throws a NullPointerException that is
     * caught, so no focus change happens.
     */
    private void listAdapterRequestFocus(int position) {
        try {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            ((GoodsDetailAdapter.DetailHolder) viewHolder).itemView.requestFocus();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Trace.Info(TAG + "#dev onRestart");
    }

    /**
     * Restarts the video only if onPause paused it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            Trace.Info(TAG + "start video");
            videoView.starPlay();
            isPause = false;
        }

        MobclickAgent.onResume(this);
    }

    /**
     * Pauses the video only for video goods and marks that the pause came from here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Trace.Info(TAG + "#dev onPause");

        if (hasVideo) {
            Trace.Info(TAG + "pause video");
            videoView.pausePlay();
            isPause = true;
        }

        MobclickAgent.onPause(this);
    }

    /**
     * Reports the visit each time the screen stops, with stay time measured from startTime.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Trace.Info(TAG + "#dev onStop");
        sendEnterDate();
    }

    /**
     * The pending auto-advance is removed so the handler stops touching views, and the subscriber
     * is unregistered before the view tree is taken apart.
     */
    @Override
    protected void onDestroy() {
        if (handler.hasMessages(SHOW_NEXT)) {
            handler.removeMessages(SHOW_NEXT);
        }
        CommonUi.getInstance().dismissToast();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Runs after super.onDestroy and releases drawable callbacks and child views under the
        // main layout.
        unbindDrawables(layout);
        System.gc();
    }

    /**
     * Walks the tree depth-first, clearing each background's callback. AdapterView children are
     * skipped because AdapterView does not support removeAllViews.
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

    /**
     * 详情页数据读取回调
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(BaseEvent event) {
        // Detail data callback on the posting thread. Before replacing detailsData, sendEnterDate
        // reports the stay on any item already loaded. A null payload or null goods fails; state 1
        // shows the data, and any other state shows the goods-down message.
        Trace.Info(TAG + " event = " + event.toString());
        if (event instanceof GoodsDetailsEvent) {
            sendEnterDate();
            Trace.Info(TAG + " get goods details data = " + event.isSuccess);
            if (event.isSuccess) {
                detailsData = ((GoodsDetailsEvent) event).data;
                if (detailsData == null) {
                    handler.sendEmptyMessage(DATA_FAILED);
                } else {
                    if (detailsData.goods == null) {
                        handler.sendEmptyMessage(DATA_FAILED);
                        return;
                    }
                    Trace.Info(TAG + " goods state = " + detailsData.goods.state);
                    if (detailsData.goods.state == 1) {
                        handler.sendEmptyMessage(DATA_OK);
                        // The handler runs DATA_OK later through the message queue, so when
                        // posting happens on the main thread, goodsId is already updated by the
                        // time updataUI reads it.
                        goodsId = detailsData.goods.goods_id;
                    } else {
                        handler.sendEmptyMessage(GOODS_DOWN);
                    }

                }
            } else {
                handler.sendEmptyMessage(DATA_FAILED);
            }
            // Restarts the stay timer for the newly received item, whatever the outcome.
            startTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * 接收到系统通知
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessage(SystemEvent event) {
        // Delivered on a background thread. The screen closes only when the kill flag is off and
        // the receiver type equals 14; otherwise the player is released and the visit is reported.
        if (!Constant.killProcessBySystemEvent && event.getReceiverType() == 14) {
            finish();
        } else {
            if (videoView != null && videoView.getMediaPlayer() != null) {
                videoView.getMediaPlayer().release(true);
            }
            sendEnterDate();
        }
    }

    private void showDataView() {
        // Hides the loading view and shows either the video or the images. It then shows the info
        // panel, and the strip when there is something to list, unless the video is full screen.
        loadLayout.setVisibility(View.GONE);

        Trace.Info(TAG + " hasVideo = " + hasVideo);
        if (hasVideo) {

            // The video gets a 60 dp left and 100 dp top margin once, applied only when its parent
            // uses RelativeLayout params.
            if (isFirst) {
                isFirst = false;
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
                    lp.leftMargin = CommonFunction.dip2px(this, 60);
                    lp.topMargin = CommonFunction.dip2px(this, 100);
                    videoView.setLayoutParams(layoutParams);
                }
            }

            videoView.setVisibility(View.VISIBLE);
            flipper.setVisibility(View.INVISIBLE);
            if (isNoVideoPhotoShoe) {
                noVideoPhoto.setVisibility(View.GONE);
            }
            videoView.iniVideoView(detailsData);
            // Highlights the current strip item after 50 ms, giving the list time to lay out its
            // holders.
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdapterHolder(flipperPosition);
                }
            }, 50);
        } else {
            videoView.setVisibility(View.GONE);
            if (isNoVideoPhotoShoe) {
                noVideoPhoto.setVisibility(View.GONE);
            }
            // For goods without video, the player is reset to normal size, made unfocusable and
            // released, so nothing keeps playing behind the images.
            videoView.originalSize();
            videoView.setFocusable(false);
            if (videoView.getMediaPlayer() != null) {
                videoView.getMediaPlayer().release(true);
            }
            fullScreen = false;
            // Type 2 fills the flipper with one ImageView per image URL; any other non-video type
            // shows the no-photo placeholder.
            if (detailsData.goods.type == 2) {   //图片
                flipper.setVisibility(View.VISIBLE);
                if (detailsData.goods.images != null) {
                    for (String imageUrl : detailsData.goods.images) {
                        flipper.addView(getImageView(imageUrl));
                    }
                }
                flipper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAdapterHolder(flipperPosition);
                    }
                }, 50);
            } else {
                showNoPhoto();
            }

        }
        Trace.Info(TAG + " showDataView");
        if (!fullScreen) {

            // The strip is shown when there is at least one image or a video, and stays hidden for
            // an empty image list.
            if ((detailsData.goods.images != null && detailsData.goods.images.size() != 0) || hasVideo) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            layoutInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading view and shows the message in the failure layout, inflating the stub on
     * first use and reusing the found text view after that.
     */
    private void showFailedData(String msg) {
        loadLayout.setVisibility(View.GONE);
        if (isFailedShow) {
            failLayout.setVisibility(View.VISIBLE);
            failed_msg.setText(msg);
        } else {
            failLayout.inflate();
            failed_msg = (TextView) findViewById(R.id.failed_msg);
            failed_msg.setText(msg);
            isFailedShow = true;
        }
    }

    /**
     * Hides the failure layout only if it was ever inflated.
     */
    private void hideFailedData() {
        if (isFailedShow) {
            failLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the strip and info panel again, as after leaving full-screen video.
     */
    private void visibleView() {
        recyclerView.setVisibility(View.VISIBLE);
        layoutInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the strip and info panel so the full-screen video has the whole screen.
     */
    private void goneView() {
        recyclerView.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.GONE);
    }

    /**
     * Builds one flipper page: the image is centered without cropping and loaded by Glide.
     */
    private ImageView getImageView(String res) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // URLs that do not start with "http" are treated as relative and prefixed with
        // server_addr; for example, "img/a.jpg" becomes server_addr + "img/a.jpg".
        if (!res.startsWith("http")) {
            String finalurl = detailsData.server_addr + res;
            res = finalurl;
            Trace.Info(TAG + " res = " + res);
        }

        // The memory cache is skipped and animation is turned off, so each page loads without a
        // crossfade.
        Glide.with(this).load(res).skipMemoryCache(true).dontAnimate().into(imageView);
        return imageView;
    }

    /**
     * Wraps a view so its layout-param width and height can be read and set as plain int
     * properties.
     */
    public static class ViewWrapper {
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getWidth() {
            return mTarget.getLayoutParams().width;
        }

        /**
         * Setting a size writes the layout params and requests a new layout so the change takes
         * effect.
         */
        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }

        public int getHeight() {
            return mTarget.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mTarget.getLayoutParams().height = height;
            mTarget.requestLayout();
        }
    }

    /**
     * Sends the visit analytics only once detail data with goods is loaded. Goods of type 1 get
     * the video label and all other types the image-text label.
     */
    private void sendEnterDate() {
        Trace.Info(TAG + " sendEnterDate");
        Trace.Info(TAG + "detailsData == null  " + (detailsData == null));
        if (detailsData != null && detailsData.goods != null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("source", fromName);
            map.put("goods_name", detailsData.goods.goods_name);
            map.put("goods_id", String.valueOf(detailsData.goods.goods_id));
            map.put("goods_price", String.valueOf(detailsData.goods.price));
            map.put("category_id", String.valueOf(detailsData.goods.category_id));
            String name = GoodsDataManager.getIstance().getCategoryName(detailsData.goods.category_id);
            map.put("category_name", name);
            if (detailsData.goods.type == 1) {
                map.put("goods_type", "视频商品");
            } else {
                map.put("goods_type", "图文商品");
            }
            if (isCollect) {
                map.put("is_collect", "是");
            } else {
                map.put("is_collect", "不是");
            }
            // Stay time in seconds; for example, a startTime of 1000 and a current time of 1045 s
            // gives "45".
            map.put("stay_time", String.valueOf(System.currentTimeMillis() / 1000 - startTime));
            KKBigDataHelper.send(this, "yigou_goods_enter", map);
        }
    }

    /**
     * Reports a full-screen window opening; type 1 gets the video label and any other value the
     * image label. Nothing is sent before data is loaded.
     */
    private void sendWindowsData(int type) {
        Map<String, String> map = new HashMap<String, String>();
        if (detailsData != null && detailsData.goods != null) {
            if (type == 1) {
                map.put("window_type", "视频");
            } else {
                map.put("window_type", "图片");
            }
            map.put("goods_name", detailsData.goods.goods_name);
            map.put("goods_id", String.valueOf(detailsData.goods.goods_id));
            map.put("goods_price", String.valueOf(detailsData.goods.price));
            map.put("category_id", String.valueOf(detailsData.goods.category_id));
            String name = GoodsDataManager.getIstance().getCategoryName(detailsData.goods.category_id);
            map.put("category_name", name);
            KKBigDataHelper.send(this, "yigou_goods_window_click", map);
        }
    }

    /**
     * Reports a collect or cancel action with the given operation label, whether or not the
     * database change succeeded.
     */
    private void sendCollectData(String operation) {
        Map<String, String> map = new HashMap<String, String>();
        if (detailsData != null && detailsData.goods != null) {
            map.put("goods_name", detailsData.goods.goods_name);
            map.put("goods_id", String.valueOf(detailsData.goods.goods_id));
            map.put("goods_price", String.valueOf(detailsData.goods.price));
            map.put("category_id", String.valueOf(detailsData.goods.category_id));
            String name = GoodsDataManager.getIstance().getCategoryName(detailsData.goods.category_id);
            map.put("category_name", name);
            map.put("user_operation", operation);
            KKBigDataHelper.send(this, "yigou_goods_collect", map);
        }
    }

    /**
     * Reports a QR (buy) click together with the goods fields and the current collect state.
     */
    private void sendBuyData() {
        Map<String, String> map = new HashMap<String, String>();
        if (detailsData != null && detailsData.goods != null) {
            map.put("goods_name", detailsData.goods.goods_name);
            map.put("goods_id", String.valueOf(detailsData.goods.goods_id));
            map.put("goods_price", String.valueOf(detailsData.goods.price));
            map.put("category_id", String.valueOf(detailsData.goods.category_id));
            String name = GoodsDataManager.getIstance().getCategoryName(detailsData.goods.category_id);
            map.put("category_name", name);
            if (isCollect) {
                map.put("is_collect", "是");
            } else {
                map.put("is_collect", "不是");
            }
            KKBigDataHelper.send(this, "yigou_goods_buy", map);
        }
    }
}
