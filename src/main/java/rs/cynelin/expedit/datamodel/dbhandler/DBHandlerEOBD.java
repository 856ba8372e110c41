/*
 * Stores end-of-the-day reports in the EOBDReport table and reads them back, behaving differently
 * for clients, the server GUI and services. The in-memory record list holds only scalar columns:
 * clients load their own non-invalidated reports from the last month, and the server GUI loads
 * every report from the last six months. When a record is saved, getParamsMap supplies the column
 * values, and on clients postSaveRecord then writes the full report as encrypted XML and links its
 * shipments to it. Static helpers find a report UID, rebuild a stored report from its XML, and
 * collect palette counts per server UID over a period.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.Shipment;
import e10.UserProfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMultiReportCriteria;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.EPaletteType;

public class DBHandlerEOBD extends AbstractRecordDBHandler<EndOfTheDayReport>{

	
	public DBHandlerEOBD(UserProfile userProfile) {
		super(userProfile, "EOBDReport", true);
		loadRecords();
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(EndOfTheDayReport eobd) {
		LinkedHashMap<String,Object> paramsMap = new LinkedHashMap<String, Object>();
		
		//UID ne ubacujemo, SQL ga sam kreira.
		//xmlContent se snima posebno
		UserProfile up = eobd.getUserProfile();
		if( up != null )
			paramsMap.put("uniqueServerUID", up.getUniqueServerUID());
		paramsMap.put("multiReport", eobd.getMultiReport());
		paramsMap.put("multiReportCriteria", eobd.getMultiReportCriteria());
		
		paramsMap.put("printTimestamp", eobd.getPrintTimestamp());
		paramsMap.put("deliveryTimestamp", eobd.getDeliveryTimestamp());
		paramsMap.put("deliveredToServer", eobd.getDeliveredToServer());
		paramsMap.put("serverConfirmed", eobd.getServerConfirmed());

		paramsMap.put("numberOfShipments", eobd.getNumberOfShipments());
		paramsMap.put("numberOfParcelsValid", eobd.getNumberOfParcelsValid());
		paramsMap.put("numberOfParcelsInvalidated", eobd.getNumberOfParcelsInvalidated());
		
		paramsMap.put("totalPalettesEuro", eobd.getTotalPalettesEuro());
		paramsMap.put("totalPalettesCommon", eobd.getTotalPalettesCommon());
		paramsMap.put("totalPalettesThermo", eobd.getTotalPalettesThermo());
		return paramsMap;
	}


	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier() {
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}
	
	
	@Override
	protected boolean _optimizer_shouldLoadRecords() {
		if( AppUtils.isServerGUIApllication() )
			return false;
		else
			return true;
	}

	@Override
	protected void _internalLoadRecords() {
		//clear invalidated =)
		getRecords().clear();
		
		Connection con = null;
		try{
			con = DataSourceManager.getConnection();
			
			final String sSELECT = "SELECT UID, multiReport, multiReportCriteria, printTimestamp, deliveryTimestamp, deliveredToServer, serverConfirmed, numberOfShipments, numberOfParcelsValid, numberOfParcelsInvalidated, totalPalettesEuro, totalPalettesCommon, totalPalettesThermo";
			final String sSELECT_ORDER_BY = " ORDER BY deliveryTimestamp DESC";
			
			PreparedStatement preparedStatement = null;
			
			// Clients see only their own reports: not invalidated, matching their server UID, and
			// delivered within the last calendar month before now.
			if ( AppUtils.isClient() ){
				String sql = sSELECT
							+ " FROM EOBDReport"
							+ " WHERE invalidated = ?"
							+ " AND uniqueServerUID = ?"
							+ " AND deliveryTimestamp > ?"
							+ sSELECT_ORDER_BY ; 
									 
				preparedStatement = con.prepareStatement(sql);
				preparedStatement.setBoolean(1, false);
				preparedStatement.setString(2, getUserProfile().getUniqueServerUID() );
				Calendar oneMonthAgo = Calendar.getInstance();
				oneMonthAgo.add(Calendar.MONTH, -1);
				preparedStatement.setTimestamp(3, new Timestamp( oneMonthAgo.getTimeInMillis()));

			}
			else if( AppUtils.isServerGUIApllication() ){
				
				// The six-month window is computed by the database through the JDBC escape
				// function, not by the local clock as in the client branch.
				String sql = sSELECT + " FROM EOBDReport WHERE deliveryTimestamp > {fn TIMESTAMPADD(SQL_TSI_MONTH,-6,CURRENT_TIMESTAMP)}"+sSELECT_ORDER_BY;
				preparedStatement = con.prepareStatement(sql);
			}
			else{
				// In any other mode the query matches only a row with UID 0, so the list normally
				// stays empty while still using the same row-mapping loop.
				String sql = "SELECT * FROM EOBDReport WHERE UID = 0";
				preparedStatement = con.prepareStatement(sql);
			}
			
			
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			while( resultSet.next() ){
				// Columns that are not selected are filled with the constants false, 0 and 0, so
				// loaded records carry no XML content or shipment array.
				EndOfTheDayReport tempRecord = 
					DataTypesFactory.createEndOfTheDayReport(
							resultSet.getInt("UID"),
							resultSet.getBoolean("multiReport"),
							EMultiReportCriteria.getValueOfSafely(resultSet.getString("multiReportCriteria")),
							resultSet.getTimestamp("printTimestamp"),
							resultSet.getTimestamp("deliveryTimestamp"),
							resultSet.getBoolean("deliveredToServer"),
							resultSet.getBoolean("serverConfirmed"),
							false,
							0,
							resultSet.getInt("numberOfShipments"),
							resultSet.getInt("numberOfParcelsValid"),
							resultSet.getInt("numberOfParcelsInvalidated"),
							0,
							resultSet.getInt("totalPalettesEuro"),
							resultSet.getInt("totalPalettesCommon"),
							resultSet.getInt("totalPalettesThermo")
							);
				getRecords().add(tempRecord);
			}
			
			preparedStatement.close();
			
		}
		catch( SQLException sqle ){
			// SQL failures are not rethrown; they are reported to the data source, and the records
			// read before the failure stay in the list.
			DataSourceManager.getDataSource().setDataSourceErrorOccured( sqle );
		}
		finally{
			if( con != null ){
				try {
					con.close();
				} catch (SQLException e) {}
			}
		}
	}

	
	@Override
	protected boolean isExistingEntry(EndOfTheDayReport copy, Connection dbConnection) throws SQLException {
		// In service mode every save skips the existing-entry lookup, and updateEntry below does
		// nothing, so no existing row is updated from a service.
		if(  AppUtils.isService() )
			return false;
		return super.isExistingEntry(copy, dbConnection);
	}

	@Override
	protected void updateEntry(EndOfTheDayReport copy) {
		if( AppUtils.isService() )
			return;
		super.updateEntry(copy);
	}

	
	@Override
	protected DBResponse postSaveRecord(Connection dbConnection, EndOfTheDayReport copy) throws SQLException {
		if( AppUtils.isClient() ){
			// <editor-fold defaultstate="collapsed" desc="save big XML">

			try {
				// The whole report is serialised with xmlText and encrypted. The stored value is
				// what getStoredCopyReport later decrypts and parses.
				String xmlContentToInsert = CipherUtils.encrypt( copy.xmlText() ); //NAPOMENA!!!! metoda xmlText nije isto sto i toString!
				InputStream is = new ByteArrayInputStream(xmlContentToInsert.getBytes("UTF-8"));

				String sUpdateXML = "UPDATE EOBDReport SET xmlContent = ? WHERE UID = ?";
				PreparedStatement psUpdateXML = dbConnection.prepareStatement(sUpdateXML);
				// The encrypted text is sent as a stream of its UTF-8 bytes through the
				// ASCII-stream setter.
				psUpdateXML.setAsciiStream(1, is);
				psUpdateXML.setInt(2, copy.getUID());

				psUpdateXML.executeUpdate();
				psUpdateXML.close();
			} catch (Exception likelyIllegalCharacters) {
				//ako XML ne moze da se snimi, izvestaj se oznacava kao nevazeci
				AppUtils.getLogger().logException(likelyIllegalCharacters);
				
				// Any failure while writing the XML marks the report invalidated. The client load
				// and getStoredCopyReport both filter on invalidated = false, so such a report
				// disappears from both.
				String sUpdateXML = "UPDATE EOBDReport SET invalidated = ? WHERE UID = ?";
				PreparedStatement psUpdateXML = dbConnection.prepareStatement(sUpdateXML);
				psUpdateXML.setBoolean(1,true);
				psUpdateXML.setInt(2, copy.getUID());

				psUpdateXML.executeUpdate();
				psUpdateXML.close();
			}
			// </editor-fold>

			// <editor-fold defaultstate="collapsed" desc="update shipments as in deliveryReport">
			Shipment[] shipments = copy.getShipmentArray();
			String shipmentUIDs[] = new String[shipments.length];

			for( int n = 0; n < shipments.length; n++ )
				shipmentUIDs[n] = Integer.toString(shipments[n].getUID());

			// An empty shipment array skips the update entirely, which avoids an invalid empty IN
			// list.
			if( shipmentUIDs.length > 0 ){

				StringBuffer commaSeparatedShipmentUIDS = new StringBuffer(shipmentUIDs[0]);
				for( int n = 1; n < shipmentUIDs.length; n++ ){
					commaSeparatedShipmentUIDS.append(",").append(shipmentUIDs[n]);
				}

				Statement statement = dbConnection.createStatement();
				
				String sUpdateXML = "active = false"
									+ ", " + "EOBD_UID = %d";
				// With report UID 12 and shipments 5, 7 and 9, this builds UPDATE Shipment SET
				// active = false, EOBD_UID = 12 WHERE UID IN (5,7,9).
				String sql = String.format(
							"UPDATE Shipment SET "+sUpdateXML+" WHERE UID IN (%s)",
							copy.getUID(), commaSeparatedShipmentUIDS.toString()
						);
				statement.executeUpdate(sql);
				statement.close();
			}
			// </editor-fold>
		} //if( AppUtils.isClient() )
		return DBResponse.OK();
	}

	@Override
	public EndOfTheDayReport cloneRecord( AbstractRecordType record, boolean initialize) throws XmlException {
		// xmlText is parsed back into a new object, which gives a deep copy independent of the
		// source record.
		EndOfTheDayReport copy = EndOfTheDayReport.Factory.parse(record.xmlText());
		if( initialize ){
			// The parse happens before this check, so a request with initialize set still does the
			// parse and then fails with the not-supported message.
			throw new XmlException(Messages.Error_OperationNotSupported);
		}
		return copy;
	}
	



	/**
	 * Returns the UID of the report stored for the given server UID and
	 * delivery timestamp, or 0 if there is none.
	 */
	public static int getReportUID( String serverUniqueUID, Calendar deliveryTimeStampOfTheReport ){
		int uid = 0;

		Connection con = null;
		try{
			con = DataSourceManager.getConnection();
			final String sWhereUIDs = "SELECT UID"
									+ " FROM EOBDReport"
									+ " WHERE uniqueServerUID = ?"
									+ " AND deliveryTimestamp = ?";
			PreparedStatement preparedStatement = con.prepareStatement( sWhereUIDs );
			preparedStatement.setString(1, serverUniqueUID);
			
			// The timestamp must match deliveryTimestamp exactly, including milliseconds.
			preparedStatement.setTimestamp( 2, new Timestamp(deliveryTimeStampOfTheReport.getTimeInMillis()));

			ResultSet resultSet = preparedStatement.executeQuery();


			// Only the first matching row is used. A missing row and an SQL error both leave the
			// result at 0.
			if( resultSet.next() ){
				uid = resultSet.getInt("UID");
			}
			preparedStatement.close();
		}
		catch( SQLException sqle ){
			DataSourceManager.getDataSource().setDataSourceErrorOccured( sqle );
		}
		finally{
			if( con != null ){
				try {
					con.close();
				} catch (SQLException e) {}
			}
		}

		return uid;

	}

	
	/**
	 * Returns null when the report is missing or invalidated, when the query fails, or when
	 * decryption or parsing fails.
	 */
	public static EndOfTheDayReport getStoredCopyReport(int eodbID){
		Connection con = null;
		String xmlContent = null;
		
		try{
			con = DataSourceManager.getConnection();
			final String sWhere = "SELECT xmlContent"
									+ " FROM EOBDReport"
									+ " WHERE UID = ?"
									+ " AND invalidated = ?";
			PreparedStatement preparedStatement = con.prepareStatement( sWhere );
			preparedStatement.setInt( 1, eodbID );
			preparedStatement.setBoolean(2, false);

			ResultSet resultSet = preparedStatement.executeQuery();


			if( resultSet.next() ){
				xmlContent = resultSet.getString("xmlContent");
			}
			preparedStatement.close();
		}
		catch( SQLException sqle ){
			DataSourceManager.getDataSource().setDataSourceErrorOccured( sqle );
		}
		finally{
			if( con != null ){
				try {
					con.close();
				} catch (SQLException e) {}
			}
		}
		
		if( xmlContent != null ){
			EndOfTheDayReport eodb = null;
			try {
				String decryptedXmlContent = CipherUtils.decrypt(xmlContent); 
				eodb = EndOfTheDayReport.Factory.parse(decryptedXmlContent);
			} catch (XmlException xmle) {
				return null;
			} catch (ExpeditException e) {
				return null;
			}
			
			//ucitaj sve posiljke ako postoji nesklad
			int numberOfShipmentsInsideGzP = eodb.getShipmentArray().length;
			// The shipments are rebuilt from the Shipment table only when the stored XML has no
			// shipments but its count says otherwise. This uses the EOBD_UID link set in
			// postSaveRecord.
			if( numberOfShipmentsInsideGzP == 0 && eodb.getNumberOfShipments() != numberOfShipmentsInsideGzP ){
				DBHandlerShipment handlerShipment = DataProvider.getInstance().getDBHandlerShipment();
				//atach all shipments of that replort:
				List<Shipment> ubimsShipments = handlerShipment.getShipmentsForQuery(String.format("SELECT * FROM shipment WHERE EOBD_UID=%d AND invalidated=false", eodbID));
				if( ubimsShipments != null && ubimsShipments.size() > 0 ){
					Shipment sa[] = ubimsShipments.toArray(new Shipment[0]);
					eodb.setShipmentArray(sa);
					// The count is reset to match the loaded array, so the report stays
					// self-consistent.
					eodb.setNumberOfShipments(eodb.getShipmentArray().length);
				}
			}
			return eodb;
			
		}
		else{
			return null;
		}
	}

	
	/**
	 * 
	 * @param dateTimeFrom
	 * @param dateTimeTo
	 * @param excludeNoPalettes if true, reports without any palettes are skipped
	 * 
	 * @return map uniqueServerUID => number of palettes per palette type
	 */
	public static Map<String, Map<EPaletteType, Integer>>getPaletteStatisticsForTimePeriod( Date dateTimeFrom, Date dateTimeTo, boolean excludeNoPalettes )  {
		
		//uniqueServerUID => broj paleta po tipu
		//		(kasniji izvestaj istog korisnika zamenjuje raniji)
		Map<String, Map<EPaletteType, Integer>> statisticsMaps = new HashMap<String, Map<EPaletteType,Integer>>();
		
		Timestamp dateTimeFromTimestamp;
		Timestamp dateTimeToTS;
		// The bounds are ordered so that BETWEEN gets the smaller value first. Equal dates take
		// the else branch, which gives the same pair.
		if( dateTimeFrom.before(dateTimeTo) ){
			dateTimeFromTimestamp = new Timestamp( dateTimeFrom.getTime());
			dateTimeToTS = new Timestamp( dateTimeTo.getTime());
		}
		else{
			dateTimeFromTimestamp = new Timestamp( dateTimeTo.getTime());
			dateTimeToTS = new Timestamp( dateTimeFrom.getTime());
		}
		
		Connection con = null;
		try{
			con = DataSourceManager.getConnection();
			final String sqlEODBSumChartPeriod = "SELECT uniqueServerUID, totalPalettesEuro, totalPalettesCommon, totalPalettesThermo " +
												 "FROM EOBDReport WHERE DELIVERYTIMESTAMP BETWEEN ? AND ?";
			PreparedStatement preparedStatement = con.prepareStatement( sqlEODBSumChartPeriod, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			preparedStatement.setTimestamp(1, dateTimeFromTimestamp);
			preparedStatement.setTimestamp(2, dateTimeToTS);
			ResultSet resultSet = preparedStatement.executeQuery();
			
			while( resultSet.next() ){
				int ukEuroEOBD = resultSet.getInt("totalPalettesEuro");
				int ukCommonEOBD = resultSet.getInt("totalPalettesCommon");
				int ukThermoEOBD = resultSet.getInt("totalPalettesThermo");
				// For example, counts of 2, 0 and 1 are kept, while 0, 0 and 0 are skipped when
				// excludeNoPalettes is true.
				if( excludeNoPalettes){
					int totalPalettes = ukEuroEOBD+ukCommonEOBD+ukThermoEOBD; 
					if(totalPalettes == 0){
						continue;
					}
				}
				
				Map<EPaletteType,Integer> palettesPerType = new HashMap<EPaletteType, Integer>();
				palettesPerType.put(EPaletteType.EURO, ukEuroEOBD);
				palettesPerType.put(EPaletteType.COMMON, ukCommonEOBD);
				palettesPerType.put(EPaletteType.THERMO, ukThermoEOBD);

				// Each row replaces any earlier entry for the same server UID, so the row read
				// last wins. The query has no ORDER BY.
				statisticsMaps.put(resultSet.getString("uniqueServerUID"), palettesPerType);
			}
			resultSet.close();
			preparedStatement.close();
		}
		catch( SQLException sqle ){
			DataSourceManager.getDataSource().setDataSourceErrorOccured( sqle );
		}
		finally{
			if( con != null ){
				try {
					con.close();
				} catch (SQLException e) {}
			}
		}
		// An SQL error yields an empty or partial map instead of an exception.
		return statisticsMaps;
	}	
	
}//class
