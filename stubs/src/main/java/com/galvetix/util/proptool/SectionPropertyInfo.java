/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * heading between the fields of a form; it carries no value. */
package com.galvetix.util.proptool;

public class SectionPropertyInfo extends PropertyInfo {

	public static final String TYPE = "section";

	public boolean hasValue() {
		return false;
	}
}
