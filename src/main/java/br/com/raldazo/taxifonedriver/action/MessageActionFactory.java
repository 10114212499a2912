/*
 * Picks the action that will handle a received message by testing its runtime type against a chain
 * of instanceof checks, returning a new action object on each call. Eight message types get their
 * own action classes, while payment-list, driver-password, payment, car-queue and any other
 * message are only broadcast on the event bus. The first matching check wins, so a subclass of a
 * listed type is routed by the earliest entry it matches.
 */
package br.com.raldazo.taxifonedriver.action;

import br.com.raldazo.taxifonedriver.message.CarQueueMessage;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.LogoffMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.NetworkTrafficMessage;
import br.com.raldazo.taxifonedriver.message.PaListMessage;
import br.com.raldazo.taxifonedriver.message.PaymentMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.RequestDriverPasswordMessage;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage;

public class MessageActionFactory {
    public static MessageAction create(final Message message) {
        if (message instanceof StatusMessage) {
            return new OnStatusMessageAction();
        } else if (message instanceof TextMessage) {
            return new OnTextMessageAction();
        } else if (message instanceof JobMessage) {
            return new OnJobMessageAction();
        } else if (message instanceof JobUpdateMessage) {
            return new OnJobUpdateMessageAction();
        } else if (message instanceof ConfigMessage) {
            return new OnConfigMessageAction();
        } else if (message instanceof PendenciesMessage) {
            return new OnPendenciesMessageAction();
        } else if (message instanceof PaListMessage) {
            // Listed types with no dedicated action share the broadcast path with the final
            // fallback.
            return new BroadcastMessageAction();
        } else if (message instanceof RequestDriverPasswordMessage) {
            return new BroadcastMessageAction();
        } else if (message instanceof NetworkTrafficMessage) {
            return new OnNetworkTrafficMessageAction();
        } else if (message instanceof LogoffMessage) {
            return new OnLogoffMessageAction();
        } else if (message instanceof PaymentMessage) {
            return new BroadcastMessageAction();
        } else if (message instanceof CarQueueMessage) {
            return new BroadcastMessageAction();
        } else {
            // A null message fails every instanceof test and also lands here, so this method never
            // returns null.
            return new BroadcastMessageAction();
        }
    }
}
