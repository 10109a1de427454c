<%-- ITSP gateway: shown after the shutdown command (bean pbxadmin.gw.GwShutdown). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.gw.GwBase" %><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(GwBase.PRODUCT_NAME) %></title></head>
<body>
<p>The gateway is shutting down.</p>
</body>
</html>
