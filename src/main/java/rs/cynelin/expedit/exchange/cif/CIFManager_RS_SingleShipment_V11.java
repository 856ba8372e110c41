/*
 * Exports a report with more than one valid shipment as a single combined super-master entry
 * followed by parcel entries. parseReport picks the mode. With one valid shipment or none it
 * defers entirely to the V11 base. Otherwise it fills a cloned shipment with totals, writes it
 * through createEntry and then runs the base parse. The final createEntry reads two flags set by
 * parseReport.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;

public class CIFManager_RS_SingleShipment_V11 extends AbstractCIFManager_RS_V11 {

	/*
	 * MEMBERS
	 */

	private boolean	m_isSuperMasterRecord	= false;
	private boolean	m_isSingleShipmentReport= false;

	/*
	 * CONSTRUCTORS
	 */

	public CIFManager_RS_SingleShipment_V11(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}

	/*
	 * IMPLEMENTATION
	 */

	@Override
	protected boolean isSetCIFExcludeInvalidatedShipments() {
		// Fixed to true, so parseReport counts only shipments that are not invalidated.
		return true;
	}

	@Override
	protected boolean isStoreDeletedParcelsSet() {
		if (getReport().getUserProfile().getCargoNetID() == 1101) { // deleted parcels are never stored for this CargoNet ID
			return false;
		}

		return super.isStoreDeletedParcelsSet();
	}

	@Override
	protected void parseReport() {
		int shipmentsCount = 0;
		Shipment superMaster = null;
		for (Shipment shipment : getReport().getShipmentArray()) {
			if (!isSetCIFExcludeInvalidatedShipments() || !shipment.getInvalidated()) {
				++shipmentsCount;
				// The last counted shipment is cloned, so the super-master takes every field it
				// does not total from that shipment.
				superMaster = (Shipment) DataTypesFactory.clone(shipment);
			}
		}
		// The flag makes createEntry pass every call to the base unchanged.
		if (shipmentsCount <= 1) {
			setSingleShipmentReport(true);
			super.parseReport();
			return;
		}
		if (superMaster != null) {
			double totalWeight = 0, totalValue = 0;
			int parcelsCnt = 0;

			// Weight and value are summed over every shipment in the report, whether invalidated
			// or not. Only parcels that are not invalidated are counted. Example: VALUE-billed
			// shipments of 100 and 50, plus one billed another way, give a total value of 150.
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

			// The flag is raised only around this call, so createEntry accepts the null parcel and
			// keeps the summed value.
			setSuperMasterRecord(true);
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

		// In combined mode, base calls without a parcel are dropped, leaving only parcel-level
		// entries.
		if (parcel == null && !isSuperMasterRecord()) {
			return;
		}

		if (!isSuperMasterRecord()) {
			EBillingOption billingOption = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
			if (EBillingOption.VALUE.equals(billingOption)) {
				// Only the super-master carries declared value, so this sets the passed shipment's
				// value to 0 for each parcel entry.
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
