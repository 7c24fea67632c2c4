/*
 * Wraps one IjkMediaPlayer with two states. The current state follows what the player has actually
 * reached; the target state records what callers last asked for, even when the player could not
 * act yet. The render view sits at index 0 of its root, and its surface is handed to the player
 * once both exist, whichever appears last. Callers set listeners, call initRenders and then
 * setVideoURI. openVideo releases any previous player and builds a new one on every call. Both
 * inner render classes call the outer bindSurface, so a surface that appears later is bound at
 * once.
 */
package com.selnolix.tvmall.presentation.ui.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;

import iapp.eric.utils.base.Trace;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video player of TVMallVideoView: an IjkMediaPlayer drawing on a render view that lives inside
 * the TVMallVideoView it currently belongs to. The player can move between views (switchRoot),
 * so that the home's small window and its full screen share one player.
 */
public class IJKPlayer {

    private static final String TAG = "IJKPlayer ";

    /**
     * These are the values of mCurrentState and mTargetState. isInPlaybackState treats ERROR, IDLE
     * and PREPARING as not ready for player calls.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYBACK_COMPLETED = 4;
    public static final int STATE_PLAYING = 5;

    /**
     * Any render type other than 1 yields a TextureView.
     */
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private final Context mContext;
    private TVMallVideoView mRoot;
    private IRenderView mRenderView;
    private IjkMediaPlayer mMediaPlayer;
    private Uri mUri;
    /**
     * Position in ms to seek to once prepared. 0 means none, so a request to seek to 0 made before
     * preparation is not repeated in onPrepared.
     */
    private int mSeekWhenPrepared;
    /**
     * start, pause and setVideoURI record the target here even when the player cannot act yet;
     * errors, completion and stopPlayback overwrite it.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * The last buffering percent, reset to 0 for each new player.
     */
    private int mCurrentBufferPercentage;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IJKPlayer(Context context, TVMallVideoView root) {
        // The application context is used only for setDataSource; render views are built from the
        // root's own context instead.
        mContext = context.getApplicationContext();
        mRoot = root;
    }

    /**
     * Creates a render of the given type (1 SurfaceView, else TextureView) in the current root,
     * replacing the previous one.
     */
    public void initRenders(int renderType) {
        // The old render is removed from its parent before the new one is added.
        if (mRenderView != null) {
            detachRender();
        }
        mRenderView = renderType == RENDER_SURFACE_VIEW ? new SurfaceRenderView(mRoot.getContext())
                : new TextureRenderView(mRoot.getContext());
        attachRender();
    }

    public IRenderView getRender() {
        return mRenderView;
    }

    /**
     * Moves the render into another TVMallVideoView; a render of another type is created anew.
     */
    public void switchRoot(TVMallVideoView root, int renderType) {
        detachRender();
        mRoot = root;
        // A null render counts as the TextureView type here, but the null check below builds a new
        // render anyway.
        int current = mRenderView instanceof SurfaceRenderView ? RENDER_SURFACE_VIEW : RENDER_TEXTURE_VIEW;
        if (mRenderView == null || current != renderType) {
            // Moving from a SurfaceView render to a root that asks for type 2 builds a new
            // TextureView; matching types reuse the same view object.
            initRenders(renderType);
        } else {
            attachRender();
        }
    }

    private void attachRender() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 puts the render behind the root's other children.
        mRoot.addView(mRenderView.getView(), 0, params);
        // Binds at once if the surface already exists; otherwise the render's surface callback
        // binds it later.
        bindSurface();
    }

    private void detachRender() {
        if (mRenderView != null && mRenderView.getView().getParent() != null) {
            ((ViewGroup) mRenderView.getView().getParent()).removeView(mRenderView.getView());
        }
    }

    private void bindSurface() {
        // Needs the player, the render and a surface all present. Whichever arrives last triggers
        // the bind, from openVideo, attachRender or a surface callback.
        if (mMediaPlayer != null && mRenderView != null && mRenderView.getSurface() != null) {
            mMediaPlayer.setSurface(mRenderView.getSurface());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * Opens the address and plays it from startPos (ms) once it is prepared.
     */
    public void setVideoURI(Uri uri, int startPos) {
        mUri = uri;
        mSeekWhenPrepared = startPos;
        mTargetState = STATE_PLAYING;
        openVideo();
    }

    public Uri getmUri() {
        return mUri;
    }

    public int getmTargetState() {
        return mTargetState;
    }

    private void openVideo() {
        // Nothing is opened until setVideoURI has given an address.
        if (mUri == null) {
            return;
        }
        // The previous player is released but the target state is kept, so the PLAYING target set
        // by setVideoURI survives.
        release(false);
        final IjkMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        mCurrentBufferPercentage = 0;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mCurrentState = STATE_PREPARED;
                // A seek stored during preparation is done now. seekTo then clears it, since the
                // state is already PREPARED.
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Trace.Warning(TAG + "error " + what + "," + extra);
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                // With no outer listener the error counts as handled (true); otherwise the outer
                // listener's answer is returned.
                return mOnErrorListener == null || mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Info counts as unhandled (false) unless an outer listener claims it.
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                mCurrentBufferPercentage = percent;
            }
        });
        try {
            player.setDataSource(mContext, mUri);
            // The surface is bound before prepareAsync when the render already has one.
            bindSurface();
            player.prepareAsync();
            // Set only after prepareAsync returns; a throw skips it and lands in the error branch.
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Trace.Warning(TAG + "unable to open " + mUri + ": " + e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                // A failure to open is reported through the same outer listener, with what 1 and
                // extra 0.
                mOnErrorListener.onError(player, 1, 0);
            }
        }
    }

    private boolean isInPlaybackState() {
        // PREPARED, PAUSED, PLAYING and PLAYBACK_COMPLETED count as playable.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // The target is set even when the player is not ready, which records the request.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing a player that is not playing changes only the target.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 stands for an unknown duration, before preparation or after an error.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        // The buffer percent is reported only while a player exists, and 0 otherwise.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    public boolean canSeekBackward() {
        return isInPlaybackState();
    }

    public boolean canSeekForward() {
        return isInPlaybackState();
    }

    public void seekTo(int msec) {
        // Seeking while playable clears any pending seek; otherwise the position waits for
        // onPrepared. For example, seekTo(5000) during PREPARING stores 5000, and onPrepared then
        // seeks there.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * Stops and frees the media player; the render stays where it is.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Here stop comes before release, unlike release(). Both states return to IDLE even
            // when there is no player.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    /**
     * Frees the player without stop. Passing false keeps the target state, as openVideo needs. The
     * states change only when a player existed.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * Takes the render out of its view; playback itself is left alone.
     */
    public void releaseWithoutStop() {
        // The render is dropped, so the next switchRoot builds a new one; the player is given no
        // new surface here.
        detachRender();
        mRenderView = null;
    }

    /**
     * Keeps the holder's surface while it exists and binds it when created. It is nulled on
     * destroy, so bindSurface skips it until it returns.
     */
    private class SurfaceRenderView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {

        private Surface mSurface;

        SurfaceRenderView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurface = holder.getSurface();
            bindSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurface = null;
        }
    }

    private class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

        private Surface mSurface;

        TextureRenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new Surface wraps each SurfaceTexture that becomes available. Returning true from
            // the destroyed callback lets the TextureView release the texture.
            mSurface = new Surface(surface);
            bindSurface();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
