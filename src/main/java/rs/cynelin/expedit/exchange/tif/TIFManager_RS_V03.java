/*
 * Builds a version-3 tracking interchange text for sealed shipments. createEntry turns each sealed
 * parcel into a map keyed by ETIFSpecification_V03 fields and appends it to the inherited entries
 * list. getTIF later walks that list and writes one separator-delimited line per entry, after a
 * version line and an optional header row. Columns follow the declared order of the enum
 * constants, so an entry lacking a field yields an empty column rather than a shifted row. In demo
 * mode the whole output is replaced by a fixed message.
 */
package rs.cynelin.expedit.exchange.tif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.TrackingCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.exchange.i18n.Messages;

public class TIFManager_RS_V03 extends AbstractTIFManager
{
    public TIFManager_RS_V03(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion)
    {
        super(report, countryCode, serviceCenter, billingCenter, demoVersion);
    }

    @Override
    public int getTIFVersion()
    {
        // Reports version 3, the same version whose ETIFSpecification_V03 columns getTIF writes.
        return 3;
    }

    @Override
    public String getTIF(ECIFFormat extension, boolean withHeader)
    {
        StringBuffer buffer = new StringBuffer();

        // Demo mode returns only the message: no version line, no header and no entries.
        if (isDemoVersion())
        {
            buffer.append(Messages.CIFManager_62);
            return buffer.toString();
        }
        
        // The version line always comes first and always ends in CRLF, whatever the separator.
        buffer.append(this.getTIFVersionFormatted()).append("\r\n");
        
        char separator = extension.getSeparator();
        
        if (withHeader)
        {
            for (ETIFSpecification_V03 value: ETIFSpecification_V03.values())
            {
                buffer.append(value.getHeader()).append(separator);
            }
            
            // Drops the trailing separator left by the loop; with headers A, B, C and ';' the row
            // "A;B;C;" becomes "A;B;C".
            buffer.setLength(buffer.length()-1);
            
            buffer.append("\r\n");
        }
        
        // Output all entries:
        
        for (Map<ITIFSpecification, String> entry: this.getEntriesList())
        {
            // Iterating the enum instead of the HashMap, which has no order, keeps every row
            // aligned with the header columns.
            for (ETIFSpecification_V03 value: ETIFSpecification_V03.values())
            {
                String t = entry.get(value);
                
                // A missing field still writes a separator so that later columns keep their
                // positions.
                if (t==null)
                {
                    buffer.append(separator);
                }
                else
                {
                    // A separator inside a value is turned into a comma so the value cannot split
                    // into two columns; this changes nothing when the separator is already a
                    // comma.
                    t = t.replace(separator,',');
                    buffer.append(t).append(separator);
                }
            }
                
            buffer.setLength(buffer.length()-1);
            buffer.append("\r\n");
        }

        return buffer.toString();
    }

    @Override
    protected void createEntry(Shipment shipment, Packet parcel)
    {
        // Null input adds no entry and no empty row.
        if (parcel==null || shipment==null)
            return;

        // Unsealed shipments produce no entry at all.
        if (shipment.getSealed() == false)
        {
            // Do not add to TIF if shipment is not sealed:
            
            return;
        }
        
        Map<ITIFSpecification, String> entry = new HashMap<ITIFSpecification, String>();
        
        // The map is added before it is filled; the list holds this same map, so the puts below
        // still end up in the output.
        this.getEntriesList().add(entry);

        TrackingCode trackingCode = ShipmentUtils.getTrackingCodeForParcel(parcel);
        
        // Uses the center from the parcel's tracking code when that code is valid; otherwise it
        // uses the manager's service center padded to three digits, e.g. 11 becomes "011".
        String parcelCenter = (trackingCode!=null && trackingCode.isValid()) ?  trackingCode.getCenterAsString() : String.format("%03d", this.getServiceCenter());

        // Three-digit country code, then center, then the parcel's base code; country 688 with
        // center "011" gives "688011" followed by the base.
        String trackingCodeFormatted = String.format(
                "%03d%s%s", 
                this.getCountryCode().getNumericCountryCode(),
                parcelCenter,
                parcel.getTrackingCodeBase()
                );        
        
        // Add full tracking code:
        
        entry.put(ETIFSpecification_V03.PARCEL_TRACKING_CODE_FULL, trackingCodeFormatted);

        // Add other fields:
        
        entry.put(ETIFSpecification_V03.EXTERNAL_REFERENCE_ID, "");
        // Empty strings and absent keys both end up as empty columns in getTIF.
        entry.put(ETIFSpecification_V03.EXTERNAL_REFERENCE_TYPE, "");
        entry.put(ETIFSpecification_V03.BILLING_CENTER, "");
        entry.put(ETIFSpecification_V03.CUSTOMER_ID, "");
        // Date and time both come from the report's delivery timestamp, so every entry of one
        // report carries the same event moment.
        entry.put(ETIFSpecification_V03.EVENT_DATE, DateTimeUtils.DATE_FORMAT_INTERNAL.format(this.getReport().getDeliveryTimestamp().getTime()));
        entry.put(ETIFSpecification_V03.EVENT_TIME, DateTimeUtils.TIME_FORMAT_INTERNAL.format(this.getReport().getDeliveryTimestamp().getTime()));
        entry.put(ETIFSpecification_V03.EVENT_TYPE, Integer.toString(ETIFEventType.SEAL.getEventTypeID()));
        entry.put(ETIFSpecification_V03.EVENT_COUNTRY_CODE, Integer.toString(this.getCountryCode().getNumericCountryCode()));
        // Reuses the same center that went into the full tracking code, so the location matches
        // the code's center digits.
        entry.put(ETIFSpecification_V03.EVENT_LOCATION_IE_CENTER_NUMBER, parcelCenter);
        entry.put(ETIFSpecification_V03.EVENT_USER, "ADMIN");
        
        // Event text carries the external barcode of the seal:
        
        entry.put(ETIFSpecification_V03.EVENT_TEXT, shipment.getSealExternalBarcode());
    }
}
