/*
 * Command-line entry point that runs the end-of-day-to-CIF conversion with the CIFManager_SK_V10
 * manager for ECountryCode.SLOVAKIA.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.EndOfTheDayReport;

import java.io.IOException;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManager_SK_V10;

public class Eobd2CIF_SK extends Eobd2CIF_Abstract {

	public Eobd2CIF_SK(String[] args) {
	    super(args);
	}

	public static void main(String[] args) throws IOException, ExpeditException {
	    Eobd2CIF_SK proc = new Eobd2CIF_SK(args);
	    proc.process();
	}

    @Override
    protected AbstractCIFManager getCifManager(EndOfTheDayReport eodRep) {
        // Service and billing centres come from each report's user profile, so each report can be
        // exported with its own centre numbers instead of the fixed 1 and 1 the other country
        // variants pass.
        int srvCenter = eodRep.getUserProfile().getServiceCenter();
        int billCenter = eodRep.getUserProfile().getBillingCenter();
        return new CIFManager_SK_V10(eodRep, ECountryCode.SLOVAKIA, srvCenter, billCenter, false, false);
    }
}
