/*
 * Shows the driver's home screen as either a map, drawn in a WebView by a bundled HTML page, or a
 * colored status button, along with theme, current-location, map-toggle and discount controls. The
 * WebView is built in onStart and torn down in onStop. Once the page has loaded, it calls back
 * through JsInterface, which sets isMapLoaded; until then every drawing method returns without
 * effect. onResume chooses between the map and the status view from the show-map preference and
 * whether a current job QRU exists. Position updates arrive as direct calls and EventBus events,
 * and showLocation emits showTaxi or showTaxiAndDestination JavaScript only when something has
 * changed.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.delegate.HomeFragmentDelegate;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.StatusChangeEvent;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.SimpleTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMapFragment extends Fragment {

    private static final String TAG = HomeMapFragment.class.getSimpleName();

    private HomeFragmentDelegate homeFragmentDelegate;

    private FrameLayout mapWebViewLayout;
    private WebView mapWebView;
    /**
     * Set true only by the page's load callback and reset by destroyMap; it guards every
     * JavaScript call so that none is issued before the page reports it has loaded.
     */
    private boolean isMapLoaded;
    /**
     * Last taxi and destination positions handed to the map; locationsHasChanged compares new
     * values with these to skip redundant redraws, and destroyMap clears them so a fresh WebView
     * is drawn from scratch.
     */
    private Location taxiLocation;
    private Location destinationLocation;
    /**
     * Read from preferences in initMap, passed to the page in its URL, and sent back in the API
     * error message when the page reports a key error.
     */
    private String mapKey;
    private JsInterface jsInterface;

    ImageButton themeLightButton;
    ImageButton themeDarkButton;
    private LinearLayout changeStatusLayout;
    private FrameLayout changeStatusButtonFrameLayout;
    private Button changeStatusButton;
    private TextView statusLabelTextView;

    private FloatingActionButton discountFab;
    private FrameLayout discountFabLayout;
    private TextView discountFabTextView;

    /**
     * Empty public constructor, which Fragment requires so the system can re-create the fragment.
     */
    public HomeMapFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only binds views here; the WebView is not created until onStart, so mapWebViewLayout
        // stays an empty container until then.
        View view = inflater.inflate(R.layout.home_map_fragment, container, false);
        mapWebViewLayout = view.findViewById(R.id.mapWebViewLayout);

        themeLightButton = view.findViewById(R.id.themeLightButton);
        themeDarkButton = view.findViewById(R.id.themeDarkButton);

        changeStatusLayout = view.findViewById(R.id.changeStatusLayout);
        changeStatusButtonFrameLayout = view.findViewById(R.id.changeStatusButtonFrameLayout);
        changeStatusButton = view.findViewById(R.id.changeStatusButton);
        statusLabelTextView = view.findViewById(R.id.statusLabelTextView);

        discountFab = view.findViewById(R.id.discountFab);
        discountFabLayout = view.findViewById(R.id.discountFabLayout);
        discountFabTextView = view.findViewById(R.id.discountFabTextView);

        // The delegate reaches the discount views through these getters, so it must be built after
        // the findViewById calls above; it reads the fragment's context and activity at each call
        // instead of capturing them.
        homeFragmentDelegate = new HomeFragmentDelegate() {
            @Override
            protected Context getContext() {
                return HomeMapFragment.this.getContext();
            }

            @Override
            protected Activity getActivity() {
                return HomeMapFragment.this.getActivity();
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

        themeLightButton.setOnClickListener(v -> {
            homeFragmentDelegate.toggleTheme();
        });

        themeDarkButton.setOnClickListener(v -> {
            homeFragmentDelegate.toggleTheme();
        });

        // Passes true so the map is redrawn even when neither the taxi nor the destination
        // location has changed since the last draw.
        view.findViewById(R.id.currentLocationButton).setOnClickListener(v -> {
            showLocation(TaxifoneLocationService.getLastLocation(), true);
        });

        view.findViewById(R.id.showMapFab).setOnClickListener(v -> {
            homeFragmentDelegate.toggleMap();
        });

        discountFab.setOnClickListener(v -> {
            homeFragmentDelegate.showDiscountSelectDialog();
        });

        changeStatusButton.setOnClickListener(v -> {
            HomeActivity.getInstance().showChangeStatusDialog();
        });

        statusLabelTextView.setVisibility(View.GONE);

        // In light theme the dark button is shown and in dark theme the light button, so exactly
        // one is visible; both call toggleTheme, and the background drawable follows the current
        // theme.
        boolean appThemeIsLight = Preferences
                .getInstance(getContext()).getAppThemeName()
                .equals(AppThemeService.APP_THEME_NAME_LIGHT);

        if (appThemeIsLight) {
            themeLightButton.setVisibility(View.GONE);
            themeDarkButton.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.home_fragment_bg_light);
        } else {
            themeLightButton.setVisibility(View.VISIBLE);
            themeDarkButton.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.home_fragment_bg_dark);
        }

        // Discount views are refreshed here, again in onStart, and whenever an UpdateDiscountEvent
        // arrives.
        homeFragmentDelegate.updateDiscount();

        return view;
    }


    private void createMap() {
        Log.d(TAG, "HomeMapFragment#createMap");
        // A new WebView is made on each onStart and fills mapWebViewLayout; destroyMap removes it
        // in onStop, so while start and stop alternate only one is attached.
        mapWebView = new WebView(getContext());
        mapWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mapWebViewLayout.addView(mapWebView);
        initMap();
    }

    private void initMap() {

        // JavaScript must be enabled both for the page to run and for the jsInterface bridge,
        // whose load and keyError methods the page calls.
        mapWebView.getSettings().setJavaScriptEnabled(true);
        jsInterface = new JsInterface();
        mapWebView.addJavascriptInterface(jsInterface, "jsInterface");

        Preferences preferences = Preferences.getInstance(getContext());
        boolean appThemeIsLight = preferences.getAppThemeName().equals(AppThemeService.APP_THEME_NAME_LIGHT);
        mapKey = preferences.getMapKey();
        // Theme flag and map key go to the bundled page as query parameters, e.g.
        // map.html?light=true&mapKey=...; isMapLoaded stays false until the page calls
        // jsInterface.load.
        mapWebView.loadUrl("file:///android_asset/map.html?light=" + appThemeIsLight + "&mapKey=" + mapKey);
    }

    private void destroyMap() {
        Log.d(TAG, "HomeMapFragment#destroyMap");
        // Removes and destroys the WebView and resets loaded state and stored positions, so the
        // next createMap starts with nothing drawn; any exception is only logged, so onStop still
        // completes.
        try {
            mapWebViewLayout.removeView(mapWebView);
            mapWebView.removeAllViews();
            mapWebView.destroy();
            mapWebView = null;
            isMapLoaded = false;
            taxiLocation = null;
            destinationLocation = null;
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before createMap means a sticky ShowTaxiAndDestinationEvent is delivered
        // while the map is not yet loaded; that handler returns and leaves the event sticky for
        // the load callback to replay.
        EventBus.getDefault().register(this);
        homeFragmentDelegate.updateDiscount();
        createMap();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Event delivery to this fragment stops before its WebView is destroyed.
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "HomeMapFragment#onStop");
        destroyMap();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Map mode is used when the show-map preference is on or a current job QRU is set.
        // showLocation here does nothing if the page has not loaded yet, which is normal right
        // after onStart; the load callback draws the location instead.
        if (Preferences.getInstance().getShowMapOnHomeScreen()
                || !StringUtil.isNullOrEmpty(Preferences.getInstance(getContext()).getCurrentJobQru())) {

            if (mapWebView != null) {
                mapWebView.setVisibility(View.VISIBLE);
            }
            changeStatusLayout.setVisibility(View.GONE);
            showLocation(TaxifoneLocationService.getLastLocation(), false);
        } else {
            if (mapWebView != null) {
                mapWebView.setVisibility(View.GONE);
            }
            changeStatusLayout.setVisibility(View.VISIBLE);
            showStatus();
        }
    }

    private void showStatus() {

        // The color chain depends on order: "FORA DE SERVICO" and "INICIO DE JORNADA" match first,
        // any status starting with "NO PA" gets the same color as "LIVRE", and "FIM DE JORNADA"
        // and the no-connection status reach only the later combined branch. Example: "FIM DE
        // JORNADA" fails the first five tests and gets "#FE0F0F" from the sixth; anything
        // unmatched gets "#777777".
        String status = TaxifoneDriverStatus.getCurrentConsideringNoConnection();
        String color;

        boolean currentIsOutOfServiceOrWorkStart = status.equals("FORA DE SERVICO")
                || status.equals("INICIO DE JORNADA");

        boolean currentIsOutOfServiceOrWorkStartOrWorkEnd = currentIsOutOfServiceOrWorkStart
                || status.equals("FIM DE JORNADA")
                || status.equals("SEM CONEX\u00c3O");

        if (currentIsOutOfServiceOrWorkStart) {
            color = "#FE0F0F";
        } else if (status.equals("LIVRE")) {
            color = "#3BC027";
        } else if (status.equals("OCUPADO")) {
            color = "#FE9505";
        } else if (status.equals("EM CORRIDA")) {
            color = "#2CA6FE";
        } else if (status.startsWith("NO PA")) {
            color = "#3BC027";
        } else if (currentIsOutOfServiceOrWorkStartOrWorkEnd) {
            color = "#FE0F0F";
        } else {
            color = "#777777";
        }

        changeStatusButtonFrameLayout.setBackgroundColor(Color.parseColor(color));
        // The same status string that picked the color is passed to getLabel for the button text.
        changeStatusButton.setText(TaxifoneDriverStatus.getLabel(status, requireContext()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLocationEvent showLocationEvent) {
        showLocation(showLocationEvent.newTaxiLocation, showLocationEvent.forceReDraw);
    }

    /**
     * When delivered at register time, before the page loads, this returns early; JsInterface.load
     * later reads the sticky event and calls this handler again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ShowTaxiAndDestinationEvent showTaxiAndDestinationEvent) {
        // Kept until the map can draw it, then removed so it is handled once and not redelivered
        // on the next register.
        if (!isMapLoaded || mapWebView == null) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(showTaxiAndDestinationEvent);
        showTaxiAndDestination(showTaxiAndDestinationEvent.taxiLocation,
                showTaxiAndDestinationEvent.destinationLocation,
                showTaxiAndDestinationEvent.destinationIcon);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateDiscountEvent updateDiscountEvent) {
        homeFragmentDelegate.updateDiscount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusChangeEvent statusChangeEvent) {
        showStatus();
    }

    /**
     * Returns without drawing when the page has not loaded, the location is null, or neither the
     * show-map preference nor a current job applies. The destination comes from the job's first
     * passenger in passenger-id order: for "Aceita" or "Previsao" it is that passenger's origin
     * with the passenger marker icon, and for "Iniciada" the passenger's destination with the
     * destination marker icon. For any other status it is null, so only the taxi is drawn.
     */
    private void showLocation(Location newTaxiLocation, boolean forceReDraw) {

        if (!isMapLoaded) {
            return;
        }

        if (newTaxiLocation == null) {
            return;
        }

        String currentJobQru = Preferences.getInstance(getContext()).getCurrentJobQru();

        if (!Preferences.getInstance().getShowMapOnHomeScreen()
                && StringUtil.isNullOrEmpty(currentJobQru)) {
            return;
        }

        Location newDestinationLocation = null;
        String destinationIcon = null;

        if (currentJobQru != null) {

            Job job = Job.findByQru(currentJobQru);

            if (job != null) {

                List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId(currentJobQru);
                JobPassenger firstPassenger = null;

                if (passengers != null && passengers.size() > 0) {
                    firstPassenger = passengers.get(0);
                }

                if (firstPassenger != null && (job.getStatus().equals("Aceita") || job.getStatus().equals("Previsao"))) {

                    Double latitude = firstPassenger.getLatitudeOrigin();
                    Double longitude = firstPassenger.getLongitudeOrigin();
                    Location destinationLocation = null;

                    // Both coordinates must be present; if either is null, the destination stays
                    // null and only the taxi is drawn.
                    if (latitude != null && longitude != null) {
                        destinationLocation = new Location("");
                        destinationLocation.setLatitude(latitude);
                        destinationLocation.setLongitude(longitude);
                        newDestinationLocation = destinationLocation;

                        destinationIcon = "ic_passenger_marker.png";
                    }
                } else if (firstPassenger != null && job.getStatus().equals("Iniciada")) {

                    Double latitude = firstPassenger.getLatitudeDestination();
                    Double longitude = firstPassenger.getLongitudeDestination();
                    Location destinationLocation = null;

                    if (latitude != null && longitude != null) {
                        destinationLocation = new Location("");
                        destinationLocation.setLatitude(latitude);
                        destinationLocation.setLongitude(longitude);
                        newDestinationLocation = destinationLocation;

                        destinationIcon = "ic_destination_marker.png";
                    }
                }
            }
        }

        // Redraws when forced or when the taxi or destination differs from the stored values,
        // which are updated first so later calls compare against them. Example: the taxi stays
        // put, but the status moves from "Aceita" to one with no destination; the destination goes
        // from a location to null, which counts as changed, so showTaxi runs.
        if (forceReDraw || locationsHasChanged(newTaxiLocation, newDestinationLocation)) {

            taxiLocation = newTaxiLocation;
            destinationLocation = newDestinationLocation;

            final String finalDestinationIcon = destinationIcon;

            // The Runnable reads the fields when it runs, so if another showLocation updates them
            // before then, the newer values are drawn.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (destinationLocation == null) {
                        showTaxi(taxiLocation);
                    } else {
                        showTaxiAndDestination(taxiLocation, destinationLocation, finalDestinationIcon);
                    }
                }
            });
        }
    }

    /**
     * Two nulls count as unchanged, a null on exactly one side counts as changed, and two non-null
     * values are compared with Location.equals.
     */
    private boolean locationHasChanged(Location location, Location newLocation) {
        return
                (location == null && newLocation != null)
                        || (location != null && newLocation == null)
                        || (location != null && !(location.equals(newLocation)));
    }

    /**
     * True if either the taxi or the destination differs from the last stored value.
     */
    private boolean locationsHasChanged(Location newTaxiLocation, Location newDestinationLocation) {
        return locationHasChanged(taxiLocation, newTaxiLocation) || locationHasChanged(destinationLocation, newDestinationLocation);
    }

    /**
     * Runs only when the page has loaded, a location is given and a WebView exists; it calls the
     * page's showTaxi with latitude and longitude, e.g. javascript:showTaxi(1.5, 2.5).
     */
    private void showTaxi(Location taxiLocation) {

        if (isMapLoaded
                && taxiLocation != null
                && mapWebView != null) {

            try {
                String js = "showTaxi(" +
                        taxiLocation.getLatitude() + ", " +
                        taxiLocation.getLongitude() + ")";
                Log.d(TAG, "executando js: " + js);
                mapWebView.loadUrl("javascript:" + js);
            } catch (Exception e) {
                Log.e(TAG, "erro inesperado", e);
            }
        }
    }

    /**
     * Checks only load state and the WebView, not the arguments, so callers must pass non-null
     * locations. The icon is quoted as a JavaScript string, e.g. showTaxiAndDestination(1.0, 2.0,
     * 3.0, 4.0, 'ic_destination_marker.png').
     */
    public void showTaxiAndDestination(Location taxiLocation, Location destinationLocation, String destinationIcon) {
        if (isMapLoaded
                && mapWebView != null) {
            String js = "showTaxiAndDestination(" +
                    taxiLocation.getLatitude() + ", " +
                    taxiLocation.getLongitude() + ", " +
                    destinationLocation.getLatitude() + ", " +
                    destinationLocation.getLongitude() + ", '" +
                    destinationIcon + "')";
            Log.d(TAG, "executando js: " + js);
            mapWebView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Queues a background post of an API error message tagged "google_maps" with the current map
     * key, bounded by the HTTP total timeout from preferences; the response is ignored.
     */
    private void sendApiErroMessage() {

        TaskExecutor.getInstance().queue(new SimpleTask<RemoteServiceResponse>(getActivity()) {

            @Override
            public RemoteServiceResponse doInBackgroundOverride() {

                return RemoteService.postMessage(
                        new MessageBuilder(activity)
                                .createApiErrorMessage("google_maps", mapKey),
                        activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse result) {

            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * The page's JavaScript calls these methods through the bridge, not on the main thread, so
     * view work is posted to the main looper.
     */
    class JsInterface {

        @JavascriptInterface
        public void load() {
            // Both posts run in order on the main looper: the last known location is drawn first,
            // then any sticky ShowTaxiAndDestinationEvent that arrived before loading is replayed.
            isMapLoaded = true;
            Location taxiLocation = TaxifoneLocationService.getLastLocation();
            if (taxiLocation != null) {
                new Handler(Looper.getMainLooper()).post(() -> showLocation(taxiLocation, false));
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                ShowTaxiAndDestinationEvent pending = EventBus.getDefault().getStickyEvent(ShowTaxiAndDestinationEvent.class);
                if (pending != null) {
                    onEvent(pending);
                }
            });
        }

        @JavascriptInterface
        public void keyError() {
            sendApiErroMessage();
        }
    }

    /**
     * Posted sticky so it waits until a loaded map can draw it; the handler removes it once drawn.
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

    /**
     * Not sticky; if it arrives before the page loads, showLocation drops it.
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
     * Carries no data; receiving it makes the delegate refresh the discount views.
     */
    public static class UpdateDiscountEvent {
    }

}
