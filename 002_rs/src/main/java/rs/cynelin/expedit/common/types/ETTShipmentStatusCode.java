/*
 * Pairs each shipment status code with a numeric value and a message text. Codes resolve back from
 * a number or a name, with _UNKNOWN for anything unmatched.
 */
package rs.cynelin.expedit.common.types;

import rs.cynelin.expedit.common.i18n.Messages;

/**
 * TTS status codes with numeric value and description.
 */
public enum ETTShipmentStatusCode {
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
	/**
	 * Sentinel value; toCode(-1) also returns it, because the numeric scan matches its own number.
	 */
	_UNKNOWN(-1, "");
	
	private final int m_numericStatus;
	private final String m_description;
	
	ETTShipmentStatusCode(int numericStatus, String description) {
		m_numericStatus = numericStatus;
		m_description = description;
	}

	public int getNumericStatus() {
		return m_numericStatus;
	}
	
	public String getDescription() {
		return m_description;
	}

	/**
	 * Linear scan in declaration order. All numbers are distinct, so 44 gives PICK and 50 gives
	 * _UNKNOWN.
	 */
	public static ETTShipmentStatusCode toCode(int numericCode) {
		for (ETTShipmentStatusCode code : ETTShipmentStatusCode.values()) {
			if (code.getNumericStatus() == numericCode)
				return code;
		}
		return ETTShipmentStatusCode._UNKNOWN;
	}

	/**
	 * Behaves exactly like getValueOfSafely: an exact, case-sensitive name match, with null or
	 * unknown names giving _UNKNOWN.
	 */
	public static ETTShipmentStatusCode toCode(String code) {
		try {
			return ETTShipmentStatusCode.valueOf(code);
		} catch (Exception e) {
			return ETTShipmentStatusCode._UNKNOWN;
		}
	}
	
	public static ETTShipmentStatusCode getValueOfSafely(String value) {
		try {
			return ETTShipmentStatusCode.valueOf(value);
		} catch (Exception e) {
			return ETTShipmentStatusCode._UNKNOWN;
		}
	}

}
