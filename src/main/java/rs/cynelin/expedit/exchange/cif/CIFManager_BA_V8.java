/*
 * Builds the version-8 CIF export text from end-of-day shipment data. createEntry adds one map row
 * to the inherited entries list for each master line or parcel line, keyed by ECIFSpecification_V8
 * columns. A row holds weights or billing amounts, receiver and sender addresses, notification
 * contacts, service flags taken from the shipment's services, cash-on-delivery, insurance, and
 * pickup and delivery times. getCIF then writes every stored row in enum declaration order, joined
 * with the format's separator, so createEntry must run for each line first. In demo mode the
 * output is replaced by a fixed message.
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
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentNotificationHelper;
import rs.cynelin.expedit.exchange.i18n.Messages;

public class CIFManager_BA_V8 extends AbstractCIFManager
{


	/**
	 * Passes every setting to the abstract base unchanged; this class adds no state of its own.
	 */
	public CIFManager_BA_V8(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean isDemo, boolean storeDeletedParcels)
	{
		super(report, countryCode, serviceCenter, billingCenter, isDemo, storeDeletedParcels);
	}

	@Override
	public int getCIFVersion()
	{
		return 8;
	}

	@Override
	public String getCIF(ECIFFormat cifFormat, boolean withHeader)
	{

		// Output lines end with CRLF: the version line, an optional header line, and then one line
		// per stored row.
		StringBuffer ret = new StringBuffer();

		// In demo mode only the message is returned, with no version line and no data rows.
		if (isDemoVersion())
		{
			ret.append(Messages.CIFManager_62);
			return ret.toString();
		}
		ret.append(this.getCIFVersionFormatted()).append("\r\n");

		char separator = cifFormat.getSeparator();

		// Headers are written in the same enum order as the row fields below, so each header sits
		// above its column.
		if (withHeader)
		{
			for (final ECIFSpecification_V8 item : ECIFSpecification_V8.values())
			{
				ret.append(item.getHeader()).append(separator);
			}
			// Drops the separator left after the last header.
			ret.setLength(ret.length() - 1);
			ret.append("\r\n");
		}


		for (final Map<ICIFSpecification, String> row : this.getEntriesList())
		{
			for (final ECIFSpecification_V8 item : ECIFSpecification_V8.values())
			{
				// A column the row never set comes back as null, gets an empty field, and is
				// logged as a warning with the column name.
				String value = row.get(item);

				// null values are written as empty fields
				if (value == null)
				{

					ret.append(separator);
					AppUtils.getLogger().logWarning("[CMGV8]: " + item.name(), true);
				}
				else
				{
					// Separator characters inside a value become commas so a value can't split
					// into extra columns; with ';' as separator, "A;B" would be written as "A,B".
					ret.append(value.replace(separator, ',')).append(separator);
				}
			}//foreach
			// Drops the separator left after the last field of the row.
			ret.setLength(ret.length() - 1);
			ret.append("\r\n");
		}//foreach

		return ret.toString();

	}

	/**
	 * Fills one row: a null packet means the master line for the whole shipment, otherwise a
	 * single parcel line. numberOfCollisHeader is the count shown on the master, and
	 * numberOfCollisRealOnBothLines is the count used to split the weight and value.
	 */
	@Override
	protected final void createEntry(Shipment shipment, String masterTrackingCodeBase, Packet packet, int numberOfCollisHeader, int numberOfCollisRealOnBothLines)
	{
		ShipmentService[] shipServices = shipment.getShipmentServicesArray();
		// The empty row is appended first and fetched back below as the last list element, so this
		// add must stay ahead of that lookup.
		this.getEntriesList().add(new HashMap<ICIFSpecification, String>());

		boolean isMaster = (packet == null);
		// With exactly one real parcel, the configuration flags that blank master or parcel
		// weights are ignored and the weight is always written.
		boolean overrideWeightYN = (numberOfCollisRealOnBothLines == 1);			// always set weight for single parcels
		boolean dropBoxDeliveryActivated = false;
		EDropBoxSize dropBoxSize = null;
		double weight = 0;

		Customer receiver = shipment.getReceiver();
		Customer sender = shipment.getShipper();

		Map<ICIFSpecification, String> row = this.getEntriesList().get(this.getEntriesList().size() - 1);

		row.put(ECIFSpecification_V8.COUNTRY_CODE, String.format("%03d", this.getCountryCode().getNumericCountryCode()));
		row.put(ECIFSpecification_V8.CENTER, String.format("%03d", this.getServiceCenter()));
		row.put(ECIFSpecification_V8.PARCEL_NO, isMaster ? masterTrackingCodeBase : packet.getTrackingCodeBase());
		row.put(ECIFSpecification_V8.CUST_CENTER, String.format("%03d", this.getBillingCenter()));
		row.put(ECIFSpecification_V8.CUSTOMER_NO, String.format("%06d", this.getCargoNetID()));

		row.put(ECIFSpecification_V8.NUMBER_OF_COLIS, String.format("%d", isMaster ? numberOfCollisHeader : 1));

		// The billing type picks what DIM_CNT holds: weight, monetary value, or a package count.
		final EBillingOption thisShipmentBillingType = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
		row.put(ECIFSpecification_V8.DIM_UNIT, thisShipmentBillingType.getExternalCode());
		ShipmentNotificationHelper.FixNotificationFields(shipment);
		switch (thisShipmentBillingType)
		{
			case WEIGHT:
			case WEIGHT_PER_INSTANCE:
			{
				weight = shipment.getTotalWeight();
				if (weight <= 0)
				{
					// A missing or non-positive weight falls back to 0.01 per parcel; with 4
					// parcels the master gets 0.04 and each parcel gets 0.01.
					weight = isMaster ? (numberOfCollisRealOnBothLines * 0.01) : 0.01;
				}
				else
				{
					// A positive weight is split evenly on parcel lines; 10 kg over 4 parcels
					// gives 10.00 on the master and 2.50 on each parcel.
					weight = isMaster ? weight : (numberOfCollisRealOnBothLines > 0 ? (weight / numberOfCollisRealOnBothLines) : weight);
				}
				// Unless there is exactly one parcel, the master or parcel DIM_CNT becomes 0.00
				// when its configuration flag is off.
				weight = (isMaster && !overrideWeightYN && !AppConfiguration.getInstance().isSetCIFWeightOnMaster()) ? 0d : weight;
				weight = (!isMaster && !overrideWeightYN && !AppConfiguration.getInstance().isSetCIFWeightOnSlave()) ? 0d : weight;


				row.put(ECIFSpecification_V8.DIM_CNT, String.format(Locale.US, "%.2f", weight));
			}
			break;
			case VALUE:
			{
				double value = shipment.getBillBaseValue();
				// A negative value becomes 0; otherwise parcel lines get an even share, just as
				// the weight is split.
				if (value < 0)
				{
					value = 0;
				}
				else
				{
					value = isMaster ? value : (numberOfCollisRealOnBothLines > 0 ? (value / numberOfCollisRealOnBothLines) : value);
				}
				// Parcel lines always show 0.00 value unless there is a single parcel; no
				// configuration flag applies here.
				value = (!isMaster && !overrideWeightYN) ? 0d : value;
				row.put(ECIFSpecification_V8.DIM_CNT, String.format(Locale.US, "%.2f", value));
			}
			break;
			case NUMBER_OF_PACKAGES:
			case NUMBER_OF_PALETTES:
			{
				// The master carries the header count and every parcel line carries 1.
				row.put(ECIFSpecification_V8.DIM_CNT, String.format(Locale.US, "%d", isMaster ? numberOfCollisHeader : 1));
				// TODO: lets see how can we provide NOP value i.e. in COD or TOTAL
			}
			break;
			default:
			break;
		}

		// weight is always written
		weight = shipment.getTotalWeight();
		if (weight <= 0)
		{
			weight = isMaster ? (numberOfCollisRealOnBothLines * 0.01) : 0.01;
		}
		else
		{
			weight = isMaster ? weight : (numberOfCollisRealOnBothLines > 0 ? (weight / numberOfCollisRealOnBothLines) : weight);
		}

		weight = (isMaster && !overrideWeightYN && !AppConfiguration.getInstance().isSetCIFWeightOnMaster() && numberOfCollisRealOnBothLines > 1) ? 0d : weight;
		weight = (!isMaster && !overrideWeightYN && !AppConfiguration.getInstance().isSetCIFWeightOnSlave()) ? 0d : weight;



		row.put(ECIFSpecification_V8.PARCEL_KG, String.format(Locale.US, "%.2f", weight));

		row.put(ECIFSpecification_V8.C_NAME, _internalCleanupString(receiver.getName()));
		// Receiver country comes from the receiver's own code only when abroad shipping is
		// allowed; otherwise it is the manager's country.
		if (this.isAbroadShippingAllowed())
		{
			row.put(ECIFSpecification_V8.C_LPFX, ECountryCode.getValueOfSafely(receiver.getCountryCode()).getCountryCodeAbbrev());
		}
		else
		{
			row.put(ECIFSpecification_V8.C_LPFX, this.getCountryCode().getCountryCodeAbbrev());
		}
		row.put(ECIFSpecification_V8.C_PLZ, receiver.getPostalCode());
		row.put(ECIFSpecification_V8.C_ORT, _internalCleanupString(receiver.getCity()));
		row.put(ECIFSpecification_V8.C_STR, _internalCleanupString(receiver.getAddress()));
		row.put(ECIFSpecification_V8.C_TEL, this.formatPhoneNr(receiver.getPhoneNr()));
		row.put(ECIFSpecification_V8.C_FAX, this.formatPhoneNr(receiver.getFaxNr()));

		// notification fields:
		// * e-mail is written only if type is EMAIL or BOTH
		// * sender GSM is written only if type is GSM or BOTH

		ENotificationType recvNotif = ENotificationType.getValueOfSafely(receiver.getNotificationType());
		ENotificationType shipNotif = ENotificationType.getValueOfSafely(sender.getNotificationType());


		// Written as the numeric service code of the receiver's notification type.
		row.put(ECIFSpecification_V8.C_NOTIFICATION_TYPE, String.format("%d", recvNotif.getServiceCode()));

		// gsm
		row.put(ECIFSpecification_V8.C_NOTIFICATION_GSM, this.formatPhoneNr(receiver.getGsmTel()));

		// and define email
		if (ENotificationType.EMAIL.equals(recvNotif) || ENotificationType.BOTH.equals(recvNotif))
		{
			row.put(ECIFSpecification_V8.C_NOTIFICATION_EMAIL, _internalCleanupString(receiver.getEmail()));
		}
		else
		{
			row.put(ECIFSpecification_V8.C_NOTIFICATION_EMAIL, "");
		}


		// same for sender
		row.put(ECIFSpecification_V8.S_NOTIFICATION_GSM, ENotificationType.GSM.equals(shipNotif) || ENotificationType.BOTH.equals(shipNotif) ? this.formatPhoneNr(shipment.getSenderNotificationGSM()) : "");
		row.put(ECIFSpecification_V8.S_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(shipNotif) || ENotificationType.BOTH.equals(shipNotif) ? _internalCleanupString(shipment.getSenderNotificationEmail()) : "");

		row.put(ECIFSpecification_V8.S_NAME, _internalCleanupString(sender.getName()));
		row.put(ECIFSpecification_V8.S_LPFX, this.getCountryCode().getCountryCodeAbbrev());
		row.put(ECIFSpecification_V8.S_PLZ, sender.getPostalCode());
		row.put(ECIFSpecification_V8.S_ORT, _internalCleanupString(sender.getCity()));
		row.put(ECIFSpecification_V8.S_STR, _internalCleanupString(sender.getAddress()));
		row.put(ECIFSpecification_V8.S_TEL, this.formatPhoneNr(sender.getPhoneNr()));
		row.put(ECIFSpecification_V8.S_FAX, this.formatPhoneNr(sender.getFaxNr()));

		row.put(ECIFSpecification_V8.REF1_AND_SHIPMT_ID, _internalCleanupString(shipment.getReference1()));
		row.put(ECIFSpecification_V8.INTL_REF, _internalCleanupString(shipment.getInternationalReference()));
		row.put(ECIFSpecification_V8.REF2, _internalCleanupString(shipment.getReference2()));
		row.put(ECIFSpecification_V8.REF3, _internalCleanupString(shipment.getReference3()));

		row.put(ECIFSpecification_V8.CURRENCY, Integer.toString(0));
		row.put(ECIFSpecification_V8.DELIVERY_TYPE, "");

		// services
		// empty services
		Map<ECIFSpecification_V8, String> mapKnownServices = new HashMap<ECIFSpecification_V8, String>();

		mapKnownServices.put(ECIFSpecification_V8.EXPRESS_TYP, "");
		mapKnownServices.put(ECIFSpecification_V8.SAT_TYP, "");
		mapKnownServices.put(ECIFSpecification_V8.EXW, "");
		mapKnownServices.put(ECIFSpecification_V8.CARGO, "");
		mapKnownServices.put(ECIFSpecification_V8.PDELY, "");
		mapKnownServices.put(ECIFSpecification_V8.PICKUPFLAG, "-");
		mapKnownServices.put(ECIFSpecification_V8.SURCHARGE_FLAG_LIST, "----");

		String postalCodeOfReceiver = shipment.getReceiver().getPostalCode();
		String cityOfReceiver = shipment.getReceiver().getCity();
		// The postal lookup is skipped for standalone tool calls, which leaves
		// isLocalServiceEnabled false; the branches below test isStandaloneToolCall first so that
		// case still keeps local services.
		PostalCode postalCode = isStandaloneToolCall() ? null : PostalCode.getPostalCode(postalCodeOfReceiver, cityOfReceiver);

		for (ShipmentService thisService : shipServices)
		{

			boolean isLocalServiceEnabled = false;
			EServiceCode thisSrv = EServiceCode.getValueOfSafely(thisService.getServiceCode());

			if (postalCode != null)
			{
				isLocalServiceEnabled = postalCode.isLocalServiceEnabled(thisSrv);
			}

			switch (thisSrv)
			{
				case PAYMENT_BY_RECEIVER:
				case CASH_PREPAID:
				{
					mapKnownServices.put(ECIFSpecification_V8.EXW, Integer.toString(thisSrv.getIntegerValue()));
				}
				break;
				case STANDARD:
				{
					mapKnownServices.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(thisSrv.getIntegerValue()));
				}
				break;
				case PICKUP_ORDER_LOCAL:
				{
					mapKnownServices.put(ECIFSpecification_V8.PICKUPFLAG, "x");
				}
				break;
				case PICKUP_ORDER:
				{
					mapKnownServices.put(ECIFSpecification_V8.PICKUPFLAG, "+");

					// schedule this shipment for postprocessing by service
					this.putShipmentForPostprocessingByService(thisSrv, shipment);
				}
				break;
				// A timed service is kept in standalone mode or where the receiver's postal code
				// enables it; otherwise EXPRESS_TYP falls back to the STANDARD code.
				case UNTIL_2100:
				case UNTIL_1300:
				{
					// if it is local service, save, else put standard
					if (isStandaloneToolCall())
					{
						mapKnownServices.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(thisSrv.getIntegerValue()));
					}
					else if (isLocalServiceEnabled)
					{
						mapKnownServices.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(thisSrv.getIntegerValue()));
					}
					else
					{
						// downgrade to STANDARD service
						mapKnownServices.put(ECIFSpecification_V8.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
					}
				}
				break;
				case PERSONAL_DELIVERY:
				{
					mapKnownServices.put(ECIFSpecification_V8.PDELY, shipment.getPersonalDeliveryName());
				}
				break;
				// Unlike timed services, Saturday delivery is dropped, with no fallback, when it
				// isn't local.
				case DELIVERY_ON_SATURDAY:
				{
					// only set if it is a local service
					if (isStandaloneToolCall())
					{
						mapKnownServices.put(ECIFSpecification_V8.SAT_TYP, Integer.toString(thisSrv.getIntegerValue()));
					}
					else if (isLocalServiceEnabled)
					{
						mapKnownServices.put(ECIFSpecification_V8.SAT_TYP, Integer.toString(thisSrv.getIntegerValue()));
					}
				}
				break;
				case DOCUMENT_COLLECTION:
				{
					// always in SurchargeList
					mapKnownServices.put(ECIFSpecification_V8.SURCHARGE_FLAG_LIST, modifySurchargeList(mapKnownServices.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST), 1, true));
				}
				break;
				case BUSINESS_TO_CUSTOMER:
				{
					// part of surcharge list
					mapKnownServices.put(ECIFSpecification_V8.SURCHARGE_FLAG_LIST, modifySurchargeList(mapKnownServices.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST), 0, true));

					// part of delivery type
					row.put(ECIFSpecification_V8.DELIVERY_TYPE, "13");
					mapKnownServices.put(ECIFSpecification_V8.SURCHARGE_FLAG_LIST, modifySurchargeList(mapKnownServices.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST), 2, true));
				}
				break;
				case CARGO_OVERSIZED:
				{
					mapKnownServices.put(ECIFSpecification_V8.CARGO, Integer.toString(thisSrv.getIntegerValue()));
				}
				break;
				case CARGO:
				{
					mapKnownServices.put(ECIFSpecification_V8.CARGO, Integer.toString(thisSrv.getIntegerValue()));

					// pallet counts go into REF3 on the master parcel

					int numPackages = shipment.getPalletsCommon() + shipment.getPalletsEuro() + shipment.getPalletsThermo();

					if (isMaster && (numPackages > 0))
					{
						// Order is euro, common, thermo; 2 euro, 1 common and 0 thermo pallets
						// give "E=2,O=1,T=0".
						String refInfo = String.format("E=%d,O=%d,T=%d", shipment.getPalletsEuro(), shipment.getPalletsCommon(), shipment.getPalletsThermo());
						row.put(ECIFSpecification_V8.REF3, refInfo);

						// save this
						if (AppUtils.isService())
						{
							// The shipment is saved to the database only when running as a
							// service.
							DataProvider.getInstance().getDBHandlerShipment().saveRecord(shipment);
						}

					}
				}
				break;
				case HYPERMARKET:
				{
					mapKnownServices.put(ECIFSpecification_V8.SURCHARGE_FLAG_LIST, modifySurchargeList(mapKnownServices.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST), 3, true));
				}
				break;
				case NOTIFICATION_RECEIVER_PHONE_AVISO:
				{
					mapKnownServices.put(ECIFSpecification_V8.SURCHARGE_FLAG_LIST, modifySurchargeList(mapKnownServices.get(ECIFSpecification_V8.SURCHARGE_FLAG_LIST), 2, true));
				}
				break;
				default:
				break;
			}
		}//foreach

		// billing by pallets always sets the CARGO service
		if (EBillingOption.NUMBER_OF_PALETTES.equals(thisShipmentBillingType))
		{
			// Billing by pallets forces the CARGO code even with no cargo service, replacing a
			// CARGO_OVERSIZED value set in the loop.
			mapKnownServices.put(ECIFSpecification_V8.CARGO, Integer.toString(EServiceCode.CARGO.getIntegerValue()));
		}
		// copy the service fields into the row
		for (ECIFSpecification_V8 key : mapKnownServices.keySet())
		{
			row.put(key, mapKnownServices.get(key));
		}

		// Zero or negative amounts leave COD empty; positive amounts use a dot decimal with two
		// places.
		if (shipment.getCashOnDeliveryValue() > 0)
		{
			row.put(ECIFSpecification_V8.COD_VALUE, String.format(Locale.US, "%.2f", shipment.getCashOnDeliveryValue()));
		}
		else
		{
			row.put(ECIFSpecification_V8.COD_VALUE, "");
		}
		row.put(ECIFSpecification_V8.COD_CURRENCY, String.format("%d", 0));

		// Insurance follows the same rule as COD: empty unless positive.
		if (shipment.getInsuranceValue() > 0)
		{
			row.put(ECIFSpecification_V8.INSURANCE_VALUE, String.format(Locale.US, "%.2f", shipment.getInsuranceValue()));
		}
		else
		{
			row.put(ECIFSpecification_V8.INSURANCE_VALUE, "");
		}

		row.put(ECIFSpecification_V8.REMARK, _internalCleanupString(shipment.getRemark()));
		row.put(ECIFSpecification_V8.PICKUP_REMARK, _internalCleanupString(shipment.getPickupRemark(), 35));
		row.put(ECIFSpecification_V8.DELIVERY_REMARK, _internalCleanupString(shipment.getDeliveryRemark(), 35));
		row.put(ECIFSpecification_V8.FFU, "");
		// Both pickup timestamps are read as calendars and must be present, or formatting fails
		// here.
		row.put(ECIFSpecification_V8.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
		row.put(ECIFSpecification_V8.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
		row.put(ECIFSpecification_V8.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
		row.put(ECIFSpecification_V8.PICK_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));

		// delivery time is set to 16:00, shifted by days as needed

		Calendar deliveryCal = Calendar.getInstance();
		deliveryCal.set(Calendar.HOUR_OF_DAY, 16);
		deliveryCal.set(Calendar.MINUTE, 0);
		deliveryCal.set(Calendar.SECOND, 0);

		// On a Friday the date moves to Saturday before the checks against the pickup times.
		if (DateTimeUtils.isToday(Calendar.FRIDAY))
		{
			deliveryCal.add(Calendar.DATE, 1);
		}
		// if this happens to be before pickup time, adjust it
		while (deliveryCal.before(shipment.getPickupOrderTimestamp()))
		{
			deliveryCal.add(Calendar.DATE, 1);
		}
		// same shift if it happens to be before the latest pickup time
		while (deliveryCal.before(shipment.getPickupOrderLatestTimestamp()))
		{
			deliveryCal.add(Calendar.DATE, 1);
		}

		// Start and end of the delivery window are the same instant.
		row.put(ECIFSpecification_V8.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(deliveryCal.getTime()));
		row.put(ECIFSpecification_V8.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(deliveryCal.getTime()));
		row.put(ECIFSpecification_V8.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(deliveryCal.getTime()));
		row.put(ECIFSpecification_V8.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(deliveryCal.getTime()));

	}

}
