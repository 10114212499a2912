package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Sets up the company the driver works for, with the driver's remote id when a login-details push
 * brings it: stores the company, fetches the company's properties and goes on to the login. A new
 * driver can sign up for the typed company from here.
 */
public class CompanyConfigurationActivity extends MessageAwareActivity {

    /**
     * JSON of the login-details push data; its companyId and remoteId fill the form.
     */
    public static final String EXTRA_LOGIN_DATA = "EXTRA_LOGIN_DATA";

    private EditText companyIdEditText;
    private EditText remoteIdEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_configuration_activity);

        companyIdEditText = findViewById(R.id.companyIdEditText);
        remoteIdEditText = findViewById(R.id.remoteIdEditText);

        Company company = Preferences.getInstance(this).getCompany();
        if (company != null) {
            companyIdEditText.setText(company.getCompanyId());
            remoteIdEditText.setText(company.getRemoteId());
        }

        String loginData = getIntent().getStringExtra(EXTRA_LOGIN_DATA);
        if (loginData != null) {
            Map<?, ?> data = new Gson().fromJson(loginData, Map.class);
            companyIdEditText.setText((String) data.get("companyId"));
            remoteIdEditText.setText((String) data.get("remoteId"));
        }

        findViewById(R.id.okButton).setOnClickListener(view -> configureAndContinue());

        findViewById(R.id.newDriverButton).setOnClickListener(view ->
                startActivity(NewDriverAccountActivity.intent(companyIdEditText.getText().toString(), null, this)));
    }

    private void configureAndContinue() {
        String companyId = companyIdEditText.getText().toString().trim();
        if (companyId.isEmpty()) {
            AppToast.show(this, R.string.invalid_company);
            return;
        }

        Company company = new Company();
        company.setCompanyId(companyId);
        // The login screen logs in at once with a stored remote id, so the prefix is kept only for
        // a driver whose user and password it has; else the driver types it at the login.
        Preferences preferences = Preferences.getInstance(this);
        User user = preferences.getLastAuthenticatedUser();
        if (user != null && StringUtil.isNotNullOrEmpty(user.getPassword())) {
            company.setRemoteId(StringUtil.notEmptyOrElse(remoteIdEditText.getText().toString().trim(), null));
        }

        // The properties of a newly typed company are always applied, even if their text equals
        // the last one fetched.
        preferences.setCompany(company);
        preferences.setLastPropertiesContent(null);

        TaskExecutor.getInstance().queue(new ProgressDialogTask<Company>(this, getString(R.string.loading)) {

            @Override
            public Company doInBackgroundOverride() {
                new AuthenticationService(activity).fetchPropertiesAndUpdateCompany(
                        preferences.getHttpConnectTimeout(), preferences.getHttpWriteAndReadTimeout());
                return preferences.getCompany();
            }

            @Override
            public void onCompleteOverride(Company company) {
                if (company != null && company.isRemotePreferencesValid()) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    preferences.setCompany(null);
                    AlertDialogUtil.showAlert(activity, R.string.invalid_company);
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }
}
