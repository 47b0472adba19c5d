/*
 * Verifies a purchase by checking an RSA signature over its text with a Base64 X.509 public key. A
 * key that fails to decode or parse becomes an IOException, so callers can tell a key problem from
 * a purchase that does not verify. Every failure after the key is built, including bad Base64 in
 * the signature, gives false.
 */
package com.seldetro.chat.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's data was signed by the store's private key.
 */
public final class Security {

    private Security() {
    }

    /**
     * True only when the signature over signedData verifies against the given X.509 RSA public
     * key (Base64). A key that cannot be read is an IOException; a bad signature is false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid key: " + e);
        }
        // Signature text that is not valid Base64 makes decode throw IllegalArgumentException,
        // which is caught here, so the result is false rather than an exception.
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }
}
