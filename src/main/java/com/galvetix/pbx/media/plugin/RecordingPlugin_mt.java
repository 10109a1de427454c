/*
 * Same recording callback as RecordingPlugin, but also given a dataFormat string, with a sixth
 * type code, TYPE_IVR.
 */
package com.galvetix.pbx.media.plugin;

import java.io.File;
import java.util.Properties;

public interface RecordingPlugin_mt {
	
	
	public final static int TYPE_VOICEMAIL = 1;
	public final static int TYPE_CONVERSATION_RECORDING = 2;
	public final static int TYPE_NAME = 3;
	public final static int TYPE_GREETING1 = 4;
	public final static int TYPE_GREETING2 = 5;
	public final static int TYPE_IVR = 6;
	
	public boolean eventRecorded(String mediasv, String dataFormat,Properties proservice, File recordedFile, Properties evtPprop, int type);

}
