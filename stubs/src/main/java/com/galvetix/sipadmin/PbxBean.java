/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): what the
 * SIP-server admin pages and SipAdminBase ask of the PBX admin (implemented by PbxAdminBase and its
 * PbxBeanImpl; SipAdminBase.pbxBean holds the one in use). */
package com.galvetix.sipadmin;

import com.galvetix.web.Bean;

import java.io.IOException;
import java.util.Properties;

public interface PbxBean {
    String getMessage(String key, Bean bean);
    String getProductNameInSIP();
    boolean isMT();
    String getPbxProcessTenant(Bean bean);
    String getTenantPath(String tenant);
    boolean isTenant(Bean bean);
    boolean enabledIVR();
    String[] getAllTenant();
    boolean changeTenant(String tenant, Bean bean);
    int getPortPbxIn();
    int getPortPbxOut();
    int getPortMsIn();
    int getPortMsOut();
    void makeRunningPropertiesFile(Properties runningProp);
    String getSessionTenant(Bean bean);
    String getSessionUser(Bean bean);
    Properties getPbxProp();
    Properties getCurrentUserConfigProp();
    boolean isSA(Bean bean);
    boolean isTenantAdmin(Bean bean);
    boolean pbxPageAccess(SipAdminBase bean) throws IOException;
    void beforeStart();
    String getOptionCode();
    boolean isPbxMultiPbx();
    boolean isSaxaSmall();
    String getPbxAdminBasePN();
    String getUserManagerPID();
    boolean isUserManagerEvalVersion();
    String getPbxAdminBaseVER();
    boolean isUserManagerTempLicense();
    boolean isUserManagerUnbound();
    String getUserManagerMaxConcurrentUsers();
    int getUserManagerMaxUsers();
    int getUserManagerG729Limit();
    int getUserManagerMaxPbxAgents();
    boolean isUserManagerSaxa();
    boolean isUserManagerEnabledMultiline();
    boolean getUserManagerARS_TYPE_B();
    boolean getUserManagerARS_TYPE_C();
    boolean getUserManagerARS_TYPE_D();
    boolean isUserManagerPALEnabled();
    boolean isUserManagerJSCRIPT();
    boolean hasUserManagerExpireDate();
    long getUserManagerDaysLeft();
    String getPbxAdminBaseCRT();
    String getUserManagerModelName();
    boolean showCopyRight(Bean bean);
    boolean showWiki(Bean bean);
    boolean isGalvetix(Bean bean);
    String getPbxAdminBaseWST();
    boolean getUserManagerWEBRTC();
    String getCookieSuffix(Bean bean);
    void updatePbxProp(Properties prop);
    boolean isExtension(String tenant, String user);
    void lookforMailSettings(Properties prop) throws IOException;
}
