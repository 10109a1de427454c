/*
 * Builds a plain-text status report for the PBX core. It covers the tenant count, the inbound and
 * outbound listen ports, call counters and SIP session counters, plus G.729 session counters when
 * core.cg is positive. Each entry is a "Label:value" line ending in CRLF. Values are read straight
 * from FwService fields and SIPhandler statics without any locking here.
 */
package com.galvetix.pbx.plugin.stack.pbx;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.fw.FwService;

public class info extends ManagementThread
{
    public String pluginMain(String[] args) throws Exception
    {
        FwService core = FwService.getInstance();
        int tCount = core.getTenantCount();
        StringBuilder sb = new StringBuilder(500);
        sb.append("Tenants:").append(tCount).append("\r\n");

        // listen port
        sb.append("Listen port (in):").append(core.getProvider().sc.portListen).append("\r\n");
        sb.append("Listen port (out):").append(core.getProvider().scOutbound.portListen).append("\r\n");

        // active calls
        sb.append("Active calls:").append(core.concurrentCalls).append("\r\n");
        // peak calls
        sb.append("Peak calls:").append(core.peakConcurrentCalls).append("\r\n");
        // total calls
        sb.append("Total calls:").append(core.totalCalls).append("\r\n");
        // sessions (connections)
        sb.append("Active sessions:").append(SIPhandler.cntActiveHandler).append("\r\n");
        sb.append("Peak sessions:").append(SIPhandler.cntActiveHandlerPeak).append("\r\n");
        sb.append("Total sessions:").append(SIPhandler.cntHandler).append("\r\n");

        // G.729 sessions, capped at core.cg
        if (core.cg > 0)
        {
            int concurrentG729Sessions = core.concurrentG729Sessions;
            // The active and peak counts are reported no higher than core.cg: with cg 10 and 14
            // active sessions, the line shows 10. The total is printed uncapped.
            if(core.cg < concurrentG729Sessions) concurrentG729Sessions = core.cg;

            int peakConcurrentG729Sessions = core.peakConcurrentG729Sessions;
            if(core.cg < peakConcurrentG729Sessions) peakConcurrentG729Sessions = core.cg;

            sb.append("Active G.729 sessions:").append(concurrentG729Sessions).append("\r\n");
            sb.append("Peak G729 sessions:").append(peakConcurrentG729Sessions).append("\r\n");
            sb.append("Total G729 sessions:").append(core.totalG729Sessions).append("\r\n");
        }

        return sb.toString();
    }
}
