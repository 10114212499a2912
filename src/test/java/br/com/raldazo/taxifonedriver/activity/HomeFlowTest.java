package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.MyFirebaseMessagingService;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.DeviceRunner;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the company setup through the login to the home screen and what the home screen does, as
 * the app joins them, against the company server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    private Application app;
    private Preferences preferences;
    private CompanyServerHost server;
    private PushDeliveryHost push;
    private DeviceRunner device;

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        preferences = Preferences.getInstance(app);
        preferences.setCompany(null);
        preferences.setAuthenticatedUser(null);
        preferences.setLastAuthenticatedUser(null);
        preferences.setTaxifoneDriverStatus(null);
        server = CompanyServerHost.start("0001", "LIC-0001");
        server.addDriver("joao", "s3nha", "João da Silva");
        preferences.putString(AuthenticationService.PREF_COMPANY_PROPERTIES_HOST, server.address());
        push = new PushDeliveryHost(server, app);
        device = new DeviceRunner(app, push);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity next(Activity from) throws Exception {
        device.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private Activity login(String password) throws Exception {
        Activity setup = Robolectric.buildActivity(CompanyConfigurationActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.companyIdEditText)).setText("0001");
        ((EditText) setup.findViewById(R.id.remoteIdEditText)).setText("101");
        setup.findViewById(R.id.okButton).performClick();
        Activity login = next(setup);
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.userNameEditText)).setText("joao");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        ((EditText) login.findViewById(R.id.remoteIdEditText)).setText("101");
        login.findViewById(R.id.okButton).performClick();
        return login;
    }

    private HomeActivity home() throws Exception {
        Activity login = login("s3nha");
        Activity home = next(login);
        assertTrue(home instanceof HomeActivity);
        return (HomeActivity) home;
    }

    @Test
    public void companySetupAndLoginWithTypedUserReachHomeWithTheServersConfiguration() throws Exception {
        server.config.add("reportList", new Gson().toJsonTree(Arrays.asList("Corridas do dia")));
        server.config.addProperty("showPaTab", false);
        HomeActivity home = home();
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        Activity configured = next(home);
        assertEquals(Arrays.asList("Corridas do dia"), preferences.getReportList());
        assertEquals(2, ((TabLayout) configured.findViewById(R.id.tabLayout)).getTabCount());

        JsonObject login = server.received("LoginMessage").get(0);
        assertEquals("joao", login.getAsJsonObject("body").get("username").getAsString());
        assertEquals("s3nha", login.getAsJsonObject("body").get("password").getAsString());
        assertEquals("101", login.getAsJsonObject("header").get("remoteId").getAsString());
        assertEquals(1, server.received("LoginMessage").size());
        assertEquals(1, server.received("RegistryMobileMessage").size());
        assertTrue(TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        Activity login = login("errada");
        device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Usuário ou senha inválidos.", message.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void statusChangeReachesTheServerAndHomeShowsTheConfirmedStatus() throws Exception {
        HomeActivity home = home();
        Button changeStatusButton = home.findViewById(R.id.changeStatusButton);

        changeStatusButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        device.runUntil(() -> "OCUPADO".equals(preferences.getTaxifoneDriverStatus()));

        assertEquals("OCUPADO", server.received("StatusMessage").get(0).getAsJsonObject("body").get("status").getAsString());
        device.runUntil(() -> changeStatusButton.getText().toString().equals(home.getString(R.string.status_busy)));
    }

    /**
     * An unanswered question comes back on the home that the server's configuration brings up, and
     * its answer reaches the server.
     */
    @Test
    public void baseTextMessageShowsItsDialogUntilAnswered() throws Exception {
        HomeActivity home = home();

        server.sendText(push.mobileId(), "INBOX", "Aviso da base");
        server.sendText(push.mobileId(), "QUIZ", "Compareça à base?");
        device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Compareça à base?".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        next(home);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        assertEquals("Compareça à base?", ((TextView) again.findViewById(android.R.id.message)).getText().toString());

        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.runUntil(() -> !server.received("TextResponseMessage").isEmpty());
    }

    @Test
    public void logoffClosesTheApp() throws Exception {
        HomeActivity home = home();

        server.logoff(push.mobileId());
        device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent close = shadowOf(app).getNextStartedActivity();
        Activity closeApp = Robolectric.buildActivity(CloseAppActivity.class, close).setup().get();

        assertTrue(closeApp.isFinishing());
        assertEquals(null, preferences.getAuthenticatedUser());
    }

    /**
     * A driver already logged in, as after a login: the home screen opens straight away.
     */
    private HomeActivity loggedInHome() {
        server.pointAppAt(app, "101");
        User user = new User();
        user.setUserName("joao");
        preferences.setAuthenticatedUser(user);
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
        return Robolectric.buildActivity(HomeActivity.class, HomeActivity.showIntent(app)).setup().get();
    }

    private static void clickItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
    }

    @Test
    public void themeAndMapTogglesRestartHomeWithTheirChoice() throws Exception {
        preferences.setAppThemeName(AppThemeService.APP_THEME_NAME_LIGHT);
        preferences.setShowMapOnHomeScreen(false);
        preferences.setCurrentJobQru(null);
        preferences.setMapDataWarningShown(false);
        HomeActivity home = loggedInHome();

        home.findViewById(R.id.themeDarkButton).performClick();
        assertEquals(AppThemeService.APP_THEME_NAME_DARK, preferences.getAppThemeName());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.showMapFab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getShowMapOnHomeScreen());
        Intent restart = shadowOf(home).getNextStartedActivity();
        HomeActivity mapHome = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertTrue(mapHome.findViewById(R.id.textMessageFab) != null);
    }

    @Test
    public void maximumDiscountAndMessageToBaseReachTheServer() throws Exception {
        preferences.setShowMapOnHomeScreen(true);
        preferences.setDiscountType("percent");
        preferences.setDiscountList(Arrays.asList(0, 10));
        preferences.setDiscountValue(0);
        preferences.putObject("generalMessageToBaseList", Arrays.asList("Pneu furado"));
        HomeActivity home = loggedInHome();

        home.findViewById(R.id.discountFab).performClick();
        clickItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.runUntil(() -> !server.received("ProfileMessage").isEmpty());
        assertEquals(10, server.received("ProfileMessage").get(0).getAsJsonObject("body").get("discountValue").getAsInt());

        home.findViewById(R.id.textMessageFab).performClick();
        clickItem(0);
        device.runUntil(() -> !server.received("MessageToBaseMessage").isEmpty());
        assertEquals("Pneu furado", server.received("MessageToBaseMessage").get(0).getAsJsonObject("body").get("messageToBase").getAsString());
    }

    @Test
    public void fontSizeChangeReopensTheSettingsThroughHome() throws Exception {
        loggedInHome();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fontSizePref", "large").commit();

        assertTrue(settings.isFinishing());
        Intent home = shadowOf(settings).getNextStartedActivity();
        Activity restarted = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginDetailsPushOpensTheCompanySetupFilledIn() throws Exception {
        server.sendLoginDetails(push.mobileId(), "955");
        server.sendLoginDetails(push.mobileId(), "202");
        push.deliver();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(1);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Activity setup = Robolectric.buildActivity(CompanyConfigurationActivity.class, intent).setup().get();
        assertEquals("0001", ((EditText) setup.findViewById(R.id.companyIdEditText)).getText().toString());
        assertEquals("202", ((EditText) setup.findViewById(R.id.remoteIdEditText)).getText().toString());
    }

    @Test
    public void newPushTokenRegistersTheDeviceWithTheStoredCompany() throws Exception {
        server.pointAppAt(app, "101");

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-novo");
        device.runUntil(() -> !server.received("RegistryMobileMessage").isEmpty());

        JsonObject registry = server.received("RegistryMobileMessage").get(0);
        assertEquals("101", registry.getAsJsonObject("header").get("remoteId").getAsString());
        assertEquals("token-novo", registry.getAsJsonObject("body").get("messagingServiceToken").getAsString());
    }

    @Test
    public void closeButtonOfTheLoginClosesTheApp() throws Exception {
        server.pointAppAt(app, null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.closeButton).performClick();

        Intent close = shadowOf(login).getNextStartedActivity();
        assertEquals(CloseAppActivity.class.getName(), close.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(CloseAppActivity.class, close).setup().get().isFinishing());
    }
}
