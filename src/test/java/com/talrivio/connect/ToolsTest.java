/*
 * Checks a set of app widgets and helpers under Robolectric. The Menu list must hold five entries
 * and start nothing for entry 1. DateDialogFragment must preset the date, cap it at today unless
 * future dates are allowed, and rebuild on a recreated activity. BgButtonStyle must tint and fade
 * with its state. AlertDialogManager must show a styled message that finishes the activity on OK.
 * FontClass must return one cached Typeface per font.
 */
package com.talrivio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Menu, the date picker, the button style, the message dialog and the fonts.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void menuListsItsEntriesAndIgnoresUnknownActivities() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        ListView list = menu.getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Status", list.getAdapter().getItem(0));
        assertEquals("More", list.getAdapter().getItem(4));
        list.performItemClick(null, 1, 1);
        // Position 1 is a real entry, yet a click on it must start no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    private static DatePickerDialog pick(FragmentActivity activity, Calendar date, boolean allowFuture, Calendar[] chosen) {
        DateDialogFragment fragment = DateDialogFragment.newInstance(activity, R.string.app_name, date);
        // The one-element array lets the lambda store the chosen date where the test can read it.
        fragment.setDateDialogFragmentListener(calendar -> chosen[0] = calendar);
        fragment.setAllowFutureDates(allowFuture);
        fragment.show(activity.getSupportFragmentManager(), "date");
        // Lets the fragment transaction run and the dialog show before the latest dialog is read.
        Screen.later();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void datePickerHandsTheChosenDateToItsListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar start = Calendar.getInstance();
        start.set(2020, Calendar.MARCH, 4);
        Calendar[] chosen = new Calendar[1];
        DatePickerDialog dialog = pick(activity, start, false, chosen);
        assertEquals(2020, dialog.getDatePicker().getYear());
        assertEquals(Calendar.MARCH, dialog.getDatePicker().getMonth());
        // With future dates disallowed, the picker's maximum may not pass the current time.
        assertTrue(dialog.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        dialog.updateDate(2021, Calendar.JUNE, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.later();
        assertEquals(2021, chosen[0].get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, chosen[0].get(Calendar.MONTH));
        assertEquals(15, chosen[0].get(Calendar.DAY_OF_MONTH));

        // Dismissed first so that getLatestDialog inside pick returns the new dialog.
        dialog.dismiss();
        DatePickerDialog future = pick(activity, start, true, chosen);
        // The long suffix matters: 365 * 24 * 3600 * 1000 is 31,536,000,000, beyond int range, so
        // int arithmetic would overflow.
        assertTrue(future.getDatePicker().getMaxDate() > System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
    }

    @Test
    public void aRotatedDatePickerIsBuiltOnTheNewActivity() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        pick(screen.get(), Calendar.getInstance(), false, new Calendar[1]);
        // recreate destroys the activity and builds a new one, as a rotation does.
        FragmentActivity rotated = screen.recreate().get();
        Screen.later();
        Context context = ShadowDialog.getLatestDialog().getContext();
        // Dialog contexts may be wrapped, for example in a theme wrapper, so the loop unwraps
        // until it reaches the Activity underneath.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        // assertSame requires the very recreated instance, not just any activity of that class.
        assertSame(rotated, context);
    }

    @Test
    public void buttonStyleDarkensWhenPressedAndFadesWhenDisabled() {
        Menu activity = Robolectric.buildActivity(Menu.class).setup().get();
        BgButtonStyle button = (BgButtonStyle) activity.getLayoutInflater().inflate(R.layout.network_error, null)
                .findViewById(R.id.btnNetworkError);
        // A null transformation method means the label is not upper-cased, so the text stays
        // "Retry".
        assertNull(button.getTransformationMethod());
        assertEquals("Retry", button.getText().toString());
        LayerDrawable background = (LayerDrawable) button.getBackground();
        assertNull(background.getDrawable(0).getColorFilter());
        button.setPressed(true);
        // Pressing adds a colour filter to the first background layer, and releasing removes it
        // again.
        assertNotNull(background.getDrawable(0).getColorFilter());
        button.setPressed(false);
        assertNull(background.getDrawable(0).getColorFilter());
        button.setEnabled(false);
        // This is the double overload with a delta of 1, so alphas from 99 to 101 pass.
        assertEquals(100, background.getDrawable(0).getAlpha(), 1);
        button.setEnabled(true);
        assertEquals(255, background.getDrawable(0).getAlpha());
    }

    @Test
    public void messageDialogShowsTitleAndMessageAndGoesBack() {
        Menu activity = Robolectric.buildActivity(Menu.class).setup().get();
        new AlertDialogManager().showAlertDialog(activity, "Error", "Something broke", true, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Something broke", message.getText().toString());
        // The message must use a loaded font, not the default typeface.
        assertTrue(message.getTypeface() != null && message.getTypeface() != Typeface.DEFAULT);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.later();
        // The flags given to showAlertDialog make OK finish the calling activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fontsLoadFromTheAssetsOnce() {
        Menu activity = Robolectric.buildActivity(Menu.class).setup().get();
        Typeface arial = FontClass.Arial(activity);
        assertNotNull(arial);
        // A second call must return the same instance, so the font is loaded only once.
        assertSame(arial, FontClass.Arial(activity));
        assertNotNull(FontClass.Myriad(activity));
    }
}
