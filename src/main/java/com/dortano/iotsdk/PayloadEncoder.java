/*
 * Encodes raw bytes as standard padded Base64 text with no line breaks.
 */
package com.dortano.iotsdk;

import java.util.Base64;

final class PayloadEncoder {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
