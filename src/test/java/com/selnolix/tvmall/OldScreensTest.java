/*
 * Exercises the legacy screens: LauncherActivity forwarding by play_type, BrowseActivity's
 * category strip and goods grid, and VideoPlayActivity in rotate and single-video modes. forward
 * builds the launcher with the LAUNCHER action and returns the intent it started, or null when it
 * started none. plays reads the activity's private MediaPlayer through reflection and compares its
 * Robolectric data source with an address on the local stub server. Waits are done with run, which
 * gives the screens' loads and playback timers time to complete.
 */
package com.selnolix.tvmall;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.selnolix.tvmall.model.helper.PreferencesHelper;
import com.selnolix.tvmall.stubs.ShopServer;
import com.selnolix.tvmall.view.BrowseActivity;
import com.selnolix.tvmall.view.LauncherActivity;
import com.selnolix.tvmall.view.VideoPlayActivity;
import com.selnolix.tvmall.view.exoplayer.RotateExoPlayer;
import com.selnolix.tvmall.view.ui.BackDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OldScreensTest extends AppTest {

    /**
     * Base of every stub server address the player is expected to open.
     */
    private static final String BASE = "http://127.0.0.1:" + ShopServer.PORT;

    /**
     * The action is set on the caller's own intent before the launcher is built; the launcher must
     * finish in onCreate whether or not it forwarded anything.
     */
    private static Intent forward(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                intent.setAction("com.selnolix.tvmall.action.LAUNCHER")).create().get();
        assertTrue(launcher.isFinishing());
        return nextStarted();
    }

    private static boolean plays(VideoPlayActivity player, String url) {
        // "player" is the activity's private field name, so renaming that field breaks this lookup
        // at run time.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "player");
        // DataSource.toDataSource wraps the parsed URI the same way the shadow records it, so
        // equality means setDataSource was called with exactly this address.
        return DataSource.toDataSource(player, Uri.parse(url)).equals(shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void launcherForwardsEachPlayTypeAndRefusesIncompleteOnes() {
        Intent sort = forward(new Intent().putExtra("play_type", "type_sort").putExtra("sort_id", 3));
        assertEquals("com.selnolix.tvall.action.browse", sort.getAction());
        assertEquals(3, sort.getIntExtra("sort_id", -1));
        // Forwarded intents are marked with source "launcher".
        assertEquals("launcher", sort.getStringExtra("source"));

        Intent rotate = forward(new Intent().putExtra("play_type", "type_rotate").putExtra("sort_id", 2));
        assertEquals("com.selnolix.tvall.action.videoplay", rotate.getAction());
        assertEquals("type_rotate", rotate.getStringExtra("play_type"));
        // A rotate request without seek_duration is forwarded with 0.
        assertEquals(0L, rotate.getLongExtra("seek_duration", -1));

        Intent video = forward(new Intent().putExtra("play_type", "type_video").putExtra("sort_id", 2)
                .putExtra("video_name", "v").putExtra("video_url", "u").putExtra("partner_id", 0).putExtra("video_position", 1));
        assertEquals("type_video", video.getStringExtra("play_type"));
        assertEquals(1, video.getIntExtra("video_position", -1));

        Intent recommend = forward(new Intent().putExtra("play_type", "type_recommend").putExtra("sort_id", 2)
                .putExtra("recommend_name", "r").putExtra("video_url", "u").putExtra("partner_id", 0));
        assertEquals("r", recommend.getStringExtra("recommend_name"));

        // No play_type at all, or type_sort without a sort_id, makes the launcher finish without
        // starting anything, so null comes back.
        assertNull(forward(new Intent()));
        assertNull(forward(new Intent().putExtra("play_type", "type_sort")));
    }

    @Test
    public void browseShowsTheCategoriesAndGridAndOpensThePlayer() {
        BrowseActivity browse = launch(BrowseActivity.class, new Intent("com.selnolix.tvall.action.browse"));
        RecyclerView grid = browse.findViewById(R.id.goods_browse);
        // Polls in 500 ms steps, at most 20 times (10 s), until the grid has an adapter and the
        // launcher_image cover is no longer visible.
        for (int i = 0; i < 20 && (grid.getAdapter() == null || browse.findViewById(R.id.launcher_image).getVisibility() == View.VISIBLE); i++) {
            run(500);
        }
        RecyclerView categories = browse.findViewById(R.id.goods_category);
        // Eight entries on the strip; the grid count below works out to 2 + 7 × 5 = 37 rows.
        assertEquals(8, categories.getAdapter().getItemCount());
        // 精选 title, the header, then per category a title, its recommend row and its goods.
        assertEquals(2 + 7 * (1 + 1 + 3), grid.getAdapter().getItemCount());
        assertTrue(texts(browse).contains("精选"));

        // Two steps right and then Enter land on a tile that starts the player in rotate mode.
        press(browse, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        Intent play = nextStarted();
        assertEquals("com.selnolix.tvall.action.videoplay", play.getAction());
        assertEquals("type_rotate", play.getStringExtra("play_type"));

        press(browse, KeyEvent.KEYCODE_BACK);
        // Back on the browse page asks for confirmation through BackDialog.
        assertTrue(shownDialog() instanceof BackDialog);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void browseWindowPlaysThroughExoPlayerWhereThePlatformAsksForIt() {
        // With the application loaded lazily, these property overrides are in place before the app
        // first reads them; this board and build pair is what the browse window needs to use
        // RotateExoPlayer.
        ShadowSystemProperties.override("ro.board.platform", "hisiv500");
        ShadowSystemProperties.override("ro.build.version.incremental", "V2.1.3");
        BrowseActivity browse = launch(BrowseActivity.class, new Intent("com.selnolix.tvall.action.browse"));
        // Waits in 500 ms steps, at most 20 times, until the stub server has seen the request for
        // the window's video.
        for (int i = 0; i < 20 && !shop.requests.contains("/video/legacy7-1.mp4"); i++) {
            run(500);
        }
        // The exo player sits two fields deep, at mRotateBinder.mExoPlayer.
        assertTrue(ReflectionHelpers.getField(ReflectionHelpers.getField(browse, "mRotateBinder"), "mExoPlayer") instanceof RotateExoPlayer);
        // GlobalData's data sources opened the window's address.
        assertTrue(shop.requests.contains("/video/legacy7-1.mp4"));
    }

    @Test
    public void rotateModeLoopsTheCategoryAndDownOpensTheCategoryStrip() {
        VideoPlayActivity player = launch(VideoPlayActivity.class, new Intent("com.selnolix.tvall.action.videoplay")
                .putExtra("play_type", "type_rotate").putExtra("sort_id", 4).putExtra("source", "launcher"));
        // After 3 s the first entry of category 4 is playing; 31 s later the second one is, so the
        // rotation moves through the category's list.
        run(3000);
        assertTrue(plays(player, BASE + "/video/legacy4-1.mp4"));
        run(31000);
        assertTrue(plays(player, BASE + "/video/legacy4-2.mp4"));
        // DPAD_DOWN reveals the turns_play category strip over the video.
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, player.findViewById(R.id.turns_play).getVisibility());
    }

    @Test
    public void videoModePlaysOneGoodsAndDownOpensTheGoodsStrip() {
        VideoPlayActivity player = launch(VideoPlayActivity.class, new Intent("com.selnolix.tvall.action.videoplay")
                .putExtra("play_type", "type_video").putExtra("sort_id", 2).putExtra("video_position", 0)
                .putExtra("video_name", "电器视频5").putExtra("video_url", "dlb-legacy2-5").putExtra("partner_id", 1)
                .putExtra("source", "launcher"));
        run(3000);
        // With partner_id 1, video_url holds an id, here dlb-legacy2-5, which is resolved to
        // /video/dlb-legacy2-5.mp4 on the stub server.
        assertTrue(plays(player, BASE + "/video/dlb-legacy2-5.mp4"));
        press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, player.findViewById(R.id.change_play).getVisibility());
    }

    @Test
    public void rotateModeResumesAtTheSavedEntryAndSavesItWhenStopped() {
        // A saved index of 1 for the category 食品 makes the player resume at its second entry,
        // legacy4-2, rather than legacy4-1.
        PreferencesHelper.save("食品", 1);
        // The browse page has loaded the categories and this category's rotate list before it
        // opens the player.
        com.selnolix.tvmall.domain.kkserver.KKServerService.getInstance().getAllSortInfo();
        run(1000);
        com.selnolix.tvmall.domain.kkserver.KKServerService.getInstance().getRotateInfo(4, "食品");
        run(1000);
        org.robolectric.android.controller.ActivityController<VideoPlayActivity> controller =
                start(VideoPlayActivity.class, new Intent("com.selnolix.tvall.action.videoplay")
                        .putExtra("play_type", "type_rotate").putExtra("sort_id", 4).putExtra("seek_duration", 0L));
        run(3000);
        assertTrue(plays(controller.get(), BASE + "/video/legacy4-2.mp4"));
        // The saved index is overwritten with 0 before stopping; reading 1 afterwards shows that
        // stop writes the current entry back.
        PreferencesHelper.save("食品", 0);
        controller.pause().stop();
        assertEquals(1, PreferencesHelper.getInt("食品"));
        // Stopping also finishes the player.
        assertTrue(controller.get().isFinishing());
    }
}
