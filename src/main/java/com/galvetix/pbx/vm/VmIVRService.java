/*
 * Runs a media-server IVR service that is held as a static singleton. initService loads the shared
 * license and native SIP state, registers the instance as the mirror update notifier and starts
 * the event thread. initMngSocket then opens a UDP socket toward the PBX. Events posted to msevman
 * are handled on that thread: each is forwarded as a command to the PBX or the admin tool, or is
 * appended as a call record to an IVR log file. User managers are created on demand, one per
 * tenant in tenant mode and otherwise one shared instance.
 */
package com.galvetix.pbx.vm;

import com.galvetix.admintool.autosync.UpdateNotifier;
import com.galvetix.common.Envrnmt;
import com.galvetix.lite.array.CharArrayUtil;
import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.handler.plugins.SubscribeHandler;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.IVRThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.PbxCallInfo;
import com.galvetix.pbx.common.PbxProductInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.SimpleTelephoneEventManager;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipCallInfo;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.stack.jni.InviteHandler;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.SimpleEventThread;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

public class VmIVRService extends IVRService implements UpdateNotifier {
	/**
	 * Offset from pbxport to the port the stack InviteHandler accepts; a pbxport of 5060 gives
	 * 5062.
	 */
	public static int PBX_PORT_OUT_PLUS = 2;

	/**
	 * Maps tenant id to its UserManager; read and filled only under a lock on this map, and only
	 * when UserManager.TNT is true.
	 */
	protected HashMap hmTenantUserManager = new HashMap();
	/**
	 * The one shared manager used when tenant mode is off, created on the first getUserManager
	 * call.
	 */
	protected UserManager umDefault = null;

	/** Port of PBX (Send destination Port) */
	protected int pbxport = Setting.PBX_PORT;

	/** IP address of PBX (Send destination IP) */
	public static String PBXIPADDR = "127.0.0.1";

	/**
	 * Used only for PBX commands, and also serves as the lock in sendCommandToPbx, so
	 * initMngSocket must set it before any send; close sets it back to null.
	 */
	private DatagramSocket dsPbx;
	private AddrPort apPbx;

	/**
	 * Set by initService and cleared by close, so getInstance returns null before start-up and
	 * after shutdown.
	 */
	protected static VmIVRService service;

	public static int NOTIFIER_PRIORITY = 2;

	public int noifierPriority() {
		return NOTIFIER_PRIORITY;
	}

	public static VmIVRService getInstance() {
		return service;
	}

	/**
	 * The superclass closes first, then the singleton is cleared, the event thread finished and
	 * the PBX socket closed; an exception from the socket close, including one from a socket that
	 * was never opened, is swallowed.
	 */
	public void close() {
		super.close();
		service = null;
		msevman.finish();

		try {
			dsPbx.close();
			dsPbx = null;
		} catch (Exception e) {
		}
	}

	protected void initService(Properties p) throws Exception {
		service = this;

		// Encoded once with IVR_LOG_ENCODE; loggingIvr writes it as the end of each record.
		if (CR == null) {
			CR = ("\n").getBytes(IVR_LOG_ENCODE);
		}

		VmIVRThread.enoughSpaceVoicemail = 0;
		// The static UserManager state and license are set up once per JVM, and later instances
		// reuse them.
		if (!UserManager.isInitializedStatic()) {
			UserManager.initStatic(getWorkDir(), p.getProperty("saroot", "."));
			UserManager.initLicense(getRootDir(), getWorkDir()
					+ "/logs/lv.txt", "", "", new Timer(), false, "");
		}

		// workpath is the parent of workdir, or workdir itself when it has no parent (for example
		// "."); a failed native load aborts start-up.
		if (!InviteHandler.isInitializedStatic()) {
			File fPbxHome = new File(p.getProperty("workdir", "."));
			p.setProperty("logpath", Dirs.PBX_SETTING_ROOT + "/logs");
			File f = fPbxHome.getParentFile();
			if (null == f) {
				p.setProperty("workpath", p.getProperty("workdir", "."));
			} else {
				p.setProperty("workpath", f.getAbsolutePath());
			}

			if (false == InviteHandler.loadLib(
					getNativeLibDir(), p)) {
				throw new Exception("Could not start VmIvrService");
			}
		}

		// These overrides are written into p for the SIP stack: registration is off, the same port
		// is reused and handler plugins come from the vm.stack package.
		p.setProperty("net.register.allow", "false");
		p.setProperty("sip.prv.usesameport", "true");
		p.setProperty("net.sip.handler.plugins.pkg",
				"com.galvetix.pbx.vm.stack");
		UserManager.setMirrorUpdateNotifier(this);
		msevman.start();
		// Read from the PBX-facing port property that initializeLocalPort fills, with
		// Setting.PBX_PORT passed as the default.
		pbxport = StringUtil.toInt(p
				.getProperty("fw.com.galvetix.tel.sip.localport"), Setting.PBX_PORT);
		com.galvetix.pbx.vm.stack.InviteHandler
				.setAcceptablePort(pbxport + PBX_PORT_OUT_PLUS);

		// SHP is decoded from the C file; VER comes from route.d.ver when that is set and is
		// otherwise decoded from the file. Both stay null when the file is missing. Under
		// ARS_TYPE_D the product string is "SHP/VER", e.g. "a/b".
		Properties so = Util
				.loadPropertiesNullIfNotExist(UserManager.getCFileName());
		String sSHP = null, sVER = null;
		if (null != so) {
			String sSHPEnc = so.getProperty("SHP");
			if (null != sSHPEnc && 0 != sSHPEnc.length()) {
				sSHP = EasyCryptoUtil.dec(sSHPEnc);
			}

			String sVER2 = p.getProperty("route.d.ver");
			if (null != sVER2 && 0 != sVER2.length()) {
				sVER = sVER2;
			} else {
				String sVEREnc = so.getProperty("VER");
				if (null != sVEREnc && 0 < sVEREnc.length()) {
					sVER = EasyCryptoUtil.dec(sVEREnc);
				}
			}
		}

		if (UserManager.ARS_TYPE_D) {
			PbxProductInfo.set(sSHP + "/" + sVER);
		} else {
			PbxProductInfo.set(sSHP);
		}

		// The license check runs only after all the setup above, and a missing license ends
		// start-up with an exception.
		if (false == UserManager.hasLicense()) {
			throw new Exception("License Error. Could not start VmIVRService");
		}
	}

	/**
	 * Creation and initInstance both run under the map lock, so concurrent callers for one tenant
	 * share one instance; in single-tenant mode tenantId is ignored.
	 */
	public UserManager getUserManager(String tenantId) {

		synchronized (hmTenantUserManager) {
			if (!UserManager.TNT) {
				if (umDefault == null) {
					umDefault = new MediaServerUserManager(this,
							UserManager.SINGLE_TENANT, getProperties());
					umDefault.initInstance();
				}
				return umDefault;
			}

			UserManager um = (UserManager) hmTenantUserManager
					.get(tenantId);

			if (um == null) {
				um = new MediaServerUserManager(this, tenantId, getProperties());
				um.initInstance();
				hmTenantUserManager.put(tenantId, um);
			}

			return um;
		}
	}

	protected void afterStarting(Properties p) {

	}

	public String getPrefix() {
		return "vm.";
	}

	protected IVRThread getIVR(Properties p) throws Exception {
		return new VmIVRThread();
	}

	/**
	 * Fills only the ports that are unset: MS_PORT for the local SIP port and PBX_PORT for the
	 * PBX-facing port that initService reads.
	 */
	protected void initializeLocalPort(Properties p) {
		if (p.getProperty("com.galvetix.tel.sip.localport") == null) {
			p.setProperty("com.galvetix.tel.sip.localport", String
					.valueOf(Setting.MS_PORT));
		}
		if (p.getProperty("fw.com.galvetix.tel.sip.localport") == null) {
			p.setProperty("fw.com.galvetix.tel.sip.localport", String
					.valueOf(Setting.PBX_PORT));
		}
	}

	/**
	 * Created with the service, started in initService and finished in close.
	 */
	public final MediaServerEventManager msevman = new MediaServerEventManager();

	public static int CALLCENTER_CONCURRENT_MARGIN = 4;
	public static int OUTBOUDN_LINE = 0;

	/**
	 * Prints start-code=0 on success. A socket timeout or bind failure exits with -104, and any
	 * other failure exits with -200.
	 */
	public static void main(String args[]) {

		try {
			initSystemProperties();
			Properties p = System.getProperties();
			p.setProperty("sipclient.exit.onclose", "true");

			VmIVRService vservice = new VmIVRService();
			vservice.initialize(p);
			vservice.startService();
			System.out.println("start-code=0");
		} catch (Throwable t) {
			t.printStackTrace(System.out);

			Dump.out.error("", t);
			if (t instanceof SocketTimeoutException
					|| t instanceof BindException) {
				System.out.println("exit-code=-104");
				System.exit(-104);
			}
			System.out.println("exit-code=-200");
			System.exit(-200);
		}
	}

	/**
	 * With 3 concurrent recordings and 10 inbound lines, nRec is 6, the total grows by 16 and the
	 * inbound count becomes 16. The call-center option then adds the original 10 plus the margin
	 * of 4, and OUTBOUDN_LINE is added last.
	 */
	protected void initializeLineCount(Properties p) {
		int nRec = Setting.MAX_CONCURRENT_RECORDING * 2; // tran./rec
		// inbound count as configured before this adjustment
		int nInbound = nInboundCount;
		nTotalLineCount += nInbound + nRec;
		nInboundCount += nRec;

		if (UserManager.hasCallCenterOption()) {
			nTotalLineCount += nInbound + CALLCENTER_CONCURRENT_MARGIN;
		}
		nTotalLineCount += OUTBOUDN_LINE;
	}

	protected SipTelephoneProvider newSipTelephoneProvider(Properties p)
			throws Exception {
		return new VmSipTelephoneProvider(p, getWorkDir());
	}

	protected String getAppShortName() {
		return "MDSV";
	}

	/**
	 * Only queues a mirror-update event; the event thread later sends it to the admin tool as
	 * "udmirror".
	 */
	public void updatedNotify(String s) {
		msevman.postEvent(new EventObj(EVENT_TYPE_UPDATE_MIRROR, s));
	}

	/**
	 * Supplies this service's call info, event manager and SIP handler plugins, with the vm.stack
	 * InviteHandler used for INVITE handling.
	 */
	public class VmSipTelephoneProvider extends SipTelephoneProvider {
		public VmSipTelephoneProvider(Properties p, String wd) throws Exception {
			initialize(p);
		}

		public boolean useBssOnTheSameMachine() {
			return IVRService.BSS_ON_SAME_MACHINE;
		}

		public TelephoneEventManager getDefaultTelephoneEventManager() {
			return new ExTelephoneEventManager();
		}
		public SipCallInfo newSipCallInfo() {
			return new PbxCallInfo();
		}		
		
		public HandlerPlugin newInviteHandler(Envrnmt e) {
			return new com.galvetix.pbx.vm.stack.InviteHandler();
		}

		public HandlerPlugin newSubscribeHandler(Envrnmt e) {
			return new SubscribeHandler();
		}
	}

	/**
	 * Reports G.729 as usable for calls on this provider.
	 */
	class ExTelephoneEventManager extends SimpleTelephoneEventManager {
		public boolean useG729() {
			return true;
		}
	}

	/**
	 * Holds one call's IVR record; the inherited obj is logList, whose strings loggingIvr writes
	 * back to back between the duration and the result.
	 */
	public static class IvrLogEvent extends EventObj {
		public final MediaServerUserManager um;
		public final String othernumber, mynumber, flowname, result;
		public final String rid, tid, startdate;
		public final long timeStart, callDuration;

		public IvrLogEvent(int t, MediaServerUserManager um,
				String othernumber, String mynumber, String flowname,
				long timeStart, long callDuration, String result, String rid,
				String tid, String startdate, List logList) {
			super(t, logList);
			this.um = um;
			this.othernumber = othernumber;
			this.mynumber = mynumber;
			this.flowname = flowname;
			this.timeStart = timeStart;
			this.callDuration = callDuration;
			this.result = result;
			this.rid = rid;
			this.tid = tid;
			this.startdate = startdate;
		}
	}

	/**
	 * The command travels as the event's obj and is read back through getCommand; the event type
	 * decides whether it goes to the PBX or to the admin tool.
	 */
	public static class CommandEventObj extends EventObj {
		public final String param;
		public final String text;

		public CommandEventObj(int t, String command, String param, String text) {
			super(t, command);
			this.param = param;
			this.text = text;
		}

		public String getCommand() {
			return (String) obj;
		}
	}

	public static final int EVENT_TYPE_UPDATE_VOICEMAIL = 2;
	public static final int EVENT_TYPE_UPDATE_PTN = 3;
	public static final int EVENT_TYPE_UPDATE_MIRROR = 4;
	public static final int EVENT_TYPE_IVR_LOG = 5;
	public static final int EVENT_TYPE_COMMAND = 6;
	public static final int EVENT_TYPE_COMMAND_ADMINTOOL = 7;

	public class MediaServerEventManager extends SimpleEventThread {

		/**
		 * A null event or an interrupt ends the loop. Any other error is logged and followed by a
		 * 5-second pause, so one failed send does not stop the thread.
		 */
		public void run() {
			while (true) {
				try {
					if (Dump.DEBUG)
						Dump.out
								.debug("VmIVRService.EventManager RUN >>>>>>>>>>>>>>");
					EventObj obj = waitEvent();
					if (Dump.DEBUG)
						Dump.out
								.debug("VmIVRService.EventThread   RUN >>>>>>>>>>>>>> WAIT EVENT "
										+ obj);
					if (obj == null)
						break;

					switch (obj.type) {
					// Voicemail updates go to both the PBX and the admin tool, while PTN updates
					// go only to the PBX.
					case EVENT_TYPE_UPDATE_VOICEMAIL:
						sendCommandToPbx("updatevm", (String) obj.obj, null);
						sendCommandToAdminTool("updatevm", (String) obj.obj,
								null);
						break;

					case EVENT_TYPE_UPDATE_PTN:
						sendCommandToPbx("updateptn", (String) obj.obj, null);
						break;

					case EVENT_TYPE_UPDATE_MIRROR:
						sendCommandToAdminTool("udmirror", (String) obj.obj,
								null);
						break;
					case EVENT_TYPE_IVR_LOG:
						loggingIvr((VmIVRService.IvrLogEvent) obj);
						break;
					case EVENT_TYPE_COMMAND:
						VmIVRService.CommandEventObj ceo1 = (CommandEventObj) obj;
						sendCommandToPbx(ceo1.getCommand(), ceo1.param,
								ceo1.text);
						break;
					case EVENT_TYPE_COMMAND_ADMINTOOL:
						VmIVRService.CommandEventObj ceo2 = (CommandEventObj) obj;
						sendCommandToAdminTool(ceo2.getCommand(), ceo2.param,
								ceo2.text);
						break;
					}
				} catch (InterruptedException ie) {
					Dump.out.error(
							"VmIVRService.EventThread Interrupted!! ", ie);
					break;
				} catch (Throwable thr) {
					Dump.out.error("", thr);
					try {
						Thread.sleep(5000);
					} catch (Throwable trr) {
					}
				}

			}
		}
	}

	public static final Object lockAudioEx = new Object();
	public static byte[] CR = null;

	public static String IVR_LOG_ENCODE = "UTF8";

	/**
	 * Appends one line to calllogdir/startdate.ivr:
	 * rid,tid,othernumber,mynumber,flowname,start,duration,joined log list,result, then CR. A
	 * negative duration is written as 0. The stream is closed and reopened in append mode after
	 * the fixed fields.
	 */
	protected void loggingIvr(VmIVRService.IvrLogEvent le) {
		StringBuffer sb = new StringBuffer(le.um.calllogdir.length() + 14);
		sb.append(le.um.calllogdir).append('/').append(le.startdate).append(
				".ivr");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(sb.toString(), true);
			fos.write(le.rid.getBytes(IVR_LOG_ENCODE));
			fos.write(',');
			fos.write(le.tid.getBytes(IVR_LOG_ENCODE));
			fos.write(',');
			fos.write(le.othernumber.getBytes(IVR_LOG_ENCODE));
			fos.write(',');
			fos.write(le.mynumber.getBytes(IVR_LOG_ENCODE));
			fos.write(',');
			fos.write(le.flowname.getBytes(IVR_LOG_ENCODE));
			fos.write(',');
			// Scratch buffer for longToBytes; the count it returns is used as the number of bytes
			// to write.
			byte[] bytesTemp = new byte[32];
			fos.write(bytesTemp, 0, CharArrayUtil.longToBytes(bytesTemp,
					le.timeStart, 0));
			fos.write(',');
			fos.write(bytesTemp, 0, CharArrayUtil.longToBytes(bytesTemp,
					(le.callDuration < 0 ? 0 : le.callDuration), 0));
			fos.write(',');
			fos.close();
			fos = new FileOutputStream(sb.toString(), true);
			List l = (List) le.obj;
			for (int idx = 0; idx < l.size(); idx++) {
				fos.write(((String) l.get(idx)).getBytes(IVR_LOG_ENCODE));
			}
			fos.write(',');
			fos.write(le.result.getBytes(IVR_LOG_ENCODE));
			fos.write(CR);
		} catch (Exception e) {
			Dump.out.error("", e);
		} finally {
			// Flushes and closes whichever stream is open, even after a failed write, which is
			// only logged.
			IOUtil.flushAndClose(fos);
		}

	}

	protected String getServiceName() {
		return "ms";
	}

	protected int getMngDefaultPort() {
		return 4050;
	}

	/**
	 * Initialize socket for communicating with the PBX
	 */

	protected void initMngSocket() {
		// The PBX socket port starts two above the admin socket's port and steps by 2 until a bind
		// succeeds; an admin socket on 4050 tries 4052, then 4054. If the address cannot be built,
		// the failure is only logged and apPbx stays null.
		super.initMngSocket();
		int nbase = (dsAdmin.getLocalPort() + 2);
		do {
			try {
				dsPbx = new DatagramSocket(nbase); // for PBX
			} catch (Exception e) {
				dsPbx = null;
				nbase += 2;
			}
		} while (null == dsPbx);
		try {
			apPbx = new AddrPort(PBXIPADDR, pbxport); // PBX address
		} catch (Exception uhe) {
			Dump.out.error("", uhe);
		}

	}

	/**
	 * Sends are serialised on the socket, so concurrent commands and their replies do not
	 * interleave; the result is whatever sendCommand returns.
	 */
	public String sendCommandToPbx(final String s, final String from,
			final String to) throws Exception {
		synchronized (dsPbx) {
			return sendCommand(dsPbx, apPbx, s, from, to);
		}
	}

	/**
	 * Does nothing in single-tenant mode; otherwise it creates the tenant's manager if needed and
	 * reloads its tenant license.
	 */
	public synchronized void refreshTenant(String tenantId) {
		if (!UserManager.TNT) {
			return;
		}

		getUserManager(tenantId).initTenantLicense();
	}
}
