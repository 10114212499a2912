/*
 * Runs queued Runnables over and over on one background thread, reached through a lazily built
 * singleton that also calls getInstance on AdviceDeniedSender and TransactionCommitter. Adding a
 * Runnable starts the worker if none exists. Each cycle runs every listed Runnable, sleeps for a
 * configured number of seconds, then recounts. Runnables stay listed until removed, and the thread
 * ends once the list is empty.
 */
package com.welvetix.commons;

import com.welvetix.pending.AdviceDeniedSender;
import com.welvetix.pending.TransactionCommitter;

import java.util.Vector;

public class ZoopQueue {
	
	private static ZoopQueue instance = null;
	
	public static ZoopQueue getInstance() {
		if (instance == null) {
			instance = new ZoopQueue();
			
			AdviceDeniedSender.getInstance();
			TransactionCommitter.getInstance();
		}
		
		return instance;
	}
	
	Vector<Runnable> runnables = new Vector<Runnable>();

	private final class WorkerThread extends Thread {
		
		private ZoopQueue q;

		public WorkerThread() {
			super("Zoop QT");
			q = ZoopQueue.this;	
		}
		
		@Override
		public final void run() {
			
			// get the number of items in the queue
			int s = q.pendingCount();
			
			while (s > 0) {
				
				try {
					
					// The size check ends the pass early if Runnables are removed mid-cycle; each
					// Runnable's exception is logged so the rest still run.
					for (int r = 0; r < s && r < q.runnables.size(); r++) {
						try {
							q.runnables.get(r).run();
						} catch (Exception e) {
							ZLog.exception(677583, e);
						}
					}
					
					// sleep for a while, then check for new entries
					Thread.sleep((APIParameters.getInstance().getIntParameter(APISettingsConstants.ZoopQueue_SleepBetweenEachCicleInSeconds) * 1000));
					
					s = q.pendingCount();
				} catch (Exception e) {
					ZLog.exception(677583, e);
				}
			}
		}
	}
	
	private WorkerThread worker = null;
	
	private synchronized int pendingCount() {
		int s = runnables.size();
		if (s == 0) {
			// Clearing the worker under the same lock as addQueuedRunnable means the next add
			// starts a fresh thread once this loop ends.
			worker = null;
		}
		return s;
	}
	
	public void addQueuedRunnable(Runnable runnable, int periodSeconds) {
		
		synchronized (this) {
			runnables.add(runnable);
			
			// An add starts a worker when none is running; later adds just extend its list.
			if (null == worker) {
				worker = new WorkerThread();
				worker.start();
			}
		}
	}
	
	public void removeQueuedRunnable(Runnable runnable) {
		runnables.remove(runnable);
	}
}
