/*
 * Gives a console application one bean for driving a PBX. SOAP calls to two web services carry
 * commands, user records and status queries, while two SIP clients receive status, registration
 * and voicemail notifications. Callers first set addresses, ports, tenant and mode, then call
 * initialize, which builds both SIP clients from the status board and registrar board properties
 * and sets bInit; many command methods return an error string until bInit is true. connectPbx
 * checks that the PBX is up and schedules CheckForReset on the shared timer to watch the PBX reset
 * time. Subscriptions are stored in subscriberMap under numeric ids so they can be cancelled one
 * at a time or all together, and release and close tear this state down.
 */
package com.galvetix.pbxconsole.control;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.management.DummyLogging;
import com.galvetix.util.FileUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventThreadManager;

import java.io.File;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.rpc.ServiceException;

/**
 * <p>OperatorBean provides JavaBean interface to PAL</p>
 */
public class OperatorBean implements Serializable {
    
    private static final long serialVersionUID = 20080930L;     
    
	/**
	 * Mode values read by doInitialize: only MODE_EVENT hands the PAL event listener to both SIP
	 * clients, and that mode then needs setEventListener to have been called before initialize.
	 */
	public static final short MODE_POLL  = 0;
	public static final short MODE_EVENT = 1;

	/**
	 * Timeout in milliseconds applied to every SOAP stub this class creates; it is static, so a
	 * change affects all beans in the JVM, and only stubs built after the change.
	 */
	public static int SOAP_TIMEOUT = 30000; // 30 seconds

	/**
	 * A single EventThreadManager shared by all instances of the class, created when the class
	 * loads.
	 */
	public static final  EventThreadManager etm= new EventThreadManager();

	/**
	 * Time in milliseconds of the last isPALAllowed check that came back true; zero means none
	 * yet, so the first check calls the web service.
	 */
	private long lastpbxcheck = 0L; // get time of last pbx check of talker
	/**
	 * Window of 300000 ms during which isPALEnabled reuses a successful answer instead of asking
	 * the PBX again.
	 */
	public static int PBX_CHECKTIME = 5 * 60 * 1000; // check every 5 minutes
	private short mode = MODE_POLL;
	/**
	 * Listener handed to the SIP clients in event mode and told by CheckForReset when the PBX
	 * reset time changes; null means no notification.
	 */
	protected PALEventListener plistener = null;
    /**
     * Next id handed out by subscribe; it starts at 1000 and is only incremented under the
     * subscriberMap lock, so the first subscription gets 1000 and the next gets 1001.
     */
    private  int subscriberId = 1000;
    /**
     * Maps the decimal text of each subscribe id to its SData; access is guarded by synchronizing
     * on the map object itself, which release replaces with a new map.
     */
    private HashMap subscriberMap  = new HashMap();

    /**
     * Initial delay and period, 60000 ms, of each CheckForReset task that connectPbx schedules.
     */
    public final static long CHECK_INTERVAL = 1000 * 60;
    /**
     * Reset time, as text, that CheckForReset stored when it saw a change; emit_resetevent hands
     * it out once and then empties it.
     */
    private String  resetString = ""; 
    
    /**
     * Status board client, whose proxy is pbxAddress:pbxPort; doInitialize creates it and it is
     * null before that, so the delegating getters throw NullPointerException if called first.
     */
    protected WSIPClient sipClient;
    /**
     * Registrar board client, whose proxy is pbxAddress:webserverPort; it serves registered
     * subscriptions and the registered and second error events.
     */
    protected WSIPClient sipClient2;
	private String pbxAddress = "localhost";
	private String pbxPort = String.valueOf(Setting.PBX_PORT); // default
	private String webserverPort = "9990"; // default
	/**
	 * Local SIP port bound by the status board client; registerNotifyPort below is the registrar
	 * board client's local port. Both are read only at initialize.
	 */
	protected String localPort = "3333";
	private String registerNotifyPort = "4333";
	/**
	 * Endpoint of the PAL SOAP service used for commands, status checks, prefixes and the reset
	 * time; pbxWebService serves the user record operations.
	 */
	private String webService = "http://localhost:8080/pbx/services/pal";
	private String pbxWebService = "http://localhost:8080/pbx/services/UserImpl";
	/**
	 * Tenant placed in From URIs, extension names and command parameters; when it equals
	 * UserManager.SINGLE_TENANT, the plain single-tenant forms are used without a tenant prefix.
	 */
	protected String tenant = UserManager.SINGLE_TENANT;
	/**
	 * Optional properties file merged into both property sets at initialize, where an empty name
	 * means none. It is copied from the static PROPFILE when the bean is built, so later changes
	 * to PROPFILE do not reach existing beans.
	 */
	private String propfile = PROPFILE;
	/**
	 * Log level written into both clients' properties at initialize; like propfile, it is copied
	 * from the static default when the bean is built.
	 */
	private String logLevel = LOGLEVEL;
	public static String LOGLEVEL = "255"; // default log level	
	
	public static String PROPFILE = "";
	
	/**
	 * Reset time the PBX reported at the last initialize or successful connect; CheckForReset
	 * compares fresh readings with it. It is zero after release and -1 if the last query failed.
	 */
	private long pbxResetTime = 0;

	/**
	 * Runs CheckForReset. release cancels it and sets it to null because a cancelled Timer cannot
	 * take new tasks, and connectPbx creates a fresh one when it finds null.
	 */
	private Timer timer = new Timer();	
    /**
     * True once doInitialize has built both clients and read the reset time; initialize clears it
     * before each attempt.
     */
    protected boolean bInit = false;
    /**
     * When true, doInitialize writes stack logs for both boards under the log root; otherwise both
     * clients get DummyLogging. The pal.log.enabled property can change it during initialize.
     */
    private boolean bPalStackLog = false;
	
	/**
	 * Status board client configuration; entries set through setStatusBoardProperty or the
	 * properties file survive, except the keys doInitialize sets itself, which it always
	 * overwrites.
	 */
	protected Properties prop = new Properties(); // Status Board props
	/**
	 * Registrar board client configuration, filled the same way as prop but with its own port and
	 * proxy.
	 */
	protected Properties prop2 = new Properties(); // Registrar Board props
	

	/**
	 * Constructor
	 */
	public OperatorBean() {
	}
	
	/**
	 * Set mode for status board
	 * MODE_POLL is default
	 * @param mode
	 * MODE_POLL	 poll based retrieval of status
	 * MODE_EVENT  event based retrieval of status
	 */
	public void setMode(short mode) {
		this.mode = mode;
	}
	
	/**
	 * Get mode for status board
	 * @return
	 */
	public short getMode() {
		return this.mode;
	}

	/**
	 * Adds event listener for PBX console
	 * @param pl
	 */
	public void setEventListener(PALEventListener pl) {
		this.plistener = pl;
	}
	
	/**
	 * clean up internal data (not close)
	 * @return
	 */
	public String release() {
		//  clear subscribers
		subscriberMap  = new HashMap();
		// The map above is replaced rather than emptied through unsubscribe_all, so its
		// subscriptions are forgotten without being cancelled at the SIP clients; the stored reset
		// time is zeroed as well.
		pbxResetTime = 0;
		//  clear schedulers
		if (timer != null) {
			// cancel stops the timer thread and any CheckForReset tasks; the reference is dropped
			// because scheduling on a cancelled Timer throws IllegalStateException, and connectPbx
			// builds a new one when it finds null.
			timer.cancel();
			timer = null;
		}
		return "Success";
	}
	
	public void close() {

		// Internal state is released before the clients are told to shut down. Both client
		// references stay set, so a later initialize calls toDie on them again before replacing
		// them.
		release();

		if (sipClient2 != null) {
			sipClient2.toDie();
		}
		
		if (sipClient != null) {
			sipClient.toDie();
		}
	}
	
	/**
	 * Emitted events will check if the event is still needed 
	 * in the status board application before it is injected to
	 * the display
	 * @param plugin
	 * @param key
	 * @return
	 */
	public boolean isActiveRecord(HandlerPlugin plugin, int key) {
		// Every plugin and key counts as still needed, so emitted events are never filtered out
		// here.
		return true;
	}
	
	/**
	 * Asks the PAL service whether the PBX is active. Unlike getPbxResetTime, any SOAP failure
	 * goes up to the caller, and connectPbx relies on that to stop retrying.
	 */
	boolean isPbxActive() throws Exception {
		boolean result = false;
		
        // A new service locator and stub are built for each call, and the stub gets SOAP_TIMEOUT
        // before the request; every SOAP method in this class follows this pattern.
        CoAxImplService service = new CoAxImplServiceLocator(webService);
        CoAxImpl port = service.getpal();
		((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
		if (port.isPbxActive()) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the PBX reset time from the PAL service, or -1 when the call fails, so callers
	 * cannot tell a failure apart from a reported value of -1.
	 */
	long getPbxResetTime() {
		long resetTime = -1;
		try {
			CoAxImplService service = new CoAxImplServiceLocator(webService);
			CoAxImpl port = service.getpal();
			((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			resetTime = port.getPbxResetTime();
		} catch (Exception ex) {
			resetTime = -1;
		}
		return resetTime;
	}

	/**
	 * @param tenant
	 * @return
	 */
	private boolean isPALEnabled(String tenant) {

		int numTries = 0;
		// Within PBX_CHECKTIME of the last successful check the cached answer is reused: after a
		// success at t = 0, a call at t = 4 min returns true at once, while a call at t = 5 min
		// asks the service again.
		long current = System.currentTimeMillis();

		if (current < lastpbxcheck + PBX_CHECKTIME) {
			return true;
		}
		// check every PBX_CHECKTIME
		boolean bResult = false;
		try {
			CoAxImplService service = new CoAxImplServiceLocator(webService);
			CoAxImpl port = service.getpal();
			((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			bResult = port.isPALAllowed(tenant);
		} catch (Exception ex) {
			bResult = false;
		}
		// Only a positive answer refreshes lastpbxcheck, so after a refusal or a failed call,
		// every later subscribe queries the service again.
		if (bResult) {
			lastpbxcheck = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	/**
	 * Initialize the connection
	 * @param delay
	 * @param attempts
	 * @return
	 */
	public String initialize(long delay, int attempts) {
		boolean bDone = false;
		int attemptCount = 0;
		String result = "Error: initialize attempts failed.";
		// Arguments are checked before any attempt is made; here attempts must be at least 1,
		// while connectPbx accepts 0.
		if (delay < 0) {
			return "Error: delay must be greater than or equal to zero.";
		}
		if (attempts < 1) {
			return "Error: invalid value for attempts parameter.";
		}
		
		// Retries until doInitialize returns exactly "Success" or the attempts run out. The sleep
		// comes only before the second and later attempts, so delay 1000 with attempts 3 waits at
		// most 2000 ms in total, and the last error string is returned.
		while (!bDone && attemptCount < attempts) {
			attemptCount += 1;
			try {
				if (attemptCount > 1) {
					Thread.sleep(delay);
				}
				// Cleared so the already-connected check in doInitialize does not stop the
				// attempt; calling initialize on a connected bean therefore rebuilds both clients.
				bInit = false;
				result = doInitialize();
				if (result.equals("Success")) {
					bDone = true;
				}
			} catch (InterruptedException ie) {
				// An interrupt does not end the loop: the next attempt still runs, and this
				// message is kept only if no later attempt succeeds.
				result = "Error: Interrupted Exception";
			}
		}
		return result;
	}
	
	public String initialize() {
		// A single attempt with no delay.
		return initialize(0, 1);
	}
	
	private String doInitialize() {
        String result = "Success";
        
		try {
			if (bInit) {
				return "Error: the control is already connected to the PBX.";
			}
            
			// A blank tenant falls back to the single-tenant name; setTenant trims, so a tenant
			// set as "  " ends up here as "".
			if ("".equals(tenant.trim())) {
				tenant = UserManager.SINGLE_TENANT;
			}
	        
            Properties propext = null;
	        // File values go into both property sets first, so the fixed keys written below
	        // override them, while other keys from the file, such as pal.log.rootdir, still take
	        // effect; a missing file is skipped.
	        if (propfile.length() > 0 ) {
	            propext = UserManager.faccess.loadPropertiesNullIfNotExist(propfile);
	            if (propext != null) {
	                prop.putAll(propext);
	                prop2.putAll(propext);
	            }
	        }     

			// These keys are rewritten on every initialize: local port, log levels, handler plugin
			// package and the proxy, which for address pbx1 and port 5070 becomes "pbx1:5070".
			prop.setProperty("net.sip.port.local", localPort);
			prop.setProperty("net.listener.loglevel.file", logLevel);
			prop.setProperty("net.sip.subscribe.loglevel.file", logLevel);
			prop.setProperty("net.sip.handler.plugins.pkg", "com.galvetix.pbxconsole.control.handler");
			prop.setProperty("net.proxy", pbxAddress+":"+pbxPort);
			prop.setProperty("net.sip.subscribe.recv.timeout", "false");

	        // The log root defaults to opbeanlog under the working directory. pal.log.enabled from
	        // the properties can switch stack logging on or off, and the current flag is passed as
	        // the second argument of the conversion.
	        final String rootdir = prop.getProperty("pal.log.rootdir", System.getProperty("user.dir")+"/opbeanlog");        
	        this.bPalStackLog = StringUtil.toBoolean(prop.getProperty("pal.log.enabled", "false"), this.bPalStackLog);
	        
	        // The log directory is deleted and recreated on every initialize, so logs from an
	        // earlier run are lost.
	        File rootDirFile = new File(rootdir);
	        FileUtil.deleteDirOrFile(rootDirFile);
	        rootDirFile.mkdirs();
	        
	        Logging log = null;

	        // Each board gets its own log name under the same root: statusboard here and
	        // registrarboard for the second client.
	        if (this.bPalStackLog) {
	            log = new Logging(rootDirFile.getAbsolutePath(), "statusboard", (byte) 1);
	        } else {
	            log = new DummyLogging();
	        }
	        log.setSizeLimit(-21474836480L); // -20 GB
	        
			// An existing client is told to shut down before the field is overwritten, because
			// overwriting drops the only reference this bean holds to it.
			if (sipClient != null) {
				sipClient.toDie();
			}
			sipClient = new WSIPClient(new Envrnmt(prop),  log, this);
			// Prefix type 2 is fetched from the PAL service; if that call fails, the text starting
			// "Error:" that getPbxPrefix returns is what the client receives as its prefix.
			String pbxPrefix = getPbxPrefix(2);
			sipClient.setPbxPrefix(pbxPrefix);
			
			// The registrar board uses the same handler package and log levels, but its own local
			// port and the proxy pbxAddress:webserverPort instead of the PBX SIP port.
			prop2.setProperty("net.sip.port.local", registerNotifyPort);
			prop2.setProperty("net.listener.loglevel.file", logLevel);
			prop2.setProperty("net.sip.subscribe.loglevel.file", logLevel);
			prop2.setProperty("net.sip.handler.plugins.pkg", "com.galvetix.pbxconsole.control.handler");			
			prop2.setProperty("net.proxy", pbxAddress+":"+webserverPort);
            log = null;
            if (this.bPalStackLog) {
                log = new Logging(rootDirFile.getAbsolutePath(), "registrarboard", (byte) 1);
            } else {
                log = new DummyLogging();
            }
            log.setSizeLimit(-21474836480L); // -20 GB
			if (sipClient2 != null) {
				sipClient2.toDie();
			}
			sipClient2 = new WSIPClient(new Envrnmt(prop2), log, this);
			// Event mode returns an error before bInit is set, even though both clients already
			// exist by then; calling setEventListener and initializing again replaces them.
			if (mode == MODE_EVENT) {
				if (plistener == null) {
					return "Error: Event Mode requires PAL Event Listener.";
				}
				//	pass event listeners to the sip client
				sipClient.setEventListener(plistener);
				sipClient2.setEventListener(plistener);
			}
			// The reset time read here becomes the baseline for CheckForReset; a failed query
			// stores -1.
			pbxResetTime = getPbxResetTime();
			// Set last, so an exception anywhere above leaves the bean uninitialized and the catch
			// reports it as an error string.
			bInit = true;
		} catch (Exception ex) {
			result = "Error: exception occurred in initialize(): " + ex;
		}
		return result;
	}	

	/**
	 * Check if PBX is available, retrying up to attempts times
	 * @return
	 */
	public String connectPbx(long delay, int attempts) {
		String result = "Error:  Failed to connect to PBX.";
		boolean bSuccess = false;
		
		// Negative values are rejected, but attempts of zero skips the loop and returns the
		// initial failure message.
		if (delay < 0) {
			return "Error: delay must be greater than or equal to zero.";
		}
		if (attempts < 0) {
			return "Error: invalid value for attempts parameter.";
		}
		
		int attemptCount = 0;
		// bSuccess also serves as a stop flag: besides a confirmed PBX, an exception sets it to
		// end the loop without a retry.
		while (!bSuccess && attemptCount < attempts) {
			attemptCount += 1;
			try {
				if (attemptCount > 1) {
					Thread.sleep(delay);
				}
				bSuccess = isPbxActive();
				if (bSuccess) {
					// A reachable PBX whose reset time is not positive counts as a failed attempt
					// and is retried after delay.
					pbxResetTime = getPbxResetTime();
					// check for reset of PBX
					CheckForReset checkForReset = new CheckForReset();
					// release leaves the timer null, so a fresh one is made here.
					if (timer == null) {
						timer = new Timer();
					}
					// The task is scheduled before the reset time is checked, so every attempt
					// that reaches the PBX adds another task; each one first runs after 60 s and
					// then every 60 s.
					timer.schedule(checkForReset, CHECK_INTERVAL, CHECK_INTERVAL);
					//		make sure that the reset time is correct
					if (pbxResetTime > 0) {
						// Only a positive reset time turns the result into Success; a reset time
						// of 0 or -1 keeps the error message and retries.
						result = "Success";
					} else {
						bSuccess = false;
					}
				} 
			} catch (Exception ex) {
				// Any exception ends the loop with this message in place of a retry.
				result = "Error: Exception = " + ex.toString();
				// don't retry in this case
				bSuccess = true;
			}
		}
		return result;
	}
	
	/**
	 * @param key
	 * @param value
	 */
	public void setStatusBoardProperty(String key, String value) {
		// Takes effect at the next initialize, where keys that doInitialize sets itself are
		// overwritten.
		prop.setProperty(key, value);
	}
	
	/**
	 * @param key
	 * @param value
	 */
	public void setRegistrarBoardProperty(String key, String value) {
	    // Takes effect at the next initialize for the registrar board client, with the same
	    // overwritten keys as the status board.
	    prop2.setProperty(key, value);
	}
	
	/**
	 *  for multi-tenant version
	 * @param tenant
	 */
	public void setTenant(String tenant) {
		// Stored trimmed and lower-cased, so "Acme " becomes "acme"; a null argument throws
		// NullPointerException.
		this.tenant = tenant.trim().toLowerCase();
	}
	
	/**
	 *  for multi-tenant version
	 * @return
	 */
	public String getTenant() {
		return this.tenant;
	}
	
	/**
	 *  set proprty file name
	 * @param propfile
	 */
	public void setPropertyFileName(String propfile) {
		this.propfile = propfile;
	}	
	
	/**
	 * @param pbxAddress
	 */
	public void setPbxAddress(String pbxAddress) {
		// Used in both clients' proxies, which change only at the next initialize, and in every
		// subscription From URI, which changes at once.
		this.pbxAddress = pbxAddress;
	}
	
	public String getPbxAddress() {
		return pbxAddress;
	}
	
	/**
	 * @param port
	 */
	public void setPbxPort(String port) {
		// Used in the status board proxy at initialize and in subscription From URIs straight
		// away.
		this.pbxPort = port;
	}
	
	public String getPbxPort() {
		return pbxPort;
	}
	
	/**
	 * @param port
	 */
	public void setLocalPort(String port) {
		localPort = port;
	}
	
	public String getLocalPort() {
		return localPort;
	}

	/**
	 * @param logLevel
	 */
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public String getLogLevel() {
		return logLevel;
	}	
	
	/**
	 * @param webService
	 */
	public void setWebService(String webService) {
		// Read on every SOAP call, so a change applies to the next call without a new initialize.
		this.webService = webService;
	}
	
	public String getWebService() {
		return webService;
	}
	
	/**
	 * @param pbxWebService
	 */
	public void setPbxWebService(String pbxWebService) {
		// Read by each user record call, so a change applies to the next call without a new
		// initialize.
		this.pbxWebService = pbxWebService;
	}
	
	public String getPbxWebService() {
		return pbxWebService;
	}
	
	/**
	 * @param port
	 */
	public void setWebServerPort(String port) {
		// Port in the registrar board client's proxy; read at initialize.
		webserverPort = port;
	}
	
	public String getWebServerPort() {
		return webserverPort;
	}

	/**
	 * @param port
	 */
	public void setRegisterNotifyPort(String port) {
		registerNotifyPort = port;
	}
	
	public String getRegisterNotifyPort() {
		return registerNotifyPort;
	}
	
	/**
	 * if bPalStackLog is true, writes pal log of status board and registrar board under pal log root directory
	 * @param bPalStackLog
	 */
	public void setSIPLog(boolean bPalStackLog) {
	    // initialize can override this from the pal.log.enabled property.
	    this.bPalStackLog = bPalStackLog;
	}
	
	/**
	 * 
	 * @return bPalStackLog
	 */
	public boolean getSIPLog() {
	    return this.bPalStackLog;
	}

	/**
	 * Return number of messages for extension
	 * Caller must be subscribed to vmails.
	 * @param user
	 * @return number of messages
	 */
	public int vmailCount(String user) {
		// Delegates to the status board client, which answers for users subscribed through
		// subscribe_vmail; before initialize, sipClient is null and this throws
		// NullPointerException.
		return sipClient.vmailCount(user);
	}
	
	/**
	 * Retrieve debug messages printed to log
	 * @return
	 */
	public String showNotify() {
		String result = "Error: failed to retrieve debug messages";
		// The default message is always overwritten by the client's answer.
		result = sipClient.showNotify();
		return result;			
	}

	/**
	 * Retrieve status information corresponding to user
	 * @param user
	 * @return
	 */
	public String showStatus(String user) {
		String result = "Error: failure in showStatus";
		// Answered by the status board client, not by a SOAP call.
		result = sipClient.getStatus(user);
		return result;			
	}
	
	/**
	 * Retrieve status timestamp
	 * @param user
	 * @return
	 */
	public String showStatusTS(String user) {
		String result = "Error: failure in showStatus";
		result = sipClient.getStatusTime(user);
		return result;			
	}	
	
	/**
	 * Create a user record with extension and identification data
	 * @param extension
	 * @param data
	 * @return
	 */
	public String createUser(String extension, String data) {
		String result = "Error: createUser failed.";
		// Requires initialize, even though the call itself uses only pbxWebService and tenant.
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			UserImplService service = new UserImplServiceLocator(pbxWebService);
            UserImpl_PortType port = service.getUserImpl();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            // The single-tenant name selects the plain operation; any other tenant uses the _mt
            // variant with the tenant as first argument.
            if (tenant.equals(UserManager.SINGLE_TENANT)) {
            	port.createUser(extension, data);
            } else {
            	port.createUser_mt(tenant, extension, data);
            }
            result = "Success: user properties set";
		} catch (RemoteException re) {
		    // The cause's message is preferred, and the remote exception's own message is used
		    // when there is no cause.
		    Throwable exCause = re.getCause();
		    if (exCause == null) {
		        result = "Error: " + re.getMessage();
		    } else {
		        result = "Error: " + exCause.getMessage();
		    }
		} catch (ServiceException se) {
		    result = "Error: exception ocurred in createUser: " + se;
		} catch (Exception ex) {
		    result = "Error: exception ocurred in createUser: " + ex;
		} 
		return result;
	}
	
	/**
	 * delete a user record from extension
	 * @param extension
	 * @return
	 */
	public String deleteUser(String extension ) {
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			UserImplService service = new UserImplServiceLocator(pbxWebService);
            UserImpl_PortType port = service.getUserImpl();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            if (tenant.equals(UserManager.SINGLE_TENANT)) {
            	port.deleteUser(extension);
            } else {
            	port.deleteUser_mt(tenant, extension);
            }
            return "Success: user properties set";
		} catch (RemoteException re) {
		    Throwable exCause = re.getCause();
		    if (exCause == null) {
		        return "Error: " + re.getMessage();
		    } else {
		        return "Error: " + exCause.getMessage();
		    }
		} catch (ServiceException se) {
		    return "Error: exception ocurred in createUser: " + se;
		} catch (Exception ex) {
		    return "Error: exception ocurred in createUser: " + ex;
		} 
	}	
	
	/**
	 * Set properties of a user in PBX
	 * @param extension
	 * @param names
	 * @param values
	 * @return
	 */
	public String setUserProperties(String extension, String[] names, String[] values) {
		String result = "Error: setUserProperties failed.";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		// Any failure, remote or local, becomes one error string carrying the exception text.
		try {
			UserImplService service = new UserImplServiceLocator(pbxWebService);
            UserImpl_PortType port = service.getUserImpl();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            if (tenant.equals(UserManager.SINGLE_TENANT)) {
            	port.setUserProperties(extension, names, values);
            } else {
            	port.setUserProperties_mt(tenant, extension, names, values);
            }
            result = "Success: user properties set";
		} catch (Exception ex) {
			result = "Error: exception ocurred in setUserProperties: " + ex;
		} 
		return result;
	}	

	/**
	 * @param extension
	 * @param propNames
	 */
	public String [] getUserProperties(String extension, String[] propNames) {
		String [] propValues = null;

		// Null comes back both when the bean is uninitialized and when the call fails, so a null
		// result can mean either case.
		if (!bInit) {	
			return propValues;
		}
		try {
			UserImplService service = new UserImplServiceLocator(pbxWebService);
            UserImpl_PortType port = service.getUserImpl();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            if (tenant.equals(UserManager.SINGLE_TENANT)) {
            	propValues = port.getUserProperties(extension, propNames);
            } else {
            	propValues = port.getUserProperties_mt(tenant, extension, propNames);
            }
		} catch (Exception ex) {
			propValues = null;	
		} 
		return  propValues;
	}
	
	/**
	 * set talker props by sending a command to pbx
	 * @param extension
	 * @param propNames
	 * @param propValues
	 * @return
	 */
	public String setTalkerProperties(String extension, String [] propNames, String [] propValues) throws Exception {
		// Makes no bInit check. An empty name list is rejected, and propValues must be at least as
		// long as propNames or the loop throws ArrayIndexOutOfBoundsException out of the method.
		if (propNames.length == 0) {
			return "Error: properties not found.";
		}
		String result = "";
		boolean bSent = false;
		// Builds "tenant extension name=value;name=value;" with each name and value URL-encoded as
		// UTF-8; tenant t1, extension 100, names {a, b} and values {1, 2} give "t1 100 a=1;b=2;".
		StringBuilder sb = new StringBuilder();
		sb.append(tenant).append(' ');
		sb.append(extension).append(' ');
        for (int i = 0; i < propNames.length; i++) {
			sb.append(NetUtil.encodeURLParam(propNames[i], "UTF8")).append('=');
			sb.append(NetUtil.encodeURLParam(propValues[i], "UTF8")).append(';');
			bSent = true;
		}
		if (bSent == false) {
			return "Error: properties not found";
		}
		String param = sb.toString();
		try {
		    CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			// Sent as the talkerprop PBX command, and the service's reply string is returned
			// unchanged.
			result = port.pbxCommand(tenant, "talkerprop", param);
		} catch (Exception ex) {
			result = "Error: exception ocurred in setTalkerProperties: " + ex;
		} 
		return  result;
	}
	
	
	/**
	 * 3pcc based on talker id
	 * @param localId
	 * @param destination
	 * @return
	 */
	public String threePCC(String localId, String destination) {
		String result = "Error: threePCC failed.";

		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			// The single destination is wrapped in an array, and localId is passed as both the
			// local and the external id, with option "2".
			String[] extensions = new String[1];
			extensions[0] = destination;
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            result = port.callControl(tenant, localId, localId, extensions, "2");
		} catch (Exception ex) {
			result = "Error: exception ocurred in threePCC: " + ex;
		}
		return result;
	}
	
	/**
	 * 3pcc with external id
	 * @param localId
	 * @param extId
	 * @param extensions
	 * @param opt
	 * @return
	 */
	public String threePCCEx(String localId, String extId, String[] extensions, String opt) {
		String result = "Error: threePCC failed.";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			// The caller's external id, extension list and option are passed straight through.
			result = port.callControl(tenant, localId, extId, extensions, opt);
		} catch (Exception ex) {
			result = "Error: exception ocurred in threePCCEx: " + ex;
		}
		return  result;
	}
	
	/**
	 * @param localId
	 * @param options
	 * @return
	 */
	
	public String callforward(String localId, String options) {
		String result = "Error: record failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            // Parameters are "tenant localId options", with the options text taken from the caller
            // unchanged.
            String cmd = "callforwarding";
            String distParams = localId + " " + options;
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in callforward: " + ex;
		}
		return result;
	}
	
	/**
	 * @param user
	 * @return
	 */
	public int totalTalkerIDs(String user) {
		// The talker and parker queries below all delegate to the status board client and need
		// initialize to have built it.
		return sipClient.totalTalkerIDs(user);
	}
	
	/**
	 * @param user
	 * @return
	 */
	public String getTalkerIDs(String user) {
		return sipClient.getTalkerIDs(user);
	}
	
	/**
	 * @param user
	 * @param port
	 * @return
	 */
	public int getTalkerID(String user, int port) {
		return sipClient.getTalkerID(user, port);
	}
	
	/**
	 * Get talker ID  using callee
	 * @param user
	 * @param callee
	 * @return
	 */
	public int getTalkerIDbyCallee(String user, String callee) {
		return sipClient.getTalkerIDbyCallee(user, callee);
	}
	
	/**
	 * @param user
	 * @param talkerId
	 * @return
	 */
	public String getRoomID(String user, int talkerId) {
		// The client's numeric room id is turned into text with String.valueOf.
		return String.valueOf(sipClient.getRoomID(user, talkerId));
	}

	/**
	 * @param talkerId
	 * @return
	 */
	public String getRoomIDbyTid(int talkerId) {
		return String.valueOf(sipClient.getRoomIDbyTid(talkerId));
	}

	/**
	 * @param user
	 * @param callee
	 * @return
	 */
	public String getRoomIDbyCallee(String user, String callee) {
		return String.valueOf(sipClient.getRoomIDbyCallee(user, callee));
	}

	/**
	 * @param user
	 * @param talkerId
	 * @return
	 */
	public String getLogID(String user, int talkerId) {
		return sipClient.getLogID(user, talkerId);
	}

	/**
	 * @param talkerId
	 * @return
	 */
	public String getLogIDbyTid(int talkerId) {
		return sipClient.getLogIDbyTid(talkerId);
	}

	/**
	 * @param user
	 * @param callee
	 * @return
	 */
	public String getLogIDbyCallee(String user, String callee) {
		return sipClient.getLogIDbyCallee(user, callee);
	}

	/**
	 * Show keys of hashmap
	 * @return
	 */
	public String showKeys() {
		return sipClient.showKeys();
	}
	
	/**
	 * Show values of hashmap
	 * @return
	 */
	public String showValues() {
		return sipClient.showValues();
	}
	
	/**
	 * @param user
	 * @return
	 */
	public int totalParkerIDs(String user) {
		return sipClient.totalParkerIDs(user);
	}
	
	/**
	 * @param user
	 * @return
	 */
	public String getParkerIDs(String user) {
		return sipClient.getParkerIDs(user);
	}
	
	
	
	/**
	 * @param user
	 * @param port
	 * @return
	 */
	public int getParkerID(String user, int port) {
		return sipClient.getParkerID(user, port);
	}

	/**
	 * Get parker ID  using callee
	 * @param user
	 * @param callee
	 * @return
	 */
	public int getParkerIDbyCallee(String user, String callee) {
		return sipClient.getParkerIDbyCallee(user, callee);
	}

	
	/**
	 * remotly control extension
	 * ex) pickup park etc
	 * @param talkerId
	 * @param action
	 * @return
	 */
	public String remoteControl(int talkerId, String action) {
		String result = "Error: remoteControl failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            // Unlike the other commands, the tenant comes after the action here, giving "action
            // tenant talkerId"; the action is trimmed and lower-cased, so " Pickup" for tenant t1
            // and talker 42 gives "pickup t1 42".
            String cmd = "remotecontroll.eventnotify";
            String distParams = action.toLowerCase().trim() + " " + tenant + " " + talkerId;
            result = port.pbxCommand(tenant, cmd, distParams);
		} catch (Exception ex) {
			result = "Error: exception ocurred in remoteControl: " + ex;
		}
		return result;			
	}
	
	/**
	 * monitor is defined as listen only
	 * @param localId, talkerId
	 * @return
	 */
	public String monitor(String localId, int talkerId) {
		String result = "Error: monitor failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            // Parameters are "tenant talkerId localId true false"; barge, announce and tutor send
            // the same supervise command and differ only in the two trailing words.
            String cmd = "supervise";
            String distParams = talkerId + " " + localId + " true false";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in monitor: " + ex;
		}
		return result;			
	}
	
	/**
	 * @param localId, talkerId
	 * @return
	 */
	public String barge(String localId, int talkerId) {
		String result = "Error: barge failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "supervise";
            // Same supervise layout as monitor, with "true true" as the trailing words.
            String distParams = talkerId + " " + localId + " true true";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in barge: " + ex;
		}
		return result;			
	}

	/**
	 * @param localId
	 * @param talkerId
	 * @return
	 */
	public String announce(String localId, int talkerId) {
		String result = "Error: announce failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			CoAxImplService service = new CoAxImplServiceLocator(webService);
			CoAxImpl port = service.getpal();
			((org.apache.axis.client.Stub) port).setTimeout(SOAP_TIMEOUT);
			String cmd = "supervise";
			// Same supervise layout as monitor, with "false true" as the trailing words.
			String distParams = talkerId + " " + localId + " false true";
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in announce: " + ex;
		}
		return result;
	}
	
	/**
	 * @param user
	 * @param talkerId
	 * @return
	 */
	public String tutor(String user, int talkerId) {
		String result = "Error: tutor mode failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "supervise";
            // user takes the place of localId, and the trailing words are "true tutor".
            String distParams = talkerId + " " + user + " true tutor";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in tutor mode: " + ex;
		}
		return result;			
	}
	
	/**
	 * @param localId, talkerId
	 * @return
	 */
	public String blind_transfer(String localId, int talkerId) {
		String result = "Error: transfer failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "transfer";
            // Parameters are "tenant talkerId localId blind"; attended_transfer differs only in
            // the last word.
            String distParams = talkerId + " " + localId + " blind";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in blind_transfer: " + ex;
		}
		return result;			
	}	
	
	/**
	 * @param localId, talkerId
	 * @return
	 */
	public String attended_transfer(String localId, int talkerId) {
		String result = "Error: transfer failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "transfer";
            String distParams = talkerId + " " + localId + " attended";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in attended_transfer: " + ex;
		}
		return result;			
	}	

	/**
	 * @param localId
	 * @return
	 */
	public String getDisplayName(String localId) {
		String result = "";
		// Answered by the status board client; getDisplayOther, getSipUri and the park number
		// queries below delegate in the same way.
		result = sipClient.getDisplayName(localId);
		return result;			
	}
	
	/**
	 * @param localId
	 * @return
	 */
	public String getDisplayOther(String localId) {  
		String result = "";
		result = sipClient.getDisplayOther(localId);
		return result;			
	}
	
	
	/**
	 * @param localId
	 * @return
	 */
	public String getSipUri(String localId) {
		String result = "";
		result = sipClient.getSipUri(localId);
		return result;			
	}
	
	/**
	 * @param localId
	 * @return
	 */
	public String getSipUriOther(String localId) {
		String result = "";
		result = sipClient.getSipUriOther(localId);
		return result;			
	}
	
	/**
	 * @param localId
	 * @return
	 */
	public String getParkNumbers(String localId) {
		String result = "";
		result = sipClient.getParkNumbers(localId);
		return result;			
	}
	
	public String getAllParkNumbers() {
		String result = "";
		result = sipClient.getAllParkNumbers();
		return result;			
	}
	
	/**
	 * @param localId
	 * @param port
	 * @return
	 */
	public String getParkNumber(String localId, int port) {
		String result = "";
		result = sipClient.getParkNumber(localId, port);
		return result;			
	}
	
	/**
	 * @param localId, index
	 * @return
	 */
	public String getParkNumberByIndex(String localId, int index) {
		String result = "";
		result = sipClient.getParkNumberByIndex(localId, index);
		return result;			
	}

	/**
	 * @param talkerId
	 * @return
	 */
	public String park(int talkerId) {
		String result = "Error: park failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "callpark";
            // Parameters are just "tenant talkerId".
            String distParams = talkerId + "";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in park: " + ex;
		}
		return result;			
	}


	/**
	 * @param talkerId, port
	 * @return
	 */
	public String parkEx(int talkerId, String port) {
		String result = "Error: parkEx failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            // The stub is named comport because the parameter port already holds the park port;
            // talker 42 with port 3 for tenant t1 gives "t1 42 3".
            CoAxImpl comport = service.getpal();
            ((org.apache.axis.client.Stub)comport).setTimeout(SOAP_TIMEOUT);
            String cmd = "callpark";
            String distParams = talkerId + " " + port;
            String params = tenant + " " + distParams;
            result = comport.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in parkEx: " + ex;
		}
		return result;			
	}

	/**
	 * @param extension, parkNumber
	 * @return
	 */
	public String unpark(String extension, String parkNumber) { 
		String result = "Error: unpark failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "pickup_callpark";
            // The park number comes before the extension: "tenant parkNumber extension".
            String distParams = parkNumber + " " + extension;
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception Ocurred in unpark: " + ex;
		}
		return result;			
	}
	
	
	/**
	 * @param talkerId
	 * @return
	 */
	public String transfer_cancel(int talkerId) {
		// Cancelling a transfer sends the same park_cancel command as park_cancel.
		String result = park_cancel(talkerId);
		return result;			
	}	
	
	/**
	 * @param talkerId
	 * @return
	 */
	public String park_cancel(int talkerId) {
		String result = "Error: park cancel failed";		
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
            String cmd = "park_cancel";
            String distParams = talkerId + "";
            String params = tenant + " " + distParams;
            result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in park_cancel: " + ex;
		}
		return result;			
	}
	
	/**
	 * @param talkerId
	 * @return
	 */
	public String recordingStart(int talkerId) {
		String result = "Error: recordingStart failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "recording";
			// Parameters are "tenant talkerId on"; recordingStop sends "off" in the same place.
			String distParams = talkerId + " " + "on";
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in recordingStart: " + ex;
		}
		return result;
	}
	
	/**
	 * @param talkerId
	 * @return
	 */
	public String recordingStop(int talkerId) {
		String result = "Error: recordingStop failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "recording";
            String distParams = talkerId + " " + "off";
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in recordingStop: " + ex;
		}
		return result;
	}
	
	/**
	 * @param talkerId
	 * @return
	 */
	public String callEnd(int talkerId) {
		String result = "Error: callEnd failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "callend";
			// Parameters are "tenant talkerId".
			String distParams = talkerId + "";
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in callEnd: " + ex;
		}
		return result;
	}
	
	public String getPbxVersion() {

		String pbxVersion = "Error: getPbxVersion failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			// The info command is sent with an empty parameter string, and its reply is split into
			// trimmed lines.
			String result = port.pbxCommand(tenant, "info", "");
			String[] tk = StringUtil.separateToArrayWithTrim(result, '\n');
			for (int i = 0; i < tk.length; i++) {
				// Each line is split at its first colon into key and value, and lines with an
				// empty key are skipped.
				String cmd = StringUtil.getLeft(tk[i], ":");
				if (cmd.length() == 0) {
					continue;
				}
				// For a line "ver:X/Y" the value is "X/Y" and the version is "X". The last ver
				// line wins, and with none the default error text is returned; Math.min keeps the
				// start index inside the line when nothing follows the key.
				if ("ver".equals(cmd)) {
					String value = tk[i].substring(Math.min(cmd.length() + 1,
							tk[i].length()));
					pbxVersion = StringUtil.getLeft(value, "/");
				}
			}
		} catch (Exception ex) {
			pbxVersion = "Error: exception ocurred in getPbxVersion: " + ex;
		}
		return pbxVersion;
	}

	/**
	 * @param userId
	 * @param group
	 * @param mode
	 * @return
	 */
	public String acd_login(String userId, String group, String mode) {

		String result = "Error: acd_login failed";
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "acd_login";
			// Makes no bInit check. Parameters are "tenant userId group mode"; acd_logout uses the
			// same layout without the mode.
			String distParams = userId + " " + group + " " + mode;
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in acd_login: " + ex;
		}
		return result;
	}

	/**
	 * @param userId
	 * @param group
	 * @return
	 */
	public String acd_logout(String userId, String group) {

		String result = "Error: acd_logout failed";
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "acd_logout";
			String distParams = userId + " " + group;
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in acd_logout: " + ex;
		}
		return result;
	}

	/**
	 * @param userId
	 * @param group
	 * @return
	 */
	public String dialer_group(String userId, String group) {
		String result = "Error: dialer_logout failed";
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "dialer_group";
			// Parameters are "tenant userId group".
			String distParams = userId + " " + group;
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in dialer_group: " + ex;
		}
		return result;
	}

	/**
	 * @param group
	 * @return
	 */
	public String dialer_start(String group) {
		String result = "Error: dialer_start failed";
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "dialer_start";
			// Parameters are "tenant group"; dialer_stop uses the same layout.
			String distParams = group;
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in dialer_start: " + ex;
		}
		return result;
	}

	/**
	 * @param group
	 * @return
	 */
	public String dialer_stop(String group) {
		String result = "Error: dialer_stop failed";
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			String cmd = "dialer_stop";
			String distParams = group;
			String params = tenant + " " + distParams;
			result = port.pbxCommand(tenant, cmd, params);
		} catch (Exception ex) {
			result = "Error: exception ocurred in dialer_stop: " + ex;
		}
		return result;
	}

	/**
	 * @param cmd
	 * @param distParams
	 * @return
	 */
	protected String doManagement(String cmd, String distParams) {
		String result = "Error: doManagement failed";
		try {
			// Forwards to the status board client instead of the SOAP service; any exception,
			// including a NullPointerException before initialize, becomes an error string.
			result = sipClient.doManagement(cmd, distParams);
		} catch (Exception ex) {
			result = "Error: exception occurred in doManagement: " + ex;
		}
		return result;			
	}
	
	/**
	 * @param cmd
	 * @param distParams
	 * @return
	 */
	public String pbxCommand(String cmd, String distParams) {
		String result = "Error: pbxCommand failed";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			// distParams is sent unchanged, so the caller supplies whatever tenant prefix the
			// command needs, unlike the specific methods above, which add it themselves.
			result = port.pbxCommand(tenant, cmd, distParams);
		} catch (Exception ex) {
			result = "Error: exception ocurred in pbxCommand: " + ex;
		}
		return result;
	}

	/**
	 * UNSubscribes talker prop extensions/talker
	 */
	private String unsubscribe(String user, String[] extArray, Object obj) {
		String result = "Error:  unknown error in unsubscribe";
		String realuser = ""; 
		String from;
		// The From URI carries the tenant as tenant*user in multi-tenant mode: tenant acme, user
		// 200, address pbx1 and port 5070 give sip:acme*200@pbx1:5070. It uses the tenant current
		// at unsubscribe time.
		if (tenant.equals(UserManager.SINGLE_TENANT)) {
			from = "sip:" + user + "@" + pbxAddress + ":" + pbxPort;
		} else {
			from = "sip:" + tenant + "*" + user + "@" + pbxAddress + ":" + pbxPort;
		}
		try {
			// Status subscriptions are cancelled on the status board client with the extension
			// names unchanged, matching how subscribeEx sent them.
			sipClient.roomUnSubscribe(from, extArray, obj);
			result = "Success: unsubscribe succeeded";
		} catch (Exception ex) {
			result = "Error: exception occurred in subscribe: " + ex;
		}
		return result;
	}
	
	/**
	 * Subscribes by type (10: status, 20: registered, 30: vmail)
	 * 
	 * @return subscribe id, -11 if not initialized, -10 if PAL is not allowed, -1 on failure
	 * @throws Exception
	 */
	public  int subscribe(int stype, String user, String[] extArray, int duration) throws Exception {
        Object obj = null;
        int result = -1;
		// Return codes: -11 when uninitialized, -10 when the tenant is not allowed PAL, and -1
		// when stype is not 10, 20 or 30 or the client returns null; otherwise the new id.
		if (!bInit) {
			return -11;
		}
        if (!isPALEnabled(tenant)) {
            return -10;
        }
        // Exceptions from the Ex helpers, such as "all" in a multi-tenant vmail list, go up to the
        // caller.
        switch (stype) {
			case 10:
				obj = subscribeEx(user, extArray, duration);
				break;
			case 20:
				obj = subscribe_registeredEx(user, extArray, duration);
				break;
			case 30:
				obj = subscribe_vmailEx(user, extArray, duration);
				break;
		}    
        
		// Only a non-null client handle is recorded. The stored extArray is the caller's array,
		// and the unsubscribe helpers rebuild the prefixed names from it.
		if(obj != null) {
	        SData sdata = new SData(stype, user, extArray, obj);
			// Taking the id and storing the entry under one lock keeps ids unique across threads.
			synchronized( subscriberMap ) {
		        result = subscriberId++;
	            subscriberMap.put(String.valueOf(result), sdata);
			}
			
		}
		return result;
	}
	
	/**
	 * UNSubscribes talker prop extensions/talker
	 * 
	 * @param id
	 * subscribe id
	 */
	public  void unsubscribe(int id) {

	    // The SIP unsubscribe runs while the map lock is held, so a concurrent subscribe waits for
	    // it to finish; an unknown id does nothing.
	    synchronized( subscriberMap ) {
            SData sdata = (SData)subscriberMap.get(String.valueOf(id));
            if (sdata == null) {
                return;
            }
            switch(sdata.stype) {
				case 10:
					unsubscribe(sdata.user, sdata.extArray, sdata.obj);
					break;
				case 20:
					unsubscribe_registered(sdata.user, sdata.extArray, sdata.obj);
					break;
				case 30:
					unsubscribe_vmail(sdata.user, sdata.extArray, sdata.obj);
					break;
			}
            // The entry is removed whatever the helper's outcome, since the helper reports failure
            // only through its return string, which is not read here.
            subscriberMap.remove(String.valueOf(id));
	    }
	}

	public  void unsubscribe_all() {
		synchronized( subscriberMap ) {
		    // Cancels each recorded subscription through the helper for its type, then clears the
		    // map once; the helpers do not touch the map, so iterating its key set is not
		    // disturbed.
		    if (!subscriberMap.isEmpty()) {
		        Iterator it = subscriberMap.keySet().iterator();
		        while (it.hasNext()) {
		            String id = (String)it.next();
		            SData sdata = (SData)subscriberMap.get(id);
		            switch(sdata.stype) {
		    			case 10:
		    				unsubscribe(sdata.user, sdata.extArray, sdata.obj);
		    				break;
		    			case 20:
		    				unsubscribe_registered(sdata.user, sdata.extArray, sdata.obj);
		    				break;
		    			case 30:
		    				unsubscribe_vmail(sdata.user, sdata.extArray, sdata.obj);
		    				break;
		    		}
			    }
				subscriberMap.clear();
		    }
		}
	}
	
	/**
	 * Subscribes talker props for extensions/talker
	 * 
	 * @param user
	 * @param extArray
	 * @param duration
	 */
	public String subscribe_status(String user, String[] extArray, int duration) {
		String result = "Error:  unknown error in subscribe_status";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			int stype = 10;
			// Maps subscribe's codes to messages. The id itself is not returned, so a subscription
			// made this way can be cancelled by unsubscribe_all but not through unsubscribe(int)
			// by a caller.
			int rcode  = subscribe(stype, user, extArray, duration);
			if (rcode >= 0) {
		        result = "Success: subscribe succeeded";				
			} else if (rcode == -11) {
		        result = "Error: PAL requires initialization.";
			} else if (rcode == -10) {
		        result = "Error: subscribe failed. PAL is not allowed.";    	
			} else {
		        result = "Error: subscribe failed.";				
		}
		} catch (Exception ex) {
			result = "Error: exception occurred in subscribe: " + ex;
		}
		return result;
	}
	
	/**
	 * @param user
	 * @param extArray
	 * @param duration
	 * @throws Exception
	 */
	private Object subscribeEx(String user, String[] extArray, int duration) throws Exception {
	    
		Object obj = null;
        // Works on a clone, so the caller's array is never changed; on this path the extension
        // names are sent without a tenant prefix, unlike the vmail and registered paths.
        String[] nameExtArray = extArray.clone();
		String realuser = "";
		String from;
		if (tenant.equals(UserManager.SINGLE_TENANT)) {
			from = "sip:" + user + "@" + pbxAddress + ":" + pbxPort;
		} else {
			from = "sip:" + tenant + "*" + user + "@" + pbxAddress + ":" + pbxPort;
		}
		// The returned handle is what unsubscribe later passes back to roomUnSubscribe.
		obj = sipClient.roomSubscribe(from, nameExtArray, duration);
		return obj;
	}	
	
	/**
	 * Subscribe voice mail
	 * caller must be subscribed before requesting for vmailCount
	 * @param user
	 * @param extArray
	 * @param duration
	 * @return
	 */
	public String subscribe_vmail(String user, String[] extArray, int duration) {
		String result = "Error:  unknown error in subscribe_vmail";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			int stype = 30;
			// Same code mapping as subscribe_status, using type 30.
			int rcode  = subscribe(stype, user, extArray, duration);
			if (rcode >= 0) {
		        result = "Success: vmail subscribe succeeded";				
			} else if (rcode == -11) {
		        result = "Error: PAL requires initialization.";
			} else if (rcode == -10) {
		        result = "Error: vmail subscribe failed. PAL is not allowed.";    	
			} else {
		        result = "Error: vmail subscribe failed.";				
			}
		} catch (Exception ex) {
			result = "Error: exception occurred in subscribe_vmail: " + ex;
		}
		return result;
	}

	
	/**
	 * @param user
	 * @param extArray
	 * @param duration
	 * @throws Exception
	 */
	private Object subscribe_vmailEx(String user, String[] extArray, int duration) throws Exception {
        String[] nameExtArray = extArray.clone();
		String realuser = "";
		String from;
		Object obj = null;
		if (tenant.equals(UserManager.SINGLE_TENANT)) {
			from = "sip:" + user + "@" + pbxAddress + ":" + pbxPort;
		} else {
			from = "sip:" + tenant + "*" + user + "@" + pbxAddress + ":" + pbxPort;
			// In multi-tenant mode each extension becomes tenant*ext, so 101 becomes acme*101. An
			// entry "all", in any case or with spaces, aborts with an exception; single-tenant
			// lists, including "all", pass unchanged.
			for (int i = 0; i < nameExtArray.length; i++) {
				if (nameExtArray[i].trim().equalsIgnoreCase("all")) {
					throw new Exception("Error: 'all' not allowed for message notification");
				}
				if (!tenant.equals(UserManager.SINGLE_TENANT)) 
				nameExtArray[i] = "" + tenant + "*" + nameExtArray[i];
			}			
		}
		// Voicemail subscriptions go through the status board client, not the registrar client.
		obj = sipClient.msgSubscribe( from, nameExtArray, duration);
		return obj;
	}
	
	
	/**
	 * @param user
	 * @param extArray
	 * @param obj
	 * @return
	 */
	private String unsubscribe_vmail(String user, String[] extArray, Object obj) {
		String result = "Error:  unknown error in unsubscribe_vmail";
		String realuser = ""; 
		String from;
        String[] nameExtArray = extArray.clone();
		if (tenant.equals(UserManager.SINGLE_TENANT)) {
			from = "sip:" + user + "@" + pbxAddress + ":" + pbxPort;
		} else {
			from = "sip:" + tenant + "*" + user + "@" + pbxAddress + ":" + pbxPort;
			// Rebuilds the tenant*ext names used at subscribe time, leaving an entry equal to
			// "all" in any case without a prefix.
			for (int i = 0; i < nameExtArray.length; i++) {
		        if (!nameExtArray[i].equalsIgnoreCase("all")) {
				   nameExtArray[i] = "" + tenant + "*" + nameExtArray[i];
		        }
			}
		}
		try {
			sipClient.msgUnSubscribe(from, nameExtArray, obj);
			result = "Success: unsubscribe_vmail succeeded";
		} catch (Exception ex) {
			result = "Error: exception occurred in unsubscribe_vmail: " + ex;
		}
		return result;
	}
	
	/**
	 * Subscribes registered
	 * @param user
	 * @param extArray
	 * @param duration
	 * @return
	 */
	public String subscribe_registered(String user, String[] extArray, int duration) {
		String result = "Error:  unknown error in subscribe_registered";
		if (!bInit) {
			return "Error: PAL requires initialization.";
		}
		try {
			int stype = 20;
			// Same code mapping as subscribe_status, using type 20.
			int rcode  = subscribe(stype, user, extArray, duration);
			if (rcode >= 0) {
		        result = "Success:  registered subscribe succeeded";				
			} else if (rcode == -11) {
		        result = "Error: PAL requires initialization.";
			} else if (rcode == -10) {
		        result = "Error: registered subscribe failed. PAL is not allowed.";    	
			} else {
		        result = "Error: registered subscribe failed.";				
			}
		} catch (Exception ex) {
			result = "Error: exception occurred in registered subscribe: " + ex;
		}
		return result;
	}
	
	/**
	 * @param user
	 * @param extArray
	 * @param duration
	 * @return
	 * @throws Exception
	 */
	private Object subscribe_registeredEx(String user, String[] extArray, int duration) throws Exception {
		Object obj = null;
		String [] nameExtArray = extArray.clone();
		String realuser = "";
		String fromHeader;
		if (tenant.equals(UserManager.SINGLE_TENANT)) {
			fromHeader = "sip:" + user + "@" + pbxAddress + ":" + pbxPort;
		} else {
			fromHeader = "sip:" + tenant + "*" + user + "@" + pbxAddress + ":" + pbxPort;
			// Here "all" is allowed and left without a prefix while other names become tenant*ext,
			// so {all, 101} with tenant acme gives {all, acme*101}.
			for (int i = 0; i < nameExtArray.length; i++) {
		        if (!nameExtArray[i].equalsIgnoreCase("all")) {
		    	   nameExtArray[i] = "" + tenant + "*" + nameExtArray[i];
		        }
			}		
		}
		// Registration subscriptions are the only ones sent through the registrar board client.
		obj = sipClient2.registeredSubscribe(fromHeader, nameExtArray,
				duration);
		return obj;
	}
	
	/**
	 * @param user
	 * @param extArray
	 * @param obj
	 * @return
	 */
	private String unsubscribe_registered(String user, String[] extArray, Object obj) {
		String result = "Error:  unknown error in unsubscibe_registered";
		String from;
		String realuser = ""; 
		String [] nameExtArray = extArray.clone();
		if (tenant.equals(UserManager.SINGLE_TENANT)) {
			from = "sip:" + user + "@" + pbxAddress + ":" + pbxPort;
		} else {
			from = "sip:" + tenant + "*" + user + "@" + pbxAddress + ":" + pbxPort;
			// Same prefixing as subscribe_registeredEx, so the registrar client receives the same
			// names it saw at subscribe time.
			for (int i = 0; i < nameExtArray.length; i++) {
		        if (!nameExtArray[i].equalsIgnoreCase("all")) {
		           nameExtArray[i] = "" + tenant + "*" + nameExtArray[i];
	            }
			}
		}
		try {
			sipClient2.registeredUnSubscribe( from, nameExtArray, obj);
			result = "Success:  registered unsubscribe succeeded";
		} catch (Exception ex) {
			result = "Error: exception occurred in unsubscribe_registered: " + ex;
		}
		return result;
	}
    
	/**
	 * Shows environment paths and directories of the server
	 * @return
	 */
	public String showEnv() {
		String result = "";
		// Reports JVM system properties, one per CRLF-ended line; the SYSTEM DIR line shows the
		// user's home directory.
		result =  "TEMP : " + System.getProperty("java.io.tmpdir")+"\r\n";
		result += "PATH : " + System.getProperty("java.library.path") + "\r\n";
		result += "CLASSPATH : " + System.getProperty("java.class.path") + "\r\n";
		result += "SYSTEM DIR : " + System.getProperty("user.home") + "\r\n";
		result += "CURRENT DIR: " + System.getProperty("user.dir") + "\r\n";
		return result;
	}
	
	/**
	 * @param type
	 * @return
	 */
	public String showPrefix(String type) {
		String result = "";
		// A non-numeric type throws NumberFormatException to the caller.
		int palType = Integer.parseInt(type);
		result = getPbxPrefix(palType);
		return result;
	}
    
	/**
	 * Returns the PBX prefix of the given type
	 * @param type
	 * @return
	 */
	public String getPbxPrefix(int type) {
		String result = "";
		try {
            CoAxImplService service = new CoAxImplServiceLocator(webService);
            CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			// Failures come back as text starting with "Error:" rather than as an exception, so
			// callers must check the prefix.
			result = port.getPrefix(type);
		} catch (Exception ex) {
			result = "Error: exception occurred in getPbxPrefix: " + ex;
		}
		return result;
	}
	
	/**
	 * @param challengeHeader
	 * @return
	 */
	public String createAuthHeader(String challengeHeader) { 
	
		String result = "Error: exception ocurred in creating auth header.";
		try {
			CoAxImplService service = new CoAxImplServiceLocator(webService);
			CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			// The PAL service computes the header; this method only passes the challenge text
			// along and returns the answer.
			result = port.createAuthHeader(challengeHeader);
		} catch (Exception ex) {
			result =  "Error: exception ocurred in creating auth header: " + ex;
		}
		return result;
	}
	
	/**
	 * @return String
	 */
	public String getProductInfo() {
		String result = "Error: exception ocurred in getting product info.";
		try {
			CoAxImplService service = new CoAxImplServiceLocator(webService);
			CoAxImpl port = service.getpal();
            ((org.apache.axis.client.Stub)port).setTimeout(SOAP_TIMEOUT);
			result = port.getProductInfo();
		} catch (Exception ex) {
			result =  "Error: exception ocurred in creating auth header: " + ex;
		}
		return result;
	}
	
	public String emit_statuseventEx() {
		String result = "";
		// Status, vmail and the first error event come from the status board client; registered
		// and second error events come from the registrar client.
		result = sipClient.emit_statuseventEx();
		return result;
	}	

	public String emit_statusevent() {
		String result = "";
		result = sipClient.emit_statusevent();
		return result;
	}
	
	public String emit_vmailevent() {
		String result = "";
		result = sipClient.emit_vmailevent();
		return result;
	}	
	
	public String emit_registeredevent() {
		String result = "";
		result = sipClient2.emit_registeredevent();
		return result;
	}
	
	public String emit_errorevent() {
		String result = "";
		result = sipClient.emit_errorevent();
		return result;
	}
	
	public String emit_errorevent2() {
		String result = "";
		result = sipClient2.emit_errorevent();
		return result;
	}
	
	public String emit_resetevent() {
		String result = "";
		
		// A pending reset time is returned and then cleared, so the next call returns "" until
		// CheckForReset stores another change.
		if (!"".equals(resetString)) {
		    result = resetString;
		    resetString = "";
		} 

		return result;
	}	
	
	/**
	 * return String name corresponding to status integer
	 * @param status
	 * @return
	 */
	public String getStatusString(int status) {
		String name = "Undefined";
		// 0 and 1 both map to Connecting, and 2 and 14 both map to Connected; -1 and any code not
		// listed give Undefined.
		switch(status) {
			case -1:
				name = "Undefined";
				break;
			case 0:
				name = "Connecting";
				break;
			case 1:
				name = "Connecting";
				break;
			case 2:
				name = "Connected";
				break;
			case 7:
				name = "Talking";
				break;
			case 12:
				name = "Available";
				break;
			case 14:
				name = "Connected";
				break;
			case 21:
				name = "UnPark";
				break;
			case 30:
				name = "Park";
				break;
			case 65:
				name = "Ringing";
				break;
		}
		return name;
	}
	
	/**
	 * Sets the save state flag of both sip clients
	 */
	public void setSaveState(boolean bSave) {
		// Both clients must exist, so this throws NullPointerException before initialize.
		sipClient.setSaveStateFlag(bSave);
		sipClient2.setSaveStateFlag(bSave);
	}
	
	/**
	 * main for testing
	 */
	public static void main (String[] args) throws Exception {

	    // Stand-alone check of the user web service: it asks for the notes of "aa" with a 10 s
	    // timeout and prints them joined by "|".
	    final String webService ="http://localhost:8080/pbx/services/UserImpl";
        try {
            UserImplService service = new UserImplServiceLocator(webService);
            UserImpl_PortType port = service.getUserImpl();
            ((org.apache.axis.client.Stub)port).setTimeout(10000);
            String  ret[] = port.getNotes("aa");
            System.out.println(StringUtil.join(ret, "|") );
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        System.out.println("fin");
        // System.exit ends the process regardless of any other threads still running.
        System.exit(0);
    }
	
	/**
	 * Periodically checks if the PBX was reset
	 */
	public final class CheckForReset extends TimerTask {
		
	    /**
	     * Runs on the timer thread every CHECK_INTERVAL and compares a fresh reading with the
	     * pbxResetTime stored at initialize or connect; this task does not change that field. A
	     * failed query reads -1, so a stored 1700 against a reading of -1 sets resetString to "-1"
	     * and notifies the listener.
	     */
	    public void run() {
	        try {
				long time = getPbxResetTime();
				if (time != pbxResetTime) {
				    resetString = Long.toString(time);
                    if (plistener != null) {
                        plistener.eventPbxReset(time);
                    }
				}
	        } catch (Throwable t) {
	            try {
	                // Catching Throwable keeps the Timer thread alive, because an uncaught
	                // exception would end it along with all its tasks; a failure while logging,
	                // for example before sipClient exists, is swallowed as well.
	                sipClient.log.println(t, sipClient.loglevel, 8);
	            } catch (Throwable e) {
	            } 
	        }
	        return;
	    }
	}
	/**
	 * One recorded subscription: its type code (10, 20 or 30), the user and extensions as passed
	 * to subscribe, and the handle the SIP client returned, which is needed to cancel it.
	 */
	private class SData {
        int stype;
        String user;
	    String[] extArray;
	    Object obj;
	    SData(int stype, String user, String[] extArray, Object obj) {
    		this.stype = stype;
    		this.user = user;
    		this.extArray = extArray;
    		this.obj = obj;
    	}
	}
}
