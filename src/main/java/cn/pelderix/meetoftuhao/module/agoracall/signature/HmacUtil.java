/*
 * Computes a keyed MAC over a byte array and renders bytes as hex text; SignatureBuilder uses both
 * steps to sign its fields.
 */
package cn.pelderix.meetoftuhao.module.agoracall.signature;

import cn.pelderix.meetoftuhao.Strings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {
    static byte[] hmacString(String key, byte[] value) throws NoSuchAlgorithmException, InvalidKeyException {
        // The key string is turned into bytes using the platform default charset, so a non-ASCII
        // key depends on the device charset.
        return hmac(key.getBytes(), value);
    }

    static byte[] hmac(byte[] key, byte[] content) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec hmacKey = new SecretKeySpec(key, Strings.text("HmacSHA1"));
        Mac mac = Mac.getInstance(Strings.text("HmacSHA1"));
        mac.init(hmacKey);
        return mac.doFinal(content);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Each byte is formatted on its own and appended in order. With a %02x pattern, a negative
        // byte such as -1 prints as ff, because %x formats a Byte as its unsigned value.
        for (byte b : bytes) {
            sb.append(String.format(Strings.text("%02x"), b));
        }
        return sb.toString();
    }
}
