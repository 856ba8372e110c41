/*
 * Working replacement of the program's server, the other end of HttpCommunication.sendAndReceive:
 * an HTTP server on 127.0.0.1 that takes POST bodies data=<encrypted>&tm<ms>=<ms>, decrypts the data
 * with the program's CipherUtils, reads it with CommunicationDataManager and answers with an encrypted
 * CODE;xml text made by CommunicationDataManager.prepareRequest:
 * - SERVER_CHECK: OK_RESPONSE (createOKResponse);
 * - EOBD, EOBD_REPEAT: OK_RESPONSE; the report is kept once per user uniqueServerUID and delivery
 *   timestamp (a repeat is answered OK and not kept again); reports are kept in memory;
 * - PROFILE: an account whose cargoNetID is not in the account list, or is blocked, gets its profile
 *   back as ACCOUNT_UNKNOWN_BLOCK (blocked set); otherwise a profile without uniqueServerUID gets one
 *   ("%010d%020d": the server's number of the profile and the time in ms) and the profile is kept and
 *   sent back as PROFILE;
 * - RESELLER_LOGIN: the held reseller profile as RESELLER_PROFILE when user name (any case) and
 *   password match, else ERROR;
 * - anything else: ERROR made by createErrorResponse (for a request the code could not read, with the
 *   code's own PARSE_EXCEPTION or NO_MESSAGE text).
 * The account list is a properties file: accounts=<cargoNetIDs>, blocked=<cargoNetIDs>,
 * reseller.<user name>=<password> (stubs/expedit-server/accounts.properties).
 *
 * Start: java -cp <class path> stubs.expeditserver.ExpeditServerStub [port [accounts file]]
 * (the port of AppConfiguration's SERVER_PORT, 8080 by default, and stubs/expedit-server/accounts.properties);
 * the program reaches it with SERVER_ADDRESS=localhost and SERVER_PORT=<port> in its config.properties.
 */
package stubs.expeditserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.UserProfile;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class ExpeditServerStub {

	private static final String RESELLER_PREFIX = "reseller.";

	private final HttpServer m_server;
	private final Set<Integer> m_accounts;
	private final Set<Integer> m_blocked;
	private final List<ResellerProfile> m_resellers = new ArrayList<ResellerProfile>();
	private final Map<String, UserProfile> m_profiles = new LinkedHashMap<String, UserProfile>();
	private final Map<String, EndOfTheDayReport> m_reports = new LinkedHashMap<String, EndOfTheDayReport>();

	/** Starts serving on 127.0.0.1:port (0 picks a free port) for the accounts and resellers given. */
	public ExpeditServerStub(int port, Properties accounts) throws IOException {
		m_accounts = numbers(accounts.getProperty("accounts"));
		m_blocked = numbers(accounts.getProperty("blocked"));
		for (String name : accounts.stringPropertyNames()) {
			if (name.startsWith(RESELLER_PREFIX)) {
				ResellerProfile reseller = DataTypesFactory.createResellerProfile();
				reseller.setUID(m_resellers.size() + 1);
				reseller.setUniqueServerUID(String.format("%010d%020d", reseller.getUID(), System.currentTimeMillis()));
				reseller.setUsername(name.substring(RESELLER_PREFIX.length()));
				reseller.setPassword(accounts.getProperty(name));
				m_resellers.add(reseller);
			}
		}
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	private static Set<Integer> numbers(String list) {
		Set<Integer> numbers = new HashSet<Integer>();
		if (list != null) {
			for (String number : list.split("[,\\s]+")) {
				if (number.length() > 0)
					numbers.add(Integer.valueOf(number));
			}
		}
		return numbers;
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	/** The reports kept so far, in the order they came. */
	public synchronized List<EndOfTheDayReport> getReports() {
		return new ArrayList<EndOfTheDayReport>(m_reports.values());
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
		String data = null;
		for (String parameter : body.split("&")) {
			if (parameter.startsWith("data="))
				data = parameter.substring("data=".length());
		}
		String reply;
		try {
			reply = answer(CipherUtils.decrypt(data));
		} catch (ExpeditException e) {
			reply = error(e.getMessage());
		}
		byte[] bytes;
		try {
			bytes = CipherUtils.encryptAsBytes(reply);
		} catch (ExpeditException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=US-ASCII");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The reply text (CODE;xml) to one request text. */
	private synchronized String answer(String request) {
		CommunicationDataManager data = new CommunicationDataManager(request);
		ECommunicationActionCode code = data.getActionCode();
		AbstractRecordType record = data.getRecord();
		System.out.println("<- " + code);
		switch (code) {
			case SERVER_CHECK:
				return reply(ECommunicationActionCode.OK_RESPONSE, CommunicationDataManager.createOKResponse());
			case EOBD:
			case EOBD_REPEAT:
				if (record instanceof EndOfTheDayReport)
					return report((EndOfTheDayReport) record);
				break;
			case PROFILE:
				if (record instanceof UserProfile)
					return profile((UserProfile) record);
				break;
			case RESELLER_LOGIN:
				if (record instanceof ResellerProfile)
					return resellerLogin((ResellerProfile) record);
				break;
			case ERROR:
			case UNDEFINED:
				break;
			default:
				return error("Unsupported action code " + code.name());
		}
		// a request the code could not read: its own record says why (PARSE_EXCEPTION, NO_MESSAGE)
		ServerMessage message = record instanceof ServerMessage ? (ServerMessage) record : null;
		return error(message != null && message.sizeOfMessageArray() > 0 ? message.getMessageArray(0) : code.name());
	}

	private String report(EndOfTheDayReport report) {
		UserProfile user = report.getUserProfile();
		Calendar delivered = report.getDeliveryTimestamp();
		if (user == null || user.getUniqueServerUID() == null || user.getUniqueServerUID().length() == 0 || delivered == null)
			return error("Report without user uniqueServerUID or delivery timestamp");
		String key = user.getUniqueServerUID() + '/' + delivered.getTimeInMillis();
		if (m_reports.containsKey(key)) {
			System.out.println("   report " + key + " already held");
		} else {
			m_reports.put(key, report);
			System.out.println("   report " + key + " kept: " + report.sizeOfShipmentArray() + " shipments");
		}
		return reply(ECommunicationActionCode.OK_RESPONSE, CommunicationDataManager.createOKResponse());
	}

	private String profile(UserProfile profile) {
		int account = profile.getCargoNetID();
		if (!m_accounts.contains(account) || m_blocked.contains(account)) {
			profile.setBlocked(true);
			System.out.println("   account " + account + " unknown or blocked");
			return reply(ECommunicationActionCode.ACCOUNT_UNKNOWN_BLOCK, profile);
		}
		String uniqueServerUID = profile.getUniqueServerUID();
		if (uniqueServerUID == null || uniqueServerUID.length() == 0) {
			uniqueServerUID = String.format("%010d%020d", m_profiles.size() + 1, System.currentTimeMillis());
			profile.setUniqueServerUID(uniqueServerUID);
		}
		m_profiles.put(uniqueServerUID, profile);
		System.out.println("   profile " + uniqueServerUID + " of account " + account);
		return reply(ECommunicationActionCode.PROFILE, profile);
	}

	private String resellerLogin(ResellerProfile login) {
		for (ResellerProfile reseller : m_resellers) {
			if (reseller.getUsername().equalsIgnoreCase(login.getUsername())) {
				if (reseller.getPassword().equals(login.getPassword()))
					return reply(ECommunicationActionCode.RESELLER_PROFILE, reseller);
				break;
			}
		}
		return error("Unknown reseller user name or wrong password");
	}

	private static String error(String details) {
		return reply(ECommunicationActionCode.ERROR, CommunicationDataManager.createErrorResponse(details));
	}

	private static String reply(ECommunicationActionCode code, AbstractRecordType record) {
		System.out.println("-> " + code);
		return CommunicationDataManager.prepareRequest(code, record);
	}

	public static void main(String[] args) throws IOException {
		AppConfiguration.STANDALONE_TOOL_CALL = true;
		int port = args.length > 0 ? Integer.parseInt(args[0]) : AppConfiguration.getInstance().getServerPort();
		File file = new File(args.length > 1 ? args[1] : "stubs/expedit-server/accounts.properties");
		Properties accounts = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			accounts.load(in);
		}
		ExpeditServerStub stub = new ExpeditServerStub(port, accounts);
		System.out.println("Server replacement on 127.0.0.1:" + stub.getPort() + ", accounts of " + file);
	}
}
