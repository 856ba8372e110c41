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

public class CIFManager_SK_V10 extends AbstractCIFManager
{
  public CIFManager_SK_V10(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels)
  {
    super(report, countryCode, serviceCenter, billingCenter, demoVersion, storeDeletedParcels);
  }

  /** Takes every value, the customer too, from the descriptor. */
  public CIFManager_SK_V10(EndOfTheDayReport report, CIFManagerDescriptor cifManagerDescriptor)
  {
    super(report, cifManagerDescriptor);
  }

  @Override
  public int getCIFVersion()
  {
    return 10;
  }

  @Override
  public String getCIF(ECIFFormat extension, final boolean withHeader)
  {
    StringBuffer buffer = new StringBuffer();

    // A demo build outputs only the message, without the version line or any data.
    if ( isDemoVersion() )
    {
      buffer.append(Messages.CIFManager_62);
      return (buffer.toString());
    }

    // get the version
    buffer.append(getCIFVersionFormatted()).append("\r\n");

    // Separator characters inside a cell are replaced by ',' below so that a value cannot split
    // into extra columns.
    char separator = extension.getSeparator();

    // create header
    if (withHeader)
    {
      for(ECIFSpecification_V10 value : ECIFSpecification_V10.values())
      {
        buffer.append(value.getHeader()).append(separator);
      }
      // Drops the trailing separator. This assumes ECIFSpecification_V10 has at least one
      // constant.
      buffer.setLength(buffer.length() - 1); // remove last separator
      buffer.append("\r\n");
    }

    // process and output each entry
    for(Map<ICIFSpecification, String> entry : getEntriesList())
    {
      // Columns follow the declaration order of ECIFSpecification_V10, the same order the header
      // uses. Reordering the enum constants reorders every CIF line.
      for(ECIFSpecification_V10 value : ECIFSpecification_V10.values())
      {
        String cell = entry.get(value);
        if (cell==null)
        {
          buffer.append(separator); // set empty cell if no value is present
          // A missing cell still keeps its column, so every line has the same number of
          // separators. DIM_CNT and the two COD bank fields may legitimately be absent and are not
          // logged.
          if ((value!=ECIFSpecification_V10.DIM_CNT) && (value!=ECIFSpecification_V10.COD_RETURN_BANK_CODE) && (value!=ECIFSpecification_V10.COD_RETURN_BANK_ACCOUNT))
            AppUtils.getLogger().logWarning("[CMGV9]: " + value.name(), true);
        }
        else
          buffer.append(cell.replace(separator,',')).append(separator);
      }
      buffer.setLength(buffer.length() - 1); // remove last separator
      buffer.append("\r\n");
    }

    return buffer.toString();
  }

  @Override
  protected final void createEntry(final Shipment shipment, final String masterTrackingCodeBase, final Packet parcel, int numberOfCollisHeader, final int numberOfCollisReal)
  {
    final ShipmentService[] shipmentServices = shipment.getShipmentServicesArray();

    Map<ICIFSpecification, String> entry = new HashMap<ICIFSpecification, String>(); // create hash
    // The map is listed before it is filled and then filled in place, so every put below ends up
    // in the output.
    getEntriesList().add(entry); // add new entry in the collection

    // A null parcel marks the master entry. Otherwise parcel must be non-null, because its
    // tracking code and reference are read.
    final boolean isMaster = parcel==null; // if no parcel passed, it means it is master
    final boolean isSingle = numberOfCollisReal==1; // shipment consists of only one parcel
    // detect delivery types
    boolean dropBoxDeliveryActivated = false;
    boolean parcelShopDeliveryActivated = false;
    EDropBoxSize dropBoxSize = null;

    final Customer receiver = shipment.getReceiver();
    final Customer sender = shipment.getShipper();

    // country code
    entry.put(ECIFSpecification_V10.COUNTRY_CODE, String.format("%03d",getCountryCode().getNumericCountryCode())); // numeric country code (e.g. SK: 703)
    entry.put(ECIFSpecification_V10.CENTER, String.format("%03d",getServiceCenter())); // service center
    entry.put(ECIFSpecification_V10.PARCEL_NO, isMaster? masterTrackingCodeBase: parcel.getTrackingCodeBase()); // barcode of parcel
    entry.put(ECIFSpecification_V10.CUST_CENTER, String.format("%03d",getBillingCenter())); // first 3 digits of customer no.
    // Zero-padded to six digits, e.g. 42 becomes "000042". Together with CUST_CENTER this forms
    // the full customer number.
    entry.put(ECIFSpecification_V10.CUSTOMER_NO, String.format("%06d",getCargoNetID())); // the rest of customer no.
    entry.put(ECIFSpecification_V10.NUMBER_OF_COLIS, Integer.toString(isMaster? numberOfCollisHeader : 1));

    // The shipment's notification fields are normalized below, before any of them is read further
    // down.
    final EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());

    // normalize notification fields of the shipment
    ShipmentNotificationHelper.FixNotificationFields(shipment);

    // DIM CNT: number of units or kg, depending on billing option
    switch(billingOption)
    {
      case WEIGHT:
        double weightValue = shipment.getTotalWeight();

        // With no weight entered, the master gets 0.01 kg per parcel and each slave 0.01 kg.
        // Example: 3 parcels without weight gives master "0.03" and slaves "0.01".
        if (weightValue <= 0)
          if (isMaster)
            weightValue = 0.01 * numberOfCollisReal; // set 0.01 weight of each collis of each shipment on master in case there is no weight inserted for shipment
          else
            weightValue = 0.01;
        else
        {
          // Guards the split against a zero count. For doubles that division would give Infinity
          // or NaN rather than throw.
          if ((!isMaster) && (numberOfCollisReal>0))
            weightValue = weightValue / numberOfCollisReal;
        }

        // reset weight due to weight based pack ups
        if (isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster())
          weightValue = 0.0;
        // For multi-parcel shipments the configuration decides whether master or slave entries
        // carry weight at all. Single-parcel shipments are never zeroed here.
        if (!isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave())
          weightValue = 0.0;
        
        // Locale.US forces '.' as the decimal mark whatever the default locale is. This keeps the
        // value readable and keeps it clear of a ',' separator.
        entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%.2f",weightValue)); // load kilogram value in "%.2f" format (Locale.US definitely!)
        break;
      case NUMBER_OF_PALETTES: // act as NUMBER_OF_PACKAGES
      case NUMBER_OF_PACKAGES:
        entry.put(ECIFSpecification_V10.DIM_CNT, Integer.toString(isMaster? numberOfCollisHeader : 1)); // load count data (with prepared colis number variable)
        break;
      case VALUE:
        double billBaseValue = shipment.getBillBaseValue();

        if (billBaseValue < 0)
          billBaseValue = 0.0;            // do not load negative value
        else
        {
          if ((!isMaster) && (numberOfCollisReal>0))
            billBaseValue = billBaseValue / numberOfCollisReal;
        }
        
        // slave parcels of multi-parcel shipments carry no value
        if (!isMaster && !isSingle)
          billBaseValue = 0.0;

        entry.put(ECIFSpecification_V10.DIM_CNT, String.format(Locale.US, "%.2f",billBaseValue)); // load value in "%.2f" format (Locale.US definitely!)
        break;
    }

    // Checked after the billing switch so that it overrides DIM_CNT. Every entry of a wine
    // shipment, master included, gets a count of 1.
    if (shipment.getWineBoxType()>0)
    {
      // if wine service selected, replace DIM UNIT and DIM CNT values
      final EWineBox wineBox = EWineBox.getSizeByCommonDimUnitcode( shipment.getWineBoxType() );
      entry.put(ECIFSpecification_V10.DIM_UNIT, Integer.toString(wineBox.getCIFDimUnitcode()));
      entry.put(ECIFSpecification_V10.DIM_CNT, Integer.toString(1));
    }
    else
    {
      // Drop box takes priority over parcel shop; parcel shop is only checked when drop box is
      // absent.
      if (isServiceSelected(shipmentServices, EServiceCode.DROPBOX_DELIVERY))
      {
        // if dropbox service selected, replace DIM UNIT and DIM CNT values
        entry.put(ECIFSpecification_V10.DIM_CNT, Integer.toString(isMaster? numberOfCollisHeader : 1));
        // Only a recognised box size activates drop box delivery. An unknown or zero size leaves
        // DIM_UNIT at 0, DELIVERY_TYPE empty, and the landline phone in C_TEL.
        if (shipment.getDropBoxType()>0)
        {
          dropBoxSize = EDropBoxSize.getSizeByBoxSizeCode( shipment.getDropBoxType() );
          if (dropBoxSize!=null)
          {
            dropBoxDeliveryActivated = true;
            entry.put(ECIFSpecification_V10.DIM_UNIT, Integer.toString(dropBoxSize.getCifDimUnitCode() ));
          }
          else
            entry.put(ECIFSpecification_V10.DIM_UNIT, Integer.toString(0));
        }
        else
          entry.put(ECIFSpecification_V10.DIM_UNIT, Integer.toString(0));
      }
      else
      {
        if (isServiceSelected(shipmentServices, EServiceCode.PARCEL_SHOP))
        {
          // if parcel shop delivery service selected, replace DIM UNIT and DIM CNT values for all parcels
          parcelShopDeliveryActivated = true;
          entry.put(ECIFSpecification_V10.DIM_CNT, Integer.toString(isMaster? numberOfCollisHeader : 1));
          entry.put(ECIFSpecification_V10.DIM_UNIT, Integer.toString(0));
        }
        else
          // default parcel type
          entry.put(ECIFSpecification_V10.DIM_UNIT, Integer.toString(0));
      }
    }

    // Same weight rule as the WEIGHT branch of DIM_CNT, with one difference. The master reset
    // below also needs numberOfCollisReal>1, so with a count of 0 the master keeps the full
    // shipment weight. Example: 9.0 kg over 3 parcels gives master "9.00" and each slave "3.00",
    // unless the configuration zeroes them.
    double totalWeight = shipment.getTotalWeight();
    if (totalWeight <= 0)
      if (isMaster)
        totalWeight = 0.01 * numberOfCollisReal; // set 0.01 weight of each collis of each shipment on master in case there is no weight inserted for shipment
      else
        totalWeight = 0.01;
    else
    {
      if ((!isMaster) && (numberOfCollisReal>0))
        totalWeight = totalWeight / numberOfCollisReal; // split weight per parcel
    }
    
    // reset weight due to weight based pack ups
    if (isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster() && (numberOfCollisReal>1))
      totalWeight = 0.0;
    if (!isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave())
      totalWeight = 0.0;
    
    entry.put(ECIFSpecification_V10.PARCEL_KG, String.format(Locale.US, "%.2f",totalWeight)); // load kilogram value in "%.2f" format (Locale.US definitely!)

    entry.put(ECIFSpecification_V10.C_NAME, _internalCleanupString(receiver.getName()));

    // For abroad exchange the receiver's own country and postal code are used. Otherwise the
    // report's country is written and the receiver's country is ignored.
    if (isAbroadShippingAllowed())
    {
      ECountryCode countryCode = ECountryCode.getValueOfSafely(receiver.getCountryCode());
      entry.put(ECIFSpecification_V10.C_LPFX, countryCode.getCountryCodeAbbrev());

      // if receiver's country is Ireland and postal code is not defined, load 0 as postal code
      if ( (countryCode==ECountryCode.IRELAND) && (receiver.getPostalCode().trim().length()==0) )
        entry.put(ECIFSpecification_V10.C_PLZ, Integer.toString(0));
      else
        // load postal code according to receiver's data
        entry.put(ECIFSpecification_V10.C_PLZ, receiver.getPostalCode());
    }
    else
    {
      // load Country Code Abbreviation according to report location
      entry.put(ECIFSpecification_V10.C_LPFX, getCountryCode().getCountryCodeAbbrev());
      entry.put(ECIFSpecification_V10.C_PLZ, receiver.getPostalCode());
    }

    entry.put(ECIFSpecification_V10.C_ORT, _internalCleanupString(receiver.getCity()));
    entry.put(ECIFSpecification_V10.C_STR, _internalCleanupString(receiver.getAddress()));

    // if recipient has both phones: land line, GSM; and he selected service to be delivered to drop box or parcel shop
    // we need to put his GSM phone to CIF
    final String landlinePhone = receiver.getPhoneNr().length()>0?receiver.getPhoneNr():receiver.getGsmTel();
    
    // For drop box or parcel shop delivery the GSM number is written even if it is empty. In all
    // other cases the landline is preferred and falls back to GSM when empty.
    entry.put(ECIFSpecification_V10.C_TEL, formatPhoneNr((dropBoxDeliveryActivated || parcelShopDeliveryActivated)?receiver.getGsmTel():landlinePhone));
    entry.put(ECIFSpecification_V10.C_FAX, formatPhoneNr(receiver.getFaxNr()));

    // Receiver's notification defaults
    ENotificationType rcvNotification = ENotificationType.getValueOfSafely(receiver.getNotificationType());
    
    // Sender's notification defaults
    ENotificationType sndNotification = ENotificationType.getValueOfSafely(sender.getNotificationType());

    // Accumulated notification states
    ENotificationType rcvNewNotification = ENotificationType.NONE;
    ENotificationType sndNewNotification = ENotificationType.NONE;
    boolean rcvSMS = false, rcvEmail = false, sndSMS = false, sndEmail = false;

    // collect notification services
    for(ShipmentService service : shipmentServices)
    {
      final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());

      switch(serviceCode)
      {
        case NOTIFICATION_RECEIVER_SMS:
          rcvSMS = true;
          break;
        case NOTIFICATION_RECEIVER_EMAIL:
          rcvEmail = true;
          break;
        case NOTIFICATION_SENDER_SMS:
          sndSMS = true;
          break;
        case NOTIFICATION_SENDER_EMAIL:
          sndEmail = true;
          break;
      }
    }

    // === Final remap for receiver
    if (rcvSMS && rcvEmail)
      rcvNewNotification = ENotificationType.BOTH;
    else
    {
      // Mapping from services: SMS and email give BOTH, SMS alone gives GSM, email alone gives
      // EMAIL, and neither keeps NONE.
      if (rcvSMS)
        rcvNewNotification = ENotificationType.GSM;
      else
      {
        if (rcvEmail)
          rcvNewNotification = ENotificationType.EMAIL;
      }
    }
    
    // === Final remap for sender
    if (sndSMS && sndEmail)
      sndNewNotification = ENotificationType.BOTH;
    else
    {
      if (sndSMS)
        sndNewNotification = ENotificationType.GSM;
      else
      {
        if (sndEmail)
          sndNewNotification = ENotificationType.EMAIL;
      }
    }

    // === check if notifications match and log errors
    if (rcvNotification != rcvNewNotification)
    {
      // The services on the shipment decide both notification types, not the stored customer
      // setting. A stored type that disagrees is overwritten by the one derived from the services,
      // and the mismatch is logged as an error. Receiver and sender are handled the same way.
      rcvNotification = rcvNewNotification;
      AppUtils.getLogger().logError("DEBUG: rcvNotification error [CMSKV9001] in shipment " + shipment.getUID() +", user "+getReport().getUserProfile().getCargoNetID() + ", report " + getReport().getPrintTimestamp().getTime().toString(), true);
    }

    if (sndNotification != sndNewNotification)
    {
      sndNotification = sndNewNotification;
      AppUtils.getLogger().logError("DEBUG: sndNotification error [CMSKV9002] in shipment " + shipment.getUID() +", user "+getReport().getUserProfile().getCargoNetID() + ", report " + getReport().getPrintTimestamp().getTime().toString(), true);
    }

    // fill notification values
    entry.put(ECIFSpecification_V10.C_NOTIFICATION_TYPE, String.format( "%d",rcvNotification.getServiceCode()));
    // Receiver contact data is always filled, whatever the notification type. Sender GSM and email
    // are filled only when the sender type includes them.
    entry.put(ECIFSpecification_V10.C_NOTIFICATION_GSM, formatPhoneNr(receiver.getGsmTel()));
    entry.put(ECIFSpecification_V10.C_NOTIFICATION_EMAIL, _internalCleanupString(receiver.getEmail()));
    entry.put(ECIFSpecification_V10.S_NOTIFICATION_GSM, ENotificationType.GSM.equals(sndNotification) || ENotificationType.BOTH.equals(sndNotification)?formatPhoneNr(shipment.getSenderNotificationGSM()):"");
    entry.put(ECIFSpecification_V10.S_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(sndNotification) || ENotificationType.BOTH.equals(sndNotification)?_internalCleanupString(shipment.getSenderNotificationEmail()):"");
    
    entry.put(ECIFSpecification_V10.S_NAME, _internalCleanupString(sender.getName()));
    entry.put(ECIFSpecification_V10.S_LPFX, getCountryCode().getCountryCodeAbbrev());
    entry.put(ECIFSpecification_V10.S_PLZ, sender.getPostalCode());
    entry.put(ECIFSpecification_V10.S_ORT, _internalCleanupString(sender.getCity()));
    entry.put(ECIFSpecification_V10.S_STR, _internalCleanupString(sender.getAddress()));
    entry.put(ECIFSpecification_V10.S_TEL, formatPhoneNr(sender.getPhoneNr()));
    entry.put(ECIFSpecification_V10.S_FAX, formatPhoneNr(sender.getFaxNr()));
    // if no reference is present, fall back to the first of the shipment references joined by "#@%"
    String reference = isMaster ? shipment.getReference1() : parcel.getReference1();
    
    if ((reference!=null) && (reference.length()>0))
      entry.put(ECIFSpecification_V10.REF1_AND_SHIPMT_ID, _internalCleanupString(reference));
    else
    {
    	final List<String> multiRefs = StringUtils.splitAsList( shipment.getReference1(), "#@%", false, true );
    	if (multiRefs.size() > 0)
    		entry.put(ECIFSpecification_V10.REF1_AND_SHIPMT_ID, _internalCleanupString( multiRefs.get( 0 ) ));
    	else
    		entry.put(ECIFSpecification_V10.REF1_AND_SHIPMT_ID, "");
    }
    
    entry.put(ECIFSpecification_V10.INTL_REF, _internalCleanupString(shipment.getInternationalReference()));
    entry.put(ECIFSpecification_V10.REF2, _internalCleanupString(receiver.getContactPerson()));
    entry.put(ECIFSpecification_V10.REF3, _internalCleanupString(sender.getContactPerson()));
    entry.put(ECIFSpecification_V10.CURRENCY, Integer.toString(1));

    entry.put(ECIFSpecification_V10.SHIPPING_TYPE, "");

    entry.put(ECIFSpecification_V10.DELIVERY_TYPE, "");

    if ( dropBoxDeliveryActivated )
    {
      if ( dropBoxSize != null )
        entry.put(ECIFSpecification_V10.DELIVERY_TYPE, Integer.toString(dropBoxSize.getBoxSizeCode()));
    }
    else
      if ( parcelShopDeliveryActivated)
        entry.put(ECIFSpecification_V10.DELIVERY_TYPE, Integer.toString(20));

    // first load these items as empty, they might be loaded with new data below, according services included within shipment
    Map<ECIFSpecification_V10, String> serviceMap = new HashMap<ECIFSpecification_V10, String>();
    // Every service field starts out empty, so it is always present and never triggers the
    // missing-cell warning in getCIF.
    serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, "");
    serviceMap.put(ECIFSpecification_V10.EXPRESS_ATTRIBUTE, "");
    serviceMap.put(ECIFSpecification_V10.SAT_TYP, "");
    serviceMap.put(ECIFSpecification_V10.EXW, "");
    serviceMap.put(ECIFSpecification_V10.CARGO, "");
    serviceMap.put(ECIFSpecification_V10.PDELY, "");

    serviceMap.put(ECIFSpecification_V10.PICKUPFLAG, "-"); // always -
    serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, "----"); // flags are set only for selected surcharge services
    /*
     * Surcharge flag positions:
     * 0 - Business-to-Customer
     * 1 - Document collection
     * 2 - Notification -> receiver -> phone
     * 3 - Hypermarket
     */

    // load shipment service flags
    final String plz = shipment.getReceiver().getPostalCode();
    final String city = shipment.getReceiver().getCity();
    // The standalone tool does no postal code lookup. Its branches below bypass the isLocal check.
    final PostalCode postalCode = isStandaloneToolCall()?null:PostalCode.getPostalCode(plz,city);

    // map services to CIF fields
    for(ShipmentService service : shipmentServices)
    {
      final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());
      boolean isLocal = false; // service enabled for the receiver's postal code
      if (postalCode!=null)
        isLocal = postalCode.isLocalServiceEnabled(serviceCode);

      switch(serviceCode)
      {
        case PAYMENT_BY_RECEIVER:
        case CASH_PREPAID:
          serviceMap.put(ECIFSpecification_V10.EXW, Integer.toString(serviceCode.getIntegerValue()));
          break;
        case STANDARD:
          serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString( serviceCode.getIntegerValue()));
          break;
        // Outside the standalone tool these services are kept only where the receiver's postal
        // code supports them; otherwise they fall back to STANDARD. When several express services
        // are selected, the last one in the array wins.
        case UNTIL_2100:
        case UNTIL_1300:
          if (isStandaloneToolCall())
            serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString( serviceCode.getIntegerValue()));
          else
          {
            if (isLocal)
              serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString( serviceCode.getIntegerValue ()));
            else
              // service not available for receiver's postal code, fall back to standard delivery
              serviceMap.put(ECIFSpecification_V10.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
          }
          break;
        case PERSONAL_DELIVERY:
          serviceMap.put(ECIFSpecification_V10.PDELY, shipment.getPersonalDeliveryName());
          break;
        case DELIVERY_ON_SATURDAY:
          if (isStandaloneToolCall())
            serviceMap.put(ECIFSpecification_V10.SAT_TYP, Integer.toString( serviceCode.getIntegerValue()));
          else
          {
            // Saturday delivery is dropped silently when it is not available locally, and SAT_TYP
            // stays empty.
            if (isLocal)
              serviceMap.put(ECIFSpecification_V10.SAT_TYP, Integer.toString( serviceCode.getIntegerValue ()));
          }
          break;
        case DOCUMENT_COLLECTION:
          serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST), 1, true)); // set position 1 ON
          break;
        case BUSINESS_TO_CUSTOMER:
          serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST), 0, true)); // set position 0 ON
          // This overwrites any DELIVERY_TYPE set from drop box or parcel shop above, because this
          // loop runs after that block.
          entry.put(ECIFSpecification_V10.DELIVERY_TYPE, "13");
          break;
        case HYPERMARKET:
          serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST), 3, true)); // set position 3 ON
          break;
        case NOTIFICATION_RECEIVER_PHONE_AVISO:
          serviceMap.put(ECIFSpecification_V10.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V10.SURCHARGE_FLAG_LIST), 2, true)); // set position 2 ON
          break;
      }
    }
    
    // copy collected service values into the entry
    for ( ECIFSpecification_V10 key: serviceMap.keySet())
      entry.put( key, serviceMap.get(key));

    // set CoD data when there is some positive value defined for current shipment
    if (shipment.getCashOnDeliveryValue()>0)
    {
      // COD fields are written only for a positive amount. For zero or negative amounts COD_VALUE
      // is empty but the attribute still carries EUR.
      entry.put(ECIFSpecification_V10.COD_VALUE, String.format(Locale.US, "%.2f",shipment.getCashOnDeliveryValue()));
      // in abroad exchange use the shipment's currency, otherwise the payment option or EUR
      if ( isAbroadShippingAllowed() )
        entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(shipment.getCashOnDeliveryCurrency()));
      else
      {
        // Only VIAMO and CREDIT_CARD are passed through. Every other payment option is sent as the
        // EUR currency code.
        final ECashOnDeliveryPaymentOption codPaymentOption = ECashOnDeliveryPaymentOption.getValueByNumericCode( shipment.getCashOnDeliveryPaymentOption());
        if ( ECashOnDeliveryPaymentOption.VIAMO == codPaymentOption )
          entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(ECashOnDeliveryPaymentOption.VIAMO.getNumericValue()));
        else
        {
          if ( ECashOnDeliveryPaymentOption.CREDIT_CARD == codPaymentOption )
            entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(ECashOnDeliveryPaymentOption.CREDIT_CARD.getNumericValue()));
          else
            entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(ECashOnDeliveryCurrency.EUR.getNumericValue()));
        }

      }
    }
    else
    {
      entry.put(ECIFSpecification_V10.COD_VALUE, "");
      entry.put(ECIFSpecification_V10.COD_ATTRIBUTE, Integer.toString(ECashOnDeliveryCurrency.EUR.getNumericValue()));
    }
    
    if (shipment.getInsuranceValue()>0)
      entry.put(ECIFSpecification_V10.INSURANCE_VALUE, String.format(Locale.US, "%.2f",shipment.getInsuranceValue()));
    else
      entry.put(ECIFSpecification_V10.INSURANCE_VALUE, "");

    entry.put(ECIFSpecification_V10.REMARK, _internalCleanupString(shipment.getRemark()));
    
    entry.put(ECIFSpecification_V10.PICKUP_REMARK, _internalCleanupString(shipment.getPickupRemark(),35));
    entry.put(ECIFSpecification_V10.DELIVERY_REMARK, _internalCleanupString(shipment.getDeliveryRemark(),35));
    entry.put(ECIFSpecification_V10.FFU, ""); // not used yet

    entry.put(ECIFSpecification_V10.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
    entry.put(ECIFSpecification_V10.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
    entry.put(ECIFSpecification_V10.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
    entry.put(ECIFSpecification_V10.PICK_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
    // calculate delivery time: today at 16:00, moved forward as needed
    Calendar calendar = Calendar.getInstance();
    // The delivery estimate comes from the current clock, not from the shipment. It starts today
    // at 16:00 and is pushed a day at a time by the conditions below.
    calendar.set(Calendar.HOUR_OF_DAY, 16);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    // if today is Friday, move one day forward
    if (DateTimeUtils.isToday(Calendar.FRIDAY))
      calendar.add(Calendar.DAY_OF_MONTH,1);
    // Example: a run on Thursday with pickup Thursday 17:00 and latest pickup Thursday 18:00.
    // Thursday 16:00 is before the pickup, so the date moves to Friday 16:00. That is not before
    // 18:00, so Friday 16:00 stays.
    while (calendar.before(shipment.getPickupOrderTimestamp())) // correct if current estimated day for delivery is before pickup day (e.g. on Friday at 16:00, but master is booked for Friday 17:00) 
      calendar.add(Calendar.DAY_OF_MONTH,1);
    while (calendar.before(shipment.getPickupOrderLatestTimestamp())) // correct if current estimated day for delivery is before latest pickup day (e.g. on Friday at 16:00, but master is booked for Friday 18:00; so correct to Saturday at 16:00)
      calendar.add(Calendar.DAY_OF_MONTH,1);
    entry.put(ECIFSpecification_V10.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(calendar.getTime()));
    entry.put(ECIFSpecification_V10.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(calendar.getTime()));
    entry.put(ECIFSpecification_V10.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(calendar.getTime()));
    entry.put(ECIFSpecification_V10.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(calendar.getTime()));

    // Always empty. getCIF exempts these fields from the missing-value warning.
    entry.put(ECIFSpecification_V10.COD_RETURN_BANK_CODE, "");
    entry.put(ECIFSpecification_V10.COD_RETURN_BANK_ACCOUNT, "");

    // fill "Consumer" section, which is not used here, so leave it empty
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

  /**
   * Helper method for finding if particular service is included in shipment
   * @param shipmentServices - array containing list of services to be searched
   * @param serviceCode - service which is to be found in list
   * @return TRUE if service is found, otherwise FALSE
   */
  private boolean isServiceSelected(ShipmentService[] shipmentServices, EServiceCode serviceCode)
  {
    // Returns false for an empty array, and stops at the first match.
    for ( ShipmentService shipmentService: shipmentServices)
    {
      final EServiceCode currentServiceCode = EServiceCode.getValueOfSafely(shipmentService.getServiceCode());
      if (currentServiceCode.equals(serviceCode))
        return (true);
    }

    return (false);
  }
}
