/*
 * Generic base for every message here: it holds the shared MessageHeader and leaves body storage
 * to subclasses through the abstract getBody/setBody pair. As a Gson JsonSerializer it turns a
 * message into a JSON object with exactly two members, header and body.
 */
package br.com.raldazo.taxifonedriver.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Base Message class
 */
public abstract class Message<T extends Serializable> implements JsonSerializer<Message>, Serializable {

    private MessageHeader header;

    public abstract T getBody();

    public abstract void setBody(final T body);

    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    @Override
    public JsonElement serialize(final Message message, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject json = new JsonObject();

        json.add("header", context.serialize(message.getHeader()));
        json.add("body", context.serialize(message.getBody()));
        return json;
    }

}
