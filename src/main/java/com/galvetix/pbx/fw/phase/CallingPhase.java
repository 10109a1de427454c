/*
 * Places and manages the outgoing legs of a room's call. A callee is expanded into one talker per
 * usable phone number, and each talker is routed through a RouteDistributor, entered into the
 * room, given a stock SipTelephone and called; talkers with a ring delay wait in pendingCallTaker
 * until their type-9 event reaches pendingcall. Called talkers live in hashUriCallees, where each
 * key heads a chain linked through takerCalleeNext, and the clear, stop, remove and ring checks
 * all walk those chains. r.callingUserPhase acts as a generation token: callto, startQueuing and
 * the give-up paths replace it with a new Object, and timeout and pending events carry the token
 * they were made with, so events from an earlier attempt are ignored or failed. When nobody
 * answers, noanswerForwerd tries queue entry and then the forwarding target, bounded by
 * insideforwards, and calls callto again, while callfailed adds route failover, 3xx redirects and
 * ringing of the next pending sister.
 */
package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.lite.Lst;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CTIAgentManager;
import com.galvetix.pbx.fw.ConferenceInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventResponse;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.PickupRequest;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.InocovaLineInfoSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourceManager;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.ResourceStatusSubscribeData;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteDistributorManager;
import com.galvetix.pbx.fw.route.RouteRule;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.mediarelay.jni.InviteHandler;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.talker.UserInfoEx;
import com.galvetix.pbx.fw.util.PinCode;
import com.galvetix.pbx.fw.util.ReasonHeader;
import com.galvetix.pbx.plugin.Callback;
import com.galvetix.pbx.plugin.Conference;
import com.galvetix.pbx.plugin.ForwardSwitch;
import com.galvetix.pbx.plugin.UserCallPlugin;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.Util;

import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the caller, the from talker, the operator, the status hook, the
 * pending-failure handler and the pickup and join handlers; the fields below hold the state of one
 * room's calling attempt and are reset by startCall and callto.
 */
public abstract class CallingPhase extends Phase {

    /**
     * When true, noanswerForwerd treats a non-null phase from callto like null, so the attempt
     * ends with null whenever hasCallee() then reports no callee left.
     */
    public static boolean DISCONNECT_NOTNULL_FROM_CALLTO = false;

    /**
     * Value of the X-PBX-WAIT-TALK header that callto adds when it calls a media-server talker
     * from a TalkingPhase whose from talker has bPhoneActionTransfer 2 or 3.
     */
    public static String MS_WAIT_TALK = "600";

    /**
     * Response code redirect() uses when the room parameter caller.redirect.responsecode is
     * missing or empty, and the fallback when that parameter does not parse as a short.
     */
    public static short REDIRECT_RESPONSECODE = 302;


    /**
     * A single shared response event with code 180; callto posts it after
     * Setting.DUMMY_RINGING_GROUP for a non-round-robin ring group, or after Setting.DUMMY_RINGING
     * otherwise, each only when the setting is zero or more.
     */
    public static final PbxEvent dummyRingingEvent = new PbxEventResponse( 65, null, null, (short)180, false );

    // for joinroom
    protected static final PbxEvent evAwake = new PbxEvent( 1011, null, null );

    /**
     * The failure event is the same instance as evAwake, so a waiter on type 1011 sees a null obj
     * for failure.
     */
    protected static final PbxEvent evJoinRoomFailed = evAwake;

    /**
     * Same type 1011 as the failure event, but its obj is non-null; callto waits for type 1011 and
     * tells success from failure only by checking ev.obj for null.
     */
    protected static final PbxEvent evJoinRoomSucceed = new PbxEvent( 1011, null, evJoinRoomFailed );

    protected static final PbxEvent evWait = new PbxEvent( 1010, null, null );


    /**
     * Stays 0 until the first callto, which stores System.currentTimeMillis() here at the start of
     * each attempt.
     */
    public long lTimeCallStart;

    /**
     * User name of the latest User callee picked by noanswerForwerd; it is the second choice for a
     * talker's owner user, after the talker's own owner and before the from talker's user.
     */
    protected String lastCalleeUser;
    /**
     * queuingcall returns at once while quser is null, and hasCallee and
     * possibleToHaveCalleeForPickup treat a non-null quser as a callee.
     */
    public String quser;
    public User quserUser;
    /**
     * queuingcall only proceeds when qcallinguser is in quser's phone-forward list; whenever it is
     * cleared after a call or forward, its last non-null value is kept in preQcallinguser.
     */
    public String qcallinguser;
    public String preQcallinguser;
    /**
     * Reset to false on every queuingcall.
     */
    public boolean bposted;

    /**
     * Records that some callee reached an 18x response; disconnect, callfailed and callalltimeout
     * set it, and noanswerForwerd combines it with getRoundTryOnce to skip queue entry and pick
     * noanswerforward_org.
     */
    public boolean bRing = false;
    /**
     * Reset by startCall and callto; set true when only one main callee is being called and its
     * ringing SDP can go straight to the caller.
     */
    public boolean ringingSdpDirect = false;

    /**
     * Talkers waiting for a delayed type-9 event (ring delay, knock-knock, room full while another
     * ringing talker exists); every add, remove, clear and iteration locks this list, size checks
     * do not.
     */
    public final Lst pendingCallTaker = new Lst( 6 );

    /**
     * Set once callto joins or sets up a conference; afterwards callto skips conference setup and
     * the no-answer timer, pendingcall skips its status filter, and clearPending keeps delayed
     * talkers on a transfer.
     */
    public boolean bConference = false;

    /**
     * Recomputed by setMulticallFlg before each batch of calls.
     */
    public boolean multicall = false;

    //////////////////////////
    // CLEAR CALLEE REASON
    //////////////////////////
    /**
     * unknown
     */
    public static final short CLEARCALL_REASON_UNKNOWN = 0;
    /**
     * call complete elsewhere
     */
    public static final short CLEARCALL_REASON_CALL_COMPLETED_ELSEWHERE = 1;

    /**
     * Boxed once so toClearCalleeReasonObj hands the same Short to every type-203 event it builds.
     */
    private static final Short OBJ_CLEARCALL_REASON_CALL_COMPLETED_ELSEWHERE = new Short( CLEARCALL_REASON_CALL_COMPLETED_ELSEWHERE );

    /**
     * whether the callee can use G.729
     */
    protected boolean bCalleeCanUseG729 = false;

    /**
     * whether the callee's G.729 support was already checked
     */
    protected boolean bAlreadyCheckedCalleeG729 = false;

    /**
     * Starts with no queue data and the full forwarding budget of MAX_INSIDEFORWARDS.
     */
    protected CallingPhase( Room r ) {
	super( r );

	bposted = false;
	quser = null;
	quserUser = null;
	qcallinguser = null;
	preQcallinguser = null;
	bRing = false;

	insideforwards  = MAX_INSIDEFORWARDS;

	lTimeCallStart = 0;
    }


    /**
     * Returns the current generation token that pending and timeout events are compared against.
     */
    public Object getCallingPhaseObj() {
	return r.callingUserPhase;
    }


    /**
     * Statuses 104, 203 and 302 count as queue statuses; every other value returns false.
     */
    public static boolean isQueueStatus( short status ) {
        switch( status ) {
        case 104: return true;
        case 203: return true;
        case 302: return true;
        default: return false;
        }
    }


    public void setStatus( short newStatus ) {
        if ( Dump.DEBUG ) Dump.out.debug( "$#$#$$#$#$#$#$#$#$#$#$#$##  old status:" + getStatus() + "; new status:" + newStatus + ";" );

        // Runs before super.setStatus so getStatus still returns the old value; for example 104 to
        // 300 calls exitEntry once, while 104 to 203 does not, since both are queue statuses.
        if ( isQueueStatus( getStatus() ) && false == isQueueStatus( newStatus ) ) {
            r.roomman.qm.exitEntry( r );
        }

        super.setStatus( newStatus );
    }


    /**
     * Prefers the current callee's tid, then the tid of any main talker in the room, and returns 0
     * when neither exists.
     */
    public int getCalleeTid() {
        if ( callee != null ) return callee.tid;

        Talker oneMainTalker = r.getOneMainTalker();
        if ( null != oneMainTalker ) return oneMainTalker.tid;

        return 0;
    }


    /**
     * Initial forwarding budget: noanswerForwerd tests insideforwards-- against zero, so starting
     * at 70 it allows 70 forwards and refuses the 71st; callto and setMulticallFlg also read a
     * value below this as already forwarded at least once.
     */
    public static short MAX_INSIDEFORWARDS = 70;

    protected short insideforwards;

    /**
     * Reset to 0 at the start of each call.
     */
    public short last18x = 0;

    /**
     * Passed unchanged to setMaxForwards on every SipCallParam built here, so -1 unless a subclass
     * changes it.
     */
    protected int maxforwards = -1;

    /**
     * The talker currently being called; noanswerForwerd replaces it with the forward target and
     * stopcalls sets it to null, so methods that dereference it must run while a call is in
     * progress.
     */
    public Talker callee;

    /**
     * Plugin of the current callee's user, consulted by noanswerForwerd for queue entry and
     * ForwardSwitch or Callback handling; it is set to null before the forward target's plugin is
     * looked up.
     */
    public UserCallPlugin ucp;

    /**
     * Resets the per-call counters and the first answered callee before a new call, then lets
     * initSettings clear the subclass flags.
     */
    protected void startCall( String callFrom, String callTo ) {
	insideforwards = MAX_INSIDEFORWARDS;
        this.callFrom = callFrom;
        this.callTo = callTo;

	last18x = 0;

	ringingSdpDirect = false;

	r.firstanswerdcallee = null;

	// initSettings here only clears bRing; subclasses may reset more.
	initSettings();
    }

    /**
     * callFrom is passed on as the reason to noanswerForwerd; callTo is replaced with each forward
     * target.
     */
    public String callFrom;
    public String callTo;

    /**
     * Called by noanswerForwerd just before it calls callto for a forward target.
     */
    protected abstract void setCallingStatus();

    /**
     * Every failure path of pendingcall returns through this with bFailed true.
     */
    protected abstract Phase pendingcallfailed( Talker tk, boolean bFailed );

    /**
     * Decides whether queue entry starts queuing at once or first sets status 203 and answers the
     * caller, and whether a call may use ACK throw.
     */
    public abstract boolean isAnsweredCaller();

    /**
     * Base version only clears bRing; startCall calls it last.
     */
    public void initSettings() {
        bRing = false;
    }

    /**
     * Event type 33 puts the talker on hold and any other type takes it off, which is how
     * replacecall unholds with type 34; the talker then updates its hold status against this
     * phase.
     */
    public Phase eventHold( PbxEvent ev ) {
        ev.talker.setOnHoldWithPhaseThread( ev.type == 33 );
        ev.talker.updateOnHoldStatus( this );
        return this;
    }

    /**
     * Marker types looked up as room objects by hasCallee: a SendingDTMF object together with a
     * talker in mode 4, or a SendingConfirm object together with a talker in mode 3, counts as a
     * callee.
     */
    public static class SendingDTMF {};

    public static Object SENDING_DTMF = new SendingDTMF();

    public static class SendingConfirm {};

    public static Object SENDING_CONFIRM = new SendingConfirm();

    /**
     * Keys are URI or user strings (putInHash uses getUri, callto also uses getUriUser or a user
     * name) and each value heads a chain of talkers linked by takerCalleeNext.
     */
    public HMap hashUriCallees = new HMap( 4 );

    /**
     * Returns true as soon as any source shows a live main callee, checking in turn quser, a
     * pending-call event of a main talker, the chains, the pending list and the two marker
     * objects.
     */
    public boolean hasCallee() {
        if ( Dump.DEBUG ) Dump.out.debug( "r.eventContains( PbxEvent.RoomEventType.PENDING_CALL )=" + r.eventContains( 9 ) );

        if ( quser != null ) return true;

        if ( r.eventOfMainTalkerContains( 9 ) ) return true;

        {
            // In the chains and the pending list only main talkers count, and only if not finished
            // and not in join status 16.
            for( int i = hashUriCallees.size() - 1; i >= 0; i-- ) {
                for( Talker callee = (Talker)hashUriCallees.getValue( i );
                     null != callee;
                     callee = callee.takerCalleeNext ) {
                    if ( false == callee.isMainTalker() ) continue;

                    if ( false == callee.isFinished() &&
                         16 != callee.getJoinStatus() ) return true;
                }
            }
        }
        {
            // Locked so delayed events adding or removing talkers cannot change the list during
            // the scan.
            synchronized( pendingCallTaker ) {
                int size = pendingCallTaker.size();
                for( int i = size - 1; i >= 0; --i ) {
                    Talker pendTaker = (Talker)pendingCallTaker.get( i );

                    if ( false == pendTaker.isMainTalker() ) continue;
                    if ( false == pendTaker.isFinished() &&
                         16 != pendTaker.getJoinStatus() ) return true;
                }
            }
        }
        // These two checks only count when the room holds both the marker object and a talker in
        // the matching mode.
        if ( null != r.getObjectByInstance( SENDING_DTMF.getClass() ) &&
             r.existsTakerOfMode( (byte)4 ) ) return true;

        if ( null != r.getObjectByInstance( SENDING_CONFIRM.getClass() ) &&
             r.existsTakerOfMode( (byte)3 ) ) return true;

        return false;
    }

    /**
     * Looser than hasCallee: any entry at all in hashUriCallees or pendingCallTaker counts,
     * whatever its state, and a null room only skips the event check.
     */
    public boolean possibleToHaveCalleeForPickup() {
        Room r = this.r;

        if ( Dump.DEBUG ) Dump.out.debug( "r.eventContains( PbxEvent.RoomEventType.PENDING_CALL )=" + (r != null ? ( "" + r.eventContains( 9 ) ):"null") );
        if ( quser != null ) return true;

        if ( r != null && r.eventOfMainTalkerContains( 9 ) ) return true;

        {
            // Size alone decides here; finished or cleared talkers still count while they remain
            // in the hash.
            int currentCount = hashUriCallees.size();
            if ( currentCount > 0 ) {

                return true;
            }
        }
        {
            int currentCount = pendingCallTaker.size();
            if ( currentCount > 0 ) {

                return true;
            }
        }

        return false;
    }

    /**
     * Unlike hasCallee, pending main talkers count even when finished, the room's main-talker
     * event check runs last, and the marker objects are not checked.
     */
    protected boolean hasMainCallee() {
        if ( quser != null ) {

            return true;
        }

        for( int i = hashUriCallees.size() - 1; i >= 0; i-- ) {
            for( Talker callee = (Talker)hashUriCallees.getValue( i );
                 null != callee;
                 callee = callee.takerCalleeNext ) {
                if ( callee.isMainTalker() &&
                     false == callee.isFinished() &&
                     16 != callee.getJoinStatus() ) {

                    return true;
                }
            }
        }

        {
            synchronized( pendingCallTaker ) {
                int size = pendingCallTaker.size();
                for( int i = size - 1; i >= 0; --i ) {
                    if ( ((Talker)pendingCallTaker.get( i )).isMainTalker() ) {

                        return true;
                    }
                }
            }
        }

        // Reached only when quser is null and neither the chains nor the pending list hold a
        // qualifying main talker.
        return r.eventContainsMainTalker( 9 );
    }

    /**
     * Both overloads end in clearPending(true, false), so every pending talker is dropped and its
     * queued events removed.
     */
    protected void clearPending() {
        clearPending( true );
    }

    protected void clearPending( boolean notifyRing18x ) {
        clearPending( true, false );
    }

    /**
     * Builds the To address for a talker: with a pnumber it is SIP_PREFIX, the trimmed p_prefix
     * property, the pnumber, '@' and the server's proxy; for example pnumber 201 with p_prefix " 9
     * " gives SIP_PREFIX + "9201@" + proxy.
     */
    private String makePnumberTo( Talker taker, SipClient sc ) {
        String toPnumber = taker.getPnumber();
        if ( toPnumber != null ) {
            String to = null;
            String pfx = taker.getUserInfo().getProperty( "p_prefix" );
            // Capacity covers the pnumber, the proxy, the prefix and five extra characters for the
            // scheme and '@'.
            StringBuilder sb = new StringBuilder( toPnumber.length() + 5 + r.roomman.sv.proxy.length()
                                                  + ( pfx != null ? pfx.length() : 0 ) );
            sb.append( SipUtil.SIP_PREFIX );
            if ( pfx != null ) sb.append( pfx.trim() );
            sb.append( toPnumber ).append( '@' ).append( r.roomman.sv.proxy );
            to = sb.toString();
            return to;
        }

        // Without a pnumber the talker's URI is converted by the given SipClient.
        return sc.toSipAddress( taker.getUri() );
    }

    /**
     * Removes pending talkers and their queued type-9 events; on a transfer during a conference,
     * talkers in join status 111 or 112 keep their delayed events and stay in the list.
     */
    protected void clearPending( boolean notifyRing18x, boolean byTransfer ) {
        synchronized( pendingCallTaker ) {

            // Iterates from the end so removing index i never shifts an entry not yet visited.
            if ( bConference && byTransfer ) {
                int size = pendingCallTaker.size();
                for( int i = size - 1; i >= 0; i-- ) {
                    Talker pendTaker = (Talker)pendingCallTaker.get( i );
                    short joinStatus = pendTaker.getJoinStatus();
                    if ( 111 == joinStatus ||
                         112 == joinStatus ) continue;

                    r.removeAllEvents( 9, pendTaker );
                    pendingCallTaker.remove( i );
                }
            } else {
                // The ordinary path removes every talker's events first and then empties the list
                // in one step.
                int size = pendingCallTaker.size();
                for( int i = size - 1; i >= 0; i-- ) {
                    Talker pendTaker = (Talker)pendingCallTaker.get( i );
                    r.removeAllEvents( 9, pendTaker );
                }

                pendingCallTaker.clear();
            }
        }
    }

    /**
     * Base handling only records ring duration; a null talker or a talker from an older generation
     * changes nothing, and the phase always stays.
     */
    protected Phase disconnect( PbxEvent ev ) {
        Talker tk = ev.talker;

        if ( tk == null ) return this;

        SipTelephone phone = tk.phone;

        /**
         * for ring duration
         */
        if ( r.callingUserPhase != null && r.callingUserPhase == tk.callingUserPhase &&
             phone != null && 0 != phone.sRecv18x ) {
            bRing = true;
        }

        return this;
    }



    /**
     * Tries recovery in order: recorder cleanup, failover to the next outbound route, following a
     * 3xx redirect, round-try-once forwarding on status 104, ringing the next pending sister; when
     * none ends the handler it falls back to disconnect.
     */
    protected Phase callfailed( PbxEvent ev ) {
        Talker tk = ev.talker;

        ////////////////////////////
        // check recorder
        ////////////////////////////
        if ( tk instanceof Recorder ) {
            // The failed recorder is used only to find its main talker; the recorder then handled
            // is the one that user currently holds.
            Recorder recorder = (Recorder)tk;
            User targetUser = (User)recorder.getMainTalker();
            if ( null != targetUser ) {
                recorder = targetUser.recorder;

                //
                // if recorder already exists
                //
                if ( null != recorder ) {
                    // The current recorder is logged out even when the user has already finished;
                    // stopping and leaving the group happen only for a live user, followed by a
                    // 600 ms sleep.
                    FwService.evman.logoutRecorder( recorder );

                    if ( false == targetUser.isFinished() ) {
                        //
                        // stop recording
                        //
                        targetUser.buttInRecordStop();

                        recorder.exitGroup();

                        try { Thread.sleep( 600L ); }
                        catch( Exception ignore ) {/* fail through */}
                    }
                }
            }

            return this;
        }


        ////////////////////////////
        // test fitting ARS
        ////////////////////////////

        RouteDistributor rd = tk.getRouteDistributor();
        // Failover needs an outbound route rule, UserManager.ARS_FAILOVER, and either event type 6
        // or a terminate code the rule lists as an error.
        RouteRule rr;

        // has route ?
        if ( null != rd &&
             null != ( rr = rd.getRouteRule() ) &&
             rr.isOut() &&

             // required Route Failover option
             UserManager.ARS_FAILOVER &&

             ( ev.type == 6 ||
               rr.isErrorCode( tk.phone.getTerminateCode( r.defaultTermCode ) ) ) ) {
            // The same distributor is marked failed and re-routed; a clone of the talker takes
            // over only if the next route yields a RouteTo.
            rr.failed( rd );

            // try next route
            if ( rr.tryNextRoute() ) {
                // route
                rd.route();

                // clone talker
                Talker newTk = tk.cloneTalker();

                //
                // test having RouteTo
                //
                if ( null != rd.getRouteTo() ) {
                    // set route distributor
                    newTk.setRouteDistributor( rd );
                    // set talker ringing mode when calling state
                    newTk.setRingingCounterOnOff( true );
                    // set join status
                    newTk.setJoinStatus( tk.getJoinStatus() );
                    // set main talker
                    Talker mainTalker = tk.getMainTalker();
                    // The main-talker link is moved, not shared: the failed talker loses it before
                    // the clone receives it.
                    tk.setMainTalker( null );

                    newTk.setMainTalker( (User)mainTalker );

                    // move the route resource to the new talker
                    ResourcePublisherInfo routeRPI = tk.getRouteRPI();
                    // The route resource moves only when it was specified and owned by the failed
                    // talker; the old talker's reference is cleared before the clone takes it.
                    if ( null != routeRPI && routeRPI.specified && routeRPI.talker == tk ) {
                        routeRPI.talker = newTk;
                        tk.clearRouteRPI();

                        newTk.setRouteRPI( routeRPI );
                    }

                    // The old talker leaves the room first, and is removed from the callee chains
                    // only when it had no sisters.
                    r.exitRoom( tk, true, false );

                    if ( null == tk.getSisters() ) removeCalleeFromHash( tk );

                    // Users enter with their maximum session count and other talkers with -1.
                    if ( r.enterRoom( newTk, newTk.isUser() ? newTk.getUserInfo().getMaxSessionCount() : -1, false ) ) {

                        // A PIN code carried in the failed talker's Reason header is copied to the
                        // clone as a PinCode object.
                        ReasonHeader reason = (ReasonHeader)tk.getObject( ReasonHeader.class );
                        if ( null != reason ) {
                            String pinCode = reason.getPinCode();
                            if ( null != pinCode ) {
                                newTk.setObject( new PinCode( pinCode ) );
                            }
                        }

                        // Posted with first priority so pendingcall places the clone's call at
                        // once, taking the branch that reuses the routed distributor.
                        r.postFirstPriorityEvent(
                                                 new PbxEvent( 9, newTk, null ) );
                        return this;
                    }
                }
            }
        }

        // Applies only with Setting.REDIRECT_3XX, a non-empty resultinfo and a terminate code from
        // 300 to 399; for example a 302 carrying a contact builds a redirect talker from it.
        if ( Setting.REDIRECT_3XX &&
             tk.phone.resultinfo.length() > 0 &&
             tk.phone.getTerminateCode( r.defaultTermCode ) < 400 &&
             tk.phone.getTerminateCode( r.defaultTermCode ) >= 300 ) {
            CTIAgentManager tm = r.roomman.tm;

            // redirectTalker builds the new target from the contact text in resultinfo.
            Talker newTk = tk.redirectTalker( tk.phone.resultinfo );
            // Each redirect hop lowers the counter on the new talker, and the redirect is only
            // followed while it stays above zero, which bounds redirect chains.
            newTk.sCountRedirect--;
            if ( newTk.sCountRedirect > 0 ) {
                boolean bContinue = true;
                if ( Dump.DEBUG ) Dump.out.debug( "redirect1 .."
                                                  + tk.phone.getTerminateCode( r.defaultTermCode ) + ":" + tk.phone.resultinfo );

                // Owner user comes from the failed talker, then lastCalleeUser, then the from
                // talker's user if it is a User, else null; only a freshly chosen owner is stored
                // on the new talker.
                String ownerUser;
                if ( null != tk.getOwnerUser() ) {
                    ownerUser = tk.getOwnerUser();
                } else {
                    if ( null != lastCalleeUser ) {
                        ownerUser = lastCalleeUser;
                    } else {
                        Talker caller = getFromTalker();
                        ownerUser = ( null != caller && caller.isUser() )
                            ? caller.getUser() : null;
                    }
                    newTk.setOwnerUser( ownerUser );
                }

                // With Setting.REDIRECT_PNUMBER the redirect talker is called as is; otherwise
                // toClones expands it per phone number and may return null or leave null slots.
                Talker[] reDirectTalker = null;
                if ( Setting.REDIRECT_PNUMBER ) {
                    reDirectTalker = new Talker[]{ newTk };
                } else {
                    reDirectTalker = toClones( newTk );
                }

                // The failed talker leaves the room before any redirect target is placed.
                r.exitRoom( tk, true, false );

                if ( null != reDirectTalker ) {
                    SipClient sc = r.roomman.sv.getProvider().scOutbound;
                    int len = reDirectTalker.length;
                    for( int i = 0; i < len; i++ ) {
                        newTk = reDirectTalker[i];
                        if ( null == newTk ) continue;

                        // A ring delay puts the target into pendingCallTaker with status 112 when
                        // the failed talker was in 101 or 112, else 111, to be called by a delayed
                        // type-9 event.
                        int ringDelay = newTk.getRingDelay();
                        if ( ringDelay > 0 ) {
                            if ( tk.getJoinStatus() != 101 &&
                                 tk.getJoinStatus() != 112 ) {
                                newTk.setJoinStatus( (short)111 );
                            } else {
                                newTk.setJoinStatus( (short)112 );
                            }

                            // Locked like every other change to the pending list.
                            synchronized( pendingCallTaker ) {
                                pendingCallTaker.add( newTk );
                            }

                            newTk.callingUserPhase = r.callingUserPhase;

                            r.postEventDelay(
                                    new PbxEvent( 9, newTk, null ), ringDelay );
                        } else {

                            // Without delay the target gets its own outbound distributor, using
                            // any route reserved for it in the room.
                            String toHeader = makePnumberTo( newTk, sc );
                            RouteDistributor newRd = r.roomman.sv.getRouteManager()
                                .newDistributorOut( r.roomman.tenant, newTk.modifyFromForRecv( sc ), toHeader, ownerUser,
                                                    ResourceManager.getReservedRoute( r, newTk ), r );

                            newRd.route();
                            if ( null != newRd.getRouteTo() ) {
                                // set route distributor
                                newTk.setRouteDistributor( newRd );
                                // set talker ringing mode when calling state
                                newTk.setRingingCounterOnOff( true );

                                // set join status
                                newTk.setJoinStatus( tk.getJoinStatus() );
                                // As in failover, the main-talker link moves from the failed
                                // talker to the target.
                                Talker mainTalker = tk.getMainTalker();
                                tk.setMainTalker( null );
                                // set main talker
                                newTk.setMainTalker( (User)mainTalker );

                                // set user phase object
                                newTk.callingUserPhase = r.callingUserPhase;

                                if ( r.enterRoom( newTk, newTk.isUser() ? newTk.getUserInfo().getMaxSessionCount() : -1, false ) ) {
                                    if ( Dump.DEBUG ) Dump.out.debug( "redirect2 .."
                                                                      + tk.phone.getTerminateCode( r.defaultTermCode ) + ":" + newTk );

                                    r.postFirstPriorityEvent(
                                                             new PbxEvent( 9, newTk, null ) );

                                    // Set once any target entered the room; if none did, handling
                                    // falls through to the ring-duration and sister checks below.
                                    bContinue = false;
                                }
                            }
                        }
                    }

                    if ( !bContinue ) return this;
                }
            }
        }


        // Only a main talker of the current generation that already got an 18x marks bRing.
        if ( r.callingUserPhase != null && r.callingUserPhase == tk.callingUserPhase &&
             tk.phone.sRecv18x != 0 &&
             tk.isMainTalker() ) {
            // for ring duration
            bRing = true;

            // On status 104, a callee whose user is set to round-try-once leaves the room and the
            // call is forwarded at once.
            if ( getStatus() == 104 ) {
                UserInfo ui = this.callee.getUserInfo();

                if ( null != ui &&
                     ui.getRoundTryOnce() ) {
                    r.exitRoom( tk );
                    return noanswerForwerd( callFrom );
                }
            }
        }

        // call the next pending sister
        {
            // Runs only when the talker has sisters and its user info enables callNextPending.
            UserInfo ui = tk.getUserInfo();
            if ( null != ui ) {
                Talker[] sisters = tk.getSisters();
                // contain sisters
                if ( null != sisters && ui.callNextPending() ) {
                    // Picks the waiting sister with the smallest ring delay; for example two
                    // waiting sisters with delays 5000 and 2000 give the 2000 one; a live sister
                    // outside 111 and 112 means a sister is already being called, so nothing is
                    // picked.
                    int nextRingDelay = Integer.MAX_VALUE;
                    int nextTalkerIdx = -1;
                    for ( int i = 0; i < sisters.length; i++ ) {
                        User sis = (User)sisters[ i ];
                        if ( null == sis || sis.isFinished() || sis == tk ) continue;
                        {
                            short sisJoinStatus = sis.getJoinStatus();
                            // Resetting the index before breaking makes one active sister cancel
                            // the pick, even if a waiting one was found earlier.
                            if ( sisJoinStatus != 111 && sisJoinStatus != 112 ) {
                                nextTalkerIdx = -1;
                                break;
                            }

                            int ringDelay = sis.getRingDelay();
                            if ( ringDelay < nextRingDelay ) {
                                nextRingDelay = ringDelay;
                                nextTalkerIdx = i;
                            }
                        }
                    }

                    // got next
                    if ( nextTalkerIdx >= 0 ) {
                        // Its delayed event is removed first, so the sister is not called a second
                        // time when that delay expires.
                        r.removeAllSameObjectEvents( 9, sisters[ nextTalkerIdx ] );
                        r.postFirstPriorityEvent( new PbxEvent( 9, sisters[ nextTalkerIdx ], null ) );
                    }
                }
            }
        }


        // Ends in disconnect so the ring-duration bookkeeping still runs.
        return disconnect( ev );
    }



    /**
     * Returns false only when already in status 104; with no callee it returns true without
     * changes.
     */
    protected boolean startQueuing( UserInfo ui )
        throws Exception {

        if ( getStatus() == 104 ) {
            if ( Dump.DEBUG ) Dump.out.debug( "already queuing" );

            // exit function
            return false;
        }

        if ( callee == null ) return true;

        // The queuing timeout is read in seconds, so 30 becomes a 30000 delay for the timeout
        // event.
        int timeout = ui.getQueuingTimeout() * 1000;

        // A fresh token makes timeout events of earlier attempts fail the check in callalltimeout.
        r.callingUserPhase = new Object();

        // The type-8 event carries the new token and is posted with first priority after the
        // timeout.
        PbxEvent ev = new PbxEvent( 8, callee, r.callingUserPhase );

        if ( Dump.DEBUG ) Dump.out.debug( "Queuing timeout ;" + timeout );

        r.postFirstPriorityEventDelay( ev, timeout );

        // bACKthrow設定
        {
            // Every chained callee's SIP handler gets bACKthrow set to false before the status
            // changes.
            for( int i = hashUriCallees.size() - 1; i >= 0; i-- ) {
                for( Talker callee = (Talker)hashUriCallees.getValue( i );
                     null != callee;
                     callee = callee.takerCalleeNext ) {
                    SIPhandler sh = callee.phone.getSIPhandler();
                    if ( sh != null ) sh.bACKthrow = false;
                }
            }
        }

        // Queuing start
        setStatus( (short)104 );

        return true;
    }


    /**
     * Empty here; noanswerForwerd and callto call it when the caller must be answered, and
     * subclasses override it.
     */
    protected void answerCaller() {
    }


    /**
     * Same as the two-argument form without requiring an 18x.
     */
    protected Phase noanswerForwerd( String reason ) {
        return noanswerForwerd( reason, false );
    }


    /**
     * Returns this to keep the phase, null to give up with a fresh token, or whatever callto
     * returns for the forward target.
     */
    protected Phase noanswerForwerd( String reason, boolean require18x ) {
        if ( callee == null ) return this;

        // check
        if ( false == r.hasG729Callee() ) {
            // With no G.729 callee left in the room, the cached G.729 check must run again for the
            // next callee.
            bAlreadyCheckedCalleeG729 = false;
            bCalleeCanUseG729 = false;
        }

        // clear pending callers
        if ( Dump.DEBUG ) Dump.out.debug( "qcallinguser " + qcallinguser + " : set null " );

        // Keeps the last non-null value before it may be cleared further down.
        if ( qcallinguser != null ) preQcallinguser = qcallinguser;

        // Dropping pending talkers stops delayed calls to the old target from firing after the
        // forward.
        clearPending( false );

        // Post-decrement: a value of 70 still forwards, 0 refuses; the refusal gives up with a
        // fresh token.
        if ( insideforwards-- <= 0 ) {
            Dump.out.error( " No answer forward loop count : " + MAX_INSIDEFORWARDS + " :" + reason + ":" + callee );
            r.callingUserPhase = new Object();
            return null;
        }


        // Any exception below is logged and ends in the same give-up path as the end of the
        // method.
        try {
            // A UserInfoEx attached to the callee supplies its own noanswer target and bypasses
            // the queue and user forwarding settings.
            UserInfoEx uix = (UserInfoEx)callee.getObjectByInstance( UserInfoEx.class );

            // call server & queue server
            if ( callee.isUser() || null != uix ) {
                Talker tk = callee;
                UserInfo ui = tk.getUserInfo();

                String to = null;

                // noAnswerForward_org is only read when the plugin is a ForwardSwitch; it switches
                // forwarding to the original target after ringing.
                String noAnswerForward_org = null;
                String enterqueue = null;
                short status = this.getStatus();

                // Only taken when the UserInfoEx has a non-null noanswer; an empty one gives up.
                if ( uix != null && null != uix.noanswer ) {
                    to = uix.noanswer;
                    if ( null == to || to.length() == 0 ) {
                        r.callingUserPhase = new Object();
                        return null;
                    }
                } else if ( null == ui ) {
                    r.callingUserPhase = new Object();
                    return null;

                } else {

                    if ( ucp instanceof ForwardSwitch ) noAnswerForward_org = ui.getProperty( "noanswerforward_org" );

                    // Read through the properties directly; "true" enables a one-time queue entry.
                    enterqueue = ui.getProperties().getProperty( "enterqueue" );

                    // Queue entry is only tried outside statuses 104 and 203, and not after a ring
                    // when the user is set to round-try-once.
                    if ( status != 104 &&
                         status != 203 &&
                         ( ! ( bRing &&
                               ui.getRoundTryOnce() ) ) ) {

                        // The flag is turned off before trying, so a user gets at most one such
                        // queue entry per setting.
                        if ( "true".equals( enterqueue ) ) {
                            // disabled continuous entry
                            ui.setProperty( "enterqueue", "false", false );

                            // On successful entry the no-answer forward is reset from
                            // noanswerforward_org, defaulting to an empty string.
                            if ( r.roomman.qm.entryRoom( r, this, callee.getUser(), (User)callee, ui.getQueuingMax() ) ) {
                                // return initial timeout value
                                Properties cprop = ui.getProperties();
                                cprop.setProperty( "noanswerforward", cprop.getProperty( "noanswerforward_org", "" ) );

                                // An answered caller starts queuing at once; otherwise status 203
                                // is set and the caller is answered first.
                                if ( isAnsweredCaller() ) {
                                    startQueuing( ui );
                                } else {
                                    setStatus( (short)203 );

                                    answerCaller();
                                }

                                // Queue entry ends forwarding here, with qcallinguser cleared.
                                qcallinguser = null;

                                return this;
                            } else {
                                if ( Dump.DEBUG ) Dump.out.debug( " no entry because of over max queuing count" + callee + ";" + ui.getQueuingMax() );
                            }
                        } else if ( ucp != null ) {
                            // The plugin decides whether this user queues at all; entryIfNeed then
                            // returns -1 or 0 for no entry and 1 for entry.
                            if ( ucp.callQueue( ui.getProperties() ) ) {
                                switch( r.roomman.qm.entryIfNeed( r, this, (User)callee, callFrom, callTo ) ) {
				    // 0: noentry ( route to destination )
				  case -1:
				  // No entry continues with ordinary forwarding below.
				  case 0:
                                    break;
				    // 1: entry
                                  case 1: {
				      // return initial timeout
                                      Properties cprop = ui.getProperties();
                                      String timeoutforward_org = cprop.getProperty(
                                                                                    "noanswerforward_org" );
                                      if ( timeoutforward_org != null ) cprop.setProperty(
                                                                                          "noanswerforward", timeoutforward_org );

                                      if ( isAnsweredCaller() ) {
                                          startQueuing( ui );
                                      } else {
                                          setStatus( (short)203 );

                                          answerCaller();
                                      }

                                      qcallinguser = null;

                                      return this;
                                  }
				    // error
                                  default:
                                    if ( Dump.DEBUG ) Dump.out.debug( "Error occured but try to continue" );

                                    break;
                                }
                            } // end of if ( ucp.callQueue( ui.getProperties() ) )
                        }
                    }

                    // Noanswer forward
                    if ( bRing && null != noAnswerForward_org && ui.getRoundTryOnce() ) {
                        // After a ring with round-try-once, the original forward target wins over
                        // the current setting.
                        to = noAnswerForward_org;
                        if ( Dump.DEBUG ) Dump.out.debug( "noanswer to org ! " + bRing + ";" + to + ";" + enterqueue + ";" + ui.getRoundTryOnce() );

                    } else {
                        // With require18x and no original target, the busy forward is chosen by
                        // the callee's response code.
                        if ( require18x && null == noAnswerForward_org ) {
                            to = TalkerManager.arrangeBusyForwardingByRescode( ui.getBusyForward(), callee.responsecode );
                            // An empty busy target under CONTINUE_BUSY_FW_EMPTY or a Callback
                            // plugin keeps the phase if a no-answer forward exists and gives up
                            // otherwise.
                            if ( to.length() == 0 &&
                                 ( Setting.CONTINUE_BUSY_FW_EMPTY || ucp instanceof Callback ) ) {
                                if ( ui.getNoanswerForward().length() > 0 ) return this;
                                r.callingUserPhase = new Object();
                                return null;
                            }
                        } else {
                            // Default choice: the user's no-answer forward.
                            to = ui.getNoanswerForward();
                        }

                        if ( Dump.DEBUG ) Dump.out.debug( "noanswer normal ! " + bRing + ";" + to + ";" + noAnswerForward_org + ";" + enterqueue + ";" + ui.getRoundTryOnce() );

                    }

                    // check no answer forward
                    if ( null == to || to.length() == 0 ) {
                        // No target means no forward, so the attempt ends with a fresh token.
                        if ( Dump.DEBUG ) Dump.out.debug( ui.getUserName() + " :  No answer forward is not set" );

                        r.callingUserPhase = new Object();
                        return null;
                    }
                    // A target starting with '!' is never dialled; it also ends the attempt.
                    if ( to.startsWith( "!" ) ) {
                        r.callingUserPhase = new Object();
                        return null;
                    }

                }

                // The target is converted with the default SipClient before a talker is looked up
                // for it.
                to = r.roomman.sv.getProvider().sc.toSipAddress( to );

                if ( Dump.DEBUG ) Dump.out.debug( "noanswer forwarding ... " + to + ";" + callee + "/" + reason );

                // The forward target becomes the new callee, so later timeouts and queue checks
                // refer to it.
                callee = r.roomman.tm.getTalker( to, reason );

                // A user's group tag is carried over to the new callee.
                if ( tk.isUser() ) {
                    callee.setGroupTag( tk.getGroupTag() );
                }

                // The old plugin must not apply to the new callee; it is looked up again below if
                // allowed.
                ucp = null;

                if ( callee instanceof User ) {
                    lastCalleeUser = ((User)callee).getUser();
                }

                // callTo follows the forward so later queue entry uses the new destination.
                callTo = to;

                // The new callee's plugin may queue it, unless the target came from UserInfoEx or
                // enterqueue was "false".
                if ( uix == null &&
                     ! "false".equals( enterqueue ) ) {
                    UserInfo tmpui = callee.getUserInfo();
                    ucp = r.roomman.tm.getUserCallPlugin( tmpui );

                    // ucpが有効であれば
                    if ( ucp != null ) {
                        if ( ucp.callQueue( tmpui.getProperties() ) ) {
                            // The enterqueue flag is turned off right after the entry attempt,
                            // whatever its result.
                            int res = r.roomman.qm.entryIfNeed( r, this, (User)callee, callFrom, callTo );

                            // disabled continuous entry
                            tmpui.setProperty( "enterqueue", "false", false );
                            switch( res ) {
                              // -1 recurses into forwarding again, which uses up another
                              // insideforwards step.
                              case -1:
                                if ( Dump.DEBUG ) Dump.out.debug( "queue: too many entries exist but not implemented yet" );

                                return noanswerForwerd( reason );

			    // 0: noentry
                              case 0:
                                break;
			    // 1: entry
                              case 1: {
				// return initial timeout
                                  Properties cprop = tmpui.getProperties();
                                  String timeoutforward_org = cprop.getProperty( "noanswerforward_org" );
                                  if ( timeoutforward_org != null ) cprop.setProperty( "noanswerforward", timeoutforward_org );

                                  // Uses the status read on entry: 201 answers the caller with
                                  // status 203, any other status starts queuing.
                                  if ( status == 201 ) {
                                      setStatus( (short)203 );

                                      answerCaller();
                                  } else {
                                      startQueuing( tmpui );
                                  }

                                  qcallinguser = null;

                                  return this;
                              }
			    // error
                              default:
                                if ( Dump.DEBUG ) Dump.out.debug( "Error occured but try to continue" );

                                break;
                            }
                        } // end of if ( ucp.callQueue( tmpui.getProperties() ) )
                    } // end of if ( ucp != null )
                } //end of if ( uix == null && ! "false".equals( enterqueue ) )

                // Status is updated and the thread sleeps 15 ms before the new call is placed.
                setCallingStatus();

                try { Thread.sleep( 15 ); }
                catch( Exception ignore ) {/* fail through */}

                // callto returns null when nothing could be called, possibly after forwarding
                // again itself.
                Phase ph = callto( to, reason );
                // Gives up only when hasCallee also finds no callee, so delayed or chained callees
                // can still keep the call alive.
                if ( ( null == ph || DISCONNECT_NOTNULL_FROM_CALLTO ) &&
                     ! hasCallee() ) {
                    if ( Dump.DEBUG ) Dump.out.debug( "no call destination " + to + ":" + reason );

                    r.callingUserPhase = new Object();
                    return null;
                }
                // qcallinguser is cleared only when callto returned a phase.
                if ( null != ph ) qcallinguser = null;

                return ph;
            }

        } catch( Exception e ) {
            Dump.out.error( "", e );
        }

        // Every path that neither forwards nor queues ends here with a fresh token.
        r.callingUserPhase = new Object();
        return null;
    }


    /**
     * Calls the talkers listed in the event's AryLst for a queued caller; it returns this on every
     * path and clears qcallinguser when no call was placed.
     */
    public Phase queuingcall( PbxEvent ev ) {
        bposted = false;
        short status = getStatus();

        AryLst arr = (AryLst)ev.obj;

        if ( quser == null ) {

            if ( Dump.DEBUG ) Dump.out.debug( "queuing call quser null" );
            return this;
        }

        // Status 203 reposts the same list as event 50 after 3000 and handles nothing now.
        if ( status == 203 ) {
            // retry
            r.postEventDelay( new PbxEvent( 50, null, ev.obj ), 3000 );
            return this;
        }
        // Any status other than 104, 203 or 302 ignores the event.
        if ( ! isQueueStatus( status ) ) {
            if ( Dump.DEBUG ) Dump.out.debug( "queuing call - status is not QUEUING :" + status );

            return this;
        }

        // check disable forward ( phoneForward )
        if ( Util.getArrayIndexOf(
                                  r.roomman.tm.getUserInfo( quser ).getPhoneForward(), qcallinguser ) < 0 ) {
            // A caller no longer in quser's phone-forward list is dropped.
            qcallinguser = null;
            return this;
        }

        // Talkers and their call parameters are collected first, and all calls are placed in a
        // second loop.
        HMap hash = new HMap( arr.size() );
        SipClient sc = r.roomman.sv.getProvider().scOutbound;

        for( int j = 0; j < arr.size(); j++ ) {
            Talker tk = (Talker)arr.get( j );
            // Stamps the talker with the current token so later pending events match.
            tk.callingUserPhase = r.callingUserPhase;

            String from;
            if ( null != tk.getOwnerUser() ) {
                from = tk.getOwnerUser();
            } else {
                if ( null != lastCalleeUser ) {
                    from = lastCalleeUser;
                } else {
                    Talker tk1 = getFromTalker();
                    from = ( null != tk1 && tk1.isUser() ) ? tk1.getUser() : null;
                }
                tk.setOwnerUser( from );
            }

            // Talkers are expanded per phone number; null or empty results skip the talker.
            Talker[] tks = toClones( tk );

            if ( null == tks || tks.length == 0 ) continue;

            RouteDistributor rd;
            RouteDistributorManager rdm = r.roomman.sv.getRouteManager();

            for ( int i = 0; i < tks.length; i++ ) {
                if ( null == tks[ i ] ) continue;

                tk = tks[ i ];

                //
                // check ring delay
                //
                int ringDelay = tk.getRingDelay();
                // A delayed clone waits in pendingCallTaker with status 111 until its type-9 event
                // fires.
                if ( ringDelay > 0 ) {
                    // set talker status
                    tk.setJoinStatus( (short)111 );
                    synchronized( pendingCallTaker ) {
                        pendingCallTaker.add( tk );
                    }
                    // set user phase object
                    tk.callingUserPhase = r.callingUserPhase;

                    // re-post event
                    r.postEventDelay(
                                     new PbxEvent( 9, tk, null ), ringDelay );
                } else {

                    // Queued calls are routed without a reserved route resource.
                    String toHeader = makePnumberTo( tk, sc );
                    rd = rdm.newDistributorOut( r.roomman.tenant, tk.modifyFromForRecv( sc ), toHeader, from,
                                                null, r );
                    rd.route();
                    String routeTo = rd.getRouteTo();
                    // With no route the distributor is released at once and this clone is skipped.
                    if ( null == routeTo ) {
                        rd.release( 0, 0 );
                        continue;
                    } else {
                        // set route distributor
                        tk.setRouteDistributor( rd );
                        // set talker ringing mode when calling state
                        tk.setRingingCounterOnOff( true );
                        // set join status
                        tk.setJoinStatus( (short)100 );

                        // Users enter with at least one session, even when their maximum is 0;
                        // other talkers with exactly 1.
                        if ( r.enterRoom( tk, tk.isUser() ? Math.max( 1, tk.getUserInfo().getMaxSessionCount() ) : 1 ) ) {

                        } else {
                            tk.releaseConnection();
                            continue;
                        }
                    }

                    // get stock SipTelephone
                    SipTelephone details = (SipTelephone)r.roomman.sv.getProvider().getStock();
                    // No stock telephone means the outbound call limit was reached; the clone
                    // leaves the room and is skipped.
                    if ( details == null ) {
                        tk.releaseConnection();

                        r.exitRoom( tk );

                        Dump.out.error( "q concurrent outbound call limit !!" );
                        continue;
                    }

                    if ( false == tk.start( details ) ) {
                        tk.releaseConnection();
                        r.exitRoom( tk );
                        continue;
                    }

                    // A key record from the route sets the phone's authentication key.
                    KeyRecord kr = rd.getKeyRecord();
                    if ( null != kr ) tk.phone.setAuthKeyRecord( kr );

                    SipCallParam details1 = tk.newSipCallParam( routeTo, rd.getRouteFrom(), -1, rd, callee );

                    // Without Setting.ALLOW_NO_ROUTE_CALL, a non-user, non-media-server talker
                    // with no route rule is not called.
                    if ( false == Setting.ALLOW_NO_ROUTE_CALL &&
                         false == tk.isUser() &&
                         null == rd.getRouteRule() &&
                         false == tk.isMediaServer() ) {

                        tk.releaseConnection();
                        r.exitRoom( tk );
                        continue;
                    }

                    details1.setMaxForwards( maxforwards );

                    setRouteCallParameters( tk, details1, rd );

                    // Queued calls never use ACK throw.
                    details1.setAckThrow( false );

                    hash.put( tk, details1 );
                }
            } // end of for ( int i = 0; i < tks.length; i++ )

        }

        boolean bMediasvr = false;
        // Counts the new batch together with callees already in the chains.
        setMulticallFlg( hash, hashUriCallees );

        // async. calling
        for( int l = 0; l < hash.size(); l++ ) {
            Talker tk = (Talker)hash.getKey( l );
            SipCallParam details = (SipCallParam)hash.getValue( l );

            try {
                if ( !tk.needsRtpRelay() &&
                     tk.getDtmf() == null &&
                     tk.getConfirmAction() != null ) {
                }
            } catch ( Exception e ) {
                Dump.out.error( "queuingcall.. " + tk, e );
                continue;
            }

            // A main talker is paired with the operator or another main talker before its call
            // starts.
            if ( tk.isMainTalker() ) {
                tk.setTheOtherTalkerAndReplace( getAnyMainTalker( tk ) );
            }
            tk.call( details );
            bMediasvr = true;

            // Placed calls are appended to the callee chains so later clears and timeouts see
            // them.
            putInHash( hashUriCallees, tk );
        }

        // No call placed means the queued caller is dropped, keeping its last value in
        // preQcallinguser.
        if ( !bMediasvr ) {
            if ( Dump.DEBUG ) Dump.out.debug( "qcallinguser " + qcallinguser + " : set null " );

            if ( qcallinguser != null ) {
                preQcallinguser = qcallinguser;
            }

            qcallinguser = null;
        }

        return this;
    }

    /**
     * Sets multicall when a forward already happened or when more than one talker without
     * bOtherUser is in the new batch and the existing chains together.
     */
    private void setMulticallFlg( HMap target, HMap current ) {
        if ( insideforwards < MAX_INSIDEFORWARDS ) {
            // set flag
            multicall = true;
            return;
        }

        {
            // For example one new talker plus one chained callee gives a count of 2, so multicall
            // becomes true; the scan stops at the second.
            int callCount = 0;
            // check target
            if ( null != target ) {
                for( int tIdx = target.size() - 1; tIdx >= 0; tIdx-- ) {
                    // Talkers marked bOtherUser are not counted.
                    if ( ( (Talker)target.getKey( tIdx ) ).bOtherUser ) continue;

                    // increment
                    callCount++;

                    // multiple
                    if ( callCount > 1 ) {
                        multicall = true;
                        return;
                    }
                }
            }

            // check current
            for( int tIdx = current.size() - 1; tIdx >= 0; tIdx-- ) {
                for( Talker tk = (Talker)current.getValue( tIdx );
                     null != tk; tk = tk.takerCalleeNext ) {
                    if ( tk.bOtherUser ) continue;

                    // increment
                    callCount++;

                    // multiple
                    if ( callCount > 1 ) {
                        multicall = true;
                        return;
                    }
                }
            }
        }

        // Zero or one counted talker leaves multicall false.
        multicall = false;
    }


    /**
     * set call parameter for route
     * @param callee
     * @param details
     * @param rd
     */
    protected void setRouteCallParameters( Talker callee, SipCallParam details, RouteDistributor rd ) {
        // Route attributes are applied first, so the route rule, PBX function headers and ex
        // parameters below can override them.
        RouteAttribute ra = rd.getAttribute();
        if ( null != ra ) ra.execAttributeForOutbound( rd, details );

        // test user destination
        String userDestination = rd.getTarget();
        // A non-empty route target is sent as X-Destination.
        if ( null != userDestination && userDestination.length() > 0 ) {
            details.setExHeader( "X-Destination", userDestination );
        }

        RouteRule rr = rd.getRouteRule();
        if ( null != rr ) {
            // no answer timeout
            int timeout = rr.responseTimeout();
            // A negative response timeout leaves the call's no-tone timeout unchanged.
            if ( timeout >= 0 ) details.setNoToneTimeout( timeout );
            // session timer
            int sessionTimerExpires = rr.getSessionTimerExpires();
            // A session-timer value of 0 turns the timer off both unconditionally and when
            // required; any other value turns both on and sets it as the expiry.
            if ( 0 == sessionTimerExpires ) {
                details.setExEnv( "net.sip.sesstimer.use", "false" );
                details.setExEnv( "net.sip.sesstimer.use.ifrequired", "false" );
            } else {
                details.setExEnv( "net.sip.sesstimer.use", "true" );
                details.setExEnv( "net.sip.sesstimer.use.ifrequired", "true" );
                details.setExEnv( "net.sip.sesstimer.expires", String.valueOf( sessionTimerExpires ) );
            }

            // 100rel
            switch( rr.use100rel() ) {
              // use100rel 0 disables 100rel entirely.
              case 0:
                details.setExEnv( "net.sip.100rel.use", "false" );
                details.setExEnv( "net.sip.100rel.use.ifrequired", "false" );
                break;
              // use100rel 2 always uses 100rel.
              case 2:
                details.setExEnv( "net.sip.100rel.use", "true" );
                details.setExEnv( "net.sip.100rel.use.ifrequired", "true" );
                break;
              // Any other value uses 100rel only when the peer requires it.
              default:
                details.setExEnv( "net.sip.100rel.use", "false" );
                details.setExEnv( "net.sip.100rel.use.ifrequired", "true" );
                break;
            }
        }

        // PBX Function
        functionToHeader( details, getCaller(), callee );

        // EX Parameters
        String[] arr = rd.getEx();

        // outbound Ex parameter
        if ( null != arr && arr.length > 0 ) {
            // Each entry has the form key=value: a leading '&' makes it an environment setting,
            // otherwise a header; entries without '=' or with '=' first are ignored.
            for( int i = 0; i < arr.length; i++ ) {
                String expair = arr[ i ];
                // For example "&net.sip.x=abc" sets environment key net.sip.x to abc.
                if ( '&' ==  expair.charAt( 0 ) ) {
                    // env
                    int equal = expair.indexOf( '=' );
                    if ( equal > 0 ) {
                        String key = StringUtil.substrTrim( expair, 1, equal );

                        String value = StringUtil.substrTrim( expair, equal + 1, expair.length() );
                        // A value like "&acct" is a lookup: room parameter acct first, then the
                        // call's existing environment, then the tenant properties; the first
                        // non-empty value is set, and none sets nothing. A lone "&" is used
                        // literally.
                        if ( value.length() > 1 && '&' == value.charAt( 0 ) ) {

                            String param_key = value.substring( 1 );
                            String param = r.getParam( param_key );
                            if ( null != param && param.length() > 0 ) {
                                details.setExEnv( key, param );
                            } else {
                                String param_usrinfo = details.getExEnv().getProperty( param_key, "" );
                                if ( param_usrinfo.length() > 0 ) {
                                    details.setExEnv( key, param_usrinfo );
                                } else {
                                    String param_tenant = r.roomman.tm.prop.getProperty( param_key, "" );
                                    if ( param_tenant.length() > 0 ) {
                                        details.setExEnv( key, param_tenant );
                                    }
                                }
                            }

                        } else {
                            details.setExEnv( key, value );
                        }
                    }
                } else {
                    // header
                    int equal = expair.indexOf( '=' );
                    if ( equal > 0 ) {
                        String key = StringUtil.substrTrim( expair, 0, equal );

                        // A User-Agent entry is never added as a header.
                        if ( key.equalsIgnoreCase( "user-agent" ) ) {
                            continue;
                        }

                        String value = StringUtil.substrTrim( expair, equal + 1, expair.length() );
                        // Header values use the same three-step lookup as environment values.
                        if ( value.length() > 1 && '&' == value.charAt( 0 ) ) {

                            String param_key = value.substring( 1 );
                            String param = r.getParam( param_key );
                            if ( null != param && param.length() > 0 ) {
                                details.setExHeader( key, param );
                            } else {
                                String param_usrinfo = details.getExEnv().getProperty( param_key, "" );
                                if ( param_usrinfo.length() > 0 ) {
                                    details.setExHeader( key, param_usrinfo );
                                } else {
                                    String param_tenant = r.roomman.tm.prop.getProperty( param_key, "" );
                                    if ( param_tenant.length() > 0 ) {
                                        details.setExHeader( key, param_tenant );
                                    }
                                }
                            }

                        } else {
                            details.setExHeader( key, value );
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles the type-9 event for a talker: delayed talkers are routed and entered here,
     * knock-knock talkers are split into sister calls, and ready talkers are placed; each failure
     * returns pendingcallfailed(tk, true).
     */
    protected Phase pendingcall( PbxEvent ev ) {
        SipClient sc = r.roomman.sv.getProvider().sc;
        short status = getStatus();

        Talker tk = ev.talker;

        // The join status read here decides the path; it may be rewritten below as the talker
        // moves on.
        short joinStatus = tk.getJoinStatus();
        // Outside a conference and outside statuses 201, 302 and 308, a main talker in none of the
        // listed join statuses is simply removed, without the failure handler.
        if ( ! bConference &&
             101 != joinStatus &&
             106 != joinStatus &&
             104 != joinStatus &&
             105 != joinStatus &&
             103 != joinStatus &&
             111 != joinStatus &&
             112 != joinStatus &&
             114 != joinStatus &&
             201 != status &&
             302 != status &&
             308 != status &&
             tk.isMainTalker() ) {
            r.exitRoom( tk );
            if ( Dump.DEBUG ) Dump.out.debug( "pendingcall 1 " + tk );
            return this;
        }

        // A talker stamped with an older token belongs to an earlier attempt and fails.
        if ( null != tk.callingUserPhase &&
             tk.callingUserPhase != r.callingUserPhase ) {
            return pendingcallfailed( tk, true );
        }

        // The talker leaves the pending list and its other queued type-9 events are dropped, so it
        // is handled only once.
        synchronized( pendingCallTaker ) {
            pendingCallTaker.remove( tk );
        }
        r.removeAllEvents( 9, tk );

        // Routing Delay
        {
            // Join statuses 111 and 112 mark a delayed talker whose routing happens only now.
            if ( 111 == joinStatus ||
                 112 == joinStatus ) {

                String toHeader = makePnumberTo( tk, sc );
                RouteDistributor rd = r.roomman.sv.getRouteManager()
                    .newDistributorOut( r.roomman.tenant, tk.modifyFromForRecv( sc ), toHeader, tk.getOwnerUser(), null, r );
                rd.route();

                // With no route, the caller gets the route's response code as terminate code.
                if ( null == rd.getRouteTo() ) {
                    rd.release( 0, 0 );
                    Talker caller = getCaller();
                    if ( null != caller ) {
                        caller.phone.setTerminateCode( rd.getResponseCode() );
                    }
                    return pendingcallfailed( tk, true );
                }

                // set route distributor
                tk.setRouteDistributor( rd );
                // set talker ringing mode when calling state
                tk.setRingingCounterOnOff( true );

                // If the room refuses the talker and another talker is ringing (and the plugin is
                // not a ForwardSwitch), it waits in the pending list with status 100 and no new
                // event.
                if ( ! r.enterRoom( tk, tk.isUser() ? tk.getUserInfo().getMaxSessionCount() : -1 ) ) {
                    tk.releaseConnection();
                    if ( ! ( ucp instanceof ForwardSwitch ) && r.existsRinging( tk ) ) {
                        tk.setJoinStatus( (short)100 );
                        synchronized( pendingCallTaker ) {
                            pendingCallTaker.add( tk );
                        }
                        return this;
                    }
                    return pendingcallfailed( tk, true );
                }

                // After entry, 112 becomes 101 and 111 becomes 100, and the call continues as a
                // normal one.
                if ( joinStatus == 112 ) {
                    tk.setJoinStatus( (short)101 );
                    joinStatus = 101;
                } else {
                    tk.setJoinStatus( (short)100 );
                    joinStatus = 100;
                }
            }

            // only create group talkers
            else if ( 110 == joinStatus || 113 == joinStatus ) {
                // Join statuses 110 and 113 come from knock-knock in callto; the talker is only
                // expanded into sister calls, once.
                tk.getUserInfo();

                if ( tk.getSisters() == null ) {
                    // create GROUP TALKER
                    Talker[] sisters = toClones( tk );
                    ( (User)tk ).setSisters( sisters );

                    // No usable phone number fails the knock-knock talker.
                    if ( null == sisters || sisters.length == 0 ) {
                        return pendingcallfailed( tk, true );
                    }

                    // The caller hears the call music for the current callee's user while the
                    // sisters wait.
                    Talker caller = getCaller();
                    if ( null != caller ) {
                        caller.musicStart( r, "call", callee.getUser() );
                    }

                    for( int i = 0; i < sisters.length; i++ ) {
                        Talker d = sisters[ i ];

                        if ( null == d ) continue;

                        int ring_delay = d.getRingDelay();

                        // Sisters of a 113 talker get 112, others 111, and each is queued with its
                        // own ring delay.
                        if ( 113 == joinStatus ) {
                            d.setJoinStatus( (short)112 );
                        } else {
                            d.setJoinStatus( (short)111 );
                        }

                        synchronized( pendingCallTaker ) {
                            pendingCallTaker.add( d );
                        }

                        d.callingUserPhase = r.callingUserPhase;

                        // re-post event
                        r.postEventDelay(
                                         new PbxEvent( 9, d, null ), ring_delay );

                    }
                }

                // Returns this even when sisters already existed and nothing was done.
                return this;
            }
        } // end of routing delay

        // A 103 talker whose user has another non-child talker in the room gets event 11 and is
        // not called.
        if ( joinStatus == 103 && r.getNotChildTalkerExceptOne( tk.getUser(), tk ) != null ) {
            r.postFirstPriorityEvent( new PbxEvent( 11, tk, null ) );
            if ( Dump.DEBUG ) Dump.out.debug( "pendingcall 2 " + tk );
            return this;
        }

        // test possibility to call
        if ( ( joinStatus == 101 || joinStatus == 103 ) && !r.roomman.canHaveMoreConcurrent() ) {
            // BUSY
            r.exitRoom( tk );
            // 101 and 103 talkers over the room manager's concurrent limit are removed and fail,
            // with a tenant note when UserManager.TNT is set.
            SystemLog.out.warn(
                               SystemLog.OVER_MAX_CONCURRENT
                               + ( UserManager.TNT ? " - Tenant:" + r.roomman.tenant : "" ) );

            if ( Dump.DEBUG ) Dump.out.debug( "Over Max Concurrent" + tk );
            return pendingcallfailed( tk, true );
        }

        //
        // ROUTING
        //

        if ( tk.getNoAnswerTimeout() == 0 ) {
            // disconnect
            r.exitRoom( tk );

            // A talker with a no-answer timeout of 0 is never called.
            return pendingcallfailed( tk, true );
        }


        if ( joinStatus == 100 && ! r.hasG729Callee() ) {
            bAlreadyCheckedCalleeG729 = false;
            bCalleeCanUseG729 = false;
        }


        // Already Queuing -> change postponed queuing
        if ( 106 != joinStatus &&
             103 != joinStatus &&
             null != r.getTalkerWithJoinStatus( (short)106 ) ) {

            // While any talker in the room is in 106, a new talker other than 106 or 103 is
            // switched to 104.
            tk.setJoinStatus( (short)104 );
            joinStatus = 104;
        }

        String to = null;
        // A distributor already set (by failover in callfailed or by delayed routing above) is
        // reused; otherwise one is built here.
        RouteDistributor rd = tk.getRouteDistributor();
        if ( rd == null ) {
            String from;
            if ( null != tk.getOwnerUser() ) {
                from = tk.getOwnerUser();
            } else {
                if ( lastCalleeUser != null ) {
                    from = lastCalleeUser;
                } else {
                    Talker tk1 = getFromTalker();
                    from = ( null != tk1 && tk1.isUser() ) ? tk1.getUser() : null;
                }
                tk.setOwnerUser( from );
            }

            // A user talker without a pnumber gets its first one; a user with no numbers fails.
            if ( false == putPnumber( tk ) ) {
                r.exitRoom( tk );
                return pendingcallfailed( tk, true );
            }

            String toHeader = makePnumberTo( tk, sc );
            RouteDistributorManager rdm = r.roomman.sv.getRouteManager();
            rd = rdm.newDistributorOut( r.roomman.tenant, tk.modifyFromForRecv( sc ), toHeader, from, null, r );
            rd.route();

            to = rd.getRouteTo();
            if ( to == null ) {
                rd.release( 0, 0 );
                r.exitRoom( tk );
                return pendingcallfailed( tk, true );
            } else {
                // The multicall flag counts only existing chains here, since one talker is being
                // added.
                setMulticallFlg( null, hashUriCallees );


                // set route distributor
                tk.setRouteDistributor( rd );
            }
        } else {
            to = rd.getRouteTo();
            if ( to == null ) {
                // release conection
                tk.releaseConnection();
                // exit room
                r.exitRoom( tk );

                // can't get available destination !!
                return pendingcallfailed( tk, true );
            }

            setMulticallFlg( null, hashUriCallees );
        }

        // can not get stock telephone
        SipTelephone details = (SipTelephone)r.roomman.sv.getProvider().getStock();
        // No stock telephone means the outbound call limit was reached.
        if ( details == null ) {
            // release conection
            tk.releaseConnection();

            Dump.out.error( "c concurrent outbound call limit !!" );
            r.exitRoom( tk );

            return pendingcallfailed( tk, true );
        }

        // if cannot obtain resource, return
        if ( ! r.enterResource( tk ) ) {
            // release conection
            tk.releaseConnection();

            if ( Dump.DEBUG ) Dump.out.debug( "can not get resource  !!" + tk );
            r.exitRoom( tk );

            return pendingcallfailed( tk, true );
        }

        // start call
        if ( false == tk.start( details ) ) {
            tk.releaseConnection();
            r.exitRoom( tk );
            return pendingcallfailed( tk, true );
        }

        // The caller may be null; the direct-media choice below depends on it.
        Talker caller = getCaller();

        // A status-100 main talker is linked to the operator when relay, confirm, DTMF, another
        // main callee or no caller is involved; otherwise its call may use the caller's phone
        // directly.
        if ( joinStatus == 100 ) {
            if ( tk.isMainTalker() ) {
                if ( tk.needsRtpRelay() ||
                     tk.getConfirmAction() != null ||
                     null != tk.getDtmf() ||
                     hasMainCallee() ||
                     caller == null ||
                     caller.needsRtpRelay() ) {
                    tk.setTheOtherTalkerAndReplace( getOperator() );
                }
                else {
                    SipTelephone sender = caller.phone;
                    int stat = sender.getStatus();

                    // The direct link is only made when the caller's phone status is none of -1, 0
                    // and 2.
                    if ( stat != -1 && stat != 0 && stat != 2 && false == tk.needsRtpRelay() ) {
                        // set direct phone
                        details.setDirectPhone( sender );
                    }
                }
            }
        } else {
            // Other join statuses pair a main talker with any other main talker.
            if ( tk.isMainTalker() ) tk.setTheOtherTalkerAndReplace( getAnyMainTalker( tk ) );
        }

        // AUTH KEY
        KeyRecord kr = rd.getKeyRecord();
        if ( null != kr ) tk.phone.setAuthKeyRecord( kr );

        try {
            SipCallParam details1 = tk.newSipCallParam( to, rd.getRouteFrom(), -1, rd, callee );
            {
                if ( false == Setting.ALLOW_NO_ROUTE_CALL &&
                     false == tk.isUser() &&
                     null == rd.getRouteRule() &&
                     false == tk.isMediaServer() ) {

                    // release conection
                    tk.releaseConnection();

                    // exit room
                    r.exitRoom( tk );

                    return pendingcallfailed( tk, true );
                }
            }

            details1.setMaxForwards( maxforwards );

            setRouteCallParameters( tk, details1, rd );

            // ACK throw is only used for a main talker outside 101, 104 and 106 with an unanswered
            // caller and no DTMF or confirm action.
            details1.setAckThrow(
                                 joinStatus != 101
                                 && joinStatus != 104
                                 && joinStatus != 106
                                 && tk.isMainTalker()
                                 && !isAnsweredCaller()
                                 && tk.getDtmf() == null
                                 && tk.getConfirmAction() == null );

            if ( Dump.DEBUG ) Dump.out.debug( "pendingcall 2 " + details1.getAddress() );

            // With a caller, ringing SDP goes direct while no main callee is active, and a main
            // talker turns it off when one is; with no caller it is always direct.
            if ( caller != null ) {
                if ( !hasMainCallee() ) {
                    ringingSdpDirect = true;
                } else if ( tk.isMainTalker() ) {
                    ringingSdpDirect = false;
                }
            } else {
                ringingSdpDirect = true;
            }

            // check
            if ( 114 == joinStatus ) {
                // A 114 talker replaces an earlier talker; if that one finished or is in 16 or 17
                // the call is abandoned.
                Talker replTk = tk.replacedOriginalTalker;
                if ( null != replTk && ( replTk.isFinished() ||
                                         replTk.getJoinStatus() == 16 ||
                                         replTk.getJoinStatus() == 17 ) ) {
                    // release conection
                    tk.releaseConnection();

                    if ( Dump.DEBUG ) Dump.out.debug( "replaced talker is not alive. " + tk + ";" + replTk );
                    // exit room
                    r.exitRoom( tk );

                    return pendingcallfailed( tk, true );
                }
            }

            // call
            tk.call( details1 );
        } catch( Exception e ) {
            // exit room
            r.exitRoom( tk );

            Dump.out.error( "", e );
            // Any exception while building or placing the call removes the talker and fails it;
            // talkers in 114 or 102 are never added to the chains afterwards.
            return pendingcallfailed( tk, true );
        }

        // put in hash
        if ( 114 != joinStatus &&
             102 != joinStatus &&
             ! containsCalleeInHash( tk ) ) putInHash( hashUriCallees, tk );

        // In a TalkingPhase, status 308 is remembered in statusBefore and replaced by 302 once a
        // call is placed.
        if ( 308 == status && this instanceof TalkingPhase ) {
            ( (TalkingPhase)this ).statusBefore = 308;
            setStatus( (short)302 );
        }

        return this;
    }

    /**
     * Redirects a non-user caller whose URI user fully matches the pattern, by adding a Contact
     * header for the target's INVITE response and setting the response code; returns true only
     * when that happened.
     */
    protected boolean redirect( String pattern, Talker target, Talker from ) {
        String rescode = r.getParam( "caller.redirect.responsecode" );
        String resource = r.getParam( "caller.redirect.target" );
        // User callers are never redirected.
        if ( null != from && false == from.isUser() ) try {

            // Anchoring makes the pattern match the whole user part; for example "0(\d+)" becomes
            // "^0(\d+)$".
            if ( false == pattern.startsWith( "^" ) ) pattern = "^" + pattern;
            if ( false == pattern.endsWith( "$" ) ) pattern += "$";
            Matcher matcher = Pattern.compile( pattern ).matcher( from.getUriUser() );
            if ( true == matcher.find() ) {
                // The target parameter may use groups; with target "sip:$1" and user 0312 the
                // contact is "sip:312". A missing target parameter makes replaceAll throw, which
                // is logged and returns false.
                String redirContact = matcher.replaceAll( resource ).trim();
                if ( redirContact.length() > 0 ) {
                    //提供されたコードが無い場合は、302で対応する。
                    if ( null == rescode || rescode.length() ==0 ) rescode = String.valueOf( REDIRECT_RESPONSECODE );
                    // Header keys are numbered from 1, for example sc.INVITE.res302.header1; the
                    // first unused number receives the Contact header.
                    String response = "sc.INVITE.res" + rescode + ".header";

                    InviteHandlerBase reqHandler = target.phone.getSIPhandler();
                    for( int a = 1 ;; a++ ) {
                        if ( null == reqHandler.env.getStr( response + a ) ) {
                            reqHandler.env.setStr( response + a, "Contact:" + redirContact );
                            // A code that is not a short falls back to REDIRECT_RESPONSECODE.
                            target.phone.setTerminateCode( StringUtil.toShort( rescode, REDIRECT_RESPONSECODE ) );
                            break;
                        }
                    }
                    return true;
                }
            }
        } catch ( Exception e ) {
            Dump.out.error( "", e );
        }

        return false;
    }


    public abstract Talker getCaller();

    public abstract Talker getFromTalker();


    public abstract Talker getOperator();


    /**
     * The operator is used unless it is null or the excluded talker; then any other main talker in
     * the room.
     */
    protected Talker getAnyMainTalker( Talker except ) {
        Talker oper = getOperator();

        return oper != null && except != oper ? oper : r.getOneMainTalkerExcept( except );
    }


    /**
     * Starts a new calling attempt to the current callee: it finds new destinations, may redirect
     * or join a conference, places every call, and arms the no-answer timer; null means nothing
     * could be called.
     */
    protected Phase callto( String to, String from ) {
        // A new token makes events from earlier attempts stale.
        r.callingUserPhase = new Object();

        lTimeCallStart = System.currentTimeMillis();

	ringingSdpDirect = false;

	r.penddingResourceUpdate = true;

        UserInfo ui = callee.getUserInfo();
        // This local plugin is the callee's own and leaves the ucp field unchanged.
        UserCallPlugin ucp = r.roomman.tm.getUserCallPlugin( ui );
        SipClient sc = r.roomman.sv.getProvider().sc;

        // Only keys missing from this snapshot are called; at the end the snapshot, with the
        // placed calls appended, replaces hashUriCallees.
        HMap currentCalleeHash = (HMap)hashUriCallees.clone();

        if ( Dump.DEBUG ) Dump.out.debug( "" + from + ";to:" + to );

        String calleeUser = callee.getUser();
        Talker caller = getCaller();

        boolean conference = false;

        RouteDistributorManager rdm = r.roomman.sv.getRouteManager();

        // phone index when calling own phone
        char pnum = 0;
        // pnum and nde stay 0 unless the callee is one of the caller's own phone indexes.
        byte nde = 0;

        // A seized route resource only allows a first, unforwarded attempt with no callees; the
        // callee itself becomes the only destination.
        if ( null != r.rpiSeized ) {
            if ( insideforwards < MAX_INSIDEFORWARDS ||
                 hashUriCallees.size() > 0 ) {
                return null;
            }

            hashUriCallees.put( callee.getUriUser(), callee );
        }
        // call to own phone number
        else if ( Setting.MYPHONE_CALL
                  && calleeUser.length() == 1
                  && ( calleeUser.charAt( 0 ) <= ( '0' + Setting.MAX_PNUMBER ) )
                  && ! callee.isUser() ) {
            // Own-phone calls also need a first attempt with no callees.
            if ( insideforwards < MAX_INSIDEFORWARDS ||
                 hashUriCallees.size() > 0 ) {
                return null;
            }

            // For example callee "2" with MAX_PNUMBER 4 passes since '2' <= '4' and calls only the
            // caller's phone 2; callee "0" gives index 0, so all phones except the caller's own
            // index nde are called.
            pnum = calleeUser.charAt( 0 );

            Talker caller2 = getOperator();
            if ( caller2 == null ) caller2 = getFromTalker();

            // The operator, or else the from talker, supplies the user whose phones are called;
            // without user info nothing is called.
            UserInfo calleeUI = caller2.getUserInfo();
            if ( calleeUI == null ) return null;

            nde = ( (User)caller2 ).pidx;

            String name = calleeUI.getUserName();
            Talker talker = r.roomman.tm.getTalker( name, from );
            hashUriCallees.put( name, talker );
        } else {
            // Redirect patterns apply only in an IncomingPhase.
            String pattern = null;
            if ( this instanceof IncomingPhase ) {
                pattern = r.getParam( "caller.redirect.pattern" );
                if ( null != pattern && pattern.length() > 0 ) {

                    if ( callee.isUser() ) {
                        // ringgroup is never redirected
                        if ( ui.isRinggroup() ) {
                            pattern = null;
                        }
                    } else {
                        // A non-user callee is checked against the pattern directly, and a
                        // successful redirect ends the attempt with null.
                        if ( redirect( pattern, caller, callee ) ) return null;
                        else {
                            //見つからなかった場合はnullリセット
                            pattern = null;
                        }
                    }
                }
            }

            // With a Conference plugin set for conferenceFrom, the user name is used as the from
            // display name.
            if ( ! ( ucp instanceof Conference &&
                     ui.conferenceFrom() ) ) {
                r.roomman.tm.getTalkersForOutgoing( hashUriCallees, to, from, false, false, ui, callee, this.r );
            } else {
                // set displayname
                from = ui.getUserName();
                r.roomman.tm.getTalkersForOutgoing( hashUriCallees, to, from, false, false, ui, callee, this.r );
            }


            // Exactly one new entry (two for a PBX user) means the lookup found a single non-user
            // destination besides the callee's user entry, which may then be redirected.
            if ( null != pattern && pattern.length() > 0 ) {
                int excludeCount = ui.isPbxUser() ? 2 : 1;
                if ( ( hashUriCallees.size() - excludeCount ) == currentCalleeHash.size() ) {
                    Talker targetTk = null;
                    Talker otherTk = null;

                    // Stops once both the non-user entry and the entry of the callee's user are
                    // found.
                    for( int key_idx = 0;
                         key_idx < hashUriCallees.size(); key_idx++ ) {
                        if ( null != currentCalleeHash.get( (String)hashUriCallees.getKey( key_idx ) ) ) continue;
                        Talker calledTk = (Talker)hashUriCallees.getValue( key_idx );
                        if ( ! calledTk.isUser() ) {
                            otherTk = calledTk;
                            if ( null == targetTk ) continue;
                        } else if ( calledTk.getUser().equals( callee.getUser() ) ) {
                            targetTk = calledTk;
                            if ( null == otherTk ) continue;
                        } else continue;

                        break;
                    }

                    if ( null != otherTk ) {
                        // A PBX user's non-user destination is redirected only when none of the
                        // user's phone numbers is non-empty and enabled.
                        if ( ui.isPbxUser() ) {
                            if ( null != targetTk ) {
                                String[] forwardTo = ui.getPnumbers();
                                boolean bbusyFlg = false;
                                for(int idx=0; idx < forwardTo.length; idx++){
                                    if (forwardTo[idx].length() > 0 && ui.getPhoneEnabled(idx+1)){
                                        bbusyFlg = true;
                                        break;
                                    }
                                }
                                if(false == bbusyFlg && redirect( pattern, caller, otherTk )){
                                    return null;
                                }
                            }
                            // fall through
                        } else if ( redirect( pattern, caller, otherTk ) ) {
                            return null;
                        }
                    }
                }
            }
            if ( Dump.DEBUG ) Dump.out.debug( "^^^^^^^^^^^^^^^^^^^^ callto count= " + hashUriCallees.size() );

            // Conference setup runs only once per phase.
            if ( ! bConference ) {
                Room uRoom = null;

                // A Conference plugin needs the tenant's conference flag, a from talker, and that
                // talker's user matching one of the acceptConf wildcards.
                if ( ucp instanceof Conference ) {
                    String[] acceptConf = ui.acceptConf();
                    Talker talker = getFromTalker();

                    if ( false == r.roomman.tm.tnt_CONFERENCE ) {
                        return null;
                    } else if ( null == talker ) {

                        if ( Dump.DEBUG ) Dump.out.debug( " joinconference failed from " + talker );
                        return null;
                    } else {

                        for( int i = 0; i < acceptConf.length; i++ ) {
                            if ( StringUtilEx.matchWildcardString( talker.getUser(), acceptConf[ i ] ) ) {
                                //acceptable, set null to avoid failure
                                acceptConf = null;
                                break;
                            }
                        }

                        //not acceptable
                        if ( null != acceptConf ) {
                            if ( Dump.DEBUG ) Dump.out.debug( " joinconference failed from " + talker );
                            return null;
                        }
                    }

                    uRoom = r.roomman.enterConference( ui.getUserName(), r );
                    conference = true;
                } else if ( Setting.PREFIX_CONF_RESOURCE.equals( calleeUser ) ) {
                    // Calling the conference resource prefix itself builds a conference named from
                    // the room id and a new id.
                    uRoom = r.roomman.enterConference( "%conference%" + r.roomid + Util.getId(), r );

                    conference = true;
                }


                if ( conference ) {
                    // An incoming caller holding a specified route line resource cannot enter a
                    // conference.
                    if ( caller != null && this instanceof IncomingPhase ) {
                        ResourcePublisherInfo rpi = caller.getRouteRPI();
                        // Resource Line : for both route addr or real obtained line resource
                        if ( null != rpi && rpi.route && rpi.specified ) {
                            if ( Dump.DEBUG ) Dump.out.debug( "can not use line resource to conference. " + caller );
                            return null;
                        }

                    }
                    Talker hostUser = null;

                    // Without a configured host, the operator is host and the conference ends
                    // automatically; with one, ending follows exitOnHostDisconnected.
                    String sConfHost = ui.confHost();

                    boolean dHostDisconnected = ui.exitOnHostDisconnected();

                    boolean bAutoTerminate;
                    if ( sConfHost.length() == 0 ) {
                        hostUser = getOperator();
                        bAutoTerminate = true;
                    } else {
                        bAutoTerminate = dHostDisconnected;
                    }

                    if ( uRoom != null ) {
                        // Joining an existing conference room drops every callee of this room
                        // first.
                        clearCallees( (short)0 );

                        try {
                            uRoom.postEvent( new PbxEvent( 79, null, r ) );

                            if ( ! uRoom.isFinished() ) {
                                // Waits up to 15000 for event type 1011 from the conference room:
                                // no event or a null obj means failure, a non-null obj means
                                // success.
                                PbxEvent ev = (PbxEvent)r.waitSpecificEvent( 1011, 15000 );
                                if ( ev == null ) {
                                    if ( Dump.DEBUG ) Dump.out.debug( " joinconference faileed " + ev );

                                    return null;
                                }

                                if ( ev.obj == null ) {
                                    if ( Dump.DEBUG ) Dump.out.debug( " joinconference faileed " + ev );

                                    return null;
                                } else if ( Dump.DEBUG ) Dump.out.debug( " joinconference succeeded " + ev );

                                // Success also returns null; bConference is what records that the
                                // room joined.
                                bConference = true;
                                return null;
                            }

                            // A conference room that already finished leaves this room as the
                            // conference, with its own ConferenceInfo.
                            bConference = true;
                            ConferenceInfo ci = new ConferenceInfo(
                										   this.r, hostUser, sConfHost, bAutoTerminate,
                										   dHostDisconnected, ui.broadcast() );

                            r.setObject( ci );
                        } catch ( Exception e ) { Dump.out.error( "", e );
                        return null; }
                    } else {
                        bConference = true;
                        ConferenceInfo ci = new ConferenceInfo(
                                               this.r, hostUser, sConfHost, bAutoTerminate,
                                               dHostDisconnected, ui.broadcast() );

                        r.setObject( ci );
                    }
                }
            }
        }

        // A ring group set to ignore phone ring time uses its no-answer timeout as every call's
        // timeout and skips ring delays.
        int tmp_CallNextTimeout = -1;
        if ( ui != null && ui.isRinggroup() && "true".equals( ui.getProperty( "ringgroup.ignore.phone.ringtime" ) ) ) {
            tmp_CallNextTimeout = callee.getNoAnswerTimeout();
        }

        if ( ! r.hasG729Callee() ) {
            bAlreadyCheckedCalleeG729 = false;
            bCalleeCanUseG729 = false;
        }

        // When set, a callee already talking elsewhere is told to disconnect and is retried later
        // instead of being knocked.
        boolean localCallerDisconect = false;
        if ( null != ui ) {
            localCallerDisconect = ui.disconnectAnotherCall();
        }

        ArrayList recList = new ArrayList( 4 + hashUriCallees.size() );

        int pbxMainCallerCount = 0;

        HMap hash = new HMap( hashUriCallees.size() - currentCalleeHash.size() + 4 );

        for ( int idx = 0; idx < hashUriCallees.size(); idx++ ) {
            // Keys present in the snapshot were already called by an earlier attempt.
            if ( null != currentCalleeHash.get( (String)hashUriCallees.getKey( idx ) ) ) continue;
            // else, not contains in currentCalleeHash...

            // check the callee and its chained callees
            for ( Talker tk = (Talker)hashUriCallees.getValue( idx ); tk != null; tk = tk.takerCalleeNext ) {
                // In a conference the caller's own user is skipped and callees start in 101;
                // otherwise in 100.
                if ( conference ) {
                    // don't send requst conference to myself
                    if ( caller != null && caller.getUser().equals( tk.getUser() ) ) {
                        continue;
                    }

                    tk.setJoinStatus( (short)101 );
                } else tk.setJoinStatus( (short)100 );


                tk.callingUserPhase = r.callingUserPhase;
                // Owner user fallback: the talker's own, then lastCalleeUser, then the from
                // talker's user.
                String ownerUser;
                if ( null != tk.getOwnerUser() ) {
                    ownerUser = tk.getOwnerUser();
                } else {
                    if ( lastCalleeUser != null ) {
                        ownerUser = lastCalleeUser;
                    } else {
                        Talker tk1 = getFromTalker();
                        ownerUser = ( null != tk1 && tk1.isUser() ) ? tk1.getUser() : null;
                    }
                    tk.setOwnerUser( ownerUser );
                }

                // get UserInfo
                UserInfo userinfos = tk.getUserInfo();

                // call this callee again later after disconnecting its other calls
                boolean retryLater = false;

                if ( userinfos != null ) {
                    String user = userinfos.getUserName();

                    // the user is already talking
                    if ( r.getTalkerCountInTenant( user ) > 0 ) {
                        // The busy user's rooms get event 11, and this callee is entered but
                        // called only after Setting.CALL_INTERVAL.
                        if ( localCallerDisconect ) {
                            retryLater = true;

                            // send disconnect event
                            r.roomman.sendRoomEventToUsers( user, 11, null, r );
                        } else {
                            // Otherwise the busy user may hear a beep, and knock-knock delays the
                            // call instead of placing it now.
                            if ( userinfos.beepAnother() ) r.roomman.beepAnother( user, r );
                            // KNOCK KNOCK
                            int knockknock = userinfos.knockknock();
                            if ( knockknock > 0 && caller != null ) {
                                boolean bPerpetrated = true;

                                // With knockknockOnlyInternal, a caller on an external route skips
                                // knock-knock and is called normally.
                                RouteDistributor rd = caller.getRouteDistributor();
                                if ( rd != null && userinfos.knockknockOnlyInternal() ) {
                                    Route route = rd.getRoute();
                                    if ( route != null && route.external ) {
                                        bPerpetrated = false;
                                    }
                                }

                                // Knock-knock sets 113 (from 101) or 110, puts the caller in 15,
                                // answers it, and queues the callee for knockknock * 1000;
                                // pendingcall later expands it into sisters.
                                if ( bPerpetrated ) {
                                    // set talker status
                                    if ( tk.getJoinStatus() == 101 ) {
                                        tk.setJoinStatus( (short)113 );
                                    } else {
                                        tk.setJoinStatus( (short)110 );
                                    }

                                    caller.setJoinStatus( (short)15 );
                                    answerCaller();

                                    synchronized( pendingCallTaker ) {
                                        pendingCallTaker.add( tk );
                                    }

                                    // set user phase object
                                    tk.callingUserPhase = r.callingUserPhase;

                                    r.postEventDelay(
                                                     new PbxEvent( 9, tk, null ),
                                                     knockknock * 1000 );

                                    continue;
                                }
                            }

                        }
                    }
                }

                // pnum selects the own-phone expansion; otherwise all of the user's enabled
                // phones.
                Talker[] calls = null;
                if ( pnum == 0 ) {
                    calls = toClones( tk );
                } else {
                    calls = toClones( tk, pnum, nde );
                }

                if ( calls == null || calls.length == 0 ) continue;

                for( int i = 0; i < calls.length; i++ ) {
                    Talker talker = calls[ i ];
                    if ( talker == null ) continue;

                    // A ring delay defers the clone: 101 becomes 112, others 111, and it waits for
                    // its delayed type-9 event.
                    if ( tmp_CallNextTimeout < 0 ) {
                        int calltime = talker.getRingDelay();

                        if ( calltime > 0 ) {
                            // set talker status
                            if ( talker.getJoinStatus() == 101 ) {
                                talker.setJoinStatus( (short)112 );
                            } else {
                                talker.setJoinStatus( (short)111 );
                            }

                            synchronized( pendingCallTaker ) {
                                pendingCallTaker.add( talker );
                            }

                            // set user phase object
                            talker.callingUserPhase = r.callingUserPhase;

                            r.postEventDelay(
                                             new PbxEvent( 9, talker, null ), calltime );

                            continue;

                        }
                    }

                    String toHeader = makePnumberTo( talker, sc );

                    // A route reserved for this talker in the room is passed to the distributor.
                    ResourcePublisherInfo rpi = ResourceManager.getReservedRoute( r, talker );

                    RouteDistributor rd = rdm.newDistributorOut( r.roomman.tenant, talker.modifyFromForRecv( sc ), toHeader, ownerUser, rpi, r );

                    rd.route();

                    final String to1 = rd.getRouteTo();
                    if ( to1 == null ) {
                        rd.release( 0, 0 );
                        // The caller keeps the route's response code as terminate code, so a final
                        // failure reports it.
                        if ( caller != null ) {
                            caller.phone.setTerminateCode( rd.getResponseCode() );
                        }
                        continue;
                    }

                    // set route distributor
                    talker.setRouteDistributor( rd );
                    // set talker ringing mode when calling state
                    talker.setRingingCounterOnOff( true );

                    // enable marks a talker added to recList, and every later failure removes it
                    // again.
                    boolean enable = false;
                    int maxSessionCount = -1;

                    if ( talker.isUser() ) {

                        maxSessionCount = talker.getUserInfo().getMaxSessionCount();

                        if ( Setting.REC_PENDING_MODE != 0 ) {
                            User userTalker = (User)talker;

                            // recPrepareState 1 moves to 3 when the call is set up for pending
                            // recording.
                            if ( 1 == userTalker.recPrepareState ) {
                                userTalker.recPrepareState = 3;

                                recList.add( talker );
                                enable = true;
                            }
                        }
                    }


                    // enter room
                    if ( ! r.enterRoom( talker, maxSessionCount ) ) {
                        // A refused room entry sets the caller's terminate code to 486; the talker
                        // waits in the pending list only when another talker rings, the plugin is
                        // not a ForwardSwitch, and other calls are not being disconnected.
                        talker.releaseConnection();
                        if ( ! ( ucp instanceof ForwardSwitch ) &&
                             r.existsRinging( talker ) &&
                             ! localCallerDisconect ) {
                            synchronized( pendingCallTaker ) {
                                pendingCallTaker.add( talker );
                            }
                        }
                        if ( caller != null ) {
                            caller.phone.setTerminateCode( (short)486 );
                        }

                        if ( enable ) recList.remove( talker );

                        continue;
                    }

                    // A retry-later talker stays in the room but its connection is released until
                    // the delayed event.
                    if ( retryLater ) {
                        talker.releaseConnection();
                        r.postEventDelay(
                                new PbxEvent( 9, talker, null ), Setting.CALL_INTERVAL );

                        if ( enable ) recList.remove( talker );

                        continue;
                    }

                    // get stock SipTelephone
                    SipTelephone details = (SipTelephone)r.roomman.sv.getProvider().getStock();
                    // No stock telephone means the outbound call limit was reached.
                    if ( details == null ) {
                        talker.releaseConnection();

                        // exit room
                        r.exitRoom( talker );

                        Dump.out.error( "c concurrent outbound call limit !!" );

                        if ( enable ) recList.remove( talker );

                        continue;
                    }

                    // start call
                    if ( false == talker.start( details ) ) {
                        talker.releaseConnection();

                        // exit room
                        r.exitRoom( talker );

                        if ( enable ) recList.remove( talker );

                        continue;
                    }

                    // AUTH KEY
                    KeyRecord kr = rd.getKeyRecord();

                    if ( null != kr ) talker.phone.setAuthKeyRecord( kr );

                    // The call parameter targets the route's RouteTo and RouteFrom.
                    SipCallParam details1 = talker.newSipCallParam( to1, rd.getRouteFrom(), -1, rd, callee );

                    if ( false == Setting.ALLOW_NO_ROUTE_CALL &&
                         false == talker.isUser() &&
                         null == rd.getRouteRule() &&
                         false == talker.isMediaServer() ) {

                        talker.releaseConnection();

                        // exit room
                        r.exitRoom( talker );

                        if ( enable ) recList.remove( talker );

                        continue;
                    }

                    // Set only for the ring-group case above.
                    if ( tmp_CallNextTimeout >= 0 ) {
                        details1.setTimeout( tmp_CallNextTimeout );
                    }

                    details1.setMaxForwards( maxforwards );

                    Talker caller2 = this instanceof TalkingPhase ? getFromTalker() : null;
                    if ( null != caller2 &&
                         talker.isMediaServer() &&
                         ( caller2.bPhoneActionTransfer == 2 ||
                           caller2.bPhoneActionTransfer == 3 ) ) {
                        details1.setExHeader( "X-PBX-WAIT-TALK", MS_WAIT_TALK );
                    }

                    setRouteCallParameters( talker, details1, rd );

                    // ACK throw only without a conference, with an unanswered caller, and with no
                    // DTMF or confirm action.
                    details1.setAckThrow( ! conference &&
                                          ! isAnsweredCaller()
                                          && talker.getDtmf() == null &&
                                          talker.getConfirmAction() == null );
                    // Collected first; all calls start in the loop below after multicall is
                    // computed.
                    hash.put( talker, details1 );

                    if ( talker.isMainTalker() ) {
                        pbxMainCallerCount++;
                    }
                }
            }
        }

        // Only when exactly one talker was set up for pending recording, in REC_PENDING_MODE 1, is
        // its recording initialized now.
        if ( recList.size() == 1 &&
             Setting.REC_PENDING_MODE == 1 ) {

            User userTalker = (User)recList.get( 0 );
            userTalker.recInitIfPending( true );
        }

        // set flag
        setMulticallFlg( hash, currentCalleeHash );

        // Counts calls actually started, which decides the fallback below.
        int called = 0;
        // async. calling
        for( int l = 0; l < hash.size(); l++ ) {
            Talker tk = (Talker)hash.getKey( l );
            SipCallParam details = (SipCallParam)hash.getValue( l );

            try {

                tk.getRouteDistributor();
                final String dtmf = tk.getDtmf();
                // if need to relay payload
                if ( caller != null ) {
                    // With a caller, relay or a conference lets ringing SDP go direct only for the
                    // single main callee of a first attempt without DTMF or confirm; otherwise one
                    // direct call links the callee's phone to the caller's.
                    if ( caller.needsRtpRelay() ||
                         tk.needsRtpRelay() ||
                         conference
                         ) {

                        try {
                            if ( pbxMainCallerCount == 1 &&
                                 tk.isMainTalker() &&
                                 currentCalleeHash.size() == 0 &&
                                 null == dtmf &&
                                 tk.getConfirmAction() == null ) {
                                // return sdp
                                ringingSdpDirect = true;
                            }

                        } catch ( Exception e ) {
                            Dump.out.error( "" + r + ":" + details.getAddress() + ":", e );

                            // exit room
                            r.exitRoom( tk );

                            Dump.out.error( "callto 3 " + hash.size() + ":" + details.getAddress() );

                            continue;
                        }
                    } else {
                        if ( Dump.DEBUG ) Dump.out.debug( "callto 3 " + hash.size() + ":" + details.getAddress() );

                        if ( dtmf == null && tk.getConfirmAction() == null ) {
                            // Direct linking only when this is the only call and no earlier
                            // callees exist.
                            if ( hash.size() == 1 && currentCalleeHash.size() == 0 ) {
                                // return sdp
                                ringingSdpDirect = true;

                                // set peer
                                tk.phone.setDirectPhone( caller.phone );
                            }
                        }

                    }
                }

                // Any talker left without a direct phone is paired with the operator.
                if ( tk.phone.getDirectPhone() == null ) {
                    tk.setTheOtherTalkerAndReplace( getOperator() );
                }

                // A failure here removes only this talker and the loop goes on with the others.
                tk.call( details );
                called++;

                // put in hash
                putInHash( currentCalleeHash, tk );
            } catch ( Exception e ) {
                // exit room
                r.exitRoom( tk );

                Dump.out.error( "callto 4 4" + hash.size() + ":" + details.getAddress(), e );
            }
        }
        // Callees not called in this attempt are dropped from the hash here.
        hashUriCallees = currentCalleeHash;

        // Round-robin ring groups get no dummy ringing.
        if ( Setting.DUMMY_RINGING_GROUP >= 0 &&
             ui != null && "ringgroup".equals( ui.getType() ) && ! "rr".equals( ui.getStype() ) ) {
            r.postEventDelay( dummyRingingEvent, Setting.DUMMY_RINGING_GROUP );
        } else if ( Setting.DUMMY_RINGING >= 0 ) {
            r.postEventDelay( dummyRingingEvent, Setting.DUMMY_RINGING );
        }

        // contains pending and not set
        if ( 0 == called && pendingCallTaker.size() == 0 ) {

            // With nothing called and nothing pending, a seized resource ends the attempt.
            if ( r.rpiSeized != null ) {
                return null;
            }

            // Conferences and own-phone calls skip forwarding and keep the phase.
            if ( ( ! bConference ) &&
                 pnum == 0 ) {
                int noAnswer_timeout = callee.getNoAnswerTimeout();

                // A Callback plugin keeps the phase and arms the type-8 timeout instead of
                // forwarding.
                if ( ucp instanceof Callback ) {

                    PbxEvent ev = new PbxEvent( 8, callee, r.callingUserPhase );

                    if ( Dump.DEBUG ) Dump.out.debug( "callto 5 -!!!!!!!!! timeout=" + noAnswer_timeout );

                    r.postFirstPriorityEventDelay( ev, noAnswer_timeout );

                    return this;
                }

                // try next candidate
                Phase ph = noanswerForwerd( callFrom, noAnswer_timeout > 0 );
                // Forwarding requires an 18x when the callee has a positive no-answer timeout; a
                // phase returned gets a type-8 timer for the new callee.
                if ( null != ph ) {
                    noAnswer_timeout = callee.getNoAnswerTimeout();

                    PbxEvent ev = new PbxEvent( 8, callee, r.callingUserPhase );

                    if ( Dump.DEBUG ) Dump.out.debug( "callto 1 -!!!!!!!!! timeout=" + noAnswer_timeout );

                    r.postFirstPriorityEventDelay( ev, noAnswer_timeout );

                    return ph;
                }

                // nothing can do
                return null;
            }

            return this;
        }

        // Normal path: type-8 timeout for the current token after the callee's no-answer timeout,
        // handled by callalltimeout.
        if ( ( ! bConference ) &&
             pnum == 0 ) {
            int noAnswer_timeout = callee.getNoAnswerTimeout();

            PbxEvent ev = new PbxEvent( 8, callee, r.callingUserPhase );

            if ( Dump.DEBUG ) Dump.out.debug( "callto 2 -!!!!!!!!! timeout=" + noAnswer_timeout );

            r.postFirstPriorityEventDelay( ev, noAnswer_timeout );
        }


        return this;
    }

    /**
     * Builds one clone per selected phone number into an array indexed by phone number; non-users
     * and aliases return the talker itself; the original talker is never in the array.
     */
    protected Talker[] toClones( Talker tk, char pnum, byte except ) {
        UserInfo ui = tk.getUserInfo();
        if ( ui == null ) {
            return new Talker[]{ tk };
        }
        if ( ! ui.getUserName().equals( tk.getUriUser() ) ) {
            return new Talker[]{ tk };
        }

        // A no-answer timeout of 0 means the user is not called.
        if ( tk.getNoAnswerTimeout() == 0 ) return null;

        String[] pnumberArr = ui.getPnumbers();
        if ( pnumberArr.length == 0 ) {
            return null;
        }

        User[] calls = new User[ pnumberArr.length ];

        short joinstatus = tk.getJoinStatus();

        User u = (User)tk;

        final Object schedulingInfo = u.getObject( UserInfoEx.class );

        // pnum '0' gives 0 and calls all phones except index except; '2' gives 2 and calls only
        // phone 2.
        int p = pnum - '0';
        // Selection in this branch depends only on the number and ring time; a bad index, empty
        // number or failed setPnumber returns null.
        if ( p > 0 ) {
            if ( p > pnumberArr.length ) return null;

            String phonenumber = pnumberArr[ p - 1 ];
            if ( null == phonenumber || phonenumber.length() == 0 ) {
                return null;
            }

            // Without scheduling info, a ring time of 0 excludes that phone.
            if ( schedulingInfo == null &&
                 0 == ui.getPhoneRingerTime( p ) ) return null;

            // All clones share the array as sisters, so each sees the others at their phone index.
            User clone = (User)u.cloneTalker();
            clone.setSisters( calls );
            clone.setJoinStatus( joinstatus );

            clone.pidx = (byte)p;
            if ( false == clone.setPnumber( phonenumber ) ) {
                return null;
            }

            calls[ p - 1 ] = clone;

            if ( ui.getPhonePaging( p ) ) clone.setPage( true );

            return calls;
        }

        // For example numbers ["100","","300"] with except 1 give [null, null, clone of 300] with
        // pidx 3.
        int count = 0;
        for( int i = 0; i < pnumberArr.length; i++ ) {
            if ( except == ( i + 1 ) ) continue;

            String phonenumber = pnumberArr[ i ];
            if ( null == phonenumber || phonenumber.length() == 0 ) {
                continue;
            }

            if ( schedulingInfo == null &&
                 0 == ui.getPhoneRingerTime( i + 1 ) ) continue;

            User clone = (User)u.cloneTalker();
            if ( schedulingInfo != null ) clone.setObject( schedulingInfo );

            clone.setSisters( calls );
            clone.setJoinStatus( joinstatus );
            clone.pidx = (byte)( i + 1 );
            if ( false == clone.setPnumber( phonenumber ) ) {
                continue;
            }

            calls[ i ] = clone;

            if ( ui.getPhonePaging( i + 1 ) ) clone.setPage( true );

            count++;
        }

        if ( count == 0 ) {
            return null;
        }

        return calls;
    }

    /**
     * Expands a user talker into one call per enabled phone number with a ring time; the first
     * such phone reuses the talker itself, later ones are clones, and null means nothing callable.
     */
    protected Talker[] toClones( Talker tk ) {
        UserInfo ui = tk.getUserInfo();
        if ( ui == null ) {
            return new Talker[]{ tk };
        }

        // A talker whose URI user differs from its user name is called as is.
        if ( ! ui.getUserName().equals( tk.getUriUser() ) ) {
            return new Talker[]{ tk };
        }

        String[] pnumberArr = ui.getPnumbers();
        if ( pnumberArr.length == 0 ) {
            return null;
        }

        if ( tk.getNoAnswerTimeout() == 0 ) return null;


        User u = (User)tk;

        // For example numbers ["100","200",""] both enabled give [the talker as pidx 1, a clone as
        // pidx 2, null].
        boolean first = true;
        int count = 0;
        User[] calls = new User[ pnumberArr.length ];

        short joinstatus = tk.getJoinStatus();

        // Scheduling info from UserInfoEx disables the ring-time filter and is copied onto each
        // clone.
        final Object schedulingInfo = u.getObject( UserInfoEx.class );
        for( int i = 0; i < pnumberArr.length; i++ ) {
            String phonenumber = pnumberArr[ i ];
            if ( null == phonenumber || phonenumber.length() == 0 ||
                 false == ui.getPhoneEnabled( i + 1 ) ) {
                continue;
            }

            if ( schedulingInfo == null &&
                 0 == ui.getPhoneRingerTime( i + 1 ) ) continue;

            User clone;

            if ( first ) {
                clone = u;
                first = false;
            } else {
                clone = (User)u.cloneTalker();
                if ( schedulingInfo != null ) clone.setObject( schedulingInfo );
            }

            // Every entry keeps the shared array as sisters, which callfailed scans to ring the
            // next one.
            clone.setSisters( calls );
            clone.setJoinStatus( joinstatus );

            clone.pidx = (byte)( i + 1 );
            if ( false == clone.setPnumber( phonenumber ) ) {
                continue;
            }

            calls[ i ] = clone;

            if ( ui.getPhonePaging( i + 1 ) ) clone.setPage( true );

            count++;
        }

        if ( count == 0 ) {
            return null;
        }

        return calls;
    }

    /**
     * Ensures a user talker has a pnumber before routing; false only when its user has no phone
     * numbers or setPnumber fails.
     */
    protected boolean putPnumber( Talker tk ) {
        String tret = tk.getPnumber();
        if ( null != tret ) return true;

        UserInfo ui = tk.getUserInfo();
        if ( ui == null ) {
            return true;
        }

        if ( ! ui.getUserName().equals( tk.getUriUser() ) ) {
            return true;
        }

        String[] pnumberArr = ui.getPnumbers();
        if ( pnumberArr.length == 0 ) {
            return false;
        }

        User u = (User)tk;
        // The first configured phone number is used.
        return u.setPnumber( UserInfo.getFirstPnumber( pnumberArr ) );
    }

    /**
     * Acts on a type-8 timeout only in statuses 301, 302, 308, 201 and 104, and only when its obj
     * is the current token.
     */
    protected Phase callalltimeout( PbxEvent ev ) {
        final short status = getStatus();
        if ( status != 301 &&
             status != 302 &&
             status != 308 &&
             status != 201 &&
             status != 104 ) {
            return this;
        }

        if ( ev.obj == r.callingUserPhase ) {

            if ( Dump.DEBUG ) Dump.out.debug( "call all timeout " + ev.talker );

            // bRing may already be set; otherwise any status-100 callee with an 18x sets it before
            // forwarding.
            if ( ! bRing ) bRing = hasRingCallee();
            return noanswerForwerd( callFrom, false );

        } else {

            if ( Dump.DEBUG ) Dump.out.debug( "call all timeout 2" + ev.talker );
            return this;

        }
    }


    /**
     * Stops every outgoing call in statuses 301, 302, 308, 201, 104 and 310, and ends with status
     * 300 in a TalkingPhase or 0 elsewhere.
     */
    protected Phase stopcalls() {
        short status = getStatus();
        if ( status != 301 &&
             status != 302 &&
             status != 308 &&
             status != 201 &&
             status != 104 &&
             status != 310 ) {
            return this;
        }

        callee = null;
        // The new token voids pending and timeout events of the stopped attempt.
        r.callingUserPhase = new Object();

        clearPending( true );

        // Callees in join status 106 are kept; all others leave the room.
        stopcallsSub( null );

        if ( this instanceof TalkingPhase ) {
            setStatus( (short)300 );
        } else {
            setStatus( (short)0 );
        }

        return this;
    }

    /*
     * refresh a subscribing in the RSCManager
     * under control of the the phase.
     */
    protected Phase refreshsubscribe( PbxEvent ev ) {
        // The subscription data comes from the event's obj.
        SubscribeData sd = (SubscribeData)ev.obj;

        FwService.rscman.eventSubscribeRefresh( sd );

        return this;
    }


    /**
     * Adds a talker under its URI; a second talker for the same URI is appended to the tail, so A
     * then B leaves A.takerCalleeNext == B.
     */
    public static void putInHash( HMap hash, Talker tk ) {
        final String key = tk.getUri();

        Talker callee = (Talker)hash.get( key );

        if ( callee == null ) {
            hash.put( key, tk );
        } else {
            // jump to last object in chain
            while ( callee.takerCalleeNext != null ) callee = callee.takerCalleeNext;

            // add new to tail of chain
            callee.takerCalleeNext = tk;
        }
    }

    /**
     * Searches every chain by identity.
     */
    protected boolean containsCalleeInHash( Talker tk ) {
        Talker t;

        for ( int i = hashUriCallees.size() - 1; i >= 0; i-- ) {
            t = (Talker)hashUriCallees.getValue( i );
            while ( t != null ) {
                if ( t == tk ) return true;

                t = t.takerCalleeNext;
            }
        }

        return false;
    }

    /**
     * Unlinks one talker: at the head its successor takes the key, or the key goes when it was
     * alone; in the middle the previous node skips it; false when not found.
     */
    protected boolean removeCalleeFromHash( Talker tk ) {
        for ( int idx = hashUriCallees.size() - 1; idx >= 0; idx-- ) {
            Talker callee = (Talker)hashUriCallees.getValue( idx );
            if ( callee == null ) continue;

            if ( callee == tk ) {
                // Removing by index is safe because the method returns right after.
                if ( callee.takerCalleeNext == null ) {
                    hashUriCallees.remove( idx );
                } else {
                    hashUriCallees.setValue( idx, callee.takerCalleeNext );
                }

                return true;
            }

            while ( callee.takerCalleeNext != null ) {
                if ( callee.takerCalleeNext == tk ) {
                    callee.takerCalleeNext = tk.takerCalleeNext;
                    tk.takerCalleeNext = null;

                    return true;
                }

                callee = callee.takerCalleeNext;
            }
        }

        return false;
    }


    // check and re-post if possubility to clear callee
    public boolean rePostIfClearCallee( PbxEvent ev ) {
        // When a type-203 clear event is queued, this event is deferred by SLEEP_BEFORE_CANCEL and
        // true tells the caller to stop now.
        if ( ! r.eventContains( 203 ) ) return false;

        ev.setUseNext( false );
        r.postEventDelay(
                         ev, IncomingPhase.SLEEP_BEFORE_CANCEL );

        return true;
    }


    /**
     * Marks callees for clearing at once and posts the type-203 clear after time; kept callees are
     * unlinked so the chains hold only talkers to clear.
     */
    public void clearCalleesDelay( Talker doNotClear, int time, short clearCalleeReason ) {

        // check ignore talker
        if ( doNotClear != null ) {
            // A doNotClear talker already in 16 or 17 gets no protection.
            short doNotClear_joinStatus = doNotClear.getJoinStatus();
            if ( doNotClear_joinStatus == 17 ||
                 doNotClear_joinStatus == 16 ) doNotClear = null;
        }

        for ( int idx = hashUriCallees.size() - 1; idx >= 0; idx-- ) {
            Talker callee = (Talker)hashUriCallees.getValue( idx );

            Talker before = callee;
            for ( ; null != callee; callee = callee.takerCalleeNext ) {
                short joinStatus = callee.getJoinStatus();

                // Kept are doNotClear and join statuses 101, 103, 107, 106 and 104; others get 16
                // and their handler's bACKthrow is switched off.
                if ( doNotClear != callee &&
                     joinStatus != 101 &&
                     joinStatus != 103 &&
                     joinStatus != 107 &&
                     joinStatus != 106 &&
                     joinStatus != 104 ) {
                    // stop calling
                    callee.setJoinStatus( (short)16 );

                    SipTelephone callphone = callee.phone;
                    if ( null != callphone ) {
                        SIPhandler sh = callphone.getSIPhandler();
                        if ( sh != null ) {
                            // set flag
                            sh.bACKthrow = false;
                        }
                    }

                    before = callee;
                } else {
                    // remove the kept callee from the chain
                    if ( before == callee ) {
                        // A kept head is replaced by its successor; idx++ cancels the loop's
                        // decrement, so the new head is checked again: chain K→C gives head C,
                        // which is then processed.
                        Talker next = callee.takerCalleeNext;
                        if ( next == null ) {
                            hashUriCallees.remove( idx );
                            break;
                        }
                        hashUriCallees.setValue( idx, next );
                        // check the new head again
                        idx++;
                        break;
                    }

                    // A kept middle node is unlinked; resetting callee to before makes the loop
                    // step continue with the node after it.
                    before.takerCalleeNext = callee.takerCalleeNext;
                    callee.takerCalleeNext = null;
                    callee = before;
                }
            }
        }

        // The reason object is the shared boxed value or null.
        r.postEventDelay( new PbxEvent(
                                       203, doNotClear, toClearCalleeReasonObj( clearCalleeReason ) ), time );
    }

    /**
     * Only the completed-elsewhere reason has an object; every other value maps to null.
     */
    public static Short toClearCalleeReasonObj( short clearCalleeReason ) {
        switch( clearCalleeReason ) {
          case CLEARCALL_REASON_CALL_COMPLETED_ELSEWHERE:
            return OBJ_CLEARCALL_REASON_CALL_COMPLETED_ELSEWHERE;
          default:
            return null;
        }
    }

    protected Phase eventClearCallee( Talker doNotClear, short clearCalleeReason ) {
        clearCallees( doNotClear, clearCalleeReason );

        return this;
    }


    protected void clearCallees( short clearCalleeReason ) {
        clearCallees( null, clearCalleeReason );
    }


    /**
     * Drops every callee except doNotClear and those in 101, 103, 107, 106 and 104; all chain
     * links are cut and the hash emptied either way.
     */
    protected void clearCallees( Talker doNotClear, short clearCalleeReason ) {

        // check ignore talker
        if ( doNotClear != null ) {
            short doNotClear_joinStatus = doNotClear.getJoinStatus();
            if ( doNotClear_joinStatus == 17 ||
                 doNotClear_joinStatus == 16 ) doNotClear = null;
        }

        for ( int idx = hashUriCallees.size() - 1; idx >= 0; idx-- ) {
            Talker callee = (Talker)hashUriCallees.getValue( idx );

            while ( callee != null ) {
                short joinStatus = callee.getJoinStatus();

                if ( doNotClear != callee &&
                     joinStatus != 101 &&
                     joinStatus != 103 &&
                     joinStatus != 107 &&
                     joinStatus != 106 &&
                     joinStatus != 104 ) {
                    // Unless the callee's reason.call_complete_elsewhere property is "false", its
                    // handler gets the callee's attributes before it leaves.
                    if ( ! "false".equals( callee.getProp( "reason.call_complete_elsewhere" ) ) && callee.ih != null ) {
                        callee.ih.setAttrib( callee );
                    }

                    r.exitRoom( callee );
                }

                // Links are cut after reading the next node, so the chain is still walkable.
                Talker current = callee;
                callee = callee.takerCalleeNext;

                current.takerCalleeNext = null;
            }
        }

        hashUriCallees.clear();
    }


    /**
     * Removes all sisters except tk, applying the same reason handling as clearCallees.
     */
    protected void clearSisters( Talker tk ) {
        Talker[] sisters = tk.getSisters();
        if ( sisters == null ) return;

        for ( int i = 0; i < sisters.length; i++ ) {
            Talker t = sisters[ i ];

            if ( t == null ) continue;

            if ( tk != t ) {
                if ( "false".equals( t.getProp( "reason.call_complete_elsewhere" ) ) ) {
                    // skip
                } else {
                    if ( null != t.ih ) t.ih.setAttrib( t );
                }

                r.exitRoom( t );
            }
        }
    }

    /**
     * Leaves doNotClear and 106 callees in the room but still empties the hash, without cutting
     * chain links.
     */
    protected void stopcallsSub( Talker doNotClear ) {
        for ( int idx = hashUriCallees.size() - 1; idx >= 0; idx-- ) {
            Talker callee = (Talker)hashUriCallees.getValue( idx );

            while ( callee != null ) {
                short joinStatus = callee.getJoinStatus();

                if ( doNotClear == callee ||
                     joinStatus == 106 ) {
                    // keep
                } else {
                    // disconnect
                    r.exitRoom( callee );
                }

                callee = callee.takerCalleeNext;
            }
        }

        hashUriCallees.clear();
    }


    /**
     * True when any chained callee in join status 100 has a phone that got an 18x.
     */
    protected boolean hasRingCallee() {
        for ( int idx = hashUriCallees.size() - 1; idx >= 0; idx-- ) {
            Talker callee = (Talker)hashUriCallees.getValue( idx );

            while ( callee != null ) {
                if ( callee.getJoinStatus() == 100 ) {
                    SipTelephone phone = callee.phone;
                    if ( phone != null && phone.sRecv18x != 0 ) {
                        return true;
                    }
                }

                callee = callee.takerCalleeNext;
            }
        }

        return false;
    }


    protected static void addGroupTalkersMediaEx( Room r, MediaEx me, Talker tk ) {
        Object[] arr;
        int count;
        // Snapshot under the lock, then walked without it.
        synchronized( r.talkers ) {
            arr = r.talkers.getRefer();
            count = r.talkers.referSize();
        }
        addGroupTalkersMediaExSub( me, tk, arr, count );
    }

    /**
     * Walks every talker whose main talker is tk, and then that talker's own children recursively.
     */
    private static void addGroupTalkersMediaExSub( MediaEx me, Talker tk, Object[] arr, int count ) {
        short joinStatus;
        Talker t;

        for ( int r_idx = 0; r_idx < count; r_idx++ ) {
            if ( null == ( t = (Talker)arr[ r_idx ] ) ||
                 t == tk ||
                 tk != t.getMainTalker() ) continue;
            // else

            joinStatus = t.getJoinStatus();
            // Join statuses 6 and 107 and recorders are added to relay and moved to 10, unless in
            // mode 3 or 4; an exception is logged and the walk continues.
            if ( ( joinStatus == 6 ) ||
                 ( joinStatus == 107 ) ||
                 ( t instanceof Recorder ) ) {
                try {
                    byte mode = t.getMode();

                    if ( 3 != mode &&
                         4 != mode ) {
                        // addTalkerRtpRelay
                        me.addTalkerRtpRelay( t );
                        // set new
                        t.setJoinStatus( (short)10 );
                    }
                } catch ( Exception e ) { Dump.out.error( "", e ); }
            }

            // add sisters
            addGroupTalkersMediaExSub( me, t, arr, count );
        }
    }


    /**
     * Joins the talker from the other room into this room; that room receives the success or
     * failure event.
     */
    protected Phase joinroom( PbxEvent ev ) {
        final Talker talker = ev.talker;
        TalkingRoom trOther = (TalkingRoom)ev.obj;

        Phase curPhase = trOther.getCurrentPhase();

        // if current phase is transfering
        Talker replTk = null;
        // A REFER in the other room's TalkingPhase supplies the talker to replace, except for the
        // conference prefix.
        if ( curPhase instanceof TalkingPhase ) {
            Talker.ReferData referData = ( (TalkingPhase)curPhase ).referData;
            if ( null != referData ) {
                // test userpart
                String calleeUser = SipUtil.getUserInUri( referData.uri );

                // conference
                if ( calleeUser.startsWith( Setting.PREFIX_CONF_RESOURCE ) ) {
                    // A conference REFER fails when the tenant's conference flag is off.
                    if ( ! r.roomman.tm.tnt_CONFERENCE ) {
                        if ( Dump.DEBUG ) Dump.out.debug( "CallingPhase.joinroom() CONFERENCE off" );

                        // evJoinRoomFailed
                        trOther.postFirstPriorityEvent( evJoinRoomFailed );

                        return this;
                    }
                    // nothing to do
                }
                else {
                    // set replace Talker, if REFER is exists
                    replTk = referData.replaceTalker;
                }
            }
        }

        // Join status 8 is passed for the joined talker.
        if ( TalkingPhase.joinroom( this.r, trOther, talker, replTk, (short)8 ) ) {

            if ( Dump.DEBUG ) Dump.out.debug( "CallingPhase.joinroom() succeeded" );

            // evJoinRoomSucceed
            trOther.postFirstPriorityEvent( evJoinRoomSucceed );

            // Null on success, while a failure keeps this phase.
            return null;
        }

        if ( Dump.DEBUG ) Dump.out.debug( "CallingPhase.joinroom() failed" );

        // evJoinRoomFailed
        trOther.postFirstPriorityEvent( evJoinRoomFailed );

        // phase remain
        return this;
    }


    protected Phase rtpstatuschanged( PbxEvent ev ) {
        ev.talker.rtpStatusChanged();

        return this;
    }

    // for CANCEL
    protected short toResponseCode( short code ) {
        // Every 3xx code becomes 404 and other codes pass through: 302 gives 404, 486 and 200
        // stay.
        if ( code < 300 ||
             code >= 400 ) return code;

        return 404;
    }

    protected abstract Phase callpickup( Talker baseTalker, Talker target );

    public abstract Phase joincall( Talker talker, PickupRequest prequest );


    /**
     * Handles a replace or transfer event: type 44 transfers, a ringing target is picked up, and
     * otherwise the base talker joins the call; base talkers that cannot enter the room are
     * finished.
     */
    protected Phase replacecall( PbxEvent ev ) {
        final Talker baseTalker = ev.talker;

        try {
            // Event type 44 marks a transfer.
            boolean isTransfer = ev.type == 44;

            final Talker target = (Talker)ev.obj;

            // unhold joinTalker
            if ( target.isOnHoldStatus() ) eventHold( new PbxEvent( 34, target, null ) );

            // A transfer always goes to callpickup once the base talker is in the room.
            if ( isTransfer ) {
                if ( r.enterRoom( baseTalker, -1 ) ) {
                    // call
                    callpickup( baseTalker, target );
                } else {
                    baseTalker.setJoinStatus( (short)0 );
                    baseTalker.finish();
                }

                return this;
            }


            // A target in join status 100 is still ringing, so it is picked up the same way.
            if ( target.getJoinStatus() == 100 ) {
                // call ringing
                if ( r.enterRoom( baseTalker, -1 ) ) {
                    callpickup( baseTalker, target );
                } else {
                    baseTalker.setJoinStatus( (short)0 );
                    baseTalker.finish();
                }

                return this;
            }

            if ( r.enterRoom( baseTalker, -1 ) ) {
                // if already disconnected
                if ( 4 == target.phone.getStatus() ) {
                    // Phone status 4 on the target ends the base talker.
                    baseTalker.finish();
                    return this;
                }
            } else {
                baseTalker.setJoinStatus( (short)0 );
                baseTalker.finish();
                return this;
            }

            // When the base talker stays in the room, the target gets event 11; otherwise the base
            // is finished.
            Phase phase = joincall( baseTalker, null );
            if ( r.talkers.contains( baseTalker ) ) {
                r.postEvent( new PbxEvent( 11, target, null ) );
            } else {
                baseTalker.finish();
            }

            return phase;
        } catch ( Exception e ) {
            // Any exception finishes the base talker and keeps the phase.
            Dump.out.error( "", e );
            // cancel
            baseTalker.finish();
            return this;
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void updateSdpInfo( Talker caller, Talker stack ) {
    }


    /**
     * Marks paging calls in the SIP request: a paging caller or a paging callee adds X-PBX-Param:
     * page through a proxy, or an Alert-Info page value when sent directly to a callee with that
     * line-info subscription type.
     */
    static public void functionToHeader( SipCallParam d, Talker from, Talker to ) {
        // Nothing is added unless UserManager.OUTBOUND_PBX_PARAM is set.
        if ( ! UserManager.OUTBOUND_PBX_PARAM ) return;

        // if from PAGE status
        if ( null != from && from.hasPageReqCaller() ) {
            boolean proxy = d.useProxy();

            if ( proxy ) {
                d.setExHeader( "X-PBX-Param",
                               "page" );
            } else {
                ResourceStatusSubscribeData rssd = (ResourceStatusSubscribeData)to.getObjectByInstance( ResourceStatusSubscribeData.class );
                if ( rssd instanceof InocovaLineInfoSubscribeData ) {
                    d.setExHeader( "Alert-Info",
                                   InocovaLineInfoSubscribeData.HEADER_VALUE_PAGE );
                }
            }

            // The caller check wins; the callee's page flag is not checked then.
            return;
        }

        // PAGE mode
        if ( to.page() ) {
            boolean proxy = d.useProxy();

            // to PAGING status
            if ( proxy ) {
                d.setExHeader( "X-PBX-Param",
                               "page" );
            } else {
                ResourceStatusSubscribeData rssd = (ResourceStatusSubscribeData)to.getObjectByInstance( ResourceStatusSubscribeData.class );
                if ( rssd instanceof InocovaLineInfoSubscribeData ) {
                    d.setExHeader( "Alert-Info",
                                   InocovaLineInfoSubscribeData.HEADER_VALUE_PAGE );
                }
            }

            return;
        }
    }


    /**
     * Creates the parking map only once per room.
     */
    protected void prepareMapParking() {
        if ( r.hMapParking == null ) {
            r.hMapParking = new HMap( 6 );
        }
    }

    /**
     * Plays the another-call tone to every talker of the given user that is not on hold and whose
     * phone status is 1.
     */
    protected Phase playSoundWaiting( String userCall ) {
        Object[] arr;
        int count, ridx;
        // Snapshot under the lock, then walked without it.
        synchronized( r.talkers ) {
            arr = r.talkers.getRefer();
            count = r.talkers.referSize();
            ridx = 0;
        }

        while ( ridx < count ) {
            Talker tk = (Talker)arr[ ridx ];
            if ( ( null != tk ) &&
                 ( tk.isUser() &&
                   ( ( false != userCall.equals( tk.getUser() ) ) &&
                     ( ! tk.isOnHoldStatus() ) &&
                     ( null != tk.phone &&
                       1 == tk.phone.getStatus() ) ) ) ) {
                tk.buttIn( "anothercall" );
            }

            ridx++;
        }

        return this;
    }

    ////////////////////////////
    //// for REPLACES
    ////////////////////////////
    protected Phase checkAndTryReplace( PbxEvent ev ) {
        // For each main talker supporting replaces: with needReplaceFrom it is replaced by its
        // other talker; otherwise an unpaired talker is linked to the first other main talker.
        Object[] arr;
        int count, ridx;
        synchronized( r.talkers ) {
            arr = r.talkers.getRefer();
            count = r.talkers.referSize();
            ridx = 0;
        }

        while ( ridx < count ) {
            Talker tk = (Talker)arr[ ridx ];

            // check talker support and main talker
            if ( tk == null ||
                 tk.replacesSupported() == 0 ||
                 ! tk.isMainTalker() ) {
                ridx++;
                continue;
            }
            // else, tk is a user who can use replaces

            // test needReplaceFrom
            if ( tk.needReplaceFrom &&
                 tk.theothertalker != null ) {
                SipTelephone tkPhone = tk.phone;

                if ( tkPhone != null ) {
                    int tkPhoneStatus = tkPhone.getStatus();

                    // Replace needs an assigned call type and either phone status 1, status 3
                    // under REPLACES_BEFORE_CONNECT, REPLACES_ONLY_TALKING_STATUS off, or phase
                    // status 300.
                    if ( ( tkPhoneStatus == 1 ||
                           ( Setting.REPLACES_BEFORE_CONNECT &&
                             tkPhoneStatus == 3 ) ||
                           ! Setting.REPLACES_ONLY_TALKING_STATUS ||
                           getStatus() == 300 ) &&
                         tk.isCallTypeAssigined() ) {
                        // The flag is cleared before replacing so it runs once.
                        tk.needReplaceFrom = false;

                        tk.replacesTalker( r, tk.theothertalker.getUriWithDisplayName() );
                    }

                } // end of if ( tkPhone != null )

            } // end of if ( tk.needReplaceFrom && ...
            else {
                // test theother user has already finished
                if ( tk.theothertalker != null &&
                     tk.theothertalker.isFinished() ) tk.theothertalker = null;

                // cannot replace
                tk.needReplaceFrom = false;

                // A finished other talker is dropped first, so only unpaired talkers look for a
                // new partner.
                SipTelephone tkPhone = tk.phone;
                if ( tkPhone != null ) {
                    int tkPhoneStatus = tkPhone.getStatus();

                    if ( ( ( tkPhoneStatus == 1 ) ||
                           ( Setting.REPLACES_BEFORE_CONNECT &&
                             tkPhoneStatus == 3 ) ) &&
                         tk.theothertalker == null ) {
                        for ( int i = 0; i < count; i++ ) {
                            if ( i == ridx ) continue;

                            Talker aTalker = (Talker)arr[ i ];

                            // Media servers are only eligible under Setting.REPLACE_MEDIASERVER.
                            if ( aTalker != null &&
                                 aTalker != tk &&
                                 ( Setting.REPLACE_MEDIASERVER ||
                                   ! aTalker.isMediaServer() ) &&
                                 aTalker.isMainTalker() ) {

                                // setTheOtherTalker and replacetalker()
                                if ( tk.isCallTypeAssigined() ) {

                                    // An assigned call type replaces by URI; otherwise the talker
                                    // is paired, with replace.
                                    tk.replacesTalker( r, aTalker.getUri() );
                                } else {
                                    tk.setTheOtherTalkerAndReplace( aTalker );
                                }

                                break;
                            }
                        }
                    }

                } // end of if ( tkPhone != null )

            } // end of if ( tk.needReplaceFrom && ... else {...}

            ridx++;
        }

        return this;
    }


    protected Phase tryReplace( PbxEvent ev ) {
        // ev.obj is talker
        if ( ev.obj != null ) {
            // find target replace
            return checkAndTryReplace( ev );
        }

        // A non-null obj delegates to checkAndTryReplace; otherwise every flagged talker with
        // phone status 1, or 3 under REPLACES_BEFORE_CONNECT, is replaced when
        // REPLACES_ONLY_TALKING_STATUS is off or phase status is 300.
        Object[] arr;
        int count, ridx;
        synchronized( r.talkers ) {
            arr = r.talkers.getRefer();
            count = r.talkers.referSize();
            ridx = 0;
        }

        while ( ridx < count ) {
            Talker tk = (Talker)arr[ ridx ];

            if ( tk != null ) {

                // test needReplaceFrom
                if ( tk.needReplaceFrom ) {
                    SipTelephone tkPhone = tk.phone;

                    if ( tkPhone != null ) {
                        int tkPhoneStatus = tkPhone.getStatus();

                        // if talking or (replace before connect flag and status = 3)
                        // and talking status after transfering
                        if ( ( (tkPhoneStatus == 1) ||
                               ( Setting.REPLACES_BEFORE_CONNECT &&
                                 tkPhoneStatus == 3 ) ) &&
                             ( ! Setting.REPLACES_ONLY_TALKING_STATUS ||
                               ( getStatus() == 300 ) ) ) {
                            // The flag clears even when there is no other talker.
                            tk.needReplaceFrom = false;
                            Talker theother = tk.theothertalker;

                            if ( theother != null ) {
                                if ( tk.isCallTypeAssigined() ) {
                                    tk.replacesTalker( r, theother.getUriWithDisplayName() );
                                } else {
                                    tk.setTheOtherTalkerAndReplace( theother );
                                }
                            }
                        }
                    }

                } // end of if ( tk.needReplaceFrom )

            }

            ridx++;
        }

        return this;
    }


    /**
     * Repoints talkers whose other talker just disconnected to the first other main talker, or to
     * null; skipped for a talker already marked replaced.
     */
    protected void replacesTheOtherOfDisconnected( Talker disconnected ) {
        // check replaced will replace again
        if ( null != disconnected.getObject( Talker.CLASS_MARK_REPLACED ) ) return;

        Object[] arr;
        int count, ridx;
        synchronized( r.talkers ) {
            arr = r.talkers.getRefer();
            count = r.talkers.referSize();
            ridx = 0;
        }

        while ( ridx < count ) {
            Talker tk = (Talker)arr[ ridx ];

            // check the other of talker is disconnected one
            if ( tk != null &&
                 tk.theothertalker == disconnected ) {
                // Main talkers keep the reference until a new partner is found; others drop it
                // first.
                if ( tk.isMainTalker() ) {
                    // nothing to do

                } else {

                    // set theOtherTalker to null
                    tk.theothertalker = null;
                }

                boolean found = false;

                // if the other is exists
                for ( int i = 0; i < count; i++ ) {
                    if ( i == ridx ) continue;

                    Talker aTalker = (Talker)arr[ i ];

                    if ( aTalker != null &&
                         aTalker != tk &&
                         aTalker.isMainTalker() ) {

                        tk.setTheOtherTalkerAndReplace( aTalker );
                        found = true;

                        break;
                    }
                }

                if ( ! found ) tk.theothertalker = null;

            }

            ridx++;
        }
    }


    // set theOtherTalker to new
    protected void replacesTheOtherOfNew( Talker tk ) {
        // if paticipant
        if ( ! tk.isMainTalker() ) return;

        // A new main talker is paired with the first other main talker; that one is paired back
        // only if it had no partner.
        Object[] arr;
        int count, ridx;
        synchronized( r.talkers ) {
            arr = r.talkers.getRefer();
            count = r.talkers.referSize();
            ridx = 0;
        }

        while ( ridx < count ) {
            Talker aTalker = (Talker)arr[ ridx ];
            if ( aTalker != null &&
                 aTalker != tk &&
                 aTalker.isMainTalker() ) {
                // mutually the other
                tk.setTheOtherTalkerAndReplace( aTalker );
                if ( aTalker.theothertalker == null ) aTalker.setTheOtherTalkerAndReplace( tk );

                break;
            }

            // test next
            ridx++;
        }
    }

    /**
     * When leaving the queue succeeds, the event's original target is restored in both
     * noanswerforward properties and forwarding starts; otherwise the phase just stays.
     */
    protected Phase exitQueueAndTransfer( PbxEvent ev ) {
        String orgNoansForw = (String)ev.obj;

        if ( r.roomman.qm.exitEntry( r ) ) {
            UserInfo ui = callee.getUserInfo();

            // to exit queueing
            ui.getProperties().setProperty( "noanswerforward_org", orgNoansForw );
            ui.getProperties().setProperty( "noanswerforward", orgNoansForw );

            return noanswerForwerd( callFrom, false );
        }

        return this;
    }

    protected Phase roomChanged( PbxEvent ev ) {
        InviteHandler stack = (InviteHandler)ev.talker.ih;

        // Only a stack whose INVITE carried X-PBX-Session-Info gets the updated session info sent
        // as a request.
        if ( null != stack &&
             null != stack.getExHeader( "X-PBX-Session-Info" ) ) {

            String newSessionInfo = ev.talker.getPbxSessionInfo();
            stack.putSendRequest( new SendRequestEvent( 3, newSessionInfo, "session-info" ) );
        }

        return this;
    }

    /**
     * Immutable holder for a park number string.
     */
    public static class ParkNumber {
        public final String number;

        public ParkNumber( String number ) {
            this.number = number;
        }
    }
}
