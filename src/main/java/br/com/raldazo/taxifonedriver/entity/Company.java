/*
 * Holds one company's settings, with getters and setters for each field. isRemotePreferencesValid
 * tells whether the name, middleware URL list and license key are all set. getWebAppAddressAndName
 * joins each middleware URL with the web app name, and because it reads the list without a null
 * check, callers should run the validity check first.
 */
package br.com.raldazo.taxifonedriver.entity;

import java.util.ArrayList;
import java.util.List;

public class Company {

    public static final String ID_VIP_SERVICE = "0081";

    private String companyId;
    private String password;
    private String companyName;
    private List<String> middlewareUrlList;
    private String licenseKey;
    private String installationToken;
    private String webAppName;
    private String remoteId;

    /**
     * Only companyName, middlewareUrlList and licenseKey are checked, and only for null. An empty
     * list or empty strings still count as valid, and companyId, password, webAppName and the
     * other fields are not looked at.
     */
    public boolean isRemotePreferencesValid() {
        if (companyName == null) {
            return false;
        }
        if (middlewareUrlList == null) {
            return false;
        }
        if (licenseKey == null) {
            return false;
        }
        return true;
    }

    /**
     * Builds one entry per middleware URL, in list order, as URL + '/' + webAppName: URLs host1
     * and host2 with webAppName ws give host1/ws and host2/ws. A null list throws
     * NullPointerException, an empty list gives an empty result, and a null webAppName is joined
     * as the text null.
     */
    public List<String> getWebAppAddressAndName() {
        List<String> webApps = new ArrayList<>();
        for (String middlewareUrl : middlewareUrlList) {
            webApps.add(middlewareUrl + '/' + webAppName);
        }
        return webApps;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<String> getMiddlewareUrlList() {
        return middlewareUrlList;
    }

    public void setMiddlewareUrlList(List<String> middlewareUrlList) {
        this.middlewareUrlList = middlewareUrlList;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getInstallationToken() {
        return installationToken;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public void setWebAppName(String webAppName) {
        this.webAppName = webAppName;
    }

    public void setInstallationToken(String installationToken) {
        this.installationToken = installationToken;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }
}
