/*
 * Describes one TIF column: its header text and whether it is required.
 */
package rs.cynelin.expedit.exchange.tif;

public interface ITIFSpecification {

	public abstract String getHeader();
	
	public abstract boolean isMandatory();
}
