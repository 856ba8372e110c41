/*
 * Keeps a user's sender contacts from the SenderContact table, cached in name order, with at most
 * one marked as the default. setAsDefault moves the default flag in the database and the cache.
 * After each successful save or delete, a default is picked if none is left, and the cache is
 * sorted again. purge deletes all of the user's contacts and reloads.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.SenderContact;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

public class DBHandlerSenderContact extends AbstractRecordDBHandler<SenderContact>
{	
	public DBHandlerSenderContact(UserProfile userProfile)
	{
		// Works on the SenderContact table and loads at construction.
		super(userProfile, "SenderContact", true);
		loadRecords();
	}	

	/**
	 * Maps the name and default columns, with the default flag written as 1 or 0.
	 */
	protected LinkedHashMap<String, Object> getParamsMap(final SenderContact c)
	{
		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();

		paramsMap.put("name", c.getName());
		paramsMap.put("isDefaultOption", c.getIsDefaultOption() ? 1 : 0);

		return paramsMap;
	}

	protected ENetTimestampIdentifier getNetTimestampIdentifier()
	{
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	/**
	 * Unlike the services handler, this skips loading in any server GUI app, whatever the profile.
	 */
	protected boolean _optimizer_shouldLoadRecords()
	{
		//we should not load records on server at startup
		if (AppUtils.isServerGUIApllication())
			return false;

		return true;
	}
	
	protected void _internalLoadRecords()
	{
		getRecords().clear();

		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			Statement stmt = conn.createStatement();
			String query = String.format("SELECT * FROM SenderContact WHERE userProfile_UID = %d ORDER BY name ASC", getUserProfile().getUID());			
			// execute returns true only when a result set was produced. Otherwise the cleared list
			// stays empty.
			if (stmt.execute(query))
			{
				ResultSet rSet = stmt.getResultSet();
				while (rSet.next())
				{

					SenderContact c = DataTypesFactory.createSenderContact(rSet.getInt("UID"), rSet.getString("name"), rSet.getBoolean("isDefaultOption"));
					getRecords().add(c);
				}				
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
				try
				{
					conn.close();
				}
				catch (SQLException e){}
			}
		}
	}

	/**
	 * The first update clears the flag on all of the user's rows and the second sets it on the
	 * record's UID, so at most one row stays flagged. The cache is then matched by UID even if the
	 * SQL failed. For example, with UIDs 4 and 7 and record 7, contact 4 becomes false and 7
	 * becomes true. An unknown UID leaves all of them false.
	 */
	public void setAsDefault(SenderContact record)
	{
		if (record == null)
			return;

		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			Statement stmt = conn.createStatement();
			String query = String.format("UPDATE SenderContact SET isDefaultOption = false WHERE userProfile_UID = %d", getUserProfile().getUID());
			stmt.executeUpdate(query);
			query = String.format("UPDATE SenderContact SET isDefaultOption = true WHERE userProfile_UID = %d AND UID = %d", getUserProfile().getUID(), record.getUID());
			stmt.executeUpdate(query);
			stmt.close();
		}
		catch (SQLException e)
		{
			DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch (SQLException e){}
			}
		}

		List<SenderContact> records = getRecords();
		for (SenderContact r : records)		
			r.setIsDefaultOption(r.getUID() == record.getUID());	
	}

	@Override
	public DBResponse saveRecord(AbstractRecordType record)
	{
		DBResponse dbResponse = super.saveRecord(record);

		if (dbResponse.isOK())
		{
			List<SenderContact> records = getRecords();
			final SenderContact senderContact = (SenderContact) record;

			// A contact saved as non-default needs no change unless no contact in the cache is the
			// default any more.
			if (senderContact.getIsDefaultOption() == false)
			{
				boolean defaultExists = false;
				for (SenderContact r : records)
				{
					if (r.getIsDefaultOption())
					{
						defaultExists = true;
						break;
					}
				}
				
				if (!defaultExists && records.size() > 0)
				{
					// Takes the first element in the current list order, before the sort below
					// runs.
					setAsDefault(records.get(0));
				}
			}
			else
			{
				setAsDefault(senderContact);
			}

			//sort after adding
			Collections.sort(records, m_comparator);
		}

		return dbResponse;
	}	

	@Override
	public DBResponse deleteRecord(AbstractRecordType record)
	{
		// Deleting the default contact passes the flag to the first remaining one. An empty list
		// is left without a default.
		DBResponse dbResponse = super.deleteRecord(record);

		if (dbResponse.isOK())
		{
			boolean defaultExists = false;
			List<SenderContact> records = getRecords();
			for (SenderContact r : records)
			{
				if (r.getIsDefaultOption())
				{
					defaultExists = true;
					break;
				}
			}
			
			if (!defaultExists && records.size() > 0)
			{
				setAsDefault(records.get(0));
			}

			//sort after deleting
			Collections.sort(records, m_comparator);			
		}
		else
		{
			return dbResponse;
		}

		return dbResponse;
	}

	/**
	 * Compares names with String.compareTo, which is case-sensitive, so "Zeta" sorts before
	 * "alpha".
	 */
	final private Comparator<SenderContact> m_comparator = new Comparator<SenderContact>()
    {
    	public int compare(SenderContact o1, SenderContact o2)
		{
			return o1.getName().compareTo(o2.getName());
		}
    };

    /**
     * Copies through an XML text round trip. The UID is reset to 0 only when initialize is set.
     */
    public SenderContact cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException
    {
    	SenderContact copy = SenderContact.Factory.parse(record.xmlText());
    	if (initialize)
    	{
    		copy.setUID(0);
    	}
    	return copy;
    }

    public void purge()
	{
		Connection conn = null;
		try
		{
			conn = DataSourceManager.getConnection();
			Statement stmt = conn.createStatement();
			String query = String.format("DELETE FROM SenderContact WHERE userProfile_UID = %d", getUserProfile().getUID());			
			stmt.execute(query);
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
				try
				{
					conn.close();
				}
				catch (SQLException e){}
			}
		}
		
		// Reloads so the cache matches the table, which is empty after a successful delete.
		_internalLoadRecords();
	}
}
