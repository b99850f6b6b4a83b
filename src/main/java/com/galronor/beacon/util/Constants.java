/*
 * Gathers the string keys, integer codes, enums, date formats and storage path that the beacon
 * code shares, so that each side of an exchange uses the same value. The nested interfaces group
 * the values by use: Intent extras, broadcast actions, activity request codes, preference keys,
 * and server JSON fields. The class-level fields hold shared date formatters and numeric codes for
 * statistics and alerts. Several keys in different groups share one string, and a few fields
 * differ only in spelling or case, so the group a key sits in does not keep it apart from others.
 */
package com.galronor.beacon.util;

import android.os.Environment;

import java.text.SimpleDateFormat;

/**
 * Interface fields are implicitly public static final, so every String and int here is a
 * compile-time constant copied into the classes that use it; changing a value takes effect only
 * once those classes are recompiled.
 */
public class Constants {
	/**
	 * Activity之间传递参数（Intent）
	 * 
	 */
	public interface IntentParam {
		/**
		 * 开启服务，开始扫描Beacon设备所需要的指定的信息
		 */
		String INTENT_APP_SDKVERSION = "sdkversion";// SDK版本
		String INTENT_APP_ID = "appid";// APPID
		String INTENT_APP_NAME = "appname";// App名称
		String INTENT_APP_DEVKEY = "devkey";// 开发者KEY
		String INTENT_APP_DEVACCOUNT = "devaccount";// 开发者账户
		String INTENT_INSTALL_TIME = "installtime";// 安装时间
		String INTENT_APP_ISPUSH = "ispush";// 是否允许推送

		String INTENT_APP_UID = "appuid";// 服务端绑定的唯一标识
		String INTENT_START_TIME = "start_time";
		String INTENT_END_TIME = "end_time";

		String INTENT_TYPE_STATISTICS = "type_statistics";

		String INTENT_BEACONSHOW_URL = "beaconshow_url";
		String INTENT_DOWNLOAD_URL = "download_url";

		String INTENT_SETTINGTITLE = "setting_title";
		String INTENT_SETTINGVALUE = "setting_value";

		// 设备型号
		String INTENT_MODEL = "model";
		// SDK版本
		String INTENT_VERSION = "version";
		// 远程算法测用参数
		String INTENT_RANGINGDATA = "rangingdata";
		// 测距用
		String INTENT_RANGINGDATA_UUID = "uuid";
		/**
		 * These ranging keys are the same strings as ResponseParam's JSON_BEACON_UUID,
		 * JSON_BEACON_MAJOR and JSON_BEACON_MINOR ("uuid", "major", "minor").
		 */
		String INTENT_RANGINGDATA_MAJOR = "major";
		String INTENT_RANGINGDATA_MINOR = "minor";
		String INTENT_RANGINGDATA_KEY = "key";
		/**
		 * Same string "appid" as INTENT_APP_ID, so one Intent or Bundle holds only one of the two,
		 * and the later put overwrites the earlier.
		 */
		String INTENT_RANGINGDATA_APPID = "appid";

		// 预警用
		String INTENT_ALERT_STATUS = "alert_status";
		String INTENT_ALERT_LEVEL = "alert_level";
		String INTENT_ALERT_MESSAGE = "alert_message";
		String INTENT_ALERT_TITLE = "alert_title";
	}

	// 广播Action
	public interface BroadCastAction {
		/**
		 * Intent filters match the whole action string, so the add and delete actions are separate
		 * and a receiver has to register each one it wants.
		 */
		String ACTION_ADDRANGINGDATA = "com.galronor.beacon.ACTION_ADDRANGINGDATA";
		String ACTION_DELRANGINGDATA = "com.galronor.beacon.ACTION_DELRANGINGDATA";
	};

	/**
	 * Activity之间传递请求响应码
	 * 
	 */
	public interface RequestCode {
		/**
		 * Codes are built on DEFAULT 0xf000 (61440); for example REQUEST_ALERT is 0xf000 + 6 =
		 * 0xf006 = 61446. Results are told apart only by this number, so values must stay unique.
		 */
		static final int DEFAULT = 0xf000;

		static final int REQUEST_IMAGE = DEFAULT + 5;
		static final int REQUEST_ALERT = DEFAULT + 6;
		static final int SHOW_CURRENTRSSI = DEFAULT + 7;

		/**
		 * START_FOREGROUND is 0 and sits outside the DEFAULT block, so it cannot collide with the
		 * codes 0xf001 to 0xf007.
		 */
		static final int START_FOREGROUND = 0x0000;

		/**
		 * Offsets 1 to 4 go to the settings codes and 5 to 7 to the codes above; a new code needs
		 * offset 8 or higher to stay unique.
		 */
		static final int SETTING_MAJOR = DEFAULT + 1;
		static final int SETTING_MINOR = DEFAULT + 2;
		static final int SETTING_SHOPNO = DEFAULT + 3;
		static final int SETTING_INTERVAL = DEFAULT + 4;

	}

	/**
	 * ordinal() and values() follow declaration order, so inserting a constant between existing
	 * ones renumbers every constant after it.
	 */
	public enum ScanState {
		INTERVAL_CHECKIN, // 两个入场区域之间，移动模式
		INTERVAL_CHECKOUT, // 两个出场区域之间，移动模式
		INTERVAL_NOTMOVE_CHECKIN, // 两个入场区域之间，静止模式
		INTERVAL_NOTMOVE_CHECKOUT, // 两个出口区域之间，静止模式
		INTERVAL_NIGHT // 夜间
	}

	public enum CheckInState {
		CHECK_MULTIPOINT, CHECK_SINGLEPOINT, CHECK_OTHERPOINT
	}

	/**
	 * 偏好设置中使用的键
	 * 
	 */
	public interface PreferenceParam {
		/**
		 * 商场当前识别号
		 */
		String PREFERENCE_SHOPID = "shopid";
		/**
		 * 商场当前信息
		 */
		String PREFERENCE_SHOPINFO = "shopinfo";
		/**
		 * 服务和APP启动 用作登录的用户名
		 */
		String PREFERENCE_USERNAME = "username";
		/**
		 * 服务器地址
		 */
		String PREFERENCE_WIZARCANIP = "wizarcanip";
	}

	/**
	 * 服务器请求与响应中使用的键
	 * 
	 */
	public interface ResponseParam {

		/**
		 * Many keys below share one string, such as "id" (area, range area, bind UID, beacon,
		 * checkpoint, push) and "name" (shop, area); they are told apart only by the JSON object
		 * they are read from.
		 */
		String JSON_RESULT = "result";
		String JSON_SERVER_STATUS = "serverStatus";
		String JSON_SERVER_MESSAGE = "message";

		// Area请求参数
		String PARAMS_SHOPID = "shopid";
		/**
		 * PARAMS_SHOPNAME and PARAMS_AREANAME are both "name", so one request map cannot carry
		 * both values.
		 */
		String PARAMS_SHOPNAME = "name";
		String PARAMS_AREAID = "id";
		String PARAMS_AREANAME = "name";
		String PARAMS_AREADETAILID = "detailid";
		String PARAMS_AREATYPE = "type";
		/**
		 * PARAMS_SHOPINFO and PARAMS_SHOPID have the same strings as the preference keys
		 * PREFERENCE_SHOPINFO and PREFERENCE_SHOPID.
		 */
		String PARAMS_SHOPINFO = "shopinfo";
		String PARAMS_VALIDATETIME = "validatetime";
		String PARAMS_STATUS = "status";
		String PARAMS_REASON = "reason";

		String PARAMS_RANGEAREAID = "id";
		String PARAMS_RANGEAREAINFOS = "infos";

		// RangeArea返回内容
		String JSON_RANGEAREA = "rangearea";
		String JSON_RANGEAREA_INFOS = "infos";
		String JSON_RANGEAREA_ID = "id";

		// BindUID返回内容
		String JSON_BINDUID = "id";

		String JSON_RANGE = "range";

		// Area返回内容
		String JSON_AREA = "area";
		String JSON_AREA_ID = "id";
		String JSON_AREA_NAME = "name";
		/**
		 * Differs from JSON_AREA_DETAIL_ID only by the underscore; a lookup made with the other
		 * spelling misses the field.
		 */
		String JSON_AREA_DETAIL_ID = "detailid";
		String JSON_AREA_DETAIL_ID2 = "detail_id";
		String JSON_AREA_TYPE = "type";
		String JSON_AREA_SHOP = "shop";

		// 商店信息返回内容
		String JSON_SHOP_NAME = "name";
		String JSON_SHOP_ADDRESS = "address";
		String JSON_SHOP_LOGO = "logo";

		// Beacon返回内容
		String JSON_RXP = "rxp";

		String JSON_BEACONSHOPINFO = "beaconshopinfo";
		String JSON_BEACONS = "beacons";
		String JSON_BEACON_ID = "id";
		/**
		 * JSON keys are case-sensitive, so "id", "beaconid" and "beaconId" (ID, ID2, ID3) are
		 * three separate fields.
		 */
		String JSON_BEACON_ID2 = "beaconid";
		String JSON_BEACON_X = "x";
		String JSON_BEACON_Y = "y";
		// 楼层信息
		String JSON_BEACON_FLOOR = "floor";
		String JSON_BEACON_AREAID = "areaid";
		String JSON_BEACON_ID3 = "beaconId";

		String JSON_BEACON_UUID = "uuid";
		String JSON_BEACON_MAJOR = "major";
		String JSON_BEACON_MINOR = "minor";
		String JSON_BEACON_UPDATETIME = "update_time";
		/**
		 * Another spelling of the update-time field, distinct from "update_time" above.
		 */
		String JSON_BEACON_UPDATETIME2 = "beaconupdatetime";

		/**
		 * CamelCase forms of uuid, major and minor; these are separate keys from the lower-case
		 * ones above.
		 */
		String JSON_BEACON_UUID2 = "beaconUuid";
		String JSON_BEACON_MAJOR2 = "beaconMajor";
		String JSON_BEACON_MINOR2 = "beaconMinor";
		// 信号强度
		String JSON_BEACON_RXP = "rxp";
		String JSON_BEACON_HEIGHT = "height";
		String JSON_BEACON_DAMPFACTOR = "dampfactor";
		String JSON_BEACON_SHOPID = "shopid";
		String JSON_BEACON_POSITIONID = "positionId";
		String JSON_BEACON_VENDORSHOPID = "vendorShopId";
		String JSON_BEACON_VENDORAREAID = "vendorAreaId";
		String JSON_BEACON_BUILDINGID = "buildingid";

		String JSON_SERVER_SHOPID = "server_shop_id";

		String JSON_LOCALSHOP_ID = "localshopid";

		// 预警信息关联描述
		String JsON_SHOP_ACTIVITIES = "activities";
		String JSON_BEACONSHOW = "beaconshows";
		// 消息Id
		String JSON_BEACONSHOW_MSGID = "msgId";
		// 消息标题
		String JSON_BEACONSHOW_MSGTITLE = "msgTitle";
		// 消息内容
		String JSON_BEACONSHOW_MSGCONTENT = "msgContent";
		// 图片Url
		String JSON_BEACONSHOW_ICON = "showicon";

		String JSON_BEACONSHOW_TYPE = "type";
		String JSON_BEACONSHOW_NAME = "showname";

		// 预警跳转链接
		String JSON_BEACONSHOW_URL2 = "content_url";
		/**
		 * Snake_case forms of the content URL and jump keys; JSON_BEACONSHOW_URL and
		 * JSON_BEACONSHOW_URLJUMP below are the camelCase forms.
		 */
		String JSON_BEACONSHOW_URLJUMP2 = "url_jump";

		String JSON_BEACONSHOW_GATE = "gate";

		String JSON_BEACONSHOW_PUSHTYPE = "pushType";
		String JSON_BEACONSHOW_EXTRAMSG = "extraMsg";
		String JSON_BEACONSHOW_URL = "contentUrl";
		String JSON_BEACONSHOW_URLJUMP = "urlJump";

		String JSON_PARENT_AREAID = "parent_area_id";

		String JSON_MAIN_AREAID = "area_id";
		String JSON_MAIN_BEACONID = "main_beacon_id";

		String JSON_AUX_BEACINIDS = "aux_beacon_ids";
		String JSON_NEAR_BEACONIDS = "near_mcp_beacon_ids";

		// 参考点能RSSI补偿值
		String JSON_CHECKPOINTS = "checkpoints";
		String JSON_MCHECKPOINTS = "mcheckpoints";
		String JSON_MCPID = "mcp_id";

		String JSON_CHECKPOINT_ID = "id";
		/**
		 * Each ref key has a matching _pos key, and the three pairs follow the same pattern ("ref"
		 * + i and "ref" + i + "_pos" for i from 1 to 3).
		 */
		String JSON_CHECKPOINT_REF1 = "ref1";
		String JSON_CHECKPOINT_REF1_POS = "ref1_pos";
		String JSON_CHECKPOINT_REF2 = "ref2";
		String JSON_CHECKPOINT_REF2_POS = "ref2_pos";
		String JSON_CHECKPOINT_REF3 = "ref3";
		String JSON_CHECKPOINT_REF3_POS = "ref3_pos";

		String JSON_CHECKPOINT_RSSICOMPENSATE = "rssi_compensate";
		String JSON_CHECKPOINT_AREAID = "areaid";
		String JSON_CHECKPOINT_RANGE = "range";
		String JSON_CHECKPOINT_CP = "cp";

		// Push使用返回值
		String JSON_CHECKED_PUSHS = "pushs";
		String JSON_CHECKED_PUSHSID = "id";
		String JSON_CHECKED_MSG = "msg";
		String JSON_CHECKED_PUSHTITLE = "title";
		String JSON_CHECKED_PUSHACTION = "action";
		String JSON_CHECKED_PUSHACTIONURL = "action_url";
		String JSON_CHECKED_PUSHPARAMTER = "action_paramter";
		String JSON_CHECKED_PUSHICON = "icon";
		String JSON_CHECKED_PUSHBADGENUMBER = "badgenumber";
		String JSON_CHECKED_PUSHSOUND = "sound";
		String JSON_CHECKED_PUSHCONTENT = "content";
		String JSON_CHECKED_PUSHTYPE = "type";

		// 错误码
		String JSON_STATUS_CODE = "code";

		// 服务器响应
		String STATUS_OK = "OK";
		String STATUS_FAIL = "FAIL";

		String JSON_VERSION = "newVersionNum";
		String JSON_DOWNLOADURL = "newVersionUrl";
		String JSON_UPGRADEDESC = "updateMsg";
		String JSON_UPDATELIST = "updateList";
		/**
		 * Unlike the keys around it, this is a value ("YES"), as are STATUS_OK and STATUS_FAIL.
		 */
		String UPDATELIST_YES = "YES";
		String JSON_SETTINGSUPDATETIME = "settingsupdatetime";
		/**
		 * Differs from JSON_SETTINGSUPDATETIME by one letter, so each spelling is its own key.
		 */
		String JSON_SETTINGSUPDATETIME2 = "settingupdatetime";
		/**
		 * Same string as PARAMS_VALIDATETIME.
		 */
		String JSON_VALIDATETIME = "validatetime";
		String JSON_MONITOR_UUID = "monitorUuidList";

		/**
		 * SDK_MESSAGEID, SDK_MSGTITLE, SDK_MSGCONTENT and SDK_PUSHTYPE have the same strings as
		 * the matching JSON_BEACONSHOW keys, and SDK_MESSAGE equals JSON_CHECKED_MSG ("msg").
		 */
		String SDK_MESSAGEID = "msgId";
		String SDK_MSGTITLE = "msgTitle";
		String SDK_MSGCONTENT = "msgContent";
		String SDK_ICONURL = "iconUrl";
		String SDK_PUSHTYPE = "pushType";
		String SDK_JUMPURL = "jumpUrl";
		String SDK_JUMPURLCONTENT = "jumpUrlContentType";
		String SDK_PARAMETER = "parameter";
		String SDK_MESSAGE = "msg";
		String SDK_BEGINTIME = "beginTime";
		String SDK_ENDTIME = "endTime";

	}

	/**
	 * Built from a pattern only, so it uses the default locale and time zone taken at class load;
	 * its output is always 19 characters.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Adds a space and a three-digit millisecond field to the sdf layout.
	 */
	public static final SimpleDateFormat sdf2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");

	/**
	 * Output has no spaces or colons, only digits and underscores.
	 */
	public static final SimpleDateFormat sdf3 = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");

	/**
	 * Keeps only minutes, seconds and milliseconds, so two times exactly an hour apart format
	 * identically.
	 */
	public static final SimpleDateFormat sdf4 = new SimpleDateFormat(
			"mm:ss:SSS");

	/**
	 * Read once when the class loads; the trailing slash lets a file name be appended directly,
	 * and later changes to the storage path are not picked up.
	 */
	public static final String SAVEFILE_BASE = Environment
			.getExternalStorageDirectory().getPath() + "/beacon/";

	/**
	 * 0x01 and 0x02 are separate bits, so together they form 0x03 and each can be tested with &.
	 */
	public static final int TYPE_STATISTICS_STAY = 0x01;
	public static final int TYPE_STATISTICS_INSTORE = 0x02;

	public static final int ALERT_LEVEL_HINT = 0x00;
	public static final int ALERT_LEVEL_OTHER = 0x01;
	public static final int ALERT_LEVEL_RESTART = 0x02;

	/**
	 * These reuse 1 and 2, the same numbers as ALERT_LEVEL_OTHER and ALERT_LEVEL_RESTART, so an
	 * int alone does not show whether it is a level or a response.
	 */
	public static final int ALERT_CANCEL = 0x01;
	public static final int ALERT_CONFIRM = 0x02;

}
