package com.vallenix.smartcam.view.player;

import android.text.TextUtils;

import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One PlayerQueueWaitThread per key (device id + channel), so the work of one device channel runs
 * in order and can wait for native replies. A queue thread ends when its queue is empty, so an
 * ended (or ending) thread is replaced by a new one on the next offer.
 */
public class PlayerThreadSingPool {

	private static final String TAG = "PlayerThreadSingPool##";

	private final Map<String, PlayerQueueWaitThread> threads = new HashMap<String, PlayerQueueWaitThread>();

	public synchronized void offerRunnable(String key, WaitRunnable runnable) {
		if (runnable == null) {
			return;
		}
		if (key == null) {
			key = "";
		}
		PlayerQueueWaitThread thread = threads.get(key);
		if (thread == null || thread.getState() == Thread.State.TERMINATED || !thread.offerRunnable(runnable)) {
			thread = new PlayerQueueWaitThread(key);
			threads.put(key, thread);
			LogUtil.debugLog(TAG + "new queue thread key = %s", key);
			thread.offerRunnable(runnable);
		}
	}

	/**
	 * The window tag is not needed to order the work: it runs in the queue of its key.
	 */
	public void offerRunnable(String key, WaitRunnable runnable, int windowTag) {
		offerRunnable(key, runnable);
	}

	/**
	 * Hands a native reply to the queue of its device and channel; without such a queue, to the
	 * queues of its device; without those, to every queue. Each queue keeps it only if its
	 * current work accepts it.
	 */
	public void sendMessage(JniResponseBean msg) {
		if (msg == null) {
			return;
		}
		List<PlayerQueueWaitThread> targets = new ArrayList<PlayerQueueWaitThread>();
		synchronized (this) {
			String deviceId = msg.getDeviceId();
			if (!TextUtils.isEmpty(deviceId)) {
				PlayerQueueWaitThread t = threads.get(deviceId + msg.getChannelId());
				if (t != null) {
					targets.add(t);
				} else {
					for (Map.Entry<String, PlayerQueueWaitThread> e : threads.entrySet()) {
						if (e.getKey().startsWith(deviceId)) {
							targets.add(e.getValue());
						}
					}
				}
			}
			if (targets.isEmpty()) {
				targets.addAll(threads.values());
			}
		}
		for (PlayerQueueWaitThread t : targets) {
			t.sendMessage(msg);
		}
	}

	/**
	 * Wakes every queue and fails the work still queued in it.
	 */
	public void clear() {
		List<PlayerQueueWaitThread> all;
		synchronized (this) {
			all = new ArrayList<PlayerQueueWaitThread>(threads.values());
		}
		for (PlayerQueueWaitThread t : all) {
			t.clear();
		}
	}
}
