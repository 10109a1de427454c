/*
 * Forwards an empty command to the SIP server and writes back its reply as one line of text.
 * Callers without admin scope must come from an allowed IP address; others get 404.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

public class PbxChangeInterfaceAddress extends PbxAdminBase {

  /*
   * real process here
   */
  protected boolean exec() throws java.io.IOException {
    getParam("cmd","").trim();
    getParam("param","").trim();
    getParam("text","").trim();
      
    if (!hasScope("adminscope")) {
      getSessionUserInfo();
      if(!this.matchClientIP(this.getRequest().getRemoteAddr())) {
        sendError(HttpServletResponse.SC_NOT_FOUND);
        return false;
      }
    }

    try  {
      // Any error while sending is logged, and the reply becomes "Error:" plus the error's
      // message.
      String res = SipAdminBase.sendCommand("", "");
      Writer out = this.getWriter();
      out.write(res);
      out.write("\n");
      out.flush();
      out.close();
    }
    catch (Exception ex) {
      Dump.out.error("", ex);
      Writer out = this.getWriter();
      out.write("Error:");
      out.write(ex.getMessage());
      out.write("\n");
      out.flush();
      out.close();
    }
    return false;
  }

}
