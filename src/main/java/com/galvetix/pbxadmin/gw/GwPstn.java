/*
 * Lists the gateway's PSTN numbers, stored as gw_pstn1_number, gw_pstn2_number and so on with no
 * gaps. del() removes each checked number and its two routes. create() checks a new number before
 * moving to the edit page. read() also locates the newest PBX message log files.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.util.PropertiesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class GwPstn extends GwMain{
	public static int MAX_PSTN_NUMBER_LENGTH = 22;
	/**
	 * eventFiles leaves file2 as the highest-numbered message file found and file1 as the one
	 * before it.
	 */
	public File file2, file1;
	
	protected void del() throws IOException{
		Properties pro = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
		if(pro == null || pro.size() == 0){
			return;
		}
		String max=pro.getProperty("itsp_type", GwItsp.DEFAULT_TYPE);
		int count=1;
		
		// After a removal the later entries shift down one index, so count-- followed by count++
		// checks the same index again. For example, deleting gw_pstn2 of three moves gw_pstn3 into
		// slot 2, which is examined next.
		while(true){
			String no = pro.getProperty("gw_pstn" + count + "_number");
			if(no == null){
				break;
			}
			// Each row's checkbox is named sel_<number> and is checked when its value is "on".
			String sum = getParam("sel_" + no, null);

			if("on".equals(sum)){
				try{
					uipl.deleteRouteVariables(max, no);
					uipl.deleteRouteVariables(GwPstnEdit.LOCAL_ROUTENAME, no);
				}
				catch(Exception e){
					Dump.out.error("", e);
					message = "エラーが発生しました。" + e.getMessage();
					// Returns before saving, so no removal made in this call reaches the file.
					return;
				}
				PropertiesUtil.removeAndShiftNumberEntries(pro, "gw_pstn", count, "_");
				count--;
			}
			count++;
		}
		
		UserManager.faccess.saveProperties(propertiespath, pro, "");
		GwPstnEdit.generateIpaddrs(pro);
	}

	public boolean create() throws IOException{
		Properties pro = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
		if(pro == null){
			pro = new Properties();
		}
		String no = getParam("number").trim();
		// The trimmed number must be 1 to MAX_PSTN_NUMBER_LENGTH (22) characters long.
		if(no.length() == 0 || no.length() > MAX_PSTN_NUMBER_LENGTH){
			message = "Invalid PSTN Number.";
			return true;
		}
		int count=1;
		while(true){
			String itspno = pro.getProperty("gw_pstn" + count + "_number");
			if(itspno == null){
				break;
			}
			if(itspno.equals(no)){
				message = "既に使用されている外線番号です。";
				return true;
			}
			count++;
		}
		go("pbxadmin.gw.GwPstnEdit");
		return false;
	}

	public void read() throws IOException{
		super.read();
		eventFiles();
	}

	/**
	 * Scans 0.txt, 1.txt, … in the pbxmsgs log directory and stops at the first missing file. For
	 * example, if 0.txt to 2.txt exist, file1 is 1.txt and file2 is 2.txt.
	 */
	protected void eventFiles(){
		if(false == isServiceActive()){
			return;
		}
		StringBuffer sb = new StringBuffer(1200);
		sb.append(getPbxLogDir());
		sb.append("/pbxmsgs/");
		int len = sb.length();
		int cnt = 0;
		while(true){
			sb.append(cnt);
			sb.append(".txt");
			File f = new File(sb.toString());
			if(!f.isFile()){
				break;
			}
			file1 = file2;
			file2 = f;
			// Cuts the buffer back to the directory prefix before the next index is appended.
			sb.setLength(len);
			cnt++;
		}
	}
}
