/*
 * Contract for reacting to one received message with an Android context.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.message.Message;

public interface MessageAction {
    void execute(Message message, Context context);
}
