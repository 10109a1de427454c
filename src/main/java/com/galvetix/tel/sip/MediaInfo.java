/*
 * Keeps the negotiated state of one SIP media stream, updates it from a received SDP media section
 * and builds the local media section to send. analyzeSdp reads the following from the peer's SDP
 * into the instance fields: the connection address, the direction attributes, the port, a DTLS
 * fingerprint or SDES crypto line, and the ICE credentials. It retargets the RTP sender when the
 * address or port changed, then hands the payloads and the resulting crypto and ICE values to the
 * subclass hooks. newMediaDesc reads cryptoSend, bDtlsActive and the ICE send fields to write the
 * outgoing section. The SDES crypto update and the handoff of crypto and ICE changes run under a
 * lock on InviteHandlerBase.class.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.AddressCommon;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpDescription;
import com.galvetix.net.content.application.sdp.SdpUnsupportedMediaException;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpUtil;
import com.galvetix.tel.sip.stack.jni.InviteHandler;
import com.galvetix.tel.sip.stack.jni.RTPreceiverExN;
import com.galvetix.tel.sip.stack.jni.RTPsenderExN;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.Base64Util;
import com.galvetix.util.StringUtil;

public abstract class MediaInfo
{
	/**
	 * Peer address that analyzeSdp uses in place of any c= address when the phone requires ICE.
	 */
	public static String DEFAULT_IPADDR = "127.0.0.1";
	/**
	 * When false, ICE credentials are read only until icePwdRecv is first set; when true, every
	 * analyzeSdp call rereads them.
	 */
	public static boolean ICE_UPDATE = false;
	/**
	 * ICE_LITE_IN forces the lite value passed to native to false for inbound calls; ICE_LITE_OUT
	 * passes the peer's lite flag through for outbound calls instead of true. Either one also adds
	 * a=ice-lite to the sent SDP for its direction.
	 */
	public static boolean ICE_LITE_IN = false;
	public static boolean ICE_LITE_OUT = false;

	/**
	 * Peer RTP address and port from the last analyzed SDP; a change in either makes analyzeSdp
	 * retarget the RTP sender.
	 */
	public String addrTheOther;
	public int portTheOther;
	
	public boolean onHoldFromZeroAddr = false;
	public boolean onHoldFromSendOnly = false;	
	/**
	 * Peer direction: 2 for sendonly, 3 for inactive, 0 when neither attribute is present.
	 */
	public byte bSendRecv = 0; 
	/**
	 * DTLS role: 0 until a new fingerprint arrives, then 2 if the peer sent a=setup:active and 1
	 * otherwise; newMediaDesc writes 0 as actpass, 1 as active and any other value as passive.
	 */
	public byte bDtlsActive = 0;

	public String cryptoSend = null; //when null, disabled. outgoing
	/**
	 * Set whenever cryptoRecv changes and cleared once analyzeSdp has turned the change into
	 * values for updateNativeCurrentPayload.
	 */
	public boolean bUpdatedCryptoRecv = false;
	public String cryptoRecv = null;       //when null, disabled. incoming
	/**
	 * Tag of the peer's a=crypto line, reused as the tag of the a=crypto line this side writes.
	 */
	public String cryptoTag = "1";

	public boolean iceLiteRecv = true;
	public String iceUfragRecv = null;
	public String icePwdRecv = null;
	public String iceUfragSend = null;
	public String icePwdSend = null;
	public String[] iceCandidates = null;
	/**
	 * newMediaDesc builds its single host candidate as CANDIDATE1 + TAG_INTERFACE + ' ' + port +
	 * CANDIDATE2.
	 */
	public static String CANDIDATE1 = "a=candidate:0 1 UDP 2113667327 ";
	public static String CANDIDATE2 = " typ host";
	public static String TAG_INTERFACE = "<$if:127.0.0.1>";
	public static boolean FINGERPRINT_MEDIADESC = false;
	public static boolean ICE_MEDIADESC = false;
	/**
	 * When true, newMediaDesc adds the a=setup line even while phone.getStatus() is 1.
	 */
	public static boolean DTLS_SET_SETUP_MID = false;

	public MediaInfo()
	{
	}

	/**
	 * Parses one received m= section md together with its session description des, with
	 * media-level attributes taking precedence. strSdpPublicIP is the fallback address when md has
	 * no usable c= line. Throws when the phone requires SRTP and no peer crypto is known after
	 * parsing.
	 */
	public void analyzeSdp(SipTelephone phone, InviteHandlerBase ihb, SdpDescription des, MediaDescription md, String strSdpPublicIP) throws SdpUnsupportedMediaException
	{
		String strNewAddress = null;

		if (false == phone.isIceRequired())
		{
			//Connection
			String conn = md.getValue('c');
			if (conn != null)
			{
				// Takes the last token of the c= line and drops any /ttl suffix, e.g. "c=IN IP4
				// host/127" gives "host".
				strNewAddress = conn.substring(conn.lastIndexOf(' ') + 1);
				int latestSlash = strNewAddress.indexOf('/');
				if (latestSlash > 0)
				{
					strNewAddress = strNewAddress.substring(0, latestSlash);
				}

				// A zero or .invalid address marks the peer as holding and is discarded, so
				// strSdpPublicIP becomes the address.
				if (false == strNewAddress.equals("0.0.0.0") && false == strNewAddress.endsWith(".invalid"))
					onHoldFromZeroAddr = false;
				else
				{
					strNewAddress = null;
					onHoldFromZeroAddr = true;
				}
			}

			if (strNewAddress == null)
				strNewAddress = strSdpPublicIP;
		}
		else
		{
			// With ICE required, the c= line is ignored and a fixed address is used.
			strNewAddress = MediaInfo.DEFAULT_IPADDR;
		}

		//same address?
		boolean bUpdateAddressNode = false;
		// A null address never clears addrTheOther; only a different non-null address replaces it
		// and requests a sender retarget.
		if (strNewAddress != null && strNewAddress.equals(this.addrTheOther) == false)
		{
			this.addrTheOther = strNewAddress;
			bUpdateAddressNode = true;
		}

		short bSendRecvPrevious = bSendRecv;
		// Checks media-level sendonly, then media-level inactive, then both again at session
		// level; the first one found wins.
		String sendonly = md.getValue("a=sendonly");
		if (sendonly != null)
			bSendRecv = 2;
		else
		{
			sendonly = md.getValue("a=inactive");
			if (sendonly != null)
			{
				bSendRecv = 3;
			}
			else
			{
				sendonly = des.getValue("a=sendonly");
				if (sendonly != null)
					bSendRecv = 2;
				else
				{
					sendonly = des.getValue("a=inactive");
					if (sendonly != null)
					{
						bSendRecv = 3;
					}
					else
						bSendRecv = 0;
				}
			}
		}

		//analyze m=audio 18290 RTP/AVP 0 8 101
		String strM = md.getValue('m');
		// Offsets into the m= line: for "m=audio 18290 RTP/AVP 0 8 101", iPort is 8, iTransport is
		// 14 and iPayloads is 22.
		int iPort = strM.indexOf(' ') + 1;
		int iTransport = strM.indexOf(' ', iPort) + 1; //RTP/AVP
		int iPayloads = strM.indexOf(' ', iTransport) + 1;
		int port = StringUtil.parseIntAsLongAsDigit(strM, iPort);
		// The fifth transport character is 'S' for RTP/SAVP and RTP/SAVPF and 'A' for RTP/AVP.
		char cTransportHead = strM.charAt(iTransport + 4);

		if (phone.isDtlsSrtpAvailable())
		{
			//a=fingerprint:sha-256 8A:85:B3:CB:AF:29:3F:31:ED:16:98:98:E3:2C:62:EA:A0:34:F5:21:F5:F2:B2:2C:41:B1:C4:FB:68:BB:92:C8
			String str = md.getValue("a=fingerprint:");
			String strSetup = md.getValue("a=setup:");
			if(str == null) {
				str = des.getValue("a=fingerprint:");
			}
			if(strSetup == null) {
				strSetup = des.getValue("a=setup:");
			}
			// The fingerprint text after the prefix becomes cryptoRecv, and the setup role is
			// re-evaluated only when that text changes.
			if (str != null)
			{
				str = str.substring("a=fingerprint:".length());
				if (!str.equals(this.cryptoRecv))
				{
					this.cryptoRecv = str;
					this.bUpdatedCryptoRecv = true;
					if(strSetup!=null && strSetup.equals("a=setup:active")){
						bDtlsActive = 2;
					}else{
						bDtlsActive = 1;
					}
				}
			}

			// With DTLS-SRTP in use, SDES crypto lines are removed from md.
			md.removeValue("a=crypto:");
		}
		else if (phone.isSrtpAvailable() == true && (false == InviteHandlerBase.SRTP_ONLY_SAVP || cTransportHead == 's' || cTransportHead == 'S'))
		{
			//a=crypto:1 AES_CM_128_HMAC_SHA1_32 inline:<key>|2^31|1:1
			String str = md.getValue("a=crypto:");
			// SDES applies when SRTP is available and either SRTP_ONLY_SAVP is off or the
			// transport is a SAVP variant; an absent a=crypto line clears a previously set
			// cryptoRecv.
			synchronized(InviteHandlerBase.class)
			{
			if (str != null)
			{
				md.removeValue("a=crypto:");

				// Splits the line after its tag, e.g. "a=crypto:1 AES_CM_128_HMAC_SHA1_80
				// inline:KEY" gives cryptoTag "1" and cryptoRecv "AES_CM_128_HMAC_SHA1_80
				// inline:KEY".
				int iSeparator1 = str.indexOf(' ');
				if (iSeparator1 >= 0)
				{
					//RTP/SAVP
					String strCrypto = str.substring(iSeparator1 + 1);
					if (strCrypto.equals(this.cryptoRecv) == false)
					{
						this.cryptoRecv = strCrypto;
						this.cryptoTag = str.substring("a=crypto:".length(), iSeparator1);
						this.bUpdatedCryptoRecv = true;
					}
				}
			}
			else
			{
				if (this.cryptoRecv != null)
				{
					this.cryptoRecv = null;
					this.bUpdatedCryptoRecv = true;
				}
			}
			}
		}
		else
		{
			//SRTP not used
			md.removeValue("a=crypto:");
		}


		//ICE
		String iceUfrag = null, icePwd = null;
		String[] iceCandidates = null;
		boolean bIceLite = false;

		if (phone.isIceAvailable() && (icePwdRecv == null || MediaInfo.ICE_UPDATE))
		{
			// ufrag and pwd are taken from the same level (md if it has a ufrag, else des), while
			// candidates are taken from md first and then from des.
			SdpDescription desIce = md;
			iceUfrag = md.getValue("a=ice-ufrag:");
			{
				if (iceUfrag == null)
				{
					desIce = des;
					iceUfrag = des.getValue("a=ice-ufrag:");
				}

				if (iceUfrag != null)
				{
					iceUfrag = iceUfrag.substring("a=ice-ufrag:".length());

					icePwd = desIce.getValue("a=ice-pwd:");

					if (icePwd != null)
					{
						icePwd = icePwd.substring("a=ice-pwd:".length());
						if (icePwd != null)
						{
							iceCandidates = md.getValueArry("a=candidate:");
							if (iceCandidates.length == 0)
								iceCandidates = des.getValueArry("a=candidate:");

							// Without any candidates, all of the ICE data is dropped.
							if (iceCandidates.length == 0)
							{
								iceCandidates = null;
								iceUfrag = null;
								icePwd = null;
							}
							else
							{
								String liteValue = desIce.getValue("a=ice-lite");						
								if (liteValue != null)
								{
									bIceLite = true;
								}
							}
						}
						else
							iceUfrag = null;
					}
					else
						iceUfrag = null;
				}
			}
		}

		// Checked after both keying paths, so a DTLS fingerprint also satisfies the SRTP
		// requirement.
		if (phone.isSrtpRequired() && this.cryptoRecv == null)
			throw new SdpUnsupportedMediaException("Invalid SDP content: expect RTP/SAVP.");

		if (this.portTheOther != port)
		{
			bUpdateAddressNode = true;
			this.portTheOther = port;
		}

		if (strNewAddress != null && AddressCommon.isIPv6Digits(strNewAddress))
		{
			//use ipV6 -- TODO
		}

		if (InviteHandlerBase.ONHOLD_SENDONLY)
		{
			// Only when ONHOLD_SENDONLY is set do sendonly and inactive count as hold.
			if (bSendRecv == 2 || bSendRecv == 3) //sendonly or inactive: stop sending
				this.onHoldFromSendOnly = true;
			else
				this.onHoldFromSendOnly = false;
		}
		else
			this.onHoldFromSendOnly = false;

		//-------

		RTPsenderExN sender = getRtpSender(phone);
		// Retargets the sender only when the address or port changed, both are set and ICE is not
		// available; directPhone is then flagged with 2.
		if (bUpdateAddressNode && addrTheOther!=null && portTheOther>0
			&& false == phone.isIceAvailable()
			)//NOTE MUST BE LATEST
		{
			//TODO split at ValidateCheckList
			sender.setTarget(addrTheOther, portTheOther, phone.getRtpResponsePort());
			if (phone.directPhone != null)
				phone.directPhone.setSdpNeedUpdated((byte)2);
		}

		// analyzePayload receives the text after the transport, e.g. "0 8 101".
		if (false == analyzePayload(phone, md, strM.substring(iPayloads)))
		{
		}

		//--------------------------
		//java -> native setting: XXX this process may be called before .check() ?

		short sCryptoSuite = -1;
		byte[] cryptoKey = null;
		String newCryptoRecv = null;

		// Turns a pending cryptoRecv change into native values. DTLS passes the fingerprint as
		// newCryptoRecv. SDES maps the suite to 1 for the _32 tag length or 2 for the _80 tag
		// length, with the decoded inline key. The suite is 0 when cryptoRecv is null or
		// unrecognized, and stays -1 when nothing changed.
		synchronized(InviteHandlerBase.class) //back share
		{

		if (phone.isDtlsSrtpAvailable())//TODO
		{
			if (bUpdatedCryptoRecv)
			{
				bUpdatedCryptoRecv = false;
				newCryptoRecv = this.cryptoRecv;
			}
		}
		else if (bUpdatedCryptoRecv)
		{
			if (cryptoRecv == null)
				sCryptoSuite = 0x0000; //disabled
			else if (cryptoRecv.startsWith("AES_CM_128_HMAC_SHA1_32"))
			{
				// For "AES_CM_128_HMAC_SHA1_80 inline:KEY|2^31|1:1", getKeyFromInline returns KEY,
				// which is then Base64-decoded.
				int iKey = cryptoRecv.indexOf("inline:", "AES_CM_128_HMAC_SHA1_32".length());
				if (iKey >= 0)
				{
					cryptoKey = Base64Util.decode(getKeyFromInline(cryptoRecv, iKey + "inline:".length()));
					sCryptoSuite = 0x0001;
				}
				else
				{
					sCryptoSuite = 0x0000; //disabled
					Dump.out.error("Unkown crypto="+cryptoRecv); 
				}
			}
			else if (cryptoRecv.startsWith("AES_CM_128_HMAC_SHA1_80"))
			{
				int iKey = cryptoRecv.indexOf("inline:", "AES_CM_128_HMAC_SHA1_80".length());
				if (iKey >= 0)
				{
					cryptoKey = Base64Util.decode(getKeyFromInline(cryptoRecv, iKey + "inline:".length()));
					sCryptoSuite = 0x0002;
				}
				else
				{
					sCryptoSuite = 0x0000; //disabled
					Dump.out.error("Unkown crypto="+cryptoRecv); 
				}
			}
			else
			{
				sCryptoSuite = 0x0000; //disabled
				// log only the suite name, never the key parameters
				int iSuiteEnd = cryptoRecv.indexOf(' ');
				Dump.out.error("Unkown crypto="+(iSuiteEnd >= 0 ? cryptoRecv.substring(0, iSuiteEnd) : cryptoRecv));
			}
			bUpdatedCryptoRecv = false;
		}

		if (iceUfrag != null)
		{
			// Unchanged ufrag, pwd and candidates are nulled, so ICE values reach native only when
			// they differ; a change is stored as the new receive state.
			if (iceUfrag.equals(this.iceUfragRecv) && icePwd.equals(this.icePwdRecv)
				&& ArrayUtil.equals(iceCandidates, this.iceCandidates)
				) //no change
			{
				iceUfrag = null;
				icePwd = null;
				iceCandidates = null;
			}
			else
			{
				this.iceUfragRecv = iceUfrag;
				this.icePwdRecv = icePwd;
				this.iceLiteRecv = bIceLite;
			}
		}

		} //back share

		boolean bIceLiteLocal = true;
		if (phone.bOutbound)
			bIceLiteLocal = MediaInfo.ICE_LITE_OUT ? bIceLite : true;
		else
			bIceLiteLocal = MediaInfo.ICE_LITE_IN ? false : bIceLite;
		// Null or -1 arguments mark the crypto and ICE parts that did not change in this call.
		updateNativeCurrentPayload(sender, sCryptoSuite, cryptoKey, (this.bDtlsActive == 1), newCryptoRecv,
			iceUfrag, icePwd, bIceLiteLocal,
			iceCandidates
			);
	}

	protected abstract void updateNativeCurrentPayload(RTPsenderExN sender, short sCryptoSuite, byte[] cryptoKey, boolean bDtlsActive, String newCryptoRecv, String iceUfrag, String icePwd, boolean bIceLite, String[] iceCandidates);

	public abstract void updateNativeCurrentPayload(SipTelephone phone);
	
	/**
	 * Returns the text from iStart up to the first '|' or space, whichever comes first, or to the
	 * end of the string; e.g. "KEY|2^31|1:1" gives KEY.
	 */
	public static String getKeyFromInline(String crypto, int iStart)
	{
		int iEndByte = crypto.indexOf(' ', iStart);
		if (iEndByte >= 0)
		{
			int iPipe = crypto.indexOf('|', iStart);
			if (iPipe >= 0 && iPipe < iEndByte)
				return crypto.substring(iStart, iPipe);
			else
				return crypto.substring(iStart, iEndByte);
		}
		else
		{
			int iPipe = crypto.indexOf('|', iStart);
			if (iPipe >= 0)
				return crypto.substring(iStart, iPipe);
			else
				return crypto.substring(iStart);
		}
	}

	protected abstract boolean analyzePayload(SipTelephone phone, MediaDescription md, String strPayloads);
	
	/**
	 * @throws IllegalStateException if the RTP port cannot be opened
	 */
	public MediaDescription newMediaDesc(SipTelephone phone, MediaInfo self, MediaInfo opponent, Object payloadSend, Object payloadOpponent) throws IllegalStateException
	{
		// With DTLS-SRTP and feedback, the transport is RTP/SAVPF with a fingerprint and, unless
		// status is 1, a setup role; without feedback it is RTP/AVP. Otherwise it is RTP/SAVP only
		// when an a=crypto line is written, which requires cryptoSend plus either peer crypto or
		// an outbound call.
		String fingerprintStr=null;
		String setupStr=null;
		String strTransport = null;
		if(phone.isDtlsSrtpAvailable()){
			if(phone.isFbAvailable())
			{
				if(cryptoSend != null)
				{
					fingerprintStr = "a=fingerprint:"+cryptoSend;
					if(phone.getStatus()!=1 || DTLS_SET_SETUP_MID){
						switch(bDtlsActive){
						case 0:
							setupStr = "a=setup:actpass";
							break;
						case 1:
							setupStr = "a=setup:active";
							break;
						default:
							setupStr = "a=setup:passive";
							break;
						}
					}
				}
				strTransport = "RTP/SAVPF";
			} else {
				strTransport = "RTP/AVP";
			}
		}else{
			if (this.cryptoRecv != null || (phone != null && phone.isOutbound())){
				if (cryptoSend != null)
				{
					fingerprintStr = "a=crypto:" + cryptoTag + cryptoSend;
				}
			}
			if (fingerprintStr == null)
				strTransport = "RTP/AVP";
			else
				strTransport = "RTP/SAVP";
		}

		MediaDescription md = new MediaDescription(getMediaType(), strTransport);

		StringBuilder strbuff = new StringBuilder(400);
		strbuff.append("m=").append(md.medianame).append(' ');

		int port = 0;
		// With no self, the local receiver port is advertised and 0 means it could not be opened;
		// with self, its stored peer port and address are written instead.
		if (self == null)
		{
			port = getRtpReceiver(phone).getLocalPort();
			if (port == 0)
				throw new IllegalStateException("Cannot open port. sid=" + (phone.ihb != null ? phone.ihb.sid : ""));
			strbuff.append(port);
		}
		else
		{
			strbuff.append(self.portTheOther);
		}
		strbuff.append(' ').append(md.transportname);

		newMediaDescAddPayloadSub(opponent, strbuff, payloadSend, payloadOpponent);
		newPayloadSub(phone, strbuff);
		md.add(strbuff.toString());

		// The c= line is written only when SdpUtil.MEDIA_C is set.
		if (SdpUtil.MEDIA_C)
		{
		if (InviteHandlerBase.ONHOLD_RETURN_ZERO_ADDRESS && this.onHoldFromZeroAddr)
			md.add("c=IN IP4 0.0.0.0");
		else
		{
			if (self == null)
				md.add("c=IN IP4 " + phone.myaddr);
			else
				md.add("c=IN IP4 " + self.addrTheOther);
		}
		}

		addPayloadToMediaDesc(phone, opponent, md, payloadSend, payloadOpponent);
		addPayloadTyMediaDescEx(phone, md, payloadSend);

		if (fingerprintStr != null)
		{
			md.add(fingerprintStr);
			if(setupStr != null) {
				md.add(setupStr);
			}
		}

		// ICE lines are added only when local ICE credentials exist, and rtcp-mux is offered with
		// them.
		if (iceUfragSend != null)
		{
			if (phone.bOutbound)
			{
				if (MediaInfo.ICE_LITE_OUT)
					md.add("a=ice-lite");//TODO tmp
			}
			else if (MediaInfo.ICE_LITE_IN)
					md.add("a=ice-lite");//TODO tmp

			md.add("a=ice-ufrag:" + iceUfragSend);
			md.add("a=ice-pwd:" + icePwdSend);
			md.add((new StringBuilder(100)).append(CANDIDATE1).append(TAG_INTERFACE).append(' ').append(port).append(CANDIDATE2).toString());
			md.add("a=rtcp-mux");
		}

		return md;
	}

	public void close(SipTelephone phone)
	{
		boolean bCrypto = false;
		// Decrements the shared crypto session count once per call when this stream had a send
		// key; each further call decrements it again.
		synchronized (phone.lockMedia)
		{
			if (cryptoSend != null)
				bCrypto = true;
		}
		if (bCrypto)
		{
			synchronized (InviteHandler.class)
			{
				InviteHandler.cryptoSessionTotal--;
			}
		}
	}

	public abstract String getMediaType();

	public abstract MediaInfo getMediaInfo(SipTelephone phone);

	public abstract RTPsenderExN getRtpSender(SipTelephone phone);
	public abstract RTPreceiverExN getRtpReceiver(SipTelephone phone);

	protected abstract void newPayloadSub(SipTelephone phone, StringBuilder strb);

	protected abstract void newMediaDescAddPayloadSub(MediaInfo opponent, StringBuilder strb, Object payloadOpponent, Object payloadSend);

	protected abstract void addPayloadToMediaDesc(SipTelephone phone, MediaInfo opponent, MediaDescription md, Object payloadOpponent, Object payloadSend);

	protected abstract void addPayloadTyMediaDescEx(SipTelephone phone, MediaDescription md, Object payloadSend);

	//TEST
	public static void main(String[] args)
	{
		// Decodes a fixed Base64 string and prints its signed byte values separated by commas.
		byte[] b = Base64Util.decode("MxX0XID/TjvIkcXYEotfUq0gm39QJ5VmHjoNIgFr");

		for (int i=0; i<b.length; i++)
		{
			System.out.print(b[i]);
			System.out.print(',');
		}
	}
	
}
