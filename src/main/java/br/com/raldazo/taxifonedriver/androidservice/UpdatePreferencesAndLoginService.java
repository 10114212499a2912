/*
 * Background worker that refreshes company properties from the server, then registers the device
 * and logs in the last saved user again. Each intent runs on the IntentService worker thread. It
 * reads the two flags, loads the stored company, asks AuthenticationService to fetch properties,
 * queues device registration on the shared TaskExecutor, and posts a login message job. Progress
 * keys are broadcast only when the caller asked for them. The flags and the company are kept in
 * fields so the queued registration task and the helper methods can read them.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

public class UpdatePreferencesAndLoginService extends IntentService {

    /**
     * Sent in every progress broadcast, so receivers can tell this task's progress from that of
     * other tasks.
     */
    public static final String TASK_NAME = "TASK_UPDATE_PREFERENCES_AND_AUTHENTICATE";

    private static final String TAG = UpdatePreferencesAndLoginService.class.getSimpleName();

    public static final String EXTRA_NOTIFY_PROGRESS = "EXTRA_NOTIFY_PROGRESS";

    public static final String EXTRA_LOGIN_INTENTIONAL = "EXTRA_LOGIN_INTENTIONAL";

    /**
     * Set for each intent. notifyProgress reads it, including from inside the queued registration
     * task.
     */
    private boolean notifyProgress;

    private boolean loginIntentional;

    private Company company;

    public UpdatePreferencesAndLoginService() {
        super(UpdatePreferencesAndLoginService.class.getSimpleName());
    }

    /**
     * Builds the start intent. If an extra is missing, onHandleIntent reads that flag as false.
     */
    public static Intent intent(boolean notifyProgress, boolean loginIntentional, Context context) {
        Intent intent = new Intent(context, UpdatePreferencesAndLoginService.class);
        intent.putExtra(EXTRA_NOTIFY_PROGRESS, notifyProgress);
        intent.putExtra(EXTRA_LOGIN_INTENTIONAL, loginIntentional);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The system may deliver a null intent here, and such an intent is ignored.
        if (intent == null) {
            return;
        }

        notifyProgress = intent.getBooleanExtra(EXTRA_NOTIFY_PROGRESS, false);
        loginIntentional = intent.getBooleanExtra(EXTRA_LOGIN_INTENTIONAL, false);
        Preferences preferences = Preferences.getInstance(this);
        // Read before the property fetch below, so registerMobile gets the company instance loaded
        // here.
        company = preferences.getCompany();

        AuthenticationService authenticationService = new AuthenticationService(this);
        authenticationService.fetchPropertiesAndUpdateCompany(
                preferences.getHttpConnectTimeout(),
                preferences.getHttpWriteAndReadTimeout());

        registerMobile();
        login();
    }

    private void registerMobile() {
        // Registration runs inside the TaskExecutor instead of on this worker thread, limited by
        // the HTTP total timeout taken from Preferences.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {
                notifyProgress("PROGRESS_WILL_REGISTER_MOBILE");
                AuthenticationService authenticationService = new AuthenticationService(UpdatePreferencesAndLoginService.this);
                authenticationService.registerMobile(company);
                // The task returns null, so nothing here looks at the outcome of registerMobile.
                return null;
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Nothing is posted when no user was stored, so in that case only the device registration
     * happens.
     */
    private void login() {
        notifyProgress("PROGRESS_WILL_LOGIN");
        Preferences preferences = Preferences.getInstance(this);
        User lastAuthenticatedUser = preferences.getLastAuthenticatedUser();
        if (lastAuthenticatedUser != null) {
            // Sends the stored user name and password, always true as the third argument, and the
            // loginIntentional flag read from the intent.
            LoginMessageJob.Params params = new LoginMessageJob.Params(
                    lastAuthenticatedUser.getUserName(),
                    lastAuthenticatedUser.getPassword(),
                    true, loginIntentional);
            LoginMessageJob loginMessageJob = new LoginMessageJob(params);
            MessageJobService messageJobService = new MessageJobService();
            messageJobService.postMessageJob(loginMessageJob, this);
        }
    }

    private void notifyProgress(String progress) {
        if (notifyProgress) {
            // No extra payload is attached, so the receiver gets only the task name and the
            // progress key.
            Intent intent = ProgressReceiver.intent(TASK_NAME, progress, null);
            sendBroadcast(intent);
        }
    }

}
