/* Stand-in for the maker's com.galvetix.web library (not served by any registry): a bean whose
 * scopes, session values and stored parameters belong to one browser window of the session (window
 * name in the "_wn" parameter; no name = the session's default window), with a per-window token
 * ("sst" form field) against double posts. */
package com.galvetix.web;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

public class WindowScopeBean extends Bean {

    static final String WINDOWS_KEY = GateServlet.SESSION_PREFIX + "windows";
    static final Pattern WINDOW_NAME = Pattern.compile("[A-Za-z0-9_\\-]{1,64}");
    static final SecureRandom random = new SecureRandom();

    /** Window sessions of the HTTP session, by window name ("" = default window). */
    public Hashtable getWindowSessionHashtable() {
        return windows(request.getSession(true));
    }

    static Hashtable windows(HttpSession s) {
        synchronized (s) {
            Hashtable h = (Hashtable) s.getAttribute(WINDOWS_KEY);
            if (h == null) {
                h = new Hashtable();
                s.setAttribute(WINDOWS_KEY, h);
            }
            return h;
        }
    }

    /** The window session of this request's window; null when there is none and create is false. */
    public WindowSession getWindowSession(boolean create) {
        if (ws != null) return ws;
        if (request == null) return null;
        HttpSession s = request.getSession(create);
        if (s == null) return null;
        String wn = getWindowNameParam();
        if (wn == null) wn = "";
        Hashtable h = windows(s);
        synchronized (h) {
            WindowSession w = (WindowSession) h.get(wn);
            if (w == null && create) {
                w = new WindowSession(wn);
                h.put(wn, w);
            }
            return w;
        }
    }

    /** Window name sent with the request, or null. */
    public String getWindowNameParam() {
        if (request == null) return null;
        String wn = request.getParameter(WINDOW_PARAM);
        if (wn == null) {
            Object o = params.get(WINDOW_PARAM);
            if (o instanceof String[] && ((String[]) o).length > 0) wn = ((String[]) o)[0];
        }
        return wn;
    }

    public boolean isWindowSessionNameString(String name) {
        return name != null && WINDOW_NAME.matcher(name).matches();
    }

    public void logout(String scope, WindowSession sess) {
        if (sess != null) sess.scopes.remove(scope);
    }

    public void removeAllSessionValues(WindowSession sess) {
        if (sess != null) sess.values.clear();
    }

    public void initSyncToken() {
        WindowSession w = getWindowSession(true);
        w.syncToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    public String getSyncToken() {
        WindowSession w = getWindowSession(false);
        if (w == null) return "";
        if (w.syncToken == null) initSyncToken();
        return w.syncToken;
    }

    /** True when the posted "sst" equals the window's token. */
    public boolean checkSyncToken() {
        WindowSession w = getWindowSession(false);
        String t = getParam("sst", null);
        return w != null && w.syncToken != null && w.syncToken.equals(t);
    }
}
