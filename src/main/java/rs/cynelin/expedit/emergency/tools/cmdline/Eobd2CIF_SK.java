/*
 * Converts end-of-day reports into Slovakia CIF CSV files through the shared driver, using the V11
 * Slovakia CIF manager.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.EndOfTheDayReport;

import java.io.IOException;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManagerDescriptor;
import rs.cynelin.expedit.exchange.cif.CIFManager_SK_V11;

public class Eobd2CIF_SK extends Eobd2CIF_Abstract {
	
	public Eobd2CIF_SK(String[] args) {
		super(args);
	}
	
	@Override
	protected AbstractCIFManager getCifManager(EndOfTheDayReport record) {
		// Both centers come from the report's own user profile, so a --center option has no effect
		// here. The report must also carry a profile.
		int serviceCenter = record.getUserProfile().getServiceCenter();
		int billingCenter = record.getUserProfile().getBillingCenter();
		
		CIFManagerDescriptor descr = new CIFManagerDescriptor();
		descr.setCountryCode(ECountryCode.SLOVAKIA);
		descr.setCustomer(ECustomer.SPS_SLOVAKIA);
		descr.setBillingCenter(billingCenter);
		descr.setServiceCenter(serviceCenter);

		return new CIFManager_SK_V11(record, descr);
	}
	
	public static void main(String[] args) throws IOException, ExpeditException {
		// Processing runs even when the arguments reported an error.
		new Eobd2CIF_SK(args).process();
	}
	
}
