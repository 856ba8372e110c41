package rs.cynelin.expedit.datamodel.types;

/**
 * Columns of the delivery days file (deliveryDaysByZIP.unl), in file order, each with the
 * DeliveryDays table column it is stored in. A line reads ZIP|MON|TUE|WED|THU|FRI|SAT, where
 * each day is a number and a value above 0 means delivery on that day, e.g. 71000|1|1|1|1|1|0.
 */
public enum EUNLDeliveryDaysField implements IUNLField {

	/** The postal code. */
	ZIP_CODE("zip_code"),

	/** Delivery on Monday. */
	MON("mon"),

	/** Delivery on Tuesday. */
	TUE("tue"),

	/** Delivery on Wednesday. */
	WED("wed"),

	/** Delivery on Thursday. */
	THU("thu"),

	/** Delivery on Friday. */
	FRI("fri"),

	/** Delivery on Saturday. */
	SAT("sat");

	private final String m_dbTableFieldName;

	private EUNLDeliveryDaysField(final String dbTableFieldName) {
		m_dbTableFieldName = dbTableFieldName;
	}

	@Override
	public String getDBFieldName() {
		return m_dbTableFieldName;
	}

}
