/*
 * Plain holder for one alarm row, with every field kept as a string exactly as stored in the
 * database.
 */
package com.zalmevik.news.tools;

public class AlarmInfo {

	/**
	 * Row key taken from the alarmID column and parsed by AlarmTool into an integer request code.
	 */
	private String ID;
	/**
	 * In the "HH : MM" form built by AlarmTool.formatTime and parsed by startMyAlarm.
	 */
	private String alarmTime;
	/**
	 * Seven '0'/'1' weekday flags from Monday to Sunday, where "0000000" means a one-time alarm.
	 */
	private String alarmCircle;
	/**
	 * Only "1" counts as enabled in getOpenAlarms.
	 */
	private String isOpen;
	private String ls;

	public AlarmInfo() {

	}

	public AlarmInfo(String ID, String alarmTime, String alarmCircle,
			String isOpen, String ls) {
		super();
		this.ID = ID;
		this.alarmTime = alarmTime;
		this.alarmCircle = alarmCircle;
		this.isOpen = isOpen;
		this.ls = ls;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmCircle() {
		return alarmCircle;
	}

	public void setAlarmCircle(String alarmCircle) {
		this.alarmCircle = alarmCircle;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getLs() {
		return ls;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

}
