/*
 * Holds one process-wide IJKPlayer reference so different screens share and release the same
 * player. getIstance creates the singleton lazily with double-checked locking on the volatile
 * field. Callers set the player themselves.
 */
package com.selnolix.tvmall.presentation.ui.player;

public class MediaPlayerManager {
    private static volatile MediaPlayerManager instance;
    private IJKPlayer mPlayer;

    private MediaPlayerManager() {}

    public static MediaPlayerManager getIstance() {
        if (instance == null) {
            synchronized (MediaPlayerManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        return instance;
    }

    public IJKPlayer getmMediaPlayer() {
        return mPlayer;
    }

    public void setmMediaPlayer(IJKPlayer iMediaPlayer) {
        mPlayer = iMediaPlayer;
    }

    /**
     * Does nothing when no player is held. Otherwise it runs both release calls in this order and
     * drops the reference, so getmMediaPlayer then returns null.
     */
    public void releasePlayer(){
        if (mPlayer != null){
            mPlayer.releaseWithoutStop();
            mPlayer.stopPlayback();
            mPlayer = null;
        }
    }
}
