/*
 * Shows ten saved calculations, read from the preference pairs "equation_i" and "result_i", as
 * themed lines. In each line, numbers are optionally grouped with separators, operators are spaced
 * and swapped for display symbols, and digits are replaced by localized strings. Tapping a line
 * copies its raw equation into the static equation_selected and closes the screen, and the clear
 * button blanks all ten pairs and their views. setSeparator and stackAndGroup run before the
 * symbol substitutions in onCreate, because they parse the raw ASCII operators and digits.
 */
package com.ab.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

public class HistoryActivity extends Activity {

    /**
     * Public static so the chosen equation stays readable after this activity finishes; it keeps
     * its last value until a tap on a known row overwrites it.
     */
    public static String equation_selected = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context theme_cntxt;
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String listTheme = SP.getString("themes_list", "2");

        theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeGrey);
        switch (listTheme) {
            case "0":
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeWhite);
                break;
            case "2":
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeGrey);
                break;
            case "3":
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeBlue);
                break;
            case "4":
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeRed);
                break;
            case "5":
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeWinter);
                break;
        }

        // Applied before super.onCreate and setContentView so the layout inflates with the chosen
        // style.
        getTheme().setTo(theme_cntxt.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

        Button button = (Button) findViewById(R.id.historyCancelButton);
        Button clear = (Button) findViewById(R.id.historyClearButton);
        // Values other than the five listed leave both buttons with their layout backgrounds.
        switch (listTheme) {
            case "0":
                button.setBackgroundResource(R.drawable.button_effect_white);
                clear.setBackgroundResource(R.drawable.button_effect_white);
                break;
            case "2":
                button.setBackgroundResource(R.drawable.button_effect_grey);
                clear.setBackgroundResource(R.drawable.button_effect_grey);
                break;
            case "3":
                button.setBackgroundResource(R.drawable.button_effect_blue);
                clear.setBackgroundResource(R.drawable.button_effect_blue);
                break;
            case "4":
                button.setBackgroundResource(R.drawable.button_effect_red);
                clear.setBackgroundResource(R.drawable.button_effect_red);
                break;
            case "5":
                button.setBackgroundResource(R.drawable.button_effect_winter);
                clear.setBackgroundResource(R.drawable.button_effect_winter);
                break;
        }

        int id;
        String Temp, equation, result;

        // Slots 0 to 9 map by name to views textView20 to textView29, so the layout must define
        // all ten ids or findViewById returns null and setText throws.
        for (int i = 0; i < 10; i++) {
            id = getResources().getIdentifier("textView2" + i, "id", getPackageName());
            TextView history = (TextView) findViewById(id);
            equation = SP.getString("equation_" + i, "");
            equation = setSeparator(equation);
            result =  SP.getString("result_" + i, "");
            result = setSeparator(result);
            Temp = equation + " = " + result;
            // A slot shows the placeholder only when both strings are blank; if just one is set,
            // the joined line with "=" is shown.
            if (equation.equals("") && result.equals("")) {
                Temp = getString(R.string.empty);
            }
            else {
                // Operators get spaces and display symbols only after grouping, because
                // stackAndGroup splits on the raw characters; for example, "12*3 = 36" becomes "12
                // x 3 = 36". The "-" pass also spaces a leading minus, so "-5" shows as " - 5",
                // and the backslash only escapes ÷ in the replacement string.
                Temp = Temp.replaceAll("[*]", " x ").replaceAll("/", " \\÷ ").replaceAll("[+]", " + ").replaceAll("-", " - ");
                Temp = Temp.replaceAll("I", getString(R.string.infinity));
                Temp = Temp.replaceAll("E", getString(R.string.error));
                Temp = changeLanguage(Temp);
            }
            history.setText(Temp);
        }
        // Right alignment is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            for (int i = 0; i < 10; i++) {
                id = getResources().getIdentifier("textView2" + i, "id", getPackageName());
                textGravityEnd(id);
            }
        }
    }
    /**
     * Each ASCII digit is replaced in turn, 1 through 9 and then 0, so a localized string must not
     * itself contain an ASCII digit that a later pass would rewrite.
     */
    public String changeLanguage(String Temp) {

        Temp = Temp.replaceAll("1", getString(R.string.one));
        Temp = Temp.replaceAll("2", getString(R.string.two));
        Temp = Temp.replaceAll("3", getString(R.string.three));
        Temp = Temp.replaceAll("4", getString(R.string.four));
        Temp = Temp.replaceAll("5", getString(R.string.five));
        Temp = Temp.replaceAll("6", getString(R.string.six));
        Temp = Temp.replaceAll("7", getString(R.string.seven));
        Temp = Temp.replaceAll("8", getString(R.string.eight));
        Temp = Temp.replaceAll("9", getString(R.string.nine));
        Temp = Temp.replaceAll("0", getString(R.string.zero));
        return Temp;
    }
    public void onCancel(View view) {
        finish();
    }

    /**
     * Writes empty strings rather than removing keys, which onCreate shows as the placeholder;
     * apply() saves all twenty staged values in the background.
     */
    public void onClear(View view) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEdit = sp.edit();

        for (int i = 0; i < 10; i++) {
            mEdit.putString("equation_" + i, "");
            mEdit.putString("result_" + i, "");

            int id = getResources().getIdentifier("textView2" + i, "id", getPackageName());
            TextView history = (TextView) findViewById(id);
            history.setText(R.string.empty);
        }
        mEdit.apply();
    }

    public void onHistoryClick(View history) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int id = history.getId();
        // Each row id maps to its slot's raw stored equation, without grouping or symbols; an id
        // not listed leaves equation_selected unchanged, and the screen closes either way.
        switch (id) {
            case R.id.textView20:
                equation_selected = SP.getString("equation_0", "");
                break;
            case R.id.textView21:
                equation_selected = SP.getString("equation_1", "");
                break;
            case R.id.textView22:
                equation_selected = SP.getString("equation_2", "");
                break;
            case R.id.textView23:
                equation_selected = SP.getString("equation_3", "");
                break;
            case R.id.textView24:
                equation_selected = SP.getString("equation_4", "");
                break;
            case R.id.textView25:
                equation_selected = SP.getString("equation_5", "");
                break;
            case R.id.textView26:
                equation_selected = SP.getString("equation_6", "");
                break;
            case R.id.textView27:
                equation_selected = SP.getString("equation_7", "");
                break;
            case R.id.textView28:
                equation_selected = SP.getString("equation_8", "");
                break;
            case R.id.textView29:
                equation_selected = SP.getString("equation_9", "");
                break;
        }
        finish();
    }
    public void textGravityEnd(int r_id) {
        TextView texts = (TextView) findViewById(r_id);
        // The cast requires each row's parent to be a FrameLayout; other layout params throw
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) texts.getLayoutParams();
        params.gravity = Gravity.END;
        texts.setLayoutParams(params);
    }
    private String setSeparator(String Temp) {
        String processResult = Temp;
        // "separator_value" must hold an integer string, with "0" meaning no grouping; anything
        // non-numeric throws NumberFormatException here.
        int grouping = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("separator_value", "0"));
        // Only modes 1 and 2 group, and strings of three characters or fewer are returned
        // unchanged.
        if ((grouping == 1 || grouping == 2) && Temp.length() > 3)
            processResult = stackAndGroup(Temp, grouping);
        return processResult;
    }

    /**
     * Extracts every operand, formats its integer part with the grouping of the chosen locale and
     * writes it back in place. Commas in the input are stripped first, so the text is regrouped
     * from scratch.
     */
    private String stackAndGroup(String temp, int type) {
        Stack<BigDecimal> val = new Stack<>();
        String s = temp.replaceAll(",", "");
        String temp_new = "";
        BigDecimal current;
        for (int i = 0; i < s.length(); i++) {
            final char ch = s.charAt(i);
            // Operators end an operand; an empty piece or a lone "." is skipped, so a leading
            // minus just ends an empty operand. Any other piece must parse as a BigDecimal, or
            // NumberFormatException is thrown.
            if (ch == '+' || ch == '*' || ch == '/' || ch == '-' || ch == '%') {
                if (!temp_new.equals("") && !temp_new.equals(".")) {
                    current = new BigDecimal(temp_new);
                    val.push(current);
                }
                temp_new = "";
            }
            else {
                temp_new += ch;
            }
        }
        if (!temp_new.equals("") && !temp_new.equals(".")) {
            current = new BigDecimal(temp_new);
            val.push(current);
        }

        // Mode 1, and any mode other than 2, uses en-IN grouping; mode 2 uses US grouping.
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance(new Locale("en", "in"));
        if (type == 1)
            formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "in"));
        else if (type == 2)
            formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);

        // Stack extends Vector, so get(i) walks the operands in the order they appear.
        for (int i = 0; i < val.size(); i++) {
            current = val.get(i);
            String current_string = current.toString();
            String current_string_grouped;

            // Only the integer part is formatted and the fraction is appended unchanged, so
            // nothing is rounded; with US grouping, "1234.5" becomes "1,234.5".
            if (current_string.contains(".")) {
                String[] int_decimal_part = current_string.split("\\.");
                BigDecimal current_new = new BigDecimal(int_decimal_part[0]);
                current_string_grouped = formatter.format(current_new);
                current_string_grouped += "." + int_decimal_part[1];
            }
            else
                current_string_grouped = formatter.format(current);
            // The lookarounds match an operand only as a whole number, not preceded by a digit,
            // dot or comma and not followed by a digit, comma or dot-digit. For "1234+34", 1234
            // first becomes "1,234"; then the "34" inside "1,234" is skipped because a digit
            // precedes it. replaceAll handles repeated equal operands in one pass, and
            // Pattern.quote keeps "." literal.
            s = s.replaceAll("(?<![\\d.,])" + Pattern.quote(current_string) + "(?![\\d,]|\\.\\d)", current_string_grouped);
        }
        return s;
    }
}
