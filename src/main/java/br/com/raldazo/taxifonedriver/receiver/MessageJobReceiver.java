/*
 * Sends a MessageJob as a serializable extra under an action equal to this class's name and hands
 * it back to subclasses on receipt. intentFilter() matches exactly the action that intent() sets,
 * so a receiver registered with it gets only these broadcasts.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.raldazo.taxifonedriver.messagejob.MessageJob;

public abstract class MessageJobReceiver extends BroadcastReceiver {

    public static final String NAME = MessageJobReceiver.class.getName();

    public static final String EXTRA_MESSAGE_JOB = "EXTRA_MESSAGE_JOB";

    public abstract void onReceive(MessageJob messageJob);

    public static Intent intent(MessageJob messageJob) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_MESSAGE_JOB, messageJob);
        return intent;
    }

    public static IntentFilter intentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAME);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast holds when the sender built the intent with intent(); if the extra is absent,
        // getSerializableExtra yields null and the subclass receives null.
        onReceive((MessageJob) intent.getSerializableExtra(EXTRA_MESSAGE_JOB));
    }

}
