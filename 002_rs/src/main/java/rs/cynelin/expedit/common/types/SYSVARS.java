package rs.cynelin.expedit.common.types;

import rs.cynelin.expedit.common.AppUtils;

/**
 * List of system variable keys.
 */
public enum SYSVARS {
	
	// null and unknown var
	NONE,
	// installation volume
	SYSVOL,
	// installation path
	SYSPATH,
	// installation DB path
	SYSDBPATH,
	// SYS - time offset
	SYSTIME,
	// last license read
	LICENCE,
	// forced halt flag
	FORCED_HALT,
	// default installation country
	DEFAULT_COUNTRY,
	// last "current notification" fetch timestamp
	CNET_LASTFETCH_TIMESTAMP,
	/**
	 * Deprecated constants still resolve by name. Removing one makes its stored name map to NONE
	 * and log an error.
	 */
	@Deprecated SYSSQLUPDATETIME,
	// automatic SQL update SQL version
	SYSSQLUPDATE_VERSION,
	// internet connectivity settings
	HAS_NET_CONNECTION,
	/**
	 * Keys filled by ProxySettings.getProxySettings. PROXY_PORT holds "0" when no valid port is
	 * set.
	 */
	PROXY_HOST,
	PROXY_PORT,
	PROXY_USERNAME,
	PROXY_PASSWORD,
	@Deprecated USER_PICKUPTIME,
	// pickup configuration for users
	USER_PICKUPCONFIG,
	
	// last server configuration state
	SERVER_CONFIGURATION,
	
	// "System Counting Version 2.0" flag value
	TRK_NUMBERS_COUNTING_SYSTEM_2_0,
	// tracking numbers incrementing fix flag
	TRK_NUMBERS_INCREMENT_FIX,
	// switch to trigger multi-active tracking series
	TRK_SERIES_MULTIACTIVE_FIX,

	// update repository (SYSTEM SYSVAR!)
	SYS_UPDATE_DEFAULT_REPOSITORY,
	// update repositories (SYSTEM SYSVAR!)
	SYS_UPDATE_REPOSITORIES,
	// postalcodes version (SYSTEM SYSVAR!)
	SYS_POSTALCODES_VERSION,
	// special dimension for maximized application window
	WINDOW_STATE_MAXIMIZED,
	// current control version (client)
	SRV_CURRENT_VERSION_CLIENT,
	// current control version (backoffice)
	SRV_CURRENT_VERSION_BACKOFFICE,
	// current services per country allowance
	SVCS_PER_COUNTRY_ALLOWANCE,
	// flag that indicates the per user services should use auto select services if applicable
	PRESERVE_PERUSERSERVICE_SELECTABLEBYUSER,
	// news showing option
	SHOW_INTRO_NEWS;


	// returns the matching var, or NONE if the name is unknown
	public static SYSVARS getValueOfSafely(String value) {
		// Null or unknown names are logged as errors and mapped to NONE, so callers should treat
		// NONE as a missing key.
		try {
			return SYSVARS.valueOf(value);
		} catch (Exception e) {
			AppUtils.getLogger().logError("SYSVAR not found: " + value, true);
			return SYSVARS.NONE;
		}
	}

}
