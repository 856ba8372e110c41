/*
 * Lists connection types and parses a stored name, returning NONE for null or unknown input.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECargonetConnectionType {

	NONE,
	DSN,
	URN;
	

    public static ECargonetConnectionType getValueOfSafely(String value) {

		try {
			return valueOf(value);
		} catch(Exception e) {
		}

		return NONE;
    }
}
