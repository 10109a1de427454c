/*
 * Builds the detail page for one call id (rid): exec checks access and pending messages, reads the
 * request parameters, may send a forced disconnect, then asks the PBX for the room info of the
 * process tenant and parses it into the public conf, parking, status and talkers fields the page
 * reads. The reply's first line describes the room and each later line one party. canDisconnect
 * re-queries the same room before exec sends the disconnect, and the disconnect goes out before
 * the room info that fills the page is fetched.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.PbxType;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.util.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class PbxCallStatusDetail extends PbxAdminBase implements PbxType {
  public String type = "user";	//'user'|'conf'
  public String filter = "*";

  public String rid = "";
  public String conf = "";
  public String user = "";
  public String parking = "";
  public String status = "";
  /**
   * Holds one comma-split array for each party line; it stays empty when the PBX returns an error
   * or no lines.
   */
  public String[][] talkers = new String[0][];

  /*
   * constructor
   */
  public PbxCallStatusDetail() {
    setCheckScope("userscope");

    topic_number = 10;
  }

  public void init() {
    super.init();
  }

  /*
   * real process here
   */
  protected boolean exec() throws IOException {
    if(!checkAccess((short) 2)) return false;

    // A pending message or system message is shown instead of querying the PBX.
    if (message.length() > 0) {
      return true;
    }
    if (systemmessage.length() > 0) {
      message = systemmessage;
      return true;
    }

    String[] tmp;

    rid = getParam("rid", null);
    filter = getParam("filter", filter);
    type = getParam("type", type);
    user = getParam("user", user);
    // Without a rid, processing stops before any PBX command is sent.
    if (null == rid) return false;


    // Non-admin users are redirected to the extension edit page unless the usermenu.callstatus
    // property is "0", which is also its default.
    if (false == this.bAdmin && false == "0".equals(currentprop.getProperty("usermenu.callstatus", "0"))) {
      setParam("uitype", "account");
      this.go("pbxadmin.web.PbxExtensionEdit");
      return false;
    }
    else if("disconnect".equals(getParam("operation", "display")) && canDisconnect(getParam("sid", "0"))) {
      // call disconnect(force)
      this.sendCommandToPbx("disconnect2", getParam("sid", "0"));
      com.galvetix.pbxadmin.SystemLog.out.info(com.galvetix.pbxadmin.SystemLog.DISCONNECT_COMMAND + " - " + this.getLogString());
    }

    PbxUserManager userman = getProcessUserManager();
    if (userman == null) {
      sendError(HttpServletResponse.SC_FORBIDDEN);
      return false;
    }

    // The command argument is the tenant and the rid joined by one space.
    String param2 = userman.tenant + " " +  rid ;
    String roominfo  = sendCommandToPbx("getroominfo", param2);

    if (roominfo.startsWith("Error")) {
      this.message = roominfo;
      return true;
    }
    else {
      tmp = StringUtil.separateToArrayWithTrimAndExcludeEmpty(roominfo, "\r\n");
      // An empty reply leaves the fields at their defaults.
      if (tmp.length == 0) return true;

      String[] tmpInfo = StringUtil.separateToArrayWithTrim(tmp[0], ",");
      conf = tmpInfo[1];
      parking = tmpInfo[2].replace('|', ','); //ex) aaa|bbb => aaa,bbb
      status = com.galvetix.pbx.fw.Phase.getStatusString(StringUtil.toInt(tmpInfo[3], 0));

      // Every line after the room line becomes one talker, so a three-line reply gives two
      // talkers.
      talkers = new String[tmp.length-1][];
      for(int i=0; i<talkers.length; i++) {
        talkers[i] = toTalkerStringArray(tmp[i+1]);
      }
    }

    return true;
  }

  /*
   * true when sid is a party of the call rid of the process tenant and, for a user who is not an
   * admin, its own party or one of its conference: the parties the page gives a disconnect link
   */
  private boolean canDisconnect(String sid) throws IOException {
    PbxUserManager userman = getProcessUserManager();
    if (userman == null) return false;
    // This query relies on rid, so exec must read rid before calling this.
    String[] tmp = StringUtil.separateToArrayWithTrimAndExcludeEmpty(sendCommandToPbx("getroominfo", userman.tenant + " " + rid), "\r\n");
    // the room's line (id, conference user, parking, status), then one line a party
    for (int i = 1; i < tmp.length; i++) {
      String[] talker = toTalkerStringArray(tmp[i]);
      // The length check skips short lines; talker[3] is the party's sid and talker[0] its user.
      if (talker.length > 3 && talker[3].equals(sid) && (this.bAdmin || suser.getUserName().equals(talker[0])
          || suser.getUserName().equals(StringUtil.separateToArrayWithTrim(tmp[0], ",")[1]))) {
        return true;
      }
    }
    return false;
  }

  /*
   * ex) "0000000001,alice,203.0.113.1:5060,talking" => {"0000000001","alice","203.0.113.1:5060","talking"}
   */
  private static String[] toTalkerStringArray(String str) {
    return StringUtil.separateToArrayWithTrim(str, ",");
  }


  /**
   * The id argument is ignored, and the menu key depends only on admin status.
   */
  public String getMenu(int id) {	
    if (this.bAdmin) {
      return "pbx_admin_callstatus";
    }
    else {
      return "pbx_user_callstatus";
    }
  }

  /**
   * Admins get null, and other users get their own user name.
   */
  public String getUser() {
    if (this.bAdmin) {
      return null;
    }
    else {
      return suser.getUserName();
    }
  }


}
