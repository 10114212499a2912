/*
 * Same contract as ProgressDialogTask without a dialog: subclasses implement the work and the
 * result handler, failures in the work are logged and become a null result with the default error
 * message stored, and onError toasts that message.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.app.Activity;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.util.AppToast;

public abstract class SimpleTask<T> extends TaskExecutor.Task<T> {

	private static final String TAG = SimpleTask.class.getSimpleName();
	protected Activity activity;
	protected String errorMessage;

	public SimpleTask(Activity activity) {
		this.activity = activity;
	}

	protected String getDefaultErrorMessage() {
		return activity.getResources().getString(R.string.message_send_generic_error);
	}

	@Override
	public T doInBackground() {
		try {
			return doInBackgroundOverride();
		} catch (Exception e) {
			errorMessage = getDefaultErrorMessage();
			Log.e(TAG, errorMessage, e);
		}

		return null;
	}

	@Override
	public void onComplete(T t) {
		try {
			onCompleteOverride(t);
		} catch (Exception e) {
			// errorMessage is set only when the work failed; otherwise it is still null here.
			Log.e(TAG, errorMessage, e);
		}
	}

	public abstract void onCompleteOverride(T t);

	public abstract T doInBackgroundOverride();

	@Override
	public void onError(Throwable error) {
		if(activity != null) {
			AppToast.show(activity, getDefaultErrorMessage());
		}
	}
}
