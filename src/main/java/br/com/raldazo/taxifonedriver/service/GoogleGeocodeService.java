/*
 * Turns coordinates, free-text addresses or place IDs into android.location.Address objects by
 * querying the Google Geocoding JSON web service. Each public lookup builds a URL and passes it to
 * doRequest. When a key is set, the URL uses https and carries the key. doRequest swaps the host
 * for GooglePlaceService.GOOGLE_APIS_HOST and retries a non-OK status with half-second pauses. The
 * lookup then hands each result's formatted_address, address_components and geometry.location to
 * createFromJsonObject, which folds the components into a type-to-value map and copies the map
 * into the Address fields and two address lines.
 */
package br.com.raldazo.taxifonedriver.service;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleGeocodeService {

    private static final String TAG = "GoogleGeocodeService";

    private LatLng currentLatLng;
    /**
     * When null or empty, findFromLocation and findFromLocationName build plain http URLs with no
     * key parameter; findFromPlaceId keeps https either way.
     */
    private String key;

    public GoogleGeocodeService(String key, LatLng currentLatLng) {
        this.key = key;
        this.currentLatLng = currentLatLng;
    }

    /**
     * Returns the parsed body only when the HTTP call succeeds and status is "OK". Any other
     * status is retried while tentativas is below 2, so a call started at 0 makes at most three
     * requests: three ZERO_RESULTS answers give null after two 500 ms sleeps. An HTTP failure
     * returns null at once, without a retry. Any exception, whether network, JSON or an
     * interrupted sleep, is logged and becomes null. The sleeps block the calling thread.
     */
    private JSONObject doRequest(String url, int tentativas) {
        // a chave da API não deve aparecer no log
        Log.d(TAG, "realizando geocodificação; tentativas: " + tentativas + "; url: " + url.replaceAll("key=[^&]*", "key=***"));
        try {
            // The host is replaced only in the request, so the logged URL keeps
            // maps.googleapis.com and retries pass the unmodified URL back in.
            HttpRequest httpRequest = HttpRequest.get(url.replace("maps.googleapis.com", GooglePlaceService.GOOGLE_APIS_HOST));
            if (httpRequest.ok()) {
                JSONObject object = new JSONObject(httpRequest.body());
                // A body without a status field makes getString throw, which lands in the catch
                // and yields null.
                if (object.getString("status").equals("OK"))
                    return object;
                else if (tentativas < 2) {
                    Thread.sleep(500);
                    return doRequest(url, tentativas + 1);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
        return null;
    }

    /**
     * Returns null when doRequest gives null. Otherwise it returns a list holding at most one
     * Address, built from the first result only. A parse failure, such as an empty results array
     * or a missing geometry, is logged and leaves the list empty rather than null.
     */
    public List<Address> findFromLocation(Double latitude, Double longitude) {

        // The scheme argument follows the same key check as the template, and Double.toString is
        // locale independent, so -23.5 and -46.6 give latlng=-23.5,-46.6 with a dot separator on
        // any device.
        String url = String.format(
                StringUtil.isNullOrEmpty(key)
                        ? "%s://maps.googleapis.com/maps/api/geocode/json?sensor=false&latlng=%s,%s"
                        : "%s://maps.googleapis.com/maps/api/geocode/json?sensor=false&latlng=%s,%s&key=" + key,
                StringUtil.isNullOrEmpty(key) ? "http" : "https", latitude.toString(), longitude.toString());

        JSONObject resultJson = doRequest(url, 0);
        if (resultJson == null)
            return null;

        List<Address> result = new ArrayList<>();
        try {

            JSONObject rootJson = (JSONObject) ((JSONArray) resultJson.get("results")).get(0);
            result.add(createFromJsonObject(
                    rootJson.getString("formatted_address"),
                    (JSONArray) rootJson.get("address_components"),
                    (JSONObject) ((JSONObject) rootJson.get("geometry")).get("location")));

        } catch (Exception e) {
            Log.e(TAG, "erro inesperado ao pesquisar endereço", e);
        }
        return result;
    }

    /**
     * Unlike findFromLocation, a failed request returns an empty list, never null. The query is
     * restricted to Brazil with Portuguese output and a BR region bias.
     */
    public List<Address> findFromLocationName(String name, int maxResults) {
        List<Address> result = new ArrayList<>();

        String url = String.format(
                StringUtil.isNullOrEmpty(key)
                        ? "%s://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=%s&components=country:BR&language=pt&region=BR"
                        : "%s://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=%s&components=country:BR&language=pt&region=BR&key=" + key,
                StringUtil.isNullOrEmpty(key) ? "http" : "https",
                URLEncoder.encode(name));

        JSONObject resultJson = doRequest(url, 0);
        if (resultJson == null)
            return new ArrayList<Address>();

        try {

            JSONArray resultsJson = (JSONArray) resultJson.get("results");
            // Every result in the array is converted. If one fails to parse, the exception ends
            // the loop there and the addresses already added are still returned.
            for (int cont = 0; cont < resultsJson.length(); cont++) {
                JSONObject itemJson = (JSONObject) resultsJson.get(cont);
                result.add(createFromJsonObject(
                        itemJson.getString("formatted_address"),
                        (JSONArray) itemJson.get("address_components"),
                        (JSONObject) ((JSONObject) itemJson.get("geometry")).get("location")));
            }

        } catch (Exception e) {
            Log.d(TAG, "erro ao ler json", e);
        }
        return result;
    }

    /**
     * Returns null on a failed request or on any parse failure. Otherwise it returns one Address
     * built from the first result, with the result's types passed along so they end up in the
     * premises field.
     */
    public Address findFromPlaceId(String placeId) {
        Address result = null;


        String url = String.format(
                StringUtil.isNullOrEmpty(key)
                        ? "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&place_id=%s"
                        : "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&place_id=%s&key=" + key,
                placeId);
        JSONObject resultJson = doRequest(url, 0);
        if (resultJson == null)
            return result;
        try {
            Log.i("Root",resultJson.toString());
            JSONObject rootJson = (JSONObject) ((JSONArray) resultJson.get("results")).get(0);
            String formatted_address = rootJson.getString("formatted_address");
            JSONArray address_components = (JSONArray) rootJson.get("address_components");
            JSONObject location = (JSONObject) ((JSONObject) rootJson.get("geometry")).get("location");
            JSONArray types = (JSONArray) rootJson.get("types");
            // types.toString() is the JSON text of the array, such as ["street_address"]. The
            // four-argument overload stores that text.
            result = types.toString().isEmpty() ? createFromJsonObject(formatted_address, address_components, location) : createFromJsonObject(formatted_address, address_components, location, types);
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
        return result;
    }

    /**
     * Components are keyed by their first type, so a later component with the same first type
     * overwrites an earlier one. The state (administrative_area_level_1) keeps its short_name,
     * e.g. "SP". Any component listing sublocality or sublocality_level_1 among its types is
     * stored under sublocality_level_1 with its short_name. All others keep long_name. Throws on
     * missing JSON fields, which every caller catches.
     */
    private Address createFromJsonObject(String formatted_address, JSONArray address_components, JSONObject location) throws Exception {
        Map<String, String> mapTipoValor = new HashMap<>();
        for (int cont = 0; cont < address_components.length(); cont++) {
            JSONObject addresComponent = address_components.getJSONObject(cont);
            // getJSONArray throws when a component has no "types" field, which aborts the whole
            // build for that result.
            JSONArray arraytipos = addresComponent.getJSONArray("types");
            ArrayList<String> tipos = new ArrayList<>();
            if (arraytipos != null) {
                for (int x = 0; x < arraytipos.length(); x++) tipos.add(arraytipos.getString(x));
            }
            if (!tipos.isEmpty()) {

                String tipoA = tipos.get(0);

                if (tipoA.equals("administrative_area_level_1")) {
                    String valor = addresComponent.getString("short_name");
                    if (!StringUtil.isNullOrEmpty(valor))
                        mapTipoValor.put(tipoA, valor);
                } else if (tipos.contains("sublocality") || tipos.contains("sublocality_level_1")) {
                    String valor = addresComponent.getString("short_name");
                    if (!StringUtil.isNullOrEmpty(valor))
                        mapTipoValor.put("sublocality_level_1", valor);
                } else {
                    String valor = addresComponent.getString("long_name");
                    if (!StringUtil.isNullOrEmpty(valor))
                        mapTipoValor.put(tipoA, valor);
                }
            }

        }

        Address enderecoResultado = new Address(Locale.getDefault());

        //setThoroughfare
        String route = mapTipoValor.get("route");
        // Without a route component the whole formatted_address becomes the thoroughfare, so a
        // result for a city or region still has a displayable street text.
        if (!StringUtil.isNullOrEmpty(route))
            enderecoResultado.setThoroughfare(route);
        if (StringUtil.isNullOrEmpty(route))
            enderecoResultado.setThoroughfare(formatted_address);

        //setSubThoroughfare
        String streetNumber = mapTipoValor.get("street_number");
        if (!StringUtil.isNullOrEmpty(streetNumber))
            enderecoResultado.setSubThoroughfare(streetNumber);

        String neighborhood = mapTipoValor.get("neighborhood");
        if (!StringUtil.isNullOrEmpty(neighborhood))
            enderecoResultado.setSubLocality(neighborhood);

        // Applied after neighborhood, so a sublocality value overrides the neighborhood when both
        // are present.
        String sublocality_level = mapTipoValor.get("sublocality_level_1");
        if (!StringUtil.isNullOrEmpty(sublocality_level))
            enderecoResultado.setSubLocality(sublocality_level);

        //setSubAdminArea
        String localAdmin = mapTipoValor.get("administrative_area_level_2");
        if (StringUtil.isNullOrEmpty(localAdmin))
            localAdmin = mapTipoValor.get("locality");
        enderecoResultado.setSubAdminArea(localAdmin);


        //setAdminArea
        String adminArea = mapTipoValor.get("administrative_area_level_1");
        if (!StringUtil.isNullOrEmpty(adminArea))
            enderecoResultado.setAdminArea(adminArea);

        //setCountryName - o código do país não é preenchido
        String country = mapTipoValor.get("country");
        if (!StringUtil.isNullOrEmpty(country))
            enderecoResultado.setCountryName(country);

        //setPostalCode
        String postal_code = mapTipoValor.get("postal_code");
        if (!StringUtil.isNullOrEmpty(postal_code))
            enderecoResultado.setPostalCode(postal_code);

        //setLatitude & setLongitude
        enderecoResultado.setLatitude(location.getDouble("lat"));
        enderecoResultado.setLongitude(location.getDouble("lng"));

        //setAddressLine - 0
        List<String> addressLine0 = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(route))
            addressLine0.add(route);
        if (!StringUtil.isNullOrEmpty(streetNumber))
            addressLine0.add(streetNumber);
        // Route and number are joined with a comma, e.g. "Avenida Paulista, 1000". With neither
        // present the line is an empty string, unlike the thoroughfare, which falls back to
        // formatted_address.
        enderecoResultado.setAddressLine(0, TextUtils.join(", ", addressLine0));

        //setAddressLine - 1
        List<String> addressLine1 = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(localAdmin))
            addressLine1.add(localAdmin);
        if (!StringUtil.isNullOrEmpty(adminArea))
            addressLine1.add(adminArea);
        // The sub-admin area and state code are joined with " - ", e.g. "São Paulo - SP". A
        // missing part is dropped along with its separator.
        enderecoResultado.setAddressLine(1, TextUtils.join(" - ", addressLine1));

        return enderecoResultado;
    }

    /**
     * Builds the same fields as the three-argument overload with identical mapping rules, then
     * also stores the result types. A change to the mapping has to be made in both overloads to
     * keep them consistent.
     */
    private Address createFromJsonObject(String formatted_address, JSONArray address_components, JSONObject location, JSONArray types) throws Exception {
        Map<String, String> mapTipoValor = new HashMap<>();
        for (int cont = 0; cont < address_components.length(); cont++) {
            JSONObject addresComponent = address_components.getJSONObject(cont);
            JSONArray arraytipos = addresComponent.getJSONArray("types");
            ArrayList<String> tipos = new ArrayList<>();
            if (arraytipos != null) {
                for (int x = 0; x < arraytipos.length(); x++) tipos.add(arraytipos.getString(x));
            }
            if (!tipos.isEmpty()) {

                String tipoA = tipos.get(0);

                if (tipoA.equals("administrative_area_level_1")) {
                    String valor = addresComponent.getString("short_name");
                    if (!StringUtil.isNullOrEmpty(valor))
                        mapTipoValor.put(tipoA, valor);
                } else if (tipos.contains("sublocality") || tipos.contains("sublocality_level_1")) {
                    String valor = addresComponent.getString("short_name");
                    if (!StringUtil.isNullOrEmpty(valor))
                        mapTipoValor.put("sublocality_level_1", valor);
                } else {
                    String valor = addresComponent.getString("long_name");
                    if (!StringUtil.isNullOrEmpty(valor))
                        mapTipoValor.put(tipoA, valor);
                }
            }

        }

        Address enderecoResultado = new Address(Locale.getDefault());

        //setThoroughfare
        String route = mapTipoValor.get("route");
        if (!StringUtil.isNullOrEmpty(route))
            enderecoResultado.setThoroughfare(route);
        if (StringUtil.isNullOrEmpty(route))
            enderecoResultado.setThoroughfare(formatted_address);

        //setSubThoroughfare
        String streetNumber = mapTipoValor.get("street_number");
        if (!StringUtil.isNullOrEmpty(streetNumber))
            enderecoResultado.setSubThoroughfare(streetNumber);

        String neighborhood = mapTipoValor.get("neighborhood");
        if (!StringUtil.isNullOrEmpty(neighborhood))
            enderecoResultado.setSubLocality(neighborhood);

        String sublocality_level = mapTipoValor.get("sublocality_level_1");
        if (!StringUtil.isNullOrEmpty(sublocality_level))
            enderecoResultado.setSubLocality(sublocality_level);

        //setSubAdminArea
        String localAdmin = mapTipoValor.get("administrative_area_level_2");
        if (StringUtil.isNullOrEmpty(localAdmin))
            localAdmin = mapTipoValor.get("locality");
        enderecoResultado.setSubAdminArea(localAdmin);


        //setAdminArea
        String adminArea = mapTipoValor.get("administrative_area_level_1");
        if (!StringUtil.isNullOrEmpty(adminArea))
            enderecoResultado.setAdminArea(adminArea);

        //setCountryName - o código do país não é preenchido
        String country = mapTipoValor.get("country");
        if (!StringUtil.isNullOrEmpty(country))
            enderecoResultado.setCountryName(country);

        //setPostalCode
        String postal_code = mapTipoValor.get("postal_code");
        if (!StringUtil.isNullOrEmpty(postal_code))
            enderecoResultado.setPostalCode(postal_code);

        //setLatitude & setLongitude
        enderecoResultado.setLatitude(location.getDouble("lat"));
        enderecoResultado.setLongitude(location.getDouble("lng"));

        //setAddressLine - 0
        List<String> addressLine0 = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(route))
            addressLine0.add(route);
        if (!StringUtil.isNullOrEmpty(streetNumber))
            addressLine0.add(streetNumber);
        enderecoResultado.setAddressLine(0, TextUtils.join(", ", addressLine0));

        //setAddressLine - 1
        List<String> addressLine1 = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(localAdmin))
            addressLine1.add(localAdmin);
        if (!StringUtil.isNullOrEmpty(adminArea))
            addressLine1.add(adminArea);
        enderecoResultado.setAddressLine(1, TextUtils.join(" - ", addressLine1));

        // Premises holds the raw JSON text of the result types, e.g. ["street_address","premise"],
        // not a single premise name.
        enderecoResultado.setPremises(types.toString());

        return enderecoResultado;
    }
}
