/*
 * Lists currencies, each holding only a localized label from Messages. ECountryCode refers to
 * these constants for each country's currency, and several countries share EUR.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.datamodel.i18n.Messages;

public enum ECurrencyCode {

	EUR( Messages.ECurrencyCodeLabel_Eurozone ),
	BGN( Messages.ECurrencyCodeLabel_BulgarianLev ),
	GBP( Messages.ECurrencyCodeLabel_BritishPound ),
	HRK( Messages.ECurrencyCodeLabel_CroatianKuna ),
	CZK( Messages.ECurrencyCodeLabel_CzechKoruna ),
	DKK( Messages.ECurrencyCodeLabel_DanishKrone ),
	HUF( Messages.ECurrencyCodeLabel_HungarianForint ),
	LVL( Messages.ECurrencyCodeLabel_LatvianLats ),
	LTL( Messages.ECurrencyCodeLabel_LithuanianLitas ),
	PLN( Messages.ECurrencyCodeLabel_PolishZloty ),
	RON( Messages.ECurrencyCodeLabel_RomanianLeu ),
	SEK( Messages.ECurrencyCodeLabel_SwedishKrona ),
	CHF( Messages.ECurrencyCodeLabel_SwissFranc ),
	RSD( Messages.ECurrencyCodeLabel_SerbianDinar ),
	BAM( Messages.ECurrencyCodeLabel_BosnianConvertibleMarka );

	ECurrencyCode( String label ) {
		m_label = label;
	}

	private final String m_label;

	public String getLabel() {
		return m_label;
	}
}
