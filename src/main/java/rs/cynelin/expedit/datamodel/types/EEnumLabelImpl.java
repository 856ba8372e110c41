/*
 * Pairs a free display label with a value string, so a choice that is not an enum constant can be
 * used wherever EEnumLabel is expected.
 */
package rs.cynelin.expedit.datamodel.types;

public class EEnumLabelImpl implements EEnumLabel {

	public EEnumLabelImpl( String label, String value ) {
		m_label = label;
		m_value = value;
	}

	public String getLabelText() {
		return m_label;
	}

	public String getEnumName() {
		return m_value;
	}

	private final String m_label;
	private final String m_value;
}
