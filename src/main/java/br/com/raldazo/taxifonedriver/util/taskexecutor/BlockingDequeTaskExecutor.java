/*
 * Runs queued tasks one at a time on a single consumer thread that takes them from a blocking
 * deque, posting onPreExecute, onComplete and cancellation callbacks to the main looper while
 * doInBackground runs on the consumer. The thread field names the current consumer, and each loop
 * keeps running only while it is still that consumer, so replacing or clearing the field retires
 * it. currentTask marks the task being worked on, and both timeouts and isQueued read it.
 * getInstance creates the singleton and starts its first consumer.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class BlockingDequeTaskExecutor extends TaskExecutor {

	private static final String TAG = BlockingDequeTaskExecutor.class.getSimpleName();
	private LinkedBlockingDeque<Task> queue = new LinkedBlockingDeque<Task>();
	/**
	 * Volatile so an old consumer loop promptly sees that it has been replaced.
	 */
	private volatile Thread thread;
	private Task currentTask;

    private static BlockingDequeTaskExecutor instance;

	public static synchronized BlockingDequeTaskExecutor getInstance() {
		if (instance == null) {
            instance = new BlockingDequeTaskExecutor();
            // Starting a consumer here gives tasks queued later a thread to take them.
            instance.consumeTasks();
		}
		return instance;
	}

	@Override
	public void queue(final Task task) {
		addTask(task);
	}
	
	@Override
	public void queue(final Task task, long timeoutMillis) {
		addTask(task);
		
		// When the timeout fires on the main thread, a running task is cancelled and its consumer
		// interrupted and replaced, and a waiting task is removed and cancelled. A task that has already
		// finished is left alone.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(task == currentTask) {
					if(thread != null && !thread.isInterrupted()) {
						thread.interrupt();
					}
					
					// consumeTasks sees the interrupted thread and starts a fresh consumer, so the
					// queue keeps draining while the old one winds down.
					consumeTasks();
					task.onCancelled();
				} else if (queue.contains(task)) {
					queue.remove(task);
					
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							task.onCancelled();
						}
					});
				}
			}
		}, timeoutMillis);
	}	
	
	private void addTask(final Task task) {
		// The deque is created without a capacity, so add does not block or fail for lack of
		// space.
		queue.add(task);
		consumeTasks();
	}

	private synchronized void consumeTasks() {
		// A null or interrupted thread means the consumer has stopped. A new thread replaces it,
		// and the old loop exits once it is no longer the consumer.
		if(thread == null || thread.isInterrupted()) {
			thread = new Thread() {
				@Override
				public void run() {
					while (thread == this) {
						executeNextTask();
					}
				}
			};
			
			thread.start();
		}
	}

	private void executeNextTask() {
		try {
			// take blocks until a task arrives; an interrupt while waiting lands in the outer
			// catch.
			final Task task = queue.take();
			currentTask = task;

			try {
				
				// posting onPreExecute
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if(task != null) {
							task.onPreExecute();
						}
					}
				});
				
				// executing doInBackground
				final Object result = task.doInBackground();

				// A task that timed out was already cancelled, so it does not complete.
				if (thread != Thread.currentThread()) {
					return;
				}

				// posting onComplete()
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						try {
							task.onComplete(result);
						} catch (Exception e) {
							Log.e(TAG, "erro inesperado", e);
						}
					}
				});
				
			} catch (final Exception e) {
				// doInBackground failures call onError on the consumer thread, not the main
				// looper, and skip onComplete.
				Log.e(TAG, "erro inesperado", e);
				
				if(task != null) {
					task.onError(e);
				}
				
			} finally {
				// A replacement consumer may already have set its own task here, so only this
				// loop's task is cleared.
				if (currentTask == task) {
					currentTask = null;
				}
			}
			
	    } catch (final InterruptedException e) {
			Log.e(TAG, "thread interrompida");
	        // Synchronized with consumeTasks so the field is cleared only while this thread is
	        // still the consumer, never a replacement.
	        synchronized (this) {
	        	if (thread == Thread.currentThread()) {
	        		thread = null;
	        	}
	        }
	        
	        final Task interruptedTask = currentTask;
	        if(interruptedTask != null) {
		        new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						// An interrupted task gets both onCancelled and onError.
						interruptedTask.onCancelled();
						interruptedTask.onError(e);
					}
				});
	        }
	        
	        currentTask = null;
	    }
	}

	@Override
	public void removeAllNotRunning(final String tag) {
		List<Task> removing = new ArrayList<Task>();
		
		// Only waiting tasks are scanned; the task currently running is left alone.
		for (Task task : queue) {
			if(task.getTag().equals(tag)) {
				removing.add(task);
			}
		}
		
		for (final Task task : removing) {
			Log.d(TAG, "removendo task; tag: " + task.getTag());
			queue.remove(task);
			
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					task.onCancelled();
				}
			});
		}
	}
	
	@Override
	public boolean isQueued(String tag) {
		// Read once into a local because the consumer may clear the field between the null check
		// and getTag.
		Task current = currentTask;
		if(current != null && current.getTag().equals(tag)) {
			return true;
		}
		
		for (Task task : queue) {
			if(task.getTag().equals(tag)) {
				return true;
			}
		}
		
		return false;
	}
}
