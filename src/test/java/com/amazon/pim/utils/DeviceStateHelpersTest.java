/*
 * Checks two broadcast readers. The registration helper maps the account added and removed actions
 * to REGISTERED and UNREGISTERED and any other action to UNKNOWN. The parental-control helper
 * decides blocked or unblocked either from an enabled broadcast together with the PIN and
 * messaging secure settings, or from a settings-changed broadcast that names the permission; each
 * case writes the settings it needs before building the intent.
 */
package com.amazon.pim.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.GlobalControlSettingsProvider;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registrationStatusFollowsTheAccountBroadcasts() {
        assertEquals(AmazonDeviceRegistrationState.REGISTERED, AmazonDeviceRegistrationHelper.getRegistrationStatus(
                context, new Intent("com.amazon.dcp.sso.action.account.added")));
        assertEquals(AmazonDeviceRegistrationState.UNREGISTERED, AmazonDeviceRegistrationHelper.getRegistrationStatus(
                context, new Intent("com.amazon.dcp.sso.action.account.removed")));
        assertEquals(AmazonDeviceRegistrationState.UNKNOWN, AmazonDeviceRegistrationHelper.getRegistrationStatus(
                context, new Intent("other")));
    }

    /**
     * Sets the PIN flag and the messaging permission in secure settings, then asks about a
     * PARENTAL_CONTROLS_ENABLED broadcast carrying permissionValue.
     */
    private AppParentalControlState controlsEnabled(boolean permissionValue, int pinOn, int messaging) {
        ContentResolver resolver = context.getContentResolver();
        Settings.Secure.putInt(resolver, GlobalControlSettingsProvider.PIN_ON, pinOn);
        Settings.Secure.putInt(resolver, GlobalControlSettingsProvider.PERMISSION_PREFIX + "content.messaging", messaging);
        Intent intent = new Intent("com.lab126.settings.PARENTAL_CONTROLS_ENABLED");
        intent.putExtra("com.lab126.settings.PERMISSION_VALUE", permissionValue);
        return ParentalControlHelper.getBlockedStatus(context, intent);
    }

    private AppParentalControlState settingsChanged(String permission, boolean value) {
        Intent intent = new Intent("com.lab126.settings.PARENTAL_CONTROLS_SETTINGS_CHANGED");
        intent.putExtra("com.lab126.settings.PERMISSION_NAME", permission);
        intent.putExtra("com.lab126.settings.PERMISSION_VALUE", value);
        return ParentalControlHelper.getBlockedStatus(context, intent);
    }

    @Test
    public void controlsEnabledReadsThePinAndTheMessagingPermission() {
        // Only controls enabled with the PIN on and messaging not allowed blocks; allowing
        // messaging, turning the PIN off or a false value each unblocks.
        assertEquals(AppParentalControlState.BLOCKED, controlsEnabled(true, 1, 0));
        assertEquals(AppParentalControlState.UNBLOCKED, controlsEnabled(true, 1, 1));
        assertEquals(AppParentalControlState.UNBLOCKED, controlsEnabled(true, 0, 0));
        assertEquals(AppParentalControlState.UNBLOCKED, controlsEnabled(false, 1, 0));
    }

    @Test
    public void settingsChangedForMessagingGivesItsValue() {
        // A change to content.messaging carries its own answer: false blocks and true unblocks,
        // with no secure setting read.
        assertEquals(AppParentalControlState.BLOCKED, settingsChanged("content.messaging", false));
        assertEquals(AppParentalControlState.UNBLOCKED, settingsChanged("content.messaging", true));
        // A change to any other permission, or an unknown action, gives UNKNOWN.
        assertEquals(AppParentalControlState.UNKNOWN, settingsChanged("content.video", false));
        assertEquals(AppParentalControlState.UNKNOWN, ParentalControlHelper.getBlockedStatus(context, new Intent("other")));
    }
}
