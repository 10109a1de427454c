/*
 * Drives the route edit page in two modes. With etype "running", it sends reg, unreg or activate
 * commands to the PBX and then shows the route's live info from "ars_info". Otherwise it applies
 * one edit operation (update, new route, or a new, deleted or copied rule) and then loads the
 * route's properties into propDisplay for display. getFromParam turns the request into a
 * Properties set: checkboxes become true or false, payload lists are filtered, session timers and
 * resend rates are bounded, and DNIS numbers are merged into deployex values. Each successful
 * change notifies UserManager of the affected route files and writes a settings-changed log entry.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.CharUtilEx;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PbxRouteEdit extends PbxRoute {

	/**
	 * The least time kept between sending reg/unreg and asking the PBX for ars_info.
	 */
	public static int WAIT_AFTER_COMMAND = 1200; // (msec)
	/**
	 * getFromParam clamps a numeric resendrate into RESENDRATE_MIN..RESENDRATE_MAX.
	 */
	public static int RESENDRATE_MAX = 100;
	public static int RESENDRATE_MIN = 20;

	/**
	 * Passed to mergeAndSaveRoute together with the submitted properties.
	 */
	public static final String DISP_PW = "****";

	// Message
	public String INVALID_CHARACTER() {return getMessage("com.galvetix.pbxadmin.web.PbxRouteEdit.INVALID_CHARACTER");}
	public String REGISTERURI_ALLREADY_EXIST1() {return getMessage("jsp.pbxadmin.web.PbxRouteEdit.REGISTERURI_ALLREADY_EXIST1");}
	public String REGISTERURI_ALLREADY_EXIST2() {return getMessage("jsp.pbxadmin.web.PbxRouteEdit.REGISTERURI_ALLREADY_EXIST2");}
	/**
	 * Puts em in single quotes between the two message parts.
	 */
	public String REGISTERURI_ALLREADY_EXIST( String em ) {return REGISTERURI_ALLREADY_EXIST1() + " '" + em + "' " + REGISTERURI_ALLREADY_EXIST2();}

	public PbxRouteEdit() {
		super();
		topic_number = 70;
	}

	/**
	 * rinfo holds the ars_info reply in running mode. template is copied from the request. bDNIS
	 * turns on the DNIS/deployex merging in getFromParam. propDisplay is filled by display.
	 */
	public String rinfo = "";
	public boolean runningstatus = false;
	public String template = "";
	public boolean bDNIS = false;

	//propRoute
	public Properties propDisplay = null;

	protected boolean exec() throws IOException {
		if (false == checkAccess((short) 0)) {
			return false;
		}
		// The default is "1", so a user who is not SA and has no "menu.ars" setting is also
		// redirected.
		if ( !isSA() && !"0".equals( currentprop.getProperty( "menu.ars", "1" ) ) )
		{
			this.go( "pbxadmin.web.PbxUserList" );
			return false;
		}

		bDNIS = UserManager.hasCallCenterOption();

		if (this.message.length() > 0) {
			return true;
		} else if (this.systemmessage.length() > 0) {
			this.message = this.systemmessage;
			return true;
		}

		// get additional parameter to set template flag on
		this.template = getParam("template", "");

		runningstatus = "running".equals(getParam("etype", null));

		String operation = getParam("operation", null);

		// get parameter
		String prevname = getParam("prevname", null);
		String name = getParam("name", null);

		// The route is identified by prevname, or else by name; if both are missing the result is
		// 403. The new name is checked only when prevname is present and the page is not in
		// running mode.
		if (prevname == null) {
			// fall back to the name parameter
			prevname = getParam("name", null);
			if (prevname == null) {
				// missing required parameter
				sendError(403);
				return false;
			}
		} else {
			// check syntax of routename
			if (name != null && !runningstatus && false == checkname(name)) {
				this.message = INVALID_ROUTE_NAME();
				return display(prevname);
			}
		}

		/// DEBUG ///
		if (Dump.out.isDebugEnabled()) {
			Dump.out.debug("1.." + prevname + "'" + operation);
		}

		if (this.runningstatus) {
			if ("reg".equals(operation)) {
				// only return information of register request
				long start = System.currentTimeMillis();
				String resp = sendCommandToPbx("ars_reg", prevname);
				if (resp.startsWith("Unknown")) {
					this.message = resp;
				} else {
					int diff = WAIT_AFTER_COMMAND - (int) (System.currentTimeMillis() - start);
					if (diff > 10) {
						try {
							Thread.sleep(Math.min(diff, WAIT_AFTER_COMMAND));
						} catch (Exception ex) {
						}
					}
				}
			} else if ("unreg".equals(operation)) {
				// only return information
				long start = System.currentTimeMillis();
				String resp = sendCommandToPbx("ars_unreg", prevname);
				if (resp.startsWith("Unknown")) {
					this.message = resp;
				} else {
					int diff = WAIT_AFTER_COMMAND - (int) (System.currentTimeMillis() - start);
					if (diff > 10) {
						try {
							Thread.sleep(Math.min(diff, WAIT_AFTER_COMMAND));
						} catch (Exception ex) {
						}
					}
				}
			} else if ("activate".equals(operation)) {
				// only return information
				String resp = sendCommandToPbx("ars_activate", prevname);
				if (resp.startsWith("Unknown")) {
					this.message = resp;
				}
			}
			// In running mode this info query follows every operation; a reply starting with
			// "Error:" is shown as the message instead of as info.
			String msg = sendCommandToPbx("ars_info", "2 " + prevname);
			if (msg.startsWith("Error:")) {
				this.message = msg;
			} else {
				//return info (for ars)
				this.rinfo = msg;
			}
		} else if ("update".equals(operation)) {
			// sets the parameters of specified routename
			update(prevname);
		} else if ("new".equals(operation)) {
			// create new route folder
			if (false == newroute(prevname)) {
				return false;
			}
		} else if ("newrule".equals(operation)) {
			// create additional rules
			newrule(prevname);
		} else if ("deleterule".equals(operation)) {
			// delete a rule
			deleterule(prevname);
		} else if ("copyrule".equals(operation)) {
			// copy a rule
			copyrule(prevname);
		}

		// After a rename, the page switches to the new name unless the message says the rename
		// failed with ENTRY_EXIST or OPERATION_FAILED, in which case the old route is shown.
		if (name != null && !name.equals(prevname)
				&& !ENTRY_EXIST().equals(this.message) && !OPERATION_FAILED().equals(this.message)) {
			prevname = name;
		}

		return display(prevname);
	}

	private boolean display(String routename) throws IOException {
		try {
			propDisplay = this.getRouteProperties(routename, this.runningstatus);

			return true;
		} catch (Exception ex) {
			// A route that cannot be loaded sends the user back to the route list.
			Dump.out.error("", ex);
			this.go("pbxadmin.web.PbxRouteList");
			return false;
		}
	}

	/**
	 * Creates a route with default settings (expires 3600, resendrate 90, external true, mode
	 * plain). A missing, blank or invalid name fails with OPERATION_FAILED, and a name that
	 * already exists fails with ENTRY_EXIST. In every failure the message goes into a request
	 * parameter and the user is redirected to the route list.
	 */
	private boolean newroute(String newroutename) throws IOException {
		// create route folder
		if (newroutename == null) {
			// must be non-null
			this.setParam("message", OPERATION_FAILED());
			this.go("pbxadmin.web.PbxRouteList");
			return false;
		}
		newroutename = newroutename.trim();
		if (newroutename.length() == 0) {
			// must be non-empty
			this.setParam("message", OPERATION_FAILED());
			this.go("pbxadmin.web.PbxRouteList");
			return false;
		}

		// check route name
		if (false == checkname(newroutename)) {
			this.setParam("message", OPERATION_FAILED());
			this.go("pbxadmin.web.PbxRouteList");
			return false;
		}
		try {
			Properties prop = new Properties();
			prop.setProperty("name", newroutename);
			prop.setProperty("desc", "");
			prop.setProperty("registeruri", "");
			prop.setProperty("registrar", "");
			prop.setProperty("user", "");
			prop.setProperty("group", "");
			prop.setProperty("resource", "");
			prop.setProperty("password", "");
			prop.setProperty("releasedelay", "");
			prop.setProperty("expires", "3600");
			prop.setProperty("resendrate", "90");
			prop.setProperty("external", "true");
			prop.setProperty("tenant", "");
			prop.setProperty("mode", "plain");

			if (false == saveNewRoute(prop)) {
				this.setParam("message", ENTRY_EXIST());
				this.go("pbxadmin.web.PbxRouteList");
				return false;
			}
			UserManager.updatedNotify("u-a," + newroutename + ",.properties");
			SystemLog.out.info( SystemLog.SETTINGS_CHANGED + " (ARS) - " + this.getLogString() );
			return true;
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	public static boolean checkname(String name) {
		// name must not be null, since length() is called on it.
		if (name.length() == 0) {
			return false;
		}

		// allows only half size letters, digits, underscore, space, hyphen, dot and slash
		return CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphenOrDotOrSlash(name);
	}

	private void update(String prevname) throws IOException {
		try {
			// Running-mode pages never save settings.
			if (runningstatus) {
				return;
			}

			Properties propNew = getFromParam();
			String routename = propNew.getProperty("name");

			// if route name has changed, rename (copy to new route name)
			if (false == prevname.equals(routename)) {
				// Result 1 means an unknown error and 2 means the entry already exists; both stop
				// the save. Any other result continues.
				switch (renameOrCopyRoute(prevname, routename, false, false)) {
					case 1:   // Unknown error
						this.message = OPERATION_FAILED();
						return;
					case 2:   // Entry already exists
						this.message = ENTRY_EXIST();
						return;
				}
			}

				// copy parameters and save route
			// from parameters
			mergeAndSaveRoute( propNew, DISP_PW );

			// notify the changed route files
			if ( !prevname.equals( routename ) ) {
				UserManager.updatedNotify("d-a," + prevname + ",.properties");
				UserManager.updatedNotify("d-a," + prevname + ",.text");
				UserManager.updatedNotify("d-a," + prevname + ",.cf");
				UserManager.updatedNotify("u-a," + routename + ",.properties");
				UserManager.updatedNotify("u-a," + routename + ",.text");
				UserManager.updatedNotify("u-a," + routename + ",.cf");
			} else {
				UserManager.updatedNotify("u-a," + routename + ",.properties");
			}
			this.message = getMessage("com.galvetix.pbxadmin.SAVED");

			SystemLog.out.info( SystemLog.SETTINGS_CHANGED + " (ARS-Template) - " + this.getLogString() );
		} catch (IOException ioe) {
			Dump.out.error("", ioe);
			throw ioe;
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	private void copyrule(String prevname) {
		try {
			// rule index
			String index = getParam("index");
			// in or out
			String inorout = getParam("inout");

			// copy rule
			copyRule(prevname, inorout, StringUtil.toInt(index, 0));

			UserManager.updatedNotify("u-a," + prevname + ",.properties");
			SystemLog.out.info( SystemLog.SETTINGS_CHANGED + " (ARS-Template) - " + this.getLogString() );
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	private void newrule(String prevname) {
		try {
			// in or out
			String inorout = getParam("inout");
			// create new rule
			newRule(prevname, inorout);

			UserManager.updatedNotify("u-a," + prevname + ",.properties");
			SystemLog.out.info( SystemLog.SETTINGS_CHANGED + " (ARS-Template) - " + this.getLogString() );
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	private void deleterule(String prevname) throws IOException {
		try {
			// get index and convert to integer
			int index = StringUtil.toInt(getParam("index"), -1);
			if (index < 0) {
				return;
			}
			// in or out
			String inorout = getParam("inout");

			deleteRule(prevname, inorout, index);

			UserManager.updatedNotify("u-a," + prevname + ",.properties");
			SystemLog.out.info( SystemLog.SETTINGS_CHANGED + " (ARS-Template) - " + this.getLogString() );
		} catch (IOException ex) {
			Dump.out.error("", ex);
			throw ex;
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	/**
	 * Rebuilds the running properties of all routes. I/O failures are rethrown after logging;
	 * other failures are only logged.
	 */
	public static void applyrulesEx( ) throws IOException {
		try {
			makeAllRunningRouteProperties();
		} catch (IOException ex) {
			Dump.out.error("", ex);
			throw ex;
		} catch (Exception ex) {
			Dump.out.error("", ex);
		}
	}

	private Properties getFromParam() throws IOException {
		Properties prop = new Properties();

		// Properties is a Hashtable and rejects null values, so the name and desc parameters must
		// be present.
		prop.setProperty("name", getParam("name", null));
		prop.setProperty("mode", "on".equals(getParam("mode", "")) ? "template" : "plain");
		prop.setProperty("desc", getParam("desc", null));
		prop.setProperty("disabled", String.valueOf("on".equals(getParam("disabled", "false"))));
		prop.setProperty("external", String.valueOf("on".equals(getParam("external", "false"))));
		prop.setProperty("externalline", String.valueOf("on".equals(getParam("externalline", "false"))));

		// get parameters directly (only use in/out parameters)
		Iterator it = getParams().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String[] vals = (String[]) entry.getValue();
			String val = (vals == null || vals.length == 0) ? "" : vals[0];
			if (key.startsWith("rule")) {
				// These checkbox keys store "true" only for "on".
				if (key.endsWith(".disabled")) {
					prop.setProperty(key, val.equals("on") ? "true" : "false");
				} else if (key.endsWith(".userequesturi")) {
					prop.setProperty(key, val.equals("on") ? "true" : "false");
				} else if (key.endsWith(".regin")) {
					prop.setProperty(key, val.equals("on") ? "true" : "false");
				} else if (key.endsWith(".maxlines")) {
					prop.setProperty(key, val);
				} else if (key.endsWith(".payload")) {
					// set the validated payload back to properties file
					if ( val.length() == 0 || val.indexOf('&') >= 0 ){
						prop.setProperty(
						key, val );
					} else {
						byte pl[] = StringUtil.separateToByteArray(
						val, ','
						);
						pl = PayloadInfo.arrangeUsablePayloads( pl );
						String plstr = ArrayUtil.toStringWithoutCurlyBracket( pl );
						prop.setProperty(
						key, plstr );
					}
				} else if ( key.endsWith(".sessiontimer") ){
					// A value containing '&' is kept as is. A non-numeric value becomes
					// 1800, and values from 1 to 89 are raised to 90; 0 is kept.
					if ( val.indexOf('&') >= 0 ) {
						prop.setProperty(
						key, val
						);
					} else {
						// set minimum value 90
						final int MIN_TIMER_VALUE = 90;
						int iSTVal = StringUtil.toInt(
						val, 1800
						);
						if ( iSTVal != 0 && iSTVal < MIN_TIMER_VALUE ) {
							iSTVal = MIN_TIMER_VALUE;
						}
						prop.setProperty(
						key, String.valueOf( iSTVal )
						);
					}
					// <CCD>>>
				} else if ( bDNIS ) {
					// deployex and dnis for the same rule can arrive in either order, and both
					// orders give the same result. Example with rule1.dnis=100 and
					// rule1.deployex=x: dnis first stores "&cti.dnis=100", and deployex then
					// appends ",x". Deployex first stores "x", and dnis then prepends
					// "&cti.dnis=100,".
					if (key.endsWith(".deployex")) {
						String dexnis = prop.getProperty(key);
						if (dexnis != null && dexnis.startsWith("&cti.dnis")) {
							dexnis = dexnis + "," + val;
						} else {
							dexnis = val;
						}
						prop.setProperty(key, dexnis);
					} else if (key.endsWith(".dnis")) {
						// Removing the last 5 characters drops ".dnis", leaving the rule prefix.
						String kex = key.substring(0, key.length() - 5) + ".deployex";
						String dex = prop.getProperty(kex);
						if (dex != null && dex.length() > 0) {
							dex = "&cti.dnis=" + val + "," + dex;
						} else {
							dex = "&cti.dnis=" + val;
						}
						prop.setProperty(kex, dex);
					} else {
						prop.setProperty(key, val);
					}
				// <CCD<<<
				} else {
					prop.setProperty(key, val);
				}
			}
		}

		prop.setProperty("registeruri", getParam("registeruri"));
		prop.setProperty("registrar", getParam("registrar", ""));
		prop.setProperty("user", getParam("user"));
		prop.setProperty("password", getParam("password", ""));
		prop.setProperty("expires", getParam("expires", "3600"));

		// resend request rate
		String resend = getParam("resendrate", "90");
		// A non-numeric value is stored as sent. A numeric one is clamped, so 150 becomes 100 and
		// 5 becomes 20.
		int iRS = StringUtil.toInt(resend, Integer.MIN_VALUE);
		if (iRS != Integer.MIN_VALUE) {
			if (iRS > RESENDRATE_MAX) {
				iRS = RESENDRATE_MAX;
			}
			if (iRS < RESENDRATE_MIN) {
				iRS = RESENDRATE_MIN;
			}
			resend = String.valueOf(iRS);
		}
		prop.setProperty("resendrate", resend);

		String _regin = getParam("releasedelay");
		prop.setProperty("releasedelay", _regin);
		// regin defaults to the release delay
		prop.setProperty("regin", getParam("regin", _regin));

		prop.setProperty("group", getParam("group", ""));
		prop.setProperty("tenant", getParam("tenant", ""));

		prop.setProperty("attrib", toAvailableType(getParam("attrib", "")));
		prop.setProperty("resource", getParam("resource", ""));
		// maxlines defaults to "-1".
		prop.setProperty("maxlines", getParam("maxlines", "-1"));
		prop.setProperty("priority", getParam("priority", ""));

		return prop;
	}
}
