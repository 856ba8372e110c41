/*
 * Supplies default cash-on-delivery payment settings for user profiles as one shared instance. A
 * profile's abroad-shipping flag selects a shipping mandate. getDefaultPolicySet returns the
 * settings for that mandate: it builds them once from the configured customer and caches them.
 * setDefaultPolicies then copies those settings onto the profile. A cached set is not rebuilt, so
 * the customer is read only on the first request for each mandate.
 */
package rs.cynelin.expedit.datamodel.userpolicy;

import e10.UserProfile;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;

public class ExpeditUserProfileDefaultPolicy {
	/**
	 * Cache of built policy sets, filled lazily with one entry per mandate requested.
	 */
	private final Map<EMandatsShipping, ExpeditUserProfileDefaultPolicySet>	m_policyMap	= new HashMap<>();

	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile ExpeditUserProfileDefaultPolicy					INSTANCE	= null;

	public static ExpeditUserProfileDefaultPolicy getInstance() {

		// The outer check skips locking once the instance exists. The inner check stops two
		// threads that both passed the outer one from each creating an instance.
		if (INSTANCE == null) {
			synchronized (ExpeditUserProfileDefaultPolicy.class) {
				if (INSTANCE == null) {
					INSTANCE = new ExpeditUserProfileDefaultPolicy();
				}
			}
		}

		return INSTANCE;
	}

	public void setDefaultPolicies(final UserProfile userProfile) {

		// Profiles allowed to ship abroad get the combined national and international defaults;
		// all others get the national ones.
		final EMandatsShipping manda = userProfile.getAbroadShippingAllowed() ? EMandatsShipping.NATIONAL_INTERNATIONAL : EMandatsShipping.NATIONAL;

		userProfile.setPaymentCODCashAllowed(getDefaultPolicySet(manda).isCodDefaultPaymentCODCashAllowed());
		userProfile.setPaymentViamoAllowed(getDefaultPolicySet(manda).isCodDefaultPaymentViamoAllowed());
		userProfile.setPaymentCreditCardAllowed(getDefaultPolicySet(manda).isCodDefaultPaymentCreditCardAllowed());
		userProfile.setPaymentReturnCashCRCAllowed(getDefaultPolicySet(manda).isCodDefaultPaymentReturnCashCRCAllowed());
		// The option is stored by its enum constant name. Every customer branch below sets
		// DEFAULT_NATIONAL, so the profile receives "DEFAULT_NATIONAL".
		userProfile.setPaymentCODDefaultOption(getDefaultPolicySet(manda).getCodDefaultPaymentOption().name());

	}

	/**
	 * Constructor.
	 */
	private ExpeditUserProfileDefaultPolicy() {
	}

	public ExpeditUserProfileDefaultPolicySet getDefaultPolicySet(final EMandatsShipping shippingMandat) {

		ExpeditUserProfileDefaultPolicySet policySet = m_policyMap.get(shippingMandat);

		if (policySet == null) {

			final ECustomer customer = AppConfiguration.getInstance().getCustomer();

			final ExpeditUserProfileDefaultPolicySet newPolicySet = createDefaultPolicySet(customer, shippingMandat);

			m_policyMap.put(shippingMandat, newPolicySet);

			policySet = newPolicySet;
		}

		return policySet;
	}

	/**
	 * Builds the customer-specific cash on delivery payment defaults for the given shipping mandate.
	 */
	private ExpeditUserProfileDefaultPolicySet createDefaultPolicySet(final ECustomer customer, final EMandatsShipping shippingMandat) {

		final ExpeditUserProfileDefaultPolicySet policySet = new ExpeditUserProfileDefaultPolicySet();

		// The customer is an enum, so a null customer makes this switch throw a
		// NullPointerException.
		switch (customer) {
			// For this customer the mandate is ignored: cash and cash return are allowed, Viamo
			// and card are not.
			case CITY_EXPRESS_SERBIA:
				policySet.setCodDefaultPaymentOption(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL);
				policySet.setCodDefaultPaymentCODCashAllowed(true);
				policySet.setCodDefaultPaymentViamoAllowed(false);
				policySet.setCodDefaultPaymentCreditCardAllowed(false);
				policySet.setCodDefaultPaymentReturnCashCRCAllowed(true);
				break;
			// The two mandates differ only in the card setting, which is allowed for national
			// shipping alone.
			case SPS_SLOVAKIA:
				if (shippingMandat == EMandatsShipping.NATIONAL) {
					policySet.setCodDefaultPaymentOption(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL);
					policySet.setCodDefaultPaymentCODCashAllowed(true);
					policySet.setCodDefaultPaymentViamoAllowed(false);
					policySet.setCodDefaultPaymentCreditCardAllowed(true);
					policySet.setCodDefaultPaymentReturnCashCRCAllowed(false);
				} else {
					policySet.setCodDefaultPaymentOption(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL);
					policySet.setCodDefaultPaymentCODCashAllowed(true);
					policySet.setCodDefaultPaymentViamoAllowed(false);
					policySet.setCodDefaultPaymentCreditCardAllowed(false);
					policySet.setCodDefaultPaymentReturnCashCRCAllowed(false);
				}
				break;
			// For any other customer, only cash payment is allowed.
			default:
				policySet.setCodDefaultPaymentOption(ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL);
				policySet.setCodDefaultPaymentCODCashAllowed(true);
				policySet.setCodDefaultPaymentViamoAllowed(false);
				policySet.setCodDefaultPaymentCreditCardAllowed(false);
				policySet.setCodDefaultPaymentReturnCashCRCAllowed(false);
				break;
		}

		return policySet;
	}
}
