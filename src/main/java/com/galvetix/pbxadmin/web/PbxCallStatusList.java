/*
 * Lists active calls and conferences, which the PBX reports as rooms, for the current tenant. exec
 * first asks the PBX for the room count, then picks the list type and filter and fetches the list
 * only when there is something to show. Non-admin users may be redirected to their own account
 * page, depending on a setting. Admins who name a user are redirected too.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.PbxType;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class PbxCallStatusList extends PbxAdminBase implements PbxType {
  /**
   * Room kind sent to the PBX. It is left null when there are too many rooms and no type was asked
   * for, so that no list is fetched.
   */
  public String type = "user";	//'user'|'conf'
  public String filter = "*";
  public String count = "0";
  public String list = "";
  public String user = "";

  /**
   * Up to this many rooms, the user list is fetched without being asked for.
   */
  public int limit = 20;

  /*
   * constructor
   */
  public PbxCallStatusList() {
    setCheckScope("userscope");

    topic_number = 10;
  }

  public void init() {
    super.init();
  }

  /*
   * real process here
   */
  protected boolean exec() throws java.io.IOException {
    // Access level 2 sends any other failed request away before the call status logic runs.
    if(!checkAccess((short) 2)) return false;

    if (message.length() > 0) {
      return true;
    }
    if (systemmessage.length() > 0) {
      message = systemmessage;
      return true;
    }

    user = getParam("user", "");

    // Non-admins see this list only when usermenu.callstatus is "0" (its default); otherwise they
    // go to their account page.
    if (false == this.bAdmin && false == "0".equals(currentprop.getProperty("usermenu.callstatus", "0"))) {
      setParam("uitype", "account");
      this.go("pbxadmin.web.PbxExtensionEdit");
      return false;
    }
    else if (this.bAdmin && 0 < user.length()) {
      setParam("uitype", "account");
      this.go("pbxadmin.web.PbxExtensionEdit");
      return false;
    }


    if (!isServiceActive()) {
      this.message = getMessage("jsp.pbxadmin.web.PbxCallStatusList.SERVER_INACTIVE");
      return true;
    }

    UserManager userman = getProcessUserManager();
    if (userman == null) {
      if (isSA()) {
        go("pbxadmin.web.PbxInvoker");
        return false;
      }
      else {
        sendError(HttpServletResponse.SC_FORBIDDEN);
        return false;
      }
    }

    // First request gets only the number of rooms, for example "35".
    String param2 = userman.tenant + " count";
    String ret  = sendCommandToPbx("getrooms", param2);
    type = getParam("type", null);


    if (ret.startsWith("Error")) {
      type = "user";
      this.message = ret;
      return true;
    }
    else {
      count = ret.trim();
    }

    // With 12 rooms and no type parameter the type becomes "user". With 35 rooms it stays null and
    // the page shows only the count.
    if(Integer.parseInt(count) <= limit && null == type) {
      type = "user";
    }

    // Only non-admins reach here with a user, since an admin with a user was redirected; they see
    // both conferences and calls, filtered by their own name.
    if (0 < user.length()) {
      type = "conf|user";
    }

    if(null == type) {
      type = "user";
      return true;
    }

    if (0 < user.length()) {
      filter = user;
    }
    else {
      filter = getParam("filter", "*").trim();
    }
    // A blank filter means all rooms.
    if(filter.length() == 0) filter="*";

    // With no rooms, the second PBX request is skipped.
    if("0".equals(count)) {
      list = "";
    }
    else {
      // List request is "tenant type filter", for example "t1 user *".
      param2 = userman.tenant + ' ' + type + ' ' + filter;

      list = sendCommandToPbx("getrooms", param2);

      if (list.startsWith("Error")) {
        this.message = list;
        list = "";
        return true;
      }
    }

    return true;
  }


  public String getMenu(int id) {	
    if (this.bAdmin) {
      return "pbx_admin_callstatus";
    }
    else {
      return "pbx_user_callstatus";
    }
  }

  /**
   * Admins see every room, so no user is returned; otherwise the session user's name is returned.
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
