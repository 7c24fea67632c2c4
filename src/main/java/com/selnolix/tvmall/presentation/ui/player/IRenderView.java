package com.selnolix.tvmall.presentation.ui.player;

import android.view.Surface;
import android.view.View;

/**
 * The view a video is drawn on: a SurfaceView (render type 1) or a TextureView (type 2).
 */
public interface IRenderView {

    View getView();

    /**
     * The surface to draw on, or null while the view has none yet.
     */
    Surface getSurface();
}
