/*
 * Columns of a version 3 TIF entry. Each column carries its header text and whether it is
 * mandatory, and is used as a key in the entry maps.
 */
package rs.cynelin.expedit.exchange.tif;

public enum ETIFSpecification_V03 implements ITIFSpecification {

	/**
	 * The first ten columns, from the tracking code through the event location, are mandatory and
	 * the rest are optional; header spelling and case differ between columns and are kept exactly
	 * as written.
	 */
	PARCEL_TRACKING_CODE_FULL("cargoID", true),
	EXTERNAL_REFERENCE_ID("refID", true),
	EXTERNAL_REFERENCE_TYPE("refType", true),
	BILLING_CENTER("refCustCenter", true),
	CUSTOMER_ID("refCust", true),
	EVENT_DATE("event_date", true),
	EVENT_TIME("event_time", true),
	EVENT_TYPE("event_type", true),
	EVENT_COUNTRY_CODE("event_country", true),
	EVENT_LOCATION_IE_CENTER_NUMBER("event_location", true),
	EVENT_USER("event_user", false),
	EVENT_TEXT("event_text", false),
	EVENT_DRIVER_ID("event_driverid", false),
	EVENT_ROUTE_NR("event_routenr", false),
	DELY_REC_NO("Dely_rec_no", false),
	DELY_REC_POS_NR("Dely_rec_posnr", false),
	PRINTER_ID("Printer_id", false),
	COORDINATES_GEO_X_LONGITUDE("geoX", false),
	COORDINATES_GEO_Y_LATITUDE("geoY", false),
	SHIPPER_OR_RECEIVER_NAME("Shipper_Receiver_name", false),
	DELIVERY_CENTER("Delivery_Center", false),
	REMARK("Remark", false),
	CONTAINER_ID("Container_id", false);
	
	private final String m_header;
	private final boolean m_mandatory;
	
	private ETIFSpecification_V03(String header, boolean mandatory) {
		m_header = header;
		m_mandatory = mandatory;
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
