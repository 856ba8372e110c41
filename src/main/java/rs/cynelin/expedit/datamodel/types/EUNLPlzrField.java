package rs.cynelin.expedit.datamodel.types;

/**
 * The Enum EUNLPlzrField.
 */
public enum EUNLPlzrField implements IUNLField {
	
	/** The country prefix. */
	COUNTRY_PFX("country_pfx"),
	
	/** The Zi p_ code. */
	ZIP("zip_code"),
	
	/** The synonym. */
	SYNONYM("synonym"),
	
	/** The service. */
	SERVICE("service"),
	
	/** The date from. */
	VALID_FROM("valid_from"),

	/** The date to. */
	VALID_TO("valid_to"),

	/** The UNUSED1. */
	UNUSED1(null),

	/** The delivery center. */
	DELIVERY_CENTER("delivery_center"),
	
	/** The ZO Rout Kriterion 1 (ZO_ROUTKRIT1). */
	ZO_ROUTKRIT1(null),
	
	/** The UNUSED2. */
	UNUSED2(null),
	
	/** The delivery tour. */
	DELIVERY_TOUR("route_number"),
	
	/** The ZO Rout Kriterion 2 (ZO_ROUTKRIT2). */
	ZO_ROUTKRIT2(null),
	
	/** The UNUSED3. */
	UNUSED3(null),
	
	/** The cutoff time. */
	CUTOFF_TIME("pickup_deadline"),
	
	/** The city. */
	CITY("city"),
	
	/**
	 * ZO_ROUTKRIT1 and ZO_ROUTKRIT2 carry a null field name like the UNUSED constants. Several
	 * field names differ from their constant, e.g. DELIVERY_TOUR maps to "route_number".
	 */
	;
		
	/** The m_db table field name. */
	private final String m_dbTableFieldName;

	/**
	 * @see IUNLField
	 * Instantiates a new database table field.
	 *
	 * @param dbTableFieldName the database table field name
	 */
	private EUNLPlzrField(final String dbTableFieldName) {
		m_dbTableFieldName = dbTableFieldName;
	}


	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.IUNLField#getDBFieldName()
	 */
	@Override
	public String getDBFieldName() {
		// Null for UNUSED1 to UNUSED3, ZO_ROUTKRIT1 and ZO_ROUTKRIT2.
		return m_dbTableFieldName;
	}
	
}
