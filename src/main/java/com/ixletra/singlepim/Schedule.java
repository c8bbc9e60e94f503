package com.ixletra.singlepim;

import java.util.List;

/**
 * 日程
 */
public class Schedule {
	private int id;
	private String title;
	private String location;
	private String description;
	private String duration;
	private String rrule;
	private String calendarAccount;
	private String attendeeEmail;
	private long startTime;
	private long endTime;
	private boolean allDay;
	private List<Integer> reminders;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getRrule() {
		return rrule;
	}

	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

	public String getCalendarAccount() {
		return calendarAccount;
	}

	public void setCalendarAccount(String calendarAccount) {
		this.calendarAccount = calendarAccount;
	}

	public String getAttendeeEmail() {
		return attendeeEmail;
	}

	public void setAttendeeEmail(String attendeeEmail) {
		this.attendeeEmail = attendeeEmail;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public List<Integer> getReminders() {
		return reminders;
	}

	public void setReminders(List<Integer> reminders) {
		this.reminders = reminders;
	}
}
