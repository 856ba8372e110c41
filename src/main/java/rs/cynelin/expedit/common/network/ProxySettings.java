package rs.cynelin.expedit.common.network;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.SYSVARS;

/**
 * Contains settings used by Proxy Server Component.
 */
public class ProxySettings {
	private boolean m_initialized = false;
	private boolean m_hasInternetConnection = true;
	
	private String m_proxyHost = "";
	private int m_proxyPort = 0;
	private String m_proxyUsername = "";
	private String m_proxyPassword = "";
	
	private boolean m_isProxyEnabled = false;
	
	private static volatile ProxySettings INSTANCE = null;
	
	private ProxySettings() {
	}
	
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static ProxySettings getInstance() {
		if (INSTANCE == null) {
			synchronized (ProxySettings.class) {
				if (INSTANCE == null) {
					INSTANCE = new ProxySettings();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Initialize Proxy Server settings.
	 * If any of settings is invalid Proxy Server will not be used.
	 * @param host Proxy Server host address
	 * @param port Proxy Server port
	 * @param username Proxy Server username
	 * @param password Proxy Server password
	 */
	public void setProxy(String host, String port, String username, String password) {
		// The proxy is disabled when any argument is null, or when all four are empty. Host and
		// port must both be non-empty, but username and password may be empty.
		if (host == null || port == null || username == null || password == null 
			|| (host.length() == 0 && port.length() == 0 && username.length() == 0 && password.length() == 0)) {
			setProxyEnabled(false);
		}
		else {
			if (host.length() > 0 && port.length() > 0) {
				// The port is parsed only if the host is valid. On failure, the stored username
				// and password from an earlier call are kept.
				if (setProxyHost(host) && setProxyPort(port)) {
					m_proxyUsername = username;
					m_proxyPassword = password;
					setProxyEnabled(true);
					// Once set, this flag is never reset, even by later failed calls or
					// unsetProxy.
					m_initialized = true;
				}
				else {
					setProxyEnabled(false);
				}
			}
			else {
				setProxyEnabled(false);
			}
		}
	}
	
	public boolean isInitialized() {
		return m_initialized;
	}
	
	/**
	 * Validates and sets Proxy Server host address.
	 * @param host Proxy Server host.
	 * @return true if given host is valid otherwise false.
	 */
	private boolean setProxyHost(String host) {
		try {
			if (Pattern.compile("^https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(host.toLowerCase()).matches()) {
	        	URL url = new URL(host);
	        	m_proxyHost = url.getHost();
	        }
	        else {
	        	URL url = new URL(new StringBuilder("http://").append(host).toString());
	        	m_proxyHost = url.getHost();
	        }
			return true;
		}
		catch (MalformedURLException e) {
			m_proxyHost = "";
			return false;
		}
	}
	
	/**
	 * Validates and sets Proxy Server server port.
	 * @param port Proxy Server port.
	 * @return true if given port is valid otherwise false.
	 */
	private boolean setProxyPort(String port) {
		try {
			m_proxyPort = Integer.parseInt(port);
			// A port must be in the TCP range 1 to 65535. The value 0 marks it as unset.
			if (m_proxyPort >= 1 && m_proxyPort <= 65535) {
				return true;
			}
			else  {
				m_proxyPort = 0;
				return false;
			}
		}
		catch (NumberFormatException e) {
			m_proxyPort = 0;
			return false;
		}
	}
	
	public String getProxyHost() {
		return m_proxyHost;
	}
	
	public int getProxyPort() {
		return m_proxyPort;
	}
	
	public String getProxyUsername() {
		return m_proxyUsername;
	}
	
	public String getProxyPassword() {
		return m_proxyPassword;
	}
	
	/**
	 * These are JVM-wide properties and a process-wide default Authenticator, so they affect every
	 * later connection in the process.
	 */
	public void enableProxyOnSystem() {
		if (isProxyEnabled()) {
			//set default Proxy Server Authenticator
			Authenticator.setDefault(getAuthenticator());
			//set proxy server properties
			System.setProperty("http.proxyHost", getProxyHost());
			System.setProperty("http.proxyPort", Integer.toString(getProxyPort()));
			System.setProperty("http.proxyUser", getProxyUsername());
			System.setProperty("http.proxyPassword", getProxyPassword());
			System.setProperty("http.proxySet", "true");
			//for HTTPS
			System.setProperty("https.proxyHost", getProxyHost());
			System.setProperty("https.proxyPort", Integer.toString(getProxyPort()));
			System.setProperty("https.proxyUser", getProxyUsername());
			System.setProperty("https.proxyPassword", getProxyPassword());
			System.setProperty("https.proxySet", "true");
			System.setProperty("proxySet", "true");
			//reset non proxy hosts
			System.clearProperty("http.nonProxyHosts");
			System.clearProperty("https.nonProxyHosts");
		}
		else {
			disableProxy();
		}
	}

	public void enableProxy(URLConnection urlConnection) {
		if (isProxyEnabled()) {
			urlConnection.setRequestProperty("Proxy-Connection", "Keep-Alive");
			// The Basic header carries base64 of "username:password" and is set only for plain
			// HTTP. HTTPS connections rely on the default Authenticator installed by
			// enableProxyOnSystem.
			boolean isUrlHttps = urlConnection.getURL().getProtocol().toUpperCase().equals("HTTPS");
			if (!isUrlHttps) {
				final String auth = new StringBuilder("Basic ").append(CipherUtils.encodeBase64(String.format("%s:%s", getProxyUsername(), getProxyPassword()))).toString();
				urlConnection.setRequestProperty("Proxy-Authorization", auth);
			}
			enableProxyOnSystem();
		}
		else {
			disableProxy();
		}
	}

	private Authenticator getAuthenticator() {
		return new Authenticator() {
			@Override
			public PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(getProxyUsername(), getProxyPassword().toCharArray());
			}
		};
	}

	/**
	 * Disables Proxy Server
	 */
	public void disableProxy() {
		//reset proxy server properties
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.proxyUser");
		System.clearProperty("http.proxyPassword");
		System.clearProperty("http.proxySet");
		System.clearProperty("http.nonProxyHosts");
		//for HTTPS
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		System.clearProperty("https.proxyUser");
		System.clearProperty("https.proxyPassword");
		System.clearProperty("https.proxySet");
		System.clearProperty("https.nonProxyHosts");
		System.clearProperty("proxySet");
	}
	
	private void setProxyEnabled(boolean isProxyEnabled) {
		m_isProxyEnabled = isProxyEnabled;
	}

	/**
	 * Set flag whether Proxy Server will be used
	 * while the application is running. 
	 * If Proxy Server is disabled by configuration 
	 * it cannot be enabled using this method.
	 * @param isProxyEnabled Proxy server state
	 */
	public void setProxyEnabledByConfig(boolean isProxyEnabled) {
		// This can only turn the proxy off. Once it is false, only a successful setProxy turns it
		// back on.
		m_isProxyEnabled = m_isProxyEnabled & isProxyEnabled;
	}

	public boolean isProxyEnabled() {
		return m_isProxyEnabled;
	}
	
	/**
	 * Sets flag whether internet connection is assumed to be available.
	 */
	public void setHasInternetConnection(boolean hasInternetConnection) {
		m_hasInternetConnection = hasInternetConnection;
	}
	
	/**
	 * Meant as a flag to indicate whether it has internet 
	 * connectivity so that no further checks are needed.
	 */
	public boolean hasInternetConnection() {
		return m_hasInternetConnection;
	}
	
	/**
	 * Returns structured map used by Proxy Server.
	 */
	public Map<SYSVARS, String> getProxySettings() {
		// A new map is built on each call. When unset, the port is "0" and host and credentials
		// are empty strings.
		Map<SYSVARS, String> map = new HashMap<SYSVARS, String>();
		map.put(SYSVARS.HAS_NET_CONNECTION, Boolean.toString(m_hasInternetConnection));
		map.put(SYSVARS.PROXY_HOST, getProxyHost());
		map.put(SYSVARS.PROXY_PORT, Integer.toString(getProxyPort()));
		map.put(SYSVARS.PROXY_USERNAME, getProxyUsername());
		map.put(SYSVARS.PROXY_PASSWORD, getProxyPassword());
		return map;
	}
	
	/**
	 * Disables Proxy Server and clears all fields.
	 */
	public void unsetProxy() {
		// The internet-connection flag and m_initialized are left unchanged.
		setProxyEnabled(false);
		disableProxy();
		m_proxyHost = "";
		m_proxyPort = 0;
		m_proxyUsername = "";
		m_proxyPassword = "";
	}

}
