/*
 * Stand-in for the local B2C web service that CIFManager_B2C_V1 posts to when it runs in the
 * service: POST http://localhost:8084/b2c/websvclocal/setShipment/<code> with the shipment's form
 * fields creates the shipment under its first parcel's code, and
 * /b2c/websvclocal/addParcel/<parent code>/<code> adds a parcel to a shipment made before (404 for
 * an unknown parent). It keeps the shipments and a line per request received, and prints that line.
 *
 * Start: java -cp <test class path> stubs.b2c.B2CLocalServiceStub [port] (8084 by default).
 */
package stubs.b2c;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class B2CLocalServiceStub {

	private static final String PATH = "/b2c/websvclocal/";

	/** A shipment as received: its form fields and the codes of the parcels added to it. */
	public static class Shipment {
		private final Map<String, String> m_fields;
		private final List<String> m_parcels = new ArrayList<String>();

		Shipment(Map<String, String> fields) {
			m_fields = fields;
		}

		public Map<String, String> getFields() {
			return m_fields;
		}

		public List<String> getParcels() {
			return m_parcels;
		}
	}

	private final HttpServer m_server;
	private final Map<String, Shipment> m_shipments = new LinkedHashMap<String, Shipment>();
	private final List<String> m_requests = new ArrayList<String>();

	/** Starts serving on port (0 picks a free port) of every local address. */
	public B2CLocalServiceStub(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(port), 0);
		m_server.createContext(PATH, this::handle);
		m_server.start();
	}

	public static void main(String[] args) throws Exception {
		B2CLocalServiceStub stub = new B2CLocalServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
		System.out.println("B2C local web service stand-in on http://localhost:" + stub.getPort() + PATH);
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	/** The shipments received, by the code they were set under. */
	public synchronized Map<String, Shipment> getShipments() {
		return new LinkedHashMap<String, Shipment>(m_shipments);
	}

	/** Waits until count requests have come, or the timeout; returns the lines "METHOD path status". */
	public synchronized List<String> awaitRequests(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (m_requests.size() < count && System.currentTimeMillis() < end)
			wait(Math.max(1, end - System.currentTimeMillis()));
		return new ArrayList<String>(m_requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status;
			synchronized (this) {
				if (parts.length == 2 && parts[0].equals("setShipment") && "POST".equals(exchange.getRequestMethod())) {
					m_shipments.put(parts[1], new Shipment(formFields(body)));
					status = 200;
				} else if (parts.length == 3 && parts[0].equals("addParcel")) {
					Shipment shipment = m_shipments.get(parts[1]);
					if (shipment != null && !shipment.getParcels().contains(parts[2]))
						shipment.getParcels().add(parts[2]);
					status = shipment != null ? 200 : 404;
				} else {
					status = 404;
				}
				String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status;
				m_requests.add(line);
				System.out.println("[b2c-websvclocal] " + line);
				notifyAll();
			}
			byte[] answer = (status == 200 ? "OK" : "NOT FOUND").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} finally {
			exchange.close();
		}
	}

	/** The name=value pairs of a form body, decoded as UTF-8. */
	private static Map<String, String> formFields(String body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}
