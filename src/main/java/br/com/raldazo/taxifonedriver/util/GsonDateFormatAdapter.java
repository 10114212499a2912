package br.com.raldazo.taxifonedriver.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a Date as "yyyy-MM-dd'T'HH:mm:ss.SSSZ" and reads it back to the same millisecond, in any
 * time zone. Null stays null.
 */
public class GsonDateFormatAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    @Override
    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
        return date == null ? JsonNull.INSTANCE : new JsonPrimitive(new SimpleDateFormat(PATTERN, Locale.US).format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
