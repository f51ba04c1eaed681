package com.brivitro.device;

public class HistoryRecord {

	int id, avgHr, count, minHr, maxHr;
	String label, date, time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getAvgHr() {
		return avgHr;
	}

	public void setAvgHr(int avgHr) {
		this.avgHr = avgHr;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setMinHr(int minHr) {
		this.minHr = minHr;
	}

	public int getMinHr() {
		return minHr;
	}

	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}

	public int getMaxHr() {
		return maxHr;
	}
}
