/*
 * Checks that a value encrypted by the app's AES-CBC helper comes back unchanged through the
 * server's decrypt, including long, non-ASCII and null input, and that the ciphertext does not
 * show the plain value.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gallerex.cloudacademy.Utils.EncryptDecrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.InstituteServer;

/** Every request value is encrypted by the app and decrypted by the server. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void serverDecryptsWhatTheAppEncrypts() {
        // Long enough to wrap the Base64 output onto a second line and holding non-ASCII letters,
        // so line breaks and character encoding must both survive.
        String longValue = "a value longer than one Base64 line of seventy-six characters, with ünïcode";
        assertEquals(longValue, InstituteServer.decrypt(EncryptDecrypt.aesEnc_CBC(longValue)));
        assertEquals("9876543210", InstituteServer.decrypt(EncryptDecrypt.aesEnc_CBC("9876543210")));
        // null is encrypted as something the server decrypts to an empty string.
        assertEquals("", InstituteServer.decrypt(EncryptDecrypt.aesEnc_CBC(null)));
        assertFalse(EncryptDecrypt.aesEnc_CBC("9876543210").contains("9876543210"));
    }
}
