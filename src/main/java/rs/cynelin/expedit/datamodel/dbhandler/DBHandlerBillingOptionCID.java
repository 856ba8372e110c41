/*
 * Loads and saves billing options stored per cargo network ID and user group name in
 * PerCIDBillingOption, rather than per single user. The constructor loads the matching rows into
 * the handler's record list. A save writes one option with an update and falls back to an insert
 * when no row matched. The query reads neither UID nor ordinalNr, so loaded records carry 0 for
 * both, and a row is found by code, cargo network ID and group name.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerBillingOptionCID extends AbstractRecordDBHandler<BillingOption> {
    /**
     * Loading uses the profile's cargo network ID and group name as they are at construction time.
     */
    public DBHandlerBillingOptionCID(UserProfile power_UserProfile) {
        super(power_UserProfile, "PerCIDBillingOption", false);
        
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
    protected void _internalLoadRecords() {
        // The list is cleared first, so a reload replaces the earlier contents instead of adding
        // to them.
        getRecords().clear();
        Connection connection = null;

        try {
            connection = DataSourceManager.getConnection();
            
            // There is no ORDER BY, so records come in whatever order the database returns them.
            PreparedStatement statement = connection.prepareStatement(
                "SELECT code, enabled, selectedByDefault, disablesServices FROM PerCIDBillingOption WHERE " + 
                    "cargoID = ? AND userGroup_name = ?"
            );
            
            statement.setInt(1, getUserProfile().getCargoNetID());
            statement.setString(2, getUserProfile().getUserGroupName());
            
            final ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()){
                final String code = resultSet.getString(1);
                final boolean enabled = resultSet.getBoolean(2);
                // Unlike the per-user and global handlers, selectedByDefault is taken as stored,
                // even for a disabled option.
                final boolean selectedByDefault = resultSet.getBoolean(3);
                
                // UID and ordinalNr are 0 and the issuer UID is an empty string, since none of
                // them is read from this table.
                final BillingOption record = DataTypesFactory.createBillingOption(
                    0, code, 0, enabled, selectedByDefault, getUserProfile().getUserGroupName(), ""
                );

                String disablesServicesArrayAsString = resultSet.getString(4);
                // Semicolon-separated service codes from the disablesServices column become the
                // record's array.
                record.setDisablesServicesArray(StringUtils.split(disablesServicesArrayAsString, ";", true, true));
                
                getRecords().add(record);
            }
            statement.close();
        } catch(SQLException e) {
            // An SQL error is passed to the data source instead of being thrown; the connection is
            // closed either way.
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
        // Copies through an XML round trip; a copy for a new record gets UID 0 and
        // selectedByDefault false.
        final BillingOption billingOption = BillingOption.Factory.parse(power_Record.xmlText());
        if (power_forNew){
            billingOption.setUID(0);
            billingOption.setSelectedByDefault(false);
        }
        return billingOption;
    }

    @Override
    protected DBResponse _internalSaveRecord(Connection power_connection, BillingOption power_Record) throws SQLException {
        // The row is matched by group name, code and cargo network ID taken from the handler's
        // profile, not from the record.
        PreparedStatement st = power_connection.prepareStatement(
                "UPDATE PerCIDBillingOption SET "+
                    "enabled=?, " +
                    "selectedByDefault=?, " +
                    "disablesServices=? " + 
                "WHERE userGroup_name=? AND code=? AND cargoID=?"
        );
        
        PreparedStatement inst = power_connection.prepareStatement(
            "INSERT INTO PerCIDBillingOption " +
                "(enabled, selectedByDefault, disablesServices, userGroup_name, code, cargoID) VALUES " +
                "(?, ?, ?, ?, ?, ?)"
        );
        
        st.setBoolean(1, power_Record.getEnabled());
        st.setBoolean(2, power_Record.getSelectedByDefault());
        st.setString(3, StringUtils.join(power_Record.getDisablesServicesArray(), ";", true, true));
        st.setString(4, getUserProfile().getUserGroupName());
        st.setString(5, power_Record.getCode());
        st.setInt(6, getUserProfile().getCargoNetID());
        
        // When the update matches no row, the same values are inserted for that group name, code
        // and cargo network ID.
        if (st.executeUpdate() == 0) {
            inst.setBoolean(1, power_Record.getEnabled());
            inst.setBoolean(2, power_Record.getSelectedByDefault());
            inst.setString(3, StringUtils.join(power_Record.getDisablesServicesArray(), ";", true, true));
            inst.setString(4, getUserProfile().getUserGroupName());
            inst.setString(5, power_Record.getCode());
            inst.setInt(6, getUserProfile().getCargoNetID());
            
            inst.executeUpdate();
        }
        st.close();
        inst.close();
        
        // The response carries 0, not a record UID.
        return DBResponse.OK(0);
    }

}
