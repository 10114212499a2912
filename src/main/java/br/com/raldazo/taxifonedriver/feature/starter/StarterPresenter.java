package br.com.raldazo.taxifonedriver.feature.starter;

import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.CompanyConfigurationActivity;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.activity.LoginActivity;
import br.com.raldazo.taxifonedriver.service.Preferences;

/**
 * Decides where the app goes at start: the company setup while no company is stored, the login
 * while no driver is logged in, the home screen otherwise.
 */
public class StarterPresenter implements StarterContract.Presenter {

    private final Context context;
    private final StarterContract.View view;

    public StarterPresenter(Context context, StarterContract.View view) {
        this.context = context;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showMessage(context.getString(R.string.loading));

        Preferences preferences = Preferences.getInstance(context);
        Class<?> next;
        if (preferences.getCompany() == null) {
            next = CompanyConfigurationActivity.class;
        } else if (preferences.getAuthenticatedUser() == null) {
            next = LoginActivity.class;
        } else {
            next = HomeActivity.class;
        }

        // The starter leaves the back stack, so back from the next screen closes the app.
        Intent intent = new Intent(context, next);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
