package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.exception.CompanyPropertiesException;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.receiver.LogoutReceiver;
import br.com.raldazo.taxifonedriver.util.Constants;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

/**
 * Registro do dispositivo, logout e atualização da empresa a partir do arquivo de propriedades
 * publicado para ela (Constants.COMPANY_PROPERTIES_FILE_URL).
 */
public class AuthenticationService {

    private static final String TAG = "AuthenticationService";

    /**
     * Setting read in place of Constants.COMPANY_PROPERTIES_HOST when it is set.
     */
    public static final String PREF_COMPANY_PROPERTIES_HOST = "companyPropertiesHost";

    /**
     * Company keys of the properties file. middlewareUrlList is comma-separated.
     */
    private static final String PROPERTY_COMPANY_NAME = "companyName";
    private static final String PROPERTY_MIDDLEWARE_URL_LIST = "middlewareUrlList";
    private static final String PROPERTY_LICENSE_KEY = "licenseKey";
    private static final String PROPERTY_WEB_APP_NAME = "webAppName";
    private static final String PROPERTY_INSTALLATION_TOKEN = "installationToken";

    private Context context;

    public AuthenticationService(Context context) {
        this.context = context;
    }

    /**
     * Registers this device's push token on the servers of the given company, which is stored
     * only after this succeeds.
     */
    public RemoteServiceResponse registerMobile(Company company) {
        RemoteServiceResponse response = RemoteService.postMessage(
                new MessageBuilder(context).createRegistryMobileMessage(company), company, context);
        TaxifoneDriverApplication application = TaxifoneDriverApplication.getInstance();
        if (response.isSuccess() && application.getSessionStatus() == SessionStatus.UNREGISTERED) {
            application.setSessionStatus(SessionStatus.AUTH_UNDONE);
        }
        return response;
    }

    /**
     * Ends the driver's session on this device: the device stays registered, the driver goes out
     * of service and open screens hear it through LogoutReceiver.
     */
    public void logout() {
        Preferences preferences = Preferences.getInstance(context);
        preferences.setAuthenticatedUser(null);
        preferences.setAutoSendLocation(false);
        TaxifoneDriverStatus.change(TaxifoneDriverStatus.OUT_OF_SERVICE, null, context);
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_UNDONE);
        context.sendBroadcast(LogoutReceiver.intent());
    }

    /**
     * Downloads the stored company's properties file. When it changed, copies every property into
     * Preferences and updates the company. Failures are only logged.
     */
    public void fetchPropertiesAndUpdateCompany(int connectTimeoutMs, int readTimeoutMs) {
        Preferences preferences = Preferences.getInstance(context);
        Company company = preferences.getCompany();
        if (company == null) {
            return;
        }
        try {
            String content = fetchCompanyProperties(context, company.getCompanyId(), connectTimeoutMs, readTimeoutMs);
            if (content.equals(preferences.getLastPropertiesContent())) {
                return;
            }
            Properties properties = new Properties();
            properties.load(new StringReader(content));

            company.setCompanyName(properties.getProperty(PROPERTY_COMPANY_NAME, company.getCompanyName()));
            if (properties.containsKey(PROPERTY_MIDDLEWARE_URL_LIST)) {
                company.setMiddlewareUrlList(Arrays.asList(properties.getProperty(PROPERTY_MIDDLEWARE_URL_LIST).split("\\s*,\\s*")));
            }
            company.setLicenseKey(properties.getProperty(PROPERTY_LICENSE_KEY, company.getLicenseKey()));
            company.setWebAppName(properties.getProperty(PROPERTY_WEB_APP_NAME, company.getWebAppName()));
            company.setInstallationToken(properties.getProperty(PROPERTY_INSTALLATION_TOKEN, company.getInstallationToken()));
            if (!company.isRemotePreferencesValid()) {
                throw new CompanyPropertiesException("propriedades da empresa incompletas: " + company.getCompanyId());
            }

            preferences.updateLocalPropertiesWithRemoteProperties(properties, context);
            preferences.setCompany(company);
            preferences.setLastPropertiesContent(content);
            preferences.setLastPropertiesUpdateTime(preferences.getServerTime());
            new NetworkTrafficService(context).incrementForToday(NetworkTrafficCount.TYPE_PROPERTIES_UPDATES, 1);
        } catch (Exception e) {
            Log.e(TAG, "erro ao atualizar propriedades da empresa", e);
        }
    }

    /**
     * Returns the text of the company's properties file, counting its bytes as PROPERTIES_IN.
     */
    static String fetchCompanyProperties(Context context, String companyId, int connectTimeoutMs, int readTimeoutMs)
            throws CompanyPropertiesException {
        String host = Preferences.getInstance(context).getString(PREF_COMPANY_PROPERTIES_HOST, Constants.COMPANY_PROPERTIES_HOST);
        String url = String.format(Constants.COMPANY_PROPERTIES_FILE_URL, host, companyId);
        try {
            HttpRequest request = HttpRequest.get(url)
                    .basic(Constants.COMPANY_PROPERTIES_USER, Constants.COMPANY_PROPERTIES_PASSWORD)
                    .connectTimeout(connectTimeoutMs)
                    .readTimeout(readTimeoutMs);
            if (!request.ok()) {
                throw new CompanyPropertiesException("status HTTP " + request.code() + " de " + url);
            }
            String content = request.body(HttpRequest.CHARSET_UTF8);
            new NetworkTrafficService(context).incrementForToday(NetworkTrafficCount.TYPE_PROPERTIES_IN,
                    content.getBytes(HttpRequest.CHARSET_UTF8).length);
            return content;
        } catch (CompanyPropertiesException e) {
            throw e;
        } catch (Exception e) {
            throw new CompanyPropertiesException("erro ao obter " + url, e);
        }
    }
}
