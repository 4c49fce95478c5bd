/*
 * Drives the about screen the way a user reaches it. A new keypad opens settings, the last row of
 * the preference list is clicked, and AboutUsActivity is built from the intent that click started.
 * The test then checks the clickable link, the disabled heart button with its grey background, the
 * store intent from onUpgrade, and that the cancel button finishes the screen.
 */
package com.ab.calculator;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ab.calculator.KeypadTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutOpensFromSettingsThemedWithItsLinkAndHeart() {
        SettingsActivity settings = SettingsTest.openSettings();
        ListView list = SettingsTest.page(settings).getView().findViewById(android.R.id.list);
        // The about entry is taken to be the last row of the list, so a preference added below it
        // would make this click open something else.
        int about = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(about, null, list), about, about);
        // nextStarted fails here unless the click started AboutUsActivity.
        Intent started = nextStarted(settings, AboutUsActivity.class);
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class, started).setup().get();

        TextView link = screen.findViewById(R.id.tv2);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // Exactly one URLSpan is expected across the whole text of tv2.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);

        Button upgrade = screen.findViewById(R.id.upgrade_btn);
        assertFalse(upgrade.isEnabled());
        assertEquals("♥", upgrade.getText().toString());
        assertEquals(R.drawable.button_effect_grey, SettingsTest.background(screen, R.id.upgrade_btn));

        // onUpgrade is called directly because the button is disabled and would ignore a click.
        screen.onUpgrade(upgrade);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(screen.getString(R.string.premium)), store.getData());

        screen.findViewById(R.id.aboutCancelButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
