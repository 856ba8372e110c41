/*
 * Runs MailUtils end to end against an in-process GreenMail server. One server with four listeners
 * is shared by the whole class, and its certificate replaces the JVM-wide default SSL context so
 * that SMTPS and IMAPS connections trust it. Each test starts from emptied mailboxes, builds
 * MailSettings through settings() or the factory, calls a MailUtils send or check method, and
 * reads back what arrived through received(), which waits for and counts the messages. The server
 * and the replaced SSL context are shared static state, so stopMailServer restores the earlier
 * default context before stopping the server.
 */
package rs.cynelin.expedit.exchange.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import e10.EndOfTheDayReport;
import e10.MailSettings;
import jakarta.mail.Address;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.testsupport.TestConfiguration;
import rs.cynelin.expedit.testsupport.TestRecords;

/**
 * MailUtils against GreenMail in this JVM on 127.0.0.1 (SMTP, SMTPS, IMAP, IMAPS on free ports),
 * reading what arrived in the mailboxes. GreenMail's own certificate is made the trusted one of the default SSL context for this class.
 */
public class MailUtilsTest {

	/**
	 * The login GreenMail accepts; settings() passes it as the SMTP user and password, and
	 * checkMailRead's test shows that the same pair logs in to IMAP.
	 */
	private static final String USER = "expedit";
	private static final String PASSWORD = "Tajna-123";
	/**
	 * The address registered for that login and used as the sender; the tests check the From
	 * header against it.
	 */
	private static final String SENDER = "expedit@mail.test";

	/**
	 * Started in startMailServer and stopped in stopMailServer; tests reach it only through its
	 * ports and mailboxes.
	 */
	private static GreenMail s_greenMail;
	/**
	 * The default SSL context found before this class replaced it, kept so that stopMailServer can
	 * put it back for later test classes in the same JVM.
	 */
	private static SSLContext s_defaultSSLContext;

	@BeforeClass
	public static void startMailServer() throws Exception {
		// Each setup uses port 0, so each of the four listeners takes a free port, which the tests
		// read later through getSmtp(), getImaps() and the like.
		s_greenMail = new GreenMail(new ServerSetup[] { setup(ServerSetup.PROTOCOL_SMTP), setup(ServerSetup.PROTOCOL_SMTPS),
				setup(ServerSetup.PROTOCOL_IMAP), setup(ServerSetup.PROTOCOL_IMAPS) });
		// Creates the account the client logs in with; the recipient mailboxes the tests read are
		// not registered here.
		s_greenMail.setUser(SENDER, USER, PASSWORD);
		s_greenMail.start();

		// Loads the key store packaged in the GreenMail jar through GreenMail's own class loader;
		// its certificate becomes the only trust anchor of the new context.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = GreenMail.class.getClassLoader().getResourceAsStream("greenmail.p12")) {
			keyStore.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// Only trust managers are given and no key managers, because the client has to trust the
		// server, not present a certificate of its own.
		context.init(null, trust.getTrustManagers(), null);
		// The previous default must be read before setDefault; read afterwards, it would be the
		// new context and could not be restored.
		s_defaultSSLContext = SSLContext.getDefault();
		SSLContext.setDefault(context);
	}

	private static ServerSetup setup(String protocol) {
		// Every listener binds to loopback on port 0, so a free port is chosen when the server
		// starts.
		return new ServerSetup(0, "127.0.0.1", protocol);
	}

	@AfterClass
	public static void stopMailServer() {
		// Both checks cover a startMailServer that failed partway, leaving either field null;
		// JUnit still runs @AfterClass in that case.
		if (s_defaultSSLContext != null)
			SSLContext.setDefault(s_defaultSSLContext);
		if (s_greenMail != null)
			s_greenMail.stop();
	}

	@Before
	public void emptyMailboxes() throws Exception {
		// received() counts every message on the server, so mail left over from an earlier test
		// would break its exact count.
		s_greenMail.purgeEmailFromAllMailboxes();
	}

	/** Settings of the program's default, pointed at the plain SMTP and IMAP ports. */
	private static MailSettings settings() {
		// Built anew on each call, so a test can change its copy without affecting other tests.
		MailSettings settings = DataTypesFactory.createDefaultMailSettings();
		settings.setSmtpHost("127.0.0.1");
		settings.setSmtpPort(s_greenMail.getSmtp().getPort());
		settings.setImapHost("127.0.0.1");
		settings.setImapPort(s_greenMail.getImap().getPort());
		settings.setSmtpUser(USER);
		settings.setSmtpPass(PASSWORD);
		settings.setSmtpAddress(SENDER);
		settings.setSmtpFrom("Expedit Otprema");
		settings.setSmtpReplyTo("otprema@mail.test");
		return settings;
	}

	private static MimeMessage[] received(int count) {
		// Waits up to five seconds for count messages across all mailboxes; each recipient's
		// mailbox holds its own copy, so one send to two addresses counts as 2.
		assertTrue(s_greenMail.waitForIncomingEmail(5000, count));
		MimeMessage[] messages = s_greenMail.getReceivedMessages();
		// The count must match exactly: an extra message, such as a duplicate send, fails here
		// even though the wait succeeded.
		assertEquals(count, messages.length);
		return messages;
	}

	/**
	 * Keeps bare addresses without personal names, in a set, so order and duplicates do not matter
	 * when comparing; any element that is not an InternetAddress fails the cast.
	 */
	private static Set<String> addresses(Address[] addresses) {
		Set<String> result = new HashSet<String>();
		for (Address address : addresses)
			result.add(((InternetAddress) address).getAddress());
		return result;
	}

	@Test
	public void plainMailReachesEachRecipientOfTheList() throws Exception {
		// One array element holds two addresses joined by a semicolon and a space;
		// separateMailAddresses must split it into two trimmed addresses.
		String[] recipients = { "petar@mail.test; marko@mail.test" };
		assertArrayEquals(new String[] { "petar@mail.test", "marko@mail.test" }, MailUtils.separateMailAddresses(recipients, false));

		// The subject and body contain non-ASCII letters, so the assertions also check that the
		// text survives encoding.
		MailUtils.sendMail(settings(), recipients, "Izveštaj za 12.03.", "Pošiljke su predate.\nPozdrav");

		// Two copies arrive, one per mailbox, and each lists both recipients, which shows that one
		// message went to the whole list rather than one message per address.
		for (MimeMessage message : received(2)) {
			assertEquals(new HashSet<String>(Arrays.asList("petar@mail.test", "marko@mail.test")), addresses(message.getAllRecipients()));
			InternetAddress from = (InternetAddress) message.getFrom()[0];
			assertEquals(SENDER, from.getAddress());
			assertEquals("Expedit Otprema", from.getPersonal());
			assertEquals(Collections.singleton("otprema@mail.test"), addresses(message.getReplyTo()));
			assertEquals("Izveštaj za 12.03.", message.getSubject());
			assertTrue(message.isMimeType("text/plain"));
			// After SMTP transfer the body ends its lines with CRLF, so they are turned back into
			// newlines before comparing with the sent text.
			assertEquals("Pošiljke su predate.\nPozdrav", ((String) message.getContent()).replace("\r\n", "\n"));
		}
		// Checks that each recipient got exactly one copy, which the total of two alone would not
		// prove.
		for (String mailbox : new String[] { "petar@mail.test", "marko@mail.test" })
			assertEquals(1, s_greenMail.findReceivedMessages(user -> mailbox.equals(user.getEmail()), message -> true).count());
	}

	@Test
	public void htmlMail() throws Exception {
		MailUtils.sendMailAsHTML(settings(), new String[] { "petar@mail.test" }, "Obaveštenje", "<html><body><b>Pošiljka</b> je stigla.</body></html>");

		MimeMessage message = received(1)[0];
		assertTrue(message.isMimeType("text/html"));
		assertEquals("<html><body><b>Pošiljka</b> je stigla.</body></html>", message.getContent());
		// The send must set the Date header.
		assertTrue(message.getSentDate() != null);
	}

	@Test
	public void fileAttachment() throws Exception {
		// The temporary file is deleted on JVM exit; its CSV text uses CRLF line ends, which the
		// attachment must keep byte for byte.
		File file = File.createTempFile("cif", ".csv");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, "688;021;1100000001;\r\n688;021;1100000002;\r\n", StandardCharsets.UTF_8);

		// The map key becomes the attachment's file name, whatever the temporary file itself is
		// called.
		MailUtils.sendMailWithFileAttachments(settings(), new String[] { "petar@mail.test" }, "CIF", "U prilogu je CIF.",
				Collections.singletonMap("RS_20240312.csv", file));

		Multipart multipart = (Multipart) received(1)[0].getContent();
		// Two parts: the body text first, then the one attachment.
		assertEquals(2, multipart.getCount());
		assertEquals("U prilogu je CIF.", multipart.getBodyPart(0).getContent());
		Part attachment = multipart.getBodyPart(1);
		assertEquals("RS_20240312.csv", attachment.getFileName());
		assertEquals("688;021;1100000001;\r\n688;021;1100000002;\r\n", IOUtils.toString(attachment.getInputStream(), StandardCharsets.UTF_8));
	}

	@Test
	public void eitAttachmentDecryptsToTheReport() throws Exception {
		EndOfTheDayReport report = TestRecords.report();
		// Builds the attachment text the way an end-of-day request is built: the report is wrapped
		// by prepareRequest with the EOBD action code and then encrypted.
		String eit = CipherUtils.encrypt(CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, report));

		MailUtils.sendMailWithEitAttachments(settings(), new String[] { "petar@mail.test", "marko@mail.test" }, "EOBD 4711", "Dnevni izveštaj",
				Collections.singletonMap("4711_20240312.eit", eit));

		for (MimeMessage message : received(2)) {
			Multipart multipart = (Multipart) message.getContent();
			Part attachment = multipart.getBodyPart(1);
			assertEquals("4711_20240312.eit", attachment.getFileName());
			// Reverses those steps on each received attachment: it decrypts the text, then parses
			// it back into an action code and a record.
			CommunicationDataManager data = new CommunicationDataManager(CipherUtils.decrypt((String) attachment.getContent()));
			assertEquals(ECommunicationActionCode.EOBD, data.getActionCode());
			EndOfTheDayReport arrived = (EndOfTheDayReport) data.getRecord();
			// Equal XML text of the whole report shows a lossless round trip; the receiver-name
			// check adds a field with Serbian Latin letters, which an encoding slip would mangle.
			assertEquals(report.xmlText(), arrived.xmlText());
			assertEquals("Đorđe Šćekić", arrived.getShipmentArray(1).getReceiver().getName());
		}
	}

	@Test
	public void checkMailReadLogsInToTheInbox() throws Exception {
		// Succeeds only if the IMAP login to the inbox works with these settings.
		assertTrue(MailUtils.checkMailRead(settings()));

		MailSettings wrong = settings();
		// Only the SMTP password is changed, yet the IMAP login fails, so checkMailRead logs in
		// with the SMTP credentials.
		wrong.setSmtpPass("pogrešna");
		try {
			MailUtils.checkMailRead(wrong);
			fail("login with a wrong password");
		} catch (AuthenticationFailedException e) {
			// expected
		}
	}

	@Test
	public void sslSettingsUseSmtpsAndImaps() throws Exception {
		// The factory settings point at the SMTPS and IMAPS ports, so both the send and the inbox
		// check must succeed over TLS; the trust set up in startMailServer lets the handshakes
		// pass.
		MailSettings settings = DataTypesFactory.createMailSettings("127.0.0.1", s_greenMail.getSmtps().getPort(), "127.0.0.1",
				s_greenMail.getImaps().getPort(), false, true, true, USER, PASSWORD, SENDER, SENDER, "Expedit");

		MailUtils.sendMail(settings, new String[] { "petar@mail.test" }, "SSL", "Preko SSL veze.");

		assertEquals("Preko SSL veze.", received(1)[0].getContent());
		assertTrue(MailUtils.checkMailRead(settings));
	}

	@Test
	public void debugModeSendsNothing() throws Exception {
		// Debug mode is on only for the two sends; restore runs in finally, so other tests see the
		// normal configuration even if a send throws.
		TestConfiguration.load("config.properties", "DEBUG_MODE=true\n");
		try {
			MailUtils.sendMail(settings(), new String[] { "petar@mail.test" }, "Debug", "Poruka.");
			MailUtils.sendMailWithEitAttachments(settings(), new String[] { "petar@mail.test" }, "Debug", "Poruka.",
					Collections.singletonMap("4711.eit", CipherUtils.encrypt("EOBD;")));
		} finally {
			TestConfiguration.restore();
		}
		// Waits a full second and expects nothing at all to have arrived, from either the plain
		// send or the attachment send.
		assertFalse(s_greenMail.waitForIncomingEmail(1000, 1));
	}

	@Test
	public void cityExpressSerbiaForcesTlsImapAndSmtpAuthentication() throws Exception {
		// The customer is global configuration shared with other tests, so it is saved here and
		// put back in finally.
		ECustomer customer = AppConfiguration.getInstance().getCustomer();
		AppConfiguration.getInstance().setCustomer(ECustomer.CITY_EXPRESS_SERBIA);
		try {
			// neither SSL nor authentication asked for, IMAP pointed at the IMAPS port
			MailSettings settings = settings();
			// Authentication is switched off and IMAP points at the TLS port, so the check below
			// can pass only if this customer forces TLS on IMAP.
			settings.setSmtpAuth(false);
			settings.setImapPort(s_greenMail.getImaps().getPort());

			assertTrue(MailUtils.checkMailRead(settings));
			// The send must still succeed even though authentication is turned off in the
			// settings.
			MailUtils.sendMail(settings, new String[] { "petar@mail.test" }, "CE", "Poruka.");
			assertEquals("Poruka.", received(1)[0].getContent());

			// With a wrong password the send must now fail to log in, which shows that SMTP still
			// authenticates despite setSmtpAuth(false).
			settings.setSmtpPass("pogrešna");
			try {
				MailUtils.sendMail(settings, new String[] { "petar@mail.test" }, "CE", "Poruka.");
				fail("sent without a valid login");
			} catch (MessagingException e) {
				// The exception is caught as MessagingException and then narrowed, so a different
				// mail failure fails this assertion instead of passing unnoticed or escaping the
				// test.
				assertTrue(e instanceof AuthenticationFailedException);
			}
		} finally {
			AppConfiguration.getInstance().setCustomer(customer);
		}
	}
}
