/*
 * Converts strings to and from AES ciphertext in lowercase hex. encrypt takes the platform-default
 * bytes of the text, encrypts them with AES/ECB/PKCS5Padding and hex-encodes the result, and
 * decrypt undoes each step in reverse order. The key string's bytes are used directly as the AES
 * key, so they must be 16, 24 or 32 bytes long or the cipher fails with a NetworkIoException.
 */
package com.ixvoza.lib.seclibng.encryption;

import com.ixvoza.lib.seclibng.comms.NetworkIoException;
import com.ixvoza.lib.seclibng.comms.SecLibLog;
import com.ixvoza.lib.seclibng.ExceptionReporter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesHelper {

    /**
     * Each byte becomes two hex digits. %x on a Byte adds 256 to negative values, so -1 gives "ff"
     * rather than a sign.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            stringBuilder.append(String.format("%02x", new Object[]{Byte.valueOf(value)}));
        }
        return stringBuilder.toString();
    }

    static String decrypt(String key, String hexData) throws NetworkIoException {
        // hexToBytes runs outside decryptBytes' try, so malformed hex surfaces as an unchecked
        // NumberFormatException rather than a NetworkIoException.
        return new String(decryptBytes(key, hexToBytes(hexData)));
    }

    private static byte[] decryptBytes(String key, byte[] data) throws NetworkIoException {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or corrupt data usually fails here in
            // doFinal with a padding error.
            instance.init(2, secretKeySpec);
            return instance.doFinal(data);
        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.errorWithThrowable("AESHelper",e.getMessage(), e);
            throw new NetworkIoException(e.getMessage(), e);
        }
    }

    static String encrypt(String key, String plainText) throws NetworkIoException {
        return bytesToHex(encryptBytes(key, plainText.getBytes()));
    }


    private static byte[] encryptBytes(String key, byte[] bytes) throws NetworkIoException {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            instance.init(1, secretKeySpec);
            return instance.doFinal(bytes);
        } catch (Exception e) {
            SecLibLog.errorWithThrowable("AESHelper", e.getMessage(), e);
            throw new NetworkIoException(e.getMessage(), e);
        }
    }

    /**
     * The padding shifts the nibbles: "abc" becomes "0abc" and gives bytes 0x0a, 0xbc.
     */
    private static byte[] hexToBytes(String hex) {
        // Pad odd-length input with a leading zero
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        int length = hex.length() / 2;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int offset = i * 2;
            // Radix 16 accepts either letter case; any other character throws
            // NumberFormatException.
            result[i] = (byte) Integer.parseInt(hex.substring(offset, offset + 2), 16);
        }
        return result;
    }
}
