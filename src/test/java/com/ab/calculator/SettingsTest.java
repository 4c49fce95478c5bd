package com.ab.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ab.calculator.KeypadTest.nextStarted;
import static com.ab.calculator.KeypadTest.press;
import static com.ab.calculator.KeypadTest.shown;
import static com.ab.calculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks that settings reach the keypad. openSettings presses settingsButton, and page returns the
 * preference fragment. Each test sets values through that fragment's preference objects and leaves
 * with onBackPressed. It then builds the keypad from the intent SettingsActivity started, so the
 * new keypad reads the settings when it is created. background compares themes by the resource id
 * a view's background was made from, and it is shared with AboutTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static int background(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, so
        // themes can be compared by id rather than by pixels.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Presses settingsButton on a new keypad and starts the settings page it asks for. */
    static SettingsActivity openSettings() {
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        press(calc, settingsButton);
        // The keypad finishes itself when it opens settings.
        assertTrue(calc.isFinishing());
        Intent started = nextStarted(calc, SettingsActivity.class);
        // The keypad must ask for a page without the header list.
        assertTrue(started.getBooleanExtra(PreferenceActivity.EXTRA_NO_HEADERS, false));
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    static PreferenceFragment page(SettingsActivity settings) {
        // The first fragment is taken as the preference page; with no headers it is expected to be
        // the only one.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void choicesShowOnTheKeypadThatStartsAfterSettings() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        SettingsActivity settings = openSettings();
        PreferenceFragment page = page(settings);
        ((ListPreference) page.findPreference("themes_list")).setValue("3");
        ((ListPreference) page.findPreference("language")).setValue("hi");
        ((ListPreference) page.findPreference("separator_value")).setValue("2");
        ((ListPreference) page.findPreference("decimal_value")).setValue("2");
        ((SwitchPreference) page.findPreference("vibrate_switch")).setChecked(false);

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // onBackPressed starts a new keypad before finishing, so that start is the next one
        // queued.
        Intent started = nextStarted(settings, CalcActivity.class);
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class, started).setup().get();
        // Theme value "3" gives the blue screen background and blue key effect.
        assertEquals(R.drawable.calculator_back_blue, background(calc, cons_layout));
        assertEquals(R.drawable.button_effect_blue, background(calc, btn_1));

        press(calc, btn_clear, btn_1, btn_2, btn_3, btn_4, btn_5, btn_plus, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7);
        // Separator "2" groups each operand in thousands with commas, shown in Devanagari digits.
        assertEquals("१२,३४५+१,२३४,५६७", shown(calc, textResult));
        press(calc, btn_clear, btn_2, btn_div, btn_3, btn_equal);
        // Decimal value "2" keeps two places: 2 / 3 rounds to 0.67.
        assertEquals("०.६७", shown(calc, textResult));
        // With the vibrate switch off, the key presses leave the vibrator idle.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void keysVibrateForTheChosenLength() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        SettingsActivity settings = openSettings();
        ((ListPreference) page(settings).findPreference("vibe_strength")).setValue("50");
        settings.onBackPressed();
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class, nextStarted(settings, CalcActivity.class)).setup().get();
        press(calc, btn_5);
        assertTrue(shadowOf(vibrator).isVibrating());
        // vibe_strength "50" becomes a 50 ms vibration on each key press.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void everyListedThemeAndLanguageHasItsResources() {
        Context app = RuntimeEnvironment.getApplication();
        String[] themes = app.getResources().getStringArray(R.array.theme_values);
        int[] keys = {R.drawable.button_effect_white, R.drawable.button_effect_grey,
                R.drawable.button_effect_blue, R.drawable.button_effect_red, R.drawable.button_effect_winter};
        // theme_values[i] is paired with keys[i], so the order of the array must match this
        // drawable order, and more than five themes would overrun keys.
        for (int i = 0; i < themes.length; i++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("themes_list", themes[i]).commit();
            // The theme value is passed as the message so a failure names the theme, and the four
            // screens must all apply it.
            assertEquals(themes[i], keys[i], background(Robolectric.setupActivity(CalcActivity.class), btn_1));
            assertEquals(themes[i], keys[i], background(Robolectric.setupActivity(HistoryActivity.class), historyCancelButton));
            assertEquals(themes[i], keys[i], background(Robolectric.setupActivity(SetPercentActivity.class), key_0));
            assertEquals(themes[i], keys[i], background(Robolectric.setupActivity(AboutUsActivity.class), aboutCancelButton));
        }
        for (String language : app.getResources().getStringArray(R.array.language_values)) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", language).commit();
            CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
            // Only "en" may show the Latin "1" on btn_1; every other listed language must show a
            // different glyph.
            assertEquals(language, language.equals("en"), shown(calc, btn_1).equals("1"));
        }
    }
}
