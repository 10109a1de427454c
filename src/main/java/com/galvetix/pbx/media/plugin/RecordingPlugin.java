/*
 * Receives each recorded file with mediasv, service and event properties, and a type code taken
 * from the constants 1 to 5 below.
 */
package com.galvetix.pbx.media.plugin;

import java.io.File;
import java.util.Properties;

public interface RecordingPlugin {
	
	
	public final static int TYPE_VOICEMAIL = 1;
	public final static int TYPE_CONVERSATION_RECORDING = 2;
	public final static int TYPE_NAME = 3;
	public final static int TYPE_GREETING1 = 4;
	public final static int TYPE_GREETING2 = 5;
	
	public boolean eventRecorded(String mediasv, Properties proservice, File recordedFile, Properties evtPprop, int type);

}
