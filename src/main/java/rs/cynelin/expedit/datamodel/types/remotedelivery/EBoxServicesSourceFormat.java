/*
 * Lists the source formats that a box service location list can come in.
 */
package rs.cynelin.expedit.datamodel.types.remotedelivery;

public enum EBoxServicesSourceFormat {
	
	SK_CSV_DROPBOX,
	SK_XML_PARCELSHOP,
	SK_XML_PARCELTERMINAL,
	RS_CSV_PARCELSHOP

}
