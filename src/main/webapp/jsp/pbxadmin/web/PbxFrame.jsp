<%-- Navigation frame (bean pbxadmin.web.PbxFrame): the menu categories the bean built (JSON) as
     lists of links on the left, the page "go" in the frame on the right. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.Iterator,org.json.simple.JSONArray,org.json.simple.JSONObject,org.json.simple.JSONValue,com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbxadmin.web.PbxFrame" %><%!
    // A menu link is a bean name (with &k=v parameters) or a javascript: call of the original frame.
    static String href(String link, String wn) {
        if (link.startsWith("javascript:")) return null;
        return "gate?bean=" + link + "&_wn=" + NetUtil.encodeURLParam(wn, "UTF-8");
    }
%><%
PbxFrame bean = (PbxFrame) Bean.getBean(request, response);
String wn = bean._wn;
JSONArray cats = (JSONArray) JSONValue.parse(bean.categories);
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>PBX Administration</title></head>
<body>
<table style="width:100%;height:95vh"><tr>
<td style="vertical-align:top;width:15em">
<% for (Iterator ic = cats.iterator(); ic.hasNext();) {
    JSONObject cat = (JSONObject) ic.next(); %>
<h4><%= HtmlUtil.escape(cat.get("title")) %></h4>
<ul>
<%  for (Iterator ii = ((JSONArray) cat.get("items")).iterator(); ii.hasNext();) {
        JSONObject item = (JSONObject) ii.next();
        String h = href((String) item.get("link"), wn);
        if (h == null) continue; %>
<li><a href="<%= HtmlUtil.escape(h) %>" target="content"><%= HtmlUtil.escape(item.get("content")) %></a></li>
<%  } %>
</ul>
<% } %>
<p><a href="gate?bean=pbxadmin.web.PbxLogin&amp;_wn=<%= HtmlUtil.escape(NetUtil.encodeURLParam(wn, "UTF-8")) %>" target="_top">Logout</a></p>
</td>
<td style="vertical-align:top"><iframe name="content" style="width:100%;height:100%;border:0" src="<%= HtmlUtil.escape(href(bean.go, wn)) %>"></iframe></td>
</tr></table>
</body>
</html>
