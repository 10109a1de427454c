/*
 * Static directory paths for the PBX. init sets PBX_SETTING_ROOT to the given directory. It fills
 * PBX_TEMP (root + "/temp") and PBX_RECORDING_TEMP (copied from PBX_TEMP) only when they are null
 * or empty, so preset values are kept. For example, init("/opt/pbx") with nothing preset gives
 * "/opt/pbx/temp" for both.
 */
package com.galvetix.pbx;

public class Dirs {

	public static String PBX_SETTING_ROOT;

	public static String PBX_VOICEMAIL_ROOT;
	public static String PBX_RECORDING_ROOT;
	public static String PBX_TEMP;
	public static String PBX_RECORDING_TEMP;
	
	public static String VOICEMAIL_FOLDER_NAME = "box";
	public static String RECORD_FOLDER_NAME = "box";

	public static void init(String workDir) {
		PBX_SETTING_ROOT = workDir;
		if (PBX_VOICEMAIL_ROOT != null && PBX_VOICEMAIL_ROOT.length() == 0) {
		}
		if (PBX_RECORDING_ROOT != null && PBX_RECORDING_ROOT.length() == 0) {
		}
		if (PBX_TEMP == null || PBX_TEMP.length() == 0) 
			PBX_TEMP = PBX_SETTING_ROOT + "/temp";
		if (PBX_RECORDING_TEMP == null || PBX_RECORDING_TEMP.length() == 0) 
			PBX_RECORDING_TEMP = PBX_TEMP;
	}
}
