<%-- ITSP gateway: help (bean pbxadmin.gw.GwHowTo): the gateway's pages. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbxadmin.gw.GwBase,com.galvetix.pbxadmin.gw.GwHowTo" %><%
GwHowTo bean = (GwHowTo) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
String q = "&amp;_wn=" + HtmlUtil.escape(NetUtil.encodeURLParam(wn == null ? "" : wn, "UTF-8"));
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(GwBase.PRODUCT_NAME) %></title></head>
<body>
<h2><%= HtmlUtil.escape(GwBase.MENU_HOWTO) %></h2>
<ol>
<li><a href="gate?bean=pbxadmin.gw.GwItsp<%= q %>"><%= HtmlUtil.escape(GwBase.MENU_ITSP) %></a></li>
<li><a href="gate?bean=pbxadmin.gw.GwPstn<%= q %>"><%= HtmlUtil.escape(GwBase.MENU_PSTN) %></a></li>
<li><a href="gate?bean=pbxadmin.gw.GwExt<%= q %>"><%= HtmlUtil.escape(GwBase.MENU_EXT) %></a></li>
<li><a href="gate?bean=pbxadmin.gw.GwNetwork<%= q %>"><%= HtmlUtil.escape(GwBase.MENU_NETWORK) %></a></li>
<li><a href="gate?bean=pbxadmin.gw.GwLog<%= q %>"><%= HtmlUtil.escape(GwBase.MENU_LOG) %></a></li>
<li><a href="gate?bean=pbxadmin.gw.GwMaintenance<%= q %>"><%= HtmlUtil.escape(GwBase.MENU_MAINTENANCE) %></a></li>
</ol>
</body>
</html>
