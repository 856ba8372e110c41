/*
 * Keeps an in-memory list of per-cargo-ID service enable flags for the current user profile, read
 * from and written to the PerCIDUserService table. The constructor passes the profile to the base
 * handler and loads at once. Loading maps the profile's billing center to a mandat and selects the
 * rows matching the profile's cargo network ID, user group and that mandat. Saving first tries an
 * UPDATE and falls back to an INSERT when no row matched, then swaps the saved copy into the list
 * returned by getRecords().
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Service;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerServicesCID extends AbstractRecordDBHandler<Service>
{
	public DBHandlerServicesCID(UserProfile userProfile)
	{
		// The profile's cargo network ID, user group name and billing center scope every query in
		// this handler.
		super(userProfile, "PerCIDUserService", true);
		
		loadRecords();
	}

	@Override
	protected LinkedHashMap<String, Object> getParamsMap(Service record)
	{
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
		// The billing center code is turned into a mandat whose enum name is the mandat_name
		// value, the same way in load and save.
		EMandatsShipping cidMandat = EMandatsShipping.getValueByCode(
				getUserProfile().getBillingCenter());

		Connection conn = null;
		
		// Clearing before the query means a failed load leaves the list empty or partly filled,
		// never mixed with older rows.
		getRecords().clear();
		
		try
		{
			conn = DataSourceManager.getConnection();
			
			// nadji sve servise vezane za CID i njegovog userGroup-a+mandat
			PreparedStatement psStmt = conn.prepareStatement( "SELECT code, enabled " +
					"FROM PerCIDUserService " +
					"WHERE cargoID = ? AND userGroup_name = ? AND mandat_name = ?");

			psStmt.setInt(1, getUserProfile().getCargoNetID());
			psStmt.setString(2, getUserProfile().getUserGroupName());
			psStmt.setString(3, cidMandat.getEnumName());
		
			ResultSet rs = psStmt.executeQuery();
	
			while (rs.next())
			{
				String serviceCode = rs.getString(1);
				boolean enabled = rs.getBoolean(2);
				
				// The row supplies only the code and the enabled flag; the UID is 0 and the other
				// arguments are constants or come from the profile and mandat.
				Service serv = DataTypesFactory.createService(0,
						serviceCode, enabled, false, 0, 0, 
						false, false, getUserProfile().getUserGroupName(), "", cidMandat, "", null, false, null);
				// The table has no disabled-services column, so each record gets an empty array.
				serv.setDisablesServicesArray(new String[0]);

				getRecords().add(serv);
			}
		
			psStmt.close();
		}

		catch (SQLException sqlex)
		{
			// SQL errors are handed to the data source, not thrown, so callers keep whatever rows
			// were added before the failure.
			DataSourceManager.getDataSource().setDataSourceErrorOccured(sqlex);
		}
		finally
		{
			if (conn != null)
				try { conn.close(); } catch (SQLException ignorable) { }
		}
	}
	
	@Override
	public Service cloneRecord(AbstractRecordType record, boolean clearUID) throws XmlException
	{
		// An XML round trip gives an independent copy, so edits to it leave the cached record
		// alone.
		Service copy = Service.Factory.parse(record.xmlText());
		
		if (clearUID)
			copy.setUID(0);
		
		return copy;
	}

	@Override
	protected DBResponse _internalSaveRecord(Connection conn, Service copy)
			throws SQLException
	{
		EMandatsShipping cidMandat = EMandatsShipping.getValueByCode(
				getUserProfile().getBillingCenter());
		int result = 0;
		PreparedStatement st = conn.prepareStatement(
				"UPDATE PerCIDUserService SET enabled=? "
						+ "WHERE userGroup_name=? AND code=? AND cargoID=? AND mandat_name=?");
		PreparedStatement inst = null;
		try
		{
			inst = conn.prepareStatement("INSERT INTO "
				+ "PerCIDUserService (enabled, userGroup_name, code, cargoID, mandat_name) VALUES (?, ?, ?, ?, ?)");

			st.setBoolean(1, copy.getEnabled());
			st.setString(2, getUserProfile().getUserGroupName());
			st.setString(3, copy.getCode());
			st.setInt(4, getUserProfile().getCargoNetID());
			st.setString(5, cidMandat.getEnumName());

			// An upsert: a result of 0 means no row exists yet for this group, code, cargo ID and
			// mandat, so the INSERT below creates it; for example, the first save of a code for a
			// cargo ID inserts it.
			result = st.executeUpdate();
			
			if (result == 0)
			{		
				inst.setBoolean(1, copy.getEnabled());
				inst.setString(2, getUserProfile().getUserGroupName());
				inst.setString(3, copy.getCode());
				inst.setInt(4, getUserProfile().getCargoNetID());
				inst.setString(5, cidMandat.getEnumName());
				inst.executeUpdate();
			}

		}
		finally
		{
			// The nested finally closes the insert statement even when closing the update
			// statement throws.
			try
			{
				st.close();
			}
			finally
			{
				if (inst != null)
					inst.close();
			}
		}
		
			// The cache is changed only after the SQL succeeded; an SQLException skips this line.
			updateEntry(copy);
		
		return DBResponse.OK(0);
	}
	
	@Override
	protected void updateEntry(Service copy)
	{
		// Records match on code plus user profile type; the first match is replaced at the same
		// index, so list order is kept, and a copy with no match is appended.
		String code = copy.getCode();
		String usrProfileType = copy.getUserProfileType();

		for (int i = 0; i < getRecords().size(); i++)
		{
			Service r = getRecords().get(i);

			if (code.equals(r.getCode())
					&& usrProfileType.equals(r.getUserProfileType()))
			{
				getRecords().remove(i);
				getRecords().add(i, copy);

				return;
			}
		}

		getRecords().add(copy);
	}
}
