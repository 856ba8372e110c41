/*
 * Cutoff states: elapsed, or 30, 60 or 120 minutes left.
 */
package rs.cynelin.expedit.common.types;

public enum ECutoffTimelapse {
	
	ELAPSED, LEFT_30_MINS, LEFT_60_MINS, LEFT_120_MINS;
	
}
