/*
 * Meters a taxi job from location updates. startJob resumes the stored job with the same id or
 * begins a new one at the start cost. Each later fused-provider location event is restamped with
 * server time and adds distance, stopped time and cost to the shared job data. After each change,
 * the job data is written through the repository and the listener gets the new state. jobData is
 * the state every instance method shares, so startJob must load a job before onEvent or
 * completeJob run. Static helpers read and clear the stored job data and a snapshot copy in
 * Preferences without needing an instance.
 */
package br.com.raldazo.taxifonedriver.taximeter.v1;

import android.content.Context;
import android.location.Location;

import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationEvent;
import br.com.raldazo.taxifonedriver.androidservice.GlobalLocationUpdateEvent;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterLogRepository;
import br.com.raldazo.taxifonedriver.util.MathUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Taximeter {
    private static final String TAXIMETER_LOG = "taximeter_log";
    /**
     * onEvent stops metering when STATUS_COMPLETED is in the job data, while startJob checks the
     * repository's status instead.
     */
    public static final String STATUS_WORKINPROGRESS = "Em progresso";
    public static final String STATUS_COMPLETED = "Encerrada";

    private TaximeterRepository repository;
    private TaximeterConfig taximeterConfig;
    private TaximeterJobData jobData;
    private TaximeterListener updateListener;
    private Date serverTime;

    /**
     * Notifies readyToStart before returning. No job is loaded yet, so the getters return their
     * defaults until startJob runs.
     */
    public Taximeter(TaximeterListener listener, TaximeterConfig config, TaximeterRepository repository) {
        updateListener = listener;
        taximeterConfig = config;
        this.repository = repository;

        if (updateListener != null) {
            updateListener.readyToStart();
        }
    }

    public void startJob(String jobId) {
        // If the repository reports completion, nothing is loaded and jobData is left as it was,
        // which is null on a fresh instance.
        if (!repository.getStatus().equals(STATUS_COMPLETED)) {
            resumeOrStartTaximeterJob(jobId);
            if (updateListener != null)
                updateListener.onTaximeterUpdate(jobData);
        } else {
            TaximeterLogRepository.addLog(TaximeterLog.startIgnored(jobId));
        }
    }

    public void completeJob() {
        jobData.setCurrentStatus(STATUS_COMPLETED);
        saveJobData();
        TaximeterLogRepository.addLog(TaximeterLog.complete(jobData));

        if (updateListener != null)
            updateListener.onTaximeterUpdate(jobData);
    }

    public static void clearTaximeter(Context context) {
        Preferences.getInstance(context).setTaximeterJobData(null);
        clearSnapshot(context);
        TaximeterLogRepository.addLog(TaximeterLog.clear());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GlobalLocationEvent event) {
        // Only update events carry a location to meter, so other location events are dropped.
        if (!(event instanceof GlobalLocationUpdateEvent)) return;

        GlobalLocationUpdateEvent update = (GlobalLocationUpdateEvent) event;
        // only locations from the fused provider are metered
        if (!"fused".equals(update.getSource())) return;

        Date serverTime = getServerTime();

        // A finished job or an unknown server time stops metering, but the location is still
        // logged so the gap shows in the log.
        if (STATUS_COMPLETED.equals(jobData.getCurrentStatus()) || serverTime == null) {
            TaximeterLogRepository.addLog(TaximeterLog.locationIgnored(update.getOutputLocation(), jobData.getCurrentStatus(), serverTime));
            return;
        }

        Location location = update.getOutputLocation();
        // Overwrites the event's location time with server time, so the time differences in
        // calculatePartial use the server clock; this changes the Location object the event holds.
        location.setTime(serverTime.getTime());
        calculatePartial(location);
        saveJobData();

        if (updateListener != null) updateListener.onTaximeterUpdate(jobData);
    }

    private float getDistance(Location location1, Location location2) {
        return location1.distanceTo(location2);
    }

    /**
     * The first fix only becomes the reference point. Each later fix charges for the segment from
     * the previous fix, by time when slow or by distance otherwise, never both.
     */
    private void calculatePartial(Location location) {
        // The flag comes from the device clock at the moment of the update, not from the
        // location's server-stamped time.
        jobData.setCurrentFlag(getFlag(taximeterConfig, new Date()));

        if (jobData.getLastLocation() == null) {
            jobData.copyAndSetLastLocation(location);
        } else {
            float speed = location.getSpeed();
            // Location speed is in m/s, and multiplying by 3.6 gives km/h, e.g. 10 m/s becomes 36.
            // A zero speed counts as 0, which always falls in the slow branch.
            jobData.setCurrentSpeed(speed > 0 ? speed * 3600 / 1000 : 0);

            float dist = getDistance(jobData.getLastLocation(), location);
            if (dist > 0) {
                // From here on dist is in km, and it is also what the flag totals receive below.
                dist = dist / 1000; //convert to km
                jobData.addToTotalDistance(dist);
            }

            // Below the slow-speed threshold the segment is charged by time: the rate is divided
            // by 60 and multiplied by elapsed minutes, e.g. a rate of 60 over 120000 ms gives 1 ×
            // 2 = 2. Equal or out-of-order timestamps add nothing.
            if (jobData.getCurrentSpeed() < taximeterConfig.getSlowSpeedKm().intValue()) {
                long timeDiff = (location.getTime() - jobData.getLastLocation().getTime());
                if (timeDiff > 0) {
                    jobData.addToTotalStoppedTime(timeDiff);
                    jobData.addToTotalCost((taximeterConfig.getCostSlowSpeed() / 60) * (timeDiff / (float) 60000));
                }
            } else {
                // The distance charge uses the per-km price of the current flag, and only the flag
                // 1 amount passes through MathUtil.round with 2.
                jobData.addToTotalCost(
                        jobData.getCurrentFlag() == 1 ?
                                MathUtil.round((dist * taximeterConfig.getCostPerKmFlag1()), 2) :
                                dist * taximeterConfig.getCostPerKmFlag2()
                );
            }

            // Distance is split by flag even on slow segments, where it added no cost.
            if (jobData.getCurrentFlag() == 1)
                jobData.addToTotalDistanceFlag1(dist);
            else
                jobData.addToTotalDistanceFlag2(dist);

            jobData.copyAndSetLastLocation(location);
        }

        TaximeterLogRepository.addLog(TaximeterLog.update(location, jobData));
    }

    /**
     * Gives flag 2 all Sunday. On other days flag 1 holds for hours in [start, end) and flag 2
     * outside it. Saturday has its own hours, defaulting to 6 and 20, and both being 0 means flag
     * 2 all day. With 6 and 20, 19:59 gives 1 and 20:00 gives 2.
     */
    public static int getFlag(TaximeterConfig config, Date dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) return 2;

        int startTime, endTime;
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            startTime = config.getFlag1StartTimeSat() != null ? config.getFlag1StartTimeSat() : 6;
            endTime = config.getFlag1EndTimeSat() != null ? config.getFlag1EndTimeSat() : 20;

            if (startTime == 0 && endTime == 0) return 2;
        } else {
            startTime = config.getFlag1StartTime();
            endTime = config.getFlag1EndTime();
        }

        if (calendar.get(Calendar.HOUR_OF_DAY) < startTime ||
                calendar.get(Calendar.HOUR_OF_DAY) >= endTime)
            return 2;

        return 1;
    }

    private void saveJobData() {
        repository.setJobData(jobData);
    }


    /**
     * A stored job with the same id is resumed with its totals intact. A missing job or a
     * different id starts over at the start cost and is saved at once, replacing the stored job.
     * jobId must not be null, since equals is called on it.
     */
    private void resumeOrStartTaximeterJob(String jobId) {
        TaximeterJobData jobData = repository.getJobData();
        if (jobData == null || !jobId.equals(jobData.getJobId())) {
            this.jobData = new TaximeterJobData();
            this.jobData.setJobId(jobId);
            this.jobData.setCurrentStatus(STATUS_WORKINPROGRESS);
            this.jobData.setTotalCost(taximeterConfig.getCostOnStart());

            saveJobData();
            TaximeterLogRepository.addLog(TaximeterLog.start(this.jobData));
        } else {
            this.jobData = jobData;
            TaximeterLogRepository.addLog(TaximeterLog.resume(jobData));
        }
    }

    public static String getLog(Context context) {
        return Preferences.getInstance(context).getString(TAXIMETER_LOG);
    }

    /**
     * These getters give 0, an empty string or null while no job is loaded.
     */
    public int getCurrentFlag() {
        return jobData == null ? 0 : jobData.getCurrentFlag();
    }

    public double getCurrentCost() {
        return jobData == null ? 0F : jobData.getTotalCost();
    }

    public double getCurrentDistance() {
        return jobData == null ? 0F : jobData.getTotalDistance();
    }

    public double getCurrentSpeed() {
        return jobData == null ? 0F : jobData.getCurrentSpeed();
    }

    public String getCurrectJobId() {
        return jobData == null ? "" : jobData.getJobId();
    }

    private Date getServerTime() {
        return Preferences.getInstance().getServerDate();
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public String getCurrentStatus() {
        return jobData == null ? "" : jobData.getCurrentStatus();
    }

    public Location getLastLocation() {
        return jobData == null ? null : jobData.getLastLocation();
    }

    /**
     * Reads the stored job directly, so it works without a Taximeter instance and reflects the
     * last save.
     */
    public static double getCurrentTaximeterPrice(Context context) {
        TaximeterJobData jobData = Preferences.getInstance(context).getTaximeterJobData();
        return jobData == null ? 0 : jobData.getTotalCost();
    }

    /**
     * Copies the currently stored job data into the snapshot slot and marks it cancelable.
     */
    public static void saveSnapshot(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        prefs.setTaximeterSnapshot(prefs.getTaximeterJobData());
        prefs.setTaximeterSnapshotCancelable(true);
    }

    public static void setSnapshotCancelable(boolean cancelable, Context context) {
        Preferences.getInstance(context).setTaximeterSnapshotCancelable(cancelable);
    }

    public static boolean isSnapshotCancelable(Context context) {
        return Preferences.getInstance(context).isTaximeterSnapshotCancelable();
    }

    /**
     * Clearing also resets the cancelable flag to true.
     */
    public static void clearSnapshot(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        prefs.setTaximeterSnapshot(null);
        prefs.setTaximeterSnapshotCancelable(true);
    }

    public static TaximeterJobData getSnapshot(Context context) {
        return Preferences.getInstance(context).getTaximeterSnapshot();
    }
}
