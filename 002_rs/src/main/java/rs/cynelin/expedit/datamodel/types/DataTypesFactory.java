/*
 * Builds XmlBeans record objects (shipments, packets, customers, user and reseller profiles,
 * workspace settings, licences, mail settings and smaller lookup records) from explicit field
 * values. Most record types have a no-argument creator that supplies defaults and passes them
 * positionally to a full-argument creator, which copies each value into a new instance and fills
 * nulls with empty strings, empty arrays or default enums. User, reseller and customer creators
 * replace the given postal code and city with a canonical PostalCode entry where one is found; a
 * customer fixed this way is also saved later by a background Eclipse Job. Defaults depend on
 * shared application state: the client, server or service role from AppUtils, the default country
 * from AppConfiguration, system variables and the static default printer name. The class also
 * clones records by an XML round trip and parses mailing profiles and update repository lists.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.CenterMandat;
import e10.CollectionInfo;
import e10.Country;
import e10.Customer;
import e10.EndOfTheDayReport;
import e10.EobdIntegrationTracking;
import e10.EventsLogEntry;
import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.MailSettings;
import e10.MerchandiseType;
import e10.Packet;
import e10.RecordCollection;
import e10.ResellerProfile;
import e10.SenderContact;
import e10.ServerMailingProfile;
import e10.ServerMessage;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShipmentService;
import e10.ShippingMandatLabel;
import e10.TrackingSerie;
import e10.UpdateRepositoriesList;
import e10.UpdateRepository;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EImportProfileType;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.EMultiReportCriteria;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Factory class providing XmlBeans
 */
public class DataTypesFactory {
	
	/**
	 * Host and port placed in the demo licence built by
	 * createDefaultDemoUserLicence(ECountryCode).
	 */
	public static final String DEFAULT_SERVER_HOST = "127.0.0.1";
	public static final int DEFAULT_SERVER_PORT = 8081;
	
	/**
	 * Mutable static that is set once by the static initializer below. createUserProfile() passes
	 * it as the default for autoNumberRangesAsignmentEnabled.
	 */
	public static boolean DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT = false;
	
	/*
	 * Static inits
	 */
	static {
		// Evaluated once when the class is loaded, so AppConfiguration must already be usable at
		// that point. The value is true only for a client whose default country is SLOVAKIA, and
		// later changes to the configuration do not update it.
		DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT = (AppUtils.isClient() && AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA); 
	}
	
	/*
	 * STRING CONSTANTS
	 */
	public static final String EMPTY = ""; 
	public static final String ZERO = "0";
	
	
	/**
	 * Private constructor
	 */
	private DataTypesFactory() {
		// empty
	}
	
	/*
	 * EndOfTheDayReport record - CREATORS
	 */
	public final static EndOfTheDayReport createEndOfTheDayReport() {
		// A single timestamp is used for both the print and the delivery time, so the two fields
		// of a fresh report are equal.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		// Defaults: UID 0, no multi-report, criteria NONE, every flag false and every counter
		// zero.
		return createEndOfTheDayReport(0, false, EMultiReportCriteria.NONE, timestamp, timestamp, false, false, false, 0, 0, 0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Copies each argument into a new report. Both timestamps are converted with
	 * SQLUtils.createCalendar. The criteria enum is stored by its getEnumName() string, so
	 * multiReportCriteria must not be null.
	 */
	public final static EndOfTheDayReport createEndOfTheDayReport(int UID, boolean multiReport, EMultiReportCriteria multiReportCriteria, Timestamp printTimestamp, Timestamp deliveryTimestamp, boolean deliveredToServer, boolean serverConfirmed, boolean rangeWarningLevelReached, int rangeAvailableNumbers, int numberOfShipments, int numberOfParcels, int numberOfParcelsInvalidated, int totalWarningLevel, int totalPalettesEuro, int totalPalettesCommon, int totalPalettesThermo) {
		
		EndOfTheDayReport i = EndOfTheDayReport.Factory.newInstance();
		i.setUID(UID);
		i.setMultiReport(multiReport);
		i.setMultiReportCriteria(multiReportCriteria.getEnumName());
		i.setPrintTimestamp(SQLUtils.createCalendar(printTimestamp));
		i.setDeliveryTimestamp(SQLUtils.createCalendar(deliveryTimestamp));
		i.setDeliveredToServer(deliveredToServer);
		i.setServerConfirmed(serverConfirmed);
		i.setRangeWarningLevelReached(rangeWarningLevelReached);
		i.setRangeAvailableNumbers(rangeAvailableNumbers);
		i.setNumberOfShipments(numberOfShipments);
		// The numberOfParcels argument fills the NumberOfParcelsValid field; invalidated parcels
		// are counted separately in the next field.
		i.setNumberOfParcelsValid(numberOfParcels);
		i.setNumberOfParcelsInvalidated(numberOfParcelsInvalidated);
		i.setTotalWarningLevel(totalWarningLevel);
		i.setTotalPalettesEuro(totalPalettesEuro);
		i.setTotalPalettesCommon(totalPalettesCommon);
		i.setTotalPalettesThermo(totalPalettesThermo);
		return i;
	}
 
	/*
	 * EobdIntegrationTracking record - CREATORS
	 */
	public final static EobdIntegrationTracking createEobdIntegrationTracking(
			int uid,
			String userUniqueServerUID,
			int userCargoNetID,
			String userName,
			int billingCenter,
			int serviceCenter,
			int cifVersion,
			int numberOfShipments,
			int numberOfParcelsValid,
			String integratorGroupID,
			String integratorGroupDisplayName,
			String integratorGroupFieldName,
			String integratorGroupProcessingTime,
			Timestamp eobdDeliveryTimestamp,
			Timestamp eobdQueuedTimestamp,
			String eobdQueuedFileName,
			String eobdProcessedFileName,
			boolean processed,
			int processedStatus) {
		
		// Plain field-by-field copy. No string is replaced when null, and both timestamps go
		// through SQLUtils.createCalendar.
		EobdIntegrationTracking et = EobdIntegrationTracking.Factory.newInstance();
		et.setUID(uid);
		et.setUserUniqueServerUID(userUniqueServerUID);
		et.setUserCargoNetID(userCargoNetID);
		et.setUserName(userName);
		et.setBillingCenter(billingCenter);
		et.setServiceCenter(serviceCenter);
		et.setCifVersion(cifVersion);
		et.setNumberOfShipments(numberOfShipments);
		et.setNumberOfParcelsValid(numberOfParcelsValid);
		et.setIntegratorGroupID(integratorGroupID);
		et.setIntegratorGroupDisplayName(integratorGroupDisplayName);
		et.setIntegratorGroupFieldName(integratorGroupFieldName);
		et.setIntegratorGroupProcessingTime(integratorGroupProcessingTime);
		et.setEobdDeliveryTimestamp(SQLUtils.createCalendar(eobdDeliveryTimestamp));
		et.setEobdQueuedTimestamp(SQLUtils.createCalendar(eobdQueuedTimestamp));
		et.setEobdQueuedFileName(eobdQueuedFileName);
		et.setEobdProcessedFileName(eobdProcessedFileName);
		et.setProcessed(processed);
		et.setProcessedStatus(processedStatus);
		
		return et;
	}	
	
	
	/*
	 * ImportDataProfile record - CREATORS
	 */
	public final static ImportDataProfile createImportDataProfile() {
		// Defaults: a SHIPMENT profile with the localized default name, code page CP1250, ';' as
		// separator, no header row, not the default profile and no column connections.
		return createImportDataProfile(0, EImportProfileType.SHIPMENT, Messages.DataTypesHelper_4, ECodePage.CP1250, ';', false, false, null);
	}
	
	/**
	 * Profile type and code page are stored by Java enum name(), so both must be non-null. The
	 * connections array is attached as the profile's column mapping.
	 */
	public final static ImportDataProfile createImportDataProfile(int UID, EImportProfileType profileType, String name, ECodePage codePage, char separatorChar, boolean isFirstRowHeader, boolean isDefault, ImportDataProfileConnection[] connections) {
		ImportDataProfile p = ImportDataProfile.Factory.newInstance();		
		p.setUID(UID);
		p.setProfileType(profileType.name());
		p.setDefault(isDefault);
		p.setName(name);
		p.setCodePage(codePage.name());
		p.setSeparatorChar(separatorChar);
		p.setFirstRowIsHeader(isFirstRowHeader);
		// A null connections argument becomes an empty array, so a new profile has a connection
		// array even when no mapping exists yet.
		if (connections == null) {
			p.setConnectionArray(new ImportDataProfileConnection[0]);
		}
		else {
			p.setConnectionArray(connections);
		}
		
		return p;
	}
	
	/**
	 * ordinalNr places the connection within its profile's list of columns. virtualColumn together
	 * with virtualColumnValue describes a column that is taken from a fixed value and not from an
	 * external field.
	 */
	public final static ImportDataProfileConnection createImportDataProfileConnection(int UID, String externalFieldTitle, String externalFieldID, String expeditFieldID, boolean virtualColumn, String virtualColumnValue, int ordinalNr) {
		ImportDataProfileConnection c = ImportDataProfileConnection.Factory.newInstance();
		c.setUID(UID);
		c.setOrdinalNr(ordinalNr);
		c.setExternalFieldTitle(externalFieldTitle);
		c.setExternalFieldID(externalFieldID);
		c.setExpeditFieldID(expeditFieldID);
		c.setVirtualColumn(virtualColumn);
		c.setVirtualColumnValue(virtualColumnValue);
		return c;
	}	
	
	
	/*
	 * RecordCollection record - CREATORS
	 */
	public final static RecordCollection createRecordCollection(UserProfile userProfile, EBackupDataType dataType, EBackupDataMode dataMode, Calendar exportDate, Calendar exportContentFrom, Calendar exportContentTo) {
		// The collection's UUID and user name come from userProfile, so userProfile must be
		// non-null. Data type and mode are stored by getEnumName().
		RecordCollection rc = RecordCollection.Factory.newInstance();
		rc.setUUID(userProfile.getUniqueServerUID());
		
		CollectionInfo c = rc.addNewCollectionInfo();
		c.setUserName(userProfile.getName());
		c.setContentType(dataType.getEnumName());
		c.setContentMode(dataMode.getEnumName());
		// A null export date falls back to SQLUtils.createCalendar() with no argument. Null range
		// bounds get SQLUtils.createNullCalendar() instead, so an unbounded export still has both
		// range fields set.
		c.setExportDate(exportDate == null ? SQLUtils.createCalendar() : exportDate);
		c.setExportContentFrom(exportContentFrom == null ? SQLUtils.createNullCalendar() : exportContentFrom);
		c.setExportContentTo(exportContentTo == null ? SQLUtils.createNullCalendar() : exportContentTo);
		
		return rc;
	}
	
	
	/*
	 * UserProfile record - CREATORS
	 */
	public final static UserProfile createUserProfile() {
		
		// One timestamp serves as both the creation and the last-modified time of the new profile.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		
		// Arguments are positional and must follow the full creator's parameter order exactly.
		// Notable defaults: canInstallUpdates, password protection and address book editing are
		// true; billing center and label are 1; serviceCenter and cargoNetID are -1;
		// currencyNational is true; countriesAllowed and codCurrencyMap are null. Name, postal
		// code and city are all empty and the user is neither system nor administrator, so the
		// full creator takes its "all empty" branch and performs no postal lookup and logs
		// nothing.
		UserProfile userProfile = createUserProfile(0, "", "", false, false, false, false, 0, false, false, true, false, false, false, false, "", "", "", "", "", true, false, true, "", 1, 1, -1, -1, "", "", "", "", "", "", "", AppConfiguration.getInstance().getDefaultCountryCode(), "", "", "", "", "", ENotificationType.NONE, "000-0000000000000-00",
									 timestamp, timestamp, false, "", true, null, null,
									 true, // eobdIncludeInvalidatedShipments - "true" as default 
									 false, // featureAutoimport - "false" as default
									 false, // featureVehicleSelection - "false" as default
									 false, // featurePaletteManagementEnabled - "false" as default
									 DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT, // autoNumberRangesAsignmentEnabled - "true" for Slovakia only,
									 0, // autoNumberRangesRequestedToday
									 3000, // autoNumberRangesDailyAllowance
									 false, // paymentViamoAllowed - by default set to "false"
									 false, // paymentCreditCardAllowed - by default set to "false"
									 false, // paymentReturnCashCRCAllowed - by default set to "false"
									 false, // optionRef1COD - by default set to "false"
									 "", // initial stats_clientVersion 
									 "", // initial stats_clientOS
									 null, // initial stats_lastReportSent
									 0, // stats_trkNumbersAvailable
									 0, // stats_trkWarningLevel
									 0,
									 false,
									 createWorkspaceConfigurationProfile() // default workspace configuration
									 );
		
		// only on server
		if (AppUtils.isServer() && AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA) {
			// Only a server with default country SLOVAKIA replaces the empty allowance with the
			// SVCS_PER_COUNTRY_ALLOWANCE system variable; on any other setup the value stays "".
			userProfile.setAbroadServicePerDestCountryAllowance(DBHandlerSysVars.getSysVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE));
		}
		
		return userProfile;
	}
	
	/**
	 * Copies the arguments into a new UserProfile. Null contact person, house number, phone, fax,
	 * GSM, e-mail, bank account and COD map become EMPTY, a null notification type becomes NONE,
	 * and a null workspace profile is replaced by a default one. Postal data is normalized against
	 * PostalCode lookups, except for system and administrator accounts. countryCode must be
	 * non-null.
	 */
	public final static UserProfile createUserProfile(int UID, String uniqueServerUID, String uniqueResellerUID, boolean system, boolean administrator, boolean isPoweruser, boolean networkMode, int networkUsersCount, boolean canEditAccounts, boolean canEditSettings, boolean canInstallUpdates, boolean confirmed, boolean blocked, boolean invalidated, boolean deliveredToClient, String PIB, String clID1, String clID2, String groupName,
			String password, boolean isPasswordProtected, boolean emailSendEnabled, boolean canEditAddressBook, String editAddresspassword,
			int billingCenter, int billingLabel, int serviceCenter, int cargoNetID, 
			String name, String displayName, String contactPerson, String address, String addressHouseNr, String postalCode, String city, ECountryCode countryCode, String phoneNr, String faxNr, String gsmTel, String email, String email2, ENotificationType notificationType, String bankAccoutID, 
			Timestamp createTimestamp, Timestamp lastEditTimestamp, boolean abroadShippingAllowed, String abroadServicePerDestCountryAllowance, boolean currencyNational, String countriesAllowed, String codCurrencyMap,
			boolean eobdIncludeInvalidatedShipments, boolean featureAutoimport, boolean featureVehicleSelection,
			boolean featurePaletteManagementEnabled, boolean autoNumberRangesAsignmentEnabled,				 
			int autoNumberRangesRequestedToday, int autoNumberRangesDailyAllowance,
			boolean paymentViamoAllowed, boolean paymentCreditCardAllowed, boolean paymentReturnCashCRCAllowed,
			boolean optionRef1COD, 
			String stats_clientVersion, String stats_clientOS, Timestamp stats_lastReportSent, 
			int stats_trkNumbersAvailable, int stats_trkWarningLevel,
			int addressBookShared_UID,
			boolean autoImportEnabled,
			WorkspaceConfigurationProfile workspaceConfigurationProfile) {
		
		UserProfile p = UserProfile.Factory.newInstance();
		// Business contract acceptance always starts as false; no parameter controls it.
		p.setAcceptedBusinessContract(false);
		p.setUID(UID);
		p.setUniqueServerUID(uniqueServerUID);
		p.setUniqueResellerUID(uniqueResellerUID);
		p.setSystem(system);
		p.setAdministrator(administrator);
		p.setIsPoweruser(isPoweruser);
		p.setNetworkMode(networkMode);
		p.setNetworkUsersCount(networkUsersCount);
		p.setCanEditAccounts(canEditAccounts);
		p.setCanEditSettings(canEditSettings);
		p.setCanInstallUpdates(canInstallUpdates);
		p.setConfirmed(confirmed);
		p.setBlocked(blocked);
		p.setInvalidated(invalidated);
		p.setDeliveredToClient(deliveredToClient);
		p.setPIB(PIB);
		p.setClID1(clID1);
		p.setClID2(clID2);
		p.setDateCreated(SQLUtils.createCalendar(createTimestamp));
		p.setDateLastModified(SQLUtils.createCalendar(lastEditTimestamp));
		p.setPassword(password);
		p.setPasswordProtected(isPasswordProtected);
		p.setEmailSendEnabled(emailSendEnabled);
		p.setCanEditAddressBook(canEditAddressBook);
		p.setEditAddresspassword(editAddresspassword);
		p.setUserGroupName(groupName);
		p.setAbroadShippingAllowed(abroadShippingAllowed);
		p.setAbroadServicePerDestCountryAllowance(abroadServicePerDestCountryAllowance);
		p.setCurrencyNational(currencyNational);
		// The allowed countries arrive as one serialized string and are turned into an array by
		// DataTypesUtils.deserializeCountriesArray.
		p.setCountriesAllowedArray(DataTypesUtils.deserializeCountriesArray(countriesAllowed));
		p.setCODcurrencyMap(codCurrencyMap == null ? EMPTY : codCurrencyMap);
		p.setBillingCenter(billingCenter);
		p.setBillingLabel(billingLabel);
		p.setServiceCenter(serviceCenter);
		p.setCargoNetID(cargoNetID);
		p.setName(name);
		p.setDisplayName(displayName);
		p.setContactPerson(contactPerson != null ? contactPerson : EMPTY);
		p.setAddress(address);
		p.setAddrHouseNr(addressHouseNr != null ? addressHouseNr : EMPTY);
		
		/*
		 * ZIP CODE AUTO-FIX SYSTEM - administrators and systems get no postal data
		 */
		if (administrator || system) {
			// system or administrator without validation
			p.setPostalCode("");
			// System and administrator accounts skip the postal lookup and get a blank postal
			// code, suffix and city, whatever values were passed in.
			p.setPostalCodeWithSuffix("");
			p.setCity("");
		}
		else {
			// special case: empty name, postal code and city
			if ("".equals(name) && "".equals(postalCode) && "".equals(city)) {
				// All three values empty, as produced by the no-argument creator, means there is
				// nothing to look up; the fields stay blank and nothing is logged.
				p.setPostalCode("");
				p.setPostalCodeWithSuffix("");
				p.setCity("");
			}
			else {
				// Looks up the postal code and city as a pair. A match supplies the canonical
				// postal code, subarea code (stored as the suffix) and city.
				PostalCode obj = PostalCode.getPostalCode(postalCode, city);
				if (obj == null) {
					// A pair that does not match is always logged as an error tagged DTF001,
					// including the given values, cargoNetID and unique server UID, before any
					// auto-fix is tried.
					String msg = String.format("[DTF001] INVALID ZIP CODE: %s, %s FOR USER %s, %d (UID: %s)", postalCode, city, name, cargoNetID, uniqueServerUID);
					AppUtils.getLogger().logError(msg, true);
						
					// Second attempt using only the postal code. If it succeeds, that entry's city
					// replaces the given city and the change is logged as a warning.
					PostalCode fix = PostalCode.getPostalCodeObject(postalCode);
					if (fix != null) {
						msg = "[DTF001] AUTOFIXED TO: " + fix.getPostalCode() + ", " + fix.getCity();						
						AppUtils.getLogger().logWarning(msg, true);
						p.setPostalCode(fix.getPostalCode());
						p.setPostalCodeWithSuffix(fix.getSubareaCode());
						p.setCity(fix.getCity());
					}
					else {
						// Neither lookup matched, so the given postal code and city are kept and
						// the suffix stays blank.
						p.setPostalCode(postalCode);
						p.setPostalCodeWithSuffix("");
						p.setCity(city);
					}
				}
				else {
					p.setPostalCode(obj.getPostalCode());
					p.setPostalCodeWithSuffix(obj.getSubareaCode());
					p.setCity(obj.getCity());
				}
			}
		}
		
		// Stored by enum name(); a null countryCode fails here.
		p.setCountryCode(countryCode.name());
		p.setPhoneNr(phoneNr != null ? phoneNr : EMPTY);
		p.setFaxNr(faxNr != null ? faxNr : EMPTY);
		p.setGsmTel(gsmTel != null ? gsmTel : EMPTY);
		p.setEmail(email != null ? email : EMPTY);
		p.setEmail2(email2 != null ? email2 : EMPTY);
		// A null notification type is stored as NONE's name.
		p.setNotificationType(notificationType == null ? ENotificationType.NONE.name() : notificationType.name());
		p.setBankAccoutID(bankAccoutID != null ? bankAccoutID : EMPTY);
		
		p.setEobdIncludeInvalidatedShipments(eobdIncludeInvalidatedShipments);
		p.setFeatureAutoimport(featureAutoimport);
		p.setFeatureVehicleSelection(featureVehicleSelection);
		p.setFeaturePaletteManagementEnabled(featurePaletteManagementEnabled);
		
		p.setAutoNumberRangesAsignmentEnabled(autoNumberRangesAsignmentEnabled);
		p.setAutoNumberRangesRequestedToday(autoNumberRangesRequestedToday);
		p.setAutoNumberRangesDailyAllowance(autoNumberRangesDailyAllowance);
		p.setPaymentViamoAllowed(paymentViamoAllowed);
		p.setPaymentCreditCardAllowed(paymentCreditCardAllowed);
		p.setPaymentReturnCashCRCAllowed(paymentReturnCashCRCAllowed);
		p.setOptionRef1COD(optionRef1COD);
				
		/*
		 * Stats params
		 */
		p.setStatsClientVersion(stats_clientVersion);
		p.setStatsClientOS(stats_clientOS);
		// A null last-report time becomes SQLUtils.createNullCalendar(); otherwise the timestamp
		// is converted normally.
		if (stats_lastReportSent == null) {
			p.setStatsLastReportSent(SQLUtils.createNullCalendar());
		}
		else {
			p.setStatsLastReportSent(SQLUtils.createCalendar(stats_lastReportSent));
		}
		p.setStatsTrkNumbersAvailable(stats_trkNumbersAvailable);
		p.setStatsTrkWarningLevel(stats_trkWarningLevel);		
		
		p.setAddressBookSharedUID(addressBookShared_UID);
		p.setAutoImportEnabled(autoImportEnabled);
		// A null workspace profile is replaced by createWorkspaceConfigurationProfile(), which
		// reads the current default printer name and the configured country.
		p.setWorkspaceConfigurationProfile(workspaceConfigurationProfile == null ? createWorkspaceConfigurationProfile() : workspaceConfigurationProfile);
		
		return p;
	}
	
	/*
	 * ResellerProfile record - CREATORS
	 */
	public final static ResellerProfile createResellerProfile() {
		// Defaults: every text field is empty, billing and service center are -1, the country is
		// the configured default and the created and modified times are equal. lastName,
		// postalCode and city are empty, so the postal lookup is skipped.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		return createResellerProfile(0, "", false, false, "", "", "", "", "", "", 
				                     -1, -1, 
				                     "", "", "",
				                     "", "", "", AppConfiguration.getInstance().getDefaultCountryCode(), "", "", "", "", "",
				                     "000-0000000000000-00", 
				                     "", // initial empty description
				                     timestamp, timestamp);
	}
	
	/**
	 * Copies the arguments into a new ResellerProfile. Unique UID, reseller and custom IDs, group,
	 * region, house number, contact fields, description and bank account become EMPTY when null.
	 * Username, password, first and last name and address are stored as given. Postal data follows
	 * the same lookup and auto-fix steps as user profiles, with no system or administrator bypass.
	 */
	public final static ResellerProfile createResellerProfile(int UID, String uniqueServerUID, boolean blocked, boolean invalidated, String resellerID, String customID, String groupName, String regionName, String username, String password,
			int billingCenter, int serviceCenter, 
			String firstName, String lastName, String address, String addressHouseNr, String postalCode, String city, ECountryCode countryCode, String phoneNr, String faxNr, String gsmTel, String email, String email2, String bankAccoutID, String description,
			Timestamp createTimestamp, Timestamp lastEditTimestamp) {
		
		ResellerProfile p = ResellerProfile.Factory.newInstance();
		p.setUID(UID);
		p.setUniqueServerUID(uniqueServerUID != null ? uniqueServerUID : EMPTY);
		p.setBlocked(blocked);
		p.setInvalidated(invalidated);
		p.setResellerID(resellerID != null ? resellerID : EMPTY);
		p.setCustomID(customID != null ? customID : EMPTY);
		p.setGroupName(groupName != null ? groupName : EMPTY);
		p.setRegionName(regionName != null ? regionName : EMPTY);
		p.setUsername(username);
		p.setPassword(password);
		p.setBillingCenter(billingCenter);
		p.setServiceCenter(serviceCenter);
		p.setFirstName(firstName);
		p.setLastName(lastName);
		p.setAddress(address);
		p.setAddrHouseNr(addressHouseNr != null ? addressHouseNr : EMPTY);
		
		// special case: empty last name, postal code and city
		if ("".equals(lastName) && "".equals(postalCode) && "".equals(city)) {
			// All of last name, postal code and city empty means nothing to look up, so the postal
			// fields stay blank.
			p.setPostalCode("");
			p.setPostalCodeWithSuffix("");
			p.setCity("");
		}
		else {
			// Pair lookup of postal code and city. On a match, the canonical code, subarea code
			// and city replace the inputs.
			PostalCode obj = PostalCode.getPostalCode(postalCode, city);			
			if (obj == null) {
					// An invalid pair is logged as an error tagged DTF008 with the reseller's
					// names and UID.
					String msg = String.format("[DTF008] INVALID ZIP CODE: %s, %s FOR RESELLER %s, %s (UID: %s)", postalCode, city, lastName, firstName, uniqueServerUID);
					AppUtils.getLogger().logError(msg, true);
					
					// Fallback lookup by postal code alone; a hit overrides the city and logs a
					// warning.
					PostalCode fix = PostalCode.getPostalCodeObject(postalCode);
					if (fix != null) {
						msg = "[DTF008] AUTOFIXED TO: " + fix.getPostalCode() + ", " + fix.getCity();						
						AppUtils.getLogger().logWarning(msg, true);
						p.setPostalCode(fix.getPostalCode());
						p.setPostalCodeWithSuffix(fix.getSubareaCode());
						p.setCity(fix.getCity());
					}
					else {
						// No lookup matched, so the given values are kept with an empty suffix.
						p.setPostalCode(postalCode);
						p.setPostalCodeWithSuffix("");
						p.setCity(city);
					}
			}	
			else {
					// Canonical values from the matched pair lookup.
					p.setPostalCode(obj.getPostalCode());
					p.setPostalCodeWithSuffix(obj.getSubareaCode());
					p.setCity(obj.getCity());
			}
		}
		
		// Enum name() storage, so countryCode must be non-null.
		p.setCountryCode(countryCode.name());
		p.setPhoneNr(phoneNr != null ? phoneNr : EMPTY);
		p.setFaxNr(faxNr != null ? faxNr : EMPTY);
		p.setGsmTel(gsmTel != null ? gsmTel : EMPTY);
		p.setEmail(email != null ? email : EMPTY);
		p.setEmail2(email2 != null ? email2 : EMPTY);
		p.setDescription(description != null ? description : EMPTY);
		// Creation and modification times are converted with SQLUtils.createCalendar, with no null
		// fallback.
		p.setDateCreated(SQLUtils.createCalendar(createTimestamp));
		p.setDateLastModified(SQLUtils.createCalendar(lastEditTimestamp));
		return p;
	}	
	
	/*
	 * default printer name
	 */
	private static String DEFAULT_PRINTER_NAME = EMPTY;
	
	/**
	 * Sets default printer name
	 *  
	 * @param defaultPrinterName default printer name
	 */
	public static void setDefaultPrinterName(String defaultPrinterName) {
		// Changes class-wide state. Only profiles built afterwards by the no-argument
		// createWorkspaceConfigurationProfile() pick up the new name; existing profiles are not
		// changed.
		DEFAULT_PRINTER_NAME = defaultPrinterName;
	}
	
	/**
	 * Retrieves default printer name
	 * 
	 * @return default printer name
	 */
	public static String getDefaultPrinterName() {
		// Returns the last value passed to setDefaultPrinterName, or EMPTY if it was never set.
		return DEFAULT_PRINTER_NAME;
	}
		
	/*
	 * WorkspaceConfigurationProfile record - CREATORS
	 */
	public final static WorkspaceConfigurationProfile createWorkspaceConfigurationProfile() {
		// All three printer names take DEFAULT_PRINTER_NAME; when that is empty, the full creator
		// replaces each with the system's default printer. Other defaults: A4 stickers from the
		// main tray, report 2 copies, delivery list 2, mini report 1, Ref1 auto-increment length
		// 4, auto-merge only for BOSNIA, PERMANENT connectivity, the all-users data folder as
		// files folder, and 90-day FULL weekly backups. The null backup folder is later derived
		// from the files folder; a null service-statistics value and null mail settings get
		// defaults.
		return createWorkspaceConfigurationProfile(0, 
										   "DEFAULT", // sticker design type
										   DataTypesFactory.DEFAULT_PRINTER_NAME,
										   DataTypesFactory.DEFAULT_PRINTER_NAME,
										   DataTypesFactory.DEFAULT_PRINTER_NAME,
										   false, // printerPDFStickers
										   false, // printerPDFReport
										   false, // printerPDFMiniReport
										   false, // printShipperLogo
										   EPrintStickersFormat.A4,
										   EPrinterMediaTray.MAIN.getEnumName(),
										   false, // no sticker rotation 180 deg
										   true, // printReferenceNr1
										   false, // printMiniLabels
										   true, // printReport
										   2, // printReportCopies
										   false, // printReportDelyList
										   2, // printReportDelyListCopies
										   false, // printMiniReport
										   1, // printMiniReportCopies
										   true, // printPauseAfterStickers
										   false, // printCancelIfOptionNotSupported
										   false, // printInformUserWhenFinished
										   false, // printDelyListWithoutBarcodes
										   false, // printMiniReportWithoutBarcodes
										   true, // editorsHighlightActiveField
										   true, // editorsUseEnterBtnAsTab
										   true, // editorsUseFancySaving
										   true, // editorCustomerSaveOpensNew
										   true, // editorShipmentSaveOpensNew
										   false, // editorShipmentReference1PerParcel
										   false, // editorShipmentSavePrintsSticker
										   false, // editorShipmentKeepReceiver
										   false, // editorShipmentKeepReference1
										   false, // editorShipmentKeepReference2
										   false, // editorShipmentKeepReference3
										   false, // editorShipmentKeepServices
										   "", // editorShipmentKeepServicesList
										   false, // editorShipmentKeepVehicle
										   false, // editorShipmentKeepNumberOfPackets
										   false, // editorShipmentKeepBillBaseType
										   false, // editorShipmentKeepBillBaseData
										   false, // editorAutoFillReference2FromContactPerson
										   false, // editorAutoActivateCOD
										   false, // editorAutoIncrementRef1
										   4, // editorAutoIncrementRef1FormatLength
										   "", // editorAutoIncrementRef1Prefix
										   false, // editorShipmentKeepCODValue
										   true, // editorShipmentKeepCODPaymentMethod
										   false, // importOptionProhibitDuplicateRef1
										   false, // importOptionProhibitDuplicateRef2
										   false, // importOptionProhibitDuplicateRef3
										   false, // importOptionMergeShipments
										   AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA, // autoMergeShipments - Bosnia only
										   EConnectivityType.PERMANENT,
										   true, // filesAskUserAlways
										   WorkspaceUtils.getAllUsersDataFolder().getAbsolutePath(),
										   true, // backupAddresses
										   true, // backupShipments
										   90,
										   EBackupDataMode.FULL,
										   EBackupDataTime.WEEKLY_ON_LOGOUT,
										   null,
											"",
											true, // autoImportAutoPrintStickers
											null,
											null
											);
		}
	
	/**
	 * Builds a WorkspaceConfigurationProfile from the given values, filling gaps as follows: empty
	 * printer names take the system default printer, a null backup mode or time gets a fixed enum,
	 * an empty backup folder is derived from the files folder, the auto-import folder is trimmed,
	 * and null service statistics and mail settings get defaults. printStickersFormat and
	 * connectionMode are stored by name() and must be non-null.
	 */
	public final static WorkspaceConfigurationProfile createWorkspaceConfigurationProfile(int UID, String stickerDesignType, 
																								  final String printerNameStickers,
																								  final String printerNameReport,
																								  final String printerNameMiniReport,
																								  boolean printerPDFStickers, boolean printerPDFReport, boolean printerPDFMiniReport,
																								  boolean printShipperLogo,
																								  EPrintStickersFormat printStickersFormat,
																								  final String printStickersMediaTray,
																								  boolean printStickersRotate180,
																								  boolean printReferenceNr1,
																								  boolean printMiniLabels,
																								  boolean printReport, int printReportCopies,
																								  boolean printReportDelyList, int printReportDelyListCopies,
																								  boolean printMiniReport, int printMiniReportCopies,
																								  boolean printPauseAfterStickers,
																								  boolean printCancelIfOptionNotSupported,
																								  boolean printInformUserWhenFinished,
																								  boolean printDelyListWithoutBarcodes,
																								  boolean printMiniReportWithoutBarcodes,
																								  boolean editorsHighlightActiveField,
																								  boolean editorsUseEnterBtnAsTab,
																								  boolean editorsUseFancySaving,
																								  boolean editorCustomerSaveOpensNew, boolean editorShipmentSaveOpensNew, boolean editorShipmentReference1PerParcel,
																								  boolean editorShipmentSavePrintsSticker,
																								  boolean editorShipmentKeepReceiver, boolean editorShipmentKeepReference1, boolean editorShipmentKeepReference2, boolean editorShipmentKeepReference3,
																								  boolean editorShipmentKeepServices, String editorShipmentKeepServicesList,
																								  boolean editorShipmentKeepVehicle, boolean editorShipmentKeepNumberOfPackets, boolean editorShipmentKeepBillBaseType, boolean editorShipmentKeepBillBaseData,
																								  boolean editorAutoFillReference2FromContactPerson,																								  
																								  boolean editorAutoActivateCOD,
																								  boolean editorAutoIncrementRef1, int editorAutoIncrementRef1FormatLength, String editorAutoIncrementRef1Prefix,
																								  boolean editorShipmentKeepCODValue, boolean editorShipmentKeepCODPaymentMethod,
																								  boolean importOptionProhibitDuplicateRef1, boolean importOptionProhibitDuplicateRef2, boolean importOptionProhibitDuplicateRef3, boolean importOptionMergeShipments,
																								  boolean autoMergeShipments,
																								  EConnectivityType connectionMode,
																								  boolean filesAskUserAlways, String filesDefaultFolder, 
																								  boolean backupAddresses, boolean backupShipments, int backupShipmentsMaxDays, EBackupDataMode backupMode, EBackupDataTime backupTime, String backupDefaultFolder, String autoImportDefaultFolder, boolean autoImportAutoPrintStickers,
																								  String svcSelectionStatsDoCo,
																								  MailSettings mailSettings
																								  ) {
		
		// Queried once per call, even when all three printer names are supplied. A null answer
		// becomes EMPTY, so a printer field is never set to null by the fallback.
		final String defaultPrinter = AppUtils.getDefaultPrinter();
		final String defaultPrinterName = defaultPrinter == null ? EMPTY : defaultPrinter;
		
		WorkspaceConfigurationProfile p = WorkspaceConfigurationProfile.Factory.newInstance();
		p.setUID(UID);
		p.setStickerDesignType(stickerDesignType);
		// Example: given "" for the sticker printer and a system default named "PrinterA", the
		// field becomes "PrinterA". With no system default it becomes "".
		p.setPrinterNameStickers(printerNameStickers == null || printerNameStickers.length() == 0 ? defaultPrinterName : printerNameStickers);
		p.setPrinterNameReport(printerNameReport == null || printerNameReport.length() == 0 ? defaultPrinterName : printerNameReport);
		p.setPrinterNameMiniReport(printerNameMiniReport == null || printerNameMiniReport.length() == 0 ? defaultPrinterName : printerNameMiniReport);
		p.setPrinterPDFStickers(printerPDFStickers);
		p.setPrinterPDFReport(printerPDFReport);
		p.setPrinterPDFMiniReport(printerPDFMiniReport);
		p.setPrintStickersFormat(printStickersFormat.name());
		p.setPrintStickersMediaTray(printStickersMediaTray);
		p.setPrintStickersRotate180(printStickersRotate180);
		p.setPrintReferenceNr1(printReferenceNr1);
		p.setPrintMiniLabels(printMiniLabels);
		p.setPrintReport(printReport);
		p.setPrintReportCopies(printReportCopies);
		p.setPrintReportDelyList(printReportDelyList);
		p.setPrintReportDelyListCopies(printReportDelyListCopies);
		p.setPrintMiniReport(printMiniReport);
		p.setPrintMiniReportCopies(printMiniReportCopies);
		p.setPrintShipperLogo(printShipperLogo);
		p.setPrintPauseAfterStickers(printPauseAfterStickers);
		p.setPrintCancelIfOptionNotSupported(printCancelIfOptionNotSupported);
		p.setPrintInformUserWhenFinished(printInformUserWhenFinished);
		p.setPrintDelyListWithoutBarcodes(printDelyListWithoutBarcodes);
		p.setPrintMiniReportWithoutBarcodes(printMiniReportWithoutBarcodes);
		p.setEditorsHighlightActiveField(editorsHighlightActiveField);
		p.setEditorsUseEnterBtnAsTab(editorsUseEnterBtnAsTab);
		p.setEditorsUseFancySaving(editorsUseFancySaving);
		p.setEditorCustomerSaveOpensNew(editorCustomerSaveOpensNew);
		p.setEditorShipmentSaveOpensNew(editorShipmentSaveOpensNew);
		p.setEditorShipmentReference1PerParcel(editorShipmentReference1PerParcel);
		p.setEditorShipmentSavePrintsSticker(editorShipmentSavePrintsSticker);
		
		// Keep flags decide which values the shipment editor carries over to the next new
		// shipment; each is stored exactly as passed.
		p.setEditorShipmentKeepNumberOfPackets(editorShipmentKeepNumberOfPackets);
		p.setEditorShipmentKeepReceiver(editorShipmentKeepReceiver);
		p.setEditorShipmentKeepReference1(editorShipmentKeepReference1);
		p.setEditorShipmentKeepReference2(editorShipmentKeepReference2);
		p.setEditorShipmentKeepReference3(editorShipmentKeepReference3);
		p.setEditorShipmentKeepBillBaseType(editorShipmentKeepBillBaseType);
		p.setEditorShipmentKeepBillBaseData(editorShipmentKeepBillBaseData);
		p.setEditorShipmentKeepServices(editorShipmentKeepServices);
		p.setEditorShipmentKeepServicesList(editorShipmentKeepServicesList);
		p.setEditorShipmentKeepVehicle(editorShipmentKeepVehicle);
		p.setEditorAutoFillReference2FromContactPerson(editorAutoFillReference2FromContactPerson);
		
		p.setEditorAutoActivateCOD(editorAutoActivateCOD);

		p.setEditorAutoIncrementRef1(editorAutoIncrementRef1);
		// Format length and prefix are stored as given, without range or null checks.
		p.setEditorAutoIncrementRef1FormatLength(editorAutoIncrementRef1FormatLength);
		p.setEditorAutoIncrementRef1Prefix(editorAutoIncrementRef1Prefix);
		
		p.setEditorShipmentKeepCODValue(editorShipmentKeepCODValue);
		p.setEditorShipmentKeepCODPaymentMethod(editorShipmentKeepCODPaymentMethod);
		
		p.setImportOptionProhibitDuplicateRef1(importOptionProhibitDuplicateRef1);
		p.setImportOptionProhibitDuplicateRef2(importOptionProhibitDuplicateRef2);
		p.setImportOptionProhibitDuplicateRef3(importOptionProhibitDuplicateRef3);
		p.setImportOptionMergeShipments(importOptionMergeShipments);
		
		p.setAutoMergeShipments(autoMergeShipments);
		
		// Connectivity is stored by enum name(); null fails here.
		p.setConnectionMode(connectionMode.name());
		
		p.setFilesAskUserAlways(filesAskUserAlways);
		// A null or empty files folder is stored as "", never as null.
		if (filesDefaultFolder != null && filesDefaultFolder.length() != 0) {
			p.setFilesDefaultFolder(filesDefaultFolder);
		}
		else {
			p.setFilesDefaultFolder("");
		}
		
		p.setBackupAddresses(backupAddresses);
		p.setBackupShipments(backupShipments);
		p.setBackupShipmentsMaxDays(backupShipmentsMaxDays);
		// A null backup mode falls back to FULL.
		if (backupMode == null) {
			p.setBackupMode(EBackupDataMode.FULL.getEnumName());
		}
		else {
			p.setBackupMode(backupMode.getEnumName());						
		}
		// A null backup time falls back to DAILY_ON_LOGOUT. The no-argument creator passes
		// WEEKLY_ON_LOGOUT explicitly, so this fallback applies only to callers that pass null.
		if (backupTime == null) {
			p.setBackupTime(EBackupDataTime.DAILY_ON_LOGOUT.getEnumName());
		}
		else {
			p.setBackupTime(backupTime.getEnumName());
		}
		// An explicit non-empty backup folder wins. Otherwise it is derived from the files folder
		// that was already stored above, so the files folder must be set before this step.
		if (backupDefaultFolder != null && backupDefaultFolder.length() != 0) {
			p.setBackupDefaultFolder(backupDefaultFolder);
		}
		else {
			String userFolder = p.getFilesDefaultFolder();
			if (userFolder != null && userFolder.length() > 0) {
				// Example: with a files folder of C:\Data on Windows, the backup folder becomes
				// C:\Data\backup. An empty files folder leaves the backup folder as "".
				p.setBackupDefaultFolder(userFolder + File.separator + "backup");
			}
			else {
				p.setBackupDefaultFolder("");
			}
		}
		
		// Only the auto-import folder is trimmed; null becomes "".
		if (autoImportDefaultFolder == null) {
			p.setAutoImportDefaultFolder("");
		}
		else {
			p.setAutoImportDefaultFolder(autoImportDefaultFolder.trim());
		}
		
		p.setAutoImportAutoPrintStickers(autoImportAutoPrintStickers);
		
		if (svcSelectionStatsDoCo == null) {
			// A null statistics value is stored as the fixed string "0:0".
			p.setSvcSelectionStatsDoCo("0:0");
		}
		else {
			p.setSvcSelectionStatsDoCo(svcSelectionStatsDoCo);
		}
		
		if (mailSettings == null) {
			// Null mail settings get a fresh createDefaultMailSettings() instance, whose contents
			// depend on whether this is a client.
			p.setMailSettings(createDefaultMailSettings());
		}
		else {
			p.setMailSettings(mailSettings);
		}
		
		return p;		
	}

	
	/*
	 * Customer record - CREATORS
	 */
	public final static Customer createCustomer() {
		// Defaults: cargoNetID -1, every text field empty, the configured country, notification
		// NONE, no COD-only restriction and no receiver services. Name, postal code and city are
		// empty, so no lookup runs and no save job is scheduled.
		return createCustomer(0, -1, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, 
				              AppConfiguration.getInstance().getDefaultCountryCode(), 
				              EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, ENotificationType.NONE, false, EMPTY, null, EMPTY);
	}
	
	/**
	 * Builds a Customer from the arguments. Postal data is checked only when the customer's
	 * country equals the configured default country. autoFixed becomes true only when the pair
	 * lookup fails and the postal-code-only lookup succeeds; in that case the corrected customer
	 * is saved later by a background job. countryCode must be non-null.
	 */
	public final static Customer createCustomer(int UID, int cargoNetID, String name, String displayName, String PIB, String companyNumber, String contactPerson, String address, String postalCode, String postalCodeWithSuffix, String city, ECountryCode countryCode, String phoneNr, String phoneNr2, String faxNr, String gsmTel, String email, String email2, ENotificationType notificationType, boolean cashOnDeliveryOnly, String bankAccoutID, EServiceCode[] receiverServices, String description) {
		boolean autoFixed = false;
		
		Customer c = Customer.Factory.newInstance();
		c.setUID(UID);
		c.setCargoNetID(cargoNetID);
		c.setName(name);
		c.setDisplayName(displayName);
		c.setPIB(PIB);
		c.setCompanyNumber(companyNumber);
		c.setContactPerson(contactPerson != null ? contactPerson : EMPTY);
		c.setAddress(address);
		
		// special case: empty name, postal code and city
		if ("".equals(name) && "".equals(postalCode) && "".equals(city)) {
			// All three values empty, so there is nothing to validate; blank postal fields are
			// kept and autoFixed stays false.
			c.setPostalCode("");
			c.setPostalCodeWithSuffix("");
			c.setCity("");
		}
		else {
			// Only addresses in the configured home country are looked up. A foreign address is
			// kept exactly as given, with a blank suffix.
			if (AppConfiguration.getInstance().getDefaultCountryCode() == countryCode) {
				// An exact match on postal code and city gives canonical values without logging
				// and without a save.
				PostalCode obj = PostalCode.getPostalCode(postalCode, city);
				if (obj == null) {
					// Fallback by postal code alone. Unlike the user and reseller creators, a
					// failed pair lookup logs nothing on its own; only a successful fix logs a
					// DTF002 warning.
					PostalCode fix = PostalCode.getPostalCodeObject(postalCode);
					if (fix != null) {
						String msg = String.format("[DTF002] CUSTOMER %s, cNetID %d - AUTOFIXED ZIP TO %s, %s", name, cargoNetID, fix.getPostalCode(), fix.getCity());						
						AppUtils.getLogger().logWarning(msg, true);												
						c.setPostalCode(fix.getPostalCode());
						c.setPostalCodeWithSuffix(fix.getSubareaCode());
						// The subarea code of the fallback entry becomes the suffix. The flag set
						// next triggers the background save below.
						c.setCity(fix.getCity());
						
						// User Autofixed
						autoFixed = true;
					}
					else {
						// Home-country address with no match on either lookup: the input is kept
						// and no save happens.
						c.setPostalCode(postalCode);
						c.setPostalCodeWithSuffix("");
						c.setCity(city);
					}
				}
				else {
					c.setPostalCode(obj.getPostalCode());
					c.setPostalCodeWithSuffix(obj.getSubareaCode());
					c.setCity(obj.getCity());
				}
			}
			else {
				// not current country: do not try to convert
				c.setPostalCode(postalCode);
				// Foreign address: postal code and city unchanged, suffix blank.
				c.setPostalCodeWithSuffix("");
				c.setCity(city);
				
				autoFixed = false;
			}
		}

		// Remaining fields are copied. Nullable strings become EMPTY and a null notification type
		// becomes NONE.
		c.setCountryCode(countryCode.name());
		c.setPhoneNr(phoneNr != null ? phoneNr : EMPTY);
		c.setPhoneNr2(phoneNr2 != null ? phoneNr2 : EMPTY);
		c.setFaxNr(faxNr != null ? faxNr : EMPTY);
		c.setGsmTel(gsmTel != null ? gsmTel : EMPTY);
		c.setEmail(email != null ? email : EMPTY);
		c.setEmail2(email2 != null ? email2 : EMPTY);
		c.setNotificationType(notificationType == null ? ENotificationType.NONE.name() : notificationType.name());
		c.setCashOnDeliveryOnly(cashOnDeliveryOnly);
		c.setBankAccoutID(bankAccoutID != null ? bankAccoutID : EMPTY);
		// Non-null receiver services are converted to one string by the customer DB handler, which
		// needs DataProvider to be initialized; null gives EMPTY.
		c.setReceiverServices(receiverServices != null ? DataProvider.getInstance().getDBHandlerCustomer().convertReceiverServicesToString(receiverServices) : EMPTY);
		c.setDescription(description != null ? description : EMPTY);
		
		
		// The fixed customer is returned at once; the database save happens asynchronously
		// afterwards, so callers must not assume the record is already stored.
		if (autoFixed) {
			// Final reference so the anonymous Job can capture the customer built above.
			final Customer customer = c;
			// saves the auto-fixed customer in the background
			Job job = new Job("") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						
						// if the application is closing, no further actions!
						if (DataProvider.isShutdownInProgress()) {
							// During shutdown the job ends with CANCEL_STATUS and writes nothing
							// to the database.
							return Status.CANCEL_STATUS;
						}
						
						// While the customer handler's current user profile is a system profile,
						// the job reschedules itself 500 ms later and returns OK. This repeats
						// until a non-system user is active or shutdown begins.
						if (DataProvider.getInstance().getDBHandlerCustomer().getUserProfile().getSystem()) {
							// system user: retry later
							schedule(500);
						}
						else {
							// A failed save is only logged as a DTF003 warning; it is not retried.
							DBResponse dbResponse = DataProvider.getInstance().getDBHandlerCustomer().saveRecord(customer);
							if (!dbResponse.isOK()) {
								String msg = String.format("[DTF003] CUSTOMER %s, cNetID %d - CANNOT BE AUTOFIXED!", name, cargoNetID);
								AppUtils.getLogger().logWarning(msg, true);			
							}
						}
	
						return Status.OK_STATUS;
					}
			    };
			    
			 // DECORATE is the lowest Job priority. As a system, non-user job it stays out of the
			 // progress UI, and it first runs 3000 ms after scheduling.
			 job.setPriority(Job.DECORATE);
			 job.setSystem(true);
			 job.setUser(false);
			 job.schedule(3000);
		}
		
		return c;
	}
	
	
	/*
	 * Shipment record - CREATORS
	 */
	public final static Shipment createShipment() {
		// One clock reading feeds every timestamp of the new shipment, so they all match.
		long timeMillis = System.currentTimeMillis();
		
		Calendar tonight = new GregorianCalendar();
		tonight.setTimeInMillis(timeMillis);
		
		// Moves the latest pickup time to 23:59:59 of the same day in the default time zone,
		// keeping the current milliseconds. Example: created at 10:15:30.250, the latest pickup
		// becomes 23:59:59.250 that day.
		tonight.set(GregorianCalendar.HOUR_OF_DAY, 23);
		tonight.set(GregorianCalendar.MINUTE, 59);
		tonight.set(GregorianCalendar.SECOND, 59);
		
		// Defaults: active, one parcel, billing UNDEFINED, national COD currency and default
		// payment option, A4 envelope, vehicle UID 1 and no services (null becomes an empty
		// array). Receiver and shipper are each a fresh createCustomer(). Creation, edit, pickup,
		// tracking check and delivery times are all now, with only the latest pickup time at
		// tonight.
		return createShipment(0, 
				              true, false, false, false, false, false, false,
				              1, EBillingOption.UNDEFINED, 0D, 0D, 0, 0, createCustomer(), createCustomer(), "", "", "", "", "", "", "", 0D, ECashOnDeliveryCurrency.NATIONAL, ECashOnDeliveryPaymentOption.DEFAULT_NATIONAL, "", "",
				              EEnvelopeSize.A4, false, 0, "", "", "", "", "", "", "",
				              new Timestamp(timeMillis), new Timestamp(timeMillis), new Timestamp(timeMillis), 
				              new Timestamp(tonight.getTimeInMillis()), 1, null, new Timestamp(timeMillis), "", "", "", new Timestamp(timeMillis), 0, 0, 0, 0);
	}
	
	/**
	 * Copies the arguments into a new Shipment. Imported and AllowCODOnlyOverride are always set
	 * to false, and the EOBDcreated argument fills the Expedited field. Billing type and envelope
	 * size are stored by name(), and the COD currency and payment option by their numeric values,
	 * so these enums must be non-null. Cargo becomes EMPTY when null.
	 */
	public final static Shipment createShipment(int UID, 
			                                    boolean active, boolean invalidated, boolean EOBDcreated, boolean printed, boolean mergedMaster, boolean mergedSlave, boolean letter,
			                                    int numberOfCollis, EBillingOption billBaseType, double billBaseValue, double totalWeight, int wineBoxType, int dropBoxType, Customer receiver, Customer shipper, String reference1, String internationalReference, String reference2, String reference3, String reference1Cache, String reference2Cache, String reference3Cache, double cashOnDeliveryValue, ECashOnDeliveryCurrency cashOnDeliveryCurrency, ECashOnDeliveryPaymentOption cashOnDeliveryPaymentOption, String codReturnBankCode, String codReturnBankAccount,
			                                    EEnvelopeSize expressDocumentBAFormat, boolean codRequired, double insuranceValue, String cargo, String personalDeliveryName, String senderNotificationGSM, String senderNotificationEmail, String merchandiseTypeRemark, String pickupRemark, String deliveryRemark,
			                                    Timestamp createTimestamp, Timestamp lastEditTimestamp, Timestamp pickupOrderTimestamp, Timestamp pickupOrderLatestTimestamp, int vehicleUID, ShipmentService[] shipmentServices,
			                                    Timestamp tt_LastCheck, // TrackingTravel
			                                    String tt_StatusCode,
			                                    String tt_StatusDescription,
			                                    String tt_RecipientName,
			                                    Timestamp tt_DelyDate,
			                                    double tt_Weight,
			                                    int palletsCommon, int palletsEuro, int palletsThermo) {
		
		Shipment s = Shipment.Factory.newInstance();
		s.setUID(UID);
		s.setImported(false);
		s.setActive(active);
		s.setInvalidated(invalidated);
		s.setExpedited(EOBDcreated);
		s.setPrinted(printed);
		s.setMergedMaster(mergedMaster);
		s.setMergedSlave(mergedSlave);
		s.setLetter(letter);
		s.setAllowCODOnlyOverride(false);
		s.setNumberOfCollis(numberOfCollis);
		s.setBillBaseType(billBaseType.name());
		s.setBillBaseValue(billBaseValue);
		s.setTotalWeight(totalWeight);
		s.setWineBoxType(wineBoxType);
		s.setDropBoxType(dropBoxType);
		s.setReceiver(receiver);
		s.setShipper(shipper);
		s.setReference1(reference1);
		s.setReference2(reference2);
		s.setReference3(reference3);
		s.setReference1Cache(reference1Cache);
		s.setReference2Cache(reference2Cache);
		s.setReference3Cache(reference3Cache);
		s.setInternationalReference(internationalReference);
		s.setCashOnDeliveryValue(cashOnDeliveryValue);
		s.setCashOnDeliveryCurrency(cashOnDeliveryCurrency.getNumericValue());
		s.setCashOnDeliveryPaymentOption(cashOnDeliveryPaymentOption.getNumericValue());
		s.setCodReturnBankCode(codReturnBankCode);
		s.setCodReturnBankAccount(codReturnBankAccount);
		s.setExpressDocumentBAFormat(expressDocumentBAFormat.name());
		s.setCodRequired(codRequired);
		s.setInsuranceValue(insuranceValue);
		s.setCargo(cargo != null ? cargo : EMPTY);
		s.setPersonalDeliveryName(personalDeliveryName);
		s.setSenderNotificationGSM(senderNotificationGSM);
		s.setSenderNotificationEmail(senderNotificationEmail);
		// The merchandiseTypeRemark argument is stored as the shipment's general Remark.
		s.setRemark(merchandiseTypeRemark);		
		s.setPickupRemark(pickupRemark);	
		s.setDeliveryRemark(deliveryRemark);	
		s.setDateCreated(SQLUtils.createCalendar(createTimestamp));
		s.setDateLastModified(SQLUtils.createCalendar(lastEditTimestamp));
		// Pickup order times and tracking times are converted with SQLUtils.createCalendar without
		// a null fallback in this method.
		s.setPickupOrderTimestamp(SQLUtils.createCalendar(pickupOrderTimestamp));
		s.setPickupOrderLatestTimestamp(SQLUtils.createCalendar(pickupOrderLatestTimestamp));
		s.setVehicleUID(vehicleUID);
		
		// A null service list becomes an empty array.
		if (shipmentServices == null) {
			s.setShipmentServicesArray(new ShipmentService[0]);
		}
		else {
			s.setShipmentServicesArray(shipmentServices);
		}
		
		/*
		 * TRACKING TRAVEL
		 */
		s.setTtLastCheck(SQLUtils.createCalendar(tt_LastCheck));
		s.setTtStatusCode(tt_StatusCode);
		s.setTtStatusDescription(tt_StatusDescription);
		s.setTtRecipientName(tt_RecipientName);
		s.setTtDelyDate(SQLUtils.createCalendar(tt_DelyDate));
		s.setTtWeight(tt_Weight);
		
		
		/*
		 * Palettes
		 */
		s.setPalletsCommon(palletsCommon);
		// Pallet counts are stored as given, without range checks.
		s.setPalletsEuro(palletsEuro);
		s.setPalletsThermo(palletsThermo);
		
		return s;
	}

	/*
	 * Packet record - CREATORS
	 */
	public final static Packet createPacket() {
		// Defaults: ordinal 1, "0" for the global ordinal and every code field, weight 0, print
		// and delivery time now, empty tracking status. The null references become EMPTY in the
		// full creator.
		long timeMillis = System.currentTimeMillis();
		return createPacket(0, false, 1, "0", 0D, "0", "0", "0", "0", new Timestamp(timeMillis), null, null, null, new Timestamp(timeMillis), EMPTY, EMPTY);
	}
	
	/**
	 * Copies the arguments into a new Packet. Null references become EMPTY. A null print time or
	 * tracking delivery date is replaced by SQLUtils.createCalendar() with no argument. The
	 * tracking codes and status fields are stored exactly as given.
	 */
	public final static Packet createPacket(int UID, boolean invalidated, int ordinalNr, String globalOrdinalNr, double weight, String multifunctionalCode, String trackingCodeCenter, String trackingCodeBase, String trackingCodeComplete, Timestamp printTimestamp, String reference1, String reference2, String reference3, Timestamp tt_DelyDate, String tt_StatusCode, String tt_StatusDescription) {		
		Packet p = Packet.Factory.newInstance();
		p.setUID(UID);
		p.setOrdinalNr(ordinalNr);
		p.setGlobalOrdinalNr(globalOrdinalNr);
		p.setInvalidated(invalidated);
		p.setMultifunctionalCode(multifunctionalCode);
		p.setPrintTimestamp(printTimestamp != null ? SQLUtils.createCalendar(printTimestamp) : SQLUtils.createCalendar());
		p.setReference1(reference1 != null ? reference1 : EMPTY);
		p.setReference2(reference2 != null ? reference2 : EMPTY);
		p.setReference3(reference3 != null ? reference3 : EMPTY);
		p.setTrackingCodeCenter(trackingCodeCenter);
		p.setTrackingCodeBase(trackingCodeBase);
		p.setTrackingCodeComplete(trackingCodeComplete);
		p.setWeight(weight);
		p.setTtDelyDate(tt_DelyDate != null ? SQLUtils.createCalendar(tt_DelyDate) : SQLUtils.createCalendar());
		p.setTtStatusCode(tt_StatusCode);
		p.setTtStatusDescription(tt_StatusDescription);
		return p;		
	}
	
	/**
	 * Deep-copies a record by serializing it with xmlText() and parsing the text back through the
	 * matching Factory, so the result is an independent document. Eight record types are handled.
	 * For any other type, or when parsing fails, an error is logged and null is returned, so
	 * callers must check for null.
	 */
	public static AbstractRecordType clone(final AbstractRecordType object) {
		
		try {
			
			if (object instanceof Shipment) {
				Shipment o = (Shipment) object;	
				// The parsed copy shares no XML store with the original, so later edits to either
				// one do not affect the other.
				Shipment clone = Shipment.Factory.parse(o.xmlText());
				return clone;
			}
			else if (object instanceof Customer) {
				Customer o = (Customer) object;
				Customer clone = Customer.Factory.parse(o.xmlText());
				return clone;
			}
			else if (object instanceof Packet) {
				Packet o = (Packet) object;
				Packet clone = Packet.Factory.parse(o.xmlText());
				return clone;
			}
			else if (object instanceof ImportDataProfile) {
				ImportDataProfile o = (ImportDataProfile) object;
				ImportDataProfile clone = ImportDataProfile.Factory.parse(o.xmlText());
				return clone;
			}
			else if (object instanceof UserProfile) {
				UserProfile o = (UserProfile) object;
				UserProfile clone = UserProfile.Factory.parse(o.xmlText());
				return clone;
			}
			else if (object instanceof ResellerProfile) {
				ResellerProfile o = (ResellerProfile) object;
				ResellerProfile clone = ResellerProfile.Factory.parse(o.xmlText());
				return clone;
			}			
			else if (object instanceof EndOfTheDayReport) {
				EndOfTheDayReport o = (EndOfTheDayReport) object;
				EndOfTheDayReport clone = EndOfTheDayReport.Factory.parse(o.xmlText());
				return clone;
			}
			else if (object instanceof MerchandiseType) {
				MerchandiseType o = (MerchandiseType) object;
				MerchandiseType clone = MerchandiseType.Factory.parse(o.xmlText());
				return clone;
			}			
		} catch (XmlException e) {
			// A parse failure is logged here and then falls through to the "NOT CLONED" error and
			// the null return.
			AppUtils.getLogger().logException(e);
		}
		
		// Reached for record types not listed above. The log names the runtime class.
		AppUtils.getLogger().logError("NOT CLONED: " + object.getClass().getSimpleName(), true);
		return null;
	}

	/*
	 * ServiceGroup record - CREATORS
	 */
	public final static ServiceGroup createServiceGroup(int UID, String name, int ordinalNr, boolean multipleSelect) {
		// Plain copy of the group's fields; multipleSelect is stored as given.
		ServiceGroup c = ServiceGroup.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setOrdinalNr(ordinalNr);
		c.setMultipleSelect(multipleSelect);
		return c;
	}	
	
	
	/*
	 * Service record - CREATORS
	 */
	public final static Service createService(int UID, String serviceCode, boolean enabled, boolean visible, int ordinalNr, int printOrdinalNr, boolean selectableByUser, boolean selectedByDefault, String userProfileType, String serviceGroupName, EMandatsShipping mandatName, String userUniqueUID, String sinceVersion, boolean applyRestrictions) {
		// Copies the fields into a new Service. The mandat enum is stored by getEnumName(), so
		// mandatName must be non-null. sinceVersion is normalized with the OSGi Version class, and
		// "1.0.0" is used when it is null or unparsable. Example: "2.1" is stored as "2.1.0".
		Service c = Service.Factory.newInstance();
		c.setUID(UID);
		c.setUUID(userUniqueUID);
		c.setCode(serviceCode);
		c.setVisible(visible);
		c.setOrdinalNr(ordinalNr);
		c.setPrintOrdinalNr(printOrdinalNr);
		c.setSelectableByUser(selectableByUser);
		c.setSelectedByDefault(selectedByDefault);
		c.setUserProfileType(userProfileType);
		c.setServiceGroupName(serviceGroupName);
		c.setMandatName(mandatName.getEnumName());
		c.setEnabled(enabled);
		if (sinceVersion == null) {
			c.setSinceVersion(new Version(1, 0, 0).toString());
		}
		else {
			try {
				Version version = new Version(sinceVersion);				
				c.setSinceVersion(version.toString());
			}
			catch (Exception e) {
				// Any parsing exception is logged with the service code and replaced by version
				// 1.0.0, so a bad value does not stop the record from being created.
				AppUtils.getLogger().logError("Illegal version string: " + sinceVersion + " for service " + serviceCode, true);
				c.setSinceVersion(new Version(1, 0, 0).toString());
			}
		}
		
		/*
		 * Applies runtime restrictions: Saturday delivery only on Fridays
		 */
		if (applyRestrictions && EServiceCode.DELIVERY_ON_SATURDAY.name().equals(serviceCode)) {
			// When restrictions apply to the Saturday delivery service, it is enabled only if
			// today is Friday, unless the configured country is BOSNIA. Example: on a Thursday,
			// with enabled=true passed in, the service ends up disabled.
			if (AppConfiguration.getInstance().getDefaultCountryCode() != ECountryCode.BOSNIA) {
				boolean isFriday = DateTimeUtils.isToday(Calendar.FRIDAY);
				c.setEnabled(isFriday);
			}
		}
		
		return c;
	}

	/*
	 * ShipmentService record - CREATORS
	 */
	public final static ShipmentService createShipmentService(int UID, String serviceCode) {
		// Links a service code to a shipment row by UID; no validation is done.
		ShipmentService c = ShipmentService.Factory.newInstance();
		c.setUID(UID);
		c.setServiceCode(serviceCode);
		return c;
	}
	
	/*
	 * MerchandiseType record - CREATORS
	 */
	public final static MerchandiseType createMerchandiseType(int UID, String name, boolean isDefaultOption, String description) {
		// Plain copy of the merchandise type fields; a null description is stored as given.
		MerchandiseType c = MerchandiseType.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setIsDefaultOption(isDefaultOption);
		c.setDescription(description);
		return c;
	}
	
	public static SenderContact createSenderContact(int UID, String name, boolean isDefaultOption) {
		// Plain copy of UID, name and default flag.
		SenderContact c = SenderContact.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setIsDefaultOption(isDefaultOption);
		return c;
	}
	
	/*
	 * Country record - CREATORS
	 */
	public final static Country createCountry(String countryCode, boolean isDefault) {
		// The country code is stored as the raw string passed in.
		Country country = Country.Factory.newInstance();
		country.setCode(countryCode);
		country.setDefault(isDefault);
		return country;
	}	
	
	
	/*
	 * Billing Option record - CREATORS
	 */
	public final static BillingOption createBillingOption(int UID, String billbaseTypeCode, int ordinalNr, boolean enabled, boolean selectedByDefault, String userProfileType, String userUniqueUID) {
		// Plain copy; the billing type code and profile type are raw strings.
		BillingOption c = BillingOption.Factory.newInstance();
		c.setUID(UID);
		c.setUUID(userUniqueUID);
		c.setCode(billbaseTypeCode);
		c.setOrdinalNr(ordinalNr);
		c.setEnabled(enabled);
		c.setSelectedByDefault(selectedByDefault);
		c.setUserProfileType(userProfileType);
		return c;
	}	


	/*
	 * ServerMailingProfile record - CREATORS
	 */
	public static ServerMailingProfile createDefaultServerMailingProfile() {
		// Defaults: UID 0, two reporting events, empty emergency, report and call-center mailing
		// lists, SMTP and IMAP settings taken from createDefaultMailSettings(), and an empty test
		// address.
		ServerMailingProfile profile = ServerMailingProfile.Factory.newInstance();
		profile.setUID(0);
		
		List<EServerEmailReportingEventType> reportEvents = new ArrayList<EServerEmailReportingEventType>();
		reportEvents.add(EServerEmailReportingEventType.NEW_CLIENT_REQUEST);
		reportEvents.add(EServerEmailReportingEventType.NEW_TRK_REQUEST);
		
		// Converts the event list to enum name strings in insertion order: NEW_CLIENT_REQUEST
		// first, then NEW_TRK_REQUEST.
		String[] reportEventsArray = new String[reportEvents.size()];
		for (int i=0; i<reportEvents.size(); i++) {
			reportEventsArray[i] = reportEvents.get(i).name();
		}
		profile.setReportingEventsArray(reportEventsArray);
		
		profile.setEmergencyMailingListArray(new String[]{});
		profile.setReportsMailingListArray(new String[]{});
		profile.setCallCenterMailingListArray(new String[]{});
				
		// Mail Settings
		final MailSettings mail = createDefaultMailSettings();
		
		// Field-by-field copy from the default MailSettings. The reply-to value is not transferred
		// to this profile.
		profile.setSmtpAuth(mail.getSmtpAuth());
		profile.setSmtpSTARTTLS(mail.getSmtpSTARTTLS());
		profile.setSmtpSSLTLS(mail.getSmtpSSLTLS());
		profile.setSmtpAddress(mail.getSmtpAddress());
		profile.setSmtpFrom(mail.getSmtpFrom());
		profile.setSmtpHost(mail.getSmtpHost());
		profile.setImapHost(mail.getImapHost());
		profile.setSmtpUser(mail.getSmtpUser());
		profile.setSmtpPass(mail.getSmtpPass());
		profile.setSmtpPort(mail.getSmtpPort());
		profile.setImapPort(mail.getImapPort());
		profile.setMailTestAddress("");
		
		return profile;
	}
	
	/*
	 * MailSettings record - CREATORS
	 */
	public static MailSettings createDefaultMailSettings() {
		// Defaults: authentication on, STARTTLS and SSL/TLS off, empty hosts and credentials, SMTP
		// port 587 and IMAP port 143.
		MailSettings profile = MailSettings.Factory.newInstance();
		profile.setUID(0);
		
		profile.setSmtpAuth(true);
		profile.setSmtpSTARTTLS(false);
		profile.setSmtpSSLTLS(false);
		
		// A client starts with empty sender fields. Server and service roles get a demo sender
		// address, reply-to and display name.
		if (AppUtils.isClient()) {
			profile.setSmtpAddress(EMPTY);
			profile.setSmtpReplyTo(EMPTY);
			profile.setSmtpFrom(EMPTY);
		}
		else {
			// demo sender address
			profile.setSmtpAddress("demo@sender.example");
			profile.setSmtpReplyTo("demo@sender.example");
			profile.setSmtpFrom("Expedit Mail");
		}
		
		profile.setSmtpHost(EMPTY);
		profile.setImapHost(EMPTY);
		profile.setSmtpUser(EMPTY);
		profile.setSmtpPass(EMPTY);
		profile.setSmtpPort(587);
		profile.setImapPort(143);
		return profile;
	}	

	/*
	 * MailSettings record - CREATORS
	 */
	public static MailSettings createMailSettings(String smtpHost, int smtpPort, String imapHost, int imapPort, boolean smtpSTARTTLS, boolean smtpSSLTLS, boolean smtpAuth, String smtpUser, String smtpPass, String smtpAddress, String smtpReplyTo, String smtpFrom) {
		// UID is always 0. Every other value is stored exactly as passed, with no null replacement
		// or port check.
		MailSettings profile = MailSettings.Factory.newInstance();
		profile.setUID(0);
		
		profile.setSmtpHost(smtpHost);
		profile.setSmtpPort(smtpPort);
		profile.setImapHost(imapHost);
		profile.setImapPort(imapPort);
		profile.setSmtpSTARTTLS(smtpSTARTTLS);
		profile.setSmtpSSLTLS(smtpSSLTLS);
		profile.setSmtpAuth(smtpAuth);
		profile.setSmtpUser(smtpUser);
		profile.setSmtpPass(smtpPass);
		profile.setSmtpAddress(smtpAddress);
		profile.setSmtpReplyTo(smtpReplyTo);
		profile.setSmtpFrom(smtpFrom);
		
		return profile;
	}
	
	/**
	 * Parses a ServerMailingProfile on top of the default profile; returns the default profile if parsing fails
	 * 
	 * @param xmlText profile XML
	 * @return parsed profile
	 */
	public static ServerMailingProfile parseServerMailingProfile(final String xmlText) {
		// Parses the XML and copies its values onto a fresh default profile, so fields left out of
		// the parsed profile keep their defaults. Only XmlException is caught; in that case it is
		// logged and a new default profile is returned.
		try {
			final ServerMailingProfile profile = ServerMailingProfile.Factory.parse(xmlText);
			final ServerMailingProfile defaultProfile = createDefaultServerMailingProfile();
			// A positive UID is taken from the parsed profile; 0 or a negative value keeps the
			// default UID 0.
			if (profile.getUID() > 0) {
				defaultProfile.setUID(profile.getUID());
			}

			// Each array replaces the default whenever the getter returns non-null, so an empty
			// parsed array also replaces the default values.
			if (profile.getReportingEventsArray() != null) {
				defaultProfile.setReportingEventsArray(profile.getReportingEventsArray());
			}
			
			if (profile.getEmergencyMailingListArray() != null) {
				defaultProfile.setEmergencyMailingListArray(profile.getEmergencyMailingListArray());
			}

			if (profile.getEmergencyMailingListArray() != null) {
				defaultProfile.setEmergencyMailingListArray(profile.getEmergencyMailingListArray());
			}

			if (profile.getReportsMailingListArray() != null) {
				defaultProfile.setReportsMailingListArray(profile.getReportsMailingListArray());
			}
			
			if (profile.getCallCenterMailingListArray() != null) {
				defaultProfile.setCallCenterMailingListArray(profile.getCallCenterMailingListArray());
			}

			// The three security flags are taken from the parsed profile unconditionally; they
			// never fall back to the defaults.
			defaultProfile.setSmtpAuth(profile.getSmtpAuth());
			defaultProfile.setSmtpSTARTTLS(profile.getSmtpSTARTTLS());
			defaultProfile.setSmtpSSLTLS(profile.getSmtpSSLTLS());
			
			// String fields are taken only when non-null. An empty string is still non-null and
			// replaces the default.
			if (profile.getSmtpAddress() != null) {
				defaultProfile.setSmtpAddress(profile.getSmtpAddress());
			}
			
			if (profile.getSmtpFrom() != null) {
				defaultProfile.setSmtpFrom(profile.getSmtpFrom());
			}
			
			if (profile.getSmtpHost() != null) {
				defaultProfile.setSmtpHost(profile.getSmtpHost());
			}

			if (profile.getImapHost() != null) {
				defaultProfile.setImapHost(profile.getImapHost());
			}
			
			if (profile.getSmtpUser() != null) {
				defaultProfile.setSmtpUser(profile.getSmtpUser());
			}
			
			if (profile.getSmtpPass() != null) {
				defaultProfile.setSmtpPass(profile.getSmtpPass());
			}
			
			// A port is taken only when positive. Example: a parsed SMTP port of 0 keeps 587.
			if (profile.getSmtpPort() > 0) {
				defaultProfile.setSmtpPort(profile.getSmtpPort());
			}

			if (profile.getImapPort() > 0) {
				defaultProfile.setImapPort(profile.getImapPort());
			}

			if (profile.getMailTestAddress() != null) {
				defaultProfile.setMailTestAddress(profile.getMailTestAddress());
			}
			
			return defaultProfile;
		} catch (XmlException e) {
			// Parse failure: logged, and a brand-new default is returned instead of the partially
			// built one.
			AppUtils.getLogger().logError("Cannot parse ServerMailingProfile. Default created.");
			return createDefaultServerMailingProfile();
		}
	}
	
	/**
	 * Creates ServerMessage - INFO
	 * @see #createServerMessage(ECommunicationActionCode)
	 */
	public static ServerMessage createServerMessageINFO() {
		// Shorthand for an INFO message; see createServerMessage.
		return createServerMessage(ECommunicationActionCode.INFO);
	}
	
	/**
	 * Creates ServerMessage - ERROR
	 * @see #createServerMessage(ECommunicationActionCode)
	 */
	public static ServerMessage createServerMessageERROR() {
		// Shorthand for an ERROR message; see createServerMessage.
		return createServerMessage(ECommunicationActionCode.ERROR);
	}	
	
	/**
	 * Creates ServerMessage
	 * 
	 * @param actionCode action code
	 * @return new server message
	 */
	public static ServerMessage createServerMessage(final ECommunicationActionCode actionCode) {
		// Stamp and prevstamp both start at the same current time in milliseconds.
		final long millis = Calendar.getInstance().getTimeInMillis();
		final ServerMessage instance = ServerMessage.Factory.newInstance();
		instance.setCode(actionCode.name());
		instance.setStamp(millis);
		instance.setPrevstamp(millis);
		
		// A service reports the client and back-office versions declared in configuration. Any
		// other role reports its own running version in both fields.
		if (AppUtils.isService()) {
			// service sends the declared versions
			instance.setVersion(AppConfiguration.getInstance().getClientApplicationVersionDeclared());
			instance.setVersionBO(AppConfiguration.getInstance().getBackofficeApplicationVersionDeclared());
		}
		else {
			final String versionStr = AppUtils.getVersionAsString(false);
			instance.setVersion(versionStr);
			instance.setVersionBO(versionStr);
		}
				
		// Only clients set the reseller UUID, using EMPTY when no reseller profile is loaded.
		// Server and service messages leave it unset.
		if (AppUtils.isClient()) {
			ResellerProfile resellerProfile = DataProvider.getInstance().getResellerProfile();
			if (resellerProfile != null) {
				instance.setResellerUUID(resellerProfile.getUniqueServerUID());
			}
			else {
				instance.setResellerUUID(EMPTY);
			}
		}		

		return instance;
	}

	/*
	 * TrackingSerie record - CREATORS
	 */
	public static TrackingSerie createTrackingSerie(int UID, int landNumber, int serviceCenter, String name, boolean approvedOnServer, boolean deliveredToClient, boolean markedForRemoteDeletion, String deliveryMethod, boolean invalidated, boolean active, int baseCode, int initialAmount, int usedCodesAmount, int warnOnAmount, Calendar cNetCreationTimestamp, Calendar validFromTimestamp, Calendar validToTimestamp, int cargoNetID, String userUniqueServerUID) {
		// Copies the arguments into a new TrackingSerie. A null delivery method becomes HTTP, and
		// the three calendars are stored as passed.
		TrackingSerie i = TrackingSerie.Factory.newInstance();
		i.setUID(UID);
		i.setName(name);
		i.setCargoNetID(cargoNetID);
		i.setApprovedOnServer(approvedOnServer);
		i.setDeliveredToClient(deliveredToClient);
		i.setMarkedForRemoteDeletion(markedForRemoteDeletion);
		i.setDeliveryMethod(deliveryMethod != null ? deliveryMethod : EDeliveryMethod.HTTP.name());
		i.setInvalidated(invalidated);
		i.setActive(active);
		i.setLandNumber(landNumber);
		i.setBillingCenter(serviceCenter);
		i.setServiceCenter(serviceCenter);
		i.setBaseCode(baseCode);
		i.setInitialAmount(initialAmount);
		i.setUsedCodesAmount(usedCodesAmount);
		i.setWarnOnAmount(warnOnAmount);
		i.setCNetCreationTimestamp(cNetCreationTimestamp);
		i.setValidFromTimestamp(validFromTimestamp);
		i.setValidToTimestamp(validToTimestamp);
		i.setUserUniqueServerUID(userUniqueServerUID);
		return i;
	}
	
	/*
	 * EventsLogEntry record - CREATOR
	 */
	public static EventsLogEntry createEventsLogEntry(final int uID, final int logLevel, final Calendar logStamp, final String desc) {
		// Plain copy of the log entry fields; the calendar is stored as passed.
		final EventsLogEntry entry = EventsLogEntry.Factory.newInstance();
		entry.setUID(uID);
		entry.setLogLevel(logLevel);
		entry.setLogStamp(logStamp);
		entry.setDescription(desc);
		return entry;
	}
	
	/*
	 * UpdateRepositoriesList record - CREATOR
	 */
	public static UpdateRepositoriesList createUpdateRepositoriesList(final EUpdateRepositoryMode mode, boolean putDefaultRepos) {
		// The mode is stored by name(). With putDefaultRepos the list holds exactly one default
		// repository; otherwise no repository array is set.
		final UpdateRepositoriesList list = UpdateRepositoriesList.Factory.newInstance();
		list.setMode(mode.name());
		
		if (putDefaultRepos) {
			final UpdateRepository[] array = new UpdateRepository[1];
			array[0] = createDefaultUpdateRepository();
			list.setRepositoryArray(array);
		}
		
		return list;
	}
	
	/**
	 * Parses UpdateRepositoriesList record - returns null on parsing issues
	 * 
	 * @param updateRepositoriesList list XML
	 * @return parsed list or null
	 */
	public static UpdateRepositoriesList parseUpdateRepositoriesList(final String updateRepositoriesList) {
		// Any exception, not only XmlException, is logged and turned into a null result, so
		// callers must check for null.
		try {
			return UpdateRepositoriesList.Factory.parse(updateRepositoriesList);
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
		}
		
		return null;
	}
	
	/*
	 * UpdateRepository record - CREATOR
	 */
	public static UpdateRepository createDefaultUpdateRepository() {
		// A non-blank SYS_UPDATE_DEFAULT_REPOSITORY system variable, trimmed, is used as the base
		// URL. Otherwise the URL is built from a fixed pattern and the lower-cased abbreviation of
		// the configured country.
		final String defaultRepository = DBHandlerSysVars.getSysVar(SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY);
		if (defaultRepository == null || defaultRepository.trim().length() == 0) { 
			final String repository = String.format("https://repository.example/repository/update.%s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev().toLowerCase());
			// Both branches use the same client and back-office paths, 100 percent usage and
			// preference order 1.
			return createUpdateRepository(repository, "/client/update", "/backoffice/update", 100, 1);
		}
		else {
			return createUpdateRepository(defaultRepository.trim(), "/client/update", "/backoffice/update", 100, 1);
		}
	}
	
	/*
	 * UpdateRepository record - CREATOR
	 */
	public static UpdateRepository createUpdateRepository(final String baseURL, final String clientPath, final String serverPath, final int usagePercent, final int preferenceOrder) {
		// Every repository created here is marked valid. Usage percent and preference order are
		// stored without range checks.
		final UpdateRepository repository = UpdateRepository.Factory.newInstance();
		repository.setBaseURL(baseURL);
		repository.setClientPath(clientPath);
		repository.setServerPath(serverPath);
		repository.setUsagePercent(usagePercent);
		repository.setIsValid(true);
		repository.setPreferenceOrder(preferenceOrder);
		return repository;
	}	
	
	/*
	 * CenterMandat record - CREATOR
	 */
	public static CenterMandat createCenterMandat(boolean isDefault, int mandatCode, String mandatDescription) {
		// Plain copy of the mandat flag, code and description.
		final CenterMandat centerMandat = CenterMandat.Factory.newInstance();
		centerMandat.setDefault(isDefault);
		centerMandat.setMandatCode(mandatCode);
		centerMandat.setMandatDescription(mandatDescription);
		return centerMandat;
	}
	
	/*
	 * ShippingMandatLabel record - CREATOR
	 */
	public static ShippingMandatLabel createShippingMandatLabel(int mandatCode, String lblTitle, String lblPhone, String lblWebsite, String lblSignature, boolean useLogoOnLabel, boolean useLogoOnReport) {
		// Delegates with 0 licences per mandat.
		return createShippingMandatLabel(mandatCode, lblTitle, lblPhone, lblWebsite, lblSignature, useLogoOnLabel, useLogoOnReport, 0);
	}

	/*
	 * ShippingMandatLabel record - CREATOR
	 */
	public static ShippingMandatLabel createShippingMandatLabel(int mandatCode, String lblTitle, String lblPhone, String lblWebsite, String lblSignature, boolean useLogoOnLabel, boolean useLogoOnReport, int licensesPerMandat) {
		// Plain copy of the label texts, logo flags and licence count.
		final ShippingMandatLabel mdt = ShippingMandatLabel.Factory.newInstance();
		mdt.setMandatCode(mandatCode);
		mdt.setLblTitle(lblTitle);
		mdt.setLblPhone(lblPhone);
		mdt.setLblWebsite(lblWebsite);
		mdt.setLblSignature(lblSignature);
		mdt.setUseLogoOnLabel(useLogoOnLabel);
		mdt.setUseLogoOnReport(useLogoOnReport);
		mdt.setLicensesPerMandat(licensesPerMandat);
		return mdt;		
	}	
	
	/*
	 * UserLicence record - CREATOR
	 */
	public static UserLicence createDefaultDemoUserLicence() {
		// Uses the configured default country.
		return createDefaultDemoUserLicence(AppConfiguration.getInstance().getDefaultCountryCode());
	}
	
	/**
	 * Builds a permanent demo licence for 10 clients that expires now and warns now. It has one
	 * default center mandat and one label, both with mandat code 1, and the label's website is
	 * built from the lower-cased country abbreviation. Of the feature flags only shipping mandats
	 * are enabled; host and port come from the class defaults.
	 */
	public static UserLicence createDefaultDemoUserLicence(final ECountryCode defaultCountry) {		
		final List<CenterMandat> centerMandats = new ArrayList<CenterMandat>();
		centerMandats.add(createCenterMandat(true, 1, ""));
				
		final List<ShippingMandatLabel> shippingMandatLabels = new ArrayList<ShippingMandatLabel>();
		shippingMandatLabels.add(createShippingMandatLabel(1, "DEMO", "12345", "www.demo-" + defaultCountry.getCountryCodeAbbrev().toLowerCase() + ".example", "Demo Company", false, false));
		
		return createUserLicence(true, 10, EUserLicenceType.DEMO, Calendar.getInstance(), Calendar.getInstance(), "Demo Name", "Demo Street 1", "DemoCity", "1234", "", "", defaultCountry, false, false, false, false, true, false, false, centerMandats, shippingMandatLabels, false, false, DEFAULT_SERVER_HOST, DEFAULT_SERVER_PORT);
	}
	
	public static UserLicence createDemoUserLicenceForHost(final String expeditServerAddress, final int expeditServerPort) {
		// Builds the default demo licence and then overwrites only the server host and port.
		UserLicence licence = createDefaultDemoUserLicence();
		licence.setServerHost(expeditServerAddress);
		licence.setServerPort(expeditServerPort);
		return licence;
	}
	
	public static UserLicence createUserLicence(final boolean licencePermanent, final int licenceMaxClients, final EUserLicenceType licenceType, final Calendar licenceExpirationDate, final Calendar licenceExpirationWarningDate, final String customerName, final String customerAddress, final String customerCity, final String customerPostalCode, final String customerPhone, final String customerWebSite, final ECountryCode customerCountryCode, final boolean use2DBarcode, final boolean useRoutingSimpleMethod, final boolean useRoutingComplexMethod, final boolean useRemotePickupLabelsMailing, final boolean useShippingMandats, final boolean useShippingMandatLabelSelection, final boolean useCenterMandats, final List<CenterMandat> centerMandats, final List<ShippingMandatLabel> shippingMandatLabels, final boolean remoteCopyBackupEnabled, final boolean remoteCopyWebshipEnabled, final String serverHost, final int serverPort) {
		// Copies the scalar arguments into a new UserLicence; enums are stored by name(), so
		// licenceType and customerCountryCode must be non-null. Both lists are walked with
		// for-each loops, so neither may be null; an empty list adds no child elements.
		final UserLicence entry = UserLicence.Factory.newInstance();
		entry.setLicencePermanent(licencePermanent);
		entry.setLicenceMaxClients(licenceMaxClients);
		entry.setLicenceType(licenceType.name());
		entry.setLicenceExpirationDate(licenceExpirationDate);
		entry.setLicenceExpirationWarningDate(licenceExpirationWarningDate);
		entry.setCustomerName(customerName);
		entry.setCustomerAddress(customerAddress);
		entry.setCustomerCity(customerCity);
		entry.setCustomerPostalCode(customerPostalCode);
		entry.setCustomerPhone(customerPhone);
		entry.setCustomerWebSite(customerWebSite);
		entry.setCustomerCountry(customerCountryCode.name());
		entry.setUse2DBarcode(use2DBarcode);
		entry.setUseRoutingSimpleMethod(useRoutingSimpleMethod);
		entry.setUseRoutingComplexMethod(useRoutingComplexMethod);
		entry.setUseRemotePickupLabelsMailing(useRemotePickupLabelsMailing);
		entry.setUseShippingMandats(useShippingMandats);
		entry.setUseShippingMandatLabelSelection(useShippingMandatLabelSelection);
		entry.setUseCenterMandats(useCenterMandats);
		entry.setRemoteCopyBackupEnabled(remoteCopyBackupEnabled);
		entry.setRemoteCopyWebshipEnabled(remoteCopyWebshipEnabled);
		entry.setServerHost(serverHost);
		entry.setServerPort(serverPort);		

		// Each mandat's fields are copied into a new child created with addNewCenterMandat, so the
		// objects passed in are not themselves attached to the licence.
		for (CenterMandat mandat : centerMandats) {
			final CenterMandat centerMandat = entry.addNewCenterMandat();
			centerMandat.setDefault(mandat.getDefault());
			centerMandat.setMandatCode(mandat.getMandatCode());
			centerMandat.setMandatDescription(mandat.getMandatDescription());
		}		

		// Labels are copied the same way, field by field, into children created with
		// addNewShippingMandatLabel, keeping the list order.
		for (ShippingMandatLabel label : shippingMandatLabels) {
			final ShippingMandatLabel shippingMandatLabel = entry.addNewShippingMandatLabel();
			shippingMandatLabel.setMandatCode(label.getMandatCode());
			shippingMandatLabel.setLblTitle(label.getLblTitle());
			shippingMandatLabel.setLblPhone(label.getLblPhone());
			shippingMandatLabel.setLblWebsite(label.getLblWebsite());
			shippingMandatLabel.setLblSignature(label.getLblSignature());
			shippingMandatLabel.setUseLogoOnLabel(label.getUseLogoOnLabel());
			shippingMandatLabel.setUseLogoOnReport(label.getUseLogoOnReport());
			shippingMandatLabel.setLicensesPerMandat(label.getLicensesPerMandat());
		}
		
		return entry;
	}
}
