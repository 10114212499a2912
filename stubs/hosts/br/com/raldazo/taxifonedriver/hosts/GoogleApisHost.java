package br.com.raldazo.taxifonedriver.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google's web APIs at maps.googleapis.com, as the app calls them over HTTPS: Places
 * autocomplete (/maps/api/place/autocomplete/json?input=) and Geocoding
 * (/maps/api/geocode/json?address= | latlng= | place_id=), answered from the address table a test
 * fills with add(). A query matches an address when each of its words starts a word of the address
 * or of its components, accents and case aside; latlng gives the nearest address. A request without
 * a key is denied. Runs on 127.0.0.1 with the certificate of LocalTls.
 */
public class GoogleApisHost {

    private static final int MAX_PREDICTIONS = 5;

    private final HttpsServer server;
    private final List<Entry> entries = new CopyOnWriteArrayList<>();
    /** When set, the one key accepted: any other is denied as invalid. */
    public volatile String validKey;

    private GoogleApisHost() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        server.createContext("/maps/api/place/autocomplete/json", exchange -> answer(exchange, this::autocomplete));
        server.createContext("/maps/api/geocode/json", exchange -> answer(exchange, this::geocode));
    }

    public static GoogleApisHost start() throws Exception {
        GoogleApisHost host = new GoogleApisHost();
        host.server.start();
        return host;
    }

    /** "127.0.0.1:port", the value for GooglePlaceService.GOOGLE_APIS_HOST. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds an address and returns its place id. Each component is "type[,type…]=long name" or
     * "type[,type…]=long name|short name", e.g. "route=Avenida Paulista", "street_number=1000",
     * "sublocality_level_1,sublocality=Bela Vista", "administrative_area_level_1=São Paulo|SP".
     */
    public String add(String formattedAddress, double lat, double lng, String... components) {
        Entry entry = new Entry("place-" + (entries.size() + 1), formattedAddress, lat, lng);
        for (String component : components) {
            int equals = component.indexOf('=');
            String[] names = component.substring(equals + 1).split("\\|", 2);
            entry.components.add(new Component(Arrays.asList(component.substring(0, equals).split(",")),
                    names[0], names.length > 1 ? names[1] : names[0]));
        }
        entries.add(entry);
        return entry.placeId;
    }

    private interface Api {
        JsonObject call(Map<String, String> query);
    }

    private void answer(HttpExchange exchange, Api api) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        JsonObject body;
        String key = query.get("key");
        if (key == null || key.isEmpty()) {
            body = status("REQUEST_DENIED");
            body.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
        } else if (validKey != null && !validKey.equals(key)) {
            body = status("REQUEST_DENIED");
            body.addProperty("error_message", "The provided API key is invalid.");
        } else {
            body = api.call(query);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject autocomplete(Map<String, String> query) {
        String input = query.get("input");
        if (input == null || input.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        List<Entry> found = matching(input);
        String location = query.get("location");
        if (location != null) {
            double[] latLng = parseLatLng(location);
            found.sort(Comparator.comparingDouble(e -> e.distanceTo(latLng[0], latLng[1])));
        }
        JsonArray predictions = new JsonArray();
        for (Entry entry : found.subList(0, Math.min(MAX_PREDICTIONS, found.size()))) {
            predictions.add(entry.toPrediction());
        }
        JsonObject body = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        body.add("predictions", predictions);
        return body;
    }

    private JsonObject geocode(Map<String, String> query) {
        List<Entry> found = new ArrayList<>();
        if (query.containsKey("address")) {
            found = matching(query.get("address"));
        } else if (query.containsKey("latlng")) {
            double[] latLng = parseLatLng(query.get("latlng"));
            entries.stream().min(Comparator.comparingDouble(e -> e.distanceTo(latLng[0], latLng[1]))).ifPresent(found::add);
        } else if (query.containsKey("place_id")) {
            String placeId = query.get("place_id");
            entries.stream().filter(e -> e.placeId.equals(placeId)).forEach(found::add);
            if (found.isEmpty()) {
                return status("NOT_FOUND");
            }
        } else {
            return status("INVALID_REQUEST");
        }
        JsonArray results = new JsonArray();
        for (Entry entry : found) {
            results.add(entry.toResult());
        }
        JsonObject body = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        body.add("results", results);
        return body;
    }

    private List<Entry> matching(String text) {
        List<String> words = words(text);
        List<Entry> found = new ArrayList<>();
        if (words.isEmpty()) {
            return found;
        }
        for (Entry entry : entries) {
            List<String> entryWords = entry.words();
            if (words.stream().allMatch(w -> entryWords.stream().anyMatch(ew -> ew.startsWith(w)))) {
                found.add(entry);
            }
        }
        return found;
    }

    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (String word : plain.split("[^\\p{Alnum}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static double[] parseLatLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject status(String status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        return body;
    }

    private static class Component {
        final List<String> types;
        final String longName;
        final String shortName;

        Component(List<String> types, String longName, String shortName) {
            this.types = types;
            this.longName = longName;
            this.shortName = shortName;
        }
    }

    private static class Entry {
        final String placeId;
        final String formattedAddress;
        final double lat;
        final double lng;
        final List<Component> components = new ArrayList<>();

        Entry(String placeId, String formattedAddress, double lat, double lng) {
            this.placeId = placeId;
            this.formattedAddress = formattedAddress;
            this.lat = lat;
            this.lng = lng;
        }

        String component(String type) {
            return components.stream().filter(c -> c.types.contains(type)).map(c -> c.longName).findFirst().orElse(null);
        }

        List<String> words() {
            StringBuilder text = new StringBuilder(formattedAddress);
            for (Component component : components) {
                text.append(' ').append(component.longName).append(' ').append(component.shortName);
            }
            return GoogleApisHost.words(text.toString());
        }

        /** Squared degrees, with longitude shrunk by the latitude: enough to order by nearness. */
        double distanceTo(double otherLat, double otherLng) {
            double dLat = lat - otherLat;
            double dLng = (lng - otherLng) * Math.cos(Math.toRadians(lat));
            return dLat * dLat + dLng * dLng;
        }

        JsonObject toResult() {
            JsonObject result = new JsonObject();
            result.addProperty("place_id", placeId);
            result.addProperty("formatted_address", formattedAddress);
            JsonArray componentsJson = new JsonArray();
            for (Component component : components) {
                JsonObject componentJson = new JsonObject();
                componentJson.addProperty("long_name", component.longName);
                componentJson.addProperty("short_name", component.shortName);
                JsonArray types = new JsonArray();
                component.types.forEach(types::add);
                componentJson.add("types", types);
                componentsJson.add(componentJson);
            }
            result.add("address_components", componentsJson);
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            result.add("geometry", geometry);
            JsonArray types = new JsonArray();
            types.add(component("street_number") != null ? "street_address"
                    : component("route") != null ? "route"
                    : components.isEmpty() ? "geocode" : components.get(0).types.get(0));
            result.add("types", types);
            return result;
        }

        /** Main text: "route, number" (or the first part of the address); secondary: the rest. */
        JsonObject toPrediction() {
            String route = component("route");
            String number = component("street_number");
            String mainText = route == null ? formattedAddress.split(", ")[0] : number == null ? route : route + ", " + number;
            String secondaryText = "";
            if (formattedAddress.startsWith(mainText)) {
                secondaryText = formattedAddress.substring(mainText.length()).replaceFirst("^[ ,-]+", "");
            } else if (formattedAddress.contains(", ")) {
                secondaryText = formattedAddress.substring(formattedAddress.indexOf(", ") + 2);
            }
            JsonObject structured = new JsonObject();
            structured.addProperty("main_text", mainText);
            if (!secondaryText.isEmpty()) {
                // like Google, a prediction with nothing after its main text has no secondary_text
                structured.addProperty("secondary_text", secondaryText);
            }
            JsonObject prediction = new JsonObject();
            prediction.addProperty("place_id", placeId);
            prediction.addProperty("description", formattedAddress);
            prediction.add("structured_formatting", structured);
            return prediction;
        }
    }
}
