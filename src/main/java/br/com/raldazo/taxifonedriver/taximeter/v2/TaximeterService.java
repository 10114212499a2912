/*
 * Holds a partial wake lock and passes every incoming location to the taximeters it holds.
 * Locations come through a registered broadcast receiver or the location assistant callback, and
 * both end in addLocation, which also stamps lastLocationTime. A periodic check compares that
 * stamp with the clock. When updates have stalled, it stops the service with restarting set, so
 * onDestroy starts it again. On first start the service rebuilds taximeters for sessions the
 * repository lists as running, and bound clients reach the instance through LocalBinder.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.receiver.LocationReceiver;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.PeriodicTask;

import com.google.android.gms.location.LocationListener;
import com.klaasnotfound.locationassistant.LocationAssistant;

public class TaximeterService extends Service implements
		LocationListener,
		LocationAssistant.Listener {

	private static final String TAG = TaximeterService.class.getSimpleName();

	/**
	 * Update interval in milliseconds handed to LocationAssistant in setupLocationAssistant.
	 */
	private static final int LOCATION_UPDATE_INTERVAL = 1000;

	/**
	 * With a check every 30000 ms and a 60000 ms limit, a stall is caught between 60 and 90
	 * seconds after the last fix.
	 */
	private static final int LOCATION_UPDATES_VERIFY_INTERVAL = 30000;
	private static final int LOCATION_UPDATES_MAX_DELTA = 60000;

	private final IBinder binder = new LocalBinder();
	private LocationAssistant locationAssistant;
	private TaximeterHolder taximeterHolder;
	private TaximeterSessionRepository sessionRepository;
	// Aviso de localização falsa desativado, mesmo em builds de depuração
	private boolean showDebugToast = TaxifoneDriverApplication.getInstance().isDebuggable() && false;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Guards the one-time setup in onStartCommand, since startService can deliver onStartCommand
	 * many times to the same instance.
	 */
	private boolean initialized;
	/**
	 * Set only by restart, so that onDestroy starts the service again instead of leaving it
	 * stopped.
	 */
	private boolean restarting;
	private long lastLocationTime;

	private PeriodicTask verifyLocationTask = new PeriodicTask(new Handler(), LOCATION_UPDATES_VERIFY_INTERVAL, () -> {
		Log.d(TAG, "realizando verificação de atualizações de localização");

		// Example: last fix at 100000 and check at 190000 gives 90000, which is over 60000 and
		// restarts; a check at 150000 gives 50000 and nothing happens. Before any fix
		// lastLocationTime is 0, so the delta is the full epoch time and the check restarts.
		long deltaUpdates = System.currentTimeMillis() - lastLocationTime;

		if (deltaUpdates > LOCATION_UPDATES_MAX_DELTA) {
			Log.d(TAG, String.format("sem receber atualizações de localização há %d milis; reiniciando TaximeterService", deltaUpdates));
			restart();

			return false;
		}

		return true;
	});

	private LocationReceiver locationReceiver = new LocationReceiver() {
		@Override
		public void onReceive(Location location) {
			addLocation(location);
		}
	};

	public TaximeterService() {
		super();
		taximeterHolder = new TaximeterHolder();
		sessionRepository = new SQLiteTaximeterSessionRepository();
	}

	public static void start(Context context) {
		context.startService(new Intent(context, TaximeterService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "iniciando " + TaximeterService.class.getSimpleName());

		// Acquired only when no held lock exists, so repeated start commands do not stack locks;
		// onDestroy releases it.
		if (wakeLock == null || !wakeLock.isHeld()) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					TaximeterService.class.getName() + "taxifonedriver:TaximeterV2Wakelock");
			wakeLock.acquire();
		}

		if (!initialized) {
			registerLocationReceiver();
			verifyLocationTask.startDelayed();
			// Rebuilds taximeters for sessions still stored as running, so a recreated service
			// keeps feeding them locations.
			resumeRunningSessions();
			initialized = true;
		}

		// START_STICKY asks the system to recreate the service after it is killed, and the new
		// instance runs this setup again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void registerLocationReceiver() {
		// Unregistering first keeps a second call from registering the same receiver twice.
		unregisterLocationReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LocationReceiver.NAME);
		// From API 33 the flag form is used to keep the receiver unexported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(locationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(locationReceiver, intentFilter);
		}
	}

	private void unregisterLocationReceiver() {
		try {
			// unregisterReceiver throws when the receiver is not registered, which happens on the
			// first registration and on repeated cleanup.
			unregisterReceiver(locationReceiver);
		} catch (Exception e) { /* já removido, nada a fazer */ }
	}

	private void resumeRunningSessions() {
		for (TaximeterSession runningSession : sessionRepository.listRunning()) {
			Taximeter taximeter = Taximeter.create();
			taximeter.resumeSession(runningSession);
			taximeterHolder.put(taximeter);
		}
	}

	/**
	 * Cria taxímetro e inicia a sessão
	 *
	 * @return Taxímetro instanciado
	 */
	public Taximeter startNewSession(Job job) {
		Taximeter taximeter = Taximeter.create();
		taximeter.startNewSession(job);
		taximeterHolder.put(taximeter);

		return taximeter;
	}

	public void finishSession(String jobId) {
		Taximeter taximeter = taximeterHolder.get(jobId);

		if (taximeter == null) {
			return;
		}

		taximeter.finishSession();
		taximeterHolder.moveToFinished(taximeter);
	}

	private void restart() {
		Log.d(TAG, "reiniciando " + TaximeterService.class.getSimpleName());
		restarting = true;
		stopService(new Intent(this, TaximeterService.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "finalizando " + TaximeterService.class.getSimpleName());

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		if (locationAssistant != null) {
			locationAssistant.stop();
		}

		verifyLocationTask.stop();

		unregisterLocationReceiver();

		// Cleanup runs first so the instance started here registers its receiver and periodic task
		// from scratch.
		if (restarting) {
			start(this);
		}
	}

	private void setupLocationAssistant() {
		locationAssistant = new LocationAssistant(this, this,
				LocationAssistant.Accuracy.HIGH, LOCATION_UPDATE_INTERVAL, false);
		locationAssistant.start();
	}

	@Override
	public void onLocationChanged(Location location) {
		// NÃO implementado aqui!
	}

	@Override
	public void onNewLocationAvailable(Location location) {
		addLocation(location);
	}

	@Override
	public void onMockLocationsDetected(View.OnClickListener view, DialogInterface.OnClickListener dialog) {
		if (showDebugToast) {
			AppToast.show(this, "Localização falsa detectada!");
		}
	}

	@Override
	public void onError(LocationAssistant.ErrorType errorType, String message) {
		// NÃO implementado aqui!
	}

	@Override
	public void onNeedLocationPermission() {
		// NÃO implementado aqui!
	}

	@Override
	public void onFallBackToSystemSettings(View.OnClickListener view, DialogInterface.OnClickListener dialog) {
		// NÃO implementado aqui!
	}

	@Override
	public void onExplainLocationPermission() {
		// NÃO implementado aqui!
	}

	@Override
	public void onLocationPermissionPermanentlyDeclined(View.OnClickListener view, DialogInterface.OnClickListener dialog) {
		// NÃO implementado aqui!
	}

	@Override
	public void onNeedLocationSettingsChange() {
		// NÃO implementado aqui!
	}

	public class LocalBinder extends Binder {
		/**
		 * Callers bound in the same process get this instance directly and call its public
		 * methods.
		 */
		public TaximeterService getService() {
			return TaximeterService.this;
		}
	}

	public void addLocation(Location location) {
		// The stamp is taken before the loop, so the periodic check sees activity even when no
		// taximeter is held.
		lastLocationTime = System.currentTimeMillis();

		for (Taximeter taximeter : taximeterHolder.list()) {
			taximeter.addSegment(location);
		}
	}

	public Taximeter getTaximeter(String jobId) {
		Taximeter taximeter =  taximeterHolder.get(jobId);

		if (taximeter != null) {
			return taximeter;
		}

		taximeter = taximeterHolder.getFinished(jobId);

		if (taximeter != null) {
			return taximeter;
		}

		// Last resort: a session found in storage is loaded into a new taximeter that is returned
		// but not put in the holder, so addLocation never feeds it.
		TaximeterSession runningSession = sessionRepository.findByRideId(jobId);

		if (runningSession == null) {
			return null;
		}

		taximeter = Taximeter.create();
		taximeter.loadSession(runningSession);

		return taximeter;
	}

	public void clearFinished() {
		taximeterHolder.clearFinished();
	}

}
