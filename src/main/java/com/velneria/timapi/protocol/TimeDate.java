/*
 * Immutable date and time to second precision, built from explicit fields, a Calendar, the current
 * moment or a string parsed with a pattern, and written out through SimpleDateFormat patterns.
 * Fields follow Calendar conventions, so the month is 0-based; toCalendar rebuilds a Calendar from
 * them and every formatting method goes through it.
 */
package com.velneria.timapi.protocol;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeDate {

	/**
	 * 4-digit year
	 */
	private final int m_year;

	/**
	 * 0-11
	 */
	private final int m_month;

	/**
	 * 1-31
	 */
	private final int m_day;

	/**
	 * 0-23
	 */
	private final int m_hour;

	/**
	 * 0-59
	 */
	private final int m_minute;

	/**
	 * 0-59
	 */
	private final int m_second;

	/**
	 * Captures the current local time in the default time zone.
	 */
	public TimeDate() {
		this(GregorianCalendar.getInstance());
	}

	/**
	 * Values are stored unchecked; month must be 0-11 to match Calendar.MONTH, so passing 1 means
	 * the second month.
	 */
	public TimeDate(int year, int month, int day, int hour, int minute, int second) {
		m_year = year;
		m_month = month;
		m_day = day;
		m_hour = hour;
		m_minute = minute;
		m_second = second;
	}

	public TimeDate(Calendar calendar) {
		m_year = calendar.get(Calendar.YEAR);
		m_month = calendar.get(Calendar.MONTH);
		m_day = calendar.get(Calendar.DAY_OF_MONTH);
		m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		m_minute = calendar.get(Calendar.MINUTE);
		m_second = calendar.get(Calendar.SECOND);
	}

	/**
	 * Parsing uses the default locale, so month or day names in the pattern must match it; a
	 * ParseException is rethrown as IllegalArgumentException.
	 */
	public TimeDate(String format, String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(format, Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException("string does not match format");
		}
		m_year = calendar.get(Calendar.YEAR);
		m_month = calendar.get(Calendar.MONTH);
		m_day = calendar.get(Calendar.DAY_OF_MONTH);
		m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		m_minute = calendar.get(Calendar.MINUTE);
		m_second = calendar.get(Calendar.SECOND);
	}

	public int getYear() {
		return m_year;
	}

	public int getMonth() {
		return m_month;
	}

	public int getDay() {
		return m_day;
	}

	public int getHour() {
		return m_hour;
	}

	public int getMinute() {
		return m_minute;
	}

	public int getSecond() {
		return m_second;
	}

	public Calendar toCalendar() {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.YEAR, m_year);
		calendar.set(Calendar.MONTH, m_month);
		calendar.set(Calendar.DAY_OF_MONTH, m_day);
		calendar.set(Calendar.HOUR_OF_DAY, m_hour);
		calendar.set(Calendar.MINUTE, m_minute);
		calendar.set(Calendar.SECOND, m_second);
		return calendar;
	}
	
	public String format(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(toCalendar().getTime());
	}

	public String toStringRegular() {
		// Gives day, month and four-digit year, a space, then hour on a 24-hour clock, minute and
		// second, 15 characters in all.
		return format("ddMMyyyy HHmmss");
	}

	public String toStringReceiptDate() {
		return format("ddMMyyyy");
	}

	public String toStringReceiptTime() {
		return format("HHmmss");
	}

	@Override
	public String toString() {
		return toStringRegular();
	}

}
