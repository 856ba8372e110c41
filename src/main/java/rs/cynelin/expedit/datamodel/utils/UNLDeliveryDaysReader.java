/*
 * Configures AbstractUNLResourceReader for delivery days data: getUNLFields returns every
 * EUNLDeliveryDaysField constant, whatever column count the base class passes in.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.InputStream;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.EUNLDeliveryDaysField;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public class UNLDeliveryDaysReader extends AbstractUNLResourceReader {

	public UNLDeliveryDaysReader(InputStream inputStream) throws ExpeditException {
		super(inputStream);
		
	}

	@Override
	protected IUNLField[] getUNLFields(int numberOfColumns) {
		return EUNLDeliveryDaysField.values();
	}

}
