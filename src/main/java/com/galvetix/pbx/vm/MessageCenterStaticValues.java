/*
 * Integer constants for the message-center steps, added to the values inherited from
 * VoiceMailStaticValues.
 */
package com.galvetix.pbx.vm;

public interface MessageCenterStaticValues extends VoiceMailStaticValues
{
    int MC_MESSAGECOUNT = 2500;
    int MC_SELECTOPERATION = 2501;
    int MC_MESSAGECOUNT_AND_REVIEW = 2510;
    int MC_REVIEW = 2512;
    int MC_OPTION = 2523;
    int MC_SELECT_PERSONAL_PROFILE = 2534;
    int MC_SELECT_RECORDING = 2535;
    int MC_CHANGEGREETING = 3000;
}
