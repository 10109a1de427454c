package com.galvetix.pbx.schedule;

import com.galvetix.lite.IntList;
import com.galvetix.util.DateUtil;
import com.galvetix.util.StringUtil;

public class TimePattern
{
	/**
	 * Start of the period in milliseconds.
	 */
	public long start;

	/**
	 * End of the period in milliseconds (the day after the end date, exclusive).
	 */
	public long end;

	/**
	 * dayOfWeek determine Monday to Sunday as bits.
	 * bit 1 mean Sunday. allDay=0x7f, most significant bit is not meaning, it always 0.
	 */
	public byte dayOfWeek;

	/** Day of week in month as bits. bit 1 mean 1st. allWeek = 0x1f. */
	public byte dayOfWeekInMonth;

	/** Calendar.DATE(SimpleDataFormat "dd"). plus value ( 1-31) is contain, minus value is deny. */
	public int[] dateOfMonth;

	/** Calendar.DATE(SimpleDataFormat "dd"). accept or deny. pair such as array have value. int[] { 1,15,-16,20 }. */
	public int[] dateTermOfMonth;

	/** Calendar.MONTH(SimpleDataFormat "MMdd"). plus value ( 101-1231) is contain, minus value is deny. int[] { 0101,0315,-0401,1022 }. */
	public int[] monthDateOfYear;

	/** Calendar.MONTH(SimpleDataFormat "MMdd"). accept or deny. pair such as array have value. int[] { 0101,0105,-0315,0415 }. */
	public int[] monthDateTermOfYear;

    /** TimeTerm start and end pairs, start represent as seconds of day. int[] { 28800,32400, 36000,43200 } 8am-9am, 10am-12pm. */
    public int timeTerm[];

	public static DateUtil dateUtil = DateUtil.getInstance();

	/**
	 * Builds a pattern from parsed parameters; toTime anchors the day used to turn hour and minute
	 * into seconds of day.
	 */
	public static TimePattern fromSchedulePattern(long toTime, ScheduleParam sp)
	{
		TimePattern tp = new TimePattern();
		long ret;
		java.util.Date d = dateUtil.toDate(sp.ys, sp.ms - 1, sp.ds);
		tp.start = d.getTime();
		d = dateUtil.toDate(sp.ye, sp.me - 1, sp.de);
		tp.end = d.getTime();
		// Adds one day so end is exclusive and the last day of the period still matches.
		tp.end = dateUtil.addDate(new java.util.Date(tp.end), 1L).getTime();
		tp.dayOfWeek = sp.day;
		tp.dayOfWeekInMonth = sp.week;

		String[] ss = StringUtil.separateToArray(sp.date, ',');
		if (ss != null && ss.length != 0)
		{
			IntList listDom, listDTom, listMoY, listDToY;

			listDom = new IntList(ss.length);
			listDTom = new IntList(ss.length);
			listMoY = new IntList(ss.length);
			listDToY = new IntList(ss.length);
			String str;
			int index, value, sign;
			for (index = 0; index < ss.length; index++)
			{
				// Each comma item is d, MM/dd, a range of either, and may start with '!' to deny.
				str = ss[index].trim();
				if (str.length() == 0)
				{
					continue;
				}
				if (str.charAt(0) == '!')
				{
					sign = -1;
					str = str.substring(1);
					if (str.length() == 0)
					{
						continue;
					}
				}
				else
				{
					sign = 1;
				}
				int iHyphen = str.indexOf('-');
				if (iHyphen < 0)
				{
					int dm = toDMInt(str);
					value = sign * dm;
					// MM/dd values are 100 or more (e.g. 3/15 gives 315), so they go to the yearly
					// lists; plain days stay monthly.
					if (dm >= 100)
					{
						listMoY.addInt(value);
					}
					else
					{
						listDom.addInt(value);
					}
					continue;
				}

				String begin = StringUtil.substrTrim(str, 0, iHyphen);
				String end = StringUtil.substrTrim(str, iHyphen + 1, str.length());
				int vBegin = toDMInt(begin);
				// Only the start of a range carries the deny sign, e.g. !1-5 is stored as -1, 5.
				value = sign * vBegin;
				int vEnd = toDMInt(end);
				// A range mixing a day and an MM/dd goes to the yearly list.
				if (vBegin < 100 && vEnd < 100)
				{
					listDTom.addInt(value);
					listDTom.addInt(vEnd);
				}
				else
				{
					listDToY.addInt(value);
					listDToY.addInt(vEnd);
				}
			}

			if (listDom.size() > 0)
			{
				tp.dateOfMonth = listDom.toIntArray();
				listDom = null;
			}
			if (listDTom.size() > 0)
			{
				tp.dateTermOfMonth = listDTom.toIntArray();
				listDTom = null;
			}
			if (listMoY.size() > 0)
			{
				tp.monthDateOfYear = listMoY.toIntArray();
				listMoY = null;
			}
			if (listDToY.size() > 0)
			{
				tp.monthDateTermOfYear = listDToY.toIntArray();
				listDToY = null;
			}
		}

		// parseT never leaves time null, so an absent T section gives an empty timeTerm, which
		// matches nothing.
		if (sp.time != null)
		{
			tp.timeTerm = new int[sp.time.length * 2];
			int[] array;
			for (int i = 0; i < sp.time.length; i++)
			{
				array = sp.time[i];
				// Start is stored as seconds from the start of toTime's day, e.g. 08:30 gives
				// 30600.
				ret = (dateUtil.getTimeOfToday(toTime, sp.time[i][0], sp.time[i][1]) - toTime) / 1000L;
				tp.timeTerm[i * 2] = (int) ret;
                if (sp.bPtn) {
                    // In pattern mode the third field is stored as is, not converted to seconds.
                    tp.timeTerm[i * 2 + 1] = sp.time[i][2];
                } else {
                    ret = (dateUtil.getTimeOfToday(toTime, sp.time[i][2], sp.time[i][3]) - toTime) / 1000L;
                    tp.timeTerm[i * 2 + 1] = (int) ret;
                }
			}
		}
		return tp;
	}

	public int timeCount()
	{
		if (timeTerm == null)
		{
			return 0;
		}
		return timeTerm.length / 2;
	}

	public int getStartTimeSec(int index)
	{
		return timeTerm[index * 2];
	}

	/**
	 * Converts "MM/dd" to MM * 100 + dd, or a plain number to its value.
	 */
	public static int toDMInt(String dm)
	{
		int iSlash = dm.indexOf('/');
		if (iSlash < 0)
		{
			return StringUtil.toInt(dm, 0);
		}
		int day = StringUtil.toInt(dm.substring(0, iSlash), 1);
		int date = StringUtil.toInt(dm.substring(iSlash + 1), 1);
		return day * 100 + date;
	}
}
