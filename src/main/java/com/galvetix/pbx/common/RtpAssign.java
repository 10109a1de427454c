/*
 * Allocates RTP port ranges for two services, fw and vm, per office and records each range in a
 * shared properties file so later allocations avoid it. assignRtpPorts parses the office mark and
 * asks findRtpPorts for a range of mark×multiplier ports. It copies that range's bounds into the
 * caller's Properties and saves the "min-max" string under a key ending in the office index.
 * findRtpPorts reads every saved range except the caller's own key and sorts them as strings. It
 * places the new range before the first one, in the first gap wide enough, or after the last one.
 * All file reads and writes go through the static faccess helper, and setPath must run first to
 * replace the default path.
 */
package com.galvetix.pbx.common;

import com.galvetix.util.PropertiesFileSafeAccess;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class RtpAssign {

    private static int FW_MULTIPLIER = 12; // ports per office mark for FW
    private static int VM_MULTIPLIER = 6; // ports per office mark for VM
    private static int RTP_PORTS_LOWER = 10000;
    private static int RTP_PORTS_UPPER = 65535;

    /**
     * These timing values are read once, when the class is initialized and faccess is built, so
     * assigning them later has no effect on faccess.
     */
    public static long WAIT_PROPERTIES_READ_WRITE = 5000L;
    public static long REMOVE_PREVIOUS_LOCKFILE = 2000L;
    public static int PROPERTIES_ACCESS_INTERVAL = 200;
    public static boolean PROPERTIES_RW_FORCE = true;
    public final static PropertiesFileSafeAccess faccess = new PropertiesFileSafeAccess(
            WAIT_PROPERTIES_READ_WRITE, REMOVE_PREVIOUS_LOCKFILE, PROPERTIES_ACCESS_INTERVAL);

    /**
     * Static and shared by every call; setPath changes it for all later allocations.
     */
    private static String rtpFilePath = "c:\\testrtp.properties";

    public static void setPath(String path) {
        rtpFilePath = path;
    }

    /**
     * The fw range is saved before the vm range is searched, so the vm search sees the fw range
     * and places itself around it. Example for office mark 5 with no file: fw needs 60 ports and
     * gets "10000-10059"; vm needs 30, the only saved range starts at the lower bound, so vm is
     * appended as "10060-10089". The result is never changed, so the method returns true unless it
     * throws.
     */
    public static boolean assignRtpPorts(Properties p, String officeMark, int officeMarkIndex) throws IOException {
        boolean result = true;
        // A non-numeric office mark throws NumberFormatException before anything is written.
        int officeMarkInt = Integer.parseInt(officeMark);
        String rtpRange = getRtpRange(officeMarkInt, officeMarkIndex);
        p.setProperty("fw.net.rtp.port.min", "" + getMinRange(rtpRange));
        p.setProperty("fw.net.rtp.port.max", "" + getMaxRange(rtpRange));
        faccess.saveProperty(rtpFilePath, "fw.portrange.pbx" + officeMarkIndex, rtpRange, "");
        String vmRtpRange = getVmRtpRange(officeMarkInt, officeMarkIndex);
        p.setProperty("vm.net.rtp.port.min", "" + getMinRange(vmRtpRange));
        p.setProperty("vm.net.rtp.port.max", "" + getMaxRange(vmRtpRange));
        faccess.saveProperty(rtpFilePath, "vm.portrange.pbx" + officeMarkIndex, vmRtpRange, "");
        return result;
    }

    /**
     * @param officeMark number of ports to assign
     * @param suffix - "fw.portrange.pbx{officeMarkIndex}" or "vm.portrange.pbx{officeMarkIndex}"
     * @return  value - pattern "min-max", or "error" if no free range fits
     * @throws IOException
     */
    private static String findRtpPorts(int officeMark, String suffix) throws IOException {
        // Assign RTP ports from 10000 to 10000+(office mark)
        String value = "";
        int rtpPortsUpper = RTP_PORTS_UPPER;
        int rtpPortsLower = RTP_PORTS_LOWER;
        // Null means no ranges have been saved yet, which leads to the else branch that starts at
        // the lower bound.
        Properties p = faccess.loadPropertiesNullIfNotExist(rtpFilePath);
        if (p != null) {
            String previousEndPort = "";
            String currentStartPort = "";
            Vector keys = new Vector();
            Enumeration e = p.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // Skipping the caller's own key lets a repeated call for the same index ignore,
                // and later overwrite, its previous range.
                if (!key.endsWith(suffix)) {
                    keys.add(p.getProperty(key));
                }
            }
            Collections.sort(keys);
            int start = 0;
            int eor = 0;

            // look for a gap between the already assigned ranges
            for (int i = 0; i < keys.size() && value.equals(""); i++) {
                String range = (String) keys.elementAt(i);
                // The first slot is used only if the whole range ends strictly below the lowest
                // saved minimum.
                if (i == 0 && rtpPortsLower + officeMark < getMinRange(range)) {
                    int end = rtpPortsLower + officeMark;
                    // Both multipliers are even, so lower+n is even; dropping it to odd gives
                    // exactly n ports, e.g. n=60 gives 10000-10059.
                    if (end % 2 == 0) {
                        end--;
                    }
                    value = rtpPortsLower + "-" + end;
                } else if (i + 1 < keys.size()) {
                    String nextRange = (String) keys.elementAt(i + 1);
                    // With the previous max odd, start is even and eor=start+n is even, so the
                    // decrement again yields n ports.
                    start = getMaxRange(range) + 1;
                    eor = start + officeMark;
                    if (eor % 2 == 0) {
                        eor--;
                    }
                    // The gap counts only if the new range ends strictly below the next range's
                    // minimum; otherwise the loop moves on.
                    if (eor < getMinRange(nextRange)) {
                        value = start + "-" + eor;
                    }
                }
            }

            // no gap found: append after the last range
            if (value.equals("")) {
                // If every key was filtered out, keys is empty and the range starts at the lower bound.
                start = keys.isEmpty() ? rtpPortsLower
                        : getMaxRange((String) keys.elementAt(keys.size() - 1)) + 1;
                eor = start + officeMark;
                if (eor % 2 == 0) {
                    eor--;
                }
                // Example: the last range ends at 65499 and n=60, so the range is 65500-65559;
                // 65559 exceeds 65535, so "error" is returned.
                if (eor <= rtpPortsUpper) {
                    value = start + "-" + eor;
                } else {
                    value = "error";
                }
            }
        } else {
            // no ranges saved yet
            int end = rtpPortsLower + officeMark;
            if (end % 2 == 0) {
                end--;
            }
            value = rtpPortsLower + "-" + end;
        }
        return value;
    }

    /**
     * @return value - pattern "min-max"
     */
    protected static String getRtpRange(int officeMark, int officeMarkIndex) throws IOException {
        // fw gets 12 ports per office-mark unit and vm gets 6, as set by the multipliers.
        return findRtpPorts(officeMark * FW_MULTIPLIER, "fw.portrange.pbx" + officeMarkIndex);
    }


    protected static String getVmRtpRange(int officeMark, int officeMarkIndex) throws IOException {
        return findRtpPorts(officeMark * VM_MULTIPLIER, "vm.portrange.pbx" + officeMarkIndex);
    }

    // range format: "min-max"
    protected static int getMinRange(String range) {
        // Parses the text before the first '-' as the minimum; getMaxRange parses everything after
        // it as the maximum.
        return Integer.parseInt(range.substring(0, range.indexOf("-")));
    }

    protected static int getMaxRange(String range) {
        return Integer.parseInt(range.substring(range.indexOf("-") + 1));
    }
}
