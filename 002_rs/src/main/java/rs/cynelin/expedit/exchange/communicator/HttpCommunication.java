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
 * Sends content to the configured server as a form-encoded HTTP POST and returns the decrypted
 * reply, opening one connection per call.
 */
public class HttpCommunication {

	/**
	 * Send/Receive data via HTTP/POST from SERVER (encrypted)
	 * @param content
	 * @param monitor
	 * @param monitorMessageOnReceive
	 * @return
	 * @throws IOException
	 * @throws ExpeditException 
	 */
	public synchronized static String sendAndReceive(String content, final IProgressMonitor monitor, String monitorMessageOnReceive) throws IOException, ExpeditException {
		// The method is static synchronized, so the class-wide lock allows only one exchange at a
		// time for the whole application.
		String receivedString;
		//open url connection
		HttpURLConnection connection = createURLConnection();
		BufferedReader in = null;
		StringBuffer sb = new StringBuffer();
		try {
		connection.setRequestMethod(ICommunication.POST);
		connection.setDoOutput(true);
		//get output stream
		OutputStream os = connection.getOutputStream();
		// The same millisecond value is both the parameter suffix and its value, e.g. 12345 gives
		// "data=X&tm12345=12345". Content is inserted as given, so the caller must pass text that
		// is already valid in a form body.
		String timeString = Long.toString(System.currentTimeMillis());
		//write data to send
		os.write(String.format("data=%s&tm%s=%s", content, timeString, timeString).getBytes());
		os.flush();
		// The whole body is written and the stream closed before the response stream is requested.
		os.close();
		//check if debug and print if so
		if(AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("SENT: ");
			System.out.println(CipherUtils.decrypt(content));
		}
		// The subtask is only reported for a non-empty message, and then monitor must not be null.
		if(monitorMessageOnReceive!=null && monitorMessageOnReceive.length()>0) {
			monitor.subTask(monitorMessageOnReceive);
		}
		//read response
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String responseLine;
			// readLine drops line terminators, so a multi-line reply is joined into one string before
			// decryption.
			while ((responseLine = in.readLine()) != null) {
				sb.append(responseLine);
			}
		} finally {
			try {
				if(in != null) {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		}
		//decrypt received string
		receivedString = CipherUtils.decrypt(sb.toString());
		if(AppConfiguration.getInstance().isDebugMode()) {
			System.out.println("RECEIVED:");
			// Prints at most the first 127 characters; "..." is appended even when the reply is
			// shorter.
			System.out.println(receivedString.substring(0, Math.min(127, receivedString.length())) + "...");
		}
		return receivedString;
	}

	/**
	 * Create new URL connection based on server settings in {@linkplain AppConfiguration}
	 * @return
	 * @throws IOException
	 */
	public static HttpURLConnection createURLConnection() throws IOException
	{    
		String serverAddress = AppConfiguration.getInstance().getServerAddress();
		int serverPort = AppConfiguration.getInstance().getServerPort();
		
		String urlString = new StringBuffer("http://").append(serverAddress).append(':').append(serverPort).toString();
		//prepare url connection
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		//enable proxy is required - user settings in options
		ProxySettings.getInstance().enableProxy(connection);
		// Waits 20 s to connect and 90 s for each read; either timeout surfaces as an IOException.
		connection.setConnectTimeout(20 * 1000);
		connection.setReadTimeout(90 * 1000);
		connection.setUseCaches(false);
		return connection;
	}
}
