/*
 * Reads a pipe-separated text resource in the CP1250 code page, during construction, into a list
 * holding one field-keyed map per line. A subclass supplies the field order for a line through
 * getUNLFields. Read errors and structure errors both surface as ExpeditException. The stream is
 * read to its end but is not closed here.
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

public abstract class AbstractUNLResourceReader
{
    private static final String SEPARATOR = "|";

    private final List<Map<IUNLField, String>> m_entries = new ArrayList<Map<IUNLField,String>>();

    public AbstractUNLResourceReader(InputStream inputStream) throws ExpeditException
    {
        if(inputStream == null)
        {
            throw new ExpeditException("Resource not found.");
        }
        readResource(inputStream);
    }

    private void readResource(InputStream inputStream) throws ExpeditException
    {
        try
        {
            final List<String> lines = IOUtils.readLines(inputStream, ECodePage.CP1250.getCharsetID());
            Map<IUNLField, String> unl;

            for( String line : lines )
            {
                final List<String> list = StringUtils.splitAsList(line, SEPARATOR, false, false);
                int cnt = 0;

                unl = new HashMap<IUNLField, String>();
                // The map is listed before it is filled, but a failing line aborts the
                // constructor, so no partly built reader is returned.
                getEntries().add(unl);
                // Field i takes token i. Having more fields than tokens raises
                // IndexOutOfBoundsException, reported below as irregular structure, while extra
                // tokens are ignored.
                for( IUNLField fld : getUNLFields(list.size()) )
                {
                    unl.put(fld, list.get(cnt++));
                }
            }

        }
        catch( IOException e )
        {
            throw new ExpeditException("Cannot read UNL resource.");
        }
        catch( IndexOutOfBoundsException e )
        {
            throw new ExpeditException("Irregluar structure of UNL file.");
        }

    }

    /**
     * Called from the base constructor before subclass field initializers run, so implementations
     * must not depend on subclass instance fields.
     */
    protected abstract IUNLField[] getUNLFields(int fieldCount);

    /**
     * Returns the internal list itself, so changes made by callers affect this reader.
     */
    public List<Map<IUNLField, String>> getEntries()
    {
        return m_entries;
    }

}
