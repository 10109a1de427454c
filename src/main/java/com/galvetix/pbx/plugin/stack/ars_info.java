/*
 * Reports route information as text. An empty or missing Param lists a summary for every base
 * route; otherwise the parameter selects either a lookup by base name or a detailed view of one
 * route. run replies with the result; an exception skips the reply and is passed to close.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteDistributorManager;

import java.util.Iterator;
import java.util.Map;

public class ars_info
    extends com.galvetix.net.sip.management.ManagementThread
        implements DialPluginInterface {

    public void run() {
        log.println("ars_info : processing.", loglevel, (short)1);
        Exception e = null;
        try {
            com.galvetix.net.sip.SIPpacket ppacket = this.receive();
            String param = ppacket.header.get("Param", "param");
            String result = exec(param);
            sendResponseSession(ppacket, null, result);
        } catch (Exception ex) {
           e = ex;
        }
        this.close(e);
    }

    // implements DialPluginInterface
    public String exec(String param) {
        // A non-blank parameter is read as '<type> <name>' and split at the first space, so '1
        // main' gives type '1' and name 'main'.
        if (param != null) {
            param = param.trim();
            if (param.length() > 0) {
                int pos = param.indexOf(' ');
                return execInfo(param.substring(0, pos), param.substring(pos+1));
            }
        }
        return execAllInfo();
    }

    protected String execAllInfo() {
        RouteDistributorManager routeMgr =
            FwService.getInstance().getRouteManager();

        StringBuffer ret = new StringBuffer(300);

        // hmBaseRoute maps a base name to either one Route or a Route[] group; both forms are
        // summarised under the map key, each followed by a newline, in the map's iteration order.
        Iterator iter = routeMgr.hmBaseRoute.entrySet().iterator();
        Map.Entry entry;
        Object obj;
        while (iter.hasNext()) {
            entry = (Map.Entry)iter.next();
            obj = entry.getValue();
            if (obj instanceof Route) {
                ret.append(((Route)obj).infoSummary((String)entry.getKey()));
            } else {
                ret.append(Route.infoSummary((String)entry.getKey(), (Route[])obj));
            }
            ret.append('\n');
        }
        return ret.toString();
    }

    protected String execInfo(String type, String param) {
        RouteDistributorManager routeMgr =
            FwService.getInstance().getRouteManager();

        // Type '1' looks the name up in the base-route map and returns summaries, one per member
        // for a group, each under that route's own name. Any other type resolves the name through
        // getRoute and returns its full info().
        if ("1".equals(type)) {
            Object obj = routeMgr.hmBaseRoute.get(param);
            if (obj == null) {
                return "Error: Uknown Route Name";
            } else if (obj instanceof Route[]) {
            	Route[] routes = (Route[]) obj;
                StringBuilder ret = new StringBuilder();
                for (int i = 0; i < routes.length; i++)
                {
                    ret.append(routes[i].infoSummary(routes[i].name));
                    ret.append('\n');
                }
                return ret.toString();
            } else {
                Route route = (Route) obj;
                return route.infoSummary(route.name);
            }
        } else {            
            Route route = routeMgr.getRoute(param);
            if (route == null) {
                return "Error: Uknown Route Name";
            } else {
                return route.info();
            }
        }
    }
}
