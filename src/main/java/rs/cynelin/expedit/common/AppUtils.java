/*
 * Holds process-wide application state in static fields: which kind of application is running and
 * its title, a default printer name, a general and an admin logger, and the product version. The
 * version is resolved lazily on first request from the platform bundle that matches the
 * application type. Its string forms are computed once and cached in a map, so the application
 * type should be set before the version is first asked for.
 */
package rs.cynelin.expedit.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.logger.ConsoleLogger;
import rs.cynelin.expedit.common.logger.ISysLogger;

public final class AppUtils
{
	/**
	 * Public and mutable, and CLIENT until changed. Assigning it directly leaves APPLICATION_TITLE
	 * stale, whereas setApplicationType keeps both fields in step.
	 */
	public static EApplicationType APPLICATION_TYPE = EApplicationType.CLIENT;
	public static String APPLICATION_TITLE = APPLICATION_TYPE.getApplicationTitle();

	private static String DEFAULT_PRINTER = null;

	private static final String VERSION_STRING = "V"; //$NON-NLS-1$
	private static final String QUALIFIER_STRING = "Q"; //$NON-NLS-1$
	private static final String QUALIFIER_AS_DATE_STRING = "QD"; //$NON-NLS-1$

	/**
	 * Filled on the first getVersionAsString call and never cleared, so later changes to VERSION,
	 * including setNullVersion, do not alter the returned strings.
	 */
	private static Map<String, String> VERSION_MAP = new HashMap<String, String>();
	/**
	 * Null means not yet resolved. getVersion fills it on first use.
	 */
	private static Version VERSION = null;

	private static ISysLogger LOGGER = null;
	private static ISysLogger ADMIN_LOGGER = null;

	private AppUtils()
	{
		super();
	}

	public static void setApplicationType(EApplicationType applicationType)
	{
		APPLICATION_TYPE = applicationType;
		APPLICATION_TITLE = applicationType.getApplicationTitle();
	}

	public static EApplicationType getApplicationType()
	{
		return APPLICATION_TYPE;
	}

	public static void setDefaultPrinter(String defaultPrinter)
	{
		DEFAULT_PRINTER = defaultPrinter;
	}

	public static String getDefaultPrinter()
	{
		return DEFAULT_PRINTER;
	}

	public static boolean isClient()
	{
		return EApplicationType.CLIENT.equals(APPLICATION_TYPE);
	}

	/**
	 * True for SERVER, SERVICE and DB_ANALYZER. SERVICE_REPLICA and CLIENT both yield false here.
	 */
	public static boolean isServer()
	{
		if (isServerGUIApllication() || isService() || isDBAnalyzer())
		{
			return true;
		}
		return false;
	}

	public static boolean isServerGUIApllication()
	{
		return EApplicationType.SERVER.equals(APPLICATION_TYPE);
	}

	public static boolean isService()
	{
		return EApplicationType.SERVICE.equals(APPLICATION_TYPE);
	}

	public static boolean isServiceReplica()
	{
		return EApplicationType.SERVICE_REPLICA.equals(APPLICATION_TYPE);
	}

	public static boolean isDBAnalyzer()
	{
		return EApplicationType.DB_ANALYZER.equals(APPLICATION_TYPE);
	}

	public static void setLogger(ISysLogger logger)
	{
		LOGGER = logger;
	}

	public static void setAdminLogger(ISysLogger logger)
	{
		ADMIN_LOGGER = logger;
	}

	public static ISysLogger getLogger()
	{
		// While no logger is set, each call returns a fresh ConsoleLogger that is not stored.
		if (LOGGER == null)
		{
			return new ConsoleLogger();
		}
		return LOGGER;
	}

	public static ISysLogger getAdminLogger()
	{
		if (ADMIN_LOGGER == null)
		{
			return new ConsoleLogger();
		}
		return ADMIN_LOGGER;
	}

	/**
	 * Overwrites any resolved version with 0.0.0.
	 */
	public static void setNullVersion()
	{
		VERSION = new Version(0, 0, 0);
	}

	public static Version getVersion()
	{
		// Picks the bundle by application type. Server GUI and client fall through to the
		// product's defining bundle, or to 1.0.0 when no product is defined.
		if (VERSION == null)
		{
			if (isService())
			{
				VERSION = Platform.getBundle("rs.cynelin.expedit.server.service").getVersion();
			} else if (isServiceReplica())
			{
				VERSION = Platform.getBundle("rs.cynelin.expedit.server.service.replica").getVersion();
			} else if (isDBAnalyzer())
			{
				VERSION = Platform.getBundle("rs.cynelin.expedit.tools.dbanalyzer").getVersion();
			} else
			{
				IProduct product = Platform.getProduct();
				if (product == null)
				{
					VERSION = new Version(1, 0, 0);
				} else
				{
					VERSION = product.getDefiningBundle().getVersion();
				}
			}
		}
		return VERSION;
	}

	public static String getVersionAsString(boolean withQualifier, boolean qualifierFormattedAsDate)
	{
		// An empty map means this is the first call, so the version is resolved and formatted only
		// once.
		if (VERSION_MAP.size() == 0)
		{
			Version version = AppUtils.getVersion();
			// Only the numeric parts go here, so major 2, minor 3 and micro 1 give "2.3.1".
			VERSION_MAP.put(VERSION_STRING, String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro())); //$NON-NLS-1$
			try
			{
				String qualifier = version.getQualifier();
				if (qualifier != null && qualifier.length() > 0)
				{
					// A non-numeric qualifier throws here and the empty catch swallows it, so
					// neither the Q nor the QD entry is stored. If the date parse below fails,
					// only Q is stored.
					Long.parseLong(qualifier); // just for check
					VERSION_MAP.put(QUALIFIER_STRING, qualifier);
					// formatted
					Date date = new SimpleDateFormat("yyyyMMddHHmm").parse(qualifier);
					VERSION_MAP.put(QUALIFIER_AS_DATE_STRING, DateTimeUtils.DATE_FORMAT_DISPLAY.format(date));
				}
			} catch (Exception e)
			{
			}
		}
		// Falls back to the bare "2.3.1" form whenever the requested qualifier entry is absent.
		// Otherwise it yields "2.3.1, <display date>" or "2.3.1.<qualifier>".
		if (withQualifier)
		{
			String qualifier = VERSION_MAP.get(QUALIFIER_STRING);
			if (qualifier == null)
			{
				return VERSION_MAP.get(VERSION_STRING);
			}
			if (qualifierFormattedAsDate)
			{
				String qualifierFormatted = VERSION_MAP.get(QUALIFIER_AS_DATE_STRING);
				if (qualifierFormatted == null)
				{
					return VERSION_MAP.get(VERSION_STRING);
				}
				return String.format("%s, %s", VERSION_MAP.get(VERSION_STRING), qualifierFormatted);
			}
			return String.format("%s.%s", VERSION_MAP.get(VERSION_STRING), qualifier); //$NON-NLS-1$
		}
		return VERSION_MAP.get(VERSION_STRING);
	}

	/**
	 * Returns null for a null or empty string, and for any text the OSGi parser rejects, instead
	 * of throwing.
	 */
	public static Version parseVersion(String versionString)
	{
		if (versionString != null && versionString.length() > 0)
		{
			try
			{
				return Version.parseVersion(versionString);
			} catch (Exception e)
			{
				return null;
			}
		} else
		{
			return null;
		}
	}

}
