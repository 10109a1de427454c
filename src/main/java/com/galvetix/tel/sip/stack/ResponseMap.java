/*
 * Translates a SIP response code through ranges parsed from a configuration string. newResponseMap
 * splits the string on commas and parses each entry into parallel min, max and result arrays;
 * toResponse scans them in order.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.lite.IntList;
import com.galvetix.util.StringUtil;

/**
 * Mapping format: response=min-max or response=code, separated by ','
 */

public class ResponseMap {

    /**
     * Parallel arrays of equal length: entry i maps codes from min[i] to max[i] to res[i].
     */
    protected final short[] min;
    protected final short[] max;
    protected final short[] res;

    protected ResponseMap(short[] min, short[] max, short[] res) {
        this.min = min;
        this.max = max;
        this.res = res;
    }

    /**
     * The first matching entry wins, and an unmatched code comes back unchanged. With
     * "503=500-599,480=486", 502 becomes 503, 486 becomes 480 and 200 stays 200.
     */
    public short toResponse(short response) {
        for (int i = 0; i < min.length; i++) {
            if (min[i] <= response && max[i] >= response) {
                return res[i];
            }
        }
        return response;
    }

    public static ResponseMap newResponseMap(String mapping) {
        // Null or empty input yields null rather than an empty map, so callers must check for it.
        if (mapping == null) {
            return null;
        }

        String[] as = StringUtil.separateToArrayWithTrim(mapping, ',');
        if (as.length == 0) {
            return null;
        }

        IntList ilMin = new IntList();
        IntList ilMax = new IntList();
        IntList ilResponse = new IntList();

        for (int i = 0; i < as.length; i++) {
            String s = as[i];
            int index = s.indexOf('=');
            // An entry with no '=' or with '=' first is skipped.
            if (index <= 0) {
                continue;
            }
            String target = s.substring(0, index);
            String mapped = s.substring(index + 1);

            try {
                int response = StringUtil.parseInt(target);
                int min;
                int max;
                index = mapped.indexOf('-');
                if (index < 0) {
                    min = max = StringUtil.parseInt(mapped);
                } else {
                    min = StringUtil.substrParseInt(mapped, 0, index);
                    max = StringUtil.substrParseInt(mapped, index + 1, mapped.length());
                }

                ilResponse.addInt(response);
                ilMin.addInt(min);
                ilMax.addInt(max);
            } catch (NumberFormatException nfe) {
                continue;
            }
        }
        if (ilResponse.size() == 0) {
            return null;
        }

        return new ResponseMap(ilMin.toShortArray(), ilMax.toShortArray(), ilResponse.toShortArray());
    }
}
