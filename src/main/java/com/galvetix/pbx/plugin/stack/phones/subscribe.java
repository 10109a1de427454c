/*
 * Handles a manual subscription request. run receives one management packet, passes its Param
 * header to getResult, sends the result text back on the session and closes, passing close any
 * exception raised along the way. getResult splits the parameter on spaces and hands the whole
 * array to the resource manager's eventManualSubscribe.
 */
package com.galvetix.pbx.plugin.stack.phones;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.util.StringUtil;

// Manual subscription
public class subscribe extends ManagementThread
{
    public subscribe()
    {
    }

    public void run()
    {
        log.println("subscribe: processing.", loglevel, 1);
        Exception err = null;
        SIPpacket req = null;
        String res = null;
        try
        {
            req = receive();
            String param = req.header.get("Param", "param");
            res = getResult(param);
            sendResponseSession(req, null, res);
        }
        catch (Exception e)
        {
            err = e;
        }
        close(err);
    }

    public String getResult(String param) throws Exception
    {
        String[] p = StringUtil.separateToArrayWithTrim(param, ' ');
        // Only the token count is checked here; fewer than two tokens gives the usage text.
        if (p.length < 2)
            return "Usage: <type> <expire> <phoneid> [ip-ader:port]";
        FwService.rscman.eventManualSubscribe(p);

        return "succeeded";
    }
}
