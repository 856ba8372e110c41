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
import rs.cynelin.expedit.datamodel.types.EEnvelopeSize;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EPalettesPolicy;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentNotificationHelper;
import rs.cynelin.expedit.exchange.i18n.Messages;

/**
 * CIF Manager for version = 10 
 */
public class CIFManager_BA_V10 extends AbstractCIFManager
{
	public CIFManager_BA_V10(EndOfTheDayReport report, ECountryCode serviceCountryCode, int serviceCenter, int billingCenter, boolean isDemoVersion, boolean storeDeletedParcels)
	{
		super(report, serviceCountryCode, serviceCenter, billingCenter, isDemoVersion, storeDeletedParcels);
	}
	
	@Override
	public int getCIFVersion() {
		return 10;
	}

	/**
	 * Method for retrieving of CIF in String format
	 * @param cifFormat CSV separator for column items
	 * @param printHeader whether a heading line shall be written
	 * @return String with CIF extract
	 */
	@Override
	public String getCIF(ECIFFormat cifFormat, boolean printHeader)
	{
		// The demo-version branch returns only the message text, with no version line, header or
		// parcel rows.
		StringBuffer sb = new StringBuffer();
		if (isDemoVersion())
		{
			sb.append(Messages.CIFManager_62);
			return sb.toString();
		}
		// Every line, including the version line and header, ends in CRLF regardless of platform.
		sb.append(getCIFVersionFormatted()).append("\r\n");
		char separator = cifFormat.getSeparator();
		//======================
		// Optional heading line
		//======================
		if (printHeader)
		{
			// Header and rows both iterate the enum's values in declaration order, so reordering
			// the enum constants reorders the CSV columns.
			for(ECIFSpecification_V10 specification: ECIFSpecification_V10.values())
			{
				sb.append(specification.getHeader()).append(separator);
			}
			// Every header name is followed by a separator, so dropping the final character
			// removes the trailing one; this relies on the enum having at least one constant.
			sb.setLength(sb.length()-1); // remove last CSV separator
			sb.append("\r\n");
		}
		//====================
		// Parcel based entry
		//====================
		for (int i=0; i<getEntriesList().size(); i++)
		{
			Map<ICIFSpecification, String> entry = getEntriesList().get(i);
			for(ECIFSpecification_V10 specification: ECIFSpecification_V10.values())
			{
				String values = entry.get(specification);
				// A missing key still writes an empty column, so the row keeps the same column
				// count as the header; only a warning is logged.
				if (values == null)
				{
					sb.append(separator);
					// log warning
					AppUtils.getLogger().logWarning(new StringBuilder("[CMGV10BA]: ").append(specification.name()).toString(), true);
				}
				else
				{
					// Any separator character inside a value is turned into a comma, so a value
					// can never split into extra columns.
					sb.append(values.replace(separator, ',')).append(separator);
				}
			}
			// Same trailing-separator trim as the header; every row has one separator per column.
			sb.setLength(sb.length()-1); // remove last CSV separator
			sb.append("\r\n");
		}
		return sb.toString();
	}
	
	/**
	 * <p>Method used to create CIF entity based on provided <code>Shipment</code> and <code>Packet</code> values.
	 * In case the required CIF entity is for the master of the shipment, <code>Packet</code> may be null. Else, a
	 * specific <code>Packet</code> shall be provided to be used for CIF entity creation.</p>
	 * @param shipment Target shipment object. SHALL NOT BE NULL.
	 * @param trackingCodeBase Tracking code base (MASTER). 
	 * @param packet <code>Packet</code> for which CIF entity shall be created. May be NULL.
	 * @param numberOfCollisHeader Total number of packages (including the one provided). SHALL BE GREATER THAN 0.
	 * @param numberOfCollisReal Total number of packages (including the one provided). SHALL BE GREATER THAN 0.
	 */
	@Override
	protected final void createEntry(Shipment shipment, String trackingCodeBase, Packet packet, int numberOfCollisHeader, int numberOfCollisReal)
	{
		ShipmentService[] services = shipment.getShipmentServicesArray();
		Map<ICIFSpecification, String> entry = new HashMap<ICIFSpecification, String>();
		getEntriesList().add(entry);
		boolean isMaster = (packet == null);
		boolean isSingle = (numberOfCollisReal == 1);
		
		boolean dropBoxDeliveryActivated = false;
		EDropBoxSize dropBoxSize = null;

		Customer receiver = shipment.getReceiver();
		Customer sender = shipment.getShipper();

		// ================================================
		// Init command with service prefix and serial num
		// ================================================
		// INIT: [country code]
		entry.put(ECIFSpecification_V10.COUNTRY_CODE, String.format("%03d", getCountryCode().getNumericCountryCode()));
		// INIT: [service center]
		entry.put(ECIFSpecification_V10.CENTER, String.format("%03d", getServiceCenter()));
		// INIT: [MASTER tracking code]
		entry.put(ECIFSpecification_V10.PARCEL_NO, ((isMaster == true) ? trackingCodeBase : packet.getTrackingCodeBase()));

		// =================================
		// Customer block
		// =================================
		// INIT: [billing center]
		entry.put(ECIFSpecification_V10.CUST_CENTER, String.format("%03d", getBillingCenter()));
		// INIT: [6-digits]
		entry.put(ECIFSpecification_V10.CUSTOMER_NO, String.format("%06d", getCargoNetID()));
		
		// INIT: [number of printed collis]
		entry.put(ECIFSpecification_V10.NUMBER_OF_COLIS, String.format("%d", (isMaster == true) ? numberOfCollisHeader : 1));

		// ================================
		// INIT: [packet dimension unit]
		// ================================
		EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
		// This unit may be overridden below when the EXPRESS_DOCUMENT_BA service is present.
		// DIM_CNT is not recomputed then, so it keeps the value for the original option.
		entry.put(ECIFSpecification_V10.DIM_UNIT, billingOption.getExternalCode());

		// ================================================
		// INIT: [dimension count/weight] 
		// ================================================
		// If the shipment total weight is not positive, every parcel counts
		// as 0.01 and the master as the sum of all parcels; otherwise a slave
		// parcel gets its share of the total weight.
		
		ShipmentNotificationHelper.FixNotificationFields(shipment);
		
		switch(billingOption)
		{
			case NUMBER_OF_PACKAGES:
			case NUMBER_OF_PALETTES:
			{
				// Locale.US keeps the decimal point fixed regardless of the default locale; the
				// same applies to every money and weight field below.
				entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%d", (isMaster == true)? numberOfCollisHeader: 1)); // 1 for each slave parcel
				break;
			}
			case VALUE:
			{
				// A negative value becomes 0.00. Only the master or a single-parcel shipment
				// carries the value: with 30.00 and 3 parcels, the master gets 30.00 and each
				// packet 0.00; with one parcel, the packet gets 30.00 / 1 = 30.00.
				double shipmentValue = shipment.getBillBaseValue();
				if (shipmentValue < 0.0)
				{
					shipmentValue = 0.0;
				}
				else
				if ((isMaster == false) && (numberOfCollisReal > 0))
				{
					shipmentValue = shipmentValue / numberOfCollisReal;
				}
				if ((isMaster == false) && !isSingle)
				{
					shipmentValue = 0.0; // set value = 0.0 for all slave parcels!
				}
				// Format parcel value
				entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%.2f", shipmentValue));
				break;
			}
			case WEIGHT:
			case WEIGHT_PER_INSTANCE:
			{
				// Example with 3 parcels: a total of 9.0 gives packets 3.00 and the master 9.00; a
				// total of 0 gives packets 0.01 and the master 0.03. The configuration flags below
				// then zero the master or the packets of multi-parcel shipments.
				double shipmentWeight = shipment.getTotalWeight();
				if (shipmentWeight <= 0.0)
				{
					if (isMaster)
					{
						shipmentWeight = 0.01*numberOfCollisReal; // MASTER = sum of all parcels
					}
					else
					{
						shipmentWeight = 0.01; // every packet = 0.01
					}
				}
				else
				if (isMaster == false) // SLAVE incl.
				{
					if (numberOfCollisReal > 0)
					{
						shipmentWeight = shipmentWeight / numberOfCollisReal;
					}
				}
				
				// for multi-parcel shipments the weight is reported only where configured
				if (isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster())
				{	
					shipmentWeight = 0.0;
				}
				
				if (isMaster == false && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave())
				{
					shipmentWeight = 0.0;
				}

					// Format real parcel weight
				entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%.2f", shipmentWeight));
				break;
			}
			default: 
			{
				// empty
			}
		}
		
		// parcel weight, independent of the billing dimension
		double shipmentWeight = shipment.getTotalWeight();
		if (shipmentWeight <= 0.0)
		{
			if (isMaster)
			{
				shipmentWeight = 0.01*numberOfCollisReal; // MASTER = sum of all parcels
			}
			else
			{
				shipmentWeight = 0.01; // every packet = 0.01
			}
		}
		else
		if (isMaster == false) // SLAVE incl.
		{
			if (numberOfCollisReal > 0)
			{
				shipmentWeight = shipmentWeight / numberOfCollisReal;
			}
		}
		
		// for multi-parcel shipments the weight is reported only where configured
		if (isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster())
		{	
			// Because of this check, a parcel count of 0 or less is not zeroed here even though
			// isSingle is false.
			if (numberOfCollisReal > 1)
			{
				shipmentWeight = 0.0;
			}
		}
		
		if (isMaster == false && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave())
		{
			shipmentWeight = 0.0;
		}

			// Format real parcel weight
		entry.put(ECIFSpecification_V10.PARCEL_KG, String.format(Locale.US, "%.2f", shipmentWeight));

		// ============================
		// INIT: Customer name (mandatory)
		// ===========================
		entry.put(ECIFSpecification_V10.C_NAME, _internalCleanupString(receiver.getName()));

		// ==========================
		// INIT: Customer country code
		// ==========================
		if (isAbroadShippingAllowed())
		{
			// country code from receiver's address
			entry.put(ECIFSpecification_V10.C_LPFX, ECountryCode.getValueOfSafely(receiver.getCountryCode()).getCountryCodeAbbrev());
		}
		else
		{
			// force service country code
			entry.put(ECIFSpecification_V10.C_LPFX, this.getCountryCode().getCountryCodeAbbrev());
		}
		// =============================
		// INIT: Customer postal code (mandatory for domestic deliveries)
		// ==============================
		entry.put(ECIFSpecification_V10.C_PLZ, receiver.getPostalCode());
		// ==========================
		// INIT: Customer city name (mandatory)
		// ==========================
		entry.put(ECIFSpecification_V10.C_ORT, _internalCleanupString(receiver.getCity()));
		// ============================
		// INIT: Customer street address (mandatory)
		// ============================
		entry.put(ECIFSpecification_V10.C_STR, _internalCleanupString(receiver.getAddress()));
		// =======================
		// INIT: Customer phone number
		// =======================
		entry.put(ECIFSpecification_V10.C_TEL, formatPhoneNr(receiver.getPhoneNr()));
		// ======================
		// INIT: Customer fax number
		// ======================
		entry.put(ECIFSpecification_V10.C_FAX, formatPhoneNr(receiver.getFaxNr()));

		// =======================================
		// INIT: Customer information for SMS | e-mail notification
		// =======================================
		
		ENotificationType rcvNotification = ENotificationType.getValueOfSafely(receiver.getNotificationType());
		ENotificationType sndNotification = ENotificationType.getValueOfSafely(sender.getNotificationType());
		
		entry.put(ECIFSpecification_V10.C_NOTIFICATION_TYPE, String.format("%d", rcvNotification.getServiceCode()));
		entry.put(ECIFSpecification_V10.C_NOTIFICATION_GSM, formatPhoneNr(receiver.getGsmTel()));
		// The receiver email is written only for EMAIL or BOTH notification; otherwise the column
		// is empty.
		entry.put(ECIFSpecification_V10.C_NOTIFICATION_EMAIL, ((!(ENotificationType.EMAIL.equals(rcvNotification) || ENotificationType.BOTH.equals(rcvNotification)))?"":_internalCleanupString(receiver.getEmail())));

		// Sender GSM and email follow the same rule against the sender's notification type; the
		// values come from the shipment, not the sender customer.
		entry.put(ECIFSpecification_V10.S_NOTIFICATION_GSM, ((!(ENotificationType.GSM.equals(sndNotification) || ENotificationType.BOTH.equals(sndNotification)))?"":formatPhoneNr(shipment.getSenderNotificationGSM())));
		entry.put(ECIFSpecification_V10.S_NOTIFICATION_EMAIL, ((!(ENotificationType.EMAIL.equals(sndNotification) || ENotificationType.BOTH.equals(sndNotification)))?"":_internalCleanupString(shipment.getSenderNotificationEmail())));

		// ========================
		// INIT: Sender Name (mandatory)
		// ========================
		entry.put(ECIFSpecification_V10.S_NAME, _internalCleanupString(sender.getName()));
		// =========================
		// INIT: Sender country code (mandatory)
		// =========================
		entry.put(ECIFSpecification_V10.S_LPFX, this.getCountryCode().getCountryCodeAbbrev());
		// ============================
		// INIT: Sender postal code (mandatory for domestic deliveries)
		// ============================
		entry.put(ECIFSpecification_V10.S_PLZ, sender.getPostalCode());
		// =========================
		// INIT: Sender city name (mandatory)
		// =========================
		entry.put(ECIFSpecification_V10.S_ORT, _internalCleanupString(sender.getCity()));
		// ===============================
		// INIT: Sender street address (mandatory)
		// ===============================
		entry.put(ECIFSpecification_V10.S_STR, _internalCleanupString(sender.getAddress()));
		// ========================
		// INIT: Sender phone number
		// ========================
		entry.put(ECIFSpecification_V10.S_TEL, formatPhoneNr(sender.getPhoneNr()));
		// =======================
		// INIT: Sender fax number
		// =======================
		entry.put(ECIFSpecification_V10.S_FAX, formatPhoneNr(sender.getFaxNr()));
		// =======================
		// INIT: Reference1
		// =======================
		entry.put(ECIFSpecification_V10.REF1_AND_SHIPMT_ID, _internalCleanupString(shipment.getReference1()));
		// ==========================
		// INIT: InternationalReference
		// ==========================
		entry.put(ECIFSpecification_V10.INTL_REF, _internalCleanupString(shipment.getInternationalReference()));
		// ===========================
		// INIT: Reference2
		// ===========================
		entry.put(ECIFSpecification_V10.REF2, _internalCleanupString(shipment.getReference2()));
		// =============================
		// INIT: Reference3
		// =============================
		entry.put(ECIFSpecification_V10.REF3, _internalCleanupString(shipment.getReference3()));

		// ==========================
		// INIT: Currency code
		// ==========================
		entry.put(ECIFSpecification_V10.CURRENCY, Integer.toString(0));
		// ====================================
		// REQUEST-DELIVERY-PRODUCT: Service prefix and list of service flags
		// ====================================
		// PICKUPFLAG -> "-" means not active
		//
		// By default every service is NOT ACTIVE
		entry.put(ECIFSpecification_V10.SHIPPING_TYPE, "");
		entry.put(ECIFSpecification_V10.DELIVERY_TYPE, "");
		
		// Service flags collect here and are copied into the row after the service loop. When two
		// services write the same flag, the later service in the array wins.
		Map<ECIFSpecification_V10, String> serviceMap = new HashMap<ECIFSpecification_V10, String>();
		
		serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, "");
		serviceMap.put(ECIFSpecification_V10.EXPRESS_ATTRIBUTE, "");
		serviceMap.put(ECIFSpecification_V10.SAT_TYP, "");
		serviceMap.put(ECIFSpecification_V10.EXW, "");
		serviceMap.put(ECIFSpecification_V10.CARGO, "");
		serviceMap.put(ECIFSpecification_V10.PDELY, "");
		// "-" marks no pickup; "x" marks a local pickup order and "+" a domestic one.
		serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "-");
		// Four flag positions; each surcharge service below passes its own index (0 to 3) into
		// modifySurchargeList.
		serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, "----");
		
		String postCode = shipment.getReceiver().getPostalCode();
		String city = shipment.getReceiver().getCity();
		
		PostalCode zoneSettings = null;
		
		// No zone lookup in standalone mode, so zoneSettings stays null and no local service is
		// ever reported there.
		if (!isStandaloneToolCall())
		{
			zoneSettings = PostalCode.getPostalCode(postCode, city);
		}
		
		for(ShipmentService service: services)
		{
			EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode()); 
			// by default disable local service after every test
			boolean localService = false;
			
			if(zoneSettings!=null)
			{
				localService = zoneSettings.isLocalServiceEnabled(serviceCode);
			}
			
			switch(serviceCode)
			{
				case PICKUP_ORDER_LOCAL:
				{
					// set pickup order for local service
					serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "x");
					break;
				}	
				case PICKUP_ORDER:
				{
					// set pickup order for domestic service
					serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "+");
					// save shipment to map; it will afterwards be handled by post processing procedure	
					putShipmentForPostprocessingByService(serviceCode, shipment);
					break;
				}	
				case CASH_PREPAID:
				case PAYMENT_BY_RECEIVER:
				{
					serviceMap.put(ECIFSpecification_V10.EXW, Integer.toString(serviceCode.getIntegerValue()));
					break;
				}
				case CARGO:
				{
					serviceMap.put(ECIFSpecification_V10.CARGO, Integer.toString(serviceCode.getIntegerValue()));
					
					// Only the master row gets the pallet counts, and they replace Reference3 in
					// REF3. With a shipment-based pallet policy in service mode, the shipment is
					// also saved.
					if (isMaster && (shipment.getPalletsCommon() + shipment.getPalletsEuro() + shipment.getPalletsThermo() > 0))
					{
						String referenceString = String.format("E=%d,O=%d,T=%d", 
								shipment.getPalletsEuro(), 
								shipment.getPalletsCommon(), 
								shipment.getPalletsThermo());
						
						entry.put(ECIFSpecification_V10.REF3, referenceString);
						
						if (AppUtils.isService())
						{
							EndOfTheDayReport report = getReport();
							if (report!=null)
							{
								if (EPalettesPolicy.getPolicyForUserProfile(report.getUserProfile())==EPalettesPolicy.SHIPMENT_BASED)
								{
									DataProvider.getInstance().getDBHandlerShipment().saveRecord(shipment);
								}
							}
						}
					}
					break;
				}
				case CARGO_OVERSIZED:
				{
					serviceMap.put(ECIFSpecification_V10.CARGO, Integer.toString(serviceCode.getIntegerValue()));
					break;
				}
				case PERSONAL_DELIVERY:
				{
					serviceMap.put(ECIFSpecification_V10.PDELY, shipment.getPersonalDeliveryName());
					break;
				}
				case STANDARD:
				{
					serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
					break;
				}
				case DELIVERY_ON_SATURDAY:
				{
					// Outside standalone mode, Saturday delivery is dropped entirely when the zone
					// has no local service or was not found.
					if (isStandaloneToolCall())
					{
						serviceMap.put(ECIFSpecification_V10.SAT_TYP, Integer.toString(serviceCode.getIntegerValue()));
					}
					else
					{
						if (localService)
						{
							serviceMap.put(ECIFSpecification_V10.SAT_TYP, Integer.toString(serviceCode.getIntegerValue()));
						}
					}
					break;
				}
				case UNTIL_2100:
				case UNTIL_1300:
				case EXPRESS_XP_BEFORE:
				case EXPRESS_XP_AFTER:
				{
					if (isStandaloneToolCall())
					{
						serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
					}
					else
					{
						// the requested express type is used only where the local service is enabled
						if (localService)
						{
							serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
						}
						else
						{
							// activate simple standard express
							serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
						}
					}
					serviceMap.put(ECIFSpecification_V10.EXPRESS_ATTRIBUTE, Integer.toString(1));
					break;
				}
				
				case DOCUMENT_COLLECTION:
				{
					// avoid disabling already enabled service
					serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, 
							modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
												1, true));
					break;
				}
				
				case EXPRESS_DOCUMENT_BA:
				{
					EEnvelopeSize envelope = EEnvelopeSize.getValueOfSafely(shipment.getExpressDocumentBAFormat());
					// override REF3 to contain EXP_DOC_BA (envelope format specifyer)
					if (zoneSettings == null)
					{
						// Replaces any Reference3 or pallet text already in REF3. With a zone the
						// value reads "<envelope>-ZONA<zone>".
						entry.put(ECIFSpecification_V10.REF3, envelope.name());
					}
					else
					{
						entry.put(ECIFSpecification_V10.REF3, String.format("%s-ZONA%d", envelope.name(), zoneSettings.getZone_ba()));
					}
					// Count-based billing switches the unit to weight, and WEIGHT switches it to
					// packages; VALUE and WEIGHT_PER_INSTANCE keep their unit.
					if ((billingOption == EBillingOption.NUMBER_OF_PACKAGES) || (billingOption == EBillingOption.NUMBER_OF_PALETTES))
					{
						entry.put(ECIFSpecification_V10.DIM_UNIT, EBillingOption.WEIGHT.getExternalCode());
					}
					else
					if (billingOption == EBillingOption.WEIGHT)
					{
						entry.put(ECIFSpecification_V10.DIM_UNIT, EBillingOption.NUMBER_OF_PACKAGES.getExternalCode());
					}
					break;
				}

				
				case BUSINESS_TO_CUSTOMER:
				{
					// avoid disabling already enabled service
					serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, 
							modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
												0, true));
					// override DELIVERY_TYPE
					entry.put(ECIFSpecification_V10.DELIVERY_TYPE, "13");
					// save shipment to map; it will afterwards be handled by post processing procedure	
					putShipmentForPostprocessingByService(serviceCode, shipment);
					break;
				}
				case HYPERMARKET:
				{
					// avoid disabling already enabled service
					serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, 
							modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
												3, true));
					break;
				}
				case NOTIFICATION_RECEIVER_PHONE_AVISO:
				{
					// avoid disabling already enabled service
					serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, 
									modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
														2, true));
					break;
				}
				default:
				{
					//
				}
			}
		}
		
		// Pallet billing always sets the CARGO flag, overriding whatever a CARGO or
		// CARGO_OVERSIZED service put there.
		if(EBillingOption.NUMBER_OF_PALETTES.equals(billingOption))
		{
			serviceMap.put(ECIFSpecification_V10.CARGO, Integer.toString(EServiceCode.CARGO.getIntegerValue()));
		}
		
		for (ECIFSpecification_V10 key : serviceMap.keySet())
		{
			entry.put(key, serviceMap.get(key));
		}

		// Only a positive amount is sent, with attribute 0; zero or negative leaves both columns
		// empty.
		if (shipment.getCashOnDeliveryValue() > 0.0)
		{
			// ==================
			// REQUEST-DELIVERY-PRODUCT: CashOnDelivery value
			// ==================
			entry.put(ECIFSpecification_V10.COD_VALUE, String.format(Locale.US ,"%.2f", shipment.getCashOnDeliveryValue()));
			entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(0));
		}
		else
		{
			// ==================
			// REQUEST-DELIVERY-PRODUCT: CashOnDelivery value
			// ==================
			entry.put(ECIFSpecification_V10.COD_VALUE, "");
			entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, "");
		}
		
		if (shipment.getInsuranceValue() > 0.0)
		{
			// ===========================
			// REQUEST-SHIPMENT-PRODUCT: Insurance value
			// ===========================
			// send as DOUBLE
			entry.put(ECIFSpecification_V10.INSURANCE_VALUE, String.format(Locale.US ,"%.2f", shipment.getInsuranceValue()));
		}
		else
		{
			// ===========================
			// REQUEST-SHIPMENT-PRODUCT: Insurance value
			// ===========================
			// send as EMPTY
			entry.put(ECIFSpecification_V10.INSURANCE_VALUE, "");
		}
		// ===========================
		// REQUEST-SHIPMENT-PRODUCT: Remark
		// ===========================
		entry.put(ECIFSpecification_V10.REMARK, _internalCleanupString(shipment.getRemark()));
		
		// #############################
		// Extended fields
		// #############################
		
		entry.put(ECIFSpecification_V10.PICKUP_REMARK, _internalCleanupString(shipment.getPickupRemark(),35));
		entry.put(ECIFSpecification_V10.DELIVERY_REMARK, _internalCleanupString(shipment.getDeliveryRemark(),35));
		entry.put(ECIFSpecification_V10.FFU, "");
		
		entry.put(ECIFSpecification_V10.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
		entry.put(ECIFSpecification_V10.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
		entry.put(ECIFSpecification_V10.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
		entry.put(ECIFSpecification_V10.PICK_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
		
		// Delivery is today at 16:00 in the default time zone; milliseconds keep the current
		// value.
		Calendar delivery = Calendar.getInstance();
		delivery.set(Calendar.HOUR_OF_DAY, 16);
		delivery.set(Calendar.MINUTE, 0);
		delivery.set(Calendar.SECOND, 0);
		
		// When DateTimeUtils.isToday(Calendar.FRIDAY) is true, delivery moves to the next day.
		if (DateTimeUtils.isToday(Calendar.FRIDAY)) // on Friday move delivery to the next day 16:00
		{
			delivery.add(Calendar.DAY_OF_MONTH,1);
		}
		
		// keep delivery after the pickup timestamps
		while (delivery.before(shipment.getPickupOrderTimestamp()))
		{
			delivery.add(Calendar.DAY_OF_MONTH,1);		
		}
		
		while (delivery.before(shipment.getPickupOrderLatestTimestamp()))
		{
			delivery.add(Calendar.DAY_OF_MONTH,1);		
		}

		// The delivery window starts and ends at the same instant.
		entry.put(ECIFSpecification_V10.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(delivery.getTime()));
		entry.put(ECIFSpecification_V10.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(delivery.getTime()));
		entry.put(ECIFSpecification_V10.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(delivery.getTime()));
		entry.put(ECIFSpecification_V10.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(delivery.getTime()));

		entry.put(ECIFSpecification_V10.COD_RETURN_BANK_CODE, "");
		entry.put(ECIFSpecification_V10.COD_RETURN_BANK_ACCOUNT, "");

		entry.put(ECIFSpecification_V10.CONSUMER_C_NAME, "");
		entry.put(ECIFSpecification_V10.CONSUMER_C_LPFX, "");
		entry.put(ECIFSpecification_V10.CONSUMER_C_PLZ, "");
		entry.put(ECIFSpecification_V10.CONSUMER_C_ORT, "");
		entry.put(ECIFSpecification_V10.CONSUMER_C_STR, "");
		entry.put(ECIFSpecification_V10.CONSUMER_C_TEL, "");
		entry.put(ECIFSpecification_V10.CONSUMER_C_FAX, "");
		
		entry.put(ECIFSpecification_V10.CONSUMER_S_NAME, "");
		entry.put(ECIFSpecification_V10.CONSUMER_S_LPFX, "");
		entry.put(ECIFSpecification_V10.CONSUMER_S_PLZ, "");
		entry.put(ECIFSpecification_V10.CONSUMER_S_ORT, "");
		entry.put(ECIFSpecification_V10.CONSUMER_S_STR, "");
		entry.put(ECIFSpecification_V10.CONSUMER_S_TEL, "");
		entry.put(ECIFSpecification_V10.CONSUMER_S_FAX, "");

	}
}
