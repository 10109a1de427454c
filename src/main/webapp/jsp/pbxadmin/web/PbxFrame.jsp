<%-- Navigation frame (bean pbxadmin.web.PbxFrame): the side menu on the left, the tab bar and the
     content frame (first page: "go") on the right. The pages in the content frame call it as
     window.parent._FRAME_PAGE: getAdminFrame().setTabMenu(tabMenuData, selectedId),
     getAdminFrame().getContentPageSnapshot().enterTenant(tenant), getWindow(). The side menu starts
     with those of the categories the bean built that the logged-in kind sees, and is drawn again from each page's _SIDEMENU_CATEGORIES;
     "javascript:" items call enterExtension(), refreshPage() here or the page's own function. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.galvetix.web.Bean,com.galvetix.util.HtmlUtil,com.galvetix.util.NetUtil,com.galvetix.pbxadmin.web.PbxFrame" %><%
PbxFrame bean = (PbxFrame) Bean.getBean(request, response);
String wnq = NetUtil.encodeURLParam(bean._wn, "UTF-8");
%><!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>PBX Administration</title>
<script type="text/javascript">
var _wn = "<%= HtmlUtil.escapeDq(bean._wn) %>";
window.name = _wn;

function contentWindow(){
	return document.getElementById("content").contentWindow;
}

// A menu or tab link "pbxadmin.web.X&k=v" opens in the content frame with the common parameters
// of the page shown there (window, tenant, user), or with the window name alone.
function openPage( link ){
	var w = contentWindow(), url = "gate?bean=" + link;
	if( w._CONTENT_PAGE && w.addCommonParamsToString ){
		url = w.addCommonParamsToString( url );
	}else{
		url += "&_wn=" + encodeURIComponent( _wn );
	}
	w.location.href = url;
}

function runLink( link ){
	if( typeof link == "function" ){
		link();
		return;
	}
	var m = /^javascript:\s*(\w+)\(\);?$/.exec( link );
	if( m ){
		(window[ m[1] ] || contentWindow()[ m[1] ])();
	}else{
		openPage( link );
	}
}

function enterExtension(){
	openPage( "pbxadmin.web.PbxUserList" );
}

function refreshPage(){
	location.reload();
}

function drawSideMenu( categories ){
	var menu = document.getElementById( "sidemenu" );
	menu.innerHTML = "";
	for( var i = 0; i < categories.length; i++ ){
		var h = document.createElement( "h4" );
		h.textContent = categories[i].title;
		menu.appendChild( h );
		var ul = document.createElement( "ul" );
		var items = categories[i].items || [];
		for( var j = 0; j < items.length; j++ ){
			var a = document.createElement( "a" );
			a.href = "#";
			a.textContent = items[j].content;
			a.onclick = (function( link ){ return function(){ runLink( link ); return false; }; })( items[j].link );
			if( items[j].selected ){
				a.style.fontWeight = "bold";
			}
			var li = document.createElement( "li" );
			li.appendChild( a );
			ul.appendChild( li );
		}
		menu.appendChild( ul );
	}
}

var tabDocument = null;

var adminFrame = {
	// tabMenuData: rows of tabs {name, id, bean}; the tab selectedId shows without a link.
	setTabMenu : function( tabMenuData, selectedId ){
		tabDocument = contentWindow().document;
		var bar = document.getElementById( "tabmenu" );
		bar.innerHTML = "";
		for( var i = 0; i < tabMenuData.length; i++ ){
			var row = document.createElement( "div" );
			for( var j = 0; j < tabMenuData[i].length; j++ ){
				var tab = tabMenuData[i][j], e;
				if( tab.id == selectedId ){
					e = document.createElement( "b" );
				}else{
					e = document.createElement( "a" );
					e.href = "#";
					e.onclick = (function( link ){ return function(){ openPage( link ); return false; }; })( tab.bean );
				}
				e.textContent = tab.name;
				row.appendChild( e );
				row.appendChild( document.createTextNode( " | " ) );
			}
			bar.appendChild( row );
		}
	},
	getContentPageSnapshot : function(){
		return {
			enterTenant : function( tenant ){
				contentWindow().location.href = "gate?bean=pbxadmin.web.PbxTenantList&operation=login&tenant="
					+ encodeURIComponent( tenant ) + "&_wn=" + encodeURIComponent( _wn );
			}
		};
	}
};

_FRAME_PAGE = {
	getAdminFrame : function(){ return adminFrame; },
	getWindow : function(){ return window; }
};

// Each page loaded: its side menu, and no tabs unless it set them.
function onContentLoad(){
	var w = contentWindow();
	if( tabDocument != w.document ){
		document.getElementById( "tabmenu" ).innerHTML = "";
	}
	if( w._SIDEMENU_CATEGORIES ){
		drawSideMenu( w._SIDEMENU_CATEGORIES );
	}
}
</script>
</head>
<body>
<table style="width:100%;height:95vh"><tr>
<td style="vertical-align:top;width:15em">
<div id="sidemenu"></div>
<p><a href="gate?bean=pbxadmin.web.PbxLogin&amp;_wn=<%= HtmlUtil.escape(wnq) %>" target="_top">Logout</a></p>
</td>
<td style="vertical-align:top">
<div id="tabmenu"></div>
<iframe id="content" name="content" style="width:100%;height:90vh;border:0" onload="onContentLoad()"
 src="gate?bean=<%= HtmlUtil.escape(bean.go) %>&amp;_wn=<%= HtmlUtil.escape(wnq) %>"></iframe>
</td>
</tr></table>
<script type="text/javascript">
// Until a page draws its own menu, the categories of the logged-in kind, as the pages draw them:
// a user's, a tenant administrator's, or the system administrator's.
var shown = " <%= !bean.bAdmin ? "usermenu" : bean.isTenant() ? "tenantmenu" : "pbxmenu sipservermenu system maintenance" %> ";
// (the web phone item shows only where a page offers it: over https, with the web phone allowed)
drawSideMenu( <%= bean.categories %>.filter( function( c ){
	c.items = c.items.filter( function( item ){ return item.link != "javascript:webphone();"; } );
	return shown.indexOf( " " + c.category_id + " " ) >= 0;
} ) );
</script>
</body>
</html>
