/*
 * Stand-in for the device's parental-control settings (android.provider.GlobalControlSettingsProvider),
 * which are part of the device's own framework and not served by any registry. It reads them from
 * Settings.Secure under keys of its own:
 *   parental_controls_pin_on             1 when the PIN is on
 *   parental_controls_permission.NAME    1 when the permission NAME (e.g. content.messaging) is allowed
 */
package android.provider;

import android.content.ContentResolver;
import android.content.Context;

public class GlobalControlSettingsProvider {
    public static final String PIN_ON = "parental_controls_pin_on";
    public static final String PERMISSION_PREFIX = "parental_controls_permission.";

    private final ContentResolver mResolver;

    public GlobalControlSettingsProvider(Context context) {
        mResolver = context.getContentResolver();
    }

    public boolean isPINOn() {
        return Settings.Secure.getInt(mResolver, PIN_ON, 0) == 1;
    }

    public boolean getPermissionValue(String permissionName) {
        return Settings.Secure.getInt(mResolver, PERMISSION_PREFIX + permissionName, 0) == 1;
    }
}
