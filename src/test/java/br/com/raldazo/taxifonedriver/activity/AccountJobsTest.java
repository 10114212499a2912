package br.com.raldazo.taxifonedriver.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.DownstreamMessageTestService;
import br.com.raldazo.taxifonedriver.asynctask.HttpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.CreditCardValues;
import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.DeviceRunner;
import br.com.raldazo.taxifonedriver.hosts.GoogleApisHost;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.repository.CreditCardRepository;
import br.com.raldazo.taxifonedriver.service.GooglePlaceService;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens, the sign-up and the diagnostics, played through the app's screens against
 * the company server, push and Google API stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;
    private Preferences preferences;
    private CompanyServerHost server;
    private DeviceRunner device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = Preferences.getInstance(app);
        server = CompanyServerHost.start("0001", "LIC-0001");
        server.pointAppAt(app, "101");
        device = new DeviceRunner(app, new PushDeliveryHost(server, app), DownstreamMessageTestService.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileChangeReachesTheServer() throws Exception {
        preferences.setProfileItems(new Gson().fromJson("[{name:'Apelido',type:'string',value:'Zé'},"
                + "{name:'Aceita pet',type:'boolean',value:'0'},"
                + "{name:'Turno',type:'array',value:'Noite',items:['Dia','Noite']}]", new TypeToken<List<TypedPref>>() {}.getType()));
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        LinearLayout items = profile.findViewById(R.id.itemsLayout);
        ((EditText) items.getChildAt(0).findViewById(R.id.valueEditText)).setText("Zezinho");
        ((Switch) items.getChildAt(1).findViewById(R.id.valueSwitch)).setChecked(true);

        profile.findViewById(R.id.saveButton).performClick();
        device.runUntil(profile::isFinishing);

        JsonObject sent = server.received("ProfileMessage").get(0).getAsJsonObject("body").getAsJsonObject("items");
        assertEquals("Zezinho", sent.get("Apelido").getAsString());
        assertEquals("1", sent.get("Aceita pet").getAsString());
        // the stored choice is kept when the driver does not change it
        assertEquals("Noite", sent.get("Turno").getAsString());
    }

    @Test
    public void cardWithBadNumberIsRefusedAndGoodOneIsListed() throws Exception {
        preferences.setCreditCards(Collections.emptyList());
        preferences.setCreditCardNetworks(Arrays.asList("Visa", "MasterCard"));
        ActivityController<CreditCardListActivity> list = Robolectric.buildActivity(CreditCardListActivity.class).setup();
        list.get().findViewById(R.id.addButton).performClick();
        Intent addIntent = shadowOf(list.get()).getNextStartedActivity();
        CreditCardAddScanActivity add = Robolectric.buildActivity(CreditCardAddScanActivity.class, addIntent).setup().get();
        type(add, R.id.ccardNumberTextField, "1234567890123456");
        type(add, R.id.ccardValidityTextField, "1230");
        type(add, R.id.ccardHolderTextField, "JOSE DA SILVA");
        type(add, R.id.ccardCpfTextField, "11144477735");

        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.ccard_number_invalid), dialogMessage());
        assertFalse(add.isFinishing());

        type(add, R.id.ccardNumberTextField, "4012001037141112");
        add.findViewById(R.id.saveButton).performClick();
        assertTrue(add.isFinishing());

        list.pause().resume();
        ListView cards = list.get().findViewById(R.id.list_favorites);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("1112 Visa", ((CreditCardValues) cards.getAdapter().getItem(0)).getAlias());
        assertEquals("12/30", ((CreditCardValues) cards.getAdapter().getItem(0)).getExpirationDate());
    }

    /** A card checked before the driver left the list is not deleted with the one checked after. */
    @Test
    public void onlyTheCardsCheckedOnTheListShownAreDeleted() throws Exception {
        CreditCardValues first = new CreditCardValues();
        first.setAlias("1112 Visa");
        CreditCardValues second = new CreditCardValues();
        second.setAlias("4444 MasterCard");
        preferences.setCreditCards(Arrays.asList(first, second));
        ActivityController<CreditCardListActivity> list = Robolectric.buildActivity(CreditCardListActivity.class).setup();
        ListView cards = list.get().findViewById(R.id.list_favorites);
        shadowOf(cards).populateItems();
        shadowOf(cards).performItemClick(0);
        list.pause().resume();
        shadowOf(cards).populateItems();
        shadowOf(cards).performItemClick(1);
        list.get().findViewById(R.id.deleteButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(first), preferences.getCreditCards());
    }

    @Test
    public void accountPaymentReachesTheServersConfirmationAfterARetry() throws Exception {
        login();
        server.paymentOptions.add("Saldo total");
        CreditCardValues card = new Gson().fromJson("{alias:'1112 Visa',network:'Visa',holderName:'JOSE',"
                + "holderCpf:'111.444.777-35',number:'4012001037141112',expirationDate:'12/30',securityCode:'123'}", CreditCardValues.class);
        preferences.setCreditCards(Collections.emptyList());
        new CreditCardRepository().save(card);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, PaymentActivity.myAccountIntent(app)).setup().get();
        ((Spinner) payment.findViewById(R.id.creditCardSpinner)).setSelection(1);

        // A refused km is typed again; Pagar does nothing while no options are shown.
        androidx.appcompat.app.AlertDialog refused = typeKm("0");
        assertEquals(app.getString(R.string.current_km_cannot_be_equal_to_last_one), toastText());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != refused && again.isShowing() && again.findViewById(R.id.kmEditText) != null);
        payment.findViewById(R.id.payButton).performClick();
        assertEquals(again, ShadowDialog.getLatestDialog());
        typeKm("1250");
        Spinner options = payment.findViewById(R.id.optionsSpinner);
        device.runUntil(() -> options.getAdapter() != null);

        // The first post is refused (wrong licence); "try again" must resend the payment.
        preferences.setCompany(withLicense("ERRADA"));
        payment.findViewById(R.id.payButton).performClick();
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        device.runUntil(() -> payment.getString(R.string.message_send_try_again_error).equals(dialogMessage()));
        preferences.setCompany(withLicense("LIC-0001"));
        clickLatest(DialogInterface.BUTTON_POSITIVE);
        device.runUntil(() -> "Pagamento aprovado.".equals(dialogMessage()));

        assertEquals(2, server.received("PaymentMessage").size());
        JsonObject sent = server.received("PaymentMessage").get(1).getAsJsonObject("body");
        assertEquals("Saldo total", sent.get("option").getAsString());
        assertEquals("4012001037141112", sent.get("ccNumber").getAsString());
        assertEquals("1250", server.received("PaymentOptionsMessage").get(1).getAsJsonObject("body").get("currentKm").getAsString());

        // The next account payment starts from the km the server was sent.
        Robolectric.buildActivity(PaymentActivity.class, PaymentActivity.myAccountIntent(app)).setup();
        device.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.kmStartTextView) != null);
        assertEquals(app.getString(R.string.initial_km) + "1250", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kmStartTextView)).getText().toString());
    }

    /** Waits for the km dialog of the account payment and confirms the km typed. */
    private androidx.appcompat.app.AlertDialog typeKm(String km) throws Exception {
        device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.kmEditText) != null);
        androidx.appcompat.app.AlertDialog kmDialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) kmDialog.findViewById(R.id.kmEditText)).setText(km);
        kmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return kmDialog;
    }

    @Test
    public void signUpWithSearchedAddressPhotosAndFieldsReachesTheServer() throws Exception {
        GoogleApisHost google = GoogleApisHost.start();
        try {
            GooglePlaceService.GOOGLE_APIS_HOST = google.address();
            google.validKey = server.placeSearchKey = "chave-da-empresa";
            google.add("Avenida Paulista, 1000 - Bela Vista, São Paulo - SP, 01310-100", -23.565, -46.652,
                    "route=Avenida Paulista", "street_number=1000", "sublocality_level_1,sublocality=Bela Vista",
                    "administrative_area_level_2=São Paulo", "administrative_area_level_1=São Paulo|SP", "postal_code=01310-100");
            HttpImageUploadAsyncTask.UPLOAD_HOST = server.uploadAddress();
            Activity setup = Robolectric.buildActivity(CompanyConfigurationActivity.class).setup().get();
            setup.findViewById(R.id.newDriverButton).performClick();
            NewDriverAccountActivity signUp = Robolectric.buildActivity(NewDriverAccountActivity.class,
                    shadowOf(setup).getNextStartedActivity()).setup().get();
            device.runUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

            signUp.findViewById(R.id.addressEditText).performClick();
            Intent searchIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
            AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, searchIntent).setup().get();
            ((EditText) search.findViewById(R.id.addressEditText)).setText("paulista 1000");
            ListView places = search.findViewById(R.id.listView);
            device.runUntil(() -> places.getAdapter().getCount() > 0);
            places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
            device.runUntil(search::isFinishing);
            shadowOf(signUp).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

            type(signUp, R.id.nameEditText, "José da Silva");
            type(signUp, R.id.rgEditText, "12.345.678-9");
            type(signUp, R.id.cpfEditText, "11144477735");
            type(signUp, R.id.mobileEditText, "11900000000");
            type(signUp, R.id.emailEditText, "jose@mail.example");
            type(signUp, R.id.driverLicenseEditText, "CNH123");
            type(signUp, R.id.vehicleLicenseEditText, "DOC456");
            type(signUp, R.id.condutaxEditText, "789");
            type(signUp, R.id.licenseEditText, "ALV321");
            for (int button : new int[]{R.id.scanProofOfAddressButton, R.id.scanDriverLicenseButton,
                    R.id.scanvehicleLicenseButton, R.id.scanCondutaxButton, R.id.scanLicenseButton}) {
                takePhoto(signUp, button);
            }

            signUp.findViewById(R.id.okButton).performClick();
            device.runUntil(() -> !server.registrations().isEmpty());

            Map<String, String> sent = server.registrations().get(0);
            assertEquals("José da Silva", sent.get("name"));
            assertEquals("Avenida Paulista", sent.get("addressStreet"));
            assertEquals("São Paulo", sent.get("addressCity"));
            assertEquals("CNH123", sent.get("driverLicense"));
            for (String photo : new String[]{"compr_res_111.444.777-35", "habilitacao_111.444.777-35",
                    "doc_veiculo_111.444.777-35", "condutax-789", "alvara-ALV321"}) {
                assertNotNull(photo, server.upload("driver/0001/" + photo + ".jpg"));
            }
            device.runUntil(() -> dialogMessage() != null && dialogMessage().startsWith("Cadastro recebido"));
        } finally {
            google.stop();
        }
    }

    @Test
    public void downstreamTestReportsItsRoundTrips() throws Exception {
        ActivityController<DownstreamMessageTestActivity> controller = Robolectric.buildActivity(DownstreamMessageTestActivity.class).setup();
        DownstreamMessageTestActivity screen = controller.get();
        String from = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - 60000));

        screen.findViewById(R.id.startTestButton).performClick();
        device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        for (int i = 1; i <= 2; i++) {
            int sent = i;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            device.runUntil(() -> answeredTests() == sent);
        }
        screen.findViewById(R.id.stopTestButton).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());

        ((EditText) screen.findViewById(R.id.reportStartDateEditText)).setText(from);
        ((EditText) screen.findViewById(R.id.reportEndDateEditText)).setText(
                new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() + 60000)));
        screen.findViewById(R.id.reportShowButton).performClick();
        String report = dialogMessage();
        assertTrue(report, report.contains("Total: 2\nAté 5 s: 100") && report.contains("Sem resposta: 0"));
    }

    @Test
    public void logListShowsPostsTestsTheInternetAndAsksForLivre() throws Exception {
        LogListActivity.INTERNET_TEST_URL = server.url() + "/config/";
        LogListActivity log = Robolectric.buildActivity(LogListActivity.class).setup().get();

        log.onOptionsItemSelected(new RoboMenuItem(R.id.send_status_message_action));
        device.runUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("LIVRE", server.received("StatusMessage").get(0).getAsJsonObject("body").get("status").getAsString());
        shadowOf(Looper.getMainLooper()).idle();
        String line = (String) ((ListView) log.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertTrue(line, line.contains("StatusMessage") && line.contains("rot Sim]"));

        ShadowToast.reset();
        log.onOptionsItemSelected(new RoboMenuItem(R.id.internet_test_action));
        device.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Rede disponível: true\nAcesso ao servidor: true", toastText());
    }

    // ---------------------------------------------------------------- playing the device

    private Company withLicense(String licenseKey) {
        Company company = server.company("101");
        company.setLicenseKey(licenseKey);
        return company;
    }

    private static long answeredTests() {
        return SQLite.select().from(DownstreamMessageTestData.class).where().queryList().stream()
                .filter(data -> data.getReceived() != null).count();
    }

    private void login() throws Exception {
        server.addDriver("joao", "s3nha", "João");
        new MessageJobService().postMessageJob(new LoginMessageJob(new LoginMessageJob.Params("joao", "s3nha", false, true)), app);
        device.runUntil(() -> TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Plays the camera: writes a picture to the file the app handed over and returns OK. */
    private static void takePhoto(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(activity.getFilesDir(), output.getLastPathSegment()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.messageTextView)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void clickLatest(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
