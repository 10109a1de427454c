/*
 * Applies replicated changes on a secondary site, one item at a time, each item named by a udid
 * string from the primary. primaryUpdated splits off the "u-" or "d-" prefix and hands the rest to
 * updated or deleted. These split the rest at commas into a kind code and arguments, then call the
 * matching update or delete helper. For updates, the main payload is downloaded first and is
 * always removed afterwards; some kinds fetch a second "properties" or "description" file under
 * the same udid. Most helpers check with isInside that the target path stays under its base
 * directory before writing or deleting. Properties files are replaced under a file lock, with a
 * backup copy.
 */
package com.galvetix.pbxadmin.autosync;

import com.galvetix.admintool.autosync.SecondarySite;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.web.PbxLog;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.PropertiesFileSafeAccess;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Implements both the sync callback and the secondary update interface; all state it touches is
 * static or lives in UserManager, PbxAdminBase and the file system.
 */
public class PbxSecondary implements PbxAutoSync, SecondarySite.SecondaryUpdateInterface {

	/**
	 * Charset name used to read the downloaded prompt "description" files into a string.
	 */
	public static String ENCODE = "UTF8";

    /**
     * Returns true only when f lies strictly below baseDir after both are made canonical, so ".."
     * segments and symbolic links are resolved first. A separator is appended to the base so that
     * a sibling with a shared prefix fails: for base "/a/b", "/a/b/c.ul" passes but "/a/bc/c.ul"
     * does not. The base directory itself also fails.
     */
    private static boolean isInside(String baseDir, File f) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Replaces a user's properties file with the downloaded one. It keeps a backup while the move
     * runs and refreshes the cached user info afterwards.
     */
    protected static void updateUser(String udid, File file, String tenant, String user)
        throws IOException {
        PbxUserManager um = PbxAdminBase.getUserManager(tenant);
        String propFName = null;
        // Without a user manager for the tenant, only the SA user of the single tenant is
        // accepted; its file name comes from the SA info instead.
        if (null == um) {
        	if (!UserManager.SA.equals(user) || !UserManager.SINGLE_TENANT.equals(tenant)) {
        		Dump.out.error("UserManager=null;udid="+udid);
        		Dump.out.error("Error<Mirror-Update>:"+udid);
        		return;
        	}
        	propFName = UserManager.getSAInfo().getUserPropertiesFileName();
        } else {
        	// The second argument is passed as true here, unlike the one-argument lookups used by
        	// the other user helpers.
        	UserInfo info = um.getUserInfo(user, true);
        	if (null == info) {
        		Dump.out.error("UserInfo=null;udid="+udid);
        		Dump.out.error("Error<Mirror-Update>:"+udid);
        		return;
        	}
        	
        	propFName = info.getUserPropertiesFileName();
        }
        File mf = new File(propFName);

        SimpleFileLock lock = null;
        try {
        	// The exclusive lock on the properties file is held from the backup step through the
        	// move, and the finally block releases it even if the move throws.
        	lock = UserManager.faccess.waitLockEx(propFName);
        	File xmf = new File(PropertiesFileSafeAccess.backupFileName(propFName));
	        // An old backup is cleared only when a current file exists to be renamed over it; when
	        // there is no current file, the rename on the next line has nothing to move.
	        if (mf.isFile()) {
	        	xmf.delete();
	        }
	        mf.renameTo(xmf);
	        // The backup is dropped only after the new file is in place. The cached user info is
	        // reloaded only when a user manager exists, so the SA path skips the refresh.
	        if (FileUtil.move(file, mf)) {
	        	xmf.delete();
	        	if (null != um) {
	        		um.refreshUserInfo(user);
	        	}
	        } else {
	            Dump.out.error("Could not rename a file. src:" + file.getAbsolutePath() + ";" +
	                           " dst:" + mf.getAbsolutePath());
	        }
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * Removes a user on this site through the tenant's user manager; an unknown tenant is logged
     * and nothing is deleted.
     */
    protected static void deleteUser(String udid, String tenant, String user)
        throws IOException {
        PbxUserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Delete>:"+udid);
            return;
        }
        um.deleteUserInfo(user, false);
    }

    /**
     * Stores a replicated recording under the user's record directory, creating that directory
     * when needed. Any existing file of the same name is replaced.
     */
    protected static void updateUserRec(String udid, File file, String tenant,
                                   String user, String recName)
        throws IOException {
    	UserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

    	UserInfo info = um.getUserInfo(user);
        if (null == info) {
            Dump.out.error("UserInfo=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        File dir = new File(info.getUserRecordDir());
        if (!dir.isDirectory()) {
        	dir.mkdirs();
        }

        // recName comes from the udid, so the resolved record path is checked to stay inside the
        // record directory before anything is deleted or moved.
        File rf = new File(info.getRecordFileName(recName));
        if (!isInside(info.getUserRecordDir(), rf)) {
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }
        if (rf.isFile()) {
        	rf.delete();
        }

        FileUtil.move(file, rf);
    }

    /**
     * Stores a voice message as two files: the main payload becomes the message file, and a second
     * "properties" download under the same udid becomes its properties file.
     */
    protected static void updateUserMessage(String udid, File file, String tenant,
                                            String user, String seq)
        throws IOException  {
    	// messages are not mirrored when RFS is set
    	if (UserManager.RFS) return;

    	UserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

    	UserInfo info = um.getUserInfo(user);
        if (null == info) {
            Dump.out.error("UserInfo=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        File dir = new File(info.getUserMailBoxDir());
        if (!dir.isDirectory()) {
        	dir.mkdirs();
        }

        // 1)save voice message..
        File mf = new File(info.getMessageFileName(seq));
        // Both target paths are checked before the properties file is downloaded, so a rejected
        // sequence value causes no second download.
        if (!isInside(info.getUserMailBoxDir(), mf)
            || !isInside(info.getUserMailBoxDir(), new File(info.getMessagePropertiesFileName(seq)))) {
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }
        // 2)save voice property
        File pf = null;
        // The finally block removes the downloaded properties file if it is still on disk after
        // the move, including when the download or move throws.
        try {
            // 1)download property file..
            pf = PbxAdminBase.secondarysite.downloadFile(udid, "properties");

            File xpf = new File(info.getMessagePropertiesFileName(seq));
            if (mf.isFile()) {
            	mf.delete();
            }

            FileUtil.move(file, mf);


            if (xpf.isFile()) {
                xpf.delete();
            }
            FileUtil.move(pf, xpf);
        } finally {
            if (null != pf && pf.isFile()) {
                pf.delete();
            }
        }
    }

    /**
     * Replaces only the properties file of an existing voice message. It is skipped entirely when
     * RFS is set, like the other message helpers.
     */
    protected static void updateUserMessageProperties(String udid, File file,
                                                      String tenant, String user,
                                                      String seq)
        throws IOException  {
    	// messages are not mirrored when RFS is set
    	if (UserManager.RFS) return;

    	UserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

    	UserInfo info = um.getUserInfo(user);
        if (null == info) {
            Dump.out.error("UserInfo=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        File xpf = new File(info.getMessagePropertiesFileName(seq));
        if (!isInside(info.getUserMailBoxDir(), xpf)) {
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }
        if (xpf.isFile()) {
            xpf.delete();
        }
        FileUtil.move(file, xpf);
    }

    /**
     * Deletes a voice message through the user info; the user is looked up with false as the
     * second argument here.
     */
    protected static void deleteUserMessage(String udid, String tenant, String user, String seq)
        throws IOException {
    	// messages are not mirrored when RFS is set
    	if (UserManager.RFS) return;

    	UserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

    	UserInfo info = um.getUserInfo(user, false);
        if (null == info) {
            Dump.out.error("UserInfo=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        info.deleteVoiceInfo(seq, false);
    }



    /**
     * Recording deletion goes through PbxLog with false as the last argument; this helper only
     * checks that the tenant has a user manager.
     */
    protected static void deleteUserRec(String udid, String tenant, String user,
                                            String recName)
        throws IOException {
        PbxUserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        PbxLog.deleteRecFile(um, user, recName, false);
    }




    /**
     * Replaces the tenant properties file. If the tenant has no user manager, it first tries to
     * create the tenant and gives up only when newTenant returns -1.
     */
    protected static void updateTenant(String udid, File file, String tenant)
        throws IOException {
        PbxUserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um && PbxAdminBase.newTenant(tenant) == -1) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        String tmname = UserManager.getTenantPropertiesFileName(tenant);
        File tm = new File(tmname);
        SimpleFileLock lock = null;
        try {
        	// The backup-then-move sequence runs under the exclusive lock on the tenant file. Here
        	// the old backup is deleted without first checking that the current file exists.
        	lock = UserManager.faccess.waitLockEx(tmname);
        	File xmf = new File(PropertiesFileSafeAccess.backupFileName(tmname));
        	xmf.delete();
	        tm.renameTo(xmf);
	        if (FileUtil.move(file, tm)) {
	        	xmf.delete();
	        } else {
	            Dump.out.error("Could not rename a file. src:" + file.getAbsolutePath() + ";" +
	                           " dst:" + tm.getAbsolutePath());
	        }
        } finally {
            UserManager.faccess.unlock(lock);
        }
    }

    /**
     * An unknown tenant is ignored without logging. Otherwise the tenant is removed through
     * PbxAdminBase with false as the second argument.
     */
    protected static void deleteTenant(String udid, String tenant)
        throws IOException {
        PbxUserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            return;
        }
        PbxAdminBase.deleteTenant(tenant, false);
    }

    /**
     * Installs a system prompt for a tenant. The audio payload becomes
     * <root>/<tenant>/play/custom/<name>.ul, and the downloaded "description" text is stored as
     * one property in the system custom guidance file. Example: tenant "t1" and name "welcome"
     * give the key "_file.welcome_t1".
     */
    protected static void updateSystemPrompt(String udid, File file, String tenant,
                                             String name)
        throws IOException {
        File df = null;
        try {
            df = PbxAdminBase.secondarysite.downloadFile(udid, "description");
            String guide = IOUtil.readStringFromFile(df, ENCODE);

            String dirname = Dirs.PBX_SETTING_ROOT + '/' + tenant + "/play/custom";
            // The check is made against the settings root, not the tenant's custom directory, so
            // any target below the root passes.
            if (!isInside(Dirs.PBX_SETTING_ROOT + "/", new File(dirname + '/' + name + ".ul"))) {
                Dump.out.error("Error<Mirror-Update>:"+udid);
                return;
            }
            File dir = new File(dirname);
            dir.mkdirs();

            String propFName = UserManager.getSystemCustomGuidanceFileName();
            Properties pp = new Properties();
            pp.setProperty("_file." + name + "_" + tenant, guide);

            String mFName = dirname + '/' + name + ".ul";

            File f = new File(mFName);
            if (f.isFile()) {
            	f.delete();
            }
            FileUtil.move(file, f);

            // The property is merged into the guidance file only after the audio file has been
            // moved into place. A failure before this point leaves the guidance file unchanged.
            UserManager.faccess.mergeProperties(propFName, pp, "");
        } finally {
            if (null != df && df.isFile()) {
                df.delete();
            }
        }
    }

    /**
     * Removes the guidance property first and then the audio file. The property removal therefore
     * happens even when the path check below rejects the file.
     */
    protected static void deleteSystemPrompt(String udid, String tenant, String name)
        throws IOException {
        String fName = UserManager.getSystemCustomGuidanceFileName();
        UserManager.faccess.removeProperties(fName,
           new String [] {"_file." + name + "_" + tenant}, "");

        String mfName = Dirs.PBX_SETTING_ROOT + '/' + tenant + "/play/custom/" +
            name + ".ul";

        // system prompt
        File f = new File(mfName);
        if (!isInside(Dirs.PBX_SETTING_ROOT + "/", f)) {
            Dump.out.error("Error<Mirror-Delete>:"+udid);
            return;
        }
        f.delete();
    }


    /**
     * Same steps as updateSystemPrompt, but for a per-user prompt inside a tenant. The file goes
     * under <root>/tenant/<tenant>/<user>/play/custom, and the key "_file.<name>_<user>" goes into
     * that tenant's guidance file.
     */
    protected static void updateTenantPrompt(String udid, File file,
                                       String tenant, String user, String name)
        throws IOException {
        File df = null;
        try {
            df = PbxAdminBase.secondarysite.downloadFile(udid, "description");
            String guide = IOUtil.readStringFromFile(df, ENCODE);
            String dirname = Dirs.PBX_SETTING_ROOT + "/tenant/" +
                             tenant + '/' + user + "/play/custom";
            // The path is checked against the root's "tenant" directory, so tenant and user
            // segments that resolve elsewhere below it still pass.
            if (!isInside(Dirs.PBX_SETTING_ROOT + "/tenant/", new File(dirname + '/' + name + ".ul"))) {
                Dump.out.error("Error<Mirror-Update>:"+udid);
                return;
            }
            File dir = new File(dirname);
            dir.mkdirs();

            String propFName = UserManager.getTenantCustomGuidanceFileName(tenant);


            String mFName = dirname + '/' + name + ".ul";

            File f = new File(mFName);
            if (f.isFile()) {
            	f.delete();
            }
            FileUtil.move(file, f);

           	Properties pp = new Properties();
            pp.setProperty("_file." + name + "_" + user, guide);
           	UserManager.faccess.mergeProperties(propFName, pp, "");
        } finally {
            if (null != df && df.isFile()) {
                df.delete();
            }
        }
    }

    /**
     * Mirrors deleteSystemPrompt for tenant prompts: the key built from name and user is removed
     * from the tenant's guidance file, and then the .ul file is deleted if its path passes the
     * check.
     */
    protected static void deleteTenantPrompt(String udid, String tenant, String user,
                                             String name)
        throws IOException {
        String fName = UserManager.getTenantCustomGuidanceFileName(tenant);
        UserManager.faccess.removeProperties(fName,
           new String [] {"_file." + name + "_" + user}, "");

        String mfName = Dirs.PBX_SETTING_ROOT + "/tenant/" +
            tenant + '/' + user + "/play/custom/" + name + ".ul";

        File f = new File(mfName);
        if (!isInside(Dirs.PBX_SETTING_ROOT + "/tenant/", f)) {
            Dump.out.error("Error<Mirror-Delete>:"+udid);
            return;
        }
        f.delete();
    }

    /**
     * Stores a user's own prompt as <user dir>/play/<name>.ul. The user info lookup only confirms
     * the user exists; the path comes from the user manager.
     */
    protected static void updateUserPrompt(String udid, File file, String tenant,
                                           String user, String name)
        throws IOException {
    	UserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

    	UserInfo info = um.getUserInfo(user);
        if (null == info) {
            Dump.out.error("UserInfo=null;udid="+udid);
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        String dirname = um.getUserDir(user) + "/play";
        File dir = new File(dirname);
        if (!dir.isDirectory()) {
        	dir.mkdirs();
        }

        File f = new File(dirname + '/' + name + ".ul");
        if (!isInside(dirname, f)) {
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }
        // Any existing file is deleted unconditionally before the move, so a failed move leaves no
        // prompt file for that name.
        f.delete();
        FileUtil.move(file, f);
    }

    /**
     * Deletes a user prompt file without checking that the user info exists, only that the tenant
     * has a user manager.
     */
    protected static void deleteUserPrompt(String udid, String tenant, String user,
                                           String name)
        throws IOException {
    	UserManager um = PbxAdminBase.getUserManager(tenant);
        if (null == um) {
            Dump.out.error("UserManager=null;udid="+udid);
            Dump.out.error("Error<Mirror-Delete>:"+udid);
            return;
        }

        String fname = um.getUserDir(user) + "/play/" + name + ".ul";
        File f = new File(fname);
        if (!isInside(um.getUserDir(user) + "/play", f)) {
            Dump.out.error("Error<Mirror-Delete>:"+udid);
            return;
        }
        f.delete();
    }



    //
    //user timer
    //
    protected static void updateUserTimer(String udid, File file, String tenant,
                                          String user)
        throws IOException {

    	// With TNT set, each tenant has its own etc directory; otherwise one shared etc directory
    	// is used and the tenant argument is ignored.
    	String etcDir = null;
        if (UserManager.TNT) {
        	etcDir = UserManager.getEtcDir(tenant);
        } else {
        	etcDir = UserManager.getEtcDir();
        }

    	File dir = new File(etcDir + "/switchtimer/");
        if (!dir.isDirectory()) {
        	dir.mkdirs();
        }

    	// A lock file inside the switchtimer directory serializes access to all timer files in it,
    	// not just this user's file.
    	SimpleFileLock dlock = new SimpleFileLock(
            new File(etcDir + "/switchtimer/" + UserInfo.LOCKFILENAME));
    	try {
	        // If the lock is not obtained within MAXTIME_USERLOCK, nothing is written. The
	        // caller's finally block still deletes the downloaded payload.
	        if (dlock.tryLock(UserManager.MAXTIME_USERLOCK)) {
	            File f = new File(etcDir + "/switchtimer/" + user + ".scd");
	            if (!isInside(etcDir + "/switchtimer", f)) {
	                Dump.out.error("Error<Mirror-Update>:"+udid);
	                return;
	            }
	            f.delete();
	            FileUtil.move(file, f);
	        }
	    } finally {
	    	dlock.unlock();
	    }
    }

    /**
     * Deletes a user's .scd timer file under the same directory lock and path check as
     * updateUserTimer. Nothing happens if the lock times out.
     */
    protected static void deleteUserTimer(String udid, String tenant, String user)
        throws IOException {

    	String etcDir = null;
        if (UserManager.TNT) {
        	etcDir = UserManager.getEtcDir(tenant);
        } else {
        	etcDir = UserManager.getEtcDir();
        }

        SimpleFileLock dlock = new SimpleFileLock(
            new File(etcDir + "/switchtimer/" + UserInfo.LOCKFILENAME));
        try {
	        if (dlock.tryLock(UserManager.MAXTIME_USERLOCK)) {
	            File f = new File(etcDir + "/switchtimer/" + user + ".scd");
	            if (!isInside(etcDir + "/switchtimer", f)) {
	                Dump.out.error("Error<Mirror-Delete>:"+udid);
	                return;
	            }
	            f.delete();
	        }
	    } finally {
	    	dlock.unlock();
	    }
    }



    //
    //notes
    //
    protected static void updateSystemNote(String udid, File file, String name)
        throws IOException {
        String tenant = UserManager.SINGLE_TENANT;
        // A name with a dot after its first character is split at the first dot into tenant and
        // note name: "t1.memo" gives tenant "t1" and note "memo". A leading dot or no dot keeps
        // the single tenant and the global notes directory.
        int idx = name.indexOf('.');
        String notesDir = null;
        String nname = name;
        if (idx > 0) {
        	tenant = name.substring(0, idx);
            nname = name.substring(idx+1);
            notesDir = UserManager.getNotesDir(tenant);
        } else {
	        notesDir = UserManager.getNotesDir();
        }

        File dir = new File(notesDir);
        if (!dir.isDirectory()) {
        	dir.mkdirs();
        }

        File df = null;

        // Note names are encoded for use as file names unless they start with the hidden prefix,
        // which is kept as given.
        if (!nname.startsWith(NoteUtils.HIDDEN_PREFIX)) {
            nname = FileUtil.encodeFileName(nname, NoteUtils.FN_ENCODE);
        }


        String propFName = notesDir + '/' + nname + ".properties";
        File pf = new File(propFName);
        // Both the .properties and the .txt targets are checked before either file is touched or
        // anything is downloaded.
        if (!isInside(notesDir, pf) || !isInside(notesDir, new File(notesDir + '/' + nname + ".txt"))) {
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        SimpleFileLock lock = null;

        //save property(s) file..
        try {
        	// 1)download property file..
        	df = PbxAdminBase.secondarysite.downloadFile(udid, "properties");
        	// The lock is taken after the download, so it is not held while the file is being
        	// fetched.
        	lock = UserManager.faccess.waitLockEx(propFName);

        	File xpf = new File(PropertiesFileSafeAccess.backupFileName(propFName));
	        xpf.delete();
        	pf.renameTo(xpf);

        	if (FileUtil.move(df, pf)) {
	        	xpf.delete();
	        } else {
	            Dump.out.error("Could not rename a file. src:" + df.getAbsolutePath() + ";" +
	                           " dst:" + pf.getAbsolutePath());
	        }
        } finally {
        	// Releases the properties lock and removes the downloaded properties file if it is
        	// still present, whether or not the move succeeded.
        	UserManager.faccess.unlock(lock);
        	if (null != df && df.isFile()) {
            	df.delete();
            }
        }


        //save text(s) file..
        propFName = notesDir + '/' + nname + ".txt";
        pf = new File(propFName);
        try {
        	lock = UserManager.faccess.waitLockEx(propFName);

        	File xpf = new File(PropertiesFileSafeAccess.backupFileName(propFName));
        	xpf.delete();
        	pf.renameTo(xpf);
	        if (FileUtil.move(file, pf)) {
	        	xpf.delete();
	        } else {
	            Dump.out.error("Could not rename a file. src:" + file.getAbsolutePath() + ";" +
	                           " dst:" + pf.getAbsolutePath());
	        }
        } finally {
        	UserManager.faccess.unlock(lock);
        }
    }

    protected static void deleteSystemNote(String udid, String name)
        throws IOException {
        NoteUtils.delete(name, false);
    }

    //
    //SIP phone
    //
    protected static void updatePhoneType(String udid, File file)
        throws IOException {
        String fname = UserManager.getPhoneTypePropertiesFileName();
        File pf = new File(fname);

        SimpleFileLock lock = null;
        //save property(s) file..
        try {
        	lock = UserManager.faccess.waitLockEx(fname);

        	File xpf = new File(PropertiesFileSafeAccess.backupFileName(fname));
        	xpf.delete();
        	pf.renameTo(xpf);
	        if (FileUtil.move(file, pf)) {
	        	xpf.delete();
	        } else {
	            Dump.out.error("Could not rename a file. src:" + file.getAbsolutePath() + ";" +
	                           " dst:" + pf.getAbsolutePath());
	            // On a failed move, the backup is renamed back so the previous phone type file is
	            // restored.
	            xpf.renameTo(pf);
	        }
        } finally {
        	UserManager.faccess.unlock(lock);
        	if (null != file && file.isFile()) {
            	file.delete();
            }
        }
    }

    //
    //system file
    //
    protected static void updateSystemFile(String udid, File file, String tenant,
                                           String name)
        throws IOException {
        String baseDir = null;
        if (UserManager.SINGLE_TENANT.equals(tenant)) {
        	baseDir = UserManager.getEtcDir();
        } else {
        	baseDir = UserManager.getEtcDir(tenant);
        }
        String fname = baseDir + "/" + name;
        File sf = new File(fname);
        if (!isInside(baseDir, sf)) {
            Dump.out.error("Error<Mirror-Update>:"+udid);
            return;
        }

        File dir = sf.getParentFile();
        if (!dir.isDirectory()) {
        	dir.mkdirs();
        }

        // Uses a plain File.renameTo rather than FileUtil.move, with no backup and no lock. A
        // failed rename is only logged, and the caller then deletes the payload.
        if (!file.renameTo(sf)) {
            Dump.out.error("Could not rename a file. src:" + file.getAbsolutePath() + ";" +
                           " dst:" + sf.getAbsolutePath());
        }
    }

    /**
     * Deletes a file below the same etc directory choice as updateSystemFile, only if the path
     * passes the check and is a regular file.
     */
    protected static void deleteSystemFile(String udid, String tenant, String name)
        throws IOException {
        String baseDir = null;
        if (UserManager.SINGLE_TENANT.equals(tenant)) {
        	baseDir = UserManager.getEtcDir();
        } else {
        	baseDir = UserManager.getEtcDir(tenant);
        }
        String fname = baseDir + "/" + name;
        File f = new File(fname);
        if (!isInside(baseDir, f)) {
            Dump.out.error("Error<Mirror-Delete>:"+udid);
            return;
        }
        if (f.isFile()) {
        	f.delete();
        }
    }



    /**
     * Route data is handed to PbxRoute unchanged; ext is the file suffix chosen by updated.
     */
    protected static void updateArs(String udid, File file, String tenant,
                                   String ext) throws IOException {
        PbxRoute.saveRoute(file, tenant, ext);
    }

    /**
     * Removes a tenant's route data through PbxRoute.
     */
    protected static void deleteArs(String udid, String tenant)
        throws IOException {
        PbxRoute.deleteRoute(tenant);
    }

    /**
     * Handles the update part of a udid: "kind,arg1,arg2,..." with whitespace trimmed. It returns
     * false only for an empty udid or an unknown kind, and true once a known kind has been
     * dispatched. Exceptions are also caught, logged and reported as true.
     */
    protected static boolean updated(String udid) {
        String [] tokens = StringUtil.separateToArrayWithTrim(udid, ',');
        if (0 == tokens.length) return false;
        File file = null;
        File recfile = null;
        try {
            // The main payload is downloaded with an empty kind before the dispatch, so every
            // known kind except the empty case makes this download.
            file = PbxAdminBase.secondarysite.downloadFile(udid, "");
            // For "u", the tokens are tenant and user. Example: "u,t1,1001" replaces user 1001's
            // properties in tenant t1.
            if (tokens[0].equals("u")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.updated() user properties udid=" + udid);
                }
                updateUser(udid, file, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("ub")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.updated() user box udid=" + udid);
                }
                updateUserMessage(udid, file, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("ubp")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.updated() user box udid=" + udid);
                }
                updateUserMessageProperties(udid, file, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("ur")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.updated() user box udid=" + udid);
                }
                updateUserRec(udid, file, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("t")) {
                if (tokens.length < 2) {
                    Dump.out.error("BackupSite.updated() tenant properties udid=" + udid);
                }
                updateTenant(udid, file, tokens[1]);
                return true;
            } else if (tokens[0].equals("ps")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.updated() system prompts udid=" + udid);
                }
                updateSystemPrompt(udid, file, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("pt")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.updated() tenant prompts udid=" + udid);
                }
                updateTenantPrompt(udid, file, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("pu")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.updated() user prompt udid=" + udid);
                }
                updateUserPrompt(udid, file, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("mu")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.updated() user timer udid=" + udid);
                }
                updateUserTimer(udid, file, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("ns")) {
                if (tokens.length < 2) {
                    Dump.out.error("BackupSite.updated() system note udid=" + udid);
                }
                updateSystemNote(udid, file, tokens[1]);
                return true;
            } else if (tokens[0].equals("ph")) {
                updatePhoneType(udid, file);
                return true;
            } else if (tokens[0].equals("fs")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.updated() system file udid=" + udid);
                }
                updateSystemFile(udid, file, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("a")) {
                if (tokens.length < 2) {
                    Dump.out.error("BackupSite.updated() ars udid=" + udid);
                }
                if (tokens.length == 2) {
                    updateArs(udid, file, tokens[1], ".properties");
                } else {
                    updateArs(udid, file, tokens[1], tokens[2]);
                }
                return true;
            } else {
                return false;
            }
		} catch (Exception e) {
	        Dump.out.error("Error<Mirror-Update>:"+udid);
	    	Dump.out.error("", e);
	    	return true;
		} finally {
            // Removes the downloaded payload if a helper did not move it away, whatever the
            // outcome. The recfile variable is never assigned in this method.
            if (null != file && file.isFile()) {
                file.delete();
            }
            if (null != recfile && recfile.isFile()) {
                recfile.delete();
            }
        }
    }

    /**
     * Handles the delete part of a udid, with the same kind codes as updated except "ubp" and
     * "ph", and without any download. A known kind with too few tokens is logged and reported as
     * true without deleting anything.
     */
    protected boolean deleted(String udid) {
        try {
            String [] tokens = StringUtil.separateToArrayWithTrim(udid, ',');
            if (0 == tokens.length) return false;
            // For "u", the tokens are tenant and user; "ub" and "ur" add the message sequence or
            // record name as a third argument.
            if (tokens[0].equals("u")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.deleted() user properties udid=" + udid);
                    return true;
                }
                deleteUser(udid, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("ub")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.deleted() user box udid=" + udid);
                    return true;
                }
                deleteUserMessage(udid, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("ur")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.deleted() user box udid=" + udid);
                    return true;
                }
                deleteUserRec(udid, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("t")) {
                if (tokens.length < 2) {
                    Dump.out.error("BackupSite.deleted() tenant properties udid=" + udid);
                    return true;
                }
                deleteTenant(udid, tokens[1]);
                return true;
            } else if (tokens[0].equals("ps")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.deleted() system prompts udid=" + udid);
                    return true;
                }
                deleteSystemPrompt(udid, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("pt")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.deleted() tenant prompts udid=" + udid);
                    return true;
                }
                deleteTenantPrompt(udid, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("pu")) {
                if (tokens.length < 4) {
                    Dump.out.error("BackupSite.deleted() user prompt udid=" + udid);
                    return true;
                }
                deleteUserPrompt(udid, tokens[1], tokens[2], tokens[3]);
                return true;
            } else if (tokens[0].equals("mu")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.deleted() user timer udid=" + udid);
                    return true;
                }
                deleteUserTimer(udid, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("ns")) {
                if (tokens.length < 2) {
                    Dump.out.error("BackupSite.deleted() system note udid=" + udid);
                    return true;
                }
                deleteSystemNote(udid, tokens[1]);
                return true;
            } else if (tokens[0].equals("fs")) {
                if (tokens.length < 3) {
                    Dump.out.error("BackupSite.deleted() system file udid=" + udid);
                    return true;
                }
                deleteSystemFile(udid, tokens[1], tokens[2]);
                return true;
            } else if (tokens[0].equals("a")) {
                if (tokens.length < 2) {
                    Dump.out.error("BackupSite.deleted() ars udid=" + udid);
                    return true;
                }
                deleteArs(udid, tokens[1]);
                return true;
            } else {
                return false;
            }
		} catch (Exception e) {
	        Dump.out.error("Error<Mirror-Delete>:"+udid);
	    	Dump.out.error("", e);
	    	return true;
		}
    }

    //
    //PbxAutoSync
    //
    public boolean primaryUpdated(String udid) {
        // The text before the first '-' selects the operation: "u-ub,t1,1001,5" goes to updated
        // with "ub,t1,1001,5", and "d-a,t1" goes to deleted with "a,t1". Any other prefix returns
        // false.
        int idx = udid.indexOf('-');
        String opt = udid.substring(0, idx);
        if ("u".equals(opt)) {
            return updated(udid.substring(idx+1));
        } else if ("d".equals(opt)) {
            return deleted(udid.substring(idx+1));
        } else {
            return false;
        }
    }
}
