/*
 * Pairs a drawable with the Rect of insets that should not scale. An explicit region is kept as
 * the same Rect object. Without one, a NinePatchDrawable supplies its padding, and any other
 * drawable leaves an all-zero Rect.
 */
package com.selnolix.commontrack;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

class TrackDrawableInfo {
    private Drawable mDrawable;
    private Rect mNotScaleRegion = new Rect();

    public TrackDrawableInfo(Drawable drawable, Rect notScaleRegin){
        this.mDrawable = drawable;
        if(notScaleRegin == null){
            if(drawable instanceof NinePatchDrawable){
                drawable.getPadding(mNotScaleRegion);
            }
        }else{
            mNotScaleRegion = notScaleRegin;
        }
    }

    public TrackDrawableInfo(Drawable drawable){
        this(drawable, null);
    }

    public Drawable getDrawable(){
        return mDrawable;
    }

    public Rect getNotScaleRegin(){
        return mNotScaleRegion;
    }
}
