/*
 * A singleton that gives each player id its own single-thread executor. Work for one player runs
 * in the order it was submitted, while different players run in parallel. It also passes native
 * responses on to the runnable last registered for a player. Executors are created the first time
 * a player id is seen and kept in a HashMap. Registered runnables are held only through
 * SoftReference, so the garbage collector may clear them.
 */
package com.vallenix.smartcam.view.player;

import com.vallenix.smartcam.bean.JniResponseBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadPool {
	
	/**
	 * Only the starting capacity of the map; it does not limit how many executors are created.
	 */
	private static final int MAX_THREAD = 16;
	
	private static PlayerThreadPool instance;
	
	private Map<String,ExecutorService> threads = new HashMap<String, ExecutorService>(MAX_THREAD);
	private Map<String,SoftReference<PlayerWorkerRunnable>> list = new HashMap<String, SoftReference<PlayerWorkerRunnable>>();
	
	public static final PlayerThreadPool getInstance(){
		
		synchronized (PlayerThreadPool.class) {
			if (instance == null) {
				instance = new PlayerThreadPool();
			}
			return instance;
		}
	}
	
	public void offerRunnable(boolean add,PlayerWorkerRunnable runnable){
		if (runnable != null) {
			String playerId = runnable.getPlayerId();
			ExecutorService pool = threads.get(playerId);
			if (pool == null) {
				pool = Executors.newSingleThreadExecutor();
				threads.put(playerId, pool);
			}
			if (add) {
				// Registers this runnable as the message target for its player, replacing any
				// earlier one.
				list.put(runnable.getPlayerId(), new SoftReference<PlayerWorkerRunnable>(runnable));
			}
			pool.execute(runnable);
		}
	}
	
	public void offerRunnable(PlayerWorkerRunnable runnable){
		offerRunnable(false, runnable);
	}
	
	public void sendMessage(JniResponseBean msg,int playerid)
	{
		if (msg != null) {
			// The int id is turned into a decimal string key, so it matches only if getPlayerId
			// returns the same form.
			String playerId = String.valueOf(playerid);
			SoftReference<PlayerWorkerRunnable> soft = list.get(playerId);
			if (soft != null) {
				// The reference may already have been cleared by the garbage collector, in which
				// case the message is dropped.
				PlayerWorkerRunnable pr = soft.get();
				if (pr != null) {
					pr.sendMessage(msg);
				}
			}
		}
	}
	
}
