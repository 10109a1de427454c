/*
 * Runs subscription bookkeeping and NOTIFY triggers through one event queue: the public methods
 * post typed EventObj items, and processEvent dispatches each one to a handler. Three HMaps, keyed
 * by a subscription's pbxuser, hold lists of SubscribeData, and subscribe and unsubscribe choose
 * which maps to use from the data's runtime type. Voicemail, pattern, resource and recording
 * changes scan those maps and call subscriberefresh, which builds content and hands a
 * SendRequestEvent to the subscription's SubscribeHandler frame. Map updates and the scans lock
 * this instance. Static helpers build NotifyHandler sessions, either one-shot or tied to one
 * subscription.
 */
package com.galvetix.pbx.fw.resource;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbx.fw.resource.linestatus.BlfStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.CallControlParkStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.InocovaLineInfoSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.NakayoExtServiceControlSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourceManager;
import com.galvetix.pbx.fw.resource.msg.VmSubscribeData;
import com.galvetix.pbx.fw.resource.ptn.PtnSubscribeData;
import com.galvetix.pbx.fw.resource.recording.CallRecordingSubscribeData;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.str.StrID;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.tel.sip.stack.SIPclientEx;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.EventRunner;

import java.util.List;

public class EventManager
extends EventRunner
implements SubscribeEvenInterface {

    /**
     * Applied through setMaxQueueEvent only in the constructor, so changing it later does not
     * affect an instance that already exists.
     */
    public static int MAX_QUEUE_EVENT           = 2000;
    /**
     * When false, subscribe first removes and ends every entry that isSameRecord as the new data,
     * so a repeated subscription replaces the old one instead of being added beside it.
     */
    public static boolean WATCHER_DUPLICATE      = false;

    /**
     * Each value is a List of SubscribeData, and unsubscribeData drops a key once its list is
     * empty. One SubscribeData can sit in several of these maps at once, depending on its type.
     */
    HMap subscribeUserWatcherVm          = new HMap(30);
    HMap subscribeUserWatcherPtn         = new HMap(30);
    HMap subscribeUserWatcherRecording   = new HMap(30);

    /**
     * Read only by EmNotifyHandler.sendNOTIFY, which checks up to TRY times and sleeps WAIT ms
     * after each failed check; with the defaults that is at most 30 × 100 ms = 3 s of waiting.
     */
    public static int WAIT_INTERFAL_FOR_REMOVE_SUBSCRIBEHANDLER = 100;
    public static int TRY_FOR_REMOVE_SUBSCRIBEHANDLER           = 30;

    /**
     * initialize can register the maps here because field initializers have already run before the
     * constructor body starts.
     */
    public EventManager() {
        initialize();
        init(FwService.getInstance().etm);
        setMaxQueueEvent(MAX_QUEUE_EVENT);
    }

    /**
     * The array is read by updatevoicemail as [0] tenant and [1] user, with an optional [2] equal
     * to "true" that limits the work to the MWI NOTIFY.
     */
    public void updateVoicemail(String[] pbxUsers) {
	postEvent(new EventObj(6101,pbxUsers));
    }

    /**
     * The array is [tenant, user]; updateptn passes it on to resourceChangedPtn.
     */
    public void updatePtn(String[] pbxUsers) {
	postEvent(new EventObj(6102,pbxUsers));
    }

    /**
     * processEvent sends type 6105 to resourceChanged, the same handler as 6006, so the array is
     * [tenant, user] and all three maps are scanned.
     */
    public void updateEntry(String[] pbxUsers) {
	postEvent(new EventObj(6105,pbxUsers));
    }
    /**
     * The sizes count users, that is map keys, and not individual subscriptions.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer(200);
	sb.append("SubscribeUser-Watcher-Voicemail:");
	sb.append(subscribeUserWatcherVm.size());
	sb.append("\n");
	sb.append("SubscribeUser-Watcher-Recording:");
	sb.append(subscribeUserWatcherRecording.size());
	sb.append("\n");
	sb.append("SubscribeUser-Watcher-Patterns:");
	sb.append(subscribeUserWatcherPtn.size());
	sb.append("\n");
	return sb.toString();
    }
    protected void initialize() {
        dump_obj.addDebugObject("em" ,this);
	dump_obj.addDebugObject("em-suwv",this.subscribeUserWatcherVm);
	dump_obj.addDebugObject("em-suwr",this.subscribeUserWatcherRecording);
	dump_obj.addDebugObject("em-suwp",this.subscribeUserWatcherPtn);
    }

//===================
// Recorder
//===================

    public boolean loginRecorder(Recorder recorder) {
	// Adds the recorder unless the room manager's list already holds rmman.rd or more entries,
	// then queues event 6200 so the start NOTIFYs are sent from processEvent. For example, with rd
	// = 2 and two recorders already listed, a warning is logged and false is returned. The method
	// also returns false when the recorder has no room.
	Room rm = recorder.getRoom();
	if (rm == null) {
	    Dump.out.error("EventManager.loginRecorder() rm=null");
	    return false;
	}
	RoomManager rmman = rm.roomman;
	int mainTalkerTID = 0;
	// The check and the add share one lock, so two logins through this manager can't both pass the
	// limit.
	synchronized (this) {
	    if (rmman.recorder.size() >= rmman.rd) {
		SystemLog.out.warn(SystemLog.OVER_MAX_CONCURRENT_RECORDING
				   + (UserManager.TNT ? " - Tenant:" + rmman.tenant
					                             : ""));
		return false;
	    }
	    rmman.recorder.add(recorder);
	}
	// A failure reading the main talker is only logged, and the event still goes out with a tid of
	// 0.
	try {
	    mainTalkerTID = recorder.getMainTalker().tid;
	} catch (Exception _ex) {
	    Dump.out.error("",_ex);
	}
	postEvent(new EventObj(6200,
			       new TenantUserTid(rmman,
						 recorder.getUser(),
						 mainTalkerTID,
						 false)));
	return true;
    }
    /** Multiple recorder logged in for one user possible */
    public void logoutRecorder(Recorder recorder) {
	// The last TenantUserTid argument is true only when no other recorder of the same user
	// remains. recording uses it to decide whether to send the stop NOTIFYs. If the recorder was
	// not in the list, the method returns without posting anything.
	Room rm = recorder.getRoom();
	if (rm == null) {
	    Dump.out.error("EventManager.logoutRecorder() rm=null");
	    return;
	}
	RoomManager rmman = rm.roomman;
	int mainTalkerTID       = 0;
	boolean stillRecording  = false;
	String thisuser         = recorder.getUser();
	Recorder aRecorder      = null;
	synchronized (this) {
	    if (rmman.recorder.removeIdentified(recorder) == false) return;
	    // After the loop, aRecorder is the matching recorder. With no match it is the list's first
	    // entry, which is the last one visited, and with an empty list it is null.
	    for (int i = rmman.recorder.size() - 1; i >= 0; i--) {
		aRecorder = (Recorder) rmman.recorder.get(i);
		if (thisuser.equals(aRecorder.getUser())) {
		    stillRecording = true;
		    break;
		}
	    }
	}
	try {
	    mainTalkerTID = recorder.getMainTalker().tid;
	} catch (Exception _ex) {
	    Dump.out.error("",_ex);
	}
	postEvent(new EventObj(6201,
			       new TenantUserTid(rmman,
						 thisuser,
						 mainTalkerTID,
						 !stillRecording)));
	// A recorder that the scan left in aRecorder is dropped from the list if it reports itself
	// finished.
	if (aRecorder != null && aRecorder.isFinished()) {
	    synchronized (this) {
		rmman.recorder.removeIdentified(aRecorder);
	    }
	    Dump.out.error("Recorder deleted. " + aRecorder.getUser());
	}
    }
//===================
    public void eventSubscribeRefresh(SubscribeData sd) {
	postEvent(new EventObj(6001,sd));
    }
    /**
     * For a manual subscription, the data's error response code is stored in the frame env under
     * the reject key. A delayed refresh (6001) is also queued after REFRESH_DELAY, except for a
     * VmWatcher. Event 6000 is queued in both cases, and the method returns false only for a
     * manual subscription.
     */
    public boolean eventSubscribeRequired(SubscribeData sd) {
	boolean fm = sd.isManualSubscribe();if(fm)sd.frame.env.setStr("net.sip.subscribe.response.reject.subscribe", sd.getErrorResponseCode());
	postEvent(new EventObj(6000,sd));
	if (fm && (sd instanceof VmWatcher) == false) postEventDelay(new EventObj(6001,sd),ResourceManager.REFRESH_DELAY);
	return !fm;
    }
    public void eventUnsubscribe(SubscribeData sd) {
	postEvent(new EventObj(6002,sd));
    }
    public void eventRefreshByPnumber(String pnumber) {
	postEvent(new EventObj(6010,pnumber));
    }
    public void eventResourceChanged(String[] ids) {
	postEvent(new EventObj(6006,ids));
    }

    public void processEvent(EventObj eo)
    {
	// Any Throwable is logged, and then the calling thread sleeps 5 s before returning, which
	// delays the next queued event.
	try {
	    switch (eo.type) {
	    case 6000:
		subscribe((SubscribeData)eo.obj);
		return;
	    case 6001:
		subscriberefresh((SubscribeData)eo.obj);
		return;
	    case 6002:
		unsubscribe((SubscribeData)eo.obj);
		return;
	    case 6010:
		refreshByPnumber((String)eo.obj);
		return;
    
	    case 6006:
		resourceChanged((String[])eo.obj);
		return;
    
	    case 6101:
		updatevoicemail((String[])eo.obj);
		return;
	    case 6102:
		updateptn((String[])eo.obj);
		return;
	    case 6105:
		resourceChanged((String[])eo.obj);
		return;
    
		// Recording events: these trigger sending NOTIFY to the subscribers
	    case 6200:
		recording(true,(TenantUserTid)eo.obj);
		return;
	    case 6201:
		recording(false,(TenantUserTid)eo.obj);
		return;
	    // An unknown type is only logged and raises no exception.
	    default:
		Dump.out.error("Unknown event (EventManager) " + eo);
	    }
	} catch (Throwable _ex) {
	    Dump.out.error("",_ex);
	    try {Thread.sleep(5000);} catch(Throwable _ex2) {}
	}
    }
    public void processCleanUp()
    {
    }

    /**
     * The first matching instanceof branch wins, so a subclass of an earlier-tested type takes
     * that branch. A BlfStatusSubscribeData goes to the pattern map for restype 2 and to the
     * recording map for 3; any other restype is stored nowhere and nothing is logged.
     */
    public void subscribe(SubscribeData sd) {
	if (sd instanceof com.galvetix.pbx.fw.resource.msg.VmSubscribeData)
	    subscribe(sd,subscribeUserWatcherVm);
	else if (sd instanceof com.galvetix.pbx.fw.resource.recording.CallRecordingSubscribeData)
	    subscribe(sd,subscribeUserWatcherRecording);
	else if (sd instanceof PtnSubscribeData)
	    subscribe(sd,subscribeUserWatcherPtn);
	else if (sd instanceof InocovaLineInfoSubscribeData){
		subscribe(sd,subscribeUserWatcherPtn);
		subscribe(sd,subscribeUserWatcherVm);}
	else if (sd instanceof BlfStatusSubscribeData){
		BlfStatusSubscribeData _bsd = (BlfStatusSubscribeData)sd;
		if(_bsd.restype == 2) subscribe(sd,subscribeUserWatcherPtn);
		if(_bsd.restype == 3) subscribe(sd,subscribeUserWatcherRecording);
		}
	else if (sd instanceof CallControlParkStatusSubscribeData)
	    subscribe(sd,subscribeUserWatcherRecording);
	else if (sd instanceof NakayoExtServiceControlSubscribeData){
	    subscribe(sd,subscribeUserWatcherPtn);
		subscribe(sd,subscribeUserWatcherVm);
	    subscribe(sd,subscribeUserWatcherRecording);}
	else {
	    Dump.out.error("subscribe() unknown instance " + sd);
	    Dump.out.error(sd);
	}
    }
    /**
     * Same-record entries are removed, and their requests sent, before the lock is taken. A user's
     * list is created with capacity 4 on first use.
     */
    public void subscribe(SubscribeData sd, HMap map) {
	String user = sd.pbxuser;
	if (!WATCHER_DUPLICATE) unsubscribeDataSameRecore(sd,map);
	synchronized (this) {
	    List aryList = (List)map.get(user);
	    if (aryList == null) {
		aryList = new AryLst(4);
		map.put(user,aryList);
	    }
	    aryList.add(sd);
	}
    }
    public void subscriberefresh(SubscribeData sd) {
	// The scans below call this while already holding the lock; Java monitors are reentrant, so no
	// deadlock occurs.
	synchronized (this) {
	    Content content = (Content)sd.makeContent();
	    // A null content on this type returns without any request being sent.
	    if (content == null && (sd instanceof InocovaLineInfoSubscribeData)) return;
	    // A manual subscription always goes through sendNotifyForManualSubscribe, even when
	    // content is null. For the others, non-null content is queued as request type 1 and null
	    // content as type 2, the same type that unsubscribe queues.
	    if (sd.isManualSubscribe()) {
		ResourceManager.sendNotifyForManualSubscribe(sd, content);
		return;
	    } else if (content != null) {
		((SubscribeHandler)sd.frame).putSendRequest(new SendRequestEvent(1,sd,content));
		return;
	    }
	}
	((SubscribeHandler)sd.frame).putSendRequest(new SendRequestEvent(2,sd,null));
    }
    /**
     * Removes the data from the same maps that subscribe chose, then queues request type 2 to the
     * frame. An unknown type is logged and still gets that request.
     */
    public void unsubscribe(SubscribeData sd) {
	if (sd instanceof com.galvetix.pbx.fw.resource.msg.VmSubscribeData)
	    unsubscribeData(sd,subscribeUserWatcherVm);
	else if (sd instanceof com.galvetix.pbx.fw.resource.recording.CallRecordingSubscribeData)
	    unsubscribeData(sd,subscribeUserWatcherRecording);
	else if (sd instanceof PtnSubscribeData)
	    unsubscribeData(sd,subscribeUserWatcherPtn);
	else if (sd instanceof InocovaLineInfoSubscribeData){
		unsubscribeData(sd,subscribeUserWatcherPtn);
		unsubscribeData(sd,subscribeUserWatcherVm);
		// This branch returns before the type 2 request at the end of the method is queued.
		return;
	}
	else if (sd instanceof BlfStatusSubscribeData){
		BlfStatusSubscribeData _bsd = (BlfStatusSubscribeData)sd;
		if(_bsd.restype == 2) unsubscribeData(sd,subscribeUserWatcherPtn);
		if(_bsd.restype == 3) unsubscribeData(sd,subscribeUserWatcherRecording);
		}
	else if (sd instanceof CallControlParkStatusSubscribeData)
	    unsubscribeData(sd,subscribeUserWatcherRecording);
	else if (sd instanceof NakayoExtServiceControlSubscribeData){
		unsubscribeData(sd,subscribeUserWatcherPtn);
		unsubscribeData(sd,subscribeUserWatcherVm);
	    unsubscribeData(sd,subscribeUserWatcherRecording);
	}
	else {
	    Dump.out.error("unknown instance " + sd);
	}
	((SubscribeHandler)sd.frame).putSendRequest(new SendRequestEvent(2,sd,null));
    }
    /**
     * Removal uses the list's remove(Object). Dropping the key once the list is empty keeps the
     * map sizes equal to the number of users that still have subscriptions.
     */
    public void unsubscribeData(SubscribeData sd, HMap subscribe) {
	synchronized (this) {
	    List aryList = (List)subscribe.get(sd.pbxuser);
	    if (aryList != null) {
		aryList.remove(sd);
		if (aryList.size() == 0)
		    subscribe.remove(sd.pbxuser);
	    } else {
		Dump.out.error("ResourceManager.unsubscribe() subscribeddata not found " + sd.requesterUri);
	    }
	}
    }
    /**
     * Matches are collected under the lock, and the type 2 requests are queued after it is
     * released. Manual subscriptions are skipped, and a failure on one entry is logged without
     * stopping the rest.
     */
    public void unsubscribeDataSameRecore(SubscribeData sd1, HMap subscribe) {
	AryLst removed = null;
	synchronized (this) {
	    List aryList = (List)subscribe.get(sd1.pbxuser);
	    if (aryList != null) {
		SubscribeData sd = null;
		// Going backwards lets remove(i) run without shifting entries that have not been visited
		// yet.
		for (int i=aryList.size()-1; i>=0; i--) {
		    sd = (SubscribeData)aryList.get(i);
		    if (sd1.isSameRecord(sd)){
			aryList.remove(i);
			if (removed == null) removed = new AryLst(4);
			removed.add(sd);
		    }
		}
	    }
	}
	if (removed != null) {
	    for (int i = removed.size()-1; i >= 0; i--) {
		try {
		    SubscribeData sd = (SubscribeData)removed.get(i);
		    if (sd == null) continue;
		    if (!sd.isManualSubscribe())
			((SubscribeHandler)sd.frame).putSendRequest(new SendRequestEvent(2,sd,null));
		} catch (Exception _ex) {
		    Dump.out.error("",_ex);
		}
	    }
	}
    }
    /**
     * The pnumber is used as the map key, so only subscriptions whose pbxuser equals it are
     * refreshed.
     */
    protected void refreshByPnumber(String pnumber) {
	refreshByPnumber(pnumber,subscribeUserWatcherVm);
	refreshByPnumber(pnumber,subscribeUserWatcherRecording);
	refreshByPnumber(pnumber,subscribeUserWatcherPtn);
    }
    protected void refreshByPnumber(String pnumber, HMap data) {
	// The lookup runs without the lock; each subscriberefresh call takes it on its own.
	List aryList = (List)data.get(pnumber);
	if (aryList == null) return;
	{
	    SubscribeData sd = null;
	    for (int i=aryList.size()-1; i>=0; i--) {
		sd = (SubscribeData)aryList.get(i); 
		sd.makeVirtualResourceName();
		subscriberefresh(sd);
	    }
        }
    }//end refreshByPnumber

    /**
     * ty[0] is the tenant and ty[1] the user, and an unknown tenant is ignored silently. The
     * voicemail and pattern scans use their own matching rules, while the recording map uses the
     * generic vPbxUser match.
     */
    public void resourceChanged(String[] ty) {
	RoomManager rm = FwService.getInstance().getRoomManager(ty[0]);
	if (rm == null) {
	    return;
	}
        String user = ty[1];
        resourceChangedVm(rm,user);
	resourceChanged(rm,user,subscribeUserWatcherRecording);
	resourceChangedPtn(rm,user);
    }//end resourceChanged

    /**
     * Refreshes every entry of this room manager whose vPbxUser equals user. The lock is held for
     * the whole scan, including the refreshes it triggers.
     */
    public void resourceChanged(RoomManager rm, String user, HMap data) {

	    {
	    	synchronized (this) {
	    		for (int i = data.size()-1; i >= 0; i--) {
	    			List aryList = (List)data.getValue(i);
	    			SubscribeData sd = null;
	    			for (int j=0; j < aryList.size(); j++) {
	    				sd = (SubscribeData)aryList.get(j);
	    				if (rm == sd.roomman && user.equals(sd.vPbxUser)) {
	    					sd.makeVirtualResourceName();
	    					subscriberefresh(sd);
	    				}
	    			}
	    		}//for
	    	}//end synchronized(this)
	    }
    }
    /**
     * A PtnWatcher matches when user is in its watched users, and PtnSubscribeData or
     * BlfStatusSubscribeData match when user equals vPbxUser or vPublisherUser. Entries with a
     * null vPbxUser or from another room manager are skipped. PtnWatcher is tested first, so it
     * takes priority over the other types.
     */
    public void resourceChangedPtn(RoomManager rm, String user) {
        HMap data = subscribeUserWatcherPtn;
	synchronized (this) {
	    for (int i = data.size()-1; i >= 0; i--) {
		List aryList = (List)data.getValue(i);
		SubscribeData sd = null;
		for (int j=0; j < aryList.size(); j++) {
		    sd = (SubscribeData)aryList.get(j);
		    if (sd.vPbxUser != null && rm == sd.roomman) {
			    if (sd instanceof PtnWatcher) {
				String watchPtnUsers[] = ((PtnWatcher)sd).getPtnWatcherUsers();
				if (watchPtnUsers != null)
				for (int k=0; k < watchPtnUsers.length; k++) {	
				    // There is no break here, so a user listed twice causes two refreshes.
				    if (user.equals(watchPtnUsers[k])) {
				    	sd.makeVirtualResourceName();
				    	subscriberefresh(sd);
				    }
				}
			    } else if (sd instanceof PtnSubscribeData) {
				if (user.equals(sd.vPbxUser) || user.equals(((PtnSubscribeData)sd).vPublisherUser)) {
					sd.makeVirtualResourceName();
					subscriberefresh(sd);
				}
			    } else if (sd instanceof BlfStatusSubscribeData) {
					if (user.equals(sd.vPbxUser) || user.equals(((BlfStatusSubscribeData)sd).vPublisherUser)) {
		            sd.makeVirtualResourceName();
		            subscriberefresh(sd);
		        }
	        }
		    }
		}
	    }
	}
    }
    public void resourceChangedVm(RoomManager rm, String user) {
	resourceChangedVm(rm,user,true,true);
    }
    /**
     * notify refreshes the voicemail watchers. mwi sends unsolicited NOTIFYs to each of the user's
     * phones whose phone type has mwiWoSubscribe set.
     */
    public void resourceChangedVm(RoomManager rm, String user, boolean notify, boolean mwi) {
	if (notify) {
	    HMap data = this.subscribeUserWatcherVm;
	    synchronized (this) {
		for (int i = data.size()-1; i >= 0; i--) {
		    List aryList = (List)data.getValue(i);
		    SubscribeData sd = null;
		    for (int j=0; j < aryList.size(); j++) {
			sd = (SubscribeData)aryList.get(j);
			if (sd.vPbxUser != null) {
				if (rm == sd.roomman) {
				    // A VmWatcher matches through its list of watched users, and any other entry
				    // matches through vPbxUser.
				    if (sd instanceof VmWatcher) {
					String watchVmUsers[] = ((VmWatcher)sd).getVmWatcherUsers();
					if (watchVmUsers != null)
					for (int k=0; k < watchVmUsers.length; k++) {
					    if (user.equals(watchVmUsers[k])) {
						sd.makeVirtualResourceName();
						subscriberefresh(sd);
					    }
					}
				    } else if (user.equals(sd.vPbxUser)) {
					sd.makeVirtualResourceName();
					subscriberefresh(sd);
				    }
				}
			}
		    }
		}
	    }
	}
        if (mwi) {
	    //Send Notify mwi immediately
	    UserInfo user_info = rm.tm.getUserInfo(user);
	    // For an unknown or non-PBX user, or one without pnumbers, the MWI step ends here.
	    if (user_info == null || !user_info.isPbxUser()) return;
	    String pnumbers [] = user_info.getPnumbers();
	    if (pnumbers == null) return;
	    {
		SIPclientEx sc = rm.sv.getProvider().scOutbound;
		// i starts at 1 because getPhoneType takes a 1-based index while pnumbers is 0-based. For
		// example, i = 1 reads pnumbers[0] together with phone type 1. Empty pnumbers are skipped.
		for (int i = 1; i <= pnumbers.length; i++) {
		    if (pnumbers[i - 1].length() == 0) continue;
		    if (TalkerManager.getPhoneType(user_info.getPhoneType(i)).mwiWoSubscribe) {
					try {
					    NotifyHandler nh = makeOnetimeNotifySession(sc);
					    Content content = VmSubscribeData.makeContent(user,rm,null);
					    if (content == null) continue;
					    // Each phone gets its own one-shot session, with the request URI
					    // sip:<pnumber>@ the outbound proxy and the message-summary event.
					    nh.sendNOTIFY(
									  "sip:"+pnumbers[i-1]+'@'+sc.apProxy,
									  "message-summary",
									  content);
					} catch (Exception _ex) {
					    Dump.out.error("",_ex);
					}
			}
		    }
	    }
        }//if (mwi)
    }//end resourceChangedVm

    protected void updateptn(String[] args){
    String tenant = args[0];
    String vPbxUser = args[1];
    RoomManager rm;
    FwService.getInstance();
    rm = FwService.getInstance().getRoomManager(tenant);
    if (rm != null) resourceChangedPtn(rm,vPbxUser);
    else 
    Dump.out.debug("EventManager.updateptn() Tenant not found." + tenant);
    }
    
    protected void updatevoicemail(String[] args){
    String tenant = args[0];
    String vPbxUser = args[1];
    // Only a third element equal to "true" selects the MWI-only path; a missing element counts as
    // false.
    boolean mwionly = args.length > 2 ? "true".equals(args[2]) : false;
    RoomManager rm;
    FwService.getInstance();
    rm = FwService.getInstance().getRoomManager(tenant);
    if (rm != null) {
        if (mwionly) resourceChangedVm(rm,vPbxUser,false,true);
	else         resourceChangedVm(rm,vPbxUser,true,true);
    }
    else
    Dump.out.debug("EventManager.updatevoicemail() Tenant not found." + tenant);    
    }

    //===================
    // recording event
    //===================
    public void recording(boolean bopen, TenantUserTid x) {
	// Looks up the user's phone IDs and sends NOTIFYs on start, or on stop only when nomore is
	// set. The statusboard is updated on every start and stop. It is skipped when there are no
	// phone IDs, because the method returns early.
	String user = x.user;
	String phoneIDs [] = FwService.getInstance().numbering.getPhoneID(x.roomman,user);
	if (phoneIDs == null) return;
	if (bopen || x.nomore) {
	    for (int i=0; i<phoneIDs.length; i++) {
		recordingSub(phoneIDs[i], bopen);
	    }
	}
	if (x.roomman.statusboard != null)
	    x.roomman.statusboard.pswRecording(x.roomman.tenant,x.user,x.tid,bopen);
    }
    /**
     * Each subscriber's content comes from a method specific to its type. A null content or an
     * exception queues event 6002, which unsubscribes that entry.
     */
    public void recordingSub(String phoneID, boolean bopen) {
	synchronized (this) {
	    List aryList = (List)subscribeUserWatcherRecording.get(phoneID);
	    if (aryList == null || aryList.size() == 0) return;
	    for (int i = aryList.size()-1; i >= 0; i--) {
		SubscribeData sd = (SubscribeData)aryList.get(i);
		Content content;
		if(sd instanceof CallRecordingSubscribeData) content = ((CallRecordingSubscribeData)sd).makeContent(bopen);
		else if(sd instanceof CallControlParkStatusSubscribeData) content = ((CallControlParkStatusSubscribeData)sd).makeContentForRecording(bopen);
		else if(sd instanceof NakayoExtServiceControlSubscribeData) {
			content = ((NakayoExtServiceControlSubscribeData)sd).makeContentForRecording(bopen);
			// For this type the NOTIFY is sent as a manual subscribe; a null content skips only
			// this subscriber.
			if (content == null) continue;
			ResourceManager.sendNotifyForManualSubscribe(sd, content);
			continue;}
		else content = ((BlfStatusSubscribeData)sd).makeContentForRecording(bopen);
		try{
            if (content != null) {
		    	((SubscribeHandler)sd.frame).putSendRequest(new SendRequestEvent(1,sd,content));
		    } else {
		    	// Posting 6002 instead of calling unsubscribe directly defers the list removal
		    	// until after this backward scan and the lock are finished.
		    	postEvent(new EventObj(6002,sd));
		    }
		}catch(Exception ex){
			Dump.out.error("",ex);postEvent(new EventObj(6002,sd));
		}
	    }
	}
    }


  /**
   * Opens a handler under a fresh unique call-id, registers it in the client's thread table and
   * starts it. If open fails, the handler is cancelled and closed and the exception is rethrown
   * before anything is registered.
   */
  public static NotifyHandler makeOnetimeNotifySession(SIPclientEx sc)
       throws Exception
  {
	  String callID = StrID.uniqID();
	  NotifyHandler nh = new NotifyHandler();
	  try {
		  nh.setT1(SIPclientEx.T1TIMER_NOTIFY);
		  nh.open(callID,sc.socket,sc.env,sc.log,sc.logSession,sc.tblSIPthread,sc,0);
	  }
	  catch (Exception _ex) {
		  nh.cancel();
		  nh.close();
		  throw _ex;
	  }
	  sc.tblSIPthread.put(callID,nh);
	  nh.start();
	  return nh;
  }

  /**
   * Unlike the one-shot version, this neither registers nor starts the handler; EmNotifyHandler
   * does that on its first sendNOTIFY. A failure in open or init cancels and closes the handler
   * and rethrows the exception.
   */
  public static NotifyHandler makeNotifySession(SubscribeData sd,
				SIPclientEx sc,String callID,
				String from_uri,String to_uri,String contact,AddrPort target)
       throws Exception
  {
	  NotifyHandler nh = new EmNotifyHandler(false, sd);
	  try {
		  nh.setT1(SIPclientEx.T1TIMER_NOTIFY);
		  nh.open(callID,sc.socket,sc.env,sc.log,sc.logSession,sc.tblSIPthread,sc,0);
		  nh.init(from_uri,to_uri,contact,target);
		  return nh;
		}
	  catch (Exception _ex) {
		  nh.cancel();
		  nh.close();
		  throw _ex;
	  }
  }

  /**
   * close() runs the normal close and then calls sd.handlerClosed, so the subscription learns that
   * its session has ended.
   */
  static class EmNotifyHandler extends NotifyHandler
  {
	protected final SubscribeData sd;
	/**
	 * Set once the handler has been registered and started; after that, sends go straight to the
	 * superclass.
	 */
	protected boolean bInit=false;
      public EmNotifyHandler(boolean inbound, SubscribeData sd)
      {
		super(inbound);
        this.sd=sd;
      }

      public void close()
      {
		super.close();
		sd.handlerClosed();
      }
	
	// Waits until the previous handler for this call-id is removed before starting this one
	public void sendNOTIFY(Content content) throws Exception
	{
	  // If another handler is still registered under the same callid after every try, the method
	  // returns without registering, starting or sending, and raises no exception.
	  if(!bInit){
          boolean bstart=false;
		for(int i=0;
			i<TRY_FOR_REMOVE_SUBSCRIBEHANDLER;
			i++){
		  if(null==client.tblSIPthread.get(callid)){
			  bstart=true;
			  break;
			}
		  sleep(WAIT_INTERFAL_FOR_REMOVE_SUBSCRIBEHANDLER);
	    }
            if(!bstart)return;
		client.tblSIPthread.put(callid,this);
		this.start();
		bInit=true;
	  }
	  super.sendNOTIFY(content);	
	}
  }
}
