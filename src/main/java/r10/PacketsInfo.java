/*
 * Declares XMLBeans access to a schema type whose content is an ordered list of PacketsRow
 * elements, each holding packet code strings. Its static type is resolved by handle from the same
 * schema type system named in the places document. The Factory passes that type to the thread's
 * context type loader to create an empty instance or to parse XML from strings, files, URLs, byte
 * or character streams, StAX readers, DOM nodes or XMLBeans streams.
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
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface PacketsInfo extends XmlObject {
    /**
     * Resolved when the interface is initialized, through this interface's class loader and the
     * given handle; every Factory method passes it so that input is read as this type.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(PacketsInfo.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                    .resolveHandle("packetsinfo23e1type");

    /**
     * Returns every row in document order; the indexed getter and the set, insert and remove
     * methods use zero-based positions in that same order.
     */
    PacketsRow[] getPacketsRowArray();

    PacketsRow getPacketsRowArray(int i);

    /**
     * Indexes passed to the indexed methods must be below this count.
     */
    int sizeOfPacketsRowArray();

    void setPacketsRowArray(PacketsRow[] array);

    void setPacketsRowArray(int i, PacketsRow packetsRow);

    /**
     * insertNewPacketsRow(i) adds an empty row before position i and shifts later rows up,
     * addNewPacketsRow appends one, and removePacketsRow(i) deletes one and shifts the rest down.
     * With two rows, insertNewPacketsRow(0) moves the old first row to index 1.
     */
    PacketsRow insertNewPacketsRow(int i);

    PacketsRow addNewPacketsRow();

    void removePacketsRow(int i);

    /**
     * The methods differ only in input source; each overload without XmlOptions passes null so the
     * loader uses its defaults.
     */
    public static final class Factory {
        public static PacketsInfo newInstance() {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static PacketsInfo newInstance(XmlOptions options) {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        public static PacketsInfo parse(String xmlAsString) throws XmlException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static PacketsInfo parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        public static PacketsInfo parse(File file) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static PacketsInfo parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static PacketsInfo parse(URL u) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static PacketsInfo parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        public static PacketsInfo parse(InputStream is) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static PacketsInfo parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static PacketsInfo parse(Reader r) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static PacketsInfo parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        public static PacketsInfo parse(XMLStreamReader sr) throws XmlException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static PacketsInfo parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        public static PacketsInfo parse(Node node) throws XmlException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static PacketsInfo parse(Node node, XmlOptions options) throws XmlException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        /**
         * XMLInputStream here is the XMLBeans stream type, and the XMLStreamException it declares
         * comes from the XMLBeans package, not from javax.xml.stream.
         */
        public static PacketsInfo parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static PacketsInfo parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PacketsInfo) XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a stream tied to this type for validation while it is read, not a parsed
         * PacketsInfo.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        /**
         * Private so Factory is never instantiated; all of its members are static.
         */
        private Factory() {
        }
    }
}
