/*
 * Sends one mail per sendMessage call through JavaMail, as plain text by default. The constructor
 * only stores the settings; sendMessage turns them into session properties and adds SMTP
 * authentication only when a user name is set. A single-part message is built when there is no
 * attachment path, and a two-part one, body then file, when there is.
 */
package com.adventnet.netvax.client.util;

import java.io.File;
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

/**
 * Sends one mail through an SMTP server: the sender, the receivers (and copies), the subject, with
 * the server's login when a user name is given. The body goes as text, with the file at the
 * attachment path attached when there is one.
 */
public class SmtpMailer
{
	private String server;
	private String port;
	private String from;
	private String[] to;
	private String subject;
	private String[] cc;
	private String user;
	private String password;

	public SmtpMailer(String server, String port, String from, String[] to, String subject, String[] cc, String user, String password)
	{
		this.server = server;
		this.port = port;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.cc = cc;
		this.user = user;
		this.password = password;
	}

	public void sendMessage(String body, String attachmentPath) throws Exception
	{
		sendMessage(body, attachmentPath, "text/plain");
	}

	public void sendMessage(String body, String attachmentPath, String mimeType) throws Exception
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", server);
		// A null or empty port leaves mail.smtp.port unset, so JavaMail uses its default port.
		if(port != null && !port.equals(""))
		{
			props.put("mail.smtp.port", port);
		}
		// This one flag sets mail.smtp.auth and decides whether an Authenticator is passed. With
		// an empty user the mail goes without login and the password is ignored.
		boolean login = user != null && !user.equals("");
		props.put("mail.smtp.auth", String.valueOf(login));
		Session session = Session.getInstance(props, !login ? null : new Authenticator()
		{
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(new InternetAddress(from));
		// The to array must not be null, while cc may be. Each address is parsed by
		// InternetAddress, which throws on a malformed one before anything is sent.
		for(int i = 0; i < to.length; i++)
		{
			mail.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i]));
		}
		for(int i = 0; cc != null && i < cc.length; i++)
		{
			mail.addRecipient(Message.RecipientType.CC, new InternetAddress(cc[i]));
		}
		mail.setSubject(subject);
		// Without an attachment the body is the whole message content; otherwise it becomes the
		// first part and the file the second.
		if(attachmentPath == null)
		{
			mail.setContent(body, mimeType);
		}
		else
		{
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(body, mimeType);
			MimeBodyPart file = new MimeBodyPart();
			file.setDataHandler(new DataHandler(new FileDataSource(attachmentPath)));
			// The attachment carries only the last element of its path as its name.
			file.setFileName(new File(attachmentPath).getName());
			MimeMultipart parts = new MimeMultipart();
			parts.addBodyPart(text);
			parts.addBodyPart(file);
			mail.setContent(parts);
		}
		Transport.send(mail);
	}
}
