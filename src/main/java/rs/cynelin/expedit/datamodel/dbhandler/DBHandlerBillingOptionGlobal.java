/*
 * Manages the group-wide billing option defaults stored in BillingOption for one user profile
 * type, and pushes changes down to the per-user and per-cargo-network tables. The constructor
 * loads the group's records in ordinalNr order. Saving a global option updates its row and merges
 * its disabled-services list into each per-user and per-cargo-network row with the same code. When
 * the option is disabled, those rows are disabled too. applyMask and savePersonalSettings work on
 * one user's PerUserBillingOption rows: the first lists the global options that user has disabled,
 * the second writes a list of options for that user.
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
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;

public class DBHandlerBillingOptionGlobal extends AbstractRecordDBHandler<BillingOption> {
    /**
     * Group name used to select rows and to label loaded records, taken from the profile type's
     * enum name.
     */
    final private String m_customProfileType;
    final private EMandatsShipping m_mandatShipping;

    public DBHandlerBillingOptionGlobal(EUserProfileType power_userProfileType, EMandatsShipping power_mandatShipping) {
        // No user profile is passed. The fields are set before loadRecords because loading reads
        // m_customProfileType.
        super(null, "BillingOption", false);
        m_mandatShipping = power_mandatShipping;
        m_customProfileType = power_userProfileType.getEnumName();
        
        loadRecords();
    }
    
    @Override
    protected LinkedHashMap<String, Object> getParamsMap(BillingOption power_Record) {
        return new LinkedHashMap<String, Object>();
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier() {
        return ENetTimestampIdentifier._NO_TIMESTAMP;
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
        // Cleared first so a reload replaces the earlier records.
        getRecords().clear();
        Connection connection = null;

        try{
            connection = DataSourceManager.getConnection();
            final PreparedStatement statement = connection.prepareStatement(
                "SELECT UID, code, ordinalNr, enabled, selectedByDefault, disablesServices FROM BillingOption WHERE userGroup_name = ? " + 
                    "ORDER BY ordinalNr ASC"
            );
            
            statement.setString(1, m_customProfileType);
            final ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()){
                final int UID = resultSet.getInt(1);
                final String code = resultSet.getString(2);
                final int ordinalNr = resultSet.getInt(3);
                final boolean enabled = resultSet.getBoolean(4);
                // A disabled option is never selected by default, whatever the stored flag says.
                final boolean selectedByDefault = enabled && resultSet.getBoolean(5);
                // Records are labelled with this handler's group name and an empty issuer UID.
                final BillingOption record = DataTypesFactory.createBillingOption(
                    UID, code, ordinalNr, enabled, selectedByDefault, m_customProfileType, ""
                );

                String disablesServicesArrayAsString = resultSet.getString(6);
                record.setDisablesServicesArray(StringUtils.split(disablesServicesArrayAsString, ";", true, true));
                
                getRecords().add(record);
            }
            statement.close();
        }catch(SQLException e) {
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        }finally{
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {}
            }
        }
    }
    
    @Override
    public BillingOption cloneRecord(AbstractRecordType power_Record, boolean power_forNew) throws XmlException {
        final BillingOption billingOption = BillingOption.Factory.parse(power_Record.xmlText());
        if (power_forNew){
            billingOption.setUID(0);
            billingOption.setSelectedByDefault(false);
        }
        return billingOption;
    }
    
    @Override
    protected DBResponse _internalSaveRecord(Connection power_connection, BillingOption power_Record) throws SQLException {
        String[] globalDisablesServicesArray = power_Record.getDisablesServicesArray();
        // The group is read from the record rather than from m_customProfileType, and all of the
        // statements below use this value.
        String userProfileType = power_Record.getUserProfileType(); 
        String serviceCode = power_Record.getCode();
        
        // Apply to global services
        PreparedStatement st = power_connection.prepareStatement(
            "UPDATE BillingOption SET enabled = ?, selectedByDefault = ?, disablesServices = ? WHERE userGroup_name = ? AND code = ?"
        );
        st.setBoolean(1, power_Record.getEnabled());
        st.setBoolean(2, power_Record.getSelectedByDefault());
        st.setString(3, StringUtils.join(globalDisablesServicesArray, ";", true, true));
        st.setString(4, userProfileType);
        st.setString(5, serviceCode);
        
        // The affected row count is not checked, and no insert follows when no global row matched.
        st.executeUpdate();
        st.close();
        
        // The cache is patched before the pushes below run, so it already holds the new values if
        // a later statement throws.
        updateEntry(power_Record);
        
        // Apply to Personal 
        PreparedStatement stPersonal = power_connection.prepareStatement("UPDATE PerUserBillingOption SET disablesServices = ? WHERE UID = ?");
        // Selects every per-user row with this code that belongs to a profile in the same group.
        PreparedStatement rdPersonal = power_connection.prepareStatement("SELECT UID, disablesServices FROM PerUserBillingOption WHERE userProfile_UID IN (SELECT UID FROM UserProfile WHERE userGroup_name = ?) AND code = ?");
        
        rdPersonal.setString(1, userProfileType);
        rdPersonal.setString(2, serviceCode);
        
        final ResultSet personalResultSet = rdPersonal.executeQuery();
        while (personalResultSet.next()) {
            int id = personalResultSet.getInt(1);
            String disablesServicesArrayAsString = personalResultSet.getString(2);
            
            String[] personalDisablesServicesArray = StringUtils.split(disablesServicesArrayAsString, ";", true, true);
            // Each row's own list is combined with the global list, joined back with semicolons
            // and written to that row by its UID.
            String[] combinedDisablesServicesArray = StringUtils.combine(globalDisablesServicesArray, personalDisablesServicesArray, false);
            String newDisablesServicesArray = StringUtils.join(combinedDisablesServicesArray, ";", true, true);
            
            // Parameters are cleared on each pass because one update statement is reused for every
            // row.
            stPersonal.clearParameters();
            stPersonal.setString(1, newDisablesServicesArray);
            stPersonal.setInt(2, id);
            stPersonal.executeUpdate();
        }
        stPersonal.close();
        rdPersonal.close();
        
        // Apply to CID
        PreparedStatement stCID = power_connection.prepareStatement("UPDATE PerCIDBillingOption SET disablesServices = ? WHERE UID = ?");
        // Per-cargo-network rows are matched directly by group name and code, with no profile
        // lookup.
        PreparedStatement rdCID = power_connection.prepareStatement("SELECT UID, disablesServices FROM PerCIDBillingOption WHERE userGroup_name = ? AND code = ?");
        
        rdCID.setString(1, userProfileType);
        rdCID.setString(2, serviceCode);
        
        final ResultSet cidResultSet = rdCID.executeQuery();
        while (cidResultSet.next()) {
            int id = cidResultSet.getInt(1);
            String disablesServicesArrayAsString = cidResultSet.getString(2);
            
            String[] personalDisablesServicesArray = StringUtils.split(disablesServicesArrayAsString, ";", true, true);
            String[] combinedDisablesServicesArray = StringUtils.combine(globalDisablesServicesArray, personalDisablesServicesArray, false);
            String newDisablesServicesArray = StringUtils.join(combinedDisablesServicesArray, ";", true, true);
            
            stCID.clearParameters();
            stCID.setString(1, newDisablesServicesArray);
            stCID.setInt(2, id);
            stCID.executeUpdate();
        }
        stCID.close();
        rdCID.close();
        
        // Turning a global option off also turns it off in every per-user and per-cargo-network
        // row of the group with this code; turning it on leaves their enabled flags unchanged.
        if (! power_Record.getEnabled()) {
            // Disable Personal 
            PreparedStatement stBPUS = power_connection.prepareStatement("UPDATE PerUserBillingOption SET enabled=? WHERE userProfile_UID IN (SELECT UID FROM UserProfile WHERE userGroup_name=?) AND code=?");
            stBPUS.setBoolean(1, false);
            stBPUS.setString(2, userProfileType);
            stBPUS.setString(3, serviceCode);
            stBPUS.executeUpdate();
            stBPUS.close();
            // Disable CID
            PreparedStatement stBCID = power_connection.prepareStatement("UPDATE PerCIDBillingOption SET enabled=? WHERE userGroup_name=? AND code=?");
            stBCID.setBoolean(1, false);
            stBCID.setString(2, userProfileType);
            stBCID.setString(3, serviceCode);
            stBCID.executeUpdate();
            stBCID.close();
        }
        
        updateEntry(power_Record);
        
        // Unlike the other handlers' saves, the response carries the record's UID.
        return DBResponse.OK(power_Record.getUID());
    }
    
    @Override
    protected void updateEntry(BillingOption power_Record) {
        String code = power_Record.getCode();
        for (int i = 0; i < getRecords().size(); i++) {
            if (code.equals(getRecords().get(i).getCode())) {
                getRecords().remove(i);
                getRecords().add(i, power_Record);
                return;
            }
        }
        getRecords().add(power_Record);
    }
    
    public List<BillingOption> applyMask(UserProfile power_userProfile) {
        // On a client this returns null rather than a list, so callers must handle both.
        if (AppUtils.isClient()) {
            return null;
        }
        List<BillingOption> result = new ArrayList<BillingOption>();
        Connection connection = null;
        
        try {
            connection = DataSourceManager.getConnection();
            // Joins global and per-user rows on code for one user, giving each global UID together
            // with that user's enabled flag.
            final PreparedStatement statement = connection.prepareStatement(
                "SELECT S.UID, P.enabled FROM BillingOption S, PerUserBillingOption P WHERE S.code = P.code AND P.userProfile_UID = ?"
            );
        
            int userUID = power_userProfile.getUID();
            statement.setInt(1, userUID);
            
            final ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                int uid = resultSet.getInt(1);
                boolean enabled = resultSet.getBoolean(2);
                
                // Only options the user has disabled are reported, as copies of the cached global
                // record with enabled set to false; the cache itself is unchanged. Example: if the
                // user's row for the option with global UID 7 has enabled false, a disabled copy
                // of global record 7 is added, keeping UID 7.
                if (! enabled) {
                    for (BillingOption s: getRecords()) {
                        if (s.getUID() == uid) {
                            BillingOption record = cloneRecord(s, false);
                            record.setEnabled(false);
                            result.add(record);
                        }
                    }
                }
            }
            statement.close();
        } catch(SQLException e) {
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } catch(XmlException e) {
            AppUtils.getLogger().logException(e);
            // A failed XML copy empties the result, so callers get an empty list rather than a
            // partial one.
            result.clear();
        } finally{
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {}
            }
        }
        return result;
    }
    
    /**
     * Writes each option for the given user with the same update-then-insert step as the per-user
     * handler; neither this handler's records nor the BillingOption table are changed here.
     */
    public void savePersonalSettings(List<BillingOption> power_settings, UserProfile power_userProfile) throws SQLException {
        Connection connection = null;

        try {
            connection = DataSourceManager.getConnection();
            PreparedStatement st = connection.prepareStatement("UPDATE PerUserBillingOption SET enabled=?, ordinalNr=?, selectedByDefault=?, disablesServices=? WHERE userProfile_UID=? AND code=?");
            PreparedStatement inst = connection.prepareStatement("INSERT INTO PerUserBillingOption (enabled, ordinalNr, selectedByDefault, disablesServices, userProfile_UID, code) VALUES (?, ?, ?, ?, ?, ?)");
            
            int uid = power_userProfile.getUID();
            
            for (BillingOption svc: power_settings) {
                st.setBoolean(1, svc.getEnabled());
                st.setInt(2, svc.getOrdinalNr());
                st.setBoolean(3, svc.getSelectedByDefault());
                st.setString(4, StringUtils.join(svc.getDisablesServicesArray(), ";", true, true));
                st.setInt(5, uid);
                st.setString(6, svc.getCode());
                
                // If no row matches this user and code, the option is inserted instead.
                if (st.executeUpdate() == 0) {
                    inst.setBoolean(1, svc.getEnabled());
                    inst.setInt(2, svc.getOrdinalNr());
                    inst.setBoolean(3, svc.getSelectedByDefault());
                    inst.setString(4, StringUtils.join(svc.getDisablesServicesArray(), ";", true, true));
                    inst.setInt(5, uid);
                    inst.setString(6, svc.getCode());
                    
                    inst.executeUpdate();
                }
            }

            st.close();
            inst.close();
        } catch(SQLException e) {
            // SQL errors raised inside are passed to the data source instead of being thrown to
            // the caller.
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } finally{
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {}
            }
        }
    }

}
