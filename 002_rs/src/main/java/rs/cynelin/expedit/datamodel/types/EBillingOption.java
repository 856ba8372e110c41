/*
 * Enumerates billing options, each carrying a label, a suffix text and an external code string,
 * and maps stored names back to constants with UNDEFINED as the fallback.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum EBillingOption implements IServiceProperty {

	UNDEFINED 				(Messages.EBillBaseType_0,		"",		""),
	WEIGHT 					(Messages.EBillBaseType_2,		Messages.EBillBaseType_3,		Integer.toString(0)),
	NUMBER_OF_PALETTES 		(Messages.EBillBaseType_4,		Messages.EBillingOption_0,		Integer.toString(4)),
	VALUE 					(Messages.EBillBaseType_6,		Messages.EBillBaseType_7,		Integer.toString(5)),
	NUMBER_OF_PACKAGES 		(Messages.EBillBaseType_8,		Messages.EBillingOption_0,		Integer.toString(7)),
	/**
	 * The external code is chosen once, when the enum class is initialized: "11" when the
	 * configured default country is BOSNIA, otherwise "17", so a later configuration change does
	 * not alter it while the JVM runs.
	 */
	WEIGHT_PER_INSTANCE		(Messages.EBillBaseType_WEIGHT_PER_INSTANCE,	
														Messages.EBillBaseType_3,
							 (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA)?Integer.toString(11):Integer.toString(17)),
	PARCELSHOP_SIZE_S		(Messages.EBillBaseType_8,		Messages.EBillingOption_0,		Integer.toString(13));

	private final String m_label;
	private final String m_suffix;
	private final String m_externalCode;

	EBillingOption(String label, String suffix, String externalCode) {
		m_label = label;
		m_suffix = suffix;
		m_externalCode = externalCode;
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
		return name();
	}

	/**
	 * Unknown names and null both make valueOf throw, and either case yields UNDEFINED.
	 */
	public static EBillingOption getValueOfSafely(String value) {
		try {
			return EBillingOption.valueOf(value);
		}
		catch (Exception e) {
		}

		return UNDEFINED;
	}
}
