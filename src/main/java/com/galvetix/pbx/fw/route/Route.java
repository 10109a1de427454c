/*
 * Models one routing entry. toRoute builds it from a Properties block, reading in and out rules
 * that are numbered from zero, along with registration settings. When the route has a usable
 * register URI, register splits the registrar into bind and proxy parts, builds a RegRecord
 * (through the RouteAttribute when one is set) and hands it to the register thread.
 * registerAndWait and unregisterAndWait remove any current record and then poll the registered
 * flag, which other code updates, for up to REG_WAIT_COUNT intervals. The info methods summarise
 * registration state and out rules still in recovery as short comma-separated strings.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.secure.keyring.KeyRecord;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IntCounter;
import com.galvetix.util.StringUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

public class Route
{
    /**
     * Poll interval and count for the registration waits: 10 x 1000 ms caps each wait at about ten
     * seconds.
     */
    public static int REG_WAIT_TIMEMILLIS = 1000;    // 1000 ms
    public static int REG_WAIT_COUNT = 10;
    
    public static final String SEP = "*";
    public static final String SEP_ENCODED = FileUtil.encodeFileName(SEP, "UTF8"); 

    /**
     * Direction keywords, matched case-insensitively by getDirectionType.
     */
    public static String NONE = "none";
    public static String IN   = "in";
    public static String OUT  = "out";
    public static String INOUT = "inout";
    
    /**
     * Display labels that getDirectionString returns for the matching direction codes.
     */
    public static String DISP_NONE  = "disable";    // none
    public static String DISP_IN    = "in";         // in
    public static String DISP_OUT   = "out";        // out
    public static String DISP_INOUT = "in/out";     // inout

    public final RouteDistributorManager rm;

    public HMap hRuleOutTemplate;
    public String template;
    public String  name;
    public String[] group;            // name of group
    /**
     * 1 when the properties set mode to "template", otherwise 0.
     */
    public short     mode  = 0;
    public String  resource;
    public String  tenant;

    public String registname;
    public String desc;
    public RouteRule[] rule;

    public String regupdateid;
    public String registeruri;
    public String registerRefStr = null;
    public String registrar;
    public String user;
    public String password;
    public int     expires;
    public int     resendrate;
    public boolean regin = true;
    public int     releasedelay;
    public KeyRecord keyrecord;
    public boolean disabled;
    public boolean linekey;
    public boolean external;

    public int countIndex;
    /**
     * Another route whose registered flag the info methods report as the second status letter.
     */
    public Route routeRegRef;
    public boolean bLocalhost;
    /**
     * Record most recently built by newRegRecord; registerAndWait clears it before registering
     * again.
     */
    public RegRecord regrecord = null;
    /**
     * Only read in this class; the wait loops poll it for other code to change it.
     */
    public boolean registered = false;

    public IntCounter sessCounterRoute;
    public IntCounter[] sessCounterGroup;
    public RouteAttribute attribute;

    public Route(RouteDistributorManager rm) {
        super();
        this.rm = rm;
    }

    /**
     * Compares only the fields that affect registration, with attributes compared by name. Any
     * exception, such as one caused by a null field on this route, counts as a difference.
     */
    public boolean equalsRegisterInfo(Route r)
    {
        try
        {
            if (registeruri.equals(r.registeruri)   == false) return false;
            if (user.equals(r.user)                 == false) return false;
            if (password.equals(r.password)         == false) return false;
            if (registrar.equals(r.registrar)       == false) return false;
            if (expires != r.expires)                         return false;
            if (resendrate != r.resendrate)                   return false;

            if (attribute != null)
            {
                if (r.attribute == null)            return false;
                if (! attribute.name.equals(r.attribute.name)) return false; 
            }else if (r.attribute != null)          return false;

            if (regin != r.regin)                             return false;

            return true;
        }
        catch (Exception e)
        {
            Dump.out.error("", e);
            return false;
        }
    }
    
    public String toString()
    {
        return name;
    }

    /**
     * Returns null when the properties have no name. A disabled route, or any call with
     * bClipResource set, returns after name, regupdateid, desc, mode and disabled, so group, rule
     * and the registration fields stay null or at their defaults.
     */
    public static Route toRoute(RouteDistributorManager rm, Properties prop, boolean bClipResource, HashMap hRouteAttrib)
    {
        StringBuffer sb = new StringBuffer(30);
        
        String name = prop.getProperty("name");
        if (name == null) return null;
        
        Route r = new Route(rm);
        
        r.name = name;
        // Keeps the raw resource value, while resource below is trimmed and may fall back to the
        // first group.
        r.regupdateid  = prop.getProperty("resource", "");
        r.desc = prop.getProperty("desc", "");
        r.mode = "template".equals(prop.getProperty("mode")) ? (short)1 : (short)0;

        r.disabled = StringUtil.toBoolean(prop.getProperty("disabled", "false"), false);

        if (r.disabled || bClipResource) return r;
        
        r.group  = StringUtil.separateToArrayWithTrim(prop.getProperty("group", ""), ',');
        // Without a listed group, the route forms a group of its own name.
        if (r.group.length == 0) r.group = new String[] { r.name };
        
        r.resource = prop.getProperty("resource", "").trim();
        if (r.resource.length() == 0) r.resource = r.group[0];
        
        // linekey
        r.linekey = StringUtil.toBoolean(prop.getProperty("externalline", "false"), false);
        r.external = StringUtil.toBoolean(prop.getProperty("external", "false"), false);

        r.template = prop.getProperty("template", null);

        AryLst lst = new AryLst(40);

        // in
        int in;
        // Reads rule_in0, rule_in1 and so on, and stops at the first index that has no ".priority"
        // key, so a gap ends the list; e.g. rule_in0 and rule_in2 load only IN-1.
        for (in = 0 ; true ; in++)
        {
            sb.setLength(0);
            String v = prop.getProperty(sb.append("rule_in").append(in).append(".priority").toString());
            if (v == null)
            {
                break;
            }
            // Rule labels are one-based, so index 0 becomes "IN-1".
            lst.add(new RouteRuleIn(r, "IN-"+(in+1), prop, in));
        }

        // out
        int out;
        // Out rules are appended after all in rules in the same list.
        for (out = 0 ; true ; out++)
        {
            sb.setLength(0);
            String v = prop.getProperty(sb.append("rule_out").append(out).append(".priority").toString());
            if (v == null)
            {
                break;
            }
            lst.add(new RouteRuleOut(r, "OUT-"+(out+1), prop, out));
        }

        r.rule = new RouteRule[lst.size()];
        lst.toArray(r.rule);
        lst.clear();
        lst = null;

        // set pos
        for (int i = 0 ; i < r.rule.length ; i++)
        {
            // pos is each rule's index in the combined array: in rules first, then out rules.
            r.rule[i].pos = (short)i;
        }

        r.registeruri = prop.getProperty("registeruri", "");
        r.registrar   = prop.getProperty("registrar",   "");
        r.registname  = prop.getProperty("registname");
        r.user        = prop.getProperty("user", "");
        r.tenant      = prop.getProperty("tenant", "");
        

        // Registration of incoming traffic defaults to true when "regin" is missing.
        r.regin = StringUtil.toBoolean(prop.getProperty("regin"), true);
        
        try
        {
            // If decoding throws, the password becomes an empty string.
            r.password    = EasyCryptoUtil.dec(prop.getProperty("password"));
        }
        catch (Exception ec)
        {
            r.password = "";
        }
        
        // Defaults when a value is absent: no release delay, 3600 for expires and 90 for
        // resendrate.
        r.releasedelay = StringUtil.toInt(prop.getProperty("releasedelay"), 0);
        r.expires      = StringUtil.toInt(prop.getProperty("expires"), 3600);
        r.resendrate   = StringUtil.toInt(prop.getProperty("resendrate"), 90);
        
        // A key record is built only for a non-empty user, and a failure while building it leaves
        // keyrecord null.
        if (r.user != null && r.user.length() != 0)
        {
            try {
                r.keyrecord = new KeyRecord("", r.user, r.password);
            } catch (Exception e) {
            }
        }
        
        if (hRouteAttrib != null)
        {
            String attr = prop.getProperty("attrib", "");
            if (attr.length() > 0)
            {
                // An attribute name missing from the map leaves attribute null, so registration
                // uses a plain RegRecord.
                r.attribute = (RouteAttribute)hRouteAttrib.get(attr);
            }
        }

        return r;
    }

    // none = 0, in = 1, out = 2, in/out = 3
    public static short getDirectionType(String v)
    {
        if (IN.equalsIgnoreCase(v))  return 1;
        if (OUT.equalsIgnoreCase(v)) return 2;
        if (NONE.equalsIgnoreCase(v)) return 0;
        return 3;
    }

    /**
     * Inverse of getDirectionType; any code outside 0 to 2 displays as in/out.
     */
    public static String getDirectionString(short i)
    {
        String v;
        switch (i)
        {
        case 1:  v = DISP_IN;    break;
        case 2:  v = DISP_OUT;   break;
        case 0:  v = DISP_NONE; break;
        default: v = DISP_INOUT; break;
        }
        return v;
    }
    
    public boolean isAvailable()
    {
        return ! disabled;
    }

    /**
     * Produces "name,own,ref" with r for registered and u for not, where ref is u when no
     * routeRegRef is set. It then appends ",<rule name>/<seconds>" for each out rule whose
     * recoverySec is non-zero, e.g. "trunk,r,u".
     */
    public String info()
    {
        StringBuffer sb = new StringBuffer(100);
        sb.append(name);
        sb.append(',');
        Route r = routeRegRef;
        sb.append(registered ? 'r' : 'u');
        sb.append(',');
        sb.append(r == null ? 'u' : r.registered ? 'r' : 'u');

        // disconnected rule only.
        for (int i = 0 ; i < rule.length ; i++)
        {
            if (rule[i].isOut())
            {
                int sec = ((RouteRuleOut)rule[i]).recoverySec();
                if (sec != 0)
                {
                    sb.append(',');
                    sb.append(((RouteRuleOut)rule[i]).name);  // rule - out-n
                    sb.append('/');
                    sb.append(sec);  // recovery sec
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Same status letters as info but led by the given user, and ends with a single ",f" when any
     * out rule has a non-zero recoverySec.
     */
    public String infoSummary(String user)
    {
        StringBuffer sb = new StringBuffer(100);
        sb.append(user);
        sb.append(',');
        Route r = routeRegRef;
        sb.append(registered ? 'r' : 'u');
        sb.append(',');
        sb.append(r == null ? 'u' : r.registered ? 'r' : 'u');
        
        // recovery rule exist
        boolean bfalse = false;
        for (int i = 0 ; i < rule.length ; i++)
        {
            if (rule[i].isOut())
            {
                if (((RouteRuleOut)rule[i]).recoverySec() != 0)
                {
                    bfalse = true;
                    break;
                }
            }
        }
        if (bfalse) sb.append(",f");
 
        return sb.toString();
    }
    
    /**
     * Aggregate over several routes. The status is 'r' only when every route with a usable
     * register URI is registered and every referenced routeRegRef is registered; otherwise it is
     * 'u'. ",f" is added when any out rule of any route is in recovery. An empty array gives
     * "user,r".
     */
    public static String infoSummary(String user, Route[] route)
    {
        boolean bRegister = true;
        for (int i = 0 ; i < route.length ; i++)
        {
            Route r = route[i];
            if (r.hasRegisterURI() && (! r.registered)) { bRegister = false; break; }
            Route rr = r.routeRegRef;
            if (rr != null && (! rr.registered)) { bRegister = false; break; }
        }
        
        boolean bfalse = false;
        // The labelled break leaves both loops at the first recovering rule.
        loop:
        for (int i = 0 ; i < route.length ; i++)
        {
            Route r = route[i];
            // recovery rule exist
            for (int j = 0 ; j < r.rule.length ; j++)
            {
                if (r.rule[j].isOut())
                {
                    if (((RouteRuleOut)r.rule[j]).recoverySec() != 0)
                    {
                        bfalse = true;
                        break  loop;
                    }
                }
            }
        }

        StringBuffer sb = new StringBuffer(100);
        sb.append(user);
        sb.append(',');
        sb.append(bRegister ? 'r' : 'u');
        if (bfalse) sb.append(",f");
        return sb.toString();
    }


    /**
     * Marks every out rule recovered, leaves in rules alone, and always returns true.
     */
    public boolean activate()
    {
        for (int i = 0 ; i < rule.length ; i++)
        {
            if (rule[i].isOut())
            {
                ((RouteRuleOut)rule[i]).recovered();
            }
        }
        return true;
    }

    
    /**
     * Marks every out rule failed and leaves in rules alone.
     */
    public void failed()
    {
        for (int i = 0 ; i < rule.length ; i++)
        {
            if (rule[i].isOut())
            {
                ((RouteRuleOut)rule[i]).failed();
            }
        }
    }

    
    /**
     * Removes the current record from the register thread, then polls until registered drops or
     * the poll limit passes. A timeout or an interrupted sleep just returns, and unlike
     * registerAndWait this leaves regrecord set.
     */
    public void unregisterAndWait(FwService fw)
    {
        SipClient sc = fw.getProvider().sc;
        RegRecord reg = regrecord;

        if (reg != null)
        {
            sc.getRegisterClient().remove(reg);

            //----------------------------------------
            // 1000msec x 10
            int i = 0;

            try
            {
                for (; i < REG_WAIT_COUNT && registered ; i++)
                {
                    Thread.sleep(REG_WAIT_TIMEMILLIS);
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * Does nothing when hasRegisterURI rejects the URI.
     */
    public void register(SipClient sc, registerClientThread rc)
    {
        if (false == hasRegisterURI())
        {
            return;
        }
        
        String toUri = registeruri;

        String bindProxy = registrar != null ? registrar : "";
        String proxy = "";

        // registrar may hold "bind,proxy": "a,b" gives bind address "a" and proxy "b", while a
        // value without a comma is only the bind address.
        int index = bindProxy.indexOf(',');
        if(index>=0)
        {
            proxy = bindProxy.substring(index+1);
            bindProxy = bindProxy.substring(0, index);
        }

        if (proxy.length() == 0)
        {
            int sx = toUri.indexOf('@');
            if (sx > 0)
            {
                proxy = toUri.substring(sx+1);
                sx = proxy.indexOf(';');
                if (sx >= 0)
                {
                    proxy = proxy.substring(0, sx);
                }
                if (proxy.length() == 0)
                {
                    proxy = "127.0.0.1";
                }
            }
            else
            {
                proxy = sc.uriProxy;
            }
        }
        
        bindProxy = bindProxy.trim();
        // A blank bind address becomes null, and the localhost check then looks at the proxy
        // instead.
        if (bindProxy.length() == 0)
        {
            bindProxy = null;
            bLocalhost = "localhost".equals(proxy) || "127.0.0.1".equals(proxy);
        }
        else
        {
            bLocalhost = "localhost".equals(bindProxy) || "127.0.0.1".equals(bindProxy);
        }

        // From and To both use the register URI, and the record is queued only if it could be
        // built.
        RegRecord reg = newRegRecord(this.registname, toUri, toUri, expires, resendrate, proxy, sc.apProxy, bindProxy, this);
        if (reg != null)
        {
            rc.append(reg);
        }
    }
    
    
    /**
     * Returns true at once when registeruri is empty. Otherwise it removes and clears any old
     * record, waits up to the poll limit for registered to drop, registers again and waits for
     * registered to rise. A timeout still returns true, and only an interrupted sleep returns
     * false. A URI that hasRegisterURI rejects, e.g. one starting with '#', registers nothing but
     * still waits through the full poll.
     */
    public boolean registerAndWait(FwService fw)
    {
        if (registeruri == null || registeruri.length() == 0)
        {
            return true;
        }

        SipClient sc = fw.getProvider().sc;
        registerClientThread rc = sc.getRegisterClient();
        RegRecord reg = regrecord;

        if (reg != null)
        {
            rc.remove(reg);
            regrecord = null;

            try
            {
                for (int i = 0 ; i < REG_WAIT_COUNT && registered ; i++)
                {
                    Thread.sleep(REG_WAIT_TIMEMILLIS);
                }
            }
            catch(Exception e)
            {
                return false;
            }
        }
        
        register(sc, rc);

        //-------------------------------------------------------------
        try
        {
            for (int i = 0 ; i < REG_WAIT_COUNT && !registered ; i++)
            {
                Thread.sleep(REG_WAIT_TIMEMILLIS);
            }
        }
        catch(Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Lets the attribute build and configure the record first. When there is no attribute, or it
     * returns null, a plain RegRecord is built with To reduced by sipurlToUser. The result is
     * stored in regrecord; any exception is logged and returns null, leaving regrecord unchanged.
     */
    public RegRecord newRegRecord(String szUserId, String szFrom, String szTo, long expire, int resend, String szProxy, AddrPort srcTcp, String szDestination, Route route)
    {
        try
        {
            RegRecord reg = null;
            if (attribute != null)
            {
                reg = attribute.newRegRecord(this, szUserId, szFrom, szTo, expire, resend, szProxy, srcTcp, szDestination, route);
                if (reg != null)
                {
                    // set parameter...
                    attribute.setRegRecordParams(reg);
                }
            }
            if (reg == null)
            {
                reg = new RegRecord(szUserId, szFrom, SipUtil.sipurlToUser(szTo), expire, resend, szProxy, srcTcp, szDestination, route);
            }
            
            regrecord = reg;
            return reg;
        }
        catch (Exception e)
        {
            Dump.out.error("", e);
            return null;
        }
    }


    public boolean hasRegisterURI()
    {
        return availableRegisterURI(registeruri);
    }

    /**
     * A URI is usable only when it is non-empty and does not start with '#', '>' or '!', so
     * "#sip:..." disables registration.
     */
    public static boolean availableRegisterURI(String registeruri)
    {
        if (registeruri == null || registeruri.length() == 0)
        {
            return false;
        }
        
        char c1 = registeruri.charAt(0);
        switch (c1)
        {
        case '#':
        case '>':
        case '!':
            return false;
        default:
            return true;
        }
    }

    /**
     * Orders routes by name using String.compareTo, so a route with a null name fails the
     * comparison.
     */
    static class RouteComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Route r1 = (Route)o1;
            Route r2 = (Route)o2;
            
            return r1.name.compareTo(r2.name);
        }
    }
}
