/*
 * Runs background work behind a modal progress dialog. onPreExecute shows a non-cancelable dialog
 * on the UI thread, and the worker thread calls the subclass's no-argument doInBackground.
 * onPostExecute then dismisses the dialog and calls onError when errorMessage is set, otherwise
 * onSuccess. Exceptions from the work are logged and turned into the default error message, and
 * subclasses can also call setErrorMessage to take the error path.
 */
package br.com.raldazo.taxifonedriver.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;

public abstract class ProgressDialogAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

	private final static String TAG = ProgressDialogAsyncTask.class.getSimpleName();

	protected Activity activity;
	protected ProgressDialog progressDialog;
	private String message;
	protected String errorMessage;

	public ProgressDialogAsyncTask(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
		
	}

	public ProgressDialogAsyncTask(Activity activity) {
		this(activity, activity.getResources().getString(R.string.loading));
	}
	
	protected void setErrorMessage(String error) {
		errorMessage = error;
	}

	protected void setErrorMessage(int id) {
		errorMessage = activity.getString(id);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity, 0);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(R.string.wait);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		
        try {
        	// With no arguments this resolves to the abstract doInBackground(), not back to this
        	// varargs override, because Java prefers the non-varargs overload.
        	result = doInBackground();
        } catch (Exception e) {
        	errorMessage = getDefaultErrorMessage();
        	Log.e(TAG, errorMessage, e);
        }
        
        return result;
	}
	
	protected String getDefaultErrorMessage() {
		return "Erro inesperado"; 
	}
	
	private void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "erro ao fechar ProgressDialog", e);
		}
	}
	
	protected abstract Result doInBackground();

	@Override
	protected void onCancelled() {
		dismissProgressDialog();
	}

	@Override
	protected void onPostExecute(Result result) {
		// A cancelled task is left to onCancelled, which only dismisses the dialog.
		if (isCancelled())
			return;
		dismissProgressDialog();
		// Any result is discarded whenever errorMessage is set, even if the work returned one.
		if (errorMessage != null) {
			onError();
		} else {
			onSuccess(result);
		}
	}

	
	protected void onError() {
		AppToast.show(activity, errorMessage);
	}

	protected void onSuccess(Result result) {
		
	}

}
