/*
 * Immutable wrapper whose toString returns exactly the string given at construction.
 */
package com.galvetix.pbx.fw.talker;

public class ExParameter
{
    private final String val;
    
    public ExParameter(String v)
    {
        val = v;
    }
    
    @Override
    public String toString()
    {
        return val;
    }
}
