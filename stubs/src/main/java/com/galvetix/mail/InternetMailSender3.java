/* Stand-in for the maker's com.galvetix.mail library (not served by any registry): sends mails
 * through an SMTP server with javax.mail. With smtpAuth the user and password log in to SMTP; else,
 * when a POP3 host is set, a POP3 login comes first (POP before SMTP). ssl uses SMTP over TLS. The
 * SMTP connection stays open between mails until close(). */
package com.galvetix.mail;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class InternetMailSender3 {

	private final String smtpHost, pop3Host, user, password;
	private final int smtpPort, pop3Port;
	private final boolean smtpAuth, ssl;
	private final Session session;
	private Transport transport;

	public InternetMailSender3(String smtpHost, int smtpPort, String pop3Host, int pop3Port, String user,
			String password, boolean smtpAuth, boolean ssl) throws InternetMailException {
		if (smtpHost == null || smtpHost.trim().length() == 0) throw new InternetMailException("no SMTP host set");
		this.smtpHost = smtpHost.trim();
		this.smtpPort = smtpPort;
		this.pop3Host = pop3Host == null ? "" : pop3Host.trim();
		this.pop3Port = pop3Port;
		this.user = user;
		this.password = password;
		this.smtpAuth = smtpAuth;
		this.ssl = ssl;
		String proto = ssl ? "smtps" : "smtp";
		Properties p = new Properties();
		p.setProperty("mail.transport.protocol", proto);
		p.setProperty("mail." + proto + ".host", this.smtpHost);
		p.setProperty("mail." + proto + ".port", String.valueOf(smtpPort));
		p.setProperty("mail." + proto + ".auth", String.valueOf(smtpAuth));
		p.setProperty("mail." + proto + ".connectiontimeout", "30000");
		p.setProperty("mail." + proto + ".timeout", "60000");
		session = Session.getInstance(p);
	}

	/** Whether the text is a single well-formed mail address. */
	public static boolean isValidMailAddress(String address) {
		if (address == null || address.indexOf('@') < 1) return false;
		try {
			new InternetAddress(address, true).validate();
			return true;
		} catch (AddressException e) {
			return false;
		}
	}

	public synchronized void sendMail(InternetMail mail) throws InternetMailException {
		try {
			if (transport == null || !transport.isConnected()) connect();
			javax.mail.internet.MimeMessage m = mail.toMessage(session);
			transport.sendMessage(m, m.getAllRecipients());
		} catch (MessagingException e) {
			close();
			throw new InternetMailException("cannot send the mail via " + smtpHost + ":" + smtpPort, e);
		}
	}

	private void connect() throws MessagingException {
		if (!smtpAuth && pop3Host.length() > 0) {
			Store st = session.getStore("pop3");
			st.connect(pop3Host, pop3Port, user, password);
			st.close();
		}
		transport = session.getTransport(ssl ? "smtps" : "smtp");
		if (smtpAuth) {
			transport.connect(smtpHost, smtpPort, user, password);
		} else {
			transport.connect(smtpHost, smtpPort, null, null);
		}
	}

	public synchronized void close() {
		if (transport == null) return;
		try {
			transport.close();
		} catch (MessagingException e) {
		}
		transport = null;
	}
}
