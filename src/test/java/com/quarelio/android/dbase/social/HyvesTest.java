/*
 * Drives HyvesActivity through AndroidHost against HyvesStandIn. A login dialog appears on start,
 * and the redirect of its web view's page is handed back as the callback; the token that results
 * is stored in the hyves-sessions preferences. Once logged in, an empty message is refused, a real
 * one is posted and the activity finishes, and a second share reuses the stored token. After
 * logout clears the token, putting the old token back by hand brings up a new login dialog instead
 * of a post.
 */
package com.quarelio.android.dbase.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.social.hyves.HyvesAPIHandler;
import com.quarelio.android.dbase.social.hyves.HyvesActivity;
import com.quarelio.android.dbase.social.hyves.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.AndroidHost;
import standins.HyvesStandIn;

import static com.quarelio.android.dbase.social.TwitterTest.follow;
import static com.quarelio.android.youtubelib.Screens.until;

/** Sharing on Hyves, with its login, against the Hyves stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HyvesTest {

    /**
     * Depth-first search for the first WebView in a view tree, returning null if there is none.
     * The login dialog's web view is reachable only from the window's decor view.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logsInPostsAndLogsOut() throws Exception {
        HyvesStandIn.start("googlevideos-hyves-key");
        AndroidHost host = new AndroidHost();
        final HyvesActivity hyves = (HyvesActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HyvesActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "Playing Dixit tonight"));
        // Waits until the activity's login dialog has been shown before using it.
        until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog login = ShadowDialog.getLatestDialog();

        // A share before login is refused with a toast, not posted.
        hyves.findViewById(R.id.btnHyvesShare).performClick();
        assertEquals("You are not logged in to Hyves", ShadowToast.getTextOfLatestToast());

        WebView web = webViewIn(login.getWindow().getDecorView());
        // Follows the login page to its redirect and hands that URL to the web view client as if
        // the page had navigated there, which delivers the login result to the app. follow is
        // TwitterTest's helper.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, follow(shadowOf(web).getLastLoadedUrl()));
        final SharedPreferences sessions = hyves.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE);
        until(() -> sessions.getString("hyves_oauth_token", null) != null);
        // The login stores the user id next to the token.
        assertEquals("u42", sessions.getString("user_id", null));

        EditText message = (EditText) hyves.findViewById(R.id.editTextHyvesMessage);
        message.setText("");
        hyves.findViewById(R.id.btnHyvesShare).performClick();
        assertEquals("Write a message first", ShadowToast.getTextOfLatestToast());
        message.setText("Playing Dixit tonight");
        hyves.findViewById(R.id.btnHyvesShare).performClick();
        assertEquals("Posted to Hyves", ShadowToast.getTextOfLatestToast());
        // A successful post finishes the activity. The server-side text is awaited separately
        // because it may arrive after the click returns.
        assertTrue(hyves.isFinishing());
        until(() -> HyvesStandIn.wwws.contains("Playing Dixit tonight"));

        // A second share is logged in by the stored token and posts too.
        final HyvesActivity again = (HyvesActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HyvesActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "Dixit again"));
        // Clicks repeatedly until the activity finishes, because the login from the stored token
        // completes at an unknown point and earlier clicks are refused.
        until(() -> {
            again.findViewById(R.id.btnHyvesShare).performClick();
            return again.isFinishing();
        });
        until(() -> HyvesStandIn.wwws.contains("Dixit again"));

        // Token and secret are saved before logout so they can be written back below.
        String token = sessions.getString("hyves_oauth_token", null);
        String secret = sessions.getString("hyves_oauth_token_secret", null);
        // executeLogout removes both the token and its secret from the preferences.
        HyvesAPIHandler.getInstance(again, again, again).executeLogout();
        until(() -> sessions.getString("hyves_oauth_token", null) == null);
        assertNull(sessions.getString("hyves_oauth_token_secret", null));

        // A stored token that Hyves no longer takes opens the login again.
        sessions.edit().putString("hyves_oauth_token", token).putString("hyves_oauth_token_secret", secret).commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), HyvesActivity.class).putExtra(Intent.EXTRA_TEXT, "Dixit"));
        // Compares with the first dialog by identity, so only a newly shown login dialog ends the
        // wait.
        until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog() != login);
    }
}
