/*
 * Defines the executor contract and the task callbacks; getInstance hands out the blocking-deque
 * executor singleton.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

public abstract class TaskExecutor {

	public static TaskExecutor getInstance() {
		return BlockingDequeTaskExecutor.getInstance();
	}
	
	public abstract void queue(Task task);
	
	public abstract void queue(Task task, long timeoutMillis);
	
	public abstract void removeAllNotRunning(String tag);
	
	public abstract boolean isQueued(String tag);
	
	public static abstract class Task<T> {
		
		/**
		 * Tasks that do not override this all share one tag, so tag lookups and removals match
		 * them together.
		 */
		public String getTag() {
			return "TASK";
		}
		
		public void onPreExecute() {}
		
		public abstract T doInBackground();
		
		public void onComplete(T t) {}
		
		public void onCancelled() {}
		
		public void onError(Throwable error) {}
	}
	
}
