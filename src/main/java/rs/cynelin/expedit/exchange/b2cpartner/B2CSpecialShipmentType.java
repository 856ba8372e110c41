/*
 * Pairs a special shipment type code with its label. Both are plain mutable strings, and the
 * handler builds instances only when both values are present.
 */
package rs.cynelin.expedit.exchange.b2cpartner;

public class B2CSpecialShipmentType {

	private String			m_code			= null;
	private String			m_label			= null;

	/*
	 * CONSTRUCTORS
	 */

	public B2CSpecialShipmentType(String code, String label) {
		setCode(code);
		setLabel(label);
	}

	/*
	 * PUBLIC ACCESSORS (GETTERS/SETTERS)
	 */

	public void setCode(String code) {
		m_code = code;
	}

	public String getCode() {
		return m_code;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	public String getLabel() {
		return m_label;
	}

}
