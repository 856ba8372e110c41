/*
 * Exposes the repeated "group" child elements of a configuration record stored in an XMLBeans
 * document. Every method takes the shared monitor() lock and calls check_orphaned() before it
 * touches get_store(), so reads and writes on the same document are serialized. Indexes are
 * positions among the "group" children only, in document order.
 */
package e10.impl;

import e10.EobdIntegratorConfiguration;
import e10.EobdIntegratorGroup;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

public class EobdIntegratorConfigurationImpl extends AbstractRecordTypeImpl implements EobdIntegratorConfiguration {
    private static final long serialVersionUID = 1L;
    
    public EobdIntegratorConfigurationImpl(SchemaType sType) {
        super(sType);
    }
    
    /**
     * Key for every store lookup in this class; namespace "e10" with local name "group".
     */
    private static final QName GROUP = new QName("e10", "group");
    
    /**
     * Copies all current group children into a new array, so later store changes do not resize it;
     * with no groups the result is an empty array, never null.
     */
    public EobdIntegratorGroup[] getGroupArray() {
        synchronized (monitor()) {
            check_orphaned();
            List targetList = new ArrayList();
            get_store().find_all_element_users(GROUP, targetList);
            EobdIntegratorGroup[] result = new EobdIntegratorGroup[targetList.size()];
            targetList.toArray(result);
            return result;
        }
    }
    
    /**
     * The store returns null for an index with no group, e.g. i = 3 when only three groups exist,
     * and that null becomes an IndexOutOfBoundsException.
     */
    public EobdIntegratorGroup getGroupArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            EobdIntegratorGroup target = null;
            target = (EobdIntegratorGroup)get_store().find_element_user(GROUP, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }
    
    public int sizeOfGroupArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(GROUP);
        }
    }
    
    /**
     * The whole array goes to the inherited arraySetterHelper, so the call works on the full set
     * of group children at once rather than one index.
     */
    public void setGroupArray(EobdIntegratorGroup[] groupArray) {
        synchronized (monitor()) {
            check_orphaned();
            arraySetterHelper(groupArray, GROUP);
        }
    }
    
    /**
     * Copies the argument's content into the existing element at i via set(), so no element is
     * added and i must already exist.
     */
    public void setGroupArray(int i, EobdIntegratorGroup group) {
        synchronized (monitor()) {
            check_orphaned();
            EobdIntegratorGroup target = null;
            target = (EobdIntegratorGroup)get_store().find_element_user(GROUP, i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            target.set(group);
        }
    }
    
    /**
     * Inserts a fresh empty group at position i and returns it for filling in; groups from i
     * onward move up one index.
     */
    public EobdIntegratorGroup insertNewGroup(int i) {
        synchronized (monitor()) {
            check_orphaned();
            EobdIntegratorGroup target = null;
            target = (EobdIntegratorGroup)get_store().insert_element_user(GROUP, i);
            return target;
        }
    }
    
    /**
     * Appends an empty group after the existing ones and returns it.
     */
    public EobdIntegratorGroup addNewGroup() {
        synchronized (monitor()) {
            check_orphaned();
            EobdIntegratorGroup target = null;
            target = (EobdIntegratorGroup)get_store().add_element_user(GROUP);
            return target;
        }
    }
    
    public void removeGroup(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(GROUP, i);
        }
    }
}
