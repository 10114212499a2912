/*
 * Carries a progress report for a named task as three string extras, under an action equal to this
 * class's name. The task and progress names are always written. The data extra is optional, and
 * the receiving side turns its absence into a null argument for the subclass's three-argument
 * onReceive.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ProgressReceiver extends BroadcastReceiver {

    public static final String NAME = ProgressReceiver.class.getName();

    public static final String EXTRA_PROGRESS_NAME = "EXTRA_PROGRESS_NAME";

    public static final String EXTRA_TASK_NAME = "EXTRA_TASK_NAME";

    public static final String EXTRA_PROGRESS_DATA = "EXTRA_PROGRESS_DATA";

    public abstract void onReceive(String taskName, String progressName, String progressData);

    public static Intent intent(String taskName, String progressName, String progressData) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_TASK_NAME, taskName);
        intent.putExtra(EXTRA_PROGRESS_NAME, progressName);
        // A null progressData leaves the key out of the intent entirely rather than storing a null
        // value.
        if (progressData != null) {
            intent.putExtra(EXTRA_PROGRESS_DATA, progressData);
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The hasExtra check pairs with intent(): a missing data key reaches the subclass as null.
        onReceive(
                intent.getStringExtra(EXTRA_TASK_NAME),
                intent.getStringExtra(EXTRA_PROGRESS_NAME),
                intent.hasExtra(EXTRA_PROGRESS_DATA) ? intent.getStringExtra(EXTRA_PROGRESS_DATA) : null
        );
    }

}
