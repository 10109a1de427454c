/*
 * Option helpers for dijit/form/Select widgets (PbxRouteCFEdit): options by index.
 */
define([], function(){

	return {
		// The index of the option of value (without value: of the selected one); -1 if none.
		getOptionIndex : function( wSelect, value ){
			if( arguments.length < 2 ){
				value = wSelect.get( "value" );
			}
			var opts = wSelect.getOptions();
			for( var i = 0; i < opts.length; i++ ){
				if( opts[i].value == value ){
					return i;
				}
			}
			return -1;
		},

		// Selects the option at index.
		setOptionIndex : function( wSelect, index ){
			wSelect.set( "value", wSelect.getOptions( index ).value );
		},

		// Inserts option ({value, label}) before the option at index (at the end when index is the
		// count); returns its index.
		insertOption : function( wSelect, option, index ){
			var opts = wSelect.getOptions();
			var tail = opts.splice( index, opts.length - index );
			wSelect.addOption( [ option ].concat( tail ) );
			return index;
		}
	};
});
