/*
 * Base for line-status subscriptions, whose events all go through FwService.rscman. Subclasses
 * describe resources addressed by idx: resourceCount bounds idx, getVResourceName gives each name,
 * setUpdate flags one for sending and makeUpdatesContent builds the body.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;

public abstract class ResourceStatusSubscribeData extends SubscribeData {

  public static String LFCR = "\r\n";

  public static final String[] EMPTY_STR_ARRAY = new String[0];

  public static final short[] EMPTY_SHORT_ARRAY = new short[0];

  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];

  public static final SubscribeData[] EMPTY_EVDATA_ARRAY = new SubscribeData[0];

  public final static short UPDATES_NONE = 0;

  public final static short UPDATES_IDLE = 1;

  public final static short UPDATES_ACTIVE = 2;

  public final static short UPDATES_HOLD = 3;



  public ResourceStatusSubscribeData(SIPsession ss, SIPpacket pkt) {
    super(ss, pkt);
  }

  public ResourceStatusSubscribeData(String pbx) {
    super(pbx);
  }

  @Override
  public SubscribeEvenInterface getSubscribeEventInterface() {
    return FwService.rscman;
  }


  public abstract Object makeUpdatesContent(boolean delta);

  public abstract void setUpdate(int idx, boolean b);

  public abstract String getVResourceName(int idx);

  /**
   * Defaults: -1 here, null from getCachedContent and false from showOffLine; both presence
   * classes override showOffLine to true.
   */
  public int getVResourceIndex(int idx) {
    return -1;
  }

  public abstract int resourceCount();

  public Object getCachedContent() {
    return null;
  }

  public boolean showOffLine() {
    return false;
  }



}
