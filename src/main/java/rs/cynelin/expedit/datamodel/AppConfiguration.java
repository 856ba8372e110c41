/*
 * Loads the application's runtime settings once per process and holds them in a lazily created
 * singleton. The private constructor uses AppUtils to choose a path. A client reads a properties
 * file through configureClientApp. A service or service replica parses an XML document through
 * configureServiceApp, and a service then derives per-mandat flags from it. Both paths fill a
 * generated client or server configuration object and copy the most used values into plain fields,
 * which the getters return. Load failures are logged and leave the loaded and valid flags false
 * instead of throwing. The country-code, licence and printing helpers later combine this state
 * with DataProvider.
 */
package rs.cynelin.expedit.datamodel;

import e10.CNetMandat;
import e10.ClientAppConfiguration;
import e10.ServerAppConfiguration;
import e10.ServerConfigurationDocument;
import e10.ShippingMandatLabel;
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
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.ECargonetRangesCheckPolicy;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDaysOfWeek;
import rs.cynelin.expedit.datamodel.types.EEncryptionType;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Application runtime configuration
 */
public class AppConfiguration {

	/**
	 * Singleton
	 */
	private static volatile AppConfiguration INSTANCE = null;

	public static final int NETWORKED_CLIENT_LIMIT_ACCOUNTING = 5;

    /**
     * Fallback used by getSOAPRangeDefaultSize when the server configuration gives a size of zero
     * or less, or when reading that size throws.
     */
    public static final int WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE = 200; 

	public static final String DEFAULT_SMTP_ADDRESS = "demo.sender@mail.example";
	public static final String DEFAULT_SMTP_FROM = "Expedit Mail";
	public static final String DEFAULT_SMTP_HOST = "mailcluster.loopia.se";
	public static final String DEFAULT_IMAP_HOST = "mailcluster.loopia.se";
	public static final String DEFAULT_SMTP_USER = "demo.sender@mail.example";
	public static final String DEFAULT_SMTP_PASS = "CHANGE_ME";
	public static final int DEFAULT_SMTP_PORT = 587;
	public static final int DEFAULT_IMAP_PORT = 143;
	
	/**
	 * Not final, so any caller can change this limit at run time.
	 */
	public static int FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES = 20;

    public final static String COMMON_RESOURCES_PLUGIN = "rs.cynelin.expedit.common.resources";
    public final static String SERVER_RESOURCES_PLUGIN = "rs.cynelin.expedit.server.resources";

    public final static String DB_INITPLZ_PATH = "/resources/plz/plzr_1.unl";
    public final static String DB_LOCALSERVICES_PATH = "/resources/plz/svcz_1.unl";
    public final static String DB_INTERNATIONALROUTING_PATH = "/resources/plz/lanx_1.unl";
    public final static String DB_DELIVERYDAYS_PATH = "/resources/plz/deliveryDaysByZIP.unl";
    
    /**
     * Each of these names is resolved inside the install location's data area by the constructor.
     * Services read the XML name; clients try the properties name first.
     */
    private static final String SERVICE_CONFIG_PROPERTIES = "config.xml";
    private static final String CLIENT_CONFIG_PROPERTIES = "config.properties";
	/**
	 * Read only when config.properties does not exist in the data area.
	 */
	private static final String CLIENT_CONFIG_PROPERTIES_DEPRECATED = "server.properties"; // legacy fallback
	
	/**
	 * Becomes true only at the very end of a constructor run that met no exception and no early
	 * return; getInstance callers check it to learn whether loading worked.
	 */
	private boolean m_isConfigurationValid = false;
	
	/**
	 * Set false on every early return and in every catch, and true together with the valid flag.
	 */
	private boolean m_configurationLoadedFromFile = false;
	
	/**
	 * setCustomer maps null to _UNDEFINED, so this field never becomes null through that setter.
	 */
	private ECustomer m_customer = ECustomer._UNDEFINED;
	/**
	 * Explicit value from setDefaultCountryCode; while it is _UNDEFINED, getDefaultCountryCode
	 * falls back to the looked-up value below.
	 */
	private ECountryCode m_defaultCountryCode = ECountryCode._UNDEFINED;
	/**
	 * Cached result of the one-time lookup in getDefaultCountryCode; it stays _UNDEFINED if that
	 * lookup found nothing.
	 */
	private ECountryCode m_defaultCountryCodeDigged = ECountryCode._UNDEFINED;
	/**
	 * Ensures the sysvar and osgi.nl lookup runs at most once, even when it fails.
	 */
	private boolean m_defaultCountryCodeDiggingPerformed = false;
	
	private boolean m_debugMode = false;
	private boolean m_debugModeSkipProxy = false;
	private boolean m_debugModeAllowFakeNumberRanges = false;
	
	private boolean m_networkMode = false;
	
	/**
	 * Starts from the option default so the getter returns a usable value even if loading stops
	 * early.
	 */
	private String m_databaseAddress = EConfigurationOption.NETWORK_DATABASE_ADDRESS.getDefaultValueAsString();
	
	private String m_serverAddress  = EConfigurationOption.SERVER_ADDRESS.getDefaultValueAsString();
	private int m_serverPort = EConfigurationOption.SERVER_PORT.getDefaultValueAsInteger();
	
	/**
	 * Stays empty until configureServiceApp copies the replica address from the XML.
	 */
	private String m_serverReplicaAddress = "";
	
	/**
	 * Overwritten by the client option of the same name or by the server document during loading.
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
	 * Keyed by mandat code and filled only on a service by the constructor loop; the getter
	 * returns false for a missing key.
	 */
	private Map<Integer, Boolean> m_is2DReaderPickupConfigured = new TreeMap<Integer, Boolean>();
	private Map<Integer, Boolean> m_isRemoteWebshipPickupConfigured = new TreeMap<Integer, Boolean>();
	
	private boolean m_checkSourceHost = false;
	private boolean m_sudoNaive = false;
	private boolean m_checkNetworkAvailability = true;
	private boolean m_allowResellerAuthOverride = false;
	
	/**
	 * Replaced only when the GUI_FORMAT option has a non-blank value.
	 */
	private EGUIFormat m_guiFormat = EGUIFormat.STATIC_NORMAL;
	
	/**
	 * Created eagerly and final, so the client getters never see null, even in a service where
	 * configureClientApp never fills it.
	 */
	private final ClientAppConfiguration m_clientAppConfiguration = ClientAppConfiguration.Factory.newInstance();
	/**
	 * Stays null until configureServiceApp parses the XML document; the service-only getters rely
	 * on it being set.
	 */
	private ServerAppConfiguration m_serverAppConfiguration = null; 
	
	/**
	 * Data-area URL of the file actually chosen at load time; resetReinitializePostalCodes writes
	 * back to it.
	 */
	private URL m_configFileURL = null; 
	
	/**
	 * Lazy cache; null means not yet computed by getClientApplicationVersionDeclared.
	 */
	private String m_serviceVersionDeclaredClient = null;
	
	private String m_serviceVersionDeclaredBackoffice = null;
	
	/**
	 * Zero means not yet resolved; getSOAPRangeDefaultSize fills it on first use.
	 */
	private int m_soapRangeDefaultSize = 0;
	
	
    /**
     * When set true before the first getInstance call, the constructor returns at once with
     * nothing loaded, and getDefaultCountryCode stops logging its lookup failure.
     */
    public static boolean STANDALONE_TOOL_CALL = false;
	
    /**
     * Application settings constructor
     */
    private AppConfiguration() {
        // Starts invalid; only the last step of a complete load turns this on.
        this.setConfigurationValid(false);

        // only for tools
        if (AppConfiguration.STANDALONE_TOOL_CALL) {
                // actions not necessary
        		return;
        }

		// All load errors, checked or runtime, end in the catch blocks below, so construction
		// itself never throws.
		try {
			// Without a running Eclipse platform there is no install location to read settings
			// from.
			if (!Platform.isRunning()) {
                this.setConfigurationLoadedFromFile(false);
				AppUtils.getLogger().logError("Expedit: Platform not running!", true);
	            return;
			}
			
			Location location = Platform.getInstallLocation(); 
			// Returns without touching the loaded flag, which keeps its initial false.
			if (location == null) {
				return;
			}
			
			// Service and service replica both read the XML document; every other application kind
			// is treated as a client.
			if (!(AppUtils.isService() || AppUtils.isServiceReplica())) {
	            // configure client
				this.setConfigFileURL(location.getDataArea(AppConfiguration.CLIENT_CONFIG_PROPERTIES));
				// Converted to a URI so that java.io.File can check for the file and read it.
				URI confFileURI = FileUtils.toURI(this.getConfigFileURL());

		        File file = new File(confFileURI);
		        // Lookup order is config.properties, then server.properties, then a warning and an
		        // early return with defaults only.
		        if (!file.exists()) {	//: file not exists
		        	this.setConfigFileURL(location.getDataArea(AppConfiguration.CLIENT_CONFIG_PROPERTIES_DEPRECATED));
			        confFileURI = FileUtils.toURI(this.getConfigFileURL());
		            file = new File(confFileURI);
		            if (!file.exists()) {
		            	AppUtils.getLogger().logWarning(Messages.AppConfiguration_2);
		                this.setConfigurationLoadedFromFile(false);
			            return;
		            }
		            else {
		            	// For the older file name only a log line is written; the in-file address
		            	// rewrite below runs only for the current file name.
		            	AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, AppConfiguration.CLIENT_CONFIG_PROPERTIES_DEPRECATED), true);
		            }
		        }
		        else {
	            	AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, AppConfiguration.CLIENT_CONFIG_PROPERTIES), true);
		        	// Reads the whole file as UTF-8 so the legacy server address can be replaced
		        	// in place before parsing.
		        	String confFileData = org.apache.commons.io.FileUtils.readFileToString(file, ECodePage.UTF8.getCharset());
		        	if (confFileData.contains("203.0.113.6")) {
		        		// rewrite legacy server IP address to host name in the config file
		        		confFileData = confFileData.replace("203.0.113.6", "svc-sk.example");
		        		// A failed write is only logged; loading continues, because
		        		// configureClientApp maps the same address in memory anyway.
		        		try {
			        		org.apache.commons.io.FileUtils.write(file, confFileData, ECodePage.UTF8.getCharset());
			            	AppUtils.getLogger().logWarning("[AC001-SK] Configuration file fix applied.");
		        		}
		        		catch (Exception e) {
		        			AppUtils.getLogger().logWarning("[AC099] "+e.getMessage());
		        		}
		        	}
		        }
				
				// Parses whichever file was found; a ConfigurationException from it ends in the
				// matching catch.
				this.configureClientApp(this.getConfigFileURL());
				
				// POST CONFIGURATION
            	AppUtils.getLogger().logInfo(String.format("%s: %s:%d", Messages.GlobalDataProvider_2, this.getClientAppConfiguration().getServerAddress(), this.getClientAppConfiguration().getServerPort()), true);
				
            	// Logs just these four print and export settings, and only when each has the state
            	// tested here.
            	if (this.getClientAppConfiguration().getCifExcludeInvalidatedShipments()) {
            		AppUtils.getLogger().logInfo(EConfigurationOption.CIF_EXCLUDE_INVALIDATED_SHIPMENTS.getName()+": "+Boolean.toString(true), true);
				}
            	if (!this.getClientAppConfiguration().getPrintStickers()) {
            		AppUtils.getLogger().logInfo(EConfigurationOption.PRINT_STICKERS.getName()+": "+Boolean.toString(false), true);
				}
            	if (!this.getClientAppConfiguration().getPrintReport()) {
            		AppUtils.getLogger().logInfo(EConfigurationOption.PRINT_REPORT.getName()+": "+Boolean.toString(false), true);
				}
            	if (this.getClientAppConfiguration().getPrintDeliveryList()) {
            		AppUtils.getLogger().logInfo(EConfigurationOption.PRINT_DELIVERY_LIST.getName()+": "+Boolean.toString(true), true);
				}
			}
			else {
				// configure server
				this.setConfigFileURL(location.getDataArea(AppConfiguration.SERVICE_CONFIG_PROPERTIES));
				URI confFileURI = FileUtils.toURI(this.getConfigFileURL());

		        File file = new File(confFileURI);
		        // Unlike the client path, the service has no fallback file name.
		        if (!file.exists()) {
		        	AppUtils.getLogger().logWarning(Messages.AppConfiguration_2);
		            this.setConfigurationLoadedFromFile(false);
		            return;
		        }
            	AppUtils.getLogger().logInfo(String.format("%s: %s", Messages.AppConfiguration_0, AppConfiguration.SERVICE_CONFIG_PROPERTIES), true);

	            // Validation failures inside surface as ExpeditException and end in its catch,
	            // leaving the configuration invalid.
	            this.configureServiceApp(this.getConfigFileURL());
			}
		    
			// Runs only for a service, not a replica; the pickup and backup getters also answer
			// false outside a service.
			if (AppUtils.isService()) {
				for (CNetMandat mdt : this.getServerAppConfiguration().getCNetMandatArray()) {
					int code = mdt.getMandatCode();
					String rdrWsAddr1 = mdt.getWebshipLocalPathServerCIF1();
					String rdrWsAddr2 = mdt.getWebshipLocalPathServerCIF2();
					// Webship pickup needs both CIF paths to be non-blank; for example, a first
					// path of "x" with a second path of "  " gives false.
					boolean wsOK = (rdrWsAddr1 != null) && (rdrWsAddr1.trim().length() > 0) && (rdrWsAddr2 != null) && (rdrWsAddr2.trim().length() > 0);
					this.m_isRemoteWebshipPickupConfigured.put(code, wsOK);
					
					String rdr2DAddr = mdt.getDatamatrix2DReaderLocalPathSource();
					boolean rdr2DOK = (rdr2DAddr != null) && (rdr2DAddr.trim().length() > 0);
					this.m_is2DReaderPickupConfigured.put(code, rdr2DOK);
					
					// make sure check connection (on startup) is done on EVERY cNet mandant
					Boolean check = mdt.getCNetCheckConnectionOnStartup();
					// A null Boolean means the element is absent; it is set to true in the
					// in-memory document only, so the default is on.
					if (check == null) {
						mdt.setCNetCheckConnectionOnStartup(true);
					}
					else if (!check) {
						AppUtils.getLogger().logInfo("cNet mandant "+mdt.getMandatCode()+" configured NOT to check connection on startup.");
					}
					
					// make sure fetch ranges (on startup) is done on EVERY cNet mandant
					check = mdt.getCNetFetchNumberRanges();
					// Same rule as above: an absent fetch flag is turned on, and an explicit false
					// is only logged as a warning.
					if (check == null) {
						mdt.setCNetFetchNumberRanges(true);
					}
					else if (!check) {
						AppUtils.getLogger().logWarning("cNet mandant "+mdt.getMandatCode()+" configured NOT to fetch number ranges.");
					}
				}
				
				if (this.getServerAppConfiguration().getDebugModeProvideFakeNumberRanges()) {
					// Current Unix time in seconds minus a fixed offset, used only in the log
					// text; at 1,600,000,000 seconds it would log 100000000.
					int startFrom = (int)(System.currentTimeMillis()/1000L - 1500000000L);
					AppUtils.getLogger().logWarning("Server is configured to provide FAKE number ranges in debug mode. Approx. ranges start from: "+startFrom+", size 10.");
				}
			}

            // Reached only when neither an early return nor an exception occurred, which makes the
            // two flags agree.
            this.setConfigurationValid(true);
            this.setConfigurationLoadedFromFile(true);
		} 
		catch (ExpeditException e) {
            // Every catch logs the message and marks the file as not loaded; the valid flag stays
            // at the false set at the start.
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		}
		catch (IOException e) {
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		} 
		catch (NumberFormatException e) {
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		} 
		catch (URISyntaxException e) {
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		} 
		catch (ConfigurationException e) {
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		} 
		catch (XmlException e) {
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		}
		catch (Exception e) {
            // Also catches runtime errors, such as a failure while the mandat loop above reads the
            // server document.
            AppUtils.getLogger().logError(e.getMessage());
            this.setConfigurationLoadedFromFile(false);
		}
    }
    
    /**
     * Loads the properties file and then visits every EConfigurationOption value once. Each
     * handled case reads its key with the option's default, replaces invalid values with the
     * default and logs a warning, and stores the result in the client configuration object and,
     * for some options, in a mirror field. A final step settles the database address and network
     * mode by application kind.
     */
    private final void configureClientApp(final URL fileURL) throws ConfigurationException
    {
    	ExpeditPropertiesConfiguration conf = new ExpeditPropertiesConfiguration();
    	conf.load(fileURL);

    	ClientAppConfiguration config = this.getClientAppConfiguration();

    	// debug mode
    	boolean boolValue = conf.getBoolean(EConfigurationOption.DEBUG_MODE.getName(), EConfigurationOption.DEBUG_MODE.getDefaultValueAsBoolean());
    	// Read before the loop because the two debug-only cases inside it consult
    	// config.getDebugMode().
    	config.setDebugMode(boolValue);
    	this.setDebugMode(boolValue);
    	
    	int intValue = 0;
    	String strValue = null;
    	
    	// validation
    	for (EConfigurationOption option : EConfigurationOption.values()) {
    		// Reset before each option so no value carries over from the previous case.
    		boolValue = false;
    		strValue = null;
    		
    		switch (option) {
			case SERVER_ADDRESS:
	    		strValue = conf.getString(option.getName(), option.getDefaultValueAsString());
	    		// Missing or blank values fall back to the default, and a warning is logged only
	    		// if the option is marked required.
	    		if ((strValue == null) || (strValue.trim().length() <= 0)) {
	    			config.setServerAddress(option.getDefaultValueAsString().trim());
	    			this.m_serverAddress = config.getServerAddress();
	    			this.logMisconfigurationWarning(option, true);
	    		}
	    		else {
	    			// legacy server addresses are mapped to current host names
	    			if (strValue.trim().equals("203.0.113.71")) {
	    				// Known legacy server addresses are replaced by their current host names
	    				// before being stored.
	    				strValue = "svc-rs.example";
	    			}
	    			if (strValue.trim().equals("203.0.113.6")) {
	    				strValue = "svc-sk.example";
	    			}
	    			
	    			if (strValue.trim().equals("b2c-legacy.example")) {
	    				strValue = "b2c-service.example";
	    			}

	    			config.setServerAddress(strValue.trim());
	    			this.m_serverAddress = config.getServerAddress();
	    		}
				break;
			case SERVER_PORT:
				try {
					// getInt throws on text that is not a number; the catch stores the default
					// instead.
					intValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
					config.setServerPort(intValue);
					this.m_serverPort = config.getServerPort();
				}
				catch (Exception e) {
	    			config.setServerPort(option.getDefaultValueAsInteger());
	    			this.m_serverPort = config.getServerPort();
	    			this.logMisconfigurationWarning(option, true);
				}
				break;
			case NETWORK_MODE:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
    			config.setNetworkMode(boolValue);
    			this.m_networkMode = boolValue;
				break;
			case NETWORK_DATABASE_ADDRESS:
	    		strValue = conf.getString(option.getName(), option.getDefaultValueAsString());
	    		if ((strValue == null) || (strValue.trim().length() <= 0)) {
	    			config.setNetworkDBServerAddress(option.getDefaultValueAsString().trim());
	    			this.m_databaseAddress = config.getNetworkDBServerAddress();
	    			this.logMisconfigurationWarning(option, true);
	    		}
	    		else {
	    			config.setNetworkDBServerAddress(strValue.trim());
	    			this.m_databaseAddress = config.getNetworkDBServerAddress();
	    		}
				break;
			case GUI_FORMAT:
				try {
					strValue = conf.getString(option.getName(), option.getDefaultValueAsString());
					// A blank value leaves the current format unchanged; a bad name is handled by
					// getValueOfSafely or by the catch.
					if ((strValue != null) && (strValue.trim().length() > 0)) {
		    			this.setGuiFormat(EGUIFormat.getValueOfSafely(strValue.toUpperCase()));
					}
				}
				catch (Exception e) {
					this.logMisconfigurationWarning(option, false);
				}
				break;
			case DEBUG_MODE_SKIP_PROXY:
				// Honoured only in debug mode; otherwise forced to false whatever the file says.
				boolValue = config.getDebugMode() ? conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean()) : false;
    			config.setDebugModeSkipProxy(boolValue);
    			this.setDebugModeSkipProxy(boolValue);
				break;
			case DEBUG_MODE_ALLOW_FAKE_NUMBER_RANGES:
				boolValue = config.getDebugMode() ? conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean()) : false;
    			config.setDebugModeProvideFakeNumberRanges(boolValue);
    			this.setDebugModeAllowFakeNumberRanges(boolValue);
				break;
			case SUDO_NAIVE:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setSudoNaiveMode(boolValue);
				this.setSudoNaive(boolValue);
				break;
			case CHECK_CLONE_WS:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setCheckCloneWS(boolValue);
				break;
			case PRINT_STICKERS:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
    			config.setPrintStickers(boolValue);
				break;
			case PRINT_REPORT:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
    			config.setPrintReport(boolValue);
				break;
			case PRINT_REPORT_COPIES:
				try {
					intValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
					// Only 1 to 10 copies are accepted; for example, 0 or 11 falls back to the
					// default with a warning.
					if ((intValue <= 0) || (intValue > 10)) {
		    			config.setPrintReportCopies(option.getDefaultValueAsInteger());
		    			this.logMisconfigurationWarning(option, true);
					}
					else {
		    			config.setPrintReportCopies(intValue);
					}
				}
				catch (Exception e) {
	    			config.setPrintReportCopies(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, false);
				}
				break;
			case PRINT_DELIVERY_LIST:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
    			config.setPrintDeliveryList(boolValue);
				break;
			case PRINT_DELIVERY_LIST_COPIES:
				try {
					// Same 1 to 10 range as the report copies.
					intValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
					if ((intValue <= 0) || (intValue > 10)) {
		    			config.setPrintDeliveryListCopies(option.getDefaultValueAsInteger());
		    			this.logMisconfigurationWarning(option, true);
					}
					else {
		    			config.setPrintDeliveryListCopies(intValue);
					}
				}
				catch (Exception e) {
	    			config.setPrintDeliveryListCopies(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, false);
				}
				break;
			case CIF_EXCLUDE_INVALIDATED_SHIPMENTS:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setCifExcludeInvalidatedShipments(boolValue);
				this.m_cifExcludeInvalidatedShipments = boolValue;
				break;
			case REINITIALIZE_POSTAL_CODES:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setReinitializePostalCodes(boolValue);
				this.m_reinitializePostalCodes = boolValue;
				break;
			case AUTOIMPORT_FOLDER:
				{
					strValue = conf.getString(option.getName(), option.getDefaultValueAsString());
					// The folder must exist, be readable and be a directory; it is stored as an
					// absolute path, so a relative "in" resolves against the working directory.
					if (strValue != null) {
						File file = new File(strValue.trim());
						if (file.canRead() && file.isDirectory()) {
							config.setAutoImportFolder(file.getAbsolutePath());
						}
						else {
			    			config.setAutoImportFolder(option.getDefaultValueAsString().trim());
			    			this.logMisconfigurationWarning(option, true);
						}
					}
					else {
		    			config.setAutoImportFolder(option.getDefaultValueAsString().trim());
		    			this.logMisconfigurationWarning(option, true);
					}
				}
				break;
			case AUTOIMPORT_PRINT_MANUALLY:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
    			config.setAutoImportPrintManually(boolValue);
				break;
			case AUTOIMPORT_DEFAULT_PARCEL_WEIGHT:
				try {
					double dblValue = conf.getDouble(option.getName(), option.getDefaultValueAsDouble());
					// Weights below 0.01 are rejected; for example, 0 falls back to the default
					// weight.
					if (dblValue < 0.01) {
		    			config.setAutoImportDefaultWeight(option.getDefaultValueAsDouble());
		    			this.logMisconfigurationWarning(option, true);
					}
					else {
		    			config.setAutoImportDefaultWeight(dblValue);
					}
				}
				catch (Exception e) {
	    			config.setAutoImportDefaultWeight(option.getDefaultValueAsDouble());
	    			this.logMisconfigurationWarning(option, false);
				}
				break;
			case AUTOIMPORT_CHECK_FOLDER_INTERVAL:
				try {
					intValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
	    			// No range check here: any integer that parses, negative ones included, is
	    			// stored.
	    			config.setAutoImportCheckFolderIntervalMS(intValue);
				}
				catch (Exception e) {
	    			config.setAutoImportCheckFolderIntervalMS(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, true);
				}
				break;
			case AUTOIMPORT_CHECK_FILE_CREATION_INTERVAL:
				try {
					intValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
	    			config.setAutoImportCheckFileCreationIntervalMS(intValue);
				}
				catch (Exception e) {
	    			config.setAutoImportCheckFileCreationIntervalMS(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, true);
				}
				break;
			case EDITOR_CHECK_BILLING_VALUE:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setEditorCheckBillingValue(boolValue);
				break;
			case SDS_LIMIT:
				try {
					int limValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
					// Only positive limits are kept; 0 or less falls back to the default.
					if (limValue > 0) {
						config.setSdsLimit(limValue);
					}
					else {
						config.setSdsLimit(option.getDefaultValueAsInteger());
						this.logMisconfigurationWarning(option, true);
					}
				}
				catch (Exception e) {
	    			config.setSdsLimit(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, false);
				}
				break;
			case REF2_LENGTH:
				try {
					int limValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
					// Reference lengths must be 1 to 35; for example, 40 falls back to the
					// default.
					if ((limValue > 0) && (limValue <= 35)) {
						config.setRef2Length(limValue);
					}
					else {
						config.setRef2Length(option.getDefaultValueAsInteger());
						this.logMisconfigurationWarning(option, true);
					}
				}
				catch (Exception e) {
	    			config.setRef2Length(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, false);
				}
				break;
			case REF3_LENGTH:
				try {
					int limValue = conf.getInt(option.getName(), option.getDefaultValueAsInteger());
					if ((limValue > 0) && (limValue <= 35)) {
						config.setRef3Length(limValue);
					}
					else {
						config.setRef3Length(option.getDefaultValueAsInteger());
						this.logMisconfigurationWarning(option, true);
					}
				}
				catch (Exception e) {
	    			config.setRef3Length(option.getDefaultValueAsInteger());
	    			this.logMisconfigurationWarning(option, false);
				}
				break;
			case CHECK_NETWORK_AVAILABILITY:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setCheckNetworkAvailability(boolValue);
				this.setCheckNetworkAvailability(boolValue);
				break;
			case ALLOW_RESELLER_AUTH_OVERRIDE:
				boolValue = conf.getBoolean(option.getName(), option.getDefaultValueAsBoolean());
				config.setAllowResellerAuthOverride(boolValue);
				this.setAllowResellerAuthOverride(boolValue);
				break;
			// Options without a case here are not read by the client path.
			default:
				break;
			}
    	}
        
        // additional server config checks
        if (AppUtils.isServerGUIApllication()) {
        	// The server GUI always uses the server address as its database address and forces
        	// network mode, whatever the file says for those two options.
        	this.m_databaseAddress = config.getServerAddress();
        	this.m_networkMode = true;
        }
        else {
        	// standalone client auto DB address discover
        	if (!config.getNetworkMode()) {
        		// Reads the field directly, so the lazy lookup in getDefaultCountryCode is not
        		// triggered here. A standalone client ignores the configured database address in
        		// both branches.
        		if(this.m_defaultCountryCode == ECountryCode.BOSNIA) {
        			try {
						// Uses the local host's own address; if it cannot be resolved, the option
						// default is used.
						String ipAddress = InetAddress.getLocalHost().getHostAddress();
						config.setNetworkDBServerAddress(ipAddress);
					}
					catch (UnknownHostException e) {
	                	config.setNetworkDBServerAddress(EConfigurationOption.NETWORK_DATABASE_ADDRESS.getDefaultValueAsString());
					}
        			this.m_databaseAddress = config.getNetworkDBServerAddress();
        		}
        		else {
                	config.setNetworkDBServerAddress(EConfigurationOption.NETWORK_DATABASE_ADDRESS.getDefaultValueAsString());
        			this.m_databaseAddress = config.getNetworkDBServerAddress();
        		}
        	}
        }
    }

    /**
     * Parses the server XML at the stored config URL and checks it, throwing ExpeditException at
     * the first problem. The checks are: at least one mandat, unique mandat codes, known
     * range-check days, and time frames unless the policy is ALLWAYS. It then copies values into
     * the mirror fields and, when requested, decodes Base64 passwords in place on the parsed
     * document.
     */
    private final void configureServiceApp(final URL fileURL) throws XmlException, IOException, URISyntaxException, ExpeditException 
    {
		URI configURI = FileUtils.toURI(this.getConfigFileURL());

		this.m_serverAppConfiguration = ServerConfigurationDocument.Factory.parse(new File(configURI)).getServerConfiguration();

        ServerAppConfiguration config = this.getServerAppConfiguration();
        // At least one mandat must be defined, or the whole load fails.
        if ((config.getCNetMandatArray() == null) || (config.getCNetMandatArray().length == 0)) {
        	throw new ExpeditException("CargoNet mandats not defined");
        }
        
        // Mandat codes must be unique; for codes 1, 2, 1 the third entry throws.
        List<Integer> mandatsList = new ArrayList<Integer>();
        for (CNetMandat mdt : config.getCNetMandatArray()) {
        	Integer code = mdt.getMandatCode(); 
			if (mandatsList.contains(code)) {
        		throw new ExpeditException("CargoNet mandats definition not unique. Duplicate definition for mandat "+code);
        	}
        	mandatsList.add(code);
        }
        
        // Every listed day must be recognised by EDaysOfWeek, or loading stops with the offending
        // text.
        if ((config.getRangesCheckDayArray() == null) || (config.getRangesCheckDayArray().length == 0)) {
        	throw new ExpeditException("Days for ranges check not defined");
        }
        
        for (String day : config.getRangesCheckDayArray()) {
        	EDaysOfWeek etype = EDaysOfWeek.getValueOfSafely(day);
        	if (null == etype) {
        		throw new ExpeditException("Unknown day definition <rangesCheckDay>: "+day);
        	}
        }

        // Any policy other than ALLWAYS, including an unrecognised one, requires at least one time
        // frame.
        ECargonetRangesCheckPolicy rrcp = ECargonetRangesCheckPolicy.getValueOfSafely(config.getRangesCheckPolicy());
        if (!ECargonetRangesCheckPolicy.ALLWAYS.equals(rrcp)) {
            if ((config.getRangesCheckTimeframeArray() == null) || (config.getRangesCheckTimeframeArray().length == 0)) {
            	throw new ExpeditException("Time ranges for checking CargoNet ranges not defined");
            }
        }

        // setDebugMode also switches the logger's debug output.
        this.setDebugMode(config.getDebugMode());
        this.m_reinitializePostalCodes = config.getReinitializePostalCodes();
        
        this.m_serverAddress = config.getServerAddress();
        // A service uses its own server address as the database address and always runs in network
        // mode.
        this.m_databaseAddress = config.getServerAddress();
        this.m_networkMode = true;
        this.m_serverPort = config.getServerPort();
        this.m_serverReplicaAddress = config.getSrvReplicaAddress();
        this.m_rangesAutoActivate = config.getRangesAutoActivate();
        this.m_cifWeightOnMaster = config.getCifWeightOnMaster();
        this.m_cifWeightOnSlave = config.getCifWeightOnSlave();
        this.m_cifBillingValueOnMaster = config.getCifBillingValueOnMaster();
        this.m_cifBillingValueOnSlave = config.getCifBillingValueOnSlave();
        this.m_cifExcludeInvalidatedShipments = config.getCifExcludeInvalidatedShipments();
        this.m_cifExcludeInvalidatedParcels = config.getCifExcludeInvalidatedParcels();
        this.m_checkSourceHost = config.getCheckSourceHost();
        
        // Remote backup counts as configured if any of these four paths is non-blank.
        List<String> rmtAdrs = new ArrayList<String>();
        rmtAdrs.add(config.getBackupServerLocalPathCIF());
        rmtAdrs.add(config.getBackupServerLocalPathEOBD());
        rmtAdrs.add(config.getBackupServerLocalPathExpeditDB());
        rmtAdrs.add(config.getBackupServerLocalPathWebship());
        this.m_isRemoteBackupConfigured = false;
        for (String option : rmtAdrs) {
        	if ((option != null) && (option.trim().length() > 0)) {
        		this.m_isRemoteBackupConfigured = true;
        		break;
        	}
        }
        
        // Compared without case; with any other encryption value the passwords are kept exactly as
        // written in the file.
        if (EEncryptionType.BASE64.name().equalsIgnoreCase(config.getPasswordEncryption())) {
            // decrypt configuration
            for (CNetMandat mandat : config.getCNetMandatArray()) {
            	// Zero-padded for the log text; for example, mandat 7 appears as "007".
            	String mandatStr = String.format("%03d", mandat.getMandatCode());
            	// cif storage
            	String encPasswd = mandat.getCifStorageFTPPassword(); 
            	if ((encPasswd != null) && (encPasswd.length() > 0)) {
                	// If decoding returns null, the encoded text stays in place and an error is
                	// logged for that mandat and field.
                	String decPasswd = CipherUtils.decodeBase64(encPasswd);
                	if (decPasswd != null) {
                		mandat.setCifStorageFTPPassword(decPasswd);
                	}
                	else {
                		this.logServerMisconfigurationWarning(String.format("%s [mandat: %s]", "cifStorageFTPPassword", mandatStr));
                	}
            	}
                
                // cnet 
            	encPasswd = mandat.getCNetConnectionPassword(); 
            	if ((encPasswd != null) && (encPasswd.length() > 0)) {
                	String decPasswd = CipherUtils.decodeBase64(encPasswd);
                	if (decPasswd != null) {
                		mandat.setCNetConnectionPassword(decPasswd);
                	}
                	else {
                		this.logServerMisconfigurationWarning(String.format("%s [mandat: %s]", "cNetConnectionPassword", mandatStr));
                	}
            	}
            }
        }
    }
    
	/**
	 * Logged at error level, and the second argument is false, unlike the info logs in the
	 * constructor.
	 */
	private final void logServerMisconfigurationWarning(final String detail) {
		AppUtils.getLogger().logError(String.format("%s: %s", Messages.AppConfiguration_7, detail), false);
	}
	
    /**
     * With detail true a warning appears only for required options; with false it always appears.
     * Most out-of-range cases pass true and most parse failures pass false.
     */
    private final void logMisconfigurationWarning(final EConfigurationOption option, final boolean detail) {
    	if (detail) {
    		if (option.isRequired()) {
    			AppUtils.getLogger().logWarning(String.format(Messages.AppConfiguration_29, option.getName(), option.getDefaultValueAsString()), false);
    		}
    	}
    	else {
    		AppUtils.getLogger().logWarning(String.format(Messages.AppConfiguration_29, option.getName(), option.getDefaultValueAsString()), false);
    	}
    }
    
	/**
	 * Ensures application has only one AppConfiguration instance
	 */
	public static AppConfiguration getInstance() {
		// Double-checked locking; volatile makes other threads see a fully built instance.
		// Construction does not throw, so callers must check isConfigurationValid.
		if (AppConfiguration.INSTANCE == null) {
			synchronized(AppConfiguration.class) {
				if (AppConfiguration.INSTANCE == null) {
					AppConfiguration.INSTANCE = new AppConfiguration();
				}
			}
		}
		return AppConfiguration.INSTANCE;
	}

	/**
	 * Null is stored as _UNDEFINED, so getCustomer never returns null after this call.
	 */
	public void setCustomer(final ECustomer customer) {
		// Accept UNDEFINED at this stage.
        if (customer == null) {
        	this.m_customer = ECustomer._UNDEFINED;
        }
        else {
        	this.m_customer = customer;
        }
	}
	
	public ECustomer getCustomer() {
        return this.m_customer;
	}

	public boolean isSetRangesAutoActivate() {
		return this.m_rangesAutoActivate;
	}

	public boolean isSetCIFWeightOnMaster() {
		return this.m_cifWeightOnMaster;
	}
	
	public boolean isSetCIFWeightOnSlave() {
		return this.m_cifWeightOnSlave;
	}
	
	public boolean isSetCIFBillingValueOnMaster() {
		return this.m_cifBillingValueOnMaster;
	}
	
	public boolean isSetCIFBillingValueOnSlave() {
		return this.m_cifBillingValueOnSlave;
	}

	private void setConfigurationLoadedFromFile(final boolean flag) {
		this.m_configurationLoadedFromFile = flag;
	}
	
	public boolean isConfigurationLoadedFromFile() {
		return this.m_configurationLoadedFromFile;
	}
	
	private void setConfigurationValid(final boolean flag) {
		this.m_isConfigurationValid = flag;
	}
	
	public boolean isConfigurationValid() {
		return this.m_isConfigurationValid;
	}

	/**
	 * Outside a service this is always false, even though configureServiceApp set the field.
	 */
	public boolean isRemoteBackupConfigured() {
		if (AppUtils.isService()) {
			return this.m_isRemoteBackupConfigured;
		}
		return false;
	}
	
	public boolean isRemoteWebshipPickupConfigured(final int mandatCode) {
		if (AppUtils.isService()) {
			// Boolean.TRUE.equals turns a missing mandat key into false instead of failing on
			// unboxing.
			return Boolean.TRUE.equals(this.m_isRemoteWebshipPickupConfigured.get(mandatCode));
		}
		return false;
	}

	public boolean is2DReaderPickupConfigured(final int mandatCode) {
		if (AppUtils.isService()) {
			return Boolean.TRUE.equals(this.m_is2DReaderPickupConfigured.get(mandatCode));
		}
		return false;
	}
	
	/**
	 * Resolved on first call and cached. A value of zero or less, or an exception, gives 200 with
	 * one log line, so a stored value of 0 becomes 200. Throws outside a service.
	 */
	public int getSOAPRangeDefaultSize() {
		if (AppUtils.isService()) {
			if (this.m_soapRangeDefaultSize <= 0) {
				try {
					this.m_soapRangeDefaultSize = this.getServerAppConfiguration().getRangeSoapDefaultSize();
					if (this.m_soapRangeDefaultSize <= 0) {
						this.m_soapRangeDefaultSize = AppConfiguration.WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE;
						String message = String.format("SOAP range default size not defined. Set to %d by default.", this.m_soapRangeDefaultSize);
						AppUtils.getLogger().logInfo(message, true);
					}
				}
				catch (Exception e) {
					this.m_soapRangeDefaultSize = AppConfiguration.WEBSERVICE_NUMBER_RANGE_DEFAULT_SIZE;
					String message = String.format("Cannot parse SOAP range size. Default value of %d used instead.", this.m_soapRangeDefaultSize);
					AppUtils.getLogger().logError(message);
				}
			}
			return this.m_soapRangeDefaultSize;
		}
		throw new RuntimeException("Service use only!");
	}
	
	/**
	 * Normalised through the OSGi Version format, which keeps any qualifier; if parsing throws,
	 * the service's own version string is cached instead. Throws outside a service.
	 */
	public String getClientApplicationVersionDeclared() {
		if (AppUtils.isService()) {
			if (this.m_serviceVersionDeclaredClient == null) {
				try {
					Version version = Version.parseVersion(this.getServerAppConfiguration().getClientVersionActual());
					this.m_serviceVersionDeclaredClient = version.toString();
				}
				catch (Exception e) {
					AppUtils.getLogger().logError("Cannot parse ClientVersionActual. Service native version used instead.");
					this.m_serviceVersionDeclaredClient = AppUtils.getVersionAsString(true, false);
				}
			}
			return this.m_serviceVersionDeclaredClient;
		}
		throw new RuntimeException("Service use only!");
	}
	
	public String getBackofficeApplicationVersionDeclared() {
		if (AppUtils.isService()) {
			if (this.m_serviceVersionDeclaredBackoffice == null) {
				try {
					Version version = Version.parseVersion(this.getServerAppConfiguration().getBackofficeVersionActual());
					// Built from major, minor and micro only, so a qualifier is dropped; for
					// example, 2.1.0.beta becomes 2.1.0.
					this.m_serviceVersionDeclaredBackoffice = String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
				}
				catch (Exception e) {
					AppUtils.getLogger().logError("Cannot parse BackofficeVersionActual. Service native version used instead.");
					this.m_serviceVersionDeclaredBackoffice = AppUtils.getVersionAsString(true, false);
				}
			}
			return this.m_serviceVersionDeclaredBackoffice;
		}
		throw new RuntimeException("Service use only!");
	}
	
    /**
     * Turns the postal-code reinitialisation off in memory and in the stored file. It does not
     * change m_reinitializePostalCodes, so isReinitializePostalCodesSet keeps its loaded value.
     * Errors are logged, not thrown.
     */
    public void resetReinitializePostalCodes() {
    	if (AppUtils.isService()) {
    		try {
        		// server side
        		this.getServerAppConfiguration().setReinitializePostalCodes(false);
                // The service saves the whole in-memory XML document, including values changed
                // while loading, back to the same file.
                URI uri = FileUtils.toURI(this.getConfigFileURL());
                File file = new File(uri);
        		this.getServerAppConfiguration().setReinitializePostalCodes(false);
        		this.getServerAppConfiguration().save(file);
    		}
    		catch (Exception e) {
                AppUtils.getLogger().logException(e);
    		}
    	}
    	else {
    		this.getClientAppConfiguration().setReinitializePostalCodes(false);

            // The client reloads the properties file, changes this one key and saves, so the other
            // keys are written back as just read.
            ExpeditPropertiesConfiguration config = new ExpeditPropertiesConfiguration();
            try {
				config.load(this.getConfigFileURL());
                config.setProperty(EConfigurationOption.REINITIALIZE_POSTAL_CODES.getName(), false);
            	config.save(this.getConfigFileURL());
			} 
            catch (Exception e) {
                AppUtils.getLogger().logException(e);
			}
    	}
    }
    
    private void setConfigFileURL(final URL url) {
    	this.m_configFileURL = url;
    }
    
	public URL getConfigFileURL() {
        return this.m_configFileURL;
	}
	
	public ClientAppConfiguration getClientAppConfiguration() {
		return this.m_clientAppConfiguration;
	}
	
	public ServerAppConfiguration getServerAppConfiguration() {
		return this.m_serverAppConfiguration;
	}
	
	/**
	 * Also switches the logger's debug mode, so the two stay in step.
	 */
	private void setDebugMode(final boolean debugMode) {
		this.m_debugMode = debugMode;
		AppUtils.getLogger().setDebugMode(debugMode);
	}
	
	public boolean isDebugMode() {
		return this.m_debugMode;
	}
	
	private void setDebugModeSkipProxy(final boolean flag) {
		this.m_debugModeSkipProxy = flag;
	}
	
	public boolean isDebugModeSkipProxy() {
		return this.m_debugModeSkipProxy;
	}
	
	private void setDebugModeAllowFakeNumberRanges(final boolean flag) {
		this.m_debugModeAllowFakeNumberRanges = flag;
	}
	
	public boolean isDebugModeAllowFakeNumberRanges() {
		return this.m_debugModeAllowFakeNumberRanges;
	}
	
	private void setSudoNaive(final boolean mode) {
		this.m_sudoNaive = mode;
	}
	
	public boolean isSudoNaive() {
		return this.m_sudoNaive;
	}
	
	public void setCheckNetworkAvailability(final boolean mode) {
		this.m_checkNetworkAvailability = mode;
	}
	
	public boolean checkNetworkAvailability() {
		return this.m_checkNetworkAvailability;
	}
	
	public void setAllowResellerAuthOverride(final boolean mode) {
		this.m_allowResellerAuthOverride = mode;
	}
	
	public boolean isResellerAuthOverrideAllowed() {
		return this.m_allowResellerAuthOverride;
	}
	
	public boolean isReinitializePostalCodesSet() {
		return this.m_reinitializePostalCodes;
	}
	
	public String getDatabaseServerAddress() {
		return this.m_databaseAddress;
	}
	
	public String getServerAddress() {
		return this.m_serverAddress;
	}
	
	public int getServerPort() {
		return this.m_serverPort;
	}
	
	public String getServerReplicaAddress() {
		return this.m_serverReplicaAddress;
	}
	
	public boolean isSetCIFExcludeInvalidatedShipments() {
		return this.m_cifExcludeInvalidatedShipments;
	}

	public boolean isSetCIFExcludeInvalidatedParcels() {
		return this.m_cifExcludeInvalidatedParcels;
	}

	/**
	 * Servers always report printing as enabled; only a client consults its settings.
	 */
	public boolean isStickersPrintingEnabled() {
		if (AppUtils.isClient()) {
			return this.getClientAppConfiguration().getPrintStickers();
		}
		// server
		return true;
	}

	public boolean isReportPrintingEnabled() {
		if (AppUtils.isClient()) {
			return this.getClientAppConfiguration().getPrintReport();
		}
		// server
		return true;
	}	

	/**
	 * On a client the delivery list is printed only when the option is on and the customer is the
	 * single one checked here.
	 */
	public boolean isDeliveryListPrintingEnabled() {
		if (AppUtils.isClient()) { 
			if (this.getClientAppConfiguration().getPrintDeliveryList()) {
				if (this.getCustomer() == ECustomer.CITY_EXPRESS_SERBIA) {
					return true;
				}
			}
			return false;
		}
		// server
		return true;
	}
	
	/**
	 * For the customer checked here, a workspace profile with the mini report turned on forces
	 * exactly one copy; otherwise the configured count applies.
	 */
	public int getPrintReportCopies() {
		if (AppUtils.isClient()) {
			if (this.getCustomer() == ECustomer.SPS_SLOVAKIA) {
				if (DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getPrintMiniReport()) {
					return 1;
				}
				return this.getClientAppConfiguration().getPrintReportCopies();
			}
			return this.getClientAppConfiguration().getPrintReportCopies();
		}
		// server
		return 1;
	}	

	public int getPrintDeliveryListCopies() {
		if (AppUtils.isClient()) {
			return this.getClientAppConfiguration().getPrintDeliveryListCopies();
		}
		// server
		return 1;
	}	

	public boolean isCheckSourceHostEnabled() {
		return this.m_checkSourceHost;
	}
	
	/**
	 * Updates only the client configuration object. The mirror fields are untouched, so
	 * getServerAddress and getServerPort keep returning the loaded values. Does nothing in a
	 * service.
	 */
	public void setServerAddress(final String host, final int port) {
		if (AppUtils.isClient() || AppUtils.isServerGUIApllication()) {
			this.getClientAppConfiguration().setServerAddress(host);
			this.getClientAppConfiguration().setServerPort(port);
		}
	}

	/**
	 * For Slovakia the billing-value check is turned off and naive sudo mode turned on in the
	 * client configuration object. m_sudoNaive is not changed, so isSudoNaive keeps its loaded
	 * value. An explicit value also takes over from any looked-up one.
	 */
	public void setDefaultCountryCode(final ECountryCode countryCode) {
		this.m_defaultCountryCode = countryCode;
		
		if (ECountryCode.SLOVAKIA.equals(countryCode)) {
			this.getClientAppConfiguration().setEditorCheckBillingValue(false);
			this.getClientAppConfiguration().setSudoNaiveMode(true);
		}
		if (ECountryCode._UNDEFINED != this.m_defaultCountryCodeDigged) {
			AppUtils.getLogger().logWarning("Digged country code disabled.", true);
		}
		AppUtils.getLogger().logInfo("Default country code (re)configured to "+countryCode.getCountryCodeAbbrev(), true);
	}
	
	/**
	 * Returns the explicit code if set. Otherwise the first call tries, in order: the
	 * DEFAULT_COUNTRY sysvar (only while the platform runs), osgi.nl values "sr" or "sr_DM" mapped
	 * to Serbia, then each country's OSGi language code. The result is cached, and a failed lookup
	 * keeps returning _UNDEFINED.
	 */
	public ECountryCode getDefaultCountryCode() {
		if (ECountryCode._UNDEFINED == this.m_defaultCountryCode) {
			if (!this.m_defaultCountryCodeDiggingPerformed) {
				this.m_defaultCountryCodeDiggingPerformed = true;
				
				ECountryCode digged = Platform.isRunning() ? ECountryCode.getValueOfSafely(DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY)) : ECountryCode._UNDEFINED;
				
				if (ECountryCode._UNDEFINED.equals(digged)) {
					String osgiNL = System.getProperty("osgi.nl");
					if (null != osgiNL) {
						if (osgiNL.equalsIgnoreCase("sr")) {
							this.m_defaultCountryCodeDigged = ECountryCode.SERBIA;
							AppUtils.getLogger().logWarning("Default country code digged from osgi.nl: "+this.m_defaultCountryCodeDigged.getCountryCodeAbbrev(), true);
							return this.m_defaultCountryCodeDigged;
						}
						if (osgiNL.equalsIgnoreCase("sr_DM")) {
							this.m_defaultCountryCodeDigged = ECountryCode.SERBIA;
							AppUtils.getLogger().logWarning("Default DEMO country code digged: "+this.m_defaultCountryCodeDigged.getCountryCodeAbbrev(), true);
							return this.m_defaultCountryCodeDigged;
						}
						for (ECountryCode cc : ECountryCode.values()) {
							if (cc.getOsgiLanguageCode().equalsIgnoreCase(osgiNL)) {
								this.m_defaultCountryCodeDigged = cc;
								AppUtils.getLogger().logWarning("Default country code digged from osgi.nl: "+this.m_defaultCountryCodeDigged.getCountryCodeAbbrev(), true);
								return this.m_defaultCountryCodeDigged;
							}
						}
					}
					if (!AppConfiguration.STANDALONE_TOOL_CALL) {
						AppUtils.getLogger().logError("Default country code NOT digged!", true);
					}
					return ECountryCode._UNDEFINED;
				}
				this.m_defaultCountryCodeDigged = digged;
				AppUtils.getLogger().logWarning("Default country code digged from sysvars: "+this.m_defaultCountryCodeDigged.getCountryCodeAbbrev(), true);
				return this.m_defaultCountryCodeDigged;
			}
			return this.m_defaultCountryCodeDigged;
		}
		return this.m_defaultCountryCode;
	}
	
	/**
	 * NATIONAL starts at the licence maximum and NATIONAL_INTERNATIONAL at 0. For the workspace
	 * customer checked here, positive per-mandat labels override these values, and a zero
	 * international label means the overall maximum. For example, max 10 with labels 4 and 0 gives
	 * NATIONAL 4 and NATIONAL_INTERNATIONAL 10.
	 */
	public Map<EMandatsShipping, Integer> getLicensesMaximum() {
		Map<EMandatsShipping, Integer> m = new HashMap<EMandatsShipping, Integer>();
		
		int licMax = DataProvider.getInstance().getUserLicence().getLicenceMaxClients();
		m.put(EMandatsShipping.NATIONAL, licMax);
		m.put(EMandatsShipping.NATIONAL_INTERNATIONAL, 0);
		
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			for (ShippingMandatLabel mdt : DataProvider.getInstance().getUserLicence().getShippingMandatLabelArray()) {
				if (mdt.getMandatCode() == EMandatsShipping.NATIONAL.getMandatCode()) {
					if (mdt.getLicensesPerMandat() > 0) {
						m.put(EMandatsShipping.NATIONAL, mdt.getLicensesPerMandat());
					}
				}
				if (mdt.getMandatCode() == EMandatsShipping.NATIONAL_INTERNATIONAL.getMandatCode()) {
					// fixed to overall when zero
					if (mdt.getLicensesPerMandat() > 0) {
						m.put(EMandatsShipping.NATIONAL_INTERNATIONAL, mdt.getLicensesPerMandat());
					}
					else {
						m.put(EMandatsShipping.NATIONAL_INTERNATIONAL, DataProvider.getInstance().getUserLicence().getLicenceMaxClients());
					}
				}
			}
		}
		
		return m;
	}
	
	/**
	 * Counts one seat per standalone profile. A networked NATIONAL profile counts its users capped
	 * at netClientLimit, while a networked international profile is not capped. With a limit of 5,
	 * an 8-user national profile plus one standalone one gives 6.
	 */
	public Map<EMandatsShipping, Integer> getLicensesUsageInfo(final int netClientLimit) {
		Map<EMandatsShipping, Integer> mAcc = new HashMap<EMandatsShipping, Integer>();
		int uN = 0, uIN = 0;
		
		List<UserProfile> uprofList = DataProvider.getInstance().getUserProfiles();
		// Iterates over an array copy of the profile list rather than the list itself.
		for (UserProfile p : uprofList.toArray(new UserProfile[uprofList.size()])) {
			if (p.getBillingCenter() == EMandatsShipping.NATIONAL.getMandatCode()) {
				if (p.getNetworkMode() && (p.getNetworkUsersCount() > 0)) {
					if (p.getNetworkUsersCount() > netClientLimit) {
						uN += netClientLimit;
					}
					else {
						uN += p.getNetworkUsersCount();
					}
				}
				else {
					uN++;
				}
			}
			else if (p.getBillingCenter() == EMandatsShipping.NATIONAL_INTERNATIONAL.getMandatCode()) {
				if (p.getNetworkMode() && (p.getNetworkUsersCount() > 0)) {
					uIN += p.getNetworkUsersCount();
				}
				else {
					uIN++;
				}
			}
		}
		mAcc.put(EMandatsShipping.NATIONAL, uN);
		mAcc.put(EMandatsShipping.NATIONAL_INTERNATIONAL, uIN);
		
		return mAcc;
	}
	
	public boolean isNetworkMode() {
		return this.m_networkMode;
	}

	public boolean skipAllPrinting() {
		if (this.isDebugMode()) {
			return false;
		}
		return false;
	}

	public void setGuiFormat(EGUIFormat gFormat) {
		this.m_guiFormat = gFormat;
	}
	
	public EGUIFormat getGuiFormat() {
		return this.m_guiFormat;
	}

}
