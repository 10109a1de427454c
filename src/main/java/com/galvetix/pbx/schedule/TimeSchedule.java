/*
 * Decides whether an instant falls inside a TimePattern, using a shared singleton that caches
 * calendar facts about the current day. match first refreshes that cache through updateTodayInfo,
 * then checks the date rules in matchDate, then checks the time-of-day ranges. These methods are
 * synchronized because they read and write the same cached fields. Each rule list is scanned in
 * order, and later lists can override the result of earlier ones.
 */
package com.galvetix.pbx.schedule;

import com.galvetix.pbx.common.UserManager;

public class TimeSchedule
{
	public static long DAY_LONG = 24 * 60 * 60 * 1000L;

	/** day of week data */
	public static final byte ALL_DAY = 0x7f;
	public static final byte SUN = 0x01;
	public static final byte MON = 0x02;
	public static final byte TUE = 0x04;
	public static final byte WED = 0x08;
	public static final byte THU = 0x10;
	public static final byte FRI = 0x20;
	public static final byte SAT = 0x40;
	/**
	 * Indexed by the value getDayOfWeek returns: 1 to 7 select SUN to SAT, and 0 selects ALL_DAY.
	 */
	public static final byte[] DAYS = { ALL_DAY, SUN, MON, TUE, WED, THU, FRI, SAT };
	/** week of month data */
	public static final byte ALL_WEEK = 0x1f;
	public static final byte WEEK1 = 0x01;
	public static final byte WEEK2 = 0x02;
	public static final byte WEEK3 = 0x04;
	public static final byte WEEK4 = 0x08;
	public static final byte WEEK5 = 0x10;
	/**
	 * Indexed 1 to 5 by getDayOfWeekInMonth; index 0 holds ALL_DAY, whose 0x7f covers every week
	 * bit.
	 */
	public static final byte[] WEEKS = { ALL_DAY, WEEK1, WEEK2, WEEK3, WEEK4, WEEK5 };

	/**
	 * Set by updateTodayInfo and reused while the time being checked lies between today and
	 * tomorrow.
	 */
	long tomorrow;
	long today;
	byte todayOfWeek;
	byte todayOfWeekInMonth;
	int todayOfMonth;
	int monthOfToday;
	int monthAndDate;

	public long getToday()
	{
		return today;
	}

	public long getTomorrow()
	{
		return tomorrow;
	}

	private static TimeSchedule tscd = null;
	public static synchronized TimeSchedule getInstance()
	{
		if (tscd == null)
		{
			tscd = new TimeSchedule();
			tscd.updateTodayInfo(System.currentTimeMillis());
		}
		return tscd;
	}

	/**
	 * call by first time or when the day has changed.
	 */
	public synchronized long updateTodayInfo(long now)
	{
		// The cached fields are kept while now lies in [today, tomorrow); a today of 0 means
		// nothing is cached yet.
		if (tomorrow > now && today != 0L && now >= today)
		{
			return now;
		}
		java.util.Date d = UserManager.dateUtil.toDate(new java.util.Date(now));
		today = d.getTime();
		tomorrow = UserManager.dateUtil.toDate(new java.util.Date(today + DAY_LONG + 2
			* 60 * 60 * 1000)).getTime();

		todayOfWeek = DAYS[UserManager.dateUtil.getDayOfWeek(d)];
		todayOfWeekInMonth = WEEKS[UserManager.dateUtil.getDayOfWeekInMonth(d)];

		todayOfMonth = UserManager.dateUtil.getDayOfMonth(d);
		monthOfToday = UserManager.dateUtil.getMonth(d) + 1;
		// For example, month 3 and day 15 give 315, the same form toDMInt builds from 3/15.
		monthAndDate = monthOfToday * 100 + todayOfMonth;
		return now;
	}

	public synchronized boolean match(long pt, TimePattern dtp)
	{
		updateTodayInfo(pt);

		if (!matchDate(dtp))
		{
			return false;
		}

		// time match.
		int sec = (int) ( (pt - today) / 1000);
		// sec counts the seconds since today's start; a pattern with a null timeTerm never
		// matches.
		if (dtp.timeTerm == null)
		{
			if (Dump.DEBUG)
			{
				Dump.out.debug("4:");
			}
			return false;
		}
		for (int i = 0; i < dtp.timeTerm.length; i += 2)
		{
			// A pair whose start equals its end matches the whole day.
			if (dtp.timeTerm[i] == dtp.timeTerm[i + 1])
			{
				return true;
			}
			// When start is below end, the pair is the range [start, end); otherwise it wraps past
			// midnight, so 79200,21600 matches 82800 and 3600.
			if (dtp.timeTerm[i] < dtp.timeTerm[i + 1])
			{
				if (sec >= dtp.timeTerm[i] && sec < dtp.timeTerm[i + 1])
				{
					if (Dump.DEBUG)
					{
						Dump.out.debug("4-1:" + sec + ";" + dtp.timeTerm[i] + ";" + dtp.timeTerm[i + 1]);
					}
					return true;
				}
			}
			else if (sec >= dtp.timeTerm[i] || sec < dtp.timeTerm[i + 1])
			{
				if (Dump.DEBUG)
				{
					Dump.out.debug("4-2:" + sec + ";" + dtp.timeTerm[i] + ";" + dtp.timeTerm[i + 1]);
				}
				return true;
			}
		}
		if (Dump.DEBUG)
		{
			Dump.out.debug("5:" + dtp.timeTerm.length);
		}
		return false;
	}

	public synchronized boolean matchDate(TimePattern dtp)
	{
		// The period check needs start <= today < end, so end is exclusive.
		if (dtp.start <= today && today < dtp.end)
		{
		}
		else
		{
			if (Dump.DEBUG)
			{
				Dump.out.debug("1:" + dtp.start + ":" + dtp.end + ";" + today);
			}
			return false;
		}

		// date or week match is pass by first.
		boolean check = false;
		// check starts out true only when today's weekday bit and week-in-month bit are both set
		// in the pattern.
		if ( (todayOfWeek & dtp.dayOfWeek) == 0
			|| (todayOfWeekInMonth & dtp.dayOfWeekInMonth) == 0)
		{
			if (Dump.DEBUG)
			{
				Dump.out.debug("2:" + dtp.dayOfWeek + ";" + todayOfWeek + ";" + todayOfWeekInMonth + ";"
					+ dtp.dayOfWeekInMonth);
			}
		}
		else
		{
			check = true;
		}

		// date accept/deny match.
		if (dtp.dateOfMonth != null)
		{
			// Only the first entry equal to today's date counts: a positive entry accepts and a
			// negative one denies, overriding the weekday result.
			for (int i = 0; i < dtp.dateOfMonth.length; i++)
			{
				if (dtp.dateOfMonth[i] >= 0)
				{
					if (todayOfMonth == dtp.dateOfMonth[i])
					{
						check = true;
						break;
					}
				}
				else
				{
					if (todayOfMonth == -dtp.dateOfMonth[i])
					{
						check = false;
						break;
					}
				}
			}
		}

		// date term accept/deny match.
		if (dtp.dateTermOfMonth != null)
		{
			int begin, end;
			for (int i = 0; i < dtp.dateTermOfMonth.length; i += 2)
			{
				begin = dtp.dateTermOfMonth[i];
				end = dtp.dateTermOfMonth[i + 1];
				// Ranges are inclusive, and a begin above end wraps past the month's end, so 25 to
				// 5 matches the 28th and the 3rd; a negative begin makes the range a deny.
				if (begin >= 0)
				{
					if (begin <= end)
					{
						if (todayOfMonth >= begin && todayOfMonth <= end)
						{
							check = true;
							break;
						}
					}
					else
					{
						if (todayOfMonth >= begin || todayOfMonth <= end)
						{
							check = true;
							break;
						}
					}
				}
				else
				{
					begin = -begin;
					if (begin <= end)
					{
						if (todayOfMonth >= begin && todayOfMonth <= end)
						{
							check = false;
							break;
						}
					}
					else
					{
						if (todayOfMonth >= begin || todayOfMonth <= end)
						{
							check = false;
							break;
						}
					}
				}
			}
		}

		// The same accept and deny rules apply, compared against monthAndDate.
		if (dtp.monthDateOfYear != null)
		{
			for (int i = 0; i < dtp.monthDateOfYear.length; i++)
			{
				if (dtp.monthDateOfYear[i] >= 0)
				{
					if (monthAndDate == dtp.monthDateOfYear[i])
					{
						check = true;
						break;
					}
				}
				else
				{
					if (monthAndDate == -dtp.monthDateOfYear[i])
					{
						check = false;
						break;
					}
				}
			}
		}
		// Unlike the lists above, a hit here returns at once, so a year range overrides every
		// earlier rule.
		if (dtp.monthDateTermOfYear != null)
		{
			int begin, end;
			for (int i = 0; i < dtp.monthDateTermOfYear.length; i += 2)
			{
				begin = dtp.monthDateTermOfYear[i];
				end = dtp.monthDateTermOfYear[i + 1];
				if (begin >= 0)
				{
					if (begin <= end)
					{
						if (monthAndDate >= begin && monthAndDate <= end)
						{
							return true;
						}
					}
					else
					{
						if (monthAndDate >= begin || monthAndDate <= end)
						{
							return true;
						}
					}
				}
				else
				{
					begin = -begin;
					if (begin <= end)
					{
						if (monthAndDate >= begin && monthAndDate <= end)
						{
							return false;
						}
					}
					else
					{
						if (monthAndDate >= begin || monthAndDate <= end)
						{
							return false;
						}
					}
				}
			}
		}
		// Example: a pattern for Mondays in all weeks with dateOfMonth {-15} gives false on a
		// Monday the 15th, because the deny replaces the weekday's true.
		return check;
	}

	public static void main(String[] a) throws Exception
	{
		int value = UserManager.dateUtil.getDayOfWeekInMonth(UserManager.dateUtil.fromYYYYMMDD("20040529"));
		System.out.println(value);
	}
}
