/*
 * Serves the page that edits custom field definitions, either for one route or for the global
 * default set chosen by type "gval". exec checks access, picks the field-character set from the
 * type, and then either saves with update, redirects back to a list page, or only reads. After a
 * save, read runs again so the page shows the stored values. update builds the field list with
 * getFromParam, saves it through mergeAndSaveCustomFieldInfo, and notifies UserManager that the
 * ".cf" data changed.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

public class PbxRouteCFEdit extends PbxRoute {
	// # of input forms to add the new custom field
	public static int ADD_FIELD_COUNT = 6;

	// per route or default
	public String routename;

	// value type ( gval, rval or val )
	public String type;

	// cf = custom field
	public ArrayList al;

	public String desc = "";
	public String script = "";
	public String tenant_initval = "";
	public boolean edit_tenant = true;
	public short acc = 0;

	public String rname = "";
	public char[] vchar = null;

	protected boolean exec() throws IOException {
		if (false == checkAccess((short) 0)) {
			return false;
		}
		// When a message is already set, the page shows only that message: al and vchar are set to
		// empty values and read() is never reached, since it needs vchar[0].
		if (this.message.length() > 0) {
			this.al = new ArrayList();
			vchar = new char[0];
			return true;
		} else if (this.systemmessage.length() > 0) {
			this.message = this.systemmessage;
			this.al = new ArrayList();
			vchar = new char[0];
			return true;
		}
		// get route name
		routename = getParam("routename", null);
		type = getParam("type", "");
		// "gval" ignores any routename and uses the empty name, which update later reports as
		// "@g". Any other type must supply routename.
		if ("gval".equals(type)) {
			routename = "";
		} else if (routename == null) {
			// missing required parameter
			sendError(404);
			return false;
		}
		// select the value chars by type
		vchar = "rval".equals(type) ? RVAL_CHAR : ("val".equals(type) ? VAL_CHAR : GVAL_CHAR);
		rname = getParam("rname", "");

		// get operation
		String operation = getParam("operation", null);
		if ("update".equals(operation)) {
			update();
			return this.read();
		}
		if ("back".equals(operation)) {
			this.removeParam("operation");
			// redirect to parent form
			if ("gval".equals(type)) {
				// redirect to list form
				this.go("pbxadmin.web.PbxRouteList&etype=setting");
			} else {
				// redirect to list form
				this.go("pbxadmin.web.PbxRouteVList");
			}
			return false;
		}

		return this.read();
	}

	private boolean read() throws IOException {
		// read the custom field information
		CustomFieldSet set = getCustomFieldInfo(routename, vchar[0]);
		if (set == null) {
			desc = "";
			this.script = "";
			this.acc = 0;
			al = getDefaultCustomFields(vchar);
			edit_tenant = true;
			tenant_initval = "";
		} else {
			// use the stored custom fields
			al = set.cf;
			desc = set.desc;
			this.script = set.script;
			this.acc = set.acc;
			this.edit_tenant = set.edit_tenant;
			this.tenant_initval = set.tenant_initval;
		}

		return true;
	}

	private void update() throws IOException {
		// Each form key starts with vchar[0]; a char plus a String gives a String key such as
		// vchar[0] + ".acc". A missing or non-numeric acc becomes 1.
		short acc = StringUtil.toShort(getParam(vchar[0] + ".acc", "1"), (short) 1);
		String initval = getParam(vchar[0] + ".tenant_initval", "");
		// Only "on" enables tenant editing; the default "true" is not "on", so an absent checkbox
		// gives false.
		boolean editP = "on".equals(getParam(vchar[0] + ".edit_tenant", "true"));
		mergeAndSaveCustomFieldInfo(routename, getFromParam(), vchar, getParam(this.vchar[0] + ".desc", ""), getParam(this.vchar[0] + ".script", ""), String.valueOf(acc), initval, editP);
		if (routename.length() == 0) {
			UserManager.updatedNotify("u-a,@g,.cf");
		} else {
			UserManager.updatedNotify("u-a," + routename + ",.cf");
		}
		this.message = getMessage("com.galvetix.pbxadmin.SAVED");

	}

	/**
	 * get custom field information from the request parameters
	 */

	public ArrayList getFromParam() throws IOException {
		ArrayList cfs = new ArrayList();
		// Scans f1., f2., … and stops at the first index with no vname. Example: f1 has type 3, f2
		// has an empty type (parsed to 0, so skipped), and f3 is missing, so the result holds only
		// f1.
		for (int i = 1; ; i++) {
			String key = "f" + i + ".";
			String vname = getParam(key + "vname", null);
			if (vname == null) {
				break;
			}
			// retrieve custom field value
			CustomField cf = new CustomField();
			cf.vname = vname;
			cf.type = StringUtil.toShort(getParam(key + "type", ""), (short) 0);

			if (cf.type == 0) {
				continue;
			}

			cf.fieldname = getParam(key + "fieldname", "");

			cf.initval = getParam(key + "initval", "");

			cf.inputrule = getParam(key + "inputrule", "");

			cf.desc = getParam(key + "desc", "");
			// Password fields and fields of type 4 or 5 are never shown in either list, whatever
			// the form says.
			if ("v_password".equals(cf.vname)) {
				cf.show_list = false;
				cf.show_tenant_list = false;
				cf.editable_by_tenant = "on".equals(getParam(key + "editable_by_tenant", ""));
			} else {
				if (cf.type == 4 || cf.type == 5) {
					cf.show_list = false;
					cf.show_tenant_list = false;
				} else {
					cf.show_list = "on".equals(getParam(key + "show_list", ""));
					cf.show_tenant_list = "on".equals(getParam(key + "show_tenant_list", ""));
				}
				cf.editable_by_tenant = "on".equals(getParam(key + "editable_by_tenant", ""));
			}

			// skip fields of type 1, 2 or 6 that have no vname
			if (vname.length() > 0 || (cf.type != 1 && cf.type != 2 && cf.type != 6)) {
				cfs.add(cf);
			}
		}

		return cfs;
	}
}
