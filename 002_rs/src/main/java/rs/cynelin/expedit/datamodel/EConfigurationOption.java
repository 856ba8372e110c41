package rs.cynelin.expedit.datamodel;

/**
 * Enumeration of the program configuration options.
 */
public enum EConfigurationOption {
	
	// SERVER/NETWORK CONFIGURATION
	SERVER_ADDRESS				("localhost",	true),
	/**
	 * The literal's type fixes which getter works. 8080 boxes to Integer, so
	 * getDefaultValueAsDouble would throw ClassCastException.
	 */
	SERVER_PORT					(8080,			true),
	NETWORK_MODE				(false,			false),
	NETWORK_DATABASE_ADDRESS	("localhost",	false),

	// GUI RELATED SETTINGS
	GUI_FORMAT					("normal",		false),
	DEBUG_MODE					(false,			false),
	SUDO_NAIVE					(false,			false),
	SUDO_AUTOIMPORT				(false,			false),
	
	// SHIPPING PROCESSING PROFILE
	CHECK_CLONE_WS				(true,			false),
	PRINT_STICKERS				(true,			false),
	PRINT_REPORT				(true,			false),
	PRINT_REPORT_COPIES			(2,				false),
	PRINT_DELIVERY_LIST			(false,			false),
	PRINT_DELIVERY_LIST_COPIES	(2,				false),
	CIF_EXCLUDE_INVALIDATED_SHIPMENTS(false,	false),
	REINITIALIZE_POSTAL_CODES	(false,			false),
		
	// AUTOIMPORT RELATED SETTINGS
	AUTOIMPORT_FOLDER							(""		, false),
	AUTOIMPORT_PRINT_MANUALLY					(false	, false),
	/**
	 * This is a Double; getDefaultValueAsInteger on it throws ClassCastException. Writing 8
	 * instead would change the getter that callers must use.
	 */
	AUTOIMPORT_DEFAULT_PARCEL_WEIGHT			(8.47	, false),
	AUTOIMPORT_CHECK_FOLDER_INTERVAL			(200	, false),
	AUTOIMPORT_CHECK_FILE_CREATION_INTERVAL		(300	, false),

	// SHIPMENT EDITOR OPTIONS
	EDITOR_CHECK_BILLING_VALUE	(true, false),
	
	// CIF SETTINGS
	SDS_LIMIT					(2000, false),
	REF2_LENGTH					(20, false),
	REF3_LENGTH					(0, false),
	
	// MISC CONFIGURATION
	CHECK_NETWORK_AVAILABILITY	(true, false),
	ALLOW_RESELLER_AUTH_OVERRIDE(false, false),
	
	;

	/* **************************************************************************
	 *                      ---===[ CLASS DATA MEMBERS ]===---
	 * *************************************************************************/

	private final Object m_defaultValue;
	/**
	 * Only SERVER_ADDRESS and SERVER_PORT are marked required.
	 */
	private final boolean m_isRequired;	
	
	/* **************************************************************************
	 *                  ---===[ CONSTRUCTOR AND INITIALIZER ]===---
	 * *************************************************************************/

	/**
	 * Private constructor for enum values.
	 * @param defaultValue Default value for this option enum value.
	 * @param isRequired Indicates whether the value of this is required.
	 */
	private EConfigurationOption(Object defaultValue, boolean isRequired) {
		m_defaultValue = defaultValue;
		m_isRequired = isRequired;
	}

	/* **************************************************************************
	 *                  ---===[ METHODS AND ACCESSORS ]===---
	 * *************************************************************************/

	public String getName() {
		// This returns the constant's identifier, so renaming a constant changes this string.
		return name();
	}
	
	/**
	 * @return Default value as String.
	 */
	public String getDefaultValueAsString() {
		// This works for every option whatever the default's type.
		return m_defaultValue.toString();
	}

	/**
	 * @return Default value cast to boolean.
	 */
	public boolean getDefaultValueAsBoolean() {
		// The cast throws ClassCastException unless the default was written as a boolean literal.
		return (Boolean) m_defaultValue;
	}

	/**
	 * @return Default value cast to integer.
	 */
	public int getDefaultValueAsInteger() {
		return (Integer) m_defaultValue;
	}
	
	/**
	 * @return Default value cast to double.
	 */
	public double getDefaultValueAsDouble() {
		return (Double) m_defaultValue;
	}
	
	/**
	 * @return Returns true if this option is required.
	 */
	public boolean isRequired() {
		return m_isRequired;
	}
	
}
