package com.galvetix.pbxadmin;
import com.galvetix.admintool.skin.SkinInfo;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.management.plugin.PALInfoListener;
import com.galvetix.pbxadmin.management.plugin.pws;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.web.Bean;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.script.Invocable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/***
 *
 *   PbxAdminBase
 *
 */
public class PbxAdminBase extends WindowScopeBean implements PbxBean {

    public static String PN;
    public static String VER;
    public static String CRT;
    public static String WST;
    public static String OCD;

    protected static Properties currentprop = null;	// current properties

    public static class CheckAccessResult {
		public String go; // or : errorStatusCode
		public Integer errorStatusCode;
		
		private static final int AJAX_GO_STATUS_CODE = 403;
    
		/**
		 * The redirect takes precedence over the error status when both are set. Returns false
		 * when the request may proceed.
		 */
		public static boolean doForward(CheckAccessResult r, Bean b) throws IOException {
			if (r.go != null) {
				b.go(r.go);
				return true;
			}

			if (r.errorStatusCode != null) {
				b.sendError(r.errorStatusCode);
				return true;
			}

			return false;
		}

		/**
		 * Same test as doForward but without side effects: true when either field is set.
		 */
		public static boolean isForward(CheckAccessResult r) throws IOException {
			if (r.go != null) {
				return true;
			}

			if (r.errorStatusCode != null) {
				return true;
			}

			return false;
		}

		/**
		 * An AJAX caller cannot follow a page redirect, so a redirect is reported as 403 instead.
		 * The result object is not modified.
		 */
		public static boolean doForwardAjax(CheckAccessResult r, Bean b, JSONObject result) throws IOException {
			if (r.go != null) {
				b.sendError(AJAX_GO_STATUS_CODE);
				return true;
			}

			if (r.errorStatusCode != null) {
				b.sendError(r.errorStatusCode);
				return true;
			}

			return false;
		}
	}

	/**
	 * Decides whether the current session may open a page, and records the outcome in result: a
	 * redirect target in go, or an HTTP status in errorStatusCode. If both stay null, access is
	 * granted. Type 0 sends non-system-admin users to a tenant or account page. Type 1 lets tenant
	 * admins stay but sends plain users to their own extension. Type 2 only fixes the tenant and
	 * user parameters. Any other type yields 500.
	 */
	public void checkAccess(short type, CheckAccessResult result) throws IOException {
		switch (type) {
            case 0:
				if (UserManager.TNT) {
					if (!isSA()) {
						// A tenant admin is always redirected to the user list of its own tenant,
						// so it never stays on this page.
						if (bAdmin) {
							String tenant = getProcessTenant();
							if (tenant == null || tenant.length() == 0) {
							    result.errorStatusCode = new Integer(403);
							}
							else {
								setParam("tenant", tenant);
								result.go = "pbxadmin.web.PbxUserList";
							}
						} else {
							String tenant = getProcessTenant();
							if (tenant == null || tenant.length() == 0) {
							    result.errorStatusCode = new Integer(404);
							}
							else {
								setParam("tenant", tenant);
								String user = getProcessUser();
								if (user == null || user.length() == 0) {
									result.errorStatusCode = new Integer(403);
								}
								else {
									setParam("user", user);
									setParam("uitype", "account");
									result.go = "pbxadmin.web.PbxExtensionEdit";
								}
							}
						}	
					}
				} else {
					if (!bAdmin) {
						String user = getProcessUser();
						if (user == null || user.length() == 0) {
							result.errorStatusCode = new Integer(403);
						}
						else {
							setParam("user", user);
							setParam("uitype", "account");
							result.go = "pbxadmin.web.PbxExtensionEdit";
						}
					}	
				}
				// With tenants disabled, an admin (and in tenant mode a system admin) leaves both
				// fields null and is allowed through.
				return;
			case 1:
				if (UserManager.TNT) {
					if (!isSA()) {
						String tenant = getProcessTenant();
						if (tenant == null || tenant.length() == 0) {
							result.errorStatusCode = new Integer(403);
						}
						else {
							setParam("tenant", tenant);
							if (!bAdmin) {
								String user = getProcessUser();
								if (user == null || user.length() == 0) {
									result.errorStatusCode = new Integer(403);
								}
								else {
									setParam("user", user);
									setParam("uitype", "account");
									result.go = "pbxadmin.web.PbxExtensionEdit";
								}
							}	
						}
					}
				} else {
					if (!bAdmin) {
						String user = getProcessUser();
						if (user == null || user.length() == 0) {
							result.errorStatusCode = new Integer(403);
						}
						else {
							setParam("user", user);
							setParam("uitype", "account");
							result.go = "pbxadmin.web.PbxExtensionEdit";
						}
					}	
				}
				return;
			case 2:
				if (UserManager.TNT) {
					if (!isSA()) {
						String tenant = getProcessTenant();
						if (tenant == null || tenant.length() == 0) {
							result.errorStatusCode = new Integer(403);
							// Return at once so that a missing tenant is not replaced by the user
							// check's result.
							return;
						}
						else {
							setParam("tenant", tenant);
						}
					}	
				}

				if (!bAdmin) {
					String user = getProcessUser();
					if (user == null || user.length() == 0) {
						result.errorStatusCode = new Integer(403);
					}
					else {
						setParam("user", user);
					}
				}

				return;
		}

		// Reached only for an unknown type, because every known case returns.
		result.errorStatusCode = new Integer(500);
	}


    public SkinInfo getSessionSkinInfo() {
	    return (SkinInfo) getSessionValue("^^^SKIN");
    }

    public void setSessionSkinInfo(SkinInfo skinInfo) {
	    setSessionValue("^^^SKIN", skinInfo);
    }

    public void removeSessionSkinInfo() {
	    removeSessionValue("^^^SKIN");
    }

    protected static LoginTypeInfo loginTypeInfo = null;
    protected static File fLoginInfo = null;
    public static boolean hasLoginTypeInfo() {
        return loginTypeInfo != null;
    }
    protected static LoginTypeInfo getLoginTypeInfo() {
        // The lock on LoginTypeInfo.class serializes the lazy creation of fLoginInfo and the
        // reload check. The field is returned after the lock is released, so a caller can get a
        // value that another thread replaces right afterwards.
        synchronized (LoginTypeInfo.class) {
            if (fLoginInfo == null) {
                fLoginInfo = new File(UserManager.getSettingRootDir() + "/login.properties");
            }
            if (loginTypeInfo != null) {
                // Reload whenever the file's modification time differs from the one recorded at
                // load time. That covers an edited file, and also a deleted one, whose
                // lastModified() is 0.
                if (loginTypeInfo.lastModified != fLoginInfo.lastModified()) {
                    loginTypeInfo = null;
                }
            }
            // The time is read before the file is loaded, so an edit made during the load leaves a
            // mismatch and forces another reload on the next call. If the file is absent,
            // loginTypeInfo stays null and hasLoginTypeInfo() reports false.
            if (loginTypeInfo == null) {
                long lastModified = fLoginInfo.lastModified();
                Properties p = Util.loadPropertiesNullIfNotExist(fLoginInfo);

                if (p != null) {
                    loginTypeInfo = new LoginTypeInfo(p, lastModified);
                }
            }
        }
        return loginTypeInfo;
    }

    @Override
    public boolean showCopyRight(Bean bean) {
        if ("true".equals(getCurrentUserConfigProperties().getProperty("hide.product", "").trim())) {
            if (!isSA()) return false;
            if (getOptionCode().indexOf("H1") >= 0) return false;
        }
        return showCopyRightStatic(bean);
    }
    @Override
    public boolean showWiki(Bean bean) {
        if ("true".equals(getCurrentUserConfigProperties().getProperty("hide.product", "").trim())) {
            if (!isSA()) return false;
            if (getOptionCode().indexOf("H1") >= 0) return false;
        }
        return isGalvetix(bean);
    }
    @Override
    public boolean isGalvetix(Bean bean) {
        return UserManager.isGalvetix(OCD);
    }
    public boolean showCopyRight() {
        return showCopyRight(this);
    }
    public static boolean showCopyRightStatic(Bean bean) {
        if (UserManager.TNT) {
            if (isSAStatic(bean)) {
                return true;
            }
            if (hasLoginTypeInfo()) {
                return false;
            }
        }
        return true;
    }

    public static String logopath(Bean bean) {
        // A skin stored in the session overrides the configured logo.path.
        SkinInfo si = (SkinInfo) bean.getSessionValue("^^^SKIN");
        if (si != null) {
            return si.logo_path;
        }
        return getCurrentUserConfigProperties().getProperty("logo.path");
    }

    /**
     * Returns null when the named script cannot be loaded. Exceptions thrown by the script
     * function propagate to the caller.
     */
    public static Object exec(String name, String methodName, Object[] args) throws Exception {
        Object r = null;
	    Invocable invocable = NoteUtils.getInvocable(name);

        if (invocable == null) {
	        Dump.out.error("Could not get script: " + name);
	        return null;
        }
        else {
	        return invocable.invokeFunction(methodName, args);
        }
    }


    /***
     *  initialization
     */
    @Override
    public void beforeStart() {
		SipAdminBase.pbxBean.beforeStart();
    }
	
	public static void pwsStatusEvent(String e) {
		PALInfoListener listener = pws.getPALInfoListener();
		if (listener != null) {
			listener.publishServerStatusEvent(e);
		}
	}
   
	public boolean bAdmin = false;


    @Override
    public String getOptionCode() {
	    return UserManager.getOptionCode();
    }

    /***
     *  read the names of the phone types (phonetype1.name, phonetype2.name, ...)
     */
    private static String[] readPhoneType() throws IOException {
        String fileName = UserManager.getPhoneTypePropertiesFileName();
        SimpleFileLock lock = null;
        try {
            // The file lock is held during the read. The finally block releases it even when
            // waitLockEx fails and lock is still null.
            lock = UserManager.faccess.waitLockEx(fileName);
            Properties props = Util.loadPropertiesNullIfNotExist(fileName);
            if (props == null) return StringUtil.EMPTY_STR_ARRAY;
            ArrayList<String> list = new ArrayList<>();
            for (int i = 1; ; i++) {
                String name = props.getProperty("phonetype" + i + ".name");
                if (name == null) break;
                list.add(name);
            }
            String[] names = new String[list.size()];
            list.toArray(names);
            return names;
        } catch (IOException e) {
            throw e;
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * If menuId is null, the link is used as the menu id. The new item is appended to array and
     * also returned so the caller can extend it.
     */
    protected static JSONObject addItem(String link, String content, JSONArray array, String menuId, boolean selected) {
        JSONObject item = new JSONObject();
        if (menuId == null) menuId = link;
        item.put("menu_id", menuId);
        item.put("content", content);
        item.put("link", link);
        item.put("selected", new Boolean(selected));
        array.add(item);
        return item;
    }
    
    public boolean isPbxMultiPbx() {
	    return UserManager.isPbxMultiPbx();
    }

    public boolean isSaxaSmall() {
	    return UserManager.isSaxaSmall();
    }

    public static boolean isLabLicense() {
        String s = UserManager.getOptionCode();
        if (s == null) return false;
        return s.indexOf("D1") >= 0;
    }

    public static boolean isDemoLicense() {
        String s = UserManager.getOptionCode();
        if (s == null) return false;
        return s.indexOf("D2") >= 0;
    }

    /**
     * Clearing sets the parameter to the empty string instead of removing it, so
     * getProcessTenantParam returns "" rather than null and the session tenant is not used as a
     * fallback.
     */
    private static void clearProcessTenantParam(Bean  bean) {
	    setProcessTenantParam("", bean);
    }

    protected void clearProcessTenantParam() {
		clearProcessTenantParam(this);
	}

    protected void setSessionTenant(String tenant) {
	    setSessionTenant(tenant, this);
    }
	
    private static void setSessionTenant(String tenant, Bean bean) {
	    bean.setSessionValue("^^^TENANT", tenant);
    }
	
    protected void removeSessionTenant() {
	    removeSessionValue("^^^TENANT");
    }

    private static void setProcessTenant(String tenant, Bean bean) {
	    setProcessTenantParam(tenant, bean);
    }

    public String getProcessTenant() {
	    return getProcessTenant(this);
    }

    @Override
    public String getPbxProcessTenant(Bean b) {
        return getProcessTenant(b);
    }

    /**
     * In tenant mode a user who is not a system admin is always bound to the tenant stored in the
     * session, and the _prtenant request parameter is ignored. Otherwise the parameter takes
     * precedence and the session tenant is the fallback.
     */
    private static String getProcessTenant(Bean bean) {
		if (UserManager.TNT && !isSAStatic(bean)) {
			return getSessionTenantStatic(bean);
		}
		String tenant = getProcessTenantParam(bean);
		if (tenant == null) {
			tenant = getSessionTenantStatic(bean);
		}
		return tenant;
    }

    public String getProcessUser() {
    	return getProcessUser(this);
    }

    /**
     * A non-admin PbxAdminBase can only act as the session user, so the _pruser parameter is
     * ignored. Other beans and admins use the parameter first and fall back to the session.
     */
    private static String getProcessUser(Bean bean) {
		if (bean instanceof PbxAdminBase && !((PbxAdminBase) bean).bAdmin) {
			return getSessionUserStatic(bean);
		}
		String user = getProcessUserParam(bean);
		if (user == null) {
			user = getSessionUserStatic(bean);
		}
		return user;
    }
    
    protected void removeProcessUserParam() {
	    removeParam("_pruser");
    }

    protected void setSessionUser(String user) {
	    setSessionValue("^^^USERNAME", user);
    }

    protected void removeSessionUser() {
	    removeSessionValue("^^^USERNAME");
    }

    public String getSessionUser() {
	    return getSessionUserStatic(this);
    }

    private static String getSessionUserStatic(Bean bean) {
	    return (String) bean.getSessionValue("^^^USERNAME");
    }

    public String getProcessTenantParam() {
    	return getProcessTenantParam(this);
    }

    private static String getProcessTenantParam(Bean bean) {
    	return bean.getParam("_prtenant", null);
    }

    public void setProcessTenantParam(String tenant) {
		setProcessTenantParam(tenant, this);
    }

    private static void setProcessTenantParam(String tenant, Bean bean) {
	    bean.setParam("_prtenant", tenant);
    }
    
    protected void removeProcessTenantParam() {
		removeParam("_prtenant");
    }

    public String getProcessUserParam() {
    	return getProcessUserParam(this);
    }

    private static String getProcessUserParam(Bean bean) {
    	return bean.getParam("_pruser", null);
    }

    public void setProcessUserParam(String user) {
    	setParam("_pruser", user);
    }
	
    /* Getter */
    @Override public String getPbxAdminBasePN() { return PN; }
    @Override public String getUserManagerPID() { return UserManager.getPID(); }
    @Override public boolean isUserManagerEvalVersion() { return UserManager.isEvalVersion(); }
    @Override public String getPbxAdminBaseVER() { return VER; }
    @Override public boolean isUserManagerTempLicense() { return UserManager.isTempLicense(); }
    @Override public boolean isUserManagerUnbound() { return UserManager.isUnbound(); }
    @Override public String getUserManagerMaxConcurrentUsers() { return String.valueOf(UserManager.getMaxConcurrentUsers()); }
    @Override public int getUserManagerMaxUsers() { return UserManager.getMaxUsers(); }
    @Override public int getUserManagerG729Limit() { return UserManager.getG729Limit(); }
    @Override public int getUserManagerMaxPbxAgents() { return UserManager.getMaxPbxAgents(); }
    @Override public boolean isUserManagerSaxa() { return UserManager.isSaxa(); }
    @Override public boolean isUserManagerEnabledMultiline() { return UserManager.isEnabledMultiline(); }
    @Override public boolean getUserManagerARS_TYPE_B (){ return UserManager.ARS_TYPE_B; }
    @Override public boolean getUserManagerARS_TYPE_C (){ return UserManager.ARS_TYPE_C; }
    @Override public boolean getUserManagerARS_TYPE_D (){ return UserManager.ARS_TYPE_D; }
    @Override public boolean isUserManagerPALEnabled(){ return UserManager.isPALEnabled(); }
    @Override public boolean isUserManagerJSCRIPT(){ return UserManager.JSCRIPT; }
    @Override public boolean hasUserManagerExpireDate() { return UserManager.hasExpireDate(); }
    @Override public long getUserManagerDaysLeft() { return UserManager.getDaysLeft(); }
    @Override public String getPbxAdminBaseCRT() { return CRT; }
    @Override public String getUserManagerModelName() { return UserManager.getModelName(); }
    @Override public String getPbxAdminBaseWST() { return WST; }
    public static String getCacheBust() { return SipAdminBase.CACHE_BUST; }
    @Override public boolean getUserManagerWEBRTC() { return UserManager.WEBRTC; }

    /**
     * The cookie suffix is made from the tenant and user so that different accounts in one browser
     * do not share cookies. For example, tenant t1 with user 100 gives "_t1_100", and an unknown
     * tenant gives "__100".
     */
    public String getCookieSuffix(Bean b) {
        if (UserManager.TNT) {
            String ss = getSessionTenant(b);
            if (ss == null) ss = "";
            ss += "_" + getSessionUser(b);
            return "_" + ss;
        }
        else {
            return "_" + getSessionUser(b);
        }
    }

    public String getCookieSuffix() {
        return getCookieSuffix(this);
    }

    public void updatePbxProp(Properties prop) {
        // update property
        toReleaseProp(prop);
        saveOptionsProperties(prop);
    }


    /***
     *  check if extension is enabled in the tenant
     */
    public boolean isExtension(String tenant, String extension) {

        PbxUserManager manager = getUserManager(tenant);

        if (manager == null) {
            return false;
        }
        else {
            return manager.isUserEnabled(extension);
        }
    }


    /**************************************************************************
    *
    *    mail settings
    *
    **************************************************************************/

    /***
     * look for mail settings in properties
     *
     * @param props
     */
    public void lookforMailSettings(Properties props) throws IOException {
        lookforMailSettingsStatic(props);
    }

    /**
     * Copies the legacy SimpleMailSender keys from currentprop into mail.* keys of props and then
     * removes those keys from setting.properties. currentprop must already be loaded. If props is
     * null, nothing is copied but the keys are still removed, so their values are lost.
     */
    public static void lookforMailSettingsStatic(Properties props) throws IOException {
        Object x;
        //set properties for mail

        if (props != null) {
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SMTPHOST")) != null) {
                props.setProperty("mail.smtphost", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SMTPPORT")) != null) {
                props.setProperty("mail.smtpport", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SMTP_AUTH")) != null) {
                props.setProperty("mail.smtp_auth", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.SSL")) != null) {
                props.setProperty("mail.ssl", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.POP3HOST")) != null) {
                props.setProperty("mail.pop3host", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.POP3PORT")) != null) {
                props.setProperty("mail.pop3port", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.USER")) != null) {
                props.setProperty("mail.user", (String) x);
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.PASSWORD")) != null) {
                // The password is stored in encrypted form under mail.password, while every other
                // value is copied unchanged.
                props.setProperty("mail.password", EasyCryptoUtil.enc((String) x));
            }
            if ((x = currentprop.getProperty("com.galvetix.pbx.vm.SimpleMailSender.FROM")) != null) {
                props.setProperty("mail.from", (String) x);
            }
            
        }

        // remove old key from setting.properties
        String currentFile = PbxAdminBase.getSettingRootDir() + "/setting.properties";
        // FROM is copied above but is not in this removal list, so it stays in setting.properties.
        UserManager.faccess.removeProperties(currentFile,
                                            new String[]{"com.galvetix.pbx.vm.SimpleMailSender.SMTPHOST",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.SMTPPORT",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.SMTP_AUTH",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.SSL",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.POP3HOST",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.POP3PORT",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.USER",
                                                            "com.galvetix.pbx.vm.SimpleMailSender.PASSWORD"}, "");
	}

    /**
     * Each license field is "n/a" when no license is loaded. days_until_expiration appears only
     * when an enabled license reports zero or more days.
     */
    public static JSONObject getProductInfo() {
        JSONObject o = new JSONObject();
        o.put("version", VER);
        o.put("product_id", (UserManager.lic == null) ? "n/a" : UserManager.getPID());
        o.put("options", (UserManager.lic == null) ? "n/a" : UserManager.getOptionCode());
        o.put("users", (UserManager.lic == null) ? "n/a" : UserManager.getMaxUsers());
        o.put("concurrent", (UserManager.lic == null) ? "n/a" : UserManager.getMaxConcurrentUsers());
        o.put("g729", (UserManager.lic == null) ? "n/a" : UserManager.getG729Limit());
        o.put("license_status", (UserManager.lic == null) ? "n/a" : UserManager.lic.getStatusString());
        o.put("pbx.port", String.valueOf(getCurrentPbxPort()));
        o.put("ms.port", String.valueOf(getCurrentMediaServerPort()));
        int lastDay = UserManager.lic == null ? -1 : UserManager.lic.getDaysUntilExpire();
        if (lastDay >= 0 && UserManager.lic.enabled()) {
            o.put("days_until_expiration", String.valueOf(lastDay));
        }

        Properties runProp = SipAdminBase.propRunning;
        if (runProp != null) {
            String port = runProp.getProperty("net.sip.port.local");
            if (port != null) o.put("sip.udp.port" ,port);
            if ("true".equals(runProp.getProperty("net.sip.tcp.use"))) o.put("sip.tcp.port", port);
            // The TLS port is reported as the local SIP port plus one, falling back to 5060 when
            // the port is missing or not a number. For example, a local port of 5060 gives 5061
            // and an unset port also gives 5061. The TCP port is reported as the same value as the
            // UDP port and may be null when the local port is unset.
            if ("true".equals(runProp.getProperty("net.sip.tls.use"))) o.put("sip.tls.port", String.valueOf(StringUtil.toInt(port, 5060) + 1));

            if ("true".equals(runProp.getProperty("net.sip.ws.use"))) o.put("sip.ws.port", runProp.getProperty("net.sip.ws.port"));
            if ("true".equals(runProp.getProperty("net.sip.wss.use"))) o.put("sip.wss.port", runProp.getProperty("net.sip.wss.port"));
        }
        return o;
    }
}
