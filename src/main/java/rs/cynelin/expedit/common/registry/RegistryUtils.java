/*
 * Reads Windows registry values by running the reg query command and parsing its text output. The
 * constructor reflectively looks up three private methods on the user preferences root and records
 * success in m_initialized. getValue and getODBCSystemDNS return null or an empty map unless that
 * lookup succeeded. getCommandOutput runs a command and returns its standard output line by line.
 */
package rs.cynelin.expedit.common.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import rs.cynelin.expedit.common.utils.StringUtils;

public class RegistryUtils {

	public static final int ROOT_SYSTEM = 1;
	public static final int ROOT_USER = 2;
	
	private Method m_openKey;
	private Method m_closeKey;
	private Method m_winRegQueryValue; 
	private final Preferences m_userRoot;
	private boolean m_initialized;

	public RegistryUtils() throws SecurityException, NoSuchMethodException {
		m_initialized = false;
		m_userRoot = Preferences.userRoot();

		Class<? extends Preferences> clz = m_userRoot.getClass();
		
		try {
			m_openKey = clz.getDeclaredMethod("openKey", new Class[] { byte[].class, int.class, int.class });
			m_openKey.setAccessible(true);
			m_closeKey = clz.getDeclaredMethod("closeKey", new Class[] { int.class });
			m_closeKey.setAccessible(true);
			m_winRegQueryValue = clz.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { int.class, byte[].class });
			m_winRegQueryValue.setAccessible(true);
			// Set only after all three lookups succeed. Any exception, including one from
			// setAccessible, leaves it false, so the declared exceptions do not escape.
			m_initialized = true;
		} catch (Exception ex) {
			m_initialized = false;
		}
	}

	public String getValue(String path, String key) {

		// A null or empty path or key returns null before any process starts.
		if (path == null || key == null || path.length() == 0 || key.length() == 0)
			return null;
		
		if (!m_initialized)
			return null;
		
		try {
			String command = String.format("reg query \"%s\" /v \"%s\"", path, key);		
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader stream = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line, output = "";
			try {
				while ((line = stream.readLine()) != null) {
					// Lines are joined without separators, so the tab split below runs over the
					// whole output.
					output += line;
				}
			} finally {
				process.getOutputStream().close();
				process.getErrorStream().close();
				stream.close();
			}
			if (!output.contains("\t")) {
				return null;
			}
			String[] parsed = output.split("\t");
			// Returns the text after the last tab, e.g. "name\tREG_SZ\tvalue" gives "value";
			// output without a tab gives null.
			return parsed[parsed.length - 1];
		} catch (Exception ex) {
			return null;
		}
	}

	public Map<String, String> getODBCSystemDNS() {
		// TreeMap keeps names sorted; a name found under several keys keeps the value from the
		// last key queried.
		Map<String, String> dsnMap = new TreeMap<String, String>();

		if (!m_initialized)
			return dsnMap;
		
		// collect DSN entries from all known ODBC registry locations
		List<String> regKeysODBC = new ArrayList<String>();
		regKeysODBC.add("HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI\\ODBC Data Sources");
		regKeysODBC.add("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\ODBC\\ODBC.INI\\ODBC Data Sources");
		regKeysODBC.add("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI\\ODBC Data Sources");
		regKeysODBC.add("HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Microsoft\\ODBC\\ODBC.INI\\ODBC Data Sources");
		
		for(String regKey : regKeysODBC) {

			// build command and execute it
			String command[] = new String[] { "reg", "query", String.format("\"%s\"", regKey) };
			
			try {
				String outer = getCommandOutput(command);
				
				// extract data parts
				StringTokenizer outerTokenizer = new StringTokenizer(outer, "\n");
				while (outerTokenizer.hasMoreTokens()) {
					String dsn = outerTokenizer.nextToken();
					// Skips the header line naming the queried key.
					if (dsn.startsWith("HKEY_LOCAL_MACHINE"))
						continue;
					String[] strings = StringUtils.split(dsn, "REG_SZ", true, true);
					// Lines that do not split into at least two parts, such as blank ones, are
					// ignored.
					if (strings.length < 2) continue;
					dsnMap.put(strings[0], strings[1]);
				}
			} catch (Exception e) {
				// A failing key is printed and the loop moves on to the next one.
				e.printStackTrace();
			}
			
		}
		
		return dsnMap;
	}

	public static String getCommandOutput(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader stream = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuffer buffer = new StringBuffer();

			String line;
			try {
				while ((line = stream.readLine()) != null) {
					// Each line is re-terminated with '\n' so getODBCSystemDNS can tokenize by
					// line.
					buffer.append(line).append('\n');
				}
			} finally {
				process.getOutputStream().close();
				process.getErrorStream().close();
				stream.close();
			}

			return buffer.toString();
		} catch (IOException ex) {
			// IOException yields "", which getODBCSystemDNS treats as no entries.
			return "";
		}
	}

	public static String getCommandOutput(String[] command) {
		// Joins the parts with spaces and runs the result through the String overload.
		return getCommandOutput(StringUtils.join(command, " ", true, true));
	}

}
