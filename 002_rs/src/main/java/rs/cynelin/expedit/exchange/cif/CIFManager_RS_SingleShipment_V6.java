/*
 * Sends a report holding several valid shipments as one combined CIF shipment. parseReport first
 * counts shipments not invalidated; with at most one it switches to single-shipment mode and the
 * base class emits entries untouched. Otherwise it emits a summed super-master entry, then runs
 * the base parsing, whose createEntry calls pass through the final override here and are filtered
 * by the two mode flags.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

@Deprecated
public class CIFManager_RS_SingleShipment_V6 extends AbstractCIFManager_RS_V6 {

    /**
     * Raised only around the super-master call, so createEntry can tell that parcel-less entry
     * apart from the base class's own ones.
     */
    private boolean m_isSuperMasterRecord = false;
    private boolean m_isSingleShipmentReport = false;

    @Deprecated
    public CIFManager_RS_SingleShipment_V6(EndOfTheDayReport report, ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
        // The storeDeletedParcels argument is ignored; false is always passed up.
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

        // Example: weights 2, 3 and 5, VALUE bill bases 100 and 50, and 4 packets not invalidated
        // give one entry with weight 10, value 150 and 4 parcels under master code "0". This loop
        // does not skip invalidated shipments, so their weight and value are summed too.
        if (superMaster != null) {
            double totalWeight = 0;
            double totalValue = 0;
            int parcelsCnt = 0;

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

        // Entries without a parcel are dropped, leaving the super-master as the only one; parcel
        // entries of VALUE-billed shipments get their bill base value zeroed so the total is
        // carried only once.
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
