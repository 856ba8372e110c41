/*
 * Handles service-per-country allowances that live in a single serialized system variable, not in
 * table rows. A load deserializes that string into a map from service to countries and regroups it
 * into one record per country. A single save replaces the record for its country and serializes
 * the whole list again. A batch save replaces the entire stored set. Deletes change nothing.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.types.DataTypesUtils;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ENetTimestampIdentifier;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.ServicePerCountry;

public class DBHandlerServicePerCountry extends AbstractRecordDBHandler<ServicePerCountry>
{
	public DBHandlerServicePerCountry()
	{
		// Has no user profile and no table name, and loads at construction.
		super(null, null, false);
		loadRecords();
	}

	/**
	 * Empty, because persistence goes through the system variable.
	 */
	protected LinkedHashMap<String, Object> getParamsMap(final ServicePerCountry record)
	{
		return new LinkedHashMap<String, Object>();
	}

	protected void _internalLoadRecords()
	{
		//
		//load record
		//
		getRecords().clear();
		{
			String serializedSvcsPerCountries = DBHandlerSysVars.getSysVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE);
			// A missing or blank variable leaves the record list empty.
			if (serializedSvcsPerCountries == null || serializedSvcsPerCountries.trim().length() <= 0)
				return;

			Map<EServiceCode, List<ECountryCode>> servicesPerCountryMap = DataTypesUtils.servicesPerCountryDeserialize(serializedSvcsPerCountries);

			List<ServicePerCountry> list = DataTypesUtils.servicesPerCountryRestructure(servicesPerCountryMap);

			getRecords().addAll(list);
		}
	}

	public DBResponse saveRecord(AbstractRecordType record)
	{
		// Builds a new list in which the first record with the same country takes the place of the
		// old one, comparing enum identity. With records [RS, DE], saving DE gives [RS, new DE],
		// and saving FR appends it at the end.
		List<ServicePerCountry> list = new ArrayList<ServicePerCountry>();
		ServicePerCountry svc = (ServicePerCountry)record;
		boolean replaced = false;
		for (ServicePerCountry rec : getRecords())
		{
			if (!replaced && rec.getCountryCode() == svc.getCountryCode())
			{
				list.add(svc);
				replaced = true;
			}
			else
				list.add(rec);
		}
		if (!replaced)
			list.add(svc);
		getRecords().clear();
		getRecords().addAll(list);

		// This record is serialized together with the other countries' records.
		String serializedSvcsPerCountries = DataTypesUtils.servicesPerCountrySerialize(list);
		DBHandlerSysVars.saveVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE, serializedSvcsPerCountries);

		return DBResponse.OK();
	}

	/**
	 * Only the given records are serialized, so countries left out of the list are dropped from
	 * the stored string. Every entry gets an OK response, and the cached records are not updated
	 * here.
	 */
	public List<DBResponse> saveRecords(List<? extends AbstractRecordType> records, boolean stopOnError)
	{
		List<DBResponse> responses = new ArrayList<DBResponse>();
		List<ServicePerCountry> list = new ArrayList<ServicePerCountry>();
		for (AbstractRecordType rec : records)
		{
			list.add((ServicePerCountry)rec);
			responses.add(DBResponse.OK());
		}

		String serializedSvcsPerCountries = DataTypesUtils.servicesPerCountrySerialize(list);
		DBHandlerSysVars.saveVar(SYSVARS.SVCS_PER_COUNTRY_ALLOWANCE, serializedSvcsPerCountries);

		// Writes the same string into that column of every UserProfile row, since the update has
		// no WHERE clause.
		DBDirect.getInstance().executeUpdate("UPDATE UserProfile SET ABROADSERVICEPERDESTCOUNTRYALLOWANCE='" + serializedSvcsPerCountries + "'");

		return responses;
	}

	@Override
	public DBResponse deleteRecord(AbstractRecordType record)
	{
		// Reports success without changing the cache or the stored variable.
		return DBResponse.OK();
	}

	@Override
	protected ENetTimestampIdentifier getNetTimestampIdentifier()
	{
		return ENetTimestampIdentifier._NO_TIMESTAMP;
	}

	public ServicePerCountry cloneRecord(AbstractRecordType record, boolean initialize) throws XmlException
	{
		ServicePerCountry svc = (ServicePerCountry)record;
		ServicePerCountry copy = new ServicePerCountry(svc.getCountryCode());

		// With initialize the copy's UID is 0. Enabled and disabled flags are always copied.
		if (initialize)
			copy.setUID(0);
		for (EServiceCode code : svc.getServicesArray())
		{
			if (svc.isServiceEnabled(code))
				copy.enableService(code);
			else
				copy.disableService(code);
		}
		return copy;
	}
}
