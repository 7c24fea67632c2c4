/*
 * Turns a launcher deep-link URI into the start of one screen, then finishes itself without
 * showing anything. onCreate reads the backmain and action query parameters and dispatches on the
 * action code, and the start helpers parse an integer id from their own parameter into an intent
 * extra. With backmain=1, each start goes through startWithDynamicActivityBack, which marks the
 * intent to return to the dynamic main activity and triggers data and upgrade requests. Otherwise
 * the intent carries killprocess=true. A missing URI or an unknown action opens the main activity.
 */
package com.selnolix.tvmall.presentation.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selnolix.tvmall.Constant;
import com.selnolix.tvmall.domain.kkserver.KKServerService;
import com.selnolix.tvmall.presentation.ui.category.AllCategoriesActivity;
import com.selnolix.tvmall.presentation.ui.category.CategoriesActivity;
import com.selnolix.tvmall.presentation.ui.collect.CollectActivity;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.others.TopicActivity;
import com.selnolix.tvmall.presentation.ui.player.VideoPlayActivity;
import com.selnolix.tvmall.presentation.ui.search.SearchActivity;

import iapp.eric.utils.base.Trace;

/***
 * 根据Launcher传来的参数跳转到指定的界面
 * 内部不做任何耗时操作，不呈现任何界面
 */
public class LauncherJumpActivity extends Activity {

    /**
     * True only when the URI's backmain parameter is "1" after trimming; it is set before dispatch
     * because every start path reads it.
     */
    private boolean isback = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String back = uri != null ? uri.getQueryParameter("backmain") : null;
        if (back != null && back.trim().equalsIgnoreCase("1")) {
            isback = true;
        }
        if (uri != null) {
            // A missing action becomes "-1", which matches no case and so falls to the default
            // main screen; values are trimmed, so " 3" selects goods details.
            String action = uri.getQueryParameter("action");
            if (action == null) {
                action = "-1";
            }
            action = action.trim();
            Trace.Info("launcher start action = " + action);
            // 1、根据标识不同跳转到不同的页面
            switch (action) {
                case "1": //TAB
                    startTab(uri);
                    break;
                case "2": // 专题
                    startSpecial(uri);
                    break;
                case "3": // 商品详情
                    startGoodsDetails(uri);
                    break;
                case "4": // 轮播
                    startRotate(uri);
                    break;
                case "5": // 搜索
                    Intent searchIntent = new Intent(this, SearchActivity.class);
                    searchIntent.putExtra("name", "Launcher TAB页");
                    searchIntent.setPackage("com.selnolix.tvmall");
                    if (isback) {
                        // 跳转目标界面->返回上一级->到达动态界面->返回主界面
                        startWithDynamicActivityBack(searchIntent);
                    } else {
                        // Without backmain, the target gets killprocess=true, the key BaseActivity
                        // reads to end the process when the activity is destroyed.
                        searchIntent.putExtra("killprocess", true);
                        startActivity(searchIntent);
                    }
                    break;
                case "6": // 我的收藏
                    Intent collectIntent = new Intent(this, CollectActivity.class);
                    collectIntent.setPackage("com.selnolix.tvmall");
                    if (isback) {
                        // 跳转目标界面->返回上一级->到达动态界面->返回主界面
                        startWithDynamicActivityBack(collectIntent);
                    } else {
                        collectIntent.putExtra("killprocess", true);
                        startActivity(collectIntent);
                    }
                    break;
                case "7": // 分类某一项
                    startCategory(uri);
                    break;
                case "8": // 所有分类
                    Intent allCategoriesIntent = new Intent(this, AllCategoriesActivity.class);
                    allCategoriesIntent.setPackage("com.selnolix.tvmall");
                    if (isback) {
                        // 跳转目标界面->返回上一级->到达动态界面->返回主界面
                        startWithDynamicActivityBack(allCategoriesIntent);
                    } else {
                        allCategoriesIntent.putExtra("killprocess", true);
                        startActivity(allCategoriesIntent);
                    }
                    break;
                default: // 默认启动主界面
                    startActivity(getMainIntent());
                    break;
            }
        } else {
            startActivity(getMainIntent());
        }
        // Finishes on every path, including when a helper found no valid id and started nothing,
        // in which case no screen is opened at all.
        finish();
        // Called after finish so that this invisible activity closes with no transition animation.
        overridePendingTransition(0, 0); //去除跳转动画效果
    }

    /***
     * 启动TAB页
     */
    private void startTab(Uri uri) {
        // A tabid that is present but not a number leaves id at 0, so "abc" selects tab 0; a
        // missing tabid leaves Constant.tabIndex unchanged.
        String id_str = uri.getQueryParameter("tabid");
        if (id_str != null) {
            int id = 0;
            try {
                id = Integer.valueOf(id_str.trim());
            } catch (Exception e) {
                // ignore
            }
            // The tab is passed through a shared static field, not an intent extra; the main
            // intent carries no tab information.
            Constant.tabIndex = id;
        }
        startActivity(getMainIntent());
    }

    /***
     * 某个商品分类
     */
    private void startCategory(Uri uri) {
        Intent intent = new Intent(this, CategoriesActivity.class);
        intent.setPackage("com.selnolix.tvmall");
        String id_str = uri.getQueryParameter("categoryid");
        // Unlike the other helpers, a missing or bad categoryid does not abort: category 1 is
        // used, so categoryid=x opens category 1.
        if (id_str == null) {
            intent.putExtra("category_id", 1);
        } else {
            try {
                int id = Integer.valueOf(id_str.trim());
                intent.putExtra("category_id", id);
            } catch (Exception e) {
                intent.putExtra("category_id", 1); //发生异常跳转默认分类
            }
        }
        if (isback) {
            // 跳转目标界面->返回上一级->到达动态界面->返回主界面
            startWithDynamicActivityBack(intent);
        } else {
            intent.putExtra("killprocess", true);
            startActivity(intent);
        }
    }

    /***
     * 专题
     */
    private void startSpecial(Uri uri) {
        Intent topicIntent = new Intent(this, TopicActivity.class);
        topicIntent.setPackage("com.selnolix.tvmall");
        String id_str = uri.getQueryParameter("specialid");
        // Becomes false when specialid is absent or not an integer; in that case only a log line
        // is written and no activity starts.
        boolean isSuccess = true;
        if (id_str == null) {
            isSuccess = false;
        } else {
            try {
                int id = Integer.valueOf(id_str.trim());
                topicIntent.putExtra("specialid", id);
                // The source extra is added only together with a valid id.
                topicIntent.putExtra("source", "Launcher推荐位");
            } catch (Exception e) {
                isSuccess = false;
            }
        }

        if (!isSuccess) {
            Trace.Info("无法获得正确的 special id ");
        } else {
            if (isback) {
                // 跳转目标界面->返回上一级->到达动态界面->返回主界面
                startWithDynamicActivityBack(topicIntent);
            } else {
                topicIntent.putExtra("killprocess", true);
                startActivity(topicIntent);
            }
        }
    }


    /***
     * 商品
     */
    private void startGoodsDetails(Uri uri) {
        Intent detailsIntent = new Intent(this, GoodsDetailActivity.class);
        detailsIntent.setPackage("com.selnolix.tvmall");
        // from_name is put before parsing, so it is present even on an intent that is discarded
        // because of a bad goodsid.
        detailsIntent.putExtra("from_name", "Launcher TAB推荐位");
        String id_str = uri.getQueryParameter("goodsid");
        boolean isSuccess = true;
        if (id_str == null) {
            isSuccess = false;
        } else {
            try {
                int id = Integer.valueOf(id_str.trim());
                detailsIntent.putExtra("goods_id", id);
            } catch (Exception e) {
                isSuccess = false;
            }
        }

        if (!isSuccess) {
            Trace.Info("无法获得正确的 goods id ");
        } else {
            if (isback) {
                // 跳转目标界面->返回上一级->到达动态界面->返回主界面
                startWithDynamicActivityBack(detailsIntent);
            } else {
                detailsIntent.putExtra("killprocess", true);
                startActivity(detailsIntent);
            }
        }
    }

    /***
     * 轮播
     * 启动播放
     */
    private void startRotate(Uri uri) {
        Intent rotateIntent = new Intent(this, VideoPlayActivity.class);
        rotateIntent.setPackage("com.selnolix.tvmall");
        String id_str = uri.getQueryParameter("rotateid");
        boolean isSuccess = true;
        if (id_str == null) {
            isSuccess = false;
        } else {
            try {
                int id = Integer.valueOf(id_str.trim());
                // The rotateid value is passed to the video player under the channel_id key.
                rotateIntent.putExtra("channel_id", id);
            } catch (Exception e) {
                isSuccess = false;
            }
        }
        if (!isSuccess) {
            Trace.Info("无法获得正确的 rotate channel id ");
        } else {
            if (isback) {
                // 跳转目标界面->返回上一级->到达动态界面->返回主界面
                startWithDynamicActivityBack(rotateIntent);
            } else {
                rotateIntent.putExtra("killprocess", true);
                startActivity(rotateIntent);
            }
        }
    }

    /***
     * 以动态界面作为返回键的主界面启动
     */
    private void startWithDynamicActivityBack(Intent intent) {
        // The shared flag is set before the target starts; the target gets backmain=true, the key
        // BaseActivity reads to open the dynamic main activity on back.
        Constant.isFromOtherActivity = true;
        intent.putExtra("backmain", true);
        startActivity(intent);
        // These requests get the application context rather than this activity, which finishes at
        // the end of onCreate.
        KKServerService.getInstance().getDynamicTabData(getApplicationContext());
        KKServerService.getInstance().getAppUpgradeInfo(true, getApplicationContext()); // 升级信息
    }

    /***
     * 获取TVMall App 启动主界面Intent（TAB , Dynamic）
     */
    private Intent getMainIntent() {
        // Builds an explicit intent from package and class-name strings, so the target is resolved
        // when the activity starts rather than through a class reference.
        Intent intent = new Intent();
        intent.setPackage("com.selnolix.tvmall");
        intent.setClassName("com.selnolix.tvmall", "com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity");
        return intent;
    }
}
