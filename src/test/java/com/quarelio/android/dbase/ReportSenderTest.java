/*
 * Sends one crash report through GemoroReportSender, then polls the Redmine issues API until an
 * issue whose description holds the report's stack trace appears. The url and apiKey for that API
 * come from redmine.properties, loaded next to RedmineHelper. The test then checks the subject
 * built from device model, OS release and version, and checks that each report field, set here or
 * added by the sender, appears in the description as NAME:value.
 */
package com.quarelio.android.dbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.quarelio.android.dbase.redmine.RedmineHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.acra.CrashReportData;
import org.acra.ReportField;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash report as ACRA hands it becomes an issue in the Redmine that scripts/redmine.sh runs. */
@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

    /**
     * Asks for project 1's issues in every status, newest first, so a just-filed issue sorts to
     * the front. The X-Redmine-API-Key header authenticates the request with the loaded apiKey.
     */
    private static JSONArray issues(Properties settings) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.getProperty("url")
                + "/issues.json?project_id=1&status_id=*&sort=id:desc").openConnection();
        connection.setRequestProperty("X-Redmine-API-Key", settings.getProperty("apiKey"));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("issues");
        }
    }

    @Test
    public void crashReportIsFiledAsARedmineIssue() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = RedmineHelper.class.getResourceAsStream("redmine.properties")) {
            settings.load(in);
        }
        // System.nanoTime makes the trace unique per run, so the search below cannot match an
        // issue left by an earlier run.
        String trace = "java.lang.IllegalStateException: crash " + System.nanoTime();
        CrashReportData report = new CrashReportData();
        report.setProperty(ReportField.STACK_TRACE, trace);
        report.setProperty(ReportField.AVAILABLE_MEM_SIZE, "1024");
        report.setProperty(ReportField.DISPLAY, "480x800");

        new GemoroReportSender(RuntimeEnvironment.getApplication(), 1).send(report);

        JSONObject filed = null;
        // Tries up to 100 times, 100 ms apart (about ten seconds), and stops once a match is
        // found. If none turns up, filed stays null and the subject check throws.
        for (int i = 0; i < 100 && filed == null; i++) {
            Thread.sleep(100);
            JSONArray found = issues(settings);
            for (int j = 0; j < found.length(); j++) {
                // The match uses contains because the description carries the trace among the
                // other fields. The inner loop does not break, so the last match in the list wins.
                if (found.getJSONObject(j).getString("description").contains(trace)) {
                    filed = found.getJSONObject(j);
                }
            }
        }
        assertEquals("MODEL:" + Build.MODEL + "|OS:" + Build.VERSION.RELEASE + "|VERSION:1.0.1", filed.getString("subject"));
        String body = filed.getString("description");
        // APP_VERSION and BRAND were never set on the report, so their presence shows the sender
        // adds them itself.
        assertTrue(body.contains("STACK_TRACE:" + trace));
        assertTrue(body.contains("AVAILABLE_MEM_SIZE:1024"));
        assertTrue(body.contains("DISPLAY:480x800"));
        assertTrue(body.contains("APP_VERSION:1.0"));
        assertTrue(body.contains("BRAND:" + Build.BRAND));
    }
}
