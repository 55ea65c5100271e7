/*
 * Drives up to sixteen video windows, each identified by a one-bit screen flag, by creating GL
 * views, sending JSON commands to the native NativeMediaPlayer and reacting to the native layer's
 * messages on a Handler. Callers run init first, supply per-window PlayerConfig maps through
 * setConfigs, and open windows with requestPlayer, which leads to createPlayer queuing direct,
 * recorded-playback or live work on PlayerThreadSingPool. Native results come back through
 * handleMessagePlayer, which updates the shared per-slot arrays isPlayings and voices and the view
 * and renderer maps, then notifies the PlayStatusListener with Intents and the PlaybackListener
 * with segment lists and positions. Most window actions (recording, snapshots, audio, talk, PTZ,
 * stream changes) are queued on the same pool under a key built from the window's config, and
 * closePlayer stops talk, recording and audio before clearing local state and asking the native
 * layer to stop.
 */
package com.vallenix.smartcam.view.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.AceApplication;
import com.vallenix.smartcam.base.Contsts;
import com.vallenix.smartcam.bean.ChangeStreamBean;
import com.vallenix.smartcam.bean.ChooseItem;
import com.vallenix.smartcam.bean.FrameSize;
import com.vallenix.smartcam.bean.ImageInfo;
import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.bean.PostCurrTime;
import com.vallenix.smartcam.bean.RecordTimeBean;
import com.vallenix.smartcam.bean.RecordTotalTimeComprator;
import com.vallenix.smartcam.bean.SearchTimeResult;
import com.vallenix.smartcam.bean.TVideoFile;
import com.vallenix.smartcam.managers.LocaleFileManager;
import com.vallenix.smartcam.utils.FileUtil;
import com.vallenix.smartcam.utils.JniRequestUtils;
import com.vallenix.smartcam.utils.LogUtil;
import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Per-window state lives in maps keyed by screen flag and in arrays indexed by slot minus one;
 * computePlayerId converts a flag to its 1-based slot, so flag 8 is slot 4 and array index 3, and
 * mScreenList converts back.
 */
@SuppressLint("HandlerLeak")
public class DevicePlayer implements IPlayer, SurfaceHolder.Callback {
	/**
	 * Returned by actionRecord, and also reused as Message.what codes by changedStream and
	 * changScreenParams: a successful stream exchange posts STOP_RECORD (1), which
	 * handleMessagePlayer's case 1 treats as a stream change, while a failure posts START_RECORD
	 * (0).
	 */
	public static final int START_RECORD = 0;
	public static final int STOP_RECORD = 1;
	/**
	 * Message code whose arg1 carries a 1-based slot; handleMessagePlayer turns it into a
	 * reconnect request unless closeAll is in progress.
	 */
	public static final int RECONNECT_JNI_MSG_TAG = 4040;
	/**
	 * Results of voiceTalkAction, openTalk and closeTalk; DEFAULT_TALK_TAG (3) means nothing was
	 * queued because the window had no view, was not playing or had no config.
	 */
	public static final int DEFAULT_TALK_TAG = 3;
	public static final int OPEN_TALK_TAG = 1;
	public static final int CLOSE_TALK_TAG = 2;

	/**
	 * Results of voiceAction: 0 after audio was opened, 1 after it was closed, 2 when the chosen
	 * call refused.
	 */
	public static final int CLOSE_VOICE_OK_MODE = 1;
	public static final int OPEN_VOICE_OK_MODE = 0;
	public static final int DEFAULT_VOICE_MODE = 2;
	/**
	 * actionRecord returns -1 when neither starting nor stopping a recording went through.
	 */
	public static final int DEFAULT_RECORD = -1;

	/**
	 * Each window is a distinct power of two so that any set of windows fits in one int mask;
	 * windows 1 and 3 together are 1 | 4 = 5, which requestPlayer, savePlayer, closePlayerPosition
	 * and changedSomeScreen test with a bitwise AND.
	 */
	public static final int ONE_SCREEN_TAG = 1;
	public static final int TWO_SCREEN_TAG = 2;
	public static final int THR_SCREEN_TAG = 4;
	public static final int FOUR_SCREEN_TAG = 8;
	public static final int FIVE_SCREEN_TAG = 16;
	public static final int SIX_SCREEN_TAG = 32;
	public static final int SEVEN_SCREEN_TAG = 64;
	public static final int EIGHT_SCREEN_TAG = 128;
	public static final int NINE_SCREEN_TAG = 256;
	public static final int TEN_SCREEN_TAG = 512;
	public static final int ELEVEN_SCREEN_TAG = 1024;
	public static final int TWELVE_SCREEN_TAG = 2048;
	public static final int THIRTEEN_SCREEN_TAG = 4096;
	public static final int FOURTEEN_SCREEN_TAG = 8192;
	public static final int FIFTEEN_SCREEN_TAG = 16384;
	public static final int SIXTEEN_SCREEN_TAG = 32768;

	/**
	 * player_action value put in the account-info dialog Intent that live and playback work send
	 * when the device answers with code 6 or 402.
	 */
	public static final int SHOW_CHANGED_ACCOUNT_DIALOG = 10022;

	/**
	 * Directory, ending in a separator, where stopRecord writes the converted .mp4 files.
	 */
	private final String mp4Path;

	/**
	 * Receives every status Intent the player builds: draw success, failure, reconnect, snapshot,
	 * stream change and the account dialog. The same Intent object can be delivered several times
	 * with changed extras, as setPreView does.
	 */
	public interface PlayStatusListener {
		void action(Intent mainIntent);
	}

	/**
	 * Receives the recording segments found by a search and the running playback position; the
	 * player ID passed is the screen flag, not the 1-based slot.
	 */
	public interface PlaybackListener {
		void queryRecordTimeResult(List<TVideoFile> vv, int playerID);

		void nowPlayTime(int playerId, Calendar c);
	}

	private PlaybackListener playbackListener;
	private PlayStatusListener listener;

	public void setPlayStatusListener(final PlayStatusListener lis) {
		this.listener = lis;
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	/**
	 * These four values are sent as the audio format fields of cmd_start_voice_talk in openTalk.
	 */
	private static final int EAudioEcodeType = 1;// 音频编码类型。
	private static final int SampleRate = 8000; // 采样率(单位：HZ)
	private static final int ChannelNum = 1; // 声道数，1：单声道; 2：双声道(立体声)
	private static final int BitWidth = 8; // 采样数据位宽（单位：bit）

	/**
	 * Maps slot index to screen flag: index i holds 1 << i, so mScreenList[playerId - 1] turns the
	 * native layer's 1-based player ID into the window key used by every map.
	 */
	private static final int[] mScreenList = { ONE_SCREEN_TAG, TWO_SCREEN_TAG,
			THR_SCREEN_TAG, FOUR_SCREEN_TAG, FIVE_SCREEN_TAG, SIX_SCREEN_TAG,
			SEVEN_SCREEN_TAG, EIGHT_SCREEN_TAG, NINE_SCREEN_TAG,
			TEN_SCREEN_TAG, ELEVEN_SCREEN_TAG, TWELVE_SCREEN_TAG,
			THIRTEEN_SCREEN_TAG, FOURTEEN_SCREEN_TAG, FIFTEEN_SCREEN_TAG,
			SIXTEEN_SCREEN_TAG };

	private static final String TAG = "DevicePlayer";
	private Context ctx;
	private NativeMediaPlayer mPlayer;
	private PlayerThreadSingPool playerThreadSingPool;
	/**
	 * Last playback position per screen flag, filled from GETCURRTIME messages and removed by
	 * closePlayer.
	 */
	private Map<Integer, Calendar> playbackNowRecordTimes = new ConcurrentHashMap<Integer, Calendar>();
	/**
	 * Segment lists keyed by device ID rather than by window, so two windows on the same device
	 * share one list; file_end handling, skipBackplay and getbackplayTime read it, and closePlayer
	 * removes it for the whole device.
	 */
	private Map<String, List<RecordTimeBean>> playbackRecordTimes = new ConcurrentHashMap<String, List<RecordTimeBean>>();
	/**
	 * A key here means the window has a live view; many methods use containsKey as the "window
	 * open" test, and every close path removes the key.
	 */
	private Map<Integer, GLSurfaceView> playerViews;
	/**
	 * GLFrameRenderer instances installed on the first frame size report, removed alongside
	 * playerViews.
	 */
	private Map<Integer, GLSurfaceView.Renderer> mPlayviewRenderers;
	/**
	 * Per-window settings keyed by screen flag; unlike playerViews, closePlayer keeps an entry
	 * unless asked to delete it, which is what lets reConnection rebuild a window.
	 */
	private Map<Integer, PlayerConfig> configs;
	/**
	 * Screen flag to the base file name of the running recording; a key here is exactly what
	 * isRecording reports.
	 */
	private Map<Integer, String> recordings;

	/**
	 * Indexed by slot minus one; 1 means live audio was requested for that slot, 0 that it was not
	 * or was closed.
	 */
	private int[] voices;
	/**
	 * Indexed by slot minus one: 1 once decoding or the first frame size is reported, -1 after a
	 * close, failure or reconnect, and 0 before first use. Most actions refuse to run unless the
	 * slot holds 1.
	 */
	private int[] isPlayings;
	/**
	 * Screen flag of the window holding two-way talk, or -1; closePlayer and changedStream close
	 * this talk whichever window they act on.
	 */
	private int openTalkDeviceID = -1;

	/**
	 * Last pan offset handed to GLRenderer.renderVideo; changedScreenWidthHeight redraws with it,
	 * and resetScroll puts it back to zero on every close.
	 */
	private int mScrollX = 0;
	private int mScrollY = 0;

	private final String imgPath;
	private final String H264;
	/**
	 * file_type sent with every record search in getRecordInfo.
	 */
	private static final int fileType = 4;
	private static final int RECORDSTREAMTEMP = 10;

	/**
	 * Single background thread used only by skipBackplay, so seek requests run one after another
	 * off the calling thread.
	 */
	private ExecutorService executorService;

	private boolean isShowNoSupportToast = true;

	/**
	 * Set by closeAll and cleared by the next requestPlayer that finds a config; while set,
	 * handleMessagePlayer ignores reconnect messages and, after forwarding a native response to
	 * the pool, skips the rest of its handling.
	 */
	private boolean closeAllStatus;

	/**
	 * Handler's no-argument constructor binds to the constructing thread's Looper, so native
	 * callbacks are handled there; clear and setPreView(false) set it to null, and every post in
	 * this class checks for null before sending.
	 */
	private Handler handler = new MyHandler();

	/**
	 * Allocates storage for sixteen windows and resolves the video, image and raw H.264
	 * directories; init must still run before any player work, because the context, the task pool
	 * and the native player are created there.
	 */
	public DevicePlayer() {
		this.playerViews = new ConcurrentHashMap<Integer, GLSurfaceView>(16);
		this.mPlayviewRenderers = new ConcurrentHashMap<Integer, GLSurfaceView.Renderer>(
				16);
		this.configs = new ConcurrentHashMap<Integer, PlayerConfig>(16);
		this.recordings = new ConcurrentHashMap<Integer, String>(16);
		this.voices = new int[16];
		this.isPlayings = new int[16];
		this.closeAllStatus = false;
		this.executorService = Executors.newSingleThreadExecutor();

		this.mp4Path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_FILE_DIR)
				+ File.separator;
		this.imgPath = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_IMG_DIR)
				+ File.separator;
		this.H264 = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_VIDEO_H264_DIR)
				+ File.separator;
	}

	/**
	 * Creates the task pool and a native player bound to handler, and makes sure the H.264 and MP4
	 * directories exist; playerThreadSingPool stays null until this runs, so queued actions before
	 * it fail.
	 */
	public void init(Context ctx) {
		this.ctx = ctx;
		playerThreadSingPool = new PlayerThreadSingPool();
		mPlayer = new NativeMediaPlayer(handler);
		FileUtil.getDir(H264);
		FileUtil.getDir(mp4Path);
	}

	/**
	 * Replaces the native player with one bound to whatever handler is current, including null
	 * after setPreView(false) or clear.
	 */
	public void setNativeHandler() {
		mPlayer = new NativeMediaPlayer(handler);
	}

	/**
	 * 是否是在预览界面
	 * 
	 * @param isPreView
	 */
	public void setPreView(boolean isPreView) {
		// Entering preview makes a fresh handler and native player. Leaving it drops both, then
		// reports every open window as failed through one Intent whose position extra is
		// overwritten per window, so the listener must read the extras before returning.
		if (isPreView) {
			handler = new MyHandler();
			mPlayer = new NativeMediaPlayer(handler);
		} else {
			handler = null;
			mPlayer = null;
			Intent x = new Intent(
					"longse.screenview.PlayerStatusBroadcastReceiver");
			x.putExtra(
					"longse.screenview.playerStatusBroadcastReceiverIntentResult",
					1);
			x.putExtra("longse.screenview.playerfaild", 1);
			x.putExtra("deviceplayeraction", 3);
			// Iterates a copy of the view map, so windows a listener removes during the loop are
			// still reported.
			ConcurrentHashMap<Integer, SurfaceView> playerViewsBackup = new ConcurrentHashMap<Integer, SurfaceView>(
					16);
			playerViewsBackup.putAll(playerViews);
			for (Entry<Integer, SurfaceView> entry : playerViewsBackup
					.entrySet()) {
				x.putExtra(
						"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
						entry.getKey().intValue());
				if (null != listener) {
					listener.action(x);
				}
			}
		}
	}

	public void setShowNoSupportToast(boolean isShow) {
		this.isShowNoSupportToast = isShow;
	}

	/**
	 * 加入时间块
	 * 
	 * @param startYear
	 * @param startMouth
	 * @param startDay
	 * @param starthoure
	 * @param startminute
	 * @param endYear
	 * @param endMouth
	 * @param endDay
	 * @param endhoure
	 * @param endminute
	 */
	private TVideoFile addTimeBloack(int startYear, int startMouth,
			int startDay, int starthoure, int startminute, int endYear,
			int endMouth, int endDay, int endhoure, int endminute) {
		// Builds a segment from separate fields; MONTH is zero-based as Calendar expects, and only
		// the listed fields are set on calendars taken from the current clock.
		TVideoFile file = new TVideoFile();
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.YEAR, startYear);
		startTime.set(Calendar.MONTH, startMouth);
		startTime.set(Calendar.DAY_OF_MONTH, startDay);
		startTime.set(Calendar.HOUR_OF_DAY, starthoure);
		startTime.set(Calendar.MINUTE, startminute);
		file.startTime = startTime;
		Calendar endTime = Calendar.getInstance();
		endTime.set(Calendar.YEAR, endYear);
		endTime.set(Calendar.MONTH, endMouth);
		endTime.set(Calendar.DAY_OF_MONTH, endDay);
		endTime.set(Calendar.HOUR_OF_DAY, endhoure);
		endTime.set(Calendar.MINUTE, endminute);
		file.endTime = endTime;
		return file;
	}

	/**
	 * ...回放时，返回当前时间
	 * 
	 * @param ID
	 * @return
	 */
	public Calendar getBackPlayNowTime(int ID) {
		// Returns null until a GETCURRTIME message has been seen for this screen flag, and again
		// after closePlayer removes the entry.
		return playbackNowRecordTimes.get(ID);
	}

	/**
	 * Hands every message to handleMessagePlayer on the Looper the handler was created with.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			handleMessagePlayer(msg);
		}
	}

	/**
	 * Native messages identify windows in two ways: most carry the 1-based slot in msg.obj, arg1
	 * or a bean, which is mapped through mScreenList, while case 1 and CHANGESTREAMSUCC carry the
	 * screen flag itself. Several cases clamp slots below 1 to 1; DECODESUCC, CONNFILURE and
	 * GETCURRTIME use the value as given.
	 */
	private void handleMessagePlayer(final Message msg) {
		if (msg != null) {
			LogUtil.debugLog(TAG + "##handler msg = " + msg.toString());
			int playID = -1;
			switch (msg.what) {
			// arg1 is a 1-based slot; the slot is marked stopped and, if its view is still
			// registered, the listener gets jni_reconnect_action_tag with the screen flag, e.g.
			// arg1 3 gives flag 4.
			case RECONNECT_JNI_MSG_TAG:
				if (!closeAllStatus) {
					int playerId = msg.arg1;
					if (playerId < 1) {
						playerId = 1;
					}
					final int ID = mScreenList[playerId - 1];
					isPlayings[playerId - 1] = -1;
					if (playerViews.containsKey(ID)) {
						LogUtil.debugLog("player##connect###DevicePlayer##handler msg reconn playerId = %d, ID = %d",
								playerId, ID);
						Intent reconn = new Intent("jni_reconnect_action_tag");
						reconn.putExtra("responseDatakey", ID);
						if (listener != null) {
							listener.action(reconn);
						}
					}
				}
				break;
			// obj is the 1-based slot; marking it playing here is what unlocks recording, audio,
			// snapshots and talk, and the listener is then told drawing succeeded with result 0
			// and action 3.
			case Contsts.DECODESUCC:
				playID = (Integer) msg.obj;
				isPlayings[playID - 1] = 1;
				playID = mScreenList[playID - 1];
				if (playerViews.containsKey(playID)) {
					PlayerConfig config = configs.get(playID);
					Intent drawOk = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
					drawOk.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",
							0);
					drawOk.putExtra("deviceplayeraction", 3);
					drawOk.putExtra(
							"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
							playID);
					if (null != listener) {
						listener.action(drawOk);
					}
				}
				break;
			// The playing and voice flags are reset before closePlayer runs, so closePlayer's
			// closeVoice and closeTalk see a stopped slot and queue nothing; only the native close
			// is sent. The failure Intent carries result 1 without the playerfaild extra that
			// CONNFILURE adds.
			case 4616:
				playID = (Integer) msg.obj;
				if (playID < 1) {
					playID = 1;
				}
				isPlayings[playID - 1] = -1;
				voices[playID - 1] = 0;
				closePlayer(mScreenList[playID - 1]);
				playID = mScreenList[playID - 1];
				recordings.remove(playID);
				if (isShowNoSupportToast) {
				}
				SurfaceView mJniSurfaceView = playerViews.get(playID);
				if (null != mJniSurfaceView) {
					playerViews.remove(playID);
					mPlayviewRenderers.remove(playID);
				}
				Intent t = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
				t.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",
						1);
				t.putExtra("deviceplayeraction", 3);
				t.putExtra(
						"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
						playID);
				if (null != listener) {
					listener.action(t);
				}
				break;

			// Posted by the error paths of queued work with the 1-based slot. Unlike 4616 it does
			// not call closePlayer, so no native close is queued and the config survives; only
			// local state is cleared before the failure Intent goes out.
			case Contsts.CONNFILURE:
				playID = (Integer) msg.obj;
				System.out.println("CONNFILURE.........................."
						+ "playerId ==" + playID);
				isPlayings[playID - 1] = -1;
				voices[playID - 1] = 0;
				playID = mScreenList[playID - 1];
				recordings.remove(playID);
				mJniSurfaceView = playerViews.get(playID);
				if (null != mJniSurfaceView) {
					playerViews.remove(playID);
					mPlayviewRenderers.remove(playID);
				}
				Intent x = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
				x.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",
						1);
				x.putExtra("longse.screenview.playerfaild", 1);
				x.putExtra("deviceplayeraction", 3);
				x.putExtra(
						"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
						playID);
				if (null != listener) {
					listener.action(x);
				}
				break;
			// ImageInfo carries the slot as a string; the config's device name is copied into it
			// before the listener is told with action 0, and a toast confirms the snapshot.
			case Contsts.CUTSUCCESS:
				ImageInfo imageInfo = (ImageInfo) msg.obj;
				if (null != imageInfo) {
					playID = Integer.valueOf(imageInfo.getPlayerId());
					if (playID < 1) {
						playID = 1;
					}
					playID = mScreenList[playID - 1];
					PlayerConfig pc = configs.get(playID);
					if (null != pc) {
						System.out.println("cut success ......." + pc.getDeviceName());
						imageInfo.setdName(pc.getDeviceName());
					}
					Intent cut = new Intent("longse.screenview.PlayerStatusBroadcastReceiver");
					cut.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",
							0);
					cut.putExtra("deviceplayeraction", 0);
					cut.putExtra(
							"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
							playID);
					if (null != listener) {
						listener.action(cut);
					}
					Toast.makeText(ctx, R.string.cutSucc, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// The first frame size for a slot not yet marked playing creates a GLFrameRenderer
			// sized to both the window and the frame, installs it and marks the slot playing;
			// later reports only resize the shared GLFrameRenderer instance. GLSurfaceView accepts
			// setRenderer only once per view, and the playing flag keeps this branch from
			// repeating for the slot.
			case Contsts.POSTFRAMESIZE:
				LogUtil.debugLog("deviceplayer##postfreamsize ok");
				if (msg.obj != null && msg.obj instanceof FrameSize) {
					FrameSize frameSize = (FrameSize) msg.obj;
					playID = frameSize.getPlayerId();
					if (playID < 1) {
						playID = 1;
					}
					playID = mScreenList[playID - 1];
					if (playerViews.containsKey(playID)) {
						GLSurfaceView gl = playerViews.get(playID);
						PlayerConfig plc = configs.get(playID);
						if (gl != null && plc != null) {
							if (isPlayings[computePlayerId(playID) - 1] == 1) {
								GLFrameRenderer
										.getInstance()
										.refreshFrameSize(
												frameSize.getFrameWidth(),
												frameSize.getFrameHeight());
							} else {
								isPlayings[computePlayerId(playID) - 1] = 1;
								GLFrameRenderer glFrameRenderer = new GLFrameRenderer(
										ctx, gl, plc.getWidth(),
										plc.getHeight(), handler,
										frameSize.getFrameWidth(),
										frameSize.getFrameHeight());
								gl.setRenderer(glFrameRenderer);
								mPlayviewRenderers.put(playID, glFrameRenderer);
								GLFrameRenderer.isPlayer = true;
							}
							Intent v = new Intent(
									"longse.screenview.PlayerStatusBroadcastReceiver");
							v.putExtra(
									"longse.screenview.playerStatusBroadcastReceiverIntentResult",
									0);
							v.putExtra("deviceplayeraction", 3);
							v.putExtra(
									"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
									playID);
							if (null != listener) {
								listener.action(v);
							}
							// Playback windows skip this, so only live video updates the stored
							// device-background capture settings with the window size and device
							// ID.
							PlayerConfig playerConfig = configs.get(playID);
							if (null != playerConfig
									&& !playerConfig.isPlayback()) {
								Contsts.aceApplication.saveBusinessDate("cutDeviceBg", true);
								Contsts.aceApplication.saveBusinessDate("CutWidth", playerConfig.getWidth());
								Contsts.aceApplication.saveBusinessDate("CutHeight", playerConfig.getHeight());
								Contsts.aceApplication.saveBusinessDate("deviceName", playerConfig.getDeviceId());
							}
						}
					}
				}
				break;
			// Every response is handed to the pool before any check, so queued WaitRunnables can
			// see session_status, stream_info and record_search answers even during closeAll. The
			// rest of the case is skipped while closing all, or when the response or its device ID
			// is missing.
			case Contsts.JNIRESPONSECODE:
				final JniResponseBean response = (JniResponseBean) msg.obj;
				if (null != playerThreadSingPool) {
					playerThreadSingPool.sendMessage(response);
				}
				if (closeAllStatus) {
					break;
				}
				if (null == response) {
					break;
				}
				final String deviceId = response.getDeviceId();
				final int channel = response.getChannelId();
				if (TextUtils.isEmpty(deviceId)) {
					break;
				}
				// For the listed failure codes only the first config matching the response's
				// device and channel is handled, and only for record_playing_percent or
				// live_playing_percent responses. The matched slot is marked stopped; code 415
				// then drops the view and reports failure, while the other codes ask the listener
				// to reconnect.
				switch (response.getResponseCode()) {
				case 405:
				case 415:
				case 500:
				case 505:
				case 515:
				case 516:
				case 517:
				case 518:
				case 519:
				case 520:
				case 600:
				case 601:
				case 602:
				case 603:
				case 604:
					for (Entry<Integer, PlayerConfig> e : configs.entrySet()) {
						PlayerConfig pc1 = e.getValue();
						if (pc1 == null) {
							continue;
						}
						LogUtil.debugLog("jni method code 200 play config = %s",
								pc1.toString());
						String devId = pc1.getDeviceId();
						int chan = pc1.getChannel();
						if (TextUtils.isEmpty(devId) || !deviceId.equals(devId)
								|| chan != channel) {
							continue;
						}
						if (!"record_playing_percent".equals(response.getType())
								&& !"live_playing_percent".equals(response.getType())) {
							// This break leaves the whole for loop, not just the current entry, so
							// a response of another type ends the search.
							break;
						}
						if (!deviceId.equals(devId) || chan != channel) {
							continue;
						}
						final int ID = e.getKey();

						isPlayings[computePlayerId(ID) - 1] = -1;
						if (playerViews.containsKey(ID)) {
							LogUtil.debugLog(
									"player##connect###DevicePlayer##handler msg reconn channel = %d, ID = %d , config = %s",
									channel, ID, pc1);
							// Code 415 is handled as final: the view is removed and a failure with
							// playerfaild is reported instead of a reconnect.
							if (415 == response.getResponseCode()) {
								playerViews.remove(ID);
								Intent x2 = new Intent(
										"longse.screenview.PlayerStatusBroadcastReceiver");
								x2.putExtra(
										"longse.screenview.playerStatusBroadcastReceiverIntentResult",
										1);
								x2.putExtra("longse.screenview.playerfaild", 1);
								x2.putExtra("deviceplayeraction", 3);
								x2.putExtra(
										"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
										ID);
								if (null != listener) {
									LogUtil.debugLog("handler 500 error action");
									listener.action(x2);
								}
							} else {
								Intent reconn = new Intent("jni_reconnect_action_tag");
								reconn.putExtra("responseDatakey", ID);
								if (null != listener) {
									listener.action(reconn);
								}
							}
							LogUtil.debugLog("jni method playback live_playing_percent 200 reconnect");
						}
						break;
					}
					break;
				default:break;
				}

				// When a playback segment ends, the next one is chosen from the device's segment
				// list using the config's end time, which GETCURRTIME keeps at the last reported
				// position. Example: segments 10:00–10:30 and 11:00–11:20 with end time 10:30
				// satisfy 10:30 > 10:00 and 10:30 <= 11:00, so playback skips to 11:00–11:20 and
				// the config takes that range.
				if ("file_end".equals(response.getType())) {
					String deviceID = null;
					List<RecordTimeBean> times1 = playbackRecordTimes
							.get(deviceId);
					if (times1 != null) {
						Entry<Integer, PlayerConfig> m = null;
						Iterator<Entry<Integer, PlayerConfig>> it = configs
								.entrySet().iterator();
						while (it.hasNext()) {
							m = it.next();
							if (m.getValue().getDeviceId().equals(deviceId)) {
								deviceID = m.getKey().toString();
								playID = computePlayerId(Integer
										.parseInt(deviceID));
								break;
							}
						}
						// playID is still -1 when no window matched, so nothing is skipped.
						if (playID > 0) {
							PlayerConfig conf = configs
									.get(mScreenList[playID - 1]);
							for (int i = 0; i < times1.size(); i++) {
								System.out
										.println("skipTime##tag#handle playnext:::::"
												+ i
												+ "=="
												+ times1.get(i)
														.getStartTime());
								if (i < times1.size() - 1
										&& times1.size() > 1
										&& conf.getEndTime() > times1.get(i)
												.getStartTime()
										&& conf.getEndTime() <= times1
												.get(i + 1).getStartTime()) {
									System.out
											.println("skipTime##tag#playnext play handle JniSkipRecordStream video.............."
													+ times1.get(i + 1)
															.getStartTime()
													+ "......player is...."
													+ playID);
									conf.setStartTime(times1.get(i + 1)
											.getStartTime());
									conf.setEndTime(times1.get(i + 1)
											.getEndTime());
									Map<String, Object> param = new HashMap<String, Object>();
									param.put("cmd", "cmd_skip_record_stream");
									param.put("device_id", deviceId);
									param.put("channel_id", channel);
									// Times go to the device shifted by the default zone's DST
									// savings, with the app's time zone offset sent separately;
									// every record search, play and skip request in this class
									// applies the same shift.
									param.put("time_zone",
											((AceApplication) ctx.getApplicationContext()).getTimeZoneOffsetSeconds());
									param.put("start_time", times1.get(i + 1)
											.getStartTime()
											+ TimeZone.getDefault().getDSTSavings());
									param.put("end_time", times1.get(i + 1)
											.getEndTime()
											+ TimeZone.getDefault().getDSTSavings());
									param.put("duration", 10);
									param.put("file_type",
											times1.get(i + 1).getFileType());
									LogUtil.debugLog(
											"skipTime##tagDevicePlayer##handle params = %s",
											JniRequestUtils.getRequestToJni(param));
									// Local connections add the device's LAN address and port and
									// use the local variant of the native call; most commands
									// below split the same way.
									if (conf.isLocalePlayer()) {
										param.put("dev_local_ip", conf.getLocaleDeviceIp());
										param.put("dev_local_port", conf.getLocaleDevicePort());
										NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(param));
									} else {
										NativeMediaPlayer.JniSkipRecordStream(
												playID, JniRequestUtils.getRequestToJni(param));
									}
									break;
								}
							}
						}
					}
				}
				break;
			// The position arrives as a millisecond string. The listener is notified and the
			// position cached only when a PlaybackListener is set, but the config's end time is
			// updated regardless, and that end time is what the file_end handling compares with
			// segment starts.
			case Contsts.GETCURRTIME:
				PostCurrTime currentTime = (PostCurrTime) msg.obj;
				if (currentTime != null) {
					playID = currentTime.getPlayerId();
					System.out.println("----continue--currentTime is ::"
							+ currentTime.getCurrentTime() + " current playerId is " + playID);
					if (playbackListener != null) {
						try {
							long time = Long.valueOf(currentTime
									.getCurrentTime());
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(time);
							playbackListener.nowPlayTime(
									mScreenList[currentTime.getPlayerId() - 1],
									c);
							playbackNowRecordTimes.put(
									mScreenList[currentTime.getPlayerId() - 1],
									c);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					PlayerConfig playerConfig = configs.get(mScreenList[playID - 1]);
					if (playerConfig != null) {
						playerConfig.setEndTime(Long.parseLong(currentTime.getCurrentTime()));
						System.out.println(" continue notify time is :::" + Long.parseLong(currentTime.getCurrentTime()));
					}
				}
				break;
			// Posted by the live stream_info callback and by successful stream swaps, with arg1 as
			// the screen flag and arg2 as the stream; the config's stream is updated and the
			// listener gets a stream-change Intent carrying an empty Bundle.
			case 1:
				playID = msg.arg1;
				PlayerConfig pgs = configs.get(playID);
				int streams = msg.arg2;
				if (null != pgs) {
					pgs.setStream(streams);
				}
				Bundle bs = new Bundle();
				Intent cs = new Intent("longse.action.PreviewActivity");
				cs.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",
						0);
				cs.putExtra("deviceplayeraction", FrameLayoutScreenView.CHANGED_STREAM_MODE);
				cs.putExtra(
						"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
						playID);
				cs.putExtra("longse.frame.screenview.objectkey", bs);
				cs.putExtra("longse.frame.screenview.streamidkey", streams);
				if (null != listener) {
					listener.action(cs);
				}
				LogUtil.debugLog(TAG + "##changedStream changed stream ok send broadcast stream = %d", streams);
				break;
			// The bean's player ID is used as the map key as it is, and the bean itself travels
			// inside a Bundle in the Intent.
			case Contsts.CHANGESTREAMSUCC:
				ChangeStreamBean streamBean = (ChangeStreamBean) msg.obj;
				if (null != streamBean) {
					playID = streamBean.getPlayerId();
					PlayerConfig config1 = configs.get(playID);
					int stream = streamBean.getStreamId();
					Bundle b = new Bundle();
					b.putSerializable("longse.frame.screenview.objectkey", streamBean);
					Intent c = new Intent("longse.action.PreviewActivity");
					c.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult",
							0);
					c.putExtra("deviceplayeraction", FrameLayoutScreenView.CHANGED_STREAM_MODE);
					c.putExtra(
							"longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition",
							playID);
					c.putExtra("longse.frame.screenview.objectkey", b);
					c.putExtra("longse.frame.screenview.streamidkey", stream);
					if (null != listener) {
						listener.action(c);
					}

				}
				break;
			// The slot from the search result is clamped to 1..16 before mapping, e.g. 0 becomes
			// flag 1 and 20 becomes flag 32768. Results for a window already playing are ignored,
			// so a late search answer does not restart a running stream.
			case Contsts.GETRECORDTIME: // 搜索录像文件
				System.out.println("GETRECORDTIME..................................");
				// An object whose string form is empty counts as no result.
				if ((msg.obj != null) && !("" + msg.obj).equals("")) { // 判断是否有回放信息
					SearchTimeResult result = (SearchTimeResult) msg.obj;
					LogUtil.debugLog("GETRECORDTIME##result = %s", result.toString());
					playID = result.getPlayerId();
					playID -= 1;
					if (playID < 0) {
						playID = 0;
					}
					if (playID > 15) {
						playID = 15;
					}
					playID = mScreenList[playID];
					if (!(isplaying(playID))) { // 未在播放时才处理搜索结果
						LogUtil.debugLog("deviceplayer get record time ok");
						final List<RecordTimeBean> tempLists = result
								.getResponse().getRecordTimes();
						PlayerConfig config1 = configs.get(playID);
						if (tempLists != null && tempLists.size() > 0) {
							// 排序
							LogUtil.debugLog("deviceplayer get record time size = "
									+ tempLists.size());
							// Sorted with RecordTotalTimeComprator before being stored, and the
							// file_end handling and skipBackplay walk the list in that order.
							Collections.sort(tempLists,
									new RecordTotalTimeComprator());
							for (RecordTimeBean r : tempLists) {
								LogUtil.debugLog("deviceplayer get record time content = " + r);
							}
							if (config1 != null) {
								playbackRecordTimes.put(config1.getDeviceId(),
										tempLists);
							}
							// 时间列表
							if (playbackListener != null && config1 != null) {
								final int ID = playID;
								// The queued work converts the segments to TVideoFile for the
								// listener, then starts playback from the first segment, setting
								// the config's start, end and buffer position to it. Without a
								// PlaybackListener or a config nothing is started.
								playerThreadSingPool.offerRunnable(
										config1.getDeviceId()
												+ config1.getChannel() + "1", new WaitRunnable() {

											@Override
											public void workContent() {
												if (tempLists != null
														&& tempLists.size() > 0) {
													List<TVideoFile> tVideoFiles = new ArrayList<TVideoFile>();
													for (int i = 0; i < tempLists
															.size(); i++) {
														Calendar ca1 = Calendar
																.getInstance();
														Calendar ca2 = Calendar
																.getInstance();
														ca1.setTimeInMillis(tempLists
																.get(i)
																.getStartTime());
														ca2.setTimeInMillis(tempLists
																.get(i)
																.getEndTime());
														TVideoFile tVideoFile = new TVideoFile();
														tVideoFile.startTime = ca1;
														tVideoFile.endTime = ca2;
														tVideoFile
																.setFileType(tempLists
																		.get(i)
																		.getFileType());
														if (tVideoFile != null) {
															tVideoFiles
																	.add(tVideoFile);
														}
													}
													playbackListener
															.queryRecordTimeResult(
																	tVideoFiles,
																	ID);
													//start play back
													config1.setStartTime(tVideoFiles.get(0).startTime.getTimeInMillis());
													config1.setEndTime(tVideoFiles.get(0).endTime.getTimeInMillis());
													config1.setCurrentBuffStream(config1.getStartTime());
													LogUtil.debugLog("DevicePlayer##handleMessage backrecord time config = %s", config1);
													Map<String, Object> params = new HashMap<String, Object>();
													params.put("cmd", "cmd_play_record_stream");
													params.put("device_id", config1.getDeviceId());
													// channel_id comes from gettMode for record
													// requests, while live commands use getChannel.
													params.put("channel_id", config1.gettMode());
													params.put("time_zone", ((AceApplication) ctx.getApplicationContext()).getTimeZoneOffsetSeconds());
													params.put("start_time", config1.getStartTime() + TimeZone.getDefault().getDSTSavings());
													params.put("end_time", config1.getEndTime() + TimeZone.getDefault().getDSTSavings());
													params.put("duration", 10);
													params.put("file_type", tVideoFiles.get(0).getFileType());
													if (config1.isLocalePlayer()) {
														params.put("dev_local_ip", config1.getLocaleDeviceIp());
														params.put("dev_local_port", config1.getLocaleDevicePort());
														NativeMediaPlayer.JniLocalPlayRecordStream(computePlayerId(ID), JniRequestUtils.getRequestToJni(params));
													} else {
														NativeMediaPlayer.JniPlayRecordStream(computePlayerId(ID), JniRequestUtils.getRequestToJni(params));
													}
												}
											}

										});
							} else {
								LogUtil.debugLog("devicePlayer back listener == null");
							}
						} else {
							// An empty segment list closes the window, keeping its config.
							closePlayer(playID);
						}
					}

				}
				break;
			default:
				break;
			}
		}
	}

    /**
     * Returns an empty string when building the JSON throws.
     */
    private String stringToJson(String deviceName, String devicePwd) {
		String s = "";
		try {
			JSONObject object = new JSONObject();
			object.put("localName", deviceName);
			object.put("localPwd", devicePwd);
			s = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
    
	/**
	 * Searches the whole calendar day of c, from 00:00:00 to 23:59:59, and leaves c set to
	 * 23:59:59. The answer comes back as a record_search response, which the playback work turns
	 * into a GETRECORDTIME message. Nothing is sent for a window without a config.
	 */
	public void getRecordInfo(Calendar c, int ID) {
		PlayerConfig config = configs.get(ID);
		if (config != null) {
			LogUtil.debugLog("MyDatePickerDialog##query get info time = %d", c.getTimeInMillis());
			long startTime = getTime(c, "00", "00", "00");
			long endTime = getTime(c, "23", "59", "59");
			LogUtil.debugLog("MyDatePickerDialog##query get info start = %d,stop = %d", startTime, endTime);
			System.out.println("start search startTime:::::::::::::::::"+startTime);
			System.out.println("start search endTime::::::::::::::::::::::"+endTime);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cmd", "cmd_start_record_search");
			params.put("device_id", config.getDeviceId());
			params.put("channel_id", config.gettMode());
			params.put("file_type", fileType);
			params.put("time_zone", ((AceApplication) ctx.getApplicationContext()).getTimeZoneOffsetSeconds());
			params.put("start_time", TimeZone.getDefault().getDSTSavings() + startTime);
			params.put("dev_username", config.getLocalName());
			params.put("dev_passwd", config.getLocalPwd());
			params.put("end_time", TimeZone.getDefault().getDSTSavings() + endTime);
			System.out.println("get record info request ..." + JniRequestUtils.getRequestToJni(params));
			if (config.isLocalePlayer()) {
				LogUtil.debugLog("getRecordInfo locale");
				params.put("dev_local_ip", config.getLocaleDeviceIp());
				params.put("dev_local_port", config.getLocaleDevicePort());
				// Record searches are addressed by device ID rather than by player slot.
				NativeMediaPlayer.JniGetLocalRecordSearchReq(config.getDeviceId(), JniRequestUtils.getRequestToJni(params));
			} else {
				LogUtil.debugLog("getRecordInfo locale no");
				NativeMediaPlayer.JniGetRecordSearchReq(config.getDeviceId(), JniRequestUtils.getRequestToJni(params));
			}
		}
	}

	/**
	 * 获得时间
	 * 
	 * @param c
	 * @param houre
	 * @param min
	 * @param second
	 * @return
	 */
    private long getTime(Calendar c, String houre, String min, String second) {
        // Sets the hour, minute and second on the caller's Calendar in place and returns its epoch
        // milliseconds, so the caller's calendar is changed too.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(houre));
        c.set(Calendar.MINUTE, Integer.parseInt(min));
        c.set(Calendar.SECOND, Integer.parseInt(second));
        System.out.println("year is " + c.get(Calendar.YEAR));
        System.out.println("MONTH is " + c.get(Calendar.MONTH));
        System.out.println("DAY is " + c.get(Calendar.DAY_OF_MONTH));
        System.out.println("Houre is " + c.get(Calendar.HOUR_OF_DAY));
        System.out.println("MINUTE is " + c.get(Calendar.MINUTE));
        System.out.println("second is " + c.get(Calendar.SECOND));
        System.out.println("时间转化后的毫秒数为：" + c.getTimeInMillis());
        return c.getTimeInMillis();
    }

	/**
	 * Matches playing windows by device ID. An empty model string, or a numeric model below 2001,
	 * matches on device alone; model 2001 or above must also match the item's mode against the
	 * config's gettMode, e.g. model 2004 with mode 1 matches only a window whose gettMode is 1.
	 */
	public boolean isPlaying(ChooseItem c) {
		boolean isPlay = false;
		if (c != null) {
			int mode = c.getMode();
			String deviceId = c.getInfo().getEqupId();
			if (!TextUtils.isEmpty(deviceId)) {
				for (int i = 0; i < isPlayings.length; i++) {
					if (isPlayings[i] == 1) {
						PlayerConfig pc = getConfig(mScreenList[i]);
						if (pc != null && deviceId.equals(pc.getDeviceId())) {
							if (c.getInfo().getEquoModle() == null || c.getInfo().getEquoModle().equals("")) {
								isPlay = true;
							} else {
								if (Integer.parseInt(c.getInfo().getEquoModle()) < 2001) {
									isPlay = true;
								} else {
									if (mode == pc.gettMode()) {
										isPlay = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return isPlay;
	}

	/**
	 * True if any slot is marked playing.
	 */
	public boolean isPlaying() {
		for (int i : isPlayings) {
			if (i == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unknown flags map to slot 1 through computePlayerId, so the range check only protects the
	 * array bounds.
	 */
	public boolean isplaying(int ID) {
		boolean play = false;
		int id = computePlayerId(ID);
		id -= 1;
		if (id > 15 || id < 0) {
			play = false;
		} else {
			play = isPlayings[id] == 1 ? true : false;
		}
		return play;
	}

	/**
	 * Replaces every config at once; null leaves the current ones in place. Views are not touched,
	 * so an open window keeps running while its config entry changes.
	 */
	public void setConfigs(Map<Integer, PlayerConfig> configs) {
		if (null != configs) {
			this.configs.clear();
			LogUtil.debugLog("DevicePlayer##setConfigs size = %d", configs.size());
			this.configs.putAll(configs);
		}
	}

	/**
	 * Rebuilds the TVideoFile list from the stored segments; returns null when the window has no
	 * view or config, or its device has no segments.
	 */
	public List<TVideoFile> getbackplayTime(int ID) {
		List<TVideoFile> tVideoFiles = null;
		PlayerConfig config = configs.get(ID);
		if (null != config && playerViews.containsKey(ID)) {
			final List<RecordTimeBean> tempLists = playbackRecordTimes.get(config.getDeviceId());
			LogUtil.debugLog("DevicePlayer##getbackplayTime times = %s", playbackRecordTimes.toString());
			if (tempLists != null && tempLists.size() > 0) {

				tVideoFiles = new ArrayList<TVideoFile>();
				for (int i = 0; i < tempLists.size(); i++) {
					Calendar ca1 = Calendar.getInstance();
					Calendar ca2 = Calendar.getInstance();
					ca1.setTimeInMillis(tempLists.get(i).getStartTime());
					ca2.setTimeInMillis(tempLists.get(i).getEndTime());
					TVideoFile tVideoFile = new TVideoFile();
					tVideoFile.startTime = ca1;
					tVideoFile.endTime = ca2;
					tVideoFile.setFileType(tempLists.get(i).getFileType());
					if (tVideoFile != null) {
						tVideoFiles.add(tVideoFile);
					}
				}
			}
		}
		return tVideoFiles;
	}

	/**
	 * Acts only on a playing window with a config. It first looks for a segment containing the
	 * target and skips there; failing that it jumps to the first segment in list order that starts
	 * at or after the target. Example: segments 10:00–10:30 and 11:00–11:20 with target 10:45 fall
	 * in neither, so playback skips to 11:00. A target after every segment sends nothing.
	 */
	public void skipBackplay(final Calendar mCalendar, final int ID) {
		final PlayerConfig config = configs.get(ID);
		LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN mCalendar = %s,config = %s, isplaying = %s", mCalendar, config, String.valueOf(isplaying(ID)));
		if (mCalendar == null || config == null || !isplaying(ID)) {
			return;
		}
		final String deviceId = config.getDeviceId();
		final int playID = computePlayerId(ID);
		LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN playID = %d,deviceId = %s", playID, deviceId);
		if (playID <= 0 || TextUtils.isEmpty(deviceId)) {
			return;
		}
		// Runs on the single executor thread, so the segment search and the native call do not run
		// on the caller's thread.
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				List<RecordTimeBean> times = playbackRecordTimes
						.get(deviceId);
				if (times != null) {
					// conf is updated with the chosen segment's start and end so that the file_end
					// handling later continues from that segment.
					PlayerConfig conf = configs.get(mScreenList[playID
							- 1]);
					LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN getTimeInMillis = %d", mCalendar.getTimeInMillis());
					for (int i = 0; i < times.size(); i++) {
						LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN 111times.get(i).getStartTime() = %d", times.get(i).getStartTime());
						LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN 111times.get(i).getEndTime() = %d", times.get(i).getEndTime());
						if (mCalendar.getTimeInMillis() >= times.get(i).getStartTime() && mCalendar.getTimeInMillis() <= times.get(i).getEndTime()) {
							conf.setStartTime(times.get(i).getStartTime());
							conf.setEndTime(times.get(i).getEndTime());
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("cmd", "cmd_skip_record_stream");
							param.put("device_id", config.getDeviceId());
							param.put("channel_id", config.gettMode());
							param.put("time_zone", ((AceApplication) ctx.getApplicationContext()).getTimeZoneOffsetSeconds());
							// start_time is the exact target, not the segment start, so playback
							// resumes in the middle of the segment.
							param.put("start_time", mCalendar.getTimeInMillis() + TimeZone.getDefault().getDSTSavings());
							param.put("end_time", times.get(i).getEndTime() + TimeZone.getDefault().getDSTSavings());
							param.put("duration", 10);
							param.put("file_type", times.get(i).getFileType());
							LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay params = %s", JniRequestUtils.getRequestToJni(param));
							if (conf.isLocalePlayer()) {
								param.put("dev_local_ip", conf.getLocaleDeviceIp());
								param.put("dev_local_port", conf.getLocaleDevicePort());
								NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(param));
							} else {
								NativeMediaPlayer.JniSkipRecordStream(playID, JniRequestUtils.getRequestToJni(param));
							}
							return;
						}
					}
					for (int i = 0; i < times.size(); i++) {
						LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN 222times.get(i).getStartTime() = %d", times.get(i).getStartTime());
						LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay RUN 222times.get(i).getEndTime() = %d", times.get(i).getEndTime());
						if (mCalendar.getTimeInMillis() <= times.get(i).getStartTime()) {
							conf.setStartTime(times.get(i).getStartTime());
							conf.setEndTime(times.get(i).getEndTime());
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("cmd", "cmd_skip_record_stream");
							param.put("device_id", config.getDeviceId());
							param.put("channel_id", config.gettMode());
							param.put("time_zone", ((AceApplication) ctx.getApplicationContext()).getTimeZoneOffsetSeconds());
							// Here the segment start is sent, because the target fell in a gap
							// before it.
							param.put("start_time", times.get(i).getStartTime() + TimeZone.getDefault().getDSTSavings());
							param.put("end_time", times.get(i).getEndTime() + TimeZone.getDefault().getDSTSavings());
							param.put("duration", 10);
							param.put("file_type", times.get(i).getFileType());
							LogUtil.debugLog("skipTime##tagDevicePlayer##skipBackplay params = %s", JniRequestUtils.getRequestToJni(param));
							if (conf.isLocalePlayer()) {
								param.put("dev_local_ip", conf.getLocaleDeviceIp());
								param.put("dev_local_port", conf.getLocaleDevicePort());
								NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(param));
							} else {
								NativeMediaPlayer.JniSkipRecordStream(playID, JniRequestUtils.getRequestToJni(param));
							}
							return;
						}
					}
				}
			}
		});
	}
	/**
	 * Returns the end of the device segment that contains currentTime, or 0 when none does or the
	 * device has no segments.
	 */
	private long getCurrEndTime(long currentTime, String deviceId) {
		long endTime = 0;
		List<RecordTimeBean> list = playbackRecordTimes.get(deviceId);
		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				RecordTimeBean bean = list.get(i);
				if (currentTime >= bean.getStartTime() && currentTime <= bean.getEndTime()) {
					System.out.println("skip end time is :::::::"
							+ bean.getEndTime() + "   currentTime time is  " +
							currentTime);
					endTime = bean.getEndTime();
					break;
				}
			}
		}
		return endTime;
	}


	/**
	 * Walks the windows in slot order and acts only on the first flag in IDS that has a config;
	 * flags without one are skipped. With no view yet it stores the size and creates the player,
	 * returning true; with a view it resizes and returns true only while the slot is not yet
	 * playing. Returns false when no flag in IDS has a config.
	 */
	public boolean requestPlayer(int IDS, int width, int height) {
		for (int id : mScreenList) {
			LogUtil.debugLog(TAG + "##requestPlayer for size width = %d, height = %d", width, height);
			if ((id & IDS) != 0) {
				LogUtil.debugLog(TAG + "##requestPlayer player id = %d", id);
				PlayerConfig config = configs.get(id);
				GLSurfaceView gl = playerViews.get(id);
				if (config != null) {
					// A new request ends the closeAll state, so the handler processes reconnects
					// and native responses again.
					if (closeAllStatus) {
						closeAllStatus = false;
					}
					if (gl == null) {
						LogUtil.debugLog(TAG + "##requestPlayer createplayer config = %s", config.toString());
						config.setWidth(width);
						config.setHeight(height);
						createPlayer(config, id);
						System.out.println("222222222222222222222222222222222222:::id:" + id);
						return true;
					} else {
						LogUtil.debugLog(TAG + "##requestPlayer changed size");
						// Only a config whose width is still -1 takes the requested size here;
						// otherwise changedScreenWidthHeight compares the request with the stored
						// size.
						if (config.getWidth() == -1) {
							config.setWidth(width);
							config.setHeight(height);
						}
						changedScreenWidthHeight(id, width, height);
						return isPlayings[computePlayerId(id) - 1] == 1 ? false : true;
					}
				} else {
					LogUtil.debugLog("##requestPlayer config == null");
				}
			}
		}
		LogUtil.debugLog(TAG + "##requestPlayer views = " + playerViews.toString());
		return false;
	}

	/**
	 * Registers a view and config for ID and queues the connection according to the config:
	 * direct, recorded playback or live video. An existing view with an equal config makes this a
	 * no-op; a different config first closes the old window. Nothing happens without a config, or
	 * while mPlayer is null (before init or after setPreView(false)), and no view is added once
	 * sixteen are registered.
	 */
	@Override
	public void createPlayer(final PlayerConfig config, final int ID) {
		if (config != null) {
			if (mPlayer != null) {
				LogUtil.debugLog(TAG + "##createPlayer start");
				GLSurfaceView view = playerViews.get(ID);
				if (null != view) {
					PlayerConfig pConfig = configs.get(ID);
					if (pConfig != null && config.equals(pConfig)) {
						return;
					}
					// This close keeps the old config, which the new config then replaces below.
					closePlayer(ID);
				}
				if (playerViews.size() != 16) {
					LogUtil.debugLog(TAG + "##createPlayer create glview width = %d, height = %d", config.getWidth(), config.getHeight());
					LogUtil.debugLog(TAG + "##createPlayer create glview config = " + config.toString());
					final GLSurfaceView glv;
					// VR views get a native player at once, which the live work does not repeat;
					// other views are GLPlayView instances registered for surface callbacks, and
					// their native player is made inside the queued work.
					if (config.isVR()) {
						glv = new GLFrameSurface(ctx);
						mPlayer.NativeCreateMediaPlayer(glv, 2, "", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), "", "", "", 0, 1);
					} else {
						glv = new GLPlayView(ctx, computePlayerId(ID), config.getWidth(), config.getHeight(), handler, config.getDeviceId());
						glv.getHolder().addCallback(this);
					}
					if (glv != null) {
						if (configs.containsKey(ID)) {
							configs.remove(ID);
						}
						configs.put(ID, config);
						if (playerViews.containsKey(ID)) {
							playerViews.remove(ID);
							mPlayviewRenderers.remove(ID);
						}
						playerViews.put(ID, glv);
						// Direct connections resolve the private server host name inside the
						// queued work, since InetAddress.getByName may block on a DNS lookup, and
						// store the resolved IP back in the config. Type "2" or "DVR" uses player
						// mode 3 plus a private-data request, others mode 1 with the stream
						// appended to the URL; any exception posts CONNFILURE with the slot.
						if (config.isDirect()) {
							playerThreadSingPool.offerRunnable(config.getUrl(),
									new WaitRunnable() {
										@Override
										public void workContent() {
											try {
												InetAddress serverAddress = InetAddress.getByName(config.getPrivateServer());
												String ip = serverAddress.getHostAddress();
												config.setPrivateServer(ip);
												if (config.getTypeString().equals("2") || config.getTypeString().equals("DVR")) {
													mPlayer.NativeCreateMediaPlayer(glv, 3, "rtspurl", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), config.getPrivatePort(), 0);
													NativeMediaPlayer.JniGetPrivateData(computePlayerId(ID));
												} else {
													mPlayer.NativeCreateMediaPlayer(glv, 1, config.getUrl() + config.getStream(), config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), config.getPrivatePort(), 0);
												}
												LogUtil.debugLog(TAG + "##createPlayer create player config = " + config.toString());
												// Video is started only after the native player for
												// the slot exists.
												NativeMediaPlayer.JniStartDirectVideo(computePlayerId(ID));
											} catch (Exception e) {
												e.printStackTrace();
												if (handler != null) {
													Message msg_play = Message.obtain();
													msg_play.what = Contsts.CONNFILURE;
													msg_play.obj = computePlayerId(ID);
													handler.sendMessage(msg_play);
												}
											}
										}
									}, ID);

						} else if (config.isPlayback()) {

							//回放
							playerThreadSingPool
									.offerRunnable(config.getDeviceId()
											+ config.getChannel(),
											new WaitRunnable(config
													.getDeviceId()
													+ config.getChannel()) {

												// isShouldMsg accepts session_status only until a
												// session exists and record_search only until stream
												// info has been marked, so repeated responses are
												// not handled twice.
												@Override
												public boolean isShouldMsg(
														JniResponseBean msg) {
													if (msg != null) {
														String type = msg.getType();
														if (type.equals("session_status")) {
															return !isCreateSession();
														} else if (type.equals("record_search")) {
															return !isHasStreamInfo();
														}
													}
													return false;
												}

												@Override
												public boolean runWork(int step) {
													LogUtil.debugLog(
																	TAG
																			+ "jni method##runWorkrunWork isPlayback step = %d",
																	step);
													if (!isCreatePlayer()) {
														workContent();
													}
													Calendar c = Calendar.getInstance();
													if (config.getStartTime() == 0) {
														c.set(Calendar.HOUR_OF_DAY, 0);
														c.set(Calendar.MINUTE, 0);
														c.set(Calendar.SECOND, 0);
													} else {
														c.setTimeInMillis(config.getStartTime());
													}
													getRecordInfo(c, ID);
													return true;
												}

												@Override
												public boolean runMsgCallback(
														JniResponseBean msg, int step) {
													LogUtil.debugLog(
																	TAG
																			+ "jni method##runWorkrunMsgCallback isPlayback msg = %s,step = %d",
																	msg.toString(), step);
													if (msg != null) {
														if (msg.getType().equals(
																"session_status")) {
															if (msg.getResponseCode() == 0) {
																return true;
															} else if (msg.getResponseCode() == 200) {
																error();
																return false;
															} else if (msg.getResponseCode() == 6 || msg.getResponseCode() == 402) {
																Intent showDialog = new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
																showDialog.putExtra("player_id", ID);
																showDialog.putExtra("player_deviceid", config.getDeviceId());
																showDialog.putExtra("player_devicename", config.getDeviceName());
																showDialog.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);
																if (null != listener) {
																	LogUtil.debugLog("changed password dialog deviceplayer action");
																	listener.action(showDialog);
																}
																error();
																return false;
															} else {
																error();
																return false;
															}
														} else if (msg.getType().equals(
																"record_search")) {
															// Marking stream info here stops isShouldMsg from
															// accepting further record_search responses,
															// whatever this one's outcome.
															setStreamInfo();
															if (msg.getResponseCode() == 0) {
																System.out.println("get record info mode is isPlayback");
																SearchTimeResult resultTime = new SearchTimeResult();
																System.out.println("get record info player is ");
																resultTime.setPlayerId(computePlayerId(ID));
																resultTime.setResponse(msg);
																if (resultTime.getResponse().getRecordTimes().size() > 0) {
																	// Without a handler the result cannot be delivered,
																	// so it returns false without calling error().
																	if (handler == null) {
																		return false;
																	}
																	Message m = Message.obtain();
																	m.what = Contsts.GETRECORDTIME;
																	m.obj = resultTime;
																	handler.sendMessage(m);
																} else {
																	if (handler != null) {
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				Toast.makeText(ctx, R.string.recorderror, Toast.LENGTH_SHORT).show();
																			}
																		});
																	}
																	error();
																	return false;
																}
															} else if (msg
																	.getResponseCode() == 6
																	|| msg.getResponseCode() == 402) {
																Intent showDialog = new Intent(
																		"longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
																showDialog
																		.putExtra(
																				"player_id",
																				ID);
																showDialog
																		.putExtra(
																				"player_deviceid",
																				config.getDeviceId());
																showDialog
																		.putExtra(
																				"player_devicename",
																				config.getDeviceName());
																showDialog
																		.putExtra(
																				"player_action",
																				SHOW_CHANGED_ACCOUNT_DIALOG);
																if (null != listener) {
																	LogUtil.debugLog("changed password dialog deviceplayer action");
																	listener.action(showDialog);
																}
																error();
																return false;
															} else {
																if (handler != null) {
																	handler.post(new Runnable() {
																		@Override
																		public void run() {
																			Toast.makeText(ctx, R.string.recorderror, Toast.LENGTH_SHORT).show();
																		}
																	});
																}
																error();
																return false;
															}
														}
													}
													return false;
												}

												@Override
												public void workContent() {
													LogUtil.debugLog(
																	TAG
																			+ "run workContent========isPlayback=== = "
																			+ String.valueOf(config));
													if (!isCreatePlayer()) {
														setCreatePlayer(true);
														System.out
																.println("isPlayback "
																		+ "deviceId::"
																		+ config.getDeviceId()
																		+ "::playerId::"
																		+ computePlayerId(ID)
																		+ "::StreamId::"
																		+ config.getStream()
																		+ "::userName=="
																		+ config.getUserName());
														if (config.isVR()) {
															LogUtil.debugLog(
																			TAG
																					+ "run workContent========createPlay===is vr.");
															mPlayer.NativeCreateMediaPlayer(
																	glv,
																	2,
																	"",
																	config.getDeviceId(),
																	config.getChannel(),
																	config.getMaxChannel(),
																	computePlayerId(ID),
																	config.getStream(),
																	config.getUserName(),
																	"", "", "", 0, 1);
														} else {
															LogUtil.debugLog(
																			TAG
																					+ "run workContent========createPlay===no vr.");
															mPlayer.NativeCreateMediaPlayer(
																	glv,
																	2,
																	"rtspurl",
																	config.getDeviceId(),
																	config.getChannel(),
																	config.getMaxChannel(),
																	computePlayerId(ID),
																	config.getStream(),
																	config.getUserName(),
																	config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), 0, 0);
														}
													}
												}

												// After the base error handling, posts CONNFILURE
												// with the slot so the handler clears the window's
												// state and reports the failure.
												@Override
												public void error() {
													super.error();
													if (handler != null) {
														Message msg_play = Message.obtain();
														msg_play.what = Contsts.CONNFILURE;
														msg_play.obj = computePlayerId(ID);
														handler.sendMessage(msg_play);
													}
												}

											}, ID);
						} else {
							//直播.
							playerThreadSingPool.offerRunnable(config.getDeviceId() + config.getChannel(),
									new WaitRunnable(config.getDeviceId() + config.getChannel()) {

										// Live work accepts session_status until a session is set
										// and stream_info until stream info is marked.
										@Override
										public boolean isShouldMsg(
												JniResponseBean msg) {
											if (msg != null) {
												String type = msg.getType();
												if (type.equals("session_status")) {
													return !isCreateSession();
												} else if (type
														.equals("stream_info")) {
													return !isHasStreamInfo();
												}
											}
											return false;
										}

										@Override
										public boolean runWork(int step) {
											LogUtil.debugLog(
															TAG
																	+ "jni method##runWorkrunWork step = %d",
															step);
											Map<String, Object> param = new HashMap<String, Object>();
											param.put("cmd", "cmd_get_stream_info");
											param.put("device_id", config.getDeviceId());
											param.put("channel_id", config.getChannel());
											param.put("dev_username", config.getLocalName());
											param.put("dev_passwd", config.getLocalPwd());
											int result;
											if (config.isLocalePlayer()) {
												if (step == 0) {
													NativeMediaPlayer.JniDeleteDevLocalSession(config.getDeviceId());
													LogUtil.debugLog(TAG + "run workContent JniDeleteDevLocalSession");
												}
												param.put("dev_local_ip", config.getLocaleDeviceIp());
												param.put("dev_local_port", config.getLocaleDevicePort());
												System.out
														.println("jni method JniGetDeviceStreamStates::::::::::::::::param is ::"
																+ JniRequestUtils
																.getRequestToJni(param));
												result = NativeMediaPlayer.JniGetLocalDeviceStreamStates(config.getDeviceId(), JniRequestUtils.getRequestToJni(param));
												LogUtil.debugLog(
																TAG
																		+ "jni method##runWorkrunWork step = %d,result = %d",
																step, result);
											} else {
												if (step == 0) {
													NativeMediaPlayer.JniDeleteDevSession(config.getDeviceId());
													LogUtil.debugLog(TAG + "run workContent JniDeleteDevLocalSession");
												}
												System.out
														.println("jni method JniGetDeviceStreamStates::::::::::::::::param is ::"
																+ JniRequestUtils.getRequestToJni(param));
												result = NativeMediaPlayer.JniGetDeviceStreamStates(config.getDeviceId(), JniRequestUtils.getRequestToJni(param));
												LogUtil.debugLog(
																TAG
																		+ "jni method##runWorkrunWork step = %d,result = %d",
																step, result);
											}
											return true;
										}

										@Override
										public boolean runMsgCallback(
												JniResponseBean msg, int step) {
											LogUtil.debugLog(
															TAG
																	+ "jni method##runWorkrunMsgCallback msg = %s,step = %d",
															msg.toString(), step);
											if (msg != null) {
												if (msg.getType().equals("session_status")) {
													if (msg.getResponseCode() == 0) {
														setSession();
														return true;
													} else {
														if (msg.getResponseCode() == 6
																|| msg.getResponseCode() == 402) {
															Intent showDialog = new Intent("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
															showDialog.putExtra("player_id", ID);
															showDialog.putExtra("player_deviceid",config.getDeviceId());
															showDialog.putExtra("player_devicename", config.getDeviceName());
															showDialog.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);
															if (null != listener) {
																listener.action(showDialog);
															}
															error();
															return false;
														}
														LogUtil.debugLog(TAG + "session create error %s", msg.toString());
														error();
														return false;
													}
												} else if (msg.getType().equals("stream_info")) {
													setStreamInfo();
													if (msg.getResponseCode() == 0) {
														config.setStreamNum(msg.getHD(), msg.getBD(),msg.getFluent());
														Message msgStream = Message.obtain();
														msgStream.what = 1;
														msgStream.arg1 = ID;
														msgStream.arg2 = config.getStream();
														if (handler != null) {
															handler.sendMessage(msgStream);
														}
														workContent();
													} else {
														error();
														return false;
													}
												}
											}
											return false;
										}

										@Override
										public void workContent() {
											LogUtil.debugLog(TAG + "run workContent=========== = " + String.valueOf(config));
											System.out
													.println("deviceId::"
															+ config.getDeviceId()
															+ "::playerId::"
															+ computePlayerId(ID)
															+ "::StreamId::"
															+ config.getStream()
															+ "::userName=="
															+ config.getUserName());
											if (!config.isVR()) {
												mPlayer.NativeCreateMediaPlayer(
														glv,
														2,
														"rtspurl",
														config.getDeviceId(),
														config.getChannel(),
														config.getMaxChannel(),
														computePlayerId(ID),
														config.getStream(),
														config.getUserName(),
														config.getPrivateName(),
														config.getPrivatePWD(),
														config.getPrivateServer(),
														0, 0);
											}
											Map<String, Object> params = new HashMap<String, Object>();
											params.put("cmd", "cmd_play_live_video");
											params.put("device_id", config.getDeviceId());
											params.put("channel_id", config.getChannel());
											params.put("dev_username", config.getLocalName());
											params.put("dev_passwd", config.getLocalPwd());
											params.put("stream_id", config.getStream());
											LogUtil.debugLog(TAG + "run workContent videoplayer=========== = " + config.getDeviceId());
											if (config.isLocalePlayer()) {
												params.put("dev_local_ip", config.getLocaleDeviceIp());
												params.put("dev_local_port", config.getLocaleDevicePort());
												NativeMediaPlayer.JniLocalVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(params));
											} else {
												NativeMediaPlayer.JniVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(params));
											}

										}

										@Override
										public void error() {
											super.error();
											if (handler != null) {
												Message msg_play = Message.obtain();
												msg_play.what = Contsts.CONNFILURE;
												msg_play.obj = computePlayerId(ID);
												handler.sendMessage(msg_play);
											}
										}
									}, ID);
						}
					}
				}
			}
		}
	}

	/**
	 * Linear search for the flag's index plus one, e.g. 8 is at index 3 and gives slot 4. Any
	 * value that is not exactly one flag, including masks such as 5, returns slot 1, so such IDs
	 * act on the first window's array entries.
	 */
	private int computePlayerId(int ID) {
		LogUtil.debugLog(TAG + "##computePlayerId ID = %d", ID);
		for (int i = 0; i < mScreenList.length; i++) {
			if (ID == mScreenList[i]) {
				LogUtil.debugLog(TAG + "##computePlayerId i = %d", i);
				return i + 1;
			}
		}
		return 1;
	}

	/**
	 * Returns the config's stream only while the window is playing with a config; otherwise 2.
	 */
	public int getStream(int ID) {
		if (isPlayings[computePlayerId(ID) - 1] == 1) {
			PlayerConfig pc = getConfig(ID);
			if (pc != null) {
				LogUtil.debugLog(TAG + "##getStream ID = %d,pc = %s", ID, pc.toString());
				return pc.getStream();
			}
		}
		return 2;
	}

	@Override
	public Map<Integer, GLSurfaceView> getViews() {
		return playerViews;
	}

	@Override
	public GLSurfaceView getPlayerView(int ID) {
		LogUtil.debugLog(TAG + "##getplayerviews id = %d, playerviews = %s", ID, playerViews.toString());
		return playerViews.get(ID);
	}

	public GLSurfaceView.Renderer getRenderer(int ID) {
		return mPlayviewRenderers.get(ID);
	}

	@Override
	public PlayerConfig getConfig(int ID) {
		return configs.get(ID);
	}

	/**
	 * 批量改变当前窗口画面大小
	 */
	public void changedSomeScreen(int IDS, int width, int height) {
		// Applies the same size to each window whose flag is set in IDS.
		for (int id : mScreenList) {
			if ((IDS & id) != 0) {
				changedScreenWidthHeight(id, width, height);
			}
		}
	}

	/**
	 * 同窗口改变画面大小
	 */
	public void changedScreenWidthHeight(final int ID, final int width, final int height) {
		// Needs a config for ID, since the task key is built from it. The queued work redraws only
		// when the size differs from the stored one, keeping the current pan offset, and then
		// stores the new size; e.g. a stored 640×360 and a request of 640×360 does nothing.
		final PlayerConfig config = configs.get(ID);
		playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl()
				: config.getDeviceId() + config.getChannel(),
				new WaitRunnable() {
					@Override
					public void workContent() {
						if (playerViews.containsKey(ID)) {
							LogUtil.debugLog(TAG
											+ "##changedScreenWidthHeight start width = %d, height = %d", width,
									height);
							PlayerConfig pc = configs.get(ID);
							if (pc != null) {
								GLSurfaceView view = playerViews.get(ID);
								if (pc.getHeight() != height
										|| pc.getWidth() != width) {
									LogUtil.debugLog(TAG
											+ "##changedScreenWidthHeight reDraw start");
									GLRenderer.renderVideo(
											computePlayerId(ID), mScrollX,
											mScrollY, width, height);
									NativeMediaPlayer.drawFrame(view);
									pc.setHeight(height);
									pc.setWidth(width);

									configs.remove(ID);
									configs.put(ID, pc);
								}
							}
						}
					}
				});
	}

	/**
	 * Every close calls this, so a reopened window starts without a pan offset.
	 */
	public void resetScroll() {
		mScrollX = 0;
		mScrollY = 0;
	}

	/**
	 * 同窗口改变画面大小
	 */
	public void changedScreenXY(final int ID, final int x, final int y,
			final int w, final int h) {
		// Unlike the size-only method, this always redraws and stores both the new size and the
		// pan offset, which later size-only redraws reuse.
		final PlayerConfig config = configs.get(ID);
		playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl()
				: config.getDeviceId() + config.getChannel(),
				new WaitRunnable() {
					@Override
					public void workContent() {
						if (playerViews.containsKey(ID)) {
							LogUtil.debugLog(
									TAG + "##changedScreenXY start x = %d, y = %d",
									x, y);
							PlayerConfig pc = configs.get(ID);
							if (pc != null) {
								GLSurfaceView view = playerViews.get(ID);
								pc.setWidth(w);
								pc.setHeight(h);
								mScrollX = x;
								mScrollY = y;
								GLRenderer.renderVideo(
										computePlayerId(ID), x, y,
										w, h);
								NativeMediaPlayer.drawFrame(view);
							}
						}
					}
				});
	}

	/**
	 * 同窗口移动画面位置
	 */

	public void changedScreenXY(final int ID, final int x, final int y) {
		// Pans using the stored width and height; it also needs an existing config for the task
		// key.
		final PlayerConfig config = configs.get(ID);
		playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl()
				: config.getDeviceId() + config.getChannel(),
				new WaitRunnable() {
					@Override
					public void workContent() {
						if (playerViews.containsKey(ID)) {
							LogUtil.debugLog(TAG + "##changedScreenXY start x = %d, y = %d",x, y);
							PlayerConfig pc = configs.get(ID);
							if (pc != null) {
								GLSurfaceView view = playerViews.get(ID);
								int width = pc.getWidth();
								int height = pc.getHeight();
								LogUtil.debugLog(
										TAG
												+ "##changedScreenXY reDraw start width = %d, height = %d",
										width, height);
								mScrollX = x;
								mScrollY = y;
								GLRenderer.renderVideo(
										computePlayerId(ID), x, y,
										width, height);
								NativeMediaPlayer.drawFrame(view);
							}
						}
					}
				});
	}

	@Override
	public void changScreenParams(final int ID, final PlayerConfig config) {
		// Applies a new size synchronously on the calling thread, unlike the queued resize
		// methods. A different stream starts a separate thread that swaps the running stream for a
		// live stream with the new stream ID in one native exchange call.
		if (playerViews.containsKey(ID) && config != null) {
			PlayerConfig pc = configs.get(ID);
			if (pc != null) {
				GLSurfaceView view = playerViews.get(ID);
				int height = config.getHeight();
				int width = config.getWidth();
				if (pc.getHeight() != height
						|| pc.getWidth() != width) {
					GLRenderer.renderVideo(computePlayerId(ID),
							0, 0, width, height);
					NativeMediaPlayer.drawFrame(view);
					pc.setHeight(height);
					pc.setWidth(width);

					configs.remove(ID);
					configs.put(ID, pc);
				}
				if (pc.getStream() != config.getStream()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Looper.prepare gives the thread a Looper; quit is called before
							// loop, so loop returns at once and the thread ends after posting its
							// result.
							Looper.prepare();
							Map<String, Object> params = new HashMap<String, Object>();
							// The stop command follows the passed config's playback flag, while
							// the open command is always live video.
							params.put("cmd", config.isPlayback() ? "cmd_stop_record_stream"
									: "cmd_stop_live_video");
							params.put("device_id", config.getDeviceId());
							params.put("channel_id", config.getChannel());
							if (config.isLocalePlayer()) {
								params.put("dev_local_ip", config.getLocaleDeviceIp());
								params.put("dev_local_port", config.getLocaleDevicePort());
							}
							Map<String, Object> openJson = new HashMap<String, Object>();
							openJson.put("cmd", "cmd_play_live_video");
							openJson.put("device_id", config.getDeviceId());
							openJson.put("channel_id", config.getChannel());
							openJson.put("stream_id", config.getStream());
							openJson.put("dev_username", config.getLocalName());
							openJson.put("dev_passwd", config.getLocalPwd());
							int ret;
							if (config.isLocalePlayer()) {
								openJson.put("dev_local_ip", config.getLocaleDeviceIp());
								openJson.put("dev_local_port", config.getLocaleDevicePort());
								ret = NativeMediaPlayer.JniLocalVideoStreamExchange(
										computePlayerId(ID),
										JniRequestUtils.getRequestToJni(params),
										JniRequestUtils.getRequestToJni(openJson));
							} else {
								ret = NativeMediaPlayer.JniVideoStreamExchange(
										computePlayerId(ID),
										JniRequestUtils.getRequestToJni(params),
										JniRequestUtils.getRequestToJni(openJson));
							}

							// On success what is 1 (STOP_RECORD), which handleMessagePlayer's case
							// 1 treats as a stream change for the flag in arg1; a negative result
							// posts START_RECORD (0).
							Message m = Message.obtain();
							m.arg1 = ID;
							if (ret < 0) {
								m.what = START_RECORD;
							} else {
								m.what = STOP_RECORD;
							}
							if (handler != null) {
								handler.sendMessage(m);
							}

							Looper.myLooper().quit();
							Looper.loop();
						}

					}).start();
				}
			}
		}
	}

	/**
	 * Only a playing window with a view and config is captured: capture settings go into the
	 * application's business data, then drawFrame runs on the view. True only means the work was
	 * queued. For direct configs the task key is the device name here, while closePlayer and
	 * closeVoice use the URL.
	 */
	@Override
	public boolean takePhoto(final int ID) {
		LogUtil.debugLog(TAG + "##takePhoto ID = %d", ID);
		if (isPlayings[computePlayerId(ID) - 1] == 1) {
			final GLSurfaceView gl = playerViews.get(ID);
			final PlayerConfig pc = configs.get(ID);
			if (gl != null && pc != null) {
				playerThreadSingPool.offerRunnable(
						pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId()
								+ pc.getChannel(), new WaitRunnable() {

							@Override
							public void workContent() {
								LogUtil.debugLog(TAG + "##takePhoto thread ID = %d", ID);
								Contsts.aceApplication.saveBusinessDate("cutPage", true);
								Contsts.aceApplication.saveBusinessDate("cutWin", computePlayerId(ID));
								Contsts.aceApplication.saveBusinessDate("CutWidth", pc.getWidth());
								Contsts.aceApplication.saveBusinessDate("CutHeight", pc.getHeight());
								NativeMediaPlayer.drawFrame(gl);
							}
						});
				return true;
			}
		}
		return false;
	}
	/**
	 * Stores the settings for a device background capture without queuing work or drawing; devices
	 * with mode 2001 or above add the channel to the stored name, e.g. channel 2 appends "2" to
	 * the device ID.
	 */
	public void takePhotoDeviceBackground(final int ID) {
		LogUtil.debugLog(TAG + "##takePhoto ID = %d", ID);
		if (isPlayings[computePlayerId(ID) - 1] == 1) {
			final GLSurfaceView gl = playerViews.get(ID);
			final PlayerConfig pc = configs.get(ID);
			if (gl != null && pc != null) {
				Contsts.aceApplication.saveBusinessDate("cutDeviceBgAll", true);
				Contsts.aceApplication.saveBusinessDate("cutWin", computePlayerId(ID));
				Contsts.aceApplication.saveBusinessDate("CutWidth", pc.getWidth());
				Contsts.aceApplication.saveBusinessDate("CutHeight", pc.getHeight());
				if (pc.getMode() >= 2001) {// 多通道设备按通道区分截图名称
					Contsts.aceApplication.saveBusinessDate("deviceName", pc.getDeviceId()+pc.getChannel());
				} else {
					Contsts.aceApplication.saveBusinessDate("deviceName", pc.getDeviceId());
				}
			}
		}
	}

	/**
	 * 开始录像
	 */
	@Override
	public boolean startRecord(final int ID) {
		// Needs a playing window with view and config. The base name is "thum_" plus
		// getCurrentTime, with "_CH" and gettMode + 1 appended for mode 2001 or above, e.g.
		// gettMode 0 gives "_CH1". The name enters recordings before the work is queued, so
		// isRecording is true immediately.
		if (isPlayings[computePlayerId(ID) - 1] == 1) {
			final GLSurfaceView view = playerViews.get(ID);
			final PlayerConfig pc = configs.get(ID);
			if (view != null && pc != null) {
				String fileName = "thum_" + getCurrentTime();
				// 多通道设备在文件名中加入通道号
				if (pc.getMode() >= 2001) {
					int count = pc.gettMode();
					fileName += "_CH" + (count + 1);
				}
				recordings.put(ID, fileName);
				LogUtil.debugLog(TAG + "##startRecord ID = %d,recodings = %s", ID, recordings.toString());
				playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId() + pc.getChannel(), new WaitRunnable() {

					@Override
					public void workContent() {
						LogUtil.debugLog(TAG + "##startRecord thread ID = %d", ID);
						Contsts.aceApplication.saveBusinessDate("thumbName", recordings.get(ID));
						Contsts.aceApplication.saveBusinessDate("thubmills", true);
						Contsts.aceApplication.saveBusinessDate("cutWin", computePlayerId(ID));
						Contsts.aceApplication.saveBusinessDate("VideoCutWidth", pc.getWidth());
						Contsts.aceApplication.saveBusinessDate("VideoCutHeight", pc.getHeight());
						// A frame is drawn with the thumbnail settings stored, then native
						// recording writes raw H.264 to the H264 directory under the same base
						// name.
						NativeMediaPlayer.drawFrame(view);
						NativeMediaPlayer.JniVideoPlayerStartRecord(
								computePlayerId(ID), H264 + recordings.get(ID) + ".h264");
					}

				});
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止录像
	 */
	@Override
	public boolean stopRecord(final int ID) {
		// Acts only on windows present in recordings and needs their config for the task key. The
		// name is captured now, but the recordings entry is removed only when the work runs, so
		// isRecording stays true until then.
		if (recordings.containsKey(ID)) {
			LogUtil.debugLog(TAG + "##stopRecord ID = %d", ID);
			final PlayerConfig config = configs.get(ID);
			final String recName = recordings.get(ID);
			playerThreadSingPool.offerRunnable(
					config.isDirect() ? config.getUrl() : config.getDeviceId()
							+ config.getChannel(), new WaitRunnable() {

						@Override
						public void workContent() {
							NativeMediaPlayer.JniVideoPlayerStopRecord(computePlayerId(ID));
							FileUtil.getDir(mp4Path);
							String name = recName;
							recordings.remove(ID);
							// Converts the raw file to MP4; a negative result deletes the matching
							// .jpeg thumbnail and the .h264 file.
							int result = NativeMediaPlayer.JniToMp4File(H264 + name + ".h264", mp4Path + name + ".mp4",computePlayerId(ID));
							LogUtil.debugLog(TAG + "##stopRecord thread ID = %d,h264 = %s,mp4path = %s,result = %d",ID,H264, mp4Path, result);
							if (result < 0){
								 File file = new File(imgPath + name + ".jpeg");
								 File file1 = new File(H264 + name + ".h264");
								if(file.exists()) {
									file.delete();
								}
								if (file1.exists()) {
									file1.delete();
								}
							}
						}

						// On error the same stop and conversion still run.
						@Override
						public void error() {
							super.error();
							workContent();
						}

					});
			return true;
		}
		return false;
	}

	/**
	 * Removes only the config; the view and slot flags stay as they are.
	 */
	public void rmConfig(int ID) {
		configs.remove(ID);
	}

	/**
	 * Closes the window but keeps its config, so reConnection can reopen it later.
	 */
	@Override
	public void closePlayer(int ID) {
		closePlayer(ID, false);
	}

	/**
	 * 关闭该通道资源
	 * 
	 * @param ID
	 */
	public void delResourse(Integer ID) {
		// Drops config, view, renderer and playing flag locally without sending any native close
		// command.
		if (ID != null) {
			configs.remove(ID);
			playerViews.remove(ID);
			mPlayviewRenderers.remove(ID);
			isPlayings[computePlayerId(ID) - 1] = -1;
		}
	}

	/**
	 * 
	 * @param ID
	 * @param isShouldDelConfig
	 *            是否同时删除该窗口的配置。true 删除, false 保留
	 */
	public void closePlayer(final int ID, boolean isShouldDelConfig) {
		// Talk, recording and audio are stopped before the view is removed and the slot marked
		// stopped, because closeTalk and closeVoice queue nothing unless the view exists and the
		// slot is playing. Talk is closed for whichever window holds it, not only this one.
		System.out.println("playerId is 111111111111112222   ::::" + computePlayerId(ID) +" isPreView is ");
		resetScroll();
		if (openTalkDeviceID != -1) {
			closeTalk(openTalkDeviceID);
		}
		if (isRecording(ID)) {
			stopRecord(ID);
		}
		if (isOpeningVoice(ID)) {
			closeVoice(ID);
		}
		playerViews.remove(ID);
		mPlayviewRenderers.remove(ID);
		isPlayings[computePlayerId(ID) - 1] = -1;
		playbackNowRecordTimes.remove(ID);
		LogUtil.debugLog(TAG + "##closePlayer close id = %d,compid = %d, playerviews = %s", ID, computePlayerId(ID), playerViews.toString());
		// Without a config only local state is cleared and no native close is sent. With one, the
		// device's segment list is dropped for every window on that device and the times are reset
		// to 0, which later playback work reads as "search today".
		final PlayerConfig config = configs.get(ID);
		if (config != null) {
			playbackRecordTimes.remove(config.getDeviceId());
			config.setStartTime(0);
			config.setEndTime(0);
			LogUtil.debugLog(TAG + "##closePlayer run close id = %d,compid = %d, playerviews = %s", ID, computePlayerId(ID), playerViews.toString());
			playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl() : config.getDeviceId() + config.getChannel(),
					new WaitRunnable() {

						@Override
						public void workContent() {
							LogUtil.debugLog(TAG + "##closePlayer thread close id = %d,compid = %d,config = %s", ID, computePlayerId(ID), config.toString());
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("cmd", config.isPlayback() ? "cmd_stop_record_stream" : "cmd_stop_live_video");
							params.put("device_id", config.getDeviceId());
							params.put("channel_id", config.getChannel());
							params.put("stream_id", config.getStream());
							int res;
							System.out.println("playerId is 11111111111111111111   ::::" + computePlayerId(ID));
							// Direct connections close with an empty request; the others send a
							// stop-record or stop-live command depending on playback.
							if (config.isDirect()) {
								res = NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), "");
							} else {
								if (config.isLocalePlayer()) {
									params.put("dev_local_ip", config.getLocaleDeviceIp());
									params.put("dev_local_port", config.getLocaleDevicePort());
									res = NativeMediaPlayer.JniCloseLocalVideoPlayer(
											computePlayerId(ID),
											JniRequestUtils.getRequestToJni(params));
								} else {
									res = NativeMediaPlayer.JniCloseVideoPlay(
											computePlayerId(ID),
											JniRequestUtils.getRequestToJni(params));
								}
							}
							LogUtil.debugLog(TAG + "##closePlayer thread close res = %d", res);
							// Deletes the config only if the entry still holds the same device and
							// channel, so a config installed for a new stream in the meantime
							// survives.
							if (isShouldDelConfig) {
								if (configs.get(ID) != null && config.getDeviceId().equals(configs.get(ID).getDeviceId())
										&& config.getChannel() == configs.get(ID).getChannel()) {
									configs.remove(ID);
									playerViews.remove(ID);
									mPlayviewRenderers.remove(ID);
									isPlayings[computePlayerId(ID) - 1] = -1;
								}
							}
						}

						@Override
						public void error() {
							super.error();
							LogUtil.debugLog(TAG + "##closePlayer error thread close id = %d,compid = %d", ID, computePlayerId(ID));
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("cmd", config.isPlayback() ? "cmd_stop_record_stream" : "cmd_stop_live_video");
							params.put("device_id", config.getDeviceId());
							params.put("channel_id", config.getChannel());
							params.put("stream_id", config.getStream());
							int res;
							System.out.println("playerId is 11111111111111111111  error ::::" + computePlayerId(ID));
							if (config.isDirect()) {
								res = NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), "");
							} else {
								if (config.isLocalePlayer()) {
									params.put("dev_local_ip", config.getLocaleDeviceIp());
									params.put("dev_local_port", config.getLocaleDevicePort());
									res = NativeMediaPlayer.JniCloseLocalVideoPlayer(
											computePlayerId(ID),
											JniRequestUtils.getRequestToJni(params));
								} else {
									res = NativeMediaPlayer.JniCloseVideoPlay(
											computePlayerId(ID),
											JniRequestUtils.getRequestToJni(params));
								}
							}
							LogUtil.debugLog(TAG + "##closePlayer thread close res = %d", res);
							if (isShouldDelConfig) {
								configs.remove(ID);
							}
							playerViews.remove(ID);
							mPlayviewRenderers.remove(ID);
							isPlayings[computePlayerId(ID) - 1] = -1;
						}

					}, ID);
		}
	}

	/**
	 * Keeps the windows in IDS and closes all others, e.g. IDS 3 keeps windows 1 and 2 and closes
	 * the remaining fourteen.
	 */
	public void savePlayer(int IDS) {
		for (int m : mScreenList) {
			if ((m & IDS) == 0) {
				LogUtil.debugLog(TAG + "##savePlayer close ID = %d", m);
				closePlayer(m);
			}
		}
	}

	/**
	 * Closes exactly the windows whose flags are set in p.
	 */
	public void closePlayerPosition(int p) {
		for (int m : mScreenList) {
			if ((p & m) != 0) {
				closePlayer(m);
			}
		}
	}

	@Override
	public void closeAll() {
		// Raising closeAllStatus first makes the handler ignore reconnect messages while windows
		// close. The loop uses a copy because closePlayer removes entries from playerViews;
		// windows with a config but no view are not closed here. The pool is cleared after all
		// closes were queued.
		closeAllStatus = true;
		Map<Integer, GLSurfaceView> vs = new ConcurrentHashMap<Integer, GLSurfaceView>();
		vs.putAll(playerViews);
		System.out.println("11111111111111 close video player....... vs.keySet...");
		for (Integer i : vs.keySet()) {
			closePlayer(i);
		}
		playerThreadSingPool.clear();
	}

	@Override
	public void reConnection(int ID) {
		if (!playerViews.containsKey(ID) && configs.containsKey(ID)) {
			PlayerConfig config = configs.get(ID);
			if (config != null) {
				config.setStream(1);
				createPlayer(config, ID);
			}
		}
	}

	public void reConnectionAll() {
		for (Integer i : configs.keySet()) {
			reConnection(i);
		}
	}

	/**
	 * Chooses by isRecording, then returns STOP_RECORD or START_RECORD when that call went
	 * through, otherwise DEFAULT_RECORD.
	 */
	public int actionRecord(int ID) {
		boolean isRecording = isRecording(ID);
		LogUtil.debugLog(TAG + "##actionRecord isRecording = " + isRecording);
		if (isRecording) {
			boolean r = stopRecord(ID);
			LogUtil.debugLog(TAG + "##actionRecord stopRecord result = " + r);
			if (r) {
				return STOP_RECORD;
			}
		} else {
			boolean r = startRecord(ID);
			LogUtil.debugLog(TAG + "##actionRecord startRecord result = " + r);
			if (r) {
				return START_RECORD;
			}
		}
		return DEFAULT_RECORD;
	}

	@Override
	public boolean isRecording(int ID) {
		return recordings.containsKey(ID);
	}

	/**
	 * Reflects the state set by openVoice and closeVoice, not a confirmed native state.
	 */
	public boolean isOpeningVoice(int ID) {
		LogUtil.debugLog(TAG + "##isOpeningVoice ID = %d , compute = %d,voice = %d", ID, computePlayerId(ID), voices[computePlayerId(ID) - 1]);
		return voices[computePlayerId(ID) - 1] == 1;
	}

	/**
	 * 除此之外都关闭掉
	 * 
	 * @param saveID
	 */
	public void closeAllVoice(int saveID) {
		// closeVoice returns early for windows that are not playing or have no audio, so only open
		// audio is stopped.
		for (int id : mScreenList) {
			if (id != saveID) {
				closeVoice(id);
			}
		}
	}

	@Override
	public boolean openVoice(final int ID) {
		LogUtil.debugLog("deviceplayer##openVoice");
		if (isPlayings[computePlayerId(ID) - 1] == 1) {
			final PlayerConfig pc = configs.get(ID);
			if (pc != null) {
				for (int i = 0; i < voices.length; i++) {
					if (voices[i] == 1) {
						closeVoice(mScreenList[i]);
					}
				}
				LogUtil.debugLog("deviceplayer##openVoice offserRunnable");
				playerThreadSingPool.offerRunnable(
						pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId()
								+ pc.getChannel(), new WaitRunnable() {
							@Override
							public void workContent() {
								Map<String, Object> param = new HashMap<String, Object>();
								param.put("cmd", "cmd_play_live_audio");
								param.put("device_id", pc.getDeviceId());
								param.put("channel_id", pc.getChannel());
								param.put("stream_id", pc.getStream());
								if (pc.isLocalePlayer()) {
									param.put("dev_local_ip", pc.getLocaleDeviceIp());
									param.put("dev_local_port", pc.getLocaleDevicePort());
									NativeMediaPlayer.JniLocalOpenAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(param));
								} else {
									NativeMediaPlayer.JniOpenAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(param));
									LogUtil.debugLog("deviceplayer##openVoice thread cmd");
								}
							}
						});
				voices[computePlayerId(ID) - 1] = 1;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean closeVoice(final int ID) {
		LogUtil.debugLog("deviceplayer##closeVoice");
		if (isPlayings[computePlayerId(ID) - 1] != 1) {
			return false;
		}
		if (voices[computePlayerId(ID) - 1] != 1) {
			return false;
		}
		final PlayerConfig config = configs.get(ID);
		if (config != null) {
			playerThreadSingPool.offerRunnable(
					config.isDirect() ? config.getUrl() : config.getDeviceId()
							+ config.getChannel(), new WaitRunnable() {
						@Override
						public void workContent() {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("cmd", "cmd_stop_live_audio");
							params.put("device_id", config.getDeviceId());
							params.put("channel_id", config.getChannel());
							params.put("stream_id", config.getStream());
							if (config.isLocalePlayer()) {
								params.put("dev_local_ip", config.getLocaleDeviceIp());
								params.put("dev_local_port", config.getLocaleDevicePort());
							}
							NativeMediaPlayer.JniCloseAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(params));
							LogUtil.debugLog("deviceplayer##closeVoice");
						}
					});
		}
		voices[computePlayerId(ID) - 1] = 0;
		return true;
	}

	/**
	 * Only for a playing window with a view. Talk, recording and audio are stopped first, then, if
	 * the stream really differs, the current stream is swapped for a live stream with the new ID
	 * in one exchange call.
	 */
	public void changedStream(final int ID, final int stream) {
		if (playerViews.containsKey(ID)
				&& isPlayings[computePlayerId(ID) - 1] == 1) {
			LogUtil.debugLog(TAG + "##changedStream ID = %d, strream = %d", ID,stream);
			if (openTalkDeviceID != -1) {
				closeTalk(openTalkDeviceID);
			}
			if (isRecording(ID)) {
				stopRecord(ID);
			}
			if (isOpeningVoice(ID)) {
				closeVoice(ID);
			}
			final PlayerConfig pc = configs.get(ID);
			if (pc != null && pc.getStream() != stream) {
				playerThreadSingPool.offerRunnable(
						pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId()
								+ pc.getChannel(), new WaitRunnable() {

							@Override
							public void workContent() {
								Map<String, Object> jsonClose = new HashMap<String, Object>();
								jsonClose.put("cmd", pc.isPlayback() ? "cmd_stop_record_stream" :
										"cmd_stop_live_video");
								jsonClose.put("device_id", pc.getDeviceId());
								jsonClose.put("channel_id", pc.getChannel());
								jsonClose.put("stream_id", pc.getStream());
								if (pc.isLocalePlayer()) {
									jsonClose.put("dev_local_ip", pc.getLocaleDeviceIp());
									jsonClose.put("dev_local_port", pc.getLocaleDevicePort());
								}
								Map<String, Object> jsonOpen = new HashMap<String, Object>();
								jsonOpen.put("cmd", "cmd_play_live_video");
								jsonOpen.put("device_id", pc.getDeviceId());
								jsonOpen.put("channel_id", pc.getChannel());
								jsonOpen.put("stream_id", stream);
								jsonOpen.put("dev_username", pc.getLocalName());
								jsonOpen.put("dev_passwd", pc.getLocalPwd());
								int ret;
								if (pc.isLocalePlayer()) {
									jsonOpen.put("dev_local_ip", pc.getLocaleDeviceIp());
									jsonOpen.put("dev_local_port", pc.getLocaleDevicePort());
									ret = NativeMediaPlayer.JniLocalVideoStreamExchange(computePlayerId(ID),
											JniRequestUtils.getRequestToJni(jsonClose), JniRequestUtils.getRequestToJni(jsonOpen));
								} else {
									ret = NativeMediaPlayer.JniVideoStreamExchange(
											computePlayerId(ID),
											JniRequestUtils.getRequestToJni(jsonClose),
											JniRequestUtils.getRequestToJni(jsonOpen));
								}
								LogUtil.debugLog(TAG + "##changedStream change result = %d", ret);
								// On success STOP_RECORD (1) with the new stream in arg2 reaches
								// the handler's case 1, which stores the stream in the config and
								// informs the listener; a negative result posts START_RECORD (0)
								// instead.
								Message m = Message.obtain();
								m.arg1 = ID;
								if (ret < 0) {
									m.what = START_RECORD;
								} else {
									m.what = STOP_RECORD;
									m.arg2 = stream;
								}
								if (handler != null) {
									handler.sendMessage(m);
								}
							}
						});
			}
		}
	}

	/**
	 * Closes audio on every other window, then toggles this one; e.g. a window with audio on
	 * returns CLOSE_VOICE_OK_MODE after a successful close.
	 */
	public int voiceAction(int ID) {
		LogUtil.debugLog("deviceplayer##voiceAction");
		for (int id : mScreenList) {
			if (id != ID) {
				if (voices[computePlayerId(id) - 1] == 1) {
					LogUtil.debugLog("deviceplayer##voiceAction close id = %d",id);
					closeVoice(id);
				}
			}
		}
		if (voices[computePlayerId(ID) - 1] == 1) {
			if (closeVoice(ID)) {
				return CLOSE_VOICE_OK_MODE;
			}
		} else {
			if (openVoice(ID)) {
				return OPEN_VOICE_OK_MODE;
			}
		}
		return DEFAULT_VOICE_MODE;
	}

	@Override
	public void scale(int ID, int scaleType, int status) {
		if (playerViews.containsKey(ID)
				&& isPlayings[computePlayerId(ID) - 1] == 1) {
			LogUtil.debugLog(TAG + "##scale ID = %d, scaleType = %d, status = %d",ID, scaleType, status);
			PlayerConfig config = configs.get(ID);
			if (config != null) {
				int cmd = -1;
				switch (scaleType) {
				case 0:
					if (status == 0) {
						cmd = 17;
					} else if (status == 1) {
						cmd = 18;
					}
					break;
				case 1:
					if (status == 0) {
						cmd = 19;
					} else if (status == 1) {
						cmd = 20;
					}
					break;
				case 2:
					if (status == 0) {
						cmd = 1;
					} else if (status == 1) {
						cmd = 2;
					}
					break;
				case 3:
					if (status == 0) {
						cmd = 3;
					} else if (status == 1) {
						cmd = 4;
					}
					break;
				case 4:
					if (status == 0) {
						cmd = 5;
					} else if (status == 1) {
						cmd = 6;
					}
					break;
				case 5:
					if (status == 0) {
						cmd = 7;
					} else if (status == 1) {
						cmd = 8;
					}
					break;
				default:

					break;
				}
				if (cmd != -1) {
					scaleCMD(cmd, ID);
				}
			}
		}
	}

	/**
	 * The PTZ request is addressed by device ID, with the channel given inside the JSON.
	 */
	private void scaleCMD(final int cmd, final int ID) {
		if (playerViews.containsKey(ID)) {
			final PlayerConfig config = configs.get(ID);
			if (config != null) {
				LogUtil.debugLog(TAG + "##scaleCMD cmd = %d, ID = %d",
						cmd, ID);
				playerThreadSingPool.offerRunnable(
						config.isDirect() ? config.getUrl() : config
								.getDeviceId() + config.getChannel(),
						new WaitRunnable() {

							@Override
							public void workContent() {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("cmd", "cmd_ptz_control");
								params.put("channel_id", config.getChannel());
								params.put("ptz_cmd", cmd);
								if (config.isLocalePlayer()) {
									params.put("dev_local_ip", config.getLocaleDeviceIp());
									params.put("dev_local_port", config.getLocaleDevicePort());
								}
								NativeMediaPlayer.JniPTZCmdControl(
										config.getDeviceId(),
										JniRequestUtils.getRequestToJni(params));
							}
						});
			}
		}
	}

	/**
	 * A second call on the window holding talk closes it and clears openTalkDeviceID; a call on
	 * another window opens talk there, and openTalkDeviceID then tracks that window. Returns
	 * DEFAULT_TALK_TAG when the window is not playing or has no config.
	 */
	public int voiceTalkAction(int ID) {
		int r = DEFAULT_TALK_TAG;
		if (playerViews.containsKey(ID) && isPlayings[computePlayerId(ID) - 1] == 1) {
			PlayerConfig config = configs.get(ID);
			if (config != null) {
				if (openTalkDeviceID == ID) {
					r = closeTalk(ID);
					if (r == CLOSE_TALK_TAG) {
						openTalkDeviceID = -1;
						return r;
					}
					return r;
				}
				r = openTalk(ID);
				if (r == OPEN_TALK_TAG) {
					openTalkDeviceID = ID;
					return r;
				}
				openTalkDeviceID = -1;
				return r;
			}
		}
		return r;
	}

	/**
	 * Closes talk on whichever window holds it; does nothing when none does.
	 */
	public void closeTalk() {
		if (openTalkDeviceID != -1) {
			closeTalk(openTalkDeviceID);
		}
	}

	/**
	 * Records the window as talk owner before the native call runs, so the returned OPEN_TALK_TAG
	 * only means the request was queued.
	 */
	private int openTalk(final int ID) {
		int i = DEFAULT_TALK_TAG;
		if (playerViews.containsKey(ID)
				&& isPlayings[computePlayerId(ID) - 1] == 1) {
			final PlayerConfig config = configs.get(ID);
			if (config != null) {
				openTalkDeviceID = ID;
				playerThreadSingPool.offerRunnable(
						config.isDirect() ? config.getUrl() : config
								.getDeviceId() + config.getChannel(),
						new WaitRunnable() {

							@Override
							public void workContent() {
								Map<String, Object> param = new HashMap<String, Object>();
								param.put("cmd", "cmd_start_voice_talk");
								param.put("device_id", config.getDeviceId());
								param.put("channel_id", config.getChannel());
								param.put("audioencodetype", EAudioEcodeType);
								param.put("samplerate", SampleRate);
								param.put("audiochannelnum", ChannelNum);
								param.put("audiobitwidth", BitWidth);
								param.put("stream_id", config.getStream());
								LogUtil.debugLog(TAG +"##openTalk intent action down start ");
								int ret;
								if (config.isLocalePlayer()) {
									ret = NativeMediaPlayer.JniOpenLocalVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(param));
								} else {
									ret = NativeMediaPlayer.JniOpenVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(param));

								}
								LogUtil.debugLog(TAG +"##openTalk intent action down ret = " + ret);
							}
						});
				i = OPEN_TALK_TAG;
			}
		}
		return i;
	}

	/**
	 * Clears the owner before queuing the stop; when the window has no view or is no longer
	 * playing, nothing is sent and openTalkDeviceID is left as it was.
	 */
	private int closeTalk(final int ID) {
		int i = DEFAULT_TALK_TAG;
		if (playerViews.containsKey(ID)
				&& isPlayings[computePlayerId(ID) - 1] == 1) {
			final PlayerConfig config = configs.get(ID);
			if (config != null) {
				openTalkDeviceID = -1;
				playerThreadSingPool.offerRunnable(
						config.isDirect() ? config.getUrl() : config
								.getDeviceId() + config.getChannel(),
						new WaitRunnable() {

							@Override
							public void workContent() {
								Map<String, Object> param = new HashMap<String, Object>();
								param.put("cmd", "cmd_stop_voice_talk");
								param.put("device_id", config.getDeviceId());
								param.put("channel_id", config.getChannel());
								param.put("stream_id", config.getStream());
								LogUtil.debugLog(TAG +"##closeTalk intent action down start ");
								int ret;
								if (config.isLocalePlayer()) {
									ret = NativeMediaPlayer.JniCloseLocalVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(param));
								} else {
									ret = NativeMediaPlayer.JniCloseVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(param));
								}
								LogUtil.debugLog(TAG +"##closeTalk intent action down ret = " + ret);
							}
						});
				i = CLOSE_TALK_TAG;
			}

		}
		return i;
	}

	@Override
	public void clear() {
		closeAll();
		playerViews.clear();
		configs.clear();
		isPlayings = new int[16];
		recordings.clear();
		playerThreadSingPool.clear();
		handler = null;
	}

	/**
	 * Formats the local time as year-MM-dd!HH,mm,ss with two-digit fields; startRecord builds
	 * recording file names from it.
	 */
	public String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + formatTime(c.get(Calendar.MONTH) + 1) + "-" + formatTime(c.get(Calendar.DAY_OF_MONTH)) + "!"
				+ formatTime(c.get(Calendar.HOUR_OF_DAY)) + "," + formatTime(c.get(Calendar.MINUTE)) + "," + formatTime(c.get(Calendar.SECOND));
	}

	/**
	 * Pads values below 10 with one zero, e.g. 7 gives "07" and 12 stays "12".
	 */
	private String formatTime(int t) {
		return t >= 10 ? t + "" : "0" + t;
	}

	/**
	 * These surface callbacks are registered on every GLPlayView but do nothing; drawing is driven
	 * through the GL views, their renderers and the native player.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
