package com.selnolix.tvmall;

/**
 * Player and scrolling settings; GlobalData.configurePlayerType changes them per platform.
 */
public class Configuration {

    public static boolean EXOPLAYER_FOR_ROTATE = false;
    public static boolean USE_TEXTUREVIEW = true;
    public static boolean SCROLL_DELAY = false;
    public static boolean SCROLL_SMOOTH_ENABLE = true;
    public static long SCROLL_DELAY_TIME = 300;
}
