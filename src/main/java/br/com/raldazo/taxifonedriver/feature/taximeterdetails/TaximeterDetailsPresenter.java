/*
 * Turns taximeter data and the current job into formatted fare fields for the details view. start
 * chooses the data to show, loads the job and fills every field once. After that, show runs for
 * each taximeter update and showStoppedTime runs for each live stopped-time tick. Both end in
 * updatePrice, which applies the job's discounts and minimum price to the latest total and colors
 * the result. show and updatePrice read job, so start must run before either is called.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import android.content.Context;
import android.graphics.Color;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.JobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.util.DateUtil;
import br.com.raldazo.taxifonedriver.util.IntervalUtil;
import br.com.raldazo.taxifonedriver.util.LocaleUtil;

import com.google.common.base.Preconditions;

import java.util.Date;

public class TaximeterDetailsPresenter implements TaximeterDetailsContract.Presenter {
    private final TaximeterDetailsContract.View view;
    /**
     * Latest data shown, kept so updatePrice can rerun from showStoppedTime without new taximeter
     * data.
     */
    private TaximeterJobData lastTaximeterJobData;
    private Job job;

    public TaximeterDetailsPresenter(TaximeterDetailsContract.View taximeterDetailsView) {
        this.view = Preconditions.checkNotNull(taximeterDetailsView,
                "view cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        Preferences preferences = Preferences.getInstance();

        // This local shadows the field, which only show sets. Data comes from the snapshot first,
        // then the stored job data, then an empty object.
        TaximeterJobData lastTaximeterJobData = preferences.getTaximeterSnapshot();

        if (lastTaximeterJobData == null)
            lastTaximeterJobData = preferences.getTaximeterJobData();
        if (lastTaximeterJobData == null)
            lastTaximeterJobData = new TaximeterJobData();

        job = Job.findByQru(Preferences.getInstance().getCurrentJobQru());
        // When the live counter is shown, its value is written here and then by the activity's
        // periodic task, so show leaves that field alone.
        if (job.showStoppedTimeCounter()) {
            long millis = job.getStoppedTimeTotalUntil(preferences.getServerDate());
            showStoppedTime(millis);
        }

        show(preferences.getTaximeterConfig(), lastTaximeterJobData);
    }

    @Override
    public void show(TaximeterConfig taximeterConfig, TaximeterJobData data) {
        // A stored snapshot always overrides the data passed in.
        TaximeterJobData newData = Preferences.getInstance().getTaximeterSnapshot();

        if (newData != null)
            data = newData;

        lastTaximeterJobData = data;

        view.costOnStartSetText(String.format("R$ %.2f", job.getCostOnStart()));
        view.bandeiradaTextView(String.format("R$ %.2f", job.getCostOnStart()));
        view.bandeira1TextView(String.format("R$ %.2f", job.getCostPerKmFlag1()));
        view.bandeira2TextView(String.format("R$ %.2f", job.getCostPerKmFlag2()));
        view.valorminimoTextView(String.format("R$ %.2f", job.getMinPrice()));

        if (!job.showStoppedTimeCounter())
            view.totalStoppedTimeSetText(DateUtil.formatDuration(
                    new Date(data.getTotalStoppedTime())));

        view.totalDistanceFlag1SetText(
                String.format("%.2f KM", data.getTotalDistanceFlag1Rounded()));

        view.totalDistanceFlag2SetText(
                String.format("%.2f KM", data.getTotalDistanceFlag2Rounded()));

        if (job.hasDiscount()) {
            // A nonzero percent takes priority over a fixed value. When both are null or zero, the
            // discount row is not updated, but the gross cost row is still shown.
            if (job.getDiscountPercent() != null && job.getDiscountPercent() != 0)
                view.discountShow(String.format("%.2f%%", job.getDiscountPercent()), true);
            else  if (job.getDiscountValue() != null && job.getDiscountValue() != 0)
                view.discountShow(String.format("R$ %.2f", job.getDiscountValue()), true);

            view.grossCostShow(
                    String.format("R$ %.2f", data.getTotalCostRounded()), true);
        } else {
            view.discountShow(null, false);
            view.grossCostShow(null, false);
        }

        updatePrice();
    }

    public void updatePrice() {
        // With no data yet, the total starts at 0.0.
        double priceTotal = lastTaximeterJobData != null ? lastTaximeterJobData.getTotalCost() : 0.0;
        priceTotal = JobService.calculatePriceTotalWithDiscounts(job, priceTotal);

        Context context = TaxifoneDriverApplication.getContext();
        int colorResId = AppThemeService.isAppThemeLight(context) ?
                R.color.colorPrimary : R.color.colorWarningLight;
        Integer color = context.getResources().getColor(colorResId);
        Double minPrice = JobService.getMinPrice(job, priceTotal);

        setTotalPriceTextAndColor(priceTotal, minPrice, true, color);
    }

    public void showStoppedTime(long millis) {
        view.totalStoppedTimeSetText(IntervalUtil.formatMillis(millis));
        updatePrice();
    }

    private void setTotalPriceTextAndColor(double price, Double minPrice, boolean showTotalWithMin,
                                           Integer color) {
        String totalText;
        int totalColor;

        // Below the minimum, the total turns red and, with showTotalWithMin true as updatePrice
        // passes it, shows the minimum. For example, price 8.5 and minPrice 12.0 display 12 with
        // two decimals, in red.
        if (minPrice != null && price < minPrice) {
            totalColor = Color.parseColor("#FF0000");

            if (showTotalWithMin)
                totalText = String.format(LocaleUtil.getCurrent(), "R$ %.2f", minPrice);
            else
                totalText = String.format(LocaleUtil.getCurrent(), "R$ %.2f", price);
        } else {
            // A null color falls back to black.
            totalColor = color != null ? color : Color.parseColor("#000000");
            totalText = String.format(LocaleUtil.getCurrent(), "R$ %.2f", price);
        }

        view.totalCostShow(totalText, totalColor);
    }
}
