/*
 * Manages custom guidance prompts for the whole system or for the current tenant: it uploads an
 * audio file, deletes one, or streams one back for playback. exec checks access and menu
 * permission, then runs the chosen operation while holding a lock on PbxAdminBase.class. Prompt
 * files are found through a properties file per tenant or for the system, which getFileProp loads.
 * The temporary upload file is removed in a finally block on every path. It also builds a
 * PropertyInfo for the language selector from a line in the account UI properties for the user's
 * language.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.sound.UnsupportedAudioFileException;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.proptool.PropertyInfo;
import com.galvetix.web.FileData;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * ガイダンス
 */
public class PbxPromptSys extends PbxAdminBase {
	public PbxUserManager um = null;
	public static String WAV_MIMETYPE = "application/wav";
	public static String UL_MIMETYPE = "audio/ulaw";

	public Properties prop = new Properties();
	public PropertyInfo pInfo;

	public String UNSUPPORTED_FILEFORMAT() {
		return getMessage( "com.galvetix.pbxadmin.web.PbxUserEdit.UNSUPPORTED_FILEFORMAT" );
	}

	public PbxPromptSys () {
		setCheckScope("userscope");
		topic_number = 62;
	}

	/**
	 * A null, empty or single-tenant id selects the system file. A missing file gives an empty
	 * Properties, so the result is never null.
	 */
	public static Properties getFileProp( String tenantid )
	throws IOException
	{
		Properties prop = null;

		if (tenantid == null || tenantid.length() == 0 || UserManager.SINGLE_TENANT.equals(tenantid))
		{
			prop = UserManager.faccess.loadPropertiesNullIfNotExist( UserManager.getSystemCustomGuidanceFileName() );
		}
		else
		{
			prop = UserManager.faccess.loadPropertiesNullIfNotExist( UserManager.getTenantCustomGuidanceFileName(tenantid) );
		}

		if (prop == null)
		{
			prop = new Properties();
		}

		return prop;
	}

	public void init()
	{
		super.init();
	}

	protected boolean exec() throws IOException {
		try
		{
			if (false == checkAccess((short) 1))
				return false;

			// Outside tenant mode, a user who is not SA is sent to the user list unless
			// menu.prompt is "0"; a missing property counts as "1" and redirects.
			if (!UserManager.TNT  && !isSA() && !"0".equals(currentprop.getProperty("menu.prompt", "1")))
			{
				go("pbxadmin.web.PbxUserList");
				return false;
			}

			if (message.length() > 0)
				return true;
			else if (systemmessage.length() > 0) {
				message = systemmessage;
				return true;
			}

			String processTenantParam = getParam("type", null);
			// Choosing the SA type drops any tenant selected earlier, so isTenant() then refers to
			// the system prompts.
			if (UserManager.SA.equals(processTenantParam))
			{
				clearProcessTenantParam();
			}

			String operation = getParam("operation", "");

			um = getProcessUserManager();
			// Upload, delete and play run one at a time across all admin pages that lock
			// PbxAdminBase.class.
			synchronized (PbxAdminBase.class)
			{
				pInfo = getUserLanguagePropInfo( slang );

				if ("upload".equals(operation))
				{
					// Without update rights, upload and delete only set the demo message; play has
					// no such check.
					if (bCanUpdate)
					{
						uploadFile();
					}
					else
					{
						message = CANNOTUPDATE_DEMO();
					}
				}
				else if ("delete".equals(operation))
				{
					if (bCanUpdate)
					{
						if (false == deleteFile())
						{
							return false;
						}
					}
					else
					{
						message = CANNOTUPDATE_DEMO();
					}
				}
				else if ("play".equals(operation))
				{
					if (false == playFile())
					{
						return false;
					}
				}
			}

			return true;
		}
		finally
		{
			// アップロードされた一時ファイルを削除する
			try
			{
				// This runs even after an early return or an exception, so an uploaded temporary
				// file never stays on disk.
				FileData filedata = getFileDataParam( "uploadfile", null );
				if (filedata != null)
				{
					File tmpfile = filedata.getFile();
					if (tmpfile != null)
						tmpfile.delete();
				}
			}
			catch( Exception e )
			{
				Dump.out.error("", e);
			}
		}
	}

	public boolean uploadFile() throws IOException
	{
		// The prompt id is lower-cased, so "Welcome" and "welcome" name the same prompt.
		String promptId = getParam( "sname" ).toLowerCase();
		String description = getParam( "description" );
		String language = getParam( "pLanguage" );

		prop = getFileProp( isTenant() ? um.tenant : null );

		FileData filedata = getFileDataParam( "uploadfile" );
		String orgname = filedata.getFileName();

		try
		{
			UserManager.savePrompt( isTenant() ? um.tenant : UserManager.SINGLE_TENANT, language,
				promptId, filedata.getFile(), orgname, description );
		}
		catch( UnsupportedAudioFileException e )
		{
			// An unsupported format only sets the page message; the method still returns true.
			message = UNSUPPORTED_FILEFORMAT();
		}

		return true;
	}

	/**
	 * IO failures are logged and swallowed, and the result is always true.
	 */
	public boolean deleteFile() throws IOException
	{
		try
		{
			String promptId = getParam( "sel" );
			String language = getParam( "lang" );

			UserManager.deletePrompt( isTenant() ? um.tenant : UserManager.SINGLE_TENANT, language, promptId );
		}
		catch(IOException e)
		{
			Dump.out.error("", e);
		}

		return true;
	}

	public boolean playFile() throws IOException
	{
		String filePath;

		if (!isTenant())
		{
			filePath = UserManager.getSystemCustomGuidanceFileName();
		}
		else
		{
			filePath = UserManager.getTenantCustomGuidanceFileName( um.tenant );
		}

		String promptId = getParam( "sel" );
		String language = getParam( "lang" );

		prop = getFileProp( isTenant() ? um.tenant : null );

		// The key joins prompt id and language, e.g. "welcome" and "ja" give "_file.welcome_ja"; a
		// prompt without that entry gets 403.
		String filename = prop.getProperty( "_file." + promptId + "_" + language );

		String format = getParam("format", "wav");
		boolean usewav = !"ul".equals(format);

		if (filename == null)
		{
			Dump.out.error( prop );
			sendError(403);
			return false;
		}

		String contextroot = StringUtil.getLeftLastOf( filePath, "/" );
		// The file sits under the guidance file's directory, e.g. ".../ja/play/custom/welcome.ul".
		File file = new File(contextroot + "/" + language + "/play/custom/" + promptId + ".ul");
		// Rejects ids or languages whose path, once resolved, leaves the guidance directory (for
		// example through ".."), answering 403.
		if (!isInsideDir( new File(contextroot + "/"), file ))
		{
			sendError(403);
			return false;
		}
		String fname = file.getName();
		// The default format "wav" converts the stored µ-law file; "ul" sends it raw as
		// audio/ulaw.
		if (usewav)
		{
			String wavname = StringUtil.removeBack( fname, ".ul" ) + ".wav";
			ulawToWavDownload200( getResponse(), file, wavname );
		}
		else
		{
			HttpUtil.downloaded( getResponse(), file, fname, UL_MIMETYPE );
		}

		// Returns false after writing the response, as the error paths above do.
		return false;
	}

	/**
	 * Both paths are made canonical, and the directory gets a trailing separator, so "/data/ab/x"
	 * is not taken to lie inside "/data/a".
	 */
	private static boolean isInsideDir( File dir, File file ) throws IOException
	{
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

    protected PropertyInfo getUserLanguagePropInfo( String plang )
    {
		Properties langlabelprop = PropertiesUtil.loadPropertiesNullIfNotExist(
									getPbxWorkPath() + "/" + plang + "/ui/account_" + plang + ".properties" );

		String languageline = null;
		if (langlabelprop != null)
		{
			// Properties iterates in no fixed order, so if several values start with "language,"
			// any one of them may be chosen.
			for( Map.Entry<Object, Object> ent: langlabelprop.entrySet() )
			{
				String value = (String)ent.getValue();
				if (value.startsWith("language,"))
				{
					languageline = value;
					break;
				}
			}
		}

		return makePropertyInfo(languageline);
    }

    /**
     * Splits the line on commas into key, label, type, options and default; missing trailing
     * fields become null or "", and fewer than two fields give null.
     */
    private PropertyInfo makePropertyInfo( String line )
    {
		AryLst aryp = new AryLst();
		StringUtilEx.separateByCommaAndEscape( aryp, line );
		int num = aryp.size();
		if (num < 2)
			return null;

		if (num < 3)
			return makePropertyInfo(
							(String)aryp.get(0), (String)aryp.get(1),
							null, null, "" );
		else if (num < 4)
			return makePropertyInfo(
							(String)aryp.get(0), (String)aryp.get(1),
							(String)aryp.get(2), null, "" );
		else if (num < 5)
			return makePropertyInfo(
							(String)aryp.get(0), (String)aryp.get(1),
							(String)aryp.get(2), (String)aryp.get(3), "" );

		return makePropertyInfo(
							(String)aryp.get(0), (String)aryp.get(1),
							(String)aryp.get(2), (String)aryp.get(3), (String)aryp.get(4));
	}

	private static PropertyInfo makePropertyInfo(
		String key, String labeltext, String type, String options, String defvalue
	)
	{
		if (type == null)
			type = "text";

		Properties optionsprop = new Properties();
		if (options != null)
		{
			// Options look like "ja:Japanese;en:English" and become ja=Japanese and en=English.
			// Parts with no colon, or a colon first, are skipped.
			String[] splstr = StringUtil.separateToArrayWithTrim( options, ";" );
			for( int i=0; i < splstr.length; i++ )
			{
				int seppos = splstr[i].indexOf(":");
				if (seppos >= 1)
				{
					String optvalue = splstr[i].substring(0, seppos).trim();
					String optlabel = splstr[i].substring(seppos+1).trim();
					optionsprop.setProperty( optvalue, optlabel );
				}
			}
		}

		return PropertyInfo.newPropertyInfo( key, labeltext, type, optionsprop, defvalue );
	}

	public String getMenu(int topic) {
		return "pbx_prompt";
	}

}
