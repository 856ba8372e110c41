/*
 * Keeps tracking-number series ("TrackingSerie" rows) and their individual numbers
 * ("TrackingSerieEntry" rows) in memory and in the database, with different behaviour on server,
 * server GUI, service and client. The constructor adds any missing columns and then loads the
 * series. On a client, loading also reads each valid serie's unprinted numbers into an entry list
 * plus a reservation sublist that share the same objects. The reservation, lookup, print and
 * release methods then work on those two lists and write changes back through updateEntries.
 * cleanup runs after loading and printing to invalidate series with no numbers left and to drop
 * their entries from both lists.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.TrackingSerie;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Record handler for tracking series; the generic base supplies the record list, saving and
 * reloading used throughout.
 */
public class DBHandlerTRKSeries extends AbstractRecordDBHandler<TrackingSerie>{

	/**
	 * Anchor for the server-side age cutoff in _internalLoadRecords; starts as construction time
	 * and is replaced by the stored last-fetch system variable when one exists.
	 */
	private long m_lastFetchTimeMillis = System.currentTimeMillis();

    /**
     * Client-side cache of numbers that are neither printed nor invalidated, in numberCode order
     * per serie, so lookups and reservations hand out the lowest codes first.
     */
    private final List<TrackingSerieEntry> m_trackingSerieEntries = new ArrayList<TrackingSerieEntry>();
    /**
     * Subset of m_trackingSerieEntries holding the same objects that are currently reserved;
     * getAvailableNumbersCount subtracts its size from the full list's size.
     */
    private final List<TrackingSerieEntry> m_reservationEntries = new ArrayList<TrackingSerieEntry>();
    
    /**
     * Number of days back from the last fetch used as the cutoff when running as the server GUI.
     */
    private int m_daysToFetch = 3;
    
    public void setRecentDaysToFetch(int daysToFetch){
        // Values outside 1..180 are ignored and the previous value is kept; for example 0 or 200
        // leave the default of 3 unchanged.
        if ( daysToFetch < 1 || daysToFetch > 180 ) return;
        m_daysToFetch = daysToFetch;
    }
    
	public DBHandlerTRKSeries(final UserProfile user) {
		super(user, "TrackingSerie", false);
		
		// The stored value is read as epoch milliseconds; a value that is not a number makes
		// parseLong throw out of the constructor.
		final String timestamp = DBHandlerSysVars.getSysVar(SYSVARS.CNET_LASTFETCH_TIMESTAMP);
		if ( timestamp != null ){
		    m_lastFetchTimeMillis = Long.parseLong(timestamp);
		}
		
        if (AppConfiguration.getInstance().isDebugMode() && AppUtils.isClient()){
        }
        
		// Columns that older tables may lack, with their SQL types; a TreeMap makes them be
		// checked in name order: billingCenter, numberRangeType, numberType.
		final Map<String, String> columnsToCreate = new TreeMap<String, String>();
		columnsToCreate.put("billingCenter", "INTEGER NOT NULL DEFAULT 0");
		columnsToCreate.put("numberRangeType", "INTEGER NOT NULL DEFAULT 0");
		columnsToCreate.put("numberType", "INTEGER NOT NULL DEFAULT 0");
		
		Connection connection = null;
        try{
            DatabaseMetaData md;
            ResultSet rs1;
            Statement st;
            connection = DataSourceManager.getConnection();
            md = connection.getMetaData();
            for ( final String colName : columnsToCreate.keySet() ){
                // The table and column names are upper-cased because the metadata lookup compares
                // against stored identifiers, which many databases keep in upper case for unquoted
                // names; no row means the column is missing.
                rs1 = md.getColumns(null, null, this.getDbTableName().toUpperCase(), colName.toUpperCase() );
                if ( !rs1.next() ){
                    st = connection.createStatement();
                    // NOT NULL DEFAULT 0 lets the column be added to a table that already holds
                    // rows.
                    st.executeUpdate( String.format("ALTER TABLE %s ADD COLUMN %s %s", this.getDbTableName(), colName, columnsToCreate.get(colName)));
                    st.close();
                }
                rs1.close();
            }
        }catch(Exception e){
            // Any failure while upgrading the schema is only logged, so construction still goes on
            // to load the records.
            AppUtils.getLogger().logException(e);
        }finally{
            if (connection != null){
                try{
                    connection.close();
                }catch(SQLException e){}
            }
        }
		
		// Loading runs after the column upgrade, so columns read while loading, such as
		// numberRangeType and numberType, exist.
		loadRecords();
	}
	
    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier() {
        return ENetTimestampIdentifier.TIMESTAMP_TRKSERIES;
    }

    @Override
	protected void _internalLoadRecords() {
		
		// The record list is emptied first so each load replaces the previous contents rather than
		// adding to them.
		getRecords().clear();
		
		// The server GUI ends with an empty record list here and leaves the entry lists untouched.
		if ( AppUtils.isServerGUIApllication() ){
		    return;
		}
		
		// Both entry lists are rebuilt from scratch, because loadTrackingSerieEntries only
		// appends.
		m_trackingSerieEntries.clear();
		m_reservationEntries.clear();
		
		Connection connection = null;
		try{
			connection = DataSourceManager.getConnection();
			
			final String sql;
			final PreparedStatement statement;
			if ( AppUtils.isServer() ){
			    // fetch records created in the last 180 days before the last fetch, plus unapproved/undelivered ones
			    sql = "SELECT * FROM TrackingSerie WHERE (cNetCreationTimestamp > ? OR approvedOnServer = ? OR deliveredToClient = ?) AND invalidated = ? ORDER BY cNetCreationTimestamp DESC";
                statement = connection.prepareStatement(sql);
                final GregorianCalendar cal = new GregorianCalendar();
                cal.setTimeInMillis(m_lastFetchTimeMillis);
                
                // Cutoff is the last fetch time minus m_daysToFetch days for the server GUI, else
                // minus 180 days, then pushed to 23:59:59 of that day; for example a last fetch at
                // 10:00 on day D with 180 days gives D-180 at 23:59:59.
                cal.add(Calendar.DATE, -1 * ((AppUtils.isServerGUIApllication()) ? m_daysToFetch : 180));
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                
                statement.setTimestamp(1, new java.sql.Timestamp( cal.getTimeInMillis() ) );
                // Parameters 2 and 3 pull in series that are not yet approved or not yet delivered
                // whatever their age; parameter 4 excludes invalidated ones.
                statement.setBoolean(2, false);
                statement.setBoolean(3, false);
                statement.setBoolean(4, false);
			}else{
			    // A client sees only its own series (by unique server UID) that are not
			    // invalidated, not marked for remote deletion and still valid now; other customers
			    // also filter on the profile's service center.
			    if ( WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA )){
    			    // for cityexpress, serviceCenter plays no role here; just UID matters
    			    sql = "SELECT * FROM TrackingSerie WHERE uniqueServerUID = ? AND invalidated = ? AND markedForRemoteDeletion = ? AND validToTimestamp > ? ORDER BY baseCode ASC";
    	            statement = connection.prepareStatement(sql);
    	            statement.setString(1, getUserProfile().getUniqueServerUID());
    	            statement.setBoolean(2, false);
                    statement.setBoolean(3, false);
    	            statement.setTimestamp(4, new java.sql.Timestamp( System.currentTimeMillis() ) );
			    }else{
    			    sql = "SELECT * FROM TrackingSerie WHERE uniqueServerUID = ? AND invalidated = ? AND markedForRemoteDeletion = ? AND validToTimestamp > ? AND serviceCenter = ? ORDER BY baseCode ASC";
    	            statement = connection.prepareStatement(sql);
                    statement.setString(1, getUserProfile().getUniqueServerUID());
    	            statement.setBoolean(2, false);
    	            statement.setBoolean(3, false);
    	            statement.setTimestamp(4, new java.sql.Timestamp( System.currentTimeMillis() ) );
    	            statement.setInt(5, getUserProfile().getServiceCenter() );
			    }
			}
			final java.sql.ResultSet resultSet = statement.executeQuery();
			while(resultSet.next()){
			    
				final int UID = resultSet.getInt("UID");
				final int landNumber = resultSet.getInt("landNumber");
				final int serviceCenter = resultSet.getInt("serviceCenter");
				final int numberRangeType = resultSet.getInt("numberRangeType");
				final int numberType = resultSet.getInt("numberType");
				final String uniqueServerUID = resultSet.getString("uniqueServerUID");
				final int cargoNetID = resultSet.getInt("cargoNetID");
				final boolean approvedOnServer = resultSet.getBoolean("approvedOnServer");
				final boolean deliveredToClient = resultSet.getBoolean("deliveredToClient");
				final boolean markedForRemoteDeletion = resultSet.getBoolean("markedForRemoteDeletion");
				final String deliveryMethod = resultSet.getString("deliveryMethod");
				final boolean invalidated = resultSet.getBoolean("invalidated");
				final String name = resultSet.getString("name");
				final boolean active = resultSet.getBoolean("active");
				final int baseCode = resultSet.getInt("baseCode");
				final int initialAmount = resultSet.getInt("initialAmount");
				final int usedCodesAmount = resultSet.getInt("usedCodesAmount");
				final int warnOnAmount = resultSet.getInt("warnOnAmount");
                final Calendar cNetCreationTimestamp = SQLUtils.createCalendar( resultSet.getTimestamp("cNetCreationTimestamp") );
				final Calendar validFromTimestamp = SQLUtils.createCalendar( resultSet.getTimestamp("validFromTimestamp") );
				final Calendar validToTimestamp = SQLUtils.createCalendar( resultSet.getTimestamp("validToTimestamp") );
				// Builds the in-memory serie from every column read above; the UID here is the
				// database key used later to link entries and updates.
				final TrackingSerie serie = DataTypesFactory.createTrackingSerie(UID, landNumber, serviceCenter, numberRangeType, numberType, name, approvedOnServer, deliveredToClient, markedForRemoteDeletion, deliveryMethod, invalidated, active, baseCode, initialAmount, usedCodesAmount, warnOnAmount, cNetCreationTimestamp, validFromTimestamp, validToTimestamp, cargoNetID, uniqueServerUID);
				getRecords().add(serie);
				
				if ( AppUtils.isClient() ){
					// load tracking numbers
					if ( !invalidated ){
					    // Only valid series get their numbers loaded; the query already excludes
					    // invalidated rows, so this normally holds.
					    loadTrackingSerieEntries(serie, connection);
					}
					// delete unnecessary tracking numbers
	                cleanup(connection);
				}
			}
			statement.close();
		}catch(SQLException e){
			// SQL failures are handed to the data source instead of being thrown, so the caller
			// ends with whatever records were read before the error.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		}finally{
			if ( connection != null ){
				try{
					connection.close();
				}catch(SQLException e){}
			}
		}
	}
    
    /**
     * Appends the unprinted, non-invalidated numbers of one serie to the entry caches, copying the
     * serie's land number and service center into each entry; the caller supplies and closes the
     * connection.
     */
    private void loadTrackingSerieEntries(final TrackingSerie serie, final Connection connection) throws SQLException{

        final int trackingSerie_UID = serie.getUID();
        
        final int landNumber = serie.getLandNumber();
        final int serviceCenter = serie.getServiceCenter();
        // Derived once per serie from its number range type and stored in every entry.
        final boolean cnetPrintsRoutingLabel = CargoNetUtils.isCnetPrintsRoutingLabel(serie.getNumberRangeType());
        
        final Statement statement = connection.createStatement();
        
        // load entries
        long ssID;
        int UID;
        boolean reserved;
        int shipment_UID;
        int packet_UID;
        int numberCode;
        boolean printed;
        boolean invalidated;
        
        // Ordered by numberCode so the cache, and therefore lookups and new reservations, go from
        // the lowest code upwards.
        java.sql.ResultSet resultSet = statement.executeQuery("SELECT * FROM TrackingSerieEntry WHERE trackingSerie_UID = " + serie.getUID() + " ORDER BY numberCode" );
        while( resultSet.next() ){
            
            // preload required data
            invalidated = resultSet.getBoolean("invalidated");
            // Invalidated and printed numbers never enter the cache, so every cached entry starts
            // out usable.
            if ( invalidated ) continue;

            printed = resultSet.getBoolean("printed");
            if ( printed ) continue;
            
            // getLong returns 0 for SQL NULL
            ssID = resultSet.getLong("reserved_SSID");
            
            UID = resultSet.getInt("UID");
            // The reserved flag decides whether the entry also joins m_reservationEntries below.
            reserved = resultSet.getBoolean("reserved");            
            shipment_UID = resultSet.getInt("shipment_UID");
            packet_UID = resultSet.getInt("packet_UID");
            numberCode = resultSet.getInt("numberCode");
            
            // Both lists receive the same object, so a change made through one list is seen
            // through the other.
            final TrackingSerieEntry entry = new TrackingSerieEntry(ssID, UID, trackingSerie_UID, landNumber, serviceCenter, shipment_UID, packet_UID, numberCode, cnetPrintsRoutingLabel, reserved, printed, invalidated);
            
            m_trackingSerieEntries.add(entry);
            if ( reserved ){
                m_reservationEntries.add(entry);
            }
        }
        statement.close();
    }
	
	/**
	 * Opens its own connection for cleanup(Connection) and always closes it; SQL failures go to
	 * the data source.
	 */
	public void cleanup(){
        Connection connection = null;
        try{
            connection = DataSourceManager.getConnection();
            cleanup(connection);
        }catch(SQLException e){
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        }finally{
            if ( connection != null ){
                try{
                    connection.close();
                }catch(SQLException e){}
            }   
        }
    }
    
    /**
     * Prunes series and entries; on the server only the in-memory record list is pruned, on the
     * client invalidation is also written to the database.
     */
    public void cleanup(final Connection connection) throws SQLException{
        
        if ( AppUtils.isServer() ){
            // Server cutoff is two days before now.
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -2);
            // Iterates over an array copy so records can be removed from the live list during the
            // loop.
            for ( final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0]) ){
                if ( serie.getInvalidated() ) getRecords().remove(serie);
                // A serie older than two days that is both approved and delivered is dropped from
                // memory only; its row stays unchanged.
                if ( serie.getCNetCreationTimestamp().compareTo(calendar) < 0 && serie.getApprovedOnServer() && serie.getDeliveredToClient() ){
                    getRecords().remove(serie);
                }
            }
        }
        
        if ( AppUtils.isClient() ){
    
            // Counts the serie's numbers that are still usable, i.e. neither printed nor
            // invalidated.
            final String sql1 = "SELECT COUNT(numberCode) FROM TrackingSerieEntry WHERE trackingSerie_UID = ? AND printed = ? AND invalidated = ?";
            final PreparedStatement stmt1 = connection.prepareStatement(sql1);
            
            ResultSet resultSet = null;
            for ( final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0]) ){
                if ( serie.getInvalidated() ) continue;
                stmt1.clearParameters();
                
                stmt1.setInt(1, serie.getUID());
                stmt1.setBoolean(2, false);
                stmt1.setBoolean(3, false);
                resultSet = stmt1.executeQuery();
                
                resultSet.next();
                // A count of 0 flags the serie invalidated in memory; for example a serie of 100
                // numbers that are all printed gives 0, and a serie with no entry rows at all also
                // gives 0.
                serie.setInvalidated( resultSet.getInt(1) == 0 );
            }
            
            stmt1.close();
            
            final String sql2 = "UPDATE TrackingSerie SET invalidated = ? WHERE UID = ?";
            final PreparedStatement stmt2 = connection.prepareStatement(sql2);
            
            for ( final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0]) ){
                // Covers every serie flagged invalidated, whether by the count above or earlier,
                // and persists the flag.
                if ( serie.getInvalidated() ){
                    
                    stmt2.clearParameters();
                    final int serieUID = serie.getUID();
                    
                    stmt2.setBoolean(1, true);
                    stmt2.setInt(2, serieUID);
                    stmt2.executeUpdate();
                    
                    // The serie leaves the record list, and all its cached entries leave both
                    // entry lists, so none of its numbers can be handed out.
                    getRecords().remove(serie);
                    
                    final List<TrackingSerieEntry> entries = new ArrayList<TrackingSerieEntry>();
                    // A copy is iterated because entries are removed from m_trackingSerieEntries
                    // inside the loop.
                    entries.addAll(m_trackingSerieEntries);
                    for ( final TrackingSerieEntry entry : entries ){
                        if ( entry.getTrackingSerieUID() == serieUID ){
                            m_trackingSerieEntries.remove(entry);
                            m_reservationEntries.remove(entry);
                        }
                    }
                }
            }
            
            stmt2.close();
            
            // drop reservations that are already printed or invalidated
            final List<TrackingSerieEntry> tmp = new ArrayList<TrackingSerieEntry>();
            tmp.addAll(m_reservationEntries);
            for ( final TrackingSerieEntry entry : tmp ){
                // Catches reserved entries whose printed or invalidated flag was set in memory
                // after loading.
                if ( entry.isPrinted() || entry.isInvalidated() ){
                    m_trackingSerieEntries.remove(entry);
                    m_reservationEntries.remove(entry);
                }
            }
        }
    }
    
    /**
     * Single-serie form; returns null when the batch check failed, otherwise whether a row with
     * the same land number, service center and base code exists.
     */
    public Boolean checkIfSerieExists(final TrackingSerie serie){
        final List<TrackingSerie> series = new ArrayList<TrackingSerie>();
        series.add(serie);
        final List<Boolean> result = checkIfSeriesExists(series);
        if ( result == null || result.size() != 1 ) return null;
        return result.get(0);
    }
    
    /**
     * Returns null on any SQLException, which is reported to the data source; the connection is
     * always closed.
     */
    public List<Boolean> checkIfSeriesExists(final List<TrackingSerie> series){
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            return checkIfSeriesExists(series, connection);
        } catch (final SQLException e) {
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } finally{
            if ( connection != null ){
                try{
                    connection.close();
                }catch(SQLException e){}
            }   
        }
        return null;
    }
    
    /**
     * Produces one Boolean per input serie, in input order; a serie matches on land number,
     * service center and base code only, so an already saved serie matches its own row.
     */
    public synchronized List<Boolean> checkIfSeriesExists(final List<TrackingSerie> series, final Connection connection) throws SQLException{
        
        final List<Boolean> results = new ArrayList<Boolean>();
        
        // test if series are already in db
        final String sql2 = "SELECT UID FROM TrackingSerie WHERE landNumber = ? AND serviceCenter = ? AND baseCode = ?";
        final PreparedStatement statement = connection.prepareStatement(sql2);
        for ( final TrackingSerie serie : series ){
            statement.clearParameters();
            statement.setInt(1, serie.getLandNumber());
            statement.setInt(2, serie.getServiceCenter());
            statement.setInt(3, serie.getBaseCode());
            final java.sql.ResultSet resultSet = statement.executeQuery();
            // True when at least one matching row exists.
            results.add( resultSet.next() );
        }
        statement.close();
        
        return results;
    }
    
    /**
     * get series assigned to current user/profile. update DATABASE if applicable
     */
    public List<TrackingSerie> getAssignedSeries(final UserProfile userProfile, boolean updateDatabase){
        
        // Returns an empty list, not null, when the profile has no unique server UID.
        final List<TrackingSerie> series = new ArrayList<TrackingSerie>();
                
        final String uniqueUserToken = userProfile.getUniqueServerUID();
        
        if ( uniqueUserToken == null || uniqueUserToken.length() == 0 ){
            return series;
        }
         
        // Series with the DELAYED_SMTP or DELAYED_HTTP delivery method are never returned by this
        // overload; a serie with a null delivery method passes this test.
        final String illegal = EDeliveryMethod.DELAYED_SMTP.name();
        for ( final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0]) ){
            if ( serie == null ) continue;
            // Only valid series approved on the server and not yet delivered qualify, and they
            // must belong to the given profile's unique server UID.
            if ( !serie.getInvalidated() && serie.getApprovedOnServer() && !serie.getDeliveredToClient() ){
                final String deliveryMethod = serie.getDeliveryMethod();
                if ( !illegal.equalsIgnoreCase(deliveryMethod) && !EDeliveryMethod.DELAYED_HTTP.name().equalsIgnoreCase(deliveryMethod) && uniqueUserToken.equals( serie.getUserUniqueServerUID() ) && !serie.getDeliveredToClient() ){
                    series.add(serie);
                    if ( updateDatabase ){
                        // Setting the delivered flag keeps the serie from being returned again
                        // once saved.
                        serie.setDeliveredToClient(true);
                    }
                }                
            }
        }
        
        if ( updateDatabase ){
            // The changed series are saved; failures are only logged and the series are returned
            // anyway.
            final List<DBResponse> responses = saveRecords(series, true);
            for ( int i = 0 ; i < responses.size(); ++i ){
                final DBResponse response = responses.get(i);
                if ( !response.isOK() ){
                    AppUtils.getLogger().logError( response.getMessage() );
                }
            }     
        }
        
        return series;
    }

    /**
     * Same selection as the overload above, except the serie's delivery method must equal the
     * given one, ignoring case; a serie with no delivery method never matches.
     */
    public List<TrackingSerie> getAssignedSeries(final UserProfile userProfile, final EDeliveryMethod deliveryMethod, boolean updateDatabase){
        
        final List<TrackingSerie> series = new ArrayList<TrackingSerie>();
                
        final String uniqueUserToken = userProfile.getUniqueServerUID();
        
        if ( uniqueUserToken == null || uniqueUserToken.length() == 0 ){
            return series;
        }
         
        for ( final TrackingSerie serie : getRecords().toArray(new TrackingSerie[0]) ){
            if ( !serie.getInvalidated() && serie.getApprovedOnServer() && !serie.getDeliveredToClient() ){
                final String currentDeliveryMethod = serie.getDeliveryMethod();
                if ( deliveryMethod.name().equalsIgnoreCase(currentDeliveryMethod) && uniqueUserToken.equals( serie.getUserUniqueServerUID() ) && !serie.getDeliveredToClient() ){
                    series.add(serie);
                    if ( updateDatabase ){
                        serie.setDeliveredToClient(true);
                    }
                }                
            }
        }
        
        if ( updateDatabase ){
            final List<DBResponse> responses = saveRecords(series, true);
            for ( int i = 0 ; i < responses.size(); ++i ){
                final DBResponse response = responses.get(i);
                if ( !response.isOK() ){
                    AppUtils.getLogger().logError( response.getMessage() );
                }
            } 
        }
        
        return series;
    }
    
    @Override
    protected DBResponse postSaveRecord(final Connection connection, final TrackingSerie copy) throws SQLException {
        
        // In the service, each saved serie that is not DELAYED_SMTP is matched to a profile and,
        // on a match, assigned to it and approved according to configuration.
        if ( AppUtils.isService() ){
            
            if ( EDeliveryMethod.DELAYED_SMTP.name().equalsIgnoreCase( copy.getDeliveryMethod() ) ){
                // delayed SMTP series are not assigned or approved here
            }else{
                final boolean approvedOnSave = AppConfiguration.getInstance().isSetRangesAutoActivate();

                boolean found = false;
                // Profiles are looked up by the serie's cargoNetID; only exactly one profile
                // counts as a match.
                final List<UserProfile> list = DBDirect.getInstance().getProfilesWithCargoNetID( copy.getCargoNetID() );
                switch(AppConfiguration.getInstance().getCustomer()){
                    case CITY_EXPRESS_SERBIA:
                        // For this customer the profile's numeric country code must equal the
                        // serie's land number; for example land number 100 matches a profile whose
                        // country code maps to 100.
                        found = (list != null && list.size() == 1 && ECountryCode.getValueOfSafely( list.get(0).getCountryCode() ).getNumericCountryCode() == copy.getLandNumber() );
                        break;
                    default:
                        // Other customers additionally require the profile's service center to
                        // equal the serie's.
                        found = (list != null && list.size() == 1 && list.get(0).getServiceCenter() == copy.getServiceCenter() && ECountryCode.getValueOfSafely( list.get(0).getCountryCode() ).getNumericCountryCode() == copy.getLandNumber() );
                        break;
                }
                if ( found ){
                    copy.setUserUniqueServerUID( list.get(0).getUniqueServerUID() );
                    // Whether the serie is approved comes from the ranges auto-activate setting,
                    // so a match may still leave it unapproved.
                    copy.setApprovedOnServer(approvedOnSave);

                    // Writes only the two changed columns, keyed by the UID the save already
                    // produced.
                    final String sql2 = "UPDATE TrackingSerie SET uniqueServerUID = ?, approvedOnServer = ? WHERE UID = ?";
                    final PreparedStatement stmt2 = connection.prepareStatement(sql2);
                    stmt2.setString(1, copy.getUserUniqueServerUID() );
                    stmt2.setBoolean(2, approvedOnSave);
                    stmt2.setInt(3, copy.getUID() );
                    stmt2.executeUpdate();
                    stmt2.close();
                }
            }
        }
        
        if ( AppUtils.isClient() ){
            // On a client, saving a serie also creates its number rows and loads them into the
            // caches.
            createEntries(connection, copy);
        }
        
    	return super.postSaveRecord(connection, copy);
    }
    
    /**
     * Creates one entry row per number of a serie that has none yet, then loads the serie's usable
     * numbers into the caches; the caller owns the connection.
     */
    private synchronized void createEntries(final Connection connection, final TrackingSerie serie) throws SQLException{
        
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        
        try{
            stmt1 = connection.prepareStatement("SELECT COUNT(UID) FROM TrackingSerieEntry WHERE trackingSerie_UID = ?");
            stmt1.setInt(1, serie.getUID() );
            
            java.sql.ResultSet resultSet = stmt1.executeQuery();
            if ( resultSet.next() ){
                final int count = resultSet.getInt(1);
                // Rows are inserted only when none exist, so saving the same serie again does not
                // create duplicate numbers.
                if ( count == 0 ){
                    stmt2 = connection.prepareStatement("INSERT INTO TrackingSerieEntry(trackingSerie_UID, numberCode) VALUES(?, ?)");
                    final int baseCode = serie.getBaseCode();
                    final int serieUID = serie.getUID();
                    for ( int i = 0 ; i < serie.getInitialAmount(); ++i ){
                        stmt2.clearParameters();
                        stmt2.setInt(1, serieUID );
                        // Numbers run from baseCode upwards; for example baseCode 5000 and
                        // initialAmount 3 give 5000, 5001 and 5002.
                        stmt2.setInt(2, baseCode + i );
                        stmt2.executeUpdate();
                    }
                }
            }
                
            if ( !serie.getInvalidated() ){
                loadTrackingSerieEntries(serie, connection);
            }
        }finally{
            if ( stmt2 != null) stmt2.close();
            if ( stmt1 != null) stmt1.close();
        }
    }
    
	@Override
	protected LinkedHashMap<String, Object> getParamsMap(final TrackingSerie record) {
		final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("landNumber", record.getLandNumber());
		map.put("billingCenter", record.getBillingCenter());
		map.put("serviceCenter", record.getServiceCenter());
		map.put("numberRangeType", record.getNumberRangeType());
		map.put("numberType", record.getNumberType());
		map.put("uniqueServerUID", record.getUserUniqueServerUID());
		map.put("cargoNetID", record.getCargoNetID());
		map.put("approvedOnServer", record.getApprovedOnServer());
		map.put("deliveredToClient", record.getDeliveredToClient());
		map.put("markedForRemoteDeletion", record.getMarkedForRemoteDeletion());
		map.put("deliveryMethod", record.getDeliveryMethod());
		map.put("invalidated", record.getInvalidated());
        map.put("name", record.getName());
        map.put("active", record.getActive());
		map.put("baseCode", record.getBaseCode());
		map.put("initialAmount", record.getInitialAmount());
		map.put("usedCodesAmount", record.getUsedCodesAmount());
		map.put("warnOnAmount", record.getWarnOnAmount());
		map.put("cNetCreationTimestamp", record.getCNetCreationTimestamp());
		map.put("validFromTimestamp", record.getValidFromTimestamp());
		map.put("validToTimestamp", record.getValidToTimestamp());
		return map;
	}
	
	@Override
	public TrackingSerie cloneRecord(final AbstractRecordType record, boolean actingAsCopyCtor) throws XmlException {
	    // Copies by writing the record to XML text and parsing it back, so the result is separate
	    // from the source.
	    final TrackingSerie trk = TrackingSerie.Factory.parse(record.xmlText());
		if ( actingAsCopyCtor ){
		    // As a copy constructor the result gets UID 0 and is inactive, so it does not carry
		    // the source's identity.
		    trk.setUID(0);
		    trk.setActive(false);
		}
		return trk;
	}
	
	@Override
    public DBResponse deleteRecord(final AbstractRecordType record){
        final TrackingSerie serie = (TrackingSerie)record;
        if ( AppUtils.isClient() ){
            // The client deletes every serie row with this base code, not only the one with this
            // UID.
            final String sql = "DELETE FROM TrackingSerie WHERE baseCode = " + serie.getBaseCode(); 
            final DBResponse response = customDeleteRecord(serie, sql); 
            if ( response.isOK() ){ // do not reload if failed
                // Reloading rebuilds the record list and both entry caches so they no longer hold
                // the deleted serie.
                reload(); // reload so that internal structures get updated
            }
            return response;
        }else{
            if ( AppUtils.isServerGUIApllication() ){ // server-gui only marks the series for remote deletion
                // Clearing the delivered flag makes the serie eligible again for
                // getAssignedSeries, which lets the deletion mark reach the client.
                serie.setMarkedForRemoteDeletion(true);
                serie.setDeliveredToClient(false);
                return saveRecord(serie);
            }else{
                // mark series as invalidated and save it
                serie.setInvalidated(true);
                return saveRecord(serie);
            }
        }
    }	
	
	/**
	 * In memory only: gives the shipment UID to usable entries that count as this caller's
	 * reservation and carry no shipment yet; entries already tied to a shipment are left alone.
	 */
	public void updateCurrentReservations(final int shipmentUID){
	    for ( final TrackingSerieEntry entry : m_trackingSerieEntries ){
	        if ( entry.isInvalidated() || entry.isPrinted() || !isThisMyReservation(shipmentUID, entry) || entry.getShipmentUID() != 0 ) continue;
	        entry.setShipmentUID(shipmentUID);
	    }
	}
	
	/**
	 * Counts numbers that are not invalidated or printed and not reserved for another shipment,
	 * stopping once requiredAmount is reached; for example with 2 free entries and 2 reserved for
	 * shipment 7, asking for 4 for shipment 7 returns true.
	 */
	public boolean hasEnoughAvailableNumbers(final int shipmentUID, final int requiredAmount){
	    // Zero or negative amounts need nothing, so they always succeed.
	    if ( requiredAmount <= 0 ) return true;
	    int cnt = 0;
	    for ( final TrackingSerieEntry entry : m_trackingSerieEntries ){
	        if ( entry.isInvalidated() || entry.isPrinted() || (entry.isReserved() && entry.getShipmentUID() != shipmentUID) ) continue;
	        ++cnt;
	        if ( requiredAmount == cnt ) return true;
	    }
	    return false;
	}
	
    /**
     * Returns the first free numbers without reserving them, or null when the amount is not
     * positive or not enough are free.
     */
    public List<TrackingSerieEntry> getNumbersLookup(final int requiredAmount){
        if ( requiredAmount <= 0 ) return null;
        if ( AppConfiguration.getInstance().isNetworkMode() ){
            // In network mode another instance may have printed numbers, so the caches are
            // refreshed first.
            reloadIfChangedRemotely(); // need to reload unreserved when numbers are printed
        }
        // Shipment UID -1 makes a reserved entry count as free only if its shipment UID is -1.
        if ( !hasEnoughAvailableNumbers(-1, requiredAmount) ) return null;
        final List<TrackingSerieEntry> list = new ArrayList<TrackingSerieEntry>();
        for ( final TrackingSerieEntry entry : m_trackingSerieEntries ){
            // Entries in the reservation list are skipped, so only unreserved numbers are
            // returned, in numberCode order.
            if ( m_reservationEntries.contains(entry) ) continue;
            list.add(entry);
            if ( requiredAmount == list.size() ) return list;
        }
        return list;
    }
    
    /**
     * In network mode opens a connection so reservations are written to the database, and closes
     * it afterwards; otherwise passes null and the reservation stays in memory only. SQL failures
     * are logged and give null.
     */
    public List<TrackingSerieEntry> getNumberReservations(final int shipmentUID, final int requiredAmount){
        try {
            if ( AppConfiguration.getInstance().isNetworkMode() ){
                final Connection connection = DataSourceManager.getConnection();
                try{
                    return getNumberReservations(shipmentUID, requiredAmount, connection);
                }finally{
                    connection.close();
                }
            }
            return getNumberReservations(shipmentUID, requiredAmount, null);
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        }
        return null;
    }
    
    /**
     * A reservation belongs to the caller when it is a new local-shipment reservation, or when the
     * caller's shipment UID is non-zero and equals the entry's; shipment UID 0 therefore matches
     * only the first case.
     */
    private boolean isThisMyReservation(final int shipmentUID, final TrackingSerieEntry entry){
        if ( TrackingSerieEntry.isNewLocalShipmentReservation(entry) || ( shipmentUID != 0 && entry.getShipmentUID() == shipmentUID) ) return true;
        return false;    
    }
    
	/**
	 * Returns exactly requiredAmount numbers for the shipment, reusing its existing reservations
	 * first, releasing extras and reserving free numbers for any shortfall; null when the amount
	 * is not positive or not enough numbers are available. Synchronized so two callers cannot
	 * reserve the same cached entry.
	 */
	public synchronized List<TrackingSerieEntry> getNumberReservations(final int shipmentUID, final int requiredAmount, final Connection connection) throws SQLException{
	    if ( requiredAmount <= 0 ) return null;
	    if ( AppConfiguration.getInstance().isNetworkMode() ){
	        reloadIfChangedRemotely(connection);
        }
	    if ( !hasEnoughAvailableNumbers(shipmentUID, requiredAmount) ) return null;
	    final List<TrackingSerieEntry> list = new ArrayList<TrackingSerieEntry>();
	    final List<TrackingSerieEntry> modifiedEntries = new ArrayList<TrackingSerieEntry>();
	    // get existing reservations
	    for ( final TrackingSerieEntry entry : m_reservationEntries ){
	        if ( !isThisMyReservation(shipmentUID, entry) ) continue;
	        // An existing reservation is claimed for this shipment and stamped with this
	        // instance's SSID.
	        entry.setShipmentUID(shipmentUID);
	        entry.setSSID_THIS_INSTANCE();
	        list.add(entry);
	    }
	    // if reservations found are equal to necessary amount return reservation list
	    if ( list.size() == requiredAmount ){
	        if ( connection != null ) updateEntries(list, connection, false);
	        return list;
	    }
	    // if reservations found are more than necessary amount release the surplus from the end of the list
	    if ( list.size() > requiredAmount ){
	        final int size = list.size();
	        for ( int i = 0 ; i < size; ++i ){
	            if ( i >= requiredAmount ){
	                final TrackingSerieEntry entry = list.remove(list.size()-1);
	                if ( entry != null ){
	                    m_reservationEntries.remove(entry);
	                    entry.setReserved(false);
	                    entry.setShipmentUID(0);
	                    entry.setSSID(0L);
	                    // Released entries and kept ones both go into modifiedEntries so their
	                    // current state is written together.
	                    modifiedEntries.add(entry);
	                }
	            }else{
	                modifiedEntries.add( list.get(i) );
	            }
	        }
	        if ( connection != null ) updateEntries(modifiedEntries, connection, false);
	        return list;
	    }
        // if reservations found are less than necessary amount create reservations necessary
	    for ( final TrackingSerieEntry entry : m_trackingSerieEntries ){
	        if ( m_reservationEntries.contains(entry) ) continue;
	        entry.setReserved(true);
	        entry.setShipmentUID(shipmentUID);
	        list.add(entry);
	        modifiedEntries.add(entry);
	        m_reservationEntries.add(entry);
	        if ( requiredAmount == list.size() ) break;
	    }
	    // With a null connection nothing is written and the reservation exists only in memory.
	    if ( connection != null ) updateEntries(modifiedEntries, connection, false);
	    return list;
	}
	
	/**
	 * Marks a number printed in the database, drops it from the caches and, when a connection is
	 * given, reruns cleanup so an exhausted serie is invalidated.
	 */
	public void markNumberAsPrinted(final int trackingSerieUID, final int numberCode, final int shipmentUID, final int packetUID, final Connection connection) throws SQLException{
	    if ( connection != null ){
    	    // A serie UID below 1 means any serie holding this number code is updated.
    	    if ( trackingSerieUID < 1 ){ // match by number code only
        	    final PreparedStatement stmt = connection.prepareStatement("UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, reserved = ?, reserved_SSID = ? WHERE numberCode = ?");
        	    stmt.setInt(1, shipmentUID);
        	    stmt.setInt(2, packetUID);
        	    stmt.setBoolean(3, true);
        	    // A printed row keeps reserved set but loses its SSID.
        	    stmt.setBoolean(4, true);
        	    stmt.setLong(5, 0L);
        	    stmt.setInt(6, numberCode);
        	    stmt.executeUpdate();
        	    stmt.close();
    	    }else{
        	    final PreparedStatement stmt = connection.prepareStatement("UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, reserved = ?, reserved_SSID = ? WHERE trackingSerie_UID = ? AND numberCode = ?");
        	    stmt.setInt(1, shipmentUID);
        	    stmt.setInt(2, packetUID);
        	    stmt.setBoolean(3, true);
        	    stmt.setBoolean(4, true);
        	    stmt.setLong(5, 0L);
        	    stmt.setInt(6, trackingSerieUID);
        	    stmt.setInt(7, numberCode);
        	    stmt.executeUpdate();
        	    stmt.close();
    	    }
	    }
	    
	    List<TrackingSerieEntry> tmp = new ArrayList<TrackingSerieEntry>();
	    tmp.addAll(m_trackingSerieEntries);
	    // Removes only the first cached entry with this number code, whatever its serie, from both
	    // lists.
	    for ( final TrackingSerieEntry e : tmp ){
	        if ( e.getNumberCode() == numberCode ){
	            m_trackingSerieEntries.remove(e);
	            m_reservationEntries.remove(e);
	            break;
	        }
	    }
	    
	    // With a null connection only the caches change and no cleanup runs.
	    if ( connection != null ) cleanup(connection);
	}
	
	/**
	 * Writes the shipment, packet, printed, reserved, SSID and invalidated state of each entry to
	 * its row, found by serie UID and number code; cleanup optionally follows.
	 */
	private void updateEntries(final List<TrackingSerieEntry> modifiedEntriesList, final Connection connection, final boolean cleanup) throws SQLException{
	    if ( connection != null ){
	        if ( connection.isClosed() ){
	            // A closed connection is only logged here, and the statement is still attempted.
	            AppUtils.getLogger().logError("CONNECTION CLOSED [DBHTS002]", true);
	        }
    	    final PreparedStatement stmt = connection.prepareStatement("UPDATE TrackingSerieEntry SET shipment_UID = ?, packet_UID = ?, printed = ?, reserved = ?, reserved_SSID = ?, invalidated = ? WHERE trackingSerie_UID=? AND numberCode=?");
    	    for ( final TrackingSerieEntry e : modifiedEntriesList ){
    	        stmt.clearParameters();
    	        stmt.setInt(1, e.getShipmentUID());
    	        stmt.setInt(2, e.getPacketUID());
                stmt.setBoolean(3, e.isPrinted());
                stmt.setBoolean(4, e.isReserved());
                stmt.setLong(5, e.getSSID());
                stmt.setBoolean(6, e.isInvalidated());
                stmt.setInt(7, e.getTrackingSerieUID());
                stmt.setInt(8, e.getNumberCode());
                stmt.executeUpdate();
    	    }
            stmt.close();
	    	if ( cleanup ) cleanup(connection);
	    }
	}
		
    /**
     * Moves the reservations of one shipment to another and stamps them with this instance's SSID;
     * it always opens its own connection to write them, whatever the network mode.
     */
    public void reassignReservedNumbers(final int oldShipmentUID, final int newShipmentUID) throws SQLException{
        final List<TrackingSerieEntry> modifiedEntries = new ArrayList<TrackingSerieEntry>();
        final List<TrackingSerieEntry> tmp = new ArrayList<TrackingSerieEntry>();
        // A copy is iterated so the loop is not affected by changes to the reservation list.
        tmp.addAll(m_reservationEntries);
        for ( final TrackingSerieEntry entry : tmp ){
            if ( !isThisMyReservation(oldShipmentUID, entry) ) continue;
            entry.setShipmentUID(newShipmentUID);
            entry.setSSID_THIS_INSTANCE();
            modifiedEntries.add(entry);
        }
        final Connection connection = DataSourceManager.getConnection();
        try{
            updateEntries(modifiedEntries, connection, false);
        }finally{
            connection.close();
        }
    }

    public void releaseReservedNumbers(final int shipmentUID, final Connection connection) throws SQLException{
        // Uses the given connection, else opens one in network mode, else none, in which case the
        // release stays in memory only.
        final Connection conn = (connection != null) ? connection : ((AppConfiguration.getInstance().isNetworkMode()) ? DataSourceManager.getConnection() : null);
        final List<TrackingSerieEntry> modifiedEntries = new ArrayList<TrackingSerieEntry>();
        final List<TrackingSerieEntry> tmp = new ArrayList<TrackingSerieEntry>();
        tmp.addAll(m_reservationEntries);
        for ( final TrackingSerieEntry entry : tmp ){
            if ( !isThisMyReservation(shipmentUID, entry) ) continue;
            entry.setReserved(false);
            entry.setShipmentUID(0);
            entry.setSSID(0L);
            modifiedEntries.add(entry);
            // Released entries stay in m_trackingSerieEntries, so they become free again for
            // lookups and reservations.
            m_reservationEntries.remove(entry);
        }
        try{
            if ( conn != null ) updateEntries(modifiedEntries, conn, false);
        }finally{
            // Only a connection opened here is closed; a caller's connection is left open.
            if ( connection == null && conn != null ) conn.close();
        }
    }
    
    /**
     * Releases through a connection chosen as above and only logs SQL failures.
     */
    public void releaseReservedNumbers(final int shipmentUID){
        try {
            releaseReservedNumbers(shipmentUID, null);
        } catch (final SQLException e) {
            AppUtils.getLogger().logException(e);
        }
    }

    /**
     * Sums warnOnAmount over valid series; for example two valid series warning at 50 and 30 give
     * 80.
     */
    public int getWarningNumbersLevel(){
    	int warningLevel = 0;
    	for ( final TrackingSerie trk : this.getRecords() ){
    		if ( trk.getInvalidated() ) continue;
    		warningLevel += trk.getWarnOnAmount();
    	}
    	return warningLevel;
    }

    /**
     * Index 0 holds unreserved cached numbers and index 1 reserved ones; for example 10 cached
     * entries with 3 reserved give {7, 3}.
     */
    public int[] getAvailableNumbersCount(){
    	final int[] cnt = new int[2];
    	cnt[0] = m_trackingSerieEntries.size() - m_reservationEntries.size() ;
    	cnt[1] = m_reservationEntries.size();
    	return cnt;
    }
    
    /**
     * Returns each distinct trimmed unique server UID in order of its oldest serie, since the set
     * keeps the position of first insertion; null and blank values are skipped.
     */
    public Set<String> getLRUUsersUniqueUID(){
        final Set<String> lru = new LinkedHashSet<String>();
        Connection connection = null;
        Statement stmt;
        try{
            connection = DataSourceManager.getConnection();
            stmt = connection.createStatement();
            final ResultSet resultSet = stmt.executeQuery("SELECT uniqueServerUID FROM TrackingSerie ORDER BY cNetCreationTimestamp ASC");
            while ( resultSet.next() ){
                final String uuid = resultSet.getString(1);
                if ( uuid == null ) continue;
                final String str = uuid.trim();
                if ( str.length() == 0 ) continue;
                lru.add(str);
            }
            stmt.close();
        }catch(final SQLException e){
            AppUtils.getLogger().logException(e);
            // On a SQL failure an empty set is returned rather than a partial one.
            lru.clear();
        }finally{
            if ( connection != null ){
                try{
                    connection.close();
                }catch(SQLException e){}
            }   
        }
        return lru;
    }
	
}
