package com.galvetix.pbxadmin;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.numberingmanager.NumberingManager;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.ProvisioningDownload;
import com.galvetix.util.DumpServer;
import com.galvetix.util.FileUtil;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.Bean;
import com.galvetix.web.WindowScopeBean;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class PbxAdminBase extends WindowScopeBean implements PbxBean {
	public static String PN;
	public static String VER;

    public static class PbxUserManagerSorter implements Comparator {
    	public PbxUserManagerSorter() {
    	}

    	public int compare(Object o1, Object o2) throws IllegalArgumentException {
    		return ((UserManager) o1).tenant.toLowerCase().compareTo(((UserManager) o2).tenant.toLowerCase());
    	}
    }
	public static int LOG_PORT = 9980;
	public static String  messageOneTime = null;

	// -------------------------------------------------------------
	private static boolean initDumpServer() {
		// Tries up to 300 consecutive ports from LOG_PORT, for example 9980 through 10279. The
		// first port that binds is kept in LOG_PORT, so a later call starts searching there.
		for (int i = LOG_PORT; i < LOG_PORT + 300; ++i) {
			try {
				new DumpServer(i, SystemLog.out) {
					public void logEvent(org.apache.log4j.spi.LoggingEvent event) {
						super.logEvent(event);
						
						String resMsg = String.valueOf( event.getMessage() );
						// OVER_MAX_CONCURRENT is tested first. A message that starts with it is
						// never checked against OVER_MAX_CONCURRENT_RECORDING, so if one prefix
						// begins with the other, that order decides which alert (11 or 12) is
						// raised.
						if( resMsg.startsWith(com.galvetix.pbx.SystemLog.OVER_MAX_CONCURRENT) ) {
							SipAdminBase.alert( 11, resMsg );
						}
						else if( resMsg.startsWith(com.galvetix.pbx.SystemLog.OVER_MAX_CONCURRENT_RECORDING) ) {
							SipAdminBase.alert( 12, resMsg );
						}
					}
				};
				LOG_PORT = i;
				return true;
			}
			catch (Exception e) {
				// port in use, try the next one
			}
		}
		return false;
	}


	// -------------------------------------------------------------
	static protected ArrayList alUserManager = new ArrayList(); // ArrayList of PbxUserManager
	static public PbxUserManager umDefault = null; // for Pbx Single
	static public NumberingManager nm;

	static protected Properties currentprop = null;
	static public boolean CONVERT_USER_TEST = false;
	
	public static PbxUserManager refreshUserManager( String strTenant ) // can be null
	{
		// In single-tenant mode the tenant argument is ignored and the default manager is always
		// rebuilt.
		if( !UserManager.TNT )
		{
			umDefault = new PbxUserManager( UserManager.SINGLE_TENANT, currentprop );
			umDefault.initInstance();
			int u = umDefault.getMaxTenantUserCount();
			int s = umDefault.getMaxTenantSessionCount();
			// The license note carries user and session totals, for example "{u:50,20}".
			UserManager.lic.setNote( "{u:"+u+","+s+"}" );
			return umDefault;
		}

		if( strTenant==null || strTenant.length()==0 ) return null;

		java.io.File f = new java.io.File( Dirs.PBX_SETTING_ROOT + "/tenant" );
		if( !f.isDirectory() ) f.mkdirs();
		f = new java.io.File( f.getAbsolutePath()+'/'+strTenant );
		// If the tenant directory or its tenant.properties is gone, the in-memory manager is
		// dropped and the tenant is deleted, which also notifies about the removal. The caller
		// then gets null.
		if( !f.isDirectory() )
		{
			deleteTenant( strTenant );
			return null;
		}

		if( false==UserManager.faccess.exists( f.getAbsolutePath()+"/tenant.properties" ) )
		{
			deleteTenant( strTenant );
			return null;
		}

		// The new manager is initialised outside the lock, so a slow load does not block lookups.
		// A concurrent refresh of the same tenant can therefore replace this one.
		PbxUserManager tum = new PbxUserManager( strTenant, currentprop );
		tum.initInstance();

		synchronized( alUserManager )
		{
			boolean done = false;
			for( int i=0; i<alUserManager.size(); i++ )
				if( strTenant.equals(((UserManager)alUserManager.get(i)).tenant) )
				{
					alUserManager.set( i, tum );
					done = true;
				}
			// The list is re-sorted only on insert. A replacement keeps the same tenant name, so
			// the order stays valid.
			if( !done )
			{
				alUserManager.add( tum );
				Collections.sort( alUserManager, new PbxUserManagerSorter() );
			}

			// Totals are summed over all tenants while the lock is held, so the note matches the
			// list contents.
			int u = 0;
			int s = 0;
			for( int i=0; i<alUserManager.size(); i++ )
			{
				UserManager um = (UserManager)alUserManager.get(i);
				u += um.getMaxTenantUserCount();
				s += um.getMaxTenantSessionCount();
			}
			UserManager.lic.setNote( "{u:"+u+","+s+"}" );
		}
		return tum;
	}

	/**
	 * if strTenant owner is not found, RETURN NULL
	 */
	static public PbxUserManager getUserManager( String strTenant )
	{
		if( !UserManager.TNT ) return umDefault;
		if( strTenant==null || strTenant.length()==0 ) return null;

		PbxUserManager um =null;
		synchronized( alUserManager )
		{
			for( int i=0; i<alUserManager.size(); i++ )
			{
				um = (PbxUserManager)alUserManager.get(i);
				// The first tenant that matches ignoring case wins. The list is kept sorted by
				// lower-case tenant name.
				if( strTenant.equalsIgnoreCase(um.tenant) ) return um;
			}
		}
		return null;
	}

	static public void initUserManager( boolean bForceConvert )
	{
		long lStart = System.currentTimeMillis();
		loadProperties();
		updateFromOldVersion();
		SipAdminBase.pbxoptions = UserManager.getOptionCode();

		if( !UserManager.TNT )
		{
			umDefault = new PbxUserManager( UserManager.SINGLE_TENANT, currentprop );
			umDefault.initInstance();
			int u = umDefault.getMaxTenantUserCount();
			UserManager.lic.setNote( "{u:"+u+"}" );
		}
		else
		{
			synchronized( alUserManager )
			{
				// The list is rebuilt from disk. Only subdirectories that contain a
				// tenant.properties file count as tenants.
				alUserManager.clear();
				File f = new File( Dirs.PBX_SETTING_ROOT + "/tenant" );
				if( !f.isDirectory() ) f.mkdirs();
				File[] files = f.listFiles();
				if( files!=null )
				{
					for( int i=0; i<files.length; i++ )
					{
						if( files[i].isDirectory() && new File( files[i].getAbsolutePath()+"/tenant.properties" ).isFile() )
						{
							PbxUserManager tum = new PbxUserManager( files[i].getName(), currentprop );
							tum.initInstance();
							alUserManager.add( tum );
						}
					}
				}
				Collections.sort( alUserManager, new PbxUserManagerSorter() );

				int u = 0;
				for( int i=0; i<alUserManager.size(); i++ )
					u += ((PbxUserManager)alUserManager.get(i)).getMaxTenantUserCount();
				// Unlike refreshUserManager, this note carries only the user total, for example
				// "{u:50}".
				UserManager.lic.setNote( "{u:"+u+"}" );
			}
		}
		if( Dump.DEBUG ) Dump.out.debug( "PbxAdminBase.initUserManager() 1:"+(System.currentTimeMillis()-lStart) );

		nm = NumberingManager.newInstance( currentprop );
		if( Dump.DEBUG ) Dump.out.debug( "PbxAdminBase.initUserManager() 2:"+(System.currentTimeMillis()-lStart) );

		// convert the user settings when forced or when the stored settings version is not "3"
		if( bForceConvert || !"3".equals( currentprop.getProperty( "ver" ) ) )
		{
			PbxUserManager[] ums = getUserManagers();
			boolean bConverted = false;
			for( int i=0; i<ums.length; i++ )
			{
				if( ums[i].updateFromOldVersion() ) bConverted = true;
			}
			if( UserManager.TNT )
			{
				try
				{
					UserInfo saInfo = PbxUserManager.getSAInfo();
					if( saInfo!=null && PbxUserManager.updateFromOldVersion( null, saInfo ) ) bConverted = true;
				}
				catch( Exception e )
				{
					Dump.out.error( "", e );
				}
			}

			// Only these keys are written back, each keeping its current value or defaulting to
			// "1". This fixes the defaults into the options file, so later reads no longer depend
			// on the fallback.
			Properties prop = new Properties();
			prop.setProperty( "ver", "3" );
			prop.setProperty( "useracc.defaultpickup", currentprop.getProperty( "useracc.defaultpickup", "1" ) );
			prop.setProperty( "useracc.recording", currentprop.getProperty( "useracc.recording", "1" ) );
			prop.setProperty( "useracc.recording.pattern", currentprop.getProperty( "useracc.recording.pattern", "1" ) );
			prop.setProperty( "useracc.canjoin", currentprop.getProperty( "useracc.canjoin", "1" ) );
			prop.setProperty( "useracc.allowjoin", currentprop.getProperty( "useracc.allowjoin", "1" ) );
			prop.setProperty( "useracc.aotomonitor", currentprop.getProperty( "useracc.aotomonitor", "1" ) );
			prop.setProperty( "useracc.maxsessioncount", currentprop.getProperty( "useracc.maxsessioncount", "1" ) );
			prop.setProperty( "useracc.resourcemap", currentprop.getProperty( "useracc.resourcemap", "1" ) );
			prop.setProperty( "useracc.userclass", currentprop.getProperty( "useracc.userclass", "1" ) );
			prop.setProperty( "useracc.userclass.options", currentprop.getProperty( "useracc.userclass.options", "Class 1\nClass 2\nClass 3" ) );
			saveOptionsProperties( prop );

			// The one-time message is raised only when at least one user or the SA record actually
			// changed. A version bump with nothing to convert shows nothing.
			if( bConverted ) messageOneTime = "com.galvetix.pbxadmin.PbxAdminBase.SETTINGS_CONVERTED";
		}

		// Note file names are encoded once, for all tenants (null in single-tenant mode). The flag
		// is saved only after the encoding call returns.
		if( false=="true".equals( currentprop.getProperty( "pbx.note.filename.encoded" ) ) )
		{
			NoteUtils.encodeFileNamesForAll( UserManager.TNT ? getAllTenantStatic() : null );
			Properties prop = new Properties();
			prop.setProperty( "pbx.note.filename.encoded", "true" );
			saveOptionsProperties( prop );
		}

		if( CONVERT_USER_TEST )
		{
			PbxUserManager um = getUserManager( "aaaa" );
			if( um!=null )
			{
				UserInfo info = um.getUserInfo( "11" );
				if( info!=null ) PbxUserManager.updateFromOldVersion( um, info );
			}
		}
		if( Dump.DEBUG ) Dump.out.debug( "PbxAdminBase.initManager() 3:"+(System.currentTimeMillis()-lStart) );
	}
	
	static public void deleteTenant( String strTenant )
	{
		deleteTenant( strTenant, true );
	}

	static public void deleteTenant( String strTenant, boolean bReboot )
	{
		// A null tenant throws here. An empty name, single-tenant mode, or an unknown tenant does
		// nothing.
		if( !UserManager.TNT || strTenant.length()==0 ) return;

		PbxUserManager um = null;
		synchronized( alUserManager )
		{
			for( int i=0; i<alUserManager.size(); i++ )
			{
				um = (PbxUserManager)alUserManager.get(i);
				if( strTenant.equals( um.tenant ) )
				{
					alUserManager.remove(i);
					break;
				}
				// um is reset on each non-match, so after the loop it is non-null only when a
				// tenant was removed.
				um = null;
			}
			if( um==null ) return;

			FileUtil.deleteDirOrFile( um.strTenantDir );
		}
		// Numbering is refreshed outside the lock, after the directory is deleted.
		nm.refresh( strTenant );

		if( bReboot ) UserManager.updatedNotify( "d-t,"+strTenant );
	}

	static public short newTenant( String strTenant )
	{
		// Return codes: -1 means the name is empty, the mode is single-tenant, or the properties
		// could not be saved. -2 means the tenant already exists. 0 means it was created.
		if( !UserManager.TNT || strTenant.length()==0 ) return -1;
		// The name is lower-cased and trimmed before the duplicate check and before being used as
		// the directory name. Emptiness was checked before trimming, so a blank name passes that
		// check.
		strTenant = strTenant.toLowerCase().trim();

		synchronized( alUserManager )
		{
			// getUserManager locks alUserManager again, which is fine because Java monitors are
			// reentrant.
			PbxUserManager um = getUserManager( strTenant );
			if( um!=null ) return -2;

			String strDir = UserManager.getSettingRootDir()+"/tenant/"+strTenant;
			(new java.io.File(strDir)).mkdirs();

			Properties prop = getTenantDefaultProperties();
			boolean bOK = false;
			try
			{
				// The directory is created before the save, so tenant.properties can be written
				// into it. If the save fails, the empty directory is left behind.
				bOK = UserManager.faccess.saveProperties( strDir+"/tenant.properties", prop, "", true );
			}
			catch( IOException ioe )
			{
				Dump.out.error("", ioe );
			}

			if( !bOK )
			{
				Dump.out.error("could not create tenant.properties :"+strDir+"/tenant.properties" );
				return -1;
			}

			um = new PbxUserManager( strTenant, currentprop );
			um.initInstance();
			alUserManager.add( um );
			Collections.sort( alUserManager, new PbxUserManagerSorter() );
		}
		UserManager.updatedNotify( "u-t,"+strTenant );
		return 0;
	}

	static public void deletePnumbers( List alpnumbers_user )
	{
		// Both branches write each user's pnumber as a comma-joined list and push the update. They
		// differ only in whether the modified time is forced. A failure for one user is logged,
		// and the loop goes on with the others.
		if( UserInfo.USERPROP_MAKESURE_UPDATE_MODIFIEDTIME )
		{
			for( int i=0; i<alpnumbers_user.size(); i++ )
			{
				NumberingManager.PTU pfu = (NumberingManager.PTU)alpnumbers_user.get(i);
				PbxUserManager um = getUserManager( pfu.tenant );
				try{
					if( um != null )
					{
						UserInfo.savePropertyStaticMakeSureUpdateModifiedTime( um, pfu.user, "pnumber", StringUtil.join( pfu.pnumber, "," ) );
						um.sendUpdatePtn( pfu.user );
					}
				}
				catch( Exception e )
				{
					Dump.out.error( "", e );
				}
			}
		}
		else
		{
			for( int i=0; i<alpnumbers_user.size(); i++ )
			{
				NumberingManager.PTU pfu = (NumberingManager.PTU)alpnumbers_user.get(i);
				PbxUserManager um = getUserManager( pfu.tenant );
				try{
					if( um != null )
					{
						UserInfo.savePropertyStatic( um, pfu.user, "pnumber", StringUtil.join( pfu.pnumber, "," ) );
						um.sendUpdatePtn( pfu.user );
					}
				}
				catch( Exception e )
				{
					Dump.out.error( "", e );
				}
			}
		}
	}


	// -------------------------------------------------------------
	public static Properties getTenantDefaultProperties()
	{
		Properties prop = new Properties();
		prop.setProperty("desc", "New Tenant" );
		prop.setProperty("tenantid", "0" );
		prop.setProperty("maxagents", "0" );
		prop.setProperty("maxusers", "0" );
		prop.setProperty("maxsessions", "0" );
		prop.setProperty("maxrecordingsessions", "10" );
		prop.setProperty("g729license", "0" );
		PropertiesUtil.putPrefixEntries(prop, currentprop, "default.tenant.", true );
		try{
			Properties propTemp = null;
			// A locked read is used when locking is required. Otherwise a read without locking is
			// used.
			if( UserManager.bNeedLock )
				propTemp = UserManager.faccess.loadPropertiesNullIfNotExist(getUserConfigPropertiesFileName());
			else
				propTemp = UserManager.faccess.dartyReadPropertiesNullIfNotExist(getUserConfigPropertiesFileName());
			if( propTemp!=null ) PropertiesUtil.putPrefixEntries(prop, propTemp, "default.tenant.", true );
		}
		catch( Exception e )
		{
			// the user config defaults are optional
		}
		return prop;


	}

	public boolean changeTenant(String newTenant, Bean mw) {
		if( !checkTenantAdminAccess(newTenant) )
			return false;
		setProcessTenantParam( newTenant );
		return true;
	}

	public String getMessage( String key, Bean bean ) {
		return getMessageStatic( key, bean );
	}
	
	private static String getMessageStatic( String key, Bean bean ) {
		return UserManager.getMessage( key, getSessionLangStatic( bean ) );
	}

	public boolean isMT() {
		return UserManager.TNT;
	}

	public String getProductNameInSIP()
	{
		if( UserManager.ARS_TYPE_G )
		{
			return PN;
		}
		if( UserManager.ARS_TYPE_D )
		{
			return PN+"/"+VER;
		}
		return null;
	}

	public boolean enabledIVR() {
		return UserManager.IVR_DESIGNER;
	}

	public String[] getAllTenant() {
		return getAllTenantStatic();
	}
	public static String[] getAllTenantStatic() {
		if( !UserManager.TNT )
		{
			return new String[]{UserManager.SINGLE_TENANT};
		}
		PbxUserManager[] pbxum = getUserManagers();
		String[] tenants = new String[pbxum.length];
		for( int i=0; i<tenants.length; i++ )
		{
			tenants[i] = pbxum[i].tenant;
		}
		return tenants;
	}


	public int getPortPbxIn() {
		return com.galvetix.pbx.Setting.PBX_PORT;
	}
	public int getPortPbxOut() {
		return com.galvetix.pbx.Setting.PBX_PORT+2;
	}
	public int getPortMsIn() {
		return com.galvetix.pbx.Setting.MS_PORT;
	}
	public int getPortMsOut() {
		return com.galvetix.pbx.Setting.MS_PORT+2;
	}
	//------------------------------------------

	public boolean pbxPageAccess( SipAdminBase sa ) throws IOException
	{
		// Provisioning downloads skip all admin checks.
		if( sa instanceof ProvisioningDownload ) return true;

		// check sa
		if( !isSA( sa ) ) return false;

		String strSA = getSessionUser( sa );
		// The built-in SA account sees every menu. Other SA sessions are limited by the menu.*
		// flags.
		if( UserManager.SA.equals(strSA) ) return true;


		String strPropName = "menu.sipserver";
		String men = sa.getMenu(1);

		if( "status".equals(men) || "sip_blocklist".equals(men) || "provisioning".equals(men) ||
			"redundancy".equals(men) || "tools".equals(men) )
			strPropName = "menu.system";
		else
			if( "start_shutdown".equals(men) || "software".equals(men) || "settings".equals(men) )
				strPropName = "menu.maintenance";

		// Access is granted only when the flag for this menu group is "0". A missing flag counts
		// as "1", which redirects to the user list and denies access.
		if( !"0".equals(currentprop.getProperty( strPropName, "1" )) )
		{
			sa.go("pbxadmin.web.PbxUserList");
			return false;
		}

		return true;
	}

	public boolean isSA( Bean b )
	{
		return isSAStatic(b);
	}

	private static boolean isSAStatic( Bean b )
	{
		return Boolean.TRUE.equals( b.getSessionValue("^^^^SA") );
	}

	public void makeRunningPropertiesFile( Properties prop )
	{
		// When PAL is enabled and notification is not set to "false", the registered class is
		// swapped for the PAL one. Any previous class is kept as pal.reg.notification.class, so it
		// is still reachable.
		if( UserManager.isPALEnabled() && !"false".equals(currentprop.getProperty( "pal.reg.notification" )) )
		{
			String cls = prop.getProperty( "registered.class" );
			prop.setProperty( "registered.class", "com.galvetix.pbxadmin.management.plugin.RegisteredDBPAL" );

			if( cls != null )
			{
				prop.setProperty( "pal.reg.notification.class", cls );
			}
		}
	}

	public static String getSaSessionLang(Bean b) {
		try {
			if (UserManager.TNT) {
				// In multi-tenant mode the SA language comes from the SA record. Single-tenant
				// mode reads it from the processing user. Any exception falls back to the default
				// language.
				return PbxUserManager.getSAInfo().getLanguage();
			} else {
				PbxUserManager um = getUserManager(UserManager.SINGLE_TENANT);
				UserInfo info = um.getUserInfo( PbxAdminBase.getProcessUser(b) );
				if (info == null)
					return UserInfo.DEFAULT_LANGUAGE;
				else
					return info.getLanguage();
			}
		} catch (Exception e) {
			Dump.out.error("",e);
			return UserInfo.DEFAULT_LANGUAGE;
		}
	}

	public String getSessionTenant() {
		return getSessionTenant(this);
	}	
	public String getSessionTenant(Bean bean) {
		return getSessionTenantStatic(bean);
	}	
	public String getSessionUser( Bean bean )
	{
		return getSessionUserStatic( bean );
	}

	private static String getSessionTenantStatic(Bean bean) {
		return (String)bean.getSessionValue("^^^TENANT");
	}

	public PbxUserManager getSessionUserManager() {
		return getSessionUserManagerStatic(this);
	}    	
	private static PbxUserManager getSessionUserManagerStatic(Bean bean) {
		return getUserManager( getSessionTenantStatic(bean) );
	}

	public PbxUserManager getProcessUserManager() {
		PbxUserManager pbxum = null;
		String tnt = getProcessTenant();
		// The processing tenant is used when it is set and known. Otherwise the session tenant is
		// used.
		if( tnt!=null && tnt.length()!=0 ) {
			pbxum = getUserManager(tnt);
		}
		if( pbxum==null ) pbxum = getSessionUserManager();
		return pbxum;
	}

	public UserInfo getSessionUserInfo()
	{
		return getSessionUserInfoStatic(this);
	}
	private static UserInfo getSessionUserInfoStatic(Bean bean)
	{
		PbxUserManager pbxum = getSessionUserManagerStatic(bean);
		if( pbxum==null ) return null;
		String username = (String)bean.getSessionValue("^^^USERNAME");
		if( username==null ) return null;
		return pbxum.getUserInfo( username );
	}
	protected UserInfo getProcessUserInfo()
	{
		UserInfo user = null;
		PbxUserManager pbxum = getProcessUserManager();
		if( pbxum!=null )
		{
			String username = getProcessUser();
			if( username!=null ) user = pbxum.getUserInfo( username );
		}
		// If the processing user cannot be resolved, the session user is used instead.
		if( user==null ) user = getSessionUserInfo();
		return user;
	}



	public boolean isSA() {
		return isSA(this);
	}

	public boolean isTenant() {
		return isTenant(this);
	}

	public boolean isTenant(Bean bean) {
		return SipAdminBase.isTenant(bean, SipAdminBase.pbxBean);
	}

	public String getTenantPath( String tenant ) {
		return getTenantPathStatic( tenant );
	}
	
	public static String getTenantPathStatic( String tenant )
	{
		UserManager um = getUserManager( tenant );
		// An unknown tenant gives null even in single-tenant mode, where umDefault may still be
		// unset.
		if( um == null ) return null;
		if( UserManager.TNT ) {
			return um.strTenantDir;
		}
		else {
			return UserManager.getSettingRootDir();
		}
	}

	public static String getPbxWorkPath() {
		return workPath() + "/pbx";
	}

	public static String getPbxLogDir()
	{
		return Dirs.PBX_SETTING_ROOT+"/logs";
	}

	public static String getSettingRootDir()
	{
		return Dirs.PBX_SETTING_ROOT;
	}

	public static String getUserConfigPropertiesFileName()
	{
		return Dirs.PBX_SETTING_ROOT + "/userconfig.properties";
	}

	public static String getNotesDir()
	{
		return getSettingRootDir()+"/etc/notes";
	}
	
	public static String getOldVersionUserLicenseFilename() 
	{ 
		return workPath()+"/ulf.dat"; 
	}
	
	public static boolean isVirtualNumberMode()
	{
		return nm.isVirtualNumberMode();
	}

}
