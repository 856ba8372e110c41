/*
 * Names the JVM word size; getValueOfSafely returns UNKNOWN for any name, including null, that
 * valueOf rejects.
 */
package rs.cynelin.expedit.common.types;

/**
 * JVM architecture (32/64 bit)
 */
public enum EJVMArchitecture {
	JVM_32_BIT,
	JVM_64_BIT,

	UNKNOWN,
	;

	public static EJVMArchitecture getValueOfSafely(final String value) {
		try {
			return EJVMArchitecture.valueOf(value);
		} catch (final Exception e) {
			return EJVMArchitecture.UNKNOWN;
		}
	}

}
