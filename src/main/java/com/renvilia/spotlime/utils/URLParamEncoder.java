/*
 * Converts a string to UTF-8 bytes and percent-encodes each byte that isUnsafe flags, copying the
 * rest as literal characters.
 */
package com.renvilia.spotlime.utils;

import java.nio.charset.StandardCharsets;

// Percent-encodes characters that are unsafe inside URL parameters
public class URLParamEncoder {

    public static String encode(String input) {
        StringBuilder resultStr = new StringBuilder();
        for (byte b : input.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xFF maps the signed byte to 0–255. Bytes of multi-byte UTF-8 sequences
            // therefore land above 127 and get encoded; e.g. é becomes %C3%A9.
            char ch = (char) (b & 0xFF);
            if (isUnsafe(ch)) {
                resultStr.append('%');
                // Writes the high nibble then the low nibble in uppercase hex; e.g. a space (32)
                // gives 2 and 0, producing %20.
                resultStr.append(toHex(ch / 16));
                resultStr.append(toHex(ch % 16));
            } else {
                resultStr.append(ch);
            }
        }
        return resultStr.toString();
    }

    private static char toHex(int ch) {
        return (char) (ch < 10 ? '0' + ch : 'A' + ch - 10);
    }

    private static boolean isUnsafe(char ch) {
        // Every byte above 127 is encoded; an ASCII byte is encoded only if it appears in the list
        // below.
        if (ch > 127 || ch < 0)
            return true;
        return " %$&+,/:;=?@<>#%".indexOf(ch) >= 0;
    }
}
