/*
 * Reads and writes the single-valued child elements of a packet record in an XMLBeans document: a
 * flag, a weight, several strings and two date-time values. Each element has four accessors that
 * share one pattern: a plain getter, an x-getter returning the typed XML node, a plain setter and
 * an x-setter. All of them lock monitor(), call check_orphaned() first, and look only at index 0
 * of the element's name in get_store(). Setters create the element on first use, so a packet
 * starts with none of these children until something is set.
 */
package e10.impl;

import e10.Packet;

import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlDateTime;
import org.apache.xmlbeans.XmlDouble;
import org.apache.xmlbeans.XmlString;

/**
 * Every accessor here depends on the lock, the check_orphaned() call and the store supplied by the
 * superclass chain.
 */
public class PacketImpl extends AbstractOrderableRecordTypeImpl implements Packet {
    private static final long serialVersionUID = 1L;

    public PacketImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Each QName keys one child element in namespace "e10"; the local names must match the element
     * names in the XML exactly, or lookups find nothing and setters create new, differently named
     * elements.
     */
    private static final QName INVALIDATED = new QName("e10", "invalidated");
    private static final QName WEIGHT = new QName("e10", "weight");
    private static final QName GLOBALORDINALNR = new QName("e10", "globalOrdinalNr");
    private static final QName TRACKINGCODECOMPLETE = new QName("e10", "trackingCodeComplete");
    private static final QName TRACKINGCODEBASE = new QName("e10", "trackingCodeBase");
    private static final QName MULTIFUNCTIONALCODE = new QName("e10", "multifunctionalCode");
    private static final QName PRINTTIMESTAMP = new QName("e10", "printTimestamp");
    private static final QName REFERENCE1 = new QName("e10", "reference1");
    private static final QName REFERENCE2 = new QName("e10", "reference2");
    private static final QName REFERENCE3 = new QName("e10", "reference3");
    private static final QName TTDELYDATE = new QName("e10", "tt_DelyDate");
    private static final QName TTSTATUSCODE = new QName("e10", "tt_StatusCode");
    private static final QName TTSTATUSDESCRIPTION = new QName("e10", "tt_StatusDescription");

    /**
     * A missing element reads as false, so false here can mean either absent or explicitly false;
     * xgetInvalidated() tells the two apart.
     */
    public boolean getInvalidated() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(INVALIDATED, 0);
            if (target == null) {
                return false;
            }
            return target.getBooleanValue();
        }
    }

    /**
     * Returns the typed node itself, or null when the element is absent; changes made through the
     * returned node land in this packet's document.
     */
    public XmlBoolean xgetInvalidated() {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_element_user(INVALIDATED, 0);
            return target;
        }
    }

    /**
     * Find-or-create: the first call appends the element through add_element_user, and later calls
     * find it at index 0 and overwrite it, so repeated calls never add a second element.
     */
    public void setInvalidated(boolean invalidated) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(INVALIDATED, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(INVALIDATED);
            }
            target.setBooleanValue(invalidated);
        }
    }

    /**
     * Same find-or-create step as setInvalidated, but the value is copied from another XmlBoolean
     * with set() instead of from a Java boolean.
     */
    public void xsetInvalidated(XmlBoolean invalidated) {
        synchronized (monitor()) {
            check_orphaned();
            XmlBoolean target = null;
            target = (XmlBoolean) get_store().find_element_user(INVALIDATED, 0);
            if (target == null) {
                target = (XmlBoolean) get_store().add_element_user(INVALIDATED);
            }
            target.set(invalidated);
        }
    }

    /**
     * Absent weight reads as 0.0, so a real weight of zero and a missing one look the same here.
     */
    public double getWeight() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(WEIGHT, 0);
            if (target == null) {
                return 0.0d;
            }
            return target.getDoubleValue();
        }
    }

    /**
     * Null when no weight element exists; unlike getWeight, absence stays visible.
     */
    public XmlDouble xgetWeight() {
        synchronized (monitor()) {
            check_orphaned();
            XmlDouble target = null;
            target = (XmlDouble) get_store().find_element_user(WEIGHT, 0);
            return target;
        }
    }

    /**
     * Example: with no weight element, setWeight(2.5) finds null, appends one and stores 2.5; a
     * later setWeight(3.0) finds that element at index 0 and replaces 2.5, leaving a single
     * element.
     */
    public void setWeight(double weight) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(WEIGHT, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(WEIGHT);
            }
            target.setDoubleValue(weight);
        }
    }

    /**
     * Copies the content of the given XmlDouble into the existing or newly added weight element.
     */
    public void xsetWeight(XmlDouble weight) {
        synchronized (monitor()) {
            check_orphaned();
            XmlDouble target = null;
            target = (XmlDouble) get_store().find_element_user(WEIGHT, 0);
            if (target == null) {
                target = (XmlDouble) get_store().add_element_user(WEIGHT);
            }
            target.set(weight);
        }
    }

    /**
     * Null means the element is absent, which differs from the empty string an empty element would
     * give.
     */
    public String getGlobalOrdinalNr() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(GLOBALORDINALNR, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Typed node or null; only the first element with this name is ever consulted.
     */
    public XmlString xgetGlobalOrdinalNr() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(GLOBALORDINALNR, 0);
            return target;
        }
    }

    /**
     * Creates the element if needed, then writes the string into it.
     */
    public void setGlobalOrdinalNr(String globalOrdinalNr) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(GLOBALORDINALNR, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(GLOBALORDINALNR);
            }
            target.setStringValue(globalOrdinalNr);
        }
    }

    /**
     * Copies another XmlString's content into this packet's element, adding the element first when
     * it is missing.
     */
    public void xsetGlobalOrdinalNr(XmlString globalOrdinalNr) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(GLOBALORDINALNR, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(GLOBALORDINALNR);
            }
            target.set(globalOrdinalNr);
        }
    }

    /**
     * Returns null for a missing element rather than an empty string.
     */
    public String getTrackingCodeComplete() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TRACKINGCODECOMPLETE, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Gives the typed node so callers can check presence or act on the XML node directly.
     */
    public XmlString xgetTrackingCodeComplete() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TRACKINGCODECOMPLETE, 0);
            return target;
        }
    }

    /**
     * Find-or-create on index 0, then store the string.
     */
    public void setTrackingCodeComplete(String trackingCodeComplete) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TRACKINGCODECOMPLETE, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(TRACKINGCODECOMPLETE);
            }
            target.setStringValue(trackingCodeComplete);
        }
    }

    /**
     * Like setTrackingCodeComplete, but the source is an XmlString copied with set().
     */
    public void xsetTrackingCodeComplete(XmlString trackingCodeComplete) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TRACKINGCODECOMPLETE, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(TRACKINGCODECOMPLETE);
            }
            target.set(trackingCodeComplete);
        }
    }

    /**
     * Null when absent, otherwise the element's text.
     */
    public String getTrackingCodeBase() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TRACKINGCODEBASE, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Null when the element is absent.
     */
    public XmlString xgetTrackingCodeBase() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TRACKINGCODEBASE, 0);
            return target;
        }
    }

    /**
     * Adds the element only on the first write; later writes replace its text.
     */
    public void setTrackingCodeBase(String trackingCodeBase) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TRACKINGCODEBASE, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(TRACKINGCODEBASE);
            }
            target.setStringValue(trackingCodeBase);
        }
    }

    /**
     * Copies from the given XmlString into the existing or newly added element.
     */
    public void xsetTrackingCodeBase(XmlString trackingCodeBase) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TRACKINGCODEBASE, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(TRACKINGCODEBASE);
            }
            target.set(trackingCodeBase);
        }
    }

    /**
     * Reads index 0 only; null if no such element.
     */
    public String getMultifunctionalCode() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(MULTIFUNCTIONALCODE, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Typed access to the same element; null signals absence.
     */
    public XmlString xgetMultifunctionalCode() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(MULTIFUNCTIONALCODE, 0);
            return target;
        }
    }

    /**
     * Find-or-create, then assign the string value.
     */
    public void setMultifunctionalCode(String multifunctionalCode) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(MULTIFUNCTIONALCODE, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(MULTIFUNCTIONALCODE);
            }
            target.setStringValue(multifunctionalCode);
        }
    }

    /**
     * Copies the given XmlString's content after ensuring the element exists.
     */
    public void xsetMultifunctionalCode(XmlString multifunctionalCode) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(MULTIFUNCTIONALCODE, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(MULTIFUNCTIONALCODE);
            }
            target.set(multifunctionalCode);
        }
    }

    /**
     * The element is read as a date-time and returned as a Calendar; null when absent.
     */
    public Calendar getPrintTimestamp() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(PRINTTIMESTAMP, 0);
            if (target == null) {
                return null;
            }
            return target.getCalendarValue();
        }
    }

    /**
     * Returns the XmlDateTime node or null, letting callers see the raw XML value and whether it
     * exists.
     */
    public XmlDateTime xgetPrintTimestamp() {
        synchronized (monitor()) {
            check_orphaned();
            XmlDateTime target = null;
            target = (XmlDateTime) get_store().find_element_user(PRINTTIMESTAMP, 0);
            return target;
        }
    }

    /**
     * Creates the element on first use, then stores the Calendar as its date-time content.
     */
    public void setPrintTimestamp(Calendar printTimestamp) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(PRINTTIMESTAMP, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(PRINTTIMESTAMP);
            }
            target.setCalendarValue(printTimestamp);
        }
    }

    /**
     * Copies another XmlDateTime into this element, adding the element first if missing.
     */
    public void xsetPrintTimestamp(XmlDateTime printTimestamp) {
        synchronized (monitor()) {
            check_orphaned();
            XmlDateTime target = null;
            target = (XmlDateTime) get_store().find_element_user(PRINTTIMESTAMP, 0);
            if (target == null) {
                target = (XmlDateTime) get_store().add_element_user(PRINTTIMESTAMP);
            }
            target.set(printTimestamp);
        }
    }

    /**
     * Null when absent, otherwise the first matching element's text.
     */
    public String getReference1() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(REFERENCE1, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Typed node for the first element of this name, or null.
     */
    public XmlString xgetReference1() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(REFERENCE1, 0);
            return target;
        }
    }

    /**
     * Find-or-create on index 0, then set the text.
     */
    public void setReference1(String reference1) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(REFERENCE1, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(REFERENCE1);
            }
            target.setStringValue(reference1);
        }
    }

    /**
     * Copies from the given XmlString, creating the element if needed.
     */
    public void xsetReference1(XmlString reference1) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(REFERENCE1, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(REFERENCE1);
            }
            target.set(reference1);
        }
    }

    /**
     * Same read rule as getReference1, but keyed by REFERENCE2.
     */
    public String getReference2() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(REFERENCE2, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Null if the element is missing.
     */
    public XmlString xgetReference2() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(REFERENCE2, 0);
            return target;
        }
    }

    /**
     * Writes the text, adding the element the first time.
     */
    public void setReference2(String reference2) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(REFERENCE2, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(REFERENCE2);
            }
            target.setStringValue(reference2);
        }
    }

    /**
     * Copies the given XmlString's content into the element after find-or-create.
     */
    public void xsetReference2(XmlString reference2) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(REFERENCE2, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(REFERENCE2);
            }
            target.set(reference2);
        }
    }

    /**
     * Null when absent; only index 0 is read.
     */
    public String getReference3() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(REFERENCE3, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Typed node or null.
     */
    public XmlString xgetReference3() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(REFERENCE3, 0);
            return target;
        }
    }

    /**
     * Find-or-create, then store the string.
     */
    public void setReference3(String reference3) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(REFERENCE3, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(REFERENCE3);
            }
            target.setStringValue(reference3);
        }
    }

    /**
     * Copies from an XmlString, adding the element when missing.
     */
    public void xsetReference3(XmlString reference3) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(REFERENCE3, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(REFERENCE3);
            }
            target.set(reference3);
        }
    }

    /**
     * Reads the element as a date-time Calendar, or null if it is missing.
     */
    public Calendar getTtDelyDate() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TTDELYDATE, 0);
            if (target == null) {
                return null;
            }
            return target.getCalendarValue();
        }
    }

    /**
     * XmlDateTime node or null, so absence can be checked without conversion.
     */
    public XmlDateTime xgetTtDelyDate() {
        synchronized (monitor()) {
            check_orphaned();
            XmlDateTime target = null;
            target = (XmlDateTime) get_store().find_element_user(TTDELYDATE, 0);
            return target;
        }
    }

    /**
     * Adds the element on first write, then stores the Calendar value in it.
     */
    public void setTtDelyDate(Calendar ttDelyDate) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TTDELYDATE, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(TTDELYDATE);
            }
            target.setCalendarValue(ttDelyDate);
        }
    }

    /**
     * Copies another XmlDateTime's content after ensuring the element exists.
     */
    public void xsetTtDelyDate(XmlDateTime ttDelyDate) {
        synchronized (monitor()) {
            check_orphaned();
            XmlDateTime target = null;
            target = (XmlDateTime) get_store().find_element_user(TTDELYDATE, 0);
            if (target == null) {
                target = (XmlDateTime) get_store().add_element_user(TTDELYDATE);
            }
            target.set(ttDelyDate);
        }
    }

    /**
     * Null means the element is absent.
     */
    public String getTtStatusCode() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TTSTATUSCODE, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Typed node for index 0, or null.
     */
    public XmlString xgetTtStatusCode() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TTSTATUSCODE, 0);
            return target;
        }
    }

    /**
     * Find-or-create, then assign the text.
     */
    public void setTtStatusCode(String ttStatusCode) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TTSTATUSCODE, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(TTSTATUSCODE);
            }
            target.setStringValue(ttStatusCode);
        }
    }

    /**
     * Copies the given XmlString, creating the element when needed.
     */
    public void xsetTtStatusCode(XmlString ttStatusCode) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TTSTATUSCODE, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(TTSTATUSCODE);
            }
            target.set(ttStatusCode);
        }
    }

    /**
     * Null when the element is absent, otherwise its text.
     */
    public String getTtStatusDescription() {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TTSTATUSDESCRIPTION, 0);
            if (target == null) {
                return null;
            }
            return target.getStringValue();
        }
    }

    /**
     * Typed node or null; the same element that the string getter reads.
     */
    public XmlString xgetTtStatusDescription() {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TTSTATUSDESCRIPTION, 0);
            return target;
        }
    }

    /**
     * Adds the element on first use, then replaces its text on every call.
     */
    public void setTtStatusDescription(String ttStatusDescription) {
        synchronized (monitor()) {
            check_orphaned();
            SimpleValue target = null;
            target = (SimpleValue) get_store().find_element_user(TTSTATUSDESCRIPTION, 0);
            if (target == null) {
                target = (SimpleValue) get_store().add_element_user(TTSTATUSDESCRIPTION);
            }
            target.setStringValue(ttStatusDescription);
        }
    }

    /**
     * Copies another XmlString's content into this element, adding the element first when none
     * exists.
     */
    public void xsetTtStatusDescription(XmlString ttStatusDescription) {
        synchronized (monitor()) {
            check_orphaned();
            XmlString target = null;
            target = (XmlString) get_store().find_element_user(TTSTATUSDESCRIPTION, 0);
            if (target == null) {
                target = (XmlString) get_store().add_element_user(TTSTATUSDESCRIPTION);
            }
            target.set(ttStatusDescription);
        }
    }
}
