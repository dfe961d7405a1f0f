package com.lanmedex.sdp.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides the functionality of AES Encryption/Decryption in CBC
 * mode with a key space of up to 256 bits and a 16-byte/128-bit
 * Initialization Vector (IV). Cipher text is Base64 encoded.
 */
public class CryptLib {

    private final static String TAG = "CryptLib";
    private static String KEY = "0123456789abcdef";
    private static String IV = "0123456789abcdef";
    Cipher _cx;
    byte[] _key;
    byte[] _iv;

    /**
     * Initializes the cipher, secret key and init vector buffers.
     *
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     */
    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        _cx = Cipher.getInstance("AES/CBC/PKCS5Padding");
        _key = new byte[32]; // 256 bit key space
        _iv = new byte[16]; // 128 bit IV

    }

    /**
     * Returns md5 of a string.
     *
     * @param in
     * @return
     */
    public final static String md5(final String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * It encrypts or decrypts the string depending on the opmode
     *
     * @param text
     * @param key
     * @param opmode   [ENCRYPT or DECRYPT]
     * @param IV       [Initializing Vector used with CBC mode]
     * @return
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    private String encryptDecrypt(String text, String key, EncryptMode opmode, String IV)
            throws UnsupportedEncodingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {

        int len = key.getBytes("UTF-8").length; // length of the key     provided


        if (key.getBytes("UTF-8").length > _key.length) {
            len = _key.length;
        }

        int ivlen = IV.getBytes("UTF-8").length;

        if (IV.getBytes("UTF-8").length > _iv.length) {
            ivlen = _iv.length;
        }

        System.arraycopy(key.getBytes("UTF-8"), 0, _key, 0, len);
        System.arraycopy(IV.getBytes("UTF-8"), 0, _iv, 0, ivlen);

        SecretKeySpec keySpec = new SecretKeySpec(_key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(_iv);

        String encryptedText = "";
        if (opmode.equals(EncryptMode.ENCRYPT)) {
            _cx.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results = _cx.doFinal(text.getBytes("UTF-8"));
            encryptedText = Base64.encodeToString(results, Base64.DEFAULT);
        }
        if (opmode.equals(EncryptMode.DECRYPT)) {
            _cx.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decodedValue = Base64.decode(text.getBytes(), Base64.DEFAULT);
            byte[] decryptedVal = _cx.doFinal(decodedValue);
            encryptedText = new String(decryptedVal);
        }
        return encryptedText;
    }

    public static String SHA256(String key, int khash) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(key.getBytes("UTF-8"));
        byte[] shakey = digest.digest();
        StringBuffer hexString = new StringBuffer();
        for (byte aShakey : shakey) {
            hexString.append(String.format("%02x", aShakey));
        }

        if (khash > hexString.toString().length()) {
            return hexString.toString();
        } else {
            return hexString.toString().substring(0, khash);
        }
    }

    /**
     * This function encrypts the plain text to cipher text using the key
     * provided. You'll have to use the same key for decryption
     *
     * @param plainText [Plain text to be encrypted]
     * @param key       [encrypts using the key provided]
     * @param IV
     * @return returns encrypted (cipher) text
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String encrypt(String plainText, String key, String IV)
            throws InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        return encryptDecrypt(plainText, key, EncryptMode.ENCRYPT, IV);
    }

    /**
     * This funtion decrypts the encrypted text to plain text using the key
     * provided. You'll have to use the same key which you used during
     * encryprion
     *
     * @param encryptedText [Encrypted text to be decrypted]
     * @param key           [encrypts using the key provided]
     * @param IV
     * @return returns plain text (decryptedtext)
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public String decrypt(String encryptedText, String key, String IV)
            throws InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        return encryptDecrypt(encryptedText, key, EncryptMode.DECRYPT, IV);
    }

    /**
     * This function generates a random hex string of at most the given length
     */

    public static String generateRandomIV(int length) {
        SecureRandom random = new SecureRandom();
        byte bytes[] = new byte[16];
        random.nextBytes(bytes);

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            hexString.append(String.format("%02x", bytes[i]));
        }

        if (length > hexString.toString().length()) {
            return hexString.toString();
        } else {
            return hexString.toString().substring(0, length);
        }
    }

    private enum EncryptMode {
        ENCRYPT, DECRYPT;
    }

    public String encryptAndEncode(String Jsontext) {
        String finalResult = null;
        try {
            CryptLib _crypt = new CryptLib();
            String encryptedText = _crypt.encrypt(Jsontext, KEY, IV); // encrypt
            finalResult = encryptedText;
            Log.d(TAG, "encryptAndEncode: " + encryptedText);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        return finalResult;
    }

    public String decodeAndDecrypt(String Jsontext) throws Exception {
        String finalResult = null;

        CryptLib _crypt = new CryptLib();
        String decryptedText = _crypt.decrypt(Jsontext, KEY, IV); // decrypt
        finalResult = decryptedText;
        Log.d(TAG, "decodeAndDecrypt: done");
        return finalResult;
    }
}
