/*
 * Defines the cash-on-delivery payment options, each with a label and a numeric code, and decides
 * which options a deployment and a user may use. GET_ALLOWED_VALUES narrows the set by the
 * configured customer. getValueByNumericCode searches only that narrowed set, and
 * isOptionAllowedForUser checks the user profile's permission flags.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.UserProfile;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public enum ECashOnDeliveryPaymentOption implements ELabel, EEnumLabel {
    
    /**
     * The label is fixed once, at class initialization: the in-cash text when the workspace is
     * configured for SLOVAKIA, otherwise the bank-transfer text.
     */
    DEFAULT_NATIONAL(WorkspaceUtils.isConfiguredFor(ECountryCode.SLOVAKIA, null)
                                ? Messages._LBL_IN_CASH //$NON-NLS-1$ 
                                : Messages._LBL_OVER_BANK_TRANSFER, 0),  //$NON-NLS-1$
    
    VIAMO(Messages._LBL_VIAMO, 3), //$NON-NLS-1$
                    
    CREDIT_CARD(Messages._LBL_CREDIT_CARD, 4), //$NON-NLS-1$
    
    COD_RETURN_CASH_CRC(Messages._LBL_PAYMENT_RETURN, 5) //$NON-NLS-1$
    ; 
    
    private final int m_numericValue;
    
    private final String m_labelText;
    
    public int getNumericValue() {
        return m_numericValue;
    }

    ECashOnDeliveryPaymentOption(String labelText, int numericValue) {
        this.m_labelText = labelText;
        this.m_numericValue = numericValue;
    }

    /**
     * Builds a new array on each call from the current customer setting. Customers not listed get
     * DEFAULT_NATIONAL alone.
     */
    public static ECashOnDeliveryPaymentOption[] GET_ALLOWED_VALUES() {
        switch (AppConfiguration.getInstance().getCustomer()) {
            case CITY_EXPRESS_SERBIA: return new ECashOnDeliveryPaymentOption[] { DEFAULT_NATIONAL, COD_RETURN_CASH_CRC };
            case B2C_PARTNER_SERBIA: return new ECashOnDeliveryPaymentOption[] { DEFAULT_NATIONAL };
            case SPS_SLOVAKIA: return new ECashOnDeliveryPaymentOption[] { DEFAULT_NATIONAL, VIAMO, CREDIT_CARD };
                
            default: return new ECashOnDeliveryPaymentOption[] { DEFAULT_NATIONAL };
        }
    }

    /**
     * Falls back to CREDIT_CARD even when that option isn't allowed for the customer. Example:
     * under SPS_SLOVAKIA, code 5 isn't in the allowed list, so the result is CREDIT_CARD.
     */
    public static ECashOnDeliveryPaymentOption getValueByNumericCode(int numericValue) {
        for (ECashOnDeliveryPaymentOption c :  GET_ALLOWED_VALUES()) {
            if (c.getNumericValue() == numericValue) {
                return c;
            }
        }
        return CREDIT_CARD;
    }
    
    /**
     * A null returns CREDIT_CARD without logging. An unknown name is logged as an error before the
     * same fallback.
     */
    public static ECashOnDeliveryPaymentOption getValueOfSafely(String value) {
        try {
            if (value == null) {
                return CREDIT_CARD;
            }
            return valueOf(value);
        } catch (Exception e) {
            AppUtils.getLogger().logError(e.getMessage(), true);
            return CREDIT_CARD;
        }
    }

    /**
     * Each option is tied to one profile flag. A null option returns false without touching the
     * profile, while any non-null option needs a non-null profile.
     */
    public static boolean isOptionAllowedForUser(ECashOnDeliveryPaymentOption option, UserProfile userProfile) {

        if (DEFAULT_NATIONAL == option && userProfile.getPaymentCODCashAllowed()) {
            return true;
        }
        if (VIAMO == option && userProfile.getPaymentViamoAllowed()) {
            return true;
        }
        if (CREDIT_CARD == option && userProfile.getPaymentCreditCardAllowed()) {
            return true; 
        }
        if (COD_RETURN_CASH_CRC == option && userProfile.getPaymentReturnCashCRCAllowed()) {
            return true; 
        }
        return false;
    }
    
    @Override
    public String getLabelText() {
        return m_labelText;
    }

    @Override
    public String getEnumName() {
        return this.name();
    }
}
