package rs.cynelin.expedit.datamodel.types;

/**
 * The Enum EUNLInternationalRoutingField.
 */
public enum EUNLInternationalRoutingField implements IUNLField {
	
	/** The UNUSED01. */
	UNUSED01(null),
	
	/** The date from. */
	VALID_FROM("valid_from"),
	
	/** The date to. */
	VALID_TO("valid_to"),

	/** The numeric country code. */
	COUNTRY_CODE_NUMERIC("destinationCountryCode"),
	
	/** The UNUSED02. */
	UNUSED02(null),
	
	/** The destination center. */
	DESTINATION_CENTER("destinationCenter"),
	
	/** The UNUSED03. */
	UNUSED03(null),
	
	/** The UNUSED04. */
	UNUSED04(null),

	/** The UNUSED05. */
	UNUSED05(null),

	/** The UNUSED06. */
	UNUSED06(null),

	/** The UNUSED07. */
	UNUSED07(null),

	/** The UNUSED08. */
	UNUSED08(null),

	/** The UNUSED09. */
	UNUSED09(null),

	/** The UNUSED10. */
	UNUSED10(null),

	/** The UNUSED11. */
	UNUSED11(null),
	
	/** The UNUSED12. */
	UNUSED12(null),

	/** The UNUSED13. */
	UNUSED13(null),

	/** The UNUSED14. */
	UNUSED14(null),
	
	/** The UNUSED15. */
	UNUSED15(null),
	
	/** The UNUSED16. */
	UNUSED16(null),
	
	/** The UNUSED17. */
	UNUSED17(null),
	
	/** The UNUSED18. */
	UNUSED18(null),
	
	/** The UNUSED19. */
	UNUSED19(null),
	
	/**
	 * Each UNUSED constant has a null field name, and getDBFieldName returns null for it. Removing
	 * one shifts the ordinals of all constants after it.
	 */
	;
		
	/** The m_db table field name. */
	private final String m_dbTableFieldName;

	/**
	 * @see IUNLField
	 * Instantiates a new database international routing table field.
	 *
	 * @param dbTableFieldName the database table field name
	 */
	private EUNLInternationalRoutingField(final String dbTableFieldName) {
		m_dbTableFieldName = dbTableFieldName;
	}


	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.IUNLField#getDBFieldName()
	 */
	@Override
	public String getDBFieldName() {
		// Null for the UNUSED placeholders; callers must handle that before using the value as a
		// field name.
		return m_dbTableFieldName;
	}
	
}
