/*
 * Keeps a queue of end-of-the-day report integration tracking rows from the
 * EobdIntegrationTracking table. Only services load it, taking the unprocessed rows oldest first.
 * getParamsMap supplies the column values for saving, and the public createEntry maps a result-set
 * row to a record, so code outside this handler can reuse it.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.EobdIntegrationTracking;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

/**
 * 
 * Note: This SHOULD BE executed only on SERVERS!
 * 		Only services get records when initialized.
 * 
 */
public class DBHandlerEodbIntegrationQueue extends AbstractRecordDBHandler<EobdIntegrationTracking> {

	public DBHandlerEodbIntegrationQueue() {
		// No user profile is passed, because the queue spans reports from all users and is not
		// tied to one.
		super(null, "EobdIntegrationTracking", false);
		loadRecords();
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(EobdIntegrationTracking queueItem) {

		LinkedHashMap<String,Object> paramsMap = new LinkedHashMap<String, Object>();

		paramsMap.put("userUniqueServerUID", queueItem.getUserUniqueServerUID());
		paramsMap.put("userCargoNetID", queueItem.getUserCargoNetID());
		paramsMap.put("userName", queueItem.getUserName());
		paramsMap.put("billingCenter", queueItem.getBillingCenter());
		paramsMap.put("serviceCenter", queueItem.getServiceCenter());
		paramsMap.put("cifVersion", queueItem.getCifVersion());
		paramsMap.put("numberOfShipments", queueItem.getNumberOfShipments());
		paramsMap.put("numberOfParcelsValid", queueItem.getNumberOfParcelsValid());
		paramsMap.put("integratorGroupID", queueItem.getIntegratorGroupID());
		paramsMap.put("integratorGroupDisplayName", queueItem.getIntegratorGroupDisplayName());
		paramsMap.put("integratorGroupFieldName", queueItem.getIntegratorGroupFieldName());
		paramsMap.put("integratorGroupProcessingTime", queueItem.getIntegratorGroupProcessingTime());
		paramsMap.put("eobdDeliveryTimestamp", queueItem.getEobdDeliveryTimestamp());
		paramsMap.put("eobdQueuedTimestamp", queueItem.getEobdQueuedTimestamp());
		paramsMap.put("eobdQueuedFileName", queueItem.getEobdQueuedFileName());
		paramsMap.put("eobdProcessedFileName", queueItem.getEobdProcessedFileName());
		paramsMap.put("processed", queueItem.getProcessed());
		paramsMap.put("processedStatus", queueItem.getProcessedStatus());

		return paramsMap;
	}

	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier() {
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	@Override
	protected boolean _optimizer_shouldLoadRecords() {
		//only servers can proccess inegration/update of reports
		if (AppUtils.isClient())
			return false;
		else if (AppUtils.isServerGUIApllication() && DataProvider.getInstance().getUserProfile().getSystem())
			return false;

		return true;
	}

	@Override
	protected void _internalLoadRecords() {
		// The list is cleared before the service check, so in other modes a reload leaves it
		// empty.
		getRecords().clear();
		if( !AppUtils.isService() ){
			return;
		}

		Connection connection = null;
		try{
			connection = DataSourceManager.getConnection();

			// Only unprocessed items are loaded, ordered by the time they were queued, so the
			// earliest item comes first.
			String query = "SELECT * FROM EobdIntegrationTracking WHERE processed = ? ORDER BY eobdQueuedTimestamp ASC";
			PreparedStatement preparedStatement = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			preparedStatement.setBoolean(1, false);

			ResultSet resultSet = preparedStatement.executeQuery();

			while( resultSet.next() ){
				EobdIntegrationTracking tempRecord = createEntry( resultSet);
				getRecords().add( tempRecord );
			}

			preparedStatement.close();

		}
		catch( SQLException sqle ){
			// Errors are reported to the data source and not rethrown, and any rows already read
			// stay in the list.
			DataSourceManager.getDataSource().setDataSourceErrorOccured( sqle );
		}
		finally{
			if( connection != null ){
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
	}

	
	/**
	 * Creates a record from the current row of the result set.
	 * 
	 * @param resultSet
	 * @return
	 * @throws SQLException
	 */
	public static EobdIntegrationTracking createEntry(ResultSet resultSet) throws SQLException{

		// The column names must match the table's columns, because every field is read by name
		// from the current row; the caller must already have called next().
		EobdIntegrationTracking tempRecord = DataTypesFactory.createEobdIntegrationTracking(
					resultSet.getInt("UID"),
					resultSet.getString("userUniqueServerUID"),
					resultSet.getInt("userCargoNetID"),
					resultSet.getString("userName"),
					resultSet.getInt("billingCenter"),
					resultSet.getInt("serviceCenter"),
					resultSet.getInt("cifVersion"),
					resultSet.getInt("numberOfShipments"),
					resultSet.getInt("numberOfParcelsValid"),
					resultSet.getString("integratorGroupID"),
					resultSet.getString("integratorGroupDisplayName"),
					resultSet.getString("integratorGroupFieldName"),
					resultSet.getString("integratorGroupProcessingTime"),
					resultSet.getTimestamp("eobdDeliveryTimestamp"),
					resultSet.getTimestamp("eobdQueuedTimestamp"),
					resultSet.getString("eobdQueuedFileName"),
					resultSet.getString("eobdProcessedFileName"),
					resultSet.getBoolean("processed"),
					resultSet.getInt("processedStatus")
				);
		return tempRecord;
	}

	@Override
	public EobdIntegrationTracking cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException {

		// Unlike DBHandlerEOBD, this rejects initialize before doing any parsing.
		if( initialize )
			throw new XmlException( Messages.Error_OperationNotSupported );

		return EobdIntegrationTracking.Factory.parse(record.xmlText());
	}


}
