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
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.network.ProxySettings;

/**
 * Provides some helper methods related to URLs.
 */
public class URLUtils {
	
    /**
     * Private constructor to avoid instantiation of the class.
     */
    private URLUtils() {
    }
    
    /* **************************************************************************
     *                 ---===[ METHODS FOR READING FROM URL ]===---
     * *************************************************************************/

	/**
	 * Reads the content of the specified URL to String.
	 * 
	 * @param urlLocation The URL to be read.
	 * @return The content of location as String.
	 */
	public final static String readURLtoString(String urlLocation) throws IOException {
		// The proxy is set up per connection and always cleared in the finally block, even when
		// opening or reading throws. Connect timeout is 10 s and read timeout 20 s.
		try {
			URL url = new URL(urlLocation);
			URLConnection connection = url.openConnection();
			ProxySettings.getInstance().enableProxy(connection);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setUseCaches(false);

			// This overload decodes with the platform default charset; use the Charset overload
			// for a fixed encoding.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line;
			// readLine strips line terminators, so lines are joined with no separator. For
			// example, "a\nb" becomes "ab". An empty response yields "".
			try {
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				in.close();
			}
			
			return sb.toString();		
		} finally {
			ProxySettings.getInstance().disableProxy();
		}
	}
	
	/**
	 * Reads content from the URL as String using the given encoding.
	 * 
	 * @param urlLocation The URL to read data from
	 * @param charset Character encoding
	 * @return The content of the stream as String.
	 * @exception IOException
	 */
	public final static String readURLtoString(String urlLocation, Charset charset) throws IOException {
		try {
			URL url = new URL(urlLocation);
			URLConnection connection = url.openConnection();
			ProxySettings.getInstance().enableProxy(connection);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setUseCaches(false);

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
			StringBuffer sb = new StringBuffer();
			String line;
			try {
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				in.close();
			}

			return sb.toString();		
		} finally {
			ProxySettings.getInstance().disableProxy();
		}
	}

	/**
	 * Reads the content of the specified url to List of Strings.
	 * 
	 * @param urlLocation The URL to read.
	 * @return A List of Strings.
	 */
	public final static List<String> readURLtoStrings(String urlLocation) throws IOException {
		// Same connection setup and proxy handling as readURLtoString. Each line becomes one
		// element without its terminator, and an empty response gives an empty list.
		try {
			List<String> list = new ArrayList<String>();
			URL url = new URL(urlLocation);
			URLConnection connection = url.openConnection();
			ProxySettings.getInstance().enableProxy(connection);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setUseCaches(false);

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;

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
	 * Reads content from the URL as List of Strings using the given encoding.
	 * 
	 * @param urlLocation The URL to read data from
	 * @param charset Character encoding
	 * @return A List of Strings
	 */
	public final static List<String> readURLtoStrings(String urlLocation, Charset charset) throws IOException {
		try {
			List<String> list = new ArrayList<String>();
			URL url = new URL(urlLocation);
			URLConnection connection = url.openConnection();
			ProxySettings.getInstance().enableProxy(connection);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setUseCaches(false);

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
			String line;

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

	
    /* **************************************************************************
     *                ---===[ METHODS FOR DOWNLOADING FILES ]===---
     * *************************************************************************/
    
    /**
     * Downloads the file from the specified URL and saves it to specified file.
     * Monitor is used to indicate the progress and to cancel the download.
     *  
     * @param urlLocation URL resource to be downloaded.
     * @param targetFile The {@link File} where the result will be stored.
     * @param monitor {@link IProgressMonitor} instance used for reporting the download progress and cancelling the download if needed.
     * @param ticks total number of ticks of the whole download process.
     * @param subTaskName sub-task name (could be null).
     * @exception IOException 
     */
    public static void downloadFile(String urlLocation, File targetFile, IProgressMonitor monitor, int ticks, String subTaskName) throws IOException {
    	try {
    		// An existing target must be writable. It is then deleted so the download starts from an
    		// empty file.
    		if(targetFile.exists() && !targetFile.canWrite())													{ throw new IOException("Could not write into file: " + targetFile.getAbsolutePath()); }
    		if(targetFile.exists())														{ targetFile.delete(); }
    		
    		URL url = new URL(urlLocation);
    		URLConnection connection = url.openConnection();
    		ProxySettings.getInstance().enableProxy(connection);
    		connection.setConnectTimeout(10 * 1000);
    		// Downloads allow a 45 s read timeout, longer than the 20 s used for plain reads.
    		connection.setReadTimeout(45 * 1000);
    		connection.setUseCaches(false);
    		
    		// This is -1 when the server sends no length; the copy then reports no progress ticks.
    		int contentLength = connection.getContentLength();
    		
    		// The monitor must not be null here. Cancellation is checked once before any bytes are
    		// read, and again per buffer inside the copy.
    		if(!monitor.isCanceled()) {
    			InputStream in  = new BufferedInputStream(connection.getInputStream(), 1024);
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


    /* **************************************************************************
     *                 ---===[ METHODS FOR UNPACKING ARCHIVES ]===---
     * *************************************************************************/
    
	/**
	 *  Unpacks the specified archive into the target directory.
	 *  
	 * @param theFile archive file
	 * @param targetDir directory the archive is unpacked into
	 * @return archive File
	 */
	public static File unpackArchive(File theFile, File targetDir) throws IOException {
		
		if (!theFile.exists()) { throw new IOException(theFile.getAbsolutePath() + " does not exist"); }
		if (!buildDirectory(targetDir)) { throw new IOException("Could not create directory: " + targetDir); }

		ZipFile zipFile = new ZipFile(theFile);
		try {
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		// The trailing separator stops a sibling such as "/data/out2" from passing the prefix
		// check for "/data/out".
		String targetPath = targetDir.getCanonicalPath() + File.separator;
		
		while(entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();

			// The canonical path resolves ".." segments, so an entry named "../x" ends up outside
			// targetPath and is rejected.
			File file = new File(targetDir, File.separator + entry.getName());
			// reject entries that would be written outside of the target directory
			if(!file.getCanonicalPath().startsWith(targetPath)) {
				zipFile.close();
				throw new IOException("Entry is outside of the target directory: " + entry.getName());
			}
			// Parents are created for every entry because a file entry may come before the entry
			// for its directory.
			if(!buildDirectory(file.getParentFile())) { 
				throw new IOException("Could not create directory: " + file.getParentFile()); 
			}
			
			if (!entry.isDirectory()) {
				copyInputToOutputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(file)));
			} else {
				if(!buildDirectory(file)) { throw new IOException("Could not create directory: " + file); }
			}
		}
		} finally {
			zipFile.close();
		}
		
		// The archive itself is returned, not the target directory.
		return theFile;
	}

    
    /* **************************************************************************
     *                        ---===[ HELPER METHODS ]===---
     * *************************************************************************/ 

    
    /**
     * Copies data from InputStream to OutputStream. This method will not show 
     * any status of the copy operation.
     * 
     * @param in InputStream 	to be copied.
     * @param out OutputStream	as ouput from the method.
     * @throws IOException
     */
    public static void copyInputToOutputStream(InputStream in, OutputStream out) throws IOException {
    	// Zero length and a null monitor turn off all progress reporting. Both streams are still
    	// closed.
    	copyInputToOutputStream(in, out, 0, null, 0, null);
    }

	
	/**
	 * Copies data from InputStream to OutputStream, reporting the progress to the
	 * monitor if one is given. Both streams are closed afterwards.
	 * 
	 * @param in InputStream to be copied.
	 * @param out OutputStream as ouput from the method.
	 * @param contentLength content length in bytes (could be left as zero).
	 * @param monitor monitor instance for displaying/keeping the progress of the operation (could be left as null).
	 * @param ticks total number of ticks of the whole download process.
	 * @param subTaskName sub-task name (could be null).
	 * @throws IOException
	 */
	public static void copyInputToOutputStream(InputStream in, OutputStream out, int contentLength, IProgressMonitor monitor, int ticks, String subTaskName) throws IOException {
		try {
			String fileSize = CommonUtils.bytesToHuman(contentLength, true);
    		// This is progress ticks per byte. For example, 100 ticks over 2000 bytes gives 0.05.
    		// With no monitor or an unknown length it is 0, so no ticks are reported.
    		double tickCoef = monitor == null || contentLength <= 0 ? 0 : ((double) ticks / (double) contentLength);

			int totalLenth = 0;
			int totalWorked = 0;
	        byte[] buffer = new byte[1024];
	        int len = in.read(buffer);
	        
	        while (len >= 0) {
	        	out.write(buffer, 0, len);
				totalLenth += len;
				len = in.read(buffer);

				if(monitor != null) {
					// A cancel stops the copy after the current buffer is written, leaving partial
					// output. The streams are still closed.
					if(monitor.isCanceled()) { 
						break; 
					} else {
						// The loop catches up several ticks per buffer. With 0.05 ticks per byte,
						// the first 1024 bytes give 51.2, so 52 ticks are reported.
						while(tickCoef * totalLenth > totalWorked) {
							monitor.worked(1);
							totalWorked++;
							if(subTaskName != null) {
								// The percentage comes from the ticks reported, not the bytes. For
								// example, 52 of 100 ticks shows "52%".
								monitor.subTask(String.format("%s  %.0f%%  [ %s / %s ]", subTaskName, (totalWorked * 100.0 / ticks), CommonUtils.bytesToHuman(totalLenth, true), fileSize));
							}
						}
					} 
				}
			}
		} finally {
			// Both streams are closed here on every path, so callers must not reuse them.
			in.close();
			out.close();
		}
	}
	
	
	/**
	 * Creates a directory on a specified file path.
	 * 
	 * @param file path where directory will be built.
	 * @return true if the directory exists or has been created successfully.
	 */
	public static boolean buildDirectory(File file) {
		// This returns true for any existing path, including a regular file. mkdirs also creates
		// missing parents.
		if(!file.exists()) { if(!file.mkdirs()) return false; }
		return true;
	}   
    
   
}
