/*
 * Runs queued Runnables one at a time, in the order they were offered, on a single shared
 * background thread. offerRunnable puts work into a concurrent queue and starts the thread the
 * first time it is called. run() keeps polling that queue, prints and swallows any exception a
 * task throws so later tasks still run, and leaves its loop only once the thread has been
 * interrupted.
 */
package com.vallenix.smartcam.view.player;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PlayerQueueThread extends Thread {

    private Queue<Runnable>							mWorkerQueue;
    
    private Runnable 								workRunnable;
    
    public PlayerQueueThread() {
        // A concurrent queue because callers add from their own threads while run() polls from
        // this one.
        mWorkerQueue = new ConcurrentLinkedQueue<Runnable>();
    }
    
    private static PlayerQueueThread instance;
    public static PlayerQueueThread getInstance(){
    	synchronized (PlayerQueueThread.class) {
    		if (instance == null) {
				instance = new PlayerQueueThread();
			}
		}
    	return instance;
    }
    
    public void offerRunnable(Runnable runnable) {

        if (runnable != null) {
            mWorkerQueue.offer(runnable);
            // The thread is started lazily, so it exists only once there is at least one task.
            if(!isAlive()){
            start();
            }
        }
    }
    
    

    
    @Override
    public void run() {
        
        super.run();
        
        while (true) {
            
            if (mWorkerQueue.size() > 0) {
                try {
                    workRunnable = mWorkerQueue.poll();
                    if (workRunnable != null) {
                        workRunnable.run();
                    }
                }
              
                catch (Exception e) {
                    // Swallowing the exception keeps one failing task from ending the worker loop.
                    e.printStackTrace();
                }
            }
            
            if (this.isInterrupted()) {
                break;
            }
        }
    }

}
