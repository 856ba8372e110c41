/*
 * Models a parcel shop and finds shops near given addresses through a remote JSON service over
 * HTTP. resolveAddressesToParcelShops takes the addresses one at a time and calls
 * getNearestParcelShops. That method builds a URL from the address, sends a POST with an auth
 * header and parses the reply through parcelShopWithDistanceWrapperListFromJSON and
 * parcelShopFromJSON. Each entry becomes a ParcelShopWithDistanceWrapper, and the first one
 * returned is taken as the shop for that address. Request and parse failures are logged and come
 * back as null.
 */
package rs.cynelin.expedit.exchange.parcelShop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;

public class ParcelShop {

	/**
	 * The id the service gives the shop, or -1 when the reply omits it.
	 */
	private final int m_id;
	
	private String m_company = null;
	private Address m_address = null;
	private GeometryPointWGS84 m_geometry = null;
	
	public ParcelShop(int id) {
		m_id = id;
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setCompany(String company) {
		m_company = company;
	}

	public String getCompany() {
		return m_company;
	}
	
	public void setAddress(Address address) {
		m_address = address;
	}

	public Address getAddress() {
		return m_address;
	}
	
	public void setGeometry(GeometryPointWGS84 geometry) {
		m_geometry = geometry;
	}

	public GeometryPointWGS84 getGeometry() {
		return m_geometry;
	}
	
	/**
	 * Returns the first record whose city, postal code and street all match this shop's address,
	 * ignoring case, or null when none matches. It needs a non-null list and an address with
	 * non-null city, postal code and street. The house number is not compared.
	 */
	public BoxServiceAddressRecord toCompatibleBoxServiceAddressRecord(List<BoxServiceAddressRecord> boxServiceAddressRecords) {
		Address address = getAddress();
		
		for (BoxServiceAddressRecord boxServiceAddressRecord : boxServiceAddressRecords) {
			if (address.getCity().equalsIgnoreCase(boxServiceAddressRecord.getCity())) {
				if (address.getPostalCode().equalsIgnoreCase(boxServiceAddressRecord.getPostalCode())) {
					if (address.getStreetAddress().equalsIgnoreCase(boxServiceAddressRecord.getAddress())) {
						return boxServiceAddressRecord;						
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Maps each address to the first shop the service lists within 5 km. Addresses with no result
	 * are left out of the map. Null entries are skipped without the pause. An interrupt stops the
	 * loop and returns what has been found so far.
	 */
	public static Map<Address, ParcelShop> resolveAddressesToParcelShops(List<Address> addresses) {
		Map<Address, ParcelShop> resultMap = new HashMap<Address, ParcelShop>();
    	
		if (addresses == null || addresses.size() == 0) {
			return resultMap;
		}
		
		int maxDistanceMeters = 5000;	// 5 km
		
		// The addresses are copied into a queue so polling does not change the caller's list.
		LinkedList<Address> addressList = new LinkedList<Address>();
		addressList.addAll(addresses);
		
		while (!addressList.isEmpty()) {
			Address key = addressList.poll();
			if (key != null) {
				List<ParcelShopWithDistanceWrapper> parcelShopWrapperList = getNearestParcelShops(key, maxDistanceMeters);
				if (parcelShopWrapperList != null && parcelShopWrapperList.size() > 0) {
					ParcelShop value = parcelShopWrapperList.get(0).getParcelShop();
					if (value != null) {
						// An address equal to an earlier one replaces that entry with the later
						// lookup's shop.
						resultMap.put(key, value);					
					}
				}
				
				// Pauses 1.2 s after each non-null address, so 10 addresses take at least 12 s.
				try {
					Thread.sleep(1200);
				} catch (InterruptedException e) {
					AppUtils.getLogger().logError(e.getMessage(), true);
					break;
				}				
			}
		}
		
		return resultMap;
	}
	
	/**
	 * Returns the shops near the address in the service's order. It returns null if the request or
	 * parsing fails, and an empty list when the reply has no entries.
	 */
	public static List<ParcelShopWithDistanceWrapper> getNearestParcelShops(Address address, int maxDistanceMeters) {
				
		// Street and house number are joined with a space and trimmed; e.g. "Main St" and "5"
		// become "Main St 5", then "Main+St+5" after encoding.
		String oneLineAddress = toUrlEncodedString(String.format("%s %s", address.getStreetAddress(), address.getHouseNumber()).trim());
		String city = toUrlEncodedString(address.getCity().trim());
				
		// The address parts become path segments, and the postal code goes in as is, without the
		// encoding applied to street and city.
		String urlString = String.format("https://api.vendor.example/ce/parcelshop/getNearestParcelShops/%s/%s/%s/%d", oneLineAddress, address.getPostalCode(), city, maxDistanceMeters);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("api-auth-key", "YOUR_API_AUTH_KEY");
			
		try {
			// A null response is treated as no result rather than as an error.
			String response = URLUtils.readURLtoString(urlString, headers, "POST", ECodePage.UTF8.getCharset());
			if (response == null)
				return null;
			
			JSONObject jsonObject = new JSONObject(response);
			return parcelShopWithDistanceWrapperListFromJSON(jsonObject);
		} catch (Exception e) {
			// In debug mode the stack trace is printed; otherwise only the message is logged.
			if (AppConfiguration.getInstance().isDebugMode())
				e.printStackTrace();
			else
				AppUtils.getLogger().logError(e.getMessage(), true);
		}
		
		return null;
	}
	
	/**
	 * Turns the reply's "entries" array into wrappers. A reply without "entries" gives an empty
	 * list, and a type mismatch gives null. Entries that lack "parcelShop", or whose shop fails to
	 * parse, are skipped, so the list can be shorter than the array.
	 */
	private static List<ParcelShopWithDistanceWrapper> parcelShopWithDistanceWrapperListFromJSON(JSONObject jsonObject) {
		List<ParcelShopWithDistanceWrapper> result = new ArrayList<ParcelShopWithDistanceWrapper>();
		
		try {
			if (jsonObject.has("entries")) {
				JSONArray jsonArray = jsonObject.getJSONArray("entries");
				if (jsonArray == null)
					return result;
				
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					
					// A missing distance defaults to -1 and missing formatted text to empty, the
					// same as the wrapper's own defaults.
					int distance = obj.has("distance") ? obj.getInt("distance") : -1;
					String distanceFormatted = obj.has("distanceFormatted") ? obj.getString("distanceFormatted") : "";
					
					JSONObject parcelShopObj = obj.has("parcelShop") ? obj.getJSONObject("parcelShop") : null;
					if (parcelShopObj != null) {
						ParcelShop parcelShop = parcelShopFromJSON(parcelShopObj);
						if (parcelShop != null) {
							ParcelShopWithDistanceWrapper parcelShopWithDistanceWrapper = new ParcelShopWithDistanceWrapper();
							parcelShopWithDistanceWrapper.setDistance(distance);
							parcelShopWithDistanceWrapper.setDistanceFormatted(distanceFormatted);
							parcelShopWithDistanceWrapper.setParcelShop(parcelShop);
							
							result.add(parcelShopWithDistanceWrapper);
						}
					}					
				}

			}
		} catch (JSONException e) {
			if (AppConfiguration.getInstance().isDebugMode())
				e.printStackTrace();
			else
				AppUtils.getLogger().logError(e.getMessage(), true);
			return null;
		}	
		
		return result;
	}
	
	/**
	 * Builds a shop from one JSON object. Missing fields default to -1 or an empty string, and any
	 * wrongly typed field makes the whole result null.
	 */
	private static ParcelShop parcelShopFromJSON(JSONObject jsonObject) {
		
		try {
			final int id = jsonObject.has("id") ? jsonObject.getInt("id") : -1;
			final int postalCode = jsonObject.has("postalCode") ? jsonObject.getInt("postalCode") : -1;
			final String streetAddress = jsonObject.has("address") ? jsonObject.getString("address") : "";
			final String city = jsonObject.has("city") ? jsonObject.getString("city") : "";
			final String company = jsonObject.has("company") ? jsonObject.getString("company") : "";
				
			ParcelShop parcelShop = new ParcelShop(id);
			// The postal code is read as an int and stored as text, so a missing code becomes "-1"
			// and a string "01000" becomes "1000".
			Address address = new Address(streetAddress, Integer.toString(postalCode), null, city, ECountryCode._UNDEFINED);
			parcelShop.setAddress(address);
			parcelShop.setCompany(company);
				
			if (jsonObject.has("geometry")) {
				JSONObject geometryObj = jsonObject.getJSONObject("geometry");
				if (geometryObj.has("coordinates")) {
					JSONArray geometry = geometryObj.getJSONArray("coordinates");
					// Coordinates are read as [longitude, latitude]; with fewer than two values
					// the geometry stays null.
					if (geometry.length() >= 2) {
						GeometryPointWGS84 geometryPointWGS84 = new GeometryPointWGS84(geometry.getDouble(0), geometry.getDouble(1));
						parcelShop.setGeometry(geometryPointWGS84);
					}
				}
			}

			return parcelShop;
			
		} catch (JSONException e) {
			if (AppConfiguration.getInstance().isDebugMode())
				e.printStackTrace();
			else
				AppUtils.getLogger().logError(e.getMessage(), true);
			return null;
		}
	}
	
	/**
	 * Replaces every slash with an underscore so the value stays one path segment, then
	 * URL-encodes it as UTF-8; e.g. "A/B C" becomes "A_B+C". If the charset is refused, only runs
	 * of whitespace are turned into "+".
	 */
	private static String toUrlEncodedString(String string) {
		String result = string.replaceAll("/", "_");
		try {
			result = URLEncoder.encode(result, ECodePage.UTF8.getCharsetID());
		} catch (UnsupportedEncodingException e) {
			AppUtils.getLogger().logError(e.getMessage(), true);
			result = result.replaceAll("\\s+","+");
		}
		return result;
	}
	
}
