/*
 * Builds version 11 CIF exchange text from shipments. createEntry turns one shipment, or one
 * parcel of it, into a map keyed by ECIFSpecification_V11 fields and adds it to the inherited
 * entries list, and getCIF later writes each collected map as one separator-delimited line. A null
 * parcel marks a master entry for the whole shipment, while a non-null parcel gives a per-parcel
 * entry whose weight, value and count fields are split or zeroed. Receiver and sender postal data
 * are looked up unless running as a stand-alone tool, and the shipment's service codes fill the
 * express, Saturday, payment, pickup and surcharge columns. getCIF only reads the list, so entries
 * must be created before it is called.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.TrackingCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentNotificationHelper;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.exchange.i18n.Messages;

/*
 * V 11 normal distinguishing features:
 *  - C_PLZ, C_ORT, S_PLZ, S_ORT might take values different from receiver.getPostalCode, city, sender.getPostalCode, city
 *  - Ref1 is used also as a field for shipment ID
 */

public abstract class AbstractCIFManager_RS_V11 extends AbstractCIFManager {
	public AbstractCIFManager_RS_V11(EndOfTheDayReport endOfTheDayReport,
			CIFManagerDescriptor cifManagerDescriptor) {
		super(endOfTheDayReport, cifManagerDescriptor);
	}



	@Override
	public int getCIFVersion() {
		return 11;
	}
	
	@Override
	public String getCIF(ECIFFormat extension, boolean includeFileHeader) {
		// In demo mode the output is only the demo message, with no version line, header or data
		// rows.
		StringBuffer sb = new StringBuffer();
		if (this.isDemoVersion()){
			sb.append(Messages.CIFManager_62);
			return sb.toString();
		}
		// Output layout: a version line, an optional header row, then one row per entry, each
		// ended with CRLF; column order is the declaration order of ECIFSpecification_V11 in both
		// header and rows.
		sb.append(this.getCIFVersionFormatted());
		sb.append("\r\n");
		
		char separationCharacter = extension.getSeparator();
		if (includeFileHeader) {
			// A separator is appended after every header name, and the trailing one is trimmed
			// afterwards by cutting one character, so N columns give N-1 separators.
			for (ECIFSpecification_V11 header : ECIFSpecification_V11.values()) {
				sb.append(header.getHeader());
				sb.append(separationCharacter);
			}
			sb.setLength(sb.length() - 1);
			sb.append("\r\n");
		}
		
		
		// Each entry map is read by field key, so the order in which createEntry filled it has no
		// effect on column order.
		for (Map<ICIFSpecification,String> entry :  this.getEntriesList()) {
			for (ECIFSpecification_V11 val : ECIFSpecification_V11.values()) {
				String valStr = entry.get(val);
				// A field that was never put into the map becomes an empty column and logs a
				// warning naming the field, so createEntry sets many unused fields to "" to avoid
				// these warnings.
				if( valStr == null){
					sb.append(separationCharacter);
					AppUtils.getLogger().logWarning("[ACMGV11RS]: "+ val.name(), true);
				}else{
					// Any separator character inside a value is replaced by a comma so a value
					// cannot split into extra columns; for example, with ';' as separator, "A;B"
					// is written as "A,B".
					sb.append(valStr.replace(separationCharacter, ','));
					sb.append(separationCharacter);
				}
			}
			// Removes the separator left after the last column of the row, as for the header.
			sb.setLength(sb.length() - 1);
			sb.append("\r\n");
		}
		
		return sb.toString();
	}
	
	
	@Override
	protected void createEntry(Shipment shipmentI, String masterTrackingCodeBase, Packet currentParcel, 
			int numberOfCollisHeader, int numberOfCollisReal) {
		// Builds one entry per call; callers decide master versus parcel through currentParcel,
		// and numberOfCollisReal drives weight and value splitting.
		final ShipmentService[] shipmentServices = shipmentI.getShipmentServicesArray();
		Map<ICIFSpecification,String>  entry = new HashMap<ICIFSpecification, String>();
		// The map is added to the list before it is filled; because the list holds the same map
		// object, every later put is still visible to getCIF.
		this.getEntriesList().add(entry);
		boolean isMaster = (currentParcel == null);
		boolean isSingle = (numberOfCollisReal == 1);

		Customer rcv = shipmentI.getReceiver();
		Customer snd = shipmentI.getShipper();
		
		// Numeric country code padded to three digits; for example 8 becomes "008".
		entry.put(ECIFSpecification_V11.COUNTRY_CODE, String.format("%03d", this.getCountryCode().getNumericCountryCode()));
		
		if (currentParcel == null) {
			// In this branch isMaster is true, so PARCEL_NO is always the master tracking code
			// base.
			entry.put(ECIFSpecification_V11.CENTER, String.format("%03d", this.getServiceCenter()));
			entry.put(ECIFSpecification_V11.PARCEL_NO, (isMaster ? masterTrackingCodeBase : Integer.toString(0)));
		} else {
			// this is when the entry is written for a single parcel
			final TrackingCode currTracCode = ShipmentUtils.getTrackingCodeForParcel(currentParcel);
			if (currTracCode != null && currTracCode.getCenter() == 1) {
				fixServiceCenter(currTracCode);
			}
			// The parcel's own center is used only when its tracking code exists and is valid;
			// otherwise the manager's service center is padded to three digits, e.g. 5 becomes
			// "005".
			final String centerS = currTracCode != null && currTracCode.isValid() ? currTracCode.getCenterAsString() : String.format("%03d", this.getServiceCenter());
			entry.put(ECIFSpecification_V11.CENTER, centerS);
			// isMaster is always false here, so PARCEL_NO comes from the parcel's own tracking
			// code, and is left unset when the parcel has none.
			entry.put(ECIFSpecification_V11.PARCEL_NO, (isMaster ? masterTrackingCodeBase : (currTracCode == null ? null : currTracCode.getParcelNumberAsString())));
		} 
		
		entry.put(ECIFSpecification_V11.CUST_CENTER, String.format("%03d", this.getBillingCenter()));
		// Billing center is padded to three digits and the cargo net ID to six; e.g. ID 1234
		// becomes "001234".
		entry.put(ECIFSpecification_V11.CUSTOMER_NO, String.format("%06d", this.getCargoNetID()));
		// The master entry carries the header parcel count; each parcel entry counts as 1.
		entry.put(ECIFSpecification_V11.NUMBER_OF_COLIS, String.format("%d", (isMaster ? numberOfCollisHeader : 1)));

		// the billing option decides how the DIM_CNT field is filled in
		EBillingOption billingOption = EBillingOption.getValueOfSafely(shipmentI.getBillBaseType());
		// A billing option without a matching branch below (the default case) leaves DIM_CNT
		// unset, which getCIF writes as an empty column with a warning.
		entry.put(ECIFSpecification_V11.DIM_UNIT, billingOption.getExternalCode());
		
		// Called before setNotificationParams reads the shipment's notification settings further
		// down, so the order of these two calls matters.
		ShipmentNotificationHelper.FixNotificationFields(shipmentI);
		
		// this part implements [Bill as] field
		switch (billingOption) {
			case WEIGHT: {
				// WEIGHT billing: a weight of zero or less becomes 0.01 per parcel; e.g. 0 kg with
				// 3 parcels gives 0.03 on the master and 0.01 on each parcel entry.
				double parcelWeight = shipmentI.getTotalWeight();
				if (parcelWeight <= 0.0) {
					if (isMaster) {
						parcelWeight = 0.01 * numberOfCollisReal;
					} else {
						parcelWeight = 0.01;
					}
				} else {
					// A positive weight is split evenly across parcel entries, e.g. 10 kg over 4
					// parcels gives 2.50 each, while the master keeps the full 10.00.
					if (!isMaster) {
						if (numberOfCollisReal > 0) {
							parcelWeight = parcelWeight / numberOfCollisReal;
						}
					}
				}

				// In multi-parcel shipments the configuration flags can blank the weight to 0.00
				// on the master or on the parcel entries; single-parcel entries always keep their
				// weight.
				if(isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster()){
					parcelWeight = 0.0;
				}
				if(!isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave()){
					parcelWeight = 0.0;
				}
				
				// Locale.US forces a dot decimal separator so the number does not clash with a
				// comma or the column separator.
				entry.put(ECIFSpecification_V11.DIM_CNT,String.format(Locale.US, "%.2f", parcelWeight));
				break;
			}
			case NUMBER_OF_PALETTES:
			case NUMBER_OF_PACKAGES:
			case WEIGHT_PER_INSTANCE:{
				// Count-based options write the header count on the master and 1 on each parcel
				// entry, e.g. "3" and "1".
				entry.put(ECIFSpecification_V11.DIM_CNT, String.format(Locale.US, "%d", (isMaster ? numberOfCollisHeader : 1)));
				break;
			}
			case VALUE: {
				// VALUE billing: a negative value becomes 0. Example with 300 and 3 parcels: the
				// master gets 300.00, and each parcel entry ends up 0.00 because the multi-parcel
				// check below overrides the split; a single parcel entry gets 300/1 = 300.00.
				double parcelValue = shipmentI.getBillBaseValue();
				if (parcelValue < 0) {
					parcelValue = 0;
				} else {
					if (!isMaster) {
						if (numberOfCollisReal > 0) {
							parcelValue = parcelValue / numberOfCollisReal;
						}
					}
				}
				if(!isMaster && !isSingle){
					parcelValue  = 0.0;
				}
				entry.put(ECIFSpecification_V11.DIM_CNT, String.format(Locale.US, "%.2f", parcelValue));
				break;
			}
			default: break;
		}

		
		// PARCEL_KG is computed independently of DIM_CNT with a threshold of 0.01 instead of 0.0,
		// so a total weight of exactly 0.01 is treated as missing here: master gets 0.01 times the
		// parcel count, each parcel entry 0.01.
		double parcelWeight = shipmentI.getTotalWeight();
		if (parcelWeight <= 0.01) {
			if (isMaster) {
				parcelWeight = 0.01 * numberOfCollisReal;
			} else {
				parcelWeight = 0.01;
			}
		} else {
			if (!isMaster) {
				if (numberOfCollisReal > 0) {
					parcelWeight = parcelWeight / numberOfCollisReal;
				}
			}
		}
		// The master is blanked only when there is more than one real parcel and weight on the
		// master is switched off in the configuration.
		if(isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster() && numberOfCollisReal >1){
			parcelWeight = 0.0;
		}
		if(!isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave()){
			parcelWeight = 0.0;
		}
		entry.put(ECIFSpecification_V11.PARCEL_KG, String.format(Locale.US, "%.2f", parcelWeight));

		entry.put(ECIFSpecification_V11.C_NAME, _internalCleanupString(rcv.getName()));
		
		// When abroad shipping is allowed the prefix follows the receiver's country code;
		// otherwise it is always the manager's own country abbreviation.
		if (this.isAbroadShippingAllowed()) {
			// this will be first two letters of destination country
			entry.put(ECIFSpecification_V11.C_LPFX, ECountryCode.getValueOfSafely(rcv.getCountryCode()).getCountryCodeAbbrev());
		} else {
			// this will be first two letters of source country (i.e. ISO code of ISE country) 
			entry.put(ECIFSpecification_V11.C_LPFX, this.getCountryCode().getCountryCodeAbbrev());
		}
		
		// field used for local delivery
		if (this.isStandaloneToolCall( )) {
			// without CIS database all we can do is to do a simple transformation
			entry.put(ECIFSpecification_V11.C_PLZ, rcv.getPostalCode());
			// Stand-alone mode has no postal data, so the receiver's postal code and city are
			// copied as entered.
			entry.put(ECIFSpecification_V11.C_ORT, rcv.getCity());
		} else {
			// use database to deduce appropriate field to be filled in
			PostalCode pc = PostalCode.getPostalCode(rcv.getPostalCode(), rcv.getCity(), true);
			// A postal code match replaces both fields with its stored postal code and city; with
			// no match the receiver's own values are kept.
			if (pc != null) {
				entry.put(ECIFSpecification_V11.C_PLZ, pc.getPostalCode());
				entry.put(ECIFSpecification_V11.C_ORT, pc.getCity());
			} else {
				// try to keep original data
				entry.put(ECIFSpecification_V11.C_PLZ, rcv.getPostalCode());
				entry.put(ECIFSpecification_V11.C_ORT, rcv.getCity());
			}
		}
		
		entry.put(ECIFSpecification_V11.C_STR, _internalCleanupString(rcv.getAddress()));
		// Landline and mobile numbers are formatted separately and joined with ", " into one phone
		// column.
		entry.put(ECIFSpecification_V11.C_TEL, StringUtils.join(new String[] {formatPhoneNr(rcv.getPhoneNr()), formatPhoneNr(rcv.getGsmTel())}, ", ", true, true));
		entry.put(ECIFSpecification_V11.C_FAX, formatPhoneNr(rcv.getFaxNr()));
		
		// fill in the notification fields
		setNotificationParams(entry,shipmentI);

		// process details of sender/shipper  
		
		entry.put(ECIFSpecification_V11.S_NAME, _internalCleanupString(snd.getName()));
		// The sender prefix always uses the manager's country, unlike the receiver prefix above.
		entry.put(ECIFSpecification_V11.S_LPFX, this.getCountryCode().getCountryCodeAbbrev());
		// field used for local delivery
		if (this.isStandaloneToolCall()) {
			// without CIS database all we can do is to do a simple transformation
			entry.put(ECIFSpecification_V11.S_PLZ, snd.getPostalCode());
			entry.put(ECIFSpecification_V11.S_ORT, snd.getCity());
		} else {
			// use database to deduce appropriate field to be filled in
			PostalCode pc = PostalCode.getPostalCode(snd.getPostalCode(), snd.getCity(), true);
			// Same lookup and fallback as for the receiver, applied to the shipper's postal code
			// and city.
			if (pc != null) {
				entry.put(ECIFSpecification_V11.S_PLZ, pc.getPostalCode());
				entry.put(ECIFSpecification_V11.S_ORT, pc.getCity());
			} else {
				// try to keep original data
				entry.put(ECIFSpecification_V11.S_PLZ, snd.getPostalCode());
				entry.put(ECIFSpecification_V11.S_ORT, snd.getCity());
			}
		}
		
		entry.put(ECIFSpecification_V11.S_STR, _internalCleanupString(snd.getAddress()));
		entry.put(ECIFSpecification_V11.S_TEL, StringUtils.join(new String[] {formatPhoneNr(snd.getPhoneNr()), formatPhoneNr(snd.getGsmTel())}, ", ", true, true));
		entry.put(ECIFSpecification_V11.S_FAX, formatPhoneNr(snd.getFaxNr()));
                
                // process reference fields
                
                entry.put(ECIFSpecification_V11.REF1_AND_SHIPMT_ID, _internalCleanupString(shipmentI.getReference1()));
                entry.put(ECIFSpecification_V11.INTL_REF,_internalCleanupString(shipmentI.getInternationalReference()) );
                entry.put(ECIFSpecification_V11.REF2, _internalCleanupString(shipmentI.getReference2()));
                entry.put(ECIFSpecification_V11.REF3, _internalCleanupString(shipmentI.getReference3()));
                
                // process special currency setting - at this moment we do not support such option
                
                entry.put(ECIFSpecification_V11.CURRENCY, Integer.toString(0));
		
                // Service columns are collected in a separate map with defaults first, updated per
                // service below, and copied into the entry only after every service has been seen;
                // a later service writing the same key replaces an earlier one.
                Map<ECIFSpecification_V11,String>  serviceMap = new HashMap<ECIFSpecification_V11,String>();
                serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, "");
                serviceMap.put(ECIFSpecification_V11.EXPRESS_ATTRIBUTE, "");
                serviceMap.put(ECIFSpecification_V11.SAT_TYP, "");
                serviceMap.put(ECIFSpecification_V11.EXW, "");  
                serviceMap.put(ECIFSpecification_V11.CARGO, "");
                serviceMap.put(ECIFSpecification_V11.PDELY, "");
		
                serviceMap.put(ECIFSpecification_V11.PICKUPFLAG, "-");
                // Six-position flag string; each flag service below passes the current string and
                // a position to modifySurchargeList and stores the result, so several flags build
                // on one another.
                serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, "------");
                serviceMap.put(ECIFSpecification_V11.SHIPPING_TYPE, "");
		 
                // fill in fields for service levels
		
		final String plz = shipmentI.getReceiver().getPostalCode();
		final String city = shipmentI.getReceiver().getCity();
		// The two-argument lookup uses only the receiver's entered postal code and city; it is
		// skipped in stand-alone mode, which leaves localServiceEnabled false.
		final PostalCode pc = isStandaloneToolCall() ? null : PostalCode.getPostalCode(plz, city);
		for (ShipmentService ss : shipmentServices) {
			final EServiceCode sc = EServiceCode.getValueOfSafely(ss.getServiceCode());
			boolean localServiceEnabled = false;
			if (pc != null) {
				localServiceEnabled = pc.isLocalServiceEnabled(sc);
			}
			
			// Service codes without a case here add nothing to the entry.
			switch(sc) {
			case PAYMENT_BY_RECEIVER:
	                serviceMap.put(ECIFSpecification_V11.EXW, Integer.toString(sc.getIntegerValue()));
				break;
			case CASH_PREPAID:
					serviceMap.put(ECIFSpecification_V11.EXW, Integer.toString(sc.getIntegerValue()));
				break;
			case PICKUP_ORDER_LOCAL:
				serviceMap.put(ECIFSpecification_V11.PICKUPFLAG, "x");
				break;
			case PICKUP_ORDER:
				serviceMap.put(ECIFSpecification_V11.PICKUPFLAG, "+");
				// Besides the '+' flag, the shipment is registered for post-processing under this
				// service code.
				putShipmentForPostprocessingByService(sc, shipmentI);
				break;
			case STANDARD:
				serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(sc.getIntegerValue()));
				break;
			case UNTIL_2100:
			case UNTIL_1300:
				if (this.isStandaloneToolCall()) {
					serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(sc.getIntegerValue()));
				} else {
					// Outside stand-alone mode the timed service code is written only where the
					// receiver's postal code enables it; otherwise, including when no postal code
					// was found, the STANDARD code is written. The express attribute is set to 1
					// in both cases.
					if (localServiceEnabled) {
						serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(sc.getIntegerValue()));
					} else {
						serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
					}
				}
				serviceMap.put(ECIFSpecification_V11.EXPRESS_ATTRIBUTE,Integer.toString(1));
				break;
			
			case PERSONAL_DELIVERY:
				serviceMap.put(ECIFSpecification_V11.PDELY, shipmentI.getPersonalDeliveryName());
				break;
			case DELIVERY_ON_SATURDAY:
				if (this.isStandaloneToolCall()) {
					serviceMap.put(ECIFSpecification_V11.SAT_TYP, Integer.toString(sc.getIntegerValue()));
				} else {
					// Outside stand-alone mode, Saturday delivery at a postal code that does not
					// enable it leaves SAT_TYP empty.
					if (localServiceEnabled) {
						serviceMap.put(ECIFSpecification_V11.SAT_TYP, Integer.toString(sc.getIntegerValue()));
					}
				}
				break;
			case DOCUMENT_COLLECTION:
				serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST),1,true));
				break;
			case BUSINESS_TO_CUSTOMER:
				serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST),0,true));
				break;
			case HYPERMARKET:
				serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST),3,true));
				break;
			case NOTIFICATION_RECEIVER_PHONE_AVISO:
				serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST),2,true));
				break;
			case DROPBOX_DELIVERY:
				// this option requires that "contact person" is placed in this field
				entry.put(ECIFSpecification_V11.C_NAME, _internalCleanupString(rcv.getContactPerson()));
				break;
			case PARCEL_SHOP:
				// this option requires that "contact person" is placed in this field
				entry.put(ECIFSpecification_V11.C_NAME, _internalCleanupString(rcv.getContactPerson()));
				break;
			}
		}
		for (ECIFSpecification_V11 key : serviceMap.keySet()) {
			entry.put(key, serviceMap.get(key));
		}
		
		// Cash on delivery columns are filled only for a positive amount, e.g. 1500 gives
		// "1500.00" plus the numeric payment option; zero or less leaves both columns empty.
		if(shipmentI.getCashOnDeliveryValue()>0){
			entry.put(ECIFSpecification_V11.COD_VALUE, String.format(Locale.US, "%.2f",shipmentI.getCashOnDeliveryValue()));
			ECashOnDeliveryPaymentOption paymentOption = ECashOnDeliveryPaymentOption.getValueByNumericCode(shipmentI.getCashOnDeliveryPaymentOption());
			entry.put(ECIFSpecification_V11.COD_ATTRIBUTE, Integer.toString(paymentOption.getNumericValue()));
		}else{
			entry.put(ECIFSpecification_V11.COD_VALUE, "");
			entry.put(ECIFSpecification_V11.COD_ATTRIBUTE,"");
		}
		
		if(shipmentI.getInsuranceValue() >0){
			entry.put(ECIFSpecification_V11.INSURANCE_VALUE, String.format(Locale.US, "%.2f", shipmentI.getInsuranceValue()));
		}else{
			entry.put(ECIFSpecification_V11.INSURANCE_VALUE, "");
		}

		entry.put(ECIFSpecification_V11.REMARK, _internalCleanupString(shipmentI.getRemark()));
		// Pickup and delivery remarks are cleaned with a limit of 35 passed to the cleanup helper;
		// the general remark has no limit.
		entry.put(ECIFSpecification_V11.PICKUP_REMARK, _internalCleanupString(shipmentI.getPickupRemark(), 35));
		entry.put(ECIFSpecification_V11.DELIVERY_REMARK, _internalCleanupString(shipmentI.getDeliveryRemark(), 35));
		entry.put(ECIFSpecification_V11.FFU, "");
		
		
		// pickup window; delivery window is the next day from 09:00 to 20:00
		entry.put(ECIFSpecification_V11.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format( shipmentI.getPickupOrderTimestamp().getTime()));
		entry.put(ECIFSpecification_V11.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format( shipmentI.getPickupOrderTimestamp().getTime()));
		// The pickup end comes from the latest pickup timestamp, not from the start time.
		entry.put(ECIFSpecification_V11.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipmentI.getPickupOrderLatestTimestamp().getTime()));
		entry.put(ECIFSpecification_V11.PICK_END_TIME,DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipmentI.getPickupOrderLatestTimestamp().getTime()));
		// Delivery runs from 09:00 to 20:00 on the calendar day after the pickup start, in the
		// default time zone. For example, a pickup at 14:30 gives delivery the next day from 09:00
		// to 20:00. delyCalendarEnd is copied after the day is added, so both ends fall on the same day.
		Calendar delyCalendar = Calendar.getInstance();
		delyCalendar.setTimeInMillis(shipmentI.getPickupOrderTimestamp().getTimeInMillis());
		delyCalendar.set(Calendar.HOUR_OF_DAY,9);
		delyCalendar.set(Calendar.MINUTE, 0);
		delyCalendar.set(Calendar.SECOND, 0);
		delyCalendar.add(Calendar.DATE,1); 
		Calendar delyCalendarEnd = Calendar.getInstance();
		delyCalendarEnd.setTimeInMillis(delyCalendar.getTimeInMillis());
		delyCalendarEnd.set(Calendar.HOUR_OF_DAY,20);
		
		entry.put(ECIFSpecification_V11.DELY_DATE,DateTimeUtils.DATE_FORMAT_INTERNAL.format(delyCalendar.getTime()));
		entry.put(ECIFSpecification_V11.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(delyCalendar.getTime()));
		entry.put(ECIFSpecification_V11.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(delyCalendarEnd.getTime()));
		entry.put(ECIFSpecification_V11.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(delyCalendarEnd.getTime()));		


		// CRC master cargo ID
		
		if (shipmentI.getCrcMasterCargoID() > 0) {
			// A CRC master cargo ID is written only when positive; otherwise the column is empty.
			entry.put(ECIFSpecification_V11.CRC_MASTER_CARGOID, Long.toString(shipmentI.getCrcMasterCargoID()));
		} else {
			entry.put(ECIFSpecification_V11.CRC_MASTER_CARGOID, "");
		}
		
		// custom route center number, custom route number
		
		int customRouteCenterNr = shipmentI.getCustomRouteCenterNr();
		int customRouteNr = shipmentI.getCustomRouteNr();
		// Routing columns need both the center number and the route number to be positive; e.g.
		// center 12 with route 0 leaves all three routing columns empty.
		boolean customRoutingInfoValid = ((customRouteCenterNr > 0) && (customRouteNr > 0));
		if (customRoutingInfoValid) {
			entry.put(ECIFSpecification_V11.RECEIVER_CENTER, Integer.toString(customRouteCenterNr));
			entry.put(ECIFSpecification_V11.RECEIVER_ROUTE_NR, Integer.toString(customRouteNr));
			entry.put(ECIFSpecification_V11.ROUTING_SOURCE, Integer.toString(shipmentI.getCustomRouteSourceNr()));
		} else {
			entry.put(ECIFSpecification_V11.RECEIVER_CENTER, "");
			entry.put(ECIFSpecification_V11.RECEIVER_ROUTE_NR, "");
			entry.put(ECIFSpecification_V11.ROUTING_SOURCE, "");
		}
		
		// custom geo coordinates 
		
		double longCoord = shipmentI.getCustomRouteGeoLon();
		double latCoord = shipmentI.getCustomRouteGeoLat();
		// Coordinates count only when both are further than 0.001 from zero; e.g. longitude 20.5
		// and latitude 44.8 are written as "20.500000" and "44.800000", while a value of 0.0005
		// empties all three geo columns.
		boolean customRouteGeocoordinatesValid = (Math.abs(longCoord) > 0.001 && Math.abs(latCoord) > 0.001);
		if (customRouteGeocoordinatesValid) {
			entry.put(ECIFSpecification_V11.GEO_X_LONGITUDE, String.format(Locale.US, "%.6f", longCoord));
			entry.put(ECIFSpecification_V11.GEO_Y_LATITUDE, String.format(Locale.US, "%.6f", latCoord));
			// The geo source uses the same source number as the routing source above.
			entry.put(ECIFSpecification_V11.GEOSOURCE,  Integer.toString(shipmentI.getCustomRouteSourceNr()));
		} else {
			entry.put(ECIFSpecification_V11.GEO_X_LONGITUDE, "");
			entry.put(ECIFSpecification_V11.GEO_Y_LATITUDE, "");
			entry.put(ECIFSpecification_V11.GEOSOURCE,  "");
		}
		
		// These columns are always written empty, which keeps getCIF from logging a warning for
		// each of them.
		entry.put(ECIFSpecification_V11.PRIORITY_TYPE, ""); // to be modelled
		entry.put(ECIFSpecification_V11.COD_RETURN_BANK_CODE, ""); // to be modelled
		entry.put(ECIFSpecification_V11.COD_RETURN_BANK_ACCOUNT, ""); // to be modelled
		entry.put(ECIFSpecification_V11.DELIVERY_TYPE, ""); // to be modelled
		entry.put(ECIFSpecification_V11.CONSUMER_C_NAME, "");
		entry.put(ECIFSpecification_V11.CONSUMER_C_LPFX, "");
		entry.put(ECIFSpecification_V11.CONSUMER_C_PLZ, "");
		entry.put(ECIFSpecification_V11.CONSUMER_C_ORT, "");
		entry.put(ECIFSpecification_V11.CONSUMER_C_STR, "");
		entry.put(ECIFSpecification_V11.CONSUMER_C_TEL, "");
		entry.put(ECIFSpecification_V11.CONSUMER_C_FAX, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_NAME, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_LPFX, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_PLZ, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_ORT, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_STR, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_TEL, "");
		entry.put(ECIFSpecification_V11.CONSUMER_S_FAX, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_TYPE, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_NAME, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_LPFX, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_PLZ, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_ORT, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_STR, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_TEL, "");
		entry.put(ECIFSpecification_V11.ADD_ADRS_FAX, "");
		entry.put(ECIFSpecification_V11.FFU_01, "");
		entry.put(ECIFSpecification_V11.FFU_02, "");
		entry.put(ECIFSpecification_V11.FFU_03, "");
		entry.put(ECIFSpecification_V11.FFU_04, "");
		entry.put(ECIFSpecification_V11.FFU_05, "");
		entry.put(ECIFSpecification_V11.FFU_06, "");
		entry.put(ECIFSpecification_V11.FFU_07, "");
		entry.put(ECIFSpecification_V11.FFU_08, "");
		entry.put(ECIFSpecification_V11.FFU_09, "");
		entry.put(ECIFSpecification_V11.FFU_10, "");
                
                // [VZ] specialno pravilo za CIF !
                if (customRouteNr>0) {
                    // Applies only with a positive custom route number and a center code of VZ in
                    // any letter case; a receiver city column that is exactly "BEOGRAD" at this
                    // point, after the postal lookup, becomes "BEOGRAD-010", and any other
                    // spelling is left as is.
                    String ccCode = shipmentI.getCustomRouteCenterCode();
                    if ("VZ".equalsIgnoreCase(ccCode)) {
                        String cityCustomRoute = entry.get(ECIFSpecification_V11.C_ORT);
                        if (cityCustomRoute.equals("BEOGRAD")) {
                            entry.put(ECIFSpecification_V11.C_ORT, "BEOGRAD-010");
                        }
                    }
                }
		
		// for CIS users there is some very special hardcoded rule
		
		if ((this.getReport().getUserProfile().getCargoNetID() == 1101) && shipmentI.getTotalWeight() <= 0.35 && billingOption == EBillingOption.VALUE
					&& (shipmentI.getBillBaseValue() * 0.026 <= 111.0)) {
			// this call is valid only if not running as a stand-alone tool
			if (isStandaloneToolCall() == false) {
				// Reached for user profile cargo net ID 1101 when total weight is at most 0.35,
				// billing is VALUE and 0.026 times the bill base value is at most 111; e.g. a
				// value of 4000 gives 104 and passes, 5000 gives 130 and does not. Both receiver
				// and sender postal fields are overwritten with the object found for 11991; if
				// that lookup returns null the earlier values stay.
				PostalCode cisPC = PostalCode.getPostalCodeObject(Integer.toString(11991));
				if (cisPC != null) {
					entry.put(ECIFSpecification_V11.C_PLZ, cisPC.getPostalCode());
					entry.put(ECIFSpecification_V11.C_ORT, cisPC.getCity());
					entry.put(ECIFSpecification_V11.S_PLZ, cisPC.getPostalCode());
					entry.put(ECIFSpecification_V11.S_ORT, cisPC.getCity());
				}
			}
		} 
		
		// special hardcoded rule for one customer in stand-alone mode which
		// requires additional tweaking of the weight fields
		
		if ((this.getReport().getUserProfile().getCargoNetID() == 38678) && shipmentI.getTotalWeight() <= 0.1 && billingOption == EBillingOption.WEIGHT_PER_INSTANCE
					&& isStandaloneToolCall()) {
			// Reached for user profile cargo net ID 1101's counterpart 38678 in stand-alone mode
			// with WEIGHT_PER_INSTANCE billing and total weight at most 0.1. Because it runs last,
			// it overrides both PARCEL_KG and the count written to DIM_CNT with 5.00, or 0.00 on
			// the master of a multi-parcel shipment.
			double  shipmentWeight = 5.0;
			if (isMaster && isSingle == false) {
				shipmentWeight = 0.0;
			} 
			entry.put(ECIFSpecification_V11.PARCEL_KG, String.format(Locale.US, "%.2f", shipmentWeight));
			entry.put(ECIFSpecification_V11.DIM_CNT, String.format(Locale.US, "%.2f", shipmentWeight));
		}
		
                if(shipmentI.isSetRetoureRecipient() && shipmentI.getRetoureRecipient() != null && shipmentI.getRetoureRecipient().getName() != null)
                {
					// A return recipient that is set, non-null and has a name registers the
					// shipment for post-processing under the internal return service code.
					putShipmentForPostprocessingByService(EServiceCode._INTERNAL_USE_RETURN_SHIPMENT_CE, shipmentI);
                }
		
	}
	
	/**
	 * Takes details from shipment and fills in the fields for notification for CIF file
	 * @param shipmentI
	 */
	private void setNotificationParams(Map<ICIFSpecification,String> entry ,Shipment shipmentI) {
		// Reduces the receiver and sender notification types to one C_NOTIFICATION_TYPE: all-NONE
		// gives NONE, GSM-only or EMAIL-only pairs give that type, and any other pair, such as
		// receiver GSM with sender EMAIL, gives BOTH.
		final Customer rcv = shipmentI.getReceiver();
		final Customer snd = shipmentI.getShipper();
		final ENotificationType rcvType = ENotificationType.getValueOfSafely(rcv.getNotificationType());
		final ENotificationType sndType = ENotificationType.getValueOfSafely(snd.getNotificationType());
		
		// prepare record for no notification case
		if (ENotificationType.NONE.equals(rcvType) && ENotificationType.NONE.equals(sndType)) {
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.NONE.getServiceCode()));
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_GSM, "");
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_GSM, "");
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_EMAIL, "");
			// Even with no notification, the receiver's email is still written.
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_EMAIL, _internalCleanupString(rcv.getEmail()));
			return;
		}
		
		// consolidate all into one notification type and details
		
		if (((ENotificationType.GSM.equals(rcvType)) && (ENotificationType.NONE.equals(sndType))) ||
			((ENotificationType.NONE.equals(rcvType)) && (ENotificationType.GSM.equals(sndType))) ||
			((ENotificationType.GSM.equals(rcvType)) && (ENotificationType.GSM.equals(sndType)))) {
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.GSM.getServiceCode()));
			// In the GSM case a receiver that does not use GSM gets the placeholder "X", while the
			// sender column is left empty.
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_GSM, ((ENotificationType.GSM.equals(rcvType))? formatPhoneNr(rcv.getGsmTel()): "X"));
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_GSM, ((ENotificationType.GSM.equals(sndType))? formatPhoneNr(shipmentI.getSenderNotificationGSM()): ""));
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_EMAIL, "");
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_EMAIL, "");
		} else if (((ENotificationType.EMAIL.equals(rcvType)) && (ENotificationType.NONE.equals(sndType))) ||
			((ENotificationType.NONE.equals(rcvType)) && (ENotificationType.EMAIL.equals(sndType))) ||
			((ENotificationType.EMAIL.equals(rcvType)) && (ENotificationType.EMAIL.equals(sndType)))) {
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.EMAIL.getServiceCode()));
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_GSM, "");
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_GSM,"");
			// In the EMAIL case a receiver without email notification gets the placeholder "@".
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_EMAIL, ((ENotificationType.EMAIL.equals(rcvType))? _internalCleanupString(rcv.getEmail()): "@"));
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_EMAIL, ((ENotificationType.EMAIL.equals(sndType))? _internalCleanupString(shipmentI.getSenderNotificationEmail()): ""));
		} else {  // everything else falls to case 'both'
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.BOTH.getServiceCode()));
			// In the BOTH case only an exact GSM or EMAIL type supplies real data; e.g. a receiver
			// typed EMAIL gets "X" for GSM and its email address, and a receiver of any other type
			// gets "X" and "@".
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_GSM, (ENotificationType.GSM.equals(rcvType)? formatPhoneNr(rcv.getGsmTel()): "X"));
			entry.put(ECIFSpecification_V11.C_NOTIFICATION_EMAIL, (ENotificationType.EMAIL.equals(rcvType)? _internalCleanupString(rcv.getEmail()): "@"));
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_GSM, (ENotificationType.GSM.equals(sndType)? formatPhoneNr(shipmentI.getSenderNotificationGSM()): ""));
			entry.put(ECIFSpecification_V11.S_NOTIFICATION_EMAIL, (ENotificationType.EMAIL.equals(sndType)? _internalCleanupString(shipmentI.getSenderNotificationEmail()): ""));
		}
	}
	
	
	
	
	private void fixServiceCenter(TrackingCode currTracCode) {
	}
	
}
