/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): the page a
 * secondary fetches from the primary (gate?bean=admintool.autosync.PrimaryGetDataBean):
 * type=updates&from=<n> gives the change notices after n; udid=<id>&type=<kind> gives the data of
 * one item, from the first registered PrimaryReturnDataInterface that knows it (404 otherwise).
 * Only addresses matching the primary's requester pattern are served (403). */
package com.galvetix.admintool.autosync;

import com.galvetix.web.Bean;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class PrimaryGetDataBean extends Bean {

    public interface PrimaryReturnDataInterface {
        /** Sends the data of udid and returns true, or returns false when udid is not its own. */
        boolean returnData(String udid, String type, PrimaryGetDataBean resource) throws IOException;
    }

    static final ArrayList ifs = new ArrayList();

    public static void setReturnDataInterface(PrimaryReturnDataInterface i) {
        synchronized (ifs) {
            ifs.add(i);
        }
    }

    protected boolean exec() throws IOException {
        PrimarySite ps = PrimarySite.current;
        if (ps == null || !ps.canRequest(getRequest().getRemoteAddr())) {
            sendError(403);
            return false;
        }
        String type = getParam("type", "");
        if ("updates".equals(type)) {
            long from = 0;
            try {
                from = Long.parseLong(getParam("from", "0"));
            } catch (NumberFormatException e) {
            }
            getResponse().setContentType("text/plain; charset=UTF-8");
            Writer w = getWriter();
            w.write(ps.getUpdates(from));
            w.flush();
            return false;
        }
        String udid = getParam("udid", "");
        Object[] a;
        synchronized (ifs) {
            a = ifs.toArray();
        }
        for (int i = 0; i < a.length; i++) {
            if (((PrimaryReturnDataInterface) a[i]).returnData(udid, type, this)) return false;
        }
        sendError(404);
        return false;
    }
}
