/*
 * Defines the "in" rule variant: keys are read under "rule_in<idx>", and on top of the base
 * parsing four more properties are read (userequesturi, transsdp, useremotepayload, regin). Its
 * policy answers are fixed: 100rel is 1, the session timer is 0, no code counts as an error, the
 * timeout is -1, no next route is tried and failure does nothing.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.util.StringUtil;

import java.util.Properties;

public class RouteRuleIn extends RouteRule {

    protected String dtstr() {
        return "in";
    }
    
    public short use100rel() {
        return 1;
    }

    public int getSessionTimerExpires() {
        return 0;
    }

    
    public short transSDP() {
        return transsdp;
    }

    public short useRemotePayload() {
        return useremotepayload;
    }

    
    public final boolean useRequestUri;
    public final short transsdp;

    
    public final short useremotepayload;

    public boolean useRequestURI() {
        return this.useRequestUri;
    }
    
    public final boolean regin;
    
    public RouteRuleIn(Route route, String name, Properties p, int idx) {
        super(route, name, p, idx);
        // Must match the base prefix "rule_" + dtstr() + pos, which here is "rule_in" + idx.
        String head = "rule_in"+idx;
        this.useRequestUri = StringUtil.toBoolean(p.getProperty(head+".userequesturi"), false);
        this.transsdp = StringUtil.toShort(p.getProperty(head+".transsdp"), (short)0);
        this.useremotepayload = StringUtil.toShort(p.getProperty(head+".useremotepayload"), (short)-1);
        this.regin = StringUtil.toBoolean(p.getProperty(head+".regin"), false);
    }

    public boolean isOut() {
        return false;
    }

    public boolean isErrorCode(int code) {
        return false;
    }

    public int responseTimeout() {
        return -1;
    }

    public boolean tryNextRoute() {
        return false;
    }

    public void failed(RouteDistributor handler) {
    }

    /**
     * Returns the .regin property, which is false when it is absent.
     */
    public boolean regOnly() {
        return this.regin;
    }
    
}
