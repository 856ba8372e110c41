/*
 * Enumerates the data a backup covers, the address book or the shipment history, each constant
 * holding a label from Messages exposed through EEnumLabel.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EBackupDataType implements EEnumLabel {

	ADDRESS_BOOK		(Messages.AddressBook),
	SHIPMENT_HISTORY	(Messages.ShipmentHistory);

	private final String m_label;

	private EBackupDataType(String label) {
		m_label = label;
	}

	@Override
	public String getLabelText() {

		return m_label;
	}

	@Override
	public String getEnumName () {
		// Unlike the label, this is the constant's own name, the form getValueOfSafely parses
		// back.
		return name();
	}

	/**
	 * A null or unknown name falls back to ADDRESS_BOOK instead of throwing.
	 */
	public static EBackupDataType getValueOfSafely (String value) {
		try {
			return valueOf(value);
		}
		catch (Exception e) {
			return ADDRESS_BOOK;
		}
	}

}
