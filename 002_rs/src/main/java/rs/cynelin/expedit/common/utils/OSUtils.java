/*
 * Reads machine and volume identifiers by running platform tools and parsing their text or plist
 * output, with getOS deciding which branch each method takes. On Windows, getMotherboardSN and
 * getVolumeSerialNumber write a short VBScript to a temporary file, run it with cscript,
 * concatenate the printed lines and delete the file afterwards. getVolumeName runs the vol command
 * on Windows and queries diskutil on macOS. Each identifier method falls back to the string
 * "UNKNOWN" on platforms it does not handle. The detected OS is cached in a static field shared by
 * all methods, and main prints each value for a manual check.
 */
package rs.cynelin.expedit.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.OS;

public class OSUtils {

	/**
	 * Cached result of getOS; it stays null until os.name matches one of the known families, so an
	 * unmatched name is examined again on every call.
	 */
	private static OS _OS = null;

	public static String getMotherboardSN() {
		if (OS.WINDOWS.equals(getOS())) {
			String result = "";
			File file = null;
			try {
				// The script goes into a temporary .vbs file for cscript to run, and the finally
				// block deletes that file whether or not the run succeeds.
				file = File.createTempFile("exp", ".vbs");
				FileWriter fw = new FileWriter(file);
				StringBuffer sb = new StringBuffer();
				sb.append("Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n");
				sb.append("Set colItems = objWMIService.ExecQuery _ \n");
				sb.append("   (\"Select * from Win32_BaseBoard\") \n");
				sb.append("For Each objItem in colItems \n");
				sb.append("    Wscript.Echo objItem.SerialNumber \n");
				sb.append("    exit for  ' do the first cpu only! \n");
				sb.append("Next \n");
				fw.write(sb.toString());
				fw.close();
				Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				// All output lines are concatenated without separators; on any failure result
				// stays empty, so the method returns an empty string rather than UNKNOWN.
				while ((line = input.readLine()) != null)
					result += line;
				input.close();
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			} finally {
				if (file != null)
					file.delete();
			}
			return result.trim();
		}
		return "UNKNOWN";
	}

	public static String getVolumeSerialNumber() {
		if (OS.WINDOWS.equals(getOS())) {
			String result = "";
			File file = null;
			try {
				file = File.createTempFile("exp", ".vbs");
				FileWriter fw = new FileWriter(file);
				StringBuffer sb = new StringBuffer();
				sb.append("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n");
				sb.append("Set colDrives = objFSO.Drives\n");
				// The drive is chosen by the letter of the current working directory, so the
				// serial belongs to the volume holding that directory, not necessarily the system
				// drive.
				sb.append("Set objDrive = colDrives.item(\"" + getCurrentDriveLetter() + "\")\n");
				sb.append("Wscript.Echo objDrive.SerialNumber");
				fw.write(sb.toString());
				fw.close();
				Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null)
					result += line;
				input.close();
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			} finally {
				if (file != null)
					file.delete();
			}
			String string = result.trim();
			// Worked example: a script output of 305419896 becomes "12345678". Empty output, as
			// after a failure, is returned as the empty string.
			if (string.length() > 0) {
				int number = Integer.parseInt(string); // decimal serial number shown as hex
				return Integer.toHexString(number).toUpperCase();
			}
			return string;
		}
		return "UNKNOWN";
	}

	public static String getCurrentDriveLetter() {
		// Resolves "." against the working directory, so running from C:\work gives the path
		// C:\work\. and the letter "C"; a path without a colon gives UNKNOWN.
		File file = new File(".");
		String path = file.getAbsolutePath();
		if (OS.WINDOWS.equals(getOS())) {
			int colon = path.indexOf(':');
			if (colon < 0) {
				return "UNKNOWN";
			}
			String letter = path.substring(0, colon);
			return letter.toUpperCase();
		}
		return "UNKNOWN";
	}

	public static String getVolumeName() throws IOException {
		if (OS.WINDOWS.equals(getOS())) {
			// Lines of the vol output are joined and the text after the last space is returned;
			// this branch lets an IOException from exec or reading escape, whereas the macOS
			// branch turns any exception into UNKNOWN.
			Process p = Runtime.getRuntime().exec(String.format("cmd /C vol %s:", getCurrentDriveLetter()));
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			String result = "";
			while ((line = input.readLine()) != null)
				result += line;
			input.close();
			String vol = result.substring(result.lastIndexOf(' ') + 1);
			return vol;
		}
		if (OS.MAC.equals(getOS())) {
			try {
				// parse the output of diskutil -plist as XML
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// These settings stop the parser from resolving external entities or loading an
				// external DTD named in the plist header, so parsing depends only on the process
				// output.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Process diskList = Runtime.getRuntime().exec("/usr/sbin/diskutil list -plist");
				Document diskListDoc = builder.parse(diskList.getInputStream(), "");
				diskListDoc.getDocumentElement().normalize();
				NodeList diskListKeys = diskListDoc.getElementsByTagName("key");
				NodeList diskListArrays = diskListDoc.getElementsByTagName("array");

				String disk = null;
				// Keys and arrays are paired by position: the i-th key element is matched with the
				// i-th array element in document order, and the first string inside that array is
				// taken as the disk identifier.
				for (int i = 0; i < diskListKeys.getLength(); i++) {
					if (diskListKeys.item(i).getFirstChild().getTextContent().equalsIgnoreCase("WholeDisks")) {
						disk = ((Element)diskListArrays.item(i)).getElementsByTagName("string").item(0).getFirstChild().getTextContent();
						break;
					}
				}
				if (disk != null) {
					// parse the output of diskutil info -plist as XML
					Process diskInfo = Runtime.getRuntime().exec("/usr/sbin/diskutil info -plist " + disk);
					Document diskInfoDoc = builder.parse(diskInfo.getInputStream(), "");
					NodeList diskInfoKeys = diskInfoDoc.getElementsByTagName("key");
					for (int i = 0; i < diskInfoKeys.getLength(); i++) {
						if (diskInfoKeys.item(i).getFirstChild().getTextContent().equalsIgnoreCase("MediaName")) {
							Node n = diskInfoKeys.item(i);
							while (n != null) {
								if (n instanceof Element)
									return n.getFirstChild().getTextContent();
								n = n.getNextSibling();
							}
						}
					}
					return "UNKNOWN";
				}
				return "UNKNOWN";
			} catch (Exception e) {
				// Any failure on macOS, including a missing element or unparsable output, yields
				// UNKNOWN.
				return "UNKNOWN";
			}
		}
		return "UNKNOWN";
	}

	public static boolean isSamePath(String path1, String path2) {
		// The strings are compared as given, with no normalization of separators or relative
		// parts; only on Windows is case ignored, so C:\Data and c:\data match there but not
		// elsewhere.
		if (OS.WINDOWS.equals(getOS()))
			return path1.equalsIgnoreCase(path2);
		return path1.equals(path2);
	}

	public final static OS getOS() {
		if (_OS == null) {
			// The checks run in order and the first match wins; for example "Mac OS X" contains
			// "mac" and becomes MAC, while a name matching none leaves the cache null and getOS
			// returns null.
			String os = System.getProperty("os.name").toLowerCase();
			if (os.contains("win"))
				_OS = OS.WINDOWS;
			else if (os.contains("mac") || os.contains("os x"))
				_OS = OS.MAC;
			else if (os.contains("nux") || os.contains("nix") || os.contains("aix"))
				_OS = OS.LINUX;
			else if (os.contains("solaris") || os.contains("sunos"))
				_OS = OS.SOLARIS;
		}
		return _OS;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("OS: " + getOS().name());

		if (OSUtils.getOS() == OS.WINDOWS) {
			final Process p = Runtime.getRuntime().exec("cmd.exe /c ver");
			try {
				// Waits for ver to exit before reading its short output.
				p.waitFor();
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				System.out.println(sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("OS: " + System.getProperty("os.name"));
		System.out.println("OS: " + System.getProperty("os.version"));

		System.out.println("CURRENT DRIVE LETTER: " + getCurrentDriveLetter());
		System.out.println("VOLUME SERIAL NR: " + getVolumeSerialNumber());
		System.out.println("VOLUME NAME: " + getVolumeName());

		System.out.println("MOTHERBOARD SERIAL NR: " + getMotherboardSN());

		String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
		// Either variable ending in 64 counts as 64-bit; a 32-bit JVM on 64-bit Windows sees
		// PROCESSOR_ARCHITECTURE x86 but PROCESSOR_ARCHITEW6432 AMD64, so the result is still 64,
		// and when neither is set 32 is printed.
		String realArch = ((arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64")) ? "64" : "32");
		System.out.println(arch);
		System.out.println(wow64Arch);
		System.out.println(realArch);
	}
}
