package com.galvetix.pbxadmin;
import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.license.LicenseClient;
import com.galvetix.license.form.LicenseBean;
import com.galvetix.license.form.LicenseStatus;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.management.RegistrarBoardManager;
import com.galvetix.pbxadmin.web.PbxPortMap;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.ProvisioningDownload;
import com.galvetix.siptool.haman.HaActionToPrimary;
import com.galvetix.util.DateUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.web.Bean;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import org.json.simple.JSONObject;

public class PbxAdminBase extends WindowScopeBean implements PbxBean {

  static public String PN;
  static public String VER;
  static public String CRT;

  static public String WST;
  static public String OCD;

  public static DateUtil dateUtil = DateUtil.getInstance(); 
  
  public static String messageOneTime = null;
  public static RegistrarBoardManager rbm;

  protected static Properties currentprop = null;// [NOTE]USE getCurrentUserConfigProperties
  
  public static boolean bShutdown = false;

  public static boolean TEST_LOG_DELETE = false;
  public static long REC_DELETE_LAG = 86400*1000*1L;

  static class Shutdown implements ShutdownHook {
    public void cleanup() {
      try {
        // The flag is set before stopAll so code it reaches can tell a shutdown from a normal
        // stop.
        bShutdown = true;
        PbxAdminBase.stopAll(false);
      } catch (Exception exc) {
        Dump.out.error("", exc);
      }

      // This runs outside the try, so port-map cleanup happens even if stopAll failed.
      PbxPortMap.uninitStatic();

      try {
        SystemLog.out.info(SystemLog.WEBSERVER_TERMINATED);
      } catch (Exception ignored) {
      }
    }
  }

  public static class PbxUserManagerSorter
    implements Comparator {
    
    public int compare(Object o1, Object o2) 
      throws IllegalArgumentException
    {
      // Tenants are ordered without regard to case. A null tenant throws NullPointerException.
      return ((UserManager)o1).tenant.toLowerCase().compareTo(
        ((UserManager)o2).tenant.toLowerCase());
    }
  }

  static public class PbxBeanImpl implements PbxBean {

    public String getMessage(String key, Bean bean) {
      return PbxAdminBase.getMessageStatic(key, bean);
    }

    public String getProductNameInSIP() {
      // G routing advertises the bare product name. D routing appends a version, taken from
      // route.d.ver when set and VER otherwise. Other ARS types return null.
      if(UserManager.ARS_TYPE_G) {
	return PN;
      } else if(UserManager.ARS_TYPE_D) {
	String version_for_interop = currentprop.getProperty("route.d.ver");
	if(version_for_interop==null || version_for_interop.length()==0) {
	  version_for_interop = VER;
	}
	return PN+"/"+version_for_interop;
      } else {
	return null;
      }
    }

    public boolean isMT() {
      return UserManager.TNT;
    }

    public String getPbxProcessTenant(Bean bean) {
      return PbxAdminBase.getProcessTenant(bean);
    }

    public String getTenantPath(String tenant) {
      return PbxAdminBase.getTenantPathStatic(tenant);
    }

    public boolean isTenant(Bean bean) {
      return SipAdminBase.isTenant(bean, this);
    }

    public boolean enabledIVR() {
      return UserManager.IVR_DESIGNER;
    }

    public String[] getAllTenant() {
      if (!UserManager.TNT) {
        return new String[] {UserManager.SINGLE_TENANT};
      }
      else {
        PbxUserManager[] pums = PbxAdminBase.getUserManagers();
        String[] tenants = new String[pums.length];
        for (int i=0; i<tenants.length; i++) {
          tenants[i] = pums[i].tenant;
        }
        return tenants;
      }
    }

    public boolean changeTenant(String tenant, Bean bean) {
      // Null, empty or the single-tenant name clears the tenant selection instead of setting it.
      // The method always reports success.
      if (tenant == null ||
          tenant.length()==0 || 
          tenant.equals(UserManager.SINGLE_TENANT)) {
        PbxAdminBase.clearProcessTenantParam(bean);
      }
      else {
        PbxAdminBase.setProcessTenant(tenant, bean);
      }
      return true;
    }

    public int getPortPbxIn() {
      return Setting.PBX_PORT;
    }

    public int getPortPbxOut() {
      // The outbound port is always the inbound port plus 2. The same offset is used for MS.
      return Setting.PBX_PORT+2;
    }

    public int getPortMsIn() {
      return Setting.MS_PORT;
    }

    public int getPortMsOut() {
      return Setting.MS_PORT+2;
    }

    public void makeRunningPropertiesFile(Properties running_prop) {
      if (UserManager.isPALEnabled()) {
        // Only an explicit "false" disables this. A missing property leaves notification on.
        if (false == "false".equals(currentprop.getProperty("pal.reg.notification"))) {
          String originalPlugins = running_prop.getProperty("net.registrar.plugins");
          // The registered PAL plugin replaces the configured registrar plugins. The previous
          // value is kept under pal.reg.notification.class so it is still available.
          running_prop.setProperty("net.registrar.plugins", "com.galvetix.pbxadmin.management.plugin.RegisteredDBPAL");
          if (originalPlugins != null) {
            running_prop.setProperty("pal.reg.notification.class", originalPlugins);
          }
        }
      }
    }

    public String getSessionTenant(Bean bean) {
      return PbxAdminBase.getSessionTenantStatic(bean);
    }

    public String getSessionUser(Bean bean) {
      return PbxAdminBase.getSessionUserStatic(bean);
    }

    public Properties getPbxProp() {
      return PbxAdminBase.currentprop;
    }

    public Properties getCurrentUserConfigProp() {
      return PbxAdminBase.getCurrentUserConfigProperties();
    }

    public boolean isSA(Bean bean) {
      return PbxAdminBase.isSAStatic(bean);
    }

    public boolean isTenantAdmin(Bean bean) {
      return Boolean.TRUE.equals(bean.getSessionValue("^^^^TENANTADMIN"));
    }

    public boolean pbxPageAccess(SipAdminBase bean)
      throws IOException
    {
      // Provisioning downloads skip the admin session check entirely.
      if ((Object) bean instanceof ProvisioningDownload) {
        return true;
      }
      if (false == isSA(bean)) {
        return false;
      }
      String u = getSessionUser(bean);
      // Both branches return true: any session that passes isSA, whether SA or tenant admin, gets
      // access.
      if (UserManager.SA.equals(u)) {
        // SA
        return true;
      }
      else {
        // TENANT ADMIN
        return true;
      }
    }


    public void beforeStart() {
      // Uses the same "only explicit false disables" rule as makeRunningPropertiesFile, so the
      // board manager runs exactly when the PAL plugin is installed.
      if (false == "false".equals(currentprop.getProperty("pal.reg.notification"))) {
        rbm.start(); // RegistrarBoardManager 
      }
    }

    public String getOptionCode() {
      return UserManager.getOptionCode();
    }

    public boolean isPbxMultiPbx() {
      return UserManager.isPbxMultiPbx();
    }

    public boolean isSaxaSmall() {
      return UserManager.isSaxaSmall();
    }

    public String getPbxAdminBasePN() {
      return PN ;
    }

    public String getUserManagerPID() {
      return UserManager.getPID() ;
    }

    public boolean isUserManagerEvalVersion() {
      return UserManager.isEvalVersion() ;
    }

    public String getPbxAdminBaseVER() {
      return VER ;
    }

    public boolean isUserManagerTempLicense() {
      return UserManager.isTempLicense();
    }

    public boolean isUserManagerUnbound() {
      return UserManager.isUnbound() ;
    }

    public String getUserManagerMaxConcurrentUsers() {
      return String.valueOf(UserManager.getMaxConcurrentUsers()) ;
    }

    public int getUserManagerMaxUsers() {
      return UserManager.getMaxUsers() ;
    }

    public int getUserManagerG729Limit() {
      return UserManager.getG729Limit() ;
    }

    public int getUserManagerMaxPbxAgents() {
      return UserManager.getMaxPbxAgents() ;
    }

    public boolean isUserManagerSaxa() {
      return UserManager.isSaxa() ;
    }

    public boolean isUserManagerEnabledMultiline() {
      return UserManager.isEnabledMultiline() ;
    }

    public boolean getUserManagerARS_TYPE_B() {
      return UserManager.ARS_TYPE_B ;
    }

    public boolean getUserManagerARS_TYPE_C() {
      return UserManager.ARS_TYPE_C ;
    }

    public boolean getUserManagerARS_TYPE_D() {
      return UserManager.ARS_TYPE_D;
    }

    public boolean isUserManagerPALEnabled() {
      return UserManager.isPALEnabled() ;
    }

    public boolean isUserManagerJSCRIPT() {
      return UserManager.JSCRIPT ;
    }

    public boolean hasUserManagerExpireDate() {
      return UserManager.hasExpireDate() ;
    }

    public long getUserManagerDaysLeft() {
      return UserManager.getDaysLeft() ;
    }

    public String getPbxAdminBaseCRT(){
      return CRT;
    }

    public String getUserManagerModelName() {
      return UserManager.getModelName();
    }

    public boolean showCopyRight(Bean bean) {
      return PbxAdminBase.showCopyRightStatic(bean) ;
    }

    public boolean showWiki(Bean bean) {
      return isGalvetix(bean);
    }

    public boolean isGalvetix(Bean bean) {
      return UserManager.isGalvetix(OCD);
    }

    public String getPbxAdminBaseWST() {
      return WST;
    }

    public boolean getUserManagerWEBRTC() {
      return UserManager.WEBRTC ;
    }

    public String getCookieSuffix(Bean bean) {
      // With multi-tenant enabled, the tenant is included so that cookies for the same user name
      // under different tenants do not collide.
      if (UserManager.TNT) {
        return "_"+getSessionTenant(bean)
              +"_"+getSessionUser(bean);
      }
      else {
        return "_"+getSessionUser(bean);
      }
    }

    public void updatePbxProp(Properties prop) {
      // The properties are passed to toReleaseProp before being saved.
      PbxAdminBase.toReleaseProp(prop);
      PbxAdminBase.saveOptionsProperties(prop);
    }

    public boolean isExtension(String tenant, String user) {
      PbxUserManager um = PbxAdminBase.getUserManager(tenant);
      if (um==null) {
        return false;
      }
      return um.isUserEnabled(user);
    }

    public void lookforMailSettings(Properties prop)
      throws IOException
    {
      PbxAdminBase.lookforMailSettingsStatic(prop);
    }
  }
  
  public class LogDeleteTask extends TimerTask {

    public long last = -1;

    public void run() {
      try {
        // The license check runs on every tick, before the once-per-10-hours gate, so auto-stop is
        // not held back by the cleanup schedule.
        if(UserManager.lic.stopLicenseByAuto()) {
          // stop PBX
          PbxAdminBase.stopByActivationFailure();
        }
        long now_msec = System.currentTimeMillis();

        // run at most once per 10 hours
        if (last > now_msec - 10*60*60*1000) {
          return;
        }

        Date now_date = new Date(now_msec);
        int hour = dateUtil.getHourOfDay(now_date);

        // only between 2:00 and 5:00 unless testing
        if (TEST_LOG_DELETE || hour>=2 && hour<5) {
          // last is set before the work starts, so a run that throws is still not retried inside
          // the same window.
          last = now_msec;
        } else {
          return;
        }

        // The priority is lowered for the bulk deletes and restored in the finally block, because
        // the timer thread may be shared with other tasks.
        Thread thisthread = Thread.currentThread();
        int priority = thisthread.getPriority();

        try {
          thisthread.setPriority(Thread.MIN_PRIORITY);

          PbxUserManager[] upms = getUserManagers();

          int CallLogLifetime = 90;
          {
            String str = currentprop.getProperty("com.galvetix.pbxadmin.callloglifetime", "90");
            CallLogLifetime = StringUtil.toInt(str, CallLogLifetime);
          }

          long now = System.currentTimeMillis();
          // UserInfo.DELETE_AFTER is in days; the 24L*60L*60L*1000L factor converts it to
          // milliseconds in long arithmetic, so large day counts cannot overflow int. Anything
          // older than this instant is a voicemail deletion candidate.
          long default_vm_delete_to  = now-UserInfo.DELETE_AFTER*24L*60L*60L*1000L;
          // Recordings get an extra REC_DELETE_LAG (one day by default) on top of the configured
          // days. For example, with 30 days, files newer than 31 days ago are kept.
          long default_rec_delete_to = now-Setting.RECORD_DELETE_AFTER*24L*60L*60L*1000L-REC_DELETE_LAG;

          for (int i=0; i<upms.length; i++) {
            // A per-tenant calllog.delete.days value overrides the global callloglifetime.
            // Non-numeric values fall back to the global figure (default 90).
            int lifetime = StringUtil.toInt(upms[i].prop.getProperty("calllog.delete.days"), CallLogLifetime);

            long vm_delete_to = default_vm_delete_to;// global
            {
              String value = upms[i].prop.getProperty("vm.delete.days");
              if (value!=null && value.length()>0) {
                // An empty, negative or unparsable vm.delete.days keeps the global cutoff. A value
                // of 0 makes the cutoff "now", so all voicemail becomes eligible.
                int n = StringUtil.toInt(value.trim(), -1);
                if (n>=0) {
                  vm_delete_to = now-n*24L*60L*60L*1000L;
                }
              }
            }

            long rec_delete_to = default_rec_delete_to;
            {
              String value = upms[i].prop.getProperty("rec.delete.days");
              if (value!=null && value.length()>0) {
                // The same override rule applies to recordings. A tenant override replaces the
                // default completely, including the REC_DELETE_LAG margin.
                int n = StringUtil.toInt(value.trim(), -1);
                if (n>=0) {
                  rec_delete_to = now-n*24L*60L*60L*1000L;
                }
              }
            }

            {
              int days = lifetime; 
              upms[i].calllogDelete(days);
            }

            upms[i].deleteAllUsersOldVoicemail(vm_delete_to, rec_delete_to, now);

            // Pauses between tenants to spread out disk I/O.
            Thread.sleep(1000);
          }

          PbxUserManager.stacklogDelete();
        }
        finally {
          thisthread.setPriority(priority);
        }
      }
      catch (Throwable ignored) {
        try {Dump.out.error("", ignored);}catch(Throwable ignored1){}
      } // end try/catch
    } // end run
  } // end LogDeleteTask

  static class StopTimer extends TimerTask {

    public void run() {
      try {
        if (isServiceActive()) {
          stopAll(false);
          SipAdminBase.stopServer(false);
          PbxAdminBase.messageOneTime = "com.galvetix.pbxadmin.PbxAdminBase.STOP_EVAL";
        }
      } // end try
      catch (Throwable tx) {
        try{Dump.out.error("", tx);}catch(Throwable t1){}
      }
    }
  }

  static public class LoginTypeInfo {
    public final long lastModified;
    public final HashMap hmDomainTenant = new HashMap();
    public final ArrayList alSkin = new ArrayList();
    public final boolean bShowGalvetix = false;

    public LoginTypeInfo(Properties prop, long lastModified){
      this.lastModified = lastModified;
      // Skins are read as skin1., skin2., and so on, and reading stops at the first index without
      // a tenant key. A gap in the numbering hides every later entry.
      for (int i=1; ; i++) {
        String prefix = "skin"+i+".";
        String tenant_match = prop.getProperty(prefix+"tenant");
        if (tenant_match==null) {
          break ;
        }
        String logo_path = prop.getProperty(prefix+"logo_path","");
        SkinInfo skininfo = new SkinInfo();
        skininfo.tenant_match = StringUtil.separateToArrayWithTrim(tenant_match.trim(), ',');
        skininfo.logo_path = logo_path.trim();

        alSkin.add(skininfo);
      }
      Iterator ite = prop.entrySet().iterator();
      while (ite.hasNext()) {
        Map.Entry me = (Map.Entry)ite.next(); 
        String key = (String)me.getKey();
        if (key.startsWith("domain.")) {
          // Strips the 7-character "domain." prefix. The remainder maps to a tenant.
          hmDomainTenant.put(key.substring(7).trim(), ((String)me.getValue()).trim());
        }
      }
    }

    public SkinInfo getSkin(String tenant) {
      // The first skin whose wildcard pattern matches wins, so the order of the skinN entries
      // matters. Null means no skin matched.
      for (int i=0; i<alSkin.size(); i++) {
        SkinInfo info = (SkinInfo)alSkin.get(i);
        for (int j=0; j<info.tenant_match.length; j++) {
          if (StringUtilEx.matchWildcardString(tenant,info.tenant_match[j])) {
            return info;
          }
        }
      }
      return null;
    }
  }
  
  static public class LicStatus extends LicenseStatus {
    public LicStatus(String crypted_lic, LicenseClient lc, short lic_size) throws IllegalArgumentException {
      super(crypted_lic, lc, lic_size);
      // Used only when the current license client is not enabled. It reads the 16-character PID
      // that follows "\nPID=" in the old license file.
      if(!lc.enabled()) {
        // migration from the old version license file
        String lic = LicenseClient.decrypt(PbxAdminBase.getOldVersionUserLicenseFilename(), "lic_encription_2");
        String find4 = "\nPID=";
        int pos = lic.indexOf(find4);
        // A missing marker, a marker at position 0, or too little text after it leaves no old
        // product ID set.
        if(pos<=0 || lic.length()<pos+find4.length()+16/*ProductID*/) {
          return;
        }
        String pid = lic.substring(pos+find4.length(), pos+find4.length()+16/*ProductID*/);
        setOldVersionProductID(pid);
      }
    }

    public String showEula(LicenseBean bean) throws IOException {
      if(!SipAdminBase.availableEula()) {
        return null;
      }
      String lic = getLicenseString();
      if(lic==null || lic.length()==0) {
        throw new IOException("License Agreement Not Found");
      }
      return lic;
    }

    static public String getLicenseString() {
      File eulafile = new File(PbxAdminBase.getPbxWorkPath()+"/license.txt");
      try {
        return IOUtil.readStringFromFile(eulafile, "UTF8");
      } catch(Exception ignored) {
      }
      eulafile = new File(PbxAdminBase.getPbxWorkPath()+"/license.txt");
      try {
        return IOUtil.readStringFromFile(eulafile, "UTF8");
      } catch(Exception ignored) {
      }
      return null;
    }

    public String showLicenseInfo(LicenseBean bean) {
      return null;
    }

    /**
     * Return true unless grant page is shown 
     **/
    public boolean checkStatus(LicenseBean bean) {
      bean.setLanguage(PbxAdminBase.getSaSessionLang(bean));
      // An auto-activation status of 3, or having no license at all, skips the grant page.
      if (UserManager.lic.getAutoActivationStatus() == 3) {
        return true;
      }
      if (false==UserManager.hasLicense()) {
        return true;
      }
      // In multi-tenant mode only the SA session may proceed. Otherwise the admin scope is
      // required.
      if (UserManager.TNT) {
        return Boolean.TRUE.equals(
            bean.getSessionValue("^^^^SA"));
      }
      else {
        return bean.hasScope("adminscope");
      }
    }

    public boolean enabledTextForNewProductIDAndAgreeButton(LicenseBean bean) {
      String old_p_id = lc.getProductID();
      if ((old_p_id == null || old_p_id.length()==0)||
          UserManager.isEvalVersion() ||
          !UserManager.hasLicense() ||
           UserManager.isTempLicense()
         ) {
        return true;
      }
      return false;
    }
    public boolean enabledAgreeButtonToKeepTheSameProductID(LicenseBean bean) {
      String old_p_id = lc.getProductID();
      String pid=getOldVersionProductID();
      if ((old_p_id == null || old_p_id.length()==0) &&
          pid==null
         ) {
        return false;
      }
      return true;
    }

    public void activated(LicenseBean bean) {
      // The old license file is removed once activation succeeds. The license, user managers and
      // license type are then reinitialised in that order.
      new File(PbxAdminBase.getOldVersionUserLicenseFilename()).delete();
      UserManager.initLicense();
      PbxAdminBase.initUserManager(true);
      SipAdminBase.initLicenseType();
    }
  }
  static public void updateLoginAccountFromVer3_5() {
    File fsa = new File(SipAdminBase.getSysadminFolder(UserManager.SA));
    // An existing SA folder means the account was already moved, so this is a no-op after the
    // first run.
    if(fsa.isDirectory()) {
      return;
    }
    // path change!!! SA Profile
    try {
      String old_GALVETIX = UserManager.getSettingRootDir()+"/users/"+UserManager.SA;
      FileUtil.moveDir(new File(old_GALVETIX),fsa);
    } catch(Exception ex) {
      Dump.out.error("", ex);
    }
  }

  public static Properties getSystemInfoProperties() {
    Properties infop = new Properties();
    infop.putAll(System.getProperties()); // [Map] has ALL System Properties
    // Only the PID from character 6 onward is exposed. A PID shorter than 6 characters throws
    // here.
    infop.setProperty("pid", UserManager.getPID().substring(6));
    infop.setProperty("ver", VER);
    try {
      String s = IOUtil.readStringFromFile(new File(PbxAdminBase.workPath() + "/lic/lic.dat"), "UTF8");
      if(s==null) {
        s = "null";
      } else {
        // The license file content is included only in encoded form. A read failure is logged and
        // the "hi" entry is omitted.
        s = EasyCryptoUtil.enc(s);
      }
      infop.setProperty("hi", s);
    } catch (Exception ex) {
      Dump.out.error("", ex);
    }
    return infop;
  }

  static public class CheckAccessResult {
    public String go;             // redirect here
    public Integer errorStatusCode; // send this error code

    private static final int AJAX_GO_STATUS_CODE = 403;

    public static boolean doForward(CheckAccessResult car, Bean bean) throws IOException {
      if (car.go != null) {
        bean.go(car.go);
        return true;
      }
      else if (car.errorStatusCode!=null) {
        bean.sendError(car.errorStatusCode.intValue());
        return true;
      }
      return false;
    }

    public static boolean isForward(CheckAccessResult car) throws IOException {
      if (car.go != null) {
        return true;
      }
      else if (car.errorStatusCode!=null) {
        return true;
      }
      return false;
    }

    public static boolean doForwardAjax(CheckAccessResult car, Bean bean, JSONObject jsObj) throws IOException {
      if (car.go != null) {
        // AJAX callers cannot follow a redirect, so a redirect result is reported as 403 instead.
        bean.sendError(AJAX_GO_STATUS_CODE);
        return true;
      }
      else if (car.errorStatusCode!=null) {
        bean.sendError(car.errorStatusCode.intValue());
        return true;
      }
      return false;
    }
  }

  static public class ProcessInfo {
    public boolean bRunning = false; // [NOTE]nonvolatile
    public int accessport;
    public Object process;
    public int errorcode = 0;
  }
  
  public static class ToPrimary implements HaActionToPrimary.ToPrimaryInterface {

    public void switchToPrimary(Properties prop, PrintStream ps) throws Exception {
      // Each write locks the stream so this output is not interleaved with other actions writing
      // to the same stream during failover.
      synchronized (ps) {
        ps.println("PBX updates ARS.");
      }
      String route_string = PbxRoute.makeAllRunningRouteProperties();
      synchronized (ps) {
        ps.println(route_string);
        ps.println("PBX re-initializing.");
      }
      // Routes are rebuilt before the PBX is told to reinitialise its tenants, so the reinit picks
      // up the new routes.
      String result = sendCommandToPbx("reinit_tenants", "");
      synchronized (ps) {
        ps.println(result);
      }
    }
  }
  
}
