/*
 * Holds fixed English message texts for system events and a named log4j logger. format shortens a
 * message to MESSAGE_MAXLENGTH characters and turns line breaks into spaces. AutoUpdate logs
 * PBX_UPDATED through this logger after an update.
 */
package com.galvetix.pbxadmin;

import com.galvetix.util.StringUtil;

import org.apache.log4j.Logger;

public class SystemLog {
	/**
	 * Cut-off length used by format, counted before line breaks are replaced.
	 */
	public static int	MESSAGE_MAXLENGTH				= 90;
	
	public static String	WEBSERVER_START				= "Web Server initializing.";
	public static String	WEBSERVER_TERMINATED		= "Web Server terminating.";
	public static String	PBX_STARTED					= "PBX successfully started.";
	public static String	PBX_FAILED_TO_START			= "PBX failed to start.";
	public static String	PBX_TERMINATED				= "PBX terminated.";
	public static String	MDSV_STARTED				= "Media Server successfully started.";
	public static String	MDSV_FAILED_TO_START		= "Media Server failed to start.";
	public static String	MDSV_TERMINATED				= "Media Server terminated.";
	
	public static String	LICENSE_INVALID				= "License is invalid.";
	public static String	LICENSE_ACTIVATED			= "License was successfully activated.";
	public static String	LICENSE_OPTIONS_CHANGED		= "Optional License was successfully updated.";
	public static String	LICENSE_AUTO_ACTIVATED		= "License was successfully updated.";
	public static String	LICENSE_STOP				= "License is invalid. System has been terminated.";
	
	public static String	SETTINGS_CHANGED			= "Setting has been updated. ";
	public static String	PBX_UPDATED					= "PBX was updated.";
	public static String	DISCONNECT_COMMAND			= "The session was disconnected from Admintool.";
	
	public static String	CRITICAL_ERROR				= "Critical error has occurred!";
	
	public static String	PORT_MAPPING_FAILED			= "Port mapping failed.";
    public static String	PORT_UNMAPPING_FAILED		= "Port unmapping failed.";
    public static String	PORT_MAPPING_REMOVED        = "Port mapping removed.";
    /**
     * The $IPADDR$ and $PORT$ placeholders are not replaced by format.
     */
    public static String	PORT_MAPPING_SUCCEEDED      = "Port mapping added.($IPADDR$,$PORT$)";
    public static String	PORT_MAPPING_TIMEOUT        = "Port mapping expired.";
	
	public static Logger out			= Logger.getLogger("com.galvetix.pbxadmin.log.PBXADMIN");
	
	/**
	 * A null message throws at length(). The cut happens first, so a 100-character message keeps
	 * its first 90 characters; each \r\n inside then shrinks it by one.
	 */
	public static String format(String s)
	{
		if(s.length()>MESSAGE_MAXLENGTH)
			s	= s.substring(0,MESSAGE_MAXLENGTH);
		// \r\n is replaced before \n so a CRLF pair becomes one space, not a stray \r plus a
		// space; a cut that falls between \r and \n still leaves a lone \r.
		return StringUtil.replace(StringUtil.replace(s, "\r\n", " "), "\n", " ");
	}
	
	public static boolean F_VIRTUAL_NUMBERING	= true;
	
	public static String	PNUMBER_DUPLICATED	= "The phone number duplicated";
	
}
