/*
 * Static numeric helpers for a within-one comparison, clamping, and interpolation that snaps to
 * its target.
 */
package com.selnolix.commontrack;

class TrackUtils {

    static boolean isApproximate(int a, int b) {
        // For example, 10 and 11 match, but 10 and 12 do not.
        return Math.abs(a - b) <= 1;
    }

    static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Interpolates from source toward aim and snaps to aim once value plus fix overshoots it by at
     * least 1. With source 0, aim 100 and proportion 0.5, fix 60 gives 100, while fix 0 gives 50.
     */
    static float getFixValue(final float tSource, final float tAim, final float tTimeProportion, final float fix) {
        float tTemp;
        if(tAim >= tSource){
            tTemp = tSource + (tAim-tSource)*tTimeProportion;
            if(tTemp+fix - tAim >= 1){
                tTemp = tAim;
            }
        }else{
            tTemp = tSource + (tAim-tSource)*tTimeProportion;
            // Mirrored test for decreasing values: source 100, aim 0, proportion 0.5 and fix 60
            // give 0-(50-60)=10, so the result is 0.
            if(tAim - (tTemp-fix) >= 1){
                tTemp = tAim;
            }
        }

        return tTemp;
    }
}
