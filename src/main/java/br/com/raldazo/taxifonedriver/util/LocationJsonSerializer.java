package br.com.raldazo.taxifonedriver.util;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a Location as JSON for Preferences; {@link LocationJsonDeserializer} reads it back.
 * Accuracy, bearing, speed and altitude are written only when the fix has them.
 */
public class LocationJsonSerializer implements JsonSerializer<Location> {

    @Override
    public JsonElement serialize(Location location, Type typeOfSrc, JsonSerializationContext context) {
        if (location == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject json = new JsonObject();
        json.addProperty("provider", location.getProvider());
        json.addProperty("latitude", location.getLatitude());
        json.addProperty("longitude", location.getLongitude());
        if (location.hasAccuracy()) json.addProperty("accuracy", location.getAccuracy());
        if (location.hasBearing()) json.addProperty("bearing", location.getBearing());
        if (location.hasSpeed()) json.addProperty("speed", location.getSpeed());
        if (location.hasAltitude()) json.addProperty("altitude", location.getAltitude());
        json.addProperty("time", location.getTime());
        json.addProperty("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
        return json;
    }
}
