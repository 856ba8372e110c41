/*
 * Holds one process-wide proxy configuration and an internet-connectivity flag. setProxy validates
 * host and port through setProxyHost and setProxyPort, and enables the proxy only when both pass.
 * enableProxy then applies the stored values to a connection and to the JVM proxy properties; when
 * the proxy is not enabled it clears those properties through disableProxy instead, so setProxy
 * must come first. unsetProxy resets everything.
 */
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

public class ProxySettings {
	
	// internet connectivity flag
	private boolean m_hasInternetConnection = true;
	
	// proxy definition
	private String m_proxyHost = "";
	private int m_proxyPort = 0;
	private String m_proxyUsername = "";
	private String m_proxyPassword = "";
	private boolean m_isProxyEnabled = false;
	
	// singleton  
	private static volatile ProxySettings INSTANCE = null;
	private ProxySettings() {}
	/**
	 * The volatile field plus the second null check inside the lock keep two racing threads from
	 * creating two instances.
	 */
	public static ProxySettings getInstance() {
		if (INSTANCE == null){ 
			synchronized (ProxySettings.class) {
				if (INSTANCE == null) {
					INSTANCE = new ProxySettings();
				}
			}
		}
		return INSTANCE;
    }	
	
	// proxy setting method
	public void setProxy(String host, String port, String username, String password) {
		// Any null argument, or all four empty, disables the proxy but keeps the previously stored
		// host, port and credentials.
		if (host == null || port == null || username == null || password == null ||
			(host.length() == 0 && port.length() == 0 && username.length() == 0 && password.length() == 0)) {
			this.m_isProxyEnabled = false;
			return;
		}
		// Only host and port are required, so setProxy("proxy.local", "8080", "", "") enables the
		// proxy with empty credentials.
		if (host.length() > 0 && port.length() > 0) {
			// If the host fails, short-circuiting skips setProxyPort, so the old port stays while
			// the host is reset to "".
			if (setProxyHost(host) && setProxyPort(port)){
				m_proxyUsername = username;
				m_proxyPassword = password;
				m_isProxyEnabled = true;
			} else {
				m_isProxyEnabled = false;
			}
		} else {
			m_isProxyEnabled = false;
		}
	}
	
	// proxy host verification and setting method
	private boolean setProxyHost(String host) {
		try{
			if (Pattern.compile("^https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(host.toLowerCase()).matches()) {
				URL url = new URL(host);
				m_proxyHost = url.getHost();
			} else {
				URL url = new URL("http://" + host);
				m_proxyHost = url.getHost();
			}
			return true;
		} catch (MalformedURLException e) { //url not valid 
			m_proxyHost = "";
			return false;
        } 
	}
	
	// proxy port verification and setting method
	private boolean setProxyPort(String port) {
		try {
			m_proxyPort = Integer.parseInt(port);
			// Accepts 1 to 65535; "0", "70000" or "abc" reset the port to 0 and fail.
			if (m_proxyPort >= 1 && m_proxyPort <= 65535){
				return true;
			} else {
				m_proxyPort = 0;
				return false;
			}
		} catch (NumberFormatException e) {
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
	
	public void enableProxy(URLConnection urlConnection) {
		if (isProxyEnabled()) {
			// For https the credentials go to the JVM-wide default Authenticator; plain http
			// instead gets a Basic header carrying Base64 "username:password". Headers must be set
			// before the connection connects, or URLConnection throws IllegalStateException.
			boolean isUrlHttps = urlConnection.getURL().getProtocol().toUpperCase().equals("HTTPS");
			if (isUrlHttps) {
				Authenticator.setDefault(getAuthenticator());
				urlConnection.setRequestProperty("Proxy-Connection", "Keep-Alive");
			} else {
			    String auth = "Basic " + CipherUtils.encodeBase64(String.format("%s:%s", this.getProxyUsername(), this.getProxyPassword()));
			    urlConnection.setRequestProperty("Proxy-Connection", "Keep-Alive");
			    urlConnection.setRequestProperty("Proxy-Authorization", auth);
			}
			
			// set system environment properties
			System.setProperty("http.proxyHost", this.getProxyHost());
			System.setProperty("http.proxyPort", Integer.toString(this.getProxyPort()));
			System.setProperty("http.proxyUser", this.getProxyUsername());
			System.setProperty("http.proxyPassword", this.getProxyPassword());
			System.setProperty("http.proxySet", "true");
			System.setProperty("https.proxyHost", this.getProxyHost());
			System.setProperty("https.proxyPort", Integer.toString(this.getProxyPort()));
			System.setProperty("https.proxyUser", this.getProxyUsername());
			System.setProperty("https.proxyPassword", this.getProxyPassword());
			System.setProperty("https.proxySet", "true");
			System.setProperty("proxySet", "true");
			// These properties are process-wide and affect later connections made elsewhere;
			// clearing nonProxyHosts leaves no host that bypasses the proxy.
			System.clearProperty("http.nonProxyHosts");
			System.clearProperty("https.nonProxyHosts");
			
		} else {
			// While disabled, this call undoes an earlier enableProxy rather than doing nothing.
			this.disableProxy();
		}
	}
	
	private Authenticator getAuthenticator(){
		return new Authenticator(){
    		@Override
    	    public PasswordAuthentication getPasswordAuthentication() {
    	        // The getters run at challenge time, so credentials changed later by setProxy are
    	        // picked up.
    	        return new PasswordAuthentication(ProxySettings.this.getProxyUsername(), ProxySettings.this.getProxyPassword().toCharArray()); 
    	    }
		};
	}
	
	/**
	 * Stored fields and the enabled flag stay, so a later enableProxy can reapply them.
	 */
	public void disableProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.proxyUser");
		System.clearProperty("http.proxyPassword");
		System.clearProperty("http.proxySet");
		System.clearProperty("http.nonProxyHosts");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		System.clearProperty("https.proxyUser");
		System.clearProperty("https.proxyPassword");
		System.clearProperty("https.proxySet");
		System.clearProperty("https.nonProxyHosts");
		System.clearProperty("proxySet");
	}
	
	public boolean isProxyEnabled() {
		return m_isProxyEnabled;
	}
	
	public void setHasInternetConnection(boolean hasInternetConnection) {
		this.m_hasInternetConnection = hasInternetConnection;
	}
	
	public boolean hasInternetConnection() {
		return m_hasInternetConnection;
	}
	
	/**
	 * Builds a new map on each call; the port appears as "0" when unset or rejected.
	 */
	public Map<SYSVARS, String> getProxySettings() {
		Map<SYSVARS, String> map = new HashMap<SYSVARS, String>();
		map.put(SYSVARS.HAS_NET_CONNECTION, Boolean.toString(m_hasInternetConnection));
		map.put(SYSVARS.PROXY_HOST, this.getProxyHost());
		map.put(SYSVARS.PROXY_PORT, Integer.toString(this.getProxyPort()));
		map.put(SYSVARS.PROXY_USERNAME, this.getProxyUsername());
		map.put(SYSVARS.PROXY_PASSWORD, this.getProxyPassword());
		return map;
	}
	
	/**
	 * Unlike disableProxy, this also wipes the stored fields to their initial values; the
	 * connectivity flag is kept.
	 */
	public void unsetProxy() {
		this.m_isProxyEnabled = false;
		this.disableProxy();
		this.m_proxyHost = "";
		this.m_proxyPort = 0;
		this.m_proxyUsername = "";
		this.m_proxyPassword = "";	
	}
}
