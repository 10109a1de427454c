/*
 * Plugin that turns a packet-failure report into a system-log warning. The report arrives as the
 * content body: lines of key=value for target, method, code and FromURI. Only REGISTER and
 * SUBSCRIBE failures are logged.
 */
package com.galvetix.pbxadmin.management.plugin;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.SIPuaListener;
import com.galvetix.sipadmin.SystemLog;
import com.galvetix.util.StringUtil;

import java.util.StringTokenizer;

public class packetlog extends ManagementThread {
    public String pluginMain(String[] argv) throws Exception {
        try {
            // Replies "failed" unless the plugin is running under a SIPuaListener.
            if (!(listener instanceof SIPuaListener)) {
                return "failed";
            }

            Content content = getContent();
            // A missing body is not an error; nothing is logged and the reply is "succeeded".
            if (content != null) {
                processMessage(content.toString());
            }

            return "succeeded";
        } catch (Exception e) {
        }
        return "failed";
    }

    public void processMessage(String message){
        String target="---";
        String method=null;
        String code="---";
        String fromURI="---";
        // Splitting on CR, LF and form feed drops blank lines. Keys must start the line and match
        // case. Values are trimmed, and a repeated key keeps its last value.
        StringTokenizer st = new StringTokenizer(message, "\n\r\f");
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.startsWith("target=")) {
                target = line.substring("target=".length()).trim();
            } else if (line.startsWith("method=")) {
                method = line.substring("method=".length()).trim();
            } else if (line.startsWith("code=")) {
                code = line.substring("code=".length()).trim();
            } else if (line.startsWith("FromURI=")) {
                fromURI = line.substring("FromURI=".length()).trim();
            }
        }
        // Without a method line nothing is logged. Missing target, code or URI fields show as
        // "---".
        if(method==null) return;

        String s;
        if ("REGISTER".equals(method)) {
            s = SystemLog.UA_RAGISTER_FAILED;
            s = StringUtil.replace(s, "$IPADDR$", target);
            s = StringUtil.replace(s, "$SIPURI$", fromURI);
            s = StringUtil.replace(s, "$CODE$", code);
            SystemLog.out.warn(s);
        } else if ("SUBSCRIBE".equals(method)) {
            s = SystemLog.UA_SUBSCRIBE_FAILED;
            s = StringUtil.replace(s, "$IPADDR$", target);
            s = StringUtil.replace(s, "$SIPURI$", fromURI);
            s = StringUtil.replace(s, "$CODE$", code);
            SystemLog.out.warn(s);
        }
    }
}
