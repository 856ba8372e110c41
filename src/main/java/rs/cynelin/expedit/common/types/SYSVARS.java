package rs.cynelin.expedit.common.types;

import rs.cynelin.expedit.common.AppUtils;

/**
 * Resolved by name through valueOf, so a renamed constant no longer matches its old name and
 * resolves to NONE.
 */
public enum SYSVARS {
	NONE,
	SYSVOL,
	SYSPATH,
	SYSDBPATH,
	SYSTIME,
	LICENCE,
	/** Force halt of Express shipments */
	FORCED_HALT,

	DEFAULT_COUNTRY,

	CNET_LASTFETCH_TIMESTAMP,

	@Deprecated
	SYSSQLUPDATETIME,

	/** Defines version of SQL update */
	SYSSQLUPDATE_VERSION,

	HAS_NET_CONNECTION,
	PROXY_HOST,
	PROXY_PORT,
	PROXY_USERNAME,
	PROXY_PASSWORD,

	@Deprecated
	USER_PICKUPTIME,

	/** Defines pickup configuration */
	USER_PICKUPCONFIG,

	/** Defines server running parameters */
	SERVER_CONFIGURATION,

	/** Marks awareness of new trk. numbers counting system */
	TRK_NUMBERS_COUNTING_SYSTEM_2_0,
	/** Fix for trk. numbers incrementation */
	TRK_NUMBERS_INCREMENT_FIX,
	/** Fix for series change for Multiactive assignments */
	TRK_SERIES_MULTIACTIVE_FIX,

	/** Default repository for updating application for express */
	SYS_UPDATE_DEFAULT_REPOSITORY,

	/** Defines set of repositories for updating application for express */
	SYS_UPDATE_REPOSITORIES,

	/** Postal codes version */
	SYS_POSTALCODES_VERSION,
	SYS_POSTALCODES_LASTFETCH_TIMESTAMP,

	/** Delivery days version */
	SYS_DELIVERYDAYS_VERSION,
	SYS_DELIVERYDAYS_LASTFETCH_TIMESTAMP,

	WINDOW_STATE_MAXIMIZED,

	/** Current latest SRV version on server - for client/console report
	 */
	SRV_CURRENT_VERSION_CLIENT,

	/** Current latest SRV version on server - for Back-Office report
	 */
	SRV_CURRENT_VERSION_BACKOFFICE,

	/** Per country allowance of services
	 */
	SVCS_PER_COUNTRY_ALLOWANCE,

	/** Should client preserve per user selectable services for shipment
	 */
	PRESERVE_PERUSERSERVICE_SELECTABLEBYUSER,

	/** Countries allowed for shipping abroad */
	ABROAD_SHIPPING_ALLOWED_COUNTRIES,

    /** Enable intro news
     */
    SHOW_INTRO_NEWS,
    ;


	/**
	 * Unlike the other safe lookups, a miss is logged as an error before falling back to NONE; a
	 * null name takes the same path.
	 */
	public static SYSVARS getValueOfSafely(final String value) {
		try {
			return SYSVARS.valueOf(value);
		} catch (final Exception e) {
			AppUtils.getLogger().logError("SYSVAR not found: " + value, true);
			return NONE;
		}
	}

}
