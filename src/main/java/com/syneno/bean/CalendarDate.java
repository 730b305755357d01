/*
 * Splits a millisecond timestamp into year, month 1 to 12 and day of month in the default time
 * zone, using the deprecated Date getters, and compares or formats those parts.
 */
package com.syneno.bean;

import java.util.Date;

@SuppressWarnings("deprecation")
public class CalendarDate {
	private int year;
	private int month;
	private int day;
	private long timestamp;

	public CalendarDate() {
	}

	public CalendarDate(long timestamp) {
		Date date = new Date(timestamp);
		this.timestamp = timestamp;
		// Date counts years from 1900 and months from 0, so month 0 is stored as 1.
		this.year = date.getYear() + 1900;
		this.month = date.getMonth() + 1;
		this.day = date.getDate();
	}

	public int getMonth() {
		return month;
	}

	public boolean isSameMonth(CalendarDate o) {
		return o.getMonth() == month && o.getYear() == year;
	}

	public boolean isFromPreviousDay(CalendarDate oldDate) {
		// Steps back 24 hours from oldDate; the result is true when this date falls on that
		// earlier day or later.
		CalendarDate formerDate = new CalendarDate(oldDate.getTimestamp() - 24 * 60 * 60 * 1000);
		return this.isOnOrAfter(formerDate);
	}

	public void setTimestamp(long timestamp) {
		Date date = new Date(timestamp);
		this.timestamp = timestamp;
		this.year = date.getYear() + 1900;
		this.month = date.getMonth() + 1;
		this.day = date.getDate();
	}

	public boolean isWithinNextWeek(CalendarDate c2, int firstDayOfWeek) {
		// Gives midnight at the start of this date, since the deprecated constructor takes the
		// same year-minus-1900 and zero-based month.
		Date baseDate = new java.sql.Date(year - 1900, month - 1, day);
		CalendarDate baseCalendarDate = new CalendarDate(baseDate.getTime());

		float diffTime = (c2.getTimestamp() - baseCalendarDate.getTimestamp()) * 1.0f;
		float diffSecond = diffTime / 1000;
		float diffMinute = diffSecond / 60;
		float diffHour = diffMinute / 60;
		float diffDay = diffHour / 24;
		// Rounding up means c2 1.5 days after that midnight gives 2 and is accepted, while exactly
		// at midnight gives 0 and 7.2 days gives 8, both rejected.
		int diffDayCeil = (int) Math.ceil(diffDay);

		if (diffDayCeil <= 0) {
			return false;
		}
		if (diffDayCeil > 7) {
			return false;
		}
		return true;
	}

	public int getDay() {
		return day;
	}

	public String formatMonthDay() {
		StringBuilder sb = new StringBuilder();
		// Pads to two digits, so month 3 and day 7 give 03-07.
		if (month < 10) {
			sb.append(0);
			sb.append(month);
		} else {
			sb.append(month);
		}
		sb.append('-');
		if (day < 10) {
			sb.append(0);
			sb.append(day);
		} else {
			sb.append(day);
		}
		return sb.toString();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String formatYearMonth() {
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append('-');
		if (month < 10) {
			sb.append(0);
			sb.append(month);
		} else {
			sb.append(month);
		}
		return sb.toString();
	}

	/** True for the same calendar day (year, month and day), whatever the time. */
	public boolean isSameDay(CalendarDate o) {
		return o != null && o.getDay() == day && o.getMonth() == month && o.getYear() == year;
	}

	public boolean isOnOrAfter(CalendarDate baseDate) {
		// A base on the same calendar day counts even if its time of day is later; otherwise the
		// raw timestamps decide.
		if (baseDate.getDay() == day && baseDate.getYear() == year && baseDate.getMonth() == month) {
			return true;
		}
		return timestamp >= baseDate.timestamp;
	}

	public int getYear() {
		return year;
	}
}
