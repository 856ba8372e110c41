/*
 * Defines the fixed set of shipment services. Each constant carries a display label, a sticker
 * abbreviation, an integer code, a multifunc value and an optional tooltip text, all set once when
 * the constant is created. getValueOfSafely turns a constant name back into a constant and yields
 * _UNDEFINED instead of throwing. getStandardEEnumLabel wraps a constant as an EEnumLabel and
 * keeps one wrapper per constant in a static cache. Whether a service is shortcut-printable
 * depends on the customer that AppConfiguration reports at call time, looked up in a per-customer
 * table of EServiceCodeProps built during class initialisation; a customer or service without an
 * entry gets a shared default.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Enumerator of all services without any mutual exclusion rules. Some services
 * are sticker abbreviation only (without any description).
 *
 */
public enum EServiceCode implements IServiceProperty {

	/**
	 * Arguments are, in order, the label message, the sticker abbreviation message, the integer
	 * code, the multifunc value and, for the five-argument form only, the tooltip description;
	 * constants given four arguments report no tooltip.
	 */
	PAYMENT_BY_SENDER(Messages.EServiceCode_PAYMENT_BY_SENDER,
			Messages.EServiceCode_PAYMENT_BY_SENDER_SH_STICKER, 0, 0, Messages.EServiceCode_PAYMENT_BY_SENDER_DESCRIPTION),
	/**
	 * Integer code 4 and multifunc value 16, the same multifunc value as no other constant.
	 */
	PAYMENT_BY_RECEIVER(Messages.EServiceCode_PAYMENT_BY_RECEIVER,
			Messages.EServiceCode_PAYMENT_BY_RECEIVER_SH_STICKER, 4, 16, Messages.EServiceCode_PAYMENT_BY_RECEIVER_DESCRIPTION),
	CASH_PREPAID(Messages.EServiceCode_CASH_PREPAID,
			Messages.EServiceCode_CASH_PREPAID_SH_STICKER, 44, 0, Messages.EServiceCode_CASH_PREPAID_DESCRIPTION),
	/**
	 * Four-argument constant, so getTooltipDescription returns null; its integer code of -1 is
	 * shared with MULTICOLLI, BUSINESS_TO_BUSINESS and the trailing reserved constants.
	 */
	RESERVED_48HOURS(Messages.EServiceCode_RESERVED48H, Messages.EServiceCode_RESERVED48H_SH_STICKER,
			-1, 0),
	/**
	 * STANDARD has integer code 0, as many other services do, so only its multifunc value of 1
	 * sets it apart numerically.
	 */
	STANDARD(Messages.EServiceCode_STD, Messages.EServiceCode_STD_SH_STICKER, 0,
			1),
	/**
	 * Shares the sticker abbreviation message and integer code 1 with PICKUP_ORDER, so neither
	 * getShortServiceCode nor getIntegerValue tells the two apart; only the label and the tooltip,
	 * which this one lacks, differ.
	 */
	PICKUP_ORDER_LOCAL(Messages.EServiceCode_PICKUP_ORDER_LOCAL, Messages.EServiceCode_PICKUP_ORDER_SH_STICKER, 1,
			0),
	PICKUP_ORDER(Messages.EServiceCode_PICKUP_ORDER, Messages.EServiceCode_PICKUP_ORDER_SH_STICKER, 1,
			0, Messages.EServiceCode_PICKUP_ORDER_DESCRIPTION),
	
	/**
	 * UNTIL_2100 and UNTIL_1300 use neighbouring integer codes 21 and 22 and multifunc values 2
	 * and 3.
	 */
	UNTIL_2100(Messages.EServiceCode_XP21,
			Messages.EServiceCode_XP21_SH_STICKER, 21, 2, Messages.EServiceCode_XP21_DESCRIPTION),
	UNTIL_1300(Messages.EServiceCode_XP13,
			Messages.EServiceCode_XP13_SH_STICKER, 22, 3, Messages.EServiceCode_XP13_DESCRIPTION),

	/**
	 * Integer code and multifunc value are both 0; in the property table below it only has an
	 * entry for B2C_PARTNER_SERBIA, so for every other customer isShortcutPrintable uses the
	 * default.
	 */
	EX_DEFINED_DELIVERY_DATETIME(Messages.EServiceCode_DEFINED_DELIVERY_DATETIME, Messages.EServiceCode_DEFINED_DELIVERY_DATETIME_STICKER_ABBR, 0, 0, Messages.EServiceCode_DEFINED_DELIVERY_DATETIME_DESCRIPTION),
	
	/**
	 * EXPRESS_XP_BEFORE and EXPRESS_XP_AFTER, with codes 51 and 52, have table entries only for
	 * EXPRESS_ONE_BOSNIA.
	 */
	EXPRESS_XP_BEFORE(Messages.EServiceCode_XP_DELY_BEFORE,
			Messages.EServiceCode_XP_DELY_BEFORE_SH_STICKER, 51, 0, Messages.EServiceCode_XP_DELY_BEFORE_DESCRIPTION),
	EXPRESS_XP_AFTER(Messages.EServiceCode_XP_DELY_AFTER,
			Messages.EServiceCode_XP_DELY_AFTER_SH_STICKER, 52, 0, Messages.EServiceCode_XP_DELY_AFTER_DESCRIPTION),
	
	/**
	 * Four-argument constant with integer code -1 and multifunc value 4, so it carries no tooltip.
	 */
	MULTICOLLI(Messages.EServiceCode_MC, Messages.EServiceCode_MC_SH_STICKER,
			-1, 4),
	/**
	 * Integer code 3 with multifunc value 8.
	 */
	CASH_ON_DELIVERY(Messages.EServiceCode_COD,
			Messages.EServiceCode_COD_SH_STICKER, 3, 8, Messages.EServiceCode_COD_DESCRIPTION),
	PERSONAL_DELIVERY(Messages.EServiceCode_PERSONAL_DELIVERY,
			Messages.EServiceCode_PERSONAL_DELIVERY_SH_STICKER, 33, 0, Messages.EServiceCode_PERSONAL_DELIVERY_DESCRIPTION),
	EXTRA_INSURANCE(Messages.EServiceCode_EXTRA_INSURANCE,
			Messages.EServiceCode_EXTRA_INSURANCE_SH_STICKER, 5, 0, Messages.EServiceCode_EXTRA_INSURANCE_DESCRIPTION),
	DELIVERY_ON_SATURDAY(Messages.EServiceCode_SatD, Messages.EServiceCode_SatD_SH_STICKER,
			25, 32, Messages.EServiceCode_SatD_DESCRIPTION),
	DOCUMENT_COLLECTION(Messages.EServiceCode_DoCo, Messages.EServiceCode_DoCo_SH_STICKER,
			30, 64, Messages.EServiceCode_DoCo_DESCRIPTION),
	/**
	 * Integer code -1, like the services without tooltips, yet it is built with the five-argument
	 * form and so does carry a description.
	 */
	BUSINESS_TO_BUSINESS(Messages.EServiceCode_B2B, Messages.EServiceCode_B2B_SH_STICKER,
			-1, 0, Messages.EServiceCode_B2B_DESCRIPTION),
	/**
	 * Integer code 13 and multifunc value 128.
	 */
	BUSINESS_TO_CUSTOMER(Messages.EServiceCode_B2C, Messages.EServiceCode_B2C_SH_STICKER,
			13, 128, Messages.EServiceCode_B2C_DESCRIPTION),
	/**
	 * CARGO_NOSERVICE, CARGO_OVERSIZED and CARGO all use the same sticker abbreviation message;
	 * CARGO_OVERSIZED and CARGO also share integer code 70 and multifunc value 256, so only the
	 * label and tooltip distinguish them.
	 */
	CARGO_NOSERVICE(Messages.EServiceCode_CargoStandard,
			Messages.EServiceCode_Carg_SH_STICKER, 0, 0),
	CARGO_OVERSIZED(Messages.EServiceCode_CargoOversized,
			Messages.EServiceCode_Carg_SH_STICKER, 70, 256),
	CARGO(Messages.EServiceCode_Carg, Messages.EServiceCode_Carg_SH_STICKER,
			70, 256, Messages.EServiceCode_Carg_DESCRIPTION),
	HYPERMARKET(Messages.EServiceCode_HYM, Messages.EServiceCode_HYM_SH_STICKER,
			0, 0, Messages.EServiceCode_HYM_DESCRIPTION),
	RETD_ON_DEMAND(Messages.EServiceCode_RETDD, Messages.EServiceCode_RETDD_SH_STICKER,
			0, 0, Messages.EServiceCode_RETDD_DESCRIPTION),
	/**
	 * The notification constants all use 0 for both the integer code and the multifunc value.
	 */
	NOTIFICATION_RECEIVER_PHONE_AVISO(Messages.EServiceCode_AVISO, Messages.EServiceCode_AVISO_ABBR,
			0, 0, Messages.EServiceCode_AVISO_DESCRIPTION),
	NOTIFICATION_RECEIVER_SMS(Messages.EServiceCode_RCV_SMS, Messages.EServiceCode_RCV_SMS_ABBR,
			0, 0, Messages.EServiceCode_RCV_SMS_DESCRIPTION),
	/**
	 * The tooltip argument here is the label message itself, so getTooltipDescription returns the
	 * same text as getLabel unless that text is blank; the two sender notification constants below
	 * are built the same way.
	 */
	NOTIFICATION_RECEIVER_EMAIL(Messages.EServiceCode_RCV_EMAIL, Messages.EServiceCode_RCV_EMAIL_ABBR,
			0, 0, Messages.EServiceCode_RCV_EMAIL),
	NOTIFICATION_SENDER_SMS(Messages.EServiceCode_SND_SMS, Messages.EServiceCode_SND_SMS_ABBR,
			0, 0, Messages.EServiceCode_SND_SMS),
	NOTIFICATION_SENDER_EMAIL(Messages.EServiceCode_SND_EMAIL, Messages.EServiceCode_SND_EMAIL_ABBR,
			0, 0, Messages.EServiceCode_SND_EMAIL),
	/**
	 * DROPBOX_DELIVERY and PARCEL_SHOP use the four-argument form, so both report no tooltip.
	 */
	DROPBOX_DELIVERY(Messages.EServiceCode_DROPBOX_DELIVERY, Messages.EServiceCode_DROPBOX_DELIVERY_ABBR,
			0, 0),
	PARCEL_SHOP(Messages.EServiceCode_PARCEL_SHOP, Messages.EServiceCode_PARCEL_SHOP_ABBR,
			0, 0),
	/**
	 * The two services ending in _BA have table entries only for EXPRESS_ONE_BOSNIA and
	 * SPS_SLOVAKIA.
	 */
	EXPRESS_DOCUMENT_BA(Messages.EServiceCode_EXPRESS_DOCUMENT_BA, Messages.EServiceCode_EXPRESS_DOCUMENT_BA_ABBR,
			0, 0, Messages.EServiceCode_EXPRESS_DOCUMENT_BA_DESCRIPTION),
	MEDICAL_TRANSPORT_BA(Messages.EServiceCode_MEDICAL_TRANSPORT_BA, Messages.EServiceCode_MEDICAL_TRANSPORT_BA_ABBR,
			0, 0, Messages.EServiceCode_MEDICAL_TRANSPORT_BA_DESCRIPTION),
	/**
	 * EX_CONNECTED_SHIPMENT and EX_SEPARATE_SHIPMENT have table entries only for
	 * B2C_PARTNER_SERBIA.
	 */
	EX_CONNECTED_SHIPMENT(Messages.EServiceCode_CONNECTED_SHIPMENT, Messages.EServiceCode_CONNECTED_SHIPMENT_STICKER_ABBR,
			0, 0, Messages.EServiceCode_CONNECTED_SHIPMENT_DESCRIPTION),
	EX_SEPARATE_SHIPMENT(Messages.EServiceCode_SEPARATE_SHIPMENT, Messages.EServiceCode_SEPARATE_SHIPMENT_STICKER_ABBR,
			0, 0, Messages.EServiceCode_SEPARATE_SHIPMENT_DESCRIPTION),
			
	/**
	 * The four reserved constants have blank labels and abbreviations, integer code -1 and
	 * multifunc values 512, 1024, 2048 and 4096; only SPS_SLOVAKIA lists them in the property
	 * table.
	 */
	FOR_FUTURE_USE_1("", "",
			-1, 512),		
	FOR_FUTURE_USE_2("", "",
			-1, 1024),		
	FOR_FUTURE_USE_3("", "",
			-1, 2048),		
	FOR_FUTURE_USE_4("", "",
			-1, 4096),		
			
	/**
	 * These two constants use multifunc value 4096, as FOR_FUTURE_USE_4 does, and have no entry
	 * for any customer, so isShortcutPrintable always answers from the default for them;
	 * _UNDEFINED is also the fallback of getValueOfSafely.
	 */
	_INTERNAL_USE_RETURN_SHIPMENT_CE("", "", -1, 4096),
	_UNDEFINED("", "", -1, 4096);

	/**
	 * Display label as passed to the constructor and returned by getLabel and by the EEnumLabel
	 * wrapper.
	 */
	private final String m_label;
	/**
	 * Sticker abbreviation; several constants share the same message, so it is not unique per
	 * constant.
	 */
	private final String m_shortServiceCode;
	/**
	 * Integer code of the service; values repeat across constants (0, 1, 70 and -1 each occur more
	 * than once), so it cannot be relied on as a unique key.
	 */
	private final int m_integerValue;
	/**
	 * Multifunc value; most are 0 or a power of two, but UNTIL_1300 uses 3 and several constants
	 * share 256 or 4096.
	 */
	private final int m_multifuncValue;
	/**
	 * Raw tooltip text, null for constants built with four arguments; getTooltipDescription
	 * filters blank values when read.
	 */
	private final String m_tooltipDescription;

	/**
	 * 
	 * @param anIntegerValue
	 *            integer code of the service
	 * @param aMultifuncValue
	 *            multifunc value of the service
	 */
	private EServiceCode(String label, String aShortServiceCode, int anIntegerValue,
			int aMultifuncValue) {
		this.m_label = label;
		this.m_shortServiceCode = aShortServiceCode;
		this.m_integerValue = anIntegerValue;
		this.m_multifuncValue = aMultifuncValue;
		// Null here makes getTooltipDescription return null for every four-argument constant.
		this.m_tooltipDescription = null;
	}
	
	/**
	 * The description is stored as given, even if blank; the blank check is done in
	 * getTooltipDescription rather than here.
	 */
	private EServiceCode(String label, String aShortServiceCode, int anIntegerValue,
			int aMultifuncValue, String aDescription) {
		this.m_label = label;
		this.m_shortServiceCode = aShortServiceCode;
		this.m_integerValue = anIntegerValue;
		this.m_multifuncValue = aMultifuncValue;
		this.m_tooltipDescription = aDescription;
	}

	public String getLabel() {
		return this.m_label;
	}

	public String getShortServiceCode() {
		return this.m_shortServiceCode;
	}

	/**
	 * Several services return -1 and many return 0, so a caller comparing codes should expect
	 * collisions.
	 */
	public int getIntegerValue() {
		return this.m_integerValue;
	}

	public int getMultifuncValue() {
		return this.m_multifuncValue;
	}
	
	@Override
	public String getName() {
		// Returns the constant identifier, not the label, so passing it to getValueOfSafely gives
		// back this same constant; the EEnumLabel wrapper reports it as the enum name.
		return this.name();
	}
	
	public String getTooltipDescription() {
		// Null and whitespace-only descriptions both count as missing: null gives null, a
		// description of three spaces trims to length 0 and gives null, and any text with a
		// visible character is returned untrimmed.
		if (m_tooltipDescription != null && m_tooltipDescription.trim().length() != 0) {
			return m_tooltipDescription;
		}
		return null;
	}

	/**
	 * Cache for getStandardEEnumLabel, keyed by constant and filled lazily the first time each
	 * constant asks for its wrapper.
	 */
	private static final Map<EServiceCode, EEnumLabel> ENUMLABEL_MAP = new HashMap<EServiceCode, EEnumLabel>();

	/**
	 * Shortcut printable property for services. 
	 */
	public boolean isShortcutPrintable() {

		// The customer is read on every call rather than stored in the constant, so the answer
		// follows whatever customer the configuration reports at that moment.
		final ECustomer customer = AppConfiguration.getInstance().getCustomer();
		
		// Null when the customer has no map in M_PROPERTIES; every customer the static block
		// registers has a map, even an empty one.
		Map<EServiceCode, EServiceCodeProps> residentProperties = M_PROPERTIES.get(customer);
		
		// Two lookups, customer then service; a missing customer map skips straight to the
		// default.
		final EServiceCodeProps serviceCodeProps = (residentProperties != null) ? residentProperties.get(this) : DEFAULT_SERVICE_PROPERTIES_NONE; 
		// A customer map without this service yields null and also falls back to the default; for
		// example B2C_PARTNER_SERBIA has no MULTICOLLI entry, so MULTICOLLI answers from
		// DEFAULT_SERVICE_PROPERTIES_NONE for that customer.
		return (serviceCodeProps!=null) ? serviceCodeProps.isShortcutPrintable() : DEFAULT_SERVICE_PROPERTIES_NONE.isShortcutPrintable();
		
	}

	/**
	 * Bridging to {@link EEnumLabel} as common interface for enumeration labels.
	 */
	public EEnumLabel getStandardEEnumLabel() {
		
 		// On a second call for the same constant the wrapper stored below is returned, so repeated
 		// calls normally give the same object.
 		EEnumLabel enumLabel = ENUMLABEL_MAP.get(this);

 		if (enumLabel == null) {
			// The anonymous wrapper holds no copy of the label or name; it calls back into the
			// owning constant each time it is asked.
			enumLabel = new EEnumLabel() {
				@Override
				public String getLabelText() {
					return EServiceCode.this.getLabel();
				}
				
				@Override
				public String getEnumName() {
					return EServiceCode.this.getName();
				}
			};

			// Stored only after creation, so the first call for each constant pays for building
			// the wrapper.
			ENUMLABEL_MAP.put(this, enumLabel);
		}

		return enumLabel;
	}
	
	/**
	 * Safely decode a {@link EServiceCode}. If the String parameter is invalid,
	 * {@link EServiceCode#_UNDEFINED} is returned.
	 * @see Enum#valueOf(Class, String)
	 */
	public static EServiceCode getValueOfSafely(String name) {
		EServiceCode result;
		
		try {
			// Enum.valueOf matches the exact constant identifier, case-sensitive: "CARGO" gives
			// CARGO, while "cargo", "Cargo" or a label text give _UNDEFINED.
			result = EServiceCode.valueOf(name);
		} catch (Exception e) {
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for a null name; catching Exception maps both to _UNDEFINED, so callers never see an
			// exception from this method.
			result = EServiceCode._UNDEFINED;
		}
		return result;
	}
	
	/**
	 * Must stay declared above the static block, which uses it by simple name; moving it below
	 * would be an illegal forward reference and would not compile.
	 */
	private final static Map<ECustomer, Map<EServiceCode, EServiceCodeProps>> M_PROPERTIES = new HashMap<ECustomer, Map<EServiceCode,EServiceCodeProps>>(); 
	
	/*
	 * Hard coded properties of services per customer.
	 */
	static {

			// Every customer's map has to be put here before the get(...).put(...) lines below.
			// For a customer missing from this list, get returns null and the chained put throws
			// during class initialisation. The enum then fails with ExceptionInInitializerError,
			// and every later use of it fails with NoClassDefFoundError. _UNDEFINED,
			// CYNELIN_SERBIA and DEMO_SERBIAN keep empty maps, so every service for them falls
			// back to DEFAULT_SERVICE_PROPERTIES_NONE.
			M_PROPERTIES.put(ECustomer._UNDEFINED, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.CYNELIN_SERBIA, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.B2C_PARTNER_SERBIA, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.CITY_EXPRESS_SERBIA, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.DEMO_ENGLISH, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.DEMO_SERBIAN, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.EXPRESS_ONE_BOSNIA, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.EXPRESS_ONE_MONTENEGRO, new HashMap<EServiceCode, EServiceCodeProps>());
			M_PROPERTIES.put(ECustomer.SPS_SLOVAKIA, new HashMap<EServiceCode, EServiceCodeProps>());

			// Each put replaces any earlier entry for the same service, so listing a service twice
			// for one customer keeps only the last line; services not listed here, such as
			// EX_DEFINED_DELIVERY_DATETIME or EXPRESS_XP_BEFORE, use the default for this
			// customer.
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.PAYMENT_BY_SENDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.PAYMENT_BY_RECEIVER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.CASH_PREPAID, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.RESERVED_48HOURS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.STANDARD, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.PICKUP_ORDER_LOCAL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.PICKUP_ORDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.MULTICOLLI, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.CASH_ON_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.PERSONAL_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.EXTRA_INSURANCE, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.DELIVERY_ON_SATURDAY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.DOCUMENT_COLLECTION, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.BUSINESS_TO_BUSINESS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.BUSINESS_TO_CUSTOMER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.CARGO, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.CARGO_NOSERVICE, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.CARGO_OVERSIZED, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.HYPERMARKET, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.RETD_ON_DEMAND, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.NOTIFICATION_RECEIVER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.NOTIFICATION_SENDER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.NOTIFICATION_SENDER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.DROPBOX_DELIVERY, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.CITY_EXPRESS_SERBIA).put(EServiceCode.PARCEL_SHOP, new EServiceCodeProps(false, true));

			// This customer lists fewer services than the others; RESERVED_48HOURS,
			// PICKUP_ORDER_LOCAL, MULTICOLLI, both business services, the cargo variants,
			// HYPERMARKET, RETD_ON_DEMAND, the notifications, DROPBOX_DELIVERY and PARCEL_SHOP all
			// fall back to the default.
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.PAYMENT_BY_SENDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.PAYMENT_BY_RECEIVER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.CASH_PREPAID, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.STANDARD, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.PICKUP_ORDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));

			// The only customer with an entry for EX_DEFINED_DELIVERY_DATETIME.
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.EX_DEFINED_DELIVERY_DATETIME, new EServiceCodeProps(false, false));
			
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.CASH_ON_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.PERSONAL_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.EXTRA_INSURANCE, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.DELIVERY_ON_SATURDAY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.DOCUMENT_COLLECTION, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.CARGO, new EServiceCodeProps(false, true));
			// The only customer with entries for EX_CONNECTED_SHIPMENT and EX_SEPARATE_SHIPMENT.
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.EX_CONNECTED_SHIPMENT, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.B2C_PARTNER_SERBIA).put(EServiceCode.EX_SEPARATE_SHIPMENT, new EServiceCodeProps(false, false));
			
			// These entries match those of CITY_EXPRESS_SERBIA one for one; the two tables are
			// separate, so a change to one is not reflected in the other.
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.PAYMENT_BY_SENDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.PAYMENT_BY_RECEIVER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.CASH_PREPAID, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.RESERVED_48HOURS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.STANDARD, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.PICKUP_ORDER_LOCAL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.PICKUP_ORDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.MULTICOLLI, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.CASH_ON_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.PERSONAL_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.EXTRA_INSURANCE, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.DELIVERY_ON_SATURDAY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.DOCUMENT_COLLECTION, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.BUSINESS_TO_BUSINESS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.BUSINESS_TO_CUSTOMER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.CARGO, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.CARGO_NOSERVICE, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.CARGO_OVERSIZED, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.HYPERMARKET, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.RETD_ON_DEMAND, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.NOTIFICATION_RECEIVER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.NOTIFICATION_SENDER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.NOTIFICATION_SENDER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.DROPBOX_DELIVERY, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_MONTENEGRO).put(EServiceCode.PARCEL_SHOP, new EServiceCodeProps(false, true));

			// Compared with CITY_EXPRESS_SERBIA this customer adds EXPRESS_XP_BEFORE,
			// EXPRESS_XP_AFTER and the two _BA services, and differs in BUSINESS_TO_BUSINESS,
			// HYPERMARKET and PARCEL_SHOP.
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.PAYMENT_BY_SENDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.PAYMENT_BY_RECEIVER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.CASH_PREPAID, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.RESERVED_48HOURS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.STANDARD, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.PICKUP_ORDER_LOCAL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.PICKUP_ORDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));
			// The only customer with entries for EXPRESS_XP_BEFORE and EXPRESS_XP_AFTER, and the
			// two are given different second arguments.
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.EXPRESS_XP_BEFORE, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.EXPRESS_XP_AFTER, new EServiceCodeProps(false, false));

			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.MULTICOLLI, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.CASH_ON_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.PERSONAL_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.EXTRA_INSURANCE, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.DELIVERY_ON_SATURDAY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.DOCUMENT_COLLECTION, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.BUSINESS_TO_BUSINESS, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.BUSINESS_TO_CUSTOMER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.CARGO, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.CARGO_NOSERVICE, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.CARGO_OVERSIZED, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.HYPERMARKET, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.RETD_ON_DEMAND, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.NOTIFICATION_RECEIVER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.NOTIFICATION_SENDER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.NOTIFICATION_SENDER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.DROPBOX_DELIVERY, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.PARCEL_SHOP, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.EXPRESS_DOCUMENT_BA, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.EXPRESS_ONE_BOSNIA).put(EServiceCode.MEDICAL_TRANSPORT_BA, new EServiceCodeProps(false, true));

			// Differs from CITY_EXPRESS_SERBIA in STANDARD, PERSONAL_DELIVERY, EXTRA_INSURANCE,
			// NOTIFICATION_RECEIVER_PHONE_AVISO, DROPBOX_DELIVERY and the extra _BA and reserved
			// entries.
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.PAYMENT_BY_SENDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.PAYMENT_BY_RECEIVER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.CASH_PREPAID, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.RESERVED_48HOURS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.STANDARD, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.PICKUP_ORDER_LOCAL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.PICKUP_ORDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.MULTICOLLI, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.CASH_ON_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.PERSONAL_DELIVERY, new EServiceCodeProps(false, false));
			// The only entry in the whole table built with true as its first argument.
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.EXTRA_INSURANCE, new EServiceCodeProps(true, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.DELIVERY_ON_SATURDAY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.DOCUMENT_COLLECTION, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.BUSINESS_TO_BUSINESS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.BUSINESS_TO_CUSTOMER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.CARGO, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.CARGO_NOSERVICE, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.CARGO_OVERSIZED, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.HYPERMARKET, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.RETD_ON_DEMAND, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.NOTIFICATION_RECEIVER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.NOTIFICATION_SENDER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.NOTIFICATION_SENDER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.DROPBOX_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.PARCEL_SHOP, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.EXPRESS_DOCUMENT_BA, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.MEDICAL_TRANSPORT_BA, new EServiceCodeProps(false, false));
			// The only customer with entries for the four reserved constants; for everyone else
			// they use the default.
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_1, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_2, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_3, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.SPS_SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_4, new EServiceCodeProps(false, false));

			// Same entries as CITY_EXPRESS_SERBIA except PARCEL_SHOP, which here gets false for
			// both arguments.
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.PAYMENT_BY_SENDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.PAYMENT_BY_RECEIVER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.CASH_PREPAID, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.RESERVED_48HOURS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.STANDARD, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.PICKUP_ORDER_LOCAL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.PICKUP_ORDER, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.MULTICOLLI, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.CASH_ON_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.PERSONAL_DELIVERY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.EXTRA_INSURANCE, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.DELIVERY_ON_SATURDAY, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.DOCUMENT_COLLECTION, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.BUSINESS_TO_BUSINESS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.BUSINESS_TO_CUSTOMER, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.CARGO, new EServiceCodeProps(false, true));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.CARGO_NOSERVICE, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.CARGO_OVERSIZED, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.HYPERMARKET, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.RETD_ON_DEMAND, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.NOTIFICATION_RECEIVER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.NOTIFICATION_SENDER_SMS, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.NOTIFICATION_SENDER_EMAIL, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.DROPBOX_DELIVERY, new EServiceCodeProps(false, false));
			M_PROPERTIES.get(ECustomer.DEMO_ENGLISH).put(EServiceCode.PARCEL_SHOP, new EServiceCodeProps(false, false));
	}
	
	/**
	 * Declared after the static block, so it is assigned only once class initialisation reaches
	 * this line; it is read only inside isShortcutPrintable, which runs after initialisation has
	 * finished.
	 */
	private final static EServiceCodeProps DEFAULT_SERVICE_PROPERTIES_NONE = new EServiceCodeProps(false, false);
	
}
