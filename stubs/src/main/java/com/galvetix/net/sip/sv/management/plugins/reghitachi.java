/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * phone-type prefixes the admin counts per tenant (values are this stand-in's choice). */
package com.galvetix.net.sip.sv.management.plugins;

public class reghitachi {
	public static String PHONETYPE_CL = "CL";
	public static String PHONETYPE_SC = "SC";
}
