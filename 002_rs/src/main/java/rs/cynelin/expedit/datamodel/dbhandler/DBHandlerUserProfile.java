/*
 * Stores user profiles in the UserProfile table and keeps a cached list of them for one record
 * type, either administrators or ordinary users. createProfile turns table rows into UserProfile
 * objects, and getParamsMap turns objects into column maps for the base handler's save path. On
 * that path preSaveRecord stamps the edit time and postSaveRecord gives the profile a
 * uniqueServerUID. Deleting a profile sets its invalidated flag and keeps the row, and the queries
 * here use that flag to tell live profiles from deleted ones. updateModifiedRecords reloads the
 * list when the table holds an edit newer than any the last load saw, and updateFromServerInfo
 * merges a remote profile into the cached copy and its row, one field at a time.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.Country;
import e10.MailSettings;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse.EDBResponseType;
import rs.cynelin.expedit.datamodel.extension.IDataStorageExtension;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.DataTypesUtils;
import rs.cynelin.expedit.datamodel.types.EBackupDataMode;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Each instance serves one RecordType through the inherited record machinery. The static helpers,
 * the system profile and row conversion, need no instance. The direct UPDATE methods below open
 * their own connection on each call and change both the table row and the object passed in, so the
 * cached list and the table stay in step without a full reload.
 */
public class DBHandlerUserProfile extends AbstractRecordDBHandler<UserProfile>
{
    /**
     * Cache of the system profile, shared by every instance and filled on first use. It stays null
     * after a failed lookup, so the next getSystemUserProfile call queries the table again. The
     * cached object carries only the UID, a fixed name and group, and the system flag, not a full
     * row.
     */
    private static UserProfile SYSTEM_PROFILE = null;
    
    /**
     * Chooses which rows an instance loads. ADMIN selects rows whose administrator flag is true
     * and USER selects rows where it is false. Both always exclude system rows and invalidated
     * rows.
     */
    public static enum RecordType
    {
        ADMIN,
        USER,
    }
    
    /**
     * Fixed at construction. _internalLoadRecords and _optimizer_shouldLoadRecords both branch on
     * it, so one handler never mixes administrators with users.
     */
    private final RecordType m_recordType;
    /**
     * The newest lastEditTimestamp among the rows the loads of this instance have accepted. It is
     * null until a load sees at least one row. It is never reset, it only moves forward, and
     * updateModifiedRecords compares the table's maximum against it to decide on a reload.
     */
    private Date m_lastModificationDate = null;

    /**
     * Creates a handler for one record type and loads its records at once, so the cached list is
     * ready when the constructor returns.
     */
    public DBHandlerUserProfile(final RecordType recordType)
    {
        super(null, "UserProfile", false);
        // The record type is stored before loadRecords is called, so any of this class's load
        // overrides reached from that call see the right type instead of null.
        m_recordType = recordType;
        loadRecords();
    }
    
    /**
     * Builds the column-to-value map that the base class uses to save a profile. A LinkedHashMap
     * keeps insertion order, so the entries come out in the order they are put here. Flags,
     * identity, address, feature and payment values come from the profile itself. Printer, editor,
     * file, backup, auto-import and mail values come from its workspace configuration.
     */
    @Override
    protected LinkedHashMap<String, Object> getParamsMap(final UserProfile profile)
    {
        WorkspaceConfigurationProfile wcp = profile.getWorkspaceConfigurationProfile();
        // A profile without a workspace configuration gets a fresh default one from the factory,
        // so every wcp getter below has an object to read. The new object is only used for this
        // map and is not attached to the profile.
        if (wcp == null)
        {
            wcp = DataTypesFactory.createWorkspaceConfigurationProfile();
        }
    
        final LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
        
        paramsMap.put("uniqueServerUID", profile.getUniqueServerUID());
        paramsMap.put("system", profile.getSystem());
        paramsMap.put("administrator", profile.getAdministrator());
        paramsMap.put("blocked", profile.getBlocked());
        paramsMap.put("isPoweruser", profile.getIsPoweruser());
        paramsMap.put("networkMode", profile.getNetworkMode());
        paramsMap.put("networkUsersCount", profile.getNetworkUsersCount());
        paramsMap.put("canEditAccounts", profile.getCanEditAccounts());
        paramsMap.put("canEditSettings", profile.getCanEditSettings());
        paramsMap.put("canInstallUpdates", profile.getCanInstallUpdates());
        paramsMap.put("confirmed", profile.getConfirmed());
        paramsMap.put("invalidated", profile.getInvalidated());
        paramsMap.put("deliveredToClient", profile.getDeliveredToClient());
        paramsMap.put("PIB", profile.getPIB());
        paramsMap.put("clID1", profile.getClID1());
        paramsMap.put("clID2", profile.getClID2());
        paramsMap.put("userGroup_name", profile.getUserGroupName());
        // The password is written as the profile currently holds it. changePassword and
        // resetPassword change the same columns with direct UPDATE statements and do not go
        // through this map.
        paramsMap.put("password", profile.getPassword());
        paramsMap.put("passwordProtected", profile.getPasswordProtected());
        paramsMap.put("emailSendEnabled", profile.getEmailSendEnabled());

        paramsMap.put("canEditAddressBook", profile.getCanEditAddressBook());
        paramsMap.put("editAddresspassword", profile.getEditAddresspassword());
        
        paramsMap.put("billingCenter", profile.getBillingCenter());
        paramsMap.put("billingLabel", profile.getBillingLabel());
        paramsMap.put("serviceCenter", profile.getServiceCenter());
        paramsMap.put("cargoNetID", profile.getCargoNetID());

        paramsMap.put("name", profile.getName());
        paramsMap.put("displayName", profile.getDisplayName());
        paramsMap.put("contactPerson", profile.getContactPerson());        
        paramsMap.put("address", profile.getAddress());
        paramsMap.put("addressHouseNr", profile.getAddrHouseNr());
        paramsMap.put("postalCode", profile.getPostalCode());
        paramsMap.put("city", profile.getCity());
        paramsMap.put("countryCode", profile.getCountryCode());
        paramsMap.put("phone", profile.getPhoneNr());
        paramsMap.put("faxNr", profile.getFaxNr());
        paramsMap.put("gsmTel", profile.getGsmTel());
        paramsMap.put("email", profile.getEmail());
        paramsMap.put("email2", profile.getEmail2());
        paramsMap.put("notificationType", profile.getNotificationType());
        paramsMap.put("bankAccoutID", profile.getBankAccoutID());
        paramsMap.put("stickerDesignType", wcp.getStickerDesignType());

        paramsMap.put("abroadShippingAllowed", profile.getAbroadShippingAllowed());
        paramsMap.put("abroadServicePerDestCountryAllowance", profile.getAbroadServicePerDestCountryAllowance());
        paramsMap.put("currencyNational", profile.getCurrencyNational());
        // The allowed-country elements are flattened into one serialized string column.
        // createProfile later passes that stored string back to the profile factory, and
        // updateFromServerInfo writes the same serialized form.
        paramsMap.put("countriesAllowed", DataTypesUtils.serializeCountriesArray(profile.getCountriesAllowedArray()));
        paramsMap.put("CODcurrencyMap", profile.getCODcurrencyMap());

        paramsMap.put("printerNameStickers", wcp.getPrinterNameStickers());
        paramsMap.put("printerNameReport", wcp.getPrinterNameReport());
        paramsMap.put("printerNameMiniReport", wcp.getPrinterNameMiniReport());
        
        paramsMap.put("printerPDFStickers", wcp.getPrinterPDFStickers());
        paramsMap.put("printerPDFReport", wcp.getPrinterPDFReport());
        paramsMap.put("printerPDFMiniReport", wcp.getPrinterPDFMiniReport());

        paramsMap.put("printShipperLogo", wcp.getPrintShipperLogo());
        paramsMap.put("printStickersFormat", wcp.getPrintStickersFormat());
        paramsMap.put("printStickersMediaTray", wcp.getPrintStickersMediaTray());
        paramsMap.put("printStickersRotate180", wcp.getPrintStickersRotate180());
        paramsMap.put("printReferenceNr1", wcp.getPrintReferenceNr1());
        paramsMap.put("printMiniLabels", wcp.getPrintMiniLabels());
        paramsMap.put("printReport", wcp.getPrintReport());
        paramsMap.put("printReportCopies", wcp.getPrintReportCopies());
        paramsMap.put("printReportDelyList", wcp.getPrintReportDelyList());
        paramsMap.put("printReportDelyListCopies", wcp.getPrintReportDelyListCopies());
        paramsMap.put("printMiniReport", wcp.getPrintMiniReport());
        paramsMap.put("printMiniReportCopies", wcp.getPrintMiniReportCopies());
        paramsMap.put("printPauseAfterStickers", wcp.getPrintPauseAfterStickers());
        paramsMap.put("printCancelIfOptionNotSupported", wcp.getPrintCancelIfOptionNotSupported());
        paramsMap.put("printInformUserWhenFinished", wcp.getPrintInformUserWhenFinished());
        paramsMap.put("printDelyListWithoutBarcodes", wcp.getPrintDelyListWithoutBarcodes());
        paramsMap.put("printMiniReportWithoutBarcodes", wcp.getPrintMiniReportWithoutBarcodes());

        paramsMap.put("eobdIncludeInvalidatedShipments", profile.getEobdIncludeInvalidatedShipments());
        paramsMap.put("editorsHighlightActiveField", wcp.getEditorsHighlightActiveField());
        paramsMap.put("editorsUseEnterBtnAsTab", wcp.getEditorsUseEnterBtnAsTab());
        paramsMap.put("editorsUseFancySaving", wcp.getEditorsUseFancySaving());
        paramsMap.put("editorCustomerSaveOpensNew", wcp.getEditorCustomerSaveOpensNew());
        paramsMap.put("editorShipmentSaveOpensNew", wcp.getEditorShipmentSaveOpensNew());
        paramsMap.put("editorShipmentReference1PerParcel", wcp.getEditorShipmentReference1PerParcel());
        paramsMap.put("editorShipmentSavePrintsSticker", wcp.getEditorShipmentSavePrintsSticker());
        paramsMap.put("editorShipmentKeepReceiver", wcp.getEditorShipmentKeepReceiver());
        paramsMap.put("editorShipmentKeepReference1", wcp.getEditorShipmentKeepReference1());
        paramsMap.put("editorShipmentKeepReference2", wcp.getEditorShipmentKeepReference2());
        paramsMap.put("editorShipmentKeepReference3", wcp.getEditorShipmentKeepReference3());
        paramsMap.put("editorShipmentKeepVehicle", wcp.getEditorShipmentKeepVehicle());
        paramsMap.put("editorShipmentKeepServices", wcp.getEditorShipmentKeepServices());
        paramsMap.put("editorShipmentKeepServicesList", wcp.getEditorShipmentKeepServicesList());
        paramsMap.put("editorShipmentKeepNumberOfPackets", wcp.getEditorShipmentKeepNumberOfPackets());
        paramsMap.put("editorShipmentKeepBillBaseType", wcp.getEditorShipmentKeepBillBaseType());
        paramsMap.put("editorShipmentKeepBillBaseData", wcp.getEditorShipmentKeepBillBaseData());
        paramsMap.put("editorAutoFillReference2FromContactPerson", wcp.getEditorAutoFillReference2FromContactPerson());
        paramsMap.put("editorAutoActivateCOD", wcp.getEditorAutoActivateCOD());

        paramsMap.put("featureAutoimport", profile.getFeatureAutoimport());
        paramsMap.put("featureVehicleSelection", profile.getFeatureVehicleSelection());
        paramsMap.put("featurePaletteManagementEnabled", profile.getFeaturePaletteManagementEnabled());
        
        paramsMap.put("autoNumberRangesAsignmentEnabled", profile.getAutoNumberRangesAsignmentEnabled());
        paramsMap.put("autoNumberRangesRequestedToday", profile.getAutoNumberRangesRequestedToday());
        // A daily allowance of zero or below is saved as 3000. For example, -5 or 0 is written as
        // 3000 while 1200 is kept. The service-side load uses 1500 for the same case, but it
        // changes only the object in memory.
        paramsMap.put("autoNumberRangesDailyAllowance", profile.getAutoNumberRangesDailyAllowance() <= 0 ?
        3000 : profile.getAutoNumberRangesDailyAllowance());
        
        paramsMap.put("paymentViamoAllowed", profile.getPaymentViamoAllowed());
        paramsMap.put("paymentCreditCardAllowed", profile.getPaymentCreditCardAllowed());
        paramsMap.put("paymentReturnCashCRCAllowed", profile.getPaymentReturnCashCRCAllowed());
        paramsMap.put("optionRef1COD", profile.getOptionRef1COD());

        // connectionMode is added only when AppUtils.isServer() is true. In every other process
        // the map has no such key at all, so the saved connection mode comes only from server-side
        // saves.
        if (AppUtils.isServer())
        {
            paramsMap.put("connectionMode", wcp.getConnectionMode());
        }
        
        paramsMap.put("filesAskUserAlways", wcp.getFilesAskUserAlways());
        paramsMap.put("filesDefaultFolder", wcp.getFilesDefaultFolder());

        // lastEditTimestamp is the column that updateModifiedRecords takes the maximum of. Only a
        // value later than an instance's remembered date makes that instance reload.
        paramsMap.put("lastEditTimestamp", profile.getDateLastModified());
        
        paramsMap.put("stats_clientVersion", profile.getStatsClientVersion());
        paramsMap.put("stats_clientOS", profile.getStatsClientOS());        
        paramsMap.put("stats_lastReportSent", profile.getStatsLastReportSent());
        paramsMap.put("stats_trkNumbersAvailable", profile.getStatsTrkNumbersAvailable());
        paramsMap.put("stats_trkWarningLevel", profile.getStatsTrkWarningLevel());

        paramsMap.put("backupAddresses", wcp.getBackupAddresses());
        paramsMap.put("backupShipments", wcp.getBackupShipments());
        paramsMap.put("backupShipmentsMaxDays", wcp.getBackupShipmentsMaxDays());
        paramsMap.put("backupMode", wcp.getBackupMode());
        paramsMap.put("backupTime", wcp.getBackupTime());
        paramsMap.put("backupDefaultFolder", wcp.getBackupDefaultFolder());
        
        paramsMap.put("autoImportEnabled", profile.getAutoImportEnabled());
        paramsMap.put("autoImportDefaultFolder", wcp.getAutoImportDefaultFolder());
        paramsMap.put("autoImportAutoPrintStickers", wcp.getAutoImportAutoPrintStickers());
        
        // When the workspace has no MailSettings, each mail column gets an empty string, 0 or
        // false instead of a value read from a null object. For example, smtpPort is written as 0
        // and smtpAuth as false.
        final MailSettings mailSettings = wcp.getMailSettings();
        paramsMap.put("smtpHost",           (mailSettings == null ? "" : mailSettings.getSmtpHost()));
        paramsMap.put("smtpPort",           (mailSettings == null ? 0 : mailSettings.getSmtpPort()));
        paramsMap.put("imapHost",           (mailSettings == null ? "" : mailSettings.getImapHost()));
        paramsMap.put("imapPort",           (mailSettings == null ? 0 : mailSettings.getImapPort()));
        paramsMap.put("smtpSTARTTLS",       (mailSettings == null ? false : mailSettings.getSmtpSTARTTLS()));
        paramsMap.put("smtpSSLTLS",         (mailSettings == null ? false : mailSettings.getSmtpSSLTLS()));
        paramsMap.put("smtpAuth",           (mailSettings == null ? false :mailSettings.getSmtpAuth()));
        paramsMap.put("smtpUser",           (mailSettings == null ? "" : mailSettings.getSmtpUser()));
        paramsMap.put("smtpPass",           (mailSettings == null ? "" : mailSettings.getSmtpPass()));
        paramsMap.put("smtpAddress",        (mailSettings == null ? "" : mailSettings.getSmtpAddress()));
        paramsMap.put("smtpFrom",           (mailSettings == null ? "" : mailSettings.getSmtpFrom()));
        
        return paramsMap;
    }    
    
    /**
     * Returns the no-timestamp identifier to the base class. Change detection for this table goes
     * through updateModifiedRecords and its query on lastEditTimestamp instead.
     */
    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier()
    {
        return ENetTimestampIdentifier._NO_TIMESTAMP;
    }
    
    /**
     * Returns the cached system profile. On the first call it fills the cache from the row whose
     * system flag is true, or inserts such a row first when none exists. If several rows match,
     * the first one returned wins. On SQLException the error is handed to the data source and null
     * is returned, and the cache stays empty so a later call tries again.
     */
    public static UserProfile getSystemUserProfile()
    {
        if (SYSTEM_PROFILE == null)
        {
            Connection connection = null;
            Statement statement;
            PreparedStatement insertStatement;
            String sqlString;
            
            try
            {
                // Each call takes its own connection from DataSourceManager and closes it in
                // finally, so nothing stays open between calls.
                connection = DataSourceManager.getConnection();
                statement = connection.createStatement();
                sqlString = "SELECT * FROM UserProfile WHERE system = true";
                
                // statement.execute returns true for a SELECT that yields a result set. If it
                // returned false, nothing would be cached and null would be returned.
                if (statement.execute(sqlString))
                {
                    final ResultSet rs = statement.getResultSet();
                    if (rs.next())
                    {
                        // Only the UID is read from the existing row. The name, the group and the
                        // system flag are set to fixed values rather than copied from the row's
                        // columns.
                        SYSTEM_PROFILE = DataTypesFactory.createUserProfile();
                        SYSTEM_PROFILE.setUID(rs.getInt("UID"));
                        SYSTEM_PROFILE.setName("SYSTEM");
                        SYSTEM_PROFILE.setUserGroupName("SYSTEM");
                        SYSTEM_PROFILE.setSystem(true);
                    }
                    else
                    {
                        // No system row exists yet, so one is inserted with a fixed group, name,
                        // system flag and password value. RETURN_GENERATED_KEYS asks the driver
                        // for the new UID so the cache can refer to the row just created.
                        sqlString = "INSERT INTO UserProfile(userGroup_name, name, system, password) VALUES (?, ?, ?, ?)";
                        insertStatement = connection.prepareStatement(sqlString, Statement.RETURN_GENERATED_KEYS);
                        insertStatement.setString(1, "SYSTEM");
                        insertStatement.setString(2, "SYSTEM");
                        insertStatement.setBoolean(3, true);
                        insertStatement.setString(4, "d8795f0d07280328f80e59b1e8414c49");
                        insertStatement.executeUpdate();
                        
                        final ResultSet resultSet = insertStatement.getGeneratedKeys();
                        // The insert has just succeeded, so the generated-key result is expected
                        // to hold one row, with the new UID in column 1.
                        resultSet.next();
                        SYSTEM_PROFILE = DataTypesFactory.createUserProfile();
                        SYSTEM_PROFILE.setUID(resultSet.getInt(1));
                        SYSTEM_PROFILE.setName("SYSTEM");
                        SYSTEM_PROFILE.setUserGroupName("SYSTEM");
                        SYSTEM_PROFILE.setSystem(true);
                        
                        insertStatement.close();
                    }
                }
                
                statement.close();
            }
            catch (final SQLException e)
            {
                // Errors are reported to the data source rather than thrown, so callers of this
                // method must cope with a null result.
                DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
            }
            finally
            {
                // The connection is closed in finally on every path. A failure while closing is
                // ignored, because the work has either finished or already been reported.
                if (connection != null)
                {
                    try
                    {
                        connection.close();
                    }
                    catch (final SQLException e) { }
                }
            }
        }

        return SYSTEM_PROFILE;
    }

    /**
     * Reads one invalidated profile directly from the table by its uniqueServerUID, bypassing the
     * cached list, which holds only live profiles. Null or empty input returns null without
     * running a query. No match or an SQLException also returns null, and if several rows match
     * only the first is used.
     */
    public UserProfile getDeletedProfileByUniqueServerUID(final String uniqueServerUID)
    {
        if (uniqueServerUID == null || uniqueServerUID.length() == 0)
        {
            return null;
        }
        
        Connection connection = null;
        PreparedStatement stmt;
        ResultSet rs;
        UserProfile profile = null;
        
        try
        {
            connection = DataSourceManager.getConnection();
            stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE uniqueServerUID = ? AND invalidated = ?");
            stmt.setString(1, uniqueServerUID);
            stmt.setBoolean(2, true);
            rs = stmt.executeQuery();
            
            if (rs.next())
            {
                // createProfile reads the whole row. On a client it also tries to load the
                // workspace configuration stored for this UID.
                profile = createProfile(rs);
            }
            
            stmt.close();
            
            return profile;
        }
        catch (final SQLException e)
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
                catch (final SQLException e) { }
            }
        }
        
        return null;
    }
    
    @Override
    protected boolean _optimizer_shouldLoadRecords()
    {
        // Returns false only for the USER handler inside the server GUI application while the
        // current profile is the system profile, so that one combination skips loading. Every
        // other combination loads. DataProvider's current profile must exist when this runs in the
        // server GUI, because getSystem() is called on it.
        if (AppUtils.isServerGUIApllication() && DataProvider.getInstance().getUserProfile().getSystem() && m_recordType == RecordType.USER)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Reloads the list only when the table holds an edit newer than m_lastModificationDate. The
     * MAX query covers every row, including other record types, the system row and invalidated
     * rows. deleteRecord moves lastEditTimestamp forward, so a soft delete also triggers a reload.
     * For example, if the last load saw 10:00 and another process saved a row at 10:05, the query
     * returns 10:05, after() is true and loadRecords runs.
     */
    public void updateModifiedRecords()
    {
        boolean shouldUpdate = false;
        Connection connection = null;
        
        try
        {
            connection = DataSourceManager.getConnection();
            Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stmt.executeQuery("SELECT MAX(lastEditTimestamp) FROM UserProfile");
            
            if (rs.next())
            {
                final Timestamp timestamp = rs.getTimestamp(1);
                // With no remembered date yet, any result forces a reload. after() is strict, so a
                // maximum equal to the remembered date does not trigger one.
                shouldUpdate = m_lastModificationDate == null ? true : timestamp.after(m_lastModificationDate);
            }
            
            rs.close();
            stmt.close();
        }
        catch (final SQLException e)
        {
            // An error is reported to the data source and leaves shouldUpdate false, so a failed
            // check never starts a reload.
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
                catch (final SQLException e) { }
            }
        }
        
        if (shouldUpdate)
        {
            // The reload runs after the check's connection has been closed in finally, so this
            // method never holds two of its connections at once.
            loadRecords();
        }
    }
    
    /**
     * Refills the cached list from the table. It clears the list, then selects the live,
     * non-system rows of this instance's record type ordered by name and converts each with
     * createProfile. It adjusts the fields that depend on the running process and adds each
     * profile. Along the way it tracks the newest edit time for updateModifiedRecords.
     */
    @Override
    protected void _internalLoadRecords() 
    {
        // The list is cleared first, so a USER handler in the server GUI or a failed query leaves
        // an empty list rather than stale entries.
        getRecords().clear();

        // Inside the server GUI application the USER handler never loads rows.
        // _optimizer_shouldLoadRecords already skips the system user in that application, and this
        // check covers every other current user as well.
        if (AppUtils.isServerGUIApllication() && m_recordType == RecordType.USER)
        {
            return; 
        }
        
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            stmt = connection.prepareStatement(
                        "SELECT * FROM UserProfile WHERE administrator = ? AND system = ? AND invalidated = ? ORDER BY name ASC", 
                        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            
            // Only the administrator flag differs between the two record types. system and
            // invalidated are bound to false for both, and any other value falls through to the
            // USER settings.
            switch (m_recordType)
            {
                case ADMIN:
                    stmt.setBoolean(1, true);
                    stmt.setBoolean(2, false); 
                    stmt.setBoolean(3, false); 
                    break;
                    
                case USER:
                default:
                    stmt.setBoolean(1, false);
                    stmt.setBoolean(2, false); 
                    stmt.setBoolean(3, false); 
                    break;
            }
            
            final ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                final UserProfile profile = createProfile(rs);
                
                // update max detected modification date
                final Date date = profile.getDateLastModified().getTime();
                // The first row sets the date and later rows replace it only when they are
                // strictly newer. For example, rows edited at 9:00, 11:00 and 10:00 leave 11:00.
                // Because the field is never cleared, the value carries over from one reload to
                // the next.
                if (m_lastModificationDate == null)
                {
                    m_lastModificationDate = date;
                }
                else if (m_lastModificationDate.before(date))
                {
                    m_lastModificationDate = date;
                }
                
                // Each loaded profile's UID, uniqueServerUID and name are logged only on clients
                // running in debug mode.
                if (AppConfiguration.getInstance().isDebugMode() && AppUtils.isClient())
                {
                    AppUtils.getLogger().logDebugInfo(
                                    getClass().getSimpleName(),
                                    "USER_INFO",
                                    String.format("UID: %d (%s), NAME: %s", profile.getUID(), profile.getUniqueServerUID(), profile.getName()) );
                }
                
                // On a client the in-memory profile is stamped with this application's version
                // string and the OS name. These values reach the stats columns only when the
                // profile is later saved through getParamsMap.
                if (AppUtils.isClient())
                {
                    profile.setStatsClientVersion(AppUtils.getVersionAsString(false));
                    profile.setStatsClientOS(OSUtils.getOS().name());
                }
                
                // In the service process a daily allowance of zero or below becomes 1500, but only
                // in memory. The row is left as it is. A later save of this object writes 1500,
                // because getParamsMap replaces only values of zero or below.
                if (AppUtils.isService())
                {
                    int numberRangesDailyAllowance = profile.getAutoNumberRangesDailyAllowance();
                    
                    if (numberRangesDailyAllowance <= 0)
                    {
                        profile.setAutoNumberRangesDailyAllowance(1500);
                    }
                }
                
                if (profile.getInvalidated() == false)
                {
                    getRecords().add(profile);
                }
            }
            
            stmt.close();
        }
        catch (final SQLException e)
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
                catch (final SQLException e) { }
            }
        }
    }
    
    /**
     * Returns confirmed, non-blocked users for the offline tools.
     */
    public List<UserProfile> getRecordsForOfflineTools()
    {
        // The results go into a new list rather than the cached records. They skip the
        // process-specific adjustments that _internalLoadRecords applies, such as the client stats
        // stamp and the service allowance default.
        final List<UserProfile> profiles = new ArrayList<>();
        
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            // Administrators, the system profile and invalidated rows are excluded on top of the
            // confirmed and blocked filters, and the rows come back ordered by name.
            stmt = connection.prepareStatement(
                        "SELECT * FROM UserProfile WHERE administrator = ? AND system = ? AND invalidated = ? AND confirmed = ? AND blocked = ? ORDER BY name ASC");
            
            stmt.setBoolean(1, false);
            stmt.setBoolean(2, false); 
            stmt.setBoolean(3, false); 
            stmt.setBoolean(4, true);
            stmt.setBoolean(5, false);

            final ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                final UserProfile profile = createProfile(rs);
                profiles.add(profile);
            }
            
            stmt.close();
        }
        catch (final SQLException e)
        {
            // Unlike the loaders above, a failure here is only logged and not reported to the data
            // source. Any rows read before the failure are dropped, so callers see an empty list
            // rather than a partial one.
            AppUtils.getLogger().logException(e);
            profiles.clear();
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (final SQLException e) { }
            }
        }
        
        return profiles;
    }

    /**
     * Vraca logicki brisane korisnike
     */
    public List<UserProfile> getInvalidatedRecords()
    {
        final List<UserProfile> profiles = new ArrayList<>();
        
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            // This uses the same filter as the offline-tools query, except that invalidated is
            // true. It returns only non-administrator, non-system profiles that are confirmed and
            // not blocked, ordered by name.
            stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE administrator = ? AND system = ? AND invalidated = ? AND confirmed = ? AND blocked = ? ORDER BY name ASC");
            stmt.setBoolean(1, false);
            stmt.setBoolean(2, false); 
            stmt.setBoolean(3, true); 
            stmt.setBoolean(4, true);
            stmt.setBoolean(5, false);

            final ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                final UserProfile profile = createProfile(rs);
                profiles.add(profile);
            }
            
            stmt.close();
        }
        catch (final SQLException e)
        {
            AppUtils.getLogger().logException(e);
            // On error the list is emptied, so an empty result can mean either that no rows match
            // or that the query failed.
            profiles.clear();
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (final SQLException e) { }
            }
        }
        
        return profiles;
    }
    
    /**
     * Runs before the base class writes the copy. It stamps the edit time with the current moment,
     * which updateModifiedRecords later compares against. A new record, recognised by UID 0, gets
     * a daily allowance of 3000 whatever the copy held.
     */
    @Override
    protected DBResponse preSaveRecord(final Connection connection, final UserProfile copy) throws SQLException
    {
        copy.setDateLastModified(Calendar.getInstance());
        
        if (copy.getUID() == 0)
        {
            copy.setAutoNumberRangesDailyAllowance(3000);
        }
        
        return super.preSaveRecord(connection, copy);
    }
    
    /**
     * Runs after the base save. A copy without a uniqueServerUID gets one built from its UID and
     * the current time, written on the same connection the save used. The format pads the UID to
     * 10 digits and the millisecond clock to 20, giving 30 digits. For example, UID 42 at
     * 123456789 ms gives 0000000042 followed by 00000000000123456789.
     */
    @Override
    protected DBResponse postSaveRecord(final Connection connection, final UserProfile copy) throws SQLException
    {
        String uniqueServerUID = copy.getUniqueServerUID();
        
        if (uniqueServerUID == null || uniqueServerUID.length() == 0)
        {
            uniqueServerUID = String.format("%010d%020d", copy.getUID(), System.currentTimeMillis());
            
            PreparedStatement stmt = connection.prepareStatement("UPDATE UserProfile SET uniqueServerUID = ? WHERE UID = ?");
            stmt.setString(1, uniqueServerUID);
            stmt.setInt(2, copy.getUID());
            stmt.executeUpdate();
            stmt.close();
            
            // The copy is updated after its row is written, so the object and the table agree once
            // this returns. The by-uniqueServerUID methods below depend on that key being present.
            copy.setUniqueServerUID(uniqueServerUID);
        }
        
        return super.postSaveRecord(connection, copy);
    }
    
    /**
     * Reloads the profile with the given UID from the database and updates the
     * cached entry; returns null if the profile is invalidated.
     * 
     * @param UID
     * @return
     */
    public UserProfile reloadProfile(final int UID)
    {
        Connection connection = null;
        PreparedStatement stmt;
        ResultSet rs;
        UserProfile profile = null;
        
        try
        {
            connection = DataSourceManager.getConnection();
            // The row is selected by UID alone, with no flag filters, so an invalidated row is
            // also found here and the check below decides the result.
            stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE UID = ?");
            stmt.setInt(1, UID);
            rs = stmt.executeQuery();
            
            if (rs.next())
            {
                profile = createProfile(rs);
                
                // A live profile replaces its cached entry through updateEntry. An invalidated
                // profile yields null, and the cached list is left as it was, including any stale
                // entry for that UID.
                if (profile.getInvalidated() == false)
                {
                    updateEntry(profile);
                }
                else
                {
                    profile = null;
                }
            }
            
            stmt.close();
        }
        catch (final SQLException e)
        {
            // SQL failures are reported to the data source. The result is null unless the profile
            // had already been built before the failure.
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
                catch (final SQLException e) { }
            }
        }
        
        return profile;
    }

    /**
     * Creates a user profile from the current row of the result set.
     * 
     * @param rs
     */
    public static UserProfile createProfile(final ResultSet rs) throws SQLException
    {
        WorkspaceConfigurationProfile workspaceConfigurationProfile = null;

        // On a client, the workspace configuration stored for this UID is tried first. In other
        // processes, or when that load returns null, the configuration is assembled from the row's
        // own columns.
        if (AppUtils.isClient())
        {
            workspaceConfigurationProfile = WorkspaceUtils.loadWorkspaceConfigurationProfile(rs.getInt("UID"));
        }

        if (workspaceConfigurationProfile == null)
        {
            // The mail settings are built from the row's mail columns, including smtpReplyTo, in
            // the order the factory's parameters expect.
            MailSettings mailSettings = DataTypesFactory.createMailSettings(
                    rs.getString("smtpHost"), 
                    rs.getInt("smtpPort"),
                    rs.getString("imapHost"),
                    rs.getInt("imapPort"),
                    rs.getBoolean("smtpSTARTTLS"),
                    rs.getBoolean("smtpSSLTLS"),
                    rs.getBoolean("smtpAuth"),
                    rs.getString("smtpUser"),
                    rs.getString("smtpPass"),
                    rs.getString("smtpAddress"),
                    rs.getString("smtpReplyTo"),
                    rs.getString("smtpFrom"));

            // The factory takes positional arguments, so their order must match its parameter list
            // exactly. A run of constant arguments is passed where no column is read: booleans,
            // the number 4 and an empty string. One flag among them is true only when the
            // configured default country is Bosnia. The leading 0 and the null before the mail
            // settings are also constants rather than row values.
            workspaceConfigurationProfile = DataTypesFactory.createWorkspaceConfigurationProfile(
                                                                0, 
                                                                rs.getString("stickerDesignType"), 
                                                                rs.getString("printerNameStickers"), 
                                                                rs.getString("printerNameReport"), 
                                                                rs.getString("printerNameMiniReport"), 
                                                                rs.getBoolean("printerPDFStickers"),
                                                                rs.getBoolean("printerPDFReport"),
                                                                rs.getBoolean("printerPDFMiniReport"),
                                                                rs.getBoolean("printShipperLogo"), 
                                                                EPrintStickersFormat.getValueOfSafely(rs.getString("printStickersFormat")),
                                                                rs.getString("printStickersMediaTray"), 
                                                                rs.getBoolean("printStickersRotate180"), 
                                                                rs.getBoolean("printReferenceNr1"), 
                                                                rs.getBoolean("printMiniLabels"), 
                                                                rs.getBoolean("printReport"), 
                                                                rs.getInt("printReportCopies"), 
                                                                rs.getBoolean("printReportDelyList"), 
                                                                rs.getInt("printReportDelyListCopies"), 
                                                                rs.getBoolean("printMiniReport"), 
                                                                rs.getInt("printMiniReportCopies"), 
                                                                rs.getBoolean("printPauseAfterStickers"), 
                                                                rs.getBoolean("printCancelIfOptionNotSupported"), 
                                                                rs.getBoolean("printInformUserWhenFinished"), 
                                                                rs.getBoolean("printDelyListWithoutBarcodes"), 
                                                                rs.getBoolean("printMiniReportWithoutBarcodes"), 
                                                                
                                                                rs.getBoolean("editorsHighlightActiveField"), 
                                                                rs.getBoolean("editorsUseEnterBtnAsTab"), 
                                                                rs.getBoolean("editorsUseFancySaving"), 
                                                                rs.getBoolean("editorCustomerSaveOpensNew"),
                                                                rs.getBoolean("editorShipmentSaveOpensNew"), 
                                                                rs.getBoolean("editorShipmentReference1PerParcel"),
                                                                rs.getBoolean("editorShipmentSavePrintsSticker"),
                                                                rs.getBoolean("editorShipmentKeepReceiver"), 
                                                                rs.getBoolean("editorShipmentKeepReference1"), 
                                                                rs.getBoolean("editorShipmentKeepReference2"), 
                                                                rs.getBoolean("editorShipmentKeepReference3"), 
                                                                rs.getBoolean("editorShipmentKeepServices"), 
                                                                rs.getString("editorShipmentKeepServicesList"), 
                                                                rs.getBoolean("editorShipmentKeepVehicle"), 
                                                                rs.getBoolean("editorShipmentKeepNumberOfPackets"), 
                                                                rs.getBoolean("editorShipmentKeepBillBaseType"), 
                                                                rs.getBoolean("editorShipmentKeepBillBaseData"), 
                                                                rs.getBoolean("editorAutoFillReference2FromContactPerson"), 
                                                                rs.getBoolean("editorAutoActivateCOD"),
                                                                
                                                                false,
                                                                4,
                                                                "",
                                                                false,
                                                                true,
                                                                false,
                                                                false,
                                                                false,
                                                                false,
                                                                AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA,
                                                                EConnectivityType.getValueOfSafely(rs.getString("connectionMode")),

                                                                rs.getBoolean("filesAskUserAlways"),
                                                                rs.getString("filesDefaultFolder"),
                                                                
                                                                rs.getBoolean("backupAddresses"),
                                                                rs.getBoolean("backupShipments"),
                                                                rs.getInt("backupShipmentsMaxDays"),
                                                                EBackupDataMode.getValueOfSafely(rs.getString("backupMode")),
                                                                EBackupDataTime.getValueOfSafely(rs.getString("backupTime")),
                                                                rs.getString("backupDefaultFolder"),
                                                                rs.getString("autoImportDefaultFolder"),
                                                                rs.getBoolean("autoImportAutoPrintStickers"),
                                                                
                                                                null,
                                                                mailSettings);
        }

        // check to update default mail settings if they are not previously set...
        final String smtpAddress = workspaceConfigurationProfile.getMailSettings().getSmtpAddress(); 
        // A blank sender address, or one equal to a fixed sender address ignoring case, is
        // replaced by the factory's default mail settings. Their address and reply-to come from
        // the row's email column and their sender name from its name column. This also rewrites a
        // configuration loaded from the workspace on a client, in memory only.
        if (smtpAddress.trim().length() == 0 || smtpAddress.equalsIgnoreCase("demo.sender@mail.example"))
        {
            final MailSettings defaultMailSettings = DataTypesFactory.createDefaultMailSettings();
            defaultMailSettings.setSmtpAddress(rs.getString("email"));
            defaultMailSettings.setSmtpReplyTo(rs.getString("email"));
            defaultMailSettings.setSmtpFrom(rs.getString("name"));
            workspaceConfigurationProfile.setMailSettings(defaultMailSettings);
        }

        // The profile always gets an empty string as its third argument, whatever the row holds,
        // and the workspace configuration built above as its last. createTimestamp and
        // lastEditTimestamp are passed through, and the latter is what _internalLoadRecords reads
        // back through getDateLastModified. countriesAllowed and CODcurrencyMap are handed over as
        // the raw stored strings.
        return DataTypesFactory.createUserProfile(
                                    rs.getInt("UID"),
                                    rs.getString("uniqueServerUID"),
                                    "",
                                    rs.getBoolean("system"),
                                    rs.getBoolean("administrator"), 
                                    rs.getBoolean("isPoweruser"), 
                                    rs.getBoolean("networkMode"),
                                    rs.getInt("networkUsersCount"),
                                    rs.getBoolean("canEditAccounts"),
                                    rs.getBoolean("canEditSettings"),
                                    rs.getBoolean("canInstallUpdates"),
                                    rs.getBoolean("confirmed"),
                                    rs.getBoolean("blocked"),
                                    rs.getBoolean("invalidated"),
                                    rs.getBoolean("deliveredToClient"),
                                    rs.getString("PIB"),
                                    rs.getString("clID1"),
                                    rs.getString("clID2"),
                                    rs.getString("userGroup_name"),
                                    rs.getString("password"),
                                    rs.getBoolean("passwordProtected"),
                                    rs.getBoolean("emailSendEnabled"),
                                    // only for Slovakia the address book permission is read from the database, otherwise it is always allowed
                                    AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA ?
                                    rs.getBoolean("canEditAddressBook") : true,
                                    rs.getString("editAddresspassword"),
                                    rs.getInt("billingCenter"),
                                    rs.getInt("billingLabel"),
                                    rs.getInt("serviceCenter"),
                                    rs.getInt("cargoNetID"),
                                    rs.getString("name"),
                                    rs.getString("displayName"),
                                    rs.getString("contactPerson"),
                                    rs.getString("address"),
                                    rs.getString("addressHouseNr"),
                                    rs.getString("postalCode"),
                                    rs.getString("city"),
                                    ECountryCode.getValueOfSafely(rs.getString("countryCode")),
                                    rs.getString("phone"),
                                    rs.getString("faxNr"),
                                    rs.getString("gsmTel"),
                                    rs.getString("email"),
                                    rs.getString("email2"),
                                    ENotificationType.getValueOfSafely(rs.getString("notificationType")),
                                    rs.getString("bankAccoutID"),
                                    rs.getTimestamp("createTimestamp"),
                                    rs.getTimestamp("lastEditTimestamp"),
                                    rs.getBoolean("abroadShippingAllowed"),
                                    rs.getString("abroadServicePerDestCountryAllowance"),
                                    rs.getBoolean("currencyNational"), 
                                    rs.getString("countriesAllowed"),
                                    rs.getString("CODcurrencyMap"),
                                    rs.getBoolean("eobdIncludeInvalidatedShipments"),
                                    rs.getBoolean("featureAutoimport"),
                                    rs.getBoolean("featureVehicleSelection"),
                                    rs.getBoolean("featurePaletteManagementEnabled"),

                                    rs.getBoolean("autoNumberRangesAsignmentEnabled"),                                    
                                    rs.getInt("autoNumberRangesRequestedToday"),
                                    rs.getInt("autoNumberRangesDailyAllowance"),
                                    
                                    rs.getBoolean("paymentViamoAllowed"),
                                    rs.getBoolean("paymentCreditCardAllowed"),
                                    rs.getBoolean("paymentReturnCashCRCAllowed"),
                                    
                                    rs.getBoolean("optionRef1COD"),
                                    
                                    // statistics
                                    rs.getString("stats_clientVersion"),
                                    rs.getString("stats_clientOS"),
                                    rs.getTimestamp("stats_lastReportSent"),
                                    rs.getInt("stats_trkNumbersAvailable"),
                                    rs.getInt("stats_trkWarningLevel"), 
                                    rs.getInt("addressBookShared_UID"),
                                    
                                    // autoimport info
                                    rs.getBoolean("autoImportEnabled"),
                                    
                                    workspaceConfigurationProfile);
    }

    /**
     * In the server GUI application, deletion is handed to the first contribution to the datamodel
     * storage extension point, and its response is returned as is. When there are no
     * contributions, and in every other process, the profile is soft-deleted here. A contribution
     * whose class is not an IDataStorageExtension, or that fails to instantiate, yields an ERROR
     * response and nothing is deleted.
     */
    @Override
    public DBResponse deleteRecord(final AbstractRecordType record)
    {
        final UserProfile profile = (UserProfile)record;
        
        // check for extension SVC
        if (AppUtils.isServerGUIApllication())
        {
            final IExtensionRegistry registry = Platform.getExtensionRegistry();
            final IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor("rs.cynelin.expedit.extension.datamodel.storage");

            if (configurationElements != null && configurationElements.length > 0)
            {
                try
                {
                    // Only element 0 is instantiated, even when several extensions contribute to
                    // the point.
                    final Object obj = configurationElements[0].createExecutableExtension("class");
                    if (obj instanceof IDataStorageExtension<?>)
                    {
                        // The cast to the UserProfile type parameter is unchecked because generics
                        // are erased at run time, so instanceof can test only the raw interface.
                        @SuppressWarnings("unchecked")
                        final IDataStorageExtension<UserProfile> svcExt = (IDataStorageExtension<UserProfile>)obj; 
                        final DBResponse dbResponse = svcExt.deleteRecord(profile);
                        
                        return dbResponse; 
                    }
                    else
                    {
                        AppUtils.getLogger().logError("Configuration error, misconfigured extension: rs.cynelin.expedit.extension.datamodel.storage", true);
                        return new DBResponse(EDBResponseType.ERROR, "MISCONFIGURED EXTENSION");
                    }
                }
                catch (final CoreException e)
                {
                    AppUtils.getLogger().logException(e);
                    return new DBResponse(EDBResponseType.ERROR, "MISCONFIGURED EXTENSION: " + e.getMessage());
                }
            }
        }

        // Soft delete: the row stays, invalidated becomes true and lastEditTimestamp moves to the
        // database's current time. updateModifiedRecords in other instances then sees a newer
        // maximum and reloads without the profile. The UID is formatted into the SQL as an
        // integer.
        final String sql = String.format("UPDATE %s SET invalidated=true, lastEditTimestamp=CURRENT_TIMESTAMP WHERE UID=%d",
                                            getDbTableName(), profile.getUID());

        // customDeleteRecord is the base class's path for running this statement. The in-memory
        // flag is set only when it reports OK, so a failed delete leaves the object marked live.
        final DBResponse dbResponse = customDeleteRecord(profile, sql);
        if( dbResponse.isOK())
        {
            profile.setInvalidated(true);
        }
        
        return dbResponse;
    }
    
    /**
     * Changes one of selected binary state for each user in list
     *
     * @param userProfiles
     * @param stateField
     * @param state
     * 
     * @return
     */
    public DBResponse updateProfileState(
                        final List<UserProfile> userProfiles,
                        final EUserProfileStateBinaryField stateField,
                        final boolean state,
                        final IProgressMonitor monitor,
                        final int monitorTicks)
    {
        // A null monitor is replaced by a NullProgressMonitor, so the progress calls below need no
        // null checks. monitorTicks is used only as the total shown in the sub-task text.
        final IProgressMonitor myMonitor = monitor == null ? new NullProgressMonitor() : monitor;
        
        int cnt = 0;
        
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            // The column name is formatted into the SQL text because JDBC placeholders bind
            // values, not identifiers. That name comes from the enum constant, and the one
            // prepared statement is reused for every profile in the list.
            stmt = connection.prepareStatement( String.format("UPDATE UserProfile SET %s = ? WHERE UID = ?", stateField.getDbFieldName()) );
            
            for (UserProfile userProfile: userProfiles)
            {
                // The sub-task text is refreshed every fifth profile, using the count after the
                // increment: the 1st, 6th and 11th profiles show 1 / N, 6 / N and 11 / N.
                // worked(1) is still reported for every profile.
                if (cnt++ % 5 == 0)
                {
                    myMonitor.subTask(String.format("%d / %d", cnt, monitorTicks));
                }
                myMonitor.worked(1);
                
                // Each object is changed before its row is written. If a write throws, the
                // profiles handled so far, including the failing one, already carry the new state
                // in memory. A constant outside these four cases would still update the column but
                // leave the object unchanged.
                switch (stateField)
                {
                    case CONFIRMED:
                        userProfile.setConfirmed(state);
                        break;
                    case BLOCKED:
                        userProfile.setBlocked(state);
                        break;
                    case CAN_INSTALL_UPDATES:
                        userProfile.setCanInstallUpdates(state);
                        break;
                    case DELIVERED_TO_CLIENT:
                        userProfile.setDeliveredToClient(state);
                        break;
                }
                
                // clearParameters drops the previous profile's bindings before both placeholders
                // are bound again for the next UID.
                stmt.clearParameters();
                stmt.setBoolean(1, state);
                stmt.setInt(2, userProfile.getUID());
                stmt.executeUpdate();
            }
            
            stmt.close();
            
            return DBResponse.OK();
        }
        catch (final Exception e)
        {
            // Any exception, not only SQLException, leads to a rollback, a quiet close and a log
            // entry, and then to the ERROR response with code DBHUP001 below.
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_0, "DBHUP001"));
    }
    
    /**
     * Changes one of selected binary state for userProfile 
     *
     * @param userProfile
     * @param stateField
     * @param state
     * 
     * @return
     */
    public DBResponse updateProfileState(
                        final UserProfile userProfile,
                        final EUserProfileStateBinaryField stateField,
                        final boolean state)
    {
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            // Auto-commit is switched on, so the single UPDATE is committed as soon as it
            // executes.
            connection.setAutoCommit(true);
            
            // As in the list overload, the object changes before the row is written, so a failing
            // UPDATE still leaves the new state on the object.
            switch (stateField)
            {
                case CONFIRMED:
                    userProfile.setConfirmed(state);
                    break;
                case BLOCKED:
                    userProfile.setBlocked(state);
                    break;
                case CAN_INSTALL_UPDATES:
                    userProfile.setCanInstallUpdates(state);
                    break;
                case DELIVERED_TO_CLIENT:
                    userProfile.setDeliveredToClient(state);
                    break;
            }
            

            stmt = connection.prepareStatement( String.format("UPDATE UserProfile SET %s = ? WHERE UID = ?", stateField.getDbFieldName()) );
            stmt.setBoolean(1, state);
            stmt.setInt(2, userProfile.getUID());
            stmt.executeUpdate();
            stmt.close();
            
            return DBResponse.OK();
        }
        catch (final Exception e)
        {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        // Code DBHUP002 tells this failure apart from the list overload's DBHUP001.
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_0, "DBHUP002"));
    }
    
    
    
    
    /**
     * Writes a new display name to the row matched by uniqueServerUID. Only after that write
     * succeeds are the object and its cached entry updated, so a failed write leaves the local
     * state unchanged.
     */
    public DBResponse setDisplayName(final UserProfile userProfile, final String newDisplayName)
    {
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            
            // Rows are matched by uniqueServerUID rather than UID, so the profile must carry that
            // key. postSaveRecord assigns it when a profile is first saved without one.
            stmt = connection.prepareStatement("UPDATE UserProfile SET displayName = ? WHERE uniqueServerUID = ?");
            stmt.setString(1, newDisplayName);
            stmt.setString(2, userProfile.getUniqueServerUID());
            stmt.executeUpdate();
            stmt.close();
            
            // update local state
            userProfile.setDisplayName(newDisplayName);
            // updateEntry is the same call reloadProfile uses to refresh the cached list, so
            // readers of getRecords see the new name.
            updateEntry(userProfile);
            
            return DBResponse.OK();
        }
        catch (final Exception e)
        {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_2, "DBHUP003"));
    }
    
    /**
     * Stores newPasswordEncrypted exactly as passed, without transforming it here, and sets
     * passwordProtected in the same UPDATE. It then mirrors both values on the object and its
     * cached entry.
     */
    public DBResponse changePassword(final UserProfile userProfile, final String newPasswordEncrypted)
    {
        Connection connection = null;
        PreparedStatement stmt;
        
        try
        {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            
            stmt = connection.prepareStatement("UPDATE UserProfile SET password = ?, passwordProtected = ? WHERE uniqueServerUID = ?");
            stmt.setString(1, newPasswordEncrypted);
            stmt.setBoolean(2, true);
            stmt.setString(3, userProfile.getUniqueServerUID());
            stmt.executeUpdate();
            stmt.close();
            
            // update local state
            userProfile.setPassword(newPasswordEncrypted);
            userProfile.setPasswordProtected(true);
            updateEntry(userProfile);
            
            return DBResponse.OK();
        }
        catch (final Exception e)
        {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_2, "DBHUP003"));
    }
    
    /**
     * Clears only passwordProtected and leaves the stored password column as it was, so a later
     * changePassword overwrites the old value. updateFromServerInfo also calls this when the
     * remote profile is no longer protected.
     */
    public DBResponse resetPassword(final UserProfile userProfile)
    {
        Connection connection = null;
        PreparedStatement stmt;
    
        try
        {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            
            stmt = connection.prepareStatement("UPDATE UserProfile SET passwordProtected = ? WHERE uniqueServerUID = ?");
            stmt.setBoolean(1, false);
            stmt.setString(2, userProfile.getUniqueServerUID());
            stmt.executeUpdate();
            stmt.close();
            
            // update local state
            userProfile.setPasswordProtected(false);
            updateEntry(userProfile);
            
            return DBResponse.OK();
        }
        catch (final Exception e)
        {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_2, "DBHUP005"));
    }
    
    /**
     * Vraca profil korisnika ako postoji lokalno iz liste ucitanih profila
     *
     * @param uniqueServerUID
     * @return
     */
    public UserProfile getUserProfileByUniqueServerUID(final String uniqueServerUID)
    {
        if (uniqueServerUID == null || uniqueServerUID.length() == 0)
        {
            return null;
        }
        
        // The loop runs over an array copy of the cached list, so a reload that clears and refills
        // the list meanwhile cannot disturb it. The elements are the cached instances themselves,
        // so a caller that changes the returned profile changes the cache.
        final UserProfile[] profiles = getRecords().toArray(new UserProfile[0]);
        for (UserProfile profile: profiles)
        {
            // Matching ignores case, null entries are skipped and the first match wins. For
            // example, abc123 finds a profile stored as ABC123.
            if (profile != null && uniqueServerUID.equalsIgnoreCase(profile.getUniqueServerUID()))
            {
                return profile;
            }
        }
        
        return null;
    }
    
    /**
     * ako postoje razlike updejtuje lokalno korisnika preko primljene instance
     *
     * @param remoteProfile
     * @param createIfNotExists
     */
    public List<String> updateFromServerInfo(final UserProfile remoteProfile, final boolean createIfNotExists)
    {
        // Collects one message for each change applied. Duplicates are removed at the end before
        // the list is returned.
        final List<String> info = new ArrayList<>();
        Connection connection = null;
        PreparedStatement stmt;
        UserProfile localProfile;
        PostalCode code;
        
        try
        {
            final String uniqueServerUID = remoteProfile.getUniqueServerUID();
            // The local profile is the cached instance, so each setter call below changes the
            // cached list directly, without updateEntry.
            localProfile = getUserProfileByUniqueServerUID(uniqueServerUID);

            // An unknown profile is saved whole through saveRecord only when createIfNotExists is
            // set. Without it nothing happens and an empty list is returned. The saveRecord
            // response decides whether the creation message or its error message is reported.
            if (localProfile == null && createIfNotExists)
            {
                final DBResponse response = saveRecord(remoteProfile); 
                if (response.isOK())
                {
                    info.add(String.format(Messages.DBHandlerUserProfile_1, remoteProfile.getName()));
                }
                else
                {
                    info.add(response.getMessage());
                }
            }
            else if (localProfile != null)
            {
                // One auto-commit connection serves every field update, so each UPDATE is
                // committed on its own. A failure halfway leaves the earlier fields written both
                // in the table and on the cached object.
                connection = DataSourceManager.getConnection();
                connection.setAutoCommit(true);

                // A change to confirmed also copies cargoNetID, so the separate cargoNetID check
                // further down finds the two equal and adds no second message. A message is
                // reported only when the profile becomes confirmed; an unconfirmation is written
                // without one.
                if(localProfile.getConfirmed() != remoteProfile.getConfirmed())
                {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET confirmed = ?, cargoNetID = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getConfirmed());
                    stmt.setInt(2, remoteProfile.getCargoNetID());
                    stmt.setString(3, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    localProfile.setConfirmed(remoteProfile.getConfirmed());
                    localProfile.setCargoNetID(remoteProfile.getCargoNetID());
                    if (remoteProfile.getConfirmed())
                    {
                        info.add(String.format(Messages.DBHandlerUserProfile_135, remoteProfile.getName()));
                    }
                }

                if(localProfile.getBlocked() != remoteProfile.getBlocked())
                {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET blocked = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getBlocked());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    localProfile.setBlocked(remoteProfile.getBlocked());
                    // The message names the new blocked state through one of two message texts
                    // chosen by the remote flag.
                    info.add(String.format(Messages.DBHandlerUserProfile_137, remoteProfile.getName(), (remoteProfile.getBlocked() ? Messages.DBHandlerUserProfile_138 : Messages.DBHandlerUserProfile_139)));
                }
                
                 // Group names are compared with equals on the local value. The message shows the
                 // label of the remote group as EUserProfileType resolves it.
                 if(!localProfile.getUserGroupName().equals(remoteProfile.getUserGroupName()))
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET userGroup_name = ? WHERE uniqueServerUID = ?");
                     stmt.setString(1, remoteProfile.getUserGroupName());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     localProfile.setUserGroupName(remoteProfile.getUserGroupName());
                     info.add(String.format(Messages.DBHandlerUserProfile_141, remoteProfile.getName(), EUserProfileType.getValueOfSafely(remoteProfile.getUserGroupName()).getLabelText()));
                 }

                 // Several unrelated changes report the same generic message 145 with the profile
                 // name. The final de-duplication collapses these into one entry as long as the
                 // name is the same each time.
                 if(localProfile.getIsPoweruser() != remoteProfile.getIsPoweruser())
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET isPoweruser = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getIsPoweruser());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     localProfile.setIsPoweruser(remoteProfile.getIsPoweruser());
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getCargoNetID() != remoteProfile.getCargoNetID())
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET cargoNetID = ? WHERE uniqueServerUID = ?");
                     stmt.setInt(1, remoteProfile.getCargoNetID());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     // The message is formatted before the setter runs and takes the new ID from
                     // the remote profile, next to the profile name.
                     info.add(String.format(Messages.DBHandlerUserProfile_3, localProfile.getName(), remoteProfile.getCargoNetID()));
                     localProfile.setCargoNetID(remoteProfile.getCargoNetID());
                 }

                 if(localProfile.getAutoNumberRangesAsignmentEnabled() != remoteProfile.getAutoNumberRangesAsignmentEnabled())
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET autoNumberRangesAsignmentEnabled = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getAutoNumberRangesAsignmentEnabled());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     localProfile.setAutoNumberRangesAsignmentEnabled(remoteProfile.getAutoNumberRangesAsignmentEnabled());
                 }
                 
                 // The rename message uses the old name before setName runs, and every check after
                 // this point formats its message with the new name. For example, renaming A to B
                 // with changes to isPoweruser and displayName yields one generic message for A
                 // and one for B, and de-duplication keeps both.
                 if(!localProfile.getName().equals(remoteProfile.getName()))
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET name = ? WHERE uniqueServerUID = ?");
                     stmt.setString(1, remoteProfile.getName());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_143, localProfile.getName(), remoteProfile.getName()));
                     localProfile.setName(remoteProfile.getName());
                 }
                 
                 if(!localProfile.getDisplayName().equals(remoteProfile.getDisplayName()))
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET displayName = ? WHERE uniqueServerUID = ?");
                     stmt.setString(1, remoteProfile.getDisplayName());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     localProfile.setDisplayName(remoteProfile.getDisplayName());
                 }
                 
                 // A null remote house number is replaced with an empty string on the remote
                 // object itself. The equalsIgnoreCase comparison below then has a value to
                 // compare, and the UPDATE never writes null for that column.
                 if(remoteProfile.getAddrHouseNr() == null)
                 {
                     remoteProfile.setAddrHouseNr("");
                 }
                 
                 // All address and contact fields are compared together, and if any of them differ
                 // they are written together in one UPDATE. House number and postal code are
                 // compared ignoring case, the rest exactly.
                 if(!localProfile.getAddress().equals(remoteProfile.getAddress())
                  || !localProfile.getAddrHouseNr().equalsIgnoreCase(remoteProfile.getAddrHouseNr())
                  || !localProfile.getPostalCode().equalsIgnoreCase(remoteProfile.getPostalCode())
                  || !localProfile.getCity().equals(remoteProfile.getCity())
                  || !localProfile.getPIB().equals(remoteProfile.getPIB())
                  || !localProfile.getBankAccoutID().equals(remoteProfile.getBankAccoutID())
                  || !localProfile.getContactPerson().equals(remoteProfile.getContactPerson())
                  || !localProfile.getPhoneNr().equals(remoteProfile.getPhoneNr())
                  || !localProfile.getGsmTel().equals(remoteProfile.getGsmTel())
                  || !localProfile.getFaxNr().equals(remoteProfile.getFaxNr())
                  || !localProfile.getEmail().equals(remoteProfile.getEmail())
                  || !localProfile.getEmail2().equals(remoteProfile.getEmail2()))
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET address = ?, addressHouseNr = ?, postalCode = ?, city = ?, PIB = ?, bankAccoutID = ?, contactPerson = ?, phone = ?, gsmTel = ?, faxNr = ?, email = ?, email2 = ? WHERE uniqueServerUID = ?");
                     // The remote postal code and city are resolved through
                     // PostalCode.getPostalCode. With no match, the row keeps the local postal
                     // code and city and the object keeps them too. With a match, both the row and
                     // the object get the resolved code and city, and the object also gets the
                     // subarea suffix. The other ten fields come from the remote profile either
                     // way.
                     code = PostalCode.getPostalCode(remoteProfile.getPostalCode(), remoteProfile.getCity());
                     stmt.setString(1, remoteProfile.getAddress());
                     stmt.setString(2, remoteProfile.getAddrHouseNr());
                     if(code == null)
                     {
                         stmt.setString(3, localProfile.getPostalCode());
                         stmt.setString(4, localProfile.getCity());
                     } else {
                         stmt.setString(3, code.getPostalCode());
                         stmt.setString(4, code.getCity());
                     }
                     stmt.setString(5, remoteProfile.getPIB());
                     stmt.setString(6, remoteProfile.getBankAccoutID());
                     stmt.setString(7, remoteProfile.getContactPerson());
                     stmt.setString(8, remoteProfile.getPhoneNr());
                     stmt.setString(9, remoteProfile.getGsmTel());
                     stmt.setString(10, remoteProfile.getFaxNr());
                     stmt.setString(11, remoteProfile.getEmail());
                     stmt.setString(12, remoteProfile.getEmail2());
                     stmt.setString(13, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     localProfile.setAddress(remoteProfile.getAddress());
                     localProfile.setAddrHouseNr(remoteProfile.getAddrHouseNr());
                     if(code != null)
                     {
                         localProfile.setPostalCode(code.getPostalCode());
                         localProfile.setPostalCodeWithSuffix(code.getSubareaCode());
                         localProfile.setCity(code.getCity());
                     }
                     localProfile.setPIB(remoteProfile.getPIB());
                     localProfile.setBankAccoutID(remoteProfile.getBankAccoutID());
                     localProfile.setContactPerson(remoteProfile.getContactPerson());
                     localProfile.setPhoneNr(remoteProfile.getPhoneNr());
                     localProfile.setGsmTel(remoteProfile.getGsmTel());
                     localProfile.setFaxNr(remoteProfile.getFaxNr());
                     localProfile.setEmail(remoteProfile.getEmail());
                     localProfile.setEmail2(remoteProfile.getEmail2());
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getInvalidated() && !remoteProfile.getInvalidated())
                 {
                     // A locally invalidated profile that is live on the remote side is marked
                     // live again, in memory and in the row. No message is added and
                     // lastEditTimestamp is not touched.
                     localProfile.setInvalidated(false);
                     stmt = connection.prepareStatement("UPDATE UserProfile SET invalidated = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, false);
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                 }
                 else if(localProfile.getInvalidated() != remoteProfile.getInvalidated() && remoteProfile.getInvalidated())
                 {
                     // Remote deletion goes through deleteRecord, so in the server GUI an
                     // extension may carry it out. Its response is ignored and the local flag is
                     // set in any case. info.clear() drops the messages gathered so far so the
                     // deletion message comes first, but the checks after this point can still add
                     // more.
                     deleteRecord(localProfile);
                     localProfile.setInvalidated(true);
                     info.clear();
                     info.add(String.format(Messages.DBHandlerUserProfile_146, localProfile.getName()));
                 }
                 
                 if(localProfile.getServiceCenter() != remoteProfile.getServiceCenter())
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET serviceCenter = ? WHERE uniqueServerUID = ?");
                     stmt.setInt(1, remoteProfile.getServiceCenter());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     localProfile.setServiceCenter(remoteProfile.getServiceCenter());
                 }
                 
                 // A change of billing center also resets addressBookShared_UID to 0, both in the
                 // row and on the object.
                 if(localProfile.getBillingCenter() != remoteProfile.getBillingCenter())
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET billingCenter = ?, addressBookShared_UID =? WHERE uniqueServerUID = ?");
                     stmt.setInt(1, remoteProfile.getBillingCenter());
                     stmt.setInt(2, 0);
                     stmt.setString(3, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     localProfile.setBillingCenter(remoteProfile.getBillingCenter());
                     localProfile.setAddressBookSharedUID(0);
                 }
                 
                 if(localProfile.getBillingLabel() != remoteProfile.getBillingLabel())
                 {
                     stmt = connection.prepareStatement("UPDATE UserProfile SET billingLabel = ? WHERE uniqueServerUID = ?");
                     stmt.setInt(1, remoteProfile.getBillingLabel());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     localProfile.setBillingLabel(remoteProfile.getBillingLabel());
                 }
                 
                 if(localProfile.getAbroadShippingAllowed() != remoteProfile.getAbroadShippingAllowed())
                 {
                     localProfile.setAbroadShippingAllowed(remoteProfile.getAbroadShippingAllowed());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET abroadShippingAllowed = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getAbroadShippingAllowed());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }
                 
                 // This field and CODcurrencyMap below are synced only when both sides are
                 // non-null. A null on either side leaves the local value untouched.
                 if(localProfile.getAbroadServicePerDestCountryAllowance() != null
                  && remoteProfile.getAbroadServicePerDestCountryAllowance() != null)
                 {
                     if(!localProfile.getAbroadServicePerDestCountryAllowance().equalsIgnoreCase(remoteProfile.getAbroadServicePerDestCountryAllowance()))
                     {
                         localProfile.setAbroadServicePerDestCountryAllowance(remoteProfile.getAbroadServicePerDestCountryAllowance());
                         stmt = connection.prepareStatement("UPDATE UserProfile SET abroadServicePerDestCountryAllowance = ? WHERE uniqueServerUID = ?");
                         stmt.setString(1, remoteProfile.getAbroadServicePerDestCountryAllowance());
                         stmt.setString(2, uniqueServerUID);
                         stmt.executeUpdate();
                         stmt.close();
                         info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     }
                 }
                
                 // canInstallUpdates is synced without a message, like the allowed countries and
                 // the revival of an invalidated profile above.
                 if(localProfile.getCanInstallUpdates() != remoteProfile.getCanInstallUpdates())
                 {
                     localProfile.setCanInstallUpdates(remoteProfile.getCanInstallUpdates());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET canInstallUpdates = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getCanInstallUpdates());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                 }
                 
                 if(localProfile.getCurrencyNational() != remoteProfile.getCurrencyNational())
                 {
                     localProfile.setCurrencyNational(remoteProfile.getCurrencyNational());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET currencyNational = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getCurrencyNational());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }
                 
                 if(localProfile.getCODcurrencyMap() != null
                  && remoteProfile.getCODcurrencyMap() != null)
                 {
                     if(!localProfile.getCODcurrencyMap().equals(remoteProfile.getCODcurrencyMap()))
                     {
                         localProfile.setCODcurrencyMap(remoteProfile.getCODcurrencyMap());
                         stmt = connection.prepareStatement("UPDATE UserProfile SET CODcurrencyMap = ? WHERE uniqueServerUID = ?");
                         stmt.setString(1, remoteProfile.getCODcurrencyMap());
                         stmt.setString(2, uniqueServerUID);
                         stmt.executeUpdate();
                         stmt.close();
                         info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                     }
                 }
                 
                 // When abroad shipping is allowed locally, after the sync above, the allowed
                 // countries are always replaced by the remote ones, even when nothing differs,
                 // and no message is added. In memory, the code and default flag are copied into
                 // new elements; in the row, the serialized array is written.
                 if(localProfile.getAbroadShippingAllowed())
                 {
                     localProfile.setCountriesAllowedArray(new Country[0]);
                     for(Country cr : remoteProfile.getCountriesAllowedArray())
                     {
                         Country cl = localProfile.addNewCountriesAllowed();
                         cl.setCode(cr.getCode());
                         cl.setDefault(cr.getDefault());
                     }
                     stmt = connection.prepareStatement("UPDATE UserProfile SET countriesAllowed = ? WHERE uniqueServerUID = ?");
                     stmt.setString(1, DataTypesUtils.serializeCountriesArray(remoteProfile.getCountriesAllowedArray()));
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                 }
                 
                 if(localProfile.getFeatureAutoimport() != remoteProfile.getFeatureAutoimport())
                 {
                     localProfile.setFeatureAutoimport(remoteProfile.getFeatureAutoimport());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET featureAutoimport = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getFeatureAutoimport());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }
                 
                 if(localProfile.getFeatureVehicleSelection() != remoteProfile.getFeatureVehicleSelection())
                 {
                     localProfile.setFeatureVehicleSelection(remoteProfile.getFeatureVehicleSelection());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET featureVehicleSelection = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getFeatureVehicleSelection());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }
                 
                 if(localProfile.getFeaturePaletteManagementEnabled() != remoteProfile.getFeaturePaletteManagementEnabled())
                 {
                     localProfile.setFeaturePaletteManagementEnabled(remoteProfile.getFeaturePaletteManagementEnabled());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET featurePaletteManagementEnabled = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getFeaturePaletteManagementEnabled());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getPaymentViamoAllowed() != remoteProfile.getPaymentViamoAllowed())
                 {
                     localProfile.setPaymentViamoAllowed(remoteProfile.getPaymentViamoAllowed());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET paymentViamoAllowed = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getPaymentViamoAllowed());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getPaymentCreditCardAllowed() != remoteProfile.getPaymentCreditCardAllowed())
                 {
                     localProfile.setPaymentCreditCardAllowed(remoteProfile.getPaymentCreditCardAllowed());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET paymentCreditCardAllowed = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getPaymentCreditCardAllowed());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getPaymentReturnCashCRCAllowed() != remoteProfile.getPaymentReturnCashCRCAllowed())
                 {
                     localProfile.setPaymentReturnCashCRCAllowed(remoteProfile.getPaymentReturnCashCRCAllowed());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET paymentReturnCashCRCAllowed = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getPaymentReturnCashCRCAllowed());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getOptionRef1COD() != remoteProfile.getOptionRef1COD())
                 {
                     localProfile.setOptionRef1COD(remoteProfile.getOptionRef1COD());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET optionRef1COD = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getOptionRef1COD());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 // The two barcode print options belong to the workspace configuration but are
                 // stored in UserProfile columns. Both sides' workspace configurations must be
                 // non-null for these comparisons.
                 if(localProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes() != remoteProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes())
                 {
                     localProfile.getWorkspaceConfigurationProfile().setPrintDelyListWithoutBarcodes(remoteProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET printDelyListWithoutBarcodes = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                 if(localProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes() != remoteProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes())
                 {
                     localProfile.getWorkspaceConfigurationProfile().setPrintMiniReportWithoutBarcodes(remoteProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes());
                     stmt = connection.prepareStatement("UPDATE UserProfile SET printMiniReportWithoutBarcodes = ? WHERE uniqueServerUID = ?");
                     stmt.setBoolean(1, remoteProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes());
                     stmt.setString(2, uniqueServerUID);
                     stmt.executeUpdate();
                     stmt.close();
                     info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                 }

                // Sync password state
                if (remoteProfile.getPasswordProtected() == false && localProfile.getPasswordProtected())
                {
                    // resetPassword opens its own connection while this one is still open, and it
                    // also refreshes the cached entry. Only the loss of protection is synced here,
                    // never the password value itself.
                    resetPassword(localProfile);
                    info.add(String.format(Messages.DBHandlerUserProfile_19, localProfile.getName()));
                }
            }
        }
        catch(final Exception e)
        {
            // Any exception stops the remaining checks. The connection is rolled back, closed and
            // the error logged, and the messages collected up to that point are still returned.
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        // Duplicates are removed while first-seen order is kept. For example, [145 for A, 137 for
        // A, 145 for A] becomes [145 for A, 137 for A].
        final List<String> messages = new ArrayList<>();
        for (String string : info)
        {
            if (!messages.contains(string))
            {
                messages.add(string);
            }
        }
        
        return messages;
    }
    
    @Override
    public UserProfile cloneRecord(final AbstractRecordType record, final boolean initialize) throws XmlException
    {
        // Copies a record by parsing its XML text into a new UserProfile, which gives a separate
        // object rather than a shared reference. A request with initialize set is refused with an
        // XmlException carrying the operation-not-supported message.
        if (initialize)
        {
            throw new XmlException(Messages.Error_OperationNotSupported);
        }
        
        final UserProfile copy = UserProfile.Factory.parse(record.xmlText());
        return copy;
    }
    
    public DBResponse saveLogoImage(final byte[] imageData, final UserProfile userProfile)
    {
        // The image bytes are stored only when the profile's workspace has printShipperLogo on.
        // Otherwise, and after any failure, the method returns the ERROR response with code
        // DBHUP04 without writing anything.
        if (userProfile.getWorkspaceConfigurationProfile().getPrintShipperLogo())
        {
            Connection connection = null;
            
            try
            {
                connection = DataSourceManager.getConnection();
                // With auto-commit on, the blob update is committed as soon as executeUpdate
                // returns.
                connection.setAutoCommit(true);
                
                PreparedStatement ps = connection.prepareStatement("UPDATE UserProfile SET shipperLogoImage = ? WHERE UID = ?");
                // The Blob is created from the same connection, and setBytes starts at position 1
                // because JDBC Blob positions are 1-based.
                Blob blob = connection.createBlob();
                blob.setBytes(1, imageData);
                ps.setBlob(1, blob);
                ps.setInt(2, userProfile.getUID());
                ps.executeUpdate();
                
                return DBResponse.OK();
            }
            catch (final Exception e)
            {
                SQLUtils.rollbackAndCloseQuietly(connection);
                AppUtils.getLogger().logException(e);
            }
            finally
            {
                SQLUtils.closeQuietly(connection);
            }
        }
        
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_4, "DBHUP04"));
    }

    /**
     * Returns the stored logo bytes, or an empty array when the row does not exist, the column is
     * null or the read fails, so callers never receive null.
     */
    public byte[] getLogoImageData(final UserProfile userProfile)
    {
        Connection connection = null;
        
        byte[] value = {};
        Blob blob;
        
        try
        {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery("SELECT shipperLogoImage FROM UserProfile WHERE UID = " + userProfile.getUID());
            if (rs.next())
            {
                blob = rs.getBlob(1);
                if (blob != null)
                {
                    // The whole blob is read from position 1, and its long length is cast to int
                    // for getBytes. free releases the blob's resources once its bytes have been
                    // copied into the array.
                    value = blob.getBytes(1, (int)blob.length());
                    blob.free();
                }
            }
            
            statement.close();
        }
        catch (final Exception e)
        {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        }
        finally
        {
            SQLUtils.closeQuietly(connection);
        }
        
        return value;
    }
}
