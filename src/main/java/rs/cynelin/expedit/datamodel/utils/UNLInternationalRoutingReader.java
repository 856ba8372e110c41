/*
 * Configures AbstractUNLResourceReader for international routing data: getUNLFields returns every
 * EUNLInternationalRoutingField constant, ignoring the column count the base class passes in.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.InputStream;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.EUNLInternationalRoutingField;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public class UNLInternationalRoutingReader extends AbstractUNLResourceReader {

	public UNLInternationalRoutingReader(InputStream inputStream) throws ExpeditException {
		super(inputStream);
	}

	@Override
	protected IUNLField[] getUNLFields(int numberOfColumns) {
		return EUNLInternationalRoutingField.values();
	}

}
