/*
 * Names a datamatrix part's fields: signature first, then data.
 */
package rs.cynelin.expedit.common.utils;

public enum EDatamatrixPartComponent
{
	// signature
	CARGO_ID,
	MILLIS,
	// real data
	COUNT,
	PART_ORDINAL,
	PART_CONTENT
}
