/*
 * Contract exposing a record field's header, mandatory flag and length.
 */
package rs.cynelin.expedit.exchange.mip;

public interface IMIPSpecification
{
	public String getHeader ();

	public boolean isMandatory ();

	public int getFieldLength ();
}
