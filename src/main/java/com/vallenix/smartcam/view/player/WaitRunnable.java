package com.vallenix.smartcam.view.player;

import com.vallenix.smartcam.bean.JniResponseBean;

/**
 * One piece of player work run by a PlayerQueueWaitThread. The queue calls runWork for step 0 and
 * step 1; a step that returns true waits (up to 15 s) for a native reply accepted by isShouldMsg,
 * which is then handed to runMsgCallback. The default runs workContent once on step 0 and does not
 * wait. The session, stream-info and player flags belong to each instance and start false.
 */
public abstract class WaitRunnable {

	private String deviceIdAndChannel = "";

	private volatile boolean createSession = false;

	private volatile boolean hasStreamInfo = false;

	private volatile boolean createPlayer = false;

	public WaitRunnable() {
	}

	public WaitRunnable(String deviceIdAndChannel) {
		this.deviceIdAndChannel = deviceIdAndChannel;
	}

	public String getDeviceId() {
		return deviceIdAndChannel;
	}

	public abstract void workContent();

	/**
	 * @return true to wait for a native reply after this step
	 */
	public boolean runWork(int step) {
		if (step == 0) {
			workContent();
		}
		return false;
	}

	public boolean isShouldMsg(JniResponseBean msg) {
		return false;
	}

	/**
	 * @return true to go on with the next step
	 */
	public boolean runMsgCallback(JniResponseBean msg, int step) {
		return false;
	}

	/**
	 * Called on a wait time-out and when the queue is cleared before this work ran.
	 */
	public void error() {
	}

	public boolean isCreateSession() {
		return createSession;
	}

	public void setSession() {
		createSession = true;
	}

	public boolean isHasStreamInfo() {
		return hasStreamInfo;
	}

	public void setStreamInfo() {
		hasStreamInfo = true;
	}

	public boolean isCreatePlayer() {
		return createPlayer;
	}

	public void setCreatePlayer(boolean createPlayer) {
		this.createPlayer = createPlayer;
	}
}
