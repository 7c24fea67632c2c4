/*
 * Static entry points that open the app's screens. Some methods build the Intent and start it
 * here, and the rest delegate to the target activity's static intentTo, which builds its own
 * extras. The passed context is used to start the activity.
 */
package com.selnolix.tvmall.data.helper;

import android.content.Context;
import android.content.Intent;

import com.selnolix.tvmall.domain.kkserver.model.category.GoodsCategory;
import com.selnolix.tvmall.domain.kkserver.model.details.GoodDetailsData;
import com.selnolix.tvmall.presentation.ui.category.AllCategoriesActivity;
import com.selnolix.tvmall.presentation.ui.category.CategoriesActivity;
import com.selnolix.tvmall.presentation.ui.collect.CollectActivity;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.history.WatchActivity;
import com.selnolix.tvmall.presentation.ui.others.TopicActivity;
import com.selnolix.tvmall.presentation.ui.player.VideoPlayActivity;
import com.selnolix.tvmall.presentation.ui.search.SearchActivity;

import java.util.List;

public class LaunchHelper {

    public static void startSearchActivity(Context context, String hint) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The hint goes under the extra key name; a null hint is stored as a null extra.
        intent.putExtra("name",hint);
        context.startActivity(intent);
    }

    public static void startHistoryActivity(Context context) {
        // No extras are attached, so the history and collect screens start with no parameters from
        // here.
        Intent mIntent = new Intent(context, WatchActivity.class);
        context.startActivity(mIntent);
    }

    public static void startCollectActivity(Context context) {
        Intent mIntent = new Intent(context, CollectActivity.class);
        context.startActivity(mIntent);
    }


    public static void startTopicActivity(Context mContext, int specialID) {
        Intent intent = new Intent(mContext, TopicActivity.class);
        // source is always the same fixed label, and specialid carries the topic id as an int
        // extra.
        intent.putExtra("source", "应用首页推荐位");
        intent.putExtra("specialid", specialID);
        mContext.startActivity(intent);
    }

    /**
     * The category, detail and player methods only forward their arguments unchanged to each
     * activity's intentTo.
     */
    public static void startAllCategoriesActivity(Context context) {
        AllCategoriesActivity.intentTo(context);
    }

    public static void startCategoriesActivity(Context mContext,int category,List<GoodsCategory> keys) {
        CategoriesActivity.intentTo(mContext, category,keys);
    }

    public static void startGoodsDetailActivity(Context mContext,int goodsID, GoodDetailsData data, String fname) {
        GoodsDetailActivity.intentTo(mContext,goodsID,data,fname);
    }

    public static void startVideoPlayActivity(Context mContext, boolean isResume, int nextChannelID) {
        VideoPlayActivity.intentTo(mContext, isResume, nextChannelID);
    }
}
