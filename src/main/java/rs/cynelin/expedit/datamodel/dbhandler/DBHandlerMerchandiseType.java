/*
 * Manages a user's merchandise types and keeps one of them flagged as the default option whenever
 * any exist. Loading reads the types sorted by name and promotes the first one if none is flagged.
 * saveRecord and deleteRecord wrap the base operations, repair the default the same way afterwards
 * and then re-sort the list with m_comparator. setAsDefault moves the flag, first in the database
 * and then on the cached records.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.MerchandiseType;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerMerchandiseType extends AbstractRecordDBHandler<MerchandiseType>
{
    public DBHandlerMerchandiseType( UserProfile userProfile )
    {
        super( userProfile, "MerchandiseType", true );
        loadRecords();
    }
    //=================================================================================================
    // Implementation of AbstractRecordDBHandler abstract methods
    //=================================================================================================
    @Override
    protected LinkedHashMap<String, Object> getParamsMap( MerchandiseType c )
    {
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put( "name", c.getName() );
        // The flag is written as 1 or 0, while loading reads the column back with getBoolean.
        paramsMap.put( "isDefaultOption", c.getIsDefaultOption() ? 1 : 0 );
        paramsMap.put( "description", c.getDescription() );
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
        getRecords().clear();

        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            Statement statement = connection.createStatement();
            String sql = String.format( "SELECT * FROM MerchandiseType WHERE userProfile_UID = %d ORDER BY name ASC", getUserProfile().getUID() );
            if( statement.execute( sql ) )
            {
                ResultSet resultSet = statement.getResultSet();
                while( resultSet.next() )
                {
                    MerchandiseType c = DataTypesFactory.createMerchandiseType( resultSet.getInt( "UID" ), resultSet.getString( "name" ), resultSet.getBoolean( "isDefaultOption" ), resultSet.getString( "description" ) );
                    getRecords().add( c );
                }
            }
            statement.close();

            // After loading, the default is repaired. If no type is flagged and there is at least
            // one row, the first row by name becomes the default, e.g. "Bulk" ahead of "Pallet".
            // An empty table is left with no default.
            boolean defaultExists = false;
            for( MerchandiseType r : getRecords() )
            {
                if( r.getIsDefaultOption() )
                {
                    defaultExists = true;
                    break;
                }
            }
            if( !defaultExists && getRecords().size() > 0 )
            {
                setAsDefault( getRecords().get( 0 ).getUID() );
            }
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
     * Clears the default on all of the user's types, sets it on recordUID and then mirrors this on
     * the cached records. A UID below 1 returns without any change. If no cached record has
     * recordUID, every cached flag becomes false. With cached UIDs 5 and 9 and recordUID 9, only
     * UID 9 stays flagged.
     */
    public void setAsDefault( int recordUID )
    {
        if( recordUID < 1 )
        {
            return;
        }

        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            Statement statement = connection.createStatement();
            String sql;
            sql = String.format( "UPDATE MerchandiseType SET isDefaultOption = false WHERE userProfile_UID = %d", getUserProfile().getUID() );
            statement.executeUpdate( sql );
            sql = String.format( "UPDATE MerchandiseType SET isDefaultOption = true WHERE userProfile_UID = %d AND UID = %d", getUserProfile().getUID(), recordUID );
            statement.executeUpdate( sql );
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
        //-----------------------------------------------
        // Mark the current default option.
        //-----------------------------------------------
        List<MerchandiseType> records = getRecords();
        // This loop runs after the finally block, so the cached flags change even when the SQL
        // above failed.
        for( MerchandiseType r : records )
        {
            r.setIsDefaultOption( r.getUID() == recordUID );
        }
    }

    @Override
    public DBResponse saveRecord( AbstractRecordType record )
    {
        // The default repair below only runs when the base save succeeded.
        DBResponse dbResponse = super.saveRecord( record );
        if( dbResponse.isOK() )
        {
            List<MerchandiseType> records = getRecords();
            MerchandiseType merchandiseType = (MerchandiseType)record;
            // Saving a non-default type can leave the list without a default, e.g. when the
            // previous default was just unflagged, so the first listed record is then promoted. A
            // saved default goes through setAsDefault with the UID from dbResponse, which clears
            // all the others.
            if( !merchandiseType.getIsDefaultOption() )
            {
                boolean defaultExists = false;
                for( MerchandiseType r : records )
                {
                    if( r.getIsDefaultOption() )
                    {
                        defaultExists = true;
                        break;
                    }
                }
                if( !defaultExists && records.size() > 0 )
                {
                    setAsDefault( records.get( 0 ).getUID() );
                }
            }
            else
            {
                setAsDefault( dbResponse.getRecordUID() );
            }
            // Sorting happens after the repair, so the record promoted above is the first one in
            // the list as it was before sorting, not necessarily the first by name.
            Collections.sort( records, m_comparator );
        }
        return dbResponse;
    }

    @Override
    public DBResponse deleteRecord( AbstractRecordType record )
    {
        DBResponse dbResponse = super.deleteRecord( record );
        if( dbResponse.isOK() )
        {
            boolean defaultExists = false;
            List<MerchandiseType> records = getRecords();
            for( MerchandiseType r : records )
            {
                if( r.getIsDefaultOption() )
                {
                    defaultExists = true;
                    break;
                }
            }
            // Deleting the current default leaves none flagged, so the first remaining record
            // takes over. Deleting the last record leaves an empty list with no default.
            if( !defaultExists && records.size() > 0 )
            {
                setAsDefault( records.get( 0 ).getUID() );
            }
            Collections.sort( records, m_comparator );
            return dbResponse;
        }
        return dbResponse;
    }

    /**
     * Orders by String.compareTo on the name, which is case-sensitive. "Zinc" sorts before "apple"
     * because uppercase letters have lower character codes.
     */
    private final Comparator<MerchandiseType> m_comparator = new Comparator<MerchandiseType>()
    {
        @Override
        public int compare( MerchandiseType o1, MerchandiseType o2 )
        {
            return o1.getName().compareTo( o2.getName() );
        }
    };

    @Override
    public MerchandiseType cloneRecord( AbstractRecordType record, boolean initialize )
            throws XmlException
    {
        MerchandiseType copy = MerchandiseType.Factory.parse( record.xmlText() );

        if( initialize )
        {
            // Only the UID is reset and isDefaultOption is kept. A copy of the default that is
            // then saved through saveRecord therefore becomes the default itself.
            copy.setUID( 0 );
        }

        return copy;
    }
}
