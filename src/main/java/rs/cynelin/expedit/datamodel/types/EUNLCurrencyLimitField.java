/*
 * Names currency limit fields, whose database column name is the constant's own name, such as
 * COD_LIMIT_EUR.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EUNLCurrencyLimitField implements IUNLField {
	ORIGIN_COUNTRY_CODE, DEST_COUNTRY_CODE, COD_LIMIT_EUR, COD_LIMIT_LOCAL_CURRENCY, INSURANCE_LIMIT_EUR;

	@Override
	public String getDBFieldName() {
		return name();
	}

}
