/*
 * Reports facts about the host: operating system and JVM bitness, read from system properties on
 * first use and cached in static fields, plus drive letter, volume serial number, volume name and
 * motherboard serial. The hardware identifiers come from running external programs, cscript with a
 * temporary VBScript on Windows and diskutil on a Mac, and reading their standard output; other
 * systems get "UNKNOWN". Every platform branch depends on getOS, and main prints all probes.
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
import rs.cynelin.expedit.common.types.EJVMArchitecture;
import rs.cynelin.expedit.common.types.OS;

public class OSUtils {

	/**
	 * Cached OS set by the first getOS call; it stays null when os.name matches no known family,
	 * so getOS can return null.
	 */
	private static OS _OS = null;
	/**
	 * Cached bitness, filled by the first getJVMArchitecture call and never null afterwards.
	 */
	private static EJVMArchitecture _JVM_ARCHITECTURE = null;

	/**
	 * Writes a VBScript that queries WMI for the base board and echoes the first serial number,
	 * runs it with cscript, and joins all output lines without separators. Errors are logged and
	 * leave whatever was read; the temporary script is deleted in finally either way.
	 */
	public static String getMotherboardSN() {
		if (OS.WINDOWS.equals(OSUtils.getOS())) {
			String result = "";
			File file = null;
			try {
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
				while ((line = input.readLine()) != null) {
					result += line;
				}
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

	/**
	 * Same temporary-script pattern, asking for the serial of the current drive. The script prints
	 * it in decimal, which is parsed as an int and returned as uppercase hex, so 305419896 becomes
	 * "12345678". Empty output is returned as is, and non-numeric output throws
	 * NumberFormatException.
	 */
	public static String getVolumeSerialNumber() {
		if (OS.WINDOWS.equals(OSUtils.getOS())) {
			String result = "";
			File file = null;
			try {
				file = File.createTempFile("exp", ".vbs");
				FileWriter fw = new FileWriter(file);
				StringBuffer sb = new StringBuffer();
				sb.append("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n");
				sb.append("Set colDrives = objFSO.Drives\n");
				sb.append("Set objDrive = colDrives.item(\"" + getCurrentDriveLetter() + "\")\n");
				sb.append("Wscript.Echo objDrive.SerialNumber");
				fw.write(sb.toString());
				fw.close();

				Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = input.readLine()) != null) {
					result += line;
				}
				input.close();
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			} finally {
				if (file != null)
					file.delete();
			}
			String string = result.trim();
			if (string.length() > 0) {
				int number = Integer.parseInt(string);
				return Integer.toHexString(number).toUpperCase();
			}
			return string;
		}
		return "UNKNOWN";
	}

	/**
	 * Takes the text before the first colon of the working directory's absolute path, so
	 * "c:\app\." gives "C"; no colon, or a non-Windows system, gives "UNKNOWN".
	 */
	public static String getCurrentDriveLetter() {
		File file = new File(".");
		String path = file.getAbsolutePath();
		if (OS.WINDOWS.equals(OSUtils.getOS())) {
			int colon = path.indexOf(':');
			if (colon < 0) {
				return "UNKNOWN";
			}
			String letter = path.substring(0, colon);
			return letter.toUpperCase();
		}
		return "UNKNOWN";
	}

	/**
	 * On Windows, runs vol for the current drive, joins its output lines and returns the text
	 * after the last space; an IOException from starting the command propagates. On a Mac, reads
	 * diskutil output as plist XML, and any failure there gives "UNKNOWN".
	 */
	public static String getVolumeName() throws IOException {
		if (OS.WINDOWS.equals(OSUtils.getOS())) {
			Process p = Runtime.getRuntime().exec(String.format("cmd /C vol %s:", getCurrentDriveLetter()));

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String result = "";
			String line;
			while ((line = input.readLine()) != null) {
				result += line;
			}
			input.close();
			return result.substring(result.lastIndexOf(' ') + 1);
		} else if (OS.MAC.equals(OSUtils.getOS())) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities or fetch the plist DTD
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();

				Process p1 = Runtime.getRuntime().exec("/usr/sbin/diskutil list -plist");
				Document doc1 = builder.parse(p1.getInputStream(), "");
				doc1.getDocumentElement().normalize();
				NodeList keys1 = doc1.getElementsByTagName("key");
				NodeList list1 = doc1.getElementsByTagName("array");

				String disk = null;
				for (int i = 0; i < keys1.getLength(); i++) {
					// Pairs the i-th key element with the i-th array element, so this depends on
					// keys and arrays lining up by position; the disk is the first string of the
					// array matched to WholeDisks.
					if (keys1.item(i).getFirstChild().getTextContent().equalsIgnoreCase("WholeDisks")) {
						disk = ((Element) list1.item(i)).getElementsByTagName("string").item(0).getFirstChild().getTextContent();
						break;
					}
				}

				if (disk != null) {
					Process p2 = Runtime.getRuntime().exec("/usr/sbin/diskutil info -plist " + disk);
					Document doc2 = builder.parse(p2.getInputStream(), "");
					NodeList keys2 = doc2.getElementsByTagName("key");
					for (int i = 0; i < keys2.getLength(); i++) {
						if (keys2.item(i).getFirstChild().getTextContent().equalsIgnoreCase("MediaName")) {
							Node n = keys2.item(i);
							while (n != null) {
								if (n instanceof Element) {
									return n.getFirstChild().getTextContent();
								}
								n = n.getNextSibling();
							}
						}
					}
					return "UNKNOWN";
				} else {
					return "UNKNOWN";
				}
			} catch (Exception e) {
				return "UNKNOWN";
			}
		} else {
			return "UNKNOWN";
		}
	}

	/**
	 * Compares the strings as given, ignoring case only on Windows; without normalization "a/b"
	 * and "a\b" differ.
	 */
	public static boolean isSamePath(String path1, String path2) {
		if (OS.WINDOWS.equals(OSUtils.getOS())) {
			return path1.equalsIgnoreCase(path2);
		} else {
			return path1.equals(path2);
		}
	}

	/**
	 * Substring checks run in this order, so any lower-cased name containing "win" is Windows
	 * before the other families are tried.
	 */
	public static final OS getOS() {
		if (_OS == null) {
			String os = System.getProperty("os.name").toLowerCase();
			if (os.contains("win")) {
				_OS = OS.WINDOWS;
			} else if (os.contains("mac") || os.contains("os x")) {
				_OS = OS.MAC;
			} else if (os.contains("nux") || os.contains("nix") || os.contains("aix")) {
				_OS = OS.LINUX;
			} else if (os.contains("solaris") || os.contains("sunos")) {
				_OS = OS.SOLARIS;
			}
		}
		return _OS;
	}

	/**
	 * Tries sources until one decides: sun.arch.data.model (64 gives 64-bit, any other number
	 * 32-bit, non-numbers are skipped), then java.vm.name containing "64-bit", then os.arch, where
	 * the "64" test precedes "x86" so "x86_64" counts as 64-bit. Nothing decisive leaves UNKNOWN.
	 */
	public static final EJVMArchitecture getJVMArchitecture() {
		if (_JVM_ARCHITECTURE == null) {
			String sunArchDataModel = System.getProperty("sun.arch.data.model");
			if (sunArchDataModel != null) {
				try {
					int dataModel = Integer.parseInt(sunArchDataModel);
					if (dataModel == 64) {
						_JVM_ARCHITECTURE = EJVMArchitecture.JVM_64_BIT;
					} else {
						_JVM_ARCHITECTURE = EJVMArchitecture.JVM_32_BIT;
					}
				} catch (Exception e) {
					// do nothing
				}
			}
			if (_JVM_ARCHITECTURE == null) {
				String javaVmName = System.getProperty("java.vm.name");
				if (javaVmName != null && javaVmName.toLowerCase().contains("64-bit")) {
					_JVM_ARCHITECTURE = EJVMArchitecture.JVM_64_BIT;
				}
			}
			if (_JVM_ARCHITECTURE == null) {
				String osArch = System.getProperty("os.arch");
				if (osArch != null) {
					if (osArch.contains("64")) {
						_JVM_ARCHITECTURE = EJVMArchitecture.JVM_64_BIT;
					} else if (osArch.toLowerCase().contains("x86")) {
						_JVM_ARCHITECTURE = EJVMArchitecture.JVM_32_BIT;
					}
				}
			}
			if (_JVM_ARCHITECTURE == null) {
				_JVM_ARCHITECTURE = EJVMArchitecture.UNKNOWN;
			}
		}
		return _JVM_ARCHITECTURE;
	}

	/**
	 * Prints each probe for a manual check, adding the ver output on Windows; an IOException from
	 * getVolumeName ends the run.
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("OS: " + OSUtils.getOS().name());
		if (OSUtils.getOS() == OS.WINDOWS) {
			Process p = Runtime.getRuntime().exec("cmd.exe /c ver");
			try {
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

		// Either variable ending in "64" gives "64", so a process reporting "x86" on a host whose
		// PROCESSOR_ARCHITEW6432 is "AMD64" still prints "64".
		String realArch = (arch != null && arch.endsWith("64")) || (wow64Arch != null && wow64Arch.endsWith("64")) ? "64" : "32";

		System.out.println(arch);
		System.out.println(wow64Arch);
		System.out.println(realArch);

	}

}
