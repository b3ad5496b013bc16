/*
 * Encrypts and decrypts strings with AES in CFB8 mode, using a key built from two constant byte
 * arrays and an IV derived from the string given to the constructor. Text encrypted by one
 * instance decrypts only with an instance built from the same input string. Plain text is
 * Base64-encoded before encryption and the cipher bytes Base64-encoded after it, and decrypt peels
 * the two layers off in reverse order.
 */
package com.obvevan.engine.wifi;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {

    private Context context;
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    private static final byte[] keyPartOne = "PLACEHOLDER_KEY1".getBytes();
    private static final byte[] keyPartTwo = "PLACEHOLDER_KEY2".getBytes();

    public StringCipher(Context context, String input) {
        this.context = context;
        initKeys(input);
    }

    private void initKeys(String input) {
        // The key is the two arrays back to back. AES accepts only 16, 24 or 32 bytes in total;
        // any other length makes cipher.init throw InvalidKeyException.
        byte[] pin = new byte[keyPartOne.length + keyPartTwo.length];
        System.arraycopy(keyPartOne, 0, pin, 0, keyPartOne.length);
        System.arraycopy(keyPartTwo, 0, pin, keyPartOne.length, keyPartTwo.length);

        secretKey = new SecretKeySpec(pin, "AES");
        // MD5 yields 16 bytes, matching the AES block size the CFB8 IV needs; the same input
        // string always gives the same IV.
        iv = new IvParameterSpec(md5(input.getBytes()));
    }

    public String encrypt(String input) throws InvalidAlgorithmParameterException, InvalidKeyException,
        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = Base64.encodeToString(input.getBytes(), Base64.NO_WRAP + Base64.CRLF + Base64.URL_SAFE);

        // CFB8 with no padding makes the cipher output exactly as long as its input.
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

        byte[] encrypted = cipher.doFinal(result.getBytes());
        String ret = Base64.encodeToString(encrypted, Base64.NO_WRAP + Base64.URL_SAFE);

        return ret;
    }

    public String decrypt(String input) throws NoSuchAlgorithmException, NoSuchPaddingException,
        InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
        BadPaddingException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        // URL_SAFE must match encrypt's flags, since it selects the '-' and '_' alphabet for
        // decoding.
        byte[] decrypted = cipher.doFinal(Base64.decode(input.getBytes("UTF-8"),
                Base64.NO_WRAP + Base64.CRLF + Base64.URL_SAFE));

        // Both conversions here use the platform default charset, matching the getBytes calls in
        // encrypt.
        String result = new String(decrypted);
        result = new String(Base64.decode(result, Base64.NO_WRAP + Base64.URL_SAFE));

        return result;
    }

    public static synchronized byte[] md5(final byte[] in) {
        byte[] result = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            result = digest.digest(in);
        } catch (final Exception e) {
        }
        return result;
    }

}
