/*
 * Builds PIDF presence bodies for a SUBSCRIBE that watches one line resource. parseContent
 * resolves the subscriber's PBX user through the numbering service to a room manager and a virtual
 * resource name, and raises the update flag. makeContent and makeUpdatesContent then read that
 * room manager's publisher list for the name, fold it into one state and write it as XML. The
 * update flag is shared by setUpdate, the resolver and makeContent_EVENT_PRESENCE, which clears it
 * so each flagged change yields one update body.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.application.Pidf_xml;
import com.galvetix.net.content.application.Text;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.util.Util;

import java.util.List;

public class PresencePidfStatusSubscribeData extends ResourceStatusSubscribeData {

  public boolean route;

  public String vresourcename;

  public boolean update;

  public final String myuri;

  /**
   * Tuple id suffix kept across bodies so the watcher sees the same tuple; it is replaced when
   * null or when the folded state counts as terminated.
   */
  public String dialogid;

  public PresencePidfStatusSubscribeData(SIPsession ss, SIPpacket pkt) {
    super(ss, pkt);
    myuri = "sip:" + SIPprotocol.getDomainFromUri(requesterUri) + ";user=ip";
  }

  @Override
  public void setUpdate(int idx, boolean b) {
    // Only one resource is tracked (resourceCount is 1), so idx is ignored.
    update = b;
  }

  public String getVResourceName(int idx) {
    return vresourcename;
  }

  @Override
  public int resourceCount() {
    return 1;
  }

  @Override
  public void parseContent() {
    // Cleared first; makeVirtualResourceName sets it true only when the user resolves, so an
    // unknown user never triggers an update.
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

    // A missing user, room manager or UserInfo clears all resolved fields and the flag together,
    // which later makes makeContent_EVENT_PRESENCE return null.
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


  // indexed by ResourcePublisherInfo state
  public static String[] STR_PIDF1 = { "closed", "closed", "open", "open",
      "open", "open", "open", "open", "open", "open", "open" };

  /**
   * One entry per state 0 to 10; only 2, 5 and 7 come from makeContent_EVENT_PRESENCE, and for 2
   * and 5 the entry is empty, so no activities element is written.
   */
  public static String[] STR_PIDF2 = { "", "", "", "", "", "", "",
      "on-the-phone", "", "on-the-phone", "on-the-phone" };

  /**
   * Note text, written only when the activity entry is non-empty; index 7 gives On the Phone.
   */
  public static String[] STR_PIDF3 = { null, null, null, "On the Phone",
      "On the Phone", "On the Phone", "On the Phone", "On the Phone",
      "On the Phone", "On the Phone", "On the Phone" };

  public static final String EVENT_PRESENCE = "presence";

  public Object makeContent_EVENT_PRESENCE(boolean updatesOnly) {
    Text xml = new Pidf_xml();
    xml.init();
    // No resolved resource means no body, for full and update requests alike.
    if (vresourcename == null) {
      return null;
    }
    // Update calls send a body only when flagged, and consume the flag so the same change is not
    // sent twice.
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
    // The first CONFIRMED publisher wins at once; otherwise any publisher not TERMINATED gives
    // PROGRESSING; with no list or only skipped entries the state stays TERMINATED (2). Example:
    // [ALERTING, CONFIRMED] gives 7, [ALERTING] gives 5.
    short state = ResourcePublisherInfo.STATE_TERMINATED;
    if (list != null) {
      for (int i = 0, imax = list.size(); i < imax; i++) {
        Object ob = list.get(i);
        // Skips the shared placeholder slot and nulls.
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
    // The id is srid followed by Util.getId(); it changes on every body whose state is 2 or lower
    // and is then kept while the line stays active.
    if (dialogid == null || ResourcePublisherInfo.isTerminated(state)) {
      dialogid = String.valueOf(srid) + Util.getId();
    }

    String body = makeBodyString(dialogid, state);
    xml.add(body);

    return xml;
  }

  /**
   * Writes one tuple with the basic status and one person element whose id is the hashCode of
   * targetUri. Example for state 7: basic open, activity rpid:on-the-phone, note On the Phone; for
   * state 2: basic open and an empty person element.
   */
  public String makeBodyString(String dialogid, short state) {
    StringBuffer body = new StringBuffer(500);

    body.append("<?xml version='1.0' encoding='UTF-8'?>");
    body.append("<presence xmlns='urn:ietf:params:xml:ns:pidf' ");
    body.append("xmlns:dm='urn:ietf:params:xml:ns:pidf:data-model' ");
    body.append("xmlns:rpid='urn:ietf:params:xml:ns:pidf:rpid' ");
    body.append("xmlns:c='urn:ietf:params:xml:ns:pidf:cipid' ");
    body.append("entity='");
    body.append(targetUri);
    body.append("'>");
    body.append("<tuple id='t");
    body.append(dialogid);

    body.append("'>");
    body.append("<status><basic>");
    body.append(getPidf1String(state));
    body.append("</basic></status>");
    body.append("</tuple>");

    body.append("<dm:person id='");
    body.append(targetUri.hashCode());
    body.append("'>");
    String pidf2 = getPidf2String(state);
    if (pidf2 != null && pidf2.length() > 0) {
      body.append("<rpid:activities><rpid:");
      body.append(pidf2);
      body.append("/>");
      body.append("</rpid:activities>");

      String pidf3 = getPidf3String(state);
      if (pidf3 != null) {
        body.append("<dm:note>");
        body.append(pidf3);
        body.append("</dm:note>");
      }
    }
    body.append("</dm:person>");

    body.append("</presence>");

    return body.toString();
  }



  @Override
  public boolean showOffLine() {
    return true;
  }

  /**
   * state must be 0 to 10, the length of each table; any other value throws
   * ArrayIndexOutOfBoundsException, as do the two lookups below.
   */
  public static String getPidf1String(short state) {
    return STR_PIDF1[state];
  }

  public static String getPidf2String(short state) {
    return STR_PIDF2[state];
  }


  public static String getPidf3String(short state) {
    return STR_PIDF3[state];
  }
}
