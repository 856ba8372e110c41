package rs.cynelin.expedit.exchange.communicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * Class that implements HTTP communication functionality.
 */
public class HttpCommunication {

	/**
	 * Prepares HTTP request, sends and receives data from a server
	 *
	 * @param encryptedData               - encrypted data string that should be sent to a server
	 * @param monitor               	  - progress monitor to be used
	 * @param monitorMessageOnReceive     - message that should be printed on a monitor when receiving phase starts
	 * @return - response data received from the server
	 * @throws IOException          - on error
	 */
	public static synchronized String sendAndReceive(String encryptedData, IProgressMonitor monitor,  String monitorMessageOnReceive) throws IOException,ExpeditException {
		HttpURLConnection connection = createURLConnection();
		StringBuffer buffer = new StringBuffer();
		try {
		//send the request
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		String timeString = Long.toString((System.currentTimeMillis()));
		os.write((String.format("data=%s&tm%s=%s", encryptedData, timeString, timeString)).getBytes());
		os.flush();
		os.close();
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("SENT: ");
			System.out.println(CipherUtils.decrypt(encryptedData));
		}

		if (monitorMessageOnReceive!=null && monitorMessageOnReceive.length()>0)
			monitor.subTask(monitorMessageOnReceive);
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String responseLine;

		//receive the response
		while ((responseLine = in.readLine()) != null) {
			buffer.append(responseLine);
		}
		in.close();
		} finally {
			connection.disconnect();
		}
		String received = CipherUtils.decrypt(buffer.toString());
		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("RECEIVED:");
			if (received.length()>127)
				System.out.println(received.substring(0, 127) + "...");
			else
				System.out.println(received);
		}
		return received;
	}

	/**
	 * Creates and returns a connection to server
	 *
	 * @return created HTTP connection
	 * @throws IOException - if url cannot be resolved
	 */
	public static HttpURLConnection createURLConnection() throws IOException {
		String serverAddress = AppConfiguration.getInstance().getServerAddress();
		int serverPort = AppConfiguration.getInstance().getServerPort();

		String urlString = new StringBuffer("http://")
			.append(serverAddress)
			.append(':')
			.append(serverPort)
			.toString();

		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();		
		ProxySettings.getInstance().enableProxy(connection);
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(90000);
		connection.setUseCaches(false);
		return connection;
	}
}
