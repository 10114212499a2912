package br.com.raldazo.taxifonedriver.feature.starter;

import android.content.Intent;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.CompanyConfigurationActivity;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.activity.LoginActivity;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.service.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

    private static String routeOfStart() {
        StarterActivity activity = Robolectric.buildActivity(StarterActivity.class).setup().get();
        assertEquals(activity.getString(R.string.loading), ((TextView) activity.findViewById(R.id.messageTextView)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesToCompanySetupThenLoginThenHome() {
        Preferences preferences = Preferences.getInstance();
        preferences.setCompany(null);
        preferences.setAuthenticatedUser(null);
        assertEquals(CompanyConfigurationActivity.class.getName(), routeOfStart());

        preferences.setCompany(new Company());
        assertEquals(LoginActivity.class.getName(), routeOfStart());

        preferences.setAuthenticatedUser(new User());
        assertEquals(HomeActivity.class.getName(), routeOfStart());
    }
}
