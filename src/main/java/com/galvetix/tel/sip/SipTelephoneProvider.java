/*
 * Sets up the SIP side of a telephone provider and creates telephones and handler plugins by
 * reflection. initialize builds an inbound SipClient (sc), which alone may register, and an
 * outbound one (scOutbound). The outbound client has registration entries stripped and its own
 * port and log names, unless a same-port flag makes it the same object. Credentials are kept per
 * registration alias in hAuth for eventAuth. A timer task deletes logs older than LOG_REMAINDATE
 * days. close stops both clients without stopping a shared one twice and removes them from
 * InviteHandler.
 */
package com.galvetix.tel.sip;

import com.galvetix.common.Envrnmt;
import com.galvetix.lite.HMap;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.Provider;
import com.galvetix.tel.TelephoneInterface;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.tel.sip.stack.jni.InviteHandler;
import com.galvetix.util.DateUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provider for SipTelephone
 */
public class SipTelephoneProvider extends Provider {
  public static String DIR_LOG = null;
  public static Timer timer = null;
  protected Class clsHandler = null;

  public HMap hAuth;

  public SipClient sc, scOutbound;

  private String workpath;
  public String[] logprefix;
  public static long PERIOD = 24 * 60 * 60 * 1000L;
  public static int LOG_REMAINDATE = 7;
  public static final DateUtil dateUtil = DateUtil.getInstance();
  public static boolean bInitStatic = false;

  public static String SCOUT_REGISTER = "false";

  /**
   * Only the first call loads payload information; later calls return at once.
   */
  public static void initStatic() {
    synchronized (SipTelephoneProvider.class) {
      if (bInitStatic == false) {
        bInitStatic = true;
      }
      else {
        return;
      }
    }

    PayloadInfo.initPayloads();
  }
  // constructor

  public SipTelephoneProvider(Properties propArgs)
      throws Exception {
    super(propArgs);
  }
  public boolean useBssOnTheSameMachine() {
    return false;
  }
  
  protected SipTelephoneProvider() {
    // dummy
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer(70);
    sb.append("<Provider>\n");
    sb.append("phone-waiting:");
    // Reads sc, so initialize must have run and close must not have.
    sb.append(sc.listWaitEntry.size());
    sb.append("\nphone-stock:");
    sb.append(getStockCount());
    return sb.toString();
  }

  public SipCallInfo newSipCallInfo() {
    return new SipCallInfo();
  }

  protected TelephoneInterface createNewTelephone(Properties propArgs) throws
      IllegalStateException, ClassNotFoundException, InstantiationException,
      IllegalAccessException {

    TelephoneInterface ti = null;
    // The "classname" property may name a TelephoneInterface class with a public no-argument
    // constructor; otherwise a SipTelephone is made, and either way it is bound to this provider
    // through init.
    String strClassName = propArgs.getProperty("classname");
    if (strClassName == null)
      ti = new SipTelephone();
    else {
      Class clsTel = Class.forName(strClassName);
      ti = (TelephoneInterface) clsTel.newInstance();
    }
    ti.init(propArgs, this);
    return ti;
  }

  public String getWorkPath() {
    return workpath;
  }

  public void pushStock(TelephoneInterface tif) {
    ( (SipTelephone) tif).bOutbound = true;
    super.pushStock(tif);
  }
  public TelephoneInterface getStock() {
    SipTelephone tif = (SipTelephone) super.getStock();
    // Clears the invite handler so that a telephone taken from stock starts without one.
    if (tif != null) tif.setInviteHandler(null);
    return tif;
  }

  public void close() {
    if (scOutbound != null) scOutbound.toDie();
    // sc may be the same object as scOutbound, and the identity check keeps toDie from running on
    // it twice.
    if (sc != null && sc != scOutbound) sc.toDie();

    InviteHandler.removeClient(sc);
    InviteHandler.removeClient(scOutbound);
    scOutbound = null;
    sc = null;
  }

  public static void setTimer(Timer timer) {
    SipTelephoneProvider.timer = timer;
  }

  protected int initialize(Properties propArgs) throws Exception {
    hAuth = new HMap();

    workpath = propArgs.getProperty("workdir");
    // workdir must be set. Backslashes become slashes and a trailing slash is added, so C:\app
    // becomes C:/app/, before %WORK_PATH% is replaced.
    workpath = workpath.replace('\\', '/');
    if (false == workpath.endsWith("/")) workpath += "/";
    Util.replaceValueString(propArgs, "%WORK_PATH%", workpath);
    // Edits go to a copy, so propArgs stays unchanged when it is later passed to super.initialize.
    Properties prop = (Properties) propArgs.clone();
    boolean regist = false;
    {
      int i = 0;
      // Scans ua.regist.1, ua.regist.2 and so on until the first missing alias, so a gap ends the
      // scan. A missing name is filled from the alias, and realm, user and password default to
      // empty strings.
      for (;; i++) {
        String regprefix = "ua.regist." + (i + 1);
        String alias = prop.getProperty(regprefix + "." + "alias");
        if (alias == null)
          break;

        String name = prop.getProperty(regprefix + "." + "name", "");
        if (name.length() == 0) {
          prop.setProperty(regprefix + "." + "name", SipUtil.sipurlToUser(alias));
        }
        String realm = prop.getProperty(regprefix + "." + "realm", "");
        String user = prop.getProperty(regprefix + "." + "user", "");
        String password = prop.getProperty(regprefix + "." + "password", "");

        KeyRecord kr = new KeyRecord(realm, user, password);
        hAuth.put(alias, kr);
      }
    }
    hAuth.trimToSize();
    if (Dump.DEBUG) Dump.out.debug(hAuth);

    String strProxyURL = propArgs.getProperty("com.galvetix.tel.sip.proxy");
    if (strProxyURL != null) {
      prop.setProperty("net.proxy", strProxyURL);
    }
    String strLocalPort = propArgs.getProperty("com.galvetix.tel.sip.localport");
    if (strLocalPort != null) {
      prop.setProperty("net.sip.port.local", strLocalPort);
    }

    prop.setProperty("file.log.directory", StringUtilEx.getOne(DIR_LOG, workpath + "logs"));

    String strLogPrefix = prop.getProperty("file.log.system");
    if (strLogPrefix == null) strLogPrefix = "sipclient";
    // The local port is appended to the log names, so port 5060 gives sipclient5060 here and
    // sipclient5060_out for the outbound client; with no port set, Java appends the text null.
    prop.setProperty("file.log.system", strLogPrefix + strLocalPort);
    String strSessionPrefix = prop.getProperty("file.log.session");
    if (strSessionPrefix == null) strSessionPrefix = "call";
    prop.setProperty("file.log.session", strSessionPrefix + strLocalPort);

    // registration is done only by sc
    {
      // The registration flag is read first and then forced to false, so sc is created without
      // registering; registration starts at the end, after super.initialize.
      regist = (prop.getProperty("net.register.allow", "true").equals("true"));
      prop.setProperty("net.register.allow", "false");
      sc = newSipClient(workpath, prop, this);
    }

    Properties propOut = (Properties) prop.clone();
    // The outbound client takes its port from localport2, which defaults to "0".
    propOut.setProperty("net.sip.port.local",
                        propArgs.getProperty("com.galvetix.tel.sip.localport2", "0"));

    {
      int i = 0;
      for (;; i++) {
        String regprefix = "ua.regist." + (i + 1);
        // Strips registration entries from the outbound copy, using the same first-missing-alias
        // stop as the scan above.
        if (propOut.remove(regprefix + "." + "alias") == null) {
          break;
        }
        propOut.remove(regprefix + "." + "contact");
        propOut.remove(regprefix + "." + "name");
        propOut.remove(regprefix + "." + "realm");
        propOut.remove(regprefix + "." + "user");
        propOut.remove(regprefix + "." + "password");
      }
    }
    propOut.setProperty("net.register.allow", SCOUT_REGISTER);
    String strOutPrefix = strLocalPort + "_out";
    propOut.setProperty("file.log.system", strLogPrefix + strOutPrefix);
    propOut.setProperty("file.log.session", strSessionPrefix + strOutPrefix);
    // Either flag set to "true" makes one client serve both directions; propOut then only supplies
    // log prefixes.
    if ("true".equals(prop.getProperty("sip.prv.usesameport", "").trim())
				||"true".equals(prop.getProperty("jtapi.usesameport_in_out", "").trim()) ) {
      scOutbound = sc;
    }
    else {
      scOutbound = newSipClient(workpath, propOut, this);
    }

	  int nCount = super.initialize(propArgs);

    // LogTimer deletes by these four prefixes; the outbound ones are listed even when the client
    // is shared.
    this.logprefix = new String[] {
        prop.getProperty("file.log.system"),
        prop.getProperty("file.log.session"),
        propOut.getProperty("file.log.system"),
        propOut.getProperty("file.log.session")
    };
    if (timer == null) timer = new Timer();
    // Each initialize call schedules another task on the shared timer, first running one day after
    // today's date and then every PERIOD.
    timer.scheduleAtFixedRate(new LogTimer(),
                              dateUtil.addDate(dateUtil.toDate(new Date()), 1), PERIOD);

    if (InviteHandler.isLoaded()) {
      InviteHandler.addClient(sc);
      InviteHandler.addClient(scOutbound);
    }

    if (regist) {
      // The env flag is switched back on before the register thread is built, started and told to
      // begin registering.
      sc.env.setStr("net.register.allow", "true");

      sc.thRegister = new registerClientThread(sc, sc.apProxy, sc.env, sc.log);
      sc.thRegister.start();
      sc.thRegister.registering();
    }
	  return nCount;

  }

  public KeyRecord eventAuth(RegisteredRecordClient rrc) {
    if (Dump.DEBUG) Dump.out.debug(hAuth);
    // Looks up the alias; an unknown alias gives null.
    KeyRecord kr = (KeyRecord) hAuth.get(rrc.urlAlias);
    if (Dump.DEBUG) Dump.out.debug(kr);
    if (kr != null) return kr;
    return null;
  }

  public void eventChangeRegisterResult(RegisteredRecordClient rrc) {

  }

  public void setSubscribeEventListener(SubscribeEventListener sel){
    // Needs both clients, which are null after close.
    sc.setSubscribeEventListener(sel);
    scOutbound.setSubscribeEventListener(sel);
  }

  public void eventExtIPchanged(String oldIP, String newIP) {
  }


  public SipClient newSipClient(String strWorkPath, Properties props, SipTelephoneProvider sp) throws Exception {
    SipClient sc = null;

    try {
      // A creation failure (e.g. BindException for a port in use) is logged and passed on.
      sc =  SipClient.newSipClient(strWorkPath, props, this);
    }
    catch (Exception e) {
      Dump.out.error("", e);
      throw e;
    }
    return sc;

  }

  public HandlerPlugin newSubscribeHandler(Envrnmt env){
    return newHandler("Subscribe", env);
  }


  public HandlerPlugin newInviteHandler(Envrnmt env){
    return newHandler("InviteHandler", env);
  }

  public HandlerPlugin newHandler(String strHandlerName, Envrnmt env){

    String path = null;
    // This local variable shadows the field and starts null, so the lookup runs on every call.
    Class clsHandler = null;

    // handler class is looked up in the configured package, then in the default one
    if (null == clsHandler) {
      // With the default package, "InviteHandler" resolves to
      // com.galvetix.net.sip.ua.handler.plugins.InviteHandler.
      String strPackage = env.getStr("net.sip.handler.plugins.pkg","com.galvetix.net.sip.ua.handler.plugins");
      if (strPackage != null) path = strPackage + '.'  +  strHandlerName;
      else path = strHandlerName;

      try {
        clsHandler = Class.forName(path);
      }
      catch (Throwable t) {
      }

      // The default package is tried as a fallback only when a different package was configured.
      if (null == clsHandler && "com.galvetix.net.sip.ua.handler.plugins".equals(strPackage) == false){
        try {
          clsHandler = Class.forName("com.galvetix.net.sip.ua.handler.plugins." + strHandlerName);
        }
        catch (Throwable t) {
        }
      }

    }

    try {
      Class cls = clsHandler;
      // If neither lookup found a class, cls is null and the resulting exception is logged like an
      // instantiation failure, and null is returned.
      return (HandlerPlugin)cls.newInstance();
    }
    catch (Exception e) {
      Dump.out.error("", e);
      return null;
    }
  }




  class LogTimer extends TimerTask {
    public void run() {
      try {
        Date dateNow = dateUtil.toDate(new Date());
        // With LOG_REMAINDATE 7, the cutoff is seven days before today, and files with the listed
        // prefixes older than that are passed for deletion.
        Date dateLast = dateUtil.addDate(dateNow, -LOG_REMAINDATE);
        LoggingUtil.deleteOlder(new File(StringUtilEx.getOne(DIR_LOG, getWorkPath() + "/logs")),
                                logprefix, dateLast);
      }
      catch (Throwable ee) {
        // Every throwable is swallowed, because an exception escaping a TimerTask cancels its
        // java.util.Timer and would stop this shared timer.
        try {
          Dump.out.error("", ee);
        }
        catch (Throwable eee) {
        }
      }
    }
  }
}
