/*
 * Drives the second-generation meter, where the bound TaximeterService holds a Taximeter per job,
 * looked up by the job's QRU. Each segment a taximeter adds reaches onAddSegmentListener, which
 * logs it, converts it with segmentToJobData and passes the result to the OnTaximeterUpdate
 * callback. connect starts and binds the service and attaches that listener to an existing
 * taximeter, while startNewSession creates one. Nearly every method looks the taximeter up in the
 * service by QRU, so the service must be bound and each lookup may find none. Sessions and
 * segments are also read from SQLite repositories when looking up by ride id.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.taximeter.v2.SQLiteTaximeterSegmentRepository;
import br.com.raldazo.taxifonedriver.taximeter.v2.SQLiteTaximeterSessionRepository;
import br.com.raldazo.taxifonedriver.taximeter.v2.Taximeter;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterSegment;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterService;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterSession;

import com.google.gson.Gson;

public class TaximeterV2Adapter implements TaximeterAdapter {
    private Activity activity;
    private Job job;
    private boolean isTaximeterServiceBound;
    private ServiceConnection taximeterServiceConnection;
    private TaximeterService taximeterService;
    private TaximeterAdapter.OnTaximeterUpdate onTaximeterUpdate;
    /**
     * The same lambda instance must be passed to removeOnAddSegmentListener, so disconnect and
     * finish depend on this reference.
     */
    private Taximeter.OnAddSegmentListener onAddSegmentListener;

    public TaximeterV2Adapter(Activity activity, Job job) {
        this.activity = activity;
        this.job = job;
    }

    @Override
    public void connect(Job job, Runnable onConnected) {
        this.job = job;

        // Drops the current binding first, removing the segment listener and unbinding, so a
        // second connect doesn't leave the earlier binding open.
        if (isTaximeterServiceBound) {
            this.disconnect();
        }

        taximeterServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                TaximeterService.LocalBinder binder = (TaximeterService.LocalBinder) service;
                taximeterService = binder.getService();
                isTaximeterServiceBound = true;

                // Only a taximeter the service already holds for this QRU gets the listener; when
                // there is none, nothing is attached until startNewSession. Unlike v1, connecting
                // does not start a session.
                Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
                if (taximeter != null) {
                    onAddSegmentListener = (TaximeterSegment segment) -> {
                        TaximeterV2Adapter.this.onTaximeterUpdate(taximeter, segment);
                    };

                    taximeter.addOnAddSegmentListener(onAddSegmentListener);

                    // Called after the listener is attached, so whatever it emits is forwarded
                    // through onTaximeterUpdate.
                    taximeter.fireLastSegment();
                }

                // Runs whether or not a taximeter was found for the QRU.
                if (onConnected != null) {
                    onConnected.run();
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                isTaximeterServiceBound = false;
            }
        };

        Intent it = new Intent(activity, TaximeterService.class);
        activity.startService(it);
        activity.bindService(it, taximeterServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Logs every segment as JSON under the tag taximeter-adapter, even when no callback is set.
     * The taximeter used for conversion is the one captured when the listener was created.
     */
    private void onTaximeterUpdate(Taximeter taximeter, TaximeterSegment segment){
        Gson gson = new Gson();
        Log.d("taximeter-adapter", "segmento: " + gson.toJson(segment));

        if (onTaximeterUpdate != null) {
            onTaximeterUpdate.onTaximeterUpdate(taximeter.segmentToJobData(segment));
        }
    }

    @Override
    public boolean isConnected() {
        return isTaximeterServiceBound;
    }

    @Override
    public void disconnect() {
        if (isTaximeterServiceBound) {
            // The listener is removed from the taximeter found by the current job's QRU while the
            // service reference is still usable, before unbinding.
            Taximeter taximeter = this.taximeterService.getTaximeter(job.getQru());
            if (taximeter != null && this.onAddSegmentListener != null) {
                taximeter.removeOnAddSegmentListener(this.onAddSegmentListener);
            }

            activity.unbindService(taximeterServiceConnection);
            isTaximeterServiceBound = false;
        }
    }

    @Override
    public void startNewSession() {
        // Requires a bound service; the returned taximeter gets a new listener, stored in
        // onAddSegmentListener so finish and disconnect can remove it.
        Taximeter taximeter = taximeterService.startNewSession(job);
        this.onAddSegmentListener = (TaximeterSegment segment) -> {
            TaximeterV2Adapter.this.onTaximeterUpdate(taximeter, segment);
        };

        taximeter.addOnAddSegmentListener(onAddSegmentListener);
    }

    @Override
    public void finish() {
        // Detaches the listener first so the callback stops receiving segments. Then it finishes
        // the session by QRU and stops the service that connect started.
        if (this.onAddSegmentListener != null) {
            Taximeter taximeter = this.taximeterService.getTaximeter(job.getQru());
            if (taximeter != null) {
                taximeter.removeOnAddSegmentListener(this.onAddSegmentListener);
            }
        }

        taximeterService.finishSession(job.getQru());

        activity.stopService(new Intent(activity, TaximeterService.class));
    }

    @Override
    public double getTotalPrice() {
        // Gives 0 when the service has no taximeter for this QRU; getTotalDistance follows the
        // same rule.
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
        return taximeter != null ? taximeter.getPriceTotal() : 0;
    }

    @Override
    public double getTotalDistance() {
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
        return taximeter != null ? taximeter.getDistanceTotal() : 0;
    }

    @Override
    public void saveFinalization() {
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());

        // Does nothing when no taximeter exists for the QRU; clearFinalization has the same guard
        // before cancelFinalization.
        if (taximeter != null) {
            taximeter.setFinalizing();
        }
    }

    @Override
    public TaximeterJobData getLastSegment() {
        // Returns null at either missing step: no taximeter for the QRU, or a taximeter with no
        // segment yet.
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
        if (taximeter == null) {
            return null;
        }

        TaximeterSegment segment = taximeter.getLastSegment();
        if (segment == null) {
            return null;
        }

        TaximeterJobData taximeterJobData = taximeter.segmentToJobData(segment);

        return taximeterJobData;
    }

    @Override
    public TaximeterJobData getFinalization() {
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
        if (taximeter == null) {
            return null;
        }

        // Null unless the taximeter has a finish segment.
        TaximeterSegment segment = taximeter.getFinishSegment();
        if (segment == null) {
            return null;
        }

        TaximeterSegment firstSegment = taximeter.getFirstSegment();

        // Start and finish are Date.getTime() milliseconds from the segments' server dates. A
        // first segment at 1,000 and a finish at 1,501,000 give a ride of 1,500,000 ms.
        // getFinalizationByRideId does not set these.
        TaximeterJobData taximeterJobData = taximeter.segmentToJobData(segment);
        taximeterJobData.setStart(firstSegment.getServerDate().getTime());
        taximeterJobData.setFinish(segment.getServerDate().getTime());

        return taximeterJobData;
    }

    @Override
    public TaximeterJobData getFinalizationByRideId(String rideId) {
        // Looks up the stored session by ride id, so a finalization can be found for a ride other
        // than the current job. The conversion still uses the current job's taximeter. Returns
        // null when there is no session, no finish segment or no current taximeter.
        SQLiteTaximeterSessionRepository repository = new SQLiteTaximeterSessionRepository();
        TaximeterSession session = repository.findByRideId(rideId);
        TaximeterJobData taximeterJobData = null;

        if (session != null && session.getFinishSegmentId() != null) {
            SQLiteTaximeterSegmentRepository segmentRepository = new SQLiteTaximeterSegmentRepository();
            TaximeterSegment segment = segmentRepository.findById(session.getFinishSegmentId());
            if (segment != null) {
                Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
                if (taximeter != null) {
                    taximeterJobData = taximeter.segmentToJobData(segment);
                }
            }
        }

        return taximeterJobData;
    }

    @Override
    public boolean isFinalizationCancelable() {
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());
        // True only when a taximeter exists and its session status equals "P"; with no taximeter
        // it is false.
        return taximeter != null && taximeter.getSession().getStatus().equals("P");
    }

    @Override
    public void clearFinalization() {
        Taximeter taximeter = taximeterService.getTaximeter(job.getQru());

        if (taximeter != null) {
            taximeter.cancelFinalization();
        }
    }

    @Override
    public void setOnTaximeterUpdate(OnTaximeterUpdate onTaximeterUpdate) {
        this.onTaximeterUpdate = onTaximeterUpdate;
    }

    @Override
    public TaximeterConfig getTaximeterConfig() {
        // Uses the result of getTaximeter without a check, so a taximeter must exist for the
        // current QRU before this is called.
        return taximeterService
                .getTaximeter(job.getQru())
                .getConfig();
    }

    /**
     * Has no body in v2; v1 uses it to clear its stored meter data.
     */
    @Override
    public void clear() {
    }

    @Override
    public void clearFinished() {
        // Delegates to the service; v1 leaves this method empty.
        taximeterService.clearFinished();
    }


}
