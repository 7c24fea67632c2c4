/*
 * Keeps a SimpleExoPlayer only between the activity's start and stop. It remembers the address,
 * the position and the play-when-ready flag across releases, so initPlayer can rebuild the same
 * playback. One of the onCreate overloads ties it to a TextureView or a SurfaceView, and the
 * surface is handed to the player whenever both exist. Player state changes, errors and the first
 * rendered frame pass straight to the callback.
 */
package com.selnolix.tvmall.view.exoplayer;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.selnolix.tvmall.GlobalData;

import iapp.eric.utils.base.Trace;

/**
 * ExoPlayer for the browse page's rotating video window (Configuration.EXOPLAYER_FOR_ROTATE).
 * It follows the activity's lifecycle, reads through GlobalData's data sources and reports the
 * player's states to OnEXOPlayerCallBack: 2 buffering, 3 ready, 4 ended.
 */
public class RotateExoPlayer implements Player.EventListener, VideoListener {

    /**
     * One bandwidth meter is shared by all instances and passed to GlobalData's data source
     * factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    public interface OnEXOPlayerCallBack {
        void onRenderedFirstFrame();

        void onPlayStateChange(boolean playWhenReady, int state);

        void onPlayError();
    }

    private final Application mApplication;
    private SimpleExoPlayer mPlayer;
    private OnEXOPlayerCallBack mCallBack;
    private Surface mSurface;
    private Uri mUri;
    /**
     * Both values survive releases: the position in ms to resume from, and whether to play once
     * ready, which is true by default.
     */
    private long mResumePosition;
    private boolean mPlayWhenReady = true;

    public RotateExoPlayer(Application application) {
        mApplication = application;
    }

    public void setOnEXOPlayerCallBack(OnEXOPlayerCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Each surface texture is wrapped in a fresh Surface. On destroy the player's surface is set
     * to null, and returning true lets the view release the texture.
     */
    public void onCreate(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void onCreate(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setSurface(null);
            }
        });
    }

    private void setSurface(Surface surface) {
        // Stored even when there is no player, so initPlayer can attach it later.
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setVideoSurface(surface);
        }
    }

    /**
     * Both onStart and onResume call initPlayer, which does nothing when a player already exists,
     * so no second player is built.
     */
    public void onStart() {
        initPlayer();
    }

    public void onResume() {
        initPlayer();
    }

    public void onPause() {
        if (mPlayer != null) {
            // The position is saved, but the remembered play-when-ready flag is left as it was;
            // the player itself lives until onStop.
            mResumePosition = mPlayer.getCurrentPosition();
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void onStop() {
        releasePlayer();
    }

    private void initPlayer() {
        if (mPlayer == null) {
            mPlayer = ExoPlayerFactory.newSimpleInstance(mApplication, new DefaultTrackSelector());
            mPlayer.addListener(this);
            mPlayer.addVideoListener(this);
            // This may be null before any surface exists; the surface callback sets it later.
            mPlayer.setVideoSurface(mSurface);
            // With a known address, the rebuilt player seeks to the saved position before
            // preparing, so playback continues where the last player was released.
            if (mUri != null) {
                mPlayer.seekTo(mResumePosition);
                mPlayer.setPlayWhenReady(mPlayWhenReady);
                mPlayer.prepare(buildMediaSource(mUri));
            }
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The address is read through GlobalData's data source factory; the cast requires the
        // application to be GlobalData.
        return new ExtractorMediaSource.Factory(((GlobalData) mApplication).buildDataSourceFactory(BANDWIDTH_METER))
                .createMediaSource(uri);
    }

    /**
     * Plays url from the position given by the last seekTo.
     */
    public void setUri(String url) {
        // initPlayer ensures a player exists. The new address is then prepared from
        // mResumePosition, so after seekTo(30000) the new url starts at 30 s.
        mUri = Uri.parse(url);
        initPlayer();
        mPlayer.setPlayWhenReady(mPlayWhenReady);
        mPlayer.seekTo(mResumePosition);
        mPlayer.prepare(buildMediaSource(mUri));
    }

    public void seekTo(long positionMs) {
        mResumePosition = positionMs;
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        // Without a player, the remembered flag is reported.
        return mPlayer != null ? mPlayer.getPlayWhenReady() : mPlayWhenReady;
    }

    public int getPlayBackState() {
        return mPlayer != null ? mPlayer.getPlaybackState() : Player.STATE_IDLE;
    }

    /**
     * Without a player, this falls back to the saved position, for example where the last release
     * happened.
     */
    public long getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : mResumePosition;
    }

    public void releasePlayer() {
        if (mPlayer != null) {
            // The position is saved before release, so the next initPlayer resumes there.
            mResumePosition = mPlayer.getCurrentPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is ExoPlayer's own Player state value, forwarded unchanged.
        if (mCallBack != null) {
            mCallBack.onPlayStateChange(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Trace.Warning("RotateExoPlayer error: " + error);
        if (mCallBack != null) {
            mCallBack.onPlayError();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        if (mCallBack != null) {
            mCallBack.onRenderedFirstFrame();
        }
    }
}
