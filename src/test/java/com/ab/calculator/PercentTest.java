package com.ab.calculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.ab.calculator.KeypadTest.nextStarted;
import static com.ab.calculator.KeypadTest.press;
import static com.ab.calculator.KeypadTest.shown;
import static com.ab.calculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks the keypad's three percent buttons. A short press applies the button's percentage to the
 * value of the whole expression. A long press starts SetPercentActivity, whose keys build a sign
 * and digits. key_12 finishes it and stores the label under a "percent_" preference, while key_13
 * finishes it and stores nothing. The controller is kept so the keypad can be paused and resumed
 * to show a changed label.
 */
@RunWith(RobolectricTestRunner.class)
public class PercentTest {

    private ActivityController<CalcActivity> keypad;

    @Before
    public void openKeypad() {
        keypad = Robolectric.buildActivity(CalcActivity.class).setup();
        press(keypad.get(), btn_clear);
    }

    /** Long-presses a percent button and starts the dialog it asks for. */
    private SetPercentActivity openDialog(int button) {
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(keypad.get().findViewById(button).performLongClick());
        Intent started = nextStarted(keypad.get(), SetPercentActivity.class);
        return Robolectric.buildActivity(SetPercentActivity.class, started).setup().get();
    }

    @Test
    public void quickPercentAppliesToTheWholeTotal() {
        CalcActivity calc = keypad.get();
        assertEquals("-10%", shown(calc, percent_btn1));
        // 200 less 10% is 180.
        press(calc, btn_2, btn_0, btn_0, percent_btn1);
        assertEquals("180", shown(calc, textResult));
        // 150 + 50 is evaluated to 200 before the percent, giving 180 again; taking 10% of only
        // the last operand, 50, would give 195.
        press(calc, btn_clear, btn_1, btn_5, btn_0, btn_plus, btn_5, btn_0, percent_btn1);
        assertEquals("180", shown(calc, textResult));
    }

    @Test
    public void longPressSetsThatButtonsPercentage() {
        SetPercentActivity dialog = openDialog(percent_btn2);
        // After key_10 the sign reads "+", and the digits 1 and 5 read "15".
        press(dialog, key_1, key_5, key_10);
        assertEquals("+", shown(dialog, textViewSign));
        assertEquals("15", shown(dialog, textViewPercent));
        press(dialog, key_12);
        assertTrue(dialog.isFinishing());

        keypad.pause().resume();
        CalcActivity calc = keypad.get();
        assertEquals("+15%", shown(calc, percent_btn2));
        // Changing percent_btn2 leaves the other buttons' labels as they were.
        assertEquals("-10%", shown(calc, percent_btn1));
        press(calc, btn_2, btn_0, btn_0, percent_btn2);
        // 200 plus 15% is 230.
        assertEquals("230", shown(calc, textResult));
    }

    @Test
    public void cancelStoresNothingAndClearReturnsToMinusZero() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(keypad.get());
        SetPercentActivity dialog = openDialog(percent_btn3);
        press(dialog, key_7, key_13);
        assertTrue(dialog.isFinishing());
        // key_13 finishes the dialog with no "percent_3" entry written.
        assertFalse(preferences.contains("percent_3"));

        dialog = openDialog(percent_btn3);
        press(dialog, key_4, key_10, key_11);
        assertEquals("-", shown(dialog, textViewSign));
        // key_11 resets the dialog to sign "-" and digits "00", whatever was typed before.
        assertEquals("00", shown(dialog, textViewPercent));
        press(dialog, key_12);
        // The stored value is the whole label: sign, digits and the percent mark.
        assertEquals("-00%", preferences.getString("percent_3", null));
    }
}
