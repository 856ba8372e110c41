package rs.cynelin.expedit.datamodel.userpolicy;

import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;

/**
 * Mutable holder of one default payment policy. Flags start false, so any flag not set reads as
 * not allowed.
 */
public class ExpeditUserProfileDefaultPolicySet {

	private boolean					m_codDefaultPaymentCODCashAllowed;

	private boolean					m_codDefaultPaymentViamoAllowed;

	private boolean					m_codDefaultPaymentCreditCardAllowed;

	private boolean					m_codDefaultPaymentReturnCashCRCAllowed;

	/**
	 * Null until set. setDefaultPolicies calls name() on it, so it must be set before the set is
	 * applied to a profile.
	 */
	private ECashOnDeliveryPaymentOption	m_codDefaultPaymentOption;

	/**
	 * Setter for codDefaultPaymentOption.
	 *
	 * @param codDefaultPaymentOption the codDefaultPaymentOption to set
	 */
	public void setCodDefaultPaymentOption(final ECashOnDeliveryPaymentOption codDefaultPaymentOption) {
		m_codDefaultPaymentOption = codDefaultPaymentOption;
	}

	/**
	 * Getter for codDefaultPaymentOption.
	 *
	 * @return the codDefaultPaymentOption
	 */
	public ECashOnDeliveryPaymentOption getCodDefaultPaymentOption() {
		return m_codDefaultPaymentOption;
	}

	/**
	 * Setter for codDefaultPaymentCODCashAllowed.
	 *
	 * @param codDefaultPaymentCODCashAllowed the codDefaultPaymentCODCashAllowed to set
	 */
	public void setCodDefaultPaymentCODCashAllowed(final boolean codDefaultPaymentCODCashAllowed) {
		m_codDefaultPaymentCODCashAllowed = codDefaultPaymentCODCashAllowed;
	}

	/**
	 * Getter for codDefaultPaymentCODCashAllowed.
	 *
	 * @return the codDefaultPaymentCODCashAllowed
	 */
	public boolean isCodDefaultPaymentCODCashAllowed() {
		return m_codDefaultPaymentCODCashAllowed;
	}

	/**
	 * Setter for codDefaultPaymentViamoAllowed.
	 *
	 * @param codDefaultPaymentViamoAllowed the codDefaultPaymentViamoAllowed to set
	 */
	public void setCodDefaultPaymentViamoAllowed(final boolean codDefaultPaymentViamoAllowed) {
		m_codDefaultPaymentViamoAllowed = codDefaultPaymentViamoAllowed;
	}

	/**
	 * Getter for codDefaultPaymentViamoAllowed.
	 *
	 * @return the codDefaultPaymentViamoAllowed
	 */
	public boolean isCodDefaultPaymentViamoAllowed() {
		return m_codDefaultPaymentViamoAllowed;
	}

	/**
	 * Setter for codDefaultPaymentCreditCardAllowed.
	 *
	 * @param codDefaultPaymentCreditCardAllowed the codDefaultPaymentCreditCardAllowed to set
	 */
	public void setCodDefaultPaymentCreditCardAllowed(final boolean codDefaultPaymentCreditCardAllowed) {
		m_codDefaultPaymentCreditCardAllowed = codDefaultPaymentCreditCardAllowed;
	}

	/**
	 * Getter for codDefaultPaymentCreditCardAllowed.
	 *
	 * @return the codDefaultPaymentCreditCardAllowed
	 */
	public boolean isCodDefaultPaymentCreditCardAllowed() {
		return m_codDefaultPaymentCreditCardAllowed;
	}

	/**
	 * Setter for codDefaultPaymentReturnCashCRCAllowed.
	 *
	 * @param codDefaultPaymentReturnCashCRCAllowed the codDefaultPaymentReturnCashCRCAllowed to set
	 */
	public void setCodDefaultPaymentReturnCashCRCAllowed(final boolean codDefaultPaymentReturnCashCRCAllowed) {
		m_codDefaultPaymentReturnCashCRCAllowed = codDefaultPaymentReturnCashCRCAllowed;
	}

	/**
	 * Getter for codDefaultPaymentReturnCashCRCAllowed.
	 *
	 * @return the codDefaultPaymentReturnCashCRCAllowed
	 */
	public boolean isCodDefaultPaymentReturnCashCRCAllowed() {
		return m_codDefaultPaymentReturnCashCRCAllowed;
	}

}
