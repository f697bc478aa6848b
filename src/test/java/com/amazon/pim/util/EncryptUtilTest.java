/*
 * Checks that stored passwords are encrypted with a key tied to the ANDROID_ID secure setting:
 * encrypt and decrypt round-trip under one id, null passes through as null in both directions,
 * another id cannot recover the text, and with no ANDROID_ID a fallback key still round-trips.
 */
package com.amazon.pim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.provider.Settings;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

    @Test
    public void encryptThenDecryptGivesThePasswordBack() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The key depends on this setting, so it is fixed before encrypting.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-1");

        String stored = EncryptUtil.encrypt(RuntimeEnvironment.getApplication(), "pa55 word");

        assertFalse("pa55 word".equals(stored));
        assertEquals("pa55 word", EncryptUtil.decrypt(RuntimeEnvironment.getApplication(), stored));
        assertNull(EncryptUtil.encrypt(RuntimeEnvironment.getApplication(), null));
        assertNull(EncryptUtil.decrypt(RuntimeEnvironment.getApplication(), null));
        // Decrypting under another id must not give back the password; a GeneralSecurityException
        // and different text both pass, since the exception is caught and turned into null.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-2");
        String other;
        try {
            other = EncryptUtil.decrypt(RuntimeEnvironment.getApplication(), stored);
        } catch (GeneralSecurityException e) {
            other = null;
        }
        assertFalse("pa55 word".equals(other));
    }

    @Test
    public void withoutAnAndroidIdTheFallbackKeyIsUsed() throws Exception {
        // With ANDROID_ID null the helper must still derive a usable key, so the round trip below
        // works without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);

        String stored = EncryptUtil.encrypt(RuntimeEnvironment.getApplication(), "secret");

        assertFalse("secret".equals(stored));
        assertEquals("secret", EncryptUtil.decrypt(RuntimeEnvironment.getApplication(), stored));
    }
}
