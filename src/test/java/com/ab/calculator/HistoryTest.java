package com.ab.calculator;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ab.calculator.KeypadTest.nextStarted;
import static com.ab.calculator.KeypadTest.press;
import static com.ab.calculator.KeypadTest.shown;
import static com.ab.calculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests the history screen through the keypad. Each "=" stores a row, newest first in textView20,
 * and openHistory presses historyButton and builds HistoryActivity from the intent it started. The
 * first test recalls a row into the keypad, continues from it and clears the list. The second
 * commits separator and language preferences before the keypad is built, then checks grouped Hindi
 * digits, infinity and error in the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * The controller is kept, not only the activity, so a test can pause and resume the same
     * keypad after a history row finishes the history screen.
     */
    private ActivityController<CalcActivity> keypad;

    private void openKeypad() {
        keypad = Robolectric.buildActivity(CalcActivity.class).setup();
        press(keypad.get(), btn_clear);
    }

    private HistoryActivity openHistory() {
        press(keypad.get(), historyButton);
        Intent started = nextStarted(keypad.get(), HistoryActivity.class);
        return Robolectric.buildActivity(HistoryActivity.class, started).setup().get();
    }

    @Test
    public void savesListsRecallsAndClears() {
        openKeypad();
        CalcActivity calc = keypad.get();
        press(calc, btn_1, btn_2, btn_plus, btn_3, btn_multi, btn_4, btn_equal);
        press(calc, btn_5, btn_multi, btn_6, btn_equal);

        HistoryActivity history = openHistory();
        assertEquals("5 x 6 = 30", shown(history, textView20));
        assertEquals("12 + 3 x 4 = 24", shown(history, textView21));
        // Only two calculations were made, so the third row holds the empty string.
        assertEquals(history.getString(R.string.empty), shown(history, textView22));

        press(history, textView21);
        assertTrue(history.isFinishing());
        // The recalled equation is expected on the keypad only after it goes through pause and
        // resume.
        keypad.pause().resume();
        assertEquals("12+3x4", shown(calc, textResult));
        press(calc, btn_minus, btn_4, btn_equal);
        // With precedence, 12 + 3 x 4 - 4 is 12 + 12 - 4 = 20.
        assertEquals("20", shown(calc, textResult));

        history = openHistory();
        press(history, historyClearButton);
        history = openHistory();
        // Rows are found by name, textView20 to textView29, so all ten rows must read empty after
        // clearing.
        for (int i = 0; i < 10; i++) {
            int row = history.getResources().getIdentifier("textView2" + i, "id", history.getPackageName());
            assertEquals(history.getString(R.string.empty), shown(history, row));
        }
        press(history, historyCancelButton);
        assertTrue(history.isFinishing());
    }

    @Test
    public void rowsShowInfinityErrorGroupingAndDigits() {
        // The preferences are committed before openKeypad because the keypad reads them when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("separator_value", "2").putString("language", "hi").commit();
        openKeypad();
        CalcActivity calc = keypad.get();
        press(calc, btn_1, btn_2, btn_3, btn_4, btn_plus, btn_1, btn_2, btn_3, btn_4, btn_5, btn_equal);
        press(calc, btn_7, btn_div, btn_0, btn_equal);
        press(calc, btn_5, btn_multi, btn_minus, btn_equal);

        HistoryActivity history = openHistory();
        // "5x-" loses its last operator on "=", so the row shows an empty right operand and the
        // error string.
        assertEquals("५ x  = " + history.getString(R.string.error), shown(history, textView20));
        assertEquals("७ ÷ ० = " + history.getString(R.string.infinity), shown(history, textView21));
        // 1234 + 12345 = 13579, each number grouped with commas and written in Devanagari digits.
        assertEquals("१,२३४ + १२,३४५ = १३,५७९", shown(history, textView22));
    }
}
