/* Stand-in for the maker's com.galvetix.mail library (not served by any registry): the parts of
 * one mail (sender, recipients, subject, text, attached files), made into a javax.mail
 * MimeMessage by InternetMailSender3. */
package com.galvetix.mail;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class InternetMail {

	private String charset = "UTF-8";
	private String subject = "";
	private InternetAddress from;
	private final ArrayList to = new ArrayList();
	private final StringBuilder text = new StringBuilder();
	private final ArrayList files = new ArrayList();

	public InternetMail() {
	}

	public void setCharSet(String charset) throws InternetMailException {
		try {
			java.nio.charset.Charset.forName(charset);
		} catch (Exception e) {
			throw new InternetMailException("unknown charset " + charset, e);
		}
		this.charset = charset;
	}

	public void setSubject(String subject) {
		this.subject = subject == null ? "" : subject;
	}

	public void addText(String s) {
		if (s != null) text.append(s);
	}

	public void setFrom(String address) throws InternetMailException {
		from = address(address, null);
	}

	public void setTo(String address) throws InternetMailException {
		to.add(address(address, null));
	}

	public void setTo(String address, String name) throws InternetMailException {
		to.add(address(address, name));
	}

	/** Attaches the file at path under the given name. */
	public void addFileDataSource(String path, String name) throws InternetMailException {
		File f = new File(path);
		if (!f.isFile()) throw new InternetMailException("no file " + path);
		files.add(new Object[] { f, name });
	}

	private InternetAddress address(String address, String name) throws InternetMailException {
		try {
			InternetAddress a = new InternetAddress(address, true);
			if (name != null && name.length() > 0) a.setPersonal(name, charset);
			return a;
		} catch (AddressException e) {
			throw new InternetMailException("bad address " + address, e);
		} catch (UnsupportedEncodingException e) {
			throw new InternetMailException("bad charset " + charset, e);
		}
	}

	MimeMessage toMessage(Session session) throws InternetMailException {
		try {
			MimeMessage m = new MimeMessage(session);
			if (from != null) m.setFrom(from);
			m.setRecipients(Message.RecipientType.TO, (InternetAddress[]) to.toArray(new InternetAddress[to.size()]));
			m.setSubject(subject, charset);
			m.setSentDate(new Date());
			if (files.isEmpty()) {
				m.setText(text.toString(), charset);
			} else {
				MimeMultipart mp = new MimeMultipart();
				MimeBodyPart tp = new MimeBodyPart();
				tp.setText(text.toString(), charset);
				mp.addBodyPart(tp);
				for (int i = 0; i < files.size(); i++) {
					Object[] fa = (Object[]) files.get(i);
					MimeBodyPart fp = new MimeBodyPart();
					fp.setDataHandler(new DataHandler(new FileDataSource((File) fa[0])));
					fp.setFileName(MimeUtility.encodeText((String) fa[1], charset, null));
					mp.addBodyPart(fp);
				}
				m.setContent(mp);
			}
			m.saveChanges();
			return m;
		} catch (MessagingException e) {
			throw new InternetMailException("cannot build the mail", e);
		} catch (UnsupportedEncodingException e) {
			throw new InternetMailException("bad charset " + charset, e);
		}
	}
}
