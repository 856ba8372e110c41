/*
 * Builds one schema type system when the class initializes and exposes it through a public static
 * field. The implementation class is found by name and given this holder class as its constructor
 * argument; any failure becomes a RuntimeException.
 */
package schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627;

public class TypeSystemHolder {
    /**
     * An exception from loadTypeSystem here fails class initialization, surfacing as
     * ExceptionInInitializerError.
     */
    public static final org.apache.xmlbeans.SchemaTypeSystem typeSystem = loadTypeSystem();
    private TypeSystemHolder() { }
    // Creates the schema type system reflectively, using this holder's own class loader.
    private static final org.apache.xmlbeans.SchemaTypeSystem loadTypeSystem()
    {
        try
        {
            // Only this call can raise ClassNotFoundException; classForName failures are
            // NoClassDefFoundError, which escapes both catch clauses.
            Class cLoad = Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, classForName("schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627.TypeSystemHolder").getClassLoader());
            java.lang.reflect.Constructor con = cLoad.getConstructor(new Class[] { classForName("java.lang.Class") });
            return (org.apache.xmlbeans.SchemaTypeSystem)con.newInstance(new Object[] { classForName("schemaorg_apache_xmlbeans.system.sA5CEAD16125FAA2A0CC631275A5A0627.TypeSystemHolder") });
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", cnfe);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Could not instantiate SchemaTypeSystemImpl ("+e.toString()+"): is the version of xbean.jar correct?", e);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original as its cause.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
