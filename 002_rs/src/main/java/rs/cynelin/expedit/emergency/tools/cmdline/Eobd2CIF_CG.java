/*
 * Command-line entry point that runs the end-of-day-to-CIF conversion with the CIFManager_ME_V6
 * manager for ECountryCode.MONTENEGRO.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import e10.EndOfTheDayReport;

import java.io.IOException;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManager_ME_V6;

public class Eobd2CIF_CG extends Eobd2CIF_Abstract {

	public Eobd2CIF_CG(String[] args) {
	    super(args);
	}

	public static void main(String[] args) throws IOException, ExpeditException {
	    Eobd2CIF_CG proc = new Eobd2CIF_CG(args);
	    proc.process();
	}

    /**
     * Every report gets the same fixed arguments 1, 1, false and false, so nothing from the report
     * itself changes how the manager is built.
     */
    @Override
    protected AbstractCIFManager getCifManager(EndOfTheDayReport eodRep) {
        return new CIFManager_ME_V6(eodRep, ECountryCode.MONTENEGRO, 1, 1, false, false);
    }
}
