/*
 * Declares a player that keeps several GLSurfaceView screens, each addressed by an integer
 * position. The methods cover creating a screen from a PlayerConfig, voice, snapshots, recording,
 * reconnection and scaling. The constants are the integer codes that go with those calls.
 * Implementations supply all behaviour, and the interface itself holds no state.
 */
package com.vallenix.smartcam.view.player;

import android.opengl.GLSurfaceView;

import java.util.Map;

public interface IPlayer {

	int SCALE_START = 0X0;
	int SCALE_STOP = 0X1;
	
	int TURN_UP_SCALE = 0X2;
	int TURN_DOWN_SCALE = 0X3;
	int TURN_LEFT_SCALE = 0X4;
	int TURN_RIGHT_SCALE = 0X5;
	
	int MAX_SCREEN = 16;
	
	/**
	 * 0x0 means no action; each START code is odd and its STOP code is the next even value,
	 * running from 0x01 through 0x18.
	 */
	int PTZCONTROLTYPE_INVALID = 0x0;

	int PTZCONTROLTYPE_UP_START = 0x01;

	int PTZCONTROLTYPE_UP_STOP = 0x02;

	int PTZCONTROLTYPE_DOWN_START = 0x03;

	int PTZCONTROLTYPE_DOWN_STOP = 0x04;

	int PTZCONTROLTYPE_LEFT_START = 0x05;

	int PTZCONTROLTYPE_LEFT_STOP = 0x06;

	int PTZCONTROLTYPE_RIGHT_START = 0x07;

	int PTZCONTROLTYPE_RIGHT_STOP = 0x08;

	int PTZCONTROLTYPE_UPLEFT_START = 0x09;

	int PTZCONTROLTYPE_UPLEFT_STOP = 0x0A;

	int PTZCONTROLTYPE_UPRIGHT_START = 0x0B;

	int PTZCONTROLTYPE_UPRIGHT_STOP = 0x0C;

	int PTZCONTROLTYPE_DOWNLEFT_START = 0x0D;

	int PTZCONTROLTYPE_DOWNLEFT_STOP = 0x0E;

	int PTZCONTROLTYPE_DOWNRIGHT_START = 0x0F;

	int PTZCONTROLTYPE_DOWNRIGHT_STOP = 0x10;

	int PTZCONTROLTYPE_ZOOMWIDE_START = 0x11; // Zoomout
	int PTZCONTROLTYPE_ZOOMWIDE_STOP = 0x12;

	int PTZCONTROLTYPE_ZOOMTELE_START = 0x13; // Zoomin
	int PTZCONTROLTYPE_ZOOMTELE_STOP = 0x14;

	int PTZCONTROLTYPE_FOCUSNEAR_START = 0x15; // focusIn
	int PTZCONTROLTYPE_FOCUSNEAR_STOP = 0x16;

	int PTZCONTROLTYPE_FOCUSFAR_START = 0x17; // focusOut
	int PTZCONTROLTYPE_FOCUSFAR_STOP = 0x18;
	
	/**
	 * Codes in different groups reuse values; for example, 0 is SCALE_START, EN_LARGE_SCALE and
	 * CHANGE_STREAM_FAILED. A value's meaning depends on the call it is passed to.
	 */
	int EN_LARGE_SCALE = 0X0;
	int EN_SMALL_SCALE = 0X1;
	
	int CHANGE_STREAM_FAILED = 0X0;
	int CHANGE_STREAM_SUCCESS = 0X1;

	GLSurfaceView getPlayerView(int position);

	Map<Integer, GLSurfaceView> getViews();

	boolean openVoice(int position);

	boolean closeVoice(int position);

	void closeAll();

	void closePlayer(int position);

	void createPlayer(PlayerConfig config, int position);

	PlayerConfig getConfig(int position);

	void changScreenParams(int position, PlayerConfig config);

	// 抓拍
	boolean takePhoto(int position);

	// 录像
	boolean startRecord(int position);

	// 结束录像
	boolean stopRecord(int position);

	boolean isRecording(int position);

	// 重新连接视频后台链路
	void reConnection(int position);

	void scale(int position, int state, int type);

	void clear();
}
