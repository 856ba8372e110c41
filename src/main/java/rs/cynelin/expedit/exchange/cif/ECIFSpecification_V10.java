/*
 * Defines the 74 CIF V10 columns, 12 of them mandatory, in declaration order, which values() and
 * ordinal() follow. Header texts mix case, spaces and punctuation, such as "Parcel no." and "ref1
 * & shipmt_id", and are returned exactly as written.
 */
package rs.cynelin.expedit.exchange.cif;

/**
 * Columns of the CIF V10 format: each constant holds the column header
 * and whether the column is mandatory.
 */
public enum ECIFSpecification_V10 implements ICIFSpecification {
    /**
     * Five of these nine leading columns are mandatory: country code, center, cust. center,
     * customer no and number of colis.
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

    /**
     * In the c_ group only c_lpfx, c_plz and c_ort are mandatory.
     */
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

    /**
     * The s_ group mirrors c_ without a notification type and with the same three mandatory
     * columns; from ref1 on, only pickupflag is mandatory.
     */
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
    EXPRESS_ATTRIBUTE("express_attribute", false),
    SAT_TYP("sat_typ", false),
    EXW("ExW", false),
    COD_VALUE("COD_value", false),
    COD_ATTRIBUTE("COD Attribute", false),
    COD_RETURN_BANK_CODE("COD return Bank code", false),
    COD_RETURN_BANK_ACCOUNT("COD return Bank account", false),
    INSURANCE_VALUE("Insurance_value", false),
    CARGO("Cargo", false),
    PDELY("PDELY", false),
    SURCHARGE_FLAG_LIST("Surcharge_flag_list", false),
    SHIPPING_TYPE("shipping_type", false),
    DELIVERY_TYPE("delivery_type", false),
    REMARK("remark", false),
    PICKUP_REMARK("pickup_remark", false),
    DELIVERY_REMARK("delivery_remark", false),
    FFU("f.f.u", false),
    PICKUPFLAG("pickupflag", true),
    PICK_DATE("pick_date", false),
    PICK_TIME("pick_time", false),
    PICK_END_DATE("pick_end_date", false),
    PICK_END_TIME("pick_end_time", false),
    DELY_DATE("dely_date", false),
    DELY_TIME("dely_time", false),
    DELY_END_DATE("dely_end_date", false),
    DELY_END_TIME("dely_end_time", false),

    /**
     * Both consumer_ groups are wholly optional, unlike the c_ and s_ groups they echo.
     */
    CONSUMER_C_NAME("consumer_c_name", false),
    CONSUMER_C_LPFX("consumer_c_lpfx", false),
    CONSUMER_C_PLZ("consumer_c_plz", false),
    CONSUMER_C_ORT("consumer_c_ort", false),
    CONSUMER_C_STR("consumer_c_str", false),
    CONSUMER_C_TEL("consumer_c_tel", false),
    CONSUMER_C_FAX("consumer_c_fax", false),

    CONSUMER_S_NAME("consumer_s_name", false),
    CONSUMER_S_LPFX("consumer_s_lpfx", false),
    CONSUMER_S_PLZ("consumer_s_plz", false),
    CONSUMER_S_ORT("consumer_s_ort", false),
    CONSUMER_S_STR("consumer_s_str", false),
    CONSUMER_S_TEL("consumer_s_tel", false),
    CONSUMER_S_FAX("consumer_s_fax", false);

    /**
     * Both fields are final and set only by the constructor, so each constant's header and flag
     * never change.
     */
    private final String m_header;
    private final boolean m_mandatory;

    ECIFSpecification_V10(String header, boolean mandatory) {
        m_header = header;
        m_mandatory = mandatory;
    }

    /**
     * Returns the header exactly as declared, for example "COD Attribute" for COD_ATTRIBUTE.
     */
    public String getHeader() {
        return m_header;
    }

    public boolean isMandatory() {
        return m_mandatory;
    }
}
