package rs.cynelin.expedit.common.cipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive helpers.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * Packs the file into a new archive beside it, named after the file and the current time
	 * (e.g. app.log.20240131-160000123.zip), so earlier archives are kept. With deleteSource the
	 * file is removed once archived. Returns true when the archive is written and, if asked, the
	 * file removed; on failure no partial archive is left and false is returned.
	 */
	public static boolean zipFile(File file, boolean deleteSource) {
		if (file == null || !file.isFile()) {
			return false;
		}
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmssSSS").format(new Date()); //$NON-NLS-1$
		File zip = new File(file.getAbsoluteFile().getParentFile(), String.format("%s.%s.zip", file.getName(), stamp)); //$NON-NLS-1$
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			ZipEntry entry = new ZipEntry(file.getName());
			entry.setTime(file.lastModified());
			out.putNextEntry(entry);
			Files.copy(file.toPath(), out);
			out.closeEntry();
		} catch (IOException e) {
			zip.delete();
			return false;
		}
		return !deleteSource || file.delete();
	}
}
