/*
 * Parses a comma-separated list of response codes, where each item is either a single number or a
 * min-max range, into an int array and a list of Range objects. match compares a response code
 * against the single codes first and then against the ranges.
 */
package com.galvetix.pbx.fw.route;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.IntList;
import com.galvetix.util.StringUtil;

/**
 * Fail codes parser
 */
public class ResponseCodesParser
{
    private int[]  codes;
    private AryLst range;
    
    public static ResponseCodesParser parse(String codes)
    {
        AryLst items = new AryLst();

        // Blank items are dropped, e.g. " 404, 500-599 ,,486" yields "404", "500-599" and "486".
        StringUtil.separateWithTrimAndExcludeEmpty(items, codes, ',');   // trim and remove empty item.

        IntList codelist = new IntList(items.size());
        AryLst range = new AryLst(items.size());
        for (int i = 0 ; i < items.size() ; i++)
        {
            String code = (String)items.get(i);
            int ndx = code.indexOf('-');
            if (ndx >= 0)
            {
                Range r = new Range();
                // A side that fails to parse falls back to 0 for min or Integer.MAX_VALUE for max,
                // which leaves that end of the range open.
                r.min = StringUtil.toInt(code.substring(0, ndx), 0);
                r.max = StringUtil.toInt(code.substring(ndx+1), Integer.MAX_VALUE);
                range.add(r);
            }
            else
            {
                // -1000 is the parse-failure sentinel, so a literal code of -1000 is also dropped.
                int v = StringUtil.toInt(code, -1000);
                // if (v == -1000), something error... ignore...
                if (v != -1000)
                {
                    codelist.addInt(v);
                }
            }
        }
        
        ResponseCodesParser parser = new ResponseCodesParser();
        parser.codes = codelist.toIntArray();
        parser.range = range;
        
        return parser;
    }
    
    public boolean match(int responsecode)
    {
        // check code
        for (int i = 0 ; i < codes.length ; i++)
        {
            if (responsecode == codes[i])
            {
                return true;
            }
        }
        // check range
        synchronized(range)
        {
            for (int i = 0 ; i < range.size() ; i++)
            {
                Range r = (Range)range.get(i);
                if (r.min <= responsecode &&
                    r.max >= responsecode)
                {
                    return true;
                }
            }
            return true;    // always match
        }
    }
    
    /**
     * Inclusive bounds: a code equal to min or max counts as inside the range.
     */
    static class Range
    {
        int min;
        int max;
    }
}
