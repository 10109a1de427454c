<%-- Extension list (bean pbxadmin.web.PbxUserList): the extension types as tabs, the process
     tenant's extensions of the shown type (etype), each linked to its pages (a conditional
     extension's page is PbxExtensionCond, a user's also its phones and inbound plans), and a link
     to make a new one. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbxadmin.web.PbxUserList" %><%!
    static final String[] ETYPES = { "user", "ringgroup", "conditional", "ivr", "conference", "callback" };
    static String link(String query, String wn, String label) {
        return "<a href=\"" + HtmlUtil.escape("gate?bean=" + query + "&_wn=" + NetUtil.encodeURLParam(wn, "UTF-8")) + "\">"
            + HtmlUtil.escape(label) + "</a>";
    }
%><%
PbxUserList bean = (PbxUserList) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
String et = NetUtil.encodeURLParam(bean.etype, "UTF-8");
boolean cond = "conditional".equals(bean.etype);
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) %></title></head>
<body>
<h2><%= HtmlUtil.escape(bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE")) %></h2>
<p><% for (int i = 0; i < ETYPES.length; i++) {
    String label = bean.getMessage("jsp.pbxadmin.web.PbxUserList.TITLE_" + ETYPES[i].toUpperCase()); %>
<%= i > 0 ? "| " : "" %><%= ETYPES[i].equals(bean.etype) ? "<b>" + HtmlUtil.escape(label) + "</b>" : link("pbxadmin.web.PbxUserList&etype=" + ETYPES[i], wn, label) %>
<% } %></p>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<p><%= cond ? link("pbxadmin.web.PbxExtensionCond&operation=new", wn, "New")
    : link("pbxadmin.web.PbxExtensionEdit&operation=new&etype=" + et, wn, "New") %></p>
<table>
<% for (int i = 0; i < bean.users.length; i++) {
    String u = "&user=" + NetUtil.encodeURLParam(bean.users[i], "UTF-8"); %>
<tr><td><%= cond ? link("pbxadmin.web.PbxExtensionCond" + u, wn, bean.users[i])
    : link("pbxadmin.web.PbxExtensionEdit&etype=" + et + u, wn, bean.users[i]) %></td>
<% if ("user".equals(bean.etype)) { %>
<td><%= link("pbxadmin.web.PbxPhones&etype=user" + u, wn, bean.getMessage("jsp.pbxadmin.web.PbxPhones.TITLE")) %></td>
<td><%= link("pbxadmin.web.PbxExtensionCond&etype=user" + u, wn, bean.getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND")) %></td>
<% } %></tr>
<% } %>
</table>
</body>
</html>
