/*
 * Keeps the address-book list of return recipients for a user profile in memory and checks new or
 * edited entries for duplicates before they are saved. The constructor passes the table name to
 * the base class and then calls loadRecords. _internalLoadRecords rebuilds the list from the
 * RetoureRecipient table, using the shared address-book UID when one is set. preSaveRecord checks
 * for duplicates in one of two ways: against the in-memory list when network mode is off, or with
 * a database query when it is on. recipientExists is a separate, looser lookup over the cached
 * list.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.RetoureRecipient;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;

/**
 *
 * This class handles retoure recipients.
 *
 */
public class DBHandlerRetoureRecipient extends AbstractRecordDBHandler<RetoureRecipient>
{
    public DBHandlerRetoureRecipient(UserProfile userProfile)
    {
        // The base constructor gets the table name, so loadRecords can run only after it returns.
        super(userProfile, "RetoureRecipient", true);
        loadRecords();
    }

    /**
     * Maps bean properties to column names in insertion order; the LinkedHashMap keeps that order
     * stable for each call.
     */
    @Override
    protected LinkedHashMap<String, Object> getParamsMap(RetoureRecipient c)
    {
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("name", c.getName());
        paramsMap.put("contactPerson", c.getContactPerson());
        paramsMap.put("address", c.getAddress());
        paramsMap.put("postalCode", c.getPostalCode());
        paramsMap.put("city", c.getCity());
        paramsMap.put("countryCode", c.getCountryCode());
        paramsMap.put("phone", c.getPhoneNr());
        paramsMap.put("gsmTel", c.getGsmTel());
        paramsMap.put("email", c.getEmail());
        return paramsMap;
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier()
    {
        return ENetTimestampIdentifier.TIMESTAMP_ADDRESSBOOK;
    }

    @Override
    protected boolean _optimizer_shouldLoadRecords()
    {
        // Answers false only for the server GUI application and true in every other case.
        if (AppUtils.isServerGUIApllication())
            return false;
        return true;
    }

    @Override
    protected int getTargetUserProfileUID()
    {
        // Uses the profile held by DataProvider rather than this handler's own. For example, a
        // shared UID of 7 selects profile 7, while 0 or less falls back to the base class value.
        UserProfile userProfile = DataProvider.getInstance().getUserProfile();
        return userProfile.getAddressBookSharedUID() > 0 ? userProfile.getAddressBookSharedUID() : super.getTargetUserProfileUID();
    }
    
    @Override
    protected void _internalLoadRecords()
    {
        // Clearing first means a failed query leaves an empty list rather than stale or mixed
        // entries.
        getRecords().clear();
        Connection connection = null;
        try
        {
            connection = DataSourceManager.getConnection();
            String query = "SELECT * FROM RetoureRecipient " +
                    "WHERE userProfile_UID = ? " +
                    "ORDER BY name ASC";
            PreparedStatement stmt = connection.prepareStatement(query);

            // The same target UID is used by the network-mode duplicate check, so loading and
            // checking look at the same set of rows.
            stmt.setInt(1, getTargetUserProfileUID());
            ResultSet resultSet = stmt.executeQuery();
            while (resultSet.next())
            {
                RetoureRecipient rcpt = DataTypesFactory.createRetoureRecipient(
                    resultSet.getInt("UID"),
                    resultSet.getString("name"),
                    resultSet.getString("contactPerson"),
                    resultSet.getString("address"),
                    resultSet.getString("postalCode"),
                    resultSet.getString("city"),
                    ECountryCode.getValueOfSafely(resultSet.getString("countryCode")),
                    resultSet.getString("phone"),
                    resultSet.getString("gsmTel"),
                    resultSet.getString("email"));

                getRecords().add(rcpt);
            }
            resultSet.close();
            stmt.close();
        }
        catch(SQLException e)
        {
            // The error is handed to the data source instead of being rethrown, so callers see
            // only a shorter or empty list.
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    // The connection is closed on both the success path and the error path, and a
                    // failure while closing is ignored.
                    connection.close();
                }
                catch(SQLException e)
                {
                    // swallow
                }
            }
        }
    }

    @Override
    protected DBResponse preSaveRecord(Connection connection, RetoureRecipient copy) throws SQLException
    {
        // Without network mode only this client writes the table, so the cached list is treated as
        // complete. In network mode other clients may have added rows, so the database is queried
        // instead.
        if (!AppConfiguration.getInstance().isNetworkMode())
        {
            String name = copy.getName();
            String contactPerson = copy.getContactPerson();
            String address = copy.getAddress();
            String city = copy.getCity();
            String postalCode = copy.getPostalCode();

            // check if recipient already exists
            for (RetoureRecipient c : getRecords().toArray(new RetoureRecipient[0]))
            {
                // Skipping the same UID lets an edited recipient be saved again without matching
                // itself.
                if (c.getUID() != copy.getUID())
                {
                    // A duplicate here means all five fields match, ignoring case. For example,
                    // "ACME" and "acme" at the same contact person, address, city and postal code
                    // are rejected. Phone, mobile number and email are not compared.
                    if (name.equalsIgnoreCase(c.getName()) &&
                        contactPerson.equalsIgnoreCase(c.getContactPerson()) &&
                        address.equalsIgnoreCase(c.getAddress()) &&
                        city.equalsIgnoreCase(c.getCity()) &&
                        postalCode.equalsIgnoreCase(c.getPostalCode()))
                    {
                        String message = String.format(Messages.DBHandlerCustomer_35, name);
                        AppUtils.getLogger().logDebugInfo(getClass(), "preSaveRecord [2]", message);
                        return new DBResponse(DBResponse.EDBResponseType.ERROR, message);
                    }
                }
            }
        }
        else
        {
            boolean error = false;
            // check if recipient already exists, but in db
            String query = "SELECT * FROM RetoureRecipient " +
                    "WHERE UID<>? AND " +
                    "name=? AND " +
                    "contactPerson=? AND " +
                    "address=? AND " +
                    "city=? AND " +
                    "postalCode=? AND " +
                    "userProfile_UID=?";            

            PreparedStatement stmt = connection.prepareStatement(query);

            int colindex = 1;
            stmt.setInt(colindex++, copy.getUID());
            stmt.setString(colindex++, copy.getName());
            stmt.setString(colindex++, copy.getContactPerson());
            stmt.setString(colindex++, copy.getAddress());
            stmt.setString(colindex++, copy.getCity());
            stmt.setString(colindex++, copy.getPostalCode());
            stmt.setInt(colindex++, getTargetUserProfileUID());
                        
            ResultSet resultSet = stmt.executeQuery();
            // Any single matching row is enough to reject the save.
            if (resultSet.next())
            {
                error = true;
            }
            stmt.close();

            if (error)
            {
                String message = String.format(Messages.DBHandlerCustomer_35, copy.getName());
                AppUtils.getLogger().logDebugInfo(getClass(), "preSaveRecord [1]", message);
                return new DBResponse(DBResponse.EDBResponseType.ERROR, message);
            }
        }

        // Reached only when no duplicate was found, and hands over to the base class checks.
        return super.preSaveRecord(connection, copy);
    }

    @Override
    public RetoureRecipient cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException
    {
        // Serialising to XML text and parsing it back gives a copy that is separate from the
        // source bean.
        RetoureRecipient copy = RetoureRecipient.Factory.parse(record.xmlText());
        if (initialize)
        {
            // With initialize set, the UID is reset to 0 and all other fields are kept.
            copy.setUID(0);
        }
        return copy;
    }

    @Override
    public void sortRecords()
    {
        RetoureRecipient[] recipients = getRecords().toArray(new RetoureRecipient[0]);
        Arrays.sort(recipients, new Comparator<RetoureRecipient>()
        {
            @Override
            public int compare(RetoureRecipient c1, RetoureRecipient c2)
            {
                // The comparison is case-sensitive, so "Zeta" sorts before "alpha". Arrays.sort on
                // objects is stable, so recipients with equal names keep their current relative
                // order.
                return c1.getName().compareTo(c2.getName());
            }
        });
        // The list is cleared and refilled from the sorted array rather than replaced, so the same
        // list instance stays in use.
        getRecords().clear();
        for (RetoureRecipient c : recipients)
        {
            getRecords().add(c);
        }
    }
    
    public boolean recipientExists(RetoureRecipient recipient)
    {
        // A null argument counts as no match instead of causing an exception.
        if (recipient == null)
            return false;
        for (RetoureRecipient rcpt : getRecords())
        {
            // Compares seven fields, ignoring case, and returns on the first cached recipient that
            // matches all of them. Contact person and country are not part of this comparison,
            // unlike in preSaveRecord.
            if (rcpt.getName().equalsIgnoreCase(recipient.getName()) &&
                rcpt.getAddress().equalsIgnoreCase(recipient.getAddress()) &&
                rcpt.getCity().equalsIgnoreCase(recipient.getCity()) &&
                rcpt.getPostalCode().equalsIgnoreCase(recipient.getPostalCode()) &&
                rcpt.getPhoneNr().equalsIgnoreCase(recipient.getPhoneNr()) &&
                rcpt.getGsmTel().equalsIgnoreCase(recipient.getGsmTel()) &&
                rcpt.getEmail().equalsIgnoreCase(recipient.getEmail()))
                return true;
        }
        return false;
    }
}
