package com.vallenix.smartcam.view.player;

import com.vallenix.smartcam.bean.JniResponseBean;

/**
 * Work for one native player run by PlayerThreadPool. Replies routed to the player id through
 * sendMessage are kept for the work to pick up with waitMessage.
 */
public abstract class PlayerWorkerRunnable implements Runnable {

	private final String playerId;

	private JniResponseBean message;

	public PlayerWorkerRunnable(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public synchronized void sendMessage(JniResponseBean msg) {
		message = msg;
		notifyAll();
	}

	/**
	 * Waits up to timeoutMs for a reply and takes it; null when none came.
	 */
	protected synchronized JniResponseBean waitMessage(long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (message == null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		JniResponseBean m = message;
		message = null;
		return m;
	}
}
