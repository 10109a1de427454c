/*
 * Tells the PBX to update its call routes and writes its reply to the response as raw bytes.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.PbxType;
import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.IOException;

public class PbxExecRouteUpdate extends PbxAdminBase implements PbxType {
  public void init() {
    super.init();
  }

  /*
   * real process here
   */
  protected boolean exec() throws java.io.IOException {
    // String.valueOf turns a null reply into the text "null"; getBytes uses the platform's default
    // charset.
    this.getOutputStream().write(String.valueOf(this.sendCommandToPbx("call_exec", "route_update")).getBytes());
    return false;
  }

}
