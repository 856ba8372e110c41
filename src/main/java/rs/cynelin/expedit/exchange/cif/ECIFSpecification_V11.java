package rs.cynelin.expedit.exchange.cif;

/**
 * Column layout of CIF version 1.1: each constant carries the header text of one column and
 * whether that column is mandatory. values() and ordinal() follow declaration order, so inserting
 * or moving a constant changes the order any caller derives from them.
 */
public enum ECIFSpecification_V11 implements ICIFSpecification {

    /*
     * receiver/consignee information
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
    /**
     * Among the receiver address fields only c_lpfx, c_plz and c_ort are mandatory; name, street
     * and contact fields are optional.
     */
    C_LPFX("c_lpfx", true),
    C_PLZ("c_plz", true),
    C_ORT("c_ort", true),
    C_STR("c_str", false),
    C_TEL("c_tel", false),
    C_FAX("c_fax", false),
    C_NOTIFICATION_GSM("c_notification_gsm", false),
    C_NOTIFICATION_EMAIL("c_notification_email", false),
    C_NOTIFICATION_TYPE("c_notification_type", false),
    /*
     * sender information
     */
    S_NAME("s_name", false),
    /**
     * The sender block mirrors the receiver block: s_lpfx, s_plz and s_ort are mandatory, the rest
     * are optional.
     */
    S_LPFX("s_lpfx", true),
    S_PLZ("s_plz", true),
    S_ORT("s_ort", true),
    S_STR("s_str", false),
    S_TEL("s_tel", false),
    S_FAX("s_fax", false),
    S_NOTIFICATION_GSM("s_notification_gsm", false),
    S_NOTIFICATION_EMAIL("s_notification_email", false),
    /*
     * references
     */
    REF1_AND_SHIPMT_ID("ref1 & shipmt_id", false),// MANDATORY FOR RSSH /
                                // shipmt_id IS MASTER
                                        // PRINTER KEY
    INTL_REF("intl_ref", false),
    REF2("ref2", false),
    REF3("ref3", false),
    /*
     * shipment type, currency, cod amount
     */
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
    /**
     * E.g. I-IMPORT,E-EXPORT,S-SIGNATURE etc. Check separately for more details
     */
    SHIPPING_TYPE("shipping_type", false),
    DELIVERY_TYPE("delivery_type", false),
    PRIORITY_TYPE("priority_type", false),
    REMARK("remark", false),
    PICKUP_REMARK("pickup_remark", false),
    DELIVERY_REMARK("delivery_remark", false),
    FFU("f.f.u", false),
    /**
     * This is the only mandatory field after the receiver and sender blocks. Its values are N or
     * Y.
     */
    PICKUPFLAG("pickupflag", true),// N/ Y
    PICK_DATE("pick_date", false),
    PICK_TIME("pick_time", false),
    PICK_END_DATE("pick_end_date", false),
    PICK_END_TIME("pick_end_time", false),
    DELY_DATE("dely_date", false),
    DELY_TIME("dely_time", false),
    DELY_END_DATE("dely_end_date", false),
    DELY_END_TIME("dely_end_time", false),
    /**
     * consumer information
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
    CONSUMER_S_FAX("consumer_s_fax", false),
    RECEIVER_ROUTE_NR("receiver_route_nr", false),
    GEO_X_LONGITUDE("geox_longitude", false),
    GEO_Y_LATITUDE("geoy_latitude", false),
    /**
     * additional addresses like Pickup Address
     */
    ADD_ADRS_TYPE("add_adrs_type", false),
    ADD_ADRS_NAME("add_adrs_name", false),
    ADD_ADRS_LPFX("add_adrs_lpfx", false),
    ADD_ADRS_PLZ("add_adrs_plz", false),
    ADD_ADRS_ORT("add_adrs_ort", false),
    ADD_ADRS_STR("add_adrs_str", false),
    ADD_ADRS_TEL("add_adrs_tel", false),
    ADD_ADRS_FAX("add_adrs_fax", false),
    /**
     * FFU and FFU_01 to FFU_10 all share the header "f.f.u", so a header does not identify a
     * single constant; only the constant itself does.
     */
    FFU_01("f.f.u", false),
    FFU_02("f.f.u", false),
    FFU_03("f.f.u", false),
    FFU_04("f.f.u", false),
    FFU_05("f.f.u", false),
    FFU_06("f.f.u", false),
    FFU_07("f.f.u", false),
    FFU_08("f.f.u", false),
    FFU_09("f.f.u", false),
    FFU_10("f.f.u", false),
    /**
     * Valid only in conditions of MASTER labels. If customer pays a partial charge and consumer pays
     * a balance of charge, then this field reveals CRC master cargoid of first label.
     */
    CRC_MASTER_CARGOID("CRC_Master_cargoID", false),
    /**
     * Return center of a shipment where it should be returned incase of it being undelivered
     */
    RECEIVER_CENTER("receiver_center", false),
    /**
     * Routing Source: 1 DPD inbound (from DPD server) 0 (Zero) RSSH web V CRC Client Frame
     */
    ROUTING_SOURCE("routing_source", false),
    /**
     * {AUTO, CONSIGNEE, SENDER, DIRECT} AUTO (default)- cif_importer takes care of geo data
     * fetching for sender and consignee; CONSIGNEE-only consignee's geo data is fetched from web;
     * SENDER- only sender's geo data is fetched from web; DIRECT-from web default values are taken;
     * geo data is entered manually (if any);
     */
    GEOSOURCE("geosource", false);

    /**
     * Header text is kept exactly as written, with spaces, dots, ampersand and mixed case, as in
     * "ref1 & shipmt_id" or "COD Attribute".
     */
    private final String m_header;
    private final boolean m_mandatory;

    /**
     * Enum constructors are implicitly private. Both values are fixed per constant and never
     * change after class initialization.
     */
    private ECIFSpecification_V11(final String header, final boolean mandatory) {
        m_header = header;
        m_mandatory = mandatory;
    }

    @Override
    public final String getHeader() {
        return m_header;
    }

    @Override
    public final boolean isMandatory() {
        return m_mandatory;
    }
}
