/*
 * Offers a keypad for entering a signed two-digit percentage and saves it as one of four preset
 * percent strings. percent_value is always a sign followed by two digits: onCreate and onClear
 * reset it to "-00", each digit key shifts a new digit in from the right, and the sign key flips
 * its first character. The set key appends "%" and stores the result under "percent_1" to
 * "percent_4", chosen by the id in CalcActivity.who_called_percent, then closes the screen. Each
 * keypress vibrates first when vibration is enabled.
 */
package com.ab.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class SetPercentActivity extends Activity {

    /**
     * Public static and reset on every onCreate, so it holds only the value being entered on the
     * current screen; after the set key it also ends with "%".
     */
    public static String percent_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /* by default value is -00% */
        percent_value = "-00";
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
        // Applied before super.onCreate and setContentView so the keypad inflates with the chosen
        // style.
        getTheme().setTo(theme_cntxt.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.percent_dialog);

        // Backgrounds are set after setContentView, because the keys are looked up in the inflated
        // layout.
        setButtonAndImage(listTheme);
    }

    /**
     * Public with a View parameter, the signature an android:onClick handler needs; key_0 to key_9
     * enter digits, and key_10 to key_13 are sign, clear, set and cancel.
     */
    public void onBtnClick(View btn) {
        // Vibration comes before dispatch, so every key, cancel included, gives feedback.
        vibrate();
        int id = btn.getId();
        switch (id) {
            case R.id.key_0:
                createExpression("0");
                break;

            case R.id.key_1:
                createExpression("1");
                break;

            case R.id.key_2:
                createExpression("2");
                break;

            case R.id.key_3:
                createExpression("3");
                break;

            case R.id.key_4:
                createExpression("4");
                break;

            case R.id.key_5:
                createExpression("5");
                break;

            case R.id.key_6:
                createExpression("6");
                break;

            case R.id.key_7:
                createExpression("7");
                break;

            case R.id.key_8:
                createExpression("8");
                break;

            case R.id.key_9:
                createExpression("9");
                break;

            case R.id.key_10:
                setSign();
                break;

            case R.id.key_11:
                onClear();
                break;

            case R.id.key_12:
                setPercentButton();
                break;

            case R.id.key_13:
                onCancel();
                break;
        }
    }

    private void setPercentButton() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEdit = sp.edit();

        // The suffix is added only here, right before saving and finishing, so the digit and sign
        // handlers always see the plain three-character form.
        percent_value = percent_value + "%";

        // An id matching none of the four buttons stores nothing, though apply and finish still
        // run.
        switch (CalcActivity.who_called_percent) {

            case R.id.percent_btn1:
                mEdit.putString("percent_1", percent_value);
                break;

            case R.id.percent_btn2:
                mEdit.putString("percent_2", percent_value);
                break;

            case R.id.percent_btn3:
                mEdit.putString("percent_3", percent_value);
                break;

            case R.id.percent_btn4:
                mEdit.putString("percent_4", percent_value);
                break;
        }
        mEdit.apply();
        finish();
    }

    private void vibrate() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Vibration is on by default; "vibe_strength" is a duration in milliseconds stored as an
        // integer string, default 30, and a non-numeric value throws NumberFormatException.
        boolean bool_vibe = SP.getBoolean("vibrate_switch", true);
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        String v_strength = SP.getString("vibe_strength", "30");

        // The null check skips vibration when no vibrator service is returned.
        if (vibe != null && bool_vibe)
            vibe.vibrate(Integer.parseInt(v_strength));
    }

    private void createExpression(String str) {
        String temp_value;

        // Keeps the sign, drops the older digit and appends the new one, so the value stays three
        // characters: from "-00", pressing 7 gives "-" + "0" + "7" = "-07", and then 3 gives
        // "-73". This needs percent_value to have at least three characters.
        percent_value = percent_value.substring(0, 1) + percent_value.substring(2, 3) + str;
        // Only the two digits are shown, since the sign has its own TextView; for "-73" the
        // display reads "73", localized.
        temp_value = percent_value.substring(1, 2) + str;
        TextView percentValue = (TextView) findViewById(R.id.textViewPercent);
        percentValue.setText(changeLanguage(temp_value));
    }

    private void onCancel() {
        finish();
    }

    /**
     * key_12 and key_13 are image buttons and key_0 to key_11 are plain buttons found by name; all
     * get the theme's background, and an unlisted theme value leaves the layout backgrounds.
     */
    private void setButtonAndImage(String listTheme) {
        switch (listTheme) {
            case "0":
                ImageButton image7 = (ImageButton) findViewById(R.id.key_12);
                image7.setBackgroundResource(R.drawable.button_effect_white);
                image7 = (ImageButton) findViewById(R.id.key_13);
                image7.setBackgroundResource(R.drawable.button_effect_white);
                for (int i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("key_" + i, "id", getPackageName());
                    Button button = (Button) findViewById(id);
                    button.setBackgroundResource(R.drawable.button_effect_white);
                }
                break;
            case "2":
                ImageButton image = (ImageButton) findViewById(R.id.key_12);
                image.setBackgroundResource(R.drawable.button_effect_grey);
                image = (ImageButton) findViewById(R.id.key_13);
                image.setBackgroundResource(R.drawable.button_effect_grey);
                for (int i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("key_" + i, "id", getPackageName());
                    Button button = (Button) findViewById(id);
                    button.setBackgroundResource(R.drawable.button_effect_grey);
                }
                break;
            case "3":
                ImageButton image1 = (ImageButton) findViewById(R.id.key_12);
                image1.setBackgroundResource(R.drawable.button_effect_blue);
                image1 = (ImageButton) findViewById(R.id.key_13);
                image1.setBackgroundResource(R.drawable.button_effect_blue);
                for (int i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("key_" + i, "id", getPackageName());
                    Button button_blue = (Button) findViewById(id);
                    button_blue.setBackgroundResource(R.drawable.button_effect_blue);
                }
                break;
            case "4":
                ImageButton image2 = (ImageButton) findViewById(R.id.key_12);
                image2.setBackgroundResource(R.drawable.button_effect_red);
                image2 = (ImageButton) findViewById(R.id.key_13);
                image2.setBackgroundResource(R.drawable.button_effect_red);
                for (int i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("key_" + i, "id", getPackageName());
                    Button button1 = (Button) findViewById(id);
                    button1.setBackgroundResource(R.drawable.button_effect_red);
                }
                break;
            case "5":
                ImageButton image3 = (ImageButton) findViewById(R.id.key_12);
                image3.setBackgroundResource(R.drawable.button_effect_winter);
                image3 = (ImageButton) findViewById(R.id.key_13);
                image3.setBackgroundResource(R.drawable.button_effect_winter);
                for (int i = 0; i < 12; i++) {
                    int id = getResources().getIdentifier("key_" + i, "id", getPackageName());
                    Button button2 = (Button) findViewById(id);
                    button2.setBackgroundResource(R.drawable.button_effect_winter);
                }
                break;
        }
    }

    private void setSign() {
        TextView sign = (TextView) findViewById(R.id.textViewSign);
        // Any text other than "+", including the initial "-", switches to "+"; replace changes
        // only the sign, because the digits never contain "+" or "-".
        if(sign.getText().equals("+")) {
            sign.setText("-");
            percent_value = percent_value.replace('+', '-');
        }
        else {
            sign.setText("+");
            percent_value = percent_value.replace('-', '+');
        }
    }

    private void onClear() {
        TextView percentValue = (TextView) findViewById(R.id.textViewPercent);
        TextView sign = (TextView) findViewById(R.id.textViewSign);

        // Display and value are reset together so the shown sign and digits stay in step with
        // percent_value.
        percentValue.setText(R.string.double_zero);
        sign.setText("-");
        percent_value = "-00";
    }
    /**
     * Each ASCII digit is replaced in turn, 1 through 9 and then 0, so a localized digit string
     * must not contain an ASCII digit that a later pass would rewrite.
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
}
