/*
 * Holds the third CIF field list: it keeps DELIVERY_TYPE from the V8 enum, replaces COD_CURRENCY
 * with three COD fields, and reaches 58 constants. Every constant pairs the exact header text with
 * a mandatory flag read through ICIFSpecification.
 */
package rs.cynelin.expedit.exchange.cif;

public enum ECIFSpecification_V9 implements ICIFSpecification {
	/**
	 * The same twelve fields as in V6 and V8 are mandatory, so only optional columns differ
	 * between the three enums.
	 */
	COUNTRY_CODE("country code", true),
	CENTER("center", true),
	PARCEL_NO("Parcel no.", false),
	CUST_CENTER("cust. center", true),
	CUSTOMER_NO("customer no", true),
	NUMBER_OF_COLIS("number of colis", true),
	DIM_UNIT("Dim_unit", false),
	DIM_CNT("Dim_cnt", false),
	PARCEL_KG("parcel_kg", false),
	C_NAME("c_name", false),
	C_LPFX("c_lpfx", true),
	C_PLZ("c_plz", true),
	C_ORT("c_ort", true),
	C_STR("c_str", false),
	C_TEL("c_tel", false),
	C_FAX("c_fax", false),
	C_NOTIFICATION_GSM("c_notification_gsm", false),
	C_NOTIFICATION_EMAIL("c_notification_email", false),
	C_NOTIFICATION_TYPE("c_notification_type", false),
	S_NAME("s_name", false),
	S_LPFX("s_lpfx", true),
	S_PLZ("s_plz", true),
	S_ORT("s_ort", true),
	S_STR("s_str", false),
	S_TEL("s_tel", false),
	S_FAX("s_fax", false),
	S_NOTIFICATION_GSM("s_notification_gsm", false),
	S_NOTIFICATION_EMAIL("s_notification_email", false),
	REF1_AND_SHIPMT_ID("ref1 & shipmt_id", false),
	INTL_REF("intl_ref", false),
	REF2("ref2", false),
	REF3("ref3", false),
	CURRENCY("currency", false),
	EXPRESS_TYP("express_typ", false),
	SAT_TYP("sat_typ", false),
	EXW("ExW", false),
	COD_VALUE("COD_value", false),
	/**
	 * These three headers use spaces and capitals rather than underscores, so they have to be
	 * matched as written and not built from the constant names.
	 */
	COD_ATTRIBUTE("COD Attribute", false),
	COD_RETURN_BANK_CODE("COD return Bank code", false),
	COD_RETURN_BANK_ACCOUNT("COD return Bank account", false),
	INSURANCE_VALUE("Insurance_value", false),
	CARGO("Cargo", false),
	PDELY("PDELY", false),
	SURCHARGE_FLAG_LIST("Surcharge_flag_list", false),
	DELIVERY_TYPE("delivery_type", false),
	REMARK("remark", false),
	PICKUP_REMARK("pickup_remark", false),
	DELIVERY_REMARK("delivery_remark", false),
	FFU("f.f.u", false),
	/**
	 * After the sender block, PICKUPFLAG is the only mandatory field, and all pickup and delivery
	 * dates and times stay optional.
	 */
	PICKUPFLAG("pickupflag", true),
	PICK_DATE("pick_date", false),
	PICK_TIME("pick_time", false),
	PICK_END_DATE("pick_end_date", false),
	PICK_END_TIME("pick_end_time", false),
	DELY_DATE("dely_date", false),
	DELY_TIME("dely_time", false),
	DELY_END_DATE("dely_end_date", false),
	DELY_END_TIME("dely_end_time", false);
	
	/**
	 * Final and set once per constant by the private constructor.
	 */
	private final String m_header;
	private final boolean m_mandatory;
	
	private ECIFSpecification_V9(String header, boolean mandatory) {
		this.m_header = header;
		this.m_mandatory = mandatory;
	}

	@Override
	public String getHeader() {
		return m_header;
	}

	@Override
	public boolean isMandatory() {
		return m_mandatory;
	}
	
}
