/*
 * Maps track-and-trace shipment statuses to numeric codes and to descriptions taken from Messages.
 * toCode(int) finds a constant by number, while toCode(String) and getValueOfSafely find one by
 * exact constant name; each lookup returns _UNKNOWN instead of failing.
 */
package rs.cynelin.expedit.common.types;

import rs.cynelin.expedit.common.i18n.Messages;

/**
 * Enumeration corresponding T&T statuses for returned item code<br>
 * Each status has its numeric code and description.
 */
public enum ETTShipmentStatusCode {
	// @formatter:off
	INIT(10, Messages.TTS_INIT),
	ENTY(20, Messages.TTS_ENTY),
	TOUR(30, Messages.TTS_TOUR),
	DELY(40, Messages.TTS_DELY),
	PICK(44, Messages.TTS_PICK),
	STCK(60, Messages.TTS_STCK),
	AUSL(65, Messages.TTS_AUSL),
	DEPO(70, Messages.TTS_DEPO),
	ADRU(80, Messages.TTS_ADRU),
	TIME(90, Messages.TTS_TIME),
	NOTF(95, Messages.TTS_NOTF),
	REFU(100, Messages.TTS_REFU),
	RCVU(110, Messages.TTS_RCVU),
	NIGD(120, Messages.TTS_NIGD),
	ABST(130, Messages.TTS_ABST),
	VACA(140, Messages.TTS_VACA),
	RETS(260, Messages.TTS_RETS),
	
	PCKP(701, Messages.TTS_PCKP),
	DELP(706, Messages.TTS_DELP),
	PCKF(702, Messages.TTS_PCKF),
	DELF(707, Messages.TTS_DELF),
	
	/**
	 * Fallback for failed lookups; its code -1 means toCode(-1) also returns it.
	 */
	_UNKNOWN(-1, ""),
	;
    // @formatter:on
	
	private final int m_numericStatus ;
	private final String m_description ;

	private ETTShipmentStatusCode(final int numericStatus, final String description) {
		m_numericStatus = numericStatus ;
		m_description = description ;
	}
	
	public int getNumericStatus( ) {
		return m_numericStatus ;
	}
	
	public String getDescription( ) {
		return m_description ;
	}
	
	/**
	 * Scans constants in declaration order and returns the first with that number, e.g. 702 gives
	 * PCKF; the numbers are not declared in sorted order, so this stays a full scan.
	 */
	public static ETTShipmentStatusCode toCode(final int numericCode) {
		for (final ETTShipmentStatusCode code : ETTShipmentStatusCode.values()) {
			if (code.getNumericStatus() == numericCode) {
				return code ;
			}
		}
		return ETTShipmentStatusCode._UNKNOWN ;
	}
	
	public static ETTShipmentStatusCode toCode(final String code) {
		try {
			// valueOf is case-sensitive, so "pckp" or null yields _UNKNOWN through the catch.
			return ETTShipmentStatusCode.valueOf(code);
		} catch(final Exception e){
			return ETTShipmentStatusCode._UNKNOWN;
		}
	}
	public static ETTShipmentStatusCode getValueOfSafely( final String value ) {
		try {
			return ETTShipmentStatusCode.valueOf(value);
		} catch ( final Exception e ) {
			return ETTShipmentStatusCode._UNKNOWN;
		}
	}
}
