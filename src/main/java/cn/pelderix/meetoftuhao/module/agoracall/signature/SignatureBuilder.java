/*
 * Builds a signed token. Numeric inputs are turned into fixed-width strings and concatenated with
 * a key and the vendor and channel names. The result is signed with an HMAC keyed by vendorKey and
 * emitted as the hex signature followed by the vendor id and the padded fields. sign supplies
 * DEFAULT_KEY as the leading part of the signed bytes.
 */
package cn.pelderix.meetoftuhao.module.agoracall.signature;

import cn.pelderix.meetoftuhao.Strings;

import java.io.ByteArrayOutputStream;

public class SignatureBuilder {
    private static final String PREFIX = Strings.text("");
    private static final String FORMAT = Strings.text("");
    private static final String DEFAULT_KEY = Strings.text("");

    public static String sign(
            String vendorId,
            String vendorKey,
            String channelName,
            int uid,
            int privileges,
            long expiredTime,
            int salt
    ) throws Exception {
        return buildSignature(vendorId, vendorKey, channelName, uid, privileges, expiredTime, salt, DEFAULT_KEY);
    }

    private static String buildSignature(
            String vendorId,
            String vendorKey,
            String channelName,
            int uid,
            int privileges,
            long expiredTime,
            int salt,
            String mediaKey
    ) throws Exception {
        String uidStr = Strings.text("");

        // 以固定长度前缀补齐后截取, 得到定宽字段
        String saltStr = Strings.text("") + Integer.toString(uid);
        saltStr = saltStr.substring(Integer.toString(uid).length());

        String privilegeStr = Strings.text("") + Integer.toHexString(privileges);
        // Integer.toHexString treats negative values as unsigned, so privileges of -1 becomes
        // ffffffff before padding.
        privilegeStr = privilegeStr.substring(Integer.toHexString(privileges).length());

        // Keeps only the low 32 bits, so -1 becomes 4294967295 and 4294967296 becomes 0.
        long now = 0xFFFFFFFFL & expiredTime;
        expiredTime = now;
        String expiredTimeStr = Strings.text("") + Long.toString(expiredTime);
        expiredTimeStr = expiredTimeStr.substring(Long.toString(expiredTime).length());

        String saltStr_mediaId_salt = Strings.text("") + Integer.toString(salt);
        saltStr_mediaId_salt = saltStr_mediaId_salt.substring(Integer.toString(salt).length());

        String sig = computeSignature(vendorId, vendorKey,
                channelName, saltStr, privilegeStr,
                expiredTimeStr, saltStr_mediaId_salt,
                mediaKey);

        // The expiry string is part of the HMAC input but is not included in this returned string.
        return String.format(Strings.text("%s%s%s%s%s%s"), uidStr, sig, vendorId, saltStr, privilegeStr, saltStr_mediaId_salt);
    }

    private static String computeSignature(
            String vendorId,
            String vendorKey,
            String channelName,
            String saltStr,
            String privilegeStr,
            String expiredTimeStr,
            String saltStr_mediaId_salt,
            String mediaKey
    ) throws Exception {

        ByteArrayOutputStream signature = new ByteArrayOutputStream();

        // The fields are written in a fixed order; changing that order or the bytes of any field
        // changes the resulting signature.
        signature.write(mediaKey.getBytes());
        signature.write(vendorId.getBytes());
        signature.write(saltStr.getBytes());
        signature.write(privilegeStr.getBytes());
        signature.write(channelName.getBytes());
        signature.write(expiredTimeStr.getBytes());
        signature.write(saltStr_mediaId_salt.getBytes());
        byte[] bytes = HmacUtil.hmacString(vendorKey, signature.toByteArray());

        return HmacUtil.toHex(bytes);
    }
}
