/*
 * Reads the events log table directly through JDBC for two fixed day windows, today and yesterday,
 * independent of the records this handler instance loads. Both static methods build midnight
 * boundaries with the default Calendar, run an ordered timestamp-range query, turn each row into
 * an entry through DataTypesFactory and return the list as an array. A SQLException is reported to
 * the data source and ends the read, so the caller gets whatever rows were collected before it,
 * possibly none. In either case the connection is closed in the finally block.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.EventsLogEntry;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

public class DBHandlerEventsLog extends AbstractLogDBHandler
{
    public DBHandlerEventsLog( UserProfile userProfile )
    {
        // loadRecords is invoked as the last constructor step, after the base class has been given
        // the user profile and the "EventsLog" name.
        super( userProfile, "EventsLog" );
        loadRecords();
    }

    /**
     * Returns entries whose logstamp is strictly later than 00:00:00.001 of the current day in the
     * default time zone, oldest first. The array is empty when nothing matches or when the query
     * fails before the first row.
     */
    public static EventsLogEntry[] GET_ALL_RECORDS_TODAY()
    {
        List<EventsLogEntry> entries = new ArrayList<EventsLogEntry>();

        Connection connection = null;

        try
        {
            //---------------------------------------------
            // Calculate the start of today
            //---------------------------------------------
            Calendar cToday = Calendar.getInstance();
            // Truncates the current time to the start of the day but keeps one millisecond, e.g.
            // 14:37:12.450 becomes 00:00:00.001 of the same date. HOUR_OF_DAY is used so that
            // afternoon hours are reset as well.
            cToday.set( Calendar.MILLISECOND, 1 );
            cToday.set( Calendar.SECOND, 0 );
            cToday.set( Calendar.MINUTE, 0 );
            cToday.set( Calendar.HOUR_OF_DAY, 0 );
            //------------------------------------------------
            // Fetch all records which were logged since this
            // time and on.
            //------------------------------------------------
            connection = DataSourceManager.getConnection();
            // The bound parameter keeps the timestamp typed instead of formatted into the SQL
            // text, and order by logstamp makes the returned array chronological.
            PreparedStatement ps = connection.prepareStatement( "select * from eventslog where logstamp>? order by logstamp" );
            ps.setTimestamp( 1, new Timestamp( cToday.getTime().getTime() ) );
            ResultSet resultSet = ps.executeQuery();
            while( resultSet.next() )
            {
                int UID = resultSet.getInt( "UID" );
                int logLevel = resultSet.getInt( "logLevel" );
                Timestamp logStamp = resultSet.getTimestamp( "logStamp" );
                String desc = resultSet.getString( "description" );

                // SQLUtils.createCalendar converts the JDBC Timestamp into the Calendar form that
                // the factory takes.
                EventsLogEntry c = DataTypesFactory.createEventsLogEntry( UID, logLevel, SQLUtils.createCalendar( logStamp ), desc );
                entries.add( c );
            }
            ps.close();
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

        // toArray with a zero-length array lets the list allocate a correctly sized EventsLogEntry
        // array, which is empty when no row was added.
        return entries.toArray( new EventsLogEntry[0] );
    }

    /**
     * Returns entries logged after 00:00:00.000 at the start of yesterday and before 00:00:00.001
     * today, both bounds strict, oldest first.
     */
    public static EventsLogEntry[] GET_ALL_RECORDS_YESTERDAY()
    {
        List<EventsLogEntry> entries = new ArrayList<EventsLogEntry>();

        Connection connection = null;

        try
        {
            //---------------------------------------------
            // Calculate the start of today
            //---------------------------------------------
            Calendar cToday = Calendar.getInstance();
            // This is the same upper boundary that GET_ALL_RECORDS_TODAY uses as its lower one.
            cToday.set( Calendar.MILLISECOND, 1 );
            cToday.set( Calendar.SECOND, 0 );
            cToday.set( Calendar.MINUTE, 0 );
            cToday.set( Calendar.HOUR_OF_DAY, 0 );
            //---------------------------------------------
            // Calculate the start of yesterday
            //---------------------------------------------
            Calendar cYesterday = Calendar.getInstance();
            // This boundary keeps millisecond 0. The add call then moves back one calendar day and
            // rolls over months and years, e.g. 1 March 09:00 gives 00:00:00.000 on the last day
            // of February.
            cYesterday.set( Calendar.MILLISECOND, 0 );
            cYesterday.set( Calendar.SECOND, 0 );
            cYesterday.set( Calendar.MINUTE, 0 );
            cYesterday.set( Calendar.HOUR_OF_DAY, 0 );
            cYesterday.add( Calendar.DATE, -1 );
            //------------------------------------------------
            // Fetch all records which were logged between
            // the start of yesterday and the start of today
            //------------------------------------------------
            connection = DataSourceManager.getConnection();
            // The two parameters are bound in query order: yesterday's start first, then today's
            // start.
            PreparedStatement ps = connection.prepareStatement( "select * from eventslog where logstamp>? and logstamp<? order by logstamp" );
            ps.setTimestamp( 1, new Timestamp( cYesterday.getTime().getTime() ) );
            ps.setTimestamp( 2, new Timestamp( cToday.getTime().getTime() ) );
            ResultSet resultSet = ps.executeQuery();
            while( resultSet.next() )
            {
                int UID = resultSet.getInt( "UID" );
                int logLevel = resultSet.getInt( "logLevel" );
                Timestamp logStamp = resultSet.getTimestamp( "logStamp" );
                String desc = resultSet.getString( "description" );

                EventsLogEntry c = DataTypesFactory.createEventsLogEntry( UID, logLevel, SQLUtils.createCalendar( logStamp ), desc );
                entries.add( c );
            }
            ps.close();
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

        return entries.toArray( new EventsLogEntry[0] );
    }
}
