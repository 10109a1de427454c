package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.pbx.fw.resource.EventType;

/**
 * <p>Event type definitions for line status resources</p>
 *
 */
public interface LineStatusEventType extends EventType {

    /** Prepare the needed data (ResourcepublisherInfo) for making PUBLISH content */
    public static final int PUBLISH_UPDATE_RPI = 7000;
 
    /** Send a PUBLISH to every subscriber when update is requested */
    public static final int PUBLISH_ALL_UPDATES = 7001;
  
    /** Cleanup published-data and all subscribers */
    public static final int PUBLISH_CLEANUP = 7002;
  
    /** Send a PUBLISH immediately, as notify-cached event is received for a talker */
    public static final int PUBLISH_SEND_NOTIFY_CACHED = 7003;
  
    /** Send a PUBLISH immediately, as notify event is received for a talker */
    public static final int PUBLISH_SEND_NOTIFY = 7004;
  
    /** Publish parking/holding updates */
    public static final int PUBLISH_PARKING_UPDATES = 7010;

    /** Release a Line Seize resource (resource/index)*/
    public static final int RELEASE_LINE_SEIZE = 7020;
}
