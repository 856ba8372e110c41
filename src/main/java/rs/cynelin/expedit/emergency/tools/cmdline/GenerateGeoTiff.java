/*
 * Reprojects the GeoTIFF files found directly in a folder given on the command line by running the
 * external gdalwarp tool once per file. main validates the argument, collects the .tif files with
 * findTifFiles and passes them to convertGeoTifs. convertGeoTifs waits for each process, reports
 * progress on success and prints the tool's output streams on failure. Each output keeps its input
 * file name and goes to the folder in DEST_PATH_GK3.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenerateGeoTiff {

    static final String GDAL_PATH = "D:\\Instalacije\\GIS\\GDAL\\release-1600-x64-gdal-1-9-mapserver-6-0\\bin\\gdal\\apps";
    static final String DEST_PATH_WGS84 = "K:\\GeoserverExtras\\sh\\geodata\\dop_farbe\\wgs84";
    static final String DEST_PATH_GK3 = "K:\\GeoserverExtras\\sh\\geodata\\dop_farbe\\gk3";
    
	/**
	 * Usage: GenerateGeoTiff <path>
	 */
	public static void main(String[] args) throws IOException {
	    if ((args == null) || (args.length < 1)) {
	        System.err.println("Wrong usage");
	        return;
	    }
	    
	    File folder = new File(args[0]);
	    if (!folder.exists() || !folder.isDirectory()) {
	        System.err.println(String.format("Folder '%s' doesn't exist.", args[0]));
	        return;
	    }
	    
        List<File> tifFiles = new ArrayList<File>();
        System.out.println("Preparing file list...");
        // Passing false limits the search to the given folder itself, so subfolders are not
        // scanned.
        findTifFiles(folder, tifFiles, false);
        
        System.out.println("Processing...");
        convertGeoTifs(tifFiles);
	}
	
    private static void generateGeoTifs(List<File> tifFiles) {
        int cnt = 0;
        int total = tifFiles.size();
        for (File tifFile : tifFiles) {
            String tifFileName = tifFile.getName();
            
            try {
                Process p = Runtime.getRuntime().exec(String.format("%s\\gdal_translate.exe -a_srs EPSG:32632 \"%s\" \"%s\\%s\"", GDAL_PATH, tifFile.getAbsolutePath(), DEST_PATH_WGS84, tifFileName));
                int exitCode = p.waitFor();
                if (exitCode == 0) {
                    System.out.println(String.format(Locale.US, "%d of %d finished [ %.2f %% ] ...", ++cnt, total, (100.0 * cnt / total)));
                } else {
                    // get response
                    BufferedInputStream reader = new BufferedInputStream(p.getInputStream());
                    BufferedInputStream errReader = new BufferedInputStream(p.getErrorStream());
                    System.out.println(convertInputStreamToString(reader));
                    System.err.println(convertInputStreamToString(errReader));
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return;
            }
        }
    }

    private static void convertGeoTifs(List<File> tifFiles) {
        int cnt = 0;
        int total = tifFiles.size();
        for (File tifFile : tifFiles) {
            String tifFileName = tifFile.getName();
            
            try {
                // The command converts from EPSG:32632 to EPSG:31467, and -overwrite lets gdalwarp
                // replace an existing target file of the same name.
                Process p = Runtime.getRuntime().exec(String.format("%s\\gdalwarp.exe -s_srs EPSG:32632 -t_srs EPSG:31467 -overwrite \"%s\" \"%s\\%s\"", GDAL_PATH, tifFile.getAbsolutePath(), DEST_PATH_GK3, tifFileName));
                int exitCode = p.waitFor();
                if (exitCode == 0) {
                    // cnt rises only on success, so the figure tracks finished conversions: after
                    // 3 successes out of 8 files it prints "3 of 8 finished [ 37.50 % ]".
                    // Locale.US keeps the decimal separator a dot.
                    System.out.println(String.format(Locale.US, "%d of %d finished [ %.2f %% ] ...", ++cnt, total, (100.0 * cnt / total)));
                } else {
                    // get response
                    BufferedInputStream reader = new BufferedInputStream(p.getInputStream());
                    BufferedInputStream errReader = new BufferedInputStream(p.getErrorStream());
                    System.out.println(convertInputStreamToString(reader));
                    System.err.println(convertInputStreamToString(errReader));
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return;
            }
        }
    }

    /**
     * Subfolder files are added from inside the filter, before the loop below adds this folder's
     * matches, so with recursive true the nested results come before the parent's. The .tif check
     * ignores letter case.
     */
    private static void findTifFiles(final File currentDir, final List<File> result, final boolean recursive) {
        File[] listOfFiles = currentDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) { 
                if (pathname.isDirectory() && recursive) findTifFiles(pathname, result, recursive);
                if (pathname.isFile() && pathname.getName().toLowerCase().endsWith(".tif")) return true;
                return false;
            }
        });
        for (File file : listOfFiles) {
            result.add(file);
        }
    }

    /**
     * 
     * @param in
     * @return
     * @throws IOException
     */
    public static String convertInputStreamToString(InputStream in) throws IOException {
        // Returns null for a null stream. Otherwise the stream is decoded as UTF-8 and every line,
        // including the last, ends with a single \n, so CRLF endings come back as LF.
        if (in != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String s;
            while ((s = r.readLine()) != null) {
                sb.append(s).append("\n");
            }
            return sb.toString();
        }
        return null;
    }
}
