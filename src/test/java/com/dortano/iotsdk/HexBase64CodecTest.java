/*
 * Checks that encodeBase64 matches java.util.Base64 for one, two and three bytes, which end with
 * ==, = and no padding. It also checks that decodeBase64 returns lowercase hex without leading
 * zeros, so 05 comes back as 5.
 */
package com.dortano.iotsdk;

import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertEquals;

public class HexBase64CodecTest {

    @Test
    public void oneTwoAndThreeBytesRoundTripAsStandardBase64() {
        String[] hex = {"AA", "AA 05", "AA 05 FF"};
        byte[][] bytes = {{(byte) 0xAA}, {(byte) 0xAA, 0x05}, {(byte) 0xAA, 0x05, (byte) 0xFF}};
        String[] decoded = {"aa", "aa 5", "aa 5 ff"};
        for (int i = 0; i < hex.length; i++) {
            String base64 = HexBase64Codec.encodeBase64(hex[i]);
            assertEquals(Base64.getEncoder().encodeToString(bytes[i]), base64);
            assertEquals(decoded[i], HexBase64Codec.decodeBase64(base64));
        }
    }
}
