/*
 * Holds one public static, non-final flag, defaulting to true.
 */
package com.galvetix.pbxadmin;

public class UISetting
{
    public UISetting()
    {
    }

    public static boolean
        INVOKER_ONE_BUTTON = true;

}
