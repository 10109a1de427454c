package com.galvetix.pbx.fw.phase;

import com.galvetix.lite.HMap;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.MediaEx;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.TalkingRoom;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;

public class TalkingPhase extends CallingPhase
{
  /**  Add a Park-Pickup-Prefix to the generated Parking number. **/
  public static boolean PARK_WITH_PICKUP_PREFIX = false;
  /** Delay time to update PUBLISH by parking. milli sec **/
  public static long PARK_REFRESH_DELAY_MILLIS = 120L;
  /** If it is true, parking by refer always updates PUBLISH after the delay. **/
  public static boolean PARK_REFRESH_DELAY_DEFAULT = false;

  /*
   * parking work
   */
  protected String removePark(Talker tDevice)
  {
    HMap hMapParking = r.hMapParking;
    if (hMapParking == null)
    {
      return null;
    }

    String sRscRet = null;
    // Rscman removal, map removal and the endPark callback run under one lock so isParking never
    // sees a half-removed park.
    synchronized (Room.parkMapLock)
    {
      FwService.rscman.removePark(r.roomman, tDevice);
      sRscRet = (String)hMapParking.remove(tDevice);
      // endPark is only reported for a talker that was actually in the map.
      if (r.roomman.pbxplugin != null && sRscRet != null)
      {
        r.roomman.pbxplugin.endPark(sRscRet, tDevice);
      }
      tDevice.removeObjectByInstance(Room.SlaParking.class);
    }
    return sRscRet;
  }

  /*
   * parked?
   */
  protected boolean isParking(Talker tDevice)
  {
    HMap hMapParking = r.hMapParking;
    if (hMapParking == null)
    {
      return false;
    }

    boolean bRscRet = false;
    synchronized (Room.parkMapLock)
    {
      Object o = hMapParking.get(tDevice);
      if (o != null)
      {
        bRscRet = true;
      }
    }
    return bRscRet;
  }

  /*
   * internal park command
   */
  protected Phase commandPark(PbxEvent pe)
  {
    if (300 != getStatus())
    {
      if (Dump.DEBUG)
      {
        Dump.out.debug("oemPark ..not talking.");
      }
      // The waiting caller blocks on pe.obj; clearing pe.talker before notify is how it learns the
      // park was refused.
      synchronized (pe.obj)
      {
        pe.talker = null;
        pe.obj.notify();
      }
      return this;
    }

    Talker tDevice = pe.talker;
    boolean bSuccess = false;
    UserInfo user = ((User) tDevice).getUserInfo();
    String sParkRsc;
    if (user != null)
    {
      // A recording prefix toggles recording instead of parking; success is reported only when
      // recording starts, not when it stops.
      if (Setting.PREFIX_REC.equals(pe.obj)
          || Setting.PREFIX_REC_RESOURCE.equals(pe.obj))
      {
        User uMySelf = (User)pe.talker;
        Recorder recorder = uMySelf.recorder;
        if (recorder != null && recorder.isRecording())
        {
          endRecording(uMySelf, true);
        }
        else
        {
          startRecording(uMySelf, true, null);
          bSuccess = true;
        }
      }
      else
      {
        sParkRsc = ResourceMap.toResource(user.getUserName(), tDevice.getPnumber(), user
            .getVirtualResourceMap(), (String)pe.obj);

        boolean bPublishImmdtly = true;
        bSuccess = FwService.rscman.parkWithoutPublishUpdates(r.roomman, r, tDevice, sParkRsc, bPublishImmdtly);

        // The stored park key carries the pickup prefix when PARK_WITH_PICKUP_PREFIX is set, so
        // removePark returns the same prefixed string to endPark.
        if (PARK_WITH_PICKUP_PREFIX)
        {
          addPark(tDevice, Setting.PREFIX_PARK_PICKUP_RESOURCE + sParkRsc);
        }
        else
        {
          addPark(tDevice, sParkRsc);
        }
        // Event 11 is posted first-priority so the parked talker is handled before any queued
        // events in this room.
        r.postFirstPriorityEvent(new PbxEvent(11, tDevice, null));
      }
    } // if (user != null)
    // Result is handed back under the pe.obj monitor: on success the event is stored on the
    // talker, then pe.talker is cleared and the waiter woken. Clearing pe.talker is the signal, so
    // it must happen after setObject.
    synchronized (pe.obj)
    {
      if (bSuccess)
      {
        pe.talker.setObject(pe);
      }
      pe.talker = null; // Notify
      pe.obj.notify();
    }
    // Execute after notifying.
    if (bSuccess)
    {
      FwService.rscman.postPublishParkUpdatesDelay(r.roomman, PARK_REFRESH_DELAY_MILLIS);
    }

    return this;
  }

  /*
   * Refer
   *   -- r[error]
   *   -- r[parking]
   *   -- r[transferring]
   */
  protected Phase refer(PbxEvent pe)
  {
    if (rePostIfClearCallee(pe))
    {
      return this;
    }

    Talker tDevice = pe.talker;
    // Only one refer is handled at a time; a second one is answered 480 and the pending one is
    // left untouched.
    if (referData != null)
    {
      if (pe.obj != null)
      {
        Talker.raiseReferNotify((Talker.ReferData)pe.obj, 480);
      }
      return this;
    }
    referData = (Talker.ReferData)pe.obj;
    if (referData == null)
    {
      Dump.out.error("could not find refer data.");
      return this;
    }

    if (referData.replaceTalker == null)
    {
      String adr = SipUtil.getUserInUri(referData.uri);
      String sOrbit = referData.getOrbitNumber();
      // A refer with no orbit and no park prefix is a recording toggle, a hold-resource park or a
      // plain transfer.
      if (sOrbit == null && !adr.startsWith(Setting.PREFIX_PARK_RESOURCE) && !adr.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE) && !adr.startsWith(Setting.PREFIX_PARK) && !adr.startsWith(Setting.PREFIX_PARK2))
      {
        if (adr.equals(Setting.PREFIX_REC) || adr.equals(Setting.PREFIX_REC_RESOURCE))
        {
          if (tDevice.isUser())
          {
            User u = (User) tDevice;
            Recorder recorder = u.recorder;
            if (recorder != null && recorder.isRecording())
            {
              endRecording(u, true);
            }
            else
            {
              startRecording(u, true, null);
            }
          }
          // The recording toggle is done locally, so the refer itself is still answered 480 rather
          // than carried out.
          Talker.raiseReferNotify(referData, 480); // KillRefer
          referData = null;
        }
        else if (adr.startsWith(Setting.PREFIX_HOLD_RESOURCE))
        {
          // Parking to a hold resource needs at least two chatting talkers; with one or none the
          // other side would be left alone, so the refer is refused.
          int nCallSize = mxMain.countMainTalkerChattingZeroOrOneOrMore();
          if (nCallSize <= 1)
          {
            Talker.raiseReferNotify(referData, 480); // KillRefer
            referData = null;
          }
          else
          {
            String sRscRet = null;
            ResourcePublisherInfo rpi = tDevice.getRouteRPI();
            // Without a route publisher the hold resource comes from the address after the prefix,
            // mapped through the user's virtual resource map.
            if (rpi == null)
            {
              String sHoldResource = adr.substring(Setting.PREFIX_HOLD_RESOURCE.length());
              UserInfo user = ((User)tDevice).getUserInfo();
              sRscRet = ResourceMap.toResource(user.getUserName(), tDevice.getPnumber(), user.getVirtualResourceMap(), sHoldResource);
            }
            else
            {
              sRscRet = rpi.getRouteNameWithIndex();
            }
            if (FwService.rscman.park(r.roomman, r, tDevice, sRscRet, false))
            {
              addPark(tDevice,
                PARK_WITH_PICKUP_PREFIX ? (Setting.PREFIX_PARK_PICKUP_RESOURCE + sRscRet) : sRscRet);
              Talker.raiseReferNotify(referData, 200);
              referData = null;
              tDevice.setJoinStatus((short) 16);
              r.postFirstPriorityEvent(new PbxEvent(11, tDevice, null));
            }
            else
            {
              Talker.raiseReferNotify(referData, 480); // KillRefer
              referData = null;
            }
          }
        }
        else
        {
          // A talker already parked is released before being transferred, so it does not stay in
          // the parking map.
          if (tDevice.getObjectByInstance(Room.SlaParking.class) != null)
          {
            removePark(tDevice);
          }
          UserInfo user = tDevice.getUserInfo();
          String tmp;
          if (user != null)
          {
            tmp = ResourceMap.toResourceFromUri(
                user.getUserName(), tDevice.getPnumber(), user.getVirtualResourceMap(), referData.uri);
          }
          else tmp = referData.uri;
          // bHasUriParam is computed but the append below depends only on uriParam being non-null
          // and adr still being the raw refer uri.
          boolean bHasUriParam =
            referData.uriParam != null && referData.uriParam.length() > 0 &&
            tmp.indexOf('@') >= 0;
          adr = tmp;
          // Append the uri parameter when the target is still the raw refer uri.
          if (referData.uriParam != null && adr == referData.uri)
          {
            String sParam = StringUtil.getLeft(referData.uriParam, ',');
            adr += ';' + sParam;
          }
          Phase p = transferInputFinish(tDevice, adr, referData);
          FwService.rscman.beforeReferTransfer(r);
          return p;
        }
      }
      else
      {
        int n = mxMain.countMainTalkerChattingZeroOrOneOrMore();
        // Parking by refer needs another chatting talker to remain; with exactly one, the refer is
        // refused if that one is the refering talker itself.
        if (n <= 1)
        {
          if (n != 1)
          {
            Talker.raiseReferNotify(referData, 480); // KillRefer
            referData = null;
            return this;
          }
          if (tDevice == mxMain.getMainTalkerChattingIfOnlyOne())
          {
            Talker.raiseReferNotify(referData, 480); // KillRefer
            referData = null;
            return this;
          }
        }
        // Mode 1 covers pickup-prefix and bare orbit addresses; with an orbit already supplied the
        // mode stays 0.
        int nMode = 0; // 0:r[parking] 1:r[retrieve]
        if (sOrbit == null)
        {
          if (adr.startsWith(Setting.PREFIX_PARK_RESOURCE))
          {
            sOrbit = adr.substring(Setting.PREFIX_PARK_RESOURCE.length());
          }
          else
          // PICKUP_PREFIX
          if (adr.startsWith(Setting.PREFIX_PARK_PICKUP_RESOURCE))
          {
            sOrbit = adr.substring(Setting.PREFIX_PARK_PICKUP_RESOURCE.length());
            nMode = 1;
          }
          else
          {
            sOrbit = adr;
            nMode = 1;
          }
        }
        if (tDevice.isUser() == false)
        {
          Talker.raiseReferNotify(referData, 403); // KillRefer
          referData = null;
          return this;
        }
        UserInfo user = ((User) tDevice).getUserInfo();
        String sParkRsc = ResourceMap.toResource(user.getUserName(), tDevice.getPnumber(), user.getVirtualResourceMap(), sOrbit);
        // An orbit that resolves to an existing user cannot be used as a park slot, so the refer
        // is answered 404.
        if (r.roomman.tm.getUserInfo(sParkRsc) != null)
        {
          Talker.raiseReferNotify(referData, 404); // KillRefer
          referData = null;
          return this;
        }
        boolean bSuccess = false;
        boolean bPublishImmdtly = false;
        // Only mode 0 publishes at park time; otherwise publish updates are posted after
        // PARK_REFRESH_DELAY_MILLIS once the refer is confirmed.
        if (nMode == 0 && !PARK_REFRESH_DELAY_DEFAULT)
        {
          bSuccess = FwService.rscman.park(r.roomman, r, tDevice, sParkRsc, true);
          bPublishImmdtly = true;
        }
        else
        {
          bSuccess = FwService.rscman.parkWithoutPublishUpdates(r.roomman, r, tDevice, sParkRsc, true);
        }
        if (bSuccess)
        {
          if (PARK_WITH_PICKUP_PREFIX)
          {
            addPark(tDevice, Setting.PREFIX_PARK_PICKUP_RESOURCE + sParkRsc);
          }
          else
          {
            addPark(tDevice, sParkRsc);
          }
          Talker.raiseReferNotify(referData, 200); // OK
          referData = null;
          r.postFirstPriorityEvent(new PbxEvent(11, tDevice, null));
          if (bPublishImmdtly == false)
          {
            FwService.rscman.postPublishParkUpdatesDelay(r.roomman, PARK_REFRESH_DELAY_MILLIS);
          }
        }
        else
        {
          Talker.raiseReferNotify(referData, 480); // KillRefer
          referData = null;
          return this;
        }
      } // else sOrbit == null
    }
    else // referData.replaceTalker != null
    {
      // Replace refer: marking the talker as not retrievable with join status 16 keeps it from
      // being picked back up while it is merged elsewhere.
      tDevice.setObject(Room.NOMORE_RETREIVE);
      tDevice.setJoinStatus((short) 16);
      Talker other = referData.replaceTalker;
      Room r2 = other.getRoom();
      // Replacement needs the other talker in a different live room; the same room or no room is
      // answered 404.
      if (r2 != null && r != r2)
      {
        try
        {
          if (tDevice.getObjectByInstance(Room.SlaParking.class) != null)
          {
            removePark(tDevice);
          }
          if (referData.replaceTalker.getObjectByInstance(Room.SlaParking.class) != null)
          {
            removePark(referData.replaceTalker);
          }

          // when refer conf resource
          if (SipUtil.getUserInUri(referData.uri).startsWith(Setting.PREFIX_CONF_RESOURCE))
          {
            FwService.rscman.switchToMyResource(r.roomman, r);
            FwService.rscman.switchToMyResource(r.roomman, referData.replaceTalker.getRoom());
          }

          if (r2.isFinished())
          {
            if (Dump.DEBUG)
            {
              Dump.out.debug("TalkingPhase.refer() isFinished()");
            }
            Talker.raiseReferNotify(referData, 404); // KillRefer
            referData = null;
            return this;
          }

          // Event 78 asks r2 to take this talker; this room then blocks up to 5000 ms for reply
          // 1011, whose null obj means the replace failed.
          PbxEvent pe2 = new PbxEvent(78, tDevice, r);

          r2.postEvent(pe2);
          pe2 = (PbxEvent)r.waitSpecificEvent(1011, 5000);
          if (pe2 == null)
          {
            if (Dump.DEBUG)
            {
              Dump.out.debug("TalkingPhase.refer() pe=null");
            }
            Talker.raiseReferNotify(referData, 404); // KillRefer
            referData = null;
            // A timeout returns null, not this, unlike the other failure paths.
            return null;
          }
          else if (pe2.obj == null)
          {
            if (Dump.DEBUG)
            {
              Dump.out.debug("TalkingPhase.refer() pe.obj=null");
            }
            // fails to replace.
            Talker.raiseReferNotify(referData, 404); // KillRefer
            referData = null;
            return this;
          }
          Talker.raiseReferNotify(referData, 200); // OK
          referData = null;
          return this;
        }
        catch (Exception e)
        {
          Dump.out.error("", e);
        }
        return null;
      } // if (r2 != null)
      if (Dump.DEBUG)
      {
        Dump.out.debug("TalkingPhase.refer() r2=" + r2);
      }
      // fails to replace.
      Talker.raiseReferNotify(referData, 404); // KillRefer
      referData = null;
    }
    return this;
  }

  public MediaEx mxMain;
  public MediaEx mxCallUp;

  /*
   * refer being handled, null when none
   */
  public Talker.ReferData referData = null;

  /*
   * conferencing
   */
  public Phase joinconferenceroom(PbxEvent pe)
  {
    Room conf = (Room)pe.obj;
    if (joinroom(conf, r, null, null, (short) 11))
    {
      conf.postFirstPriorityEvent(evJoinRoomSucceed);
    }
    else
    {
      conf.postFirstPriorityEvent(evJoinRoomFailed);
    }
    return this;
  }

  /*
   * Moves the talkers of r0 into the incoming room r.
   */
  protected static boolean joinAllTalkersToIncomingRoom(Room r0, Room r, Talker exceptRetrieve, Talker exceptJoin,
      User tHost, short joinstatus)
  {
    // Moves every talker of r0 except exceptJoin and its descendants into r. Always returns true,
    // even after an exception in the incoming branch.
    r.checkSendReInvite = true;
    CallingPhase p0 = (CallingPhase)r0.getCurrentPhase();
    IncomingPhase pm = (IncomingPhase)r.getCurrentPhase();
    IncomingPhase pi = null;

    // When r0 is still ringing, ACK throwing is turned off on every callee chain so the forked
    // legs survive the merge.
    if (p0 instanceof IncomingPhase)
    {
      p0.setStatus((short) 300);
      pi = (IncomingPhase)p0;
      HMap hashUriCallees = pi.hashUriCallees;
      for (int ihash = hashUriCallees.size() - 1; ihash >= 0; ihash--)
      {
        Talker first = (Talker)hashUriCallees.getValue(ihash);
        for (Talker t = first; t != null; t = t.takerCalleeNext)
        {
          SIPhandler sih = t.phone.getSIPhandler();
          if (sih != null)
          {
            sih.bACKthrow = false;
          }
        }
      }
    } // end if
    else if (r0.hMapParking != null)
    {
      pm.prepareMapParking();
      synchronized (Room.parkMapLock)
      {
        r.hMapParking.putAll(r0.hMapParking);
        r0.hMapParking.clear();
      }
    }

    if (Dump.DEBUG)
    {
      Dump.out.debug(pm.hashUriCallees);
    }
    pm.bConference |= p0.bConference;
    r0.mergeRoom(r);
    r.roomman.changeConferenceRoom(r0, r);
    TalkingRoom mTalkingroom = (TalkingRoom)r0;
    if (pi != null)
    {
      try
      {
        Object objs[];
        int nCount;
        synchronized (mTalkingroom.talkers)
        {
          objs = mTalkingroom.talkers.getRefer();
          nCount = mTalkingroom.talkers.referSize();
        }
        for (int i = 0; i < nCount; i++)
        {
          Talker t = (Talker)objs[i];
          if (t == null || exceptJoin == t)
          {
            continue;
          }
          if (t.isAncestor(exceptJoin))
          {
            continue;
          }

          // Reference counts are decremented in r0 and incremented in r only for talkers with a
          // call type that have not finished talking, keeping both rooms' counts balanced.
          synchronized (mTalkingroom.lockTalkerRef)
          {
            if (t.calltype != 0 && t.sEndTalking == 0)
            {
              mTalkingroom.decTalkerRefCount();
              mTalkingroom.decTalkerRefCountIfStartTalker(t);
            }
          }
          short sBfrJoinstat = t.getJoinStatus();
          // Status 9 is set before exitRoom so the exit is treated as a move rather than a
          // hang-up.
          t.setJoinStatus((short) 9);
          mTalkingroom.exitRoom(t, false, false);
          // Join status 8 keeps each talker's previous status rather than applying 8.
          if (joinstatus == 8)
          {
            t.setJoinStatus(sBfrJoinstat);
          }
          else
          {
            t.setJoinStatus(joinstatus);
          }
          boolean bSuccess = r.enterRoom(t, -1, false, true);
          if (bSuccess)
          {
            synchronized (((TalkingRoom)r).lockTalkerRef)
            {
              if (t.calltype != 0 && t.sEndTalking == 0)
              {
                ((TalkingRoom)r).incTalkerRefCount();
              }
            }
            // Talkers with no host, the host itself, or one already tied to a main talker go to
            // the joined list; others are bound to tHost and finished if that fails.
            if (tHost == null || tHost == t || t.getMainTalker() != null)
            {
              pm.getJoinedTalkerList().add(t);
            }
            else
            {
              if (false == t.setMainTalker(tHost))
              {
                t.finish();
              }
              else
              {
                t.enterGroup();
                t.joinPlayGroup();
              }
            }
          }
          else
          {
            t.finish();
          }
        }
      }
      catch (Exception ex)
      {
        Dump.out.error("", ex);
        return true;
      }
    }
    else
    {
      TalkingPhase pt = (TalkingPhase)p0;
      if (pt.mxCallUp != null)
      {
        pt.mxCallUp.removeAllTalkersFromAnywhere();
      }
      pt.mxMain.removeAllTalkersFromAnywhere();

      Object objs[];
      int nCount;
      synchronized (mTalkingroom.talkers)
      {
        objs = mTalkingroom.talkers.getRefer();
        nCount = mTalkingroom.talkers.referSize();
      }
      // nCountLocal counts r's main talkers plus those about to move, but it is not read
      // afterwards.
      int nCountLocal = r.getMainTalkerCount();
      for (int i = 0; i < nCount; i++)
      {
        Talker t = (Talker)objs[i];
        if (t == null || exceptJoin == t)
        {
          continue;
        }
        if (t.isAncestor(exceptJoin))
        {
          continue;
        }
        ++nCountLocal;    
      }

      for (int i = 0; i < nCount; i++)
      {
        Talker t = (Talker)objs[i];
        if (t == null || exceptJoin == t)
        {
          continue;
        }
        if (t.isAncestor(exceptJoin))
        {
          continue;
        }

        synchronized (mTalkingroom.lockTalkerRef)
        {
          if (t.calltype != 0 && t.sEndTalking == 0)
          {
            mTalkingroom.decTalkerRefCount();
            mTalkingroom.decTalkerRefCountIfStartTalker(t);
          }
        }

        t.leavePlayGroup();

        t.setJoinStatus((short) 9);
        mTalkingroom.exitRoom(t, false, false);
        try
        {
          t.setJoinStatus(joinstatus);
          boolean bSuccess = r.enterRoom(t, -1, false, true);
          if (bSuccess)
          {
            synchronized (((TalkingRoom)r).lockTalkerRef)
            {
              if (t.calltype != 0 && t.sEndTalking == 0)
              {
                ((TalkingRoom)r).incTalkerRefCount();
              }
            }
            t.backToNormalMode();
            if (tHost == null || tHost == t || t.getMainTalker() != null)
            {
              pm.getJoinedTalkerList().add(t);
            }
            else
            {
              if (false == t.setMainTalker(tHost))
              {
                t.finish();
              }
              else
              {
                t.enterGroup();
                t.joinPlayGroup();
              }
            }
          }
          else
          {
            t.finish();
          }
        }
        catch (Exception ex)
        {
          // A talker that threw while entering r is taken back out of r so it does not stay
          // half-joined.
          Dump.out.error("", ex);
          r.exitRoom(t);
        }
      }
    }

    if (joinstatus == 8)
    {
      FwService.rscman.replaceJoin(r);
    }
    // The retrieving talker gets status 16 and is disconnected after DELAY_DISCONNECT_AFTER_MERGE,
    // leaving time for the merge to settle.
    if (exceptRetrieve != null)
    {
      try
      {
        exceptRetrieve.setJoinStatus((short) 16);
        exceptRetrieve.getRoom().postEventDelay(new PbxEvent(11, exceptRetrieve, null), Talker.DELAY_DISCONNECT_AFTER_MERGE);
      }
      catch (Exception ex)
      {
        Dump.out.error("", ex);
      }
    }
    r.postEventTryReplace(PbxEvent.eventCheckAndTryReplace);
    return true;
  }

}
