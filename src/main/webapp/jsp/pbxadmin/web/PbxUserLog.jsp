<%-- Call log of an extension user (bean pbxadmin.web.PbxUserLog): the log part is the one of the
     admin's call log, PbxLog.jsp. The page functions it calls (addOnBeforeDisplay, submitForm) are
     given here when no page script gives them: its forms are sent in this window. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.web.PbxUserLog" %><%
PbxUserLog bean = (PbxUserLog) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) %></title>
<script>
if (typeof addOnBeforeDisplay != "function") addOnBeforeDisplay = function (f) {};
if (typeof submitForm != "function") submitForm = function (f) {
    if (!f.elements["_wn"]) {
        var i = document.createElement("input");
        i.type = "hidden";
        i.name = "_wn";
        i.value = "<%= HtmlUtil.escapeDq(wn) %>";
        f.appendChild(i);
    }
    f.submit();
};
</script>
</head>
<body>
<h2><%= HtmlUtil.escape(bean.getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE")) %> <%= HtmlUtil.escape(bean.user) %></h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<jsp:include page="PbxLog.jsp" />
</body>
</html>
