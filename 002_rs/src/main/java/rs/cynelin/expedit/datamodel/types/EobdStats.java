/*
 * Pairs the shipment and valid-parcel counts an end-of-day report declares with counts recomputed
 * from its shipment array. The constructor reads two exclusion flags from AppConfiguration and
 * runs init once, so all four values are fixed after construction and only getters are public.
 * Recounting from the array happens when either flag is set, or when a declared count is null or
 * not positive.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;

public class EobdStats {
	private final EndOfTheDayReport m_dayReport;
	
	private int 				m_numberOfShipments_declared = 0;
	private int 				m_numberOfShipments_calculated = 0;
	private int 				m_numberOfParcelsValid_declared = 0;
	private int 				m_numberOfParcelsValid_calculated = 0;
	
	public EobdStats(EndOfTheDayReport dayReport) {
		m_dayReport = dayReport;
		boolean excludeInvalidatedShipments = AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments();
		boolean excludeInvalidatedParcels = AppConfiguration.getInstance().isSetCIFExcludeInvalidatedParcels();
		
		init(excludeInvalidatedShipments, excludeInvalidatedParcels);
	}

	private void init(boolean excludeInvalidatedShipments, boolean excludeInvalidatedParcels) {
		Integer numberOfShipments = getEndOfTheDayReport().getNumberOfShipments();
		Integer numberOfParcelsValid = getEndOfTheDayReport().getNumberOfParcelsValid();
		
		setNumberOfShipments_declared(numberOfShipments);
		setNumberOfParcelsValid_declared(numberOfParcelsValid);
		
		// With either flag set, both declared counts are discarded and rebuilt; invalidated
		// parcels are always skipped here, invalidated shipments only when
		// excludeInvalidatedShipments is true. Example: shipment A (valid, 2 packets, 1
		// invalidated) and B (invalidated, 3 packets) give 1 shipment and 1 parcel with only
		// shipments excluded, or 2 shipments and 4 parcels with only parcels excluded.
		if(excludeInvalidatedShipments || excludeInvalidatedParcels) {
			numberOfShipments = 0;
			numberOfParcelsValid = 0;
			for(Shipment s : getEndOfTheDayReport().getShipmentArray()) {
				if(excludeInvalidatedShipments && s.getInvalidated()) {
					//invalidated shipments are skipped at all
				} else {
					numberOfShipments++;
					for(Packet p : s.getPacketsArray()) {
						if(p.getInvalidated()) continue;
						numberOfParcelsValid++;
					}
				}
			}
		}
		
		try {
			// Unless invalidated shipments are excluded, a zero or negative result falls back to the
			// full shipment array length, which includes invalidated shipments.
			if(!excludeInvalidatedShipments && (numberOfShipments==null || numberOfShipments.intValue()<=0)) {
				numberOfShipments = getEndOfTheDayReport().getShipmentArray().length;
			}
			
			// This loop uses the same skip rules as the one above, so a zero it recounts stays
			// zero, while a declared null or non-positive count is replaced by the real tally.
			if(numberOfParcelsValid==null || numberOfParcelsValid.intValue()<=0) {
				numberOfParcelsValid = 0;
				for(Shipment s : getEndOfTheDayReport().getShipmentArray()) {
					if(excludeInvalidatedShipments && s.getInvalidated()) continue;
					for(Packet p : s.getPacketsArray()) {
						if(p.getInvalidated()) continue;
						numberOfParcelsValid ++;
					}
				}
			}
		} catch(Exception e) {
			// Any failure while scanning resets only the shipment count; the parcel count keeps
			// whatever value it had reached.
			AppUtils.getLogger().logException(e);
			numberOfShipments=0;
		}
		
		setNumberOfShipments_calculated(numberOfShipments);
		setNumberOfParcelsValid_calculated(numberOfParcelsValid);
	}

	private EndOfTheDayReport getEndOfTheDayReport() {
		return m_dayReport;
	}
	private void setNumberOfShipments_declared(int numberOfShipments_declared) {
		this.m_numberOfShipments_declared = numberOfShipments_declared;
	}

	public int getNumberOfShipments_declared() {
		return m_numberOfShipments_declared;
	}

	private void setNumberOfShipments_calculated(int numberOfShipments_calculated) {
		this.m_numberOfShipments_calculated = numberOfShipments_calculated;
	}

	public int getNumberOfShipments_calculated() {
		return m_numberOfShipments_calculated;
	}

	private void setNumberOfParcelsValid_declared(int numberOfParcelsValid_declared) {
		this.m_numberOfParcelsValid_declared = numberOfParcelsValid_declared;
	}

	public int getNumberOfParcelsValid_declared() {
		return m_numberOfParcelsValid_declared;
	}

	private void setNumberOfParcelsValid_calculated(int numberOfParcelsValid_calculated) {
		this.m_numberOfParcelsValid_calculated = numberOfParcelsValid_calculated;
	}

	public int getNumberOfParcelsValid_calculated() {
		return m_numberOfParcelsValid_calculated;
	}
}
