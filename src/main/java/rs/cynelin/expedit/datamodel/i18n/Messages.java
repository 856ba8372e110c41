/*
 * Supplies the data model's user-facing text as static String fields that are filled from a
 * properties bundle when the class is first loaded. The static initializer passes the bundle base
 * name and this class to the Eclipse NLS loader, which matches each property key to the field of
 * the same name and writes the localized value into it. Callers read the fields directly, so the
 * only required order is class initialization, which the JVM completes before the first field
 * read. The text stays fixed for the locale that was current at that moment, because the loader
 * runs only once.
 */
package rs.cynelin.expedit.datamodel.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings for the data model. Every public static String field is a key, and its name
 * must match a key in the messages bundle exactly, including case and underscores. Renaming a
 * field means renaming the key in the base file and in every locale variant, or that text is lost.
 */
public class Messages extends NLS {
	
	/**
	 * The Eclipse NLS loader resolves this as messages.properties in this package, and locale
	 * variants such as messages_de.properties override it for the current locale. Moving the
	 * properties files or this class means updating this path.
	 */
	private static final String BUNDLE_NAME = "rs.cynelin.expedit.datamodel.i18n.messages"; //$NON-NLS-1$

	/**
	 * Fields must stay public, static and non-final, because NLS assigns them by reflection and
	 * cannot set a final field. Declaration order and grouping have no effect on loading.
	 */
	public static String _LBL_REGULAR;
	
	/**
	 * Title and Description are separate keys for each mode, so a mode shown with both texts needs
	 * two bundle entries, and a new mode needs both fields and both keys.
	 */
	public static String EAddressBookMode_SINGLE_Title;
	public static String EAddressBookMode_SINGLE_Description;
	
	public static String EAddressBookMode_COMBINED_Title;
	public static String EAddressBookMode_COMBINED_Description;
	
	/**
	 * Names in this group join the type name and a constant name with an underscore, and matching
	 * is case-sensitive, so EPrinterMediaTray_MAIN would not pick up a key spelled
	 * EPrinterMediaTray_Main.
	 */
	public static String EPrinterMediaTray_MAIN;
	public static String EPrinterMediaTray_TOP;
	public static String EPrinterMediaTray_MIDDLE;
	public static String EPrinterMediaTray_BOTTOM;
	public static String EPrinterMediaTray_LARGE_CAPACITY;
	public static String EPrinterMediaTray_SIDE;
	public static String EPrinterMediaTray_MANUAL;
	public static String EPrinterMediaTray_ENVELOPE;
	
	/**
	 * A currency label with no bundle entry does not fail at load time; the problem shows up only
	 * as the missing-message text wherever that label is displayed.
	 */
	public static String ECurrencyCodeLabel_Eurozone;
	public static String ECurrencyCodeLabel_BulgarianLev;
	public static String ECurrencyCodeLabel_BosnianConvertibleMarka;
	public static String ECurrencyCodeLabel_BritishPound;
	public static String ECurrencyCodeLabel_CroatianKuna;
	public static String ECurrencyCodeLabel_CzechKoruna;
	public static String ECurrencyCodeLabel_DanishKrone;	
	public static String ECurrencyCodeLabel_HungarianForint;
	public static String ECurrencyCodeLabel_LatvianLats;
	public static String ECurrencyCodeLabel_LithuanianLitas;
	public static String ECurrencyCodeLabel_PolishZloty;
	public static String ECurrencyCodeLabel_RomanianLeu;
	public static String ECurrencyCodeLabel_SerbianDinar;
	public static String ECurrencyCodeLabel_SwedishKrona;
	public static String ECurrencyCodeLabel_SwissFranc;
	
	/**
	 * ECountryCode_UNDEFINED is an ordinary key and needs its own entry; the loader gives it no
	 * default text of its own.
	 */
	public static String ECountryCode_UNDEFINED;
	public static String ECountryCode_AT;
	public static String ECountryCode_BA;
	public static String ECountryCode_BE;
	public static String ECountryCode_BG;
	public static String ECountryCode_CH;
	public static String ECountryCode_CZ;
	public static String ECountryCode_DE;
	public static String ECountryCode_DK;
	public static String ECountryCode_EE;
	public static String ECountryCode_ES;
	public static String ECountryCode_FI;
	public static String ECountryCode_FR;
	public static String ECountryCode_GB;
	public static String ECountryCode_HR;
	public static String ECountryCode_HU;
	public static String ECountryCode_IE;
	public static String ECountryCode_IT;
	public static String ECountryCode_LT;
	public static String ECountryCode_LU;
	public static String ECountryCode_LV;
	public static String ECountryCode_ME;
	public static String ECountryCode_MT;
	public static String ECountryCode_NL;
	public static String ECountryCode_PL;
	public static String ECountryCode_PT;
	public static String ECountryCode_RO;
	public static String ECountryCode_RS;
	public static String ECountryCode_SE;
	public static String ECountryCode_SI;
	public static String ECountryCode_SK;
	
	public static String ESupportCallProblemBA_PRINTING;
	public static String ESupportCallProblemBA_APPLICATION;
	public static String ESupportCallProblemBA_LOGIN;
	public static String ESupportCallProblemBA_CONNECTIVITY;
	public static String ESupportCallProblemBA_GENERAL_HELP;
	public static String ESupportCallProblemBA_OTHER;
	
	/**
	 * Each label and its Short form are separate keys, so each needs its own entry in the bundle.
	 */
	public static String PrintFormatA4Label;
	public static String PrintFormatA5Label;
	public static String PrintFormatA6Label;
	public static String PrintFormatCustomTermalLabel;
	public static String PrintFormatMobile48Label;	
	
	public static String PrintFormatA4LabelShort;
	public static String PrintFormatA5LabelShort;
	public static String PrintFormatA6LabelShort;	
	public static String PrintFormatMobile48LabelShort;	
	
	/**
	 * These fields are shared, mutable static state: assigning one at runtime changes that text
	 * for every reader in the process, and nothing reloads the original value.
	 */
	public static String BackupDesc_Daily;
	public static String BackupDesc_Weekly;
	
	public static String BackupModeFull;
	public static String BackupModeIncremental;
	
	public static String AddressBook;	
	public static String ShipmentHistory;
	
	/**
	 * Numeric suffixes are part of the key name, not an index. Gaps in the numbering do no harm,
	 * but renumbering a field breaks its link to the bundle key.
	 */
	public static String AppConfiguration_0;
	/**
	 * For example, AppConfiguration_0 and AppConfiguration_2 are unrelated keys; there is no
	 * AppConfiguration_1 field, so a bundle entry with that name would have no field to fill and
	 * could not be read through this class.
	 */
	public static String AppConfiguration_2;
	public static String AppConfiguration_29;
	public static String AppConfiguration_7;
	public static String AppConfiguration_8;
	public static String AbstractDataSourceDerby_2;
	public static String AbstractDataSourceDerby_3;
	public static String AbstractDataSourceDerby_4;
	
	public static String AbstractRecordDBHandler_1;
	public static String AbstractRecordDBHandler_10;
	public static String AbstractRecordDBHandler_12;
	public static String AbstractRecordDBHandler_5;
	public static String AbstractRecordDBHandler_9;
	public static String CONN_DIALUP;

	public static String DataSourceDerbyEmbedded_2;
	public static String DataSourceDerbyEmbedded_3;
	public static String DataSourceManager_12;
	public static String DataSourceManager_14;
	public static String DataSourceManager_24;
	public static String DataSourceManager_9;
	public static String DataTypesHelper_4;
	
	/**
	 * The day keys are declared alphabetically rather than in week order, so a week-ordered
	 * display has to set its own order.
	 */
	public static String Day_FRIDAY;
	public static String Day_MONDAY;
	public static String Day_SATURDAY;
	public static String Day_SUNDAY;
	public static String Day_THURSDAY;
	public static String Day_TUESDAY;
	public static String Day_WEDNESDAY;
	
	public static String DBHandlerCustomer_35;
	public static String DBHandlerShipment_0;
	public static String DBHandlerShipment_1;
	
	/**
	 * Descriptive and numbered names share the DBHandlerShipment prefix; both styles are plain
	 * keys matched by their exact name.
	 */
	public static String DBHandlerShipment_AlreadyPrinted;
	public static String DBHandlerShipment_ErrorMerge;
	public static String DBHandlerShipment_ErrorPacketsCreation;
	public static String DBHandlerTRKSeries_3;
	
	public static String DBHandlerUserProfile_0;
	public static String DBHandlerUserProfile_135;
	public static String DBHandlerUserProfile_137;
	public static String DBHandlerUserProfile_138;
	public static String DBHandlerUserProfile_139;
	
	public static String DBHandlerUserProfile_141;
	public static String DBHandlerUserProfile_143;
	public static String DBHandlerUserProfile_145;
	public static String DBHandlerUserProfile_146;
	public static String DBHandlerUserProfile_1;
	public static String DBHandlerUserProfile_19;
	public static String DBHandlerUserProfile_2;
	public static String DBHandlerUserProfile_3;
	public static String DBHandlerUserProfile_4;
	
	/**
	 * Numbered and named keys are mixed in the EBillBaseType group, and each resolves on its own;
	 * EBillBaseType_WEIGHT_PER_INSTANCE is not derived from any numbered key.
	 */
	public static String EBillBaseType_0;
	public static String EBillBaseType_2;	
	public static String EBillBaseType_WEIGHT_PER_INSTANCE;
	public static String EBillBaseType_PALETTE_KILOGRAM;
	public static String EBillBaseType_3;
	public static String EBillBaseType_4;	
	public static String EBillBaseType_6;	
	public static String EBillBaseType_7;
	public static String EBillBaseType_8;

	public static String EBillingOption_0;
	
	/**
	 * EConnectivityType has texts only for _0, _1 and _2; any further text needs both a new field
	 * here and a new key in each bundle file.
	 */
	public static String EConnectivityType_0;
	public static String EConnectivityType_1;
	public static String EConnectivityType_2;
	
	public static String EDeliveryMethod_0;
	public static String EDeliveryMethod_1;
	public static String EDeliveryMethod_2;
	public static String EDeliveryMethod_3;
	public static String EMandatsShipping_NATIONAL;
	public static String EMandatsShipping_NATIONAL_INTERNATIONAL;
	public static String EPrintShipperAddressType_0;
	public static String EPrintShipperAddressType_1;
	
	public static String ERetoureRecipientMode_NONE;
	public static String ERetoureRecipientMode_ORIGINAL_SHIPPER;
	public static String ERetoureRecipientMode_SELECTED_RETOURE_RECIPIENT;
	
	public static String Error_OperationNotSupported;
	
	public static String EServiceGroupCode_PAYMENT_TYPE;
	public static String EServiceGroupCode_SPECIAL_SERVICES;
	
	/**
	 * Service-code texts come in families that share a base name with suffixes such as _ABBR,
	 * _SH_STICKER, _STICKER_ABBR and _DESCRIPTION. The spelling differs between families, compare
	 * EServiceCode_AVISO_ABBR with EServiceCode_B2C_SH_STICKER, so a new variant must copy the
	 * exact spelling its bundle key uses.
	 */
	public static String EServiceCode_AVISO;
	public static String EServiceCode_AVISO_ABBR;
	public static String EServiceCode_AVISO_DESCRIPTION;
	
	public static String EServiceCode_B2C;
	public static String EServiceCode_B2C_SH_STICKER;
	public static String EServiceCode_B2C_DESCRIPTION;
	
	public static String EServiceCode_B2B;
	public static String EServiceCode_B2B_SH_STICKER;
	public static String EServiceCode_B2B_DESCRIPTION;
	
	public static String EServiceCode_CASH_PREPAID;
	public static String EServiceCode_CASH_PREPAID_SH_STICKER;
	public static String EServiceCode_CASH_PREPAID_DESCRIPTION;
	
	/**
	 * The trailing line comment is not part of the key; the loader sees only the field name
	 * EServiceCode_COD.
	 */
	public static String EServiceCode_COD; // C.o.D.
	public static String EServiceCode_COD_SH_STICKER;
	public static String EServiceCode_COD_DESCRIPTION;
	
	/**
	 * EServiceCode_Carg, EServiceCode_CargoOversized and EServiceCode_CargoStandard are three
	 * distinct keys; sharing a prefix does not make one fall back to another when its entry is
	 * absent.
	 */
	public static String EServiceCode_Carg;
	public static String EServiceCode_CargoOversized;	
	public static String EServiceCode_CargoStandard;
	
	public static String EServiceCode_Carg_SH_STICKER;
	public static String EServiceCode_Carg_DESCRIPTION;
	
	public static String EServiceCode_HYM;
	public static String EServiceCode_HYM_SH_STICKER;
	public static String EServiceCode_HYM_DESCRIPTION;
	
	public static String EServiceCode_RETDD;
	public static String EServiceCode_RETDD_SH_STICKER;
	public static String EServiceCode_RETDD_DESCRIPTION;
	
	public static String EServiceCode_DoCo;
	public static String EServiceCode_DoCo_SH_STICKER;
	public static String EServiceCode_DoCo_DESCRIPTION;
	
	public static String EServiceCode_EXTRA_INSURANCE;
	public static String EServiceCode_EXTRA_INSURANCE_SH_STICKER;
	public static String EServiceCode_EXTRA_INSURANCE_DESCRIPTION;
	
	/**
	 * Not every family has every variant: this one has no _DESCRIPTION field, so reading such a
	 * text means adding the field and the key together.
	 */
	public static String EServiceCode_MC;
	public static String EServiceCode_MC_SH_STICKER;
	
	public static String EServiceCode_PAYMENT_BY_RECEIVER;
	public static String EServiceCode_PAYMENT_BY_RECEIVER_SH_STICKER;
	public static String EServiceCode_PAYMENT_BY_RECEIVER_DESCRIPTION;
	
	public static String EServiceCode_PAYMENT_BY_SENDER;
	public static String EServiceCode_PAYMENT_BY_SENDER_SH_STICKER;
	public static String EServiceCode_PAYMENT_BY_SENDER_DESCRIPTION;
	
	public static String EServiceCode_PERSONAL_DELIVERY;
	public static String EServiceCode_PERSONAL_DELIVERY_SH_STICKER;
	public static String EServiceCode_PERSONAL_DELIVERY_DESCRIPTION;
	
	public static String EServiceCode_PICKUP_ORDER;
	/**
	 * _PICKUP_ORDER_LOCAL is a fourth key in this family beyond the usual base, sticker and
	 * description trio, and needs its own entry like the others.
	 */
	public static String EServiceCode_PICKUP_ORDER_LOCAL;
	public static String EServiceCode_PICKUP_ORDER_SH_STICKER;
	public static String EServiceCode_PICKUP_ORDER_DESCRIPTION;
	
	public static String EServiceCode_RCV_EMAIL;
	public static String EServiceCode_RCV_EMAIL_ABBR;
	public static String EServiceCode_RCV_SMS;
	public static String EServiceCode_RCV_SMS_ABBR;
	public static String EServiceCode_RCV_SMS_DESCRIPTION;
	
	public static String EServiceCode_RESERVED48H;
	public static String EServiceCode_RESERVED48H_SH_STICKER;
	
	public static String EServiceCode_STD; // STANDARD
	public static String EServiceCode_STD_SH_STICKER;
	
	public static String EServiceCode_SatD; // Saturday delivery
	public static String EServiceCode_SatD_SH_STICKER;
	public static String EServiceCode_SatD_DESCRIPTION;
	
	public static String EServiceCode_SND_EMAIL;
	public static String EServiceCode_SND_EMAIL_ABBR;
	public static String EServiceCode_SND_SMS;
	public static String EServiceCode_SND_SMS_ABBR;
	
	public static String EServiceCode_XP13;
	public static String EServiceCode_XP13_SH_STICKER;
	public static String EServiceCode_XP13_DESCRIPTION;
	
	/**
	 * This family uses _STICKER_ABBR where most neighbouring families use _SH_STICKER; the two
	 * spellings are different keys, not aliases of each other.
	 */
	public static String EServiceCode_DEFINED_DELIVERY_DATETIME;
	public static String EServiceCode_DEFINED_DELIVERY_DATETIME_STICKER_ABBR;
	public static String EServiceCode_DEFINED_DELIVERY_DATETIME_DESCRIPTION;
	
	public static String EServiceCode_XP21;
	public static String EServiceCode_XP21_SH_STICKER;
	public static String EServiceCode_XP21_DESCRIPTION;	
	
	public static String EServiceCode_XP_DELY_BEFORE;
	public static String EServiceCode_XP_DELY_BEFORE_SH_STICKER;
	public static String EServiceCode_XP_DELY_BEFORE_DESCRIPTION;
	
	public static String EServiceCode_XP_DELY_AFTER;
	public static String EServiceCode_XP_DELY_AFTER_SH_STICKER;
	public static String EServiceCode_XP_DELY_AFTER_DESCRIPTION;
	
	public static String EServiceCode_DROPBOX_DELIVERY;
	public static String EServiceCode_DROPBOX_DELIVERY_ABBR;
	public static String EServiceCode_PARCEL_SHOP;	
	public static String EServiceCode_PARCEL_SHOP_ABBR;
	public static String EServiceCode_EXPRESS_DOCUMENT_BA;
	public static String EServiceCode_EXPRESS_DOCUMENT_BA_ABBR;
	public static String EServiceCode_EXPRESS_DOCUMENT_BA_DESCRIPTION;
	
	public static String EServiceCode_MEDICAL_TRANSPORT_BA;
	public static String EServiceCode_MEDICAL_TRANSPORT_BA_ABBR;
	public static String EServiceCode_MEDICAL_TRANSPORT_BA_DESCRIPTION;		
	
	public static String EServiceCode_CONNECTED_SHIPMENT;
	public static String EServiceCode_CONNECTED_SHIPMENT_STICKER_ABBR;
	public static String EServiceCode_CONNECTED_SHIPMENT_DESCRIPTION;
	
	public static String EServiceCode_SEPARATE_SHIPMENT;
	public static String EServiceCode_SEPARATE_SHIPMENT_STICKER_ABBR;
	public static String EServiceCode_SEPARATE_SHIPMENT_DESCRIPTION;
	
	/**
	 * Each numbered value is reached only by naming its field in code; the loader builds no index
	 * from the numeric suffixes.
	 */
	public static String EUserLicenceType_0;	
	public static String EUserLicenceType_2;
	
	public static String EUserProfileType_0;
	public static String EUserProfileType_1;
	public static String EUserProfileType_2;
	public static String EUserProfileType_3;
	
	public static String GlobalDataProvider_2;
	public static String GlobalDataProvider_4;
	
	/**
	 * Names that start with an underscore are valid both as Java fields and as property keys, so
	 * they load in the same way as the rest.
	 */
	public static String _LBL_OVER_BANK_TRANSFER;
	public static String _LBL_IN_CASH;
	public static String _LBL_VIAMO;
	public static String _LBL_CREDIT_CARD;
	public static String _LBL_PAYMENT_RETURN;
	
	public static String _LBL_STANDARD;
	public static String _LBL_HEAVY_SHIPMENT_ABBR;
	public static String _LBL_TOO_HEAVY_SHIPMENT_ABBR;
	public static String _LBL_BULKY_SHIPMENT_ABBR;
	public static String _LBL_OVERSIZED_SHIPMENT_ABBR;
	public static String _LBL_SPECIAL_SHIPMENT_ABBR;
	public static String _LBL_PALETTE_SHIPMENT_ABBR;
	
	/**
	 * Any {0}-style placeholders in a value are stored literally in the field; they are replaced
	 * only when a caller passes the text to a formatter such as NLS.bind.
	 */
	public static String _MSG_NEXT_DELIVERY_DAY;
	
	public static String _Q_SERVICE_NOT_ACTIVATED;
	
	/**
	 * The PALETTETYPE keys are upper case after the prefix, unlike most groups here, and the
	 * bundle entries must use that same case to be found.
	 */
	public static String PALETTETYPE_COMMON;	
	public static String PALETTETYPE_EURO;
	public static String PALETTETYPE_THERMO;
	
	static {
		// Runs once, when the class is first initialized, before any field can be read. A field
		// with no matching key in any locale gets a "missing message" text naming the key instead
		// of staying null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; all content lives in the static fields.
	 */
	private Messages() {
	}
}
