/*
 * Plain holder for one saved session's heart-rate statistics, points and device, read by
 * HistoryActivity for its chart, list and export.
 */
package com.brivitro.device;

public class HistoryRecord {

	/**
	 * Package-private, so other classes in com.brivitro.device can read these directly, including
	 * deviceName and deviceMac, which have setters only.
	 */
	int average, pointsAvg, points, maximum, minimum;
	String deviceName, deviceMac, time;

	public int getAverage() {
		return average;
	}

	public void setAverage(int average) {
		this.average = average;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public int getPointsAvg() {
		return pointsAvg;
	}

	public void setPointsAvg(int pointsAvg) {
		this.pointsAvg = pointsAvg;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public int getMinimum() {
		return minimum;
	}
}
