/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): writes
 * status text ("Name:value" a line, as the pbx.info / ms.info commands and SystemInfoCommand
 * answer) as table rows. In writeStatusTableContents a line starting with "!" is a warning and
 * one starting with "!!" an error; they get the warning / error value style. */
package com.galvetix.admintool.system;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class SystemInfoHtmlUtil {

    public static void writeSimpleStatusTableContents(JspWriter out, String text, String keyStyle, String valueStyle)
            throws IOException {
        writeStatusTableContents(out, text, keyStyle, valueStyle, valueStyle, valueStyle);
    }

    public static void writeStatusTableContents(JspWriter out, String text, String keyStyle, String valueStyle,
            String warnStyle, String errorStyle) throws IOException {
        if (text == null) return;
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String style = valueStyle;
            if (line.startsWith("!!")) {
                style = errorStyle;
                line = line.substring(2);
            } else if (line.startsWith("!")) {
                style = warnStyle;
                line = line.substring(1);
            }
            if (line.trim().length() == 0) continue;
            int c = line.indexOf(':');
            String key = c < 0 ? line : line.substring(0, c);
            String value = c < 0 ? "" : line.substring(c + 1);
            out.print("<tr><td style=\"" + escape(keyStyle) + "\">" + escape(key.trim()) + "</td><td style=\"" + escape(style)
                    + "\">" + escape(value.trim()) + "</td></tr>");
        }
    }

    static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
