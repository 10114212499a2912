/*
 * Holds one stored taximeter session as a DBFlow model: the fare values it uses, its status and
 * the ride it belongs to. The service looks sessions up by rideId, and the repository lists those
 * that are running. Getters and setters only copy fields, with no checks.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class TaximeterSession extends BaseModel {

	/**
	 * Status codes meant for the status field; this class never sets or checks them, so any string
	 * can be assigned.
	 */
	public static final String STATUS_RUNNING = "R";
	public static final String STATUS_PAUSED = "P";
	public static final String STATUS_FINISHED = "F";

	/**
	 * All fields are boxed types, so each can be null when a value was never set or stored.
	 */
	private Long id;

	private Date serverDate;

	/**
	 * Fare amounts stored in each session rather than looked up elsewhere, so a loaded session
	 * carries its own values.
	 */
	private Double costOnStart;

	private Double costSlowSpeed;

	private Double costPerKmFlag1;

	private Double costPerKmFlag2;

	private Integer slowSpeedKm;

	/**
	 * Start and end values of the flag 1 period, with a second pair carrying the Sat suffix.
	 */
	private Integer flag1StartTime;

	private Integer flag1EndTime;

	private Integer flag1StartTimeSat;

	private Integer flag1EndTimeSat;

	private String status;

	/**
	 * Matches the job id used by TaximeterService, which passes its jobId to findByRideId.
	 */
	private String rideId;

	private Long finishSegmentId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}

	public Double getCostOnStart() {
		return costOnStart;
	}

	public void setCostOnStart(Double costOnStart) {
		this.costOnStart = costOnStart;
	}

	public Double getCostSlowSpeed() {
		return costSlowSpeed;
	}

	public void setCostSlowSpeed(Double costSlowSpeed) {
		this.costSlowSpeed = costSlowSpeed;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRideId() {
		return rideId;
	}

	public void setRideId(String rideId) {
		this.rideId = rideId;
	}

	public Long getFinishSegmentId() {
		return finishSegmentId;
	}

	public void setFinishSegmentId(Long finishSegmentId) {
		this.finishSegmentId = finishSegmentId;
	}

}
