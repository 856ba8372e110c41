/*
 * Stand-in for the parcel-shop web service that ParcelShop.getNearestParcelShops calls:
 * POST https://<service host>/ce/parcelshop/getNearestParcelShops/<street nr>/<zip>/<city>/<metres>
 * with the header api-auth-key. It serves HTTPS on 127.0.0.1 with a self-signed key for the
 * service's host name that keytool makes at start (the program's JVM trusts it through the trust
 * store that writeTrustStore writes; main writes target/parcelshop-stub-trust.p12), finds the request's address among the known addresses of its data file, and
 * answers the data file's shops within the distance, nearest first, as JSON entries[] with
 * distance and parcelShop; an unknown address gets no entries.
 *
 * Start: java -cp <test class path> stubs.parcelshop.ParcelShopServiceStub [port [data file]]
 * (port 443 and stubs/parcelshop/parcelshops.json by default); map the service's host name to
 * 127.0.0.1 in the JVM of the program (-Djdk.net.hosts.file).
 */
package stubs.parcelshop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ParcelShopServiceStub {

	private static final String PATH = "/ce/parcelshop/getNearestParcelShops/";
	private static final char[] STORE_PASSWORD = "stubstore".toCharArray();
	private static final double EARTH_RADIUS_METRES = 6371008.8;

	private final HttpsServer m_server;
	private final JSONObject m_data;
	private Certificate m_certificate;

	/** Starts serving on 127.0.0.1:port (0 picks a free port) the shops and addresses of dataFile. */
	public ParcelShopServiceStub(int port, File dataFile) throws Exception {
		m_data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		m_server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		File data = new File(args.length > 1 ? args[1] : "stubs/parcelshop/parcelshops.json");
		ParcelShopServiceStub stub = new ParcelShopServiceStub(port, data);
		File trustStore = new File("target", "parcelshop-stub-trust.p12");
		stub.writeTrustStore(trustStore);
		System.out.println("Parcel-shop service stand-in on https://127.0.0.1:" + stub.getPort() + PATH + ", its certificate in "
				+ trustStore.getPath() + " (password " + new String(STORE_PASSWORD) + ")");
	}

	/** Writes a PKCS12 trust store holding this stand-in's certificate, for javax.net.ssl.trustStore. */
	public void writeTrustStore(File file) throws Exception {
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("parcelshop-stub", m_certificate);
		try (OutputStream out = new FileOutputStream(file)) {
			trustStore.store(out, STORE_PASSWORD);
		}
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	/** A TLS context with a new RSA key and self-signed certificate for the service's host name, made by keytool. */
	private SSLContext selfSignedContext() throws Exception {
		File store = File.createTempFile("parcelshop-stub", ".p12");
		store.delete();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
					"-dname", "CN=api.vendor.example", "-ext", "SAN=dns:api.vendor.example,dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
					.redirectErrorStream(true).start();
			String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed: " + output);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keyStore.load(in, STORE_PASSWORD);
			}
			m_certificate = keyStore.getCertificate("stub");
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} finally {
			store.delete();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String rawPath = exchange.getRequestURI().getRawPath();
			String[] parts = rawPath.startsWith(PATH) ? rawPath.substring(PATH.length()).split("/") : new String[0];
			String authKey = exchange.getRequestHeaders().getFirst("api-auth-key");
			if (parts.length != 4) {
				reply(exchange, 404, "{\"error\":\"unknown resource\"}");
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "{\"error\":\"POST only\"}");
			} else if (authKey == null || authKey.trim().isEmpty()) {
				reply(exchange, 401, "{\"error\":\"api-auth-key missing\"}");
			} else if (!parts[3].matches("\\d{1,9}")) {
				reply(exchange, 400, "{\"error\":\"distance in metres expected\"}");
			} else {
				JSONObject address = findAddress(decode(parts[0]), decode(parts[1]), decode(parts[2]));
				JSONArray entries = address == null ? new JSONArray() : shopsWithin(address.getJSONArray("coordinates"), Integer.parseInt(parts[3]));
				reply(exchange, 200, new JSONObject().put("entries", entries).toString());
			}
		} finally {
			exchange.close();
		}
	}

	/** The known address with this street and number, postal code and city (case and spacing ignored). */
	private JSONObject findAddress(String streetAndNumber, String postalCode, String city) {
		JSONArray addresses = m_data.getJSONArray("addresses");
		for (int i = 0; i < addresses.length(); i++) {
			JSONObject address = addresses.getJSONObject(i);
			if (same(address.getString("address"), streetAndNumber) && same(address.getString("postalCode"), postalCode)
					&& same(address.getString("city"), city))
				return address;
		}
		return null;
	}

	/** Entries of the shops at most maxMetres from the point [lon, lat], nearest first. */
	private JSONArray shopsWithin(JSONArray point, int maxMetres) {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		JSONArray shops = m_data.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			JSONArray coordinates = shop.getJSONObject("geometry").getJSONArray("coordinates");
			long distance = Math.round(distanceMetres(point.getDouble(0), point.getDouble(1), coordinates.getDouble(0), coordinates.getDouble(1)));
			if (distance <= maxMetres) {
				String formatted = distance < 1000 ? distance + " m" : String.format(Locale.US, "%.1f km", distance / 1000d);
				entries.add(new JSONObject().put("distance", distance).put("distanceFormatted", formatted).put("parcelShop", shop));
			}
		}
		entries.sort(Comparator.comparingLong(entry -> entry.getLong("distance")));
		return new JSONArray(entries);
	}

	/** Great-circle (haversine) distance between two WGS84 points. */
	private static double distanceMetres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
	}

	private static boolean same(String a, String b) {
		return a.trim().replaceAll("\\s+", " ").equalsIgnoreCase(b.trim().replaceAll("\\s+", " "));
	}

	private static String decode(String segment) {
		return URLDecoder.decode(segment, StandardCharsets.UTF_8);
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
