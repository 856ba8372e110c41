/*
 * Only forwards its arguments to AbstractCIFManager_RS_V6 and overrides nothing, so the V6 base
 * handles everything.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

public class CIFManager_ME_V6 extends AbstractCIFManager_RS_V6 {

	/*
	 * CONSTRUCTORS
	 */

	public CIFManager_ME_V6(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}
}
