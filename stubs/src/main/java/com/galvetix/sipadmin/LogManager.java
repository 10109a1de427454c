/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the SIP
 * server's daily log files, one folder a type (<root>/<type>/<yyyymmdd>.csv, one line an entry),
 * and the count of entries a day, grouped by month for the log pages. */
package com.galvetix.sipadmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LogManager {

    public static class LogCountData {
        public Date date;
        public int count;

        public LogCountData(Date date, int count) {
            this.date = date;
            this.count = count;
        }
    }

    public static class LogUpdator {
        final File dir;

        LogUpdator(File dir) {
            this.dir = dir;
        }

        /** The file of day ymd ("yyyymmdd"). */
        public String getLogFilepath(String ymd) {
            return new File(dir, ymd + ".csv").getPath();
        }

        /** One array of 31 days a month (oldest month first); null where a day has no file. */
        public LogCountData[][] collectLogCountsByProperties() {
            String[] names = dir.list();
            if (names == null) return new LogCountData[0][];
            Arrays.sort(names);
            ArrayList months = new ArrayList();
            HashMap byMonth = new HashMap();
            for (int i = 0; i < names.length; i++) {
                String n = names[i];
                if (!n.matches("\\d{8}\\.csv")) continue;
                int y = Integer.parseInt(n.substring(0, 4));
                int m = Integer.parseInt(n.substring(4, 6));
                int d = Integer.parseInt(n.substring(6, 8));
                if (m < 1 || m > 12 || d < 1 || d > 31) continue;
                String key = n.substring(0, 6);
                LogCountData[] days = (LogCountData[]) byMonth.get(key);
                if (days == null) {
                    days = new LogCountData[31];
                    byMonth.put(key, days);
                    months.add(days);
                }
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(y, m - 1, d);
                days[d - 1] = new LogCountData(c.getTime(), countLines(new File(dir, n)));
            }
            return (LogCountData[][]) months.toArray(new LogCountData[months.size()][]);
        }

        static int countLines(File f) {
            int n = 0;
            try {
                BufferedReader r = new BufferedReader(new FileReader(f));
                try {
                    while (r.readLine() != null) n++;
                } finally {
                    r.close();
                }
            } catch (IOException e) {
            }
            return n;
        }
    }

    final File root;
    final HashMap updators = new HashMap();

    public LogManager(String root) {
        this.root = new File(root);
    }

    public synchronized LogUpdator getLogUpdator(String type) {
        LogUpdator u = (LogUpdator) updators.get(type);
        if (u == null) {
            File d = new File(root, type);
            d.mkdirs();
            u = new LogUpdator(d);
            updators.put(type, u);
        }
        return u;
    }
}
