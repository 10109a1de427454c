/* Stand-in for the maker's com.galvetix.util.proptool library (not served by any registry): a file
 * upload field; the file itself is handled by the page, not stored as a setting. */
package com.galvetix.util.proptool;

public class FilePropertyInfo extends PropertyInfo {

	public static final String TYPE = "file";
}
