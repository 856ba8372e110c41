package rs.cynelin.expedit.datamodel.datasource;

import rs.cynelin.expedit.testsupport.TestPlatform;

/**
 * A second client process on the workspace of a running one (started by DataSourceManagerTest):
 * starts the platform with its own install area and the embedded data source, and prints what the
 * data source reports. Arguments: this process's platform folder, the workspace, the project folder.
 */
public final class SecondClientInstance {

	private SecondClientInstance() {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("test.work", args[0]);
		System.setProperty("test.workspace", args[1]);
		System.setProperty("basedir", args[2]);
		TestPlatform.start();
		IDataSource dataSource = DataSourceManager.getDataSource();
		dataSource.startDataSource();
		System.out.println(String.format("running=%b anotherInstance=%b error=%b", dataSource.isDataSourceRunning(),
				dataSource.isAnotherDataSourceInstanceIsRunning(), dataSource.isDataSourceErrorOccured()));
		System.exit(0);
	}
}
