/*
 * Serves the admin page that creates, copies and edits one tenant's settings. exec resolves the
 * page tenant. For "new" it builds a directory and default properties through newTenant. For
 * "copy" it checks license totals with canCopyTenant, duplicates the source through copyTenant and
 * copyCurrentToNew, then saves adjusted settings via updateConfig. For "store" or "update" it
 * overlays form values on the tenant properties using the PropertyInfo template from getPinfo,
 * validates each one, and saves only if the totals across all tenants stay within system limits.
 * The inherited message field carries the user-facing result between these methods, and successful
 * changes end with refresh commands and an update notification.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.common.VoiceInfos;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.util.CharUtilEx;
import com.galvetix.util.FileUtil;
import com.galvetix.util.PairInt;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;
import com.galvetix.util.proptool.PropToolUtils;
import com.galvetix.util.proptool.PropWrongValueException;
import com.galvetix.util.proptool.PropertiesTemplateLoader;
import com.galvetix.util.proptool.PropertyInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * <p>Tenant Edit Page</p>
 */
public class PbxTenantEdit2 extends PbxAdminBase
{
/**
 * When false, the limit checks refuse a maxusers value lower than the counted current users; being
 * static, the switch applies to every page instance at once.
 */
public static boolean ALLOW_DECREASE_USERS = true;

/**
 * Each accessor below looks up localized text by key through getMessage; the PbxTenantEdit and
 * PbxTenantList prefixes select the entries, so these keys must exist in the message resources.
 */
public String DUPLICATE_TENANT_ID()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.DUPLICATE_TENANT_ID");
 }
public String NO_TENANT_ID()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.NO_TENANT_ID");
 }
    public String CANNOT_CREATE_TENANT()
     {
    	  return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.CANNOT_CREATE_TENANT");
    }
    public String TENANT_ALLREADY_EXIST1()
    {
    	  return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.TENANT_ALLREADY_EXIST1");
    }
    public String TENANT_ALLREADY_EXIST2()
    {
    	  return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.TENANT_ALLREADY_EXIST2");
    }
    public String INVALID_CHARACTER()
    {
        return getMessage("com.galvetix.pbxadmin.web.PbxTenantList.INVALID_CHARACTER");
    }
public String MAX_USERS_EXCEEDED()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_USERS_EXCEEDED");
 }
public String MAX_IDS_EXCEEDED()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_IDS_EXCEEDED");
 }
public String MAX_SESSIONS_EXCEEDED()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_SESSIONS_EXCEEDED");
 }
public String MAX_RECORDING_EXCEEDED()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_RECORDING_EXCEEDED");
 }

public String MAX_G729_EXCEEDED()
{
 return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_G729_EXCEEDED");
}

public String MAX_AGENT_EXCEEDED()
{
 return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_AGENT_EXCEEDED");
}

public String MAX_CL_EXCEEDED()
{
 return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_CL_EXCEEDED");
}
public String MAX_SC_EXCEEDED()
{
 return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_SC_EXCEEDED");
}

public String UPDATE_TENANT_SUCCESS()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.UPDATE_TENANT_SUCCESS");
 }
public String UPDATE_TENANT_FAIL()
 {
  return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.UPDATE_TENANT_FAIL");
 }

public String LOW_USER_LIMIT() {
	return getMessage ("com.galvetix.pbxadmin.web.PbxTenantEdit.LOW_USER_LIMIT");
}

/**
 * Returns the fields last loaded by getPinfo(String); before that call it yields an empty array
 * instead of null, so page code can loop without a null check.
 */
public PropertyInfo[] getPinfo(){
	if(pinfo==null){
		return new PropertyInfo[0];
	}
	return pinfo;
}

/**
 * Reloads the tenant template into the pinfo field and decorates known keys: message count and
 * record length get a "max" attribute from the UserInfo limits, so validation caps input, and all
 * four keys get the limit appended to their caption. Returns an empty array while um is null,
 * which holds until exec has found the tenant.
 */
public PropertyInfo[] getPinfo(String tenantName){
	if( um == null ){
		return new PropertyInfo[0];
	}

	pinfo = getTenantPropertiesInfo(slang, bAdmin, tenantName);

	// getIndexByKey gives a negative index when the template lacks the key, and that key is then
	// left alone. Example: with a limit of 100, the caption "Messages" becomes "Messages (" + the
	// EMPTY text + "100)".
	int indexMessageMax = PropToolUtils.getIndexByKey(pinfo, "max.message.count");
	if( indexMessageMax>=0 ){
		String max = String.valueOf(UserInfo.MAX_MESSAGE_COUNT);
		pinfo[indexMessageMax].prop.setProperty("max", max );
		pinfo[indexMessageMax].strCaption+=
			" ("+getMessage("com.galvetix.pbxadmin.EMPTY") +max+")";
	}

	int indexRecordMax = PropToolUtils.getIndexByKey(pinfo, "recordlength");
	if( indexRecordMax>=0 ){
		String max = String.valueOf(UserInfo.MESSAGE_MAXTIME);
		pinfo[indexRecordMax].prop.setProperty("max", max );
		pinfo[indexRecordMax].strCaption+=
			" ("+getMessage("com.galvetix.pbxadmin.EMPTY") +max+")";
	}

	// Only the caption changes here; no max attribute is set, so this entry's input is not capped
	// by the template.
	int indexDeleteMax = PropToolUtils.getIndexByKey(pinfo, "vm.delete.days");
	if( indexDeleteMax>=0 ){
		String max = String.valueOf(UserInfo.DELETE_AFTER);
		pinfo[indexDeleteMax].strCaption+=
			" ("+getMessage("com.galvetix.pbxadmin.EMPTY") +max+")";
	}
	
	int indexRecDeleteMax = PropToolUtils.getIndexByKey(pinfo, "rec.delete.days");
	if( indexRecDeleteMax>=0 ){
		String max = String.valueOf(Setting.RECORD_DELETE_AFTER);
		pinfo[indexRecDeleteMax].strCaption+=
			" ("+getMessage("com.galvetix.pbxadmin.EMPTY") +max+")";
	}
	
	return pinfo;
}

/*
 * Loads PropertiesInfo (PropertiesTemplateLoader.PropertyInfo[]) for the tenant
 * @return PropertiesTemplateLoader.PropertyInfo[] or PropertyInfo[0]
 * @param lang language of the template
 * @param adminscope boolean is this admin page?
 * @param tenant tenant name (not used)
 */
public PropertyInfo[] getTenantPropertiesInfo(String lang, boolean adminscope, String tenant) {
    // Locking the PbxAdminBase class serialises template reads with exec's load-and-save block,
    // which takes the same monitor and calls this method re-entrantly.
    synchronized (PbxAdminBase.class) {
        Properties fileProperty = getTenantInfoTemplateProperties(lang, adminscope);
        // A missing template gives an empty array, so callers see no fields rather than a null.
        if (fileProperty == null)  {
            return new PropertyInfo[0];
        }
        return PropertiesTemplateLoader.load(fileProperty);
    }
}

/**
 * Chooses adminscope when UserManager.TNT is false and tenantscope when it is true; userscope is
 * added in both cases.
 */
public PbxTenantEdit2()
    {
        // tenant admin scope for checkAccess
        if (!UserManager.TNT) {
            setCheckScope("adminscope");
        }
        else {
            setCheckScope("tenantscope");
        }
        // also allow user scope
        setCheckScope("userscope");
        
        topic_number = 110;
    }
@Override
public void init()
 {
  super.init ();
 }
/**
 * exec sets this to the pinfo index whose toValue threw; otherwise it stays 0.
 */
public int nIndexForcus = 0;//the number of the field which to forcus after attribute validation

public static HashMap hashPropFiles = new HashMap();
public String tenant;
        public String user;
        public UserInfo ui;
        /**
         * Working tenant properties; exec replaces them several times (copy source, copied file,
         * reloaded file), so their content depends on which branch ran last.
         */
        public Properties prop = new Properties();
        public VoiceInfos voices;
        /**
         * Filled by getPinfo(String); its indexes are the ones stored in nIndexForcus.
         */
        protected PropertyInfo[] pinfo;
        /**
         * Set by exec once the tenant is found; getPinfo and updateConfig's cl/sc check read it,
         * so exec must have assigned it first.
         */
        public PbxUserManager um = null;

/**
 * Returns the largest numeric tenantid across all tenants plus 20, or 1000 when none parses above
 * zero. Example: ids "1000", "1020" and "abc" (read as 0) give 1040. exec calls it only after
 * tryLock succeeds on the shared lock file.
 */
private int makeTenantId(){
	int maxTenantId=0;
	
	PbxUserManager allTenants[] = null;
	allTenants=getUserManagers();
	
	for(int i=0; i<allTenants.length; i++){
		int tenantId=StringUtil.toInt(allTenants[i].tenantid, 0);
		if(tenantId>maxTenantId){
			maxTenantId=tenantId;
		}
	}
	if(maxTenantId==0){
		maxTenantId=1000;
	} else {
		maxTenantId+=20;
	}
		
	return maxTenantId;
}

/**
 * True unless another tenant (names compared case-insensitively) already holds pTenantId; a tenant
 * keeping its own id passes. With Setting.TENANT_ID off, ids are not compared and the result is
 * true.
 */
private boolean isUnique(String tenantName, String pTenantId) {
	PbxUserManager allTenants[] = null;
	allTenants=getUserManagers();
	
	if(Setting.TENANT_ID) {
		for(int i=0; i<allTenants.length; i++){
			if(pTenantId.equals(allTenants[i].tenantid) && !allTenants[i].tenant.equalsIgnoreCase(tenantName)){
				return false;
			}
		}
	}
	
	return true;
}

/**
 * Takes the trimmed, lower-cased "tenant" parameter, falling back to the session's process tenant
 * when it is empty. Returns null unless the result equals the session tenant, so a request can
 * only work on the tenant already set for the session.
 */
private String getPageProcessTenant()
{
	String pmTenant = getParam("tenant","").trim().toLowerCase();
	String tenantFromSess = getProcessTenant();
	if( pmTenant.length()==0 ) pmTenant=tenantFromSess;
	if( pmTenant!=null && pmTenant.length()!=0 && pmTenant.equals(tenantFromSess) )
	{
		return pmTenant;
	}
	return null;
}


/**
 * Existence means a user manager is loaded for the name; the name is passed as given, without
 * lower-casing.
 */
private boolean isTenantExists(String tenantName){
	return getUserManager(tenantName) != null;
}

/**
 * Returns false when it has sent an error, redirected, or failed the sync token check; returns
 * true when the page should render with message.
 */
protected boolean exec() throws IOException 
 {
	if( false==checkAccess((short)0) ) return false;
	
	// A message already set by earlier processing ends handling here so the page just shows it; a
	// pending system message is shown the same way.
	if( message.length()>0 ) return true;
	if(systemmessage.length() > 0) {
		message = systemmessage;
		return true;
	}

	String operation = getParam("operation", "");
	
	// get pagetenant
	tenant = getPageProcessTenant();
	// Null means the parameter and the session tenant disagree, or neither is set; this is
	// answered as not found.
	if( tenant==null )
	{
		sendError(404);
		return false; // cannot get pagetenant
	}
	boolean bTenantListUpdated = false;
	if( "new".equals(operation) ){
		if( bCanUpdate )
		{
			// An over-long name gets the same 404 as an unknown tenant, before any directory is
			// created.
			if( tenant.length() > MAX_TENANT_LENGTH )
			{
				sendError(404);
				return false;
			}
			// New names allow only half-width letters, digits and underscore, while copy below
			// also accepts a dot. On failure the message is passed on and operation is cleared, so
			// the tenant list shows the error instead of repeating the action.
			if( !CharUtilEx.isHalfLetterOrDigitOrUnderScore(tenant) ) {
				message	= INVALID_CHARACTER();
				setParam("message", message);
				setParam("operation", "");
				go("pbxadmin.web.PbxTenantList");
				return false;
			}

			setProcessTenantParam(tenant);
			
			int tenantId=0;
			short newTenantResult;
			
			// The lock file is shared with UserManager; id choice and tenant creation both happen
			// while it is held. If tryLock times out after MAXTIME_USERLOCK, the result is -1 and
			// the page shows the cannot-create message.
			SimpleFileLock lock = new SimpleFileLock(new File(UserManager.getLockFileName()));
    	    int count = 0;
			try {
				if( lock.tryLock(UserManager.MAXTIME_USERLOCK) ){
					if(Setting.TENANT_ID){
						tenantId=makeTenantId();
					}
					newTenantResult=newTenant( tenant, tenantId);
		    	} else {
		    		newTenantResult = -1;
		    	}
    	    } finally {
    	    	lock.unlock();
    	    }
			// newTenant returns 0 on success, -1 on failure and -2 for an existing name. Success
			// leaves message empty, and flow continues to load the new tenant.
			switch(newTenantResult){
			case -1:
				message	= CANNOT_CREATE_TENANT();
				break;
			case -2:
				message	= TENANT_ALLREADY_EXIST1() + " " + tenant + " " + TENANT_ALLREADY_EXIST2();
			}
		}
		else
		{
			message = CANNOTUPDATE_DEMO();
		}			
	}
	else if( "copy".equals(operation) ){
		if( bCanUpdate )
		{
			if( !CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrDot(tenant) ) {
				message	= INVALID_CHARACTER();
				setParam("message", message);
				setParam("operation", "");
				go("pbxadmin.web.PbxTenantList");
				return false;
			}

			// The source must pass the same character check and have a loaded manager, otherwise
			// prop becomes null and the copy is refused. A read error on an existing tenant is
			// rethrown; for a missing one it counts as no properties.
			String orig = getParam("orig", "");
			if( !CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrDot(orig) || getUserManager(orig.toLowerCase())==null ) {
				prop=null;
			} else {
				try {
					prop = UserManager.faccess.loadPropertiesNullIfNotExist(UserManager.getTenantPropertiesFileName(orig));
				} catch (IOException e) {
					if(isTenantExists(orig)){
						throw e;
					}
					prop=null;
				}
			}
			// canCopyTenant sets its own message for over-limit totals, so the generic failure
			// text is used only while message is still empty.
			if( prop==null || canCopyTenant(prop,tenant)<0 ) {//no tenant.properties or limits exceeded
				if(message.equals(""))message = UPDATE_TENANT_FAIL();
				setParam("message", message);
				setParam("operation", "");
				go("pbxadmin.web.PbxTenantList");
				return false;
			}
			
			// On success the copied file is reloaded, given a fresh description and, if ids are
			// on, a new id, then saved through updateConfig, which re-checks limits with this
			// tenant excluded.
			switch(copyTenant( tenant, orig))
			{
			case -1:
				message	= CANNOT_CREATE_TENANT();
				break;
			case -2:
				message	= TENANT_ALLREADY_EXIST1() + " " + tenant + " " + TENANT_ALLREADY_EXIST2();
				break;
			default:
				prop = Util.loadProperties(UserManager.getTenantPropertiesFileName(tenant));

				prop.setProperty("desc","New Tenant");
				
				int tenantId=0;
				
				// um must point at the new tenant before updateConfig, whose cl/sc branch calls
				// um.countClSc.
				um = getUserManager(tenant);
				SimpleFileLock lock = new SimpleFileLock(new File(UserManager.getLockFileName()));
	    	    int count = 0;
				try {
					if( lock.tryLock(UserManager.MAXTIME_USERLOCK) ) {
						if(Setting.TENANT_ID){
							tenantId=makeTenantId();
							prop.setProperty("tenantid",""+tenantId);
						}
			
						if(!updateConfig(tenant, prop))
						{
							if(message.equals(""))message = UPDATE_TENANT_FAIL();
							return true;
						}
						
						PbxAdminBase.refreshUserManager(tenant);
						bTenantListUpdated = true;
			    	} else {
			    		// Without the lock, the copied files stay on disk as copied, without the
			    		// new id or description, and the page reports NO_TENANT_ID.
			    		message = NO_TENANT_ID();
			    		return true;
			    	}
	    	    } finally {
	    	    	lock.unlock();
	    	    }
			}
		}
		else
		{
			message = CANNOTUPDATE_DEMO();
		}
	}

	//load the data from the tenant dir
	um = getUserManager(tenant);
	if( um==null ){
		sendError(404);
		return false;
	}
	setParam("message", "");
	// Set only by a successful copy; newTenant sends its own refresh commands.
	if( bTenantListUpdated ){
		sendCommandToPbx("refresh_tenant", tenant);
		sendCommandToMediaServer("refresh_tenant_ms", tenant);
		UserManager.updatedNotify("u-t,"+tenant);
	}
		
	// check for language after copy or new operation
	if( suser!=null && suser.getUserName().equals(UserManager.SA) ) {
		String reqslang = getParam("language", null);
		if( reqslang != null ) slang = reqslang;
	} else if( bAdmin==false ) {
		sendError(403);
		return false;
	}

	// Loading, validating and saving run under the class monitor used for template loading, so
	// concurrent edits in this process are serialised.
	synchronized (PbxAdminBase.class)
	{
	pinfo = getPinfo(tenant);
	
	// Load the latest setting values.
	prop = Util.loadProperties(UserManager.getTenantPropertiesFileName(tenant));
	// default maxassignid to maxusers when not set
	prop.setProperty("maxassignid", prop.getProperty("maxassignid", prop.getProperty("maxusers", "0")));

	if("store".equals(operation) || "update".equals(operation))
	{
		// A failed sync token check ends the request before any form value is read.
		if( false==checkSyncToken() ) return false;
		if( bCanUpdate )
		{
			// The submitted tenantid is checked before the form is applied; an absent parameter
			// counts as "0".
			if(!isUnique(tenant, getParam("tenantid", "0"))) {
				message	= DUPLICATE_TENANT_ID();
				return true;
			}
			// Update properties with form data
			for( int i=0; i<pinfo.length; i++)
			{
				if( pinfo[i].hasValue()==false ) continue;
				String value= getParam(pinfo[i].strKey, null);
				if (value == null) {
				    prop.setProperty(pinfo[i].strKey, pinfo[i].getDefault());
				}
				else {
				    prop.setProperty(pinfo[i].strKey, value.trim());
				}
			}
			
			// check param's value and set the value to Properties
			for( int i=0; i<pinfo.length; i++)
			{
				if( pinfo[i].hasValue()==false ) continue;
				String value= prop.getProperty(pinfo[i].strKey);
				try {
					String value2 = pinfo[i].toValue(value, UserManager.getLangMessages(slang));
	
					if( value2!=null ) {
						prop.setProperty(pinfo[i].strKey, value2);
					} else {
						prop.remove(pinfo[i].strKey);
					}
				
				} catch(PropWrongValueException ex){
					nIndexForcus = i;
					message = ex.getMessage();
					return true;
				}
			}
			
			// save props
			if(!updateConfig(tenant, prop))
			{
				if(message.equals(""))message = UPDATE_TENANT_FAIL();
				return true;
			}		
			
			message = UPDATE_TENANT_SUCCESS();
			PbxAdminBase.refreshUserManager(tenant);
			sendCommandToPbx("refresh_tenant", tenant);
			sendCommandToMediaServer("refresh_tenant_ms", tenant);
			// notify change
			UserManager.updatedNotify("u-t,"+tenant);
		}
		else
		{
			message = CANNOTUPDATE_DEMO();
		}
	}
	
	}

	return true;
}

/**
 * Checks that adding a tenant with prop2's limits keeps system totals within license by summing
 * every existing tenant's maxima and adding prop2's value per category. Returns 0 when all fit,
 * otherwise sets message and returns -1 for users, -2 sessions, -3 g729, -5 cl, or -6 for sc or an
 * existing name. Example: tenants with 50 and 30 users plus a copied 40 make 120, refused when
 * getMaxUsers() is 100.
 */
private short canCopyTenant(Properties prop2, String excludedTenant){
	PbxUserManager[] alUsers = getUserManagers();

	int sumUsers= 0, sumIds = 0, sumSessions = 0, sumRecording = 0, sumG729 = 0, curUsers = 0;
	int sumCl = 0;
	int sumSc = 0;
	for (int i = 0; i < alUsers.length; i++){
		// excludedTenant is compared with lower-cased names, so callers pass the name already
		// lower-cased.
		if( alUsers[i].tenant.toLowerCase().equals(excludedTenant) ){
			message = TENANT_ALLREADY_EXIST1() + " " + excludedTenant + " " + TENANT_ALLREADY_EXIST2();
    		return -6;
		} else {
			sumUsers += alUsers[i].userMaxCount;
			sumIds += alUsers[i].assignIdMaxCount;
			sumSessions += alUsers[i].userMaxSessions;
			sumRecording += alUsers[i].userMaxRecording;
			sumG729 += alUsers[i].userMaxG729;
			sumCl += alUsers[i].maxCl;
			sumSc += alUsers[i].maxSc;
		}
	}
	sumUsers += StringUtil.toInt(prop2.getProperty("maxusers", "0"), 0);
	if (sumUsers > PbxUserManager.getMaxUsers()) {
		message = MAX_USERS_EXCEEDED() + " " + sumUsers;
		return -1;
	}
	
	if(!ALLOW_DECREASE_USERS && StringUtil.toInt(prop2.getProperty("maxusers", "0"), 0)<curUsers){ 
		message = LOW_USER_LIMIT() + " " + curUsers;
		return -1;
	}	

	sumSessions += StringUtil.toInt(prop2.getProperty("maxsessions","0"),0);
	if (sumSessions > PbxUserManager.getMaxConcurrentUsers()) {
		message = MAX_SESSIONS_EXCEEDED() + " " + sumSessions;
		return -2;
	}

	sumG729 += StringUtil.toInt(prop2.getProperty("g729license","0"),0);
	if (sumG729 > PbxUserManager.getG729Limit()) {
		message = MAX_G729_EXCEEDED() + " " + sumG729;
		return -3;
	}

	sumCl+=StringUtil.toInt(prop2.getProperty("maxcl"),0);
	if (sumCl > PbxUserManager.MAX_CL) {
		message = MAX_CL_EXCEEDED() + " " + sumCl;
		return -5;
	}	
	
	sumSc+=StringUtil.toInt(prop2.getProperty("maxsc"),0);
	if (sumSc> PbxUserManager.MAX_SC) {
		message = MAX_SC_EXCEEDED() + " " + sumSc;
		return -6;
	}	
	return 0;
}

/**
 * Checks props against system limits with excludedTenant's stored maxima left out and its new
 * values added instead, then saves the file and logs the change. Any breach sets message and
 * returns false without writing. Example: others hold 60 sessions and the tenant asks for 50
 * against a limit of 100, so 110 is refused whatever its old value was.
 */
private boolean updateConfig( String excludedTenant, Properties props)
{
	PbxUserManager[] alUsers = getUserManagers();
	int sumUsers= 0, sumIds = 0, sumSessions = 0, sumRecording = 0, sumG729 = 0, curUsers = 0;
	int sumCl = 0;
	int sumSc = 0;
	
	for (int i = 0; i < alUsers.length;i++) 
	{
		if( alUsers[i].tenant.toLowerCase().equals(excludedTenant) == false ) 
		{
			sumUsers += alUsers[i].userMaxCount;
			sumIds += alUsers[i].assignIdMaxCount;
			sumSessions += alUsers[i].userMaxSessions;
			sumRecording += alUsers[i].userMaxRecording;
			sumG729 += alUsers[i].userMaxG729;
			sumCl += alUsers[i].maxCl;
			sumSc += alUsers[i].maxSc;
		}
		else {
			// For the edited tenant only its current user count is taken, for the decrease check
			// below.
			curUsers = alUsers[i].countExtension("user");
		}
	}
	sumUsers+=StringUtil.toInt(props.getProperty("maxusers","0"),0);
	if (sumUsers > PbxUserManager.getMaxUsers())
	{
		message = MAX_USERS_EXCEEDED() + " " + sumUsers;
		return false;
	}
	if(!ALLOW_DECREASE_USERS && StringUtil.toInt(props.getProperty("maxusers","0"),0)<curUsers){ 
		message = LOW_USER_LIMIT() + " " + curUsers;
		return false;
	}	

	sumSessions+=StringUtil.toInt(props.getProperty("maxsessions","0"),0);
	if (sumSessions > PbxUserManager.getMaxConcurrentUsers())
	{
		message = MAX_SESSIONS_EXCEEDED() + " " + sumSessions;
		return false;
	}

	sumG729+=StringUtil.toInt(props.getProperty("g729license","0"),0);
	if (sumG729> PbxUserManager.getG729Limit())
	{
		message = MAX_G729_EXCEEDED() + " " + sumG729;
		return false;
	}
	// Only in this mode, maxcl and maxsc must not fall below what um.countClSc reports (i1 for cl,
	// i2 for sc) and must fit the MAX_CL and MAX_SC totals. It uses the um field, so exec must
	// have set it to this tenant.
	if( PbxUserManager.isHitachi()){
		PairInt pi=um.countClSc(null);
		if( StringUtil.toInt(props.getProperty("maxcl","0"),0)< pi.i1){
			message=getMessage("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_CL_LIMIT")+pi.i1;
			return false;
		}
		sumCl+=StringUtil.toInt(props.getProperty("maxcl"),0);
		if (sumCl> PbxUserManager.MAX_CL)
		{
			message = MAX_CL_EXCEEDED() + " " + sumCl;
			return false;
		}
		if( StringUtil.toInt(props.getProperty("maxsc","0"),0)< pi.i2){
			message=getMessage("com.galvetix.pbxadmin.web.PbxTenantEdit.MAX_SC_LIMIT")+pi.i2;
			return false;
		}
		sumSc+=StringUtil.toInt(props.getProperty("maxsc"),0);
		if (sumSc> PbxUserManager.MAX_SC)
		{
			message = MAX_SC_EXCEEDED() + " " + sumSc;
			return false;
		}
	}
	
	// save properties
	Util.saveProperties(UserManager.getTenantPropertiesFileName(excludedTenant), props, "Altered by application");
	SystemLog.out.info(SystemLog.SETTINGS_CHANGED + " (Tenant Edit) - " + getLogString());
	return true;
}

/**
 * Static variant with the same limit checks, reporting failure only by returning false. On success
 * it also reloads the manager, sends refresh commands and posts the notification itself. Its
 * manager comes from the scan, so excludedTenant must match a loaded tenant's lower-cased name
 * when the cl/sc branch runs.
 */
public static boolean updateConfigEx( String excludedTenant, Properties props)
{
	PbxUserManager[] alUsers = getUserManagers();
	int sumUsers= 0, sumIds = 0, sumSessions = 0, sumRecording = 0, sumG729 = 0, curUsers = 0;

	int sumCl = 0;
	int sumSc = 0;
	PbxUserManager um=null;
	
	for (int i = 0; i < alUsers.length;i++) 
	{
		if( alUsers[i].tenant.toLowerCase().equals(excludedTenant) == false ) 
		{
			sumUsers += alUsers[i].userMaxCount;
			sumIds += alUsers[i].assignIdMaxCount;
			sumSessions += alUsers[i].userMaxSessions;
			sumRecording += alUsers[i].userMaxRecording;
			sumG729 += alUsers[i].userMaxG729;
			sumCl += alUsers[i].maxCl;
			sumSc += alUsers[i].maxSc;
		}
		else {
			curUsers = alUsers[i].countExtension("user");
			um = alUsers[i];
		}
	}
	sumUsers+=StringUtil.toInt(props.getProperty("maxusers","0"),0);
	if (sumUsers > PbxUserManager.getMaxUsers())
	{
		return false;
	}
	if(!ALLOW_DECREASE_USERS && StringUtil.toInt(props.getProperty("maxusers","0"),0)<curUsers){ 
		 return false;
	}	

	sumSessions+=StringUtil.toInt(props.getProperty("maxsessions","0"),0);
	if (sumSessions > UserManager.getMaxConcurrentUsers())
	{
		return false;
	}

	sumG729+=StringUtil.toInt(props.getProperty("g729license","0"),0);
	if (sumG729> UserManager.getG729Limit())
	{
		return false;
	}

	if(PbxUserManager.isHitachi()){
		PairInt pi=um.countClSc(null);
		int val=StringUtil.toInt(props.getProperty("maxcl","0"),0);
		if( val< pi.i1 ){
			return false;
		}
		sumCl+= val;
		if (sumCl>PbxUserManager.MAX_CL)
		{
			return false;
		}
		
		val=StringUtil.toInt(props.getProperty("maxsc","0"),0);
		if( val< pi.i2 ){
			return false;
		}
		sumSc+= val;
		if (sumSc>PbxUserManager.MAX_SC)
		{
			return false;
		}
	}

	// save properties
	Util.saveProperties(UserManager.getTenantPropertiesFileName(excludedTenant), props, "Altered by application");

	//update the tenant info
	refreshUserManager(excludedTenant);
	
	sendCommandToPbx("refresh_tenant", excludedTenant);
	sendCommandToMediaServer("refresh_tenant_ms", excludedTenant);
	// notify change
	UserManager.updatedNotify("u-t,"+excludedTenant);
	
	return true;
}

/**
 * Uses tenant id 0, which is written only when Setting.TENANT_ID is on.
 */
public static short newTenant(String tenant)
{
	return newTenant(tenant, 0);
}

/**
 * Works only when UserManager.TNT is set and the name is non-empty. It creates the directory,
 * writes default tenant.properties (with tenantid if ids are on), runs the new-tenant script, and
 * registers a sorted PbxUserManager. Returns -2 for an existing lower-cased name, -1 if saving
 * fails or the preconditions fail, and 0 on success. The existence check and registration share
 * the alUserManager monitor.
 */
public static short  newTenant(String tenant, int pTenantId)
{
	if( UserManager.TNT && tenant.length() != 0 ) {
		tenant = tenant.toLowerCase().trim();
		
		synchronized(alUserManager)
		{
			PbxUserManager umgr=getUserManager(tenant);
			if( umgr!=null )
			{
				//already exist tenant has the same name
				return -2;
			}

			// create tenant dir
			String strDirName = UserManager.getSettingRootDir()+"/tenant/"+tenant;
			File dir=new File(strDirName);
			dir.mkdirs();

			Properties propsNewTenant = getTenantDefaultProperties();
			if(Setting.TENANT_ID){
				propsNewTenant.setProperty("tenantid",""+pTenantId);
			}
			// create tenant.properties
			boolean bSaved=false;
			try {
				bSaved = UserManager.faccess.saveProperties(strDirName+"/tenant.properties", propsNewTenant, "", true );
			} catch (IOException e) {
	            Dump.out.error("", e);
			}
			if( bSaved==false )
			{
				Dump.out.error("could not create tenant.properties :"+strDirName+"/tenant.properties");
				return -1;
			}
			
			//execute new tenant script
			execNewScript(tenant);
			
			// new PbxUserManager and add to list
			PbxUserManager um = new PbxUserManager(tenant, currentprop);
			um.initInstance();
			alUserManager.add(um);
			Collections.sort(alUserManager, new PbxAdminBase.PbxUserManagerSorter());

		}
		// Refresh commands and the notification are sent after the monitor is released.
		sendCommandToPbx("refresh_tenant", tenant);
		sendCommandToMediaServer("refresh_tenant_ms", tenant);
		// notify change
		UserManager.updatedNotify("u-t,"+tenant);
		return 0;
	}
	return -1;
}

/**
 * Runs the script named by tenant.new.sciprt, passing the tenant name and tenant.new.param. The
 * path is split at its last dot into base and extension for PbxAdminBase.exec, and a missing value
 * or one without a dot skips the script. Example: "bin/newtenant.sh" gives "bin/newtenant" and
 * "sh". Errors are logged, so creation continues.
 */
public static void execNewScript(String tenant) {
	try{
		String scriptPathFull=currentprop.getProperty("tenant.new.sciprt");
		if(scriptPathFull==null)return;
		String[] params = new String[]{
			tenant,		
			currentprop.getProperty("tenant.new.param", "")
		};
		
		int p=scriptPathFull.lastIndexOf(".");
		if(p<0)return;
		String scriptPath=scriptPathFull.substring(0, p);
		String completion=scriptPathFull.substring(p+1);
				
		PbxAdminBase.exec(scriptPath, completion, params);

	} catch(Exception e) {
        Dump.out.error("", e);
	}
}

/**
 * Has the same TNT and non-empty preconditions and the same return codes as newTenant. It creates
 * the directory, copies tenant.properties, loads a manager, copies users and folders, then
 * notifies the tenant, each user, each .ul recording and each custom prompt. File errors are
 * logged and leave the result 0. It sets no id or description and sends no refresh commands; exec
 * does both after saving.
 */
public static short copyTenant( String tenant, String orig)
{
	if( UserManager.TNT && tenant.length() != 0 ) {
		synchronized(alUserManager)
		{
			PbxUserManager umgr=getUserManager(tenant.toLowerCase());
			if( umgr!=null )
			{
				//already exist tenant has the same name
				return -2;
			}

			// create tenant dir
			String strDirName = UserManager.getSettingRootDir()+"/tenant/"+tenant.toLowerCase();
			File dir=new File(strDirName);
			dir.mkdirs();

			
			//copy configuration file
			String pathFromOrig = UserManager.getSettingRootDir()+"/tenant/"+orig.toLowerCase();
			try {
				FileUtil.copyIfFileExists(pathFromOrig+"/"+"tenant.properties", strDirName+"/"+"tenant.properties");
			} catch (IOException e) {
				Dump.out.error("", e);
			}

			//refresh user manager
			PbxUserManager um = refreshUserManager(tenant);
			//copy all settings and users
			try {
				copyCurrentToNew(getUserManager(orig.toLowerCase()), strDirName);
			} catch (IOException e) {
				Dump.out.error("", e);
			}
			
			//send notifications
			//new tenant
			UserManager.updatedNotify("u-t,"+tenant);
	
			//new users
			String[] aryUsers = um.getAllUsers("", true);
			if( aryUsers!=null ) {
				for( int i=0; i<aryUsers.length; i++ )
				{
					// Payloads are comma-joined: a type tag, the tenant, then the user and, for
					// recordings, the file name without its ".ul" suffix. Example: greeting.ul
					// becomes greeting.
					UserManager.updatedNotify("u-u,"+um.tenant+','+aryUsers[i]);
	
					String userRoot = um.getUserDir(aryUsers[i]);
					String[] strSounds = new File(userRoot+"/play").list();
					
					//user recordings
					if(strSounds != null)
						for(int l=0; l<strSounds.length; l++){
							//sound file
							if( strSounds[l].endsWith(".ul") ) {
								UserManager.updatedNotify("u-pu,"+um.tenant+','+aryUsers[i]+','+strSounds[l].substring(0, strSounds[l].length()-3));
							}
						}
					
					//voice info
					UserInfo uinfo = um.getUserInfo(aryUsers[i]);
					if( uinfo!=null ) uinfo.notifyUpdatedAllVoiceInfo();
				}
			}
			
			
			//prompt changes
			try {
				// Keys of the form _file.<lang>_<type> are split at the last underscore, so a
				// language containing underscores stays whole. Example: _file.en_US_busy gives
				// lang en_US and type busy; a key with no underscore, or one where it comes first,
				// is skipped.
				Map prop = PbxPromptSys.getFileProp(tenant);
				for( Iterator it=prop.entrySet().iterator(); it.hasNext(); )
				{
					Map.Entry entry = (Map.Entry)it.next();
					String key = (String)entry.getKey();
					if( false == key.startsWith("_file.") ) continue;	
					
					key = key.substring("_file.".length());
					int lastIndexOf = key.lastIndexOf('_');
					if( lastIndexOf<=0 ) continue;				
					String lang=key.substring(0, lastIndexOf);				
					String type=key.substring(lastIndexOf+1);
					
					UserManager.updatedNotify("u-pt,"+tenant+','+type+','+lang);
				}
			} catch (IOException e) {
				Dump.out.error("", e);
			}
		}
		return 0;
	}

	return -1;
}

/**
 * For every user directory except CVS, copies user.properties without pnumber, plus the play
 * folder. It then copies custom_guidance_prompts.properties and every top-level tenant directory
 * except the users root and logs. A failure on one user is logged and the loop moves on, while
 * errors in the later copies reach the caller.
 */
private static void copyCurrentToNew(PbxUserManager pbxUserManager, String strDirName) throws IllegalStateException, IOException{
	//user.properties
	String pathFrom                = pbxUserManager.getUsersRootDir();
	File file = new File(pathFrom);
	File[] alFiles = file.listFiles();
	Properties prop;
	for( int j=0; alFiles!=null && j<alFiles.length; j++)
	{
		try {
			File fileUser = alFiles[j];
			if( fileUser.isDirectory() == false  || "CVS".equals(fileUser.getName())) continue;
			
			String userNew = fileUser.getName();
			
			File dirUser = new File(strDirName+"/users/"+userNew);
			dirUser.mkdirs();
			prop = UserManager.faccess.loadPropertiesNullIfNotExist(fileUser.getAbsolutePath()+"/user.properties");
			if( prop!=null )
			{
				// Dropping pnumber keeps the source user's value out of the new tenant.
				prop.remove("pnumber");
				UserManager.faccess.saveProperties(dirUser.getAbsolutePath() +"/user.properties", prop, "", true );
			}

			//prompt - play

			File fromDir = new File(fileUser.getAbsolutePath()+"/play");
			if (fromDir.isDirectory()) {
				FileUtil.copyFolderOrFile(fromDir, new File(dirUser.getAbsolutePath()+"/play" ));
			}
			
		} catch (Exception e) {
			Dump.out.error("", e);
		}
	}	

	// custom_guidance_prompts.properties
	// all directories under the top of tenant except users and logs
	String strFromDir = pbxUserManager.strTenantDir;
	FileUtil.copyIfFileExists(strFromDir+"/"+"custom_guidance_prompts.properties", 
			strDirName+"/"+"custom_guidance_prompts.properties");
	
	File fromDir = new File(strFromDir);
	// Users are skipped here because they were copied selectively above; logs are not copied at
	// all.
	File fileUsers = file;	
	File filelogs = new File(strFromDir+"/logs");
	File[] listFile = fromDir.listFiles();				
	for( int i=0; i<listFile.length; i++ )
	{					
		if(listFile[i].isDirectory() == true && !listFile[i].equals(fileUsers) && !listFile[i].equals(filelogs))
		{
			FileUtil.copyFolderOrFile(listFile[i], new File(strDirName+"/"+listFile[i].getName()));
		}
	}
	
}

/**
 * Turns the _config.4 entry of the tenant's user template under the work path into one
 * PropertyInfo; returns null when the file is absent or the entry has fewer than two parts.
 */
protected PropertyInfo getUserLanguagePropInfo(String tenant){
	Properties prop = PropertiesUtil.loadPropertiesNullIfNotExist(getPbxWorkPath()+"/"+tenant+"/tmpl/user/user_"+tenant+".properties");
	if( prop==null ) return null;
	return makePropertyInfo(prop.getProperty("_config.4"));	
}
/**
 * Splits postData with StringUtilEx's comma-and-escape split into key, caption, ui type, attribute
 * list and default; missing trailing parts become null, or an empty default. Example:
 * "lang,Language,select" gives type select, no attributes and an empty default.
 */
private PropertyInfo makePropertyInfo(String postData){
	AryLst arr=new AryLst();
	StringUtilEx.separateByCommaAndEscape(arr, postData );

	int l=arr.size();
	if( l<2 ) {
		return null;
	} else if( l<3 ){
		return makePropertyInfo((String)arr.get(0),(String)arr.get(1), null, null, "");
	} else if( l<4 ){
		return makePropertyInfo((String)arr.get(0),(String)arr.get(1),(String)arr.get(2), null, "");
	} else if( l<5 ){
		return makePropertyInfo((String)arr.get(0),(String)arr.get(1),(String)arr.get(2),(String)arr.get(3), "");
	} else {
		return makePropertyInfo((String)arr.get(0),(String)arr.get(1),(String)arr.get(2),(String)arr.get(3),(String)arr.get(4));
	}
}
/**
 * A null uitype means text. max is a semicolon list of name:value pairs stored as attributes, and
 * an entry whose colon is missing or first is skipped. Example: "max:10; min:1" gives max=10 and
 * min=1.
 */
private static PropertyInfo makePropertyInfo(String strKey
	, String strCaption
	, String uitype
	, String max
	, String strDefault
	)
{
	if( uitype==null ) uitype = "text";
	Properties prop = new Properties();
	if( max!=null ){
		String[] sa = StringUtil.separateToArrayWithTrim(max, ";");
		for(int i=0;i<sa.length;i++){
			int p = sa[i].indexOf(":");
			if( p<1 ) continue;
			prop.setProperty(sa[i].substring(0,p).trim(), sa[i].substring(p+1).trim());
		}
	}
	return PropertyInfo.newPropertyInfo(strKey, strCaption, uitype, prop, strDefault);
}

/**
 * Every topic index maps to the same menu id.
 */
@Override
public String getMenu(int nIndexTopic)
{
	return "pbx_tenant_options";
}
}
