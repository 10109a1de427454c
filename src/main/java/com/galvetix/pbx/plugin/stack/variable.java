/*
 * Reads or writes a public static field named by a management request. exec splits
 * "<class>.<field>" at the last dot, finds the field by reflection and either returns its value or
 * sets it from the text after '='.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.Util;

import java.lang.reflect.Field;

/**
 * Get/Set a value of the variable.
 */
public class variable extends ManagementThread implements DialPluginInterface {

	public void run() {
		log.println("variable : processing.", loglevel, 1);
		SIPpacket p = null;
		Exception x = null;
		try {
			p = receive();
			String param = p.header.get("Param", "param");
			sendResponseSession(p, null, exec(param));
		}
		catch (Exception ex) {
			x = ex;
		}
		close(x);
	}

	public String exec(String param) {
		if (param == null) {
			return "Usage: <field name>=<value>";
		}
		// The first '=' splits name from value, so "a.b.C.X=1=2" sets X of a.b.C from "1=2".
		int idx = param.indexOf('=');
		try {
			if (idx < 0) {
				// get
				String name = param;
				int idx2 = name.lastIndexOf('.');
				if (idx2 < 0) {
					return "Usage: <field name>[=<value>]";
				}

				Field f = Class.forName(name.substring(0, idx2).trim()).getField(
					name.substring(idx2 + 1).trim());
				// Passing null as the object only works for static fields; an instance field
				// throws and the stack text is returned.
				return String.valueOf(f.get(null));
			}
			else {
				// set
				String name = param.substring(0, idx).trim();
				String value = param.substring(idx + 1).trim();
				int idx2 = name.lastIndexOf('.');
				if (idx2 < 0) {
					return "Usage: <field name>=<value>";
				}

				Field f = Class.forName(name.substring(0, idx2).trim()).getField(
					name.substring(idx2 + 1).trim());
				// The raw value string is handed to ReflectUtil.setField for the static field.
				ReflectUtil.setField(f, null, value);
				return "succeeded.";
			}
		}
		catch (Exception ex) {
			// Any failure, such as an unknown class or field, returns the stack trace text as the
			// response.
			return Util.getStackString(ex);
		}
	}

}
