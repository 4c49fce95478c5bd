package com.ab.calculator;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.ab.calculator.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Checks the keypad's arithmetic and input rules, and holds the helpers press, shown and
 * nextStarted that the other test classes import. Before each test a new CalcActivity is built and
 * cleared, and keys are clicked by id just as a user taps them. The expected strings pin down
 * operator precedence, left-to-right division, rounding to ten decimals, the repeating delete key
 * and what clear resets.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    private CalcActivity calc;

    @Before
    public void openKeypad() {
        calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        press(calc, btn_clear);
    }

    /** Clicks the keys as a user taps them. */
    static void press(Activity activity, int... keys) {
        // Keys are clicked in order; an id missing from the layout makes findViewById return null
        // and the click throw.
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity that this one started last, which must be of the expected class. */
    static Intent nextStarted(Activity activity, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next one; if nothing was started it returns null and getComponent throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void calculatesWithPrecedence() {
        // Multiplication binds first: 12 + 12 = 24, not 15 x 4 = 60.
        press(calc, btn_1, btn_2, btn_plus, btn_3, btn_multi, btn_4, btn_equal);
        assertEquals("24", shown(calc, textResult));
        assertEquals("12 + 3 x 4", shown(calc, textEquation));

        press(calc, btn_2, btn_div, btn_3, btn_equal);
        // 2 / 3 is cut to ten decimal places with the last digit rounded up.
        assertEquals("0.6666666667", shown(calc, textResult));

        // Division runs left to right: 8 / 4 = 2, then 2 / 2 = 1, not 8 / 2 = 4.
        press(calc, btn_8, btn_div, btn_4, btn_div, btn_2, btn_equal);
        assertEquals("1", shown(calc, textResult));
        // The minus after x is read as a sign, so 9 - 2 x -3 = 9 + 6 = 15.
        press(calc, btn_9, btn_minus, btn_2, btn_multi, btn_minus, btn_3, btn_equal);
        assertEquals("15", shown(calc, textResult));

        // 1 / 10000000 is expected in plain decimal form, not scientific notation.
        press(calc, btn_1, btn_div, btn_1, btn_0, btn_0, btn_0, btn_0, btn_0, btn_0, btn_0, btn_equal);
        assertEquals("0.0000001", shown(calc, textResult));
        // An operator pressed after a result continues from that result: 0.0000001 + 1.
        press(calc, btn_plus, btn_1, btn_equal);
        assertEquals("1.0000001", shown(calc, textResult));
    }

    @Test
    public void divisionByZeroShowsInfinityAndTheNextKeyStartsAfresh() {
        press(calc, btn_7, btn_div, btn_0, btn_equal);
        assertEquals(calc.getString(R.string.infinity), shown(calc, textResult));
        // A digit after infinity replaces the display rather than appending to it.
        press(calc, btn_5);
        assertEquals("5", shown(calc, textResult));
    }

    @Test
    public void malformedEquationShowsError() {
        // "5x-" loses only its last operator on "=", which leaves "5x" with no right operand.
        press(calc, btn_5, btn_multi, btn_minus, btn_equal);
        assertEquals(calc.getString(R.string.error), shown(calc, textResult));
    }

    @Test
    public void inputRules() {
        // An operator with no right operand is dropped on "=", leaving 5.
        press(calc, btn_5, btn_plus, btn_equal);
        assertEquals("5", shown(calc, textResult));

        // The second point is ignored because the current number already has one.
        press(calc, btn_clear, btn_1, btn_11, btn_2, btn_11);
        assertEquals("1.2", shown(calc, textResult));

        // A point after a result with a point starts a fresh "0.".
        press(calc, btn_5, btn_div, btn_2, btn_equal, btn_11, btn_5);
        assertEquals("0.5", shown(calc, textResult));

        // A second operator replaces the first instead of stacking.
        press(calc, btn_clear, btn_5, btn_plus, btn_multi);
        assertEquals("5x", shown(calc, textResult));

        press(calc, btn_clear, btn_0, btn_10, btn_minus, btn_5, btn_percent, btn_2, btn_equal);
        assertEquals("-0.1", shown(calc, textResult));
    }

    @Test
    public void deleteRepeatsWhileHeldAndClearResets() {
        press(calc, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6);
        View delete = calc.findViewById(btn_back_clear);
        long now = SystemClock.uptimeMillis();
        // Holding delete removes one character at once on ACTION_DOWN.
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("12345", shown(calc, textResult));
        // The first repeat comes 400 ms after the press, and later repeats come every 100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("1234", shown(calc, textResult));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("123", shown(calc, textResult));
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // After ACTION_UP no further deletes run, even a full second later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("123", shown(calc, textResult));

        // Clear resets both the result and the equation line to "0" after a finished calculation.
        press(calc, btn_plus, btn_4, btn_equal, btn_clear);
        assertEquals("0", shown(calc, textResult));
        assertEquals("0", shown(calc, textEquation));
    }
}
