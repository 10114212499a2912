package br.com.raldazo.taxifonedriver.activity;

import android.app.Application;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.FreshProcess;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.hosts.DeviceRunner;
import br.com.raldazo.taxifonedriver.hosts.GoogleMapsRenderer;
import br.com.raldazo.taxifonedriver.hosts.PushDeliveryHost;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;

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
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Google Maps screens of the home and of a job offer, drawn on the maps renderer stand-in,
 * logged in against the company server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapScreensTest {

    private Application app;
    private CompanyServerHost server;
    private PushDeliveryHost push;
    private DeviceRunner device;
    private GoogleMapsRenderer maps;

    @Before
    public void logIn() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setShowMapOnHomeScreen(true);
        Preferences.getInstance(app).setShowHomeActivityMap(true);
        server = CompanyServerHost.start("0001", "LIC");
        server.addDriver("joao", "1234", "João");
        server.pointAppAt(app, "101");
        push = new PushDeliveryHost(server, app);
        device = new DeviceRunner(app, push);
        RemoteService.postMessage(new MessageBuilder(app).createLoginMessage("joao", "1234", true), app);
        assertTrue(server.awaitDownstream(push.mobileId(), 5000));
        server.takeDownstream(push.mobileId());
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
        maps = GoogleMapsRenderer.install();
    }

    @After
    public void stop() {
        server.stop();
        maps.uninstall();
    }

    /** The PA the base names in a status is drawn as its circle on the home map. */
    @Test
    public void theHomeMapShowsThePaOfTheLastStatus() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        GoogleMapsRenderer.RenderedMap map = maps.map();
        server.addPa("Rodoviária", -23.5, -46.6, 300, "#00FF00");
        JsonObject status = new JsonObject();
        status.addProperty("status", "LIVRE");
        status.addProperty("drawPa", "Rodoviária");
        server.push(push.mobileId(), "StatusMessage", status);
        device.runUntil(() -> map.circles().size() == 1);
        GoogleMapsRenderer.RenderedMap.Shape pa = map.circles().get(0);
        assertEquals(new LatLng(-23.5, -46.6), pa.get("Center"));
        assertEquals(300, pa.<Double>get("Radius"), 0);
        assertEquals(0xFF00FF00, (int) pa.get("StrokeColor"));
        assertEquals(0x8000FF00, (int) pa.get("FillColor"));
    }

    /** An offer with the map shows the passenger's origin, the camera close on it. */
    @Test
    public void anOfferShowsThePassengerOnTheMap() throws Exception {
        server.push(push.mobileId(), "JobMessage", JsonParser.parseString("{qru:'701',type:'NORMAL',title:'Corrida 701',"
                + "showMap:true,passengers:[{id:'1',name:'Maria',addressOrigin:'Rua A, 10',"
                + "latitudeOrigin:'-23.56',longitudeOrigin:'-46.64'}]}").getAsJsonObject());
        device.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(NewJobGoogleMapActivity.class.getName(), offer.getComponent().getClassName());
        Robolectric.buildActivity(NewJobGoogleMapActivity.class, offer).setup();

        GoogleMapsRenderer.RenderedMap map = maps.map();
        ShadowLooper.idleMainLooper();
        LatLng passenger = new LatLng(-23.56, -46.64);
        assertEquals(passenger, map.markers().get(0).get("Position"));
        assertEquals(passenger, map.cameraMoves.get(0).target);
        assertEquals(18, map.cameraMoves.get(0).zoom, 0);
    }
}
