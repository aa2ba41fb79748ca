package com.ixvoza.mCare.utils.debug;

import android.util.Log;

import com.ixvoza.mCare.network.HttpCall;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.ReflectionUtils;
import com.ixvoza.mCare.utils.SimpleIterable;
import com.ixvoza.mCare.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Static logger. With Logcat, queue and file output all off as set in the static block, every call
 * returns at the early exit in writeLog and the counter stays 0.
 */
public final class  AppLogger {

    private static String logDirectory = null;
    private static String fileExtension = ".log";

    /**
     * Constant names become the Logcat tag and appear in file lines, so renaming one changes log
     * output.
     */
    public enum LogCategory {
        ANALYTCS,
        TEALIUM_SMAPI,
        DB,
        EXECUTOR,
        LINKS,
        MCARE,
        NET,
        NETPRFRM,
        PROVIDER,
        RENDER,
        STORAGE,
        TASKS,
        UI,
        PERMSSNS,
        DEEPLINK,
        NOTIFS,
        MBE,
        QUALTRCS,
        PEGA,
        TRAY,
        REACT,
        SHOW_PAGE
    }

    /**
     * Order matters: writeLog drops any level declared after logLevel, and file lines print the
     * ordinal, such as "1-ERROR".
     */
    private enum LogLevel {
        FATAL,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE
    }

    private static final boolean logcatEnabled;
    private static final boolean queueLoggingEnabled;
    private static boolean fileLoggingEnabled;
    private static final LogLevel logLevel;
    private static final DateFormat timestampFormat;
    private static long logCounter;
    private static long logFileId;
    private static SimpleIterable<LogEntry> logQueue;
    private static OutputStream logStream;

    static {
        // VERBOSE is the last level, so no level is filtered out.
        logLevel = LogLevel.VERBOSE;
        timestampFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
        logCounter = 0;
        logFileId = -1;
        logQueue = null;
        logStream = null;

        File cacheDir = FileUtils.getCacheDir();

        if (cacheDir != null) {
            logDirectory = cacheDir.getAbsolutePath() + "/logs/";
        }

        logcatEnabled = false;

        fileLoggingEnabled = false;
        queueLoggingEnabled = false;

        // Verify that file logging cache directory is available
        if (cacheDir == null) {
            // Runs only after every flag and field above is assigned, because writeLog reads them
            // while the class is still initializing.
            logError(LogCategory.MCARE, "Could not get a logging output cache directory.");
        }
    }

    public static long logDebug(LogCategory logCategory, String message) {
        return writeLog(LogLevel.DEBUG, logCategory, message, null);
    }

    public static long logDebugWithThrowable(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.DEBUG, logCategory, message, th);
    }

    public static long logError(LogCategory logCategory, String message) {
        return writeLog(LogLevel.ERROR, logCategory, message, null);
    }

    public static long logErrorWithThrowable(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.ERROR, logCategory, message, th);
    }

    public static long logFatal(LogCategory logCategory, String message) {
        return writeLog(LogLevel.FATAL, logCategory, message, null);
    }

    private static String getSimpleClassName(String className) {
        // "com.a.Outer$Inner" gives "Outer.Inner"; a name with no dot gives "(unknown)" rather
        // than the name itself.
        int lastIdx = className.lastIndexOf(".");

        if (lastIdx != -1) {
            return className.substring(lastIdx + 1).replace('$', '.');
        }
        else {
            return "(unknown)";
        }
    }

    private static String getThreadIdHex() {
        String threadId = Long.toHexString(Thread.currentThread().getId());
        if (threadId.length() > 4) {
            threadId = threadId.substring(threadId.length() - 4); // Just get the last four digits
        }
        // %4s left-pads with spaces, which then become zeros: id 26 gives "0x001a", and id 0x12345
        // gives "0x2345" after the cut above.
        String threadIdRegular = String.format("0x%4s", threadId).replace(' ', '0');
        return threadIdRegular;
    }

    private static String getPackageName(String className) {
        String packageName;
        int lastIdx = className.lastIndexOf(".");

        // "com.a.B" gives "com.a".
        if (lastIdx != -1) {
            packageName = className.substring(0, lastIdx);
        }
        else {
            packageName = "(unknown)";
        }

        return packageName;
    }

    public static long logInfo(LogCategory logCategory, String message) {
        return writeLog(LogLevel.INFO, logCategory, message, null);
    }

    public static long logInfoWithThrowable(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.INFO, logCategory, message, th);
    }

    private static long writeLog(LogLevel logType, LogCategory logCategory, String message, Throwable th) {
        long currentLogNumber = logCounter; // Save the current counter value, for the return statement

        // If file logging, queue logging, and Logcat are turned off, or log type exceeds the logging
        // level, exit immediately
        if ((!logcatEnabled && !queueLoggingEnabled && !fileLoggingEnabled) ||
                (logType.compareTo(logLevel) > 0)) {
            return currentLogNumber;
        }

        // The whole write happens under the class lock, so numbering and output order stay
        // consistent across threads. The early exit above reads the flags without the lock.
        synchronized (AppLogger.class) {
            // Prepare some additional information that can be optionally used in any log output:
            //  - The current date-time
            //  - The caller's file name (the file that called this logger method)
            //  - The caller's line number (the line number that called this logger method)
            //  - The caller's class name (the class that called this logger method)
            //  - The caller's method name (the method that called this logger method)
            //  - The current thread's hexadecimal identifier (culled to the last four digits)

            final String threadIdHex = getThreadIdHex();
            final Date currentDate = new Date();

            // Get the caller's file name, line number, class name, and method name
            String ptFileName = "(unknown)";
            int ptLineNumber = -1;
            String ptPackageName = "(unknown)";
            String ptClassName = "(unknown)";
            String ptMethodName = "(unknown)";

            // The trace element that called this method is at position 4
            StackTraceElement ste[] = Thread.currentThread().getStackTrace();
            // Index 4 assumes exactly one public AppLogger method sits between the caller and
            // writeLog. Calls routed through another AppLogger method, such as logStackTrace or
            // the error report below, record that method instead.
            if (ste != null && ste.length > 4) {
                ptFileName = ste[4].getFileName();
                ptLineNumber = ste[4].getLineNumber();
                ptPackageName = getPackageName(ste[4].getClassName());
                ptClassName = getSimpleClassName(ste[4].getClassName());
                ptMethodName = ste[4].getMethodName();
            }

            // Attempt to log to the device's Logcat
            if (logcatEnabled) {
                writeLogcat(logType, logCategory, message, th,
                        ptFileName, ptLineNumber, ptPackageName, ptClassName, ptMethodName,
                        threadIdHex, currentDate);
            }

            if (queueLoggingEnabled) {
                // Gets the counter value before the increment, which is the same number returned
                // to the caller.
                sendToQueue(logQueue, logCounter, logType, logCategory, message, th,
                        ptFileName, ptLineNumber, ptPackageName, ptClassName, ptMethodName,
                        threadIdHex, currentDate);
            }

            // Attempt to log to a file log
            if (fileLoggingEnabled) {
                try {
                    writeToStream(logStream, logCounter, logType, logCategory, message, th,
                            ptFileName, ptLineNumber, ptPackageName, ptClassName, ptMethodName,
                            threadIdHex, currentDate);
                }
                catch (IOException e) {
                    // Something went wrong, turn off file logging and write a summary message to Logcat
                    fileLoggingEnabled = false;
                    // The flag is cleared first, so this nested call, which re-enters writeLog
                    // under the same reentrant lock, cannot reach the failing stream again.
                    logErrorWithThrowable(LogCategory.MCARE, "Error occurred while writing to log file.", e);
                }
            }

            // Increment the log counter variable
            // And return the current log number to the caller
            logCounter++;

            // The counter is incremented only for calls that pass the early exit.
            return currentLogNumber;
        }
    }

    public static long logNetDebug(HttpCall httpCall, String message) {
        // The tag is wrapped in brackets with no space before the text: tag "login" and message
        // "ok" give "[login]ok".
        return writeLog(LogLevel.DEBUG, LogCategory.NET, "[" + httpCall.getTag() + "]" + message, null);
    }

    public static long logNetError(HttpCall httpCall, String message, Exception e) {
        return writeLog(LogLevel.ERROR, LogCategory.NET, "[" + httpCall.getTag() + "]" + message, e);
    }

    /**
     * Writes one line for the message and one more per stack-trace line, each with the same "[time
     * - level - category] :| Class.method() |:" prefix, encoded in the platform default charset.
     */
    private static void writeToStream(OutputStream stream, long alwaysZero, LogLevel logType,
                                      LogCategory logCategory, String message, Throwable th,
                                      String previousThreadFileName,
                                      int previousThreadLineNumber,
                                      String previousThreadPackageName,
                                      String previousThreadClassName,
                                      String previousThreadMethodName,
                                      String currentThreadIdHex, Date currentDate) throws IOException {

        String logTypeString = logType.ordinal() + "-" + logType.name();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        final String currentDateText = sdf.format(currentDate.getTime());

        final String logFormatString = "[%s - %s - %s] :| %s.%s |: %s\n";

        String logMessage = String.format(logFormatString,
                currentDateText,
                logTypeString,
                logCategory.name(),
                previousThreadClassName,
                previousThreadMethodName + "()",
                message);
        stream.write(logMessage.getBytes());

        if(th != null) {
            // Write each line of the stack trace to the stream
            for (String s : StringUtils.splitLines(ReflectionUtils.stackTraceToString(th))) {
                logMessage = String.format(logFormatString,
                        currentDateText,
                        logTypeString,
                        logCategory.name(),
                        previousThreadClassName,
                        previousThreadMethodName + "()",
                        s);

                stream.write(logMessage.getBytes());
            }
        }
    }

    private static int writeLogcat(LogLevel logType, LogCategory logCategory,
                                   String message, Throwable th,
                                   String previousThreadFileName,
                                   int previousThreadLineNumber,
                                   String previousThreadPackageName,
                                   String previousThreadClassName,
                                   String previousThreadMethodName,
                                   String currentThreadIdHex, Date currentDate) {

        String tag = logCategory.name();
        int tagLength = tag.length();

        String formattedMessage = "";
        int minTagLength = 8;
        // Tags shorter than 8 characters are padded with spaces inside the message, so the "~:|"
        // column lines up in Logcat.
        int diff = minTagLength - tagLength;

        // Max field width of 29 to accommodate for the method paranthesis and line number
        formattedMessage = (diff > 0 ?
                formattedMessage + String.format("%" + (diff) + "s", "") :
                formattedMessage) +
                String.format("~:| %28s.%-29s |: ", previousThreadClassName, previousThreadMethodName + "[" + previousThreadLineNumber + "]");

        final int MAX_LENGTH = 2048;
        String[] messages;

        // If tag length + message length + message type is larger than max length,
        // attempt to break up the bigger message into smaller components
        if ((tagLength + formattedMessage.length() + message.length()) > MAX_LENGTH) {
            // Determine fragment length; if fragment length is greater than max length, create as
            // many fragments as needed
            final int fLen = MAX_LENGTH - (tagLength + formattedMessage.length()); // First group fragment length
            // With a 3-letter tag and fields that fit their widths, the tag plus prefix is 8 + 66
            // = 74. The first fragment then holds 1974 characters, and each later one holds 1966
            // because of the 8-character continuation marker.
            final int sFLen = MAX_LENGTH - (tagLength + formattedMessage.length() + 8); // Subsequent groups fragment length
            int remainingLen = message.length() - fLen; // Remaining, after registering the first group
            int groupLen = 1;

            // Determine how many groups are needed
            while(remainingLen > 0) {
                // A 5000-character message leaves 3026 after the first fragment, which needs two
                // more fragments, so there are 3 in total.
                groupLen++;
                remainingLen -= sFLen;
            }

            messages = new String[groupLen];

            // Copy the first message group
            messages[0] = formattedMessage + message.substring(0, MAX_LENGTH - tagLength - formattedMessage.length());

            // Determine contents of each of the remaining message groups
            for (int i = 1; i < groupLen; i++) {
                // Continuing the example, fragment 1 starts at 2048 - 74 = 1974 and fragment 2
                // starts at 4096 - 148 - 8 = 3940. The last fragment is capped at the message
                // length.
                int startChar = i * MAX_LENGTH - ((tagLength + formattedMessage.length()) * i) - ((i - 1) * 8);
                int remaining = Math.min(startChar +
                        (MAX_LENGTH - (tagLength + formattedMessage.length() + 8)), message.length());
                // The arrow plus seven spaces is exactly the 8 characters reserved in sFLen and
                // startChar.
                String td = formattedMessage + "⤷       " + message.substring(startChar, remaining);
                messages[i] = td;
            }
        } else {
            // Send a single message
            messages = new String[] { formattedMessage + message };
        }

        int result = 0;
        Throwable t;
        for (int i = 0; i < messages.length; i++) {
            String msg = messages[i];

            // If this is the last bit of message, attach the throwable; otherwise, set it to null
            if (i == (messages.length - 1)) {
                // The throwable goes on the last fragment only, so its trace prints once, after
                // all of the text.
                t = th;
            } else {
                t = null;
            }

            switch (logType) {
                case VERBOSE:
                    result = Log.v(tag, msg, t);
                    break;
                case DEBUG:
                    result = Log.d(tag, msg, t);
                    break;
                case INFO:
                    result = Log.i(tag, msg, t);
                    break;
                case WARNING:
                    result = Log.w(tag, msg, t);
                    break;
                case ERROR:
                    result = Log.e(tag, msg, t);
                    break;
                // FATAL has no level of its own here and is logged as an error.
                case FATAL:
                    result = Log.e(tag, msg, t);
                    break;
                default:
                    Log.e("LOG", "Unknown message type", null);
                    break;
            }
        }

        System.out.flush();

        // Only the result of the last fragment's Log call is returned.
        return result;
    }

    private static void sendToQueue(SimpleIterable<LogEntry> logQueue, long logCounter, LogLevel logType, LogCategory logCategory, String message, Throwable th, String previousThreadFileName, int previousThreadLineNumber, String previousThreadPackageName, String previousThreadClassName, String previousThreadMethodName, String currentThreadIdHex, Date currentDate) {
        logQueue.add(new LogEntry());
    }

    /**
     * A maxTraceDepth of -1 means no limit. AppLogger and Thread frames are skipped but still
     * count toward the depth, so depth 3 can print fewer than 3 lines.
     */
    public static long logStackTrace(LogCategory logCategory, String message, int maxTraceDepth) {

        StringBuilder sb = new StringBuilder();

        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // The first captured element is dropped before any depth counting.
        StackTraceElement[] ste2 = Arrays.copyOfRange(ste, 1, ste.length);
        int tDepth = maxTraceDepth;

        for(StackTraceElement e : ste2) {
            // If tDepth is != -1, a max trace size was specified
            if (tDepth != -1) {
                // If the trace size has been reached, terminate the loop
                if (tDepth == 0) {
                    break;
                }
                // Decrement tDepth by 1
                tDepth--;
            }

            if( ! e.getClassName().equalsIgnoreCase(AppLogger.class.getName()) &&
                    ! e.getClassName().equalsIgnoreCase(Thread.class.getName()))
            {
                sb.append("\n").append(e.toString());
            }
        }

        String finalMessage = message + "\nStack from request:" + sb.toString();

        // Call logDebug()
        return logDebug(logCategory, finalMessage);
    }

    public static long logVerbose(LogCategory logCategory, String message) {
        return writeLog(LogLevel.VERBOSE, logCategory, message, null);
    }

    public static long logWarning(LogCategory logCategory, String message) {
        return writeLog(LogLevel.WARNING, logCategory, message, null);
    }

    public static long logWarningWithThrowable(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.WARNING, logCategory, message, th);
    }

    // Short forms that many callers use; each writes at its level like the log* methods above.

    public static long debug(LogCategory logCategory, String message) {
        return writeLog(LogLevel.DEBUG, logCategory, message, null);
    }

    public static long debug(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.DEBUG, logCategory, message, th);
    }

    public static long debugWithThrowable(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.DEBUG, logCategory, message, th);
    }

    public static long info(LogCategory logCategory, String message) {
        return writeLog(LogLevel.INFO, logCategory, message, null);
    }

    public static long warn(LogCategory logCategory, String message) {
        return writeLog(LogLevel.WARNING, logCategory, message, null);
    }

    public static long warn(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.WARNING, logCategory, message, th);
    }

    public static long error(LogCategory logCategory, String message) {
        return writeLog(LogLevel.ERROR, logCategory, message, null);
    }

    public static long error(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.ERROR, logCategory, message, th);
    }

    public static long exception(LogCategory logCategory, String message, Throwable th) {
        return writeLog(LogLevel.ERROR, logCategory, message, th);
    }

    public static long verbose(LogCategory logCategory, String message) {
        return writeLog(LogLevel.VERBOSE, logCategory, message, null);
    }

    public static long wtf(LogCategory logCategory, String message) {
        return writeLog(LogLevel.FATAL, logCategory, message, null);
    }

    private static final class LogEntry {

        public LogEntry() {
        }
    }
}
