/*
 * Registry mapping a track type name to its drawable and non-scaling region, filled by
 * TrackViewBuilder and read through the activity's getters. Lookups with an empty or unknown type
 * return null, while registration throws on an empty type or a null drawable. Registering an
 * existing type replaces its entry.
 */
package com.selnolix.commontrack;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class TrackDrawableCache {
    private Map<String, TrackDrawableInfo> mTrackDrawableMap = new HashMap<>();

    public Drawable getTrackDrawable(String type){
        if(TextUtils.isEmpty(type)){
            return null;
        }
        TrackDrawableInfo info = mTrackDrawableMap.get(type);
        return info == null ? null : info.getDrawable();
    }

    public Rect getTrackDrawableNotScaleRegion(String type){
        if(TextUtils.isEmpty(type)){
            return null;
        }
        TrackDrawableInfo info = mTrackDrawableMap.get(type);
        return info == null ? null : info.getNotScaleRegin();
    }

    public void registerTrackDrawble(String type, Drawable drawable){
        if(TextUtils.isEmpty(type)){
            throw new IllegalArgumentException("The drawble can't be empty!");
        }

        if(drawable == null){
            throw new IllegalArgumentException("The drawble can't be null!");
        }

        // Passes no region, so TrackDrawableInfo derives it from the drawable itself.
        mTrackDrawableMap.put(type, new TrackDrawableInfo(drawable));
    }

    public void registerTrackDrawble(String type, Drawable drawable, Rect notScaleRegin){
        if(TextUtils.isEmpty(type)){
            throw new IllegalArgumentException("The drawble can't be empty!");
        }

        if(drawable == null){
            throw new IllegalArgumentException("The drawble can't be null!");
        }

        // A null region here behaves the same as the two-argument form.
        mTrackDrawableMap.put(type, new TrackDrawableInfo(drawable, notScaleRegin));
    }
}
