/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served): a player is a device, so this opens the
 * media source's address through its data sources on a loading thread, hands the address to
 * android.media.MediaPlayer and reports ExoPlayer's states, with only the members RotateExoPlayer
 * calls.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer player;
    private Surface surface;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long pendingSeek;
    private int preparation;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        final int current = ++preparation;
        // Only an ExtractorMediaSource works in this stub; any other MediaSource throws
        // ClassCastException, while the library's player accepts any MediaSource.
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        setState(STATE_BUFFERING);
        new Thread("ExoPlayer:Loader") {
            @Override
            public void run() {
                try {
                    final Uri uri = source.open();
                    handler.post(() -> {
                        if (current == preparation) {
                            play(uri);
                        }
                    });
                } catch (IOException e) {
                    handler.post(() -> {
                        if (current == preparation) {
                            fail(e);
                        }
                    });
                }
            }
        }.start();
    }

    private void play(Uri uri) {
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
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("media error " + what + "," + extra));
            return true;
        });
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (IOException e) {
            fail(e);
        }
    }

    private void fail(IOException cause) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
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
        // In this stub the listeners are not told of this change, whereas the library's player
        // calls onPlayerStateChanged when playWhenReady changes.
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
        preparation++;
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
