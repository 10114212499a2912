/*
 * Fetches place-autocomplete predictions for typed text from the Google Places web service,
 * restricted to Brazil and Portuguese and optionally biased by a location and radius.
 * autocompleteSearch picks the shared current key, defaulting to the first list key on first use,
 * and calls doAutocompleteSearch. That method builds the URL, repeats on HTTP errors, and on a
 * rejected status switches once to the second key. Each returned prediction becomes a
 * CustomAutocompletePrediction holding the place ID and texts. The current key is static, so every
 * instance shares it and getCurrentApiKey reads it back.
 */
package br.com.raldazo.taxifonedriver.service;

import android.text.style.CharacterStyle;
import android.util.Log;

import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceService {

    private static final String TAG = GooglePlaceService.class.getName();

    public static String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
    /** Google web API host, put in place of maps.googleapis.com in each request. */
    public static String GOOGLE_APIS_HOST = "maps.googleapis.com";

    private static final String PLACE_AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/";

    private static final int MAX_TRIES = 3;
    /**
     * Index 0 is the default key and index 1 the backup. autocompleteSearch calls get(0) outside
     * its try block, so the list must hold at least one key.
     */
    private final List<String> apiKeyList;

    /**
     * Set whenever a request with a key gets an HTTP success, before the status is checked, so the
     * backup logic compares against the key that just answered.
     */
    private static String currentApiKey;

    public GooglePlaceService(List<String> apiKeyList) {
        this.apiKeyList = apiKeyList;
    }



    /**
     * Returns an empty list for null or empty input, for a failed request, or when predictions
     * cannot be read. If one prediction fails to convert, the ones converted before it are still
     * returned.
     */
    public ArrayList<AutocompletePrediction> autocompleteSearch(String argsName, LatLng location, Integer radius) {

        ArrayList<AutocompletePrediction> result = new ArrayList<>();


        if (StringUtil.isNullOrEmpty(argsName))
            return result;

        if (currentApiKey == null)
            currentApiKey = this.apiKeyList.get(0);

        JSONObject resultJson = doAutocompleteSearch(argsName, location, radius, currentApiKey, 0);

        if (resultJson == null)
            return result;

        try {

            JSONArray predictionsJson = (JSONArray) resultJson.get("predictions");
            for (int cont = 0; cont < predictionsJson.length(); cont++) {
                result.add(createAutocompletePredictionFromJsonArray(predictionsJson.getJSONObject(cont)));
            }

        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
        return result;
    }

    private AutocompletePrediction createAutocompletePredictionFromJsonArray(JSONObject object) throws JSONException {
        CustomAutocompletePrediction jobAutoCompletePrediction = new CustomAutocompletePrediction();

        jobAutoCompletePrediction.setPlaceId(object.getString("place_id"));
        jobAutoCompletePrediction.setFullText(object.getString("description"));

        JSONObject structuredFormatting = object.getJSONObject("structured_formatting");
        jobAutoCompletePrediction.setPrimaryText(structuredFormatting.getString("main_text"));
        jobAutoCompletePrediction.setSecondaryText(structuredFormatting.getString("secondary_text"));

        return jobAutoCompletePrediction;
    }

    /**
     * An HTTP error retries the same key until tentativas reaches MAX_TRIES, which is four
     * requests in all from 0. A status other than OK or ZERO_RESULTS switches to the backup key
     * without counting a try.
     */
    private JSONObject doAutocompleteSearch(String name, LatLng location, Integer radius, String key, int tentativas) {


        // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, e.g.
        // &location=-23.550520,-46.633308.
        String url = String.format(Locale.ENGLISH, "%sjson?key=%s&language=pt&components=country:br&input=%s", PLACE_AUTOCOMPLETE_URL, key, StringUtil.urlEncode(name));
        if (location != null)
            url += String.format(Locale.ENGLISH, "&location=%f,%f", location.latitude, location.longitude);
        if (radius != null)
            url += String.format(Locale.ENGLISH, "&radius=%d", radius);

        // a chave da API não deve aparecer no log
        Log.d(TAG, "realizando pesquisa autocomplete; url: " + url.replaceAll("key=[^&]*", "key=***"));

        try {
            HttpRequest httpRequest = HttpRequest.get(url.replace("maps.googleapis.com", GOOGLE_APIS_HOST));
            if (httpRequest.ok()) {
                currentApiKey = key;

                JSONObject object = new JSONObject(httpRequest.body());
                String status = object.getString("status");
                // ZERO_RESULTS counts as success here, so an input with no matches returns an
                // empty predictions array instead of triggering the key switch.
                if (status.equals("OK") || status.equals("ZERO_RESULTS")) {
                    currentApiKey = key;

                    return object;
                }
                String nextKey = backupKey();

                // tentativas does not grow on this path. The chain stops because currentApiKey now
                // equals the key that answered, so once the second key is current backupKey
                // returns null. Since the second key then stays current, later searches start with
                // it.
                return nextKey != null ? doAutocompleteSearch(name, location, radius, nextKey, tentativas) : null;

            } else if (tentativas < MAX_TRIES) {
                // The same key is retried immediately with no delay between attempts.
                return doAutocompleteSearch(name, location, radius, key, tentativas + 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
        return null;

    }

    /**
     * Walks apiKeyList in order. Any status other than OK, including ZERO_RESULTS, or any HTTP
     * failure moves to the next key. Null comes back after the last key fails, and only an OK
     * answer makes a key current.
     */
    private JSONObject doAutocompleteSearchRotatingKey(String name, LatLng location, Integer radius, String key, List<String> apiKeyList) {


        String url = String.format(Locale.ENGLISH, "%sjson?key=%s&language=pt&components=country:br&input=%s", PLACE_AUTOCOMPLETE_URL, key, StringUtil.urlEncode(name));
        if (location != null)
            url += String.format(Locale.ENGLISH, "&location=%f,%f", location.latitude, location.longitude);
        if (radius != null)
            url += String.format(Locale.ENGLISH, "&radius=%d", radius);

        // a chave da API não deve aparecer no log
        Log.d(TAG, "realizando pesquisa autocomplete; url: " + url.replaceAll("key=[^&]*", "key=***"));

        try {
            HttpRequest httpRequest = HttpRequest.get(url.replace("maps.googleapis.com", GOOGLE_APIS_HOST));
            if (httpRequest.ok()) {

                JSONObject object = new JSONObject(httpRequest.body());
                if (object.getString("status").equals("OK")) {
                    currentApiKey = key;

                    return object;
                }

                String nextKey = nextKeyRotating(key, apiKeyList);

                return nextKey != null ? doAutocompleteSearchRotatingKey(name, location, radius, nextKey, apiKeyList) : null;

            } else {
                String nextKey = nextKeyRotating(key, apiKeyList);
                if (nextKey != null)
                    return doAutocompleteSearchRotatingKey(name, location, radius, nextKey, apiKeyList);

                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
        return null;

    }

    /**
     * Returns the key after the given one, null for the last, and the first key when the given one
     * is not in the list. For example, with [A,B,C], A gives B, C gives null and X gives A.
     */
    private String nextKeyRotating(String key, List<String> apiKeyList) {
        int posicaoKeyAtual = apiKeyList.indexOf(key);
        if (posicaoKeyAtual != -1) {
            String nextKey = null;
            if (apiKeyList.indexOf(key) < apiKeyList.size() - 1) {
                nextKey = apiKeyList.get(posicaoKeyAtual + 1);
            }
            return nextKey;
        } else {
            return apiKeyList.get(0);
        }
    }

    // Try backup key: the second key of the list, if it is not the current one
    private String backupKey() {
        String nextKey = apiKeyList.size() > 1 ? apiKeyList.get(1) : null;
        return nextKey != null && !nextKey.equals(currentApiKey) ? nextKey : null;
    }
    /**
     * Rotates the list so the current key comes first while keeping the cyclic order. For example,
     * [A,B,C,D] with C current gives [C,D,A,B]. The input is returned as is when it has one key,
     * lacks the current key or already starts with it.
     */
    private List<String> queueApiKeys(List<String> apiKeyList, String currentApiKey) {
        List<String> apiKeys = apiKeyList;
        if (apiKeys.size() == 1 || !apiKeys.contains(currentApiKey)) return apiKeys;
        String[] keys = new String[apiKeys.size()];
        int position = apiKeys.indexOf(currentApiKey);
        if (position == 0) return apiKeys;
        int maxPosition = apiKeys.size() - position;

        for (int i = 0; i < apiKeys.size(); i++) {
            if (i < position) keys[i + maxPosition] = apiKeys.get(i);
            else keys[i - position] = apiKeys.get(i);
        }

        return Arrays.asList(keys);
    }

    // Prediction built from the JSON returned by the autocomplete web service
    class CustomAutocompletePrediction implements AutocompletePrediction {

        private CharSequence primaryText;
        private CharSequence fullText;
        private CharSequence secondaryText;
        private String placeId;

        /**
         * The CharacterStyle argument is ignored, so none of the three texts carries match
         * highlighting.
         */
        @Override
        public CharSequence getFullText(CharacterStyle characterStyle) {
            return this.fullText;
        }

        public void setFullText(CharSequence fullText) {
            this.fullText = fullText;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle characterStyle) {
            return this.primaryText;
        }

        public void setPrimaryText(CharSequence primaryText) {
            this.primaryText = primaryText;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle characterStyle) {
            return this.secondaryText;
        }

        public void setSecondaryText(CharSequence secondaryText) {
            this.secondaryText = secondaryText;
        }

        @Override
        public String getPlaceId() {
            return this.placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        /**
         * Always an empty list, since the web-service JSON types are not converted to numeric
         * place types.
         */
        @Override
        public List<Integer> getPlaceTypes() {
            return new ArrayList<Integer>();
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    /**
     * Reads the shared key without setting it. Before any successful request it returns the list's
     * first key, and an empty list makes get(0) throw.
     */
    public static String getCurrentApiKey(List<String> apiKeyList) {
        return currentApiKey != null ? currentApiKey : apiKeyList.get(0);
    }

}
