/*
 * Round-trips system variables through DBHandlerSysVars on the embedded database. The test deletes
 * the two pickup variables before and after it runs, so the initial null check holds even after an
 * earlier failed run. It then saves one value, replaces it and adds a second in a batch, and
 * confirms an unrelated variable is left alone.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.EnumMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.testsupport.TestDatabase;

/**
 * System variables in the client's database.
 */
public class DBHandlerSysVarsTest {

	@AfterClass
	public static void stopDatabase() {
		TestDatabase.stopEmbedded();
	}

	@Test
	public void valuesAreStoredReplacedAndReadBack() throws Exception {
		TestDatabase.embedded();
		DataSourceManager.executeUpdate("DELETE FROM SysVars WHERE varname IN ('USER_PICKUPTIME', 'USER_PICKUPCONFIG')");
		// A variable with no row reads back as null.
		assertNull(DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPTIME));

		DBHandlerSysVars.saveVar(SYSVARS.USER_PICKUPTIME, "16:30");
		assertEquals("16:30", DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPTIME));

		Map<SYSVARS, String> vars = new EnumMap<SYSVARS, String>(SYSVARS.class);
		vars.put(SYSVARS.USER_PICKUPTIME, "17:15");
		vars.put(SYSVARS.USER_PICKUPCONFIG, "daily");
		// One call replaces the existing value and inserts the new one.
		DBHandlerSysVars.saveVars(vars);
		assertEquals("17:15", DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPTIME));
		assertEquals("daily", DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPCONFIG));
		// The batch save leaves other variables untouched.
		assertEquals("SERBIA", DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));

		DataSourceManager.executeUpdate("DELETE FROM SysVars WHERE varname IN ('USER_PICKUPTIME', 'USER_PICKUPCONFIG')");
	}
}
