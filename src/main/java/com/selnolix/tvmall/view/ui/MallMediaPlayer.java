/*
 * Extends MediaPlayer to keep a public record of its playback state in mStatue, updated by each
 * lifecycle call it overrides; setStatue lets callers set the state directly.
 */
package com.selnolix.tvmall.view.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class MallMediaPlayer extends MediaPlayer
{
    public Statue mStatue = Statue.IDLE;

    public void start() throws IllegalStateException
    {
        // The state is written before the base call, so if that call throws, mStatue still shows
        // the new state; start, pause, stop, both prepare calls and setDataSource all follow this
        // order.
        mStatue = Statue.STARTED;
        super.start();
    }

    public void pause() throws IllegalStateException
    {
        mStatue = Statue.PAUSED;
        super.pause();
    }

    public void stop() throws IllegalStateException
    {
        mStatue = Statue.STOPPED;
        super.stop();
    }

    public void prepareAsync() throws IllegalStateException
    {
        mStatue = Statue.PREPARING;
        super.prepareAsync();
    }

    public void prepare()
            throws IOException, IllegalStateException
    {
        mStatue = Statue.PREPARING;
        super.prepare();
    }

    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException
    {
        mStatue = Statue.INITIALIZED;
        super.setDataSource(context, uri);
    }

    public void seekTo(int msec) throws IllegalStateException
    {
        // Seeking leaves mStatue unchanged.
        super.seekTo(msec);
    }

    public void reset()
    {
        super.reset();
        // Here the state is updated only after the base call returns.
        mStatue = Statue.IDLE;
    }

    public void release()
    {
        super.release();
        mStatue = Statue.RELEASE;
    }

    public void setStatue(Statue statue)
    {
        mStatue = statue;
    }

}
