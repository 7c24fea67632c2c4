/*
 * Shows the exit confirmation dialog with a horizontal row of recommended goods. onCreate builds
 * the views, subscribes to EventBus and asks for hot search data, either from DataHolderHelper's
 * cache or from the server. The PopSearchEvent then handled on the main thread fills the adapter.
 * The dialog stays subscribed only between show and dismiss. Yes exits through HomeTab and
 * finishes DynamicActivity, while No, Back and a recommended item just close it, and each of these
 * paths sends a yigou_exit_show analytics event.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.event.PopSearchEvent;
import com.selnolix.tvmall.data.helper.DataHolderHelper;
import com.selnolix.tvmall.data.helper.LaunchHelper;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.presentation.component.CustomRecyclerView;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.HomeTab;

import iapp.eric.utils.base.Trace;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuitDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private Button mBtnQuitYes;
    private Button mBtnQuitNo;

    private QuitAdapter quitAdapter;
    private CustomRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    public QuitDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quit_dialog_layout);
        initView();

        // Subscribes before requesting data, so a PopSearchEvent posted during either request call
        // already finds this handler.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // use cached hot search data if available, otherwise request it
        if (DataHolderHelper.INSTANCE.isHotSearchAvailable()) {
            DataHolderHelper.INSTANCE.sendHotSearchData();
        } else {
            KKServerService.getInstance().getPopSearch();
        }
    }

    @Override
    public void onBackPressed() {
        // super cancels the dialog, which goes through the dismiss override and unsubscribes from
        // EventBus before the analytics event is sent.
        super.onBackPressed();
        Trace.Info("dialog onBackPressed");

        Map<String,String> umengData = new HashMap<>();
        umengData.put("user_operation","继续使用-返回键");
        KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_exit_show", umengData);
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate only on the first show. Later shows therefore reuse the goods
        // already loaded and need only this re-registration after dismiss unsubscribed.
        super.show();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unsubscribing on each dismiss keeps events away from a hidden dialog, and the check
        // keeps repeated dismiss calls from unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss first, which also unsubscribes, and then branch on which button was
        // pressed.
        dismiss();
        if (v.getId() == R.id.quit_yes) {
            // On the exit path, HomeTab.exitSafely(false) runs before DynamicActivity finishes,
            // and the event is sent last through the application context.
            HomeTab.getInstance().exitSafely(false);
            DynamicActivity.getInstance().finish();

            Map<String,String> umengData = new HashMap<>();
            umengData.put("user_operation","退出");
            KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_exit_show", umengData);
        } else {
            Map<String,String> umengData = new HashMap<>();
            umengData.put("user_operation","继续使用-按钮");
            KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_exit_show", umengData);
        }
    }

    private void initView() {
        recyclerView = (CustomRecyclerView) findViewById(R.id.recommend_goods_rv);
        // 水平布局
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setChangeType(1);
        quitAdapter = new QuitAdapter();
        quitAdapter.setListener(new QuitAdapter.QuitDialogItemListener() {
            @Override
            public void itemClick(int position) {
                // The int received here is the goods id from QuitAdapter. It is passed on as
                // LaunchHelper's second argument, with the dialog named as the source.
                LaunchHelper.startGoodsDetailActivity(DynamicActivity.getInstance(), position, null, "退出提示框");
                // Closing after the launch also unsubscribes from EventBus.
                dismiss();

                Map<String,String> umengData = new HashMap<>();
                umengData.put("user_operation","继续使用-推荐");
                KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_exit_show", umengData);
            }
        });


        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 0;
                outRect.top = 0;
                // Offsets are raw pixels: 18 on each side gives 36 between neighbouring cards and
                // 18 at both ends, with no vertical spacing.
                outRect.left = 18;
                outRect.right = 18;
            }
        });
        recyclerView.setAdapter(quitAdapter);

        mBtnQuitYes = (Button) findViewById(R.id.quit_yes);
        mBtnQuitNo = (Button) findViewById(R.id.quit_no);
        mBtnQuitYes.setOnClickListener(this);
        mBtnQuitNo.setOnClickListener(this);
        // set default focus on No button
        mBtnQuitNo.requestFocus();

        // disable right key of Yes button
        mBtnQuitYes.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down action is consumed; key-up and all other keys return false, so
                // normal handling continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
                }
                return false;
            }
        });
        // disable left key of No button
        mBtnQuitNo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Mirrors the Yes handler with the left key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                }
                return false;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventMessage(PopSearchEvent event) {
        // Failed responses are ignored, leaving whatever goods the adapter already shows, which is
        // an empty row before the first success. On success, event.data must be non-null.
        if (event.isSuccess) {
            quitAdapter.setGoods(event.data.goods);
        }
    }
}
