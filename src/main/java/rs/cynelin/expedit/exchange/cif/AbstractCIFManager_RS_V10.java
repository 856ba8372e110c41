/*
 * Builds version-10 CIF exchange text from an end-of-day report. createEntry turns one shipment,
 * or one parcel of it, into a map keyed by ECIFSpecification_V10 fields and appends it to the
 * entries list held by the superclass. getCIF then walks that list and writes one
 * separator-delimited line per entry. Column order in each row and in the optional header comes
 * from the declaration order of ECIFSpecification_V10.values(); the map keys decide only the
 * content. Every createEntry call must happen before getCIF, which only reads what is already in
 * the list. setNotificationParams serves createEntry by filling the notification columns from the
 * receiver's and sender's notification types.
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
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentNotificationHelper;
import rs.cynelin.expedit.exchange.i18n.Messages;

/**
 * Declared abstract, so it is only used through subclasses; it adds the version-10 layout on top
 * of AbstractCIFManager, whose entries list, report, center and country getters it relies on.
 */
public abstract class AbstractCIFManager_RS_V10 extends AbstractCIFManager
{
    /**
     * Passes every argument unchanged to the superclass; this layout keeps no state of its own.
     */
    public AbstractCIFManager_RS_V10(EndOfTheDayReport inReport, ECountryCode inCountryCode, int inServiceCenter, int inBillingCenter, boolean inDemoVersion, boolean storeDeletedParcels)
    {        
        super(inReport, inCountryCode, inServiceCenter, inBillingCenter, inDemoVersion, storeDeletedParcels);
    }

    /** Takes every value, the customer too, from the descriptor. */
    public AbstractCIFManager_RS_V10(EndOfTheDayReport inReport, CIFManagerDescriptor cifManagerDescriptor)
    {
        super(inReport, cifManagerDescriptor);
    }
    
    /**
     * Fixed version number of this layout, matching the ECIFSpecification_V10 columns written by
     * getCIF.
     */
    public int getCIFVersion()
    {
        return 10;
    }

    /**
     * In demo mode the result is only the demo message, with no version line and no data.
     * Otherwise it writes the version line, an optional header, then one row per entry, each
     * ending in CRLF.
     */
    public String getCIF(ECIFFormat extension, boolean addHeader)
    {
        StringBuffer sBuff = new StringBuffer();

        if (isDemoVersion())
        {
            sBuff.append(Messages.CIFManager_62);
            return sBuff.toString();
        }

        // The version line is written even when addHeader is false, so output always starts with
        // it.
        sBuff.append(getCIFVersionFormatted()).append("\r\n");

        char separator = extension.getSeparator();

        if (addHeader)
        {
            for (ECIFSpecification_V10 iCifSpec : ECIFSpecification_V10.values())
            {
                sBuff.append(iCifSpec.getHeader()).append(separator);
            }

            // Removes the separator appended after the last header name; this relies on the enum
            // having at least one constant.
            sBuff.setLength(sBuff.length() - 1);
            sBuff.append("\r\n");
        }

        // Rows follow the insertion order of the entries list, which is the order in which
        // createEntry was called.
        for (Map<ICIFSpecification, String> entry : getEntriesList())
        {
            for (ECIFSpecification_V10 iCifSpec : ECIFSpecification_V10.values())
            {
                String value = entry.get(iCifSpec);

                // A missing key still writes an empty column, so every row keeps the header's
                // column count. The warning names the absent field.
                if (value == null)
                {
                    sBuff.append(separator);

                    AppUtils.getLogger().logWarning("[ACMGV10RS]: " + iCifSpec.name(), true);
                }
                else
                {
                    // Separator characters inside a value become commas, so a value cannot split
                    // into extra columns. For example, with ';' as separator, "A;B" is written as
                    // "A,B".
                    sBuff.append(value.replace(separator, ',')).append(separator);
                }
            }

            // Drops the trailing separator of the row, mirroring the header handling.
            sBuff.setLength(sBuff.length() - 1);
            sBuff.append("\r\n");
        }

        return sBuff.toString();
    }

    /**
     * A null parcel marks the master entry for the whole shipment, which uses masterParcelNr and
     * customerCollisCount. Otherwise the entry is for one parcel, with its own tracking code and a
     * count of 1. realCollisCount drives how weight and value are split. The map is added to the
     * list before it is filled, so a failure part-way leaves a partial entry in the list.
     */
    protected void createEntry(Shipment shipment, String masterParcelNr, Packet parcel, int customerCollisCount, int realCollisCount)
    {
        final ShipmentService[] shipmentServices = shipment.getShipmentServicesArray();
        Map<ICIFSpecification, String> entry = new HashMap<ICIFSpecification, String>();
        getEntriesList().add(entry);

        boolean entryIsParentType = (null == parcel);
        boolean singleCollisItem = (1 == realCollisCount);
        
        Customer receiver = shipment.getReceiver();
        Customer sender = shipment.getShipper();

        // Zero-padded to three digits; a numeric code of 5 becomes "005".
        entry.put(ECIFSpecification_V10.COUNTRY_CODE, String.format("%03d", getCountryCode().getNumericCountryCode()));

        // Master entries always report the manager's service center. Parcel entries prefer the
        // parcel's own tracking-code center.
        if (parcel == null)
        {   
            entry.put(ECIFSpecification_V10.CENTER, String.format("%03d", getServiceCenter()));
        }
        else
        {
            // Any exception while reading the parcel's center falls back to the service center,
            // just like an empty or null value.
            try
            {
                String trackingCode = parcel.getTrackingCodeCenter();

                if (trackingCode != null && trackingCode.length() > 0)
                {
                    entry.put(ECIFSpecification_V10.CENTER, trackingCode);
                }
                else
                {
                    entry.put(ECIFSpecification_V10.CENTER, String.format("%03d", getServiceCenter()));
                }
            }
            catch (Exception e)
            {
                entry.put(ECIFSpecification_V10.CENTER, String.format("%03d", getServiceCenter()));
            }
        }

        entry.put(ECIFSpecification_V10.PARCEL_NO, (entryIsParentType) ? masterParcelNr : parcel.getTrackingCodeBase());
        entry.put(ECIFSpecification_V10.CUST_CENTER, String.format("%03d", getBillingCenter()));
        // Six-digit zero padding; an ID of 1101 is written as "001101".
        entry.put(ECIFSpecification_V10.CUSTOMER_NO, String.format("%06d", getCargoNetID()));
        entry.put(ECIFSpecification_V10.NUMBER_OF_COLIS, String.format("%d", (entryIsParentType) ? customerCollisCount : 1));

        // The billing option picks DIM_UNIT here and decides below how DIM_CNT is computed.
        EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
        entry.put(ECIFSpecification_V10.DIM_UNIT, billingOption.getExternalCode());
        
        // Called before setNotificationParams reads the receiver's and sender's notification
        // fields, so any changes it makes to the shipment are in place by then.
        ShipmentNotificationHelper.FixNotificationFields(shipment);

        // Any billing option without a case here leaves DIM_CNT unset, which getCIF writes as an
        // empty column with a warning.
        switch (billingOption)
        {
            // With no positive weight, a master gets 0.01 per real colis (3 colis give 0.03) and a
            // parcel gets 0.01. A positive total is split across parcels: 9.0 kg over 3 colis
            // gives 3.00 per parcel, while the master keeps 9.00.
            case WEIGHT :
                double parcelWeight = shipment.getTotalWeight();
                if (parcelWeight <= 0.0)
                {
                    if (entryIsParentType)
                        parcelWeight = 0.01 * realCollisCount;
                    else
                        parcelWeight = 0.01;
                }
                else
                {
                    if (!entryIsParentType && realCollisCount > 0)
                    {                    
                        parcelWeight = parcelWeight / realCollisCount; 
                    }
                }
                // For multi-colis shipments the configuration chooses which side carries the
                // weight; when a flag is off, that side is written as 0.00. Single-colis shipments
                // always keep it.
                if (entryIsParentType && (!singleCollisItem) && (!AppConfiguration.getInstance().isSetCIFWeightOnMaster()))
                {
                    parcelWeight = 0.0;
                }
                if (!entryIsParentType && (!singleCollisItem) && (!AppConfiguration.getInstance().isSetCIFWeightOnSlave()))
                {
                    parcelWeight = 0.0;
                }
                entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%.2f", parcelWeight));
                break;
            case NUMBER_OF_PALETTES:
            case NUMBER_OF_PACKAGES:
            case WEIGHT_PER_INSTANCE:
                // Count-based options write the colis count on the master and 1 on each parcel.
                entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%d", (entryIsParentType) ? customerCollisCount : 1));
                break;
            case VALUE:
                // Negative values become 0. A parcel's share is then zeroed whenever there is more
                // than one colis. For example, a value of 100 with 1 colis writes 100.00 on both
                // entries, while with 4 colis the master writes 100.00 and each parcel 0.00.
                double dimCnt = shipment.getBillBaseValue();
                if (dimCnt < 0.0)
                {
                    dimCnt = 0.0;
                }
                else
                {
                    if (!entryIsParentType && realCollisCount > 0)
                    {                    
                        dimCnt = dimCnt / realCollisCount; 
                    }
                }
                if (!entryIsParentType && (!singleCollisItem))
                {
                    dimCnt = 0.0;
                }                
                entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%.2f", dimCnt));
                
                break;
        }
        
        // PARCEL_KG is computed for every billing option. The threshold here is 0.01, not 0.0, so
        // a total of exactly 0.01 on a 3-colis master becomes 0.03. When realCollisCount is 0, the
        // master's minimum works out to 0.00.
        double parcelWeight = shipment.getTotalWeight();
        
        if (parcelWeight <= 0.01)
        {            
            if (entryIsParentType)
                parcelWeight = 0.01 * realCollisCount;
            else
                parcelWeight = 0.01;
        }
        else
        {            
            if (!entryIsParentType && realCollisCount > 0)
            {                    
                parcelWeight = parcelWeight / realCollisCount; 
            }
        }            
        // For a master, zeroing needs more than one real colis, so a count of 0 or below is never
        // zeroed by this check.
        if (entryIsParentType && (!singleCollisItem) && (!AppConfiguration.getInstance().isSetCIFWeightOnMaster()))
        {
            if (realCollisCount > 1)
            {
                parcelWeight = 0.0;
            }
        }
        if (!entryIsParentType && (!singleCollisItem) && (!AppConfiguration.getInstance().isSetCIFWeightOnSlave()))
        {
            parcelWeight = 0.0;
        }
            
        entry.put(ECIFSpecification_V10.PARCEL_KG, String.format(Locale.US, "%.2f", parcelWeight));
        
        // May be overwritten by the contact person in the service loop for parcel-shop and dropbox
        // services.
        entry.put(ECIFSpecification_V10.C_NAME, _internalCleanupString(receiver.getName()));

        // When abroad shipping is allowed, the receiver's own country is used. Otherwise the
        // manager's country is written, so every receiver is reported as domestic.
        if (isAbroadShippingAllowed())
        {
            entry.put(ECIFSpecification_V10.C_LPFX, ECountryCode.getValueOfSafely(receiver.getCountryCode()).getCountryCodeAbbrev());
        }
        else
        {
            entry.put(ECIFSpecification_V10.C_LPFX, getCountryCode().getCountryCodeAbbrev());
        }

        // Standalone calls write the raw postal code and city. Otherwise a matching PostalCode
        // record supplies the canonical pair, and the raw values are kept when no record is found.
        if (isStandaloneToolCall())
        {
            entry.put(ECIFSpecification_V10.C_PLZ, receiver.getPostalCode());
            entry.put(ECIFSpecification_V10.C_ORT, receiver.getCity());
        }
        else
        {
            PostalCode receiverPostalCode = PostalCode.getPostalCode(receiver.getPostalCode(), receiver.getCity(), true);

            if (receiverPostalCode != null)
            {
                entry.put(ECIFSpecification_V10.C_PLZ, receiverPostalCode.getPostalCode());
                entry.put(ECIFSpecification_V10.C_ORT, receiverPostalCode.getCity());
            }
            else
            {
                entry.put(ECIFSpecification_V10.C_PLZ, receiver.getPostalCode());
                entry.put(ECIFSpecification_V10.C_ORT, receiver.getCity());
            }
        }
        
        entry.put(ECIFSpecification_V10.C_STR, _internalCleanupString(receiver.getAddress()));
        // Landline and mobile numbers share one column, joined with ", ".
        entry.put(ECIFSpecification_V10.C_TEL, StringUtils.join(new String[]
                        {
                            formatPhoneNr(receiver.getPhoneNr()), formatPhoneNr(receiver.getGsmTel())
                        }, ", ", true, true));
        entry.put(ECIFSpecification_V10.C_FAX, formatPhoneNr(receiver.getFaxNr()));

        // Fills the five notification columns; see setNotificationParams.
        setNotificationParams(entry, shipment);
        
        entry.put(ECIFSpecification_V10.S_NAME, _internalCleanupString(sender.getName()));
        // Unlike the receiver, the sender country is always the manager's own country.
        entry.put(ECIFSpecification_V10.S_LPFX, getCountryCode().getCountryCodeAbbrev());

        if (isStandaloneToolCall())
        {
            entry.put(ECIFSpecification_V10.S_PLZ, sender.getPostalCode());
            entry.put(ECIFSpecification_V10.S_ORT, sender.getCity());
        }
        else
        {
            PostalCode senderPostalCode = PostalCode.getPostalCode(sender.getPostalCode(), sender.getCity(), true);

            if (senderPostalCode != null)
            {
                entry.put(ECIFSpecification_V10.S_PLZ, senderPostalCode.getPostalCode());
                entry.put(ECIFSpecification_V10.S_ORT, senderPostalCode.getCity());
            }
            else
            {
                entry.put(ECIFSpecification_V10.S_PLZ, sender.getPostalCode());
                entry.put(ECIFSpecification_V10.S_ORT, sender.getCity());
            }
        }
        
        entry.put(ECIFSpecification_V10.S_STR, _internalCleanupString(sender.getAddress()));
        entry.put(ECIFSpecification_V10.S_TEL, formatPhoneNr(sender.getPhoneNr()));
        entry.put(ECIFSpecification_V10.S_FAX, formatPhoneNr(sender.getFaxNr()));

        entry.put(ECIFSpecification_V10.REF1_AND_SHIPMT_ID, _internalCleanupString(shipment.getReference1()));
        entry.put(ECIFSpecification_V10.INTL_REF, _internalCleanupString(shipment.getInternationalReference()));
        entry.put(ECIFSpecification_V10.REF2, _internalCleanupString(shipment.getReference2()));
        entry.put(ECIFSpecification_V10.REF3, _internalCleanupString(shipment.getReference3()));

        // Currency is always written as 0.
        entry.put(ECIFSpecification_V10.CURRENCY, Integer.toString(0));

        // Each service column starts with a default, so a shipment without services still writes
        // all of them. Services processed later in the loop overwrite earlier ones in this map.
        // For example, STANDARD followed by UNTIL_1300 leaves the UNTIL_1300 code.
        Map<ECIFSpecification_V10, String> serviceMap = new HashMap<ECIFSpecification_V10, String>();
        serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, "");
        serviceMap.put(ECIFSpecification_V10.EXPRESS_ATTRIBUTE, "");
        serviceMap.put(ECIFSpecification_V10.SAT_TYP, "");
        serviceMap.put(ECIFSpecification_V10.EXW, "");
        serviceMap.put(ECIFSpecification_V10.CARGO, "");
        serviceMap.put(ECIFSpecification_V10.PDELY, "");
        serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "-");
        serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, "----");
        serviceMap.put(ECIFSpecification_V10.SHIPPING_TYPE, "");

        String plz = shipment.getReceiver().getPostalCode();
        String city = shipment.getReceiver().getCity();
        // This lookup only feeds the local-service checks. It is null in standalone mode or when
        // no record matches, and either way localServiceEnabled stays false.
        PostalCode postalCodeObj = isStandaloneToolCall() ? null : PostalCode.getPostalCode(plz, city);

        for (ShipmentService iService : shipmentServices)
        {
            EServiceCode serviceCode = EServiceCode.getValueOfSafely(iService.getServiceCode());
            boolean localServiceEnabled = false;

            if (postalCodeObj != null)
            {
                localServiceEnabled = postalCodeObj.isLocalServiceEnabled(serviceCode);
            }

            // Service codes without a case here leave every column unchanged.
            switch (serviceCode)
            {
                case STANDARD :
                    serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
                    break;
                case UNTIL_1300 :
                case UNTIL_2100 :
                    // Express service falls back to standard where it is not available locally
                    if (isStandaloneToolCall())
                    {
                        serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
                    }
                    else if (localServiceEnabled)
                    {
                        serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
                    }
                    else
                    {
                        serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
                    }

                    // The express attribute is set to 1 even when the type fell back to standard.
                    serviceMap.put(ECIFSpecification_V10.EXPRESS_ATTRIBUTE, Integer.toString(1));
                    break;
                case PERSONAL_DELIVERY :
                    serviceMap.put(ECIFSpecification_V10.PDELY, shipment.getPersonalDeliveryName());
                    break;
                // When Saturday delivery is not available locally outside standalone mode, SAT_TYP
                // keeps its empty default.
                case DELIVERY_ON_SATURDAY :
                    if (isStandaloneToolCall())
                    {
                        serviceMap.put(ECIFSpecification_V10.SAT_TYP, Integer.toString(serviceCode.getIntegerValue()));
                    }
                    else if (localServiceEnabled)
                    {
                        serviceMap.put(ECIFSpecification_V10.SAT_TYP, Integer.toString(serviceCode.getIntegerValue()));
                    }
                    break;
                case PICKUP_ORDER :
                    serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "+");
                    // Besides setting the flag, the shipment is registered for later processing
                    // under this service code.
                    putShipmentForPostprocessingByService(serviceCode, shipment);
                    break;
                case PICKUP_ORDER_LOCAL :
                    serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "x");
                    break;
                case PAYMENT_BY_RECEIVER :
                case CASH_PREPAID :
                    serviceMap.put(ECIFSpecification_V10.EXW, Integer.toString(serviceCode.getIntegerValue()));
                    break;
                case DOCUMENT_COLLECTION :
                    // Each surcharge service passes the current flag list and its own position (1,
                    // 0, 2 or 3) to modifySurchargeList and stores the result. Several such
                    // services therefore build on the same "----" default.
                    serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST,
                                    modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
                                                    1, true));
                    break;
                case BUSINESS_TO_CUSTOMER :
                    serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST,
                                    modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
                                                    0, true));
                    break;
                case NOTIFICATION_RECEIVER_PHONE_AVISO :
                    serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST,
                                    modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
                                                    2, true));

                    break;
                case HYPERMARKET :
                    serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST,
                                    modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST),
                                                    3, true));

                    break;
                case PARCEL_SHOP :
                    // Parcel-shop and dropbox services replace C_NAME directly in the entry, not
                    // through serviceMap, with the receiver's contact person.
                    entry.put(ECIFSpecification_V10.C_NAME, _internalCleanupString(receiver.getContactPerson()));
                    break;
                case DROPBOX_DELIVERY :
                    entry.put(ECIFSpecification_V10.C_NAME, _internalCleanupString(receiver.getContactPerson()));
                    break;
            }
        }

        // SHIPMENT SERVICES SET OVERRIDES SHIPMENT OWN SERVICES
        for (ECIFSpecification_V10 iSpecKey : serviceMap.keySet())
        {
            // Copies every service column into the entry, replacing any value already stored under
            // the same key.
            entry.put(iSpecKey, serviceMap.get(iSpecKey));
        }

        // COD columns are filled only for a positive amount; zero or negative leaves both empty.
        if (shipment.getCashOnDeliveryValue() > 0.0)
        {
            entry.put(ECIFSpecification_V10.COD_VALUE, String.format(Locale.US, "%.2f", shipment.getCashOnDeliveryValue()));
            entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(0));
        }
        else
        {
            entry.put(ECIFSpecification_V10.COD_VALUE, "");
            entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, "");
        }

        if (shipment.getInsuranceValue() > 0.0)
        {
            entry.put(ECIFSpecification_V10.INSURANCE_VALUE, String.format(Locale.US, "%.2f", shipment.getInsuranceValue()));
        }
        else
            entry.put(ECIFSpecification_V10.INSURANCE_VALUE, "");

        entry.put(ECIFSpecification_V10.REMARK, _internalCleanupString(shipment.getRemark()));
        entry.put(ECIFSpecification_V10.PICKUP_REMARK, _internalCleanupString(shipment.getPickupRemark(), 35));
        entry.put(ECIFSpecification_V10.DELIVERY_REMARK, _internalCleanupString(shipment.getDeliveryRemark(), 35));
        entry.put(ECIFSpecification_V10.FFU, "");

        // Pickup date and time both come from the same pickup timestamp. The latest pickup columns
        // come from the second timestamp.
        entry.put(ECIFSpecification_V10.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
        entry.put(ECIFSpecification_V10.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));

        entry.put(ECIFSpecification_V10.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
        entry.put(ECIFSpecification_V10.PICK_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));

        // Delivery window: next day after pickup, 09:00 to 20:00
        Calendar delyCalendar = Calendar.getInstance();
        // Starts from the pickup instant and keeps its date, then resets the time to 09:00:00. For
        // example, a Monday 15:42 pickup gives a delivery window on Tuesday, 09:00 to 20:00.
        delyCalendar.setTimeInMillis(shipment.getPickupOrderTimestamp().getTimeInMillis());
        delyCalendar.set(Calendar.HOUR_OF_DAY, 9);
        delyCalendar.set(Calendar.MINUTE, 0);
        delyCalendar.set(Calendar.SECOND, 0);

        // The day is added after the time is set, and Calendar rolls it over month and year ends,
        // so a pickup on the last day of a month delivers on the first of the next.
        delyCalendar.add(Calendar.DATE, +1);

        Calendar delyCalendarEnd = Calendar.getInstance();
        // The end copies the start and changes only the hour, so it falls on the same day with
        // minutes and seconds at zero.
        delyCalendarEnd.setTimeInMillis(delyCalendar.getTimeInMillis());

        delyCalendarEnd.set(Calendar.HOUR_OF_DAY, 20);

        entry.put(ECIFSpecification_V10.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(delyCalendar.getTime()));
        entry.put(ECIFSpecification_V10.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(delyCalendar.getTime()));

        entry.put(ECIFSpecification_V10.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(delyCalendarEnd.getTime()));
        entry.put(ECIFSpecification_V10.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(delyCalendarEnd.getTime()));

        // COD Return
        entry.put(ECIFSpecification_V10.COD_RETURN_BANK_CODE, "");
        entry.put(ECIFSpecification_V10.COD_RETURN_BANK_ACCOUNT, "");
        entry.put(ECIFSpecification_V10.DELIVERY_TYPE, "");

        // USER FIELDS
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

        // For customer 1101, light value-billed shipments get a fixed postal code on both sides
        if ((getReport().getUserProfile().getCargoNetID() == 1101) && (shipment.getTotalWeight() <= 0.35) && (billingOption == EBillingOption.VALUE)
                        && (shipment.getBillBaseValue() * 0.026 <= 111.0) && !isStandaloneToolCall())
        {
            PostalCode testPostalCode = PostalCode.getPostalCodeObject(Integer.toString(11991));
            if (testPostalCode != null)
            {
                entry.put(ECIFSpecification_V10.C_PLZ, testPostalCode.getPostalCode());
                entry.put(ECIFSpecification_V10.C_ORT, testPostalCode.getCity());
                entry.put(ECIFSpecification_V10.S_PLZ, testPostalCode.getPostalCode());
                entry.put(ECIFSpecification_V10.S_ORT, testPostalCode.getCity());
            }
        }

    }        
    
    /**
     * Maps the receiver's and sender's notification types to one C_NOTIFICATION_TYPE code plus
     * four contact columns. The branches are: both NONE; GSM with NONE or GSM; EMAIL with NONE or
     * EMAIL; and anything else, such as GSM with EMAIL, as BOTH. Sender contacts come from the
     * shipment's notification fields, not from the sender customer record.
     */
    private void setNotificationParams(Map<ICIFSpecification, String> entry, Shipment shipment)
    {
        Customer receiver = shipment.getReceiver();
        Customer sender = shipment.getShipper();
        ENotificationType rcvNotification = ENotificationType.getValueOfSafely(receiver.getNotificationType());
        ENotificationType sndNotification = ENotificationType.getValueOfSafely(sender.getNotificationType());
        
        if (ENotificationType.NONE.equals(rcvNotification) && ENotificationType.NONE.equals(sndNotification))
        {
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.NONE.getServiceCode()));
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_GSM, "");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_GSM, "");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_EMAIL, "");
            // Even with no notification, the receiver's email is still written.
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_EMAIL, _internalCleanupString(receiver.getEmail()));
        }
        else if ((ENotificationType.GSM.equals(rcvNotification) && ENotificationType.NONE.equals(sndNotification)) 
                || (ENotificationType.NONE.equals(rcvNotification) && ENotificationType.GSM.equals(sndNotification)
                || (ENotificationType.GSM.equals(rcvNotification) && ENotificationType.GSM.equals(sndNotification))))
        {
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.GSM.getServiceCode()));
            // A receiver without its own GSM type gets the "X" placeholder and a sender without it
            // gets an empty value. For example, receiver NONE and sender GSM gives type GSM,
            // C_NOTIFICATION_GSM "X" and the formatted sender number.
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_GSM, ENotificationType.GSM.equals(rcvNotification) ? formatPhoneNr(receiver.getGsmTel()) : "X");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_GSM, ENotificationType.GSM.equals(sndNotification) ? formatPhoneNr(shipment.getSenderNotificationGSM()) : "");
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_EMAIL, "");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_EMAIL, "");
        }
        else if ((ENotificationType.EMAIL.equals(rcvNotification) && ENotificationType.NONE.equals(sndNotification)) 
                || (ENotificationType.NONE.equals(rcvNotification) && ENotificationType.EMAIL.equals(sndNotification)
                || (ENotificationType.EMAIL.equals(rcvNotification) && ENotificationType.EMAIL.equals(sndNotification))))
        {
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.EMAIL.getServiceCode()));
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_GSM, "");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_GSM, "");
            // Same pattern for email, with "@" as the receiver placeholder.
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(rcvNotification) ? _internalCleanupString(receiver.getEmail()) : "@");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(sndNotification) ? _internalCleanupString(shipment.getSenderNotificationEmail()) : "");
        }
        else
        {            
            // Reached for mixed types. For example, receiver GSM and sender EMAIL gives type BOTH,
            // the receiver's GSM, receiver email "@", an empty sender GSM and the sender's
            // notification email.
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.BOTH.getServiceCode()));
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_GSM, ENotificationType.GSM.equals(rcvNotification) ? formatPhoneNr(receiver.getGsmTel()) : "X");
            entry.put(ECIFSpecification_V10.C_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(rcvNotification) ? _internalCleanupString(receiver.getEmail()) : "@");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_GSM, ENotificationType.GSM.equals(sndNotification) ? formatPhoneNr(shipment.getSenderNotificationGSM()) : "");
            entry.put(ECIFSpecification_V10.S_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(sndNotification) ? _internalCleanupString(shipment.getSenderNotificationEmail()) : "");
        }        
    }
}
