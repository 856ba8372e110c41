/*
 * Reads a UNL resource through AbstractUNLResourceReader using every EUNLSvczField constant in
 * declaration order, whatever field count the base class passes in.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.InputStream;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.datamodel.types.EUNLSvczField;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public class UNLSvczReader
		extends AbstractUNLResourceReader {

	public UNLSvczReader(InputStream a_unlSvczStream) throws ExpeditException {
		super(a_unlSvczStream);
	}

	@Override
	protected IUNLField[] getUNLFields(int a_fieldsCount) {
		return EUNLSvczField.values();
	}
}
