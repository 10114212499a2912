package br.com.raldazo.taxifonedriver.event;

import br.com.raldazo.taxifonedriver.message.Message;

/**
 * Event carrying a downstream message to the screens that show it.
 */
public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
