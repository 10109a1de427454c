/*
 * Runs an extension-dial IVR: it plays a greeting, collects DTMF digits, maps them through
 * speed-dial and final-conversion tables, and transfers the call. execute reads the user's
 * settings from UserInfo, then calls parseSpeedDial to fill two pairs of parallel lists, where
 * each key and its result share an index. speedDial and convertDial scan those lists in order, so
 * the first match wins, and both pass their results through replaceParam. Every transfer goes
 * through transfer, which can refuse numbers unknown to the user manager before it hands off to
 * the base class. Fax tone detection is switched on only when a fax number is configured, and the
 * finally block in execute resets it.
 */
package com.galvetix.pbx.vm;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.CharUtil;
import com.galvetix.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExIvr extends CoreExIvr {
	/**
	 * When false, replaceParam returns every result unchanged.
	 */
	public static boolean REPLACE_PARAM = true;
	/**
	 * These lines are appended after the user's own lines, so a user entry with the same key wins,
	 * because lookups return the first match.
	 */
	public static String ADDITIONAL_SPEEDDIAL = "";

	public static int START_WAIT_TIMEMILLIS = 500;
	/**
	 * These are class-wide defaults, and execute passes each one as the default argument to the
	 * matching UserInfo getter.
	 */
	public static int _nDigitMaxLength = 4;
	public static int _nMessageRepeat = 5;
	public static int _nMaxRetry = 5;
	public static int _nDtmfWaitTimemillis = 20000;
	public static int _nCallTimeSec = 30;

	/**
	 * These four are overwritten from UserInfo at the start of each execute.
	 */
	public boolean transferIfUser = true;
	public String autotransfer = "";
	public boolean earlymedia = false;
	public boolean bUserOnly = true;

	static class SpeedDial {
		public String speed;
		public String actual;
	}

	/**
	 * Each element is either a literal DTMF String, which must equal the whole dialed number, or a
	 * Pattern. The result at the same index in arySpeedDialResult is what that key dials.
	 */
	protected AryLst arySpeedDialPushed;
	protected AryLst arySpeedDialResult;

	/**
	 * Same layout for lines written with "==". execute applies these to a number that is ready to
	 * dial, just before it transfers.
	 */
	protected AryLst aryFinishDialPushed;
	protected AryLst aryFinishDialResult;

	// decides whether a speed dial key is plain DTMF digits or a regular expression
	private static CharCheckDtmf checkDtmf = new CharCheckDtmf();

	/**
	 * Accepts 0-9, a-d, A-D, '*' and '#'. A key made only of these is matched literally, and any
	 * other character turns the key into a regular expression.
	 */
	static class CharCheckDtmf implements CharUtil.CharCheck {
		public boolean check(char c) {
			if (c >= 'a' && c <= 'd') {
				return true;
			}
			if (c >= 'A' && c <= 'D') {
				return true;
			}
			if (c >= '0' && c <= '9') {
				return true;
			}
			if (c != '#' && c != '*') {
				return false;
			}
			return true;
		}
	}

	// lines of "key=value" (speed dial) or "key==value" (final conversion)
	public void parseSpeedDial(String speed_dials) {
		// Trimming first means input made only of whitespace counts as empty, so
		// ADDITIONAL_SPEEDDIAL then replaces it without a leading newline.
		speed_dials = speed_dials.trim();
		if (ADDITIONAL_SPEEDDIAL.length() > 0) {
			if (speed_dials.length() > 0)
				speed_dials += '\n' + ADDITIONAL_SPEEDDIAL;
			else
				speed_dials = ADDITIONAL_SPEEDDIAL;
		}
		AryLst arrys = new AryLst(6);
		StringUtil.separateWithTrimAndExcludeEmpty(arrys, speed_dials, '\n');
		// New speed-dial lists are made only when there are lines to parse. The final-conversion
		// lists are created lazily below.
		if (arrys.size() > 0) {
			arySpeedDialPushed = new AryLst(arrys.size());
			arySpeedDialResult = new AryLst(arrys.size());
		}
		for (int i = 0; i < arrys.size(); ++i) {
			String arry = (String)arrys.get(i);

			// "==" is tested before '=', because a line such as "0==9" also contains '='. That
			// line becomes the final-conversion key "0" with result "9".
			int px = arry.indexOf("==");
			if (px >= 0) {
				if (aryFinishDialPushed == null) {
					aryFinishDialPushed = new AryLst(arrys.size());
					aryFinishDialResult = new AryLst(arrys.size());
				}
				String speed = arry.substring(0, px);
				if (CharUtil.checkAllTrue(speed, checkDtmf)) {
					aryFinishDialPushed.add(speed);
					aryFinishDialResult.add(arry.substring(px + 2).trim());
				}
				else {
					try {
						// Final-conversion patterns get no '^' anchor. find can match them
						// anywhere in the number, and replaceAll rewrites every match.
						Pattern pat = Pattern.compile(speed);
						aryFinishDialPushed.add(pat);
						aryFinishDialResult.add(arry.substring(px + 2).trim());
					}
					catch (Exception ex) {
						// An invalid regex throws before either add runs, so the line is logged
						// and skipped and the two lists stay aligned.
						Dump.out.error("", ex);
					}
				}
			}
			else {
				px = arry.indexOf('=');
				// px > 0 needs a non-empty key, so a line that starts with '=' or has no '=' is
				// ignored.
				if (px > 0) {
					if (arySpeedDialPushed == null) {
						arySpeedDialPushed = new AryLst(arrys.size());
						arySpeedDialResult = new AryLst(arrys.size());
					}
					String speed = arry.substring(0, px);
					if (CharUtil.checkAllTrue(speed, checkDtmf)) {
						arySpeedDialPushed.add(speed);
						arySpeedDialResult.add(arry.substring(px + 1).trim());
					}
					else {
						try {
							// Anchoring makes the pattern match from the first digit. For example,
							// "9(\d+)=$1" becomes "^9(\d+)", and charAt(0) is safe because px > 0.
							if (speed.charAt(0) != '^') {
								speed = '^' + speed;
							}
							Pattern pat = Pattern.compile(speed);
							arySpeedDialPushed.add(pat);
							arySpeedDialResult.add(arry.substring(px + 1).trim());
						}
						catch (Exception ex) {
							Dump.out.error("", ex);
						}
					}
				}
			}
		}
	}

	// {param} {other_number}
	public String replaceParam(String on) {
		// Placeholders become the session parameter and the user part of the other party's SIP
		// URI. A null source gives an empty string.
		if (!REPLACE_PARAM) {
			return on;
		}
		on = StringUtil.replace(on, "{param}", ivr.parameter == null ? "" : ivr.parameter);
		on = StringUtil.replace(on,
								"{other_number}",
								ivr.sipuri_other == null ? "" : SipUtil.getUserInUri(ivr.sipuri_other));
		return on;
	}

	/**
	 * Returns the first matching result, or null when nothing matches or no table exists. A
	 * Pattern result goes through replaceAll, so $1 refers to capture groups. For example,
	 * "^9(\d+)" with result "$1" turns "9123" into "123".
	 */
	public String speedDial(String dialnumber) {
		if (arySpeedDialPushed == null) {
			return null;
		}
		for (int i = 0; i < arySpeedDialPushed.size(); ++i) {
			Object obj = arySpeedDialPushed.get(i);
			if (obj instanceof Pattern) {
				Pattern pat = (Pattern)obj;
				Matcher mtc = pat.matcher(dialnumber);
				if (mtc.find()) {
					return replaceParam(mtc.replaceAll((String)arySpeedDialResult.get(i)).trim());
				}
			}
			else {
				if (dialnumber.equals(obj)) {
					return replaceParam((String)arySpeedDialResult.get(i));
				}
			}
		}
		return null;
	}

	/**
	 * Works like speedDial on the final-conversion list. Null means the number is left unchanged.
	 */
	public String convertDial(String dialnumber) {
		if (aryFinishDialPushed == null) {
			return null;
		}
		for (int i = 0; i < aryFinishDialPushed.size(); ++i) {
			Object obj = aryFinishDialPushed.get(i);
			if (obj instanceof Pattern) {
				Pattern pat = (Pattern)obj;
				Matcher mtc = pat.matcher(dialnumber);
				if (mtc.find()) {
					return replaceParam(mtc.replaceAll((String)aryFinishDialResult.get(i)).trim());
				}
			}
			else {
				if (dialnumber.equals(obj)) {
					return replaceParam((String)aryFinishDialResult.get(i));
				}
			}
		}
		return null;
	}

	@Override
	public int execute() {

		PlayParam greeting = playParam("exgreeting");

		PlayParam reentering = playParam("exreentering");

		UserInfo umif = ivr.userinfo;

		// The second DTMF wait defaults to the first. It is used once at least one digit has been
		// collected.
		int nDigitMaxLength = umif.getExDigitMaxLength(_nDigitMaxLength);
		int nMessageRepeat = umif.getExMessageRepeat(_nMessageRepeat);
		int nMaxRetry = umif.getExMaxRetry(_nMaxRetry);
		int nDtmfWaitTimemillis = umif.getExDtmfWaitTimeMillis(_nDtmfWaitTimemillis);
		int param_nDtmfWaitTimemillis = umif.getExDtmfWaitTimeMillis2(nDtmfWaitTimemillis);
		int nCallTimeSec = umif.getExCallTimeSec(_nCallTimeSec);
		autotransfer = umif.getExAutoTransfer();
		earlymedia = umif.getExEarlyMedia();
		parseSpeedDial(umif.getExSpeedDial());
		bUserOnly = umif.getExUserOnly();
		transferIfUser = umif.getExTransferIfUser();

		if (umif.getFaxTransfer().length() != 0) {
			phone.setDetectFaxTone(true);
		}

		try {
			// '-' no input, '!' terminated, '#' reenter, 'x' fax tone
			char inkey = '-';
			// '#' replays the greeting. Any other result leaves the loop, and a digit pressed
			// during the prompt stays in inkey as the first digit of the number.
			for (int i = 0; i < nMessageRepeat; ++i) {
				if (bFinished) {
					return -1;
				}
				inkey = ivr.ply.playAndGetOneDtmfIfPushed(greeting);
				if (inkey == 'x') {
					return transferToFax(nCallTimeSec);
				}
				else if (inkey == '!') {
					return -1;
				}
				else if (inkey == '#') {
					// reenter
					continue;
				}
				break;
			}

			StringBuffer sb = new StringBuffer(nDigitMaxLength);
			int nRetry = 0;
			while (!bFinished) {

				// A key already captured during a prompt is used as it stands; otherwise the code
				// waits, longer for the first digit if the two waits differ.
				if (inkey == '-') {
					inkey = ivr.ply.inputOneDtmf(sb.length() == 0 ? nDtmfWaitTimemillis : param_nDtmfWaitTimemillis);
				}

				if (inkey == '!') {
					return -1;

				}
				else if (inkey == 'x') {
					return transferToFax(nCallTimeSec);
				}

				String speedStr = null;
				boolean bWait = false;
				// On timeout, any collected digits are dialed. With no digits and an autotransfer
				// target, the call goes there without the user check. Otherwise speedStr stays
				// null and a retry is counted.
				if (inkey == '-') {
					// 再入力無し
					if (sb.length() > 0) {
						speedStr = sb.toString();
					}
					else if (autotransfer.length() > 0) {
						transfer(autotransfer, true, nCallTimeSec);
						return -1;
					}
				}
				else if (inkey == '#') {
					// reenter
					speedStr = sb.toString();
				}
				else {
					// Each prefix is looked up after every key, so with "1=200" one press of 1
					// yields "200" without waiting for more digits.
					sb.append(inkey);
					speedStr = speedDial(sb.toString());
					if (speedStr == null) {
						// Without a speed dial, digits are dialed at the length limit, or earlier
						// when they name an enabled user. For example, with a limit of 4, enabled
						// user "12" dials after two keys.
						if (sb.length() >= nDigitMaxLength) {
							speedStr = sb.toString();
						}
						else if (bUserOnly && transferIfUser) {
							String un = sb.toString();
							if (umif.um.isUserEnabled(un)) {
								speedStr = un;
							}
						}
					}
					else {
						// A result of "!" discards the match, so collection goes on with the
						// digits kept.
						if ("!".equals(speedStr)) {
							speedStr = null;
						}
						else if (speedStr.startsWith("{dtmftimeout:")) {
							// {dtmftimeout:NN} changes the DTMF wait time
							inkey = '-';
							int dtmftimeout;
							// Both "{dtmftimeout:8000}" and "{dtmftimeout:8000" give 8000 ms for
							// the first-digit wait. A value that is not positive restores the
							// user's setting. The digits are cleared and the loop restarts without
							// counting a retry.
							if (speedStr.charAt(speedStr.length() - 1) == '}') {
								dtmftimeout = StringUtil.toInt(speedStr.substring("{dtmftimeout:".length(),
																				  speedStr.length() - 1),
															   -1);
							}
							else {
								dtmftimeout = StringUtil.toInt(speedStr.substring("{dtmftimeout:".length()),
															   -1);
							}
							if (dtmftimeout > 0) {
								nDtmfWaitTimemillis = dtmftimeout;
							}
							else {
								nDtmfWaitTimemillis = umif.getExDtmfWaitTimeMillis(_nDtmfWaitTimemillis);
							}
							speedStr = "";
							sb.setLength(0);
							continue;
						}
						// Speed-dial results are marked as waiting transfers, so transfer skips
						// its user-only check.
						bWait = true;
					}
				}

				if (speedStr == null) {
					// A digit that produced no number keeps collecting without counting a retry.
					if (inkey != '-') {
						// wait for further digits
						inkey = '-';
						continue;
					}
				}
				else {
					if (speedStr.length() > 0) {
						String speedStr2 = convertDial(speedStr);
						if (speedStr2 != null) {
							speedStr = speedStr2;
							bWait = true;
						}
						// An empty number or one that starts with '!' is not transferred. A failed
						// transfer clears the phone's DTMF before the reentering prompt.
						if (speedStr.length() > 0 && speedStr.charAt(0) != '!') {
							boolean transfered = transfer(speedStr, bWait, nCallTimeSec);
							if (transfered) {
								return -1;
							}

							phone.clearDTMF();
						}
						sb.setLength(0);
						speedStr = null;
					}
					else {
						sb.setLength(0);
						speedStr = null;
					}
				}

				// The post-increment means that with nMaxRetry 5, the reentering prompt plays five
				// times and the sixth failed attempt ends the call.
				if (nRetry++ >= nMaxRetry) {
					if (Dump.DEBUG)
						Dump.out.debug(" max retry ! " + nRetry);
					return -1;
				}
				else {
					// 再入力するタイミングで再生
					for (int m = 0; m < nMessageRepeat; ++m) {
						if (Dump.DEBUG)
							Dump.out.debug(" play reentering ! " + m);
						inkey = ivr.ply.playAndGetOneDtmfIfPushed(reentering);
						if (inkey == 'x') {
							return transferToFax(nCallTimeSec);
						}
						else if (inkey == '!') {
							return -1;
						}
						else if (inkey == '#') {
							// reenter
							continue;
						}
						break;
					}

					// A '#' left after the prompt clears the digits. Because inkey is still '#',
					// the next pass takes the '#' branch with an empty number and counts another
					// retry.
					if (inkey == '#') {
						sb.setLength(0);
					}
				}
			}
		}
		finally {
			// Runs on every return, so fax detection is reset even after a transfer or hang-up.
			phone.setDetectFaxTone(SipTelephone.DETECT_FAX_TONE);
		}
		return -1;
	}

	/**
	 * Returns -1 whether or not a fax number exists or the transfer succeeds.
	 */
	public int transferToFax(int nCallTimeSec) {
		UserInfo umif = ivr.userinfo;

		String faxNumber = umif.getFaxTransfer();
		if (faxNumber.length() != 0) {
			transfer(faxNumber, true, nCallTimeSec);
		}
		return -1;
	}

	/**
	 * A null or blank number returns false. Without boolWait in user-only mode, a number that has
	 * no UserInfo is refused. Otherwise the base transfer gets mode 2 with early media, or mode 1
	 * without it.
	 */
	public boolean transfer(String num, boolean boolWait, int nCallTimeSec) {
		Dump.out.debug("transfer " + num);
		if (num == null) {
			return false;
		}
		num = num.trim();
		if (num.length() == 0) {
			return false;
		}

		if (!boolWait) {
			UserInfo umif = ivr.userinfo;
			if (umif.um.getUserInfo(num) == null && bUserOnly) {
				return false;
			}
		}

		return super.transfer(num,
							  nCallTimeSec,
							  (short)(earlymedia ? 2 : 1));
	}

}
