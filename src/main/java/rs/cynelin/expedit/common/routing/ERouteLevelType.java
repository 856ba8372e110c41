package rs.cynelin.expedit.common.routing;

/**
 * Level at which routing was made/defined<br>
 * <ul>
 * <li>Zip level means that routing was performed on zip level of address<br>
 * <li>Street level means that routing was defined for exact street and
 * house-number definition of an address<br>
 * <li>Polygon level means that routing was defined by supplied polygon
 * information<br>
 * </ul>
 */
public enum ERouteLevelType {
	POLYGON,
	STREET,
	ZIP,
	/**
	 * Level not known; the four-argument Route constructor always assigns this value.
	 */
	_UNDEFINED,
}
