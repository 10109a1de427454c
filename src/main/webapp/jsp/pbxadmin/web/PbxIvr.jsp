<%-- IVR designer page (bean pbxadmin.web.PbxIvr). The designer itself (etc/ivr/BrIvrDesigner.swf)
     is not part of this tree; its back end is the bean pbxadmin.brivrserver.PbxIvrDesigner. This
     page lists the stored flows through it. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbxadmin.web.PbxIvr" %><%
PbxIvr bean = (PbxIvr) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>IVR designer</title></head>
<body>
<h2>IVR designer</h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<p><a href="gate?bean=pbxadmin.brivrserver.PbxIvrDesigner&amp;action=GetFlowDataNameList&amp;_wn=<%= HtmlUtil.escape(NetUtil.encodeURLParam(wn, "UTF-8")) %>">Stored IVR flows</a></p>
</body>
</html>
