/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * multi-line text field with the attribute rows (default 4). */
package com.galvetix.util.proptool;

public class TextareaPropertyInfo extends TextPropertyInfo {

	public static final String TYPE = "textarea";

	public int getRows() {
		try {
			return Integer.parseInt(prop.getProperty("rows", "4").trim());
		} catch (NumberFormatException e) {
			return 4;
		}
	}
}
