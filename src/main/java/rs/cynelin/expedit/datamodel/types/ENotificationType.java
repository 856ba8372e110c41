/*
 * Maps notification channels to numeric service codes and turns stored text back into a constant,
 * either by name or by a parsed number. Null, unknown or unparsable input falls back to NONE.
 */
package rs.cynelin.expedit.datamodel.types;

public enum ENotificationType {
	
	NONE(0), EMAIL(1), GSM(2), BOTH(3);//ordinal()==index!!!
	
	private final int m_serviceCode;
	
	private ENotificationType(final int serviceCode) {
		m_serviceCode = serviceCode;
	}
	
	public int getServiceCode(){
		return m_serviceCode;
	}
	
	public static ENotificationType getValueOfSafely(final String enumName){
		if(enumName==null){
			return ENotificationType.NONE;
		}
		try {
			return ENotificationType.valueOf(enumName);
		}
		catch (Exception ex) {
			return ENotificationType.NONE;
		}
	}

	public static ENotificationType getSafelyByNumericValue(final String value) {
		if(value==null){
			return ENotificationType.NONE;
		}
		try{
			// Example: "2" parses to 2 and matches GSM. "7" matches no service code, and "x"
			// throws NumberFormatException, so both give NONE.
			final int intValue = Integer.parseInt(value);
			for(final ENotificationType item : ENotificationType.values()){
				if(item.getServiceCode()==intValue){
					return item;
				}
			}
			return ENotificationType.NONE;
		}catch(Exception ex){
			return ENotificationType.NONE;
		}
	}
}
