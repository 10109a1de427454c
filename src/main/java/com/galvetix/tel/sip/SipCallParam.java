/*
 * Holds per-call settings for a SIP telephone on top of the base call parameters. These include
 * extra header values and environment properties kept in lazily created maps, a transfer SDP,
 * proxy and plugin flags, a registration record, handler attributes and a max-forwards count. Most
 * members are plain accessors with no range checks.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.ResponseMap;
import com.galvetix.util.TraceMethodCalls;

import java.util.HashMap;
import java.util.Properties;

/**
 * Parameter for SipTelephone
 */
public class SipCallParam extends CallParam {
  protected boolean bAckThrow = false;
  protected Sdp transSdp;
  protected long lNoToneTimeout = 0;
  /**
   * Stays null until the first setExHeader, so getExHeaders can return null and callers must check
   * for it.
   */
  protected HashMap hm = null;
  /**
   * Also null until the first setExEnv, so getExEnv may return null.
   */
  protected Properties env = null;
  protected boolean useProxy = true;
  protected RegisteredRecordClient rrc;
  protected ResponseMap responsemap = null;
  protected boolean useplugin = false;
  protected String exinfo = null;

  protected InviteHandlerAttrib attrib;

  /**
   * 70 is kept unless setMaxForwards changes it; the two-argument constructor passes its count to
   * the superclass and leaves this field alone.
   */
  protected int maxforwards = 70;

  public void setMaxForwards(int maxforwards){
    // A zero is still stored; it only logs a debug message with a call trace when debugging is on.
    if (maxforwards == 0 && com.galvetix.tel.sip.Dump.DEBUG) {
      com.galvetix.tel.sip.Dump.out.debug("Max Forwards = 0 !!!!!!!!", new TraceMethodCalls());
    }
    this.maxforwards = maxforwards;
  }

  public void setNoToneTimeout(long lNoToneTimeout) {
    this.lNoToneTimeout = lNoToneTimeout;
  }
  public long getNoToneTimeout() {return this.lNoToneTimeout; }
  public int getMaxForwards(){return maxforwards;}
  public SipCallParam() {}

  public SipCallParam(String strDestURL, int maxForwards) {
    super(strDestURL, maxForwards);
  }

  public boolean getAckThrow() { return bAckThrow; }
  public void setAckThrow(boolean bAckThrow) { this.bAckThrow = bAckThrow; }

  public void setTransferSdp( Sdp sdp){
    transSdp = sdp;
  }

  public Sdp getTransferSdp(){
    return transSdp;
  }

  public boolean useProxy() { return this.useProxy; }
  public void setUseProxy(boolean useProxy) { this.useProxy = useProxy; }

  public void setExHeader(String name, String value) {
    if (hm == null) hm = new HashMap();
    hm.put(name, value);
  }
  public String getExHeader(String name) {
    // The map holds Objects but is read back as String, which holds because setExHeader only
    // stores Strings.
    if(hm == null) return null; else return (String) hm.get(name);
  }
  public HashMap getExHeaders() {
    return hm;
  }
  public void setExEnv(String name, String value) {
    if (env == null) env = new Properties();
    env.setProperty(name, value);
  }
  public Properties getExEnv() {
    return env;
  }

  public RegisteredRecordClient getRegRecord() {  return rrc; }
  public void setRegRecord(RegisteredRecordClient rrc) { this.rrc = rrc; }
  public boolean needsSendSilentPacket(){ return true;}

  public void eventHandlerAssigned(InviteHandlerBase handler) { }

  public void setExInfo(String exinfo){
    this.exinfo = exinfo;
  }

  public String getExInfo(){
    return this.exinfo;
  }

  public void setUsePlugin(boolean useplugin){
    this.useplugin = useplugin;
  }

  public boolean isUsePlugin(){
    return this.useplugin;
  }

  public InviteHandlerAttrib getAttrib(){ return this.attrib; }
  public void setAttrib(InviteHandlerAttrib attrib){ this.attrib = attrib; }

}
