package rs.cynelin.expedit.common.routing;

/**
 * Enumeration specifying type of courier on particular route<br>
 * <p>
 * A route resolved for an address can differ depending on whether the courier
 * uses a vehicle or walks, so one address can hold both <b>VEHICLE</b> and
 * <b>WALK</b> routes. {@linkplain ERouteCourierType#_UNDEFINED} stands for a
 * route without a courier type.
 * </p>
 */
public enum ERouteCourierType {
	/**
	 * Defines couriers using vehicle as a mean of transportation
	 */
	VEHICLE,

	/**
	 * Defines couriers using walk as a mean of transportation
	 */
	WALK,

	/** Undefined routing */
	_UNDEFINED,
}
