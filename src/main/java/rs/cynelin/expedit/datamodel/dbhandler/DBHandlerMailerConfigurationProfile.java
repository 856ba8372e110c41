/*
 * Keeps the server mailing configuration as a single record stored as XML text in the SysVars
 * table under the SERVER_CONFIGURATION name, not in a table of its own. Loading parses that stored
 * value or, when no row exists, falls back to a default profile from DataTypesFactory. Saving
 * writes the whole profile back through DBHandlerSysVars and then updates the in-memory entry.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.ServerMailingProfile;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerMailerConfigurationProfile extends AbstractRecordDBHandler<ServerMailingProfile>
{
    public DBHandlerMailerConfigurationProfile( UserProfile userProfile )
    {
        super( userProfile, "ServerConfiguration", false );
        loadRecords();
    }
    //==================================================================================================================
    // Implementation of the AbstractRecordDBHandler
    //==================================================================================================================
    @Override
    protected LinkedHashMap<String, Object> getParamsMap( ServerMailingProfile record )
    {
        // No column values are supplied, because the save path overridden below stores the profile
        // as one XML string.
        return new LinkedHashMap<String, Object>();
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier()
    {
        return ENetTimestampIdentifier._NO_TIMESTAMP;
    }

    @Override
    protected void _internalLoadRecords()
    {
        getRecords().clear();

        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            PreparedStatement st = connection.prepareStatement( "SELECT varval FROM SysVars WHERE varname=?" );
            st.setString( 1, SYSVARS.SERVER_CONFIGURATION.name() );
            ResultSet resultSet = st.executeQuery();
            // Only the first matching row is read. After a successful query the list holds exactly
            // one profile, either parsed or default. If the query fails, the list stays empty
            // because it was cleared above.
            if( resultSet.next() )
            {
                ServerMailingProfile profile = DataTypesFactory.parseServerMailingProfile( resultSet.getString( 1 ) );
                getRecords().add( profile );
            }
            else
            {
                getRecords().add( DataTypesFactory.createDefaultServerMailingProfile() );
            }
            st.close();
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
    protected DBResponse _internalSaveRecord( Connection connection, ServerMailingProfile copy )
            throws SQLException
    {
        // The XML is written first and updateEntry runs afterwards, so the in-memory entry only
        // changes after saveVar has returned without throwing.
        DBHandlerSysVars.saveVar( SYSVARS.SERVER_CONFIGURATION, copy.xmlText() );
        updateEntry( copy );

        return DBResponse.OK( copy.getUID() );
    }

    @Override
    public ServerMailingProfile cloneRecord( AbstractRecordType record, boolean initialize )
            throws XmlException
    {
        ServerMailingProfile copy = DataTypesFactory.parseServerMailingProfile( record.xmlText() );

        if( initialize )
        {
            // Only the UID is reset. Every other setting carries over to the copy.
            copy.setUID( 0 );
        }

        return copy;
    }
}
