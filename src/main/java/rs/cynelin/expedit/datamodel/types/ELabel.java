/*
 * Gives any choice a display text through a single method.
 */
package rs.cynelin.expedit.datamodel.types;

public interface ELabel {
	public String getLabelText();
}
