/*
 * Lets a system admin view and replace the whole user config properties file as raw text. A
 * submitted text is written to the backup file name, which then replaces the current file, and the
 * properties are reloaded. The page then shows the file's contents, falling back to the backup and
 * then to an empty string.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.util.IOUtil;
import com.galvetix.util.PropertiesFileSafeAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PbxExConfig extends PbxAdminBase {
  public String str = "";

  public static String ENCODE = "UTF8";
  public static String STR_ERROR_FILE_FORMAT = "Format Error.";

  /*
   * constructor
   */
  public PbxExConfig() {
    setCheckScope("adminscope");
    setCheckScope("userscope");

    topic_number = 350;
  }

  /*
   * real process here
   */
  protected boolean exec() throws IOException {
    
    if(!checkAccess((short) 0)) return false;

    // Only a system admin may edit the raw file; others go to the user list.
    if(!isSA()){
      go("pbxadmin.web.PbxUserList");
      return false;
    }

    if (message.length() > 0) {
      return true;
    }

    else if (systemmessage.length() > 0) {
      message = systemmessage;
      return true;
    }


    getParam("operation", "");
    File   fileUserProp          = new File(getUserConfigPropertiesFileName());
    // The backup name serves as the staging file for new text and as the fallback when reading.
    File   fileUserPropBackup    = new File(com.galvetix.util.PropertiesFileSafeAccess.backupFileName(getUserConfigPropertiesFileName()));

    { // WRITE & READ USER CONFIG PROPERTIES

      // A null exprop means the page is only being viewed, so nothing is written.
      this.str = getParam("exprop", null);
      if (null != this.str) {
        // WRITE
        fileUserPropBackup.delete(); // remove old backup file
        // Written to the backup name first, so the current file is untouched until the text is
        // fully on disk.
        IOUtil.writeStringToFile(fileUserPropBackup, this.str, ENCODE);
        { // RENAME
          // The old file is deleted before the rename because renameTo may fail if the target
          // exists. If the rename still fails, the read below finds the text under the backup
          // name.
          fileUserProp.delete();       // replace the current file with the new one
          fileUserPropBackup.renameTo(fileUserProp);
        }
        // Reloaded so that the new settings take effect and the change is logged with the request
        // details.
        loadProperties();
        com.galvetix.pbxadmin.SystemLog.out.info(com.galvetix.pbxadmin.SystemLog.SETTINGS_CHANGED+" (Advanced) - " + getLogString());
        message = getMessage("com.galvetix.pbxadmin.SAVED");
      }

      // READ 
      try {
        // Shows the current file. If it is missing, the backup is shown, and if both are missing,
        // an empty text.
        this.str = IOUtil.readStringFromFile(fileUserProp, ENCODE);
      } catch (FileNotFoundException ex) {
        try {
          this.str = IOUtil.readStringFromFile(fileUserPropBackup, ENCODE);
        } catch (FileNotFoundException ex2) {
          this.str = "";
        }
      }
    }

    return true;
  }


  /**
   * Menu id 1 selects the options menu; every other id selects exconfig.
   */
  public String getMenu(int id) {	
    switch(id){
    case 1:
      return("pbx_options");
    default:
      return "exconfig";
    }
  }

}
