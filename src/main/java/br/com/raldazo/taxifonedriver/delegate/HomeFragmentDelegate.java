/*
 * Drives the home screen's map and theme toggles and its maximum-discount button for a host that
 * supplies the activity, context and discount views through the abstract getters. The map and
 * theme toggles flip a stored preference and then relaunch the home activity, so the screen is
 * rebuilt from the new value. The discount button's visibility, tint and label come from stored
 * preferences. Picking a new value from the list dialog leads to a confirmation dialog and then a
 * background request that posts a profile message, with the outcome shown in a toast.
 */
package br.com.raldazo.taxifonedriver.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.message.ProfileMessage;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.TaxifoneAlertDialogBuilder;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeFragmentDelegate {

    /**
     * Hides the map at once if it is showing. Showing it first needs the data-usage warning to
     * have been accepted once; that acceptance is stored as a flag so later toggles skip the
     * dialog.
     */
    public void toggleMap() {

        Preferences preferences = Preferences.getInstance();
        if (preferences.getShowMapOnHomeScreen()) {
            preferences.setShowMapOnHomeScreen(false);
            // Relaunching the home activity is what puts the cleared preference into effect on
            // screen.
            Intent intent = HomeActivity.showIntent(getContext());
            getContext().startActivity(intent);

        } else {
            if (preferences.isMapDataWarningShown())  {
                showMap(preferences);
            } else {
                // Declining leaves both preferences untouched, so the warning is asked again on
                // the next toggle. Only the positive button stores the flag.
                new AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage(getContext().getString(R.string.map_increase_data_consumption))
                        .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            // The flag is stored before the home activity is relaunched, so the
                            // warning is not repeated on the rebuilt screen.
                            preferences.setMapDataWarningShown(true);
                            showMap(preferences);
                            return;
                        })
                        .setNegativeButton(R.string.no, null).show();
            }
        }
    }

    private void showMap(Preferences preferences) {
        preferences.setShowMapOnHomeScreen(true);
        Intent intent = HomeActivity.showIntent(getContext());
        getContext().startActivity(intent);
    }

    /**
     * A stored name equal to the light theme becomes dark; any other name, dark or unrecognised,
     * becomes light.
     */
    public void toggleTheme() {

        // Muda o tema
        String appTheme = (Preferences.getInstance(getContext()).getAppThemeName().equals(AppThemeService.APP_THEME_NAME_LIGHT)) ? AppThemeService.APP_THEME_NAME_DARK : AppThemeService.APP_THEME_NAME_LIGHT;

        Preferences.getInstance(getContext()).setAppThemeName(appTheme);

        // Recria a home
        Intent intent = HomeActivity.showIntent(getContext());
        getContext().startActivity(intent);
    }

    /**
     * Hides the discount button when no discount options are stored. Otherwise it tints the button
     * with the success colour for a value above zero and the danger colour for zero or below, and
     * labels it by discount type.
     */
    public void updateDiscount() {

        // Exibe o valor máximo de desconto
        Preferences preferences = Preferences.getInstance(getContext());
        List<Integer> discountList = preferences.getDiscountList();

        if (discountList != null && !discountList.isEmpty()) {

            getDiscountFabLayout().setVisibility(View.VISIBLE);

            int discountValue = preferences.getDiscountValue();
            int color = getContext().getResources().getColor(discountValue > 0 ? R.color.colorSuccess : R.color.colorDanger);

            getDiscountFab().setBackgroundTintList(ColorStateList.valueOf(color));

            String discountType = preferences.getDiscountType();
            String discountText = null;

            // Example with value 10: type "percent" gives "10%", type "value" gives "R$10", and an
            // empty, missing or unknown type gives "10".
            if (StringUtil.isNullOrEmpty(discountType)) {
                discountText = String.valueOf(discountValue);

            } else if (discountType.equals("percent")) {
                // Porcentagem
                discountText = String.format("%d%%", discountValue);

            } else if (discountType.equals("value")) {
                // Real
                discountText = String.format("R$%d", discountValue);
            } else {
                // Sem formato
                discountText = String.valueOf(discountValue);
            }

            getDiscountFabTextView()
                    .setText(discountText);

        } else {
            getDiscountFabLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Labels are built in the same order as the stored list, so the index the dialog reports maps
     * straight back to the discount value.
     */
    public void showDiscountSelectDialog() {

        Preferences preferences = Preferences.getInstance(getContext());

        final List<Integer> discountList = preferences.getDiscountList();
        List<String> items = new ArrayList<>();

        String discountType = preferences.getDiscountType();

        String discountFormat = "";
        // Same formats as updateDiscount; for example, a list [5, 10] of type "percent" shows "5%"
        // and "10%".
        if ("percent".equals(discountType)) {
            // Porcentagem
            discountFormat = "%d%%";

        } else if ("value".equals(discountType)) {
            // Real
            discountFormat = "R$%d";

        } else {
            // Sem formato
            discountFormat = "%d";

        }

        for (Integer discount : discountList) {

            String item = String.format(discountFormat, discount);
            items.add(item);
        }

        new TaxifoneAlertDialogBuilder(getContext())
                .setCancelable(false)
                .setTitle(R.string.max_discount_accepted)
                .setItems(items.toArray(new String[0]), (dialog, index) -> {

                    int discount = discountList.get(index);

                    // Verifica se o valor foi alterado
                    if (preferences.getDiscountValue() != discount) {
                        confirmDiscountChange(discount, items.get(index));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The already formatted label is inserted into the confirmation text using the activity's
     * current locale. Only the positive answer sends the change.
     */
    private void confirmDiscountChange(Integer discount, String discountText) {

        new TaxifoneAlertDialogBuilder(getContext())
            .setCancelable(false)
            .setTitle(R.string.discount_change)
            .setMessage(
                    String.format(
                        LocaleUtil.getCurrent(getActivity()),
                        getContext().getResources().getString(R.string.confirm_discount),
                        discountText
                    )
            )
            .setPositiveButton(R.string.yes, (dialogInterface, i) -> changeDiscountPercent(discount))
            .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Runs the request as a progress-dialog task. The background step builds a profile message,
     * sets the chosen value as its discount and posts it. Completion shows either a success toast
     * or the server's error message. This method does not write the discount preference itself.
     */
    public void changeDiscountPercent(int percent) {

        ProgressDialogTask<RemoteServiceResponse> task = new ProgressDialogTask<RemoteServiceResponse>(getActivity(), R.string.loading) {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {

                ProfileMessage message = (new MessageBuilder(activity)).createProfileMessage();

                // Valor selecionado pelo motorista
                message.getBody().setDiscountValue(percent);
                return RemoteService.postMessage(message, activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse response) {
                if (response.isSuccess()) {
                    AppToast.show(activity, R.string.max_discount_request);

                } else {
                    AppToast.show(activity, response.getErrorMessage());
                }
            }
        };
        // The task is queued with the configured total HTTP timeout.
        TaskExecutor.getInstance().queue(task, Preferences.getInstance().getHttpTotalTimeout());    }

    /**
     * Hooks the host implements. getActivity serves the locale lookup and the progress task, while
     * getContext serves dialogs, resources and intents.
     */
    protected abstract Activity getActivity();

    protected abstract Context getContext();

    protected abstract FrameLayout getDiscountFabLayout();

    protected abstract TextView getDiscountFabTextView();

    protected abstract FloatingActionButton getDiscountFab();

}
