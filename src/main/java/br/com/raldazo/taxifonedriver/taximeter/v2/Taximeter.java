/*
 * Meters the fare for one ride. A session row holds a snapshot of the tariff rules and the status.
 * Each accepted GPS fix becomes a segment that carries running totals of distance, stopped time
 * and price. startNewSession or loadSession must run first. Status goes to "P" when setFinalizing
 * pins the finish segment, back to "R" through cancelFinalization, and to "F" in finishSession;
 * only "R" accepts new segments. Each saved segment is logged and pushed to the listeners, and
 * lastSegment caches the newest one so totals need no query.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import android.location.Location;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterConfig;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterLogRepository;
import br.com.raldazo.taxifonedriver.taximeter.v1.TaximeterLog;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.MathUtil;
import br.com.raldazo.taxifonedriver.util.ServerSystemDate;
import br.com.raldazo.taxifonedriver.util.SystemDate;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Taximeter {

    public static final int MAX_SEGMENTS = 30;

    public static final int NANOS_TO_MILLIS_FACTOR = 1000000;

    private ConfigRepository configRepository;

    /**
     * Tariff snapshot. A new session reads it from the repository; a loaded session rebuilds it
     * from the session row, so a resumed ride keeps the rules it started with.
     */
    private TaximeterConfig config;

    private TaximeterSessionRepository sessionRepository;

    private TaximeterSegmentRepository segmentRepository;

    /**
     * Stays null until a session is started or loaded. Several methods return early or return null
     * in that state, but finishSession, cancelFinalization and toJobData need it set.
     */
    private TaximeterSession session;

    /**
     * Newest segment accepted by this instance, or the one loadSession loaded from storage. The
     * next segment's totals build on it.
     */
    private TaximeterSegment lastSegment;

    private LocationFilter locationFilter;

    /**
     * A HashSet, so adding the same listener twice registers it only once.
     */
    private Set<OnAddSegmentListener> onAddSegmentListeners;

    private SystemDate systemDate;

    public Taximeter(
            ConfigRepository configRepository,
            TaximeterSessionRepository sessionRepository,
            TaximeterSegmentRepository segmentRepository,
            SystemDate systemDate,
            LocationFilter locationFilter) {
        this.configRepository = configRepository;
        this.sessionRepository = sessionRepository;
        this.segmentRepository = segmentRepository;
        this.systemDate = systemDate;
        this.locationFilter = locationFilter;
        this.onAddSegmentListeners = new HashSet<>();
    }

    /**
     * Default wiring: fixes whose accuracy is worse than 100 m are dropped, then
     * TimeElapsedLocationFilter(1000) runs. Sessions and segments are stored in SQLite, config
     * comes from preferences and time from ServerSystemDate.
     */
    public static Taximeter create() {
        CompositeLocationFilter locationFilter = new CompositeLocationFilter(
                new AccuracyLocationFilter(100f),
                new TimeElapsedLocationFilter(1000));
        return new Taximeter(
                new PreferencesConfigRepository(),
                new SQLiteTaximeterSessionRepository(),
                new SQLiteTaximeterSegmentRepository(),
                new ServerSystemDate(),
                locationFilter);
    }

    /**
     * job must be non-null. Old data and any earlier data for the same ride id are purged before
     * the new session is created, so restarting a ride begins from zero.
     */
    public void startNewSession(Job job) {
        deleteOldSessionsAndSegments();
        sessionRepository.deleteAllByRideId(job.getQru());
        segmentRepository.deleteAllByRideId(job.getQru());

        this.session = new TaximeterSession();
        // Reset so that the opening segment below is priced as a start, not as a continuation of
        // an earlier ride.
        this.lastSegment = null;
        this.session.setServerDate(systemDate.getDate());
        this.session.setRideId(job.getQru());
        this.session.setStatus("R");
        // The config is captured once here and copied onto the session, so loadSession can rebuild
        // it later.
        this.config = configRepository.get();
        this.session.setSlowSpeedKm(this.config.getSlowSpeedKm());
        this.session.setFlag1StartTime(this.config.getFlag1StartTime());
        this.session.setFlag1EndTime(this.config.getFlag1EndTime());
        this.session.setFlag1StartTimeSat(this.config.getFlag1StartTimeSat());
        this.session.setFlag1EndTimeSat(this.config.getFlag1EndTimeSat());
        // A missing job cost becomes 0.0, so that charge simply adds nothing.
        this.session.setCostSlowSpeed(LangUtil.valueOrElse(job.getCostSlowSpeed(), 0.0));
        this.session.setCostOnStart(LangUtil.valueOrElse(job.getCostOnStart(), 0.0));
        this.session.setCostPerKmFlag1(LangUtil.valueOrElse(job.getCostPerKmFlag1(), 0.0));
        this.session.setCostPerKmFlag2(LangUtil.valueOrElse(job.getCostPerKmFlag2(), 0.0));
        // Saved first, because the segment below is built from this session and segments are later
        // looked up by its id.
        sessionRepository.save(session);

        // A null location skips the filters and creates the opening segment. With no previous
        // segment, calculateSegment charges costOnStart as both the price and the total.
        addSegment(null);

        TaximeterLogRepository.addLog(TaximeterLog.start(toJobData()));
    }

    private void deleteOldSessionsAndSegments() {
        // The cutoff is firstMoment of the current server date moved back five days; both
        // repositories purge rows that are strictly older.
        Date purgeBefore = new DateBuilder(systemDate.getDate())
                .firstMoment().plusDays(-5).build();
        sessionRepository.deleteAllByCreatedAtLessThan(purgeBefore);
        segmentRepository.deleteAllByCreatedAtLessThan(purgeBefore);
    }

    /**
     * Loads the session even when it is not running, but logs a resume only for status "R". The
     * log uses the newest segment's totals when a segment exists.
     */
    public void resumeSession(TaximeterSession session) {
        if(session == null) return;
        loadSession(session);
        if(!session.getStatus().equals("R")) {
            return;
        }

        TaximeterJobData jobData = lastSegment != null ? segmentToJobData(lastSegment) : toJobData();
        TaximeterLogRepository.addLog(TaximeterLog.resume(jobData));
    }

    /**
     * config is rebuilt from the values stored on the session, not from current preferences, and
     * the newest stored segment becomes lastSegment.
     */
    public void loadSession(TaximeterSession session) {
        this.session = session;
        this.lastSegment = loadLastSegment();
        this.config = new TaximeterConfig();
        this.config.setSlowSpeedKm(session.getSlowSpeedKm());
        this.config.setFlag1StartTime(session.getFlag1StartTime());
        this.config.setFlag1EndTime(session.getFlag1EndTime());
        this.config.setFlag1StartTimeSat(session.getFlag1StartTimeSat());
        this.config.setFlag1EndTimeSat(session.getFlag1EndTimeSat());
    }

    /**
     * Does nothing when no session exists for the ride, so any previous state stays in place.
     */
    public void loadSession(String rideId) {
        TaximeterSession session = sessionRepository.findByRideId(rideId);
        if(session != null) {
            loadSession(session);
        }
    }

    /**
     * Skips the lookup entirely when there are no listeners. Otherwise the cached or stored last
     * segment goes to each listener, and nothing is sent if no segment exists.
     */
    public void fireLastSegment() {
        if(onAddSegmentListeners.isEmpty()) {
            return;
        }
        TaximeterSegment lastSegment = getOrLoadLastSegment();
        if(lastSegment != null) {
            for(OnAddSegmentListener listener : onAddSegmentListeners) {
                listener.onAddSegment(lastSegment);
            }
        }
    }

    /**
     * Pins the newest stored segment as the finish point and sets status "P", which stops
     * addSegment from adding charges. With no stored segment, nothing changes.
     */
    public void setFinalizing() {
        TaximeterSegment segment = loadLastSegment();
        if(segment != null) {
            session.setFinishSegmentId(segment.getId());
            session.setStatus("P");
            sessionRepository.update(session);
        }
    }

    public TaximeterSegment getFirstSegment() {
        return session == null ? null : segmentRepository.findFirstBySessionId(session.getId());
    }

    /**
     * Without a pinned finish id, the cached last segment counts as the finish. Otherwise the
     * cache is used only when its id matches the pinned id; if not, the row is read by id.
     */
    public TaximeterSegment getFinishSegment() {
        if(session == null) return null;
        if(session.getFinishSegmentId() == null) return lastSegment;
        return lastSegment != null && lastSegment.getId().equals(session.getFinishSegmentId())
                ? lastSegment : segmentRepository.findById(session.getFinishSegmentId());
    }

    /**
     * Undoes setFinalizing: it clears the pin and returns to "R", so metering resumes from
     * lastSegment. Does nothing when no finish is pinned.
     */
    public void cancelFinalization() {
        if(session.getFinishSegmentId() != null) {
            session.setFinishSegmentId(null);
            session.setStatus("R");
            sessionRepository.update(session);
        }
    }

    /**
     * Marks the session "F" and drops every listener, then logs completion with the stored last
     * segment's totals.
     */
    public void finishSession() {
        session.setStatus("F");
        sessionRepository.update(session);

        onAddSegmentListeners.clear();

        TaximeterSegment lastSegment = loadLastSegment();
        if(lastSegment != null) {
            TaximeterLogRepository.addLog(TaximeterLog.complete(segmentToJobData(lastSegment)));
        }
    }

    /**
     * The order matters: status gate, then filter, then pricing against lastSegment, then the
     * zero-distance check. Only after those does the segment get cached, saved, logged and sent to
     * the listeners.
     */
    public void addSegment(Location location) {
        if(session == null) {
            return;
        }
        if(!"R".equals(session.getStatus())) {
            return;
        }

        if(locationFilter != null && location != null) {
            location = locationFilter.filter(location);
            // When the filter drops a fix, lastSegment and all totals stay untouched.
            if(location == null) {
                return;
            }
        }

        // The flag comes from the server time when the segment is created, so the tariff follows
        // the server clock.
        TaximeterSegment segment = new TaximeterSegment(session, location, systemDate.getDate(), getCurrentFlag());
        calculateSegment(segment);
        if(lastSegment != null && lastSegment.getLatitude() != null) {
            // With a slow-speed threshold of 0 no waiting time is charged, so a segment that adds
            // no distance adds nothing and is discarded. The first segment, and any segment after
            // one without coordinates, is always kept.
            if(session.getSlowSpeedKm().intValue() == 0 && segment.getDistance() == 0) {
                return;
            }
        }

        // Cached before saving, so the next segment is priced against this one.
        lastSegment = segment;

        segmentRepository.save(segment);

        TaximeterLogRepository.addLog(TaximeterLog.update(location, segmentToJobData(segment)));

        if(!onAddSegmentListeners.isEmpty()) {
            for(OnAddSegmentListener onAddSegmentListener : onAddSegmentListeners) {
                onAddSegmentListener.onAddSegment(segment);
            }
        }
    }

    /**
     * Picks tariff flag "1" or "2" from the day and hour of the server time, using the hours
     * stored on the session.
     */
    private String getCurrentFlag() {

        String f2 = "2";
        // Calendar.getInstance uses the device's default time zone, so the hours compared are
        // local to the device.
        Calendar cal = Calendar.getInstance();
        cal.setTime(systemDate.getDate());
        // Sunday: flag 2 all day.
        if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { // tarifa 2 no domingo
            return f2;
        }

        int f1StartTime, f1EndTime;
        // On Saturday the Saturday hours apply, defaulting to 6 and 20 when unset; 0
        // and 0 means no flag 1 on Saturday.
        if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            f1StartTime = session.getFlag1StartTimeSat() == null ?
                    6 : session.getFlag1StartTimeSat();
            f1EndTime = session.getFlag1EndTimeSat() == null ?
                    20 : session.getFlag1EndTimeSat();
            if(f1StartTime == 0 && f1EndTime == 0) {
                return f2;
            }
        } else {
            // Weekday hours must be set on the session; unlike the Saturday hours, they have no
            // fallback.
            f1StartTime = session.getFlag1StartTime();
            f1EndTime = session.getFlag1EndTime();
        }

        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        // The start hour is inclusive and the end hour exclusive. For example, 6 and 20 give flag
        // 1 from 06:00 through 19:59 and flag 2 from 20:00. A start hour later than the end hour
        // never matches, which gives flag 2 all day.
        return hourOfDay >= f1StartTime && hourOfDay < f1EndTime ? "1" : f2;

    }

    /**
     * Fills the new segment's increment and running totals. At this point lastSegment still holds
     * the previous segment.
     */
    private void calculateSegment(TaximeterSegment segment) {
        // Once a finish is pinned, nothing is computed for new segments.
        if(session != null && session.getFinishSegmentId() != null) return;

        TaximeterSegment lastSegment = getLastSegment();

        // First segment of a session: only the start fee is charged.
        if(lastSegment == null) {
            segment.setPrice(session.getCostOnStart());
            segment.setPriceTotal(session.getCostOnStart());
            return;
        }

        // A segment without coordinates gets no totals copied from the previous one.
        if(segment.getLatitude() == null) return;

        segment.setStoppedTimeTotal(lastSegment.getStoppedTimeTotal());
        segment.setDistanceFlag1Total(lastSegment.getDistanceFlag1Total());
        segment.setDistanceFlag2Total(lastSegment.getDistanceFlag2Total());
        segment.setPriceTotal(lastSegment.getPriceTotal());

        // Without previous coordinates there is no distance to measure, so the copied totals stand
        // and nothing is charged.
        if(lastSegment.getLatitude() == null) return;

        // Straight-line distance in metres from Location.distanceTo, converted to kilometres; for
        // example, 250 m becomes 0.25.
        float distance = createLocation(segment).distanceTo(createLocation(lastSegment));
        distance = (distance > 0f) ? (distance / 1000f) : 0f;
        segment.setDistance(roundDistance(distance));
        segment.setDistanceTotal(roundDistance(lastSegment.getDistanceTotal() + distance));

        // Below the slow-speed threshold, time is charged instead of distance and neither flag's
        // distance total grows. Otherwise the distance is charged at the current flag's per-km
        // rate.
        if(segment.getSpeed() < session.getSlowSpeedKm().intValue()) {
            long elapsedTime = segment.getServerDate().getTime() - lastSegment.getServerDate().getTime();
            // A gap of zero or less charges nothing and leaves the segment unmarked as slow.
            if(elapsedTime > 0) {
                segment.setSlowSpeed(true);
                segment.setStoppedTimeTotal(segment.getStoppedTimeTotal() + elapsedTime);
                // costSlowSpeed is a rate per 60 minutes. For example, 30.0 with 90,000 ms elapsed
                // gives 0.5 per minute times 1.5 minutes, a price of 0.75.
                double minuteCost = LangUtil.valueOrElse(session.getCostSlowSpeed(), 0.0).doubleValue() / 60;
                double costSlowSpeed = minuteCost * (elapsedTime / 60000f);
                segment.setPrice(roundCurrency(costSlowSpeed));
                segment.setPriceTotal(roundCurrency(segment.getPriceTotal() + costSlowSpeed));
            }
        } else {
            double costPerKm;
            if("1".equals(segment.getFlag())) {
                costPerKm = session.getCostPerKmFlag1();
                segment.setDistanceFlag1Total(roundDistance(segment.getDistanceFlag1Total() + distance));
            } else {
                costPerKm = session.getCostPerKmFlag2();
                segment.setDistanceFlag2Total(roundDistance(segment.getDistanceFlag2Total() + distance));
            }
            // For example, 0.25 km at 4.0 per km adds 1.0 to the price total.
            double cost = distance * costPerKm;
            segment.setPrice(roundCurrency(cost));
            segment.setPriceTotal(roundCurrency(segment.getPriceTotal() + cost));
        }

    }

    /**
     * Five decimals of a kilometre is a one-centimetre resolution.
     */
    private float roundDistance(float distance) {
        return MathUtil.round(distance, 5);
    }

    private double roundCurrency(double price) {
        return MathUtil.round(price, 5);
    }

    public TaximeterSegment getLastSegment() {
        return lastSegment;
    }

    /**
     * Always queries storage and ignores the cache; returns null when there is no session or no
     * segment.
     */
    public TaximeterSegment loadLastSegment() {
        return session == null ? null : segmentRepository.findLastBySessionId(session.getId());
    }

    /**
     * Prefers the cached segment and reads storage only when nothing is cached.
     */
    public TaximeterSegment getOrLoadLastSegment() {
        TaximeterSegment lastSegment = getLastSegment();
        if(this.lastSegment == null) {
            lastSegment = loadLastSegment();
        }
        return lastSegment;
    }

    /**
     * Reads only the cached segment and never touches storage.
     */
    public String getLastFlag() {
        TaximeterSegment lastSegment = getLastSegment();
        return lastSegment != null ? lastSegment.getFlag() : null;
    }

    /**
     * A bare Location holding just the coordinates, which is enough for distanceTo.
     */
    private Location createLocation(TaximeterSegment segment) {
        Location location = new Location("");
        location.setLatitude(segment.getLatitude());
        location.setLongitude(segment.getLongitude());
        return location;
    }

    public TaximeterSession getSession() {
        return session;
    }

    public TaximeterConfig getConfig() {
        return config;
    }

    public void addOnAddSegmentListener(OnAddSegmentListener listener) {
        onAddSegmentListeners.add(listener);
    }

    public void removeOnAddSegmentListener(OnAddSegmentListener listener) {
        onAddSegmentListeners.remove(listener);
    }

    /**
     * Reports 0.0 before any segment exists.
     */
    public double getPriceTotal() {
        TaximeterSegment lastSegment = getOrLoadLastSegment();
        return lastSegment == null ? 0.0 : lastSegment.getPriceTotal();
    }

    public double getDistanceTotal() {
        TaximeterSegment lastSegment = getOrLoadLastSegment();
        return lastSegment == null ? 0.0 : lastSegment.getDistanceTotal();
    }

    /**
     * Any status other than "R", including "P", gets the second status label.
     */
    public TaximeterJobData toJobData() {
        TaximeterJobData jobData = new TaximeterJobData();
        jobData.setJobId(session.getRideId());
        jobData.setCurrentStatus(session.getStatus().equals("R") ? "Em progresso" : "Encerrada");
        String lastFlag = getLastFlag();
        if (lastFlag != null) {
            // Flags come from getCurrentFlag, so parseInt yields 1 or 2.
            jobData.setCurrentFlag(Integer.parseInt(lastFlag));
        }
        return jobData;
    }

    /**
     * Speed is copied only for segments with coordinates. The totals come from the given segment,
     * while the flag and status come from the current cache and session.
     */
    public TaximeterJobData segmentToJobData(TaximeterSegment segment) {
        TaximeterJobData jobData = toJobData();
        if (segment.getLatitude() != null) {
            jobData.setCurrentSpeed(segment.getSpeed().floatValue());
        }
        jobData.setTotalDistance(segment.getDistanceTotal());
        jobData.setTotalDistanceFlag1(segment.getDistanceFlag1Total());
        jobData.setTotalDistanceFlag2(segment.getDistanceFlag2Total());
        jobData.setTotalStoppedTime(segment.getStoppedTimeTotal());
        jobData.setTotalCost(segment.getPriceTotal());
        return jobData;
    }

    public String getRideId() {
        return session == null ? null : session.getRideId();
    }

    /**
     * Called synchronously on the thread that calls addSegment, after the segment is saved and
     * logged, and from fireLastSegment.
     */
    @FunctionalInterface
    public interface OnAddSegmentListener {

        void onAddSegment(TaximeterSegment segment);

    }

}
