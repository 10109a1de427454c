/*
 * Runs a background thread that, at each TIME_INTERVAL boundary, reloads every tenant's
 * switch-timer .scd files and applies any schedule times that have come due. Each cycle sleeps
 * until five seconds before the next boundary and rebuilds hashNew from the files, reusing
 * unchanged entries carried over in hashOld. It then sleeps until just past the boundary and calls
 * execUpdate. Due times are zeroed once fired, so a cached entry fires each time once per day, and
 * a day change forces every file to be parsed again against the new date. Affected users get a new
 * setting index and are reported to the PBX in batched updateptn commands.
 */
package com.galvetix.pbxadmin;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.schedule.ScheduleParam;
import com.galvetix.pbx.schedule.TimePattern;
import com.galvetix.pbx.schedule.TimeSchedule;
import com.galvetix.util.IOUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskScheduler extends Thread{

    /**
     * The boundary this cycle works toward: execUpdate treats times at or before it as due, and
     * times before it are dropped when a file is parsed.
     */
    protected long timeNext;
    /**
     * Start of the current day from ts, read again each cycle; schedule times are computed as
     * offsets from it.
     */
    protected long todayTime;
    protected HashMap hashNew = new HashMap(); // "tenant.user" -> UserSwitchTimerSetting
    protected HashMap hashOld = new HashMap(); // "tenant.user" -> UserSwitchTimerSetting

    // will check every interval
    public static long TIME_INTERVAL = 60000; // ms

    // wakeup before some ms

    public static long WAKEUP_BEFORE = 5000;  // ms
    /**
     * Added to the wait before execUpdate so that it runs just after timeNext rather than a moment
     * before.
     */
    public static int DELAY_START = 15; // ms

    protected final TimeSchedule ts = TimeSchedule.getInstance();

    /**
     * Most schedule lines read from each .scd file; later lines are ignored.
     */
    public static int COUNT_SWITCHTIMER = 3;
    /**
     * Slots in each ScheduleSetting.scheduled, one per pair of timeTerm entries.
     */
    public static int COUNT_TIME = 4;
    /**
     * Length at which execUpdate flushes the users gathered so far as one updateptn command.
     */
    public static int STRLEN_SEND_UPDATE = 400;

    @Override
    public void run(){
        long timeNow, timeCurrent;
        boolean dayChange;
        do{
            try{
            	// Last cycle's results become the pool that refreshCache draws unchanged entries
            	// from; when nothing was loaded, hashOld is kept as it is.
            	if(hashNew.size() > 0){
                    hashOld = hashNew;
                    hashNew = new HashMap();
                }

                timeNow = System.currentTimeMillis();
                long today = ts.getToday();
                // With timeNow 125000 and a 60000 interval, timeNext is 180000 and the first sleep
                // is 180000 - 5000 - 125000 = 50000 ms.
                timeNext = CalcNextTime(timeNow);
                // Today is judged at the coming boundary, so crossing midnight sets dayChange and
                // makes refreshCache parse every file again.
                ts.updateTodayInfo(timeNext);
                todayTime = ts.getToday();
                dayChange = today != todayTime;
                timeCurrent = timeNext - WAKEUP_BEFORE - timeNow;
                // Waits of 100 ms or less are skipped, and longer ones are capped at one interval.
                if (timeCurrent > 100){
                    if (timeCurrent > TIME_INTERVAL){
                        timeCurrent = TIME_INTERVAL;
                    }
                    sleep(timeCurrent);
                }

                timeNow = System.currentTimeMillis();
                refreshCache(dayChange);

                timeNow = System.currentTimeMillis();
                timeCurrent = timeNext - timeNow + DELAY_START;
                // Skips firing and restarts the cycle when the boundary is still more than an
                // interval away, as after the clock is set back.
                if (timeCurrent > TIME_INTERVAL){
                    continue;
                }
                if (timeCurrent > 0){
                    sleep(timeCurrent);
                }
                execUpdate();
            }
            catch(Exception e){
                // A failure is logged and the loop goes on; it ends only after
                // PbxAdminBase.bShutdown is set, which is checked after each cycle.
                Dump.out.error("", e);
            }
        } while (!PbxAdminBase.bShutdown);
    }
    /**
     * Fires each cached time at or before timeNext, zeroing it first so it cannot fire again, then
     * sends the affected users to the PBX in space-separated batches.
     */
    protected void execUpdate(){
        ArrayList ptnList = new ArrayList();

        for (Iterator i = hashNew.entrySet().iterator(); i.hasNext(); ){
            Map.Entry entry = (Map.Entry)i.next();
            UserSwitchTimerSetting sd = (UserSwitchTimerSetting)entry.getValue();
            if (sd.scheduled == false){
                continue;
            }
            ScheduleSetting[] ss = sd.ss;
            if (ss == null){
                continue;
            }
            for (int n = 0; n < ss.length; n ++){
                if (ss[n] == null) continue;
                long[] scheds = ss[n].scheduled;
                if (scheds == null) continue;
                for (int s = 0; s < scheds.length; s ++){
                    if (scheds[s] <= 0L) continue;
                    if (timeNext < scheds[s]) continue;
                    scheds[s] = 0L;
                    TimePattern tp = ss[n].tp;
                    // The odd entry of pair s holds the pattern id; 0 means the pair sets no
                    // pattern.
                    int timeId = tp.timeTerm[(s * 2) + 1];
                    if (timeId == 0) continue;
                    execUserPattern(sd.tenant, sd.user, timeId, ptnList);
                }
            }
        }

        StringBuffer sb = new StringBuffer(STRLEN_SEND_UPDATE + 20);
        int len = ptnList.size();
        for (int ii = 0; ii < len; ii ++){
            String tu = (String)ptnList.get(ii);
            if (sb.length() != 0) {
                sb.append(' ');
            }
            sb.append(tu);
            // A batch is sent once it reaches 400 characters or at the last user, so one command
            // can run one name past the limit; an empty list sends nothing.
            if (sb.length() >= STRLEN_SEND_UPDATE || ii == (len - 1)){
                PbxAdminBase.sendCommandToPbx("updateptn", sb.toString());
                sb.setLength(0);
            }
        }
    }

    /**
     * Pattern ids are 1-based, so id 3 becomes setting index 2. A missing tenant manager or user
     * is skipped, and each tenant/user pair is listed once even when several of its times fall due
     * together.
     */
    protected void execUserPattern(String tenant, String user, int patternIndex, ArrayList ptnList){
        PbxUserManager um = PbxAdminBase.getUserManager(tenant);
        if (um == null) {
            return;
        }
        UserInfo ui = um.getUserInfo(user);
        if (ui == null) {
            return;
        }
        ui.setSettingIndex((short)(patternIndex - 1));
        String tu = tenant + ' ' + user;
        if (! ptnList.contains(tu)){
            ptnList.add(tu);
        }
    }

    /**
     * Covers every tenant manager in multi-tenant mode, and otherwise only the single tenant's etc
     * directory.
     */
    protected void refreshCache(boolean dayChange){
        if (UserManager.TNT){
            PbxUserManager[] umngrs = PbxAdminBase.getUserManagers();
            for (int ii = 0; ii < umngrs.length; ii ++){
                refreshCache(UserManager.getEtcDir(umngrs[ii].tenant), umngrs[ii].tenant, dayChange);
            }
        }
        else{
            refreshCache(UserManager.getEtcDir(), UserManager.SINGLE_TENANT, dayChange);
        }
    }

    /**
     * Holds the switchtimer lock file while scanning; the finally block unlocks on every exit,
     * including the early return.
     */
    protected void refreshCache(String etcDir, String tenant, boolean dayChange){
        File fdir = new File(etcDir + "/switchtimer");
        if (! fdir.isDirectory()) {
            return;
        }
        SimpleFileLock ufl = new SimpleFileLock(new File(etcDir + "/switchtimer/" +
                                                  UserInfo.LOCKFILENAME));

        try{
            if (ufl.tryLock(UserManager.MAXTIME_USERLOCK)){
                File[] files = fdir.listFiles();
                if (files == null) {
                    return;
                }

                for (int i = 0; i < files.length; i ++){
                    String filename = files[i].getName();
                    if (filename.endsWith(".scd")) {
                        String user = StringUtil.removeBack(filename, ".scd");
                        String tu = tenant + "." + user;
                        // Outside a day change, an entry whose file timestamp is unchanged moves
                        // across as it is and keeps the times execUpdate already zeroed. The
                        // remove also drops the stale entry when the file did change.
                        if (dayChange == false){
                            long last = files[i].lastModified();
                            UserSwitchTimerSetting us = (UserSwitchTimerSetting)hashOld.remove(tu);
                            if (us != null && us.lastModified == last){
                                hashNew.put(tu, us);
                                continue;
                            }
                        }

                        try{
                            String content = IOUtil.readStringFromFile(files[i], UserManager.ENCODE_SWITCHTIMER);
                            // An empty file leaves the user with no entry, so none of their times
                            // fire.
                            if (content.length() == 0) {
                                continue;
                            }
                            UserSwitchTimerSetting sd = parseFile(content, tenant, user, files[i].lastModified());
                            hashNew.put(tu, sd);
                        }
                        catch(Exception ex){
                            // Errors are logged per file, so one unreadable file does not stop the
                            // others.
                            Dump.out.error("", ex);
                        }
                    }
                }
            }
            else{
                Dump.out.error("Failed to read switch timer settings. Could not create a lock file:" +
                                   etcDir + "/switchtimer/" + UserInfo.LOCKFILENAME);
            }
        }
        finally{ ufl.unlock(); }
    }

    /**
     * Builds a setting from up to three trimmed lines, each a ScheduleParam turned into today's
     * TimePattern; missing lines leave null slots, which scheduleForToday skips.
     */
    protected UserSwitchTimerSetting parseFile(String content, String tenant, String user, long lastModified){
    	 // schedule for current day

    	String[] lines = StringUtil.separateToArrayWithTrim(content, "\n");
    	ScheduleSetting[] ss = new ScheduleSetting[COUNT_SWITCHTIMER];
    	for (int i = 0; i < COUNT_SWITCHTIMER && lines.length > i; i ++){
    		ss[i] = new ScheduleSetting();
    		ScheduleParam sp = ScheduleParam.parse(lines[i], true);
    		ss[i].tp = TimePattern.fromSchedulePattern(todayTime, sp);
    	    ss[i].scheduled = null;
    	}
    	UserSwitchTimerSetting sd = new UserSwitchTimerSetting();
    	sd.lastModified = lastModified;
    	sd.tenant = tenant;
    	sd.user = user;
    	sd.ss = ss;
    	scheduleForToday(sd, true);
    	return sd;
    }

    /**
     * Sets sd.scheduled only when some setting matching today keeps a time. With removeOld, times
     * before timeNext become 0, but a time equal to timeNext is kept and fires at the coming
     * boundary.
     */
    protected void scheduleForToday(UserSwitchTimerSetting sd, boolean removeOld){
        sd.scheduled = false;
        for (int i = 0; i < sd.ss.length; i ++){
        	ScheduleSetting ss = sd.ss[i];
        	if (ss == null || ss.tp.timeTerm == null) {
                continue;
            }
        	if (ts.matchDate(ss.tp)){
                ss.scheduled = new long[COUNT_TIME];
                for (int j = 0; j < ss.tp.timeTerm.length / 2; j ++){
                    if (ss.tp.timeTerm[(j * 2) + 1] == 0){
                        ss.scheduled[j] = 0;
                        continue;
                    }
                    int timeSec = ss.tp.getStartTimeSec(j);
                    // A start of 30600 s gives todayTime + 30,600,000 ms, that is 08:30 counted
                    // from the start of the day.
                    long time = todayTime + (timeSec * 1000);
                    if (removeOld && (timeNext > time)){
                        ss.scheduled[j] = 0;
                    }
                    else{
                        ss.scheduled[j] = time;
                        sd.scheduled = true;
                    }
                }
            }
            else{
                // A date that doesn't match today leaves no times, so execUpdate skips this
                // setting.
                ss.scheduled = null;
            }
        }
    }

    /**
     * Returns the next multiple of TIME_INTERVAL strictly after the input: 120000 and 125000 both
     * give 180000.
     */
    protected static long CalcNextTime(long timeMillis){
        return ((timeMillis / TIME_INTERVAL) + 1) * TIME_INTERVAL;
    }

    /**
     * Cached per-user state: the file timestamp used for reuse checks, whether any time is still
     * pending today, and one ScheduleSetting per schedule line.
     */
    public static class UserSwitchTimerSetting{
        public String tenant;
        public String user;
        public long lastModified;
        public boolean scheduled;
        public ScheduleSetting[] ss;
    }
    /**
     * One schedule line's pattern and today's fire times, with 0 for fired, past or unset slots,
     * or null when today's date doesn't match.
     */
    public static class ScheduleSetting{
        public TimePattern tp;
        public long[] scheduled;
    }
}
