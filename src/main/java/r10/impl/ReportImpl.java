/*
 * Maps the Report XML element of namespace r10 to typed Java accessors, each reading or writing
 * one child element, named by a QName constant, in the XmlBeans store given by get_store().
 * Getters for text, flag and number children convert the first matching child to a String, boolean
 * or int and fall back to null, false or 0 when it is absent, while x-getters and getters for
 * nested types return the stored node or null. Setters reuse the first matching child and append
 * one only when none exists; addNew methods always append. Only cifPart repeats, with indexed get,
 * set, insert and remove. Every accessor locks monitor() and calls check_orphaned() before
 * touching the store.
 */
package r10.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

import r10.RegistrationInfo;
import r10.Report;
import r10.ReportLabelValuePair;
import r10.ShipmentsInfo;
import r10.StickersInfo;

/**
 * Each instance wraps one node of an XmlBeans store; all element data lives in that store, and the
 * class itself holds only static constants.
 */
public class ReportImpl extends XmlComplexContentImpl implements Report
{
    /**
     * Java serialization version marker; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The schema type passed in is the only construction input, and it is handed straight to the
     * XmlBeans base class.
     */
    public ReportImpl(SchemaType sType)
    {
        // The base class keeps the schema type and store binding; this class adds no instance
        // fields, so there is nothing else to initialise.
        super(sType);
    }
    
    /**
     * Namespace URI r10 with local name demo; every element constant below shares that URI, so a
     * child with the right local name in another namespace is not found by these accessors.
     */
    private static final QName DEMO$0 = 
        new QName("r10", "demo");
    /**
     * The four RegistrationInfo sections (licenseeInfo, registeredCustomerInfo, shipperInfo,
     * expeditInfo) share one type but each has its own name, so they are stored and looked up as
     * separate elements.
     */
    private static final QName LICENSEEINFO$2 = 
        new QName("r10", "licenseeInfo");
    private static final QName REGISTEREDCUSTOMERINFO$4 = 
        new QName("r10", "registeredCustomerInfo");
    private static final QName SHIPPERINFO$6 = 
        new QName("r10", "shipperInfo");
    private static final QName EXPEDITINFO$8 = 
        new QName("r10", "expeditInfo");
    /**
     * From here on most names start with lbl and are read and written as plain strings through
     * SimpleValue and XmlString.
     */
    private static final QName LBLREPORTTITLE$10 = 
        new QName("r10", "lblReportTitle");
    private static final QName LBLMINIREPORTTITLE$12 = 
        new QName("r10", "lblMiniReportTitle");
    private static final QName LBLDELIVERYLISTREPORTTITLE$14 = 
        new QName("r10", "lblDeliveryListReportTitle");
    private static final QName LBLDELIVERYLISTREPORTREFERENCE$16 = 
        new QName("r10", "lblDeliveryListReportReference");
    /**
     * center and datum hold ReportLabelValuePair children rather than strings, so their accessors
     * offer get, set and addNew but no x variants.
     */
    private static final QName CENTER$18 = 
        new QName("r10", "center");
    private static final QName DATUM$20 = 
        new QName("r10", "datum");
    private static final QName LBLCURRIERSIGNATURE$22 = 
        new QName("r10", "lblCurrierSignature");
    private static final QName LBLSENDERSIGNATURE$24 = 
        new QName("r10", "lblSenderSignature");
    private static final QName LBLAGREEMENTTEXT$26 = 
        new QName("r10", "lblAgreementText");
    private static final QName LBLPAGE$28 = 
        new QName("r10", "lblPage");
    private static final QName LBLPAGEOF$30 = 
        new QName("r10", "lblPageOf");
    private static final QName LBLFOR$32 = 
        new QName("r10", "lblFor");
    private static final QName LBLNUMBEROFPARCELSSHORT$34 = 
        new QName("r10", "lblNumberOfParcelsShort");
    /**
     * numberOfShipments, numberOfParcels and weight are also ReportLabelValuePair children, not
     * numeric values, despite their names.
     */
    private static final QName NUMBEROFSHIPMENTS$36 = 
        new QName("r10", "numberOfShipments");
    private static final QName NUMBEROFPARCELS$38 = 
        new QName("r10", "numberOfParcels");
    private static final QName WEIGHT$40 = 
        new QName("r10", "weight");
    private static final QName LBLCOURIER$42 = 
        new QName("r10", "lblCourier");
    private static final QName LBLROUTEFORDELIVERY$44 = 
        new QName("r10", "lblRouteForDelivery");
    private static final QName LBLPOSITIONS$46 = 
        new QName("r10", "lblPositions");
    private static final QName LBLSHIPMENTRECEIVEDPROPERLY$48 = 
        new QName("r10", "lblShipmentReceivedProperly");
    private static final QName LBLORDINALNR$50 = 
        new QName("r10", "lblOrdinalNr");
    private static final QName LBLREFERENCENUMBERS$52 = 
        new QName("r10", "lblReferenceNumbers");
    private static final QName LBLREFERENCENR1$54 = 
        new QName("r10", "lblReferenceNr1");
    private static final QName LBLREFERENCENR2$56 = 
        new QName("r10", "lblReferenceNr2");
    private static final QName LBLREFERENCENR3$58 = 
        new QName("r10", "lblReferenceNr3");
    private static final QName LBLREFERENCENR1SHORT$60 = 
        new QName("r10", "lblReferenceNr1Short");
    private static final QName LBLREFERENCENR2SHORT$62 = 
        new QName("r10", "lblReferenceNr2Short");
    private static final QName LBLREFERENCENR3SHORT$64 = 
        new QName("r10", "lblReferenceNr3Short");
    private static final QName LBLSENDER$66 = 
        new QName("r10", "lblSender");
    private static final QName LBLCONTACTPERSON$68 = 
        new QName("r10", "lblContactPerson");
    private static final QName LBLCONTACTPERSONSHORT$70 = 
        new QName("r10", "lblContactPersonShort");
    private static final QName LBLRECEIVER$72 = 
        new QName("r10", "lblReceiver");
    private static final QName LBLADDRESS$74 = 
        new QName("r10", "lblAddress");
    private static final QName LBLCITY$76 = 
        new QName("r10", "lblCity");
    private static final QName LBLPHONE$78 = 
        new QName("r10", "lblPhone");
    private static final QName LBLPOSTALCODE$80 = 
        new QName("r10", "lblPostalCode");
    private static final QName LBLPOSTALCODEANDCITY$82 = 
        new QName("r10", "lblPostalCodeAndCity");
    private static final QName LBLREMARK$84 = 
        new QName("r10", "lblRemark");
    private static final QName LBLCASHONDELIVERYVALUE$86 = 
        new QName("r10", "lblCashOnDeliveryValue");
    private static final QName LBLINSURANCEVALUE$88 = 
        new QName("r10", "lblInsuranceValue");
    private static final QName LBLBILLBASETYPE$90 = 
        new QName("r10", "lblBillBaseType");
    private static final QName LBLPARCELNUMBER$92 = 
        new QName("r10", "lblParcelNumber");
    private static final QName LBLPARCELSNUMBERS$94 = 
        new QName("r10", "lblParcelsNumbers");
    private static final QName LBLSERVICES$96 = 
        new QName("r10", "lblServices");
    private static final QName LBLPICKUPREMARK$98 = 
        new QName("r10", "lblPickupRemark");
    private static final QName LBLDELIVERYREMARK$100 = 
        new QName("r10", "lblDeliveryRemark");
    /**
     * The print flags here are read as booleans and the rotation below as an int; an absent
     * element reads as false or 0 respectively.
     */
    private static final QName PRINTLICENSEELOGOONLABEL$102 = 
        new QName("r10", "printLicenseeLogoOnLabel");
    private static final QName PRINTLICENSEELOGOONREPORT$104 = 
        new QName("r10", "printLicenseeLogoOnReport");
    private static final QName PRINTLABELSROTATIONDEGREES$106 = 
        new QName("r10", "printLabelsRotationDegrees");
    private static final QName PRINTVEHICLEINFO$108 = 
        new QName("r10", "printVehicleInfo");
    /**
     * vehicleInfo is stored as a string, separate from the printVehicleInfo flag; nothing in this
     * class ties one to the other.
     */
    private static final QName VEHICLEINFO$110 = 
        new QName("r10", "vehicleInfo");
    /**
     * shipmentsInfo and stickersInfo are nested complex elements typed as ShipmentsInfo and
     * StickersInfo.
     */
    private static final QName SHIPMENTSINFO$112 = 
        new QName("r10", "shipmentsInfo");
    private static final QName STICKERSINFO$114 = 
        new QName("r10", "stickersInfo");
    /**
     * startingPageNumber is read and written as an int; an absent element reads as 0.
     */
    private static final QName STARTINGPAGENUMBER$116 = 
        new QName("r10", "startingPageNumber");
    /**
     * cifPartCount is an independent int element; nothing in this class keeps it equal to the
     * number of cifPart elements that sizeOfCifPartArray reports.
     */
    private static final QName CIFPARTCOUNT$118 = 
        new QName("r10", "cifPartCount");
    /**
     * cifPart is the only name here read with find_all_element_users and addressed by index, so it
     * is the one repeated element of the report.
     */
    private static final QName CIFPART$120 = 
        new QName("r10", "cifPart");
    /**
     * documentSectionLast is the last flag in the element list and, like demo, reads as false when
     * absent.
     */
    private static final QName DOCUMENTSECTIONLAST$122 = 
        new QName("r10", "documentSectionLast");
    
    
    /**
     * Gets the "demo" element
     */
    public boolean getDemo()
    {
        // Reads only the first demo child (index 0); any further demo children are ignored by this
        // getter.
        synchronized (monitor())
        {
            // check_orphaned throws if this object has been detached from its document, so no read
            // is made on a stale node.
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(DEMO$0, 0);
            // An absent demo element reads as false, so a caller cannot tell absent from an
            // explicit false here; xgetDemo returns null in that case instead.
            if (target == null)
            {
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "demo" element
     */
    public XmlBoolean xgetDemo()
    {
        // Returns the stored XmlBoolean node itself rather than its value, so changes made through
        // it show up in this report; null means no demo child exists.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(DEMO$0, 0);
            return target;
        }
    }
    
    /**
     * Sets the "demo" element
     */
    public void setDemo(boolean demo)
    {
        // Lookup and optional add run under the same lock, so two threads calling setDemo at once
        // cannot both find nothing and each append a demo element.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(DEMO$0, 0);
            // A demo child is appended only when none exists; otherwise the first is overwritten,
            // so setDemo(true) followed by setDemo(false) leaves one element reading false.
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(DEMO$0);
            }
            target.setBooleanValue(demo);
        }
    }
    
    /**
     * Sets (as xml) the "demo" element
     */
    public void xsetDemo(XmlBoolean demo)
    {
        // Same find-or-add as setDemo, but the value comes from another XmlBoolean through set()
        // instead of from a Java boolean.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(DEMO$0, 0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_element_user(DEMO$0);
            }
            target.set(demo);
        }
    }
    
    /**
     * Gets the "licenseeInfo" element
     */
    public RegistrationInfo getLicenseeInfo()
    {
        // Returns the first licenseeInfo child as a RegistrationInfo, or null when none exists;
        // the returned object is the stored node, so edits to it change this report.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(LICENSEEINFO$2, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "licenseeInfo" element
     */
    public void setLicenseeInfo(RegistrationInfo licenseeInfo)
    {
        // Reuses the first existing licenseeInfo element if there is one; otherwise it appends a
        // fresh element and fills that one.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(LICENSEEINFO$2, 0);
            if (target == null)
            {
                target = (RegistrationInfo)get_store().add_element_user(LICENSEEINFO$2);
            }
            // set() replaces the stored element's content with the content of the argument.
            target.set(licenseeInfo);
        }
    }
    
    /**
     * Appends and returns a new empty "licenseeInfo" element
     */
    public RegistrationInfo addNewLicenseeInfo()
    {
        // Always appends, without looking for an existing licenseeInfo; after two calls there are
        // two such elements and getLicenseeInfo returns only the first.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().add_element_user(LICENSEEINFO$2);
            return target;
        }
    }
    
    /**
     * Gets the "registeredCustomerInfo" element
     */
    public RegistrationInfo getRegisteredCustomerInfo()
    {
        // Index 0 is requested, so with several registeredCustomerInfo children only the first is
        // visible through this getter.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(REGISTEREDCUSTOMERINFO$4, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "registeredCustomerInfo" element
     */
    public void setRegisteredCustomerInfo(RegistrationInfo registeredCustomerInfo)
    {
        // Find-then-add keeps the registeredCustomerInfo count at one when it was zero or one
        // before the call.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(REGISTEREDCUSTOMERINFO$4, 0);
            if (target == null)
            {
                target = (RegistrationInfo)get_store().add_element_user(REGISTEREDCUSTOMERINFO$4);
            }
            target.set(registeredCustomerInfo);
        }
    }
    
    /**
     * Appends and returns a new empty "registeredCustomerInfo" element
     */
    public RegistrationInfo addNewRegisteredCustomerInfo()
    {
        // Returns the new, empty element so the caller can fill its fields in place instead of
        // building one and passing it to setRegisteredCustomerInfo.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().add_element_user(REGISTEREDCUSTOMERINFO$4);
            return target;
        }
    }
    
    /**
     * Gets the "shipperInfo" element
     */
    public RegistrationInfo getShipperInfo()
    {
        // Same lookup as the other RegistrationInfo getters but keyed by SHIPPERINFO$6, so
        // shipperInfo never shares an element with the other sections of that type.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(SHIPPERINFO$6, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "shipperInfo" element
     */
    public void setShipperInfo(RegistrationInfo shipperInfo)
    {
        // Holding monitor() across find and add keeps another accessor on this document from
        // running between the null check and the append.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(SHIPPERINFO$6, 0);
            if (target == null)
            {
                target = (RegistrationInfo)get_store().add_element_user(SHIPPERINFO$6);
            }
            target.set(shipperInfo);
        }
    }
    
    /**
     * Appends and returns a new empty "shipperInfo" element
     */
    public RegistrationInfo addNewShipperInfo()
    {
        // The returned element is already part of the document; dropping the reference still
        // leaves an empty shipperInfo in the report.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().add_element_user(SHIPPERINFO$6);
            return target;
        }
    }
    
    /**
     * Gets the "expeditInfo" element
     */
    public RegistrationInfo getExpeditInfo()
    {
        // Returns null rather than an empty object when expeditInfo is missing, so callers must
        // test the result before reading its fields.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(EXPEDITINFO$8, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "expeditInfo" element
     */
    public void setExpeditInfo(RegistrationInfo expeditInfo)
    {
        // After this call at least one expeditInfo exists and the first one holds the argument's
        // content.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().find_element_user(EXPEDITINFO$8, 0);
            if (target == null)
            {
                target = (RegistrationInfo)get_store().add_element_user(EXPEDITINFO$8);
            }
            target.set(expeditInfo);
        }
    }
    
    /**
     * Appends and returns a new empty "expeditInfo" element
     */
    public RegistrationInfo addNewExpeditInfo()
    {
        // check_orphaned runs first so nothing is appended to a node that has been detached from
        // its document.
        synchronized (monitor())
        {
            check_orphaned();
            RegistrationInfo target = null;
            target = (RegistrationInfo)get_store().add_element_user(EXPEDITINFO$8);
            return target;
        }
    }
    
    /**
     * Gets the "lblReportTitle" element
     */
    public String getLblReportTitle()
    {
        // Converts the first lblReportTitle child to a String through SimpleValue; null means no
        // such child exists.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREPORTTITLE$10, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReportTitle" element
     */
    public XmlString xgetLblReportTitle()
    {
        // Gives the XmlString node rather than its text, for callers that need XmlBeans operations
        // on the element itself such as validation.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREPORTTITLE$10, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReportTitle" element
     */
    public void setLblReportTitle(String lblReportTitle)
    {
        // Text replaces the value of the first lblReportTitle element, and a new element is
        // appended only if none is present.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREPORTTITLE$10, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREPORTTITLE$10);
            }
            target.setStringValue(lblReportTitle);
        }
    }
    
    /**
     * Sets (as xml) the "lblReportTitle" element
     */
    public void xsetLblReportTitle(XmlString lblReportTitle)
    {
        // Takes its value from an XmlString via set(), so the stored element receives that
        // object's content rather than a converted Java String.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREPORTTITLE$10, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREPORTTITLE$10);
            }
            target.set(lblReportTitle);
        }
    }
    
    /**
     * Gets the "lblMiniReportTitle" element
     */
    public String getLblMiniReportTitle()
    {
        // The store's result is read through the SimpleValue interface, which supplies the text
        // conversion used on the return line.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLMINIREPORTTITLE$12, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblMiniReportTitle" element
     */
    public XmlString xgetLblMiniReportTitle()
    {
        // Null when the element is absent; this method never creates one, so a caller needing a
        // node must set the value first.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLMINIREPORTTITLE$12, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblMiniReportTitle" element
     */
    public void setLblMiniReportTitle(String lblMiniReportTitle)
    {
        // Leaves the lblMiniReportTitle count at the larger of one and the previous count: 0
        // becomes 1, 1 stays 1, and 2 stays 2 with only the first changed.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLMINIREPORTTITLE$12, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLMINIREPORTTITLE$12);
            }
            target.setStringValue(lblMiniReportTitle);
        }
    }
    
    /**
     * Sets (as xml) the "lblMiniReportTitle" element
     */
    public void xsetLblMiniReportTitle(XmlString lblMiniReportTitle)
    {
        // The x-setter mirrors setLblMiniReportTitle and differs only in taking an XmlString
        // value.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLMINIREPORTTITLE$12, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLMINIREPORTTITLE$12);
            }
            target.set(lblMiniReportTitle);
        }
    }
    
    /**
     * Gets the "lblDeliveryListReportTitle" element
     */
    public String getLblDeliveryListReportTitle()
    {
        // Reads the first lblDeliveryListReportTitle child; the lock prevents reading while
        // another thread is half-way through setting it on the same document.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLDELIVERYLISTREPORTTITLE$14, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblDeliveryListReportTitle" element
     */
    public XmlString xgetLblDeliveryListReportTitle()
    {
        // Returns the node found at index 0 unchanged; a null result is passed through to the
        // caller without any conversion.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLDELIVERYLISTREPORTTITLE$14, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblDeliveryListReportTitle" element
     */
    public void setLblDeliveryListReportTitle(String lblDeliveryListReportTitle)
    {
        // Only the first matching element is written; extra lblDeliveryListReportTitle children
        // from parsed input keep their old text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLDELIVERYLISTREPORTTITLE$14, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLDELIVERYLISTREPORTTITLE$14);
            }
            target.setStringValue(lblDeliveryListReportTitle);
        }
    }
    
    /**
     * Sets (as xml) the "lblDeliveryListReportTitle" element
     */
    public void xsetLblDeliveryListReportTitle(XmlString lblDeliveryListReportTitle)
    {
        // Creates the element on first use, so xsetLblDeliveryListReportTitle can be called on a
        // report that has never held this label.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLDELIVERYLISTREPORTTITLE$14, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLDELIVERYLISTREPORTTITLE$14);
            }
            target.set(lblDeliveryListReportTitle);
        }
    }
    
    /**
     * Gets the "lblDeliveryListReportReference" element
     */
    public String getLblDeliveryListReportReference()
    {
        // Null is returned only when the store has no lblDeliveryListReportReference child at
        // index 0.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLDELIVERYLISTREPORTREFERENCE$16, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblDeliveryListReportReference" element
     */
    public XmlString xgetLblDeliveryListReportReference()
    {
        // The cast to XmlString relies on the store holding this element as that type; the node is
        // returned unchanged.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLDELIVERYLISTREPORTREFERENCE$16, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblDeliveryListReportReference" element
     */
    public void setLblDeliveryListReportReference(String lblDeliveryListReportReference)
    {
        // Setting the reference text does not touch lblDeliveryListReportTitle, which lives under
        // its own QName.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLDELIVERYLISTREPORTREFERENCE$16, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLDELIVERYLISTREPORTREFERENCE$16);
            }
            target.setStringValue(lblDeliveryListReportReference);
        }
    }
    
    /**
     * Sets (as xml) the "lblDeliveryListReportReference" element
     */
    public void xsetLblDeliveryListReportReference(XmlString lblDeliveryListReportReference)
    {
        // check_orphaned precedes the lookup so the find-or-add never runs against a detached
        // node.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLDELIVERYLISTREPORTREFERENCE$16, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLDELIVERYLISTREPORTREFERENCE$16);
            }
            target.set(lblDeliveryListReportReference);
        }
    }
    
    /**
     * Gets the "center" element
     */
    public ReportLabelValuePair getCenter()
    {
        // Returns the first center child as a ReportLabelValuePair; absent gives null, and the
        // returned node is the one inside the document.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(CENTER$18, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "center" element
     */
    public void setCenter(ReportLabelValuePair center)
    {
        // Overwrites the first center element's content or, when none exists, appends one and
        // fills it from the argument.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(CENTER$18, 0);
            if (target == null)
            {
                target = (ReportLabelValuePair)get_store().add_element_user(CENTER$18);
            }
            target.set(center);
        }
    }
    
    /**
     * Appends and returns a new empty "center" element
     */
    public ReportLabelValuePair addNewCenter()
    {
        // Appends unconditionally; unlike setCenter it does not look for an existing center first.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().add_element_user(CENTER$18);
            return target;
        }
    }
    
    /**
     * Gets the "datum" element
     */
    public ReportLabelValuePair getDatum()
    {
        // datum is read exactly like center, by QName DATUM$20 at index 0, returning null when
        // absent.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(DATUM$20, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "datum" element
     */
    public void setDatum(ReportLabelValuePair datum)
    {
        // Single lock across find, add and set means a concurrent getDatum sees either the old
        // datum content or the new one.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(DATUM$20, 0);
            if (target == null)
            {
                target = (ReportLabelValuePair)get_store().add_element_user(DATUM$20);
            }
            target.set(datum);
        }
    }
    
    /**
     * Appends and returns a new empty "datum" element
     */
    public ReportLabelValuePair addNewDatum()
    {
        // The returned empty pair belongs to the report from the moment it is returned; filling it
        // needs no further set call.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().add_element_user(DATUM$20);
            return target;
        }
    }
    
    /**
     * Gets the "lblCurrierSignature" element
     */
    public String getLblCurrierSignature()
    {
        // Text of the first lblCurrierSignature child, or null when there is none.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCURRIERSIGNATURE$22, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblCurrierSignature" element
     */
    public XmlString xgetLblCurrierSignature()
    {
        // Useful when the caller needs to tell an absent element (null) from one holding text,
        // without converting the value.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCURRIERSIGNATURE$22, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblCurrierSignature" element
     */
    public void setLblCurrierSignature(String lblCurrierSignature)
    {
        // The find step makes the setter idempotent in element count: calling it twice with
        // different text leaves one element with the second text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCURRIERSIGNATURE$22, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLCURRIERSIGNATURE$22);
            }
            target.setStringValue(lblCurrierSignature);
        }
    }
    
    /**
     * Sets (as xml) the "lblCurrierSignature" element
     */
    public void xsetLblCurrierSignature(XmlString lblCurrierSignature)
    {
        // Same find-or-add, taking the value from an XmlString through set().
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCURRIERSIGNATURE$22, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLCURRIERSIGNATURE$22);
            }
            target.set(lblCurrierSignature);
        }
    }
    
    /**
     * Gets the "lblSenderSignature" element
     */
    public String getLblSenderSignature()
    {
        // Reads lblSenderSignature at index 0 under the document lock.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSENDERSIGNATURE$24, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblSenderSignature" element
     */
    public XmlString xgetLblSenderSignature()
    {
        // Returns the stored node itself, so later changes to the report are visible through the
        // returned reference.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSENDERSIGNATURE$24, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblSenderSignature" element
     */
    public void setLblSenderSignature(String lblSenderSignature)
    {
        // Appends the element only on first use, then writes the text into the first
        // lblSenderSignature child.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSENDERSIGNATURE$24, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLSENDERSIGNATURE$24);
            }
            target.setStringValue(lblSenderSignature);
        }
    }
    
    /**
     * Sets (as xml) the "lblSenderSignature" element
     */
    public void xsetLblSenderSignature(XmlString lblSenderSignature)
    {
        // set() replaces the content of the found or new element with that of the argument.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSENDERSIGNATURE$24, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLSENDERSIGNATURE$24);
            }
            target.set(lblSenderSignature);
        }
    }
    
    /**
     * Gets the "lblAgreementText" element
     */
    public String getLblAgreementText()
    {
        // lblAgreementText is read as plain text like the other lbl fields; null stands for an
        // absent element.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLAGREEMENTTEXT$26, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblAgreementText" element
     */
    public XmlString xgetLblAgreementText()
    {
        // No element is created here; a null result leaves the document unchanged.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLAGREEMENTTEXT$26, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblAgreementText" element
     */
    public void setLblAgreementText(String lblAgreementText)
    {
        // The lookup comes before the add, which is what keeps a second call from leaving two
        // lblAgreementText elements.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLAGREEMENTTEXT$26, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLAGREEMENTTEXT$26);
            }
            target.setStringValue(lblAgreementText);
        }
    }
    
    /**
     * Sets (as xml) the "lblAgreementText" element
     */
    public void xsetLblAgreementText(XmlString lblAgreementText)
    {
        // Mirrors setLblAgreementText, taking the new content from an XmlString.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLAGREEMENTTEXT$26, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLAGREEMENTTEXT$26);
            }
            target.set(lblAgreementText);
        }
    }
    
    /**
     * Gets the "lblPage" element
     */
    public String getLblPage()
    {
        // Returns null when no lblPage child exists; callers building page captions need to handle
        // that case.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPAGE$28, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPage" element
     */
    public XmlString xgetLblPage()
    {
        // Returns the lblPage node or null, unchanged by this method.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPAGE$28, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPage" element
     */
    public void setLblPage(String lblPage)
    {
        // First call on a report without lblPage appends the element; later calls rewrite that
        // same element.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPAGE$28, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPAGE$28);
            }
            target.setStringValue(lblPage);
        }
    }
    
    /**
     * Sets (as xml) the "lblPage" element
     */
    public void xsetLblPage(XmlString lblPage)
    {
        // Find-or-add for lblPage, filled from an XmlString.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPAGE$28, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPAGE$28);
            }
            target.set(lblPage);
        }
    }
    
    /**
     * Gets the "lblPageOf" element
     */
    public String getLblPageOf()
    {
        // lblPageOf is looked up by its own QName, so it is independent of lblPage even when both
        // are used in one caption.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPAGEOF$30, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPageOf" element
     */
    public XmlString xgetLblPageOf()
    {
        // The node is found at index 0; no exception is raised when it is missing.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPAGEOF$30, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPageOf" element
     */
    public void setLblPageOf(String lblPageOf)
    {
        // Writes text into the first lblPageOf element, appending it only if absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPAGEOF$30, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPAGEOF$30);
            }
            target.setStringValue(lblPageOf);
        }
    }
    
    /**
     * Sets (as xml) the "lblPageOf" element
     */
    public void xsetLblPageOf(XmlString lblPageOf)
    {
        // Takes an XmlString and applies it with set() to the found or new lblPageOf node.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPAGEOF$30, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPAGEOF$30);
            }
            target.set(lblPageOf);
        }
    }
    
    /**
     * Gets the "lblFor" element
     */
    public String getLblFor()
    {
        // Reads the first lblFor child as text, or null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLFOR$32, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblFor" element
     */
    public XmlString xgetLblFor()
    {
        // Returns the raw node at index 0, null if absent.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLFOR$32, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblFor" element
     */
    public void setLblFor(String lblFor)
    {
        // All three steps run inside the lock, so the check for an existing lblFor and the append
        // cannot be split by another thread.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLFOR$32, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLFOR$32);
            }
            target.setStringValue(lblFor);
        }
    }
    
    /**
     * Sets (as xml) the "lblFor" element
     */
    public void xsetLblFor(XmlString lblFor)
    {
        // Same structure as setLblFor with an XmlString argument applied through set().
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLFOR$32, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLFOR$32);
            }
            target.set(lblFor);
        }
    }
    
    /**
     * Gets the "lblNumberOfParcelsShort" element
     */
    public String getLblNumberOfParcelsShort()
    {
        // lblNumberOfParcelsShort is a text label; the parcel count itself sits in the
        // numberOfParcels pair, not here.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLNUMBEROFPARCELSSHORT$34, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblNumberOfParcelsShort" element
     */
    public XmlString xgetLblNumberOfParcelsShort()
    {
        // Returns the stored XmlString for lblNumberOfParcelsShort, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLNUMBEROFPARCELSSHORT$34, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblNumberOfParcelsShort" element
     */
    public void setLblNumberOfParcelsShort(String lblNumberOfParcelsShort)
    {
        // Creates the label element on demand and writes the given text into it.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLNUMBEROFPARCELSSHORT$34, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLNUMBEROFPARCELSSHORT$34);
            }
            target.setStringValue(lblNumberOfParcelsShort);
        }
    }
    
    /**
     * Sets (as xml) the "lblNumberOfParcelsShort" element
     */
    public void xsetLblNumberOfParcelsShort(XmlString lblNumberOfParcelsShort)
    {
        // Applies an XmlString's content to the first lblNumberOfParcelsShort node, creating it if
        // needed.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLNUMBEROFPARCELSSHORT$34, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLNUMBEROFPARCELSSHORT$34);
            }
            target.set(lblNumberOfParcelsShort);
        }
    }
    
    /**
     * Gets the "numberOfShipments" element
     */
    public ReportLabelValuePair getNumberOfShipments()
    {
        // Returns the first numberOfShipments pair or null; the value is a ReportLabelValuePair,
        // not an int.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(NUMBEROFSHIPMENTS$36, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "numberOfShipments" element
     */
    public void setNumberOfShipments(ReportLabelValuePair numberOfShipments)
    {
        // Fills the existing numberOfShipments element if there is one, so its position among the
        // report's children does not change.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(NUMBEROFSHIPMENTS$36, 0);
            if (target == null)
            {
                target = (ReportLabelValuePair)get_store().add_element_user(NUMBEROFSHIPMENTS$36);
            }
            target.set(numberOfShipments);
        }
    }
    
    /**
     * Appends and returns a new empty "numberOfShipments" element
     */
    public ReportLabelValuePair addNewNumberOfShipments()
    {
        // Adds a new empty numberOfShipments after any existing ones, so with one already present
        // the new node is the second and getNumberOfShipments still returns the first.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().add_element_user(NUMBEROFSHIPMENTS$36);
            return target;
        }
    }
    
    /**
     * Gets the "numberOfParcels" element
     */
    public ReportLabelValuePair getNumberOfParcels()
    {
        // Reads numberOfParcels at index 0 as a ReportLabelValuePair; absent gives null.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(NUMBEROFPARCELS$38, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "numberOfParcels" element
     */
    public void setNumberOfParcels(ReportLabelValuePair numberOfParcels)
    {
        // Find, add when missing, then set, all under one lock.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(NUMBEROFPARCELS$38, 0);
            if (target == null)
            {
                target = (ReportLabelValuePair)get_store().add_element_user(NUMBEROFPARCELS$38);
            }
            target.set(numberOfParcels);
        }
    }
    
    /**
     * Appends and returns a new empty "numberOfParcels" element
     */
    public ReportLabelValuePair addNewNumberOfParcels()
    {
        // Returns the newly appended empty pair for the caller to fill.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().add_element_user(NUMBEROFPARCELS$38);
            return target;
        }
    }
    
    /**
     * Gets the "weight" element
     */
    public ReportLabelValuePair getWeight()
    {
        // weight is read as a ReportLabelValuePair; no numeric conversion happens here.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(WEIGHT$40, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "weight" element
     */
    public void setWeight(ReportLabelValuePair weight)
    {
        // The first weight element's content is replaced by the argument's; a missing one is
        // appended first.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().find_element_user(WEIGHT$40, 0);
            if (target == null)
            {
                target = (ReportLabelValuePair)get_store().add_element_user(WEIGHT$40);
            }
            target.set(weight);
        }
    }
    
    /**
     * Appends and returns a new empty "weight" element
     */
    public ReportLabelValuePair addNewWeight()
    {
        // Appends a new empty weight even if one exists.
        synchronized (monitor())
        {
            check_orphaned();
            ReportLabelValuePair target = null;
            target = (ReportLabelValuePair)get_store().add_element_user(WEIGHT$40);
            return target;
        }
    }
    
    /**
     * Gets the "lblCourier" element
     */
    public String getLblCourier()
    {
        // Reads lblCourier as text from the first matching child.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCOURIER$42, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblCourier" element
     */
    public XmlString xgetLblCourier()
    {
        // Null if no lblCourier child exists; otherwise the node itself.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCOURIER$42, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblCourier" element
     */
    public void setLblCourier(String lblCourier)
    {
        // Writes the courier label text, adding the element the first time.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCOURIER$42, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLCOURIER$42);
            }
            target.setStringValue(lblCourier);
        }
    }
    
    /**
     * Sets (as xml) the "lblCourier" element
     */
    public void xsetLblCourier(XmlString lblCourier)
    {
        // XmlString variant of setLblCourier.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCOURIER$42, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLCOURIER$42);
            }
            target.set(lblCourier);
        }
    }
    
    /**
     * Gets the "lblRouteForDelivery" element
     */
    public String getLblRouteForDelivery()
    {
        // Returns the first lblRouteForDelivery text or null.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLROUTEFORDELIVERY$44, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblRouteForDelivery" element
     */
    public XmlString xgetLblRouteForDelivery()
    {
        // The node at index 0 is returned as found, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLROUTEFORDELIVERY$44, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblRouteForDelivery" element
     */
    public void setLblRouteForDelivery(String lblRouteForDelivery)
    {
        // Keeps one lblRouteForDelivery element across repeated calls when at most one existed
        // before.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLROUTEFORDELIVERY$44, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLROUTEFORDELIVERY$44);
            }
            target.setStringValue(lblRouteForDelivery);
        }
    }
    
    /**
     * Sets (as xml) the "lblRouteForDelivery" element
     */
    public void xsetLblRouteForDelivery(XmlString lblRouteForDelivery)
    {
        // check_orphaned runs before any lookup, so a detached report fails before the store is
        // touched.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLROUTEFORDELIVERY$44, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLROUTEFORDELIVERY$44);
            }
            target.set(lblRouteForDelivery);
        }
    }
    
    /**
     * Gets the "lblPositions" element
     */
    public String getLblPositions()
    {
        // Reads lblPositions as text; absence gives null rather than an empty string.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPOSITIONS$46, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPositions" element
     */
    public XmlString xgetLblPositions()
    {
        // Returns the lblPositions node so callers can inspect it without converting to String.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPOSITIONS$46, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPositions" element
     */
    public void setLblPositions(String lblPositions)
    {
        // On a report with no lblPositions child, the first call appends one; later calls only
        // rewrite its text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPOSITIONS$46, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPOSITIONS$46);
            }
            target.setStringValue(lblPositions);
        }
    }
    
    /**
     * Sets (as xml) the "lblPositions" element
     */
    public void xsetLblPositions(XmlString lblPositions)
    {
        // Assigns an XmlString's content to the first lblPositions node via set().
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPOSITIONS$46, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPOSITIONS$46);
            }
            target.set(lblPositions);
        }
    }
    
    /**
     * Gets the "lblShipmentReceivedProperly" element
     */
    public String getLblShipmentReceivedProperly()
    {
        // Reads the first lblShipmentReceivedProperly child as text, null when missing.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSHIPMENTRECEIVEDPROPERLY$48, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblShipmentReceivedProperly" element
     */
    public XmlString xgetLblShipmentReceivedProperly()
    {
        // Returns the stored node or null; nothing is created.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSHIPMENTRECEIVEDPROPERLY$48, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblShipmentReceivedProperly" element
     */
    public void setLblShipmentReceivedProperly(String lblShipmentReceivedProperly)
    {
        // Writes the given text into the first matching element, appending one only when there is
        // none.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSHIPMENTRECEIVEDPROPERLY$48, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLSHIPMENTRECEIVEDPROPERLY$48);
            }
            target.setStringValue(lblShipmentReceivedProperly);
        }
    }
    
    /**
     * Sets (as xml) the "lblShipmentReceivedProperly" element
     */
    public void xsetLblShipmentReceivedProperly(XmlString lblShipmentReceivedProperly)
    {
        // XmlString-based setter with the same find-or-add sequence.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSHIPMENTRECEIVEDPROPERLY$48, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLSHIPMENTRECEIVEDPROPERLY$48);
            }
            target.set(lblShipmentReceivedProperly);
        }
    }
    
    /**
     * Gets the "lblOrdinalNr" element
     */
    public String getLblOrdinalNr()
    {
        // lblOrdinalNr is a text label like the others; null means absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLORDINALNR$50, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblOrdinalNr" element
     */
    public XmlString xgetLblOrdinalNr()
    {
        // Hands back the lblOrdinalNr node found at index 0.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLORDINALNR$50, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblOrdinalNr" element
     */
    public void setLblOrdinalNr(String lblOrdinalNr)
    {
        // find_element_user at index 0 before add_element_user is what stops this setter from
        // adding duplicates.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLORDINALNR$50, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLORDINALNR$50);
            }
            target.setStringValue(lblOrdinalNr);
        }
    }
    
    /**
     * Sets (as xml) the "lblOrdinalNr" element
     */
    public void xsetLblOrdinalNr(XmlString lblOrdinalNr)
    {
        // Find-or-add, then set() from the given XmlString.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLORDINALNR$50, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLORDINALNR$50);
            }
            target.set(lblOrdinalNr);
        }
    }
    
    /**
     * Gets the "lblReferenceNumbers" element
     */
    public String getLblReferenceNumbers()
    {
        // lblReferenceNumbers is a separate element from the three numbered reference labels that
        // follow.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENUMBERS$52, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNumbers" element
     */
    public XmlString xgetLblReferenceNumbers()
    {
        // Returns the node or null for lblReferenceNumbers.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENUMBERS$52, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNumbers" element
     */
    public void setLblReferenceNumbers(String lblReferenceNumbers)
    {
        // Updates or creates the lblReferenceNumbers element under the document lock.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENUMBERS$52, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENUMBERS$52);
            }
            target.setStringValue(lblReferenceNumbers);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNumbers" element
     */
    public void xsetLblReferenceNumbers(XmlString lblReferenceNumbers)
    {
        // Same as setLblReferenceNumbers with an XmlString argument.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENUMBERS$52, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENUMBERS$52);
            }
            target.set(lblReferenceNumbers);
        }
    }
    
    /**
     * Gets the "lblReferenceNr1" element
     */
    public String getLblReferenceNr1()
    {
        // lblReferenceNr1, 2 and 3 each have their own QName, so reading one never returns
        // another's text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR1$54, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNr1" element
     */
    public XmlString xgetLblReferenceNr1()
    {
        // Node for lblReferenceNr1, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR1$54, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNr1" element
     */
    public void setLblReferenceNr1(String lblReferenceNr1)
    {
        // Writes lblReferenceNr1 text, adding the element if missing.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR1$54, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENR1$54);
            }
            target.setStringValue(lblReferenceNr1);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNr1" element
     */
    public void xsetLblReferenceNr1(XmlString lblReferenceNr1)
    {
        // XmlString counterpart for lblReferenceNr1.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR1$54, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENR1$54);
            }
            target.set(lblReferenceNr1);
        }
    }
    
    /**
     * Gets the "lblReferenceNr2" element
     */
    public String getLblReferenceNr2()
    {
        // Reads the first lblReferenceNr2 child as text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR2$56, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNr2" element
     */
    public XmlString xgetLblReferenceNr2()
    {
        // Returns the lblReferenceNr2 node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR2$56, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNr2" element
     */
    public void setLblReferenceNr2(String lblReferenceNr2)
    {
        // Find at index 0, append when missing, then set the text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR2$56, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENR2$56);
            }
            target.setStringValue(lblReferenceNr2);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNr2" element
     */
    public void xsetLblReferenceNr2(XmlString lblReferenceNr2)
    {
        // Applies an XmlString to lblReferenceNr2.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR2$56, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENR2$56);
            }
            target.set(lblReferenceNr2);
        }
    }
    
    /**
     * Gets the "lblReferenceNr3" element
     */
    public String getLblReferenceNr3()
    {
        // Reads the first lblReferenceNr3 child as text, null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR3$58, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNr3" element
     */
    public XmlString xgetLblReferenceNr3()
    {
        // Returns the lblReferenceNr3 node unchanged.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR3$58, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNr3" element
     */
    public void setLblReferenceNr3(String lblReferenceNr3)
    {
        // Creates lblReferenceNr3 on first use; subsequent calls rewrite it.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR3$58, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENR3$58);
            }
            target.setStringValue(lblReferenceNr3);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNr3" element
     */
    public void xsetLblReferenceNr3(XmlString lblReferenceNr3)
    {
        // XmlString variant for lblReferenceNr3.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR3$58, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENR3$58);
            }
            target.set(lblReferenceNr3);
        }
    }
    
    /**
     * Gets the "lblReferenceNr1Short" element
     */
    public String getLblReferenceNr1Short()
    {
        // The Short labels are stored apart from the full ones, so setting lblReferenceNr1 leaves
        // lblReferenceNr1Short untouched and vice versa.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR1SHORT$60, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNr1Short" element
     */
    public XmlString xgetLblReferenceNr1Short()
    {
        // Node for lblReferenceNr1Short, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR1SHORT$60, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNr1Short" element
     */
    public void setLblReferenceNr1Short(String lblReferenceNr1Short)
    {
        // Writes the short label text, appending the element when none exists.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR1SHORT$60, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENR1SHORT$60);
            }
            target.setStringValue(lblReferenceNr1Short);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNr1Short" element
     */
    public void xsetLblReferenceNr1Short(XmlString lblReferenceNr1Short)
    {
        // XmlString variant for lblReferenceNr1Short.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR1SHORT$60, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENR1SHORT$60);
            }
            target.set(lblReferenceNr1Short);
        }
    }
    
    /**
     * Gets the "lblReferenceNr2Short" element
     */
    public String getLblReferenceNr2Short()
    {
        // Reads lblReferenceNr2Short at index 0 as text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR2SHORT$62, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNr2Short" element
     */
    public XmlString xgetLblReferenceNr2Short()
    {
        // Returns the lblReferenceNr2Short node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR2SHORT$62, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNr2Short" element
     */
    public void setLblReferenceNr2Short(String lblReferenceNr2Short)
    {
        // Find-or-add then setStringValue, all inside one lock.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR2SHORT$62, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENR2SHORT$62);
            }
            target.setStringValue(lblReferenceNr2Short);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNr2Short" element
     */
    public void xsetLblReferenceNr2Short(XmlString lblReferenceNr2Short)
    {
        // Applies an XmlString to the first lblReferenceNr2Short node.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR2SHORT$62, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENR2SHORT$62);
            }
            target.set(lblReferenceNr2Short);
        }
    }
    
    /**
     * Gets the "lblReferenceNr3Short" element
     */
    public String getLblReferenceNr3Short()
    {
        // Reads lblReferenceNr3Short at index 0; absent yields null.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR3SHORT$64, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReferenceNr3Short" element
     */
    public XmlString xgetLblReferenceNr3Short()
    {
        // Returns the stored lblReferenceNr3Short node.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR3SHORT$64, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReferenceNr3Short" element
     */
    public void setLblReferenceNr3Short(String lblReferenceNr3Short)
    {
        // Adds the element only when missing, then writes the text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREFERENCENR3SHORT$64, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREFERENCENR3SHORT$64);
            }
            target.setStringValue(lblReferenceNr3Short);
        }
    }
    
    /**
     * Sets (as xml) the "lblReferenceNr3Short" element
     */
    public void xsetLblReferenceNr3Short(XmlString lblReferenceNr3Short)
    {
        // XmlString counterpart for lblReferenceNr3Short.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREFERENCENR3SHORT$64, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREFERENCENR3SHORT$64);
            }
            target.set(lblReferenceNr3Short);
        }
    }
    
    /**
     * Gets the "lblSender" element
     */
    public String getLblSender()
    {
        // Reads the first lblSender child as text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSENDER$66, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblSender" element
     */
    public XmlString xgetLblSender()
    {
        // Node for lblSender, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSENDER$66, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblSender" element
     */
    public void setLblSender(String lblSender)
    {
        // Updates the first lblSender element, creating it on first use.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSENDER$66, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLSENDER$66);
            }
            target.setStringValue(lblSender);
        }
    }
    
    /**
     * Sets (as xml) the "lblSender" element
     */
    public void xsetLblSender(XmlString lblSender)
    {
        // XmlString variant for lblSender.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSENDER$66, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLSENDER$66);
            }
            target.set(lblSender);
        }
    }
    
    /**
     * Gets the "lblContactPerson" element
     */
    public String getLblContactPerson()
    {
        // lblContactPerson and lblContactPersonShort are separate elements with separate
        // accessors.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCONTACTPERSON$68, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblContactPerson" element
     */
    public XmlString xgetLblContactPerson()
    {
        // Returns the lblContactPerson node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCONTACTPERSON$68, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblContactPerson" element
     */
    public void setLblContactPerson(String lblContactPerson)
    {
        // Writes contact-person label text with the usual find-or-add.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCONTACTPERSON$68, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLCONTACTPERSON$68);
            }
            target.setStringValue(lblContactPerson);
        }
    }
    
    /**
     * Sets (as xml) the "lblContactPerson" element
     */
    public void xsetLblContactPerson(XmlString lblContactPerson)
    {
        // XmlString variant for lblContactPerson.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCONTACTPERSON$68, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLCONTACTPERSON$68);
            }
            target.set(lblContactPerson);
        }
    }
    
    /**
     * Gets the "lblContactPersonShort" element
     */
    public String getLblContactPersonShort()
    {
        // Reads lblContactPersonShort as text, null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCONTACTPERSONSHORT$70, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblContactPersonShort" element
     */
    public XmlString xgetLblContactPersonShort()
    {
        // Node for lblContactPersonShort.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCONTACTPERSONSHORT$70, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblContactPersonShort" element
     */
    public void setLblContactPersonShort(String lblContactPersonShort)
    {
        // Creates the element when missing and sets its text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCONTACTPERSONSHORT$70, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLCONTACTPERSONSHORT$70);
            }
            target.setStringValue(lblContactPersonShort);
        }
    }
    
    /**
     * Sets (as xml) the "lblContactPersonShort" element
     */
    public void xsetLblContactPersonShort(XmlString lblContactPersonShort)
    {
        // Applies an XmlString to lblContactPersonShort.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCONTACTPERSONSHORT$70, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLCONTACTPERSONSHORT$70);
            }
            target.set(lblContactPersonShort);
        }
    }
    
    /**
     * Gets the "lblReceiver" element
     */
    public String getLblReceiver()
    {
        // Reads lblReceiver as text from the first matching child.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLRECEIVER$72, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblReceiver" element
     */
    public XmlString xgetLblReceiver()
    {
        // Returns the lblReceiver node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLRECEIVER$72, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblReceiver" element
     */
    public void setLblReceiver(String lblReceiver)
    {
        // Writes the receiver label, appending the element only when none exists.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLRECEIVER$72, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLRECEIVER$72);
            }
            target.setStringValue(lblReceiver);
        }
    }
    
    /**
     * Sets (as xml) the "lblReceiver" element
     */
    public void xsetLblReceiver(XmlString lblReceiver)
    {
        // XmlString variant for lblReceiver.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLRECEIVER$72, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLRECEIVER$72);
            }
            target.set(lblReceiver);
        }
    }
    
    /**
     * Gets the "lblAddress" element
     */
    public String getLblAddress()
    {
        // Reads lblAddress as text; null means absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLADDRESS$74, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblAddress" element
     */
    public XmlString xgetLblAddress()
    {
        // Node for lblAddress, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLADDRESS$74, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblAddress" element
     */
    public void setLblAddress(String lblAddress)
    {
        // Find-or-add then set for lblAddress.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLADDRESS$74, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLADDRESS$74);
            }
            target.setStringValue(lblAddress);
        }
    }
    
    /**
     * Sets (as xml) the "lblAddress" element
     */
    public void xsetLblAddress(XmlString lblAddress)
    {
        // XmlString variant for lblAddress.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLADDRESS$74, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLADDRESS$74);
            }
            target.set(lblAddress);
        }
    }
    
    /**
     * Gets the "lblCity" element
     */
    public String getLblCity()
    {
        // Reads lblCity at index 0 as text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCITY$76, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblCity" element
     */
    public XmlString xgetLblCity()
    {
        // Returns the lblCity node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCITY$76, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblCity" element
     */
    public void setLblCity(String lblCity)
    {
        // Adds lblCity when missing, then writes its text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCITY$76, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLCITY$76);
            }
            target.setStringValue(lblCity);
        }
    }
    
    /**
     * Sets (as xml) the "lblCity" element
     */
    public void xsetLblCity(XmlString lblCity)
    {
        // XmlString variant for lblCity.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCITY$76, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLCITY$76);
            }
            target.set(lblCity);
        }
    }
    
    /**
     * Gets the "lblPhone" element
     */
    public String getLblPhone()
    {
        // Reads lblPhone as text, or null if absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPHONE$78, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPhone" element
     */
    public XmlString xgetLblPhone()
    {
        // Node for lblPhone.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPHONE$78, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPhone" element
     */
    public void setLblPhone(String lblPhone)
    {
        // Writes the phone label text into the first lblPhone element, appending one if needed.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPHONE$78, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPHONE$78);
            }
            target.setStringValue(lblPhone);
        }
    }
    
    /**
     * Sets (as xml) the "lblPhone" element
     */
    public void xsetLblPhone(XmlString lblPhone)
    {
        // XmlString variant for lblPhone.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPHONE$78, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPHONE$78);
            }
            target.set(lblPhone);
        }
    }
    
    /**
     * Gets the "lblPostalCode" element
     */
    public String getLblPostalCode()
    {
        // lblPostalCode is separate from lblPostalCodeAndCity; each has its own QName and
        // accessors.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPOSTALCODE$80, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPostalCode" element
     */
    public XmlString xgetLblPostalCode()
    {
        // Returns the lblPostalCode node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPOSTALCODE$80, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPostalCode" element
     */
    public void setLblPostalCode(String lblPostalCode)
    {
        // Find-or-add then set for lblPostalCode.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPOSTALCODE$80, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPOSTALCODE$80);
            }
            target.setStringValue(lblPostalCode);
        }
    }
    
    /**
     * Sets (as xml) the "lblPostalCode" element
     */
    public void xsetLblPostalCode(XmlString lblPostalCode)
    {
        // XmlString variant for lblPostalCode.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPOSTALCODE$80, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPOSTALCODE$80);
            }
            target.set(lblPostalCode);
        }
    }
    
    /**
     * Gets the "lblPostalCodeAndCity" element
     */
    public String getLblPostalCodeAndCity()
    {
        // Reads the combined lblPostalCodeAndCity label as one text value.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPOSTALCODEANDCITY$82, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPostalCodeAndCity" element
     */
    public XmlString xgetLblPostalCodeAndCity()
    {
        // Node for lblPostalCodeAndCity, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPOSTALCODEANDCITY$82, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPostalCodeAndCity" element
     */
    public void setLblPostalCodeAndCity(String lblPostalCodeAndCity)
    {
        // Writes the combined label; lblPostalCode and lblCity are not touched.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPOSTALCODEANDCITY$82, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPOSTALCODEANDCITY$82);
            }
            target.setStringValue(lblPostalCodeAndCity);
        }
    }
    
    /**
     * Sets (as xml) the "lblPostalCodeAndCity" element
     */
    public void xsetLblPostalCodeAndCity(XmlString lblPostalCodeAndCity)
    {
        // XmlString variant for lblPostalCodeAndCity.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPOSTALCODEANDCITY$82, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPOSTALCODEANDCITY$82);
            }
            target.set(lblPostalCodeAndCity);
        }
    }
    
    /**
     * Gets the "lblRemark" element
     */
    public String getLblRemark()
    {
        // Reads the general lblRemark label; the pickup and delivery remark labels below are
        // separate elements.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREMARK$84, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblRemark" element
     */
    public XmlString xgetLblRemark()
    {
        // Returns the lblRemark node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREMARK$84, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblRemark" element
     */
    public void setLblRemark(String lblRemark)
    {
        // Adds lblRemark on first use and sets its text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLREMARK$84, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLREMARK$84);
            }
            target.setStringValue(lblRemark);
        }
    }
    
    /**
     * Sets (as xml) the "lblRemark" element
     */
    public void xsetLblRemark(XmlString lblRemark)
    {
        // XmlString variant for lblRemark.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLREMARK$84, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLREMARK$84);
            }
            target.set(lblRemark);
        }
    }
    
    /**
     * Gets the "lblCashOnDeliveryValue" element
     */
    public String getLblCashOnDeliveryValue()
    {
        // Returns the lblCashOnDeliveryValue label as text; it is a caption, not an amount.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCASHONDELIVERYVALUE$86, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblCashOnDeliveryValue" element
     */
    public XmlString xgetLblCashOnDeliveryValue()
    {
        // Node for lblCashOnDeliveryValue, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCASHONDELIVERYVALUE$86, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblCashOnDeliveryValue" element
     */
    public void setLblCashOnDeliveryValue(String lblCashOnDeliveryValue)
    {
        // Find-or-add then setStringValue for the cash-on-delivery label.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLCASHONDELIVERYVALUE$86, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLCASHONDELIVERYVALUE$86);
            }
            target.setStringValue(lblCashOnDeliveryValue);
        }
    }
    
    /**
     * Sets (as xml) the "lblCashOnDeliveryValue" element
     */
    public void xsetLblCashOnDeliveryValue(XmlString lblCashOnDeliveryValue)
    {
        // XmlString variant for lblCashOnDeliveryValue.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLCASHONDELIVERYVALUE$86, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLCASHONDELIVERYVALUE$86);
            }
            target.set(lblCashOnDeliveryValue);
        }
    }
    
    /**
     * Gets the "lblInsuranceValue" element
     */
    public String getLblInsuranceValue()
    {
        // Reads lblInsuranceValue as caption text, null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLINSURANCEVALUE$88, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblInsuranceValue" element
     */
    public XmlString xgetLblInsuranceValue()
    {
        // Returns the lblInsuranceValue node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLINSURANCEVALUE$88, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblInsuranceValue" element
     */
    public void setLblInsuranceValue(String lblInsuranceValue)
    {
        // Writes the insurance label, creating the element if missing.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLINSURANCEVALUE$88, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLINSURANCEVALUE$88);
            }
            target.setStringValue(lblInsuranceValue);
        }
    }
    
    /**
     * Sets (as xml) the "lblInsuranceValue" element
     */
    public void xsetLblInsuranceValue(XmlString lblInsuranceValue)
    {
        // XmlString variant for lblInsuranceValue.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLINSURANCEVALUE$88, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLINSURANCEVALUE$88);
            }
            target.set(lblInsuranceValue);
        }
    }
    
    /**
     * Gets the "lblBillBaseType" element
     */
    public String getLblBillBaseType()
    {
        // Reads lblBillBaseType as text at index 0.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLBILLBASETYPE$90, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblBillBaseType" element
     */
    public XmlString xgetLblBillBaseType()
    {
        // Node for lblBillBaseType, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLBILLBASETYPE$90, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblBillBaseType" element
     */
    public void setLblBillBaseType(String lblBillBaseType)
    {
        // Find-or-add then set for lblBillBaseType.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLBILLBASETYPE$90, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLBILLBASETYPE$90);
            }
            target.setStringValue(lblBillBaseType);
        }
    }
    
    /**
     * Sets (as xml) the "lblBillBaseType" element
     */
    public void xsetLblBillBaseType(XmlString lblBillBaseType)
    {
        // XmlString variant for lblBillBaseType.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLBILLBASETYPE$90, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLBILLBASETYPE$90);
            }
            target.set(lblBillBaseType);
        }
    }
    
    /**
     * Gets the "lblParcelNumber" element
     */
    public String getLblParcelNumber()
    {
        // lblParcelNumber (singular) and lblParcelsNumbers (plural) are two different elements;
        // these accessors use the singular one.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPARCELNUMBER$92, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblParcelNumber" element
     */
    public XmlString xgetLblParcelNumber()
    {
        // Returns the lblParcelNumber node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPARCELNUMBER$92, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblParcelNumber" element
     */
    public void setLblParcelNumber(String lblParcelNumber)
    {
        // Writes lblParcelNumber text with the usual find-or-add.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPARCELNUMBER$92, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPARCELNUMBER$92);
            }
            target.setStringValue(lblParcelNumber);
        }
    }
    
    /**
     * Sets (as xml) the "lblParcelNumber" element
     */
    public void xsetLblParcelNumber(XmlString lblParcelNumber)
    {
        // XmlString variant for lblParcelNumber.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPARCELNUMBER$92, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPARCELNUMBER$92);
            }
            target.set(lblParcelNumber);
        }
    }
    
    /**
     * Gets the "lblParcelsNumbers" element
     */
    public String getLblParcelsNumbers()
    {
        // Reads the plural lblParcelsNumbers label, separate from lblParcelNumber.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPARCELSNUMBERS$94, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblParcelsNumbers" element
     */
    public XmlString xgetLblParcelsNumbers()
    {
        // Node for lblParcelsNumbers, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPARCELSNUMBERS$94, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblParcelsNumbers" element
     */
    public void setLblParcelsNumbers(String lblParcelsNumbers)
    {
        // Creates lblParcelsNumbers when missing and sets its text.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPARCELSNUMBERS$94, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPARCELSNUMBERS$94);
            }
            target.setStringValue(lblParcelsNumbers);
        }
    }
    
    /**
     * Sets (as xml) the "lblParcelsNumbers" element
     */
    public void xsetLblParcelsNumbers(XmlString lblParcelsNumbers)
    {
        // XmlString variant for lblParcelsNumbers.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPARCELSNUMBERS$94, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPARCELSNUMBERS$94);
            }
            target.set(lblParcelsNumbers);
        }
    }
    
    /**
     * Gets the "lblServices" element
     */
    public String getLblServices()
    {
        // Reads lblServices as text, null when absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSERVICES$96, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblServices" element
     */
    public XmlString xgetLblServices()
    {
        // Returns the lblServices node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSERVICES$96, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblServices" element
     */
    public void setLblServices(String lblServices)
    {
        // Find-or-add then set for lblServices.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLSERVICES$96, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLSERVICES$96);
            }
            target.setStringValue(lblServices);
        }
    }
    
    /**
     * Sets (as xml) the "lblServices" element
     */
    public void xsetLblServices(XmlString lblServices)
    {
        // XmlString variant for lblServices.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLSERVICES$96, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLSERVICES$96);
            }
            target.set(lblServices);
        }
    }
    
    /**
     * Gets the "lblPickupRemark" element
     */
    public String getLblPickupRemark()
    {
        // Reads lblPickupRemark; it is independent of lblRemark and lblDeliveryRemark.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPICKUPREMARK$98, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblPickupRemark" element
     */
    public XmlString xgetLblPickupRemark()
    {
        // Node for lblPickupRemark, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPICKUPREMARK$98, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblPickupRemark" element
     */
    public void setLblPickupRemark(String lblPickupRemark)
    {
        // Writes the pickup remark label, appending it when absent.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLPICKUPREMARK$98, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLPICKUPREMARK$98);
            }
            target.setStringValue(lblPickupRemark);
        }
    }
    
    /**
     * Sets (as xml) the "lblPickupRemark" element
     */
    public void xsetLblPickupRemark(XmlString lblPickupRemark)
    {
        // XmlString variant for lblPickupRemark.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLPICKUPREMARK$98, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLPICKUPREMARK$98);
            }
            target.set(lblPickupRemark);
        }
    }
    
    /**
     * Gets the "lblDeliveryRemark" element
     */
    public String getLblDeliveryRemark()
    {
        // Reads lblDeliveryRemark as text at index 0.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLDELIVERYREMARK$100, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "lblDeliveryRemark" element
     */
    public XmlString xgetLblDeliveryRemark()
    {
        // Returns the lblDeliveryRemark node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLDELIVERYREMARK$100, 0);
            return target;
        }
    }
    
    /**
     * Sets the "lblDeliveryRemark" element
     */
    public void setLblDeliveryRemark(String lblDeliveryRemark)
    {
        // Find-or-add then set for lblDeliveryRemark.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(LBLDELIVERYREMARK$100, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(LBLDELIVERYREMARK$100);
            }
            target.setStringValue(lblDeliveryRemark);
        }
    }
    
    /**
     * Sets (as xml) the "lblDeliveryRemark" element
     */
    public void xsetLblDeliveryRemark(XmlString lblDeliveryRemark)
    {
        // XmlString variant for lblDeliveryRemark.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(LBLDELIVERYREMARK$100, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(LBLDELIVERYREMARK$100);
            }
            target.set(lblDeliveryRemark);
        }
    }
    
    /**
     * Gets the "printLicenseeLogoOnLabel" element
     */
    public boolean getPrintLicenseeLogoOnLabel()
    {
        // Reads printLicenseeLogoOnLabel as a boolean from the first matching child.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTLICENSEELOGOONLABEL$102, 0);
            if (target == null)
            {
                // Absent reads as false, so the label logo stays off unless the element is present
                // and true.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "printLicenseeLogoOnLabel" element
     */
    public XmlBoolean xgetPrintLicenseeLogoOnLabel()
    {
        // Returns the XmlBoolean node, which lets a caller distinguish absent (null) from an
        // explicit false.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(PRINTLICENSEELOGOONLABEL$102, 0);
            return target;
        }
    }
    
    /**
     * Sets the "printLicenseeLogoOnLabel" element
     */
    public void setPrintLicenseeLogoOnLabel(boolean printLicenseeLogoOnLabel)
    {
        // Writes the flag into the first element, appending it when none exists.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTLICENSEELOGOONLABEL$102, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(PRINTLICENSEELOGOONLABEL$102);
            }
            target.setBooleanValue(printLicenseeLogoOnLabel);
        }
    }
    
    /**
     * Sets (as xml) the "printLicenseeLogoOnLabel" element
     */
    public void xsetPrintLicenseeLogoOnLabel(XmlBoolean printLicenseeLogoOnLabel)
    {
        // XmlBoolean variant, applying the argument through set().
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(PRINTLICENSEELOGOONLABEL$102, 0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_element_user(PRINTLICENSEELOGOONLABEL$102);
            }
            target.set(printLicenseeLogoOnLabel);
        }
    }
    
    /**
     * Gets the "printLicenseeLogoOnReport" element
     */
    public boolean getPrintLicenseeLogoOnReport()
    {
        // Reads the report-logo flag separately from the label-logo flag; each has its own
        // element.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTLICENSEELOGOONREPORT$104, 0);
            if (target == null)
            {
                // Absent reads as false, the same fallback as the other flags here.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "printLicenseeLogoOnReport" element
     */
    public XmlBoolean xgetPrintLicenseeLogoOnReport()
    {
        // Node for printLicenseeLogoOnReport, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(PRINTLICENSEELOGOONREPORT$104, 0);
            return target;
        }
    }
    
    /**
     * Sets the "printLicenseeLogoOnReport" element
     */
    public void setPrintLicenseeLogoOnReport(boolean printLicenseeLogoOnReport)
    {
        // Find-or-add then setBooleanValue for the report-logo flag.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTLICENSEELOGOONREPORT$104, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(PRINTLICENSEELOGOONREPORT$104);
            }
            target.setBooleanValue(printLicenseeLogoOnReport);
        }
    }
    
    /**
     * Sets (as xml) the "printLicenseeLogoOnReport" element
     */
    public void xsetPrintLicenseeLogoOnReport(XmlBoolean printLicenseeLogoOnReport)
    {
        // XmlBoolean variant for printLicenseeLogoOnReport.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(PRINTLICENSEELOGOONREPORT$104, 0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_element_user(PRINTLICENSEELOGOONREPORT$104);
            }
            target.set(printLicenseeLogoOnReport);
        }
    }
    
    /**
     * Gets the "printLabelsRotationDegrees" element
     */
    public int getPrintLabelsRotationDegrees()
    {
        // Reads printLabelsRotationDegrees as an int from the first matching child.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTLABELSROTATIONDEGREES$106, 0);
            if (target == null)
            {
                // Absent gives 0, which the caller cannot tell apart from an explicit rotation of
                // 0; xgetPrintLabelsRotationDegrees returns null for the absent case.
                return 0;
            }
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "printLabelsRotationDegrees" element
     */
    public XmlInt xgetPrintLabelsRotationDegrees()
    {
        // Returns the XmlInt node, or null when the rotation element is missing.
        synchronized (monitor())
        {
            check_orphaned();
            XmlInt target = null;
            target = (XmlInt)get_store().find_element_user(PRINTLABELSROTATIONDEGREES$106, 0);
            return target;
        }
    }
    
    /**
     * Sets the "printLabelsRotationDegrees" element
     */
    public void setPrintLabelsRotationDegrees(int printLabelsRotationDegrees)
    {
        // No range check is made here: any int, for example 45 or -90, is written as given.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTLABELSROTATIONDEGREES$106, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(PRINTLABELSROTATIONDEGREES$106);
            }
            target.setIntValue(printLabelsRotationDegrees);
        }
    }
    
    /**
     * Sets (as xml) the "printLabelsRotationDegrees" element
     */
    public void xsetPrintLabelsRotationDegrees(XmlInt printLabelsRotationDegrees)
    {
        // XmlInt variant, applying the argument with set() to the found or new node.
        synchronized (monitor())
        {
            check_orphaned();
            XmlInt target = null;
            target = (XmlInt)get_store().find_element_user(PRINTLABELSROTATIONDEGREES$106, 0);
            if (target == null)
            {
                target = (XmlInt)get_store().add_element_user(PRINTLABELSROTATIONDEGREES$106);
            }
            target.set(printLabelsRotationDegrees);
        }
    }
    
    /**
     * Gets the "printVehicleInfo" element
     */
    public boolean getPrintVehicleInfo()
    {
        // Reads printVehicleInfo as a boolean; absent reads as false.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTVEHICLEINFO$108, 0);
            if (target == null)
            {
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "printVehicleInfo" element
     */
    public XmlBoolean xgetPrintVehicleInfo()
    {
        // Node for printVehicleInfo, or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(PRINTVEHICLEINFO$108, 0);
            return target;
        }
    }
    
    /**
     * Sets the "printVehicleInfo" element
     */
    public void setPrintVehicleInfo(boolean printVehicleInfo)
    {
        // Writes the flag; vehicleInfo text is not changed by this call.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(PRINTVEHICLEINFO$108, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(PRINTVEHICLEINFO$108);
            }
            target.setBooleanValue(printVehicleInfo);
        }
    }
    
    /**
     * Sets (as xml) the "printVehicleInfo" element
     */
    public void xsetPrintVehicleInfo(XmlBoolean printVehicleInfo)
    {
        // XmlBoolean variant for printVehicleInfo.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(PRINTVEHICLEINFO$108, 0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_element_user(PRINTVEHICLEINFO$108);
            }
            target.set(printVehicleInfo);
        }
    }
    
    /**
     * Gets the "vehicleInfo" element
     */
    public String getVehicleInfo()
    {
        // Reads vehicleInfo as text; its presence does not depend on printVehicleInfo in this
        // class.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(VEHICLEINFO$110, 0);
            if (target == null)
            {
                return null;
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) the "vehicleInfo" element
     */
    public XmlString xgetVehicleInfo()
    {
        // Returns the vehicleInfo node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(VEHICLEINFO$110, 0);
            return target;
        }
    }
    
    /**
     * Sets the "vehicleInfo" element
     */
    public void setVehicleInfo(String vehicleInfo)
    {
        // Find-or-add then setStringValue for vehicleInfo.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(VEHICLEINFO$110, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(VEHICLEINFO$110);
            }
            target.setStringValue(vehicleInfo);
        }
    }
    
    /**
     * Sets (as xml) the "vehicleInfo" element
     */
    public void xsetVehicleInfo(XmlString vehicleInfo)
    {
        // XmlString variant for vehicleInfo.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(VEHICLEINFO$110, 0);
            if (target == null)
            {
                target = (XmlString)get_store().add_element_user(VEHICLEINFO$110);
            }
            target.set(vehicleInfo);
        }
    }
    
    /**
     * Gets the "shipmentsInfo" element
     */
    public ShipmentsInfo getShipmentsInfo()
    {
        // Returns the first shipmentsInfo child as ShipmentsInfo, or null; the result is the live
        // node.
        synchronized (monitor())
        {
            check_orphaned();
            ShipmentsInfo target = null;
            target = (ShipmentsInfo)get_store().find_element_user(SHIPMENTSINFO$112, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "shipmentsInfo" element
     */
    public void setShipmentsInfo(ShipmentsInfo shipmentsInfo)
    {
        // Fills the first shipmentsInfo from the argument's content, appending an element when
        // none exists.
        synchronized (monitor())
        {
            check_orphaned();
            ShipmentsInfo target = null;
            target = (ShipmentsInfo)get_store().find_element_user(SHIPMENTSINFO$112, 0);
            if (target == null)
            {
                target = (ShipmentsInfo)get_store().add_element_user(SHIPMENTSINFO$112);
            }
            target.set(shipmentsInfo);
        }
    }
    
    /**
     * Appends and returns a new empty "shipmentsInfo" element
     */
    public ShipmentsInfo addNewShipmentsInfo()
    {
        // Appends a new empty shipmentsInfo regardless of existing ones and returns it for
        // filling.
        synchronized (monitor())
        {
            check_orphaned();
            ShipmentsInfo target = null;
            target = (ShipmentsInfo)get_store().add_element_user(SHIPMENTSINFO$112);
            return target;
        }
    }
    
    /**
     * Gets the "stickersInfo" element
     */
    public StickersInfo getStickersInfo()
    {
        // Returns the first stickersInfo child as StickersInfo, or null.
        synchronized (monitor())
        {
            check_orphaned();
            StickersInfo target = null;
            target = (StickersInfo)get_store().find_element_user(STICKERSINFO$114, 0);
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "stickersInfo" element
     */
    public void setStickersInfo(StickersInfo stickersInfo)
    {
        // Find-or-add then set() for stickersInfo, all under the document lock.
        synchronized (monitor())
        {
            check_orphaned();
            StickersInfo target = null;
            target = (StickersInfo)get_store().find_element_user(STICKERSINFO$114, 0);
            if (target == null)
            {
                target = (StickersInfo)get_store().add_element_user(STICKERSINFO$114);
            }
            target.set(stickersInfo);
        }
    }
    
    /**
     * Appends and returns a new empty "stickersInfo" element
     */
    public StickersInfo addNewStickersInfo()
    {
        // Always appends; after a setStickersInfo call this adds a second stickersInfo element.
        synchronized (monitor())
        {
            check_orphaned();
            StickersInfo target = null;
            target = (StickersInfo)get_store().add_element_user(STICKERSINFO$114);
            return target;
        }
    }
    
    /**
     * Gets the "startingPageNumber" element
     */
    public int getStartingPageNumber()
    {
        // Reads startingPageNumber as an int at index 0.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(STARTINGPAGENUMBER$116, 0);
            if (target == null)
            {
                // Absent gives 0, so page numbering built on this value starts from 0 unless the
                // element is written.
                return 0;
            }
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "startingPageNumber" element
     */
    public XmlInt xgetStartingPageNumber()
    {
        // Returns the XmlInt node, or null when startingPageNumber is missing.
        synchronized (monitor())
        {
            check_orphaned();
            XmlInt target = null;
            target = (XmlInt)get_store().find_element_user(STARTINGPAGENUMBER$116, 0);
            return target;
        }
    }
    
    /**
     * Sets the "startingPageNumber" element
     */
    public void setStartingPageNumber(int startingPageNumber)
    {
        // Writes the page number into the first element, creating it if needed.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(STARTINGPAGENUMBER$116, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(STARTINGPAGENUMBER$116);
            }
            target.setIntValue(startingPageNumber);
        }
    }
    
    /**
     * Sets (as xml) the "startingPageNumber" element
     */
    public void xsetStartingPageNumber(XmlInt startingPageNumber)
    {
        // XmlInt variant for startingPageNumber.
        synchronized (monitor())
        {
            check_orphaned();
            XmlInt target = null;
            target = (XmlInt)get_store().find_element_user(STARTINGPAGENUMBER$116, 0);
            if (target == null)
            {
                target = (XmlInt)get_store().add_element_user(STARTINGPAGENUMBER$116);
            }
            target.set(startingPageNumber);
        }
    }
    
    /**
     * Gets the "cifPartCount" element
     */
    public int getCifPartCount()
    {
        // Reads cifPartCount as stored; it is not computed from the cifPart elements.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(CIFPARTCOUNT$118, 0);
            if (target == null)
            {
                // Absent gives 0 even if cifPart elements exist, because this reads only the
                // cifPartCount element.
                return 0;
            }
            return target.getIntValue();
        }
    }
    
    /**
     * Gets (as xml) the "cifPartCount" element
     */
    public XmlInt xgetCifPartCount()
    {
        // Returns the cifPartCount node or null.
        synchronized (monitor())
        {
            check_orphaned();
            XmlInt target = null;
            target = (XmlInt)get_store().find_element_user(CIFPARTCOUNT$118, 0);
            return target;
        }
    }
    
    /**
     * Sets the "cifPartCount" element
     */
    public void setCifPartCount(int cifPartCount)
    {
        // Stores the given number only; no cifPart elements are added or removed to match it.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(CIFPARTCOUNT$118, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(CIFPARTCOUNT$118);
            }
            target.setIntValue(cifPartCount);
        }
    }
    
    /**
     * Sets (as xml) the "cifPartCount" element
     */
    public void xsetCifPartCount(XmlInt cifPartCount)
    {
        // XmlInt variant for cifPartCount.
        synchronized (monitor())
        {
            check_orphaned();
            XmlInt target = null;
            target = (XmlInt)get_store().find_element_user(CIFPARTCOUNT$118, 0);
            if (target == null)
            {
                target = (XmlInt)get_store().add_element_user(CIFPARTCOUNT$118);
            }
            target.set(cifPartCount);
        }
    }
    
    /**
     * Gets array of all "cifPart" elements
     */
    public String[] getCifPartArray()
    {
        // Collects every cifPart child in document order, then converts each to text; with none
        // present the result is a zero-length array.
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(CIFPART$120, targetList);
            String[] result = new String[targetList.size()];
            // len is read once from the list that also sized the array, so every slot of result is
            // filled.
            for (int i = 0, len = targetList.size() ; i < len ; i++)
                result[i] = ((SimpleValue)targetList.get(i)).getStringValue();
            return result;
        }
    }
    
    /**
     * Gets ith "cifPart" element
     */
    public String getCifPartArray(int i)
    {
        // Indexing is zero-based: with three cifPart elements, i = 2 reads the last and i = 3
        // finds nothing.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(CIFPART$120, i);
            if (target == null)
            {
                // Unlike the single-element getters, a missing index throws here instead of
                // returning null.
                throw new IndexOutOfBoundsException();
            }
            return target.getStringValue();
        }
    }
    
    /**
     * Gets (as xml) array of all "cifPart" elements
     */
    public XmlString[] xgetCifPartArray()
    {
        // Returns the XmlString nodes themselves, in document order, rather than their text.
        synchronized (monitor())
        {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(CIFPART$120, targetList);
            XmlString[] result = new XmlString[targetList.size()];
            // toArray fills the pre-sized XmlString array, which is what gets returned.
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * Gets (as xml) ith "cifPart" element
     */
    public XmlString xgetCifPartArray(int i)
    {
        // Node at index i; any index with no element, including a negative one reaching this
        // check, throws.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(CIFPART$120, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    /**
     * Returns number of "cifPart" element
     */
    public int sizeOfCifPartArray()
    {
        // Counts cifPart children directly in the store; cifPartCount is not read, so the two
        // values can differ.
        synchronized (monitor())
        {
            check_orphaned();
            return get_store().count_elements(CIFPART$120);
        }
    }
    
    /**
     * Sets array of all "cifPart" element
     */
    public void setCifPartArray(String[] cifPartArray)
    {
        // arraySetterHelper replaces the run of cifPart elements with the array's values, so four
        // existing parts set from a two-item array leave two.
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(cifPartArray, CIFPART$120);
        }
    }
    
    /**
     * Sets ith "cifPart" element
     */
    public void setCifPartArray(int i, String cifPart)
    {
        // Overwrites an existing element only; i must be below sizeOfCifPartArray(), so this
        // cannot grow the list.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(CIFPART$120, i);
            if (target == null)
            {
                // Thrown before any write, so a bad index leaves all cifPart elements unchanged.
                throw new IndexOutOfBoundsException();
            }
            target.setStringValue(cifPart);
        }
    }
    
    /**
     * Sets (as xml) array of all "cifPart" element
     */
    public void xsetCifPartArray(XmlString[]cifPartArray)
    {
        // Same whole-array replacement as setCifPartArray, taking XmlString values.
        synchronized (monitor())
        {
            check_orphaned();
            arraySetterHelper(cifPartArray, CIFPART$120);
        }
    }
    
    /**
     * Sets (as xml) ith "cifPart" element
     */
    public void xsetCifPartArray(int i, XmlString cifPart)
    {
        // The element at i receives the content of the given XmlString; an index with no element
        // throws first.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().find_element_user(CIFPART$120, i);
            if (target == null)
            {
                throw new IndexOutOfBoundsException();
            }
            target.set(cifPart);
        }
    }
    
    /**
     * Inserts the value as the ith "cifPart" element
     */
    public void insertCifPart(int i, String cifPart)
    {
        // insert_element_user puts the new element before the current ith one: with parts [a, b],
        // insertCifPart(1, "x") gives [a, x, b].
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target =
                (SimpleValue)get_store().insert_element_user(CIFPART$120, i);
            // The new element is created empty by the insert and only then gets its text.
            target.setStringValue(cifPart);
        }
    }
    
    /**
     * Appends the value as the last "cifPart" element
     */
    public void addCifPart(String cifPart)
    {
        // Appends after the last part: [a, b] becomes [a, b, c] after addCifPart("c").
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().add_element_user(CIFPART$120);
            target.setStringValue(cifPart);
        }
    }
    
    /**
     * Inserts and returns a new empty value (as xml) as the ith "cifPart" element
     */
    public XmlString insertNewCifPart(int i)
    {
        // Like insertCifPart but returns the new empty node for the caller to fill.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().insert_element_user(CIFPART$120, i);
            return target;
        }
    }
    
    /**
     * Appends and returns a new empty value (as xml) as the last "cifPart" element
     */
    public XmlString addNewCifPart()
    {
        // Appends an empty cifPart and returns it; sizeOfCifPartArray grows by one.
        synchronized (monitor())
        {
            check_orphaned();
            XmlString target = null;
            target = (XmlString)get_store().add_element_user(CIFPART$120);
            return target;
        }
    }
    
    /**
     * Removes the ith "cifPart" element
     */
    public void removeCifPart(int i)
    {
        // Later elements shift down after removal: from [a, b, c], removeCifPart(0) leaves [b, c],
        // so a loop removing several by index should run from the highest index down.
        synchronized (monitor())
        {
            check_orphaned();
            get_store().remove_element(CIFPART$120, i);
        }
    }
    
    /**
     * Gets the "documentSectionLast" element
     */
    public boolean getDocumentSectionLast()
    {
        // Reads documentSectionLast as a boolean from the first matching child.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(DOCUMENTSECTIONLAST$122, 0);
            if (target == null)
            {
                // Absent reads as false, the same as an explicit false.
                return false;
            }
            return target.getBooleanValue();
        }
    }
    
    /**
     * Gets (as xml) the "documentSectionLast" element
     */
    public XmlBoolean xgetDocumentSectionLast()
    {
        // Node for documentSectionLast, or null when missing.
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(DOCUMENTSECTIONLAST$122, 0);
            return target;
        }
    }
    
    /**
     * Sets the "documentSectionLast" element
     */
    public void setDocumentSectionLast(boolean documentSectionLast)
    {
        // Find-or-add then setBooleanValue, all inside one lock.
        synchronized (monitor())
        {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue)get_store().find_element_user(DOCUMENTSECTIONLAST$122, 0);
            if (target == null)
            {
                target = (SimpleValue)get_store().add_element_user(DOCUMENTSECTIONLAST$122);
            }
            target.setBooleanValue(documentSectionLast);
        }
    }
    
    /**
     * Sets (as xml) the "documentSectionLast" element
     */
    public void xsetDocumentSectionLast(XmlBoolean documentSectionLast)
    {
        // XmlBoolean variant, applying the argument to the found or new node with set().
        synchronized (monitor())
        {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean)get_store().find_element_user(DOCUMENTSECTIONLAST$122, 0);
            if (target == null)
            {
                target = (XmlBoolean)get_store().add_element_user(DOCUMENTSECTIONLAST$122);
            }
            target.set(documentSectionLast);
        }
    }
}
