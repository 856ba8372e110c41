/*
 * Declares an XML-bound row type that holds a repeating list of "sticker" child values plus an
 * integer UID, read and written through typed getters and setters. Its nested Factory is the only
 * way to create or load instances: every method hands one source, or nothing for a new instance,
 * to the XMLBeans context type loader together with the schema type held in the constant `type`.
 * The loader's result is then cast back to StickersRow. Overloads without options pass null so the
 * loader uses its default settings, while the others forward the caller's XmlOptions unchanged.
 */
package r10;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

public interface StickersRow extends XmlObject
{
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Builds a new, empty StickersRow from the loader rather than by constructor, because the
         * interface has no implementation of its own to instantiate.
         */
        public static r10.StickersRow newInstance() {
          // The cast holds because the loader is asked for StickersRow.type by name, so it builds
          // a value of that schema type.
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().newInstance( r10.StickersRow.type, null );
        }
        
        /**
         * Same as the no-argument form, but the options can, for example, set the document type or
         * character handling for the new instance.
         */
        public static r10.StickersRow newInstance(XmlOptions options) {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().newInstance( r10.StickersRow.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static r10.StickersRow parse(java.lang.String xmlAsString) throws XmlException {
          // Parsing errors in the text surface as XmlException. On success the root value is
          // returned already typed as StickersRow.
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( xmlAsString, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(java.lang.String xmlAsString, XmlOptions options) throws XmlException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( xmlAsString, r10.StickersRow.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static r10.StickersRow parse(java.io.File file) throws XmlException, java.io.IOException {
          // File, URL, InputStream and Reader sources can also fail while being read, so these
          // overloads also declare IOException alongside XmlException.
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( file, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(java.io.File file, XmlOptions options) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( file, r10.StickersRow.type, options );
        }
        
        public static r10.StickersRow parse(java.net.URL u) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( u, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(java.net.URL u, XmlOptions options) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( u, r10.StickersRow.type, options );
        }
        
        public static r10.StickersRow parse(java.io.InputStream is) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( is, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(java.io.InputStream is, XmlOptions options) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( is, r10.StickersRow.type, options );
        }
        
        public static r10.StickersRow parse(java.io.Reader r) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( r, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(java.io.Reader r, XmlOptions options) throws XmlException, java.io.IOException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( r, r10.StickersRow.type, options );
        }
        
        /**
         * A StAX reader or DOM node is already tokenised input, so these overloads only declare
         * XmlException.
         */
        public static r10.StickersRow parse(javax.xml.stream.XMLStreamReader sr) throws XmlException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( sr, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws XmlException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( sr, r10.StickersRow.type, options );
        }
        
        public static r10.StickersRow parse(org.w3c.dom.Node node) throws XmlException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( node, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(org.w3c.dom.Node node, XmlOptions options) throws XmlException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( node, r10.StickersRow.type, options );
        }
        
        /**
         * These overloads read from XMLBeans' own stream API, whose read failures arrive as
         * XMLStreamException.
         */
        public static r10.StickersRow parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( xis, r10.StickersRow.type, null );
        }
        
        public static r10.StickersRow parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (r10.StickersRow) XmlBeans.getContextTypeLoader().parse( xis, r10.StickersRow.type, options );
        }
        
        /**
         * Wraps the given stream so that its events are checked against StickersRow.type while
         * they are consumed, instead of first building an object tree.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, r10.StickersRow.type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, r10.StickersRow.type, options );
        }
        
        /**
         * Private so that Factory stays a holder of static methods only.
         */
        private Factory() { } // No instance of this class allowed
    }
    
    /**
     * Gets array of all "sticker" elements
     */
    r10.Sticker[] getStickerArray();
    
    /**
     * Gets ith "sticker" element
     */
    r10.Sticker getStickerArray(int i);
    
    /**
     * Returns number of "sticker" element
     */
    int sizeOfStickerArray();
    
    /**
     * Sets array of all "sticker" element
     */
    void setStickerArray(r10.Sticker[] stickerArray);
    
    /**
     * Sets ith "sticker" element
     */
    void setStickerArray(int i, r10.Sticker sticker);
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "sticker" element
     */
    r10.Sticker insertNewSticker(int i);
    
    /**
     * Appends and returns a new empty value (as xml) as the last "sticker" element
     */
    r10.Sticker addNewSticker();
    
    /**
     * Removes the ith "sticker" element
     */
    void removeSticker(int i);
    
    /**
     * Gets the "UID" value
     */
    int getUID();
    
    /**
     * Gets (as xml) the "UID" value
     */
    org.apache.xmlbeans.XmlInt xgetUID();
    
    /**
     * Sets the "UID" value
     */
    void setUID(int uid);
    
    /**
     * Sets (as xml) the "UID" value
     */
    void xsetUID(org.apache.xmlbeans.XmlInt uid);
    
    /**
     * Interface fields are implicitly public, static and final, so this lookup runs once when
     * StickersRow is initialised. It loads the compiled type system named by the string through
     * this interface's class loader and resolves this type's handle in it. Every Factory method
     * depends on the resulting value.
     */
    org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(r10.StickersRow.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90").resolveHandle("stickersrowb14ctype");
    
}
