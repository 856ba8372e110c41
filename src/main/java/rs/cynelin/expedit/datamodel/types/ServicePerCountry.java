/*
 * Records per-country enabled or disabled flags for service codes; any code never set is reported
 * as enabled through IS_SERVICE_ENABLED_BY_DEFAULT.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.impl.AbstractRecordTypeImpl;

import java.util.Map;
import java.util.TreeMap;

public class ServicePerCountry extends AbstractRecordTypeImpl {
	
	private static final long serialVersionUID = 1888686553637558739L;
	
	public static final boolean IS_SERVICE_ENABLED_BY_DEFAULT = true;

	/**
	 * The TreeMap keeps keys in EServiceCode's natural order, so getServicesArray returns codes in
	 * that order, and only codes explicitly enabled or disabled appear.
	 */
	private final Map<EServiceCode, Boolean> m_map = new TreeMap<EServiceCode, Boolean>();
	private final ECountryCode m_countryCode;
		
	public ServicePerCountry( ECountryCode countryCode ) {
		super(null);
		this.m_countryCode = countryCode;
	}
	
	public void enableService( EServiceCode serviceCode ) {
		getMap().put( serviceCode, true );
	}
	
	public void disableService( EServiceCode serviceCode ) {
		getMap().put( serviceCode, false );
	}
	
	public boolean isServiceEnabled( EServiceCode serviceCode ) {
		Boolean value = getMap().get( serviceCode );
		if ( value != null ) return value.booleanValue();
		return IS_SERVICE_ENABLED_BY_DEFAULT;
	}
    
	private Map<EServiceCode, Boolean> getMap() {
		return m_map;
	}
	
	public EServiceCode[] getServicesArray() {
		return m_map.keySet().toArray(new EServiceCode[0]);
	}
	
	public ECountryCode getCountryCode() {
		return this.m_countryCode;
	}
}
