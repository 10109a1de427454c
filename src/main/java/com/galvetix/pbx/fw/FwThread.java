/*
 * Handles one inbound SIP call on an IVR worker thread. execInbound screens the call, routes it,
 * builds a Talker and places it in a Room, and finish tears everything down. Screening ends the
 * call when the phone status or handler is unusable, when the service has not finished
 * initializing, or when preCheck finds the shared event queue overloaded. A caller URI ending in
 * ~video@ is never routed; it only loads video-client info onto the handler before the call is
 * finished. execInbound sets incomingInitialized and notifies waiters on this object in its
 * finally block, whatever path it took.
 */
package com.galvetix.pbx.fw;

import com.galvetix.net.content.application.sdp.SdpInvalidException;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.ua.RTPsenderBase;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.IVRThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.PbxCallInfo;
import com.galvetix.pbx.common.PhoneType;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.resource.ExSipHeader;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourceManager;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteRule;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.talker.VideoWindow;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.sip.SipCallInfo;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.NetUtil;
import com.galvetix.util.event.EventRunner;

import java.util.Properties;

/**
 * One instance serves one call at a time; the talker field links it to the routed call until
 * finish clears it.
 */
public class FwThread extends IVRThread {

    /**
     * Set by execInbound once routing succeeds and cleared by finish, which takes it under the
     * object lock so teardown happens once.
     */
    private Talker talker = null;
    /**
     * False while execInbound runs; it becomes true, with notify, under this object's monitor in
     * the finally block, so another thread can wait until inbound setup has ended, successfully or
     * not.
     */
    public boolean incomingInitialized = false;

    /**
     * Any service that is not a FwService is rejected before delegating, because getService casts
     * without checking; automatic off-hook ringing is then turned off.
     */
    public void init(SipTelephoneProvider p, int index, Properties prop, IVRService sv) {
        if (!(sv instanceof FwService)) {
            throw new IllegalArgumentException("sv must be instanceof FwService.");
        }
        super.init(p, index, prop, sv);
        phone.setAutoOffHookRinging(false);
    }

    /**
     * The cast holds once init has run, since init rejects every other service type.
     */
    public FwService getService() {
        return (FwService) service;
    }

    /**
     * The talker field is nulled before teardown, so a second call finds null and only runs
     * finishAndNext. A joined peer Talker is woken with evAwake and its release-reserve object
     * notified, and the talker is finished unless it already is. finishAndNext sits in finally so
     * it runs even when talker teardown throws; any exception is logged, not propagated.
     */
    public synchronized void finish() {
        try {
            try {
                if (talker != null) {
                    Talker t = talker;
                    talker = null;
                    Object joinInfo = t.oJoinInfo;
                    // oJoinInfo is treated as a peer only when it holds a Talker; other values are
                    // ignored.
                    if (joinInfo instanceof Talker) {
                        Talker peertalker = (Talker) joinInfo;
                        peertalker.postEvent(ResourceManager.evAwake);
                        ResourceManager.ReleaseReserveObject releaseReserve = (ResourceManager.ReleaseReserveObject) peertalker.getObjectByInstance(ResourceManager.ReleaseReserveObject.class);
                        if (releaseReserve != null) {
                          	releaseReserve.doNotify();
                        }
                    }
                    if (!(t.isFinished())) {
                        t.finish();
                    }
                }
            } finally {
                finishAndNext();
            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    public void execInbound() {
        // Reset at the start so a waiter sees true only after this run reaches its finally block.
        incomingInitialized = false;
        try {
            int status = phone.getStatus();
            InviteHandler sipHandler = (InviteHandler) (phone.getSIPhandler());

            // Only phone statuses 1, 2 and 4 go on, and a SIP handler must exist; anything else
            // ends the call before routing.
            if ((status != 2 && status != 4 && status != 1) || sipHandler == null) {
                finish();
                return;
            }

            FwService service = getService();
            if (service.initializeCompleted == false) {
                finish();
                return;
            }

            if (preCheck() == false) { // Event queue is overloaded.
                finish();
                return;
            }
            
            PbxCallInfo callinfo = (PbxCallInfo) phone.getCallInfo();
            String from = callinfo.getFrom();
            String to = callinfo.getTo();
            // Subscriber parameters are removed and each URI is cut at its first semicolon, so the
            // index checks below see only the bare address.
            String from_raw = SIPprotocol.removeSubscriberParam(from);
            String to_raw = SIPprotocol.removeSubscriberParam(to);
            String from_trim = SipCallInfo.beforeSemicolon(from_raw);
            String to_trim = SipCallInfo.beforeSemicolon(to_raw);

            // Check XXX~video@.
            int posAt = from_trim.indexOf('@');
            // posAt > 6 leaves room for the six characters ~video and at least one before them;
            // for example sip:desk1~video@host has '@' at 15 and '~' at 9, giving user desk1.
            if (posAt > 6 && from_trim.charAt(posAt - 6) == '~' // ~video@
                    && from_trim.charAt(posAt - 5) == 'v'
                    && from_trim.charAt(posAt - 4) == 'i'
                    && from_trim.charAt(posAt - 3) == 'd'
                    && from_trim.charAt(posAt - 2) == 'e'
                    && from_trim.charAt(posAt - 1) == 'o'
            ) {
                String tenant = null;
                // With UserManager.TNT set, the tenant is read from the To user after
                // videoclients*; otherwise any To containing sip:videoclients maps to the single
                // tenant.
                if(UserManager.TNT) {
                    // To: <sip:videoclients*[Tenant ID]@[pbx host]>
                    int pos = to_trim.indexOf("sip:videoclients*");
                    if (pos >= 0) {
                        // Adding 17 skips the length of "sip:videoclients*". The tenant ID has to
                        // be at least one character long, because a length of 0, or a missing
                        // '@' (which gives a negative length), leaves tenant null.
                        int posAt2 = to_trim.indexOf('@', pos+17);
                        int len = posAt2 - (pos+17);
                        if (len > 0) {
                            // For example sip:videoclients*acme@pbx puts pos+17 on 'a' and the
                            // next '@' four places later, so tenant is acme.
                            tenant = to_trim.substring(pos+17, posAt2);
                        }
                    }
                } else {
                    if (to_trim.indexOf("sip:videoclients") >= 0) {
                        tenant = UserManager.SINGLE_TENANT;
                    }
                }
                if (tenant == null) {
                    Dump.out.error("FwThread.execInbound() Invalid to URI:to="+to_trim+",from="+from_trim);
                    finish();
                    return;
                }
                // The user name is the text between the sip: scheme and ~video@.
                int posOpenBracket = from_trim.indexOf("sip:");
                if (posOpenBracket >= 0 && posOpenBracket < posAt) {
                    // posOpenBracket + 4 : sip:
                    // posAt -6 : ~video@
                    String user = from_trim.substring(posOpenBracket+4, posAt-6);
                    setVideoClientInfo(service, tenant, user, sipHandler);
                }
                // A video-client request stops here, whether or not any info was found.
                finish();
                return;
            }

            String user_in_to=null;
            String user_in_from=null;
            RoomManager roomman = null;
            TenantAndUser tu = null;
            RouteDistributor routeDistributor = null;
            try {
                // The distributor is built from the bare From and To plus the raw packet; route()
                // fills in the routed To and From, tenant, rule, attributes and key record read
                // below.
                routeDistributor = service.getRouteManager().newDistributorIn("", from_trim, to_trim, callinfo.getPacket());
                routeDistributor.route();

                String route_to = routeDistributor.getRouteTo();
                String route_from = routeDistributor.getRouteFrom();
                
                RouteAttribute routeAttribute = routeDistributor.getAttribute();
                if (routeAttribute != null) {
                    routeAttribute.execAttributeForInbound(routeDistributor, sipHandler);
                }
    
                // Each early exit from here on releases the distributor, since this thread owns it
                // until the Talker takes it.
                if (route_to == null) { //notfound
                    routeDistributor.release(0, 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("no route found ! " + from_trim + ":" + to_trim);
                    }
                    // The distributor supplies the SIP response code used to end the call.
                    phone.setTerminateCode(routeDistributor.getResponseCode());
                    finish();
                    return;
                }

                user_in_from = SipUtil.getUserInUri(route_from);
                if (user_in_from == null || user_in_from.length() == 0) { //notfound
                    routeDistributor.release(0, 0);
                    if (Dump.DEBUG) {
                        Dump.out.debug("no route found ! " + from_trim + ":" + to_trim);
                    }
                    phone.setTerminateCode(routeDistributor.getResponseCode());
                    finish();
                    return;
                }
                // The lookup name starts as the user of the routed From URI.
                user_in_to = user_in_from;
                String route_to_uri = SIPprotocol.getUri(route_to);
                boolean scaline = false; // Start request from SCA line client
                // Check line id. Strip
                String line_resource_suffix = CallInfoStatusSubscribeData.LINE_RESOURCE_SUFFIX;
                String line_resource_prefix = CallInfoStatusSubscribeData.LINE_RESOURCE_PREFIX;
                // A trailing line-resource suffix or a leading prefix marks a request from an SCA
                // line client and is stripped for lookup; the suffix is tested first, so a name
                // carrying both loses only the suffix.
                if (user_in_to.endsWith(line_resource_suffix)) {
                    user_in_to = user_in_to.substring(0, user_in_to.length() - line_resource_suffix.length());
                    scaline = true;
                } else if (user_in_to.startsWith(line_resource_prefix)) {
                    user_in_to = user_in_to.substring(line_resource_prefix.length());
                    scaline = true;
                }
                if (UserManager.TNT) {
                    // roomman is still null here, so under TNT it comes from the distributor's
                    // tenant; without a tenant it stays null until numbering supplies one.
                    if (roomman == null) {
                        String tenant = routeDistributor.getTenant();
                        if (tenant != null && tenant.length() > 0) {
                            roomman = FwService.getInstance().getRoomManager(tenant);
                        }
                    }
                } else {
                    roomman = FwService.getInstance().getRoomManager(UserManager.SINGLE_TENANT);
                }
                // looking for number
                tu = service.numbering.getUser(user_in_to);
                boolean isNumbering = false;
                // A numbering hit counts only if it belongs to the tenant's room manager, or if no
                // tenant matched, in which case its room manager is adopted. From then becomes the
                // numbered user at the service proxy, and To is rewritten to the same URI when the
                // request-line user equals the original From user.
                if (tu != null) {
                    if (roomman != null) {
                        if (roomman == tu.roomman) {
                            isNumbering = true;
                        }
                    } else {
                        roomman = tu.roomman;
                        isNumbering = true;
                    }
                    if (isNumbering) {
                        route_from = "sip:" + tu.user + '@' + service.proxy;
                        // checking request line(host, port is not considered.)
                        if (SipUtil.sipurlToUser(route_to_uri).equals(user_in_from)) {
                            route_to = route_from;
                        }
                    }
                }
                SlaInterface si = null;
                // If Resource Ex Header is not null, create sla interface for inbound
                if (sipHandler.getResourceExHeader() != null) {
                    si = FwService.rscman.getSlaInterface(user_in_to);
                    if (si != null) {
                        sipHandler.setSlaInterface(si);
                    }
                }
                if (roomman == null) {
                    if (Dump.DEBUG) {
                        Dump.out.debug("Tenant not found:"+routeDistributor.getTenant());
                    }
                    routeDistributor.release(0, 0);
                    finish();
                    return;
                }
                String user_in_route_from = SipUtil.getUserInUri(route_from);
                RouteRule routeRule = routeDistributor.getRouteRule();
                UserInfo userInfo = null;
                // User details are looked up only for numbered callers, so display-name rewriting
                // and User features depend on numbering.
                if (isNumbering) {
                    userInfo = roomman.tm.getUserInfo(user_in_route_from);
                }
                // if DISPLAYNAME gets true
                if(Setting.DISPLAYNAME && userInfo !=null) {
                    String displayname = userInfo.getPersonsName().trim();
                    if (displayname.length() > 0) {
                        StringBuilder displayNameFrom = new StringBuilder(route_from.length()+displayname.length()+8);
                        displayNameFrom.append('"').append(NetUtil.encodeURLParamExceptSpace(displayname, "UTF8")).append("\" <").append(route_from).append('>');
                        route_from = displayNameFrom.toString();
                    }
                }

                talker = roomman.tm.getTalker(route_from, route_to, user_in_route_from,
                                userInfo);
                talker.setOut(false);
    
                // Pass IncomingInfo object to roomman.findRoom
                if (scaline) {
                    RoomManager.IncomingInfo incomingInfo = new RoomManager.IncomingInfo();
                    incomingInfo.scaline = true;
                    talker.setObject(incomingInfo);
                }
    
                // A User must accept the lookup name as its phone number; a non-user needs a
                // matching route rule unless Setting.ALLOW_NO_ROUTE_CALL is set.
                if (talker.isUser()) {
                    if (((User) talker).setPnumber(user_in_to) == false) {
                        routeDistributor.release(0, 0);
                        if (Dump.DEBUG) {
                            Dump.out.debug("no phone type. " + from_trim + ":" + to_trim);
                        }
                        finish();
                        return;
                    }
                } else {
                    if (Setting.ALLOW_NO_ROUTE_CALL == false) {
                        if (routeRule == null) { //notfound
                            routeDistributor.release(0, 0);
                            if (Dump.DEBUG) {
                                Dump.out.debug("no route and no user" + from_trim + ":" + to_trim);
                            }
                            finish();
                            return;
                        }
                    }
                }
                // findRoom receives the request-line user, not the stripped lookup name.
                user_in_to = SipUtil.sipurlToUser(route_to_uri);
            } catch (Throwable e) {
                // Release the distributor if routing fails
                if (routeDistributor != null) {
                    routeDistributor.release(0, 0);
                }
                // Rethrown after release so the outer handler ends the call and logs the error.
                throw e;
            }
            Talker t = talker;
            try {
                // From here the talker holds the distributor and this thread, so later failures
                // release publishers through the talker.
                t.setRouteDistributor(routeDistributor);
                t.setFwThread(this);

                // A key record from routing becomes the phone's authentication key.
                KeyRecord keyRecord = routeDistributor.getKeyRecord();
                if (keyRecord != null) {
                    phone.setAuthKeyRecord(keyRecord);
                }

                Room room = null;
                                
                boolean mediaExPluginEnabled = sipHandler.env.getFlag("mediaex.plugin.enabled", false);
                RTPsenderBase iprsw = sipHandler.getRtpSender();
                // Without an RTP sender no room is sought, room stays null and the cleanup below
                // runs.
                if (iprsw != null) {
                    CallParameter callParameter = null;
                    // When the tenant configures a call-parameter header and the request carries
                    // it, its value is parsed and handed to findRoom.
                    if (roomman.tm.headerCallParam != null) {
                        String value = callinfo.getPacket().header.get(roomman.tm.headerCallParam);
                        if (value != null) {
                            callParameter = new CallParameter(value);
                        }
                    }
                    ((RTPsenderExN) iprsw).setRTCP(t.isSendRTCP());
                    // The handler is initialized only after the talker starts; an
                    // SdpInvalidException sets terminate code 415 and is rethrown into the catch
                    // below.
                    if (t.start(phone)) {
                        try {
                            sipHandler.initialize(sipHandler.env.getFlag("pbx.route.upnp.chache", false), mediaExPluginEnabled, sipHandler.env.getFlag("mediaex.buffering", false), false);
                        } catch (SdpInvalidException exception) {
                            phone.setTerminateCode((short) 415);
                            throw exception;
                        }
                        room =
                                roomman.findRoom(t, user_in_to, callParameter, callinfo);
                    }
                }
                // When no room was found, both publishers held by the talker are released before
                // the call ends.
                if (room == null) { // Failed to create room
                    if (t != null) {
                        ResourcePublisherInfo rinfo = t.getRouteRPI();
                        if (rinfo != null) {
                            FwService.rscman.releasePublisher(roomman, rinfo);
                        }
                        rinfo = t.getUserRPI();
                        if (rinfo != null) {
                            FwService.rscman.releasePublisher(roomman, rinfo);
                        }
                    }
                    finish();
                    return;
                }
                
                // Attach a video window when the user's phone type has one
                boolean licensedBySwordsman = false;
                // A User whose phone type has videoWindow equal to 1 gets a VideoWindow, and the
                // room records the talker id under ~vw. plus the From user; the flag keeps the
                // route check below from adding a second one.
                if (t.isUser()) {
                    PhoneType pt = ((User) t).getPhoneType();
                    if (pt != null && pt.videoWindow == 1) {
                        t.setObject(
                            new VideoWindow(user_in_from + Setting.VIDEOWINDOW_SUFFIX));
                        room.setParam("~vw." + user_in_from, String.valueOf(t.tid));
                        licensedBySwordsman = true;
                    }
                }
                // Otherwise attach one when the route enables video.client
                if (licensedBySwordsman == false) {
                    // Otherwise the route's video.client environment value, compared without case,
                    // enables the same VideoWindow.
                    String vct = routeDistributor.getEnvVal("video.client");
                    if (vct != null && "true".equalsIgnoreCase(vct)
                            && vct.trim().length() > 0) {
                        t.setObject(
                            new VideoWindow(user_in_from + Setting.VIDEOWINDOW_SUFFIX));
                        room.setParam("~vw." + user_in_from, String.valueOf(t.tid));
                    }
                }
                // A talker holding a G729 license marks the room's concurrent G729 counter as
                // changed and updates it.
                if (t.bG729License != 0) {
                    room.bConcurrentG729CounterChanged = true;
                    room.updateConcurrentG729Counter();
                }
                // Session info is built at most once and shared by the media-ex handler and the
                // optional X-PBX-Session-Info header.
                String exInfo=null;//for create SIP session if necessary
                if(mediaExPluginEnabled)
                {
                	exInfo=t.getPbxSessionInfo();
                    sipHandler.setExInfo(exInfo,null);
                }
                if(sipHandler.env.getFlag("pbx.header.pinfo", false))
                {
                	if(exInfo==null)
                	{
                		exInfo=t.getPbxSessionInfo();
                	}
                	sipHandler.addExHeader("X-PBX-Session-Info", exInfo);
                }
                // A calling-user phase that is a PbxEvent is queued ahead of all other room
                // events.
                if (room.callingUserPhase instanceof PbxEvent) {
                    room.postFirstPriorityEvent((PbxEvent) room.callingUserPhase);
                }
                // Event 11 for this talker goes to the room only once the handler's session phase
                // is 5 or higher.
                if (sipHandler.ssphase.phase >= 5) {
                   if (t != null) {
                       room.postEvent(new PbxEvent(11, t, null));
                   }
                }
            } catch (Exception e) {
                // Setup failures after routing are logged, the talker's route publisher is
                // released and the call ends.
                Dump.out.error("", e);
                if (t != null) {
                    ResourcePublisherInfo rinfo = t.getRouteRPI();
                    if (rinfo != null) {
                        FwService.rscman.releasePublisher(roomman, rinfo);
                    }
                }
                finish();
            }
            
    	} catch (Throwable th) {
        	// Anything escaping, including the rethrown routing failure, ends the call before it
        	// is logged.
        	finish();
            Dump.out.error("", th);
    	} finally {
            // Runs on every path, so a thread waiting on this object is always woken.
            synchronized (this) {
                incomingInitialized = true;
                notify();
            }
        }
    }

    /**
     * Checks the event queue load before accepting an incoming request.
     * 
     * @return   true   : normal  
     *           false  : event queue is overloaded, the incoming call is not permitted.
     */
    public boolean preCheck() {
                
        // Applies hysteresis to the shared event queue: with EQ_ThresholdValue 100 and
        // EQ_StableValue 50, a size of 120 switches to overloaded and rejects, rejection continues
        // while the size stays above 50, and at 50 or below the status returns to normal and the
        // call is accepted. With no check runner every call is accepted. Debug level 1 logs
        // transitions, 2 each rejection size, 3 sizes above the stable value, and 4 every size.
        EventRunner er = TalkerManager.eqCheck;
        if ( er == null ) {
        	return true; // No countermeasure. Permit mode.
        }

        int queueSize = er.evQueue.size();
        
        if ( TalkerManager.eqStatus == 0 ) {
        	// Normal mode...
        	if ( queueSize > TalkerManager.EQ_ThresholdValue ) {
        		// Change status to OVERLOADED.
        		TalkerManager.eqStatus = 1;
        		if( TalkerManager.EQ_DebugLevel > 0 ) {
        			Dump.out.error("EQ: Status changed. status=OVERLOADED, queue size=" + queueSize );
        		}
        		return false; // Do not permit any incoming request message.
        	}
        	if( TalkerManager.EQ_DebugLevel > 2 ) {
        		if( queueSize > TalkerManager.EQ_StableValue ) {
        			Dump.out.error("EQ: queue size=" + queueSize );
        		} else if( TalkerManager.EQ_DebugLevel > 3 ) {
        			Dump.out.error("EQ: queue size=" + queueSize );
        		}
        	}
        	
        } else { 
        	// OVERLOADED mode...
        	if ( queueSize > TalkerManager.EQ_StableValue ) {
        		if( TalkerManager.EQ_DebugLevel > 1 ) {
        			Dump.out.error("EQ: queue size=" + queueSize );
        		}
        		return false; // Do not permit any incoming request message.
        	}
        	if( TalkerManager.EQ_DebugLevel > 0 ) {
        		Dump.out.error("EQ: Status changed. status=NORMAL, queue size=" + queueSize );
        	}
        	// Change status to NORMAL.
        	TalkerManager.eqStatus = 0;
        }
        return true;
    }           // method preCheck() <END>


    /**
     * An unknown tenant is only logged. Non-empty video-phone info is placed in an X-VideoClients
     * extension header and terminate code 406 is set before execInbound finishes the call.
     */
    public void setVideoClientInfo(FwService serv, String tenant, String phoneName, InviteHandler sipHandler) {
        RoomManager rman = serv.getRoomManager(tenant);
        if (rman == null) {
            Dump.out.error("setVideoClientInfo() Tenant not found.tenant="+tenant
                    +",URI:tenant="+tenant+",phone="+phoneName);
            return;
        }
        String videoclientInfo = rman.getVideoPhoneInfo(phoneName);
        if (videoclientInfo != null && videoclientInfo.length() > 0) {
            sipHandler.setSlaInterface(new ExSipHeader("X-VideoClients"));
            sipHandler.setResourceExHeader(videoclientInfo);
            phone.setTerminateCode((short)406);
        }
    }
}           // class FwThread <END>
