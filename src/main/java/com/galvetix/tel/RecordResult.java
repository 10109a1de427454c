/*
 * A record operation's result, with the reason code stored by CoreResult; ResultCode lists the
 * reason values, and TelUtil.isDisconnect treats ERROR, DISCONNECT and OVERTIME among them as
 * disconnects.
 */
package com.galvetix.tel;

public class RecordResult extends CoreResult
{
  public RecordResult(int reason)
  {
    super(reason);
  }

  public static abstract interface ResultCode
  {
    public static final int ERROR = -10;
    public static final int DISCONNECT = -1;
    public static final int COMPLETE = 0;
    public static final int DTMF = 1;
    public static final int TIMEOUT = 3;
    public static final int SILENT = 4;
    public static final int OVERTIME = 12;
    public static final int FAX_RECEIVED = 8;
  }
}
