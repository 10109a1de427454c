/*
 * Deletes old logs from a tree of year folders holding month folders holding dated files. For the
 * date d, it first removes year folders (4 characters starting with '2') named earlier than the
 * current year. It then removes month folders (2 characters) earlier than the current month inside
 * that year. Finally, inside the current month folder, it deletes files named prefix, '.', an
 * 8-digit yyyyMMdd date and ending ".log" whose date is before d. Plain string comparison orders
 * these names correctly because they are fixed-width, zero-padded digits.
 */
package com.galvetix.tel.sip;

import com.galvetix.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggingUtil
{
  public static void deleteOlder(File logDir, String[] arrFilePrefix, Date d)
  {
    String currentYmd = new SimpleDateFormat("yyyyMMdd").format(d);

    String nowYear = null;
    String nowMonth = null;
    String nowDay = null;
    nowYear = currentYmd.substring(0, 4);
    nowMonth = currentYmd.substring(4, 6);
    nowDay = currentYmd.substring(6, 8);

    // A missing or unreadable directory gives null, so nothing is deleted.
    File[] files = logDir.listFiles();
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      if (!files[i].isDirectory()) {
        continue;
      }
      String name = files[i].getName();
      if ((name.length() != 4) || (name.charAt(0) != '2'))
      {
        continue;
      }

      if (name.compareTo(nowYear) >= 0) {
        continue;
      }
      FileUtil.deleteDirOrFile(files[i]);
    }

    StringBuffer sb = new StringBuffer(100);
    File yearFile = new File(sb.append(logDir.getAbsolutePath()).append("/").append(nowYear).toString());
    if (!yearFile.isDirectory()) {
      return;
    }
    files = yearFile.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (!files[i].isDirectory()) {
        continue;
      }
      String name = files[i].getName();
      if (name.length() != 2)
      {
        continue;
      }

      if (name.compareTo(nowMonth) >= 0) {
        continue;
      }
      FileUtil.deleteDirOrFile(files[i]);
    }

    sb.setLength(0);
    File monthFile = new File(sb.append(yearFile.getAbsolutePath()).append("/").append(nowMonth).toString());
    if (!monthFile.isDirectory()) {
      return;
    }

    files = monthFile.listFiles();
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName();
      for (int j = 0; j < arrFilePrefix.length; j++) {
        int dateIndex = arrFilePrefix[j].length() + 1;
        // The 12 covers the 8 date digits plus ".log"; for prefix "sv", dateIndex is 3, so a name
        // needs at least 15 characters.
        if (name.length() < dateIndex + 12)
          continue;
        if (!name.startsWith(arrFilePrefix[j])) {
          continue;
        }

        if (name.charAt(arrFilePrefix[j].length()) != '.') {
          continue;
        }
        if (!name.endsWith(".log")) {
          continue;
        }
        // The date starts right after the prefix and its dot.
        String ymd = name.substring(dateIndex, dateIndex + 8);
        if (ymd.compareTo(currentYmd) >= 0) {
          continue;
        }
        files[i].delete();
      }
    }
  }

  /**
   * Runs the cleanup for the "session" and "sv" prefixes on a fixed directory, using the current
   * time.
   */
  public static void main(String[] args)
  {
    deleteOlder(new File("D:/user/someuser/backup/030925/sipadmin/WEB-INF/work/sv/log"), new String[] { "session", "sv" }, new Date(System.currentTimeMillis()));
  }
}
