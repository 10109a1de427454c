/*
 * Blocks the calling thread until a SIP handler, handler plugin or telephone finishes pending
 * work, or a retry budget runs out. The request waits sleep for growing intervals of REQ_WAIT_TIME
 * times i squared, with i = 1, 3, 5 and so on. The RTP receiver wait uses fixed sleeps instead. An
 * interruption or other exception ends a wait early; it is logged except in the receiver wait.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

import java.util.Hashtable;

public class SipClientUtil {
  public static int REQ_WAIT_TIME = 10;
  public static int REQ_MAX_TRY = 12;
  public static int RTPSENDER_INIT_WAIT_TIME = 300;
  public static int RTPSENDER_INIT_MAX_TRY = 5;
  
  public static void waitForRequestComplete(SIPhandler handler) {
    waitForRequestComplete(handler, REQ_MAX_TRY);
  }

  public static void waitForRequestComplete(SIPhandler handler, int maxTry) {
    try {

      Hashtable tblSentMethod = handler.tblSentMethod;

      // With maxTry 12, i takes 1, 3, 5, 7, 9, 11, giving at most six sleeps of 10, 90, 250, 490,
      // 810 and 1210 ms, about 2.86 s in all; the loop stops sooner once the handler stops running
      // or nothing is pending.
      for (int i = 1; i <= maxTry; i += 2) {
        if (handler.isRunning() == false) break;
        // Work counts as pending while an ACK throw is flagged, an INVITE is in progress or any
        // sent method is still in the table.
        if (handler.bACKthrow
            || handler.bDoINVITE
            || (tblSentMethod.size() > 0)) {
          if (Dump.DEBUG)
            Dump.out.debug(" wait for request complete ! ");
          Thread.sleep(REQ_WAIT_TIME * i * i);
        }
        else
          break;
      }
    }
    catch (Exception e) {
      Dump.out.error("", e);
    }
  }
  
  public static void waitForRequestCompleteForHandlerPlugin(HandlerPlugin hp) {
    waitForRequestCompleteForHandlerPlugin(hp, REQ_MAX_TRY);
  }
  
  public static void waitForRequestCompleteForHandlerPlugin(HandlerPlugin hp, int maxTry) {
    try {
      Hashtable tblSentMethod = hp.tblSentMethod;

      for (int i = 1; i <= maxTry; i += 2) {
        if (hp.isRunning() == false) break;
        // A plugin has only its sent-method table to check.
        if (tblSentMethod.size() > 0) {
          if (Dump.DEBUG)
            Dump.out.debug(" wait for request complete ! ");
          Thread.sleep(REQ_WAIT_TIME * i * i);
        }
        else
          break;
      }
    }
    catch (Exception e) {
      Dump.out.error("", e);
    }
  }

  /**
   * Returns true at once if a receiver exists; otherwise it rechecks after each of up to 5 sleeps
   * of 300 ms and returns false after about 1.5 s or on interruption.
   */
  public static boolean waitForRtpReceiverInitialized(SIPhandler handler) {
    if (handler.rtpReceiver != null) return true;
    try {
      for (int i=0; i<RTPSENDER_INIT_MAX_TRY; i++){
        Thread.sleep(RTPSENDER_INIT_WAIT_TIME);
        if (handler.rtpReceiver != null) return true;
        com.galvetix.tel.sip.Dump.out.debug("SipClientUtil.waitForRtpSenderInitialized "+i);
      }
    }
    catch (Exception e) {
    }
    return false;
  }
  
  public static void waitForCompletingInvite(SipTelephone tel) {
    try {

      // Uses the same schedule as the default request wait, but checks only bInviting and not
      // whether anything is still running.
      for (int i = 1; i <= REQ_MAX_TRY; i += 2) {
        if (tel.bInviting) {
          if (Dump.DEBUG)
            Dump.out.debug(" wait for completing invite ! ");
          Thread.sleep(REQ_WAIT_TIME * i * i);
        }
        else
          break;
      }
    }
    catch (Exception e) {
      Dump.out.error("", e);
    }
  }
}
