/*
 * Loads and holds the process-wide configuration for client, server GUI and service processes,
 * created once on demand through getInstance. The constructor picks the file by process role: a
 * service or replica parses an XML server document in configureServiceApp, which validates
 * mandats, range-check days and timeframes and Base64-decodes passwords in place. A client loads a
 * properties file, falling back to an older file name, in configureClientApp, which walks every
 * configuration option and replaces bad values with option defaults. Parsed values are mirrored
 * into plain fields read by the getters, and two status flags tell callers whether loading
 * succeeded. Several getters branch on the process role or on the default country code, which is
 * resolved on first use and cached.
 */
package rs.cynelin.expedit.datamodel;

import e10.CNetMandat;
import e10.ClientAppConfiguration;
import e10.ServerAppConfiguration;
import e10.ServerConfigurationDocument;
import e10.ShippingMandatLabel;
import e10.TimeRange;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECargonetRangesCheckPolicy;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EDaysOfWeek;
import rs.cynelin.expedit.datamodel.types.EEncryptionType;

/**
 * Common configuration handler for Expedit client and server (service).<br>
 * Handles configuration file parsing for any kind of app and parsing and keeping configuration info in memory.
 * The data provided is then used then for various application lifecycle purposes.
 * Use as singleton threadsafe (via getInstance()).
 */
public class AppConfiguration {
	
	/**
	 * Holds the single instance. It is volatile so that the double-checked locking in getInstance
	 * hands other threads a fully constructed object rather than a partly initialised one.
	 */
	private static volatile AppConfiguration INSTANCE = null;
	
	public static final int NETWORKED_CLIENT_LIMIT_ACCOUNTING = 5;
	/**
	 * Fallback chunk size returned by getSOAPRangeDefaultSize when the server document gives no
	 * positive value or cannot be read.
	 */
	public static final int WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE = 200;
	public static final String DEFAULT_SMTP_ADDRESS = "demo.sender@mail.example"; //$NON-NLS-1$
	public static final String DEFAULT_SMTP_FROM = "Expedit Mail"; //$NON-NLS-1$
	public static final String DEFAULT_SMTP_HOST = "mailcluster.loopia.se"; //$NON-NLS-1$
	public static final String DEFAULT_IMAP_HOST = "mailcluster.loopia.se"; //$NON-NLS-1$
	public static final String DEFAULT_SMTP_USER = "demo.sender@mail.example"; //$NON-NLS-1$
	public static final String DEFAULT_SMTP_PASS = "<SMTP_PASSWORD>"; //$NON-NLS-1$
	public static final int DEFAULT_SMTP_PORT = 587;
	public static final int DEFAULT_IMAP_PORT = 143;
	/**
	 * Not final, so other code can change this limit at runtime; every reader sees the current
	 * value.
	 */
	public static int FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES = 20;
	
	public static final String COMMON_RESOURCES_PLUGIN = "rs.cynelin.expedit.common.resources"; //$NON-NLS-1$
	public static final String SERVER_RESOURCES_PLUGIN = "rs.cynelin.expedit.server.resources"; //$NON-NLS-1$

    public static final String DB_INITPLZ_PATH = "/resources/plz/plzr_1.unl"; //$NON-NLS-1$
    public static final String DB_LOCALSERVICES_PATH = "/resources/plz/svcz_1.unl"; //$NON-NLS-1$
	
	//Config parameters
	private static final String SERVICE_CONFIG_PROPERTIES = "config.xml"; //$NON-NLS-1$
	/**
	 * Client properties file name, resolved against the data area of the platform install
	 * location.
	 */
	private static final String CLIENT_CONFIG_PROPERTIES = "config.properties"; //$NON-NLS-1$
	/**
	 * Older client file name, consulted only when config.properties is absent from the data area.
	 */
	private static final String CLIENT_CONFIG_PROPERTIES_DEPRECATED = "server.properties"; //$NON-NLS-1$
	
	/**
	 * Becomes true only at the end of a constructor run that raised no exception. Every early
	 * return and every catch block leaves it false, so callers should check it before trusting
	 * other values.
	 */
	private boolean m_isConfigurationValid = false;
	/**
	 * Set false on each failure path and true together with the validity flag on success; it stays
	 * false in standalone tool mode because no file is read.
	 */
	private boolean m_configurationLoadedFromFile = false;
	
	/**
	 * Country set explicitly through setDefaultCountryCode. While it is _UNDEFINED,
	 * getDefaultCountryCode falls back to a one-time lookup from system variables or the osgi.nl
	 * property.
	 */
	private ECountryCode m_defaultCountryCode = ECountryCode._UNDEFINED;
	/**
	 * Cached result of that one-time lookup. It stays _UNDEFINED when nothing matched.
	 */
	private ECountryCode m_defaultCountryCodeDigged = ECountryCode._UNDEFINED;
	/**
	 * Set before the lookup runs, so a failed lookup is not retried and later calls return the
	 * cached _UNDEFINED.
	 */
	private boolean m_defaultCountryCodeDiggingPerformed = false;
	
	private boolean m_debugMode = false;
	private boolean m_networkMode = false;
	/**
	 * Starts at the option defaults, so a failed or skipped load still leaves usable server and
	 * database addresses and port.
	 */
	private String m_databaseAddress = EConfigurationOption.NETWORK_DATABASE_ADDRESS.getDefaultValueAsString();
	private String m_serverAddress = EConfigurationOption.SERVER_ADDRESS.getDefaultValueAsString();
	private int m_serverPort = EConfigurationOption.SERVER_PORT.getDefaultValueAsInteger();
	private String m_serverReplicaAddress = ""; //$NON-NLS-1$
	
	/**
	 * Mirrors the client option or the service document value, whichever path ran.
	 */
	private boolean m_cifExcludeInvalidatedShipments = EConfigurationOption.CIF_EXCLUDE_INVALIDATED_SHIPMENTS.getDefaultValueAsBoolean();
	private boolean m_cifExcludeInvalidatedParcels = EConfigurationOption.CIF_EXCLUDE_INVALIDATED_SHIPMENTS.getDefaultValueAsBoolean();
	
	private boolean m_reinitializePostalCodes = false;
	private boolean m_rangesAutoActivate = false;
	private boolean m_cifWeightOnMaster = false;
	private boolean m_cifWeightOnSlave = false;
	private boolean m_cifBillingValueOnMaster = false;
	private boolean m_cifBillingValueOnSlave = false;
	private boolean m_isRemoteBackupConfigured = false;
	/**
	 * Keyed by mandat code and filled only by the constructor for service processes. A missing key
	 * is treated as false by is2DReaderPickupConfigured.
	 */
	private Map<Integer, Boolean> m_is2DReaderPickupConfigured = new TreeMap<Integer, Boolean>(); //mandatCode:flag
	/**
	 * Filled only for service processes. Each mandat gets true only when all six webship SMB
	 * parameters are non-blank.
	 */
	private Map<Integer, Boolean> m_isRemoteWebshipPickupConfigured = new TreeMap<Integer, Boolean>(); //mandatCode:flag
	/**
	 * Read from the server document only; client processes keep false.
	 */
	private boolean m_checkSourceHost = false;
	
	private boolean m_sudoNaive = false;
	private boolean m_checkNetworkAvailability = true;
	private boolean m_allowResellerAuthOverride = false;
	
	/**
	 * Kept when GUI_FORMAT is blank; replaced only by a non-blank value in the client file or by
	 * setGuiFormat.
	 */
	private EGUIFormat m_guiFormat = EGUIFormat.STATIC_NORMAL;
	
	/**
	 * Created eagerly and final, so client getters never return null even when loading failed. The
	 * server counterpart below stays null until configureServiceApp parses a document.
	 */
	private final ClientAppConfiguration m_clientAppConfiguration = ClientAppConfiguration.Factory.newInstance();
	private ServerAppConfiguration m_serverAppConfiguration = null;
	
	/**
	 * Set by the constructor before parsing and reused by resetReinitializePostalCodes to rewrite
	 * the same file.
	 */
	private URL m_configFileURL = null;
	
	/**
	 * Version strings computed on the first call and cached; null means not yet computed.
	 */
	private String m_serviceVersionDeclaredClient = null;
	private String m_serviceVersionDeclaredBackoffice = null;
	
	/**
	 * Zero or less means not yet resolved; getSOAPRangeDefaultSize fills it on its first call.
	 */
	private int m_soapRangeDefaultSize = 0;
	
	/*
	 * Tool / Standalone support field. 
	 * Allows DataModel access from an external (standalone) application 
	 * not using platform plugins etc. behind.
	 * In regular use mode, it's always false (default)
	 * */
	public static boolean STANDALONE_TOOL_CALL = false;
	
	/**
	 * Private Constructor
	 */
	@SuppressWarnings("restriction")
	private AppConfiguration() {
		
		// Starting invalid means every early return below leaves the instance marked invalid.
		setConfigurationValid(false);
		// Standalone tools skip all file access. Every field keeps its initial value and both
		// status flags stay false.
		if (STANDALONE_TOOL_CALL) {
			return;
		}
		
		try {
			// Without a running platform there is no install location from which to resolve the
			// config file, so loading stops here.
			if(!Platform.isRunning()) {
				setConfigurationLoadedFromFile(false);
				AppUtils.getLogger().logError("Expedit: Platform not running!", true); //$NON-NLS-1$
				return;
			} else {
				// The data area of the install location is the folder that holds the config files.
				Location loc = Platform.getInstallLocation();
				// A missing location ends construction without a log entry; both flags keep their
				// false values.
				if(null == loc) {
					return;
				}
				
				// Replica processes take the service path too and parse the same XML document
				// format.
				if(AppUtils.isService() || AppUtils.isServiceReplica()) {
					//Service
					setConfigFileURL(loc.getDataArea(SERVICE_CONFIG_PROPERTIES));
					// The URL is turned into a File so the file's existence can be checked on disk
					// before any parsing begins.
					URI configURI = FileUtils.toURI(getConfigFileURL());
					File fConfig = new File(configURI);
					// A missing service file is logged as a warning and stops loading; there is no
					// fallback name for services.
					if(fConfig.exists()) {
						AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, SERVICE_CONFIG_PROPERTIES), true); //$NON-NLS-1$
					} else {
						AppUtils.getLogger().logWarning(Messages.AppConfiguration_2);
	                    setConfigurationLoadedFromFile(false);
	                    return;
					}				
					// Throws on parse or validation errors. These are caught below, so the
					// instance is still created but stays invalid.
					configureServiceApp(getConfigFileURL());
				} else {
					//Client
					setConfigFileURL(loc.getDataArea(CLIENT_CONFIG_PROPERTIES));
					URI configURI = FileUtils.toURI(getConfigFileURL());
					File fConfig = new File(configURI);
					// config.properties is preferred; server.properties is tried only when it is
					// missing, and the stored URL is switched to whichever file exists.
					if(!fConfig.exists()) {
						//Check deprecated config file
						setConfigFileURL(loc.getDataArea(CLIENT_CONFIG_PROPERTIES_DEPRECATED));
						configURI = FileUtils.toURI(getConfigFileURL());
						fConfig = new File(configURI);
	                    if (fConfig.exists()) {
	                    	AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, CLIENT_CONFIG_PROPERTIES_DEPRECATED), true); //$NON-NLS-1$
						} else {
							AppUtils.getLogger().logWarning(Messages.AppConfiguration_2);
		                    setConfigurationLoadedFromFile(false);
		                    return;
						}
					} else {
						AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, CLIENT_CONFIG_PROPERTIES), true); //$NON-NLS-1$
					}
					
					// Runs only after an existing client file was found. A ConfigurationException
					// raised by the load goes to the catch blocks below.
					configureClientApp(getConfigFileURL());
					// Logs the endpoint after parsing, so defaults substituted for bad values are
					// what appears.
					AppUtils.getLogger().logInfo(String.format("%s: %s:%d", Messages.GlobalDataProvider_2, getClientAppConfiguration().getServerAddress(), getClientAppConfiguration().getServerPort()), true); //$NON-NLS-1$
					//CIF listener options
					if(getClientAppConfiguration().getCifExcludeInvalidatedShipments()) {
						AppUtils.getLogger().logInfo(EConfigurationOption.CIF_EXCLUDE_INVALIDATED_SHIPMENTS.getName() + ": " + Boolean.toString(true), true); //$NON-NLS-1$
					}
					if(!getClientAppConfiguration().getPrintStickers()) {
						AppUtils.getLogger().logInfo(EConfigurationOption.PRINT_STICKERS.getName() + ": " + Boolean.toString(false), true); //$NON-NLS-1$
					}
					if(!getClientAppConfiguration().getPrintReport()) {
						AppUtils.getLogger().logInfo(EConfigurationOption.PRINT_REPORT.getName() + ": " + Boolean.toString(false), true); //$NON-NLS-1$
					}
					if(getClientAppConfiguration().getPrintDeliveryList()) {
						AppUtils.getLogger().logInfo(EConfigurationOption.PRINT_DELIVERY_LIST.getName() + ": " + Boolean.toString(true), true); //$NON-NLS-1$
					}
				}								

				//Common validations and final cleanup for both, client and service
				
				if(AppUtils.isService()) {										
					// Only pure service processes run this loop, not replicas. The server
					// configuration is non-null here because configureServiceApp either parsed it
					// or threw.
					for(final CNetMandat mdt : getServerAppConfiguration().getCNetMandatArray()) {
						final int code = mdt.getMandatCode();
						//Webship pickup is configured only if all SMB parameters are present
						final String wsPrm1 = mdt.getWebshipSMBDomainController();
						final String wsPrm2 = mdt.getWebshipSMBDomainName();
						final String wsPrm3 = mdt.getWebshipSMBDomainPassword();
						final String wsPrm4 = mdt.getWebshipSMBDomainUsername();
						final String wsPrm5 = mdt.getWebshipSMBPathServerCIF1();
						final String wsPrm6 = mdt.getWebshipSMBPathServerCIF2();
						// All six values must be non-null and non-blank after trimming. For
						// example, five filled values and a path of spaces give false for that
						// mandat.
						final boolean wsOK = (wsPrm1 != null && wsPrm1.trim().length() > 0 && 
								 wsPrm2 != null && wsPrm2.trim().length() > 0 && 
								 wsPrm3 != null && wsPrm3.trim().length() > 0 && 
								 wsPrm4 != null && wsPrm4.trim().length() > 0 && 
								 wsPrm5 != null && wsPrm5.trim().length() > 0 && 
								 wsPrm6 != null && wsPrm6.trim().length() > 0);
						m_isRemoteWebshipPickupConfigured.put(code, wsOK);
						
						final String rdr2DPrm1 = mdt.getDatamatrix2DReaderSMBDomainController();
						final String rdr2DPrm2 = mdt.getDatamatrix2DReaderSMBDomainName();
						final String rdr2DPrm3 = mdt.getDatamatrix2DReaderSMBDomainPassword();
						final String rdr2DPrm4 = mdt.getDatamatrix2DReaderSMBDomainUsername();
						final String rdr2DPrm5 = mdt.getDatamatrix2DReaderSMBPathSource();
						// The same rule with five parameters. This one flag decides
						// is2DReaderPickupConfigured for the mandat.
						final boolean rdr2DOK = (rdr2DPrm1 != null && rdr2DPrm1.trim().length() > 0 && 
								 rdr2DPrm2 != null && rdr2DPrm2.trim().length() > 0 && 
								 rdr2DPrm3 != null && rdr2DPrm3.trim().length() > 0 && 
								 rdr2DPrm4 != null && rdr2DPrm4.trim().length() > 0 && 
								 rdr2DPrm5 != null && rdr2DPrm5.trim().length() > 0);
						m_is2DReaderPickupConfigured.put(code, rdr2DOK);
						
						//CargoNet specific values
						final Boolean cNetCheckConnectionOnStartup = mdt.getCNetCheckConnectionOnStartup();
						// A missing flag is written back into the parsed document as true, so
						// later readers of the mandat see true rather than null.
						if(null == cNetCheckConnectionOnStartup) {
							//Apply default on missing parameter
							mdt.setCNetCheckConnectionOnStartup(true);
						} else {
							//For now, only logging
							if(false == cNetCheckConnectionOnStartup) {
								AppUtils.getLogger().logInfo("cNet mandant " + mdt.getMandatCode() + " configured NOT to check connection on startup."); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
						
						// Same rule: an absent fetch flag becomes true in the document, and only
						// an explicit false is logged.
						final Boolean cNetFetchNumberRanges = mdt.getCNetFetchNumberRanges();
						if(null == cNetFetchNumberRanges) {
							mdt.setCNetFetchNumberRanges(true);
						} else {
							//For now, only logging
							if(false == cNetFetchNumberRanges) {
								AppUtils.getLogger().logWarning("cNet mandant " + mdt.getMandatCode() + " configured NOT to fetch number ranges."); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				}
				// Reached only when no exception occurred. The two flags become true together.
				setConfigurationValid(true);
				setConfigurationLoadedFromFile(true);
			}
		} catch (ExpeditException e) {
			// Every catch block does the same thing: log the message and mark the configuration as
			// not loaded. The validity flag stays false from the start of the constructor.
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
			return;
		} catch (IOException e) {
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
            return;
		} catch (NumberFormatException e) {
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
            return;
		} catch (URISyntaxException e) {
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
            return;
		} catch (ConfigurationException e) {
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
            return;
		} catch (XmlException e) {
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
            return;
		} catch (Exception e) {
			AppUtils.getLogger().logError(e.getMessage());
			setConfigurationLoadedFromFile(false);
            return;
        }
	}
	
	/**
	 * Configure client side app
	 * @param configFileURL
	 */	
	private final void configureClientApp(URL configFileURL) throws ConfigurationException
	{		
		//Use general config to propertiesConfiguration
		ExpeditPropertiesConfiguration propertiesConfiguration = new ExpeditPropertiesConfiguration();
		// Load failures throw ConfigurationException to the constructor, which marks the
		// configuration as not loaded.
		propertiesConfiguration.load(configFileURL);
		
		ClientAppConfiguration config = getClientAppConfiguration();
	
		//Debug mode
		boolean isDebugMode = propertiesConfiguration.getBoolean(EConfigurationOption.DEBUG_MODE.getName(), EConfigurationOption.DEBUG_MODE.getDefaultValueAsBoolean());
		// Debug mode is applied before the option loop, so the logger already uses the right mode
		// when misconfiguration warnings are written.
		config.setDebugMode(isDebugMode); //Always
		setDebugMode(isDebugMode); //Also, set for client logger
		
		boolean booleanValue = false;
		String strValue = null;
		// Visits every option constant. Options without a case here, such as DEBUG_MODE, fall to
		// default and are ignored.
		for (EConfigurationOption option : EConfigurationOption.values()) {
			// Reset on each pass so no value carries over from the previous option.
			booleanValue = false;
			strValue = null;
			switch (option) {
				case SERVER_ADDRESS:{
					// A null or blank address is replaced by the trimmed option default, and a
					// warning is logged only if the option is required.
					strValue = propertiesConfiguration.getString(option.getName(), option.getDefaultValueAsString());
					//Validate - true address in netework mode
					if (strValue == null || strValue.trim().length() <= 0) {
						config.setServerAddress(option.getDefaultValueAsString().trim());
						m_serverAddress = config.getServerAddress();
						logMisconfigurationWarning(option, true);
					} else {
						config.setServerAddress(strValue.trim());
						m_serverAddress = config.getServerAddress();
					}
				} break;
				case SERVER_PORT:{
					try {
						// getInt throws on non-numeric text. The catch then stores the default
						// port and mirrors it into m_serverPort.
						int intValue = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						config.setServerPort(intValue);
						m_serverPort = config.getServerPort();
					} catch (Exception e) {
						config.setServerPort(option.getDefaultValueAsInteger());
						m_serverPort = config.getServerPort();
						logMisconfigurationWarning(option, true);
					}
				} break;
				case NETWORK_MODE:{
					// Stored in both places; the final block of this method may still force
					// network mode for the server GUI.
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setNetworkMode(booleanValue);
					m_networkMode = booleanValue;
				} break;
				case NETWORK_DATABASE_ADDRESS: {
					// The value may be overwritten after the loop when network mode is off.
					strValue = propertiesConfiguration.getString(option.getName(), option.getDefaultValueAsString());
					//Validate - true address in netework mode
					if (strValue == null || strValue.trim().length() <= 0) {
						config.setNetworkDBServerAddress(option.getDefaultValueAsString().trim());
						m_databaseAddress = config.getNetworkDBServerAddress();
						logMisconfigurationWarning(option, true);
					} else {
						config.setNetworkDBServerAddress(strValue.trim());
						m_databaseAddress = config.getNetworkDBServerAddress();
					}
				} break;
				case GUI_FORMAT: {
					try {
						//Validate - non empty formatID
						final String guiFormat = propertiesConfiguration.getString(option.getName(), option.getDefaultValueAsString());
						if(null != guiFormat && guiFormat.trim().length() > 0) {
							setGuiFormat(EGUIFormat.getValueOfSafely(guiFormat.toUpperCase()));
						}
					} catch (Exception e) {
						logMisconfigurationWarning(option, false);
					}
				} break;
				case SUDO_NAIVE:{
					// Written both to the client document and to the field read by isSudoNaive.
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setSudoNaiveMode(booleanValue);
					setSudoNaive(booleanValue);
				} break;
				case CHECK_CLONE_WS:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setCheckCloneWS(booleanValue);
				} break;
				case PRINT_STICKERS:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setPrintStickers(booleanValue);
				} break;
				case PRINT_REPORT:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setPrintReport(booleanValue);
				} break;
				case PRINT_REPORT_COPIES:{
					try {
						// Accepted range is 1 to 10 inclusive. For example, 0 or 11 becomes the
						// option default with a warning for required options, and unparsable text
						// always warns.
						int numberOfCopies = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						if(0 >= numberOfCopies || numberOfCopies > 10) {
							numberOfCopies = option.getDefaultValueAsInteger();
							config.setPrintReportCopies(numberOfCopies);
							logMisconfigurationWarning(option, true);
						} else {
							config.setPrintReportCopies(numberOfCopies);
						}
					} catch (Exception e) {
						config.setPrintReportCopies(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, false);
					}
				} break;
				case PRINT_DELIVERY_LIST:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setPrintDeliveryList(booleanValue);
				} break;
				case PRINT_DELIVERY_LIST_COPIES:{
					try {
						// Same 1 to 10 rule as report copies.
						int numberOfCopies = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						if(0 >= numberOfCopies || numberOfCopies > 10) {
							numberOfCopies = option.getDefaultValueAsInteger();
							config.setPrintDeliveryListCopies(numberOfCopies);
							logMisconfigurationWarning(option, true);
						} else {
							config.setPrintDeliveryListCopies(numberOfCopies);
						}
					} catch (Exception e) {
						config.setPrintDeliveryListCopies(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, false);
					}
				} break;
				case CIF_EXCLUDE_INVALIDATED_SHIPMENTS:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setCifExcludeInvalidatedShipments(booleanValue);
					m_cifExcludeInvalidatedShipments = booleanValue;
				} break;
				case REINITIALIZE_POSTAL_CODES:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setReinitializePostalCodes(booleanValue);
					m_reinitializePostalCodes = booleanValue;
				} break;
				case AUTOIMPORT_FOLDER:{
					//Validate - valid folder
					strValue = propertiesConfiguration.getString(option.getName(), option.getDefaultValueAsString());
					// The folder must exist, be readable and be a directory. A relative path such
					// as "import" is resolved against the working directory and stored as an
					// absolute path.
					if (strValue != null) {
						File folder = new File(strValue.trim());
						if (!folder.canRead() || !folder.isDirectory()) {
							config.setAutoImportFolder(option.getDefaultValueAsString().trim());
							logMisconfigurationWarning(option, true);
						} else {
							config.setAutoImportFolder(folder.getAbsolutePath());
						}
					} else {
						config.setAutoImportFolder(option.getDefaultValueAsString().trim());
						logMisconfigurationWarning(option, true);
					}
				} break;
				case AUTOIMPORT_PRINT_MANUALLY:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setAutoImportPrintManually(booleanValue);
				} break;
				case AUTOIMPORT_DEFAULT_PARCEL_WEIGHT:{
					try {
						// The negated test also catches NaN, since NaN >= 0.01 is false. So 0,
						// negative values and NaN all fall back to the default weight.
						double defaultParcelWeight = propertiesConfiguration.getDouble(option.getName(), option.getDefaultValueAsDouble());
						if(!(defaultParcelWeight >= 0.01)) {
							defaultParcelWeight = option.getDefaultValueAsDouble();
							config.setAutoImportDefaultWeight(defaultParcelWeight);
							logMisconfigurationWarning(option, true);
						} else {
							config.setAutoImportDefaultWeight(defaultParcelWeight);
						}
					} catch (Exception e) {
						//we'll feed the default since it's not critical
						config.setAutoImportDefaultWeight(option.getDefaultValueAsDouble());
						logMisconfigurationWarning(option, false);
					}
				} break;
				case AUTOIMPORT_CHECK_FOLDER_INTERVAL:{
					try {
						// No range check: any integer, including zero or a negative value, is
						// stored as the interval.
						int intValue = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						config.setAutoImportCheckFolderIntervalMS(intValue);
					} catch (Exception e) {
						config.setAutoImportCheckFolderIntervalMS(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, true);
					}
				} break;
				case AUTOIMPORT_CHECK_FILE_CREATION_INTERVAL:{
					try {
						// Same as the folder interval: parse failures use the default, and other
						// values pass unchecked.
						int intValue = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						config.setAutoImportCheckFileCreationIntervalMS(intValue);
					} catch (Exception e) {
						config.setAutoImportCheckFileCreationIntervalMS(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, true);
					}
				} break;
				case EDITOR_CHECK_BILLING_VALUE:{
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setEditorCheckBillingValue(booleanValue);
				} break;
				case SDS_LIMIT:{
					try {
						// Only positive limits are kept; 0 or negative values fall back to the
						// default.
						int limit = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						if(0 < limit) {
							config.setSdsLimit(limit);
						} else {
							limit = option.getDefaultValueAsInteger();
							config.setSdsLimit(limit);
							logMisconfigurationWarning(option, true);
						}
					} catch (Exception e) {
						//we'll feed the default since it's not critical
						config.setSdsLimit(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, false);
					}
				} break;
				case REF2_LENGTH:{
					try {
						// Accepted range is 1 to 35 inclusive. For example, 36 or 0 becomes the
						// default.
						int limit = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						if(0 < limit && limit <= 35) {
							config.setRef2Length(limit);
						} else {
							limit = option.getDefaultValueAsInteger();
							config.setRef2Length(limit);
							logMisconfigurationWarning(option, true);
						}
					} catch (Exception e) {
						config.setRef2Length(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, false);
					}
				} break;
				case REF3_LENGTH:{
					try {
						// Same 1 to 35 rule as REF2_LENGTH.
						int limit = propertiesConfiguration.getInt(option.getName(), option.getDefaultValueAsInteger());
						if(0 < limit && limit <= 35) {
							config.setRef3Length(limit);
						} else {
							limit = option.getDefaultValueAsInteger();
							config.setRef3Length(limit);
							logMisconfigurationWarning(option, true);
						}
					} catch (Exception e) {
						config.setRef3Length(option.getDefaultValueAsInteger());
						logMisconfigurationWarning(option, false);
					}
				} break;
				case CHECK_NETWORK_AVAILABILITY:{
					// Also mirrored into the field read by checkNetworkAvailability.
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setCheckNetworkAvailability(booleanValue);
					setCheckNetworkAvailability(booleanValue);
				} break;
				case ALLOW_RESELLER_AUTH_OVERRIDE:{
					// Also mirrored into the field read by isResellerAuthOverrideAllowed.
					booleanValue = propertiesConfiguration.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
					config.setAllowResellerAuthOverride(booleanValue);
					setAllowResellerAuthOverride(booleanValue);
				} break;	
				default:{;}
			}
		}//for
		
		//Common validations and final cleanup
		//Server address is potential network DB address in network mode only
		if(AppUtils.isServerGUIApllication()) {
			// The server GUI overrides the loop results: its database lives at the server address,
			// and network mode is forced on.
			m_databaseAddress = config.getServerAddress();
			m_networkMode = true;
		} else {
			// In non-network mode any database address from the file is discarded and replaced
			// below.
			if (!config.getNetworkMode()) {
				// Reads the field directly rather than getDefaultCountryCode, so no
				// system-variable or osgi.nl lookup happens during loading.
				if(m_defaultCountryCode == ECountryCode.BOSNIA){
					//Use local host address as DB address
					try{
				        // The local host IP address becomes the database address. If the lookup
				        // fails, the option default is used instead.
				        final String host = InetAddress.getLocalHost().getHostAddress();
				        config.setNetworkDBServerAddress(host);
					} catch (UnknownHostException e) {
						config.setNetworkDBServerAddress(EConfigurationOption.NETWORK_DATABASE_ADDRESS.getDefaultValueAsString());
					}
				} else {
					//Fix to standard value
					config.setNetworkDBServerAddress(EConfigurationOption.NETWORK_DATABASE_ADDRESS.getDefaultValueAsString());
				}
			
				// Keeps the mirrored field in step with the client document. In network mode the
				// value from the loop stays.
				m_databaseAddress = config.getNetworkDBServerAddress();
			}
		}
	}
	
	/**
	 * Configure service side app
	 * @param configFileURL
	 * @throws IOException
	 * @throws XmlException
	 * @throws URISyntaxException
	 * @throws ExpeditException
	 */
	private final void configureServiceApp(URL configFileURL) throws XmlException, IOException, URISyntaxException, ExpeditException {
		// Reads the URL from the field set by the constructor, not from the parameter. XML parse
		// and IO errors propagate to the constructor.
		URI configURI = FileUtils.toURI(getConfigFileURL());
		m_serverAppConfiguration = ServerConfigurationDocument.Factory.parse(new File(configURI)).getServerConfiguration();
		
		ServerAppConfiguration config = getServerAppConfiguration();
		
		// At least one mandat is required; an empty list rejects the whole file.
		if(config.getCNetMandatArray() == null || config.getCNetMandatArray().length == 0) {
			throw new ExpeditException("CargoNet mandats not defined"); //$NON-NLS-1$
		}
		
		//Validate unique mandats		
		final List<Integer> mandatsList = new ArrayList<Integer>();		
		// Mandat codes must be unique. For example, two entries with code 7 throw and name 7 in
		// the message.
		for(final CNetMandat mandat : config.getCNetMandatArray()) {
			Integer code = mandat.getMandatCode();
			if(mandatsList.contains(code))
				throw new ExpeditException("CargoNet mandats definition not unique. Duplicate definition for mandat " + code); //$NON-NLS-1$
			else
				mandatsList.add(code);
		}
		
		if(config.getRangesCheckDayArray() == null || config.getRangesCheckDayArray().length == 0) {
			throw new ExpeditException("Days for ranges check not defined"); //$NON-NLS-1$
		}
		
		// Every configured day must map to a known weekday; the first unknown one aborts loading.
		for(final String day : config.getRangesCheckDayArray()) {
			final EDaysOfWeek d = EDaysOfWeek.getValueOfSafely(day);
			if(d == null) {
				throw new ExpeditException("Unknown day definition <rangesCheckDay>: " + day); //$NON-NLS-1$
			}
		}
		
		// Any policy other than ALLWAYS needs at least one time range, including whatever an
		// unrecognised policy string maps to.
		final ECargonetRangesCheckPolicy checkTimeframe = ECargonetRangesCheckPolicy.getValueOfSafely(config.getRangesCheckPolicy());
		if(!ECargonetRangesCheckPolicy.ALLWAYS.equals(checkTimeframe)) {
			//Time ranges required for check if allways option is not used
			final TimeRange[] timeRanges = config.getRangesCheckTimeframeArray(); 
			if(null == timeRanges || timeRanges.length == 0) {
				throw new ExpeditException("Time ranges for checking CargoNet ranges not defined"); //$NON-NLS-1$
			}
		}

		//Feed general service attributes		
		setDebugMode(config.getDebugMode());
		// All values below are copied only after every validation above has passed.
		m_reinitializePostalCodes = config.getReinitializePostalCodes();
		
		//Feed CIF Storage configuration options
		m_serverAddress = config.getServerAddress();
		// A service uses its own server address as the database address and always runs in network
		// mode.
		m_databaseAddress = config.getServerAddress();
		m_networkMode = true;
		m_serverPort = config.getServerPort();
		// Replica address as given in the document, without a check.
		m_serverReplicaAddress = config.getSrvReplicaAddress();
		
		// These CIF flags are set only here, so client processes keep false for all of them.
		m_rangesAutoActivate = config.getRangesAutoActivate();
		m_cifWeightOnMaster = config.getCifWeightOnMaster();
		m_cifWeightOnSlave = config.getCifWeightOnSlave();
		m_cifBillingValueOnMaster = config.getCifBillingValueOnMaster();
		m_cifBillingValueOnSlave = config.getCifBillingValueOnSlave();
		m_cifExcludeInvalidatedShipments = config.getCifExcludeInvalidatedShipments();
		m_cifExcludeInvalidatedParcels = config.getCifExcludeInvalidatedParcels();
		m_checkSourceHost = config.getCheckSourceHost();
			
		// The backup password is checked in its stored form, before the Base64 decoding further
		// down.
		final List<String> backupOptions = new ArrayList<String>();
		backupOptions.add(config.getBackupServerSMBDomainController());
		backupOptions.add(config.getBackupServerSMBDomainName());
		backupOptions.add(config.getBackupServerSMBDomainPassword());
		backupOptions.add(config.getBackupServerSMBDomainUsername());
		
		// True only when all four values are non-null and non-blank; the first failing value stops
		// the check.
		m_isRemoteBackupConfigured = true;
		for(final String opt : backupOptions) {
			if(opt == null || opt.trim().length() == 0) {
				m_isRemoteBackupConfigured = false;
				break;
			}
		}
		
		//Decrypt passwords
		if(EEncryptionType.BASE64.name().equalsIgnoreCase(config.getPasswordEncryption())) {
			//Backup
			String passwordEncoded = config.getBackupServerSMBDomainPassword();
			String passwordDecoded;		
			
			// A null or empty password is left as it is.
			if(passwordEncoded != null && passwordEncoded.length() > 0) {			
				// The decoded text replaces the value in the in-memory document. If decoding
				// returns null, the encoded value stays and an error is logged.
				passwordDecoded = CipherUtils.decodeBase64(passwordEncoded);		
				if(passwordDecoded != null)
					config.setBackupServerSMBDomainPassword(passwordDecoded);
				else {
					logServerMisconfigurationWarning("backupServerSMBDomainPassword"); //$NON-NLS-1$
				}
			}
			
			//Mandats password
			for(final CNetMandat mandat: config.getCNetMandatArray()) {
				// Zero-padded to three digits, for example 7 becomes "007". It is used only in
				// warning text.
				final String mandatCode = String.format("%03d", mandat.getMandatCode()); //$NON-NLS-1$
				
				// Each of the four mandat passwords follows the same decode-or-warn rule as the
				// backup password.
				passwordEncoded = mandat.getCifStorageFTPPassword();
				if(passwordEncoded != null && passwordEncoded.length() > 0) {
					passwordDecoded = CipherUtils.decodeBase64(passwordEncoded);		
					if(passwordDecoded != null)
						mandat.setCifStorageFTPPassword(passwordDecoded);
					else {
						logServerMisconfigurationWarning(String.format("%s [mandat: %s]", "cifStorageFTPPassword", mandatCode)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				
				passwordEncoded = mandat.getCifStorageSMBDomainPassword();
				if(passwordEncoded != null && passwordEncoded.length() > 0) {
					passwordDecoded = CipherUtils.decodeBase64(passwordEncoded);		
					if(passwordDecoded != null)
						mandat.setCifStorageSMBDomainPassword(passwordDecoded);
					else {
						logServerMisconfigurationWarning(String.format("%s [mandat: %s]", "cifStorageSMBDomainPassword", mandatCode)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				
				//Webship support
				passwordEncoded = mandat.getWebshipSMBDomainPassword();
				if(passwordEncoded != null && passwordEncoded.length() > 0) {
					passwordDecoded = CipherUtils.decodeBase64(passwordEncoded);		
					if(passwordDecoded != null)
						mandat.setWebshipSMBDomainPassword(passwordDecoded);
					else {
						logServerMisconfigurationWarning(String.format("%s [mandat: %s]", "webshipSMBDomainPassword", mandatCode)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				
				//CargoNet support
				passwordEncoded = mandat.getCNetConnectionPassword();
				if(passwordEncoded != null && passwordEncoded.length() > 0) {
					passwordDecoded = CipherUtils.decodeBase64(passwordEncoded);		
					if(passwordDecoded != null)
						mandat.setCNetConnectionPassword(passwordDecoded);
					else {
						logServerMisconfigurationWarning(String.format("%s [mandat: %s]", "cNetConnectionPassword", mandatCode)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}		
	}
	
	/**
	 * Written at error level with a localised prefix naming the document field that could not be
	 * decoded.
	 */
	private final void logServerMisconfigurationWarning(String message) {
		AppUtils.getLogger().logError(String.format("%s: %s", Messages.AppConfiguration_7, message), false);
	}
	
	/**
	 * With logOnlyIfRequired true, only required options produce a warning; with false, every call
	 * does. The message names the option and its default value.
	 */
	private final void logMisconfigurationWarning(EConfigurationOption option, boolean logOnlyIfRequired) {
		if(logOnlyIfRequired) {
			if(option.isRequired()) {
				AppUtils.getLogger().logWarning(String.format(Messages.AppConfiguration_29, option.getName(), option.getDefaultValueAsString()), false);
			}
		} else {
			AppUtils.getLogger().logWarning(String.format(Messages.AppConfiguration_29, option.getName(), option.getDefaultValueAsString()), false);
		}
	}
	
	//---------------------------------------->Public Methods	
	/**
	 * Get threadsafe singleton instance
	 * @return Singleton instance
	 */
	public static AppConfiguration getInstance() {
		// Double-checked locking. The outer test avoids the lock once the instance exists, and the
		// inner test stops two threads from both constructing. A failed load still yields an
		// instance, so callers must check isConfigurationValid.
		if (INSTANCE == null) {
			synchronized (AppConfiguration.class) {
				if (INSTANCE == null) {
					INSTANCE = new AppConfiguration();
				}
			}
		}
		return INSTANCE;
	}
	
	public boolean isSetRangesAutoActivate() {
		// Set only by configureServiceApp, so this is false in client processes.
		return m_rangesAutoActivate;
	}
	
	public boolean isSetCIFWeightOnMaster() {
		return m_cifWeightOnMaster;
	}
	
	public boolean isSetCIFWeightOnSlave() {
		return m_cifWeightOnSlave;
	}
	
	public boolean isSetCIFBillingValueOnMaster() {
		return m_cifBillingValueOnMaster;
	}
	
	public boolean isSetCIFBillingValueOnSlave() {
		return m_cifBillingValueOnSlave;
	}
	
	private void setConfigurationLoadedFromFile(boolean configurationLoadedFromFile) {
		m_configurationLoadedFromFile = configurationLoadedFromFile;
	}
	
	public boolean isConfigurationLoadedFromFile() {
		return m_configurationLoadedFromFile;
	}
	
    private void setConfigurationValid(boolean isConfigurationValid) {
        m_isConfigurationValid = isConfigurationValid;
    }

    public boolean isConfigurationValid() {
        return m_isConfigurationValid;
    }
    
    /**
     * Checks if remote/central server backup is properly configured
     * @return <code>true</code> if central server backup is properly configured
     */
    public boolean isRemoteBackupConfigured() {
    	// Outside a service this is always false, whatever the field holds.
    	return AppUtils.isService() ? m_isRemoteBackupConfigured : false;
    }
    
    /**
     * Checks if remote/central server, webship pickup is properly configured
     * @return <code>true</code> if central server, webship pickup is properly configured for specific mandatCode
     */
    public boolean isRemoteWebshipPickupConfigured(final int mandatCode) {
    	// A mandat code missing from the map returns null, which Boolean.TRUE.equals turns into
    	// false. For example, code 999 not in the document gives false.
    	return AppUtils.isService() ? Boolean.TRUE.equals(m_isRemoteWebshipPickupConfigured.get(mandatCode)) : false;
    }
    
    /**
     * Checks if remote/central server, 2D datamatrix reader pickup is properly configured
     * @return <code>true</code> if central server, 2D datamatrix reader pickup is properly configured for specific mandatCode
     */
    public boolean is2DReaderPickupConfigured(final int mandatCode) {
    	// Same lookup rule as webship pickup, using the 2D reader map.
    	return AppUtils.isService() ? Boolean.TRUE.equals(m_is2DReaderPickupConfigured.get(mandatCode)) : false;
    }
    
    /**
     * SOAP Number range default chunk size for central server
     * @return Number of SOAP numbers that should be reserved for one SOAP client application <code>WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE</code> if not configured or out of range   
     */
    public int getSOAPRangeDefaultSize() {
    	// Resolved once and cached. For example, a document value of 0 stores 200 and logs it on
    	// the first call only. Any exception, such as a null server document, also yields 200.
    	if(AppUtils.isService()) {
    		if(m_soapRangeDefaultSize <= 0) {
    			try {
    				m_soapRangeDefaultSize = getServerAppConfiguration().getRangeSoapDefaultSize();
    				if(m_soapRangeDefaultSize <= 0) {
    					//Set default
    					m_soapRangeDefaultSize = WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE;
    					String message = String.format("SOAP range default size not defined. Set to %d by default.", m_soapRangeDefaultSize); //$NON-NLS-1$
    					AppUtils.getLogger().logInfo(message, true);
    				}
    			} catch (Exception e) {
    				//Set default
					m_soapRangeDefaultSize = WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE;
					String message = String.format("Cannot parse SOAP range size. Default value of %d used instead.", m_soapRangeDefaultSize); //$NON-NLS-1$
					AppUtils.getLogger().logError(message);
				}
    		}
    		
    		return m_soapRangeDefaultSize;
    	}
    	
    	// Non-service callers get an unchecked exception rather than a value.
    	throw new RuntimeException("Service use only!");
    }
    
    public String getClientApplicationVersionDeclared() {
		if(AppUtils.isService()) {
			if(m_serviceVersionDeclaredClient == null) {
				try {
					// Keeps only major.minor.micro. For example, "3.2.1.beta" becomes "3.2.1" and
					// "3.2" becomes "3.2.0". On failure the service's own version is cached
					// instead.
					Version version = Version.parseVersion(getServerAppConfiguration().getClientVersionActual());
					m_serviceVersionDeclaredClient = String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro()); //$NON-NLS-1$
				} catch (Exception e) {
					AppUtils.getLogger().logError("Cannot parse ClientVersionActual. Service native version used instead."); //$NON-NLS-1$
					m_serviceVersionDeclaredClient = AppUtils.getVersionAsString(false);
				}
			}
			
			return m_serviceVersionDeclaredClient;
		} else {
			// Only service processes may ask; others get an unchecked exception.
			throw new RuntimeException("Service use only!"); //$NON-NLS-1$
		}
	}
	
    public String getBackofficeApplicationVersionDeclared() {
		if(AppUtils.isService()) {
			if(m_serviceVersionDeclaredBackoffice == null) {
				try {
					// Same parsing, fallback and caching as the client version, using the
					// backoffice value.
					Version version = Version.parseVersion(getServerAppConfiguration().getBackofficeVersionActual());
					m_serviceVersionDeclaredBackoffice = String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro()); //$NON-NLS-1$
				} catch (Exception e) {
					AppUtils.getLogger().logError("Cannot parse BackofficeVersionActual. Service native version used instead."); //$NON-NLS-1$
					m_serviceVersionDeclaredBackoffice = AppUtils.getVersionAsString(false);
				}
			}
			
			return m_serviceVersionDeclaredBackoffice;
		} else {
			throw new RuntimeException("Service use only!"); //$NON-NLS-1$
		}
	}
    
    @SuppressWarnings("restriction")
	public void resetReinitializePostalCodes() {
    	//Service and client keep the flag in different configuration files
    	if(AppUtils.isService()) {
    		try {
    			getServerAppConfiguration().setReinitializePostalCodes(false);
    			
    	    	// The file is taken from the URL the constructor stored, so the same file that was
    	    	// loaded is overwritten.
    	    	URI configURI = FileUtils.toURI(getConfigFileURL());
    	    	File fConfig = new File(configURI);
    	    	getServerAppConfiguration().setReinitializePostalCodes(false);
    	    	getServerAppConfiguration().save(fConfig);
    		} catch (Exception e) {
    			AppUtils.getLogger().logException(e);
    		}
    	} else {
    		// The client clears the flag in memory, then reloads the properties file so only that
    		// key changes before saving. Load or save errors are only logged.
    		getClientAppConfiguration().setReinitializePostalCodes(false);
    		ExpeditPropertiesConfiguration conf = new ExpeditPropertiesConfiguration();
    		try {
				conf.load(getConfigFileURL());
				conf.setProperty(EConfigurationOption.REINITIALIZE_POSTAL_CODES.getName(), false);
				conf.save(getConfigFileURL());
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			}
    	}
    }
    
    private void setConfigFileURL(URL configFileURL) {
    	m_configFileURL = configFileURL;
    }
    
    public URL getConfigFileURL() {
    	return m_configFileURL;
    }
    
	public ClientAppConfiguration getClientAppConfiguration() {
		return m_clientAppConfiguration;
	}

	public ServerAppConfiguration getServerAppConfiguration() {
		return m_serverAppConfiguration;
	}

	/**
	 * Also switches the shared logger, so debug output follows the loaded configuration.
	 */
	private void setDebugMode(boolean debugMode) {
		m_debugMode = debugMode;
		AppUtils.getLogger().setDebugMode(debugMode);
	}
	
	public boolean isDebugMode() {
		return m_debugMode;
	}
	
	private void setSudoNaive(boolean sudoNaive) {
        m_sudoNaive = sudoNaive;
    }
	
	public boolean isSudoNaive() {
		return m_sudoNaive;
	}
	
	/**
	 * Public, so the value read from the file can be overridden at runtime.
	 */
	public void setCheckNetworkAvailability(boolean checkNetworkAvailability) {
		m_checkNetworkAvailability = checkNetworkAvailability;
	}
	
	public boolean checkNetworkAvailability() {
		return m_checkNetworkAvailability;
	}
	
	public void setAllowResellerAuthOverride(boolean allowResellerAuthOverride) {
		m_allowResellerAuthOverride = allowResellerAuthOverride;
	}
	
	public boolean isResellerAuthOverrideAllowed() {
		return m_allowResellerAuthOverride;
	}
	
	public boolean isReinitializePostalCodesSet() {
		return m_reinitializePostalCodes;
	}
	
	public String getDatabaseServerAddress() {
		return m_databaseAddress;
	}
	
	public String getServerAddress() {
		return m_serverAddress;
	}
	
	public int getServerPort() {
		return m_serverPort;
	}
	
	public String getServerReplicaAddress() {
		return m_serverReplicaAddress;
	}
	
	public boolean isSetCIFExcludeInvalidatedShipments() {
		return m_cifExcludeInvalidatedShipments;
	}
	
	public boolean isSetCIFExcludeInvalidatedParcels() {
		return m_cifExcludeInvalidatedParcels;
	}
	
	public boolean isStickersPrintingEnabled() {
		// Non-client processes always report printing as enabled.
		if(AppUtils.isClient()) {
			return getClientAppConfiguration().getPrintStickers();
		} else {
			return true;
		}
	}
	
	public boolean isReportPrintingEnabled() {
		if(AppUtils.isClient()) {
			return getClientAppConfiguration().getPrintReport();
		} else {
			return true;
		}
	}
	
	public boolean isDeliveryListPrintingEnabled() {		
		if(AppUtils.isClient()) {			
			// Requires both the client flag and SERBIA as the default country. For example, the
			// flag on with SLOVAKIA gives false. The country check may trigger the one-time
			// lookup.
			if(getClientAppConfiguration().getPrintDeliveryList()) {				
				if(getDefaultCountryCode() == ECountryCode.SERBIA) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	public int getPrintReportCopies() {
		if(AppUtils.isClient()) {
			// For SLOVAKIA with the mini report enabled in the user's workspace profile, exactly 1
			// copy is printed, whatever the configured count.
			if(ECountryCode.SLOVAKIA.equals(getDefaultCountryCode())) {
				if(DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getPrintMiniReport()) {
					return 1;
				} else {
					return getClientAppConfiguration().getPrintReportCopies();
				}
			} else {
				return getClientAppConfiguration().getPrintReportCopies();
			}
		} else {
			// Non-client processes always print a single copy.
			return 1;
		}
	}
	
	public int getPrintDeliveryListCopies() {
		if(AppUtils.isClient()) {
			return getClientAppConfiguration().getPrintDeliveryListCopies();
		} else {
			return 1;
		}
	}
	
	public boolean isCheckSourceHostEnabled() {
		return m_checkSourceHost;
	}
	
	public void setServerAddress(final String serverHost, final int serverPort) {
		// Only the client configuration object changes. The mirrored fields read by
		// getServerAddress and getServerPort keep the values loaded at startup.
		if(AppUtils.isClient() || AppUtils.isServerGUIApllication()) {
			getClientAppConfiguration().setServerAddress(serverHost);
			getClientAppConfiguration().setServerPort(serverPort);
		}	
	}

	public void setDefaultCountryCode(ECountryCode countryCode) {
		m_defaultCountryCode = countryCode;
		
		// Choosing SLOVAKIA also turns the editor billing check off and sudo-naive mode on in the
		// client configuration.
		if(ECountryCode.SLOVAKIA.equals(countryCode)){
			getClientAppConfiguration().setEditorCheckBillingValue(false);
			getClientAppConfiguration().setSudoNaiveMode(true);
		}
		
		// An explicit code takes precedence over any previously discovered one, which is reported
		// here.
		if(ECountryCode._UNDEFINED != m_defaultCountryCodeDigged) {
			AppUtils.getLogger().logWarning("Digged country code disabled.", true); //$NON-NLS-1$
		}
		
		// A null argument is already stored before this call fails on it.
		AppUtils.getLogger().logInfo("Default country code (re)configured to " + countryCode.getCountryCodeAbbrev(), true); //$NON-NLS-1$
	}
	
	public ECountryCode getDefaultCountryCode() {
		//We'll use a workaround to digg default country code for client only if (re)configuration not provided
		if(ECountryCode._UNDEFINED == m_defaultCountryCode) {
			if(!m_defaultCountryCodeDiggingPerformed) {
				// Set before the lookup so that even a failed lookup runs only once.
				m_defaultCountryCodeDiggingPerformed = true;
				
				ECountryCode sysCountryCode;
				if(Platform.isRunning())
					//Try to get it from sysvar
					sysCountryCode = ECountryCode.getValueOfSafely(DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));
				else
					//Platform not running, probably tool is in use
					sysCountryCode = ECountryCode._UNDEFINED;
				
				if(ECountryCode._UNDEFINED.equals(sysCountryCode)) {
					// "sr" maps straight to SERBIA. Otherwise the first country whose OSGi
					// language code matches, ignoring case, is used.
					String nl = System.getProperty("osgi.nl"); //$NON-NLS-1$
					if(nl != null) {
						boolean foundDiggedCountryCode = false;
						if(nl.equalsIgnoreCase("sr")) { //$NON-NLS-1$
							m_defaultCountryCodeDigged = ECountryCode.SERBIA;
							foundDiggedCountryCode = true;
						} else {
							for(ECountryCode code : ECountryCode.values()) {
								if(code.getOsgiLanguageCode().equalsIgnoreCase(nl)) {
									foundDiggedCountryCode = true;
									m_defaultCountryCodeDigged = code;
									break;
								}
							}
						}					
						if(foundDiggedCountryCode) {
							AppUtils.getLogger().logWarning("Default country code digged from osgi.nl: " +m_defaultCountryCodeDigged.getCountryCodeAbbrev(), true); //$NON-NLS-1$ 
							return m_defaultCountryCodeDigged;
						}
					}
					
					// When no match is found this returns _UNDEFINED, and later calls return the
					// cached _UNDEFINED without searching again.
					if(!STANDALONE_TOOL_CALL) {
						//Standalone/external tool sets the country code itself - don't log error ...
						AppUtils.getLogger().logError("Default country code NOT digged!", true); //$NON-NLS-1$
					}
					
					return ECountryCode._UNDEFINED;
				} else {
					// A system-variable hit is cached and logged as a warning, like an osgi.nl
					// hit.
					m_defaultCountryCodeDigged = sysCountryCode;
					AppUtils.getLogger().logWarning("Default country code digged from sysvars: " +m_defaultCountryCodeDigged.getCountryCodeAbbrev(), true); //$NON-NLS-1$ 
					return m_defaultCountryCodeDigged;
				}
			} else {
				//Result already diggged and cached
				return m_defaultCountryCodeDigged;
			}
		} else {
			//Digged to/by application context
			return m_defaultCountryCode;
		}
	}
	
	public Map<EMandatsShipping, Integer> getLicensesMaximum() {
		// NATIONAL starts at the licence's maximum clients and NATIONAL_INTERNATIONAL at 0; only
		// SLOVAKIA applies the per-mandat overrides below.
		Map<EMandatsShipping, Integer> map = new HashMap<EMandatsShipping, Integer>();
		map.put(EMandatsShipping.NATIONAL, DataProvider.getInstance().getUserLicence().getLicenceMaxClients()); //Default
		map.put(EMandatsShipping.NATIONAL_INTERNATIONAL, 0);
		
		if(AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA) {
			for(ShippingMandatLabel mandat : DataProvider.getInstance().getUserLicence().getShippingMandatLabelArray()) {
				// A positive per-mandat licence count replaces the national default. For example,
				// a label with 3 sets NATIONAL to 3.
				if((mandat.getMandatCode() == EMandatsShipping.NATIONAL.getMandatCode()) && 
						mandat.getLicensesPerMandat() > 0) {
					//Override with more specific value
					map.put(EMandatsShipping.NATIONAL, mandat.getLicensesPerMandat());
				}
				
				if(mandat.getMandatCode() == EMandatsShipping.NATIONAL_INTERNATIONAL.getMandatCode()) {
					// For the international mandat, a label with 0 falls back to the licence
					// maximum. For example, maximum 10 and label 0 gives 10. Later labels
					// overwrite earlier ones.
					if(mandat.getLicensesPerMandat() > 0) {
						//Override with more specific value
						map.put(EMandatsShipping.NATIONAL_INTERNATIONAL, mandat.getLicensesPerMandat());
					} else {
						//Fill in the possibly zero default value
						map.put(EMandatsShipping.NATIONAL_INTERNATIONAL, DataProvider.getInstance().getUserLicence().getLicenceMaxClients());
					}
				}
			}		
			return map;
		} else {
			return map;
		}
	}
	
	public Map<EMandatsShipping, Integer> getLicensesUsageInfo(int networkClientsLimit) {
		Map<EMandatsShipping, Integer> map = new HashMap<EMandatsShipping, Integer>();
		int countNational = 0;
		int countInternational = 0;
		// Iterates over an array copy of the list rather than the list itself.
		List<UserProfile> userProfiles = DataProvider.getInstance().getUserProfiles();
	
		for(UserProfile p : userProfiles.toArray(new UserProfile[userProfiles.size()])) {
			if(p.getBillingCenter() == EMandatsShipping.NATIONAL.getMandatCode()) {
				// National network profiles count up to networkClientsLimit. For example, limit 5
				// and 8 users adds 5, and 3 users adds 3. Other profiles count 1.
				if(p.getNetworkMode() && p.getNetworkUsersCount() > 0) {
					if(p.getNetworkUsersCount() > networkClientsLimit)
						countNational += networkClientsLimit;
					else
						countNational += p.getNetworkUsersCount();
				} else {
					countNational++;
				}
			} else if(p.getBillingCenter() == EMandatsShipping.NATIONAL_INTERNATIONAL.getMandatCode()) {
				// International network profiles are not capped, so 8 users adds 8. Profiles with
				// any other billing centre are not counted.
				if(p.getNetworkMode() && p.getNetworkUsersCount() > 0) {
					countInternational += p.getNetworkUsersCount();
				} else {
					countInternational++;
				}
			}
		}
		
		map.put(EMandatsShipping.NATIONAL, countNational);
		map.put(EMandatsShipping.NATIONAL_INTERNATIONAL, countInternational);
		return map;
	}
	
	public boolean isNetworkMode() {
	   return m_networkMode;
	}
	
	public boolean skipAllPrinting() {
		// Returns false both with and without debug mode, so callers never skip printing.
		if(!isDebugMode()) 
			return false;
		
		return false;
	}

	/**
	 * Also set while loading the client file from a non-blank GUI_FORMAT value.
	 */
	public void setGuiFormat(EGUIFormat guiFormat) {
		m_guiFormat = guiFormat;
	}

	public EGUIFormat getGuiFormat() {
		return m_guiFormat;
	}
	
}
