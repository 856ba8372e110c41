/*
 * Lists range check policies and parses stored names.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ECargonetRangesCheckPolicy {
	ALLWAYS,
	DEFINED,
	EXCLUDED;

	/**
	 * Null yields ALLWAYS, but an unknown name yields null, so callers must handle a null result.
	 */
	public static ECargonetRangesCheckPolicy getValueOfSafely(String value) {

		try {
			if (value == null) {
				return ALLWAYS;
			}

			return valueOf(value);
		}
		catch (Exception e) {
		}

		return null;
	}
}
