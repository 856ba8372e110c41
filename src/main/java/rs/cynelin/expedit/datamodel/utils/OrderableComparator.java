/*
 * Orders records in ascending order of their ordinal number, for any sort that takes a Comparator.
 */
package rs.cynelin.expedit.datamodel.utils;

import e10.AbstractOrderableRecordType;

import java.util.Comparator;

public class OrderableComparator<T extends AbstractOrderableRecordType> implements Comparator<T> {

	@Override
	public int compare(final T t1, final T t2) {
		
        final Integer ord1 = t1.getOrdinalNr();
        final Integer ord2 = t2.getOrdinalNr();
        // A null ordinal on either record throws NullPointerException.
        return ord1.compareTo(ord2);
	}

}
