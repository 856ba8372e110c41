/*
 * Writes a .tfw world file next to each .tif in a folder given on the command line, deriving the
 * tile's position from its file name. Only names made of dop40c_32, three digits, an underscore
 * and four digits get a file; other names are reported as skipped. Subfolders are not searched.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class GenerateTWF {

    static final Pattern PATTERN = Pattern.compile("dop40c_32([0-9]{3})_([0-9]{4})");
    /**
     * Fixed-point layout with a width of 36 characters and 14 decimals, used for every world-file
     * value.
     */
    static final String FORMAT = "%36.14f";
    
    /**
     * Usage: GenerateTWF <path>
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
        findTifFiles(folder, tifFiles, false);
        
        for (File tifFile : tifFiles) {
            String tifFileName = tifFile.getName();
            // Drops the last four characters, which is the .tif extension in whatever letter case
            // it had.
            tifFileName = tifFileName.substring(0, tifFileName.length() - 4);
            List<String> lines = new ArrayList<String>();
            // The first four lines are the world file's pixel width 0.4, two zero rotation terms
            // and pixel height -0.4. The last two lines are the x and y of the upper-left pixel.
            lines.add(String.format(Locale.US, FORMAT, 0.4));
            lines.add(String.format(Locale.US, FORMAT, 0.00));
            lines.add(String.format(Locale.US, FORMAT, 0.00));
            lines.add(String.format(Locale.US, FORMAT, -0.4));
            Matcher m = PATTERN.matcher(tifFileName);
            if (m.matches()) {
                String easting = m.group(1);
                String northing = m.group(2);
                // For dop40c_32512_6004 this gives 512 * 1000 = 512000.0 as x and (6004 + 2) *
                // 1000 = 6006000.0 as y.
                lines.add(String.format(Locale.US, FORMAT, Integer.parseInt(easting) * 1000.0));
                lines.add(String.format(Locale.US, FORMAT, (Integer.parseInt(northing) + 2) * 1000.0));
            } else {
                // No .tfw is written for a non-matching name.
                System.out.println("Skipped: " + tifFile.getName() + " [" + tifFileName + "]");
                continue;
            }
            // The file is written into the scanned folder and replaces any existing .tfw of the
            // same name.
            File tfwFile = new File(folder, tifFileName + ".tfw");
            FileUtils.writeLines(tfwFile, lines);
        }
    }

    private static void findTifFiles(final File currentDir, final List<File> result,
            final boolean recursive) {
        File[] listOfFiles = currentDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && recursive)
                    findTifFiles(pathname, result, recursive);
                if (pathname.isFile() && pathname.getName().toLowerCase().endsWith(".tif"))
                    return true;
                return false;
            }
        });
        for (File file : listOfFiles) {
            result.add(file);
        }
    }
}
