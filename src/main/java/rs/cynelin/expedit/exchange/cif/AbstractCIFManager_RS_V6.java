/*
 * Builds the version 6 CIF export text for an end-of-day report. createEntry is called once for
 * each shipment's master entry (parcel null) and for each of its parcels. Each call appends a map
 * from ECIFSpecification_V6 fields to strings onto the list returned by getEntriesList(). The maps
 * are filled from the shipment, its receiver and sender, the postal code tables, its services and
 * AppConfiguration flags. getCIF then walks that list and writes one separator-delimited line per
 * map, so every entry must be created before getCIF is called.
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
 * Fixes the CIF version at 6 and the column set at ECIFSpecification_V6 for every entry it builds
 * or writes.
 */
@Deprecated
public abstract class AbstractCIFManager_RS_V6 extends AbstractCIFManager
{

  /**
   * Passes each explicit setting unchanged to the superclass constructor.
   */
  @Deprecated
  public AbstractCIFManager_RS_V6(final EndOfTheDayReport eod_report, final ECountryCode aCountryCode, final int serviceCenterParam,
      final int billingCenterParam, final boolean demoVersionParam, final boolean storeDeletedParcelsParam)
  {
    super(eod_report, aCountryCode, serviceCenterParam, billingCenterParam, demoVersionParam, storeDeletedParcelsParam);
  }

  /** Takes every value, the customer too, from the descriptor. */
  public AbstractCIFManager_RS_V6(final EndOfTheDayReport eod_report, final CIFManagerDescriptor cifManagerDescriptor)
  {
    super(eod_report, cifManagerDescriptor);
  }

  @Override
  public int getCIFVersion()
  {
    return 6;
  }

  @Override
  public String getCIF(final ECIFFormat aCIFFormat, final boolean bIncludeHeader)
  {
    StringBuffer strCIF = new StringBuffer();
    // In demo mode the output is only the fixed message, with no version line, header or entries.
    if (isDemoVersion())
    {
      strCIF.append(Messages.CIFManager_62);
      return strCIF.toString();
    }
    /* CIF Version */
    strCIF.append(getCIFVersionFormatted()).append("\r\n");
    // The format's separator splits the fields and is also replaced inside values further down.
    final char cCIFSeparator = aCIFFormat.getSeparator();

    if (bIncludeHeader)
    {
      // Header and data rows both iterate values() in enum declaration order, so the order of the
      // enum constants is the column order and the columns line up.
      for (final ECIFSpecification_V6 e : ECIFSpecification_V6.values())
      {
        strCIF.append(e.getHeader()).append(cCIFSeparator);
      }
      // Each header is followed by a separator, so the last character is that trailing separator,
      // which is dropped before the line break.
      strCIF.setLength(strCIF.length() - 1); // delete latest cCIFSeparator
      strCIF.append("\r\n");
    }

    for (final Map<ICIFSpecification, String> entry : getEntriesList())
    {
      for (final ECIFSpecification_V6 aCIFSpecification : ECIFSpecification_V6.values())
      {
        final String strEntries = entry.get(aCIFSpecification);
        // A missing field still writes its separator, which keeps the column count, and logs the
        // field name as a warning. For example, a null REF2 between "A" and "B" gives "A;;B" with
        // a ';' separator.
        if (strEntries == null)
        {
          strCIF.append(cCIFSeparator);
          AppUtils.getLogger().logWarning("[ACMGV6RS]: " + aCIFSpecification.name(), true);
        }
        else
        {
          // Separator characters inside a value become commas so the value cannot split into extra
          // columns: with ';' the value "X;Y" is written as "X,Y".
          strCIF.append(strEntries.replace(cCIFSeparator, ',')).append(cCIFSeparator);
        }
      }
      // Drops the separator after the last field, so each row ends with its final value followed
      // by CRLF.
      strCIF.setLength(strCIF.length() - 1); // delete latest cCIFSeparator
      strCIF.append("\r\n");
    }
    return strCIF.toString();
  }

  @Override
  protected void createEntry(final Shipment shipment, //
      final String masterTrackingCodeBase, //
      final Packet parcel, //
      final int numberOfCollisHeader, //
      final int numberOfCollisReal //
  )
  {
    final ShipmentService[] shipmentServices = shipment.getShipmentServicesArray();

    // Fields may be put in any order because getCIF reads them back in enum order; a later put to
    // the same key replaces the earlier value.
    final Map<ICIFSpecification, String> entry = new HashMap<>();
    // The map is added before it is filled, and the list holds the same map object, so every put
    // below shows up in the exported entry.
    getEntriesList().add(entry);
    // A null parcel marks the master entry for the whole shipment; otherwise the entry describes
    // one parcel.
    final boolean isMaster = parcel == null;
    final boolean isSingle = numberOfCollisReal == 1;
    final Customer receiver = shipment.getReceiver();
    final Customer sender = shipment.getShipper();
    double dCurrentWeight = 0.0;

    entry.put(ECIFSpecification_V6.COUNTRY_CODE, String.format("%03d", getCountryCode().getNumericCountryCode()));
    entry.put(ECIFSpecification_V6.CENTER, String.format("%03d", getServiceCenter()));
    entry.put(ECIFSpecification_V6.PARCEL_NO, isMaster ? masterTrackingCodeBase : parcel.getTrackingCodeBase());
    entry.put(ECIFSpecification_V6.CUST_CENTER, String.format("%03d", getBillingCenter()));
    // The customer number is zero-padded to six digits, so 1101 becomes "001101".
    entry.put(ECIFSpecification_V6.CUSTOMER_NO, String.format("%06d", getCargoNetID()));
    // The master carries the header colli count, while each parcel entry counts as 1.
    entry.put(ECIFSpecification_V6.NUMBER_OF_COLIS, String.format("%d", isMaster ? numberOfCollisHeader : 1));
    final EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
    entry.put(ECIFSpecification_V6.DIM_UNIT, billingOption.getExternalCode());

    // Runs before any notification field is read further down, including by setNotificationParams.
    ShipmentNotificationHelper.FixNotificationFields(shipment);

    // determine DIM_CNT depends on billing option - weight, nr packages, value
    switch(billingOption)
    {
      // For the count-based billing options, DIM_CNT is the header colli count on the master and 1
      // on a parcel.
      case NUMBER_OF_PALETTES:
      case NUMBER_OF_PACKAGES:
      case WEIGHT_PER_INSTANCE:
      {
        entry.put(ECIFSpecification_V6.DIM_CNT, String.format(Locale.US, "%d", isMaster ? numberOfCollisHeader : 1));
        break;
      }
      // A negative bill base value becomes 0. A parcel first gets its share of the value, then any
      // parcel of a multi-colli shipment is set to 0 below. With a value of 90 and 3 colli, the
      // master gets "90.00" and each parcel "0.00"; with a single colli, the parcel gets 90/1 =
      // "90.00".
      case VALUE:
      {
        dCurrentWeight = shipment.getBillBaseValue();
        if (dCurrentWeight < 0.0)
        {
          dCurrentWeight = 0.0;
        }
        else
        {
          if (!isMaster && numberOfCollisReal > 0)
          {
            dCurrentWeight = dCurrentWeight / numberOfCollisReal;
          }
        }
        if (!isMaster && !isSingle)
        {
          dCurrentWeight = 0;
        }
        entry.put(ECIFSpecification_V6.DIM_CNT, String.format(Locale.US, "%.2f", dCurrentWeight));
        break;
      }
      // A non-positive weight becomes 0.01 per colli, so the master gets 0.01 × real count. A
      // positive weight is split evenly across parcels. In multi-colli shipments the configuration
      // flags can zero the master or the parcel value. Example: 9 kg and 3 colli gives a master of
      // "9.00" and parcels of "3.00" each, unless the matching flag is off, in which case that
      // value is "0.00".
      case WEIGHT:
      {
        dCurrentWeight = shipment.getTotalWeight();
        if (dCurrentWeight <= 0.00)
        {
          if (isMaster)
          {
            dCurrentWeight = 0.01 * numberOfCollisReal;
          }
          else
          {
            dCurrentWeight = 0.01;
          }
        }
        else
        {
          if (!isMaster && numberOfCollisReal > 0)
          {
            dCurrentWeight = dCurrentWeight / numberOfCollisReal;
          }
        }
        if (isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster())
        {
          dCurrentWeight = 0.0;
        }
        if (!isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave())
        {
          dCurrentWeight = 0.0;
        }
        entry.put(ECIFSpecification_V6.DIM_CNT, String.format(Locale.US, "%.2f", dCurrentWeight));
        break;
      }
      // Other billing options put no DIM_CNT, so getCIF writes an empty field there and logs a
      // warning.
      default:
      {
        break;
      }
    }

    // PARCEL_KG is set for every billing option. It differs from the WEIGHT branch in two ways:
    // the minimum applies to weights up to 0.01 inclusive, and the master is zeroed only when the
    // real count exceeds 1. Example: 0.01 kg with 2 colli gives a master of "0.02" and parcels of
    // "0.01".
    dCurrentWeight = shipment.getTotalWeight();
    if (dCurrentWeight <= 0.01)
    {
      if (isMaster)
      {
        dCurrentWeight = 0.01 * numberOfCollisReal;
      }
      else
      {
        dCurrentWeight = 0.01;
      }
    }
    else
    {
      if (!isMaster && numberOfCollisReal > 0)
      {
        dCurrentWeight = dCurrentWeight / numberOfCollisReal;
      }
    }
    if (isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnMaster() && (numberOfCollisReal > 1))
    {
      dCurrentWeight = 0.0;
    }
    if (!isMaster && !isSingle && !AppConfiguration.getInstance().isSetCIFWeightOnSlave())
    {
      dCurrentWeight = 0.0;
    }
    entry.put(ECIFSpecification_V6.PARCEL_KG, String.format(Locale.US, "%.2f", dCurrentWeight));

    // Receiver Data
    entry.put(ECIFSpecification_V6.C_NAME, (_internalCleanupString(receiver.getName())));
    // When abroad shipping is allowed, the receiver's own country is used; otherwise the manager's
    // country is used.
    if (isAbroadShippingAllowed())
    {
      entry.put(ECIFSpecification_V6.C_LPFX, ECountryCode.getValueOfSafely(receiver.getCountryCode()).getCountryCodeAbbrev());
    }
    else
    {
      entry.put(ECIFSpecification_V6.C_LPFX, getCountryCode().getCountryCodeAbbrev());
    }
    // The standalone tool skips the postal table and writes the raw values. Otherwise a matching
    // table entry supplies the postal code and city, and the raw values are used only when no
    // entry is found.
    if (isStandaloneToolCall())
    {
      entry.put(ECIFSpecification_V6.C_PLZ, receiver.getPostalCode());
      entry.put(ECIFSpecification_V6.C_ORT, receiver.getCity());
    }
    else
    {
      final PostalCode receiverPostalCode = PostalCode.getPostalCode(receiver.getPostalCode(), receiver.getCity(), true);
      if (receiverPostalCode != null)
      {
        entry.put(ECIFSpecification_V6.C_PLZ, receiverPostalCode.getPostalCode());
        entry.put(ECIFSpecification_V6.C_ORT, receiverPostalCode.getCity());
      }
      else
      {
        entry.put(ECIFSpecification_V6.C_PLZ, receiver.getPostalCode());
        entry.put(ECIFSpecification_V6.C_ORT, receiver.getCity());
      }
    }
    entry.put(ECIFSpecification_V6.C_STR, (_internalCleanupString(receiver.getAddress())));
    // The phone number and the GSM number are joined with ", " into one telephone field.
    entry.put(ECIFSpecification_V6.C_TEL, StringUtils.join(new String[]
      {
        formatPhoneNr(receiver.getPhoneNr()), formatPhoneNr(receiver.getGsmTel())
      }, ", ", true, true));
    entry.put(ECIFSpecification_V6.C_FAX, formatPhoneNr(receiver.getFaxNr()));
    setNotificationParams(entry, shipment);
    // Sender Data
    entry.put(ECIFSpecification_V6.S_NAME, (_internalCleanupString(sender.getName())));
    // The sender country is always the manager's own country, whatever the sender record holds.
    entry.put(ECIFSpecification_V6.S_LPFX, getCountryCode().getCountryCodeAbbrev());
    if (isStandaloneToolCall())
    {
      entry.put(ECIFSpecification_V6.S_PLZ, sender.getPostalCode());
      entry.put(ECIFSpecification_V6.S_ORT, sender.getCity());
    }
    else
    {
      final PostalCode senderPostalCode = PostalCode.getPostalCode(sender.getPostalCode(), sender.getCity(), true);
      if (senderPostalCode != null)
      {
        entry.put(ECIFSpecification_V6.S_PLZ, senderPostalCode.getPostalCode());
        entry.put(ECIFSpecification_V6.S_ORT, senderPostalCode.getCity());
      }
      else
      {
        entry.put(ECIFSpecification_V6.S_PLZ, sender.getPostalCode());
        entry.put(ECIFSpecification_V6.S_ORT, sender.getCity());
      }
    }
    entry.put(ECIFSpecification_V6.S_STR, _internalCleanupString(sender.getAddress()));
    entry.put(ECIFSpecification_V6.S_TEL, formatPhoneNr(sender.getPhoneNr()));
    entry.put(ECIFSpecification_V6.S_FAX, formatPhoneNr(sender.getFaxNr()));
    // Shipment Data
    entry.put(ECIFSpecification_V6.REF1_AND_SHIPMT_ID, _internalCleanupString(shipment.getReference1()));
    entry.put(ECIFSpecification_V6.INTL_REF, _internalCleanupString(shipment.getInternationalReference()));
    entry.put(ECIFSpecification_V6.REF2, _internalCleanupString(shipment.getReference2()));
    entry.put(ECIFSpecification_V6.REF3, _internalCleanupString(shipment.getReference3()));
    // The currency field is always written as "0".
    entry.put(ECIFSpecification_V6.CURRENCY, Integer.toString(0));
    /* Service type Data */
    final Map<ECIFSpecification_V6, String> serviceMap = new HashMap<>();
    serviceMap.put(ECIFSpecification_V6.EXPRESS_TYP, "");
    serviceMap.put(ECIFSpecification_V6.SAT_TYP, "");
    serviceMap.put(ECIFSpecification_V6.EXW, "");
    serviceMap.put(ECIFSpecification_V6.CARGO, "");
    serviceMap.put(ECIFSpecification_V6.PDELY, "");
    serviceMap.put(ECIFSpecification_V6.PICKUPFLAG, "-");
    serviceMap.put(ECIFSpecification_V6.SURCHARGE_FLAG_LIST, "--");

    final String plz = shipment.getReceiver().getPostalCode();
    final String city = shipment.getReceiver().getCity();
    // receiver postal code, used to check which local services are available
    final PostalCode postalCode = isStandaloneToolCall() ? null : PostalCode.getPostalCode(plz, city);
    for (final ShipmentService service : shipmentServices)
    {
      final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());
      // defaults
      boolean localServiceEnabled = false;
      // fix service according to postal code tables
      if (postalCode != null)
      {
        localServiceEnabled = postalCode.isLocalServiceEnabled(serviceCode);
      }
      switch(serviceCode)
      {
        // Both payment options write to the same EXW column, so the later one in the array wins.
        case PAYMENT_BY_RECEIVER:
        case CASH_PREPAID:
        {
          serviceMap.put(ECIFSpecification_V6.EXW, Integer.toString(serviceCode.getIntegerValue()));
          break;
        }
        case STANDARD:
        {
          serviceMap.put(ECIFSpecification_V6.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
          break;
        }
        // A local pickup sets "x". A regular pickup order sets "+" and also queues the shipment
        // for postprocessing under its service code.
        case PICKUP_ORDER_LOCAL:
        {
          serviceMap.put(ECIFSpecification_V6.PICKUPFLAG, "x");
          break;
        }
        case PICKUP_ORDER:
        {
          serviceMap.put(ECIFSpecification_V6.PICKUPFLAG, "+");
          putShipmentForPostprocessingByService(serviceCode, shipment);
          break;
        }
        case UNTIL_1300:
        case UNTIL_2100:
        {
          // Outside the standalone tool, a timed express service the postal code does not enable
          // locally is written as STANDARD. This also applies when no postal entry was found.
          if (isStandaloneToolCall())
          {
            serviceMap.put(ECIFSpecification_V6.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
          }
          else
          {
            if (localServiceEnabled)
            {
              serviceMap.put(ECIFSpecification_V6.EXPRESS_TYP, Integer.toString(serviceCode.getIntegerValue()));
            }
            else
            {
              serviceMap.put(ECIFSpecification_V6.EXPRESS_TYP, Integer.toString(EServiceCode.STANDARD.getIntegerValue()));
            }
          }
          break;
        }
        case PERSONAL_DELIVERY:
        {
          serviceMap.put(ECIFSpecification_V6.PDELY, shipment.getPersonalDeliveryName());
          break;
        }
        // Without local enablement, SAT_TYP keeps its empty default outside the standalone tool.
        case DELIVERY_ON_SATURDAY:
        {
          if (isStandaloneToolCall())
          {
            serviceMap.put(ECIFSpecification_V6.SAT_TYP, Integer.toString(serviceCode.getIntegerValue()));
          }
          else
          {
            if (localServiceEnabled)
            {
              serviceMap.put(ECIFSpecification_V6.SAT_TYP, Integer.toString(serviceCode.getIntegerValue()));
            }
          }
          break;
        }
        case DOCUMENT_COLLECTION:
        {
          // Each surcharge call starts from the current list value, so a document collection and a
          // business-to-customer service in one shipment both pass through modifySurchargeList,
          // with indexes 1 and 0.
          serviceMap.put(ECIFSpecification_V6.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V6.SURCHARGE_FLAG_LIST), 1, true));
          break;
        }
        case BUSINESS_TO_CUSTOMER:
        {
          serviceMap.put(ECIFSpecification_V6.SURCHARGE_FLAG_LIST, modifySurchargeList(serviceMap.get(ECIFSpecification_V6.SURCHARGE_FLAG_LIST), 0, true));
          break;
        }
        case DROPBOX_DELIVERY:
        {
          // Dropbox and parcel shop deliveries replace the receiver name put earlier with the
          // receiver's contact person.
          entry.put(ECIFSpecification_V6.C_NAME, _internalCleanupString(receiver.getContactPerson()));
          break;
        }
        case PARCEL_SHOP:
        {
          entry.put(ECIFSpecification_V6.C_NAME, _internalCleanupString(receiver.getContactPerson()));
          break;
        }
        default:
        {
          break;
        }
      }
    }
    // The service columns are copied into the entry only after every service has been processed.
    for (final ECIFSpecification_V6 specification : serviceMap.keySet())
    {
      entry.put(specification, serviceMap.get(specification));
    }
    /* Cash on Delivery (COD) */
    if (shipment.getCashOnDeliveryValue() > 0)
    {
      entry.put(ECIFSpecification_V6.COD_VALUE, String.format(Locale.US, "%.2f", shipment.getCashOnDeliveryValue()));
    }
    else
    {
      entry.put(ECIFSpecification_V6.COD_VALUE, "");
    }
    /* Insurance */
    if (shipment.getInsuranceValue() > 0)
    {
      entry.put(ECIFSpecification_V6.INSURANCE_VALUE, String.format(Locale.US, "%.2f", shipment.getInsuranceValue()));
    }
    else
    {
      entry.put(ECIFSpecification_V6.INSURANCE_VALUE, "");
    }
    /* data for pickup */
    entry.put(ECIFSpecification_V6.REMARK, _internalCleanupString(shipment.getRemark()));
    // The pickup and delivery remarks pass a limit of 35 to the cleanup call, while REMARK uses
    // the call without a limit.
    entry.put(ECIFSpecification_V6.PICKUP_REMARK, _internalCleanupString(shipment.getPickupRemark(), 35));
    entry.put(ECIFSpecification_V6.DELIVERY_REMARK, _internalCleanupString(shipment.getDeliveryRemark(), 35));
    // FFU is always written empty.
    entry.put(ECIFSpecification_V6.FFU, "");
    entry.put(ECIFSpecification_V6.PICK_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
    entry.put(ECIFSpecification_V6.PICK_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderTimestamp().getTime()));
    entry.put(ECIFSpecification_V6.PICK_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
    entry.put(ECIFSpecification_V6.PICK_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(shipment.getPickupOrderLatestTimestamp().getTime()));
    // delivery at 16:00, moved forward by a day for Friday and for each pickup timestamp after it
    final Calendar dateTry = Calendar.getInstance();
    // The delivery date starts as today at 16:00:00 in the default time zone.
    dateTry.set(Calendar.HOUR_OF_DAY, 16);
    dateTry.set(Calendar.MINUTE, 0);
    dateTry.set(Calendar.SECOND, 0);
    if (DateTimeUtils.isToday(Calendar.FRIDAY))
    {
      dateTry.add(Calendar.DAY_OF_MONTH, 1);
    }
    // These checks run in sequence on the already moved date. Example: on Monday, with pickup
    // Tuesday 10:00 and latest pickup Tuesday 18:00, the date becomes Tuesday 16:00 and then
    // Wednesday 16:00. Each check repeats until the date is no longer before its pickup time.
    while (dateTry.before(shipment.getPickupOrderTimestamp()))
    {
      dateTry.add(Calendar.DAY_OF_MONTH, 1);
    }
    while (dateTry.before(shipment.getPickupOrderLatestTimestamp()))
    {
      dateTry.add(Calendar.DAY_OF_MONTH, 1);
    }
    // All four delivery fields come from the same instant, so the delivery window starts and ends
    // at the same time.
    entry.put(ECIFSpecification_V6.DELY_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(dateTry.getTime()));
    entry.put(ECIFSpecification_V6.DELY_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(dateTry.getTime()));
    entry.put(ECIFSpecification_V6.DELY_END_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(dateTry.getTime()));
    entry.put(ECIFSpecification_V6.DELY_END_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(dateTry.getTime()));
    // special case for customer 1101: light value-billed shipments use postal code 11991 for receiver and sender
    if (getReport().getUserProfile().getCargoNetID() == 1101)
    {
      // This check reads the report's user profile ID, not getCargoNetID(). It runs last, so it
      // replaces the postal codes and cities set above.
      if (shipment.getTotalWeight() <= 0.35)
      {
        if (billingOption == EBillingOption.VALUE)
        {
          // The limit allows bill values up to about 4269.23: a value of 4000 gives 104 and
          // qualifies, while 5000 gives 130 and does not.
          if (shipment.getBillBaseValue() * 0.026 <= 111)
          {
            final PostalCode postalCodeObj = PostalCode.getPostalCodeObject(Integer.toString(11991));
            // If 11991 is not in the table, the earlier receiver and sender values stay unchanged.
            if (postalCodeObj != null)
            {
              entry.put(ECIFSpecification_V6.C_PLZ, postalCodeObj.getPostalCode());
              entry.put(ECIFSpecification_V6.C_ORT, postalCodeObj.getCity());
              entry.put(ECIFSpecification_V6.S_PLZ, postalCodeObj.getPostalCode());
              entry.put(ECIFSpecification_V6.S_ORT, postalCodeObj.getCity());
            }
          }
        }
      }
    }
  }

  /**
   * Merges the receiver and sender notification types into one combined type. Both NONE gives
   * NONE; only GSM and NONE gives GSM; only EMAIL and NONE gives EMAIL; any other pair gives BOTH.
   * The receiver's unused channels get the placeholders "X" for GSM and "@" for email, and the
   * sender's unused channels stay empty. Example: receiver EMAIL and sender GSM give BOTH,
   * receiver GSM "X", the receiver's email, the sender's GSM and an empty sender email.
   */
  private void setNotificationParams(final Map<ICIFSpecification, String> entry, final Shipment shipment)
  {
    final Customer receiver = shipment.getReceiver();
    final Customer sender = shipment.getShipper();
    ENotificationType rvrNotificationT = ENotificationType.getValueOfSafely(receiver.getNotificationType());
    ENotificationType sndNotificationT = ENotificationType.getValueOfSafely(sender.getNotificationType());
    if (ENotificationType.NONE.equals(rvrNotificationT) && ENotificationType.NONE.equals(sndNotificationT))
    {
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.NONE.getServiceCode()));
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_GSM, "");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_GSM, "");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_EMAIL, "");
      // Even with no notification, the receiver's email is still written.
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_EMAIL, _internalCleanupString(receiver.getEmail()));
    }
    else if ((ENotificationType.GSM.equals(rvrNotificationT) && ENotificationType.NONE.equals(sndNotificationT))
        || (ENotificationType.NONE.equals(rvrNotificationT) && ENotificationType.GSM.equals(sndNotificationT))
        || (ENotificationType.GSM.equals(rvrNotificationT) && ENotificationType.GSM.equals(sndNotificationT)))
    {
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.GSM.getServiceCode()));
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_GSM, ENotificationType.GSM.equals(rvrNotificationT) ? formatPhoneNr(receiver.getGsmTel()) : "X");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_GSM, ENotificationType.GSM.equals(sndNotificationT) ? formatPhoneNr(shipment.getSenderNotificationGSM()) : "");
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_EMAIL, "");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_EMAIL, "");
    }
    else if ((ENotificationType.EMAIL.equals(rvrNotificationT) && ENotificationType.NONE.equals(sndNotificationT))//
        || (ENotificationType.NONE.equals(rvrNotificationT) && ENotificationType.EMAIL.equals(sndNotificationT))//
        || (ENotificationType.EMAIL.equals(rvrNotificationT) && ENotificationType.EMAIL.equals(sndNotificationT)))
    {
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.EMAIL.getServiceCode()));
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_GSM, "");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_GSM, "");
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(rvrNotificationT) ? _internalCleanupString(receiver.getEmail()) : "@");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(sndNotificationT) ? _internalCleanupString(shipment.getSenderNotificationEmail())
          : "");
    }
    else
    {
      // Pairs that mix GSM and EMAIL, or that hold any type outside NONE, GSM and EMAIL, fall
      // through to BOTH.
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_TYPE, String.format("%d", ENotificationType.BOTH.getServiceCode()));
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_GSM, ENotificationType.GSM.equals(rvrNotificationT) ? formatPhoneNr(receiver.getGsmTel()) : "X");
      entry.put(ECIFSpecification_V6.C_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(rvrNotificationT) ? _internalCleanupString(receiver.getEmail()) : "@");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_GSM, ENotificationType.GSM.equals(sndNotificationT) ? formatPhoneNr(shipment.getSenderNotificationGSM()) : "");
      entry.put(ECIFSpecification_V6.S_NOTIFICATION_EMAIL, ENotificationType.EMAIL.equals(sndNotificationT) ? _internalCleanupString(shipment.getSenderNotificationEmail())
          : "");
    }
  }
}
