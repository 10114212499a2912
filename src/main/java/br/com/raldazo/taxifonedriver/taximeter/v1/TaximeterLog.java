/*
 * Builds one log record per taximeter event, stamped with the device time when it is created, and
 * turns it into a row whose values line up with getHeaderFields. Factories that take a job copy
 * its status, flag, speed, rounded totals and last location. Factories that take only an id, or
 * nothing, leave those fields null. update and locationIgnored also keep the incoming location,
 * and locationIgnored keeps the server time.
 */
package br.com.raldazo.taxifonedriver.taximeter.v1;

import android.location.Location;

import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TaximeterLog {
    /**
     * Event names written to the event column; each factory below uses one of them.
     */
    private static String EVENT_START = "start";
    private static String EVENT_START_IGNORED = "start_ignored";
    private static String EVENT_CLEAR = "clear";
    private static String EVENT_RESUME = "resume";
    private static String EVENT_UPDATE = "update";
    private static String EVENT_UPDATE_LOW_SPEED = "update_low";
    private static String EVENT_UPDATE_NORMAL_SPEED = "update_normal";
    private static String EVENT_COMPLETE = "complete";
    private static String EVENT_LOCATION_IGNORED = "location_ignored";

    private String jobId;
    private String event;

    private Date date;
    private String status;

    private Integer flag;
    private Double speed;

    private Double totalDistance;
    private Double totalDistanceFlag1;
    private Double totalDistanceFlag2;

    private Long totalStoppedTime;
    private Double totalCost;

    private Location lastLocation;
    private Location location;

    private Date serverTime;

    /**
     * The date is set here from the device clock, independent of any server time.
     */
    public TaximeterLog(String jobId, String event) {
        this.jobId = jobId;
        this.event = event;
        this.date = new Date();
    }

    public static TaximeterLog create(TaximeterJobData job, String event) {
        TaximeterLog log = new TaximeterLog(job.getJobId(), event);
        copyJobData(job, log);
        return log;
    }

    public static TaximeterLog start(TaximeterJobData job) {
        return create(job, EVENT_START);
    }

    public static TaximeterLog startIgnored(String jobId) {
        return new TaximeterLog(jobId, EVENT_START_IGNORED);
    }

    public static TaximeterLog resume(TaximeterJobData job) {
        return create(job, EVENT_RESUME);
    }

    /**
     * Distances and cost come through the job's rounded getters, so logged values can differ
     * slightly from the running totals.
     */
    private static void copyJobData(TaximeterJobData job, TaximeterLog log) {
        log.status = job.getCurrentStatus();
        log.flag = job.getCurrentFlag();
        log.speed = job.getCurrentSpeed();

        log.totalDistance = job.getTotalDistanceRounded();
        log.totalDistanceFlag1 = job.getTotalDistanceFlag1Rounded();
        log.totalDistanceFlag2 = job.getTotalDistanceFlag2Rounded();

        log.totalStoppedTime = job.getTotalStoppedTime();
        log.totalCost = job.getTotalCostRounded();

        log.lastLocation = job.getLastLocation();
    }

    public static TaximeterLog update(Location loc, TaximeterJobData job) {
        TaximeterLog log = create(job, EVENT_UPDATE);
        log.location = loc;
        return log;
    }

    /**
     * Carries only the id and the event name, and all job columns stay null.
     */
    public static TaximeterLog updateLowSpeed(String jobId) {
        return new TaximeterLog(jobId, EVENT_UPDATE_LOW_SPEED);
    }

    public static TaximeterLog updateNormalSpeed(String jobId) {
        return new TaximeterLog(jobId, EVENT_UPDATE_NORMAL_SPEED);
    }

    public static TaximeterLog complete(TaximeterJobData job) {
        return create(job, EVENT_COMPLETE);
    }

    /**
     * Has no job id, since clearing applies to whatever job was stored.
     */
    public static TaximeterLog clear() {
        return new TaximeterLog(null, EVENT_CLEAR);
    }


    /**
     * Has no job id. The status and server time record why the location was not metered, and
     * serverTime may be null.
     */
    public static TaximeterLog locationIgnored(Location loc, String status, Date serverTime) {
        TaximeterLog log = new TaximeterLog(null, EVENT_LOCATION_IGNORED);
        log.location = loc;
        log.status = status;
        log.serverTime = serverTime;
        return log;
    }

    /**
     * Fourteen column names, whose order must stay in step with getFields.
     */
    public static List<String> getHeaderFields() {
        return Arrays.asList(new String[]{
                "jobId",
                "event",
                "date",
                "status",

                "flag",
                "speed",

                "totalDistance",
                "totalDistanceFlag1",
                "totalDistanceFlag2",

                "totalStoppedTime",
                "totalCost",

                "lastLocation",
                "location",
                "serverTime"
        });
    }

    /**
     * Null numeric fields go into the list as null, while null dates and locations become empty
     * strings.
     */
    public List<Object> getFields() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");

        return Arrays.asList(
                jobId,
                event,
                date == null ? "" : df.format(date),
                status,

                flag,
                speed,

                totalDistance,
                totalDistanceFlag1,
                totalDistanceFlag2,

                totalStoppedTime,
                totalCost,

                formatLocation(lastLocation),
                formatLocation(location),

                serverTime != null ? df.format(serverTime) : ""
        );
    }

    /**
     * Gives "lat,lng" and, when the location has a time, appends "#" plus the formatted time. For
     * example, latitude -23.5, longitude -46.6 and time 0 give "-23.5,-46.6".
     */
    private String formatLocation(Location loc) {
        if (loc == null) return "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
        String time = loc.getTime() == 0 ? "" : ("#" + df.format(new Date(loc.getTime())));
        return loc.getLatitude() + "," + loc.getLongitude() + time;
    }
}
