/*
 * Builds and sends one HTML email with a file attached, and reports the outcome as a string rather
 * than by throwing. sendEmail gets a new mail Session from getSession, which sets SMTP properties
 * with authentication and STARTTLS enabled and attaches an Authenticator subclass holding the
 * sender credentials. The message has two parts, an HTML body and the file at dest, and the
 * subject carries the sending day. Any failure along the way is caught, and the exception text is
 * returned in place of the success message.
 */
package com.ixviria.sticker.csv;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailCSVFile
{
    /**
     * The date formatted into the body is taken once, when this object is built, while the subject
     * uses a fresh Date at send time, so a long-lived instance can put two different days in one
     * email.
     */
    private DateFormat      dateFormat2             = new SimpleDateFormat("dd-MM-yyyy");
    private Date            date2                   = new Date();

    public String sendEmail(String dest, String emailTo)
    {
        String data = "";
        // Holds the single recipient so the loop below can turn it into the InternetAddress array
        // that setRecipients needs.
        String[] to = new String[1];
        to[0] = emailTo;
        try
        {
            String body = "Dear Sir, <br><br>Please find attached CSV file uploaded by StickerApp on dated "+dateFormat2.format(date2)+".<br><br>" +
                    "Thank you  <br>Team Dispatch<br><br>Please note-: This is an auto-generated email. Please do not respond to this Email. If you have questions or comments contact at mailer.example";
            Message message = new MimeMessage(getSession());
            message.setFrom(new InternetAddress("appserver@mailer.example"));
            InternetAddress[] toAddress = new InternetAddress[1];
            // To get the array of addresses
            for (int i = 0; i < toAddress.length; i++)
            {
                // InternetAddress parses the text and throws AddressException on a malformed
                // address, which ends in the catch and is returned as text.
                toAddress[i] = new InternetAddress(to[i]);
            }
            MimeBodyPart mbp2 = new MimeBodyPart();
            mbp2.setContent(body, "text/html");

            Multipart mp = new MimeMultipart();
            mp.addBodyPart(mbp2);

            MimeBodyPart attachmentPart = new MimeBodyPart();

            // --  Creating attachment  --
            FileDataSource fileDataSource = new FileDataSource(dest);
            // Attaching the attachment
            attachmentPart.setDataHandler(new DataHandler(fileDataSource));
            // The attachment name is dest exactly as given, so a full path passed in becomes the
            // file name the recipient sees.
            attachmentPart.setFileName(dest);
            mp.addBodyPart(attachmentPart);
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            Date today = new Date();

            message.setContent(mp);
            message.setSubject("Sticker Print Report : " + df.format(today));
            message.setRecipients(Message.RecipientType.TO, toAddress);
            // Connects with the session's host, port and authenticator and sends; connection,
            // login and send errors all land in the catch below.
            Transport.send(message);
            data = "Email Send Successfully";
        }
        catch (Exception e)
        {
            // Callers can tell success only by comparing the result with "Email Send
            // Successfully"; anything else is an exception's toString.
            data = e.toString();
        }
        return data;
    }

    private static Session getSession()
    {
        Authenticator authenticator = new Authenticator();
        Properties properties = new Properties();
        // The submitter is taken from the same credentials the Authenticator supplies, so the two
        // cannot drift apart.
        properties.setProperty("mail.smtp.submitter", authenticator.getPasswordAuthentication().getUserName());
        properties.setProperty("mail.smtp.auth", "true");
        // Host and port can be set with the sticker.mail.host and sticker.mail.port system
        // properties; when they are absent, the defaults are used, with 587 as the STARTTLS
        // submission port.
        properties.setProperty("mail.smtp.host", System.getProperty("sticker.mail.host", "smtp.office365.com"));
        properties.setProperty("mail.smtp.port", System.getProperty("sticker.mail.port", "587"));
        properties.setProperty("mail.smtp.starttls.enable", "true");
        // Session.getInstance builds a new session on each call, so every email gets its own
        // properties and authenticator.
        return Session.getInstance(properties, authenticator);
    }

    private static class Authenticator extends javax.mail.Authenticator
    {
        private PasswordAuthentication authentication;

        public Authenticator()
        {
            // The password comes from the sticker.mail.password system property, read once when
            // the authenticator is built.
            authentication = new PasswordAuthentication("appserver@mailer.example", System.getProperty("sticker.mail.password", "YOUR_SMTP_PASSWORD"));
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication()
        {
            return authentication;
        }
    }
}
