/*
 * Repairs .html files in one fixed folder: each file is decoded as UTF-8 while dropping bytes that
 * do not decode, two fixed text fragments are replaced, and the result is written as UTF-8 beside
 * the original. main checks the folder, findHtmlFiles collects the files without descending, and
 * cleanHtmlFiles processes them in list order.
 */
package rs.cynelin.expedit.emergency.tools.cmdline;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import rs.cynelin.expedit.common.utils.StringUtils;

public class UTFCleaner {

    static final String FOLDER_PATH = "D:\\_testing\\barcodeScan";


    public static void main(String args[]) throws IOException {
        File folder = new File(FOLDER_PATH);

        if (folder.exists() && folder.isDirectory()) {
            List<File> htmlFiles = new ArrayList<File>();
            System.out.println("Preparing file list...");
            // recursive is false, so only files directly in the folder are taken.
            findHtmlFiles(folder, htmlFiles, false);

            System.out.println("Processing...");

            cleanHtmlFiles(htmlFiles);
        } else {
            System.err.println(String.format("Folder '%s' doesn't exist.", FOLDER_PATH));
        }
    }

    private static void cleanHtmlFiles(List<File> htmlFiles) {
        
        for (File file : htmlFiles) {

            String name = file.getName();
            try {
                byte bytes[] = FileUtils.readFileToByteArray(file);

                CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
                // IGNORE drops malformed or unmappable input instead of throwing, so the decode
                // does not fail on such bytes.
                utf8Decoder.onMalformedInput(CodingErrorAction.IGNORE);
                utf8Decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
                ByteBuffer data = ByteBuffer.wrap(bytes);
                CharBuffer buffer = utf8Decoder.decode(data);
                String str = buffer.toString();

                str = fixLanguage(str);

                // Output is named like page.html.2.htm; it does not end in .html, so a later run
                // does not pick it up again.
                File outputFile = new File(file.getParentFile(), name + ".2.htm");
                FileUtils.writeStringToFile(outputFile, str, "UTF-8");

            } catch (Exception e) {
                System.out.println(e.getMessage());
                // Any failure prints the message and returns, so the remaining files are left
                // unprocessed.
                return;
            }
        }
    }

    // Find all .html files, descending into subfolders only if recursive
    private static void findHtmlFiles(File directory, final List<File> htmlFiles, final boolean recursive) {
        File[] files = directory.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory() && recursive) {
                    findHtmlFiles(file, htmlFiles, recursive);
                }

                boolean needed = false;
                // The match is case-insensitive, so .HTML files are found too.
                needed |= file.getName().toLowerCase().endsWith(".html");

                if (file.isFile() && needed) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        for (File file : files) {
            htmlFiles.add(file);
        }
    }


    /**
     * Replaces searchString by joining the split pieces with replacement.
     */
    private static String replace(String inputString, String searchString, String replacement) {
        String strings[] = StringUtils.split(inputString, searchString, false, false);
        return StringUtils.join(strings, replacement, false, false);
    }


    private static String fixLanguage(String str) {
        str = replace(str, "PRO|ZVOD", "PROIZVOD");
        str = replace(str, "Otprern n|ca", "Otpremnica");
        return str;
    }
}
