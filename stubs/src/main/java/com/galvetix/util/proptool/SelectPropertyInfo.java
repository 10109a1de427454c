/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * choice among the value=label entries of prop (attribute names left out), in the order the
 * template gave them, else sorted by value. The value must be one of the choices. */
package com.galvetix.util.proptool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SelectPropertyInfo extends PropertyInfo {

	public static final String TYPE = "select";

	static final List ATTRIBUTES = Arrays.asList(new String[] { "comment", "disabled", "access.level", "user.level",
			"vnmode-only", "mm-hidden", "max", "min", "maxlength", "rows", "label", "script" });

	/** Set by PropertiesTemplateLoader: the values in template order. */
	String[] order;

	public String[] getValues() {
		if (order != null) return order.clone();
		ArrayList l = new ArrayList();
		for (Object k : prop.keySet()) {
			if (!ATTRIBUTES.contains(k)) l.add(k);
		}
		Collections.sort(l, (a, b) -> {
			String x = (String) a, y = (String) b;
			try {
				return Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				return x.compareTo(y);
			}
		});
		return (String[]) l.toArray(new String[l.size()]);
	}

	/** The labels, in the order of getValues(). */
	public String[] getOptions() {
		String[] v = getValues();
		String[] o = new String[v.length];
		for (int i = 0; i < v.length; i++) o[i] = prop.getProperty(v[i], v[i]);
		return o;
	}

	public String toValue(String value, Properties messages) throws PropWrongValueException {
		if (value == null) return strDefault;
		String[] v = getValues();
		if (v.length == 0 || Arrays.asList(v).contains(value)) return value;
		throw new PropWrongValueException(strCaption + ": " + message(messages, SelectPropertyInfo.class, "NOT_A_CHOICE", "not one of the choices"));
	}
}
