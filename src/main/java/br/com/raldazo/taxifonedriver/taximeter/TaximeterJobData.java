/*
 * Carries one reading of the meter for a job: status, current flag, cost, speed, total and
 * per-flag distance, stopped time, last location, and start and finish times. Both adapters pass
 * it to OnTaximeterUpdate callbacks and return it from their segment and finalization getters. v2
 * builds it from a segment with segmentToJobData and, for a finalization, then sets start and
 * finish. The add methods grow running totals, and rounding is applied only when the rounded
 * getters read them.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import android.location.Location;

import br.com.raldazo.taxifonedriver.util.MathUtil;

import java.io.Serializable;

public class TaximeterJobData implements Serializable {
    private String jobId;
    private String currentStatus;
    private int currentFlag;
    private long totalStoppedTime;
    private double totalCost;
    private double totalDistance;
    private double currentSpeed;
    private double totalDistanceFlag1;
    private double totalDistanceFlag2;
    private Location lastLocation;
    /**
     * Boxed so they stay null until set; v2's getFinalization fills them with Date.getTime()
     * values taken from the first and finish segments.
     */
    private Long start;
    private Long finish;

    public void addToTotalDistance(double distance) {
        this.totalDistance += distance;
    }

    public void addToTotalDistanceFlag1(double distance) {
        this.totalDistanceFlag1 += distance;
    }

    public void addToTotalDistanceFlag2(double distance) {
        this.totalDistanceFlag2 += distance;
    }

    /**
     * The += casts the sum back to long, so each call drops the fraction: 0 plus 1.7 stores 1, and
     * adding 1.7 again stores 2.
     */
    public void addToTotalStoppedTime(double stoppedTimeSegment) {
        this.totalStoppedTime += stoppedTimeSegment;
    }

    public void addToTotalCost(double value) {
        this.totalCost += value;
    }

    /**
     * The only way to set lastLocation. It stores a new Location built with the copy constructor,
     * so later changes to the caller's object don't reach the stored one, and null clears it.
     */
    public void copyAndSetLastLocation(Location location) {
        if (location == null) {
            this.lastLocation = null;
        } else {
            this.lastLocation = new Location(location);
        }
    }

    /**
     * Totals keep full precision while they accumulate. Cost is read at 2 places, total distance
     * at 5 and each flag distance at 3, as passed to MathUtil.round.
     */
    public double getTotalCostRounded() {
        return MathUtil.round(totalCost, 2);
    }

    public double getTotalDistanceRounded() {
        return MathUtil.round(totalDistance, 5);
    }

    /**
     * The flag distances have no raw getter, so these rounded reads are the only way to get them.
     */
    public double getTotalDistanceFlag1Rounded() {
        return MathUtil.round(totalDistanceFlag1, 3);
    }

    public double getTotalDistanceFlag2Rounded() {
        return MathUtil.round(totalDistanceFlag2, 3);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getCurrentFlag() {
        return currentFlag;
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }

    public long getTotalStoppedTime() {
        return totalStoppedTime;
    }

    public void setTotalStoppedTime(long totalStoppedTime) {
        this.totalStoppedTime = totalStoppedTime;
    }

    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public void setTotalDistanceFlag1(double totalDistanceFlag1) {
        this.totalDistanceFlag1 = totalDistanceFlag1;
    }

    public void setTotalDistanceFlag2(double totalDistanceFlag2) {
        this.totalDistanceFlag2 = totalDistanceFlag2;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getFinish() {
        return finish;
    }

    public void setFinish(Long finish) {
        this.finish = finish;
    }

}
