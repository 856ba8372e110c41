/*
 * Deprecated pass-through to AbstractCIFManager_RS_V6 that changes none of its behavior.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

@Deprecated
public class CIFManager_RS_V6 extends AbstractCIFManager_RS_V6 {

	/*
	 * CONSTRUCTORS
	 */

	@Deprecated
	public CIFManager_RS_V6(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}
}
