package rs.cynelin.expedit.datamodel.types;

/**
 * The Enum EUNLGoodsDescriptionField.
 */
public enum EUNLGoodsDescriptionField implements IUNLField {
	
	/** The COUNTRY code. */
	COUNTRY_CODE,
	
	/** The mandant code. */
	MANDANT_CODE,
	
	/** The Customer Cargonet ID. */
	CUSTOMER_CARGONET_ID,	
	
	/** The Default goods description. */
	DEFAULT_GOODS_DESCRIPTION,
	
	;
		
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.IUNLField#getDBFieldName()
	 */
	@Override
	public String getDBFieldName() {
		// The database field name is the constant name, so renaming a constant changes the field
		// it maps to.
		return name();
	}
	
}
