/*
 * Answers an authenticated INVITE by asking the PBX management endpoint, over a UDP socket, for
 * call info about the session's user. It then replies 303 with the result in an X-Call-Info
 * header; unauthenticated INVITEs go to InviteSession. The static target ap and port LOCAL_PORT
 * are shared by all instances and used only under the class lock, which also limits this code to
 * one management request at a time.
 */
package com.galvetix.pbx.plugin.sv;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.sv.ClientStat;
import com.galvetix.net.sip.sv.rule.matching.plugins.pbx;
import com.galvetix.net.sip.sv.session.plugins.InviteSession;
import com.galvetix.net.sip.ua.management.ManagementClient;

import java.net.DatagramSocket;

public class GetCallInfo extends InviteSession
{
  public static int RES_CODE_ERROR = 400;
  public static int RES_CODE_OK = 303;
  public static String RES_HEADER = "X-Call-Info";
  public static String RES_HEADER_KEY = "x-call-info";
  boolean bLogStatus = false;
  public static int LOCAL_PORT = pbx.LOCAL_PORT + 2;
  public static AddrPort ap = null;

  @Override
  public void init() throws Exception
  {
    super.init();

    this.bLogStatus = this.loglevel.Require(16);
  }

  @Override
  public void procINVITE(ClientStat cs, SIPpacket req, boolean bAuth)
  {
    if (bAuth)
      try
      {
        String method = "pbx.getcallinfo";
        String username = eventStat.username;
        String body = null;
        boolean bSession = true;
        DatagramSocket socket = null;
        // Holding the class lock makes setting up ap, searching for a port and sending the request
        // one atomic step across threads.
        synchronized (GetCallInfo.class)
        {
          if (ap == null) {
            int proxyPort = Integer.parseInt(pbx.inport(null, null, env.pr));
            ap = new AddrPort(pbx.PBXADDRESS, proxyPort);
          }

          if ((socket == null) || (socket.isClosed()))
          {
            // find a free local port
            while (true) {
              try {
                socket = new DatagramSocket(LOCAL_PORT);
                break;
              }
              catch (Exception e) {
                LOCAL_PORT += 2;
              }
            }
          }
          try {
            body = ManagementClient.invokeManagementPacket(socket, ap, method, username, null, bSession);
          } finally {
            socket.close();
          }
        }

        SIPpacket nres = req.composeResponse(
                RES_CODE_OK, null, null, null);
        if (body != null) nres.header.add(RES_HEADER, RES_HEADER_KEY, body);

        sipex.sendSipPacket(this.ss, cs, nres, nres.apResponsable);
      }
      catch (Exception e)
      {
        // Any failure is caught here, so no response goes out, and it is logged only when
        // bLogStatus is set.
        if (this.bLogStatus){
          this.log.println(new StringBuilder().append(this.ss.prefixLog).append(": com.galvetix.pbx.plugin.wv.Command: Exception: ").append(e.toString()).toString(), this.loglevel, 16);
        }
      }
    else
      super.procINVITE(cs, req, bAuth);
  }
}
