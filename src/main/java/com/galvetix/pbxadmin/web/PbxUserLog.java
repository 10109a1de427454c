package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;

import java.io.IOException;

/**
 * The call log of one extension user (user menu): the day's file of the user's call folder. A user
 * who is not an admin sees only its own log; without "user" an admin sees its own.
 */
public class PbxUserLog extends PbxLog {

  public PbxUserLog() {
    setCheckScope("userscope");
  }

  public String getFileName() throws IOException {
    UserManager userman = getProcessUserManager();
    if (userman == null) {
      // The 403 has already been sent, so the caller gets null and must stop.
      sendError(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
      return null;
    }
    if (user == null) {
      // This is stored in the field, so getUser afterwards returns the process user as well.
      user = getProcessUser();
    }
    // The parts are joined with no separator: the user's folder, "/call/", the digits of yyyy, mm
    // and dd, then ".call".
    return new StringBuffer().append(userman.getUserDir(user)).append("/call/").append(yyyy).append(mm).append(dd).append(".call").toString();
  }

  protected boolean exec() throws IOException {
    if (!checkAccess((short) 2)) return false;
    return execSub();
  }

  public String getMenu(int id) {
    return "pbx_user_log";
  }

  public String getUser() {
    return user;
  }
}
