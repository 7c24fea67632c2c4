/*
 * Sets up the focus highlight of a TrackViewBuilder. A white rectangle outline is made the default
 * track style and a transparent one is registered under the tab key; padding and scale ids are
 * set, then build is called. initFocus must run with a Context that can resolve the app's colors.
 */
package com.selnolix.tvmall.presentation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.selnolix.commontrack.TrackBaseActivity;
import com.selnolix.tvmall.R;

public class FocusFactory {
    public static final String FOCUS_TYPE_DEFAULT = "DefaultTrack";
    public static final String FOCUS_TYPE_TAB = "TabTrack";

    /**
     * Keeps the builder passed to initFocus; it is only assigned there.
     */
    private TrackBaseActivity.TrackViewBuilder trackViewBuilder;


    /**
     * 初始化焦点样式
     *
     * @param tTrackViewBuilder
     */
    public void initFocus(TrackBaseActivity.TrackViewBuilder tTrackViewBuilder, Context context) {
        trackViewBuilder = tTrackViewBuilder;
        GradientDrawable tDrawDefault = new GradientDrawable();
        tDrawDefault.setShape(GradientDrawable.RECTANGLE);
        // Stroke widths are in pixels, so this outline is 4 px wide whatever the screen density.
        tDrawDefault.setStroke(4, context.getResources().getColor(R.color.white));

        GradientDrawable tDrawTab = new GradientDrawable();
        tDrawTab.setShape(GradientDrawable.RECTANGLE);
        // A transparent stroke gives the tab style the same rectangle shape but no visible border.
        tDrawTab.setStroke(4, context.getResources().getColor(R.color.transparent));

        // The same resource id is given for both the X and Y scale ids.
        trackViewBuilder
                .trackTypeId(R.id.track_type_id)
                .defaultTrackMessage(FOCUS_TYPE_DEFAULT, tDrawDefault)
                .registerDrawable(FOCUS_TYPE_TAB, tDrawTab)
                .padding(8)
                .trackScaleXId(R.id.focus_view_scale)
                .trackScaleYId(R.id.focus_view_scale)
                .build();
    }

}
