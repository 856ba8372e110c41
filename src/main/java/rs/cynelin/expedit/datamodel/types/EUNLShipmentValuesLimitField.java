package rs.cynelin.expedit.datamodel.types;

/**
 * The Enum EUNLShipmentValuesLimitField.
 * 
 */
public enum EUNLShipmentValuesLimitField implements IUNLField {

	/** The E ORIGIN country code. */
	ORIGIN_COUNTRY_CODE, 
	
	/** The E DEST country code. */
	DEST_COUNTRY_CODE, 
	
	/** The C o d_ limi t_ EUR . */
	COD_LIMIT_EUR, 
	
	/** The C o d_ limi t_ loca l_ curren cy . */
	COD_LIMIT_LOCAL_CURRENCY, 
	
	/** The INSURANC E_ LIM T_ EUR . */
	INSURANCE_LIMIT_EUR,
	
	/** The shipment weight limit. */
	SHIPMENT_WEIGHT_LIMIT,;

	/*
	 * (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.IUNLField#getDBFieldName()
	 */
	@Override
	public String getDBFieldName() {
		// The constant name doubles as the database field name, so renaming a constant changes the
		// field it maps to.
		return name();
	}

}
