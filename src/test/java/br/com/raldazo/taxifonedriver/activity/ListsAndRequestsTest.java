package br.com.raldazo.taxifonedriver.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsActivity;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.DeviceRunner;
import br.com.raldazo.taxifonedriver.hosts.GoogleMapsRenderer;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.LocationMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists and requests the home screen leads to (taxi ranks, car queue, pending jobs, car
 * tracking, message history, reports, jobs for a client), logged in against the company server
 * stand-in. Native graphics, so text is laid out and a link in a dialog can be tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsAndRequestsTest {

    private Application app;
    private Preferences preferences;
    private CompanyServerHost server;
    private PushDeliveryHost push;
    private DeviceRunner device;
    private GoogleMapsRenderer maps;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = Preferences.getInstance(app);
        preferences.setShowHomeActivityMap(false);
        server = CompanyServerHost.start("0001", "LIC");
        server.addDriver("joao", "1234", "João");
        server.pointAppAt(app, "101");
        push = new PushDeliveryHost(server, app);
        device = new DeviceRunner(app, push);
        RemoteService.postMessage(new MessageBuilder(app).createLoginMessage("joao", "1234", true), app);
        assertTrue(server.awaitDownstream(push.mobileId(), 5000));
        server.takeDownstream(push.mobileId());
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
    }

    @After
    public void stopServer() {
        server.stop();
        if (maps != null) {
            maps.uninstall();
        }
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        device.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickDialogItem(int position) {
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The home menu's generate-job type, then the client's company and name. */
    private static void requestJobForAClient(HomeActivity home) {
        preferencesOf(home).setGenerateJobTypeList(Arrays.asList("Empresa"));
        shadowOf(home).clickMenuItem(R.id.generate_job_action);
        clickDialogItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.companyCodeEditText)).setText("ACME");
        ((EditText) dialog.findViewById(R.id.reOrNameEditText)).setText("Maria");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static Preferences preferencesOf(Activity activity) {
        return Preferences.getInstance(activity);
    }

    @Test
    public void thePaListShowsTheRanksAndMyPlace() throws Exception {
        preferences.setShowPaTab(true);
        preferences.setPaListShowDriverDetails(true);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        server.setDriverPhoto("joao", photo.toByteArray());
        server.addPa("Rodoviária", -23.5, -46.6, 300, "#FF0000");
        server.addPa("Aeroporto", -23.4, -46.4, 300, "#00FF00");
        server.addSchedule("Rodoviária", new Date(System.currentTimeMillis() + 10 * 60000), "Hotel");
        Location here = new Location("gps");
        here.setLatitude(-23.5005);
        here.setLongitude(-46.6);
        // two cars reached the Rodoviária before mine, one after the other
        for (String car : Arrays.asList("307", "205")) {
            LocationMessage other = new MessageBuilder(app).createLocationMessage(here, null, null, null, null, null);
            other.getHeader().setMobileId("celular-" + car);
            other.getHeader().setRemoteId(car);
            RemoteService.postMessage(other, app);
        }
        UpstreamMessageService.send(new MessageBuilder(app).createLocationMessage(here, null, null, null, null, null), app);
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);

        ListView listView = home.findViewById(R.id.listView);
        device.runUntil(() -> listView.getAdapter().getCount() == 3);
        shadowOf(listView).populateItems();
        // nearest first; my car's rank in red, with a job due within 15 minutes
        View nearest = listView.getChildAt(1);
        assertEquals("Rodoviária", text(nearest.findViewById(R.id.nameTextView)));
        assertEquals(Color.RED, ((TextView) nearest.findViewById(R.id.nameTextView)).getCurrentTextColor());
        assertEquals("3", text(nearest.findViewById(R.id.carsTextView)));
        assertEquals("1", text(nearest.findViewById(R.id.column1TextView)));
        assertEquals("Aeroporto", text(listView.getChildAt(2).findViewById(R.id.nameTextView)));

        shadowOf(listView).performItemClick(1);
        Dialog rankDialog = ShadowDialog.getLatestDialog();
        TextView message = rankDialog.findViewById(android.R.id.message);
        assertTrue(text(message).contains(app.getString(R.string.you_are_in_line, 3)));

        // my car's link shows the driver's details with the photo
        tapLink(message, "car://101");
        device.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.photoImageView) != null);
        Dialog driver = ShadowDialog.getLatestDialog();
        assertEquals("João", text(driver.findViewById(R.id.nameTextView)));
        assertEquals(2, ((BitmapDrawable) ((ImageView) driver.findViewById(R.id.photoImageView)).getDrawable()).getBitmap().getWidth());
    }

    /** The ranks screen of the home menu shows the list again when the driver comes back to it. */
    @Test
    public void thePaListScreenShowsTheRanksAgainAfterTheAppWasAway() throws Exception {
        server.addPa("Rodoviária", -23.5, -46.6, 300, "#FF0000");
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.pa_list_action);
        ActivityController<PaListActivity> list = Robolectric.buildActivity(PaListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        list.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();

        ListView listView = list.get().findViewById(R.id.listView);
        device.runUntil(() -> listView.getAdapter().getCount() == 2);
    }

    private static void tapLink(TextView textView, String url) {
        ShadowLooper.idleMainLooper();
        textView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        textView.layout(0, 0, 480, textView.getMeasuredHeight());
        Spanned text = (Spanned) textView.getText();
        int start = text.getSpanStart(Arrays.stream(text.getSpans(0, text.length(), URLSpan.class)).filter(link -> url.equals(link.getURL())).findFirst().get());
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(start);
        textView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                layout.getPrimaryHorizontal(start) + 2, (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f, 0));
    }

    @Test
    public void aCarRemovedFromTheQueueByAnAdminReachesTheServer() throws Exception {
        preferences.setShowPaTab(true);
        preferences.setShowCarQueue(true);
        preferences.setCarQueueAdmin(true);
        server.carQueues.put("Centro", new ArrayList<>(Arrays.asList("ABC1234", "XYZ9876")));
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        home.findViewById(R.id.toggleFab).performClick();
        ShadowLooper.idleMainLooper();

        LinearLayout cars = home.findViewById(R.id.column1CarsLayout);
        device.runUntil(() -> cars.getChildCount() == 2);
        assertEquals("Centro", text(home.findViewById(R.id.column1TitleButton)));
        cars.getChildAt(0).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.runUntil(() -> cars.getChildCount() == 1);
        JsonObject removal = server.received("CarQueueRemoveMessage").get(0).getAsJsonObject("body");
        assertEquals("ABC1234", removal.get("car").getAsString());
        assertEquals("Centro", removal.get("queue").getAsString());
        assertEquals("XYZ9876", text(cars.getChildAt(0)));

        home.findViewById(R.id.toggleFab).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(home.findViewById(R.id.listView));
    }

    @Test
    public void aPendingJobTakenIsSent() throws Exception {
        preferences.setShowPaTab(false);
        preferences.setShowPendenciesWhenEmpty(true);
        HomeActivity home = home();
        server.addPendency("9001", "Rua das Flores, 10");

        ListView listView = home.findViewById(R.id.itemsListView);
        device.runUntil(() -> listView.getAdapter().getCount() == 1);
        shadowOf(listView).performItemClick(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        device.runUntil(() -> listView.getAdapter().getCount() == 0);
        assertEquals("9001", server.received("SelectPendencyMessage").get(0).getAsJsonObject("body").get("qru").getAsString());
    }

    @Test
    public void aRequestedReportIsShown() throws Exception {
        preferences.setReportList(Arrays.asList("Corridas do dia"));
        HomeActivity home = home();

        shadowOf(home).clickMenuItem(R.id.report_action);
        clickDialogItem(0);

        ReportActivity report = next(home, ReportActivity.class);
        WebView webView = report.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Corridas do dia"));
    }

    @Test
    public void aJobGeneratedForAClientGoesThroughTheOptionsToTheServersConfirmation() throws Exception {
        server.generateJobOptions.add("departamentos", JsonParser.parseString(
                "[{id:7,name:'Vendas',costCenters:['CC1','CC2']},{id:8,name:'Compras',costCenters:['CC3']}]"));
        server.generateJobOptions.addProperty("level4Name", "Setor");
        HomeActivity home = home();
        requestJobForAClient(home);

        GenerateJobOptionsActivity options = next(home, GenerateJobOptionsActivity.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("Setor", text(options.findViewById(R.id.level4NameTextView)));
        Spinner departments = options.findViewById(R.id.departmentSpinner);
        assertEquals(2, departments.getAdapter().getCount());
        departments.setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("CC3", ((Spinner) options.findViewById(R.id.costCenterSpinner)).getSelectedItem());

        options.findViewById(R.id.okButton).performClick();
        device.runUntil(options::isFinishing);
        JsonObject choice = server.received("GenerateJobMessage").get(1).getAsJsonObject("body");
        assertEquals(8, choice.get("departmentId").getAsLong());
        assertEquals("CC3", choice.get("costCenter").getAsString());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app).getShownToasts().stream().anyMatch(toast ->
                text(toast.getView().findViewById(R.id.messageTextView)).startsWith("Corrida gerada")));
    }

    @Test
    public void aFilterNarrowsTheMessageHistory() throws Exception {
        for (String filter : Arrays.asList("Avisos", "Avisos", "Trânsito")) {
            JsonObject text = new JsonObject();
            text.addProperty("type", "TOAST");
            text.addProperty("text", filter + " do dia");
            text.addProperty("filter", filter);
            server.push(push.mobileId(), "TextMessage", text);
        }
        assertEquals(3, push.deliver());
        device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.message_history_action);
        TextMessageHistoryActivity history = next(home, TextMessageHistoryActivity.class);
        ListView listView = history.findViewById(R.id.messageListView);
        assertEquals(3, listView.getAdapter().getCount());

        shadowOf(history).clickMenuItem(R.id.filter_action);
        clickDialogItem(1);
        assertEquals(1, listView.getAdapter().getCount());
    }

    /**
     * The car's position is polled every 3 s onto the map, with its status as title and colour,
     * and the PA areas drawn; a tap inside an area lists it.
     */
    @Test
    public void aCarIsTrackedFromTheHomeMenu() throws Exception {
        maps = GoogleMapsRenderer.install();
        server.addPa("Rodoviária", -23.5, -46.6, 300, "#FF0000");
        moveCar(-23.51, -46.61);
        RemoteService.postMessage(new MessageBuilder(app).createStatusMessage("OCUPADO"), app);
        // the server takes the car's place and status in as it answers them, replyDelayMillis later
        assertTrue(server.awaitDownstream(push.mobileId(), 5000));
        preferences.setShowMenuTrackCar(true);
        HomeActivity home = home();

        shadowOf(home).clickMenuItem(R.id.track_car_action);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("101");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TrackCarActivity track = next(home, TrackCarActivity.class);
        assertEquals(app.getString(R.string.track_prefix) + " 101", track.getSupportActionBar().getTitle());

        GoogleMapsRenderer.RenderedMap map = maps.map();
        device.runUntil(() -> map.polygons().size() == 1);
        GoogleMapsRenderer.RenderedMap.Shape car = map.markers().get(0);
        assertEquals(new LatLng(-23.51, -46.61), car.get("Position"));
        assertEquals("OCUPADO", car.get("Title"));
        assertTrue(hasColour(car.get("Icon"), 0xFFFE9505));
        assertEquals(16, map.cameraMoves.get(0).zoom, 0);
        GoogleMapsRenderer.RenderedMap.Shape area = map.polygons().get(0);
        assertEquals(4, area.<List<?>>get("Points").size());
        assertEquals(0x900000FF, (int) area.get("StrokeColor"));
        assertEquals(0x700000FF, (int) area.get("FillColor"));

        // polled every 3 s: the server learns the car's move shortly after the report
        moveCar(-23.52, -46.62);
        device.runUntil(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return map.markers().get(0).get("Position").equals(new LatLng(-23.52, -46.62));
        });

        map.tap(new LatLng(-23.5, -46.6));
        GoogleMapsRenderer.RenderedMap.Shape pa = map.markers().get(1);
        assertEquals("Rodoviária - Entrada", pa.get("Snippet"));
        assertEquals("PA", text(((ViewGroup) pa.get("InfoWindow")).getChildAt(0)));
    }

    private void moveCar(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        RemoteService.postMessage(new MessageBuilder(app).createLocationMessage(location, null, null, null, null, null), app);
    }

    private static boolean hasColour(Bitmap bitmap, int colour) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == colour);
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void aGenerateJobReplyThatCameWhileTheHomeScreenWasAwayOpensTheOptionsWhenItIsRecreated() throws Exception {
        server.generateJobOptions.add("centrosDeCusto", JsonParser.parseString("['CC9']"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        requestJobForAClient(controller.get());
        controller.pause();
        device.runUntil(() -> !server.received("GenerateJobMessage").isEmpty());
        push.awaitAndDeliver(5000);
        device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);

        controller.recreate();
        Intent options = shadowOf(controller.get()).getNextStartedActivity();
        GenerateJobResponseMessage response = (GenerateJobResponseMessage) options.getSerializableExtra(
                GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_RESPONSE_MESSAGE);
        assertEquals(Arrays.asList("CC9"), response.getBody().costCenters);
    }

    @Test
    public void aFilterWhoseMessagesAreOlderThanTheHistoryShowsNoRows() {
        saveText("Avisos", new Date());
        saveText("Antigos", new DateBuilder().plusDays(-40).build());
        TextMessageHistoryActivity history = Robolectric.buildActivity(TextMessageHistoryActivity.class).setup().get();
        ListView listView = history.findViewById(R.id.messageListView);
        assertEquals(1, listView.getAdapter().getCount());

        shadowOf(history).clickMenuItem(R.id.filter_action);
        clickDialogItem(0);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noItemTextView).getVisibility());
    }

    private static void saveText(String filter, Date createdAt) {
        TextMessageEntity entity = new TextMessageEntity();
        entity.setType("TOAST");
        entity.setText(filter);
        entity.setFilter(filter);
        entity.setResponded(true);
        entity.setCreatedAt(createdAt);
        entity.save();
    }
}
