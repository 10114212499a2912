/*
 * Drives the first-generation meter through the app's TaximeterService. connect starts and binds
 * that service, and its connection callback wires the service's listener to this adapter's
 * OnTaximeterUpdate, shows the current price and distance in JobActivity, and may start a session.
 * Starting and finishing go through the bound service, while price, snapshot and cancel-flag calls
 * go to static Taximeter methods that take the activity. startNewSession, finish and
 * getTotalDistance dereference taximeterService, so connect's callback must have run first.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.raldazo.taxifonedriver.activity.JobActivity;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.v1.Taximeter;
import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterListener;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import com.google.android.gms.common.ConnectionResult;

public class TaximeterV1Adapter implements TaximeterAdapter {
    private Activity activity;
    private Job job;
    private boolean isTaximeterServiceBound;
    private ServiceConnection taximeterServiceConnection;
    private TaximeterService taximeterService;
    private TaximeterAdapter.OnTaximeterUpdate onTaximeterUpdate;

    public TaximeterV1Adapter(Activity activity, Job job) {
        this.activity = activity;
        this.job = job;
    }

    @Override
    public void connect(Job job, Runnable onConnected) {
        // The callback below reads the parameter job while startNewSession reads this field, so
        // assigning first keeps them the same.
        this.job = job;
        taximeterServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                TaximeterService.LocalBinder binder = (TaximeterService.LocalBinder) service;
                taximeterService = binder.getService();
                isTaximeterServiceBound = true;
                // Only updates are forwarded; readyToStart and failOnStart have empty bodies. The
                // callback field is read on each update, so setOnTaximeterUpdate can be called
                // before or after connecting.
                taximeterService.setExternalTaximeterListener(new TaximeterListener() {
                    @Override
                    public void onTaximeterUpdate(TaximeterJobData taximeterData) {
                        if (onTaximeterUpdate != null) {
                            onTaximeterUpdate.onTaximeterUpdate(taximeterData);
                        }
                    }

                    @Override
                    public void readyToStart() {
                    }

                    @Override
                    public void failOnStart(ConnectionResult connectionResult) {
                    }
                });

                // The service may have no taximeter yet; JobActivity is then shown a price and
                // distance of 0 instead of failing.
                Taximeter taximeter = taximeterService.getTaximeter();
                double priceTaximeter = 0;
                if (taximeter != null) {
                    priceTaximeter = taximeter.getCurrentCost();
                }
                if (activity instanceof JobActivity) {
                    ((JobActivity) activity).updateTaximeter(priceTaximeter,
                        taximeter != null ? taximeter.getCurrentDistance() : 0);
                }

                // A new session starts on connect only when the job's status equals "Iniciada".
                // Because onConnected runs afterwards, it sees that session already started.
                if (job.getStatus().equals("Iniciada")) {
                    startNewSession();
                }

                if (onConnected != null) {
                    onConnected.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Android calls this only when the connection is lost, not on unbindService, so
                // disconnect clears the flag itself.
                isTaximeterServiceBound = false;
            }
        };

        // Starting as well as binding keeps the service running after disconnect unbinds it;
        // finish is what stops it.
        Intent it = new Intent(activity, TaximeterService.class);
        activity.startService(it);
        activity.bindService(it, taximeterServiceConnection,
            Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean isConnected() {
        return isTaximeterServiceBound;
    }

    @Override
    public void disconnect() {
        // Skips unbinding when the service is not bound, so a second disconnect, or one before the
        // bind completed, does nothing.
        if (isTaximeterServiceBound) {
            activity.unbindService(taximeterServiceConnection);
            isTaximeterServiceBound = false;
        }
    }


    @Override
    public void startNewSession() {
        TaximeterConfig config = Preferences
            .getInstance().getTaximeterConfig();
        // The stored config holds only the speed and flag hours; the prices are the job's, as in v2.
        config.setCostOnStart(LangUtil.valueOrElse(job.getCostOnStart(), 0.0));
        config.setCostPerKmFlag1(LangUtil.valueOrElse(job.getCostPerKmFlag1(), 0.0));
        config.setCostPerKmFlag2(LangUtil.valueOrElse(job.getCostPerKmFlag2(), 0.0));
        config.setCostSlowSpeed(LangUtil.valueOrElse(job.getCostSlowSpeed(), 0.0));

        taximeterService.startJob(job.getQru(), config);
    }

    @Override
    public void finish() {
        // Completes the job in the service before stopping it, then marks the snapshot
        // non-cancelable, which isFinalizationCancelable reports afterwards.
        taximeterService.completeJob();

        activity.stopService(new Intent(activity, TaximeterService.class));

        Taximeter.setSnapshotCancelable(false, activity);
    }

    @Override
    public double getTotalPrice() {
        // Read through the static Taximeter with the activity, so unlike getTotalDistance it does
        // not need the service bound.
        return Taximeter.getCurrentTaximeterPrice(activity);
    }

    @Override
    public double getTotalDistance() {
        Taximeter taximeter = taximeterService.getTaximeter();
        return taximeter != null ? taximeter.getCurrentDistance() : 0;
    }

    @Override
    public void saveFinalization() {
        // getLastSegment and getFinalization both return the snapshot stored here.
        Taximeter.saveSnapshot(activity);

    }

    @Override
    public TaximeterJobData getLastSegment() {
        return Taximeter.getSnapshot(activity);
    }

    @Override
    public TaximeterJobData getFinalization() {
        return Taximeter.getSnapshot(activity);
    }

    @Override
    public boolean isFinalizationCancelable() {
        return Taximeter.isSnapshotCancelable(activity);
    }

    @Override
    public void clearFinalization() {
        Taximeter.clearSnapshot(activity);
    }

    /**
     * Has no body in v1; v2 forwards this call to its service.
     */
    @Override
    public void clearFinished() {

    }

    @Override
    public void setOnTaximeterUpdate(OnTaximeterUpdate onTaximeterUpdate) {
        this.onTaximeterUpdate = onTaximeterUpdate;
    }

    @Override
    public TaximeterConfig getTaximeterConfig() {
        // Reads the config from preferences; v2 instead reads it from the job's taximeter.
        return Preferences.getInstance().getTaximeterConfig();
    }

    @Override
    public TaximeterJobData getFinalizationByRideId(String rideId) {
        // Returns null for every ride id; only v2 looks finalizations up by ride.
        return null;
    }

    /**
     * Drops the v1 meter's stored job data and snapshot, so the next job starts from its own fare.
     */
    @Override
    public void clear() {
        Taximeter.clearTaximeter(activity);
    }
}
