/*
 * Lists the currencies that country entries point to, each paired with a localized label from
 * Messages. ECountryCode stores one of these constants per country, and getLabel returns the label
 * given at declaration.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum ECurrencyCode {

	EUR(Messages.ECurrencyCodeLabel_Eurozone),
	BGN(Messages.ECurrencyCodeLabel_BulgarianLev),
	GBP(Messages.ECurrencyCodeLabel_BritishPound),
	CZK(Messages.ECurrencyCodeLabel_CzechKoruna),
	DKK(Messages.ECurrencyCodeLabel_DanishKrone),
	HUF(Messages.ECurrencyCodeLabel_HungarianForint),
	LVL(Messages.ECurrencyCodeLabel_LatvianLats),
	LTL(Messages.ECurrencyCodeLabel_LithuanianLitas),
	PLN(Messages.ECurrencyCodeLabel_PolishZloty),
	RON(Messages.ECurrencyCodeLabel_RomanianLeu),
	SEK(Messages.ECurrencyCodeLabel_SwedishKrona),
	CHF(Messages.ECurrencyCodeLabel_SwissFranc),
	RSD(Messages.ECurrencyCodeLabel_SerbianDinar),
	BAM(Messages.ECurrencyCodeLabel_BosnianConvertibleMarka),
	;
	
	
	/**
	 * Set once by the constructor from the Messages constant named in each entry's declaration.
	 */
	private final String m_label;
	
	private ECurrencyCode(final String label) {
		m_label = label;
	}

	public String getLabel() {
		return m_label;
	}
	
}
