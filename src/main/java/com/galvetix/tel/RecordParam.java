/*
 * Holds the record file name and a timeout in milliseconds for one record request; reading the
 * timeout also writes it to the debug log.
 */
package com.galvetix.tel;

public class RecordParam
{
  protected String strRecordFile;
  protected int nTimeoutMills;

  public RecordParam(String strRecordFile, int nTimeoutMills)
  {
    this.strRecordFile = strRecordFile;
    this.nTimeoutMills = nTimeoutMills;
  }

  public String getRecordFileName() {
    return this.strRecordFile;
  }

  public int getTimeout() {
    Dump.out.debug("RecordParam timeout=" + this.nTimeoutMills); return this.nTimeoutMills;
  }
}
