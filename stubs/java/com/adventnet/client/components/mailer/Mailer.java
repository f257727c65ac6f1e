/*
 * Stand-in for the web client framework's Mailer: the feedback and error-report mail of the error
 * page. The sender is the user's e-mail address (AaaUser EMAILID), the receiver the setting
 * feedback.to; the mail goes out through javax.mail to the SMTP server of the settings
 * mail.smtp.host and mail.smtp.port (default localhost:25).
 */
package com.adventnet.client.components.mailer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

public class Mailer {
    static final String[] FIELDS = {"USERNAME", "FeedBackType", "REQUESTEDURL", "JavaVersion", "Operating System",
        "BrowserVersion", "CLIENTSTATE", "STACKTRACE"};

    public static String getFromAddress(HttpServletRequest request, long userId) throws Exception {
        return (String) DataAccess.get("AaaUser", new Criteria(new Column("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL))
                .getFirstValue("AaaUser", "EMAILID");
    }

    public static String getToAddress(HttpServletRequest request) {
        return System.getProperty("feedback.to", "");
    }

    public static void submitFeedback(HttpServletRequest request) throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
        MimeMessage mail = new MimeMessage(Session.getInstance(props));
        mail.setFrom(new InternetAddress(request.getParameter("FROMADDRESS")));
        mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(request.getParameter("TOADDRESS")));
        mail.setSubject(request.getParameter("SUBJECT"));
        StringBuilder text = new StringBuilder(String.valueOf(request.getParameter("COMMENTS"))).append("\n\n");
        for (String field : FIELDS) {
            text.append(field).append(": ").append(request.getParameter(field)).append('\n');
        }
        mail.setText(text.toString());
        Transport.send(mail);
    }
}
