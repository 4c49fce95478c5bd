/*
 * Runs a single-screen calculator. Button presses build an infix equation string, which is
 * evaluated with BigDecimal arithmetic and then shown with optional digit grouping, localized
 * digits and coloured operators. createExpression applies input rules to the static working string
 * actual_equation_string and mirrors it into result. setResultOutput trims a dangling operator,
 * can append a percentage adjustment, calls evaluate, and saves the equation into a ten-slot
 * history kept in the default SharedPreferences. The exception, is_infinite and last_button_result
 * flags carry state between these calls and decide what the display and the next key press do,
 * while static fields shared with HistoryActivity and SetPercentActivity pass choices back when
 * the activity resumes.
 */
package com.ab.calculator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

public class CalcActivity extends AppCompatActivity {

    /**
     * Text of the result line; createExpression and deleteExpression read its length and last
     * characters. It is static, so it lives as long as the process and survives openSettings
     * finishing this activity.
     */
    private static String result = "0";
    /**
     * Equation last evaluated, shown on the upper line; reset to "0" whenever the working equation
     * is discarded.
     */
    private static String expression = "0";
    /**
     * Working equation that gets edited and evaluated. It is assigned together with result, so
     * their lengths match; createExpression and deleteExpression measure result but cut this
     * string.
     */
    private static String actual_equation_string = "0";
    private BigDecimal actual_bigDouble_result = BigDecimal.ZERO;
    /**
     * 1 after a failed evaluation: generateResultView then shows an error, and setResultOutput
     * sets it back to 0 once it has saved the history entry.
     */
    private static int exception = 0;
    /**
     * Set by evaluate on a zero divisor; combined with exception it selects the infinity text and
     * the "I" history code.
     */
    private static int is_infinite = 0;
    /**
     * 1 right after "=" or a percent button. The next digit, "0" or "." then starts a new
     * equation, while an operator continues from the shown result.
     */
    private static int last_button_result = 0;

    /**
     * Id of the percent button that was long-pressed, set before SetPercentActivity starts;
     * onResume uses it to refresh that label and then resets it to 0.
     */
    public static int who_called_percent = 0;
    /**
     * Scale used for quotients in evaluate and for the final setScale. The default preference "10"
     * gives ten places, e.g. 2/3 becomes 0.6666666667 before trailing zeros are stripped.
     */
    private static int decimal_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Default "2". A stored "1" or any value without a case keeps the AppTheme1 wrapper
        // created below.
        String listTheme = SP.getString("themes_list", "2");

        ContextThemeWrapper newContext = new ContextThemeWrapper(getBaseContext(), R.style.AppTheme1);

        switch (listTheme) {
            case "0":
                newContext = new ContextThemeWrapper(getBaseContext(), R.style.AppThemeWhite1);
                break;
            case "2":
                newContext = new ContextThemeWrapper(getBaseContext(), R.style.AppTheme1);
                break;
            case "3":
                newContext = new ContextThemeWrapper(getBaseContext(), R.style.AppThemeBlue1);
                break;
            case "4":
                newContext = new ContextThemeWrapper(getBaseContext(), R.style.AppThemeRed1);
                break;
            case "5":
                newContext = new ContextThemeWrapper(getBaseContext(), R.style.AppThemeWinter1);
                break;
        }

        // The theme and the locale are applied before super.onCreate and setContentView, so the
        // inflated layout picks them up.
        getTheme().setTo(newContext.getTheme());
        // The listed codes get a language-only Locale, while "pa" and "bn" also get country "IN".
        // Any other stored code leaves the resources' locale unchanged.
        switch (SP.getString("language", "en")) {
            case "en":
            case "or":
            case "ml":
            case "ta":
            case "hi":
            case "kn":
            case "gu":
            case "mr":
            case "te":
            case "as":
                setLanguage(SP.getString("language", "en"), "");
                break;
            case "pa":
            case "bn":
                setLanguage(SP.getString("language", "en"), "IN");
                break;
        }

        decimal_point = Integer.parseInt(SP.getString("decimal_value", "10"));
        super.onCreate(savedInstanceState);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_calc);
        // Needs the layout already set, because it looks up views by id; listTheme selects the
        // drawable set.
        setButtonAndImage(listTheme);

        setPercentButton();

        // Draws from the static fields, so a recreated activity shows the equation that was in
        // progress.
        renderCalculationScreen();
        // On API levels above 18, the FrameLayout gravity of both text lines is set to END.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            textGravityEnd(R.id.textResult);
            textGravityEnd(R.id.textEquation);
        }

        ImageButton backbtn = (ImageButton) findViewById(R.id.btn_back_clear);

        // The first delete happens on touch-down; holding the key repeats it after 400 ms and then
        // every 100 ms.
        backbtn.setOnTouchListener(new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteExpression();
            }
        }));

        SharedPreferences.Editor mEdit = SP.edit();

        // Shows the dialog once: the flag is written false and applied inside this block only.
        if (SP.getBoolean("isFirstRun", true)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            String alert1 = getString(R.string.whats_new);

            alertDialog.setMessage(alert1);
            alertDialog.setPositiveButton("OK", null);
            alertDialog.create().show();

            // Writes "en" back only when the read value is already "en", which stores the default
            // as an explicit preference.
            if (SP.getString("language", "en").equals("en")) {
                mEdit.putString("language", "en");
            }

            mEdit.putBoolean("isFirstRun", false);
            mEdit.apply();
        }
    }

    /**
     * Sets the labels and long-press handlers of percent_btn1 to percent_btn4. The label for
     * button i comes from preference "percent_i", the same key setResultOutput reads when the
     * button is pressed.
     */
    private void setPercentButton() {

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        for (int i = 1; i < 5; i++) {
            // Resolves ids by name, so the layout must declare percent_btn1 to percent_btn4, or
            // findViewById returns null.
            int id = getResources().getIdentifier("percent_btn" + i, "id", getPackageName());

            final Button percent = (Button) findViewById(id);

             percent.setOnLongClickListener(new View.OnLongClickListener() {

                 @Override
                 public boolean onLongClick(View btn) {

                     Intent percentIntent = new Intent(getBaseContext(), SetPercentActivity.class);
                     // The id is kept in a static field because SetPercentActivity runs on its
                     // own; onResume reads it to refresh only this button.
                     who_called_percent = btn.getId();

                     startActivity(percentIntent);
                     return true;
                 }
             });

            // Defaults follow i*10, e.g. i=3 gives "-30%", matching the defaults in
            // setResultOutput and onResume.
            String percent_val = SP.getString("percent_" + i, "-" + String.valueOf(i * 10) + "%");

            percent.setText(changeLanguage(percent_val));

        }
    }


    /**
     * Sets the view's FrameLayout gravity to END; the view's parent must give it
     * FrameLayout.LayoutParams, or the cast throws.
     */
    private void textGravityEnd(int r_id) {

        TextView texts = (TextView) findViewById(r_id);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) texts.getLayoutParams();

        params.gravity = Gravity.END;
        texts.setLayoutParams(params);
    }

    /**
     * Reads the preferences on every press, so a change in settings takes effect without a
     * restart. "vibe_strength" is a duration in milliseconds, default 30.
     */
    private void vibrate() {

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean bool_vibe = SP.getBoolean("vibrate_switch", true);

        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        String v_strength = SP.getString("vibe_strength", "30");

        if (vibe != null && bool_vibe) {

            vibe.vibrate(Integer.parseInt(v_strength));
        }

    }

    /**
     * Maps a view id to an input. Every press vibrates first; btn_11 enters "." and btn_10 enters
     * "00"; "=" and the short press of any percent button go to setResultOutput.
     */
    public void onBtnClick(View btn) {

        vibrate();

        switch (btn.getId()) {
            case R.id.btn_clear: {
                clearTexts();
            }
            break;
            case R.id.btn_back_clear: {
                deleteExpression();
            }
            break;
            case R.id.btn_percent: {
                createExpression("%");
            }
            break;
            case R.id.btn_div: {
                createExpression("/");
            }
            break;
            case R.id.btn_multi: {
                createExpression("*");
            }
            break;
            case R.id.btn_7: {
                createExpression("7");
            }
            break;
            case R.id.btn_8: {
                createExpression("8");
            }
            break;
            case R.id.btn_9: {
                createExpression("9");
            }
            break;
            case R.id.btn_minus: {
                createExpression("-");
            }
            break;
            case R.id.btn_4: {
                createExpression("4");
            }
            break;
            case R.id.btn_5: {
                createExpression("5");
            }
            break;
            case R.id.btn_6: {
                createExpression("6");
            }
            break;
            case R.id.btn_plus: {
                createExpression("+");
            }
            break;
            case R.id.btn_1: {
                createExpression("1");
            }
            break;
            case R.id.btn_2: {
                createExpression("2");
            }
            break;
            case R.id.btn_3: {
                createExpression("3");
            }
            break;
            case R.id.btn_0: {
                createExpression("0");
            }
            break;
            case R.id.btn_11: {
                createExpression(".");
            }
            break;
            case R.id.btn_equal:
            case R.id.percent_btn1:
            case R.id.percent_btn2:
            case R.id.percent_btn3:
            case R.id.percent_btn4: {
                setResultOutput(btn.getId());
            }
            break;
            case R.id.historyButton: {
                getHistory();
            }
            break;
            case R.id.btn_10: {
                createExpression("00");
            }
            break;
        }
    }

    /**
     * Finishes the current equation. It drops a dangling operator or point, optionally appends the
     * chosen percentage, evaluates, formats the value, redraws, and records history. Afterwards
     * the result becomes the new working equation, or the equation resets to "0" on error.
     */
    public void setResultOutput(int button) {
        char last_char = ' ';
        int str_length = actual_equation_string.length();

        if (str_length > 0) {
            last_char = actual_equation_string.charAt(str_length - 1);
        }

        // A lone "-" has no operand, so it is treated as "0".
        if (last_char == '-' && (str_length == 1)) {
            actual_equation_string = "0";

        } else if (last_char == '.' || last_char == '+' || last_char == '-' ||
                last_char == '*' || last_char == '/') {
            // Drops a trailing operator or point. When the point followed an operator, that
            // operator goes too: "5+." becomes "5+" and then "5".
            actual_equation_string = actual_equation_string.substring(0, str_length - 1);
            str_length = str_length - 1;

            if (last_char == '.' && str_length > 0) {
                last_char = actual_equation_string.charAt(str_length - 1);

                if (last_char == '+' || last_char == '-' ||
                        last_char == '*' || last_char == '/') {
                    actual_equation_string = actual_equation_string.substring(0, str_length - 1);
                }
            }
        }

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String percent_val;

        // The equation is first collapsed to its value, then "percent * value" is appended. For
        // example "200" with "-10%" gives "200-10%*200", which evaluates to 180.
        switch (button) {
            case R.id.percent_btn1:
                animateButton(R.id.percent_btn1);
                if (trimResultForPercentButton()) {
                    percent_val = SP.getString("percent_1", "-10%");
                    actual_equation_string = actual_equation_string + percent_val + "*" + actual_equation_string;
                }
                break;
            case R.id.percent_btn2:
                animateButton(R.id.percent_btn2);
                if (trimResultForPercentButton()) {
                    percent_val = SP.getString("percent_2", "-20%");
                    actual_equation_string = actual_equation_string + percent_val + "*" + actual_equation_string;
                }
                break;
            case R.id.percent_btn3:
                animateButton(R.id.percent_btn3);
                if (trimResultForPercentButton()) {
                    percent_val = SP.getString("percent_3", "-30%");
                    actual_equation_string = actual_equation_string + percent_val + "*" + actual_equation_string;
                }
                break;
            case R.id.percent_btn4:
                animateButton(R.id.percent_btn4);
                if (trimResultForPercentButton()) {
                    percent_val = SP.getString("percent_4", "-40%");
                    actual_equation_string = actual_equation_string + percent_val + "*" + actual_equation_string;
                }
                break;
        }


        try {

            // Skipped when trimResultForPercentButton has already failed, so the value stays at
            // the ZERO it set.
            if (exception != 1) {
                actual_bigDouble_result = evaluate(actual_equation_string);
                actual_bigDouble_result = actual_bigDouble_result.setScale(decimal_point, BigDecimal.ROUND_HALF_UP);
            }
        } catch (Exception e) {
            actual_bigDouble_result = BigDecimal.ZERO;
            exception = 1;
        }

        expression = actual_equation_string;

        // Whole values lose their scale: "180.0000000000" prints as "180". Other values only lose
        // trailing zeros: "2.5000000000" prints as "2.5".
        if (actual_bigDouble_result.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
            BigInteger actual_bigInteger_result = actual_bigDouble_result.toBigInteger();
            result = actual_bigInteger_result.toString();
        } else {
            actual_bigDouble_result = actual_bigDouble_result.stripTrailingZeros();
            result = actual_bigDouble_result.toPlainString();
        }

        // Drawn before the flags are cleared below, so the error or infinity text reaches the
        // screen.
        renderCalculationScreen();
        animateResult();

        // Failed equations are stored with the code "I" or "E" instead of a value, and the working
        // equation restarts at "0".
        if (exception == 1 && is_infinite == 1) {
            saveHistory(actual_equation_string, "I");
            exception = 0;
            is_infinite = 0;
            actual_equation_string = "0";
            expression = "0";
        } else if (exception == 1) {
            saveHistory(actual_equation_string, "E");
            exception = 0;
            actual_equation_string = "0";
            expression = "0";
        } else {
            saveHistory(actual_equation_string, result);
            // On success the result becomes the working equation, so a following operator
            // continues the calculation from it.
            actual_equation_string = result;
        }

        last_button_result = 1;
    }

    private void animateResult() {

        TextView result = (TextView) findViewById(R.id.textResult);
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // An amplitude of 0.05 settles faster than the 0.1 used for buttons, because the envelope
        // decays as e^(-t/amplitude).
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.05, 20);
        myAnim.setInterpolator(interpolator);
        result.startAnimation(myAnim);

    }

    private void animateButton(final int button_id) {

        final Button button = (Button) findViewById(button_id);

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        // Use bounce interpolation
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 20);
        myAnim.setInterpolator(interpolator);
        button.startAnimation(myAnim);

    }

    /**
     * Replaces the working equation with its rounded value, so a percentage applies to the whole
     * total: "150+50" becomes "200". Returns false and sets exception when evaluation throws.
     */
    private boolean trimResultForPercentButton() {
        boolean return_bool = true;
        String temp = actual_equation_string;

        try {

            actual_bigDouble_result = evaluate(actual_equation_string);
            actual_bigDouble_result = actual_bigDouble_result.setScale(decimal_point, BigDecimal.ROUND_HALF_UP);

            if (actual_bigDouble_result.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) {
                BigInteger actual_bigInteger_result = actual_bigDouble_result.toBigInteger();
                actual_equation_string = actual_bigInteger_result.toString();
            } else {
                actual_bigDouble_result = actual_bigDouble_result.stripTrailingZeros();
                actual_equation_string = actual_bigDouble_result.toPlainString();
            }

        } catch (Exception e) {
            actual_bigDouble_result = BigDecimal.ZERO;
            exception = 1;
            return_bool = false;
            // Restores the unevaluated text, so setResultOutput records the failing equation in
            // the history.
            actual_equation_string = temp;
        }

        return return_bool;
    }

    /**
     * Keeps the newest ten entries in preference keys equation_0..9 and result_0..9, with slot 0
     * the newest.
     */
    private void saveHistory(String equation, String result) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEdit = sp.edit();

        // Skips an equation identical to the newest entry and the empty "0" equation, so repeated
        // "=" presses don't duplicate history.
        if (!(sp.getString("equation_0", "").equals(equation))) {

            if (!(equation.equals("0"))) {
                // Moves slots 0 to 8 into 1 to 9, and the old slot 9 is dropped. Reads go to sp,
                // not the pending editor, so each copy still sees the old value.
                for (int i = 0; i < 9; i++) {
                    mEdit.putString("equation_" + (i + 1), sp.getString("equation_" + i, ""));
                    mEdit.putString("result_" + (i + 1), sp.getString("result_" + i, ""));
                }

                mEdit.putString("equation_0", equation);
                mEdit.putString("result_0", result);
                mEdit.apply();
            }
        }
    }

    /**
     * Appends one key's text to the working equation, enforcing input rules. A rule may rewrite
     * the key (e.g. implied "*" after "%"), replace the previous operator, or clear temp_flag to
     * ignore the key.
     */
    public void createExpression(String str) {

        int temp_flag = 1, i, str_length;
        char last_char = ' ', temp;
        char second_last_char = ' ';

        String last_number = "";
        // Rules look at the displayed result, which holds the same text as the working equation.
        str_length = result.length();

        if (str_length > 0) {
            last_char = result.charAt(str_length - 1);

            if (str_length > 1) {

                second_last_char = result.charAt(str_length - 2);
            }
        }

        if (str.equals("0") || str.equals("00")) {

            // Leading zeros on a "0" display are ignored.
            if (result.equals("0")) {
                temp_flag = 0;
            }

            // After a result, zero starts a fresh equation "0".
            if (last_button_result == 1) {
                str = "0";
                actual_equation_string = "";
            } else if (last_char == '%') {
                // After "%", a number means multiplication: "50%" followed by "0" becomes "50%*0".
                str = "*0";
            } else if ((last_char == '0') && (second_last_char == '+' || second_last_char == '-' || second_last_char == '/'
                    || second_last_char == '*')) {
                // Blocks a second zero in an operand that is just "0", e.g. "5+0" stays "5+0".
                temp_flag = 0;
            } else if (str.equals("00") && (last_char == '+' || last_char == '-' || last_char == '/' || last_char == '*')) {
                // "00" right after an operator enters a single "0".
                str = "0";
            }

        } else if (str.equals(".")) {

            // After a result, "." starts a fresh "0.".
            if (last_button_result == 1) {
                actual_equation_string = "0";
            } else if ((last_char == '0') && (second_last_char == ' ')) {

                // second_last_char is still ' ' only for a one-character result, so a display of
                // "0" becomes "0.".
                actual_equation_string = "0";

            } else if (last_char == '.') {
                temp_flag = 0;
            } else if (last_char == '%') {
                // "50%" followed by "." gives "50%*.".
                str = "*" + str;
            } else if (last_char == '0' || last_char == '1' || last_char == '2' || last_char == '3'
                    || last_char == '4' || last_char == '5' || last_char == '6' || last_char == '7' ||
                    last_char == '8' || last_char == '9') {

                // Scans back to the nearest operator to isolate the last operand. "3.5+12" yields
                // "+1", which has no point, so it becomes "3.5+12."; "1.25" has no operator, so
                // the whole text is checked and the point is refused.
                for (i = str_length - 1; i > -1; i--) {

                    temp = result.charAt(i);

                    if (temp == '+' || temp == '-' || temp == '*' || temp == '/') {
                        last_number = result.substring(i, str_length - 1);
                        break;
                    }
                }

                if (last_number.equals("")) {
                    last_number = result;
                }

                if (last_number.contains(".")) {
                    temp_flag = 0;
                }
            }
        } else if (str.equals("+") || str.equals("*") || str.equals("/")) {

            if (str_length > 0) {

                // "+", "*" or "/" after a lone "-" is ignored, since there is no left operand.
                if ((last_char == '-') && (str_length == 1)) {
                    temp_flag = 0;

                } else if (last_char == '+' || last_char == '-' ||last_char == '*' || last_char == '/') {
                    // Replaces the previous operator: "5+" followed by "*" becomes "5*".
                    actual_equation_string = actual_equation_string.substring(0, str_length - 1);

                } else if (last_char == '.') {
                    temp_flag = 0;
                }
            }
        } else if (str.equals("-")) {

            if (str_length > 0) {

                // A minus replaces "+" or "-", but after "*" or "/" it is kept as a sign, allowing
                // "5*-2".
                if (last_char == '+' || last_char == '-') {
                    actual_equation_string = actual_equation_string.substring(0, str_length - 1);
                } else if (last_char == '*' || last_char == '/') {
                    //Allow
                } else if (last_char == '.') {
                    temp_flag = 0;
                } else if (str_length == 1 && actual_equation_string.equals("0")) {
                    // On a plain "0", the zero is removed so the minus starts a negative number
                    // "-".
                    actual_equation_string = "";
                }
            }
        } else if (str.equals("%")) {

            // "%" needs a number directly before it and is entered at most once in a row.
            if (last_char == '.' || last_char == '+' || last_char == '-' ||
                    last_char == '*' || last_char == '/' || last_char == '%') {
                temp_flag = 0;
            }
        } else if (str.equals("1") || str.equals("2") || str.equals("3") || str.equals("4") || str.equals("5") ||
                str.equals("6") || str.equals("7") || str.equals("8") || str.equals("9")) {

            // A digit replaces a "0" display or a finished result. It redraws here because
            // temp_flag is cleared.
            if (result.equals("0") || last_button_result == 1) {
                actual_equation_string = str;
                result = actual_equation_string;
                generateResultView();
                temp_flag = 0;

            } else if (last_char == '%') {
                // "50%" followed by "2" becomes "50%*2".
                str = "*" + str;
            }
        }

        // Any key clears the fresh-result mark, whether or not it was accepted.
        last_button_result = 0;

        if (temp_flag == 1) {
            actual_equation_string = actual_equation_string + str;
            result = actual_equation_string;
            generateResultView();
        }
    }

    /**
     * Resets equation, display and error state to "0".
     */
    public void clearTexts() {
        actual_bigDouble_result = BigDecimal.ZERO;
        actual_equation_string = "0";
        expression = "0";
        result = "0";

        last_button_result = 0;
        exception = 0;

        renderCalculationScreen();
    }

    /**
     * Removes the last character. When one character or none is left, the whole state resets to
     * "0"; after a result such as "180" it gives "18".
     */
    public void deleteExpression() {
        int str_length;

        str_length = result.length();

        if (str_length > 1) {

            actual_equation_string = actual_equation_string.substring(0, str_length - 1);
            result = actual_equation_string;
            generateResultView();

        } else {
            actual_bigDouble_result = BigDecimal.ZERO;
            actual_equation_string = "0";
            expression = "0";
            result = "0";
            generateResultView();
        }
    }

    public void renderCalculationScreen() {

        generateResultView();
        generateExpressionView();
    }


    /**
     * Shows the error or infinity text while exception is set; otherwise it shows the grouped,
     * symbol-replaced and localized result.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void generateResultView() {

        TextView resultView = (TextView) findViewById(R.id.textResult);

        if (exception == 1 && is_infinite == 1) {
            resultView.setText(R.string.infinity);
        } else if (exception == 1) {
            resultView.setText(R.string.error);
        } else {

            String Temp = result;
            Temp = setSeparator(Temp);

            // "*" and "/" become "x" and "÷" before localization, which are the characters
            // designText colours.
            Temp = Temp.replaceAll("[*]", "x").replaceAll("/", "\\÷");
            Temp = changeLanguage(Temp);

            resultView.setText(designText(Temp));

            final HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv_result);
            // The scroll is delayed by 100 ms so it happens after the new text has been laid out,
            // keeping the end of a long equation in view.
            hsv.postDelayed(new Runnable() {
                public void run() {
                    hsv.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);

        }
    }

    /**
     * Groups digits only when "separator_value" is 1 or 2 and the text is longer than three
     * characters; "0" and other values leave the text unchanged.
     */
    private String setSeparator(String Temp) {

        String processResult = Temp;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int grouping = Integer.parseInt(SP.getString("separator_value", "0"));

        if ((grouping == 1 || grouping == 2) && Temp.length() > 3) {
            processResult = stackAndGroup(Temp, grouping);
        }

        return processResult;
    }

    /**
     * Replaces each ASCII digit with the locale's digit string from resources. Operators and
     * points are left unchanged.
     */
    public String changeLanguage(String Temp) {

        Temp = Temp.replaceAll("1", getString(R.string.one)).replaceAll("2",
                getString(R.string.two)).replaceAll("3", getString(R.string.three)).replaceAll("4",
                getString(R.string.four)).replaceAll("5", getString(R.string.five)).replaceAll("6",
                getString(R.string.six)).replaceAll("7", getString(R.string.seven)).replaceAll("8",
                getString(R.string.eight)).replaceAll("9", getString(R.string.nine)).replaceAll("0",
                getString(R.string.zero));

        return Temp;
    }

    /**
     * Colours every "+", "-", "÷" and "x" one character at a time. It must therefore run after the
     * operator symbols are substituted.
     */
    public SpannableString designText(String designedText) {

        SpannableString styledString = new SpannableString(designedText);
        char temp;

        for (int i = 0; i < designedText.length(); i++) {

            temp = designedText.charAt(i);

            if (temp == '+' || temp == '-' || temp == '÷' || temp == 'x') {
                styledString.setSpan(new ForegroundColorSpan(Color.parseColor("#479d48")), i,
                        i + 1, 0);
            }

        }

        return styledString;
    }

    public void generateExpressionView() {

        TextView expressionView = (TextView) findViewById(R.id.textEquation);
        String Temp = expression;

        // Grouping runs before spaces are added, because stackAndGroup splits on bare operator
        // characters.
        Temp = setSeparator(Temp);

        Temp = Temp.replaceAll("[*]", " x ").replaceAll("/", " \\÷ ").replaceAll("[+]",
                " + ").replaceAll("-", " - ");

        Temp = changeLanguage(Temp);

        expressionView.setText(designText(Temp));

    }

    /**
     * Opens the general settings page without headers and finishes this activity. The static
     * equation fields keep the calculation for when the calculator is started again.
     */
    public void openSettings(View view) {

        Intent i = new Intent(this, SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
        i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Evaluates a flat infix equation of numbers, "+", "-", "*", "/" and "%" into a BigDecimal.
     * Throws ArithmeticException on a zero divisor after setting is_infinite, and throws on text
     * that a token cannot parse.
     */
    public BigDecimal evaluate(String input) throws Exception {

        Stack<Integer> op = new Stack<Integer>();
        Stack<BigDecimal> val = new Stack<BigDecimal>();
        Stack<Integer> optmp = new Stack<Integer>();
        Stack<BigDecimal> valtmp = new Stack<BigDecimal>();

        // "%" becomes "*.01", and subtraction becomes addition of a negative. The sign after "*"
        // or "/" is then unwrapped, so "5*-2" becomes "5*+-2" and then "5*-2" again.
        input = input.replaceAll("%", "*.01");
        input = input.replaceAll("-", "+-");
        input = input.replace("/+","/");
        input = input.replace("*+","*");

        // The leading "0" keeps the first token non-empty when the equation starts with a sign:
        // "-5" becomes "0+-5", and "200" becomes "0200", which parses as 200.
        input = "0" + input;
        int i;
        char ch;

        String temp = "";

        for (i = 0; i < input.length(); i++) {

            ch = input.charAt(i);

            // A "-" is always a sign here, so it prefixes the token being collected.
            if (ch == '-') {
                temp = "-" + temp;
            } else if (ch == '+' || ch == '*' || ch == '/') {
                // Each operator closes a number, leaving val with one more entry than op, both in
                // input order.
                val.push(new BigDecimal(temp));
                op.push((int) ch);
                temp = "";
            } else {
                temp = temp + ch;
            }
        }

        val.push(new BigDecimal(temp));

        // Precedence passes: all divisions, then multiplications, then additions. "200-10%*200"
        // becomes values 200,-10,.01,200 with ops +,*,*; then .01*200=2.00, -10*2.00=-20.00 and
        // 200+-20.00=180.00.
        char[] operators = {'/', '*', '+',};

        // Apply one operation of the current precedence per pass; repeat the pass while one was applied
        for (i = 0; i < 3; i++) {

            boolean it = false;

            // Pops operator and operand pairs from the top. Non-matching pairs are parked on the
            // temporary stacks, with v2 pushed back to be the next left operand.
            while (!op.isEmpty()) {
                int optr = op.pop();
                BigDecimal v1 = val.pop();
                BigDecimal v2 = val.pop();

                if (optr == operators[i]) {
                    switch (i) {
                        case 0:
                            // A zero divisor sets is_infinite before throwing, so the caller can
                            // show infinity rather than a plain error.
                            if (v1.compareTo(BigDecimal.ZERO) == 0) {

                                is_infinite = 1;
                                throw new java.lang.ArithmeticException();
                            }
                            // Divisions are taken from the right, so a division just before this
                            // one divides by both: a/b/c becomes a/(b*c), not a/(b/c).
                            if (!op.isEmpty() && op.peek() == '/') {
                                valtmp.push(v2.multiply(v1));
                            } else {
                                // The quotient is rounded half up to decimal_point places.
                                valtmp.push(v2.divide(v1, decimal_point, BigDecimal.ROUND_HALF_UP));
                            }
                            it = true;
                            break;
                        case 1:
                            valtmp.push(v2.multiply(v1));
                            it = true;
                            break;
                        case 2:
                            valtmp.push(v2.add(v1));
                            it = true;
                            break;
                    }
                    // Only one operation is applied per sweep, so positions stay consistent when
                    // the stacks are rebuilt.
                    if (it) {
                        break;
                    }
                } else {
                    valtmp.push(v1);
                    val.push(v2);
                    optmp.push(optr);
                }
            }
            // Returns the parked operands and operators in their original order, because the
            // temporary stacks reverse twice.
            while (!valtmp.isEmpty()) {
                val.push(valtmp.pop());
            }
            while (!optmp.isEmpty()) {
                op.push(optmp.pop());
            }
            // Repeats the same precedence until a sweep finds no match; once all passes are done,
            // only the final value remains on val.
            if (it) {
                i--;
            }
        }

        return val.pop();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setButtonAndImage(String listTheme) {

        ConstraintLayout background = (ConstraintLayout) findViewById(R.id.cons_layout);
        ImageButton historyButton = (ImageButton) findViewById(R.id.historyButton);
        ImageButton settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        int i;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This plain ColorDrawable is replaced by every theme case and remains only for theme
            // codes without a case.
            background.setBackground(new ColorDrawable(Color.GREEN));
        }

        for (i = 1; i < 5; i++) {
            int id = getResources().getIdentifier("percent_btn" + i, "id", getPackageName());
            ((Button) findViewById(id)).setBackgroundResource(R.drawable.percent_button_effect);
        }

        ConstraintLayout calculation_screen = (ConstraintLayout) findViewById(R.id.constraintLayout);
        calculation_screen.setBackgroundResource(R.drawable.calculator_display);

        ImageButton functionButton = (ImageButton) findViewById(R.id.btn_back_clear);
        functionButton.setBackgroundResource(R.drawable.button_effect_symbol);

        ((Button) findViewById(R.id.btn_clear)).setBackgroundResource(R.drawable.button_effect_symbol);
        ((Button) findViewById(R.id.btn_percent)).setBackgroundResource(R.drawable.button_effect_symbol);
        ((Button) findViewById(R.id.btn_multi)).setBackgroundResource(R.drawable.button_effect_symbol);
        ((Button) findViewById(R.id.btn_div)).setBackgroundResource(R.drawable.button_effect_symbol);
        ((Button) findViewById(R.id.btn_minus)).setBackgroundResource(R.drawable.button_effect_symbol);
        ((Button) findViewById(R.id.btn_plus)).setBackgroundResource(R.drawable.button_effect_symbol);
        ((Button) findViewById(R.id.btn_equal)).setBackgroundResource(R.drawable.button_effect_symbol);


        switch (listTheme) {
            case "0":
                background.setBackgroundResource(R.drawable.calculator_back_white);

                historyButton.setBackgroundResource(R.drawable.history_button_effect_white);
                settingsButton.setBackgroundResource(R.drawable.settings_button_effect_white);

                // Covers btn_0 to btn_11, which include the "00" and "." keys.
                for (i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("btn_" + i, "id", getPackageName());
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.button_effect_white);
                }

                break;
            case "2":
                background.setBackgroundResource(R.drawable.calculator_back);
                historyButton.setBackgroundResource(R.drawable.history_button_effect_grey);

                settingsButton.setBackgroundResource(R.drawable.settings_button_effect_grey);
                for (i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("btn_" + i, "id", getPackageName());
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.button_effect_grey);
                }

                break;
            case "3":
                background.setBackgroundResource(R.drawable.calculator_back_blue);
                historyButton.setBackgroundResource(R.drawable.history_button_effect_blue);

                settingsButton.setBackgroundResource(R.drawable.settings_button_effect_blue);

                for (i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("btn_" + i, "id", getPackageName());
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.button_effect_blue);
                }

                break;
            case "4":
                background.setBackgroundResource(R.drawable.calculator_back_red);
                historyButton.setBackgroundResource(R.drawable.history_button_effect_red);

                settingsButton.setBackgroundResource(R.drawable.settings_button_effect_red);


                for (i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("btn_" + i, "id", getPackageName());
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.button_effect_red);
                }

                break;
            // The winter theme also overrides the percent buttons, the display and the symbol keys
            // set above.
            case "5":
                background.setBackgroundResource(R.drawable.calculator_back_winter);
                historyButton.setBackgroundResource(R.drawable.history_button_effect_winter);

                settingsButton.setBackgroundResource(R.drawable.settings_button_effect_winter);

                for (i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("btn_" + i, "id", getPackageName());
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.button_effect_winter);
                }

                for (i = 1; i < 5; i++) {
                    int id = getResources().getIdentifier("percent_btn" + i, "id", getPackageName());
                    ((Button) findViewById(id)).setBackgroundResource(R.drawable.percent_button_effect_winter);
                }

                calculation_screen.setBackgroundResource(R.drawable.calculator_display_winter);

                functionButton.setBackgroundResource(R.drawable.button_effect_symbol_winter);

                ((Button) findViewById(R.id.btn_clear)).setBackgroundResource(R.drawable.button_effect_symbol_winter);
                ((Button) findViewById(R.id.btn_percent)).setBackgroundResource(R.drawable.button_effect_symbol_winter);
                ((Button) findViewById(R.id.btn_multi)).setBackgroundResource(R.drawable.button_effect_symbol_winter);
                ((Button) findViewById(R.id.btn_div)).setBackgroundResource(R.drawable.button_effect_symbol_winter);
                ((Button) findViewById(R.id.btn_minus)).setBackgroundResource(R.drawable.button_effect_symbol_winter);
                ((Button) findViewById(R.id.btn_plus)).setBackgroundResource(R.drawable.button_effect_symbol_winter);
                ((Button) findViewById(R.id.btn_equal)).setBackgroundResource(R.drawable.button_effect_symbol_winter);

                break;
        }
    }

    public void getHistory() {

        Intent historyIntent = new Intent(this, HistoryActivity.class);
        startActivity(historyIntent);
    }

    /**
     * Picks up choices made in other activities while this one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        String history_selected = HistoryActivity.equation_selected;

        // A selected history equation replaces the working equation. It is cleared afterwards so
        // it is applied only once.
        if(!(history_selected.equals(""))){
            expression = "0";
            result = history_selected;
            actual_equation_string = history_selected;
            HistoryActivity.equation_selected = "";

            renderCalculationScreen();
        }

        String percent_val;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Refreshes only the label of the button whose long press opened SetPercentActivity, then
        // clears the marker.
        switch(who_called_percent){
            case R.id.percent_btn1:
                percent_val = SP.getString("percent_1", "-10%");
                Button percent = (Button) findViewById(who_called_percent);
                percent.setText(changeLanguage(percent_val));
                break;
            case R.id.percent_btn2:
                percent_val = SP.getString("percent_2", "-20%");
                percent = (Button) findViewById(who_called_percent);
                percent.setText(changeLanguage(percent_val));
                break;
            case R.id.percent_btn3:
                percent_val = SP.getString("percent_3", "-30%");
                percent = (Button) findViewById(who_called_percent);
                percent.setText(changeLanguage(percent_val));
                break;
            case R.id.percent_btn4:
                percent_val = SP.getString("percent_4", "-40%");
                percent = (Button) findViewById(who_called_percent);
                percent.setText(changeLanguage(percent_val));
                break;
        }

        who_called_percent = 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setLanguage(String language, String country){

        Configuration config = new Configuration();
        Locale locale;

        if(country.equals("")){
            locale = new Locale(language);
        }else{
            locale = new Locale(language, country);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            config.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }else{
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

    }

    /**
     * Bounce curve f(t) = 1 - e^(-t/amplitude)·cos(frequency·t). f(0)=0, and with amplitude 0.05
     * the factor at t=1 is e^-20, so the animation ends at about 1.
     */
    private class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * Repeats a click while a view is held: once on touch-down, then after initialInterval, then
     * every normalInterval until release. With 400/100, holding for 650 ms gives clicks at 0, 400,
     * 500 and 600 ms.
     */
    private class RepeatListener implements View.OnTouchListener {

        private Handler handler = new Handler();

        private int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;

        private View downView;

        private Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself before clicking, so the next repeat is queued even if the
                // click handler takes time.
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(downView);
            }
        };

        private RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            if (clickListener == null) {
                throw new IllegalArgumentException("null runnable");
            }

            // Rejects a null listener and negative intervals when the listener is constructed.
            if (initialInterval < 0 || normalInterval < 0) {
                throw new IllegalArgumentException("negative interval");
            }

            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Removes any pending repeat before scheduling a new one, so two touch-downs
                    // never run parallel repeat chains.
                    handler.removeCallbacks(handlerRunnable);
                    handler.postDelayed(handlerRunnable, initialInterval);
                    downView = view;

                    downView.setPressed(true);
                    vibrate();
                    // The touch is consumed here, so the click runs through clickListener instead
                    // of the view's own click handling.
                    clickListener.onClick(view);
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel stops the repeats and clears the pressed state.
                    handler.removeCallbacks(handlerRunnable);
                    downView.setPressed(false);
                    downView = null;
                    return true;
            }

            // Other actions, such as moves, are not consumed.
            return false;
        }
    }

    /**
     * Inserts grouping separators into every number of an equation string: type 1 uses the en-IN
     * locale format and type 2 the US one. The operators stay where they are.
     */
    private String stackAndGroup(String temp, int type) {

        Stack<BigDecimal> val = new Stack<BigDecimal>();
        // Existing commas are stripped first, so grouped text is never grouped twice.
        String s = temp.replaceAll(",", "");
        String current_string, current_string_grouped, temp_new = "";
        String[] int_decimal_part;
        char ch;
        BigDecimal current;
        int i;

        for (i = 0; i < s.length(); i++) {

            ch = s.charAt(i);

            if (ch == '+' || ch == '*' || ch == '/' || ch == '-' || ch == '%') {

                // Empty tokens and a lone "." are skipped, because BigDecimal cannot parse them.
                if (!temp_new.equals("") && !temp_new.equals(".")) {
                    val.push(new BigDecimal(temp_new));
                }

                temp_new = "";
            } else {
                temp_new = temp_new + ch;
            }
        }

        if (!temp_new.equals("") && !temp_new.equals(".")) {
            val.push(new BigDecimal(temp_new));
        }

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "in"));

        if (type == 1) {
            formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "in"));
        } else if (type == 2) {
            formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        }

        for (i = 0; i < val.size(); i++) {

            current = val.get(i);
            current_string = current.toString();

            // Only the integer part is formatted; the fraction is appended unchanged. With the US
            // format, "1234567.891" becomes "1,234,567.891".
            if (current_string.contains(".")) {
                int_decimal_part = current_string.split("\\.");
                BigDecimal current_new = new BigDecimal(int_decimal_part[0]);

                current_string_grouped = formatter.format(current_new);
                current_string_grouped = current_string_grouped + "." + int_decimal_part[1];
            } else {
                current_string_grouped = formatter.format(current);
            }

            // Each number's text is replaced by its grouped form wherever it stands alone, not
            // inside another number.
            s = s.replaceAll("(?<![\\d.,])" + Pattern.quote(current_string) + "(?![\\d,]|\\.\\d)", current_string_grouped);
        }

        return s;
    }

}
