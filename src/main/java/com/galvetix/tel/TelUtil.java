/*
 * Checks result reason codes: isDisconnect is true only for -12, -11, -10, -2, -1 and 12.
 */
package com.galvetix.tel;

public class TelUtil
{
  public static final String ALLDTMF = "0123456789ABCD*#";

  public static boolean isDisconnect(int reason)
  {
    boolean b = false;
    switch (reason) {
    case -12:
    case -11:
    case -10:
    case -2:
    case -1:
    case 12:
      b = true;
      break;
    }
    return b;
  }
}
