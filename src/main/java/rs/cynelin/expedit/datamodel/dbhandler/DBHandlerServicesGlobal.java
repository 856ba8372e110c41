/*
 * Loads the service catalogue for one user profile type and mandat from the Service table, filed
 * under the ServiceGroup rows, and keeps both a flat record list and per-group service arrays. A
 * load reads the groups first, then runs one query per group ordered by ordinalNr and collects the
 * codes selected by default. Saving a service updates its Service row, pushes its disables list to
 * matching PerUserService rows and, when it is disabled, also disables the matching PerUserService
 * and PerCIDUserService rows; updateEntry then puts the copy into the flat list and the group
 * arrays. applyPersonalSettings and savePersonalSettings read and upsert per-user overrides in
 * PerUserService.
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
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;

public class DBHandlerServicesGlobal extends AbstractRecordDBHandler<Service>
{
	/**
	 * Its enum name is the userGroup_name filter for loading and the user group used by the load.
	 */
	private final EUserProfileType m_customProfileType;
	/**
	 * Its enum name fills mandat_name; its mandat code fills the billingCenter filter in the
	 * PerUserService subqueries.
	 */
	private final EMandatsShipping m_mandatShipping;
	
	public DBHandlerServicesGlobal(EUserProfileType customProfileType,
			EMandatsShipping mandatShipping)
	{
		// No user profile is given; the two constructor arguments alone decide which rows are
		// loaded.
		super(null, "Service", false);

		m_customProfileType = customProfileType;
		m_mandatShipping = mandatShipping;
		
		// Both fields must be set before this call, because the load queries bind them as filters.
		loadRecords();
	}
	
	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier()
	{
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	/**
	 * Codes of loaded services whose selectedByDefault flag is set, rebuilt on each load in the
	 * order they were loaded.
	 */
	private final List<EServiceCode> m_servicesSelectedByDefault = new ArrayList<EServiceCode>();
	/**
	 * Groups in ordinalNr order; each load fills their service arrays with the same Service
	 * objects that go into getRecords().
	 */
	private final List<ServiceGroup> m_serviceGroups = new ArrayList<ServiceGroup>();
	
	@Override
	protected LinkedHashMap<String, Object> getParamsMap(Service record)
	{
		return new LinkedHashMap<String, Object>();
	}
	
	@Override
	protected boolean _optimizer_shouldLoadRecords()
	{
		// Returns false only for the server GUI application when the current profile is a system
		// profile; every other case returns true.
		if (AppUtils.isServerGUIApllication())
		{
			if (DataProvider.getInstance().getUserProfile().getSystem())
				return false;
		}
		
		return true;
	}
	
	@Override
	protected void _internalLoadRecords()
	{
		Connection conn = null;
		
		m_servicesSelectedByDefault.clear();

		// Groups are reloaded before the services, because the service query runs once per group
		// name.
		loadServiceGroups();
		
		getRecords().clear();

		try
		{
			conn = DataSourceManager.getConnection();
			
			// nadji sve servise za ovaj mandat i userGroup i napuni ih u grupe po ServiceGroup-i.
			PreparedStatement psStmt = conn.prepareStatement( "SELECT UID, code, " +
					"enabled, visible, ordinalNr, printOrdinalNr, selectableByUser, selectedByDefault, disablesServices, " +
					"sinceVersion " +
						"FROM Service " +
						"WHERE userGroup_name = ? AND serviceGroup_name = ? AND mandat_name = ? " +
						"ORDER BY ordinalNr");
			
			// A service whose serviceGroup_name matches no ServiceGroup row is never loaded.
			for (ServiceGroup serviceGroup : getServiceGroups())
			{
				List<Service> addedServices = new ArrayList<Service>();

				// Za svaku ServiceGroup napuni listu servisa
				psStmt.clearParameters();

				psStmt.setString(1, m_customProfileType.getEnumName());
				psStmt.setString(2, serviceGroup.getName());
				psStmt.setString(3, m_mandatShipping.getEnumName());
			
				ResultSet rs = psStmt.executeQuery();

				while (rs.next())
				{
					// Columns map by position: UID, code, enabled, visible, ordinalNr,
					// printOrdinalNr, selectableByUser and selectedByDefault, then sinceVersion
					// from column 10.
					Service serv = DataTypesFactory.createService(rs.getInt(1), rs.getString(2), rs.getBoolean(3),
							rs.getBoolean(4), rs.getInt(5), rs.getInt(6), rs.getBoolean(7), rs.getBoolean(8), 
							m_customProfileType.getEnumName(), serviceGroup.getName(), m_mandatShipping, "",
							rs.getString(10), false, null);
					
					// Column 9 holds codes separated by ';'; the save methods join the array back
					// with the same separator.
					serv.setDisablesServicesArray(StringUtils.split(rs.getString(9), ";", true, true));
					
					getRecords().add(serv);
					addedServices.add(serv);
					if (serv.getSelectedByDefault())
						m_servicesSelectedByDefault.add(EServiceCode.getValueOfSafely(serv.getCode()));
				}
					
				// Replaces the group's array with this query's services, in ordinalNr order.
				serviceGroup.setServiceArray(addedServices.toArray(new
						Service[addedServices.size()]));
			}
		
			psStmt.close();
		}

		catch (SQLException sqlex)
		{
			// After a failure, the records and groups loaded before it stay; groups after the
			// failing one keep the arrays they were created with.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqlex);
		}
		finally
		{
			if (conn != null)
				try { conn.close(); } catch (SQLException ignorable) { }
		}
	}
	
	private void loadServiceGroups()
	{
		// Opens its own connection, separate from the one used by the service load.
		m_serviceGroups.clear();
		
		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			
			Statement st = conn.createStatement();
			String stQuery = "SELECT UID, name, ordinalNr, multipleSelect FROM ServiceGroup ORDER BY ordinalNr";
			ResultSet rs = st.executeQuery(stQuery);
	
			while (rs.next())
			{
				int uid = rs.getInt(1);
				String name = rs.getString(2);
				int ordinalNr = rs.getInt(3);
				boolean multipleSelectEnabled = rs.getBoolean(4);
				
				ServiceGroup group = DataTypesFactory.createServiceGroup(uid, name, ordinalNr, multipleSelectEnabled);
				m_serviceGroups.add(group);
			}
		
			st.close();
		}

		catch (SQLException sqlex)
		{
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqlex);
		}
		finally
		{
			if (conn != null)
				try { conn.close(); } catch (SQLException ignorable) { }
		}
	}
	
	/**
	 * Returns the live list, so callers see later reloads and the changes made by updateEntry.
	 */
	public List<ServiceGroup> getServiceGroups()
	{
		return m_serviceGroups;
	}
	
	public EServiceCode[] getServicesEnabledByDefault()
	{
		// Returns a fresh array each call, so changing it does not touch the stored list.
		return m_servicesSelectedByDefault.toArray(new EServiceCode[m_servicesSelectedByDefault.size()]);
	}
	
	@Override
	public Service cloneRecord(AbstractRecordType record, boolean clearUID)throws XmlException {
		Service copy = Service.Factory.parse(record.xmlText());
		if (clearUID)
			copy.setUID(0);
		return copy;
	}

	@Override
	protected DBResponse _internalSaveRecord(Connection conn, Service copy)throws SQLException {
		// Only an UPDATE is issued; if no Service row matches the group, code and mandat, nothing
		// is written to this table.
		PreparedStatement st = conn.prepareStatement("UPDATE Service SET enabled=?, selectedByDefault=?, disablesServices=? "
				+ "WHERE userGroup_name=? AND code=? AND mandat_name=?");

		st.setBoolean(1, copy.getEnabled());
		st.setBoolean(2, copy.getSelectedByDefault());
		st.setString(3, StringUtils.join(copy.getDisablesServicesArray(),
				";", true, true));
		st.setString(4, copy.getUserProfileType());
		st.setString(5, copy.getCode());
		st.setString(6, m_mandatShipping.getEnumName());

		st.executeUpdate();
		
		st.close();
		
		// Copies the disables list to every personal row with this code whose user is in the same
		// group and has a billingCenter equal to the mandat code.
		PreparedStatement stPersonal = conn.prepareStatement("UPDATE PerUserService SET disablesServices=? "
				+ "WHERE code=? AND userProfile_UID IN (SELECT UID FROM UserProfile WHERE userGroup_name=? AND billingCenter=?)");

		stPersonal.setString(1, StringUtils.join(copy.getDisablesServicesArray(), ";", true, true));
		stPersonal.setString(2, copy.getCode());
		stPersonal.setString(3, copy.getUserProfileType());
		stPersonal.setInt(4, m_mandatShipping.getMandatCode());

		stPersonal.executeUpdate();
		
		stPersonal.close();
		
		// Disabling a service also forces it off in the per-user and per-CID rows; enabling it
		// leaves those rows unchanged.
		if (!copy.getEnabled())
		{
			PreparedStatement stUserService = conn.prepareStatement("UPDATE PerUserService SET enabled=? "
					+ "WHERE code=? AND userProfile_UID IN (SELECT UID FROM UserProfile WHERE userGroup_name=? AND billingCenter=?)");

			stUserService.setBoolean(1, false);
			stUserService.setString(2, copy.getCode());
			stUserService.setString(3, copy.getUserProfileType());
			stUserService.setInt(4, m_mandatShipping.getMandatCode());

			stUserService.executeUpdate();
			
			stUserService.close();
			
			PreparedStatement stCidService = conn.prepareStatement("UPDATE PerCIDUserService SET enabled=? "
					+ "WHERE userGroup_name=? AND code=? AND mandat_name=?");

			stCidService.setBoolean(1, false);
			stCidService.setString(2, copy.getUserProfileType());
			stCidService.setString(3, copy.getCode());
			stCidService.setString(4, m_mandatShipping.getEnumName());

			stCidService.executeUpdate();
			
			stCidService.close();
		}
		
		updateEntry(copy);
		
		// Unlike the per-CID handler, this returns the saved record's UID.
		return DBResponse.OK(copy.getUID());
	}
	
	@Override
	protected void updateEntry(Service copy)
	{
		String code = copy.getCode();
		String usrProfileType = copy.getUserProfileType();
		
		// The flat list is updated like the per-CID handler's: the first match on code plus
		// profile type is replaced in place, otherwise the copy is appended.
		boolean serviceReplaced = false;
		
		for (int i = 0; i < getRecords().size(); i++)
		{
			Service r = getRecords().get(i);
			
			if (code.equals(r.getCode()) && usrProfileType.equals(r.getUserProfileType()))
			{
				getRecords().remove(i);
				getRecords().add(i, copy);
				
				serviceReplaced = true;
				break;
			}
		}
		
		if (!serviceReplaced)
			getRecords().add(copy);

		{
		boolean serviceReplacedInGroup = false;
		
		// The break leaves only the inner loop, so every group's array is still searched and a
		// matching slot is overwritten in each.
		for(ServiceGroup serviceGroup : m_serviceGroups)
		{
			Service[] services = serviceGroup.getServiceArray();
			
			for(int i = 0; i < services.length; i++)
			{
				Service s = services[i];
				
				if(code.equals(s.getCode()) && usrProfileType.equals(s.getUserProfileType()))
				{
					services[i] = copy;
					
					serviceReplacedInGroup = true;
					break;
				}
			}
		}

		// With no match in any array, the copy is appended to the group whose name equals its
		// serviceGroupName; if no group has that name, no group array gets it.
		if (!serviceReplacedInGroup)
		{
			for(ServiceGroup serviceGroup : m_serviceGroups)
			{
				if(serviceGroup.getName().equals(copy.getServiceGroupName()))
				{
					List<Service> services = new ArrayList<Service>();
					for(Service s : serviceGroup.getServiceArray())
						services.add(s);
					
					services.add(copy);
					
					serviceGroup.setServiceArray(services.toArray(new Service[services.size()]));
					
					break;
				}
			}
		}
		}
	}

	public List<Service> applyPersonalSettings(UserProfile userProfile)
	{
		// On a client this returns null instead of a list.
		if (AppUtils.isClient())
			return null;

		List<Service> serviceArray = new ArrayList<Service>();

		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			
			// The join is on code only, so a personal row can match Service rows of several groups
			// or mandats; only UIDs present in the cached records give results.
			PreparedStatement psStmt = conn.prepareStatement("SELECT S.UID, P.enabled "
					+ "FROM Service S, PerUserService P WHERE S.code = P.code AND P.userProfile_UID = ?");
	
			int userProfileUID = userProfile.getUID();
			psStmt.setInt(1, userProfileUID);
					
			ResultSet rs = psStmt.executeQuery();

			while (rs.next())
			{
				int serviceUID = rs.getInt(1);
				boolean serviceEnabled = rs.getBoolean(2);

				// Only disabled overrides are returned: each cached record with that UID is cloned
				// and marked disabled, while enabled personal rows add nothing.
				if(!serviceEnabled)
				{
					for(Service s : getRecords())
					{
						if(s.getUID() == serviceUID)
						{
							Service sClone = cloneRecord(s, false);
							sClone.setEnabled(false);
							serviceArray.add(sClone);

						}
					}
				}
			}
		
			psStmt.close();
		}
		catch (SQLException sqlex)
		{
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqlex);
		}
		catch (XmlException exc)
		{
			// A failed clone is logged and the whole result is dropped, so the caller gets an
			// empty list.
			AppUtils.getLogger().logException(exc);

			serviceArray.clear();
		}
		finally
		{
			if (conn != null)
				try { conn.close(); } catch (SQLException ignorable) { }
		}

		return serviceArray;
	}

	/**
	 * Writes each given service as a full per-user row, keyed by the user's UID and the service
	 * code.
	 */
	public void savePersonalSettings(List<Service> serviceArray,
			UserProfile userProfile) throws SQLException
	{
		int result = 0;

		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			
			PreparedStatement st = conn.prepareStatement("UPDATE PerUserService SET enabled=?, visible=?, ordinalNr=?, "
					+ "printOrdinalNr=?, selectableByUser=?, selectedByDefault=?, disablesServices=?, serviceGroup_name=? WHERE userProfile_UID=? AND code=?");
	
			PreparedStatement inst = conn.prepareStatement("INSERT INTO "
					+ "PerUserService (enabled, visible, ordinalNr, printOrdinalNr, selectableByUser, selectedByDefault, disablesServices, serviceGroup_name, userProfile_UID, code) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	

			int userProfileUID = userProfile.getUID();
			
			for(Service svc : serviceArray )
			{
				st.clearParameters();

				st.setBoolean(1, svc.getEnabled());
				st.setBoolean(2, svc.getVisible());
				st.setInt(3, svc.getOrdinalNr());
				st.setInt(4, svc.getPrintOrdinalNr());
				st.setBoolean(5, svc.getSelectableByUser());
				st.setBoolean(6, svc.getSelectedByDefault());
				st.setString(7, StringUtils.join(svc.getDisablesServicesArray(), ";", true, true));
				st.setString(8, svc.getServiceGroupName());
				st.setInt(9, userProfileUID);
				st.setString(10, svc.getCode());

				result = st.executeUpdate();
				
				// No row updated means the user has no row for this code yet, so the same values
				// are inserted.
				if (result == 0)
				{
					inst.clearParameters();

					inst.setBoolean(1, svc.getEnabled());
					inst.setBoolean(2, svc.getVisible());
					inst.setInt(3, svc.getOrdinalNr());
					inst.setInt(4, svc.getPrintOrdinalNr());
					inst.setBoolean(5, svc.getSelectableByUser());
					inst.setBoolean(6, svc.getSelectedByDefault());
					inst.setString(7, StringUtils.join(svc.getDisablesServicesArray(), ";", true, true));
					inst.setString(8, svc.getServiceGroupName());
					inst.setInt(9, userProfileUID);
					inst.setString(10, svc.getCode());

					inst.executeUpdate();
				}
			}
			
			st.close();
			inst.close();
		}
		catch (SQLException sqlex)
		{
			// SQL errors from these statements are reported to the data source, not thrown to the
			// caller.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqlex);	
		}
		finally
		{
			if (conn != null)
				try { conn.close(); } catch (SQLException ignorable) { }
		}
	}	
}
