/*
 * Writes log entries to a text file and leaves database entries to subclasses through
 * createDbLogEntry. When a workspace location is available the file lives there, and it is always
 * opened in append mode. Each logInfo, logWarning and logError call goes through doLogging.
 * doLogging takes one Calendar stamp, passes the entry to createDbLogEntry unless fileOnly is set,
 * and then passes it to logToFile. If the writer could not be opened, logToFile prints to the
 * console instead. Files larger than 1 MB are handed to ZipUtils.zipFile, both when the logger is
 * constructed and whenever rotateLogFile is called.
 */
package rs.cynelin.expedit.common.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.Calendar;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.ZipUtils;
import rs.cynelin.expedit.common.i18n.Messages;
import rs.cynelin.expedit.common.utils.FileUtils;

public abstract class AbstractSysLogger implements ISysLogger {
	/**
	 * Stays null if the constructor fails to open the file; every write path checks it and falls
	 * back to the console.
	 */
	private BufferedWriter m_writer;
	private boolean m_debugMode = false;
	private File m_logFile = null;
	
	public AbstractSysLogger(String logFileName) {
		Location workspaceLocation = Platform.getInstanceLocation();
		// Without an instance location, the bare file name resolves against the process working
		// directory.
		if (workspaceLocation == null) {
			m_logFile = new File(logFileName);
		}
		else {
			try {
				File parentDir = new File(FileUtils.toURI(workspaceLocation.getURL()));
				m_logFile = new File(parentDir, logFileName);
			}
			catch (URISyntaxException e) {
				m_logFile = new File(logFileName);
			}
		}
		
		try {
			if (m_logFile.exists()) {
				long length = m_logFile.length();
				// 0x100000 is 1,048,576 bytes, so a 2 MB leftover file is zipped before this
				// session appends to it.
				if (length > 0x100000) {
					if (ZipUtils.zipFile(m_logFile, true)) {
						// createNewFile creates the file only if it does not exist and returns
						// false otherwise.
						m_logFile.createNewFile();
					}
				}
			}
			else {
				File parentDir = m_logFile.getParentFile();
				if (parentDir != null) {
					// Creates missing parent directories so that createNewFile does not fail on a
					// fresh workspace.
					parentDir.mkdirs();
				}
				m_logFile.createNewFile();
			}
			// Append mode keeps earlier sessions' entries; the blank line written next separates
			// this session from them.
			m_writer = new BufferedWriter(new FileWriter(m_logFile, true));
			m_writer.write(END_OF_LINE);
			m_writer.flush();
			// fileOnly is true, so these banner lines skip createDbLogEntry, which would otherwise
			// run on a subclass whose constructor has not finished yet.
			logInfo("********", true);
			logInfo(AppUtils.APPLICATION_TITLE, true);
			logInfo(String.format("%s: %s", Messages._VERSION, AppUtils.getVersionAsString(true, false)), true);
			logInfo(Messages.AbstractSysLogger_1, true);
		}
		catch (IOException e) {
			// After this, m_writer may still be null, and later entries go to the console through
			// logToFile.
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Create a new log file when size reaches 1 MB.
	 */
	public void rotateLogFile() {
		try {
			if (m_logFile != null && m_logFile.exists()) {
				long length = m_logFile.length();
				if (length > 0x100000) {
					if (m_writer != null) {
						m_writer.flush();
						// Flushing and closing before zipping makes sure buffered output reaches
						// the file before it is compressed.
						m_writer.close();
					}
					if (ZipUtils.zipFile(m_logFile, true)) {
						m_logFile.createNewFile();
					}
					// The file is reopened even when zipFile returns false, in which case logging
					// keeps appending to the same large file.
					m_writer = new BufferedWriter(new FileWriter(m_logFile, true));
					m_writer.write(END_OF_LINE);
					m_writer.flush();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}
	
	@Override
	public void setDebugMode(boolean debugMode) {
		// The banner is written only on an actual change, so repeated calls with the same value
		// log nothing.
		if (m_debugMode != debugMode) {
			m_debugMode = debugMode;
			Calendar c = Calendar.getInstance();
			logToFile(ELogEntryType.DEBUG, c, "************************************", true);
			logToFile(ELogEntryType.DEBUG, c, new StringBuilder("DEBUG MODE: ").append(debugMode? "ON" : "OFF").toString(), true);
			logToFile(ELogEntryType.DEBUG, c, "************************************", true);
		}
	}
	
	public boolean isDebugMode() {
		return m_debugMode;
	}
	
	@Override
	public void logDebugInfo(Class<?> source, String key, String value) {
		if (isDebugMode()) {
			Calendar logStamp = Calendar.getInstance();
			String debugMessage;
			if (source != null) {
				// Adds the canonical class name, giving an entry type such as "DEBUG (a.b.C)".
				String entryType = String.format("%s (%s)", ELogEntryType.DEBUG.name(), source.getCanonicalName());
				String entryText = String.format("%s: %s", key, value);
				debugMessage = String.format(FORMAT, logStamp, entryType, entryText); 
			}
			else {
				String entryType = ELogEntryType.DEBUG.name();
				String entryText = String.format("%s: %s", key, value);
				debugMessage = String.format(FORMAT, logStamp, entryType, entryText);
			}
			// Debug entries go to both file and console, unlike the other levels. The preformatted
			// flag stops FORMAT from being applied a second time.
			logToFile(ELogEntryType.DEBUG, logStamp, debugMessage, true);
			logToConsole(ELogEntryType.DEBUG, logStamp, debugMessage, true);
		}
	}

	@Override
	public void logInfo(String message) {
		doLogging(ELogEntryType.INFO, message, false);
	}

	@Override
	public void logInfo(String message, boolean fileOnly) {
		doLogging(ELogEntryType.INFO, message, fileOnly);
	}
	
	@Override
	public void logWarning(String message) {
		doLogging(ELogEntryType.WARNING, message, false);
	}

	@Override
	public void logWarning(String message, boolean fileOnly) {
		doLogging(ELogEntryType.WARNING, message, fileOnly);
	}
	
	@Override
	public void logError(String message) {
		doLogging(ELogEntryType.ERROR, message, false);
	}

	@Override
	public void logError(String message, boolean fileOnly) {
		doLogging(ELogEntryType.ERROR, message, fileOnly);
	}
	
	@Override
	public void logException(Throwable exception) {
		// The message line goes out first; logToFile sends it to the console when there is no
		// writer.
		logToFile(ELogEntryType.EXCEPTION, Calendar.getInstance(), exception.getMessage(), false);
		if (m_writer == null) {
			//no log file available, trace goes to console
			exception.printStackTrace(System.err);
			return;
		}
		// The PrintWriter wraps m_writer so the trace lands in the same stream. It is never
		// closed, because closing it would also close m_writer.
		PrintWriter printWriter = new PrintWriter(m_writer);
		try {
			m_writer.write("\r\n** EXCEPTION TRACE **\r\n");
			m_writer.flush();
			exception.printStackTrace(printWriter);
			printWriter.flush();
			m_writer.write("\r\n***\r\n");
			m_writer.flush();
		}
		catch (IOException e) {
			System.err.println(exception.getMessage());
			System.err.println(e.getMessage());
		}
	}
	
	private void doLogging(ELogEntryType logType, String message, boolean fileOnly) {
		Calendar logStamp = Calendar.getInstance();
		if (!fileOnly) {
			// createDbLogEntry receives the same stamp that the file entry uses.
			createDbLogEntry(logType, logStamp, message);
		}
		logToFile(logType, logStamp, message, false);
	}
	
	private void logToFile(ELogEntryType logType, Calendar logStamp, String message, boolean preformattedMessage) {
		if (m_writer != null) {
			try {
				if (preformattedMessage) {
					m_writer.write(message);
				}
				else {
					m_writer.write(String.format(FORMAT, logStamp, logType.name(), message));
				}
				m_writer.write(END_OF_LINE);
				m_writer.flush();
			}
			catch (IOException e) {
				// The message is echoed to standard error so the entry is not lost when the write
				// fails.
				System.err.println(message);
				System.err.println(e.getMessage());
			}
		}
		else {
			logToConsole(logType, logStamp, message, preformattedMessage);
		}
	}
	
	private void logToConsole(ELogEntryType logType, Calendar logStamp, String message, boolean preformattedMessage) {
		// INFO and DEBUG go to standard output; WARNING, ERROR and EXCEPTION go to standard error.
		switch (logType) {
			case INFO:
			case DEBUG:
				if (preformattedMessage) {
					System.out.println(message);
				}
				else {
					System.out.println(String.format(FORMAT, logStamp, logType.name(), message));
				}
				break;
			case WARNING:
			case ERROR:
			case EXCEPTION:
				if (preformattedMessage) {
					System.err.println(message);
				}
				else {
					System.err.println(String.format(FORMAT, logStamp, logType.name(), message));
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Called only from doLogging, and only when fileOnly is false.
	 */
	protected abstract void createDbLogEntry(ELogEntryType logType, Calendar logStamp, String message);

}
