/*
 * Keeps one tenant's set of live call rooms, the tenant's session and G.729 counters, park-number
 * allocation and the user-to-conference-room map, and turns a dialled target into a room. findRoom
 * and actionTransferInRoom strip leading in-dial commands, then test prefixes in a fixed order.
 * The result is a resource reservation, a call or park pickup, an intrusion into another room, or
 * a new TalkingRoom built by callStarting. The rooms set is guarded by its own monitor: readers
 * copy its reference array and size under the lock, then scan outside it and skip null slots.
 * Pickup and intrusion post an event to candidate rooms, then wait on the request object in 100 ms
 * steps until a room marks it picked.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.lite.IdentifyRSetC;
import com.galvetix.lite.Lst;
import com.galvetix.lite.RSet;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.PbxCallInfo;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.IncomingPhase;
import com.galvetix.pbx.fw.phase.QueuingManager;
import com.galvetix.pbx.fw.phase.TalkingPhase;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.plugin.stack.DialPluginInterface;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.pbxconsole.StatusBoard;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.IOUtil;
import com.galvetix.util.MathUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;
import com.galvetix.util.regex.RegexBatch;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Built once per tenant (or once when tenants are off); initialize must run after construction,
 * because ai and cg stay 0 until then and canHaveMoreConcurrent refuses every call.
 */
public class RoomManager {
	public final FwService sv;
	public final CTIAgentManager tm;
	
	/**
	 * Set from outside; finish releases its subscription data only when one was set.
	 */
	public StatusBoard statusboard=null; //Status表示

	public final QueuingManager qm;
	public PbxEventPlugin pbxplugin = null;
	public final String tenant;
	/**
	 * Park numbers currently handed out, kept in insertion order so getParkNumber can reuse the
	 * oldest; every access synchronizes on the list itself.
	 */
	protected Lst sPark = new Lst(20);
    /**
     * Digit count of maxParkNum as an integer, set in the constructor; assignParkNumber rejects
     * any number of another length, and getParkNumber zero-pads to it.
     */
    protected int parkDigitLength = 2;
    /**
     * Text bounds of the park range; findRoom and actionTransferInRoom compare dialled strings to
     * them lexically, which matches numeric order only because the lengths are checked equal
     * first.
     */
    protected String strMinParkNum = "";
    protected String strMaxParkNum = "";
    protected int minParkNum        = 1;
    protected int maxParkNum        = 0;
	/**
	 * Numeric park pickup is on only when this global switch and the per-tenant flag are both set;
	 * the flag is true when minParkNum <= maxParkNum.
	 */
	public static boolean USE_PARK1 = false;
	public boolean bUsePark1 = false;
	public boolean usePark1() { return USE_PARK1 && bUsePark1; }
	/**
	 * All active rooms; activateRoom adds and inactivateRoom removes. Scans take the reference
	 * array outside the lock, so slots can be null or change and every loop checks for null.
	 */
	public final RSet rooms = new IdentifyRSetC(24);
	
	/**
	 * Maps a user name to the conference room that user opened; guarded by synchronizing on the
	 * map, and entries are dropped in exitConference when the room is inactivated.
	 */
	protected HMap hConfUserRoom = new HMap(6);
  	/**
  	 * Sessions in use for this tenant, changed only through changeConcurrentCounter and compared
  	 * with ai plus ex_concurrent.
  	 */
  	protected int  cntConcurrent          = 0;
  	protected int  cntConcurrentG729      = 0;
  	/**
  	 * Used instead of cntConcurrentG729 when Setting.G729_SHARED is on, so all RoomManager
  	 * instances share one G.729 count checked against sv.cg.
  	 */
  	static protected int cntConcurrentG729Shared = 0;
  	protected static int  ex_concurrent = 0;
  	
    /**
     * Limits filled by initialize and reinit; in tenant mode ai and cg are the tenant values
     * capped by the server-wide ones passed in.
     */
    public int ai = 0; // allowed initial talker
  	public int cg = 0; // allowed g729 voip license
  	public int rd = 0;
  	
  	/**
  	 * The tenant's own subdirectory under the service work dir when tenants are on, else the work
  	 * dir itself.
  	 */
  	protected final String workdir;
  	
	/**
	 * Registered as a debug object so a dump shows the sizes of the five resource maps below.
	 */
	protected final DumpRsc dr = new DumpRsc(); 
	public byte needsCheckCallParameter = 0;
	/**
	 * These maps and the list are registered with dump_obj in the constructor, and DumpRsc reports
	 * their sizes.
	 */
	public final HMap targetResourceWatcher = new HMap(30);
	public final HMap targetRouteResourcePublisher = new HMap(30);
	public final HMap targetUserResourcePublisher = new HMap(30);
    public final HMap resourceParkingTalker = new HMap(8);
    public final AryLst parkUpdates = new AryLst(10);
    
    /**
     * Scheduled on the shared FwService timer in the constructor and run every
     * Setting.DEADLOCK_TIME ms.
     */
    protected final DeadLockCleaner cleaner;
  	
	protected boolean bFinished = false;
	public Lst recorder = new Lst(10);
	/**
	 * In-dial command strings with a leading "*" added to the Setting values; applyParameters
	 * matches the bare Setting values.
	 */
	static public final String MID_RECORD_OFF = "*"+Setting.RECORD_OFF_COMMAND;
	static public final String MID_RECORD_ON  = "*"+Setting.RECORD_ON_COMMAND;
	static public final String MID_SILENT  = "*"+Setting.SILENT_COMMAND;

	
    public class TalkerCallAttibute {
    	public boolean initialRecording = false;
    }
	
    public static class IncomingInfo {
    	public boolean scaline = false;
    }
    
    /**
     * Formats one line per map as name, colon and current size, each ending in CRLF.
     */
    public class DumpRsc {
    	public String toString(){
    		StringBuffer sb = new StringBuffer();
    		sb.append("TargetResourceWatcher:"+targetResourceWatcher.size()+"\r\n");
    		sb.append("TargetRouteResourcePublisher:"+targetRouteResourcePublisher.size()+"\r\n");
    		sb.append("TargetUserResourcePublisher:"+targetUserResourcePublisher.size()+"\r\n");
    		sb.append("ResourceParkingTalker:"+resourceParkingTalker.size()+"\r\n");
    		sb.append("ParkUpdates:"+parkUpdates.size()+"\r\n");
    		return sb.toString();
    	}
    }

	/**
	 * Reads the park range from properties and registers debug objects, then builds the agent and
	 * queuing managers and schedules the dead-lock cleaner. Bounds of different lengths fall back
	 * to "1" and "0", which gives min > max and so turns numeric park pickup off. For example,
	 * "700" and "799" give minParkNum 700, maxParkNum 799, bUsePark1 true and parkDigitLength 3.
	 */
	public RoomManager(FwService sv, String tenant) {
		this.sv = sv;
		this.tenant = tenant;
		if (UserManager.TNT) {
			workdir = sv.getWorkDir() + "/tenant/" + tenant;
		} else {
			workdir = sv.getWorkDir();
		}
		
		strMinParkNum = this.sv.getProperties().getProperty("park.number.min", Setting.MIN_PARK).trim();
		strMaxParkNum = this.sv.getProperties().getProperty("park.number.max", Setting.MAX_PARK).trim();
		// Equal lengths are needed because the dial-time range test compares strings, not numbers.
		if (strMinParkNum.length() != strMaxParkNum.length()) {
			strMinParkNum = "1";
			strMaxParkNum = "0";
		}
		// Text that fails to parse leaves the defaults 1 and 0, which also disables numeric park.
		minParkNum = StringUtil.toInt(strMinParkNum, minParkNum);
		maxParkNum = StringUtil.toInt(strMaxParkNum, maxParkNum);
		bUsePark1 = minParkNum <= maxParkNum;
		
		// In tenant mode the debug names carry the tenant so several managers can be dumped side
		// by side.
		if (UserManager.TNT) {
			dump_obj.addDebugObject("rm."+tenant, this);
			dump_obj.addDebugObject("rm."+tenant+".rsc", dr);
			dump_obj.addDebugObject("rm."+tenant+".rsc-trw", targetResourceWatcher);
			dump_obj.addDebugObject("rm."+tenant+".rsc-trrp", targetRouteResourcePublisher);
			dump_obj.addDebugObject("rm."+tenant+".rsc-turp", targetUserResourcePublisher);
			dump_obj.addDebugObject("rm."+tenant+".rsc-rpt",  resourceParkingTalker);
			dump_obj.addDebugObject("rm."+tenant+".rsc-pu",  parkUpdates);
		} else {
			dump_obj.addDebugObject("rm", this);
			dump_obj.addDebugObject("rm.rsc", dr);
			dump_obj.addDebugObject("rm.rsc-trw", targetResourceWatcher);
			dump_obj.addDebugObject("rm.rsc-trrp", targetRouteResourcePublisher);
			dump_obj.addDebugObject("rm.rsc-turp", targetUserResourcePublisher);
			dump_obj.addDebugObject("rm.rsc-rpt",  resourceParkingTalker);
			dump_obj.addDebugObject("rm.rsc-pu",  parkUpdates);
		}
		
		parkDigitLength = String.valueOf(maxParkNum).length();
		// tm is built and initialized before the queuing manager and cleaner; both of these get
		// this object, whose tm field is already set by then.
		tm = new CTIAgentManager(this, tenant, this.sv.getProperties());
		tm.initInstance();
		qm = new QueuingManager(this);
    	cleaner = new DeadLockCleaner();
    	// DEADLOCK_TIME is both the first delay and the period, so the first scan happens one
    	// period after construction.
    	FwService.timer.scheduleAtFixedRate(cleaner, Setting.DEADLOCK_TIME, Setting.DEADLOCK_TIME);
	}
    public boolean isFinished() {
        return bFinished;
    }
    /**
     * Sets the flag that isFinished reports; it does not touch the rooms or cancel the cleaner.
     */
    public void finish() {
        bFinished = true;
        if(statusboard!=null){
        statusboard.releaseRpcSubscribeData();
        }
    }
    
	/**
	 * Sets the session, G.729 and recording limits, then loads event plugins. In tenant mode each
	 * limit is the smaller of the tenant value and the argument: a tenant limit of 50 with ai=30
	 * gives 30. The recording limit is taken from the tenant without a cap. Plugin classes come
	 * from a comma-separated property and are built by reflection. A class that fails to load is
	 * logged and skipped. One plugin is used directly, and several are wrapped in
	 * MultiplePbxEventPlugin so one call reaches all of them.
	 */
	public void initialize(int ai, int cg) {
		if (UserManager.TNT) {
            this.ai = tm.getMaxTenantSessionCount();
            if (this.ai > ai) this.ai = ai;
            this.cg = tm.getMaxTenantG729Count();
            if (this.cg > cg) this.cg = cg;
            this.rd = tm.getMaxTenantRecordingCount();
		} else {
			this.ai = ai;
			this.cg = cg;
			this.rd = Setting.MAX_CONCURRENT_RECORDING;
		}
	    String pbxplugin_classes = this.tm.prop.getProperty("com.galvetix.pbx.pbxplugin", null);
        if (pbxplugin_classes != null) {
            String[] classes = StringUtil.separateToArrayWithTrim(pbxplugin_classes, ',');
            ArrayList lstplugin = new ArrayList();
            for (int i=0; i<classes.length; i++) {
                try {
    			    // Empty names, such as those from a trailing comma, are skipped rather than
    			    // passed to Class.forName.
    			    if (classes[i].isEmpty() == false) {
    				    Class pluginclass = Class.forName(classes[i]);
                        PbxEventPlugin pp = (PbxEventPlugin) pluginclass.newInstance();
                        lstplugin.add(pp);
    			    }
                } catch (Throwable e) { Dump.out.error("", e); }
            }
            if (lstplugin.size() == 1) {
                this.pbxplugin = (PbxEventPlugin)lstplugin.get(0);
                this.pbxplugin.init(this, this.tm.prop);
            } else if (lstplugin.size() > 1) {
                PbxEventPlugin[] pps =
                        new PbxEventPlugin[lstplugin.size()];
                lstplugin.toArray(pps);
                this.pbxplugin = new MultiplePbxEventPlugin(pps);
                this.pbxplugin.init(this, this.tm.prop);
            }
            // Remote procedures are added whenever the plugin property exists, even when no class
            // loaded.
            this.tm.addRemoteProcs();
		}
	}
	
	/**
	 * Reloads tenant properties and recomputes the limits from them, with missing values read as 0
	 * and capped by the arguments as in initialize. Outside tenant mode it only logs an error and
	 * leaves the limits as they were, but the plugin is still told to reinit.
	 */
	public void reinit(int ai, int cg) {
		tm.refreshTenantProperties();
		if (UserManager.TNT) {
			this.ai = StringUtil.toInt(tm.prop.getProperty("maxsessions", "0"), 0);
			if (this.ai > ai) this.ai = ai;
			this.cg = StringUtil.toInt(tm.prop.getProperty("g729license", "0"), 0);
			if (this.cg > cg) this.cg = cg;
			this.rd = StringUtil.toInt(tm.prop.getProperty("maxrecordingsessions", "0"), 0);
		} else {
			Dump.out.error("RoomManager.reinitLimits() Error.");
		}
		if (this.pbxplugin != null) {
			this.pbxplugin.reinit();
		}
	}
	
	/**
	 * Dump text: room count, sessions, and the shared or own G.729 count depending on
	 * Setting.G729_SHARED, then one line per room.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
    	sb.append("<RoomManager>");
		sb.append("\n");
    	sb.append("rooms:");
    	Room[] rms = this.getRooms();
    	sb.append(rms.length);
    	sb.append(";concurrent:");
    	sb.append(this.cntConcurrent);
		sb.append(";g729:");
		sb.append(Setting.G729_SHARED?RoomManager.cntConcurrentG729Shared:this.cntConcurrentG729);
		sb.append(";");
		sb.append("\n");
    	for (int i=0; i<rms.length; i++) {
    		sb.append(rms[i]);
    		sb.append("\n");
    	}
    	return sb.toString();
    }
    
	public int getRoomCount() {
		synchronized (rooms) {
			return rooms.objectCount();
		}
    }

    /**
     * Copies the set into an exact-size array under the lock, so callers get a stable snapshot.
     */
    public Room[] getRooms() { //dmp
    	Lst l=null;
    	synchronized (rooms) {
            Room[] rms = new Room[rooms.objectCount()];
            rooms.toArray(rms);
            return rms;
        }
    }
    
    /**
     * For the type "conf|user" each room is tried as a conf match first and then as a user match,
     * so a room appears at most once. Any other type is passed straight to dumpRoomStringIfMatch.
     * Each scan stops at the first null slot.
     */
    public String getRoomsString(String strType, String strKey) { // dmp
    	Room[] rms = this.getRooms();
    	if (strType.equals("conf|user")) {
    		StringBuffer sb = new StringBuffer(rms.length*100);
    		for (int i=0; i<rms.length; i++) {
    			Room r = rms[i];
    			if (r == null) break;
    			if (r.dumpRoomStringIfMatch(sb, "conf", strKey)) {
    				sb.append("\r\n");
    			} else if (r.dumpRoomStringIfMatch(sb, "user", strKey)) {
    				sb.append("\r\n");
    			}
    		}
    		return sb.toString();
    	} else {
	    	StringBuffer sb = new StringBuffer(rms.length*100);
	    	for (int i=0; i<rms.length; i++) {
	    		Room r = rms[i];
	    		if (r == null) break;
	    		if (r.dumpRoomStringIfMatch(sb, strType, strKey)) {
	    			sb.append("\r\n");
	    		}
	    	}
	    	return sb.toString();
    	}
    }
    
    /**
     * Linear scan of the snapshot; returns the first room whose ID equals oid, or null.
     */
    public Room getRoom(long oid) {
    	Room r;
		Object[] objs;
		int ossz;
    	synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
        for (int i=0; i<ossz; i++) { // CPU pw best
            r = (Room)objs[i];
            if(r!=null && r.getRoomID()==oid){
				return r;
            }
        }
        return null;
    }

	
	/**
	 * The key is prefixed with "~vw." before each room is asked to append; an empty string is
	 * returned when no room added anything.
	 */
	public String getVideoPhoneInfo(String c2s) {
		Object[] objs;
		int ossz;
		synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
		c2s = "~vw." + c2s;
		StringBuilder sb = new StringBuilder(100);
        for (int i=0; i<ossz; i++) {
			Room r = (Room)objs[i];
			if (r != null) {
				r.appendIfCanUseVideoPhones(sb, c2s);
			}
		}
		if (sb.length() == 0) return "";
		return sb.toString();
    }
	
	
	
	/**
	 * Returns the first room other than ignore that contains the user, or null.
	 */
	public Room getRoomHasTalker(String c2s, Room ignore) {
		Object[] objs;
		int ossz;
		synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
        for (int i=0; i<ossz; i++) {
			Room r = (Room)objs[i];
			if (r != null && r != ignore && r.existsUser(c2s)){
				return r;
			}
		}
		return null;
    }
	

    public int getTalkerCount(String user) {
		return tm.hcount.getCount(user);
    }

	/**
	 * For every room holding the user, posts one event per talker of that user, so a user with two
	 * talkers in one room gets two events. Each room's talkers are snapshotted under that room's
	 * talkers lock.
	 */
	public void sendRoomEventToUsers(String key, int eno, Object pay) {
		Object[] objs;
		int ossz;
        synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
        for (int i=0; i<ossz; i++) {
			Room r = (Room)objs[i];
			if (r != null && false != r.existsUser(key)) {
                Object[] oobjs;
                int oossz;
				synchronized (r.talkers) {
                    oobjs = r.talkers.getRefer();
                    oossz = r.talkers.referSize();
				}
				for(int ii=0; ii<oossz; ii++) {
					Talker utake=(Talker)oobjs[ii];
					if (utake != null && key.equals((utake.getUser()))) {
						r.postEvent(new PbxEvent(eno, utake, pay));
					}
				}
            }
		}
	}
	
	/**
	 * Same as the overload above except the ignore room is skipped.
	 */
	public void sendRoomEventToUsers(String key, int eno, Object pay, Room ignore) {
		Object[] objs;
		int ossz;
		int oossz;
        synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
        for (int i=0; i<ossz; i++) {
            Room r = (Room)objs[i];
			if (r != null && r != ignore && false != r.existsUser(key)) {
                Object[] oobjs;
				synchronized (r.talkers) {
					oobjs = r.talkers.getRefer();
					oossz = r.talkers.referSize();
				}
				for(int ii=0; ii<oossz; ii++){
					Talker utake=(Talker)oobjs[ii];
					if ( utake!=null && key.equals((utake.getUser()))){
									r.postEvent(new PbxEvent(eno, utake, pay));
								}
				}
            }
		}
	}
    
    /**
     * Asks each room in turn for the talker with this ID; returns the first hit or null.
     */
    public Talker getTalker(int oid) {
		Object[] objs;
		int ossz;
        synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
		for (int i=0; i<ossz; i++) {
			Room r=(Room)objs[i];
			if(r!=null){
			Talker utk= r.getTaker(oid);
			if (utk !=null){
				return utk;
			}
			}
		}
		return null;
	}
	
    /**
     * Posts event 101, with the user name as payload, to every room except ignore that holds the
     * user.
     */
    public void beepAnother(String user, Room ignore) {
	Object[] objs;
	int ossz;
        synchronized (rooms) {
            objs = rooms.getRefer();
            ossz = rooms.referSize();
        }
	for (int i=0; i<ossz; i++) {
		Room r = (Room) objs[i];
	    if (r != null && r != ignore && r.existsUser(user)) {
            r.postEvent(new PbxEvent(101, null, user));
		}
	}
    }

    
	/**
	 * Locks this and then sv.lockCounter, in that order, as changeConcurrentG729Counter does.
	 * Updates the tenant count and the service-wide current, peak and total counts. Only positive
	 * deltas add to the total: +1 then -1 leaves totalCalls one higher and concurrentCalls
	 * unchanged.
	 */
	public void changeConcurrentCounter(int delta) {
	    synchronized (this) {
	    	this.cntConcurrent += delta;
	    	synchronized (this.sv.lockCounter) {
	    		this.sv.concurrentCalls += delta;
	    		if (this.sv.peakConcurrentCalls < this.sv.concurrentCalls)
	    			this.sv.peakConcurrentCalls = this.sv.concurrentCalls;
	    		if (delta > 0)
	    			this.sv.totalCalls += delta;
	    	}
	    }
		Dump.out.debug("!!@@!! changeConcurrentCounter ="+this.cntConcurrent);
	}
	
	public int getConcurrentCounter() {
		return cntConcurrent;
	}
	
	/**
	 * Strictly greater: with ai=10, ex_concurrent=0 and 10 sessions this is false, so the limit is
	 * reached, not exceeded.
	 */
	public boolean canHaveMoreConcurrent() {
        return this.ai + ex_concurrent > this.cntConcurrent;
	}
	
	/**
	 * True only once the count is above the limit; at exactly the limit both this and
	 * canHaveMoreConcurrent return false.
	 */
	public boolean hasOverMaxConcurrent() {
		return this.ai + ex_concurrent < this.cntConcurrent;
	}
	
    /**
     * In shared mode the static count is guarded by the class lock and checked against sv.cg;
     * otherwise the instance count is guarded by this and checked against cg. Either way the
     * service-wide G.729 current, peak and total counts are updated under sv.lockCounter, taken
     * inside the first lock.
     */
    public void changeConcurrentG729Counter(int delta) {
		if (Setting.G729_SHARED) {
			synchronized (RoomManager.class) {
				if (Dump.DEBUG) Dump.out.debug("cg"+this.sv.cg+":"+RoomManager.cntConcurrentG729Shared+";"+delta);
				RoomManager.cntConcurrentG729Shared += delta;
		    	synchronized (this.sv.lockCounter) {
		    		this.sv.concurrentG729Sessions += delta;
		    		if (this.sv.peakConcurrentG729Sessions < this.sv.concurrentG729Sessions)
		    			this.sv.peakConcurrentG729Sessions = this.sv.concurrentG729Sessions;
		    		if (delta > 0)
		    			this.sv.totalG729Sessions += delta;
		    	}
	        }
			if (Dump.DEBUG) Dump.out.debug("!!@@!! changeConcurrentG729SharedCounter ="+RoomManager.cntConcurrentG729Shared);
		} else {
		    synchronized (this) {
		    	if (Dump.DEBUG) Dump.out.debug("cg"+this.cg+":"+this.cntConcurrentG729+";"+delta);
		    	this.cntConcurrentG729 += delta;
		    	synchronized (this.sv.lockCounter) {
		    		this.sv.concurrentG729Sessions += delta;
		    		if (this.sv.peakConcurrentG729Sessions < this.sv.concurrentG729Sessions)
		    			this.sv.peakConcurrentG729Sessions = this.sv.concurrentG729Sessions;
		    		if (delta > 0)
		    			this.sv.totalG729Sessions += delta;
		    	}
		    }
			if (Dump.DEBUG) Dump.out.debug("!!@@!! changeConcurrentG729Counter ="+this.cntConcurrentG729);
	    }
    }
	
    /**
     * Uses the same counter choice as changeConcurrentG729Counter; the test is strict, so at the
     * limit it returns false.
     */
    public boolean canHaveMoreConcurrentG729() {
		if (Setting.G729_SHARED) {
	        return this.sv.cg > RoomManager.cntConcurrentG729Shared;
		} else {
	        return this.cg > this.cntConcurrentG729;
		}
    }
	
    public boolean isActiveRoom(Room r) {
		synchronized (rooms) {
    		return this.rooms.contains(r);
		}
    }

	/**
	 * Removes the room and then every conference mapping to it, so a user can open a new
	 * conference afterwards.
	 */
	public void inactivateRoom(Room r) {
		synchronized (rooms) {
			rooms.remove(r);
		}
		exitConference(r);
	}
	
	/**
	 * The plugin hears the end before the room fires its own end event, the mirror of
	 * activateRoom.
	 */
	public void endPlugin(Room r){
		if(this.pbxplugin!=null)
			this.pbxplugin.endRoom(r);
		r.fireEventEnd();
	}
	/**
	 * Adds the room, then tells the plugin, then fires the room's begin event; it always returns
	 * true.
	 */
	public boolean activateRoom(Room r) {
		synchronized (rooms) {
			rooms.setNew(r);
		}
		if(this.pbxplugin!=null)
			this.pbxplugin.beginRoom(r);
		r.fireEventBegin();
		return true;
	}
	

	/**
	 * Reserves a park number chosen by the caller. Duplicates and numbers of the wrong length are
	 * refused. When numeric park is on, the value must lie in [minParkNum, maxParkNum]. With a
	 * length of 2, "5" is refused and "05" is checked as 5. Text that is not a number returns
	 * false through the NumberFormatException.
	 */
	public boolean assignParkNumber(String number) {
		synchronized (sPark) {
			if (sPark.contains(number)) return false;
			try {
				if (number.length() != parkDigitLength) return false;
				if (this.usePark1()) {
					int num = StringUtil.parseInt(number);
					if (this.minParkNum > num || this.maxParkNum < num) return false;
				}
				sPark.add(number);
				return true;
			} catch(NumberFormatException e) {
				return false;
			}
		}
	}
	
	/**
	 * When the set holds as many numbers as the range, the oldest is moved to the end and handed
	 * out again while still listed. Otherwise the scan starts at a random number, goes up to max,
	 * then wraps from min, and returns the first free zero-padded one. For example, with range
	 * 1..20, a start of 17 and 17 to 20 taken, "01" is tried next. It returns null if every number
	 * in the range is taken.
	 */
	public String getParkNumber() {
		synchronized (sPark) {
			if (sPark.size() >= this.maxParkNum - this.minParkNum + 1) {
				String number = (String)sPark.removeFirst();
				sPark.add(number);
				return number;
			}
			try {
				int index = MathUtil.random(this.minParkNum, maxParkNum);
				for (int i=index; i<=this.maxParkNum; i++) {
					String numb = StringUtil.rightAlignment(String.valueOf(i), parkDigitLength, '0');
					if (!sPark.contains(numb)) {
						sPark.add(numb);
						return numb;
					}
				}
				for (int i=this.minParkNum; i<index; i++) {
					String numb = StringUtil.rightAlignment(String.valueOf(i), parkDigitLength, '0');
					if (!sPark.contains(numb)) {
						sPark.add(numb);
						return numb;
					}
				}
				return null;
			} catch (Exception e) {
				Dump.out.error("", e);
			}
			return null;
		}
	}
	
	public void releaseParkNumber(String number) {
		synchronized (sPark) {
			sPark.remove(number);
		}
	}
	
	/**
	 * Only rooms in TalkingPhase can hold parked calls; returns the first whose phase reports this
	 * number parked.
	 */
	public Room lookupParkRoom(String number) {
		Object[] objs;
		int ossz;
		synchronized (this.rooms) {
            objs = this.rooms.getRefer();
            ossz = this.rooms.referSize();
        }
		for (int i=0; i<ossz; i++) {
			Room r = (Room)objs[i];
			if (r != null) {
				Phase p = r.getCurrentPhase();
				if (p instanceof TalkingPhase &&( (TalkingPhase)p ).existsParking(number)) {
					return r;
				}
			}
		}
		return null;
	}
	
	/**
	 * Consumes in-dial commands starting at index s, one after another, and returns the rest of
	 * the string. Record-off and record-on act only for users allowed to control recording. In a
	 * room they post event 75 (stop, beep suppressed) or 74 (start, only if not already
	 * recording). Before a room exists they set recPrepareState instead. Silent mutes the talker,
	 * and a three-character function command sets the talker's function char. For example,
	 * record-on, then silent, then "201" returns "201" with both applied.
	 */
	public static String applyParameters(Talker t, String strOrig, int s) {
		UserInfo ui = t.getUserInfo();
		Room r = t.getRoom();
		for (;;) {
			if (StringUtilEx.equalsSubseq(strOrig, s, Setting.RECORD_OFF_COMMAND, 0, Setting.RECORD_OFF_COMMAND.length())) {
				if (ui != null && ui.operationRecording()) {
					if (r != null) {
						if (((User)t).recorder != null) {
							((User)t).recorder.setSuppressBeep(true);
							r.postEvent(new PbxEvent(75, t, t));
						}
					} else {
						((User)t).recPrepareState = 0;
					}
				}
				s += Setting.RECORD_OFF_COMMAND.length();
				// Each matched command advances s by its own length and the loop retries, so
				// commands may come in any order and repeat.
				continue;
			} else if (StringUtilEx.equalsSubseq(strOrig, s, Setting.RECORD_ON_COMMAND, 0, Setting.RECORD_ON_COMMAND.length())) {
				if (ui != null && ui.operationRecording()) {
					if (r != null) {
						if (((User)t).recorder == null) {
							r.postEvent(new PbxEvent(74, t, t));
						}
					} else {
						((User)t).recPrepareState = 1;
					}
				}
				s += Setting.RECORD_ON_COMMAND.length();
				continue;
			} else if (StringUtilEx.equalsSubseq(strOrig, s, Setting.SILENT_COMMAND, 0, Setting.SILENT_COMMAND.length())) {
				if (ui != null) {
					t.setCanSpeak(false);
				}
				s += Setting.SILENT_COMMAND.length();
				continue;
			} else if (ui != null && strOrig.length()>s+2){
				// function command: start char, function char, end char
				char c;
				// Needs at least three characters left: start marker, the function char, end
				// marker; anything else ends parsing.
				if(strOrig.charAt(s)==Setting.FUNCTION_COMMAND_START && strOrig.charAt(s+2)==Setting.FUNCTION_COMMAND_END){
					c=strOrig.charAt(s+1);
					t.setFunctionChar(c);
					s+=3;
				} else {
					break;
				}
			} else {
				break;
			}
		}
		String result = strOrig.substring(s);
		// When the remainder is the configured my-message number, recording is turned off the same
		// way as the record-off command.
		if (Setting.CHECK_MY_MSG_CALL_REC_OFF == true
				&& Setting.CHECK_MY_MSG_NUMBER.equals(result)
				&& ui != null && ui.operationRecording()) {
			if(r != null) {
				if(((User)t).recorder != null) {
					((User)t).recorder.setSuppressBeep(true);
					r.postEvent(new PbxEvent(75, t, t));
				}
			} else {
				((User)t).recPrepareState = 0;
			}
		}
		return result;
	}
	
    public Room getConferenceRoom(String user) {
        Room r = null;
    	synchronized (hConfUserRoom) {
    		r = (Room) hConfUserRoom.get(user);
    	}
        return r;
	}
    
    public boolean isConferenceActive(String user) {
    	boolean b = false;
    	synchronized (hConfUserRoom) {
    		b = null != hConfUserRoom.get(user);
    	}
        return b;
	}
	
    /**
     * The first room a user registers wins. If the user already has a room, that room is returned
     * and the map is unchanged. Otherwise r is stored and null is returned.
     */
    public Room enterConference(String user, Room r) {
    	Room room = null;
    	synchronized (hConfUserRoom) {
            room = (Room) hConfUserRoom.get(user);
            if (room != null) {
                return room;
            }
    		hConfUserRoom.put(user, r);
    	}
    	return room;
    }
	
	/**
	 * Reverse search for the first user mapped to r; null when none.
	 */
	public String getConferenceUser(Room r) {
		synchronized (hConfUserRoom) {
			for (int i=hConfUserRoom.size()-1; i>=0; i--) {
				if (r == (Room) hConfUserRoom.getValue(i))
					return (String) hConfUserRoom.getKey(i);
			}
		}
		return null;
	}
	
	/**
	 * No change if toRoom already owns a conference; otherwise the first entry found for fromRoom,
	 * searching from the end, is moved to toRoom.
	 */
	public void changeConferenceRoom(Room fromRoom, Room toRoom) {
		synchronized (hConfUserRoom) {
			for (int i=hConfUserRoom.size()-1; i>=0; i--) {
				if (toRoom == (Room) hConfUserRoom.getValue(i)) return;
			}
			for (int i=hConfUserRoom.size()-1; i>=0; i--) {
				if (fromRoom == (Room) hConfUserRoom.getValue(i)){
					hConfUserRoom.setValue(i, toRoom);
					return;
				}
			}
		}
	}
	
	/**
	 * Runs from the end so that removing an entry does not shift indexes not yet visited.
	 */
	public void exitConference(Room r) {
		synchronized (hConfUserRoom) {
			for (int i=hConfUserRoom.size()-1; i>=0; i--) {
				if (r == (Room) hConfUserRoom.getValue(i)) {
					hConfUserRoom.remove(i);
				}
			}
		}
	}
	
	/**
	 * Picks the best room for joining by profile, asks it to take the talker, and waits for the
	 * answer. A room scores by existUserInfo, plus 1 when it is talking, and the highest score
	 * wins. Ties keep the earlier room, and a score of 3 stops the scan. Event 76 carries the
	 * request; supervise also passes the profile to it. The wait is PICKUP_WAIT in 100 ms steps,
	 * 60 for 6000 ms. If the request is not picked, it is cancelled and null is returned.
	 */
	public Room intrudeRoom(Talker utk, String roomProfile, boolean supervise) {
		Room retroom = null;
		int max_count = 0;
		try {
			Room exculudeRoom = utk.getRoom();
			int ossz, iret;
			Object[] objs;
			synchronized (this.rooms) {
	            objs = this.rooms.getRefer();
	            ossz = this.rooms.referSize();
	        }
			for (int i=0; i<ossz; i++) {
				Room r = (Room)objs[i];
				// The caller's own room and rooms that refuse joins are never chosen.
				if (r == null || r == exculudeRoom || !r.isAllowJoin()) continue;
				iret = r.existUserInfo(roomProfile); // 0=none-exist, 1=exist user
				if (iret > 0) {
					if (r.getCurrentPhase() instanceof TalkingPhase) {
						iret++;
					}
					if (max_count < iret) {
						max_count = iret;
						retroom = r;
					}
				}
				if (max_count == 3) break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Dump.out.debug("no problem.", e);
		} catch (Exception e) {
			Dump.out.error("", e);
			return null;
		}
		
		if (retroom == null) return null;

		PickupRequest call = PickupRequest.getIntrudeRequest(utk, supervise?roomProfile:null);
		retroom.postEvent(new PbxEvent(76, utk, call));
		RouteDistributor rmgr = utk.getRouteDistributor();
		int countTimer = (int) PICKUP_WAIT / 100;
		synchronized (call) {
			try {
				for (int i=0; i<countTimer; i++) {
					call.wait(100);
					if (call.isPicked()) break;
					else if (call.canceled()) return null;
				}
				if (false == call.isPicked()) {
					call.cancel();
					return null;
				}
			} catch (Exception e) {
				Dump.out.error("", e);
				return null;
			}
		}
		
		// After a successful join, the caller's route extra data is copied into the room as
		// "caller." parameters.
		if (rmgr != null) {
			String[] exDatas = rmgr.getEx();
			if (exDatas != null && exDatas.length > 0) {
				retroom.setParams(exDatas, "caller.", false);
			}
		}
		
		return retroom;
	}
	
	/**
	 * Milliseconds intrudeRoom waits for a room to accept; read at each call, so a change applies
	 * to later intrusions.
	 */
	static public long PICKUP_WAIT = 6000;
	
	/**
	 * Handles a target dialled by a talker already in a room. Returns null when the target was
	 * consumed here: a plugin command, a successful pickup or join, or some refusals. Returns an
	 * empty string when a pickup or join found nothing. Otherwise it returns the number to dial,
	 * the original string if nothing changed it. Prefixes are tested in order and the first match
	 * wins, so an exact match on the call-pickup resource code comes before the CALLPICKUP and
	 * conference prefixes.
	 */
	public String actionTransferInRoom(Room currentRoom, Talker remoteTarget, String strTarget) {
		String strOrigTarget = strTarget;
		// A SIP URI is reduced to its user part before any prefix test.
		if (strTarget.indexOf("sip:") >= 0) {
			strTarget = SipUtil.getUserInUri(strTarget);
		}
		if (strTarget.startsWith(Setting.PLUGIN_COMMAND)) {
			execPluginCommand(remoteTarget, strTarget, Setting.PLUGIN_COMMAND.length());
			return null;
		} else if (strTarget.startsWith(Setting.PICKUP_HOLD)) {
			strTarget = applyParameters(remoteTarget, strTarget, Setting.PICKUP_HOLD.length());
			UserInfo ui = remoteTarget.getUserInfo();
			if (ui != null) {
				String resource = ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget);
			}
			Room r = this.requestParkPickupByParkNumber(remoteTarget, Setting.PICKUP_HOLD, false);
			if (r != null) {
				return null;
			}
			return "";
		} else if (strTarget.equals(Setting.PREFIX_CALL_PICKUP_RESOURCE)) {
			UserInfo ui = remoteTarget.getUserInfo();
	    	if (ui == null) {
    			if (Dump.DEBUG) Dump.out.debug("call pickup from non-user "+remoteTarget);
    	    	return null;
	    	}
	    	Room r = this.requestCallPickup(remoteTarget, ui.getDefaultPickupGroup(), false);
	    	if (r != null) {
		    	return null;
	    	}
	    	return "";
		} else if (strTarget.startsWith(Setting.CALLPICKUP_PREFIX)) {
			UserInfo ui = remoteTarget.getUserInfo();
	    	if (ui == null) {
    			if (Dump.DEBUG) Dump.out.debug("call pickup by non-user "+remoteTarget);
    	    	return "";
	    	}
			strTarget = applyParameters(remoteTarget, strTarget, Setting.CALLPICKUP_PREFIX.length());
	    	String customGroup = "";
			if (strTarget.length() == 0) {
		    	customGroup = ui.getDefaultPickupGroup();
			} else {
				customGroup = ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget);
			}
	    	Room r = this.requestCallPickup(remoteTarget, customGroup, false);
	    	if (r != null) {
		    	return null;
	    	}
	    	return "";
		} else if (strTarget.startsWith(Setting.PARKPICKUP_PREFIX)) {
			UserInfo ui = remoteTarget.getUserInfo();
	    	if (ui == null) {
    			if (Dump.DEBUG) Dump.out.debug("park pickup by non-user "+remoteTarget);
    	    	return null;
	    	}
			strTarget = applyParameters(remoteTarget, strTarget, Setting.PARKPICKUP_PREFIX.length());
	    	String customGroup = "";
			if (strTarget.length() == 0) {
		    	customGroup = ui.getDefaultPickupGroup();
			} else {
				customGroup = ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget);
			}
	    	Room r = this.requestParkPickupByUser(remoteTarget, customGroup, false);
	    	if (r != null) {
		    	return null;
	    	}
	    	return "";
		} else if (this.tm.tnt_CONFERENCE && strTarget.startsWith(Setting.CONFERENCE_PREFIX)) {
			UserInfo ui = remoteTarget.getUserInfo();
			if (ui == null || !ui.canJoin()) {
    			if (Dump.DEBUG) Dump.out.debug("enter talk by non-allowed-user "+remoteTarget);
    	    	return "";
			}
			strTarget = applyParameters(remoteTarget, strTarget, Setting.CONFERENCE_PREFIX.length());
			Room r = this.intrudeRoom(remoteTarget, ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget), false);
			if (r != null) {
				return null;
			} 
			return "";
		} else if (this.tm.tnt_CONFERENCE && strTarget.startsWith(Setting.SUPERVISE_PREFIX)) {
			UserInfo ui = remoteTarget.getUserInfo();
			if (ui == null || !ui.canJoin()) {
    			if (Dump.DEBUG) Dump.out.debug("supervise talk by non-allowed-user "+remoteTarget);
    	    	return null;
			}
			strTarget = applyParameters(remoteTarget, strTarget, Setting.SUPERVISE_PREFIX.length());
			Room r = this.intrudeRoom(remoteTarget, ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget), true);
			if (r != null) {
				return null;
			} else {
				return "";
			}
		} else if (this.tm.tnt_CONFERENCE && strTarget.startsWith(Setting.WHISPER_PREFIX)) {
			UserInfo ui = remoteTarget.getUserInfo();
			if (ui == null || !ui.canJoin()) {
    			if (Dump.DEBUG) Dump.out.debug("whisper talk by non-allowed-user "+remoteTarget);
    	    	return null;
			}
			((User)remoteTarget).setSpeakFilter(true);
			strTarget = applyParameters(remoteTarget, strTarget, Setting.WHISPER_PREFIX.length());
			Room r = this.intrudeRoom(remoteTarget, ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget), true);
			if (r != null) {
				return null;
			} else {
				return "";
			}
		} else if (strTarget.startsWith(Setting.PREFIX_CALL_PICKUP_RESOURCE)) {
			strTarget = applyParameters(remoteTarget, strTarget, Setting.PREFIX_CALL_PICKUP_RESOURCE.length());
			String resource = strTarget;
			UserInfo ui = remoteTarget.getUserInfo();
			if (ui != null) {
				resource = ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget);
			}
			Room r = this.requestCallPickupByResource(remoteTarget, resource, false);
			if (r != null) {
				return null;
			}
			return "";
		} else if (strTarget.startsWith(Setting.PREFIX_RESERVE_RESOURCE_INOCOVA)) {
			String strtmp = strTarget.substring(Setting.PREFIX_RESERVE_RESOURCE_INOCOVA.length());
			if (strtmp.length() <= 6) return null;
			strTarget = strtmp.substring(6);
		} // don't add else here.
		// Park pickup by resource is for users only; the resource is mapped through the user's
		// virtual resource map, with the park prefix put back when TalkingPhase expects it.
		if (strTarget.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE)) {
			strTarget = applyParameters(remoteTarget, strTarget, Setting.PREFIX_PARK_PICKUP_RESOURCE.length());
			if (!remoteTarget.isUser()) {
				if (Dump.DEBUG) Dump.out.debug("Only user can do PARK pickup. "+remoteTarget);
				return null;
			}
			User u = (User)remoteTarget;
			UserInfo ui = u.getUserInfo();
			String resource = ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget);
			Room r = this.requestParkPickupByParkNumber(remoteTarget, TalkingPhase.PARK_WITH_PICKUP_PREFIX ? Setting.PREFIX_PARK_PICKUP_RESOURCE+resource : resource, false);
			if (r != null) {
				return null;
			}
			return "";
		}
		strTarget = applyParameters(remoteTarget, strTarget, 0);
		// A user who dials something that is not an enabled user gets it mapped as a resource. If
		// a call is parked on that resource, the dial becomes a park pickup. Otherwise, with
		// URI_REMOVE_COLON set, everything up to the first colon is dropped.
		if (remoteTarget.isUser()) {
			if (tm.isUserEnabled(strTarget) == false) {
				User u = (User)remoteTarget;
				UserInfo ui = u.getUserInfo();
				strTarget = ResourceMap.toResource(ui.getUserName(), remoteTarget.getPnumber(), ui.getVirtualResourceMap(), strTarget);
				if (FwService.rscman.getParkingTalker(this, strTarget) != null) {
					Room r = this.requestParkPickupByParkNumber(remoteTarget, TalkingPhase.PARK_WITH_PICKUP_PREFIX ? Setting.PREFIX_PARK_PICKUP_RESOURCE+strTarget : strTarget, false);
					if (r != null) {
						return null;
					}
					return "";
				}
				int nPosColon = strTarget.indexOf(':');
				if (nPosColon >= 0 && Setting.URI_REMOVE_COLON) strTarget = strTarget.substring(nPosColon+1);
			}
		}
		// The lexical range test holds only for strings as long as the bounds: with "700".."799",
		// "750" passes and "7500" does not.
		if (this.usePark1() && this.strMinParkNum.length() == strTarget.length()
		        && this.strMinParkNum.compareTo(strTarget) <= 0 && this.strMaxParkNum.compareTo(strTarget) >= 0) {
			Room r = this.requestParkPickupByParkNumber(remoteTarget, strTarget, false);
			if (r != null) {
				return null;
			}
			return "";
		}
		if (strTarget.equals(strOrigTarget)) {
			return strOrigTarget;
		}
		return strTarget;
	}
	
	/**
	 * Routes a new incoming call to a room. The number comes from the caller's VUri user part, not
	 * strTarget, which is kept only as the DNIS for callStarting. Returns the room the caller
	 * joined or picked up, or null when the call was refused or handled without a room, such as a
	 * recording toggle or plugin command. Every path that starts a call sets join status 1 first.
	 */
	public Room findRoom(Talker caller, String strTarget, CallParameter cp, PbxCallInfo pci) {
		String strTarget2 = null;
		String strTarget1 = caller.getVUri();
		if (strTarget1 == null) {
			Dump.out.error("vuri=null");
			return null;
		}
		strTarget1 = SipUtil.getUserInUri(strTarget1);
		String strOrigTarget = strTarget1;
		int nPrefixIgnore = 0;
		// PREFIX_NOTHING is stripped here, but strOrigTarget keeps it for the later comparisons.
		if (strTarget1.startsWith(Setting.PREFIX_NOTHING)) {
			nPrefixIgnore = Setting.PREFIX_NOTHING.length();
			strTarget1 = strTarget1.substring(nPrefixIgnore);
		}
		if (strTarget1.startsWith(Setting.PLUGIN_COMMAND)) {
			return execPluginCommand(caller, strTarget1, Setting.PLUGIN_COMMAND.length());
		}
		boolean bLineResource = false;
		if (caller.isUser()) {
			// Line-reservation dial. Join status 12 marks the reservation, and the bare prefix
			// only reserves the caller's resource. With digits after it, the caller's resource is
			// seized and the digits are dialled outward. "&" splits off a second target:
			// "0312&201" dials "0312" for "201". The caller's own URI is used when either side is
			// not an enabled user.
			if (strTarget1.startsWith(Setting.PREFIX_RESERVE_RESOURCE)) {
				caller.setJoinStatus((short) 12);
				if (strTarget1.length() == Setting.PREFIX_RESERVE_RESOURCE.length()) {
	    			FwService.rscman.reserveResource(this, caller);
	    			return null;
				}
	    		String strNumber = strTarget1.substring(Setting.PREFIX_RESERVE_RESOURCE.length());
	    		if (FwService.rscman.setResource(this, caller, caller.getResource()) == false) return null;
	    		strNumber = applyParameters(caller, strNumber, 0);
	    		int s = strNumber.indexOf('&');
	    		if (s >= 0) {
	    			strTarget2 = strNumber.substring(s+1);
	    			strNumber = strNumber.substring(0, s);
	    		}
	    		if (strTarget2 == null || !this.tm.isUserEnabled(strTarget2) || !this.tm.isUserEnabled(strNumber)) {
	    			strTarget2 = caller.getUri(); // to caller self.
	    		}
	    		if (Setting.PREFIX_OUTGOING.length() > 0 && !strNumber.startsWith(Setting.PREFIX_OUTGOING)) {
	    			strNumber = Setting.PREFIX_OUTGOING + strNumber;
	    		}
	    		Talker uTk = tm.getVisitor(strNumber, strTarget2);
	    		Room r;
	    		caller.setJoinStatus((short) 1);
	    		r = this.callStarting(caller, uTk, strTarget, cp);
	    		// Records which route resource this call seized, so the room knows what it holds.
	    		if (r != null) r.rpiSeized = caller.getRouteRPI();
	    		return r;

			}else if(strTarget1.startsWith(Setting.PREFIX_RESERVE_RESOURCE_INOCOVA)){
				String strNumber =strTarget1.substring(Setting.PREFIX_RESERVE_RESOURCE_INOCOVA.length());
				if(strNumber.length()<=6)return null;
				// first 6 characters are the resource
				String strResource=strNumber.substring(0,6);
				if (FwService.rscman.setResource(this, caller, strResource) == false) return null;
	    		strNumber=applyParameters(caller,strNumber.substring(6),0);
				int s=strNumber.indexOf('&');
				if(s>=0){
					strTarget2=strNumber.substring(s+1);
					strNumber=strNumber.substring(0,s);
				}
	    		if(strTarget2==null ||!tm.isUserEnabled(strTarget2) || !tm.isUserEnabled(strNumber)){
	    			strTarget2=caller.getUri(); // to caller self.
	    		}
				if(Setting.PREFIX_OUTGOING.length()>0 &&
					!strNumber.startsWith(Setting.PREFIX_OUTGOING)){
					strNumber=Setting.PREFIX_OUTGOING+strNumber;
				}
				Talker uTk=tm.getVisitor(strNumber,strTarget2);
				Room r;
				caller.setJoinStatus((short) 1);
				r=callStarting(caller,uTk, strTarget, cp);
				if (r != null) r.rpiSeized = caller.getRouteRPI();
				return r;

			}else{
				// A user with a line resource that can be seized always calls out on that line
				// with the caller's own URI; no later prefix branch runs for it.
				String res = caller.getResource();
				if (res != null && res.length() > 0 && FwService.rscman.setResource(this, caller, res)) {
					bLineResource = true;
					if (Setting.PREFIX_OUTGOING.length() > 0 && !strTarget1.startsWith(Setting.PREFIX_OUTGOING)) {
						strTarget1 = Setting.PREFIX_OUTGOING + strTarget1;
					}
					Talker tkr;
					Room r;
		        	tkr = tm.getVisitor(strTarget1, caller.getUri());
					caller.setJoinStatus((short) 1);
					r = callStarting(caller, tkr, strTarget, cp);
					if (r != null) r.rpiSeized = caller.getRouteRPI();
					return r;
				}
			}
		}
		// A recording dial only toggles recording through event 73 to every room holding the
		// user's talkers; no room is returned.
		if (strTarget1.equals(Setting.PREFIX_REC) || strTarget1.equals(Setting.PREFIX_REC_RESOURCE)) {
			UserInfo ui = caller.getUserInfo();
			if (ui != null) {
				String user = ui.getUserName();
				if (this.getTalkerCount(user) > 0) {
					this.sendRoomEventToUsers(user, 73, null);
				}
			}
			return null;
		} else if (strTarget1.startsWith(Setting.PICKUP_HOLD)) {
			strTarget1 = applyParameters(caller, strTarget1, Setting.PICKUP_HOLD.length());
			UserInfo ui = caller.getUserInfo();
			if (ui != null) {
				String resource = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
			}
			// Hold pickup is keyed by the caller's own user, so the main number is PICKUP_HOLD
			// itself.
			return this.requestParkPickupByParkNumber(caller, Setting.PICKUP_HOLD, true);
		} else if (strTarget1.equals(Setting.PREFIX_CALL_PICKUP_RESOURCE)) {
			UserInfo ui = caller.getUserInfo();
	    	if (ui == null) {
    			if (Dump.DEBUG) Dump.out.debug("call pickup from non-user "+caller);
    	    	return null;
	    	}
	    	return this.requestCallPickup(caller, ui.getDefaultPickupGroup(), true);
		} else if (strTarget1.startsWith(Setting.CALLPICKUP_PREFIX)) {
			if (bLineResource) {
        			if (Dump.DEBUG) Dump.out.debug("can not use line resource to pickup."+caller);
        	    	return null;
			}
			UserInfo ui = caller.getUserInfo();
	    	if (ui == null) {
    			if (Dump.DEBUG) Dump.out.debug("call pickup by non-user "+caller);
    	    	return null;
	    	}
			strTarget1 = applyParameters(caller, strTarget1, Setting.CALLPICKUP_PREFIX.length());
	    	String customGroup = "";
			if (strTarget1.length() == 0) {
		    	customGroup = ui.getDefaultPickupGroup();
			} else {
				customGroup = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
			}
	    	return this.requestCallPickup(caller, customGroup, true);
		} else if (strTarget1.startsWith(Setting.PARKPICKUP_PREFIX)) {
			UserInfo ui = caller.getUserInfo();
	    	if (ui == null) {
    			if (Dump.DEBUG) Dump.out.debug("park pickup by non-user "+caller);
    	    	return null;
	    	}
			strTarget1 = applyParameters(caller, strTarget1, Setting.PARKPICKUP_PREFIX.length());
	    	String customGroup = "";
			if (strTarget1.length() == 0) {
		    	customGroup = ui.getDefaultPickupGroup();
			} else {
				customGroup = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
			}
	    	return this.requestParkPickupByUser(caller, customGroup, true);
		} else if (this.tm.tnt_CONFERENCE && strTarget1.startsWith(Setting.CONFERENCE_PREFIX)) {
			if (bLineResource) {
    			if (Dump.DEBUG) Dump.out.debug("can not use line resource for conf."+caller);
    	    	return null;
			}
			UserInfo ui = caller.getUserInfo();
			if (ui == null || !ui.canJoin()) {
    			if (Dump.DEBUG) Dump.out.debug("enter talk by non-allowed-user "+caller);
    	    	return null;
			}
			strTarget1 = applyParameters(caller, strTarget1, Setting.CONFERENCE_PREFIX.length());
			return this.intrudeRoom(caller, ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1), false);
		} else if (this.tm.tnt_CONFERENCE && strTarget1.startsWith(Setting.SUPERVISE_PREFIX)) {
			if (bLineResource) {
    			if (Dump.DEBUG) Dump.out.debug("can not use line resource for supervise."+caller);
    	    	return null;
			}
			UserInfo ui = caller.getUserInfo();
			if (ui == null || !ui.canJoin()) {
    			if (Dump.DEBUG) Dump.out.debug("supervise talk by non-allowed-user "+caller);
    	    	return null;
			}
			strTarget1 = applyParameters(caller, strTarget1, Setting.SUPERVISE_PREFIX.length());
			return this.intrudeRoom(caller, ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1), true);
		} else if (this.tm.tnt_CONFERENCE && strTarget1.startsWith(Setting.WHISPER_PREFIX)) {
			if (bLineResource) {
    			if (Dump.DEBUG) Dump.out.debug("can not use line resource for whisper."+caller);
    	    	return null;
			}
			UserInfo ui = caller.getUserInfo();
			if (ui == null || !ui.canJoin()) {
    			if (Dump.DEBUG) Dump.out.debug("whisper talk by non-allowed-user "+caller);
    	    	return null;
			}
			((User)caller).setSpeakFilter(true);
			strTarget1 = applyParameters(caller, strTarget1, Setting.WHISPER_PREFIX.length());
			return this.intrudeRoom(caller, ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1), true);
		} else if (strTarget1.startsWith(Setting.PREFIX_CALL_PICKUP_RESOURCE)) {
			strTarget1 = applyParameters(caller, strTarget1, Setting.PREFIX_CALL_PICKUP_RESOURCE.length());
			UserInfo ui = caller.getUserInfo();
			if (ui != null) {
				String resource = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
				strTarget1 = resource;
			}
			return this.requestCallPickupByResource(caller, strTarget1, true);
		}
		// A user dialling its own URI user while holding a resource picks up whatever is parked on
		// that resource.
		String res = caller.getResource();
		if (caller.isUser() && res.length() > 0 && caller.getUriUser().equals(strOrigTarget)) {
			UserInfo ui = ((User)caller).getUserInfo();
			String resource = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), res);
			return this.requestParkPickupByParkNumber(caller, TalkingPhase.PARK_WITH_PICKUP_PREFIX ? Setting.PREFIX_PARK_PICKUP_RESOURCE+resource : resource, true);
		}
		if (strTarget1.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE)) {
			strTarget1 = applyParameters(caller, strTarget1, Setting.PREFIX_PARK_PICKUP_RESOURCE.length());
			if (!caller.isUser()) {
				if (Dump.DEBUG) Dump.out.debug("Only user can do PARK pickup. "+caller);
				return null;
			}
			User u = (User)caller;
			UserInfo ui = u.getUserInfo();
			String resource = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
			return this.requestParkPickupByParkNumber(caller, TalkingPhase.PARK_WITH_PICKUP_PREFIX ? Setting.PREFIX_PARK_PICKUP_RESOURCE+resource : resource, true);
		} else if (this.hasReplacesHeader(caller)) { // not Replaces for Refer in handler.
			applyParameters(caller, strTarget1, 0);
			UserInfo ui = caller.getUserInfo();
			if (ui != null) {
				ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
			}
			return this.processReplaces(caller);
		}
		strTarget1 = applyParameters(caller, strTarget1, 0);
		// As in actionTransferInRoom, a user dialling something that is not an enabled user, or
		// every dial when RESOURCE_MAP_REPLACE_USER is set, is mapped as a resource. A parked call
		// on it is picked up at once.
		if (caller.isUser()) {
			if (tm.isUserEnabled(strTarget1) == false || Setting.RESOURCE_MAP_REPLACE_USER) {
				User u = (User)caller;
				UserInfo ui = u.getUserInfo();
				strTarget1 = ResourceMap.toResource(ui.getUserName(), caller.getPnumber(), ui.getVirtualResourceMap(), strTarget1);
				if (FwService.rscman.getParkingTalker(this, strTarget1) != null) {
					return this.requestParkPickupByParkNumber(caller, TalkingPhase.PARK_WITH_PICKUP_PREFIX ? Setting.PREFIX_PARK_PICKUP_RESOURCE+strTarget1 : strTarget1, true);
				}
				int nPosColon = strTarget1.indexOf(':');
				if (nPosColon >= 0 && Setting.URI_REMOVE_COLON) strTarget1 = strTarget1.substring(nPosColon+1);
			}
		}
		// With "&" the part before it becomes both target and original; without it an unchanged
		// target is replaced by the full VUri, while a mapped one becomes the new original.
		int nPosSep = strTarget1.indexOf('&');
		if (nPosSep >= 0) {
			strTarget2 = strTarget1.substring(nPosSep+1);
			strTarget1 = strTarget1.substring(0, nPosSep);
			strOrigTarget = strTarget1;
		} else {
			if (strTarget1.equals(strOrigTarget)) {
				strTarget1 = caller.getVUri();
			} else {
				strOrigTarget = strTarget1;
			}
		}
		
		// Numeric park pickup is tested on strOrigTarget, so a bare digit dial like "750" in range
		// "700".."799" picks up rather than calls.
		if (this.usePark1() && this.strMinParkNum.length() == strOrigTarget.length() && this.strMinParkNum.compareTo(strOrigTarget) <= 0 && this.strMaxParkNum.compareTo(strOrigTarget) >= 0) {
			return this.requestParkPickupByParkNumber(caller, strOrigTarget, true);
        }
		
		// The second target falls back to the caller's URI unless both sides are enabled users.
		if (strTarget2 == null || !this.tm.isUserEnabled(strTarget2) || !this.tm.isUserEnabled(strTarget1)) {
			strTarget2 = caller.getUri();
		}
		Talker tkr = tm.getTalker(strTarget1, strTarget2);
		caller.setJoinStatus((short) 1);
		return callStarting(caller, tkr, strTarget, cp);
	}
	
	/**
	 * Call pickup limited to rooms that published the given resource; on success the caller's
	 * route extra data is copied in as "caller." parameters.
	 */
	private Room requestCallPickupByResource(Talker caller, String resource, boolean incall) {
		PickupRequest req = PickupRequest.getCallPickupRequest(caller, resource, null);
    	Room ret = execRequestCallPickup(caller, req, resource, incall);
    	if (ret != null) {
    		RouteDistributor rmgr = caller.getRouteDistributor();
    		if (rmgr != null) {
    			String[] exDatas = rmgr.getEx();
    			if (exDatas != null && exDatas.length > 0) {
    				ret.setParams(exDatas, "caller.", false);
    			}
    		}
    	}
		return ret;
	}
	
	/**
	 * Resolves the group to its member talkers and passes their user names, so the pickup can
	 * match rooms ringing any member.
	 */
	private Room requestCallPickup(Talker caller, String strGroup, boolean incall) {
    	HMap users = new HMap(6);
    	this.tm.getTalkersForOutgoing(users, strGroup, caller.getUri(), true, true, null);
    	String[] strusers = new String[users.size()];
    	for (int i=0; i<strusers.length; i++) {
    		strusers[i] = ((Talker)users.getValue(i)).getUser();
    	}
    	PickupRequest req = PickupRequest.getCallPickupRequest(caller, strGroup, strusers);
    	Room ret = execRequestCallPickup(caller, req, null, incall);
    	if (ret != null) {
    		RouteDistributor rmgr = caller.getRouteDistributor();
    		if (rmgr != null) {
    			String[] exDatas = rmgr.getEx();
    			if (exDatas != null && exDatas.length > 0) {
    				ret.setParams(exDatas, "caller.", false);
    			}
    		}
    	}
		return ret;
	}
	
	/**
	 * Park pickup keyed by one park number or resource, with no user list.
	 */
	private Room requestParkPickupByParkNumber(Talker caller, String number, boolean incall) {
		PickupRequest req = PickupRequest.getParkPickupRequest(caller, number, null);
    	Room ret = execRequestPickupPark(caller, req, incall);
    	if (ret != null) {
    		RouteDistributor rmgr = caller.getRouteDistributor();
    		if (rmgr != null) {
    			String[] exDatas = rmgr.getEx();
    			if (exDatas != null && exDatas.length > 0) {
    				ret.setParams(exDatas, "caller.", false);
    			}
    		}
    	}
		return ret;
	}
	
	/**
	 * Like requestCallPickup but for parked calls: the group's members are looked up and their
	 * parked calls become candidates.
	 */
	private Room requestParkPickupByUser(Talker caller, String strGroup, boolean incall) {
    	HMap users = new HMap(6);
    	this.tm.getTalkersForOutgoing(users, strGroup, caller.getUri(), true, true, null);
    	String[] strusers = new String[users.size()];
    	for (int i=0; i<strusers.length; i++) {
    		strusers[i] = ((Talker)users.getValue(i)).getUser();
    	}
    	PickupRequest req = PickupRequest.getParkPickupRequest(caller, strGroup, strusers);
    	Room ret = execRequestPickupPark(caller, req, incall);
    	if (ret != null) {
    		RouteDistributor rmgr = caller.getRouteDistributor();
    		if (rmgr != null) {
    			String[] exDatas = rmgr.getEx();
    			if (exDatas != null && exDatas.length > 0) {
    				ret.setParams(exDatas, "caller.", false);
    			}
    		}
    	}
		return ret;
	}
	/**
	 * Offers the request, event 41 with first priority, to every other room that is ringing and
	 * can hand its callee over. The same event object goes to each room, with 20 ms between rooms,
	 * and offering stops once one has picked. With a resource, a room qualifies only by a user
	 * resource of that name or a route resource "name/index+1", such as "trunk/1" for index 0. It
	 * then waits up to 30 x 100 ms.
	 */
	private Room execRequestCallPickup(Talker caller, PickupRequest req, String resource, boolean incall) {
		Room r;
		String pm = req.getPiciupMainNumber();
		boolean found = false;
		PbxEvent pe = null;
		Object[] objs;
		int ossz;
		synchronized (this.rooms) {
            objs = this.rooms.getRefer();
            ossz = this.rooms.referSize();
        }
		r = caller.getRoom();
		for (int i=0; i<ossz; i++) {
			Room rt = (Room)objs[i];
			if (rt != null && r != rt) {
				Phase p = rt.getCurrentPhase();
				if (p instanceof CallingPhase) {
					CallingPhase cp = (CallingPhase)p;
					int cpstat = cp.getStatus();
					int pstat = p.getStatus();
					if (cp.possibleToHaveCalleeForPickup()) {
						if (req.isPicked()) break;
						if (resource != null) {
							boolean ok = false;
							Object[] oobjs;
							int oossz;
							synchronized (rt.rsUser) {
								oobjs = rt.rsUser.getRefer();
								oossz = rt.rsUser.referSize();
							}
							for (int j=0; j<oossz; j++) {
								ResourcePublisherInfo rpi = (ResourcePublisherInfo)oobjs[j];
								if (rpi != null && resource.equals(rpi.name)){
									ok = true;
									break;
								}
							}
							if (!ok) {
								synchronized (rt.rsRoute) {
									oobjs = rt.rsRoute.getRefer();
									oossz = rt.rsRoute.referSize();
								}
								for (int j=0; j<oossz; j++) {
									ResourcePublisherInfo rpi = (ResourcePublisherInfo)oobjs[j];
									if (rpi != null && resource.equals(rpi.name+'/'+(rpi.index+1))) {
										ok = true;
										break;
									}
								}
							}
							if (!ok) continue;
						}
						if (pe == null) pe = new PbxEvent(41, caller, req);
						rt.postFirstPriorityEvent(pe);
						found = true;
						try { Thread.sleep(20); } catch (Exception ignore) {
				    		ResourcePublisherInfo rpi = caller.getRouteRPI();
				    		// Each failure exit drops the caller's route resource if it belongs to
				    		// another talker, and only for an incoming call.
				    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
							return null;
						}
					}
				}
			}
		}
		if (!found) {
    		ResourcePublisherInfo rpi = caller.getRouteRPI();
    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
			return null; // nothing usable room
		}
		
		synchronized (req) {
			try {
				int i=0;
				for (i=0; i<30; i++) {
					req.wait(100);
					// If the caller hung up meanwhile, a room that already picked is left again
					// and the request is cancelled, so no room keeps a dead caller.
					if (!caller.isPhoneActive()) {
						if (req.isPicked()) req.room.exitRoom(caller);
						req.cancel();
			    		ResourcePublisherInfo rpi = caller.getRouteRPI();
			    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
			    		return null;
					}
					if (req.isPicked()) {
						return req.room;
					}
				}
	    		ResourcePublisherInfo rpi = caller.getRouteRPI();
	    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
				// On timeout a late pick is undone the same way before cancelling.
				if (req.isPicked()) req.room.exitRoom(caller);
				req.cancel();
	    		return null;
			} catch (Exception e) {
				Dump.out.error("", e);
	    		ResourcePublisherInfo rpi = caller.getRouteRPI();
	    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
				return null;
			}
		}
	}
	
	/**
	 * Same offer-and-wait scheme as execRequestCallPickup, but for parked calls in talking rooms,
	 * with event 42. A hold pickup matches parking by the requesting user, or a room whose
	 * retrieve talker is that user. Otherwise any listed member's parked call matches first, then
	 * parking under the main number.
	 */
	protected Room execRequestPickupPark(Talker caller, PickupRequest req, boolean incall) {
		Room r;
		boolean found = false;
		String pm = req.getPiciupMainNumber();
		boolean holdPickup = pm.equals(Setting.PICKUP_HOLD);
		PbxEvent pe = null;
		r = caller.getRoom();
		Object[] objs;
		int ossz;
		synchronized (this.rooms) {
            objs = this.rooms.getRefer();
            ossz = this.rooms.referSize();
        }
		for (int i=0; i<ossz; i++) {
			Room rt = (Room)objs[i];
			if (rt != null && rt != r) {
				Phase p = rt.getCurrentPhase();
				if (p instanceof TalkingPhase) {
					boolean existsPark = false;
					TalkingPhase tp = (TalkingPhase)p;
					if (holdPickup) {
						existsPark = tp.existsParkingByUser(req.getUser());
						if (!existsPark) {
							if (tp.retrieveTalker == null || false == tp.retrieveTalker.getUser().equals(req.getUser())) {
								continue;
							}
							existsPark = true;
						}
					} else {
						String[] pickupNumbers = req.getPickupNumbers();
						if (pickupNumbers != null) {
							for (int j=0; j<pickupNumbers.length; j++) { 
								existsPark = tp.existsParkingByUser(pickupNumbers[j]);
								if (existsPark) break;
							}
						}
						if (existsPark == false) {
							existsPark = tp.existsParking(pm);
						}
					}
					if (existsPark) {
						if (req.isPicked()) break;
						if (pe == null) pe = new PbxEvent(42, caller, req);
						rt.postFirstPriorityEvent(pe);
						found = true;
						try { Thread.sleep(20); } catch (Exception ignore) {
				    		ResourcePublisherInfo rpi = caller.getRouteRPI();
				    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
							return null;
						}
					}
				}
			}
		}
		if (!found) {
    		ResourcePublisherInfo rpi = caller.getRouteRPI();
    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
			return null; // nothing usable room
		}
		synchronized (req) {
			try {
				int i=0;
				for (i=0; i<30; i++) {
					req.wait(100);
					if (!caller.isPhoneActive()) {
						if (req.isPicked()) req.room.exitRoom(caller);
						req.cancel();
			    		ResourcePublisherInfo rpi = caller.getRouteRPI();
			    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
						return null;
					}
					if (req.isPicked()) {
						return req.room;
					}
				}
	    		ResourcePublisherInfo rpi = caller.getRouteRPI();
	    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
				if (req.isPicked()) req.room.exitRoom(caller);
				req.cancel();
				return null;
			} catch (Exception e) {
				Dump.out.error("", e);
	    		ResourcePublisherInfo rpi = caller.getRouteRPI();
	    		if (rpi != null && rpi.talker != caller && incall) caller.clearRouteRPI();
				return null;
			}
		}
	}
	
	/**
	 * Creates and starts a room for a new call, or returns null when the tenant is at its session
	 * limit or any step fails. The incoming phase is set before the caller enters, and a room that
	 * fails to enter or start is finished. The DNIS defaults to strTarget2 but a "cti.dnis"
	 * parameter from the route data overrides it. A non-user caller reaching a user is owned by
	 * that user. The caller-to-callee event is stored on the room, not posted.
	 */
	public Room callStarting(Talker caller, Talker callee, String strTarget2, CallParameter cp) {
		if (!this.canHaveMoreConcurrent()) {
			SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT+(UserManager.TNT?" - Tenant:"+this.tenant:""));
			return null;
		}

		Room r = new TalkingRoom(this, caller);
		if (!r.isInitialized()) return null;

		if (cp != null) r.setObject(cp);
		r.dnis = strTarget2;
		// The caller's route and user resources are copied into the room's sets so pickup by
		// resource can find this room.
		ResourcePublisherInfo rpi = caller.getRouteRPI();
		if (rpi != null) {
			synchronized (r.rsRoute) {
				r.rsRoute.setNew(rpi);
			}
		}
		rpi = caller.getUserRPI();
		if (rpi != null) {
			synchronized (r.rsUser) {
				r.rsUser.setNew(rpi);
			}
		}
		r.phase = newIncomingPhase(r);
		if (r.enterRoom(caller, -1) == false) {
			r.finish();
			return null;
		}
		RouteDistributor rmgr = caller.getRouteDistributor();
		if (rmgr != null) {
			String[] exDatas = rmgr.getEx();
			if (exDatas != null && exDatas.length > 0) {
				r.setParams(exDatas);
			}
			r.setParam("caller.route.name", rmgr.getRouteName());
			r.setParam("caller.route.group", rmgr.getRouteGroup());
		}
		r.dnis = r.getParam("cti.dnis", strTarget2);
		if (!caller.isUser() && callee.isUser()) {
			caller.setOwnerUser(callee.getUser());
		}
		if (!r.startThread()) {
			r.finish();
			return null;
		}
		r.callingUserPhase = new PbxEvent(1, caller, callee);
		return r;
	}

	/**
	 * Hook that lets a subclass supply another first phase for rooms made by callStarting.
	 */
	protected IncomingPhase newIncomingPhase(Room r) {
		return new IncomingPhase(r);
	}
	/**
	 * Builds a room that starts directly in TalkingPhase with status jc, after the same
	 * session-limit check as callStarting.
	 */
	public Room createTalkingRoom(short jc, Talker caller) {
		if (!this.canHaveMoreConcurrent()) {
			SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT+(UserManager.TNT?" - Tenant:"+this.tenant:""));
			return null;
		}
		Room r = new TalkingRoom(this, caller);
		if (!r.isInitialized()) return null;
		Phase p = new TalkingPhase(r);
		p.setStatus(jc);
		r.phase = p;
		if (!r.startThread()) {
			r.finish();
			return null;
		}
		return r;
	}
	
	public static void main(String[] args) {
		System.out.println((" "+Integer.parseInt("000666")));
	}
	
	
	/**
	 * Posts a named room event to a user. prms[1] is the user, prms[2] a field name of
	 * PbxEvent.RoomEventType read by reflection, prms[3] optional text, prms[4] optional delay in
	 * ms. Only the first room holding the user gets it, and an unknown field name returns an error
	 * text. With a delay of "500" the event goes through postEventDelay(500); 0 or bad text posts
	 * at once.
	 */
	public String postUserEventString(String[] prms) {
		try {
			Object[] objs;
			int ossz;
			synchronized (rooms) {
	            objs = rooms.getRefer();
	            ossz = rooms.referSize();
	        }
			for (int i=0; i<ossz; i++) {
				Room ro = (Room)objs[i];
				if (ro != null) {
					User to = ro.getUser(prms[1]);
					if (to != null) {
						int eventType = 0;
						String playText = null;
						try {
							eventType = PbxEvent.RoomEventType.class.getField(prms[2]).getInt(null);
						} catch (Exception e) {
							return "Error: Unknown event type:"+prms[2];
						}
						playText = prms.length>3? prms[3]:null;
						long postDelay = prms.length>4? StringUtil.toLong(prms[4], 0L):0L;
						if (postDelay > 0) {
							ro.postEventDelay(new PbxEvent(eventType, to, playText), postDelay);
						} else {
							ro.postEvent(new PbxEvent(eventType, to, playText));
						}
						return "Succeeded.";
					}
				}
			} //for each rooms
		} catch (Throwable e) {
			Dump.out.error("", e);
			return "Error: "+Util.getStackString(e);
		}
		return "Error: could not find user "+prms[0];
	} // postuserevent
	
	/**
	 * Looks the dialog up by call-ID and tags in the inbound container first, then the outbound
	 * one; returns null unless the phone's event manager is a Talker.
	 */
	public Talker getTalkerFromCallID_ToFromTag(String callid, String fromtag,
			String totag) {
		SipTelephone stel = this.sv.getProvider().sc.getPhoneByCallIDAndTags(callid,
				fromtag, totag);
		if (stel == null) {
			stel = this.sv.getProvider().scOutbound.getPhoneByCallIDAndTags(callid,
					fromtag, totag);
			if (stel == null) {
				return null;
			}
		}
		TelephoneEventManager tel = stel.getTelephoneEventManager();
		if (tel instanceof Talker) {
			return (Talker) tel;
		}
		return null;
	}
	
	
	/**
	 * Rereads dialplugin.txt on every call and runs its regex batch on the digits after the
	 * prefix. The first word of the result names a class inside the configured plugin package, and
	 * the rest is passed as its parameter. Errors are logged, and the result is always null, so
	 * dialling a plugin command never yields a room.
	 */
	public Room execPluginCommand(Talker remoteTarget, String strTarget, int nCmdPrefixLen) {
		try {
			File filCmd = new File(sv.getWorkDir() + "/dialplugin.txt");
			RegexBatch rb = new RegexBatch("pcommand", IOUtil.readStringFromFile(filCmd, "UTF8"));
			String strCmd = rb.execute(strTarget.substring(nCmdPrefixLen));
			if (strCmd == null || strCmd.length() == 0) return null;
			
			strCmd = strCmd.trim();
			int nPosSep = strCmd.indexOf(' ');
			if (nPosSep < 0) nPosSep = strCmd.length();
			String strPlugin = this.sv.getProperties().getProperty("mng.plugins.pkg", "com.galvetix.net.sip.management.plugins");
			Object obj = Class.forName(strPlugin+"."+strCmd.substring(0, nPosSep)).newInstance();
			if (obj instanceof DialPluginInterface) {
				String strParam = StringUtil.substrTrim(strCmd, nPosSep, strCmd.length());
				((DialPluginInterface)obj).exec(strParam);
			}
		} catch (Exception e) { Dump.out.error("", e); }
		return null;
	}
	
	/**
	 * Only the presence of the header is checked here; processReplaces parses it.
	 */
	protected boolean hasReplacesHeader(Talker caller) {
		InviteHandlerBase sh = caller.phone.getSIPhandler();
		if (sh == null) return false;
		return null != sh.getExHeader("Replaces");
	}
	
	/**
	 * Parses a Replaces value of the form callid;to-tag=..;from-tag=..[;early-only]. Each part is
	 * URL-decoded, and the first part is taken as the call-ID. All three values are required, and
	 * the target dialog's room must still be running. The caller gets join status 2, and the room
	 * receives event 44 for early-only or 43 otherwise. That existing room is returned, and no new
	 * one is made.
	 */
	protected Room processReplaces(Talker caller) {
		InviteHandlerBase sh = caller.phone.getSIPhandler();
		if (sh == null) return null;
		String strRepl = sh.getExHeader("Replaces");
		if (strRepl == null || strRepl.length() == 0) return null;
		boolean earlyOnly = false;
		String totag = null, fromtag = null, callid = null;
		String[] repls = StringUtil.separateToArray(strRepl, ';');
		for (int i=0; i<repls.length; i++) {
			repls[i] = NetUtil.decodeParam(repls[i].trim(), "UTF8");
			String lrepl = StringUtil.toLowerCase(repls[i]);
			if (fromtag == null && lrepl.startsWith("from-tag=")) {
				fromtag = repls[i].substring("from-tag=".length());
			} else if (totag == null && lrepl.startsWith("to-tag=")) {
				totag = repls[i].substring("to-tag=".length());
			} else if (lrepl.startsWith("early-only")) {
				earlyOnly = true;
			}
		}
		if (repls.length > 0) callid = repls[0];
		if (callid == null || fromtag == null || totag == null) {
			Dump.out.debug("missing something in replaces header; "+strRepl);
			return null;
		}
		Talker tk = this.getTalkerFromCallID_ToFromTag(callid, fromtag, totag);
		if (tk == null) return null;
		Room r = tk.getRoom();
		if (r.isFinished()) return null;
		caller.setJoinStatus((short) 2);
		if (earlyOnly) {
			r.postEvent(new PbxEvent(44, caller, tk));
		} else {
			r.postEvent(new PbxEvent(43, caller, tk));
		}
		return r;
	}
	
	/**
	 * Timer task that asks every active room to free itself when stuck, passing one timestamp for
	 * the whole scan. Errors are caught per room so one bad room does not stop the scan. The outer
	 * catch keeps any throwable from escaping run, since java.util.Timer stops all its tasks when
	 * one does.
	 */
	class DeadLockCleaner extends TimerTask {
		public void run(){
			try {
				Object[] objs;
				int ossz;
				synchronized (rooms) {
					objs = rooms.getRefer();
					ossz = rooms.referSize();
				}
        		final long ct = System.currentTimeMillis();
        		for (int i=0; i<ossz; i++) {
        			Room rm = (Room)objs[i];
        			if (rm != null) {
        				try {
        					rm.freeIfDeadLocked(ct);
        				} catch (Throwable e) {
        					Dump.out.error("", e);
        				}
        			}
        		}
			} catch (Throwable e) {
				try { Dump.out.error("", e); }catch(Throwable e2){}
			}
		}
	}
}
