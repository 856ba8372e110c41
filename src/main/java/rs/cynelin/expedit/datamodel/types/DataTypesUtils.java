/*
 * Converts country lists and service-per-country settings to and from compact strings. Service
 * settings are inverted from per-country objects into a service-to-countries map, and only that
 * map form is written or parsed as text. The maps are TreeMaps keyed by enums, so entries follow
 * enum declaration order.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rs.cynelin.expedit.common.utils.StringUtils;

public final class DataTypesUtils {

	private DataTypesUtils () {
	}

	/**
	 * Each country becomes code:1 or code:0 by its default flag, with ';' between entries; for
	 * codes A (default) and B the result is "A:1;B:0", and an empty array gives an empty string.
	 */
	public static final String serializeCountriesArray (Country[] countries) {
		StringBuffer sb = new StringBuffer();

		for (Country c : countries) {
			sb.append(c.getCode()).append(':').append((c.getDefault())?'1':'0').append(';');
		}

		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * Entries that do not split into exactly two parts, or whose code parses to _UNDEFINED, are
	 * dropped; only the text "1" marks a country as default.
	 */
	public static final Country[] deserializeCountriesArray (String countriesSerialized) {

		List<Country> countries = new ArrayList<Country>();
		List<String> list = StringUtils.splitAsList(countriesSerialized, ";", true, true);

		for (String string : list) {
			String[] strings = StringUtils.split(string, ":", true, true);
			if (strings == null || strings.length != 2) {
				continue;
			}
			ECountryCode code = ECountryCode.getValueOfSafely(strings[0]);

			if (ECountryCode._UNDEFINED.equals(code))
				continue;

			boolean isDefault = "1".equals(strings[1]);

			Country country = DataTypesFactory.createCountry(strings[0], isDefault);

			countries.add(country);
		}

		return countries.toArray(new Country[countries.size()]);
	}

	/**
	 * Every service listed by any country gets a key even when no country enables it, so a list
	 * may be empty; each country is added once per service however often it repeats.
	 */
	public static final Map<EServiceCode, List<ECountryCode>> servicesPerCountryRestructure (List<ServicePerCountry> servicePerCountries) {
		Map<EServiceCode, List<ECountryCode>> map = new TreeMap<EServiceCode, List<ECountryCode>>();
		for (ServicePerCountry svc : servicePerCountries) {
			ECountryCode countryCode = svc.getCountryCode();
			for (EServiceCode serviceCode : svc.getServicesArray()) {
				List<ECountryCode> list = map.get(serviceCode);
				if (list == null) {
					list = new ArrayList<ECountryCode>();
					map.put(serviceCode, list);
				}

				if (svc.isServiceEnabled(serviceCode)) {
					if (!list.contains(countryCode)) {
						list.add(countryCode);
					}
				}
			}
		}

		return map;
	}

	/**
	 * Inverts the map into one object per country, enabling each listed service; null lists are
	 * skipped, and a service with an empty list creates no object, so it is absent from the
	 * result.
	 */
	public static final List<ServicePerCountry> servicesPerCountryRestructure (Map<EServiceCode, List<ECountryCode>> servicePerCountries) {
		Map<ECountryCode, ServicePerCountry> map = new TreeMap<ECountryCode, ServicePerCountry>();

		for (EServiceCode serviceCode : servicePerCountries.keySet()) {
			List<ECountryCode> countries = servicePerCountries.get(serviceCode);
			if (countries == null) {
				continue;
			}
			for (ECountryCode countryCode : countries) {
				ServicePerCountry svc = map.get(countryCode);
				if (svc == null) {
					svc = new ServicePerCountry(countryCode);
					map.put(countryCode, svc);
				}
				svc.enableService(serviceCode);
			}
		}

		List<ServicePerCountry> list = new ArrayList<ServicePerCountry>();
		list.addAll(map.values());

		return list;
	}

	public static String servicesPerCountrySerialize (List<ServicePerCountry> servicePerCountries) {
		Map<EServiceCode, List<ECountryCode>> map = servicesPerCountryRestructure(servicePerCountries);

		return servicesPerCountrySerialize(map);
	}

	/**
	 * Writes each service as NAME:C1:C2 with ';' between services; service X with countries A and
	 * B plus service Y with an empty list gives "X:A:B;Y:", since the ':' after a name stays when
	 * no country follows.
	 */
	public static String servicesPerCountrySerialize (Map<EServiceCode, List<ECountryCode>> servicePerCountriesMap) {
		StringBuffer sb = new StringBuffer();
		for (EServiceCode serviceCode : servicePerCountriesMap.keySet()) {
			sb.append(serviceCode.getName()).append(':');
			List<ECountryCode> list = servicePerCountriesMap.get(serviceCode);
			if (list != null && list.size() > 0) {
				for (ECountryCode countryCode : list) {
					sb.append(countryCode.getCountryCodeAbbrev()).append(':');
				}
				sb.setLength(sb.length() - 1);
			}
			sb.append(';');
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Null input gives an empty map; otherwise each entry's first token is the service and the
	 * rest are country abbreviations, and repeated entries for one service merge into one list
	 * without duplicates.
	 */
	public static Map<EServiceCode, List<ECountryCode>> servicesPerCountryDeserialize (String servicesString) {

		Map<EServiceCode, List<ECountryCode>> map = new TreeMap<EServiceCode, List<ECountryCode>>();

		if (servicesString == null)
			return map;

		List<String> servicesList = StringUtils.splitAsList(servicesString, ";", true, true);

		if (servicesList.size() <= 0) {
			return map;
		}

		for (String string : servicesList) {
			List<String> entryList = StringUtils.splitAsList(string, ":", true, true);
			List<ECountryCode> list;
			EServiceCode serviceCode;

			if (entryList.size() > 0) {
				serviceCode = EServiceCode.getValueOfSafely (entryList.get(0));
				list = map.get(serviceCode);
				if (list == null) {
					list = new ArrayList<ECountryCode>();
					map.put (serviceCode, list);
				}
				for (int i = 1;  i < entryList.size(); i++) {
					ECountryCode country = ECountryCode.getCountryByAbbrevCode(entryList.get(i));
					if (!list.contains(country)) {
						list.add(country);
					}
				}
			}
		}

		return map;
	}


}
