/*
 * Runs GenerateGeoTiff on a folder holding one small GeoTIFF tile and checks the reprojected
 * result's coordinate system with gdalsrsinfo. The tile is made from a two-by-two ASCII grid with
 * gdal_translate. The tool runs with the stubs folder first on PATH so that its Windows gdalwarp
 * path reaches the stub script. The test is skipped when any of the three GDAL programs it needs
 * is missing.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Assume;
import org.junit.Test;

import rs.cynelin.expedit.testsupport.ToolRunner;

/**
 * GenerateGeoTiff runs gdalwarp by its Windows path: stubs/gdal holds a script of that name that
 * hands the arguments to Debian's gdalwarp. Skipped where gdal-bin is not installed.
 */
public class GenerateGeoTiffTest {

	@Test
	public void reprojectsEachTifToGaussKruegerZone3() throws Exception {
		// A failed assumption skips the test instead of failing it.
		Assume.assumeTrue("gdal-bin is not installed", onPath("gdalwarp") && onPath("gdal_translate") && onPath("gdalsrsinfo"));
		File work = ToolRunner.newFolder("generategeotiff");
		new File(work, "tiles").mkdir();
		// A two-by-two ASCII grid with a corner and a cell size, enough for gdal_translate to
		// build a real GeoTIFF.
		FileUtils.writeStringToFile(new File(work, "tile.asc"), "ncols 2\nnrows 2\nxllcorner 550000\nyllcorner 6000000\ncellsize 10\n1 2\n3 4\n", "US-ASCII");
		exec(work, "gdal_translate", "-q", "-of", "GTiff", "tile.asc", "tiles/dop40c_32550_6000.tif");
		// basedir falls back to the current folder when the property is not set.
		String stubs = new File(System.getProperty("basedir", "."), "stubs/gdal").getAbsolutePath();

		// Only the tool's process gets this PATH, with the stubs first so the stub is found before
		// any other gdalwarp.
		String output = ToolRunner.run(work, Collections.singletonMap("PATH", stubs + File.pathSeparator + System.getenv("PATH")),
				GenerateGeoTiff.class, "tiles");

		// The tool reports its progress, and with one tile it finishes at 1 of 1.
		assertTrue(output, output.contains("1 of 1 finished [ 100.00 % ] ..."));
		// on Linux the Windows output path is one file name in the working folder
		String result = "K:\\GeoserverExtras\\sh\\geodata\\dop_farbe\\gk3\\dop40c_32550_6000.tif";
		// The result's coordinate system, printed by gdalsrsinfo as an EPSG code, must match the
		// expected one.
		assertEquals("EPSG:31467", exec(work, "gdalsrsinfo", "-o", "epsg", result).trim());
	}

	private static boolean onPath(String program) {
		// Looks in each PATH folder in turn for an executable file of that name and stops at the
		// first one found.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (new File(dir, program).canExecute())
				return true;
		return false;
	}

	private static String exec(File folder, String... command) throws Exception {
		// stderr is merged into stdout so that a failure message shows all the output.
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		// A non-zero exit fails the test with the program's output as its message.
		assertEquals(output, 0, process.waitFor());
		return output;
	}
}
