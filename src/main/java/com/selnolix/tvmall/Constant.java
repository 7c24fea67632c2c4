/*
 * Plain static fields with no volatile or locking, plus the enums for request outcomes, browse row
 * kinds and goods categories.
 */
package com.selnolix.tvmall;

/**
 * Process-wide values: the device's and the app's identity, set by GlobalData at start, and the
 * flags and keys the screens share.
 */
public class Constant {

    /**
     * Until these are set, readers see 0 and empty strings.
     */
    public static int sVersionCode;
    public static String sPlatform = "";
    public static String mCurrentPlatform = "";
    public static String mAppVersionName = "";
    public static String mLocalMac = "";
    public static String mChannel = "";

    // 标记主界面是从欢迎界面或其他界面跳入的，此时数据已在请求中
    public static boolean isFromWelcomePage = false;
    public static boolean isFromOtherActivity = false;
    // 主界面默认选中的tab
    public static int tabIndex = 0;

    public static boolean killProcessBySystemEvent = true;
    public static boolean surfaceNoLoading = false;
    public static boolean memoryOpt = false;
    public static boolean SBRTK = false;
    public static boolean shouldChangeRender = false;

    // 播放器的render类型：1 SurfaceView，2 TextureView
    public static int IJK_RENDER_VIEW = 2;
    public static int IJK_RENDER_VIEW_DETAIL = 2;

    public static final String ACTIVITY_POP_KEY = "activity_pop";
    public static final String APP_UPGRADE_APK_NAME = "tvmall.apk";
    public static final String PLAYPOSITION = "_play_position";
    public static final String COUNT = "count";

    /**
     * Utils.doJson and KKServerService's older calls put this in their done events.
     */
    public enum ReturnType {
        SUCCESS, FAIL
    }

    public enum BrowseViewType {
        TYPE_HEADER, TYPE_RECOMMEND, TYPE_TITLE, TYPE_GOODITEM
    }

    /**
     * Each category carries its Chinese display title.
     */
    public enum CategoryType {
        TYPE_FURNITURE("家居"), TYPE_ELECTRIC("电器"), TYPE_KITCHEN("厨具"), TYPE_FOOD("食品"),
        TYPE_HEALTHCARE("保健"), TYPE_MAKEUPS("美妆"), TYPE_CLOTHES("服饰"), TYPE_UNKNOWN("其他");

        private final String title;

        CategoryType(String title) {
            this.title = title;
        }

        /**
         * Returns the title, so a constant prints as its label (TYPE_FOOD prints 食品); use name()
         * to get the identifier.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
