/*
 * Base record for one SIP subscription held by the PBX, built on SubscribeRecord. The subscribing
 * user is taken from the requester URI at construction. initialize then binds the handler frame
 * looked up by srid, derives the target user from the target URI, and calls parseContent, so
 * anything that reads frame or targetuser needs initialize to have returned true first. Subclasses
 * supply the virtual resource name and the SubscribeEvenInterface that handles subscribe, refresh
 * and unsubscribe events. They also override makeContent to build NOTIFY bodies. isSameRecord lets
 * a caller match a new subscription against one it already holds.
 */
package com.galvetix.pbx.fw.resource;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.net.sip.subscribe.SubscribeRecord;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.util.StringUtil;

abstract public class SubscribeData extends SubscribeRecord
{
	public static final byte RESTYPE_BLF = 0;
	public static final byte RESTYPE_PARK = 1;
	public static final byte RESTYPE_PLAN = 2;
	public static final byte RESTYPE_REC = 3;
	
	public static final String EVENT_X_TTHD_CALL_RECORDING = "x-tthd-call-recording";
	public static final String EVENT_X_TTHD_CALL_FORWARDING = "x-tthd-call-forwarding";
	public static final String EVENT_X_TTHD_CALL_FOWARDING = "x-tthd-call-fowarding";
	public static final String EVENT_SIMPLE_MESSAGE_SUMMARY = "message-summary";
	
    public String vPbxUser;
    public RoomManager roomman;
	public final String pbxuser;// リソースを監視しているユーザ
	/**
	 * User part of the target URI with its domain; it is set only by a successful initialize.
	 */
	public String targetuser;
	
	
	public SubscribeFrame frame;
	

	
	public SubscribeData(SIPsession session, SIPpacket ssmsg) {
		super(session, ssmsg);
		// The converted target is discarded here; targetuser is not set until initialize.
		SipUtil.sipurlToUser(targetUri);
		this.pbxuser = SipUtil.sipurlToUser(requesterUri);

		if(Dump.DEBUG) Dump.out.debug("SubscribeData() " + this.getClass().getName());
		
	}
	
	/**
	 * Builds a record from a user name alone. parseContent runs at once, while frame, content and
	 * targetuser are still unset, so overrides must cope with those being null.
	 */
	public SubscribeData(String pbxuser) {
		this.pbxuser = pbxuser;
		parseContent();
	}
	
	
	public String toString() {
		StringBuffer buff = new StringBuffer(40);
		buff.append(StringUtil.getRightLastOf(this.getClass().getName(), "."));
		buff.append('{');
		buff.append(this.pbxuser);
		buff.append(',');
		buff.append(this.requesterUri);
		buff.append('}');
		return buff.toString();
	}
	
	
	/**
	 * Throws NullPointerException unless initialize has already bound a frame.
	 */
	public String getSubscriberIP() {
		return frame.apTarget.szAddr;
	}
	
	/**
	 * 登録したユーザの名前を返す
	 * @return String pbxuser
	 */
	public String getPbxUser() {
		return pbxuser;
	}

	
	/**
	 * Returns false when no SubscribeFrame is registered under srid, and then neither targetuser
	 * nor parseContent is touched. A null contents is only logged and is still stored.
	 */
	public boolean initialize(Content contents) {
		if(contents == null)
			if(Dump.DEBUG) Dump.out.debug(" contents = null ");
		this.content = contents;
		this.frame = SubscribeFrame.getSubscribeHandler(srid);
		
		if(this.frame == null)
			return false;
		
		
		this.targetuser = SipUtil.sipurlWithDomainToUser(this.targetUri);

		parseContent();

		return true;
	}
	
	public void release() {
	}
	
	public void handlerClosed() {
	}
	
	public NotifyHandler notifyHandler()
	{
		return null;
	}
	
	public boolean isManualSubscribe()
	{
		return false;
	}
	
	public boolean lineseize() {
		return false;
	}
	
	public String getErrorResponseCode()
	{
		return "";
	}
	
	public String getNotifyEventType()
	{
		return EVENT_SIMPLE_MESSAGE_SUMMARY ;
	}
	
	public String getPhoneAddrPort()
	{
		// Requires hRequester to be a SubscribeHandler; any other type throws ClassCastException.
		return ((SubscribeHandler)hRequester).apTarget.toString();
	}

	public void parseContent()
	{
		
	}
	
	public Object makeContent()
	{
		// The base version always throws, so every subclass that sends a body must override it.
		throw new IllegalStateException("make Content(). Implement this method.");
	}
	
	
	abstract public void makeVirtualResourceName();

	abstract public SubscribeEvenInterface getSubscribeEventInterface();
	
	
	/**
	 * Two records match only if they share the concrete class, pbxuser, requesterUri (two nulls
	 * count as equal) and targetuser.
	 */
	public boolean isSameRecord(SubscribeData that)
	{
		if(this.getClass().equals(that.getClass()) == false)return false;
		if(this.pbxuser.equals(that.pbxuser) == false)return false;
		
		if(this.requesterUri == null)
		{
			if(that.requesterUri != null)
				return false;
		}
		else
		{
			if(this.requesterUri.equals(that.requesterUri) == false)
				return false;
		}
		
		if(this.targetuser.equals(that.targetuser) == false)return false;
		
		return true;
	}
	
	public Content content;
	
	public static char[] LFCR = "\r\n".toCharArray(); 

}
