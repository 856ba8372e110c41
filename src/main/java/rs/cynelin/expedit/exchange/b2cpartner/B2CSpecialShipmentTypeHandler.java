/*
 * Keeps one static, process-wide list of special shipment types that is filled from a JSON array
 * read from a web service, and answers lookups from that list. loadFromWebService must run first.
 * Until it does, getShipmentTypes returns an empty array and getShipmentTypeByCode returns null.
 */
package rs.cynelin.expedit.exchange.b2cpartner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;

public class B2CSpecialShipmentTypeHandler {

	/*
	 * MEMBERS
	 */

	private static List<B2CSpecialShipmentType>	m_shipmentTypes	= new ArrayList<B2CSpecialShipmentType>();

	/*
	 * IMPLEMENTATION
	 */

	public static void loadFromWebService() {
		final String SPECIAL_SHIPMENT_TYPES_SVC_URL = "http://b2c.vendor.example/websvc/getSpecialShipmentTypes.json";
		try {
			String response = URLUtils.readURLtoString(SPECIAL_SHIPMENT_TYPES_SVC_URL, null, "GET", ECodePage.UTF8.getCharset());
			if (response != null) {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// A missing key or a JSON null makes isNull true, so such an entry is skipped
					// instead of failing the load.
					String code = !obj.isNull("code") ? obj.getString("code") : null;
					String label = !obj.isNull("label") ? obj.getString("label") : null;
					if (code != null && label != null) {
						m_shipmentTypes.add(new B2CSpecialShipmentType(code, label));
					}
				}
			}
		} catch (Exception e) {
			if (AppConfiguration.getInstance().isDebugMode()) {
				e.printStackTrace();
			} else {
				AppUtils.getLogger().logError(e.getMessage(), true);
			}
		}
	}

	public static B2CSpecialShipmentType[] getShipmentTypes() {
		return m_shipmentTypes.toArray(new B2CSpecialShipmentType[m_shipmentTypes.size()]);
	}

	/**
	 * The match ignores case and returns the first hit. A null code matches nothing, because
	 * equalsIgnoreCase(null) is false.
	 */
	public static B2CSpecialShipmentType getShipmentTypeByCode(String code) {
		for (B2CSpecialShipmentType t : m_shipmentTypes) {
			if (t.getCode().equalsIgnoreCase(code)) {
				return t;
			}
		}
		return null;
	}
}
