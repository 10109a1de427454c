/*
 * Builds XPIDF presence bodies for a SUBSCRIBE that watches one line resource, using the same
 * resolve-then-fold flow as the PIDF class. parseContent maps the subscriber's PBX user to a room
 * manager and a virtual resource name and raises the update flag. makeContent and
 * makeUpdatesContent read the publishers for that name, reduce them to one state and write a body
 * whose atom id is a counter advanced after every body.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.application.Text;
import com.galvetix.net.content.application.Xpidf_xml;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;

import java.util.List;

public class PresenceXpidfStatusSubscribeData extends ResourceStatusSubscribeData {

  public boolean route;

  public String vresourcename;

  public boolean update;

  public final String myuri;

  /**
   * Atom id counter, bumped once per generated body; as a short it wraps from 32767 to -32768.
   */
  public short version = 0;

  public PresenceXpidfStatusSubscribeData(SIPsession ss, SIPpacket pkt) {
    super(ss, pkt);
    // Domain of the requester URI with user=ip, written as the address uri of every body.
    myuri = "sip:" + SIPprotocol.getDomainFromUri(requesterUri) + ";user=ip";
  }


  /**
   * idx is ignored because resourceCount is 1.
   */
  public void setUpdate(int idx, boolean b) {
    update = b;
  }

  public String getVResourceName(int idx) {
    return vresourcename;
  }

  public int resourceCount() {
    return 1;
  }

  @Override
  public void parseContent() {
    // Cleared before resolving so only a successful lookup sets it.
    update = false;
    makeVirtualResourceName();
  }

  @Override
  public void makeVirtualResourceName() {
    String user;

    TenantAndUser tmp = FwService.getInstance().numbering.getUser(pbxuser);
    if (tmp != null) {
      roomman = tmp.roomman;
      user = tmp.user;
    }
    else {
      roomman = null;
      user = null;
    }

    UserInfo ui = null;
    if (roomman != null) {
      ui = roomman.tm.getUserInfo(user);
    }

    // Any failed lookup clears all resolved fields and the flag, so makeContent_EVENT_PRESENCE
    // later returns null.
    if (ui == null) {
      roomman = null;
      vPbxUser = null;
      vresourcename = null;
      update = false;
    }
    else {
      vPbxUser = user;
      String base = ResourceMap.toResource(user, pbxuser, ui.getVirtualResourceMap(), targetuser);
      update = true;
      vresourcename = base;
    }
  }

  @Override
  public Object makeUpdatesContent(boolean delta) {
    return makeContent_EVENT_PRESENCE(true);
  }

  @Override
  public Object makeContent() {
    return makeContent_EVENT_PRESENCE(false);
  }


  public static final String EVENT_PRESENCE = "presence";

  public Object makeContent_EVENT_PRESENCE(boolean updatesOnly) {
    Text xml = new Xpidf_xml();
    xml.init();
    if (vresourcename == null) {
      return null;
    }
    // Update calls send a body only when flagged, and consume the flag.
    if (updatesOnly) {
      if (!update) {
        return null;
      }
      update = false;
    }
    List list = null;
    if (roomman != null) {
      list = (List) roomman.targetUserResourcePublisher.get(vresourcename);
    }
    // CONFIRMED wins at once, any other non-TERMINATED publisher gives PROGRESSING, otherwise the
    // state stays TERMINATED (2).
    short state = ResourcePublisherInfo.STATE_TERMINATED;
    if (list != null) {
      for (int i = 0, imax = list.size(); i < imax; i++) {
        Object ob = list.get(i);
        if (ob == ResourceManager.empty || ob == null) {
          continue;
        }
        else {
          ResourcePublisherInfo rpi = (ResourcePublisherInfo) ob;
          if (rpi.state == ResourcePublisherInfo.STATE_CONFIRMED) {
            state = ResourcePublisherInfo.STATE_CONFIRMED;
            break;
          }
          else if (rpi.state != ResourcePublisherInfo.STATE_TERMINATED) {
            state = ResourcePublisherInfo.STATE_PROGRESSING;
          }
        }
      }
    }

    // The body uses the current counter before it advances, so the first body has atom id 0 and
    // the next 1.
    String body = makeBodyString(version, state);
    version++;

    xml.add(body);

    return xml;
  }

  /**
   * States 2 and 5 give status open with substatus online; 7 gives inuse with onthephone. Lines
   * end with CRLF.
   */
  public String makeBodyString(short s, short state) {
    StringBuffer body = new StringBuffer(500);

    body
        .append("<?xml version=\"1.0\"?>\r\n<!DOCTYPE presence PUBLIC \"-//IETF//DTD RFCxxxx XPIDF 1.0//EN\" \"xpidf.dtd\">\r\n");
    body.append("<presence>\r\n");

    body.append("<presentity uri=\"");
    body.append(targetUri);
    body.append(";method=SUBSCRIBE\" />\r\n<atom id=\"");
    body.append(s);
    body.append("\">\r\n<address uri=\"");
    body.append(myuri);
    body.append("\" priority=\"0.800000\">\r\n<status status=\"");
    body.append(getPresenceString(state));
    body.append("\" />\r\n<msnsubstatus substatus=\"");
    body.append(getPresenceSubString(state));
    body.append("\" />\r\n</address>\r\n</atom>\r\n</presence>");

    return body.toString();
  }



  @Override
  public boolean showOffLine() {
    return true;
  }

  // indexed by ResourcePublisherInfo state
  public static String[] STR_PRESENCE = { "inactive", "inactive", "open",
      "open", "open", "open", "open", "inuse", "open", "inuse", "inuse" };

  /**
   * Parallel to STR_PRESENCE, one entry per state 0 to 10.
   */
  public static String[] STR_PRESENCE_SUB = { "away", "away", "online", "online",
      "online", "online", "online", "onthephone", "online", "onthephone",
      "onthephone" };


  /**
   * state outside 0 to 10 throws ArrayIndexOutOfBoundsException, here and in getPresenceSubString.
   */
  public static String getPresenceString(short state) {
    return STR_PRESENCE[state];
  }

  public static String getPresenceSubString(short state) {
    return STR_PRESENCE_SUB[state];
  }

}
