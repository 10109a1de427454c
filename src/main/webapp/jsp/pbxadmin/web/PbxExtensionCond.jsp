<%-- Inbound routing plans of a user or conditional extension (bean pbxadmin.web.PbxExtensionCond):
     the plans (show, make active, add, delete, move), and the shown plan's patterns ptn1..ptnN
     (each with its filter and time schedule) and its default pattern d_. The form sends every field
     the bean reads; ptn_count can be raised to add a pattern. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.Properties,com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbx.schedule.ScheduleParam,com.galvetix.pbxadmin.web.PbxExtensionCond" %><%!
    static String text(Properties p, String name) {
        return name + " <input name=\"" + HtmlUtil.escape(name) + "\" value=\"" + HtmlUtil.escape(p.getProperty(name, "")) + "\"> ";
    }
    static String box(String name, boolean on) {
        return "<input type=\"checkbox\" name=\"" + HtmlUtil.escape(name) + "\"" + (on ? " checked" : "") + ">";
    }
    static String check(String name, boolean on) {
        return name + " " + box(name, on) + " ";
    }
    static String num(String name, int v, int width) {
        String s = String.valueOf(v);
        while (s.length() < width) s = "0" + s;
        return "<input name=\"" + name + "\" value=\"" + s + "\" size=\"" + width + "\">";
    }
    // The fields of one pattern (prefix ptnN_ or d_), as readPropFromParam reads them.
    static String pattern(PbxExtensionCond bean, Properties p, String pre, boolean details) {
        StringBuilder sb = new StringBuilder();
        if ("user".equals(bean.etype)) {
            sb.append(text(p, pre + "ringertime")).append(text(p, pre + "phoneforward")).append("<br>");
            sb.append(text(p, pre + "busyforward")).append(check(pre + "busyforward_voicemail", "on".equals(p.getProperty(pre + "busyforward_voicemail")))).append("<br>");
            sb.append(text(p, pre + "noanswerforward")).append(check(pre + "noanswerforward_voicemail", "on".equals(p.getProperty(pre + "noanswerforward_voicemail")))).append("<br>");
            for (int i = 1; i <= bean.um.getMaxPnumberCount(); i++) {
                String q = pre + "p" + i + "_";
                sb.append(check(q + "enabled", "on".equals(p.getProperty(q + "enabled")))).append(text(p, q + "ringertime"))
                  .append(text(p, q + "delay")).append(check(q + "paging", "on".equals(p.getProperty(q + "paging")))).append("<br>");
            }
            sb.append(text(p, pre + "anothercall.beep")).append(text(p, pre + "knockknock"))
              .append(check(pre + "knockknock_onlyinternal", "on".equals(p.getProperty(pre + "knockknock_onlyinternal")))).append(text(p, pre + "callnext")).append("<br>");
        } else {
            sb.append(text(p, pre + "noanswerforward")).append(text(p, pre + "tag")).append("<br>");
        }
        if (details) {
            sb.append(text(p, pre + "filtertype")).append(text(p, pre + "filtertext")).append(text(p, pre + "tag_cond")).append(text(p, pre + "callerroute")).append("<br>");
            ScheduleParam s = ScheduleParam.parse(p.getProperty(pre + "timeschedule", ""), false);
            sb.append("period ").append(num(pre + "ys", s.ys, 4)).append(num(pre + "ms", s.ms, 2)).append(num(pre + "ds", s.ds, 2))
              .append(" - ").append(num(pre + "ye", s.ye, 4)).append(num(pre + "me", s.me, 2)).append(num(pre + "de", s.de, 2)).append("<br>");
            String[] days = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
            for (int i = 0; i < 7; i++) sb.append(days[i]).append(box(pre + "day" + (i + 1), (s.day & (1 << i)) != 0)).append(' ');
            sb.append(" weeks");
            for (int i = 0; i < 5; i++) sb.append(" ").append(i + 1).append(box(pre + "w" + (i + 1), (s.week & (1 << i)) != 0));
            sb.append("<br>dates <input name=\"").append(pre).append("date\" value=\"").append(HtmlUtil.escape(s.date)).append("\"><br>");
            for (int i = 1; i <= 3; i++) {
                int[] t = s.time != null && s.time.length >= i ? s.time[i - 1] : new int[] { 0, 0, 0, 0 };
                sb.append("time ").append(i).append(box(pre + "timesw" + i, s.time != null && s.time.length >= i)).append(' ')
                  .append(num(pre + "hs" + i, t[0], 2)).append(":").append(num(pre + "ms" + i, t[1], 2)).append(" - ")
                  .append(num(pre + "he" + i, t[2], 2)).append(":").append(num(pre + "me" + i, t[3], 2)).append("<br>");
            }
        }
        return sb.toString();
    }
%><%
PbxExtensionCond bean = (PbxExtensionCond) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
String base = "gate?bean=pbxadmin.web.PbxExtensionCond&_wn=" + NetUtil.encodeURLParam(wn, "UTF-8")
    + "&user=" + NetUtil.encodeURLParam(bean.user == null ? "" : bean.user, "UTF-8");
String pid = NetUtil.encodeURLParam(bean.plan_id == null ? "" : bean.plan_id, "UTF-8");
Properties p = bean.prop == null ? new Properties() : bean.prop;
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Inbound plans</title></head>
<body>
<h2>Inbound plans of <%= HtmlUtil.escape(bean.user) %> (<%= HtmlUtil.escape(bean.etype) %>)</h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<% if (bean.ui != null) { %>
<p>Plans:
<% for (int i = 1; i <= bean.plan_count; i++) { %>
<a href="<%= HtmlUtil.escape(base + "&operation=changeplan&pln=" + i) %>"><%= i == bean.plan ? "[" + i + "]" : String.valueOf(i) %></a><%= i == bean.activeplan ? "(active)" : "" %>
<% } %>
| <a href="<%= HtmlUtil.escape(base + "&operation=setactive&pln=" + bean.plan) %>">make active</a>
| <a href="<%= HtmlUtil.escape(base + "&operation=addplan") %>">add plan</a>
| <a href="<%= HtmlUtil.escape(base + "&operation=deleteplan&plan_id=" + pid) %>">delete plan</a>
| <a href="<%= HtmlUtil.escape(base + "&operation=up&plan_id=" + pid) %>">up</a>
| <a href="<%= HtmlUtil.escape(base + "&operation=down&plan_id=" + pid) %>">down</a></p>
<% } %>
<form name="f" action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxExtensionCond">
<input type="hidden" name="operation" value="<%= "new_edit".equals(bean.next_operation) ? "new_edit" : "save" %>">
<input type="hidden" name="next_operation" value="<%= HtmlUtil.escape(bean.next_operation) %>">
<input type="hidden" name="plan_id" value="<%= HtmlUtil.escape(bean.plan_id) %>">
<input type="hidden" name="pln" value="<%= bean.plan %>">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<p>extension <input name="user" value="<%= HtmlUtil.escape(bean.user) %>"<%= "new_edit".equals(bean.next_operation) ? "" : " readonly" %>>
<% if (!"user".equals(bean.etype)) { %> description <input name="desc" value="<%= HtmlUtil.escape(bean.desc) %>"><% } %>
patterns <input name="ptn_count" value="<%= bean.ptn_count %>" size="3"></p>
<% for (int n = 1; n <= bean.ptn_count; n++) { %>
<fieldset><legend>pattern <%= n %></legend><%= pattern(bean, p, "ptn" + n + "_", true) %></fieldset>
<% } %>
<fieldset><legend>default</legend><%= pattern(bean, p, "d_", false) %></fieldset>
<input type="submit" value="Save">
</form>
</body>
</html>
