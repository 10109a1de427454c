package com.galvetix.pbx;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.InputParam;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.TelUtil;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Play utility
 * 
 */
public class PlayUtil implements InputValue{

	public static String PLAY_DTMF_INTERVAL ="120ms";

	protected final SipTelephoneProvider pvd;
	protected final SipTelephone phone;
	protected final Properties prop;
	protected final IVRService service;
	
	public PlayUtil(SipTelephoneProvider pvd, SipTelephone phone, 
		Properties prop, IVRService service){
		this.pvd= pvd;
		this.phone = phone;
		this.prop = prop;
		this.service = service;
	}
	
	/**
	 * Play PlayParam[] data and wait for user's input. If user push DTMF then this function stops 
	 * the playing data soon and returns the DTMF.
	 * @param dataFile
	 * @param timeout
	 * @param repeat When user do not input or input is not valid.
	 * @return
	 */
	public char inputOneDtmf(PlayParam[] dataFile, int timeout, String valid, int repeat){
		char ret = INPUT_NONE;
		
		InputParam param = new InputParam(1, timeout);
		for(int i=0;i<repeat;i++){
			int status = 0;
			for(int j=0;j<dataFile.length;j++){
				status = phone.play(dataFile[j]).getResultCode();
				// Disconnect and fax end the whole call flow at once and are never retried.
				if(TelUtil.isDisconnect(status)) return DISCONNECTED;
				
				if(status == 8) return FAX_RECEIVED;
				
				//DTMF pushed
				if(status == 1) break;
			}
			try{
				ret = INPUT_NONE;
				if(status == 1){
					ret = phone.popOneDTMF();
					// popOneDTMF returns '\0' when the buffer is empty.
					if(ret == '\0') ret = INPUT_NONE;
				}
			}catch(Exception e){
			}
			//get
			if(ret == INPUT_NONE) ret = inputOneDtmf(param);
			if(ret == DISCONNECTED || ret == FAX_RECEIVED) return ret;
			//valid
			if(valid.indexOf(ret) >= 0) return ret;
		}	
		//maximum repeat
		return INPUT_NONE;
	}
	
	/**
	 * Play PlayParam data and wait for user's input. If user push DTMF then this function stops 
	 * the playing data soon and returns the DTMF.
	 * @param dataFile
	 * @param timeout
	 * @param repeat When user do not input or input is not valid.
	 * @return
	 */
	public char inputOneDtmf(PlayParam dataFile, int timeout, String valid, int repeat){
		char ret = INPUT_NONE;
		
		InputParam param = new InputParam(1, timeout);
		for(int i=0;i<repeat;i++){
			
			int status = phone.play(dataFile).getResultCode();
			
			if(TelUtil.isDisconnect(status)) return DISCONNECTED;
			
			if(status == 8) return FAX_RECEIVED;
			
			try{
				ret = INPUT_NONE;
				//DTMF pushed
				if(status == 1){
					ret = phone.popOneDTMF();
					if(ret == '\0') ret = INPUT_NONE;
				}
			}catch(Exception e){
			}
			//get
			if(ret == INPUT_NONE) ret = inputOneDtmf(param);
			if(ret == DISCONNECTED || ret == FAX_RECEIVED) return ret;
			//valid
			if(valid.indexOf(ret) >= 0) return ret;
		}	
		//maximum repeat
		return INPUT_NONE;
	}

	/**
	 * Just get input
	 * @param timeout
	 * @return
	 */
	public char inputOneDtmf(int timeout){
		return inputOneDtmf(new InputParam(1, timeout));
	}
	/**
	 * Waits for one key without playing anything. On a timeout or error, returns INPUT_NONE.
	 */
	public char inputOneDtmf(InputParam param){
		int status = phone.getInput(param).getResultCode();
		if(TelUtil.isDisconnect(status)) return DISCONNECTED;
		
		if(status == 8) return FAX_RECEIVED;
		
		char ret = INPUT_NONE;
		try{
			//DTMF pushed
			if(status == 1){
				ret = phone.popOneDTMF();
				if(ret == '\0') ret = INPUT_NONE;
			}
			
			if(ret == '\0') return INPUT_NONE;
			return ret;
		}catch(Exception e){
			return ret;
		}
	}

	/**
	 * Play PlayParam[] and Input DTMF
	 * @param dataFile
	 * @param inputLength
	 * @param timeout
	 * @param validChars Terminate chars
	 * @param repeat When user do not input or input is not valid.
	 * @return "null" if user disconnect the call, "" if no valid date.
	 */
	public String inputDtmf(PlayParam[] dataFile, int inputLength, int timeout, 
		String validChars, int repeat){
		
		int status = 0;
		InputParam param = new InputParam(inputLength, timeout);
		param.setTerminateChars(validChars);
		
		for(int i=0;i<repeat;i++){
			for(int j=0;j<dataFile.length;j++){
				//DTMF pushed
				if(status == 1) break;
				status = phone.play(dataFile[j]).getResultCode();
				if(TelUtil.isDisconnect(status)) return null;
			}
			//If No play, status == 0(new)
			status = phone.getInput(param).getResultCode();
			if(TelUtil.isDisconnect(status)) return null;
			//valid
			String ret = phone.clearDTMF().toString();
			if(ret.length() > 0) return ret;
		}
		//Reach maximum
		return "";
	}
	
	/**
	 * Play PlayParam and Input DTMF
	 * @param dataFile
	 * @param inputLength
	 * @param timeout
	 * @param validChars Terminate chars
	 * @param repeat When user do not input or input is not valid.
	 * @return "null" if user disconnect the call, "" if no valid date.
	 */
	public String inputDtmf(PlayParam dataFile, int inputLength, int timeout,
			String validChars, int repeat){
		
		int status = 0;
		InputParam param = new InputParam(inputLength, timeout);
		param.setTerminateChars(validChars);
		
		for(int i=0;i<repeat;i++){
			// After a key press, the next round goes straight to input without replaying.
			if(status != 1){
				status = phone.play(dataFile).getResultCode();
				if(TelUtil.isDisconnect(status)) return null;
			}
			//If No play, status == 0(new)
			status = phone.getInput(param).getResultCode();
			if(TelUtil.isDisconnect(status)) return null;
			//valid
			String ret = phone.clearDTMF().toString();
			if(ret.length() > 0) return ret;
		}
		//Reach maximum
		return "";
	}
	
	/**
	 * Play PlayParam while ignoring DTMFs.
	 * @param dataFile 
	 * @return false if user disconnect the call.
	 */
	public boolean playDtmfIgnore(PlayParam dataFile){
		return playDtmfIgnore(dataFile, "0123456789ABCD*#");
	}
	
	/**
	 * Play PlayParam while ignoring DTMFs.
	 * @param dataFile PlayParam 
	 * @return false if user disconnect the call.
	 */
	public boolean playDtmfIgnore(PlayParam dataFile, String chars){
		// Digits pressed before or during this prompt are discarded so they do not leak into the
		// next input.
		phone.clearDTMF();
		String def = phone.getNonStopDtmfs();
		try{
			phone.setNonStopDtmfs(chars);
			if(TelUtil.isDisconnect(phone.play(dataFile).getResultCode())) return false;
			
			return true;
		}finally{
			// The caller's non-stop DTMF set is restored even if play throws.
			phone.setNonStopDtmfs(def);
			phone.clearDTMF();
		}
	}
	
	/**
	 * Play PlayParam while ignoring the given DTMFs, then wait for one input.
	 * @param dataFile PlayParam 
	 * @param source DTMFs to ignore
	 * @param timeout
	 */
	public void playDtmfIgnore(PlayParam dataFile, String source, int timeout){
		phone.clearDTMF();
		String def = phone.getNonStopDtmfs();
		try{
			phone.setNonStopDtmfs(source);
			inputOneDtmf(dataFile, timeout, "0123456789ABCD*#", 1);
		}finally{
			phone.setNonStopDtmfs(def);
			phone.clearDTMF();
		}
	}
	
	/**
	 * Play PlayParam while ignoring DTMFs.
	 * @param dataFile PlayParam[] 
	 * @return false if user disconnect the call.
	 */
	public boolean playDtmfIgnore(PlayParam[] dataFile){
		String def = phone.getNonStopDtmfs();
		try{
			phone.setNonStopDtmfs("0123456789ABCD*#");
			for(int i=0;i<dataFile.length;i++){
				if(TelUtil.isDisconnect(phone.play(dataFile[i]).getResultCode())) return false;
			}
			return true;
		}finally{
			phone.setNonStopDtmfs(def);
			phone.clearDTMF();
		}
	}
	
	/**
	 * Only play it and return pushed DTMF
	 * @param dataFile
	 * @return
	 */
	public char playAndGetOneDtmfIfPushed(PlayParam dataFile){
		int status = phone.play(dataFile).getResultCode();
		if(TelUtil.isDisconnect(status)) return DISCONNECTED;
		
		if(status == 8) return FAX_RECEIVED;
		
		// Returns any buffered key even when playback was not interrupted, unlike the array
		// version.
		char ret = phone.popOneDTMF();
		if(ret == '\0') return INPUT_NONE;
		return ret;
	}
	
	/**
	 * Only play it and return pushed DTMF
	 * @param dataFile
	 * @return
	 */
	public char playAndGetOneDtmfIfPushed(PlayParam[] dataFile){
		int status = 0;
		for(int j=0;j<dataFile.length;j++){
			status = phone.play(dataFile[j]).getResultCode();
			if(TelUtil.isDisconnect(status)) return DISCONNECTED;
			
			//DTMF pushed
			if(status == 1) break;
		}
		char ret = INPUT_NONE;
		try{
			// Only a key that stopped playback (code 1) is returned; a disconnect is checked, but
			// fax status is not.
			if(status == 1){
				ret = phone.popOneDTMF();
				if(ret == '\0') ret = INPUT_NONE;
			}
		}catch(Exception e){}
		return ret;
	}
	
	//
	//Utility
	//
	
	/**
	 * make array,
	 * @param one
	 * @param two
	 * @param three
	 * @param four
	 * @return
	 */
	public static PlayParam[] makeArray(PlayParam one, PlayParam[] two,
			PlayParam three, PlayParam four) {
		// Lays out one, then all of two, then three, then four; e.g. two of length 2 gives 5
		// slots.
		PlayParam[] ret = new PlayParam[two.length + 3];
		ret[0] = one;
		for(int i=0;i<two.length;i++){
			ret[i + 1] = two[i];
		}
		ret[ret.length - 2] = three;
		ret[ret.length - 1] = four;
		return ret;
	}
	
	/**
	 * make array,
	 * @param one(top)
	 * @param two(middle)
	 * @param three(bottom)
	 * @return
	 */
	public static PlayParam[] makeArray(PlayParam one, PlayParam[] two, PlayParam three) {
		PlayParam[] ret = new PlayParam[two.length + 2];
		ret[0] = one;
		for(int i=0;i<two.length;i++){
			ret[i + 1] = two[i];
		}
		ret[ret.length - 1] = three;
		return ret;
	}
	
	public static PlayParam[] makeArray(PlayParam one, PlayParam[] play) {
		PlayParam[] ret = new PlayParam[play.length + 1];
		ret[0] = one;
		for(int i=0;i<play.length;i++){
			ret[i + 1] = play[i];
		}
		return ret;
	}
	
	
	/**
	 * make array,
	 * @param play(top)
	 * @param last(bottom)
	 * @return
	 */
	public static PlayParam[] makeArray(PlayParam[] play, PlayParam last) {
		PlayParam[] ret = new PlayParam[play.length + 1];
		for(int i=0;i<play.length;i++){
			ret[i] = play[i];
		}
		ret[ret.length - 1] = last;
		return ret;
	}
	
	/**
	 * Translate command String to PlayParam[]
	 * "{file name/NVL type:NVL Ld param}" => file
	 * "(file name)" => file
	 * "DTMF sound" value('0' - '9', 'A' - 'D'. '*', '#') => DTMF sound.
	 */
	public static PlayParam[] playCommand(SipTelephone phone, 
			IVRService service, UserManager um, 
			String lang, String str, UserInfo uinfo) {
		ArrayList list = new ArrayList();
		boolean lastIsPlayDtmf = false;
		final int len = str.length();
		for(int i=0;i<len;i++){
			char c = str.charAt(i);
			//{xxx.ul}
			if(c == '{'){
				int j = str.indexOf('}', i+1);
				// An unclosed '{' stops parsing and drops the rest of the string.
				if(j <= 0) break;
				String name = str.substring(i+1,j);
				
				i = j;
				int k = name.indexOf(':');
				// "{type:value}" is expanded through the NVL rules, for example "{char:abc}";
				// without a colon, the text is a sound folder looked up per user.
				if(k >= 0){
					String type = name.substring(0, k);
					String v = name.substring(k+1);
					PlayParam[] pp = service.nvl.getPlayParam(um, lang, type, v);
					for(int l=0;l<pp.length;l++){
						list.add(pp[l]);
						lastIsPlayDtmf = false;
					}
				}else{
					PlayParam param = new PlayParam();
					String fname = getSoundFileName(um, lang, name, uinfo);
					param.setFileName(fname);
					list.add(param);
					lastIsPlayDtmf = false;
				}
			}
			//(file name, %XX escaped)
			else if(c == '('){
				StringBuffer fname = new StringBuffer(255);
				int j = i+1;
				LOOP:for(;j<str.length();j++){
					char c2 = str.charAt(j);
					switch(c2){
					case ')':
						break LOOP;
					case '%':
						// A '%' without two following characters ends the name at that point, and
						// the rest of the string is skipped.
						if(j + 2 >= str.length()){
							j = str.length();
							break LOOP;
						}
						String sVal = str.substring(j + 1, j + 3);
						try{
							// "%29" decodes to ')', which lets a literal ')' appear in the name
							// without closing it.
							fname.append((char)Integer.parseInt(sVal, 16));
						}catch(NumberFormatException e){
							Dump.out.error("" , e);
						}
						j += 2;
						break;
					default:
						fname.append(c2); break;
					}
				}
				i = j;
				
				if(fname.length() > 0){
					PlayParam param = new PlayParam();
					param.setFileName(fname.toString());
					list.add(param);
					lastIsPlayDtmf = false;
				}
			}
			//Play_DTMF
			else{
				String fname = phone.getDtmfFileName(c);
				if(fname != null){
					//interval between consecutive DTMF sounds
					if (lastIsPlayDtmf) {
						PlayParam param = new PlayParam();
						param.setFileName(getSoundFileName(um, lang,
								PLAY_DTMF_INTERVAL, uinfo));
						list.add(param);
					}
					PlayParam param = new PlayParam();
					param.setFileName(fname);
					param.setText(String.valueOf(c));
					// Type 1 marks the entry as a DTMF tone, with its character in text.
					param.setType((byte) 1);
					list.add(param);
					lastIsPlayDtmf = true;
				}
			}
		}
		PlayParam[] ret = new PlayParam[list.size()];
		list.toArray(ret);
		return ret;
	}

	public static String getSoundFileName(UserManager um, String lang,
			String folder, UserInfo uinfo) {
		
		// Uses the per-user lookup when a user is known, and falls back to the system-wide file
		// otherwise.
		String ret = null;
		if (uinfo != null){
			ret = uinfo.getPrivateOrSystemPlayFileName(lang, folder);
		} else {
			ret = um.getSystemPlayFileName(lang, folder);
		}
	
		return ret;
	}
}
