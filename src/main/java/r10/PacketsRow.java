/*
 * Declares XMLBeans access to a schema type holding a repeated packetCode string element, kept as
 * an ordered list. Each code can be handled as a Java String through the plain methods or as an
 * XmlString node through the x-prefixed ones, and both views address the same zero-based
 * positions. The Factory passes this interface's type to the thread's context type loader to
 * create an empty row or to parse one from strings, files, URLs, streams, readers, DOM nodes or
 * XMLBeans streams.
 */
package r10;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface PacketsRow extends XmlObject {
    /**
     * Resolved when the interface is initialized, through this interface's class loader and the
     * given handle; every Factory method depends on it.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(PacketsRow.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                    .resolveHandle("packetsrowf609type");

    /**
     * Returns the codes as Strings in document order; xgetPacketCodeArray returns the same entries
     * as XmlString nodes, which stay attached to the row.
     */
    String[] getPacketCodeArray();

    String getPacketCodeArray(int i);

    XmlString[] xgetPacketCodeArray();

    XmlString xgetPacketCodeArray(int i);

    /**
     * Indexed getters, setters and removePacketCode need an index below this count.
     */
    int sizeOfPacketCodeArray();

    /**
     * Replaces the whole list with the given values, while the indexed overload changes only the
     * existing entry at position i.
     */
    void setPacketCodeArray(String[] array);

    void setPacketCodeArray(int i, String string);

    void xsetPacketCodeArray(XmlString[] array);

    void xsetPacketCodeArray(int i, XmlString string);

    /**
     * insertPacketCode and addPacketCode take a ready String value, while insertNewPacketCode and
     * addNewPacketCode create an empty entry and return its XmlString for the caller to fill in.
     * For example, on codes A and B, insertPacketCode(1, "C") yields A, C, B.
     */
    void insertPacketCode(int i, String string);

    void addPacketCode(String string);

    XmlString insertNewPacketCode(int i);

    XmlString addNewPacketCode();

    /**
     * Deletes the code at i and shifts later codes down by one.
     */
    void removePacketCode(int i);

    /**
     * Every method passes this row's type and either the given XmlOptions or null for defaults.
     */
    public static final class Factory {
        public static PacketsRow newInstance() {
            return (PacketsRow) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static PacketsRow newInstance(XmlOptions options) {
            return (PacketsRow) XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        public static PacketsRow parse(String xmlAsString) throws XmlException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static PacketsRow parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        public static PacketsRow parse(File file) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static PacketsRow parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static PacketsRow parse(URL u) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static PacketsRow parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        public static PacketsRow parse(InputStream is) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static PacketsRow parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static PacketsRow parse(Reader r) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static PacketsRow parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        public static PacketsRow parse(XMLStreamReader sr) throws XmlException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static PacketsRow parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        public static PacketsRow parse(Node node) throws XmlException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static PacketsRow parse(Node node, XmlOptions options) throws XmlException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        /**
         * These overloads use the XMLBeans stream type and declare its own XMLStreamException,
         * separate from the javax.xml.stream reader forms above.
         */
        public static PacketsRow parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static PacketsRow parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PacketsRow) XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a stream tied to this type for validation as it is read, rather than a parsed
         * PacketsRow.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * Private so Factory is never instantiated.
         */
        private Factory() {
        }
    }
}
