/*
 * Parses a schedule string of letter-tagged sections into public fields: P gives fixed-width start
 * and end dates, A a day-of-week mask, W a week-of-month mask, D a raw date list and T clock
 * ranges. parse runs one parser per letter, and each looks for the first occurrence of its letter
 * anywhere in the string, so the sections may come in any order. TimePattern.fromSchedulePattern
 * turns the result into a pattern that can be matched.
 */
package com.galvetix.pbx.schedule;

import com.galvetix.util.StringUtil;

public class ScheduleParam
{
  public int ys;
  public int ms;
  public int ds;
  public int ye;
  public int me;
  public int de;
  public byte day;
  public byte week;
  public String date;
  public int[][] time;
  public boolean bPtn = false;

  /**
   * bPtn is only stored here; TimePattern uses it to decide how to read the third field of each
   * time entry.
   */
  public static ScheduleParam parse(String param, boolean bPtn) {
    ScheduleParam date = new ScheduleParam();
    date.bPtn = bPtn;
    parseP(date, param);
    parseA(date, param);
    parseW(date, param);
    parseD(date, param);
    parseT(date, param);
    return date;
  }

  public static void parseP(ScheduleParam data, String param) {
    int nn = param.indexOf('P');
    if (nn < 0)
    {
      data.ys = 2004;
      data.ms = 1;
      data.ds = 1;
      data.ye = 2999;
      data.me = 12;
      data.de = 31;
      return;
    }
    // P must be followed by 16 digits, yyyyMMdd for the start and then for the end; with fewer
    // characters than that, substring throws.
    data.ys = StringUtil.toInt(param.substring(nn + 1, nn + 5), 0);
    data.ms = StringUtil.toInt(param.substring(nn + 5, nn + 7), 1);
    data.ds = StringUtil.toInt(param.substring(nn + 7, nn + 9), 1);
    data.ye = StringUtil.toInt(param.substring(nn + 9, nn + 13), 0);
    // An end year read as 0 falls back to the same far end year used when there is no P section.
    if (data.ye == 0) data.ye = 2999;
    data.me = StringUtil.toInt(param.substring(nn + 13, nn + 15), 1);
    data.de = StringUtil.toInt(param.substring(nn + 15, nn + 17), 1);
  }

  public static void parseA(ScheduleParam data, String param) {
    int nn = param.indexOf('A');
    if (nn < 0) {
      data.day = 0;
      return;
    }
    // The three digits after A form the day-of-week mask; the byte cast keeps only the low 8 bits.
    data.day = (byte)StringUtil.toInt(param.substring(nn + 1, nn + 4), 0);
  }

  public static void parseW(ScheduleParam data, String param) {
    int nn = param.indexOf('W');
    if (nn < 0)
    {
      data.week = 0;
      return;
    }
    data.week = (byte)StringUtil.toInt(param.substring(nn + 1, nn + 3), 0);
  }

  public static void parseD(ScheduleParam data, String param) {
    int nn = param.indexOf('D');
    if (nn < 0)
    {
      data.date = "";
      return;
    }
    // The date list runs from after D up to the next W, T, A or P, or to the end of the string;
    // the sample in main gives 12,5,23-15.
    data.date = param.substring(nn + 1, endIndexOf(param, nn + 1, "WTAP"));
  }

  public static void parseT(ScheduleParam data, String param) {
    int nn = param.indexOf('T');
    if (nn < 0)
    {
      data.time = new int[0][];
      return;
    }

    param = param.substring(nn + 1, endIndexOf(param, nn + 1, "WDAP"));
    // Each entry is eight digits split into four two-digit fields, and any tail shorter than 8
    // characters is dropped; for example, 00000203 becomes {0, 0, 2, 3}.
    int count = param.length() / 8;
    data.time = new int[count][4];
    for (int jj = 0; jj < count; jj++) {
      data.time[jj][0] = StringUtil.toInt(param.substring(jj * 8, jj * 8 + 2), 0);
      data.time[jj][1] = StringUtil.toInt(param.substring(jj * 8 + 2, jj * 8 + 4), 0);
      data.time[jj][2] = StringUtil.toInt(param.substring(jj * 8 + 4, jj * 8 + 6), 0);
      data.time[jj][3] = StringUtil.toInt(param.substring(jj * 8 + 6, jj * 8 + 8), 0);
    }
  }

  /**
   * Returns the smallest index at or after nn that holds any character of target, or
   * param.length() if none is found, so a section with nothing after it runs to the end.
   */
  public static int endIndexOf(String param, int nn, String target)
  {
    int min = -1;
    for (int jj = 0; jj < target.length(); jj++) {
      int aa = param.indexOf(target.charAt(jj), nn);
      if (aa >= 0)
      {
        if (min < 0)
          min = aa;
        else if (min > aa) {
          min = aa;
        }
      }
    }
    if (min >= 0) return min;
    return param.length();
  }

  public static void main(String[] args) throws Exception
  {
    String param = "P2345151520041212A064W08D12,5,23-15T00000203";
    ScheduleParam data = parse(param, false);
    System.out.println(data.ys);
    System.out.println(data.ye);
    System.out.println(data.date);
    System.out.println(data.time[0][0]);
    System.out.println(data.time[0][1]);
    System.out.println(data.time[0][2]);
    System.out.println(data.time[0][3]);
  }
}
