/*
 * Runs each queued task as an Android AsyncTask on the shared serial executor, so tasks run one at
 * a time in queue order, with doInBackground on a worker and the other callbacks on the main
 * thread. A synchronized list tracks each wrapper from queueing until it finishes or is cancelled,
 * and tag lookups and removals scan that list. Callers reach it through the lazily created
 * singleton.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AsyncTaskTaskExecutor extends TaskExecutor {

	private static final String TAG = AsyncTaskTaskExecutor.class.getSimpleName();
	/**
	 * Wrappers stay here while running and leave only in onPostExecute or onCancelled, so isQueued
	 * also reports a running task.
	 */
	private List<ExecutorAsyncTask> asyncTasks = Collections.synchronizedList(new ArrayList<ExecutorAsyncTask>());

    private static AsyncTaskTaskExecutor instance;

	public static synchronized AsyncTaskTaskExecutor getInstance() {
		if (instance == null) {
            instance = new AsyncTaskTaskExecutor();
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
	}	
	
	private void addTask(final Task task) {
		ExecutorAsyncTask asyncTask = new ExecutorAsyncTask(task);
		asyncTasks.add(asyncTask);
		
		// SERIAL_EXECUTOR runs one task at a time, so a later task waits until the earlier task's
		// doInBackground returns.
		asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}	
	
	@Override
	public void removeAllNotRunning(final String tag) {
		List<ExecutorAsyncTask> removing = new ArrayList<ExecutorAsyncTask>();
		
		for (ExecutorAsyncTask asyncTask : asyncTasks) {
			if(asyncTask.getTask().getTag().equals(tag)) {
				removing.add(asyncTask);
			}
		}
		
		for (final ExecutorAsyncTask asyncTask : removing) {
			asyncTasks.remove(asyncTask);
			
			// A cancelled AsyncTask delivers onCancelled on the main looper itself.
			if (asyncTask.cancel(false)) {
				continue;
			}
			
			// A false result from cancel means the task could not be cancelled, so its onCancelled
			// is posted here instead.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					asyncTask.getTask().onCancelled();
				}
			});
		}
	}

	@Override
	public boolean isQueued(String tag) {
		for (ExecutorAsyncTask asyncTask : asyncTasks) {
			if(asyncTask.getTask().getTag().equals(tag)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	private class ExecutorAsyncTask extends AsyncTask<Void, Void, Object> {
		
		private Task task;
		
		public ExecutorAsyncTask(Task task) {
			this.task = task;
		}
		
		@Override
		protected void onPreExecute() {
			task.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return task.doInBackground();
			} catch (Exception e) {
				Log.e(TAG, "erro inesperado", e);
				
				task.onError(e);
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			asyncTasks.remove(this);
			task.onCancelled();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object object) {
			asyncTasks.remove(this);
			
			try {
				if(isCancelled()) {
					task.onCancelled();
				} else {
					task.onComplete(object);
				}
			} catch (Exception e) {
				Log.e(TAG, "erro inesperado", e);
			}
		}
		
		public Task getTask() {
			return task;
		}
	}

}
