/*
 * Sends a login request and, on success, records the session locally. start builds the
 * LoginMessage from Params. When finish sees SUCCESS, onResultSuccess stores the user in
 * Preferences, turns on automatic location sending, applies the driver status and map key from the
 * response, hides the login notification, updates the remembered user and marks the session
 * AUTH_SUCCESS. The failure hooks are inherited no-ops, so a failed login leaves all of this state
 * unchanged.
 */
package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.SessionStatus;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginMessage;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.TaxifoneDriverStatus;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import java.io.Serializable;

public class LoginMessageJob extends MessageJob<LoginMessage, LoginResponseMessage.LoginResponseMessageBody, LoginResponseMessage> {
    public static final String JOB_TYPE = "LoginMessageJob";

    private Params params;

    public LoginMessageJob(Params params) {
        this.params = params;
    }

    @Override
    public void start() {
        // The intentional flag is passed through to the message builder unchanged.
        message = new MessageBuilder(TaxifoneDriverApplication.getContext()).createLoginMessage(params.username, params.password, params.intentional);
    }

    @Override
    public void onResultSuccess() {
        User authenticatedUser = new User();

        authenticatedUser.setUserName(params.username);
        authenticatedUser.setPassword(params.password);

        Preferences preferences = Preferences.getInstance(TaxifoneDriverApplication.getContext());
        preferences.setAuthenticatedUser(authenticatedUser);
        preferences.setAutoSendLocation(true);

        // result must hold a response message here; finish calls this only for SUCCESS, but a null
        // response message would throw NullPointerException.
        LoginResponseMessage.LoginResponseMessageBody loginResponseMessageBody = result.getResponseMessage().getBody();

        // create and set user taxifone driver status
        TaxifoneDriverStatus.change(loginResponseMessageBody.getResponseStatus(), loginResponseMessageBody.getQru(), TaxifoneDriverApplication.getContext());
        
        preferences.setMapKey(loginResponseMessageBody.getMapKey());

        NotificationService notificationService = new NotificationService(TaxifoneDriverApplication.getContext());
        notificationService.hideLoginNotification();

        // sets lastAuthenticatedUser

        if (params.saveUserAndPassword) {
            User lastAuthenticatedUser = new User();
            lastAuthenticatedUser.setUserName(params.username);
            lastAuthenticatedUser.setPassword(params.password);
            preferences.setLastAuthenticatedUser(authenticatedUser);
        } else {
            // Without the save flag, the remembered user is cleared to null, so no earlier user
            // stays stored.
            preferences.setLastAuthenticatedUser(null);
        }

        // auth success session status
        TaxifoneDriverApplication.getInstance().setSessionStatus(SessionStatus.AUTH_SUCCESS);
    }

    @Override
    public String getJobType() {
        return JOB_TYPE;
    }

    /**
     * Serializable so it can be kept inside the job, which is itself Serializable; the job reads
     * its public fields directly.
     */
    public static class Params implements Serializable {
        public String username;
        public String password;
        public boolean saveUserAndPassword;
        public boolean intentional;

        public Params(String username, String password, boolean saveUserAndPassword, boolean intentional) {
            this.username = username;
            this.password = password;
            this.saveUserAndPassword = saveUserAndPassword;
            this.intentional = intentional;
        }
    }
}
