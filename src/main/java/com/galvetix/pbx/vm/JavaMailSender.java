/*
 * Sends mail in one of two forms, one message for each address. If the email object is a String,
 * it holds the addresses, and the event carries a finished subject and body. Otherwise the object
 * is a UserInfo whose subject and body templates are filled from the event. Addresses are split on
 * commas and semicolons, and invalid ones are skipped. One InternetMailSender3 is created lazily
 * from the connection settings and reused. When sending fails, it is closed and dropped, so the
 * next address opens a new one.
 */
package com.galvetix.pbx.vm;

import com.galvetix.mail.InternetMail;
import com.galvetix.mail.InternetMailException;
import com.galvetix.mail.InternetMailSender3;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.tel.sip.RtpUtil;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

public class JavaMailSender extends SimpleMailSender
{
   /**
    * Shared by every send; it is null until the first send and again after any send failure.
    */
   private InternetMailSender3 sender;
   
   @Override
   protected void sendEmail( Object email, MailEventObj event )
	{
		if ( email instanceof String )
		{
         sendEmail2((String)email, (MailEventObj.MailEventObjeEx)event);
		}
		else
		{
	      final StringBuilder sb=new StringBuilder(300);

	      final UserInfo userinfo = (UserInfo) email;

			final String[] arr = StringUtil.separateToArrayWithTrim ( StringUtil.replace(userinfo.getEmailaddress(), ";", ","), ',');
			final String tm = userinfo.getUserTimeString(event.lt);
	
			// Recording length in whole seconds: event.size is converted to milliseconds, divided
			// by 1000 and truncated by the int cast.
			final String reclen=String.valueOf((int)(RtpUtil.byteCountToTime( event.size )/1000L));
			for ( int i = 0; i < arr.length; i++ )
			{
				try
				{
					if ( InternetMailSender3.isValidMailAddress( arr[i] ) == false ) continue;
	
					// Setup mail
					final InternetMail mail = new InternetMail();
					mail.setCharSet(MAILENCODE);

					 // sb is reused, so it is cleared before the subject and again before the body
					 // for each address.
					 sb.setLength(0);
					 sb.append(userinfo.getEmailSubject());
					 // The subject gets number placeholders from getUserInUri, while the body uses
					 // sipurlToUser on the parsed URI.
					 if(sb.indexOf("{to-number}")>=0)StringUtil.replace(sb, "{to-number}", SipUtil.getUserInUri(event.to));
					 if(sb.indexOf("{from-number}")>=0)StringUtil.replace(sb, "{from-number}", SipUtil.getUserInUri(event.from));
					 if(sb.indexOf("{from-displayname}")>=0)StringUtil.replace(sb, "{from-displayname}", event.from_displayname);
					 StringUtil.replace(sb, "{user}", userinfo.getUserName());
					 StringUtil.replace(sb, "{to}", event.to);
					 StringUtil.replace(sb, "{from}", event.from);
					 StringUtil.replace(sb, "{time}", tm);
					 StringUtil.replace(sb, "{recording-length}", reclen);
					 mail.setSubject(sb.toString());

					 sb.setLength(0);
					 sb.append(userinfo.getEmailBody());
					 if(sb.indexOf("{to-number}")>=0)StringUtil.replace(sb, "{to-number}", SipUtil.sipurlToUser(SIPprotocol.getUri(event.to)));
					 if(sb.indexOf("{from-number}")>=0)StringUtil.replace(sb, "{from-number}", SipUtil.sipurlToUser(SIPprotocol.getUri(event.from)));
					 if(sb.indexOf("{from-displayname}")>=0)StringUtil.replace(sb, "{from-displayname}", event.from_displayname);
					 StringUtil.replace(sb, "{user}", userinfo.getUserName());
					 StringUtil.replace(sb, "{to}", event.to);
					 StringUtil.replace(sb, "{from}", event.from);
					 StringUtil.replace(sb, "{time}", tm);
					 StringUtil.replace(sb, "{recording-length}", String.valueOf(reclen));
					 mail.addText(sb.toString());

					mail.setTo(arr[i], userinfo.getUserName());
					mail.setFrom(FROM);
	            
               // Attaches the recording only when the user's profile asks for it; event.f must
               // then be set.
               if(false != userinfo.getEmailAttachment())
               {
					   mail.addFileDataSource(event.f.getAbsolutePath(), event.f.getName() );
               }
	
					// Send email
					if ( sender == null )
					{
					 sender = new InternetMailSender3( SMTPHOST,SMTPPORT, POP3HOST,POP3PORT, USER, PASSWORD, SMTP_AUTH, SSL);
					}
					sender.sendMail( mail );
				}
				catch (InternetMailException me)
				{
					Dump.out.error("",me);
					// Drops the failed connection so the next address starts a new sender instead
					// of reusing a broken one.
					sender.close();
					sender = null;
					// The stack trace is cut to 120 characters to keep the system log entry short.
					SystemLog.out.error(SystemLog.SEND_EMAIL_FAILED + " (" + arr[i] + "," + userinfo.getUserName() +
												")" + " - " + StringUtil.maxlen(Util.getStackString(me),120));
				}
			}
       }
	}
   
   /**
    * called when sender to send simple email.
    * @param email email addresses. if multi address use ',' or ';' separator.
    * @param event eMail report contents. 
    */
   protected void sendEmail2( final String email, final MailEventObj.MailEventObjeEx event )
   {
      // The same address splitting as for user notifications.
      final String[] arr=StringUtil.separateToArrayWithTrim(StringUtil.replace(email,";",","),',');
      for(int i=0;i<arr.length;++i)
      {
         try
         {
            if(false==InternetMailSender3.isValidMailAddress(arr[i]))
            {
               continue;
            }
            // Construct mail
            final InternetMail mail=new InternetMail();
            mail.setCharSet(MAILENCODE);
            mail.setSubject(event.subject);
            mail.addText(event.body);
            mail.setTo(arr[i]);
            mail.setFrom(FROM);
                          
            // The attachment is optional here; mail goes out with no file when event.f is null.
            if(null!=event.f)
            {
               mail.addFileDataSource(event.f.getAbsolutePath(), event.f.getName());
            }
             
            // Send mail
            if(null==this.sender)
            {
               this.sender=new InternetMailSender3(SMTPHOST,SMTPPORT, POP3HOST,POP3PORT, USER, PASSWORD, SMTP_AUTH, SSL);
            }
            this.sender.sendMail(mail);
         }
         catch(final InternetMailException e)
         {
            Dump.out.error("", e);
            // Closing and clearing the sender means the loop goes on with a new connection for the
            // remaining addresses.
            this.sender.close();
            this.sender=null;

            // Log the failed delivery
            SystemLog.out.error(SystemLog.SEND_EMAIL_FAILED+" ("+arr[i]+")"+" - "+StringUtil.maxlen(Util.getStackString(e),120));
         }
      }
   }
}
