package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;

/**
 * Slovak manager. It adds only the descriptor constructor and keeps the SK V10 behavior unchanged.
 */
public class CIFManager_SK_V11 extends CIFManager_SK_V10 {

	/*
	 * CONSTRUCTORS
	 */

	public CIFManager_SK_V11(EndOfTheDayReport eodReport, CIFManagerDescriptor cifManagerDescriptor) {
		super(eodReport, cifManagerDescriptor);
	}
}
