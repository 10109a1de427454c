/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): the SIP
 * server's user directory (SipAdminBase.dbUsers): user name, password, long name, e-mail,
 * description and uid a user, kept in memory and saved as CSV lines
 * (username,password,longname,email,desc,uid; the format export() writes and
 * SvUsersImport.toRecord reads). */
package com.galvetix.sipadmin;

import com.galvetix.net.usrdir.UserRecord;
import com.galvetix.sipadmin.autosync.SipSecondary;
import com.galvetix.sipadmin.web.SvUsersImport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class UserDirectory {
    private final File file;
    private final LinkedHashMap users = new LinkedHashMap();

    public UserDirectory(File file) throws IOException {
        this.file = file;
        if (file.isFile()) {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    if (line.trim().length() == 0) continue;
                    UserRecord ur = SvUsersImport.toRecord(parseCsvLine(line), null);
                    if (ur != null) users.put(ur.username, ur);
                }
            } finally {
                r.close();
            }
        }
    }

    public synchronized UserRecord lookup(String username, String password, String email, String longname) {
        UserRecord ur = (UserRecord) users.get(username);
        if (ur == null) return null;
        if (!any(password) && !password.equals(ur.password)) return null;
        if (!any(email) && !email.equals(ur.email)) return null;
        if (!any(longname) && !longname.equals(ur.longname)) return null;
        // a record read from the store: the caller's changes reach it by update() only
        UserRecord c = new UserRecord();
        c.uid = ur.uid;
        c.username = ur.username;
        c.password = ur.password;
        c.longname = ur.longname;
        c.email = ur.email;
        c.desc = ur.desc;
        return c;
    }

    static boolean any(String s) {
        return s == null || s.length() == 0;
    }

    public synchronized boolean append(UserRecord ur) throws IOException {
        if (ur == null || any(ur.username) || users.containsKey(ur.username)) return false;
        users.put(ur.username, ur);
        save();
        return true;
    }

    /** Stores ur; the stored password is kept unless bPassword. Returns the number of users changed. */
    public synchronized int update(UserRecord ur, boolean bPassword) throws IOException {
        UserRecord old = (UserRecord) users.get(ur.username);
        if (old == null) return 0;
        if (!bPassword) ur.password = old.password;
        users.put(ur.username, ur);
        save();
        return 1;
    }

    public synchronized boolean remove(String username) throws IOException {
        boolean b = users.remove(username) != null;
        if (b) save();
        return b;
    }

    public synchronized void removeAll() throws IOException {
        users.clear();
        save();
    }

    /** Users whose name matches the SQL LIKE pattern (% and _), sorted by sortkey, at most atmost. */
    public synchronized void readByUserLike3(ArrayList al, String like, String sortkey, Object unused, int descend, int atmost) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '%') re.append(".*");
            else if (c == '_') re.append('.');
            else re.append(Pattern.quote(String.valueOf(c)));
        }
        Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
        List l = new ArrayList();
        for (Object o : users.values()) {
            UserRecord ur = (UserRecord) o;
            if (p.matcher(ur.username).matches()) l.add(ur);
        }
        final String key = sortkey == null ? "username" : sortkey;
        Comparator c = new Comparator() {
            public int compare(Object a, Object b) {
                return String.valueOf(field((UserRecord) a, key)).compareTo(String.valueOf(field((UserRecord) b, key)));
            }
        };
        Collections.sort(l, c);
        if (descend != 0) Collections.reverse(l);
        for (int i = 0; i < l.size() && (atmost <= 0 || i < atmost); i++) al.add(l.get(i));
    }

    static Object field(UserRecord ur, String key) {
        if ("longname".equals(key)) return ur.longname;
        if ("email".equals(key)) return ur.email;
        if ("desc".equals(key)) return ur.desc;
        return ur.username;
    }

    public synchronized void export(PrintWriter out) {
        for (Object o : users.values()) {
            UserRecord ur = (UserRecord) o;
            out.println(csv(ur.username) + "," + csv(ur.password) + "," + csv(ur.longname) + "," + csv(ur.email) + ","
                    + csv(ur.desc) + "," + csv(str(ur.uid)));
        }
    }

    private void save() throws IOException {
        file.getParentFile().mkdirs();
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            export(out);
        } finally {
            out.close();
        }
        if (SipAdminBase.primarysite != null) SipAdminBase.primarysite.updatedNotify("u-" + SipSecondary.USERS);
    }

    static String str(Object o) {
        return o == null ? null : o.toString();
    }

    static String csv(String s) {
        if (s == null) return "";
        if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) return s;
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    public static String[] parseCsvLine(String line) {
        ArrayList l = new ArrayList();
        StringBuilder sb = new StringBuilder();
        boolean q = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (q) {
                if (c == '"') {
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        sb.append('"');
                        i++;
                    } else q = false;
                } else sb.append(c);
            } else if (c == '"') q = true;
            else if (c == ',') {
                l.add(sb.toString());
                sb.setLength(0);
            } else sb.append(c);
        }
        l.add(sb.toString());
        return (String[]) l.toArray(new String[l.size()]);
    }
}
