/*
 * Stores user profiles in the UserProfile table over JDBC and keeps the handler's in-memory record
 * list in step with those rows. Each handler is bound to one RecordType, and loading fills the
 * list with that type's valid, non-system profiles, while updateModifiedRecords reloads only when
 * the table's newest lastEditTimestamp has moved past what the last load saw. Writes go two ways:
 * getParamsMap flattens a profile and its workspace configuration into column values for the
 * inherited save, with preSaveRecord and postSaveRecord stamping the edit time and filling missing
 * identifiers; narrower methods update single columns and then patch the cached objects.
 * createProfile is the shared row-to-object mapper for the profile queries, and deleting a profile
 * only marks it invalidated.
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
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;
import rs.cynelin.expedit.datamodel.types.EBackupDataMode;
import rs.cynelin.expedit.datamodel.types.EBackupDataTime;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DBHandlerUserProfile extends AbstractRecordDBHandler<UserProfile> {
    // CACHED
    private static UserProfile SYSTEM_PROFILE = null;
    /**
     * Fixed at construction and decides which rows _internalLoadRecords selects: ADMIN loads
     * administrator = true, USER loads administrator = false. It also gates the server GUI
     * shortcuts in _optimizer_shouldLoadRecords and _internalLoadRecords, which apply only to USER
     * handlers.
     */
    private final RecordType m_recordType;
    /**
     * Newest lastEditTimestamp seen across all loads of this handler. It starts as null and is
     * only replaced by a later date, never reset, so updateModifiedRecords compares the table's
     * current maximum against the highest value ever loaded rather than the value from the most
     * recent load.
     */
    private Date m_lastModificationDate = null;

    /**
     * Building a handler starts a load at once, so the data source must be usable at construction
     * time. Load failures inside _internalLoadRecords are reported to the data source rather than
     * thrown, so construction itself still succeeds with an empty or partial list.
     */
    public DBHandlerUserProfile(RecordType type) {
        // The second argument names the same UserProfile table that the SQL strings in this class
        // spell out directly.
        super(null, "UserProfile", false);
        m_recordType = type;
        // Called only after m_recordType is assigned, because loading reads that field to choose
        // the query flags and the server GUI shortcut.
        loadRecords();
    }

    @Override
    protected LinkedHashMap<String, Object> getParamsMap(UserProfile record) {
        WorkspaceConfigurationProfile wcp = record.getWorkspaceConfigurationProfile();
        // A profile with no workspace configuration gets a fresh factory default here, so the
        // printing, editor, backup, auto-import and mail columns are written with default values
        // instead of failing on null. The default lives only in this call and is not attached to
        // the record.
        if (wcp == null) {
            wcp = DataTypesFactory.createWorkspaceConfigurationProfile();
        }
        
        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
        paramsMap.put("uniqueServerUID", record.getUniqueServerUID());
        paramsMap.put("system", record.getSystem());
        paramsMap.put("administrator", record.getAdministrator());
        paramsMap.put("blocked", record.getBlocked());
        paramsMap.put("isPoweruser", record.getIsPoweruser());
        paramsMap.put("networkMode", record.getNetworkMode());
        paramsMap.put("networkUsersCount", record.getNetworkUsersCount());
        paramsMap.put("canEditAccounts", record.getCanEditAccounts());
        paramsMap.put("canEditSettings", record.getCanEditSettings());
        paramsMap.put("canInstallUpdates", record.getCanInstallUpdates());
        paramsMap.put("canPerformSeal", record.getCanPerformSeal());
        paramsMap.put("confirmed", record.getConfirmed());
        paramsMap.put("invalidated", record.getInvalidated());
        paramsMap.put("deliveredToClient", record.getDeliveredToClient());
        paramsMap.put("PIB", record.getPIB());
        paramsMap.put("clID1", record.getClID1());
        paramsMap.put("clID2", record.getClID2());
        paramsMap.put("userGroup_name", record.getUserGroupName());
        paramsMap.put("password", record.getPassword());
        paramsMap.put("passwordProtected", record.getPasswordProtected());
        paramsMap.put("emailSendEnabled", record.getEmailSendEnabled());
        paramsMap.put("canEditAddressBook", record.getCanEditAddressBook());
        paramsMap.put("editAddresspassword", record.getEditAddresspassword());
        paramsMap.put("billingCenter", record.getBillingCenter());
        paramsMap.put("billingLabel", record.getBillingLabel());
        paramsMap.put("serviceCenter", record.getServiceCenter());
        paramsMap.put("cargoNetID", record.getCargoNetID());
        paramsMap.put("name", record.getName());
        paramsMap.put("displayName", record.getDisplayName());        
        paramsMap.put("contactPerson", record.getContactPerson());
        paramsMap.put("address", record.getAddress());
        paramsMap.put("addressHouseNr", record.getAddrHouseNr());
        paramsMap.put("postalCode", record.getPostalCode());
        paramsMap.put("city", record.getCity());
        paramsMap.put("countryCode", record.getCountryCode());
        paramsMap.put("phone", record.getPhoneNr());
        paramsMap.put("faxNr", record.getFaxNr());
        paramsMap.put("gsmTel", record.getGsmTel());
        paramsMap.put("email", record.getEmail());
        paramsMap.put("email2", record.getEmail2());
        paramsMap.put("notificationType", record.getNotificationType());
        paramsMap.put("bankAccoutID", record.getBankAccoutID());
        paramsMap.put("description", record.getDescription());
        paramsMap.put("defaultGoodsDescription", record.getDefaultGoodsDescription());

        // From here on most printing, editor, backup and auto-import values come from the
        // workspace configuration rather than the profile. createProfile reads the same columns
        // back into a configuration whenever a client has no separately stored configuration for
        // the UID, or when not running as a client.
        paramsMap.put("stickerDesignType", wcp.getStickerDesignType());
        paramsMap.put("abroadShippingAllowed", record.getAbroadShippingAllowed());
        paramsMap.put("abroadServicePerDestCountryAllowance", record.getAbroadServicePerDestCountryAllowance());
        paramsMap.put("currencyNational", record.getCurrencyNational());
        // The allowed countries are kept in one string column; createProfile hands that raw string
        // back to the profile factory when reading.
        paramsMap.put("countriesAllowed", DataTypesUtils.serializeCountriesArray(record.getCountriesAllowedArray()));
        paramsMap.put("CODcurrencyMap", record.getCODcurrencyMap());
        // PRINTING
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

        paramsMap.put("eobdIncludeInvalidatedShipments", record.getEobdIncludeInvalidatedShipments());

        // Editor behaviour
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

        // FEATURES
        paramsMap.put("featureAutoimport", record.getFeatureAutoimport());
        paramsMap.put("featureVehicleSelection", record.getFeatureVehicleSelection());
        paramsMap.put("featurePaletteManagementEnabled", record.getFeaturePaletteManagementEnabled());

        // NUMBER RANGES
        paramsMap.put("autoNumberRangesAsignmentEnabled", record.getAutoNumberRangesAsignmentEnabled());
        paramsMap.put("autoNumberRangesRequestedToday", record.getAutoNumberRangesRequestedToday());
        paramsMap.put("autoInitNumberRanges", record.getAutoInitNumberRanges());
        // A non-positive allowance is stored as 3000: for example 0 or -5 becomes 3000, while 1200
        // is stored as 1200. On the service, _internalLoadRecords already replaces a non-positive
        // value with 1500 in memory, so a profile loaded there and saved again stores 1500.
        paramsMap.put("autoNumberRangesDailyAllowance", record.getAutoNumberRangesDailyAllowance() <= 0 ? 3000 : record.getAutoNumberRangesDailyAllowance());

        paramsMap.put("paymentCODCashAllowed", record.getPaymentCODCashAllowed());
        paramsMap.put("paymentViamoAllowed", record.getPaymentViamoAllowed());
        paramsMap.put("paymentCreditCardAllowed", record.getPaymentCreditCardAllowed());
        paramsMap.put("paymentReturnCashCRCAllowed", record.getPaymentReturnCashCRCAllowed());
        paramsMap.put("paymentCODDefaultOption", record.getPaymentCODDefaultOption());
        paramsMap.put("optionRef1COD", record.getOptionRef1COD());
        
        paramsMap.put("allowImportExtensionsCE01", record.getAllowImportExtensionsCE01());
        paramsMap.put("printRoutingLabelOnSticker", record.getPrintRoutingLabelOnSticker());
        paramsMap.put("enableRoutingWebService", record.getEnableRoutingWebService());

        // connectionMode is put into the map only when running as the server; elsewhere the key is
        // absent, so this column is not among the values supplied by a save made from other
        // application kinds.
        if (AppUtils.isServer()) {
            paramsMap.put("connectionMode", wcp.getConnectionMode());
        }
        paramsMap.put("filesAskUserAlways", wcp.getFilesAskUserAlways());
        paramsMap.put("filesDefaultFolder", wcp.getFilesDefaultFolder());
        
        // preSaveRecord sets the copy's modification date to the current time, and that date is
        // what lands in lastEditTimestamp, which in turn drives the change check in
        // updateModifiedRecords.
        paramsMap.put("lastEditTimestamp", record.getDateLastModified());
        
        paramsMap.put("stats_clientVersion", record.getStatsClientVersion());
        paramsMap.put("stats_clientOS", record.getStatsClientOS());
        paramsMap.put("stats_lastReportSent", record.getStatsLastReportSent());
        paramsMap.put("stats_trkNumbersAvailable", record.getStatsTrkNumbersAvailable());
        paramsMap.put("stats_trkWarningLevel", record.getStatsTrkWarningLevel());

        // BACKUP/RESTORE DB
        paramsMap.put("backupAddresses", wcp.getBackupAddresses());
        paramsMap.put("backupShipments", wcp.getBackupShipments());
        paramsMap.put("backupShipmentsMaxDays", wcp.getBackupShipmentsMaxDays());
        paramsMap.put("backupMode", wcp.getBackupMode());
        paramsMap.put("backupTime", wcp.getBackupTime());
        paramsMap.put("backupDefaultFolder", wcp.getBackupDefaultFolder());
        
        // AUTO-IMPORT
        paramsMap.put("autoImportDefaultFolder", wcp.getAutoImportDefaultFolder());
        paramsMap.put("autoImportAutoPrintStickers", wcp.getAutoImportAutoPrintStickers());
        // Folder and auto-print come from the workspace configuration, while method, shipment
        // profile UID and shipment folder are stored on the user profile itself.
        paramsMap.put("autoImportShipmentMethod", record.getAutoImportShipmentMethod());
        paramsMap.put("autoImportShipmentProfile_UID", record.getAutoImportShipmentProfileUID());
        paramsMap.put("autoImportShipmentFolder", record.getAutoImportShipmentFolder());
        
        // A configuration without mail settings is written as empty strings, port 0 and false
        // flags rather than nulls; createProfile later replaces a blank sender address with
        // defaults built from the profile's email and name.
        MailSettings ms = wcp.getMailSettings();
        
        paramsMap.put("smtpHost", ms == null ? "" : ms.getSmtpHost());
        paramsMap.put("smtpPort", ms == null ? 0 : ms.getSmtpPort());
        paramsMap.put("imapHost", ms == null ? "" : ms.getImapHost());
        paramsMap.put("imapPort", ms == null ? 0 : ms.getImapPort());
        paramsMap.put("smtpSTARTTLS", ms == null ? false : ms.getSmtpSTARTTLS());
        paramsMap.put("smtpSSLTLS", ms == null ? false: ms.getSmtpSSLTLS());
        paramsMap.put("smtpAuth", ms == null ? false : ms.getSmtpAuth());
        paramsMap.put("smtpUser", ms == null ? "" : ms.getSmtpUser());
        paramsMap.put("smtpPass", ms == null ? "" : ms.getSmtpPass());
        paramsMap.put("smtpAddress", ms == null ? "" : ms.getSmtpAddress());
        paramsMap.put("smtpFrom", ms == null ? "" : ms.getSmtpFrom());

        return paramsMap;
    }

    @Override
    protected ENetTimestampIdentifier getNetTimestampIdentifier() {
        // User profiles are not tied to any network timestamp identifier.
        return ENetTimestampIdentifier._NO_TIMESTAMP;
    }
    
    /**
     * Returns the single system profile, reading the first row with system = true on the first
     * call or inserting such a row when none exists, and caches the result in SYSTEM_PROFILE. If
     * the query or insert throws, the error is reported to the data source and null is returned
     * unless the profile had already been assigned; a null cache makes the next call try again.
     */
    public static UserProfile getSystemUserProfile() {
        // Only this null check guards the lookup, so after the first success every call returns
        // the cached object without touching the database.
        if (SYSTEM_PROFILE == null) {
            Connection connection = null;

            try {
                connection = DataSourceManager.getConnection();
                Statement statement = connection.createStatement();
                String sql = "SELECT * FROM UserProfile WHERE system = true";
                // For this SELECT, execute reports a result set, so the body below runs whenever
                // the query itself succeeds.
                boolean queryHasResults = statement.execute(sql);
                if (queryHasResults) {
                    // The table is expected to hold one system row; if several match, the first
                    // one returned is used.
                    ResultSet rs = statement.getResultSet();
                    // Does SYSTEM profile exist in database?
                    if (rs.next()) {
                        // Get the only SYSTEM profile
                        SYSTEM_PROFILE = DataTypesFactory.createUserProfile();
                        // Only the UID is taken from the stored row; name, group and system flag
                        // are set to fixed values, so other columns of that row do not appear in
                        // the cached object.
                        SYSTEM_PROFILE.setUID(rs.getInt("UID"));
                        SYSTEM_PROFILE.setName("SYSTEM");
                        SYSTEM_PROFILE.setUserGroupName("SYSTEM");
                        SYSTEM_PROFILE.setSystem(true);
                    } else {
                        // Profile does not exists yet, lets create it
                        String insert = "INSERT INTO UserProfile(userGroup_name, name, system, password) VALUES (?, ?, ?, ?)";
                        // RETURN_GENERATED_KEYS makes the driver return the UID the database
                        // assigns to the new row, which becomes the cached profile's UID.
                        PreparedStatement insertStmt = connection.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS);
                        insertStmt.setString(1, "SYSTEM");
                        insertStmt.setString(2, "SYSTEM");
                        insertStmt.setBoolean(3, true);
                        insertStmt.setString(4, "d8795f0d07280328f80e59b1e8414c49");
                        insertStmt.executeUpdate(); // and now execute insert query

                        ResultSet resultSet = insertStmt.getGeneratedKeys();
                        // The insert creates one row, so the key set is advanced once and its
                        // first column read as the new UID.
                        resultSet.next();
                        SYSTEM_PROFILE = DataTypesFactory.createUserProfile();
                        SYSTEM_PROFILE.setUID(resultSet.getInt(1));
                        SYSTEM_PROFILE.setName("SYSTEM");
                        SYSTEM_PROFILE.setUserGroupName("SYSTEM");
                        SYSTEM_PROFILE.setSystem(true);
                        insertStmt.close();
                    }
                }
                // On an exception this close is skipped and the statement is released together
                // with the connection in the finally block.
                statement.close();
            } catch (SQLException e) {
                // Failures are reported to the data source rather than thrown, so callers must
                // handle a null result.
                DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                    }
                }
            }
        }
        return SYSTEM_PROFILE;
    }

    /**
     * Looks up a soft-deleted profile straight in the table, because _internalLoadRecords does not
     * put invalidated profiles into the in-memory list. Returns null for a null or empty id, when
     * no invalidated row has that id, or when the query fails, in which case the error is reported
     * to the data source. When several rows match, only the first is mapped.
     */
    public UserProfile getDeletedProfileByUniqueServerUID(String uniqueServerUID) {
        if (uniqueServerUID == null || uniqueServerUID.length() == 0) {
            return null;
        } else {
            java.sql.Connection connection = null;
            UserProfile profile = null;
            try {
                connection = DataSourceManager.getConnection();
                PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE uniqueServerUID = ? AND invalidated = ?");
                stmt.setString(1, uniqueServerUID);
                stmt.setBoolean(2, true);
                ResultSet rs = stmt.executeQuery();
                // createProfile reads every column by name, which is why the query selects all
                // columns.
                if (rs.next()) {
                    profile = createProfile(rs);
                }
                stmt.close();
            } catch (SQLException e) {
                DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
                // Returning from the catch still runs the finally block, so the connection is
                // closed on this path too.
                return null;
            } finally {
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                    }
                }
            }
            return profile;
        }
    }
    
    @Override
    protected boolean _optimizer_shouldLoadRecords() {
        // Optimizacija za LITE serverske klijente - gde se uvek vezuje system profil
        if (AppUtils.isServerGUIApllication()) {
            // Assumes DataProvider already holds a current profile when this check runs on the
            // server GUI.
            UserProfile sysProfile = DataProvider.getInstance().getUserProfile();
            if (sysProfile.getSystem() && m_recordType == RecordType.USER) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Cheap change check that reads only MAX(lastEditTimestamp) and runs a full loadRecords when
     * that maximum is later than m_lastModificationDate, or when no date has been recorded yet.
     * Example: the last load saw 10:00, another client writes a profile with lastEditTimestamp
     * 10:05, the maximum becomes 10:05, after() is true and the list is reloaded. If the query
     * fails, shouldUpdate stays false and nothing is reloaded.
     */
    public void updateModifiedRecords() {
        boolean shouldUpdate = false;
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            // A forward-only, read-only statement is enough because the single aggregate row is
            // read once.
            Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            String sql = "SELECT MAX(lastEditTimestamp) FROM UserProfile";
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                Timestamp timestamp = rs.getTimestamp(1);
                // With no recorded date a reload is requested whatever the maximum is. Only writes
                // that move lastEditTimestamp are seen here; the per-column updates in
                // updateFromServerInfo do not set it.
                shouldUpdate = m_lastModificationDate == null ? true : timestamp.after(m_lastModificationDate);
            }
            rs.close();
            stmt.close();   
        } catch (SQLException e) {
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);            
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
        // The reload runs after the connection above is closed, so loading works on its own
        // connection.
        if (shouldUpdate) {
            loadRecords();
        }
    }
    
    @Override
    protected void _internalLoadRecords() {
        // Cleared first, so the server GUI early return and a failed query both leave an empty
        // list instead of stale entries.
        getRecords().clear();

        // Optimizacija za LITE serverske klijente - gde se uvek direktno veze system profil
        if (AppUtils.isServerGUIApllication()) {
            // On the server GUI a USER handler keeps an empty list; only the ADMIN handler loads
            // rows there.
            if (m_recordType == RecordType.USER) {
                return;
            }
        }

        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            // The three flags pick administrators or ordinary users, leave out the system profile
            // and leave out soft-deleted rows.
            PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE administrator = ? AND system = ? AND invalidated = ? ORDER BY name ASC", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            switch (m_recordType) {
                case ADMIN:
                    stmt.setBoolean(1, true);
                    stmt.setBoolean(2, false);
                    stmt.setBoolean(3, false);
                    break;
                case USER:
                    stmt.setBoolean(1, false);
                    stmt.setBoolean(2, false);
                    stmt.setBoolean(3, false);
                    break;
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                UserProfile profile = createProfile(rs);
                // The maximum is kept over every row read, not just the last one: rows edited at
                // 09:00, 11:00 and 10:00 leave m_lastModificationDate at 11:00.
                java.util.Date date = profile.getDateLastModified().getTime();
                if (m_lastModificationDate == null) {
                    m_lastModificationDate = date;
                } else if (m_lastModificationDate.before(date)) {
                    m_lastModificationDate = date;
                }
                // Per-profile debug output is written only in debug mode and only on clients.
                if (AppConfiguration.getInstance().isDebugMode()) {
                    if (AppUtils.isClient()) {
                        AppUtils.getLogger().logDebugInfo(getClass(), "USER_INFO", String.format("UID: %d (%s), NAME: %s", profile.getUID(), profile.getUniqueServerUID(), profile.getName()));
                    }
                }
                // On a client the loaded objects are stamped with this client's version and
                // operating system, so the next save of a profile stores them in the stats columns
                // through getParamsMap.
                if (AppUtils.isClient()) {
                    profile.setStatsClientVersion(AppUtils.getVersionAsString(true, false));
                    profile.setStatsClientOS(OSUtils.getOS().name());
                }
                // On the service a non-positive allowance becomes 1500 in memory only, e.g. 0
                // becomes 1500 while 2000 stays 2000.
                if (AppUtils.isService()) {
                    int numberRangesDailyAllowance = profile.getAutoNumberRangesDailyAllowance();
                    if (numberRangesDailyAllowance <= 0) {
                        numberRangesDailyAllowance = 1500;
                        profile.setAutoNumberRangesDailyAllowance(numberRangesDailyAllowance);
                    }
                }
                // Repeats the query's invalidated filter on the mapped object before it enters the
                // list.
                if (!profile.getInvalidated()) {
                    this.getRecords().add(profile);
                }
            }
            stmt.close();
        } catch (SQLException e) {
            // Errors are reported to the data source; profiles added before the failure remain in
            // the list.
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Reads confirmed, unblocked, non-invalidated ordinary users directly from the table,
     * independent of the cached list and of this handler's RecordType. On an SQL error the
     * exception is logged and an empty list is returned.
     */
    public List<UserProfile> getRecordsForOfflineTools() {
        List<UserProfile> profiles = new ArrayList<UserProfile>();
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE administrator = ? AND system = ? AND invalidated = ? AND confirmed = ? AND blocked = ? ORDER BY name ASC");
            stmt.setBoolean(1, false);
            stmt.setBoolean(2, false);
            stmt.setBoolean(3, false);
            stmt.setBoolean(4, true);
            stmt.setBoolean(5, false);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                UserProfile profile = createProfile(rs);
                profiles.add(profile);
            }
            stmt.close();
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            // Cleared so a failure partway through the rows yields an empty list rather than a
            // partial one.
            profiles.clear();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
        return profiles;
    }

    /**
     * Same filter as getRecordsForOfflineTools except invalidated = true, so it returns
     * soft-deleted ordinary users that are still confirmed and unblocked; deleted profiles that
     * are blocked or unconfirmed are not returned. On an SQL error the list comes back empty.
     */
    public List<UserProfile> getInvalidatedRecords() {
        List<UserProfile> profiles = new ArrayList<UserProfile>();
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE administrator = ? AND system = ? AND invalidated = ? AND confirmed = ? AND blocked = ? ORDER BY name ASC");
            stmt.setBoolean(1, false);
            stmt.setBoolean(2, false);
            stmt.setBoolean(3, true);
            stmt.setBoolean(4, true);
            stmt.setBoolean(5, false);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                UserProfile profile = createProfile(rs);
                profiles.add(profile);
            }
            stmt.close();
        } catch (SQLException e) {
            AppUtils.getLogger().logException(e);
            profiles.clear();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
        return profiles;
    }

    @Override
    protected DBResponse preSaveRecord(Connection connection, UserProfile copy) throws SQLException {
        copy.setDateLastModified(Calendar.getInstance());
        // Za svaki novi profil podesi limit
        if (copy.getUID() == 0) {
            copy.setAutoNumberRangesDailyAllowance(3000);
        }
        return super.preSaveRecord(connection, copy);
    }
    
    @Override
    protected DBResponse postSaveRecord(Connection connection, UserProfile copy) throws SQLException {
        String uniqueServerUID = copy.getUniqueServerUID();
        if (uniqueServerUID == null || uniqueServerUID.length() == 0) {
            // The UID is zero-padded to 10 digits and the current time in milliseconds to 20, e.g.
            // UID 42 at 123456789 ms gives 0000000042 followed by 00000000000123456789, a
            // 30-character id.
            uniqueServerUID = String.format("%010d%020d", copy.getUID(), System.currentTimeMillis());
            PreparedStatement stmt = connection.prepareStatement("UPDATE UserProfile SET uniqueServerUID = ? WHERE UID = ?");
            stmt.setString(1, uniqueServerUID);
            stmt.setInt(2, copy.getUID());
            stmt.executeUpdate();
            stmt.close();
            // Set on the copy too, so the caller sees the new id without reloading.
            copy.setUniqueServerUID(uniqueServerUID);
        }
        
        // When the workspace is configured for this customer, a profile with no positive
        // cargoNetID takes its own UID, e.g. UID 17 with cargoNetID 0 gets cargoNetID 17.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
            if (copy.getCargoNetID() <= 0) {
                PreparedStatement stmt = connection.prepareStatement("UPDATE UserProfile SET cargoNetID = ? WHERE UID = ?");
                stmt.setInt(1, copy.getUID());
                stmt.setInt(2, copy.getUID());
                stmt.executeUpdate();
                stmt.close();
                copy.setCargoNetID(copy.getUID());
            }
        }
        
        return super.postSaveRecord(connection, copy);
    }

    /**
     * Rereads one profile by UID and, when it is not invalidated, hands it to the inherited
     * updateEntry to refresh the cached entry. Returns null when no row matches, when the row is
     * invalidated (the cache is then left untouched), or when the query fails, which is reported
     * to the data source.
     */
    public UserProfile reloadProfile(int UID) {
        Connection connection = null;
        UserProfile profile = null;
        try {
            connection = DataSourceManager.getConnection();
            PreparedStatement stmt = connection.prepareStatement("SELECT * FROM UserProfile WHERE UID = ?");
            stmt.setInt(1, UID);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                profile = createProfile(rs);
                if (!profile.getInvalidated()) {
                    updateEntry(profile);
                } else {
                    profile = null;
                }
            }
            stmt.close();
        } catch (SQLException e) {
            DataSourceManager.getDataSource().setDataSourceErrorOccured(e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
        return profile;
    }

    /**
     * Maps the current row of a result set over UserProfile to a new UserProfile. The caller must
     * have moved rs onto a row that has every column read below, since columns are fetched by name
     * and a missing one throws SQLException to the caller. On a client the workspace configuration
     * comes from WorkspaceUtils for the row's UID; when that yields null, or outside clients, it
     * is assembled from the row's own columns.
     */
    public static UserProfile createProfile(ResultSet rs) throws SQLException {
        WorkspaceConfigurationProfile workspaceConfigurationProfile = null;
        if (AppUtils.isClient()) {
            workspaceConfigurationProfile = WorkspaceUtils.loadWorkspaceConfigurationProfile(rs.getInt("UID"));
        }
        
        // CONFIGURATION PROFILE
        if (workspaceConfigurationProfile == null) {
            // The mail settings are built from the row's SMTP and IMAP columns, including
            // smtpReplyTo.
            MailSettings mailSettings = DataTypesFactory.createMailSettings(
                    rs.getString("smtpHost"), rs.getInt("smtpPort"),
                    rs.getString("imapHost"), rs.getInt("imapPort"),
                    rs.getBoolean("smtpSTARTTLS"), rs.getBoolean("smtpSSLTLS"), rs.getBoolean("smtpAuth"),
                    rs.getString("smtpUser"), rs.getString("smtpPass"), 
                    rs.getString("smtpAddress"), rs.getString("smtpReplyTo"), rs.getString("smtpFrom"));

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
                    rs.getBoolean("printReport"), rs.getInt("printReportCopies"),
                    rs.getBoolean("printReportDelyList"), rs.getInt("printReportDelyListCopies"),
                    rs.getBoolean("printMiniReport"), rs.getInt("printMiniReportCopies"),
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
                    WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA),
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
        
        // Assumes the configuration carries mail settings with a non-null sender address. A blank
        // address, or one equal to the fixed placeholder ignoring case, is replaced by default
        // settings that use the row's email as sender and reply-to address and the row's name as
        // sender name.
        String checkEmail = workspaceConfigurationProfile.getMailSettings().getSmtpAddress();
        if (checkEmail.trim().length() == 0 || checkEmail.equalsIgnoreCase("demo.sender@vendor.example")) {
            MailSettings defaultMailSettings = DataTypesFactory.createDefaultMailSettings();
            defaultMailSettings.setSmtpAddress(rs.getString("email"));
            defaultMailSettings.setSmtpReplyTo(rs.getString("email"));
            defaultMailSettings.setSmtpFrom(rs.getString("name"));
            workspaceConfigurationProfile.setMailSettings(defaultMailSettings);
        }
        
        // Builds the profile from the row plus the configuration above. canEditAddressBook is read
        // from the row only for one customer configuration; every other configuration gets true
        // regardless of the stored value. Enum columns go through getValueOfSafely.
        UserProfile profile = DataTypesFactory.createUserProfile(rs.getInt("UID"),
                rs.getString("uniqueServerUID"), "",
                rs.getBoolean("system"), rs.getBoolean("administrator"),
                rs.getBoolean("isPoweruser"),
                rs.getBoolean("networkMode"), rs.getInt("networkUsersCount"),
                rs.getBoolean("canEditAccounts"), rs.getBoolean("canEditSettings"), rs.getBoolean("canInstallUpdates"), rs.getBoolean("canPerformSeal"),
                rs.getBoolean("confirmed"), rs.getBoolean("blocked"), rs.getBoolean("invalidated"), rs.getBoolean("deliveredToClient"),
                rs.getString("PIB"), rs.getString("clID1"), rs.getString("clID2"), rs.getString("userGroup_name"), rs.getString("password"),
                rs.getBoolean("passwordProtected"), rs.getBoolean("emailSendEnabled"),
                WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) ? rs.getBoolean("canEditAddressBook") : true, rs.getString("editAddresspassword"),
                rs.getInt("billingCenter"), rs.getInt("billingLabel"), rs.getInt("serviceCenter"), rs.getInt("cargoNetID"),
                rs.getString("name"), rs.getString("displayName"), rs.getString("contactPerson"), rs.getString("address"), rs.getString("addressHouseNr"), rs.getString("postalCode"), rs.getString("city"), 
                ECountryCode.getValueOfSafely(rs.getString("countryCode")), rs.getString("phone"), rs.getString("faxNr"), rs.getString("gsmTel"), 
                rs.getString("email"), rs.getString("email2"),
                ENotificationType.getValueOfSafely(rs.getString("notificationType")), rs.getString("bankAccoutID"),
                rs.getString("description"), rs.getString("defaultGoodsDescription"),
                rs.getTimestamp("createTimestamp"), rs.getTimestamp("lastEditTimestamp"),
                rs.getBoolean("abroadShippingAllowed"), rs.getString("abroadServicePerDestCountryAllowance"),
                rs.getBoolean("currencyNational"), rs.getString("countriesAllowed"), rs.getString("CODcurrencyMap"),
                rs.getBoolean("eobdIncludeInvalidatedShipments"),
                rs.getBoolean("featureAutoimport"), rs.getBoolean("featureVehicleSelection"), rs.getBoolean("featurePaletteManagementEnabled"),
                rs.getBoolean("autoNumberRangesAsignmentEnabled"), rs.getInt("autoNumberRangesRequestedToday"), rs.getInt("autoNumberRangesDailyAllowance"), rs.getBoolean("autoInitNumberRanges"),
                rs.getBoolean("paymentCODCashAllowed"), rs.getBoolean("paymentViamoAllowed"), rs.getBoolean("paymentCreditCardAllowed"), rs.getBoolean("paymentReturnCashCRCAllowed"),
                ECashOnDeliveryPaymentOption.getValueOfSafely(rs.getString("paymentCODDefaultOption")), 
                rs.getBoolean("optionRef1COD"),
                rs.getBoolean("allowImportExtensionsCE01"),
                rs.getBoolean("printRoutingLabelOnSticker"),
                rs.getBoolean("enableRoutingWebService"),
                rs.getString("stats_clientVersion"), rs.getString("stats_clientOS"), rs.getTimestamp("stats_lastReportSent"),
                rs.getInt("stats_trkNumbersAvailable"), rs.getInt("stats_trkWarningLevel"),
                rs.getInt("addressBookShared_UID"),
                EAutoImportShipmentMethod.getValueOfSafely(rs.getString("autoImportShipmentMethod")),
                rs.getInt("autoImportShipmentProfile_UID"),
                rs.getString("autoImportShipmentFolder"), workspaceConfigurationProfile);

        return profile;
    }

    @Override
    public DBResponse deleteRecord(AbstractRecordType record) {
        UserProfile profile = (UserProfile) record;

        // On the server GUI, delegate to the storage extension
        if (AppUtils.isServerGUIApllication()) {
            // Only the first configuration element is used; with none registered, control falls
            // through to the local soft delete below.
            IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("rs.cynelin.expedit.extension.datamodel.storage");
            if (configurationElements != null && configurationElements.length > 0) {
                try {
                    Object obj = configurationElements[0].createExecutableExtension("class");
                    // A class that does not implement IDataStorageExtension is logged as a
                    // configuration error and returns an ERROR response without falling back to
                    // the local delete.
                    if (obj instanceof IDataStorageExtension<?>) {
                        @SuppressWarnings("unchecked")
                        IDataStorageExtension<UserProfile> svcExt = (IDataStorageExtension<UserProfile>) obj;
                        return svcExt.deleteRecord(profile);
                    } else {
                        AppUtils.getLogger().logError("Configuration error, misconfigured extension: rs.cynelin.expedit.extension.datamodel.storage", true);
                        return new DBResponse(EDBResponseType.ERROR, "MISCONFIGURED EXTENSION");
                    }
                } catch (CoreException e) {
                    AppUtils.getLogger().logException(e);
                    return new DBResponse(EDBResponseType.ERROR, "MISCONFIGURED EXTENSION: " + e.getMessage());
                }
            }
        }

        // Soft delete: the profile is only marked as invalidated
        String sql = String.format("UPDATE %s SET invalidated=true, lastEditTimestamp=CURRENT_TIMESTAMP WHERE UID=%d", getDbTableName(), profile.getUID());
        DBResponse dbResponse = customDeleteRecord(profile, sql);
        if (dbResponse.isOK()) {
            profile.setInvalidated(true);
        }
        return dbResponse;
    }

    /**
     * Writes one boolean state column with the same value for every profile in the list, reusing
     * one prepared statement, and sets the matching field on each object before its row is
     * written. Progress moves one tick per profile. Any exception stops the loop, is logged,
     * triggers a quiet rollback and returns an ERROR response with code DBHUP001; objects handled
     * before the failure keep their new values in memory.
     */
    public DBResponse updateProfileState(List<UserProfile> userProfiles, EUserProfileStateBinaryField stateField, boolean state, IProgressMonitor monitor, int monitorTicks) {
        // A null monitor is replaced by a no-op one so the loop can report progress
        // unconditionally.
        IProgressMonitor myMonitor = monitor == null ? new NullProgressMonitor() : monitor;
        int cnt = 0;
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            // The column name comes from stateField and is formatted into the SQL because JDBC
            // parameters cannot stand for column names; only the value and the UID are bound.
            PreparedStatement stmt = connection.prepareStatement(String.format("UPDATE UserProfile SET %s=?, lastEditTimestamp=CURRENT_TIMESTAMP WHERE UID = ?", stateField.getDbFieldName()));
            for (UserProfile userProfile : userProfiles) {
                // cnt is incremented after the test, so the subtask text shows 1, 6, 11 and so on:
                // with 12 profiles and monitorTicks 12 it shows 1 / 12, 6 / 12 and 11 / 12.
                if (cnt++ % 5 == 0) {
                    myMonitor.subTask(String.format("%d / %d", cnt, monitorTicks));
                }
                myMonitor.worked(1);
                // The object is changed before its row, so both agree once executeUpdate succeeds.
                switch (stateField) {
                    case CONFIRMED:
                        userProfile.setConfirmed(state);
                        break;
                    case BLOCKED:
                        userProfile.setBlocked(state);
                        break;
                    case CAN_INSTALL_UPDATES:
                        userProfile.setCanInstallUpdates(state);
                        break;
                    case CAN_PERFORM_SEAL:
                        userProfile.setCanPerformSeal(state);
                        break;
                    case DELIVERED_TO_CLIENT:
                        userProfile.setDeliveredToClient(state);
                        break;
                }
                // Parameters from the previous profile are cleared before the shared statement is
                // bound again.
                stmt.clearParameters();
                stmt.setBoolean(1, state);
                stmt.setInt(2, userProfile.getUID());
                stmt.executeUpdate();
            }
            stmt.close();
            return DBResponse.OK();
        } catch (Exception e) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_0, "DBHUP001"));
    }

    /**
     * Single-profile form of the state update on an autocommit connection: the object field is set
     * first, then the row is written. On failure the object keeps the new value, the error is
     * logged and the response carries code DBHUP002.
     */
    public DBResponse updateProfileState(UserProfile userProfile, EUserProfileStateBinaryField stateField, boolean state) {
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            switch (stateField) {
                case CONFIRMED:
                    userProfile.setConfirmed(state);
                    break;
                case BLOCKED:
                    userProfile.setBlocked(state);
                    break;
                case CAN_INSTALL_UPDATES:
                    userProfile.setCanInstallUpdates(state);
                    break;
                case CAN_PERFORM_SEAL:
                    userProfile.setCanPerformSeal(state);
                    break;
                case DELIVERED_TO_CLIENT:
                    userProfile.setDeliveredToClient(state);
                    break;
            }
            PreparedStatement stmt = connection.prepareStatement(String.format("UPDATE UserProfile SET %s=?, lastEditTimestamp=CURRENT_TIMESTAMP WHERE UID = ?", stateField.getDbFieldName()));
            stmt.setBoolean(1, state);
            stmt.setInt(2, userProfile.getUID());
            stmt.executeUpdate();
            stmt.close();
            return DBResponse.OK();
        } catch (Exception e) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_0, "DBHUP002"));
    }
    
    /**
     * Writes the new display name to the row with this profile's uniqueServerUID and, only after
     * that update returns, changes the object and refreshes its cached entry through updateEntry.
     * Failures are logged and return an ERROR response with code DBHUP003.
     */
    public DBResponse setDisplayName(UserProfile userProfile, String newDisplayName) {
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            PreparedStatement stmt = connection.prepareStatement("UPDATE UserProfile SET displayName=?, lastEditTimestamp=CURRENT_TIMESTAMP WHERE uniqueServerUID = ?");
            stmt.setString(1, newDisplayName);
            stmt.setString(2, userProfile.getUniqueServerUID());
            stmt.executeUpdate();
            stmt.close();
            userProfile.setDisplayName(newDisplayName);
            updateEntry(userProfile);
            return DBResponse.OK();
        } catch (Exception e) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_2, "DBHUP003"));
    }

    /**
     * Stores a password the caller has already encrypted and sets passwordProtected in the same
     * update, matching the row by uniqueServerUID. The object and its cached entry change only
     * after the update returns. Failures return an ERROR response with code DBHUP003.
     */
    public DBResponse changePassword(UserProfile userProfile, String newPasswordEncrypted) {
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            PreparedStatement stmt = connection.prepareStatement("UPDATE UserProfile SET password=?, passwordProtected=?, lastEditTimestamp=CURRENT_TIMESTAMP WHERE uniqueServerUID = ?");
            stmt.setString(1, newPasswordEncrypted);
            stmt.setBoolean(2, true);
            stmt.setString(3, userProfile.getUniqueServerUID());
            stmt.executeUpdate();
            stmt.close();
            userProfile.setPassword(newPasswordEncrypted);
            userProfile.setPasswordProtected(true);
            updateEntry(userProfile);
            return DBResponse.OK();
        } catch (Exception e) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_2, "DBHUP003"));
    }

    /**
     * Clears only passwordProtected; the stored password value itself is left in place. The object
     * and cached entry follow after the update succeeds, and failures return an ERROR response
     * with code DBHUP005.
     */
    public DBResponse resetPassword(UserProfile userProfile) {
        Connection connection = null;
        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            PreparedStatement stmt = connection.prepareStatement("UPDATE UserProfile SET passwordProtected=?, lastEditTimestamp=CURRENT_TIMESTAMP WHERE uniqueServerUID = ?");
            stmt.setBoolean(1, false);
            stmt.setString(2, userProfile.getUniqueServerUID());
            stmt.executeUpdate();
            stmt.close();
            userProfile.setPasswordProtected(false);
            updateEntry(userProfile);
            return DBResponse.OK();
        } catch (Exception e) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_2, "DBHUP005"));
    }

    /**
     * Searches only this handler's in-memory list, comparing ids without regard to case, so
     * profiles this handler did not load (the other RecordType, invalidated ones, or USER profiles
     * on the server GUI) are not found. Null or empty input returns null.
     */
    public UserProfile getUserProfileByUniqueServerUID(String uniqueServerUID) {
        if (uniqueServerUID == null || uniqueServerUID.length() == 0) {
            return null;
        }

        // The loop walks an array snapshot of the list rather than the list itself.
        UserProfile[] profiles = getRecords().toArray(new UserProfile[0]);
        
        for (UserProfile profile : profiles) {
            if (profile != null && uniqueServerUID.equalsIgnoreCase(profile.getUniqueServerUID())) {
                return profile;
            }
        }
        
        return null;
    }

    /**
     * Merges a profile received from the server into the local one with the same uniqueServerUID
     * and returns readable change messages with duplicates removed. A missing local profile is
     * saved as new only when createIfNotExists is set. For an existing one, each differing field
     * or group is written by its own UPDATE on one autocommit connection and copied onto the local
     * object, so a failure partway leaves earlier fields written and later ones untouched; the
     * exception is logged and the messages gathered so far are still returned.
     */
    public List<String> updateFromServerInfo(UserProfile remoteProfile, boolean createIfNotExists) {
        List<String> info = new ArrayList<String>();

        Connection connection = null;
        try {
            String uniqueServerUID = remoteProfile.getUniqueServerUID();
            // The lookup goes through the cached list only, so a profile that is not loaded in
            // memory counts as missing here.
            UserProfile localProfile = getUserProfileByUniqueServerUID(uniqueServerUID);
            if (localProfile == null && createIfNotExists) {
                // Either the success message or the save's own message is reported.
                DBResponse response = saveRecord(remoteProfile);
                if (response.isOK()) {
                    info.add(String.format(Messages.DBHandlerUserProfile_1, remoteProfile.getName()));
                } else {
                    info.add(response.getMessage());
                }
            } else if (localProfile != null) {
                PreparedStatement stmt;
                connection = DataSourceManager.getConnection();
                connection.setAutoCommit(true);
                // A confirmation change also writes the remote cargoNetID in the same statement; a
                // message is added only when the profile becomes confirmed, not when it loses
                // confirmation.
                if (localProfile.getConfirmed() != remoteProfile.getConfirmed()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET confirmed = ?, cargoNetID = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getConfirmed());
                    stmt.setInt(2, remoteProfile.getCargoNetID());
                    stmt.setString(3, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    localProfile.setConfirmed(remoteProfile.getConfirmed());
                    localProfile.setCargoNetID(remoteProfile.getCargoNetID());
                    if (remoteProfile.getConfirmed()) {
                        info.add(String.format(Messages.DBHandlerUserProfile_135, remoteProfile.getName()));
                    }
                }
                if (localProfile.getBlocked() != remoteProfile.getBlocked()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET blocked = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getBlocked());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    localProfile.setBlocked(remoteProfile.getBlocked());
                    info.add(String.format(Messages.DBHandlerUserProfile_137, remoteProfile.getName(), remoteProfile.getBlocked() ? Messages.DBHandlerUserProfile_138 : Messages.DBHandlerUserProfile_139));
                }
                // Assumes both group names are non-null; the comparison is case-sensitive, and the
                // message shows the label of the remote group's EUserProfileType.
                if (!localProfile.getUserGroupName().equals(remoteProfile.getUserGroupName())) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET userGroup_name = ? WHERE uniqueServerUID = ?");
                    stmt.setString(1, remoteProfile.getUserGroupName());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    localProfile.setUserGroupName(remoteProfile.getUserGroupName());
                    info.add(String.format(Messages.DBHandlerUserProfile_141, remoteProfile.getName(), EUserProfileType.getValueOfSafely(remoteProfile.getUserGroupName()).getLabelText()));
                }
                if (localProfile.getIsPoweruser() != remoteProfile.getIsPoweruser()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET isPoweruser = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getIsPoweruser());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    localProfile.setIsPoweruser(remoteProfile.getIsPoweruser());
                    // Many branches add this same message for the profile name; the de-duplication
                    // at the end reduces them to one line, e.g. three changed fields give a single
                    // message.
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                
                // A cargoNetID change is written, the local object takes the new id, and then the
                // profile's tracking series are removed.
                if (localProfile.getCargoNetID() != remoteProfile.getCargoNetID()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET cargoNetID = ? WHERE uniqueServerUID = ?");
                    stmt.setInt(1, remoteProfile.getCargoNetID());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_3, localProfile.getName(), remoteProfile.getCargoNetID()));
                    localProfile.setCargoNetID(remoteProfile.getCargoNetID());
                    deleteAllTrackingSeriesForProfile(localProfile);
                }
                // AUTO NUMERACIJA
                if (localProfile.getAutoNumberRangesAsignmentEnabled() != remoteProfile.getAutoNumberRangesAsignmentEnabled()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET autoNumberRangesAsignmentEnabled = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getAutoNumberRangesAsignmentEnabled());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                    localProfile.setAutoNumberRangesAsignmentEnabled(remoteProfile.getAutoNumberRangesAsignmentEnabled());
                }
                if (localProfile.getAutoInitNumberRanges() != remoteProfile.getAutoInitNumberRanges()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET autoInitNumberRanges = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getAutoInitNumberRanges());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                    localProfile.setAutoInitNumberRanges(remoteProfile.getAutoInitNumberRanges());
                }
                
                if (!localProfile.getName().equals(remoteProfile.getName())) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET name = ? WHERE uniqueServerUID = ?");
                    stmt.setString(1, remoteProfile.getName());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_143, localProfile.getName(), remoteProfile.getName()));
                    localProfile.setName(remoteProfile.getName());
                }
                // Assumes the local display name is non-null.
                if (!localProfile.getDisplayName().equals(remoteProfile.getDisplayName())) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET displayName = ? WHERE uniqueServerUID = ?");
                    stmt.setString(1, remoteProfile.getDisplayName());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                    localProfile.setDisplayName(remoteProfile.getDisplayName());
                }
                // A null remote house number is turned into an empty string on the remote object
                // itself, so the equalsIgnoreCase check below has a string to compare.
                if (remoteProfile.getAddrHouseNr() == null) {
                    remoteProfile.setAddrHouseNr("");
                }
                // Address, tax, bank and contact fields are compared together and written in one
                // statement when any of them differs; house number and postal code compare
                // ignoring case, the rest are case-sensitive and assumed non-null on the local
                // side.
                if (!localProfile.getAddress().equals(remoteProfile.getAddress()) 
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
                        || !localProfile.getEmail2().equals(remoteProfile.getEmail2())
                        ) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET address = ?, addressHouseNr = ?, postalCode = ?, city = ?, PIB = ?, bankAccoutID = ?, contactPerson = ?, phone = ?, gsmTel = ?, faxNr = ?, email = ?, email2 = ? WHERE uniqueServerUID = ?");
                    // The remote postal code and city are resolved through PostalCode; when they
                    // resolve, the resolved code and city are stored, otherwise the local values
                    // are written back unchanged.
                    PostalCode postalCode = PostalCode.getPostalCode(remoteProfile.getPostalCode(), remoteProfile.getCity());
                    stmt.setString(1, remoteProfile.getAddress());
                    stmt.setString(2, remoteProfile.getAddrHouseNr());
                    if (postalCode == null) {
                        stmt.setString(3, localProfile.getPostalCode());
                        stmt.setString(4, localProfile.getCity());
                    } else {
                        stmt.setString(3, postalCode.getPostalCode());
                        stmt.setString(4, postalCode.getCity());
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
                    // Postal fields on the object change only when the lookup succeeded, matching
                    // what was written to the row.
                    if (postalCode != null) {
                        localProfile.setPostalCode(postalCode.getPostalCode());
                        localProfile.setPostalCodeWithSuffix(postalCode.getSubareaCode());
                        localProfile.setCity(postalCode.getCity());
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
                // A profile invalidated locally but valid remotely is restored without a message;
                // one valid locally but invalidated remotely is soft-deleted through deleteRecord,
                // and the messages gathered so far are replaced by a single deletion message.
                // Later comparisons still run afterwards and can add further messages.
                if (localProfile.getInvalidated() && !remoteProfile.getInvalidated()) {
                    localProfile.setInvalidated(false);
                    stmt = connection.prepareStatement("UPDATE UserProfile SET invalidated = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, false);
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                } else if (localProfile.getInvalidated() != remoteProfile.getInvalidated() && remoteProfile.getInvalidated()) {
                    // deleteRecord uses its own connection or, on the server GUI, the storage
                    // extension; its response is not checked here and the object is flagged
                    // invalidated either way.
                    deleteRecord(localProfile);
                    localProfile.setInvalidated(true);
                    info.clear();
                    info.add(String.format(Messages.DBHandlerUserProfile_146, localProfile.getName()));
                }
                // On one customer configuration a service center change also removes the profile's
                // tracking series.
                if (localProfile.getServiceCenter() != remoteProfile.getServiceCenter()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET serviceCenter = ? WHERE uniqueServerUID = ?");
                    stmt.setInt(1, remoteProfile.getServiceCenter());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                    localProfile.setServiceCenter(remoteProfile.getServiceCenter());
                    // SPS specific
                    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
                        deleteAllTrackingSeriesForProfile(localProfile);
                    }
                }
                // A billing center change also resets addressBookShared_UID to 0, both in the row
                // and on the object, and on one customer configuration removes the tracking
                // series.
                if (localProfile.getBillingCenter() != remoteProfile.getBillingCenter()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET billingCenter = ?, addressBookShared_UID =? WHERE uniqueServerUID = ?");
                    stmt.setInt(1, remoteProfile.getBillingCenter());
                    stmt.setInt(2, 0);
                    stmt.setString(3, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                    localProfile.setBillingCenter(remoteProfile.getBillingCenter());
                    localProfile.setAddressBookSharedUID(0);
                    // SPS specific
                    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
                        deleteAllTrackingSeriesForProfile(localProfile);
                    }
                }
                if (localProfile.getBillingLabel() != remoteProfile.getBillingLabel()) {
                    stmt = connection.prepareStatement("UPDATE UserProfile SET billingLabel = ? WHERE uniqueServerUID = ?");
                    stmt.setInt(1, remoteProfile.getBillingLabel());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                    localProfile.setBillingLabel(remoteProfile.getBillingLabel());
                }
                if (localProfile.getAbroadShippingAllowed() != remoteProfile.getAbroadShippingAllowed()) {
                    // From here several blocks change the object before writing the row, so if
                    // that update throws, the object already holds the remote value.
                    localProfile.setAbroadShippingAllowed(remoteProfile.getAbroadShippingAllowed());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET abroadShippingAllowed = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getAbroadShippingAllowed());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                // Skipped when either side is null, so a null remote value does not clear the
                // local one; the comparison ignores case.
                if (localProfile.getAbroadServicePerDestCountryAllowance() != null && remoteProfile.getAbroadServicePerDestCountryAllowance() != null && !localProfile.getAbroadServicePerDestCountryAllowance().equalsIgnoreCase(remoteProfile.getAbroadServicePerDestCountryAllowance())) {
                    localProfile.setAbroadServicePerDestCountryAllowance(remoteProfile.getAbroadServicePerDestCountryAllowance());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET abroadServicePerDestCountryAllowance = ? WHERE uniqueServerUID = ?");
                    stmt.setString(1, remoteProfile.getAbroadServicePerDestCountryAllowance());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getCanInstallUpdates() != remoteProfile.getCanInstallUpdates()) {
                    localProfile.setCanInstallUpdates(remoteProfile.getCanInstallUpdates());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET canInstallUpdates = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getCanInstallUpdates());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    // NO MESSAGE
                }
                if (localProfile.getCanPerformSeal() != remoteProfile.getCanPerformSeal()) {
                    localProfile.setCanPerformSeal(remoteProfile.getCanPerformSeal());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET canPerformSeal = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getCanPerformSeal());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    // NO MESSAGE
                }
                if (localProfile.getCurrencyNational() != remoteProfile.getCurrencyNational()) {
                    localProfile.setCurrencyNational(remoteProfile.getCurrencyNational());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET currencyNational = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getCurrencyNational());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                // Same null rule as the per-country allowance above, but compared
                // case-sensitively.
                if (localProfile.getCODcurrencyMap() != null && remoteProfile.getCODcurrencyMap() != null && !localProfile.getCODcurrencyMap().equals(remoteProfile.getCODcurrencyMap())) {
                    localProfile.setCODcurrencyMap(remoteProfile.getCODcurrencyMap());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET CODcurrencyMap = ? WHERE uniqueServerUID = ?");
                    stmt.setString(1, remoteProfile.getCODcurrencyMap());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                // Runs on every merge while abroad shipping is allowed, whether or not the list
                // changed and without adding a message: the local country array is rebuilt entry
                // by entry from the remote one, copying code and default flag, and the serialized
                // remote list is written to the row. The flag tested is the value just synced from
                // the remote profile.
                if (localProfile.getAbroadShippingAllowed()) {
                    localProfile.setCountriesAllowedArray(new Country[]{});
                    for (Country cr : remoteProfile.getCountriesAllowedArray()) {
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
                ////////////////////////// FEATURES //////////////////////////
                if (localProfile.getFeatureAutoimport() != remoteProfile.getFeatureAutoimport()) {
                    localProfile.setFeatureAutoimport(remoteProfile.getFeatureAutoimport());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET featureAutoimport = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getFeatureAutoimport());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getFeatureVehicleSelection() != remoteProfile.getFeatureVehicleSelection()) {
                    localProfile.setFeatureVehicleSelection(remoteProfile.getFeatureVehicleSelection());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET featureVehicleSelection = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getFeatureVehicleSelection());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getFeaturePaletteManagementEnabled() != remoteProfile.getFeaturePaletteManagementEnabled()) {
                    localProfile.setFeaturePaletteManagementEnabled(remoteProfile.getFeaturePaletteManagementEnabled());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET featurePaletteManagementEnabled = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getFeaturePaletteManagementEnabled());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                ////////////////////////// PAYMENTS //////////////////////////
                if (!localProfile.getPaymentCODDefaultOption().equals(remoteProfile.getPaymentCODDefaultOption())) {
                    localProfile.setPaymentCODDefaultOption(remoteProfile.getPaymentCODDefaultOption());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET paymentCODDefaultOption = ? WHERE uniqueServerUID = ?");
                    stmt.setString(1, remoteProfile.getPaymentCODDefaultOption());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getPaymentCODCashAllowed() != remoteProfile.getPaymentCODCashAllowed()) {
                    localProfile.setPaymentCODCashAllowed(remoteProfile.getPaymentCODCashAllowed());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET paymentCODCashAllowed = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getPaymentCODCashAllowed());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getPaymentViamoAllowed() != remoteProfile.getPaymentViamoAllowed()) {
                    localProfile.setPaymentViamoAllowed(remoteProfile.getPaymentViamoAllowed());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET paymentViamoAllowed = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getPaymentViamoAllowed());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getPaymentCreditCardAllowed() != remoteProfile.getPaymentCreditCardAllowed()) {
                    localProfile.setPaymentCreditCardAllowed(remoteProfile.getPaymentCreditCardAllowed());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET paymentCreditCardAllowed = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getPaymentCreditCardAllowed());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getPaymentReturnCashCRCAllowed() != remoteProfile.getPaymentReturnCashCRCAllowed()) {
                    localProfile.setPaymentReturnCashCRCAllowed(remoteProfile.getPaymentReturnCashCRCAllowed());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET paymentReturnCashCRCAllowed = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getPaymentReturnCashCRCAllowed());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                
                // OPTIONS
                if (localProfile.getOptionRef1COD() != remoteProfile.getOptionRef1COD()) {
                    localProfile.setOptionRef1COD(remoteProfile.getOptionRef1COD());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET optionRef1COD = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getOptionRef1COD());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                
                if (localProfile.getAllowImportExtensionsCE01() != remoteProfile.getAllowImportExtensionsCE01()) {
                    localProfile.setAllowImportExtensionsCE01(remoteProfile.getAllowImportExtensionsCE01());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET allowImportExtensionsCE01 = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getAllowImportExtensionsCE01());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getPrintRoutingLabelOnSticker() != remoteProfile.getPrintRoutingLabelOnSticker()) {
                    localProfile.setPrintRoutingLabelOnSticker(remoteProfile.getPrintRoutingLabelOnSticker());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET printRoutingLabelOnSticker = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getPrintRoutingLabelOnSticker());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getEnableRoutingWebService() != remoteProfile.getEnableRoutingWebService()) {
                    localProfile.setEnableRoutingWebService(remoteProfile.getEnableRoutingWebService());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET enableRoutingWebService = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getEnableRoutingWebService());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                
                ////////////// CONFIGURATION PROFILE //////////////
                if (localProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes() != remoteProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes()) {
                    localProfile.getWorkspaceConfigurationProfile().setPrintDelyListWithoutBarcodes(remoteProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET printDelyListWithoutBarcodes = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getWorkspaceConfigurationProfile().getPrintDelyListWithoutBarcodes());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                if (localProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes() != remoteProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes()) {
                    localProfile.getWorkspaceConfigurationProfile().setPrintMiniReportWithoutBarcodes(remoteProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes());
                    stmt = connection.prepareStatement("UPDATE UserProfile SET printMiniReportWithoutBarcodes = ? WHERE uniqueServerUID = ?");
                    stmt.setBoolean(1, remoteProfile.getWorkspaceConfigurationProfile().getPrintMiniReportWithoutBarcodes());
                    stmt.setString(2, uniqueServerUID);
                    stmt.executeUpdate();
                    stmt.close();
                    info.add(String.format(Messages.DBHandlerUserProfile_145, localProfile.getName()));
                }
                
                // A remote profile without password protection clears the protection of the local
                // one through resetPassword, which uses its own connection.
                if (remoteProfile.getPasswordProtected() == false && localProfile.getPasswordProtected()) {
                    resetPassword(localProfile);
                    info.add(String.format(Messages.DBHandlerUserProfile_19, localProfile.getName()));
                }
            }
        } catch (Exception e) {
            // The exception is logged after a quiet rollback; messages collected before it are
            // still returned below.
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }

        // Duplicates are dropped while keeping the order of first appearance, e.g. [A, B, A]
        // becomes [A, B].
        List<String> messages = new ArrayList<String>();
        for (String s : info) {
            if (!messages.contains(s)) {
                messages.add(s);
            }
        }

        return messages;
    }

    /**
     * On a client, deletes every TrackingSerie row with this profile's uniqueServerUID and reloads
     * the tracking-series handler so its cache matches; on other application kinds it does
     * nothing. Errors are logged and not passed on, so the profile change that triggered this
     * stays written.
     */
    private void deleteAllTrackingSeriesForProfile(UserProfile profile) {
        if (AppUtils.isClient()) {
            try {
                // Quotes are doubled so the value stays inside the SQL string literal
                String uid = String.valueOf(profile.getUniqueServerUID()).replace("'", "''");
                DBDirect.getInstance().executeUpdate("DELETE FROM TrackingSerie WHERE uniqueServerUID='" + uid + "'");
                DataProvider.getInstance().getDBHandlerTrackingSeries().reload();
            } catch (Exception e) {
                AppUtils.getLogger().logException(e);
            }
        }
    }

    @Override
    public UserProfile cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException {
        if (initialize) {
            throw new XmlException(Messages.Error_OperationNotSupported);
        } else {
            return UserProfile.Factory.parse(record.xmlText());
        }
    }

    /**
     * Stores the image bytes as a Blob on the profile's row, but only when the profile's
     * configuration has printShipperLogo set. When that flag is off, or the write fails, an ERROR
     * response with code DBHUP04 is returned; failures are also logged.
     */
    public DBResponse saveLogoImage(byte[] imageData, UserProfile userProfile) {
        if (userProfile.getWorkspaceConfigurationProfile().getPrintShipperLogo()) {
            Connection connection = null;
            try {
                connection = DataSourceManager.getConnection();
                connection.setAutoCommit(true);
                PreparedStatement ps = connection.prepareStatement("UPDATE UserProfile SET shipperLogoImage = ? WHERE UID = ?");
                Blob blob = connection.createBlob();
                // Blob positions are 1-based in JDBC, so writing at 1 fills the blob from its
                // start.
                blob.setBytes(1, imageData);
                ps.setBlob(1, blob);
                ps.setInt(2, userProfile.getUID());
                ps.executeUpdate();
                return DBResponse.OK();
            } catch (Exception e) {
                SQLUtils.rollbackAndCloseQuietly(connection);
                AppUtils.getLogger().logException(e);
            } finally {
                SQLUtils.closeQuietly(connection);
            }
        }
        return new DBResponse(EDBResponseType.ERROR, String.format(Messages.DBHandlerUserProfile_4, "DBHUP04"));
    }

    /**
     * Returns the stored logo bytes for the profile's UID, or an empty array when the row is
     * missing, the column is null, or the read fails; failures are logged.
     */
    public byte[] getLogoImageData(UserProfile userProfile) {
        Connection connection = null;
        byte[] value = new byte[] { };
        try {
            connection = DataSourceManager.getConnection();
            connection.setAutoCommit(true);
            Statement s = connection.createStatement();
            ResultSet rs = s.executeQuery("SELECT shipperLogoImage FROM UserProfile WHERE UID = " + userProfile.getUID());
            if (rs.next()) {
                Blob blob = rs.getBlob(1);
                if (blob != null) {
                    // getBytes takes a 1-based start and an int length, so the whole blob is
                    // copied in one call, and free releases the blob's resources once the bytes
                    // are held.
                    value = blob.getBytes(1, (int) blob.length());
                    blob.free();
                }
            }
            s.close();
        } catch (Exception e) {
            SQLUtils.rollbackAndCloseQuietly(connection);
            AppUtils.getLogger().logException(e);
        } finally {
            SQLUtils.closeQuietly(connection);
        }
        return value;
    }

    /**
     * Chooses which profiles a handler loads: ADMIN for rows with administrator = true, USER for
     * the rest; both kinds leave out the system profile and invalidated rows.
     */
    public enum RecordType {
        ADMIN,
        USER
    }
}
