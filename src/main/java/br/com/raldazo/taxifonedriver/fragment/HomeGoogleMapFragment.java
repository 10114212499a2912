/*
 * Shows the driver's home screen either as a status button or as a map with the taxi and, during a
 * job, a pickup or drop-off marker. Drawing waits for the map: onMapReady stores the GoogleMap,
 * and only onMapLoaded sets isMapLoaded. Any draw asked for before then is kept in
 * onMapLoadedCallback and replayed once. Between onStart and onStop, EventBus events trigger
 * redraws of the location, status or discount. The screen also offers canned messages to the base,
 * with optional typed or spoken text, sent in the background through TaskExecutor.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.delegate.HomeFragmentDelegate;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.StatusMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.PaResponse;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment itself is the map's ready and loaded callback, so the two-stage readiness handshake
 * stays inside this class.
 */
public class HomeGoogleMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private static final String TAG = HomeGoogleMapFragment.class.getSimpleName();

    /**
     * Null until onMapReady runs; showStatus and DrawPaAsyncTask check it before touching the map.
     */
    private GoogleMap map;

    private LinearLayout changeStatusLayout;
    private Button changeStatusButton;
    private FrameLayout changeStatusButtonFrameLayout;
    ImageButton themeLightButton, themeDarkButton;
    private FrameLayout mapLayout;
    private FloatingActionButton textMessageFab;
    /**
     * Markers are never moved, only removed and re-added, so each field holds at most one live
     * marker.
     */
    private Marker taxiMarker;
    private Marker destinationMarker;
    /**
     * Gates showLocation, showTaxi and showTaxiAndDestination; onCreateView resets it because a
     * recreated view gets a map that must load again.
     */
    private boolean isMapLoaded;
    /**
     * Holds a single deferred draw, so a later request made before the map loads replaces an
     * earlier one; onMapLoaded runs it and then drops it.
     */
    private OnMapLoadedCallback onMapLoadedCallback;
    /**
     * The last drawn taxi and destination positions, which locationsHasChanged compares against to
     * skip redundant redraws.
     */
    private Location taxiLocation;
    private Location destinationLocation;
    private HomeFragmentDelegate homeFragmentDelegate;
    private FloatingActionButton discountFab;
    private FrameLayout discountFabLayout;
    private TextView discountFabTextView;
    /**
     * Stays null unless RECORD_AUDIO was already granted when the view was created; the input
     * dialog then hides both mic buttons.
     */
    private SpeechRecognizer speechRecognizer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_google_map_fragment, container, false);
        mapLayout = view.findViewById(R.id.mapLayout);
        themeLightButton = view.findViewById(R.id.themeLightButton);
        themeDarkButton = view.findViewById(R.id.themeDarkButton);
        changeStatusLayout = view.findViewById(R.id.changeStatusLayout);
        changeStatusButtonFrameLayout = view.findViewById(R.id.changeStatusButtonFrameLayout);
        changeStatusButton = view.findViewById(R.id.changeStatusButton);
        discountFab = view.findViewById(R.id.discountFab);
        discountFabLayout = view.findViewById(R.id.discountFabLayout);
        discountFabTextView = view.findViewById(R.id.discountFabTextView);
        textMessageFab = view.findViewById(R.id.textMessageFab);

        // Hands this fragment's context, activity and discount views to the shared delegate, which
        // handles theme, map toggling and discount. The getters are read at call time, so they
        // return whatever the fragment holds at that moment.
        homeFragmentDelegate = new HomeFragmentDelegate() {
            @Override
            protected Context getContext() {
                return HomeGoogleMapFragment.this.getContext();
            }

            @Override
            protected Activity getActivity() {
                return HomeGoogleMapFragment.this.getActivity();
            }

            @Override
            protected FrameLayout getDiscountFabLayout() {
                return discountFabLayout;
            }

            @Override
            protected TextView getDiscountFabTextView() {
                return discountFabTextView;
            }

            @Override
            protected FloatingActionButton getDiscountFab() {
                return discountFab;
            }
        };

        themeLightButton.setOnClickListener(view1 -> homeFragmentDelegate.toggleTheme());

        themeDarkButton.setOnClickListener(view1 -> homeFragmentDelegate.toggleTheme());

        view.findViewById(R.id.currentLocationButton).setOnClickListener(v ->
                showLocation(TaxifoneLocationService.getLastLocation(), true));

        // In a debuggable build this button plays the pendencies sound instead of toggling the
        // map.
        view.findViewById(R.id.showMapFab).setOnClickListener(v -> {
            if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
                SoundService.playPendencies(requireContext());
            } else {
                homeFragmentDelegate.toggleMap();
            }
        });

        discountFab.setOnClickListener(v -> homeFragmentDelegate.showDiscountSelectDialog());

        textMessageFab.setOnClickListener(view1 -> prepareSendMessageToBaseDialog());

        changeStatusButton.setOnClickListener(view1 -> HomeActivity.getInstance().showChangeStatusDialog());

        // The map fragment is looked up by id in the child manager, and getMapAsync later calls
        // onMapReady on this fragment.
        isMapLoaded = false;
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        // Only the button for switching to the other theme is shown. The light background is used
        // only with the light theme and night mode off; every other case gets the dark background.
        if (Preferences.getInstance(getContext()).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_LIGHT)) {
            themeLightButton.setVisibility(View.GONE);
            themeDarkButton.setVisibility(View.VISIBLE);
            view.setBackgroundResource(TaxifoneDriverApplication.getInstance().isNightModeEnabled() ? R.drawable.home_fragment_bg_dark : R.drawable.home_fragment_bg_light);
        } else {
            themeLightButton.setVisibility(View.VISIBLE);
            themeDarkButton.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.home_fragment_bg_dark);
        }

        homeFragmentDelegate.updateDiscount();

        // Permission is only checked here, never requested, so granting it later has no effect
        // until the view is recreated.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
        }

        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;
        // The custom raw style is applied only for the dark theme; the light theme keeps the
        // default map look.
        if (Preferences.getInstance(getContext()).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_DARK)) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.google_map_style));
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        // Zoom controls are turned off, and the load callback is registered so that isMapLoaded
        // flips only once tiles have rendered.
        map.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
        // The callback is unregistered so it fires once, and the pending draw is cleared after
        // running so it is not replayed.
        map.setOnMapLoadedCallback(null);
        if (onMapLoadedCallback != null) {
            onMapLoadedCallback.onMapLoaded();
            onMapLoadedCallback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister pair with onStart and onStop, so ordinary events posted while
        // the fragment is stopped are missed. The sticky ShowTaxiAndDestinationEvent is still
        // delivered on register.
        EventBus.getDefault().register(this);
        homeFragmentDelegate.updateDiscount();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as in showLocation: the map is shown when the preference asks for it or a job
        // QRU is set; otherwise the status panel replaces it.
        if (!Preferences.getInstance().getShowMapOnHomeScreen() && StringUtil.isNullOrEmpty(Preferences.getInstance(getContext()).getCurrentJobQru())) {
            mapLayout.setVisibility(View.GONE);
            changeStatusLayout.setVisibility(View.VISIBLE);
            showStatus();
        } else {
            mapLayout.setVisibility(View.VISIBLE);
            changeStatusLayout.setVisibility(View.GONE);
            // The redraw is not forced, so the map is only redrawn if the taxi or destination
            // position differs from what was last drawn.
            showLocation(TaxifoneLocationService.getLastLocation(), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    /**
     * Maps the current status to a button color, labels the button, and either draws the PA circle
     * or clears the map. For example "LIVRE" gives "#3BC027", and any status starting with "NO PA"
     * gets the same color. Any status not listed falls to "#777777".
     */
    private void showStatus() {
        final String status = TaxifoneDriverStatus.getCurrentConsideringNoConnection();
        String color;

        if (status.equals("FORA DE SERVICO")
                || status.equals("INICIO DE JORNADA")) {
            color = "#FE0F0F";
        } else if (status.equals("LIVRE")) {
            color = "#3BC027";
        } else if (status.equals("OCUPADO")) {
            color = "#FE9505";
        } else if (status.equals("EM CORRIDA")) {
            color = "#2CA6FE";
        } else if (status.startsWith("NO PA")) {
            color = "#3BC027";
        } else if (status.equals("FIM DE JORNADA")
                || status.equals("SEM CONEXÃO")) {
            color = "#FE0F0F";
        } else {
            // Outros status
            color = "#777777";
        }

        // Color.parseColor accepts these "#RRGGBB" strings as opaque colors.
        changeStatusButtonFrameLayout.setBackgroundColor(Color.parseColor(color));
        final StatusMessage lastStatusMessage = StatusMessage.getLastOne();
        String description;
        // The label prefers the last StatusMessage's description when it is non-empty and falls
        // back to the raw status; either is then passed through getLabel.
        if (lastStatusMessage != null && StringUtil.isNotNullOrEmpty(lastStatusMessage.getBody().getDescription())) {
            description = lastStatusMessage.getBody().getDescription();
        } else {
            description = status;
        }
        description = TaxifoneDriverStatus.getLabel(description, requireContext());
        changeStatusButton.setText(description);

        // When the last message names a PA, its details are fetched in the background. Otherwise
        // map.clear removes every circle and marker drawn so far.
        if (lastStatusMessage != null && StringUtil.isNotNullOrEmpty(lastStatusMessage.getBody().getDrawPa())) {
            new DrawPaAsyncTask(lastStatusMessage.getBody().getDrawPa(), lastStatusMessage.getBody().getPaVersion(), this).execute();
        } else if (map != null) {
            map.clear();
        }
    }

    /**
     * Fetches PA details off the main thread and draws the circle in onPostExecute on the main
     * thread. It holds the fragment explicitly to reach its map.
     */
    private static class DrawPaAsyncTask extends AsyncTask<Void, Void, PaResponse> {

        private String paName;
        private String paVersion;
        private HomeGoogleMapFragment fragment;

        public DrawPaAsyncTask(String paName, String paVersion, HomeGoogleMapFragment fragment) {
            this.paName = paName;
            this.paVersion = paVersion;
            this.fragment = fragment;
        }

        @Override
        protected PaResponse doInBackground(Void... voids) {
            // A blocking service call, so it runs in doInBackground rather than on the main
            // thread.
            return TaxifoneServiceClient.fromPreferences().getPaDetails(paName);
        }

        @Override
        protected void onPostExecute(PaResponse paResponse) {
            // The map may not be ready yet
            if (fragment.map == null) {
                return;
            }
            // Clearing first means only one PA circle is on screen; it also removes any taxi or
            // destination markers.
            fragment.map.clear();
            // Without a radius no circle is drawn and the map stays cleared.
            if (paResponse.getRadius() != null) {

                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(paResponse.getCenterLatLng());
                // intValue truncates the radius, so 150.7 becomes a 150 metre circle.
                circleOptions.radius(paResponse.getRadius().intValue());

                String colorStr = paResponse.getColor().replace("#", "");// RRGGBB;
                // Prefixing an alpha byte forms ARGB hex; for example "3366CC" becomes "803366CC".
                // Parsing as long and casting to int keeps the bit pattern even though the int is
                // negative.
                int colorFill = (int)Long.parseLong("80" + colorStr, 16); // 50% transparent
                int color = (int)Long.parseLong("FF" + colorStr, 16); // RRGGBB, 100% opaque
                circleOptions.strokeColor(color); // cor da borda
                circleOptions.strokeWidth(2); // largura da borda em pixels
                circleOptions.fillColor(colorFill);

                fragment.map.addCircle(circleOptions);
            }
        }
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLocationEvent event) {
        showLocation(event.newTaxiLocation, event.forceReDraw);
    }

    /**
     * Being sticky, an event posted while the fragment is stopped is still delivered on register.
     * It is removed here so the next onStart does not replay it.
     */
    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShowTaxiAndDestinationEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // This path draws exactly the given pair without looking up the current job.
        showTaxiAndDestination(event.taxiLocation, event.destinationLocation, event.destinationIcon);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateDiscountEvent event) {
        homeFragmentDelegate.updateDiscount();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(StatusChangeEvent event) {
        showStatus();
    }

    /**
     * Returns early while the map is not loaded, when there is no location, or when the map screen
     * is hidden. A destination comes from the first passenger by passenger id of the current job.
     * "Aceita" or "Previsao" uses the passenger's origin with the passenger icon. "Iniciada" uses
     * the passenger's destination with the destination icon. Any other status, or missing
     * coordinates, leaves only the taxi.
     */
    private void showLocation(Location newTaxiLocation, boolean forceReDraw) {
        if (!isMapLoaded) {
            return;
        }
        if (newTaxiLocation == null) {
            return;
        }
        final String currentJobQru = Preferences.getInstance(getContext()).getCurrentJobQru();
        if (!Preferences.getInstance().getShowMapOnHomeScreen() && StringUtil.isNullOrEmpty(currentJobQru)) {
            return;
        }
        Location newDestinationLocation = null;
        String destinationIcon = null;
        if (currentJobQru != null) {
            Job job = Job.findByQru(currentJobQru);
            if (job != null) {
                List<JobPassenger> jobPassengerList = JobPassenger.findAllByQruOrderByPassengerId(currentJobQru);
                JobPassenger jobPassenger = (jobPassengerList != null && jobPassengerList.size() > 0) ? jobPassengerList.get(0) : null;
                // Both coordinates must be non-null; if either is missing, no destination is set
                // and the taxi is drawn alone.
                if (jobPassenger != null && (job.getStatus().equals("Aceita") || job.getStatus().equals("Previsao"))) {
                    final Double latitudeOrigin = jobPassenger.getLatitudeOrigin();
                    final Double longitudeOrigin = jobPassenger.getLongitudeOrigin();
                    if (latitudeOrigin != null && longitudeOrigin != null) {
                        // The empty provider string only satisfies the Location constructor; only
                        // the latitude and longitude set next are read later.
                        newDestinationLocation = new Location("");
                        newDestinationLocation.setLatitude(latitudeOrigin);
                        newDestinationLocation.setLongitude(longitudeOrigin);
                        destinationIcon = "ic_passenger_marker.png";
                    }
                } else if (jobPassenger != null && job.getStatus().equals("Iniciada")) {
                    final Double latitudeDestination = jobPassenger.getLatitudeDestination();
                    final Double longitudeDestination = jobPassenger.getLongitudeDestination();
                    if (latitudeDestination != null && longitudeDestination != null) {
                        newDestinationLocation = new Location("");
                        newDestinationLocation.setLatitude(latitudeDestination);
                        newDestinationLocation.setLongitude(longitudeDestination);
                        destinationIcon = "ic_destination_marker.png";
                    }
                }
            }
        }
        // The fields are updated before posting, and the posted runnable reads the fields rather
        // than locals, so it draws the newest values stored by the time it runs.
        if (forceReDraw || locationsHasChanged(newTaxiLocation, newDestinationLocation)) {
            taxiLocation = newTaxiLocation;
            destinationLocation = newDestinationLocation;
            final String finalDestinationIcon = destinationIcon;
            // Posting to the main looper defers drawing to a later turn of the main thread, even
            // when called from it.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (destinationLocation == null) {
                    showTaxi(taxiLocation);
                } else {
                    showTaxiAndDestination(taxiLocation, destinationLocation, finalDestinationIcon);
                }
            });
        }
    }

    /**
     * True when exactly one side is null, or both are present and Location.equals reports them
     * different; two nulls count as unchanged.
     */
    private boolean locationHasChanged(Location l1, Location l2) {
        return ((l1 == null && l2 != null) || (l1 != null && l2 == null) || (l1 != null && !l1.equals(l2)));
    }

    /**
     * Compares the stored taxi position with the new one and the stored destination with the new
     * one. For example, if a job ends and the destination goes from set to null, this returns true
     * and only the taxi is redrawn.
     */
    private boolean locationsHasChanged(Location l1, Location l2) {
        return locationHasChanged(taxiLocation, l1) || locationHasChanged(destinationLocation, l2);
    }

    /**
     * Removes any destination marker as well, then centers the camera on the taxi at zoom level
     * 16. Before load, the call is parked in onMapLoadedCallback.
     */
    private void showTaxi(Location taxiLocation) {
        if (isMapLoaded) {
            if (taxiLocation == null) return;
            final LatLng taxiLatLng = new LatLng(taxiLocation.getLatitude(), taxiLocation.getLongitude());
            removeDestinationMarker();
            removeTaxiMarker();
            taxiMarker = map.addMarker(new MarkerOptions().
                    position(taxiLatLng).
                    icon(createTaxiMarkerBitmap()));
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(taxiLatLng, 16);
            map.animateCamera(cameraUpdate);
        } else {
            onMapLoadedCallback = () -> showTaxi(taxiLocation);
        }
    }

    /**
     * Callers must pass non-null locations, since both are dereferenced. The camera fits both
     * points with 60 dp of padding converted to pixels; at density 2.0 that is 120 px.
     */
    public void showTaxiAndDestination(Location taxiLocation, Location destinationLocation, String destinationIcon) {
        if (isMapLoaded) {
            final LatLng taxiLatLng = new LatLng(taxiLocation.getLatitude(), taxiLocation.getLongitude());
            final LatLng destinationLatLng = new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude());
            removeTaxiMarker();
            taxiMarker = map.addMarker(new MarkerOptions().
                    position(taxiLatLng).
                    icon(createTaxiMarkerBitmap()));
            removeDestinationMarker();
            destinationMarker = map.addMarker(new MarkerOptions().
                    position(destinationLatLng).
                    icon(createDestinationMarkerBitmap(destinationIcon)));
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().
                    include(taxiLatLng).
                    include(destinationLatLng).build(), (int) (60 * getResources().getDisplayMetrics().density));
            map.animateCamera(cameraUpdate);
        } else {
            onMapLoadedCallback = () -> showTaxiAndDestination(taxiLocation, destinationLocation, destinationIcon);
        }
    }

    /**
     * Removes the marker from the map and drops the reference, so a later call does nothing.
     */
    private void removeTaxiMarker() {
        if (taxiMarker != null) {
            taxiMarker.remove();
            taxiMarker = null;
            taxiMarker = null;
        }
    }

    private void removeDestinationMarker() {
        if (destinationMarker != null) {
            destinationMarker.remove();
            destinationMarker = null;
            destinationMarker = null;
        }
    }

    /**
     * 40 by 40 is in dp; scaleMarkerBitmap converts it to pixels.
     */
    private BitmapDescriptor createTaxiMarkerBitmap() {
        return createMarkerBitmapFromAssets(40, 40, "ic_taxi_marker_2.png");
    }

    private BitmapDescriptor createDestinationMarkerBitmap(String destinationIcon) {
        return createMarkerBitmapFromAssets(40, 40, destinationIcon);
    }

    /**
     * The file name is an asset path. An IOException is rethrown unchecked, so a missing asset
     * fails the draw call itself.
     */
    private BitmapDescriptor createMarkerBitmapFromAssets(int width, int height, String fileName) {
        try {
            final Bitmap bitmap = BitmapFactory.decodeStream(requireContext().getAssets().open(fileName));
            return scaleMarkerBitmap(width, height, bitmap);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Multiplies by screen density before scaling; at density 3.0 a 40 dp marker becomes 120 by
     * 120 px. Passing false skips bilinear filtering.
     */
    private BitmapDescriptor scaleMarkerBitmap(int width, int height, Bitmap bitmap) {
        float density = getContext().getResources().getDisplayMetrics().density;
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * density), (int) (height * density), false);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Reads both message lists from preferences. With no job only the general list is offered.
     * With a job and an empty general list the job list is used directly. With both, a chooser
     * appears where index 0 picks general and index 1 picks the job list. Only a null QRU counts
     * as "no job" here.
     */
    private void prepareSendMessageToBaseDialog() {
        final Preferences preferences = Preferences.getInstance();
        final List<String> generalMessageList = preferences.getObject(
                "generalMessageToBaseList", ArrayList.class, new ArrayList());
        if (Preferences.getInstance().getCurrentJobQru() == null) {
            showSendMessageToBaseDialog(generalMessageList);
        } else {
            final List<String> jobMessageList = preferences.getObject(
                    "jobMessageToBaseList", ArrayList.class, new ArrayList());
            if (generalMessageList.isEmpty()) {
                showSendMessageToBaseDialog(jobMessageList);
            } else {
                final String[] itemsArray = new String[]{
                        getString(R.string.general),
                        getString(R.string.about_ride)};
                new TaxifoneAlertDialogBuilder(getContext()).
                        setTitle(R.string.message_alert_title).
                        setItems(itemsArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showSendMessageToBaseDialog(i == 0 ? generalMessageList : jobMessageList);
                            }
                        }).
                        setCancelable(false).
                        setNegativeButton(android.R.string.cancel, null).
                        show();
            }
        }
    }

    /**
     * An empty or null list shows a toast instead of an empty dialog. Items whose lower-cased text
     * contains the enter_message string open the text input dialog; others are sent at once with
     * no user text.
     */
    private void showSendMessageToBaseDialog(List<String> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            AppToast.show(getContext(), R.string.no_messages);
        } else {
            new TaxifoneAlertDialogBuilder(getContext()).
                    setTitle(R.string.message_alert_title).
                    setItems(messageList.toArray(new String[]{}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String message = messageList.get(i);
                            if (message.toLowerCase().contains(getString(R.string.enter_message))) {
                                showSendMessageToBaseInputDialog(message);
                            } else {
                                sendMessageToBase(message, null);
                            }
                        }
                    }).
                    setCancelable(false).
                    setNegativeButton(android.R.string.cancel, null).
                    show();
        }
    }

    /**
     * Builds the free-text dialog. With a recognizer, the mic starts in the "off" state: tapping
     * off starts listening and shows the on button, and tapping on stops it. The shared recognizer
     * gets a new listener each time this dialog opens.
     */
    private void showSendMessageToBaseInputDialog(String messageToBase) {
        final View view = getLayoutInflater().inflate(R.layout.alertdialog_edittext_mic, null);
        EditText editText = view.findViewById(R.id.editText);
        ImageButton micOffButton = view.findViewById(R.id.micOffButton);
        ImageButton micOnButton = view.findViewById(R.id.micOnButton);
        if (speechRecognizer != null) {
            final Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleUtil.getCurrent(getContext()))
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            // RecognitionListener obj
            speechRecognizer.setRecognitionListener(new RecognitionListener() {

                // Clearing the text when the recognizer becomes ready means a new dictation
                // replaces earlier input rather than appending to it.
                @Override public void onReadyForSpeech(Bundle bundle) {
                    editText.setText("");
                    editText.setHint(R.string.listening);
                }

                @Override public void onBeginningOfSpeech() {
                }

                @Override public void onRmsChanged(float v) {
                }

                @Override public void onBufferReceived(byte[] bytes) {
                }

                // When speech ends, the buttons return to the idle state, matching a manual stop.
                @Override public void onEndOfSpeech() {
                    editText.setHint("");
                    micOnButton.setVisibility(View.GONE);
                    micOffButton.setVisibility(View.VISIBLE);
                }

                @Override public void onError(int i) {
                    Log.d(TAG, "speech recognizer error: " + i);
                }

                @Override public void onResults(Bundle bundle) {
                    ArrayList<String> results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // The first entry is the recognizer's best match, and it replaces the partial
                    // text.
                    editText.setText(results.get(0));
                }

                @Override public void onPartialResults(Bundle bundle) {
                    ArrayList<String> partialResults = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // The trailing space is dropped when the final result overwrites this text.
                    String text = partialResults.get(0) + " ";
                    editText.setText(text);
                }

                @Override public void onEvent(int i, Bundle bundle) {
                }
            });

            micOnButton.setOnClickListener(view1 -> {
                micOnButton.setVisibility(View.GONE);
                micOffButton.setVisibility(View.VISIBLE);
                speechRecognizer.stopListening();
            });

            micOffButton.setOnClickListener(view12 -> {
                micOnButton.setVisibility(View.VISIBLE);
                micOffButton.setVisibility(View.GONE);
                speechRecognizer.startListening(speechRecognizerIntent);
            });

            // Initial state: only the off button shows, so the first tap starts listening.
            micOnButton.setVisibility(View.GONE);
        } else {
            micOffButton.setVisibility(View.GONE);
            micOnButton.setVisibility(View.GONE);
        }
        new TaxifoneAlertDialogBuilder(getContext()).
                setTitle(R.string.enter_message).
                setView(view).
                setCancelable(false).
                setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    final String userMessage = editText.getText().toString();
                    sendMessageToBase(messageToBase, userMessage);
                }).
                setNegativeButton(android.R.string.cancel, null).
                show();
    }

    /**
     * Builds the message on a background task limited by the configured total HTTP timeout.
     * onComplete then shows a success or generic error toast depending on isSuccess.
     */
    private void sendMessageToBase(String messageToBase, String userMessage) {
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {

            @Override
            public RemoteServiceResponse doInBackground() {
                return RemoteService.postMessage(new MessageBuilder(HomeGoogleMapFragment.this.getContext()).
                                createMessageToBaseMessage(messageToBase, userMessage),
                        HomeGoogleMapFragment.this.getContext());
            }

            @Override
            public void onComplete(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse.isSuccess()) {
                    AppToast.show(HomeGoogleMapFragment.this.getContext(), R.string.message_send);
                } else {
                    AppToast.show(HomeGoogleMapFragment.this.getContext(), R.string.message_send_generic_error);
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Carries no data; receiving it just makes the delegate refresh the discount views.
     */
    public static class UpdateDiscountEvent { }

    /**
     * Asks showLocation for a redraw; forceReDraw bypasses the changed-location check.
     */
    public static class ShowLocationEvent {

        Location newTaxiLocation;
        boolean forceReDraw;

        public ShowLocationEvent(Location newTaxiLocation, boolean forceReDraw) {
            this.newTaxiLocation = newTaxiLocation;
            this.forceReDraw = forceReDraw;
        }
    }

    /**
     * Carries an explicit taxi and destination pair plus the asset icon name for the destination
     * marker.
     */
    public static class ShowTaxiAndDestinationEvent {

        Location taxiLocation;
        Location destinationLocation;
        String destinationIcon;

        public ShowTaxiAndDestinationEvent(Location taxiLocation, Location destinationLocation, String destinationIcon) {
            this.taxiLocation = taxiLocation;
            this.destinationLocation = destinationLocation;
            this.destinationIcon = destinationIcon;
        }
    }
}
