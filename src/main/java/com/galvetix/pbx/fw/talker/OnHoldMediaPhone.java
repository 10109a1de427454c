/*
 * Places a SIP call from a stock SipTelephone to the media server so a held talker hears on-hold
 * media, and tears that call down again. start builds an instance, releases any earlier one stored
 * on the talker, marks it working and posts a CallRunner that dials the URI built by newCallParam.
 * The telephone events clear working and notify waiters; eventStartTalking also hooks both invite
 * handlers into the AudioExchanger. release waits for that signal, then detaches phone, exchanger
 * and talker under the class lock and frees each one.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.AudioExchanger;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.event.EventRunnerBase;

/**
 * A pbx phone that calls the media server to play on-hold media
 * to a held talker.
 */
public class OnHoldMediaPhone implements TelephoneEventManager
{
	/**
	 * Copied into every call parameter; static, so one setting covers all instances.
	 */
	public static boolean USE_PROXY = false;
	
	protected final RoomManager rm;
	protected Talker talker;
	protected SipTelephone phone;
	protected AudioExchanger aex;
	/**
	 * Created lazily by initializeDtmfBuffer; getDtmfBuffer returns null until then.
	 */
	private StringBuffer sb = null;
	
	/**
	 * Set by eventBeforeCall and later handed to the AudioExchanger in eventStartTalking.
	 */
	protected InviteHandlerBase ih;
	protected boolean bFinished = false;

	protected final String flow;
	protected final String param;
	protected final UserInfo ui;

	private OnHoldMediaPhone(RoomManager rm, Talker talker, SipTelephone phone, UserInfo owner, String flow, String param)
	{
		this.rm = rm;
		this.talker = talker;
		this.aex = AudioExchanger.getInstance();
		this.phone = phone;		
		this.ui = owner;
		this.flow = flow;
		this.param = param;
	}

	/**
	 * Static factory method only
	 */
	public static boolean start(RoomManager rm, Talker talker, UserInfo owner, String flow, String param)
	{
		SipTelephone phone = (SipTelephone)rm.sv.getProvider().getStock();
		// Fails without touching the talker when the provider has no stock phone.
		if (phone == null)
		{
			Dump.out.error("Could not get a SipTelephone object!!");
			return false;
		}
		
		OnHoldMediaPhone p = (OnHoldMediaPhone)talker.getObject(OnHoldMediaPhone.class);
		// Releasing the previous phone may block for up to WAIT_WORKING ms.
		if (p != null) p.release();
		
		p = new OnHoldMediaPhone(rm, talker, phone, owner, flow, param);
		// working is set before the runner is posted, so a release racing the call waits for the
		// attempt to settle.
		p.working = true;
		talker.setObject(p);
		talker.bOnHoldMedia = 1;
		// Dialing happens later on the etmTalker runner, so start returns before the call is
		// placed.
		p.rm.sv.etmTalker.postRunner(p.new CallRunner());
		
		return true;
	}
		
	public SipCallParam newCallParam()
	{
		String t = "";
		if (UserManager.TNT) t = rm.tenant + '*';
		
		String user = talker.getUser();
		talker.getVUriUser();
		String targetp = "";
		
		if (param != null && param.length() >= 0)
		{
			targetp = "*" + param;
		}
		
		StringBuilder uripb = new StringBuilder(30);
		// Example: with tenant "t1", flow "f", owner "alice" and param "p", the result is
		// SIP_PREFIX + "t1*" + HOLD_PREFIX + "f*alice*p@" + msdomain.
		uripb.append(SipUtil.SIP_PREFIX).append(t).append(Setting.HOLD_PREFIX)
		     .append(flow).append('*').append(ui.getUserName())
		     .append(targetp).append('@').append(rm.sv.msdomain);
		String dialuri = uripb.toString();
		String myuri = null;
		// The caller address is built from the held talker's user, not the owner.
		myuri = SipUtil.formatSipurlFromEtcForCall(user, phone.getSc());
		
		SipCallParam p = new SipCallParam(dialuri, 10000){
			public boolean needsSendSilentPacket(){ return false; } };
		p.setExHeader("X-PBX-MSINFO", talker.getMediaServerExParams());			
		p.setMyAddress(myuri);
		p.setUseProxy(USE_PROXY);	
		return p;
	}

	public void release()
	{
		// Waits at most WAIT_WORKING ms (20000 by default) for the call attempt to settle; a
		// timeout or an interrupt simply continues.
		synchronized(this)
		{
			if (working)
			{
				try
				{
					this.wait(WAIT_WORKING);
				}
				catch(Exception e){}
			}
		}
		
		SipTelephone p;
		Talker tk;
		AudioExchanger aex2;
		// Fields are swapped to null under the class lock that CallRunner also checks, so a second
		// release finds nothing left to free.
		synchronized(OnHoldMediaPhone.class)
		{
			p = this.phone;
			this.phone = null;
			aex2 = this.aex;
			this.aex = null;
			tk = this.talker;
			this.talker = null;
		}
		if (aex2 != null) aex2.close();
		if (p != null)
		{
		    try { p.dropCall(); }
		    catch(Exception e){ Dump.out.error("", e); }
			// The phone goes back to stock even when dropCall threw.
			rm.sv.getProvider().pushStock(p);			
		}
		
		if (tk != null)
		{
			tk.removeObject(OnHoldMediaPhone.class);
			tk.bOnHoldMedia = 0;
		}
	}

	/* ----------------------------------------------------
	 *  Implementation of TelephoneEventManager
	 * ---------------------------------------------------- */
    public int getResult() { return 0; }
    
    public boolean useG729()
    {
        return true;
    }

    public StringBuffer initializeDtmfBuffer()
	{
		if (sb == null)
		{
			sb = new StringBuffer();
		}
		return sb;
	}
    
    public void setNonStopDtmfs(String set, boolean onlyExistedPlayer)
    {
        // do NOTHING
    }
    
    public String getNonStopDtmfs()
    {
        // All sixteen DTMF symbols are reported as non-stop, and addDtmf rejects every digit, so
        // none are queued.
        return "0123456789#*ABCD";
    }
	
    public boolean addDtmf(char c, String receivedFrom)
	{
	    return false;
	}
	
	public StringBuffer getDtmfBuffer()
	{
		return sb;
	}
	
	public char popOneDtmf()
	{
		return 0;
	}
	
	public int waitForEvent(long timeout){ return 0; }
	
    public boolean isStop(){ return false; }
    public void disconnected(int reason){}
	public void prevent(){}

	public void phoneAction(PhoneAction action)
	{
		// Example: action "transfer4-200" posts room event 51 with "200".
		if (action.action.startsWith("transfer4-"))
		{
			String d = action.action.substring("transfer4-".length());
			talker.postRoomEvent(51, d);
		}
	}

	public boolean eventBeforeCall(SIPhandler sih, CallParam p)
	{
		// Kept so that eventStartTalking can bridge this call's handler with the talker's handler.
		ih = (InviteHandlerBase)sih;
		return true;
	}		
	
	public void eventEndTalking(SIPhandler sih, boolean bdrop)
	{
		synchronized(this)
		{
			working = false;
			this.notify();
		}
	}

	public void eventStartTalking()
	{
		// release may already have cleared aex, in which case no media is bridged.
		if (aex == null)
		{
			Dump.out.error("OnHoldMediaHone: eventStartTalking() no way...aex=null;");
			return;
		}
		
		aex.addHandler(ih);
		aex.addHandler(talker.ih);
		synchronized(this)
		{
			working = false;
			this.notify();
		}
	}
	
	public void eventInitialized(){
	}
    public void eventStartCalling()
    {
        return;
    }
    public void eventStartRinging(boolean bRinging, int firstReplyCode, boolean enabled, SIPpacket sp)
    {
        return;
    }

	public boolean eventReINVITE()
    {
    	return false;
    }
    
	public void eventResReINVITE(int i, boolean j)
    {
    }
    
	public boolean eventRefer(int i, String s, String s2, String s3, String s4){ return false; }
	public void eventHold(boolean a, SIPpacket sp){}
	public void eventFaxTone(){}
	public void couldNotMakeDirectMode() {}
	
	public SipTelephone getExMainPhone(){ return null; }
	
	/* ----------------------------------------------------
	 *  Implementation of inner classes
	 * ---------------------------------------------------- */
	class CallRunner extends EventRunnerBase
	{
		public void processEvent() throws Exception
		{		
			synchronized(OnHoldMediaPhone.class)
			{
				// phone is null once release has run, and then no call is made.
				if (phone == null) return;
			}
			
			SipCallParam p = newCallParam();
			phone.setTelephoneEventManager(OnHoldMediaPhone.this);
			int ret = phone.call(p);
			// A nonzero result means the call did not start, so working is cleared here to wake
			// release instead of letting it time out.
			if (ret != 0)
			{
				synchronized(OnHoldMediaPhone.this)
				{
					working = false;
					OnHoldMediaPhone.this.notify();
				}
			}
		}
	}
	
	/* ----------------------------------------------------
	 *  local
	 * ---------------------------------------------------- */
	public static int WAIT_WORKING = 20000;
	/**
	 * True from start until the call starts talking, ends or fails to start; it is cleared under
	 * this object's monitor.
	 */
	protected boolean working = false;
}
