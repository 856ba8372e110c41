/*
 * Import profile kinds, with a name lookup that defaults to SHIPMENT.
 */
package rs.cynelin.expedit.datamodel;

/**
 * Import profile types
 */
public enum EImportProfileType {
	SHIPMENT, ADDRESS;
	
	public static EImportProfileType getValueOfSafely(String value){
		try {
			// A null name also falls back to SHIPMENT.
			return EImportProfileType.valueOf(value);
		} catch (Exception e) {}
		return EImportProfileType.SHIPMENT;
	}
	
	
}
