package br.com.raldazo.taxifonedriver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.hosts.CompanyServerHost;
import br.com.raldazo.taxifonedriver.util.TaxifoneServiceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The company's addresses as RemoteService and TaxifoneServiceClient use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyServicesTest {

    private Application app;
    private Preferences preferences;
    private CompanyServerHost server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = Preferences.getInstance(app);
        server = CompanyServerHost.start("0001", "LIC-0001");
        server.pointAppAt(app, "101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postTriesTheNextAddressAndReadsARefusal() {
        Company company = server.company("101");
        company.setMiddlewareUrlList(Arrays.asList("http://127.0.0.1:1", server.url()));
        preferences.setCompany(company);
        assertTrue(RemoteService.postMessage(new MessageBuilder(app).createStatusMessage("LIVRE"), app).isSuccess());

        company.setLicenseKey("OUTRA");
        preferences.setCompany(company);
        RemoteServiceResponse refused = RemoteService.postMessage(new MessageBuilder(app).createStatusMessage("LIVRE"), app);
        assertTrue(refused.isStatusCodeOK());
        assertFalse(refused.isSuccess());
        assertEquals("Empresa ou licença inválida.", refused.getErrorMessage());
    }

    @Test
    public void serviceHostsComeFromTheCompanyProperties() {
        server.addPa("Centro", -23.55, -46.63, 150, "#00FF00");
        preferences.putString(TaxifoneServiceRequest.SERVICE_HOSTS_LIST_PREFS_KEY, "");

        PaResponse pa = TaxifoneServiceClient.fromPreferences().getPaDetails("Centro");

        assertEquals(150.0, pa.getRadius(), 0);
        assertEquals(-23.55, pa.getCenterLatLng().latitude, 0);
        assertEquals(server.url() + "/service", preferences.getString(TaxifoneServiceRequest.SERVICE_HOSTS_LIST_PREFS_KEY));
        assertFalse(TaxifoneServiceClient.fromPreferences().getPaDetails("Norte").isStatusSuccess());
    }
}
