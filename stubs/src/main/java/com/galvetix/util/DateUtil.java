/* Stand-in for the maker's com.galvetix.util library (not served by any registry): date
 * arithmetic and formatting in the default time zone. Day of week follows Calendar (1 = Sunday),
 * months are 0-based as in Calendar. */
package com.galvetix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final DateUtil instance = new DateUtil();

	public static DateUtil getInstance() {
		return instance;
	}

	private static Calendar cal(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern).format(d);
	}

	private static Date parse(String pattern, String s) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("not " + pattern + ": " + s);
		}
	}

	public Date addDate(Date d, long days) {
		Calendar c = cal(d);
		c.add(Calendar.DATE, (int) days);
		return c.getTime();
	}

	public Date addHour(Date d, long hours) {
		return new Date(d.getTime() + hours * 3600000L);
	}

	/** Midnight at the start of the day of d. */
	public Date toDate(Date d) {
		Calendar c = cal(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Midnight of the day; month 0-based. */
	public Date toDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c.getTime();
	}

	public Date fromYYYYMMDD(String s) {
		return parse("yyyyMMdd", s);
	}

	public Date fromYYYY_MM_DD_HH_MM_SS_SSS(String s) {
		return parse("yyyy-MM-dd HH:mm:ss.SSS", s);
	}

	public int getYear(Date d) {
		return cal(d).get(Calendar.YEAR);
	}

	public int getMonth(Date d) {
		return cal(d).get(Calendar.MONTH);
	}

	public int getDayOfMonth(Date d) {
		return cal(d).get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfWeek(Date d) {
		return cal(d).get(Calendar.DAY_OF_WEEK);
	}

	public int getDayOfWeekInMonth(Date d) {
		return cal(d).get(Calendar.DAY_OF_WEEK_IN_MONTH);
	}

	public int getHourOfDay(Date d) {
		return cal(d).get(Calendar.HOUR_OF_DAY);
	}

	/** The time of hour:minute on the day of time t. */
	public long getTimeOfToday(long t, int hour, int minute) {
		Calendar c = cal(new Date(t));
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** "HH:MM:SS" for a number of seconds (hours may pass 99). */
	public String secToTimeString(int sec) {
		if (sec < 0) sec = 0;
		int h = sec / 3600, m = sec / 60 % 60, s = sec % 60;
		return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
	}

	public String toHHMM(Date d) {
		return format("HHmm", d);
	}

	public String toHH_MM_SS_SSS(Date d) {
		return format("HH:mm:ss.SSS", d);
	}

	public String toYYYYMMDD(Date d) {
		return format("yyyyMMdd", d);
	}

	public String toYYYY_MM_DD(Date d) {
		return format("yyyy-MM-dd", d);
	}

	public String toYYYY_MM_DD_HH_MM_SS(Date d) {
		return format("yyyy-MM-dd HH:mm:ss", d);
	}

	public String toYYYY_MM_DD_HH_MM_SS_SSS(Date d) {
		return format("yyyy-MM-dd HH:mm:ss.SSS", d);
	}
}
