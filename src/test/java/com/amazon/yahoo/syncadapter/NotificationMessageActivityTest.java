/*
 * Checks the error dialog that NotificationMessageActivity shows on opening; it is the activity
 * the sync-failure notification points to. The dialog must carry the title and message from
 * resources and an OK button, and both pressing OK and cancelling must finish the activity. After
 * each action the main looper is idled so that work posted by the dialog runs before isFinishing
 * is checked.
 */
package com.amazon.yahoo.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.amazon.yahoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageActivityTest {

    private ActivityController<NotificationMessageActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationMessageActivity.class);
        // setup moves the activity through create, start and resume, so its dialog is already the
        // latest one when this returns.
        return Robolectric.buildActivity(NotificationMessageActivity.class, intent).setup();
    }

    @Test
    public void errorDialogShowsAndOkFinishes() {
        NotificationMessageActivity activity = open().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.contacts_sync_error_dlg_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.try_contacts_sync_later_text_notification_screen),
                shadowOf(dialog).getMessage().toString());
        // The positive button's label is compared as literal text.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelFinishes() {
        NotificationMessageActivity activity = open().get();

        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
