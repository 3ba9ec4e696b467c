package app.game;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes the bytes of a text in the given charset. Letters, digits, "-_.*" and "=" stay,
 * so a whole name=value pair can be encoded at once.
 */
public final class UrlEncoder {
    public static String encode(String text, String charset) {
        byte[] bytes;
        try {
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*=".indexOf(b) >= 0) {
                out.append((char) b);
            } else {
                out.append('%').append(Integer.toHexString(b | 0x100).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }
}
