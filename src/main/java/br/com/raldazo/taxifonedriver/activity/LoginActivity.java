/*
 * Login screen. It fills in the last authenticated user and the stored company's remote id, and it
 * submits automatically when a company with a remote id is already stored. Submitting first
 * registers the device for the company in a progress-dialog task. Only when that succeeds is the
 * company saved and a login message job posted. The job's outcome arrives in onReceiveMessageJob
 * or onMessageJobTimeout. On success a config request is sent and the home screen replaces the
 * task. Without a stored company, the company configuration screen is opened instead.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

public class LoginActivity extends MessageAwareActivity {

    private static final String TAG = "LoginActivity";
    private EditText remoteIdEditText;
    private EditText userNameEditText;
    private EditText passwordEditText;

    private CheckBox saveUserAndPasswordCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        userNameEditText = findViewById(R.id.userNameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        remoteIdEditText = findViewById(R.id.remoteIdEditText);

        saveUserAndPasswordCheckBox = findViewById(R.id.saveUserAndPasswordCheckBox);

        // The user name and password are filled in only if a user was stored after an earlier
        // login.
        User user = Preferences.getInstance(this).getLastAuthenticatedUser();
        if (user != null) {
            userNameEditText.setText(user.getUserName());
            passwordEditText.setText(user.getPassword());
        }

        Company company = Preferences.getInstance(this).getCompany();

        if (company != null) {
            remoteIdEditText.setText(company.getRemoteId());
        }

        // Starts checked every time, whatever was chosen before.
        saveUserAndPasswordCheckBox.setChecked(true);

        findViewById(R.id.okButton).setOnClickListener((view) -> validateAndContinue());

        findViewById(R.id.closeButton).setOnClickListener((view) -> CloseAppActivity.start(this));

        // Runs from onCreate with the remote id that was just placed in the field, so login can
        // start without a tap.
        if (company != null && company.getRemoteId() != null) {
            validateAndContinue();
        }

    }

    private void goToCompanyConfigurationActivity() {
        Intent intent = new Intent(this, CompanyConfigurationActivity.class);
        // Clearing the task means Back cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void validateAndContinue() {

        // Hides the keyboard before the progress dialog or the next screen appears.
        DeviceUtil.hideKeyboard(this);

        String remoteId = remoteIdEditText.getText().toString();

        // The stored company gets the typed remote id. It is only saved back once registration
        // succeeds. Without a stored company the company setup comes first.
        Company company = Preferences.getInstance(this).getCompany();
        if (company == null) {
            goToCompanyConfigurationActivity();
            return;
        }
        company.setRemoteId(remoteId);

        registerMobileAndContinue(company);
    }

    private void registerMobileAndContinue(final Company company) {
        TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {

            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                // Runs off the main thread. activity is the field that ProgressDialogTask keeps
                // for the screen that started it.
                return new AuthenticationService(activity).registerMobile(company);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    // Only here is the edited remote id stored. A failed registration leaves the
                    // stored company as it was.
                    Preferences.getInstance(activity).setCompany(company);

                    // The fields and the checkbox are read when registration completes, not when
                    // the user tapped OK. The progress text is shown until the job's result or
                    // timeout arrives.
                    postMessageJob(new LoginMessageJob(new LoginMessageJob.Params(
                                    userNameEditText.getText().toString(),
                                    passwordEditText.getText().toString(),
                                    saveUserAndPasswordCheckBox.isChecked(),
                                    true)
                            ),
                            getString(R.string.authenticating));

                }
                else {
                    AppToast.show(this.activity, response.getErrorMessage());
                }
            }

        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    @Override
    protected void onReceiveMessageJob(MessageJob messageJob) {
        MessageJobResult result = messageJob.getResult();
        // Success, request failure and response failure are checked in that order. A result that
        // matches none of them shows nothing.
        if (result.isSucess()) {

            // The config request is queued before leaving for the home screen.
            UpstreamMessageService.send(new MessageBuilder(this).createConfigRequestMessage(), this);
            AppToast.show(this, "Autenticação realizada com sucesso.");
            goToHomeActivity();
        }
        else if (result.isRequestFail()) {
            AppToast.show(this, R.string.auth_error);
        }
        else if (result.isResponseFail()) {
            // The cast relies on the job being the LoginMessageJob posted in
            // registerMobileAndContinue.
            LoginResponseMessage responseMessage = (LoginResponseMessage) result.getResponseMessage();
            AlertDialogUtil.showAlert(this, responseMessage.getBody().getResponseError());
        }
    }

    @Override
    protected void onMessageJobTimeout(MessageJob messageJob) {
        AppToast.show(this, R.string.message_send_generic_error);
    }

    private void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clears the task so Back from the home screen does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }
}
