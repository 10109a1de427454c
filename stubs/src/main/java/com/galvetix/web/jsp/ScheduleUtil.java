/* Stand-in for the maker's com.galvetix.web library (not served by any registry): HTML form
 * controls of the schedule pages. Values are what the schedule bean reads back: year "yyyy"
 * ("0000" = none), month/day/hour/minute "nn", check boxes <name>1..n with value "on". */
package com.galvetix.web.jsp;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ScheduleUtil {

    /** Year, month and day selects; years from startYear, count years more; year 0 selects "none". */
    public static void printDateCombobox(JspWriter out, String yName, String mName, String dName, int startYear, int count,
            int y, int m, int d, String yAttr, String mdAttr, String noneLabel) throws IOException {
        out.print("<select name=\"" + yName + "\" " + attr(yAttr) + ">");
        option(out, "0000", noneLabel, y == 0);
        int last = startYear + count;
        if (y > last) last = y;
        for (int i = Math.min(startYear, y == 0 ? startYear : y); i <= last; i++) {
            option(out, pad(i, 4), String.valueOf(i), i == y);
        }
        out.print("</select>");
        select(out, mName, mdAttr, 1, 12, m);
        select(out, dName, mdAttr, 1, 31, d);
    }

    /** Hour (00-23) and minute (00-59) selects. */
    public static void printTimeCombobox(JspWriter out, String hName, String mName, int h, int m, String attr) throws IOException {
        select(out, hName, attr, 0, 23, h);
        out.print(":");
        select(out, mName, attr, 0, 59, m);
    }

    /** Check boxes <name>1..7 (Sunday..Saturday), checked where bit i of days is set. */
    public static void printDaysOfWeek(JspWriter out, byte days, String name, String[] labels, String attr) throws IOException {
        checkboxes(out, days, name, labels, attr, 7);
    }

    /** Check boxes <name>1..5 (weeks of the month), checked where bit i of weeks is set. */
    public static void printWeeksOfMonth(JspWriter out, byte weeks, String name, String[] labels, String attr) throws IOException {
        checkboxes(out, weeks, name, labels, attr, 5);
    }

    static void checkboxes(JspWriter out, byte bits, String name, String[] labels, String attr, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            String id = name + (i + 1);
            out.print("<input type=\"checkbox\" name=\"" + id + "\" id=\"" + id + "\" value=\"on\" " + attr(attr)
                    + ((bits & (1 << i)) != 0 ? " checked=\"checked\"" : "") + " />");
            String label = labels != null && i < labels.length ? labels[i] : String.valueOf(i + 1);
            out.print("<label for=\"" + id + "\">" + escape(label) + "</label>&nbsp;");
        }
    }

    static void select(JspWriter out, String name, String attr, int from, int to, int value) throws IOException {
        out.print("<select name=\"" + name + "\" " + attr(attr) + ">");
        for (int i = from; i <= to; i++) option(out, pad(i, 2), pad(i, 2), i == value);
        out.print("</select>");
    }

    static void option(JspWriter out, String value, String label, boolean selected) throws IOException {
        out.print("<option value=\"" + value + "\"" + (selected ? " selected=\"selected\"" : "") + ">" + label + "</option>");
    }

    static String attr(String a) {
        return a == null ? "" : a;
    }

    static String pad(int n, int len) {
        StringBuilder sb = new StringBuilder(String.valueOf(n));
        while (sb.length() < len) sb.insert(0, '0');
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
