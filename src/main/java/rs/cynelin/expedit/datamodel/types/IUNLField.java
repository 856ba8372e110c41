/*
 * Anything implementing this reports a database field name through getDBFieldName.
 */
package rs.cynelin.expedit.datamodel.types;

public interface IUNLField {
	public String 	getDBFieldName();
}
