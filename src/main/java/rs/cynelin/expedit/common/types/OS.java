/*
 * Operating system kinds; getValueOfSafely maps null or unmatched names to UNKNOWN.
 */
package rs.cynelin.expedit.common.types;

public enum OS {
	WINDOWS, LINUX, SOLARIS, MAC, UNKNOWN;
	
	public static OS getValueOfSafely(String value) {
		try {
			return OS.valueOf(value);
		} catch (Exception e) {
			return OS.UNKNOWN;
		}
	}
}
