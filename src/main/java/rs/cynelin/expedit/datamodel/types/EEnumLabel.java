/*
 * Adds to ELabel a method that returns the value a labelled choice stands for; the enums here
 * return name() from it.
 */
package rs.cynelin.expedit.datamodel.types;

public interface EEnumLabel extends ELabel {

	public String getEnumName();

}
