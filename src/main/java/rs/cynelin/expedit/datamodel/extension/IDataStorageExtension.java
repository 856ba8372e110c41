/*
 * Storage plug-in contract whose implementations save or delete one record and report the outcome
 * as a DBResponse.
 */
package rs.cynelin.expedit.datamodel.extension;

import e10.AbstractRecordType;

import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public interface IDataStorageExtension<T extends AbstractRecordType> {
	
	public static final String EXTENSION_POINT_ID = "rs.cynelin.expedit.extension.datamodel.storage";
	public static final String EXTENSION_ELEMENT_ID = "storage_mode";
	
	/**
	 * Attribute of a storage_mode element that names the implementing class.
	 */
	public static final String ELEMENT_CLASS_IMPLEMENTATION_ID = "class";

	public DBResponse saveRecord(T record);
	
	public DBResponse deleteRecord(T record);

}
