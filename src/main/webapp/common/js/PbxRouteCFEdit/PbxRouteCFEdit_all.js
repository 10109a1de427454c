/*
 * The custom field rows of PbxRouteCFEdit: rows made from the page's template row
 * (tbody#templaterow-fieldrows) in tbody#rows-fieldrows, reordered by drag and drop, deleted with
 * one undo, and posted as f<N>.type|vname|fieldname|initval|inputrule|show_list|show_tenant_list|
 * editable_by_tenant|desc, N from 1 in the shown order (PbxRouteCFEdit.getFromParam).
 * A variable name (an option of the template's vname select) that a row has chosen is
 * "unselectable" for the other rows: the page's callbacks add and remove the option in the rows
 * as names become selectable or unselectable.
 */
define([ "dojo/parser", "dijit/registry", "dojo/dnd/Source", "dojo/aspect" ],
	function( parser, registry, Source, aspect ){

	// A form field of a row.
	function Param( widget ){
		this.widget = widget;
	}
	Param.prototype.getWidget = function(){
		return this.widget;
	};

	// A row: its widgets by field name.
	function Fieldrow( element ){
		this.element = element;
		this.params = {};
		element._fieldrow = this;
		var widgets = registry.findWidgets( element );
		for( var i = 0; i < widgets.length; i++ ){
			this.params[ widgets[i].name ] = new Param( widgets[i] );
		}
	}
	Fieldrow.prototype = {
		getParam : function( name ){
			return this.params[ name ] || null;
		},
		getParamValue : function( name ){
			return this.params[ name ].widget.get( "value" );
		},
		setParamValue : function( name, value ){
			var w = this.params[ name ].widget;
			if( "checked" in w ){
				w.set( "checked", !!value );
			}else{
				w.set( "value", value );
			}
		},
		// Names the posted fields of the row f<no>.<name>.
		setNo : function( no ){
			for( var name in this.params ){
				var w = this.params[ name ].widget;
				( w.valueNode || w.focusNode ).name = "f" + no + "." + name;
			}
		},
		destroy : function(){
			for( var name in this.params ){
				this.params[ name ].widget.destroyRecursive();
			}
		}
	};

	// A variable name of the template: its <option>.
	function TemplateVname( element, index ){
		this.element = element;
		this.index = index;
	}
	TemplateVname.prototype = {
		getElement : function(){
			return this.element;
		},
		getElementIndex : function(){
			return this.index;
		},
		getDojoOptionElementValueMap : function(){
			return { value : this.element.value, label : this.element.innerHTML };
		}
	};

	// The template's variable names ("---" is none) and which of them rows have chosen.
	function TemplateVnames( select ){
		this.all = [];
		this.unselectable = [];
		for( var i = 0; i < select.options.length; i++ ){
			if( select.options[i].value !== "" ){
				this.all.push( new TemplateVname( select.options[i], i ) );
			}
		}
	}
	TemplateVnames.prototype = {
		getTemplateVnameByValue : function( value ){
			for( var i = 0; i < this.all.length; i++ ){
				if( this.all[i].element.value === value ){
					return this.all[i];
				}
			}
			return null;
		},
		getUnselectableIndexByVname : function( vname ){
			for( var i = 0; i < this.unselectable.length; i++ ){
				if( this.unselectable[i].element.value === vname ){
					return i;
				}
			}
			return -1;
		},
		getUnselectableTemplateVnames : function(){
			return this.unselectable.slice( 0 );
		},
		getSelectableTemplateVnames : function(){
			var list = [];
			for( var i = 0; i < this.all.length; i++ ){
				if( this.getUnselectableIndexByVname( this.all[i].element.value ) === -1 ){
					list.push( this.all[i] );
				}
			}
			return list;
		},
		// Takes over the names the rows have chosen; calls back for each name that changed state.
		update : function( chosen, onSelectable, onUnselectable ){
			for( var i = 0; i < this.all.length; i++ ){
				var t = this.all[i], index = this.getUnselectableIndexByVname( t.element.value );
				if( chosen[ t.element.value ] && index === -1 ){
					this.unselectable.push( t );
					onUnselectable( t );
				}else if( !chosen[ t.element.value ] && index !== -1 ){
					this.unselectable.splice( index, 1 );
					onSelectable( t );
				}
			}
		}
	};

	// The rows of tbody, in the shown order.
	function Fieldrows( tbody, template ){
		this.tbody = tbody;
		this.template = template;
		this.templateVnames = new TemplateVnames( template.querySelector( "select[name=vname]" ) );
	}
	Fieldrows.prototype = {
		getRowCount : function(){
			return this.tbody.rows.length;
		},
		// Row no (from 1), or null.
		findRowByNo : function( no ){
			var tr = this.tbody.rows[ no - 1 ];
			return tr ? tr._fieldrow : null;
		},
		findRowByChildElement : function( e ){
			while( e && e.parentNode !== this.tbody ){
				e = e.parentNode;
			}
			return e ? e._fieldrow : null;
		},
		getTemplateVnames : function(){
			return this.templateVnames;
		},
		renumber : function(){
			for( var i = 0; i < this.tbody.rows.length; i++ ){
				this.tbody.rows[i]._fieldrow.setNo( i + 1 );
			}
		}
	};

	// The last deleted row and where it stood.
	function DeleteFieldRowOperation( row, next ){
		this.row = row;
		this.next = next;
	}
	DeleteFieldRowOperation.prototype.getRowParamValue = function( name ){
		return this.row.getParamValue( name );
	};

	function PbxRouteCFEdit_Page( onTemplateVnameSelectable, onTemplateVnameUnselectable ){
		this.onSelectable = onTemplateVnameSelectable;
		this.onUnselectable = onTemplateVnameUnselectable;
		this.fieldrows = new Fieldrows( document.getElementById( "rows-fieldrows" ),
			document.getElementById( "templaterow-fieldrows" ) );
		this.deleteOperation = null;
		this.source = new Source( this.fieldrows.tbody, { withHandles : true, copyState : function(){ return false; } } );
		var fieldrows = this.fieldrows;
		aspect.after( this.source, "onDrop", function(){ fieldrows.renumber(); } );
	}
	PbxRouteCFEdit_Page.prototype = {
		getFieldrows : function(){
			return this.fieldrows;
		},

		addFieldrow : function(){
			var tr = this.fieldrows.template.rows[0].cloneNode( true );
			this.fieldrows.tbody.appendChild( tr );
			parser.parse( tr );
			var row = new Fieldrow( tr ), page = this;
			row.getParam( "vname" ).getWidget().watch( "value", function(){ page._vnamesChanged(); } );
			this._changed();
			return row;
		},

		// sender: an element of the row.
		deleteFieldrow : function( sender ){
			var row = this.fieldrows.findRowByChildElement( sender );
			if( !row ){
				return null;
			}
			this.removeUndo();
			this.deleteOperation = new DeleteFieldRowOperation( row, row.element.nextSibling );
			this.fieldrows.tbody.removeChild( row.element );
			document.getElementById( "div_undo" ).style.visibility = "visible";
			this._changed();
			this._vnamesChanged();
			return row;
		},

		getLatestDeleteFieldRowOperation : function(){
			return this.deleteOperation;
		},

		// Forgets the last deleted row.
		removeUndo : function(){
			if( this.deleteOperation ){
				this.deleteOperation.row.destroy();
				this.deleteOperation = null;
			}
			document.getElementById( "div_undo" ).style.visibility = "hidden";
		},

		// Puts the last deleted row back where it stood and returns it.
		undo : function(){
			var op = this.deleteOperation;
			if( !op ){
				return null;
			}
			this.deleteOperation = null;
			document.getElementById( "div_undo" ).style.visibility = "hidden";
			this.fieldrows.tbody.insertBefore( op.row.element,
				op.next && op.next.parentNode === this.fieldrows.tbody ? op.next : null );
			this._changed();
			this._vnamesChanged();
			return op.row;
		},

		_changed : function(){
			this.source.sync();
			this.fieldrows.renumber();
		},

		// The rows' names are taken over after the current change has run its course (as a
		// widget's onChange), so that the page first mends the options of the changed row.
		_vnamesChanged : function(){
			if( this._pending ){
				return;
			}
			this._pending = true;
			var page = this;
			setTimeout( function(){
				page._pending = false;
				var chosen = {}, rows = page.fieldrows;
				for( var i = 1; i <= rows.getRowCount(); i++ ){
					chosen[ rows.findRowByNo( i ).getParamValue( "vname" ) ] = true;
				}
				rows.getTemplateVnames().update( chosen, page.onSelectable, page.onUnselectable );
			}, 0 );
		}
	};

	return { PbxRouteCFEdit_Page : PbxRouteCFEdit_Page };
});
