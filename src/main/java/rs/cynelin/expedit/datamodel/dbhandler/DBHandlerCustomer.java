/*
 * Stores a user's customer address book in the Customer table over JDBC and keeps a loaded copy in
 * the base class's record list, read in name order. Saves go through the base class, which takes
 * column values from getParamsMap after preSaveRecord has rejected a duplicate. A duplicate has
 * the same name, contact person, address, city and postal code. It is checked against the loaded
 * records in stand-alone mode and against the database in network mode. Power users can list
 * duplicates across the accounts of their billing center or split a shared book into per-account
 * copies, and any caller can merge those books. Merge and split each run in one transaction and
 * reload the records after commit.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Customer;
import e10.UserProfile;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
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
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

/**
 * Customer-specific handler whose queries all target the book returned by getTargetUserProfileUID,
 * so a profile that shares another profile's address book reads and checks against that shared
 * book.
 */
public class DBHandlerCustomer extends AbstractRecordDBHandler<Customer> {

    public DBHandlerCustomer(UserProfile userProfile) {
        // Passes the table name "Customer" and a flag to the base class, then loads at once so the
        // handler is usable right after construction.
        super(userProfile, "Customer", true);
        loadRecords();
    }

    @Override
    protected LinkedHashMap<String, Object> getParamsMap(Customer c) {
        // A LinkedHashMap keeps the keys in column order; each key is a Customer column name, and
        // the base class pairs them with their values when writing a row.
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("cargoNetID", c.getCargoNetID());
        paramsMap.put("name", c.getName());
        paramsMap.put("displayName", c.getDisplayName());
        paramsMap.put("PIB", c.getPIB());
        paramsMap.put("companyNumber", c.getCompanyNumber());
        paramsMap.put("contactPerson", c.getContactPerson());
        paramsMap.put("address", c.getAddress());
        paramsMap.put("postalCode", c.getPostalCode());
        // The postalCodeSuffix column takes the value of getPostalCodeWithSuffix, not a separate
        // suffix field.
        paramsMap.put("postalCodeSuffix", c.getPostalCodeWithSuffix());
        paramsMap.put("city", c.getCity());
        paramsMap.put("countryCode", c.getCountryCode());
        paramsMap.put("phone", c.getPhoneNr());
        paramsMap.put("phone2", c.getPhoneNr2());
        paramsMap.put("faxNr", c.getFaxNr());
        paramsMap.put("gsmTel", c.getGsmTel());
        paramsMap.put("email", c.getEmail());
        paramsMap.put("email2", c.getEmail2());
        paramsMap.put("notificationType", c.getNotificationType());
        // The boolean is written as 1 or 0; loading reads it back with getBoolean.
        paramsMap.put("cashOnDeliveryOnly", c.getCashOnDeliveryOnly() ? 1 : 0);
        paramsMap.put("bankAccoutID", c.getBankAccoutID());
        paramsMap.put("receiverServices", c.getReceiverServices());
        paramsMap.put("description", c.getDescription());
        return paramsMap;
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier() {
        // Ties this handler to the address-book network timestamp.
        return ENetTimestampIdentifier.TIMESTAMP_ADDRESSBOOK;
    }

    @Override
    protected boolean _optimizer_shouldLoadRecords() {

        // In case this is server GUI application, do not load data
        if (AppUtils.isServerGUIApllication()) {
            // A server GUI application never loads customer records through this handler.
            return false;
        }

        return true;
    }

    @Override
    protected int getTargetUserProfileUID() {
        // Reads the profile from DataProvider, not from this handler's own profile.
        UserProfile userProfile = DataProvider.getInstance().getUserProfile();
        // A positive shared UID wins: with addressBookSharedUID 17 every query uses 17; with 0 the
        // base class's choice is used.
        return userProfile.getAddressBookSharedUID() > 0 ? userProfile.getAddressBookSharedUID() : super.getTargetUserProfileUID();
    }

    @Override
    protected void _internalLoadRecords() {

        // The list is cleared first, so a failed query leaves it empty or partly filled and never
        // mixed with old rows.
        this.getRecords().clear();
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            PreparedStatement stmt =
                connection.prepareStatement("SELECT * FROM Customer WHERE userProfile_UID = ? ORDER BY name ASC");
            stmt.setInt(1, getTargetUserProfileUID());
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // Country code and notification type are mapped with getValueOfSafely, and the
                // semicolon-separated service names are parsed by convertStringToReceiverServices.
                Customer customer =
                    DataTypesFactory.createCustomer(rs.getInt("UID"), rs.getInt("cargoNetID"), rs.getString("name"),
                        rs.getString("displayName"), rs.getString("PIB"), rs.getString("companyNumber"),
                        rs.getString("contactPerson"), rs.getString("address"), rs.getString("postalCode"),
                        rs.getString("postalCodeSuffix"), rs.getString("city"),
                        ECountryCode.getValueOfSafely(rs.getString("countryCode")), rs.getString("phone"),
                        rs.getString("phone2"), rs.getString("faxNr"), rs.getString("gsmTel"), rs.getString("email"),
                        rs.getString("email2"),
                        ENotificationType.getValueOfSafely(rs.getString("notificationType")),
                        rs.getBoolean("cashOnDeliveryOnly"), rs.getString("bankAccoutID"),
                        convertStringToReceiverServices(rs.getString("receiverServices")), rs.getString("description"));
                this.getRecords().add(customer);
            }
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // A query error is not thrown; it is passed to the data source, and the list keeps the
            // rows read so far.
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } finally {
            // The connection is closed on every path, and errors while closing are ignored.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    @Override
    protected DBResponse preSaveRecord(Connection connection, Customer copy) throws SQLException {

        //
        // In stand-alone mode check duplicates against the loaded records
        //
        if (!AppConfiguration.getInstance().isNetworkMode()) {
            // The five fields that define a duplicate are read once from the copy being saved.
            String name = copy.getName();
            String contactPerson = copy.getContactPerson();
            String address = copy.getAddress();
            String city = copy.getCity();
            String postalCode = copy.getPostalCode();
            // Iterates over an array snapshot of the loaded records rather than over the live
            // list.
            Customer[] customers = getRecords().toArray(new Customer[0]);

            for (Customer c : customers) {
                // A record never matches itself because UIDs must differ, and the comparison
                // ignores case, so "ACME" in "novi sad" matches "Acme" in "Novi Sad" when the
                // other three fields match too.
                if (c.getUID() != copy.getUID() && name.equalsIgnoreCase(c.getName())
                    && contactPerson.equalsIgnoreCase(c.getContactPerson()) && address.equalsIgnoreCase(c.getAddress())
                    && city.equalsIgnoreCase(c.getCity()) && postalCode.equalsIgnoreCase(c.getPostalCode())) {
                    String message = String.format(Messages.DBHandlerCustomer_35, name);
                    AppUtils.getLogger().logDebugInfo(DBHandlerCustomer.class, "preSaveRecord [2]",
                        message); //$NON-NLS-1$
                    return new DBResponse(DBResponse.EDBResponseType.ERROR, message);
                }
            }
        }
        //
        // In network mode check duplicates in the database
        //
        else {
            boolean error = false;
            // Network mode asks the database instead, because the loaded list may not hold rows
            // written by other clients.
            PreparedStatement stmt =
                connection
                    .prepareStatement("SELECT * FROM Customer WHERE UID<>? AND name=? AND contactPerson=? AND address=? AND city=? AND postalCode=? AND userProfile_UID=?");
            stmt.setInt(1, copy.getUID());
            stmt.setString(2, copy.getName());
            stmt.setString(3, copy.getContactPerson());
            stmt.setString(4, copy.getAddress());
            stmt.setString(5, copy.getCity());
            stmt.setString(6, copy.getPostalCode());
            stmt.setInt(7, getTargetUserProfileUID());
            ResultSet rs = stmt.executeQuery();
            // Only the existence of one matching row matters.
            if (rs.next()) {
                error = true;
            }
            stmt.close();
            if (error) {
                String message = String.format(Messages.DBHandlerCustomer_35, copy.getName());
                AppUtils.getLogger().logDebugInfo(DBHandlerCustomer.class, "preSaveRecord [1]",
                    message); //$NON-NLS-1$
                return new DBResponse(DBResponse.EDBResponseType.ERROR, message);
            }
        }
        // With no duplicate found, the base class's own checks decide the outcome.
        return super.preSaveRecord(connection, copy);
    }

    @Override
    public Customer cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException {
        // Makes a deep copy by serialising the record to XML and parsing it back.
        Customer copy = Customer.Factory.parse(record.xmlText());
        if (initialize) {
            // With initialize set, the UID is reset to 0 so the copy no longer carries the source
            // record's identity.
            copy.setUID(0);
        }
        return copy;
    }

    public List<String> getPotentialAddressBooksDuplicities() {

        List<String> list = new ArrayList<String>();

        //
        // Check if user can do address book merge
        if (!getUserProfile().getIsPoweruser()) {
            // Non-power users get an empty list without any database access.
            return list;
        }

        int center = getUserProfile().getBillingCenter();

        //
        // Here I loop through all user accounts defined in central billing center of this user account
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();

            PreparedStatement stmt =
                connection
                    .prepareStatement("SELECT name,contactPerson,address,city,postalCode,COUNT(*) FROM Customer WHERE userProfile_UID IN (SELECT UID FROM UserProfile WHERE system=false AND administrator=false AND invalidated=false AND billingCenter=?) GROUP BY name,contactPerson,address,city,postalCode HAVING COUNT(*)>1");
            stmt.setInt(1, center);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // Column 5 (postalCode) is printed before column 4 (city), so name A, contact B,
                // address C, city D and postal code E give "A (B), C, E D".
                String row = String.format("%s (%s), %s, %s %s", rs.getString(1), rs.getString(2), rs.getString(3),
                    rs.getString(5), rs.getString(4));
                list.add(row);
            }
            rs.close();
            stmt.close();
        } catch (SQLException e) {
            // On error the failure is logged and the rows collected before it are still returned.
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }

        //
        // return found duplicities.
        return list;
    }

    public void mergeAddressBooks() {
        //
        // Here I loop through all user accounts defined in central billing center of this user account
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            // Auto-commit is off so moving customers and re-pointing profiles succeed or fail
            // together.
            connection.setAutoCommit(false);

            PreparedStatement uidStatement =
                connection
                    .prepareStatement("SELECT UID FROM UserProfile WHERE system=false AND administrator=false AND invalidated=false AND billingCenter=?");
            uidStatement.setInt(1, getUserProfile().getBillingCenter());
            ResultSet rs = uidStatement.executeQuery();
            List<String> uidList = new ArrayList<String>();
            while (rs.next()) {
                uidList.add(rs.getString(1));
            }
            rs.close();
            uidStatement.close();

            // With fewer than two profiles there is nothing to merge, so the method returns
            // without committing or changing anything.
            if (uidList.size() < 2) {
                return;
            }

            String uidString = StringUtils.join(uidList, ",", true, false);

            //
            // Update all customers so that all belong to current user profile

            PreparedStatement updateCustomerStatement =
                connection.prepareStatement("UPDATE Customer SET userProfile_UID=? WHERE userProfile_UID=?");
            // Moves each profile's customers to the current user, including the current user's own
            // rows, which stay unchanged; duplicate entries are kept, not removed.
            for (String uid : uidList) {
                updateCustomerStatement.clearParameters();
                updateCustomerStatement.setInt(1, getUserProfile().getUID());
                updateCustomerStatement.setString(2, uid);
                updateCustomerStatement.executeUpdate();
            }
            updateCustomerStatement.close();

            //
            // Update all accounts that all ponter to the current user
            PreparedStatement updateProfileStatement =
                connection.prepareStatement(String.format(
                    "UPDATE UserProfile SET addressBookShared_UID=? WHERE UID IN (%s)", uidString));
            updateProfileStatement.setInt(1, getUserProfile().getUID());

            updateProfileStatement.executeUpdate();
            updateProfileStatement.close();

            // Commit changes
            connection.commit();

            // Update locally
            getUserProfile().setAddressBookSharedUID(getUserProfile().getUID());
            // After the commit the local profile is updated and the records are reloaded, so the
            // handler shows the merged book.
            loadRecords();

        } catch (SQLException e) {
            // Any SQL error rolls back both updates and is only logged.
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
    }

    public void splitAddressBooks() {

        // Check if user can do address book split
        if (!getUserProfile().getIsPoweruser()) {
            // Only power users may split.
            return;
        }

        //
        // Here I loop through all user accounts defined in central billing center of this user account
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(false);

            // Read before any change, because the loop below clears the shared UIDs both locally
            // and in the database.
            final int addressBookSharedUID = getUserProfile().getAddressBookSharedUID();
            final int billingCenter = getUserProfile().getBillingCenter();

            // Get all columns from address book
            Statement statement = connection.createStatement();
            ResultSet rs =
                statement
                    .executeQuery("select COLUMNNAME FROM sys.systables t, sys.syscolumns WHERE TABLEID = REFERENCEID and tablename = 'CUSTOMER'"); //$NON-NLS-1$
            List<String> columnList = new ArrayList<String>();
            while (rs.next()) {
                String columnName = rs.getString(1);
                if (columnName.equalsIgnoreCase("UID")) {
                    continue;
                }
                columnList.add(columnName);
            }
            rs.close();

            String columns = StringUtils.join(columnList, ",", true, true);

            // Remove temp temporary_table if exists
            DatabaseMetaData metaData = connection.getMetaData();
            // Table names are looked up in upper case; a temporary_table left over from an earlier
            // run is dropped before being created again.
            ResultSet tables = metaData.getTables(null, null, "temporary_table".toUpperCase(), null); //$NON-NLS-1$
            if (tables.next()) {
                statement.executeUpdate("DROP TABLE temporary_table"); //$NON-NLS-1$
            }
            statement.close();

            // Create TEMP table withthe same data structure
            PreparedStatement createTempStatement =
                connection.prepareStatement("CREATE TABLE temporary_table AS SELECT " + columns
                    + " FROM Customer WITH NO DATA");
            createTempStatement.executeUpdate();
            createTempStatement.close();

            // Store all customers of the shared address book to TEMP table
            PreparedStatement copyToTempStatement =
                connection.prepareStatement("INSERT INTO temporary_table SELECT " + columns
                    + " FROM Customer WHERE userProfile_UID=?");
            copyToTempStatement.setInt(1, addressBookSharedUID);
            copyToTempStatement.executeUpdate();
            copyToTempStatement.close();

            //
            // Update all customers so that all belong to current user profile
            PreparedStatement updateCustomerStatement =
                connection.prepareStatement("UPDATE Customer SET userProfile_UID=? WHERE userProfile_UID=?");
            updateCustomerStatement.setInt(1, getUserProfile().getUID());
            updateCustomerStatement.setInt(2, addressBookSharedUID);
            updateCustomerStatement.executeUpdate();
            updateCustomerStatement.close();

            // Iterate through all accounts and split them
            PreparedStatement clearSharedStatement =
                connection.prepareStatement("UPDATE UserProfile SET addressBookShared_UID=? WHERE UID=?");
            PreparedStatement updateTempStatement = connection.prepareStatement("UPDATE temporary_table SET userProfile_UID=?");
            PreparedStatement deleteCustomerStatement = connection.prepareStatement("DELETE FROM Customer WHERE userProfile_UID=?");
            // SELECT * relies on the temporary table having the columns in the same order as the
            // columns list, which holds because that table was built from that list.
            PreparedStatement restoreCustomerStatement = connection.prepareStatement("INSERT INTO Customer(" + columns + ") SELECT * FROM temporary_table");
            // Walks DataProvider's profiles, not the database, and acts only on those in the same
            // billing center.
            for (UserProfile p : DataProvider.getInstance().getUserProfiles()) {
                // Check billingCenter
                if (p.getBillingCenter() != billingCenter) {
                    continue;
                }

                // Clear shared
                clearSharedStatement.clearParameters();
                // Sharing is cleared in the database and locally for every profile in the center,
                // including the current user.
                clearSharedStatement.setInt(1, 0);
                clearSharedStatement.setInt(2, p.getUID());
                clearSharedStatement.executeUpdate();
                p.setAddressBookSharedUID(0);
                if (p.getUID() == getUserProfile().getUID()) {
                    // The current user already owns the original rows, so no copy is made for it.
                    continue;
                }

                // Update temp table so that it has this UID
                updateTempStatement.clearParameters();
                // Rewrites every temporary row to this profile's UID. With profiles 5 (current), 8
                // and 9, the rows are set to 8 and copied, then set to 9 and copied, so each
                // account ends up with its own copy.
                updateTempStatement.setInt(1, p.getUID());
                updateTempStatement.executeUpdate();

                // Delete customers of each account
                deleteCustomerStatement.clearParameters();
                deleteCustomerStatement.setInt(1, p.getUID());
                // The profile's existing customers are deleted first, so the copy replaces its
                // book instead of being added to it.
                deleteCustomerStatement.executeUpdate();

                // restore customers from temp table
                restoreCustomerStatement.executeUpdate();
            }
            clearSharedStatement.close();
            updateTempStatement.close();
            deleteCustomerStatement.close();
            restoreCustomerStatement.close();

            // Delete TEMPORARY TABLE
            PreparedStatement dropTempStatement = connection.prepareStatement("DROP TABLE temporary_table"); //$NON-NLS-1$
            // The temporary table is dropped inside the same transaction, before the commit.
            dropTempStatement.executeUpdate();
            dropTempStatement.close();

            // Commit changes
            connection.commit();

            // Update locally
            getUserProfile().setAddressBookSharedUID(getUserProfile().getUID());
            // Reloads so the handler reflects the book after the split.
            loadRecords();

        } catch (SQLException e) {
            // Any SQL error rolls back the transaction and is only logged.
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
    }

    //
    // Utility functions
    public String convertReceiverServicesToString(EEnumLabel[] services) {
        // A null array gives an empty string; otherwise the enum names are joined with ";", the
        // format convertStringToReceiverServices reads back.
        if (services == null) {
            return "";
        }
        List<String> list = new ArrayList<String>();
        for (EEnumLabel svc : services) {
            list.add(svc.getEnumName());
        }
        return StringUtils.join(list, ";", true, false); //$NON-NLS-1$
    }

    public String convertReceiverServicesToString(EServiceCode[] services) {
        // Same format as the EEnumLabel overload, but built from each service's getName.
        if (services == null) {
            return "";
        }
        List<String> list = new ArrayList<String>();
        for (EServiceCode svc : services) {
            list.add(svc.getName());
        }
        return StringUtils.join(list, ";", true, false); //$NON-NLS-1$
    }

    public String convertReceiverServicesToString(List<EServiceCode> services) {
        // List form of the EServiceCode[] overload, giving the same semicolon-joined text.
        if (services == null) {
            return "";
        }
        List<String> list = new ArrayList<String>();
        for (EServiceCode svc : services) {
            list.add(svc.getName());
        }
        return StringUtils.join(list, ";", true, false); //$NON-NLS-1$
    }

    public EServiceCode[] convertStringToReceiverServices(String receiverServices) {
        // Splits the stored text on ";" and maps each piece with getValueOfSafely.
        String[] strings = StringUtils.split(receiverServices, ";", true, true); //$NON-NLS-1$
        List<EServiceCode> list = new ArrayList<EServiceCode>();
        for (String name : strings) {
            EServiceCode code = EServiceCode.getValueOfSafely(name);
            // FOR_FUTURE_USE_1 entries are dropped, so the returned array can be shorter than the
            // number of stored names.
            if (code == EServiceCode.FOR_FUTURE_USE_1) {
                continue;
            }
            list.add(code);
        }
        return list.toArray(new EServiceCode[list.size()]);
    }

}
