/*
 * Verifies a purchase JSON against its base64 signature with an RSA public key. The key comes from
 * the string resource one_store_public_key unless the caller passes one in.
 */
package com.mitetor.onestore;

import android.util.Base64;

import com.mitetor.utils.ResourceHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store's purchase signature: base64 SHA1withRSA over the purchase JSON.
 */
public class SignatureVerifier {

    public static String getPublicKey() {
        return ResourceHelper.getString("one_store_public_key");
    }

    public static boolean verify(String json, String signature) {
        // The key lookup runs before the try below. A missing ResourceHelper context or resource
        // therefore throws instead of returning false.
        return verify(getPublicKey(), json, signature);
    }

    /**
     * base64PublicKey is an X.509 RSA public key. Missing data or a bad key fails the check.
     */
    public static boolean verify(String base64PublicKey, String json, String signature) {
        if (json == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // The bytes are taken as UTF-8, so changing even one character of the JSON makes the
            // check fail.
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
