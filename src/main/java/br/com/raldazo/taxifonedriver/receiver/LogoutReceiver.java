/*
 * Broadcast with no extras whose action is this class's name. Receiving it calls the subclass's
 * no-argument onReceive, ignoring context and intent.
 */
package br.com.raldazo.taxifonedriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class LogoutReceiver extends BroadcastReceiver {

    public static final String NAME = LogoutReceiver.class.getName();

    public abstract void onReceive();

    public static Intent intent() {
        return new Intent(NAME);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceive();
    }

}
