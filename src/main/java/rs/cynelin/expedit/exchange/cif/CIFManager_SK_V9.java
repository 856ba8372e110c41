/*
 * Turns the shipments of an end-of-day report into a version 9 CIF export. The base class calls
 * createEntry once per master row (null parcel) or parcel row. Each call adds a map from CIF
 * column to text to the shared list returned by getEntriesList(). getCIF later renders that list
 * as separator-delimited lines ended by CRLF, with the columns in ECIFSpecification_V9 declaration
 * order. Rows exist only after createEntry has run, so it must be called before getCIF.
 */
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
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentNotificationHelper;
import rs.cynelin.expedit.exchange.i18n.Messages;

@Deprecated
public class CIFManager_SK_V9 extends AbstractCIFManager {

	/**
	 * Keeps no state of its own; every argument goes to the superclass, which supplies the report,
	 * country, centers, demo flag and the entries list.
	 */
	@Deprecated
	public CIFManager_SK_V9(EndOfTheDayReport report, ECountryCode countryCode,
			int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
		super(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
	}

	/**
	 * Fixed format version that distinguishes this manager's output from the other CIF versions.
	 */
	@Override
	public int getCIFVersion() {
		return 9;
	}
	
	/**
	 * In demo mode the result is only the demo message, with no version line, header or rows.
	 * Otherwise the output is a version line, an optional header row, then one line per entry,
	 * with each line's fields in enum order.
	 */
	@Override
	public String getCIF(ECIFFormat f, boolean insertHeader) {
		StringBuffer csv = new StringBuffer();
		
		if (isDemoVersion()) {
			csv.append(Messages.CIFManager_62);
			return csv.toString();
		}
		
		csv.append(getCIFVersionFormatted()).append("\r\n");
		char sep = f.getSeparator();
		
		if (insertHeader) {
			for (ECIFSpecification_V9 e : ECIFSpecification_V9.values()) {
				csv.append(e.getHeader()).append(sep);
			}
			// Removes the separator after the last header, so a row has one separator fewer than
			// it has columns; this works because the separator is a single char.
			csv.setLength(csv.length()-1);
			csv.append("\r\n");
		}
		
		// An entry missing a column still yields an empty field, so every row keeps the same
		// column count as the header.
		for (@SuppressWarnings("unchecked") Map<ICIFSpecification, String> entry : getEntriesList()) {
			for (ECIFSpecification_V9 e : ECIFSpecification_V9.values()) {
				String val = entry.get(e);
				if (val == null) {
					csv.append(sep);
					// These three columns may legitimately be absent, for example DIM_CNT under an
					// unhandled billing option, so they are left empty without a warning.
					if (e != ECIFSpecification_V9.DIM_CNT && 
						e != ECIFSpecification_V9.COD_RETURN_BANK_CODE &&
						e != ECIFSpecification_V9.COD_RETURN_BANK_ACCOUNT) 
					{
						AppUtils.getLogger().logWarning( "[CMGV9]: "+e.name(), true );		
					}
				}
				else {
					// A separator inside a value becomes a comma so the value can't split the row:
					// with ';' the value "a;b" is written as "a,b;".
					csv.append(val.replace(sep, ',')).append(sep);
				}
			}
			csv.setLength(csv.length()-1);
			csv.append("\r\n");
		}
		
		return csv.toString();
	}

	/**
	 * A null parcelVO marks the master row, which uses mstrTrackingCodeBase and the header parcel
	 * count; parcel rows use their own tracking code and a count of 1. numberOfCollisReal is the
	 * real parcel count, used to split weights and values.
	 */
	@Override
	protected final void createEntry(
			Shipment shipmentVO,  
			String mstrTrackingCodeBase, 
			Packet parcelVO,
			int numberOfCollisHeader, 
			int numberOfCollisReal)
	{
		ShipmentService[] services = shipmentVO.getShipmentServicesArray();
		
		Map<ICIFSpecification, String> entry = new HashMap<ICIFSpecification, String>();
		// The map goes into the list before it is filled; later puts reach the same object, so the
		// row is complete once the method returns.
		getEntriesList().add( entry );
		
		// Only an exact count of 1 is single; 0 or a negative count is treated like a multi-parcel
		// shipment in the zeroing rules below.
		boolean isSingle = (numberOfCollisReal == 1);
		boolean isMaster = (parcelVO == null);
		
		boolean isDropBoxDeliverySelected = false;
		boolean isParcelShopDelivery = false;
		EDropBoxSize dropBoxSize = null;
		
		Customer receiverVO = shipmentVO.getReceiver();
		Customer senderVO   = shipmentVO.getShipper();

		// "%03d" pads to at least three digits without truncating: 7 gives "007" and 1234 stays
		// "1234".
		entry.put( ECIFSpecification_V9.COUNTRY_CODE		, 
			String.format( "%03d", getCountryCode().getNumericCountryCode() ) 
		);
		
		entry.put( ECIFSpecification_V9.CENTER				, 
			String.format( "%03d", getServiceCenter() ) 
		);
		
		entry.put( ECIFSpecification_V9.PARCEL_NO			, 
			isMaster ? mstrTrackingCodeBase : parcelVO.getTrackingCodeBase() 
		);
		
		entry.put( ECIFSpecification_V9.CUST_CENTER		, 
			String.format( "%03d", getBillingCenter() ) 
		);
		
		// Pads the customer number to six digits, so 42 gives "000042".
		entry.put( ECIFSpecification_V9.CUSTOMER_NO		, 
			String.format( "%06d", getCargoNetID() ) 
		);
		
		entry.put( ECIFSpecification_V9.NUMBER_OF_COLIS	, 
			Integer.toString( isMaster ? numberOfCollisHeader : 1 ) 
		);
		
		EBillingOption billOption = EBillingOption.getValueOfSafely( shipmentVO.getBillBaseType() );
		
		// Runs before the shipment's notification fields are read further down.
		ShipmentNotificationHelper.FixNotificationFields(shipmentVO);
		
		// The billing option decides what DIM_CNT holds: a weight, a count or a value. The default
		// case leaves DIM_CNT unset unless the wine box, drop box or parcel shop branch below
		// fills it.
		switch (billOption) 
		{
		case WEIGHT : 
			double weightValue = shipmentVO.getTotalWeight();
			if (weightValue <= 0.0) {
				// A missing weight falls back to 0.01 per parcel, so a master with 3 real parcels
				// gets 0.03. The check above needs numberOfCollisReal > 0 so that a zero count
				// can't cause a division.
				weightValue = (isMaster) ? 0.01*numberOfCollisReal : 0.01;
			}
			else if (!isMaster && numberOfCollisReal > 0) {
				// A parcel row carries its share of the total: 10.0 kg over 4 parcels gives 2.50.
				weightValue /= numberOfCollisReal;
			}
			
			// For multi-parcel shipments, configuration decides whether the master and the parcel
			// rows show weight at all.
			if (isMaster && !isSingle) {
				if (!AppConfiguration.getInstance().isSetCIFWeightOnMaster()) {
					weightValue = 0.0;
				}
			}
			
			if (!isMaster && !isSingle) {
				if (!AppConfiguration.getInstance().isSetCIFWeightOnSlave()) {
					weightValue = 0.0;
				}
			}
			
			// Locale.US keeps a dot as the decimal mark whatever the default locale is; "%.2f"
			// rounds, so 3.333 becomes "3.33".
			entry.put( ECIFSpecification_V9.DIM_CNT	, 
				String.format(Locale.US, "%.2f", weightValue) 
			);
			
			break;
		case NUMBER_OF_PALETTES :
		case NUMBER_OF_PACKAGES :
			entry.put( ECIFSpecification_V9.DIM_CNT	, 
				Integer.toString( isMaster ? numberOfCollisHeader : 1 ) 
			);
			break;
		case VALUE : 
			double billingVal = shipmentVO.getBillBaseValue();
			
			// A negative value is clamped to 0. Because of the zeroing just below, a parcel row
			// keeps a value only when the shipment has exactly one parcel, where the division is
			// by 1.
			if (billingVal < 0)
				billingVal = 0.0;
			else if (!isMaster && numberOfCollisReal > 0) {
				billingVal /= numberOfCollisReal;
			}
			
			if (!isMaster && !isSingle) {
				billingVal = 0.0;
			}
			
			entry.put( ECIFSpecification_V9.DIM_CNT	, 
				String.format(Locale.US, "%.2f", billingVal) 
			);
			
			break;
		default :
			break;
		}

		// The wine box is checked first and overrides DIM_CNT with 1 whatever the billing option
		// wrote. Drop box and parcel shop apply only when no wine box is set.
		if (shipmentVO.getWineBoxType() > 0) {
			EWineBox box = EWineBox.getSizeByCommonDimUnitcode(shipmentVO.getWineBoxType());
			
			entry.put( ECIFSpecification_V9.DIM_UNIT ,  
				Integer.toString( box.getCIFDimUnitcode() ) 
			);
			entry.put( ECIFSpecification_V9.DIM_CNT ,  
				Integer.toString( 1 )
			);
		}
		else if (isServiceSelected(services, EServiceCode.DROPBOX_DELIVERY)) {
			// A drop box shipment also replaces the billing DIM_CNT with the parcel count.
			entry.put( ECIFSpecification_V9.DIM_CNT ,  
				Integer.toString( isMaster ? numberOfCollisHeader : 1 )
			);
			
			if (shipmentVO.getDropBoxType() > 0) {
				dropBoxSize = EDropBoxSize.getSizeByBoxSizeCode(shipmentVO.getDropBoxType());

				if (dropBoxSize != null) {
					// The flag is set only when the box size code resolves, so an unknown size
					// leaves DIM_UNIT at 0, keeps the normal phone rule and leaves DELIVERY_TYPE
					// empty.
					isDropBoxDeliverySelected = true;
					
					entry.put( ECIFSpecification_V9.DIM_UNIT ,  
						Integer.toString( dropBoxSize.getCifDimUnitCode() )
					);
				}
				else {
					entry.put( ECIFSpecification_V9.DIM_UNIT ,  
						Integer.toString( 0 )
					);
				}
			}
			else {
				entry.put( ECIFSpecification_V9.DIM_UNIT ,  
					Integer.toString( 0 )
				);
			}
		}
		else if (isServiceSelected(services, EServiceCode.PARCEL_SHOP)) {
			// This flag feeds only the phone selection for C_TEL below.
			isParcelShopDelivery = true;
			entry.put( ECIFSpecification_V9.DIM_CNT ,  
				Integer.toString( isMaster ? numberOfCollisHeader : 1 )
			);
			entry.put( ECIFSpecification_V9.DIM_UNIT ,  
				Integer.toString( 0 )
			);
		}
		else {
			entry.put( ECIFSpecification_V9.DIM_UNIT ,  
				Integer.toString( 0 )
			);
		}
		
		// PARCEL_KG is computed regardless of the billing option, so it is filled even when
		// DIM_CNT holds a count or a value.
		double totalWeight = shipmentVO.getTotalWeight();
		if (totalWeight <= 0.0) {
			totalWeight = (isMaster) ? 0.01*numberOfCollisReal : 0.01;
		}
		else if (!isMaster && numberOfCollisReal > 0) {
			totalWeight /= numberOfCollisReal;
		}
		
		// Unlike the billing weight above, the master is zeroed only when numberOfCollisReal > 1, so a
		// master with a zero or negative count keeps its weight.
		if (isMaster && !isSingle) {
			if (!AppConfiguration.getInstance().isSetCIFWeightOnMaster() && numberOfCollisReal > 1) {
				totalWeight = 0.0;
			}
		}
		
		// Multi-parcel parcel rows show weight only when the configuration allows it.
		if (!isMaster && !isSingle) {
			if (!AppConfiguration.getInstance().isSetCIFWeightOnSlave()) {
				totalWeight = 0.0;
			}
		}
		
		entry.put( ECIFSpecification_V9.PARCEL_KG			, 
			String.format(Locale.US, "%.2f", totalWeight) 
		);
		
		entry.put( ECIFSpecification_V9.C_NAME			, 
			_internalCleanupString( receiverVO.getName() )
		);
		
		// The receiver's own country is used only when abroad shipping is allowed; otherwise the
		// receiver is assumed to be in the manager's country.
		if (isAbroadShippingAllowed()) {
			entry.put( ECIFSpecification_V9.C_LPFX			, 
				ECountryCode.getValueOfSafely(receiverVO.getCountryCode()).getCountryCodeAbbrev() 
			);
		}
		else {
			entry.put( ECIFSpecification_V9.C_LPFX			, 
				getCountryCode().getCountryCodeAbbrev() 
			);
		}
		
		// Postal codes are copied as given, without the cleanup that names and addresses get.
		entry.put( ECIFSpecification_V9.C_PLZ				, 
			receiverVO.getPostalCode()
		);
		
		entry.put( ECIFSpecification_V9.C_ORT				, 
			_internalCleanupString( receiverVO.getCity() )
		);
		
		entry.put( ECIFSpecification_V9.C_STR			, 
			_internalCleanupString( receiverVO.getAddress() )
		);

		// The landline number is preferred and the GSM number is the fallback; getPhoneNr() must
		// not return null because its length is read.
		String receiverPhone = (receiverVO.getPhoneNr().length() > 0) ? 
			receiverVO.getPhoneNr() : receiverVO.getGsmTel();
		
		if (!(isDropBoxDeliverySelected || isParcelShopDelivery)) 
		{
			//C_TEL = phone number (or GSM if no phone) when neither drop box nor parcel shop delivery is selected
			entry.put( ECIFSpecification_V9.C_TEL	, 
				formatPhoneNr( receiverPhone ) 
			);
		}
		else 
		{
			//C_TEL = gsm_no is used ALWAYS when drop box or parcel shop delivery is selected
			entry.put( ECIFSpecification_V9.C_TEL	, 
				formatPhoneNr( receiverVO.getGsmTel() ) 
			);
		}
	
		entry.put( ECIFSpecification_V9.C_FAX			, 
			formatPhoneNr( receiverVO.getFaxNr() ) 
		);
		
		// These stored notification types are checked against what the selected services imply.
		ENotificationType rcvNotificationType 
			= ENotificationType.getValueOfSafely(receiverVO.getNotificationType());
		ENotificationType sndNotificationType 
			= ENotificationType.getValueOfSafely(senderVO.getNotificationType());
		
		boolean rcvNotificationGSM = false;
		boolean rcvNotificationEmail = false;
		boolean sndNotificationGSM = false;
		boolean sndNotificationEmail = false;
		
		// Each notification service sets a flag, and duplicates change nothing.
		for (ShipmentService shipmService : services) {
			EServiceCode eService = EServiceCode.getValueOfSafely(shipmService.getServiceCode());
			switch (eService) {
			case NOTIFICATION_RECEIVER_SMS		: rcvNotificationGSM = true; break;
			case NOTIFICATION_RECEIVER_EMAIL	: rcvNotificationEmail = true; break;
			case NOTIFICATION_SENDER_SMS		: sndNotificationGSM = true; break;
			case NOTIFICATION_SENDER_EMAIL		: sndNotificationEmail = true; break;
			default								: break;
			}
		}
		
		ENotificationType correctRcvNotification, correctSndNotification;
		
		correctRcvNotification = ENotificationType.NONE;
		correctSndNotification = ENotificationType.NONE;
		
		// Both flags together give BOTH, a single flag gives GSM or EMAIL, and no flag leaves
		// NONE.
		if (rcvNotificationGSM && rcvNotificationEmail)
			correctRcvNotification = ENotificationType.BOTH;
		else if (rcvNotificationGSM)
			correctRcvNotification = ENotificationType.GSM;
		else if (rcvNotificationEmail)
			correctRcvNotification = ENotificationType.EMAIL;
		
		if (sndNotificationGSM && sndNotificationEmail)
			correctSndNotification = ENotificationType.BOTH;
		else if (sndNotificationGSM)
			correctSndNotification = ENotificationType.GSM;
		else if (sndNotificationEmail)
			correctSndNotification = ENotificationType.EMAIL;
		
		// The selected services win over the stored type. A mismatch is logged with the shipment,
		// user and report time, and only this local value is replaced, not the receiver object.
		if (rcvNotificationType != correctRcvNotification) {
			rcvNotificationType = correctRcvNotification;
			AppUtils.getLogger().logError("DEBUG: rcvNotification error [CMSKV9001] in shipment "+shipmentVO.getUID()+
				", user "+getReport().getUserProfile().getCargoNetID()+", report "+
				getReport().getPrintTimestamp().getTime().toString(), true);
		}
		
		if (sndNotificationType != correctSndNotification) {
			sndNotificationType = correctSndNotification;
			AppUtils.getLogger().logError("DEBUG: sndNotification error [CMSKV9002] in shipment "+shipmentVO.getUID()+
				", user "+getReport().getUserProfile().getCargoNetID()+", report "+
				getReport().getPrintTimestamp().getTime().toString(), true);
		}
		
		entry.put( ECIFSpecification_V9.C_NOTIFICATION_TYPE , 
			String.format("%d", rcvNotificationType.getServiceCode()) 
		);
		
		// The receiver's GSM and email are written whatever the notification type is. The sender's
		// GSM and email below are written only when the type includes them, so EMAIL gives an
		// empty S_NOTIFICATION_GSM.
		entry.put( ECIFSpecification_V9.C_NOTIFICATION_GSM , 
			formatPhoneNr( receiverVO.getGsmTel() ) 
		);
		
		entry.put( ECIFSpecification_V9.C_NOTIFICATION_EMAIL, 
			_internalCleanupString( receiverVO.getEmail() )
		);

		entry.put( ECIFSpecification_V9.S_NOTIFICATION_GSM, 
			(ENotificationType.GSM.equals(sndNotificationType) ||
			 ENotificationType.BOTH.equals(sndNotificationType)) ? 
					formatPhoneNr( shipmentVO.getSenderNotificationGSM() ) 
				: "");
		
		entry.put( ECIFSpecification_V9.S_NOTIFICATION_EMAIL, 
			(ENotificationType.EMAIL.equals(sndNotificationType) ||
			 ENotificationType.BOTH.equals(sndNotificationType)) ? 
					_internalCleanupString( shipmentVO.getSenderNotificationEmail() )
				: "");

		entry.put( ECIFSpecification_V9.S_NAME			, 
			_internalCleanupString( senderVO.getName() )
		);
		
		// The sender country is always the manager's own country, even when abroad shipping is
		// allowed.
		entry.put( ECIFSpecification_V9.S_LPFX			, 
			getCountryCode().getCountryCodeAbbrev() 
		);
		
		entry.put( ECIFSpecification_V9.S_PLZ			, 
			senderVO.getPostalCode() 
		);
		
		entry.put( ECIFSpecification_V9.S_ORT			, 
			_internalCleanupString( senderVO.getCity() )
		);
		
		entry.put( ECIFSpecification_V9.S_STR			, 
			_internalCleanupString( senderVO.getAddress() )
		);
		
		entry.put( ECIFSpecification_V9.S_TEL			, 
			formatPhoneNr( senderVO.getPhoneNr() ) 
		);
		entry.put( ECIFSpecification_V9.S_FAX			, 
			formatPhoneNr( senderVO.getFaxNr() ) 
		);
		
		// A master row uses the shipment's reference and a parcel row uses its own. When that is
		// empty, the row takes the first "#@%"-separated piece of the shipment reference, or "" if
		// there is none.
		String ref1 = (isMaster) ? shipmentVO.getReference1() : parcelVO.getReference1();
		
		if (ref1 != null && ref1.length() > 0) {
			entry.put( ECIFSpecification_V9.REF1_AND_SHIPMT_ID, _internalCleanupString( ref1 ) );
		}
		else {
			List<String> refs = StringUtils.splitAsList(shipmentVO.getReference1(), "#@%", false, true);
			if (refs.size() > 0)
				entry.put( ECIFSpecification_V9.REF1_AND_SHIPMT_ID, _internalCleanupString( refs.get(0) ) );
			else
				entry.put( ECIFSpecification_V9.REF1_AND_SHIPMT_ID, "" );
		}
		
		entry.put( ECIFSpecification_V9.INTL_REF, 
			_internalCleanupString(shipmentVO.getInternationalReference())
		);
		entry.put( ECIFSpecification_V9.REF2			, 
			_internalCleanupString( receiverVO.getContactPerson() )
		);
		entry.put( ECIFSpecification_V9.REF3			, 
			_internalCleanupString( senderVO.getContactPerson() )
		);
		
		// A constant that does not depend on the COD currency chosen further down.
		entry.put( ECIFSpecification_V9.CURRENCY , 
			Integer.toString( 1 ) 
		);
		
		entry.put( ECIFSpecification_V9.DELIVERY_TYPE , 
			""
		);
		
		// The drop box size code fills DELIVERY_TYPE here, but the BUSINESS_TO_CUSTOMER service
		// later overwrites it with "13".
		if (isDropBoxDeliverySelected) {
			if (dropBoxSize != null) {
				entry.put( ECIFSpecification_V9.DELIVERY_TYPE , 
					Integer.toString( dropBoxSize.getBoxSizeCode() )
				);
			}
		}
		
		// Defaults make every service column present even without services, because the whole map
		// is copied into the entry after the loop. The surcharge list starts as four '-'
		// characters, one per flag position.
		Map<ECIFSpecification_V9, String> serviceMap = new HashMap<ECIFSpecification_V9, String>();

		serviceMap.put(ECIFSpecification_V9.EXPRESS_TYP	, "");
		serviceMap.put(ECIFSpecification_V9.SAT_TYP		, "");
		serviceMap.put(ECIFSpecification_V9.EXW			, "");
		serviceMap.put(ECIFSpecification_V9.CARGO		, "");
		serviceMap.put(ECIFSpecification_V9.PDELY		, "");
		serviceMap.put(ECIFSpecification_V9.PICKUPFLAG	, "-");
		serviceMap.put(ECIFSpecification_V9.SURCHARGE_FLAG_LIST	, "----");
		/*  	0		BUSINESS_TO_CUSTOMER
		 *  	1		DOCUMENT_COLLECTION
		 *		2		NOTIFICATION_RECEIVER_PHONE_AVISO
		 * 		3 		PARCEL_SHOP
		 * 			HYPERMARKET
		 */
		
		String plz = shipmentVO.getReceiver().getPostalCode();
		String city = shipmentVO.getReceiver().getCity();
		PostalCode postalCode = null;
		// The postal code is looked up only outside standalone tool calls, so in a standalone call
		// every service has local false. The express and Saturday cases handle standalone calls
		// before local is checked.
		if (!isStandaloneToolCall()) {
			postalCode = PostalCode.getPostalCode(plz, city);
		}
		
		for (ShipmentService shipmService : services) 
		{
			EServiceCode eService = EServiceCode.getValueOfSafely(shipmService.getServiceCode());
			
			boolean local = false;
			// An unknown postal code leaves local false, which disables the local services.
			if (postalCode != null) local = postalCode.isLocalServiceEnabled(eService); 
			
			/*
			 * Local services are enabled only if the receiver's postal code allows them;
			 * standalone tool calls skip this check.
			 */
			switch (eService) 
			{
			case CASH_PREPAID					: // Cash Prepaid 
			case PAYMENT_BY_RECEIVER			: // Payment by receiver 
				// Both payment options write the same column, so when both are selected the later
				// one in the services array wins.
				serviceMap.put(ECIFSpecification_V9.EXW, Integer.toString(eService.getIntegerValue())); 
				break;
			case UNTIL_1300						: // until 1300
			case UNTIL_2100						: // until 2100
				if (isStandaloneToolCall()) {
					// Standalone tool call always sets the Express service
					serviceMap.put(ECIFSpecification_V9.EXPRESS_TYP, Integer.toString(eService.getIntegerValue())); 
					break;
				}
				if (local) { // this is done in order to prevent: local services for postal codes that are not allowed 
					serviceMap.put(ECIFSpecification_V9.EXPRESS_TYP, Integer.toString(eService.getIntegerValue())); 
				}
				else {
					// An express service that isn't enabled for the receiver's postal code is
					// downgraded to the STANDARD code instead of being dropped.
					serviceMap.put(ECIFSpecification_V9.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
				}
				break;
			case STANDARD 						: // standard delivery
				// STANDARD and the express services share EXPRESS_TYP, so the last of them in
				// array order decides the value.
				serviceMap.put(ECIFSpecification_V9.EXPRESS_TYP, Integer.toString(eService.getIntegerValue())); 
				break;
			case PERSONAL_DELIVERY				: // personal delivery
				serviceMap.put(ECIFSpecification_V9.PDELY, shipmentVO.getPersonalDeliveryName()); 
				break;
			case DELIVERY_ON_SATURDAY			: // delivery on Saturday
				if (isStandaloneToolCall()) {
					// Standalone tool call always sets the Saturday service
					serviceMap.put(ECIFSpecification_V9.SAT_TYP, Integer.toString(eService.getIntegerValue()));
					break;
				}
				// When the service isn't local, SAT_TYP keeps its empty default.
				if (local) {
					serviceMap.put(ECIFSpecification_V9.SAT_TYP, Integer.toString(eService.getIntegerValue()));
				}
				break;
			case DOCUMENT_COLLECTION			:
				serviceMap.put(ECIFSpecification_V9.SURCHARGE_FLAG_LIST	, 
						modifySurchargeList( serviceMap.get(ECIFSpecification_V9.SURCHARGE_FLAG_LIST), 1, true)); 
				break;
			case BUSINESS_TO_CUSTOMER			:
				serviceMap.put(ECIFSpecification_V9.SURCHARGE_FLAG_LIST	, 
						modifySurchargeList( serviceMap.get(ECIFSpecification_V9.SURCHARGE_FLAG_LIST), 0, true));
				// This B2C code replaces any drop box size written to DELIVERY_TYPE earlier,
				// because this loop runs later.
				entry.put( ECIFSpecification_V9.DELIVERY_TYPE , "13");
				break;	
			case NOTIFICATION_RECEIVER_PHONE_AVISO 	: // Phone call notification 
				serviceMap.put(ECIFSpecification_V9.SURCHARGE_FLAG_LIST	, 
						modifySurchargeList( serviceMap.get(ECIFSpecification_V9.SURCHARGE_FLAG_LIST), 2, true)); 
				break;
			case HYPERMARKET					:
				serviceMap.put(ECIFSpecification_V9.SURCHARGE_FLAG_LIST	, 
						modifySurchargeList( serviceMap.get(ECIFSpecification_V9.SURCHARGE_FLAG_LIST), 3, true)); 
				break;
			// PARCEL_SHOP sets the same surcharge position, 3, as HYPERMARKET.
			case PARCEL_SHOP					:
					serviceMap.put(ECIFSpecification_V9.SURCHARGE_FLAG_LIST	, 
						modifySurchargeList( serviceMap.get(ECIFSpecification_V9.SURCHARGE_FLAG_LIST), 3, true)); 
				break;
			default								:
				break;
			}
		}
		
		// Copies every service column, defaults included, into the row.
		for (ECIFSpecification_V9 k : serviceMap.keySet()) {
			entry.put(k, serviceMap.get(k));
		}
		
		if (shipmentVO.getCashOnDeliveryValue() > 0.0) {
			entry.put( ECIFSpecification_V9.COD_VALUE , 
				String.format(Locale.US, "%.2f", shipmentVO.getCashOnDeliveryValue()) 
			);
			// The shipment's COD currency code is used only when abroad shipping is allowed.
			// Domestically the column holds the VIAMO or CREDIT_CARD payment option code, and
			// otherwise the EUR currency code.
			if (isAbroadShippingAllowed()) {
				entry.put( ECIFSpecification_V9.COD_ATTRIBUTE , 
					Integer.toString( shipmentVO.getCashOnDeliveryCurrency() ) 
				);
			}
			else {
				ECashOnDeliveryPaymentOption paymentOption = 
					ECashOnDeliveryPaymentOption.getValueByNumericCode(shipmentVO.getCashOnDeliveryPaymentOption());
				if (ECashOnDeliveryPaymentOption.VIAMO == paymentOption) 
					entry.put( ECIFSpecification_V9.COD_ATTRIBUTE , 
						Integer.toString(ECashOnDeliveryPaymentOption.VIAMO.getNumericValue())
					);
				else if (ECashOnDeliveryPaymentOption.CREDIT_CARD == paymentOption) 
					entry.put( ECIFSpecification_V9.COD_ATTRIBUTE , 
						Integer.toString(ECashOnDeliveryPaymentOption.CREDIT_CARD.getNumericValue())
					);
				else 
					entry.put( ECIFSpecification_V9.COD_ATTRIBUTE , 
						Integer.toString(ECashOnDeliveryCurrency.EUR.getNumericValue())
					);
			}
		}
		else {
			// Without COD the value is empty but the attribute still carries the EUR code.
			entry.put( ECIFSpecification_V9.COD_VALUE , 
				""
			);
			entry.put( ECIFSpecification_V9.COD_ATTRIBUTE , 
				Integer.toString(ECashOnDeliveryCurrency.EUR.getNumericValue())
			);
		}
		
		// Only positive insurance values are written; zero or less gives an empty field.
		if (shipmentVO.getInsuranceValue() > 0.0) {
			entry.put( ECIFSpecification_V9.INSURANCE_VALUE	, 
				String.format(Locale.US, "%.2f", shipmentVO.getInsuranceValue()) 
			);
		}
		else {
			entry.put( ECIFSpecification_V9.INSURANCE_VALUE	, "" ); 
		}

		entry.put( ECIFSpecification_V9.REMARK			, 
			_internalCleanupString( shipmentVO.getRemark() )
		);
		entry.put( ECIFSpecification_V9.PICKUP_REMARK		, 
			_internalCleanupString( shipmentVO.getPickupRemark(), 35 )
		);
		entry.put( ECIFSpecification_V9.DELIVERY_REMARK		, 
			_internalCleanupString( shipmentVO.getDeliveryRemark(), 35 )
		);
		
		entry.put( ECIFSpecification_V9.FFU				, "" );
		// The pickup window comes straight from the order's earliest and latest timestamps.
		entry.put( ECIFSpecification_V9.PICK_DATE, 
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipmentVO.getPickupOrderTimestamp().getTime()) 
		);
		entry.put( ECIFSpecification_V9.PICK_TIME, 
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipmentVO.getPickupOrderTimestamp().getTime()) 
		);
		entry.put( ECIFSpecification_V9.PICK_END_DATE, 
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipmentVO.getPickupOrderLatestTimestamp().getTime()) 
		);
		entry.put( ECIFSpecification_V9.PICK_END_TIME, 
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipmentVO.getPickupOrderLatestTimestamp().getTime()) 
		);
		
		// The delivery estimate starts today at 16:00:00 in the default time zone.
		Calendar dlvCal = Calendar.getInstance();
		dlvCal.set(Calendar.HOUR_OF_DAY, 16);
		dlvCal.set(Calendar.MINUTE, 0);
		dlvCal.set(Calendar.SECOND, 0);
		
		// Delivery is today at 16:00, moved a day forward on Friday and for each pickup time past it
		if (DateTimeUtils.isToday(Calendar.FRIDAY)) {
			dlvCal.add(Calendar.DATE, 1);
		}
		// Each loop moves the date forward one day at a time until 16:00 is not before the
		// timestamp. Example: with pickup tomorrow at 10:00 it becomes tomorrow 16:00; a latest
		// pickup the day after at 18:00 then pushes it one more day.
		while (dlvCal.before(shipmentVO.getPickupOrderTimestamp()))
			dlvCal.add(Calendar.DATE, 1);
		while (dlvCal.before(shipmentVO.getPickupOrderLatestTimestamp()))
			dlvCal.add(Calendar.DATE, 1);
		
		// The delivery start and end are the same instant, so DELY_DATE equals DELY_END_DATE and
		// DELY_TIME equals DELY_END_TIME.
		entry.put( ECIFSpecification_V9.DELY_DATE, 
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(dlvCal.getTime()) 
		);
		entry.put( ECIFSpecification_V9.DELY_TIME, 
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(dlvCal.getTime()) 
		);
		entry.put( ECIFSpecification_V9.DELY_END_DATE, 
			DateTimeUtils.DATE_FORMAT_INTERNAL.format(dlvCal.getTime()) 
		);
		entry.put( ECIFSpecification_V9.DELY_END_TIME, 
			DateTimeUtils.TIME_FORMAT_INTERNAL.format(dlvCal.getTime()) 
		);

		return;
	}
	
	/**
	 * A linear scan that compares each service's parsed code with the one asked for; an empty
	 * array gives false.
	 */
	private boolean isServiceSelected(ShipmentService[] services, EServiceCode serviceCode) {
		for (ShipmentService shipmService : services) {
			EServiceCode eService = EServiceCode.getValueOfSafely(shipmService.getServiceCode());
			if (eService.equals(serviceCode)) {
				return true;
			}
		}
		
		return false;
	}
	
}
