/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * one-line text field; the attribute maxlength limits its length. */
package com.galvetix.util.proptool;

import java.util.Properties;

public class TextPropertyInfo extends PropertyInfo {

	public static final String TYPE = "text";

	/** The maxlength attribute, Integer.MAX_VALUE when unset. */
	public int getMaxLength() {
		try {
			return Integer.parseInt(prop.getProperty("maxlength", "").trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	public String toValue(String value, Properties messages) throws PropWrongValueException {
		if (value == null) return strDefault;
		if (value.length() > getMaxLength()) {
			throw new PropWrongValueException(strCaption + ": "
					+ message(messages, TextPropertyInfo.class, "TOO_LONG", "at most " + getMaxLength() + " characters"));
		}
		return value;
	}
}
