/*
 * Describes each field of the MIP record layout, version 1.1.0, as an enum constant holding a
 * header label, a maximum field length in characters and a mandatory flag, all set once by the
 * constructor. Callers read these through the IMIPSpecification getters, so code can treat this
 * layout through the interface alone. Java orders values() and ordinal() by declaration order, so
 * any consumer that walks values() sees fields in the order written here. Inserting, removing or
 * reordering constants therefore changes that sequence for every such consumer.
 */
package rs.cynelin.expedit.exchange.mip;

public enum EMIPSpecification_V110 implements IMIPSpecification
{
	/**
	 * First of the mandatory fields; the others are ZIP code and city of receiver, shipper,
	 * reverse receiver and consumer, plus shipper number, ten constants in all with true.
	 */
	REFERENCE_NUMBER ("Reference number", 35, true),
	INTERNAL_NUMBER_TYPE ("Internal number type", 2, false),
	WEIGHT ("Weight", 8, false),
	APPELATION_OF_RECEIVER ("Appellation of receiver", 15, false),
	NAME_1_OF_RECEIVER ("Name1 of receiver", 35, false),
	NAME_2_OF_RECEIVER ("Name2 of receiver", 35, false),
	NAME_3_OF_RECEIVER ("Name3 of receiver", 35, false),
	NAME_4_OF_RECEIVER ("Name4 of receiver", 35, false),
	NAME_5_OF_RECEIVER ("Name5 of receiver", 35, false),
	NAME_6_OF_RECEIVER ("Name6 of receiver", 35, false),
	/**
	 * ZIP code and city are the only mandatory parts of the receiver address block, while names,
	 * street and phone may stay empty.
	 */
	ZIP_CODE_OF_RECEIVER ("Zip code of receiver", 10, true),
	CITY_OF_RECEIVER ("City of receiver", 35, true),
	/**
	 * The header "not used" is shared by four constants (receiver, shipper, reverse receiver,
	 * consumer), so header text alone cannot identify a constant.
	 */
	NOT_USED_FLD_RECEIVER ("not used", 10, false),
	/**
	 * The street, house number and house number extension lengths (35, 4, 6) repeat in every
	 * address block, so a change to one block's widths should be checked against the others.
	 */
	STREET_OF_RECEIVER ("Street of receiver", 35, false),
	HOUSE_NUMBER_OF_RECEIVER ("House number of receiver", 4, false),
	NON_CARGONET_HOUSE_NUMBER_EXTENSION_OF_RECEIVER ("house number extension of receiver", 6, false),
	COUNTRY_PREFIX_OF_RECEIVER ("country prefix of receiver", 3, false),
	TELEPHONE_NUMBER_OF_RECEIVER ("telephone number of receiver", 30, false),
	APPELATION_OF_SHIPPER ("Appellation of shipper", 15, false),
	NAME_1_OF_SHIPPER ("Name1 of shipper", 35, false),
	NAME_2_OF_SHIPPER ("Name2 of shipper", 35, false),
	NAME_3_OF_SHIPPER ("Name3 of shipper", 35, false),
	NAME_4_OF_SHIPPER ("Name4 of shipper", 35, false),
	NAME_5_OF_SHIPPER ("Name5 of shipper", 35, false),
	NAME_6_OF_SHIPPER ("Name6 of shipper", 35, false),
	ZIP_CODE_OF_SHIPPER ("Zip code of shipper", 10, true),
	CITY_OF_SHIPPER ("City of shipper", 35, true),
	NOT_USED_FLD_SHIPPER ("not used", 10, false),
	STREET_OF_SHIPPER ("Street of shipper", 35, false),
	HOUSE_NUMBER_OF_SHIPPER ("House number of shipper", 4, false),
	NON_CARGONET_HOUSE_NUMBER_EXTENSION_OF_SHIPPER ("house number extension of shipper", 6, false),
	COUNTRY_PREFIX_OF_SHIPPER ("country prefix of shipper", 3, false),
	TELEPHONE_NUMBER_OF_SHIPPER ("telephone number of shipper", 30, false),
	/**
	 * The four shipping info lines share one width of 35, matching the name lines.
	 */
	SHIPPING_INFO_01 ("shipping info 1", 35, false),
	SHIPPING_INFO_02 ("shipping info 2", 35, false),
	SHIPPING_INFO_03 ("shipping info 3", 35, false),
	SHIPPING_INFO_04 ("shipping info 4", 35, false),
	SHIPPING_DATE ("shipping date", 10, false),
	/**
	 * The only mandatory field outside the reference number and the address blocks, limited to 8
	 * characters.
	 */
	SHIPPER_NUMBER ("shipper number", 8, true),
	SCANNED_BARCODE ("Scanned barcode if not same as 1. Reference number", 35, false),
	REFERENCE_NUMBER_02 ("2. Reference number", 35, false),
	/**
	 * With a width of 3 this field holds at most three characters, for example 999 collis written
	 * in full.
	 */
	NUMBER_OF_COLLIS ("Number of collis", 3, false),
	LOC_ID ("Loc_id", 10, false),
	EXPRESS_SERVICE_TYPE ("Type of Express service", 2, false),
	EXPRESS_SERVICE_ATTRIBUTE ("Express service attribute", 2, false),
	COD_VALUE ("COD value", 9, false),
	COD_ATTRIBUTE ("COD Attribute", 2, false),
	EX_WORKS ("ExWorks (freight collect)", 1, false),
	INSURED_VALUE ("Value Insured", 9, false),
	INSURANCE_CURRENCY ("Insurance currency", 2, false),
	PALLETES_EURO_COUNT ("number of euro palettes", 2, false),
	SATURDAY_SERVICE_TYPE ("Type of Saturday service", 2, false),
	SATURDAY_ATTRIBUTE ("Saturday attribute", 2, false),
	REFERENCE_NUMBER_03 ("3. Reference number", 35, false),
	/**
	 * A one-character flag; its header ties it to the shipment header record.
	 */
	MASTER_RECORD_MARKING ("Marking for master record (Shipment-Header-Record)", 1, false),
	SHIPPMENT_NUMBER ("Shipment number", 35, false),
	/**
	 * Its header says the field must stay blank; the constant still keeps its width of 10 in the
	 * layout.
	 */
	INTERNAL_FIELD_01 ("internal field - must be blank", 10, false),
	SHIPPER_EMAIL ("Shipper email", 80, false),
	SHIPPER_MOBILE_NUMBER ("Shipper mobile number", 35, false),
	RECEIVER_EMAIL ("Receiver email", 80, false),
	RECEIVER_MOBILE_NUMBER ("Receiver mobile number", 35, false),
	GOODS_DESCRIPTION ("Description Goods", 80, false),
	ALTERNATIVE_BILLING_UNIT ("Alternative billing unit", 2, false),
	ALTERNATIVE_BILLING_UNIT_AMOUNT ("Alternative billing unit amount", 9, false),
	CARGO_24H ("Cargo 24h", 2, false),
	CARGO_ATTRIBUTE ("Cargo attribute", 2, false),
	DELIVERY_TYPE ("Delivery_type", 1, false),
	NON_CARGONET_SHOP_ID ("shopID", 8, false),
	NON_CARGONET_EPM_SERVICE ("EPM_Service", 1, false),
	DO_CO ("DoCo", 1, false),
	NON_CARGONET_MSDG_SERVICE ("MSDG_Service", 1, false),
	NON_CARGONET_FPA_SERVICE ("FPA_Service", 1, false),
	PDELY ("PDELY", 35, false),
	DELIVERY_DATE ("Delivery date", 10, false),
	NON_CARGONET_INTERNATIONAL_REFERENCE_NUMBER ("International reference number", 35, false),
	RECEIVER_NOTIFICATION_TYPE ("Receiver notification type", 1, false),
	NON_CARGONET_SANTE ("Sante", 1, false),
	DELIVERY_TIME_FROM ("Delivery time from", 5, false),
	DELIVERY_TIME_TO ("Delivery time to", 5, false),
	NON_CARGONET_CARGO_ID ("cargoID", 16, false),
	TEL_AVISO ("TEL", 1, false),
	NON_CARGONET_CONSOLIDATION_TYPE ("ConsolidationType", 2, false),
	NON_CARGONET_CONSOLIDATION_ATTR ("ConsolidationAttr", 2, false),
	HYPERMARKET ("HyperMarket", 1, false),
	NON_CARGONET_PREDICT ("Predict", 1, false),
	NON_CARGONET_CONTACT ("Contact", 35, false),
	NON_CARGONET_DIGI_CODE_01 ("DigiCode1", 10, false),
	NON_CARGONET_DIGI_CODE_02 ("DigiCode2", 10, false),
	NON_CARGONET_INTERCOM ("Intercom", 10, false),
	COD_RETURN_BANK_CODE ("COD_Return_Bank_Code", 15, false),
	COD_RETURN_BANK_ACCOUNT ("COD_Return_Bank_Account", 35, false),
	/**
	 * At 150 characters this is the widest field in the layout; the email and goods description
	 * fields follow at 80.
	 */
	DELIVERY_REMARK ("Delivery_Remark", 150, false),
	NON_CARGONET_REVERSE ("Reverse", 1, false),
	NON_CARGONET_APPELATION_OF_REVERSE_RECEIVER ("Appellation of reverse receiver", 15, false),
	NON_CARGONET_NAME_1_OF_REVERSE_RECEIVER ("Name1 of reverse receiver", 35, false),
	NON_CARGONET_NAME_2_OF_REVERSE_RECEIVER ("Name2 of reverse receiver", 35, false),
	NON_CARGONET_NAME_3_OF_REVERSE_RECEIVER ("Name3 of reverse receiver", 35, false),
	NON_CARGONET_NAME_4_OF_REVERSE_RECEIVER ("Name4 of reverse receiver", 35, false),
	NON_CARGONET_NAME_5_OF_REVERSE_RECEIVER ("Name5 of reverse receiver", 35, false),
	NON_CARGONET_NAME_6_OF_REVERSE_RECEIVER ("Name6 of reverse receiver", 35, false),
	/**
	 * The reverse receiver block repeats the receiver block's widths and mandatory pattern: ZIP
	 * code 10 and city 35 are both true.
	 */
	NON_CARGONET_ZIP_CODE_OF_REVERSE_RECEIVER ("Zip code of reverse receiver", 10, true),
	NON_CARGONET_CITY_OF_REVERSE_RECEIVER ("City of reverse receiver", 35, true),
	NON_CARGONET_NOT_USED_FLD_REVERSE_RECEIVER ("not used", 10, false),
	NON_CARGONET_STREET_OF_REVERSE_RECEIVER ("Street of reverse receiver", 35, false),
	NON_CARGONET_HOUSE_NUMBER_OF_REVERSE_RECEIVER ("House number of reverse receiver", 4, false),
	NON_CARGONET_NON_CARGONET_HOUSE_NUMBER_EXTENSION_OF_REVERSE_RECEIVER ("house number extension of reverse receiver", 6, false),
	NON_CARGONET_COUNTRY_PREFIX_OF_REVERSE_RECEIVER ("country prefix of reverse receiver", 3, false),
	NON_CARGONET_TELEPHONE_NUMBER_OF_REVERSE_RECEIVER ("telephone number of reverse receiver", 30, false),
	NON_CARGONET_CARGO_ID_INVERS ("cargoID_Invers", 18, false),
	NON_CARGONET_REFERENCE_NUMBER_04 ("4. Reference number", 35, false),
	/**
	 * The consumer block again repeats the receiver widths and marks only ZIP code and city as
	 * mandatory.
	 */
	APPELATION_OF_CONSUMER ("Appellation of consumer", 15, false),
	NAME_1_OF_CONSUMER ("Name1 of consumer", 35, false),
	NAME_2_OF_CONSUMER ("Name2 of consumer", 35, false),
	NAME_3_OF_CONSUMER ("Name3 of consumer", 35, false),
	NAME_4_OF_CONSUMER ("Name4 of consumer", 35, false),
	NAME_5_OF_CONSUMER ("Name5 of consumer", 35, false),
	NAME_6_OF_CONSUMER ("Name6 of consumer", 35, false),
	ZIP_CODE_OF_CONSUMER ("Zip code of consumer", 10, true),
	CITY_OF_CONSUMER ("City of consumer", 35, true),
	NOT_USED_FLD_CONSUMER ("not used", 10, false),
	STREET_OF_CONSUMER ("Street of consumer", 35, false),
	HOUSE_NUMBER_OF_CONSUMER ("House number of consumer", 4, false),
	NON_CARGONET_HOUSE_NUMBER_EXTENSION_OF_CONSUMER ("house number extension of consumer", 6, false),
	COUNTRY_PREFIX_OF_CONSUMER ("country prefix of consumer", 3, false),
	TELEPHONE_NUMBER_OF_CONSUMER ("telephone number of consumer", 30, false),
	PRIORITY ("Priority", 2, false),
	/**
	 * The five placeholder services each use a trio of widths 3, 2 and 9 for service, attribute
	 * and value.
	 */
	FFU_PLACEHOLDER_SERVICE_01 ("Placeholder_service_1", 3, false),
	FFU_PLACEHOLDER_SERVICE_01_ATTR ("Placeholder_service_1_attr", 2, false),
	FFU_PLACEHOLDER_SERVICE_01_VALUE ("Placeholder_service_1_value", 9, false),
	FFU_PLACEHOLDER_SERVICE_02 ("Placeholder_service_2", 3, false),
	FFU_PLACEHOLDER_SERVICE_02_ATTR ("Placeholder_service_2_attr", 2, false),
	FFU_PLACEHOLDER_SERVICE_02_VALUE ("Placeholder_service_2_value", 9, false),
	FFU_PLACEHOLDER_SERVICE_03 ("Placeholder_service_3", 3, false),
	FFU_PLACEHOLDER_SERVICE_03_ATTR ("Placeholder_service_3_attr", 2, false),
	FFU_PLACEHOLDER_SERVICE_03_VALUE ("Placeholder_service_3_value", 9, false),
	FFU_PLACEHOLDER_SERVICE_04 ("Placeholder_service_4", 3, false),
	FFU_PLACEHOLDER_SERVICE_04_ATTR ("Placeholder_service_4_attr", 2, false),
	FFU_PLACEHOLDER_SERVICE_04_VALUE ("Placeholder_service_4_value", 9, false),
	FFU_PLACEHOLDER_SERVICE_05 ("Placeholder_service_5", 3, false),
	FFU_PLACEHOLDER_SERVICE_05_ATTR ("Placeholder_service_5_attr", 2, false),
	FFU_PLACEHOLDER_SERVICE_05_VALUE ("Placeholder_service_5_value", 9, false),
	/**
	 * The address1 block differs from the other address blocks: its street and email are 70 wide
	 * and none of its fields is mandatory.
	 */
	FFU_ADDRESS_TYPE ("adresstype", 2, false),
	FFU_NAME_01_OF_ADDRESS_01 ("Name1 of address1", 35, false),
	FFU_ZIP_CODE_OF_ADDRESS_01 ("zip code of address1", 10, false),
	FFU_CITY_OF_ADDRESS_01 ("city of address1", 35, false),
	FFU_STREET_OF_ADDRESS_01 ("street of address1", 70, false),
	FFU_COUNTRY_PREFIX_OF_ADDRESS_01 ("country prefix of address1", 3, false),
	FFU_TELEPHONE_NUMBER_OF_ADDRESS_01 ("telephone number of address1", 30, false),
	FFU_EMAIL_OF_ADDRESS_01 ("email of address1", 70, false),
	/**
	 * GeoX and GeoY share a width of 11 characters.
	 */
	GEO_X ("GeoX", 11, false),
	GEO_Y ("GeoY", 11, false),
	ROUTE_NR ("RouteNr", 3, false),
	/**
	 * The semicolon closes the constant list; any new field added after this one becomes the last
	 * value in declaration order.
	 */
	INTY_INTERNATIONAL_ENTY ("International enty INTY", 1, false);
	/**
	 * Label text for the field as given at declaration; not unique across constants.
	 */
	private final String m_header;
	/**
	 * Maximum field length in characters, from 1 (single-character flags) up to 150.
	 */
	private final int m_fieldLength;
	/**
	 * True for the ten constants listed as mandatory, false for all others.
	 */
	private final boolean m_mandatory;
	/**
	 * Enum constructors are implicitly private, so the three values are fixed by the constant list
	 * and cannot change afterwards.
	 */
	EMIPSpecification_V110 (String header, int fieldLength, boolean mandatory)
	{
		m_header = header;
		m_fieldLength = fieldLength;
		m_mandatory = mandatory;
	}
	/**
	 * Returns the label stored at construction, unchanged.
	 */
	@Override
	public String getHeader ()
	{
		return m_header;
	}
	/**
	 * Returns the mandatory flag stored at construction; for example REFERENCE_NUMBER gives true
	 * and WEIGHT gives false.
	 */
	@Override
	public boolean isMandatory ()
	{
		return m_mandatory;
	}
	/**
	 * Returns the declared length; for example NAME_1_OF_RECEIVER gives 35 and EX_WORKS gives 1.
	 */
	@Override
	public int getFieldLength ()
	{
		return m_fieldLength;
	}
}
