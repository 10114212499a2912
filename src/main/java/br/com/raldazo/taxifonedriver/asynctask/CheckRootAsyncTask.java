/*
 * Runs a RootBeer root check away from the UI thread and passes the result to an optional callback
 * in onPostExecute.
 */
package br.com.raldazo.taxifonedriver.asynctask;

import android.os.AsyncTask;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;

import com.annimon.stream.function.Consumer;
import com.scottyab.rootbeer.RootBeer;

public class CheckRootAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Consumer<Boolean> onComplete;

    public CheckRootAsyncTask(Consumer<Boolean> onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        RootBeer rootBeer = new RootBeer(TaxifoneDriverApplication.getContext());
        // Uses the application context, so the task needs no Activity.
        return rootBeer.isRooted();
    }

    @Override
    protected void onPostExecute(Boolean isRooted) {
        // With no callback set, the result is dropped.
        if ( this.onComplete != null ) {
            this.onComplete.accept(isRooted);
        }
    }
}
