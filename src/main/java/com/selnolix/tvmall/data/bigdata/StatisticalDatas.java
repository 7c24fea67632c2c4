/*
 * Defines the event names and parameter keys used for analytics reports. KKBigDataHelper.send
 * fills in the common keys itself, and the caller's map supplies each event's own keys. Event
 * names share the yigou_ prefix, and each group of keys is declared right after the event it goes
 * with.
 */
package com.selnolix.tvmall.data.bigdata;

/**
 * 
 * description : 大数据埋点参数keys
 *
 */
public class StatisticalDatas {
	
	/*公共信息*/
	public static final String KEY_MAC = "mac";
	/**
	 * send adds this key only to the Umeng map, taking its value from Constant.mAppVersionName.
	 */
	public static final String KEY_APP_VERSION = "app_version";
	/**
	 * send adds this key to both the SDK map and the Umeng map.
	 */
	public static final String KEY_APP_CHANNEL = "channel";
	/**
	 * send fills this with the current time through CommonFunction.formatDate, in the SDK map
	 * only.
	 */
	public static final String KEY_EVENT_TIME = "event_time";	
	
	/*开机事件*/
	public static final String EVENT_YG_START_APP = "yigou_app_start";
	/**
	 * Declared with the app start event.
	 */
	public static final String KEY_LAUNCHER_VERSION = "launcher_version";
	
	/*显示事件*/
	public static final String EVENT_YG_MAIN_SHOW = "yigou_main_tab";
	/**
	 * Keys declared with the main tab display event, including how long the tab stayed on screen.
	 */
	public static final String KEY_TAB_NAME = "tab_name";
	public static final String KEY_VERSION_NAME = "version_name";
	public static final String KEY_STAY_TIME = "stay_time";
	
	/**
	 * Special-topic entry event, with its id, name and window type keys.
	 */
	public static final String EVENT_YG_SPECIAL_ENTER = "yigou_special_enter";
	public static final String KEY_SPECIAL_ID = "special_id";
	public static final String KEY_SPECIAL_NAME = "special_name";
	public static final String KEY_WINDOW_TYPE = "window_type";
	
	/**
	 * Goods entry event. Its keys cover the goods, its source, the channel and the price.
	 */
	public static final String EVENT_YG_GOODS_ENTER = "yigou_goods_enter";
	public static final String KEY_GOODS_ID = "goods_id";
	public static final String KEY_GOODS_NAME = "goods_name";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_CHANNEL_NAME = "channel_name";
	public static final String KEY_GOODS_PRICE = "goods_price";

	/**
	 * Category choice event, with category id and name keys.
	 */
	public static final String EVENT_YG_CATEGORY_CHOOSE = "yigou_category_choose";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_CATEGORY_NAME = "category_name";
	
	/**
	 * No keys are declared next to this event.
	 */
	public static final String EVENT_YG_ACTIVITY_SHOW = "yigou_activity_show";
	
	/**
	 * Main click event, with keys for the channels before and after, plus play time.
	 */
	public static final String EVENT_YG_MAIN_CLICK = "yigou_main_click";
	public static final String KEY_AFTER_CHANNEL_ID = "after_channel_id";
	public static final String KEY_AFTER_CHANNEL_NAME = "after_channel_name";
	public static final String KEY_BEFORE_CHANNEL_ID = "before_channel_id";
	public static final String KEY_BEFORE_CHANNEL_NAME = "before_channel_name"; 
	public static final String KEY_PLAY_TIME = "play_time";

	public static final String EVENT_YG_EXIT_SHOW = "yigou_exit_show";
	
	/**
	 * Upgrade prompt event, with the upgrade mode key.
	 */
	public static final String EVENT_YG_UPGRADE_SHOW = "yigou_upgrade_show";
	public static final String KEY_UPGRADE_MODE = "upgrade_mode";
	
	/**
	 * Upgrade download result event; is_success carries the outcome.
	 */
	public static final String EVENT_YG_UPGRADE_DOWNLOAD_SUCCESS = "yigou_upgrade_download_success";
	public static final String KEY_IS_SUCCESS = "is_success";
	
	public static final String EVENT_YG_SEARCH_ENTER = "yigou_search_enter";
	
	/**
	 * Search keyword event, with keys for the keyword, the collect flag and the chosen content's
	 * id, name and type.
	 */
	public static final String EVENT_YG_SEARCH_KEYWORD = "yigou_search_keyword";
	public static final String KEY_KEYWORD = "keyword";
	public static final String KEY_IS_COLLECT = "is_collect";
	public static final String KEY_CONTENT_ID = "content_id";
	public static final String KEY_CONTENT_NAME = "content_name";
	public static final String KEY_CONTENT_TYPE = "content_type";
	
	/**
	 * Two carousel events, with no keys declared beside them.
	 */
	public static final String EVENT_YG_CAROUSEL_CAROUSEL_ENTER = "yigou_carousel_enter";
	public static final String EVENT_YG_CAROUSEL_CHANNEL_CLICK = "yigou_carousel_channel_click";

	public static final String EVENT_YG_SETTING_ENTER = "yigou_setting_enter";
	
	/**
	 * Settings "about" click event, with a key telling whether an upgrade is needed.
	 */
	public static final String EVENT_YG_SETTING_CLICK_ABOUT = "yigou_setting_click_about";
	public static final String KEY_NEED_UPGRADE = "need_upgrade";

	public static final String EVENT_YG_SETTING_CLICK_VER = "yigou_setting_click_ver";

	/**
	 * Favorites entry and edit events; user_operation is declared with the edit event.
	 */
	public static final String EVENT_YG_FAV_ENTER = "yigou_fav_enter";
	public static final String EVENT_YG_FAV_EDIT = "yigou_fav_edit";
	public static final String KEY_USER_OPERATION = "user_operation";
	
	public static final String EVENT_YG_FAV_EXPIRE_EMPTY = "yigou_fav_expire_empty";
	
	/**
	 * Player operation event, with activity type, activity name and before_play_time keys.
	 */
	public static final String EVENT_YG_PLAYER_OPERATION = "yigou_player_operation";
	public static final String KEY_ACTIVITY_TYPE = "activity_type";
	public static final String KEY_ACTIVITY_NAME = "activity_name";
	public static final String KEY_BEFORE_PLAY_TIME = "before_play_time";
	
	public static final String EVENT_YG_GOODS_WINDOW_CLICK = "yigou_goods_window_click";
	
	public static final String EVENT_YG_GOODS_BUY = "yigou_goods_buy";

	/**
	 * Category browse event, with a goods type key.
	 */
	public static final String EVENT_YG_GOODS_CATEGORY_BROWSE = "yigou_goods_category_browse";
	public static final String KEY_GOODS_TYPE = "goods_type";
	
	public static final String EVENT_YG_GOODS_COLLECT = "yigou_goods_collect";
}
