package rs.cynelin.expedit.exchange.cif;

public interface ICIFSpecification {
	/**
	 * Tag name used inside CIF file.
	 */
	public String getHeader();
	
	/**
	 * True for columns the specification requires. All three enums flag the same twelve.
	 */
	public boolean isMandatory();
}
