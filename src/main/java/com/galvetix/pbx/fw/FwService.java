/*
 * Runs the PBX as an IVRService: initService configures the SIP stack, loads the native library,
 * checks the license and builds the numbering, resource map and resource and event managers, and
 * afterStarting then builds room managers, loads routes and registers this object as the subscribe
 * listener. A static singleton field is set in initService and cleared in close. In multi-tenant
 * mode (UserManager.TNT) inbound sessions and G.729 sessions are split across per-tenant
 * RoomManagers. The inner provider logs registration results to numbered files of 50 lines each.
 * Subscribe events go to SubscribeData records looked up in SubscribeTable.
 */
package com.galvetix.pbx.fw;

import com.galvetix.admintool.autosync.UpdateNotifier;
import com.galvetix.common.Envrnmt;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.pbx.Dirs;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.IVRThread;
import com.galvetix.pbx.NVLUtil;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.PbxCallInfo;
import com.galvetix.pbx.common.PbxProductInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourceManager;
import com.galvetix.pbx.fw.route.RouteDistributorManager;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.pbx.plugin.stack.ExecInterface;
import com.galvetix.pbx.plugin.stack.ars_update;
import com.galvetix.pbx.plugin.stack.call_exec;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.pbxconsole.StatusBoard;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.CallEventListener;
import com.galvetix.tel.CallInfo;
import com.galvetix.tel.TelephoneInterface;
import com.galvetix.tel.sip.SipCallInfo;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SubscribeEventListener;
import com.galvetix.tel.sip.stack.jni.InviteHandler;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class FwService extends IVRService implements UpdateNotifier, SubscribeEventListener {

    /**
     * Spacing between room id ranges. 1000*1000*1000 is computed as an int (1,000,000,000, still
     * within int range) and then widened, so multiplying it by an instance id is done in long
     * arithmetic.
     */
    public static long INSTANCEID_MULTIPLIER = 1000 * 1000 * 1000;
    /**
     * Maps a tenant directory name to its RoomManager. It is used only when UserManager.TNT is set
     * and is accessed under this object's monitor.
     */
    public final HashMap hmRm = new HashMap();
    
    /**
     * Used only when UserManager.TNT is false. It is static, so it outlives a single FwService
     * until releaseAllRoomManagers clears it.
     */
    protected static RoomManager roommanSingleTenant;
    
    private RouteDistributorManager routeman;
    /**
     * Serializes reInitRouteManager so that two route reloads never run at the same time.
     */
    private static Object lockRegister = new Object();
    public static ResourceManager rscman;
    public static EventManager evman;

	/**
	 * Set to true as the last step of afterStarting.
	 */
	public boolean initializeCompleted = false;
    public boolean userMediaAgent = false;
    /**
     * ai is the total inbound session budget from initializeLineCount, and aai is how much of it
     * has been handed to tenant RoomManagers so far. cg and acg do the same for the G.729 limit.
     */
    public int ai = 0;
    public int aai = 0;
    public int cg = 0;
    public int acg = 0;
    
    public Object lockCounter = new Object();
    public int concurrentCalls = 0;
    public int peakConcurrentCalls = 0;
    public int totalCalls = 0;
    public int concurrentG729Sessions = 0;
    public int peakConcurrentG729Sessions = 0;
    public int totalG729Sessions = 0;
    
    /**
     * Singleton set by initService and cleared by close; getInstance returns null outside that
     * window.
     */
    protected static FwService fw = null;

	/**
	 * Loopback until initService finds a pbx.localif address; after that it keeps that address for
	 * the rest of the JVM, because the change only happens while it is still loopback.
	 */
	public static String MS_ADDRESS = "127.0.0.1";

	/**
	 * Media server "host:port", built from MS_ADDRESS and vm.com.galvetix.tel.sip.localport.
	 */
	public String msdomain;
	
	public VirtualNumbering numbering;
	public ResourceMap resourceMap;
    public EventThreadManager etmRoom;
    public EventThreadManager etmTalker;
    
    /**
     * Returns the static NOTIFIER_PRIORITY, so every instance reports the same value.
     */
    public int noifierPriority(){
    	return NOTIFIER_PRIORITY; 
    }
    public static int NOTIFIER_PRIORITY = 1;
    
    public static FwService getInstance(){
    	return fw;
    }

    /**
     * Shuts down in reverse order of setup. The room and talker event thread managers are closed
     * here only when they are separate objects, because in "event.thread.mini" mode they are the
     * base etm that super.close handles. Clearing fw last allows a new instance to call
     * initService.
     */
    public void close(){
        StatusBoard.close();

        releaseAllRoomManagers();

        if (etmRoom  != etm) {etmRoom.close();}
        if (etmTalker!= etm) {etmTalker.close();}

        super.close();

        fw = null;
    }

	protected void initService(Properties properties) throws Exception {
        String srt = null;

        // Mini mode shares the base class's event thread manager instead of starting two more.
        if ("true".equals(properties.getProperty("event.thread.mini"))) {
        	etmRoom  = etm;
            etmTalker= etm;
        }
        else {
            etmRoom = new EventThreadManager();
            etmTalker= new EventThreadManager();
        }

        // Guards the singleton, so a second instance fails while fw is still set.
        if (fw != null) {
            Dump.out.error("FwService.initService() already initialized.");
            throw new Exception("FwService.initService() already initialized.");
        }
        fw = this;

        // Adds a max-forwards default only when the property is missing or blank.
        if (properties.getProperty("net.sip.max-forwards","").trim().length() == 0) {
            properties.setProperty("net.sip.max-forwards",String.valueOf(Setting.MAXFORWARDS));
        }

        Setting.RTPMODE = -32768;
        Setting.initPayload();

		Setting.ACCESS_DOMAIN = null;

	    SipTelephone.AUTO_EX_CODEC = true;

        // workpath is the parent of workdir, or workdir itself when it has no parent. For example,
        // "/opt/pbx/work" gives "/opt/pbx", while "." has no parent File and stays ".".
        srt = properties.getProperty("workdir",".");
        File f = new File(srt);
        properties.setProperty("logpath",StringUtilEx.getOne(Dirs.PBX_SETTING_ROOT,f.getAbsolutePath()) + "/logs");
        File pf = f.getParentFile();
        properties.setProperty("workpath",(null == pf)?srt:pf.getAbsolutePath());

        // A key such as "pbx.tone=x" also adds "tone=x", which overrides any plain "tone" entry;
        // the prefixed key stays. The pairs are collected in a separate map first because putting
        // into dtmf while iterating its entrySet would break the iteration. A missing file leaves
        // dtmf null for loadLib.
        Properties dtmf = Util.loadPropertiesNullIfNotExist(srt+"/dtmf.properties");
        if (dtmf != null){
            HashMap mapPbxDtmf = null;
            String key;
            for (Iterator it = dtmf.entrySet().iterator(); it.hasNext();){
                Map.Entry me = (Map.Entry)it.next();
                key = (String)me.getKey();
                if (key.startsWith("pbx.")){
                    if (mapPbxDtmf == null){
                        mapPbxDtmf= new HashMap();
                    }
                    mapPbxDtmf.put(key.substring(4),(String)me.getValue());
                }
            }
            if (null != mapPbxDtmf){
                dtmf.putAll(mapPbxDtmf);
            }
        }

        // The static UserManager state is set up once per JVM; a later FwService reuses it.
        if (!UserManager.isInitializedStatic()) {
            UserManager.initStatic(getWorkDir(),properties.getProperty("saroot","."));
            UserManager.initLicense(getRootDir(),getWorkDir()+"/logs/lf.txt","","",timer,false,"");
        }

        if (false == InviteHandler.loadLib(getNativeLibDir(),properties,dtmf)) {
            throw new Exception("Could not start FwService");
        }

        // Points the SIP stack at the mediarelay.jni handler plugins; newInviteHandler and
        // newSubscribeHandler below return classes from that package.
        properties.setProperty("net.sip.handler.plugins.pkg", "com.galvetix.pbx.fw.stack.mediarelay.jni");
        properties.setProperty("net.sip.event.refresh.session", "true");

        SipTelephoneProvider.setTimer(timer);
        UserManager.setMirrorUpdateNotifier(this);

        com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler.CLOSE_RES_INFO_481 = false;

        String msPort = properties.getProperty("vm.com.galvetix.tel.sip.localport");
        msdomain = MS_ADDRESS + ":" + msPort;
        String localIf = properties.getProperty("pbx.localif","").trim();
        if (0<localIf.length()){
            String localIP = properties.getProperty("net.net"+(localIf)+".interface","").trim();
            if (0<localIP.length()){
                if (proxy.startsWith("127.0.0.1")){
                    int pos = proxy.indexOf(':');
                    if (0<=pos){
                        proxy = localIP + proxy.substring(pos);
                    } else {
                        proxy = localIP;
                    }
                }
                if ("127.0.0.1".equals(MS_ADDRESS)){
                    MS_ADDRESS= localIP;
                    msdomain = MS_ADDRESS + ":" + msPort;
                }              
            }
        }

        TalkingRoom.initActionSettings();
        Properties p;
        String shp = null;
        String version = null;
        // SHP and VER come encrypted from the license file and are decrypted, and empty values
        // count as absent. A non-empty route.d.ver property takes precedence over VER.
        if (null != (p = Util.loadPropertiesNullIfNotExist(UserManager.getCFileName()))){
            shp = p.getProperty("SHP");
            if (shp == null || shp.length() == 0) {
                shp = null;
            }
            else {
                shp = EasyCryptoUtil.dec(shp);
            }
            
            version = properties.getProperty("route.d.ver");
            
            if (version != null && version.length() != 0){
                
            } else {
                version = p.getProperty("VER");
            
                if (null != (version)  &&  0<version.length() ) {
                    version = EasyCryptoUtil.dec(version);
                } else {
                    version = null;
                }
            }
        }
        String strProduct = shp;

        // In ARS_TYPE_D mode the product info is "<shp>/<version>"; otherwise it is just shp.
        if ( UserManager.ARS_TYPE_D ) {
            PbxProductInfo.set(strProduct + "/" + version );
        } else {
            PbxProductInfo.set(strProduct);
        }

        // The license is checked only after product info is set, so the failure happens with the
        // product string already recorded.
        if (false == UserManager.hasLicense()) {
            throw new Exception("License Error. Could not start FwService");
        }

        // Both branches create the same VirtualNumbering. They differ only in which Setting flag
        // they change.
        if ( UserManager.TNT ) {
            Setting.ALLOW_NO_ROUTE_CALL = false;
            numbering = new VirtualNumbering();
        } else {
            Setting.G729_SHARED = true;
            numbering = new VirtualNumbering();
        }

        RoomManager.ex_concurrent = UserManager.getExConcurrent();

        numbering.initialize(this);

        // Each instance's room id counter starts in its own block: pbx.instanceid 2 (default 1)
        // starts at 2,000,000,000.
        if (Setting.UNIQ_ROOMID) {
            Room.nStaticInstanceId = StringUtil.toInt(properties.getProperty("pbx.instanceid"), 1);
            Room.nStaticRoomIdCounter = Room.nStaticInstanceId * INSTANCEID_MULTIPLIER;
        }

        // Any failure falls back to the default ResourceMap. This includes a missing property
        // (Class.forName(null) throws NullPointerException), an unknown class, or a class that is
        // not a ResourceMap.
        try {
            resourceMap = (ResourceMap)Class.forName(properties.getProperty("pbx.resourcemap.class")).newInstance();
        } catch (Exception e) {
        }
        if (resourceMap == null) {
            resourceMap = new ResourceMap();
        }
        resourceMap.initialize(this);

        // ResourceManager & EventManager
        rscman = new ResourceManager();
        evman  = new EventManager();
        
        // The license G.729 limit becomes the budget that initRoomManager and refreshTenant split
        // among tenants.
        cg = UserManager.getG729Limit();

        RouteDistributorManager.initStatic();

        // Registers objects with dump_obj under short names; "tm" is added only in multi-tenant
        // mode.
        if (UserManager.TNT) {
            dump_obj.addDebugObject("tm",this);
        }
        dump_obj.addDebugObject("fw",this);
        dump_obj.addDebugObject("etmrm",etmRoom);
        dump_obj.addDebugObject("etmtk",etmTalker);

    }

    /**
     * In multi-tenant mode an unknown tenant returns null. In single-tenant mode the name is
     * ignored and the one manager, possibly null before initRoomManager, is returned.
     */
    public synchronized RoomManager getRoomManager(String tenantName) {
        if (UserManager.TNT) {
            return (RoomManager)hmRm.get(tenantName);
        }
        else {
        	return roommanSingleTenant;
        }
    }

    public synchronized int getTenantCount() {
        if (UserManager.TNT) {
            return hmRm.size();
        }
        return 1;
    }

    /**
     * Finishes every existing manager before dropping the references, so each tenant gets its
     * finish call before it is discarded.
     */
    private synchronized void releaseAllRoomManagers() {
        if (UserManager.TNT) {
            for (Iterator it = hmRm.entrySet().iterator(); it.hasNext();) {
                ((RoomManager)((Map.Entry)it.next()).getValue()).finish();
            }
            hmRm.clear();
        }
        else {
            if (roommanSingleTenant != null) {
            	roommanSingleTenant.finish();
            	roommanSingleTenant = null;
            }
        }
    }

	/**
	 * Rebuilds all room managers from scratch. A tenant is any subdirectory of
	 * PBX_SETTING_ROOT/tenant that holds a tenant.properties file. Each tenant is offered what the
	 * earlier ones left, so with ai=25 a first tenant taking 10 leaves 15 for the next. Because
	 * listFiles has no fixed order, which tenant gets less when budgets run out can vary. A
	 * missing tenant directory yields null and no managers.
	 */
	public synchronized void initRoomManager() {
        releaseAllRoomManagers();

        if (! UserManager.TNT) {
        	roommanSingleTenant = new RoomManager(this, UserManager.SINGLE_TENANT);
        	roommanSingleTenant.initialize(ai, cg);

            numbering.loadAllUsers(UserManager.SINGLE_TENANT, roommanSingleTenant);
        }
        else {
            aai = 0;
            acg = 0;
            File[] fl = new File(Dirs.PBX_SETTING_ROOT+"/tenant").listFiles();

            for (int i=0; fl != null && i<fl.length; i++) {
                if (fl[i].isDirectory() && (new File(fl[i].getAbsolutePath() + "/tenant.properties").isFile())){
                    String tenantDir = fl[i].getName();

                    RoomManager rm = new RoomManager(this, tenantDir);
                    rm.initialize(ai-aai, cg-acg);
                    aai += rm.ai;
                    acg += rm.cg;

                    hmRm.put(tenantDir, rm);

                    numbering.loadAllUsers(tenantDir, rm);
            	}
            }
        }
    }

    /**
     * Does nothing in single-tenant mode. A new tenant is offered the unallocated remainder. An
     * existing tenant is offered the remainder plus its own current share, and the totals change
     * by the difference: with ai=25, aai=20 and a tenant holding 8, it is offered 13, and if it
     * now takes 10, aai becomes 22.
     */
    public synchronized void refreshTenant(String tenantDir) {
        if (! UserManager.TNT) {
            return;
        }

        RoomManager rm = getRoomManager(tenantDir);
        if (rm == null){
            rm = new RoomManager(this,tenantDir);
            rm.initialize(ai-aai, cg-acg);
            aai += rm.ai;
            acg += rm.cg;
            hmRm.put(tenantDir,rm);
        }
        else {
            int oldai = rm.ai;
            int oldcg = rm.cg;
            rm.reinit(ai-aai+oldai, cg-acg+oldcg);
            aai += (rm.ai - oldai);
            acg += (rm.cg - oldcg);
        }
        numbering.loadAllUsers(tenantDir, rm);

        rm.tm.initTenantLicense();
    }

    /**
     * An inner class, so its callbacks reach the enclosing service's route manager through
     * getRouteManager.
     */
    public class FwSipTelephoneProvider extends SipTelephoneProvider
    {
            public boolean useBssOnTheSameMachine() { return IVRService.BSS_ON_SAME_MACHINE; }

        public SIPheader sh = new SIPheader();
        /**
         * Line terminator written after each message; "\n".getBytes uses the platform default
         * charset.
         */
        public byte[] CR = "\n".getBytes();
        /**
         * Counts messages written. writeMessage uses it to choose the file index and when to
         * rotate.
         */
        public int messagecount = 0;
        public FileOutputStream foutMsg;

        public String msgdir = Dirs.PBX_SETTING_ROOT + "/logs/pbxmsgs";

        /**
         * Prepares msgdir with FileUtil.makeEmptyDir before the provider is initialized.
         */
        public FwSipTelephoneProvider(Properties properties, String workDir) throws Exception {
            FileUtil.makeEmptyDir(new File(msgdir));
            initialize(properties);
        }

        public void close() {
            super.close();

            IOUtil.flushAndClose(foutMsg);
        }

        /**
         * Registration credentials come from the route manager, which decides the key for each
         * registered record.
         */
        public KeyRecord eventAuth(RegisteredRecordClient rrc) {
            KeyRecord krc;
            krc = getRouteManager().requestRegistrationKey(rrc);

            return krc;
        }

        /**
         * Result code 1 is the only success passed to registerResult. Code 0 means unregistered, 2
         * and 6 mean timeout, 5 means expired and 4 is an auth error with the response code. Any
         * other code is a failure with the code and its reason phrase. substring(5) drops the year
         * and its separator from the timestamp.
         */
        public void eventChangeRegisterResult(RegisteredRecordClient rrc) {
            StringBuffer sbl =new StringBuffer(40);
            sbl.append( dateUtil.toYYYY_MM_DD_HH_MM_SS(new Date()).substring(5) );
            sbl.append(": ");
            
            boolean result = false;
            switch (rrc.result) {
            case 0:
                sbl.append(SystemLog.UNREGISTERED);
                sbl.append(" - ");
                sbl.append(rrc.urlAlias);
                break;
            case 2:
            case 6:
                sbl.append(SystemLog.REGISTER_TIMEOUT);
                sbl.append(" - ");
                sbl.append(rrc.urlAlias);
                break;
            case 1:
                sbl.append(SystemLog.REGISTER_SUCCESSFUL);
                sbl.append(" - ");
                sbl.append(rrc.urlAlias);
                result = true;
                break;
            case 5:
                sbl.append(SystemLog.REGISTER_EXPIRED);
                sbl.append(" - ");
                sbl.append(rrc.urlAlias);
                break;
            case 4:
                sbl.append(SystemLog.REGISTER_AUTH_ERROR);
                sbl.append(rrc.response);
                sbl.append(SystemLog.REGISTER_AUTH_ERROR2);
                sbl.append(" - ");
                sbl.append(rrc.urlAlias);
                break;
            default:
                sbl.append(SystemLog.REGISTER_FAILED);
                sbl.append(" (");
                sbl.append(rrc.response);
                // A failed phrase lookup is ignored, so the line still carries the numeric
                // response code.
                try {
                    sbl.append(" ");
                    sbl.append(SIPheader.getResponsePhrase(rrc.response));                    
                }
                catch (Exception e) {}
                sbl.append(") - ");
                sbl.append(rrc.urlAlias);
                break;
            }
            getRouteManager().registerResult(result,rrc);

            // substring(16) strips the "MM-DD HH:MM:SS: " prefix when the formatter yields 19
            // characters, so SystemLog gets the bare message and the file keeps the timestamp.
            // Codes 0 and 1 are logged as info and all others as errors.
            String ls = sbl.toString();
            switch (rrc.result){
                case 0:
                case 1:
                    SystemLog.out.info(ls.substring(16));
                    break;
                default:
                    SystemLog.out.error(ls.substring(16));
                    break;
            }
            writeMessage(ls);
        }

        /**
         * Rotates files every 50 messages: messages 0-49 go to 0.txt and 50-99 go to 1.txt, and
         * each file is opened in append mode. It is synchronized because the counter and stream
         * are shared. On failure the message goes to Dump and the count is not advanced, so the
         * next call retries the same file.
         */
        public synchronized void writeMessage(String msg){
            try {
                int i = messagecount / 50;
                if (messagecount % 50 == 0) {
                    if (foutMsg != null) {foutMsg.close();}
                    foutMsg = null;
                }
                if (foutMsg == null) {
                    foutMsg = new FileOutputStream(new StringBuffer(40).append(msgdir).append("/").append(i).append(".txt").toString(),true);
                }

                foutMsg.write(msg.getBytes("UTF8"));
                foutMsg.write(CR);
                messagecount++;
            }catch(Exception e){
                Dump.out.error(msg);
                Dump.out.error("", e);
            }
        }

        /**
         * Every telephone the provider creates gets a RingingEventListener.
         */
        protected TelephoneInterface createNewTelephone(Properties properties)
            throws IllegalStateException, ClassNotFoundException, InstantiationException, IllegalAccessException {

            SipTelephone sp = (SipTelephone)super.createNewTelephone(properties);
            sp.setCallEventListener(new RingingEventListener());
            return sp;
        }

        /**
         * Re-registers on a new thread so the IP-change callback returns without waiting. Failures
         * are only logged.
         */
        public void eventExtIPchanged(String oldIP, String currentIP){
            new Thread() {
                    public void run() {
                        try {
                            getRouteManager().registerAll(true, true);
                        } catch (Exception e) {
                            Dump.out.error("", e);
                        }
                    }
                }.start();
		}

		/**
		 * Call records are created as PbxCallInfo, so other code can cast SipCallInfo from this
		 * provider to that type.
		 */
		public SipCallInfo newSipCallInfo(){
            return new PbxCallInfo();
        }
        
    
        public HandlerPlugin newInviteHandler(Envrnmt envrnmt) {
            return new com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler();
        }
        
        public HandlerPlugin newSubscribeHandler(Envrnmt envrnmt){
            return new SubscribeHandler();
}

    }

	/**
	 * eventRinging always returns true, and changeTheOtherPartyCodec does nothing.
	 */
	class RingingEventListener implements CallEventListener {
		public boolean eventRinging(SipTelephone sp, CallInfo callInfo) {
			return true;
		}

		public void changeTheOtherPartyCodec(SipTelephone sp) {
		}
    }

    /**
     * Prints "start-code=0" once startService returns. A SocketTimeoutException or BindException
     * exits with -104 and any other Throwable exits with -200, and each code is printed before
     * exit.
     */
    public static void main(String[] av) {

        try {
            initSystemProperties();

            Properties systemProperties = System.getProperties();
            systemProperties.setProperty("sipclient.exit.onclose","true");
            FwService pbx = new FwService();
            pbx.initialize(systemProperties);
            pbx.startService();
            System.out.println("start-code=0");
        }catch(Throwable th){
            th.printStackTrace(System.out);
            Dump.out.error("", th);
            if (th instanceof SocketTimeoutException || th instanceof BindException) {
                System.out.println("exit-code=-104");
                System.exit(-104);
            }
            else {
                System.out.println("exit-code=-200");
                System.exit(-200);
            }
        }
    }

    /**
     * With the default 25 outbound sessions, inbound is 50. In multi-tenant mode the recording
     * term also uses 50, giving 2*50+4*25+50=250 total lines before the ADD_* extras. In
     * single-tenant mode the recording term uses Setting.MAX_CONCURRENT_RECORDING instead. ai,
     * which defaults to 25, is separate from these line counts.
     */
    protected void initializeLineCount(Properties p) {
        int oc = StringUtil.toInt(p.getProperty("outboundsessioncount"),25);
        nInboundCount    = 2*oc;

        int ii=Setting.MAX_CONCURRENT_RECORDING;
        if (UserManager.TNT) {
            ii = nInboundCount;
        }
        nTotalLineCount  = 2*ii + 4*oc + nInboundCount;

        nInboundCount    += Setting.ADD_INBOUND_PHONE;
        nTotalLineCount  += Setting.ADD_OUTBOUND_PHONE;

        ai = StringUtil.toInt(p.getProperty("inboundsessioncount"),25);
    }

    protected String getAppShortName() {
        return "PBX";
    }

    public void flushConsole(){
        System.out.print("");
    }

    /**
     * A fresh RouteDistributorManager is initialized from the current routeman, so routes reload
     * without this method replacing routeman itself.
     */
    public void reInitRouteManager(boolean refresh, String routeTableName) throws Exception {
		synchronized(lockRegister)  {
            new RouteDistributorManager(this).initManager(routeman, refresh, routeTableName);
        }
    }

    public void setRouteManager(RouteDistributorManager rm) {
        routeman = rm;
    }

    public RouteDistributorManager getRouteManager() {
        return routeman;
    }

    /**
     * Diagnostic dump showing waiting and stocked phones and the ARS session table.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("<FwService>");
        sb.append("\nphone-waiting:");
        sb.append( getProvider().sc.listWaitEntry.size() );
        sb.append("\nphone-stock:");
        sb.append( getProvider().getStockCount() );
        sb.append("\nARS:");
        sb.append( RouteDistributorManager.getSessionTableString() );
        return sb.toString();
    }

    public void updatedNotify(String updatePlace) {
    	
    }

    /**
     * Refreshes go to the SubscribeData's handler. Any other record, a missing record or an
     * exception instead terminates the subscription through its SubscribeFrame, if one exists.
     */
    public void eventSubscribeRefresh(HandlerPlugin plugin, int subscribeId, Content content){
        try{
            SubscribeRecord sr = (SubscribeRecord)SubscribeTable.get(subscribeId);
            if (sr instanceof SubscribeData){
                SubscribeData sd = (SubscribeData)sr;
                sd.getSubscribeEventInterface().eventSubscribeRefresh(sd);
                return;
            }            
        }catch(Exception ee){
            Dump.out.error("",ee);
        }
        SubscribeFrame sf = SubscribeFrame.getSubscribeHandler(subscribeId);
        if (null != sf){
            try{ sf.doTerminateSubscribe(subscribeId, null); }
            catch(Exception e){
                Dump.out.error("",e);
            }
        }
    }

    public void eventTimeout(HandlerPlugin plugin){
    }

    /**
     * Accepts only when the record is SubscribeData, the handler reports a first subscribe and the
     * content initializes the record. The handler's answer then decides. Exceptions, such as a
     * null or non-SubscribeHandler frame, are logged and the request is refused.
     */
    public boolean eventSubscribeRequired(HandlerPlugin plugin, int subscribeId,
            String text1, String text2, String text3, Content content){
        try {
            SubscribeRecord sr = (SubscribeRecord)SubscribeTable.get(subscribeId);
            if (!(sr instanceof SubscribeData)){
                return false;
            }
            SubscribeHandler sh = (SubscribeHandler)SubscribeFrame.getSubscribeHandler(subscribeId);
            if (!sh.isFirstSubscribe()){
                return false;
            }
            SubscribeData sd = (SubscribeData)sr;
            if (!sd.initialize(content)){
                return false;
            }
            return sd.getSubscribeEventInterface().eventSubscribeRequired(sd);
        }catch(Exception ee){
            Dump.out.error("",ee);
        }
        return false;
    }

    /**
     * Records that are not SubscribeData are ignored; nothing is terminated here.
     */
    public void eventUnsubscribe(HandlerPlugin plugin, int subscribeId, Content content){
        try {
            SubscribeRecord sr = (SubscribeRecord)SubscribeTable.get(subscribeId);
            if (!(sr instanceof SubscribeData)){
                return;
            }
            SubscribeData sd = (SubscribeData)sr;
           sd.getSubscribeEventInterface().eventUnsubscribe(sd);
        }catch(Exception ee){
            Dump.out.error("",ee);
        }
    }

    protected String getServiceName() {
        return "pbx";
    }

    public NVLUtil getNVL() {
        return nvl;
    }

    protected IVRThread getIVR(Properties properties) throws Exception {
        return new FwThread();
    }

    public String getPrefix() {
        return "fw.";
    }

    /**
     * Runs the startup steps in order: status board, then room managers, then routes. A route load
     * failure is logged and does not stop startup. The subscribe listener and initializeCompleted
     * come last.
     */
    protected void afterStarting(Properties properties) {

        StatusBoard.open(this);

        initRoomManager();

        try {
            reInitRouteManager(true,"");
        }catch(Exception ee){
            Dump.out.error("",ee);
        }
        // "call_exec route_update" (the admin's PbxExecRouteUpdate) reloads the routes as ars_update does
        call_exec.add("route_update", new ExecInterface() {
            public String exec(String param) {
                return new ars_update().exec(param);
            }
        });
        
        getProvider().setSubscribeEventListener(this);
        
        initializeCompleted = true;
    }

    /**
     * The provider from this method is the FwSipTelephoneProvider that writeMessage below casts
     * to.
     */
    protected SipTelephoneProvider newSipTelephoneProvider(Properties properties) throws Exception {  
        return new FwSipTelephoneProvider(properties, getWorkDir());
    }

    /**
     * Fills in the PBX and media server ports only when absent, so explicit properties win.
     */
    protected void initializeLocalPort(Properties p) {
        if (p.getProperty("com.galvetix.tel.sip.localport") == null) {
            p.setProperty("com.galvetix.tel.sip.localport", String.valueOf(Setting.PBX_PORT));
        }
        if (p.getProperty("vm.com.galvetix.tel.sip.localport") == null) {
            p.setProperty("vm.com.galvetix.tel.sip.localport", String.valueOf(Setting.MS_PORT));
        }
    }
    
    /**
     * Delegates to the provider's rotating message files. It depends on getProvider returning the
     * FwSipTelephoneProvider that newSipTelephoneProvider creates.
     */
    public void writeMessage(String log){
        ((FwSipTelephoneProvider)getProvider()).writeMessage(log);
    }
}
