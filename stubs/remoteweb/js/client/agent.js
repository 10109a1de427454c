/*
 * Stand-in for the remote-support agent script of the maker's remote web portal, which the
 * support page (PbxSupport) loads from REMOTEWEB_JS_ROOT_URL + "/agent.js" (an outside service
 * that can't be had here). The build copies it into the war at remoteweb/js/client/, and the
 * shipped config.properties points REMOTEWEB_JS_ROOT_URL there.
 * RwAgentForm is the support request form with only the members the page calls: it shows the
 * product details the page hands it and the start URL a supporter opens to reach this admin
 * (there is no portal to connect to).
 */
function RwAgentForm( visible ){
	this.startUrl = "";
	this.httpdRequestCount = 1;
	this.tenant = "";
	this.innerHTML = "";
	this.node = null;
	if( visible ){
		this.setVisible( true );
	}
}

RwAgentForm.prototype.setStartUrl = function( url ){
	this.startUrl = url;
};

// The number of HTTP requests the agent relays at a time.
RwAgentForm.prototype.setHttpdRequestCount = function( count ){
	this.httpdRequestCount = count;
};

// The support contract (tenant) the request is checked against.
RwAgentForm.prototype.setTenantForCheck = function( tenant ){
	this.tenant = tenant;
};

// The form's fields (HTML) below its own.
RwAgentForm.prototype.setInnerHTML = function( html ){
	this.innerHTML = html;
};

RwAgentForm.prototype.setVisible = function( visible ){
	if( visible && !this.node ){
		var form = this;
		var div = document.createElement( "div" );
		div.className = "rwAgentForm";
		div.innerHTML = "<fieldset><legend>Remote support</legend>" + this.innerHTML
			+ "<div><label>Support ID</label> <input type=\"text\" name=\"tenant\" size=\"30\" readonly></div>"
			+ "<div><label>Start URL</label> <a></a></div>"
			+ "<div><button type=\"button\">Close</button></div></fieldset>";
		div.querySelector( "input[name=tenant]" ).value = this.tenant;
		var a = div.querySelector( "fieldset > div > a" );
		a.href = this.startUrl;
		a.target = "_blank";
		a.textContent = this.startUrl;
		div.querySelector( "fieldset > div > button" ).onclick = function(){ form.setVisible( false ); };
		document.body.appendChild( div );
		this.node = div;
	}
	if( this.node ){
		this.node.style.display = visible ? "block" : "none";
	}
};
