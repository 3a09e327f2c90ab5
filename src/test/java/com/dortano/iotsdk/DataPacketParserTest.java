/*
 * Drives DataPacketParser end to end. Hex packets are turned into base64 with HexBase64Codec and
 * parsed, and each reply is decoded back to spaced uppercase hex for comparison. The tests cover a
 * current result (command 04), a history result (0e) whose response codes are echoed, and a
 * start-test request answered with the server clock. They also cover refusal of a bad sn and of
 * truncated packets.
 */
package com.dortano.iotsdk;

import com.dortano.iotsdk.dto.DeviceDataWrapper;
import com.dortano.iotsdk.dto.GlucoseData;
import org.junit.Test;

import java.util.Base64;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class DataPacketParserTest {
    private static final String SN = "12345678901";

    private static DeviceDataWrapper parse(String sn, String hex) {
        return DataPacketParser.parseDeviceContent(sn, HexBase64Codec.encodeBase64(hex));
    }

    /** 应答包的字节，大写十六进制，空格分隔 */
    private static String replyHex(DeviceDataWrapper wrapper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : Base64.getDecoder().decode(DataPacketParser.createResponseContent(wrapper))) {
            // The b & 0xff mask stops bytes such as AA from sign-extending, which %02X would print
            // as FFFFFFAA.
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void currentResultGivesGlucoseDataAndAcknowledgement() {
        // Bytes 1A 0C 0C 0A 1E 05 give 2026-12-12 10:30:05, and result 00 40 = 64 gives 6.4.
        DeviceDataWrapper wrapper = parse(SN, "AA 55 10 00 01 04 1A 0C 0C 0A 1E 05 00 40 00 00 00 55 0D");

        assertEquals("04", wrapper.getCommand());
        GlucoseData data = wrapper.getGlucoseData();
        assertEquals(SN, data.getSn());
        assertEquals("2026-12-12 10:30:05", data.getTestTime());
        assertEquals(6.4, data.getTestResult(), 1e-9);
        // The acknowledgement uses command 0E and response codes FF FF. Its last byte is the low
        // byte of 07+00+01+0E+FF+FF+00 = 0x214, so 14.
        assertEquals("AA 55 07 00 01 0E FF FF 00 14", replyHex(wrapper));
    }

    @Test
    public void historyResultReadsAfterResponseCodesAndEchoesThem() {
        // Here AB CD follow the command, so the time starts two bytes later: 19 0B 1E 17 3B 00 is
        // 2025-11-30 23:59:00, and 01 4D = 333 is 33.3.
        DeviceDataWrapper wrapper = parse(SN, "AA 55 0F 00 01 0E AB CD 19 0B 1E 17 3B 00 01 4D 00");

        // The command comes back as lowercase hex.
        assertEquals("0e", wrapper.getCommand());
        GlucoseData data = wrapper.getGlucoseData();
        assertEquals("2025-11-30 23:59:00", data.getTestTime());
        assertEquals(33.3, data.getTestResult(), 1e-9);
        // The reply echoes AB CD; 07+00+01+0E+AB+CD+00 = 0x18E, so the checksum byte is 8E.
        assertEquals("AA 55 07 00 01 0E AB CD 00 8E", replyHex(wrapper));
    }

    @Test
    public void startTestIsAnsweredWithServerClock() {
        int year = Calendar.getInstance().get(Calendar.YEAR) % 100;

        String[] reply = replyHex(parse(SN, "AA 55 05 00 01 03 09")).split(" ");
        // Thirteen bytes whose length byte 0A counts the 10 bytes from the length byte up to the
        // checksum; the reply command is 06 and index 6 holds the two-digit year.
        assertEquals(13, reply.length);
        assertEquals("0A", reply[2]);
        assertEquals("06", reply[5]);
        assertEquals(year, Integer.parseInt(reply[6], 16));
        assertChecksum(reply);

        // 设备码 00 04 的对时包不带秒；06 等其他命令同样以对时应答
        reply = replyHex(parse(SN, "AA 55 05 00 04 06 0C")).split(" ");
        // One byte shorter because the seconds are left out, so the length byte drops to 09.
        assertEquals(12, reply.length);
        assertEquals("09", reply[2]);
        assertEquals("06", reply[5]);
        assertChecksum(reply);
    }

    private static void assertChecksum(String[] reply) {
        // Sums every byte after the two header bytes and before the last, keeping the low 8 bits,
        // the same rule the fixed replies above satisfy.
        int sum = 0;
        for (int i = 2; i < reply.length - 1; i++) {
            sum += Integer.parseInt(reply[i], 16);
        }
        assertEquals(sum & 0xff, Integer.parseInt(reply[reply.length - 1], 16));
    }

    @Test
    public void invalidSnThrowsAndShortPacketsGiveEmptyWrapper() {
        try {
            // SN has 11 characters; one fewer is refused with an exception rather than an empty
            // wrapper.
            parse("1234567890", "AA 55 10 00 01 04 1A 0C 0C 0A 1E 05 00 40 00 00 00 55 0D");
            fail("an sn of 10 characters must be refused");
        } catch (RuntimeException e) {
            assertEquals("sn or packet is invalid", e.getMessage());
        }

        // A five-byte packet, and the valid result packet without its final 0D, each give a
        // wrapper with no command and no data instead of an exception.
        for (String hex : new String[]{"AA 55 10 00 01", "AA 55 10 00 01 04 1A 0C 0C 0A 1E 05 00 40 00 00 00 55"}) {
            DeviceDataWrapper wrapper = parse(SN, hex);
            assertNull(wrapper.getCommand());
            assertNull(wrapper.getGlucoseData());
        }
    }
}
