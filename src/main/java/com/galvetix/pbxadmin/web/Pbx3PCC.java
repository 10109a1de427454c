/*
 * Lets a web request start a third-party call on the PBX and returns the PBX reply as plain text.
 * exec checks who may ask, then make3PCall turns the caller, the extension and one or more phone
 * numbers into a space-separated list of comma triples and sends it as a command. For the waiting
 * call types (3, 4, 5 or a name), the request thread registers an id in the shared hWaitIdResponse
 * map and blocks in waitCallProgress. It wakes when returnResponse stores the final outcome under
 * that id, or when five minutes pass. The id is removed once the wait ends.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

public class Pbx3PCC extends PbxAdminBase {
  /**
   * Charset used to URL-encode each number and extension placed in the command.
   */
  public static String ENCODE = "UTF8";
  /**
   * When true, exec also admits admin-scope sessions and logged-in users acting for themselves;
   * otherwise only the client IP check decides.
   */
  public static boolean ALLOW_SESSION = false;

  /**
   * Maps a pending call id to itself until returnResponse replaces the value with the outcome. The
   * map is also the monitor that waiters block on, so every access locks it.
   */
  protected static HashMap hWaitIdResponse = new HashMap(5);
  /**
   * Upper bound of a wait in waitCallProgress (5 minutes); ONE_SLEEP is the longest single wait
   * between checks (5 seconds).
   */
  public static long TIME_MAX_WAIT = 5*60*1000;
  public static long ONE_SLEEP     = 1000*5     ;

  /**
   * Short form: no timeout, no "{p}" marker and no call parameter.
   */
  public String make3PCall(String tenant, String from, String to_extension, String[] to_phones, String param2) throws java.io.IOException {
    return make3PCall(tenant, from, to_extension, to_phones, param2, "", false, "");
  }

  public String make3PCall(String tenant, String from, String to_extension, String[] to_phones, String param2,
                           String timeout, boolean shownumber, String callparam)
    throws java.io.IOException
  {
    String ret;
    // Type "1" is treated the same as no type, so the plain branch sends the command "threepcc".
    if ("1".equals(param2)) {
      param2 = "";
    }
    // A blank number anywhere in the list rejects the request with 404 before any command is
    // built.
    for (int i = 0; i < to_phones.length; i++) {
      if (0 == to_phones[i].length()) {
        sendError(HttpServletResponse.SC_NOT_FOUND);
        return "Error: Call Parameters not supplied.";
      }
    }
    if (0 == to_extension.length() || 0 == from.length() || 0 == to_phones.length) {
      sendError(HttpServletResponse.SC_NOT_FOUND);
      return "Error: Call Parameters not supplied.";
    }
    // First triple is from, first phone, extension. With from "alice", phones ["201","202"],
    // extension "300" and shownumber off, the full list becomes "alice,201,300 alice,300,201
    // alice,300,202".
    StringBuffer sb = new StringBuffer(50)
      .append(from)
      .append(',')
      .append(NetUtil.encodeURLParam(to_phones[0], ENCODE))
      .append(',')
      .append(NetUtil.encodeURLParam(to_extension + (shownumber ? "{p}" : ""), ENCODE))
      ;
    // Encoded once here; the first triple encoded its own copy, which may carry the "{p}" suffix.
    to_extension = NetUtil.encodeURLParam(to_extension, ENCODE);
    for (int i = 0; i < to_phones.length; i++) {
      sb.append(' ')
        .append(from)
        .append(',')
        .append(to_extension)
        .append(',')
        .append(NetUtil.encodeURLParam(to_phones[i], ENCODE))
        ;
    }
    // Waiting types register the id before sending, so a reply from returnResponse that arrives
    // early finds its entry.
    if ("3".equals(param2)) {
      String id = String.valueOf(Util.getId());
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.put(id, id);
      }
      ret = this.sendCommandToPbx("threepcc3", tenant + " " + id + " " + timeout + " " + sb.toString());
      if(ret.startsWith("succeeded:")) {
        // The text after "succeeded:" from the PBX is passed on so it can be repeated in the final
        // result.
        ret = waitCallProgress(id, ret.substring("succeeded:".length()));
      }
      // Removed whether the call succeeded, failed or timed out, so entries do not build up in the
      // map.
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.remove(id);
      }
    }
    else if ("4".equals(param2)) {
      String id = String.valueOf(Util.getId());
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.put(id, id);
      }
      ret = this.sendCommandToPbx("threepcc4", tenant + " " + id + " " + timeout + " " + callparam + " " + sb.toString());
      if(ret.startsWith("succeeded:")) {
        ret = waitCallProgress(id, ret.substring("succeeded:".length()));
      }
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.remove(id);
      }
    }
    else if ("5".equals(param2)) {
      String id = String.valueOf(Util.getId());
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.put(id, id);
      }
      ret = this.sendCommandToPbx("threepcc5", tenant + " " + id + " " + timeout + " " + callparam + " " + sb.toString());
      if(ret.startsWith("succeeded:")) {
        ret = waitCallProgress(id, ret.substring("succeeded:".length()));
      }
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.remove(id);
      }
    }
    else if (1 <= param2.length() && false == Character.isDigit(param2.charAt(0))){
      // named call control type
      String id = String.valueOf(Util.getId());
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.put(id, id);
      }
      ret = this.sendCommandToPbx("callcontroll." + param2, tenant + " " + id + " " + timeout + " " + callparam + " " + sb.toString());
      if(ret.startsWith("succeeded:")) {
        ret = waitCallProgress(id, ret.substring("succeeded:".length()));
      }
      synchronized (hWaitIdResponse) {
        hWaitIdResponse.remove(id);
      }
    }
    else {
      // Other types (empty, "2", and so on) are sent once without an id or timeout, and the PBX
      // reply is returned without waiting.
      ret = this.sendCommandToPbx("threepcc" + param2, tenant + " " + sb.toString());
    }
    return ret;
  }

  /**
   * Note the mapping: the "from" parameter becomes make3PCall's extension, and "to" is split on
   * commas into the list of phones.
   */
  protected boolean exec() throws java.io.IOException {
    String username    = getParam("user", "").trim();
    String param2    = getParam("type", "").trim();
    String shownumberx = getParam("page", "").trim();
    String timeout     = getParam("time-talk", "1000").trim();
    String callparam    = getParam("callparam", "");
    String tenant      = getParam("tenant", com.galvetix.pbx.common.UserManager.SINGLE_TENANT);
    String to_phone1 = getParam("from").trim();
    String to_extension = getParam("to").trim();

    if (Dump.DEBUG) {
      Dump.out.debug("Pbx3PCC.exec() " + tenant
                     + ':' + to_phone1
                     + ':' + to_extension
                     + ':' + username
                     + ":" + param2 + ":" + timeout + ':' + callparam);
    }

    if (0 == to_phone1.length() || 0 == to_extension.length()) {
      sendError(HttpServletResponse.SC_NOT_FOUND);
      return false;
    }

    // With no user given, the user part of the "from" SIP URL acts as the caller.
    if (0 == username.length()) {
      username = SipUtil.sipurlToUser(to_phone1);
    }

    boolean allow = false;
    if (ALLOW_SESSION) {
      if (hasScope("adminscope")) {
        allow = true;
      }
      else {
        UserInfo info = getSessionUserInfo();
        // In multi-tenant mode, the session must match both the tenant and the user name.
        if (com.galvetix.pbx.common.UserManager.TNT) {
          if (null != info
              && tenant.equals(info.um.tenant)
              && username.equals(info.getUserName()))
          {
            allow = true;
          }
        }
        else if (null != info && username.equals(info.getUserName())) {
          allow = true;
        }
      }
    }
    // Callers not admitted by a session must come from an address accepted for this tenant;
    // failures log the address and the pattern, then return 404.
    if(!allow){
      if(!this.matchClientIP3PCC(this.getRequest().getRemoteAddr(),tenant)) {
        Dump.out.error("remoteaddr="+this.getRequest().getRemoteAddr());
        Dump.out.error("ptnRemoteIP="+this.ptnRemoteIP);
        sendError(HttpServletResponse.SC_NOT_FOUND);
        return false;
      }
    }

    String ret = this.make3PCall(tenant, username, to_phone1, StringUtil.separateToArrayWithTrim(to_extension, ","), 
                                 param2, timeout, "on".equals(shownumberx) || "true".equals(shownumberx), callparam);

    // The result is written directly as one text line and the writer is closed.
    Writer out = this.getWriter();
    out.write(ret);
    out.write("\n");
    out.flush();
    out.close();
    return false;
  }

  /**
   * Loops under the map lock until the stored value differs from the id. A reply "failed:busy"
   * splits at the first colon, so the result is "failed:" + str + ":busy". Only an exact
   * "succeeded" yields success. A timeout or an interrupted wait returns a bare "failed".
   */
  public String waitCallProgress(String id, String str) {
    long tmBegin = System.currentTimeMillis();
    try  {
      for(;;) {
        synchronized (hWaitIdResponse) {
          Object obj = hWaitIdResponse.get(id);
          if(!id.equals(obj)) {
            String stResp = (String)obj;
            int nOf = stResp.indexOf(':');
            String stErr = "";
            if(nOf >= 0) {
              stErr = stResp.substring(nOf);
              stResp = stResp.substring(0, nOf);
            }
            if("succeeded".equals(stResp)) {
              return "succeeded:"+str+stErr;
            }
            else {
              return "failed:"+str+stErr;
            }
          }
          else {
            if (System.currentTimeMillis() - tmBegin > TIME_MAX_WAIT) {
              return "failed";
            }
            // wait releases the lock so that returnResponse can store the value; the 5 second
            // limit makes the timeout check run even if no notify arrives.
            hWaitIdResponse.wait(ONE_SLEEP);
          }
        }
      }
    }
    catch (Exception ex) {
      Dump.out.error("", ex);
      return "failed";
    }
  }

  /**
   * Stores the outcome under the call id and wakes every waiter; each waiter checks only its own
   * id.
   */
  public static void returnResponse(String id, String resp) {
    synchronized (hWaitIdResponse) {
      hWaitIdResponse.put(id, resp);
      hWaitIdResponse.notifyAll();
    }
  }
}
