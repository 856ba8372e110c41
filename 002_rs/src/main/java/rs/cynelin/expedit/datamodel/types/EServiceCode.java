/*
 * Defines the fixed set of shipment service codes. Each code carries a display label, a short
 * sticker text, two integer codes and an optional tooltip, all set once by the enum constructors.
 * A static table, built once when the class loads, maps each of six countries to a property object
 * per service code. isShortcutPrintable reads that table for whatever country the application
 * configuration reports as default at the moment of the call. getStandardEEnumLabel lazily builds
 * and caches one EEnumLabel adapter per constant. getValueOfSafely turns a constant name back into
 * a constant, falling back to a fixed constant instead of throwing.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.i18n.Messages;

/**
 * Each constant passes either four arguments (label, sticker text, integer value, multifunction
 * value) or five, the fifth being the tooltip text. Which constructor a constant uses is the only
 * thing that decides whether it has a tooltip at all.
 */
public enum EServiceCode
		implements IServiceProperty
{

	/**
	 * Both numbers are 0 here, as they are for HYPERMARKET, the five notification codes,
	 * DROPBOX_DELIVERY and others. These two numbers alone therefore never identify a single
	 * constant; anything mapping numbers back to constants needs more information than these
	 * values.
	 */
	PAYMENT_BY_SENDER(
			Messages.EServiceCode_PAYMENT_BY_SENDER,
			Messages.EServiceCode_PAYMENT_BY_SENDER_SH_STICKER,
			0,
			0,
			Messages.EServiceCode_PAYMENT_BY_SENDER_DESCRIPTION),
	/**
	 * Most nonzero multifunction values are distinct powers of two: 1 for STANDARD, 2 for
	 * UNTIL_2100, 4 for MULTICOLLI, 8 for CASH_ON_DELIVERY, 16 here, 32, 64, 128, then 512 to 4096
	 * for the FOR_FUTURE_USE constants. The exceptions are UNTIL_1300, which holds 3, and CARGO
	 * and CARGO_OVERSIZED, which both hold 256.
	 */
	PAYMENT_BY_RECEIVER(
			Messages.EServiceCode_PAYMENT_BY_RECEIVER,
			Messages.EServiceCode_PAYMENT_BY_RECEIVER_SH_STICKER,
			4,
			16,
			Messages.EServiceCode_PAYMENT_BY_RECEIVER_DESCRIPTION),
	/**
	 * The integer value 44 is not repeated by any other constant. Unlike the multifunction value,
	 * the integer values do not follow powers of two.
	 */
	CASH_PREPAID(
			Messages.EServiceCode_CASH_PREPAID,
			Messages.EServiceCode_CASH_PREPAID_SH_STICKER,
			44,
			0,
			Messages.EServiceCode_CASH_PREPAID_DESCRIPTION),
	/**
	 * An integer value of -1 is used here and for MULTICOLLI, BUSINESS_TO_BUSINESS and the four
	 * FOR_FUTURE_USE constants. It is the only negative integer value in the set, and nothing in
	 * this enum gives it a meaning, so callers reading getIntegerValue must handle it themselves.
	 */
	RESERVED_48HOURS(
			Messages.EServiceCode_RESERVED48H,
			Messages.EServiceCode_RESERVED48H_SH_STICKER,
			-1,
			0),
	/**
	 * Four-argument constants such as this one store a null tooltip, which getTooltipDescription
	 * passes on as null.
	 */
	STANDARD(
			Messages.EServiceCode_STD,
			Messages.EServiceCode_STD_SH_STICKER,
			0,
			1),
	/**
	 * PICKUP_ORDER_LOCAL and PICKUP_ORDER share the integer value 1, multifunction 0 and the same
	 * sticker message. They differ only in label and in that just PICKUP_ORDER carries a tooltip.
	 */
	PICKUP_ORDER_LOCAL(
			Messages.EServiceCode_PICKUP_ORDER_LOCAL,
			Messages.EServiceCode_PICKUP_ORDER_SH_STICKER,
			1,
			0),
	PICKUP_ORDER(
			Messages.EServiceCode_PICKUP_ORDER,
			Messages.EServiceCode_PICKUP_ORDER_SH_STICKER,
			1,
			0,
			Messages.EServiceCode_PICKUP_ORDER_DESCRIPTION),
	/**
	 * UNTIL_2100 and UNTIL_1300 have neighbouring integer values 21 and 22 and multifunction
	 * values 2 and 3. Both are entered with true as second property argument in every country
	 * except _UNDEFINED.
	 */
	UNTIL_2100(
			Messages.EServiceCode_XP21,
			Messages.EServiceCode_XP21_SH_STICKER,
			21,
			2,
			Messages.EServiceCode_XP21_DESCRIPTION),
	UNTIL_1300(
			Messages.EServiceCode_XP13,
			Messages.EServiceCode_XP13_SH_STICKER,
			22,
			3,
			Messages.EServiceCode_XP13_DESCRIPTION),
	/**
	 * The two EXPRESS_XP constants are entered in the property table for BOSNIA only. For any
	 * other default country, isShortcutPrintable finds no entry for them and returns false.
	 */
	EXPRESS_XP_BEFORE(
			Messages.EServiceCode_XP_DELY_BEFORE,
			Messages.EServiceCode_XP_DELY_BEFORE_SH_STICKER,
			51,
			0,
			Messages.EServiceCode_XP_DELY_BEFORE_DESCRIPTION),
	EXPRESS_XP_AFTER(
			Messages.EServiceCode_XP_DELY_AFTER,
			Messages.EServiceCode_XP_DELY_AFTER_SH_STICKER,
			52,
			0,
			Messages.EServiceCode_XP_DELY_AFTER_DESCRIPTION),
	MULTICOLLI(
			Messages.EServiceCode_MC,
			Messages.EServiceCode_MC_SH_STICKER,
			-1,
			4),
	/**
	 * Cash on delivery has integer 3 and multifunction 8. Every country except _UNDEFINED enters
	 * it with true as second property argument.
	 */
	CASH_ON_DELIVERY(
			Messages.EServiceCode_COD,
			Messages.EServiceCode_COD_SH_STICKER,
			3,
			8,
			Messages.EServiceCode_COD_DESCRIPTION),

	PERSONAL_DELIVERY(
			Messages.EServiceCode_PERSONAL_DELIVERY,
			Messages.EServiceCode_PERSONAL_DELIVERY_SH_STICKER,
			33,
			0,
			Messages.EServiceCode_PERSONAL_DELIVERY_DESCRIPTION),

	EXTRA_INSURANCE(
			Messages.EServiceCode_EXTRA_INSURANCE,
			Messages.EServiceCode_EXTRA_INSURANCE_SH_STICKER,
			5,
			0,
			Messages.EServiceCode_EXTRA_INSURANCE_DESCRIPTION),

	DELIVERY_ON_SATURDAY(
			Messages.EServiceCode_SatD,
			Messages.EServiceCode_SatD_SH_STICKER,
			25,
			32,
			Messages.EServiceCode_SatD_DESCRIPTION),

	DOCUMENT_COLLECTION(
			Messages.EServiceCode_DoCo,
			Messages.EServiceCode_DoCo_SH_STICKER,
			30,
			64,
			Messages.EServiceCode_DoCo_DESCRIPTION),

	/**
	 * BUSINESS_TO_BUSINESS has integer -1 and multifunction 0. BUSINESS_TO_CUSTOMER, by contrast,
	 * has 13 and 128.
	 */
	BUSINESS_TO_BUSINESS(
			Messages.EServiceCode_B2B,
			Messages.EServiceCode_B2B_SH_STICKER,
			-1,
			0,
			Messages.EServiceCode_B2B_DESCRIPTION),

	BUSINESS_TO_CUSTOMER(
			Messages.EServiceCode_B2C,
			Messages.EServiceCode_B2C_SH_STICKER,
			13,
			128,
			Messages.EServiceCode_B2C_DESCRIPTION),

	/**
	 * CARGO_NOSERVICE, CARGO_OVERSIZED and CARGO all use the same sticker message. CARGO_OVERSIZED
	 * and CARGO also share integer 70 and multifunction 256, so they differ only in label and in
	 * CARGO carrying a tooltip.
	 */
	CARGO_NOSERVICE(
			Messages.EServiceCode_CargoStandard,
			Messages.EServiceCode_Carg_SH_STICKER,
			0,
			0),
	CARGO_OVERSIZED(
			Messages.EServiceCode_CargoOversized,
			Messages.EServiceCode_Carg_SH_STICKER,
			70,
			256),
	CARGO(
			Messages.EServiceCode_Carg,
			Messages.EServiceCode_Carg_SH_STICKER,
			70,
			256,
			Messages.EServiceCode_Carg_DESCRIPTION),

	HYPERMARKET(
			Messages.EServiceCode_HYM,
			Messages.EServiceCode_HYM_SH_STICKER,
			0,
			0,
			Messages.EServiceCode_HYM_DESCRIPTION),

	/**
	 * The notification constants pass an abbreviation message as their sticker text rather than a
	 * sticker message.
	 */
	NOTIFICATION_RECEIVER_PHONE_AVISO(
			Messages.EServiceCode_AVISO,
			Messages.EServiceCode_AVISO_ABBR,
			0,
			0,
			Messages.EServiceCode_AVISO_DESCRIPTION),
	NOTIFICATION_RECEIVER_SMS(
			Messages.EServiceCode_RCV_SMS,
			Messages.EServiceCode_RCV_SMS_ABBR,
			0,
			0,
			Messages.EServiceCode_RCV_SMS_DESCRIPTION),
	/**
	 * For this constant and both sender notification constants, the fifth argument is the same
	 * message as the label. Their tooltip therefore shows the label text again.
	 */
	NOTIFICATION_RECEIVER_EMAIL(
			Messages.EServiceCode_RCV_EMAIL,
			Messages.EServiceCode_RCV_EMAIL_ABBR,
			0,
			0,
			Messages.EServiceCode_RCV_EMAIL),
	NOTIFICATION_SENDER_SMS(
			Messages.EServiceCode_SND_SMS,
			Messages.EServiceCode_SND_SMS_ABBR,
			0,
			0,
			Messages.EServiceCode_SND_SMS),
	NOTIFICATION_SENDER_EMAIL(
			Messages.EServiceCode_SND_EMAIL,
			Messages.EServiceCode_SND_EMAIL_ABBR,
			0,
			0,
			Messages.EServiceCode_SND_EMAIL),

	/**
	 * DROPBOX_DELIVERY and PARCEL_SHOP use the four-argument constructor, so their tooltip is
	 * null.
	 */
	DROPBOX_DELIVERY(
			Messages.EServiceCode_DROPBOX_DELIVERY,
			Messages.EServiceCode_DROPBOX_DELIVERY_ABBR,
			0,
			0),

	PARCEL_SHOP(
			Messages.EServiceCode_PARCEL_SHOP,
			Messages.EServiceCode_PARCEL_SHOP_ABBR,
			0,
			0),

	/**
	 * The two constants ending in BA get true as second property argument only in the BOSNIA table
	 * and false everywhere else.
	 */
	EXPRESS_DOCUMENT_BA(
			Messages.EServiceCode_EXPRESS_DOCUMENT_BA,
			Messages.EServiceCode_EXPRESS_DOCUMENT_BA_ABBR,
			0,
			0,
			Messages.EServiceCode_EXPRESS_DOCUMENT_BA_DESCRIPTION),

	MEDICAL_TRANSPORT_BA(
			Messages.EServiceCode_MEDICAL_TRANSPORT_BA,
			Messages.EServiceCode_MEDICAL_TRANSPORT_BA_ABBR,
			0,
			0,
			Messages.EServiceCode_MEDICAL_TRANSPORT_BA_DESCRIPTION),

	/**
	 * The four FOR_FUTURE_USE constants have empty label and sticker strings and integer value -1.
	 * FOR_FUTURE_USE_1 is also what getValueOfSafely returns for any name it can't resolve, so
	 * receiving it may mean that constant or a failed lookup.
	 */
	FOR_FUTURE_USE_1("", "", -1, 512), FOR_FUTURE_USE_2("", "", -1, 1024), FOR_FUTURE_USE_3("", "", -1, 2048), FOR_FUTURE_USE_4(
			"", "", -1, 4096);

	/**
	 * Display text for the constant. getLabel returns it, and the cached EEnumLabel reads it
	 * through getLabelText.
	 */
	private final String m_label;
	/**
	 * Text for the shipment sticker. It is empty for the FOR_FUTURE_USE constants.
	 */
	private final String m_shortServiceCode;
	/**
	 * Not unique across constants: 0, 1, 70 and -1 each appear more than once.
	 */
	private final int m_integerValue;
	/**
	 * Not unique either: 0 is shared by many constants and 256 by two.
	 */
	private final int m_multifuncValue;
	/**
	 * Null when the four-argument constructor was used. When set, getTooltipDescription still
	 * treats a blank string as absent.
	 */
	private final String m_tooltipDescription;

	/**
	 * Java creates enum constants before it initialises the static fields declared below them.
	 * While this constructor runs, ENUMLABEL_MAP and M_PROPERTIES are still null, so it must not
	 * touch them.
	 */
	private EServiceCode(String label, String shortServiceCode, int integerValue, int multifuncValue)
	{
		this.m_label = label;
		this.m_shortServiceCode = shortServiceCode;
		this.m_integerValue = integerValue;
		this.m_multifuncValue = multifuncValue;
		this.m_tooltipDescription = null;
	}

	/**
	 * Same assignments as the four-argument form, except the tooltip is kept as given. A blank
	 * tooltip is filtered later, not here.
	 */
	private EServiceCode(String label, String shortServiceCode, int integerValue, int multifuncValue,
			String tooltipDescription)
	{
		this.m_label = label;
		this.m_shortServiceCode = shortServiceCode;
		this.m_integerValue = integerValue;
		this.m_multifuncValue = multifuncValue;
		this.m_tooltipDescription = tooltipDescription;
	}

	/**
	 * Returns the message value stored at construction. For the FOR_FUTURE_USE constants this is
	 * the empty string.
	 */
	public String getLabel()
	{
		return m_label;
	}

	public String getShortServiceCode()
	{
		return m_shortServiceCode;
	}

	/**
	 * May be -1. Because values repeat, callers can't use it to find a unique constant.
	 */
	public int getIntegerValue()
	{
		return m_integerValue;
	}

	/**
	 * For example, CASH_ON_DELIVERY returns 8, and CARGO and CARGO_OVERSIZED both return 256.
	 */
	public int getMultifuncValue()
	{
		return m_multifuncValue;
	}

	/**
	 * Returns the Java constant identifier, e.g. "CASH_ON_DELIVERY", not the localized label. This
	 * is the string getValueOfSafely accepts back.
	 */
	@Override
	public String getName()
	{
		return this.name();
	}

	/**
	 * Blank text counts as absent. A tooltip of "  " trims to length 0 and yields null, the same
	 * result as a four-argument constant, so callers need only one null check.
	 */
	public String getTooltipDescription()
	{
		return m_tooltipDescription != null
				&& m_tooltipDescription.trim().length() != 0 ? m_tooltipDescription : null;
	}

	/**
	 * Holds one adapter per constant, filled lazily by getStandardEEnumLabel. Nothing in this enum
	 * ever removes entries.
	 */
	private static final Map<EServiceCode, EEnumLabel> ENUMLABEL_MAP = new HashMap<EServiceCode, EEnumLabel>();

	/**
	 * After the first call stores an adapter for a constant, later calls on that constant find it
	 * in the map and return the same object instead of building a new one.
	 */
	public EEnumLabel getStandardEEnumLabel()
	{
		EEnumLabel enumLabel = ENUMLABEL_MAP.get(this);

		if (enumLabel == null)
		{
			// The anonymous class reads label and name through EServiceCode.this on each call
			// instead of copying them. Its text therefore always matches getLabel and getName of
			// its constant.
			enumLabel = new EEnumLabel()
			{

				@Override
				public String getLabelText()
				{
					return EServiceCode.this.getLabel();
				}

				@Override
				public String getEnumName()
				{
					return EServiceCode.this.getName();
				}

			};

			// Stores the new adapter so the check above finds it next time. Without this line,
			// every call would create a fresh adapter.
			ENUMLABEL_MAP.put(this, enumLabel);
		}

		return enumLabel;
	}

	// per country: properties of each service code, e.g. whether its shortcut is printable
	private static final Map<ECountryCode, Map<EServiceCode, EServiceCodeProps>> M_PROPERTIES = new HashMap<ECountryCode, Map<EServiceCode, EServiceCodeProps>>();

	/**
	 * This block runs after all constants and the static fields above exist, so the EServiceCode
	 * references inside it are already set. It first creates one inner map per country, then fills
	 * each one. A later put for the same country and constant would silently replace the earlier
	 * entry.
	 */
	static
	{
		// Only these six countries get an inner map. isShortcutPrintable depends on the default
		// country being one of them.
		M_PROPERTIES.put(ECountryCode._UNDEFINED, new HashMap<EServiceCode, EServiceCodeProps>());
		M_PROPERTIES.put(ECountryCode.SERBIA, new HashMap<EServiceCode, EServiceCodeProps>());
		M_PROPERTIES.put(ECountryCode.MONTENEGRO, new HashMap<EServiceCode, EServiceCodeProps>());
		M_PROPERTIES.put(ECountryCode.BOSNIA, new HashMap<EServiceCode, EServiceCodeProps>());
		M_PROPERTIES.put(ECountryCode.SLOVAKIA, new HashMap<EServiceCode, EServiceCodeProps>());
		M_PROPERTIES.put(ECountryCode.HUNGARY, new HashMap<EServiceCode, EServiceCodeProps>());

		// -------------------------------------------------------------------------------
		// country UNDEFINED
		// -------------------------------------------------------------------------------

		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.PAYMENT_BY_SENDER,
				new EServiceCodeProps(false, false));
		// _UNDEFINED receives every constant except the two EXPRESS_XP ones, and all of them get
		// (false, false).
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.PAYMENT_BY_RECEIVER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.CASH_PREPAID,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.RESERVED_48HOURS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.STANDARD,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.PICKUP_ORDER_LOCAL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.PICKUP_ORDER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.UNTIL_2100,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.UNTIL_1300,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.MULTICOLLI,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.CASH_ON_DELIVERY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.PERSONAL_DELIVERY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.EXTRA_INSURANCE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.DELIVERY_ON_SATURDAY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.DOCUMENT_COLLECTION,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.BUSINESS_TO_BUSINESS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.BUSINESS_TO_CUSTOMER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.CARGO,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.CARGO_NOSERVICE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.CARGO_OVERSIZED,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.HYPERMARKET,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.NOTIFICATION_RECEIVER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.NOTIFICATION_SENDER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.NOTIFICATION_SENDER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.DROPBOX_DELIVERY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.PARCEL_SHOP,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.EXPRESS_DOCUMENT_BA,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.MEDICAL_TRANSPORT_BA,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.FOR_FUTURE_USE_1,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.FOR_FUTURE_USE_2,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.FOR_FUTURE_USE_3,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EServiceCode.FOR_FUTURE_USE_4,
				new EServiceCodeProps(false, false));

		// -------------------------------------------------------------------------------
		// country SERBIA
		// -------------------------------------------------------------------------------

		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.PAYMENT_BY_SENDER,
				new EServiceCodeProps(false, false));
		// Serbia gives true as second argument to PAYMENT_BY_RECEIVER, CASH_PREPAID, UNTIL_2100,
		// UNTIL_1300, CASH_ON_DELIVERY, PERSONAL_DELIVERY, EXTRA_INSURANCE, DELIVERY_ON_SATURDAY,
		// DOCUMENT_COLLECTION, BUSINESS_TO_CUSTOMER, CARGO and PARCEL_SHOP. All its other entries
		// are (false, false).
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.PAYMENT_BY_RECEIVER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.CASH_PREPAID,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.RESERVED_48HOURS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.STANDARD,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.PICKUP_ORDER_LOCAL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.PICKUP_ORDER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.UNTIL_2100,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.UNTIL_1300,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.MULTICOLLI,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.CASH_ON_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.PERSONAL_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.EXTRA_INSURANCE,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.DELIVERY_ON_SATURDAY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.DOCUMENT_COLLECTION,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.BUSINESS_TO_BUSINESS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.BUSINESS_TO_CUSTOMER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.CARGO,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.CARGO_NOSERVICE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.CARGO_OVERSIZED,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.HYPERMARKET,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.NOTIFICATION_RECEIVER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.NOTIFICATION_SENDER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.NOTIFICATION_SENDER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.DROPBOX_DELIVERY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.PARCEL_SHOP,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.EXPRESS_DOCUMENT_BA,
				new EServiceCodeProps(false, false)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.MEDICAL_TRANSPORT_BA,
				new EServiceCodeProps(false, false)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.FOR_FUTURE_USE_1,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.FOR_FUTURE_USE_2,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.FOR_FUTURE_USE_3,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EServiceCode.FOR_FUTURE_USE_4,
				new EServiceCodeProps(false, false));

		// -------------------------------------------------------------------------------
		// country MONTENEGRO
		// -------------------------------------------------------------------------------

		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.PAYMENT_BY_SENDER,
				new EServiceCodeProps(false, false));
		// Montenegro's entries match Serbia's one for one, with the same constants and the same
		// two arguments each.
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.PAYMENT_BY_RECEIVER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.CASH_PREPAID,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.RESERVED_48HOURS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.STANDARD,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.PICKUP_ORDER_LOCAL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.PICKUP_ORDER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.UNTIL_2100,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.UNTIL_1300,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.MULTICOLLI,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.CASH_ON_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.PERSONAL_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.EXTRA_INSURANCE,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.DELIVERY_ON_SATURDAY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.DOCUMENT_COLLECTION,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.BUSINESS_TO_BUSINESS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.BUSINESS_TO_CUSTOMER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.CARGO,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.CARGO_NOSERVICE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.CARGO_OVERSIZED,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.HYPERMARKET,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.NOTIFICATION_RECEIVER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.NOTIFICATION_SENDER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.NOTIFICATION_SENDER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.DROPBOX_DELIVERY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.PARCEL_SHOP,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.EXPRESS_DOCUMENT_BA,
				new EServiceCodeProps(false, false)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.MEDICAL_TRANSPORT_BA,
				new EServiceCodeProps(false, false)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.FOR_FUTURE_USE_1,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.FOR_FUTURE_USE_2,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.FOR_FUTURE_USE_3,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EServiceCode.FOR_FUTURE_USE_4,
				new EServiceCodeProps(false, false));

		// -------------------------------------------------------------------------------
		// country BOSNIA
		// -------------------------------------------------------------------------------

		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.PAYMENT_BY_SENDER,
				new EServiceCodeProps(false, false));
		// Compared with Serbia, Bosnia adds both EXPRESS_XP constants and gives true as second
		// argument to BUSINESS_TO_BUSINESS, HYPERMARKET and the two BA constants. It gives false
		// to PARCEL_SHOP.
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.PAYMENT_BY_RECEIVER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.CASH_PREPAID,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.RESERVED_48HOURS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.STANDARD,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.PICKUP_ORDER_LOCAL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.PICKUP_ORDER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.UNTIL_2100,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.UNTIL_1300,
				new EServiceCodeProps(false, true));
		// EXPRESS_XP_BEFORE gets true and EXPRESS_XP_AFTER false. These are the only entries for
		// these two constants in the whole table.
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.EXPRESS_XP_BEFORE,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.EXPRESS_XP_AFTER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.MULTICOLLI,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.CASH_ON_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.PERSONAL_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.EXTRA_INSURANCE,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.DELIVERY_ON_SATURDAY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.DOCUMENT_COLLECTION,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.BUSINESS_TO_BUSINESS,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.BUSINESS_TO_CUSTOMER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.CARGO,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.CARGO_NOSERVICE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.CARGO_OVERSIZED,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.HYPERMARKET,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.NOTIFICATION_RECEIVER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.NOTIFICATION_SENDER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.NOTIFICATION_SENDER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.DROPBOX_DELIVERY,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.PARCEL_SHOP,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.EXPRESS_DOCUMENT_BA,
				new EServiceCodeProps(false, true)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.MEDICAL_TRANSPORT_BA,
				new EServiceCodeProps(false, true)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.FOR_FUTURE_USE_1,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.FOR_FUTURE_USE_2,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.FOR_FUTURE_USE_3,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EServiceCode.FOR_FUTURE_USE_4,
				new EServiceCodeProps(false, false));

		// -------------------------------------------------------------------------------
		// country SLOVAKIA
		// -------------------------------------------------------------------------------

		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.PAYMENT_BY_SENDER,
				new EServiceCodeProps(false, false));
		// Compared with Serbia, Slovakia gives true as second argument to STANDARD, HYPERMARKET,
		// NOTIFICATION_RECEIVER_PHONE_AVISO and DROPBOX_DELIVERY, and false to PERSONAL_DELIVERY.
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.PAYMENT_BY_RECEIVER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.CASH_PREPAID,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.RESERVED_48HOURS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.STANDARD,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.PICKUP_ORDER_LOCAL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.PICKUP_ORDER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.UNTIL_2100,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.UNTIL_1300,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.MULTICOLLI,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.CASH_ON_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.PERSONAL_DELIVERY,
				new EServiceCodeProps(false, false));
		// This is the only entry in the table whose first argument is true, and its second
		// argument is false, the reverse of the other countries' EXTRA_INSURANCE entries.
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.EXTRA_INSURANCE,
				new EServiceCodeProps(true, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.DELIVERY_ON_SATURDAY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.DOCUMENT_COLLECTION,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.BUSINESS_TO_BUSINESS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.BUSINESS_TO_CUSTOMER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.CARGO,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.CARGO_NOSERVICE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.CARGO_OVERSIZED,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.HYPERMARKET,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.NOTIFICATION_RECEIVER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.NOTIFICATION_SENDER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.NOTIFICATION_SENDER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.DROPBOX_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.PARCEL_SHOP,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.EXPRESS_DOCUMENT_BA,
				new EServiceCodeProps(false, false)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.MEDICAL_TRANSPORT_BA,
				new EServiceCodeProps(false, false)); // samo u BiH
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_1,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_2,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_3,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EServiceCode.FOR_FUTURE_USE_4,
				new EServiceCodeProps(false, false));

		// -------------------------------------------------------------------------------
		// country HUNGARY
		// -------------------------------------------------------------------------------

		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.PAYMENT_BY_SENDER,
				new EServiceCodeProps(false, false));
		// Hungary matches Serbia except that PARCEL_SHOP gets false as second argument.
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.PAYMENT_BY_RECEIVER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.CASH_PREPAID,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.RESERVED_48HOURS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.STANDARD,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.PICKUP_ORDER_LOCAL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.PICKUP_ORDER,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.UNTIL_2100, new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.UNTIL_1300, new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.MULTICOLLI,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.CASH_ON_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.PERSONAL_DELIVERY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.EXTRA_INSURANCE,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.DELIVERY_ON_SATURDAY,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.DOCUMENT_COLLECTION,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.BUSINESS_TO_BUSINESS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.BUSINESS_TO_CUSTOMER,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.CARGO,
				new EServiceCodeProps(false, true));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.CARGO_NOSERVICE,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.CARGO_OVERSIZED,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.HYPERMARKET,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.NOTIFICATION_RECEIVER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.NOTIFICATION_RECEIVER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.NOTIFICATION_SENDER_SMS,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.NOTIFICATION_SENDER_EMAIL,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.DROPBOX_DELIVERY,
				new EServiceCodeProps(false, false));
		// Same (false, false) values as the wrapped lines above; only the layout differs.
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.PARCEL_SHOP, new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.EXPRESS_DOCUMENT_BA, new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.MEDICAL_TRANSPORT_BA, new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.FOR_FUTURE_USE_1,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.FOR_FUTURE_USE_2,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.FOR_FUTURE_USE_3,
				new EServiceCodeProps(false, false));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EServiceCode.FOR_FUTURE_USE_4,
				new EServiceCodeProps(false, false));

	}

	/**
	 * Reads the default country from AppConfiguration on every call. The answer can therefore
	 * change if that setting changes while the program runs, and no country can be passed in.
	 */
	public boolean isShortcutPrintable()
	{
		// neka gleda samo defaultDatamodel
		ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();

		// The outer lookup returns null for any country other than the six created in the static
		// block, and the chained get then throws NullPointerException. The inner lookup returns
		// null for constants missing from that country, such as EXPRESS_XP_BEFORE outside BOSNIA.
		EServiceCodeProps serviceCodeProps = M_PROPERTIES.get(countryCode).get(this);

		// A missing inner entry yields false rather than an exception. For example,
		// EXPRESS_XP_AFTER with SERBIA as default finds no props and returns false; with BOSNIA it
		// finds props and returns what they report.
		return serviceCodeProps != null ? serviceCodeProps.isShortcutPrintable() : false;
	}

	/**
	 * Matches the exact constant identifier as getName returns it, case-sensitively. For example,
	 * "CARGO" gives CARGO, while "cargo", a label text or null all give FOR_FUTURE_USE_1.
	 */
	public static EServiceCode getValueOfSafely(String value)
	{
		try
		{
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for null. Catching Exception covers both cases.
			return valueOf(value);
		}
		catch (Exception ex)
		{
			// Every failure maps to this one constant, which has an empty label, so callers can't
			// tell a bad name from a real FOR_FUTURE_USE_1 by the result alone.
			return FOR_FUTURE_USE_1;
		}
	}

}
