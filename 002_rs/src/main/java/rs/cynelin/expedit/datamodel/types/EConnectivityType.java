/*
 * Defines connectivity types, each pairing a label with a short description, and parses stored
 * names with NONE as the fallback.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EConnectivityType implements EEnumLabel {
	/**
	 * NONE and PERMANENT reuse delivery-method message texts as their short descriptions.
	 */
	NONE (Messages.EConnectivityType_0, Messages.EDeliveryMethod_1),
	PERMANENT (Messages.EConnectivityType_1, Messages.EDeliveryMethod_0),
	MANUAL (Messages.EConnectivityType_2, Messages.CONN_DIALUP);

	private final String m_label;
	private final String m_shortDescription;

	private EConnectivityType(String label, String shortDescription) {
		m_label = label;
		m_shortDescription = shortDescription;
	}

	@Override
	public String getLabelText() {
		return m_label;
	}

	@Override
	public String getEnumName() {
		return name();
	}

	public String getShortDescription() {
		return m_shortDescription;
	}

	/**
	 * Null or an unrecognized name makes valueOf throw, which is caught and turned into NONE.
	 */
	public static EConnectivityType getValueOfSafely(String value) {
		try {
			return valueOf(value);
		}
		catch (Exception e) {
			return NONE;
		}
	}

}
