/*
 * Holds call-log switches and call-type label strings as public static, non-final fields, so any
 * code can reassign them at run time.
 */
package com.galvetix.pbxadmin;

public class UIOptions
{

    public UIOptions()
    {
    }

    /**
     * All of these default to true except LOG_DISCONNECT.
     */
    public static boolean
        LOG_CALL_START = true,
        LOG_CALL_END = true,
        LOG_USER = true,
        LOG_ARS = true,
        LOG_CALLTYPE = true,
        LOG_YOUR_URI = true,
        LOG_MY_URI  = true,
        LOG_TALK_START = true,
        LOG_DISCONNECT = false,
        LOG_TALK_LENGTH = true,
        LOG_CALL_RECORDING = true;

    /**
     * LOG_CALLTYPE_MISSED and LOG_CALLTYPE_MISSED_OUT share the label "missed", so the text alone
     * cannot tell them apart.
     */
    public  static String
            LOG_CALLTYPE_MISSED = "missed",
            LOG_CALLTYPE_CALLER = "caller",
            LOG_CALLTYPE_CALLEE = "callee",
            LOG_CALLTYPE_TRANSFER = "transfer",
            LOG_CALLTYPE_CALL_PICKUP = "call-pickup",
            LOG_CALLTYPE_PARK_PICKUP = "park-pickup",
            LOG_CALLTYPE_HOLD_PICKUP = "hold-pickup",
            LOG_CALLTYPE_JOIN       = "join" ,
            LOG_CALLTYPE_SUPERVISOR = "supervisor",
            LOG_CALLTYPE_RESUME = "resume",
            LOG_CALLTYPE_MISSED_OUT = "missed";

    /**
     * Defaults to false, unlike most of the switches above.
     */
    public static boolean
    LOG_ARS_WITHOUT_TEMPLATENAME = false;

}
