/* Stand-in for the maker's com.galvetix.web library (not served by any registry): the servlet every
 * admin page goes through ("gate", load-on-startup). At start it runs the application's initializer
 * (init-param "initializer", default com.galvetix.pbxadmin.web.PbxInitializer.initialize(GateServlet)).
 * A request "gate?bean=pbxadmin.web.X" (query or form field "bean") makes a new bean
 * com.galvetix.pbxadmin.web.X, hands it the request and its window session ("_wn"), calls init(),
 * checks the bean's scopes (missing scope: redirect to the login bean with error=1), runs
 * execMain() (→ exec()), and when it returns true and has not answered by itself (go, sendError,
 * own output), forwards to its page /jsp/pbxadmin/web/X.jsp, where Bean.getBean finds it.
 * Init-params: initializer, defaultBean (no "bean" given), loginBean (default
 * pbxadmin.web.PbxLogin) and loginBean.<bean package> (e.g. loginBean.pbxadmin.gw), workPath
 * (default WEB-INF/work), encoding (default UTF-8). Framework settings for Bean.getProperty:
 * <workPath>/web.properties. Uploads need <multipart-config> on the servlet in web.xml. */
package com.galvetix.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public class GateServlet extends HttpServlet {

    /** Bean names are class names below this package. */
    public static final String BEAN_PACKAGE = "com.galvetix.";
    public static final String GATE = "/gate";
    static final String SESSION_PREFIX = "com.galvetix.web.";
    static final Pattern BEAN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

    String encoding = "UTF-8";
    String defaultBean;
    String loginBean;

    @Override
    public void init() throws ServletException {
        ServletContext ctx = getServletContext();
        String root = ctx.getRealPath("");
        if (root == null) root = new File(".").getAbsolutePath();
        while (root.length() > 1 && (root.endsWith("/") || root.endsWith(File.separator))) {
            root = root.substring(0, root.length() - 1);
        }
        root = root.replace('\\', '/');
        String work = param("workPath", "WEB-INF/work");
        if (!new File(work).isAbsolute()) work = root + "/" + work;
        String name = ctx.getContextPath();
        if (name.startsWith("/")) name = name.substring(1);
        Bean.initStatic(root, work, name, Bean.loadProperties(new File(work, "web.properties")));

        encoding = param("encoding", encoding);
        defaultBean = param("defaultBean", null);
        loginBean = param("loginBean", "pbxadmin.web.PbxLogin");

        String initializer = param("initializer", "com.galvetix.pbxadmin.web.PbxInitializer");
        if (initializer.length() > 0) {
            try {
                Method m = Class.forName(initializer).getMethod("initialize", GateServlet.class);
                m.invoke(null, this);
            } catch (Throwable t) {
                log("initializer " + initializer + " failed", t);
            }
        }
    }

    String param(String key, String def) {
        String v = getInitParameter(key);
        return v == null ? def : v.trim();
    }

    @Override
    public void destroy() {
        Bean.runShutdownHooks();
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        if (req.getCharacterEncoding() == null) req.setCharacterEncoding(encoding);
        ArrayList temp = new ArrayList();
        try {
            HashMap params = readParams(req, temp);
            String name = null;
            Object o = params.get("bean");
            if (o instanceof String[] && ((String[]) o).length > 0) name = ((String[]) o)[0];
            if (name == null || name.length() == 0) name = defaultBean;
            if (name == null || !BEAN_NAME.matcher(name).matches()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            Bean bean = newBean(name);
            if (bean == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            run(bean, name, req, res, params);
        } finally {
            for (Iterator it = temp.iterator(); it.hasNext();) ((File) it.next()).delete();
        }
    }

    Bean newBean(String name) {
        try {
            Class c = Class.forName(BEAN_PACKAGE + name);
            if (!Bean.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers())) return null;
            return (Bean) c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            log("bean " + name + ": " + e);
            return null;
        } catch (LinkageError e) {
            log("bean " + name + ": " + e);
            return null;
        }
    }

    void run(Bean bean, String name, HttpServletRequest req, HttpServletResponse res, HashMap params)
            throws ServletException, IOException {
        bean.beanName = name;
        WindowSession ws = null;
        if (bean instanceof WindowScopeBean) {
            bean.request = req;
            bean.params = params;
            ws = ((WindowScopeBean) bean).getWindowSession(true);
        }
        bean.attach(req, res, ws, params);
        req.setAttribute(Bean.REQUEST_KEY, bean);
        try {
            bean.init();
            if (!bean.checkScope()) {
                toLogin(bean, name, req, res, ws);
                return;
            }
            boolean show = bean.execMain();
            if (show && !bean.isAnswered()) {
                req.getRequestDispatcher("/jsp/" + name.replace('.', '/') + ".jsp").forward(req, res);
            }
        } catch (IOException e) {
            log("bean " + name, e);
            if (!res.isCommitted()) res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (RuntimeException e) {
            log("bean " + name, e);
            if (!res.isCommitted()) res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /** Scope missing (not logged in or session timed out): to the login bean of the bean's package. */
    void toLogin(Bean bean, String name, HttpServletRequest req, HttpServletResponse res, WindowSession ws) throws IOException {
        String login = loginBean;
        int i = name.lastIndexOf('.');
        if (i > 0) login = param("loginBean." + name.substring(0, i), loginBean);
        if (login.equals(name)) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(req.getContextPath()).append(GATE).append("?bean=").append(login).append("&error=1");
        if (ws != null && ws.name.length() > 0) {
            sb.append('&').append(Bean.WINDOW_PARAM).append('=').append(java.net.URLEncoder.encode(ws.name, "UTF-8"));
        }
        res.sendRedirect(sb.toString());
    }

    /** Request parameters as String[]; uploaded files (multipart) as FileData in temporary files. */
    HashMap readParams(HttpServletRequest req, ArrayList temp) throws IOException, ServletException {
        HashMap params = new HashMap();
        String ct = req.getContentType();
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            Collection parts;
            try {
                parts = req.getParts();
            } catch (IllegalStateException e) {
                throw new ServletException(e);
            }
            for (Iterator it = parts.iterator(); it.hasNext();) {
                Part p = (Part) it.next();
                String fn = p.getSubmittedFileName();
                if (fn == null) continue;
                if (fn.length() == 0 && p.getSize() == 0) continue;
                File f = File.createTempFile("upload", ".tmp", ParamUtil.getTempFileDir());
                temp.add(f);
                InputStream in = p.getInputStream();
                try {
                    java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    in.close();
                }
                params.put(p.getName(), new FileData(fn, p.getContentType(), f));
            }
        }
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            if (!params.containsKey(n)) params.put(n, req.getParameterValues(n));
        }
        return params;
    }
}
