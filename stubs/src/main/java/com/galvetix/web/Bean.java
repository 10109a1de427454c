/* Stand-in for the maker's com.galvetix.web library (not served by any registry): the base of
 * every bean the gate servlet runs. A bean gets the request, its parameters (request parameters
 * plus the ones set with setParam, kept in the window session), session values, scopes, and the
 * page answer (go = redirect to another bean, sendError, or the bean's own JSP page). */
package com.galvetix.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Bean {

    /** Run when the web application stops (GateServlet.destroy). */
    public interface ShutdownHook {
        public void cleanup();
    }

    /** Request attribute that holds the running bean for its page. */
    public static final String REQUEST_KEY = "com.galvetix.web.Bean";
    /** Request parameter that names the window. */
    public static final String WINDOW_PARAM = "_wn";

    static String root = new File("").getAbsolutePath();
    static String work = root + "/WEB-INF/work";
    static String appName = "";
    static Properties props = new Properties();
    static final ArrayList hooks = new ArrayList();

    HttpServletRequest request;
    HttpServletResponse response;
    WindowSession ws;
    String beanName;
    HashMap params = new HashMap();
    ArrayList checkScopes = new ArrayList();
    boolean answered = false;

    /** Called by GateServlet.init: root folder of the web application and the framework settings. */
    static void initStatic(String rootPath, String workPath, String name, Properties p) {
        root = rootPath;
        work = workPath;
        appName = name;
        if (p != null) props = p;
    }

    static Properties loadProperties(File f) {
        Properties p = new Properties();
        if (f.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                p.load(in);
            } catch (IOException e) {
            } finally {
                try { if (in != null) in.close(); } catch (IOException e) { }
            }
        }
        return p;
    }

    static void runShutdownHooks() {
        synchronized (hooks) {
            // last registered first: what started later stops first
            for (int i = hooks.size() - 1; i >= 0; i--) {
                try { ((ShutdownHook) hooks.get(i)).cleanup(); } catch (Throwable t) { t.printStackTrace(); }
            }
            hooks.clear();
        }
    }

    /** The bean the gate servlet ran for this request (for its JSP page). */
    public static Bean getBean(HttpServletRequest request, HttpServletResponse response) {
        Bean b = (Bean) request.getAttribute(REQUEST_KEY);
        if (b != null && b.response == null) b.response = response;
        return b;
    }

    /** A framework setting (web.properties in the work folder); system properties come second. */
    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    public static String getProperty(String key, String def) {
        String v = props.getProperty(key);
        if (v == null) v = System.getProperty(key, def);
        return v;
    }

    /** Real path of the web application (no trailing slash). */
    public static String rootPath() {
        return root;
    }

    /** Work folder of the web application: <root>/WEB-INF/work unless set in web.xml. */
    public static String workPath() {
        return work;
    }

    public static void setShutdownHook(ShutdownHook hook) {
        synchronized (hooks) {
            hooks.add(hook);
        }
    }

    /** Context name without the slash ("pbx" for /pbx). */
    public String getAppName() {
        return appName;
    }

    /** Name the bean was asked for, e.g. "pbxadmin.web.PbxLogin". */
    public String getBeanName() {
        if (beanName == null) {
            String n = getClass().getName();
            beanName = n.startsWith(GateServlet.BEAN_PACKAGE) ? n.substring(GateServlet.BEAN_PACKAGE.length()) : n;
        }
        return beanName;
    }

    /** Hands the request to the bean; parameters are rebuilt from the request and the window's stored ones. */
    void attach(HttpServletRequest req, HttpServletResponse res, WindowSession w, HashMap reqParams) {
        request = req;
        response = res;
        ws = w;
        answered = false;
        params = new HashMap();
        if (ws != null) {
            params.putAll(ws.params);
            params.putAll(ws.carried);
            ws.carried.clear();
        }
        if (reqParams != null) params.putAll(reqParams);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public OutputStream getOutputStream() throws IOException {
        answered = true;
        return response.getOutputStream();
    }

    public PrintWriter getWriter() throws IOException {
        answered = true;
        if (response.getCharacterEncoding() == null || "ISO-8859-1".equals(response.getCharacterEncoding()))
            response.setCharacterEncoding("UTF-8");
        return response.getWriter();
    }

    // ---- parameters

    /** All parameters: String[] (or FileData for uploads). */
    public Map getParams() {
        return params;
    }

    /** A missing parameter throws IOException (callers answer it with an error page). */
    public String getParam(String name) throws IOException {
        String v = getParam(name, null);
        if (v == null) throw new IOException("no parameter: " + name);
        return v;
    }

    public String getParam(String name, String def) {
        Object o = params.get(name);
        if (o instanceof String[]) {
            String[] sa = (String[]) o;
            return sa.length > 0 && sa[0] != null ? sa[0] : def;
        }
        if (o instanceof String) return (String) o;
        return def;
    }

    /** Sets a parameter; it stays for the later requests of this window. */
    public void setParam(String name, String value) {
        // kept as String[] like the request's values: beans read every parameter that way
        String[] v = new String[] { value };
        params.put(name, v);
        if (ws != null) ws.params.put(name, v);
    }

    public void removeParam(String name) {
        params.remove(name);
        if (ws != null) ws.params.remove(name);
    }

    public FileData getFileDataParam(String name) {
        return getFileDataParam(name, null);
    }

    public FileData getFileDataParam(String name, FileData def) {
        Object o = params.get(name);
        return o instanceof FileData ? (FileData) o : def;
    }

    // ---- session values (per window when the bean has a window, else per HTTP session)

    public Object getSessionValue(String key) {
        if (ws != null) return ws.values.get(key);
        HttpSession s = request == null ? null : request.getSession(false);
        return s == null ? null : s.getAttribute(key);
    }

    public void setSessionValue(String key, Object value) {
        if (ws != null) {
            ws.values.put(key, value);
            return;
        }
        if (request != null) request.getSession(true).setAttribute(key, value);
    }

    public void removeSessionValue(String key) {
        if (ws != null) {
            ws.values.remove(key);
            return;
        }
        HttpSession s = request == null ? null : request.getSession(false);
        if (s != null) s.removeAttribute(key);
    }

    public void removeAllSessionValues() {
        if (ws != null) {
            ws.values.clear();
            return;
        }
        HttpSession s = request == null ? null : request.getSession(false);
        if (s != null) {
            ArrayList names = new ArrayList();
            for (Enumeration e = s.getAttributeNames(); e.hasMoreElements();) names.add(e.nextElement());
            for (Iterator it = names.iterator(); it.hasNext();) {
                String n = (String) it.next();
                if (!n.startsWith(GateServlet.SESSION_PREFIX)) s.removeAttribute(n);
            }
        }
    }

    // ---- scopes (login state of the window)

    public void login(String scope) {
        if (ws != null) ws.scopes.add(scope);
        else if (request != null) request.getSession(true).setAttribute(GateServlet.SESSION_PREFIX + "scope." + scope, Boolean.TRUE);
    }

    public void logout(String scope) {
        if (ws != null) ws.scopes.remove(scope);
        else if (request != null && request.getSession(false) != null)
            request.getSession(false).removeAttribute(GateServlet.SESSION_PREFIX + "scope." + scope);
    }

    public boolean hasScope(String scope) {
        if (ws != null) return ws.scopes.contains(scope);
        HttpSession s = request == null ? null : request.getSession(false);
        return s != null && s.getAttribute(GateServlet.SESSION_PREFIX + "scope." + scope) != null;
    }

    /** The bean runs only when the window holds every scope set here (else: login page, error=1). */
    public void setCheckScope(String scope) {
        if (!checkScopes.contains(scope)) checkScopes.add(scope);
    }

    boolean checkScope() {
        for (Iterator it = checkScopes.iterator(); it.hasNext();) {
            if (!hasScope((String) it.next())) return false;
        }
        return true;
    }

    // ---- life cycle (GateServlet, each request: new bean → attach → init → check scope → execMain → page)

    public void init() {
    }

    protected boolean execMain() throws IOException {
        return exec();
    }

    /** Returns true to show the bean's page. */
    protected boolean exec() throws IOException {
        return true;
    }

    /** Redirects to another bean: "pbxadmin.web.X" or "pbxadmin.web.X&k=v". */
    public void go(String go) throws IOException {
        answered = true;
        if (ws != null) {
            // the bean gone to (the window's next request) sees this request's parameters
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue() instanceof String[] && !"bean".equals(e.getKey())) ws.carried.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(request.getContextPath()).append(GateServlet.GATE).append("?bean=").append(go);
        String wn = ws == null ? null : ws.name;
        if (wn != null && wn.length() > 0 && go.indexOf(WINDOW_PARAM + "=") < 0) {
            sb.append('&').append(WINDOW_PARAM).append('=').append(java.net.URLEncoder.encode(wn, "UTF-8"));
        }
        response.sendRedirect(sb.toString());
    }

    public void sendError(int code) {
        answered = true;
        try {
            response.sendError(code);
        } catch (IOException e) {
        } catch (IllegalStateException e) {
            // already answered
        }
    }

    boolean isAnswered() {
        return answered || (response != null && response.isCommitted());
    }
}
