/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a
 * choice shown as radio buttons; the same as SelectPropertyInfo otherwise. */
package com.galvetix.util.proptool;

public class RadioPropertyInfo extends SelectPropertyInfo {

	public static final String TYPE = "radio";
}
