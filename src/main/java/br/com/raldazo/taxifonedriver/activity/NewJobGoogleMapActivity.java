/*
 * Shows an incoming ride to the driver and ends it by acceptance, rejection or timeout. The ride
 * comes either from local storage by its qru or as a serialized Job in the intent. onCreate binds
 * the views, then setup loads the job and its passengers. It picks offer mode (yes/no buttons) or
 * regular mode (accept/reject buttons), optionally requests the map, starts a looping sound and
 * arms a timeout on a Handler. Accept and reject paths stop the sound and timer, then most queue a
 * ProgressDialogTask that posts a status message through RemoteService and finishes the activity
 * when it completes. When the map is shown, markers are drawn once, after the map first goes idle.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobLog;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.taximeter.v1.Taximeter;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.SimpleTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewJobGoogleMapActivity extends MessageAwareActivity implements OnMapReadyCallback {

    /**
     * Tag for the Log.e calls in the accept and offer handlers.
     */
    private static final String TAG = NewJobGoogleMapActivity.class.getSimpleName();

    /**
     * Set true at the end of a completed setup and set false in onDestroy; it is static, so it is
     * shared by every instance and read through isOfferingNewJob().
     */
    private static boolean isOfferingNewJob;

    /**
     * Intent extra keys; when the qru extra is present it takes precedence and the Job extra is
     * not read, and the show-map flag defaults to false when absent.
     */
    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_SHOW_MAP = "EXTRA_IN_SHOW_MAP";
    public static final String EXTRA_IN_JOB = "EXTRA_IN_JOB";

    private View spacingView;
	private TextView titleTextView;
	private FrameLayout mapLayout;
	private WebView mapWebView;
	private LinearLayout detailsLayout;
	private TextView originTextView;
	private TextView timeAndDistanceTextView;
    private TextView paymentTypeTextView;
	private Button rejectButton;
	private Button acceptButton;
	private LinearLayout acceptRejectLayout;
	private LinearLayout yesNoLayout;
	private Button noButton;
	private Button yesButton;

    /**
     * Assigned in onMapReady and null until then; it is only dereferenced from that callback and
     * from showMarkers, which runs after it.
     */
    private  GoogleMap map;

    /**
     * Created in setup just before the timer starts; if setup returns early, it stays null and
     * onDestroy's stopJobTimer call is absorbed by that method's catch.
     */
    private Handler handler;

	/**
	 * Either loaded by qru or deserialized from the intent; a null value after loading makes setup
	 * toast and finish.
	 */
	private Job job;
    /**
     * Passengers ordered by passenger id when loaded by qru, or in the Job message order when
     * built from the extra.
     */
    private List<JobPassenger> jobPassengers;
    /**
     * First passenger or null when the list is empty; its origin coordinates decide whether origin
     * details and the passenger marker appear.
     */
    private JobPassenger firstPassenger;
    /**
     * True when the job type equals "OFERTA"; it selects the yes/no buttons, the ring_3 sound with
     * vibration, and a plain finish on timeout.
     */
    private boolean isJobOffer;
	/**
	 * Kept so onDestroy can dismiss a still-showing confirmation dialog instead of leaving it
	 * attached to a destroyed activity.
	 */
	private AlertDialog rejectJobAlertDialog;

    /**
     * Read from Preferences only when the map is shown, and sent with the API error message.
     */
    private String mapKey;

    /**
     * Builds an intent that makes setup load the job and passengers from storage by qru.
     */
    public static Intent intent(String qru, boolean showMap, Context context) {
        Intent intent = new Intent(context, NewJobGoogleMapActivity.class);
        intent.putExtra(EXTRA_IN_QRU, qru);
        intent.putExtra(EXTRA_IN_SHOW_MAP, showMap);
        return intent;
    }

    /**
     * Builds an intent carrying the Job itself as a Serializable extra; setup then copies its
     * message passengers into JobPassenger objects.
     */
    public static Intent intent(Job job, boolean showMap, Context context) {
        Intent intent = new Intent(context, NewJobGoogleMapActivity.class);
        intent.putExtra(EXTRA_IN_JOB, job);
        intent.putExtra(EXTRA_IN_SHOW_MAP, showMap);
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_job_google_map_activity);
		// Views must be bound before setup, since setup changes their text and visibility right
		// away.
		bindViews();
		setup(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Stops the pending timeout so onJobTimeout cannot run after destruction, silences the
		// ringing and dismisses the dialog before clearing the static flag.
		super.onDestroy();
        stopJobTimer();
		SoundService.stopPlaying(this);
        if (this.rejectJobAlertDialog != null && this.rejectJobAlertDialog.isShowing()) {
            this.rejectJobAlertDialog.dismiss();
        }
        isOfferingNewJob = false;
	}

	private void bindViews() {
        this.spacingView = findViewById(R.id.spacingView);
		this.titleTextView = findViewById(R.id.titleTextView);
        this.mapLayout = findViewById(R.id.mapLayout);
		this.mapWebView = findViewById(R.id.mapWebView);
        this.detailsLayout = findViewById(R.id.detailsLayout);
		this.originTextView = findViewById(R.id.originTextView);
		this.timeAndDistanceTextView = findViewById(R.id.timeAndDistanceTextView);
        this.paymentTypeTextView = findViewById(R.id.paymentTypeTextView);
		this.acceptRejectLayout = findViewById(R.id.acceptRejectLayout);
		this.rejectButton = findViewById(R.id.rejectButton);
		this.acceptButton = findViewById(R.id.acceptButton);
		this.yesNoLayout = findViewById(R.id.yesNoLayout);
		this.noButton = findViewById(R.id.noButton);
		this.yesButton = findViewById(R.id.yesButton);
	}

	/**
	 * Loads the job, configures the screen for offer or regular mode, wires the buttons, then
	 * starts the timer and the sound; the order matters because the timer needs the handler
	 * created here.
	 */
	private void setup(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no intent, setup leaves no job, no handler and no sound, and the static flag stays
        // false.
        if (intent == null) {
            return;
        }
		
		String qru = intent.getStringExtra(EXTRA_IN_QRU);
        // Without a qru, the job comes from the intent extra, if there is one; with neither extra,
        // job stays null and the check below finishes the activity.
        if (qru == null) {
            if (intent.hasExtra(EXTRA_IN_JOB)) {
                this.job = (Job) intent.getSerializableExtra(EXTRA_IN_JOB);
                this.jobPassengers = new ArrayList<>();
                // Each JobMessagePassenger is copied field by field into a fresh JobPassenger, so
                // the rest of the screen works with the same type as the stored path.
                for (JobMessagePassenger jobMessagePassenger : this.job.getPassengers()) {
                    JobPassenger passenger = new JobPassenger();
                    JobPassenger.copyPassengerDataFromJobMessagePassenger(jobMessagePassenger, passenger);
                    this.jobPassengers.add(passenger);
                }

                this.firstPassenger = (this.jobPassengers == null || this.jobPassengers.size() <= 0) ? null : jobPassengers.get(0);
            }
        }
        else {
            // The stored path reads the job and its passengers separately by the same qru.
            this.job = Job.findByQru(qru);
            this.jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(qru);
            this.firstPassenger = (this.jobPassengers == null || this.jobPassengers.size() <= 0) ? null : jobPassengers.get(0);
        }
		// finish still leads to onDestroy, where stopJobTimer tolerates the handler that was never
		// created.
		if (this.job == null) {
			AppToast.show(this, R.string.not_request_found);
			finish();
			return;
		}

        // Limpar os logs da corrida
        JobLog.deleteAllByQru(this.job.getQru());
		
		// For example, a job of type "OFERTA" hides the accept/reject row and keeps yes/no; any
		// other type, null included, hides yes/no instead.
		this.isJobOffer = "OFERTA".equals(this.job.getType());
		if (this.isJobOffer) {
			setTitle(R.string.ride_offer);
			this.acceptRejectLayout.setVisibility(View.GONE);
		}
		else {
			this.yesNoLayout.setVisibility(View.GONE);
		}
        // Falls back to the generic new-ride string when the job title is null or empty.
        String title = StringUtil.isNullOrEmpty(this.job.getTitle()) ? getString(R.string.new_ride) : this.job.getTitle();
        this.titleTextView.setText(title);

        boolean showMap = intent.getBooleanExtra(EXTRA_IN_SHOW_MAP, false);
        if (showMap) {
            this.spacingView.setVisibility(View.GONE);

            // getMapAsync returns at once; onMapReady is called later, once the map is available.
            this.mapKey = Preferences.getInstance(this).getMapKey();
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMapAsync(this);

            // Hidden by default; it becomes visible only below, when origin coordinates exist and
            // the ETA label is non-empty.
            this.timeAndDistanceTextView.setVisibility(View.GONE);

            // Gone if there are no coordinates
            if (this.firstPassenger == null ||
                this.firstPassenger.getLatitudeOrigin() == null ||
                this.firstPassenger.getLongitudeOrigin() == null) {
                this.originTextView.setVisibility(View.GONE);
                this.paymentTypeTextView.setVisibility(View.GONE);
            } else {
                // Shows the origin address after the localized prefix; this branch runs only when
                // the first passenger has both origin coordinates.
                this.originTextView.setText(getString(R.string.new_job_activity_origin) + this.firstPassenger.getAddressOrigin());
                if (! StringUtil.isNullOrEmpty(this.job.getEtaLabel())) {
                    this.timeAndDistanceTextView.setText(this.job.getEtaLabel());
                    this.timeAndDistanceTextView.setVisibility(View.VISIBLE);
                }
                // Text is always set here, but the row is hidden unless the job allows showing
                // payment on the offer.
                this.paymentTypeTextView.setText(getString(R.string.payment) + this.job.getPaymentType());
                if (! this.job.isShowPaymentOnJobOffer()) {
                    this.paymentTypeTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // Without the map, both the map and the details block are hidden, leaving only the
            // title and the buttons.
            this.mapLayout.setVisibility(View.GONE);
            this.detailsLayout.setVisibility(View.GONE);
        }

        // Reject goes through a confirmation dialog, while the offer's no button finishes at once
        // without contacting the server.
        this.rejectButton.setOnClickListener(v -> confirmRejectJob());
        this.acceptButton.setOnClickListener(v -> acceptJob());
        this.noButton.setOnClickListener(v -> rejectJobOffer());
        this.yesButton.setOnClickListener(v -> acceptJobOffer());

        // The no-argument Handler uses the looper of the current thread, so the timeout runnable
        // runs on the UI thread, where finish and dialogs are allowed.
        this.handler = new Handler();
        startJobTimer();

        // Offers ring with ring_3 and vibrate for 1 * 1000 = 1000 ms; regular jobs loop the sound
        // chosen in Preferences, with the flag set to true.
        if (this.isJobOffer) {
			SoundService.playLooping(R.raw.ring_3, false, this);
            DeviceUtil.vibrate(this, 1 * 1000L);
        } else {
            int ringId = Preferences.getInstance(this).getJobSoundResId();
            SoundService.playLooping(ringId, true, this);
        }
        isOfferingNewJob = true;
	}

    /*
    * Não deixa o usuário fechar essa activity
    * */
	@Override
	public void onBackPressed() {
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom buttons are disabled; marker placement is deferred to the first idle camera event.
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        // Markers are placed once, after the map has settled for the first time
        this.map.setOnCameraIdleListener(() -> {
            // The listener removes itself first, because the camera moves inside showMarkers would
            // otherwise trigger idle again and add duplicate markers on every move.
            this.map.setOnCameraIdleListener(null);
            showMarkers();
        });
    }

    /**
     * Places a taxi marker at the last known location and a passenger marker at the first
     * passenger's origin, then frames whichever of them exist.
     */
    private void showMarkers() {
        Location location = TaxifoneDriverApplication.getLastLocation();
        // Gives up with a toast only when both the device location and the passenger's origin
        // coordinates are missing.
        if (location == null && (this.firstPassenger == null ||
                this.firstPassenger.getLatitudeOrigin() == null ||
                this.firstPassenger.getLongitudeOrigin() == null)) {
            AppToast.show(this, R.string.not_coordinates_display);
            return;
        }

        // Stays null without a last location; that null later selects the single-point zoom
        // instead of bounds.
        LatLng latLng = null;
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            this.map.addMarker(
                    new MarkerOptions()
                    .position(latLng)
                    .icon(createTaxiMarkerBitmap()));
        }

        if (this.firstPassenger != null &&
                this.firstPassenger.getLatitudeOrigin() != null &&
                this.firstPassenger.getLongitudeOrigin() != null) {
            LatLng latLngPassenger =
                    new LatLng(this.firstPassenger.getLatitudeOrigin(), this.firstPassenger.getLongitudeOrigin());
            this.map.addMarker(
                    new MarkerOptions()
                    .position(latLngPassenger)
                    .icon(createPassengerMarkerBitmap())
            );
            
            // Only the passenger is known, so the camera animates to that point at zoom level 18.
            if (null == latLng) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLngPassenger, 18);
                this.map.animateCamera(cameraUpdate);
            } else {
                // Both points are known, so the camera fits a bounds box that contains the taxi
                // and the passenger.
                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                latLngBoundsBuilder.include(latLng);
                latLngBoundsBuilder.include(latLngPassenger);
                LatLngBounds latLngBounds = latLngBoundsBuilder.build();

                SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
                // For example, density 2.0 gives 50 * 2.0 = 100 px of padding, and 1.5 gives 75
                // px, on each side of the bounds.
                int padding = (int) (50 * getResources().getDisplayMetrics().density); // 50 dp
                // Width and height come from the fragment's view, which has been laid out by the
                // time the camera is idle.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                        latLngBounds,
                        map.getView().getWidth(),
                        map.getView().getHeight(),
                        padding);
                this.map.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Taxi marker image from assets at 40 x 40 dp.
     */
    private BitmapDescriptor createTaxiMarkerBitmap() {
        return createMarkerBitmapFromAssets(40, 40, "ic_taxi_marker_2.png");
    }

    /**
     * Passenger marker image from assets, the same 40 x 40 dp size as the taxi.
     */
    private BitmapDescriptor createPassengerMarkerBitmap() {
        return createMarkerBitmapFromAssets(40, 40, "ic_passenger_marker.png");
    }

    /**
     * An IOException from opening the asset is rethrown unchecked, so a missing asset propagates
     * out of showMarkers instead of yielding a marker without an icon.
     */
    private BitmapDescriptor createMarkerBitmapFromAssets(int widthDp, int heightDp, String assetFilename) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(assetFilename));
            return scaleMarkerBitmap(widthDp, heightDp, bitmap);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts dp to px and truncates; for example, 40 dp at density 2.625 gives 105.0, so 105 x
     * 105 px, scaled without filtering.
     */
    private BitmapDescriptor scaleMarkerBitmap(int widthDp, int heightDp, Bitmap bitmap) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (widthDp * density);
        int height = (int) (heightDp * density);
        Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, width, height, false);
        return BitmapDescriptorFactory.fromBitmap(smallMarker);
    }

    private void confirmRejectJob() {
		// Not cancelable, so the driver must choose; "no" only closes the dialog, and the sound
		// and timer keep running.
		this.rejectJobAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.attention)
			.setMessage(getString(R.string.confirm_rejection_request))
			.setCancelable(false)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    NewJobGoogleMapActivity.this.rejectJob();
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.create();
		this.rejectJobAlertDialog.show();
	}

	/**
	 * Stops the sound and timer before the network call, so the timeout cannot fire while the
	 * rejection is pending.
	 */
	private void rejectJob() {
		SoundService.stopPlaying(this);
        stopJobTimer();
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(activity).createJobUpdateMessage(job.getQru(), "Rejeitada"), activity);
			}
			@Override
			public void onCompleteOverride(RemoteServiceResponse response) {
				// On success the local status becomes "Rejeitada"; on failure the screen still
				// closes and the stored status stays unchanged.
				if (response.isSuccess()) {
					job.setStatus("Rejeitada");
					job.save();
					finish();
				}
				else {
					finish(); // not let the user stay in this activity even if error
					AppToast.show(NewJobGoogleMapActivity.this, R.string.message_send_generic_error);
				}
			}
		}, Preferences.getInstance().getHttpTotalTimeout());
	}
	
	/**
	 * Offers are declined locally: no message is posted and the job's stored status is not
	 * touched.
	 */
	private void rejectJobOffer() {
		SoundService.stopPlaying(this);
        stopJobTimer();
		// just close the activity
		finish();
	}

	/**
	 * Stops the sound and timer, then posts "Aceita"; any exception while queueing or completing
	 * is logged and reported to ACRA rather than thrown.
	 */
	private void acceptJob() {
        try {
            SoundService.stopPlaying(this);
            stopJobTimer();
            TaskExecutor.getInstance().queue(new ProgressDialogTask<Boolean>(this, R.string.loading) {
                @Override
                public Boolean doInBackgroundOverride() {
                    try {
                        // On success the job is saved as accepted, the taximeter is cleared and
                        // the driver status moves to "EM CORRIDA", all on the background thread;
                        // any exception makes the result false.
                        RemoteServiceResponse response = RemoteService.postMessage(new MessageBuilder(activity).createJobUpdateMessage(job.getQru(), "Aceita"), activity);
                        if (response.isSuccess()) {
                            job.setStatus("Aceita");
                            job.save();
                            Taximeter.clearTaximeter(activity);
                            TaxifoneDriverStatus.change("EM CORRIDA", job.getQru(), NewJobGoogleMapActivity.this);
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                        TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
                        return false;
                    }
                }

                @Override
                public void onCompleteOverride(Boolean success) {
                    try {
                        // The null check guards against a missing result; success opens
                        // JobActivity for this qru, and failure closes the screen with an error
                        // toast.
                        if (success != null && success) {
                            finish();
                            startActivity(JobActivity.intent(job.getQru(), NewJobGoogleMapActivity.this));
                        } else {
                            finish();
                            AppToast.show(NewJobGoogleMapActivity.this, R.string.message_send_generic_error);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                        TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
                    }
                }
            }, Preferences.getInstance().getHttpTotalTimeout());
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
        }
	}

	/**
	 * Posts the select-pendency message for this qru; an exception in the background returns null
	 * instead of a response.
	 */
	private void acceptJobOffer() {
        try {
            SoundService.stopPlaying(this);
            stopJobTimer();
            TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
                @Override
                public RemoteServiceResponse doInBackgroundOverride() {
                    try {
                        return RemoteService.postMessage(new MessageBuilder(activity).createSelectPendencyMessage(job.getQru()), activity);
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                        TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
                        return null;
                    }
                }

                @Override
                public void onCompleteOverride(RemoteServiceResponse response) {
                    try {
                        // Only success closes the screen; on failure a toast is shown, but the
                        // sound and timer were already stopped, so the screen waits for another
                        // tap.
                        if (response.isSuccess()) {
                            finish();
                        } else {
                            AppToast.show(NewJobGoogleMapActivity.this, R.string.message_send_generic_error);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "erro inesperado", e);
                        TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
                    }
                }
            }, Preferences.getInstance().getHttpTotalTimeout());
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
        }
    }

    /**
     * Kept in a field so that stopJobTimer can pass the same instance to removeCallbacks.
     */
    private Runnable jobTimeoutRunnable = () -> {onJobTimeout();};
    private void startJobTimer() {
        // The timeout comes from Preferences in seconds and is scaled to milliseconds; for
        // example, 30 seconds posts the runnable 30000 ms later.
        this.handler.postDelayed(this.jobTimeoutRunnable, Preferences.getInstance(this).getJobTimeoutSecs() * 1000);
    }
    private void stopJobTimer() {
        try {
            // Any exception, such as a null handler when setup ended early, is ignored, so
            // teardown still continues.
            this.handler.removeCallbacks(this.jobTimeoutRunnable);
        } catch (Exception e) {
            // ignore
        }
    }
    /**
     * Runs once when the driver does not answer; the sound stops, and offers simply close.
     */
    private void onJobTimeout() {
        SoundService.stopPlaying(this);

        if (this.isJobOffer) {
            finish();
        }
        else {
            TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
                @Override
                public RemoteServiceResponse doInBackgroundOverride() {
                    // Regular jobs report no answer together with the current notification-stream
                    // volume as a percentage.
                    return RemoteService.postMessage(new MessageBuilder(activity).createJobUpdateMessageNoAnswer(job.getQru(), DeviceUtil.getCurrentVolumePercent(AudioManager.STREAM_NOTIFICATION, NewJobGoogleMapActivity.this)), activity);
                }
                @Override
                public void onCompleteOverride(RemoteServiceResponse response) {
                    // The status "Sem Resposta" is saved only when the post succeeds; the screen
                    // closes either way, with a toast on failure.
                    if (response.isSuccess()) {
                        job.setStatus("Sem Resposta");
                        job.save();
                        finish();
                    }
                    else {
                        AppToast.show(NewJobGoogleMapActivity.this, R.string.message_send_generic_error);
                        finish();
                    }
                }
            }, Preferences.getInstance().getHttpTotalTimeout());
        }
    }

    /**
     * Exposes the static flag set by setup and cleared by onDestroy.
     */
    public static boolean isOfferingNewJob() {
        return isOfferingNewJob;
    }

    private void sendApiErroMessage() {
        // Posts an API error for "google_maps" with the stored map key; the response is ignored in
        // onCompleteOverride.
        TaskExecutor.getInstance().queue(new SimpleTask<RemoteServiceResponse>(this) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                return RemoteService.postMessage(new MessageBuilder(activity).createApiErrorMessage("google_maps", mapKey), activity);
            }
            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }
}
