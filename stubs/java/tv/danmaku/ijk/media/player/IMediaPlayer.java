/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player:ijkplayer-java is not
 * served): the listeners and MEDIA_INFO constants the app names.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/**
 * Declares start() as its only player method, where ijkplayer's IMediaPlayer also declares
 * setDataSource, prepareAsync, pause, seekTo, release and the listener setters.
 */
public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    void start();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
