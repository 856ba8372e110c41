/*
 * Loads the per-user service settings of a profile, grouped under the service groups, and writes
 * single services back. _internalLoadRecords first reloads every group, then queries each group's
 * PerUserService rows in ordinal order. Each service it creates goes into three places: the flat
 * record list, that group's service array, and, if selected by default, the default-code list.
 * Saving a service deletes and re-inserts its row, and updateEntry then patches both the flat list
 * and the group arrays. flush deletes all of the profile's rows without touching the cached
 * objects.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Service;
import e10.ServiceGroup;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

public class DBHandlerServices extends AbstractRecordDBHandler<Service>
{
    public DBHandlerServices(UserProfile userProfile)
    {
        // Defaults to applying the Saturday restriction.
        this(userProfile, true);
    }

    public DBHandlerServices(UserProfile userProfile, boolean applySaturdayRestriction)
    {
        super(userProfile, "PerUserService", true);
        // The flag must be set before loadRecords because every Service built during loading
        // receives isSaturdayRestrictionApplied().
        m_applySaturdayRestriction = applySaturdayRestriction;
        loadRecords();
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier()
    {
        return ENetTimestampIdentifier._NO_TIMESTAMP;
    }

    /**
     * Default-selected codes are rebuilt on each load, and groups are replaced by
     * loadServiceGroups. The group arrays are rewritten by loading and by updateEntry.
     */
    private final List<EServiceCode> m_servicesSelectedByDefault = new ArrayList<EServiceCode>();
    private final List<ServiceGroup> m_serviceGroups = new ArrayList<ServiceGroup>();
    private final boolean m_applySaturdayRestriction;

    @Override
    protected LinkedHashMap<String, Object> getParamsMap(Service service)
    {
        // Always returns a new empty map, because _internalSaveRecord binds its columns
        // explicitly.
        return new LinkedHashMap<String, Object>();
    }

    @Override
    protected boolean _optimizer_shouldLoadRecords()
    {
        // Returns false only for the server GUI application when the DataProvider profile is a
        // system profile.
        if (AppUtils.isServerGUIApllication() && DataProvider.getInstance().getUserProfile().getSystem())
            return false;
        return true;
    }

    @Override
    protected void _internalLoadRecords()
    {
        // The billing center code of this handler's profile is resolved to a shipping mandate once
        // and passed to every service created.
        EMandatsShipping mandat = EMandatsShipping.getValueByCode(getUserProfile().getBillingCenter());
        Connection connection = null;
        // The default list is cleared and the groups are reloaded before the records are cleared,
        // so each group loop below starts from fresh group objects.
        m_servicesSelectedByDefault.clear();
        loadServiceGroups();
        getRecords().clear();
        try
        {
            connection = DataSourceManager.getConnection();
            int userUID = getUserProfile().getUID();
            String UUID = getUserProfile().getUniqueServerUID();
            // A missing server UID is stored in the services as an empty string rather than null.
            if (UUID == null) { UUID = ""; }

            String query = "SELECT UID, code, enabled, visible, ordinalNr, printOrdinalNr, selectableByUser, selectedByDefault, disablesServices, sinceVersion " +
                    "FROM PerUserService WHERE userProfile_UID = ? AND serviceGroup_name = ? ORDER BY ordinalNr";
            PreparedStatement pstmt = connection.prepareStatement(query);
            // One prepared statement is reused for every group, and clearParameters drops the
            // previous group's bindings before the next run.
            for (ServiceGroup group : getServiceGroups())
            {
                final List<Service> list = new ArrayList<Service>();
                pstmt.clearParameters();
                pstmt.setInt(1, userUID);
                pstmt.setString(2, group.getName());

                ResultSet resultSet = pstmt.executeQuery();
                while (resultSet.next())
                {
                    Service c = DataTypesFactory.createService(
                            resultSet.getInt(1),                    //  1: UID
                            resultSet.getString(2),
                            resultSet.getBoolean(3),
                            resultSet.getBoolean(4),
                            resultSet.getInt(5),
                            resultSet.getInt(6),
                            resultSet.getBoolean(7),
                            resultSet.getBoolean(8),
                            getUserProfile().getUserGroupName(),
                            group.getName(),
                            mandat,
                            UUID,
                            resultSet.getString(10),
                            isSaturdayRestrictionApplied(),
                            StringUtils.split(resultSet.getString(9), ";", true, true));
                    // The flat list is filled group by group, so its order follows the group
                    // ordinal first and then the service ordinal.
                    getRecords().add(c);
                    list.add(c);
                    if (c.getSelectedByDefault())
                        m_servicesSelectedByDefault.add(EServiceCode.getValueOfSafely(c.getCode()));
                }

                // Sort services by ordinal number
                Collections.sort(list, new Comparator<Service>()
                {
                    @Override
                    public int compare(Service s1, Service s2)
                    {
                        // Orders by ordinalNr in ascending order, so the group array is sorted
                        // however the rows arrive.
                        return new Integer(s1.getOrdinalNr()).compareTo(s2.getOrdinalNr());
                    }
                });
                // Replaces the group's whole array. A group with no rows gets an empty array.
                group.setServiceArray(list.toArray(new Service[list.size()]));
            }
            pstmt.close();
        }
        catch(SQLException e)
        {
            // If loading stops early, groups handled before the error keep their arrays and later
            // groups keep whatever loadServiceGroups gave them.
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch(SQLException e) { }
            }
        }
    }

    private void loadServiceGroups()
    {
        m_serviceGroups.clear();
        Connection connection = null;
        try
        {
            // Get relevant service groups
            connection = DataSourceManager.getConnection();
            Statement statement = connection.createStatement();
            // All groups are read without a user filter, so every profile sees the same group set,
            // ordered by ordinalNr.
            String sql = "SELECT UID, name, ordinalNr, multipleSelect FROM ServiceGroup ORDER BY ordinalNr";
            ResultSet resultSet = statement.executeQuery(sql);
            while (resultSet.next())
            {
                ServiceGroup c = DataTypesFactory.createServiceGroup(
                        resultSet.getInt(1),
                        resultSet.getString(2),
                        resultSet.getInt(3),
                        resultSet.getBoolean(4));
                m_serviceGroups.add(c);
            }
            statement.close();
        }
        catch(SQLException e)
        {
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch(SQLException e) { }
            }
        }
    }

    public List<ServiceGroup> getServiceGroups()
    {
        // Returns the internal list itself, so a caller that changes it changes this handler's
        // state.
        return m_serviceGroups;
    }

    public EServiceCode[] getServicesEnabledByDefault()
    {
        // Returns a new array each time, so callers cannot change the internal list through it.
        return m_servicesSelectedByDefault.toArray(new EServiceCode[m_servicesSelectedByDefault.size()]);
    }

    @Override
    public Service cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException
    {
        Service rec = (Service)record;
        // The mandate is looked up again from its name, because the source bean stores only the
        // name.
        EMandatsShipping mandat = EMandatsShipping.getValueOfSafely(rec.getMandatName());
        // The copy always gets UID 0, whatever initialize is, and the Saturday restriction is set
        // to false. The disabled-services list starts as null and is filled by the loop below.
        Service copy = DataTypesFactory.createService(
                0, // UID
                rec.getCode(),
                rec.getEnabled(),
                rec.getVisible(),
                rec.getOrdinalNr(),
                rec.getPrintOrdinalNr(),
                rec.getSelectableByUser(),
                rec.getSelectedByDefault(),
                rec.getUserProfileType(),
                rec.getServiceGroupName(),
                mandat, 
                rec.getUUID(),
                rec.getSinceVersion(),
                false,
                null);
        for (String ds : rec.getDisablesServicesArray())
        {
            copy.addDisablesServices(ds);
        }
        
        return copy;
    }
    
    public DBResponse flush()
    {
        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            // Deletes every service row of this handler's profile. The cached records and group
            // arrays are left as they are.
            PreparedStatement st = connection.prepareStatement("DELETE FROM PerUserService WHERE userProfile_UID=?");            
            int uid = getUserProfile().getUID();
            st.setInt(1, uid);
            st.executeUpdate();
            st.close();
            return DBResponse.OK();
        }
        catch (Exception e)
        {
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            if (connection != null)
            {
                try { connection.close(); } catch (SQLException e) { }
            }
        }
        // Any failure is logged and reported as an error carrying the code "SQLDBHS01".
        return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "SQLDBHS01"));
    }

    @Override
    protected DBResponse _internalSaveRecord(Connection connection, Service copy) throws SQLException
    {
        PreparedStatement st = null;
        PreparedStatement inst = null;
        try {
        // Deleting by profile and code before inserting works as an upsert, so each code has at
        // most one row per profile.
        st = connection.prepareStatement("DELETE FROM PerUserService WHERE userProfile_UID=? AND code=?");
        inst = connection.prepareStatement(
            "INSERT INTO PerUserService (enabled, visible, ordinalNr, printOrdinalNr, selectableByUser, selectedByDefault, disablesServices, serviceGroup_name, userProfile_UID, code, sinceVersion) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        int colIndex = 1;
        int uid = getUserProfile().getUID();
        st.setInt(colIndex++, uid);
        st.setString(colIndex++, copy.getCode());
        st.executeUpdate();
        st.close();
        colIndex = 1;
        inst.setBoolean(colIndex++, copy.getEnabled());
        inst.setBoolean(colIndex++, copy.getVisible());
        inst.setInt(colIndex++, copy.getOrdinalNr());
        inst.setInt(colIndex++, copy.getPrintOrdinalNr());
        inst.setBoolean(colIndex++, copy.getSelectableByUser());
        inst.setBoolean(colIndex++, copy.getSelectedByDefault());
        // Joined with ";" to match the split in _internalLoadRecords, so the list survives a save
        // and reload.
        inst.setString(colIndex++, StringUtils.join(copy.getDisablesServicesArray(), ";", true, true));
        inst.setString(colIndex++, copy.getServiceGroupName());
        // The row belongs to this handler's own profile UID, the same one _internalLoadRecords
        // queries.
        inst.setInt(colIndex++, uid);
        inst.setString(colIndex++, copy.getCode());
        inst.setString(colIndex++, copy.getSinceVersion());
        inst.executeUpdate();
        inst.close();

        // Keeps the cached list and group arrays in step with the row just written, so no reload
        // is needed.
        updateEntry(copy);
        return DBResponse.OK(Integer.valueOf(0));
        } finally {
            // Both statements are closed again in finally to cover the exception path. Closing a
            // closed JDBC statement has no effect.
            if (st != null) {
                try { st.close(); } catch (SQLException e) {}
            }
            if (inst != null) {
                try { inst.close(); } catch (SQLException e) {}
            }
        }
    }

    @Override
    protected void updateEntry(Service copy)
    {        
        String code = copy.getCode();
        String profileType = copy.getUserProfileType();
        boolean serviceReplaced = false;

        // update list of all services
        for (int i = 0; i < getRecords().size(); i++)
        {
            Service service = getRecords().get(i);
            // Services are matched by code together with profile type, not by UID, because cloned
            // copies carry UID 0.
            if (code.equals(service.getCode()) &&
                profileType.equals(service.getUserProfileType()))
            {
                getRecords().remove(i);
                // Replacing at the same index keeps the service's position in the flat list. When
                // there is no match, the copy is added at the end.
                getRecords().add(i, copy);
                serviceReplaced = true;
                break;
            }
        }
        if (!serviceReplaced)
            getRecords().add(copy);

        boolean serviceReplacedInGroup = false;

        // update list of services per group
        for (ServiceGroup group : m_serviceGroups)
        {
            Service[] groupServices = group.getServiceArray();
            for (int i = 0; i < groupServices.length; i++)
            {
                Service service =  groupServices[i];
                if (code.equals(service.getCode()) &&
                    profileType.equals(service.getUserProfileType()))
                {
                    groupServices[i] = copy;
                    // The changed array is set back on the group so the update takes effect
                    // whether getServiceArray returns a copy or the live array.
                    group.setServiceArray(groupServices);
                    serviceReplacedInGroup = true;
                    // This break ends only the inner loop, so a match in each further group is
                    // replaced as well.
                    break; 
                }
            }
        }

        if (!serviceReplacedInGroup)
        {
            for (ServiceGroup group : m_serviceGroups)
            {
                String groupName = group.getName();
                // A new service is added at the end of the group whose name matches its own group
                // name. If no group matches, the service appears only in the flat list.
                if (groupName.equals(copy.getServiceGroupName()))
                {
                    List<Service> services = new ArrayList<Service>();
                    for (Service service : group.getServiceArray())
                    {
                        services.add(service);
                    }
                    services.add(copy);
                    group.setServiceArray(services.toArray(new Service[services.size()]));
                    break;
                }
            }
        }
    }
    
    public boolean isSaturdayRestrictionApplied()
    {
        return m_applySaturdayRestriction;
    }
}
