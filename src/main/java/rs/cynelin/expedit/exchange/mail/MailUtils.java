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
import javax.mail.Message.RecipientType;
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
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Class that implements mailing utility functions.
 *
 */
public class MailUtils {
	static {
		MailcapCommandMap mcap = new MailcapCommandMap();
		mcap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mcap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mcap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mcap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
		mcap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mcap);

	};	

	private MailUtils() {
		// do not instantiate.
	}

	/**
	 * Returns an Internet address identified by its name and email address
	 *
	 * @param displayName Name of the address
	 * @param email Email address 
	 * @return InternetAddress object that contains these informations
	 * @throws AddressException - if parameter values are invalid
	 */
	public final static InternetAddress getInternetAddress(String displayName, String email) throws AddressException {
		try {
			return new InternetAddress(email, displayName, ECodePage.UTF8.getCharsetID());
		} catch (UnsupportedEncodingException e) {
			return new InternetAddress(email);
		}
	}

	/**
	 * Formats display name and mail address in standard way to put in mail message From field
	 *
	 * @param senderName Display name of user
	 * @param senderEmail Email address of user
	 * @return Formatted email display string
	 */
	public final static String formatMailFromDisplay(String senderName, String senderEmail) {
		return String.format("%s <%s>", senderName, senderEmail);
	}

	/**
	 * Sends a mail message with content as a string with no file attachments
	 *
	 * @param mailSettings        Application that contains mail settings
	 * @param mailRecipientsArray Recipient email addresses
	 * @param mailSubject         Subject of email
	 * @param mailContent         Content of email message
	 * @throws MessagingException - on error
	 */
	public static void sendMail(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject, String mailContent) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, null, false);
	}
	
	/**
	 * Sends a mail message with recipient type and content as a string with no file attachments
	 *
	 * @param mailSettings        Application that contains mail settings
	 * @param mailRecipientsArray Recipient email addresses
	 * @param mailSubject         Subject of email
	 * @param mailContent         Content of email message
	 * @param recipientType       Recipient type - cc, bcc, to, ...
	 * @throws MessagingException - on error
	 */
	public static void sendMail(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject, String mailContent, RecipientType recipientType) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, null, false,recipientType);
	}

	/**
	 * Sends a mail message with content as a HTML with no attachments
	 * 
	 * @param mailSettings        Application that contains mail settings
	 * @param mailRecipientsArray Recipient email addresses
	 * @param mailSubject         Subject of email
	 * @param mailContent         Content of email message
	 * @throws MessagingException - on error
	 */
	public static void sendMailAsHTML(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject, String mailContent) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, null, true);
	}
	
	/**
	 * Sends a mail message with file list attachments
	 *
	 * @param mailSettings        Application that contains mail settings
	 * @param mailRecipientsArray Recipient email addresses
	 * @param mailSubject         Subject of email
	 * @param mailContent         Content of email message
	 * @param attachments		  Map file names (without path) and
	 * 							  corresponding files to use as
	 * 	 						  attachments
	 * @throws MessagingException - on error
	 */
	public static void sendMailWithFileAttachments(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject, String mailContent, Map<String, File> attachments) throws MessagingException {
		sendMailWithFileAttachments(mailSettings, mailRecipientsArray, mailSubject, mailContent, attachments, false);
	}

	/**
	 * Sends a mail message with file list attachments
	 *
	 * @param mailSettings        Application that contains mail settings
	 * @param mailRecipientsArray Recipient email addresses
	 * @param mailSubject         Subject of email
	 * @param mailContent         Content of email message
	 * @param attachments		  Map file names (without path) and
	 * 							  corresponding files to use as
	 * 	 						  attachments
	 * @param sendAsHTML		  boolean indicating should message be sent as HTML
	 * @throws MessagingException - on error
	 */
	public static void sendMailWithFileAttachments(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject, String mailContent, Map<String, File> attachments, boolean sendAsHTML) throws MessagingException {
		sendMailWithFileAttachments(mailSettings,mailRecipientsArray,mailSubject,mailContent,attachments,sendAsHTML,RecipientType.TO);
	}
	
	
	/**
	 * Sends a mail message with file list attachments
	 *
	 * @param mailSettings        Application that contains mail settings
	 * @param mailRecipientsArray Recipient email addresses
	 * @param mailSubject         Subject of email
	 * @param mailContent         Content of email message
	 * @param attachments		  Map file names (without path) and
	 * 							  corresponding files to use as
	 * 	 						  attachments
	 * @param sendAsHTML		  boolean indicating should message be sent as HTML
	 * @param recipientType		  RecipientType (e.g. BCC, CC, NEWS, TO)
	 * @throws MessagingException - on error
	 */
	public static void sendMailWithFileAttachments(MailSettings mailSettings, String[] mailRecipientsArray, String mailSubject, String mailContent, Map<String, File> attachments, boolean sendAsHTML,RecipientType recipientType) throws MessagingException {

		if (mailRecipientsArray == null || mailRecipientsArray.length == 0)
			return;
		
		if (AppConfiguration.getInstance().isDebugMode()){
			System.err.println("DEBUG MODE - MAIL SHOULD BE SENT TO "+mailRecipientsArray[0]);
			return;
		}
		
		mailRecipientsArray = separateMailAddresses(mailRecipientsArray, false);
		if (mailRecipientsArray == null || mailRecipientsArray.length == 0)
			return;

		Session session = createMailSession(mailSettings);
		
		String smtpFrom = mailSettings.getSmtpAddress();
		String smtpReply = mailSettings.getSmtpReplyTo();
		String smtpAddressName = mailSettings.getSmtpFrom();

		MimeMessage message = new MimeMessage(session);
		message.setFrom(getInternetAddress(smtpAddressName, smtpFrom));
		if (smtpReply != null && smtpReply.length() != 0 && !smtpFrom.equalsIgnoreCase(smtpReply)) {
			message.setReplyTo(new Address[] {getInternetAddress(smtpReply, smtpReply)});
		}

		for (String rcpt: mailRecipientsArray) {			
			message.addRecipient(recipientType, new InternetAddress(rcpt));
		}

		message.setSubject(mailSubject, ECodePage.UTF8.getCharsetID());

		if (attachments != null && attachments.size() > 0) {
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();
			if (sendAsHTML) {
				mbp1.setContent(mailContent, "text/html; charset=" + ECodePage.UTF8.getCharsetID());
			} else {
				mbp1.setText(mailContent, ECodePage.UTF8.getCharsetID());
			}
			mp.addBodyPart(mbp1);
			for (String fileName : attachments.keySet()) {
				MimeBodyPart mbp2 = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(attachments.get(fileName));
				mbp2.setDataHandler(new DataHandler(fds));
				mbp2.setFileName(fileName);
				mp.addBodyPart(mbp2);
			}
			message.setContent(mp);
		} else {
			if (sendAsHTML) {
				message.setContent(mailContent, "text/html; charset=" + ECodePage.UTF8.getCharsetID());
			} else {
				message.setText(mailContent, ECodePage.UTF8.getCharsetID());
			}
		}
		
		// Set message sent date
		if(sendAsHTML)
			message.setSentDate(new Date());

		message.saveChanges();
		Transport.send(message);
	}

	/**
	 * Sends a mail message with file list attachments. It is used when files to be sent
	 * are encrypted before sending and their extension is changed to be possible to recognize them
	 * on the receiving side. List is Map. Map keys are file names (without path), and map values
	 * are Strings that contain encrypted data.
	 * 
	 * @param mailSettings - mail settings to use
	 * @param recipientsArray - email addresses of recipients
	 * @param mailSubject - subject of mail
	 * @param mailContent - text of email message
	 * @param attachments - Map containing file names mapped with their content.
	 * 						Strings that are the member of this Map are already 
	 * 						encrypted with the EIT IDS key and their content type is text/plain
	 * @throws MessagingException - on error
	 */
	public static void sendMailWithEitAttachments(MailSettings mailSettings, String[] recipientsArray, String mailSubject, String mailContent, Map<String,String> attachments) throws MessagingException {
		sendMailWithEitAttachments(mailSettings, recipientsArray, mailSubject, mailContent, attachments, RecipientType.TO);
	}

	/**
	 * Sends a mail message with file list attachments. It is used when files to be sent
	 * are encrypted before sending and their extension is changed to be possible to recognize them
	 * on the receiving side. List is Map. Map keys are file names (without path), and map values
	 * are Strings that contain encrypted data.
	 * 
	 * @param mailSettings - mail settings to use
	 * @param recipientsArray - email addresses of recipients
	 * @param mailSubject - subject of mail
	 * @param mailContent - text of email message
	 * @param attachments - Map containing file names mapped with their content.
	 * 						Strings that are the member of this Map are already 
	 * 						encrypted with the EIT IDS key and their content type is text/plain
	 * @param recipientType - type of recipient address to be used - choose between RecipientType.TO and RecipientType.CC
	 * @throws MessagingException - on error
	 */
	public static void sendMailWithEitAttachments(MailSettings mailSettings, String[] recipientsArray, String mailSubject, String mailContent, Map<String,String> attachments, Message.RecipientType recipientType) throws MessagingException {

		if (AppConfiguration.getInstance().isDebugMode())
			return;
		
		if (recipientsArray == null || recipientsArray.length == 0)
			return;
		
		recipientsArray = separateMailAddresses(recipientsArray, false);
		if (recipientsArray == null || recipientsArray.length == 0)
			return;		

		Session session = createMailSession(mailSettings);
		MimeMessage message = new MimeMessage(session);
		
		String smtpFrom = mailSettings.getSmtpAddress();
		String smtpReply = mailSettings.getSmtpReplyTo();
		String smtpAddressName = mailSettings.getSmtpFrom();

		
		message.setFrom(getInternetAddress(smtpAddressName, smtpFrom));
		if (smtpReply != null && smtpReply.length() != 0 && !smtpFrom.equalsIgnoreCase(smtpReply)) {
			message.setReplyTo(new Address[] {getInternetAddress(smtpReply, smtpReply)});
		}
		for (String rcpt: recipientsArray) {			
			message.addRecipient(recipientType, new InternetAddress(rcpt));
		}
		
		message.setSubject(mailSubject);
				
		if (attachments != null && attachments.size() > 0) {
			Multipart mp = new MimeMultipart();
			MimeBodyPart mbp1 = new MimeBodyPart();

			mbp1.setText(mailContent, ECodePage.UTF8.getCharsetID());
			mp.addBodyPart(mbp1);
						
			for (String fileName : attachments.keySet()) {
				MimeBodyPart mbp2 = new MimeBodyPart();
				mbp2.setContent(attachments.get(fileName), "text/plain; charset=" + ECodePage.UTF8.getCharsetID());
				mbp2.setFileName(fileName);
				mp.addBodyPart(mbp2);
			}
			message.setContent(mp);
		} else {
			message.setText(mailContent, ECodePage.UTF8.getCharsetID());
		}
		
		// Obavezno setovati datum slanja poruke		
		message.setSentDate(new Date());

		message.saveChanges();
		Transport.send(message);
	}
	
	/**
	 * Splits the string received that contains comma or semicolon or space separated strings. 
	 *
	 * @param  recepientsEmails String that contains possible emails separated by semicolon or comma
	 * @param excludeInvalidAddresses Boolean indicating if invalid addresses should be excluded from the result 
	 * @return Separated email addresses filtered from the string received as a parameter
	 */	
	public static String[] separateMailAddresses(String recepientsEmails, boolean excludeInvalidAddresses){
		if (recepientsEmails == null || recepientsEmails.trim().length() == 0)
			return new String[0];
		else
			return separateMailAddresses(new String[]{recepientsEmails}, excludeInvalidAddresses);
	}

	/**
	 * Splits array of strings received that contain comma or semicolon or space separated strings.
	 *
	 * @param recepientsEmailsArray String array that may contain emails separated by space, semicolon or comma
	 * @param excludeInvalidAddresses Boolean indicating if invalid addresses should be excluded from the result
	 * @return Separated email addresses received as a parameter
	 */	
	public static String[] separateMailAddresses(String[] recepientsEmailsArray, boolean excludeInvalidAddresses){

		if (recepientsEmailsArray == null || recepientsEmailsArray.length == 0)
			return new String[0];

		String delimiters = "[;,\\s]";
		List<String> result = new ArrayList<String>();
		for(String recepientsEmails:recepientsEmailsArray){
			String tokens[] = recepientsEmails.split(delimiters);
			if (tokens!=null && tokens.length!=0){
				for (String token:tokens){
					if (token != null) {
						String trimmed = token.trim();
						if (trimmed.length()!= 0) {
							if(excludeInvalidAddresses)  {
								try{
									InternetAddress addr = new InternetAddress(trimmed);
									addr.validate();
									result.add(trimmed);
								} catch(Exception e) {
									// invalid
								}
							} else {
								result.add(trimmed);
							}
						}
					}
				}
			}
		}
		String [] retVal = new String[result.size()];
		retVal = result.toArray(retVal);
		return retVal;
	}

	/**
	 * Check mail for ability of reading and accessing inbox mail
	 *
	 * @param mailSettings Application that contains mail settings
	 * @return True if mail reading chosen username and password are OK
	 * @throws MessagingException on any error
	 */
	public static final boolean checkMailRead(MailSettings mailSettings) throws MessagingException {

		Session session = createMailSession(mailSettings);
		
		boolean useSSLTLS = mailSettings.getSmtpSSLTLS();
		String imapHost = mailSettings.getImapHost();
		int port = mailSettings.getImapPort();
		
		String smtpUser = mailSettings.getSmtpUser();
		String smtpPassword = mailSettings.getSmtpPass();
			
		Store store = session.getStore(useSSLTLS?"imaps":"imap");
		try {
			if (!store.isConnected()) {
				store.connect(imapHost, port, smtpUser, smtpPassword);
			}
			Folder folder = store.getFolder("inbox");
			if (folder == null) {
				return false;
			}
			folder.open(Folder.READ_WRITE);
			folder.close(false);
			return true;
		} finally {
			store.close();
		}
	}
	
	private static Session createMailSession(MailSettings mailSettings) {
		
		Properties prop = new Properties();

		final String smtpUser = mailSettings.getSmtpUser();
		final String smtpPass = mailSettings.getSmtpPass();
		final String smtpHost = mailSettings.getSmtpHost();
		final String imapHost = mailSettings.getImapHost();
		final int smtpPort = mailSettings.getSmtpPort();
		final int imapPort = mailSettings.getImapPort();		

		/* 	
		 * CUSTOM CONFIGURATIONS 
		 */
		
		if (WorkspaceUtils.isConfiguredFor(null,ECustomer.CITY_EXPRESS_SERBIA)){				

			// Properties to be set for CE customer

			prop.put("mail.transport.protocol", "smtps");
			prop.put("mail.smtp.starttls.enable", "true");
			
			prop.put("mail.smtp.ssl.protocols","TLSv1.2");			
			
			prop.put("mail.store.protocol", "imaps");
			prop.put("mail.imap.starttls.enable", "true");
			prop.put("mail.imap.ssl.enable", "true");
			prop.put("mail.imap.ssl.protocols","TLSv1.2");
			prop.put("mail.imaps.ssl.protocols","TLSv1.2");
			prop.put("mail.imap.socketFactory.class","javax.net.ssl.SSLSocketFactory");
						
			prop.put("mail.smtp.host", smtpHost);
			prop.put("mail.smtp.user", smtpUser);
			prop.put("mail.smtp.password", smtpPass);
			prop.put("mail.smtp.port", smtpPort);
			prop.put("mail.smtp.auth","true");
			prop.put("mail.smtp.socketFactory.port", smtpPort); 
			prop.put("mail.imap.socketFactory.port", imapPort); 
			prop.put("mail.smtp.socketFactory.fallback",Boolean.toString(false)); 

			prop.put("mail.smtp.connectiontimeout",20000);
			prop.put("mail.smtp.timeout", 20000);
			

			prop.setProperty("mail.imap.connectiontimeout", Integer.toString(30000));
			prop.setProperty("mail.imap.timeout", Integer.toString(30000));
			// Remove SSL socket factory
			prop.remove("mail.smtp.socketFactory.class");		
			prop.put("mail.imap.auth.plain.disable", "true");
			prop.put("mail.imaps.auth.plain.disable", "true");
		} else {
			
			boolean smtpAuth = mailSettings.getSmtpAuth();
			boolean smtpSTARTTLS = mailSettings.getSmtpSTARTTLS();
			boolean smtpSSLTLS = mailSettings.getSmtpSSLTLS();			
			
			prop.put("mail.store.protocol", (smtpSTARTTLS?"imaps":"imap"));
			prop.put("mail.smtp.starttls.enable", Boolean.toString(smtpSTARTTLS));
			prop.put("mail.imap.starttls.enable", Boolean.toString(smtpSTARTTLS));
						
			prop.put("mail.smtp.ssl.enable", Boolean.toString(smtpSSLTLS));
			prop.put("mail.imap.ssl.enable", Boolean.toString(smtpSSLTLS));
			if(smtpSSLTLS){
				prop.put("mail.smtp.ssl.protocols","TLSv1.2");
				prop.put("mail.imap.ssl.protocols","TLSv1.2");
				prop.put("mail.imaps.ssl.protocols","TLSv1.2");
				if(!WorkspaceUtils.isConfiguredFor(null,ECustomer.CITY_EXPRESS_SERBIA))
					prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				prop.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}
					
			prop.put("mail.smtp.host", smtpHost);
			prop.put("mail.smtp.user", smtpUser);
			prop.put("mail.smtp.password", smtpPass);
			prop.put("mail.smtp.port", smtpPort);
			prop.put("mail.smtp.auth",Boolean.toString(smtpAuth));
			prop.put("mail.smtp.socketFactory.port", smtpPort); 
			prop.put("mail.imap.socketFactory.port", imapPort); 
			prop.put("mail.smtp.socketFactory.fallback",Boolean.toString(false)); 

			prop.put("mail.smtp.connectiontimeout",20000);
			prop.put("mail.smtp.timeout",20000);
			
			prop.setProperty("mail.imap.connectiontimeout", Integer.toString(30000));
			prop.setProperty("mail.imap.timeout", Integer.toString(30000));
			
			if(WorkspaceUtils.isConfiguredFor(null,ECustomer.CITY_EXPRESS_SERBIA)){
				// Remove SSL socket factory
				prop.remove("mail.smtp.socketFactory.class");		
			}
		}
			
		return Session.getInstance(prop, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(smtpUser, smtpPass);
			}
		});
	} 
	
}
