/*
 * Holds one publisher of a line resource: its name and slot index, its room manager and talkers,
 * and a state byte. The constructor derives the starting state from the talker's join status and
 * phone. The subscribe data classes read state to index their 11-entry string tables and fold
 * several publishers into one state.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipTelephone;

public class ResourcePublisherInfo {

  /**
   * States 0 to 10 double as table indexes; isTerminated treats 0, 1 and 2 as ended.
   */
  public final static byte STATE_UKNOWN = 0x0;

  public final static byte STATE_INACTIVE = 0x1;

  public final static byte STATE_TERMINATED = 0x2;

  public final static byte STATE_TRYING = 0x3;

  public final static byte STATE_PROCEEDING = 0x4;

  public final static byte STATE_PROGRESSING = 0x5;

  public final static byte STATE_ALERTING = 0x6;

  public final static byte STATE_CONFIRMED = 0x7;

  public final static byte STATE_SEIZED = 0x8;

  public final static byte STATE_HELD = 0x9;

  public final static byte STATE_HELD_PRIVATE = 0xA;

  public final String name;


  public final int index;




  public final boolean specified;



  public final RoomResourceRule rrr;



  public Talker talker;

  public Talker owner;

  public boolean needsUpdate = false;

  public final RoomManager roomman;



  /**
   * Starts as ALERTING and stays so when no talker is given.
   */
  public short state = STATE_ALERTING;

  public boolean din = false;


  public final boolean route;

  public ResourcePublisherInfo(RoomManager roomman, RoomResourceRule rrr,
      boolean route, String name, int index, boolean specified, Talker talker) {
    this.rrr = rrr;
    this.route = route;
    this.name = name;
    this.index = index;
    this.specified = specified;

    this.talker = talker;
    this.roomman = roomman;

    // join status 12: seized
    if (talker != null && talker.getJoinStatus() == 12) {
      state = STATE_SEIZED;
    }
    else if (route) {
      // Routed: no phone gives PROGRESSING, phone status 1 gives CONFIRMED, an outbound phone or a
      // specified resource gives PROGRESSING, else ALERTING.
      if (this.talker != null) {
        final SipTelephone st = this.talker.phone;
        if (st == null) {
          state = STATE_PROGRESSING;
        }
        else if (st.getStatus() == 1) {
          state = STATE_CONFIRMED;
        }
        else if (st.isOutbound() || this.specified) {
          state = STATE_PROGRESSING;
        }
        else {
          state = STATE_ALERTING;
        }
      }
    }
    else {
      // Unrouted: status 1 gives CONFIRMED, an inbound phone gives PROGRESSING, and an outbound
      // phone or no phone keeps ALERTING.
      if (this.talker != null) {
        final SipTelephone st = this.talker.phone;
        if (st != null) {
          if (st.getStatus() == 1) {
            state = STATE_CONFIRMED;
          }
          else if (!st.isOutbound()) {
            state = STATE_PROGRESSING;
          }
        }
      }
    }
  }



  /**
   * Index is shown one-based: name sales with index 0 gives sales/1.
   */
  public String getRouteNameWithIndex() {
    return new StringBuffer(name.length() + 4).append(name).append('/').append(
        index + 1).toString();
  }

  @Override
  public String toString() {
    // The index suffix appears only when index >= 0; r or u marks route. Example:
    // <ResourcePublisherInfo>sales/1(r) u=false; i=7.
    StringBuffer sb = new StringBuffer(60);
    sb.append("<ResourcePublisherInfo>");
    sb.append(name);
    if (index >= 0) {
      sb.append('/');
      sb.append(index + 1);
    }
    sb.append('(');
    sb.append((route) ? 'r' : 'u');
    sb.append(") u=");
    sb.append(needsUpdate);
    sb.append("; i=");
    sb.append(state);
    return sb.toString();
  }

  /**
   * True for UKNOWN, INACTIVE and TERMINATED (0 to 2).
   */
  public static boolean isTerminated(short state) {
    return state <= STATE_TERMINATED;
  }
}
