/*
 * Declares what a playback overlay must offer: showing with or without a timeout, hiding,
 * anchoring, enabling and binding a player.
 */
package com.selnolix.tvmall.presentation.ui.player;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void show(int timeOut);

    boolean isShowing();

    void show();

    void hide();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl videoView);

    void showOnce(View view);
}
