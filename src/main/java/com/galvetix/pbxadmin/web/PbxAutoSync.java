/*
 * Shows and saves the mirror settings: the primary server URL, the pattern of allowed requester IP
 * addresses, and whether user directories are synced. A save applies each value to the running
 * objects right away and writes the options file only if the pattern compiles. Every request then
 * reloads the properties and copies the stored values into the public fields that the view reads.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

public class PbxAutoSync extends PbxAdminBase {
  public String str = "";

  public static String ENCODE = "UTF8";

  /**
   * Filled from the saved properties at the end of exec, not from the request.
   */
  public String sync_source_url = "";
  public String remote_pattern  = "";
  public boolean userdir = false;

  /*
   * constructor
   */
  public PbxAutoSync() {
    setCheckScope("adminscope");
    setCheckScope("userscope");

    topic_number = 350;
  }

  /*
   * real process here
   */
  protected boolean exec() throws IOException {

    if (false == checkAccess((short) 0)) return false;

    // A pending message or system message, or a missing mirror feature, stops processing before
    // any save.
    if (message.length() > 0) {
      return true;
    }

    else if (systemmessage.length() > 0) {
      message = systemmessage;
      return true;
    }
    
    else if (false == UserManager.MIRROR) {
      message = getMessage("jsp.pbxadmin.web.PbxAutoSync.UPGRADE_REQUIRED");
      return true;
    }

    else if ("save".equals(getParam("operation", ""))) {
      Properties newprop = new Properties();

      { // Primary Server
        String primary_server = getParam("pbxadmin.mirror.backup.source").trim();
        newprop.setProperty("pbxadmin.mirror.backup.source", primary_server);
        // Applied in memory at once, even when a bad pattern later stops the save.
        secondarysite.setPrimaryURL(primary_server);

        String remote_pattern = getParam("pbxadmin.mirror.remote.ipaddr.pattern").trim();
        newprop.setProperty("pbxadmin.mirror.remote.ipaddr.pattern", remote_pattern);

        // A blank pattern sets the filter to null. A pattern that does not compile leaves the old
        // filter in place and puts the compiler's error into message.
        java.util.regex.Pattern ptnRequester = null;
        try {
          if (remote_pattern.length() > 0) {
            ptnRequester = java.util.regex.Pattern.compile(remote_pattern);
          }
          primarysite.setRequesterPattern(ptnRequester);
        } catch (Exception ex) { // invalid pattern: keep current filter, do not save
          message = ex.getMessage();
        }
      }

      { // USERDIR
        String userdir_enabled = getParam("pbxadmin.autosync.userdir.enabled");
        newprop.setProperty("pbxadmin.autosync.userdir.enabled",    userdir_enabled);
        // Sync of user directories is turned on only for the exact value "true".
        SipAdminBase.sipsecondary.setEnabled("true".equals(userdir_enabled));

      }

      // An empty message means the pattern was valid, so the file is written.
      if (message.length() == 0) {
        saveOptionsProperties(newprop);
      }
    }


    { // READ PBXADMIN.PROPERTIES
      // Runs for both the view and the save, so the fields show what is stored, not what was sent.
      loadProperties();

      Properties currentprop = PbxAutoSync.currentprop;
      sync_source_url = currentprop.getProperty("pbxadmin.mirror.backup.source", "");
      remote_pattern = currentprop.getProperty("pbxadmin.mirror.remote.ipaddr.pattern", "");
      userdir = StringUtil.toBoolean(currentprop.getProperty("pbxadmin.autosync.userdir.enabled"), false);
    }

    return true;
  }


  /**
   * Menu id 1 selects the redundancy menu; every other id selects autosync.
   */
  public String getMenu(int id) {	
    if (1 == id) {
      return "redundancy";
    }
    else {
      return "autosync";
    }
  }

}
