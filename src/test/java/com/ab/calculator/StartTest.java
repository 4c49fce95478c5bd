package com.ab.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ab.calculator.KeypadTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Launches the app twice in one test. The first launch must be a CalcActivity showing "0" on both
 * lines, with the what's-new dialog showing the whats_new text. After that dialog is dismissed,
 * the second launch must show no new dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsZeroAndWhatsNewOnFirstRunOnly() throws Exception {
        Activity first = Start.launch();
        assertTrue(first instanceof CalcActivity);
        assertEquals("0", shown(first, R.id.textResult));
        assertEquals("0", shown(first, R.id.textEquation));

        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew.isShowing());
        assertEquals(first.getString(R.string.whats_new),
                ((TextView) whatsNew.findViewById(android.R.id.message)).getText().toString());
        // Back dismisses the dialog.
        whatsNew.onBackPressed();
        assertFalse(whatsNew.isShowing());

        Start.launch();
        // The latest dialog is still the first one, which proves the second launch created none.
        assertSame(whatsNew, ShadowDialog.getLatestDialog());
    }
}
