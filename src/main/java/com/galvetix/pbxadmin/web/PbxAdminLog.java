/*
 * Serves one day's call log file: the admin log for the tenant, or a single user's log when a user
 * is named. It plugs into PbxLog, which calls getFileName; the day comes from the inherited yyyy,
 * mm and dd fields.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;

import java.io.IOException;

public class PbxAdminLog extends PbxLog {
  /*
   * constructor
   */
  public PbxAdminLog() {
    // Both admin and user scopes are registered, and checkAccess decides which one a request
    // needs.
    setCheckScope("adminscope");
    setCheckScope("userscope");

    topic_number = 30;
  }


  /*
   * get the target filename
   */
  public String getFileName() throws IOException {
    StringBuffer sb = new StringBuffer();

    // Stored in the inherited field, so the rest of the log handling knows which user is being
    // viewed.
    user = getParam("user", "");
    if (!user.equals("")) {
      UserManager userman = getProcessUserManager();
      // With no user manager for this request, a system admin is sent to PbxInvoker and anyone
      // else gets 403; null tells the caller that no file applies.
      if (userman == null) {
        if (isSA()) {
          go("pbxadmin.web.PbxInvoker");
          return null;
        }
        else {
          sendError(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
          return null;
        }
      }

      // Path is the user's directory, then "/call/", then the year, month and day joined with no
      // separators, then ".call".
      return sb.append(userman.getUserDir(user)).append("/call/").append(yyyy).append(mm).append(dd).append(".call").toString();
    }
    else {
      UserManager userman = getProcessUserManager();
      if (userman == null) {
        if (isSA()) {
          go("pbxadmin.web.PbxInvoker");
          return null;
        }
        else {
          sendError(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
          return null;
        }
      }

      // The tenant-wide log sits in calllogdir under the same date-based name.
      return sb.append(userman.calllogdir).append('/').append(yyyy).append(mm).append(dd).append(".call").toString();
    }
  }


  protected boolean exec() throws IOException {
    if(!checkAccess((short) 1)) return false;
    return execSub();
  }


  public String getMenu(int id) {
    return "pbx_admin_log";
  }
}
