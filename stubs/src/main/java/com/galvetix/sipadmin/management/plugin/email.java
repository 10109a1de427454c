/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): management
 * command "email" from the voicemail server: the text body holds, one a line and escaped with
 * backslashes (\n \r \\ \" \,), the addresses (separated by ';' or ','), cc, subject, body, the time
 * (ms) and optionally a file to attach. The mail is sent with javax.mail through the SIP admin's
 * mail settings: mail.smtphost, mail.smtpport (25), mail.smtp_auth, mail.ssl, mail.user,
 * mail.password (as EasyCryptoUtil.enc stores it), mail.from. */
package com.galvetix.sipadmin.management.plugin;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.SystemLog;
import com.galvetix.util.EasyCryptoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class email extends ManagementThread {
    public email() {
    }

    public String pluginMain(String[] args) throws Exception {
        Content c = getContent();
        if (c == null || c.getBytes() == null) return "failed. no body";
        String[] f = lines(new String(c.getBytes(), "UTF-8"));
        if (f.length < 4) return "failed. bad body";
        try {
            send(f[0], f[1], f[2], f[3], f.length > 5 && f[5].length() > 0 ? new File(f[5]) : null);
            return "succeeded";
        } catch (Exception e) {
            SystemLog.out.error("email to " + f[0] + " failed: " + e);
            return "failed. " + e.getMessage();
        }
    }

    /** Lines of the body, each unescaped. */
    static String[] lines(String text) {
        String[] a = text.split("\n", -1);
        ArrayList l = new ArrayList();
        for (int i = 0; i < a.length; i++) {
            if (i == a.length - 1 && a[i].length() == 0) break;
            l.add(unescape(a[i]));
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    static void send(String to, String cc, String subject, String body, File attach) throws Exception {
        String host = SipAdminBase.getCurrentProperty("mail.smtphost", "").trim();
        if (host.length() == 0) throw new IllegalStateException("mail.smtphost is not set");
        final String user = SipAdminBase.getCurrentProperty("mail.user", "");
        String pw = SipAdminBase.getCurrentProperty("mail.password", "");
        final String password = pw.length() > 0 ? EasyCryptoUtil.dec(pw) : "";
        boolean auth = "true".equals(SipAdminBase.getCurrentProperty("mail.smtp_auth"));
        boolean ssl = "true".equals(SipAdminBase.getCurrentProperty("mail.ssl"));
        Properties p = new Properties();
        p.setProperty("mail.smtp.host", host);
        p.setProperty("mail.smtp.port", SipAdminBase.getCurrentProperty("mail.smtpport", ssl ? "465" : "25").trim());
        p.setProperty("mail.smtp.auth", String.valueOf(auth));
        if (ssl) p.setProperty("mail.smtp.ssl.enable", "true");
        Session session = Session.getInstance(p, auth ? new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        } : null);
        MimeMessage m = new MimeMessage(session);
        String from = SipAdminBase.getCurrentProperty("mail.from", user);
        if (from != null && from.length() > 0) m.setFrom(new InternetAddress(from));
        m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.replace(';', ',')));
        if (cc.trim().length() > 0) m.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc.replace(';', ',')));
        m.setSubject(subject, "UTF-8");
        m.setSentDate(new Date());
        if (attach != null && attach.isFile()) {
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            mp.addBodyPart(text);
            MimeBodyPart file = new MimeBodyPart();
            file.setDataHandler(new DataHandler(new FileDataSource(attach)));
            file.setFileName(attach.getName());
            mp.addBodyPart(file);
            m.setContent(mp);
        } else {
            m.setText(body, "UTF-8");
        }
        Transport.send(m);
    }
}
