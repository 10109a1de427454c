<%-- Port mapping on the router by UPnP (bean pbxadmin.web.PbxPortMap): the external address and
     port of the admin tool, and map / unmap with the router's address (gwaddress, empty = found by
     multicast). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.web.PbxPortMap" %><%
PbxPortMap bean = (PbxPortMap) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Port mapping</title></head>
<body>
<h2>Port mapping</h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<% if (bean.externaladdr != null) { %>
<p>Mapped: <%= HtmlUtil.escape(bean.externaladdr) %>:<%= bean.externalport %><%= PbxPortMap.dateExpires != null ? " until " + HtmlUtil.escape(PbxPortMap.dateExpires) : "" %></p>
<% } else { %><p>No port is mapped.</p><% } %>
<form action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxPortMap">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
router address <input name="gwaddress" value="<%= HtmlUtil.escape(bean.gwaddress) %>">
<button name="operation" value="map">Map</button>
<button name="operation" value="unmap">Unmap</button>
</form>
</body>
</html>
