package rs.cynelin.expedit.exchange.mail;

import e10.MailSettings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import rs.cynelin.expedit.common.types.ECodePage;

@SuppressWarnings({"nls"})
public class MailUtils {

	private MailUtils() {
	}
	
	static {
        // Runs once on class load and replaces the JVM-wide default CommandMap, so every part type
        // sent below has a content handler.
        MailcapCommandMap mcap = new MailcapCommandMap();
        
        mcap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mcap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mcap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        // Marked as fallback so any multipart subtype is handled by the mixed handler.
        mcap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
        mcap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        
        CommandMap.setDefaultCommandMap(mcap);
	}
	
	/* Public methods */
	
	/**
	 * Create internet address with Display Name and Mail Alias
	 * @param displayName
	 * @param mailAddress
	 * @return
	 * @throws AddressException
	 */
	public final static InternetAddress getInternetAddress( String displayName, String mailAddress) throws AddressException {
		try {
			// The display name is encoded as UTF-8; if that charset were unsupported the address
			// is used without a display name.
			return new InternetAddress(mailAddress, displayName, ECodePage.UTF8.getCharsetID());
		} catch (UnsupportedEncodingException e) {
			return new InternetAddress(mailAddress);
		}
	}
	
	/**
	 * Create formated String
	 * @param displayName
	 * @param mailAddress
	 * @return
	 */
	public final static String formatMailFromDisplay(String displayName, String mailAddress) {
		// ("Desk", "addr") gives "Desk <addr>"; a null argument is printed as "null".
		String string = String.format("%s <%s>", displayName, mailAddress);
		return string;
	}
	
	/* SEND MAIL */
	
	/**
	 * Send mail.
	 * @param mailSettings
	 * @param mailRecipientsArray
	 * @param mailSubject
	 * @param mailContent
	 * @throws MessagingException
	 */
	public static void sendMail(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject,
			String mailContent) throws MessagingException {
		// Plain text without attachments, sent to the To recipients.
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, null, false);
	}
	
	/**
	 * Send mail.
	 * @param mailSettings
	 * @param mailRecipientsArray
	 * @param mailSubject
	 * @param mailContent
	 * @param recipientType
	 * @throws MessagingException
	 */
	public static void sendMail(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject,
			String mailContent, Message.RecipientType recipientType) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, null, false, recipientType);
	}
	
	/**
	 * Send HTML mail.
	 * @param mailSettings
	 * @param mailRecipientsArray
	 * @param mailSubject
	 * @param mailContent
	 * @throws MessagingException
	 */
	public static void sendMailAsHTML(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject,
			String mailContent) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, null, true);
	}
	
	/**
	 * 
	 * @param mailSettings
	 * @param mailRecipientsArray
	 * @param mailSubject
	 * @param mailContent
	 * @param attachments
	 * @throws MessagingException
	 */
	public static void sendMailWithFileAttachments(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject,
			String mailContent, Map<String, File> attachments) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, attachments, false);
	}

	/**
	 * 
	 * @param mailSettings
	 * @param mailRecipientsArray
	 * @param mailSubject
	 * @param mailContent
	 * @param attachments
	 * @param asHtml
	 * @throws MessagingException
	 */
	public static void sendMailWithFileAttachments(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject,
			String mailContent, Map<String, File> attachments, boolean asHtml) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, attachments, asHtml, Message.RecipientType.TO);
	}

	/**
	 * Send mail.
	 * @param mailSettings
	 * @param mailRecipientsArray
	 * @param mailSubject
	 * @param mailContent
	 * @param attachments
	 * @param asHtml
	 * @param recipientType
	 * @throws MessagingException
	 */
	public static void sendMailWithFileAttachments(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject,
			String mailContent, Map<String, File> attachments, boolean asHtml, Message.RecipientType recipientType) throws MessagingException {
		// Sends nothing, silently, when there are no recipients.
		if (mailRecipientsArray == null || mailRecipientsArray.length == 0)
			return;
		
		// Entries may hold several addresses joined by ';', ',' or whitespace; invalid ones are
		// kept and fail below.
		String[] recpts = separateMailAddresses(mailRecipientsArray, false);
		if (recpts == null || recpts.length == 0)
			return;
		
		Session session = createMailSession(mailSettings);
		String smtpAddress = mailSettings.getSmtpAddress();
		String smtpReplyTo = mailSettings.getSmtpReplyTo();
		String smtpFrom = mailSettings.getSmtpFrom();
		
		// Create a message
		MimeMessage mimeMessage = new MimeMessage(session);
		// Set the from address
		mimeMessage.setFrom(getInternetAddress(smtpFrom, smtpAddress));
		
		// Set reply-to address
		// Add reply to only if is different than from
		if (smtpReplyTo != null && smtpReplyTo.length() != 0 && !smtpAddress.equalsIgnoreCase(smtpReplyTo)) {
			// Reply-To is only added when it differs from the sender address, ignoring case;
			// smtpAddress must not be null here.
			Address[] replyTo = new Address[1];
			String replyToAddr = smtpReplyTo;
			replyTo[0] = getInternetAddress(replyToAddr , replyToAddr);
			mimeMessage.setReplyTo(replyTo);
		}
		
		// Set recipients
		for (String rcpt : recpts) {
			// Every recipient gets the same type; a malformed address throws AddressException and
			// nothing is sent.
			mimeMessage.addRecipient(recipientType, new InternetAddress(rcpt));
		}
		
		// Set subject
		mimeMessage.setSubject(mailSubject, ECodePage.UTF8.getCharsetID());
		
		// If attachment exists
		if (attachments != null && attachments.size() > 0) {
			// Create multiparts
			Multipart mp = new MimeMultipart();
			// First, set the message
			MimeBodyPart mbp1 = new MimeBodyPart();
			if (asHtml) {
				mbp1.setContent(mailContent, "text/html; charset=" + ECodePage.UTF8.getCharsetID());
			} else {
				mbp1.setText(mailContent , ECodePage.UTF8.getCharsetID());
			}
			mp.addBodyPart(mbp1);
			// Then, set all attachments
			for (String fileName : attachments.keySet()) {
				MimeBodyPart mbp2 = new MimeBodyPart();
				// attach file
				FileDataSource fds = new FileDataSource(attachments.get(fileName));
				mbp2.setDataHandler(new DataHandler(fds));
				mbp2.setFileName(fileName);
				// attach
				mp.addBodyPart(mbp2);
			}
			// set content to attached sent file
			mimeMessage.setContent(mp);
		} else {
			if (asHtml) {
				mimeMessage.setContent(mailContent, "text/html; charset=" + ECodePage.UTF8.getCharsetID());
			} else {
				mimeMessage.setText(mailContent , ECodePage.UTF8.getCharsetID());
			}
		}

		// Only HTML messages get an explicit sent date here.
		if (asHtml) {
			mimeMessage.setSentDate(new Date());
		}
		
		// Computes the MIME headers from the content set above before sending.
		mimeMessage.saveChanges();
		
		// Finally, send the message
		Transport.send(mimeMessage);
	}
	
	/**
	 * 
	 * @param mailSettings
	 * @param recipientsArray
	 * @param subject
	 * @param message
	 * @param attachments
	 * @throws MessagingException
	 */
	public static void sendMailWithEitAttachments(MailSettings mailSettings, String[] recipientsArray, String subject, String message,
			Map<String, String> attachments) throws MessagingException {
		sendMailWithEitAttachments(mailSettings, recipientsArray, subject, message, attachments, Message.RecipientType.TO);
	}

	/**
	 * 
	 * @param mailSettings
	 * @param recipientsArray
	 * @param subject
	 * @param message
	 * @param attachments
	 * @param recipientType
	 * @throws MessagingException
	 */
	public static void sendMailWithEitAttachments(MailSettings mailSettings, String[] recipientsArray, String subject, String message,
			Map<String, String> attachments, Message.RecipientType recipientType) throws MessagingException {
		// Sends in-memory text attachments; unlike the file variant the subject has no explicit
		// charset and a sent date is always set.
		if (recipientsArray == null || recipientsArray.length == 0)
			return;
		
		String[] recpts = separateMailAddresses(recipientsArray, false);
		if (recpts == null || recpts.length == 0)
			return;
		
		Session session = createMailSession(mailSettings);
		// Create a message
		MimeMessage mimeMessage = new MimeMessage(session);
		String smtpAddress = mailSettings.getSmtpAddress();
		String smtpReplyTo = mailSettings.getSmtpReplyTo();
		// Set the from address
		mimeMessage.setFrom(getInternetAddress(mailSettings.getSmtpFrom(), smtpAddress));
		// Add reply to only if is different than from
		if (smtpReplyTo != null && smtpReplyTo.length() != 0 && !smtpAddress.equalsIgnoreCase(smtpReplyTo)) {
			Address[] replyTo = new Address[1];
			replyTo[0] = getInternetAddress(smtpReplyTo, smtpReplyTo);
			mimeMessage.setReplyTo(replyTo);
		}
		// Set recipients
		for (String rcpt : recpts) {
			mimeMessage.addRecipient(recipientType, new InternetAddress(rcpt));
		}
		// Set subject
		mimeMessage.setSubject(subject);
		// If attachment exists
		if (attachments != null && attachments.size() > 0) {
			// Create multiparts
			Multipart mp = new MimeMultipart();
			// First, set the message
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setText(message , ECodePage.UTF8.getCharsetID());
			mp.addBodyPart(mbp1);
			// Then, set all attachments
			for (String fileName : attachments.keySet()) {
				MimeBodyPart mbp2 = new MimeBodyPart();
				// attach data to file
				mbp2.setContent(attachments.get(fileName), "text/plain; charset=" + ECodePage.UTF8.getCharsetID());
				mbp2.setFileName(fileName);
				// attach
				mp.addBodyPart(mbp2);
			}
			// set content to attached sent file
			mimeMessage.setContent(mp);
		} else {
			mimeMessage.setText(message , ECodePage.UTF8.getCharsetID());
		}
		mimeMessage.setSentDate(new Date());
		mimeMessage.saveChanges();
		// Finally, send the message
		Transport.send(mimeMessage);
	}
	
	/**
	 * 
	 * @param addresses
	 * @param excludeInvalidAddresses
	 * @return
	 */
	public static String[] separateMailAddresses(String addresses, boolean excludeInvalidAddresses) {
		// A null or blank string yields an empty array.
		if (addresses == null || addresses.trim().length() == 0) {
			return new String[0];
		}
		return separateMailAddresses(new String[] {addresses}, excludeInvalidAddresses);
	}
	
	/**
	 * 
	 * @param addresses
	 * @param excludeInvalidAddresses
	 * @return
	 */
	public static String[] separateMailAddresses(String[] addresses, boolean excludeInvalidAddresses) {
		if (addresses == null || addresses.length == 0) {
			return new String[0];
		}
		
		// Splits on any single ';', ',' or whitespace, e.g. "a; b,c" gives "a", "", "b", "c", and
		// the empty part is dropped below.
		String separators = "[;,\\s]";
		List<String> list = new ArrayList<String>();
		for (String entry : addresses) {
			String[] split = entry.split(separators);
			if (split == null || split.length == 0)
				continue;
			for (String part : split) {
				if (part == null)
					continue;
				String addr = part.trim();
				if (addr.length() != 0) {
					// With validation on, addresses that fail strict parsing are dropped without
					// any error.
					if (excludeInvalidAddresses) {
						try {
							InternetAddress internetAddress = new InternetAddress(addr);
							internetAddress.validate();
							list.add(addr);
						} catch (Exception e) {
							// do not add address if invalid, exclude it
						}
					} else {
						list.add(addr);
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}
	
	// Returns true once the inbox opens read-write; login or connection failures throw instead of
	// returning false.
	public static final boolean checkMailRead(MailSettings mailSettings) throws MessagingException {
		Session session = createMailSession(mailSettings);
		boolean ssltls = mailSettings.getSmtpSSLTLS();
		String imapHost = mailSettings.getImapHost();
		int imapPort = mailSettings.getImapPort();
		String username = mailSettings.getSmtpUser();
		String password = mailSettings.getSmtpPass();
		
		// IMAP over SSL is chosen by the SSL/TLS flag, using the SMTP user and password.
		Store store = session.getStore( ssltls ? "imaps" : "imap");
		
		try {
			if( !store.isConnected() ) {
				store.connect(imapHost, imapPort, username, password);
			}
			
			// Try and retrieve the named folder
			Folder folder = store.getFolder("inbox");
			if (folder==null) {
				// could not retrieve inbox
				return false;
			}
			
			folder.open(Folder.READ_WRITE);
			folder.close(false);
			
			return true;
		} finally {
			if (store.isConnected()) {
				store.close();
			}
		}
	}
	
	/**
	 * Creates {@link Session} based on {@linkplain MailSettings} instance supplied
	 * @return
	 */
	private static Session createMailSession(MailSettings mailSettings) {
        // Sets the SMTP mail properties needed to connect
        Properties props = new Properties();
        String smtpUser = mailSettings.getSmtpUser();
        String smtpPass = mailSettings.getSmtpPass();

        
        String smtpHost = mailSettings.getSmtpHost();
        String imapHost = mailSettings.getImapHost();
        
        int smtpPort = mailSettings.getSmtpPort();
        int imapPort = mailSettings.getImapPort();
        
        boolean smtpAuth = mailSettings.getSmtpAuth();
        boolean startTLS = mailSettings.getSmtpSTARTTLS();
        boolean sslTLS = mailSettings.getSmtpSSLTLS();

    	props.put("mail.store.protocol", startTLS ? "imaps" : "imap");

        props.put("mail.smtp.starttls.enable", Boolean.toString(startTLS));
        props.put("mail.imap.starttls.enable", Boolean.toString(startTLS));
        props.put("mail.smtp.ssl.enable", Boolean.toString(sslTLS));
        props.put("mail.imap.ssl.enable", Boolean.toString(sslTLS));
        
        // With SSL/TLS the sockets are opened as SSL from the start on the configured ports.
        if (sslTLS) {
        	// add bridge for ssl smtp port
        	props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        	props.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.user", smtpUser);
        props.put("mail.smtp.password", smtpPass);
        props.put("mail.smtp.port", smtpPort);
        props.put("mail.smtp.auth", Boolean.toString(smtpAuth));
        props.put("mail.smtp.socketFactory.port", smtpPort);
        props.put("mail.imap.socketFactory.port", imapPort);
        // An SSL handshake failure is not retried over a plain socket.
        props.put("mail.smtp.socketFactory.fallback", Boolean.toString(false));
        // SMTP waits 20 s to connect and per operation, IMAP 30 s.
        props.put("mail.smtp.connectiontimeout", 20 * 1000);
        props.put("mail.smtp.timeout", 20 * 1000);
        props.setProperty("mail.imap.connectiontimeout", Integer.toString(30 * 1000));
        props.setProperty("mail.imap.timeout", Integer.toString(30 * 1000));

        // Each call builds a new session whose authenticator answers SMTP and IMAP logins with the
        // SMTP credentials.
        Session session = Session.getInstance(props,
                new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(smtpUser, smtpPass);
                        }
        });
        return session;
	}
	
}
