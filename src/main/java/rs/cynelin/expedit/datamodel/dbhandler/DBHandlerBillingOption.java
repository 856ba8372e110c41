/*
 * Keeps one user profile's billing options in memory, loading them from PerUserBillingOption rows
 * that match the profile UID, in ordinalNr order, and writes single options back with an update
 * that falls back to an insert. Alongside the full record list it keeps a second list holding only
 * the enabled options. That list is filled during loading and patched by updateEntry after each
 * save, so both lists stay in step without a reload. getBillingOptions hands out either list, and
 * the enabled one is the field itself.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerBillingOption extends AbstractRecordDBHandler<BillingOption> {
    
    /**
     * Records are loaded during construction, so the handler can answer getBillingOptions as soon
     * as it is built.
     */
    public DBHandlerBillingOption(UserProfile power_UserProfile){
        super(power_UserProfile, "PerUserBillingOption", true);
        
        // This runs after super returns, when the initializer of m_enabledBillingOptions has
        // already run, so _internalLoadRecords can clear and fill that list.
        loadRecords();
    }
    
    /**
     * Subset of the loaded records whose enabled flag is true, in the same order as the full list;
     * both lists hold the same BillingOption objects.
     */
    private List<BillingOption> m_enabledBillingOptions = new ArrayList<BillingOption>();

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier() {
        return ENetTimestampIdentifier._NO_TIMESTAMP;
    }

    @Override
    protected LinkedHashMap<String, Object> getParamsMap(BillingOption power_Record) {
        return new LinkedHashMap<String, Object>();
    }

    /**
     * With true this returns the enabled list itself, not a copy, so callers see later changes
     * made by updateEntry.
     */
    public List<BillingOption> getBillingOptions(boolean power_enabledOnly) {
        return power_enabledOnly ? m_enabledBillingOptions : getRecords();
    }
    
    @Override
    protected boolean _optimizer_shouldLoadRecords() {
        // Answers false only for a server GUI application whose current profile is the system
        // profile; in every other case it answers true.
        if (AppUtils.isServerGUIApllication() && DataProvider.getInstance().getUserProfile().getSystem()) { 
            return false; 
        }
        return true;
    }

    @Override
    protected void _internalLoadRecords() {
        String currentCompanyIssuerUID;
        Connection connection = null;
        // Both lists are emptied first so a reload never keeps rows from an earlier load; if an
        // SQL error stops the loop, they stay partly filled.
        getRecords().clear();
        m_enabledBillingOptions.clear();
        
        try{
            connection = DataSourceManager.getConnection();
            final PreparedStatement statement = connection.prepareStatement("SELECT UID, code, ordinalNr, enabled, selectedByDefault, disablesServices FROM PerUserBillingOption WHERE userProfile_UID = ? ORDER BY ordinalNr ASC");
            
            currentCompanyIssuerUID = getUserProfile().getUniqueServerUID();
            // A missing server UID becomes an empty string, so the factory is never given null as
            // the issuer.
            if (currentCompanyIssuerUID == null) { currentCompanyIssuerUID = ""; }
            
            statement.setInt(1, getUserProfile().getUID());
            final ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()){
                final int UID = resultSet.getInt(1);
                final String code = resultSet.getString(2);
                final int ordinalNr = resultSet.getInt(3);
                final boolean enabled = resultSet.getBoolean(4);
                // A disabled option is never selected by default: a row with enabled false and
                // selectedByDefault true yields false.
                final boolean selectedByDefault = enabled && resultSet.getBoolean(5);
                final BillingOption record = DataTypesFactory.createBillingOption(
                    UID, code, ordinalNr, enabled, selectedByDefault,
                    getUserProfile().getUserGroupName(), currentCompanyIssuerUID
                );
                String disablesServicesArrayAsString = resultSet.getString(6);
                // The disablesServices column holds service codes separated by semicolons, which
                // are split here into the record's array.
                record.setDisablesServicesArray(StringUtils.split( disablesServicesArrayAsString, ";", true, true));
                
                getRecords().add(record);
                
                // Rows arrive in ordinalNr order, so the enabled list keeps that order too.
                if (enabled) {
                    m_enabledBillingOptions.add(record);
                }
            }
            statement.close();
        } catch(SQLException e) {
            // SQL errors are handed to the data source instead of being thrown, and the finally
            // block still closes the connection.
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } finally{
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {}
            }
        }
    }
    
    @Override
    public BillingOption cloneRecord(AbstractRecordType power_Record, boolean power_forNew) throws XmlException {
        // Makes a separate copy by writing the record to XML text and parsing it back.
        final BillingOption billingOption = BillingOption.Factory.parse(power_Record.xmlText());
        // A copy meant for a new record gets UID 0 and is not selected by default.
        if (power_forNew){
            billingOption.setUID(0);
            billingOption.setSelectedByDefault(false);
        }
        return billingOption;
    }
    
    @Override
    protected DBResponse _internalSaveRecord(Connection power_connection, BillingOption power_Record) throws SQLException {
        PreparedStatement st = power_connection.prepareStatement(
                "UPDATE PerUserBillingOption SET " +
                    "enabled=?, " +
                    "ordinalNr=?, " +
                    "selectedByDefault=?, " +
                    "disablesServices=? " + 
                "WHERE userProfile_UID=? AND code=?"
        );
        
        PreparedStatement inst = power_connection.prepareStatement(
                "INSERT INTO PerUserBillingOption " +
                    "(enabled, ordinalNr, selectedByDefault, disablesServices, userProfile_UID, code) VALUES " +
                    "(?, ?, ?, ?, ?, ?)"
        );
        
        int uid = getUserProfile().getUID();
        
        st.setBoolean(1, power_Record.getEnabled());
        st.setInt(2, power_Record.getOrdinalNr());
        st.setBoolean(3, power_Record.getSelectedByDefault());
        st.setString(4, StringUtils.join(power_Record.getDisablesServicesArray(), ";", true, true));
        st.setInt(5, uid);
        st.setString(6, power_Record.getCode());
        
        // Zero affected rows means this user has no row for the code yet, so the same values are
        // inserted; userProfile_UID together with code is what finds the row.
        if (st.executeUpdate() == 0) {
            inst.setBoolean(1, power_Record.getEnabled());
            inst.setInt(2, power_Record.getOrdinalNr());
            inst.setBoolean(3, power_Record.getSelectedByDefault());
            inst.setString(4, StringUtils.join(power_Record.getDisablesServicesArray(), ";", true, true));
            inst.setInt(5, uid);
            inst.setString(6, power_Record.getCode());
            
            inst.executeUpdate();
        }

        st.close();
        inst.close();
        
        // The in-memory lists are patched with the saved record instead of being reloaded; the
        // response carries 0, not a UID.
        updateEntry(power_Record);
        return DBResponse.OK(0);
    }

    @Override
    protected void updateEntry(BillingOption power_Record) {
        // Replaces the record that has the same code at its old position, or appends it if none
        // matches, then does the same in the enabled list. A record that is now disabled is
        // dropped from that list: option X at index 2 of the enabled list, saved with enabled
        // false, is removed and nothing takes its place. The code must not be null, since
        // code.equals is called on it.
        boolean addedToRecords = false;
        String code = power_Record.getCode();
        boolean enabled = power_Record.getEnabled();
        
        for (int i = 0; i < getRecords().size(); i++) {
            if (code.equals(getRecords().get(i).getCode())) {
                getRecords().remove(i);
                getRecords().add(i, power_Record);
                addedToRecords = true;
                break;
            }
        }
        
        if (! addedToRecords) {
            getRecords().add(power_Record);
        }
        
        for (int i = 0; i < m_enabledBillingOptions.size(); i++) {
            if (code.equals(m_enabledBillingOptions.get(i).getCode())) {
                m_enabledBillingOptions.remove(i);
                if (enabled) {
                    m_enabledBillingOptions.add(i, power_Record);
                }
                // Returning here skips the append below, so an enabled record is never added
                // twice.
                return;
            }
        }
        
        if (enabled) {
            m_enabledBillingOptions.add(power_Record);
        }
    }
}
