package com.quarelio.android.dbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quarelio.android.dbase.redmine.RedmineHelper;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import roboguice.util.Ln;

/**
 * Gemoro Report Sender
 *
 */
public class GemoroReportSender implements ReportSender {

    private final Context context;
    private final RedmineHelper redmineHelper;

    public GemoroReportSender(Context currentContext, int projectId) {
        context = currentContext;
        redmineHelper = new RedmineHelper(projectId);
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        // Returns at once because the report is posted from a separate thread. Failures never
        // reach the crash reporter.
        new SendError(report);
    }

    /**
     * Starts its own minimum-priority thread in the constructor, so creating an instance is enough
     * to send.
     */
    private class SendError implements Runnable {

        private final CrashReportData report;
        private final Thread sendErrorThread;

        public SendError(CrashReportData currentReport) {
            report = currentReport;
            sendErrorThread = new Thread(this);
            sendErrorThread.setPriority(Thread.MIN_PRIORITY);
            sendErrorThread.start();
        }

        @Override
        public void run() {
            // Any exception is only logged, so a failed upload is dropped without retry.
            try {
                buildAndSend();
            } catch (Exception ex) {
                Ln.e(ex);
            }
        }

        private void buildAndSend() {

            StringBuilder subject = new StringBuilder();
            subject.append("MODEL:").append(Build.MODEL).append("|");
            subject.append("OS:").append(Build.VERSION.RELEASE).append("|");

            // Fallbacks kept when the package lookup fails.
            String versionName = "1.0";

            int versionCode = 0;

            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // For example, with versionName "2.1" and versionCode 7 the subject becomes
            // "MODEL:X|OS:4.0.4|VERSION:2.1.7".
            subject.append("VERSION:").append(versionName).append(".").append(versionCode);

            String perexe;

            String br = Build.BRAND;
            // Body fields have the form NAME:value and are separated by a blank line (CRLF twice).
            perexe = "BRAND:" + br + "\r\n\r\n";
            String model = Build.MODEL;
            perexe += "PHONE_MODEL:" + model + "\r\n\r\n";
            String release = Build.VERSION.RELEASE;
            perexe += "ANDROID_VERSION:" + release + "\r\n\r\n";
            perexe += "APP_VERSION:" + versionName + "\r\n\r\n";
            perexe += "APP_BUILD:" + versionCode + "\r\n\r\n";
            String av_mem_size = report.getProperty(ReportField.AVAILABLE_MEM_SIZE);
            perexe += "AVAILABLE_MEM_SIZE:" + av_mem_size + "\r\n\r\n";
            String devfeatures = report.getProperty(ReportField.DEVICE_FEATURES);
            perexe += "DEVICE_FEATURES:" + devfeatures + "\r\n\r\n";
            String display = report.getProperty(ReportField.DISPLAY);
            perexe += "DISPLAY:" + display + "\r\n\r\n";
            String environ = report.getProperty(ReportField.ENVIRONMENT);
            perexe += "ENVIRONMENT:" + environ + "\r\n\r\n";
            String stack_trace = report.getProperty(ReportField.STACK_TRACE);
            perexe += "STACK_TRACE:" + stack_trace + "\r\n\r\n";
            // The subject identifies the device and build, while the body carries the crash
            // details.
            redmineHelper.createIssue(subject.toString(), perexe);
        }
    }
}
