/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served): a player is a device, so this hands
 * playback to android.media.MediaPlayer and reports ExoPlayer's states (1 idle, 2 buffering,
 * 3 ready, 4 ended), with only the members RotateExoPlayer calls.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class SimpleExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);

        void onRenderedFirstFrame();
    }

    private final Context context;
    private MediaPlayer player;
    private Surface surface;
    private EventListener listener;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long pendingSeek;

    public SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void prepare(Uri uri) {
        releaseMediaPlayer();
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            if (pendingSeek > 0) {
                mp.seekTo((int) pendingSeek);
            }
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
                listener.onRenderedFirstFrame();
            }
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_IDLE);
            if (listener != null) {
                listener.onPlayerError(new IOException("media error " + what + "," + extra));
            }
            return true;
        });
        try {
            player.setDataSource(context, uri);
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(STATE_IDLE);
            if (listener != null) {
                listener.onPlayerError(e);
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    public void seekTo(long positionMs) {
        pendingSeek = positionMs;
        if (player != null && state == STATE_READY) {
            player.seekTo((int) positionMs);
        }
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (player != null && state == STATE_READY) {
            if (play) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        return player != null && state >= STATE_READY ? player.getCurrentPosition() : pendingSeek;
    }

    public void release() {
        releaseMediaPlayer();
        state = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
