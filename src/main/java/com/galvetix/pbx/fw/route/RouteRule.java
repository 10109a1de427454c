/*
 * Builds one routing rule from a Properties set whose keys share the prefix "rule_" + dtstr() +
 * pos, and keeps the parsed result in public final fields for callers to read. The constructor
 * turns matchfrom and matchto into anchored regexes, each with an optional plugin parameter after
 * '/'. It rewrites the deployfrom, deployto and deployex templates with arrangeDeployString and
 * records which &-markers each one contains. It also resolves up to three plugin methods by
 * reflection, together with their parameters and expected return. A bad regex or plugin is logged
 * and leaves its field null instead of failing the constructor, and subclasses supply the key
 * infix and the call-handling answers through the abstract methods.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.pbx.fw.route.plugin.Default;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.lang.reflect.Method;
import java.util.Properties;
import java.util.regex.Pattern;

public abstract class RouteRule {

    /**
     * Infix placed between "rule_" and the index in every property key; it is called from this
     * class's constructor, so an override runs before the subclass's own fields are assigned and
     * must not read them.
     */
    protected abstract String dtstr();
    
    public abstract short use100rel();
    public abstract int getSessionTimerExpires();
    public abstract short transSDP();
    public abstract short useRemotePayload();
    
    public abstract boolean tryNextRoute();
    public abstract boolean isErrorCode(int errorCode);
    public abstract int responseTimeout();
    public abstract void failed(RouteDistributor distributor);
    
    public boolean isOut() {
        return false;
    }
    
    public Route route;
    public short pos;
    
    /**
     * Null when the matching property is blank or its regex fails to compile; otherwise anchored
     * as the constructor shows.
     */
    public final Pattern   ptnMatchFrom;
    /**
     * Text after the first '/' in matchfrom (and in matchto for pluginParamTo), empty when there
     * is no slash.
     */
    public final String    pluginParamFrom;
    public final Pattern   ptnMatchTo;
    public final String    pluginParamTo;
    public final String    deployfrom;
    public final String    deployto;
    /**
     * Each Has flag records whether the rewritten template still holds a '$' or a given &-marker;
     * deployfrom and deployex track &t while deployto tracks &f, because each template's own
     * letter has already been turned into '$'.
     */
    public final boolean   deployfromHasDollars;
    public final boolean   deployfromHasT;
    public final boolean   deployfromHasP;
    public final boolean   deployfromHasQ;
    public final boolean   deployfromHasR;
    public final boolean   deploytoHasDollars;
    public final boolean   deploytoHasF;
    public final boolean   deploytoHasP;
    public final boolean   deploytoHasQ;
    public final boolean   deploytoHasR;
    public final String    deployex;
    public final boolean   deployexHasDollars;
    public final boolean   deployexHasT;
    public final boolean   deployexHasP;
    public final boolean   deployexHasQ;
    public final boolean   deployexHasR;
    /**
     * Position of the first "&{" in each template, or -1 when the template has no '&' or contains
     * no "&{".
     */
    public final short     deployfromFirstIndexV;
    public final short     deploytoFirstIndexV;
    public final short     deployexFirstIndexV;
    /**
     * For each plugin P, Q and R these hold the resolved method (null if unset or not found), its
     * parameter template with marker flags, the expected return (boolean.class, a compiled
     * Pattern, or null) and the call shape: 1 for (String, RouteDistributor, Route, RouteRule), 0
     * for (String).
     */
    public final Method    pluginP;
    public final String    pluginPparam;
    public final Object    pluginPreturn;
    public final boolean   pluginPparamHasT;
    public final boolean   pluginPparamHasF;
    public final short     pluginPtype;
    public final Method    pluginQ;
    public final String    pluginQparam;
    public final Object    pluginQreturn;
    public final boolean   pluginQparamHasT;
    public final boolean   pluginQparamHasF;
    public final boolean   pluginQparamHasP;
    public final short     pluginQtype;
    public final Method    pluginR;
    public final String    pluginRparam;
    public final Object    pluginRreturn;
    public final boolean   pluginRparamHasT;
    public final boolean   pluginRparamHasF;
    public final boolean   pluginRparamHasP;
    public final boolean   pluginRparamHasQ;
    public final short     pluginRtype;
    public final int[]     maxlines;
    public final boolean   disabled;
    public final boolean   blockinfo;
    public final int       priority;
    public final byte      rtprelay;
    public final byte      srtp;
    public final byte[]    payload;
    public final byte      videotype;
    public final short     rtcpsend;
    public final String    name;
    
    // from property
    public RouteRule(Route route, String name, Properties d, int pos) {

        this.route = route;
        this.name = name;

        // matchfrom=a.example
        // matchfrom=a.example/plugin.param
        // matchto=b.example
        // matchto=b.example/plugin.param

        // deployfrom=<sip:$user@$host>
        // deployto=<sip:$user@$host:$p>

        StringBuffer sb = new StringBuffer(12).append("rule_").append(dtstr()).append(pos);
        // For pos 3 in RouteRuleIn this is "rule_in3", which gives keys such as
        // "rule_in3.matchfrom".
        String head = sb.toString();
        String matchfrom = d.getProperty(head+".matchfrom", "").trim();
        // Only the first '/' splits the value; "a.example/x/y" gives pattern text "a.example" and
        // plugin parameter "x/y".
        int pidx = matchfrom.indexOf('/');
        if (pidx >= 0) {
            this.pluginParamFrom = matchfrom.substring(pidx+1);
            matchfrom = matchfrom.substring(0, pidx);
        } else {
            this.pluginParamFrom = "";
        }
        
        String matchto   = d.getProperty(head+".matchto", "").trim();
        pidx = matchto.indexOf('/');
        if (pidx >= 0) {
            this.pluginParamTo = matchto.substring(pidx+1);
            matchto = matchto.substring(0, pidx);
        } else {
            this.pluginParamTo = "";
        }

        // 'f' is this template's own letter, so "&f" becomes '$' while other markers such as &t
        // stay for later substitution.
        this.deployfrom = arrangeDeployString(d.getProperty(head+".deployfrom", "").trim(), 'f');
        this.deployfromHasDollars = (this.deployfrom.indexOf('$') >= 0);
        int index = this.deployfrom.indexOf('&');
        if (index >= 0) {
            // The searches start at the first '&' and also find markers that were copied verbatim
            // inside {...} blocks.
            this.deployfromHasT = (this.deployfrom.indexOf("&t",index) >= 0);
            this.deployfromHasP = (this.deployfrom.indexOf("&p",index) >= 0);
            this.deployfromHasQ = (this.deployfrom.indexOf("&q",index) >= 0);
            this.deployfromHasR = (this.deployfrom.indexOf("&r",index) >= 0);
            this.deployfromFirstIndexV = (short)this.deployfrom.indexOf("&{");
        } else {
            this.deployfromHasT = false;
            this.deployfromHasP = false;
            this.deployfromHasQ = false;
            this.deployfromHasR = false;
            this.deployfromFirstIndexV = -1;
        }

        // deployto uses 't' as its own letter, so it tracks &f rather than &t.
        this.deployto   = arrangeDeployString(d.getProperty(head+".deployto", "").trim(), 't');
        this.deploytoHasDollars = (this.deployto.indexOf('$') >= 0);
        index = this.deployto.indexOf('&');
        if (index >= 0) {
            this.deploytoHasF = (this.deployto.indexOf("&f",index) >= 0);
            this.deploytoHasP = (this.deployto.indexOf("&p",index) >= 0);
            this.deploytoHasQ = (this.deployto.indexOf("&q",index) >= 0);
            this.deploytoHasR = (this.deployto.indexOf("&r",index) >= 0);
            this.deploytoFirstIndexV = (short)this.deployto.indexOf("&{");
        } else {
            this.deploytoHasF = false;
            this.deploytoHasP = false;
            this.deploytoHasQ = false;
            this.deploytoHasR = false;
            this.deploytoFirstIndexV = -1;
        }
        
        // deployex is rewritten with the same letter as deployfrom, so its flags mirror
        // deployfrom's.
        this.deployex   = arrangeDeployString(d.getProperty(head+".deployex", "").trim(), 'f');
        this.deployexHasDollars = (this.deployex.indexOf('$') >= 0);
        index = this.deployex.indexOf('&');
        if (index >= 0) {
            this.deployexHasT = (this.deployex.indexOf("&t",index) >= 0);
            this.deployexHasP = (this.deployex.indexOf("&p",index) >= 0);
            this.deployexHasQ = (this.deployex.indexOf("&q",index) >= 0);
            this.deployexHasR = (this.deployex.indexOf("&r",index) >= 0);
            this.deployexFirstIndexV = (short)this.deployex.indexOf("&{");
        } else {
            this.deployexHasT = false;
            this.deployexHasP = false;
            this.deployexHasQ = false;
            this.deployexHasR = false;
            this.deployexFirstIndexV = -1;
        }

        this.blockinfo   = StringUtil.toBoolean(d.getProperty(head+".blockinfo", "false").trim(), false);
        this.priority    = StringUtil.toInt(d.getProperty(head+".priority"), -1);
        // Values 2 and 3 are folded to 0 and 1; anything else, including the -1 fallback, is
        // stored as is.
        byte tmp = StringUtil.toByte(d.getProperty(head+".rtprelay", "-1").trim(),(byte)-1);
        if (tmp == 2) {
            tmp = (byte)0;
        } else if (tmp == 3) {
            tmp = (byte)1;
        }
        this.rtprelay = tmp;
        this.srtp      = StringUtil.toByte(d.getProperty(head+".srtp", "-1").trim(), (byte)-1);
        String tmpstr = d.getProperty(head+".payload", "").trim();
        // A blank payload yields the shared empty array instead of being parsed; otherwise a
        // comma-separated list is turned into bytes.
        if (tmpstr.length() == 0) {
            this.payload = Util.BYTE_EMPTY_ARY;
        } else {
            this.payload = StringUtil.separateToByteArray(tmpstr, ',');
        }
        this.videotype    = StringUtil.toByte(d.getProperty(head+".videotype", "").trim(), (byte)-1);
        this.maxlines     = StringUtil.separateToIntArray(d.getProperty(head+".maxlines", ""), ',', -1);
        this.rtcpsend     = StringUtil.toShort(d.getProperty(head+".rtcpsend", "-1"), (short)-1);
        this.disabled     = StringUtil.toBoolean(d.getProperty(head+".disabled"), false);

        if (matchfrom.length() > 0) {
            // Unanchored text is padded to match anywhere, so "a.example" becomes
            // "^.*a.example.*$" while "^abc$" is kept; the dot in a domain stays a regex wildcard.
            if (matchfrom.charAt(0) != '^') matchfrom = "^.*"+matchfrom;
            if (matchfrom.charAt(matchfrom.length()-1) != '$') matchfrom = matchfrom+".*$";
            // _compile logs and returns null on a bad regex, which leaves the rule with no
            // from-pattern.
            this.ptnMatchFrom = _compile(matchfrom);
        } else {
            this.ptnMatchFrom = null;
        }
        if (matchto.length() > 0) {
            if (matchto.charAt(0) != '^') matchto = "^.*"+matchto;
            if (matchto.charAt(matchto.length()-1) != '$') matchto = matchto+".*$";
            this.ptnMatchTo = _compile(matchto);
        } else {
            this.ptnMatchTo = null;
        }
        
        Method pMethod = null;
        int pType = 0;
        String plugin   = d.getProperty(head+".plugin", "").trim();
        if (plugin.length() > 0) {
            try {
                // The last dot splits class from method: "Cls.check" tries class Cls in the plugin
                // package and then Cls as a full name, "a.b.Cls.check" tries
                // com.galvetix.pbx.fw.route.plugin.a.b.Cls before a.b.Cls, and with no dot the
                // whole string names a method of Default.
                int p = plugin.lastIndexOf('.');
                Class c;
                if(p < 0) {
                    c = Default.class;
                    pidx = 0;
                } else {
                    String clas = plugin.substring(0, p);
                    pidx = p+1;
                    try {
                        c = Class.forName("com.galvetix.pbx.fw.route.plugin."+clas);
                    } catch (Exception ignore) {
                        c = Class.forName(clas);
                    }
                }
                // The four-argument public signature is preferred and marked type 1; if it is
                // missing the single-String signature is tried as type 0, and if that is missing
                // too the outer catch logs it and leaves the method null with type 0.
                try {
                    pMethod = c.getMethod(
                            plugin.substring(pidx), 
                            new Class[]{String.class, RouteDistributor.class, Route.class, RouteRule.class});
                    pType = 1;
                } catch (Exception ignore) {
                    pMethod = c.getMethod(plugin.substring(pidx), new Class[]{String.class});
                    pType = 0;
                }
            } catch (Exception e) {
                pMethod = null;
                Dump.out.error("", e);
            }
        }
        pluginP = pMethod;
        pluginPtype = (short)pType;
        if (pluginP == null) {
            pluginPparamHasT = false;
            pluginPparamHasF = false;
            pluginPparam   = "";
            pluginPreturn  = null;
        } else {
            // Read only once the method has resolved; the &t and &f flags are searched from the
            // first '&'.
            pluginPparam   = d.getProperty(head+".pluginparam", "").trim();
            int paramidx   = pluginPparam.indexOf('&');
            if (paramidx >= 0) {
                pluginPparamHasT = (pluginPparam.indexOf("&t",paramidx) >= 0);
                pluginPparamHasF = (pluginPparam.indexOf("&f",paramidx) >= 0);
            } else {
                pluginPparamHasT = false;
                pluginPparamHasF = false;
            }
            String returnString = d.getProperty(head+".pluginreturn", "").trim();
            // An empty pluginreturn on a boolean method stores boolean.class as a marker;
            // otherwise the text is compiled, and a pattern that fails to compile is logged and
            // stored as null.
            if (returnString.length() == 0 && pluginP.getReturnType().equals(boolean.class)) {
                pluginPreturn  = boolean.class;
            } else {
                Pattern ptn = null;
                try {
                    ptn = Pattern.compile(returnString);
                } catch (Exception toex) {
                    Dump.out.error("", toex);
                }
                pluginPreturn  = ptn;
            }
        }
            
        // plugin2 and plugin3 repeat the same resolution under their own keys; pidx, left over
        // from the matchto split, is reassigned on both branches before it is used.
        pMethod = null;
        pType = 0;
        plugin = d.getProperty(head+".plugin2", "").trim();
        if (plugin.length() > 0) {
            try {
                int p = plugin.lastIndexOf('.');
                Class c;
                if(p < 0) {
                    c = Default.class;
                    pidx = 0;
                } else {
                    String clas = plugin.substring(0, p);
                    pidx = p+1;
                    try {
                        c = Class.forName("com.galvetix.pbx.fw.route.plugin."+clas);
                    } catch (Exception ignore) {
                        c = Class.forName(clas);
                    }
                }
                try {
                    pMethod = c.getMethod(
                            plugin.substring(pidx), 
                            new Class[]{String.class, RouteDistributor.class, Route.class, RouteRule.class});
                    pType = 1;
                } catch (Exception ignore) {
                    pMethod = c.getMethod(plugin.substring(pidx), new Class[]{String.class});
                    pType = 0;
                }
            } catch (Exception e) {
                pMethod = null;
                Dump.out.error("", e);
            }
        }
        pluginQ = pMethod;
        pluginQtype = (short)pType;
        if (pluginQ == null) {
            pluginQparamHasT = false;
            pluginQparamHasF = false;
            pluginQparamHasP = false;
            pluginQparam   = "";
            pluginQreturn  = null;
        } else {
            // The second plugin's parameter is also scanned for &p.
            pluginQparam   = d.getProperty(head+".pluginparam2", "").trim();
            int paramidx   = pluginQparam.indexOf('&');
            if (paramidx >= 0) {
                pluginQparamHasT = (pluginQparam.indexOf("&t",paramidx) >= 0);
                pluginQparamHasF = (pluginQparam.indexOf("&f",paramidx) >= 0);
                pluginQparamHasP = (pluginQparam.indexOf("&p",paramidx) >= 0);
            } else {
                pluginQparamHasT = false;
                pluginQparamHasF = false;
                pluginQparamHasP = false;
            }
            String returnString = d.getProperty(head+".pluginreturn2", "").trim();
            if (returnString.length() == 0 && pluginQ.getReturnType().equals(boolean.class)) {
                pluginQreturn  = boolean.class;
            } else {
                Pattern ptn = null;
                try {
                    ptn = Pattern.compile(returnString);
                } catch (Exception toex) {
                    Dump.out.error("", toex);
                }
                pluginQreturn  = ptn;
            }
        }
        
        pMethod = null;
        pType = 0;
        plugin = d.getProperty(head+".plugin3", "").trim();
        if (plugin.length() > 0) {
            try {
                int p = plugin.lastIndexOf('.');
                Class c;
                if(p < 0) {
                    c = Default.class;
                    pidx = 0;
                } else {
                    String clas = plugin.substring(0, p);
                    pidx = p+1;
                    try {
                        c = Class.forName("com.galvetix.pbx.fw.route.plugin."+clas);
                    } catch (Exception ignore) {
                        c = Class.forName(clas);
                    }
                }
                try {
                    pMethod = c.getMethod(
                            plugin.substring(pidx), 
                            new Class[]{String.class, RouteDistributor.class, Route.class, RouteRule.class});
                    pType = 1;
                } catch (Exception ignore) {
                    pMethod = c.getMethod(plugin.substring(pidx), new Class[]{String.class});
                    pType = 0;
                }
            } catch (Exception e) {
                pMethod = null;
                Dump.out.error("", e);
            }
        }
        pluginR = pMethod;
        pluginRtype = (short)pType;
        if (pluginR == null) {
            pluginRparamHasT = false;
            pluginRparamHasF = false;
            pluginRparamHasP = false;
            pluginRparamHasQ = false;
            pluginRparam   = "";
            pluginRreturn  = null;
        } else {
            // The third plugin's parameter is additionally scanned for &p and &q.
            pluginRparam   = d.getProperty(head+".pluginparam3", "").trim();
            int paramidx   = pluginRparam.indexOf('&');
            if (paramidx >= 0) {
                pluginRparamHasT = (pluginRparam.indexOf("&t",paramidx) >= 0);
                pluginRparamHasF = (pluginRparam.indexOf("&f",paramidx) >= 0);
                pluginRparamHasP = (pluginRparam.indexOf("&p",paramidx) >= 0);
                pluginRparamHasQ = (pluginRparam.indexOf("&q",paramidx) >= 0);
            } else {
                pluginRparamHasT = false;
                pluginRparamHasF = false;
                pluginRparamHasP = false;
                pluginRparamHasQ = false;
            }
            String returnString = d.getProperty(head+".pluginreturn3", "").trim();
            if (returnString.length() == 0 && pluginR.getReturnType().equals(boolean.class)) {
                pluginRreturn  = boolean.class;
            } else {
                Pattern ptn = null;
                try {
                    ptn = Pattern.compile(returnString);
                } catch (Exception toex) {
                    Dump.out.error("", toex);
                }
                pluginRreturn  = ptn;
            }
        }
    }

    // returns null if the regex is invalid
    private static Pattern _compile(String regex) {
        Pattern rtn = null;
        try {
            rtn = Pattern.compile(regex);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
        return rtn;
    }

    // appends s[start, end) to sb; a negative end means up to the end of s
    public static void appendStringBuffer(StringBuffer sb, String s, int start, int end) {
        // Characters are copied one at a time; start must lie within s, and nothing is appended
        // when start >= end.
        if (end < 0) end = s.length();
        for (int i = start; i < end; i++) {
            sb.append(s.charAt(i));
        }
    }

    // replaces "&" + defaultV with "$"; other "&" sequences and "{...}" blocks are copied as is
    protected static String arrangeDeployString(String deploy, char defaultV) {
        // Input without any '&' is returned as the same string, without copying.
        if (deploy.indexOf('&') < 0) return deploy;
        int i = 0;
        StringBuffer sb = new StringBuffer(deploy.length());
        while (i < deploy.length()) {
            char c = deploy.charAt(i);
            switch (c) {
            case '&':
                // A lone '&' at the very end is kept and ends the scan.
                if (++i >= deploy.length()) {
                    sb.append(c);
                    return sb.toString();
                } else if (deploy.charAt(i) == defaultV) {
                    sb.append('$');
                } else {
                    sb.append(c);
                    // Stepping back one lets the next character pass through the switch itself, so
                    // after "&{" the brace block is still copied whole and in "&&f" the second '&'
                    // can still become '$'.
                    i -= 1;
                }
                break;
            case '{':
                {
                    // Everything up to and including the matching '}' is copied untouched, so
                    // markers inside braces are never rewritten; an unclosed '{' copies the rest
                    // of the string and stops.
                    int j = deploy.indexOf('}', i+1);
                    if (j < 0) {
                        appendStringBuffer(sb, deploy, i, -1);
                        return sb.toString();
                    } else {
                        appendStringBuffer(sb, deploy, i, j+1);
                        // i lands on '}' and the shared i += 1 below moves past it.
                        i = j;
                    }
                }
                break;
            default:
                sb.append(c);
                break;
            }
            i += 1;
        }
        return sb.toString();
    }

    public boolean isAvailable() {
        // True unless the .disabled property parsed as true.
        return !disabled;
    }
    
    public static void main(String[] args) throws Throwable {
        // With 'f' this prints "&T&P&$&{&d&fs&fklj}&": only the "&f" outside the braces becomes
        // '$', while the other markers, the brace block and the trailing '&' pass through.
        System.out.println(arrangeDeployString("&T&P&&f&{&d&fs&fklj}&", 'f'));
    }

    /**
     * Holds -1 when the property is unset, otherwise the value after the 2→0, 3→1 folding.
     */
    public byte getRtpRelay() {
        return this.rtprelay;
    }

    public byte getSrtp() {
        return this.srtp;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte getVideoType() {
        return this.videotype;
    }

    /**
     * Reports the .blockinfo property, which is false unless set.
     */
    public boolean blockDtmfRelay() {
        return this.blockinfo;
    }

    public String getName() {
        return name;
    }

    public short getRtcpSend() {
        return this.rtcpsend;
    }

    /**
     * Base rules answer false; RouteRuleIn overrides this to return its .regin property.
     */
    public boolean regOnly() {
        return false;
    }

    
}
