/*
 * Sends notification mails through an external shell command instead of speaking SMTP itself.
 * sendEmail fills in the user's subject and body templates and calls send once for each address in
 * the user's e-mail field, split on ',' or ';'. send writes mail settings, address plus subject,
 * and body into three temp files encoded in ENCODE, then runs COMMAND with the three file paths as
 * arguments. The exit code and any exceptions go to the system log, and the temp files are deleted
 * in a finally block. The SMTP, POP3 and account settings come from fields inherited from
 * SimpleMailSender.
 */
package com.galvetix.pbx.vm;

import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.sip.RtpUtil;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommandMailSender extends SimpleMailSender {
	
	/**
	 * Charset name used for every byte written to the three temp files.
	 */
	public static String ENCODE = "UTF8";
	/**
	 * When false, mail_smtp_ssl is always written as "0", whatever the ssl argument is.
	 */
	public static boolean SSL_SUPPORTED = true;
	/**
	 * The three absolute temp-file paths are appended to this after single spaces; the relative
	 * path resolves against the process working directory.
	 */
	public static String COMMAND = "sh ../mailsend.sh";

	/**
	 * Fills the user's subject and body templates and sends one mail per e-mail address.
	 * Placeholders: {to-number}, {from-number}, {from-displayname}, {user}, {to}, {from}, {time}, {recording-length}
	 *
	 * @param target UserInfo
	 * @param event MailEventObj
	 */
	protected void sendEmail(Object target,MailEventObj event) {
		// Targets that are not a UserInfo are logged and skipped without sending anything.
		if (!(target instanceof com.galvetix.pbx.common.UserInfo)) {
			Dump.out.error("CommandMailSender: "+target+" is not supported as a target.");
			return;
		}
		// One builder is reused for the subject and then the body of each address.
		StringBuilder sb = new StringBuilder(300);

		UserInfo to = (UserInfo)target;
		// Example: "a@x; b@y" becomes "a@x, b@y" and then the trimmed array ["a@x","b@y"].
		String[] toary = StringUtil.separateToArrayWithTrim(StringUtil.replace(to.getEmailaddress(),";",","), ',');
		String time = to.getUserTimeString(event.lt);
		// Integer division truncates, so 4999 ms of recording reports as 4 seconds.
		String recordingLength = String.valueOf((int)(RtpUtil.byteCountToTime(event.size) / 1000L)); // from msec to sec

		for (int i=0; i<toary.length; ++i) {
			// Each address has its own try, so a failure for one address does not stop the rest.
			try {
				String subject, body;

				sb.setLength(0);
				sb.append(to.getEmailSubject());

				// The indexOf guards make the number extraction run only when the template uses
				// that placeholder.
				if (sb.indexOf("{to-number}") >= 0)      StringUtil.replace(sb, "{to-number}", SipUtil.getUserInUri(event.to));
				if (sb.indexOf("{from-number}") >= 0)    StringUtil.replace(sb, "{from-number}", SipUtil.getUserInUri(event.from));
				if (sb.indexOf("{from-displayname}") >= 0) StringUtil.replace(sb, "{from-displayname}", event.from_displayname);

				StringUtil.replace(sb, "{user}", to.getUserName());
				StringUtil.replace(sb, "{to}", event.to);
				StringUtil.replace(sb, "{from}", event.from);
				StringUtil.replace(sb, "{time}", time);
				StringUtil.replace(sb, "{recording-length}", recordingLength);
				subject = sb.toString();

				sb.setLength(0);
				sb.append(to.getEmailBody());

				// The body takes the number through SIPprotocol.getUri and sipurlToUser, while the
				// subject uses getUserInUri.
				if (sb.indexOf("{to-number}") >= 0)      StringUtil.replace(sb, "{to-number}", SipUtil.sipurlToUser(SIPprotocol.getUri(event.to)));
				if (sb.indexOf("{from-number}") >= 0)    StringUtil.replace(sb, "{from-number}", SipUtil.sipurlToUser(SIPprotocol.getUri(event.from)));
				if (sb.indexOf("{from-displayname}") >= 0) StringUtil.replace(sb, "{from-displayname}", event.from_displayname);

				StringUtil.replace(sb, "{user}", to.getUserName());
				StringUtil.replace(sb, "{to}", event.to);
				StringUtil.replace(sb, "{from}", event.from);
				StringUtil.replace(sb, "{time}", time);
				StringUtil.replace(sb, "{recording-length}", String.valueOf(recordingLength));
				body = sb.toString();

				// The subject and body are the same for every address; only the recipient changes.
				send(to, SMTPHOST, SMTPPORT, SMTP_AUTH, SSL, POP3HOST, POP3PORT, USER, PASSWORD, FROM, toary[i], subject, body);
			} catch (Exception ex) {
				Dump.out.error("", ex);
			}
		}
	}
		
	/**
	 * 
	 * Temporary files:
	 * * ConfigFile:
	 * mail_smtp_server="smtp"
	 * mail_smtp_port="25"
	 * mail_smtp_auth="0"
	 * mail_smtp_ssl="0"
	 * mail_pop_server="pop"
	 * mail_pop_port="110"
	 * mail_user="user"
	 * mail_passwd="password"
	 * mail_my_address="user"
	 *
	 * * DataFile:
	 * toaddress
	 * subject
	 *
	 * * MessageFile:
	 * body
	 *
	 */
	public static void send(UserInfo to, String smtpHost, int smtpPort, boolean smtpAuth, boolean ssl, String popHost, int popPort, String user, String password, String myAddress, String toAddress, String subject, String body) throws IOException {
		// These calls sit outside the try, so a failure here propagates as the declared
		// IOException.
		File configFile = File.createTempFile("mailconf", "txt", UserManager.getTempDir());
		File dataFile = File.createTempFile("maildata", "txt", UserManager.getTempDir());
		File messageFile = File.createTempFile("mailbody", "txt", UserManager.getTempDir());

		try {
			// config
			{
				FileOutputStream fos = null;
				try {
					// Each line has the form key="value" followed by CRLF; text values go through
					// escape, so a password a"b is written as a\"b.
					fos = new FileOutputStream(configFile);
					fos.write("mail_smtp_server=\"".getBytes(ENCODE)); fos.write(escape(smtpHost).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_smtp_port=\"".getBytes(ENCODE)); fos.write(String.valueOf(smtpPort).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_smtp_auth=\"".getBytes(ENCODE)); fos.write(String.valueOf((smtpAuth ? 1 : 0)).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					// 1 is written only when ssl and SSL_SUPPORTED are both true.
					fos.write("mail_smtp_ssl=\"".getBytes(ENCODE)); fos.write(String.valueOf((ssl && SSL_SUPPORTED ? 1 : 0)).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_pop_server=\"".getBytes(ENCODE)); fos.write(escape(popHost).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_pop_port=\"".getBytes(ENCODE)); fos.write(String.valueOf(popPort).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_user=\"".getBytes(ENCODE)); fos.write(escape(user).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_passwd=\"".getBytes(ENCODE)); fos.write(escape(password).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
					fos.write("mail_my_address=\"".getBytes(ENCODE)); fos.write(escape(myAddress).getBytes(ENCODE)); fos.write("\"\r\n".getBytes(ENCODE));
				} catch (Exception ex) {
					// Write errors are only logged, and the command still runs with whatever was
					// written.
					Dump.out.error(ex.getMessage(), ex);
				} finally {
					IOUtil.flushAndClose(fos);
				}
			}
			
			// data
			{
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(dataFile);
					// Data file layout: the recipient on the first line and the subject on the
					// second, each ending in CRLF.
					fos.write(toAddress.getBytes(ENCODE));  fos.write("\r\n".getBytes(ENCODE));
					fos.write(subject.getBytes(ENCODE));  fos.write("\r\n".getBytes(ENCODE));
				} catch (Exception ex) {
					Dump.out.error(ex.getMessage(), ex);
				} finally {
					IOUtil.flushAndClose(fos);
				}
			}
			
			// body
			{
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(messageFile);
					// The body is written as is, with no escaping and no added line ending.
					fos.write(body.getBytes(ENCODE));
				} catch (Exception ex) {
					Dump.out.error(ex.getMessage(), ex);
				} finally {
					IOUtil.flushAndClose(fos);
				}
			}

			InputStream is = null;
			BufferedReader br = null;
			String cmd = COMMAND+" "+configFile.getAbsolutePath()+" "+dataFile.getAbsolutePath()+" "+messageFile.getAbsolutePath();
			try {
				// Runtime.exec(String) splits the command on whitespace, so each word of COMMAND
				// and each path becomes its own argument.
				java.lang.Process proc = Runtime.getRuntime().exec(cmd);
				is = proc.getInputStream();

				// read return msg
				br = new BufferedReader(new InputStreamReader(is));
				// Only the first output line is read, and it is used just for debug logging.
				String line = br.readLine();
				if (line != null && Dump.DEBUG) {
					Dump.out.debug("Command:"+cmd+"; return="+line);
				}

				// Blocks until the script exits; a nonzero code is logged with the address, the
				// user name and the code.
				int ret = proc.waitFor();
				if (ret != 0) {
					SystemLog.out.error(SystemLog.SEND_EMAIL_FAILED + " (" + toAddress + "," + to.getUserName() + ")" + " - " + ret);
				}

			} catch (Exception ex) {
				// A failure to start or wait on the process is logged to both the debug log and
				// the system log.
				if (Dump.DEBUG) Dump.out.debug("Command failed:"+cmd, ex);
				SystemLog.out.error(SystemLog.SEND_EMAIL_FAILED + " (" + toAddress + "," + to.getUserName() + ")" +" - "+ Util.getStackString(ex));
			} finally {
				IOUtil.close(br);
				IOUtil.close(is);
			}

		} catch (Exception e) {
			Dump.out.error(e.getMessage(), e);
			SystemLog.out.error(SystemLog.SEND_EMAIL_FAILED + " (" + toAddress + "," + to.getUserName() + ")" +" - "+ Util.getStackString(e));
		} finally {
			// The finally block runs on success and on failure, so the temp files holding the
			// password are removed each time.
			configFile.delete();
			dataFile.delete();
			messageFile.delete();
		}
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
	 * not doubled again; a\"b becomes a\\\"b.
	 */
	public static String escape(String s) {
		return StringUtil.replace(StringUtil.replace(s, "\\", "\\\\"), "\"", "\\\"");
	}
}
