/*
 * Encrypts a string with an RSA public key given as Base64-encoded X.509 bytes, and returns the
 * ciphertext as Base64.
 */
package com.alrorel.englishdeep.paymentutils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {

    public static String encrypt(String plaintext, String base64PublicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT));
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11. For
            // example, a 2048-bit key accepts at most 245 UTF-8 bytes, and longer input throws.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedData = cipher.doFinal(plaintext.getBytes("UTF-8"));
            // Base64.DEFAULT wraps the output with a newline every 76 characters and adds one at
            // the end.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
