/*
 * Passes a raw command from a web request to the media server, the SIP server or the PBX and
 * writes the reply back as plain text. The only gate is the client IP check, so the reply goes to
 * any caller from an allowed address.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

public class PbxCommand extends PbxAdminBase {

  /**
   * do the command which specified to cmd param
   */
  public String doCommand(String target, String cmd, String param, String text) {
    // Picks the receiver by target; an empty target counts as "pbx".
    try {
      if ("ms".equals(target)) {
        return sendCommandToMediaServer(cmd, param, text);
      }
      else if ("proxy".equals(target)) {
        return SipAdminBase.sendCommand(cmd, param, text);
      }
      else if (0 == target.length() || "pbx".equals(target)) {
        return sendCommandToPbx(cmd, param, text);
      }
      else {
        sendError(HttpServletResponse.SC_NOT_FOUND);
        return null;
      }
    }
    catch (Exception ex) {
      // Errors are only logged. Null gives the client no body and no error status.
      Dump.out.error("", ex);
      return null;
    }
  }

  /*
   * real process here
   * target=ms sends to the media server, target=proxy to the SIP server, otherwise to the PBX
   */
  protected boolean exec() throws java.io.IOException {
    String cmd    = getParam("cmd", "").trim();
    String param  = getParam("param", "").trim();
    String text   = getParam("text", "").trim();
    String target = getParam("target", "pbx").trim();

    // A request from an address that does not match gets 404 before any command is sent.
    if (false==this.matchClientIP(this.getRequest().getRemoteAddr())) {
      sendError(HttpServletResponse.SC_NOT_FOUND);
      return false;
    }

    String ret = this.doCommand(target, cmd, param, text);
    if (null == ret) return false;
    // Set before getWriter so that the reply is sent as text/plain.
    this.getResponse().setContentType("text/plain");

    Writer out = this.getWriter();
    out.write(ret);
    out.write("\n");
    out.flush();
    out.close();
    return false;
  }

}
