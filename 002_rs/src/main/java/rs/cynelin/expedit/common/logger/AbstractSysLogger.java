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

/**
 * Abstract class used as parent for the different types of loggers in the system.
 */
public abstract class AbstractSysLogger implements ISysLogger {
    
    /**
     * Stays null if the file could not be opened; every write then goes to the console, which
     * logToFile and logException check for.
     */
    private BufferedWriter m_writer;
    private boolean m_debugMode = false;
    private File m_logFile = null;

    /**
     * Constructor opening the given log file inside the workspace location.
     */
    public AbstractSysLogger(String logFileName) {
        // With no instance location, the name is resolved against the working directory.
        Location workspaceLocation = Platform.getInstanceLocation();
        if (workspaceLocation == null) {
            m_logFile = new File(logFileName);
        } else {
            try {
                File parentDir = new File(FileUtils.toURI(workspaceLocation.getURL()));
                m_logFile = new File(parentDir, logFileName);
            } catch (URISyntaxException e) {
                m_logFile = new File(logFileName);
            }
        }

        // Files over 1,048,576 bytes (1024 * 1024) are handed to ZipUtils.zipFile. A new empty
        // file is created only if that returns true; otherwise this session appends to the
        // existing file.
        try {
            if (m_logFile.exists()) {
                long length = m_logFile.length();
                if (length > 1024 * 1024) {
                    if (ZipUtils.zipFile(m_logFile, true)) {
                        m_logFile.createNewFile();
                    }
                }
            } else {
                // A bare file name has no parent, and calling mkdirs on null would throw.
                if (m_logFile.getParentFile() != null) {
                    m_logFile.getParentFile().mkdirs();
                }
                m_logFile.createNewFile();
            }
            // Append mode keeps earlier sessions' entries.
            m_writer = new BufferedWriter(new FileWriter(m_logFile, true));

            // A blank line separates this session from the previous one.
            m_writer.write(END_OF_LINE);
            m_writer.flush();

            // fileOnly is true, so createDbLogEntry is not called from this constructor, which
            // runs before subclass fields are initialised.
            logInfo("********", true);
            logInfo(AppUtils.APPLICATION_TITLE, true);
            logInfo(String.format("%s: %s", Messages._VERSION, AppUtils.getVersionAsString(true)), true);
            logInfo(Messages.AbstractSysLogger_1, true);
        } catch (IOException e) {
            // If this fails before the writer opens, m_writer stays null and logging falls back to
            // the console.
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * Rotates log file if required.
     */
    public void rotateLogFile() {
        try {
            // check if log file exists first
            if (m_logFile != null && m_logFile.exists()) {
                // rotate log file
                long length = m_logFile.length();
                // Uses the same 1 MiB threshold as the constructor.
                if (length > 1024 * 1024) {
                    // Flushing and closing first puts buffered lines into the file and releases it
                    // before zipping.
                    if (m_writer != null) {
                        m_writer.flush();
                        m_writer.close();
                    }
                    if (ZipUtils.zipFile(m_logFile, true)) {
                        m_logFile.createNewFile();
                    }
                    // The file is reopened even if zipping failed, so logging continues in the
                    // same file.
                    m_writer = new BufferedWriter(new FileWriter(m_logFile, true));
                    m_writer.write(END_OF_LINE);
                    m_writer.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#setDebugMode(boolean)
     */
    public void setDebugMode(boolean debugMode) {
        // The banner is written only on a real change. It is written without a timestamp, and it
        // is written even when debug is being turned off.
        if (m_debugMode != debugMode) {
            m_debugMode = debugMode;
            Calendar c = Calendar.getInstance();
            logToFile(ELogEntryType.DEBUG, c, "************************************", true);
            logToFile(ELogEntryType.DEBUG, c, "DEBUG MODE: "+(debugMode ? "ON" : "OFF"), true);
            logToFile(ELogEntryType.DEBUG, c, "************************************", true);
        }
    }
    
    /**
     * Returns whether debug mode is set or not.
     * 
     * @return Whether debug mode is set or not.
     */
    public boolean isDebugMode() {
        return m_debugMode;
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logDebugInfo(java.lang.String, java.lang.String, java.lang.String)
     */
    public void logDebugInfo(String source, String key, String value) {
        // Nothing is written unless debug mode is on. The line is preformatted, so no FORMAT
        // timestamp is added; a null source drops the parentheses.
        if (isDebugMode()) {
            String debugMessage = null;
            if (source != null) {
                debugMessage = String.format("%s (%s) - %s: %s", ELogEntryType.DEBUG.name(), source, key, value);
            } else {
                debugMessage = String.format("%s - %s: %s", ELogEntryType.DEBUG.name(), key, value);
            }
            logToFile(ELogEntryType.DEBUG, Calendar.getInstance(), debugMessage, true);
        }
    }

    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logInfo(java.lang.String)
     */
    public void logInfo(String message) {
        doLogging(ELogEntryType.INFO, message, false);
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logInfo(java.lang.String, boolean)
     */
    public void logInfo(String message, boolean fileOnly) {
        doLogging(ELogEntryType.INFO, message, fileOnly);
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logWarning(java.lang.String)
     */
    public void logWarning(String message) {
        doLogging(ELogEntryType.WARNING, message, false);
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logWarning(java.lang.String, boolean)
     */
    public void logWarning(String message, boolean fileOnly) {
        doLogging(ELogEntryType.WARNING, message, fileOnly);
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logError(java.lang.String)
     */
    public void logError(String message) {
        doLogging(ELogEntryType.ERROR, message, false);
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logError(java.lang.String, boolean)
     */
    public void logError(String message, boolean fileOnly) {
        doLogging(ELogEntryType.ERROR, message, fileOnly);
    }
    
    /*
     * (non-Javadoc)
     * @see rs.cynelin.expedit.common.logger.ISysLogger#logException(java.lang.Throwable)
     */
    public void logException(Throwable exception) {
        // log the exception message to the file
        logToFile(ELogEntryType.EXCEPTION, Calendar.getInstance(), exception.getMessage(), false);
        
        // By this point logToFile has already sent the message to System.err, so only the trace is
        // added.
        if (m_writer == null) {
            exception.printStackTrace(System.err);
            return;
        }
        
        // use the same output stream to dump the stack trace
        PrintWriter printWriter = new PrintWriter(m_writer);
        // printWriter is not closed, because closing it would close m_writer as well.
        try {
            m_writer.write("\r\n** EXCEPTION TRACE **\r\n");
            m_writer.flush();
            exception.printStackTrace(printWriter);
            printWriter.flush();
            m_writer.write("\r\n***\r\n");
            m_writer.flush();
        } catch (IOException e) {
            System.err.println(exception.getMessage());
            System.err.println(e.getMessage());
        }
    }

    /**
     * Does the actual logging.
     * 
     * @param logType Log type.
     * @param message Message to log.
     * @param fileOnly Whether message is only to be written to log file.
     */
    private void doLogging(ELogEntryType logType, String message, boolean fileOnly) {
        // A single timestamp is shared by the database record and the file line, so the two can be
        // matched.
        Calendar logStamp = Calendar.getInstance();
        if (!fileOnly) {
            // create a record in the database
            createDbLogEntry(logType, logStamp, message);
        }
        // create a text entry in the log file
        logToFile(logType, logStamp, message, false);
    }
    
    /**
     * Writes given message to the log file or to the console
     * if the log file is not used. 
     * 
     * @param logType Log type.
     * @param logStamp Log timestamp.
     * @param message Message.
     * @param preformattedMessage Is the message preformatted.
     */
    private void logToFile(ELogEntryType logType, Calendar logStamp, String message, boolean preformattedMessage) {
        if (m_writer != null) {
            try {
                if (preformattedMessage) {
                    m_writer.write(message);
                } else {
                    // FORMAT receives the Calendar, the enum name (not the localised label) and
                    // the message, in that order.
                    m_writer.write(String.format(FORMAT, logStamp, logType.name(), message));
                }
                m_writer.write(END_OF_LINE);
                m_writer.flush();
            } catch (IOException e) {
                // A failed write is not retried; the message goes to System.err instead.
                System.err.println(message);
                System.err.println(e.getMessage());
            }
        } else {
            // The console path always applies FORMAT, even for preformatted messages.
            switch (logType) {
                case INFO:
                case DEBUG:
                    System.out.println(String.format(FORMAT, logStamp, logType.name(), message));
                    break;
                case WARNING:
                case ERROR:
                case EXCEPTION:
                    System.err.println(String.format(FORMAT, logStamp, logType.name(), message));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Creates a DB record for the provided log entry.
     *  
     * @param logType Log type.
     * @param logStamp Log timestamp.
     * @param message Log message.
     */
    protected abstract void createDbLogEntry(ELogEntryType logType, Calendar logStamp, String message);
}
