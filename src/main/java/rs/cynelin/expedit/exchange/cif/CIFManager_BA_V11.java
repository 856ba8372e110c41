/*
 * Turns shipments into rows of a version-11 column export and renders those rows as
 * separator-delimited text. createEntry converts one shipment, or one of its parcels, into a map
 * from column keys to strings. It adds that map to the shared list from getEntriesList. getCIF
 * later walks that list in order and writes each map's values in the declaration order of
 * ECIFSpecification_V11, after a version line and an optional header line. A null parcel marks the
 * master row, which carries the shipment-level tracking code and colli count; a parcel row gets
 * per-parcel weights and a count of one.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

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
 * Column set and column order both come from ECIFSpecification_V11, so adding or reordering its
 * constants changes the output layout of getCIF.
 */
public class CIFManager_BA_V11 extends AbstractCIFManager 
{
	/**
	 * 
	 * @param report
	 * @param cifManagerDescriptor
	 */
	public CIFManager_BA_V11(EndOfTheDayReport report, CIFManagerDescriptor cifManagerDescriptor) 
	{
		super(report, cifManagerDescriptor);
	}
	
	//--------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.exchange.cif.ICIFManager#getCIFVersion()
	 */
	@Override
	public int getCIFVersion()
	{
		return 11;
	}
	
	//--------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.exchange.cif.ICIFManager#getCIF(rs.cynelin.expedit.datamodel.types.ECIFFormat, boolean)
	 */
	@Override
	public String getCIF(ECIFFormat extension, boolean withHeader) 
	{
		final StringBuffer ret = new StringBuffer();
		
		// In demo mode the output is only a message text, with no version line and no data rows.
		if (isDemoVersion())
		{
			ret.append(Messages.CIFManager_62);
			return ret.toString();
		}
		
		// The version line always comes first; every line ends with CRLF whatever the platform.
		ret.append(getCIFVersionFormatted()).append("\r\n");//$NON-NLS-1$
		
		// The format's separator is used between columns and is also the character scrubbed out of
		// values below.
		final char separator = extension.getSeparator();
		
		if (withHeader)
		{
			for (ECIFSpecification_V11 value : ECIFSpecification_V11.values())
			{
				ret.append(value.getHeader()).append(separator);
			}
			
			// Removes the separator written after the last header so the line does not end with an
			// empty column.
			ret.setLength(ret.length()-1);
			ret.append("\r\n"); //$NON-NLS-1$
		}
		
		// Each map is one row; columns are taken in enum declaration order, so the order of keys
		// inside the map has no effect.
		for (Map<ICIFSpecification, String> entry : getEntriesList())
		{
			for (ECIFSpecification_V11 value : ECIFSpecification_V11.values())
			{
				final String string = entry.get(value);
				// A missing key still writes an empty column so that later columns keep their
				// positions; the column name is logged.
				if (string == null)
				{
					ret.append(separator);
					AppUtils.getLogger().logWarning("[CMGV11BA]: "+value.name(), true); //$NON-NLS-1$
				}
				else
				{
					// A separator inside a value is replaced by a comma so the value cannot split
					// into two columns, e.g. with ';' the value "A;B" is written as "A,B".
					ret.append(string.replace(separator, ',')).append(separator);
				}
			}
			
			// Same trim as for the header: drops the separator after the row's last column.
			ret.setLength(ret.length()-1);
			ret.append("\r\n"); //$NON-NLS-1$
		}
		
		return ret.toString();
	}
	
	//--------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.exchange.cif.AbstractCIFManager#createEntry(e10.Shipment, java.lang.String, e10.Packet, int, int)
	 */
	@Override
	protected final void createEntry(Shipment shipment, String masterTrackingCodeBase, Packet parcel, int numberOfCollisHeader, int numberOfCollisReal)
	{
        ShipmentService[] shipmentServices = shipment.getShipmentServicesArray();
        
    	// The map is added to the shared list before it is filled; the list holds this same map,
    	// so every value put below still reaches getCIF.
    	final Map<ICIFSpecification, String> entry = new HashMap<ICIFSpecification, String>();
    	getEntriesList().add(entry);
    	
    	final UserProfile profile = getReport().getUserProfile();
    	
    	// Without a user profile, auto-init counts as off.
    	boolean isAutoInit = profile != null ? profile.getAutoInitNumberRanges() : false;  
    	// Floor for any weight written by this method: 1.01 with auto-init, else 0.01, applied to
    	// both DIM_CNT and PARCEL_KG.
    	double minWeightTresholdPerParcel = isAutoInit ? 1.01 : 0.01;
    	
    	final boolean isMaster = parcel == null;
    	// isSingle depends only on the real colli count, so a master row can also be single.
    	final boolean isSingle = numberOfCollisReal == 1;
    	
    	boolean dropBoxDeliveryActivated = false;
    	EDropBoxSize dropBoxSize = null;
    	
    	Customer receiver = shipment.getReceiver();
    	Customer sender = shipment.getShipper();

    	// Numeric columns are zero-padded to fixed width, e.g. a code of 70 becomes "070" and the
    	// cargo net id is padded to six digits.
    	entry.put(ECIFSpecification_V11.COUNTRY_CODE, String.format("%03d", getCountryCode().getNumericCountryCode())); //$NON-NLS-1$
    	entry.put(ECIFSpecification_V11.CENTER, String.format("%03d", getServiceCenter())); //$NON-NLS-1$
    	entry.put(ECIFSpecification_V11.PARCEL_NO, isMaster ? masterTrackingCodeBase : parcel.getTrackingCodeBase());
    	entry.put(ECIFSpecification_V11.CUST_CENTER, String.format("%03d", getBillingCenter())); //$NON-NLS-1$
    	entry.put(ECIFSpecification_V11.CUSTOMER_NO, String.format("%06d", getCargoNetID())); //$NON-NLS-1$
    	// The master row reports the header colli count; each parcel row reports 1.
    	entry.put(ECIFSpecification_V11.NUMBER_OF_COLIS, String.format("%d", isMaster ? numberOfCollisHeader : 1)); //$NON-NLS-1$

    	// The billing option sets the DIM_UNIT code and also chooses below how DIM_CNT is
    	// computed.
    	final EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
    	
    	entry.put(ECIFSpecification_V11.DIM_UNIT, billingOption.getExternalCode());

    	// Runs before any notification setting of receiver or sender is read further down.
    	ShipmentNotificationHelper.FixNotificationFields(shipment);
    	
    	switch (billingOption)
    	{
    		case WEIGHT:
    		case WEIGHT_PER_INSTANCE:
    			
    			// Example without auto-init (floor 0.01): a total of 10.0 kg over 4 real colli
    			// gives 10.00 on the master row and 2.50 on each parcel row, while a total of 0
    			// gives 0.04 on the master and 0.01 per parcel.
    			double weightValue = shipment.getTotalWeight();
    			if (weightValue < minWeightTresholdPerParcel)
				{
					if (isMaster)
					{
						weightValue = minWeightTresholdPerParcel * numberOfCollisReal; 
					}
					else
					{
						weightValue = minWeightTresholdPerParcel;
					}
				}
				else if (!isMaster && numberOfCollisReal > 0)
				{
					weightValue = weightValue / numberOfCollisReal;
					weightValue = weightValue > minWeightTresholdPerParcel ? weightValue : minWeightTresholdPerParcel;
				}

    			// With auto-init off, a multi-colli master row is zeroed unless weight on master
    			// is configured, and a multi-colli parcel row is zeroed unless weight on slave is
    			// configured.
    			if (!isAutoInit)
    			{
    			    if (isMaster && !isSingle && (!AppConfiguration.getInstance().isSetCIFWeightOnMaster()))
    			    {
    			    	weightValue = 0;
    			    }
    			    
    	   			if (!isMaster && !isSingle && (!AppConfiguration.getInstance().isSetCIFWeightOnSlave()))
    	   			{
    	   				weightValue = 0;
    	   			}
    			}
				
    			// Locale.US keeps a dot as decimal separator whatever the default locale, with two
    			// decimals, e.g. "2.50".
    			entry.put(ECIFSpecification_V11.DIM_CNT, String.format(Locale.US, "%.2f", weightValue)); //$NON-NLS-1$
    		
    			break;
    		
    		case VALUE:
    			
    			double billBaseValue = shipment.getBillBaseValue();
				if (billBaseValue < 0)
				{
					billBaseValue = 0;
				}
				else if (!isMaster && numberOfCollisReal > 0)
				{
					billBaseValue = billBaseValue / numberOfCollisReal;
				}
				
				if (!isMaster && !isSingle)
				{
					billBaseValue = 0;
				}
				
    			entry.put(ECIFSpecification_V11.DIM_CNT, String.format(Locale.US, "%.2f", billBaseValue)); //$NON-NLS-1$
    			
    			break;
    			
    		case NUMBER_OF_PALETTES:
    		case NUMBER_OF_PACKAGES:
    			
    			// Counted billing writes the master's header colli count or 1 per parcel, as an
    			// integer.
    			entry.put(ECIFSpecification_V11.DIM_CNT, String.format(Locale.US, "%d", isMaster ? numberOfCollisHeader : 1)); //$NON-NLS-1$
    			
    			break;
    	}

    	// PARCEL_KG repeats the floor-and-split rule of the weight billing case but is computed
    	// for every billing option.
    	double totalWeight = shipment.getTotalWeight();
    	if (totalWeight < minWeightTresholdPerParcel)
		{
			if (isMaster)
			{
				totalWeight = minWeightTresholdPerParcel * numberOfCollisReal;
			}
			else
			{
				totalWeight = minWeightTresholdPerParcel;
			}
		}
		else if (!isMaster && numberOfCollisReal > 0)
		{
			totalWeight = totalWeight / numberOfCollisReal;
			totalWeight = totalWeight > minWeightTresholdPerParcel ? totalWeight : minWeightTresholdPerParcel;
		}
    	
    	if (!isAutoInit) // this logic is not processed on autoinit
    	{
        	// Unlike the DIM_CNT rule, zeroing the master here also requires more than one real
        	// colli.
        	if (isMaster && !isSingle && (!AppConfiguration.getInstance().isSetCIFWeightOnMaster()) && (numberOfCollisReal > 1))
        	{
    			totalWeight = 0;
        	}

        	if (!isMaster && !isSingle && (!AppConfiguration.getInstance().isSetCIFWeightOnSlave()))
        	{
        		totalWeight = 0;
        	}
    	}
    	
    	// PARCEL_KG
    	entry.put(ECIFSpecification_V11.PARCEL_KG, String.format(Locale.US, "%.2f", totalWeight)); //$NON-NLS-1$
    	
    	entry.put(ECIFSpecification_V11.C_NAME, _internalCleanupString(receiver.getName()));

    	// The receiver's own country prefix is used only when shipping abroad is allowed;
    	// otherwise the home country's prefix is written, as it always is for the sender.
    	if (isAbroadShippingAllowed())
    	{
        	entry.put(ECIFSpecification_V11.C_LPFX, ECountryCode.getValueOfSafely(receiver.getCountryCode()).getCountryCodeAbbrev());
    	}
    	else
    	{
    		entry.put(ECIFSpecification_V11.C_LPFX, getCountryCode().getCountryCodeAbbrev());
    	}
    	
    	entry.put(ECIFSpecification_V11.C_PLZ, receiver.getPostalCode());
    	entry.put(ECIFSpecification_V11.C_ORT, _internalCleanupString(receiver.getCity()));
    	entry.put(ECIFSpecification_V11.C_STR, _internalCleanupString(receiver.getAddress()));
    	entry.put(ECIFSpecification_V11.C_TEL, formatPhoneNr(receiver.getPhoneNr()));
    	entry.put(ECIFSpecification_V11.C_FAX, formatPhoneNr(receiver.getFaxNr()));
    	
    	final ENotificationType rcvNotification = ENotificationType.getValueOfSafely(receiver.getNotificationType());
    	final ENotificationType sndNotification = ENotificationType.getValueOfSafely(sender.getNotificationType());
    	
    	// The column takes the numeric service code of the receiver's notification type, not its
    	// name.
    	entry.put(ECIFSpecification_V11.C_NOTIFICATION_TYPE, String.format("%d", rcvNotification.getServiceCode())); //$NON-NLS-1$
    	
   		entry.put(ECIFSpecification_V11.C_NOTIFICATION_GSM, formatPhoneNr(receiver.getGsmTel()));

   		// The receiver's GSM number is always exported, but the email only for EMAIL or BOTH;
   		// otherwise the column is empty.
   		entry.put(ECIFSpecification_V11.C_NOTIFICATION_EMAIL, 
    			(ENotificationType.EMAIL.equals(rcvNotification) || ENotificationType.BOTH.equals(rcvNotification)) ? 
    			_internalCleanupString(receiver.getEmail()) : "");  //$NON-NLS-1$
    			   				    	
    	// The sender's GSM is taken from the shipment rather than the sender customer and is
    	// exported only for GSM or BOTH, while the sender email is always written.
    	entry.put(ECIFSpecification_V11.S_NOTIFICATION_GSM, 
				(ENotificationType.GSM.equals(sndNotification) || ENotificationType.BOTH.equals(sndNotification)) ? 
				formatPhoneNr(shipment.getSenderNotificationGSM()) : "");  //$NON-NLS-1$
				    	
   		entry.put(ECIFSpecification_V11.S_NOTIFICATION_EMAIL, _internalCleanupString(sender.getEmail()));

    	entry.put(ECIFSpecification_V11.S_NAME, _internalCleanupString(sender.getName()));
    	entry.put(ECIFSpecification_V11.S_LPFX, getCountryCode().getCountryCodeAbbrev());
    	entry.put(ECIFSpecification_V11.S_PLZ, sender.getPostalCode());
    	entry.put(ECIFSpecification_V11.S_ORT, _internalCleanupString(sender.getCity()));
    	entry.put(ECIFSpecification_V11.S_STR, _internalCleanupString(sender.getAddress()));
    	entry.put(ECIFSpecification_V11.S_TEL, formatPhoneNr(sender.getPhoneNr()));
    	entry.put(ECIFSpecification_V11.S_FAX, formatPhoneNr(sender.getFaxNr()));
    	
    	entry.put(ECIFSpecification_V11.REF1_AND_SHIPMT_ID, _internalCleanupString(shipment.getReference1()));
    	entry.put(ECIFSpecification_V11.INTL_REF, _internalCleanupString(shipment.getInternationalReference()));
    	entry.put(ECIFSpecification_V11.REF2, _internalCleanupString(shipment.getReference2()));
    	entry.put(ECIFSpecification_V11.REF3, _internalCleanupString(shipment.getReference3()));

		// Currency is always 0; DELIVERY_TYPE may be overwritten later by the business-to-customer
		// service.
		entry.put(ECIFSpecification_V11.CURRENCY, Integer.toString(0));
    	
		entry.put(ECIFSpecification_V11.SHIPPING_TYPE, "");  //$NON-NLS-1$
    	entry.put(ECIFSpecification_V11.DELIVERY_TYPE, "");  //$NON-NLS-1$

		// Holds the service-driven columns with their defaults; it is copied into the entry after
		// the loop, so a later service in the array overwrites an earlier one, and columns no
		// service touches keep these defaults.
		final Map<ECIFSpecification_V11, String> serviceMap = new HashMap<ECIFSpecification_V11, String>();
		
		serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, ""); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.EXPRESS_ATTRIBUTE, ""); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.SAT_TYP, ""); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.EXW, ""); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.CARGO, ""); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.PDELY, ""); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.PICKUPFLAG, "-"); //$NON-NLS-1$
		// Seven flag positions; the services below pass positions 0, 1, 2, 3 and 6 to
		// modifySurchargeList.
		serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, "-------"); //$NON-NLS-1$
		serviceMap.put(ECIFSpecification_V11.SHIPPING_TYPE, "");  //$NON-NLS-1$
		
		String plz = shipment.getReceiver().getPostalCode();
		String city = shipment.getReceiver().getCity();
		
		// Standalone tool calls skip the lookup; with a null postal code no local service counts
		// as enabled and the express document reference carries no zone.
		final PostalCode postalCode = isStandaloneToolCall() ? null : PostalCode.getPostalCode(plz, city);
		
	    //////////////////////////////////////////////////////////////////////////
    	////////////// PROCESSING SERVICES_LIST
	    //////////////////////////////////////////////////////////////////////////

		for (ShipmentService service : shipmentServices)
    	{
			final EServiceCode code = EServiceCode.getValueOfSafely(service.getServiceCode());
			boolean localServiceEnabled = false;
			
			if (postalCode != null)
			{
				// Local availability is checked per service code against the receiver's postal
				// code.
				localServiceEnabled = postalCode.isLocalServiceEnabled(code);
			}
			
    		switch (code)
    		{
    			// PICKUPFLAG is "x" for a local pickup and "+" for a regular pickup, which is also
    			// queued for post-processing.
    			case PICKUP_ORDER_LOCAL:
    				
    				serviceMap.put(ECIFSpecification_V11.PICKUPFLAG, "x"); //$NON-NLS-1$
    				
    				break;
    				
    			case PICKUP_ORDER:
    				
    				serviceMap.put(ECIFSpecification_V11.PICKUPFLAG, "+"); //$NON-NLS-1$
    				putShipmentForPostprocessingByService(code, shipment);
    				
    				break;
    			
    			case DELIVERY_ON_SATURDAY:
				{
					// Saturday delivery is written in standalone calls or where the postal code
					// enables it; otherwise SAT_TYP stays empty.
					if (isStandaloneToolCall())
					{
	    				serviceMap.put(ECIFSpecification_V11.SAT_TYP, Integer.toString(code.getIntegerValue()));
					}
					else if (localServiceEnabled)
					{
	    				serviceMap.put(ECIFSpecification_V11.SAT_TYP, Integer.toString(code.getIntegerValue()));
					}
					
    				break;
				}
    			case CARGO:
    				
    				serviceMap.put(ECIFSpecification_V11.CARGO, Integer.toString(code.getIntegerValue()));
    				
    				// Pallet counts go only on the master row and overwrite REF3 set earlier, e.g.
    				// 2 euro, 1 common and 0 thermo give "E=2,O=1,T=0"; note the euro count comes
    				// first although the sum lists common first.
    				if (isMaster && (shipment.getPalletsCommon() + shipment.getPalletsEuro() + shipment.getPalletsThermo() > 0))
    				{
    					// format: E=%d,O=%d,T=%d
    					final String palettesStr = String.format("E=%d,O=%d,T=%d", shipment.getPalletsEuro(), shipment.getPalletsCommon(), shipment.getPalletsThermo()); //$NON-NLS-1$
						entry.put(ECIFSpecification_V11.REF3, palettesStr);
						
						// When running as a service under a shipment-based pallet policy, the
						// shipment is also saved to the database during this export.
						if (AppUtils.isService())
						{
							EndOfTheDayReport report = getReport();
							
							if (report != null)
							{
								EPalettesPolicy policy = EPalettesPolicy.getPolicyForUserProfile(report.getUserProfile());
								
								if (policy == EPalettesPolicy.SHIPMENT_BASED)
								{
									DataProvider.getInstance().getDBHandlerShipment().saveRecord(shipment);
								}
							}
						}
    				}
    				
    				break;

    			case CARGO_OVERSIZED:
    				
    				// Oversized cargo fills the same CARGO column as plain cargo.
    				serviceMap.put(ECIFSpecification_V11.CARGO, Integer.toString(code.getIntegerValue()));
    				
    				break;
    				
    			case PAYMENT_BY_RECEIVER: 
    			case CASH_PREPAID:
    				
    				serviceMap.put(ECIFSpecification_V11.EXW, Integer.toString(code.getIntegerValue()));
    				
    				break;
    				
    			case STANDARD: 

    				serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(code.getIntegerValue()));
    				
    				break;
    			
    			case EXPRESS_XP_AFTER: 
    			case EXPRESS_XP_BEFORE: 
        		case UNTIL_1300: 
        		case UNTIL_2100:
        			
        			// Outside standalone calls, an express code is downgraded to the STANDARD code
        			// when the postal code does not enable it locally; EXPRESS_ATTRIBUTE is set to
        			// 1 in every branch.
        			if (isStandaloneToolCall())
        			{
        				serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(code.getIntegerValue()));
        			}
        			else if (localServiceEnabled)
        			{
        				serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(code.getIntegerValue()));
        			}
        			else
        			{
        				serviceMap.put(ECIFSpecification_V11.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
        			}
        			
        			serviceMap.put(ECIFSpecification_V11.EXPRESS_ATTRIBUTE, Integer.toString(1));
    				
    				break;

    			case BUSINESS_TO_CUSTOMER:

					serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST), 0, true));
    				
    				// Business-to-customer sets flag position 0, delivery type "13", and queues
    				// the shipment for post-processing.
    				entry.put(ECIFSpecification_V11.DELIVERY_TYPE, "13"); //$NON-NLS-1$
    				putShipmentForPostprocessingByService(code, shipment);

    				break;
    				
    			case DOCUMENT_COLLECTION: 
    				
					serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST), 1, true));
    				
    				break;

    			case PERSONAL_DELIVERY: 
    				
    				serviceMap.put(ECIFSpecification_V11.PDELY, shipment.getPersonalDeliveryName());
    				
    				break;
    				
    			case RETD_ON_DEMAND: 
    				
    				// On a post-processing pass the flag at position 6 is set; on other passes the
    				// shipment is only queued, so the flag is absent from that pass's row.
    				if (isPostProcessingTask())
    				{
    					serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST), 6, true));
    				}
    				else
    				{
    					putShipmentForPostprocessingByService(code, shipment);
    				}
    				
    				break;

    			case NOTIFICATION_RECEIVER_PHONE_AVISO: 
    				serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST), 2, true));
    				break;
    				
    			case HYPERMARKET: 
    				serviceMap.put(ECIFSpecification_V11.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V11.SURCHARGE_FLAG_LIST), 3, true));
    				break;

    			case EXPRESS_DOCUMENT_BA: 
					final EEnvelopeSize envelopeSize = EEnvelopeSize.getValueOfSafely(shipment.getExpressDocumentBAFormat());
    				
					// REF3 becomes the envelope size name, followed by "-ZONA" and the postal
					// code's zone when a postal code is known; this also replaces any pallet text
					// written by a CARGO service earlier in the array.
					if (postalCode == null)
					{
						entry.put(ECIFSpecification_V11.REF3, envelopeSize.name());
					}
					else
					{
	    				entry.put(ECIFSpecification_V11.REF3, String.format("%s-ZONA%d", envelopeSize.name(), postalCode.getZone_ba()));  //$NON-NLS-1$
	    			}
					
					// Counted billing switches DIM_UNIT to the weight code and weight billing
					// switches it to the packages code, while DIM_CNT stays as computed above;
					// WEIGHT_PER_INSTANCE and VALUE keep their unit.
					if (billingOption == EBillingOption.NUMBER_OF_PACKAGES || billingOption == EBillingOption.NUMBER_OF_PALETTES)
					{
						entry.put(ECIFSpecification_V11.DIM_UNIT, EBillingOption.WEIGHT.getExternalCode());
					}
					else if (billingOption == EBillingOption.WEIGHT)
					{
						entry.put(ECIFSpecification_V11.DIM_UNIT, EBillingOption.NUMBER_OF_PACKAGES.getExternalCode());
					}
					
    				break;
    		}
    	}
    	
    	// Pallet billing forces the CARGO column to the plain cargo code after the loop,
    	// overriding an oversized code.
    	if (EBillingOption.NUMBER_OF_PALETTES.equals(billingOption))
    	{
    		serviceMap.put(ECIFSpecification_V11.CARGO, Integer.toString(EServiceCode.CARGO.getIntegerValue()));
    	}
    	
    	// Copying last means service values replace any entry value under the same key, such as
    	// SHIPPING_TYPE.
    	for (ECIFSpecification_V11 key : serviceMap.keySet())
    	{
    		entry.put(key, serviceMap.get(key));
    	}
    	
    	// Cash on delivery is written only for a positive amount, with attribute 0; otherwise both
    	// columns are empty.
    	if (shipment.getCashOnDeliveryValue() > 0)
    	{
        	entry.put(ECIFSpecification_V11.COD_VALUE, String.format(Locale.US, "%.2f", shipment.getCashOnDeliveryValue())); //$NON-NLS-1$
        	entry.put(ECIFSpecification_V11.COD_ATTRIBUTE, Integer.toString(0));
    	}
    	else
    	{
        	entry.put(ECIFSpecification_V11.COD_VALUE, "");  //$NON-NLS-1$
        	entry.put(ECIFSpecification_V11.COD_ATTRIBUTE, "");  //$NON-NLS-1$
    	}
    	
    	// Insurance, like cash on delivery, is written only when positive.
    	if (shipment.getInsuranceValue() > 0)
    	{
        	entry.put(ECIFSpecification_V11.INSURANCE_VALUE, String.format(Locale.US, "%.2f", shipment.getInsuranceValue())); //$NON-NLS-1$
   		}
    	else 
    	{
    		entry.put(ECIFSpecification_V11.INSURANCE_VALUE, ""); //$NON-NLS-1$
    	}
    	
    	entry.put(ECIFSpecification_V11.REMARK, _internalCleanupString(shipment.getRemark()));
    	// Pickup and delivery remarks pass 35 as an extra argument to the cleanup, unlike the
    	// general remark.
    	entry.put(ECIFSpecification_V11.PICKUP_REMARK, _internalCleanupString(shipment.getPickupRemark(), 35));
    	entry.put(ECIFSpecification_V11.DELIVERY_REMARK, _internalCleanupString(shipment.getDeliveryRemark(), 35));
    	
    	entry.put(ECIFSpecification_V11.FFU, ""); 
    	
    	// Both pickup timestamps must be set; they are formatted with the internal date and time
    	// formats.
    	entry.put(ECIFSpecification_V11.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
    	entry.put(ECIFSpecification_V11.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
    	entry.put(ECIFSpecification_V11.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
    	entry.put(ECIFSpecification_V11.PICK_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));

    	// The delivery estimate starts from today at 16:00:00 local time.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, 16);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		// When DateTimeUtils.isToday(Calendar.FRIDAY) holds, delivery moves one day later.
		if (DateTimeUtils.isToday(Calendar.FRIDAY))
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Delivery moves one day at a time until it no longer falls before either pickup bound,
		// however far ahead the pickup is. For example, with a pickup from tomorrow 10:00 to tomorrow
		// 18:00, delivery becomes the day after tomorrow at 16:00.
		while (calendar.before(shipment.getPickupOrderTimestamp()))
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1); // if earliest timestamp is after the supposed delivery date
		}
		
		while (calendar.before(shipment.getPickupOrderLatestTimestamp()))
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1); // if latest timestamp is after the supposed delivery date
		}
		
		// Delivery start and end get the same date and time, so the delivery window has zero
		// length.
		entry.put(ECIFSpecification_V11.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(calendar.getTime()));
    	entry.put(ECIFSpecification_V11.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(calendar.getTime()));
    	entry.put(ECIFSpecification_V11.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(calendar.getTime())); 
    	entry.put(ECIFSpecification_V11.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(calendar.getTime())); 
    	
    	// The remaining columns are filled with empty strings so none of them triggers the
    	// missing-column warning in getCIF.
    	entry.put(ECIFSpecification_V11.PRIORITY_TYPE, ""); 
    	
    	entry.put(ECIFSpecification_V11.CRC_MASTER_CARGOID, ""); 
    	entry.put(ECIFSpecification_V11.COD_RETURN_BANK_CODE, ""); 
    	entry.put(ECIFSpecification_V11.COD_RETURN_BANK_ACCOUNT, ""); 
    	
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
    	
    	entry.put(ECIFSpecification_V11.RECEIVER_ROUTE_NR, ""); 
    	
    	entry.put(ECIFSpecification_V11.GEO_X_LONGITUDE, ""); 
    	entry.put(ECIFSpecification_V11.GEO_Y_LATITUDE, ""); 
    	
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

    	entry.put(ECIFSpecification_V11.RECEIVER_CENTER, ""); 
    	entry.put(ECIFSpecification_V11.ROUTING_SOURCE, ""); 
    	entry.put(ECIFSpecification_V11.GEOSOURCE, ""); 
	}
}
