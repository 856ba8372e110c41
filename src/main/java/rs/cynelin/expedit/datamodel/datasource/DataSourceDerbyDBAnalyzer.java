/*
 * Network-server data source that only changes the default database name to test_db, set after
 * super() so it overrides the client or server name. Its singleton is stored in the INSTANCE field
 * inherited from DataSourceDerbyNetworkServer.
 */
package rs.cynelin.expedit.datamodel.datasource;

public class DataSourceDerbyDBAnalyzer extends DataSourceDerbyNetworkServer {

    private static final String DB_NAME_DEFAULT = "test_db";

    protected DataSourceDerbyDBAnalyzer() {
        super();
        setDatabaseName(DB_NAME_DEFAULT);
    }

    protected static synchronized IDataSource getInstance() {
        if (INSTANCE == null) {
                INSTANCE = new DataSourceDerbyDBAnalyzer();
        }
        return INSTANCE;
    }

    
}
