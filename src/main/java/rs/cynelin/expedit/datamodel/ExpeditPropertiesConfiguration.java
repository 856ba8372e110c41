package rs.cynelin.expedit.datamodel;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * The application's properties file (key=value lines), loaded and saved through the commons
 * configuration methods. Values are taken whole: a comma does not split a value into a list, so
 * a folder or printer name containing commas reads back as written.
 */
public class ExpeditPropertiesConfiguration extends PropertiesConfiguration {

	/**
	 * Creates an empty configuration; call load to read a file.
	 */
	public ExpeditPropertiesConfiguration() {
		super();
		setDelimiterParsingDisabled(true);
	}

}
