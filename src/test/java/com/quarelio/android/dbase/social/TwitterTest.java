/*
 * Starts TwitterActivity through AndroidHost with text to share, with TwitterStandIn and
 * ShortenerStandIn started fresh before each test. The first share opens a TwitterWebView login
 * page. Following that page to its callback stores an access token and puts the text into the
 * message field with its links shortened, and Share then posts the status, toasts and finishes.
 * Other tests cover the 140-character limit, a denied login and Back on the login page; the last
 * two end the share.
 */
package com.quarelio.android.dbase.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.social.twitter.TwitterActivity;
import com.quarelio.android.dbase.social.twitter.TwitterWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.AndroidHost;
import standins.ShortenerStandIn;
import standins.TwitterStandIn;

/** Sharing on Twitter, the OAuth login included, against the Twitter and shortener stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    private AndroidHost host;

    @Before
    public void standIns() throws Exception {
        TwitterStandIn.start("googlevideos-twitter-key");
        ShortenerStandIn.start();
        host = new AndroidHost();
    }

    /** Opens the page the login web view shows, as its browser would, and follows it to the callback. */
    static String follow(String page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private TwitterActivity share(String text) throws Exception {
        TwitterActivity twitter = (TwitterActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), TwitterActivity.class)
                .putExtra(Intent.EXTRA_TEXT, text));
        // Runs the host's pending work, such as opening the login page, before the test looks at
        // the result.
        host.runUntilIdle();
        return twitter;
    }

    private WebView loginPage() {
        Activity page = host.newest();
        assertTrue(page instanceof TwitterWebView);
        assertEquals(0, page.getWindow().getAttributes().x);
        return (WebView) page.findViewById(R.id.webViewTwitter);
    }

    @Test
    public void firstShareLogsInShortensLinksAndPosts() throws Exception {
        TwitterActivity twitter = share("Watch https://www.example.com/reviews/dixit now");
        WebView web = loginPage();
        // Hands the callback to the web view client as if the page had navigated there, which
        // completes the OAuth login.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, follow(shadowOf(web).getLastLoadedUrl()));
        host.runUntilIdle();
        assertNotNull(TwitterActivity.getAccessTokenFromPref(twitter));
        String shortLink = ShortenerStandIn.links.get("https://www.example.com/reviews/dixit");
        EditText message = (EditText) twitter.findViewById(R.id.editTextTwitterMessage);
        // Before Share is clicked, the message field already holds the text with the link swapped
        // for its short form.
        assertEquals("Watch " + shortLink + " now", message.getText().toString());

        twitter.findViewById(R.id.btnTwitterShare).performClick();
        host.runUntilIdle();
        assertEquals("Watch " + shortLink + " now", TwitterStandIn.statuses.get(0));
        assertTrue(twitter.isFinishing());
        assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlongMessageDisablesShare() throws Exception {
        TwitterActivity twitter = share("short");
        EditText message = (EditText) twitter.findViewById(R.id.editTextTwitterMessage);
        // Builds 141 'x' characters from a NUL-filled array. One over the limit disables Share and
        // shows a toast, while exactly 140 enables it again.
        message.setText(new String(new char[141]).replace('\0', 'x'));
        assertFalse(twitter.findViewById(R.id.btnTwitterShare).isEnabled());
        assertEquals("The message is longer than 140 characters", ShadowToast.getTextOfLatestToast());
        message.setText(new String(new char[140]).replace('\0', 'x'));
        assertTrue(twitter.findViewById(R.id.btnTwitterShare).isEnabled());
    }

    @Test
    public void deniedLoginEndsTheShare() throws Exception {
        TwitterActivity twitter = share("hello");
        WebView web = loginPage();
        // Appending deny=1 to the login page yields a refused callback, after which the activity
        // finishes without posting anything.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, follow(shadowOf(web).getLastLoadedUrl() + "&deny=1"));
        host.runUntilIdle();
        assertTrue(twitter.isFinishing());
        assertTrue(TwitterStandIn.statuses.isEmpty());
    }

    @Test
    public void backInTheLoginPageEndsTheShare() throws Exception {
        TwitterActivity twitter = share("hello");
        Activity page = host.newest();
        loginPage();
        // Back on the login page finishes both that page and the sharing activity under it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.runUntilIdle();
        assertTrue(page.isFinishing());
        assertTrue(twitter.isFinishing());
    }
}
