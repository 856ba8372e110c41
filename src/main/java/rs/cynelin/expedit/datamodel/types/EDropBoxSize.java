/*
 * Describes three fixed drop-box sizes with dimensions and numeric codes. Each size can be found
 * by its box size code or by free text matched against its semicolon-separated alternative names.
 * The lookups return null when nothing matches, while getDefault() supplies BOX_A.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.List;

import rs.cynelin.expedit.common.utils.StringUtils;

public enum EDropBoxSize implements EEnumLabel {

	// @formatter:off
	BOX_A( "Box A", 13, 401, 8, 38, 64, "401;A;BOX A" ),
	BOX_B( "Box B", 14, 402, 19, 38, 64, "402;B;BOX B" ),
	BOX_C( "Box C", 15, 403, 41, 38, 64, "403;C;BOX C" );
	// @formatter:on

	private EDropBoxSize( String title, final int cifDimUnitCode, final int boxSizeCode, final int width, final int length, final int height, String recognizeAlternatives ) {
		// Argument order: title, a unit code, the box size code used by getSizeByBoxSizeCode,
		// width, length, height, and the ";"-separated strings that
		// getSizeByRecognizingBoxSizeString accepts.
		m_title = title;
		m_cifDimUnitCode = cifDimUnitCode;
		m_boxSizeCode = boxSizeCode;
		m_width = width;
		m_length = length;
		m_height = height;
		m_stringAlternatives = recognizeAlternatives;
	}

	public static EDropBoxSize getDefault() {
		return EDropBoxSize.BOX_A;
	}

	public String getLabelText() {
		// Formats title and dimensions, e.g. BOX_A gives "Box A [8x38x64]".
		return String.format( "%s [%dx%dx%d]", getTitle(), getWidth(), getLength(), getHeight() );
	}

	public String getEnumName() {
		return name();
	}

	public String getTitle() {
		return m_title;
	}

	public int getWidth() {
		return m_width;
	}

	public int getLength() {
		return m_length;
	}

	public int getHeight() {
		return m_height;
	}

	public int getBoxSizeCode() {
		return m_boxSizeCode;
	}

	public int getCifDimUnitCode() {
		return m_cifDimUnitCode;
	}

	public String getStringAlternatives() {
		return m_stringAlternatives;
	}

	/**
	 * Linear scan of the codes; e.g. 403 gives BOX_C, an unknown code gives null.
	 */
	public static EDropBoxSize getSizeByBoxSizeCode( final int boxSizeCode ) {
		for( final EDropBoxSize ds : EDropBoxSize.values() ) {
			if( ds.getBoxSizeCode() == boxSizeCode ) {
				return ds;
			}
		}
		return null;
	}

	/**
	 * Null or blank input returns null at once. Otherwise the trimmed input is compared
	 * case-insensitively with each alternative of each size in declaration order, so " box b " and
	 * "402" both give BOX_B.
	 */
	public static EDropBoxSize getSizeByRecognizingBoxSizeString( final String boxSizeString ) {
		if( ( boxSizeString != null ) && ( boxSizeString.trim().length() != 0 ) ) {
			for( final EDropBoxSize ds : EDropBoxSize.values() ) {
				final List<String> list = StringUtils.splitAsList( ds.getStringAlternatives(), ";", true, true );
				for( final String alternative : list ) {
					if( boxSizeString.trim().equalsIgnoreCase( alternative ) )
						return ds;
				}
			}
		}
		return null;
	}

	// -- data members
	private final String m_title; // user friendly name, e.g. "Box A", "Box B" ...
	private final int m_width;
	private final int m_length;
	private final int m_height;
	private final int m_cifDimUnitCode;
	private final int m_boxSizeCode;
	private final String m_stringAlternatives;
}
