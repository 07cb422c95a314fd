/*
 * Shows a simple alert dialog with an optional OK button, then applies an Arial typeface from the
 * app's assets to its title, message and buttons. The dialog is built on the activity's parent
 * when there is one, and OK can close the screen through back handling.
 */
package com.talrivio.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

class AlertDialogManager {
    /**
     * Holds the last dialog shown, so that updateAlertDialogFont can look up its views.
     */
    private AlertDialog alertDialog;

    public void showAlertDialog(final Activity activity, String title, String message, Boolean showButton, final Boolean finishOnClose) {
        // For a child activity, its parent is used as the dialog context.
        Context context = activity.getParent() != null ? activity.getParent() : activity;
        this.alertDialog = new AlertDialog.Builder(context).create();
        this.alertDialog.setTitle(title);
        this.alertDialog.setMessage(message);
        // Any non-null showButton, true or false, adds the OK button; only null leaves it out.
        if (showButton != null) {
            this.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.general_msg_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // When finishOnClose is true, OK acts like the back key; if that throws, the
                    // activity is finished directly.
                    if (finishOnClose) {
                        try {
                            activity.onBackPressed();
                        } catch (Exception e) {
                            activity.finish();
                        }
                    }
                }
            });
        }
        this.alertDialog.show();
        // The font is applied after show() because the dialog's views are looked up only once it
        // is shown.
        updateAlertDialogFont(context);
    }

    private void updateAlertDialogFont(Context context) {
        try {
            // If the asset or any view lookup throws, the views after that point keep their
            // default font; the dialog itself still shows.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
            ((TextView) this.alertDialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"))).setTypeface(typeface);
            ((TextView) this.alertDialog.findViewById(android.R.id.message)).setTypeface(typeface);
            ((Button) this.alertDialog.findViewById(android.R.id.button1)).setTypeface(typeface);
            ((Button) this.alertDialog.findViewById(android.R.id.button2)).setTypeface(typeface);
            ((Button) this.alertDialog.findViewById(android.R.id.button3)).setTypeface(typeface);
        } catch (Exception ignored) {
        }
    }
}
