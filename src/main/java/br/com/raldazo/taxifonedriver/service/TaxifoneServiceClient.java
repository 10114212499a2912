package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.HttpRequestResult;
import br.com.raldazo.taxifonedriver.util.TaxifoneServiceRequest;

import com.github.kevinsawicki.http.HttpRequest;

import org.simpleframework.xml.core.Persister;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Cliente do serviço Taxifone: POST de formulário em {host}/{método}, resposta em XML. The host
 * list comes from the company's properties file (key taxifoneService.hosts.list, comma-separated)
 * and is kept in Preferences under the same keys; a client built with a service URL uses that URL
 * alone.
 */
public class TaxifoneServiceClient extends TaxifoneServiceRequest {

    private static final String TAG = "TaxifoneServiceClient";

    private final String serviceUrl;

    public TaxifoneServiceClient(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * A client on the hosts kept in Preferences for the stored company.
     */
    public static TaxifoneServiceClient fromPreferences() {
        return new TaxifoneServiceClient(null);
    }

    /**
     * First service host published for the company, or null when there is none. Works before any
     * company is stored.
     */
    public static String fetchServiceUrl(String companyId) {
        List<String> hosts = fetchServiceHosts(companyId);
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    public PlaceSearchKeyResponse getPlaceSearchKey(String companyId) {
        return call("placeSearchKey", PlaceSearchKeyResponse.class, params("companyId", companyId));
    }

    public GenericResponse driverRegistration(Map<String, String> params) {
        return call("driverRegistration", GenericResponse.class, params);
    }

    public PrefixPositionResponse getPrefixPosition(String prefix) {
        return call("prefixPosition", PrefixPositionResponse.class, params("prefix", prefix));
    }

    /**
     * A null version asks for the areas unconditionally.
     */
    public PaAreasResponse getPaAreas(String version) {
        return call("paAreas", PaAreasResponse.class, params("version", version));
    }

    public DriverResponse getDriverDetails(String prefix) {
        return call("driver", DriverResponse.class, params("prefix", prefix));
    }

    /**
     * Never null: a failed call gives an empty response, which draws nothing.
     */
    public PaResponse getPaDetails(String paName) {
        try {
            return call("pa", PaResponse.class, params("name", paName));
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter pa: " + paName, e);
            return new PaResponse();
        }
    }

    private static Map<String, String> params(String name, String value) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(name, value);
        return params;
    }

    private <T> T call(String method, Class<T> responseClass, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), HttpRequest.CHARSET_UTF8)).append('=')
                        .append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), HttpRequest.CHARSET_UTF8));
            }
            return new Persister().read(responseClass, requestUrl(method, body.toString()));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("resposta inválida do serviço; método: " + method, e);
        }
    }

    @Override
    protected HttpRequestResult makeWebCall(String url, String body) {
        Preferences preferences = Preferences.getInstance(getContext());
        HttpRequest request = HttpRequest.post(url)
                .connectTimeout(preferences.getHttpConnectTimeout())
                .readTimeout(preferences.getHttpWriteAndReadTimeout())
                .contentType(HttpRequest.CONTENT_TYPE_FORM, HttpRequest.CHARSET_UTF8)
                .send(body);
        return new HttpRequestResult(request.code(), request.body(HttpRequest.CHARSET_UTF8));
    }

    @Override
    protected boolean thereIsNetworkConnection() {
        return DeviceUtil.isNetworkConnected(getContext());
    }

    @Override
    protected List<String> fetchServiceAddressList() {
        if (serviceUrl != null) {
            return Collections.singletonList(serviceUrl);
        }
        Company company = Preferences.getInstance(getContext()).getCompany();
        return company == null ? new ArrayList<>() : fetchServiceHosts(company.getCompanyId());
    }

    @Override
    protected List<String> getServiceAddressList() {
        if (serviceUrl != null) {
            return Collections.singletonList(serviceUrl);
        }
        return split(Preferences.getInstance(getContext()).getString(SERVICE_HOSTS_LIST_PREFS_KEY, ""));
    }

    @Override
    protected String getCurrentServiceAddress() {
        if (serviceUrl != null) {
            return serviceUrl;
        }
        return Preferences.getInstance(getContext()).getString(SERVICE_HOSTS_CURRENT_PREFS_KEY, null);
    }

    @Override
    protected void saveServiceAddressList(List<String> serviceHosts) {
        if (serviceUrl == null) {
            Preferences.getInstance(getContext()).putString(SERVICE_HOSTS_LIST_PREFS_KEY, String.join(",", serviceHosts));
        }
    }

    @Override
    protected void saveCurrentServiceAddress(String serviceHost) {
        if (serviceUrl == null) {
            Preferences.getInstance(getContext()).putString(SERVICE_HOSTS_CURRENT_PREFS_KEY, serviceHost);
        }
    }

    private static List<String> fetchServiceHosts(String companyId) {
        Context context = getContext();
        Preferences preferences = Preferences.getInstance(context);
        try {
            Properties properties = new Properties();
            properties.load(new StringReader(AuthenticationService.fetchCompanyProperties(context, companyId,
                    preferences.getHttpConnectTimeout(), preferences.getHttpWriteAndReadTimeout())));
            return split(properties.getProperty(SERVICE_HOSTS_LIST_PREFS_KEY, ""));
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter hosts do serviço; empresa: " + companyId, e);
            return new ArrayList<>();
        }
    }

    private static List<String> split(String hosts) {
        List<String> list = new ArrayList<>();
        for (String host : hosts.split(",")) {
            if (!host.trim().isEmpty()) {
                list.add(host.trim());
            }
        }
        return list;
    }

    private static Context getContext() {
        return TaxifoneDriverApplication.getContext();
    }
}
