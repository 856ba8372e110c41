package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

/**
 * Standard RS V11 manager. It fixes both invalidated-shipment and deleted-parcel handling for
 * CargoNet ID 1101; other IDs keep the base settings.
 */
public class CIFManager_RS_V11 extends AbstractCIFManager_RS_V11 {

	/*
	 * CONSTRUCTORS
	 */

	public CIFManager_RS_V11(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}

	/*
	 * IMPLEMENTATION
	 */

	@Override
	protected boolean isSetCIFExcludeInvalidatedShipments() {
		if (getReport().getUserProfile().getCargoNetID() == 1101) { // invalidated shipments are always excluded for this CargoNet ID
			return true;
		}
		
		return super.isSetCIFExcludeInvalidatedShipments();
	}

    @Override
    protected boolean isStoreDeletedParcelsSet() {
        if (getReport().getUserProfile().getCargoNetID() == 1101) { // deleted parcels are never stored for this CargoNet ID
            return false;
        }
        
        return super.isStoreDeletedParcelsSet();
    }

}
