/*
 * Lets the user pick an address by typing a search and choosing a row, then returns it to the host
 * activity. The factory methods store options in the arguments bundle, and onCreateView reads
 * them, wires the text field to the autocomplete adapter's filter and attaches the list click
 * handler. A chosen row is resolved to an Address on a background task behind a progress dialog,
 * and then checked with AddressService. A valid address is set as the activity's RESULT_OK extra
 * and the activity finishes; an invalid one shows a toast and the user stays on the list.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.AddressSearchActivity;
import br.com.raldazo.taxifonedriver.adapter.CustomPlaceAutocompleteAdapter;
import br.com.raldazo.taxifonedriver.adapter.PlaceAutocompleteAdapter;
import br.com.raldazo.taxifonedriver.service.AddressService;
import br.com.raldazo.taxifonedriver.service.GoogleGeocodeService;
import br.com.raldazo.taxifonedriver.service.GooglePlaceService;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressPlaceSearchFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private static final String TAG = AddressPlaceSearchFragment.class.getSimpleName();
    /**
     * Bundle keys shared by the factory methods and onCreateView; a key is only present when its
     * factory argument was given.
     */
    private static final String ARG_BASE_ADDRESS = "ARG_BASE_ADDRESS";
    private static final String ARG_BASE_LATLNG = "ARG_BASE_LATLNG";
    private static final String ARG_FOURSQUARE_QUERY = "ARG_FOURSQUARE_QUERY";
    private static final String ARG_FOURSQUARE_FILTER_BY_STATE = "ARG_FOURSQUARE_FILTER_BY_STATE";
    private static final String ARG_PLACE_SEARCH_KEY = "ARG_PLACE_SEARCH_KEY";

    private LinearLayout searchFieldsLayout;
    private ListView listView;
    private EditText addressEditText;
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Rows for the Foursquare-style result mode; the click handler indexes this list by list
     * position while isShowingFoursquareResults is true.
     */
    private List<Address> addressList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Package-private so the anonymous background tasks can pass these to GoogleGeocodeService; a
     * null baseLatLng means no search bias.
     */
    LatLng baseLatLng;
    String placeSearchKey;
    private String foursquareQuery;
    /**
     * Counts filter runs triggered by typing since the fragment last resumed; onResume sets it
     * back to zero.
     */
    private int placeAutocompleteCallCount;
    /**
     * Chooses the data source for clicks: true reads addressList, false reads the autocomplete
     * adapter's predictions.
     */
    private boolean isShowingFoursquareResults;

    /**
     * Each null argument is simply left out of the bundle, so the matching field stays null in
     * onCreateView instead of holding a default.
     */
    public static AddressPlaceSearchFragment newInstance(Address baseAddress, LatLng baseLatLng, String foursquareQuery, Boolean filterByState) {
        AddressPlaceSearchFragment fragment = new AddressPlaceSearchFragment();
        Bundle args = new Bundle();
        if (baseAddress != null) {
            args.putParcelable(ARG_BASE_ADDRESS, baseAddress);
        }
        if (baseLatLng != null) {
            args.putParcelable(ARG_BASE_LATLNG, baseLatLng);
        }
        if (foursquareQuery != null) {
            args.putString(ARG_FOURSQUARE_QUERY, foursquareQuery);
        }
        if (filterByState != null) {
            args.putBoolean(ARG_FOURSQUARE_FILTER_BY_STATE, filterByState);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty or null key is not stored, which makes onCreateView fall back to the app-wide
     * places key.
     */
    public static AddressPlaceSearchFragment newInstance(String key) {
        AddressPlaceSearchFragment fragment = new AddressPlaceSearchFragment();
        Bundle args = new Bundle();
        if (StringUtil.isNotNullOrEmpty(key))
            args.putString(ARG_PLACE_SEARCH_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.address_place_search_fragment, container, false);
        searchFieldsLayout = v.findViewById(R.id.searchFieldsLayout);
        addressEditText = v.findViewById(R.id.addressEditText);
        listView = v.findViewById(R.id.listView);

        if (getArguments() != null && getArguments().containsKey(ARG_BASE_LATLNG)) {
            baseLatLng = getArguments().getParcelable(ARG_BASE_LATLNG);
        }
        if (getArguments() != null && getArguments().containsKey(ARG_FOURSQUARE_QUERY)) {
            foursquareQuery = getArguments().getString(ARG_FOURSQUARE_QUERY);
        }

        // placeSearchKey is used for the autocomplete search and for geocoding the picked row.
        if (getArguments() != null && getArguments().containsKey(ARG_PLACE_SEARCH_KEY)) {
            placeSearchKey = getArguments().getString(ARG_PLACE_SEARCH_KEY);
        } else {
            // Reached both for the four-argument factory, which never sets this key, and for the
            // one-argument factory given an empty key.
            placeSearchKey = GooglePlaceService.GOOGLE_PLACES_API_KEY;
        }
        LatLngBounds placeSearchBounds = null;
        // Radius in meters (50 km), used both for the bounding box below and as the adapter's
        // search radius.
        int placeSearchRadius = 50000;
        if (baseLatLng != null) {
            double[] boundingBox = getBoundingBox(baseLatLng.latitude, baseLatLng.longitude, placeSearchRadius);
            // The array order is min lat, min lon, max lat, max lon, so the first LatLng is the
            // south-west corner and the second the north-east corner, as LatLngBounds expects.
            placeSearchBounds = new LatLngBounds(new LatLng(boundingBox[0], boundingBox[1]),
                    new LatLng(boundingBox[2], boundingBox[3]));
        }

        mAdapter = new CustomPlaceAutocompleteAdapter(getActivity(), baseLatLng, placeSearchRadius, null, placeSearchKey);
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Setting the prefilled base address in onCreateView fires this watcher before the
                // fragment is resumed; returning here skips that call, and the explicit filter at
                // the end of onCreateView runs the first search instead.
                if (!isResumed()) {
                    return;
                }

                // Any typing leaves the alternative result mode: the flag is cleared and the
                // autocomplete adapter is put back, so later clicks read predictions again.
                if (isShowingFoursquareResults) {
                    isShowingFoursquareResults = false;
                    listView.setTextFilterEnabled(true);
                }
                listView.setAdapter(mAdapter);
                mAdapter.getFilter().filter(editable.toString());
                placeAutocompleteCallCount++;
            }
        });

        View clearButton = v.findViewById(R.id.clearButton);
        // Clearing the text goes through the watcher, so the list refilters with an empty query.
        clearButton.setOnClickListener(view -> addressEditText.setText(""));
        listView.setOnItemClickListener((lv, view, position, id) -> {

            // The keyboard is hidden before the progress dialog appears, whichever branch runs.
            DeviceUtil.hideKeyboard(getActivity());
            if (isShowingFoursquareResults) {
                // Captured as final so the background task can both read its coordinates and, in
                // onSuccess, update this same instance.
                final Address selectedAddress = addressList.get(position);
                ProgressDialogAsyncTask<Address> task = new ProgressDialogAsyncTask<Address>(getActivity(), "Carregando...") {
                    @Override
                    protected Address doInBackground() {
                        GoogleGeocodeService service = new GoogleGeocodeService(placeSearchKey, baseLatLng);
                        // Reverse-geocodes the row's coordinates and keeps only the first match,
                        // which is used just for its area fields.
                        return service.findFromLocation(selectedAddress.getLatitude(), selectedAddress.getLongitude()).get(0);
                    }

                    @Override
                    protected void onSuccess(Address data) {
                        // Only the district, county, state and postal code are copied from the
                        // geocoder, so the row's own name, street and coordinates are kept.
                        selectedAddress.setSubLocality(data.getSubLocality());
                        selectedAddress.setSubAdminArea(data.getSubAdminArea());
                        selectedAddress.setAdminArea(data.getAdminArea());
                        selectedAddress.setPostalCode(data.getPostalCode());

                        // Validation failure keeps the user on the list with an error toast; no
                        // result is set and the activity stays open.
                        if (!AddressService.isOriginOrDestinationValid(selectedAddress)) {
                            AppToast.show(getContext(), R.string.address_details_error);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra(AddressSearchActivity.EXTRA_ADDRESS, selectedAddress);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    protected void onError() {
                        AppToast.show(activity, "Não foi possível obter endereço.");
                    }
                };
                task.execute();
            } else {
                // Read on the main thread before the task starts, so the background work only uses
                // the captured prediction and place id.
                final AutocompletePrediction item = mAdapter.getItem(position);
                final String placeId = item.getPlaceId();

                ProgressDialogAsyncTask<Address> progressDialogAsyncTask = new ProgressDialogAsyncTask<Address>(getActivity(), "Carregando...") {
                    @Override
                    protected Address doInBackground() {
                        GoogleGeocodeService googleService = new GoogleGeocodeService(placeSearchKey, baseLatLng);
                        Address address = googleService.findFromPlaceId(placeId);
                        // When the geocoder gives no feature name, the prediction's main text is
                        // used; passing null as the style returns it without any character
                        // styling.
                        if (StringUtil.isNullOrEmpty(address.getFeatureName())) {
                            address.setFeatureName(item.getPrimaryText(null).toString());
                        }
                        return address;
                    }

                    @Override
                    protected void onSuccess(Address data) {
                        Address address = data;
                        if (!AddressService.isOriginOrDestinationValid(address)) {
                            AppToast.show(getContext(), R.string.address_details_error);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra(AddressSearchActivity.EXTRA_ADDRESS, address);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    protected void onError() {
                        AppToast.show(activity, "Não foi possível obter endereço.");
                    }
                };
                progressDialogAsyncTask.execute();
            }
        });

        // With no external query the search fields stay visible and are prefilled from the base
        // address as "street, number", for example "Rua A" and "123" become "Rua A, 123", with the
        // cursor at the end; without a street name nothing is prefilled.
        if (StringUtil.isNullOrEmpty(foursquareQuery)) {
            Address baseAddress = null;
            if ((getArguments() != null && getArguments().containsKey(ARG_BASE_ADDRESS))) {
                baseAddress = getArguments().getParcelable(ARG_BASE_ADDRESS);
            }
            if (baseAddress != null) {
                String text = baseAddress.getThoroughfare();
                if (!StringUtil.isNullOrEmpty(text)) {
                    if (!StringUtil.isNullOrEmpty(baseAddress.getSubThoroughfare())) {
                        text += ", " + baseAddress.getSubThoroughfare();
                    }
                    addressEditText.setText(text);
                    addressEditText.setSelection(text.length());
                }
            }
        } else {
            // With an external query the search fields are hidden.
            searchFieldsLayout.setVisibility(View.GONE);
        }

        listView.setAdapter(mAdapter);
        listView.setTextFilterEnabled(true);
        // Runs the first search with whatever the field holds now, the prefilled street or empty
        // text, since the watcher ignored the prefill.
        mAdapter.getFilter().filter(addressEditText.getText());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        placeAutocompleteCallCount = 0;
    }

    /**
     * The buffer is released on both the failure and the success path; the first place is frozen
     * before release because a frozen Place is an independent copy that stays usable after the
     * buffer is freed.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            onPlaceSelected(place.freeze());
            places.release();
        }
    };

    /**
     * Resolves a Place to an Address in the background; any exception there is logged and yields
     * null, which onSuccess then replaces with an Address built straight from the place.
     */
    private void onPlaceSelected(Place place) {
        ProgressDialogAsyncTask<Address> task = new ProgressDialogAsyncTask<Address>(getActivity(), "Carregando...") {
            @Override
            protected Address doInBackground() {
                Address address = null;
                try {
                    if (StringUtil.isNullOrEmpty(GooglePlaceService.GOOGLE_PLACES_API_KEY)) {
                        GoogleGeocodeService geocodeService = new GoogleGeocodeService(GooglePlaceService.GOOGLE_PLACES_API_KEY, baseLatLng);
                        List<Address> addressList = geocodeService.findFromLocation(place.getLatLng().latitude, place.getLatLng().longitude);
                        if (!addressList.isEmpty()) {
                            address = addressList.get(0);
                        }
                    } else {
                        GoogleGeocodeService googleService = new GoogleGeocodeService(GooglePlaceService.GOOGLE_PLACES_API_KEY, baseLatLng);
                        address = googleService.findFromPlaceId(place.getId());
                        // The place name becomes the feature name unless it equals the geocoded
                        // street, so a place whose name is just its street keeps the geocoder's
                        // feature name; a null name is compared as empty text.
                        CharSequence placeName = LangUtil.valueOrElse(place.getName(), "");
                        if (!placeName.equals(address.getThoroughfare())) {
                            address.setFeatureName(place.getName().toString());
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "erro inesperado", e);
                }
                return address;
            }

            @Override
            protected void onSuccess(Address data) {
                Address address = data;
                // Fallback Address with the device locale: the place name if non-empty, the
                // place's full address text as thoroughfare, and its coordinates.
                if (address == null) {
                    address = new Address(Locale.getDefault());
                    String placeName = place.getName().toString();
                    if (!StringUtil.isNullOrEmpty(placeName)) {
                        address.setFeatureName(placeName);
                    }
                    address.setThoroughfare(place.getAddress().toString());
                    address.setLatitude(place.getLatLng().latitude);
                    address.setLongitude(place.getLatLng().longitude);
                }
                if (!AddressService.isOriginOrDestinationValid(address)) {
                    AppToast.show(getContext(), R.string.address_details_error);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(AddressSearchActivity.EXTRA_ADDRESS, address);
                // The task can finish after the fragment is detached; then getActivity is null and
                // the result is dropped instead of crashing.
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        };
        task.execute();
    }

    //min latitude, min longitude, max latitude, max longitude.
    private double[] getBoundingBox(double centerLatitude, double centerLongitude, int radiusInM) {
        double[] coordinates = new double[4];
        double latKMPerDegree = 110.574235;
        double lonKMPerDegree = 110.572833 * Math.cos(Math.toRadians(centerLatitude));
        double distanceKm = (double) radiusInM / 1000;
        double latRadian = distanceKm / latKMPerDegree;
        double lonRadian = distanceKm / lonKMPerDegree;
        double latMin = centerLatitude - latRadian;
        double latMax = centerLatitude + latRadian;
        double lonMin = centerLongitude - lonRadian;
        double lonMax = centerLongitude + lonRadian;
        coordinates[0] = latMin;
        coordinates[1] = lonMin;
        coordinates[2] = latMax;
        coordinates[3] = lonMax;
        return coordinates;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once the API client connects, the current text is searched again.
        mAdapter.getFilter().filter(addressEditText.getText().toString());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure are only logged; no retry or user message is shown.
        Log.d(TAG, "conexão suspensa");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "falha na conexão: " + connectionResult);
    }
}
