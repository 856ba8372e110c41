/*
 * Deprecated V6 form of the single-shipment export. When more than one valid shipment exists, it
 * writes one summed super-master entry and then parcel entries only. parseReport sets the flags
 * that the final createEntry reads. A report with at most one valid shipment goes straight to
 * AbstractCIFManager_RS_V6.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;

@Deprecated
public class CIFManager_RS_SingleShipment_V6 extends AbstractCIFManager_RS_V6 {

	/*
	 * MEMBERS
	 */

	private boolean	m_isSuperMasterRecord	= false;
	private boolean	m_isSingleShipmentReport= false;

	/*
	 * CONSTRUCTORS
	 */

	@Deprecated
	public CIFManager_RS_SingleShipment_V6(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}

	/*
	 * IMPLEMENTATION
	 */

	@Override
	protected boolean isSetCIFExcludeInvalidatedShipments() {
		// Always true, so invalidated shipments are neither counted nor picked as the super-master
		// template.
		return true;
	}

	@Override
	protected void parseReport() {
		int shipmentsCount = 0;
		Shipment superMaster = null;
		for (Shipment shipment : getReport().getShipmentArray()) {
			if (!isSetCIFExcludeInvalidatedShipments() || !shipment.getInvalidated()) {
				++shipmentsCount;
				superMaster = (Shipment) DataTypesFactory.clone(shipment);
			}
		}
		// For zero or one counted shipment, createEntry forwards every call unchanged.
		if (shipmentsCount <= 1) {
			setSingleShipmentReport(true);
			super.parseReport();
			return;
		}
		if (superMaster != null) {
			double totalWeight = 0, totalValue = 0;
			int parcelsCnt = 0;

			// This loop skips no shipment when summing weight and value, while parcel counting
			// skips invalidated packets. Example: three valid parcels in all gives a super-master
			// with a header and real count of 3.
			for (Shipment shipment : getReport().getShipmentArray()) {
				totalWeight += shipment.getTotalWeight();
				EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
				if (EBillingOption.VALUE.equals(billingOption)) {
					totalValue += shipment.getBillBaseValue();
				}
				for (Packet packet : shipment.getPacketsArray()) {
					if (!packet.getInvalidated()) {
						++parcelsCnt;
					}
				}
			}
			superMaster.setNumberOfCollis(parcelsCnt);
			superMaster.setBillBaseType(EBillingOption.VALUE.getName());
			superMaster.setBillBaseValue(totalValue);
			superMaster.setTotalWeight(totalWeight);

			setSuperMasterRecord(true);
			// The base "0" and the null parcel mark this as the combined header entry. The flag
			// around the call lets createEntry keep it.
			createEntry(superMaster, "0", null, parcelsCnt, parcelsCnt);
			setSuperMasterRecord(false);
		}

		super.parseReport();
	}

	@Override
	protected final void createEntry(Shipment shipment, String masterTrackingCodeBase, Packet parcel, int numberOfCollisHeader, int numberOfCollisReal) {
		if (isSingleShipmentReport()) {
			super.createEntry(shipment, masterTrackingCodeBase, parcel, numberOfCollisHeader, numberOfCollisReal);
			return;
		}

		// Shipment-level calls without a parcel are discarded unless they are the super-master.
		if (parcel == null && !isSuperMasterRecord()) {
			return;
		}

		if (!isSuperMasterRecord()) {
			EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
			if (EBillingOption.VALUE.equals(billingOption)) {
				// Setting VALUE-billed parcel entries to 0 keeps the total on the super-master
				// alone.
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
