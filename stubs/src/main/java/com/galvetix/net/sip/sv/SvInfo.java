/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * edition and product name the server was started with (the name goes into its Server header). */
package com.galvetix.net.sip.sv;

public class SvInfo {
	private static int edition = 1;
	private static String productName = null;

	public static void setEdition(int e) {
		edition = e;
	}

	public static int getEdition() {
		return edition;
	}

	public static void setProductName(String name) {
		productName = name;
	}

	public static String getProductName() {
		return productName;
	}
}
