/*
 * Serves the admin page that stops, starts or restarts the PBX service and the SIP server, chosen
 * by the "operation" and "mode" request parameters. exec first handles access and pending
 * messages, then refreshes the pbxmsgs file pair through displayFile. It then runs the operation
 * while holding the PbxAdminBase class lock, so concurrent admin requests cannot interleave stop
 * and start steps. During the operation the shared systemmessage holds a shutdown or starting
 * marker, and it is restored afterwards. A stop or restart with live sessions first returns a
 * warning and proceeds only once warned is 1.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.UISetting;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

public class PbxInvoker extends PbxAdminBase {

	public String STOP_IMMIDIATE() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.STOP_IMMIDIATE");
	}

	public String STOP_WAITALLSESSIONCLOSED() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.STOP_WAITALLSESSIONCLOSED");
	}

	public String RUNNING() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.RUNNING");
	}

	public String INACTIVE() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.INACTIVE");
	}

	public String PORTS_NOT_READY() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.PORTS_NOT_READY");
	}

	public String RESTART_SUCCESS() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.RESTART_SUCCESS");
	}

	public String RESTART_SIP_FAILED() {
		return getMessage("com.galvetix.pbxadmin.web.PbxInvoker.FAILED_SIP_START");
	}

	public String ACTIVE_SESSIONS_DETECTED() {
		return getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED");
	}

	public String ACTIVE_SESSIONS_DETECTED1() {
		return getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED1");
	}

	public String ACTIVE_SESSIONS_DETECTED2() {
		return getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED2");
	}

	public String ACTIVE_SESSIONS_DETECTED3() {
		return getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED3");
	}

	public String ACTIVE_SESSIONS_DETECTED4() {
		return getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED4");
	}

	public String ACTIVE_SESSIONS_DETECTED5() {
		return getMessage("jsp.pbxadmin.web.PbxInvoker.ACTIVE_DETECTED5");
	}

	/**
	 * Pause in milliseconds after each stop or start, and between failed port checks when
	 * starting.
	 */
	public static int WAIT_AFTER_COMMAND = 1000;// msecond
	public int sessioncount = 0;
	public File file1, file2;
	/**
	 * Static, so it is shared by all instances; it is recomputed on every exec from the UI setting
	 * or memory model 1.
	 */
	public static boolean ONE_BUTTON = false;
	public static String PROCESS_SHUTDOWN = "Shutdown";
	public static String PROCESS_STARTING = "Starting";
	/**
	 * Becomes 1 once the active-session warning has been shown or the request carries warned=1; a
	 * completed stop resets it to 0.
	 */
	public int warned = 0;
	public String stopmessage = null;

	public PbxInvoker() {
		super();
		setCheckScope("adminscope");
		setCheckScope("userscope");
		topic_number = 5;

	}

	protected boolean exec() throws IOException {

		if (false == checkAccess((short) 0)) {
			return false;
		}
		// Non-SA users never reach the operations: they go to the tenant list in tenant mode,
		// otherwise to the user list.
		if (false == isSA()) {
			if (UserManager.TNT) {
				go("pbxadmin.web.PbxTenantList");
			} else
				go("pbxadmin.web.PbxUserList");
			return false;
		}

		clearProcessTenantParam();

		ONE_BUTTON = UISetting.INVOKER_ONE_BUTTON
				|| UserManager.memoryModel() == 1;

		// exec message handling
		if (message.length() > 0) {
			return true;
		}
		// system message handling
		else if (systemmessage.length() > 0) {
			message = systemmessage;
			return true;
		}

		// messageOneTime handling
		else if (messageOneTime != null) {
			setParam("message", getMessage(messageOneTime));
			messageOneTime = null;
			go("pbxadmin.web.PbxLogin");
			return false;
		}

		String operation = getParam("operation", "");
		
		displayFile();
		
		// execution
		synchronized (PbxAdminBase.class) {
			// Kept so the finally block can restore systemmessage after PROCESS_SHUTDOWN or
			// PROCESS_STARTING replaces it.
			String tmp = systemmessage;
			String warn = "0";

			try {
				String mode = getParam("mode", "");
				if ("stop".equals(operation)
						|| "restart".equals(operation)) {

					String warned_first = getParam("warned", "0");
					
					if(warned_first.equals("1")){
						warned = 1;
					}
					
					// With several PBXs the count comes from a getrooms query. A reply starting
					// with "Error" gives -1, which skips the warning, "0" gives 0, and any other
					// reply counts as 1.
					if(UserManager.isPbxMultiPbx()){									
						String sessionres = sendCommandToPbx("getrooms", UserManager.SINGLE_TENANT + " count");
						if(sessionres.startsWith("Error")){
							sessioncount = -1;
						}else{							
							if("0".equals(sessionres.trim())){
								sessioncount = 0;
							}else{
								sessioncount = 1;
							}							
						}
					}else{
					sessioncount = ssBean.sessioncount();
					}
				
					// The warning text follows mode and operation. A stop gives DETECTED for
					// sip_only, DETECTED1 for pbx_only and DETECTED2 for both_servers. A restart
					// gives DETECTED3 for sip_only and DETECTED5 for pbx_only. Anything else gives
					// DETECTED4. Returning here skips the start block and the startup save.
					if (sessioncount > 0 && warned == 0) {
						
						if(mode.equals("sip_only") && "stop".equals(operation)) {
							message = ACTIVE_SESSIONS_DETECTED();
						}else if(mode.equals("pbx_only") && "stop".equals(operation)) {
							message = ACTIVE_SESSIONS_DETECTED1();
						}else if(mode.equals("sip_only")) {
							message = ACTIVE_SESSIONS_DETECTED3();
						}else if(mode.equals("pbx_only")) {
							message = ACTIVE_SESSIONS_DETECTED5();
						}else if(mode.equals("both_servers") && "stop".equals(operation)) {
							message = ACTIVE_SESSIONS_DETECTED2();
						}else {
							message = ACTIVE_SESSIONS_DETECTED4();
						}						
						warned = 1;
						return true;
					}
					else if (bCanUpdate) {
						
						systemmessage = PROCESS_SHUTDOWN;

						boolean waitSessionClose = "on".equals(getParam("wait",
								""));

						// Under memory model 1 everything stops regardless of mode. Otherwise
						// pbx_only and both_servers stop the PBX, and sip_only and both_servers
						// stop SIP, so an unrecognised mode stops nothing.
						if (UserManager.memoryModel() == 1) {
							stopAll(waitSessionClose);
							warned = 0;
						} else {												
							if (mode.equals("pbx_only") || mode.equals("both_servers")){
								stopAll(waitSessionClose);
							}
							if (mode.equals("sip_only") || mode.equals("both_servers")){
								SipAdminBase.stopServer(false);
							}
							
							warned = 0;
						}

						if ("stop".equals(operation)) {
							stopmessage = waitSessionClose ? STOP_WAITALLSESSIONCLOSED()
									: STOP_IMMIDIATE();
						}

						Thread.sleep(WAIT_AFTER_COMMAND);
					}else
						message = CANNOTUPDATE_DEMO();
				}

				// For a restart this runs after the stop block, so a restart is a stop, a pause
				// and then a start.
				if ("start".equals(operation) || "restart".equals(operation)) {
					if (bCanUpdate) {
						int tries = 5;
						boolean bAvail = true;
						
						// Only the PBX modes wait for ports: up to 5 checks, each failure followed
						// by a 1000 ms pause, before PORTS_NOT_READY. With sip_only, bAvail stays
						// true.
						if (mode.equals("pbx_only") || mode.equals("both_servers")) {					
							do {
								bAvail = checkAllPorts();
								if (!bAvail) {
									tries--;
									Thread.sleep(WAIT_AFTER_COMMAND);
								}
							} while (tries > 0 && !bAvail);					
						}
						
						if (bAvail) {
							// Nothing starts when both the PBX and the SIP server already report
							// active.
							if (false == isServiceActive()
									|| false == SipAdminBase.isServerActive()) {

								systemmessage = PROCESS_STARTING;

								if (UserManager.memoryModel() == 1) {
									startAll();
								} else {
									// SIP starts before the PBX; if it fails, the now non-empty
									// message makes the check below skip starting the PBX.
									if (mode.equals("sip_only") || mode.equals("both_servers")){
										boolean bSipActive = startSIPServerForPBX();
										if (bSipActive == false) {
											message = RESTART_SIP_FAILED();
										}
									}
										
									if(message.equals("")){
										if (mode.equals("pbx_only") || mode.equals("both_servers")){
											startAll();
										}
									}
								}

								Thread.sleep(WAIT_AFTER_COMMAND);
								
								// The timestamped success line is produced only for a restart that
								// touched the PBX; a sip_only restart leaves message empty.
								if (message.equals("") && "restart".equals(operation)) {
									
									// if restart and success
									if (mode.equals("pbx_only") || mode.equals("both_servers")){
										DateFormat df = DateFormat.getDateTimeInstance(
												DateFormat.SHORT, DateFormat.SHORT);
										message = RESTART_SUCCESS() + " "+df.format(new Date());
									}
								}
							}
						} else {
							message = PORTS_NOT_READY();
						}
					} else
						message = CANNOTUPDATE_DEMO();
				}
				if ("".equals(operation)) {
					boolean bPbxActive = isServiceActive();
					if(bPbxActive){
						pingAll();
					}
					boolean bSipActive = SipAdminBase.isServerActive();
					if(bSipActive){
						SipAdminBase.ping();
					}
				}
			} catch (Exception e) {
				// Any failure, including an interrupted sleep, is logged and the page still
				// renders.
				Dump.out.error("", e);
			} finally {
				systemmessage = tmp;
			}
		}

		// Any operation that gets this far stores the startup checkbox as auto when it is "on",
		// otherwise as manual.
		if(operation.length()>0){
			String startup = getParam("startup", "");
			boolean autostart = "on".equals(startup);
			Properties props = new Properties();
			props.setProperty("com.galvetix.pbx.startup", autostart ? "auto"
					: "manual");
			saveOptionsProperties(props);
		}

		return true;
	}

	/**
	 * Does nothing while the PBX is inactive. Otherwise it probes pbxmsgs/0.txt, 1.txt and onward
	 * until the first missing file, leaving file2 as the last existing file and file1 as the one
	 * before it. With 0.txt to 2.txt present, file1 is 1.txt and file2 is 2.txt. With only 0.txt,
	 * file1 takes file2's earlier value, which is null on a fresh instance.
	 */
	protected void displayFile() {

		if (false == isServiceActive()) {
			return;
		}
		StringBuffer pathBuffer = new StringBuffer(1200);
		
		String pbxLogDir = getPbxLogDir();
		pathBuffer.append(pbxLogDir);
		pathBuffer.append("/pbxmsgs/");			
		int pathLen = pathBuffer.length();
		
		for(int i = 0;;i++) {
			pathBuffer.append(i);
			pathBuffer.append(".txt");
			File file = new File(pathBuffer.toString());
					
			if(!file.isFile()) break;
			file1 = file2;
			file2 = file;
			// Cutting back to the directory prefix lets the next index replace the last one
			// instead of piling up as "0.txt1.txt".
			pathBuffer.setLength(pathLen);
		}
	}

	/**
	 * Running wins over any error code. Code 0 means inactive, -104 gets the cannot-open-port
	 * text, and other codes get the generic error text, each followed by the code.
	 */
	public String toStatusString(ProcessInfo pi) {
		if (pi.bRunning == true)
			return RUNNING();
		else if (pi.errorcode == 0)
			return INACTIVE();
		else if (pi.errorcode == -104)
			return EXITSTR_CANNOT_OPEN_PORT() + " (No." + pi.errorcode + ")";
		else
			return EXITSTR_OTHER_ERROR() + " (No." + pi.errorcode + ")";
	}

	public String getMenu(int i) {
		return "start_shutdown";
	}

}
