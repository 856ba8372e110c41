/*
 * Holds the settings a CIF manager is built with: country, customer, service and billing center
 * numbers, and flags for demo mode, storing deleted parcels and post-processing. Instances are
 * mutable. Values come from a constructor or the setters and are read back as stored.
 */
package rs.cynelin.expedit.exchange.cif;

import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

public class CIFManagerDescriptor {

	/*
	 * MEMBERS
	 */

	private boolean				m_demoVersion				= false;
	private boolean				m_storeDeletedParcels		= false;
	private boolean				m_isPostProcessingTask		= false;
	/**
	 * Stays _UNDEFINED unless the setter or the five-argument constructor supplies a country.
	 */
	private ECountryCode		m_countryCode				= ECountryCode._UNDEFINED;
	private ECustomer			m_customer;
	private int					m_serviceCenter;
	private int					m_billingCenter;

	/*
	 * CONSTRUCTORS
	 */

	public CIFManagerDescriptor() {
        // With this constructor the customer is _UNDEFINED, both centers are 0 and all three flags
        // keep their field default of false.
        setCustomer(ECustomer._UNDEFINED);
        m_serviceCenter = 0;
        m_billingCenter = 0;
	}

	/**
	 * Holds the values of the older manager constructor; the customer stays _UNDEFINED.
	 */
	public CIFManagerDescriptor(ECountryCode countryCode, int serviceCenter, int billingCenter, boolean demoVersion, boolean storeDeletedParcels) {
		// Chaining runs the defaults first, and the given values then overwrite them. The
		// post-processing flag is not a parameter, so it stays false.
		this();
		m_countryCode = countryCode;
		m_serviceCenter = serviceCenter;
		m_billingCenter = billingCenter;
		m_demoVersion = demoVersion;
		m_storeDeletedParcels = storeDeletedParcels;
	}

	/*
	 * PUBLIC ACCESSORS
	 */

	public void setDemoVersion(boolean demoVersion) {
		m_demoVersion = demoVersion;
	}

	public boolean isDemoVersion() {
		return m_demoVersion;
	}

	public void setStoreDeletedParcels(boolean storeDeletedParcels) {
		m_storeDeletedParcels = storeDeletedParcels;
	}

	public boolean isStoreDeletedParcels() {
		return m_storeDeletedParcels;
	}

	public void setPostProcessingTask(boolean isPostProcessingTask) {
		m_isPostProcessingTask = isPostProcessingTask;
	}

	public boolean isPostProcessingTask() {
		return m_isPostProcessingTask;
	}

	public void setCountryCode(ECountryCode countryCode) {
		m_countryCode = countryCode;
	}

	public ECountryCode getCountryCode() {
		return m_countryCode;
	}

	public void setCustomer(ECustomer customer) {
		m_customer = customer;
	}

	public ECustomer getCustomer() {
		return m_customer;
	}
    
    public void setServiceCenter(int serviceCenter) {
        m_serviceCenter = serviceCenter;
    }

    public int getServiceCenter() {
        return m_serviceCenter;
    }

    public void setBillingCenter(int billingCenter) {
        m_billingCenter = billingCenter;
    }

    public int getBillingCenter() {
        return m_billingCenter;
    }
	
}
