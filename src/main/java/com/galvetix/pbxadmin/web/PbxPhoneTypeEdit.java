/*
 * Creates, edits and reloads named phone types stored in one properties file. Each type is a
 * numbered group phonetype<N>.name, .desc, .prop and .attrib, where .attrib holds eleven
 * tab-separated fields. exec dispatches on the "operation" parameter. "new" blanks the form, and
 * "new_edit" adds an entry through newEdit. "edit" overwrites or adds through save and returns to
 * the list, and "back" just returns. Any other value reloads the entry named by "name" through
 * readFromFile. newEdit and save read and write the file under a SimpleFileLock from
 * UserManager.faccess, and afterwards notify "u-ph". On success they also set
 * PbxPhoneTypeList.bChanged. The write order of the .attrib fields must stay in step with the
 * indexes readFromFile uses.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.CharUtilEx;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.IOException;
import java.util.Properties;

public class PbxPhoneTypeEdit extends PbxAdminBase {


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // class variables
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////
    // constants
    ///////////////////////////////////////////////////

    private static final byte WEBRTC_DEFAULT = 0;

    /**
     * ENCODE : "UTF8"
     */
    static public String ENCODE = "UTF8";


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // properties
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////
    // request params
    ///////////////////////////////////////////////////

    public String desc = "";
    /**
     * Holds the entry's .prop text. The methods that touch the file use a local Properties also
     * called prop, so they reach this field through this.prop.
     */
    public String prop;
    public String name;
    /**
     * Sent back by the form as its next operation: "new" while creating, "edit" once an entry
     * exists.
     */
    public String next_operation;
    /**
     * Value 1 forces rtprelay 1 and srtp 2 in readFromParam. It is reset to WEBRTC_DEFAULT
     * whenever UserManager.WEBRTC is off.
     */
    public byte webrtc;
    public short displaytype;
    public byte theOtherUpdate;
    public byte videoWindow;
    public short srtp;
    public short rtprelay;
    /**
     * A comma-separated list of payload numbers with all tabs removed, rebuilt through
     * PayloadInfo.arrangeUsablePayloads.
     */
    public String payload;
    public short useremotepayload;
    public byte videotype;
    public boolean keypadcommand;
    public boolean mwi;


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // constructor
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public PbxPhoneTypeEdit() {
        super();
        setCheckScope("userscope");
        topic_number = 360;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // execute
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean exec() throws IOException {

        ///////////////////////////////////////////////////
        // check access
        ///////////////////////////////////////////////////
        if (false == checkAccess((short) 0)) {
            return false;
        }

        ///////////////////////////////////////////////////
        // check whether system admin
        ///////////////////////////////////////////////////
        if (!isSA()) {
            // Callers who are not system admins are sent to the user list instead of this page.
            go("pbxadmin.web.PbxUserList");
            return false;
        }

        ///////////////////////////////////////////////////
        // content part exec
        //      if you don't change message, return true
        ///////////////////////////////////////////////////
        if (message.length() > 0) {
            return true;
        }
        if (systemmessage.length() > 0) {
            message = systemmessage;
            return true;
        }

        ///////////////////////////////////////////////////
        // operation
        ///////////////////////////////////////////////////
        String operation = getParam("operation", null);

        // "refresh" acts as "new" only when next_operation is "new". Otherwise it falls to the
        // final branch, which sets next_operation to "edit" and rereads the file.
        if ("refresh".equals(operation)) {
            next_operation = getParam("next_operation");
            if ("new".equals(next_operation)) {
                // to new
                operation = "new";
            }
        }

        // Uses the same defaults as readFromFile and returns before any file access.
        if ("new".equals(operation)) {
            desc = "";
            prop = "";
            name = "";
            rtprelay = -1;
            videotype = -1;
            webrtc = WEBRTC_DEFAULT;
            displaytype = 0;
            theOtherUpdate = 0;
            videoWindow = 0;
            srtp = -1;
            payload = "";
            useremotepayload = -1;
            keypadcommand = Setting.DEFAULT_DTMFCOMMAND;
            mwi = false;
            next_operation = "new";
            return true;
        } else if ("new_edit".equals(operation)) {
            // new proecss in
            if (!newEdit()) {
                // Invalid or duplicate names redisplay the creation form, keeping the submitted
                // values that newEdit read through readFromParam.
                next_operation = "new";
                return true;
            }

            // After a successful create, execution falls through to readFromFile. That call
            // reloads the new entry by the trimmed name that newEdit put back into the parameters.
            next_operation = "edit";
        } else if ("edit".equals(operation)) {
            // save
            save();
            setParam("operation", "");
            go("pbxadmin.web.PbxPhoneTypeList");      // back
            return false;
        } else if ("back".equals(operation)) {
            // back, discarding current edit values
            setParam("operation", "");
            go("pbxadmin.web.PbxPhoneTypeList"); // back
            return false;
        } else {
            next_operation = "edit";
        }

        // read
        readFromFile();
        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // implement super methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public String getUser() {
        return null;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // internal methods
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public boolean newEdit() throws IOException {

        // get name

        name = getParam("name").trim();
        // Writing the trimmed name back means readFromParam and readFromFile later see "Desk"
        // rather than " Desk ".
        setParam("name", name);

        // An empty name, or one the CharUtilEx check rejects, is refused before the file is
        // touched.
        if (name.length() == 0 ||
                CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphen(name) == false) {

            message = INVALID_CHARACTER();
            readFromParam();
            return false;
        }

        String filename = UserManager.getPhoneTypePropertiesFileName();

        SimpleFileLock sfl = null;

        try {
            // Held from loading through saving, so the duplicate check, the number choice and the
            // write happen as one step. finally releases it on every path after it is taken.
            sfl = UserManager.faccess.waitLockEx(filename);

            // Returns null when the file does not exist yet. The duplicate lookup is then skipped
            // and a fresh Properties is used.
            Properties prop = Util.loadPropertiesNullIfNotExist(filename);
            int index = 1;
            if (prop != null) {
                index = PropertiesUtil.lookupNumberEntries(prop, "phonetype", ".name", name, 1);
                // Any index of zero or more counts as an existing entry with this name.
                if (index >= 0) {
                    // name exist
                    message = ALLREADY_EXIST1() + name + ALLREADY_EXIST2();
                    readFromParam();
                    return false;
                }
            } else {
                prop = new Properties();
            }


            // new process
            readFromParam();

            // Chooses the entry number for the new group.
            index = PropertiesUtil.getNextOfLastNumberEntries(prop, "phonetype", ".name", 1);

            // save
            prop.setProperty("phonetype" + index + ".name", name);
            prop.setProperty("phonetype" + index + ".desc", desc);
            prop.setProperty("phonetype" + index + ".prop", this.prop);
            {
                // Field order is rtprelay, payload, useremotepayload, keypadcommand, srtp, mwi,
                // videotype, webrtc, displaytype, theOtherUpdate, videoWindow. For rtprelay 1,
                // payload "0,8" and the rest at defaults, the string starts "1\t0,8\t-1\t".
                // readFromFile parses the same positions.
                StringBuffer sb = new StringBuffer();
                sb.append(rtprelay);

                sb.append('\t').append(payload);
                sb.append('\t').append(useremotepayload);
                sb.append('\t').append(keypadcommand);
                sb.append('\t').append(srtp);
                sb.append('\t').append(mwi);
                sb.append('\t').append(videotype);
                sb.append('\t').append(webrtc);
                sb.append('\t').append(displaytype);
                sb.append('\t').append(theOtherUpdate);
                sb.append('\t').append(videoWindow);

                prop.setProperty("phonetype" + index + ".attrib", sb.toString());
            }

            Util.saveProperties(filename, prop, "");
            message = getMessage("com.galvetix.pbxadmin.SAVED");

            // Only reached after a successful save. The "u-ph" notification in finally runs even
            // when saving threw.
            PbxPhoneTypeList.bChanged = true;
        } catch (IOException ex) {
            throw ex;
        } finally {
            UserManager.faccess.unlock(sfl);
            UserManager.updatedNotify("u-ph");
        }

        return true;
    }

    public void save() throws IOException {

        // Unlike newEdit, the name is used untrimmed and is not checked for allowed characters.
        name = getParam("name");

        String filename = UserManager.getPhoneTypePropertiesFileName();
        SimpleFileLock sfl = null;

        try {

            sfl = UserManager.faccess.waitLockEx(filename);

            Properties prop = Util.loadPropertiesNullIfNotExist(filename);
            int index = 1;
            if (prop != null) {
                // A matching entry is overwritten in place. If none matches, for example because
                // it was removed meanwhile, a new number is chosen and the entry is added.
                index = PropertiesUtil.lookupNumberEntries(prop, "phonetype", ".name", name, 1);
                if (index < 0) {
                    index = PropertiesUtil.getNextOfLastNumberEntries(prop, "phonetype", ".name", 1);
                }
            } else {
                prop = new Properties();
            }


            // new process
            readFromParam();

            // save
            prop.setProperty("phonetype" + index + ".name", name);
            prop.setProperty("phonetype" + index + ".desc", desc);
            prop.setProperty("phonetype" + index + ".prop", this.prop);

            {
                StringBuffer sb = new StringBuffer();
                sb.append(rtprelay);

                sb.append('\t').append(payload);
                sb.append('\t').append(useremotepayload);
                sb.append('\t').append(keypadcommand);
                sb.append('\t').append(srtp);
                sb.append('\t').append(mwi);
                sb.append('\t').append(videotype);
                sb.append('\t').append(webrtc);
                sb.append('\t').append(displaytype);
                sb.append('\t').append(theOtherUpdate);
                sb.append('\t').append(videoWindow);
                prop.setProperty("phonetype" + index + ".attrib", sb.toString());
            }
            Util.saveProperties(filename, prop, "");
            message = getMessage("com.galvetix.pbxadmin.SAVED");

            PbxPhoneTypeList.bChanged = true;
        } catch (IOException ex) {
            throw ex;
        } finally {
            UserManager.faccess.unlock(sfl);
            UserManager.updatedNotify("u-ph");
        }
    }

    /**
     * Missing or unparsable numeric parameters fall back to the same defaults readFromFile uses.
     * Afterwards the WebRTC, RTP-relay and SRTP fields are made consistent.
     */
    protected void readFromParam() throws IOException {

        name = getParam("name");
        desc = getParam("desc");
        prop = getParam("prop");

        webrtc = StringUtil.toByte(getParam("webrtc", null), WEBRTC_DEFAULT);
        displaytype = StringUtil.toShort(getParam("displaytype"), (short) 0);
        theOtherUpdate = StringUtil.toByte(getParam("theotherupdate", null), (byte) 0);
        videoWindow = StringUtil.toByte(getParam("videowindow", null), (byte) 0);

        rtprelay = StringUtil.toShort(getParam("rtprelay", null), (short) -1);
        srtp = StringUtil.toShort(getParam("srtp", null), (short) -1);

        // Case by case: with the WebRTC feature off, webrtc becomes 0. webrtc 1 forces relay 1 and
        // SRTP 2. If SRTP is unavailable, srtp becomes 0. Otherwise relay -1 gives srtp -1, relay
        // 0 gives srtp 0, and other relay values keep the submitted srtp. For example, webrtc 0,
        // rtprelay 0 and srtp 2 end as srtp 0.
        if (!UserManager.WEBRTC) {
            webrtc = WEBRTC_DEFAULT;
        }
        if (webrtc == 1) {
            // WebRTC: force RTP relay and SRTP
            rtprelay = 1;
            srtp = 2;
        } else if (!UserManager.SRTP) {
            srtp = 0;
        } else {
            switch (rtprelay) {
                case -1:
                    srtp = -1;
                    break;
                case 0:
                    srtp = 0;
                    break;
            }
        }

        videotype = StringUtil.toByte(getParam("videotype"), (byte) -1);

        // Tab is the .attrib separator, so a tab left in payload would shift every later field
        // when the entry is read back.
        payload = StringUtil.replace(getParam("payload").trim(), "\t", "");
        if (payload.length() > 0) {
            payload = ArrayUtil.toStringWithoutCurlyBracket(
                    PayloadInfo.arrangeUsablePayloads(StringUtil.separateToByteArray(payload, ',')));
        }

        useremotepayload = StringUtil.toShort(getParam("useremotepayload"), (short) -1);
        keypadcommand = StringUtil.toBoolean(getParam("keypadcommand"), Setting.DEFAULT_DTMFCOMMAND);
        mwi = StringUtil.toBoolean(getParam("mwi"), false);
    }


    /**
     * Defaults are set first, so an unknown name, a missing file or a short .attrib string leaves
     * the form at those values.
     */
    public void readFromFile() throws IOException {
        name = getParam("name");
        desc = "";
        prop = "";
        rtprelay = -1;
        videotype = -1;
        webrtc = WEBRTC_DEFAULT;
        displaytype = 0;
        theOtherUpdate = 0;
        videoWindow = 0;
        srtp = -1;
        payload = "";
        useremotepayload = -1;
        keypadcommand = Setting.DEFAULT_DTMFCOMMAND;
        mwi = false;

        String filename = UserManager.getPhoneTypePropertiesFileName();
        // Reads without taking the file lock that newEdit and save use.
        Properties prop = UserManager.faccess.loadPropertiesNullIfNotExist(filename);
        if (prop != null) {
            int index = PropertiesUtil.lookupNumberEntries(prop, "phonetype", ".name", name, 1);
            if (index > 0) {
                desc = prop.getProperty("phonetype" + index + ".desc", "");
                this.prop = prop.getProperty("phonetype" + index + ".prop", "");
                String[] array = StringUtil.separateToArrayWithTrim(
                        prop.getProperty("phonetype" + index + ".attrib"), '\t');
                // At least three fields are required; each later field is read only if present. A
                // six-field string, for example, leaves videotype -1, webrtc WEBRTC_DEFAULT and
                // the last three at 0.
                if (array.length > 2) {
                    rtprelay = StringUtil.toShort(array[0], (short) -1);
                    payload = array[1];
                    if (payload.length() > 0) {
                        payload = ArrayUtil.toStringWithoutCurlyBracket(
                                PayloadInfo.arrangeUsablePayloads(StringUtil.separateToByteArray(payload, ',')));
                    }

                    useremotepayload = StringUtil.toShort(array[2], (short) -1);
                    keypadcommand = (array.length > 3) ? StringUtil.toBoolean(array[3], Setting.DEFAULT_DTMFCOMMAND) : Setting.DEFAULT_DTMFCOMMAND;
                    srtp = (array.length > 4) ? StringUtil.toShort(array[4], (short) -1) : (short) -1;
                    mwi = (array.length > 5) ? StringUtil.toBoolean(array[5], false) : false;
                    videotype = (array.length > 6) ? StringUtil.toByte(array[6], (byte) -1) : (byte) -1;
                    webrtc = (array.length > 7) ? StringUtil.toByte(array[7], WEBRTC_DEFAULT) : WEBRTC_DEFAULT;
                    displaytype = (array.length > 8) ? StringUtil.toShort(array[8], (short) 0) : (short) 0;
                    theOtherUpdate = (array.length > 9) ? StringUtil.toByte(array[9], (byte) 0) : 0;
                    videoWindow = (array.length > 10) ? StringUtil.toByte(array[10], (byte) 0) : (byte) 0;
                }
            }
        }
    }


    public String INVALID_CHARACTER() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneTypeEdit.INVALID_NAME");
    }

    /**
     * Together with ALLREADY_EXIST2 this surrounds the duplicate name in the message newEdit
     * shows.
     */
    public String ALLREADY_EXIST1() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneTypeEdit.ALLREADY_EXIST1");
    }

    public String ALLREADY_EXIST2() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneTypeEdit.ALLREADY_EXIST2");
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // get menu key for display tab
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public String getMenu(int no) {

        // Menu 1 is the shared options tab; every other menu number selects the phone-type tab.
        switch (no) {
            case 1:
                return "pbx_options";
            default:
                return "phonetype";
        }
    }
}
