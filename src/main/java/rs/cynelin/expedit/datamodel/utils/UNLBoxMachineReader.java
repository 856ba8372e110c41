/*
 * Configures AbstractUNLResourceReader for box machine data: getUNLFields returns every
 * EUNLBoxMachineField constant, whatever column count the base class passes in.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.InputStream;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.EUNLBoxMachineField;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public class UNLBoxMachineReader extends AbstractUNLResourceReader {

	public UNLBoxMachineReader(InputStream inputStream) throws ExpeditException {
		super(inputStream);
	}

	@Override
	protected IUNLField[] getUNLFields(int numberOfColumns) {
		return EUNLBoxMachineField.values();
	}

}
