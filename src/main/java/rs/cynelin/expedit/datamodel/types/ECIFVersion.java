/*
 * Lists format versions and parses a stored name, returning VERSION_6 for null or unknown input.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECIFVersion {

	VERSION_6,
	VERSION_8,
	VERSION_9,
	VERSION_10;

    public static ECIFVersion getValueOfSafely(String value) {

		try {
			return valueOf(value);
		} catch(Exception e) {
		}

		return VERSION_6;
    }
}
