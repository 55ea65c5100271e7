/*
 * Holds app-wide constants and static helpers: connection modes, device and stream types, native
 * command strings, result codes, broadcast action names, storage paths, and Intent builders that
 * open screens. actionBroadcast folds a raw result code into a success or failure flag and sends
 * it as a broadcast, together with the raw code and an optional Bundle; receivers unpack it with
 * the key constants declared here. The mutable statics (application reference, login and
 * remember-password flags, push key) are shared state for the whole process. Each launch helper
 * writes extras under string keys that the target screen must read back with the same spelling.
 */
package com.vallenix.smartcam.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenix.smartcam.bean.CateItem;
import com.vallenix.smartcam.bean.DeviceNativeInfo;
import com.vallenix.smartcam.bean.LocalDevice;
import com.vallenix.smartcam.ui.AboutActivity;
import com.vallenix.smartcam.ui.AccountSafetyActivity;
import com.vallenix.smartcam.ui.AlbumActivity;
import com.vallenix.smartcam.ui.AttentionActivity;
import com.vallenix.smartcam.ui.ContentActivity;
import com.vallenix.smartcam.ui.DeviceGroupMenuActivity;
import com.vallenix.smartcam.ui.DeviceInfoActivity;
import com.vallenix.smartcam.ui.DeviceManagerActivity;
import com.vallenix.smartcam.ui.DeviceVersionActivity;
import com.vallenix.smartcam.ui.EditorForwardCommentActivity;
import com.vallenix.smartcam.ui.FansActivity;
import com.vallenix.smartcam.ui.FindPasswordActivity;
import com.vallenix.smartcam.ui.FlowLimitedActivity;
import com.vallenix.smartcam.ui.FlowStatisticsActivity;
import com.vallenix.smartcam.ui.FriendsListActivity;
import com.vallenix.smartcam.ui.GeneralDeviceActivity;
import com.vallenix.smartcam.ui.ImageBrowseActivity;
import com.vallenix.smartcam.ui.LoginActivity;
import com.vallenix.smartcam.ui.MainActivity;
import com.vallenix.smartcam.ui.MyBusinessCardActivity;
import com.vallenix.smartcam.ui.QRActivity;
import com.vallenix.smartcam.ui.RecentlyLoginActivity;
import com.vallenix.smartcam.ui.Register2Activity;
import com.vallenix.smartcam.ui.RegisterActivity;
import com.vallenix.smartcam.ui.SafeActivity;
import com.vallenix.smartcam.ui.ScheduleAlertActivity;
import com.vallenix.smartcam.ui.SendNewMSGActivity;
import com.vallenix.smartcam.ui.SettingActivity;
import com.vallenix.smartcam.ui.TerminalManagementActivity;
import com.vallenix.smartcam.ui.UserSettingActivity;
import com.vallenix.smartcam.ui.VerificationActivity;

import java.util.ArrayList;

/**
 * All members are static and reached through the class name, so every value and flag here is one
 * shared copy for the whole process.
 */
public class Contsts {
	
    /**
     * Connection-mode codes are RTSP_DATA_MODE 1, P2P_DATA_MODE 2 and PRIVATE_DATA_MODE 3, so a
     * stored mode must be compared against these exact ints, not against their order in the file.
     */
    public static final int P2P_DATA_MODE = 2;//P2P数据连接
    public static final int RTSP_DATA_MODE = 1;//局域网连接
    public static final int PRIVATE_DATA_MODE = 3;//远程内网连接
    
    /**云VR**/
    public static final int VRDEVICETYPE = 1;//云VR
    /**
     * Unlike the derived actions further down, this string does not start with baseAction, so
     * renaming that prefix leaves it unchanged.
     */
    public static final String OrginAction = "com.longse.orign";
    /**
     * PRIVATEMODE is 2, the same int as P2P_DATA_MODE and VRDEVICE, so code that sees only the
     * number cannot tell these constants apart.
     */
    public static final int PRIVATEMODE = 2;
    
    /**
     * Not final, so it can be reassigned at runtime; every reader in the process sees whatever
     * value was assigned last.
     */
    public static String JPUSH_APP_KEY = "";
    
    /**
     * Device-kind codes are 0, 2 and 3; 1 is skipped here but used by VRDEVICETYPE, and GUESTVR
     * later takes 4.
     */
    public static final int NOMALDEVICE = 0;
    public static final int VRDEVICE = 2;
    public static final int ELSEDEVICE = 3;
    
    /**
     * Stays null until some code assigns it, so readers must check for null; as a static it keeps
     * the application object reachable for the life of the process.
     */
    public static AceApplication aceApplication = null;
	
    /** 判断是否登录 **/
	public static boolean isLogin = false;
	
	/** 是否记住密码 **/
	public static boolean rememberPassword = false;
	
	/**
	 * Changing this text makes readers and writers look under a different name, so anything saved
	 * under the old name is no longer found.
	 */
	public static final String preferenceData = "acedata";
	
	public static final int communityAction = 0;
	
	/**
	 * Uses the longse.action prefix rather than baseAction, so a receiver must register this full
	 * literal string.
	 */
	public static final String CHANGED_DEVICE_ACCOUNT_INFO_DIALOG = "longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG";
	
	/**
	 * Key under which a native request names its command; the JNIRequest constants below hold the
	 * command values, each starting with cmd_.
	 */
	public static final String JNIRequestKey = "cmd";
	
	public static final String JNITypeSession = "session_status";
	
	public static final String JNIRequestPlayAliveCmd = "cmd_play_live_video";

	public static final String JNIRequestStopAliveCmd = "cmd_stop_live_video";
	
	public static final String JNIRequestStartVoiceTalk = "cmd_start_voice_talk";
	
	public static final String JNIRequestStopVoiceTalk = "cmd_stop_voice_talk";
	
	public static final String JNIRequestSkipRecordStreamCmd = "cmd_skip_record_stream";
	
	public static final String JNIRequestPlayAliveAudioCmd = "cmd_play_live_audio";
	
	public static final String JNIRequestStopAliveAudioCmd = "cmd_stop_live_audio";
	
	public static final String JNIRequestContinueplayStreamCmd = "cmd_continue_record_stream";
	
	public static final String JNIRequestPlayRecordStreamCmd = "cmd_play_record_stream";
	
	public static final String JNIRequestPTZControlCmd = "cmd_ptz_control";
	
	public static final String JNIRequestRearchRecordCmd = "cmd_start_record_search";
	
	public static final String JNIRequestStopRecordStreamCmd = "cmd_stop_record_stream";
	
	public static final String JNIRequestStreamInfoCmd = "cmd_get_stream_info";
	
	public static final String JNITypeStreamInfo = "stream_info";
	
	public static final String JNITypeRecordInfo = "record_search";
	
	public static final String JNITypeFileEnd = "file_end";
	
	/**视频模式**/
	public static final int MAINSTREAM = 0;
	/**
	 * With MAINSTREAM at 0, these give three consecutive stream indexes, 0 to 2.
	 */
	public static final int SUBSTREAM = 1;
	public static final int THRSTREAM = 2;
	
	/** ACTION **/
	public static final String ACTION = "com.longse.brodcast";
	
	/**
	 * Error categories are 301, 501, 601 and 701; actionBroadcast never writes these as its result
	 * flag, because it only ever sets actionSuccess or actionFailed.
	 */
	public static final int actionNoLoginError = 301;
	
	public static final int actionExceptionError = 501;
	
	public static final int actionResponseError = 601;
	
	public static final int actionEmptyError = 701;
	
	/**从本地缓存获取**/
	public static final int actionLocalCache = 801;
	
	/**
	 * 200 here matches RESPONSE_RIGHT, and it is both the start value and the success outcome in
	 * actionBroadcast.
	 */
	public static final int actionSuccess = 200;
	
	public static final int actionFailed = 404;
	
	/** Broadcast key  **/
	public static final String actionTypeKey = "requestType";
	
	/**
	 * Extra key for the 200 or 404 flag that actionBroadcast computes from the raw code.
	 */
	public static final String actionResultKey = "com.longse.acesmartresultKey";
	
	/**
	 * Extra key for the optional Bundle in actionBroadcast; startContentActivity writes the same
	 * text, responseDatakey, as a literal, so the two must stay equal.
	 */
	public static final String actionResponseDataKey = "responseDatakey";
	
	/**
	 * Distinct from actionResponseDataKey, so a second payload can ride in the same Intent without
	 * overwriting the first.
	 */
	public static final String actionResponseDataKey2 = "responseDatakey2";
	
	/**session超时**/
	public static final int SESSIONTIMEOUT = 800;
	/**再次请求**/
	public static final int againRequest = 215;
	/** 获取session*/
	public static final int SESSIONOUT = 800;
	/**返回正确*/
	public static final int RESPONSE_RIGHT = 200;
	
	/**
	 * CONNECT_ERROR (1010) sits among the 1002 to 1014 request and binding codes; each value there
	 * is distinct, so one code names one outcome.
	 */
	public static final int CONNECT_ERROR = 1010;
	/**
	 * 手机，wifi不可用
	 */
	public static final int wifiEnableFalseERROR = 209;
	/**
	 * 手机wifi连接失败
	 */
	public static final int wifiConnectFaild = 210;
	/**
	 * 非设备wifi
	 */
	public static final int wifiNoDeviceWiFi = 211;

	/**
	 * SERVER_ERROR 7514 and CONNECTION_OUT_TIME 7515 share the 75xx range with DB_ERRO 7519 and
	 * the clip codes 7524 to 7526, and all of these values are distinct.
	 */
	public static final int SERVER_ERROR = 7514;
	
	public static final int CONNECTION_OUT_TIME = 7515;
	/**
	 * 未发现short id
	 */
	public static final int RESPONSE_ERROR = 1733;
	/**
	 * 重复设备
	 */
	public static final int EQUPS = 1005;
	
	/**
	 * 1006 sits between EQUPS (1005) and EQUP_HAS_BIND (1007) in the binding results.
	 */
	public static final int NO_THIS_EQUP = 1006;
	/**
	 * 设备已被绑定
	 */
	public static final int EQUP_HAS_BIND = 1007;
	/**
	 * 绑定设备成功
	 */
	public static final int EQUP_SUCCED = 1008;
	/**
	 * 非法请求
	 */
	public static final int REQUEST_FAILED = 1002;
	
	/**
	 * 重复三次，请求失败
	 */
	public static final int THREE_TIMES_FAILES = 1003;
	/**设备已删除***/
	public static final int DEVICE_DELETEED = 1012;
	/**取消绑定成功***/
	public static final int UNBIND_SUCCED = 1011;
	/**重置名称成功***/
	public static final int RESETNAME_SUCCED = 1013;
	/**加载更多设备***/
	public static final int LOAD_MORE = 1014;
	
	/**图片本地保存路径*****/
	public static final String FILEPATH = "/VRp2p/image/";
	/**
	 * These are relative paths that begin and end with a slash, so a root directory goes in front
	 * and a file name can be appended directly, as in root + VIDEOPATH + name. Images use a /VRp2p
	 * folder, while the video, stream, apk and demo image paths use /p2p.
	 */
	public static final String VIDEOPATH = "/p2p/video/";
	public static final String VIDEOSTREAM = "/p2p/h264/";
	
	/**安装包本地保存路径*****/
	public static final String APKPATH = "/p2p/apk/";
	
	/**设备图标本地保存路径*****/
	public static final String DEMODEVICEIMG = "/p2p/demoimg/";

	/**扫描二维码**/
	public static final String scanQRAction = "com.longse.acesmart.scanqraction";
	
	/**发布的广播**/
    public static final String broadcastAction = "longse.action.PreviewActivity";
	
	/** 后台发送的消息ACTION */
	public static final String sendMsgAction = "com.longse.acesmart.sendmsg";
	
	/**
	 * Private prefix for the derived action strings below; each is this text plus a suffix, so
	 * netWorkErrorAction becomes com.longse.acesmart.networkerror. Editing it changes every
	 * derived action at once.
	 */
	private static final String baseAction = "com.longse.acesmart";
	/**
	 * 重新连接广播AC
	 */
	public static final String netWorkErrorAction = baseAction + ".networkerror";
	/*获取sessionID*/
	public static final String getSessionAction = baseAction + ".getsessionsuccess";
	
	public static final String getLocaleIP = baseAction + ".getlocaleip";
	
	public static final String loginSuccessAction = baseAction + ".loginsuccess";
	
	/**获取用户信息**/
	public static final String getUserlistInfoAction = baseAction + ".getuserlistinfo";
	
	/**检测用户是否存在**/
	public static final String getCheckInfoUserAction = baseAction + ".getcheckinfouseraction";
	
	/**加好友**/
	public static final String addFriendAction = baseAction + ".addfriend";
	/**删好友**/
	public static final String delFriendAction = baseAction + ".delfriendaction";
	/**换组名**/
	public static final String changeGroupName = baseAction + ".changegroupname";
	/**设备列表**/
	public static final String getDeviceList = baseAction + ".getdevicelistaction";
	/**设备共享列表**/
	public static final String getDeviceShareList = baseAction + ".getdevicesharelistaction";
	/**设备组共享列表**/
	public static final String getDeviceGroupShareList = baseAction + ".getdevicegroupsharelistaction";
	/**获取设备组**/
	public static final String getDeviceGroupList = baseAction + ".getdevicegrouplistaction";
	/**添加设备时获取设备组**/
	public static final String getDeviceGroupListAddDevicePage = baseAction + ".getdevicegrouplistadddevpage";
	
	/**
	 * Separate from getDeviceGroupList and getDeviceGroupListAddDevicePage; a receiver registered
	 * for one of these three strings does not receive broadcasts sent on the others.
	 */
	public static final String getGetDeviceGroupListsManager = baseAction + ".getdevicegroupmanagers";
	/**创建设备组**/
	public static final String createGroupAction = baseAction + ".creategroup";
	/**绑定设备**/
	public static final String bindDeviceAction = baseAction + ".binddevice";
	/**绑定共享设备**/
	public static final String bindShareDeviceAction = baseAction + ".bindsharedevice";
	/**删除多个组上的设备**/
	public static final String delDeviceGroupAction = baseAction + ".deldevicegroupac";
	/**删除多个设备**/
	public static final String delDevicesBindAction = baseAction + ".deldevicesbindac";
	/**修改组上设备**/
	public static final String changeDeviceGroupNameAction = baseAction + ".changeddevicegroupnameac";
	/**获取组上的设备**/
	public static final String getDevicesbyCateId = baseAction + ".getdevicesbycateidsac";
	/**删除设备**/
	public static final String delDeviceAction = baseAction + ".deldevice";
	/**设置设备名称**/
	public static final String SetDeviceNameAction = baseAction + ".setdevice";
	/**获取设备配置信息**/
	public static final String getNativeDeviceParamsAction = baseAction + ".getnadevpa";
	
	/** 获取好友圈列表 */
	public static final String getFriendGroupAction = baseAction + ".getfriendgroupaction";
	/** 设置设备配置信息 */
	public static final String setNativeDeviceParamsAction = baseAction + ".setnadevpa";
	
	/** 发布消息 */
	public static final String issueMsgAction = baseAction + ".issuemsg";
	/** 获取消息列表 */
	public static final String getmsgListAction = baseAction + ".getmsglist";
	/**添加图片*/
	public static final String sendImagesAction = baseAction + ".sendimage";
	/**获取用户发送列表*/
	public static final String getUserSendListAction = baseAction + ".getusersendlist";
	
	public static final String getSingContentAction = baseAction + ".getsingcontent";
	/** 点赞 */
	public static final String agreeMsgAction =  baseAction + ".agreemsg";
	/** 添加评论 */
	public static final String commentMsgAction =  baseAction + ".commentmsg";
	/** 回复评论 */
	public static final String pcommentMsgAction =  baseAction + ".pcommentmsg";
	/** 获取评论信息 */
	public static final String getCommentListAction =  baseAction + ".getcommentlist";
	/** 删除评论信息 */
	public static final String delCommentAction =  baseAction + ".delcommentaction";
	/** 删除自己发送的消息 */
	public static final String delSendMsgAction =  baseAction + ".delmysendmsg";
	
	/** 发布会话信息 */
	public static final String createConvMsgAction =  baseAction + ".createconvmsgaction";
	
	/** 删除收藏 */
	public static final String delCollectMsgAction =  baseAction + ".delcollectmsg";
	
	/** 获取收藏列表 */
	public static final String getCollectMsgListAction =  baseAction + ".getcollectmsglist";

	/**反馈图片消息**/
	public static final String feedBackPicAction = baseAction + ".setPic";
	/**同步时间**/
	public static final String setTimeSyncAction = baseAction + ".settimesync";
	/**设置设备密码**/
	public static final String setDevicePasswordAction = baseAction + ".setdevicepasswordaction";
	
	public static final String shareUnbind = baseAction + ".share_unbind";
	
	/**
	 * A plain extra key, not an action. switch_screen below spells out the com.longse.acesmart
	 * prefix literally instead of using baseAction, so it would not follow an edit to that prefix.
	 */
	public static final String screenKey = "nowScreenKey";
	/**切换屏幕*/
	public static final String switch_screen = "com.longse.acesmart.switchChangeScreen";
	/**检验版本更新*/
	public static final String checkAppVersionAction = baseAction + ".checkAppVersionAction";
	/**检验设备版本更新*/
	public static final String checkDeviceVersionActivityAction = baseAction + ".checkDeviceVersionActivityAction";
	/**
	 * Differs from checkAppVersionAction only by suffix, and Android matches actions exactly, so
	 * each one needs its own receiver registration.
	 */
	public static final String checkAppVersionActivityAction = baseAction + ".checkAppVersionActivityAction";
	/**反馈建议**/
	public static final String feedBackMsgAction = baseAction + ".feedbackMessage";
	/**注销极光推送**/
	public static final String logoutJpushAction = baseAction + ".logoutjpushaction";
	/**极光推送登陆成功**/
	public static final String jpushLoginSuccessAction = baseAction + ".jpushloginsuccess";
	/**删除事件通知**/
	public static final String delEventMsg = baseAction + ".deleventmsg";
	/***相册的操作**/
	public static final String longAlbumCheck = baseAction + ".longcheckaction";
	/**搜索用户**/
	public static final String searchUserAction = baseAction + ".searchuseraction";
	/**切换极光推送**/
	public static final String switch_jpush = baseAction + ".switch_jpush";
	
	public static final String trywifiConnectAction = baseAction + ".trywificonn";
	
	public static final String wifiConnectAction = baseAction + ".wificonn";
    
	public static final String getEventMsg = baseAction + ".geteventmsg";
	
	public static final String getShareUserList = baseAction + ".bind_by_share_user";
	
	public static final String getShareUserInfo = baseAction + ".get_share_user_info";
	
	/**
	 * GUESTVR is 4, one past ELSEDEVICE (3), so it adds a device-kind code without clashing with
	 * NOMALDEVICE, VRDEVICETYPE, VRDEVICE or ELSEDEVICE.
	 */
	public static final int GUESTVR = 4;
	
	
	/**
	 * Held as a bare int; callers comparing it with an elapsed time must measure that time in the
	 * same unit.
	 */
	public static final int MIN_CLICK_TIME = 1000;
	
	/**
	 * Sends a broadcast on ACTION with a success flag, the raw code and an optional Bundle. For
	 * example, intExtra 0 or 200 puts 200 under actionResultKey, while intExtra 1007 puts 404
	 * there and still stores 1007 itself under the key equal to ACTION. Nothing is sent when
	 * context is null or ACTION is null or empty.
	 */
	public static void actionBroadcast(Context context,int intExtra,String ACTION,Bundle extra){
		if(context != null && !TextUtils.isEmpty(ACTION)){
			Intent broadCastIntent = new Intent(ACTION);
			int result = actionSuccess;
			// Both 0 and 200 count as success, so callers may pass either a zero status or a 200
			// response code; every other value, including negatives, maps to failure.
			if(intExtra == 0 || intExtra == 200){//请求成功						
				result = actionSuccess;
			}else{
				result = actionFailed;
			}
			broadCastIntent.putExtra(Contsts.actionResultKey,result);
			// The raw code goes under the action string itself as key, so a receiver reads it with
			// getIntExtra(action, default) to tell apart failures that share the 404 flag.
			broadCastIntent.putExtra(ACTION, intExtra);
			// With no Bundle the extra is simply absent, so receivers must allow for a missing
			// payload.
			if(extra != null){
				broadCastIntent.putExtra(Contsts.actionResponseDataKey,
						extra);
			}		
			// sendBroadcast delivers asynchronously to all receivers registered for this action,
			// returning before any of them runs and giving no result back.
			context.sendBroadcast(broadCastIntent);
		}
	}
	
	/**
	 * Same as the four-argument form with a null Bundle, for results that carry only a code.
	 */
	public static void actionBroadcast(Context context,int intExtra,String ACTION){
		actionBroadcast(context, intExtra, ACTION, null);
	}
	
	/**
	 * These are result codes for clips, thumbnails, decoding, record playback and stream
	 * switching; within this block each value is distinct, so one switch can route them all.
	 */
	public static final int CUTSUCCESS = 7524;
	
	public static final int CUTFAILED = 7525;
	
	public static final int THUMBSUCCESS = 7526;
	
	public static final int DB_ERRO = 7519;
	
	public static final int DECODESUCC = 7650;
	
	public static final int CONNFILURE = 7651;
	
	public static final int PLAYNEXTVIDEO = 1414;
	
	public static final int GETRECORDTIME = 2759;
	
	public static final int NORECORDINFO = 2760;
	
	public static final int GETRECODINFOERROR = 2761;
	
	public static final int PLAYRECORDSTREAM = 2762;
	
	public static final int GETCURRTIME = 4615;
	
	public static final int NOTSUPPORT = 4616;
	
	public static final int CHANGESTREAMSUCC = 1922;
	
	public static final int CHANGESTREAMFAILED = 1924;
	
	public static final int PLAYNEXTRECORD = 7824;
	
	public static final int JNIRESPONSECODE = 7827;
	
	public static final int POSTFRAMESIZE = 7826;
	
	public static final int GETRECORDOVER = 7825;
	
	/**
	 * A separate constant from CUTFAILED (7525) with a different value, so a check against one
	 * never matches the other.
	 */
	public static final int CUTFAILURE = 20170326;
	
	public static final int MAXPLAYER = 4;
	
	public static final int MAXPREPLAYER = 16;
	
	
	/**
	 * Like the other launch helpers here, it adds no FLAG_ACTIVITY_NEW_TASK, so context should be
	 * an Activity; Android rejects starting an activity from other contexts without that flag.
	 * Both extras are always written, even when user_set is null.
	 */
	public static void startUserSettingActivity(Context context,int type_class,String user_set){
		Intent intent = new Intent(context, UserSettingActivity.class);
		intent.putExtra("type_class", type_class);
		intent.putExtra("user_set", user_set);
		context.startActivity(intent);
	}
	
	/**
	 * 设备添加入口Activity
	 * @param context
	 */
	public static void startGeneralDeviceActivity(Context context){
		Intent intent = new Intent(context, GeneralDeviceActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 名片
	 * @param context
	 */
	public static void startMyBusinessCardActivity(Context context){
		Intent intent = new Intent(context, MyBusinessCardActivity.class);
		context.startActivity(intent);
	}
	
	public static void startFlowStatisticsActivity(Context context){
		Intent intent = new Intent(context, FlowStatisticsActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 登陆页面
	 * @param context
	 */
	public static void startLoginActivity(Context context){
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 找回密码页面
	 * @param context
	 */
	public static void startFindPasswordActivity(Context context,int type_class,String e_mail,String session_id){
		// Each argument goes in under its own literal key (type_class, e_mail and session_id),
		// which the target must read back with the same spelling.
		Intent intent = new Intent(context,FindPasswordActivity.class);
		intent.putExtra("type_class", type_class);
		intent.putExtra("e_mail", e_mail);
		intent.putExtra("session_id", session_id);
		context.startActivity(intent);
	}
	/**
	 * 扫描二维码
	 * @param context
	 */
	public static void startQRActivity(Context context,int adddevicemode){
		Intent intent = new Intent(context,QRActivity.class);
		intent.putExtra("adddevicemode", adddevicemode);
		context.startActivity(intent);
	}
	/**
	 * 注册
	 * @param context
	 */
	public static void startRegisterActivity(Context context,int check_type){
		Intent intent = new Intent(context,RegisterActivity.class);
		intent.putExtra("check_type", check_type);
		context.startActivity(intent);
	}
	
    public static void startRegister2Activity(Context context,String register_mail){
        Intent intent = new Intent(context,Register2Activity.class);
        intent.putExtra("register_mail", register_mail);
        context.startActivity(intent);
    }
	/**
	 * 联系人
	 * @param context
	 */
	public static void startFriendsListActivity(Context context){
		context.startActivity(new Intent(context, FriendsListActivity.class));
	}
	/**
	 * 关于
	 * @param context
	 */
	public static void startAboutActivity(Context context){
		Intent intent = new Intent(context,AboutActivity.class);
		context.startActivity(intent);
	}
	/**
	 * MainActivity
	 */
	public static void startMainActivity(Context context){
		Intent intent = new Intent(context,MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP means that if MainActivity already sits in the task, the
		// screens above it are finished and the existing instance gets the Intent through
		// onNewIntent instead of a new copy being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	/**
	 * 终端管理
	 * @param context
	 */
	public static void startTerminalManagementActivity(Context context){
		Intent intent = new Intent(context,TerminalManagementActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 帐号安全
	 * @param context
	 */
	public static void startAccountSafetyActivity(Context context){
		Intent intent = new Intent(context,AccountSafetyActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 常用登录地
	 * @param context
	 */
	public static void startRecentlyLoginActivity(Context context){
		Intent intent = new Intent(context,RecentlyLoginActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 流量管理
	 * @param context
	 */
	public static void startFlowLimitedActivity(Context context,String mobileData){
		Intent intent = new Intent(context,FlowLimitedActivity.class);
		intent.putExtra("mobileData", mobileData);
		context.startActivity(intent);
	}
	/**
	 * 消息通知
	 * @param context
	 */
	public static void startSendNewMSGActivity(Context context){
		Intent intent = new Intent(context,SendNewMSGActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 关注
	 * @param context
	 */
	public static void startAttentionActivity(Context context){
		Intent intent = new Intent(context,AttentionActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 粉丝
	 * @param context
	 */
	public static void startFansActivity(Context context){
		Intent intent = new Intent(context,FansActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 相册
	 * @param context
	 */
	public static void startAlbumActivity(Context context){
		Intent intent = new Intent(context,AlbumActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 添加联系人页面
	 * @param context
	 */
	public static void startAddFriendActivity(Context context){
		Intent intent = new Intent(context,AlbumActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 添加联系人重命名页面
	 * @param context
	 */
	public static void startAddFriendRemarkActivity(Context context,String checkKey){
		Intent intent = new Intent(context,AlbumActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 安防
	 * @param context
	 */
	public static void startSafeActivity(Context context){
		Intent intent = new Intent(context,SafeActivity.class);
		context.startActivity(intent);
	}
	/**
	 *  设备组展示页面
	 */
	public static final void startDeviceGroupMenuActivity(Context context,CateItem cateItem){
		// Delegates to the target screen's own static starter, so the extras it sets are defined
		// there, not here; startDeviceManagerActivity below does the same and forwards type
		// unchanged.
		DeviceGroupMenuActivity.startDeviceGroupMenuActivity(context,cateItem);
	}

	/**
	 *  设备组列表展示页面
	 */
	public static final void startDeviceManagerActivity(Context context,CateItem cateItem,int type){
		DeviceManagerActivity.startDeviceManagerActivity(context, cateItem, type);
	}
	/**
	 *  查看大图
	 */
	public static void startImageBrowseActivity(Activity context,ArrayList<String> images,int position,int type){
		// Takes an Activity rather than a Context, so the new-task flag is not needed; images go
		// in as a String ArrayList, with position and type as int extras beside it.
		Intent intent = new Intent(context, ImageBrowseActivity.class);
		intent.putStringArrayListExtra("images", images);
		intent.putExtra("position", position);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
	/**
	 * 正文
	 */
	public static void startContentActivity(Context context,String wid_extra){
		Intent intent = new Intent(context,ContentActivity.class);
		// The key is the literal responseDatakey, the same text as actionResponseDataKey, but here
		// it carries a String rather than a Bundle.
		intent.putExtra("responseDatakey", wid_extra);
		context.startActivity(intent);
	}
	/**
	 * 写转发或者写评论
	 */
	public static void startEditorForwardCommentActivity(Context context,int class_type,String wid_extra){
		Intent intent = new Intent(context,EditorForwardCommentActivity.class);
		intent.putExtra("class_type", class_type);
		intent.putExtra("wid_extra", wid_extra);
		context.startActivity(intent);
	}
	/**
	 * Always sends class_type TYPE_P_COMMENT_EDITOR_TAG (a reply), together with the parent
	 * comment id and the name being replied to.
	 */
	public static void startEditorForwardCommentActivity(Context context,String wid_extra,String pcommentid,String huifu_username){
		Intent intent = new Intent(context,EditorForwardCommentActivity.class);
		intent.putExtra("class_type", EditorForwardCommentActivity.TYPE_P_COMMENT_EDITOR_TAG);
		intent.putExtra("wid_extra", wid_extra);
		intent.putExtra("pcommentid", pcommentid);
		intent.putExtra("huifu_username", huifu_username);
		context.startActivity(intent);
	}
	/**
	 * VerificationActivity
	 */
	public static final void startVerificationActivity(Context context){
		Intent intent = new Intent(context,VerificationActivity.class);
		context.startActivity(intent);
	}
	/**
	 * SettingActivity
	 */
	public static final void startSettingActivity(Context context){
		Intent intent = new Intent(context,SettingActivity.class);
		context.startActivity(intent);
	}
	
	public static final void startScheduleAlertActivity(Context context,int type,
			String scheduleAlarm,DeviceNativeInfo deviceData){
		// deviceData is wrapped in a nested Bundle stored under the extra key bundle, so the
		// target must call getBundleExtra("bundle") first and then getSerializable("deviceData");
		// type and scheduleAlarm sit directly on the Intent.
		Intent intent = new Intent(context,ScheduleAlertActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("scheduleAlarm", scheduleAlarm);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceData", deviceData);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}
	/**
	 * 设备升级
	 * @param context
	 * @param deviceNativeInfo
	 */
	public static final void startDeviceVersionActivity(Context context,DeviceNativeInfo deviceNativeInfo){
		// Uses the same nested-Bundle layout as startScheduleAlertActivity, with the object under
		// deviceNativeInfo.
		Intent intent = new Intent(context,DeviceVersionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceNativeInfo", deviceNativeInfo);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}
	/**
	 * 设备信息
	 * @param context
	 * @param deviceNativeInfo
	 * @param deviceItem
	 */
	public static final void startDeviceInfoActivity(Context context,int info_type,String device_info,DeviceNativeInfo deviceNativeInfo, LocalDevice deviceItem){
		// One nested Bundle under bundle holds a Serializable (deviceNativeInfo) and a Parcelable
		// (deviceItem), so the target needs the matching getter for each; info_type and
		// device_info sit directly on the Intent.
		Intent intent = new Intent(context,DeviceInfoActivity.class);
		intent.putExtra("info_type", info_type);
		intent.putExtra("device_info", device_info);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceNativeInfo", deviceNativeInfo);
		bundle.putParcelable("deviceItem", deviceItem);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}
	
}
