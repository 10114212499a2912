/*
 * Implements the notifier by posting each location event to the default greenrobot EventBus for
 * its subscribers.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import org.greenrobot.eventbus.EventBus;

public class GlobalLocationNotifierEventBus implements GlobalLocationNotifier {

    @Override
    public void emit(GlobalLocationEvent event) {
        EventBus.getDefault().post(event);
    }

}
