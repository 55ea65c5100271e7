/*
 * Holds constants shared across the app: full endpoint addresses, relative action paths, string
 * tags and keys for the native JNI layer, and stored-value key names. It also holds a few mutable
 * static fields that any code can read or change. The relative paths have no leading slash, and
 * totalURL ends in a slash, so appending one to totalURL gives a complete address.
 */
package com.vallenix.smartcam.base;

public class AceContext {
	
	/**
	 * Full endpoint addresses: most sit under the vrp path, while switchJpush, actionGetIP and
	 * actionCheckDeviceUrl use the common path.
	 */
	public static final String SendSugContent = "http://www.camcloud.example/vrp/account/feedbackMessage";
	
	public static final String SendSugPic = "http://www.camcloud.example/vrp/account/setPic";
	
	public static final String actionDeleteComment = "http://www.camcloud.example/vrp/community/deleteComment";
	
	public static final String actionCommentTheShare = "http://www.camcloud.example/vrp/community/commentTheShare";
	
	public static final String actionLikeTheShare = "http://www.camcloud.example/vrp/community/likeTheShare";
	
	public static final String actionCancelTheSharePraise = "http://www.camcloud.example/vrp/community/cancelTheSharePraise";
	
	public static final String delEventMsg = "http://www.camcloud.example/vrp/device/deleteAlarmMessage";
	
	public static final String getEventMsg = "http://www.camcloud.example/vrp/device/checkDeviceAlarmMessage";
	
	public static final String actionGetShareLifeList = "http://www.camcloud.example/vrp/community/getShareLifeList";
	
	public static final String actionShareLife = "http://www.camcloud.example/vrp/community/shareLife";
	
	public static final String actionShareLifeInfo = "http://www.camcloud.example/vrp/community/shareLifeInfo";
	
	public static final String actionShareLifeImgs = "http://www.camcloud.example/vrp/img/shareLifeImgs";
	
	public static final String switchJpush = "http://www.camcloud.example/common/device/setDeviceActiveCheck";
	
	public static final String actionGetIP = "http://www.camcloud.example/common/account/getUserServerIP";
	
	public static final String actionSetDeviceNameUrl = "http://www.camcloud.example/vrp/device/setDeviceName";
	
	public static final String actionCheckDeviceUrl = "http://www.camcloud.example/common/account/checkDevice";

	public static final String delDeviceBindUrl = "http://www.camcloud.example/vrp/device/breakDevice";
	
	public static final String updateAppVersion = "http://www.camcloud.example/vrp/version/vrp";
	
	public static final String setDevicePsw = "http://www.camcloud.example/vrp/device/setDevicePassword";
	
	public static final String getUserListInfoUrl = "http://www.camcloud.example/vrp/friend/getUserInfo";
	
	public static final String delFriendUrl = "http://www.camcloud.example/vrp/friend/deleteFriend";
	
	public static final String addFriendUrl = "http://www.camcloud.example/vrp/friend/addFriends";
	
	public static final String changeDeviceGroupNameUrl = "http://www.camcloud.example/vrp/deviceCate/updateFenZu";
	
	public static final String delDeviceGroupUrl = "http://www.camcloud.example/vrp/deviceCate/deleteFenZu";
	
	public static final String getDevicsByCateId = "http://www.camcloud.example/vrp/device/getDevicesByCateId";
	
	public static final String delDeviceShareBindUrl = "http://www.camcloud.example/vrp/device/breakShareDevice";
	
	public static final String bindDeviceUrl = "http://www.camcloud.example/vrp/device/bindDevice";
	
	public static final String bindShareDeviceUrl = "http://www.camcloud.example/vrp/device/BindSharedDevice";

	public static final String deviceShareOwnerInfo = "http://www.camcloud.example/vrp/device/getTheSharedDeviceMasterInfo";
	
	public static final String sharedUnbind = "http://www.camcloud.example/vrp/device/breakShareDeviceByMaster";
	
	public static final String sharedBindUserList = "http://www.camcloud.example/vrp/device/getTheSharedDeviceUserList";
	
	public static final String saveDeviceGroup = "http://www.camcloud.example/vrp/deviceCate/saveFenzu";
	
	public static final String delFriendGroupUrl = "http://www.camcloud.example/vrp/friendGroup/deleteFriendGroup";
	
	public static final String editFriendGroupUrl = "http://www.camcloud.example/vrp/friendGroup/editFriendGroupName";
	
	public static final String addFriendGroupUrl = "http://www.camcloud.example/vrp/friendGroup/addFriendGroup";
	
	/**
	 * Base for the relative action paths below; it already ends in a slash, so a path joins to it
	 * with no separator.
	 */
	public static final String totalURL = "http://www.camcloud.example/vrp/";
	
	/**
	 * Host only, with no trailing slash, so a path joined to it must begin with a slash.
	 */
	public static final String picUrl = "http://www.camcloud.example";
	
	public static final String deviceFirmwareUrl = "http://www.camcloud.example/vrp/version/deviceFirmware";

	/**
	 * Relative action paths, each written as a segment and an action with no leading slash, to be
	 * joined to totalURL.
	 */
	public static final String actionGetUserInfoURL = "user/getUserInfo";
	
	public static final String actionResetPassword = "account/resetPassword";
	
	public static final String actionSetNickNameURL = "user/changeNickName";
	
	public static final String actionSetRealNameURL = "user/realName";
	
	public static final String actionGetCookieURL = "account/getCookie";
	
	public static final String actionSetUserImgURL = "img/setUserImg";
	
	public static final String actionUserImgURl = "user/userImg";
	
	public static final String actionReAuthority = "account/reLoginy";
	
	public static final String getFriendGroupListUrl = "friend/getFriendList";
	
	public static final String actionGetVrDeviceUrl = "device/getVRDevices";
	
	public static final String actionGetLocalDeviceUrl = "device/getLocaleDevices";
	
	public static final String actionCheckUsernameURL = "account/checkUsername";
	
	public static final String actionSetPasswordURL = "user/setPasswordWithTheOldOne";
	
	public static final String actionGetcaptchaURl = "account/getcaptcha";
	
	public static final String actionSignUpURl = "account/signUp";
	
	public static final String actionLoginURL = "account/login";
	
	public static final String actionSendForgetPwdMailURL = "account/sendForgetPwdMail";
	
	public static final String actionSendResetpwdMail = "account/sendResetpwdMail";
	
	public static final String actionGetDeviceGroupListURL = "deviceCate/getFenZuList";
	
	public static final String actionForVisitorURL = "account/forVisitor";
	
	public static final String actionChangedAccountUrl = "device/checkDeviceLocalUserPwd";
	
	public static final String actionGetAllDevicesUrl = "device/getAllDevices";
	
	public static final String actionSearchUserUrl = "friend/searchUser";

	/**
	 * JNITypeRecordInfo holds the same text as JNIRequestRearchRecordCmd, so a comparison against
	 * either matches the same value.
	 */
	public static final String JNITypeSession = "session_status";
	
	public static final String JNITypeStreamInfo = "stream_info";
	
	public static final String JNITypeRecordInfo = "cmd_start_record_search";
	
	public static final String JNITypeFileEnd = "file_end";
	
	/**
	 * JNIRequestKey is a key name, not a command. JNIRequestGetParam and JNIRequestGetParam_cmd
	 * hold different strings, as do the two SetParam constants, so neither pair is
	 * interchangeable.
	 */
	public static final String JNIRequestKey = "cmd";
	
	public static final String JNIRequestGetParam = "get_param";
	
	public static final String JNIRequestSetParam = "set_param";
	
	public static final String JNIRequestStreamInfoCmd = "cmd_get_stream_info";
	
	public static final String JNIRequestPlayAliveCmd = "cmd_play_live_video";
	
	public static final String JNIRequestStopAliveCmd = "cmd_stop_live_video";
	
	public static final String JNIRequestPTZControlCmd = "cmd_ptz_control";
	
	public static final String JNIRequestPlayAliveAudioCmd = "cmd_play_live_audio";
	
	public static final String JNIRequestStopAliveAudioCmd = "cmd_stop_live_audio";
	
	public static final String JNIRequestPlayRecordStreamCmd = "cmd_play_record_stream";
	
	public static final String JNIRequestStopRecordStreamCmd = "cmd_stop_record_stream";
	
	public static final String JNIRequestSkipRecordStreamCmd = "cmd_skip_record_stream";
	
	public static final String JNIRequestContinueplayStreamCmd = "cmd_continue_record_stream";
	
	public static final String JNIRequestUpgradeDevice = "cmd_dev_update";
	
	/**
	 * A key name, unlike the command values around it.
	 */
	public static final String JNIRequestUpgradeDeviceURLKey = "dev_update_url";
	
	public static final String JNIRequestGetParam_cmd = "cmd_get_param";
	
	public static final String JNIRequestSetParam_cmd = "cmd_set_param";
	
	public static final String JNIRequestRearchRecordCmd = "cmd_start_record_search";
	
	/**
	 * Not final, so it can be reassigned at runtime; it holds a bare host name with no scheme or
	 * path.
	 */
	public static String reginPlatform = "rpcregion.camcloud.example";
	
	/**
	 * Key names for stored user values; all eight are distinct, so none of their entries overwrite
	 * another.
	 */
	public static final String SAVEPASSWORD = "password";
	
	public static final String SAVEUSERID = "userId";
	
	public static final String SAVEUSERNAME = "user_name";
	
	public static final String SAVEISLOGIN = "islogin";
	
	public static final String SAVEUSERINFO = "user_info";
	
	public static final String SAVEAUTOLOGIN = "autologin";
	
	public static final String REMEMBERPASSWORD = "rememberPassword";
	
	public static final String SAVEFIRSTEVENMSGTIME = "firstmsgtime";
	
	/**
	 * Mutable static fields shared by all code with no synchronization; they start as false, an
	 * empty string and true.
	 */
	public static boolean getDeviceInfo = false;
	
	public static String setDeviceParamsTag = "";
	
	public static boolean deviceInfoCanRefresh = true;

}
