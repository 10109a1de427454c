/*
 * A filter box that can be shown or hidden (PbxRouteList): new HideFilter(cookieName, eShow, eHide)
 * shows eShow (the filter and its "Hide" link) or eHide (the "Show" link) as the cookie remembers,
 * hidden at first; setShow(b) switches and remembers.
 */
define([ "dojo/cookie" ], function( cookie ){

	function HideFilter( cookieName, eShow, eHide ){
		this.cookieName = cookieName;
		this.eShow = eShow;
		this.eHide = eHide;
		this._display( cookie( cookieName ) === "true" );
	}

	HideFilter.prototype = {
		setShow : function( show ){
			cookie( this.cookieName, String( show ), { expires : 90 } );
			this._display( show );
		},

		_display : function( show ){
			this.eShow.style.display = show ? "block" : "none";
			this.eHide.style.display = show ? "none" : "block";
		}
	};

	return HideFilter;
});
