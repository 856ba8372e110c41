/*
 * Keeps an in-memory table of the weekdays on which deliveries run for each postal code.
 * getInstance creates the single instance lazily, and its constructor loads every DeliveryDays row
 * through initialize, which passes each row to update. Lookups go through isDeliveryEnabledOn, and
 * getNextDeliveryDay walks the coming days with it. update changes only the map; nothing here
 * writes back to the database.
 */
package rs.cynelin.expedit.datamodel.types;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * Singleton Class
 */
public class DeliveryDaysByPostalCode {

    /**
     * Maps postal code text to a map from Calendar day constants (MONDAY through SATURDAY) to
     * enabled flags. Sunday is never stored.
     */
    private Map<String, Map<Integer, Boolean>> m_delyDaysMap;
            
    private DeliveryDaysByPostalCode() {
        m_delyDaysMap = new TreeMap<String, Map<Integer,Boolean>>();
        this.initialize();
    }
    
    private static DeliveryDaysByPostalCode INSTANCE = null;
    
    /**
     * Synchronized so that concurrent first calls build, and load from the database, only one
     * instance.
     */
    public synchronized static DeliveryDaysByPostalCode getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DeliveryDaysByPostalCode();
        }
        return INSTANCE;
    }

    /**
     * An SQLException is logged and swallowed, leaving in the map whatever rows were read before
     * it. The statement and connection are closed in finally, with close errors ignored. A SQL
     * NULL in a day column reads as false, per JDBC getBoolean.
     */
    private void initialize() {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DataSourceManager.getConnection();
            statement = connection.createStatement();
            String sql = "SELECT zip_code, mon, tue, wed, thu, fri, sat FROM DeliveryDays ORDER BY zip_code ASC"; //$NON-NLS-1$
            statement.execute(sql);
            
            ResultSet resultSet = statement.getResultSet();
            while (resultSet.next()) {
                String postalCode = resultSet.getString(1);
                boolean mon = resultSet.getBoolean(2);
                boolean tue = resultSet.getBoolean(3);
                boolean wed = resultSet.getBoolean(4);
                boolean thu = resultSet.getBoolean(5);
                boolean fri = resultSet.getBoolean(6);
                boolean sat = resultSet.getBoolean(7);
                
                this.update(postalCode, mon, tue, wed, thu, fri, sat);
            }
            statement.close();
            
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    // ignored
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    // ignored
                }
            }
        }
        
    }
    
    /**
     * The int becomes its decimal text, so leading zeros are lost. For example, 1000 looks up
     * "1000", but a code stored as "0123" can't be reached through 123.
     */
    public boolean isDeliveryEnabledOn(int postalCode, int calendarDay) {
        return this.isDeliveryEnabledOn(Integer.toString(postalCode), calendarDay);
    }
    
    /**
     * Returns false for a null or unknown postal code and for any day not stored, which includes
     * Calendar.SUNDAY.
     */
    public boolean isDeliveryEnabledOn(String postalCode, int calendarDay) {
        if (postalCode == null) {
            return false;
        }
        Map<Integer, Boolean> daysMap = m_delyDaysMap.get(postalCode);
        if (daysMap == null) {
            return false;
        }
        
        Boolean value = daysMap.get(calendarDay);
        return value == null ? false : value;
    }
    
    /**
     * Starts from tomorrow and checks at most seven days, skipping Sundays and, if asked,
     * Saturdays. Returns the first enabled day, or null if none is found. Example: called on a
     * Friday with skipSaturday true, Saturday and Sunday are skipped and Monday is checked first.
     */
    public EDaysOfWeek getNextDeliveryDay(String postalCode, boolean skipSaturday) {
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i<7; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY) {
                continue;
            }
            if (skipSaturday && day == Calendar.SATURDAY) {
                continue;
            }
            
            if (this.isDeliveryEnabledOn(postalCode, day)) {
                return EDaysOfWeek.getDayOfWeek(day);
            }
        }
        return null;
    }
    
    /**
     * The key written here loses leading zeros, as in the int lookup.
     */
    public void update(int postalCode,
                    boolean mondayDelyEnabled, boolean tuesdayDelyEnabled, 
                    boolean wednesdayDelyEnabled, boolean thursdayDelyEnabled,
                    boolean fridayDelyEnabled, boolean saturdayDelyEnabled) {
        this.update(Integer.toString(postalCode), mondayDelyEnabled, 
                        tuesdayDelyEnabled, wednesdayDelyEnabled, 
                        thursdayDelyEnabled, fridayDelyEnabled, saturdayDelyEnabled);
    }
    
    /**
     * Ignores a null code. Otherwise it creates the day map on first use and overwrites all six
     * weekday flags, so a repeated code keeps only the last values.
     */
    public void update(String postalCode,
                    boolean mondayDelyEnabled, boolean tuesdayDelyEnabled, 
                    boolean wednesdayDelyEnabled, boolean thursdayDelyEnabled,
                    boolean fridayDelyEnabled, boolean saturdayDelyEnabled) {

        if (postalCode == null) {
            return;
        }
        Map<Integer, Boolean> daysMap = m_delyDaysMap.get(postalCode);
        if (daysMap == null) {
            daysMap = new TreeMap<Integer, Boolean>();
            m_delyDaysMap.put(postalCode, daysMap);
        }
        
        daysMap.put(Calendar.MONDAY, mondayDelyEnabled);
        daysMap.put(Calendar.TUESDAY, tuesdayDelyEnabled);
        daysMap.put(Calendar.WEDNESDAY, wednesdayDelyEnabled);
        daysMap.put(Calendar.THURSDAY, thursdayDelyEnabled);
        daysMap.put(Calendar.FRIDAY, fridayDelyEnabled);
        daysMap.put(Calendar.SATURDAY, saturdayDelyEnabled);

    }
    
}
