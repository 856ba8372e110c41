/*
 * Loads and saves a user's import data profiles together with each profile's ordered column
 * mappings, which are kept in a second table keyed by the profile UID. Loading runs in two passes.
 * _internalLoadRecords fills the record list with profiles sorted by name, and loadConnections
 * then queries the mappings of every profile in that list, so it has to run after the list is
 * filled. getParamsMap supplies the profile column values to the base class. postSaveRecord, which
 * gets the save's connection, then settles which profile is the default and rewrites the mappings.
 * cloneRecord makes independent copies through an XML round trip.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EImportProfileType;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerImportProfile extends AbstractRecordDBHandler<ImportDataProfile>
{
    public DBHandlerImportProfile( UserProfile userProfile )
    {
        super( userProfile, "ImportDataProfile", true );
        loadRecords();
    }
    //==================================================================================================================
    // Implementation of AbstractRecordDBHandler
    //==================================================================================================================
    @Override
    protected LinkedHashMap<String, Object> getParamsMap( ImportDataProfile p )
    {
        // A LinkedHashMap keeps insertion order, so the keys come back in the order they are put
        // here. They match the column names that _internalLoadRecords reads.
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put( "profileType", p.getProfileType() );
        paramsMap.put( "name", p.getName() );
        paramsMap.put( "codePage", p.getCodePage() );
        paramsMap.put( "separatorChar", p.getSeparatorChar() );
        paramsMap.put( "firstRowIsHeader", p.getFirstRowIsHeader() );
        paramsMap.put( "isDefault", p.getDefault() );
        return paramsMap;
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier()
    {
        return ENetTimestampIdentifier._NO_TIMESTAMP;
    }

    @Override
    protected boolean _optimizer_shouldLoadRecords()
    {
        if( AppUtils.isServerGUIApllication() )
        {
            return false;
        }

        return true;
    }

    @Override
    protected void _internalLoadRecords()
    {
        // The list is cleared first, so a reload replaces it instead of appending to it, even when
        // the query below fails.
        getRecords().clear();

        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            Statement statement = connection.createStatement();
            // The UID is formatted with %d, so only an integer reaches the SQL text. Sorting by
            // name ASC fixes the order of the record list.
            String sql = String.format( "SELECT * FROM ImportDataProfile WHERE userProfile_UID = %d ORDER BY name ASC", getUserProfile().getUID() );
            if( statement.execute( sql ) )
            {
                ResultSet rs = statement.getResultSet();
                while( rs.next() )
                {
                    // separatorChar is stored as an integer character code and cast back here,
                    // e.g. 44 becomes ','. null is passed for the mappings, which loadConnections
                    // sets afterwards.
                    ImportDataProfile p = DataTypesFactory.createImportDataProfile( rs.getInt( "UID" ), EImportProfileType.getValueOfSafely( rs.getString( "profileType" ) ), rs.getString( "name" ), ECodePage
                            .getValueOfSafely( rs.getString( "codePage" ) ), ( char ) rs.getInt( "separatorChar" ), rs.getBoolean( "firstRowIsHeader" ), rs.getBoolean( "isDefault" ), null );
                    getRecords().add( p );
                }
            }
            // The profile statement is closed before loadConnections, which opens its own
            // connection and walks the list just filled.
            statement.close();
            //-----------------------------------------------------------------------------
            // Time to load connections between DB columns and import profiles.
            //-----------------------------------------------------------------------------
            loadConnections();
        }
        catch( SQLException e )
        {
            DataSourceManager.getDataSource().setDataSourceErrorOccured( e );
        }
        finally
        {
            if( connection != null )
            {
                try
                {
                    connection.close();
                }
                catch( SQLException ignore )
                {
                }
            }
        }
    }

    /**
     * For every loaded profile, reads its mapping rows in ordinalNr order into an array and stores
     * it on the profile. A profile without rows gets an empty array. One Statement is reused for
     * all the queries, and each execute replaces the previous result set.
     */
    private void loadConnections()
    {
        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            Statement statement = connection.createStatement();
            for( ImportDataProfile profile : getRecords() )
            {
                List<ImportDataProfileConnection> list = new ArrayList<ImportDataProfileConnection>();
                String sql = String.format( "SELECT UID, externalFieldTitle, externalFieldID, expeditFieldID, virtualColumn, virtualColumnValue, ordinalNr FROM ImportDataProfileConnection WHERE importDataProfile_UID = %d ORDER BY ordinalNr", profile.getUID() );
                if( statement.execute( sql ) )
                {
                    ResultSet resultSet = statement.getResultSet();
                    while( resultSet.next() )
                    {
                        ImportDataProfileConnection c = DataTypesFactory.createImportDataProfileConnection( resultSet.getInt( "UID" ), resultSet.getString( "externalFieldTitle" ), resultSet.getString( "externalFieldID" ), resultSet
                                .getString( "expeditFieldID" ),
                                resultSet.getBoolean( "virtualColumn" ), resultSet.getString( "virtualColumnValue" ), resultSet.getInt( "ordinalNr" ) );
                        list.add( c );
                    }
                }
                // Sizing the array from list.size() gives its exact length. The ordinalNr order
                // from the query is kept.
                profile.setConnectionArray( list.toArray( new ImportDataProfileConnection[list.size()] ) );
            }
            statement.close();
        }
        catch( SQLException e )
        {
            DataSourceManager.getDataSource().setDataSourceErrorOccured( e );
        }
        finally
        {
            if( connection != null )
            {
                try
                {
                    connection.close();
                }
                catch( SQLException ignore )
                {
                }
            }
        }
    }

    @Override
    protected DBResponse postSaveRecord( Connection connection, ImportDataProfile p )
            throws SQLException
    {
        Statement statement = connection.createStatement();

        // When the handler list holds exactly one profile, e.g. a user's first saved import
        // profile, it is forced to be the default and made the current import profile in
        // DataProvider.
        if( getRecords().size() == 1 )
        {
            p.setDefault( true );
            DataProvider.getInstance().setCurrentImportDataProfile( p );
        }

        if( p.getDefault() )
        {
            // The order matters: all of the user's profiles are cleared first and only then is
            // this one set, so after both updates at most one row per user has isDefault true. The
            // loop mirrors this in memory. p must already carry its database UID here, because
            // these updates and the mapping rows below are keyed on it.
            statement.executeUpdate( String.format( "UPDATE ImportDataProfile SET isDefault = false WHERE userProfile_UID = %d", getUserProfile().getUID() ) );
            statement.executeUpdate( String.format( "UPDATE ImportDataProfile SET isDefault = true WHERE UID = %d", p.getUID() ) );
            for( ImportDataProfile profile : getRecords() )
            {
                profile.setDefault( profile.getUID() == p.getUID() );
            }
        }

        //-----------------------------------------------------------------
        // Time to save data profile connections. Existing connections are
        // first deleted and new connections are re-inserted.
        //-----------------------------------------------------------------
        statement.executeUpdate( String.format( "DELETE FROM ImportDataProfileConnection WHERE importDataProfile_UID=%d", p.getUID() ) );
        statement.close();
        // Mappings are replaced as a whole. The delete above removes every stored row for this
        // profile, and this insert then runs once per element of the connection array, so without
        // the delete a resave would duplicate rows. Each row takes its ordinalNr from the element
        // itself, not from its position in the array.
        PreparedStatement stmt = connection.prepareStatement( "INSERT INTO ImportDataProfileConnection (importDataProfile_UID, externalFieldTitle, externalFieldID, expeditFieldID, virtualColumn, virtualColumnValue, ordinalNr) VALUES (?, ?, ?, ?, ?, ?, ?)" );
        for( ImportDataProfileConnection c : p.getConnectionArray() )
        {
            // clearParameters drops the previous iteration's values before all seven are bound
            // again.
            stmt.clearParameters();
            stmt.setInt( 1, p.getUID() );
            stmt.setString( 2, c.getExternalFieldTitle() );
            stmt.setString( 3, c.getExternalFieldID() );
            stmt.setString( 4, c.getExpeditFieldID() );
            stmt.setBoolean( 5, c.getVirtualColumn() );
            stmt.setString( 6, c.getVirtualColumnValue() );
            stmt.setInt( 7, c.getOrdinalNr() );
            stmt.executeUpdate();
        }
        stmt.close();

        return DBResponse.OK();
    }

    @Override
    public ImportDataProfile cloneRecord( AbstractRecordType record, boolean initialize )
            throws XmlException
    {
        // Parsing the record's XML text builds a new object tree, so changes to the copy do not
        // touch the source record.
        ImportDataProfile copy = ImportDataProfile.Factory.parse( record.xmlText() );

        if( initialize )
        {
            // With initialize set, the UID goes back to 0 and the default flag is cleared, so the
            // copy carries neither the source's identity nor its default status. The mappings stay
            // as they were in the source.
            copy.setUID( 0 );
            copy.setDefault( false );
        }

        return copy;
    }
}
