/*
 * Lists the billing bases a service can be charged by, each with a label, a suffix and an external
 * code held as text. getName exposes the constant name for IServiceProperty, and getValueOfSafely
 * maps stored names back to constants.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public enum EBillingOption implements IServiceProperty {

    UNDEFINED(Messages.EBillBaseType_0, "", ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    /**
     * External codes are the decimal text of small integers; for example, Integer.toString(0)
     * gives "0" for WEIGHT.
     */
    WEIGHT(Messages.EBillBaseType_2, Messages.EBillBaseType_3, Integer.toString(0)), //$NON-NLS-1$
    NUMBER_OF_PALETTES(Messages.EBillBaseType_4, Messages.EBillingOption_0, Integer.toString(4)),
    VALUE(Messages.EBillBaseType_6, Messages.EBillBaseType_7, Integer.toString(5)), //$NON-NLS-1$
    NUMBER_OF_PACKAGES(Messages.EBillBaseType_8, Messages.EBillingOption_0, Integer.toString(7)), //$NON-NLS-1$
    /**
     * The code is picked once, when the enum class initializes. It is "11" if the workspace is
     * configured for EXPRESS_ONE_BOSNIA and "17" otherwise. The final field keeps that choice for
     * the enum's lifetime.
     */
    WEIGHT_PER_INSTANCE(Messages.EBillBaseType_WEIGHT_PER_INSTANCE, Messages.EBillBaseType_3, 
                    WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)
                    ? Integer.toString(11)
                    : Integer.toString(17)),
    PARCELSHOP_SIZE_S(Messages.EBillBaseType_8, Messages.EBillingOption_0, Integer.toString(13)), //$NON-NLS-1$
    ;
    
    private final String m_label;
    
    private final String m_suffix;
    
    private final String m_externalCode;
    
    private EBillingOption(String label, String suffix, String externalCode) {
        this.m_label = label;
        this.m_suffix = suffix;
        this.m_externalCode = externalCode; 
    }
    
    public String getLabel() {
        return m_label;
    }

    public String getSuffix() {
        return m_suffix;
    }

    public String getExternalCode() {
        return m_externalCode;
    }

    @Override
    public String getName() {
        return this.name();
    }
    
    /**
     * An unknown name or null falls back to UNDEFINED instead of throwing.
     */
    public static EBillingOption getValueOfSafely(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return UNDEFINED;
        }
    }
}
