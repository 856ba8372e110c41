/*
 * Reads a pipe-separated text resource into a list of maps, one map per line, keyed by the fields
 * a subclass supplies in column order. All reading happens inside the constructor, so the entries
 * are ready as soon as the object exists. A missing stream, an I/O failure or a line with too few
 * columns all surface as ExpeditException.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public abstract class AbstractUNLResourceReader {

	private static final String SEPARATOR 					 = "|";
	
	private final List<Map<IUNLField, String>> m_entries		= new ArrayList<Map<IUNLField, String>>();
	
	/**
	 * Because readResource runs here, getUNLFields is called before any subclass constructor body
	 * has run, so it must not rely on subclass instance fields.
	 */
	public AbstractUNLResourceReader(final InputStream inputStream) throws ExpeditException {
		
		if ( inputStream == null ) {
			throw new ExpeditException("Resource not found.");
		}
		
		readResource(inputStream);
		
	}

	protected abstract IUNLField[] getUNLFields();

	private void readResource(final InputStream input) throws ExpeditException {
		
		List<String> list;
		
		try {
			final List<String> lines = IOUtils.readLines(input, ECodePage.CP1250.getCharsetID());
			for(final String line : lines) {
				
				list = StringUtils.splitAsList(line, SEPARATOR, false, false);
				
				int cnt = 0;
				final Map<IUNLField, String> map = new HashMap<IUNLField, String>();
				getEntries().add(map);
				
				// Columns are matched to fields by position. Extra columns are ignored, while too
				// few raise IndexOutOfBoundsException, which is turned into ExpeditException
				// below.
				for(final IUNLField fld : getUNLFields() ) {
					map.put(fld, list.get(cnt++));
				}
			}			
		} 
		catch (final IOException e) {
			throw new ExpeditException("Cannot read UNL resource.");
		}
		catch(final IndexOutOfBoundsException e) {
			throw new ExpeditException("Irregluar structure of PLZR UNL file.");
		}
		
	}

	public List<Map<IUNLField, String>> getEntries() {
		return m_entries;
	}
	
}
