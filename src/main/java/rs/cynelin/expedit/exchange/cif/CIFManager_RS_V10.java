/*
 * Deprecated and only forwards to AbstractCIFManager_RS_V10, adding no overrides of its own.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

@Deprecated
public class CIFManager_RS_V10 extends AbstractCIFManager_RS_V10 {

	/*
	 * CONSTRUCTORS
	 */

	@Deprecated
	public CIFManager_RS_V10(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}
}
