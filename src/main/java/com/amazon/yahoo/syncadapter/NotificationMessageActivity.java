/*
 * Shows a cancelable sync error alert as soon as the activity is created, with title, message and
 * button text taken from string resources, and finishes the activity when the dialog is closed
 * either by cancelling it or by pressing its single positive button.
 */
package com.amazon.yahoo.syncadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amazon.yahoo.R;

public class NotificationMessageActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showErrorDialog(R.string.try_contacts_sync_later_text_notification_screen);
    }

    private void showErrorDialog(final int messageId) {
        // Both listeners call finish(), so the activity ends however the dialog is closed; without
        // them it would stay open with no content of its own.
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(NotificationMessageActivity.this)
                        .setIconAttribute(android.R.attr.alertDialogIcon).setTitle(getString(R.string.contacts_sync_error_dlg_title))
                        .setMessage(getString(messageId)).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        NotificationMessageActivity.this.finish();
                    }
                }).setPositiveButton(getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationMessageActivity.this.finish();
                    }
                }).show();
            }
        });
    }
}
