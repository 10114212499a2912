/*
 * Shows one car, identified by the prefix passed in the intent, on a Google map and polls its
 * position while the screen is resumed and the map has loaded. onCreate requests the map,
 * onMapReady configures it, and onMapLoaded starts update(), which runs UpdateAsyncTask off the
 * main thread; its result reaches onPrefixPositionResponse, which redraws a coloured marker, moves
 * the camera and posts the next poll through the handler. After the first camera animation
 * completes, PA areas are loaded once and drawn as tagged polygons. Tapping a polygon toasts its
 * area, and tapping the map shows a marker listing the areas containing that point for five
 * seconds.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.PaAreasResponse;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.PrefixPositionResponse;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.AppToast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrackCarActivity extends MessageAwareActivity implements OnMapReadyCallback,
		GoogleMap.OnMapLoadedCallback, GoogleMap.OnPolygonClickListener, GoogleMap.OnMapClickListener {

	private static final String TAG = "TrackCarActivity";
	private static final String EXTRA_PREFIX = TrackCarActivity.class.getSimpleName() + ".EXTRA_PREFIX";
	private final int updateInterval = 3 * 1000;

	private String prefix;

	private GoogleMap map;
	/**
	 * isResumed and isMapLoaded gate both starting a poll and handling its result; isPaAreasLoaded
	 * stops the areas being requested again; gotPrefix marks that the first position has arrived.
	 */
	private boolean isResumed, isMapLoaded, isPaAreasLoaded, gotPrefix;
	private Marker taxiMarker;
	private Handler handler;

	/**
	 * Stays null until the areas response arrives; onMapClick uses it for hit testing.
	 */
	private List<PaAreasResponse.PaArea> paAreas;

	/**
	 * A single instance is kept so removeCallbacks can cancel a pending poll before another is
	 * posted.
	 */
	private Runnable updateRunnable = () -> update();
	private Marker paMarker;
	/**
	 * Posted with a delay by onMapClick; the null check covers a marker already removed by a later
	 * tap.
	 */
	private Runnable closePaMarkerRunnable = () -> {
		if (paMarker != null) {
			paMarker.remove();
			paMarker = null;
		}
	};


	/**
	 * onCreate reads the prefix straight from the extras, so the activity must be started with an
	 * intent built here.
	 */
	public static Intent intent(Context context, String prefix) {
		Intent intent = new Intent(context, TrackCarActivity.class);
		intent.putExtra(TrackCarActivity.EXTRA_PREFIX, prefix);
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.track_car_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		prefix = getIntent().getExtras().getString(EXTRA_PREFIX);
		getSupportActionBar().setTitle(getString(R.string.track_prefix) + " " + prefix);

		this.handler = new Handler();

		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		// onMapReady is called later; polling cannot begin until onMapLoaded sets isMapLoaded.
		mapFragment.getMapAsync(this);
	}

	@Override protected void onResume() {
		super.onResume();
		isResumed = true;

		// Restarts polling after a pause; before the map has loaded this does nothing, and
		// onMapLoaded starts the first poll instead.
		update();
	}

	@Override protected void onPause() {
		super.onPause();
		// Clearing the flag stops the loop: a pending updateRunnable still fires, but update()
		// skips it, and a result already in flight is dropped without reposting.
		isResumed = false;
	}

	@Override public boolean onOptionsItemSelected(MenuItem menuItem) {
		if(menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void update() {
		if(isResumed && isMapLoaded) {
			new UpdateAsyncTask(this, prefix).execute();
		}
	}

	/**
	 * A null response or null position skips drawing but still schedules the next poll, so a
	 * failed request does not end tracking.
	 */
	private void onPrefixPositionResponse(PrefixPositionResponse prefixPositionResponse) {
		if(isResumed && isMapLoaded) {
			if(prefixPositionResponse != null) {
				LatLng latLng = prefixPositionResponse.getPositionLatLng();
				if(latLng != null) {
					// The "000" prefix removes any existing car marker without drawing a new one;
					// the camera still moves to the reported position.
					if("000".equals(prefixPositionResponse.getPrefix())) {
						if(taxiMarker != null) {
							taxiMarker.remove();
						}
					}
					else {
						int color = 0xFF3BC027;

						// Status decides the marker colour (ARGB): for example "NO PA 3"
						// lowercases to "no pa 3" and gets the same colour as "livre", while any
						// unlisted status falls through to the last colour.
						if("livre".equalsIgnoreCase(prefixPositionResponse.getCarStatus()) || prefixPositionResponse.getCarStatus().toLowerCase().startsWith("no pa")) {
							color = 0xFF3BC027;
						}
						else if("em corrida".equalsIgnoreCase(prefixPositionResponse.getCarStatus())) {
							color = 0xFF2CA6FE;
						}
						else if("ocupado".equalsIgnoreCase(prefixPositionResponse.getCarStatus())) {
							color = 0xFFFE9505;
						}
						else {
							// "fora de serviço" e qualquer outro status
							color = 0xFFFE0F0F;
						}

						IconGenerator iconGenerator = new IconGenerator(this);
						iconGenerator.setColor(color);
						iconGenerator.setTextAppearance(R.style.CarMapMarkerText);
						Bitmap bitmap = iconGenerator.makeIcon(prefixPositionResponse.getPrefix());
						MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))
								.position(latLng).anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV())
								.title(prefixPositionResponse.getCarStatus()).snippet(prefixPositionResponse.getFeatures());

						// The marker is rebuilt on each poll because its text, colour and position
						// can change; the open state of the info window is carried over so an open
						// window stays open.
						boolean wasInfoWindowShown = false;
						if(taxiMarker != null) {
							if(taxiMarker.isInfoWindowShown()) {
								wasInfoWindowShown = true;
							}
							taxiMarker.remove();
						}
						taxiMarker = map.addMarker(markerOptions);
						if(wasInfoWindowShown) {
							taxiMarker.showInfoWindow();
						}
					}

					// The first fix zooms to 16; later fixes reuse the current camera zoom, so a
					// user who zoomed out to 12 stays at 12.
					float zoom = 16;
					if(gotPrefix) {
						zoom = map.getCameraPosition().zoom;
					}
					else {
						gotPrefix = true;
					}

					CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoom); // anima até o centro do novo local
					// Areas load only after an animation finishes; a cancelled animation, such as
					// one interrupted by a gesture, leaves loading to a later poll.
					map.animateCamera(cu, new GoogleMap.CancelableCallback() {

						@Override public void onFinish() {
							if(!isPaAreasLoaded) {
								new LoadPaAreasAsyncTask(TrackCarActivity.this).execute();
							}
						}
						@Override public void onCancel() {
						}
					});
				}
			}

			// Removing before posting keeps at most one pending poll, and the 3000 ms count from
			// when the response arrives, not from when the request started.
			handler.removeCallbacks(updateRunnable);
			handler.postDelayed(updateRunnable, 3000);
		}
	}

	private void onPaAreasResponse(PaAreasResponse paAreasResponse) {
		// Set before the checks, so a null response or one arriving while paused is never retried
		// in this activity instance.
		isPaAreasLoaded = true;
		if(isResumed && isMapLoaded && paAreasResponse != null) {
			paAreas = paAreasResponse.getAreaList();
			for(PaAreasResponse.PaArea paArea : paAreas) {
				// Areas with no points draw no polygon but remain in paAreas.
				if(paArea.latLngList.size() == 0) {
					continue;
				}

				PolygonOptions polygon = new PolygonOptions();
				polygon.add(paArea.latLngList.toArray(new LatLng[0]));

				String strokeColor = null;
				String fillColor = null;

				// Entry areas and exit areas get a translucent stroke and fill; any other
				// direction gets only an opaque grey stroke.
				if("E".equals(paArea.direction)) {
					strokeColor = "900000FF";
					fillColor = "700000FF";
				}
				else if("S".equals(paArea.direction)) {
					strokeColor = "90FF0000";
					fillColor = "70FF0000";
				}
				else {
					strokeColor = "FF555555";
				}

				// Colours are AARRGGBB hex; "900000FF" exceeds Integer.MAX_VALUE, so it is parsed
				// as a long and cast, which keeps the bits and yields a negative int as Android
				// expects.
				polygon.strokeColor((int) Long.parseLong(strokeColor, 16));
				if(fillColor != null) polygon.fillColor((int) Long.parseLong(fillColor, 16));

				Polygon mapPolygon = map.addPolygon(polygon);
				mapPolygon.setTag(paArea); // the area is read back from the tag when the polygon is clicked
			}
		}
	}

	private BitmapDescriptor createTaxiMarkerBitmap() {
		return createMarkerBitmapFromAssets(40, 40, "ic_taxi_marker_2.png");
	}

	/**
	 * A missing or unreadable asset surfaces as an unchecked RuntimeException.
	 */
	private BitmapDescriptor createMarkerBitmapFromAssets(int widthDp, int heightDp, String assets) {
		try {
			return scaleMarkerBitmap(widthDp, heightDp, BitmapFactory.decodeStream(getAssets().open(assets)));
		}
		catch(IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Converts dp to pixels with the screen density: 40 dp at density 2.0 gives 80 px, with the
	 * cast truncating fractions; scaling is done without filtering.
	 */
	private BitmapDescriptor scaleMarkerBitmap(int widthDp, int heightDp, Bitmap origGrayscaleDrawableBitmap) {
		float scale = getResources().getDisplayMetrics().density;
		int width = (int) (widthDp * scale);
		int height = (int) (heightDp * scale);

		Bitmap markerBitmap = Bitmap.createScaledBitmap(origGrayscaleDrawableBitmap, width, height, false);
		return BitmapDescriptorFactory.fromBitmap(markerBitmap);
	}

	@Override public void onMapReady(GoogleMap map) {
		this.map = map;

		//tema claro/escuro
		if (Preferences.getInstance(this).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_DARK)) {
			this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(TrackCarActivity.this, R.raw.google_map_style));
		}

		this.map.getUiSettings().setZoomControlsEnabled(true);
		this.map.setOnMapLoadedCallback(this);
		this.map.setOnMapClickListener(this);
		this.map.setOnPolygonClickListener(this);
		// getInfoWindow returning null keeps the default frame, while getInfoContents supplies a
		// bold centred title over a grey snippet.
		this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override public View getInfoContents(Marker marker) {
				Context context = getApplicationContext();
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				TextView title = new TextView(context);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setTypeface(null, Typeface.BOLD);
				title.setText(marker.getTitle());
				TextView snippet = new TextView(context);
				snippet.setTextColor(Color.GRAY);
				snippet.setText(marker.getSnippet());
				layout.addView(title);
				layout.addView(snippet);
				return layout;
			}
		});
	}

	@Override public void onMapLoaded() {
		isMapLoaded = true;
		// Unregistering makes this run once, so the first poll is not started twice.
		map.setOnMapLoadedCallback(null);
		update();
	}

	@Override public void onPolygonClick(Polygon polygon) {
		Log.d(TAG, "onPolygonClick");

		// each polygon is tagged with its PA area
		PaAreasResponse.PaArea paArea = (PaAreasResponse.PaArea)polygon.getTag();
		String text = paArea.pa;

		if("E".equals(paArea.direction)) {
			text += " - Entrada";
		}
		else if("S".equals(paArea.direction)) {
			text += " - Saída";
		}

		AppToast.showLong(text, this);
	}

	@Override public void onMapClick(LatLng latLng) {
		// Any earlier tap marker is removed first, so at most one is shown.
		if(paMarker != null) {
			paMarker.remove();
			paMarker = null;
		}

		if(paAreas == null || paAreas.isEmpty()) {
			return;
		}

		List<PaAreasResponse.PaArea> nearbyAreas = new ArrayList<>();
		for(PaAreasResponse.PaArea paArea : paAreas) {
			if(PolyUtil.containsLocation(latLng, paArea.latLngList, false)) {
				nearbyAreas.add(paArea);
			}
		}

		// One line per containing area, for example "12 - Entrada\n15"; if none contain the point
		// the snippet is empty, but the marker is still shown.
		String snippet = Stream.of(nearbyAreas)
				.map((paArea) -> {
					String text = paArea.pa;

					if("E".equals(paArea.direction)) {
						text += " - Entrada";
					}
					else if("S".equals(paArea.direction)) {
						text += " - Saída";
					}

					return text;
				})
				.collect(Collectors.joining("\n"));

		paMarker = map.addMarker(new MarkerOptions().position(latLng).title("PA").snippet(snippet));
		paMarker.showInfoWindow();

		// Each tap restarts the five-second timer, so an older timer cannot remove the new marker
		// early.
		handler.removeCallbacks(closePaMarkerRunnable);
		handler.postDelayed(closePaMarkerRunnable, 5000);
	}

	/**
	 * Any exception becomes a null result, which onPrefixPositionResponse treats as "no position"
	 * while still scheduling the next poll.
	 */
	private static class UpdateAsyncTask extends AsyncTask<Void, Void, PrefixPositionResponse> {
		/**
		 * Weak references let a finished activity be collected; its late result is then dropped in
		 * onPostExecute.
		 */
		private WeakReference<TrackCarActivity> activityRef;
		private String prefix;

		public UpdateAsyncTask(TrackCarActivity activity, String prefix) {
			this.activityRef = new WeakReference<>(activity);
			this.prefix = prefix;
		}

		@Override protected PrefixPositionResponse doInBackground(Void... params) {
			try {
				return TaxifoneServiceClient.fromPreferences().getPrefixPosition(prefix);
			}
			catch(Exception e) {
				return null;
			}
		}

		@Override protected void onPostExecute(PrefixPositionResponse prefixPositionResponse) {
			TrackCarActivity activity = activityRef.get();
			if(activity != null) {
				activity.onPrefixPositionResponse(prefixPositionResponse);
			}
		}
	}

	private static class LoadPaAreasAsyncTask extends AsyncTask<Void, Void, PaAreasResponse> {
		private WeakReference<TrackCarActivity> activityRef;

		public LoadPaAreasAsyncTask(TrackCarActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		/**
		 * Exceptions are swallowed, so a failed load arrives as null and, because the flag is set
		 * anyway, is not retried.
		 */
		@Override protected PaAreasResponse doInBackground(Void... params) {
			PaAreasResponse paAreasResponse = null;
			try {
				paAreasResponse = TaxifoneServiceClient.fromPreferences().getPaAreas(null);
			}
			catch(Exception e) {
			}
			return paAreasResponse;
		}

		@Override protected void onPostExecute(PaAreasResponse paAreasResponse) {
			TrackCarActivity activity = activityRef.get();
			if(activity != null) {
				activity.onPaAreasResponse(paAreasResponse);
			}
		}
	}

}
