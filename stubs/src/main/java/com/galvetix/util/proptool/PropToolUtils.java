/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): look-up
 * in a list of form fields. */
package com.galvetix.util.proptool;

public class PropToolUtils {

	/** Index of the field with this key, -1 when none. */
	public static int getIndexByKey(PropertyInfo[] pi, String key) {
		for (int i = 0; pi != null && i < pi.length; i++) {
			if (pi[i] != null && pi[i].strKey.equals(key)) return i;
		}
		return -1;
	}
}
