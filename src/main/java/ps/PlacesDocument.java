/*
 * Declares typed XMLBeans access to an XML document whose root element holds an ordered list of
 * place entries, each with string, int and float fields and an optional list of work days. The
 * nesting follows the XML: the document owns one Places element, Places owns an ordered Place
 * list, Place can own one WorkDays, and WorkDays owns an ordered Workday list. Each level has a
 * static type resolved by handle from one shared schema type system. Each level's Factory passes
 * that type to the thread's context type loader to create empty instances, and at the top level
 * also to parse XML into a PlacesDocument.
 */
package ps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Calendar;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlDate;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlFloat;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface PlacesDocument extends XmlObject {
    /**
     * Resolved once when the interface is initialized: the named type system is loaded through
     * this interface's class loader, and the handle selects this document type from it. Every
     * top-level Factory method passes this value to the loader, so all creation and parsing depend
     * on it.
     */
    public static final SchemaType type = (SchemaType)
            XmlBeans.typeSystemForClassLoader(PlacesDocument.class.getClassLoader(),
                    "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                    .resolveHandle("placesb21edoctype");

    /**
     * The returned Places is a live view over the same XML store as the document, so edits made
     * through it show up in the document.
     */
    Places getPlaces();

    void setPlaces(Places places);

    /**
     * Creates a new empty Places child and returns it for filling in, which is how a document
     * built with Factory.newInstance() gets its content.
     */
    Places addNewPlaces();

    /**
     * Content of the root element: an ordered list of Place children, reached by zero-based index
     * through the array-style methods below.
     */
    public interface Places extends XmlObject {
        public static final SchemaType type = (SchemaType)
                XmlBeans.typeSystemForClassLoader(Places.class.getClassLoader(),
                        "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                        .resolveHandle("places1506elemtype");

        Place[] getPlaceArray();

        Place getPlaceArray(int i);

        /**
         * Valid indexes for the indexed get, set, insert and remove methods run from zero to this
         * count minus one.
         */
        int sizeOfPlaceArray();

        void setPlaceArray(Place[] array);

        void setPlaceArray(int i, Place place);

        /**
         * insertNewPlace puts a new empty Place before index i and shifts later entries up,
         * addNewPlace appends one at the end, and removePlace deletes the entry at i and shifts
         * the rest down. For example, with three places, insertNewPlace(1) moves the old second
         * place to index 2 and raises the count to 4.
         */
        Place insertNewPlace(int i);

        Place addNewPlace();

        void removePlace(int i);

        /**
         * One place entry: the string, int and float fields have no isSet form, while center and
         * workDays can be absent and so also have isSet and unset methods.
         */
        public interface Place extends XmlObject {
            public static final SchemaType type = (SchemaType)
                    XmlBeans.typeSystemForClassLoader(Place.class.getClassLoader(),
                            "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                            .resolveHandle("placedb73elemtype");

            /**
             * Each field comes in two forms: get and set work with the plain Java value, while
             * xget and xset work with the XmlString node, which keeps its schema type for
             * validation or low-level editing.
             */
            String getType();

            XmlString xgetType();

            void setType(String type);

            void xsetType(XmlString type);

            String getId();

            XmlString xgetId();

            void setId(String id);

            void xsetId(XmlString id);

            String getDescription();

            XmlString xgetDescription();

            void setDescription(String description);

            void xsetDescription(XmlString description);

            String getAddress();

            XmlString xgetAddress();

            void setAddress(String address);

            void xsetAddress(XmlString address);

            String getCity();

            XmlString xgetCity();

            void setCity(String city);

            void xsetCity(XmlString city);

            String getZip();

            XmlString xgetZip();

            void setZip(String zip);

            void xsetZip(XmlString zip);

            String getVirtualzip();

            XmlString xgetVirtualzip();

            void setVirtualzip(String virtualzip);

            void xsetVirtualzip(XmlString virtualzip);

            String getCountryISO();

            XmlString xgetCountryISO();

            void setCountryISO(String countryISO);

            void xsetCountryISO(XmlString countryISO);

            int getStatus();

            XmlInt xgetStatus();

            void setStatus(int status);

            void xsetStatus(XmlInt status);

            /**
             * Latitude and longitude are single-precision float rather than double, so they keep
             * only about seven significant digits.
             */
            float getGpsLat();

            XmlFloat xgetGpsLat();

            void setGpsLat(float gpsLat);

            void xsetGpsLat(XmlFloat gpsLat);

            float getGpsLong();

            XmlFloat xgetGpsLong();

            void setGpsLong(float gpsLong);

            void xsetGpsLong(XmlFloat gpsLong);

            int getCenter();

            XmlInt xgetCenter();

            /**
             * center is optional: check isSetCenter before relying on getCenter, and use
             * unsetCenter to remove the element entirely rather than writing a value.
             */
            boolean isSetCenter();

            void setCenter(int center);

            void xsetCenter(XmlInt center);

            void unsetCenter();

            WorkDays getWorkDays();

            /**
             * workDays is optional as well: addNewWorkDays creates it empty, and unsetWorkDays
             * removes it together with all of its Workday children.
             */
            boolean isSetWorkDays();

            void setWorkDays(WorkDays workDays);

            WorkDays addNewWorkDays();

            void unsetWorkDays();

            public interface WorkDays extends XmlObject {
                public static final SchemaType type = (SchemaType)
                        XmlBeans.typeSystemForClassLoader(WorkDays.class.getClassLoader(),
                                "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                                .resolveHandle("workdays824felemtype");

                Workday[] getWorkdayArray();

                Workday getWorkdayArray(int i);

                int sizeOfWorkdayArray();

                void setWorkdayArray(Workday[] array);

                void setWorkdayArray(int i, Workday workday);

                Workday insertNewWorkday(int i);

                Workday addNewWorkday();

                void removeWorkday(int i);

                /**
                 * One day entry: workHours has no isSet form, while date is optional and is read
                 * and written as a java.util.Calendar or as an XmlDate.
                 */
                public interface Workday extends XmlObject {
                    public static final SchemaType type = (SchemaType)
                            XmlBeans.typeSystemForClassLoader(Workday.class.getClassLoader(),
                                    "schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627")
                                    .resolveHandle("workdayd2a6elemtype");

                    String getWorkHours();

                    XmlString xgetWorkHours();

                    void setWorkHours(String workHours);

                    void xsetWorkHours(XmlString workHours);

                    Calendar getDate();

                    XmlDate xgetDate();

                    /**
                     * Since date can be absent, call isSetDate before relying on getDate;
                     * unsetDate removes the element.
                     */
                    boolean isSetDate();

                    void setDate(Calendar date);

                    void xsetDate(XmlDate date);

                    void unsetDate();

                    /**
                     * Inside each nested Factory the bare name type binds to the nearest enclosing
                     * interface, so this one creates Workday instances and each other Factory
                     * creates its own level. Within this hierarchy only the top-level Factory
                     * offers parse.
                     */
                    public static final class Factory {
                        public static Workday newInstance() {
                            return (Workday) XmlBeans.getContextTypeLoader().newInstance(type, null);
                        }

                        public static Workday newInstance(XmlOptions options) {
                            return (Workday) XmlBeans.getContextTypeLoader().newInstance(type, options);
                        }

                        /**
                         * Private so Factory is never instantiated; all of its members are static.
                         */
                        private Factory() {
                        }
                    }
                }

                public static final class Factory {
                    public static WorkDays newInstance() {
                        return (WorkDays) XmlBeans.getContextTypeLoader().newInstance(type, null);
                    }

                    public static WorkDays newInstance(XmlOptions options) {
                        return (WorkDays) XmlBeans.getContextTypeLoader().newInstance(type, options);
                    }

                    private Factory() {
                    }
                }
            }

            public static final class Factory {
                public static Place newInstance() {
                    return (Place) XmlBeans.getContextTypeLoader().newInstance(type, null);
                }

                public static Place newInstance(XmlOptions options) {
                    return (Place) XmlBeans.getContextTypeLoader().newInstance(type, options);
                }

                private Factory() {
                }
            }
        }

        public static final class Factory {
            public static Places newInstance() {
                return (Places) XmlBeans.getContextTypeLoader().newInstance(type, null);
            }

            public static Places newInstance(XmlOptions options) {
                return (Places) XmlBeans.getContextTypeLoader().newInstance(type, options);
            }

            private Factory() {
            }
        }
    }

    /**
     * Creates empty documents or parses XML from a String, File, URL, InputStream, Reader, StAX
     * reader, DOM node or XMLBeans stream, always against this document's type. Every method has a
     * second overload that takes XmlOptions; the forms without it pass null so the loader uses its
     * defaults.
     */
    public static final class Factory {
        public static PlacesDocument newInstance() {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().newInstance(type, null);
        }

        public static PlacesDocument newInstance(XmlOptions options) {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().newInstance(type, options);
        }

        /**
         * Because parsing is done against type, the loader expects this document type, and the
         * cast gives typed access to the result; malformed XML is reported as XmlException.
         */
        public static PlacesDocument parse(String xmlAsString) throws XmlException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, null);
        }

        public static PlacesDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, type, options);
        }

        public static PlacesDocument parse(File file) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(file, type, null);
        }

        public static PlacesDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(file, type, options);
        }

        public static PlacesDocument parse(URL u) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(u, type, null);
        }

        public static PlacesDocument parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(u, type, options);
        }

        public static PlacesDocument parse(InputStream is) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(is, type, null);
        }

        public static PlacesDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(is, type, options);
        }

        public static PlacesDocument parse(Reader r) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(r, type, null);
        }

        public static PlacesDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(r, type, options);
        }

        /**
         * This form takes the standard javax.xml.stream reader. The XMLInputStream forms further
         * down use the XMLBeans stream API and declare that package's own XMLStreamException, not
         * the javax one.
         */
        public static PlacesDocument parse(XMLStreamReader sr) throws XmlException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(sr, type, null);
        }

        public static PlacesDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(sr, type, options);
        }

        public static PlacesDocument parse(Node node) throws XmlException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(node, type, null);
        }

        public static PlacesDocument parse(Node node, XmlOptions options) throws XmlException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(node, type, options);
        }

        public static PlacesDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(xis, type, null);
        }

        public static PlacesDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PlacesDocument) XmlBeans.getContextTypeLoader().parse(xis, type, options);
        }

        /**
         * Returns a wrapping stream that the loader ties to this type for validation as it is
         * read, instead of a parsed document.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, type, options);
        }

        private Factory() {
        }
    }
}
