/*
 * Contract for a service center exposing its numeric ID, abbreviation and isIPoint flag.
 */
package rs.cynelin.expedit.common.routing;

public interface IServiceCenter {
	
	int getCenterID();
	
	String getCenterAbbr();
	
	boolean isIPoint();
	
}
