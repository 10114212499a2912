/*
 * Handles a message by posting it, wrapped in a MessageEvent, to the default EventBus, leaving any
 * reaction to that bus's subscribers.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.Message;

import org.greenrobot.eventbus.EventBus;

public class BroadcastMessageAction implements MessageAction {
    @Override
    public void execute(Message message, Context context) {
        EventBus.getDefault().post(new MessageEvent(message));
    }
}
