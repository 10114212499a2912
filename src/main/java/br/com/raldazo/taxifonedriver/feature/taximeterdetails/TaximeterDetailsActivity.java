/*
 * Hosts the taximeter details screen. It places the details fragment in the content area, gives
 * that fragment a presenter, and loads the current job by its stored identifier. While the screen
 * is visible, it connects a taximeter adapter and passes each adapter update to the presenter.
 * When the job's stopped-time counter has started, it also refreshes the stopped time once a
 * second. onStart and onStop pair these steps, so the adapter and the periodic task are released
 * whenever the screen leaves view.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import br.com.raldazo.taxifonedriver.activity.MessageAwareActivity;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterAdapter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterV1Adapter;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterV2Adapter;
import br.com.raldazo.taxifonedriver.util.ActivityUtils;
import br.com.raldazo.taxifonedriver.util.PeriodicTask;

public class TaximeterDetailsActivity extends MessageAwareActivity {
    private TaximeterAdapter taximeter;
    private Job job;

    private TaximeterDetailsPresenter taximeterDetailsPresenter;

    /**
     * Every 1000 ms this computes the stopped time up to the server's current date and hands it to
     * the presenter, which also refreshes the total price.
     */
    private PeriodicTask updateStoppedTimeTotalTask =
            new PeriodicTask(new Handler(), 1000L, () -> {
                long millis = job.getStoppedTimeTotalUntil(Preferences.getInstance().getServerDate());
                taximeterDetailsPresenter.showStoppedTime(millis);
                return true;
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TaximeterDetailsFragment taximeterDetailsFragment = (TaximeterDetailsFragment)
                getSupportFragmentManager().findFragmentById(android.R.id.content);

        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found.
        if (taximeterDetailsFragment == null) {
            taximeterDetailsFragment = TaximeterDetailsFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    taximeterDetailsFragment, android.R.id.content);
        }

        // Create the presenter
        taximeterDetailsPresenter = new TaximeterDetailsPresenter(taximeterDetailsFragment);

        job = Job.findByQru(Preferences.getInstance().getCurrentJobQru());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        bindTaximeter();

        if (job.isStoppedTimeCounterStarted())
            updateStoppedTimeTotalTask.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        unbindTaximeter();

        if (updateStoppedTimeTotalTask.isRunning())
            updateStoppedTimeTotalTask.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindTaximeter() {
        // Version "2" selects the V2 adapter, and any other value, null included, falls back to
        // V1. A fresh adapter is built on each onStart.
        taximeter = "2".equals(job.getTaximeterVersion()) ? new TaximeterV2Adapter(this, job) : new TaximeterV1Adapter(this, job);
        taximeter.setOnTaximeterUpdate(data -> {
            taximeterDetailsPresenter.show(taximeter.getTaximeterConfig(), data);
        });
        taximeter.connect(job, null);
    }

    private void unbindTaximeter() {
        if (taximeter != null)
            taximeter.disconnect();
    }
}
