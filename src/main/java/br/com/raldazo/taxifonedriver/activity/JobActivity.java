/*
 * Shows one taxi ride, looked up by the id passed in the launching intent, and moves it through
 * its statuses by posting update messages and saving the local Job and JobPassenger records.
 * setup() loads the ride and its passengers and wires every button, and showJob() redraws the
 * whole screen from the current status, so each action ends by saving the job and calling
 * showJob(). Finishing is a chain of dialogs and screens: final km, then price, then an optional
 * signature or payment screen, then confirmation and finishJob(). finishJob() does not close the
 * ride by itself; it waits up to 30 seconds for a pushed update message, which arrives through
 * onMessage(). The taximeter adapter and the stopped-time counter feed live price, distance and
 * time into the header while the activity is started.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.asynctask.FtpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.event.LocationAvailabilityEvent;
import br.com.raldazo.taxifonedriver.feature.taximeterdetails.TaximeterDetailsActivity;
import br.com.raldazo.taxifonedriver.fragment.JobPassengerFragment;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.JobService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterAdapter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterV1Adapter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterV2Adapter;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.BrazilUtils;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.DoubleUtil;
import br.com.raldazo.taxifonedriver.util.IntervalUtil;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.LongUtil;
import br.com.raldazo.taxifonedriver.util.MathUtil;
import br.com.raldazo.taxifonedriver.util.PeriodicTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.UIUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pushed server messages reach this screen through the onMessage override, and the launching
 * intent may carry one to replay in setup().
 */
public class JobActivity extends MessageAwareActivity {
    private static final String TAG = "JobActivity";

    /**
     * Required extra: the ride id that setup() passes to Job.findByQru; without it the screen
     * shows a toast and closes.
     */
    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    /**
     * Optional serialized JobUpdateMessage that setup() replays through onMessage before the first
     * draw; neither intent() factory sets it.
     */
    public static final String EXTRA_IN_JOB_UPDATE_MESSAGE = "EXTRA_IN_JOB_UPDATE_MESSAGE";
    /**
     * Optional text that setup() shows in a non-cancelable alert once the screen is ready.
     */
    public static final String EXTRA_IN_USER_MESSAGE = "EXTRA_IN_USER_MESSAGE";
    /**
     * Optional raw sound resource, played only together with EXTRA_IN_USER_MESSAGE and only when
     * its value is not 0.
     */
    public static final String EXTRA_IN_SOUND_RES_ID = "EXTRA_IN_SOUND_RES_ID";

    /**
     * Permission request codes; onRequestPermissionsResult retries the matching action when the
     * first result is granted.
     */
    private static final int PERMISSION_REQUEST_CALL_PASSENGER = 1;
    private static final int PERMISSION_REQUEST_SCAN_VOUCHER = 2;

    /**
     * Request codes for startActivityForResult; all finish screens report through
     * REQUEST_CODE_CONFIRM_FINISH and the camera through REQUEST_CODE_SCAN_VOUCHER.
     */
    private static final int REQUEST_CODE_CONFIRM_FINISH = 0;
    private static final int REQUEST_CODE_GET_CARD_DATA = 1;
    private static final int REQUEST_CODE_SCAN_VOUCHER = 2;

    /**
     * How long finishJob() waits for the pushed "Finalizada" reply before re-enabling the finish
     * button: 30 * 1000 ms, i.e. 30 seconds.
     */
    private static final long JOB_FINISH_TIMEOUT_MILIS = 30 * 1000;

    private ProgressDialog progressDialog;

    private LinearLayout jobCanceledMessageLinearLayout;
    private TextView jobCanceledTextView;

    private CardView taximeterLayout;
    private LinearLayout taximeterPriceLayout;
    private LinearLayout taximeterDistanceLayout;
    private TextView taximeterDistanceTextView;
    private TextView taximeterPriceLabelTextView;
    private TextView taximeterPriceTextView;

    private CardView stoppedTimeCounterLayout;
    private TextView stoppedTimeTextView;
    private Button stoppedTimeStartButton;
    private Button stoppedTimeStopButton;

    private TextView paymentTypeTextView;

    private LinearLayout clientLayout;
    private TextView clientTextView;
    private LinearLayout passengerLayout;
    private TextView passengerTextView;
    private LinearLayout originLayout;
    private TextView originTextView;
    private LinearLayout destinationLayout;
    private TextView destinationTextView;
    private LinearLayout referenceLayout;
    private TextView referenceTextView;

    private LinearLayout multiplePassengerLayout;
    private TabLayout passengersTabLayout;
    private ViewPager passengersViewPager;
    /**
     * Index into jobPassengers of the selected tab; getCurrentPassenger() uses it only when the
     * ride has more than one passenger.
     */
    private int currentPassengerTab;

    private LinearLayout observationLayout;
    private TextView observationTextView;

    private LinearLayout voucherLayout;
    private TextView voucherTitleTextView;
    private TextView voucherValueTextView;
    private ImageButton scanVoucherButton;

    private LinearLayout kmStartLayout;
    private TextView kmStartTextView;

    private LinearLayout kmEndLayout;
    private TextView kmEndTextView;

    private LinearLayout kmTotalLayout;
    private TextView kmTotalTextView;

    private LinearLayout priceLayout;
    private TextView priceTextView;

    private LinearLayout discountLayout;
    private TextView discountTextView;

    private LinearLayout discount2Layout;
    private TextView discount2LabelTextView;
    private TextView discount2TextView;

    private LinearLayout paymentField1Layout;
    private TextView paymentField1LabelTextView;
    private TextView paymentField1TextView;

    private LinearLayout paymentField2Layout;
    private TextView paymentField2LabelTextView;
    private TextView paymentField2TextView;

    private LinearLayout paymentField3Layout;
    private TextView paymentField3LabelTextView;
    private TextView paymentField3TextView;

    private LinearLayout paymentField4Layout;
    private TextView paymentField4LabelTextView;
    private TextView paymentField4TextView;

    private LinearLayout totalPriceLayout;
    private TextView totalPriceTextView;

    private LinearLayout jobStartLayout;
    private TextView jobStartTextView;

    private LinearLayout jobEndLayout;
    private TextView jobEndTextView;

    private LinearLayout statusLayout;
    private TextView statusTextView;

    private Button sendMessageToBaseButton;
    private Button forecastButton;
    private Button startTripButton;
    private Button navigateToOriginButton;
    private Button navigateToDestinationButton;
    private Button atOriginButton;
    private Button embarkButton;
    private Button disembarkButton;
    private Button finishButton;
    private Button closeButton;

    private TextView warningMessageTextView;

    /**
     * Absolute path of the temporary photo file, set by scanVoucher() before the camera starts and
     * read back in processAndSendVoucherPicture() when the camera returns.
     */
    private String voucherPhotoPath;
    /**
     * Computed once in setup() from the status at load time; a ride that later becomes "Cancelada"
     * or "Finalizada" through a message keeps the value it had, so showJob() then takes the status
     * branches instead of the read-only summary.
     */
    private boolean isReadOnly;
    /**
     * Set only at the end of a successful setup(); showJob() returns early until then, so the
     * onStart and tab-selection calls cannot draw a half-loaded ride.
     */
    private boolean setupDone;
    private Job job;
    private List<JobPassenger> jobPassengers;
    /**
     * The passenger at index 0; the header fields (name, origin, reference, destination) and
     * callPassenger() use it whatever tab is selected.
     */
    private JobPassenger firstPassenger;
    private SectionsPagerAdapter sectionsPagerAdapter;

    private MediaPlayer mediaPlayer;
    /**
     * Created anew by taximeterConnect() on every onStart and disconnected in onStop; it stays
     * null when the taximeter flag or the stored TaximeterConfig is not valid, and many methods
     * check for that null.
     */
    private TaximeterAdapter taximeterAdapter;
    /**
     * Created in setup() and used only to post and remove the finish-timeout callback.
     */
    private Handler handler;

    /**
     * Kept as a single instance so stopJobFinishTimeout() can remove exactly the callback that
     * startJobFinishTimeout() posted.
     */
    private Runnable timeoutRunnable = () -> onJobFinishTimeout();

    /**
     * Redraws the stopped-time label roughly once a second while running; onStart and the start
     * button start it, and onPause and the stop button stop it.
     */
    private PeriodicTask updateStoppedTimeTotalTask = new PeriodicTask(new Handler(), 1000, () -> {
        updateStoppedTime();
        return true;
    });

    public static Intent intent(String qru, Context context) {
        return intent(qru, null, null, context);
    }

    /**
     * Null message or sound id leaves the extra out, so setup() can test presence with hasExtra
     * instead of checking for null values.
     */
    public static Intent intent(String qru, String userMessage, Integer soundResId, Context context) {
        Intent intent = new Intent(context, JobActivity.class);

        intent.putExtra(EXTRA_IN_QRU, qru);

        if (userMessage != null) {
            intent.putExtra(EXTRA_IN_USER_MESSAGE, userMessage);
        }

        if (soundResId != null) {
            intent.putExtra(EXTRA_IN_SOUND_RES_ID, soundResId);
        }

        return intent;
    }

    /**
     * Views must be bound before setup(), because setup() attaches listeners to them and may
     * already call showJob().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_activity_2);

        bindViews();

        setup(savedInstanceState);
    }

    /**
     * showJob() runs on every start so the screen reflects changes saved while the activity was
     * stopped; a failure shows a toast and closes the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            showJob();
        } catch (Exception e) {
            AppToast.show(this, R.string.could_not_show_ride);
            Log.d(TAG, "erro inesperado", e);
            finish();
        }

        taximeterConnect();

        // Resumes the per-second stopped-time refresh that onPause stopped, if the counter was
        // left running on the job.
        if (job.isStoppedTimeCounterStarted()) {
            updateStoppedTimeTotalTask.start();
        }
    }

    /**
     * Releases the taximeter link; onStart opens a fresh one with a new adapter.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (taximeterAdapter != null) {
            taximeterAdapter.disconnect();
        }
    }

    /**
     * Frees the media player and halts the stopped-time refresh so neither keeps running while the
     * screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (updateStoppedTimeTotalTask.isRunning()) {
            updateStoppedTimeTotalTask.stop();
        }
    }

    /**
     * Builds and connects the taximeter adapter for this ride, behind a non-cancelable progress
     * dialog that the connect callback dismisses.
     */
    private void taximeterConnect() {
        if (!isTaximeterActiveAndValid()) {
            return;
        }

        if (job == null) {
            return;
        }

        // The job's taximeter version picks the adapter: exactly "2" selects V2, and any other
        // value, null included, falls back to V1.
        taximeterAdapter = "2".equals(job.getTaximeterVersion())
                ? new TaximeterV2Adapter(this, this.job)
                : new TaximeterV1Adapter(this, this.job);

        taximeterAdapter.setOnTaximeterUpdate((data) -> {
            updateTaximeter(
                    data.getTotalCost(),
                    data.getTotalDistanceRounded()
            );
        });

        // The dialog cannot be cancelled, so the screen stays blocked until the adapter calls the
        // connect callback.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.wait);
        progressDialog.setMessage(getString(R.string.taximeter_initializing));
        progressDialog.show();

        taximeterAdapter.connect(job, () -> {
            progressDialog.dismiss();
        });
    }

    /**
     * Sticky, main-thread subscription, so the latest location state is applied as soon as the
     * subscription is made and the view can be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LocationAvailabilityEvent event) {
        if (event.isLocationAvailable()) {
            warningMessageTextView.setVisibility(View.GONE);
        } else {
            // Integer division truncates: 45,500 ms without location is shown as 45 seconds.
            int seconds = (int) (event.getMilisWithoutLocation() / 1000);
            warningMessageTextView.setText(
                    String.format(
                            getString(R.string.no_location_message),
                            seconds
                    )
            );
            warningMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view of job_activity_2 once; the fields keep these references for the life of
     * the activity.
     */
    private void bindViews() {
        // Aviso /Erro /Notificação
        jobCanceledMessageLinearLayout = findViewById(R.id.jobCanceledMessageLinearLayout);
        jobCanceledTextView = findViewById(R.id.jobCanceledTextView);

        // Taximetro
        taximeterLayout = findViewById(R.id.taximeterLayout);
        taximeterPriceLayout = findViewById(R.id.taximeterPriceLayout);
        taximeterDistanceLayout = findViewById(R.id.taximeterDistanceLayout);
        taximeterDistanceTextView = findViewById(R.id.taximeterDistanceTextView);
        taximeterPriceLabelTextView = findViewById(R.id.taximeterPriceLabelTextView);
        taximeterPriceTextView = findViewById(R.id.taximeterPriceTextView);

        // Paradometro
        stoppedTimeCounterLayout = findViewById(R.id.stoppedTimeCounterLayout);
        stoppedTimeTextView = findViewById(R.id.stoppedTimeTextView);
        stoppedTimeStartButton = findViewById(R.id.stoppedTimeStartButton);
        stoppedTimeStopButton = findViewById(R.id.stoppedTimeStopButton);

        // Dados da corrida
        paymentTypeTextView = findViewById(R.id.paymentTypeTextView);

        clientLayout = findViewById(R.id.clientLayout);
        clientTextView = findViewById(R.id.clientTextView);
        passengerLayout = findViewById(R.id.passengerLayout);
        passengerTextView = findViewById(R.id.passengerTextView);
        originLayout = findViewById(R.id.originLayout);
        originTextView = findViewById(R.id.originTextView);
        destinationLayout = findViewById(R.id.destinationLayout);
        destinationTextView = findViewById(R.id.destinationTextView);
        referenceLayout = findViewById(R.id.referenceLayout);
        referenceTextView = findViewById(R.id.referenceTextView);

        multiplePassengerLayout = findViewById(R.id.multiplePassengerLayout);
        passengersTabLayout = findViewById(R.id.passengersTabLayout);
        passengersViewPager = findViewById(R.id.viewPager);

        observationLayout = findViewById(R.id.observationLayout);
        observationTextView = findViewById(R.id.observationTextView);

        voucherLayout = findViewById(R.id.voucherLayout);
        voucherTitleTextView = findViewById(R.id.voucherTitleTextView);
        voucherValueTextView = findViewById(R.id.voucherValueTextView);
        scanVoucherButton = findViewById(R.id.scanVoucherButton);

        kmStartLayout = findViewById(R.id.kmStartLayout);
        kmStartTextView = findViewById(R.id.kmStartTextView);

        kmEndLayout = findViewById(R.id.kmEndLayout);
        kmEndTextView = findViewById(R.id.kmEndTextView);

        kmTotalLayout = findViewById(R.id.kmTotalLayout);
        kmTotalTextView = findViewById(R.id.kmTotalTextView);

        priceLayout = findViewById(R.id.priceLayout);
        priceTextView = findViewById(R.id.priceTextView);

        discountLayout = findViewById(R.id.discountLayout);
        discountTextView = findViewById(R.id.discountTextView);

        discount2Layout = findViewById(R.id.discount2Layout);
        discount2LabelTextView = findViewById(R.id.discount2LabelTextView);
        discount2TextView = findViewById(R.id.discount2TextView);

        paymentField1Layout = findViewById(R.id.paymentField1Layout);
        paymentField1LabelTextView = findViewById(R.id.paymentField1LabelTextView);
        paymentField1TextView = findViewById(R.id.paymentField1TextView);

        paymentField2Layout = findViewById(R.id.paymentField2Layout);
        paymentField2LabelTextView = findViewById(R.id.paymentField2LabelTextView);
        paymentField2TextView = findViewById(R.id.paymentField2TextView);

        paymentField3Layout = findViewById(R.id.paymentField3Layout);
        paymentField3LabelTextView = findViewById(R.id.paymentField3LabelTextView);
        paymentField3TextView = findViewById(R.id.paymentField3TextView);

        paymentField4Layout = findViewById(R.id.paymentField4Layout);
        paymentField4LabelTextView = findViewById(R.id.paymentField4LabelTextView);
        paymentField4TextView = findViewById(R.id.paymentField4TextView);

        totalPriceLayout = findViewById(R.id.totalPriceLayout);
        totalPriceTextView = findViewById(R.id.totalPriceTextView);

        jobStartLayout = findViewById(R.id.jobStartLayout);
        jobStartTextView = findViewById(R.id.jobStartTextView);

        jobEndLayout = findViewById(R.id.jobEndLayout);
        jobEndTextView = findViewById(R.id.jobEndTextView);

        statusLayout = findViewById(R.id.statusLayout);
        statusTextView = findViewById(R.id.statusTextView);

        // Rodape
        sendMessageToBaseButton = findViewById(R.id.sendMessageToBaseButton);
        forecastButton = findViewById(R.id.forecastButton);
        startTripButton = findViewById(R.id.startTripButton);
        navigateToOriginButton = findViewById(R.id.navigateToOriginButton);
        navigateToDestinationButton = findViewById(R.id.navigateToDestinationButton);
        atOriginButton = findViewById(R.id.atOriginButton);
        finishButton = findViewById(R.id.finishButton);
        embarkButton = findViewById(R.id.embarkButton);
        disembarkButton = findViewById(R.id.disembarkButton);
        closeButton = findViewById(R.id.closeButton);

        // Avisos
        warningMessageTextView = findViewById(R.id.warningMessageTextView);
    }

    /**
     * Wires listeners, then loads the ride and its passengers from local storage; any missing
     * piece (intent, id, job, passenger) shows a toast and closes the activity before setupDone is
     * set.
     */
    private void setup(Bundle savedInstanceState) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Handler bound to the main thread's looper, used for the finish timeout.
        handler = new Handler();

        taximeterLayout.setOnClickListener(
                (v) -> {
                    startActivity(
                            new Intent(
                                    this,
                                    TaximeterDetailsActivity.class
                            )
                    );
                }
        );

        taximeterPriceTextView.setText("");
        taximeterDistanceTextView.setText("");

        stoppedTimeStartButton.setOnClickListener((v) -> startStoppedTimeCounter());
        stoppedTimeStopButton.setOnClickListener((v) -> stopStoppedTimeCounter());

        // The configurable passenger label is written here, but showJob() later replaces this text
        // with the passenger name.
        Preferences preferences = Preferences.getInstance(this);
        String jobPassengerLabel = preferences.getJobPassengerLabel() + ":";
        passengerTextView.setText(jobPassengerLabel);

        sendMessageToBaseButton.setOnClickListener((v) -> showSendMessageToBaseDialog());
        forecastButton.setOnClickListener((v) -> onForecastButtonClick());
        startTripButton.setOnClickListener((v) -> onStartTripButtonClick());
        navigateToOriginButton.setOnClickListener
                (
                        (v) -> {
                            // The saved navigation-app preference may be null, in which case
                            // navigateTo() asks the driver to pick one when both apps are
                            // installed.
                            String navigationApp = Preferences.getInstance(this).getString("navigationAppPref");
                            navigateToOrigin(navigationApp);
                        }
                );

        navigateToDestinationButton.setOnClickListener
                (
                        (v) -> {
                            String navigationApp = Preferences.getInstance(this).getString("navigationAppPref");
                            navigateToDestination(navigationApp);
                        }
                );
        atOriginButton.setOnClickListener((v) -> onAtOriginButtonClick());
        finishButton.setOnClickListener((v) -> startFinishJobProcess());
        embarkButton.setOnClickListener((v) -> onEmbarkButtonClick());
        disembarkButton.setOnClickListener((v) -> onDisembarkButtonClick());
        closeButton.setOnClickListener((v) -> finish());

        warningMessageTextView.setVisibility(View.GONE);

        scanVoucherButton.setOnClickListener((v) -> scanVoucher());

        // Any exception while loading closes the screen with a toast instead of leaving a partly
        // built one.
        try {
            Intent intent = getIntent();

            if (intent == null) {
                finishJobNotFound();
                return;
            }

            String qru = intent.getStringExtra(EXTRA_IN_QRU);
            if (qru == null) {
                finishJobNotFound();
                return;
            }

            job = Job.findByQru(qru);

            if (job == null) {
                finishJobNotFound();
                return;
            }

            // These four statuses switch showJob() to the summary layout with all action buttons
            // hidden; isReadOnly is not recomputed later.
            isReadOnly
                    = job.getStatus().equals("Recebida")
                    || job.getStatus().equals("Finalizada")
                    || job.getStatus().equals("Sem Resposta")
                    || job.getStatus().equals("Rejeitada");

            // A Job deve ter pelo menos 1 passageiro
            jobPassengers = JobPassenger.findAllByQruOrderByPassengerId(job.getQru());

            // A null or empty passenger list is treated the same as a missing passenger: the
            // screen closes, since showJob() and the buttons read firstPassenger.
            firstPassenger
                    = (jobPassengers != null && jobPassengers.size() > 0)
                    ? jobPassengers.get(0)
                    : null;

            if (firstPassenger == null) {
                AppToast.show(this, R.string.passenger_not_found);
                finish();
                return;
            }

            // The listener is added before setupWithViewPager so it sees the tab selections made
            // by the pager, keeping currentPassengerTab in step with the page.
            sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            passengersViewPager.setAdapter(sectionsPagerAdapter);
            // Switching tab changes the current passenger, so both the passenger fragment and the
            // button set are redrawn.
            passengersTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    currentPassengerTab = tab.getPosition();
                    showCurrentPassenger();
                    showJob();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            passengersTabLayout.setupWithViewPager(passengersViewPager);

            // Runs before the first showJob(), so a status carried by the launching message is
            // already in the reloaded job when the screen is drawn.
            if (intent.hasExtra(EXTRA_IN_JOB_UPDATE_MESSAGE)) {
                onMessage((JobUpdateMessage) intent.getSerializableExtra(EXTRA_IN_JOB_UPDATE_MESSAGE));
            }

            setTitle(job.getQruMessage());

            showJob();

            updateStoppedTime();

            // The alert is non-cancelable and only offers OK; the sound plays once alongside it.
            if (intent.hasExtra(EXTRA_IN_USER_MESSAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.attention)
                        .setMessage(intent.getStringExtra(EXTRA_IN_USER_MESSAGE))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

                if (intent.hasExtra(EXTRA_IN_SOUND_RES_ID)) {
                    Integer soundId = intent.getIntExtra(EXTRA_IN_SOUND_RES_ID, 0);

                    if (soundId != 0) {
                        SoundService.play(soundId, this);
                    }
                }
            }

            // From here on showJob() draws; reaching this line means job, jobPassengers and
            // firstPassenger are all non-null.
            setupDone = true;

        } catch (Exception e) {
            // Same handling as onStart: a toast and finish() rather than a crash.
            AppToast.show(this, R.string.could_not_show_ride);
            Log.d(TAG, "erro inesperado", e);
            finish();
        }
    }

    /**
     * Used for any missing input in setup(): toast, then close.
     */
    private void finishJobNotFound() {
        AppToast.show(this, R.string.ride_not_found);
        finish();
    }

    /**
     * Called from the taximeter update callback and after a finalization is cleared; it shows the
     * fare with discounts applied and flags it red when under the minimum.
     */
    public void updateTaximeter(double totalPrice, double totalDistance) {
        // A last segment, when the adapter has one, supplies the cost instead of the running
        // total.
        TaximeterJobData segment = taximeterAdapter.getLastSegment();
        Double lastSegmentCost = segment != null ? segment.getTotalCost() : null;

        // The cost passes through the job's discounts before display; for example a raw 50.00
        // becomes whatever calculatePriceTotalWithDiscounts returns for 50.00.
        double price = lastSegmentCost != null ? lastSegmentCost : totalPrice;
        // The minimum is looked up for the discounted price, and setPriceTextAndColor shows that
        // minimum in red when the discounted price is below it.
        price = JobService.calculatePriceTotalWithDiscounts(job, price);
        Double minPrice = JobService.getMinPrice(job, price);

        int textColor = AppThemeService.isAppThemeLight(this)
            ? getResources().getColor(R.color.colorPrimary)
            : getResources().getColor(R.color.colorWarningLight);
        setPriceTextAndColor(taximeterPriceTextView, price, minPrice, true, textColor);

        // Distance is rounded to one decimal before display, e.g. 12.46 km shows as 12.5 in a dot
        // locale or 12,5 in a comma locale.
        double distance = MathUtil.round(totalDistance, 1);
        taximeterDistanceTextView.setText(
                String.format(LocaleUtil.getCurrent(), "%.1f", distance)
        );
    }

    /**
     * Total stopped time up to the server-adjusted clock, formatted as an interval; called once in
     * setup() and then by the periodic task.
     */
    private void updateStoppedTime() {
        long stoppedTime = job.getStoppedTimeTotalUntil(Preferences.getInstance().getServerDate());
        stoppedTimeTextView.setText(IntervalUtil.formatMillis(stoppedTime));
    }

    /**
     * The counter start is stored on the job and saved before the refresh task starts, so a
     * restart of the screen can resume it in onStart.
     */
    private void startStoppedTimeCounter() {
        Date currentDate = Preferences.getInstance(this).getServerDate();
        job.stoppedTimeCounterStart(currentDate);
        job.save();
        updateStoppedTimeTotalTask.start();
        toggleStoppedTimeButtons(true);
    }

    /**
     * Mirror of the start: the stop time is stored and saved, the refresh halts and the start
     * button returns.
     */
    private void stopStoppedTimeCounter() {
        Date currentDate = Preferences.getInstance(this).getServerDate();
        job.stoppedTimeCounterStop(currentDate);
        job.save();
        updateStoppedTimeTotalTask.stop();
        toggleStoppedTimeButtons(false);
    }

    /**
     * Exactly one of the two buttons is visible: stop while counting, start otherwise.
     */
    private void toggleStoppedTimeButtons(boolean started) {
        stoppedTimeStartButton.setVisibility(started ? View.GONE : View.VISIBLE);
        stoppedTimeStopButton.setVisibility(started ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks embark, disembark or finish for the selected passenger on a multi-passenger ride; all
     * three are hidden first and at most one is shown again.
     */
    private void showCurrentPassengerButtons() {
        JobPassenger currentPassenger = jobPassengers.get(currentPassengerTab);
        List<JobPassenger> passengersToDisembark = passengersToDisembark();

        embarkButton.setVisibility(View.GONE);
        disembarkButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);

        // When a single passenger is left on board or waiting, only that passenger's tab gets a
        // button: embark if not yet embarked, otherwise finish, which closes the whole ride.
        // Example: three passengers, two already disembarked, third selected and embarked → finish
        // appears.
        if (passengersToDisembark.size() == 1) {
            if (currentPassenger.equals(passengersToDisembark.get(0))) {
                if (currentPassenger.getEmbarkedAt() == null) {
                    embarkButton.setVisibility(View.VISIBLE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
            }

        } else {
            if (currentPassenger.getEmbarkedAt() == null) {
                embarkButton.setVisibility(View.VISIBLE);
            } else if (currentPassenger.getDisembarkedAt() == null) {
                disembarkButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws every section from the job, firstPassenger and isReadOnly; it is called after each
     * status change, passenger change and tab switch, so visibility decisions here must not depend
     * on what was shown before.
     */
    private void showJob() {
        if (!setupDone) {
            return;
        }

        // Light theme uses the primary color and dark theme a warning color for the taximeter
        // label, matching updateTaximeter().
        int tint = AppThemeService.isAppThemeLight(this)
                ? getResources().getColor(R.color.colorPrimary)
                : getResources().getColor(R.color.colorWarningLight);

        taximeterPriceLabelTextView.setTextColor(tint);

        // Initial taximeter and counter visibility; the read-only and status branches below
        // override these for most statuses.
        taximeterLayout.setVisibility(job.isFlagTaximeterActive() && job.isShowJobTaximeter() ? View.VISIBLE : View.GONE);
        stoppedTimeCounterLayout.setVisibility(job.showStoppedTimeCounter() ? View.VISIBLE : View.GONE);

        taximeterPriceLayout.setVisibility(job.isShowTaximeterPrice() ? View.VISIBLE : View.GONE);
        taximeterDistanceLayout.setVisibility(job.isShowTaximeterDistance() ? View.VISIBLE : View.GONE);
        stoppedTimeCounterLayout.setVisibility(job.showStoppedTimeCounter() ? View.VISIBLE : View.GONE);

        // Restores the start/stop button pair from the saved counter state.
        toggleStoppedTimeButtons(job.isStoppedTimeCounterStarted());

        paymentTypeTextView.setText(StringUtil.notEmptyOrElse(job.getPaymentType(), ""));

        clientTextView.setText(job.getClient());
        // Header fields come from the first passenger; a multi-passenger ride shows the
        // per-passenger details in the tab fragments instead.
        passengerTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getName(), ""));
        originTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getAddressOrigin(), ""));
        referenceTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getAddressOriginReference(), ""));
        destinationTextView.setText(StringUtil.notEmptyOrElse(firstPassenger.getAddressDestination(), ""));

        // One passenger uses the plain passenger row; two or more use the tabs and pager.
        if (jobPassengers.size() == 1) {
            passengerLayout.setVisibility(View.VISIBLE);
            multiplePassengerLayout.setVisibility(View.GONE);
            passengersTabLayout.setVisibility(View.GONE);
            passengersViewPager.setVisibility(View.GONE);

        } else {
            passengerLayout.setVisibility(View.GONE);
            multiplePassengerLayout.setVisibility(View.VISIBLE);
            passengersTabLayout.setVisibility(View.VISIBLE);
            passengersViewPager.setVisibility(View.VISIBLE);
        }

        embarkButton.setVisibility(View.GONE);
        disembarkButton.setVisibility(View.GONE);

        observationTextView.setText(StringUtil.notEmptyOrElse(job.getObservation(), ""));

        voucherTitleTextView.setText(Preferences.getInstance(this).getVoucherLabel());
        voucherValueTextView.setText(job.getVoucher());

        kmStartTextView.setText("");
        kmEndTextView.setText("");
        kmTotalTextView.setText("");

        boolean hasPaymentField1 = false;
        boolean hasPaymentField2 = false;
        boolean hasPaymentField3 = false;
        boolean hasPaymentField4 = false;
        boolean hasDiscount = false;

        // A payment field is shown only when its price is non-null and non-zero; a missing label
        // falls back to a numbered default string.
        if (job.getPaymentField1Price() == null || job.getPaymentField1Price() == 0) {
            paymentField1Layout.setVisibility(View.GONE);

        } else {
            paymentField1LabelTextView.setText(LangUtil.valueOrElse(job.getPaymentField1(), R.string.new_job_activity_field_1) + ":");
            paymentField1TextView.setText(String.format(LocaleUtil.getCurrent(this), getString(R.string.currency), job.getPaymentField1Price()));

            hasPaymentField1 = true;
        }

        if (job.getPaymentField2Price() == null || job.getPaymentField2Price() == 0) {
            paymentField2Layout.setVisibility(View.GONE);

        } else {
            paymentField2LabelTextView.setText(LangUtil.valueOrElse(job.getPaymentField2(), R.string.new_job_activity_field_2) + ":");
            paymentField2TextView.setText(String.format(getString(R.string.currency), job.getPaymentField2Price()));

            hasPaymentField2 = true;
        }

        if (job.getPaymentField3Price() == null || job.getPaymentField3Price() == 0) {
            paymentField3Layout.setVisibility(View.GONE);

        } else {
            paymentField3LabelTextView.setText(LangUtil.valueOrElse(job.getPaymentField3(), R.string.new_job_activity_field_3) + ":");
            paymentField3TextView.setText(String.format(getString(R.string.currency), job.getPaymentField3Price()));

            hasPaymentField3 = true;
        }

        if (job.getPaymentField4Price() == null || job.getPaymentField4Price() == 0) {
            paymentField4Layout.setVisibility(View.GONE);

        } else {
            paymentField4LabelTextView.setText(LangUtil.valueOrElse(job.getPaymentField4(), R.string.new_job_activity_field_4) + ":");
            paymentField4TextView.setText(String.format(getString(R.string.currency), job.getPaymentField4Price()));

            hasPaymentField4 = true;
        }

        // A percentage discount takes precedence; the fixed-value discount is considered only when
        // the percentage is null or 0.
        if (LangUtil.valueOrElse(job.getDiscountPercent(), 0.00) == 0) {
            discountLayout.setVisibility(View.GONE);

        } else {
            discountTextView.setText(String.format("%.2f%%", job.getDiscountPercent()));
            hasDiscount = true;
        }

        // Example: percent 0 and value 5.00 → the discount row shows the value 5.00 formatted as
        // currency.
        if (!hasDiscount) {
            if (LangUtil.valueOrElse(job.getDiscountValue(), 0.00) == 0) {
                discountLayout.setVisibility(View.GONE);

            } else {
                discountLayout.setVisibility(View.VISIBLE);
                discountTextView.setText(getString(R.string.currency, job.getDiscountValue()));
                hasDiscount = true;
            }
        }

        // The second discount has its own label and row, independent of the first.
        if (LangUtil.valueOrElse(job.getDiscountValue2(), 0.00) == 0) {
            discount2Layout.setVisibility(View.GONE);

        } else {
            discount2LabelTextView.setText(job.getDiscountValue2Label());
            discount2TextView.setText(getString(R.string.currency, job.getDiscountValue2()));
        }

        // The base price row is shown only when it would differ from the total, i.e. when an extra
        // field or a discount is present; otherwise only the total appears.
        if (
                (hasPaymentField1 && LangUtil.valueOrElse(job.getPaymentField1Price(), 0.00) > 0)
                || (hasPaymentField2 && LangUtil.valueOrElse(job.getPaymentField2Price(), 0.00) > 0)
                || (hasPaymentField3 && LangUtil.valueOrElse(job.getPaymentField3Price(), 0.00) > 0)
                || (hasPaymentField4 && LangUtil.valueOrElse(job.getPaymentField4Price(), 0.00) > 0)
                || hasDiscount
        ) {
            priceTextView.setText(
                    job.getPrice() == null
                            ? ""
                            : String.format(getString(R.string.currency), job.getPrice())
            );

        } else {
            priceLayout.setVisibility(View.GONE);
        }

        // Outside read-only mode the price rows set above are hidden again further down; they
        // matter for the read-only summary.
        showBodyTotalPrice();

        // Start and end times show day, month, hour and minute only, using the device's default
        // locale and time zone.
        DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM HH:mm");

        jobStartTextView.setText(job.getStartedAt() == null ? "" : dateTimeFormat.format(job.getStartedAt()));
        jobEndTextView.setText(job.getFinishedAt() == null ? "" : dateTimeFormat.format(job.getFinishedAt()));
        statusTextView.setText(job.getStatus());

        // Summary layout: totals, km total and voucher stay visible, and every action button is
        // hidden, so a read-only ride cannot be acted on from here.
        if (isReadOnly) {
            taximeterLayout.setVisibility(View.GONE);
            stoppedTimeCounterLayout.setVisibility(View.GONE);

            // A voucher of "0" (after trimming) counts as no voucher; when one exists the scan
            // button remains only if the job allows scanning.
            if (StringUtil.isNullOrEmpty(job.getVoucher()) || job.getVoucher().trim().equals("0")) {
                voucherLayout.setVisibility(View.GONE);
            } else {
                if (!job.isScanVoucher()) {
                    scanVoucherButton.setVisibility(View.GONE);
                }
            }

            kmStartLayout.setVisibility(View.GONE);
            kmEndLayout.setVisibility(View.GONE);

            // Km total is shown with two decimals when known; start and end km rows are never
            // shown in this layout.
            if (job.getKmTotal() != null) {
                kmTotalTextView.setText(String.format(LocaleUtil.getCurrent(this), "%.2f", job.getKmTotal()));
                kmTotalLayout.setVisibility(View.VISIBLE);

            } else {
                kmTotalLayout.setVisibility(View.GONE);
            }

            jobCanceledMessageLinearLayout.setVisibility(View.GONE);

            sendMessageToBaseButton.setVisibility(View.GONE);
            forecastButton.setVisibility(View.GONE);
            startTripButton.setVisibility(View.GONE);
            navigateToOriginButton.setVisibility(View.GONE);
            navigateToDestinationButton.setVisibility(View.GONE);
            atOriginButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

        } else {
            // Active rides hide the whole financial summary; the status branches then choose the
            // action buttons.
            voucherLayout.setVisibility(View.GONE);
            kmStartLayout.setVisibility(View.GONE);
            kmEndLayout.setVisibility(View.GONE);
            kmTotalLayout.setVisibility(View.GONE);

            priceLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            paymentField1Layout.setVisibility(View.GONE);
            paymentField2Layout.setVisibility(View.GONE);
            paymentField3Layout.setVisibility(View.GONE);
            paymentField4Layout.setVisibility(View.GONE);
            totalPriceLayout.setVisibility(View.GONE);
            jobStartLayout.setVisibility(View.GONE);
            jobEndLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);

            // Accepted: the driver either sends an ETA first (when the job asks for a forecast) or
            // can go straight to "at origin" and "start".
            if (job.getStatus().equals("Aceita")) {
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterLayout.setVisibility(View.GONE);
                stoppedTimeCounterLayout.setVisibility(View.GONE);

                originLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);

                // While a forecast is required, the forecast button replaces at-origin, start and
                // navigation, so the driver must send an ETA first.
                if (job.isAskForecast()) {
                    forecastButton.setVisibility(View.VISIBLE);
                    atOriginButton.setVisibility(View.GONE);
                    startTripButton.setVisibility(View.GONE);
                    navigateToOriginButton.setVisibility(View.GONE);

                } else {
                    forecastButton.setVisibility(View.GONE);
                    atOriginButton.setVisibility(View.VISIBLE);
                    startTripButton.setVisibility(View.VISIBLE);

                    // Navigation to the origin needs both coordinates; without them the button
                    // keeps whatever visibility it had.
                    if (firstPassenger.getLatitudeOrigin() != null && firstPassenger.getLongitudeOrigin() != null) {
                        navigateToOriginButton.setVisibility(View.VISIBLE);
                    }
                }

                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);

                } else {
                    // Destination visibility widens as the ride advances: here only "AfterReceive"
                    // shows it, "Previsao" and "No Local" also allow "AfterPrev", and "Iniciada"
                    // adds "AfterStart".
                    if ("AfterReceive".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);

                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }

                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                navigateToDestinationButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);

            } else if (job.getStatus().equals("Previsao")) {
                // Forecast sent: the driver can start, navigate to the origin or report arrival;
                // the destination is shown for "AfterReceive" or "AfterPrev".
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterLayout.setVisibility(View.GONE);
                stoppedTimeCounterLayout.setVisibility(View.GONE);

                originLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);

                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);

                } else {
                    if ("AfterReceive".equals(job.getShowDestination())
                            || "AfterPrev".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);

                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }

                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.VISIBLE);

                if (firstPassenger.getLatitudeOrigin() != null && firstPassenger.getLongitudeOrigin() != null) {
                    navigateToOriginButton.setVisibility(View.VISIBLE);
                }

                navigateToDestinationButton.setVisibility(View.GONE);
                atOriginButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);

            } else if (job.getStatus().equals("No Local")) {
                // At the origin: navigation to origin is hidden, and start and at-origin stay
                // available.
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterLayout.setVisibility(View.GONE);
                stoppedTimeCounterLayout.setVisibility(View.GONE);

                originLayout.setVisibility(View.VISIBLE);
                referenceLayout.setVisibility(View.VISIBLE);

                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);

                } else {
                    if ("AfterReceive".equals(job.getShowDestination())
                            || "AfterPrev".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);

                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }

                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.VISIBLE);

                navigateToOriginButton.setVisibility(View.GONE);
                navigateToDestinationButton.setVisibility(View.GONE);

                atOriginButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);

            } else if (job.getStatus().equals("Iniciada")) {
                // Trip started: the taximeter card needs a connected adapter and the job's show
                // flag; the counter card needs its flag.
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);

                // Without an adapter the card keeps the visibility set earlier in showJob.
                if (taximeterAdapter != null && job.isShowJobTaximeter()) {
                    taximeterLayout.setVisibility(View.VISIBLE);
                }

                if (job.showStoppedTimeCounter()) {
                    stoppedTimeCounterLayout.setVisibility(View.VISIBLE);
                }

                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);

                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);

                } else {
                    if ("AfterReceive".equals(job.getShowDestination())
                            || "AfterStart".equals(job.getShowDestination())
                            || "AfterPrev".equals(job.getShowDestination())) {
                        destinationLayout.setVisibility(View.VISIBLE);

                    } else {
                        destinationLayout.setVisibility(View.GONE);
                    }
                }

                sendMessageToBaseButton.setVisibility(View.VISIBLE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.GONE);

                // Navigation targets the selected passenger: origin until embarked, then
                // destination until disembarked, if its coordinates exist.
                JobPassenger currentPassenger = getCurrentPassenger();
                if (currentPassenger.getLatitudeOrigin() != null && currentPassenger.getLongitudeOrigin() != null) {
                    if (currentPassenger.getEmbarkedAt() == null) { // Ainda não embarcou
                        navigateToOriginButton.setVisibility(View.VISIBLE);

                    } else {
                        navigateToOriginButton.setVisibility(View.GONE);

                        if (currentPassenger.getLatitudeDestination() != null
                                && currentPassenger.getLongitudeDestination() != null
                                && currentPassenger.getDisembarkedAt() == null) {
                            navigateToDestinationButton.setVisibility(View.VISIBLE);

                        } else {
                            navigateToDestinationButton.setVisibility(View.GONE);
                        }
                    }

                } else {
                    navigateToOriginButton.setVisibility(View.GONE);
                }

                // On a shared ride, "at origin" is offered again for a passenger who has not
                // boarded yet.
                if (jobPassengers.size() > 1 && currentPassenger.getEmbarkedAt() == null ) {
                    atOriginButton.setVisibility(View.VISIBLE);
                } else {
                    atOriginButton.setVisibility(View.GONE);
                }

                // Single-passenger rides can finish directly; shared rides defer to the
                // per-passenger embark/disembark/finish logic.
                if (jobPassengers.size() > 1) {
                    showCurrentPassengerButtons();

                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }

                closeButton.setVisibility(View.GONE);

            } else if (job.getStatus().equals("Cancelada")) {
                // Cancelled: the cancel banner (text set by onCanceledMessage) and a close button
                // are the only actions.
                jobCanceledMessageLinearLayout.setVisibility(View.VISIBLE);

                taximeterLayout.setVisibility(View.GONE);
                stoppedTimeCounterLayout.setVisibility(View.GONE);

                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);

                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);

                } else {
                    destinationLayout.setVisibility(View.VISIBLE);
                }

                sendMessageToBaseButton.setVisibility(View.GONE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.GONE);

                navigateToOriginButton.setVisibility(View.GONE);
                navigateToDestinationButton.setVisibility(View.GONE);

                atOriginButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);

            } else if (job.getStatus().equals("Finalizada")) {
                // Finished: like cancelled but without the banner; reached when the status changed
                // after isReadOnly was computed.
                jobCanceledMessageLinearLayout.setVisibility(View.GONE);
                taximeterLayout.setVisibility(View.GONE);
                stoppedTimeCounterLayout.setVisibility(View.GONE);

                originLayout.setVisibility(View.GONE);
                referenceLayout.setVisibility(View.GONE);

                if (StringUtil.isNullOrEmpty(firstPassenger.getAddressDestination())) {
                    destinationLayout.setVisibility(View.GONE);
                } else {
                    destinationLayout.setVisibility(View.VISIBLE);
                }

                sendMessageToBaseButton.setVisibility(View.GONE);
                forecastButton.setVisibility(View.GONE);
                startTripButton.setVisibility(View.GONE);

                navigateToOriginButton.setVisibility(View.GONE);
                navigateToDestinationButton.setVisibility(View.GONE);
                atOriginButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        // Empty optional fields hide their rows last, overriding any VISIBLE set by the status
        // branches above.
        if (StringUtil.isNullOrEmpty(firstPassenger.getAddressOriginReference())) {
            referenceLayout.setVisibility(View.GONE);
        }

        if (StringUtil.isNullOrEmpty(job.getObservation())) {
            observationLayout.setVisibility(View.GONE);
        }

        if (StringUtil.isNullOrEmpty(job.getClient())) {
            clientLayout.setVisibility(View.GONE);
        }

        if (StringUtil.isNullOrEmpty(firstPassenger.getAddressOriginReference())) {
            referenceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored total minus the second discount; a null total leaves the text empty.
     * Example: total 50.00 and second discount 5.00 → 45.00.
     */
    private void showBodyTotalPrice() {
        String formattedTotalPrice = "";
        Double totalPrice = job.getTotalPrice();

        // A null second discount counts as 0.00.
        if (totalPrice != null) {
            Double discountValue2 = LangUtil.valueOrElse(job.getDiscountValue2(), 0.00);
            totalPrice = totalPrice - discountValue2;

            formattedTotalPrice = getString(R.string.currency, totalPrice);
        }

        totalPriceTextView.setText(formattedTotalPrice);
    }

    /**
     * Takes a photo of the voucher into a private file and starts the camera; on permission denial
     * it requests CAMERA and onRequestPermissionsResult calls this method again when granted.
     */
    private void scanVoucher() {
        // Without the permission, the request is made and this call ends; the camera starts on the
        // retry.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_SCAN_VOUCHER);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // With a null suffix Java appends ".tmp", so the file is named from the "voucher.jpg"
            // prefix plus a random part and ".tmp", inside the app's files directory.
            File photoFile = File.createTempFile("voucher.jpg", null, getFilesDir());
            voucherPhotoPath = photoFile.getAbsolutePath();

            // The camera app can only write through a content URI; the authority package name +
            // ".provider" must match a FileProvider declared with that authority.
            Uri photoURI = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    photoFile
            );

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, REQUEST_CODE_SCAN_VOUCHER);

        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
            AppToast.show(this, getString(R.string.could_not_scan) + Preferences.getInstance(this).getVoucherLabel() + ".");
        }
    }

    /**
     * True unless the job restricts the destination to after the forecast, in which case it is
     * true only for "Recebida", "Aceita" or "Rejeitada".
     */
    private boolean showDestination() {
        return !job.isShowDestinationAfterPrev()
                || job.getStatus().equals("Recebida")
                || job.getStatus().equals("Aceita")
                || job.getStatus().equals("Rejeitada");
    }

    /**
     * Offers fixed ETA choices; picking one posts the forecast and the ride moves to "Previsao".
     */
    private void onForecastButtonClick() {
        // The list returned is fixed (1 to 60 minutes) whatever the argument.
        List<Integer> jobForecastValues = createJobForecastValues(15);
        List<String> jobForecastLabels = createJobForecastLabels(jobForecastValues);

        new AlertDialog.Builder(this)
                .setTitle(R.string.prevision)
                .setItems
                        (
                                jobForecastLabels.toArray(new String[0]),
                                (di, pos) -> selectForecast(jobForecastValues.get(pos))
                        )
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Ten fixed minute values: 1, 5, 10, 15, 20, 25, 30, 40, 50, 60.
     */
    private List<Integer> createJobForecastValues(int defaultMinutes) {
        return Arrays.asList(1, 5, 10, 15, 20, 25, 30, 40, 50, 60);
    }

    /**
     * Builds one label per value, in the same order, so the dialog position indexes both lists.
     */
    private List<String> createJobForecastLabels(List<Integer> jobForecastValues) {
        List<String> jobForecastLabels = new ArrayList<>();

        for (Integer value : jobForecastValues) {
            // Singular only for 1: 1 → "1 min", 5 → "5 mins".
            String label = value == 1 ? " min" : " mins";
            label = value + label;

            jobForecastLabels.add(label);
        }

        return jobForecastLabels;
    }

    /**
     * Posts the ETA in the background behind a progress dialog; the local status changes only
     * after a successful response.
     */
    private void selectForecast(Integer minutes) {
        TaskExecutor.getInstance().queue(
                new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
                    @Override
                    public RemoteServiceResponse doInBackgroundOverride() {
                        MessageBuilder messageBuilder = new MessageBuilder(activity);

                        return RemoteService.postMessage(
                                messageBuilder.createJobStatusMessageForecast(job.getQru(), minutes),
                                activity
                        );
                    }

                    @Override
                    public void onCompleteOverride(RemoteServiceResponse response) {
                        // On success the status becomes "Previsao" and the screen redraws; on
                        // failure the status is untouched and a toast appears.
                        if (response.isSuccess()) {
                            job.setStatus("Previsao");
                            job.save();
                            showJob();

                        } else {
                            AppToast.show(JobActivity.this, R.string.message_send_generic_error);
                        }
                    }
                },
                Preferences.getInstance().getHttpTotalTimeout()
        );
    }

    /**
     * Start-trip chain: origin check, optional RE/password, distance-to-origin check, optional
     * start km, then startTrip().
     */
    private void onStartTripButtonClick() {
        // When the job requires reporting arrival first, start is blocked until the status is "No
        // Local".
        if (job.isAskOriginBeforeStart() && !"No Local".equals(job.getStatus())) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage(R.string.start_job_ask_origin_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        // The current passenger decides whether RE or password is asked.
        JobPassenger cp = getCurrentPassenger();

        // Authentication is skipped once the job's validated flag has been saved, so a restarted
        // screen does not ask again.
        if (JobService.askReStart(job, cp) || JobService.askPasswordStart(job, cp)) {
            // Only the text watchers in showReAndPasswordDialog save this flag; a match confirmed
            // with the OK button runs the chain without saving it.
            if (!job.isReAndPwdStartValidated()) {
                showReAndPasswordDialog(() -> {
                    validateOriginDistanceAndThen(() -> {
                        showAskKmStartDialogAndStartTrip();
                    });
                });

                return;
            }
        }

        validateOriginDistanceAndThen(() -> {
            showAskKmStartDialogAndStartTrip();
        });
    }

    /**
     * Asks for the RE, the password or both, as the job and current passenger require, and runs
     * onSuccess once they match.
     */
    private void showReAndPasswordDialog(Runnable onSuccess) {
        View v = getLayoutInflater().inflate(R.layout.re_password_dialog, null);
        JobPassenger cp = getCurrentPassenger();

        EditText reEditText = v.findViewById(R.id.reEditText);

        if (!JobService.askReStart(job, cp)) {
            reEditText.setVisibility(View.GONE);
        }

        EditText passwordEditText = v.findViewById(R.id.passwordEditText);

        if (!JobService.askPasswordStart(job, cp)) {
            passwordEditText.setVisibility(View.GONE);
        }

        // A password made only of digits gets a numeric password keyboard; anything else,
        // including an empty password, gets a text password keyboard.
        String password = StringUtil.notEmptyOrElse(cp.getPassword(), "");
        if (password.matches("\\d+")) {
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // On OK, a mismatch shows a toast and returns; the dialog still closes, as AlertDialog
        // buttons dismiss after their listener, so the driver must start over.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.authentication)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Each check runs only when that credential is required, so a
                                // hidden field is never compared.
                                if (JobService.askReStart(job, cp)) {
                                    String re = reEditText.getText().toString();

                                    if (!re.equals(cp.getRe())) {
                                        AppToast.show(JobActivity.this, R.string.new_job_activity_invalid_authentication);
                                        return;
                                    }
                                }

                                if (JobService.askPasswordStart(job, cp)) {
                                    String password = passwordEditText.getText().toString();

                                    if (!cp.passwordMatch(password)) {
                                        AppToast.show(JobActivity.this, R.string.new_job_activity_invalid_authentication);
                                        return;
                                    }
                                }

                                onSuccess.run();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // Applies the app's standard window flags and opens the keyboard together with the dialog.
        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Focus goes to the first visible field: RE when asked, otherwise the password.
        if (JobService.askReStart(job, cp)) {
            reEditText.requestFocus();
        } else {
            passwordEditText.requestFocus();
        }

        // Listeners are attached after show(); typing a matching value completes the dialog
        // without pressing OK.
        dialog.show();

        // Completes as soon as the RE matches and, when a password is also required, the password
        // matches too; it saves the validated flag, dismisses and runs onSuccess.
        reEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String re = s.toString();

                        // String equality with the passenger's RE: an exact, case-sensitive match.
                        boolean ok = re.equals(cp.getRe());

                        if (JobService.askPasswordStart(job, cp)) {
                            String password = passwordEditText.getText().toString();
                            ok = ok && cp.passwordMatch(password);
                        }

                        // Saving the flag lets onStartTripButtonClick skip this dialog on a later
                        // attempt.
                        if (ok) {
                            job.setReAndPwdStartValidated(true);
                            job.save();
                            dialog.dismiss();
                            onSuccess.run();
                        }
                    }
                }
        );

        // Password field watcher: the same rule with the roles swapped, checking the RE only when
        // it is asked.
        passwordEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String re = reEditText.getText().toString();

                        // Starts true so that, when no RE is asked, only the password decides.
                        boolean ok = true;

                        if (JobService.askReStart(job, cp)) {
                            ok = re.equals(cp.getRe());
                        }

                        String password = s.toString();
                        ok = ok && cp.passwordMatch(password);

                        if (ok) {
                            job.setReAndPwdStartValidated(true);
                            job.save();
                            dialog.dismiss();
                            onSuccess.run();
                        }
                    }
                }
        );
    }

    /**
     * The taximeter runs only when the job enables it and a stored TaximeterConfig exists and
     * reports itself valid.
     */
    private boolean isTaximeterActiveAndValid() {
        if (!job.isFlagTaximeterActive()) {
            return false;
        }

        TaximeterConfig taximeterConfig = Preferences.getInstance().getTaximeterConfig();

        return taximeterConfig != null && taximeterConfig.isValid();
    }

    /**
     * Runs function directly when the driver is close enough to the current passenger's origin, or
     * when the check cannot be made; otherwise asks for confirmation first.
     */
    private void validateOriginDistanceAndThen(Runnable function) {
        JobPassenger cp = getCurrentPassenger();

        // No configured limit disables the check.
        Long validateStartDistance = LongUtil.toLong(cp.getValidateStartDistance(), null);

        if (validateStartDistance == null) {
            function.run();
            return;
        }

        // Without a known location or origin coordinates the check cannot run, so the action
        // proceeds.
        Location myLocation = TaxifoneLocationService.getLastLocation();

        if (myLocation == null || cp.getLatitudeOrigin() == null
                || cp.getLongitudeOrigin() == null) {
            function.run();
            return;
        }

        // The provider string is only a label; the point exists to measure against.
        Location jobLocation = new Location("app");
        jobLocation.setLatitude(cp.getLatitudeOrigin());
        jobLocation.setLongitude(cp.getLongitudeOrigin());

        // distanceTo returns metres, so the limit is compared in metres: limit 200 and distance
        // 150 → proceed; distance 350 → ask.
        if (myLocation.distanceTo(jobLocation) <= validateStartDistance) {
            function.run();
            return;
        }

        Preferences p = Preferences.getInstance(this);

        // Names the passenger in the warning: just the label for one passenger, otherwise the
        // label plus the 1-based tab number, e.g. tab index 1 → label + " 2".
        String pax = jobPassengers.size() == 1
                ? p.getJobPassengerLabel()
                : p.getJobPassengerLabel() + " " + (currentPassengerTab + 1);

        // "Yes" runs the action anyway; "No" abandons it.
        new TaxifoneAlertDialogBuilder(this)
                .setCancelable(false)
                .setTitle(R.string.attention)
                .setMessage(String.format(getString(R.string.you_are_not_at_the_start_charging_for_the_ride), pax))
                .setPositiveButton(R.string.yes, (di, pos) -> function.run())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * When the job asks for the starting km, collects it, saves it on the job and then starts the
     * trip; otherwise starts at once.
     */
    private void showAskKmStartDialogAndStartTrip() {
        if (job.isAskKmStart()) {
            View inflatedLayout = this.getLayoutInflater().inflate(R.layout.km_alertdialog, null);

            final EditText km = inflatedLayout.findViewById(R.id.kmEditText);

            // The job decides whether km readings carry one decimal or are whole numbers.
            final boolean kmHasDecimals = job.isKmHasDecimals();

            // One-decimal mode: the mask keeps one decimal place, up to 8 characters, prefilled
            // with the saved start km or 0.0.
            if (kmHasDecimals) {
                km.addTextChangedListener(createOneDecimalMask(km, null));
                km.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

                double startKm = job.getKmStart() != null ? job.getKmStart() : 0;
                km.setText(String.format(LocaleUtil.getCurrent(this), "%.1f", startKm));

            } else {
                // Whole-number mode: digits only, up to 6 characters, prefilled only when a
                // positive start km was saved.
                km.setInputType(InputType.TYPE_CLASS_NUMBER);
                km.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                double startKm = job.getKmStart() != null ? job.getKmStart() : 0.0;

                if (startKm > 0) {
                    km.setText(String.format(LocaleUtil.getCurrent(this), "%d", (int) startKm));
                }
            }

            // Cursor goes to the end so typing extends the value through the mask.
            km.setSelection(km.getText().length());

            // On OK the text is parsed with the current locale's number format; on failure a toast
            // appears and the trip is not started.
            AlertDialog dialog = new AlertDialog
                    .Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.initial_km)
                    .setView(inflatedLayout)
                    .setPositiveButton(
                            android.R.string.ok,
                            (d, e) -> {
                                Double kmStart = null;

                                // NumberFormat reads the locale's decimal separator, e.g. "1234,5"
                                // → 1234.5 in a comma locale.
                                try {
                                    kmStart = NumberFormat.getInstance(LocaleUtil.getCurrent(this)).parse(km.getText().toString()).doubleValue();
                                } catch (Exception e2) {
                                    // Do nothing
                                }

                                // A parse failure leaves kmStart null; the saved start km stays as
                                // it was.
                                if (kmStart == null) {
                                    AppToast.show(this, R.string.invalid_mileage);

                                } else {
                                    job.setKmStart(kmStart);
                                    job.save();

                                    startTrip();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            UIUtil.addAppStandardWindowFlags(dialog.getWindow());
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            km.requestFocus();

            dialog.show();

        } else {
            startTrip();
        }
    }

    /**
     * Marks the current passenger on board on a shared ride, then posts status "Iniciada" with the
     * start km behind a progress dialog.
     */
    private void startTrip() {
        // On a shared ride the passenger is marked embarked before the server replies, and that
        // stays saved even if the post fails.
        if (jobPassengers.size() > 1) {
            embarkCurrentPassenger();
        }

        // The start km saved earlier by the km dialog is copied into the message body.
        TaskExecutor.getInstance().queue(
                new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
                    @Override
                    public RemoteServiceResponse doInBackgroundOverride() {
                        MessageBuilder messageBuilder = new MessageBuilder(activity);
                        JobUpdateMessage message = messageBuilder.createJobUpdateMessage(job.getQru(), "Iniciada");

                        message.getBody().setKmStart(job.getKmStart());

                        return RemoteService.postMessage(message, activity);
                    }

                    @Override
                    public void onCompleteOverride(RemoteServiceResponse response) {
                        // The ride is started locally only after a successful response.
                        if (response.isSuccess()) {
                            // startedAt uses the device clock, while the passenger's boarding time
                            // below uses the server-adjusted date.
                            job.setStartedAt(new Date());
                            job.setStatus("Iniciada");
                            job.save();

                            // The current passenger is marked embarked on success on every ride,
                            // single-passenger ones included.
                            JobPassenger passenger = getCurrentPassenger();
                            Date serverDate = Preferences.getInstance(JobActivity.this).getServerDate();
                            passenger.setEmbarkedAt(serverDate);
                            passenger.save();

                            showJob();

                            // Starting the taximeter session must run on the UI thread, after the
                            // status and screen are updated.
                            runOnUiThread(() -> startTripTaximeter());

                        } else {
                            AppToast.show(JobActivity.this, R.string.message_send_generic_error);
                        }
                    }
                },
                Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Starts a new taximeter session if the adapter is connected; if it is still connecting, a
     * toast tells the driver it is starting. Without an adapter nothing happens.
     */
    private void startTripTaximeter() {
        if (taximeterAdapter != null) {
            if (taximeterAdapter.isConnected()) {
                taximeterAdapter.startNewSession();
            } else {
                AppToast.show(this, R.string.starting_taximeter);
            }
        }
    }

    /**
     * Navigates to the selected passenger's pickup, using the job's origin navigation type.
     */
    private void navigateToOrigin(String navigationApp) {
        JobPassenger currentPassenger = getCurrentPassenger();

        if (currentPassenger == null) {
            AppToast.show(this, R.string.passenger_not_found);
            return;
        }

        // Missing coordinates use the same toast as a missing passenger.
        if (currentPassenger.getLatitudeOrigin() == null || currentPassenger.getLongitudeOrigin() == null) {
            AppToast.show(this, R.string.passenger_not_found);
            return;
        }

        navigateTo(navigationApp,
                job.getNavigateOriginType(),
                currentPassenger.getLatitudeOrigin(),
                currentPassenger.getLongitudeOrigin(),
                currentPassenger.getAddressOrigin()
        );
    }

    /**
     * Navigates to the selected passenger's drop-off, using the job's destination navigation type.
     */
    private void navigateToDestination(String navigationApp) {
        JobPassenger currentPassenger = getCurrentPassenger();

        if (currentPassenger == null) {
            AppToast.show(this, R.string.passenger_not_found);
            return;
        }

        if (currentPassenger.getLatitudeDestination() == null || currentPassenger.getLongitudeDestination() == null) {
            AppToast.show(this, R.string.passenger_not_found);
            return;
        }

        navigateTo(navigationApp,
                job.getNavigateDestType(),
                currentPassenger.getLatitudeDestination(),
                currentPassenger.getLongitudeDestination(),
                currentPassenger.getAddressDestination()
        );
    }

    /**
     * Picks the navigation app, then launches it with either the address or the coordinates.
     */
    private void navigateTo(String navigationApp, String navigationType, double latitude, double longitude, String address) {
        boolean isGoogleMapsInstalled = DeviceUtil.isGoogleMapsInstalled(this);
        boolean isWazeInstalled = DeviceUtil.isWazeInstalled(this);

        // Se ambos estiverem instalados deixamos o usuário selecionar o app
        if (!isGoogleMapsInstalled || !isWazeInstalled) {
            // When only one of the two apps is installed, it overrides the saved preference; with
            // neither, a toast ends the call.
            if (isGoogleMapsInstalled) {
                navigationApp = getString(R.string.navigation_app_google_maps_value);

            } else if (isWazeInstalled) {
                navigationApp = getString(R.string.navigation_app_waze_value);

            } else {
                AppToast.show(this, R.string.no_navigation_app);
                return;
            }
        }

        // A null type means coordinates; "A" selects the address when one is present.
        if (navigationType == null) {
            navigationType = "C"; // coordinate
        }

        // Reached with a null preference only when both apps are installed; the chooser dialog
        // calls back into this method.
        if (navigationApp == null) {
            showSelectNavigationAppDialog(navigationType, latitude, longitude, address);
            return;
        }

        // A saved preference matching neither app value launches nothing.
        if (navigationApp.equals(getString(R.string.navigation_app_google_maps_value))) {
            try {

                String q = "";

                // Address mode needs a non-empty address; otherwise the coordinates are used.
                if (navigationType.equals("A") && !StringUtil.isNullOrEmpty(address)) {
                    q = address;
                } else {
                    // Locale.US forces a dot separator, e.g. -23.5, -46.6 →
                    // "-23.50000000,-46.60000000", so a comma locale cannot break the query.
                    q = String.format(Locale.US, "%.8f,%.8f", latitude, longitude);
                }

                // The query is URL-encoded in UTF-8, so spaces and commas in an address become
                // escape codes.
                q = URLEncoder.encode(q, "UTF-8");

                Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:mode=d&q=" + q)
                );

                // Pinning the package keeps the navigation URI from opening another handler.
                intent.setPackage("com.google.android.apps.maps");

                startActivity(intent);

            } catch (Exception e) {
                AppToast.show(this, R.string.could_not_display_navigation);
            }

        } else if (navigationApp.equals(getString(R.string.navigation_app_waze_value))) {
            try {

                String wazeUrl = "";

                // Address mode sends the encoded address as q; coordinate mode sends ll with eight
                // decimals, both with navigate=yes.
                if (navigationType.equals("A") && !StringUtil.isNullOrEmpty(address)) {
                    wazeUrl = String.format(Locale.US, "%s?q=%s&navigate=yes", "https://waze.com/ul", StringUtil.urlEncode(address));

                } else {
                    wazeUrl = String.format(Locale.US, "%s?ll=%.8f,%.8f&navigate=yes", "https://waze.com/ul", latitude, longitude);
                }

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUrl)));

            } catch (ActivityNotFoundException e) {
                // When nothing can open the link, the app's store page is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

            } catch (Exception e) {
                AppToast.show(this, R.string.no_navigation_app);
            }
        }
    }

    /**
     * Lets the driver choose the app and optionally save the choice, then repeats navigateTo with
     * it.
     */
    private void showSelectNavigationAppDialog(
        String navigationType,
        Double latitude,
        Double longitude,
        String address
    ) {

        final View v = getLayoutInflater().inflate(R.layout.navigation_app_dialog, null);
        final RadioButton googleMapsRadioButton = v.findViewById(R.id.googleMapsRadioButton);
        final RadioButton wazeRadioButton = v.findViewById(R.id.wazeRadioButton);
        final CheckBox saveCheckBox = v.findViewById(R.id.saveCheckBox);

        AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setTitle(R.string.navigation_app)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(
                    android.R.string.ok,
                    (DialogInterface dialog1, int which) -> {
                        boolean googleMapsChecked = googleMapsRadioButton.isChecked();
                        boolean wazeChecked = wazeRadioButton.isChecked();

                        String navigationApp = null;

                        if (googleMapsChecked) {
                            navigationApp = getString(R.string.navigation_app_google_maps_value);

                        } else if (wazeChecked) {
                            navigationApp = getString(R.string.navigation_app_waze_value);
                        }

                        // The preference is saved only when the box is ticked and an app was
                        // chosen.
                        if (saveCheckBox.isChecked() && navigationApp != null) {
                            Preferences.getInstance(this).putString("navigationAppPref", navigationApp);
                        }

                        // Choosing nothing shows a toast; the dialog closes anyway, so the driver
                        // taps navigate again.
                        if (!googleMapsChecked && !wazeChecked) {
                            AppToast.show(this, R.string.select_navigation_app);

                        } else {
                            // The recursive call re-checks which apps are installed before
                            // launching.
                            navigateTo(navigationApp, navigationType, latitude, longitude, address);
                        }
                    })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.show();
    }

    /**
     * Reports arrival at the current passenger's pickup; the status becomes "No Local" only after
     * a successful response.
     */
    private void onAtOriginButtonClick() {
        TaskExecutor.getInstance().queue(
                new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
                    @Override
                    public RemoteServiceResponse doInBackgroundOverride() {
                        MessageBuilder messageBuilder = new MessageBuilder(activity);
                        // The passenger id lets the update name which pickup was reached on a
                        // shared ride.
                        JobPassenger cp = getCurrentPassenger();

                        JobUpdateMessage message = messageBuilder.createJobUpdateMessage(
                                job.getQru(),
                                "No Local",
                                cp.getPassengerId()
                        );

                        return RemoteService.postMessage(message, activity);
                    }

                    @Override
                    public void onCompleteOverride(RemoteServiceResponse response) {
                        if (response.isSuccess()) {
                            job.setStatus("No Local");
                            job.save();
                            showJob();

                        } else {
                            AppToast.show(JobActivity.this, R.string.message_send_generic_error);
                        }
                    }
                },
                Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Starts the finish chain: takes the taximeter fare, skips straight to finishJob() for a
     * payment already settled with a transaction, or else asks for the final km and then the
     * price.
     */
    private void startFinishJobProcess() {
        // Atualiza o preço apurado pelo taxímetro
        if (job.isFlagTaximeterActive() && taximeterAdapter != null) {
            // A saved finalization's cost wins over the running total, matching what
            // showPriceDialog() later saves.
            TaximeterJobData finalization = taximeterAdapter.getFinalization();
            Double finalizationPrice = null;

            if (finalization != null) {
                finalizationPrice = finalization.getTotalCost();
            }

            // Example: no finalization and running total 37.456 → price 37.46 after rounding to
            // two decimals.
            double price = finalizationPrice != null
                    ? finalizationPrice
                    : taximeterAdapter.getTotalPrice();

            // This price may be replaced by the km dialog's per-km price when the job asks for the
            // final km.
            job.setPrice(MathUtil.round(price, 2));
            job.save();
        }

        // Se a corrida for paga com 'Recebaaki' e já tiver uma transação,
        // finaliza diretamente
        if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())
                && job.getRecebaakiTransaction() != null
                && !"".equals(this.job.getRecebaakiTransaction())) {

            // A payment type matched by isPaymentTypeRecebaaki with a non-empty transaction skips
            // the km and price dialogs.
            finishJob();
            return;
        }

        // Pede a quilometragem final, ou prosseguir diretamente
        showAskKmFinishDialogAndContinue(() -> showPriceDialog());
    }

    /**
     * Boards the selected passenger, asking RE/password first when required and then checking the
     * distance to the pickup.
     */
    private void onEmbarkButtonClick() {
        JobPassenger cp = getCurrentPassenger();

        // Unlike start-trip, the validated flag is not consulted here, so authentication is asked
        // on every boarding that requires it.
        if (JobService.askReStart(job, cp) || JobService.askPasswordStart(job, cp)) {
            showReAndPasswordDialog(() -> {
                validateOriginDistanceAndThen(() -> embarkCurrentPassenger());
            });

        } else {
            validateOriginDistanceAndThen(() -> embarkCurrentPassenger());
        }
    }

    /**
     * Stores the server-adjusted boarding time on the selected passenger and redraws both the
     * buttons and the passenger fragment.
     */
    private void embarkCurrentPassenger() {
        JobPassenger passenger = getCurrentPassenger();
        Date serverDate = Preferences.getInstance(this).getServerDate();
        passenger.setEmbarkedAt(serverDate);
        passenger.save();
        showJob();

        // The fragment shows boarding state, so it is refreshed after the save.
        showCurrentPassenger();
    }

    /**
     * The fragment may not exist yet (pages are created lazily), in which case nothing is
     * refreshed.
     */
    private void showCurrentPassenger() {
        JobPassengerFragment fragment = (JobPassengerFragment) getViewPagerFragment(currentPassengerTab);

        // Pages that are not created yet are skipped; showJob still updated the buttons.
        if (fragment != null) {
            fragment.showPassenger(job);
        }
    }

    /**
     * Drops off the selected passenger, with RE/password when required; no distance check applies
     * here.
     */
    private void onDisembarkButtonClick() {
        JobPassenger cp = getCurrentPassenger();

        if (JobService.askReStart(job, cp) || JobService.askPasswordStart(job, cp)) {
            showReAndPasswordDialog(() -> {
                disembarkCurrentPassenger();
            });

        } else {
            disembarkCurrentPassenger();
        }
    }

    /**
     * Stores the server-adjusted drop-off time and redraws the buttons; with one passenger left,
     * showCurrentPassengerButtons then offers finish.
     */
    private void disembarkCurrentPassenger() {
        JobPassenger passenger = getCurrentPassenger();
        Date serverDate = Preferences.getInstance(this).getServerDate();
        passenger.setDisembarkedAt(serverDate);
        passenger.save();
        showJob();
    }

    //region KM AND PRICE

    private void showAskKmFinishDialogAndContinue(Runnable elseFunction) {
        // The km dialog runs elseFunction only after a valid km is confirmed; without the km
        // question it runs at once.
        if (job.isAskKmFinish()) {
            showAskKmFinishDialog(null, elseFunction);

        } else if (elseFunction != null) {
            elseFunction.run();
        }
    }

    /**
     *
     * @param suggestDistance KM sugerido ou null para deixar vazio
     * @param elseFunction Função executada após confirmar a quilometragem final
     */
    private void showAskKmFinishDialog(Double suggestDistance, Runnable elseFunction) {
        // A suggestion is rounded to one decimal and clamped at zero, e.g. -0.04 → -0.0 → 0.0.
        if (suggestDistance != null) {
            suggestDistance = MathUtil.round(suggestDistance, 1);

            if (suggestDistance < 0) {
                suggestDistance = 0.0;
            }
        }

        // Layout with the informative start km, a live distance line, the km input and an optional
        // price line.
        View inflatedLayout = getLayoutInflater().inflate(R.layout.km_finish_alertdialog, null);

        TextView startKmTextView = inflatedLayout.findViewById(R.id.kmStartTextView);
        TextView distanceTextView = inflatedLayout.findViewById(R.id.distanceTextView);

        EditText finishKmEditText = inflatedLayout.findViewById(R.id.kmEditText);
        TextView totalPriceTextView = inflatedLayout.findViewById(R.id.totalPriceTextView);

        // Valor inicial (apenas informativo)
        if (job.getKmStart() != null) {
            String startKm;

            if (job.isKmHasDecimals()) {
                startKm = String.format(LocaleUtil.getCurrent(this), "%.2f", job.getKmStart());

            } else {
                startKm = String.format(LocaleUtil.getCurrent(this), "%d", job.getKmStart().intValue());
            }

            startKmTextView.setText(getString(R.string.initial_km) + startKm);

        } else {
            startKmTextView.setVisibility(View.GONE);
        }

        // A missing start km counts as 0 for distance and validation, so a finish km of 0 is then
        // rejected as equal to the start.
        double startKmVal = job.getKmStart() != null ? job.getKmStart() : 0;

        // Distancia percorrida (apenas informativo)
        distanceTextView.setVisibility(View.GONE);
        // Redraws the distance line from the typed km, hiding it for empty text, unparsable text
        // or a distance of zero or less. Example: start 1200 and typed 1234,5 → "34,5 KM" in
        // one-decimal mode.
        Runnable showDistanceRunnable = () -> {
            try {
                if (finishKmEditText.getText().toString().trim().isEmpty()) {
                    distanceTextView.setVisibility(View.GONE);
                    return;
                }

                // Parsed with the current locale, the same way the OK button parses it.
                double finishKm = NumberFormat.getInstance(LocaleUtil.getCurrent(this)).parse(finishKmEditText.getText().toString()).doubleValue();
                String totalKm;
                double totalKmVal = finishKm - startKmVal;

                // A finish km at or below the start gives no distance line.
                if (totalKmVal <= 0) {
                    distanceTextView.setVisibility(View.GONE);
                    return;
                }

                if (job.isKmHasDecimals()) {
                    totalKm = String.format(LocaleUtil.getCurrent(this), "%.1f", totalKmVal);
                } else {
                    totalKm = String.format(LocaleUtil.getCurrent(this), "%d", (int) totalKmVal);
                }

                distanceTextView.setText(getString(R.string.new_job_activity_total_distance) + totalKm + " KM");
                distanceTextView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                distanceTextView.setVisibility(View.GONE);
            }
        };

        // Usa a distância sugerida, senão a quilometragem final já informada;
        // a distância do taxímetro, se houver, prevalece
        double km = suggestDistance != null
                ? suggestDistance
                : (job.getKmFinish() != null ? job.getKmFinish() : 0);

        // Prefill order: suggestion, else the saved finish km, else 0; rounded to one decimal and
        // clamped at 0.
        km = MathUtil.round(km, 1);

        // Para deslocamentos negativos, deixamos a KM em 0.0
        if (km < 0) {
            km = 0.0;
        }

        // A taximeter last segment, when present, replaces the prefill with its total distance.
        if (taximeterAdapter != null) {
            TaximeterJobData data = taximeterAdapter.getLastSegment();

            if (data != null) {
                km = data.getTotalDistance();
            }
        }

        // The mask is attached before setText so the prefill is normalized through it, e.g.
        // "1234,5" stays "1234,5".
        if (job.isKmHasDecimals()) {
            finishKmEditText.addTextChangedListener(createOneDecimalMask(finishKmEditText, null));
            finishKmEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

            finishKmEditText.setText(String.format(LocaleUtil.getCurrent(this), "%.1f", km));

        } else {
            // Whole-number mode: digits only, up to 6 characters.
            finishKmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            finishKmEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

            // Values below 1 leave the field empty rather than showing 0.
            if (km >= 1.0) {
                finishKmEditText.setText(String.format(LocaleUtil.getCurrent(this), "%d", (int) km));
            }
        }

        // Se tiver um km preenchido então não permitimos editar
        if (suggestDistance != null) {
            // With a suggestion the field is locked and the price line previews suggestion × price
            // per km, e.g. 12.5 × 2.00 = 25.00.
            finishKmEditText.setEnabled(false);

            double price = suggestDistance * job.getPricePerKm();
            String totalPrice = getString(R.string.total_price);
            totalPriceTextView.setText(String.format(LocaleUtil.getCurrent(this), totalPrice, price));

        } else {
            totalPriceTextView.setVisibility(View.GONE);
        }

        // When a finish km was saved before, the distance line is shown at once without waiting
        // for typing.
        if (job.getKmFinish() != null) {
            showDistanceRunnable.run();
        }

        // The distance watcher is attached after the prefill, so setText above did not trigger it.
        finishKmEditText.setSelection(finishKmEditText.getText().length());
        finishKmEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Do nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        showDistanceRunnable.run();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Do nothing
                    }
                });

        // Final copies for the lambda below.
        final Double finalSuggestDistance = suggestDistance;
        final double finalStartKmVal = startKmVal;

        // On OK the km is validated, saved, and turned into a price per km before the chain
        // continues.
        AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setCancelable(false)
                .setTitle("KM " + "Final") // TODO: Traduzir
                .setView(inflatedLayout)
                .setPositiveButton(
                    android.R.string.ok,
                    (di, pos) -> {
                        // With a suggestion the locked value is used as is; otherwise the typed
                        // text is parsed.
                        Double finishKm = null;

                        // The suggestion bypasses parsing of the field.
                        if (finalSuggestDistance != null) {
                            finishKm = finalSuggestDistance;

                        } else {
                            try {
                                finishKm = NumberFormat.getInstance(LocaleUtil.getCurrent(this)).parse(finishKmEditText.getText().toString()).doubleValue();
                            } catch (Exception e) {
                                // Do nothing
                            }
                        }

                        // Unparsable text: a toast, and the chain stops; the dialog has closed, so
                        // the driver taps finish again.
                        if (finishKm == null) {
                            AppToast.show(this, R.string.invalid_km);
                            return;
                        }

                        // Quilometragem final igual a inicial
                        if (finishKm.equals(finalStartKmVal)) {
                            AppToast.show(this, R.string.final_km_equal_initial);
                            return;
                        }

                        // Quilometragem final menor que a inicial
                        if (finishKm < finalStartKmVal) {
                            AppToast.show(this, R.string.final_km_greater_initial);
                            return;
                        }

                        // The finish km is stored on the job before the price is worked out from
                        // it.
                        job.setKmFinish(finishKm);

                        // Price starts at 0, so a null price per km saves a price of 0, replacing
                        // any taximeter price stored by startFinishJobProcess.
                        double price = 0;

                        // Example: start 1200, finish 1235.5, price per km 2.50 → 35.5 × 2.50 =
                        // 88.75.
                        if (finalSuggestDistance != null && job.getPricePerKm() != null) {
                            price += finalSuggestDistance * job.getPricePerKm();

                        } else if (job.getKmFinish() != null && job.getPricePerKm() != null) {
                            price += (job.getKmFinish() - finalStartKmVal) * job.getPricePerKm();
                        }

                        // The price is rounded to two decimals and saved before the price dialog
                        // reads it.
                        price = MathUtil.round(price, 2);
                        job.setPrice(price);
                        job.save();

                        if (elseFunction != null) {
                            elseFunction.run();
                        }
                    })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // Standard window flags, with the keyboard opened together with the dialog.
        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        finishKmEditText.requestFocus();

        dialog.show();
    }

    // Abaixo do preço mínimo o valor é exibido em vermelho
    private void setPriceTextAndColor(TextView textView, double price, Double minPrice, boolean showMinPrice, Integer textColor) {
        int color = 0;
        String text = "";

        // Below the minimum the text turns red and, with showMinPrice, shows the minimum instead
        // of the price: price 8.00 and minimum 10.00 → red, formatted with currency_min and 10.00.
        if (minPrice != null && price < minPrice) {
            color = Color.parseColor("#FF0000");
            text = showMinPrice
                    ? String.format(LocaleUtil.getCurrent(this), getString(R.string.currency_min), minPrice)
                    : String.format(LocaleUtil.getCurrent(this), getString(R.string.currency), price);

        } else {
            color = textColor == null ? Color.parseColor("#000000") : textColor;
            text = String.format(LocaleUtil.getCurrent(this), getString(R.string.currency), price);
        }

        textView.setText(text);
        textView.setTextColor(color);
    }

    /**
     * Callback for the decimal masks; it receives the digits as one number, e.g. 1234 for 12,34 in
     * the two-decimal mask.
     */
    interface DecimalMaskValueChangeListener {
        void execute(double value);
    }

    /**
     * Final price dialog: shows the fare, stopped-time charge, extra fields, discounts, voucher
     * and CPF, and on OK hands everything to onPriceDialogOk().
     */
    private void showPriceDialog() {

        // Saving the taximeter finalization here lets Cancel restore the running fare with
        // clearFinalization.
        if (taximeterAdapter != null) {
            taximeterAdapter.saveFinalization();
        }

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.job_price_dialog, null);

        EditText priceEditText = v.findViewById(R.id.priceEditText);
        CheckBox payWithCreditCardCheckBox = v.findViewById(R.id.payWithCreditCardCheckBox);

        LinearLayout stoppedTimePriceLayout = v.findViewById(R.id.stoppedTimePriceLayout);
        EditText stoppedTimePriceEditText = v.findViewById(R.id.stoppedTimePriceEditText);

        LinearLayout paymentField1Layout = v.findViewById(R.id.paymentField1Layout);
        TextView paymentField1TextView = v.findViewById(R.id.paymentField1TextView);
        EditText paymentField1PriceEditText = v.findViewById(R.id.paymentField1PriceEditText);
        LinearLayout paymentField2Layout = v.findViewById(R.id.paymentField2Layout);
        TextView paymentField2TextView = v.findViewById(R.id.paymentField2TextView);
        EditText paymentField2PriceEditText = v.findViewById(R.id.paymentField2PriceEditText);
        LinearLayout paymentField3Layout = v.findViewById(R.id.paymentField3Layout);
        TextView paymentField3TextView = v.findViewById(R.id.paymentField3TextView);
        EditText paymentField3PriceEditText = v.findViewById(R.id.paymentField3PriceEditText);
        LinearLayout paymentField4Layout = v.findViewById(R.id.paymentField4Layout);
        TextView paymentField4TextView = v.findViewById(R.id.paymentField4TextView);
        EditText paymentField4PriceEditText = v.findViewById(R.id.paymentField4PriceEditText);

        LinearLayout voucherLayout = v.findViewById(R.id.voucherLayout);
        EditText voucherEditText = v.findViewById(R.id.voucherEditText);
        LinearLayout voucherReadOnlyLayout = v.findViewById(R.id.voucherReadOnlyLayout);
        TextView voucherTitleTextView = v.findViewById(R.id.voucherTitleTextView);
        TextView voucherNumberTextView = v.findViewById(R.id.voucherNumberTextView);
        ImageButton scanVoucherButton = v.findViewById(R.id.scanVoucherButton);

        LinearLayout cpfLayout = v.findViewById(R.id.cpfLayout);
        EditText cpfEditText = v.findViewById(R.id.cpfEditText);

        LinearLayout discountValueLayout = v.findViewById(R.id.discountValueLayout);
        TextView discountValueTextView = v.findViewById(R.id.discountValueTextView);

        LinearLayout discountValue2Layout = v.findViewById(R.id.discountValue2Layout);
        TextView discountValue2LabelTextView = v.findViewById(R.id.discountValue2LabelTextView);
        TextView discountValue2TextView = v.findViewById(R.id.discountValue2TextView);

        TextView totalPriceTextView = v.findViewById(R.id.totalPriceTextView);

        // The stopped-time charge is display only; it is added to the fare in onPriceDialogOk.
        stoppedTimePriceEditText.setEnabled(false);

        Preferences p = Preferences.getInstance(this);

        // Opening this dialog stops the stopped-time counter for good and saves that, so the
        // charge shown below is final.
        job.stoppedTimeCounterStop(p.getServerDate());
        job.save();
        toggleStoppedTimeButtons(false);
        // The stopped-time charge is computed once here and passed to the OK handler, so later
        // changes do not affect it.
        double stoppedTimePrice = job.stoppedTimeCalculatePrice(null);

        // One listener recomputes the live total whenever the price or any extra field changes.
        DecimalMaskValueChangeListener priceValueChangeListener = new JobActivityPriceChangeListener(this,
                priceEditText, paymentField1PriceEditText, paymentField2PriceEditText,
                paymentField3PriceEditText, paymentField4PriceEditText, totalPriceTextView);

        // A null price shows as 0.00 in the locale's format.
        double price = LangUtil.valueOrElse(job.getPrice(), 0.0);
        priceEditText.setText(String.format(LocaleUtil.getCurrent(this), "%.2f", price));

        // When the job blocks editing, the field is disabled and gets no mask, so the total does
        // not change.
        if (job.isBlockEditCost()) {
            priceEditText.setEnabled(false);

        } else {
            priceEditText.setSelection(priceEditText.getText().length());
            priceEditText.addTextChangedListener(createTwoDecimalsMask(priceEditText, priceValueChangeListener));
        }

        // A zero stopped-time charge hides its row.
        if (stoppedTimePrice == 0) {
            stoppedTimePriceLayout.setVisibility(View.GONE);

        } else {
            stoppedTimePriceEditText.setText(String.format(LocaleUtil.getCurrent(this), "%.2f", stoppedTimePrice));
        }

        // An extra field is shown only when the job names it; a null price prefills "0,00".
        if (StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            paymentField1Layout.setVisibility(View.GONE);

        } else {
            paymentField1TextView.setText(job.getPaymentField1());
            // Prefill uses the current locale, matching the comma handling in the parsing below.
            paymentField1PriceEditText.setText(
                    job.getPaymentField1Price() == null ? "0,00" : String.format(LocaleUtil.getCurrent(this), "%.2f", job.getPaymentField1Price()));

            paymentField1PriceEditText.setSelection(paymentField1PriceEditText.getText().length());
            paymentField1PriceEditText.addTextChangedListener(createTwoDecimalsMask(paymentField1PriceEditText, priceValueChangeListener));
        }

        if (StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            paymentField2Layout.setVisibility(View.GONE);

        } else {
            paymentField2TextView.setText(job.getPaymentField2());
            paymentField2PriceEditText.setText(
                    job.getPaymentField2Price() == null ? "0,00" : String.format(LocaleUtil.getCurrent(this), "%.2f", job.getPaymentField2Price()));

            paymentField2PriceEditText.setSelection(paymentField2PriceEditText.getText().length());
            paymentField2PriceEditText.addTextChangedListener(createTwoDecimalsMask(paymentField2PriceEditText, priceValueChangeListener));
        }

        if (StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            paymentField3Layout.setVisibility(View.GONE);

        } else {
            paymentField3TextView.setText(job.getPaymentField3());
            paymentField3PriceEditText.setText(
                    job.getPaymentField3Price() == null ? "0,00" : String.format(LocaleUtil.getCurrent(this), "%.2f", job.getPaymentField3Price()));

            paymentField3PriceEditText.setSelection(paymentField3PriceEditText.getText().length());
            paymentField3PriceEditText.addTextChangedListener(createTwoDecimalsMask(paymentField3PriceEditText, priceValueChangeListener));
        }

        if (StringUtil.isNullOrEmpty(job.getPaymentField4())) {
            paymentField4Layout.setVisibility(View.GONE);

        } else {
            paymentField4TextView.setText(job.getPaymentField4());
            paymentField4PriceEditText.setText(
                    job.getPaymentField4Price() == null ? "0,00" : String.format(LocaleUtil.getCurrent(this), "%.2f", job.getPaymentField4Price()));

            paymentField4PriceEditText.setSelection(paymentField4PriceEditText.getText().length());
            paymentField4PriceEditText.addTextChangedListener(createTwoDecimalsMask(paymentField4PriceEditText, priceValueChangeListener));
        }

        // A percentage discount takes precedence over a fixed value, as in showJob.
        if (job.hasDiscount()) {
            // A percentage shows with two decimals, e.g. 10.0 → "10.00%".
            if (job.getDiscountPercent() != null && job.getDiscountPercent() != 0) {
                discountValueTextView.setText(String.format(LocaleUtil.getCurrent(this), "%.2f%%", job.getDiscountPercent()));

            } else if (job.getDiscountValue() != null && job.getDiscountValue() != 0) {
                discountValueTextView.setText(String.format(LocaleUtil.getCurrent(this), "R$ %.2f", job.getDiscountValue()));
            }

        } else {
            discountValueLayout.setVisibility(View.GONE);
        }

        // The second discount is shown only when positive; a null label leaves only the ":".
        if (LangUtil.valueOrElse(job.getDiscountValue2(), 0.00) > 0) {
            String label = LangUtil.valueOrElse(job.getDiscountValue2Label(), "") + ":";
            discountValue2LabelTextView.setText(label);
            discountValue2TextView.setText(String.format(LocaleUtil.getCurrent(this), "R$ %.2f", job.getDiscountValue2()));

        } else {
            discountValue2Layout.setVisibility(View.GONE);
        }

        // Initial total: discounted fare plus every named extra field minus a positive second
        // discount, rounded; the stopped-time charge is not part of it.
        double totalPrice = JobService.calculatePriceTotalWithDiscounts(job, price);

        if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            // Commas become dots before parsing, e.g. "12,34" → 12.34; text that does not parse
            // counts as 0.0.
            String s = paymentField1PriceEditText.getText().toString().replaceAll(",", "\\.");
            double field1Price = DoubleUtil.toDouble(s, 0.0);
            totalPrice += field1Price;
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            String s = paymentField2PriceEditText.getText().toString().replaceAll(",", "\\.");
            double field2Price = DoubleUtil.toDouble(s, 0.0);
            totalPrice += field2Price;
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            String s = paymentField3PriceEditText.getText().toString().replaceAll(",", "\\.");
            double field3Price = DoubleUtil.toDouble(s, 0.0);
            totalPrice += field3Price;
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField4())) {
            String s = paymentField4PriceEditText.getText().toString().replaceAll(",", "\\.");
            double field4Price = DoubleUtil.toDouble(s, 0.0);
            totalPrice += field4Price;
        }

        // Only a positive second discount is subtracted.
        if (LangUtil.valueOrElse(job.getDiscountValue2(), 0.00) > 0) {
            totalPrice -= job.getDiscountValue2();
        }

        // Example: discounted 45.00 + extra 5.00 − second discount 2.00 → 48.00.
        totalPrice = MathUtil.round(totalPrice, 2);

        // The minimum is looked up with the undiscounted typed fare.
        Double minPrice = JobService.getMinPrice(job, price);

        int textColor = AppThemeService.isAppThemeLight(this)
                ? Color.parseColor("#000000")
                : getResources().getColor(R.color.colorWarningLight);

        setPriceTextAndColor(totalPriceTextView, totalPrice, minPrice, true, textColor);

        TextView paymentTypeTextView = v.findViewById(R.id.paymentTypeTextView);
        paymentTypeTextView.setText(getString(R.string.payment) + job.getPaymentType());

        // The card checkbox stays only when this job can be paid with a card typed in.
        if (!Job.canPayWithCardTyped(job)) {
            payWithCreditCardCheckBox.setVisibility(View.GONE);
        }

        String voucherLabel = Preferences.getInstance(this).getVoucherLabel();

        voucherEditText.setHint(voucherLabel);

        // Voucher payments show an input when no voucher is stored yet, or the stored number
        // read-only; other payment types hide the section.
        if (Job.isPaymentTypeVoucher(job.getPaymentType())) {
            // An empty voucher requires the driver to type one; onPriceDialogOk refuses an empty
            // field.
            if (job.isVoucherEmpty()) {
                voucherReadOnlyLayout.setVisibility(View.GONE);

            } else {
                voucherEditText.setVisibility(View.GONE);
                voucherTitleTextView.setText(voucherLabel);
                voucherNumberTextView.setText(job.getVoucher());
            }

            if (!job.isScanVoucher()) {
                // Não realiza leitura de voucher
                scanVoucherButton.setVisibility(View.GONE);
            }

        } else {
            voucherLayout.setVisibility(View.GONE);
        }

        // The CPF input is needed only for the payment type matched by isPaymentTypeCoobrasMobile,
        // and onPriceDialogOk validates it.
        if (!Job.isPaymentTypeCoobrasMobile(job.getPaymentType())) {
            cpfLayout.setVisibility(View.GONE);
        }

        // Scanning from inside the dialog uses the same camera flow as the main screen.
        scanVoucherButton.setOnClickListener((v1) -> scanVoucher());

        // Cancel undoes a cancelable taximeter finalization so the running fare shows again; the
        // stopped-time counter stays stopped.
        AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setTitle(R.string.ride_value)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(
                    android.R.string.ok,
                    new JobActivityPriceDialogClickListener(this, priceEditText, stoppedTimePrice,
                            paymentField1PriceEditText, paymentField2PriceEditText, paymentField3PriceEditText,
                            paymentField4PriceEditText, voucherEditText, voucherLabel, payWithCreditCardCheckBox,
                            cpfEditText))
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog1, int id) -> {
                    // A finalization that the adapter reports as not cancelable is left in place,
                    // and the display is not refreshed.
                    if (taximeterAdapter != null) {
                        if (taximeterAdapter.isFinalizationCancelable()) {
                            taximeterAdapter.clearFinalization();
                            updateTaximeter(
                                    taximeterAdapter.getTotalPrice(),
                                    taximeterAdapter.getTotalDistance()
                            );
                        }
                    }
                })
                .create();

        // Standard window flags, keyboard opened, focus on the price field.
        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        priceEditText.requestFocus();

        dialog.show();
    }

    /**
     * Live total of the price dialog, called by JobActivityPriceChangeListener with the fields
     * captured when the dialog was built.
     */
    void onPriceDialogValueChange(EditText priceEditText, EditText paymentField1PriceEditText,
            EditText paymentField2PriceEditText, EditText paymentField3PriceEditText,
            EditText paymentField4PriceEditText, TextView totalPriceTextView, double value) {
        // Reads the typed fare, applies discounts, adds the named extra fields and subtracts the
        // second discount, then redraws the total with the minimum check.
        String s = priceEditText.getText().toString().trim().replaceAll(",", "\\.");
        double typedPrice = DoubleUtil.toDouble(s, 0.0);

        // Example: typed "50,00" → 50.00 → the discounted fare from
        // calculatePriceTotalWithDiscounts, before extras.
        double price = JobService.calculatePriceTotalWithDiscounts(job, typedPrice);

        // Only fields the job names are added, matching which rows the dialog shows.
        if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            s = paymentField1PriceEditText.getText().toString().replaceAll(",", "\\.");
            price += DoubleUtil.toDouble(s, 0.0) ;
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            s = paymentField2PriceEditText.getText().toString().replaceAll(",", "\\.");
            price += DoubleUtil.toDouble(s, 0.0) ;
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            s = paymentField3PriceEditText.getText().toString().replaceAll(",", "\\.");
            price += DoubleUtil.toDouble(s, 0.0) ;
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField4())) {
            s = paymentField4PriceEditText.getText().toString().replaceAll(",", "\\.");
            price += DoubleUtil.toDouble(s, 0.0) ;
        }

        // Only a positive second discount is subtracted, as in the initial total.
        if (LangUtil.valueOrElse(job.getDiscountValue2(), 0.00) > 0) {
            price -= job.getDiscountValue2();
        }

        price = MathUtil.round(price, 2);

        // The minimum uses the typed fare before discounts, like the initial total in
        // showPriceDialog.
        Double minPrice = JobService.getMinPrice(job, typedPrice);

        int textColor = AppThemeService.isAppThemeLight(this)
                ? Color.parseColor("#000000")
                : getResources().getColor(R.color.colorWarningLight);

        setPriceTextAndColor(totalPriceTextView, price, minPrice, true, textColor);
    }

    /**
     * OK of the price dialog, called by JobActivityPriceDialogClickListener with the fields and
     * values captured when the dialog was built.
     */
    void onPriceDialogOk(EditText priceEditText, double stoppedTimePrice, EditText paymentField1PriceEditText,
            EditText paymentField2PriceEditText, EditText paymentField3PriceEditText,
            EditText paymentField4PriceEditText, EditText voucherEditText, String voucherLabel,
            CheckBox payWithCreditCardCheckBox, EditText cpfEditText, DialogInterface di, int pos) {
        // Collects the dialog values, validates voucher and CPF, stores price, discount and extras
        // on the job and moves on to confirmJobFinish().
        String s = priceEditText.getText().toString().replaceAll(",", "\\.");
        Double calculatedPrice = DoubleUtil.toDouble(s, 0.0);

        // The saved price includes the stopped-time charge; confirmJobFinish subtracts it again
        // only to look up the minimum.
        calculatedPrice += stoppedTimePrice;

        // The discount is stored as an amount: fare minus discounted fare. Example: fare 60.00
        // discounted to 54.00 → discount 6.00.
        double discount
                = JobService.calculatePriceWithDiscounts(job, calculatedPrice);

        // Rounded to two decimals.
        discount = MathUtil.round(calculatedPrice - discount, 2);

        Double paymentField1Price = null, paymentField2Price = null,
                paymentField3Price = null, paymentField4Price = null;

        // Unnamed fields stay null, so confirmJobFinish adds 0 for them.
        if (!StringUtil.isNullOrEmpty(job.getPaymentField1())) {
            s = paymentField1PriceEditText.getText().toString().replaceAll(",", "\\.");
            paymentField1Price = DoubleUtil.toDouble(s, 0.0);
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField2())) {
            s = paymentField2PriceEditText.getText().toString().replaceAll(",", "\\.");
            paymentField2Price = DoubleUtil.toDouble(s, 0.0);
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField3())) {
            s = paymentField3PriceEditText.getText().toString().replaceAll(",", "\\.");
            paymentField3Price = DoubleUtil.toDouble(s, 0.0);
        }

        if (!StringUtil.isNullOrEmpty(job.getPaymentField4())) {
            s = paymentField4PriceEditText.getText().toString().replaceAll(",", "\\.");
            paymentField4Price = DoubleUtil.toDouble(s, 0.0);
        }

        String voucher = null;

        // A voucher is required only for voucher payments without a stored voucher; missing it
        // shows an alert and nothing is saved.
        if (Job.isPaymentTypeVoucher(job.getPaymentType()) && job.isVoucherEmpty()) {
            if (voucherEditText.getText().toString().isEmpty()) {
                String format = getString(R.string.the_field_is_required);
                format = String.format(format,voucherLabel);
                AlertDialogUtil.showAlert(this, format);
                return;
            }

            voucher = voucherEditText.getText().toString();
        }

        String selectedPayment;

        // With the card box ticked the payment becomes "CRD", unless the previously selected type
        // is the one matched by isPaymentTypeRecebaaki, which keeps the job's payment type.
        if (Job.canPayWithCardTyped(job) && payWithCreditCardCheckBox.isChecked()) {
            if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())) {
                selectedPayment = job.getPaymentType();

            } else {
                selectedPayment = "CRD";
            }

        } else {
            selectedPayment = job.getPaymentType();
        }

        // An invalid CPF stops here, before anything is written to the job.
        if (Job.isPaymentTypeCoobrasMobile(job.getPaymentType())) {
            String cpf = cpfEditText.getText().toString();

            if (!BrazilUtils.isCPF(cpf)) {
                AlertDialogUtil.showAlert(this, R.string.invalid_cpf_number);
                return;
            }
        }

        // These values are set but saved only inside confirmJobFinish.
        job.setPrice(calculatedPrice);
        job.setDiscount(discount);
        job.setPaymentField1Price(paymentField1Price);
        job.setPaymentField2Price(paymentField2Price);
        job.setPaymentField3Price(paymentField3Price);
        job.setPaymentField4Price(paymentField4Price);
        confirmJobFinish(selectedPayment, voucher);
    }

    /**
     * Works out the total to charge, saves it with the payment type and voucher, then picks the
     * confirmation route: signature screen, payment screen or plain confirm dialog.
     */
    private void confirmJobFinish(String typedPaymentType, String voucher) {
        // Starts from the saved price, which already includes the stopped-time charge.
        double price = job.getPrice();
        double paymentField1Price = 0;
        double paymentField2Price = 0;
        double paymentField3Price = 0;
        double paymentField4Price = 0;

        // A null discount means none.
        if (job.getDiscount() != null) {
            price -= job.getDiscount();
        }

        // The minimum is looked up with the price before discount, so a discount can never bring
        // the fare below this minimum. As in the dialog's total, that is the fare without the
        // stopped-time charge, which getMinPrice adds itself.
        double minPrice = JobService.getMinPrice(job, job.getPrice() - job.stoppedTimeCalculatePrice(null));
        price = Math.max(price, minPrice);

        // Null extras add 0.
        if (job.getPaymentField1Price() != null) {
            paymentField1Price = job.getPaymentField1Price();
        }

        if (job.getPaymentField2Price() != null) {
            paymentField2Price = job.getPaymentField2Price();
        }

        if (job.getPaymentField3Price() != null) {
            paymentField3Price = job.getPaymentField3Price();
        }

        if (job.getPaymentField4Price() != null) {
            paymentField4Price = job.getPaymentField4Price();
        }

        // Example: price 60.00, discount 6.00, minimum 40.00 → 54.00; extra 5.00 → 59.00.
        price += paymentField1Price + paymentField2Price + paymentField3Price + paymentField4Price;

        // The total never goes below zero.
        price = Math.max(price, 0);

        job.setTotalPrice(price);

        job.setSelectedPaymentType(typedPaymentType);
        job.setVoucher(voucher);

        job.save();

        // The signing passenger is the selected one, or, if that one already left, the first still
        // on board; with nobody on board the selected one is kept.
        JobPassenger passenger = getCurrentPassenger();

        if (passenger.getDisembarkedAt() != null) {
            JobPassenger fallbackPassenger = getFirstPassengerNotDisembarked();

            if (fallbackPassenger != null) {
                passenger = fallbackPassenger;
            }
        }

        // The company id from preferences joins the RE/password finish checks in choosing the
        // signed-finish route.
        String companyId = Preferences.getInstance().getCompany().getCompanyId();

        // Company "0081", or a passenger requiring RE or password at finish, goes through the
        // signature screen unless this price is already signed.
        if ("0081".equals(companyId)
                || JobService.askReFinish(job, passenger)
                || JobService.askPasswordFinish(job, passenger)) {

            // A price signed before skips the screen and goes straight to the confirm dialog.
            if (!job.isPriceSigned(job.getPrice())) { // Ainda não assinou
                startActivityForResult(JobBeFinishActivity.intent(job.getQru(), passenger.getPassengerId(), this), REQUEST_CODE_CONFIRM_FINISH);

            } else {
                showConfirmJobFinishDialog();
            }
            return;
        }

        // Each payment type opens its own finish screen. All of them report back through
        // REQUEST_CODE_CONFIRM_FINISH.
        if (Job.isPaymentTypeCardPre(job.getSelectedPaymentType())) {
            startActivityForResult(JobSecCodeFinishActivity.intent(job.getQru(), JobSecCodeFinishActivity.PAYMENT_TYPE_CARD_PRE, this), REQUEST_CODE_CONFIRM_FINISH);
            return;

        } else if (Job.isPaymentTypePaypal(job.getSelectedPaymentType())) {
            startActivityForResult(JobSecCodeFinishActivity.intent(job.getQru(), JobSecCodeFinishActivity.PAYMENT_TYPE_PAYPAL, this), REQUEST_CODE_CONFIRM_FINISH);
            return;

        } else if (Job.isPaymentTypeCardTyped(job.getSelectedPaymentType())) {

            // Typed-card payments use the terminal screen when the "enableRecebaaki" preference is
            // set, otherwise the security-code screen.
            if (Preferences.getInstance(this).getBoolean("enableRecebaaki")) {
                startActivityForResult(JobRecebaakiTerminalFinishActivity.intent(job.getQru(), this), REQUEST_CODE_CONFIRM_FINISH);

            } else {
                startActivityForResult(JobSecCodeFinishActivity.intent(job.getQru(), JobSecCodeFinishActivity.PAYMENT_TYPE_CARD_TYPED, this), REQUEST_CODE_CONFIRM_FINISH);
            }
            return;

        } else if (Job.isPaymentTypeRecebaaki(job.getSelectedPaymentType())) {
            startActivityForResult(JobRecebaakiTerminalFinishActivity.intent(job.getQru(), this), REQUEST_CODE_CONFIRM_FINISH);
            return;
        }

        // Payment types without a dedicated screen confirm here.
        showConfirmJobFinishDialog();
    }

    /**
     * Last confirmation, showing the total with the second discount; OK sends the finish, Cancel
     * undoes a cancelable taximeter finalization.
     */
    private void showConfirmJobFinishDialog() {
        new TaxifoneAlertDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(String.format(LocaleUtil.getCurrent(this), getString(R.string.job_confirm_ride_finish_value), job.getTotalPriceWithDiscount2()))
                .setCancelable(false)
                .setPositiveButton(
                    android.R.string.ok,
                    (di, id) -> {
                        finishJob();
                    })
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int id) -> {
                    // Same undo as the price dialog's Cancel.
                    if (taximeterAdapter != null) {
                        if (taximeterAdapter.isFinalizationCancelable()) {
                            taximeterAdapter.clearFinalization();
                            updateTaximeter(
                                    taximeterAdapter.getTotalPrice(),
                                    taximeterAdapter.getTotalDistance()
                            );
                        }
                    }
                })
                .show();
    }

    /**
     * Handles the finish screens and the camera; any other request code or result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CONFIRM_FINISH) {

            if (resultCode == Activity.RESULT_OK) {
                // The finish screens save to the job record, so it is reloaded before finishJob
                // posts it.
                job = Job.findByQru(job.getQru());
                finishJob();
            }

        } else if (requestCode == REQUEST_CODE_SCAN_VOUCHER) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote to voucherPhotoPath; only a RESULT_OK upload is attempted.
                processAndSendVoucherPicture();
            }
        }
    }

    /**
     * Uploads the voucher photo under a month folder and the company id, named after the ride,
     * then deletes the local file.
     */
    private void processAndSendVoucherPicture() {
        if (StringUtil.isNullOrEmpty(voucherPhotoPath)) {
            AppToast.show(this, R.string.image_not_found);
            return;
        }

        // Two-digit year, underscore and month abbreviation in the Brazilian locale, lowercased
        // below.
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MMM", LocaleUtil.brazil());

        // Path: "voucher/", then the month folder, then the company id.
        String uploadDirectory = "voucher/" + sdf.format(new Date()).toLowerCase() + "/" +  Preferences.getInstance().getCompany().getCompanyId();
        String uploadFileName = "qru_" + job.getQru() + ".jpg";

        File imageFile = new File(voucherPhotoPath);

        new FtpImageUploadAsyncTask.Builder(this, getString(R.string.sending_image))
                .setImageFile(imageFile)
                .setUploadDirectory(uploadDirectory)
                .setUploadFileName(uploadFileName)
                .setOnCompleteCallback((result) -> {
                    // The local photo is deleted whether or not the upload succeeded.
                    imageFile.delete();

                    if (result) {
                        AppToast.show(this, R.string.image_uploaded);
                    } else {
                        AppToast.show(this, R.string.could_not_send_image);
                    }
                })
                .execute();
    }

    /**
     * Máscara de valor com duas casas decimais (0,00).
     * O onChange recebe o valor digitado somente em números, por exemplo 1234 (12,34).
     */
    public static TextWatcher createTwoDecimalsMask(final EditText editText, final DecimalMaskValueChangeListener onChange) {
        return new TextWatcher() {

            // Holds the last text this watcher wrote, so its own setText is recognized and
            // skipped.
            String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {

                    // Rewrites the text only when it differs from what was last written, which
                    // stops the watcher reacting to itself.
                    if (!s.toString().equals(current)) {
                        // Detached while rewriting, so setText below does not re-enter this
                        // method.
                        editText.removeTextChangedListener(this);

                        String cleanString = s.toString();

                        // Completa com zero quando o separador foi digitado no fim
                        if (count != 0) {
                            // Despite its name, lastChar holds the last two characters; a
                            // separator in them while typing adds a "0". Example: "12,34," →
                            // "12,34,0" → 12340 → "123,40".
                            String lastChar = s.toString().substring(Math.max(0, s.toString().length() - 2));

                            if (lastChar.contains(".") || lastChar.contains(",")) {
                                cleanString += "0";
                            }
                        }

                        // All separators are stripped and the digits read as cents; empty text
                        // becomes 0, e.g. "1,234" → 1234 → "12,34".
                        cleanString = StringUtil.notEmptyOrElse(cleanString.replaceAll("[,.]", ""), "0.0");
                        double vl = Double.parseDouble(cleanString);

                        // Formatted with the default locale's decimal separator; deleting shifts
                        // right, e.g. "12,3" → 123 → "1,23".
                        String formatted = new DecimalFormat("0.00").format(vl / 100);
                        current = formatted;

                        editText.setText(formatted);
                        editText.setSelection(formatted.length());
                        // Reattached after the rewrite so the next keystroke is seen.
                        editText.addTextChangedListener(this);

                        // The listener receives the cents number, not the decimal value.
                        if (onChange != null) {
                            onChange.execute(vl);
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        };
    }

    /**
     * Máscara de valor com uma casa decimal (0,0).
     * O onChange recebe o valor digitado somente em números, por exemplo 1234 (123,4).
     */
    public static TextWatcher createOneDecimalMask(final EditText editText, final DecimalMaskValueChangeListener onChange) {
        // Same scheme as the two-decimal mask, with tenths instead of cents.
        return new TextWatcher() {

            String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {

                    if (!s.toString().equals(current)) {
                        editText.removeTextChangedListener(this);

                        String cleanString = s.toString();

                        // Completa com zero quando o separador foi digitado no fim
                        if (count != 0) {
                            // Here only the very last character is checked: "12,3," → "12,3,0" →
                            // 1230 → "123,0".
                            String lastChar = s.toString().substring(s.toString().length() - 1);

                            if (lastChar.contains(".") || lastChar.contains(",")) {
                                cleanString += "0";
                            }
                        }

                        // Digits read as tenths: "1,23" → 123 → 12.3.
                        cleanString = StringUtil.notEmptyOrElse(cleanString.replaceAll("[,.]", ""), "0.0");
                        double vl = Double.parseDouble(cleanString);

                        // Formatted with one decimal in the default locale.
                        String formatted = new DecimalFormat("0.0").format(vl / 10);
                        current = formatted;

                        editText.setText(formatted);
                        editText.setSelection(formatted.length());
                        editText.addTextChangedListener(this);

                        if (onChange != null) {
                            onChange.execute(vl);
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        };
    }

    //endregion

    //region FINISH

    private void finishJob() {
        // Sends the finish with the taximeter finalization and passengers, then waits for the
        // pushed confirmation with the finish button disabled.
        TaximeterJobData finalization = null;

        if (taximeterAdapter != null) {
            // The finalization is read before finish() is called on the adapter, and goes into the
            // message.
            finalization = taximeterAdapter.getFinalization();
            taximeterAdapter.finish();
        }

        TaximeterJobData finalTaximeterJobData = finalization;

        TaskExecutor.getInstance().queue(
                new ProgressDialogTask<RemoteServiceResponse>(this, R.string.loading) {
                    @Override
                    public RemoteServiceResponse doInBackgroundOverride() {
                        // The finish message carries the job, every passenger and the
                        // finalization, which may be null.
                        JobUpdateMessage message = new MessageBuilder(activity).createJobUpdateMessageFinish(
                                job,
                                jobPassengers,
                                finalTaximeterJobData
                        );

                        return RemoteService.postMessage(message, activity);
                    }

                    @Override
                    public void onCompleteOverride(RemoteServiceResponse response) {
                        // A null response counts as failure; the button stays enabled so the
                        // driver can retry.
                        if (response == null || !response.isSuccess()) {
                            AppToast.show(JobActivity.this, R.string.message_send_generic_error);

                        } else {
                            // finishedAt uses the device clock; the ride is not marked
                            // "Finalizada" until the reply arrives.
                            job.setFinishedAt(new Date());
                            job.save();

                            // The timeout is started before the button is disabled;
                            // onJobFinishTimeout re-enables it if no reply comes within 30
                            // seconds.
                            startJobFinishTimeout();
                            disableFinishButtonWaitingFinish();
                        }
                    }
                },
                Preferences.getInstance().getHttpTotalTimeout()
        );
    }

    //endregion

    //region MESSAGES

    @Override
    protected void onMessage(Message message) {
        // Other message types are ignored here.
        if (message instanceof JobUpdateMessage) {
            onJobUpdateMessage((JobUpdateMessage) message);
        }
    }

    /**
     * Routes status updates for this ride, and alerts on failure replies that carry no status.
     */
    private void onJobUpdateMessage(JobUpdateMessage message) {
        String status = message.getBody().getStatus();

        // Status updates for another ride are dropped before anything changes.
        if (!StringUtil.isNullOrEmpty(status)) {
            if (!job.getQru().equals(message.getBody().getQru())) {
                return;
            }

            // Any status for this ride ends the finish wait, even one other than the two handled
            // below.
            stopJobFinishTimeout();

            // Atualiza o status da job
            job = Job.findByQru(job.getQru());

            // Only "Cancelada" and "Finalizada" redraw or react; other statuses only reload the
            // job.
            if (status.equals("Cancelada")) {
                onCanceledMessage(message);

            } else if (status.equals("Finalizada")) {
                onFinishedMessage(message);
            }

        } else if (Boolean.FALSE.equals(message.getBody().getSuccess())) {
            // A failure without a status is shown as sent and unlocks the finish button.
            AlertDialogUtil.showAlert(this, message.getBody().getMessage());
            enableFinishButton();
        }
    }

    /**
     * Shows the cancel banner in upper case: the server's text when present, otherwise a default
     * with the ride id.
     */
    private void onCanceledMessage(JobUpdateMessage message) {
        String tempMessage = String.format(getString(R.string.ride_qruid_canceled), job.getQru());
        // The server's message, when present, replaces the default text.
        tempMessage = StringUtil.valueOrElse(message.getBody().getMessage(), tempMessage);

        // showJob then shows the banner, since the reloaded job is "Cancelada".
        jobCanceledTextView.setText(tempMessage.toUpperCase());
        showJob();
    }

    /**
     * Handles the finish reply: success false unlocks finishing and shows why; any other value
     * (true or null) completes the ride and closes the screen after OK.
     */
    private void onFinishedMessage(JobUpdateMessage message) {
        Boolean success = message.getBody().getSuccess();

        // Null is not treated as failure.
        if (success != null && !success) {
            enableFinishButton();

            String originalMessage = StringUtil.notEmptyOrElse(
                    message.getBody().getMessage(),
                    getString(R.string.could_not_finish_ride)
            );

            new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(originalMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (di, id) -> enableFinishButton())
                    .show();

        } else {
            // Marcamos todos não desembarcados como desembarcados

            for (JobPassenger forDisembarked : passengersToDisembark()) {
                // Passengers still on board are dropped off at the server-adjusted time so the
                // records close consistently.
                Date serverTime = Preferences.getInstance(this).getServerDate();
                forDisembarked.setDisembarkedAt(serverTime);
                forDisembarked.save();
            }

            // Clears the taximeter so its state does not carry into the next ride.
            if (taximeterAdapter != null) {
                taximeterAdapter.clear();
            }

            // Executamos um som e exibimos uma mensagem ao usuário
            SoundService.play(R.raw.beep_cash_register, this);

            // The server's message is shown when present, otherwise a default success text.
            String originalMessage = StringUtil.notEmptyOrElse(
                    message.getBody().getMessage(),
                    getString(R.string.ride_finished_successfully)
            );

            // OK closes the screen; the dialog cannot be dismissed otherwise.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(originalMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (di, id) -> finish())
                    .show();
        }
    }

    /**
     * The up arrow closes the screen like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region FINISH TIMEOUT

    private void startJobFinishTimeout() {
        // Runs onJobFinishTimeout on the main thread after 30 seconds unless a reply removes it
        // first.
        handler.postDelayed(timeoutRunnable, JOB_FINISH_TIMEOUT_MILIS);
    }

    private void stopJobFinishTimeout() {
        // Falhas ao remover o callback são ignoradas
        try {
            // Removes only this runnable; nothing is removed if it was never posted.
            handler.removeCallbacks(timeoutRunnable);

        } catch (Exception ignore) {

        }
    }

    /**
     * No reply in time: the driver may try finishing again.
     */
    private void onJobFinishTimeout() {
        enableFinishButton();
        AppToast.show(this, R.string.message_send_generic_error);
    }

    /**
     * Shows the waiting text and blocks repeated finish taps.
     */
    public void disableFinishButtonWaitingFinish() {
        finishButton.setEnabled(false);
        finishButton.setText(R.string.awaiting_finalization);
    }

    /**
     * Restores the finish button's label and lets it be tapped again.
     */
    public void enableFinishButton() {
        finishButton.setEnabled(true);
        finishButton.setText(R.string.finish);
    }

    //endregion

    //region MESSAGE TO BASE

    private void showSendMessageToBaseDialog() {
        // Quick messages come from preferences; without any the dialog is not shown.
        final List<String> messageToBaseList = Preferences.getInstance(this).getObject("jobMessageToBaseList", ArrayList.class);

        // A null list, i.e. none stored, shows a toast instead of the dialog.
        if (messageToBaseList == null) {
            AppToast.show(this, R.string.no_messages);
            return;
        }

        // Before the trip starts, and when the first passenger has a phone number, a "call
        // passenger" entry is appended to the list just read.
        if (
                (job.getStatus().equals("Aceita")
                        || job.getStatus().equals("Previsao")
                        || job.getStatus().equals("No Local")
                ) && !StringUtil.isNullOrEmpty(firstPassenger.getMobile())) {

            // Appended to the list returned by the preferences object.
            messageToBaseList.add(getString(R.string.call_for_passenger));
        }

        new AlertDialog
                .Builder(this)
                .setTitle(R.string.message_to_base)
                .setItems(messageToBaseList.toArray(new String[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                // The position indexes the same list used to build the items.
                                String messageToBase = messageToBaseList.get(position);

                                // Entries whose lowercase text contains the enter-message string
                                // open a text input first; the call entry dials; any other is sent
                                // as is.
                                if (messageToBase.toLowerCase().contains(getString(R.string.enter_message))) {
                                    showSendMessageToBaseInputDialog(messageToBase);

                                } else if (messageToBase.equals(getString(R.string.call_for_passenger))) {
                                    callPassenger();

                                } else {
                                    sendMessageToBase(messageToBase, null);
                                }
                            }
                        })
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Dials the first passenger; without CALL_PHONE it requests the permission, and a grant
     * repeats this call.
     */
    private void callPassenger() {
        // The request path does not dial; onRequestPermissionsResult calls this method again after
        // a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)  {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PASSENGER);

        } else {
            // ACTION_CALL dials immediately, which is why the permission is needed.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + firstPassenger.getMobile())));
        }
    }

    /**
     * Repeats the action that needed the permission when the first result is a grant; denial does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CALL_PASSENGER) {
            // An empty result array, as when the request is interrupted, counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPassenger();
            }

        } else if (requestCode == PERMISSION_REQUEST_SCAN_VOUCHER) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanVoucher();
            }
        }
    }

    /**
     * Collects free text for a quick message that asks for input and sends both.
     */
    private void showSendMessageToBaseInputDialog(final String messageToBase) {
        final View v = getLayoutInflater().inflate(R.layout.alertdialog_edittext, null);
        // The shared edit-text layout names its field priceEditText.
        final EditText dialogEditText = v.findViewById(R.id.priceEditText);

        AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setTitle(R.string.enter_message)
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int id) {
                        String userMessage = dialogEditText.getText().toString();
                        sendMessageToBase(messageToBase, userMessage);
                    }
                })
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        UIUtil.addAppStandardWindowFlags(dialog.getWindow());
        dialog.show();
    }

    /**
     * Sends a quick message, with optional free text, without a progress dialog; the outcome is a
     * toast.
     */
    private void sendMessageToBase(String messageToBase, String userMessage) {
        // Queued with the HTTP total timeout from preferences, like the other posts.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                MessageBuilder messageBuilder = new MessageBuilder(JobActivity.this);

                return RemoteService.postMessage(
                        messageBuilder.createMessageToBaseMessage(messageToBase, userMessage),
                        JobActivity.this
                );
            }

            @Override
            public void onComplete(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    AppToast.show(JobActivity.this, R.string.message_send);
                } else {
                    AppToast.show(JobActivity.this, R.string.message_send_generic_error);
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    //endregion

    //region SOME HELPER METHODS

    private void playSound(int id) {
        // Releasing the previous player first keeps only one active.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // A fresh player per call, released later here or in onPause.
        mediaPlayer = MediaPlayer.create(this, id);
        mediaPlayer.start();
    }

    /**
     * Passengers with no boarding time, in list order.
     */
    private List<JobPassenger> passengersToEmbark() {
        List<JobPassenger> passengers = new ArrayList<>();

        for (JobPassenger p : jobPassengers) {
            if (p.getEmbarkedAt() == null) {
                passengers.add(p);
            }
        }

        return passengers;
    }

    /**
     * Passengers with no drop-off time, in list order; used for the button logic and to close out
     * passengers when the ride finishes.
     */
    private List<JobPassenger> passengersToDisembark() {
        List<JobPassenger> passengers = new ArrayList<>();

        for (JobPassenger p : jobPassengers) {
            if (p.getDisembarkedAt() == null) {
                passengers.add(p);
            }
        }

        return passengers;
    }

    /**
     * Passengers missing either time, in list order.
     */
    private List<JobPassenger> passengersToEmbarkOrDisembark() {
        List<JobPassenger> passengers = new ArrayList<>();

        for (JobPassenger p : jobPassengers) {
            if (p.getEmbarkedAt() == null || p.getDisembarkedAt() == null) {
                passengers.add(p);
            }
        }

        return passengers;
    }

    /**
     * With one passenger the tab index is ignored; with more it selects from the list, so it must
     * stay within jobPassengers.
     */
    private JobPassenger getCurrentPassenger() {
        return jobPassengers.size() == 1
                ? firstPassenger
                : jobPassengers.get(currentPassengerTab);
    }

    /**
     * First passenger in list order still on board or waiting, or null when all have left.
     */
    private JobPassenger getFirstPassengerNotDisembarked() {
        for (JobPassenger p : jobPassengers) {
            if (p.getDisembarkedAt() == null) {
                return p;
            }
        }

        return null;
    }

    /**
     * True only when exactly one passenger still lacks a time and it has the same passenger id as
     * p.
     */
    private boolean isPassengerLastToEmbarkOrDisembark(JobPassenger p) {
        List<JobPassenger> pts = passengersToEmbarkOrDisembark();

        // Compares passenger ids with equals, not object identity.
        if (pts.size() == 1 && pts.get(0).getPassengerId().equals(p.getPassengerId())) {
            return true;
        }

        return false;
    }

    /**
     * True when every passenger has both times; an empty list also yields true.
     */
    private boolean isAllPassengersAlreadyEmbarkedAndDisembarked() {
        List<JobPassenger> passengers = new ArrayList<>();

        for (JobPassenger p : jobPassengers) {
            if (p.getEmbarkedAt() == null || p.getDisembarkedAt() == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds a pager fragment by the tag FragmentPagerAdapter gives it; position works as the id
     * because the adapter does not override getItemId.
     */
    private Fragment getViewPagerFragment(int position) {
        // Tag format "android:switcher:<view id>:<item id>".
        String tag = "android:switcher:" + R.id.viewPager + ":" + position;
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    //endregion

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages are built from jobPassengers, so it must be loaded before the adapter is set, as
         * setup() does.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * One passenger fragment per position, in list order.
         */
        @Override
        public Fragment getItem(int position) {
            return JobPassengerFragment.newInstance(jobPassengers.get(position));
        }

        @Override
        public int getCount() {
            // Page count follows the passenger list size.
            return jobPassengers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs are numbered from 1: position 0 → "1".
            return String.valueOf(position + 1);
        }
    }
}
