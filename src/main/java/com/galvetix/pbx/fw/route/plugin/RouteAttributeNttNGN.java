/*
 * Adapts routing for another trunk type. The constructor sets a flag property in propOutbound, and
 * registration records get a fresh random contact user. Incoming From comes from the first
 * P-Asserted-Identity entry and the Request-URI from P-Called-Party-ID, while Contact user parts
 * are randomised on calls and on unregistration. On registration, if the static ifaddr is still
 * unknown, an IfGetThread is posted to the event runner to fetch it from the proxy. While VIDEO is
 * false, SDP answers refuse non-audio streams with port-0 m lines, and analyzeSdp accepts any
 * offer.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.common.MathUtil;
import com.galvetix.net.AddrPort;
import com.galvetix.net.AddressCommon;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.RegRecord;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteAttribute;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpEx;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventRunnerBase;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Route 拡張処理
 */

public class RouteAttributeNttNGN extends RouteAttribute implements SdpEx {
  
  /** ビデオのSDP要求に対し、利用許可をする動作を設定します。 */
  public static boolean VIDEO = false;
  
  // ============================================================================
  // ヘッダ上書き値
  // ============================================================================
  public static final String HEADER_P_CALLED_PARTY_ID = "P-Called-Party-ID";
  public static final String HEADERKEY_P_CALLED_PARTY_ID = "p-called-party-id";
  public static final String HEADER_P_ASSERTED_IDENTITY = "P-Asserted-Identity";
  public static final String HEADERKEY_P_ASSERTED_IDENTITY = "p-asserted-identity";
  
  // ============================================================================
  // コンストラクタ
  // ============================================================================
  public RouteAttributeNttNGN(String kindid, String classname, Properties prop) {
    super(kindid, classname, prop);
    
    // Set after the superclass constructor, so this value overwrites whatever propOutbound held
    // for that key at that point.
    propOutbound.setProperty("net.sip.ntt-ngn.use", "true");
  }
  
  // ============================================================================
  // メソッド
  // ============================================================================
  // "b" + ランダム文字列 + 3 桁の連番 (000-999) のユーザ部を生成します。
  protected static String makeContactUserRandom(int num) {
    // The counter is read and advanced under the Route.class lock, wrapping after 999; num=16 asks
    // randstr for 12 characters, giving b, those characters and a padded counter such as 005.
    short cur;
    synchronized (Route.class) {
      cur = inc;
      inc++;
      if (inc > 999) inc = 0;
    }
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
    // Each record gets its own fresh random contact user; contactUserAlt and route are ignored.
    String contactUser = makeContactUserRandom(16);
    return new RegRecordNttNGN(user, domain, contactUser, expires, linetype,
        method, apClient, protocol, route_category);
  }
  
  
  // ============================================================================
  // Request-URI / To / From を置き換える場合に動作します。
  // ============================================================================
  public String processFromIn(Route route, Pattern p, String fromNumber, String fromDomain,
          SIPpacket reqin, RouteDistributor pbx)
  {
    // P-Asserted-Identity があれば、その先頭の URI で置き換えます。
    String rph = reqin.header.get(HEADER_P_ASSERTED_IDENTITY, HEADERKEY_P_ASSERTED_IDENTITY);
    if (rph != null && rph.length() != 0) {
      // Only the first entry is kept: <sip:0311112222@a>, <tel:0311112222> is cut before the
      // comma; a comma at position 0 is not cut.
      int j = rph.indexOf(',');
      if (j > 0) rph = rph.substring(0, j);
      
      // getUri extracts the URI from the entry before convURLtype rebuilds it as a sip: URL with
      // pbx.rm.sv.proxy.
      String u = SIPprotocol.convURLtype("sip:", SIPprotocol.getUri(rph), pbx.rm.sv.proxy, true, false);
      
      return u;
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
    // P-Called-Party-ID の値を Request-URI に使います。
    String dd = reqin.header.get(HEADER_P_CALLED_PARTY_ID, HEADERKEY_P_CALLED_PARTY_ID);
    // There are three outcomes: the header's URI, toNumber when the route has no routeRegRef, and
    // null when the route has one but the header is missing or empty.
    if (dd != null && dd.length() > 0) {
      dd = SIPprotocol.getUri(dd);
      String u = SIPprotocol.convURLtype("sip:", dd, pbx.rm.sv.proxy, true, false);
      return u;
    } else if (route.routeRegRef == null) {
      // not registered outbound trunk, ignore.
      return toNumber;
    }
    
    // cannot accept this packet message.
    return null;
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
    super.execAttributeForInbound(pbx, handlerIn);
    
    String random = makeContactUserRandom(16);
    // The superclass runs first; the Contact URL then uses a fresh random user at this handler's
    // address apMine.
    handlerIn.setUserContactUrl("sip:" + random + '@' + handlerIn.apMine.toString());
  }
  
  public void execAttributeForOutbound(RouteDistributor pbx, SipCallParam param) {
    super.execAttributeForOutbound(pbx, param);
    
    String random = makeContactUserRandom(16);
    // Only the user part is stored under sc.contact.userinfo; no host is added here.
    param.setExEnv("sc.contact.userinfo", random);
  }
  
  
  public void onRegisterEvent(boolean isOnRegister, RegisteredRecordClient rec) {
    if (! isOnRegister) {
      // 登録解除時、記録中の Contact ヘッダを新しいランダムなユーザ部に置き換えます。
      rec.urlOriginal = "sip:" + makeContactUserRandom(16) + '@' + rec.apInterface.toString();
    } else {
      // 登録時、インタフェースアドレスが未取得なら非同期で取得します。
      if (ifaddr == null) {
        // Each registration while ifaddr is null posts another lookup, so several can be queued;
        // processEvent rechecks ifaddr before sending.
        String dest = rec.szDestination;
        // The lookup target falls back to urlServer when szDestination is null or empty.
        if (dest == null || dest.length() == 0) dest = rec.urlServer;
        IfGetThread th = new IfGetThread(dest);
        FwService.getInstance().etm.postRunner(th);
      }
    }
  }
  
  public void arrangeSdp(Sdp sdp, InviteHandlerBase handler) {
    Sdp lastrcv = handler.getLastReceivedSdp();
    if (lastrcv == null) {
      return;
    }
    SdpTableMediaDescription old = lastrcv.takeMediaDesc();
    SdpTableMediaDescription now = sdp.takeMediaDesc();
    
    // No last received SDP, or no media table in it, leaves the answer unchanged.
    if (old == null) return;
    
    // ビデオ（動画）を落とす
    if ( !VIDEO ) {
      for ( int rid = 0; rid < old.size(); rid++ ) {
        MediaDescription a = (MediaDescription)old.get(rid);
        if ("audio".equals(a.medianame) == false) {
            // audio グループ以外は、無効にする
            String m = a.getValue("m");		// 「m=video 0 RTP/AVP 34」
            if ( m != null ) {
                // Only the port between the first two spaces is replaced: m=video 5004 RTP/AVP 34
                // becomes m=video 0 RTP/AVP 34 and is appended to the answer.
                int p1 = m.indexOf(' ');
                int p2 = m.indexOf(' ', p1 + 1);
                MediaDescription b = new MediaDescription();
                b.replaceValue("m", m.substring(0, p1 + 1) + "0" + m.substring(p2));
                now.add(b);
            }
        }
      }
    }
  }
  
  /**
   * Never throws, so no SDP offer on this route type is rejected here.
   */
  public void analyzeSdp(Sdp sdp, SIPpacket req, InviteHandlerBase handler){
  	return;
  }
  
  /**
   * Runs from the event runner after onRegisterEvent posts it; sends the ifget command with addr
   * to the provider's proxy and keeps the reply in ifaddr.
   */
  public static class IfGetThread extends EventRunnerBase {
    public final String addr;
    public IfGetThread(String addr) {
      this.addr = addr;
    }
    public void processEvent() throws Exception {
      // Another queued lookup may already have filled ifaddr.
      if (ifaddr != null) return;
      try {
        String s = FwService.getInstance().sendCommand(
                FwService.getInstance().getProvider().sc.apProxy,
                "ifget", addr, null);
        // Only a reply that passes isIpDigits is stored, trimmed; any other reply or an exception
        // is logged and leaves ifaddr null, so the next registration posts a new lookup.
        if (AddressCommon.isIpDigits(s)) {
          ifaddr = s.trim();
        } else {
          Dump.out.error("$ifget failed. " + s);
        }
      } catch (Exception ex) {
        Dump.out.error("", ex);
      }
    }
  }
  
  /**
   * Shared by all instances; null until an IfGetThread lookup succeeds.
   */
  public static String ifaddr = null;
  
}
