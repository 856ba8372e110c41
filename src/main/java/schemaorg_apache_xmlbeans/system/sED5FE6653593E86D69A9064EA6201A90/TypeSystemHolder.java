/*
 * Builds one schema type system once, at class initialization, by reflectively constructing the
 * XMLBeans implementation class and passing it this holder's Class. The holderClass and classClass
 * fields lazily cache Class lookups, and any loading failure becomes an unchecked exception.
 */
package schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder {
    /**
     * Runs during static initialization, so a RuntimeException from loadTypeSystem makes class
     * initialization fail.
     */
    public static final SchemaTypeSystem typeSystem = TypeSystemHolder.loadTypeSystem();
    /**
     * Has no initializer, so the value stored while typeSystem initializes is not reset
     * afterwards.
     */
    static Class holderClass;
    static Class classClass;

    private TypeSystemHolder() {
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Rethrows as an Error, keeping the cause, so callers need not handle a checked
            // exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    // Instantiates the compiled schema type system reflectively, using this holder's class loader.
    private static final SchemaTypeSystem loadTypeSystem() {
        try {
            // Resolves through the holder's class loader and runs the class's static initializers.
            Class<?> clazz = Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, (holderClass == null ? (TypeSystemHolder.holderClass = TypeSystemHolder.classForName("schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90.TypeSystemHolder")) : holderClass).getClassLoader());
            return (SchemaTypeSystem)clazz.getConstructor(classClass == null ? (classClass = TypeSystemHolder.classForName("java.lang.Class")) : classClass).newInstance(holderClass == null ? (holderClass = TypeSystemHolder.classForName("schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90.TypeSystemHolder")) : holderClass);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", classNotFoundException);
        }
        catch (Exception exception) {
            // Catches any other reflective failure, such as a missing Class constructor.
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl (" + exception.toString() + "): is the version of xbean.jar correct?", exception);
        }
    }
}
