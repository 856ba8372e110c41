/*
 * Stand-in for the B2C partner's web service that B2CSpecialShipmentTypeHandler.loadFromWebService
 * reads: GET http://<partner host>/websvc/getSpecialShipmentTypes.json answers the JSON array of
 * {code, label} that the types file holds, read anew for each request, so an edit of the file shows
 * at the next load. Other paths get 404, other methods 405.
 *
 * Start: java -cp <test class path> stubs.b2c.SpecialShipmentTypesStub [port [types file]]
 * (port 80 and stubs/b2c-websvc/specialShipmentTypes.json by default); map the partner's host name
 * to 127.0.0.1 in the JVM of the program (-Djdk.net.hosts.file).
 */
package stubs.b2c;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SpecialShipmentTypesStub {

	private static final String PATH = "/websvc/getSpecialShipmentTypes.json";

	private final HttpServer m_server;
	private final File m_typesFile;

	/** Starts serving on 127.0.0.1:port (0 picks a free port) the types of typesFile. */
	public SpecialShipmentTypesStub(int port, File typesFile) throws IOException {
		m_typesFile = typesFile;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File types = new File(args.length > 1 ? args[1] : "stubs/b2c-websvc/specialShipmentTypes.json");
		SpecialShipmentTypesStub stub = new SpecialShipmentTypesStub(port, types);
		System.out.println("B2C special shipment types stand-in on http://127.0.0.1:" + stub.getPort() + PATH);
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!PATH.equals(exchange.getRequestURI().getPath())) {
				reply(exchange, 404, "[]");
			} else if (!"GET".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "[]");
			} else {
				String types;
				try {
					// parsed, so a missing or broken file is answered as a server error, not passed on
					types = new JSONArray(new String(Files.readAllBytes(m_typesFile.toPath()), StandardCharsets.UTF_8)).toString();
				} catch (IOException | RuntimeException e) {
					reply(exchange, 500, "[]");
					return;
				}
				reply(exchange, 200, types);
			}
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
