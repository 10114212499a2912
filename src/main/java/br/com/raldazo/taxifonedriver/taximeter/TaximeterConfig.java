/*
 * Holds the meter's tariff settings: per-km prices for flags 1 and 2, a slow-speed price and a
 * starting price. It also holds the slow-speed threshold and the flag-1 start and end times, with
 * a separate start and end for Saturday. Every field is boxed, so any of them can be null until it
 * is set.
 */
package br.com.raldazo.taxifonedriver.taximeter;

import java.io.Serializable;

public class TaximeterConfig implements Serializable {
    /**
     * The four prices may be null even when isValid is true; v1 fills them from the job,
     * defaulting to 0.0, before starting a session.
     */
    private Double costPerKmFlag1;
    private Double costPerKmFlag2;
    private Double costSlowSpeed;
    private Double costOnStart;
    private Integer slowSpeedKm;
    private Integer flag1StartTime;
    private Integer flag1EndTime;
    private Integer flag1StartTimeSat;
    private Integer flag1EndTimeSat;

    /**
     * True only when the slow-speed threshold and the weekday flag-1 start and end are all set.
     * The prices and the Saturday times are not checked.
     */
    public boolean isValid() {
        return slowSpeedKm != null && flag1StartTime != null && flag1EndTime != null;
    }

    public Double getCostPerKmFlag1() {
        return costPerKmFlag1;
    }

    public void setCostPerKmFlag1(Double costPerKmFlag1) {
        this.costPerKmFlag1 = costPerKmFlag1;
    }

    public Double getCostPerKmFlag2() {
        return costPerKmFlag2;
    }

    public void setCostPerKmFlag2(Double costPerKmFlag2) {
        this.costPerKmFlag2 = costPerKmFlag2;
    }

    public Double getCostSlowSpeed() {
        return costSlowSpeed;
    }

    public void setCostSlowSpeed(Double costSlowSpeed) {
        this.costSlowSpeed = costSlowSpeed;
    }

    public Double getCostOnStart() {
        return costOnStart;
    }

    public void setCostOnStart(Double costOnStart) {
        this.costOnStart = costOnStart;
    }

    public Integer getSlowSpeedKm() {
        return slowSpeedKm;
    }

    public void setSlowSpeedKm(Integer slowSpeedKm) {
        this.slowSpeedKm = slowSpeedKm;
    }

    public Integer getFlag1StartTime() {
        return flag1StartTime;
    }

    public void setFlag1StartTime(Integer flag1StartTime) {
        this.flag1StartTime = flag1StartTime;
    }

    public Integer getFlag1EndTime() {
        return flag1EndTime;
    }

    public void setFlag1EndTime(Integer flag1EndTime) {
        this.flag1EndTime = flag1EndTime;
    }

    public Integer getFlag1StartTimeSat() {
        return flag1StartTimeSat;
    }

    public void setFlag1StartTimeSat(Integer flag1StartTimeSat) {
        this.flag1StartTimeSat = flag1StartTimeSat;
    }

    public Integer getFlag1EndTimeSat() {
        return flag1EndTimeSat;
    }

    public void setFlag1EndTimeSat(Integer flag1EndTimeSat) {
        this.flag1EndTimeSat = flag1EndTimeSat;
    }
}
