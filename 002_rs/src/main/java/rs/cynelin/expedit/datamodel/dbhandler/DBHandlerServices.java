/*
 * Loads one user's service settings from the PerUserService table, grouped under the ServiceGroup
 * rows, and writes changes back one service code at a time. A load fills three views that stay in
 * step: the group list, where each group holds its own array of services, the flat record list
 * holding the same Service objects, and the list of codes selected by default. Saving deletes and
 * reinserts the row for a code, then updateEntry patches both the flat list and the group arrays.
 * The constructor loads straight away.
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
	/**
	 * Uses the two-argument constructor with the Saturday restriction turned on.
	 */
	public DBHandlerServices(UserProfile userProfile)
	{
		this(userProfile, true);
	}

	public DBHandlerServices(UserProfile userProfile, boolean applySaturdayRestriction)
	{
		super(userProfile, "PerUserService", true);
		// This must be set before loadRecords, because _internalLoadRecords passes
		// isSaturdayRestrictionApplied() to every Service it creates.
		this.m_applySaturdayRestriction = applySaturdayRestriction;

		loadRecords();
	}

	protected ENetTimestampIdentifier getNetTimestampIdentifier()
	{
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	final private List<EServiceCode> m_servicesSelectedByDefault = new ArrayList<EServiceCode>();
	final private List<ServiceGroup> m_serviceGroups = new ArrayList<ServiceGroup>();
	private final boolean m_applySaturdayRestriction;

	/**
	 * Returns an empty map, because _internalSaveRecord writes every column itself.
	 */
	protected LinkedHashMap<String, Object> getParamsMap(final Service service)
	{
		return new LinkedHashMap<String, Object>();
	}
	
	/**
	 * Loading is skipped only when both hold: the app is the server GUI and the profile held by
	 * DataProvider, not this handler's profile, is the system one.
	 */
	protected boolean _optimizer_shouldLoadRecords()
	{
		//we should not load records on server at startup
		if (AppUtils.isServerGUIApllication() && DataProvider.getInstance().getUserProfile().getSystem())
			return false;
		
		return true;
	}

	protected void _internalLoadRecords()
	{
		EMandatsShipping mandat = EMandatsShipping.getValueByCode(getUserProfile().getBillingCenter());

		Connection conn = null;
		// Cleared on each load so that codes from an earlier load are not counted again.
		m_servicesSelectedByDefault.clear();

		// Groups must be loaded before services, since services are queried per group name. A
		// service row whose group name matches no loaded group is never read.
		loadServiceGroups();

		//remove services from services collection ...we will load them separately by groups ...in such way we kind of assign services to the service groups
		getRecords().clear();

		try
		{
			conn = DataSourceManager.getConnection();
			int userUID = getUserProfile().getUID();

			// A null server UID becomes the empty string before it is passed to each created
			// service.
			String UUID = getUserProfile().getUniqueServerUID(); 
			if (UUID == null)
				UUID = "";

			String query1 = "SELECT UID, code, enabled, visible, ordinalNr, printOrdinalNr, selectableByUser, selectedByDefault, disablesServices, sinceVersion FROM PerUserService WHERE userProfile_UID = ? AND serviceGroup_name = ? ORDER BY ordinalNr";
			PreparedStatement pstmt1 = conn.prepareStatement(query1);
			// Groups are walked in ServiceGroup ordinalNr order, so the flat record list is
			// ordered by group first and by service ordinalNr within each group.
			for (ServiceGroup group : getServiceGroups())
			{
				List<Service> list = new ArrayList<Service>();
				pstmt1.clearParameters();
				pstmt1.setInt(1, userUID);
				pstmt1.setString(2, group.getName());
				ResultSet rSet1 = pstmt1.executeQuery();
				while (rSet1.next())
				{
					Service service = DataTypesFactory.createService(rSet1.getInt(1), rSet1.getString(2), rSet1.getBoolean(3), rSet1.getBoolean(4), rSet1.getInt(5), 
						rSet1.getInt(6), rSet1.getBoolean(7), rSet1.getBoolean(8), getUserProfile().getUserGroupName(), group.getName(), mandat, UUID, rSet1.getString(10), isSaturdayRestrictionApplied());
					
					// The disablesServices column holds codes joined with ";". _internalSaveRecord
					// writes it back the same way.
					service.setDisablesServicesArray(StringUtils.split(rSet1.getString(9), ";", true, true));
					getRecords().add(service);
					list.add(service);
					if (service.getSelectedByDefault())
						m_servicesSelectedByDefault.add(EServiceCode.getValueOfSafely(service.getCode()));
				}

				// Sorts the group's services by ordinalNr in ascending order. For example,
				// services with ordinals 3 and 1 end up in the array as 1, then 3.
				Collections.sort(list, new Comparator<Service>() {
					@Override
					public int compare(Service s1, Service s2) {
						return new Integer(s1.getOrdinalNr()).compareTo(s2.getOrdinalNr()) ;
					}
				});
				group.setServiceArray(list.toArray(new Service[list.size()]));
			}
			
			pstmt1.close();
		}
		catch (SQLException e1)
		{
			// SQL errors go to the data source instead of being thrown. Groups handled before the
			// failure keep their arrays, and later groups keep whatever they had.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e1);
		}
		finally
		{
			if (conn != null)
			{
				try { conn.close(); } catch (SQLException e){}
			}
		}
	}

	private void loadServiceGroups()
	{
		// Cleared first so that a reload does not duplicate groups.
		m_serviceGroups.clear();
		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			Statement stmt = conn.createStatement();
			String query = "SELECT UID, name, ordinalNr, multipleSelect FROM ServiceGroup ORDER BY ordinalNr";			

			ResultSet rSet = stmt.executeQuery(query);
			while (rSet.next())
			{
				ServiceGroup group = DataTypesFactory.createServiceGroup(rSet.getInt(1), rSet.getString(2), rSet.getInt(3), rSet.getBoolean(4));
				m_serviceGroups.add(group);
			}
			
			stmt.close();
		}
		catch (SQLException e1)
		{
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e1);
		}
		finally
		{
			if (conn != null)
			{
				try { conn.close(); } catch (SQLException e){}
			}
		}
	}

	/**
	 * Returns the live list, so callers see the groups that later loads and updateEntry change.
	 */
	public List<ServiceGroup> getServiceGroups()
	{
		return m_serviceGroups;
	}

	/**
	 * Returns a new array of the default codes in load order. The same code can appear twice if it
	 * is marked default in more than one group.
	 */
	public EServiceCode[] getServicesEnabledByDefault()
	{
		return m_servicesSelectedByDefault.toArray(new EServiceCode[m_servicesSelectedByDefault.size()]);
	}

	/**
	 * The copy always gets UID 0 and the Saturday restriction off, whatever initialize says. The
	 * mandate is resolved again from the record's mandate name.
	 */
	@Override
	public Service cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException
	{
		final Service rec = (Service)record;
		EMandatsShipping mandat = EMandatsShipping.getValueOfSafely(rec.getMandatName());
		final Service copy = DataTypesFactory.createService(0, rec.getCode(), rec.getEnabled(), rec.getVisible(), rec.getOrdinalNr(), rec.getPrintOrdinalNr(), rec.getSelectableByUser(), rec.getSelectedByDefault(), 
			rec.getUserProfileType(), rec.getServiceGroupName(), mandat, rec.getUUID(), rec.getSinceVersion(), false);
		
		for (String ds : rec.getDisablesServicesArray())
		{
			copy.addDisablesServices(ds);
		}
		
		return copy;
	}

	/**
	 * Deletes every PerUserService row of this user but leaves the in-memory records and groups
	 * untouched. Any exception is logged and turned into an error response carrying the code
	 * SQLDBHS01.
	 */
	public DBResponse flush()
	{
		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();

			String query = "DELETE FROM PerUserService WHERE userProfile_UID=?";
			PreparedStatement st = conn.prepareStatement(query);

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
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException e) {}
			}
		}

		return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.AbstractRecordDBHandler_1, "SQLDBHS01"));
	}

	/**
	 * The caller supplies the connection and keeps it open. Deleting by user and code before the
	 * insert leaves one row for that pair after each save.
	 */
	@Override
	protected DBResponse _internalSaveRecord(Connection conn, Service copy) throws SQLException
	{
		PreparedStatement st = null;
		PreparedStatement inst = null;
		try
		{
		st = conn.prepareStatement("DELETE FROM PerUserService WHERE userProfile_UID=? AND code=?");
		inst = conn.prepareStatement("INSERT INTO PerUserService (" +
			"enabled, visible, ordinalNr, printOrdinalNr, selectableByUser, selectedByDefault, " +
			"disablesServices, serviceGroup_name, userProfile_UID, code, sinceVersion" +
			") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		int uid = getUserProfile().getUID();
		st.setInt(1, uid);
		st.setString(2, copy.getCode());
		st.executeUpdate();
		st.close();

		inst.setBoolean(1, copy.getEnabled());
		inst.setBoolean(2, copy.getVisible());
		inst.setInt(3, copy.getOrdinalNr());
		inst.setInt(4, copy.getPrintOrdinalNr());
		inst.setBoolean(5, copy.getSelectableByUser());
		inst.setBoolean(6, copy.getSelectedByDefault());
		// Joined with ";" to mirror the split done while loading.
		inst.setString(7, StringUtils.join(copy.getDisablesServicesArray(), ";", true, true));
		
		inst.setString(8, copy.getServiceGroupName());
		inst.setInt(9, uid);
		inst.setString(10, copy.getCode());
		inst.setString(11, copy.getSinceVersion());
		inst.executeUpdate();
		inst.close();

		// Runs only after both statements succeed, so the caches change only when the row was
		// written.
		updateEntry(copy);

		return DBResponse.OK(0);
		}
		finally
		{
			if (st != null)
			{
				try { st.close(); } catch (SQLException e){}
			}
			if (inst != null)
			{
				try { inst.close(); } catch (SQLException e){}
			}
		}
	}
	
	/**
	 * Matches on code plus user profile type. In the flat list the first match is replaced at the
	 * same index, otherwise the copy is appended. In the groups the first match in every group is
	 * replaced, because break leaves only the inner loop. If no group held a match, the copy is
	 * appended to the end of the group whose name equals its serviceGroupName, whatever its
	 * ordinalNr. If no group has that name, it joins no group.
	 */
	@Override
	protected void updateEntry(Service copy)
	{
		//
		//Update in records
		//
		String code = copy.getCode();
		String profileType = copy.getUserProfileType();

		boolean serviceReplaced = false;
		boolean serviceReplacedInGroup = false;

		for (int i = 0; i < getRecords().size(); i++)
		{
			Service service = getRecords().get(i);
			if (code.equals(service.getCode()) && profileType.equals(service.getUserProfileType()))
			{
				getRecords().remove(i);
				getRecords().add(i, copy);
				serviceReplaced = true;
				break;
			}
		}

		if (!serviceReplaced)
		{
			getRecords().add(copy);
		}

		//
		//Update in servicegroups
		//
		for (ServiceGroup group : m_serviceGroups)
		{
			Service[] groupServices = group.getServiceArray();
			for (int i = 0; i < groupServices.length; i++)
			{
				Service service = groupServices[i];
				if (code.equals(service.getCode()) && profileType.equals(service.getUserProfileType()))
				{
					groupServices[i] = copy;
					// The same array is changed in place and set back, so the group's order is
					// kept.
					group.setServiceArray(groupServices);
					serviceReplacedInGroup = true;
					break;
				}
			}
		}

		if (!serviceReplacedInGroup)
		{
			for (ServiceGroup group : m_serviceGroups)
			{
				String groupName = group.getName();
				if (groupName.equals(copy.getServiceGroupName()))
				{
					List<Service> services = new ArrayList<Service>();
					for (Service service : group.getServiceArray())
						services.add(service);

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
