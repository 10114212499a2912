package br.com.raldazo.taxifonedriver.util;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the JSON written by {@link LocationJsonSerializer} back into a Location. JSON null gives
 * null; a missing field leaves the Location's default.
 */
public class LocationJsonDeserializer implements JsonDeserializer<Location> {

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonObject o = json.getAsJsonObject();
        Location location = new Location(has(o, "provider") ? o.get("provider").getAsString() : null);
        if (has(o, "latitude")) location.setLatitude(o.get("latitude").getAsDouble());
        if (has(o, "longitude")) location.setLongitude(o.get("longitude").getAsDouble());
        if (has(o, "accuracy")) location.setAccuracy(o.get("accuracy").getAsFloat());
        if (has(o, "bearing")) location.setBearing(o.get("bearing").getAsFloat());
        if (has(o, "speed")) location.setSpeed(o.get("speed").getAsFloat());
        if (has(o, "altitude")) location.setAltitude(o.get("altitude").getAsDouble());
        if (has(o, "time")) location.setTime(o.get("time").getAsLong());
        if (has(o, "elapsedRealtimeNanos")) location.setElapsedRealtimeNanos(o.get("elapsedRealtimeNanos").getAsLong());
        return location;
    }

    private static boolean has(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull();
    }
}
