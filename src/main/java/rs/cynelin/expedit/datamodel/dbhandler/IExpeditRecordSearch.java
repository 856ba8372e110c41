/*
 * executeSearch queries by user, date range and value and returns a status; getSearchResults then
 * gives the matches, which clearResults discards.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;

import java.util.Calendar;
import java.util.List;

public interface IExpeditRecordSearch<T extends AbstractRecordType> {
	
	public static final String PARAM_SEPARATOR = "__###__";
	
	public DBResponse executeSearch(int userUID, Calendar dateFrom, Calendar dateTo, String value);
	
	public List<T> getSearchResults();
	
	public void clearResults();

}
