<%-- Software update (bean pbxadmin.web.PbxUpdate, system administrator): upload of an update
     archive (field updatejar, handled here by bean.productUpdate()), the pending update after an
     activation (updatenow / cancel), and shutting down PBX and SIP server (sd_both). Uploads need
     multipart requests enabled on the gate servlet. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.web.PbxUpdate" %><%
PbxUpdate bean = (PbxUpdate) Bean.getBean(request, response);
if (bean.getFileDataParam("updatejar") != null) bean.productUpdate();
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Software update</title></head>
<body>
<h2>Software update</h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<% if (bean.errorfile != null) { %><ul><% for (int i = 0; i < bean.errorfile.length; i++) { %><li><%= HtmlUtil.escape(bean.errorfile[i]) %></li><% } %></ul><% } %>
<% if (bean.bUploaded) { %><p><%= bean.bSuccess ? "The update was installed." : "The update was not installed." %></p><% } %>
<% if ("activated".equals(bean.type)) { %>
<form action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxUpdate">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<button name="operation" value="updatenow">Update now</button>
<button name="operation" value="cancel">Cancel</button>
</form>
<% } else if (bean.canProductUpdate) { %>
<form action="gate" method="post" enctype="multipart/form-data">
<input type="hidden" name="bean" value="pbxadmin.web.PbxUpdate">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<input type="file" name="updatejar"> <input type="submit" value="Upload and update">
</form>
<form action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.web.PbxUpdate">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<input type="hidden" name="operation" value="sd_both">
<input type="hidden" name="warned" value="<%= bean.warned %>">
<input type="submit" value="Shut down PBX and SIP server">
</form>
<% } %>
</body>
</html>
