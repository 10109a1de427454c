/*
 * The page object of every admin page (PbxTop: _CONTENT_PAGE = new PbxContentPage(variables)).
 * Links, forms, pop-ups and XHR queries of the page go to the gate with the page's common
 * parameters, so that they stay in the logged-in window: the window name _wn and, when the page
 * has them, the process tenant _prtenant and the process user _pruser (PbxAdminBase).
 * A link is a bean ("pbxadmin.web.X&k=v"), a query ("bean=pbxadmin.web.X&k=v") or a gate URL
 * ("gate?bean=...").
 */
define([], function(){

	var COMMON_PARAMS = [ "_wn", "_prtenant", "_pruser" ];

	function PbxContentPage( variables ){
		this.variables = variables;
		this.window__ = variables.window__ || window;
	}

	PbxContentPage.prototype = {

		// The common parameters the page has, as name/value pairs.
		_commonParams : function(){
			var params = [];
			for( var i = 0; i < COMMON_PARAMS.length; i++ ){
				var v = this.variables[ COMMON_PARAMS[i] ];
				if( v !== undefined && v !== null ){
					params.push( [ COMMON_PARAMS[i], v ] );
				}
			}
			return params;
		},

		// s with each common parameter it does not carry yet appended ("&name=value").
		addCommonParamsToString : function( s ){
			var params = this._commonParams();
			for( var i = 0; i < params.length; i++ ){
				if( !new RegExp( "(^|[?&])" + params[i][0] + "=" ).test( s ) ){
					s += ( s.indexOf( "?" ) < 0 && s.indexOf( "=" ) < 0 ? "?" : "&" )
						+ params[i][0] + "=" + encodeURIComponent( params[i][1] );
				}
			}
			return s;
		},

		// Sets the common parameters into a query map (e.g. of an XHR request) that lacks them.
		setCommonParamsToMap : function( oMap ){
			var params = this._commonParams();
			for( var i = 0; i < params.length; i++ ){
				if( oMap[ params[i][0] ] === undefined ){
					oMap[ params[i][0] ] = params[i][1];
				}
			}
		},

		// The gate URL of a bean, a query or a gate URL, with the common parameters.
		toGateUrl : function( queryOrGateUrl ){
			var url = queryOrGateUrl;
			if( url.indexOf( "gate?" ) !== 0 ){
				url = "gate?" + ( url.indexOf( "bean=" ) === 0 ? url : "bean=" + url );
			}
			return this.addCommonParamsToString( url );
		},

		// Opens a bean or query in this window (no target, "_self") or in the named one.
		go : function( s, openTarget ){
			var url = this.toGateUrl( s );
			if( !openTarget || openTarget === "_self" ){
				this.window__.location.href = url;
			}else{
				this.window__.open( url, openTarget );
			}
		},

		// Submits a form of the page with the common parameters as hidden fields.
		submitForm : function( f ){
			var params = this._commonParams();
			for( var i = 0; i < params.length; i++ ){
				if( !f.elements[ params[i][0] ] ){
					var e = f.ownerDocument.createElement( "input" );
					e.type = "hidden";
					e.name = params[i][0];
					e.value = params[i][1];
					f.appendChild( e );
				}
			}
			f.submit();
		},

		windowOpen : function( url, name, features ){
			return this.window__.open( this.toGateUrl( url ), name, features );
		},

		// The frame page around the admin pages (PbxFrame: _FRAME_PAGE).
		getFramePage : function(){
			return this.window__.parent._FRAME_PAGE;
		},

		// Called right before the body shows (every before-display callback has finished); the
		// frame reads the page's side menu (_SIDEMENU_CATEGORIES) when the page has loaded.
		onShowDocumentBody : function(){
		}
	};

	return PbxContentPage;
});
