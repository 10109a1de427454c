/*
 * Bridges a SIP stack to SipTelephone objects: stack callbacks on INVITE handlers are turned into
 * flag changes on the phone, and threads blocked in the call and wait methods are woken. An
 * outgoing call runs through call(), which creates and configures an InviteHandlerBase, dials, and
 * then waits on the phone's monitor. For incoming calls, phones queue in listWaitEntry;
 * eventIncoming takes the first one, binds the handler to it, and either answers at once or wakes
 * the waiting thread. The callbacks eventStartTalking, eventRecvACK, eventEndTalking and dropCall
 * set phone flags and call notify under that same monitor. Subscribe events go to the
 * SubscribeEventListener, while authentication on register, register results, address changes and
 * handler creation go to the provider.
 */
package com.galvetix.tel.sip;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.lite.Lst;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.subscribe.SubscribeTable;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.net.sip.util.Util;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SIPclientEx;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;
import com.galvetix.util.TraceMethodCalls;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * SipClient is a class that implements SIP client functionalities.
 * 
 */
public class SipClient extends SIPclientEx {
    /**
     * Extra debug output in the queueing and wait methods is written only when this flag and
     * Dump.DEBUG are both true.
     */
    public static boolean DEBUG = false;
    
    
    /**
     * Assigned before start() runs in the constructor. Registration authentication, register
     * results, address-change events and creation of INVITE and SUBSCRIBE handlers all go through
     * this provider.
     */
    public final SipTelephoneProvider pvd;
    
    

    /**
     * factory method.
     * 
     * @param homeDir
     * @param env
     * @param pvd
     * @throws Exception
     */
    public static SipClient newSipClient(String homeDir, Properties env, SipTelephoneProvider pvd) throws Exception {
        // The log directory is chosen by StringUtilEx.getOne from SipTelephoneProvider.DIR_LOG and
        // homeDir + "/logs". The base name comes from file.log.system, default "sipclient", and
        // the byte option from file.log.system.op, default 2.
        SipClient sipClient = new SipClient(
                new Envrnmt(env), 
                new Logging(StringUtilEx.getOne( SipTelephoneProvider.DIR_LOG, homeDir + "/logs"), 
                            env.getProperty( "file.log.system", "sipclient"),
                            StringUtil.toByte( env.getProperty("file.log.system.op"), (byte) 2)),
                pvd);

        // The size limit is set only after the constructor returns, so anything logged while
        // start() runs inside the constructor comes before this limit. When file.log.system.size
        // is absent, the default -2147483648 is passed.
        sipClient.log.setSizeLimit(sipClient.env.getLong("file.log.system.size", -2147483648L));
        
        return sipClient;
    }
    

    /**
     * @see SIPclientEx#SIPclientEx( Envrnmt, Logging).
     */
    protected SipClient(Envrnmt env, Logging log, SipTelephoneProvider pvd) throws Exception {
        super( env, log);
        // pvd is set before start(), so handlers created through newSIPhandler or loadHandler
        // after start already have a provider to use.
        this.pvd = pvd;
        start();
    }
    
    
    

    /**
     * @see java.lang.Object#toString().
     */
    public String toString() {
        // Only the number of phones waiting for incoming calls is reported.
        StringBuffer sbuff = new StringBuffer(50);
        sbuff.append( "<SipClient>");
        sbuff.append( "listWaitEntry:");
        sbuff.append( listWaitEntry.size());
        return sbuff.toString();
    }

    //--------------------------------------------------
    //

    protected SubscribeEventListener sevl = null;

    /**
     * When true, exceptions thrown while hanging up a handler in execOnHook are logged as errors;
     * when false they are dropped silently.
     */
    public static boolean DEBUG_ALLREADY_ONHOOK = true;
    
    /**
     * FIFO queue of phones ready to take an incoming call. Every access synchronizes on the list
     * itself. eventIncoming removes the head, and waitForRingingSession removes its own phone on
     * exit.
     */
    public Lst listWaitEntry = new Lst(); // [SipTelephone]

    /**
     * When true, offHookAndWaitAnswer returns 0 as soon as the answer has been sent, without
     * waiting for talk start.
     */
    public static boolean OFFHOOKANDNOWAITANSWER = false;

    /**
     * Upper bound for one wait slice in waitForRingingSession: 86400000 ms, which is 24 hours.
     * Longer or unlimited ringing timeouts are split into slices of this size.
     */
    public static long WAITCALLTIMEMAX = 86400000;
    
    /**
     * T1 timer value in milliseconds given to the handler in call() when the call goes straight to
     * the target without a proxy.
     */
    public static long T1TIMER_NOPROXY = 1500;

    /**
     * Only INVITE handlers are hung up; any other HandlerPlugin passed here is ignored. Several
     * timeout and error callbacks rely on this when they call execOnHook with non-INVITE handlers.
     */
    private void execOnHook( HandlerPlugin sid) {
        try {
            if ( sid instanceof InviteHandlerBase) {
                execOnHook( (InviteHandlerBase) sid);
            }
        }
        catch( Exception e) {
            if ( true == DEBUG_ALLREADY_ONHOOK) {
                Dump.out.error( "", e);
            }
        }
    }

    private void execOnHook( InviteHandlerBase sid) {
        try { // 既にオンフック状態の場合には何もしない。
            // bACKthrow is cleared before the hook-state check, so it is reset even when the
            // handler is already on hook (statHook == 1) and nothing else is done.
            sid.bACKthrow = false;
            if ( sid.statHook == 1) {
                return;
            }
            sid.doOnHook( false);
            if ( Dump.DEBUG) Dump.out.debug( "execOnHook onHook 2 " + sid.sid);
        }
        catch( Exception e) {
            if ( true == DEBUG_ALLREADY_ONHOOK) {
                Dump.out.error( "", e);
            }
        }
    }

    
    //---------------------------------------------------------------------
    //

    /**
     * 番号を、@を含むSIPアドレス形式に変換する。
     * 
     * @param target ここにはuserがが含まれていてもよい
     */
    public String toSipAddress(String target) {
        if ( 0 <= target.indexOf( '<')) { // <が含まれている場合はそのまま返す。
            return target;
        }

        // p is the index of '@', or -1 when there is no domain part; it decides which branch runs
        // and whether the domain is filled in from uriProxy.
        int p = target.indexOf( '@');

        // @すなわち、ドメインがついていない場合には.の存在可否を調べる
        if ( (p < 0) && (target.indexOf( '.') < 0)) {
            // 番号のみの場合の処理

            StringBuffer to = new StringBuffer( target.length() + uriProxy.length() + 4);
            // A colon at index 3 is taken to mean a scheme such as "sip:" is already there. For
            // example, "1234" becomes "sip:1234@" followed by uriProxy, while a 3-letter scheme
            // prefix is kept and only "@" plus uriProxy is added.
            if ( target.length() < 4 || target.charAt(3) != ':') {
                to.append( "sip:");
            }
            to.append( target);
            to.append( '@');
            to.append( uriProxy);

            target = to.toString();
        }
        else {
            // sip:という名が含まれているかチェック
            if ( target.length() < 4 || target.charAt(3) != ':') {
                // A trailing '@' means the domain is empty, so uriProxy is filled in. For example,
                // "200@" becomes "sip:200@" plus uriProxy. A dotted host with no '@', such as
                // "host.x", only gains the "sip:" prefix.
                if ( p == target.length() - 1) {
                    target += uriProxy;
                }

                target = "sip:" + target;
            }
            else if ( p == target.length() - 1) {
                target += uriProxy;
            }
        }

        return target;
    }

    
    // ----------------------------------------------------------
    // call sequence

    /**
     * ★client
     * 呼を開始する。
     * 
     * @param phone 発呼する電話
     * @param param 発呼パラメータ
     * @return 結果返値
     */
    public int call(SipTelephone phone, CallParam param) {
        // Declared outside the try so that the general exception handler can still hang up a
        // handler that was created before the failure.
        InviteHandlerBase sid = null;
        try {
            SipCallParam callParam = (SipCallParam)param;
            phone.setConnectStart( false);
            // The ACK flag is preset to true for outgoing calls, so waitACK returns 0 at once for
            // this phone; pushWaitRingingPhone and waitForRingingSession reset it to false for
            // incoming calls.
            phone.setRecvACK( true);
            // Per-call properties are laid over the result of env.duplicate() instead of over env,
            // and the handler is created from that object. Without extra properties the handler
            // uses the client's own environment.
            Properties expr = callParam.getExEnv();
            if ( null != expr) {
                Envrnmt tmp = env.duplicate();
                tmp.pr.putAll( expr);
                sid = (InviteHandlerBase) super.doOffHookHandler( tmp);
            } else {
                sid = (InviteHandlerBase) super.doOffHookHandler();
            }
            // The session id is captured once, for log lines written during the wait loop.
            final long sid0 = sid.sid;
            
            // bInviting stays true while the call is being set up and dialed. dropCall uses it to
            // wait, through SipClientUtil.waitForCompletingInvite, before it hangs up.
            phone.bInviting = true;
            sid.setAttrib( callParam.getAttrib());
            // The phone can veto the call here. The handler is killed, the talk is finished, and
            // -10 is returned without dialing.
            if (false == phone.eventBeforeCall( sid, param) ) {
                sid.toDie();
                phone.bInviting = false;
                Dump.out.error( "Cannot make a call. ");
                phone.finishTalk();
                return -10;// これもエラーのうちに入る。
            }

            
            phone.setInviteHandler( sid);
            if ( Dump.DEBUG) Dump.out.debug( "call SipClient " + param.getAddress() + "|" + param.getTimeout() + " : " + param.getMyAddress());
            // The deadline is fixed before the setup steps, so time spent configuring and dialing
            // counts against param.getTimeout().
            final long timeoutTime = System.currentTimeMillis() + param.getTimeout();        
            String myUri = param.getMyAddress();// uriを得る。
            sid.setUserUrl( myUri);

            
            //-----------------------------------------------------------------------------
            // invite発呼。
            if ( Dump.DEBUG) Dump.out.debug( "call SipClient DoDial " + param.getTimeout());

            callParam.eventHandlerAssigned( sid);
            
            
            
            // A non-positive no-tone timeout sets the abandon timer to 0.
            if( callParam.getNoToneTimeout() > 0) {
                sid.setAbandonTimer( callParam.getNoToneTimeout());
            } else {
                sid.setAbandonTimer( 0);
            }
            
            // remove "Contact: usr@" in the invite request message 
            String contactHeader = ""; 
            // contactHeader ends up as "" when sc.contact.userinfo.remove is "true", as the
            // trimmed sc.contact.userinfo value when that is set, or as null otherwise. Only null
            // makes the code at the setUserContactUrl step derive the contact from myUri; "" is
            // passed on as it is.
            if ( "true".equals( sid.env.pr.getProperty( "sc.contact.userinfo.remove"))) {
                contactHeader = "";
            } else {
                contactHeader = sid.env.pr.getProperty( "sc.contact.userinfo");
                if ( null != contactHeader) {
                    contactHeader = contactHeader.trim();
                }
            }
            HashMap exHeaders = callParam.getExHeaders();
            if ( null != exHeaders) {
                sid.addExHeaders( exHeaders);
            }
            
            // Phone resources are initialized before the handler is initialized with the cache,
            // plugin and video-buffering flags read from the handler's environment.
            phone.initializeIfNotInitialized();
            boolean bufferingVideo = sid.env.getFlag( "mediaex.buffering", false);
            sid.initialize( sid.env.getFlag( "pbx.route.upnp.chache", false),
                            callParam.isUsePlugin(),
                            bufferingVideo,
                            true);
            
            if ( callParam.isUsePlugin()) {
               sid.setExInfo( callParam.getExInfo(), null);
            }
            
            if ( sid.env.getFlag( "pbx.header.pinfo", false)) {
                sid.addExHeader( "X-PBX-Session-Info", callParam.getExInfo());
            }

            // 無音パケットを送出しない場合はここで制御。
            if ( !callParam.needsSendSilentPacket()) sid.rtpSender.setSendSilentPacket( false);
            
            // Without a proxy the shorter T1TIMER_NOPROXY is used, so retransmission timing
            // depends on this flag.
            boolean useProxy = callParam.useProxy();
            if ( !useProxy) {
                sid.setT1( T1TIMER_NOPROXY); // PROXYなしの場合には、タイマを短縮する
            }

            sid.setMaxForwards( callParam.getMaxForwards());
            sid.bACKthrow = callParam.getAckThrow();
            // The dialed address is normalized by toSipAddress, so a bare number gets "sip:" and
            // the proxy domain added.
            final String target = toSipAddress( param.getAddress());			
            // For direct calls the domain of the target URI becomes the handler's destination. The
            // local interface that reaches it is stored on the phone before updateSdp is called
            // below.
            if ( useProxy == false) {
                // proxyを使わない場合は宛先を直接指定

                sid.apTarget = new SIPaddrPort( SIPprotocol.getDomainFromUri( SipUtil.getUri( target)));
                final String local = Util.getLocalInterface( sid.apTarget.getInetAddr()).getHostAddress();
                phone.setMyInterface( local);
            }

            // The SDP is refreshed after any change of the phone's interface, before dialing.
            phone.updateSdp();
            if ( contactHeader != null) {
                sid.setUserContactUrl( contactHeader);
            } else {
                String from = SipUtil.sipurlToUser( SipUtil.getUri( myUri));
                // The user part of myUri is used as contact only if it is non-empty and either
                // lacks a "sip:" prefix or has '@' after its first character.
                if( from.length() > 0 && (false == from.startsWith( "sip:") || from.indexOf( '@') > 0) ) {
                    sid.setUserContactUrl( from);
                }
            }
            
            // もうだめ
            if ( phone.sDisconnected != 0) {
                phone.bInviting = false;
                phone.finishTalk();
                execOnHook( sid); 
                return -2;// これもエラーのうちに入る。
            }
            
            //★ここが発呼部分
            // doDial発呼
            sid.doDial( target, useProxy, callParam.getRegRecord());
            
            // Dialing has returned, so dropCall no longer has to wait for the invite to complete.
            phone.bInviting = false;
            
            if ( Dump.DEBUG) Dump.out.debug( "call SipClient DoDial exit " + param.getTimeout() + ":" + target);
            phone.callingEvent();
            
            // In async mode only the dial has happened when 0 is returned; the outcome reaches the
            // phone later through the event callbacks.
            if( callParam.isCallAsync()) {
                return 0;
            }
            
            // Waits in slices of at most 3000 ms until the deadline. For a 10000 ms timeout with
            // no wake-ups, the waits are 3000, 3000, 3000 and 1000 ms, and then the timeout branch
            // runs. A notify from eventStartTalking or dropCall ends a slice early.
            for(;;) {
                long timeoutTimer = timeoutTime - System.currentTimeMillis();
                if ( timeoutTimer <= 0) {
                    // 時間切れ
                    if ( Dump.DEBUG) Dump.out.debug( "!!!!!!!!!!! SipClient.call timeout:" + sid0 + ";" + param.getTimeout() + ":" + target);
                    // Timeout mapping: lastResult -10 is reported as 7, any other non-zero
                    // lastResult is returned as it is, and 0 gives 3. finishTalk runs in every
                    // case.
                    if ( phone.getLastResult() != 0) {
                        phone.finishTalk();
                        if ( phone.getLastResult() == -10) {
                            return 7;
                        }
                        return phone.getLastResult();
                    }
                    phone.finishTalk();
                    return 3;
                }
                
                long timer = Math.min( 3000, timeoutTimer);                    
                if ( Dump.DEBUG) Dump.out.debug( "&" + sid0 + ":" + target);
                
                synchronized ( phone) {
                    // The flags are checked while holding the phone's monitor, which is the same
                    // one eventStartTalking uses to set connectStart and notify. A connect that
                    // has already happened therefore skips the wait instead of sleeping a full
                    // slice.
                    if ( false == phone.getConnectStart() && phone.sDisconnected == 0) {
                        phone.wait( timer);
                    }
                }// sync phone
                
                if ( Dump.DEBUG) Dump.out.debug( "&&" + sid0 + ":" + target);
                
                // connectStart is set by eventStartTalking once the call connects, giving the
                // normal return 0.
                if ( phone.getConnectStart()) {
                    if ( Dump.DEBUG) Dump.out.debug( "!!!!!!!!!!! call ok" + sid0 + ":" + target);
                    return 0; // 正常
                }
                // The loop also ends when the client is stopped, the phone is marked disconnected,
                // or the phone's status is no longer 3, the status it has while an outgoing call
                // is pending.
                if ( !isRunning() || phone.sDisconnected != 0 || phone.getStatus() != 3) {
                    break;
                }
            }

            // 接続されずに呼が終了した場合ここに来る。
            execOnHook( sid); 
            if ( Dump.DEBUG) Dump.out.debug( "!!!!!!!!!!!" + phone.getStatus() + ":" + isRunning() + ":" + sid0 + ":" + target);
            // After the call ends without connecting, the handler has been hung up. lastResult -10
            // gives 7, another non-zero value is returned, and 0 gives -1.
            if ( phone.getLastResult() != 0) {
                if ( phone.getLastResult() == -10) {
                    phone.finishTalk();
                    return 7;
                } else {
                    phone.finishTalk();
                    return phone.getLastResult();
                }
            } else {
                phone.finishTalk();
                return -1;
            }
        }
        catch ( InterruptedException e) { // 割り込みが発生した場合。
            // An interrupt returns -10 and finishes the talk without hanging up the handler,
            // unlike the general exception path below.
            phone.bInviting = false;
            Dump.out.error( e.getMessage() + ";" + param.getAddress(), e);

            phone.finishTalk(); 
            return -10; // 開始されなかった場合
        }
        catch( Exception e) { // その他例外。
            phone.bInviting = false;
            Dump.out.error( e.getMessage() + ";" + param.getAddress(), e);
            // sid is null when doOffHookHandler itself failed, so there is nothing to hang up.
            if ( null != sid) {
                execOnHook( sid);
            }
            phone.finishTalk();
            return -10; // 開始されなかった場合
        }
    }

    /**
     * 着信を受け付けるべく、電話を登録する。
     */
    public void pushWaitRingingPhone( SipTelephone phone) {
        // Connect, talk, handler and ACK state is cleared before queueing, so eventIncoming and
        // the wait methods start from a clean phone.
        phone.setConnectStart( false); // 着信、発呼兼用のため

        phone.setTalkStart( false);
        phone.setInviteHandler( null);
        phone.setRecvACK( false);

        synchronized ( listWaitEntry) {
            if ( true == DEBUG) {
                if ( Dump.DEBUG) Dump.out.debug( "add listWaitEntry " + phone);
            }
            // A phone already in the queue (by containsIdentified) is not added a second time, so
            // one phone cannot take two incoming calls at once.
            if ( listWaitEntry.containsIdentified( phone)) {
                if ( true == DEBUG) {
                    if ( Dump.DEBUG) Dump.out.debug( "add listWaitEntry already contains " + phone);
                }
            } else {
                listWaitEntry.add( phone);
            }
        }
    }

    /**
     * ★server
     * 着信を受け付ける。
     * 
     * @param ringing 着信待ち時間(ms)。0以下の場合は無期限
     * @return その結果返値
     */
    public int waitForRingingSession( SipTelephone phone, int ringing) {
        // The phone is queued exactly as in pushWaitRingingPhone. The finally block below removes
        // it again on every exit, including the early -1 return.
        try {
            phone.setConnectStart( false); // 着信、発呼兼用のため
            
            phone.setTalkStart( false);
            phone.setInviteHandler( null);
            phone.setRecvACK( false);
            
            if ( true == DEBUG) {
                if ( Dump.DEBUG) Dump.out.debug( "lock ? " + phone);
            }
            synchronized ( listWaitEntry) {
                if ( true == DEBUG) {
                    if ( Dump.DEBUG) Dump.out.debug( "add listWaitEntry " + phone);
                }
                if ( listWaitEntry.containsIdentified( phone)) {
                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "add listWaitEntry already contains " + phone);
                    }
                } else {
                    listWaitEntry.add( phone);
                }
            }
            // The phone must be in status 2, the status this wait loop expects, and the client
            // must be running; otherwise -1 is returned at once.
            if ( !isRunning() || phone.getStatus() != 2) {
                return -1;
            }
            
            final long timeoutTime = System.currentTimeMillis() + ringing;
            // A ringing value of 0 or less means no deadline, so Long.MAX_VALUE is used and only
            // WAITCALLTIMEMAX limits each slice.
            final long timeoutValue = (ringing <= 0 ? Long.MAX_VALUE : timeoutTime);
            if ( true == DEBUG) {
                if ( Dump.DEBUG) Dump.out.debug( " wait .." + timeoutValue);
            }
            
            // The whole loop holds the phone's monitor. wait releases it, which lets eventIncoming
            // set connectStart and notify; the flags are checked after each wait returns.
            synchronized ( phone) {
                for (;;) {
                    long timeoutTimer = timeoutValue - System.currentTimeMillis();
                    if ( timeoutTimer <= 0) {
                        break;
                    }
                    
                    long timer = Math.min( WAITCALLTIMEMAX, timeoutTimer);                    
                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "wait ..." + timer);
                    }
                    
                    //★ここが着信待部分
                    phone.wait( timer);
                    
                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "wait ...3");
                    }
                    if ( phone.getConnectStart()) {
                        if ( true == DEBUG) {
                            if ( Dump.DEBUG) Dump.out.debug( "wait ...ok");
                        }
                        return 0; // 正常
                    }
                    
                    // A stopped client or a phone that left status 2 ends the wait: the talk is
                    // finished and the phone's lastResult is returned.
                    if ( !isRunning() || phone.getStatus() != 2) {
                        if ( true == DEBUG) {
                            if ( Dump.DEBUG) Dump.out.debug( "wait ...disconnect " + phone.getStatus());
                        }
                        phone.finishTalk();
                        return phone.getLastResult();
                    }
                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "wait ...loop " + listWaitEntry.size());
                    }
                }
                
                // はみだしてしまった
                phone.finishTalk();
                // Reached only when a finite ringing deadline has passed without an incoming call.
                return 3; 
            } // sync phone
        }
        catch( Exception e) { // エラー
            // Any other failure finishes the talk and returns -10; the finally block still takes
            // the phone out of the queue.
            Dump.out.error( "", e);
            phone.finishTalk();
            return -10;
        } finally { 
            // Every entry for this phone is removed, since the loop repeats while remove reports a
            // removal. Any Throwable thrown here is dropped so that it does not replace the return
            // value.
            try { synchronized ( listWaitEntry) {while ( listWaitEntry.remove( phone)) {}
                if ( true == DEBUG) {
                    if ( Dump.DEBUG) Dump.out.debug( "remove listWaitEntry " + phone);
                }
            } } catch( Throwable e) {}
        }
    }
    
    /**
     * 着信を拒否する。
     */
    public void rejectAnswer(SipTelephone phone) {
        try {
            // With no handler bound there is no call to reject, and nothing is done.
            final InviteHandlerBase sid = phone.getSIPhandler();
            if ( null != sid) {
                short code = phone.getTerminateCode();
                // A terminate code of 0 is taken as unset, and SipTelephone.DEFAULT_TERM_CODE is
                // sent instead.
                if ( code == 0) {
                    code = SipTelephone.DEFAULT_TERM_CODE;
                }
                sid.setRejectCode( code);
                sid.doReject();
            } 
        } catch( Exception e) {
            Dump.out.error( "", e);
        }
    }

    /**
     * ★server
     * 着信した呼に応答し、通話の開始を待つ。
     * 
     * @param phone
     * @param timeout 待ち時間(ms)。0以下の場合は無期限
     * @return 結果返値
     */
    public int offHookAndWaitAnswer( SipTelephone phone, int timeout) {
        try {
            // Resources are checked before answering, because doOffHook may need the phone's media
            // setup.
            phone.initializeIfNotInitialized(); // リソースの初期化チェック

            final long timeoutTime = System.currentTimeMillis() + timeout;
            // A timeout of 0 or less waits without limit; each slice is still capped at 180000 ms.
            final long timeoutValue = (timeout <= 0 ? Long.MAX_VALUE : timeoutTime);

            try {
                // RINGINGに対し、応答
                if ( Dump.DEBUG) Dump.out.debug( "offHookAndWaitAnswer 4 off hook " + phone);

                final InviteHandlerBase sid = phone.getSIPhandler();
                // With no handler, no answer is sent, but the method still goes on to wait for
                // talk start or a change of status.
                if ( null != sid) {

                    //★ここが応呼部分
                    sid.doOffHook(); // ここで送出される
                }

                if ( Dump.DEBUG) Dump.out.debug( "offHookAndWaitAnswer 5 off hook " + phone);

                if ( OFFHOOKANDNOWAITANSWER) { // 応答の完了を待たずに戻る
                    return 0;
                }
            }
            catch( Exception e) { // エラー
                // If the answer fails, the phone is told it disconnected with -10, and any thread
                // blocked on its monitor is woken before -10 is returned.
                Dump.out.error( "", e);
                phone.disconnectNotify( -10);
                synchronized ( phone) {
                    phone.notify();
                }
                return -10;
            }            

            // Unlike waitForRingingSession, the talk flag is checked before each wait, so a talk
            // start already set by eventStartTalking returns 0 at once.
            synchronized ( phone) {
                for (;;) {
                    long timeoutTimer = timeoutValue - System.currentTimeMillis();
                    if ( timeoutTimer <= 0) {
                        return 3;
                    }

                    long timer = Math.min( 180000, timeoutTimer);                    
                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "waita ...3");
                    }

                    if ( phone.getTalkStart()) {
                        if ( true == DEBUG) {
                            if ( Dump.DEBUG) Dump.out.debug( "waita ...ok");
                        }
                        return 0; // 正常
                    }
                    // Waiting goes on only while the client runs and the phone stays in status 4,
                    // the status this method waits on after answering.
                    if ( !isRunning() || phone.getStatus() != 4) {
                        break;
                    }

                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "waita ..." + timer);
                    }
                    phone.wait( timer);
                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "waita ...loop " + listWaitEntry.size());
                    }
                }
                // 状態が変わった場合に来る。
                if ( true == DEBUG) {
                    if ( Dump.DEBUG) Dump.out.debug( "waita ...disconnect " + phone.getStatus());                    
                }
                
                // The status changed before talk started, so the phone's lastResult is returned.
                return phone.getLastResult();
            } // sync phone
        }
        catch( InterruptedException e) { // 割り込み例外
            // An interrupt while waiting returns -10 without finishing the talk.
            Dump.out.error( "", e);
            return -10;
        }
    }    


    /**
     * ★server
     * 応答した呼に対するACKの受信を待つ。
     * 状態が変わった場合には、その時点の結果を返す。
     * 
     * @param phone
     * @param timeout 待ち時間(ms)。0以下の場合は無期限
     * @return 結果返値
     */
    public int waitACK( SipTelephone phone, int timeout) {
        final long timeoutTime = System.currentTimeMillis() + timeout;
        // A timeout of 0 or less waits without limit, in slices of up to 180000 ms.
        final long timeoutValue = (timeout <= 0 ? Long.MAX_VALUE : timeoutTime);

        try {
            synchronized ( phone) {
                for (;;) {
                    long timeoutTimer = timeoutValue - System.currentTimeMillis();
                    if ( timeoutTimer <= 0) {
                        break;
                    }

                    long timer = Math.min( 180000, timeoutTimer);                    

                    // The session id is read only for debug logging; it stays 0 when no handler is
                    // bound.
                    long sid = 0;
                    if ( Dump.DEBUG) {
                        InviteHandlerBase ihb = phone.ihb;
                        if ( ihb != null) {
                            sid = ihb.sid;
                        }
                        Dump.out.debug( "waitACK sid=" + sid);
                    }

                    // The ACK flag is set by eventRecvACK, or preset by call() for outgoing calls.
                    if ( phone.getRecvACK()) {
                        // ACKを検出
                        return 0; // 正常
                    }
                    
                    // 状態が変わった場合
                    if ( !isRunning() || phone.getStatus() != 1) {
                        if ( true == DEBUG) {
                            if ( Dump.DEBUG) Dump.out.debug( "waitACK ...disconnect " + phone.getStatus());                    
                        }
                        // A status other than 1, or a stopped client, ends the wait with the
                        // phone's current lastResult.
                        return phone.getLastResult();
                    }

                    if ( true == DEBUG) {
                        if ( Dump.DEBUG) Dump.out.debug( "waitACK ..." + timer);
                    }
                    phone.wait( timer);
                    
                    if ( Dump.DEBUG) {
                        Dump.out.debug( "waitACK exit. sid=" + sid + ", waitEntry.size=" + listWaitEntry.size());
                    }
                }
                // The deadline passed without an ACK or a change of status.
                return 3;
            } // sync phone
        }
        catch( InterruptedException e) { // 割り込み例外
            Dump.out.error( "", e);
            return -10;
        }
    }    

    /** ACKの受信を通知する。 */
    public void eventRecvACK( HandlerPlugin sid, int result) {
        // sid must be an INVITE handler; the cast throws ClassCastException for any other
        // HandlerPlugin. A handler with no phone bound is ignored.
        final SipTelephone phone = ((InviteHandlerBase)sid).phone;
        if ( null == phone) {
            return;
        }
        if ( Dump.DEBUG) Dump.out.debug( "recv ACK:" + sid.sid);
        synchronized ( phone) {
            // The flag is set and notify is called under the phone's monitor, the same one waitACK
            // checks it under, so the ACK cannot be missed between check and wait.
            phone.setRecvACK( true);
            phone.notify();
        }
    }
    

    //--------------------------------------------------
    //

    /** 着信を処理する。 */
    public void eventIncoming( HandlerPlugin sid, String src, Sdp sdp, SIPpacket sipPkt) {
        // The handler is cast without a check, so only INVITE handlers may be passed here.
        final InviteHandlerBase sh = (InviteHandlerBase)sid;
        final long sid0 = sid.sid;

        if ( Dump.DEBUG) Dump.out.debug( "start incoming  " + sid0 + " " + sh.headerUrlMine + ";" + sh.headerUrlYou);
        
        // エラーが設定されている場合は拒否する。
        if ( sh.clienterrorcode != 0) { // reject
            // A preset client error code rejects the call with that code. If doReject throws, the
            // error is logged and normal processing continues below.
            try {
                sh.setRejectCode( sh.clienterrorcode);
                sh.doReject();
                return;
            }
            catch( Exception e)  {
                Dump.out.error( "", e);
            }
        }
        
        boolean reject = false;
        SipTelephone phone = null;
        // The head of the queue, the phone that has been waiting longest, takes the call. With no
        // waiting phone the call is rejected.
        synchronized ( listWaitEntry) {
            if ( listWaitEntry.isEmpty()) {
                reject = true;
                if ( Dump.DEBUG) Dump.out.debug( "incoming 3 reject " + sid0);
            } else {
                phone = (SipTelephone)listWaitEntry.removeFirst();
                if ( Dump.DEBUG) Dump.out.debug( "incoming 3.1  " + sid0 + "remove listWaitEntry " + phone);
            }
        }
        
        // The loop runs at most once and works as a block that can be left with break; every path
        // reaches a break.
        for(;;) {
            if ( reject) {break;}
            
            synchronized ( phone) {
                // The handler is bound under the phone's monitor, so threads woken on that monitor
                // see it.
                phone.setInviteHandler( sh);
            }
            
            // If the phone refuses the call, it goes back into the queue through
            // pushWaitRingingPhone, which also clears the handler just bound, and the call is
            // rejected.
            if ( false == phone.incomingEvent( src, sh.getUserUrl(),
                                               sh.getMaxForwardsCallee(), sipPkt)) {
                pushWaitRingingPhone( phone);
                reject = true;
                if ( Dump.DEBUG) Dump.out.debug( "incoming 33 reject " + sid0);
                break;
            }
            
            if ( reject) {break;}
            
            // With auto-answer, a ringing response and then the answer are sent straight from this
            // callback. If either fails, the phone is marked disconnected with -10 and its waiters
            // are woken.
            if ( phone.getAutoOffHookRinging()) {
                try {
                    if ( Dump.DEBUG) Dump.out.debug( "incoming 4 off hook " + sid0);
                    phone.initializeIfNotInitialized();
                    
                    //★ここを受け付け部分(RINGING-->OK)
                    sh.doRinging();
                    sh.doOffHook();
                    if ( Dump.DEBUG) Dump.out.debug( "incoming 5 finish " + sid0);
                }
                catch( Exception e) { // エラー
                    Dump.out.error( "", e);
                    phone.disconnectNotify( -10);
                    synchronized ( phone) {
                        phone.notify();
                    }
                }
            } else {
                // 接続開始をマーキング
                synchronized ( phone) {
                    // Without auto-answer, connectStart plus notify wakes waitForRingingSession,
                    // which returns 0. The application then answers through offHookAndWaitAnswer
                    // or rejects through rejectAnswer.
                    phone.setConnectStart( true);
                    phone.notify();
                }
            }
            
            break;
        } // for
        
        if ( reject) {//ここはループのbreak位置
            // The reject uses whatever reject code the handler already holds; errors are only
            // logged.
            try {
                sh.doReject();
            }
            catch ( Exception e) {
                Dump.out.error( "", e);
            }
            return;
        }
    }

    /** 1xx応答の受信を電話に通知する。 */
    public void event1xxRecvResponse( InviteHandlerBase sh, SIPpacket sipPkt) {
        // Handlers with no phone bound get no ringing events.
        final SipTelephone phone = sh.phone;
        if ( null == phone) {
            return;
        }
        // The start-ringing event with the packet goes only to outbound phones; every bound phone
        // gets eventRingingDst.
        if ( phone.isOutbound()) {
            phone.eventStartRinging( sipPkt);
        }
        phone.eventRingingDst();
    }


    /**
     * Ringing is reported to phones through event1xxRecvResponse instead; this callback does
     * nothing.
     */
    public void eventStartRinging(HandlerPlugin sid, String from, int event, Sdp sdp) {
    }
    
  
    /** 呼を切断する。 */
    public void dropCall( SipTelephone phone) {

        final InviteHandlerBase sid = phone.getSIPhandler();
        // sid0 stays 0 when no handler is bound and is used only in log lines.
        long sid0 = 0;
        if ( null != sid) {
            sid0 = sid.sid;
        }
        if ( Dump.DEBUG) Dump.out.debug( "dropCall onHook 1 " + sid0, new TraceMethodCalls());

        if ( null != sid) {
            // If call() is still dialing, dropCall waits for the invite to finish before hanging
            // up, so the handler is not torn down in the middle of doDial.
            if ( phone.bInviting) {
                SipClientUtil.waitForCompletingInvite( phone);
            }
            execOnHook( sid);
        }

        // 呼の有無にかかわらず、待機中のスレッドを起こす。
        if ( Dump.DEBUG) Dump.out.debug( "dropCall onHook 2.1 " + sid0 + ":" + Thread.currentThread().getName());
        // The phone is notified even with no handler, so a thread blocked in call() or one of the
        // wait methods wakes and rechecks the phone's status.
        synchronized ( phone) {
            if ( Dump.DEBUG) Dump.out.debug( "dropCall onHook 2.2 " + sid0);
            phone.notify();
        }
        if ( Dump.DEBUG) Dump.out.debug( "dropCall exit " + sid0);
    }
    
    // 通話開始を処理する。
    public void eventStartTalking(HandlerPlugin sid, Sdp sdp) {
        final InviteHandlerBase sh = (InviteHandlerBase)sid;
        final long sid0 = sid.sid;
        if ( Dump.DEBUG) Dump.out.debug( "start talking " + sid0);
        final SipTelephone phone = sh.phone; 
        // A session that starts talking with no phone bound is hung up.
        if ( null == phone) {
            execOnHook( sid);
            return;
        }
        
        if ( Dump.DEBUG) Dump.out.debug( "start talking 3:" + sid0);
        final RTPsenderExN rtpSender = (RTPsenderExN)sh.getRtpSender();
        if ( null != rtpSender) {
            // When the handler has an RTP sender, setSendStart(false) is applied to it before the
            // phone is marked as talking.
            rtpSender.setSendStart( false);
        }
        synchronized ( phone) {
            // Status 3 is the status call() waits in for an outgoing call; only then does initCall
            // run here.
            if ( phone.getStatus() == 3) {
                phone.initCall();
            }

            // Both flags are set, so call() (waiting on connectStart) and offHookAndWaitAnswer
            // (waiting on talkStart) both return 0 when woken.
            phone.setConnectStart( true);
            phone.setTalkStart( true);
            phone.notify();
        }
        if ( Dump.DEBUG) Dump.out.debug( "start talking 4:" + sid0);
    }

    // 通話終了を処理する。
    public void eventEndTalking( HandlerPlugin sid, int permanent) {

        final InviteHandlerBase sh = (InviteHandlerBase)sid;
        final SipTelephone phone = sh.phone; 
        final long sid0 = sid.sid;
        try {
            if ( Dump.DEBUG) Dump.out.debug( "end talking " + sid0, new TraceMethodCalls());

            // With no phone bound, the handler is hung up. The finally block still runs but does
            // nothing for a null phone.
            if ( null == phone) {
                execOnHook( sid);
            }
            
            if ( null != phone) {
                int result;
                for (;;) {
                    if ( null == sh) {
                        // このパスはありえない。
                        Dump.out.error( "SipClient.eventEndTalking; sh=null");
                        result = -10;
                        break;
                    }
                    
                    // ReasonからQ.850のcauseを取得する。
                    SIPpacket fnl = sh.dptSipPacket;
                    // Takes the Q.850 cause from the Reason header of the handler's dptSipPacket.
                    // For "Q.850;cause=16;text=x", the lowercased value has "cause=" at index 6,
                    // the text up to the next ';' is "16", and q850code becomes 16. A value that
                    // is not a number gives 0.
                    if ( fnl != null) {
                        String reason = fnl.header.get( "Reason", "reason");
                        if ( reason != null) {
                            reason = StringUtil.toLowerCase( reason.trim());
                            if ( reason.startsWith( "q.850")) {
                                int idx = reason.indexOf( "cause=");
                                if ( idx > 0) {
                                    int semicolon =reason.indexOf( ';', idx + 6); 
                                    if ( semicolon < 0) {
                                        reason = StringUtil.substrTrim( reason, idx + 6, reason.length());
                                    } else {
                                        reason = StringUtil.substrTrim( reason, idx + 6, semicolon);
                                    }
                                    phone.q850code = StringUtil.toShort( reason, (short)0);
                                }
                            }
                        }
                    }
                    
                    // permanent decides the result: 1 gives 5, 4 gives 6, and 3 gives -10. For 3,
                    // a 3xx error also passes the peer's contact and parameters. Any other value
                    // gives -1 and, once phase slot 4 has a time, the connected terminate code.
                    SessionPhase status = sh.getSessionPhase();
                    switch( permanent) {
                    case 1:
                        phone.setTerminateCode( (short)status.error);
                        result = 5;
                        break;
                        
                    case 4:
                        phone.setTerminateCode( (short)status.error);
                        result = 6;
                        break;
                        
                    case 3:
                        if ( status.error >= 300 && status.error < 400) {
                            phone.setTerminateCode( (short)status.error, // リダイレクトの場合には自動設定。
                                                    sh.urlContactYou,
                                                    sh.urlParamYou);
                            
                        } else {
                            phone.setTerminateCode( (short)status.error);
                        }
                        result = -10;
                        break;
                        
                    default:
                        result = -1;
                        if ( status.timePhase[4] != 0) {
                            phone.setTerminateCodeConnected();
                        }
                        break;
                    }
                    
                    break;
                } // for
                
                if ( Dump.DEBUG) Dump.out.debug( "end talking 5.1 " + sid0);
                
                // The computed result becomes the phone's disconnect result, which the wait
                // methods then return as lastResult.
                phone.disconnectNotify( result);
                
                phone.raseEventEndTalking();
                
                if ( Dump.DEBUG) Dump.out.debug( "end talking 5.2 " + sid0);
            }
        } finally {
            try {
                if ( null != phone) {
                    // finishTalk and the notify run in their own try so that phone.eventEndTalking
                    // below is still called if they throw. Threads blocked in the wait methods are
                    // woken to see the ended call.
                    phone.finishTalk();

                    synchronized ( phone) {
                        phone.notify();
                    }//SYNC
                }
            }
            catch( Exception e) {
                Dump.out.error( "", e);
            }
            
            try {
                if ( null != phone) {
                    phone.eventEndTalking(); 
                }
            }
            catch( Exception e) {
                Dump.out.error( "", e);
            }
        }
        
        
        
        if ( Dump.DEBUG) Dump.out.debug( "end talking 7 " + sid0);
    }

    
    // PhoneActionを電話に渡す。
    public void eventPhoneAction( HandlerPlugin sid, PhoneAction event) {
        // Only INVITE handlers with a bound phone pass the action on; all others are ignored.
        if ( !( sid instanceof InviteHandlerBase)) {
            return;
        }

        final InviteHandlerBase sh = (InviteHandlerBase)sid;
        final SipTelephone phone = sh.phone;
        if ( null == phone) {
            return;
        }
        
        phone.catchPhoneAction( event);
    }

    /** ★RTPキープ要請 for RTP keep 
        packetの着信もチェックする */
    public void eventRtpSessionTimeOut( HandlerPlugin sid) {
        // For INVITE handlers, no action is taken in phase 5 or later, when RTP timeout is
        // disabled on the phone, or while the call is on hold. A non-INVITE handler skips these
        // checks, but execOnHook then ignores it, so only the log line remains.
        if ( sid instanceof InviteHandlerBase) {

            if ( sid.ssphase.phase >= 5) {
                return;
            }

            final InviteHandlerBase sh = (InviteHandlerBase)sid;
            final SipTelephone phone = sh.phone;

            if ( phone != null) {
                // RTPタイムアウトが無効な場合は除外
                if ( phone.isEnableRtpTimeout() == false) {
                    return;
                }

                // 保留は除外
                if ( phone.onHold) {
                    return;
                }
            }

            // 一定時間SIPパケットを受信していない呼を切断する
            final long time = sh.getTimeSIPpacketLastReceived();
            // The call is dropped only when the last SIP packet is older than
            // net.rtp.session.timeout, default 600000 ms. For a last receipt at time T, it is hung
            // up once the current time passes T + 600000. A non-positive time or timeout never
            // drops it.
            final int timeout = getEnvrnmt().getInt( "net.rtp.session.timeout", 600000);
            if ( time > 0 && timeout > 0) {
                if ((time + timeout) >= System.currentTimeMillis()) {
                    return;
                }
            } else {
                return;
            }
        }

        if ( Dump.DEBUG) Dump.out.debug( "session timeout !!!!!!!!! " 
                     + sid.sid + "," + com.galvetix.util.Util.getStackString( new TraceMethodCalls(), 4));
        
        execOnHook( sid);
    }
    
    
    
    /**
     * Used by the timeout callbacks for subscribe handlers, so the listener learns that a
     * subscription ended without an UNSUBSCRIBE. Nothing happens without a listener or for other
     * handler types.
     */
    private void raiseDummyUnsubscribeEvent( HandlerPlugin sid) {
        if ( sevl == null) return;
        if ( !( sid instanceof SubscribeFrame)) return;
        
        SubscribeRecord record = null;
        
        // このハンドラが要求元となっている購読をSubscribeTableから探す
        synchronized( SubscribeTable.getLock()) {
            // SubscribeTable is scanned under its own lock for the first record whose requester is
            // this handler. The listener is called after the lock is released, with null content.
            Enumeration enu = SubscribeTable.elements();
            while( enu.hasMoreElements()) {
                SubscribeRecord r = (SubscribeRecord)enu.nextElement();
                if ( r == null) continue;
                if ( r.hRequester == sid) {
                    record = r;
                    break;
                }
            }
        }
        
        if ( record != null) {
            sevl.eventUnsubscribe( sid, record.srid, null);
        }
    }

    /** ★Packet送出不可 */
    public void eventPacketSendingTimeOut( HandlerPlugin sid, SIPpacket sipPkt) {
        // INVITE handlers ignore the timeout in phase 5 or later and for PRACK requests. Other
        // handlers get the unsubscribe event and are disconnected; the execOnHook call below then
        // does nothing for them.
        if ( sid instanceof InviteHandlerBase) {
            if ( sid.ssphase.phase >= 5) {
                return;
            }
            if ( sipPkt.hashrequest == SIPheader.REQ_PRACK) {
                return;
            }
        } else {
            try {
                raiseDummyUnsubscribeEvent(sid);
                sid.doDisconnect();
            } catch (Exception e) {
                Dump.out.error( "", e);
            }
        }
        
        if ( Dump.DEBUG) Dump.out.debug( "packet sending timeout !!!!!!!!! " + sid.sid 
                     + "," + com.galvetix.util.Util.getStackString( new TraceMethodCalls(), 4));
        
        
        
        execOnHook( sid);
    }

    /** ★接続者からの通知情報を原文で受け取る。現状は何もしない。 */
    public void eventReceiveStrMessage( HandlerPlugin sid, String method, String msg, boolean notified) {
    }
    
    /** ★Packet受信不可 */
    public void eventPacketReceivingTimeOut(HandlerPlugin sid, int phaselevel) {
        // A receive timeout hangs up nothing. INVITE handlers are only logged, unless in phase 5
        // or later; other handlers only raise the unsubscribe event.
        if ( sid instanceof InviteHandlerBase) {
            if ( sid.ssphase.phase >= 5) {
                return;
            }
        } else {
            try{
                raiseDummyUnsubscribeEvent(sid);
            } catch (Exception e) {
                Dump.out.error( "", e);
            }
        }

        if ( Dump.DEBUG) Dump.out.debug( "\nevent: " + sid.sid 
                     + ": PacketReceivingTimeOut: phase=" + phaselevel);
    }
    
    //--------------------------------------------------
    //

    public boolean eventManagement( HandlerPlugin sid, String method, String uri, String msg) {
        // Every management request is accepted.
        return true;
    }
    
    public KeyRecord eventAuthRequiredRegister( String realm, RegisteredRecordClient regRecord) {
        // Register authentication is answered entirely by the provider.
        return pvd.eventAuth( regRecord);
    }

    public KeyRecord eventAuthRequired(HandlerPlugin sid, String realm,
            String user, String method, String uri, String nonce) {
        // sid0 is 0 when no handler is given and is used only for logging.
        long sid0 = ( sid == null ? 0 : sid.sid);
        if ( Dump.DEBUG) Dump.out.debug( sid0 + "'" + realm + "'" + user + "'" + method + "'" + uri + "'" + nonce);
        
        KeyRecord kr = null;
        // Only INVITE handlers (and their phones) hold credentials; a subscribe handler, or none,
        // gets none.
        if ( !( sid instanceof InviteHandlerBase)) return kr;
        // Credentials from the bound phone are used first; without a phone, the handler itself
        // supplies them.
        SipTelephone phone = ((InviteHandlerBase)sid).phone;
        if ( phone != null) {
            kr = phone.eventAuth( realm, user, method, uri, nonce);
        } else {
            kr = ((InviteHandlerBase)sid).eventAuth( realm, user, method, uri, nonce);
        }
        
        if ( Dump.DEBUG) Dump.out.debug( ( ( kr == null) ? ( "kr=null") : ( sid0 + "'" + kr.realm + "'" + kr.username)));
        
        return kr;
    }

    public void eventChangeRegisterResult(RegisteredRecordClient regRecord) {
        if ( Dump.DEBUG) Dump.out.debug( regRecord);
        
        pvd.eventChangeRegisterResult( regRecord);
        
        if ( Dump.DEBUG) Dump.out.debug( "exit eventChangeRegisterResult");
    }

    
    public void eventClose() {
        Dump.out.info( "sip client closed") ;
        // When sipclient.exit.onclose is set, closing the client prints "exit-code=0" to standard
        // output and ends the whole JVM with status 0.
        if( env.getFlag( "sipclient.exit.onclose", false) ) {
            Dump.out.debug( "sip client is terminating the process... ") ;
            System.out.println( "exit-code=0") ;
            System.exit(0) ;
        }
    }
    
    public void eventHold(HandlerPlugin sid, boolean held, SIPpacket sipPkt) {
        // Hold events are passed on only for INVITE handlers with a bound phone.
        if ( !( sid instanceof InviteHandlerBase)) {
            return;
        }
        
        InviteHandlerBase sh = (InviteHandlerBase)sid;
        SipTelephone phone = sh.phone;
        if ( null == phone) {
            return;
        }
        phone.eventHold( held, sipPkt);
    }

    // serverとして呼出
    public void eventReINVITE( HandlerPlugin sid, Sdp sdp) {

        // Non-INVITE handlers get no response here.
        if ( !( sid instanceof InviteHandlerBase)) {
            return;
        }

        InviteHandlerBase sh = (InviteHandlerBase)sid;
        final SipTelephone phone = sh.phone; 
        // With no phone bound, the re-INVITE is still answered and then the handler is hung up.
        if ( null == phone) {
            try {
                ((InviteHandlerBase)sid).doRespondReInvite(); //★ここが受け付け
            }
            catch( Exception e) {
                Dump.out.error( "", e);
            }
            
            execOnHook( sid);
            return;
        } 
        
        // With a phone, the re-INVITE is answered only when phone.eventReINVITE returns true;
        // otherwise no response is sent from here.
        boolean refresh = phone.eventReINVITE();
        if ( refresh) {
            try {
                if ( Dump.DEBUG) Dump.out.debug( "eventReINVITE  " + 
                        ((InviteHandlerBase)sid).urlYou + ";" + sdp, new TraceMethodCalls());
                ((InviteHandlerBase)sid).doRespondReInvite(); //★ここが受け付け
            }
            catch( Exception e)  {
                Dump.out.error( "", e);
            }
        }
    }

    /**
     * The phone learns the response code and only whether an SDP body came with it; with no phone
     * bound, the handler is hung up.
     */
    public void eventResReINVITE(HandlerPlugin sid, int code, Sdp sdp) {
        if ( !( sid instanceof InviteHandlerBase)) {
            return;
        }
        InviteHandlerBase sh = (InviteHandlerBase)sid;
        SipTelephone phone = sh.phone; 
        if ( null == phone) {
            execOnHook( sid);
            return;
        }
        
        phone.eventResReINVITE( code, sdp != null);
    }

    /** ★ReferToを受け付ける。 */
    public boolean eventReferRequired( HandlerPlugin sid, int connectionType, 
                                       String referToUrl, String referToTag, 
                                       String referredByUrl, String replacesCallID) {
        SipTelephone phone = null;
        Dump.out.debug(tblSIPthread) ;
        // Only INVITE handlers can have a phone. Other handlers, or INVITE handlers with no phone,
        // get execOnHook (a no-op for non-INVITE handlers), and the refer is refused with false.
        if ( sid instanceof InviteHandlerBase) {
            phone = ((InviteHandlerBase)sid).phone;
        }
        
        if ( null == phone) {
            execOnHook( sid);
            return false;
        }
        
        return phone.eventRefer( connectionType, referToUrl, referToTag, referredByUrl, replacesCallID);
    }
    
    public SipTelephone getPhoneByCallIDAndTags( String callID, 
                                                 String localTag, String remoteTag) {
        // The session found by Call-ID is cast to InviteHandlerBase; no session gives null.
        InviteHandlerBase sh = (InviteHandlerBase)getSession( callID);
        Dump.out.debug( callID) ;
        Dump.out.debug(tblSIPthread) ;
        if ( sh == null) {
            return null;
        }
        
        // Each non-null tag must equal either the local or the remote tag of the session, in
        // either order; a null tag skips its check.
        if ( remoteTag != null && !remoteTag.equals( sh.tagMine) && !remoteTag.equals( sh.tagYou)) {
            return null;
        }
        
        if ( localTag != null && !localTag.equals( sh.tagMine) && !localTag.equals( sh.tagYou)) {
            return null;
        }
        
        return sh.phone;
    }

    public SipTelephone getPhoneBySid( long sid) {
        // Null is returned when the id maps to no handler or to a non-INVITE handler.
        HandlerPlugin hp = getHandler( sid);
        if ( hp instanceof InviteHandlerBase) {
            return ((InviteHandlerBase)hp).phone;
        }
        
        return null;
    }


    /**
     * @param sevl The sevl to set.
     */
    public void setSubscribeEventListener( SubscribeEventListener sevl) {
        // A null listener turns off forwarding of subscribe events and the synthetic unsubscribe
        // events.
        this.sevl = sevl;
    }
    
    
    public void eventSubscribeRefresh(HandlerPlugin sid, int result, Content data) {
        // Without a listener, the refresh is dropped.
        if ( sevl != null) sevl.eventSubscribeRefresh(sid, result, data);
    }
    
    public boolean eventSubscribeRequired(HandlerPlugin sid, int srid, String id, String publisher, String subscriber, Content notData) {
        // Without a listener, every subscription request is declined with false.
        return (sevl != null) ? sevl.eventSubscribeRequired(sid, srid, id, publisher, subscriber, notData): false;
    }

    public void eventUnsubscribe(HandlerPlugin sid, int id, Content notData) {
        // Without a listener, the unsubscribe is dropped.
        if ( sevl != null) sevl.eventUnsubscribe(sid, id, notData);
    }

    /**
     * 外部環境が変わった場合に通知される。
     * 
     * @param before もとのアドレス
     * @param now 新しいアドレス
     */
    public void eventExtIPchanged(String before, String now) {
       // Address changes are handled only by the provider.
       pvd.eventExtIPchanged( before, now);
    }

    /**
     * 新しいSIPhandlerを初期化する。
     */
    public SIPhandler newSIPhandler() {
        // Handlers created here use the client's shared environment, not the per-call environment
        // that call() can build.
        return (SIPhandler)pvd.newInviteHandler( env);
    }

    protected HandlerPlugin loadHandler( SIPpacket sipPkt) {
        // INVITE and SUBSCRIBE requests get handlers from the provider; any other request type is
        // left to the superclass.
        if ( sipPkt.hashrequest == SIPheader.REQ_INVITE) {
            return pvd.newInviteHandler( env);
        } else if ( sipPkt.hashrequest == SIPheader.REQ_SUBSCRIBE) {
            return pvd.newSubscribeHandler( env);            
        } else {
            return super.loadHandler(sipPkt);
        }
    }
    
}
