package rs.cynelin.expedit.exchange.b2cpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import rs.cynelin.expedit.testsupport.HostsFileJvm;
import stubs.b2c.SpecialShipmentTypesStub;

/**
 * The special shipment types loaded from the B2C partner's web service stand-in (stubs/b2c-websvc)
 * on port 80, whose host name the code names: the load runs in a JVM mapping it to 127.0.0.1.
 */
public class B2CSpecialShipmentTypeHandlerTest {

	@Test
	public void loadAgainstTheService() throws Exception {
		HostsFileJvm.runTests(InHostsFileJvm.class);
	}

	/** Run by {@link HostsFileJvm}. */
	public static class InHostsFileJvm {

		@Test
		public void typesLoadedFromTheServiceFile() throws Exception {
			File types = File.createTempFile("types", ".json");
			FileUtils.writeStringToFile(types, "[{\"code\":\"FRG\",\"label\":\"Lomljivo\"},"
					+ "{\"code\":\"NOLABEL\"},{\"code\":\"CLD\",\"label\":\"Hladni lanac\"}]", StandardCharsets.UTF_8);
			SpecialShipmentTypesStub service = new SpecialShipmentTypesStub(80, types);
			try {
				B2CSpecialShipmentTypeHandler.loadFromWebService();
			} finally {
				service.stop();
				types.delete();
			}

			B2CSpecialShipmentType[] loaded = B2CSpecialShipmentTypeHandler.getShipmentTypes();
			assertEquals(2, loaded.length);
			assertEquals("FRG", loaded[0].getCode());
			assertEquals("Lomljivo", loaded[0].getLabel());
			assertEquals("CLD", loaded[1].getCode());
			assertEquals("Hladni lanac", B2CSpecialShipmentTypeHandler.getShipmentTypeByCode("cld").getLabel());
			assertNull(B2CSpecialShipmentTypeHandler.getShipmentTypeByCode("NOLABEL"));
		}
	}
}
