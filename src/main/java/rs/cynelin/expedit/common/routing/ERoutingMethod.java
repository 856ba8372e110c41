package rs.cynelin.expedit.common.routing;

/**
 * Values for this method relates to CNET/CIF routing method code<br>
 * Code for methods other than CNET_DEFAULT and ADDHELIX_CITY_EXPRESS is set to 2
 * <ul>
 * <li>CNET_DEFAULT: Cnet default routing
 * <li>ADDHELIX_CITY_EXPRESS: AXIANS ECAS routing
 * <li>CYNELIN_CITY_EXPRESS: CYNELIN routing
 * <li>SPS_ROUTING_SOLVER_SK_EXPEDIT_SERVER: SPS solver on Express Server
 * <li>SPS_ROUTING_SOLVER_SK_DIRECT_02: SPS solver, direct
 * </ul>
 */
public enum ERoutingMethod {
	/**
	 * This is procedure while caller is CNET related
	 */
	CNET_DEFAULT(0, "CNET_DEFAULT"),
	ADDHELIX_CITY_EXPRESS(1, "AXIANS_ECAS_CE"),
	CYNELIN_CITY_EXPRESS(2, "CYNELIN_ROUTING_CE"),
	/**
	 * Several constants share CIF code 2, so the CIF code alone cannot tell these methods apart.
	 */
	SPS_ROUTING_SOLVER_SK_EXPEDIT_SERVER(2, "SPS_ROUTING_SOLVER_SK_EXPEDIT_SERVER"),
	SPS_ROUTING_SOLVER_SK_DIRECT_02(2, "SPS_ROUTING_SOLVER_SK_DIRECT_02"),

	/**
	 * Fallback returned by getValueSafely when no constant name matches.
	 */
	_UNDEFINED(2, "_UNDEFINED"),
	;
	
	/** Value for code in CIF protocol specification */
	private final int m_methodCodeCIF;
	
	private final String m_methodIdentifier; 
	
	private ERoutingMethod(final int methodCodeCIF, final String methodIdentifier) {
		m_methodCodeCIF = methodCodeCIF;
		m_methodIdentifier = methodIdentifier;
	}
	
	public int getMethodCodeCIF() {
		return m_methodCodeCIF;
	}
	
	public String getMethodIdentifier() {
		return m_methodIdentifier;
	}
	
	/**
	 * Matches the constant name ignoring case, not the method identifier; a null or unknown name
	 * yields _UNDEFINED.
	 */
	public static ERoutingMethod getValueSafely(final String stringValue) {
		try {
			for (final ERoutingMethod method : ERoutingMethod.values()) {
				if (method.name().equalsIgnoreCase(stringValue)) {
					return method;
				}
			}
			return ERoutingMethod._UNDEFINED;
		} catch (final Exception e) {
			return ERoutingMethod._UNDEFINED;
		}
	}
}
