/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * button that opens a page script: attribute label is its text, script the script function. */
package com.galvetix.util.proptool;

public class PopupPropertyInfo extends PropertyInfo {

	public static final String TYPE = "popup";

	public String getLavel() {
		return prop.getProperty("label", strCaption);
	}

	public String getScript() {
		return prop.getProperty("script", "");
	}
}
