package rs.cynelin.expedit.exchange.cif;

import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.exchange.i18n.Messages;

/**
 * CIF manager for Slovakia, version 8
 */
@Deprecated
public class CIFManager_SK_V8 extends AbstractCIFManager {

	@Deprecated
	public CIFManager_SK_V8(
		final EndOfTheDayReport endOfTheDayReport,
		final ECountryCode countryCode,
		final int serviceCenter,
		final int billingCenter,
		final boolean demoVersion,
		final boolean storeDeletedParcels) {

		super(endOfTheDayReport, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
	}

	/**
	 * the CIF protocol version
	 */
	@Override
	public int getCIFVersion() {
		return 8;
	}

	/**
	 * calculates V8 CIF file representation
	 */
	@Override
	public String getCIF(
		final ECIFFormat cifFormat,
		final boolean withHeader) {

		final StringBuffer cif = new StringBuffer();

		// first line is CIF version identifier (preceded by demo notice in demo version)
		if (isDemoVersion()) {
			cif.append(Messages.CIFManager_62);
		}
		cif.append(getCIFVersionFormatted()).append("\r\n");

		// print set of all header fields if requested
		final char separatorChar = cifFormat.getSeparator();
		if (withHeader) {
			// Column order follows the enum declaration order, and header and data rows iterate it
			// the same way, so they always line up.
			for (final ECIFSpecification_V8 spec : ECIFSpecification_V8.values()) {
				cif.append(spec.getHeader()).append(separatorChar);
			}
			// Each column appended exactly one separator, so the last character is always a
			// separator and is dropped here.
			cif.setLength(cif.length() - 1);
			cif.append("\r\n");
		}

		// print all parcel entries
		for (final Map<ICIFSpecification, String> entry : getEntriesList()) {
			// walk thru all spec columns
			for (final ECIFSpecification_V8 cifSpec : ECIFSpecification_V8.values()) {
				final String cifFieldString = entry.get(cifSpec);
				if (cifFieldString == null) {
					// missing value, export empty field
					cif.append(separatorChar);
					// Any other missing column still gets an empty field so later columns keep
					// their position; only the warning is skipped for DIM_CNT.
					if (cifSpec != ECIFSpecification_V8.DIM_CNT) { // DIM_CNT is not set for every billing mode, OK if null
						AppUtils.getLogger().logWarning(new StringBuilder("[CMGV8]: ").append(cifSpec.name()).toString(), true);
					}
				} else {
					// Separator characters inside a value become commas, so a value can never
					// split into extra columns.
					cif.append(cifFieldString.replace(separatorChar, ',')).append(separatorChar);
				}
			}
			cif.setLength(cif.length() - 1);
			cif.append("\r\n");
		}

		// return result
		return cif.toString();
	}

	/**
	 * creates CIF entry for specified shipment, <br/>
	 * a null "parcel" denotes the master record of the shipment
	 */
	@Override
	protected final void createEntry(
		final Shipment shipment,
		final String masterParcelTrackingCodeBase,
		final Packet parcel,
		final int numberOfCollisHeader,
		final int realNumberOfParcels) {

		final ShipmentService serviceList[] = shipment.getShipmentServicesArray();

		// first, create file column map
		final Map<ICIFSpecification, String> currentEntry = new HashMap<ICIFSpecification, String>();
		// The map is listed before it is filled, and getCIF exports whatever columns it holds by
		// then.
		this.getEntriesList().add(currentEntry);

		final boolean isMasterRecord = parcel == null;
		final boolean isSingleParcel = realNumberOfParcels == 1;
		// Becomes true only when dropbox delivery is selected and the box code resolves to a known
		// size. It switches C_TEL and C_NOTIFICATION_GSM to the consignee's GSM number.
		final boolean dropBoxMode[] = new boolean[] { false };
		EDropBoxSize dropBoxSize = null;

		// convenience references
		final Customer consignee = shipment.getReceiver();
		final Customer customer = shipment.getShipper();

		/* create common attributes */
		currentEntry.put(ECIFSpecification_V8.COUNTRY_CODE, String.format("%03d", getCountryCode().getNumericCountryCode()));
		currentEntry.put(ECIFSpecification_V8.CENTER, String.format("%03d", getServiceCenter()));
		currentEntry.put(
			ECIFSpecification_V8.PARCEL_NO,
			isMasterRecord ? masterParcelTrackingCodeBase : parcel.getTrackingCodeBase());
		currentEntry.put(ECIFSpecification_V8.CUST_CENTER, String.format("%03d", getBillingCenter()));
		// Zero-padded to six digits; a longer number is written in full, not cut.
		currentEntry.put(ECIFSpecification_V8.CUSTOMER_NO, String.format("%06d", getCargoNetID()));

		// number of parcels: whole shipment on master record, one on each parcel record
		currentEntry
			.put(
				ECIFSpecification_V8.NUMBER_OF_COLIS,
				Integer.toString(isMasterRecord ? numberOfCollisHeader : 1));
		// handle different shipment modes
		switch (EBillingOption.getValueOfSafely(shipment.getBillBaseType())) {
			/*
			 * WEIGHT SHIPMENT MODE
			 * all weight-related shipment parameters are handled here
			 */
			case WEIGHT:
				double parcelWeight = shipment.getTotalWeight();
				if (parcelWeight <= 0) {
					// no weight entered, take minimal non-zero value per parcel
					parcelWeight = 0.01 * (isMasterRecord ? realNumberOfParcels : 1);
				} else if (!isMasterRecord && realNumberOfParcels > 0) {
					// distribute weight among all parcels
					parcelWeight = parcelWeight / realNumberOfParcels;
				}
				// For multi-parcel shipments the configuration decides which records carry the
				// weight. Example: 10 kg over 4 parcels gives master 10.00 and each parcel 2.50
				// unless the flag zeroes one side. A single-parcel shipment is never zeroed.
				if (isMasterRecord && !isSingleParcel && !AppConfiguration.getInstance().isSetCIFWeightOnMaster()) {
					parcelWeight = 0.00;
				}
				if (!isMasterRecord && !isSingleParcel && !AppConfiguration.getInstance().isSetCIFWeightOnSlave()) {
					parcelWeight = 0.00;
				}
				// store parcel weight (for WEIGHT billing mode)
				currentEntry.put(ECIFSpecification_V8.DIM_CNT, String.format(Locale.US, "%.2f", parcelWeight));
				break;
			/*
			 * PIECES SHIPMENT MODE
			 * all multiple-piece shipment parameters are handled here
			 */
			case NUMBER_OF_PALETTES:
			case NUMBER_OF_PACKAGES:
				currentEntry.put(
					ECIFSpecification_V8.DIM_CNT,
					Integer.toString(isMasterRecord ? numberOfCollisHeader : 1)); // number of pieces
				break;
			/*
			 * VALUE SHIPMENT MODE
			 * all overal shipment VALUE parameters are handled here
			 * 
			 * master record gets the actual value, parcel records of shipments with more than one parcel get 0.00
			 */
			case VALUE:
				double billBaseValue = shipment.getBillBaseValue();
				// ignore any cases of negative value; honor 0 values
				if (billBaseValue < 0) {
					billBaseValue = 0.;
				} else {
					if (!isMasterRecord && realNumberOfParcels > 0) {
						// distribute value among all parcels
						billBaseValue = billBaseValue / realNumberOfParcels;
					} else {
						// master record; keep value
					}
				}
				// Division above only survives for single-parcel shipments. Example: value 90.00
				// over 3 parcels gives master 90.00 and each parcel 0.00, while 1 parcel gives
				// both records 90.00.
				if (!isMasterRecord && !isSingleParcel) {
					// assume 0 for more than one
					billBaseValue = 0.;
				}
				currentEntry.put(ECIFSpecification_V8.DIM_CNT, String.format(Locale.US, "%.2f", billBaseValue));
				break;
		}

		// when customer travel wine box was selected, we export now the dimension unit code and set dimension count to 1 (since
		// only one wine box is selected separately)
		if (shipment.getWineBoxType() > 0) {
			final EWineBox winebox = EWineBox.getSizeByCommonDimUnitcode(shipment.getWineBoxType());
			currentEntry.put(ECIFSpecification_V8.DIM_UNIT, Integer.toString(winebox.getCIFDimUnitcode())); // parcel dimension unit
			currentEntry.put(ECIFSpecification_V8.DIM_CNT, Integer.toString(1)); // just one wine box
		} else if (isServiceSelected(serviceList, EServiceCode.DROPBOX_DELIVERY)) {// if we have any DROPBOX SERVICE selected
			// Dropbox delivery always exports the piece count in DIM_CNT, whatever the billing
			// mode.
			currentEntry.put(
				ECIFSpecification_V8.DIM_CNT,
				Integer.toString(isMasterRecord ? numberOfCollisHeader : 1));
			// find selected dropbox option
			if (shipment.getDropBoxType() > 0) { // we have a dropbox type selected
				dropBoxSize = EDropBoxSize.getSizeByBoxSizeCode(shipment.getDropBoxType());
				if (dropBoxSize != null) {
					dropBoxMode[0] = true;
					currentEntry.put(ECIFSpecification_V8.DIM_UNIT, Integer.toString(dropBoxSize.getCifDimUnitCode())); // unit code of the dropbox size
				} else {
					// invalid boxtype value
					currentEntry.put(ECIFSpecification_V8.DIM_UNIT, Integer.toString(0));
				}
			} else { // no dropbox selected for shipment
				currentEntry.put(ECIFSpecification_V8.DIM_UNIT, Integer.toString(0));
			}
		} else { // no dropbox(es)
			currentEntry.put(ECIFSpecification_V8.DIM_UNIT, Integer.toString(0));
		}

		// parcel weight is always exported, independent of billing mode
		double parcelWeightPerPacket = shipment.getTotalWeight();
		if (parcelWeightPerPacket <= 0) {
			// no weight entered, take minimal non-zero value per parcel
			parcelWeightPerPacket = 0.01 * (isMasterRecord ? realNumberOfParcels : 1);
		} else if (!isMasterRecord && realNumberOfParcels > 0) {
			// distribute weight among all parcels
			parcelWeightPerPacket = parcelWeightPerPacket / realNumberOfParcels;
		}
		// Unlike the WEIGHT billing branch, this also requires realNumberOfParcels > 1. A master
		// record of a shipment with 0 real parcels keeps its weight here, while its DIM_CNT is
		// zeroed.
		if (isMasterRecord && !isSingleParcel && !AppConfiguration.getInstance().isSetCIFWeightOnMaster() && realNumberOfParcels > 1) {
			parcelWeightPerPacket = 0.00;
		}
		if (!isMasterRecord && !isSingleParcel && !AppConfiguration.getInstance().isSetCIFWeightOnSlave()) {
			parcelWeightPerPacket = 0.00;
		}
		currentEntry.put(ECIFSpecification_V8.PARCEL_KG, String.format(Locale.US, "%.2f", parcelWeightPerPacket)); // parcel weight (always)
		currentEntry.put(ECIFSpecification_V8.C_NAME, _internalCleanupString(consignee.getName())); // consignee name
		// With abroad shipping the consignee's own country is exported; otherwise the home country
		// is exported whatever country the consignee holds.
		if (isAbroadShippingAllowed()) { // consignee country code
			currentEntry.put(
				ECIFSpecification_V8.C_LPFX,
				ECountryCode.getValueOfSafely(consignee.getCountryCode()).getCountryCodeAbbrev());
		} else { // export home country
			currentEntry.put(ECIFSpecification_V8.C_LPFX, getCountryCode().getCountryCodeAbbrev());
		}
		currentEntry.put(ECIFSpecification_V8.C_PLZ, consignee.getPostalCode()); // consignee postal code
		currentEntry.put(ECIFSpecification_V8.C_ORT, _internalCleanupString(consignee.getCity())); // consignee place name
		currentEntry.put(ECIFSpecification_V8.C_STR, _internalCleanupString(consignee.getAddress())); // consignee address
		currentEntry.put(
			ECIFSpecification_V8.C_TEL,
			formatPhoneNr(dropBoxMode[0] ? consignee.getGsmTel() : consignee.getPhoneNr())); // consignee phone number
		// if we have dropbox delivery, we use configured receiver's GSM number instead
		currentEntry.put(ECIFSpecification_V8.C_FAX, formatPhoneNr(consignee.getFaxNr())); // consignee fax number

		ENotificationType receiverNotificationTypeValue = ENotificationType.getValueOfSafely(consignee.getNotificationType());
		ENotificationType senderNotificationTypeValue = ENotificationType.getValueOfSafely(customer.getNotificationType());
		// analyze notifications in service list in order to calculate combined notification type
		ENotificationType rcvMode = ENotificationType.NONE;
		ENotificationType sndMode = ENotificationType.NONE;
		boolean rcvSMSFound = false;
		boolean rcvEMAILFound = false;
		boolean sndSMSFound = false;
		boolean sndEMAILFound = false;
		// Selected services are the authority for notifications; the stored customer type is only
		// compared against them. Example: SMS and EMAIL services for the receiver give BOTH, and
		// no notification service gives NONE.
		for (final ShipmentService service : serviceList) {
			final EServiceCode serviceValue = EServiceCode.getValueOfSafely(service.getServiceCode());
			switch (serviceValue) {
				case NOTIFICATION_RECEIVER_SMS:
					rcvSMSFound = true;
					break;
				case NOTIFICATION_RECEIVER_EMAIL:
					rcvEMAILFound = true;
					break;
				case NOTIFICATION_SENDER_SMS:
					sndSMSFound = true;
					break;
				case NOTIFICATION_SENDER_EMAIL:
					sndEMAILFound = true;
					break;
				default:
					break;
			}
		}
		if (rcvSMSFound && rcvEMAILFound) {
			rcvMode = ENotificationType.BOTH;
		} else if (rcvSMSFound) {
			rcvMode = ENotificationType.GSM;
		} else if (rcvEMAILFound) {
			rcvMode = ENotificationType.EMAIL;
		}
		if (sndSMSFound && sndEMAILFound) {
			sndMode = ENotificationType.BOTH;
		} else if (sndSMSFound) {
			sndMode = ENotificationType.GSM;
		} else if (sndEMAILFound) {
			sndMode = ENotificationType.EMAIL;
		}

		// The service-derived mode replaces the stored type, so the export always matches the
		// selected services.
		if (receiverNotificationTypeValue != rcvMode) {
			// mismatch found, log problem
			AppUtils.getLogger().logError(
				new StringBuilder("DEBUG: rcvNotification error [CMSKV8001] in shipment ")
					.append(shipment.getUID())
					.append(", user ")
					.append(this.getReport().getUserProfile().getCargoNetID())
					.append(", report ")
					.append(this.getReport().getPrintTimestamp().getTime().toString())
					.toString(),
				true);
			// use notification type combined from the selected services
			receiverNotificationTypeValue = rcvMode;
		}
		if (senderNotificationTypeValue != sndMode) {
			// mismatch found, log problem
			AppUtils.getLogger().logError(
				new StringBuilder("DEBUG: sndNotification error [CMSKV8002] in shipment ")
					.append(shipment.getUID())
					.append(", user ")
					.append(this.getReport().getUserProfile().getCargoNetID())
					.append(", report ")
					.append(this.getReport().getPrintTimestamp().getTime().toString())
					.toString(),
				true);
			// use notification type combined from the selected services
			senderNotificationTypeValue = sndMode;
		}

		currentEntry.put(
			ECIFSpecification_V8.C_NOTIFICATION_TYPE,
			String.format("%d", receiverNotificationTypeValue.getServiceCode()));
		// create notifications from corresponding value(s); dropbox delivery always exports the receiver's GSM number
		currentEntry.put(
			ECIFSpecification_V8.C_NOTIFICATION_GSM,
			dropBoxMode[0]
				? formatPhoneNr(consignee.getGsmTel())
				: (ENotificationType.GSM.equals(receiverNotificationTypeValue) || ENotificationType.BOTH.equals(receiverNotificationTypeValue)
					? formatPhoneNr(consignee.getGsmTel()) : ""));
		currentEntry.put(
			ECIFSpecification_V8.C_NOTIFICATION_EMAIL,
			ENotificationType.EMAIL.equals(receiverNotificationTypeValue) || ENotificationType.BOTH.equals(receiverNotificationTypeValue)
				? _internalCleanupString(consignee.getEmail()) : "");
		currentEntry.put(
			ECIFSpecification_V8.S_NOTIFICATION_GSM,
			ENotificationType.GSM.equals(senderNotificationTypeValue) || ENotificationType.BOTH.equals(senderNotificationTypeValue) ? formatPhoneNr(shipment
				.getSenderNotificationGSM()) : "");
		currentEntry.put(
			ECIFSpecification_V8.S_NOTIFICATION_EMAIL,
			ENotificationType.EMAIL.equals(senderNotificationTypeValue) || ENotificationType.BOTH.equals(senderNotificationTypeValue)
				? _internalCleanupString(shipment.getSenderNotificationEmail()) : "");
		currentEntry.put(ECIFSpecification_V8.S_NAME, _internalCleanupString(customer.getName())); // shipper name
		currentEntry.put(ECIFSpecification_V8.S_LPFX, getCountryCode().getCountryCodeAbbrev()); // shipper country code
		currentEntry.put(ECIFSpecification_V8.S_PLZ, customer.getPostalCode()); // shipper postal code
		currentEntry.put(ECIFSpecification_V8.S_ORT, _internalCleanupString(customer.getCity())); // shipper city/place name
		currentEntry.put(ECIFSpecification_V8.S_STR, _internalCleanupString(customer.getAddress())); // shipper address
		currentEntry.put(ECIFSpecification_V8.S_TEL, formatPhoneNr(customer.getPhoneNr())); // shipper phone
		currentEntry.put(ECIFSpecification_V8.S_FAX, formatPhoneNr(customer.getFaxNr())); // shipper fax
		// reference1 is taken from the parcel for parcel records and from the shipment for the master record
		final String reference1 = isMasterRecord ? shipment.getReference1() : parcel.getReference1();
		// An empty parcel reference falls back to the first token of the shipment's reference1,
		// split by StringUtils.splitAsList with "#@%". A master record with an empty reference1
		// also takes this path.
		if (reference1 == null || reference1.length() <= 0) {
			// fall back to the first token of the shipment's reference1
			final List<String> tokens = StringUtils.splitAsList(
				shipment.getReference1(),
				"#@%",
				false,
				true);
			if (tokens.size() > 0) {
				currentEntry.put(ECIFSpecification_V8.REF1_AND_SHIPMT_ID, _internalCleanupString(tokens.get(0))); // referenz1 / shipment id
			} else {
				currentEntry.put(ECIFSpecification_V8.REF1_AND_SHIPMT_ID, ""); // referenz1 / shipment id
			}
		} else {
			currentEntry.put(ECIFSpecification_V8.REF1_AND_SHIPMT_ID, _internalCleanupString(reference1)); // referenz1 / shipment id
		}
		currentEntry.put(ECIFSpecification_V8.INTL_REF, _internalCleanupString(shipment.getInternationalReference())); // international reference
		currentEntry.put(ECIFSpecification_V8.REF2, _internalCleanupString(consignee.getContactPerson())); // consignee contact person
		currentEntry.put(ECIFSpecification_V8.REF3, _internalCleanupString(customer.getContactPerson())); // shipper contact person
		// currency code
		currentEntry.put(ECIFSpecification_V8.CURRENCY, Integer.toString(1));
		// delivery code
		currentEntry.put(ECIFSpecification_V8.DELIVERY_TYPE, "");
		if (dropBoxMode[0] && dropBoxSize != null) {
			currentEntry.put(ECIFSpecification_V8.DELIVERY_TYPE, Integer.toString(dropBoxSize.getBoxSizeCode()));
		}
		/* map treatement of parcel-specific services */
		final Map<ECIFSpecification_V8, String> serviceContainer = new HashMap<ECIFSpecification_V8, String>();
		// Every service column gets a default, so getCIF never logs these as missing. The values
		// are copied into the entry only after the loop.
		serviceContainer.put(ECIFSpecification_V8.EXPRESS_TYP, "");
		serviceContainer.put(ECIFSpecification_V8.SAT_TYP, "");
		serviceContainer.put(ECIFSpecification_V8.EXW, "");
		serviceContainer.put(ECIFSpecification_V8.CARGO, "");
		serviceContainer.put(ECIFSpecification_V8.PDELY, "");
		serviceContainer.put(ECIFSpecification_V8.PICKUPFLAG, "-");
		// The default holds four characters, one for each index 0 to 3 passed to
		// modifySurchargeList below. Index 0 is business-to-customer, 1 is document collection, 2
		// is phone aviso and 3 is hypermarket.
		serviceContainer.put(
			ECIFSpecification_V8.SURCHARGE_FLAG_LIST,
			"----");

		final String receiverZip = shipment.getReceiver().getPostalCode();
		final String receiverCity = shipment.getReceiver().getCity();
		// retrieve information on postal code
		final PostalCode postalCodeEntry = isStandaloneToolCall() ? null : PostalCode.getPostalCode(receiverZip, receiverCity);

		// walk through all shipment services and determine special extra service parcel setup for this parcel record
		for (final ShipmentService selectedService : serviceList) {
			final EServiceCode currentShipmentService = EServiceCode.getValueOfSafely(selectedService.getServiceCode());
			// fetch parameter indicating whether selected service is available for destination address
			boolean serviceAvailableAtPostalCode = false;
			if (postalCodeEntry != null) {
				serviceAvailableAtPostalCode = postalCodeEntry.isLocalServiceEnabled(currentShipmentService);
			}
			// act depending on actual service
			switch (currentShipmentService) {
				/*
				 * EXPRESS OPTIONS
				 * all express delivery time shipment parameters are handled here
				 */
				case STANDARD:
					if (CIFManager_SK_V8.this.isStandaloneToolCall()) {
						serviceContainer
							.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(currentShipmentService.getIntegerValue()));
					} else { // fall back to standard if service is not available for destination address
						// When several express services are selected, the last one in the service
						// array wins, since each one overwrites EXPRESS_TYP.
						if (serviceAvailableAtPostalCode) {
							serviceContainer.put(
								ECIFSpecification_V8.EXPRESS_TYP,
								Integer.toString(currentShipmentService.getIntegerValue()));
						} else {
							serviceContainer.put(
								ECIFSpecification_V8.EXPRESS_TYP,
								Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
						}
					}
					break;
				case UNTIL_1300:
					if (CIFManager_SK_V8.this.isStandaloneToolCall()) {
						serviceContainer
							.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(currentShipmentService.getIntegerValue()));
					} else { // fall back to standard if service is not available for destination address
						if (serviceAvailableAtPostalCode) {
							serviceContainer.put(
								ECIFSpecification_V8.EXPRESS_TYP,
								Integer.toString(currentShipmentService.getIntegerValue()));
						} else {
							serviceContainer.put(
								ECIFSpecification_V8.EXPRESS_TYP,
								Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
						}
					}
					break;
				case UNTIL_2100:
					if (CIFManager_SK_V8.this.isStandaloneToolCall()) {
						serviceContainer
							.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(currentShipmentService.getIntegerValue()));
					} else { // fall back to standard if service is not available for destination address
						if (serviceAvailableAtPostalCode) {
							serviceContainer.put(
								ECIFSpecification_V8.EXPRESS_TYP,
								Integer.toString(currentShipmentService.getIntegerValue()));
						} else {
							serviceContainer.put(
								ECIFSpecification_V8.EXPRESS_TYP,
								Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
						}
					}
					break;
					/*
					 * SATURDAY OPTIONS
					 * all saturday delivery shipment parameters are handled here
					 */
				case DELIVERY_ON_SATURDAY:
					if (CIFManager_SK_V8.this.isStandaloneToolCall()) {
						serviceContainer
							.put(ECIFSpecification_V8.SAT_TYP, Integer.toString(currentShipmentService.getIntegerValue()));
					} else { // only export if service is available for destination address
						if (serviceAvailableAtPostalCode) {
							serviceContainer.put(
								ECIFSpecification_V8.SAT_TYP,
								Integer.toString(currentShipmentService.getIntegerValue()));
						}
					}
					break;
					/*
					 * PAYMENT METHOD OPTIONS
					 * all payment method shipment parameters are handled here
					 */
					// prepaid by receiver + payment by receiver service option
				case CASH_PREPAID:
				case PAYMENT_BY_RECEIVER:
					serviceContainer
						.put(ECIFSpecification_V8.EXW, Integer.toString(currentShipmentService.getIntegerValue()));
					break;
				/*
				 * DELIVERY OPTIONS
				 * all parcel delivery shipment parameters are handled here
				 */
				case BUSINESS_TO_CUSTOMER:
					serviceContainer.put(
						ECIFSpecification_V8.SURCHARGE_FLAG_LIST,
						modifySurchargeList(
							serviceContainer.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST),
							0,
							true));
					// The service loop runs after the dropbox box code was stored, so
					// business-to-customer delivery overwrites DELIVERY_TYPE with "13".
					currentEntry.put(ECIFSpecification_V8.DELIVERY_TYPE, "13");
					break;
				case PERSONAL_DELIVERY:
					serviceContainer.put(ECIFSpecification_V8.PDELY, shipment.getPersonalDeliveryName()); // name for personal delivery
					break;
					/*
					 * PICKUP OPTIONS
					 * all pickup options shipment parameters are handled here
					 */
				case PICKUP_ORDER:
					serviceContainer.put(ECIFSpecification_V8.PICKUPFLAG, "+");
					// remember this shipment so pickup order details can be added later
					putShipmentForPostprocessingByService(
						EServiceCode.PICKUP_ORDER,
						shipment);
					break;
				case PICKUP_ORDER_LOCAL:
					serviceContainer.put(ECIFSpecification_V8.PICKUPFLAG, "x");
					break;
				case DOCUMENT_COLLECTION:
					serviceContainer.put(
						ECIFSpecification_V8.SURCHARGE_FLAG_LIST,
						modifySurchargeList(
							serviceContainer.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST),
							1,
							true));
					break;
				case HYPERMARKET:
					serviceContainer.put(
						ECIFSpecification_V8.SURCHARGE_FLAG_LIST,
						modifySurchargeList(
							serviceContainer.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST),
							3,
							true));
					break;
				case NOTIFICATION_RECEIVER_PHONE_AVISO:
					serviceContainer.put(
						ECIFSpecification_V8.SURCHARGE_FLAG_LIST,
						modifySurchargeList(
							serviceContainer.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST),
							2,
							true));
					break;
				default:
					break;
			}// switch
		}// for
		// filling CIF entry
		for (final ECIFSpecification_V8 specColumn : serviceContainer.keySet()) {
			currentEntry.put(specColumn, serviceContainer.get(specColumn));
		}

		/*
		 * COD SHIPMENT MODE
		 * all cash on delivery shipment parameters are handled here
		 */
		if (shipment.getCashOnDeliveryValue() > 0.) {
			currentEntry.put(
				ECIFSpecification_V8.COD_VALUE,
				String.format(Locale.US, "%.2f", shipment.getCashOnDeliveryValue())); // nachnahmebetrag
			// for abroad shipments, export the shipment's currency code
			if (isAbroadShippingAllowed()) {
				// This branch writes the shipment's currency code into the V8 COD_CURRENCY
				// column, which getCIF reads.
				currentEntry.put(ECIFSpecification_V8.COD_CURRENCY, Integer.toString(shipment.getCashOnDeliveryCurrency())); // COD currency
			} else {
				currentEntry.put(
					ECIFSpecification_V8.COD_CURRENCY,
					Integer.toString(ECashOnDeliveryCurrency.EUR.getNumericValue())); // COD currency
			}
		} else {
			// Without COD the EUR currency code is still exported, only the amount stays empty.
			currentEntry.put(ECIFSpecification_V8.COD_VALUE, ""); // no COD value
			currentEntry.put(
				ECIFSpecification_V8.COD_CURRENCY,
				Integer.toString(ECashOnDeliveryCurrency.EUR.getNumericValue())); // COD currency
		}

		/*
		 * INSURANCE
		 * shipment insurance value is handled here
		 */
		if (shipment.getInsuranceValue() > 0.) {
			// Zero or negative insurance exports an empty field, not 0.00.
			currentEntry.put(
				ECIFSpecification_V8.INSURANCE_VALUE,
				String.format(Locale.US, "%.2f", shipment.getInsuranceValue())); // Sendungswert
		} else {
			currentEntry.put(ECIFSpecification_V8.INSURANCE_VALUE, ""); // Sendungswert
		}
		currentEntry.put(ECIFSpecification_V8.REMARK, _internalCleanupString(shipment.getRemark()));

		/*
		 * REMARK SHIPMENT MODE
		 * pickup and delivery remarks are limited to 35 characters
		 */
		currentEntry.put(
			ECIFSpecification_V8.PICKUP_REMARK,
			_internalCleanupString(shipment.getPickupRemark(), 35));
		currentEntry.put(
			ECIFSpecification_V8.DELIVERY_REMARK,
			_internalCleanupString(shipment.getDeliveryRemark(), 35));

		/*
		 * PICKUP ORDER SHIPMENT MODE
		 * all pickup order shipment parameters are handled here
		 */
		currentEntry.put(ECIFSpecification_V8.FFU, "");
		// Pickup date and time are exported for every record, whether or not a pickup order
		// service was selected.
		currentEntry.put(
			ECIFSpecification_V8.PICK_DATE,
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime())); // pickup date
		currentEntry.put(
			ECIFSpecification_V8.PICK_TIME,
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime())); // pickup time
		currentEntry.put(
			ECIFSpecification_V8.PICK_END_DATE,
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime())); // latest pickup date
		currentEntry.put(
			ECIFSpecification_V8.PICK_END_TIME,
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime())); // latest pickup time

		/*
		 * DELIVERY TIME SHIPMENT MODE
		 * delivery time is today at 16:00, postponed by one day for each of the checks below
		 */
		final Calendar deliveryCal = Calendar.getInstance();
		deliveryCal.set(Calendar.HOUR_OF_DAY, 16);
		deliveryCal.set(Calendar.MINUTE, 0);
		deliveryCal.set(Calendar.SECOND, 0);
		if (DateTimeUtils.isToday(Calendar.FRIDAY)) {
			// postpone by one day on this weekday
			deliveryCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Each check below moves delivery a day at a time until it is no longer before its pickup
		// time, and the second check compares against the already shifted date. Example: now, pickup
		// tomorrow 10:00 and latest pickup tomorrow 18:00 give delivery the day after tomorrow at 16:00.
		while (deliveryCal.before(shipment.getPickupOrderTimestamp())) {
			// do not deliver before the scheduled pickup
			deliveryCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		while (deliveryCal.before(shipment.getPickupOrderLatestTimestamp())) {
			// do not deliver before the latest scheduled pickup
			deliveryCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// export calculated delivery time
		currentEntry.put(ECIFSpecification_V8.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(deliveryCal.getTime()));
		currentEntry.put(ECIFSpecification_V8.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(deliveryCal.getTime()));
		// Delivery window start and end are the same instant.
		currentEntry.put(
			ECIFSpecification_V8.DELY_END_DATE,
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(deliveryCal.getTime()));
		currentEntry.put(
			ECIFSpecification_V8.DELY_END_TIME,
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(deliveryCal.getTime()));

	}// createEntry

	////////////////////////////////////////////////////
	// local implementation
	////////////////////////////////////////////////////

	/** convenience method, determines whether the specified service is selected */
	private boolean isServiceSelected(final ShipmentService inputList[], final EServiceCode lookedForService) {
		// walk thru array
		for (final ShipmentService entry : inputList) {
			// An empty service array always returns false.
			final EServiceCode serviceEntry = EServiceCode.getValueOfSafely(entry.getServiceCode());
			if (serviceEntry.equals(lookedForService)) {
				return true;
			}
		}
		return false;
	}
}
