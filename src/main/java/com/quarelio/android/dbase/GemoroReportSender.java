/*
 * ACRA report sender that turns each crash report into an issue created through RedmineHelper for
 * the project id given at construction. send returns at once, because a SendError object starts
 * its own minimum-priority thread. That thread builds a one-line subject from the device model, OS
 * release and app version, and a description from build data and selected report fields, then
 * creates the issue. Any exception raised while building or sending is caught and logged on that
 * thread, so send itself does not throw it.
 */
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
        // The constructor starts the thread, so creating the object is all that is needed, and no
        // reference to it is kept.
        new SendError(report);
    }

    private class SendError implements Runnable {

        private final CrashReportData report;
        private final Thread sendErrorThread;

        /**
         * The report is assigned before the thread starts, so run sees it even though the thread
         * begins inside the constructor.
         */
        public SendError(CrashReportData currentReport) {
            report = currentReport;
            sendErrorThread = new Thread(this);
            sendErrorThread.setPriority(Thread.MIN_PRIORITY);
            sendErrorThread.start();
        }

        @Override
        public void run() {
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

            // These defaults are kept when the package lookup fails.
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

            // For example, versionName "2.1" and versionCode 14 give a subject ending in
            // "VERSION:2.1.14".
            subject.append("VERSION:").append(versionName).append(".").append(versionCode);

            // Each field is followed by two CRLF pairs. The ACRA fields are appended as
            // getProperty returns them.
            String description = "BRAND:" + Build.BRAND + "\r\n\r\n";
            description += "PHONE_MODEL:" + Build.MODEL + "\r\n\r\n";
            description += "ANDROID_VERSION:" + Build.VERSION.RELEASE + "\r\n\r\n";
            description += "APP_VERSION:" + versionName + "\r\n\r\n";
            description += "APP_BUILD:" + versionCode + "\r\n\r\n";
            description += "AVAILABLE_MEM_SIZE:" + report.getProperty(ReportField.AVAILABLE_MEM_SIZE) + "\r\n\r\n";
            description += "DEVICE_FEATURES:" + report.getProperty(ReportField.DEVICE_FEATURES) + "\r\n\r\n";
            description += "DISPLAY:" + report.getProperty(ReportField.DISPLAY) + "\r\n\r\n";
            description += "ENVIRONMENT:" + report.getProperty(ReportField.ENVIRONMENT) + "\r\n\r\n";
            description += "STACK_TRACE:" + report.getProperty(ReportField.STACK_TRACE) + "\r\n\r\n";
            redmineHelper.createIssue(subject.toString(), description);
        }
    }
}
