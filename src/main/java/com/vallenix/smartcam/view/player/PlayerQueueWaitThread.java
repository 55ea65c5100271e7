/*
 * Runs WaitRunnables for one device-and-channel one after another on this thread, each in up to
 * two steps. After a step, the thread can block until a matching native response comes in through
 * sendMessage or 15 seconds pass. offerRunnable queues work and starts the thread while it is
 * still NEW. run() drains the queue, and the thread ends as soon as it finds the queue empty; from
 * then on offerRunnable returns false, so the caller needs a new thread. sendMessage keeps a
 * matching message in nativeMsg and wakes the worker through the static lock. clear and
 * delSameDeviceIdRunnable call error() on queued work as they remove it.
 */
package com.vallenix.smartcam.view.player;

import android.text.TextUtils;

import com.vallenix.smartcam.bean.JniResponseBean;
import com.vallenix.smartcam.utils.LogUtil;

import java.util.LinkedList;
import java.util.Queue;

public class PlayerQueueWaitThread extends Thread {
    private final static String						TAG			= "PlayerQueueWaitThread##";
    
    private Queue<WaitRunnable>							mWorkerQueue;
    
    private WaitRunnable 								workRunnable;
    
    /**
     * Static, so it is shared by every instance and notifyAll wakes their waiting workers too.
     * Each woken worker checks whether nativeMsg is meant for its own runnable, and if not it
     * waits again for whatever time it has left.
     */
    public static Object lock = new Object();
    
    /**
     * Written by sendMessage on a caller thread and read by run() outside any lock, hence
     * volatile.
     */
    private volatile JniResponseBean nativeMsg;
    
    /**
     * Milliseconds. This is the total budget for one step, not for each single wait, so wake-ups
     * that bring no match do not extend it.
     */
    private static final int LOCK_TIME_OUT =15000;
    private String deviceIdAndChannel = "";
    
    public String getDeviceId(){
        return deviceIdAndChannel;
    }
    
    public PlayerQueueWaitThread(String deviceIdAndChannel) {
        this.deviceIdAndChannel = deviceIdAndChannel;
        mWorkerQueue = new LinkedList<WaitRunnable>();
    }

    /**
     * Loops over a copy so items can be removed from mWorkerQueue during the loop. Each match gets
     * error() before it is removed. Only queued items are affected; the runnable that run() has
     * already polled is not in the queue. A null or empty deviceId does nothing.
     */
    public synchronized void delSameDeviceIdRunnable(String deviceId) {
        
        if (!TextUtils.isEmpty(deviceId)) {
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##delSameDeviceIdRunnable deviceId = %s", deviceId);
            Queue<WaitRunnable> mWorkerQueueBackup = new LinkedList<WaitRunnable>();
            mWorkerQueueBackup.addAll(mWorkerQueue);
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##delSameDeviceIdRunnable del before size = %d", mWorkerQueue.size());
            for (WaitRunnable r : mWorkerQueueBackup) {
                if (r != null && deviceId.equals(r.getDeviceId())) {
                	
                	r.error();
                	
                    LogUtil.debugLog(TAG+deviceIdAndChannel + "##delSameDeviceIdRunnable del deviceId = %s",
                            r.getDeviceId());
                    mWorkerQueue.remove(r);
                }
            }
            
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##delSameDeviceIdRunnable del result size = %d", mWorkerQueue.size());
        }
        
    }
    
    /**
     * @return false, and nothing is queued, once run() has found the queue empty and is ending: the
     *         caller needs a new thread
     */
    public synchronized boolean offerRunnable(WaitRunnable runnable) {

        if (ended) {
            return false;
        }
        if (runnable != null) {
            mWorkerQueue.offer(runnable);
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##offerRunnable thread thread state = %s",getState().toString());
            try {
                // Only the first offer finds the thread NEW; offers made while it runs just add to
                // the queue.
                if (getState() == State.NEW) {
                    start();
                    LogUtil.debugLog(TAG+deviceIdAndChannel + "##offerRunnable start thread thread name = %s,thread id = %d",Thread.currentThread().getName(),Thread.currentThread().getId());
                } else if (getState() == State.TERMINATED)  {

                    // This branch is reached when the thread has stopped without setting ended,
                    // for example after an interrupt. The new runnable's first step then runs on
                    // the caller's thread, and the queue, this runnable included, is emptied.
                    runnable.runWork(0);

                    mWorkerQueue.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /** Set, under this object's lock, when run() finds the queue empty; the thread then ends. */
    private boolean ended = false;

    /**
     * Emptiness is checked and recorded under the same lock as offerRunnable. An offer therefore
     * either lands before this check and is run, or sees ended and is refused; nothing is left
     * queued once the thread decides to stop.
     */
    private synchronized boolean hasWork() {
        ended = mWorkerQueue.isEmpty();
        return !ended;
    }
    
    /**
     * A message is kept only if the runnable now being run accepts it; any other message is
     * dropped. This lock is not held by run() while it waits, since the worker waits on lock
     * instead.
     */
    public synchronized void sendMessage(JniResponseBean msg) {
        
        if (msg != null) { 
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##sendMessage msg = %s",msg.toString());
            if (workRunnable != null && workRunnable.isShouldMsg(msg)) {
                nativeMsg = msg;
                
                workRunOver();
            }
        }
    
    }
    
    /**
     * Only wakes waiters; whether they go on depends on nativeMsg.
     */
    private void workRunOver() {

        synchronized (lock) {
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##workRunOver thread name = %s,thread id = %d",Thread.currentThread().getName(),Thread.currentThread().getId());
            lock.notifyAll();
        }
    }
    
    /**
     * The wake-up only makes a waiting worker recheck nativeMsg. The runnable that is running is
     * not in the queue and is not failed here, so it keeps waiting out its remaining time. Queued
     * items are copied, the queue is cleared, then each copy gets error().
     */
    public synchronized void clear() {
        
        workRunOver();
        try {
            Queue<WaitRunnable> mWorkerQueueBackup = new LinkedList<WaitRunnable>();
            mWorkerQueueBackup.addAll(mWorkerQueue);
            mWorkerQueue.clear();
            for (WaitRunnable w : mWorkerQueueBackup) {
                LogUtil.debugLog(TAG+deviceIdAndChannel + "##run clear error");
                w.error();
            }
            mWorkerQueueBackup.clear();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debugLog(TAG+deviceIdAndChannel + "##run clear exception");
        }
    }
    
    @Override
    public void run() {
        
        super.run();
        
        // The thread ends when the queue is empty; offerRunnable refuses work from then on.
        while (hasWork()) {
            
                try {
                    // Polled under this object's lock because LinkedList is also changed by
                    // offerRunnable, clear and delSameDeviceIdRunnable on other threads.
                    synchronized (this) { workRunnable = mWorkerQueue.poll(); }
                    if (workRunnable != null) {
                        // Labelled so a timeout can leave both steps at once. A runnable gets at
                        // most steps 0 and 1, and runWork(i) returning false ends its steps early.
                        steps:
                        for (int i = 0; i < 2; i++) {
                            
                                LogUtil.debugLog(TAG+deviceIdAndChannel + "##run start for step = %d",i);
                                    
                                if (workRunnable.runWork(i)) {
                                    
                                        LogUtil.debugLog(TAG+deviceIdAndChannel + "##run wait thread name = %s,thread id = %d",Thread.currentThread().getName(),Thread.currentThread().getId());
                                        LogUtil.debugLog(TAG+deviceIdAndChannel + "##run wait step = %d",i);
                                    
                                    // A matching message may already have come in since runWork
                                    // started, and in that case the step does not wait at all.
                                    if(nativeMsg == null || !workRunnable.isShouldMsg(nativeMsg)){
                                        long time = System.currentTimeMillis();
                                        long waitTime = LOCK_TIME_OUT;
                                        while(true){
                                            
                                            synchronized (lock) {
                                                
                                                LogUtil.debugLog(TAG+deviceIdAndChannel + "##run wait");
                                                // Checked again while holding lock. sendMessage sets
                                                // nativeMsg before it takes lock to notify, so a
                                                // message is either seen here or its notify comes
                                                // after this wait starts; it is never missed.
                                                if (nativeMsg == null || !workRunnable.isShouldMsg(nativeMsg)) {
                                                    lock.wait(waitTime);
                                                }
                                            }
                                            if (nativeMsg != null && workRunnable.isShouldMsg(nativeMsg)) {
                                                LogUtil.debugLog(TAG+deviceIdAndChannel + "##run wait outside");
                                                break;
                                            } else {
                                                // Example: a wake-up after 4000 ms with no match
                                                // sets waitTime to 11000. Once 15000 ms or more have
                                                // passed in total, error() is called and the
                                                // runnable is given up.
                                                long t = System.currentTimeMillis();
                                                long wt = t - time;
                                                if (wt >= LOCK_TIME_OUT) {
                                                    workRunnable.error();
                                                    LogUtil.debugLog(TAG+deviceIdAndChannel + "##run wait outside timeout");
                                                    // timed out: abandon the remaining steps of this runnable
                                                    break steps;
                                                } else {
                                                    waitTime = LOCK_TIME_OUT - wt;
                                                }
                                            }
                                        }
                                    }
                                    // Reaching here with a non-null nativeMsg means it matched
                                    // this runnable. It is cleared after the callback so the next
                                    // step waits for a fresh message, and a false from
                                    // runMsgCallback skips any remaining step.
                                    if (nativeMsg != null) {
                                       LogUtil.debugLog(TAG+deviceIdAndChannel + "##run msg step = %d,msg = %s",i,nativeMsg.toString());
                                       if (!workRunnable.runMsgCallback(nativeMsg,i)) {
                                           nativeMsg = null;
                                           break;
                                       }
                                       nativeMsg = null;
                                    }
                                }else {
                                    break;
                                }
                        }
                        LogUtil.debugLog(TAG+deviceIdAndChannel + "##run over");
                    }
                    
                    
                }
               
                catch (Exception e) {
                    e.printStackTrace();
                }
            
           
            
            // Leaving the loop by interrupt does not set ended; that is the case in which
            // offerRunnable sees TERMINATED.
            if (this.isInterrupted()) {
                break;
            }
        }
    }

}
