package com.gallerex.cloudacademy.Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request values the way the server expects: AES/CBC/PKCS5Padding with a fixed key and
 * IV, Base64 without line breaks.
 */
public class EncryptDecrypt {

    private static final String KEY = "InstituteAesKey1";
    private static final String IV = "InstituteAesIv01";

    /**
     * A null input is encrypted as "". Returns null if the cipher fails.
     */
    public static String aesEnc_CBC(String value) {
        if (value == null)
            value = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
