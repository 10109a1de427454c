/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * whole-number field, limited by the attributes min and max when set. */
package com.galvetix.util.proptool;

import java.util.Properties;

public class NumberPropertyInfo extends TextPropertyInfo {

	public static final String TYPE = "number";

	public String toValue(String value, Properties messages) throws PropWrongValueException {
		if (value == null) return strDefault;
		String v = value.trim();
		if (v.length() == 0) return v;
		long n;
		try {
			n = Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new PropWrongValueException(strCaption + ": " + message(messages, NumberPropertyInfo.class, "NOT_NUMBER", "not a number"));
		}
		String min = prop.getProperty("min"), max = prop.getProperty("max");
		try {
			if (min != null && n < Long.parseLong(min.trim()) || max != null && n > Long.parseLong(max.trim())) {
				throw new PropWrongValueException(strCaption + ": "
						+ message(messages, NumberPropertyInfo.class, "OUT_OF_RANGE", "out of range")
						+ " (" + (min == null ? "" : min.trim()) + "-" + (max == null ? "" : max.trim()) + ")");
			}
		} catch (NumberFormatException e) {
			// a malformed limit is not applied
		}
		return String.valueOf(n);
	}
}
