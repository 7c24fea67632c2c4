/*
 * Shows a promotion popup for one ActivityData. onStart loads its poster, and the check button
 * opens either a goods detail screen or a topic screen depending on type. Both the button and the
 * back key send a yigou_activity_show analytics event naming the activity, its kind and the user's
 * action. Screens are started from DynamicActivity.getInstance(), so that activity must exist
 * while the dialog is showing.
 */
package com.selnolix.tvmall.presentation.ui.others;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.R;
import com.selnolix.tvmall.data.bigdata.KKBigDataHelper;
import com.selnolix.tvmall.data.helper.DataHolderHelper;
import com.selnolix.tvmall.data.helper.SPHelper;
import com.selnolix.tvmall.domain.kkserver.model.activitypop.ActivityData;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivityPopDialog extends Dialog {

    private ImageView mPopImageView;
    private Button mCheckButton;
    /**
     * Must be non-null, because every handler below reads it without checks.
     */
    private ActivityData mData;

    public ActivityPopDialog(@NonNull Context context, @StyleRes int themeResId, ActivityData data) {
        super(context, themeResId);
        mData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitypop_layout);
        mPopImageView = (ImageView) findViewById(R.id.pop_imageview);
        mCheckButton = (Button) findViewById(R.id.pop_check);
        mCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 0 takes the single-goods path using goodsDetails; any other value is
                // treated as a topic built from specialData.
                if (mData.type == 0) {
                    // The detail data goes into the DataHolderHelper singleton rather than the
                    // intent, and it is set before startActivity.
                    DataHolderHelper.INSTANCE.setDetailsData(mData.goodsDetails);
                    Intent intent = new Intent(DynamicActivity.getInstance(), GoodsDetailActivity.class);
                    // from_name marks the popup as the entry point, joined with the activity name.
                    intent.putExtra("from_name", "活动弹窗-" + mData.activity_name);
                    DynamicActivity.getInstance().startActivity(intent);

                    Map<String,String> umengData = new HashMap<>();
                    umengData.put("activity_name",mData.activity_name);
                    umengData.put("activity_type","单个商品");
                    umengData.put("user_operation","查看");
                    KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_activity_show", umengData);
                } else {
                    DataHolderHelper.INSTANCE.setSpecialData(mData.specialData);
                    Intent intent = new Intent(DynamicActivity.getInstance(), TopicActivity.class);
                    DynamicActivity.getInstance().startActivity(intent);

                    Map<String,String> umengData = new HashMap<>();
                    umengData.put("activity_name",mData.activity_name);
                    umengData.put("activity_type","专题");
                    umengData.put("user_operation","查看");
                    KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_activity_show", umengData);
                }
                // Runs after both branches, storing the activity id as a string under
                // ACTIVITY_POP_KEY before the dialog closes.
                SPHelper.put(Constant.ACTIVITY_POP_KEY, mData.activity_id + "", 3);
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super closes the dialog first. The event is then sent with 返回 as the operation and the
        // same type split that the button uses.
        super.onBackPressed();

        Map<String,String> umengData = new HashMap<>();
        umengData.put("activity_name",mData.activity_name);
        if (mData.type == 0) {
            umengData.put("activity_type","单个商品");
        } else {
            umengData.put("activity_type","专题");
        }
        umengData.put("user_operation","返回");
        KKBigDataHelper.send(DynamicActivity.getInstance().getApplicationContext(), "yigou_activity_show", umengData);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The poster reloads on every start, with the DynamicActivity instance as Glide's
        // lifecycle owner. Disk caching keeps both the source and the result, while the memory
        // cache is skipped.
        Glide.with(DynamicActivity.getInstance())
                .load(mData.activity_poster)
                .placeholder(R.mipmap.default_recommend_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(mPopImageView);
    }
}
