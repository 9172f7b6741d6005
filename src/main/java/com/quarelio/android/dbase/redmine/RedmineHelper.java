/*
 * Sends one issue to a Redmine server by HTTP POST and reports the outcome as a boolean. The issue
 * is a JSON body holding this helper's project id and the given subject and description. The
 * server URL and API key are read afresh from the redmine.properties classpath resource on every
 * call. Any exception, whether from loading the settings, building the JSON or the network, is
 * logged and becomes false.
 */
package com.quarelio.android.dbase.redmine;

import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import roboguice.util.Ln;

/**
 * Files issues in one Redmine project through its REST API. The server address and API key come
 * from redmine.properties beside this class.
 */
public class RedmineHelper {

    private final int projectId;

    public RedmineHelper(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Answers true when Redmine created the issue.
     */
    public boolean createIssue(String subject, String description) {
        // A missing redmine.properties also ends up here, in the catch below, and gives false.
        try {
            Properties settings = new Properties();
            InputStream in = RedmineHelper.class.getResourceAsStream("redmine.properties");
            try {
                settings.load(in);
            } finally {
                in.close();
            }
            JSONObject issue = new JSONObject();
            issue.put("project_id", projectId);
            issue.put("subject", subject);
            issue.put("description", description);
            JSONObject body = new JSONObject();
            // The body has the form {"issue":{"project_id":…,"subject":…,"description":…}}.
            body.put("issue", issue);

            HttpPost post = new HttpPost(settings.getProperty("url") + "/issues.json");
            post.setHeader("X-Redmine-API-Key", settings.getProperty("apiKey"));
            post.setHeader("Content-Type", "application/json");
            post.setEntity(new StringEntity(body.toString(), "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(post);
            int status = response.getStatusLine().getStatusCode();
            Ln.d("Redmine answered [%d]", status);
            // Only status 201 counts as success, so even a 200 returns false.
            return status == 201;
        } catch (Exception e) {
            Ln.e(e);
            return false;
        }
    }
}
