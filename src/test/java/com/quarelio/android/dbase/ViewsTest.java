/*
 * Builds each custom view directly, with Robolectric attribute sets, in a started AboutActivity.
 * It then reads back the child views to check that size, colour, style, text and visibility
 * attributes reach them. DisclaimerView is checked with explicit attributes and with its defaults,
 * VersionView with its version attributes, and VerdanaTextView by the font asset behind its
 * typeface.
 */
package com.quarelio.android.dbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quarelio.android.dbase.views.DisclaimerView;
import com.quarelio.android.dbase.views.VerdanaTextView;
import com.quarelio.android.dbase.views.VersionView;
import com.quarelio.android.youtubelib.UI.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The custom views, styled by GemoroCustomStyle attributes. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Views are built in this activity's context so the app's theme and resources resolve. JUnit
     * creates a new test instance per method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

    /**
     * Looks the id up inside the given custom view, which relies on each view inflating its
     * children in its constructor.
     */
    private TextView text(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    @Test
    public void disclaimerViewTakesItsStyleAndTextFromAttributes() {
        // Sizes are given in px so density does not scale them, and getTextSize returns exactly 30
        // and 12. Style values are accepted in either case ("BOLD", "italic"). The text attribute
        // points at a string resource whose text is asserted below.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titletextsize, "30px").addAttribute(R.attr.textsize, "12px")
                .addAttribute(R.attr.textcolor, "#ff0000ff").addAttribute(R.attr.titletextstyle, "BOLD")
                .addAttribute(R.attr.textstyle, "italic").addAttribute(R.attr.disclaimertext, "@string/hyvesPostError")
                .build();
        DisclaimerView disclaimer = new DisclaimerView(activity, attributes);
        TextView title = text(disclaimer, R.id.disclaimerTitleTextView);
        TextView body = text(disclaimer, R.id.disclaimerTextView);
        assertEquals(30f, title.getTextSize(), 0.01);
        assertEquals(12f, body.getTextSize(), 0.01);
        assertEquals(0xff0000ff, body.getCurrentTextColor());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertEquals(Typeface.ITALIC, text(disclaimer, R.id.disclaimerCopyrightTextView).getTypeface().getStyle());
        assertEquals("Write a message first", body.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());

        // With only showTitle set to false the title is hidden, the body size falls back to 18 and
        // the text falls back to the default disclaimer string.
        DisclaimerView plain = new DisclaimerView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.showTitle, "false").build());
        assertEquals(View.GONE, text(plain, R.id.disclaimerTitleTextView).getVisibility());
        assertEquals(18f, text(plain, R.id.disclaimerTextView).getTextSize(), 0.01);
        assertEquals("The videos belong to their makers.", text(plain, R.id.disclaimerTextView).getText().toString());
        plain.onlyText(true);
        assertEquals(View.GONE, text(plain, R.id.disclaimerByTextView).getVisibility());
        assertEquals(View.GONE, text(plain, R.id.disclaimerCopyrightTextView).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.disclaimerCopyrightImageView).getVisibility());
    }

    @Test
    public void versionViewShowsNameAndCodeInTheGivenStyle() {
        // The version attributes apply to both the name and code views: size is checked on the
        // code, colour on the name and style on the code.
        VersionView version = new VersionView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.versiontextsize, "14px").addAttribute(R.attr.versiontextcolor, "#ff00ff00")
                .addAttribute(R.attr.versiontextstyle, "bold").build());
        TextView name = text(version, R.id.versionNameTextView);
        TextView code = text(version, R.id.versionCodeTextView);
        // The name and code views show the app's version name and version code with their own
        // prefixes.
        assertEquals("Version 1.0", name.getText().toString());
        assertEquals("Build 1", code.getText().toString());
        assertEquals(14f, code.getTextSize(), 0.01);
        assertEquals(0xff00ff00, name.getCurrentTextColor());
        assertEquals(Typeface.BOLD, code.getTypeface().getStyle());
    }

    @Test
    public void verdanaTextViewUsesTheVerdanaAsset() {
        VerdanaTextView verdana = new VerdanaTextView(activity);
        assertNotEquals(Typeface.DEFAULT, verdana.getTypeface());
        // Robolectric's shadow records the asset path the typeface was created from, which is how
        // the font file is identified here.
        assertEquals("Verdana.ttf", shadowOf(verdana.getTypeface()).getFontDescription().getFamilyName());
    }
}
