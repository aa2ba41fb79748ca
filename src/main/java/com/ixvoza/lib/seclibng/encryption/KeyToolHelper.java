/*
 * Keeps an RSA key pair under the alias "seclib" in the Android keystore and uses it to wrap a
 * configuration blob. generateKeyPair creates the pair. encryptAndStore encrypts Base64 input with
 * the public key and saves the Base64 ciphertext under "config" in the "config" preferences.
 * getStoredConfig reads that ciphertext back, and decryptRsa unwraps it with the private key.
 * generateKeyPair must run before either cipher method, or the keystore lookups fail and the
 * failure is only logged and reported. decryptedValue is a process-wide slot that DecryptionAsync
 * fills with the unwrapped result.
 */
package com.ixvoza.lib.seclibng.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.ixvoza.lib.seclibng.ExceptionReporter;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class KeyToolHelper {

    /**
     * Static, so it is shared by every caller in the process, with no synchronization. It holds
     * the Base64 form of the decrypted config, or null after a failed decrypt.
     */
    private static String decryptedValue;

    public static void setDecryptedValue(String value){
        decryptedValue=value;
    }

    public static String getDecryptedValue(){
        return decryptedValue;
    }

    /**
     * Takes Base64 ciphertext and returns the plaintext bytes re-encoded as Base64 without line
     * breaks, or null on any exception. Because encryptAndStore encrypts the decoded bytes of its
     * Base64 input, a round trip returns that same input, apart from line wrapping.
     */
    public static String decryptRsa(String encryptedData){
        try{
            String alias="seclib";
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before use; it takes no stream, hence null.
            keyStore.load(null);
            // Keystore entries here carry no password.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] valueByteArr= Base64.decode(encryptedData, 0);
            byte[] decodedData = cipher.doFinal(valueByteArr);
            String value = Base64.encodeToString(decodedData, Base64.NO_WRAP);
            return value;
        }catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException  |
                InvalidKeyException | IOException | CertificateException | NoSuchPaddingException |
                BadPaddingException | IllegalBlockSizeException keyException){
            SecLibLog.error("KeyToolHelper","keyException in doDecryption:"+keyException.toString());
           ExceptionReporter.report(keyException);
        }catch (Exception e){
            ExceptionReporter.report(e);
            SecLibLog.error("KeyToolHelper","Exception in doDecryption:"+e.toString());
        }
        return null;

    }

    /**
     * The encryptedData argument is Base64-decoded and the decoded bytes are encrypted. PKCS#1
     * v1.5 padding limits them to the modulus length minus 11 bytes; longer input throws
     * IllegalBlockSizeException, and then nothing is stored.
     */
    public static void encryptAndStore(String encryptedData, Context context){

        try{
            String alias="seclib";
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            String encryptedConfig="";
            byte[] bytes= Base64.decode(encryptedData, 0);
            // Flag 0 is Base64.DEFAULT, which wraps lines with newlines. That is why
            // DecryptionAsync strips "\n" before decrypting.
            encryptedConfig = Base64.encodeToString(cipher.doFinal(bytes), 0);
            // Encryption has already run by this point, so a null context discards the result
            // instead of failing early.
            if(context!=null){
                SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putString("config", encryptedConfig);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
            }else{
                SecLibLog.error("KeyToolHelper","Context value cannot be null");
            }


        }catch (KeyStoreException | NoSuchAlgorithmException | InvalidKeyException  |
                IOException | CertificateException | NoSuchPaddingException | BadPaddingException |
                IllegalBlockSizeException keyException){
            SecLibLog.error("KeyToolHelper","keyException in doEncryption:"+keyException.toString());
            ExceptionReporter.report(keyException);
        }catch (Exception e){
            ExceptionReporter.report(e);
            SecLibLog.error("KeyToolHelper","Exception in doEncryption:"+e.toString());
        }
    }

    /**
     * Generating again under the same alias replaces the existing pair, so config stored with the
     * old public key can no longer be decrypted. The context is used only on the pre-API-23
     * branch.
     */
    public static void generateKeyPair(final Context context){
        try
        {
            String alias="seclib";
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid from now until 30 years from now.
            end.add(Calendar.YEAR, 30);
            KeyPairGenerator generator = KeyPairGenerator
                    .getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA,
                            "AndroidKeyStore");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The keystore allows only the paddings listed here. PKCS1 must be declared to
                // match the "RSA/ECB/PKCS1Padding" transformation the cipher methods request, or
                // their init fails.
                generator.initialize(new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256,
                                KeyProperties.DIGEST_SHA512)
                        .setCertificateSubject(new X500Principal("CN=" + alias))
                        .setCertificateNotBefore(start.getTime())
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setCertificateNotAfter(end.getTime())
                        .build());

            } else {
                // Before API 23 the older spec is needed; it needs a Context and uses a fixed
                // serial number of one.
                generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias + ", O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
            }

            generator.generateKeyPair();

        }catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e){
            SecLibLog.error("KeyToolHelper","NoSuchAlgorithmException in genkey:"+e.toString());
            ExceptionReporter.report(e);
        }catch(Exception e1){
            ExceptionReporter.report(e1);
            SecLibLog.error("KeyToolHelper","Exception in genkey:"+e1.toString());
        }
    }

    /**
     * Returns "nil" when nothing has been stored and "NA" when context is null. Callers get these
     * strings, never null, and must treat them as non-ciphertext.
     */
    public static String getStoredConfig(Context context){
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences("config", context.MODE_PRIVATE);
            return prefs.getString("config","nil");
        }else{
            SecLibLog.error("KeyToolHelper","Context value cannot be null");
            return "NA";
        }

    }



}
