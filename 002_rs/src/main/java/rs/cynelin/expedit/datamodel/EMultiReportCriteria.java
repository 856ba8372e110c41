/*
 * Multi report criteria, with a lookup from a stored name.
 */
package rs.cynelin.expedit.datamodel;

/**
 * Criteria for multi reports.
 */
public enum EMultiReportCriteria {

	NONE,
	VEHICLE;
	
	public String getEnumName(){
		return name();
	}
	
	public static EMultiReportCriteria getValueOfSafely(String value) {
		if(value == null) { return NONE; }
		try {
			// valueOf needs the exact constant name, so any other string falls back to NONE.
			return EMultiReportCriteria.valueOf(value);
		} catch (Exception e) {}
		return NONE;
	}
	
	
}
