/*
 * Signs request parameters for the ULU server. It takes the MD5 over the sorted pairs, then the
 * timestamp, then GameInfo.appKey.
 */
package com.mitetor.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Lowercase hex MD5 of the "key=value" pairs sorted by key and joined with "&", followed by the
     * timestamp and the app key. Call it before the signature is put.
     */
    public static String sign(JSONObject params, long timestamp) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        // Sorting makes the result independent of JSONObject's key order. For example,
        // {"b":2,"a":"x"} with timestamp 1700 hashes "a=x&b=2", then "1700", then the app key.
        // There is no separator before the timestamp.
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(params.opt(key));
        }
        // Every key present in params is hashed, so a signature key added before this call would
        // be signed as well.
        text.append(timestamp).append(GameInfo.appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 keeps the digest positive, and %032x puts back the leading
            // zeros, so the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
