/*
 * Serializes XMLBeans objects as UTF-8 XML, keeping the outer element, writing namespace
 * declarations first and using a default namespace. getAsString returns text with optional pretty
 * printing, and writeToStream always pretty-prints into a caller-owned stream.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import rs.cynelin.expedit.common.types.ECodePage;

public class XmlHelper {
	private XmlHelper() {
		super();
	}

	public static final String getAsString(XmlObject xmlObject, boolean prettyPrint) {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setCharacterEncoding(ECodePage.UTF8.getCharsetID());
		xmlOptions.setSaveOuter();
		
		if (prettyPrint) {
			xmlOptions.setSavePrettyPrint();			
		}
		
		xmlOptions.setSaveNamespacesFirst();
		xmlOptions.setUseDefaultNamespace();

		return xmlObject.xmlText(xmlOptions);
	}

	/**
	 * Pretty-prints by default.
	 */
	public static final String getAsString(XmlObject xmlObject) {
		return getAsString(xmlObject, true);
	}

	/**
	 * Writes to outStream without closing it; the caller owns the stream.
	 */
	public static final void writeToStream(XmlObject xmlObject, OutputStream outStream) throws IOException {
		XmlOptions xmlOptions = new XmlOptions();
		xmlOptions.setCharacterEncoding(ECodePage.UTF8.getCharsetID());
		xmlOptions.setSaveOuter();
		xmlOptions.setSavePrettyPrint();
		xmlOptions.setSaveNamespacesFirst();
		xmlOptions.setUseDefaultNamespace();
		xmlObject.save(outStream, xmlOptions);
	}
}
