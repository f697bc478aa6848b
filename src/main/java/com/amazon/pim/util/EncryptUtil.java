/*
 * Encrypts and decrypts strings with password-based encryption whose password is the device's
 * Android ID, falling back to a built-in key when no ID is available, and carries the result as
 * Base64 text. encrypt and decrypt repeat the same key derivation, salt and iteration count, so a
 * string produced by one can only be turned back by the other when both run with the same secret
 * key. Null input passes straight through both methods unchanged.
 */
package com.amazon.pim.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Class which holds encryption and decryption {@link #encrypt(Context, String)} and
 * {@link #decrypt(Context, String)} utility methods for password encryption and
 * decryption.
 */
public class EncryptUtil {

    /**
     * Fallback secret key used for encryption and decryption when the
     * Android ID is not available.
     */
    private static final String SECRET_KEY = "PLACEHOLDER_SECRET_KEY";

    /**
     * Name of the "Password" Based Encryption algorithm used by encrypt and
     * decrypt methods
     */
    private static final String ALGORITHM_PBE = "PBEWithMD5AndDES";

    /** Salt used by encryption and decryption */
    private static final byte[] SALT = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Returns an encrypted base 64 string of {@code password}.
     *
     * @param password
     *            is the string to be encrypted.
     * @return encrypted string in case the string is not null, else will
     *         returns the same null
     * @throws NoSuchAlgorithmException
     *             if the algorithm is not available.
     * @throws GeneralSecurityException
     *             if things goes wrong putting to a valid string.
     */
    public static final String encrypt( final Context context, String password ) throws NoSuchAlgorithmException, GeneralSecurityException {
        // A null password skips all cryptographic work and is returned as null, so callers can
        // pass optional values without checking first.
        if ( password != null ) {
            final ContentResolver contentResolver = context.getContentResolver();
            // The key material is read afresh on every call, so text encrypted under one Android
            // ID will fail to decrypt if the ID reported later differs.
            String secretkey = Settings.Secure.getString( contentResolver,
                    Settings.Secure.ANDROID_ID );
            // if we can't get the ANDROID ID
            if ( secretkey == null ) {
                secretkey = SECRET_KEY;
            }
            final SecretKeyFactory factory = SecretKeyFactory
                    .getInstance( ALGORITHM_PBE );
            final SecretKey key = factory
                    .generateSecret( new PBEKeySpec( secretkey.toCharArray() ) );
            final Cipher pbeCipher = Cipher.getInstance( ALGORITHM_PBE );
            // The salt and the iteration count of 20 must stay identical to those in decrypt;
            // changing either here makes every previously stored value unreadable.
            pbeCipher.init( Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(
                    SALT, 20 ) );
            // getBytes uses the platform default charset, which decrypt mirrors with new String;
            // Base64.DEFAULT may add line breaks, which decoding with the same flag accepts.
            password = Base64.encodeToString(
                    pbeCipher.doFinal( password.getBytes() ), Base64.DEFAULT );
        }
        return password;
    }

    /**
     * Returns the decrypted string of {@code password} , the reverse of
     * {@link #encrypt(Context, String)} . Utility method for decrypting
     * account passwords.
     *
     * @param password
     *            is the string to be decrypted.
     * @return decrypted string in case the string is not null, else will
     *         returns the same null
     * @throws NoSuchAlgorithmException
     *             if the algorithm is not available.
     * @throws GeneralSecurityException
     *             if things goes wrong putting to a valid string.
     */
    public static final String decrypt( final Context context, String password ) throws NoSuchAlgorithmException, GeneralSecurityException {
        if ( password != null ) {
            final ContentResolver contentResolver = context.getContentResolver();
            String secretkey = Settings.Secure.getString( contentResolver,
                    Settings.Secure.ANDROID_ID );
            // if we can't get the ANDROID ID
            if ( secretkey == null ) {
                secretkey = SECRET_KEY;
            }
            final SecretKeyFactory factory = SecretKeyFactory
                    .getInstance( ALGORITHM_PBE );
            final SecretKey key = factory
                    .generateSecret( new PBEKeySpec( secretkey.toCharArray() ) );
            final Cipher pbeCipher = Cipher.getInstance( ALGORITHM_PBE );
            pbeCipher.init( Cipher.DECRYPT_MODE, key,
                    new PBEParameterSpec( SALT, 20 ) );
            // A wrong key or altered ciphertext usually surfaces from doFinal as a
            // GeneralSecurityException, while input that is not valid Base64 makes decode throw
            // IllegalArgumentException instead.
            password = new String( pbeCipher.doFinal( Base64.decode( password,
                    Base64.DEFAULT ) ) );
        }
        return password;
    }

}
