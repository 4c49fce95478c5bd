/*
 * Shows the about screen styled by the "themes_list" preference, makes links in its text tappable,
 * and offers a close button and an upgrade button. onCreate maps the preference to a style and a
 * matching button background, and onUpgrade opens the premium link with a view intent.
 */
package com.ab.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context theme_cntxt;
        // Stays -1 when the stored value matches no case below; the grey style from the fallback
        // still applies, but the button switch matches nothing, so both buttons keep their layout
        // backgrounds.
        int theme_id = -1;
        String listTheme = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString("themes_list", "2");
        // Grey fallback, so theme_cntxt is set even for a value such as "1" that no case handles.
        theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeGrey);
        switch (listTheme) {
            case "0":
                theme_id = 0;
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeWhite);
                break;
            case "2":
                theme_id = 1;
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeGrey);
                break;
            case "3":
                theme_id = 2;
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeBlue);
                break;
            case "4":
                theme_id = 3;
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeRed);
                break;
            case "5":
                theme_id = 4;
                theme_cntxt = new ContextThemeWrapper(getBaseContext(), R.style.HistoryAppThemeWinter);
                break;
        }
        // The theme is copied before super.onCreate and setContentView so the inflated views pick
        // up its attributes.
        getTheme().setTo(theme_cntxt.getTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        TextView link = (TextView) findViewById(R.id.tv2);
        // Without a movement method, links in this TextView are drawn but do not respond to taps.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        Button button = (Button) findViewById(R.id.aboutCancelButton);
        Button upgrade = (Button) findViewById(R.id.upgrade_btn);

        // Paid builds disable the upgrade button and show a heart in place of its label.
        if(BuildConfig.PAID_VERSION) {
            upgrade.setEnabled(false);
            upgrade.setText("♥");
        }

        // theme_id runs 0 to 4 for white, grey, blue, red and winter, matching the preference
        // values "0", "2", "3", "4" and "5".
        switch (theme_id) {
            case 0:
                button.setBackgroundResource(R.drawable.button_effect_white);
                upgrade.setBackgroundResource(R.drawable.button_effect_white);
                break;
            case 1:
                button.setBackgroundResource(R.drawable.button_effect_grey);
                upgrade.setBackgroundResource(R.drawable.button_effect_grey);
                break;
            case 2:
                button.setBackgroundResource(R.drawable.button_effect_blue);
                upgrade.setBackgroundResource(R.drawable.button_effect_blue);
                break;
            case 3:
                button.setBackgroundResource(R.drawable.button_effect_red);
                upgrade.setBackgroundResource(R.drawable.button_effect_red);
                break;
            case 4:
                button.setBackgroundResource(R.drawable.button_effect_winter);
                upgrade.setBackgroundResource(R.drawable.button_effect_winter);
        }
    }

    /**
     * Public with a single View parameter, the signature an android:onClick handler needs.
     */
    public void onAboutCancel(View view) {
        finish();
    }

    public void onUpgrade(View view) {
        // startActivity throws ActivityNotFoundException if no installed app can view this URI.
        Uri uri = Uri.parse(getString(R.string.premium));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
}
