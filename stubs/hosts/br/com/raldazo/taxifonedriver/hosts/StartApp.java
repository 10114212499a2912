package br.com.raldazo.taxifonedriver.hosts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.LogListActivity;
import br.com.raldazo.taxifonedriver.asynctask.FtpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.asynctask.HttpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.feature.starter.StarterActivity;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.GooglePlaceService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: Surefire runs it only when named): starts the stand-in
 * hosts on 127.0.0.1, points the app's settings at them, opens the launcher under Robolectric as on
 * a fresh install, types the company and a driver's login, and prints each screen that opens, with
 * its visible texts, up to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CompanyServerHost server = CompanyServerHost.start("0001", "LIC-0001");
        GoogleApisHost google = GoogleApisHost.start();
        FtpHost ftp = FtpHost.start("uploader@upload-host.example", "FTP_PASSWORD_PLACEHOLDER");
        try {
            Preferences.getInstance(app).putString(AuthenticationService.PREF_COMPANY_PROPERTIES_HOST, server.address());
            HttpImageUploadAsyncTask.UPLOAD_HOST = server.uploadAddress();
            GooglePlaceService.GOOGLE_APIS_HOST = google.address();
            FtpImageUploadAsyncTask.FTP_HOST = ftp.address();
            LogListActivity.INTERNET_TEST_URL = server.url() + "/";
            DeviceRunner device = new DeviceRunner(app, new PushDeliveryHost(server, app));
            server.addDriver("motorista", "senha", "Motorista");

            Activity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
            print(starter);
            Activity setup = next(starter, device);
            print(setup);

            // A fresh install: the driver types the company, then the login.
            ((EditText) setup.findViewById(R.id.companyIdEditText)).setText(server.companyId);
            setup.findViewById(R.id.okButton).performClick();
            Activity login = next(setup, device);
            print(login);
            ((EditText) login.findViewById(R.id.userNameEditText)).setText("motorista");
            ((EditText) login.findViewById(R.id.passwordEditText)).setText("senha");
            ((EditText) login.findViewById(R.id.remoteIdEditText)).setText("101");
            login.findViewById(R.id.okButton).performClick();
            print(next(login, device));
        } finally {
            server.stop();
            google.stop();
            ftp.stop();
        }
    }

    private static Activity next(Activity from, DeviceRunner device) throws Exception {
        device.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(Activity activity) {
        StringBuilder screen = new StringBuilder("== ").append(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                screen.append("   ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
