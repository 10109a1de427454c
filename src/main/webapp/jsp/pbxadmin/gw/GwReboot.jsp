<%-- ITSP gateway: shown while the machine restarts (bean pbxadmin.gw.GwReboot): the address to
     open again, newurl. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.gw.GwBase,com.galvetix.pbxadmin.gw.GwReboot" %><%
GwReboot bean = (GwReboot) Bean.getBean(request, response);
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(GwBase.PRODUCT_NAME) %></title></head>
<body>
<p>Restarting. Open <a href="<%= HtmlUtil.escape(bean.newurl) %>"><%= HtmlUtil.escape(bean.newurl) %></a> again in a few minutes.</p>
</body>
</html>
