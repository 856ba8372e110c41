/*
 * Builds the XMLBeans schema type system once, when the class is initialized, and exposes it
 * through the public static typeSystem field. loadTypeSystem finds SchemaTypeSystemImpl through
 * this holder's own class loader and reflectively calls its constructor that takes a Class,
 * passing the holder class itself. The holderClass and classClass fields cache Class lookups
 * lazily: each is looked up on first use and then reused.
 */
package schemaorg_apache_xmlbeans.system.s767E0DF3722FC4B150C09556B49DC7CB;

import java.lang.reflect.Constructor;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder {
    /**
     * This initializer runs before anything else in the class touches holderClass or classClass,
     * so both are still null here and loadTypeSystem fills them in.
     */
    public final static SchemaTypeSystem typeSystem = loadTypeSystem();
    static Class holderClass;
    static Class classClass;

    private TypeSystemHolder () { }

    private static final SchemaTypeSystem loadTypeSystem() {

        try
        {
            // Using this class's loader rather than the caller's ties the implementation to the
            // same class path that loaded the holder.
            Class stsiFactoryClass = Class.forName( "org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, (holderClass == null ? (holderClass = classForName("schemaorg_apache_xmlbeans.system.s767E0DF3722FC4B150C09556B49DC7CB.TypeSystemHolder")) : holderClass ).getClassLoader() );
            Constructor stsiCtr = stsiFactoryClass.getConstructor( new Class[] { classClass == null ? (classClass = classForName("java.lang.Class")) : classClass});
            return (SchemaTypeSystem)stsiCtr.newInstance( new Object[] { holderClass == null ? (holderClass = classForName("schemaorg_apache_xmlbeans.system.s767E0DF3722FC4B150C09556B49DC7CB.TypeSystemHolder")) : holderClass } );
        }
        catch (ClassNotFoundException e)
        {
                // Thrown when the implementation class itself cannot be found.
                throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", e);
        }
        catch (Exception e)
        {
                // Covers any other reflective failure, such as a missing constructor or an
                // exception raised inside it.
                throw new RuntimeException( "Could not instantiate SchemaTypeSystemImpl (" + e.toString() + "): is the version of xbean.jar correct?", e);
        }
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Wrapping in NoClassDefFoundError turns the checked exception into an Error, which
            // passes through both catch blocks in loadTypeSystem instead of being rewrapped.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
