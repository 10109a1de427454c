/*
 * Operations that one telephone line offers to its caller: setup through init and open, call
 * control (placing, waiting for incoming or answered calls, dropping), media (play, record,
 * sending signals, collecting input, speech recognition), DTMF buffer access, and queries for
 * status, errors and properties. Because it extends CoreResult.CoreResultCode, the result
 * constants are visible through this interface, and the nested Status interface gives line states
 * from CLOSED (-1) to RINGING (4).
 */
package com.galvetix.tel;

import java.util.List;
import java.util.Properties;

public abstract interface TelephoneInterface extends CoreResult.CoreResultCode
{
  public abstract void init(Properties paramProperties, Provider paramProvider);

  public abstract boolean open();

  public abstract boolean isOpened();

  public abstract void close();

  public abstract int call(CallParam paramCallParam);

  public abstract int waitCall(int paramInt);

  public abstract int waitCallAsync();

  public abstract int waitAnswerCall(int paramInt);

  public abstract int waitSpeak();

  public abstract void setMaxConnectingTime(int paramInt);

  public abstract void dropCall();

  public abstract PlayResult play(PlayParam paramPlayParam);

  public abstract int record(RecordParam paramRecordParam);

  public abstract int sendSignals(String paramString);

  public abstract InputResult getInput(InputParam paramInputParam);

  public abstract StringBuffer clearDTMF();

  public abstract char popOneDTMF();

  public abstract void clearInput();

  public abstract int startRecognition(RecognitionParam paramRecognitionParam);

  public abstract void clearRecognition();

  public abstract CallInfo getCallInfo();

  public abstract int getStatus();

  public abstract String getStatusString();

  public abstract String getError();

  public abstract void clearError();

  public abstract String getProperty(String paramString);

  public abstract Grammar createGrammar(List paramList);

  public abstract Grammar createGrammar(String paramString, FileCache paramFileCache);

  public abstract void setCallProperty(String paramString1, String paramString2);

  public abstract String getNonStopDtmfs();

  /**
   * Takes only the digit set, unlike TelephoneEventManager.setNonStopDtmfs, which also takes a
   * flag to recheck digits already buffered.
   */
  public abstract void setNonStopDtmfs(String paramString);

  public abstract void prevent();

  public abstract void setCallEventListener(CallEventListener paramCallEventListener);

  public abstract void setPhoneName(String paramString);

  public abstract String getPhoneName();

  public static abstract interface Status
  {
    public static final int CLOSED = -1;
    public static final int IDLE = 0;
    public static final int CONNECT = 1;
    public static final int WAITCALL = 2;
    public static final int CALL = 3;
    public static final int RINGING = 4;
  }
}
