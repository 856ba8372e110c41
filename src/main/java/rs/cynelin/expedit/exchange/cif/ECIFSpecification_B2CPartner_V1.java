/*
 * Lists the columns of the B2C partner CIF layout in the order of their trailing labels, each with
 * a header text and a mandatory flag. getHeader and isMandatory return the constructor values
 * unchanged. The labels are not ordinals: 22b and 35b are extra columns, so the 60 constants run
 * from ordinal 0 (label 1) to ordinal 59 (label 58).
 */
package rs.cynelin.expedit.exchange.cif;

public enum ECIFSpecification_B2CPartner_V1 implements ICIFSpecification {
	// Client info
	RECORD_DATE("Datum", true), // 1
	/**
	 * Every client column is mandatory except the two phone numbers.
	 */
	CLIENT_ID("Klijent ID", true), // 2
	CLIENT_NAME("Naziv klijenta", true), // 3
	CLIENT_PIB("PIB klijenta", true), // 4
	CLIENT_ADDRESS("Adresa klijenta", true), // 5
	CLIENT_ZIP("Poštanski broj klijenta", true), // 6
	CLIENT_CITY("Mesto klijenta", true), // 7
	CLIENT_PHONE_LANDLINE("Tel. broj klijenta", false), // 8
	CLIENT_PHONE_MOBILE("Mob. tel. klijenta", false), // 9

	// Parcel info
	PARCELS_TOTAL("Ukupno paketa", true), // 10
	/**
	 * All four parcel columns are mandatory.
	 */
	PARCEL_ORDINAL_NUMBER("Paket broj", true), // 11
	PARCEL_BARCODE_NUMBER("Broj paketa", true), // 12
	PARCEL_BARCODE_NUMBER_COMPLETE("Bar-kod paketa", true), // 13

	// Recipient info
	RECIPIENT_NAME("Primalac – Ime", true), // 14
	/**
	 * Name, address, zip and city are mandatory for the recipient, and the phones, email, remark
	 * and contact person are optional.
	 */
	RECIPIENT_ADDRESS("Primalac – Adresa", true), // 15
	RECIPIENT_ZIP("Primalac – Poštanski broj", true), // 16
	RECIPIENT_CITY("Primalac – Mesto", true), // 17
	RECIPIENT_PHONE_LANDLINE("Primalac – Broj telefona", false), // 18
	RECIPIENT_PHONE_MOBILE("Primalac – Broj mob. telefona", false), // 19
	RECIPIENT_EMAIL("Primalac – E-mail", false), // 20
	REMARK_ON_DELIVERY("Napomena kod isporuke", false), // 21
	RECIPIENT_CONTACT_PERSON("Primalac – Kontakt osoba", false), // 22
	/**
	 * This flag is mandatory. From here to label 35, ordinal equals label, e.g. SHIPPER_NAME is
	 * label 23 at ordinal 23.
	 */
	PICKUP_REMOTE_YN("Preuzimanje na drugoj adresi", true), // 22b

	// Shipper info
	SHIPPER_NAME("Pošiljalac – Ime", false), // 23
	/**
	 * None of the shipper columns is mandatory.
	 */
	SHIPPER_ADDRESS("Pošiljalac – Adresa", false), // 24
	SHIPPER_ZIP("Pošiljalac – Poštanski broj", false), // 25
	SHIPPER_CITY("Pošiljalac – Mesto", false), // 26
	SHIPPER_PHONE_LANDLINE("Pošiljalac – Broj telefona", false), // 27
	SHIPPER_PHONE_MOBILE("Pošiljalac – Broj mob. telefona", false), // 28
	SHIPPER_EMAIL("Pošiljalac – E-mail", false), // 29
	REMARK_ON_PICKUP("Napomena kod preuzimanja", false), // 30
	SHIPPER_CONTACT_PERSON("Pošiljalac – kontakt osoba", false), // 31

	// Shipment info
	SHIPMENT_TYPE("Tip pošiljke", true), // 32
	/**
	 * SHIPMENT_TYPE is the only mandatory column in the shipment section.
	 */
	DIMENSION_WIDTH("Dimenzije pošiljke – širina", false), // 33
	DIMENSION_HEIGHT("Dimenzije pošiljke – visina", false), // 34
	DIMENSION_DEPTH("Dimenzije pošiljke – dubina", false), // 35
	/**
	 * After this column, ordinals run one past labels: DIMENSION_WEIGHT, label 36, is at ordinal
	 * 37.
	 */
	SPECIAL_SHIPMENT_CODE("Šifra specijalne pošiljke", false), // 35b
	DIMENSION_WEIGHT("Težina pošiljke", false), // 36
	SHIPMENT_DESCRIPTION("Opis pošiljke", false), // 37
	REFERENCE_NUMBER_1("Referentni broj 1", false), // 38
	REFERENCE_NUMBER_2("Referentni broj 2", false), // 39
	SHIPPING_LIST_NUMBER("Broj raèuna/otpremnice", false), // 40
	ATTACHMENT_URL("Prilog 1 – link", false), // 41
	ATTACHMENT_URL_02("Prilog 2 – link", false), // 42
	ATTACHMENT_URL_03("Prilog 3 – link", false), // 43

	// Shipping info
	PAYMENT_CODE("Šifra plaæanja", true), // 44
	/**
	 * The mandatory shipping columns are the payment code, the delivery service code and the
	 * insurance yes/no flag. The insurance amount stays optional.
	 */
	DELIVERY_OPTION_CODE("Šifra servisa isporuke", true), // 45
	DELIVERY_DD_DATE("Datum isporuke", false), // 46
	DELIVERY_DD_TIME("Vreme isporuke", false), // 47
	ADDITIONAL_INSURANCE_YN("Dodatno osiguranje", true), // 48
	ADDITIONAL_INSURANCE_VALUE("Iznos dodatnog osiguranja", false), // 49
	/**
	 * Both COD columns, Saturday delivery and document return are optional.
	 */
	COD_YN("Otkupnina", false), // 50
	COD_VALUE("Iznos otkupnine", false), // 51
	DELIVERY_ON_SATURDAY_YN("Isporuka subotom", false), // 52
	DOCUMENT_RETURN_YN("Povraæaj dokumenata", false), // 53

	// tT info
	CONNECTED_SHIPMENT_YN("Povezana pošiljka", false), // 54
	/**
	 * No connected-shipment, separated-shipment or post-creation column is mandatory.
	 */
	CONNECTED_SHIPMENT_REMARK("Napomena za povezivanje", false), // 55
	SEPARATED_SHIPMENT_YN("Izdvojena pošiljka", false), // 56

	// Post-creation info
	SHIPMENT_TT_STATUS("Status", false), // 57
	SHIPPING_CHARGE_AMOUNT("Poštarina", false) // 58
	;

	/*
	 * MEMBERS
	 */

	private final String	m_header;
	/**
	 * True when the column must be present, as fixed per constant at declaration.
	 */
	private final boolean	m_mandatory;

	/*
	 * CONSTRUCTORS
	 */

	private ECIFSpecification_B2CPartner_V1(String header, boolean mandatory) {
		m_header = header;
		m_mandatory = mandatory;
	}

	/*
	 * PUBLIC ACCESSORS
	 */

	@Override
	public String getHeader() {
		return m_header;
	}

	@Override
	public boolean isMandatory() {
		return m_mandatory;
	}
}
