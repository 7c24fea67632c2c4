/*
 * Translates a launch intent into an intent for a screen in the tvmall package. Only the LAUNCHER
 * action is handled: the play_type extra selects one of four builders, each of which copies extras
 * into a new intent tagged with source "launcher". Rotate and sort launches need a sort_id other
 * than -1 and are skipped without one, while recommend and normal video launches fill missing
 * extras with defaults. Intents with any other action start nothing.
 */
package com.selnolix.tvmall.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import iapp.eric.utils.base.Trace;

/**
 * Forwarding activity: it checks the action and play_type, starts a screen inside
 * com.selnolix.tvmall, and always finishes itself.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Trace.Info("LauncherActivity intent null");
            finish();
        } else {
            Trace.Info("LauncherReceiver action = " + intent.getAction());
            // Other actions skip the dispatch and fall through to finish below.
            if ("com.selnolix.tvmall.action.LAUNCHER".equals(intent.getAction())) {
                // A missing play_type ends here; return is needed because finish does not stop
                // onCreate from continuing.
                if (!intent.hasExtra("play_type")) {
                    Trace.Info("LauncherActivity intent 缺少关键的启动类型参数");
                    finish();
                    return;
                }
                String play_type = intent.getStringExtra("play_type");
                Trace.Info("play_type = " + play_type);
                switch (play_type) {
                    case "type_rotate":
                        startRotateVideo(intent);
                        break;
                    case "type_recommend":
                        startRecommendVideo(intent);
                        break;
                    case "type_video":
                        startNormalVideo(intent);
                        break;
                    case "type_sort":
                        startSortBrowse(intent);
                        break;
                    // An unknown play_type starts nothing and falls through to finish.
                    default:
                        Trace.Info("未知类型，无法启动");
                        break;

                }
            }
            finish();
        }
    }

    private void startSortBrowse(Intent intent) {
        if (!intent.hasExtra("sort_id")) {
            Trace.Info("无法启动分类浏览，没有sortid");
            return;
        } else {
            // A missing key and an explicit -1 are both rejected: sort_id 7 starts browsing, while
            // -1 logs and returns.
            int sortid = intent.getIntExtra("sort_id", -1);
            if (sortid == -1) {
                Trace.Info("无法启动分类浏览，sortid = " + sortid);
                return;
            }
            Trace.Info("启动分类浏览，sortid = " + sortid);
            // The implicit action is limited by setPackage, so only a matching activity in the
            // tvmall package can receive it.
            Intent sortdIntent = new Intent("com.selnolix.tvall.action.browse");
            sortdIntent.setPackage("com.selnolix.tvmall");
            sortdIntent.putExtra("source", "launcher");
            sortdIntent.putExtra("sort_id", sortid);
            startActivity(sortdIntent);

        }
    }

    private void startRecommendVideo(Intent intent) {
        // Every extra is optional; a missing one is sent on as "" for strings, 0 for partner_id
        // and -1 for sort_id.
        String name = "";
        int partner_id = 0;
        int sortid = -1;
        String video_url = "";
        if (intent.hasExtra("recommend_name")) {
            name = intent.getStringExtra("recommend_name");
        }
        if (intent.hasExtra("partner_id")) {
            // The 1 is used only when the key exists but does not hold an int; an absent key keeps
            // partner_id at 0.
            partner_id = intent.getIntExtra("partner_id", 1);
        }
        if (intent.hasExtra("video_url")) {
            video_url = intent.getStringExtra("video_url");
        }
        if (intent.hasExtra("sort_id")) {
            sortid = intent.getIntExtra("sort_id", -1);
        }
        Trace.Info("启动推荐商品视频播放 name=" + name + " partner_id=" + partner_id + " sortid=" + sortid + " video_url=" + video_url);
        Intent recommendIntent = new Intent("com.selnolix.tvall.action.videoplay");
        recommendIntent.setPackage("com.selnolix.tvmall");
        recommendIntent.putExtra("source", "launcher");
        recommendIntent.putExtra("play_type", "type_recommend");
        recommendIntent.putExtra("video_url", video_url);
        recommendIntent.putExtra("recommend_name", name);
        recommendIntent.putExtra("partner_id", partner_id);
        recommendIntent.putExtra("sort_id", sortid);
        startActivity(recommendIntent);
    }

    private void startNormalVideo(Intent intent) {
        String name = "";
        int partner_id = 0;
        int sortid = -1;
        String video_url = "";
        // Absent video_position is sent as 0, while a video_position extra that is not an int
        // becomes -1 through the default below.
        int position = 0;
        if (intent.hasExtra("video_name")) {
            name = intent.getStringExtra("video_name");
        }
        if (intent.hasExtra("partner_id")) {
            partner_id = intent.getIntExtra("partner_id", 1);
        }
        if (intent.hasExtra("video_url")) {
            video_url = intent.getStringExtra("video_url");
        }
        if (intent.hasExtra("sort_id")) {
            sortid = intent.getIntExtra("sort_id", -1);
        }
        if (intent.hasExtra("video_position")) {
            position = intent.getIntExtra("video_position", -1);
        }
        Trace.Info("启动商品列表视频播放 name=" + name + " partner_id=" + partner_id + " sortid=" + sortid
                + " video_url=" + video_url + " position=" + position);
        Intent normalIntent = new Intent("com.selnolix.tvall.action.videoplay");
        normalIntent.setPackage("com.selnolix.tvmall");
        normalIntent.putExtra("source", "launcher");
        normalIntent.putExtra("play_type", "type_video");
        normalIntent.putExtra("video_name", name);
        normalIntent.putExtra("partner_id", partner_id);
        normalIntent.putExtra("video_url", video_url);
        normalIntent.putExtra("sort_id", sortid);
        normalIntent.putExtra("video_position", position);

        startActivity(normalIntent);
    }

    private void startRotateVideo(Intent intent) {
        if (!intent.hasExtra("sort_id")) {
            Trace.Info("无法启动轮播，没有sortid");
            return;
        } else {
            // Same sort_id rule as startSortBrowse: missing or -1 starts nothing.
            int sortid = intent.getIntExtra("sort_id", -1);
            if (sortid == -1) {
                Trace.Info("无法启动轮播，sortid = " + sortid);
                return;
            }
            Trace.Info("启动轮播，sortid = " + sortid);
            Intent rotateIntent = new Intent("com.selnolix.tvall.action.videoplay");
            rotateIntent.setPackage("com.selnolix.tvmall");
            rotateIntent.putExtra("source", "launcher");
            rotateIntent.putExtra("play_type", "type_rotate");
            rotateIntent.putExtra("sort_id", sortid);
            // Written as a long, so a receiver must read it with getLongExtra to get 0.
            rotateIntent.putExtra("seek_duration", 0L);
            startActivity(rotateIntent);

        }
    }


}
