/*
 * Handles a logoff command by marking the app as closing, posting a logout message that carries
 * the stored user's name (null when no user is stored), logging out locally and starting
 * CloseAppActivity.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.CloseAppActivity;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;

public class OnLogoffMessageAction implements MessageAction {

    @Override
    public void execute(Message message, Context context) {

        TaxifoneDriverApplication.getInstance().setClosingApp(true);

        // The username is read before AuthenticationService.logout runs, and the logout message is
        // posted before the local logout.
        User user = Preferences.getInstance(context).getAuthenticatedUser();
        String username = user == null ? null : user.getUserName();
        RemoteService.postMessage(new MessageBuilder(context).createLogoutMessage(username), context);

        new AuthenticationService(context).logout();
        CloseAppActivity.start(context);
    }
}
