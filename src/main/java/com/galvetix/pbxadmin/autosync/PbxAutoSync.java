package com.galvetix.pbxadmin.autosync;

/**
 * <pre>
 * Title: AutoSync commands and setting
 * Command codes used for auto sync and the order of their priority.
 * </pre>
 */
public interface PbxAutoSync {
	/**
	 * Short codes sent as auto sync commands.
	 */
	public static String USER_PROPERTIES = "u";
	public static String USER_BOX = "ub";
	public static String USER_BOX_PROPONLY = "ubp";
	public static String USER_REC = "ur";
	public static String TENANTS_PROPERTIES = "t";
	public static String SYSTEM_PROMPTS = "ps";
	public static String TENANT_PROMPTS = "pt";
	public static String USER_PROMPTS = "pu";
	public static String USER_TIMER = "mu";
	public static String PHONE_TYPE = "ph";
	public static String SYSTEM_NOTE = "ns";
	public static String ARS = "a";
	public static String SYSTEM_FILE = "fs";

	/**
	 * Each inner group is one priority level, from first to last; codes not listed have no place
	 * in this order.
	 */
	public static String[][] CMD_PRIORITY = {
		{
			TENANTS_PROPERTIES,
			SYSTEM_PROMPTS,
			SYSTEM_NOTE,
			ARS,
			SYSTEM_FILE
		},
		{
			USER_PROPERTIES
		},
		{
			USER_BOX,
			USER_BOX_PROPONLY,
			TENANT_PROMPTS,
			USER_PROMPTS,
			PHONE_TYPE
		}
	};
}
