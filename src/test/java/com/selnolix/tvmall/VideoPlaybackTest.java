/*
 * Drives the app's video players with D-pad and menu keys and checks which address each one plays.
 * It covers the home window and its full-screen toggle, the full-screen channel carousel and its
 * channel menu, the goods detail video with pause, seek and category switching, and the error view
 * when playback fails. Every expected address starts with BASE, the local ShopServer.
 */
package com.selnolix.tvmall;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.tvmall.presentation.ui.WelcomeActivity;
import com.selnolix.tvmall.presentation.ui.details.GoodsDetailActivity;
import com.selnolix.tvmall.presentation.ui.dynamic.DynamicActivity;
import com.selnolix.tvmall.presentation.ui.player.IJKPlayer;
import com.selnolix.tvmall.presentation.ui.player.MediaPlayerManager;
import com.selnolix.tvmall.presentation.ui.player.TVMallVideoView;
import com.selnolix.tvmall.presentation.ui.player.VideoPlayActivity;
import com.selnolix.tvmall.stubs.ShopServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoPlaybackTest extends AppTest {

    private static final String BASE = "http://127.0.0.1:" + ShopServer.PORT;

    /**
     * String.valueOf turns a missing address into the text null, so a player with no URI fails the
     * comparison instead of throwing.
     */
    private static String playing(TVMallVideoView view) {
        return String.valueOf(view.getMediaPlayer().getmUri());
    }

    @Test
    public void homeWindowPlaysTheFirstChannelAndGoesFullScreenAndBack() throws Exception {
        launch(WelcomeActivity.class, new Intent());
        run(2500);
        DynamicActivity home = (DynamicActivity) openStarted();
        press(home, KeyEvent.KEYCODE_BACK);
        run(2500);
        // The home window's player is read from the MediaPlayerManager singleton, not from a view.
        IJKPlayer player = MediaPlayerManager.getIstance().getmMediaPlayer();
        assertEquals(BASE + "/video/channel1-a.mp4", String.valueOf(player.getmUri()));
        assertTrue(player.isPlaying());
        // DOWN moves focus onto the video window and ENTER enlarges it; BACK then shrinks it and
        // takes focus off the video.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        TVMallVideoView video = (TVMallVideoView) focus(home);
        assertTrue(video.isEnlarged());
        press(home, KeyEvent.KEYCODE_BACK);
        assertFalse(video.isEnlarged());
        assertFalse(focus(home) instanceof TVMallVideoView);
    }

    @Test
    public void fullScreenCarouselPlaysInTurnAndChangesChannelFromTheMenu() {
        VideoPlayActivity carousel = launch(VideoPlayActivity.class,
                new Intent().putExtra("isCarousel", true).putExtra("channel_id", 2));
        run(2000);
        TVMallVideoView video = carousel.findViewById(R.id.video_view);
        assertEquals(BASE + "/video/channel2-a.mp4", playing(video));
        // 31 more seconds are enough for the carousel to move from clip a to clip b of channel 2.
        run(31000);
        assertEquals(BASE + "/video/channel2-b.mp4", playing(video));

        press(carousel, KeyEvent.KEYCODE_MENU);
        assertEquals("厨电频道", ((TextView) focus(carousel)).getText().toString());
        // UP then ENTER picks the menu entry above the focused one, which switches playback to
        // channel 1's first clip.
        press(carousel, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER);
        run(1500);
        assertEquals(BASE + "/video/channel1-a.mp4", playing(video));
        // The first BACK leaves the activity running; only the second one finishes it.
        press(carousel, KeyEvent.KEYCODE_BACK);
        assertFalse(carousel.isFinishing());
        press(carousel, KeyEvent.KEYCODE_BACK);
        assertTrue(carousel.isFinishing());
    }

    @Test
    public void goodsVideoPausesSeeksAndSwitchesToAGoodsOfItsCategory() {
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 101));
        run(2000);
        TVMallVideoView video = detail.findViewById(R.id.tvmall_videoview);
        assertEquals(BASE + "/video/goods101.mp4", playing(video));
        ((android.view.ViewGroup) detail.findViewById(R.id.video_photo_rv)).getChildAt(0).requestFocus();
        press(detail, KeyEvent.KEYCODE_ENTER);
        assertTrue(video.isEnlarged());
        // A second ENTER on the enlarged video pauses it and shows the play bar and the QR image.
        press(detail, KeyEvent.KEYCODE_ENTER);
        assertFalse(video.getMediaPlayer().isPlaying());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.play_bar).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.qr_image).getVisibility());
        int before = video.getMediaPlayer().getCurrentPosition();
        // RIGHT while paused seeks forward, so the position after 1.5 s must exceed the one read
        // before.
        press(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
        run(1500);
        assertTrue(video.getMediaPlayer().getCurrentPosition() > before);

        press(detail, KeyEvent.KEYCODE_MENU);
        run(500);
        assertTrue(texts(detail.findViewById(R.id.recommend_goods_rv)).contains("布艺沙发"));
        // Two steps right and then ENTER pick a recommended item whose video, dlb103.mp4, replaces
        // goods101.mp4.
        press(detail, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        run(2000);
        assertEquals(BASE + "/video/dlb103.mp4", playing(video));
    }

    @Test
    public void aVideoThatCannotPlayShowsTheErrorView() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every media address gets a 30000 ms duration and a 200 ms preparation delay. At 100
            // ms into playback it raises an error with what 1 (MEDIA_ERROR_UNKNOWN) and extra
            // -1004 (MEDIA_ERROR_IO).
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(30000, 200);
            info.scheduleErrorAtOffset(100, 1, -1004);
            return info;
        });
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, new Intent().putExtra("goods_id", 101));
        run(2500);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.error_root).getVisibility());
    }
}
