/*
 * Holds fixed English texts for log messages and a shared log4j Logger. format shortens a message
 * to MESSAGE_MAXLENGTH characters and turns its line breaks into spaces.
 */
package com.galvetix.pbx;

import com.galvetix.util.StringUtil;

import org.apache.log4j.Logger;

public class SystemLog {
	public static int MESSAGE_MAXLENGTH = 90;
	public static String REGISTER_SUCCESSFUL="Register successful";
	public static String UNREGISTERED ="Unregistered";
	public static String REGISTER_TIMEOUT="Register failed (Timeout)";
	/**
	 * The two parts together form one parenthesised text: the first opens the bracket and the
	 * second closes it.
	 */
	public static String REGISTER_AUTH_ERROR="Register failed (";
	public static String REGISTER_AUTH_ERROR2=" Authentication error)";
	public static String REGISTER_EXPIRED="Register failed (Expired)";
	public static String REGISTER_FAILED="Register failed";
	public static String OVER_MAX_CONCURRENT="Call disconnected. Max concurrent is reached.";
	public static String OVER_MAX_CONCURRENT_RECORDING="Could not start call recording. Max concurrent call recordings is reached.";
	public static String VM_FULL="Could not record voicemail. Message Box is full. ";
	public static String NO_DISK_SPACE = "No enough disk space.";
	public static String SEND_EMAIL_FAILED = "Failed to email.";
	public static String FIEL_WRITE_ERROR = "File write error.";
	/**
	 * Starts as null, so it must be assigned before it is used.
	 */
	public static Logger out = null;
	/**
	 * Cuts first, then replaces. For example, a 100-character message keeps its first 90
	 * characters, and each CRLF among them becomes one space. A null argument throws
	 * NullPointerException at length().
	 */
	public static String format(String str){
		if(str.length() > MESSAGE_MAXLENGTH){
			str = str.substring(0, MESSAGE_MAXLENGTH);
		}
		// CRLF must be replaced before a bare LF; in the other order "\r\n" would become "\r " and
		// leave the carriage return behind.
		str=StringUtil.replace(str,"\r\n"," ");
		str=StringUtil.replace(str,"\n"," ");
		return str;
	}
}
