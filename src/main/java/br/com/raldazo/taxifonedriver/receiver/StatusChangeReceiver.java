/*
 * Broadcasts a Message status as a serializable extra under an action equal to this class's name.
 * onReceive casts the extra back to Message and forwards it, so the sender must build the intent
 * with intent() for the cast to hold.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.message.Message;

public abstract class StatusChangeReceiver extends BroadcastReceiver {

    public static final String NAME = StatusChangeReceiver.class.getName();

    public static final String EXTRA_STATUS = "EXTRA_STATUS";

    public abstract void onReceive(Message status);

    public static Intent intent(Message status) {
        Intent intent = new Intent(NAME);
        intent.putExtra(EXTRA_STATUS, status);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive((Message) intent.getSerializableExtra(EXTRA_STATUS));
    }

}
