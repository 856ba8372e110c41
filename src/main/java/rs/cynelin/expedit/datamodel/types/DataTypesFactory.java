/*
 * Builds the XMLBeans records of the data model with defaults or from explicit values, and
 * deep-copies some of them. The records are user and reseller profiles, workspace and mail
 * settings, customers, return recipients, shipments, packets, services, licences and update
 * repositories. Several record types have a no-argument builder that fills defaults and delegates
 * to a full-argument builder. The full builder copies each value onto a new Factory.newInstance()
 * object, turning enums into names or numbers, timestamps into calendars, and many null strings
 * into empty ones. Address-bearing records check postal code and city through PostalCode lookups,
 * and customers and return recipients whose postal code was corrected are saved again by a
 * background job. The shared static state is a default printer name and a number-range flag set at
 * class load; both are read whenever default profiles are built.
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
import e10.RetoureRecipient;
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
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicy;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Holds only static builder methods; every builder returns a newly created record. The only
 * mutable static state is the default printer name and the number-range flag.
 */
public class DataTypesFactory {
	
	/**
	 * Empty-string default for text fields. Several builders also put it in place of null strings,
	 * and the blank-address checks compare name, postal code and city against it.
	 */
	public static final String 					EMPTY 	= "";
	/**
	 * String zero used by createPacket() as the default for the global ordinal number, the
	 * multifunctional code and the three tracking-code parts.
	 */
	public static final String					ZERO	= "0";
	/**
	 * Server host written into every demo licence built by createDefaultDemoUserLicence();
	 * createDemoUserLicenceForHost() overwrites it afterwards.
	 */
	public static final String 					DEFAULT_SERVER_HOST = "127.0.0.1";
	/**
	 * Server port paired with DEFAULT_SERVER_HOST in demo licences.
	 */
	public static final int 						DEFAULT_SERVER_PORT = 8081;
	/**
	 * Public and not final. It starts false, is overwritten by the static block when the class
	 * loads, and is read on each createUserProfile() call as the default for automatic
	 * number-range assignment. Assigning it elsewhere therefore changes the defaults of every
	 * profile built afterwards.
	 */
	public static boolean										DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT = false;
	
	/**
	 * Defines the name of the default printer
	 */
	private static String DEFAULT_PRINTER_NAME = EMPTY;

	static {
		// Evaluated once, at class load. The result is true only when AppUtils.isClient() holds
		// and the workspace is configured for at least one of the three listed customers. Because
		// && short-circuits, a non-client process never calls WorkspaceUtils here and always gets
		// false.
		DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT = (AppUtils.isClient() && (
						WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) || 
						WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) || 
						WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)
						));
	
	}
	
	
	/**
	 * Private so that no instance can be created; every member is static.
	 */
	private DataTypesFactory() {  }
	

	
	/**
	 * Creates new EndOfTheDayReport instance with default values.
	 * @return EndOfTheDayReport object holding new EndOfTheDayReport
	 */
	public final static EndOfTheDayReport createEndOfTheDayReport()
	{	
		// A single instant serves as both print and delivery time, so the default report carries
		// two equal timestamps.
		java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
		// Defaults: UID 0, not a multi report, criteria NONE, every flag false and every counter
		// zero.
		return createEndOfTheDayReport(0, false, EMultiReportCriteria.NONE, timestamp, timestamp, false, false, false, 0, 0, 0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Creates new EndOfTheDayReport instance with given property values.
	 * @return EndOfTheDayReport object holding new EndOfTheDayReport
	 */
	public final static EndOfTheDayReport createEndOfTheDayReport(
			int UID, 
			boolean multiReport,
			EMultiReportCriteria multiReportCriteria,
			Timestamp printTimestamp, 
			Timestamp deliveryTimestamp, 
			boolean deliveredToServer,
			boolean serverConfirmed,
			boolean rangeWarningLevelReached,
			int rangeAvailableNumbers,
			int numberOfShipments,
			int numberOfParcels, 
			int numberOfParcelsInvalidated, 
			int totalWarningLevel, 
			int totalPalettesEuro, 
			int totalPalettesCommon, 
			int totalPalettesThermo)
	{
		// Each argument maps to one setter. multiReportCriteria must be non-null because its enum
		// name is read, and both timestamps are converted with SQLUtils.createCalendar.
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
		// The numberOfParcels argument is stored as the count of valid parcels; invalidated
		// parcels have their own field below.
		i.setNumberOfParcelsValid(numberOfParcels);
		i.setNumberOfParcelsInvalidated(numberOfParcelsInvalidated);
		i.setTotalWarningLevel(totalWarningLevel);
		i.setTotalPalettesEuro(totalPalettesEuro);
		i.setTotalPalettesCommon(totalPalettesCommon);
		i.setTotalPalettesThermo(totalPalettesThermo);
		return i;
	}
	
	/**
	 * Creates new {@link EobdIntegrationTracking} instance with given property values.
	 * @return {@link EobdIntegrationTracking} object holding new {@link EobdIntegrationTracking}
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
		int processedStatus
		)	
	{
		// Plain field-by-field copy. Strings are passed on without null replacement, and both
		// timestamps go through SQLUtils.createCalendar.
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
	
	/**
	 * Creates new ImportDataProfile instance with default values.
	 * @return ImportDataProfile object holding new ImportDataProfile
	 */
	public final static ImportDataProfile createImportDataProfile()
	{
		// Defaults: UID 0, a shipment import profile named by the localized
		// Messages.DataTypesHelper_4 text, code page CP1250, semicolon separator, no header row,
		// not the default profile, and no connections.
		return createImportDataProfile(0, EImportProfileType.SHIPMENT, Messages.DataTypesHelper_4, ECodePage.CP1250, ';', false, false, null);
	}
	
	/**
	 * Creates new ImportDataProfile instance with given property values.
	 * @return ImportDataProfile object holding new ImportDataProfile
	 */
	public final static ImportDataProfile createImportDataProfile( 
			int UID, 
			EImportProfileType profileType,
			String name, 
			ECodePage codePage, 
			char separatorChar, 
			boolean isFirstRowHeader,
			boolean isDefault,
			ImportDataProfileConnection[] connections)
	{
		// profileType and codePage are stored by name(), so neither may be null.
		ImportDataProfile p = ImportDataProfile.Factory.newInstance();
		p.setUID(UID);
		p.setProfileType(profileType.name());
		p.setDefault(isDefault);
		p.setName(name);
		p.setCodePage(codePage.name());
		p.setSeparatorChar(separatorChar);
		p.setFirstRowIsHeader(isFirstRowHeader);
		
		// A null connections array becomes an empty array, so the profile always has a connection
		// list, possibly of length zero.
		if(connections==null)
			p.setConnectionArray(new ImportDataProfileConnection[]{});
		else
			p.setConnectionArray(connections);
		
		return p;
	}


	/**
	 * Creates new ImportDataProfileConnection instance with given property values.
	 * @return ImportDataProfileConnection object holding new ImportDataProfileConnection
	 */
	public final static ImportDataProfileConnection createImportDataProfileConnection( 
			int UID, 
			String externalFieldTitle, 
			String externalFieldID, 
			String expeditFieldID, 
			boolean virtualColumn, 
			String virtualColumnValue, 
			int ordinalNr)
	{
		// Straight copy of the seven values; nothing is defaulted, and null strings are passed
		// through unchanged.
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

	
	/**
	 * Creates new RecordCollection instance with given property values.
	 * @return RecordCollection object holding new RecordCollection
	 */
	public final static RecordCollection createRecordCollection(
			UserProfile userProfile,
			EBackupDataType dataType,
			EBackupDataMode dataMode,
			Calendar exportDate,
			Calendar exportContentFrom,
			Calendar exportContentTo
			)	
	{
		// userProfile must be non-null: its unique server UID becomes the collection UUID, and its
		// name becomes the user name in the info block.
		RecordCollection rc = RecordCollection.Factory.newInstance();
		rc.setUUID(userProfile.getUniqueServerUID());
		// addNewCollectionInfo() creates the info child inside rc, so the values set on c end up
		// in the returned collection.
		CollectionInfo c = rc.addNewCollectionInfo();
		c.setUserName(userProfile.getName());
		c.setContentType(dataType.getEnumName());
		c.setContentMode(dataMode.getEnumName());
		// A null export date becomes the current time from SQLUtils.createCalendar(). Null range
		// bounds instead become SQLUtils.createNullCalendar(), so a missing bound is stored as
		// that null calendar rather than as the present moment.
		c.setExportDate(exportDate == null ? SQLUtils.createCalendar() : exportDate);
		c.setExportContentFrom(exportContentFrom == null ? SQLUtils.createNullCalendar() : exportContentFrom);		
		c.setExportContentTo(exportContentTo == null ? SQLUtils.createNullCalendar() : exportContentTo);
		return rc;
	}
	
	/**
	 * Creates new UserProfile instance with default empty values.
	 * @return UserProfile object holding new UserProfile
	 */
	public final static UserProfile createUserProfile()
	{
		// One timestamp serves as both creation and last-edit time.
		java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
		// Positional defaults worth noting: canInstallUpdates, password protection, address-book
		// editing, national currency and eobdIncludeInvalidatedShipments are true. Billing center
		// and billing label are 1; service center and cargoNetID are -1. The daily number-range
		// allowance is 3000, with assignment taken from DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT. The
		// four COD payment permissions and the default COD option come from the NATIONAL default
		// policy set. Name, postal code and city are all EMPTY, so the full builder skips the
		// postal lookup.
		UserProfile userProfile = createUserProfile(
				0, 
				EMPTY, 
				EMPTY, 
				false, 
				false, 
				false, 
				false,
				0,
				false,
				false,
				true,
				false,
				false,
				false,
				false,
				false,
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				true, 
				false, 
				true, 
				EMPTY, 
				1, 
				1, 
				-1, 
				-1, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				AppConfiguration.getInstance().getDefaultCountryCode(), 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				ENotificationType.NONE, 
				"000-0000000000000-00", 
				EMPTY, 
				EMPTY, 
				timestamp, 
				timestamp, 
				false,
				EMPTY,
				true,
				null, 
				null,
				true,
				false,
				false,
				false,
				DEFAULT_SOAP_NUMBER_RANGES_ASSIGNMENT,
				0,
				3000,
				false,
				
				ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).isCodDefaultPaymentCODCashAllowed(), 
				ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).isCodDefaultPaymentViamoAllowed(), 
				ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).isCodDefaultPaymentCreditCardAllowed(), 
				ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).isCodDefaultPaymentReturnCashCRCAllowed(),
				ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(EMandatsShipping.NATIONAL).getCodDefaultPaymentOption(),
				false, 
				false,
				false,
				false,
				EMPTY, 
				EMPTY, 
				null, 
				0, 
				0, 
				0,
				EAutoImportShipmentMethod.CIF,
				0,
				EMPTY,
				createWorkspaceConfigurationProfile());
		
		// Only on a server configured for the checked customer is the per-destination-country
		// service allowance replaced with the system variable. Clients and other configurations
		// keep EMPTY.
		if (AppUtils.isServer() && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
			userProfile.setAbroadServicePerDestCountryAllowance(DBHandlerSysVars.getSysVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE));
		
		return userProfile;
	}

	/**
	 * Creates new UserProfile instance with given property values.
	 * @return UserProfile object holding new UserProfile
	 */
	public final static UserProfile createUserProfile(
			int UID, 
			String uniqueServerUID, 
			String uniqueResellerUID, 
			boolean system, 
			boolean administrator, 
			boolean isPoweruser, 
			boolean networkMode,
			int networkUsersCount,
			boolean canEditAccounts, 
			boolean canEditSettings,
			boolean canInstallUpdates,
			boolean canPerformSeal,
			boolean confirmed, 
			boolean blocked, 
			boolean invalidated, 
			boolean deliveredToClient, 
			String PIB, 
			String clID1, 
			String clID2, 
			String groupName, 
			String password, 
			boolean isPasswordProtected, 
			boolean emailSendEnabled, 
			boolean canEditAddressBook, 
			String editAddresspassword, 
			int billingCenter, 
			int billingLabel,
			int serviceCenter,
			int cargoNetID, 
			String name,
			String displayName,
			String contactPerson, 
			String address, 
			String addressHouseNr, 
			String postalCode, 
			String city, 
			ECountryCode countryCode, 
			String phoneNr, 
			String faxNr, 
			String gsmTel, 
			String email, 
			String email2, 
			ENotificationType notificationType,
			String bankAccoutID, 
			String description, 
			String defaultGoodsDescription, 
			Timestamp createTimestamp, 
			Timestamp lastEditTimestamp, 
			boolean abroadShippingAllowed,
			String abroadServicePerDestCountryAllowance,
			boolean currencyNational,
			String countriesAllowed,
			String codCurrencyMap,
			boolean eobdIncludeInvalidatedShipments,
			boolean featureAutoimport,
			boolean featureVehicleSelection,
			boolean featurePaletteManagementEnabled,
			boolean autoNumberRangesAsignmentEnabled, 
			int autoNumberRangesRequestedToday,
			int autoNumberRangesDailyAllowance,
			boolean autoInitNumberRanges,
			
			boolean paymentCODCashAllowed, 
			boolean paymentViamoAllowed, 
			boolean paymentCreditCardAllowed,			
			boolean paymentReturnCashCRCAllowed,
			ECashOnDeliveryPaymentOption paymentCODDefaultOption,
			boolean optionRef1COD,
			boolean allowImportExtensionsCE01,
			boolean printRoutingLabelOnSticker,
			boolean enableRoutingWebService,
			String statsClientVersion,
			String statsClientOS,
			Timestamp statsLastReportSent,
			int statsTrkNumbersAvailable,
			int statsTrkWarningLevel,
			int addressBookShared_UID,
			EAutoImportShipmentMethod autoImportShipmentMethod,
			int autoImportShipmentProfileUID,
			String autoImportShipmentFolder,
			WorkspaceConfigurationProfile workspaceConfigurationProfile
			)	
	{
		// countryCode, paymentCODDefaultOption and autoImportShipmentMethod are stored by name()
		// and must be non-null. notificationType, codCurrencyMap, the optional contact strings,
		// statsLastReportSent and the workspace profile fall back to defaults when null.
		UserProfile p = UserProfile.Factory.newInstance();
		
		// No argument controls this field, so every new profile starts with the business contract
		// not accepted.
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
		p.setCanPerformSeal(canPerformSeal);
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
		// The allowed countries arrive as one serialized string and are expanded into the array
		// form by DataTypesUtils.deserializeCountriesArray.
		p.setCountriesAllowedArray(DataTypesUtils.deserializeCountriesArray(countriesAllowed));
		// A null COD currency map is stored as an empty string.
		p.setCODcurrencyMap(codCurrencyMap == null ? "" : codCurrencyMap);
		p.setBillingCenter(billingCenter);
		p.setBillingLabel(billingLabel);
		p.setServiceCenter(serviceCenter);
		p.setCargoNetID(cargoNetID);
		
		p.setName(name);
		p.setDisplayName(displayName);
		p.setContactPerson(contactPerson != null ? contactPerson : EMPTY);
		p.setAddress(address);		
		p.setAddrHouseNr(addressHouseNr != null ? addressHouseNr : EMPTY);
		
		// Administrator and system accounts get a blank postal code, suffix and city whatever the
		// input. Other accounts go through the blank test below; a null name, postal code or city
		// is not equal to EMPTY, so that account goes on to the lookup.
		if(administrator || system)
		{
			p.setPostalCode(EMPTY);
			p.setPostalCodeWithSuffix(EMPTY);
			p.setCity(EMPTY);
		}
		else
		{
			// a blank address stays blank, otherwise the postal code is validated
			if (EMPTY.equals(name) && EMPTY.equals(postalCode) && EMPTY.equals(city))
			{
				p.setPostalCode(EMPTY);
				p.setPostalCodeWithSuffix(EMPTY);
				p.setCity(EMPTY);
			}
			else
			{
				// The first lookup uses the postal code together with the city. When it returns
				// null, error DTF001 is logged and a second lookup by postal code alone follows.
				PostalCode code = PostalCode.getPostalCode(postalCode, city);
				if(code == null)
				{
					String msg = String.format("[DTF001] INVALID ZIP CODE: %s, %s FOR USER %s, %d (UID: %s)", postalCode, city, name, cargoNetID, uniqueServerUID);
					AppUtils.getLogger().logError(msg, true);
					// The fallback lookup uses the postal code alone. If it finds an entry, that
					// entry's code, subarea code and city replace the input, and a warning records
					// the correction.
					code = PostalCode.getPostalCodeObject(postalCode);
					if (code != null)
					{
						AppUtils.getLogger().logWarning("[DTF001] AUTOFIXED TO: "+ 
								code.getPostalCode()+", "+code.getCity(), true);

						p.setPostalCode(code.getPostalCode());
						p.setPostalCodeWithSuffix(code.getSubareaCode());
						p.setCity(code.getCity());										
					}					
					else
					{
						// Neither lookup matched, so the input code and city are kept as given
						// with an empty suffix. An unknown address still produces a profile, after
						// the error has been logged.
						p.setPostalCode(postalCode);
						p.setPostalCodeWithSuffix(EMPTY);
						p.setCity(city);													
					}
				}
				else
				{
					// The pair lookup matched, so the stored values come from the PostalCode
					// entry, with its subarea code as the suffixed postal code.
					p.setPostalCode(code.getPostalCode());
					p.setPostalCodeWithSuffix(code.getSubareaCode());
					p.setCity(code.getCity());														
				}				
			}
		}

		p.setCountryCode(countryCode.name());
		p.setPhoneNr(phoneNr != null ? phoneNr : EMPTY);
		p.setFaxNr(faxNr != null ? faxNr : EMPTY);
		p.setGsmTel(gsmTel != null ? gsmTel : EMPTY);
		p.setEmail(email != null ? email : EMPTY);
		p.setEmail2(email2 != null ? email2 : EMPTY);
		// A null notification type is stored as NONE.
		p.setNotificationType(notificationType == null ? ENotificationType.NONE.name() : notificationType.name());
		p.setBankAccoutID(bankAccoutID != null ? bankAccoutID : EMPTY);
		p.setDescription(description != null ? description : EMPTY);
		p.setDefaultGoodsDescription(defaultGoodsDescription != null ? defaultGoodsDescription : EMPTY);

		p.setEobdIncludeInvalidatedShipments(eobdIncludeInvalidatedShipments);
		p.setFeatureAutoimport(featureAutoimport);
		p.setFeatureVehicleSelection(featureVehicleSelection);
		p.setFeaturePaletteManagementEnabled(featurePaletteManagementEnabled);

		p.setAutoNumberRangesAsignmentEnabled(autoNumberRangesAsignmentEnabled);
		p.setAutoNumberRangesRequestedToday(autoNumberRangesRequestedToday);
		p.setAutoNumberRangesDailyAllowance(autoNumberRangesDailyAllowance);
		p.setAutoInitNumberRanges(autoInitNumberRanges);
	
		// The payment permissions are copied as given; createUserProfile() takes them from the
		// national default policy set.
		p.setPaymentCODCashAllowed(paymentCODCashAllowed);
		p.setPaymentViamoAllowed(paymentViamoAllowed);
		p.setPaymentCreditCardAllowed(paymentCreditCardAllowed);
		p.setPaymentReturnCashCRCAllowed(paymentReturnCashCRCAllowed);
		p.setPaymentCODDefaultOption(paymentCODDefaultOption.name());
		
		p.setOptionRef1COD(optionRef1COD);
		p.setAllowImportExtensionsCE01(allowImportExtensionsCE01);
		p.setPrintRoutingLabelOnSticker(printRoutingLabelOnSticker);
		p.setEnableRoutingWebService(enableRoutingWebService);
		
		p.setStatsClientVersion(statsClientVersion);
		p.setStatsClientOS(statsClientOS);
		// A missing last-report time becomes the SQLUtils null calendar instead of the current
		// time.
		if (statsLastReportSent == null) p.setStatsLastReportSent(SQLUtils.createNullCalendar());
		else p.setStatsLastReportSent(SQLUtils.createCalendar(statsLastReportSent));
		p.setStatsTrkNumbersAvailable(statsTrkNumbersAvailable);
		p.setStatsTrkWarningLevel(statsTrkWarningLevel);
		p.setAddressBookSharedUID(addressBookShared_UID);
		
		p.setAutoImportShipmentMethod(autoImportShipmentMethod.name());
		p.setAutoImportShipmentProfileUID(autoImportShipmentProfileUID);
		p.setAutoImportShipmentFolder(autoImportShipmentFolder);
		
		// A null workspace profile is replaced with a fresh default one, so every profile built
		// here carries workspace settings.
		p.setWorkspaceConfigurationProfile(workspaceConfigurationProfile == null ?
				createWorkspaceConfigurationProfile() : workspaceConfigurationProfile);
		
		return p;
	}
	
	/**
	 * Creates new ResellerProfile instance with default empty values.
	 * @return ResellerProfile object holding new ResellerProfile
	 */
	public final static ResellerProfile createResellerProfile()
	{
		// Shared timestamp for the creation and last-edit times.
		java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
		// Defaults: UID 0, not blocked or invalidated, billing and service center -1, and the
		// country from AppConfiguration. Every other text is blank apart from the fixed bank
		// account string. Last name, postal code and city are EMPTY, so the full builder performs
		// no postal lookup.
		return createResellerProfile(
				0, 
				EMPTY, 
				false, 
				false,
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				-1, 
				-1, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				AppConfiguration.getInstance().getDefaultCountryCode(), 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				EMPTY, 
				"000-0000000000000-00", 
				EMPTY,
				timestamp, 
				timestamp);			
	}

	/**
	 * Creates new ResellerProfile instance with given property values.
	 * @return ResellerProfile object holding new ResellerProfile
	 */
	public final static ResellerProfile createResellerProfile(
			int UID, 
			String uniqueServerUID, 
			boolean blocked, 
			boolean invalidated, 

			String resellerID, 
			String customID, 
			String groupName, 
			String regionName, 
			String username, 
			String password, 
			int billingCenter, 
			int serviceCenter,
			String firstName,
			String lastName,
			String address, 
			String addressHouseNr, 
			String postalCode, 
			String city, 
			ECountryCode countryCode, 
			String phoneNr, 
			String faxNr, 
			String gsmTel, 
			String email, 
			String email2, 
			String bankAccoutID,
			String description,
			Timestamp createTimestamp, 
			Timestamp lastEditTimestamp			
			)	
	{
		// The unique server UID, reseller ID, custom ID, group and region are null-safe and become
		// EMPTY. Username, password, first name and last name are stored as given.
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

		// Unlike the user builder, the blank-address test uses lastName, and there is no exception
		// for administrator accounts. The lookup chain is the same: pair lookup, then a code-only
		// lookup with error DTF008 and a correction warning, then the raw values with an empty
		// suffix.
		if (EMPTY.equals(lastName) && EMPTY.equals(postalCode) && EMPTY.equals(city))
		{
			p.setPostalCode(EMPTY);
			p.setPostalCodeWithSuffix(EMPTY);
			p.setCity(EMPTY);
		}
		else
		{
			PostalCode code = PostalCode.getPostalCode(postalCode, city);
			if(code == null)
			{
				String msg = String.format("[DTF008] INVALID ZIP CODE: %s, %s FOR RESELLER %s, %s (UID: %s)", postalCode, city, lastName, firstName, uniqueServerUID);
				AppUtils.getLogger().logError(msg, true);
				code = PostalCode.getPostalCodeObject(postalCode);
				if (code != null)
				{
					AppUtils.getLogger().logWarning("[DTF008] AUTOFIXED TO: "+ 
							code.getPostalCode()+", "+code.getCity(), true);

					p.setPostalCode(code.getPostalCode());
					p.setPostalCodeWithSuffix(code.getSubareaCode());
					p.setCity(code.getCity());										
				}					
				else
				{
					p.setPostalCode(postalCode);
					p.setPostalCodeWithSuffix(EMPTY);
					p.setCity(city);													
				}
			}
			else
			{
				p.setPostalCode(code.getPostalCode());
				p.setPostalCodeWithSuffix(code.getSubareaCode());
				p.setCity(code.getCity());														
			}
		}
		// countryCode must be non-null, since it is stored by name.
		p.setCountryCode(countryCode.name());
		p.setPhoneNr(phoneNr != null ? phoneNr : EMPTY);
		p.setFaxNr(faxNr != null ? faxNr : EMPTY);
		p.setGsmTel(gsmTel != null ? gsmTel : EMPTY);
		p.setEmail(email != null ? email : EMPTY);
		p.setEmail2(email2 != null ? email2 : EMPTY);
		p.setDescription(description != null ? description : EMPTY);
		p.setDateCreated(SQLUtils.createCalendar(createTimestamp));
		p.setDateLastModified(SQLUtils.createCalendar(lastEditTimestamp));		
		return p;
	}

	/**
	 * Creates new WorkspaceConfigurationProfile instance with default values.
	 * @return WorkspaceConfigurationProfile object holding new WorkspaceConfigurationProfile
	 */
	public final static WorkspaceConfigurationProfile createWorkspaceConfigurationProfile()
	{
		// Defaults of note: sticker design "DEFAULT", A4 stickers from the MAIN tray, and the
		// report printed in 2 copies with the delivery list and mini report off. Pausing after
		// stickers is on; reference 1 auto-increment is off with format length 4. The connection
		// is PERMANENT and the user is always asked for files. Address and shipment backups are
		// on, keep 90 days, and run FULL and weekly on logout. Auto-merge follows the workspace
		// customer configuration. DEFAULT_PRINTER_NAME is passed for all three printers, so an
		// empty name falls back to AppUtils.getDefaultPrinter().
		return createWorkspaceConfigurationProfile(	0, 
												"DEFAULT", 
												DEFAULT_PRINTER_NAME, DEFAULT_PRINTER_NAME, DEFAULT_PRINTER_NAME, false, false, false,
												false,
												EPrintStickersFormat.A4,
												EPrinterMediaTray.MAIN.getEnumName(),
												false, true, false, true, 2, false, 2, false, 1, true, false,  false, false, false,
												true, true, true, true, true,
												false,
												false,
												false,
												false,
												false,
												false,
												false,
												EMPTY,
												false,
												false,
												false,
												false,
												false,
												false,
												false,
												4,
												EMPTY,
												false,
												true,
												false,
												false,
												false,
												false,
												WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA),
												EConnectivityType.PERMANENT,
												true, 
												WorkspaceUtils.getAllUsersDataFolder().getAbsolutePath(),
												true, 
												true, 
												90, 
												EBackupDataMode.FULL,
												EBackupDataTime.WEEKLY_ON_LOGOUT,
												null,
												"",
												true,
												null,
												null);
	}

	/**
	 * Creates new WorkspaceConfigurationProfile instance with given property values.
	 * @return WorkspaceConfigurationProfile object holding new WorkspaceConfigurationProfile
	 */
	public final static WorkspaceConfigurationProfile createWorkspaceConfigurationProfile(
			int UID, 
			String stickerDesignType, 
			String printerNameStickers,
			String printerNameReport, 
			String printerNameMiniReport, 
			boolean printerPDFStickers,
			boolean printerPDFReport, 
			boolean printerPDFMiniReport,
			boolean printShipperLogo,
			EPrintStickersFormat printStickersFormat,
			String printStickersMediaTray,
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
			boolean editorCustomerSaveOpensNew,
			boolean editorShipmentSaveOpensNew,
			boolean editorShipmentReference1PerParcel,
			boolean editorShipmentSavePrintsSticker,
			boolean editorShipmentKeepReceiver,
			boolean editorShipmentKeepReference1,
			boolean editorShipmentKeepReference2,
			boolean editorShipmentKeepReference3,
			boolean editorShipmentKeepServices,
			String editorShipmentKeepServicesList, 
			boolean editorShipmentKeepVehicle,
			boolean editorShipmentKeepNumberOfPackets,
			boolean editorShipmentKeepBillBaseType,
			boolean editorShipmentKeepBillBaseData,
			boolean editorAutoFillReference2FromContactPerson,
			boolean editorAutoActivateCOD,
			boolean editorAutoIncrementRef1,
			int editorAutoIncrementRef1FormatLength,
			String editorAutoIncrementRef1Prefix,
			boolean editorShipmentKeepCODValue,
			boolean editorShipmentKeepCODPaymentMethod,
			boolean importOptionProhibitDuplicateRef1,
			boolean importOptionProhibitDuplicateRef2,
			boolean importOptionProhibitDuplicateRef3,
			boolean importOptionMergeShipments,
			boolean autoMergeShipments,
			EConnectivityType connectionMode,
			boolean filesAskUserAlways,
			String filesDefaultFolder,
			boolean backupAddresses,
			boolean backupShipments,
			int backupShipmentsMaxDays,
			EBackupDataMode backupMode,
			EBackupDataTime backupTime,
			String backupDefaultFolder,
			String autoImportDefaultFolder,
			boolean autoImportAutoPrintStickers,
			String svcSelectionStatsDoCo,
			MailSettings mailSettings)
	{
		// The default printer is queried on every call, even when all three printer names are
		// supplied; a null answer becomes EMPTY.
		String defaultPrinter = AppUtils.getDefaultPrinter();
		String defaultPrinterName = defaultPrinter == null ? EMPTY : defaultPrinter;
		
		WorkspaceConfigurationProfile p = WorkspaceConfigurationProfile.Factory.newInstance();
		p.setUID(UID);
		p.setStickerDesignType(stickerDesignType);
		// A printer name that is null or empty is replaced with the default printer name. Example:
		// printerNameStickers "" with default printer "Office" stores "Office". If there is no
		// default printer, the field stays EMPTY.
		p.setPrinterNameStickers(printerNameStickers != null && printerNameStickers.length() != 0 ? printerNameStickers : defaultPrinterName);
		p.setPrinterNameReport(printerNameReport != null && printerNameReport.length() != 0 ? printerNameReport : defaultPrinterName);
		p.setPrinterNameMiniReport(printerNameMiniReport != null && printerNameMiniReport.length() != 0 ? printerNameMiniReport : defaultPrinterName);
		p.setPrinterPDFStickers(printerPDFStickers);
		p.setPrinterPDFReport(printerPDFReport);
		p.setPrinterPDFMiniReport(printerPDFMiniReport);
		// printStickersFormat and connectionMode are stored by name() and must be non-null; the
		// media tray already arrives as a string.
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
		p.setEditorAutoIncrementRef1FormatLength(editorAutoIncrementRef1FormatLength);
		p.setEditorAutoIncrementRef1Prefix(editorAutoIncrementRef1Prefix);
		p.setEditorShipmentKeepCODValue(editorShipmentKeepCODValue);
		p.setEditorShipmentKeepCODPaymentMethod(editorShipmentKeepCODPaymentMethod);
		p.setImportOptionProhibitDuplicateRef1(importOptionProhibitDuplicateRef1);
		p.setImportOptionProhibitDuplicateRef2(importOptionProhibitDuplicateRef2);
		p.setImportOptionProhibitDuplicateRef3(importOptionProhibitDuplicateRef3);
		p.setImportOptionMergeShipments(importOptionMergeShipments);
		p.setAutoMergeShipments(autoMergeShipments);

		p.setConnectionMode(connectionMode.name());		

		p.setFilesAskUserAlways(filesAskUserAlways);
		// A null or empty files folder is stored as EMPTY.
		if (filesDefaultFolder != null && filesDefaultFolder.length() != 0)
			p.setFilesDefaultFolder(filesDefaultFolder);
		else
			p.setFilesDefaultFolder(EMPTY);
		
		p.setBackupAddresses(backupAddresses);		
		p.setBackupShipments(backupShipments);
		p.setBackupShipmentsMaxDays(backupShipmentsMaxDays);
		
		// A null backup mode defaults to FULL, and a null backup time to DAILY_ON_LOGOUT. The
		// no-argument builder passes WEEKLY_ON_LOGOUT explicitly, so these fallbacks apply only to
		// callers that pass null.
		if (backupMode == null) p.setBackupMode(EBackupDataMode.FULL.getEnumName());
		else p.setBackupMode(backupMode.getEnumName());
		
		if (backupTime == null) p.setBackupTime(EBackupDataTime.DAILY_ON_LOGOUT.getEnumName());
		else p.setBackupTime(backupTime.getEnumName());
		
		// Without an explicit backup folder, one is derived from the files folder stored above,
		// which is why that field is set first. Example: files folder /data/expedit with separator
		// '/' gives /data/expedit/backup. An empty files folder leaves the backup folder EMPTY.
		if (backupDefaultFolder != null && backupDefaultFolder.length() != 0)
			p.setBackupDefaultFolder(backupDefaultFolder);
		else
		{
			String userFolder = p.getFilesDefaultFolder();
			if (userFolder != null && userFolder.length() > 0) p.setBackupDefaultFolder(userFolder+File.separator+"backup");
			else p.setBackupDefaultFolder(EMPTY);
		}
		
		// The auto-import folder is trimmed, and null becomes EMPTY.
		if (autoImportDefaultFolder == null) p.setAutoImportDefaultFolder(EMPTY);
		else p.setAutoImportDefaultFolder(autoImportDefaultFolder.trim());
		p.setAutoImportAutoPrintStickers(autoImportAutoPrintStickers);
		
		// A null service-selection statistic starts as the string "0:0".
		if (svcSelectionStatsDoCo == null)
			p.setSvcSelectionStatsDoCo("0:0");
		else
			p.setSvcSelectionStatsDoCo(svcSelectionStatsDoCo);
		
		// Null mail settings are replaced with createDefaultMailSettings(), whose sender fields
		// depend on whether the process is a client.
		if (mailSettings == null) p.setMailSettings(createDefaultMailSettings());
		else p.setMailSettings(mailSettings);
		
		return p;
	}
	

	
	/**
	 * Creates new Customer instance with default values.
	 * @return Customer object holding new Customer
	 */
	public final static Customer createCustomer()
	{
		// Default customer: UID 0, cargoNetID -1, blank text, the default country, notification
		// NONE, not COD-only and no receiver services. Name, postal code and city are EMPTY, so
		// the full builder takes the blank-address branch: no lookup runs and no save job is
		// scheduled.
		return createCustomer(0, -1, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, AppConfiguration.getInstance().getDefaultCountryCode(), 
				EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, 
				ENotificationType.NONE, false, EMPTY, null, EMPTY);
	}
	
	/**
	 * Creates new Customer instance with given property values.
	 * @return Customer object holding new Customer
	 */
	public final static Customer createCustomer(
			int UID, 
			int cargoNetID, 
			String name, 
			String displayName,
			String PIB, 
			String companyNumber,
			String contactPerson, 
			String address,
			String postalCode,
			String postalCodeWithSuffix,
			String city,
			ECountryCode countryCode,
			String phoneNr,
			String phoneNr2,
			String faxNr,
			String gsmTel, 
			String email, 
			String email2, 
			ENotificationType notificationType,
			boolean cashOnDeliveryOnly, 
			String bankAccoutID,
			EServiceCode[] receiverServices,
			String description)	
	{
		// Set only when the code-only fallback corrects the address; it decides whether the
		// corrected record is saved in the background.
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

		if (EMPTY.equals(name) && EMPTY.equals(postalCode) && EMPTY.equals(city))
		{
			c.setPostalCode(EMPTY);
			c.setPostalCodeWithSuffix(EMPTY);
			c.setCity(EMPTY);
		}
		else
		{
			// Postal validation applies only to addresses in the configured default country; both
			// sides are ECountryCode constants, so == compares them. Foreign addresses keep their
			// code and city verbatim, with an empty suffix.
			if (AppConfiguration.getInstance().getDefaultCountryCode() == countryCode)
			{
				// Same chain as for profiles, except that a failed pair lookup is not logged as an
				// error. Only a successful code-only correction is logged, as warning DTF002, and
				// it marks the record for saving.
				PostalCode code = PostalCode.getPostalCode(postalCode, city);
				if(code == null)
				{
					code = PostalCode.getPostalCodeObject(postalCode);
					if (code != null)
					{
						String msg = String.format("[DTF002] CUSTOMER %s, cNetID %d - AUTOFIXED ZIP TO %s, %s", name, cargoNetID, code.getPostalCode(), code.getCity());
						AppUtils.getLogger().logWarning(msg , true);
						c.setPostalCode(code.getPostalCode());
						c.setPostalCodeWithSuffix(code.getSubareaCode());
						c.setCity(code.getCity());
						autoFixed = true;
					}
					else
					{
						// No match at all: the input is kept, the suffix is empty, and autoFixed
						// stays false, so nothing is saved.
						c.setPostalCode(postalCode);
						c.setPostalCodeWithSuffix(EMPTY);
						c.setCity(city);													
					}
				}
				else
				{
					c.setPostalCode(code.getPostalCode());
					c.setPostalCodeWithSuffix(code.getSubareaCode());
					c.setCity(code.getCity());														
				}
			}
			else 
			{
				c.setPostalCode(postalCode);
				c.setPostalCodeWithSuffix(EMPTY);
				c.setCity(city);
				autoFixed = false;
			}
		}
		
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
		// Only a non-null array calls DataProvider's customer handler to serialize the receiver
		// service codes; a null array stores EMPTY.
		c.setReceiverServices(receiverServices != null ? DataProvider.getInstance().getDBHandlerCustomer().convertReceiverServicesToString(receiverServices) : EMPTY);
		c.setDescription(description != null ? description : EMPTY);
		

		// saves the auto-fixed record in the background, waiting while the system user is active
		if (autoFixed)
		{
			// The job saves the very Customer object that is returned, so edits the caller makes
			// before the save runs are written too. Each run first returns CANCEL_STATUS if
			// shutdown is in progress. While the handler's current user profile is the system
			// account, the job reschedules itself 500 ms later and returns OK. Otherwise it saves
			// once and logs DTF003 if the save is not OK.
			Job job = new Job(EMPTY)
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					if (DataProvider.isShutdownInProgress())
						return Status.CANCEL_STATUS;
					
			        if (DataProvider.getInstance().getDBHandlerCustomer().getUserProfile().getSystem())
			            schedule(500);
			        else
			        {
						DBResponse dbResponse = DataProvider.getInstance().getDBHandlerCustomer().saveRecord(c);
						if (!dbResponse.isOK())
						{
							String msg = String.format("[DTF003] CUSTOMER %s, cNetID %d - CANNOT BE AUTOFIXED!", name, cargoNetID);
							AppUtils.getLogger().logWarning(msg, true);
						}
			        }
			        
					return Status.OK_STATUS;
				}
			};
			
			// Priority 40 equals Job.BUILD in the Eclipse jobs API. The system flag and the
			// non-user flag mark the job as a background task rather than one started by the user.
			job.setPriority(40);
			job.setSystem(true);
			job.setUser(false);
			// The first run happens no sooner than 3000 ms after this call.
			job.schedule(3000);
		}		
		
		return c;	
	}

	/**
	 * Creates new RetoureRecipient instance with default values.
	 * @return RetoureRecipient object holding new RetoureRecipient
	 */
	public final static RetoureRecipient createRetoureRecipient()
	{
		// Default return recipient: UID 0, blank text and the configured default country, so the
		// blank-address branch applies and no lookup or save happens.
		return createRetoureRecipient(
				0, 	
				EMPTY,
				EMPTY,
				EMPTY,
				EMPTY,
				EMPTY,
				AppConfiguration.getInstance().getDefaultCountryCode(),
				EMPTY,
				EMPTY,
				EMPTY);
	}

		
	/**
	 * Creates new RetoureRecipient instance with given property values.
	 * @return RetoureRecipient object holding new RetoureRecipient
	 */
	public final static RetoureRecipient createRetoureRecipient(
			int UID, 
			String name, 
			String contactPerson, 
			String address,
			String postalCode,
			String city,
			ECountryCode countryCode,
			String phoneNr,
			String gsmTel,
			String email)	
	{
		// Marks a code-only correction, which triggers the background save below.
		boolean autoFixed = false;
		
		RetoureRecipient c = RetoureRecipient.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setContactPerson(contactPerson != null ? contactPerson : EMPTY);
		c.setAddress(address);

		// Return recipients have no postal-code suffix field, so each branch sets only the code
		// and the city.
		if (EMPTY.equals(name) && EMPTY.equals(postalCode) && EMPTY.equals(city))
		{
			c.setPostalCode(EMPTY);
			c.setCity(EMPTY);			
		}
		else
		{
			// As with customers, only addresses in the default country are validated; all others
			// are stored verbatim.
			if (AppConfiguration.getInstance().getDefaultCountryCode() == countryCode)
			{			
				PostalCode code = PostalCode.getPostalCode(postalCode, city);
				if(code == null)
				{
					code = PostalCode.getPostalCodeObject(postalCode);
					if (code != null)
					{
						// Corrections are logged as warning DTF004. A failed pair lookup with no
						// code-only match keeps the input without any log entry.
						String msg = String.format("[DTF004] RETOURE RCPT %s - AUTOFIXED ZIP TO %s, %s", name, code.getPostalCode(), code.getCity());						
						AppUtils.getLogger().logWarning(msg, true);
						c.setPostalCode(code.getPostalCode());
						c.setCity(code.getCity());
						autoFixed = true;
					}
					else
					{
						c.setPostalCode(postalCode);
						c.setCity(city);													
					}
				}
				else
				{
					c.setPostalCode(code.getPostalCode());
					c.setCity(code.getCity());														
				}
			}
			else
			{
				c.setPostalCode(postalCode);
				c.setCity(city);
				autoFixed = false;
			}			
		}

		c.setCountryCode(countryCode.name());
		c.setPhoneNr(phoneNr != null ? phoneNr : EMPTY);
		c.setGsmTel(gsmTel != null ? gsmTel : EMPTY);
		c.setEmail(email != null ? email : EMPTY);

		if (autoFixed)
		{
			// Same background save as for customers, but through the return-recipient DB handler,
			// with its own wait while the system user is active and DTF005 on failure. The object
			// saved is the one returned.
			Job job = new Job(EMPTY)
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					if (DataProvider.isShutdownInProgress())
						return Status.CANCEL_STATUS;
					
			        if (DataProvider.getInstance().getDBHandlerRetoureRecipient().getUserProfile().getSystem())
			            schedule(500);
			        else
			        {
						DBResponse dbResponse = DataProvider.getInstance().getDBHandlerRetoureRecipient().saveRecord(c);
						if (!dbResponse.isOK())
						{
							String msg = String.format("[DTF005] RETOURE RCPT %s - CANNOT BE AUTOFIXED!", name);
							AppUtils.getLogger().logWarning(msg, true);
						}
			        }
			        
					return Status.OK_STATUS;
				}
			};
			
			job.setPriority(40);
			job.setSystem(true);
			job.setUser(false);
			job.schedule(3000);
		}
		
		return c;
	}	
	
	
	
	/**
	 * Creates new Shipment instance with default values.
	 * @return Shipment object holding new Shipment
	 */
	public final static Shipment createShipment()
	{
		// The current user profile may be null. In that case, or when abroad shipping is off, the
		// NATIONAL policy set supplies the default COD payment option; otherwise
		// NATIONAL_INTERNATIONAL supplies it.
		UserProfile userProfile = DataProvider.getInstance().getUserProfile();
		EMandatsShipping mandat = (userProfile != null && userProfile.getAbroadShippingAllowed()) ? 
				EMandatsShipping.NATIONAL_INTERNATIONAL :
				EMandatsShipping.NATIONAL;
		
		// A single clock reading feeds every timestamp below, so the created, edited, pickup,
		// tracking and express times are identical.
		long timeMillis = System.currentTimeMillis();
		Calendar tonight = new GregorianCalendar();
		tonight.setTimeInMillis(timeMillis);
		
		// The latest pickup time is the end of today. Only hour, minute and second change, so the
		// milliseconds stay. Example: a shipment created at 14:05:12.345 gets 23:59:59.345 on the
		// same date.
		tonight.set(Calendar.HOUR_OF_DAY, 23); tonight.set(Calendar.MINUTE, 59); tonight.set(Calendar.SECOND, 59);
		// Receiver and shipper are two separate default customers, so no postal lookup or save job
		// is triggered. numberOfCollis and vehicle UID start at 1, the bill base is UNDEFINED, and
		// the retoure mode is NONE with no recipient. Both service arrays are null, which the full
		// builder turns into empty arrays.
		return createShipment(
				0, 											// UID
				true,										// active
				false, 										// invalidated
				false,										// imported
				EShipmentImportMethod.UNKNOWN,				// importMethod
				false,										// EOBDcreated
				false,										// printed 
				false,										// sealed
				false,										// seal master
				false, 										// mergedMaster
				false, 										// mergedSlave
				false,										// letter
				1,											// numberOfCollis
				0,											// numberOfCollisRetoure
				EBillingOption.UNDEFINED,					// billBaseType
				0, 											// billBaseValue
				0,											// totalWeight
				0,											// wineBoxType
				0,											// dropBoxType
				createCustomer(),							// receiver
				createCustomer(),							// shipper
				ERetoureRecipientMode.NONE,							// retoureRecipientMode
				null, 										// retoureRecipient
				EMPTY,										// reference 1
				EMPTY,										// international reference
				EMPTY,										// reference 2
				EMPTY,										// reference 3
				EMPTY,										// reference 1 from Import
				EMPTY,										// reference 2 from Import
				EMPTY,										// reference 3 from Import
				0.0D,										// cashOnDeliveryValue
				ECashOnDeliveryCurrency.NATIONAL,					// cashOnDeliveryCurrency
				ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(mandat).getCodDefaultPaymentOption(), // cashOnDeliveryPaymentOption
				EMPTY,										// cod return bank code
				EMPTY,										// cod return bank account
				EMPTY,										// seal External barcode
				EEnvelopeSize.A4,							// express document BA format
				false,										// codRequired
				0.0D,										// insuranceValue
				EMPTY,										// cargo
				EMPTY,										// personalDeliveryName
				EMPTY,										// senderNotificationGSM
				EMPTY,										// senderNotificationEmail
				EMPTY,										// remark
				EMPTY,										// pickupRemark
				EMPTY,										// deliveryRemark
				new java.sql.Timestamp(timeMillis),			// createTimestamp
				new java.sql.Timestamp(timeMillis),			// lastEditTimestamp
				new java.sql.Timestamp(timeMillis),			// pickupOrderTimestamp
				new java.sql.Timestamp(tonight.getTimeInMillis()),			// pickupOrderLatestTimestamp
				1,											// vehicleUID
				null,										// ShipmentServices in Array
				null,										// ShipmentRetoureServices in Array
				new java.sql.Timestamp(timeMillis),			// tt LastCheck
				EMPTY,										// tt Status code
				EMPTY,										// tt Status description
				EMPTY,										// tt Recipient name if delyied
				new java.sql.Timestamp(timeMillis),			// tt Delivery date
				0,											// tt Weight
				0, 											// palletsCommon
				0, 											// palletsEuro
				0, 											// palletsThermo
				0L,											// crcMasterCargoID
				false,										// forcedSenderDataSet
				0.0d,										// custom route latitude
				0.0d,										// custom route longitude
				0,											// custom route source number
				0,											// custom route center number
				EMPTY,										// custom route center code
				0,											// custom route number
				0.0d,										// express Shipping price
				new java.sql.Timestamp(timeMillis),			// express Shipping pickup date/time
				EMPTY,										// express Shipping Account number
				EMPTY,										// express Shipping attached file ID
				EMPTY,										// express Shipping attached file ID 02
				EMPTY,										// express Shipping attached file ID 03				
				EMPTY,										// express Shipping connected shipment notice
				EMPTY,										// express Shipping type
				EMPTY,										// express Shipping special type
				0,											// express Shipping size width
				0,											// express Shipping size height
				0);											// express Shipping size depth
	}


	/**
	 * Creates new Shipment instance with given property values.
	 * @return Shipment object holding new Shipment
	 */
	public final static Shipment createShipment(
			int UID, 
			boolean active,
			boolean invalidated, 
			boolean imported, 
			EShipmentImportMethod importMethod, 
			boolean EOBDcreated, 
			boolean printed, 
			boolean sealed, 
			boolean sealMaster, 
			boolean mergedMaster, 
			boolean mergedSlave, 
			boolean letter, 
			int numberOfCollis,
			int numberOfCollisRetoure, 
			EBillingOption billBaseType, 
			double billBaseValue, 
			double totalWeight, 
			int wineBoxType,
			int dropBoxType,
			Customer receiver, 
			Customer shipper, 
			ERetoureRecipientMode retoureRecipientMode,
			RetoureRecipient retoureRecipient,
			String reference1, 
			String internationalReference,
			String reference2,
			String reference3,
			String reference1Cache, 
			String reference2Cache,
			String reference3Cache,
			double cashOnDeliveryValue,
			ECashOnDeliveryCurrency cashOnDeliveryCurrency,
			ECashOnDeliveryPaymentOption cashOnDeliveryPaymentOption,
			String codReturnBankCode,
			String codReturnBankAccount,
			String sealExternalBarcode,
			EEnvelopeSize expressDocumentBAFormat,
			boolean codRequired,
			double insuranceValue,
			String cargo,
			String personalDeliveryName, 
			String senderNotificationGSM, 
			String senderNotificationEmail, 
			String merchandiseTypeRemark, 
			String pickupRemark, 
			String deliveryRemark, 
			Timestamp createTimestamp, 
			Timestamp lastEditTimestamp, 
			Timestamp pickupOrderTimestamp, 
			Timestamp pickupOrderLatestTimestamp, 
			int vehicleUID, 
			ShipmentService[] shipmentServices, 
			ShipmentService[] shipmentRetoureServices, 
			Timestamp tt_LastCheck, 
			String tt_StatusCode, 
			String tt_StatusDescription, 
			String tt_RecipientName, 
			Timestamp tt_DelyDate, 
			double tt_Weight, 
			int palletsCommon, 
			int palletsEuro, 
			int palletsThermo,
			long crcMasterCargoID,
			boolean forcedSenderDataSet,
			double customRouteGeoLat,
			double customRouteGeoLon, 
			int customRouteSourceNr, 
			int customRouteCenterNr, 
			String customRouteCenterCode, 
			int customRouteNr,
			double ex_shippingPrice,
			Timestamp ex_shippingDateTime, 
			String ex_shippingAccountNr,
			String ex_attachedFileID, 
			String ex_attachedFileID02, 
			String ex_attachedFileID03,
			String ex_connectedShipmentNotice,
			String ex_shipmentType,
			String ex_specialShipmentType,
			int ex_sizeWidth,
			int ex_sizeHeight,
			int ex_sizeDepth)	
	{
		// Every enum argument is dereferenced, so none may be null. importMethod is stored by
		// getNumValue() and both COD enums by getNumericValue(); the billing option, retoure mode
		// and envelope size are stored by name().
		Shipment s = Shipment.Factory.newInstance();
		s.setUID(UID);
		s.setActive(active);		
		s.setInvalidated(invalidated);
		s.setImported(imported);
		s.setImportMethod(importMethod.getNumValue());
		// The EOBDcreated argument is stored in the expedited field.
		s.setExpedited(EOBDcreated);
		s.setPrinted(printed);
		s.setSealed(sealed);
		s.setSealMaster(sealMaster);
		s.setMergedMaster(mergedMaster);
		s.setMergedSlave(mergedSlave);
		s.setLetter(letter);
		// The COD-only override is not taken from the arguments and always starts false.
		s.setAllowCODOnlyOverride(false);
		s.setNumberOfCollis(numberOfCollis);
		s.setNumberOfCollisRetoure(numberOfCollisRetoure);
		s.setBillBaseType(billBaseType.name());
		s.setBillBaseValue(billBaseValue);
		s.setTotalWeight(totalWeight);
		s.setWineBoxType(wineBoxType);
		s.setDropBoxType(dropBoxType);
		s.setReceiver(receiver);
		s.setShipper(shipper);
		s.setRetoureRecipientMode(retoureRecipientMode.name());
		s.setRetoureRecipient(retoureRecipient);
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
		s.setSealExternalBarcode(sealExternalBarcode);
		s.setExpressDocumentBAFormat(expressDocumentBAFormat.name());
		s.setCodRequired(codRequired);
		s.setInsuranceValue(insuranceValue);
		// Among the string arguments, only cargo gets an EMPTY fallback for null here.
		s.setCargo(cargo != null ? cargo : EMPTY);
		s.setPersonalDeliveryName(personalDeliveryName);
		s.setSenderNotificationGSM(senderNotificationGSM);
		s.setSenderNotificationEmail(senderNotificationEmail);
		// The merchandiseTypeRemark argument goes into the general remark field.
		s.setRemark(merchandiseTypeRemark);
		s.setPickupRemark(pickupRemark);
		s.setDeliveryRemark(deliveryRemark);
		s.setDateCreated(SQLUtils.createCalendar(createTimestamp));
		s.setDateLastModified(SQLUtils.createCalendar(lastEditTimestamp));
		s.setPickupOrderTimestamp(SQLUtils.createCalendar(pickupOrderTimestamp));
		s.setPickupOrderLatestTimestamp(SQLUtils.createCalendar(pickupOrderLatestTimestamp));
		s.setVehicleUID(vehicleUID);
		
		// Null service arrays become empty arrays, so every shipment has both service lists.
		if(shipmentServices==null)
			s.setShipmentServicesArray(new ShipmentService[]{});
		else
			s.setShipmentServicesArray(shipmentServices);
		
		if(shipmentRetoureServices==null)
			s.setShipmentRetoureServicesArray(new ShipmentService[]{});
		else
			s.setShipmentRetoureServicesArray(shipmentRetoureServices);
		
		// The tracking timestamps are converted like the others; createShipment() fills the
		// last-check and delivery dates with the creation time.
		s.setTtLastCheck(SQLUtils.createCalendar(tt_LastCheck));
		s.setTtStatusCode(tt_StatusCode);
		s.setTtStatusDescription(tt_StatusDescription);
		s.setTtRecipientName(tt_RecipientName);
		s.setTtDelyDate(SQLUtils.createCalendar(tt_DelyDate));
		s.setTtWeight(tt_Weight);
		s.setPalletsCommon(palletsCommon);
		s.setPalletsEuro(palletsEuro);
		s.setPalletsThermo(palletsThermo);
		s.setCrcMasterCargoID(crcMasterCargoID);
		s.setForcedSenderDataSet(forcedSenderDataSet);
		s.setCustomRouteGeoLat(customRouteGeoLat);
		s.setCustomRouteGeoLon(customRouteGeoLon);
		s.setCustomRouteSourceNr(customRouteSourceNr);
		s.setCustomRouteCenterNr(customRouteCenterNr);
		s.setCustomRouteCenterCode(customRouteCenterCode);
		s.setCustomRouteNr(customRouteNr);
		
		s.setExShippingPrice(ex_shippingPrice);
		s.setExShippingDateTime(SQLUtils.createCalendar(ex_shippingDateTime));
		s.setExShippingAccountNr(ex_shippingAccountNr);
		s.setExAttachedFileID(ex_attachedFileID);
		s.setExAttachedFileID02(ex_attachedFileID02);
		s.setExAttachedFileID03(ex_attachedFileID03);
		s.setExConnectedShipmentNotice(ex_connectedShipmentNotice);
		s.setExShipmentType(ex_shipmentType);
		s.setExSpecialShipmentType(ex_specialShipmentType);
		s.setExSizeWidth(ex_sizeWidth);
		s.setExSizeHeight(ex_sizeHeight);
		s.setExSizeDepth(ex_sizeDepth);
		
		return s;
	}


			
	/**
	 * Creates new Packet instance with default empty values.
	 * @return Packet object holding new Packet
	 */
	public final static Packet createPacket()
	{
		// A single clock reading is shared by the print time and the tracking delivery date.
		long timeMillis = System.currentTimeMillis();
		// Default packet: UID 0, valid, ordinal 1 and zero weight, with ZERO for the global
		// ordinal, the multifunctional code and the tracking codes. The references are null, which
		// the full builder turns into EMPTY; the packet is not routing-printed and not a return.
		return createPacket(
				0, 
				false,
				1, 
				ZERO,
				0.0D,
				ZERO,
				ZERO,
				ZERO,
				ZERO, 
				new java.sql.Timestamp(timeMillis),
				null, 
				null,
				null,
				false, 
				false, 
				new java.sql.Timestamp(timeMillis), 
				EMPTY, 
				EMPTY);
	}

	/**
	 * Creates new Packet instance with given property values.
	 * @return Packet object holding new Packet
	 */
	public final static Packet createPacket( 
			int UID, 
			boolean invalidated, 
			int ordinalNr, 
			String globalOrdinalNr, 
			double weight, 
			String multifunctionalCode, 
			String trackingCodeCenter, 
			String trackingCodeBase, 
			String trackingCodeComplete, 
			Timestamp printTimestamp, 
			String reference1, 
			String reference2,
			String reference3,
			boolean mo_cnetPrintsRouting,
			boolean isRetoure,
			Timestamp tt_DelyDate,
			String tt_StatusCode,
			String tt_StatusDescription)	
	{
		Packet p = Packet.Factory.newInstance();
		p.setUID(UID);
		p.setOrdinalNr(ordinalNr);
		p.setGlobalOrdinalNr(globalOrdinalNr);
		p.setInvalidated(invalidated);
		p.setMultifunctionalCode(multifunctionalCode);
		// A null print time becomes the current time; the tracking delivery date below follows the
		// same rule.
		p.setPrintTimestamp(printTimestamp != null ? SQLUtils.createCalendar(printTimestamp) : SQLUtils.createCalendar());
		// Null references become EMPTY.
		p.setReference1(reference1 != null ? reference1 : EMPTY);
		p.setReference2(reference2 != null ? reference2 : EMPTY);
		p.setReference3(reference3 != null ? reference3 : EMPTY);
		p.setMoCnetPrintsRouting(mo_cnetPrintsRouting);
		p.setIsRetoure(isRetoure);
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
	 * Clones data model object 
	 */
	public static AbstractRecordType clone(AbstractRecordType o)
	{
		// Deep copy by round trip: the record is serialized with xmlText() and parsed back by the
		// matching generated Factory, which yields an independent object. The instanceof checks
		// run in order, and the first match wins.
		try
		{
			if (o instanceof Shipment)
			{
				Shipment shipment = (Shipment)o;
				return Shipment.Factory.parse(shipment.xmlText());
			}
			if (o instanceof Customer)
			{
				Customer customer = (Customer)o;
				return Customer.Factory.parse(customer.xmlText());
			}
			if (o instanceof RetoureRecipient)
			{
				RetoureRecipient rcpt = (RetoureRecipient)o;
				return RetoureRecipient.Factory.parse(rcpt.xmlText());
			}
			if (o instanceof Packet)
			{
				Packet packet = (Packet)o;
				return Packet.Factory.parse(packet.xmlText());
			}
			if (o instanceof ImportDataProfile)
			{
				ImportDataProfile p = (ImportDataProfile)o;
				return ImportDataProfile.Factory.parse(p.xmlText());
			}
			if (o instanceof UserProfile)
			{
				UserProfile up = (UserProfile)o;
				return UserProfile.Factory.parse(up.xmlText());
			}
			if (o instanceof ResellerProfile)
			{
				ResellerProfile rp = (ResellerProfile)o;
				return ResellerProfile.Factory.parse(rp.xmlText());
			}
			if (o instanceof EndOfTheDayReport)
			{
				EndOfTheDayReport rp = (EndOfTheDayReport)o;
				return EndOfTheDayReport.Factory.parse(rp.xmlText());
			}
			if (o instanceof MerchandiseType)
			{
				MerchandiseType rp = (MerchandiseType)o;
				return MerchandiseType.Factory.parse(rp.xmlText());
			}
		}
		catch (XmlException e)
		{
			// A parse failure is logged and falls through to the NOT CLONED error below, so the
			// caller gets null.
			AppUtils.getLogger().logException(e);
		}
		
		// Reached for any type not listed above and after a parse failure. o must be non-null,
		// since its class name is logged.
		AppUtils.getLogger().logError("NOT CLONED: " + o.getClass().getSimpleName(), true);
		
		return null;
	}	

	
	/**
	 * Creates new ServiceGroup instance with given property values.
	 * @return ServiceGroup object holding new ServiceGroup
	 */
	public final static ServiceGroup createServiceGroup( 
			
			int UID, 
			String name,
			int ordinalNr, 
			boolean multipleSelect)	
	{
		// Plain copy of the four values.
		ServiceGroup c = ServiceGroup.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setOrdinalNr(ordinalNr);
		c.setMultipleSelect(multipleSelect);
		return c;
	}

	/**
	 * Creates new Service instance with given property values.
	 * @return Service object holding new Service
	 */
	public final static Service createService( 
			
			int UID, 
			String serviceCode,
			boolean enabled,
			boolean visible,
			int ordinalNr,
			int printOrdinalNr, 
			boolean selectableByUser, 
			boolean selectedByDefault,
			String userProfileType,
			String serviceGroupName, 
			EMandatsShipping mandatName,
			String userUniqueUID,
			String sinceVersion,
			boolean applyRestrictions,
			String[] disablesServicesArray)	
	{
		// userUniqueUID is stored as the service UUID. mandatName must be non-null, as its enum
		// name is stored.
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
		
		// A null disables list leaves the array unset rather than writing an empty one.
		if (disablesServicesArray != null)
			c.setDisablesServicesArray(disablesServicesArray);

		// sinceVersion is normalized through the OSGi Version parser. Example: null gives 1.0.0
		// and "2.3" gives 2.3.0. An unparsable string logs an error and also falls back to 1.0.0.
		if (sinceVersion == null)
			c.setSinceVersion(new Version(1, 0, 0).toString());
		else
		{
			try
			{
				Version version = new Version(sinceVersion);
				c.setSinceVersion(version.toString());
			}
			catch(Exception e)
			{
				AppUtils.getLogger().logError("Illegal version string: " + sinceVersion + " for service " + serviceCode, true);
				c.setSinceVersion(new Version(1, 0, 0).toString());
			}
		}
		
		// With restrictions on, Saturday delivery stays enabled only if it was enabled and
		// DateTimeUtils.isToday(Calendar.FRIDAY) is true, unless the workspace is configured for
		// either of the two excluded customers. Example: enabled true with isToday false stores
		// false; other service codes are never changed here.
		if (applyRestrictions)
		{
			if (EServiceCode.DELIVERY_ON_SATURDAY.name().equals(serviceCode) && 
					!WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) && 
					!WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
			{
				boolean isFriday = DateTimeUtils.isToday(Calendar.FRIDAY);
				c.setEnabled(enabled && isFriday);
			}
		}

		return c;
	}
	
	

	/**
	 * Creates new ShipmentService instance with given property values.
	 * @return ShipmentService object holding new ShipmentService
	 */
	public final static ShipmentService createShipmentService( 			
			int UID, 
			String serviceCode)	
	{
		// Only the UID and the service code are set.
		ShipmentService c = ShipmentService.Factory.newInstance();
		c.setUID(UID);
		c.setServiceCode(serviceCode);
		return c;
	}	
	
	
	
	

	
	/**
	 * Creates new MerchandiseType instance with given property values.
	 * @return MerchandiseType object holding new MerchandiseType
	 */
	public final static MerchandiseType createMerchandiseType( 
			
			int UID, 
			String name,
			boolean isDefaultOption,
			String description		
			)	
	{
		// The description is stored as given, without null replacement.
		MerchandiseType c = MerchandiseType.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setIsDefaultOption(isDefaultOption);
		c.setDescription(description);
		return c;
	}


	/**
	 * Creates new SenderContact instance with given property values.
	 * @return SenderContact object holding new SenderContact
	 */
	public static SenderContact createSenderContact( 		
			int UID, 
			String name,
			boolean isDefaultOption)	
	{
		// Copies the UID, the name and the default-option flag.
		SenderContact c = SenderContact.Factory.newInstance();
		c.setUID(UID);
		c.setName(name);
		c.setIsDefaultOption(isDefaultOption);
		return c;
	}
	

	
	/**
	 * Creates new Country instance with given property values.
	 * @return Country object holding new Country
	 */
	public final static Country createCountry( 
	
			String countryCode,
			boolean isDefault)	
	{
		// countryCode is a plain string here, not an ECountryCode.
		Country country = Country.Factory.newInstance();
		country.setCode(countryCode);
		country.setDefault(isDefault);
		return country;
	}


	/**
	 * Creates new BillingOption instance with given property values.
	 * @return BillingOption object holding new BillingOption
	 */
	public final static BillingOption createBillingOption( 
			
			int UID, 
			String billbaseTypeCode,
			int ordinalNr,
			boolean enabled, 
			boolean selectedByDefault,
			String userProfileType,
			String userUniqueUID)	
	{
		// userUniqueUID is stored as the UUID and billbaseTypeCode as the code; nothing is
		// defaulted.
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
	
	
	/**
	 * Creates new default instance of ServerMailingProfile
	 */
	public static ServerMailingProfile createDefaultServerMailingProfile()
	{
		// The profile starts with UID 0 and the reporting events NEW_CLIENT_REQUEST and
		// NEW_TRK_REQUEST.
		ServerMailingProfile profile = ServerMailingProfile.Factory.newInstance();
		profile.setUID(0);
		
		List<EServerEmailReportingEventType> reportEvents = new ArrayList<EServerEmailReportingEventType>();
		reportEvents.add(EServerEmailReportingEventType.NEW_CLIENT_REQUEST);
		reportEvents.add(EServerEmailReportingEventType.NEW_TRK_REQUEST);

		// The event list is turned into a String array of enum names in insertion order; the two
		// events above give a two-element array.
		String[] reportEventsArray = new String[reportEvents.size()];
		for(int i=0; i<reportEvents.size();i++)
			reportEventsArray[i] = reportEvents.get(i).name();
		profile.setReportingEventsArray(reportEventsArray);
		
		// All three mailing lists start as empty arrays rather than unset.
		profile.setEmergencyMailingListArray(new String[]{});
		profile.setReportsMailingListArray(new String[]{});
		profile.setCallCenterMailingListArray(new String[]{});
		
		
		// The SMTP and IMAP values are copied from a fresh default MailSettings, so the sender
		// fields follow the same client-or-other rule.
		MailSettings mail = createDefaultMailSettings();		
		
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
		
		// No test address by default.
		profile.setMailTestAddress(EMPTY);
		
		return profile;
	}

	/**
	 * Creates new default instance of MailSettings
	 */
	public static MailSettings createDefaultMailSettings()
	{
		// Defaults: UID 0, SMTP authentication on, STARTTLS and SSL/TLS off, empty host, user and
		// password, and ports from AppConfiguration.
		MailSettings profile = MailSettings.Factory.newInstance();
		profile.setUID(0);

		profile.setSmtpAuth(true);
		profile.setSmtpSTARTTLS(false);
		profile.setSmtpSSLTLS(false);
		// A client gets an empty sender address, reply-to and from name; any other process gets
		// fixed demo sender values.
		if (AppUtils.isClient())
		{
			profile.setSmtpAddress(EMPTY);
			profile.setSmtpReplyTo(EMPTY);
			profile.setSmtpFrom(EMPTY);
		}
		else
		{
			profile.setSmtpAddress("demo.mailer@mail.example");
			profile.setSmtpReplyTo("demo.mailer@mail.example");
			profile.setSmtpFrom("Expedit Mail");
		}
		
		profile.setSmtpHost(EMPTY);
		profile.setImapHost(EMPTY);
		
		profile.setSmtpUser(EMPTY);
		profile.setSmtpPass(EMPTY);
		
		profile.setSmtpPort(AppConfiguration.DEFAULT_SMTP_PORT);
		profile.setImapPort(AppConfiguration.DEFAULT_IMAP_PORT);
		
		return profile;
	}
	
	
	/**
	 * Creates new instance of MailSettings
	 */
	public static MailSettings createMailSettings(
			String smtpHost,
			int smtpPort,
			String imapHost,
			int imapPort,
			boolean smtpSTARTTLS,
			boolean smtpSSLTLS,
			boolean smtpAuth,
			String smtpUser,
			String smtpPass,
			String smtpAddress,
			String smtpReplyTo,
			String smtpFrom
			)
	{
		// Every value is copied as given, and the UID is always 0.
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
	 * Parses serverMailingProfile object from string
	 */
	public static ServerMailingProfile parseServerMailingProfile(String xmlText)
	{	
		try
		{
			// Merges the parsed profile into a fresh default. The parsed UID and ports are used
			// only if positive, arrays and strings only if non-null, and the three SMTP security
			// flags are always copied. Example: a stored profile with smtpPort 0 and a host keeps
			// the host but gets AppConfiguration.DEFAULT_SMTP_PORT.
			ServerMailingProfile profile = ServerMailingProfile.Factory.parse(xmlText);
			ServerMailingProfile defaultProfile = createDefaultServerMailingProfile();
			
			if (profile.getUID() > 0) defaultProfile.setUID(profile.getUID());
			if (profile.getReportingEventsArray() != null) defaultProfile.setReportingEventsArray(profile.getReportingEventsArray());
			if (profile.getEmergencyMailingListArray() != null) defaultProfile.setEmergencyMailingListArray(profile.getEmergencyMailingListArray());
			if (profile.getEmergencyMailingListArray() != null) defaultProfile.setEmergencyMailingListArray(profile.getEmergencyMailingListArray());
			if (profile.getReportsMailingListArray() != null) defaultProfile.setReportsMailingListArray(profile.getReportsMailingListArray());
			if (profile.getCallCenterMailingListArray() != null) defaultProfile.setCallCenterMailingListArray(profile.getCallCenterMailingListArray());
	
			defaultProfile.setSmtpAuth(profile.getSmtpAuth());
			defaultProfile.setSmtpSTARTTLS(profile.getSmtpSTARTTLS());
			defaultProfile.setSmtpSSLTLS(profile.getSmtpSSLTLS());
	
			if (profile.getSmtpAddress() != null) defaultProfile.setSmtpAddress(profile.getSmtpAddress());
			if (profile.getSmtpFrom() != null) defaultProfile.setSmtpFrom(profile.getSmtpFrom());
	
			if (profile.getSmtpHost() != null) defaultProfile.setSmtpHost(profile.getSmtpHost());
			if (profile.getImapHost() != null) defaultProfile.setImapHost(profile.getImapHost());
	
			if (profile.getSmtpUser() != null) defaultProfile.setSmtpUser(profile.getSmtpUser());
			if (profile.getSmtpPass() != null) defaultProfile.setSmtpPass(profile.getSmtpPass());
	
			if (profile.getSmtpPort() > 0) defaultProfile.setSmtpPort(profile.getSmtpPort());
			if (profile.getImapPort() > 0) defaultProfile.setImapPort(profile.getImapPort());
	
			if (profile.getMailTestAddress() != null) defaultProfile.setMailTestAddress(profile.getMailTestAddress());
			
			return defaultProfile;
		}
		catch(XmlException e)
		{
			// Unparsable text is logged and answered with a brand-new default profile instead of
			// an exception.
			AppUtils.getLogger().logError("Cannot parse ServerMailingProfile. Default created.");
			return createDefaultServerMailingProfile();
		}
	}
	

	
	/**
	 * Creates new ServerMessage worker class for specified action, with default empty values.
	 * @return ServerMessage object holding new ServerMessage
	 */
	public static ServerMessage createServerMessageINFO()
	{
		// Shortcut for an INFO message.
		return createServerMessage(ECommunicationActionCode.INFO);
	}
	
	/**
	 * Creates new ServerMessage worker class for specified action, with default empty values.
	 * @return ServerMessage object holding new ServerMessage
	 */
	public static ServerMessage createServerMessageERROR()
	{
		// Shortcut for an ERROR message.
		return createServerMessage(ECommunicationActionCode.ERROR);
	}

	
	/**
	 * Creates new ServerMessage worker class for specified action, with default empty values.
	 * @return ServerMessage object holding new ServerMessage
	 */
	public static ServerMessage createServerMessage(ECommunicationActionCode actionCode)
	{
		// stamp and prevstamp start equal, both set to the current time in milliseconds.
		long millis = Calendar.getInstance().getTimeInMillis();
		ServerMessage instance = ServerMessage.Factory.newInstance();
		instance.setCode(actionCode.name());
		instance.setStamp(millis);
		instance.setPrevstamp(millis);
		// A service process reports the declared client and backoffice versions separately; any
		// other process writes its own version string into both fields.
		if (AppUtils.isService())
		{
			instance.setVersion(AppConfiguration.getInstance().getClientApplicationVersionDeclared());
			instance.setVersionBO(AppConfiguration.getInstance().getBackofficeApplicationVersionDeclared());
		}
		else
		{
			String versionStr = AppUtils.getVersionAsString(true, false);
			instance.setVersion(versionStr);
			instance.setVersionBO(versionStr);
		}
		
		// Only a client sets the reseller UUID, as an empty string when no reseller profile is
		// loaded; other processes leave it unset.
		if (AppUtils.isClient())
		{
			ResellerProfile resellerProfile = DataProvider.getInstance().getResellerProfile();
			if (resellerProfile != null)
				instance.setResellerUUID(resellerProfile.getUniqueServerUID());
			else
				instance.setResellerUUID("");
		}
		
		return instance;
	}
	
	/**
	 * Creates new TrackingSerie instance with given property values.
	 * @return TrackingSerie object holding new TrackingSerie
	 */
	public static TrackingSerie createTrackingSerie(
			int UID, 

			int landNumber, 
			int serviceCenter, 
			int numberRangeType, 
			int numberType, 
			String name, 
			
			boolean approvedOnServer,
			boolean deliveredToClient,	
			boolean markedForRemoteDeletion,	
			String deliveryMethod,
			boolean invalidated,			
			boolean active,
		
			int baseCode,
			int initialAmount,
			int usedCodesAmount,
			int warnOnAmount,
			
			Calendar cNetCreationTimestamp,
			Calendar validFromTimestamp,
			Calendar validToTimestamp,
			
			int cargoNetID,
			String userUniqueServerUID)	
	{
		// The values are copied one to one, and the Calendar arguments are set as given with no
		// null handling.
		TrackingSerie i = TrackingSerie.Factory.newInstance();	
		i.setUID(UID);

		i.setName(name);		
		i.setCargoNetID(cargoNetID);
		
		i.setApprovedOnServer(approvedOnServer);
		i.setDeliveredToClient(deliveredToClient);
		i.setMarkedForRemoteDeletion(markedForRemoteDeletion);
		// A null delivery method defaults to the HTTP enum name.
		i.setDeliveryMethod(deliveryMethod != null ? deliveryMethod : EDeliveryMethod.HTTP.name());
		i.setInvalidated(invalidated);
		i.setActive(active);
		
		i.setLandNumber(landNumber);
		i.setBillingCenter(serviceCenter);
		i.setServiceCenter(serviceCenter);
		i.setNumberRangeType(numberRangeType);
		i.setNumberType(numberType);
		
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
	
	/**
	 * Creates new EventsLogEntry instance with given property values.
	 * @return EventsLogEntry object holding new EventsLogEntry
	 */
	public static EventsLogEntry createEventsLogEntry(
			
			int uID,			
			int logLevel, 
			Calendar logStamp, 
			String desc)
	{
		// Plain copy of the ID, level, timestamp and description.
		EventsLogEntry entry  = EventsLogEntry.Factory.newInstance();
		entry.setUID(uID);
		entry.setLogLevel(logLevel);
		entry.setLogStamp(logStamp);
		entry.setDescription(desc);
		return entry;
	}
	
	
	/**
	 * Creates new UpdateRepositoriesList instance.
	 */
	public static UpdateRepositoriesList createUpdateRepositoriesList(EUpdateRepositoryMode mode, boolean putDefaultRepos)
	{
		// mode must be non-null. With putDefaultRepos, the list holds exactly one repository from
		// createDefaultUpdateRepository(), which reads a system variable; otherwise no repository
		// array is set.
		UpdateRepositoriesList list = UpdateRepositoriesList.Factory.newInstance();
		list.setMode(mode.name());
		
		if (putDefaultRepos)
		{
			UpdateRepository[] array = { createDefaultUpdateRepository() };
			list.setRepositoryArray(array);
		}
		
		return list;
	}
	

	
	/**
	 * Parses UpdateRepositoriesList from string.
	 */
	public static UpdateRepositoriesList parseUpdateRepositoriesList(String updateRepositoriesList)
	{
		try
		{
			// Any exception, not only an XmlException, is logged and yields null, so callers must
			// check the result.
			return UpdateRepositoriesList.Factory.parse(updateRepositoriesList);
		}
		catch(Exception e)
		{
			AppUtils.getLogger().logException(e);
			return null;
		}
	}
	
	/**
	 * Creates default UpdateRepository instance.
	 */
	public static UpdateRepository createDefaultUpdateRepository()
	{
		// A configured system variable wins after trimming; a null or blank one leads to a base
		// URL built from the lower-cased customer short code. Both branches use the same four
		// client and backoffice paths, usage 100 and preference 1.
		String defaultRepository = DBHandlerSysVars.getSysVar(SYSVARS.SYS_UPDATE_DEFAULT_REPOSITORY);
		if (defaultRepository == null || defaultRepository.trim().length() == 0)
		{
			String repository = String.format("https://updates.example/repository/client.%s",
					WorkspaceUtils.getCustomerShortCode(true).toLowerCase());
			
			return createUpdateRepository(
					repository, 
					"/client/update",
					"/backoffice/update",
					"/client64/update",
					"/backoffice64/update",
					100,
					1);
		}
		else
		{
			return createUpdateRepository(
					defaultRepository.trim(),  
					"/client/update",
					"/backoffice/update",
					"/client64/update",
					"/backoffice64/update",
					100,
					1);
		}
	}
	
	/**
	 * Creates new UpdateRepository instance.
	 */
	public static UpdateRepository createUpdateRepository(String baseURL, 
			String clientPath,
			String backofficePath,
			String clientPath64,
			String backofficePath64,		
			int usagePercent,
			int preferenceOrder)
	{
		// baseURL is stored untrimmed; the four paths are trimmed, and null becomes EMPTY.
		UpdateRepository repository = UpdateRepository.Factory.newInstance();
		
		repository.setBaseURL(baseURL);
		repository.setClientPath(clientPath != null ? clientPath.trim() : EMPTY);
		repository.setBackofficePath(backofficePath != null ? backofficePath.trim() : EMPTY);
		repository.setClientPath64(clientPath64 != null ? clientPath64.trim() : EMPTY);
		repository.setBackofficePath64(backofficePath64 != null ? backofficePath64.trim() : EMPTY);
		repository.setUsagePercent(usagePercent);
		
		// The validity flags are computed from the raw arguments. Example: clientPath
		// "/client/update" with backofficePath "  " stores an empty backoffice path and isValid
		// false. The 64-bit pair is judged separately, so isValid64 can still be true.
		repository.setIsValid(clientPath != null && clientPath.trim().length() > 0 && 
				backofficePath != null && backofficePath.trim().length() > 0);
		
		repository.setIsValid64(clientPath64 != null && clientPath64.trim().length() > 0 && 
				backofficePath64 != null && backofficePath64.trim().length() > 0);
		
		repository.setPreferenceOrder(preferenceOrder);
		
		return repository;
	}

	/**
	 * Creates CenterMandat instance with given property values.
	 * 
	 * @return CenterMandat
	 */
	public static CenterMandat createCenterMandat(boolean isDefault, int mandatCode, String mandatDescription)
	{
		// Plain copy of the default flag, code and description.
		CenterMandat centerMandat = CenterMandat.Factory.newInstance();
		centerMandat.setDefault(isDefault);
		centerMandat.setMandatCode(mandatCode);
		centerMandat.setMandatDescription(mandatDescription);
		
		return centerMandat;
	}
	
	/**
	 * Creates ShippingMandatLabel instance with given property values.
	 */
	public static ShippingMandatLabel createShippingMandatLabel(int mandatCode, 
																String lblTitle, 
																String lblPhone, 
																String lblWebsite, 
																String lblSignature,
																boolean useLogoOnLabel,
																boolean useLogoOnReport)
	{
		// Delegates with licensesPerMandat set to 0.
		return createShippingMandatLabel(mandatCode, lblTitle, lblPhone, lblWebsite, lblSignature, useLogoOnLabel, useLogoOnReport, 0);
	}
	
	
	
	/**
	 * Creates ShippingMandatLabel instance with given property values.
	 */
	public static ShippingMandatLabel createShippingMandatLabel(int mandatCode, 
																String lblTitle, 
																String lblPhone, 
																String lblWebsite, 
																String lblSignature,
																boolean useLogoOnLabel,
																boolean useLogoOnReport,
																int licensesPerMandat)
	{
		// Plain copy of the eight values.
		ShippingMandatLabel mdt = ShippingMandatLabel.Factory.newInstance();
		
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
	

	/**
	 * Creates new UserLicence instance with DEMO values.
	 */	
	public static UserLicence createDefaultDemoUserLicence()
	{
		// Uses the configured default country.
		return createDefaultDemoUserLicence(AppConfiguration.getInstance().getDefaultCountryCode());
	}

	
	/**
	 * Creates new UserLicence instance with DEMO values and desired country code.
	 */	
	public static UserLicence createDefaultDemoUserLicence(ECountryCode defaultCountry)
	{	
		// The demo licence gets one default center mandat with code 1, and one shipping label for
		// mandat 1 whose website is built from the lower-cased country abbreviation.
		List<CenterMandat> centerMandats = new ArrayList<CenterMandat>();
		centerMandats.add(createCenterMandat(true, 1, EMPTY));
		
		List<ShippingMandatLabel> shippingMandatLabels = new ArrayList<ShippingMandatLabel>();
		shippingMandatLabels.add(createShippingMandatLabel(1, "DEMO", "12345", 
				"www.demo-shop-"+defaultCountry.getCountryCodeAbbrev().toLowerCase()+".example", 
				"Demo Company", false, false));
		
		// SERBIA maps to the Serbian demo customer and any other country to the English one. The
		// licence is permanent for 10 clients, and both expiration dates are the current time.
		// Among the feature flags only shipping mandats are on, and the server is
		// DEFAULT_SERVER_HOST at DEFAULT_SERVER_PORT.
		return createUserLicence(defaultCountry == ECountryCode.SERBIA ? ECustomer.DEMO_SERBIAN : ECustomer.DEMO_ENGLISH, 
				true, 10, 
				EUserLicenceType.DEMO, 
				Calendar.getInstance(), Calendar.getInstance(), 
				"Demo Name", "Demo Street 1", "DemoCity", "1234", "111-222", EMPTY, defaultCountry, 
				false, false, false, 
				false, true, false, false, 
				centerMandats, shippingMandatLabels,
				false, false,
				DEFAULT_SERVER_HOST,
				DEFAULT_SERVER_PORT);
	}
	
	
	
	/**
	 * Creates new UserLicence instance with DEMO values for given server address.
	 */
	public static UserLicence createDemoUserLicenceForHost(String expeditServerAddress, int expeditServerPort)
	{
		// Builds the standard demo licence; only the server host and port then differ.
		UserLicence licence = createDefaultDemoUserLicence();
		licence.setServerHost(expeditServerAddress);
		licence.setServerPort(expeditServerPort);
		
		return licence;
	}	

	
	
	
	/**
	 * Creates new UserLicence instance with given values.
	 */
	public static UserLicence createUserLicence(ECustomer customer, boolean licencePermanent, 
			int licenceMaxClients, EUserLicenceType licenceType,
			Calendar licenceExpirationDate, Calendar licenceExpirationWarningDate, String customerName,
			String customerAddress, String customerCity, String customerPostalCode,
			String customerPhone, String customerWebSite, ECountryCode customerCountryCode,
			boolean use2DBarcode, 
			boolean useRoutingSimpleMethod, boolean useRoutingComplexMethod,
			boolean useRemotePickupLabelsMailing,
			boolean useShippingMandats,	boolean useShippingMandatLabelSelection, boolean useCenterMandats,
			List<CenterMandat> centerMandats, List<ShippingMandatLabel> shippingMandatLabels,
			boolean remoteCopyBackupEnabled,
			boolean remoteCopyWebshipEnabled,
			String serverHost,
			int serverPort
		)
	{
		// The enum arguments are stored by name and must be non-null; both lists are iterated, so
		// they must be non-null too.
		UserLicence entry = UserLicence.Factory.newInstance();
		entry.setCustomer(customer.name());
		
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
		
		// Each mandat is copied field by field into a child created by addNewCenterMandat(), so
		// the licence holds its own elements rather than the passed objects.
		for (CenterMandat mandat : centerMandats)
		{
			CenterMandat centerMandat = entry.addNewCenterMandat();
			centerMandat.setDefault(mandat.getDefault());
			centerMandat.setMandatCode(mandat.getMandatCode());
			centerMandat.setMandatDescription(mandat.getMandatDescription());
		}
		
		// The labels are copied the same way, eight fields each.
		for (ShippingMandatLabel label : shippingMandatLabels)
		{
			ShippingMandatLabel shippingMandatLabel = entry.addNewShippingMandatLabel();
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
	
	
	/**
	 * Sets default printer name
	 */	
	public static void setDefaultPrinterName(String defaultPrinterName)
	{
		// Affects only workspace profiles built later by createWorkspaceConfigurationProfile(). A
		// null or empty name makes that builder fall back to AppUtils.getDefaultPrinter().
		DEFAULT_PRINTER_NAME = defaultPrinterName;
	}
	
	/**
	 * Gets default printer name
	 */
	public static String getDefaultPrinterName()
	{
		// Returns the value last set, or EMPTY if none has been set.
		return DEFAULT_PRINTER_NAME;
	}

}
