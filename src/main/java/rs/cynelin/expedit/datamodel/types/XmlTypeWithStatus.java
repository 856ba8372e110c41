/*
 * Pairs a record with a flag saying whether its status was OK. Both are fixed at construction and
 * are only read afterwards.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.AbstractRecordType;

public class XmlTypeWithStatus<T extends AbstractRecordType> {

	private final T m_record;
	private final boolean m_statusOK;
	
	public XmlTypeWithStatus(final T record, boolean statusOK) {
		m_record = record;
		m_statusOK = statusOK;
	}

	public T getRecord() {
		return m_record;
	}

	public boolean isStatusOK() {
		return m_statusOK;
	}
	
}
