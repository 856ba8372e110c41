package schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90;

import org.apache.xmlbeans.SchemaTypeSystem;

public class TypeSystemHolder {
    /**
     * Built once during class initialization, so a failure here leaves this class unusable and
     * later uses fail with an error.
     */
    public static final SchemaTypeSystem typeSystem = TypeSystemHolder.loadTypeSystem();
    static /* synthetic */ Class class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder;
    static /* synthetic */ Class class$java$lang$Class;

    private TypeSystemHolder() {
    }

    static /* synthetic */ Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    // Instantiates the compiled schema type system reflectively, using this holder's class loader.
    private static final SchemaTypeSystem loadTypeSystem() {
        try {
            // Resolves the implementation through the loader that loaded this holder, initializing
            // it; null cached Class fields are looked up on first use.
            Class<?> clazz = Class.forName("org.apache.xmlbeans.impl.schema.SchemaTypeSystemImpl", true, (class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder == null ? (TypeSystemHolder.class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder = TypeSystemHolder.class$("schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90.TypeSystemHolder")) : class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder).getClassLoader());
            // Calls the constructor that takes one Class argument, passing this holder's class.
            return (SchemaTypeSystem)clazz.getConstructor(class$java$lang$Class == null ? (class$java$lang$Class = TypeSystemHolder.class$("java.lang.Class")) : class$java$lang$Class).newInstance(class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder == null ? (class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder = TypeSystemHolder.class$("schemaorg_apache_xmlbeans.system.sED5FE6653593E86D69A9064EA6201A90.TypeSystemHolder")) : class$schemaorg_apache_xmlbeans$system$sED5FE6653593E86D69A9064EA6201A90$TypeSystemHolder);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Only a missing implementation class lands here; a missing constructor or a failing
            // constructor falls to the general handler.
            throw new RuntimeException("Cannot load org.apache.xmlbeans.impl.SchemaTypeSystemImpl: make sure xbean.jar is on the classpath.", classNotFoundException);
        }
        catch (Exception exception) {
            throw new RuntimeException(new StringBuffer().append("Could not instantiate SchemaTypeSystemImpl (").append(exception.toString()).append("): is the version of xbean.jar correct?").toString(), exception);
        }
    }
}
