/*
 * Bound and started Android service that holds one taximeter per job and keeps the CPU awake while
 * it runs. onStartCommand registers it on the default EventBus and takes a partial wake lock.
 * Bound clients reach it through LocalBinder, call startJob to create the meter, and may set an
 * external listener. Location events from the bus are passed to the current meter, and meter
 * updates go back out through onTaximeterUpdate to that listener. onDestroy removes the bus
 * registration and releases the lock.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.v1.Taximeter;
import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterListener;
import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterRepositoryImpl;

import com.google.android.gms.common.ConnectionResult;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaximeterService extends Service implements TaximeterListener {

    private static final String TAG = "TaximeterService";
    /**
     * Every binding client gets this binder, and it hands out this same service instance, so all
     * clients share one meter.
     */
    private final IBinder mBinder = new LocalBinder();
    private PowerManager.WakeLock wakeLock;
    /**
     * Replaced on each startJob call and null until the first one, which is why the event and
     * server-time paths check for null.
     */
    private Taximeter taximeter;
    private String currentJobId;
    private TaximeterListener externalTaximeterListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @SuppressLint("WakelockTimeout")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The guard stops repeated start commands from registering twice, which EventBus refuses.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // A new lock is made only when none is held, so repeated start commands never stack
        // acquisitions. The lock has no timeout and stays held until onDestroy.
        if(wakeLock == null || !wakeLock.isHeld()) {
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "taxifonedriver:TaximeterV1Wakelock");
            wakeLock.acquire();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if( wakeLock != null && wakeLock.isHeld() ) {
            wakeLock.release();
        }
    }

    public class LocalBinder extends Binder {
        public TaximeterService getService() {
            return TaximeterService.this;
        }
    }

    /**
     * Runs on the main thread, so the meter always receives location updates on one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationUpdateEvent event) {
        if (taximeter != null) {
            taximeter.onEvent(event);
        }
    }

    @Override
    public void onTaximeterUpdate(TaximeterJobData taximeterJob) {
        if (externalTaximeterListener != null) {
            externalTaximeterListener.onTaximeterUpdate(taximeterJob);
        }
    }

    @Override
    public void readyToStart() {

    }

    @Override
    public void failOnStart(ConnectionResult connectionResult) {

    }

    public void startJob(String jobId, TaximeterConfig taximeterConfig) {
        this.currentJobId = jobId;
        // The meter is created before the permission check, so getTaximeter returns it even when
        // the job never starts.
        this.taximeter = new Taximeter(this, taximeterConfig, new TaximeterRepositoryImpl());
        // Either fine or coarse location is enough. With neither granted, the meter is built but
        // not started, and the caller is not told.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            this.taximeter.startJob(this.currentJobId);
        }
    }

    /**
     * Must follow startJob, because the meter is used here without a null check.
     */
    public void completeJob() {
        taximeter.completeJob();
    }

    public void clearTaximeter() {
        // Static call, so it works even when no meter exists yet.
        Taximeter.clearTaximeter(this);
    }

    public Taximeter getTaximeter() {
        return taximeter;
    }

    public void setServerTime(Date date) {
        if (taximeter != null) {
            taximeter.setServerTime(date);
        }
    }

    public TaximeterListener getExternalTaximeterListener() {
        return externalTaximeterListener;
    }

    public void setExternalTaximeterListener(TaximeterListener externalTaximeterListener) {
        this.externalTaximeterListener = externalTaximeterListener;
    }
}
