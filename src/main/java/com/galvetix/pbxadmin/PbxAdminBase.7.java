package com.galvetix.pbxadmin;
import com.galvetix.admintool.util.DatagramSocketCache;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.ua.management.ManagementClient;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.PbxBean;
import com.galvetix.sound.SoundUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.LocalizationUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.project.UpdateUtil;
import com.galvetix.web.Bean;
import com.galvetix.web.WindowScopeBean;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.simple.JSONObject;

public class PbxAdminBase extends WindowScopeBean implements PbxBean{

    public static DatagramSocketCache dc;
    public static String COMMAND_CHARSET = "UTF8";
    public static String PBXIPADDR = "127.0.0.1";
    /** array of container for UserManager */
    //
    protected static ArrayList alUserManager = new ArrayList();

    public static PbxUserManager umDefault = null;
    public static String[] hideKeys = null;

    protected static Properties currentprop = null;
    public UserInfo suser;
    public String slang;

    // Pbx Process Informations
    //
    protected static ProcessInfo piPbx = new ProcessInfo();
    // Media Server Process Informations
    //
    protected static ProcessInfo piVm = new ProcessInfo();

    /** does session has a user is AdminUserInfo */
    public boolean bAdmin = false;

    public static String WAV_MIMETYPE = "audio/x-wav";




    private static String getClassPathString(String javahome, String nextLine) {
	String sp = nextLine;
	String ret = rootPath()+"/WEB-INF/classes"+sp+javahome+"/lib/tools.jar"+sp+
		System.getProperty("java.class.path")+sp;
	File fp = new File(rootPath()).getParentFile().getParentFile();
	ret+= fp.getAbsolutePath()+"/common/classes"+sp;
	File fp2 = new File(fp.getAbsolutePath()+"/common/lib");
	if(fp2.isDirectory()) {
	    File files[] = fp2.listFiles();
	    for(int i=0; i<files.length; i++) {
		ret+= files[i].getAbsolutePath()+sp;
	    }
	}
	fp2 = new File(fp.getAbsolutePath()+"/lib");
	if(fp2.isDirectory()) {
	    File files[] = fp2.listFiles();
	    for(int i=0; i<files.length; i++) {
		ret+= files[i].getAbsolutePath()+sp;
	    }
	}
	fp2 = new File(rootPath()+"/WEB-INF/lib");
	if(fp2.isDirectory()) {
	    File files[] = fp2.listFiles();
	    for(int i=0; i<files.length; i++) {
		ret+= files[i].getAbsolutePath()+sp;
	    }
	}
	ret+= System.getProperty("java.ext.dirs");
	return ret;
    }




    protected static void stopInProcess() {
    }

    /**
     * Asks the server to shut down, with the "wait" option when waitEnd is set, holding the class
     * lock so no other command can interleave. Then, if a Process handle is given, gives it time
     * to exit and destroys it otherwise.
     */
    protected static void stopProcess(int port, boolean waitEnd,
		Process proc) {
	synchronized(PbxAdminBase.class) {
	    String mess = waitEnd ? "wait" : "";
	    try {
		String ans = sendCommand("shutdown", mess, port);
		if(Dump.DEBUG)
		    Dump.out.debug(ans);
	    } catch (Throwable e) {
		Dump.out.error("", e);
		return;
	    } finally {
		// destroy the process if it does not exit in time
		//
		if(proc == null)
		    return;
		boolean exited = false;
		try {
		    // Sleeps 0, 300, 600, 900 and 1200 ms before each check, about 3 seconds in all before
		    // destroy() is called.
		    for(int i=0; i<5; i++) {
			Thread.currentThread().sleep(300*i);
			try {
			    // exitValue() throws while the process is still running, so reaching the next line
			    // means it has exited.
			    proc.exitValue();
			    exited = true;
			    break;
			} catch (Exception e) {
			}
		    }
		} catch (Exception e) {
		}
		if(!exited)
		    proc.destroy();
	    }
	}
    }

    public static String sendCommand(String command, String option, int port) throws Exception {
	return sendCommand(command, option, null, port);
    }
    /**
     * Every command gets its own socket from the cache, which is returned in the finally block
     * even when sending fails. With a null data argument no content body is sent.
     */
    public static String sendCommand(String command, String option, String data, int port) throws Exception {
	DatagramSocket socket = null;
	try {
	    socket = dc.getSocket();
	    if(socket == null) {
		throw new IllegalStateException("Cannot open socket.");
	    }
	    Plain content = null;
	    if(data != null) {
		content = new Plain();
		content.setData(data, COMMAND_CHARSET);
	    }
	    // The class lock serialises commands, so only one management exchange with the server runs
	    // at a time through this method.
	    synchronized(PbxAdminBase.class) {
		if(Dump.DEBUG) {
		    Dump.out.debug("command:"+command+":"+option);
		}
		// Commands are refused until the properties have been read.
		if(currentprop == null) {
		    throw new IllegalStateException("File Read Error ");
		}
		// The final true makes the call wait for the server's reply, which is returned as is.
		String ret = ManagementClient.invokeManagementPacket(
		    socket,
		    new AddrPort(PBXIPADDR, port),
		    command,
		    option,
		    content,
		    true
		);
		if(Dump.DEBUG) {
		    Dump.out.debug("server response:"+ret);
		}
		return ret;
	    }
	} finally {
	    dc.closeSocket(socket);
	}
    }

    /**
     * Sends command without holding the class lock.
     * Returns the server response.
     */
    public static String sendCommandAsync(String command, String option, String data, int port) throws Exception {
	DatagramSocket socket = null;
	try {
	    socket = dc.getSocket();
	    if(socket == null) {
		throw new IllegalStateException("Cannot open socket.");
	    }
	    Plain content = null;
	    if(data != null) {
		content = new Plain();
		content.setData(data, COMMAND_CHARSET);
	    }
	    if(Dump.DEBUG) {
		Dump.out.debug("command:"+command+":"+option);
	    }
	    if(currentprop == null) {
		throw new IllegalStateException("File Read Error ");
	    }
	    // waitForResponse stays true, so this call still waits for the response.
	    //
	    String ret = ManagementClient.invokeManagementPacket(
		socket,
		new AddrPort(PBXIPADDR, port),
		command,
		option,
		content,
		true
	    );
	    if(Dump.DEBUG) {
		Dump.out.debug("server response:"+ret);
	    }
	    return ret;
	} finally {
	    dc.closeSocket(socket);
	}
    }


    public String getIP() {
	try{
	    InetAddress inetaddr = InetAddress.getLocalHost();
	    Dump.out.debug(inetaddr.getHostAddress());
	    return inetaddr.getHostAddress();
	} catch (Exception e) {
	    return "127.0.0.1";
	}
    }

    /**
     * With TNT on, returns a snapshot of alUserManager copied under its lock, so callers can
     * iterate it while the list changes. Otherwise returns a one-element array holding umDefault,
     * which may be null.
     */
    public static PbxUserManager[] getUserManagers() {
	if(UserManager.TNT) {
	    PbxUserManager[] ar = null;
	    synchronized(alUserManager) {
		ar = new PbxUserManager[alUserManager.size()];
		alUserManager.toArray(ar);
	    }
	    return ar;
	} else {
	    return new PbxUserManager[]{umDefault};
	}
    }

    public static PbxUserManager[] getUserManagers(int begin, int end) {
	if(UserManager.TNT) {
	    PbxUserManager[] ar = null;
	    synchronized(alUserManager) {
		ar = new PbxUserManager[alUserManager.size()];
		alUserManager.toArray(ar);
	    }
	    return ar;
	} else {
	    return new PbxUserManager[]{umDefault};
	}
    }




    /**
     * @return pbx port number. -1:-- not started
     *
     */
    public static int getCurrentPbxPort() {
	if(piPbx.bRunning) {
	    return piPbx.accessport;
	} else {
	    return -1;
	}
    }

    public static String sendCommandToPbx(String command, String option) {
	return sendCommandToPbx(command, option, null);
    }
    /**
     * Never throws. Failures come back as strings starting with "Error: ", including the case
     * where the PBX is not running.
     */
    public static String sendCommandToPbx(String command, String option,
		    String data) {
	synchronized(PbxAdminBase.class) {
	int port = -1;
	try {
	    port = getCurrentPbxPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommand(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error(command+';'+option+';'+data+";port="+port,e);
	    return "Error: "+e.getMessage();
	}
	}
    }

    /**
     * Sends command to PBX without holding the class lock.
     * Returns the server response.
     */
    public static String sendCommandToPbxAsync(String command, String option,
		    String data) {
	int port = -1;
	try {
	    port = getCurrentPbxPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommandAsync(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error(command+';'+option+';'+data+";port="+port,e);
	    return "Error: "+e.getMessage();
	}
    }

    /**
     * @return mediaserver port number. -1:-- not started
     *
     */
    public static int getCurrentMediaServerPort() {
	if(piVm.bRunning) {
	    return piVm.accessport;
	} else {
	    return -1;
	}
    }

    public static String sendCommandToMediaServer(String command, String option) {
	return sendCommandToMediaServer(command, option, null);
    }
    /**
     * Never throws. Failures come back as strings starting with "Error: ", and a stopped media
     * server gives "Error: port :-1".
     */
    public static String sendCommandToMediaServer(String command, String option,
		    String data) {
	synchronized(PbxAdminBase.class) {
	try {
	    int port = getCurrentMediaServerPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommand(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error("", e);
	    return "Error: "+e.getMessage();
	}
	}
    }

    /**
     * Sends command to MS without holding the class lock.
     * Returns the server response.
     */
    public static String sendCommandToMediaServerAsync(String command, String option,
		    String data) {
	try {
	    int port = getCurrentMediaServerPort();
	    if(port < 0) {
		return "Error: port :"+ port;
	    }
	    return sendCommandAsync(command, option, data, port);
	} catch (Exception e) {
	    Dump.out.error("", e);
	    return "Error: "+e.getMessage();
	}
    }



    /**
     * The older update folder is moved first, so files from the newer update folder overwrite it
     * when both exist.
     */
    private void moveUpdateFiles() {
	File pastupdate = new File(getOldUpdateTempDir());
	if(pastupdate.isDirectory()){
	    FileUtil.moveOverwriteFolderOrFile(pastupdate, new File(rootPath()));
	}
	File update = new File(getUpdateTempDir());
	if(!update.isDirectory()) {
	    return;
	}
	FileUtil.moveOverwriteFolderOrFile(update, new File(rootPath()));
    }

    protected boolean checkLicenseAndWarVersion() throws IOException{
	String s = UpdateUtil.getText(
			new File(getUploadFileNameWaitForActivating()),
			"WEB-INF/work/pbx/tmpl/c.properties"
		   );
	if(s == null) {
	    return false;
	} else {
	    return checkVersion(s);
	}
    }

    // 現在動作中のcライセンスファイルと現在動作中のライセンスバージョンを比較する。
    //
    protected static boolean checkLicenseAndCurrentVersion() throws IOException {
	return checkVersion(
	    IOUtil.readStringFromFile(new File(UserManager.getCFileName()), "UTF8")
	);
    }

    // cライセンスとcライセンスが保持するバージョンを比べる。(cライセンスのバージョン < cライセンスファイルのバージョン) の場合 falseを返す
    //
    protected static boolean checkVersion(String str) throws IOException {
	synchronized(PbxAdminBase.class) {
	    Properties prop = new Properties();
	    prop.load(new ByteArrayInputStream(
		str.getBytes("UTF8")
	    ));
	    String _v_ = prop.getProperty("VER");
	    if(_v_!= null)
		_v_ = EasyCryptoUtil.dec(_v_);
	    String v = UserManager.lic.getVersion();
	    if(v == null || _v_ == null) {
		Dump.out.debug("v:"+v+"-"+_v_);
		return true;
	    }
	    String[] v1 = StringUtil.separateToArrayWithTrim(v, '.');
	    String[] v2 = StringUtil.separateToArrayWithTrim(_v_, '.');
	    // Only the common number of parts is compared, so "3.1" and "3.1.9" count as equal.
	    for(int i=0; i<v1.length && i<v2.length; i++) {
		Dump.out.debug("CV:"+v1[i]+"-"+v2[i]);
		if(StringUtil.toInt(v1[i], 0) < StringUtil.toInt(v2[i], 0))
		    return false;
		if(StringUtil.toInt(v1[i], 0) > StringUtil.toInt(v2[i], 0))
		    return true;
	    }
	    return true;
	}
    }
    public String getLogString() {
	String username;
	if(suser == null) {
	    username = "----";
	} else {
	    username = suser.getUserName();
	}
	HttpServletRequest req = getRequest();
	String strIP;
	if(req != null) {
	    strIP = req.getRemoteAddr();
	} else {
	    strIP = "<none>";
	}
	return "User:"+username+"; IP Address:"+strIP;
    }
    public String getLogStringNonUser() {
	return "IP Address:"+getRequest().getRemoteAddr();
    }

    private static String toOptionString(String optCode) {
	return optCode;
    }
    /**
     * Appends the license details as "mess (pid,,maxUsers,optionCode[,g729Limit])". The G729 limit
     * is added only when it is positive. If a lookup fails, the error is logged and the partial
     * text is returned.
     */
    public static String toLogString(String mess) {
	StringBuffer buff = new StringBuffer(mess.length()+40);
	buff.append(mess);
	try {
	    buff.append(' ').append('(');
	    buff.append(UserManager.getPID()).append(',');
	    buff.append("").append(',');
	    buff.append(UserManager.getMaxUsers()).append(',');
	    buff.append(toOptionString(UserManager.getOptionCode()));
	    int g729Limit = UserManager.getG729Limit();
	    if (g729Limit > 0) buff.append(',').append(g729Limit);
	    buff.append(')');
	} catch (Exception ee) {
	    Dump.out.error("", ee);
	}
	return buff.toString();
    }

    /**
     * whether the page may be displayed
     */
    public static boolean canShow(String page) {
	// When no hide list is set, every page may be shown.
	if(hideKeys == null)
	    return true;
	return Util.getArrayIndexOf(hideKeys, page) < 0;
    }

    public static void ulawToWavDownload(HttpServletResponse res, File f, String name, boolean isPartial) throws IOException {
	if (isPartial) {
	    ulawToWavDownload206(res, f, name);
	} else {
	    ulawToWavDownload200(res, f, name);
	}
    }

    /**
     * Replies 206 with the whole converted file as a single range. The length is the u-law byte
     * count plus a 58-byte WAV header, so an 8000-byte file gives 8058 bytes and "Content-Range:
     * bytes 0-8057/8058".
     */
    public static void ulawToWavDownload206(HttpServletResponse res, File f, String name) throws IOException {
	ServletOutputStream os = null;
	try {
	    os = res.getOutputStream();
	    // Client request Range:0-
	    res.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            res.setContentType(WAV_MIMETYPE);
            int size = (int)f.length()+58;
	    // name must have at least one character, because its first character is dropped before the
	    // part up to "." is taken.
	    res.setHeader("ETag", "\""+size+"-"+StringUtil.getLeft(name.substring(1), ".")+"\"");
	    res.setHeader("Accept-Ranges", "bytes");
	    Date d = new Date(f.lastModified());
	    // Last-Modified is shifted one hour past the file's own modification time and formatted in
	    // GMT.
	    d.setTime(d.getTime() + (60L * 60 * 1000));
	    SimpleDateFormat dfs = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z");
	    dfs.setTimeZone(TimeZone.getTimeZone("GMT"));
	    String s = dfs.format(d);
	    res.setHeader("Last-Modified", s);
	    res.setHeader("Content-Range", "bytes 0-"+(size-1)+"/"+size);
	    res.setContentLength(size);
	    SoundUtil.ulawFileToUlawWavStream(f, os);
	} catch (FileNotFoundException e) {
	    res.sendError(HttpServletResponse.SC_NOT_FOUND);
	} finally {
	    IOUtil.flushAndClose(os);
	}
    }

    /**
     * Sends the converted file as an attachment with a plain 200 status. The length is the file
     * size plus the 58-byte header.
     */
    public static void ulawToWavDownload200(HttpServletResponse res, File f, String name) throws IOException {
	ServletOutputStream os = null;
	try {
	    os = res.getOutputStream();
            res.setContentType(WAV_MIMETYPE);
	    res.setHeader("Content-Disposition",
				       "attachment; filename=\"" + name + "\"");
	    res.setContentLength((int)f.length()+58);
	    SoundUtil.ulawFileToUlawWavStream(f, os);
	} catch (FileNotFoundException e) {
	    res.sendError(HttpServletResponse.SC_NOT_FOUND);
	} finally {
	    IOUtil.flushAndClose(os);
	}
    }

    public static void ulawToPcm16WavDownload(HttpServletResponse res, File f, String name, boolean isPartial) throws IOException {
    if (isPartial) {
    ulawToPcm16WavDownload206(res, f, name);
    } else {
    ulawToPcm16WavDownload200(res, f, name);
    }
    }

    /**
     * PCM16 uses two bytes per u-law sample, so an 8000-byte file gives 8000*2+58 = 16058 bytes.
     */
    public static void ulawToPcm16WavDownload206(HttpServletResponse res, File f, String name) throws IOException {
    ServletOutputStream os = null;
    try {
    os = res.getOutputStream();
    // Client request Range:0-
    res.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
        res.setContentType(WAV_MIMETYPE);
        int size = (int)f.length()*2+58;
    res.setHeader("ETag", "\""+size+"-"+StringUtil.getLeft(name.substring(1), ".")+"\"");
    res.setHeader("Accept-Ranges", "bytes");
    Date d = new Date(f.lastModified());
    d.setTime(d.getTime() + (60L * 60 * 1000));
    SimpleDateFormat dfs = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss z");
    dfs.setTimeZone(TimeZone.getTimeZone("GMT"));
    String s = dfs.format(d);
    res.setHeader("Last-Modified", s);
    res.setHeader("Content-Range", "bytes 0-"+(size-1)+"/"+size);
    res.setContentLength(size);
    SoundUtil.ulawFileToPcm16WavStream(f, os);
    } catch (FileNotFoundException e) {
    res.sendError(HttpServletResponse.SC_NOT_FOUND);
    } finally {
    IOUtil.flushAndClose(os);
    }
    }

    public static void ulawToPcm16WavDownload200(HttpServletResponse res, File f, String name) throws IOException {
    ServletOutputStream os = null;
    try {
    os = res.getOutputStream();
        res.setContentType(WAV_MIMETYPE);
    res.setHeader("Content-Disposition",
                       "attachment; filename=\"" + name + "\"");
    res.setContentLength((int)(f.length()*2L)+58);
    SoundUtil.ulawFileToPcm16WavStream(f, os);
    } catch (FileNotFoundException e) {
    res.sendError(HttpServletResponse.SC_NOT_FOUND);
    } finally {
    IOUtil.flushAndClose(os);
    }
    }

    public String toFieldStr(String key) {
	String field = LocalizationUtil.toStr(key, slang);
	return HtmlUtil.escape(field);
    }

    /**
     * Allows access only when TNT is on or usrtenant is not SINGLE_TENANT, and only when a tenant
     * is given. Within that, a super admin always passes and an ordinary user never does. A tenant
     * admin passes for the SINGLE_TENANT user when TNT is off, and otherwise only for their own
     * session tenant.
     */
    private boolean checkTenantAdminAccess(String usrtenant) {
	boolean rtn = true;
	if (UserManager.TNT || !UserManager.SINGLE_TENANT.equals(usrtenant)) {
	    // access許可
	} else {
	    // UserManagerが退避ユーザーの場合
	    // access拒否
	    if (Dump.out.isDebugEnabled()) Dump.out.debug("checkTenantAccess NG 1");
	    rtn = false;
	}
	if (rtn && (usrtenant != null && usrtenant.length() != 0)) {
	    if (isSA()) {
		// access許可
	    } else if (!isTenantAdmin()) {
		// 一般ユーザーである場合
		// access拒否
		rtn = false;
	    } else if (!UserManager.TNT && UserManager.SINGLE_TENANT.equals(usrtenant)) {
		// tenant adminがその退避ユーザーのアクセスを行っている場合
		// access許可
	    } else {
		String authTenant = getSessionTenant();
		if (authTenant == null || !authTenant.equals(usrtenant)) {
		    // 自分の属する以外のtenantにアクセスしている
		    // access拒否
		    rtn = false;
		}
	    }
	} else {
	    // tenant in urlがない場合
	    // access拒否
	    rtn = false;
	}
	return rtn;
    }

    /**
     * Checks in order: SINGLE_TENANT is always refused when TNT is on. Outside super admin, a
     * tenant that is given must match the session tenant when TNT is on. A user that is given must
     * equal the session user for non-admins, and for admins under TNT must exist in the named
     * tenant.
     */
    protected boolean checkProcessAccess() throws IOException {
	String prtenant = getProcessTenant();

	String authTenant = getSessionTenant();

	String pruser = getProcessUser();
	String authUser = getSessionUser();

	if(UserManager.TNT && UserManager.SINGLE_TENANT.equals(prtenant)) {
	    if (Dump.out.isDebugEnabled()) Dump.out.debug("checkAccessVt2 FORBIDDEN.  tenant == UserManager.SINGLE_TENANT forbidden!! authTenant="+
	    		authTenant+",prtenant="+prtenant+",authUser="+authUser+",pruser="+pruser+",isSA()="+isSA()+",bAdmin="+bAdmin);
	    return false;
	}
	if(!(prtenant == null || prtenant.length() == 0)) {
	    if(!isSA() && UserManager.TNT) {
		if(authTenant == null || !authTenant.equals(prtenant)) {
		    if (Dump.out.isDebugEnabled()) Dump.out.debug("checkAccessVt2 prtenant forbidden!! authTenant="+authTenant+",prtenant="+prtenant+",isSA()="+isSA());
		    return false;
		}
	    }
	}
	if(!(pruser == null)) {
	    if(!isSA()) {
		if(bAdmin) {
		    if(UserManager.TNT) {
			if(prtenant == null || prtenant.length() == 0) { return false; }
			UserManager um = getUserManager(prtenant);
			if(um == null) { return false; }
			else {
			    UserInfo uinfo = um.getUserInfo(pruser);
			    if(uinfo == null) { return false;}
			}
		    }
		} else {
		    if(authUser == null || !authUser.equals(pruser)) {
			if (Dump.out.isDebugEnabled()) Dump.out.debug("checkAccessVt2 pruser forbidden!! authTenant="+
					authTenant+",prtenant="+prtenant+",authUser="+authUser+",pruser="+pruser+",isSA()="+isSA()+",bAdmin="+bAdmin);
			return false;
		    }
		}
	    }
	}
	return true;
    }

    // Runs the two-argument checkAccess and forwards when the result asks for it.
    // Returns false if a forward or error was sent.
    public boolean checkAccess(short action) throws IOException {
        CheckAccessResult ret = new CheckAccessResult();
        checkAccess(action, ret);
        if(CheckAccessResult.doForward(ret, this)) {
            return false;
        }
        return true;
    }

    public static class CheckAccessResult {
        public String go;
        public Integer errorStatusCode;

        /**
         * A forward takes precedence over an error status. Returns true when a response was
         * already sent.
         */
        public static boolean doForward(CheckAccessResult result, Bean bean) throws IOException {
            if(result.go != null) {
                bean.go(result.go);
                return true;
            }
            if(result.errorStatusCode != null) {
                bean.sendError(result.errorStatusCode);
                return true;
            }
            return false;
        }
        /**
         * Same test as doForward without sending anything.
         */
        public static boolean isForward(CheckAccessResult result) throws IOException {
            if(result.go != null) {
                return true;
            }
            if(result.errorStatusCode != null) {
                return true;
            }
            return false;
        }

        // NOTE:
        //   a forward request is answered with this error status for ajax calls.
        //
        private static final int AJAX_GO_STATUS_CODE = HttpServletResponse.SC_FORBIDDEN; // 403

        /**
         * Ajax callers cannot follow a page forward, so a forward is answered with the 403 status
         * instead. The response object is not written.
         */
        public static boolean doForwardAjax(CheckAccessResult result, Bean bean, JSONObject response) throws IOException {
            if(result.go != null) {
                bean.sendError(AJAX_GO_STATUS_CODE);
                return true;
            }
            if(result.errorStatusCode != null) {
                bean.sendError(result.errorStatusCode);
                return true;
            }
            return false;
        }
    }


}
