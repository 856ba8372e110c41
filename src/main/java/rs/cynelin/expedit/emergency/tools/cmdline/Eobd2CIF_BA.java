/*
 * Converts end-of-day reports into Bosnia CIF CSV files through the shared driver, using the V11
 * Bosnia CIF manager.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.EndOfTheDayReport;

import java.io.IOException;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManagerDescriptor;
import rs.cynelin.expedit.exchange.cif.CIFManager_BA_V11;

public class Eobd2CIF_BA extends Eobd2CIF_Abstract {
	
	public Eobd2CIF_BA(String[] args) {
		super(args);
	}
	
	@Override
	protected AbstractCIFManager getCifManager(EndOfTheDayReport record) {
		// Billing and service center are both fixed at 1. A --center option is parsed by the base
		// class but is not read here.
		CIFManagerDescriptor descr = new CIFManagerDescriptor();
		descr.setCountryCode(ECountryCode.BOSNIA);
		descr.setCustomer(ECustomer.EXPRESS_ONE_BOSNIA);
		descr.setBillingCenter(1);
		descr.setServiceCenter(1);
		return new CIFManager_BA_V11(record, descr);
	}
	
	public static void main(String[] args) throws IOException, ExpeditException {
		// Processing runs even when the arguments reported an error.
		new Eobd2CIF_BA(args).process();
	}
	
}
