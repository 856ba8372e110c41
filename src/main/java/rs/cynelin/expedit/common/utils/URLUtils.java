package rs.cynelin.expedit.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.ProxySettings;

/**
 * <p>Class <code>URLUtils</code> provides utility methods related to networking.</p>
 */
public class URLUtils {

    /**
     * Constructor.
     */
    private URLUtils() {}

    /**
     * Returns the content read from the given URL resource.
     *
     * @param urlLocation URL resource.
     * @return Content read from the given URL resource.
     * @throws IOException If content could not be read out from the resource.
     */
    public static final String readURLtoString(String urlLocation) throws IOException {
        return readURLtoString(urlLocation, null, null, null);
    }
    
    /**
     * Returns the content read from the given URL resource for the given charset.
     *
     * @param urlLocation URL resource.
     * @param charset Character set
     * @return Content read from the given URL resource.
     * @throws IOException If content could not be read out from the resource.
     */
    public static final String readURLtoString(String urlLocation, Charset charset) throws IOException {
        return readURLtoString(urlLocation, null, null, charset);
    }
    
    /**
     * Returns the content read from the given URL resource.
     *
     * @param urlLocation URL resource.
     * @param headers Request headers, may be <code>null</code>.
     * @param method Request method, may be <code>null</code>.
     * @param charset Character set.
     * @return Content read from the given URL resource, or an empty string if the server did not respond with 200.
     * @throws IOException If content could not be read out from the resource.
     */
    public static final String readURLtoString(String urlLocation, Map<String, String> headers, String method, Charset charset)
            throws IOException {
        try {
            URL url = new URL(urlLocation);
            URLConnection connection = url.openConnection();
            ProxySettings.getInstance().enableProxy(connection);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);
            if (headers != null)
            for(String headerKey: headers.keySet())
                connection.setRequestProperty(headerKey, headers.get(headerKey));
            
            if(method != null) {
                if(connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection)connection).setRequestMethod(method);
                    ((HttpsURLConnection)connection).setRequestProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
                    
                } else if (connection instanceof HttpURLConnection)
                    ((HttpURLConnection)connection).setRequestMethod(method);
                    
            }
                
            connection.connect();
            int responseCode = -1;
            if(connection instanceof HttpsURLConnection) 
                responseCode = ((HttpsURLConnection)connection).getResponseCode();
            else if(connection instanceof HttpURLConnection) {
                responseCode = ((HttpURLConnection)connection).getResponseCode();
            }
            
            if(responseCode == HttpURLConnection.HTTP_OK)
                return StringUtils.inputStreamToString(connection.getInputStream(), charset);
            else
                AppUtils.getLogger().logWarning(String.format("[UUTL001] Server returned response code %d for URL: %s", responseCode, urlLocation), true);

            return "";
        } finally {
            ProxySettings.getInstance().disableProxy();
        }
    }

    /**
     * Returns line-by-line content read from the given URL resource.
     *
     * @param urlLocation URL resource.
     * @return Line-by-line content read from the given URL resource.
     * @throws IOException If content could not be read out from the resource.
     */
    public static final List<String> readURLtoStrings(String urlLocation) throws IOException {
        try {
            List<String> list = new ArrayList<String>();
            URL url = new URL(urlLocation);
            URLConnection connection = url.openConnection();
            ProxySettings.getInstance().enableProxy(connection);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);

            String line;
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                while ((line = in.readLine()) != null) {
                    list.add(line);
                }
            } finally {
                in.close();
            }

            return list;
        } finally {
            ProxySettings.getInstance().disableProxy();
        }
    }
    
    /**
     * Returns line-by-line content read from the given URL resource for the given charset.
     *
     * @param urlLocation URL resource.
     * @param charset Character set.
     * @return Line-by-line content read from the given URL resource.
     * @throws IOException If content could not be read out from the resource.
     */
    public static final List<String> readURLtoStrings(String urlLocation, Charset charset) throws IOException {
        try {
            List<String> list = new ArrayList<String>();
            URL url = new URL(urlLocation);
            URLConnection connection = url.openConnection();
            ProxySettings.getInstance().enableProxy(connection);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setUseCaches(false);

            String line;
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            try {
                while ((line = in.readLine()) != null) {
                    list.add(line);
                }
            } finally {
                in.close();
            }

            return list;
        } finally {
            ProxySettings.getInstance().disableProxy();
        }
    }

    /**
     * Downloads given file.
     *
     * @param urlLocation   Download location.
     * @param targetFile    Target destination for the downloaded file.
     * @param monitor       Progress monitor.
     * @param ticks         Monitor tick count.
     * @param subTaskName   Monitor sub-task name.
     * @throws IOException  In case of files accessing error.
     */
    public static void downloadFile(String urlLocation, File targetFile, IProgressMonitor monitor, int ticks,
            String subTaskName) throws IOException {
        try {
            if (targetFile.exists() && !targetFile.canWrite()) {
                throw new IOException("Could not write into file: " + targetFile.getAbsolutePath());
            } else if (targetFile.exists()) {
                targetFile.delete();
            }
            URL url = new URL(urlLocation);
            URLConnection connection = url.openConnection();
            ProxySettings.getInstance().enableProxy(connection);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(45000);
            connection.setUseCaches(false);

            int contentLength = connection.getContentLength();
            if (!monitor.isCanceled()) {
                InputStream in = new BufferedInputStream(connection.getInputStream(), 1024);
                OutputStream out;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(targetFile));
                } catch (IOException e) {
                    in.close();
                    throw e;
                }

                copyInputToOutputStream(in, out, contentLength, monitor, ticks, subTaskName);

                out.close();
            }
        } finally {
            ProxySettings.getInstance().disableProxy();
        }
    }

    /**
     * Unpacks the given archive to the given target location.
     *
     * @param archiveFile       Archive to be unpacked.
     * @param targetDir         Unpacking target destination.
     * @throws IOException      In case of files accessing error.
     */
    public static void unpackArchive(File archiveFile, File targetDir) throws IOException {
        ZipFile zipFile = null;
        try {
            if (!archiveFile.exists()) {
                throw new IOException(archiveFile.getAbsolutePath() + " does not exist");
            } else if (!buildDirectory(targetDir)) {
                throw new IOException("Could not create directory: " + targetDir);
            }

            zipFile = new ZipFile(archiveFile);

            ZipEntry entry;
            File file;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                file = new File(targetDir, File.separator + entry.getName());
                if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside target directory: " + entry.getName());
                }
                if (!buildDirectory(file.getParentFile())) {
                    throw new IOException("Could not create directory: " + file.getParentFile());
                }
                if (!entry.isDirectory()) {
                    copyInputToOutputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(
                            file)));
                } else {
                    if (!buildDirectory(file)) {
                        throw new IOException("Could not create directory: " + file);
                    }
                }
            }
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * Copies data from the given input stream to the given output stream.
     *
     * @param in    Input stream.
     * @param out   Output stream.
     * @throws IOException In case of stream reading or writing error.
     */
    public static void copyInputToOutputStream(InputStream in, OutputStream out) throws IOException {
        copyInputToOutputStream(in, out, 0, null, 0, null);
    }

    /**
     * Copies data from the given input stream to the given output stream with a progress monitor notifications.
     *
     * @param in            Input stream.
     * @param out           Output stream.
     * @param contentLength Content length to be notified to monitor.
     * @param monitor       Progress monitor.
     * @param ticks         Monitor tick count.
     * @param subTaskName   Monitor sub-task name.
     * @throws IOException In case of stream reading or writing error.
     */
    public static void copyInputToOutputStream(InputStream in, OutputStream out, int contentLength, IProgressMonitor monitor,
            int ticks, String subTaskName) throws IOException {
        try {
            String fileSize = CommonUtils.bytesToHuman(contentLength, true);
            double tickCoef = monitor != null && contentLength > 0 ? (double) ticks / contentLength : 0;
            int totalLenth = 0;
            int totalWorked = 0;

            byte[] buffer = new byte[1024];
            for (int len = in.read(buffer); len >= 0; len = in.read(buffer)) {
                out.write(buffer, 0, len);
                totalLenth += len;

                if (monitor != null) {
                    if (monitor.isCanceled()) {
                        break;
                    } else {
                        while (tickCoef * totalLenth > totalWorked) {
                            monitor.worked(1);
                            totalWorked++;
                            if (subTaskName != null) {
                                monitor.subTask(String.format("%s  %.0f%%  [ %s / %s ]", subTaskName, (100.0 * totalWorked)
                                        / ticks, CommonUtils.bytesToHuman(totalLenth, true), fileSize));
                            }
                        }
                    }
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Creates the directory specified as the input parameter. Returns <code>true</code> if directory is build.
     *
     * @param file Directory to build.
     * @return <code>true</code> if directory is build., <code>false</code> otherwise.
     */
    public static boolean buildDirectory(File file) {
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }
}
