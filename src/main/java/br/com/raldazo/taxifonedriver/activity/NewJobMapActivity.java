/*
 * Shows an incoming ride request or ride offer to the driver, optionally with a map in a WebView,
 * and waits for an answer until a timeout. setup loads the job from the intent, picks the
 * accept/reject or yes/no button pair from the job type, starts a looping sound and schedules the
 * timeout runnable on a Handler. Accepting, rejecting and timing out on a request post a status
 * message through a queued background task and finish in its completion callback; saying no to an
 * offer, or letting it time out, just finishes. The static isOfferingNewJob flag is set at the end
 * of setup and cleared in onDestroy. The page in the WebView calls back through JsInterface to
 * draw the map or report a key error.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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

import java.util.ArrayList;
import java.util.List;

public class NewJobMapActivity extends MessageAwareActivity {

	/**
	 * When both extras are present, setup uses EXTRA_IN_QRU and ignores EXTRA_IN_JOB.
	 */
	public static final String EXTRA_IN_JOB = "EXTRA_IN_JOB";
	public static final String EXTRA_IN_SHOW_MAP = "EXTRA_IN_SHOW_MAP";
	public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";

	private static final String TAG = "NewJobMapActivity";
	/**
	 * Read from preferences only when the map is shown; it goes into the page URL and into the
	 * error report sent by sendApiErroMessage.
	 */
	private String mapKey;
	private JsInterface jsInterface;

	/**
	 * indica se existe uma nova corrida aguardando resposta
	 */
	private static boolean isOfferingNewJob = false;

	/**
	 * instância do handler para a tratar a thread do timer da corrida
	 */
	private Handler handler;

	/**
	 * tamanho do mapa da corrida
	 */
	private View spacingView;

	/**
	 * titulo da corrida
	 */
	private TextView titleTextView;

	/**
	 * painel que vai conter o mapa da corrida
	 */
	private FrameLayout mapWebViewLayout;

	/**
	 * mapa da corrida
	 */
	private WebView mapWebView;

	/**
	 * detalhes da corrida
	 */
	private LinearLayout detailsLayout;

	/**
	 * endereço de origem da corrida
	 */
	private TextView originTextView;

	/**
	 * tempo e distância da corrida
	 */
	private TextView timeAndDistanceTextView;

	/**
	 * tipo de pagamento da corrida
	 */
	private TextView paymentTypeTextView;

	/**
	 * botões para aceito ou rejeitar o chamado
	 */
	private LinearLayout acceptRejectLayout;
	private Button rejectButton;
	private Button acceptButton;

	/**
	 * botões para aceito ou rejeitar a oferta de corrida
	 */
	private LinearLayout yesNoLayout;
	private Button noButton;
	private Button yesButton;

	/**
	 * instância de um runnable para o timer da corrida
	 */
	private Runnable jobTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// The handler was created on the main thread in setup, so this runs on the UI thread
			// after the configured number of seconds, unless stopJobTimer removed it first.
			onJobTimeout();
		}
	};

	/**
	 * entidade do chamado
	 */
	private Job job;

	/**
	 * lista de passageiros do chamado
	 */
	private List<JobPassenger> jobPassengers;

	/**
	 * primeiro passageiro do chamado
	 */
	private JobPassenger firstPassenger;

	/**
	 * se é uma oferta de corrida
	 */
	private boolean isJobOffer;

	/**
	 * alerta para confirmar rejeição do pedido
	 */
	private AlertDialog rejectJobAlertDialog;

	/**
	 * Builds an intent that makes setup look up the job and its passengers by this code with
	 * Job.findByQru and JobPassenger.findAllByQruOrderByPassengerId.
	 */
	public static Intent intent(String qru, boolean showMap, Context context) {

		Intent intent = new Intent(context, NewJobMapActivity.class);
		intent.putExtra(EXTRA_IN_QRU, qru);
		intent.putExtra(EXTRA_IN_SHOW_MAP, showMap);

		return intent;
	}

	/**
	 * Builds an intent carrying the whole Job as a Serializable extra; setup turns its message
	 * passengers into JobPassenger objects.
	 */
	public static Intent intent(Job job, boolean showMap, Context context) {
		Intent intent = new Intent(context, NewJobMapActivity.class);
		intent.putExtra(EXTRA_IN_JOB, job);
		intent.putExtra(EXTRA_IN_SHOW_MAP, showMap);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_job_map_activity);

		// bindViews must come first, because setup changes the visibility and listeners of the
		// views it binds.
		this.bindViews();
		this.setup(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// If setup returned early, handler is still null; the catch in stopJobTimer absorbs that.
		this.stopJobTimer();
		SoundService.stopPlaying(this);

		if ((rejectJobAlertDialog != null) && rejectJobAlertDialog.isShowing()) {
			rejectJobAlertDialog.dismiss();
		}

		// Cleared on every destroy, including after an early return in setup that never set it.
		NewJobMapActivity.isOfferingNewJob = false;
	}

	/**
	 * Detaches the WebView from its container before destroying it and drops the reference; any
	 * failure is only logged.
	 */
	private void destroyMap() {
		Log.d(TAG, "NewJobMapActivity#destroyMap");
		try {
			mapWebViewLayout.removeView(mapWebView);
			mapWebView.removeAllViews();
			mapWebView.destroy();
			mapWebView = null;
		} catch (Exception e) {
			Log.e(TAG, "erro inesperado", e);
		}
	}

	private void bindViews() {

		this.spacingView = findViewById(R.id.spacingView);
		this.titleTextView = findViewById(R.id.titleTextView);
		this.mapWebViewLayout = findViewById(R.id.mapWebViewLayout);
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

	private void setup(final Bundle savedInstanceState) {

		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// A code extra takes priority; failing that, a serialized Job is used, and with neither
		// extra job stays null and the activity closes below.
		String jobQru = intent.getStringExtra(NewJobMapActivity.EXTRA_IN_QRU);
		if (jobQru == null) {
			if (intent.hasExtra(NewJobMapActivity.EXTRA_IN_JOB)) {
				this.job = (Job) intent.getSerializableExtra(EXTRA_IN_JOB);
				this.jobPassengers = new ArrayList<>();
				// Each message passenger is converted, so both branches leave jobPassengers
				// holding JobPassenger objects.
				for (JobMessagePassenger jobMessagePassenger : this.job.getPassengers()) {
					JobPassenger jobPassenger = new JobPassenger();
					JobPassenger.copyPassengerDataFromJobMessagePassenger(jobMessagePassenger, jobPassenger);
					this.jobPassengers.add(jobPassenger);
				}
				// The first entry, or null when the list is empty; its origin drives both the
				// details text and the map.
				this.firstPassenger =
						((this.jobPassengers == null) || (this.jobPassengers.size() <= 0))
                        ? null
                        : this.jobPassengers.get(0);
			}
		} else {
			this.job = Job.findByQru(jobQru);
			this.jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(jobQru);
			this.firstPassenger =
					((this.jobPassengers == null) || (this.jobPassengers.size() <= 0))
                    ? null
                    : this.jobPassengers.get(0);

		}

		// Returning here means no timer, sound, listener or isOfferingNewJob flag was set up.
		if (job == null) {
			AppToast.show(this, R.string.not_request_found);
			finish();
			return;
		}

		JobLog.deleteAllByQru(job.getQru());

		// Only the exact type "OFERTA" makes an offer. An offer shows the yes/no pair, and any
		// other type shows the accept/reject pair.
		this.isJobOffer = "OFERTA".equals(job.getType());

		if (isJobOffer) {

			this.setTitle(R.string.ride_offer);
			acceptRejectLayout.setVisibility(View.GONE);
		} else {

			yesNoLayout.setVisibility(View.GONE);
		}

		// Falls back to the generic new-ride string when the job title is null or empty.
		String title =
				(StringUtil.isNullOrEmpty(job.getTitle())) ? getString(R.string.new_ride) : job.getTitle();
		titleTextView.setText(title);

		boolean showMap = intent.getBooleanExtra(EXTRA_IN_SHOW_MAP, false);
		if (showMap) {

			spacingView.setVisibility(View.GONE);

			mapKey = Preferences.getInstance(this).getMapKey();

			mapWebView.getSettings().setJavaScriptEnabled(true);
			jsInterface = new JsInterface();
			// The page calls load() and keyError() through the name jsInterface. The map key
			// travels as a query parameter in the asset URL.
			mapWebView.addJavascriptInterface(jsInterface, "jsInterface");
			mapWebView.loadUrl("file:///android_asset/job_map.html?mapKey=" + mapKey);

            // Hidden by default, and shown again only when the first passenger has origin
            // coordinates and the job has a non-empty ETA label.
            timeAndDistanceTextView.setVisibility(View.GONE);

			// Origin and payment details need both origin coordinates of the first passenger;
			// otherwise both lines are hidden.
			if ((firstPassenger != null) && (firstPassenger.getLatitudeOrigin() != null) && (firstPassenger.getLongitudeOrigin() != null)) {

				originTextView.setText(getString(R.string.origin) + firstPassenger.getAddressOrigin());

				if (!StringUtil.isNullOrEmpty(job.getEtaLabel())) {

					timeAndDistanceTextView.setText(job.getEtaLabel());
					timeAndDistanceTextView.setVisibility(View.VISIBLE);
				}

				paymentTypeTextView.setText(getString(R.string.payment) + job.getPaymentType());
				// The payment line is filled in but hidden when the job says not to show payment
				// on offers.
				if (!job.isShowPaymentOnJobOffer()) {
					paymentTypeTextView.setVisibility(View.GONE);
				}
			} else {

				originTextView.setVisibility(View.GONE);
				paymentTypeTextView.setVisibility(View.GONE);
			}
		} else {

			// Without the map, the map and details are hidden, and spacingView stays visible in
			// their place.
			mapWebView.setVisibility(View.GONE);
			detailsLayout.setVisibility(View.GONE);
		}

		rejectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmRejectJob();
			}
		});
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptJob();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rejectJobOffer();
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptJobOffer();
			}
		});

		// Created with no arguments on the main thread, so postDelayed callbacks run on the UI
		// looper.
		handler = new Handler();
		this.startJobTimer();

		if (isJobOffer) {
			// An offer plays ring_3 with a false flag and vibrates for 1000 ms; a request plays
			// the sound chosen in preferences with a true flag.
			SoundService.playLooping(R.raw.ring_3, false, this);
			DeviceUtil.vibrate(this, 1000L);
		} else {
			SoundService.playLooping(Preferences.getInstance(this).getJobSoundResId(), true, this);
		}

		// Set only after a job was found and the timer and sound were started.
		NewJobMapActivity.isOfferingNewJob = true;
	}

	/**
	 * Left empty so the back key cannot dismiss the screen: it closes only through a button or the
	 * timeout.
	 */
	@Override
	public void onBackPressed() { // não execultar nada
	}

	class JsInterface {
		@JavascriptInterface
		public void load() {
			runOnUiThread(() -> showMap());
		}
		@JavascriptInterface
		public void keyError() {
			sendApiErroMessage();
		}
	}

	/**
	 * Calls the page's showMap with driver and passenger coordinates. Either pair can reach the
	 * page as the text null: with no driver location, the call becomes showMap(null, null, -23.5,
	 * -46.6).
	 */
	private void showMap() {
		Location location = TaxifoneDriverApplication.getLastLocation();
		// Gives up when there is no passenger, or when neither the driver position nor the passenger origin is known.
		if (firstPassenger == null || (location == null && (firstPassenger.getLatitudeOrigin() == null || firstPassenger.getLongitudeOrigin() == null))) {
			AppToast.show(this, R.string.not_coordinates_display);
			return;
		}
		Double driverLatitude = null;
		Double driverLongitude = null;
		if (location != null){
			driverLatitude = location.getLatitude();
			driverLongitude = location.getLongitude();
		}
		Double passengerLatitude = firstPassenger.getLatitudeOrigin();
		Double passengerLongitude = firstPassenger.getLongitudeOrigin();
		String jsFunction = "showMap(" + driverLatitude + ", " + driverLongitude + ", " + passengerLatitude
				+ ", " + passengerLongitude + ")";
		Log.d(TAG, "executando js: " + jsFunction);
		mapWebView.loadUrl("javascript:" + jsFunction);
	}

	/**
	 * Kept in a field so onDestroy can dismiss it. Not cancelable, so the driver must pick yes,
	 * which rejects, or no, which only closes the dialog.
	 */
	private void confirmRejectJob() {

		rejectJobAlertDialog =
				(new AlertDialog.Builder(this)).setTitle(R.string.attention)
						.setMessage(getString(R.string.confirm_rejection_request)).setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								rejectJob();
							}
						}).setNegativeButton(android.R.string.no, null).create();
		rejectJobAlertDialog.show();
	}

	/**
	 * Sound and timer stop before the network call so the timeout cannot fire while the rejection
	 * is being sent. The status "Rejeitada" is saved only on success, but the activity finishes
	 * either way.
	 */
	private void rejectJob() {

		SoundService.stopPlaying(this);
		this.stopJobTimer();

		// The HTTP total timeout from preferences is handed to the executor as the task time
		// limit.
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {

			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(this.activity).createJobUpdateMessage(NewJobMapActivity.this.job.getQru(), "Rejeitada"), this.activity);
			}

			@Override
			public void onCompleteOverride(final RemoteServiceResponse postResult) {

				if (postResult.isSuccess()) {
					NewJobMapActivity.this.job.setStatus("Rejeitada");
					NewJobMapActivity.this.job.save();

					NewJobMapActivity.this.finish();
				} else {

					NewJobMapActivity.this.finish();

					AppToast.show(NewJobMapActivity.this, R.string.message_send_generic_error);
				}
			}
		}, Preferences.getInstance().getHttpTotalTimeout());
	}

	/**
	 * Declining an offer sends nothing to the server; it only stops the sound and timer and
	 * closes.
	 */
	private void rejectJobOffer() {

		SoundService.stopPlaying(this);
		this.stopJobTimer();

		this.finish();
	}

	/**
	 * The background step posts "Aceita", then on success saves the status, clears the taximeter
	 * and changes the driver status to "EM CORRIDA" before returning true. Any failure or
	 * exception returns false.
	 */
	private void acceptJob() {

		try {

			SoundService.stopPlaying(this);
			this.stopJobTimer();

			TaskExecutor.getInstance().queue(new ProgressDialogTask<Boolean>(this, R.string.loading) {

				@Override
				public Boolean doInBackgroundOverride() {

					try {

						RemoteServiceResponse result =
								RemoteService.postMessage(new MessageBuilder(this.activity).createJobUpdateMessage(NewJobMapActivity.this.job.getQru(), "Aceita"), this.activity);

						if (result.isSuccess()) {

							NewJobMapActivity.this.job.setStatus("Aceita");
							NewJobMapActivity.this.job.save();
							Taximeter.clearTaximeter(this.activity);

							TaxifoneDriverStatus.change("EM CORRIDA", NewJobMapActivity.this.job.getQru(),
									NewJobMapActivity.this);
							return true;
						}

						return false;
					} catch (Exception e) {
						Log.e(TAG, "erro inesperado", e);
						TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar corrida", e));
						return false;
					}
				}

				@Override
				public void onCompleteOverride(final Boolean result) {

					try {

						if ((result != null) && result.booleanValue()) {

							// On success this screen closes and JobActivity opens for the same job
							// code; on failure it closes with an error toast.
							NewJobMapActivity.this.finish();

							NewJobMapActivity.this.startActivity(JobActivity.intent(NewJobMapActivity.this.job.getQru(),
									NewJobMapActivity.this));
						} else {

							NewJobMapActivity.this.finish();

							AppToast.show(NewJobMapActivity.this, R.string.message_send_generic_error);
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
	 * Posts the select-pendency message for the offer. On failure, a toast shows and the screen
	 * stays open with sound and timer already stopped, so only the buttons can close it.
	 */
	private void acceptJobOffer() {

		try {

			SoundService.stopPlaying(this);
			this.stopJobTimer();

			TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {

				@Override
				public RemoteServiceResponse doInBackgroundOverride() {

					try {
						return RemoteService.postMessage(new MessageBuilder(this.activity).createSelectPendencyMessage(NewJobMapActivity.this.job.getQru()), this.activity);
					} catch (Exception e) {
						Log.e(TAG, "erro inesperado", e);
						TaxifoneDriverApplication.acraHandleException(new Exception("erro ao aceitar oferta de corrida", e));
					}

					// Reached only after an exception; in onCompleteOverride, isSuccess on this
					// null then throws, and the catch there logs it.
					return null;
				}

				@Override
				public void onCompleteOverride(final RemoteServiceResponse postResult) {

					try {

						if (postResult.isSuccess()) {

							NewJobMapActivity.this.finish();
						} else {

							AppToast.show(NewJobMapActivity.this, R.string.message_send_generic_error);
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
	 * Converts the preference from seconds to milliseconds, e.g. 30 becomes a 30000 ms delay.
	 */
	private void startJobTimer() {
		handler.postDelayed(jobTimeoutRunnable, Preferences.getInstance(this).getJobTimeoutSecs() * 1000);
	}

	/**
	 * Swallows every exception, including the one from a null handler when setup returned before
	 * creating it.
	 */
	private void stopJobTimer() {
		try {
			handler.removeCallbacks(jobTimeoutRunnable);
		} catch (Exception e) {
		}
	}

	/**
	 * An offer that times out just closes. A request reports that there was no answer, sending the
	 * current volume percentage from getCurrentVolumePercent, and saves "Sem Resposta" only when
	 * the post succeeds; it closes either way.
	 */
	private void onJobTimeout() {

		SoundService.stopPlaying(this);

		if (this.isJobOffer) {

			this.finish();
			return;
		}

		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {

			@Override
			public RemoteServiceResponse doInBackgroundOverride() {

				return RemoteService.postMessage(new MessageBuilder(this.activity).createJobUpdateMessageNoAnswer(NewJobMapActivity.this.job.getQru(),
						DeviceUtil.getCurrentVolumePercent(5, NewJobMapActivity.this)), this.activity);
			}

			@Override
			public void onCompleteOverride(final RemoteServiceResponse postResult) {

				if (postResult.isSuccess()) {

					NewJobMapActivity.this.job.setStatus("Sem Resposta");
					NewJobMapActivity.this.job.save();

					NewJobMapActivity.this.finish();
				} else {

					AppToast.show(NewJobMapActivity.this, R.string.message_send_generic_error);
					NewJobMapActivity.this.finish();
				}
			}
		}, Preferences.getInstance().getHttpTotalTimeout());
	}

	/**
	 * indica se existe uma nova corrida aguardando resposta
	 */
	public static boolean isOfferingNewJob() {
		return NewJobMapActivity.isOfferingNewJob;
	}

	/**
	 * Called from the page's thread when the map key fails. It reports the "google_maps" API and
	 * the key, and ignores the response.
	 */
	private void sendApiErroMessage() {
		TaskExecutor.getInstance().queue(new SimpleTask<RemoteServiceResponse>(this) {
			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				return RemoteService.postMessage(new MessageBuilder(activity).createApiErrorMessage("google_maps", mapKey),
						this.activity);
			}

			@Override
			public void onCompleteOverride(final RemoteServiceResponse postResult) {

			}
		}, Preferences.getInstance().getHttpTotalTimeout());
	}
}
