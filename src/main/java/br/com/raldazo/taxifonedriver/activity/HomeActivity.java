package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.action.OnPendenciesMessageAction;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.event.ViewUpdateEvent;
import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsActivity;
import br.com.raldazo.taxifonedriver.fragment.CarQueueFragment;
import br.com.raldazo.taxifonedriver.fragment.ContainerFragment;
import br.com.raldazo.taxifonedriver.fragment.HomeFragment;
import br.com.raldazo.taxifonedriver.fragment.HomeGoogleMapFragment;
import br.com.raldazo.taxifonedriver.fragment.HomeMapFragment;
import br.com.raldazo.taxifonedriver.fragment.PaListFragment;
import br.com.raldazo.taxifonedriver.fragment.PendencyListFragment;
import br.com.raldazo.taxifonedriver.message.ConfigMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.JobMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.messagejob.GenerateJobMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.ReportMessageJob;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationService;
import br.com.raldazo.taxifonedriver.androidservice.SecurityChecksService;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub: hosts the home screen with the PA list / car queue and pendency tabs when the company
 * enables them, offers the other screens in its menu, and carries out the intents that the
 * message actions send it (offer a job, show a job, show a message, open a text message).
 */
public class HomeActivity extends MessageAwareActivity {

    public static final String EVENT_SHOW_TAB_PA_LIST = "EVENT_SHOW_TAB_PA_LIST";
    public static final String EVENT_SHOW_TAB_CAR_QUEUE = "EVENT_SHOW_TAB_CAR_QUEUE";

    private static final String EXTRA_SHOW_SETTINGS = "EXTRA_SHOW_SETTINGS";
    private static final String EXTRA_NEW_JOB_MESSAGE = "EXTRA_NEW_JOB_MESSAGE";
    private static final String EXTRA_JOB_OFFER = "EXTRA_JOB_OFFER";
    private static final String EXTRA_SHOW_MAP = "EXTRA_SHOW_MAP";
    private static final String EXTRA_JOB_QRU = "EXTRA_JOB_QRU";
    private static final String EXTRA_USER_MESSAGE = "EXTRA_USER_MESSAGE";
    private static final String EXTRA_SOUND_RES_ID = "EXTRA_SOUND_RES_ID";
    private static final String EXTRA_TEXT_MESSAGE_ID = "EXTRA_TEXT_MESSAGE_ID";

    private static HomeActivity instance;

    private ContainerFragment paContainerFragment;

    /**
     * Every intent brings up a new home screen over a cleared top, so theme, font and map changes
     * take effect and the requested action runs from onCreate.
     */
    public static Intent showIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent showSettingsIntent(Context context) {
        return showIntent(context).putExtra(EXTRA_SHOW_SETTINGS, true);
    }

    public static Intent newJobIntent(JobMessage jobMessage, Context context) {
        return showIntent(context).putExtra(EXTRA_NEW_JOB_MESSAGE, jobMessage);
    }

    public static Intent jobOfferIntent(Job job, boolean showMap, Context context) {
        return showIntent(context).putExtra(EXTRA_JOB_OFFER, job).putExtra(EXTRA_SHOW_MAP, showMap);
    }

    public static Intent showJobIntent(String qru, Context context) {
        return showIntent(context).putExtra(EXTRA_JOB_QRU, qru);
    }

    public static Intent showMessageIntent(String message, Integer soundResId, Context context) {
        return showIntent(context).putExtra(EXTRA_USER_MESSAGE, message).putExtra(EXTRA_SOUND_RES_ID, soundResId);
    }

    public static Intent showJobWithMessageIntent(String qru, String message, Integer soundResId, Context context) {
        return showMessageIntent(message, soundResId, context).putExtra(EXTRA_JOB_QRU, qru);
    }

    public static Intent newTextMessageIntent(Context context, Long textMessageId) {
        return showIntent(context).putExtra(EXTRA_TEXT_MESSAGE_ID, textMessageId);
    }

    public static HomeActivity getInstance() {
        return instance;
    }

    public static boolean isOfferingNewJob() {
        return NewJobMapActivity.isOfferingNewJob() || NewJobGoogleMapActivity.isOfferingNewJob();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        instance = this;

        // The driver works from here on: location reporting (with the login again after a
        // restart), the fused locations and the device checks run while the app runs.
        TaxifoneLocationService.start(true, this);
        GlobalLocationService.start(this);
        SecurityChecksService.start(this);

        setupTabs();

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // A text message left unanswered, such as one whose dialog an earlier home took along,
        // comes back; a message the intent brings goes first.
        if (savedInstanceState != null || !getIntent().hasExtra(EXTRA_TEXT_MESSAGE_ID)) {
            showFirstUnrespondedTextMessage();
        }
    }

    private void setupTabs() {
        Preferences preferences = Preferences.getInstance(this);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        // The map toggle and a current job bring the map; the map setting picks Google's map or the
        // WebView one.
        if (!preferences.getShowMapOnHomeScreen() && StringUtil.isNullOrEmpty(preferences.getCurrentJobQru())) {
            fragments.add(new HomeFragment());
        } else if (preferences.getShowHomeActivityMap()) {
            fragments.add(new HomeGoogleMapFragment());
        } else {
            fragments.add(new HomeMapFragment());
        }
        titles.add(getString(R.string.home));

        if (preferences.isShowPaTab() || preferences.isShowCarQueue()) {
            paContainerFragment = new ContainerFragment();
            paContainerFragment.setFragment(preferences.isShowPaTab() ? new PaListFragment() : new CarQueueFragment());
            fragments.add(paContainerFragment);
            titles.add(getString(R.string.pa));
        }

        if (preferences.getShowPendenciesWhenEmpty()) {
            fragments.add(new PendencyListFragment());
            titles.add(getString(R.string.pendencies));
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (item instanceof ContainerFragment) {
                    paContainerFragment = (ContainerFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_SHOW_SETTINGS, false)) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        if (intent.hasExtra(EXTRA_NEW_JOB_MESSAGE)) {
            JobMessage jobMessage = (JobMessage) intent.getSerializableExtra(EXTRA_NEW_JOB_MESSAGE);
            String qru = jobMessage.getBody().getQru();
            boolean showMap = jobMessage.getBody().isShowMap();
            startActivity(Preferences.getInstance(this).getShowHomeActivityMap()
                    ? NewJobGoogleMapActivity.intent(qru, showMap, this)
                    : NewJobMapActivity.intent(qru, showMap, this));
        }

        if (intent.hasExtra(EXTRA_JOB_OFFER)) {
            Job job = (Job) intent.getSerializableExtra(EXTRA_JOB_OFFER);
            boolean showMap = intent.getBooleanExtra(EXTRA_SHOW_MAP, false);
            startActivity(Preferences.getInstance(this).getShowHomeActivityMap()
                    ? NewJobGoogleMapActivity.intent(job, showMap, this)
                    : NewJobMapActivity.intent(job, showMap, this));
        }

        Integer soundResId = (Integer) intent.getSerializableExtra(EXTRA_SOUND_RES_ID);
        String userMessage = intent.getStringExtra(EXTRA_USER_MESSAGE);

        if (intent.hasExtra(EXTRA_JOB_QRU)) {
            // The job screen shows the message and plays the sound itself.
            startActivity(JobActivity.intent(intent.getStringExtra(EXTRA_JOB_QRU), userMessage, soundResId, this));
        } else if (userMessage != null) {
            if (soundResId != null) {
                SoundService.play(soundResId, this);
            }
            AlertDialogUtil.showAlert(this, userMessage);
        }

        if (intent.hasExtra(EXTRA_TEXT_MESSAGE_ID)) {
            TextMessageEntity textMessageEntity = TextMessageEntity.findByIdAndNotResponded(intent.getLongExtra(EXTRA_TEXT_MESSAGE_ID, 0));
            if (textMessageEntity != null) {
                showTextMessage(textMessageEntity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The driver picks one of the statuses allowed from the current one; the base confirms the
     * change with a status message of its own.
     */
    public void showChangeStatusDialog() {
        List<String> statuses = TaxifoneDriverStatus.statusDriverCanRequestChangeTo(
                Preferences.getInstance(this).getTaxifoneDriverStatus());
        String[] labels = new String[statuses.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = TaxifoneDriverStatus.getLabel(statuses.get(i), this);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select)
                .setItems(labels, (dialog, which) -> requestStatus(statuses.get(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void requestStatus(String status) {
        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, getString(R.string.loading)) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                return RemoteService.postMessage(new MessageBuilder(activity).createStatusMessage(status), activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    AppToast.show(activity, getString(R.string.status_change_requested, TaxifoneDriverStatus.getLabel(status, activity)));
                } else {
                    AppToast.show(activity, response.getErrorMessage());
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * The PA list and the car queue share one tab; each one's button switches to the other.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewUpdateEvent event) {
        if (paContainerFragment == null) {
            return;
        }
        if (EVENT_SHOW_TAB_CAR_QUEUE.equals(event.getType())) {
            paContainerFragment.setFragment(new CarQueueFragment());
        } else if (EVENT_SHOW_TAB_PA_LIST.equals(event.getType())) {
            paContainerFragment.setFragment(new PaListFragment());
        }
    }

    @Override
    protected void onMessage(Message message) {
        // The tabs and the PA list are built from the company's configuration: a new one brings
        // up a new home screen built from it.
        if (message instanceof ConfigMessage) {
            startActivity(showIntent(this));
            return;
        }
        if (paContainerFragment != null && paContainerFragment.getCurrentFragment() instanceof PaListFragment) {
            ((PaListFragment) paContainerFragment.getCurrentFragment()).onMessage(message);
        }
        if (message instanceof PendenciesMessage) {
            EventBus.getDefault().post(new PendencyListFragment.UpdateListEvent());
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onProgress(String jobId, String uniqueId, String message) {
        if (OnPendenciesMessageAction.PENDENCIES_CLEARED.equals(jobId)) {
            EventBus.getDefault().post(new PendencyListFragment.UpdateListEvent());
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void updateInbox() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Preferences preferences = Preferences.getInstance(this);
        List<String> reportList = preferences.getReportList();
        List<String> generateJobTypeList = preferences.getGenerateJobTypeList();

        long inboxCount = TextMessageEntity.countInboxNotViewd();
        MenuItem inboxItem = menu.findItem(R.id.inbox_action);
        inboxItem.setVisible(inboxCount > 0);
        inboxItem.setTitle(getString(R.string.inbox, inboxCount));

        menu.findItem(R.id.report_action).setVisible(reportList != null && !reportList.isEmpty());
        menu.findItem(R.id.generate_job_action).setVisible(generateJobTypeList != null && !generateJobTypeList.isEmpty());
        menu.findItem(R.id.pa_list_action).setVisible(!preferences.isShowPaTab());
        menu.findItem(R.id.pendency_list_action).setVisible(!preferences.getShowPendenciesWhenEmpty()
                && !OnPendenciesMessageAction.getPendencies().isEmpty());
        menu.findItem(R.id.checkout_action).setVisible(preferences.isShowMenuCheckout());
        menu.findItem(R.id.my_account_action).setVisible(preferences.isShowMenuMyAccount());
        menu.findItem(R.id.mechanics_action).setVisible(preferences.isShowMenuMechanics());
        menu.findItem(R.id.credit_card_action).setVisible(preferences.isShowMenuCreditCard());
        menu.findItem(R.id.track_car_action).setVisible(preferences.isShowMenuTrackCar());
        menu.findItem(R.id.menu_link_action).setVisible(StringUtil.isNotNullOrEmpty(preferences.getMenuLink()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Preferences preferences = Preferences.getInstance(this);
        if (id == R.id.inbox_action) {
            showFirstInboxMessage();
        } else if (id == R.id.report_action) {
            List<String> reportList = preferences.getReportList();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.select)
                    .setItems(reportList.toArray(new String[0]), new ReportSelectListener(this, reportList))
                    .show();
        } else if (id == R.id.generate_job_action) {
            List<String> types = preferences.getGenerateJobTypeList();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.select)
                    .setItems(types.toArray(new String[0]), (dialog, which) -> showGenerateJobDialog(types.get(which)))
                    .show();
        } else if (id == R.id.job_history_action) {
            startActivity(new Intent(this, JobHistoryActivity.class));
        } else if (id == R.id.message_history_action) {
            startActivity(new Intent(this, TextMessageHistoryActivity.class));
        } else if (id == R.id.pa_list_action) {
            startActivity(new Intent(this, PaListActivity.class));
        } else if (id == R.id.pendency_list_action) {
            startActivity(new Intent(this, PendencyListActivity.class));
        } else if (id == R.id.profile_action) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.checkout_action) {
            startActivity(PaymentActivity.checkoutIntent(this));
        } else if (id == R.id.my_account_action) {
            startActivity(PaymentActivity.myAccountIntent(this));
        } else if (id == R.id.mechanics_action) {
            startActivity(PaymentActivity.intent("mecanica", getString(R.string.mechanics), this));
        } else if (id == R.id.credit_card_action) {
            startActivity(new Intent(this, CreditCardListActivity.class));
        } else if (id == R.id.track_car_action) {
            showTrackCarDialog();
        } else if (id == R.id.menu_link_action) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getMenuLink())));
        } else if (id == R.id.settings_action) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.log_list_action) {
            startActivity(new Intent(this, LogListActivity.class));
        } else if (id == R.id.downstream_test_action) {
            startActivity(new Intent(this, DownstreamMessageTestActivity.class));
        } else if (id == R.id.terminal_test_action) {
            startActivity(JobRecebaakiTerminalTestActivity.intent(5.0, this));
        } else if (id == R.id.close_action) {
            CloseAppActivity.start(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Inbox messages are read one at a time, oldest first; each is marked viewed when closed.
     */
    private void showFirstInboxMessage() {
        TextMessageEntity textMessageEntity = TextMessageEntity.findFirstInboxNotViewd();
        if (textMessageEntity == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(textMessageEntity.getText())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    textMessageEntity.setViewed(true);
                    textMessageEntity.save();
                    updateInbox();
                })
                .show();
    }

    private void showGenerateJobDialog(String type) {
        View view = getLayoutInflater().inflate(R.layout.generate_job_dialog, null);
        EditText companyCodeEditText = view.findViewById(R.id.companyCodeEditText);
        EditText reOrNameEditText = view.findViewById(R.id.reOrNameEditText);
        EditText phoneEditText = view.findViewById(R.id.phoneEditText);
        EditText passwordEditText = view.findViewById(R.id.passwordEditText);
        new AlertDialog.Builder(this)
                .setTitle(type)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> postMessageJob(
                        new GenerateJobMessageJob(type,
                                companyCodeEditText.getText().toString(),
                                reOrNameEditText.getText().toString(),
                                phoneEditText.getText().toString(),
                                passwordEditText.getText().toString()),
                        getString(R.string.loading)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showTrackCarDialog() {
        EditText prefixEditText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.track_prefix)
                .setView(prefixEditText)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        startActivity(TrackCarActivity.intent(this, prefixEditText.getText().toString())))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onReceiveMessageJob(MessageJob messageJob) {
        MessageJobResult result = messageJob.getResult();
        if (!result.isSucess()) {
            AlertDialogUtil.showAlert(this, result.getErrorMessage(getString(R.string.message_send_generic_error)));
            return;
        }
        Message response = result.getResponseMessage();
        if (messageJob instanceof ReportMessageJob) {
            startActivity(ReportActivity.intent(((ReportMessage) response).getBody().getContent(), this));
        } else if (messageJob instanceof GenerateJobMessageJob) {
            GenerateJobResponseMessage.Body body = ((GenerateJobResponseMessage) response).getBody();
            if (GenerateJobResponseMessage.Body.STATUS_ASK_OPTIONS.equals(body.status)) {
                Intent intent = new Intent(this, GenerateJobOptionsActivity.class);
                intent.putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_MESSAGE, messageJob.getMessage());
                intent.putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_RESPONSE_MESSAGE, (GenerateJobResponseMessage) response);
                startActivity(intent);
            } else {
                AlertDialogUtil.showAlert(this, body.message);
            }
        }
    }

    @Override
    protected void onMessageJobTimeout(MessageJob messageJob) {
        AppToast.show(this, R.string.message_send_generic_error);
    }
}
