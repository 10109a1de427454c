<%-- ARS route (bean pbxadmin.web.PbxRouteEdit). etype=running: the route's state in the PBX
     (ars_info) with register / unregister / activate. Otherwise the route's settings: the route
     fields and every rule entry (rule_in<N>.<field>, rule_out<N>.<field>) of the route file.
     A check box is followed by a hidden "off" of the same name: the bean reads the first value. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.ArrayList,java.util.Collections,java.util.Properties,com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.web.PbxRouteEdit" %><%!
    static final String[] FIELDS = { "desc", "registeruri", "registrar", "user", "expires", "resendrate",
        "releasedelay", "group", "tenant", "attrib", "resource", "maxlines", "priority" };
    static final String[] FLAGS = { "disabled", "external", "externalline" };

    static boolean isFlag(String key) {
        return key.endsWith(".disabled") || key.endsWith(".userequesturi") || key.endsWith(".regin");
    }

    // A small form for one operation on the route (and one rule).
    static String opForm(String name, String wn, String op, String inout, String index, String label) {
        StringBuilder sb = new StringBuilder("<form action=\"gate\" method=\"post\" style=\"display:inline\">");
        sb.append("<input type=\"hidden\" name=\"bean\" value=\"pbxadmin.web.PbxRouteEdit\">");
        sb.append("<input type=\"hidden\" name=\"_wn\" value=\"").append(HtmlUtil.escape(wn)).append("\">");
        sb.append("<input type=\"hidden\" name=\"name\" value=\"").append(HtmlUtil.escape(name)).append("\">");
        sb.append("<input type=\"hidden\" name=\"operation\" value=\"").append(op).append("\">");
        if (inout != null) sb.append("<input type=\"hidden\" name=\"inout\" value=\"").append(inout).append("\">");
        if (index != null) sb.append("<input type=\"hidden\" name=\"index\" value=\"").append(index).append("\">");
        return sb.append("<input type=\"submit\" value=\"").append(label).append("\"></form>").toString();
    }
%><%
PbxRouteEdit bean = (PbxRouteEdit) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
Properties p = bean.propDisplay == null ? new Properties() : bean.propDisplay;
String name = p.getProperty("name", bean.getParam("name", ""));
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Route</title></head>
<body>
<h2>Route <%= HtmlUtil.escape(name) %></h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<% if (bean.runningstatus) { %>
<pre><%= HtmlUtil.escape(bean.rinfo) %></pre>
<%  String[] ops = { "reg", "unreg", "activate" };
    for (int i = 0; i < ops.length; i++) { %>
<form action="gate" method="post" style="display:inline">
<input type="hidden" name="bean" value="pbxadmin.web.PbxRouteEdit">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<input type="hidden" name="etype" value="running">
<input type="hidden" name="name" value="<%= HtmlUtil.escape(name) %>">
<input type="hidden" name="operation" value="<%= ops[i] %>">
<input type="submit" value="<%= ops[i] %>">
</form>
<%  } %>
<% } else { %>
<form name="f" action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxRouteEdit">
<input type="hidden" name="operation" value="update">
<input type="hidden" name="prevname" value="<%= HtmlUtil.escape(name) %>">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<table>
<tr><td>name</td><td><input name="name" value="<%= HtmlUtil.escape(name) %>"></td></tr>
<tr><td>template</td><td><input type="checkbox" name="mode"<%= "template".equals(p.getProperty("mode")) ? " checked" : "" %>><input type="hidden" name="mode" value="off"></td></tr>
<% for (int i = 0; i < FLAGS.length; i++) { %>
<tr><td><%= FLAGS[i] %></td><td><input type="checkbox" name="<%= FLAGS[i] %>"<%= "true".equals(p.getProperty(FLAGS[i])) ? " checked" : "" %>><input type="hidden" name="<%= FLAGS[i] %>" value="off"></td></tr>
<% } %>
<% for (int i = 0; i < FIELDS.length; i++) { %>
<tr><td><%= FIELDS[i] %></td><td><input name="<%= FIELDS[i] %>" value="<%= HtmlUtil.escape(p.getProperty(FIELDS[i], "")) %>"></td></tr>
<% } %>
<tr><td>password</td><td><input type="password" name="password" value="<%= PbxRouteEdit.DISP_PW %>"></td></tr>
<%
ArrayList keys = new ArrayList();
for (Object k : p.keySet()) if (((String) k).startsWith("rule_")) keys.add(k);
Collections.sort(keys);
for (int i = 0; i < keys.size(); i++) {
    String k = (String) keys.get(i);
    String v = p.getProperty(k, "");
%>
<tr><td><%= HtmlUtil.escape(k) %></td><td><% if (isFlag(k)) { %><input type="checkbox" name="<%= HtmlUtil.escape(k) %>"<%= "true".equals(v) ? " checked" : "" %>><input type="hidden" name="<%= HtmlUtil.escape(k) %>" value="off"><% } else { %><input name="<%= HtmlUtil.escape(k) %>" value="<%= HtmlUtil.escape(v) %>" size="50"><% } %></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
<h3>Rules</h3>
<%
String[] dirs = { "in", "out" };
for (int d = 0; d < dirs.length; d++) {
    for (int n = 0; p.getProperty("rule_" + dirs[d] + n + ".priority") != null; n++) { %>
<p>rule_<%= dirs[d] + n %>: <%= opForm(name, wn, "copyrule", dirs[d], String.valueOf(n), "copy") %> <%= opForm(name, wn, "deleterule", dirs[d], String.valueOf(n), "delete") %></p>
<%  } %>
<p><%= opForm(name, wn, "newrule", dirs[d], null, "new " + dirs[d] + " rule") %></p>
<% } %>
<% } %>
</body>
</html>
