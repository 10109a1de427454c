/*
 * Adapts routing for one trunk type. Registration records get an empty contact user and an
 * X-PBX-Param header carrying the server address. Incoming From and Request-URI values are taken
 * from Remote-Party-ID (only with privacy=off) and from P-N-Dest-Discern. Contact user parts are
 * replaced by random values on calls and on unregistration. As an SdpEx it rejects offers that
 * lack an IP4 session connection, RTP/AVP audio or payload 0, and, while VIDEO is false, answers
 * non-audio streams of the last received SDP with port-0 m lines.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.common.MathUtil;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;
import com.galvetix.net.content.application.sdp.SdpUnsupportedMediaException;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPheaderTable;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.pbx.fw.route.RegRecord;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpEx;
import com.galvetix.util.StringUtil;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Route 拡張処理
 */

public class RouteAttributeNTTCom extends RouteAttribute implements SdpEx {
  
  /** ビデオのSDP要求に対し、利用許可をする動作を設定します。 */
  public static boolean VIDEO = false;
  
  // ============================================================================
  // ヘッダ上書き値
  // ============================================================================
  public static final String HEADER_P_N_DEST_DISCERN = "P-N-Dest-Discern";
  public static final String HEADERKEY_P_N_DEST_DISCERN = "p-n-dest-discern";
  
  /**
   * Searched for in the lowercased Remote-Party-ID, so it has to stay lowercase; being non-final,
   * a change here alters which headers processFromIn honours.
   */
  public static String PRIVACY_OFF = "privacy=off";
  
  // ============================================================================
  // コンストラクタ
  // ============================================================================
  public RouteAttributeNTTCom(String kindid, String classname, Properties prop) {
    super(kindid, classname, prop);
  }
  
  // ============================================================================
  // メソッド
  // ============================================================================
  // "b" + ランダム文字列 + 3 桁の連番 (000-999) のユーザ部を生成します。
  protected static String makeRegisterContactUserRandom(int num) {
    // The counter value is taken, then advanced and wrapped from 1000 back to 0 inside the lock,
    // so callers going through this method get distinct values until 1000 calls have passed.
    short cur;
    synchronized (Route.class) {
      cur = inc;
      inc++;
      if (inc > 999) inc = 0;
    }
    // Pads cur to three digits, so 7 becomes 007; with num=16, randstr is asked for 12 characters,
    // giving b, those characters, then the digits.
    String three = StringUtil.rightAlignment(String.valueOf(cur), 3, '0');
    String ret = "b" + MathUtil.randstr(num - 4) + three;
    return ret;
  }
  
  // ============================================================================
  // RegRecord 関係
  // ============================================================================
  
  /**
   * ダイナミックレジストレーションの RegistrationRecord 作成
   */
  public RegRecord newRegRecord(Route route, String user, String domain,
                                String contactUserAlt, long expires, int linetype,
                                String method, AddrPort apClient, String protocol,
                                Route route_category)
  {
    // Ignores route and contactUserAlt and passes an empty contact user, so records made here
    // carry no random contact user part.
    return new RegRecordNTTCom(user, domain, "", expires, linetype,
        method, apClient, protocol, route_category);
  }
  
  /**
   * 個別設定
   */
  public void setRegRecordParams(RegRecord reg) {
    // The superclass settings go first, so the X-PBX-Param set below keeps any value they put
    // there ahead of its own.
    super.setRegRecordParams(reg);
    
    // A record may arrive without a header table; one is created so the lookup and replace below
    // have a table to work on.
    if (reg.tblHeaders == null) {
      reg.tblHeaders = new SIPheaderTable();
    }
    
    // prefix is worked out from the existing X-PBX-Param and written back ahead of param.
    String headerX_PBX_Param = reg.tblHeaders.get("X-PBX-Param", "x-pbx-param");
    String prefix;
    if (headerX_PBX_Param == null) {
      prefix = "";
    } else if (headerX_PBX_Param.length() > 0) {
      prefix = headerX_PBX_Param + ',';
    } else {
      prefix = "";
    }
    
    // The destination is preferred; urlServer is used only when szDestination is null or empty.
    String serv = reg.szDestination;
    if (serv == null || serv.length() == 0) {
      serv = reg.urlServer;
    }
    if (serv != null && serv.indexOf(':') < 0) serv += ":5060";
    
    String param = "&pbx.type.d.server.addr=" + serv;
    
    reg.tblHeaders.replace("X-PBX-Param", "x-pbx-param", prefix + param);
  }
  
  // ============================================================================
  // Request-URI / To / From を置き換える場合に動作します。
  // ============================================================================
  public String processFromIn(Route route, Pattern p, String fromNumber, String fromDomain,
          SIPpacket reqin, RouteDistributor pbx)
  {
    // privacy=off の場合、Remote-Party-ID を使用して置き換えます。
    String rph = reqin.header.get("Remote-Party-ID","remote-party-id");
    // Without the header, or when privacy=off is absent from it, the From number passed in is
    // kept.
    if (rph != null) {
      // privacy=on は無視します。
      String lc = StringUtil.toLowerCase(rph);
      
      if (lc.indexOf(PRIVACY_OFF) >= 0) {
        // Remote-Party-ID に置き換えます。この場合 Remote-Party-ID のドメインは使用しません。
        String u = SipUtil.getUri(lc);
        // convURLtype rebuilds the extracted value as a sip: URL with pbx.rm.sv.proxy, using the
        // same flags as processToIn.
        u = SIPprotocol.convURLtype("sip:", u, pbx.rm.sv.proxy, true, false);
        return u;
      }
    }
    
    return fromNumber;
  }
  
  public String processFromOut(Route route, Pattern p, String fromNumber, String fromDomain,
          RouteDistributor pbx)
  {
    // nop.
    return fromNumber;
  }
  
  public String processToIn(Route route, Pattern p, String toNumber, String toDomain,
          SIPpacket reqin, RouteDistributor pbx)
  {
    // P-N-Dest-Discern の値を Request-URI に使います。
    String dd = reqin.header.get(HEADER_P_N_DEST_DISCERN, HEADERKEY_P_N_DEST_DISCERN);
    // Unlike Remote-Party-ID, this header value is handed to convURLtype whole, without URI
    // extraction; a missing or empty header keeps toNumber.
    if (dd != null && dd.length() > 0) {
      String u = SIPprotocol.convURLtype("sip:", dd, pbx.rm.sv.proxy, true, false);
      return u;
    }
    
    return toNumber;
  }
  
  public String processToOut(Route route, Pattern p, String toNumber, String toDomain,
          RouteDistributor pbx)
  {
    // nop.
    return toNumber;
  }
  
  // ============================================================================
  // 個別修正処理
  // ============================================================================
  // ----------------------------------------------------------------------------
  // Contact ヘッダのユーザ部をランダムな値で上書きします。
  // ----------------------------------------------------------------------------
  public void execAttributeForInbound(RouteDistributor pbx, InviteHandlerBase handlerIn) {
    // The superclass runs first, so the Contact URL set next is applied after whatever the
    // superclass does.
    super.execAttributeForInbound(pbx, handlerIn);
    
    String random = makeRegisterContactUserRandom(16);
    // The Contact host is this handler's own address apMine; the user part is b, a random part and
    // a three-digit counter.
    handlerIn.setUserContactUrl("sip:" + random + '@' + handlerIn.apMine.toString());
  }
  
  public void execAttributeForOutbound(RouteDistributor pbx, SipCallParam param) {
    super.execAttributeForOutbound(pbx, param);
    
    String random = makeRegisterContactUserRandom(16);
    // Only the user part is stored, under sc.contact.userinfo in the call parameters; no host is
    // added here.
    param.setExEnv("sc.contact.userinfo", random);
  }
  
  
  public void onRegisterEvent(boolean isOnRegister, RegisteredRecordClient rec) {
    if (! isOnRegister) {
      // 登録解除時、記録中の Contact ヘッダを新しいランダムなユーザ部に置き換えます。
      rec.urlOriginal = "sip:" + makeRegisterContactUserRandom(16) + '@' + rec.apInterface.toString();
    }
  }
  
  public void arrangeSdp(Sdp sdp, InviteHandlerBase handler) {
    // With no SDP received yet, or no media descriptions in it, the answer is left unchanged.
    Sdp lastrcv = handler.getLastReceivedSdp();
    if (lastrcv == null) {
      return;
    }
    SdpTableMediaDescription old = lastrcv.takeMediaDesc();
    SdpTableMediaDescription now = sdp.takeMediaDesc();
    
    if (old == null) return;
    
		
		// ビデオ（動画）を落とす
		if ( !VIDEO ) {
			for ( int rid = 0; rid < old.size(); rid++ ) {
				MediaDescription a = (MediaDescription)old.get(rid);
				if ("audio".equals(a.medianame) == false) {		// audio グループ以外は、無効にする
					String m = a.getValue('m');		// 「m=video 0 RTP/AVP 34」
					if ( m != null ) {
						// p1 and p2 are the first two spaces, so only the port is swapped: m=video
						// 5004 RTP/AVP 34 becomes m=video 0 RTP/AVP 34, port 0 marking the stream
						// as refused.
						int p1 = m.indexOf(' ');
						int p2 = m.indexOf(' ', p1 + 1);
						MediaDescription b = new MediaDescription();
						b.replaceValue('m', m.substring(0, p1 + 1) + "0" + m.substring(p2));
						// The new description holds only this m value and is appended to the
						// answer's media table, one per non-audio stream in received order.
						now.add(b);
					}
				}
			}
		}
	}
  
  // ----------------------------------------------------------------------------
  // SDP が受け入れられない場合は SdpUnsupportedMediaException を throw します。
  // ----------------------------------------------------------------------------
  
  public void analyzeSdp(Sdp sdp, SIPpacket req, InviteHandlerBase handler) throws Exception {
    // Only the session-level c line is examined; a media-level c line does not satisfy this check.
    String conn = sdp.takeSessionDesc().getValue('c');
    if (conn == null) {
      throw new SdpUnsupportedMediaException("Invalid SDP content: 'c' is not found.");
    }
    int p1 = conn.indexOf(' ');
    
    if (p1 < 0) {
      throw new SdpUnsupportedMediaException("Invalid SDP content: 'c' is invalid." + conn);
    }
    if (conn.length() < p1 + 4) {
      throw new SdpUnsupportedMediaException("Invalid SDP content: 'c' is invalid." + conn);
    }
    // check IP4
    if (conn.charAt(p1+1) != 'I' || conn.charAt(p1+2) != 'P' || conn.charAt(p1+3) != '4') {
      throw new SdpUnsupportedMediaException("Invalid SDP content: 'c' is invalid." + conn);
    }
    
    SdpTableMediaDescription mt = sdp.takeMediaDesc("audio");
    String organize = mt.getValue('m');
    if (organize == null) {
      throw new SdpUnsupportedMediaException("Invalid SDP content: 'm' is not found.");
    }
    // "m=audio" の解析  audioポート番号 アプリ通信プロトコル コーデック(n種)
    p1 = organize.indexOf(' ') + 1;
    int p2 = organize.indexOf(' ', p1) + 1;	// protocol
    int p3 = organize.indexOf(' ', p2) + 1;	// codec
    
    StringUtil.parseIntAsLongAsDigit(organize, p1);
    // プロトコルまたはコーデックが指定されてないなら異常
    if (p2 == 0 || p3 == 0) {
      throw new SdpUnsupportedMediaException("Invalid SDP content: 'm' is not found.");
    }
    // audioprotocol is the text between the second and third spaces (RTP/AVP above), audiocodec
    // the rest (0 8).
    String audioprotocol = organize.substring(p2, p3-1);
    String audiocodec = organize.substring(p3);

    // Payload 0 has to appear as a whole token: 0, 0 8, 8 0 and 8 0 18 pass, while 8 18 or 10
    // fail.
    if (audiocodec.equals("0") || (audiocodec.indexOf(" 0 ") > 0) || audiocodec.startsWith("0 ") || audiocodec.endsWith(" 0")) {
      // ok
    } else {
      // A missing payload 0 is refused with a 488 response built from the request, rather than
      // with a message text.
      throw new SdpUnsupportedMediaException(handler.composeResponsePacket(
          req, 488, null, null));
    }
    // The transport is compared case-insensitively and only after the codec test, so an offer
    // failing both gets the 488 above.
    if ( !"RTP/AVP".equalsIgnoreCase( audioprotocol ) ) {
      throw new SdpUnsupportedMediaException( "Invalid transport for NCOM: transport="+ audioprotocol );
      
    }
   }
  
  /**
   * 相手の Allow ヘッダに UPDATE があれば UPDATE、なければ INVITE を
   * セッションタイマーの method に設定します。
   */
  public void processAllowForSessionTimerMethod(InviteHandlerBase handler,
                                                SIPpacket res)
  {
    // Without a session timer there is nothing to set; the UPDATE test is a case-sensitive
    // substring search, and an absent Allow header selects INVITE.
    if (handler.sesstimer == null) return;   // no sessiontimer
    String allow = res.header.get("Allow", "allow");
    if (allow != null) {
      if (allow.indexOf("UPDATE") < 0) {
        handler.sesstimer.method = SIPheader.REQ_INVITE;
      } else {
        handler.sesstimer.method = SIPheader.REQ_UPDATE;
      }
    } else {
      handler.sesstimer.method = SIPheader.REQ_INVITE;
    }
  }
}
