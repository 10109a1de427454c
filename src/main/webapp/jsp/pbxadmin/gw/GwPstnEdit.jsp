<%-- ITSP gateway: one outside line (bean pbxadmin.gw.GwPstnEdit): its number, account and the
     primary (_pri) and secondary (_sec) local destination, either an IP address (type ip: the four
     parts ipaddress1..4) or a registered extension (type reg: local_*). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.pbxadmin.gw.GwBase,com.galvetix.pbxadmin.gw.GwPstnEdit" %><%!
    static String local(String sfx, String type, String phone, String addr, int port) {
        String[] ip = "reg".equals(type) ? new String[0] : addr.split("\\.");
        StringBuilder sb = new StringBuilder();
        sb.append("<select name=\"local_type_").append(sfx).append("\"><option value=\"ip\">IP address</option><option value=\"reg\"")
          .append("reg".equals(type) ? " selected" : "").append(">registered extension</option></select> ");
        for (int i = 0; i < 4; i++) {
            sb.append("<input name=\"ipaddress").append(i + 1).append("_").append(sfx).append("\" size=\"3\" value=\"")
              .append(HtmlUtil.escape(i < ip.length ? ip[i] : "")).append("\">").append(i < 3 ? "." : "");
        }
        sb.append(" port <input name=\"local_port_").append(sfx).append("\" size=\"5\" value=\"").append(port).append("\">");
        sb.append(" extension <input name=\"local_").append(sfx).append("\" value=\"").append(HtmlUtil.escape("reg".equals(type) ? addr : "")).append("\">");
        sb.append(" phone <select name=\"local_phone_").append(sfx).append("\"><option value=\"ip\">ip</option><option value=\"webrtc\"")
          .append("webrtc".equals(phone) ? " selected" : "").append(">webrtc</option></select>");
        return sb.toString();
    }
%><%
GwPstnEdit bean = (GwPstnEdit) Bean.getBean(request, response);
String wn = bean.getWindowNameParam();
if (wn == null) wn = "";
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title><%= HtmlUtil.escape(GwBase.PRODUCT_NAME) %></title></head>
<body>
<h2><%= HtmlUtil.escape(GwBase.MENU_PSTN) %></h2>
<% if (bean.message.length() > 0) { %><p><b><%= HtmlUtil.escape(bean.message) %></b></p><% } %>
<% if (!bean.bNew && bean.number.length() > 0) { %><p>registered: <%= bean.breg ? "yes" : "no" %></p><% } %>
<form name="f" action="gate" method="post">
<input type="hidden" name="bean" value="pbxadmin.gw.GwPstnEdit">
<input type="hidden" name="_wn" value="<%= HtmlUtil.escape(wn) %>">
<table>
<tr><td>number</td><td><input name="number" value="<%= HtmlUtil.escape(bean.number) %>"<%= bean.bNew ? "" : " readonly" %>></td></tr>
<tr><td>description</td><td><input name="desc" value="<%= HtmlUtil.escape(bean.desc) %>"></td></tr>
<tr><td>disabled</td><td><input type="checkbox" name="disabled"<%= bean.disabled ? " checked" : "" %>></td></tr>
<tr><td>lines</td><td><input name="linecount" value="<%= bean.linecount < 0 ? 1 : bean.linecount %>"></td></tr>
<% if (bean.userpw) { %>
<tr><td>user</td><td><input name="user" value="<%= HtmlUtil.escape(bean.user) %>"></td></tr>
<tr><td>password</td><td><input type="password" name="password" value="<%= HtmlUtil.escape(bean.password.length() > 0 ? GwPstnEdit.DISP_PW : "") %>"></td></tr>
<% } %>
<tr><td>account</td><td><input name="acount" value="<%= HtmlUtil.escape(bean.acount) %>"></td></tr>
<% if (bean.kddi_dialin) { %><tr><td>dial-in</td><td><input name="dialin" value="<%= HtmlUtil.escape(bean.dialin) %>"></td></tr><% } %>
<tr><td>register</td><td><select name="register"><option value="true">yes</option><option value="false"<%= "false".equals(bean.register) ? " selected" : "" %>>no</option></select></td></tr>
<tr><td>primary</td><td><%= local("pri", bean.local_type_pri, bean.local_phone_pri, bean.local_pri, bean.local_port_pri) %></td></tr>
<tr><td>secondary</td><td><%= local("sec", bean.local_type_sec, bean.local_phone_sec, bean.local_sec, bean.local_port_sec) %></td></tr>
<tr><td>timeout</td><td><input name="timeout" value="<%= HtmlUtil.escape(bean.timeout) %>"></td></tr>
<tr><td>error code</td><td><input name="errorcode" value="<%= HtmlUtil.escape(bean.errorcode) %>"></td></tr>
<tr><td>recovery</td><td><input name="recovery" value="<%= HtmlUtil.escape(bean.recovery) %>"></td></tr>
</table>
<button name="operation" value="save">Save</button>
<button name="operation" value="back">Back</button>
</form>
</body>
</html>
