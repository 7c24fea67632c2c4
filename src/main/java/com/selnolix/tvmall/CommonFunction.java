/*
 * Screen helpers: dp to pixels, server design coordinates to this display's pixels, and date text.
 */
package com.selnolix.tvmall;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonFunction {

    // 服务器下发的坐标按 1920x1080 设计
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 把服务器坐标换算为屏幕像素：isX 为 true 时按宽度，否则按高度
     */
    public static int convertCoordinate(boolean isX, int serverValue) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        if (isX) {
            // Scales against the whole display, not one window: x = 960 on a 1280-pixel-wide
            // screen gives 960 * 1280 / 1920 = 640.
            return Math.round(serverValue * metrics.widthPixels / DESIGN_WIDTH);
        }
        return Math.round(serverValue * metrics.heightPixels / DESIGN_HEIGHT);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
