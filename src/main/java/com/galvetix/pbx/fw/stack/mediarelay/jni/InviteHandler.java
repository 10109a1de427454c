/*
 * Extends the SIP INVITE dialog handler with PBX behaviour. It adds route, identity and resource
 * headers to outgoing requests and responses, reads resource and sender headers from incoming
 * INVITEs, and handles INFO bodies for function keys, call park and recording. Re-INVITEs, DTMF,
 * NOTIFYs, REFER responses and session refreshes are queued by putSendRequest into lstSr, and
 * eventStartWait takes them off one at a time; re-INVITEs wait on a timer until the ACK is
 * handled. The sender type, read once from the X_PBX_Sender header, decides how SDP errors become
 * 488 responses. A CPD result on the 200 for the initial INVITE can end the call or pass an action
 * to the talker, and a session-timer delay mode can postpone disconnection.
 */
package com.galvetix.pbx.fw.stack.mediarelay.jni;

import com.galvetix.lite.LongList;
import com.galvetix.lite.Lst;
import com.galvetix.lite.array.LongAryUtil;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Callcontrol;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.X_tthd_function_key;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpInvalidException;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;
import com.galvetix.net.content.application.sdp.SdpUnsupportedMediaException;
import com.galvetix.net.ipv6.UnsupportedIPv6Exception;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.subscribe.refer.ReferRecord;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.resource.ExSipHeader;
import com.galvetix.pbx.fw.resource.linestatus.InocovaLineInfoSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.route.plugin.RouteAttributeNTTCom;
import com.galvetix.pbx.fw.route.plugin.RouteAttributeNttNGN;
import com.galvetix.pbx.fw.stack.CPDInfo;
import com.galvetix.pbx.fw.stack.PbxInviteHandlerInterface;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.util.ReasonHeader;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.telephony.Dtmf;
import com.galvetix.util.StringUtil;
import com.galvetix.util.TraceMethodCalls;
import com.galvetix.util.Util;

import java.util.HashMap;
import java.util.TimerTask;

public class InviteHandler extends com.galvetix.tel.sip.stack.jni.InviteHandler
	implements PbxInviteHandlerInterface 
{
	// ---------- entity -----
	public static boolean DISCONNECT_HAS_UKNOWN_MEDIA = false;//Voip mediaがFaxの場合発信してきたところに488を返す
	/**
	 * When true, procINVITE sets clienterrorcode 603 on an incoming initial INVITE whose source
	 * address is not the local host.
	 */
	public static boolean REJECT_REMOTE = true;
	/**
	 * With these two flags, a non-null remotePartyID is written into Remote-Party-ID and/or
	 * P-Asserted-Identity on INVITE, INFO and UPDATE requests; by default only P-Asserted-Identity
	 * is set.
	 */
	public static boolean REPLACE_ADD_RPI = false;
	public static boolean REPLACE_ADD_PAI = true;
	/*
	 *  拡張 Header
	 */
	protected String strResourceExHeader = null;
	/**
	 * When null, neither identity header is touched.
	 */
	protected String remotePartyID = null;
	/**
	 * Supplies the header name for strResourceExHeader; that header is written only when both this
	 * and the value are non-null.
	 */
	protected SlaInterface rssd = null;
	/**
	 * Filled once, from the first Allow-Events header seen before phase 4 in procINVITE, and
	 * searched by containsAllowEvents.
	 */
	protected String[] allowEvents = null;
	/**
	 * Null until read from X_PBX_Sender. A missing header is stored as the empty string, so the
	 * header is read only once. The values "2" and "3" select special SDP error responses.
	 */
	public String senderType = null;

	/**
	 * Enables CPD handling in procINVITE; the header name and its lowercase key are passed
	 * together to header.get.
	 */
	public static boolean SANGOMA_CPD = false;
	public static String SANGOMA_CPD_HEADER = "CPD-Result";
	public static String SANGOMA_CPD_HEADERKEY = "cpd-result";
	/**
	 * Fallback Q.850 code used when the CPD result has no entry in the code map; an empty value
	 * means no fallback.
	 */
	public static String SANGOMA_CPD_QCODE_DEFAULT_VAL = "";
	/**
	 * Semicolon-separated key:value pairs, parsed once by the lazy initializer below into
	 * hmSangomaCPDQcodeMap.
	 */
	public static String STANGOMA_CPD_QCODE_MAP = "";
	public static HashMap hmSangomaCPDQcodeMap = null;
	public static String SANGOMA_CPD_ACT_DEFAULT_VAL = "";
	/**
	 * Default action map. After parsing, Fax maps to 121 and Answering-Machine to 122, and
	 * procINVITE wraps the mapped value in CPDInfo for the talker.
	 */
	public static String STANGOMA_CPD_ACT_MAP = "Fax:121;Answering-Machine:122;";
	public static HashMap hmSangomaCPDActMap = null;
/**
	 * 
	 */
	public void setRemotePartyID(String v)
	{
		this.remotePartyID = v;
	}
	/**
	 * 
	 */
	@Override
	public SIPpacket composeRequestPacket(String methodname, com.galvetix.net.sip.auth.AuthParam autparam) 
	{
		// The route-attribute hook is skipped here for ACK and CANCEL. doModifyACK and
		// doModifyCANCEL apply the same hook to those requests, with a null method name and null
		// auth.
		SIPpacket packet = super.composeRequestPacket(methodname, autparam);
		
		if ( attrib != null 
			&& packet.hashrequest != SIPheader.REQ_ACK
			&& packet.hashrequest != SIPheader.REQ_CANCEL)
			attrib.composeRequestPacket(this, packet, methodname, autparam);
		
		if ( packet.hashrequest==SIPheader.REQ_INVITE )
		{
			//--------------
			// [Add/Replace header]
			if ( rssd != null )
			if ( strResourceExHeader != null )
			{
				String headerName = rssd.getExHeaderName();
				if ( headerName != null )
				{
					if ( packet.header.get(headerName) == null )
						packet.header.replace(headerName, strResourceExHeader);
				}
			}

			if ( this.remotePartyID != null )
			{
				if ( REPLACE_ADD_RPI == true ) packet.header.replace("Remote-Party-ID", this.remotePartyID);
				if ( REPLACE_ADD_PAI == true ) packet.header.replace("P-Asserted-Identity", this.remotePartyID);
			}
		}
		else
		if ( packet.hashrequest == SIPheader.REQ_INFO || packet.hashrequest == SIPheader.REQ_UPDATE )
		{
			//--------------
			// [Add/Replace header]
			if ( this.remotePartyID != null )
			{
				if ( REPLACE_ADD_RPI == true ) packet.header.replace("Remote-Party-ID", this.remotePartyID);
				if ( REPLACE_ADD_PAI == true ) packet.header.replace("P-Asserted-Identity", this.remotePartyID);
			}
		}
		else
		if ( packet.hashrequest == SIPheader.REQ_PRACK )
		{
			// Only the two route-attribute types tested here get the registered server inserted
			// into the Route set of a PRACK, as they do for the initial INVITE.
			if ( attrib instanceof RouteAttributeNTTCom 
				|| attrib instanceof RouteAttributeNttNGN)
				this.addServerRoute(packet, this.regrecord);
		}
		return packet;
	}
	/**
	 * INVITE attach Server Route
	 */
	@Override
	public SIPpacket composeInvitePacket(AuthParam autparam) throws Exception 
	{
		if (Dump.DEBUG) Dump.out.debug("InviteHandler.composeInvitePacket(). 1." + this.statSide + "," + this.ssphase.phase);
		
		SIPpacket pp = super.composeInvitePacket(autparam); 
		
		// The server route is added only on the calling side (statSide 0) while the phase is below
		// 4.
		if ( this.statSide == 0 )
		if ( this.ssphase.phase < 4 )
		{
			if (Dump.DEBUG) Dump.out.debug("InviteHandler.composeInvitePacket(). 2 ");
			if ( attrib instanceof RouteAttributeNTTCom 
					|| attrib instanceof RouteAttributeNttNGN)
			{
				if (Dump.DEBUG) Dump.out.debug("InviteHandler.composeInvitePacket(). 3 " + this.regrecord);
				this.addServerRoute(pp, this.regrecord);
			}
		}
		return pp;
	}
	/**
	 * INVITE attach Server Route
	 */
	protected void addServerRoute(SIPpacket packet, RegisteredRecordClient regrec) 
	{
		// With no registration record nothing is added. If the packet has no Route, the server
		// loose route becomes the only one. Otherwise, unless some route already contains
		// urlServer, it is inserted as the second entry. Example: routes [A, B] become [A,
		// server;lr, B], so the first hop stays unchanged.
		if ( regrec==null ) 
		{ 
			return; 
		}
		String[] routes = packet.header.getArray("Route","route");
		if ( routes == null || routes.length == 0 )
		{
			packet.header.add("Route", "route", SIPaddrPort.composeRouteLR(regrec.urlServer));
		}
		else
		{
			// not present yet: insert right after the first route
			boolean has = false;
			for (int i=0; i<routes.length; i++) 
			{
				if ( routes[i].indexOf(regrec.urlServer) >= 0 ) 
				{ has = true; break; }
			}
			if ( has == false )
			{
				String[] newRoute = new String[routes.length + 1];
				newRoute[0] = routes[0];
				newRoute[1] = SIPaddrPort.composeRouteLR(regrec.urlServer);
				
				for (int i=1; i<routes.length; i++) 
				{
					newRoute[i+1] = routes[i];
				}
				// The whole Route set is removed and added again, so the new order replaces the
				// old values.
				packet.header.remove("Route", "route");
				packet.header.add("Route", "route", newRoute);
			}
		}
	}
	// ----------------------------------------------------
	// Content Model Adaptor
	// ----------------------------------------------------
	public SIPpacket doModifyACK(SIPpacket paket)
	{ 
		if ( attrib!=null ) attrib.composeRequestPacket(this, paket, null ,null);
		return paket; 
	}
	public SIPpacket doModifyCANCEL(SIPpacket paket)
	{ 
		if ( attrib!=null ) attrib.composeRequestPacket(this, paket, null ,null);
		return paket; 
	}
	/**
	 * add custom header if SIPPacket is response of INVITE (1xx,2xx,3xx,4xx,5xx)
	 */
	public SIPpacket composeResponsePacket(SIPpacket packet, int responsecode, String reason, Content content) throws Exception 
	{
		// A null result from the superclass is passed straight back, so callers must handle null.
		if (Dump.DEBUG) Dump.out.debug("composeResponsePacket  " + this.urlYou + ";" + packet.request + ";" + responsecode, new TraceMethodCalls());
		
		//---------------
		// default
		SIPpacket newpkt = super.composeResponsePacket(packet, responsecode, reason, content);
		if ( newpkt == null ) {	return null; }
		//-----------
		// ModelCustom
		if ( this.attrib != null ) this.attrib.composeResponsePacket(this, newpkt, packet, responsecode, reason, content);
		//-------------------
		// 拡張 Resource Header
		if ( this.rssd != null ) 
		if ( this.strResourceExHeader != null )
		{
			// Only responses to INVITE carry the resource header: codes 180–299 whenever the
			// header name is known, and other codes only when the interface is an ExSipHeader.
			if ( packet.hashrequest == SIPheader.REQ_INVITE )
			{
				if ( responsecode >= 180 && responsecode < 300)
				{
					String headerName = this.rssd.getExHeaderName();
					if ( headerName != null )
						newpkt.header.replace(headerName, this.strResourceExHeader);
				}
				else
					if ( this.rssd instanceof ExSipHeader ) 
					{
						String headerName = this.rssd.getExHeaderName();
						if ( headerName != null )
							newpkt.header.replace(headerName, this.strResourceExHeader);
					}
			}
		}
		// 100rel on 200 for sender type 3
		if ( this.rel100 != null )
		if (this.ssphase.phase < 4)
		if (newpkt.hashrequest == SIPheader.REQ_INVITE)
		if (responsecode == 200)
		if ("3".equals(senderType)){
			// Supported: 100rel is advertised only on a 200 for INVITE before phase 4, with rel100
			// in use and sender type "3".
			newpkt.header.update("Supported", "100rel");
		}
		// For sender type "3", a 180 lists the allowed methods and a 415 lists the accepted
		// content types, each only when that value is set.
		if ("3".equals(senderType))
		if (newpkt.hashrequest == SIPheader.REQ_INVITE)
		{
			if (newpkt.responsecode == 180){
				if(this.strAllowRequest != null)
				newpkt.header.add("Allow", "allow", this.strAllowRequest);
			}else if (newpkt.responsecode == 415){
				if(this.strAcceptField != null)
				newpkt.header.add("Accept", "accept", this.strAcceptField);
			}
		}
		return newpkt;
	}
/**
 * receive sip packet and get Resource Header X-TTHD-MULTILINE
 */
	public SIPpacket receive(long wait) 
	{
		// The resource header is taken only from a received INVITE, and only while none is known
		// yet. The headers are tried in the order X-TTHD-MULTILINE, Call-info, X-Nyc-Linekey-ctl,
		// and the first one present is kept.
		final SIPpacket ret = super.receive(wait);
		if ( ret != null )
		{
			if ( strResourceExHeader == null )
				//load resource INVITE
				if ( ret.hashrequest == SIPheader.REQ_INVITE )
				{
		         strResourceExHeader = ret.header.get("X-TTHD-MULTILINE", "x-tthd-multiline");
		         if (strResourceExHeader==null)
		         {
		        	 strResourceExHeader = ret.header.get("Call-info", "call-info");
		        	 if (strResourceExHeader==null)	 
		        	 {
		        		 strResourceExHeader = ret.header.get("X-Nyc-Linekey-ctl", "x-nyc-linekey-ctl");
		        	 }
		         }
				}
		}
		return ret;
	}
	// ----------------------------------------------------
	// Inner handler PBX special usage
	// INFO: function key / callcontrol park / Record header
	// ----------------------------------------------------
	protected void procINFO(boolean received, SIPpacket packet) throws Exception
	{
		// Sent INFOs go straight to the superclass. Received ones are handled here only when their
		// CSeq is above seqRemoteLast, so repeated or older INFOs fall through to the superclass.
		if ( received == false )
		{
		}
		else
		if ( packet.seqnum > this.seqRemoteLast )
		{
			if ( packet.content != null )
			{
				// Content types are matched by comparing this code with the String.hashCode of the
				// MIME type text.
				final int ctt = packet.content.getContentCode();
				
				// A function-key body becomes a PhoneAction named "function-" plus the signal and
				// is handed to the talker. The INFO is answered 200 and not passed on to the
				// superclass, even when the signal is null.
				if ( ctt == "application/x-tthd-function-key".hashCode() )
				{
					final X_tthd_function_key cfunc = (X_tthd_function_key) (Object) packet.content;
					final String func = cfunc.getSignal();
					if ( func!=null ) {
						PhoneAction pa =new PhoneAction();
						pa.action = "function-" + func;
						pa.type = 6636;
						final TelephoneEventManager tem = this.phone.getTelephoneEventManager();
						if ( tem instanceof Talker ) { ((Talker)tem).phoneAction(pa); }
					}
					this.sendResponse(packet, 200, this.urlContactMine, null, false);
					return;
				}
				else
				if ( ctt == "application/callcontrol".hashCode() )
				{
					final Callcontrol cc = (Callcontrol) packet.content;
					final StringBuffer sb = cc.data;
					Talker talker = null;
					boolean res = false;
					final String callpark = "operation=callpark";
					final int num = "number".length();
					
					// Example: for the body "operation=callpark,number=123", "number=" is found at
					// 19 and the value starts at 19+7=26. No comma follows, so parkId is "123".
					// The search starts at index 14.
					if ( sb.indexOf(callpark) >= 0 || sb.indexOf("operation=park") >= 0 )
					{
						int frm = sb.indexOf("number=", 14);
						if ( frm > 0 )
						{
							String parkId = "";
							int to = sb.indexOf(",", frm+num+1);
							if ( to > 0 )
								parkId = sb.substring(frm+num+1, to).trim();
							else
								parkId = sb.substring(frm+num+1).trim();

							if ( parkId.length() > 0 )
							{
								final TelephoneEventManager tem = this.phone.getTelephoneEventManager();
								if ( tem instanceof Talker ) { talker = (Talker) tem; }
								if ( talker != null ) { res = talker.commandPark(parkId); }
							}
						}
					}
					// The 200 carries the callcontrol body back only when the park succeeded. A
					// missing number, an empty id or a failed park still gets a 200, but without a
					// body.
					this.sendResponse(packet, 200, this.urlContactMine, (res?cc:null), false);
					return;
				}
			}
			else
			{
				// With no body, a Record header of on or off posts room event 74 or 75 to the
				// talker; any other value posts nothing.
				int recordEvent  = -1 ;
				String param = packet.header.get("Record", "record");
				if ( param != null ) { param = param.trim(); }
				if ( "on".equals(param) ) { recordEvent  = 74 ; }
				if ( "off".equals(param)) { recordEvent  = 75 ;  }
				if ( recordEvent > 0 )
				{
					TelephoneEventManager tem = this.phone.getTelephoneEventManager();
					if (tem instanceof Talker)
					{
						final Talker talker = (Talker)tem;
						talker.postRoomEvent(recordEvent, null);	
					}
				}
				// not return..  send info rcv event
			}
		}
		
		// Everything that did not return above, including bodiless INFOs, is still processed by
		// the superclass.
		super.procINFO(received, packet);
	}
	// ----------------------------------------------------
	// Call Control
	// ----------------------------------------------------
	public void setSlaInterface(SlaInterface rssd)
	{
		this.rssd = rssd;
	}
	public SlaInterface getSlaInterface()
	{
		return this.rssd;
	}
	/**
	 */
	public String getResourceExHeader()
	{
		return this.strResourceExHeader;
	}
	/**
	 */
	public void setResourceExHeader(String val)
	{
		this.strResourceExHeader = val;
	}
	
	public boolean containsAllowEvents( final String event )
	{
		return (Util.getArrayIndexOf(this.allowEvents, event) >= 0);
	}

	public static void initSangoma() {
		// Double-checked lazy setup: the unlocked test skips the lock once the code map exists,
		// and the repeated test inside the lock stops two threads from building it twice. Each
		// entry is split at its first ':', so "Fax:121" gives key Fax and value 121; entries
		// without ':' are dropped.
		if ( hmSangomaCPDQcodeMap != null ) { return; }
		synchronized ( InviteHandler.class )
		{
			if ( hmSangomaCPDQcodeMap != null ) { return; }

			hmSangomaCPDQcodeMap = new HashMap();
			hmSangomaCPDActMap = new HashMap();

			String[] array = StringUtil.separateToArrayWithTrim( STANGOMA_CPD_QCODE_MAP, ';' );
			int posi;
			for ( int i=0; i<array.length; i++ )
			{
				posi = array[i].indexOf(':');
				if ( posi >= 0 )
				{
					hmSangomaCPDQcodeMap.put(
						array[i].substring(0, posi),
						array[i].substring(posi+1) );
				}
			}
			array = StringUtil.separateToArrayWithTrim( STANGOMA_CPD_ACT_MAP, ';' );
			for ( int i=0; i<array.length; i++ )
			{
				posi = array[i].indexOf(':');
				if ( posi >= 0 )
				{
					hmSangomaCPDActMap.put(
						array[i].substring(0, posi),
						array[i].substring(posi+1) );
				}
			}
		}
	}

	// ---------- override -----
	/** CPD for Sangoma
	 * N1: Q850 code mapped from the CPD result terminates the call
	 * N2: action mapped from the CPD result is passed to the talker
	 */
	protected void procINVITE(boolean received, SIPpacket packet) throws Exception
	{
		if ( received == false )
		{
			// This branch reads responsecode, and only packets with the initial CSeq (seqInitial)
			// are examined.
			if ( packet.seqnum == this.seqInitial )
			{
				// For any final response, a non-blank Reason header is wrapped in ReasonHeader and
				// stored on the talker.
				if ( packet.responsecode >= 200 )
				{
					// for Reason Header
					String headerValue = packet.header.get("Reason", "reason");
					if ( headerValue != null )
					{
						headerValue = headerValue.trim();
						if ( headerValue.length() > 0 )
						{
							final TelephoneEventManager tem = this.phone.getTelephoneEventManager();
							if ( tem instanceof Talker ) { ((Talker)tem).setObject(new ReasonHeader(headerValue)); }
						}
					}

				}
				if ( packet.responsecode == 200 && SANGOMA_CPD )
				{
					// for Sangoma CPD
					final String cpdResult = packet.header.get(SANGOMA_CPD_HEADER, SANGOMA_CPD_HEADERKEY);
					if ( cpdResult != null && cpdResult.length() > 0 )
					{
						String res;
						InviteHandler.initSangoma();
						synchronized ( InviteHandler.hmSangomaCPDQcodeMap )
						{
							res = (String) InviteHandler.hmSangomaCPDQcodeMap.get(cpdResult);
						}
						if ( res == null ) { res = InviteHandler.SANGOMA_CPD_QCODE_DEFAULT_VAL; }
						// The code map is tried first, then the default. If the value parses as a
						// short, the call ends here with that Q.850 code; if it does not parse, it
						// is logged and the action map is tried next.
						if ( res != null && res.length() > 0 )
						{
							// Short.MIN_VALUE is the marker for a failed parse, so that exact
							// value can't be used as a code.
							final short Q850 = (short) StringUtil.toShort(res, Short.MIN_VALUE);
							if ( Q850 != Short.MIN_VALUE )
							{
								// N1: Q850 code
								this.phone.setQ850Code(Q850);
								this.ssphase.error = SipTelephone.DEFAULT_TERM_CODE;
								this.ssphase.result = 1;

								// The To tag is taken from this 200 only when no remote tag is
								// known yet; the ACK and BYE then use tagYou. The return skips
								// super.procINVITE for this response.
								final String tag = SIPprotocol.getParam(packet.header.get("To", "to"),"tag");
								if (this.tagYou == null) this.tagYou = tag;
								//　AckとByeをだす
								this.sendACK(packet.responsecode, packet.seqnum, this.tagYou );
								this.sendBYE();
								this.changePhaseTerminated(5, 3 );
								this.eventEndTalking();
								return;
							}
							else
							{
								Dump.out.error("CPD-Result header was invalid: " + cpdResult);
							}
						}
						synchronized ( InviteHandler.hmSangomaCPDActMap )
						{
							res = (String) InviteHandler.hmSangomaCPDActMap.get(cpdResult);
						}
						// When the action map has no entry, the default action is used; an empty
						// result leaves the talker untouched.
						if ( res == null ) { res = InviteHandler.SANGOMA_CPD_ACT_DEFAULT_VAL; }
						if ( res != null && res.length() > 0 )
						{
							// N2: talker action
							final TelephoneEventManager tem = this.phone.getTelephoneEventManager();
							if ( tem instanceof Talker ) { ((Talker)tem).setObject(new CPDInfo(res)); }
						}
					}
				}
			}
		}
		else
		{
			// Before phase 4 on the called side (statSide 1), the source check and the sender-type
			// capture run only on the incoming INVITE.
			if ( this.ssphase.phase < 4 && this.statSide == 1 )
			{
				// reject INVITE not coming from the local host
				if ( REJECT_REMOTE && !com.galvetix.net.sip.util.Util.isLocalHost(packet.apRemote.getInetAddr()) )
				{
					if (Dump.DEBUG) Dump.out.debug("Reject INVITE comes from " + packet.apRemote.toString());
					this.clienterrorcode = 603;
				}
				if ( this.senderType == null )
				{
					this.senderType = packet.header.get(X_PBX_Sender);
					if ( this.senderType == null ) this.senderType = "";
				}
			}
		}
		// Runs for both directions, but only until allowEvents is first set; later INVITEs don't
		// change it.
		if ( this.ssphase.phase < 4 )
		if ( allowEvents == null )
		{
			allowEvents = StringUtil.separateToArrayWithTrim(packet.header.get("Allow-Events", "allow-events"), ',');
		}
		super.procINVITE(received, packet);
	}
	protected void procCANCEL(boolean received, SIPpacket packet) throws Exception
	{
		// A CANCEL that arrives in phase 4 while an ACK is still awaited is refused with 481 for
		// this route-attribute type, and the superclass never sees it.
		if ( received == true
			&& this.ssphase.phase == 4
			&& this.responseWaitACK != 0 )
		{
			if ( this.attrib instanceof RouteAttributeNTTCom )
			{
				/*
				 * NTTCom_MUST NOT accept request
				 */
				if (Dump.DEBUG) Dump.out.debug("InviteHandler.procCANCEL() for NTTCom 481");
	
				sendResponse(packet, 481, null, null, false);
				// The call is terminated only when no accepted branch is recorded or the CANCEL's
				// Via branch matches it; otherwise only the 481 is sent.
				final String bRusult = SIPprotocol.getParam(packet.header.get("Via", "via"),"branch");
				/*
				 * case : for safty, check branch ID
				 */
				if (brachIdAccept == null || brachIdAccept.equals(bRusult) == true)
				{
					changePhaseTerminated(5, 2);
					eventEndTalking();
				}
				return;
			}
		}
		super.procCANCEL(received, packet);
	}
	/**
	 * Loader getSpeakerFilter
	 */
	public long[] getSpeakerFilter() 
	{
		// Collects the main talker's SID, then, through putSidInList, the SIDs of every room
		// talker that descends from it, and finally removes this call's own SID. A missing phone
		// or a manager that is not a Talker gives an empty array.
		final SipTelephone ph = ((SipClient)client).getPhoneBySid(this.sid); 
		if ( ph == null ) { return LongAryUtil.EMPTY_ARY; }

		final LongList fw = new LongList();
		final TelephoneEventManager talkman = ph.getTelephoneEventManager();
		if ( talkman instanceof Talker == false ) { return LongAryUtil.EMPTY_ARY; }
		Talker talker = (Talker) talkman;
		Talker main = talker.getMainTalker();

		final long MainID = main.getSid();
		if ( MainID != 0 ) { fw.addLong(MainID); }

		final Room room = talker.getRoom();
		Object[] o;
		int size;
		// Only the backing array and its size are read under the lock; the walk then runs unlocked
		// on that snapshot.
		synchronized ( room.talkers )
		{
			o=room.talkers.getRefer();
			size = room.talkers.referSize();
		}
		putSidInList(fw, main, o, size);

		fw.removeLong(talker.getSid());
		return fw.toLongArray();
	}
	private void putSidInList(LongList fw, Talker main, Object[] o, int size)
	{
		try 
		{
			// Depth-first: each talker whose main talker is main is added if its SID is non-zero,
			// and then its own followers are collected. Example: with A the main talker of B and B
			// of C, starting at A adds B, then C. An exception is logged and ends the walk,
			// keeping what was collected.
			for ( int i=0 ; i<size ; i++ )
			{
				Talker talker = (Talker) o[i];
				if ( talker == null ) { continue; }
				if ( talker == main ) { continue; }
				if ( main != talker.getMainTalker() ) { continue; }

				long id = talker.getSid();
				if ( id != 0 )
				{
					fw.addLong(id);
				}
				putSidInList(fw, talker, o, size);
			}
		} catch ( Exception e ) { Dump.out.error("",e); }
	}
	/**
	 * Loader getListenFilter
	 */
	public long[] getListenFilter()
	{
		// Same walk as getSpeakerFilter, but rooted at this call's own talker, so only talkers
		// below it are listed and the main talker is not added.
		final SipTelephone ph = ((SipClient)client).getPhoneBySid(this.sid); 
		if ( ph == null ) { return LongAryUtil.EMPTY_ARY;	}
		final LongList fw = new LongList();
		final TelephoneEventManager talkman = ph.getTelephoneEventManager();
		if ( talkman instanceof Talker == false ) { return LongAryUtil.EMPTY_ARY; }
		Talker talker = (Talker) talkman;
		final Room room = talker.getRoom();
		Object[] o;
		int size;
		synchronized ( room.talkers )
		{
			o=room.talkers.getRefer();
			size = room.talkers.referSize();
		}
		putSidInList(fw, talker, o, size);
		fw.removeLong(talker.getSid());
		return fw.toLongArray();
	}

	/**
	 */
	public Talker getTalkerFromSid(SipTelephoneProvider sipTelephoneProvider, final int sid )
	{
		// Looks in the provider's sc client first and falls back to scOutbound. It returns null
		// when neither has the SID or when the phone's manager is not a Talker.
		SipTelephone ph = sipTelephoneProvider.sc.getPhoneBySid(sid);

		if(ph == null)
			ph = sipTelephoneProvider.scOutbound.getPhoneBySid(sid);	

		if(ph != null)
		{
			final TelephoneEventManager talkman = ph.getTelephoneEventManager();

			if (false == talkman instanceof Talker)
				return null;


			Talker talker = (Talker) talkman;
			return talker;
		}
		else
			return null;

	}
	/**
	 * FIFO of SendRequestEvent, created lazily by putSendRequest and read by eventStartWait under
	 * its own lock.
	 */
	public Lst lstSr = null;
	public void eventStartWait()
	{
		try
		{
			// Each call handles at most one queued request.
			if (this.lstSr == null) return;
			SendRequestEvent sr = null;
			synchronized (this.lstSr)
			{
				if (this.lstSr.size() == 0) return;
				sr = (SendRequestEvent) this.lstSr.get(0);
				if (0 != this.tblSentMethod.size()){// while a request is pending, only DTMF relay or a "talk" NOTIFY before phase 4 may pass
					// A head entry that may not pass stays at the front and blocks the entries
					// behind it until a later call.
					if (0 == (((this.ssphase.phase < 4) 
						&& (sr.type == InviteHandler.EVENT_SEND_DTMF_RELAY || (sr.type == InviteHandler.EVENT_SEND_NOTIFY && "talk".equals(sr.ctt)))) ? 1 : 0)) 
						return;
				}
				// The entry is removed under the lock before dispatch, so it is handled only once
				// even if sending fails; exceptions are only logged.
				this.lstSr.remove(0);
			}
			switch (sr.type)
			{
				case EVENT_SEND_REINVITE:
					if (isInitialized() && isHandlerClosed() == false)
					{
						// An sr.obj equal to Boolean.TRUE selects the send-if-needed variant.
						if (Boolean.TRUE == sr.obj) this.phone.sendReInviteIfNeeded();
						else this.phone.sendReInvite();
					}
				break;
				case EVENT_SEND_DTMF_RELAY:
					this.sendDTMF((Dtmf)sr.ctt, 1);
				break;
				case EVENT_SEND_NOTIFY:{
					SIPpacket p = this.composeRequestPacket("NOTIFY");
					// The Event header carries sr.ctt, and for session-info sr.obj is added as
					// X-PBX-Session-Info.
					p.header.add("Event", "event", (String) sr.ctt);
					if ("session-info".equals(sr.ctt)){
						p.header.add("X-PBX-Session-Info", "x-pbx-session-info", (String) sr.obj);
					}
					this.sendSipPacket(p, this.apTarget, true);}
				break;
				case EVENT_DO_REFER_RESPONSE:{
					Talker.ReferData data = (Talker.ReferData)sr.ctt;
					data.sh.doResponseReferred(data.rrid, data.responsecode);
					data.notifyFinalNotifySent();}
				break;
				case EVENT_SEND_SESSIONTIMER:{
					this.sendRefreshRequest();
				}break;
				case EVENT_SEND_DTMF:
					this.doPush((Character)sr.obj);
				break;
			}
		}
		catch(Exception e){ Dump.out.error("", e);}
	}
	public void sendRefreshRequest()
	{
		// The SDP is updated before the superclass builds the refresh, so the refresh carries the
		// current media.
		this.phone.updateSdp();//set latest sdp
		super.sendRefreshRequest();
	}
	/**
	 * The check is size > 30 before adding, so up to 31 requests can be queued; any further
	 * request is logged and dropped.
	 */
	public static int MAX_REQUEXT_WAIT = 30;
	public void putSendRequest(SendRequestEvent sr)
	{
		// Requests are dropped silently once the handler is no longer running.
		if (false == isRunning()) return;
		synchronized(SubscribeHandler.class){
			if (this.lstSr == null) this.lstSr = new Lst(6);
		}
		// A re-INVITE waits while the ACK is unhandled: an outbound phone checks bACKthrow, an
		// inbound one checks getRecvACK. It is rescheduled after WAIT_ACK_DELAY and never queued
		// here.
		if ((sr.type == EVENT_SEND_REINVITE) && (this.phone.isOutbound() ? this.bACKthrow : 
			(this.phone.getRecvACK() == false)))// ACK not yet handled: retry the re-INVITE later
		{
			FwService.getInstance();
			FwService.timer.schedule(new WaitAckAndSendInvite(sr), WAIT_ACK_DELAY);
			return;
		}
		synchronized(this.lstSr)
		{
			if (this.lstSr.size() > MAX_REQUEXT_WAIT)
			{
				Dump.out.error("InviteHandler Event stack is full... Can not send request " + sr + "; tblSentMethod.size()=" + this.tblSentMethod.size());
				return;
			}
			this.lstSr.add(sr);
		}
		synchronized(this){
			// The request is also posted via putObject only when at most one packet is stacked;
			// otherwise it waits in lstSr for a later eventStartWait.
			if (sizeStackedPacket() <= 1) this.putObject(sr);
		}
	}
	public static int WAIT_ACK_DELAY = 60;
	class WaitAckAndSendInvite extends TimerTask
	{
		final public SendRequestEvent sre;
		public WaitAckAndSendInvite(SendRequestEvent sre)
		{
			this.sre = sre;
		}
		public void run()
		{
			// Waits on the phone, then goes through putSendRequest again, which repeats the ACK
			// check and may reschedule the request once more.
			InviteHandler.this.phone.waitSpeak();
			InviteHandler.this.putSendRequest(sre);
		}
	}
 	/**
 	 * Type codes dispatched by eventStartWait. DTMF relay carries a Dtmf in ctt, NOTIFY the event
 	 * name in ctt, the REFER response a ReferData in ctt, DTMF a Character in obj, and re-INVITE a
 	 * Boolean in obj.
 	 */
 	public static final int EVENT_SEND_REINVITE = 1, EVENT_SEND_DTMF_RELAY = 2, EVENT_SEND_NOTIFY = 3, 
 							EVENT_DO_REFER_RESPONSE = 4, EVENT_SEND_SESSIONTIMER = 5, EVENT_SEND_DTMF = 6;
	
	public void changePhaseTerminated(int type, int reason)
	{
		super.changePhaseTerminated(type, reason);
		// After the normal termination, type 5 with reason 0 can block the calling thread for the
		// configured delay. This happens only when the user's line interface is of this
		// subscription data type and the room still holds a talker for that user; errors are
		// logged.
		if (Setting.INOCOVA_DISCONNECT_DELAY > 0){
			if (type == 5 && reason == 0)
			{
				try
				{
					TelephoneEventManager event = this.phone.getTelephoneEventManager();
					if (event instanceof User){
						if (FwService.rscman.getSlaInterface(((User)event).pnumber) instanceof InocovaLineInfoSubscribeData){
							Room room = ((User)event).getRoom();
							if(room.roomman.getRoomHasTalker(((User)event).getUser(), room) != null){
								Thread.sleep(Setting.INOCOVA_DISCONNECT_DELAY);
							}
						}
					}}
				catch (Throwable e) { Dump.out.error("", e); }
			}
		}
	}
	public void throwSdpNoAudioMediaDescription(String msg, SIPpacket packet) throws Exception
	{
		// Sender type "2" gets a plain 488 and "3" gets a 488 with a 304 Warning naming the
		// interface address when one is set. Any other type gets SdpInvalidException without a
		// prepared response.
		if ("2".equals(senderType)){
			/*
			*	case : SDP medianame no "audio"
			*/
			final SIPpacket response = composeResponsePacket(packet, 488, null, null);
			throw new SdpUnsupportedMediaException(response);
		}else if ("3".equals(senderType)){
			final SIPpacket response = composeResponsePacket(packet, 488, null, null);
			String ip = RouteAttributeNttNGN.ifaddr;
			if(ip!=null && ip.length()>0) {
				response.header.add("Warning", "304 " + ip + " \"Media type not available\"");
			}
			throw new SdpUnsupportedMediaException(response);
		}else throw new SdpInvalidException(msg);
	}
	public void throwSdpZeroPortNumber(SIPpacket packet) throws Exception
	{
		// Same mapping as for missing audio, used when an SDP port is zero.
		if ("2".equals(senderType)){
			/*
			 *	case : SDP port number is zero
			*/
			final SIPpacket response = composeResponsePacket(packet, 488, null, null);
			throw new SdpUnsupportedMediaException(response);
		}else if ("3".equals(senderType)){
			final SIPpacket response = composeResponsePacket(packet, 488, null, null);
			String ip = RouteAttributeNttNGN.ifaddr;
			if(ip!=null && ip.length()>0) {
				response.header.add("Warning", "304 " + ip + " \"Media type not available\"");
			}
			throw new SdpUnsupportedMediaException(response);
		}else throw new SdpInvalidException("Invalid SDP content: Port number is zero.");
	}
	public void throwUnsupportedIPv6Exception(String errmsg, SIPpacket packet) throws Exception
	{
		// Every sender type gets a 488 inside SdpUnsupportedMediaException; only type "3" adds a
		// 300 Warning.
		if ("3".equals(senderType)){
			final SIPpacket response = composeResponsePacket(packet, 488, null, null);
			String ip = RouteAttributeNttNGN.ifaddr;
			if(ip!=null && ip.length()>0) {
				response.header.add("Warning", "300 " + ip + " \"Incompatible network protocol\"");
			}
			throw new SdpUnsupportedMediaException(response);
		}
		final SIPpacket response = composeResponsePacket(packet, 488, null, null);
		throw new SdpUnsupportedMediaException(response);
	}
	public void checkPayloadInSDPcontent(Sdp sdp, SIPpacket packet, String allPayload) throws Exception
	{
		// Only for sender type "3", the payload list must contain the token 0. "0" alone passes,
		// and "8 0 101" passes through " 0 ". "8 101" gets a 488 with a 305 Warning.
		if (false == "3".equals(senderType))
			return;
		String payList = allPayload.trim();
		if ("0".equals(payList)) return;
		if(!payList.startsWith("0 ") && !payList.endsWith(" 0") && !(payList.indexOf(" 0 ") > 0))
		{
			SIPpacket response = composeResponsePacket(packet, 488, null, null);
			String ip = RouteAttributeNttNGN.ifaddr;
			if(ip!=null && ip.length()>0) {
				response.header.add("Warning", "305 " + ip + " \"Incompatible media format\"");
			}
			throw new SdpUnsupportedMediaException(response);
		}
	}
	/*
	 * 	reads the sender type; when DISCONNECT_HAS_UKNOWN_MEDIA is set, non-audio media from sender type 3 gets 488
	 */
	public void preCheckSDPcontent(Sdp sdp, SIPpacket packet) throws Exception
	{
		// The sender type is read here as well, so it is known even when this runs before
		// procINVITE has set it.
		if (this.senderType == null){
			this.senderType = packet.header.get(X_PBX_Sender);
			if (this.senderType == null) this.senderType = "";
		}
		if (DISCONNECT_HAS_UKNOWN_MEDIA == false) return;
		if (false == "3".equals(senderType)) return;
		// Any m= line whose media name is not audio ends the check with a 488; the first such line
		// decides.
		SdpTableMediaDescription mdesc = sdp.takeMediaDesc();
		for (int i=0; i<mdesc.size(); i++){
			MediaDescription item
			= (MediaDescription) mdesc.get(i);
			String media = item.medianame;
			if (!"audio".equals(media)){//m=の後が"audio"以外の場合とりあえずfax等は488返す
				SIPpacket response = composeResponsePacket(packet, 488, null, null);
				String ip = RouteAttributeNttNGN.ifaddr;
				if(ip!=null && ip.length()>0) {
					response.header.add("Warning", "304 " + ip + " \"Media type not available\"");
				}
				throw new SdpUnsupportedMediaException(response);
			}
		}
	}
	protected void nativeEvent(int w, String str){
		switch (w){
			// The string must parse as an int; the value is cast to short, stored as the Q.850
			// code, the phase is marked as an error and the call is put on hook. A parse failure
			// is only logged.
			case 1000:{
				try{
					int qcode = Integer.parseInt(str);
					this.phone.setQ850Code((short)qcode);
					this.ssphase.error = SipTelephone.DEFAULT_TERM_CODE;
					this.ssphase.result = 1;
					this.doOnHook();
				}catch(Exception e){
					Dump.out.error("", e);
				}
			}break;
			default:{
				Dump.out.error("Unknown native event:" + w + ":" + str);
			}break;
		}
	}
	/*
	 * 　REFERにnotifyをつけないとき
	 */
	public void doResponseReferred(ReferRecord r, int res)
	{
		// Both flags default to true. The first suppresses every REFER result, and the second
		// suppresses only provisional results below 200.
		if (false == env.getFlag("refer.notify.sipflag", true)) return;
		if (res < 200 && false == env.getFlag("refer.notify.sipflag.1xx", true)) return;
		super.doResponseReferred(r, res);
	}
	
	public void eventSessionTimerRefresh(int expiresVal)
	{
		// The refresh is queued and not sent here; eventStartWait later calls sendRefreshRequest.
		putSendRequest(new SendRequestEvent(EVENT_SEND_SESSIONTIMER, null, null));
	}

	public void sendSignal(char signal) throws Exception
	{
		// The digit is queued as EVENT_SEND_DTMF with the Character in obj, and eventStartWait
		// passes it to doPush.
		putSendRequest(new SendRequestEvent(EVENT_SEND_DTMF, new Character(signal), null));
	}
	/**
	 * Set when the session timer is scheduled; zero means it was never started, and the delay mode
	 * then stays off.
	 */
	protected long sessionTimerStart = 0;
	protected void scheduleSessionTimer()
	{
		this.sessionTimerStart = System.currentTimeMillis(); 
		super.scheduleSessionTimer();
	}
	/**
	 * The delay mode applies only with a running timer that was started, refresher 0, and
	 * net.sip.sesstimer.disconnect.expires set to "true". The deadline is start + (expires −
	 * periodPreExpire)·1000 ms; with expires 1800 and periodPreExpire 32, that is start + 1768000.
	 */
	public boolean disconnectSessionTimerDelayMode(){
		if (this.sesstimer != null)
		if (this.sessionTimerStart > 0){
			if (this.sesstimer.refresher == 0)
			if ("true".equals(env.getStr("net.sip.sesstimer.disconnect.expires"))){//遅らせる
				/*
				* Session-Expiresに設定された値 後切断　この設定時の専用
				*/
				long timerValue = (this.sesstimer.expires - this.sesstimer.periodPreExpire)*1000;
				long now = System.currentTimeMillis();
				long total = (this.sessionTimerStart + timerValue) - now;
				TelephoneEventManager event = this.phone.getTelephoneEventManager();
				if (event instanceof Talker){
					final Talker talker = (Talker) event;
					Dump.out.debug("Raise DISCONNECTED event. Session Timer Delay Mode " + talker);
					// A deadline that has already passed posts event 11 at once; otherwise it is
					// posted after the remaining time. Returning true makes the callers skip their
					// normal handling.
					if (total <= 0)
						talker.postRoomEvent(11, null);
					else talker.postRoomEventDelay(11, null, total);
					return true;
				}
			}
		}
		return false;
	}
	public void eventSessionTimerExpired()
	{
		if (this.disconnectSessionTimerDelayMode()) return;
		super.eventSessionTimerExpired();
	}
	protected void procUPDATE(boolean received, SIPpacket packet) throws Exception
	{
		// Only received UPDATEs for this route-attribute type are answered here. Their SDP is
		// analysed, and the failures map to 488 for unsupported media or IPv6, and to 415 for
		// anything else.
		if ( received == true )
		{
			if ( Dump.DEBUG ) Dump.out.debug("InviteHandler.procUPDATE() " + attrib);
			
			if ( attrib instanceof RouteAttributeNTTCom )
			{
				if ( Dump.DEBUG ) Dump.out.debug("InviteHandler.procUPDATE() NTTCom.");
				// UPDATE support for NTT Com
				SIPpacket pack;
				Sdp sdp = null;
				
				final Sdp csdp = (Sdp) (Object) Content.getContent(packet.content, "application/sdp");
				if ( csdp != null )
				{
					try
					{
						this.analyzeSDPcontent(csdp, packet);
					}
					catch(SdpUnsupportedMediaException ex)
					{
						pack = ex.getResponsePacket();
						// If the exception carries no response, a plain 488 is built.
						if ( pack == null )
							pack = this.composeResponsePacket(packet, 488, null, null);
						this.sendSipPacket(pack, pack.apResponsable, 0, 0, 0);
						return;
					}
					catch (UnsupportedIPv6Exception ex)
					{
						pack = this.composeResponsePacket(packet, 488, null, null);
						this.sendSipPacket(pack, pack.apResponsable, 0, 0, 0);
						return;
					}
					catch(Exception ex)
					{
						pack = this.composeResponsePacket(packet, 415, null, null);
						this.sendSipPacket(pack, pack.apResponsable, 0, 0, 0);
						return;
					}
					sdp = this.getSDP();
				}

				// The 200 carries the handler's current SDP when the UPDATE had one, or no body
				// otherwise; before phase 4 with rel100 set, 100rel is added.
				pack = this.composeResponsePacket(packet, 200, this.urlContactMine, (Content) (Object) sdp);
				if ( this.ssphase.phase < 4 )
					if ( this.rel100 != null )
						pack.header.update("Supported", "100rel");
				
				this.sendSipPacket(pack, pack.apResponsable, 0, 0, 0);
				return;
			}
		}
		else
		{
			/*
			 *  Session-Expiresに設定された時間後に切断 それを遅らせるモード
			 */
			if (packet.responsecode >= 300)
			{
				// A failure response (300 or more) to our own UPDATE can be absorbed by the
				// session-timer delay mode instead of the superclass handling.
				if (this.disconnectSessionTimerDelayMode()) return;
			}
		}
		super.procUPDATE(received, packet);
	}
	/*
	 *  adds Supported, Session-Expires and Min-SE headers for the session timer
	 * @param SIPpacket packet このmethod呼び出し前のpacket(INVITE等）
	 */
	protected void setSessionTimerHeaders(SIPpacket packet)
	{
		// Without a session timer no header is added. An initial request from the calling side
		// (statSide 0, offer not yet accepted) sends only the expiry, or adds the configured
		// refresher and stores it.
		if ( this.sesstimer == null ) return;
		// add Supported by Session-Timer
		packet.header.update("Supported", "supported", "timer");
		
		if (this.statSide == 0 && !this.sesstimer.bAccepted )
		{
			String setRefresher = this.env.getStr("net.sip.sesstimer.refresher");
			if (setRefresher==null)
			{
				packet.header.add("Session-Expires", "session-expires", Integer.toString(this.sesstimer.expires) );
			}
			else
			{
				this.sesstimer.setRefresher(setRefresher);
				packet.header.add("Session-Expires", "session-expires", Integer.toString(this.sesstimer.expires) + ";" + "refresher" + "=" + setRefresher );
			}
		}
		else
		{
			// In every other case the refresher is stated explicitly: 0 gives uac, and any other
			// value gives uas.
			final String refresher = (this.sesstimer.refresher == 0) ? ";"+"refresher"+"=uac" : ";"+"refresher"+"=uas";
			
			packet.header.add("Session-Expires", "session-expires", Integer.toString(this.sesstimer.expires) + refresher);
		}
		
		// Min-SE is added only when bSetMinSE is set, with expiresMin as its value.
		if ( this.sesstimer.bSetMinSE )
			packet.header.add("Min-SE", "min-se", Integer.toString(this.sesstimer.expiresMin));
	}
}
