/*
 * Backs up and restores PBX settings through a zip archive whose tree holds pbx (settings, common,
 * etc, route, users, tenant) and, with an embedded SIP server, sv. backup builds that tree in the
 * zip temp dir with copyCurrentToZipTemp, adds system info and zips it. restore extracts an
 * archive into the same temp dir and checks it with checkFiles. It then moves the live settings
 * aside into the backup-restore temp dir with moveCurrentToTemp and moves the extracted tree into
 * place with moveTempToCurrent, moving the aside copy back on failure. In tenant mode
 * (UserManager.TNT) each tenant's user manager is handled under pbx/tenant/<tenant>.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.sipadmin.web.Manage;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.Zip;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ManageUtil {

	/**
	 * Milliseconds restore sleeps after extraction; with 0 the sleep returns at once.
	 */
	public static int SLEEP_AFTER_EXTRACT = 0;
	public static boolean RECORDFILE_BACKUP = true;

	/**
	 * Returns false when the archive lacks pbx/setting.properties, or when the swap fails and the
	 * rollback succeeds. Returns true after a full swap. IOException comes from extraction or from
	 * a failing rollback.
	 */
	public static boolean restore(File zip, PbxAdminBase pbxBase) throws IOException {
		File restoreFolder = new File(PbxAdminBase.getBackupRestoreTempDir());
		File zipFolder = new File(PbxAdminBase.getZipTempDir());
		// Emptied first so files left by an earlier backup or restore are not mixed into the
		// extracted tree.
		FileUtil.makeEmptyDir(zipFolder);
		Zip.extractAll(zip, zipFolder);
		try{ Thread.sleep(SLEEP_AFTER_EXTRACT);}catch(Exception e){}
		
		// Validation happens before anything live is touched, so a rejected archive leaves the
		// current settings as they were.
		if(! checkFiles(zipFolder)){
			FileUtil.deleteDirOrFile(zipFolder);
			return false;
		}

		boolean keepRestoreFolder = false;
		try{
			// Order matters: live settings leave their places first so the extracted ones land in
			// cleared dirs, and the aside copy in restoreFolder serves both the rollback and the
			// phonetype fallback.
			moveCurrentToTemp();
			// Passing restoreFolder lets moveTempToCurrent reuse the old phonetype.properties when
			// the archive has none.
			moveTempToCurrent(zipFolder, restoreFolder);

			SystemLog.out.info(SystemLog.SETTINGS_CHANGED +
					" (Restore) - " + pbxBase.getLogString());

		}catch(Exception e){
			Dump.out.error("", e);
			// roll back to the settings that were moved aside
			keepRestoreFolder = true;
			// Rollback passes no backup folder, so there is no phonetype fallback; an exception
			// here leaves restore after the finally block, with keepRestoreFolder still true.
			moveTempToCurrent(restoreFolder);
			keepRestoreFolder = false;
			return false;
		}finally{
			// Both temp dirs are deleted on success and on failure, except that the moved-aside
			// settings are kept when the rollback itself fails.
			if(! keepRestoreFolder) FileUtil.deleteDirOrFile(restoreFolder);
			FileUtil.deleteDirOrFile(zipFolder);
		}
		return true;
	}

	/**
	 * The temp tree is built first, then buckup.properties with system info is written at its root
	 * beside pbx and sv, and the whole zip temp dir is packed into the given path.
	 */
	public static void backup(File zip, boolean recordIncl) throws IOException {
		copyCurrentToZipTemp(recordIncl);

		File dir = zip.getParentFile();
		// Creates the archive's parent directory when it is missing.
		if(! dir.isDirectory()) dir.mkdirs();

		Properties p = PbxAdminBase.getSystemInfoProperties();
		Util.saveProperties(PbxAdminBase.getZipTempDir()+"/buckup.properties", p, "");

		Zip.execute(PbxAdminBase.getZipTempDir(), zip.getAbsolutePath());
	}

	/**
	 * Returns true when pbx.autorestore.file is not set, false when the named file is not a
	 * regular file, when restore fails or on any exception. On success the archive is deleted, so
	 * a later call with the same property returns false.
	 */
	public static boolean autoRestore(PbxAdminBase pbxBase)
	{
		try{
			String file = PbxAdminBase.propConfig.getProperty("pbx.autorestore.file");
			if(file == null){
				DEBUG: Dump.out.debug("ManageUtil.autoRestore() : No file specified.");
				return true;
			}

			File zip = new File(file);
			if(! zip.isFile()){
				DEBUG: Dump.out.debug("ManageUtil.autoRestore() : File does not exist:" + file);
				return false;
			}else{
				boolean success = restore(zip, pbxBase);
				
				if(success){
					zip.delete();
				}
				
				return success;
			}
		}catch(Exception e){
			Dump.out.error("", e);
			return false;
		}
	}

	/**
	 * Ignores pbxBase and always includes mailbox and recording dirs.
	 */
	public static void copyCurrentToZipTemp(PbxAdminBase pbxBase) throws IllegalStateException, IOException {
		copyCurrentToZipTemp(true);
	}

	/**
	 * Copies custom_guidance_prompts.properties, common/play/custom and each language's
	 * play/custom from pbxRootIn to pbxRootOut. The language list is read from
	 * prefix/common/lang.properties, where callers have just placed it. Example: language.count=2,
	 * language.1=en, language.2=ja empties en/play/custom and ja/play/custom under pbxRootOut and
	 * refills them from pbxRootIn. A missing or non-numeric count gives 0, so only the common
	 * prompts are copied.
	 */
	private static void copyCustomPrompts(String pbxRootIn, String pbxRootOut, String prefix) throws IllegalStateException, IOException{
		FileUtil.copyIfFileExists(pbxRootIn+"/custom_guidance_prompts.properties", pbxRootOut+"/custom_guidance_prompts.properties");
		
		File file = new File(pbxRootOut + "/common/play/custom");
		// Emptied before copying so prompts absent from the source do not survive at the
		// destination.
		FileUtil.makeEmptyDir(file);
		FileUtil.copyFilesUnderDir(new File(pbxRootIn + "/common/play/custom"), file);
		
		// per-language custom prompts, languages taken from prefix/common/lang.properties
		Properties p = Util.loadProperties(prefix + "/common/lang.properties");
		int lang = StringUtil.toInt(p.getProperty("language.count"), 0);
		String lang2 = "";
		
		for(int i = 1; i <= lang; i++){
			lang2 = p.getProperty("language." + i);
			// Names equal to "." or ".." or containing a slash or backslash are skipped, so each
			// language maps to one directory directly under both roots.
			if(lang2 != null && ! isSingleDirName(lang2)) continue;
			File file2 = new File(pbxRootOut + "/" + lang2 + "/play/custom");
			FileUtil.makeEmptyDir(file2);
			FileUtil.copyFilesUnderDir(new File(pbxRootIn + "/" + lang2 + "/play/custom"), file2);
		}
	}

	/**
	 * Rejects ".", ".." and any name containing / or \.
	 */
	private static boolean isSingleDirName(String name){
		return ! ".".equals(name) && ! "..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}
	
	/**
	 * Builds the archive tree in the zip temp dir. The embedded SIP server's data goes to sv
	 * through Manage. pbx is emptied and filled with the fixed property files, lang.properties,
	 * prompts, etc and route data, then with users from each tenant's manager or from the default
	 * one. When recordIncl is false, mailboxes and recordings are left out.
	 */
	public static void copyCurrentToZipTemp(boolean recordIncl) throws IllegalStateException, IOException {

		if(PbxAdminBase.sipserver_inside){
			Manage.copyCurrentToZipTemp(PbxAdminBase.getZipTempDir()+"/sv");
		}

		String pbxRootIn;
		String pbxRootOut;
		pbxRootOut = PbxAdminBase.getZipTempDir()+"/pbx";
		// Emptied so files from a previous run do not end up in the archive.
		FileUtil.makeEmptyDir(new File(pbxRootOut));

		pbxRootIn = PbxAdminBase.getSettingRootDir();

		FileUtil.copyIfFileExists(pbxRootIn+"/setting.properties", pbxRootOut+"/setting.properties");
		FileUtil.copyIfFileExists(pbxRootIn+"/userconfig.properties", pbxRootOut+"/userconfig.properties");
		FileUtil.copyIfFileExists(pbxRootIn+"/phonetype.properties", pbxRootOut+"/phonetype.properties");

		new File(pbxRootOut+"/common").mkdirs();
		// Must come before copyCustomPrompts, which reads the language list from pbxRootOut.
		FileUtil.copyIfFileExists(pbxRootIn+"/common/lang.properties", pbxRootOut+"/common/lang.properties");

		copyCustomPrompts(pbxRootIn, pbxRootOut, pbxRootOut);
		
		new File(pbxRootOut+"/etc").mkdirs();
		// Entries named CVS or cvs are not copied.
		FileUtil.copyFolderOrFile(new File(pbxRootIn+"/etc"), new File(pbxRootOut+"/etc"), new String[]{"CVS", "cvs"});


		String dirRouteWork;
		
		dirRouteWork = UserManager.getRouteWorkDir();
		// Only route settings and route2.properties are archived; other route work files are not.
		FileUtil.makeEmptyDir(new File(pbxRootOut + "/route"));
		File file = new File(pbxRootOut + "/route/settings");
		FileUtil.copyFolderOrFile(new File(dirRouteWork+"/settings"), file);
		FileUtil.copyIfFileExists(dirRouteWork+"/route2.properties", pbxRootOut + "/route/route2.properties");

		String _tenant;
		// Tenant mode: each tenant dir goes to pbx/tenant/<tenant>, and its users are written
		// under that tenant root.
		if (UserManager.TNT)
		{
			PbxUserManager[] umar = PbxAdminBase.getUserManagers();
			for (int ti = 0; ti < umar.length; ti++)
			{
				PbxUserManager um = umar[ti];
				_tenant = umar[ti].tenant;
				pbxRootOut = PbxAdminBase.getZipTempDir()+"/pbx/tenant/"+_tenant;

				FileUtil.copyFilesUnderDir(new File(umar[ti].strTenantDir), new File(pbxRootOut));
				FileUtil.copyFolderOrFile(new File(umar[ti].strTenantDir+"/etc"), new File(pbxRootOut+"/etc"));

				// prefix is the archive's pbx root, so tenant prompts follow the system-wide
				// language list copied above.
				copyCustomPrompts(umar[ti].strTenantDir, pbxRootOut, PbxAdminBase.getZipTempDir()+"/pbx");
				
				copyCurrentToZipTempSub(um, pbxRootOut, recordIncl);
			}
		}
		else
		{
			// Non-tenant users are written under pbx/users.
			pbxRootOut = PbxAdminBase.getZipTempDir()+"/pbx";

			copyCurrentToZipTempSub(PbxAdminBase.umDefault, pbxRootOut, recordIncl);
		}
	}

	/**
	 * For each directory under the manager's users root, except SA and CVS, copies
	 * user.properties, play and appdata into users/<name>. When recordIncl is true it also copies
	 * the mailbox to box and recordings to rec. If the users root cannot be listed, listFiles
	 * gives null and no user is copied.
	 */
	private static void copyCurrentToZipTempSub(PbxUserManager um, String pbxRootOut, boolean recordIncl) throws IllegalStateException, IOException {

		String dirUsersRootIn;
		String dirVoicemailRootIn;
		String dirRecordRootIn;
		dirUsersRootIn = um.getUsersRootDir();
		dirVoicemailRootIn = um.getUsersRootDirVoicemail();
		dirRecordRootIn = um.getUsersRootDirRecord();

		File fileUsersRootIn;
		File fileUsers[];
		fileUsersRootIn = new File(dirUsersRootIn);
		fileUsers = fileUsersRootIn.listFiles();

		int i;
		for (i = 0; fileUsers != null && i < fileUsers.length; i++)
		{
			File fileUserIn = fileUsers[i];

			if (fileUserIn.isDirectory()
					&& !UserManager.SA.equals(fileUserIn.getName())
					&& !"CVS".equals(fileUserIn.getName()))
			{
				File dirUsersRoot = new File(pbxRootOut+"/users/" + fileUserIn.getName());
				dirUsersRoot.mkdirs();
				FileUtil.copyIfFileExists(fileUserIn.getAbsolutePath()+"/user.properties",
										dirUsersRoot.getAbsolutePath()+"/user.properties");

				File dir2 = new File(fileUserIn.getAbsolutePath() + "/play");
				if(dir2.isDirectory()){
					FileUtil.copyFolderOrFile(dir2, new File(dirUsersRoot.getAbsolutePath()+"/play"));
				}

				File dir3 = new File(fileUserIn.getAbsolutePath() + "/appdata");
				if(dir3.isDirectory()){
					FileUtil.copyFolderOrFile(dir3, new File(dirUsersRoot.getAbsolutePath()+"/appdata"));
				}
				
				if(recordIncl){
					FileUtil.copyFolderOrFile(new File(um.getUserMailBoxDir(fileUserIn.getName())),  new File(pbxRootOut+"/users/" + fileUserIn.getName() + "/box"));

					// When voicemail and recording share one folder name, box already holds the
					// recordings, so rec is not written.
					if(recordIncl && ! Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)){
						FileUtil.copyFolderOrFile(new File(um.getUserRecordDir(fileUserIn.getName())), new File(pbxRootOut+"/users/" + fileUserIn.getName() + "/rec"));
					}
				}
			}
		}
	}

	/**
	 * moves the existing current settings (files,dirs) to the backup temp dir
	 */
	public static void moveCurrentToTemp() throws IllegalStateException, IOException {
		// Mirrors copyCurrentToZipTemp but moves instead of copying, so the live locations end up
		// without these files.
		if(PbxAdminBase.sipserver_inside){
			Manage.moveCurrentToTemp(PbxAdminBase.getBackupRestoreTempDir()+"/sv");
		}

		String pbxRootOut = PbxAdminBase.getBackupRestoreTempDir()+"/pbx";
		String pbxRootIn = PbxAdminBase.getSettingRootDir();

		// moveFile skips an absent source, so a missing file is not an error.
		moveFile(pbxRootIn+"/setting.properties", pbxRootOut+"/setting.properties");
		moveFile(pbxRootIn+"/userconfig.properties", pbxRootOut+"/userconfig.properties");
		moveFile(pbxRootIn+"/phonetype.properties", pbxRootOut+"/phonetype.properties");

		new File(pbxRootOut+"/common").mkdirs();
		// lang.properties is copied, not moved, so the live file stays unless the restored tree
		// brings its own.
		FileUtil.copyIfFileExists(pbxRootIn+"/common/lang.properties", pbxRootOut+"/common/lang.properties");

		// Prompts are copied, not moved; moveTempToCurrent later empties and refills the live
		// prompt dirs.
		copyCustomPrompts(pbxRootIn, pbxRootOut, pbxRootOut);
		
		new File(pbxRootOut+"/etc").mkdirs();
		FileUtil.moveDir(new File(pbxRootIn+"/etc"), new File(pbxRootOut+"/etc"));

		String dirRouteWork = UserManager.getRouteWorkDir();
		new File(pbxRootOut+"/route").mkdirs();
		FileUtil.move(new File(dirRouteWork+"/route2.properties"),
							new File(pbxRootOut+"/route/route2.properties"));
		FileUtil.moveDir(new File(dirRouteWork+"/settings"),
									new File(pbxRootOut+"/route/settings"));
		FileUtil.moveDir(new File(dirRouteWork+"/running"),
									new File(pbxRootOut+"/route/running"));

		PbxUserManager um = null;
		String _tenant;

		if (UserManager.TNT)
		{
			PbxUserManager[] umar = PbxAdminBase.getUserManagers();
			for (int ti = 0; ti < umar.length; ti++)
			{

				um = umar[ti];
				_tenant = umar[ti].tenant;
				pbxRootOut = PbxAdminBase.getBackupRestoreTempDir()+"/pbx/tenant/"+_tenant;

				FileUtil.moveFilesUnderDir(new File(umar[ti].strTenantDir), new File(pbxRootOut));
				// Tenants pass incl_sa true, so the tenant's SA user is moved aside too; the
				// default manager passes false and leaves SA in place.
				moveCurrentToTempSub(um, pbxRootOut, true);
			}
		}
		else
		{
			pbxRootOut = PbxAdminBase.getBackupRestoreTempDir()+"/pbx";

			moveCurrentToTempSub(PbxAdminBase.umDefault, pbxRootOut, false);
		}
	}

	/**
	 * moves the existing users (files,dirs) of the user manager to pbxRootOut/users
	 */
	private static void moveCurrentToTempSub(PbxUserManager um, String pbxRootOut, boolean incl_sa) throws IllegalStateException, IOException {
		String dirUsersRootIn = um.getUsersRootDir();
		String dirVoicemailRootIn = um.getUsersRootDirVoicemail();
		String dirRecordRootIn = um.getUsersRootDirRecord();
		File fileUsersRootIn = new File(dirUsersRootIn);
		File fileVoicemailRootIn = new File(dirVoicemailRootIn);
		File fileRecordRootIn = new File(dirRecordRootIn);

		File fileUsers[] = fileUsersRootIn.listFiles();

		int i;
		for (i = 0; fileUsers != null && i < fileUsers.length; i++)
		{
			File fileUserIn = fileUsers[i];

			// SA is skipped only when incl_sa is false.
			if (fileUserIn.isDirectory()
					&& !(UserManager.SA.equals(fileUserIn.getName()) && ! incl_sa)
					&& !"CVS".equals(fileUserIn.getName()))
			{
				File dirUsersRoot = new File(pbxRootOut+"/users/" + fileUserIn.getName());
				moveFile(fileUserIn.getAbsolutePath()+"/user.properties",
										dirUsersRoot.getAbsolutePath()+"/user.properties");

				File dir2 = new File(fileUserIn.getAbsolutePath()+"/play");
				File dir3 = new File(fileUserIn.getAbsolutePath()+"/appdata");
				FileUtil.moveDir(dir2, new File(dirUsersRoot.getAbsolutePath()+"/play"));
				FileUtil.moveDir(dir3, new File(dirUsersRoot.getAbsolutePath()+"/appdata"));
				
				// Mailboxes go to box, and recordings go to rec only when their folder name
				// differs from the voicemail one.
				FileUtil.moveDir(new File(um.getUserMailBoxDir(fileUserIn.getName())),  new File(pbxRootOut+"/users/" + fileUserIn.getName() + "/box"));

				if(! Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME)){
					FileUtil.moveDir(new File(um.getUserRecordDir(fileUserIn.getName())), new File(pbxRootOut+"/users/" + fileUserIn.getName() + "/rec"));
				}
				
			}
		}

		// After the moves, the users, voicemail and record roots are emptied except for an entry
		// named SA, so users missing from the restored tree do not remain.
		deleteAllFilesExceptSa(fileUsersRootIn);
		deleteAllFilesExceptSa(fileVoicemailRootIn);
		deleteAllFilesExceptSa(fileRecordRootIn);
	}

	/**
	 * Deletes every entry directly in dir except one named UserManager.SA; a dir that cannot be
	 * listed is left alone.
	 */
	public static void deleteAllFilesExceptSa(File dir){
		File files[] = dir.listFiles();
		if(files != null){
			for(int i = 0; i< files.length; i++){
				if(! UserManager.SA.equals(files[i].getName()))
					FileUtil.deleteDirOrFile(files[i]);
			}
		}
	}
	
	public static void moveTempToCurrent(File file) throws IOException, IllegalStateException {
		moveTempToCurrent(file, null);
	}

	/**
	 * Moves a tree laid out like the archive (file/pbx, file/sv) into the live locations.
	 * fileCurrentBackup, when given, is only read for the phonetype.properties fallback. Route
	 * work, etc and custom prompt dirs are emptied before being filled.
	 */
	public static void moveTempToCurrent(File file, File fileCurrentBackup) throws IOException, IllegalStateException {

		// A missing source folder makes this a no-op, which also covers a rollback with nothing
		// moved aside.
		if(! file.isDirectory()) return;


		if(PbxAdminBase.sipserver_inside){
			Manage.moveTempToCurrent(new File(file.getAbsolutePath()+"/sv"));
		}

		String pbxRootIn = file.getAbsolutePath()+"/pbx";
		String pbxRootOut = PbxAdminBase.getSettingRootDir();

		moveFile(pbxRootIn+"/setting.properties", pbxRootOut+"/setting.properties");
		moveFile(pbxRootIn+"/userconfig.properties", pbxRootOut+"/userconfig.properties");
		moveFile(pbxRootIn+"/phonetype.properties", pbxRootOut+"/phonetype.properties");
		// keep the previous phonetype.properties if the restored data has none
		if(fileCurrentBackup != null){
			File f = new File(pbxRootOut+"/phonetype.properties");
			if(! f.isFile()){
				f = new File(fileCurrentBackup.getAbsolutePath()+"/pbx/phonetype.properties");
				if(f.isFile()){
					// A failed copy is ignored, and the restore goes on without
					// phonetype.properties.
					try{ FileUtil.copy(f, new File(pbxRootOut+"/phonetype.properties")); }
					catch(Exception e){}
				}
			}
		}

		new File(pbxRootOut+"/common").mkdirs();
		File fileRoot = new File(pbxRootOut+"/common/lang.properties");
		File file2 = new File(pbxRootIn+"/common/lang.properties");
		// The live lang.properties is replaced only when the restored tree brings one.
		if(file2.isFile())
		{
			fileRoot.delete();
			FileUtil.move(file2, fileRoot);
		}
		
		ManageUtil.copyCustomPrompts(pbxRootIn, pbxRootOut, pbxRootOut);
		
		// Emptied before the move so old etc entries do not mix with restored ones.
		FileUtil.makeEmptyDir(new File(pbxRootOut+"/etc"));
		FileUtil.moveDir(new File(pbxRootIn+"/etc"), new File(pbxRootOut+"/etc"));

		// clear the route work dir, keeping route_attrib.properties
		String dirRouteWork = UserManager.getRouteWorkDir();
		File fileRouteWork = new File(dirRouteWork);
		if(fileRouteWork.isDirectory()){
			// Everything in the route work dir, including running, is deleted except
			// route_attrib.properties; settings and route2.properties then come from the restored
			// tree.
			String[] s = fileRouteWork.list();
			for(int i=0; i<s.length; i++){
				if(! "route_attrib.properties".equals(s[i]))
					FileUtil.deleteDirOrFile(dirRouteWork + '/' + s[i]);
			}
		}else{
			fileRouteWork.mkdirs();
		}
		File m;
		m = new File(dirRouteWork+"/settings");
		FileUtil.moveDir(new File(pbxRootIn+"/route/settings"), m);

		moveFile(pbxRootIn+"/route/route2.properties", dirRouteWork+"/route2.properties");
		

		// Tenant mode replaces the whole tenant tree and then calls
		// PbxAdminBase.initUserManager(true); per-user moves through moveTempToCurrentSub run only
		// for the default manager.
		if (UserManager.TNT)
		{
			FileUtil.makeEmptyDir(new File(pbxRootOut+"/tenant"));
			FileUtil.moveDir(new File(pbxRootIn+"/tenant"), new File(pbxRootOut+"/tenant"));

			PbxAdminBase.initUserManager(true);
		}
		else
		{
			pbxRootIn = file.getAbsolutePath()+"/pbx";
			
			moveTempToCurrentSub(PbxAdminBase.umDefault, pbxRootIn);
		}
	}

	/**
	 * Moves each user under pbxRootIn/users, except SA and CVS: user.properties, play and appdata
	 * go to the manager's users root, box to its mailbox dir and rec to its record dir. rec is
	 * skipped when the voicemail and recording folder names match. It also accepts boxes laid out
	 * as voicemail/<user>/box and record/<user>/box.
	 */
	public static void moveTempToCurrentSub(PbxUserManager um, String pbxRootIn) throws IllegalStateException {
		String dirUsersRootOut;

		String dirUsersRootOut_voicemail;
		String dirUsersRootOut_record;
		File fileUsersRootOut;
		File fileUsersRootOut_voicemail;
		File fileUsersRootOut_record;
		fileUsersRootOut = new File(dirUsersRootOut = um.getUsersRootDir());
		fileUsersRootOut_voicemail =  new File(dirUsersRootOut_voicemail = um.getUsersRootDirVoicemail());
		fileUsersRootOut_record =  new File(dirUsersRootOut_record = um.getUsersRootDirRecord());

		File fileUsersRootIn;
		File fileUsers[];
		fileUsersRootIn = new File(pbxRootIn+"/users");
		fileUsers = fileUsersRootIn.listFiles();

		um.getMaxTenantUserCount();

		int i;
		if(fileUsers != null)
		{
			// When true, box already carries the recordings, so rec is not moved.
			boolean same_dir = Dirs.VOICEMAIL_FOLDER_NAME.equals(Dirs.RECORD_FOLDER_NAME);
			for (i = 0; i < fileUsers.length; i++)
			{
				File fileUserIn = fileUsers[i];

				if (fileUserIn.isDirectory())
				{
					String username = fileUserIn.getName();

					if(!UserManager.SA.equals(username)
							&& !"CVS".equals(username))
					{
						File dirUsersRoot = new File(pbxRootIn+"/users/" + username);
						moveFile(dirUsersRoot.getAbsolutePath()+"/user.properties",
												dirUsersRootOut+"/"+username+"/user.properties");
						FileUtil.moveDir(new File(dirUsersRoot.getAbsolutePath()+"/play"),
														new File(dirUsersRootOut+"/"+username+"/play"));
						FileUtil.moveDir(new File(dirUsersRoot.getAbsolutePath()+"/appdata"),
								new File(dirUsersRootOut+"/"+username+"/appdata"));

						FileUtil.moveDir(new File(dirUsersRoot.getAbsolutePath()+"/box"), new File(um.getUserMailBoxDir(username)));

						if(! same_dir){
							FileUtil.moveDir(new File(dirUsersRoot.getAbsolutePath()+"/rec"), new File(um.getUserRecordDir(username)));
						}

					}
				}
			}

		}


		// voicemail boxes stored under pbxRootIn/voicemail/<user>/box
		if(true)
		{
			// Processed after the users loop and moved into the same mailbox dirs.
			File fileVoicemailIn = new File(pbxRootIn+"/voicemail");
			File fileVoicemailUsers[] = null;
			
			if(fileVoicemailIn.isDirectory())
				fileVoicemailUsers = fileVoicemailIn.listFiles();
			
			if(fileVoicemailUsers != null)
			{
				for (i = 0; i < fileVoicemailUsers.length; i++)
				{
					File fileVoicemailUser = fileVoicemailUsers[i];
					if (fileVoicemailUser.isDirectory())
					{
						File fileVoicemailIn2 = new File(pbxRootIn+"/voicemail/" + fileVoicemailUser.getName() + "/box");
						if(fileVoicemailIn2.isDirectory())
						{
							FileUtil.moveDir(fileVoicemailIn2, new File(um.getUserMailBoxDir(fileVoicemailUser.getName())));
						}
					}
				}
			}
		}

		// record boxes stored under pbxRootIn/record/<user>/box
		if(true)
		{
			File fileRecordIn = new File(pbxRootIn+"/record");
			File fileRecordUsers[] = fileRecordIn.listFiles();

			// Both checks are needed: listFiles returns null when the path is not a directory.
			if(fileRecordIn.isDirectory() && fileRecordUsers != null){
				for (i = 0; i < fileRecordUsers.length; i++)
				{
					File fileRecUser = fileRecordUsers[i];
					if (fileRecUser.isDirectory())
					{
						File fileRecordIn2 = new File(pbxRootIn+"/record/" + fileRecUser.getName() + "/box");
						if(fileRecordIn2.isDirectory()){
							FileUtil.moveDir(fileRecordIn2, new File(um.getUserRecordDir(fileRecUser.getName())));
						}
					}
				}
			}
		}

	}

	/**
	 * strIn : input file (full path)
	 * strOut : output file (full path)
	 */
	protected static void moveFile(String strIn, String strOut){
		// The destination's directory is created first, even when the source is absent; a source
		// that is not a regular file is then skipped without error.
		new File(StringUtil.getLeftLastOf(strOut, "/")).mkdirs();
		File file = new File(strIn);
		if(! file.isFile()) return;
		FileUtil.move(file, new File(strOut));
	}

	/**
	 * file : extracted folder
	 */
	protected static boolean checkFiles(File file){
		// The return value depends only on pbx/setting.properties being a regular file.
		if(PbxAdminBase.sipserver_inside){
			Manage.checkFiles(new File(file.getAbsolutePath()+"/sv"));
		}

		String pbxRootIn = file.getAbsolutePath()+"/pbx";
		File f = new File(pbxRootIn+"/setting.properties");
		if(! f.isFile()) return false;

		return true;
	}
}
