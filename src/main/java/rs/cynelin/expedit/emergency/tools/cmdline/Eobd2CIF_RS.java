/*
 * Converts end-of-day reports into Serbia CIF CSV files through the shared driver and chooses the
 * service center for each report. main calls process only when the command-line options parsed
 * without error.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

import java.io.IOException;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.TrackingCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManagerDescriptor;
import rs.cynelin.expedit.exchange.cif.CIFManager_RS_V11;

public class Eobd2CIF_RS extends Eobd2CIF_Abstract {
	
	public Eobd2CIF_RS(String[] args) {
		super(args);
	}
	
	@Override
	protected AbstractCIFManager getCifManager(EndOfTheDayReport record) {
		// The center stays -1 when nothing sets it: no --center option, no user profile and no
		// valid tracking code.
		int serviceCenter = -1;
		if (isServiceCenterForced()) {
			serviceCenter = getForcedServiceCenter();
		} else {
			UserProfile userProfile = record.getUserProfile();
			if (userProfile != null)
				serviceCenter = userProfile.getServiceCenter();

			// the center of the first valid parcel tracking code overrides the profile's
			Shipment[] shArray = record.getShipmentArray();
			if (shArray != null && shArray.length > 0) {
				for (Shipment sh : shArray) {
					// Only the first packet of each shipment is examined, and shipments without
					// packets are skipped. Example: with profile center 5, an empty first shipment
					// and a valid code for center 12 on the second shipment's first packet, 12 is
					// used.
					Packet[] packetsArray = sh.getPacketsArray();
					if (packetsArray != null && packetsArray.length > 0) {
						Packet pkt = packetsArray[0];
						TrackingCode tc = ShipmentUtils.getTrackingCodeForParcel(pkt);
						if (tc != null && tc.isValid()) {
							serviceCenter = tc.getCenter();
							break;
						}
					}
				}
			}
		}

		CIFManagerDescriptor descr = new CIFManagerDescriptor();
		descr.setCountryCode(ECountryCode.SERBIA);
		descr.setCustomer(ECustomer.CITY_EXPRESS_SERBIA);
		// The billing center is fixed at 1, whatever service center was chosen.
		descr.setBillingCenter(1);
		descr.setServiceCenter(serviceCenter);
		return new CIFManager_RS_V11(record, descr);
	}
	
	public static void main(String[] args) throws IOException, ExpeditException {
		Eobd2CIF_RS eobd = new Eobd2CIF_RS(args);
		if (!eobd.isConfigurationError())
			eobd.process();
	}
	
}
