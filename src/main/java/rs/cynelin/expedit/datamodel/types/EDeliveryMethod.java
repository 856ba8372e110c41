/*
 * Lists delivery methods with localized labels; getValueOfSafely turns a null or unknown name into
 * HTTP.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EDeliveryMethod implements EEnumLabel {

	HTTP( Messages.EDeliveryMethod_0 ),
	SMTP( Messages.EDeliveryMethod_1 ),
	DELAYED_SMTP( Messages.EDeliveryMethod_2 ),
	DELAYED_HTTP( Messages.EDeliveryMethod_3 ),
	;

	private EDeliveryMethod( String label ) {
		m_label = label;
	}

	public String getLabelText() {
		return m_label;
	}

	public String getEnumName() {
		return name();
	}

	public static EDeliveryMethod getValueOfSafely( String value ) {
		try {
			return valueOf( value );
		} catch( final Exception e ) {
			return EDeliveryMethod.HTTP;
		}
	}

	// -- data members
	private final String m_label;
}
