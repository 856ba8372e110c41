/*
 * Enumerates recipient modes with localized labels from Messages, which it exposes together with
 * the constant name through EEnumLabel. getValueOfSafely turns stored text back into a constant.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum ERetoureRecipientMode implements EEnumLabel {
	
	NONE(Messages.ERetoureRecipientMode_NONE), ORIGINAL_SHIPPER(Messages.ERetoureRecipientMode_ORIGINAL_SHIPPER), SELECTED_RETOURE_RECIPIENT(Messages.ERetoureRecipientMode_SELECTED_RETOURE_RECIPIENT);
	private final String m_label;
	
	
	private ERetoureRecipientMode(final String label) {
		m_label = label;
	}

	
	@Override
	public String getLabelText() {
		return m_label;
	}

	
	@Override
	public String getEnumName() {
		return this.name();
	}
	
	
	/**
	 * Null, and any name that valueOf rejects, such as "none" in lower case, both give NONE, so
	 * callers never see an exception.
	 */
	public static ERetoureRecipientMode getValueOfSafely(final String value){
		if(value==null){
			return ERetoureRecipientMode.NONE;
		}
		try{
			return ERetoureRecipientMode.valueOf(value);
		}catch(Exception ex){
			return ERetoureRecipientMode.NONE;
		}
	}
}
