/*
 * Merges a report with several valid shipments into one combined CIF shipment followed by its
 * parcel entries. parseReport counts shipments not invalidated and keeps a clone of the last one;
 * if there is at most one, single-shipment mode makes createEntry a pure pass-through to
 * AbstractCIFManager_RS_V10. Otherwise a super-master entry with summed weight, value and parcel
 * count is created before the base parsing runs, and the final createEntry override filters each
 * base-class call.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class CIFManager_RS_SingleShipment_V10 extends AbstractCIFManager_RS_V10 {

    /**
     * True only during the super-master call in parseReport; it lets that parcel-less entry pass
     * and keeps its value.
     */
    private boolean m_isSuperMasterRecord = false;
    private boolean m_isSingleShipmentReport = false;

    public CIFManager_RS_SingleShipment_V10(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
        // false is always passed for storeDeletedParcels, whatever the caller gives.
        super(report, countryCode, serviceCenter, billingCenter, demoVersion, false);
    }

    @Override
    protected boolean isSetCIFExcludeInvalidatedShipments() {
        return true;
    }

    @Override
    protected void parseReport() {
        int shipmentsCount = 0;
        Shipment superMaster = null;

        for (Shipment shipment : getReport().getShipmentArray()) {
            if (isSetCIFExcludeInvalidatedShipments() && shipment.getInvalidated()) {
                continue;
            }

            shipmentsCount++;
            superMaster = (Shipment) DataTypesFactory.clone(shipment);
        }

        if (shipmentsCount <= 1) {
            setSingleShipmentReport(true);
            super.parseReport();
            return;
        }

        if (superMaster != null) {
            double totalWeight = 0;
            double totalValue = 0;
            int parcelsCnt = 0;

            // Example: two valid shipments of 4 and 6 kg, one billed by VALUE at 200, with 3 and 2
            // packets not invalidated, give an entry of 10 kg, value 200 and 5 parcels.
            // Invalidated shipments are not skipped here, so they add weight and value too.
            for (Shipment shipment : getReport().getShipmentArray()) {
                totalWeight += shipment.getTotalWeight();

                EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
                if (EBillingOption.VALUE.equals(billingOption)) {
                    totalValue += shipment.getBillBaseValue();
                }

                for (Packet packet : shipment.getPacketsArray()) {
                    if (!packet.getInvalidated()) {
                        parcelsCnt++;
                    }
                }
            }

            superMaster.setNumberOfCollis(parcelsCnt);
            superMaster.setBillBaseType(EBillingOption.VALUE.getName());
            superMaster.setBillBaseValue(totalValue);
            superMaster.setTotalWeight(totalWeight);

            setSuperMasterRecord(true);
            createEntry(superMaster, "0", null, parcelsCnt, parcelsCnt);
            setSuperMasterRecord(false);
        }

        super.parseReport();
    }

    @Override
    protected final void createEntry(Shipment shipment, String masterTrackingCodeBase, Packet parcel, int numberOfCollisHeader,
                               int numberOfCollisReal) {
        if (isSingleShipmentReport()) {
            super.createEntry(shipment, masterTrackingCodeBase, parcel, numberOfCollisHeader, numberOfCollisReal);
            return;
        }

        // Outside single-shipment mode the base class's parcel-less calls are discarded; for
        // parcel entries a VALUE bill base is set to 0 so the combined value is only counted on
        // the super-master.
        if (parcel == null && !isSuperMasterRecord()) {
            return;
        }

        if (!isSuperMasterRecord()) {
            EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
            if (EBillingOption.VALUE.equals(billingOption)) {
                shipment.setBillBaseValue(0);
            }
        }
        
        super.createEntry(shipment, masterTrackingCodeBase, parcel, numberOfCollisHeader, numberOfCollisReal);
    }

    private void setSuperMasterRecord(boolean isSuperMasterRecord) {
        m_isSuperMasterRecord = isSuperMasterRecord;
    }

    private boolean isSuperMasterRecord() {
        return m_isSuperMasterRecord;
    }

    private void setSingleShipmentReport(boolean isSingleShipmentReport) {
        m_isSingleShipmentReport = isSingleShipmentReport;
    }

    private boolean isSingleShipmentReport() {
        return m_isSingleShipmentReport;
    }
}
