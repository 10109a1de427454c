/*
 * Serves the web page that edits an extension's conditional inbound routing, or a user's own
 * inbound settings, stored as numbered plans in the extension's properties. exec() checks access,
 * picks an action from the "operation" parameter and hands off to a helper such as save(), up() or
 * delete(). Most action paths end in read(), which fills the public fields and the form-value
 * Properties the view shows. Stored keys take the form pln<N>_<key>, with per-pattern keys
 * pln<N>_ptn<M>_<key> and default keys pln<N>_d_<key>, while the "index" key holds the active plan
 * number. readPropFromParam() turns request parameters into stored keys and readPropFromUserInfo()
 * turns stored keys back into unprefixed form keys.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.CharUtil;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PbxExtensionCond extends PbxAdminBase {
  /**
   * Extension name from the "user" parameter, trimmed; getUser() returns it when etype is "user".
   */
  public String user;
  public String desc = "";
  /**
   * "conditional" for a new entry, otherwise the loaded entry's type ("conditional" or "user"); it
   * chooses which set of keys the read and write helpers handle.
   */
  public String etype;
  public UserInfo ui;
  /**
   * Plan number being shown, taken from the "pln" parameter or else the active plan; set by
   * read().
   */
  public int plan = 0;
  /**
   * Active plan number from the "index" key, 1 when absent; up(), down() and delete() use locals
   * of the same name instead.
   */
  public int activeplan = 0;
  public int ptn_count = 0;
  /**
   * Form values for the view, keyed without the pln<N>_ prefix (such as ptn2_tag); the prop locals
   * in the action methods are the stored properties instead.
   */
  public Properties prop;
  public PbxUserManager um = null;
  /**
   * Number of plans for the view, never below 1.
   */
  public short plan_count = 0;
  public String plan_id;
  /**
   * Operation the form submits next; "new_edit" keeps a failed create on the create path.
   */
  public String next_operation = "";

  /**
   * Translated Message
   */
  public String USER_ALLREADY_EXIST1() {
    // Text placed before the extension name in the already-exists error; exec() appends the name
    // and then USER_ALLREADY_EXIST2().
    return getMessage("com.galvetix.pbxadmin.web.PbxUserList.USER_ALLREADY_EXIST1");
  }

  /**
   * Translated Message
   */
  public String USER_ALLREADY_EXIST2() {
    return getMessage("com.galvetix.pbxadmin.web.PbxUserList.USER_ALLREADY_EXIST2");
  }

  /**
   * Translated Message
   */
  public String INVALID_EXTENSION() {
    return getMessage("com.galvetix.pbxadmin.web.PbxUserList.INVALID_EXTENSION");
  }

  public PbxExtensionCond() {
    setCheckScope("userscope");
    topic_number = 110;
  }

  /**
   * Returns false after go() or sendError() has been called, and true when the page should be
   * shown from the current fields.
   */
  protected boolean exec() throws IOException {
    if (checkAccess((short) 2) == false)
      return false;
    // A message set before this point is shown as is, without running any action.
    if (message.length()>0)
      return true;
    if (systemmessage.length()>0) {
      message = systemmessage;
      return true;
    }

    // Non-admins are sent to the account edit page instead, unless usermenu.inbound is "0", which
    // is also the value when the key is unset.
    if (!bAdmin && !"0".equals(currentprop.getProperty("usermenu.inbound", "0"))) {
      setParam("uitype", "account");
      go("pbxadmin.web.PbxExtensionEdit");
      return false;
    }

    String param = getParam("operation", "");

    if ("back".equals(param)) {
      setParam("etype", "conditional");
      go("pbxadmin.web.PbxUserList");
      return false;
    }

    um = getProcessUserManager();
    if (um == null) {
      sendError(403);
      return false;
    }
    user = getParam("user", "").trim();
    // A refresh of the create form stays on the create path and rebuilds an empty form.
    if ("refresh".equals(param) && "new_edit".equals(getParam("next_operation"))) {
      param = "new";
    }
    if ("new".equals(param)) {
      etype = "conditional";
      plan_count = 1;
      prop = new Properties();
      next_operation = "new_edit";
      return true;
    } else if ("new_edit".equals(param)) {
      etype = "conditional";
      // When TNT is false, a name that is a system admin is rejected the same way as an invalid
      // extension name.
      boolean sysadmin = !UserManager.TNT && SipAdminBase.isSysAdmin(user);
      if (!sysadmin && UserManager.isValidExtensionName(user)==true) {
        // An existing extension is not overwritten: the form is shown again with the submitted
        // values and the error message.
        if (um.getUserInfo(user) != null) {
          message = USER_ALLREADY_EXIST1()+user+USER_ALLREADY_EXIST2();
          next_operation = "new_edit";
          plan_count = 1;
          prop = new Properties();
          readFromParamForJustShowTheSame();
          plan_id = prop.getProperty("pln1_" + "plan_id");
          ptn_count = StringUtil.toInt(getParam("ptn_count", "0"), 0);
          return true;
        } else {
          // The new entry has no plans, so save() finds no plan with the posted plan_id and writes
          // plan 1.
          ui = um.newUserInfo(user, null, null, suser, etype);
          return save();
        }
      } else {
        message = INVALID_EXTENSION();
        next_operation = "new_edit";
        plan_count = 1;
        prop = new Properties();
        readFromParamForJustShowTheSame();
        plan_id = prop.getProperty("pln1_" + "plan_id");
        ptn_count = StringUtil.toInt(getParam("ptn_count", "0"), 0);
        return true;
      }
    } else {
      ui = um.getUserInfo(user);
      if (ui == null) {
        sendError(404);
        return false;
      }
      etype = ui.getType();
      // Only conditional extensions and plain users have plans; any other type answers 404.
      if (!"conditional".equals(etype) && !"user".equals(etype)) {
        sendError(404);
        return false;
      }

      if ("changeplan".equals(param))
        return read();
      else if ("setactive".equals(param)) {
        Properties prop = ui.getProperties();
        int planCount = getPlanCount(prop);
        String planNumber = getParam("pln");
        // Example: with 3 plans, pln=5 makes plan 3 active, while pln=2 stores "2" as given.
        int targetPlan = StringUtil.toInt(planNumber, 1);
        if (targetPlan > planCount) {
          // plan number is beyond the last plan => make the last plan active
          prop.setProperty("index", String.valueOf(planCount));
        }
        else {
          // plan number is within range  
          prop.setProperty("index", planNumber);
        }
        ui.saveProperties();
        um.sendUpdatePtn(ui.getUserName());
        return read();
      } else if ("down".equals(param))
        return down();
      else if ("up".equals(param))
        return up();
      else if ("deleteplan".equals(param))
        return delete();
      else if ("addplan".equals(param))
        return addplan();
      else if ("save".equals(param))
        return save();
      else
        return read();
    }
  }

  /**
   * Moves the plan with the posted plan_id one place earlier by swapping its numbered entries with
   * the previous plan's; plan 1 stays where it is.
   */
  protected boolean up() throws IOException {
    Properties prop = ui.getProperties();
    String plan_id = getParam("plan_id");

    int plan = getPlanIndex(prop, plan_id, false);
    if (plan == 0) {
      Dump.out.error("PbxExtensionCond.up() user=" + user + " plan not found:" + plan_id);
      return read();
    }

    if (plan == 1)
      return read();

    PropertiesUtil.swapNumberEntries(prop, "pln", plan - 1, plan, "_");
    // The active index follows the swap: with plan 2 active, moving plan 3 up makes plan 3 active,
    // because the old plan 2 is now numbered 3.
    int activeplan = StringUtil.toInt(prop.getProperty("index", "1"), 1);
    if (activeplan == plan)
      prop.setProperty("index", String.valueOf(plan-1));
    else if (activeplan == plan - 1)
      prop.setProperty("index", String.valueOf(plan));

    ui.saveProperties();
    // The view follows the moved plan to its new number.
    setParam("pln", String.valueOf(plan-1));
    return read();
  }

  /**
   * Mirror of up(): swaps with the next plan, and does nothing for the last or only plan.
   */
  protected boolean down() throws IOException {
    Properties prop = ui.getProperties();
    String plan_id = getParam("plan_id");

    int plan = getPlanIndex(prop, plan_id, false);
    if (plan == 0) {
      Dump.out.error("PbxExtensionCond.down() user=" + user + " plan not found:" + plan_id);
      return read();
    }

    int max_plan = getPlanCount(prop);
    if (plan == max_plan || max_plan == 1)
      return read();

    PropertiesUtil.swapNumberEntries(prop, "pln", plan, plan + 1, "_");
    int activeplan = StringUtil.toInt(prop.getProperty("index", "1"), 1);
    if (activeplan == plan)
      prop.setProperty("index", String.valueOf(plan+1));
    else if (activeplan == plan + 1)
      prop.setProperty("index", String.valueOf(plan));

    ui.saveProperties();
    setParam("pln", String.valueOf(plan+1));
    return read();
  }

  /**
   * Removes a plan and shifts later plans down one number so the numbering stays gapless. The view
   * then moves to the last remaining plan if the deleted one was last, and to 1 if none remain.
   * "index" follows the shifted plans and stays within the remaining plans.
   */
  protected boolean delete() throws IOException {
    Properties prop = ui.getProperties();
    String plan_id = getParam("plan_id");

    int plan = getPlanIndex(prop, plan_id, false);
    if (plan == 0) {
      Dump.out.error("PbxExtensionCond.deleted() user=" + user + " plan not found:" + plan_id);
      return read();
    }

    deletePlan(prop, plan);
    int max_plan = getPlanCount(prop);
    // Example: plans 1 to 3 with plan 3 active; deleting plan 1 shifts plan 3 to 2, so index
    // becomes 2; deleting plan 3 instead leaves index 3 beyond the two remaining plans, so it is
    // set to 2.
    int activeplan = StringUtil.toInt(prop.getProperty("index", "1"), 1);
    if (activeplan > plan)
      prop.setProperty("index", String.valueOf(activeplan - 1));
    else if (activeplan > max_plan && max_plan > 0)
      prop.setProperty("index", String.valueOf(max_plan));
    if (max_plan < plan) {
      plan = max_plan;
      // With no plans left, read() gives plan 1 a fresh plan_id when it shows it.
      if (plan == 0)
        plan = 1;
    }
    setParam("pln", String.valueOf(plan));
    ui.saveProperties();
    return read();
  }

  protected void deletePlan(Properties prop, int plan) {
    PropertiesUtil.removeAndShiftNumberEntries(prop, "pln", plan, "_");
  }

  /**
   * Writes no entries for the new plan itself: it points the view at plan count + 1, and read()
   * then assigns and saves a plan_id there, which is what makes the plan counted.
   */
  protected boolean addplan() throws IOException {
    Properties prop = ui.getProperties();
    int plan_count = getPlanCount(prop);
    if (plan_count == 0)
      plan_count = 1;

    // Reached only when no plan exists, because getPlanCount() stops at the first missing or empty
    // plan_id; plan 1 is then made active and shown rather than plan 2.
    if (plan_count == 1) {
      String plan_id = prop.getProperty("pln1_plan_id");
      if (plan_id == null || plan_id.length() == 0) {
        prop.setProperty("index", "1");
        ui.saveProperties();
        setParam("pln","1");
        return read();
      }
    }

    // show a new plan after the last one
    setParam("pln", String.valueOf(plan_count+1));
    return read();
  }

  /**
   * Rebuilds the form from the submitted parameters after a failed create, so the typed values are
   * shown again. Values go into the stored-key format under plan 1 and back through read() with no
   * UserInfo, so nothing is saved.
   */
  protected void readFromParamForJustShowTheSame() throws IOException {
    Properties temp = new Properties();
    int ptn_count = StringUtil.toInt(getParam("ptn_count", "0"), 0);
    String plan_id = getParam("plan_id", null);
    String prefix = "pln" + 1 + '_';
    // Pattern reading stops at the first pattern whose marker parameter is missing.
    for (int ptn = 1; ptn <= ptn_count; ptn++) {
      boolean b = readPropFromParam(temp, prefix, "ptn" + ptn + '_', true);
      if (!b)
        break;
    }
    readPropFromParam(temp, prefix, "d_", false);
    if (plan_id != null)
      temp.setProperty(prefix + "plan_id", plan_id);
    temp.setProperty(prefix + "ptn_count", String.valueOf(ptn_count));
    temp.putAll(temp);
    read(null, temp, prop, 1);
  }

  /**
   * Writes the posted plan into the stored properties; a plan_id not found among existing plans
   * appends a new plan after the last one.
   */
  protected boolean save() throws IOException {
    Properties temp = new Properties();
    int ptn_count = StringUtil.toInt(getParam("ptn_count", "0"), 0);

    Properties prop = ui.getProperties();
    String plan_id = getParam("plan_id");
    int plan = getPlanIndex(prop, plan_id, false);
    if (plan == 0)
      plan = getPlanCount(prop) + 1;
    String prefix = "pln" + plan + '_';

    // first pattern whose stored entries are dropped (0: all were read)
    int ptn = 0;
    for (int i = 1; i <= ptn_count; i++) {
      boolean b = readPropFromParam(temp, prefix, "ptn" + i + '_', true);
      if (!b) {
        ptn = i;
        break;
      }
    }
    readPropFromParam(temp, prefix, "d_", false);

    // remove stored pattern entries before putting the new ones
    for (int i = ptn; i <= Setting.MAX_INBOUND_CONDITIONS_ROUTINGS; i++) {
      // The trailing underscore keeps ptn1_ from matching ptn10_ keys. When every pattern was
      // read, ptn stays 0 and all stored pattern entries of this plan are cleared, so keys the
      // form no longer sends are dropped; otherwise patterns before the first missing one are only
      // overwritten key by key.
      String ptn_prefix = prefix + "ptn" + i + '_';
      for (Iterator it = prop.entrySet().iterator(); it.hasNext();)
        if (((String) ((Map.Entry) it.next()).getKey()).startsWith(ptn_prefix))
          it.remove();
    }

    prop.setProperty(prefix + "plan_id", plan_id);
    prop.setProperty(prefix + "ptn_count", String.valueOf(ptn_count));
    if (!"user".equals(etype))
      prop.setProperty("desc", getParam("desc"));
    // Submitted values go in last, replacing stored keys they share, including the d_ defaults.
    prop.putAll(temp);
    ui.saveProperties();
    message = getMessage("com.galvetix.pbxadmin.SAVED");

    // The entry is fetched again, so read() works on the freshly fetched entry.
    ui = um.getUserInfo(user);
    setParam("pln", String.valueOf(plan));
    return read();
  }

  /**
   * Returns the number N whose pln<N>_plan_id equals plan_id, scanning from 1 until a plan_id key
   * is absent; with no match it returns 0, or 1 when return_first_if_not_found is set. An empty
   * plan_id value does not end this scan, unlike in getPlanCount().
   */
  protected int getPlanIndex(Properties prop, String plan_id, boolean return_first_if_not_found) {
    for (int count=1;;count++) {
      String plan = prop.getProperty("pln" + count + "_plan_id");
      if (plan == null)
        return return_first_if_not_found ? 1 : 0;
      if (plan.equals(plan_id)) {
        return count;
      }
    }
  }

  /**
   * Counts the run of consecutive plans from 1 that have a non-empty plan_id; ids at pln1 and pln2
   * but none at pln3 give 2, and any plan after such a gap is not counted.
   */
  protected int getPlanCount(Properties prop) {
    for (int count=1;;count++) {
      String plan = prop.getProperty("pln" + count + "_plan_id");
      if (plan == null || plan.length() == 0)
        return count - 1;
    }
  }

  /**
   * Shows the plan named by the "pln" parameter, or the active plan when that is absent, loading
   * its values into the form Properties.
   */
  protected boolean read() {
    Properties prop = ui.getProperties();
    activeplan = StringUtil.toInt(prop.getProperty("index", "1"), 1);
    if (!"user".equals(etype))
      desc = ui.getDesc();
    if (this.prop == null)
      this.prop = new Properties();
    return read(ui, prop, this.prop, activeplan);
  }

  protected boolean read(UserInfo ui, Properties prop, Properties temp, int activeplan) {
    // Example: pln=3 gives prefix pln3_, so a stored pln3_ptn2_tag is copied into temp as
    // ptn2_tag.
    plan = StringUtil.toInt(getParam("pln", null), activeplan);

    String prefix = "pln" + plan + '_';

    plan_id = prop.getProperty(prefix + "plan_id");
    // A plan number with no plan_id gets a new id here, saved only when a UserInfo is given; this
    // is what brings an added plan into existence.
    if (plan_id == null || plan_id.length() == 0) {
      plan_id = String.valueOf(Util.getId());
      prop.setProperty(prefix + "plan_id", plan_id);
      if (ui != null)
        ui.saveProperties();
    }
    
    // Counted after any new id was written, so a plan just added is included.
    plan_count = (short) getPlanCount(prop);
    if (plan_count == 0)
      plan_count = 1;

    ptn_count = StringUtil.toInt(prop.getProperty(prefix + "ptn_count"), 0);

    int ptn = 1;
    for (; ptn <= ptn_count; ptn++) {
      readPropFromUserInfo(temp, prop, prefix, "ptn" + ptn + '_', true);
    }

    readPropFromUserInfo(temp, prop, prefix, "d_", false);

    return true;
  }

  /**
   * Copies one pattern, or the d_ defaults, from stored keys to form keys, dropping the plan
   * prefix. Stored booleans become "on" or "" for checkboxes: flags that only a stored "false"
   * turns off show as on when absent, while paging shows on only for a stored "true".
   */
  protected void readPropFromUserInfo(Properties prop, Properties propui, String prefix, String ptn_prefix, boolean moredetails) {
    if ("user".equals(etype)) {
      prop.setProperty(ptn_prefix + "phoneforward", propui.getProperty(prefix + ptn_prefix + "phoneforward", ""));
      // Shown in seconds; when absent it falls back to MAX_RINGING_MILLIS divided by 1000.
      prop.setProperty(ptn_prefix + "ringertime", String.valueOf(StringUtil.toInt(propui.getProperty(prefix + ptn_prefix + "ringertime"), Setting.MAX_RINGING_MILLIS / 1000)));
      prop.setProperty(ptn_prefix + "busyforward", propui.getProperty(prefix + ptn_prefix + "busyforward", ""));
      // The stored key uses a dot (busyforward.voicemail) where the form key uses an underscore.
      prop.setProperty(ptn_prefix + "busyforward_voicemail", "false".equals(propui.getProperty(prefix + ptn_prefix + "busyforward.voicemail", "")) ? "" : "on");
      prop.setProperty(ptn_prefix + "noanswerforward", propui.getProperty(prefix + ptn_prefix + "noanswerforward", ""));
      prop.setProperty(ptn_prefix + "noanswerforward_voicemail", "false".equals(propui.getProperty(prefix + ptn_prefix + "noanswerforward.voicemail", "")) ? "" : "on");
      for (int i = 1; i <= um.getMaxPnumberCount(); i++) {
        prop.setProperty(ptn_prefix + "p" + i + "_enabled", "false".equals(propui.getProperty(prefix + ptn_prefix + "p" + i + "_enabled")) ? "" : "on");
        prop.setProperty(ptn_prefix + "p" + i + "_ringertime", propui.getProperty(prefix + ptn_prefix + "p" + i + "_ringertime", ""));
        prop.setProperty(ptn_prefix + "p" + i + "_delay", propui.getProperty(prefix + ptn_prefix + "p" + i + "_delay", ""));
        prop.setProperty(ptn_prefix + "p" + i + "_paging", "true".equals(propui.getProperty(prefix + ptn_prefix + "p" + i + "_paging")) ? "on" : "");
      }
      prop.setProperty(ptn_prefix + "anothercall.beep", propui.getProperty(prefix + ptn_prefix + "anothercall.beep", ""));
      prop.setProperty(ptn_prefix + "knockknock", StringUtil.toNumStr(propui.getProperty(prefix + ptn_prefix + "knockknock", "0"), "0"));
      prop.setProperty(ptn_prefix + "knockknock_onlyinternal", "false".equals(propui.getProperty(prefix + ptn_prefix + "knockknock_onlyinternal", "")) ? "" : "on");
      prop.setProperty(ptn_prefix + "callnext", propui.getProperty(prefix + ptn_prefix + "callnext", ""));
    } else {
      prop.setProperty(ptn_prefix + "noanswerforward", propui.getProperty(prefix + ptn_prefix + "noanswerforward", ""));
      prop.setProperty(ptn_prefix + "tag", propui.getProperty(prefix + ptn_prefix + "tag", ""));
    }
    if (moredetails) {
      prop.setProperty(ptn_prefix + "filtertext", propui.getProperty(prefix + ptn_prefix + "filtertext", ""));
      prop.setProperty(ptn_prefix + "tag_cond", propui.getProperty(prefix + ptn_prefix + "tag_cond", ""));
      prop.setProperty(ptn_prefix + "callerroute", propui.getProperty(prefix + ptn_prefix + "callerroute", ""));
      prop.setProperty(ptn_prefix + "filtertype", propui.getProperty(prefix + ptn_prefix + "filtertype", ""));
      prop.setProperty(ptn_prefix + "timeschedule", propui.getProperty(prefix + ptn_prefix + "timeschedule", ""));
    }
  }

  /**
   * Inverse of readPropFromUserInfo(): writes one pattern, or the d_ defaults, from request
   * parameters into stored keys under prefix. Returns false and writes nothing when the marker
   * parameter is missing, ringertime for users and noanswerforward otherwise; callers use this to
   * stop reading patterns.
   */
  protected boolean readPropFromParam(Properties prop, String prefix, String ptn_prefix, boolean moredetails) throws IOException {
    if ("user".equals(etype)) {
      String ringertime = getParam(ptn_prefix + "ringertime", null);
      if (ringertime == null)
        return false;
      prop.setProperty(prefix + ptn_prefix + "ringertime", ringertime);

      String phoneforward = getParam(ptn_prefix + "phoneforward", "");
      // With forwarding to other IPs disallowed, each comma-separated target holding '@' or ':' is
      // blanked in place, so "201,a@b,202" becomes "201,,202".
      if (ALLOW_FORWARDING_TO_OTHER_IP==false && (phoneforward.indexOf('@') >= 0 || phoneforward.indexOf(':') >= 0)){
        String str[] = StringUtil.separateToArray(phoneforward, ',');
        for (int i = 0; i < str.length; i++)
          if (str[i].indexOf('@') >= 0 || str[i].indexOf(':') >= 0)
            str[i] = "";
        phoneforward = StringUtil.join(str, ",");
      }
      prop.setProperty(prefix + ptn_prefix + "phoneforward", phoneforward);

      String busyforward = getParam(ptn_prefix + "busyforward");
      // A busy forward target is a single value and is blanked whole under the same rule.
      if (ALLOW_FORWARDING_TO_OTHER_IP==false && (busyforward.indexOf('@') >= 0 || busyforward.indexOf(':') >= 0)) {
        busyforward = "";
      }
      prop.setProperty(prefix + ptn_prefix + "busyforward", busyforward);
      prop.setProperty(prefix + ptn_prefix + "busyforward.voicemail", "on".equals(getParam(ptn_prefix + "busyforward_voicemail", null)) ? "true" : "false");

      String noanswerforward = getParam(ptn_prefix + "noanswerforward");
      if (ALLOW_FORWARDING_TO_OTHER_IP==false && (noanswerforward.indexOf('@') >= 0 || noanswerforward.indexOf(':') >= 0)) {
        noanswerforward = "";
      }
      prop.setProperty(prefix + ptn_prefix + "noanswerforward", noanswerforward);
      prop.setProperty(prefix + ptn_prefix + "noanswerforward.voicemail", "on".equals(getParam(ptn_prefix + "noanswerforward_voicemail", null)) ? "true" : "false");

      for (int i = 1; i <= um.getMaxPnumberCount(); i++) {
        // Unchecked checkboxes send no parameter, so their absence stores "false".
        prop.setProperty(prefix + ptn_prefix + "p" + i + "_enabled", "on".equals(getParam(ptn_prefix + "p" + i + "_enabled", null)) ? "true" : "false");
        prop.setProperty(prefix + ptn_prefix + "p" + i + "_ringertime", StringUtil.toNumStr(getParam(ptn_prefix + "p" + i + "_ringertime"), ""));
        prop.setProperty(prefix + ptn_prefix + "p" + i + "_delay", StringUtil.toNumStr(getParam(ptn_prefix + "p" + i + "_delay"), ""));
        prop.setProperty(prefix + ptn_prefix + "p" + i + "_paging", "on".equals(getParam(ptn_prefix + "p" + i + "_paging", null)) ? "true" : "false");
      }
      prop.setProperty(prefix + ptn_prefix + "anothercall.beep", getParam(ptn_prefix + "anothercall.beep"));
      prop.setProperty(prefix + ptn_prefix + "knockknock", StringUtil.toNumStr(getParam(ptn_prefix + "knockknock"), "0"));
      prop.setProperty(prefix + ptn_prefix + "knockknock_onlyinternal", "on".equals(getParam(ptn_prefix + "knockknock_onlyinternal", null)) ? "true" : "false");
      prop.setProperty(prefix + ptn_prefix + "callnext", getParam(ptn_prefix + "callnext", null));
    } else {
      String noanswerforward = getParam(ptn_prefix + "noanswerforward", null);
      if (noanswerforward == null)
        return false;
      if (ALLOW_FORWARDING_TO_OTHER_IP==false && (noanswerforward.indexOf('@') >= 0 || noanswerforward.indexOf(':') >= 0))
        noanswerforward = "";
      prop.setProperty(prefix + ptn_prefix + "noanswerforward", noanswerforward);

      prop.setProperty(prefix + ptn_prefix + "tag", getParam(ptn_prefix + "tag", null));
    }

    if (moredetails) {
      prop.setProperty(prefix + ptn_prefix + "filtertext", getParam(ptn_prefix + "filtertext"));
      prop.setProperty(prefix + ptn_prefix + "tag_cond", getParam(ptn_prefix + "tag_cond"));
      prop.setProperty(prefix + ptn_prefix + "callerroute", getParam(ptn_prefix + "callerroute"));
      prop.setProperty(prefix + ptn_prefix + "filtertype", getParam(ptn_prefix + "filtertype"));

      // timeschedule
      StringBuffer times = new StringBuffer(100);
      // Timeschedule string: 'P' and the raw ys, ms, ds, ye, me and de parameters, then 'A' and a
      // day mask, 'W' and a week mask, 'D' and the filtered date, 'T' and the enabled time ranges.
      times.append('P').append(getParam(ptn_prefix + "ys")).append(getParam(ptn_prefix + "ms")).append(getParam(ptn_prefix + "ds")).append(getParam(ptn_prefix + "ye")).append(getParam(ptn_prefix + "me")).append(getParam(ptn_prefix + "de"));

      // day1 to day7 set bits 0 to 6, written as three digits; day1 and day3 give 5, appended as
      // "005".
      int day = 0;
      for (int i = 0; i <= 6; i++)
        if ("on".equals(getParam(ptn_prefix + "day" + (i + 1), null)))
          day |= (1 << i);
      times.append('A').append(StringUtil.rightAlignment(String.valueOf(day), 3, '0'));

      // w1 to w5 set bits 0 to 4, at most 31, padded to two digits; w2 alone gives "W02".
      int week = 0;
      for (int i = 0; i <= 4; i++)
        if ("on".equals(getParam(ptn_prefix + "w" + (i + 1), null)))
          week |= (1 << i);
      times.append('W');
      if (week <= 9)
        times.append('0');
      times.append(week);

      times.append('D').append(toDateChars(getParam(ptn_prefix + "date")));
      times.append('T');
      // Each of the three ranges is appended only when its timesw switch is on, as hs, ms, he and
      // me with no separators.
      for (int i = 1; i <= 3; i++)
        if ("on".equals(getParam(ptn_prefix + "timesw" + i, null))) {
          times.append(getParam(ptn_prefix + "hs" + i));
          times.append(getParam(ptn_prefix + "ms" + i));
          times.append(getParam(ptn_prefix + "he" + i));
          times.append(getParam(ptn_prefix + "me" + i));
        }
      prop.setProperty(prefix + ptn_prefix + "timeschedule", times.toString());
    }
    return true;
  }

  /**
   * Accepts digits and the characters - / , ! for the date field.
   */
  private static class CharCheckDate implements CharUtil.CharCheck {
    public boolean check(char c) {
      if (c >= '0' && c <= '9')
        return true;
      if (c == '-' || c == '/' || c == ',' || c == '!')
        return true;
      return false;
    }
  }
  private static CharCheckDate CHECKDATE = new CharCheckDate();
  /**
   * Filters str through CHECKDATE before it goes into the timeschedule.
   */
  public static String toDateChars(String str) {
    return CharUtil.retainChars(str, CHECKDATE).toString();
  }

  public String getMenu(int section) {
    // Section 1 gives pbx_extension for conditional extensions and other sections give
    // pbx_extension_conditional; a user's own page gives pbx_user_inbound for every section.
    if (section == 1)
      return "conditional".equals(etype) ? "pbx_extension" : "pbx_user_inbound";
    else
      return "conditional".equals(etype) ? "pbx_extension_conditional" : "pbx_user_inbound";
  }

  /**
   * For a user's own inbound settings returns that user, otherwise the base class's user.
   */
  public String getUser() {
    if ("user".equals(etype))
      return user;
    return super.getUser();
  }

}
