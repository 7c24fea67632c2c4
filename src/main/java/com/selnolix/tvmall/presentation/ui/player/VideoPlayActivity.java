/*
 * Player screen that starts playing one channel as soon as it is created and closes as soon as it
 * stops being visible. intentTo packs a carousel flag and a channel id into the launch intent.
 * initData reads them back before the video view is set up. The view's back-key callback closes
 * the screen without a transition animation. Resume and pause are also reported to Umeng
 * analytics.
 */
package com.selnolix.tvmall.presentation.ui.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnolix.tvmall.R;
import com.selnolix.tvmall.presentation.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayActivity extends BaseActivity {
    private TVMallVideoView videoView;
    private RelativeLayout layout;
    /**
     * Defaults that stay in effect when the launch intent lacks the extras: not carousel, channel
     * 0.
     */
    private boolean isCarousel = false;
    private int channel_id = 0;
    private final String TAG = "#VideoPlayActivity";
    public static void intentTo(Context context ,boolean isCarousel,int channel_id){
        Intent intent = new Intent(context,VideoPlayActivity.class);
        intent.putExtra("isCarousel",isCarousel);
        intent.putExtra("channel_id",channel_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.video_activity);
        // Must run before iniVideoView, which receives the channel_id read from the intent.
        initData();
        layout = (RelativeLayout) findViewById(R.id.player_layout);
        videoView = (TVMallVideoView) findViewById(R.id.video_view);
        // The video view takes focus so remote keys reach it and its key listener fires.
        videoView.setFocusable(true);
        videoView.requestFocus();
        videoView.setEnlarged(true);
        videoView.iniVideoView(true,channel_id);
        videoView.starPlay();
        videoView.setKeyListener(new TVMallVideoView.OnKeyListener() {
            @Override
            public void onkeyBack() {
                // Hides the shade image if the view has one, then runs normal back handling and
                // finishes. overridePendingTransition(0, 0) removes the exit animation.
                if (videoView.getImageShade() != null){
                    videoView.getImageShade().setVisibility(View.GONE);
                }
                VideoPlayActivity.this.onBackPressed();
                VideoPlayActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
       // Finishing on every stop means leaving the screen, for example with Home, ends it instead
       // of keeping it in the back stack. Returning needs a new launch, which starts playback
       // again.
       finish();
    }

    private void initData(){
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("isCarousel")){
            isCarousel = mIntent.getBooleanExtra("isCarousel",false);
        }
        // Because hasExtra is checked first, the -1 default is never used, and a missing extra
        // keeps channel 0.
        if (mIntent.hasExtra("channel_id")){
            channel_id = mIntent.getIntExtra("channel_id",-1);
        }
    }

}
