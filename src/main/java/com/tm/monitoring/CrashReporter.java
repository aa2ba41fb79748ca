/*
 * Handles uncaught exceptions by building an exuc{...} report, storing it through MonitorManager
 * as the Exception_UC metadata tag, and then passing the exception to the handler given to the
 * constructor. The report holds app, package, version and config identifiers, the current time
 * formatted with offset and three running-time counts. It also holds the exception's class name,
 * message and gzipped stack trace, each Base64-encoded. Any Exception while building or storing
 * the report is swallowed so that chaining still happens.
 */
package com.tm.monitoring;

import android.util.Base64;

import com.network.apis.SystemInfo;
import com.tm.configuration.CoreConfig;
import com.tm.util.Codec;
import com.tm.util.time.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler oldReporter = null;

    CrashReporter(Thread.UncaughtExceptionHandler oldReporter) {
        this.oldReporter = oldReporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable produces no report and is not forwarded to the previous handler.
        if (ex == null) {
            return;
        }

        try {
            final String cn = ex.getClass().getName();

            String base64ClassName;
            if (cn.length() > 0) {
                // Base64 output uses only letters, digits, +, / and =, and NO_WRAP adds no line
                // breaks, so encoded text cannot clash with the braces that delimit fields.
                // getBytes uses the platform default charset.
                base64ClassName = Base64.encodeToString(cn.getBytes(), Base64.NO_WRAP);
            } else {
                base64ClassName = "";
            }

            final String msg = ex.getMessage();

            String base64message;
            if (msg != null && msg.length() > 0) {
                base64message = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
            } else {
                base64message = "";
            }

            final PrintStream ps;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos, true);
            // The trace is captured as bytes, then gzip-compressed and Base64-encoded; an empty
            // capture leaves the trace field empty.
            ex.printStackTrace(ps);

            final byte[] trace;
            if (baos.size() > 0) {
                trace = Codec.gzipCompress(baos.toByteArray());
            } else {
                trace = null;
            }

            String base64Trace;

            if (trace != null) {
                base64Trace = Base64.encodeToString(trace, Base64.NO_WRAP);
            } else {
                base64Trace = "";
            }

            final StringBuilder exReport = new StringBuilder();
            exReport.append("exuc{");
            exReport.append("ver{1}");

            exReport.append("na{");
            exReport.append(MonitorManager.getAppLabel());
            exReport.append("}");

            exReport.append("np{");
            exReport.append(MonitorManager.getPackageName());
            exReport.append("}");

            exReport.append("mfv{");
            exReport.append(MonitorManager.getVersionName());
            exReport.append("}");

            exReport.append("mfvc{");
            exReport.append(MonitorManager.getVersionCode());
            exReport.append("}");

            final CoreConfig c = MonitorManager.getConfig();

            // Without a config, the v, vc, vn, libv, libvc and cfgid fields are left out; v and
            // libv both carry the short version.
            if (c != null) {
                exReport.append("v{");
                exReport.append(c.getShortVersion());
                exReport.append("}");

                exReport.append("vc{");
                exReport.append(MonitorManager.getStoredVersion());
                exReport.append("}");

                String libName = c.getLibraryName();

                if (libName != null && libName.length() > 0) {
                    exReport.append("vn{");
                    exReport.append(libName);
                    exReport.append("}");
                }

                exReport.append("libv{");
                exReport.append(c.getShortVersion());
                exReport.append("}");

                exReport.append("libvc{");
                exReport.append(c.getVersionCode());
                exReport.append("}");

                exReport.append("cfgid{");
                exReport.append(c.getConfigId());
                exReport.append("}");
            }

            exReport.append("dt{");
            exReport.append(TimeUtils.formatTimeWithOffset(SystemInfo.getNowMillis()));
            exReport.append("}");

            exReport.append("ut{");
            // Integer division by 1000 drops any fraction of a second.
            exReport.append(SystemInfo.getElapsedRealtime() / 1000L);
            exReport.append("}");

            exReport.append("wt{");
            exReport.append(SystemInfo.getUptimeMillis() / 1000L);
            exReport.append("}");

            exReport.append("caut{");
            exReport.append(MonitorManager.getRunningSeconds());
            exReport.append("}");

            exReport.append("name{");
            exReport.append(base64ClassName);
            exReport.append("}");

            exReport.append("msg{");
            exReport.append(base64message);
            exReport.append("}");

            exReport.append("trace{");
            exReport.append(base64Trace);
            exReport.append("}");

            exReport.append("}");

            MonitorManager.instance.appendMetadataTag("Exception_UC", exReport.toString());
        } catch (Exception e) {
            // errors while building the report are ignored
        }

        // Runs outside the try, so the previous handler is reached even when building or storing
        // the report threw an Exception.
        if (oldReporter != null) {
            oldReporter.uncaughtException(thread, ex);
        }
    }
}
