/*
 * Base task that shows a non-cancellable progress dialog over the given activity before work
 * starts and dismisses it when the task completes or is cancelled. Subclasses supply the work and
 * the result handling through doInBackgroundOverride and onCompleteOverride. A failure inside the
 * work is logged, stores the default error message, and passes null to onCompleteOverride. Errors
 * reported through onError show that message as a toast.
 */
package br.com.raldazo.taxifonedriver.util.taskexecutor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.util.AppToast;

public abstract class ProgressDialogTask<T> extends TaskExecutor.Task<T> {

    private static final String TAG = ProgressDialogTask.class.getSimpleName();
    protected ProgressDialog progressDialog;
	protected Activity activity;
	private String message;
	protected String errorMessage;

	public ProgressDialogTask(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	public ProgressDialogTask(Activity activity, int messageRes) {
		this(activity, activity.getResources().getString(R.string.loading));
	}
	
	@Override
	public void onPreExecute() {
		try {
			if (activity != null) {
				
				// Theme 0 selects the activity's default dialog theme.
				progressDialog = new ProgressDialog(activity, 0);
				
				progressDialog.setCancelable(false);
				progressDialog.setTitle(R.string.wait);
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}

	protected String getDefaultErrorMessage() {
		return activity.getResources().getString(R.string.message_send_generic_error);
	}

	@Override
	public T doInBackground() {
		try {
			return doInBackgroundOverride();
		} catch (Exception e) {
			// The exception stops here, so the executor's onError path is not reached and
			// onComplete receives null.
			errorMessage = getDefaultErrorMessage();
			Log.e(TAG, errorMessage, e);
		}

		return null;
	}
	
	private void dismissProgressDialog() {
		try {
			// The guard makes a second dismiss, or a dismiss when no dialog was shown, do nothing.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch(Exception e) {
			Log.e(TAG, "erro ao fechar ProgressDialog", e);
		}
	}

	@Override
	public void onCancelled() {
		dismissProgressDialog();
	}

	@Override
	public void onComplete(T t) {
		dismissProgressDialog();
		
		try {
			onCompleteOverride(t);
		} catch (Exception e) {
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
