/*
 * Reads a UNL resource whose entries carry ZIP, city, service and validity fields through
 * AbstractUNLResourceReader. The base class calls getUNLFields with a field count to choose the
 * field layout. excludeComplexRoutes then thins the entries already held by the base reader.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EUNLPlzrField;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public class UNLPlzrReader
		extends AbstractUNLResourceReader {

	public UNLPlzrReader(InputStream a_unlPlzrStream) throws ExpeditException {
		super(a_unlPlzrStream);
	}

	/**
	 * Picks the layout. A count of 13 gets a fixed order with DELIVERY_CENTER after UNUSED1.
	 * Otherwise, a workspace configured for EXPRESS_ONE_MONTENEGRO gets 15 fields that add UNUSED2
	 * and UNUSED3. Any other case uses enum order. The count test runs first, so 13 wins even for
	 * that customer.
	 */
	@Override
	protected IUNLField[] getUNLFields(int a_fieldsCount) {
		if (a_fieldsCount == 13) {
			List<EUNLPlzrField> fields = new ArrayList<>();

			fields.add(EUNLPlzrField.COUNTRY_PFX);
			fields.add(EUNLPlzrField.ZIP);
			fields.add(EUNLPlzrField.SYNONYM);
			fields.add(EUNLPlzrField.SERVICE);
			fields.add(EUNLPlzrField.VALID_FROM);
			fields.add(EUNLPlzrField.VALID_TO);
			fields.add(EUNLPlzrField.UNUSED1);
			fields.add(EUNLPlzrField.DELIVERY_CENTER);
			fields.add(EUNLPlzrField.DELIVERY_TOUR);
			fields.add(EUNLPlzrField.ZO_ROUTKRIT1);
			fields.add(EUNLPlzrField.ZO_ROUTKRIT2);
			fields.add(EUNLPlzrField.CUTOFF_TIME);
			fields.add(EUNLPlzrField.CITY);

			return fields.toArray(new EUNLPlzrField[0]);
		}
		// This check ignores a_fieldsCount, so any count other than 13 takes this branch for that
		// customer.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_MONTENEGRO)){
			List<EUNLPlzrField> fields = new ArrayList<>();

			fields.add(EUNLPlzrField.COUNTRY_PFX);
			fields.add(EUNLPlzrField.ZIP);
			fields.add(EUNLPlzrField.SYNONYM);
			fields.add(EUNLPlzrField.SERVICE);
			fields.add(EUNLPlzrField.DELIVERY_CENTER);
			fields.add(EUNLPlzrField.VALID_FROM);
			fields.add(EUNLPlzrField.VALID_TO);
			fields.add(EUNLPlzrField.UNUSED1);
			fields.add(EUNLPlzrField.UNUSED2);
			fields.add(EUNLPlzrField.DELIVERY_TOUR);
			fields.add(EUNLPlzrField.ZO_ROUTKRIT1);
			fields.add(EUNLPlzrField.ZO_ROUTKRIT2);
			fields.add(EUNLPlzrField.CUTOFF_TIME);
			fields.add(EUNLPlzrField.UNUSED3);
			fields.add(EUNLPlzrField.CITY);

			return fields.toArray(new EUNLPlzrField[0]);

		}

		return EUNLPlzrField.values();
	}

	// Removes consecutive entries with the same ZIP, city and validity period.
	public void excludeComplexRoutes() {

		// The list from getEntries is cleared and refilled at the end, so that same list object
		// ends up holding only the kept entries.
		List<Map<IUNLField, String>> entries = getEntries();
		List<Map<IUNLField, String>> keptEntries = new ArrayList<Map<IUNLField, String>>();
		Map<IUNLField, String> lastEntryElement = null;

		/*
		 * Iterate through the set of elements.
		 */
		for (Map<IUNLField, String> entry : entries) {

			/*
			 * The first element is always added.
			 */
			if (lastEntryElement == null) {
				keptEntries.add(entry);
				lastEntryElement = entry;
				continue;
			}

			// Each entry is compared with the last kept entry, which equals comparing neighbours,
			// so only adjacent runs collapse: A, A, B, A keeps A, B, A. Matching ignores case, and
			// fields such as SERVICE or DELIVERY_TOUR are not compared.
			String lastCity = lastEntryElement.get(EUNLPlzrField.CITY);
			String lastZIP = lastEntryElement.get(EUNLPlzrField.ZIP);
			String lastValidFrom = lastEntryElement.get(EUNLPlzrField.VALID_FROM);
			String lastValidTo = lastEntryElement.get(EUNLPlzrField.VALID_TO);

			String mapCity = entry.get(EUNLPlzrField.CITY);
			String mapZIP = entry.get(EUNLPlzrField.ZIP);
			String mapValidFrom = entry.get(EUNLPlzrField.VALID_FROM);
			String mapValidTo = entry.get(EUNLPlzrField.VALID_TO);

			/*
			 * If this element does not quite match the last element, it is added to
			 * the contents.
			 */
			if (!lastZIP.equalsIgnoreCase(mapZIP) || !lastCity.equalsIgnoreCase(mapCity)
					|| !lastValidFrom.equalsIgnoreCase(mapValidFrom)
					|| !lastValidTo.equalsIgnoreCase(mapValidTo)) {
				keptEntries.add(entry);
				lastEntryElement = entry;
				continue;
			}
		}

		/*
		 * Empty the entries position.
		 */
		entries.clear();

		/*
		 * Readd all the good entries.
		 */
		entries.addAll(keptEntries);
	}

}
