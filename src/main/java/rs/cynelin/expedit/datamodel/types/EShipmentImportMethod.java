package rs.cynelin.expedit.datamodel.types;

/**
 * The Enum EShipmentImportMethod.
 */
public enum EShipmentImportMethod {
	
	/** The Unknown. No enum number it is default value. */
	UNKNOWN(0),
	
	/** The Regular enum import. */
	REGULAR_IMPORT(1),
		
	/** The Auto import. */
	AUTO_IMPORT(5),
	
	/** The Import from backup. */
	IMPORT_FROM_BACKUP(8),

	/** The CityShip app. */
	CITYSHIP_APP(10),
	;
	
	/** The m_num value. */
	private final int m_numValue;
	
	/**
	 * Instantiates a new e shipment enum method.
	 *
	 * @param numValue the num value
	 */
	private EShipmentImportMethod(final int numValue) {
		m_numValue = numValue;
	}

	/**
	 * Gets the num value.
	 *
	 * @return the num value
	 */
	public int getNumValue() {
		return m_numValue;
	}
	
	
	/**
	 * Gets the value of safely.
	 *
	 * @param value the value
	 * @return the value of safely
	 */
	public static EShipmentImportMethod getValueOfSafely(final String value){
		try {
			// A null or unknown name makes valueOf throw; the exception is turned into UNKNOWN.
			return EShipmentImportMethod.valueOf(value);
		}
		catch (Exception ex) {
			return EShipmentImportMethod.UNKNOWN;
		}
	}
	
	
	/**
	 * Codes are sparse (0, 1, 5, 8, 10). Any other number, e.g. 3, gives UNKNOWN, the same result
	 * as 0.
	 */
	public static EShipmentImportMethod getByNumValue(final int numValue) {
		for (final EShipmentImportMethod method : EShipmentImportMethod.values()) {
			if (method.getNumValue() == numValue) {
				return method;
			}
		}
		return EShipmentImportMethod.UNKNOWN;
	}	
}
