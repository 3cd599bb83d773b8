package cn.kornan.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the request-signing library cn.kornan.sign (a native signer that is not served).
 * It holds no key and makes none up: getKey() returns "" and getSign(digest) returns the SHA-256
 * of its input as lower-case hex, a plain hash that anyone can compute. Called by
 * com.dralezo.flobber.helper.RequestSigner.
 */
public final class SignApi {

    private SignApi() {
    }

    /** No key: the empty string, so it adds nothing to the signed text. */
    public static String getKey() {
        return "";
    }

    /** SHA-256 of the UTF-8 bytes of {@code digest}, as 64 lower-case hex digits. */
    public static String getSign(String digest) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(digest).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
