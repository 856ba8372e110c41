/*
 * Lists the envelope formats, labelled "Format A4" and "Format A5". getValueOfSafely falls back to
 * A4.
 */
package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.common.AppUtils;

public enum EEnvelopeSize implements EEnumLabel {

	A4,
	A5;

	public String getLabelText() {
		return "Format " + name();
	}

	public String getEnumName() {
		return name();
	}

	public static EEnvelopeSize getValueOfSafely( String value ) {
		try {
			// Null returns A4 without logging; any other unknown name makes valueOf throw, and the
			// catch logs the message before returning A4.
			if( value == null ) {
				return A4;
			} else {
				return valueOf( value );
			}

		} catch( final Exception e ) {
			AppUtils.getLogger().logError( e.getMessage(), true );
			return A4;
		}
	}
}
